package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedStatusBarComplexType.
 */
public class DeprecatedStatusBarComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _dateTimeFormat;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _logMessageSearchPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedStatusBarComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DeprecatedStatusBarComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dateTimeFormat'.
     * 
     * @return the value of field 'DateTimeFormat'.
     */
    public java.lang.String getDateTimeFormat(
    ) {
        return this._dateTimeFormat;
    }

    /**
     * Returns the value of field 'logMessageSearchPeriod'.
     * 
     * @return the value of field 'LogMessageSearchPeriod'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getLogMessageSearchPeriod(
    ) {
        return this._logMessageSearchPeriod;
    }

    /**
     * Sets the value of field 'dateTimeFormat'.
     * 
     * @param dateTimeFormat the value of field 'dateTimeFormat'.
     */
    public void setDateTimeFormat(
            final java.lang.String dateTimeFormat) {
        this._dateTimeFormat = dateTimeFormat;
    }

    /**
     * Sets the value of field 'logMessageSearchPeriod'.
     * 
     * @param logMessageSearchPeriod the value of field 'logMessageSearchPeriod'.
     */
    public void setLogMessageSearchPeriod(
            final nl.ixvodex.fews.castor.TimeSpanComplexType logMessageSearchPeriod) {
        this._logMessageSearchPeriod = logMessageSearchPeriod;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class SeasonComplexType.
 */
public class SeasonComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private org.exolab.castor.types.GMonthDay _endMonthDay;

    private java.lang.String _label;

    private org.exolab.castor.types.GMonthDay _startMonthDay;

    private java.lang.String _timeZone;


      //----------------/
     //- Constructors -/
    //----------------/

    public SeasonComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SeasonComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'endMonthDay'.
     * 
     * @return the value of field 'EndMonthDay'.
     */
    public org.exolab.castor.types.GMonthDay getEndMonthDay(
    ) {
        return this._endMonthDay;
    }

    /**
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
    }

    /**
     * Returns the value of field 'startMonthDay'.
     * 
     * @return the value of field 'StartMonthDay'.
     */
    public org.exolab.castor.types.GMonthDay getStartMonthDay(
    ) {
        return this._startMonthDay;
    }

    /**
     * Returns the value of field 'timeZone'.
     * 
     * @return the value of field 'TimeZone'.
     */
    public java.lang.String getTimeZone(
    ) {
        return this._timeZone;
    }

    /**
     * Sets the value of field 'endMonthDay'.
     * 
     * @param endMonthDay the value of field 'endMonthDay'.
     */
    public void setEndMonthDay(
            final org.exolab.castor.types.GMonthDay endMonthDay) {
        this._endMonthDay = endMonthDay;
    }

    /**
     * Sets the value of field 'label'.
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(
            final java.lang.String label) {
        this._label = label;
    }

    /**
     * Sets the value of field 'startMonthDay'.
     * 
     * @param startMonthDay the value of field 'startMonthDay'.
     */
    public void setStartMonthDay(
            final org.exolab.castor.types.GMonthDay startMonthDay) {
        this._startMonthDay = startMonthDay;
    }

    /**
     * Sets the value of field 'timeZone'.
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(
            final java.lang.String timeZone) {
        this._timeZone = timeZone;
    }

}

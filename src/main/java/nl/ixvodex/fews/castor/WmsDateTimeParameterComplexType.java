package nl.ixvodex.fews.castor;

/**
 * Class WmsDateTimeParameterComplexType.
 */
public class WmsDateTimeParameterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _format;

    private java.lang.String _name;

    private java.lang.String _timeZone;


      //----------------/
     //- Constructors -/
    //----------------/

    public WmsDateTimeParameterComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WmsDateTimeParameterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'format'.
     * 
     * @return the value of field 'Format'.
     */
    public java.lang.String getFormat(
    ) {
        return this._format;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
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
     * Sets the value of field 'format'.
     * 
     * @param format the value of field 'format'.
     */
    public void setFormat(
            final java.lang.String format) {
        this._format = format;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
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

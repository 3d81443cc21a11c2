package nl.ixvodex.fews.castor;

/**
 * Class InteractiveExportFormatComplexTypeChoice2.
 */
public class InteractiveExportFormatComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _timeZoneName;

    private java.lang.String _timeZoneOffset;


      //----------------/
     //- Constructors -/
    //----------------/

    public InteractiveExportFormatComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeZoneName'.
     * 
     * @return the value of field 'TimeZoneName'.
     */
    public java.lang.String getTimeZoneName(
    ) {
        return this._timeZoneName;
    }

    /**
     * Returns the value of field 'timeZoneOffset'.
     * 
     * @return the value of field 'TimeZoneOffset'.
     */
    public java.lang.String getTimeZoneOffset(
    ) {
        return this._timeZoneOffset;
    }

    /**
     * Sets the value of field 'timeZoneName'.
     * 
     * @param timeZoneName the value of field 'timeZoneName'.
     */
    public void setTimeZoneName(
            final java.lang.String timeZoneName) {
        this._timeZoneName = timeZoneName;
    }

    /**
     * Sets the value of field 'timeZoneOffset'.
     * 
     * @param timeZoneOffset the value of field 'timeZoneOffset'.
     */
    public void setTimeZoneOffset(
            final java.lang.String timeZoneOffset) {
        this._timeZoneOffset = timeZoneOffset;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class ThresholdExportDateFormatComplexType.
 */
public class ThresholdExportDateFormatComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _dateTimePattern;

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.TimeZoneComplexType _timeZone;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdExportDateFormatComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdExportDateFormatComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dateTimePattern'.
     * 
     * @return the value of field 'DateTimePattern'.
     */
    public java.lang.String getDateTimePattern(
    ) {
        return this._dateTimePattern;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Returns the value of field 'timeZone'.
     * 
     * @return the value of field 'TimeZone'.
     */
    public nl.ixvodex.fews.castor.TimeZoneComplexType getTimeZone(
    ) {
        return this._timeZone;
    }

    /**
     * Sets the value of field 'dateTimePattern'.
     * 
     * @param dateTimePattern the value of field 'dateTimePattern'.
     */
    public void setDateTimePattern(
            final java.lang.String dateTimePattern) {
        this._dateTimePattern = dateTimePattern;
    }

    /**
     * Sets the value of field 'timeZone'.
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(
            final nl.ixvodex.fews.castor.TimeZoneComplexType timeZone) {
        this._timeZone = timeZone;
    }

}

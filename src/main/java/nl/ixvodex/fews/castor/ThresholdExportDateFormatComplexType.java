package nl.ixvodex.fews.castor;

/**
 * Class ThresholdExportDateFormatComplexType.
 */
public class ThresholdExportDateFormatComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _dateTimePattern;

    private java.util.List<java.lang.Object> _idList;

    private nl.ixvodex.fews.castor.TimeZoneComplexType _timeZone;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdExportDateFormatComplexType() {
        super();
        this._idList = new java.util.ArrayList<java.lang.Object>();
    } //-- nl.ixvodex.fews.castor.ThresholdExportDateFormatComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addId.
     * 
     * @param vId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addId(
            final java.lang.Object vId)
    throws java.lang.IndexOutOfBoundsException {
        this._idList.add(vId);
    }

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
     * Method getId.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.Object[] getId(
    ) {
        java.lang.Object[] array = new java.lang.Object[0];
        return (java.lang.Object[]) this._idList.toArray(array);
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

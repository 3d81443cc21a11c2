package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsSequence2.
 */
public class ShapeLayerElementsSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _dateTimePattern;

    private java.lang.String _endDateTimeAttributeName;

    private java.lang.String _startDateTimeAttributeName;

    private java.util.TimeZone _timeZoneOffset;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsSequence2() {
        super();
    } //-- nl.ixvodex.fews.castor.ShapeLayerElementsSequence2()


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
     * Returns the value of field 'endDateTimeAttributeName'.
     * 
     * @return the value of field 'EndDateTimeAttributeName'.
     */
    public java.lang.String getEndDateTimeAttributeName(
    ) {
        return this._endDateTimeAttributeName;
    }

    /**
     * Returns the value of field 'startDateTimeAttributeName'.
     * 
     * @return the value of field 'StartDateTimeAttributeName'.
     */
    public java.lang.String getStartDateTimeAttributeName(
    ) {
        return this._startDateTimeAttributeName;
    }

    /**
     * Returns the value of field 'timeZoneOffset'.
     * 
     * @return the value of field 'TimeZoneOffset'.
     */
    public java.util.TimeZone getTimeZoneOffset(
    ) {
        return this._timeZoneOffset;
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
     * Sets the value of field 'endDateTimeAttributeName'.
     * 
     * @param endDateTimeAttributeName the value of field 'endDateTimeAttributeName'.
     */
    public void setEndDateTimeAttributeName(
            final java.lang.String endDateTimeAttributeName) {
        this._endDateTimeAttributeName = endDateTimeAttributeName;
    }

    /**
     * Sets the value of field 'startDateTimeAttributeName'.
     * 
     * @param startDateTimeAttributeName the value of field 'startDateTimeAttributeName'.
     */
    public void setStartDateTimeAttributeName(
            final java.lang.String startDateTimeAttributeName) {
        this._startDateTimeAttributeName = startDateTimeAttributeName;
    }

    /**
     * Sets the value of field 'timeZoneOffset'.
     * 
     * @param timeZoneOffset the value of field 'timeZoneOffset'.
     */
    public void setTimeZoneOffset(
            final java.util.TimeZone timeZoneOffset) {
        this._timeZoneOffset = timeZoneOffset;
    }

}

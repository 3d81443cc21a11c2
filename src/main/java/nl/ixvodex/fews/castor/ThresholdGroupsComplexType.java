package nl.ixvodex.fews.castor;

/**
 * Class ThresholdGroupsComplexType.
 */
public class ThresholdGroupsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CalendarTimeSpanComplexType _eventExpiryTime;

    private nl.ixvodex.fews.castor.ForecastAvailableThresholdComplexType _forecastAvailableThreshold;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _maxActionEventDuration;

    private java.util.List<nl.ixvodex.fews.castor.ThresholdGroupComplexType> _thresholdGroupList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdGroupsComplexType() {
        super();
        this._thresholdGroupList = new java.util.ArrayList<nl.ixvodex.fews.castor.ThresholdGroupComplexType>();
    } //-- nl.ixvodex.fews.castor.ThresholdGroupsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addThresholdGroup.
     * 
     * @param vThresholdGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdGroup(
            final nl.ixvodex.fews.castor.ThresholdGroupComplexType vThresholdGroup)
    throws java.lang.IndexOutOfBoundsException {
        this._thresholdGroupList.add(vThresholdGroup);
    }

    /**
     * Returns the value of field 'eventExpiryTime'.
     * 
     * @return the value of field 'EventExpiryTime'.
     */
    public nl.ixvodex.fews.castor.CalendarTimeSpanComplexType getEventExpiryTime(
    ) {
        return this._eventExpiryTime;
    }

    /**
     * Returns the value of field 'forecastAvailableThreshold'.
     * 
     * @return the value of field 'ForecastAvailableThreshold'.
     */
    public nl.ixvodex.fews.castor.ForecastAvailableThresholdComplexType getForecastAvailableThreshold(
    ) {
        return this._forecastAvailableThreshold;
    }

    /**
     * Returns the value of field 'maxActionEventDuration'.
     * 
     * @return the value of field 'MaxActionEventDuration'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getMaxActionEventDuration(
    ) {
        return this._maxActionEventDuration;
    }

    /**
     * Method getThresholdGroup.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ThresholdGroupComplexType[] getThresholdGroup(
    ) {
        nl.ixvodex.fews.castor.ThresholdGroupComplexType[] array = new nl.ixvodex.fews.castor.ThresholdGroupComplexType[0];
        return this._thresholdGroupList.toArray(array);
    }

    /**
     * Sets the value of field 'eventExpiryTime'.
     * 
     * @param eventExpiryTime the value of field 'eventExpiryTime'.
     */
    public void setEventExpiryTime(
            final nl.ixvodex.fews.castor.CalendarTimeSpanComplexType eventExpiryTime) {
        this._eventExpiryTime = eventExpiryTime;
    }

    /**
     * Sets the value of field 'forecastAvailableThreshold'.
     * 
     * @param forecastAvailableThreshold the value of field 'forecastAvailableThreshold'.
     */
    public void setForecastAvailableThreshold(
            final nl.ixvodex.fews.castor.ForecastAvailableThresholdComplexType forecastAvailableThreshold) {
        this._forecastAvailableThreshold = forecastAvailableThreshold;
    }

    /**
     * Sets the value of field 'maxActionEventDuration'.
     * 
     * @param maxActionEventDuration the value of field 'maxActionEventDuration'.
     */
    public void setMaxActionEventDuration(
            final nl.ixvodex.fews.castor.TimeSpanComplexType maxActionEventDuration) {
        this._maxActionEventDuration = maxActionEventDuration;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedThresholdsComplexType.
 */
public class DeprecatedThresholdsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DeprecatedActionEventsComplexType _actionEvents;

    private nl.ixvodex.fews.castor.DeprecatedThresholdChoiceGroup _deprecatedThresholdChoiceGroup;

    private nl.ixvodex.fews.castor.DeprecatedForecastAvailableThresholdComplexType _forecastAvailableThreshold;

    private nl.ixvodex.fews.castor.DeprecatedThresholdExpiryTimeComplexType _thresholdExpiryTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedThresholdsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DeprecatedThresholdsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'actionEvents'.
     * 
     * @return the value of field 'ActionEvents'.
     */
    public nl.ixvodex.fews.castor.DeprecatedActionEventsComplexType getActionEvents(
    ) {
        return this._actionEvents;
    }

    /**
     * Returns the value of field 'deprecatedThresholdChoiceGroup'.
     * 
     * @return the value of field 'DeprecatedThresholdChoiceGroup'.
     */
    public nl.ixvodex.fews.castor.DeprecatedThresholdChoiceGroup getDeprecatedThresholdChoiceGroup(
    ) {
        return this._deprecatedThresholdChoiceGroup;
    }

    /**
     * Returns the value of field 'forecastAvailableThreshold'.
     * 
     * @return the value of field 'ForecastAvailableThreshold'.
     */
    public nl.ixvodex.fews.castor.DeprecatedForecastAvailableThresholdComplexType getForecastAvailableThreshold(
    ) {
        return this._forecastAvailableThreshold;
    }

    /**
     * Returns the value of field 'thresholdExpiryTime'.
     * 
     * @return the value of field 'ThresholdExpiryTime'.
     */
    public nl.ixvodex.fews.castor.DeprecatedThresholdExpiryTimeComplexType getThresholdExpiryTime(
    ) {
        return this._thresholdExpiryTime;
    }

    /**
     * Sets the value of field 'actionEvents'.
     * 
     * @param actionEvents the value of field 'actionEvents'.
     */
    public void setActionEvents(
            final nl.ixvodex.fews.castor.DeprecatedActionEventsComplexType actionEvents) {
        this._actionEvents = actionEvents;
    }

    /**
     * Sets the value of field 'deprecatedThresholdChoiceGroup'.
     * 
     * @param deprecatedThresholdChoiceGroup the value of field 'deprecatedThresholdChoiceGroup'.
     */
    public void setDeprecatedThresholdChoiceGroup(
            final nl.ixvodex.fews.castor.DeprecatedThresholdChoiceGroup deprecatedThresholdChoiceGroup) {
        this._deprecatedThresholdChoiceGroup = deprecatedThresholdChoiceGroup;
    }

    /**
     * Sets the value of field 'forecastAvailableThreshold'.
     * 
     * @param forecastAvailableThreshold the value of field 'forecastAvailableThreshold'.
     */
    public void setForecastAvailableThreshold(
            final nl.ixvodex.fews.castor.DeprecatedForecastAvailableThresholdComplexType forecastAvailableThreshold) {
        this._forecastAvailableThreshold = forecastAvailableThreshold;
    }

    /**
     * Sets the value of field 'thresholdExpiryTime'.
     * 
     * @param thresholdExpiryTime the value of field 'thresholdExpiryTime'.
     */
    public void setThresholdExpiryTime(
            final nl.ixvodex.fews.castor.DeprecatedThresholdExpiryTimeComplexType thresholdExpiryTime) {
        this._thresholdExpiryTime = thresholdExpiryTime;
    }

}

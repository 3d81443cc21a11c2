package nl.ixvodex.fews.castor;

/**
 * Class FloodPeriodsModuleComplexType.
 */
public class FloodPeriodsModuleComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _newFloodPeriodLogEventCode;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _forecastSearchPeriod;

    private nl.ixvodex.fews.castor.FloodPeriodThresholdCrossingsComplexType _observed;

    private nl.ixvodex.fews.castor.FloodPeriodThresholdCrossingsComplexType _forecasted;

    private java.lang.String _areaLocationAttributeId;

    private boolean _skipLocationsWithoutAreaId;

    /**
     * keeps track of state for field: _skipLocationsWithoutAreaId
     */
    private boolean _hasSkipLocationsWithoutAreaId;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _periodInitialLength;

    private nl.ixvodex.fews.castor.CalendarTimeSpanComplexType _maximumPeriodExtensionLength;


      //----------------/
     //- Constructors -/
    //----------------/

    public FloodPeriodsModuleComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FloodPeriodsModuleComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteSkipLocationsWithoutAreaId(
    ) {
        this._hasSkipLocationsWithoutAreaId= false;
    }

    /**
     * Returns the value of field 'areaLocationAttributeId'.
     * 
     * @return the value of field 'AreaLocationAttributeId'.
     */
    public java.lang.String getAreaLocationAttributeId(
    ) {
        return this._areaLocationAttributeId;
    }

    /**
     * Returns the value of field 'forecastSearchPeriod'.
     * 
     * @return the value of field 'ForecastSearchPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getForecastSearchPeriod(
    ) {
        return this._forecastSearchPeriod;
    }

    /**
     * Returns the value of field 'forecasted'.
     * 
     * @return the value of field 'Forecasted'.
     */
    public nl.ixvodex.fews.castor.FloodPeriodThresholdCrossingsComplexType getForecasted(
    ) {
        return this._forecasted;
    }

    /**
     * Returns the value of field 'maximumPeriodExtensionLength'.
     * 
     * @return the value of field 'MaximumPeriodExtensionLength'.
     */
    public nl.ixvodex.fews.castor.CalendarTimeSpanComplexType getMaximumPeriodExtensionLength(
    ) {
        return this._maximumPeriodExtensionLength;
    }

    /**
     * Returns the value of field 'newFloodPeriodLogEventCode'.
     * 
     * @return the value of field 'NewFloodPeriodLogEventCode'.
     */
    public java.lang.String getNewFloodPeriodLogEventCode(
    ) {
        return this._newFloodPeriodLogEventCode;
    }

    /**
     * Returns the value of field 'observed'.
     * 
     * @return the value of field 'Observed'.
     */
    public nl.ixvodex.fews.castor.FloodPeriodThresholdCrossingsComplexType getObserved(
    ) {
        return this._observed;
    }

    /**
     * Returns the value of field 'periodInitialLength'.
     * 
     * @return the value of field 'PeriodInitialLength'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getPeriodInitialLength(
    ) {
        return this._periodInitialLength;
    }

    /**
     * Returns the value of field 'skipLocationsWithoutAreaId'.
     * 
     * @return the value of field 'SkipLocationsWithoutAreaId'.
     */
    public boolean getSkipLocationsWithoutAreaId(
    ) {
        return this._skipLocationsWithoutAreaId;
    }

    /**
     * Method hasSkipLocationsWithoutAreaId.
     * 
     * @return true if at least one SkipLocationsWithoutAreaId has been added
     */
    public boolean hasSkipLocationsWithoutAreaId(
    ) {
        return this._hasSkipLocationsWithoutAreaId;
    }

    /**
     * Sets the value of field 'areaLocationAttributeId'.
     * 
     * @param areaLocationAttributeId the value of field 'areaLocationAttributeId'.
     */
    public void setAreaLocationAttributeId(
            final java.lang.String areaLocationAttributeId) {
        this._areaLocationAttributeId = areaLocationAttributeId;
    }

    /**
     * Sets the value of field 'forecastSearchPeriod'.
     * 
     * @param forecastSearchPeriod the value of field 'forecastSearchPeriod'.
     */
    public void setForecastSearchPeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType forecastSearchPeriod) {
        this._forecastSearchPeriod = forecastSearchPeriod;
    }

    /**
     * Sets the value of field 'forecasted'.
     * 
     * @param forecasted the value of field 'forecasted'.
     */
    public void setForecasted(
            final nl.ixvodex.fews.castor.FloodPeriodThresholdCrossingsComplexType forecasted) {
        this._forecasted = forecasted;
    }

    /**
     * Sets the value of field 'maximumPeriodExtensionLength'.
     * 
     * @param maximumPeriodExtensionLength the value of field 'maximumPeriodExtensionLength'.
     */
    public void setMaximumPeriodExtensionLength(
            final nl.ixvodex.fews.castor.CalendarTimeSpanComplexType maximumPeriodExtensionLength) {
        this._maximumPeriodExtensionLength = maximumPeriodExtensionLength;
    }

    /**
     * Sets the value of field 'newFloodPeriodLogEventCode'.
     * 
     * @param newFloodPeriodLogEventCode the value of field 'newFloodPeriodLogEventCode'.
     */
    public void setNewFloodPeriodLogEventCode(
            final java.lang.String newFloodPeriodLogEventCode) {
        this._newFloodPeriodLogEventCode = newFloodPeriodLogEventCode;
    }

    /**
     * Sets the value of field 'observed'.
     * 
     * @param observed the value of field 'observed'.
     */
    public void setObserved(
            final nl.ixvodex.fews.castor.FloodPeriodThresholdCrossingsComplexType observed) {
        this._observed = observed;
    }

    /**
     * Sets the value of field 'periodInitialLength'.
     * 
     * @param periodInitialLength the value of field 'periodInitialLength'.
     */
    public void setPeriodInitialLength(
            final nl.ixvodex.fews.castor.TimeSpanComplexType periodInitialLength) {
        this._periodInitialLength = periodInitialLength;
    }

    /**
     * Sets the value of field 'skipLocationsWithoutAreaId'.
     * 
     * @param skipLocationsWithoutAreaId the value of field 'skipLocationsWithoutAreaId'.
     */
    public void setSkipLocationsWithoutAreaId(
            final boolean skipLocationsWithoutAreaId) {
        this._skipLocationsWithoutAreaId = skipLocationsWithoutAreaId;
        this._hasSkipLocationsWithoutAreaId = true;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class HyFSModelReportComplexType.
 */
public class HyFSModelReportComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _modelResultXmlTemplate;

    private nl.ixvodex.fews.castor.ForecastTimeSeries _forecastTimeSeries;

    private java.lang.String _forecastFloodClassTimeSeries;

    private nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType _observedTimeSeries;

    private java.lang.String _observedFloodClassTimeSeries;

    private nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType _maxForecastTimeSeries;

    private java.lang.String _maxForecastFloodClassTimeSeries;

    private java.lang.String _externalLocationIdAttribute;

    private int _timeStepsAggregation;

    /**
     * keeps track of state for field: _timeStepsAggregation
     */
    private boolean _hasTimeStepsAggregation;

    private int _timeStepsInForecast;

    /**
     * keeps track of state for field: _timeStepsInForecast
     */
    private boolean _hasTimeStepsInForecast;

    private java.lang.String _fileName;

    private nl.ixvodex.fews.castor.FloodClassesComplexType _floodClasses;

    private nl.ixvodex.fews.castor.AdditionalThresholdsComplexType _additionalThresholds;

    private nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFiguresComplexType _siteFigures;

    private java.lang.String _catchmentId;

    private java.lang.String _catchmentName;

    private nl.ixvodex.fews.castor.FloodPeriodBackgroundMapComplexType _backgroundMap;

    private nl.ixvodex.fews.castor.CatchmentViewportAttributeComplexType _catchmentViewportAttribute;


      //----------------/
     //- Constructors -/
    //----------------/

    public HyFSModelReportComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.HyFSModelReportComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteTimeStepsAggregation(
    ) {
        this._hasTimeStepsAggregation= false;
    }

    /**
     */
    public void deleteTimeStepsInForecast(
    ) {
        this._hasTimeStepsInForecast= false;
    }

    /**
     * Returns the value of field 'additionalThresholds'.
     * 
     * @return the value of field 'AdditionalThresholds'.
     */
    public nl.ixvodex.fews.castor.AdditionalThresholdsComplexType getAdditionalThresholds(
    ) {
        return this._additionalThresholds;
    }

    /**
     * Returns the value of field 'backgroundMap'.
     * 
     * @return the value of field 'BackgroundMap'.
     */
    public nl.ixvodex.fews.castor.FloodPeriodBackgroundMapComplexType getBackgroundMap(
    ) {
        return this._backgroundMap;
    }

    /**
     * Returns the value of field 'catchmentId'.
     * 
     * @return the value of field 'CatchmentId'.
     */
    public java.lang.String getCatchmentId(
    ) {
        return this._catchmentId;
    }

    /**
     * Returns the value of field 'catchmentName'.
     * 
     * @return the value of field 'CatchmentName'.
     */
    public java.lang.String getCatchmentName(
    ) {
        return this._catchmentName;
    }

    /**
     * Returns the value of field 'catchmentViewportAttribute'.
     * 
     * @return the value of field 'CatchmentViewportAttribute'.
     */
    public nl.ixvodex.fews.castor.CatchmentViewportAttributeComplexType getCatchmentViewportAttribute(
    ) {
        return this._catchmentViewportAttribute;
    }

    /**
     * Returns the value of field 'externalLocationIdAttribute'.
     * 
     * @return the value of field 'ExternalLocationIdAttribute'.
     */
    public java.lang.String getExternalLocationIdAttribute(
    ) {
        return this._externalLocationIdAttribute;
    }

    /**
     * Returns the value of field 'fileName'.
     * 
     * @return the value of field 'FileName'.
     */
    public java.lang.String getFileName(
    ) {
        return this._fileName;
    }

    /**
     * Returns the value of field 'floodClasses'.
     * 
     * @return the value of field 'FloodClasses'.
     */
    public nl.ixvodex.fews.castor.FloodClassesComplexType getFloodClasses(
    ) {
        return this._floodClasses;
    }

    /**
     * Returns the value of field 'forecastFloodClassTimeSeries'.
     * 
     * @return the value of field 'ForecastFloodClassTimeSeries'.
     */
    public java.lang.String getForecastFloodClassTimeSeries(
    ) {
        return this._forecastFloodClassTimeSeries;
    }

    /**
     * Returns the value of field 'forecastTimeSeries'.
     * 
     * @return the value of field 'ForecastTimeSeries'.
     */
    public nl.ixvodex.fews.castor.ForecastTimeSeries getForecastTimeSeries(
    ) {
        return this._forecastTimeSeries;
    }

    /**
     * Returns the value of field 'maxForecastFloodClassTimeSeries'.
     * 
     * @return the value of field 'MaxForecastFloodClassTimeSeries'.
     */
    public java.lang.String getMaxForecastFloodClassTimeSeries(
    ) {
        return this._maxForecastFloodClassTimeSeries;
    }

    /**
     * Returns the value of field 'maxForecastTimeSeries'.
     * 
     * @return the value of field 'MaxForecastTimeSeries'.
     */
    public nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType getMaxForecastTimeSeries(
    ) {
        return this._maxForecastTimeSeries;
    }

    /**
     * Returns the value of field 'modelResultXmlTemplate'.
     * 
     * @return the value of field 'ModelResultXmlTemplate'.
     */
    public java.lang.String getModelResultXmlTemplate(
    ) {
        return this._modelResultXmlTemplate;
    }

    /**
     * Returns the value of field 'observedFloodClassTimeSeries'.
     * 
     * @return the value of field 'ObservedFloodClassTimeSeries'.
     */
    public java.lang.String getObservedFloodClassTimeSeries(
    ) {
        return this._observedFloodClassTimeSeries;
    }

    /**
     * Returns the value of field 'observedTimeSeries'.
     * 
     * @return the value of field 'ObservedTimeSeries'.
     */
    public nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType getObservedTimeSeries(
    ) {
        return this._observedTimeSeries;
    }

    /**
     * Returns the value of field 'siteFigures'.
     * 
     * @return the value of field 'SiteFigures'.
     */
    public nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFiguresComplexType getSiteFigures(
    ) {
        return this._siteFigures;
    }

    /**
     * Returns the value of field 'timeStepsAggregation'.
     * 
     * @return the value of field 'TimeStepsAggregation'.
     */
    public int getTimeStepsAggregation(
    ) {
        return this._timeStepsAggregation;
    }

    /**
     * Returns the value of field 'timeStepsInForecast'.
     * 
     * @return the value of field 'TimeStepsInForecast'.
     */
    public int getTimeStepsInForecast(
    ) {
        return this._timeStepsInForecast;
    }

    /**
     * Method hasTimeStepsAggregation.
     * 
     * @return true if at least one TimeStepsAggregation has been added
     */
    public boolean hasTimeStepsAggregation(
    ) {
        return this._hasTimeStepsAggregation;
    }

    /**
     * Method hasTimeStepsInForecast.
     * 
     * @return true if at least one TimeStepsInForecast has been added
     */
    public boolean hasTimeStepsInForecast(
    ) {
        return this._hasTimeStepsInForecast;
    }

    /**
     * Sets the value of field 'additionalThresholds'.
     * 
     * @param additionalThresholds the value of field 'additionalThresholds'.
     */
    public void setAdditionalThresholds(
            final nl.ixvodex.fews.castor.AdditionalThresholdsComplexType additionalThresholds) {
        this._additionalThresholds = additionalThresholds;
    }

    /**
     * Sets the value of field 'backgroundMap'.
     * 
     * @param backgroundMap the value of field 'backgroundMap'.
     */
    public void setBackgroundMap(
            final nl.ixvodex.fews.castor.FloodPeriodBackgroundMapComplexType backgroundMap) {
        this._backgroundMap = backgroundMap;
    }

    /**
     * Sets the value of field 'catchmentId'.
     * 
     * @param catchmentId the value of field 'catchmentId'.
     */
    public void setCatchmentId(
            final java.lang.String catchmentId) {
        this._catchmentId = catchmentId;
    }

    /**
     * Sets the value of field 'catchmentName'.
     * 
     * @param catchmentName the value of field 'catchmentName'.
     */
    public void setCatchmentName(
            final java.lang.String catchmentName) {
        this._catchmentName = catchmentName;
    }

    /**
     * Sets the value of field 'catchmentViewportAttribute'.
     * 
     * @param catchmentViewportAttribute the value of field 'catchmentViewportAttribute'.
     */
    public void setCatchmentViewportAttribute(
            final nl.ixvodex.fews.castor.CatchmentViewportAttributeComplexType catchmentViewportAttribute) {
        this._catchmentViewportAttribute = catchmentViewportAttribute;
    }

    /**
     * Sets the value of field 'externalLocationIdAttribute'.
     * 
     * @param externalLocationIdAttribute the value of field 'externalLocationIdAttribute'.
     */
    public void setExternalLocationIdAttribute(
            final java.lang.String externalLocationIdAttribute) {
        this._externalLocationIdAttribute = externalLocationIdAttribute;
    }

    /**
     * Sets the value of field 'fileName'.
     * 
     * @param fileName the value of field 'fileName'.
     */
    public void setFileName(
            final java.lang.String fileName) {
        this._fileName = fileName;
    }

    /**
     * Sets the value of field 'floodClasses'.
     * 
     * @param floodClasses the value of field 'floodClasses'.
     */
    public void setFloodClasses(
            final nl.ixvodex.fews.castor.FloodClassesComplexType floodClasses) {
        this._floodClasses = floodClasses;
    }

    /**
     * Sets the value of field 'forecastFloodClassTimeSeries'.
     * 
     * @param forecastFloodClassTimeSeries the value of field 'forecastFloodClassTimeSeries'.
     */
    public void setForecastFloodClassTimeSeries(
            final java.lang.String forecastFloodClassTimeSeries) {
        this._forecastFloodClassTimeSeries = forecastFloodClassTimeSeries;
    }

    /**
     * Sets the value of field 'forecastTimeSeries'.
     * 
     * @param forecastTimeSeries the value of field 'forecastTimeSeries'.
     */
    public void setForecastTimeSeries(
            final nl.ixvodex.fews.castor.ForecastTimeSeries forecastTimeSeries) {
        this._forecastTimeSeries = forecastTimeSeries;
    }

    /**
     * Sets the value of field 'maxForecastFloodClassTimeSeries'.
     * 
     * @param maxForecastFloodClassTimeSeries the value of field 'maxForecastFloodClassTimeSeries'.
     */
    public void setMaxForecastFloodClassTimeSeries(
            final java.lang.String maxForecastFloodClassTimeSeries) {
        this._maxForecastFloodClassTimeSeries = maxForecastFloodClassTimeSeries;
    }

    /**
     * Sets the value of field 'maxForecastTimeSeries'.
     * 
     * @param maxForecastTimeSeries the value of field 'maxForecastTimeSeries'.
     */
    public void setMaxForecastTimeSeries(
            final nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType maxForecastTimeSeries) {
        this._maxForecastTimeSeries = maxForecastTimeSeries;
    }

    /**
     * Sets the value of field 'modelResultXmlTemplate'.
     * 
     * @param modelResultXmlTemplate the value of field 'modelResultXmlTemplate'.
     */
    public void setModelResultXmlTemplate(
            final java.lang.String modelResultXmlTemplate) {
        this._modelResultXmlTemplate = modelResultXmlTemplate;
    }

    /**
     * Sets the value of field 'observedFloodClassTimeSeries'.
     * 
     * @param observedFloodClassTimeSeries the value of field 'observedFloodClassTimeSeries'.
     */
    public void setObservedFloodClassTimeSeries(
            final java.lang.String observedFloodClassTimeSeries) {
        this._observedFloodClassTimeSeries = observedFloodClassTimeSeries;
    }

    /**
     * Sets the value of field 'observedTimeSeries'.
     * 
     * @param observedTimeSeries the value of field 'observedTimeSeries'.
     */
    public void setObservedTimeSeries(
            final nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType observedTimeSeries) {
        this._observedTimeSeries = observedTimeSeries;
    }

    /**
     * Sets the value of field 'siteFigures'.
     * 
     * @param siteFigures the value of field 'siteFigures'.
     */
    public void setSiteFigures(
            final nl.ixvodex.fews.castor.ThresholdCrossingXmlSiteFiguresComplexType siteFigures) {
        this._siteFigures = siteFigures;
    }

    /**
     * Sets the value of field 'timeStepsAggregation'.
     * 
     * @param timeStepsAggregation the value of field 'timeStepsAggregation'.
     */
    public void setTimeStepsAggregation(
            final int timeStepsAggregation) {
        this._timeStepsAggregation = timeStepsAggregation;
        this._hasTimeStepsAggregation = true;
    }

    /**
     * Sets the value of field 'timeStepsInForecast'.
     * 
     * @param timeStepsInForecast the value of field 'timeStepsInForecast'.
     */
    public void setTimeStepsInForecast(
            final int timeStepsInForecast) {
        this._timeStepsInForecast = timeStepsInForecast;
        this._hasTimeStepsInForecast = true;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class CountForecastsOnTimeComplexType.
 */
public class CountForecastsOnTimeComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _forecastIssueTimePropertyId;

    private java.lang.String _forecastNextIssueTimePropertyId;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _forecastSearchPeriod;

    private java.lang.String _forecastSearchPeriodExtensionTimeSpan;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.CountForecastsOnTimeFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public CountForecastsOnTimeComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.CountForecastsOnTimeFunction");
    } //-- nl.ixvodex.fews.castor.CountForecastsOnTimeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName(
    ) {
        return this._className;
    }

    /**
     * Returns the value of field 'forecastIssueTimePropertyId'.
     * 
     * @return the value of field 'ForecastIssueTimePropertyId'.
     */
    public java.lang.String getForecastIssueTimePropertyId(
    ) {
        return this._forecastIssueTimePropertyId;
    }

    /**
     * Returns the value of field 'forecastNextIssueTimePropertyId'.
     * 
     * @return the value of field 'ForecastNextIssueTimePropertyId'.
     */
    public java.lang.String getForecastNextIssueTimePropertyId(
    ) {
        return this._forecastNextIssueTimePropertyId;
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
     * Returns the value of field 'forecastSearchPeriodExtensionTimeSpan'.
     * 
     * @return the value of field 'ForecastSearchPeriodExtensionTimeSpan'.
     */
    public java.lang.String getForecastSearchPeriodExtensionTimeSpan(
    ) {
        return this._forecastSearchPeriodExtensionTimeSpan;
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(
            final java.lang.String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'forecastIssueTimePropertyId'.
     * 
     * @param forecastIssueTimePropertyId the value of field
     * 'forecastIssueTimePropertyId'.
     */
    public void setForecastIssueTimePropertyId(
            final java.lang.String forecastIssueTimePropertyId) {
        this._forecastIssueTimePropertyId = forecastIssueTimePropertyId;
    }

    /**
     * Sets the value of field 'forecastNextIssueTimePropertyId'.
     * 
     * @param forecastNextIssueTimePropertyId the value of field
     * 'forecastNextIssueTimePropertyId'.
     */
    public void setForecastNextIssueTimePropertyId(
            final java.lang.String forecastNextIssueTimePropertyId) {
        this._forecastNextIssueTimePropertyId = forecastNextIssueTimePropertyId;
    }

    /**
     * Sets the value of field 'forecastSearchPeriod'.
     * 
     * @param forecastSearchPeriod the value of field
     * 'forecastSearchPeriod'.
     */
    public void setForecastSearchPeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType forecastSearchPeriod) {
        this._forecastSearchPeriod = forecastSearchPeriod;
    }

    /**
     * Sets the value of field 'forecastSearchPeriodExtensionTimeSpan'.
     * 
     * @param forecastSearchPeriodExtensionTimeSpan the value of field
     * 'forecastSearchPeriodExtensionTimeSpan'.
     */
    public void setForecastSearchPeriodExtensionTimeSpan(
            final java.lang.String forecastSearchPeriodExtensionTimeSpan) {
        this._forecastSearchPeriodExtensionTimeSpan = forecastSearchPeriodExtensionTimeSpan;
    }

}

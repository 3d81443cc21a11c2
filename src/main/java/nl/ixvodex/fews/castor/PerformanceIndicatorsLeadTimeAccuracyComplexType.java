package nl.ixvodex.fews.castor;

/**
 * Class PerformanceIndicatorsLeadTimeAccuracyComplexType.
 */
public class PerformanceIndicatorsLeadTimeAccuracyComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _forecastSearchPeriod;

    private nl.ixvodex.fews.castor.PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice _performanceIndicatorsLeadTimeAccuracyComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public PerformanceIndicatorsLeadTimeAccuracyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PerformanceIndicatorsLeadTimeAccuracyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'performanceIndicatorsLeadTimeAccuracyComplexTypeChoice'.
     * 
     * @return the value of field 'PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice getPerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice(
    ) {
        return this._performanceIndicatorsLeadTimeAccuracyComplexTypeChoice;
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
     * Sets the value of field 'performanceIndicatorsLeadTimeAccuracyComplexTypeChoice'.
     * 
     * @param performanceIndicatorsLeadTimeAccuracyComplexTypeChoice the value of field 'performanceIndicatorsLeadTimeAccuracyComplexTypeChoice'.
     */
    public void setPerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice(
            final nl.ixvodex.fews.castor.PerformanceIndicatorsLeadTimeAccuracyComplexTypeChoice performanceIndicatorsLeadTimeAccuracyComplexTypeChoice) {
        this._performanceIndicatorsLeadTimeAccuracyComplexTypeChoice = performanceIndicatorsLeadTimeAccuracyComplexTypeChoice;
    }

}

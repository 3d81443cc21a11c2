package nl.ixvodex.fews.castor;

/**
 * Class ForecastPeakMatchingComplexType.
 */
public class ForecastPeakMatchingComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _forecastSearchPeriod;

    private java.lang.String _peakSearchPeriodAttributeId;

    private java.lang.String _forecastPeakMinimumValueAttributeId;

    private nl.ixvodex.fews.castor.ValuePropertyComplexType _peakValueProperty;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.ForecastPeakMatchingFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastPeakMatchingComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.ForecastPeakMatchingFunction");
    } //-- nl.ixvodex.fews.castor.ForecastPeakMatchingComplexType()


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
     * Returns the value of field 'forecastPeakMinimumValueAttributeId'.
     * 
     * @return the value of field 'ForecastPeakMinimumValueAttributeId'.
     */
    public java.lang.String getForecastPeakMinimumValueAttributeId(
    ) {
        return this._forecastPeakMinimumValueAttributeId;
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
     * Returns the value of field 'peakSearchPeriodAttributeId'.
     * 
     * @return the value of field 'PeakSearchPeriodAttributeId'.
     */
    public java.lang.String getPeakSearchPeriodAttributeId(
    ) {
        return this._peakSearchPeriodAttributeId;
    }

    /**
     * Returns the value of field 'peakValueProperty'.
     * 
     * @return the value of field 'PeakValueProperty'.
     */
    public nl.ixvodex.fews.castor.ValuePropertyComplexType getPeakValueProperty(
    ) {
        return this._peakValueProperty;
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
     * Sets the value of field 'forecastPeakMinimumValueAttributeId'.
     * 
     * @param forecastPeakMinimumValueAttributeId the value of field
     * 'forecastPeakMinimumValueAttributeId'.
     */
    public void setForecastPeakMinimumValueAttributeId(
            final java.lang.String forecastPeakMinimumValueAttributeId) {
        this._forecastPeakMinimumValueAttributeId = forecastPeakMinimumValueAttributeId;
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
     * Sets the value of field 'peakSearchPeriodAttributeId'.
     * 
     * @param peakSearchPeriodAttributeId the value of field
     * 'peakSearchPeriodAttributeId'.
     */
    public void setPeakSearchPeriodAttributeId(
            final java.lang.String peakSearchPeriodAttributeId) {
        this._peakSearchPeriodAttributeId = peakSearchPeriodAttributeId;
    }

    /**
     * Sets the value of field 'peakValueProperty'.
     * 
     * @param peakValueProperty the value of field 'peakValueProperty'.
     */
    public void setPeakValueProperty(
            final nl.ixvodex.fews.castor.ValuePropertyComplexType peakValueProperty) {
        this._peakValueProperty = peakValueProperty;
    }

}

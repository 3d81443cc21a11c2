package nl.ixvodex.fews.castor;

/**
 * Class ForecastPeakComplexType.
 */
public class ForecastPeakComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _forecastSearchPeriod;

    private java.lang.String _peakSearchPeriodAttributeId;

    private java.lang.String _peakRangeAttributeId;

    private java.lang.String _missedPeakMinimumValueAttributeId;

    private nl.ixvodex.fews.castor.ValuePropertyComplexType _peakValueProperty;

    private nl.ixvodex.fews.castor.ValuePropertyComplexType _rangeValueProperty;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.ForecastPeakFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastPeakComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.ForecastPeakFunction");
    } //-- nl.ixvodex.fews.castor.ForecastPeakComplexType()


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
     * Returns the value of field 'forecastSearchPeriod'.
     * 
     * @return the value of field 'ForecastSearchPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getForecastSearchPeriod(
    ) {
        return this._forecastSearchPeriod;
    }

    /**
     * Returns the value of field 'missedPeakMinimumValueAttributeId'.
     * 
     * @return the value of field 'MissedPeakMinimumValueAttributeId'.
     */
    public java.lang.String getMissedPeakMinimumValueAttributeId(
    ) {
        return this._missedPeakMinimumValueAttributeId;
    }

    /**
     * Returns the value of field 'peakRangeAttributeId'.
     * 
     * @return the value of field 'PeakRangeAttributeId'.
     */
    public java.lang.String getPeakRangeAttributeId(
    ) {
        return this._peakRangeAttributeId;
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
     * Returns the value of field 'rangeValueProperty'.
     * 
     * @return the value of field 'RangeValueProperty'.
     */
    public nl.ixvodex.fews.castor.ValuePropertyComplexType getRangeValueProperty(
    ) {
        return this._rangeValueProperty;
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

}

package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSerialTrackToGridComplexType.
 */
public class InterpolationSerialTrackToGridComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.StatisticalFunctionEnumStringType _statisticalFunction;

    private java.lang.String _percentileRange;

    private java.lang.String _minTrackValues;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialTrackToGridFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSerialTrackToGridComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialTrackToGridFunction");
    } //-- nl.ixvodex.fews.castor.InterpolationSerialTrackToGridComplexType()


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
     * Returns the value of field 'minTrackValues'.
     * 
     * @return the value of field 'MinTrackValues'.
     */
    public java.lang.String getMinTrackValues(
    ) {
        return this._minTrackValues;
    }

    /**
     * Returns the value of field 'percentileRange'.
     * 
     * @return the value of field 'PercentileRange'.
     */
    public java.lang.String getPercentileRange(
    ) {
        return this._percentileRange;
    }

    /**
     * Returns the value of field 'statisticalFunction'.
     * 
     * @return the value of field 'StatisticalFunction'.
     */
    public nl.ixvodex.fews.castor.types.StatisticalFunctionEnumStringType getStatisticalFunction(
    ) {
        return this._statisticalFunction;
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
     * Sets the value of field 'minTrackValues'.
     * 
     * @param minTrackValues the value of field 'minTrackValues'.
     */
    public void setMinTrackValues(
            final java.lang.String minTrackValues) {
        this._minTrackValues = minTrackValues;
    }

    /**
     * Sets the value of field 'percentileRange'.
     * 
     * @param percentileRange the value of field 'percentileRange'.
     */
    public void setPercentileRange(
            final java.lang.String percentileRange) {
        this._percentileRange = percentileRange;
    }

    /**
     * Sets the value of field 'statisticalFunction'.
     * 
     * @param statisticalFunction the value of field 'statisticalFunction'.
     */
    public void setStatisticalFunction(
            final nl.ixvodex.fews.castor.types.StatisticalFunctionEnumStringType statisticalFunction) {
        this._statisticalFunction = statisticalFunction;
    }

}

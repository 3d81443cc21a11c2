package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialPercentileComplexType.
 */
public class InterpolationSpatialPercentileComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _minimumInputValue;

    /**
     * keeps track of state for field: _minimumInputValue
     */
    private boolean _hasMinimumInputValue;

    private float _maximumInputValue;

    /**
     * keeps track of state for field: _maximumInputValue
     */
    private boolean _hasMaximumInputValue;

    private int _percentile;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialPercentileFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialPercentileComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialPercentileFunction");
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialPercentileComplexType()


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
     * Returns the value of field 'maximumInputValue'.
     * 
     * @return the value of field 'MaximumInputValue'.
     */
    public float getMaximumInputValue(
    ) {
        return this._maximumInputValue;
    }

    /**
     * Returns the value of field 'minimumInputValue'.
     * 
     * @return the value of field 'MinimumInputValue'.
     */
    public float getMinimumInputValue(
    ) {
        return this._minimumInputValue;
    }

    /**
     * Returns the value of field 'percentile'.
     * 
     * @return the value of field 'Percentile'.
     */
    public int getPercentile(
    ) {
        return this._percentile;
    }

    /**
     * Method hasMaximumInputValue.
     * 
     * @return true if at least one MaximumInputValue has been added
     */
    public boolean hasMaximumInputValue(
    ) {
        return this._hasMaximumInputValue;
    }

    /**
     * Method hasMinimumInputValue.
     * 
     * @return true if at least one MinimumInputValue has been added
     */
    public boolean hasMinimumInputValue(
    ) {
        return this._hasMinimumInputValue;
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

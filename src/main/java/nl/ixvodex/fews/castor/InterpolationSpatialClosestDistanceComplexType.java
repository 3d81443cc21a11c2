package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialClosestDistanceComplexType.
 */
public class InterpolationSpatialClosestDistanceComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private InputVariableComplexType _inputVariable;

    private float _searchRadius;

    /**
     * -999.99: not configured (no truncation), as the transformation process reads it.
     */
    private float _maximumValue = -999.99F;

    private float _minimumValue = -999.99F;

    private java.lang.String _distanceGeoDatum;

    private java.lang.String _overrulingXAttribute;

    private java.lang.String _overrulingYAttribute;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialClosestDistanceFunction";


    private OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialClosestDistanceComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialClosestDistanceFunction");
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialClosestDistanceComplexType()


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
     * Returns the value of field 'distanceGeoDatum'.
     * 
     * @return the value of field 'DistanceGeoDatum'.
     */
    public java.lang.String getDistanceGeoDatum(
    ) {
        return this._distanceGeoDatum;
    }

    /**
     * Returns the value of field 'maximumValue'.
     * 
     * @return the value of field 'MaximumValue'.
     */
    public float getMaximumValue(
    ) {
        return this._maximumValue;
    }

    /**
     * Returns the value of field 'minimumValue'.
     * 
     * @return the value of field 'MinimumValue'.
     */
    public float getMinimumValue(
    ) {
        return this._minimumValue;
    }

    /**
     * Returns the value of field 'overrulingXAttribute'.
     * 
     * @return the value of field 'OverrulingXAttribute'.
     */
    public java.lang.String getOverrulingXAttribute(
    ) {
        return this._overrulingXAttribute;
    }

    /**
     * Returns the value of field 'overrulingYAttribute'.
     * 
     * @return the value of field 'OverrulingYAttribute'.
     */
    public java.lang.String getOverrulingYAttribute(
    ) {
        return this._overrulingYAttribute;
    }

    /**
     * Returns the value of field 'searchRadius'.
     * 
     * @return the value of field 'SearchRadius'.
     */
    public float getSearchRadius(
    ) {
        return this._searchRadius;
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

    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    public void setSearchRadius(final float searchRadius) {
        this._searchRadius = searchRadius;
    }

    public void setMaximumValue(final float maximumValue) {
        this._maximumValue = maximumValue;
    }

    public void setMinimumValue(final float minimumValue) {
        this._minimumValue = minimumValue;
    }

}

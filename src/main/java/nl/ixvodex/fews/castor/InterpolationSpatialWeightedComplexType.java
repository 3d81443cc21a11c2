package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialWeightedComplexType.
 */
public class InterpolationSpatialWeightedComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _weightedInputVariableList;

    private int _minInputValuesRequired;

    private nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexTypeChoice _interpolationSpatialWeightedComplexTypeChoice;

    private nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexTypeChoice2 _interpolationSpatialWeightedComplexTypeChoice2;

    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialWeightedFunction";

    private OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialWeightedComplexType() {
        super();
        this._weightedInputVariableList = new java.util.ArrayList();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialWeightedFunction");
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexType()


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
     * Returns the value of field 'interpolationSpatialWeightedComplexTypeChoice'.
     * 
     * @return the value of field 'InterpolationSpatialWeightedComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexTypeChoice getInterpolationSpatialWeightedComplexTypeChoice(
    ) {
        return this._interpolationSpatialWeightedComplexTypeChoice;
    }

    /**
     * Returns the value of field 'interpolationSpatialWeightedComplexTypeChoice2'.
     * 
     * @return the value of field 'InterpolationSpatialWeightedComplexTypeChoice2'.
     */
    public nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexTypeChoice2 getInterpolationSpatialWeightedComplexTypeChoice2(
    ) {
        return this._interpolationSpatialWeightedComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'minInputValuesRequired'.
     * 
     * @return the value of field 'MinInputValuesRequired'.
     */
    public int getMinInputValuesRequired(
    ) {
        return this._minInputValuesRequired;
    }

    /**
     * Method getWeightedInputVariable.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.WeightedInputVariableComplexType at the given index
     */
    public nl.ixvodex.fews.castor.WeightedInputVariableComplexType getWeightedInputVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._weightedInputVariableList.size()) {
            throw new IndexOutOfBoundsException("getWeightedInputVariable: Index value '" + index + "' not in range [0.." + (this._weightedInputVariableList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.WeightedInputVariableComplexType) _weightedInputVariableList.get(index);
    }

    /**
     * Method getWeightedInputVariableCount.
     * 
     * @return the size of this collection
     */
    public int getWeightedInputVariableCount(
    ) {
        return this._weightedInputVariableList.size();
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

    public void addWeightedInputVariable(final WeightedInputVariableComplexType vWeightedInputVariable) {
        this._weightedInputVariableList.add(vWeightedInputVariable);
    }

    public WeightedInputVariableComplexType[] getWeightedInputVariable() {
        return (WeightedInputVariableComplexType[]) this._weightedInputVariableList.toArray(new WeightedInputVariableComplexType[0]);
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public void setMinInputValuesRequired(final int minInputValuesRequired) {
        this._minInputValuesRequired = minInputValuesRequired;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}

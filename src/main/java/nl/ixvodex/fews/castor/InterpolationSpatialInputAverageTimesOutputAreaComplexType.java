package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialInputAverageTimesOutputAreaComplexType.
 */
public class InterpolationSpatialInputAverageTimesOutputAreaComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private InputVariableComplexType _inputVariable;

    /**
     * -999.99: not configured (no truncation), as the transformation process reads it.
     */
    private float _maximumValue = -999.99F;

    private float _minimumValue = -999.99F;

    private OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialInputAverageTimesOutputAreaComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialInputAverageTimesOutputAreaFunction");
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialInputAverageTimesOutputAreaComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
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

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setMaximumValue(final float maximumValue) {
        this._maximumValue = maximumValue;
    }

    public void setMinimumValue(final float minimumValue) {
        this._minimumValue = minimumValue;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}

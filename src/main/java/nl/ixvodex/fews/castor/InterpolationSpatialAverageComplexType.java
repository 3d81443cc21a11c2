package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialAverageComplexType.
 */
public class InterpolationSpatialAverageComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private InputVariableComplexType _inputVariable;

    /**
     * -999.99: not configured (no truncation), as the transformation process reads it.
     */
    private float _maximumValue = -999.99F;

    private float _minimumValue = -999.99F;

    private nl.ixvodex.fews.castor.ValidationRulesGroup _validationRulesGroup;


    private OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialAverageComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialAverageFunction");
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialAverageComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'validationRulesGroup'.
     * 
     * @return the value of field 'ValidationRulesGroup'.
     */
    public nl.ixvodex.fews.castor.ValidationRulesGroup getValidationRulesGroup(
    ) {
        return this._validationRulesGroup;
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

    public void setMaximumValue(final float maximumValue) {
        this._maximumValue = maximumValue;
    }

    public void setMinimumValue(final float minimumValue) {
        this._minimumValue = minimumValue;
    }

}

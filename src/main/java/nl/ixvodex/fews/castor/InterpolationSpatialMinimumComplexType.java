/*
 * Holds the configuration of the spatial minimum interpolation function: input variable, output
 * variable and a validation rules group. The constructor passes the implementing function's fully
 * qualified class name to the base type.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialMinimumComplexType.
 */
public class InterpolationSpatialMinimumComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private InputVariableComplexType _inputVariable;

    /**
     * This class declares only a getter for it; no setter is provided here.
     */
    private nl.ixvodex.fews.castor.ValidationRulesGroup _validationRulesGroup;


    private OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialMinimumComplexType() {
        super();
        // Set during construction, so every instance, whether built in code or by an unmarshaller,
        // names the implementing function class without reading it from configuration.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialMinimumFunction");
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialMinimumComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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

}

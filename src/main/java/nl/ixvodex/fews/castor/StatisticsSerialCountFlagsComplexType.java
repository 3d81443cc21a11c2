/*
 * Holds the settings of one serial count-flags statistic: an input variable, a reliability choice
 * and a validation-rule choice taken from enum types, an output variable and a class name. Each
 * setter stores its argument as given and each getter hands back the stored reference, with no
 * checks, defaults or copies.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticsSerialCountFlagsComplexType.
 * 
 * Bound through StatisticsSerialCountFlagsComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class StatisticsSerialCountFlagsComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _inputVariable.
     */
    private InputVariableComplexType _inputVariable;

    /**
     * Field _reliability.
     */
    private nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsReliabilityEnumStringType _reliability;

    /**
     * Field _validationRule.
     */
    private nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsValidationRuleEnumStringType _validationRule;

    /**
     * Field _outputVariable.
     */
    private OutputVariableComplexType _outputVariable;

    /**
     * Field _className.
     */
    private java.lang.String _className;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsSerialCountFlagsComplexType() {
        // Adds nothing beyond the superclass constructor; unlike the shown serial percentile and
        // quartile types, this constructor does not call setClassName itself.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getClassName() {
        // Reads the class name kept in this class's own field, not one kept by the superclass.
        return this._className;
    }

    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsReliabilityEnumStringType getReliability() {
        return this._reliability;
    }

    public nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsValidationRuleEnumStringType getValidationRule() {
        return this._validationRule;
    }

    /**
     * Stores the reference unchanged; a null argument is accepted and clears the name.
     */
    public void setClassName(final java.lang.String className) {
        this._className = className;
    }

    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    /**
     * Accepts any constant of the reliability enum type, or null, without validation.
     */
    public void setReliability(final nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsReliabilityEnumStringType reliability) {
        this._reliability = reliability;
    }

    /**
     * Accepts any constant of the validation-rule enum type, or null, without validation.
     */
    public void setValidationRule(final nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsValidationRuleEnumStringType validationRule) {
        this._validationRule = validationRule;
    }

}

/*
 * Holds the settings of one validation rule as five plain fields: a minimum count of input values,
 * doubtful and missing input percentages, an output flag and a custom flag source id. The count
 * and both percentages are stored as Strings exactly as given, with no parsing or range check,
 * while the flag uses the ValidationRuleFlagEnumStringType type. Each getter returns its field
 * unchanged and each setter overwrites it. A field that was never set reads as null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ValidationRuleComplexType.
 * 
 * Bound through ValidationRuleComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ValidationRuleComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _minimumInputValuesCount.
     */
    private java.lang.String _minimumInputValuesCount;

    /**
     * Field _inputDoubtfulPercentage.
     */
    private java.lang.String _inputDoubtfulPercentage;

    /**
     * Field _inputMissingPercentage.
     */
    private java.lang.String _inputMissingPercentage;

    /**
     * Field _outputValueFlag.
     */
    private nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType _outputValueFlag;

    /**
     * Field _outputCustomFlagSourceId.
     */
    private java.lang.String _outputCustomFlagSourceId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValidationRuleComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getInputDoubtfulPercentage() {
        // The percentage comes back as raw text, so a caller that wants a number must parse it and
        // handle non-numeric text itself.
        return this._inputDoubtfulPercentage;
    }

    public java.lang.String getInputMissingPercentage() {
        return this._inputMissingPercentage;
    }

    public java.lang.String getMinimumInputValuesCount() {
        // The count is held as text, so "10" and "010" are different values here, and nothing
        // rejects a negative or empty string.
        return this._minimumInputValuesCount;
    }

    public java.lang.String getOutputCustomFlagSourceId() {
        return this._outputCustomFlagSourceId;
    }

    public nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType getOutputValueFlag() {
        return this._outputValueFlag;
    }

    public void setInputDoubtfulPercentage(final java.lang.String inputDoubtfulPercentage) {
        this._inputDoubtfulPercentage = inputDoubtfulPercentage;
    }

    public void setInputMissingPercentage(final java.lang.String inputMissingPercentage) {
        this._inputMissingPercentage = inputMissingPercentage;
    }

    public void setMinimumInputValuesCount(final java.lang.String minimumInputValuesCount) {
        this._minimumInputValuesCount = minimumInputValuesCount;
    }

    public void setOutputCustomFlagSourceId(final java.lang.String outputCustomFlagSourceId) {
        // The id is kept as given; nothing here checks it against any known source.
        this._outputCustomFlagSourceId = outputCustomFlagSourceId;
    }

    public void setOutputValueFlag(final nl.ixvodex.fews.castor.types.ValidationRuleFlagEnumStringType outputValueFlag) {
        // Accepts null, which puts the flag back into its initial unset state.
        this._outputValueFlag = outputValueFlag;
    }

}

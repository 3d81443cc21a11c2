package nl.ixvodex.fews.castor;

/**
 * Class MultiVariateThresholdsComplexType.
 */
public class MultiVariateThresholdsComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DirectionalParameters _directionalParameters;

    private java.lang.String _inputLocationAttributeId;

    private java.lang.String _inputVariableAttributeId;

    private java.lang.String _lowerBoundAttributeId;

    private java.lang.String _lowerBoundInclusiveAttributeId;

    private java.lang.String _ruleAttributeId;

    private java.lang.String _ruleOutcomeAttributeId;

    private nl.ixvodex.fews.castor.types.RuleOutcomeValueToSelectEnumStringType _ruleOutcomeValueToSelect;

    private java.lang.String _upperBoundAttributeId;

    private java.lang.String _upperBoundInclusiveAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultiVariateThresholdsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MultiVariateThresholdsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'directionalParameters'.
     * 
     * @return the value of field 'DirectionalParameters'.
     */
    public nl.ixvodex.fews.castor.DirectionalParameters getDirectionalParameters(
    ) {
        return this._directionalParameters;
    }

    /**
     * Returns the value of field 'inputLocationAttributeId'.
     * 
     * @return the value of field 'InputLocationAttributeId'.
     */
    public java.lang.String getInputLocationAttributeId(
    ) {
        return this._inputLocationAttributeId;
    }

    /**
     * Returns the value of field 'inputVariableAttributeId'.
     * 
     * @return the value of field 'InputVariableAttributeId'.
     */
    public java.lang.String getInputVariableAttributeId(
    ) {
        return this._inputVariableAttributeId;
    }

    /**
     * Returns the value of field 'lowerBoundAttributeId'.
     * 
     * @return the value of field 'LowerBoundAttributeId'.
     */
    public java.lang.String getLowerBoundAttributeId(
    ) {
        return this._lowerBoundAttributeId;
    }

    /**
     * Returns the value of field 'lowerBoundInclusiveAttributeId'.
     * 
     * @return the value of field 'LowerBoundInclusiveAttributeId'.
     */
    public java.lang.String getLowerBoundInclusiveAttributeId(
    ) {
        return this._lowerBoundInclusiveAttributeId;
    }

    /**
     * Returns the value of field 'ruleAttributeId'.
     * 
     * @return the value of field 'RuleAttributeId'.
     */
    public java.lang.String getRuleAttributeId(
    ) {
        return this._ruleAttributeId;
    }

    /**
     * Returns the value of field 'ruleOutcomeAttributeId'.
     * 
     * @return the value of field 'RuleOutcomeAttributeId'.
     */
    public java.lang.String getRuleOutcomeAttributeId(
    ) {
        return this._ruleOutcomeAttributeId;
    }

    /**
     * Returns the value of field 'ruleOutcomeValueToSelect'.
     * 
     * @return the value of field 'RuleOutcomeValueToSelect'.
     */
    public nl.ixvodex.fews.castor.types.RuleOutcomeValueToSelectEnumStringType getRuleOutcomeValueToSelect(
    ) {
        return this._ruleOutcomeValueToSelect;
    }

    /**
     * Returns the value of field 'upperBoundAttributeId'.
     * 
     * @return the value of field 'UpperBoundAttributeId'.
     */
    public java.lang.String getUpperBoundAttributeId(
    ) {
        return this._upperBoundAttributeId;
    }

    /**
     * Returns the value of field 'upperBoundInclusiveAttributeId'.
     * 
     * @return the value of field 'UpperBoundInclusiveAttributeId'.
     */
    public java.lang.String getUpperBoundInclusiveAttributeId(
    ) {
        return this._upperBoundInclusiveAttributeId;
    }

    /**
     * Sets the value of field 'directionalParameters'.
     * 
     * @param directionalParameters the value of field 'directionalParameters'.
     */
    public void setDirectionalParameters(
            final nl.ixvodex.fews.castor.DirectionalParameters directionalParameters) {
        this._directionalParameters = directionalParameters;
    }

    /**
     * Sets the value of field 'inputLocationAttributeId'.
     * 
     * @param inputLocationAttributeId the value of field 'inputLocationAttributeId'.
     */
    public void setInputLocationAttributeId(
            final java.lang.String inputLocationAttributeId) {
        this._inputLocationAttributeId = inputLocationAttributeId;
    }

    /**
     * Sets the value of field 'inputVariableAttributeId'.
     * 
     * @param inputVariableAttributeId the value of field 'inputVariableAttributeId'.
     */
    public void setInputVariableAttributeId(
            final java.lang.String inputVariableAttributeId) {
        this._inputVariableAttributeId = inputVariableAttributeId;
    }

    /**
     * Sets the value of field 'lowerBoundAttributeId'.
     * 
     * @param lowerBoundAttributeId the value of field 'lowerBoundAttributeId'.
     */
    public void setLowerBoundAttributeId(
            final java.lang.String lowerBoundAttributeId) {
        this._lowerBoundAttributeId = lowerBoundAttributeId;
    }

    /**
     * Sets the value of field 'lowerBoundInclusiveAttributeId'.
     * 
     * @param lowerBoundInclusiveAttributeId the value of field 'lowerBoundInclusiveAttributeId'.
     */
    public void setLowerBoundInclusiveAttributeId(
            final java.lang.String lowerBoundInclusiveAttributeId) {
        this._lowerBoundInclusiveAttributeId = lowerBoundInclusiveAttributeId;
    }

    /**
     * Sets the value of field 'ruleAttributeId'.
     * 
     * @param ruleAttributeId the value of field 'ruleAttributeId'.
     */
    public void setRuleAttributeId(
            final java.lang.String ruleAttributeId) {
        this._ruleAttributeId = ruleAttributeId;
    }

    /**
     * Sets the value of field 'ruleOutcomeAttributeId'.
     * 
     * @param ruleOutcomeAttributeId the value of field 'ruleOutcomeAttributeId'.
     */
    public void setRuleOutcomeAttributeId(
            final java.lang.String ruleOutcomeAttributeId) {
        this._ruleOutcomeAttributeId = ruleOutcomeAttributeId;
    }

    /**
     * Sets the value of field 'ruleOutcomeValueToSelect'.
     * 
     * @param ruleOutcomeValueToSelect the value of field 'ruleOutcomeValueToSelect'.
     */
    public void setRuleOutcomeValueToSelect(
            final nl.ixvodex.fews.castor.types.RuleOutcomeValueToSelectEnumStringType ruleOutcomeValueToSelect) {
        this._ruleOutcomeValueToSelect = ruleOutcomeValueToSelect;
    }

    /**
     * Sets the value of field 'upperBoundAttributeId'.
     * 
     * @param upperBoundAttributeId the value of field 'upperBoundAttributeId'.
     */
    public void setUpperBoundAttributeId(
            final java.lang.String upperBoundAttributeId) {
        this._upperBoundAttributeId = upperBoundAttributeId;
    }

    /**
     * Sets the value of field 'upperBoundInclusiveAttributeId'.
     * 
     * @param upperBoundInclusiveAttributeId the value of field 'upperBoundInclusiveAttributeId'.
     */
    public void setUpperBoundInclusiveAttributeId(
            final java.lang.String upperBoundInclusiveAttributeId) {
        this._upperBoundInclusiveAttributeId = upperBoundInclusiveAttributeId;
    }

}

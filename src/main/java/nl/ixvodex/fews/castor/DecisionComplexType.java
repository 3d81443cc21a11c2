package nl.ixvodex.fews.castor;

/**
 * Class DecisionComplexType.
 */
public class DecisionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _stateDefinitionId;

    private nl.ixvodex.fews.castor.types.DecisionEvaluationTypeEnumStringType _evaluationType;

    private nl.ixvodex.fews.castor.InputState _inputState;

    private nl.ixvodex.fews.castor.InputState _outputState;

    private nl.ixvodex.fews.castor.RuleConstraintsComplexType _conditionRules;

    private nl.ixvodex.fews.castor.RuleConstraintsComplexType _transitionRules;


      //----------------/
     //- Constructors -/
    //----------------/

    public DecisionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DecisionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'conditionRules'.
     * 
     * @return the value of field 'ConditionRules'.
     */
    public nl.ixvodex.fews.castor.RuleConstraintsComplexType getConditionRules(
    ) {
        return this._conditionRules;
    }

    /**
     * Returns the value of field 'evaluationType'.
     * 
     * @return the value of field 'EvaluationType'.
     */
    public nl.ixvodex.fews.castor.types.DecisionEvaluationTypeEnumStringType getEvaluationType(
    ) {
        return this._evaluationType;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'inputState'.
     * 
     * @return the value of field 'InputState'.
     */
    public nl.ixvodex.fews.castor.InputState getInputState(
    ) {
        return this._inputState;
    }

    /**
     * Returns the value of field 'outputState'.
     * 
     * @return the value of field 'OutputState'.
     */
    public nl.ixvodex.fews.castor.InputState getOutputState(
    ) {
        return this._outputState;
    }

    /**
     * Returns the value of field 'stateDefinitionId'.
     * 
     * @return the value of field 'StateDefinitionId'.
     */
    public java.lang.String getStateDefinitionId(
    ) {
        return this._stateDefinitionId;
    }

    /**
     * Returns the value of field 'transitionRules'.
     * 
     * @return the value of field 'TransitionRules'.
     */
    public nl.ixvodex.fews.castor.RuleConstraintsComplexType getTransitionRules(
    ) {
        return this._transitionRules;
    }


    /**
     * Sets the value of field 'Id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'StateDefinitionId'.
     */
    public void setStateDefinitionId(
            final java.lang.String stateDefinitionId) {
        this._stateDefinitionId = stateDefinitionId;
    }

    /**
     * Sets the value of field 'EvaluationType'.
     */
    public void setEvaluationType(
            final nl.ixvodex.fews.castor.types.DecisionEvaluationTypeEnumStringType evaluationType) {
        this._evaluationType = evaluationType;
    }

    /**
     * Sets the value of field 'InputState'.
     */
    public void setInputState(
            final nl.ixvodex.fews.castor.InputState inputState) {
        this._inputState = inputState;
    }

    /**
     * Sets the value of field 'OutputState'.
     */
    public void setOutputState(
            final nl.ixvodex.fews.castor.InputState outputState) {
        this._outputState = outputState;
    }

    /**
     * Sets the value of field 'ConditionRules'.
     */
    public void setConditionRules(
            final nl.ixvodex.fews.castor.RuleConstraintsComplexType conditionRules) {
        this._conditionRules = conditionRules;
    }

    /**
     * Sets the value of field 'TransitionRules'.
     */
    public void setTransitionRules(
            final nl.ixvodex.fews.castor.RuleConstraintsComplexType transitionRules) {
        this._transitionRules = transitionRules;
    }
}

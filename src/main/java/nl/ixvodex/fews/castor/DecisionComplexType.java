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

    private java.lang.String _conditionRules;

    private java.lang.String _transitionRules;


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
    public java.lang.String getConditionRules(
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
    public java.lang.String getTransitionRules(
    ) {
        return this._transitionRules;
    }

}

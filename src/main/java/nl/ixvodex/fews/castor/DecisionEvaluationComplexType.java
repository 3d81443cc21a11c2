package nl.ixvodex.fews.castor;

/**
 * Class DecisionEvaluationComplexType.
 */
public class DecisionEvaluationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DecisionInitialConditionalWorkflowComplexType _initialConditionalWorkflow;

    private nl.ixvodex.fews.castor.DecisionConditionalWorkflowComplexType _conditionalWorkflow;


      //----------------/
     //- Constructors -/
    //----------------/

    public DecisionEvaluationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DecisionEvaluationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'conditionalWorkflow'.
     * 
     * @return the value of field 'ConditionalWorkflow'.
     */
    public nl.ixvodex.fews.castor.DecisionConditionalWorkflowComplexType getConditionalWorkflow(
    ) {
        return this._conditionalWorkflow;
    }

    /**
     * Returns the value of field 'initialConditionalWorkflow'.
     * 
     * @return the value of field 'InitialConditionalWorkflow'.
     */
    public nl.ixvodex.fews.castor.DecisionInitialConditionalWorkflowComplexType getInitialConditionalWorkflow(
    ) {
        return this._initialConditionalWorkflow;
    }


    /**
     * Sets the value of field 'InitialConditionalWorkflow'.
     */
    public void setInitialConditionalWorkflow(
            final nl.ixvodex.fews.castor.DecisionInitialConditionalWorkflowComplexType initialConditionalWorkflow) {
        this._initialConditionalWorkflow = initialConditionalWorkflow;
    }

    /**
     * Sets the value of field 'ConditionalWorkflow'.
     */
    public void setConditionalWorkflow(
            final nl.ixvodex.fews.castor.DecisionConditionalWorkflowComplexType conditionalWorkflow) {
        this._conditionalWorkflow = conditionalWorkflow;
    }
}

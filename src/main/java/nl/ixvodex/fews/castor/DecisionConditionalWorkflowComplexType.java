package nl.ixvodex.fews.castor;

/**
 * Class DecisionConditionalWorkflowComplexType.
 */
public class DecisionConditionalWorkflowComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _variableIdList;

    private java.lang.String _workflowId;

    private nl.ixvodex.fews.castor.StateChanges _stateChanges;


      //----------------/
     //- Constructors -/
    //----------------/

    public DecisionConditionalWorkflowComplexType() {
        super();
        this._variableIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.DecisionConditionalWorkflowComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'stateChanges'.
     * 
     * @return the value of field 'StateChanges'.
     */
    public nl.ixvodex.fews.castor.StateChanges getStateChanges(
    ) {
        return this._stateChanges;
    }

    /**
     * Method getVariableId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getVariableId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._variableIdList.toArray(array);
    }

    /**
     * Returns the value of field 'workflowId'.
     * 
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId(
    ) {
        return this._workflowId;
    }

    /**
     * @param vVariableId
     */
    public void addVariableId(
            final java.lang.String vVariableId) {
        this._variableIdList.add(vVariableId);
    }

    /**
     * Sets the value of field 'stateChanges'.
     * 
     * @param stateChanges the value of field 'stateChanges'.
     */
    public void setStateChanges(
            final nl.ixvodex.fews.castor.StateChanges stateChanges) {
        this._stateChanges = stateChanges;
    }

    /**
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(
            final java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

}

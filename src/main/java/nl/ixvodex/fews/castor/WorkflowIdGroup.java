package nl.ixvodex.fews.castor;

/**
 * Class WorkflowIdGroup.
 */
public class WorkflowIdGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _workflowId;

    private java.lang.String _workflowIdPattern;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowIdGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.WorkflowIdGroup()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'workflowIdPattern'.
     * 
     * @return the value of field 'WorkflowIdPattern'.
     */
    public java.lang.String getWorkflowIdPattern(
    ) {
        return this._workflowIdPattern;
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

    /**
     * Sets the value of field 'workflowIdPattern'.
     * 
     * @param workflowIdPattern the value of field 'workflowIdPattern'.
     */
    public void setWorkflowIdPattern(
            final java.lang.String workflowIdPattern) {
        this._workflowIdPattern = workflowIdPattern;
    }

}

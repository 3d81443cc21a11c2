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

}

package nl.ixvodex.fews.castor;

/**
 * Class RunWorkflowComplexType.
 */
public class RunWorkflowComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public RunWorkflowComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RunWorkflowComplexType()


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
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(
            final java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

}

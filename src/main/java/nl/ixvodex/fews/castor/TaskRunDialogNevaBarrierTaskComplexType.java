package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogNevaBarrierTaskComplexType.
 */
public class TaskRunDialogNevaBarrierTaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogNevaBarrierTaskComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskRunDialogNevaBarrierTaskComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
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
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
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

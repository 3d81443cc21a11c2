package nl.ixvodex.fews.castor;

/**
 * Class WftrWorkflowActivityComplexType.
 */
public class WftrWorkflowActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TaskPropertiesComplexType _taskProperties;

    private nl.ixvodex.fews.castor.WftrWorkflowGroup _wftrWorkflowGroup;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public WftrWorkflowActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WftrWorkflowActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'taskProperties'.
     * 
     * @return the value of field 'TaskProperties'.
     */
    public nl.ixvodex.fews.castor.TaskPropertiesComplexType getTaskProperties(
    ) {
        return this._taskProperties;
    }

    /**
     * Returns the value of field 'wftrWorkflowGroup'.
     * 
     * @return the value of field 'WftrWorkflowGroup'.
     */
    public nl.ixvodex.fews.castor.WftrWorkflowGroup getWftrWorkflowGroup(
    ) {
        return this._wftrWorkflowGroup;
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
     * Sets the value of field 'taskProperties'.
     * 
     * @param taskProperties the value of field 'taskProperties'.
     */
    public void setTaskProperties(
            final nl.ixvodex.fews.castor.TaskPropertiesComplexType taskProperties) {
        this._taskProperties = taskProperties;
    }

    /**
     * Sets the value of field 'wftrWorkflowGroup'.
     * 
     * @param wftrWorkflowGroup the value of field 'wftrWorkflowGroup'.
     */
    public void setWftrWorkflowGroup(
            final nl.ixvodex.fews.castor.WftrWorkflowGroup wftrWorkflowGroup) {
        this._wftrWorkflowGroup = wftrWorkflowGroup;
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

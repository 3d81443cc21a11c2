package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogArchiveTaskComplexType.
 */
public class TaskRunDialogArchiveTaskComplexType extends TaskRunDialogTaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ArchiveRunComplexType _archiveRun;

    private java.lang.String _name;

    private java.lang.String _queryServiceUrl;

    private java.lang.String _workflowId;

    private boolean _disableRun;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogArchiveTaskComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskRunDialogArchiveTaskComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'archiveRun'.
     * 
     * @return the value of field 'ArchiveRun'.
     */
    public nl.ixvodex.fews.castor.ArchiveRunComplexType getArchiveRun(
    ) {
        return this._archiveRun;
    }

    /**
     * Returns the value of field 'disableRun'.
     * 
     * @return the value of field 'DisableRun'.
     */
    public boolean getDisableRun(
    ) {
        return this._disableRun;
    }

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
     * Returns the value of field 'queryServiceUrl'.
     * 
     * @return the value of field 'QueryServiceUrl'.
     */
    public java.lang.String getQueryServiceUrl(
    ) {
        return this._queryServiceUrl;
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
     * Sets the value of field 'archiveRun'.
     * 
     * @param archiveRun the value of field 'archiveRun'.
     */
    public void setArchiveRun(
            final nl.ixvodex.fews.castor.ArchiveRunComplexType archiveRun) {
        this._archiveRun = archiveRun;
    }

    /**
     * Sets the value of field 'disableRun'.
     * 
     * @param disableRun the value of field 'disableRun'.
     */
    public void setDisableRun(
            final boolean disableRun) {
        this._disableRun = disableRun;
        super.setDisableRun(disableRun);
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
     * Sets the value of field 'queryServiceUrl'.
     * 
     * @param queryServiceUrl the value of field 'queryServiceUrl'.
     */
    public void setQueryServiceUrl(
            final java.lang.String queryServiceUrl) {
        this._queryServiceUrl = queryServiceUrl;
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

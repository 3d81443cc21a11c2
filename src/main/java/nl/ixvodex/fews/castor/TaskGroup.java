package nl.ixvodex.fews.castor;

/**
 * Class TaskGroup.
 */
public class TaskGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _runOnFailOver;

    private nl.ixvodex.fews.castor.types.TaskRunOptionEnumStringType _runOption;

    private boolean _suspendDutyInFailOver;

    private nl.ixvodex.fews.castor.TaskPropertiesComplexType _taskProperties;

    private java.util.List<nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice> _taskRunDialogTaskGroupComplexTypeChoiceList;

    private nl.ixvodex.fews.castor.types.TaskStatusEnumStringType _taskStatus;

    private java.lang.String _taskTag;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskGroup() {
        super();
        this._taskRunDialogTaskGroupComplexTypeChoiceList = new java.util.ArrayList<nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice>();
    } //-- nl.ixvodex.fews.castor.TaskGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTaskRunDialogTaskGroupComplexTypeChoice.
     * 
     * @param vTaskRunDialogTaskGroupComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTaskRunDialogTaskGroupComplexTypeChoice(
            final nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice vTaskRunDialogTaskGroupComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        this._taskRunDialogTaskGroupComplexTypeChoiceList.add(vTaskRunDialogTaskGroupComplexTypeChoice);
    }

    /**
     * Returns the value of field 'runOnFailOver'.
     * 
     * @return the value of field 'RunOnFailOver'.
     */
    public boolean getRunOnFailOver(
    ) {
        return this._runOnFailOver;
    }

    /**
     * Returns the value of field 'runOption'.
     * 
     * @return the value of field 'RunOption'.
     */
    public nl.ixvodex.fews.castor.types.TaskRunOptionEnumStringType getRunOption(
    ) {
        return this._runOption;
    }

    /**
     * Returns the value of field 'suspendDutyInFailOver'.
     * 
     * @return the value of field 'SuspendDutyInFailOver'.
     */
    public boolean getSuspendDutyInFailOver(
    ) {
        return this._suspendDutyInFailOver;
    }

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
     * Method getTaskRunDialogTaskGroupComplexTypeChoice.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice[] getTaskRunDialogTaskGroupComplexTypeChoice(
    ) {
        nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice[] array = new nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice[0];
        return this._taskRunDialogTaskGroupComplexTypeChoiceList.toArray(array);
    }

    /**
     * Returns the value of field 'taskStatus'.
     * 
     * @return the value of field 'TaskStatus'.
     */
    public nl.ixvodex.fews.castor.types.TaskStatusEnumStringType getTaskStatus(
    ) {
        return this._taskStatus;
    }

    /**
     * Returns the value of field 'taskTag'.
     * 
     * @return the value of field 'TaskTag'.
     */
    public java.lang.String getTaskTag(
    ) {
        return this._taskTag;
    }

    /**
     * Sets the value of field 'runOnFailOver'.
     * 
     * @param runOnFailOver the value of field 'runOnFailOver'.
     */
    public void setRunOnFailOver(
            final boolean runOnFailOver) {
        this._runOnFailOver = runOnFailOver;
    }

    /**
     * Sets the value of field 'runOption'.
     * 
     * @param runOption the value of field 'runOption'.
     */
    public void setRunOption(
            final nl.ixvodex.fews.castor.types.TaskRunOptionEnumStringType runOption) {
        this._runOption = runOption;
    }

    /**
     * Sets the value of field 'suspendDutyInFailOver'.
     * 
     * @param suspendDutyInFailOver the value of field 'suspendDutyInFailOver'.
     */
    public void setSuspendDutyInFailOver(
            final boolean suspendDutyInFailOver) {
        this._suspendDutyInFailOver = suspendDutyInFailOver;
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
     * Sets the value of field 'taskStatus'.
     * 
     * @param taskStatus the value of field 'taskStatus'.
     */
    public void setTaskStatus(
            final nl.ixvodex.fews.castor.types.TaskStatusEnumStringType taskStatus) {
        this._taskStatus = taskStatus;
    }

    /**
     * Sets the value of field 'taskTag'.
     * 
     * @param taskTag the value of field 'taskTag'.
     */
    public void setTaskTag(
            final java.lang.String taskTag) {
        this._taskTag = taskTag;
    }

}

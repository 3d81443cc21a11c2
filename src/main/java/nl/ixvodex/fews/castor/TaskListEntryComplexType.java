package nl.ixvodex.fews.castor;

/**
 * Class TaskListEntryComplexType.
 */
public class TaskListEntryComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _runOnFailOver;

    private boolean _suspendDutyInFailOver;

    private nl.ixvodex.fews.castor.TaskGroup _taskGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskListEntryComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskListEntryComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'suspendDutyInFailOver'.
     * 
     * @return the value of field 'SuspendDutyInFailOver'.
     */
    public boolean getSuspendDutyInFailOver(
    ) {
        return this._suspendDutyInFailOver;
    }

    /**
     * Returns the value of field 'taskGroup'.
     * 
     * @return the value of field 'TaskGroup'.
     */
    public nl.ixvodex.fews.castor.TaskGroup getTaskGroup(
    ) {
        return this._taskGroup;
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
     * Sets the value of field 'suspendDutyInFailOver'.
     * 
     * @param suspendDutyInFailOver the value of field 'suspendDutyInFailOver'.
     */
    public void setSuspendDutyInFailOver(
            final boolean suspendDutyInFailOver) {
        this._suspendDutyInFailOver = suspendDutyInFailOver;
    }

    /**
     * Sets the value of field 'taskGroup'.
     * 
     * @param taskGroup the value of field 'taskGroup'.
     */
    public void setTaskGroup(
            final nl.ixvodex.fews.castor.TaskGroup taskGroup) {
        this._taskGroup = taskGroup;
    }

}

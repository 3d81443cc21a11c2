package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogTaskGroupComplexTypeChoiceItem.
 */
public class TaskRunDialogTaskGroupComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TaskRunDialogSimpleTaskComplexType _simpleTask;

    /**
     * Each field holds one task alternative; the setters assign independently and never clear the
     * other two fields.
     */
    private nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexType _operatorTask;

    private nl.ixvodex.fews.castor.TaskRunDialogArchiveTaskComplexType _archiveTask;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogTaskGroupComplexTypeChoiceItem() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'archiveTask'.
     * 
     * @return the value of field 'ArchiveTask'.
     */
    public nl.ixvodex.fews.castor.TaskRunDialogArchiveTaskComplexType getArchiveTask(
    ) {
        return this._archiveTask;
    }

    /**
     * Returns the value of field 'operatorTask'.
     * 
     * @return the value of field 'OperatorTask'.
     */
    public nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexType getOperatorTask(
    ) {
        return this._operatorTask;
    }

    /**
     * Returns the value of field 'simpleTask'.
     * 
     * @return the value of field 'SimpleTask'.
     */
    public nl.ixvodex.fews.castor.TaskRunDialogSimpleTaskComplexType getSimpleTask(
    ) {
        // Returns null when this item holds a different task alternative or nothing was set.
        return this._simpleTask;
    }

    /**
     * Sets the value of field 'archiveTask'.
     * 
     * @param archiveTask the value of field 'archiveTask'.
     */
    public void setArchiveTask(
            final nl.ixvodex.fews.castor.TaskRunDialogArchiveTaskComplexType archiveTask) {
        this._archiveTask = archiveTask;
    }

    /**
     * Sets the value of field 'operatorTask'.
     * 
     * @param operatorTask the value of field 'operatorTask'.
     */
    public void setOperatorTask(
            final nl.ixvodex.fews.castor.TaskRunDialogOperatorTaskComplexType operatorTask) {
        this._operatorTask = operatorTask;
    }

    /**
     * Sets the value of field 'simpleTask'.
     * 
     * @param simpleTask the value of field 'simpleTask'.
     */
    public void setSimpleTask(
            final nl.ixvodex.fews.castor.TaskRunDialogSimpleTaskComplexType simpleTask) {
        // Setting the simple task leaves any operator or archive task already set on this item
        // unchanged.
        this._simpleTask = simpleTask;
    }

}

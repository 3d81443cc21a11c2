package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogItem.
 */
public class TaskRunDialogItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexType _taskGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogItem() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskRunDialogItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'taskGroup'.
     * 
     * @return the value of field 'TaskGroup'.
     */
    public nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexType getTaskGroup(
    ) {
        return this._taskGroup;
    }

    /**
     * Sets the value of field 'taskGroup'.
     * 
     * @param taskGroup the value of field 'taskGroup'.
     */
    public void setTaskGroup(
            final nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexType taskGroup) {
        this._taskGroup = taskGroup;
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogTaskGroupComplexTypeChoice.
 */
public class TaskRunDialogTaskGroupComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoiceItem _taskRunDialogTaskGroupComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogTaskGroupComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'taskRunDialogTaskGroupComplexTypeChoiceItem'.
     * 
     * @return the value of field 'TaskRunDialogTaskGroupComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoiceItem getTaskRunDialogTaskGroupComplexTypeChoiceItem(
    ) {
        return this._taskRunDialogTaskGroupComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'taskRunDialogTaskGroupComplexTypeChoiceItem'.
     * 
     * @param taskRunDialogTaskGroupComplexTypeChoiceItem the value of field 'taskRunDialogTaskGroupComplexTypeChoiceItem'.
     */
    public void setTaskRunDialogTaskGroupComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.TaskRunDialogTaskGroupComplexTypeChoiceItem taskRunDialogTaskGroupComplexTypeChoiceItem) {
        this._taskRunDialogTaskGroupComplexTypeChoiceItem = taskRunDialogTaskGroupComplexTypeChoiceItem;
    }

}

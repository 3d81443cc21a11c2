package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogValueNonEditableComplexType.
 */
public class TaskRunDialogValueNonEditableComplexType extends nl.ixvodex.fews.castor.TaskRunDialogEditorComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TaskRunDialogValueNonEditableComplexTypeChoice _taskRunDialogValueNonEditableComplexTypeChoice;

    private java.lang.String _unit;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogValueNonEditableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskRunDialogValueNonEditableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'taskRunDialogValueNonEditableComplexTypeChoice'.
     * 
     * @return the value of field 'TaskRunDialogValueNonEditableComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.TaskRunDialogValueNonEditableComplexTypeChoice getTaskRunDialogValueNonEditableComplexTypeChoice(
    ) {
        return this._taskRunDialogValueNonEditableComplexTypeChoice;
    }

    /**
     * Returns the value of field 'unit'.
     * 
     * @return the value of field 'Unit'.
     */
    public java.lang.String getUnit(
    ) {
        return this._unit;
    }

    /**
     * Sets the value of field 'taskRunDialogValueNonEditableComplexTypeChoice'.
     * 
     * @param taskRunDialogValueNonEditableComplexTypeChoice the value of field 'taskRunDialogValueNonEditableComplexTypeChoice'.
     */
    public void setTaskRunDialogValueNonEditableComplexTypeChoice(
            final nl.ixvodex.fews.castor.TaskRunDialogValueNonEditableComplexTypeChoice taskRunDialogValueNonEditableComplexTypeChoice) {
        this._taskRunDialogValueNonEditableComplexTypeChoice = taskRunDialogValueNonEditableComplexTypeChoice;
    }

    /**
     * Sets the value of field 'unit'.
     * 
     * @param unit the value of field 'unit'.
     */
    public void setUnit(
            final java.lang.String unit) {
        this._unit = unit;
    }

}

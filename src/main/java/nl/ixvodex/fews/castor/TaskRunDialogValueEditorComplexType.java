package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogValueEditorComplexType.
 */
public class TaskRunDialogValueEditorComplexType extends nl.ixvodex.fews.castor.TaskRunDialogEditorComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _enabled;

    /**
     * keeps track of state for field: _enabled
     */
    private boolean _has_enabled;

    private nl.ixvodex.fews.castor.VariableComplexType _outputVariable;

    private nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexTypeChoice _taskRunDialogValueEditorComplexTypeChoice;

    private java.lang.String _unit;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogValueEditorComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteEnabled(
    ) {
        this._has_enabled= false;
    }

    /**
     * Returns the value of field 'enabled'.
     * 
     * @return the value of field 'Enabled'.
     */
    public boolean getEnabled(
    ) {
        return this._enabled;
    }

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public nl.ixvodex.fews.castor.VariableComplexType getOutputVariable(
    ) {
        return this._outputVariable;
    }

    /**
     * Returns the value of field 'taskRunDialogValueEditorComplexTypeChoice'.
     * 
     * @return the value of field 'TaskRunDialogValueEditorComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexTypeChoice getTaskRunDialogValueEditorComplexTypeChoice(
    ) {
        return this._taskRunDialogValueEditorComplexTypeChoice;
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
     * Method hasEnabled.
     * 
     * @return true if at least one Enabled has been added
     */
    public boolean hasEnabled(
    ) {
        return this._has_enabled;
    }

    /**
     * Sets the value of field 'enabled'.
     * 
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(
            final boolean enabled) {
        this._enabled = enabled;
        this._has_enabled = true;
    }

    /**
     * Sets the value of field 'outputVariable'.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    /**
     * Sets the value of field 'taskRunDialogValueEditorComplexTypeChoice'.
     * 
     * @param taskRunDialogValueEditorComplexTypeChoice the value of field 'taskRunDialogValueEditorComplexTypeChoice'.
     */
    public void setTaskRunDialogValueEditorComplexTypeChoice(
            final nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexTypeChoice taskRunDialogValueEditorComplexTypeChoice) {
        this._taskRunDialogValueEditorComplexTypeChoice = taskRunDialogValueEditorComplexTypeChoice;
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

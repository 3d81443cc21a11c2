package nl.ixvodex.fews.castor;

/**
 * Class ModifierDescriptorKeyComplexType.
 */
public class ModifierDescriptorKeyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _modifierId;

    /**
     * keeps track of state for field: _modifierId
     */
    private boolean _has_modifierId;

    private java.lang.String _taskRunId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModifierDescriptorKeyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteModifierId(
    ) {
        this._has_modifierId= false;
    }

    /**
     * Returns the value of field 'modifierId'.
     * 
     * @return the value of field 'ModifierId'.
     */
    public int getModifierId(
    ) {
        return this._modifierId;
    }

    /**
     * Returns the value of field 'taskRunId'.
     * 
     * @return the value of field 'TaskRunId'.
     */
    public java.lang.String getTaskRunId(
    ) {
        return this._taskRunId;
    }

    /**
     * Method hasModifierId.
     * 
     * @return true if at least one ModifierId has been added
     */
    public boolean hasModifierId(
    ) {
        return this._has_modifierId;
    }

    /**
     * Sets the value of field 'modifierId'.
     * 
     * @param modifierId the value of field 'modifierId'.
     */
    public void setModifierId(
            final int modifierId) {
        this._modifierId = modifierId;
        this._has_modifierId = true;
    }

    /**
     * Sets the value of field 'taskRunId'.
     * 
     * @param taskRunId the value of field 'taskRunId'.
     */
    public void setTaskRunId(
            final java.lang.String taskRunId) {
        this._taskRunId = taskRunId;
    }

}

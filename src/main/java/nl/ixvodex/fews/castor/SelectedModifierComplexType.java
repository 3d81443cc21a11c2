package nl.ixvodex.fews.castor;

/**
 * Class SelectedModifierComplexType.
 */
public class SelectedModifierComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _modifierId;

    private java.lang.String _modifierTypeId;

    private java.lang.String _systemActivityDescriptorId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectedModifierComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectedModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'modifierId'.
     * 
     * @return the value of field 'ModifierId'.
     */
    public java.lang.String getModifierId(
    ) {
        return this._modifierId;
    }

    /**
     * Returns the value of field 'modifierTypeId'.
     * 
     * @return the value of field 'ModifierTypeId'.
     */
    public java.lang.String getModifierTypeId(
    ) {
        return this._modifierTypeId;
    }

    /**
     * Returns the value of field 'systemActivityDescriptorId'.
     * 
     * @return the value of field 'SystemActivityDescriptorId'.
     */
    public java.lang.String getSystemActivityDescriptorId(
    ) {
        return this._systemActivityDescriptorId;
    }

    /**
     * Sets the value of field 'modifierId'.
     * 
     * @param modifierId the value of field 'modifierId'.
     */
    public void setModifierId(
            final java.lang.String modifierId) {
        this._modifierId = modifierId;
    }

    /**
     * Sets the value of field 'modifierTypeId'.
     * 
     * @param modifierTypeId the value of field 'modifierTypeId'.
     */
    public void setModifierTypeId(
            final java.lang.String modifierTypeId) {
        this._modifierTypeId = modifierTypeId;
    }

    /**
     * Sets the value of field 'systemActivityDescriptorId'.
     * 
     * @param systemActivityDescriptorId the value of field 'systemActivityDescriptorId'.
     */
    public void setSystemActivityDescriptorId(
            final java.lang.String systemActivityDescriptorId) {
        this._systemActivityDescriptorId = systemActivityDescriptorId;
    }

}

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
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogValueNonEditableComplexType.
 */
public class TaskRunDialogValueNonEditableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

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
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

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
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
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

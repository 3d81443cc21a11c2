package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TaskRunDialogTimeEditorComplexType.
 */
public class TaskRunDialogTimeEditorComplexType extends nl.ixvodex.fews.castor.TaskRunDialogEditorComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * internal boolean to keep track of the primitive type object
     * value
     */
    private boolean _enabled = true;

    /**
     * keeps track of state for field: _enabled
     */
    private boolean _has_enabled;

    private java.lang.String _unit;

    private nl.ixvodex.fews.castor.TaskRunDialogTimeEditorComplexTypeChoice _taskRunDialogTimeEditorComplexTypeChoice;

    private nl.ixvodex.fews.castor.VariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogTimeEditorComplexType() {
        // The parent constructor runs first; _enabled then starts out true while _has_enabled
        // stays false.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteEnabled.
     */
    public void deleteEnabled(
    ) {
        // Only the presence flag is cleared; getEnabled still returns the last value set, or true
        // if none was ever set.
        this._has_enabled= false;
    }

    /**
     * Returns the value of field 'enabled'.
     * 
     * @return the value of field 'Enabled'.
     */
    public boolean getEnabled(
    ) {
        // Defaults to true when never set; hasEnabled tells an unset value from an explicit true.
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
     * Returns the value of field
     * 'taskRunDialogTimeEditorComplexTypeChoice'.
     * 
     * @return the value of field
     * 'TaskRunDialogTimeEditorComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.TaskRunDialogTimeEditorComplexTypeChoice getTaskRunDialogTimeEditorComplexTypeChoice(
    ) {
        return this._taskRunDialogTimeEditorComplexTypeChoice;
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
     * @return true if Enabled has been set
     */
    public boolean hasEnabled(
    ) {
        return this._has_enabled;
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
            // The validation message is dropped; call validate directly to see why the editor was
            // rejected.
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'enabled'.
     * 
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(
            final boolean enabled) {
        this._enabled = enabled;
        // The flag is set on every call, so hasEnabled is true even when the value set equals the
        // default.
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
     * Sets the value of field 'taskRunDialogTimeEditorComplexTypeChoice'.
     * 
     * @param taskRunDialogTimeEditorComplexTypeChoice the value of
     * field 'taskRunDialogTimeEditorComplexTypeChoice'.
     */
    public void setTaskRunDialogTimeEditorComplexTypeChoice(
            final nl.ixvodex.fews.castor.TaskRunDialogTimeEditorComplexTypeChoice taskRunDialogTimeEditorComplexTypeChoice) {
        // Holds the choice content of this editor; null means no alternative has been chosen.
        this._taskRunDialogTimeEditorComplexTypeChoice = taskRunDialogTimeEditorComplexTypeChoice;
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
     * Method unmarshalTaskRunDialogTimeEditorComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TaskRunDialogTimeEditorComplexType
     */
    public static nl.ixvodex.fews.castor.TaskRunDialogTimeEditorComplexType unmarshalTaskRunDialogTimeEditorComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a fresh editor read from the reader; the cast relies on Castor producing the
        // requested class.
        return (nl.ixvodex.fews.castor.TaskRunDialogTimeEditorComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TaskRunDialogTimeEditorComplexType.class, reader);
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

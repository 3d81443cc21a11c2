package nl.ixvodex.fews.castor;

/**
 * Class WorkflowDescriptorComplexTypeChoice.
 * 
 */
public class WorkflowDescriptorComplexTypeChoice implements java.io.Serializable {
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    private EditablePropertiesGroup _editablePropertiesGroup;

    private PropertiesComplexType _moduleConfigProperties;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public WorkflowDescriptorComplexTypeChoice() {
        // Both fields start null and are filled by the setters or by unmarshalling.
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'editablePropertiesGroup'.
     * 
     * @return the value of field 'EditablePropertiesGroup'.
     */
    public EditablePropertiesGroup getEditablePropertiesGroup() {
        // Null unless this branch of the choice has been set.
        return this._editablePropertiesGroup;
    }

    /**
     * Returns the value of field 'moduleConfigProperties'.
     * 
     * @return the value of field 'ModuleConfigProperties'.
     */
    public PropertiesComplexType getModuleConfigProperties() {
        return this._moduleConfigProperties;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Any ValidationException turns into false, such as one from both branches being set,
            // and the reason is dropped.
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
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph are not valid according to the structural
     * constraints defined in the XML Schema or if there is an error accessing
     * data objects.
     * @throws org.exolab.castor.xml.ValidationException Signals
     * that the processed object failed validation.
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'editablePropertiesGroup'.
     * 
     * @param editablePropertiesGroup the value of field 'editablePropertiesGroup'.
     */
    public void setEditablePropertiesGroup(final EditablePropertiesGroup editablePropertiesGroup) {
        // Setting this leaves _moduleConfigProperties as it is. If both fields are set, validation
        // against the choice descriptor fails.
        this._editablePropertiesGroup = editablePropertiesGroup;
    }

    /**
     * Sets the value of field 'moduleConfigProperties'.
     * 
     * @param moduleConfigProperties the value of field 'moduleConfigProperties'.
     */
    public void setModuleConfigProperties(final PropertiesComplexType moduleConfigProperties) {
        // Setting this leaves _editablePropertiesGroup as it is. Choosing one branch means
        // clearing the other with a null.
        this._moduleConfigProperties = moduleConfigProperties;
    }

    /**
     * Method unmarshalWorkflowDescriptorComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WorkflowDescriptorComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.WorkflowDescriptorComplexTypeChoice unmarshalWorkflowDescriptorComplexTypeChoice(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed to the Unmarshaller as the target type.
        return (nl.ixvodex.fews.castor.WorkflowDescriptorComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.WorkflowDescriptorComplexTypeChoice.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no state carries over between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

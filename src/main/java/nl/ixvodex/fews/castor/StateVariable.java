package nl.ixvodex.fews.castor;

/**
 * Class StateVariable.
 */
@SuppressWarnings("all")
public class StateVariable implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The state variable id
     */
    private java.lang.String _id;

    /**
     * The corresponding variable id
     */
    private java.lang.String _variableId;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: The state variable id
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'variableId'. The field
     * 'variableId' has the following description: The
     * corresponding variable id
     * 
     * @return the value of field 'VariableId'.
     */
    public java.lang.String getVariableId(
    ) {
        return this._variableId;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only a ValidationException is turned into false. Any other exception from validate still
        // propagates.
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
        // The static Marshaller looks up StateVariableDescriptor for this class, which writes id
        // as an attribute and variableId as a child element.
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: The state variable id
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        // Stores the value unchecked. The 1 to 64 character limit from the descriptor is only
        // enforced by validate, or when marshalling with validation.
        this._id = id;
    }

    /**
     * Sets the value of field 'variableId'. The field 'variableId'
     * has the following description: The corresponding variable id
     * 
     * @param variableId the value of field 'variableId'.
     */
    public void setVariableId(
            final java.lang.String variableId) {
        this._variableId = variableId;
    }

    /**
     * Method unmarshalStateVariable.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.StateVariable
     */
    public static nl.ixvodex.fews.castor.StateVariable unmarshalStateVariable(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the class argument fixes the type that is built.
        return (nl.ixvodex.fews.castor.StateVariable) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StateVariable.class, reader);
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
        // A fresh Validator is made for each call, so no state is shared between calls. The rules
        // come from StateVariableDescriptor, which requires both id and variableId.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

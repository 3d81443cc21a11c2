package nl.ixvodex.fews.castor;

/**
 * Class StateVariableValue.
 */
@SuppressWarnings("all")
public class StateVariableValue implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The id of the state variable
     */
    private java.lang.String _stateVariableId;

    /**
     * Value of the state variable.
     */
    private float _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _has_value;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'stateVariableId'. The field
     * 'stateVariableId' has the following description: The id of
     * the state variable
     * 
     * @return the value of field 'StateVariableId'.
     */
    public java.lang.String getStateVariableId(
    ) {
        return this._stateVariableId;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public float getValue(
    ) {
        // Returns 0.0 if setValue was never called. Use hasValue to tell an unset value from a
        // real zero.
        return this._value;
    }

    /**
     * Method hasValue.
     * 
     * @return true if the value has been set
     */
    public boolean hasValue(
    ) {
        // Becomes true only through setValue. It is never reset in this class, since there is no
        // delete method.
        return this._has_value;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only a ValidationException becomes false. Other exceptions still propagate.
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
     * Sets the value of field 'stateVariableId'. The field
     * 'stateVariableId' has the following description: The id of
     * the state variable
     * 
     * @param stateVariableId the value of field 'stateVariableId'.
     */
    public void setStateVariableId(
            final java.lang.String stateVariableId) {
        this._stateVariableId = stateVariableId;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final float value) {
        // The flag is set along with the value, so setValue(0f) still counts as a present value.
        // StateVariableValueDescriptor reads hasValue to decide whether the required value
        // attribute exists.
        this._value = value;
        this._has_value = true;
    }

    /**
     * Method unmarshalStateVariableValue.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.StateVariableValue
     */
    public static nl.ixvodex.fews.castor.StateVariableValue unmarshalStateVariableValue(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the class argument fixes the type that is built.
        return (nl.ixvodex.fews.castor.StateVariableValue) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StateVariableValue.class, reader);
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

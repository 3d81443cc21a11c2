package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class PredefinedModuleParameterComplexType.
 */
@SuppressWarnings("all")
public class PredefinedModuleParameterComplexType implements Serializable {
    /**
     * String fields use null for absent, so they need no has-flag.
     */
    private String _id;
    /**
     * A primitive cannot express absence, so each primitive value is paired with a _has_ flag that
     * records whether its setter was called.
     */
    private double _dblValue;
    private boolean _has_dblValue;
    private int _intValue;
    private boolean _has_intValue;
    private boolean _boolValue;
    private boolean _has_boolValue;
    private String _stringValue;

    /**
     * Everything starts unset: all has-flags are false and both strings are null.
     */
    public PredefinedModuleParameterComplexType() {
        super();
    }

    /**
     * Returns the value of field 'boolValue'.
     * @return the value of field 'BoolValue'.
     */
    public boolean getBoolValue() {
        // Returns false when hasBoolValue is false, so it cannot tell an explicit false from a
        // missing value.
        return this._boolValue;
    }

    /**
     * Returns the value of field 'dblValue'.
     * @return the value of field 'DblValue'.
     */
    public double getDblValue() {
        // Returns 0.0 when never set. Check hasDblValue before trusting it.
        return this._dblValue;
    }

    /**
     * Returns the value of field 'id'.
     * @return the value of field 'Id'.
     */
    public String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'intValue'.
     * @return the value of field 'IntValue'.
     */
    public int getIntValue() {
        // Returns 0 when never set. Check hasIntValue before trusting it.
        return this._intValue;
    }

    /**
     * Returns the value of field 'stringValue'.
     * @return the value of field 'StringValue'.
     */
    public String getStringValue() {
        return this._stringValue;
    }

    /**
     * Method hasBoolValue.
     * @return true if BoolValue has been set
     */
    public boolean hasBoolValue(
            ) {
        return this._has_boolValue;
    }

    /**
     * Method hasDblValue.
     * @return true if DblValue has been set
     */
    public boolean hasDblValue(
            ) {
        return this._has_dblValue;
    }

    /**
     * Method hasIntValue.
     * @return true if IntValue has been set
     */
    public boolean hasIntValue(
            ) {
        return this._has_intValue;
    }

    /**
     * Method isValid.
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
            ) {
        try {
            // Only ValidationException becomes false. Other exceptions still propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException,
	org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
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
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'boolValue'.
     * @param boolValue the value of field 'boolValue'.
     */
    public void setBoolValue(
            final boolean boolValue) {
        this._boolValue = boolValue;
        // No method in this class clears this flag, so once set the value stays marked present.
        // The same holds for the other setters' flags.
        this._has_boolValue = true;
    }

    /**
     * Sets the value of field 'dblValue'.
     * @param dblValue the value of field 'dblValue'.
     */
    public void setDblValue(
            final double dblValue) {
        this._dblValue = dblValue;
        // Setting 0.0 still marks the value as present.
        this._has_dblValue = true;
    }

    /**
     * Sets the value of field 'id'.
     * @param id the value of field 'id'.
     */
    public void setId(
            final String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'intValue'.
     * @param intValue the value of field 'intValue'.
     */
    public void setIntValue(
            final int intValue) {
        this._intValue = intValue;
        this._has_intValue = true;
    }

    /**
     * Sets the value of field 'stringValue'.
     * @param stringValue the value of field 'stringValue'.
     */
    public void setStringValue(
            final String stringValue) {
        this._stringValue = stringValue;
    }

    /**
     * Method unmarshalPredefinedModuleParameterComplexType.
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.PredefinedModuleParameterComplexType
     */
    public static nl.ixvodex.fews.castor.PredefinedModuleParameterComplexType unmarshalPredefinedModuleParameterComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the instance from the reader using the descriptor registered for this
        // class.
        return (nl.ixvodex.fews.castor.PredefinedModuleParameterComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PredefinedModuleParameterComplexType.class, reader);
    }

    /**
     * Method validate.
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
            )
    throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        // Checks the object against the rules in its class descriptor.
        validator.validate(this);
    }
}

/*
 * Holds a confidence setting made of an optional enabled flag and a default level, and binds it to
 * XML through Castor marshal, unmarshal and validate calls. Because enabled is a primitive
 * boolean, a separate flag records whether it was ever set, which the descriptor's handler
 * receives through hasEnabled and deleteEnabled.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import nl.ixvodex.fews.castor.types.DefaultConfidenceLevelEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ConfidenceComplexType.
 */
@SuppressWarnings("serial")
public class ConfidenceComplexType implements Serializable {
    /**
     * Defaults to true; getEnabled returns this value even while hasEnabled is false.
     */
    private boolean _enabled = true;

    /**
     * keeps track of state for field: _enabled
     */
    private boolean _has_enabled;

    /**
     * Starts as HIGH; the constructor assigns the same value again, so a new object reports HIGH
     * until setDefaultLevel is called.
     */
    private DefaultConfidenceLevelEnumStringType _defaultLevel = DefaultConfidenceLevelEnumStringType.valueOf("HIGH");

    public ConfidenceComplexType() {
        super();
        setDefaultLevel(DefaultConfidenceLevelEnumStringType.valueOf(
                "HIGH"));
    }

    public void deleteEnabled()
    {
        // Clears only the presence flag; _enabled keeps its last value, so getEnabled can still
        // return false after this call.
        this._has_enabled= false;
    }

    public DefaultConfidenceLevelEnumStringType getDefaultLevel()
    {
        return this._defaultLevel;
    }

    public boolean getEnabled()
    {
        return this._enabled;
    }

    public boolean hasEnabled()
    {
        return this._has_enabled;
    }

    public boolean isValid()
    {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setDefaultLevel(
            final DefaultConfidenceLevelEnumStringType defaultLevel)
    {
        // No null check is made, so null replaces the HIGH default.
        this._defaultLevel = defaultLevel;
    }

    public void setEnabled(
            final boolean enabled)
    {
        this._enabled = enabled;
        // Setting any value, even true, marks the field as present.
        this._has_enabled = true;
    }

    public static nl.ixvodex.fews.castor.ConfidenceComplexType unmarshalConfidenceComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.ConfidenceComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConfidenceComplexType.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

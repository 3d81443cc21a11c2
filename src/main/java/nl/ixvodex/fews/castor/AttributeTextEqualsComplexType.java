/*
 * Holds one AttributeTextEqualsComplexType element's id and equals strings plus an optional
 * boolean modifierDependent, and converts it to and from XML through Castor's Marshaller and
 * Unmarshaller. A primitive boolean cannot be null, so a separate has-flag records whether
 * modifierDependent was given. The descriptor's optional-primitive handler reads and clears that
 * flag through hasModifierDependent and deleteModifierDependent.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class AttributeTextEqualsComplexType implements java.io.Serializable {

    /**
     * Clears only the presence flag and leaves the stored value, so hasModifierDependent reports
     * false and the attribute counts as absent.
     */
    public void deleteModifierDependent() {
        this._has_modifierDependent = false;
    }

    public String getEquals() {
        return this._equals;
    }

    public String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'modifierDependent'.
     * 
     * @return the value of field 'ModifierDependent'.
     */
    public boolean getModifierDependent() {
        // Returns false when the attribute was never set, because that is the primitive default;
        // use hasModifierDependent to tell that apart from an explicit false.
        return this._modifierDependent;
    }

    /**
     * Method hasModifierDependent.
     * 
     * @return true if ModifierDependent has been set
     */
    public boolean hasModifierDependent() {
        return this._has_modifierDependent;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setEquals(final String equals) {
        this._equals = equals;
    }

    public void setId(final String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'modifierDependent'.
     * 
     * @param modifierDependent the value of field 'modifierDependent'.
     */
    public void setModifierDependent(final boolean modifierDependent) {
        this._modifierDependent = modifierDependent;
        // Setting the flag marks the attribute as present, even when the value passed is false.
        this._has_modifierDependent = true;
    }

    public static nl.ixvodex.fews.castor.AttributeTextEqualsComplexType unmarshalAttributeTextEqualsComplexType(final java.io.Reader reader)
            throws MarshalException, ValidationException {
        return (nl.ixvodex.fews.castor.AttributeTextEqualsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AttributeTextEqualsComplexType.class, reader);
    }

    public void validate()
            throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
    /**
     * The descriptor requires id and equals, with id 1 to 64 characters long, so validate fails
     * while either is null.
     */
    private String _id;
    private String _equals;
    private boolean _modifierDependent;
    private boolean _has_modifierDependent;
}

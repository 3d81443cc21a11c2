/*
 * Holds the id and contains attribute strings of one AttributeTextContainsComplexType element and
 * converts it to and from XML through Castor's static Marshaller and Unmarshaller. validate and
 * isValid check it against the rules in AttributeTextContainsComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class AttributeTextContainsComplexType implements java.io.Serializable {

    public String getContains() {
        return this._contains;
    }

    public String getId() {
        return this._id;
    }

    /**
     * Turns a failed validate into false instead of an exception.
     */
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

    public void setContains(final String contains) {
        this._contains = contains;
    }

    public void setId(final String id) {
        this._id = id;
    }

    /**
     * The cast matches the class handed to Unmarshaller, so the call either returns this type or
     * throws.
     */
    public static nl.ixvodex.fews.castor.AttributeTextContainsComplexType unmarshalAttributeTextContainsComplexType(final java.io.Reader reader)
            throws MarshalException, ValidationException {
        return (nl.ixvodex.fews.castor.AttributeTextContainsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AttributeTextContainsComplexType.class, reader);
    }

    public void validate()
            throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
    /**
     * Both fields start null, but the descriptor marks id (1 to 64 characters) and contains as
     * required, so validation fails until both are set.
     */
    private String _id;
    private String _contains;
}

/*
 * Holds the two string attributes key and attributeId of a module-instance property, and converts
 * it to and from XML through Castor's static Marshaller and Unmarshaller. The field layout and
 * checks come from ActivityModuleInstancePropertyComplexTypeDescriptor, whose getJavaClass names
 * this class, so validate, isValid and both marshal methods depend on it.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.xml.sax.ContentHandler;

public class ActivityModuleInstancePropertyComplexType implements java.io.Serializable {
    private String _key;
    private String _attributeId;

    public ActivityModuleInstancePropertyComplexType() {
        super();
    }

    public String getAttributeId() {
        return this._attributeId;
    }

    public String getKey() {
        return this._key;
    }

    public boolean isValid() {
        // Only a ValidationException is turned into false; any other exception still propagates to
        // the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setAttributeId(String attributeId) {
        this._attributeId = attributeId;
    }

    public void setKey(String key) {
        this._key = key;
    }

    public static nl.ixvodex.fews.castor.ActivityModuleInstancePropertyComplexType unmarshalActivityModuleInstancePropertyComplexType(Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads a whole document from the reader and casts Castor's Object result to this type;
        // malformed or rule-breaking input surfaces as MarshalException or ValidationException.
        return (nl.ixvodex.fews.castor.ActivityModuleInstancePropertyComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ActivityModuleInstancePropertyComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is built per call; it throws ValidationException when a descriptor
        // rule fails, such as a null key or a 65-character attributeId.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

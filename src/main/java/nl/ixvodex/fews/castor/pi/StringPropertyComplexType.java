/*
 * Bean for a key/value string property with an optional description, plus Castor helpers to
 * validate, marshal and unmarshal it. The helpers work through
 * StringPropertyComplexTypeDescriptor, which requires key and value.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class StringPropertyComplexType implements java.io.Serializable {

    private String _key;
    private String _value;
    private String _description;
    
    public String getDescription() {
        return this._description;
    }

    public String getKey() {
        return this._key;
    }

    public String getValue() {
        return this._value;
    }

    /**
     * Any ValidationException, for example one caused by a null key or value, is caught and
     * reported as false.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {

        // Writes the property as XML through the descriptor's handlers, so the current getter
        // values are what gets written.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        Marshaller.marshal(this, handler);
    }

    public void setDescription(final String description) {
        this._description = description;
    }

    public void setKey(final String key) {
        this._key = key;
    }

    public void setValue(final String value) {
        this._value = value;
    }

    public static StringPropertyComplexType unmarshalStringPropertyComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Passing the class as the target type is what lets the result be cast to this bean.
        return (StringPropertyComplexType) Unmarshaller.unmarshal(StringPropertyComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        new Validator().validate(this);
    }

}

/*
 * Holds the code, label and description strings of one entry in a sample enumeration and converts
 * it to and from XML with Castor's Marshaller and Unmarshaller. All three fields are plain strings
 * with no checks in their setters. Any rules come from the validate call, which hands this object
 * to a Castor Validator, and isValid reports the outcome as a boolean instead of an exception.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public class SampleEnumerationValueComplexType implements Serializable {

    private String _code;
    private String _label;
    private String _description;

    public String getCode() {
        return _code;
    }

    public String getDescription() {
        return _description;
    }

    public String getLabel() {
        return _label;
    }

    // Catches only ValidationException; any other exception raised during the check still
    // propagates.
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setCode(String code) {
        _code = code;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setLabel(String label) {
        _label = label;
    }

    public static SampleEnumerationValueComplexType unmarshalSampleEnumerationValueComplexType(Reader reader) throws MarshalException, ValidationException {
        // The root element read from the reader must map to this class for the cast to succeed.
        return (SampleEnumerationValueComplexType) Unmarshaller.unmarshal(SampleEnumerationValueComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}

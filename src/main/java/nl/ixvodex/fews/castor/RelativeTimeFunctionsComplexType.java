/*
 * Holds a relative time for functions as three strings (a value, its unit and a description) and
 * converts it to and from XML with Castor. Marshalling, unmarshalling and validation all delegate
 * to Castor's Marshaller, Unmarshaller and a new Validator. The checks those apply come from
 * RelativeTimeFunctionsComplexTypeDescriptor.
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

/**
 * Class RelativeTimeFunctionsComplexType.

 */
@SuppressWarnings("unused") public class RelativeTimeFunctionsComplexType implements Serializable {

    private String _value;
    private String _unit;
    private String _description;

    /**
     * Starts with every field null; value and unit stay unset until a setter or the Unmarshaller
     * fills them.
     */
    public RelativeTimeFunctionsComplexType() {
        
    }

    public String getDescription() {
        return this._description;
    }
    public String getUnit() {
        return this._unit;
    }
    public String getValue() {
        return this._value;
    }
    /**
     * Maps only ValidationException to false; other exceptions still escape to the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (final ValidationException vex) {
            return false;
        }
        return true;
    }
    public void marshal(final Writer writer)
    throws MarshalException,
    ValidationException {
        Marshaller.marshal(this, writer);
    }
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }
    public void setDescription(final String description) {
        this._description = description;
    }
    public void setUnit(final String unit) {
        this._unit = unit;
    }
    public void setValue(final String value) {
        this._value = value;
    }
    /**
     * The cast is sound because the target class is passed to the Unmarshaller; invalid input
     * raises MarshalException or ValidationException.
     */
    public static RelativeTimeFunctionsComplexType unmarshalRelativeTimeFunctionsComplexType(final Reader reader) throws MarshalException, ValidationException {
        return (RelativeTimeFunctionsComplexType) Unmarshaller.unmarshal(RelativeTimeFunctionsComplexType.class, reader);
    }
    /**
     * Each call uses a fresh Validator, so repeated calls share no state.
     */
    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}

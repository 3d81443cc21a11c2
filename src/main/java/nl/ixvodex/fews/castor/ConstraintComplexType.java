/*
 * Java bean for a single constraint that wraps one ConstraintChoice, with Castor helpers to
 * validate it, marshal it to a Writer or SAX ContentHandler, and unmarshal it from a Reader. Its
 * descriptor marks the choice as required, so validation fails while the field is unset.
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

public class ConstraintComplexType implements Serializable {

    /**
     * Null until setConstraintChoice is called; validate() and marshal() then fail on the required
     * field.
     */
    private ConstraintChoice _constraintChoice;

    public ConstraintComplexType() {
    }

    public ConstraintChoice getConstraintChoice() {
        return _constraintChoice;
    }

    /**
     * Only ValidationException is turned into false; any other exception raised during validation
     * still propagates to the caller.
     */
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

    public void setConstraintChoice(ConstraintChoice constraintChoice) {
        _constraintChoice = constraintChoice;
    }

    public static ConstraintComplexType unmarshalConstraintComplexType(Reader reader) throws MarshalException, ValidationException {
        // The cast matches the class handed to Unmarshaller.unmarshal, so the result is this type
        // when no exception is thrown.
        return (ConstraintComplexType) Unmarshaller.unmarshal(ConstraintComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        // A new Validator is created on each call, so no validation state is shared between calls
        // or instances.
        Validator validator = new Validator();
        validator.validate(this);
    }

}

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
 * Contains either a complete definition of an AutoOrderMethod or a complete definition of a FixedOrderMethod.
 */
@SuppressWarnings("serial")
public class ErrorModelSetComplexTypeChoice implements Serializable {

    /**
     * The setters do not clear each other, so both fields can be non-null at once. Which one is
     * allowed is decided by the choice descriptor during validation.
     */
    private AutoOderMethodComplexType _autoOrderMethod;
    private FixedOderMethodComplexType _fixedOrderMethod;

    /**
     * Returns the value of field 'autoOrderMethod'.
     *
     * @return the value of field 'AutoOrderMethod'.
     */
    public AutoOderMethodComplexType getAutoOrderMethod() {
        return this._autoOrderMethod;
    }

    /**
     * Returns the value of field 'fixedOrderMethod'.
     *
     * @return the value of field 'FixedOrderMethod'.
     */
    public FixedOderMethodComplexType getFixedOrderMethod() {
        return this._fixedOrderMethod;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // isValid turns a ValidationException into false and discards its message. Call
            // validate directly to see which rule failed.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {

        // Castor validates before writing, so an invalid choice throws ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {

        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'autoOrderMethod'.
     *
     * @param autoOrderMethod the value of field 'autoOrderMethod'.
     */
    public void setAutoOrderMethod(AutoOderMethodComplexType autoOrderMethod) {
        this._autoOrderMethod = autoOrderMethod;
    }

    /**
     * Sets the value of field 'fixedOrderMethod'.
     *
     * @param fixedOrderMethod the value of field 'fixedOrderMethod'.
     */
    public void setFixedOrderMethod(FixedOderMethodComplexType fixedOrderMethod) {
        this._fixedOrderMethod = fixedOrderMethod;
    }

    /**
     * Method unmarshalErrorModelSetComplexTypeChoice.
     *
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.ErrorModelSetComplexTypeChoice
     */
    public static ErrorModelSetComplexTypeChoice unmarshalErrorModelSetComplexTypeChoice(
            Reader reader) throws MarshalException, ValidationException {
        // Reads one object of this class from the reader. Malformed input surfaces as
        // MarshalException.
        return (ErrorModelSetComplexTypeChoice) Unmarshaller.unmarshal(
                ErrorModelSetComplexTypeChoice.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}

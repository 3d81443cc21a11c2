/*
 * A Castor-bound XML bean for one table display column, holding a variableId and a name. The
 * getters and setters only store and return the two strings. marshal, unmarshal and validate hand
 * the whole bean to Castor's Marshaller, Unmarshaller and Validator.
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

public class TimeSeriesTableDisplayColumnComplexType implements Serializable {

    private String _variableId;
    private String _name;

    public String getName() {
        return this._name;
    }

    public String getVariableId() {
        return this._variableId;
    }

    /**
     * Turns a ValidationException into false, so the caller learns only whether the bean is valid,
     * not why it is not.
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

    /**
     * Emits the bean as SAX events to the handler rather than writing text.
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public void setVariableId(String _variableId) {
        this._variableId = _variableId;
    }

    /**
     * Reads XML from the Reader into a new TimeSeriesTableDisplayColumnComplexType and casts the
     * result to that class.
     */
    public static TimeSeriesTableDisplayColumnComplexType unmarshalTimeSeriesTableDisplayColumnComplexType(Reader reader) throws MarshalException, ValidationException {
        return (TimeSeriesTableDisplayColumnComplexType) Unmarshaller.unmarshal(TimeSeriesTableDisplayColumnComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}

/*
 * Holds the general and activities parts of a Sacramento model element and moves it to and from
 * XML through Castor's Marshaller and Unmarshaller, which read the element layout from the
 * matching descriptor class. Both parts are plain fields filled by the setters. validate builds a
 * Castor Validator that checks them against the descriptor's rules, and isValid turns that check
 * into a boolean.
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

public class SacramentoModelComplexType implements Serializable {

    private AdapterGeneralComplexType _general;
    private AdapterActivitiesComplexType _activities;

    public AdapterActivitiesComplexType getActivities() {
        return _activities;
    }

    public AdapterGeneralComplexType getGeneral() {
        return _general;
    }

    /**
     * Returns false only when validate throws ValidationException; any other exception raised
     * during the check still propagates.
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

    public void setActivities(AdapterActivitiesComplexType activities) {
        _activities = activities;
    }

    public void setGeneral(AdapterGeneralComplexType general) {
        _general = general;
    }

    /**
     * The root element read from the reader must map to this class for the cast to succeed.
     */
    public static SacramentoModelComplexType unmarshalSacramentoModelComplexType(Reader reader) throws MarshalException, ValidationException {
        return (SacramentoModelComplexType) Unmarshaller.unmarshal(SacramentoModelComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}

/*
 * Holds a relative period as six strings (a start, an end, two overrule flags, a unit and a
 * description) and moves it to and from XML through Castor. Marshalling goes through Castor's
 * static Marshaller and unmarshalling through its Unmarshaller. Both validate and isValid run a
 * new Castor Validator over the whole object, so the rules checked are the ones registered in
 * RelativePeriodComplexTypeDescriptor, not anything in this class.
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
 * Class RelativePeriodComplexType.

 */
@SuppressWarnings("unused") public class RelativePeriodComplexType implements Serializable {

    private String _start;
    private String _end;
    /**
     * Both overrule flags start as the text "false", not null, and keep that text until a setter
     * replaces it.
     */
    private String _startOverrulable = "false";
    private String _endOverrulable = "false";
    private String _unit;
    private String _description;

    public RelativePeriodComplexType() {
        
        setStartOverrulable("false");
        setEndOverrulable("false");
    }

    public String getDescription() {
        return this._description;
    }
    public String getEnd() {
        return this._end;
    }
    public String getEndOverrulable() {
        return this._endOverrulable;
    }
    public String getStart() {
        return this._start;
    }
    public String getStartOverrulable() {
        return this._startOverrulable;
    }
    public String getUnit() {
        return this._unit;
    }
    /**
     * Turns validation into a yes/no answer: only a ValidationException maps to false, and any
     * other exception thrown while validating still reaches the caller.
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
    public void setEnd(final String end) {
        this._end = end;
    }
    public void setEndOverrulable(final String endOverrulable) {
        this._endOverrulable = endOverrulable;
    }
    public void setStart(final String start) {
        this._start = start;
    }
    public void setStartOverrulable(final String startOverrulable) {
        this._startOverrulable = startOverrulable;
    }
    public void setUnit(final String unit) {
        this._unit = unit;
    }
    /**
     * The cast holds because the Unmarshaller is given this class as the target type; parse and
     * mapping failures surface as MarshalException or ValidationException.
     */
    public static RelativePeriodComplexType unmarshalRelativePeriodComplexType(final Reader reader) throws MarshalException, ValidationException {
        return (RelativePeriodComplexType) Unmarshaller.unmarshal(RelativePeriodComplexType.class, reader);
    }
    /**
     * A new Validator is built on each call, so no state is kept between calls; a failed rule is
     * thrown as a ValidationException rather than returned.
     */
    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}

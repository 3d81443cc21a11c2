/*
 * Plain bean holding three string settings: a base URL, a file URL and a time zone. Getters and
 * setters do no checking of their own. The required elements, the length limit and the pattern are
 * enforced only when validate runs Castor's Validator against the matching descriptor, and the
 * same descriptor drives marshal and unmarshal.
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

public class UrlTemplateComplexType implements Serializable {
    /**
     * Required by the descriptor, so a null here fails validate.
     */
    private String _baseUrl;
    private String _fileUrl;
    /**
     * Optional: it may stay null and still validate.
     */
    private String _timeZone;

    public String getBaseUrl() {
        return _baseUrl;
    }

    public String getFileUrl() {
        return _fileUrl;
    }

    public String getTimeZone() {
        return _timeZone;
    }

    /**
     * Reports validation failure as false instead of throwing.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setBaseUrl(String baseUrl) {
        _baseUrl = baseUrl;
    }

    public void setFileUrl(String fileUrl) {
        _fileUrl = fileUrl;
    }

    public void setTimeZone(String timeZone) {
        _timeZone = timeZone;
    }

    /**
     * Builds a new instance from the reader's XML; malformed or invalid content surfaces as
     * MarshalException or ValidationException.
     */
    public static UrlTemplateComplexType unmarshalUrlTemplateComplexType(Reader reader) throws MarshalException, ValidationException {
        return (UrlTemplateComplexType) Unmarshaller.unmarshal(UrlTemplateComplexType.class,
                reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}

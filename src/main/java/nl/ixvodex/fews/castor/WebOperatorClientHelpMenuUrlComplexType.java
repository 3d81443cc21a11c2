/*
 * Bean for one help menu url entry, with the same shape as the path entry: text content that
 * starts as an empty string and a name that starts null. Its marshal, unmarshal and validate
 * methods hand the work to Castor's static Marshaller and Unmarshaller or a fresh Validator, which
 * look up this class's mapping by type.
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

public class WebOperatorClientHelpMenuUrlComplexType implements Serializable {
    private String _content = "";
    private String _name;

    public WebOperatorClientHelpMenuUrlComplexType() {
        super();
        // Sets content to empty again after the initializer, so content is not null right after
        // construction.
        this.setContent("");
    }

    public String getContent() {
        return this._content;
    }

    public String getName() {
        return this._name;
    }

    /**
     * Reports validation failure as false instead of an exception, while exceptions other than
     * ValidationException still escape.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException e) {
            return false;
        }

        return true;
    }

    public void marshal(Writer writer) throws MarshalException, ValidationException {
        Marshaller.marshal(this, writer);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setContent(String content) {
        this._content = content;
    }

    public void setName(String name) {
        this._name = name;
    }

    /**
     * Parses the reader's document into a new object and casts the result, so a document whose
     * root maps to another type fails with ClassCastException.
     */
    public static WebOperatorClientHelpMenuUrlComplexType unmarshalWebOperatorClientHelpMenuUrlComplexType(Reader reader) throws MarshalException, ValidationException {
        return (WebOperatorClientHelpMenuUrlComplexType) Unmarshaller.unmarshal(WebOperatorClientHelpMenuUrlComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}

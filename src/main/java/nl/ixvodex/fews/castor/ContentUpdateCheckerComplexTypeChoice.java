/*
 * Java bean with two alternative contents, a file name string or a nested
 * ContentUpdateCheckerComplexTypeChoiceSequence. It also provides Castor helpers to validate it,
 * marshal it to a Writer or SAX ContentHandler, and unmarshal it from a Reader. Both fields start
 * as null, and the class itself does not enforce that only one of them is set.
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

public class ContentUpdateCheckerComplexTypeChoice implements Serializable {

    private String _file;
    /**
     * Null until setContentUpdateCheckerComplexTypeChoiceSequence is called; nothing in this class
     * ties its value to _file.
     */
    private ContentUpdateCheckerComplexTypeChoiceSequence _contentUpdateCheckerComplexTypeChoiceSequence;

    public ContentUpdateCheckerComplexTypeChoice() {
    }

    public ContentUpdateCheckerComplexTypeChoiceSequence getContentUpdateCheckerComplexTypeChoiceSequence() {
        return _contentUpdateCheckerComplexTypeChoiceSequence;
    }

    public String getFile() {
        return _file;
    }

    /**
     * Returns false only for ValidationException; other exceptions thrown while validating reach
     * the caller.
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

    public void setContentUpdateCheckerComplexTypeChoiceSequence(ContentUpdateCheckerComplexTypeChoiceSequence contentUpdateCheckerComplexTypeChoiceSequence) {
        _contentUpdateCheckerComplexTypeChoiceSequence = contentUpdateCheckerComplexTypeChoiceSequence;
    }

    /**
     * Neither setter clears the other field, so both alternatives can be set on one object at the
     * same time.
     */
    public void setFile(String file) {
        _file = file;
    }

    public static ContentUpdateCheckerComplexTypeChoice unmarshalContentUpdateCheckerComplexTypeChoice(Reader reader) throws MarshalException, ValidationException {
        // The cast matches the class passed to Unmarshaller.unmarshal, so a successful call
        // returns this type.
        return (ContentUpdateCheckerComplexTypeChoice) Unmarshaller.unmarshal(ContentUpdateCheckerComplexTypeChoice.class, reader);
    }

    public void validate() throws ValidationException {
        // A new Validator per call keeps validation free of shared state.
        Validator validator = new Validator();
        validator.validate(this);
    }

}

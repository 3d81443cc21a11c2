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
 *             Definition for PDF or HTML file for opening in an external application.
 * 			bookmark can be used to jump to a bookmark inside the PDF
 *         
 */
public class OpenPdfFileComplexType implements Serializable {
    /**
     * Required by the descriptor: at most 255 characters, with no leading or trailing whitespace.
     */
    private String _filename;
    /**
     * Optional and may stay null.
     */
    private String _bookmark;

    public String getBookmark() {
        return _bookmark;
    }

    public String getFilename() {
        return _filename;
    }

    /**
     * Only ValidationException is turned into false; any other exception from validation still
     * propagates.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     * 
     * @throws org.exolab.castor.xml.MarshalException if object is null
     * or if any SAXException is thrown during marshaling
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        // Castor validates before writing, so an instance with a null filename throws
        // ValidationException here.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     * 
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     * 
     * @throws org.exolab.castor.xml.MarshalException if object is null
     * or if any SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'bookmark'.
     * 
     * @param bookmark the value of field 'bookmark'.
     */
    public void setBookmark(String bookmark) {
        this._bookmark = bookmark;
    }

    /**
     * Sets the value of field 'filename'.
     * 
     * @param filename the value of field 'filename'.
     */
    public void setFilename(String filename) {
        this._filename = filename;
    }

    public static OpenPdfFileComplexType unmarshalOpenPdfFileComplexType(Reader reader) throws MarshalException,
            ValidationException {
        // The reader's content must map to this class, because the unmarshalled result is cast to
        // OpenPdfFileComplexType.
        return (OpenPdfFileComplexType) Unmarshaller.unmarshal(OpenPdfFileComplexType.class, reader);
    }

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     */
    public void validate() throws ValidationException {
        // Each call builds a new Validator that applies the descriptor rules, so validate() and
        // isValid() agree.
        Validator validator = new Validator();
        validator.validate(this);
    }

}

/*
 * Holds an optional integer width and height for XML binding with Castor. Each value has a
 * companion flag that the setter raises and the delete method lowers, so callers can tell an unset
 * value from a real zero. The marshal methods write the object out, and the static unmarshal
 * method builds one from a reader. isValid wraps validate so that a failed check becomes false
 * instead of an exception.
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

public class PixelDimension implements Serializable {
    private int _width;
    /**
     * True only after setWidth; deleteWidth clears it but leaves _width as it was, so
     * setWidth(640) followed by deleteWidth() gives hasWidth() false while getWidth() still
     * returns 640.
     */
    private boolean _has_width;
    private int _height;
    private boolean _has_height;

    public PixelDimension() {
        super();
    }

    public void deleteHeight() {
        this._has_height= false;
    }

    public void deleteWidth() {
        this._has_width= false;
    }

    public int getHeight() {
        return this._height;
    }

    public int getWidth() {
        return this._width;
    }

    public boolean hasHeight() {
        return this._has_height;
    }

    public boolean hasWidth() {
        return this._has_width;
    }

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

    public void setHeight(int height) {
        this._height= height;
        this._has_height= true;
    }

    public void setWidth(int width) {
        this._width= width;
        this._has_width= true;
    }

    public static PixelDimension unmarshalPixelDimension(Reader reader) throws MarshalException, ValidationException {
        return (PixelDimension) Unmarshaller.unmarshal(PixelDimension.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator= new Validator();
        validator.validate(this);
    }
}

/*
 * Holds an optional integer x and y pixel position bound to XML through Castor, each paired with a
 * presence flag. Setters store the value and raise its flag, and delete methods only lower the
 * flag. The getters return the stored number whatever the flag says, so read hasX or hasY first to
 * tell an unset coordinate from 0.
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

public class PixelPosition implements Serializable {
    private int _x;
    private boolean _has_x;
    private int _y;
    private boolean _has_y;

    public PixelPosition() {
        super();
    }

    public void deleteX() {
        this._has_x= false;
    }

    public void deleteY() {
        this._has_y= false;
    }

    public int getX() {
        return this._x;
    }

    public int getY() {
        return this._y;
    }

    public boolean hasX() {
        return this._has_x;
    }

    public boolean hasY() {
        return this._has_y;
    }

    /**
     * Runs validate and turns a ValidationException into false, so callers that only need a yes or
     * no avoid the checked exception; any other runtime failure still propagates.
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

    public void setX(int x) {
        this._x= x;
        this._has_x= true;
    }

    public void setY(int y) {
        this._y= y;
        this._has_y= true;
    }

    public static PixelPosition unmarshalPixelPosition(Reader reader) throws MarshalException, ValidationException {
        return (PixelPosition) Unmarshaller.unmarshal(PixelPosition.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator= new Validator();
        validator.validate(this);
    }
}

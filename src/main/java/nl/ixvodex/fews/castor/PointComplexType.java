/*
 * Holds an optional pair of double coordinates for Castor XML binding, each with a presence flag
 * that its setter raises and its delete method lowers. The getters return the stored number
 * regardless of the flag, 0.0 before any set. Check hasX and hasY to tell a missing coordinate
 * from the origin.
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

public class PointComplexType implements Serializable {
    private double _x;
    private boolean _has_x;
    private double _y;
    private boolean _has_y;

    public PointComplexType() {
        super();
    }

    /**
     * Leaves _x unchanged: after setX(2.5) and deleteX(), getX() still returns 2.5 while hasX()
     * reports false.
     */
    public void deleteX() {
        this._has_x= false;
    }

    public void deleteY() {
        this._has_y= false;
    }

    public double getX() {
        return this._x;
    }

    public double getY() {
        return this._y;
    }

    public boolean hasX() {
        return this._has_x;
    }

    public boolean hasY() {
        return this._has_y;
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

    /**
     * No range check happens here; NaN and infinities are stored as given.
     */
    public void setX(double x) {
        this._x= x;
        this._has_x= true;
    }

    public void setY(double y) {
        this._y= y;
        this._has_y= true;
    }

    public static PointComplexType unmarshalPointComplexType(Reader reader) throws MarshalException, ValidationException {
        return (PointComplexType) Unmarshaller.unmarshal(PointComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator= new Validator();
        validator.validate(this);
    }
}

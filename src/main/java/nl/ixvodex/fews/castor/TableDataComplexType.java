/*
 * Holds one row of two optional float values, col1 and col2, each paired with a flag saying
 * whether it is present, and marshals the row to and from XML through Castor.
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

public class TableDataComplexType implements Serializable {
    private float _col1;

    /**
     * Primitive floats cannot be null, so these flags carry presence; both start false.
     */
    private boolean _has_col1;

    private float _col2;

    private boolean _has_col2;


    public TableDataComplexType() {
        super();
    }

    public void deleteCol1() {
        // Only the flag is cleared; getCol1 still returns the last value set, so callers must
        // check hasCol1 first.
        this._has_col1 = false;
    }

    public void deleteCol2() {
        this._has_col2 = false;
    }

    public float getCol1() {
        // Returns 0.0 if setCol1 was never called.
        return _col1;
    }

    public float getCol2() {
        return _col2;
    }

    public boolean hasCol1() {
        return _has_col1;
    }

    public boolean hasCol2() {
        return _has_col2;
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

    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setCol1(float col1) {
        this._col1 = col1;
        // Setting a value marks it present again, even after deleteCol1.
        this._has_col1 = true;
    }

    public void setCol2(float col2) {
        this._col2 = col2;
        this._has_col2 = true;
    }

    public static TableDataComplexType unmarshalTableDataComplexType(Reader reader)
            throws MarshalException, ValidationException {
        // Castor reads the XML from reader and creates the row that is cast and returned.
        return (TableDataComplexType) Unmarshaller.unmarshal(
                TableDataComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}

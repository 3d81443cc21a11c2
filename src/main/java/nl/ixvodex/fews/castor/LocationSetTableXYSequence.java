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
 * Class LocationSetTableXYSequence.
 */
public class LocationSetTableXYSequence implements Serializable {

    /**
     * The x and y fields are both required by LocationSetTableXYSequenceDescriptor. A newly
     * constructed instance, with both fields null, does not validate.
     */
    private ColumnDisplayNameAnnotatedIdType _x;
    private ColumnDisplayNameAnnotatedIdType _y;

    /**
     * Returns the value of field 'x'.
     *
     * @return the value of field 'X'.
     */
    public ColumnDisplayNameAnnotatedIdType getX() {
        return _x;
    }

    /**
     * Returns the value of field 'y'.
     *
     * @return the value of field 'Y'.
     */
    public ColumnDisplayNameAnnotatedIdType getY() {
        return _y;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only a ValidationException is turned into false. Any other exception from validate
            // still propagates.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        // An instance that is missing x or y can fail here with ValidationException, as declared.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws IOException if an IOException occurs during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }


    public void setX(ColumnDisplayNameAnnotatedIdType _x) {
        this._x = _x;
    }

    public void setY(ColumnDisplayNameAnnotatedIdType _y) {
        this._y = _y;
    }

    /**
     * Method unmarshalLocationSetTableXYSequence.
     *
     * @param reader
     * @return the unmarshaled object
     * @throws MarshalException if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public static LocationSetTableXYSequence unmarshalLocationSetTableXYSequence(Reader reader) throws MarshalException, ValidationException {
        // The cast relies on Castor building a LocationSetTableXYSequence from the class passed
        // in.
        return (LocationSetTableXYSequence) Unmarshaller.unmarshal(LocationSetTableXYSequence.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException {
        // A new Validator is created on each call, so no validation state carries over between
        // calls.
        Validator validator = new Validator();
        validator.validate(this);
    }

}

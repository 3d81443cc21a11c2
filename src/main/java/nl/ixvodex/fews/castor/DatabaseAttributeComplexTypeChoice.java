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
 * Reference to a single database attribute column
 */
public class DatabaseAttributeComplexTypeChoice implements Serializable {
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private String _textColumn;

    /**
     * Only one of the four column fields is meant to be set. The descriptor treats them as a
     * choice.
     */
    private String _numberColumn;

    private String _booleanColumn;

    private String _dateTimeColumn;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public DatabaseAttributeComplexTypeChoice() {
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'booleanColumn'.
     * 
     * @return the value of field 'BooleanColumn'.
     */
    public String getBooleanColumn() {
        // Null unless a boolean column was set.
        return this._booleanColumn;
    }

    /**
     * Returns the value of field 'dateTimeColumn'.
     * 
     * @return the value of field 'DateTimeColumn'.
     */
    public String getDateTimeColumn() {
        // Null unless a date-time column was set.
        return this._dateTimeColumn;
    }

    /**
     * Returns the value of field 'numberColumn'.
     * 
     * @return the value of field 'NumberColumn'.
     */
    public String getNumberColumn() {
        // Null unless a number column was set.
        return this._numberColumn;
    }

    /**
     * Returns the value of field 'textColumn'.
     * 
     * @return the value of field 'TextColumn'.
     */
    public String getTextColumn() {
        // Null unless a text column was set.
        return this._textColumn;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // A failure is reported only as false. The exception, with its reason, is dropped.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws MarshalException
     *         if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException
     *         if this object is an invalid instance according to the schema
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws IOException
     *         if an IOException occurs during marshaling
     * @throws ValidationException
     *         if this object is an invalid instance according to the schema
     * @throws MarshalException
     *         if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'booleanColumn'.
     * 
     * @param booleanColumn the value of field 'booleanColumn'.
     */
    public void setBooleanColumn(String booleanColumn) {
        // The other column fields are not cleared. Switching to another kind means nulling the
        // previous field, or two alternatives stay set.
        this._booleanColumn = booleanColumn;
    }

    /**
     * Sets the value of field 'dateTimeColumn'.
     * 
     * @param dateTimeColumn the value of field 'dateTimeColumn'.
     */
    public void setDateTimeColumn(String dateTimeColumn) {
        // Does not clear the other column fields. Null the previously chosen one when switching
        // kind.
        this._dateTimeColumn = dateTimeColumn;
    }

    /**
     * Sets the value of field 'numberColumn'.
     * 
     * @param numberColumn the value of field 'numberColumn'.
     */
    public void setNumberColumn(String numberColumn) {
        // Does not clear the other column fields. Null the previously chosen one when switching
        // kind.
        this._numberColumn = numberColumn;
    }

    /**
     * Sets the value of field 'textColumn'.
     * 
     * @param textColumn the value of field 'textColumn'.
     */
    public void setTextColumn(String textColumn) {
        // Does not clear the other column fields. Null the previously chosen one when switching
        // kind.
        this._textColumn = textColumn;
    }

    /**
     * Method unmarshalDatabaseAttributeComplexTypeChoice.
     * 
     * @param reader
     * @throws MarshalException
     *         if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException
     *         if this object is an invalid instance according to the schema
     * @return the unmarshaled DatabaseAttributeComplexTypeChoice
     */
    public static DatabaseAttributeComplexTypeChoice unmarshalDatabaseAttributeComplexTypeChoice(Reader reader)
            throws MarshalException, ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class.
        return (DatabaseAttributeComplexTypeChoice)Unmarshaller.unmarshal(DatabaseAttributeComplexTypeChoice.class,
                reader);
    }

    /**
     * 
     * 
     * @throws ValidationException
     *         if this object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}

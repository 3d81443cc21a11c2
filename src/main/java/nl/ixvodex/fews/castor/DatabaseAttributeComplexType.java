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
 * Generic referencing of a database attribute. A database attribute value can be
 * a text, number, boolean or date-time column.
 */
public class DatabaseAttributeComplexType implements Serializable {
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private String _id;

    /**
     * Optional. When present, the descriptor requires at least one character.
     */
    private String _description;

    /**
     * Holds the column kind this attribute refers to: text, number, boolean or date-time. The
     * descriptor marks it required.
     */
    private DatabaseAttributeComplexTypeChoice _databaseAttributeComplexTypeChoice;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public DatabaseAttributeComplexType() {
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    public DatabaseAttributeComplexTypeChoice getDatabaseAttributeComplexTypeChoice() {
        return this._databaseAttributeComplexTypeChoice;
    }

    /**
     * Returns the value of field 'description'.
     */
    public String getDescription() {
        return this._description;
    }

    /**
     * The attribute id.
     */
    public String getId() {
        // The descriptor limits a valid id to 1 to 64 characters.
        return this._id;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any validation failure is turned into false and the exception is dropped. Call
        // validate() to get the reason.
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
     * Sets the value of field 'databaseAttributeComplexTypeChoice'.
     * 
     * @param databaseAttributeComplexTypeChoice
     *        the value of field 'databaseAttributeComplexTypeChoice'.
     */
    public void setDatabaseAttributeComplexTypeChoice(
            DatabaseAttributeComplexTypeChoice databaseAttributeComplexTypeChoice) {
        this._databaseAttributeComplexTypeChoice = databaseAttributeComplexTypeChoice;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(String id) {
        this._id = id;
    }

    /**
     * Method unmarshalDatabaseAttributeComplexType.
     * 
     * @param reader
     * @throws MarshalException
     *         if object is null or if any SAXException is thrown during marshaling
     * @throws ValidationException
     *         if this object is an invalid instance according to the schema
     * @return the unmarshaled DatabaseAttributeComplexType
     */
    public static DatabaseAttributeComplexType unmarshalDatabaseAttributeComplexType(Reader reader)
            throws MarshalException, ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class.
        return (DatabaseAttributeComplexType)Unmarshaller.unmarshal(DatabaseAttributeComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws ValidationException
     *         if this object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException {
        // A new Validator is created on every call, so no state is shared between validations.
        Validator validator = new Validator();
        validator.validate(this);
    }
}

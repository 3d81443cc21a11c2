package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class QualifiersTableComplexType.
 * 
 */
public class QualifiersTableComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _table.
     */
    private String _table;

    /**
     * Field _keyColumn.
     */
    private String _keyColumn;

    /**
     * Field _idColumn.
     */
    private String _idColumn;

    /**
     * Field _persistentIdColumn.
     */
    private String _persistentIdColumn;

    /**
     * Field _nameColumn.
     */
    private String _nameColumn;

    /**
     * Field _shortNameColumn.
     */
    private String _shortNameColumn;

    /**
     * Field _descriptionColumn.
     */
    private String _descriptionColumn;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public QualifiersTableComplexType() {
        // All seven column fields start null. Nothing here gives defaults, so an absent element
        // reads back as null.
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'descriptionColumn'.
     * 
     * @return the value of field 'DescriptionColumn'.
     */
    public String getDescriptionColumn() {
        return this._descriptionColumn;
    }

    /**
     * Returns the value of field 'idColumn'.
     * 
     * @return the value of field 'IdColumn'.
     */
    public String getIdColumn() {
        return this._idColumn;
    }

    /**
     * Returns the value of field 'keyColumn'.
     * 
     * @return the value of field 'KeyColumn'.
     */
    public String getKeyColumn() {
        // Null until set. Nothing in this class requires the key column to differ from the id
        // column.
        return this._keyColumn;
    }

    /**
     * Returns the value of field 'nameColumn'.
     * 
     * @return the value of field 'NameColumn'.
     */
    public String getNameColumn() {
        return this._nameColumn;
    }

    /**
     * Returns the value of field 'persistentIdColumn'.
     * 
     * @return the value of field 'PersistentIdColumn'.
     */
    public String getPersistentIdColumn() {
        return this._persistentIdColumn;
    }

    /**
     * Returns the value of field 'shortNameColumn'.
     * 
     * @return the value of field 'ShortNameColumn'.
     */
    public String getShortNameColumn() {
        return this._shortNameColumn;
    }

    /**
     * Returns the value of field 'table'.
     * 
     * @return the value of field 'Table'.
     */
    public String getTable() {
        return this._table;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // The ValidationException is dropped, so the reason for a false result is lost. Call
        // validate to see it.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     */
    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor marshals through this class's descriptor. It may throw ValidationException when
        // required values are missing.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'descriptionColumn'.
     * 
     * @param descriptionColumn the value of field 'descriptionColumn'.
     */
    public void setDescriptionColumn(String descriptionColumn) {
        // The setters accept null or empty text without checks. Rules are applied only by validate
        // and by marshalling.
        this._descriptionColumn = descriptionColumn;
    }

    /**
     * Sets the value of field 'idColumn'.
     * 
     * @param idColumn the value of field 'idColumn'.
     */
    public void setIdColumn(String idColumn) {
        this._idColumn = idColumn;
    }

    /**
     * Sets the value of field 'keyColumn'.
     * 
     * @param keyColumn the value of field 'keyColumn'.
     */
    public void setKeyColumn(String keyColumn) {
        this._keyColumn = keyColumn;
    }

    /**
     * Sets the value of field 'nameColumn'.
     * 
     * @param nameColumn the value of field 'nameColumn'.
     */
    public void setNameColumn(String nameColumn) {
        this._nameColumn = nameColumn;
    }

    /**
     * Sets the value of field 'persistentIdColumn'.
     * 
     * @param persistentIdColumn the value of field 'persistentIdColumn'.
     */
    public void setPersistentIdColumn(String persistentIdColumn) {
        this._persistentIdColumn = persistentIdColumn;
    }

    /**
     * Sets the value of field 'shortNameColumn'.
     * 
     * @param shortNameColumn the value of field 'shortNameColumn'.
     */
    public void setShortNameColumn(String shortNameColumn) {
        this._shortNameColumn = shortNameColumn;
    }

    /**
     * Sets the value of field 'table'.
     * 
     * @param table the value of field 'table'.
     */
    public void setTable(String table) {
        this._table = table;
    }

    /**
     * Method unmarshalQualifiersTableComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     * @return the unmarshaled QualifiersTableComplexType
     */
    public static QualifiersTableComplexType unmarshalQualifiersTableComplexType(Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the class passed to the unmarshaller is this one.
        return (QualifiersTableComplexType) Unmarshaller.unmarshal(QualifiersTableComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // Creates a new Validator on every call. It checks this object against the rules in its
        // descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}

package nl.ixvodex.fews.castor;

/**
 * Class QualifierSetsTableComplexType.
 */
@SuppressWarnings("all")
public class QualifierSetsTableComplexType implements java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The name of the qualifier sets table in the database.
     */
    private java.lang.String _table;

    /**
     * The name of the qualifier sets key column in the database.
     */
    private java.lang.String _keyColumn;

    /**
     * The name of the qualifier sets identifier column in the
     * database.
     */
    private java.lang.String _idColumn;

    /**
     * The name of the qualifier sets persistent identifier column
     * in the database.
     */
    private java.lang.String _persistentIdColumn;

    /**
     * The name of the 1st qualifier key column constraint in the
     * database.
     */
    private java.lang.String _qualifierKey1Column;

    /**
     * The name of the 2nd qualifier key column constraint in the
     * database.
     */
    private java.lang.String _qualifierKey2Column;

    /**
     * The name of the 3rd qualifier key column constraint in the
     * database.
     */
    private java.lang.String _qualifierKey3Column;

    /**
     * The name of the 4th qualifier key column constraint in the
     * database.
     */
    private java.lang.String _qualifierKey4Column;


      //----------------/
     //- Constructors -/
    //----------------/

    public QualifierSetsTableComplexType() {
        // The table name and all column names start as null until a setter or unmarshalling fills
        // them.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'idColumn'. The field 'idColumn'
     * has the following description: The name of the qualifier
     * sets identifier column in the database.
     * 
     * @return the value of field 'IdColumn'.
     */
    public java.lang.String getIdColumn(
    ) {
        return this._idColumn;
    }

    /**
     * Returns the value of field 'keyColumn'. The field
     * 'keyColumn' has the following description: The name of the
     * qualifier sets key column in the database.
     * 
     * @return the value of field 'KeyColumn'.
     */
    public java.lang.String getKeyColumn(
    ) {
        return this._keyColumn;
    }

    /**
     * Returns the value of field 'persistentIdColumn'. The field
     * 'persistentIdColumn' has the following description: The
     * name of the qualifier sets persistent identifier column in
     * the database.
     * 
     * @return the value of field 'PersistentIdColumn'.
     */
    public java.lang.String getPersistentIdColumn(
    ) {
        // Null when no persistent identifier column is configured.
        return this._persistentIdColumn;
    }

    /**
     * Returns the value of field 'qualifierKey1Column'. The field
     * 'qualifierKey1Column' has the following description: The
     * name of the 1st qualifier key column constraint in the
     * database.
     * 
     * @return the value of field 'QualifierKey1Column'.
     */
    public java.lang.String getQualifierKey1Column(
    ) {
        // Each of the four qualifier key columns is a separate field, set or left null on its own.
        return this._qualifierKey1Column;
    }

    /**
     * Returns the value of field 'qualifierKey2Column'. The field
     * 'qualifierKey2Column' has the following description: The
     * name of the 2nd qualifier key column constraint in the
     * database.
     * 
     * @return the value of field 'QualifierKey2Column'.
     */
    public java.lang.String getQualifierKey2Column(
    ) {
        return this._qualifierKey2Column;
    }

    /**
     * Returns the value of field 'qualifierKey3Column'. The field
     * 'qualifierKey3Column' has the following description: The
     * name of the 3rd qualifier key column constraint in the
     * database.
     * 
     * @return the value of field 'QualifierKey3Column'.
     */
    public java.lang.String getQualifierKey3Column(
    ) {
        return this._qualifierKey3Column;
    }

    /**
     * Returns the value of field 'qualifierKey4Column'. The field
     * 'qualifierKey4Column' has the following description: The
     * name of the 4th qualifier key column constraint in the
     * database.
     * 
     * @return the value of field 'QualifierKey4Column'.
     */
    public java.lang.String getQualifierKey4Column(
    ) {
        return this._qualifierKey4Column;
    }

    /**
     * Returns the value of field 'table'. The field 'table' has
     * the following description: The name of the qualifier sets
     * table in the database.
     * 
     * @return the value of field 'Table'.
     */
    public java.lang.String getTable(
    ) {
        return this._table;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException maps to false. Other runtime exceptions from validation
            // reach the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes the table and column names. Failures surface as MarshalException or
        // ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same content as marshal(Writer), delivered as SAX events to the handler.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'idColumn'. The field 'idColumn'
     * has the following description: The name of the qualifier
     * sets identifier column in the database.
     * 
     * @param idColumn the value of field 'idColumn'.
     */
    public void setIdColumn(
            final java.lang.String idColumn) {
        // No check is made on the name. Null or any string is stored, and only schema validation
        // can reject it.
        this._idColumn = idColumn;
    }

    /**
     * Sets the value of field 'keyColumn'. The field 'keyColumn'
     * has the following description: The name of the qualifier
     * sets key column in the database.
     * 
     * @param keyColumn the value of field 'keyColumn'.
     */
    public void setKeyColumn(
            final java.lang.String keyColumn) {
        this._keyColumn = keyColumn;
    }

    /**
     * Sets the value of field 'persistentIdColumn'. The field
     * 'persistentIdColumn' has the following description: The
     * name of the qualifier sets persistent identifier column in
     * the database.
     * 
     * @param persistentIdColumn the value of field
     * 'persistentIdColumn'.
     */
    public void setPersistentIdColumn(
            final java.lang.String persistentIdColumn) {
        this._persistentIdColumn = persistentIdColumn;
    }

    /**
     * Sets the value of field 'qualifierKey1Column'. The field
     * 'qualifierKey1Column' has the following description: The
     * name of the 1st qualifier key column constraint in the
     * database.
     * 
     * @param qualifierKey1Column the value of field
     * 'qualifierKey1Column'.
     */
    public void setQualifierKey1Column(
            final java.lang.String qualifierKey1Column) {
        // Setting one key column has no effect on the other three.
        this._qualifierKey1Column = qualifierKey1Column;
    }

    /**
     * Sets the value of field 'qualifierKey2Column'. The field
     * 'qualifierKey2Column' has the following description: The
     * name of the 2nd qualifier key column constraint in the
     * database.
     * 
     * @param qualifierKey2Column the value of field
     * 'qualifierKey2Column'.
     */
    public void setQualifierKey2Column(
            final java.lang.String qualifierKey2Column) {
        this._qualifierKey2Column = qualifierKey2Column;
    }

    /**
     * Sets the value of field 'qualifierKey3Column'. The field
     * 'qualifierKey3Column' has the following description: The
     * name of the 3rd qualifier key column constraint in the
     * database.
     * 
     * @param qualifierKey3Column the value of field
     * 'qualifierKey3Column'.
     */
    public void setQualifierKey3Column(
            final java.lang.String qualifierKey3Column) {
        this._qualifierKey3Column = qualifierKey3Column;
    }

    /**
     * Sets the value of field 'qualifierKey4Column'. The field
     * 'qualifierKey4Column' has the following description: The
     * name of the 4th qualifier key column constraint in the
     * database.
     * 
     * @param qualifierKey4Column the value of field
     * 'qualifierKey4Column'.
     */
    public void setQualifierKey4Column(
            final java.lang.String qualifierKey4Column) {
        this._qualifierKey4Column = qualifierKey4Column;
    }

    /**
     * Sets the value of field 'table'. The field 'table' has the
     * following description: The name of the qualifier sets table
     * in the database.
     * 
     * @param table the value of field 'table'.
     */
    public void setTable(
            final java.lang.String table) {
        // The table name is stored as given. Nothing here checks that it exists in the database.
        this._table = table;
    }

    /**
     * Method unmarshalQualifierSetsTableComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.QualifierSetsTableComplexType
     */
    public static nl.ixvodex.fews.castor.QualifierSetsTableComplexType unmarshalQualifierSetsTableComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed as the unmarshalling target.
        return (nl.ixvodex.fews.castor.QualifierSetsTableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.QualifierSetsTableComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Throws ValidationException when the configured names break a schema rule.
        validator.validate(this);
    }

}

package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound description of one table and the names of its columns. Every field is a plain
 * String with no default.
 */
@SuppressWarnings({ "serial", "unchecked" })
public class ParametersGroupsTableComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _table;

    private java.lang.String _keyColumn;

    private java.lang.String _idColumn;

    private java.lang.String _nameColumn;

    private java.lang.String _descriptionColumn;

    private java.lang.String _parameterTypeColumn;

    private java.lang.String _unitColumn;

    private java.lang.String _displayUnitColumn;

    //----------------/
    //- Constructors -/
    //----------------/

    public ParametersGroupsTableComplexType() {
        // Nothing is initialised, so every column name stays null until set or read from XML.
        super();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'descriptionColumn'.
     * 
     * @return the value of field 'DescriptionColumn'.
     */
    public java.lang.String getDescriptionColumn() {
        return _descriptionColumn;
    }

    /**
     * Returns the value of field 'displayUnitColumn'.
     * 
     * @return the value of field 'DisplayUnitColumn'.
     */
    public java.lang.String getDisplayUnitColumn() {
        return _displayUnitColumn;
    }

    /**
     * Returns the value of field 'idColumn'.
     * 
     * @return the value of field 'IdColumn'.
     */
    public java.lang.String getIdColumn() {
        return _idColumn;
    }

    /**
     * Returns the value of field 'keyColumn'.
     * 
     * @return the value of field 'KeyColumn'.
     */
    public java.lang.String getKeyColumn() {
        return _keyColumn;
    }

    /**
     * Returns the value of field 'nameColumn'.
     * 
     * @return the value of field 'NameColumn'.
     */
    public java.lang.String getNameColumn() {
        return _nameColumn;
    }

    /**
     * Returns the value of field 'parameterTypeColumn'.
     * 
     * @return the value of field 'ParameterTypeColumn'.
     */
    public java.lang.String getParameterTypeColumn() {
        return _parameterTypeColumn;
    }

    /**
     * Returns the value of field 'table'.
     * 
     * @return the value of field 'Table'.
     */
    public java.lang.String getTable() {
        return _table;
    }

    /**
     * Returns the value of field 'unitColumn'.
     * 
     * @return the value of field 'UnitColumn'.
     */
    public java.lang.String getUnitColumn() {
        return _unitColumn;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Returns false on any ValidationException, for example when a field the schema requires
        // is still null.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object as an XML document to the writer. The writer is neither flushed nor
        // closed here.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // SAX variant of marshal. Events go to the handler, which is why IOException is declared
        // as well.
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'descriptionColumn'.
     * 
     * @param descriptionColumn the value of field 'descriptionColumn'
     */
    public void setDescriptionColumn(final java.lang.String descriptionColumn) {
        // Setters store the value as given, without trimming or checking, so empty and null names
        // are both accepted here.
        this._descriptionColumn = descriptionColumn;
    }

    /**
     * Sets the value of field 'displayUnitColumn'.
     * 
     * @param displayUnitColumn the value of field 'displayUnitColumn'
     */
    public void setDisplayUnitColumn(final java.lang.String displayUnitColumn) {
        this._displayUnitColumn = displayUnitColumn;
    }

    /**
     * Sets the value of field 'idColumn'.
     * 
     * @param idColumn the value of field 'idColumn'.
     */
    public void setIdColumn(final java.lang.String idColumn) {
        this._idColumn = idColumn;
    }

    /**
     * Sets the value of field 'keyColumn'.
     * 
     * @param keyColumn the value of field 'keyColumn'.
     */
    public void setKeyColumn(final java.lang.String keyColumn) {
        this._keyColumn = keyColumn;
    }

    /**
     * Sets the value of field 'nameColumn'.
     * 
     * @param nameColumn the value of field 'nameColumn'.
     */
    public void setNameColumn(final java.lang.String nameColumn) {
        this._nameColumn = nameColumn;
    }

    /**
     * Sets the value of field 'parameterTypeColumn'.
     * 
     * @param parameterTypeColumn the value of field
     * 'parameterTypeColumn'.
     */
    public void setParameterTypeColumn(final java.lang.String parameterTypeColumn) {
        this._parameterTypeColumn = parameterTypeColumn;
    }

    /**
     * Sets the value of field 'table'.
     * 
     * @param table the value of field 'table'.
     */
    public void setTable(final java.lang.String table) {
        // The table name is stored as given. Checks on it happen only in validate() or when the
        // XML is read.
        this._table = table;
    }

    /**
     * Sets the value of field 'unitColumn'.
     * 
     * @param unitColumn the value of field 'unitColumn'.
     */
    public void setUnitColumn(final java.lang.String unitColumn) {
        this._unitColumn = unitColumn;
    }

    /**
     * Method unmarshalParametersGroupsTableComplexType.
     * 
     * @param reader
     */
    public static ParametersGroupsTableComplexType unmarshalParametersGroupsTableComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Parses a complete document from the reader. The cast holds because the class argument
        // selects this type's descriptor.
        return (ParametersGroupsTableComplexType) Unmarshaller.unmarshal(ParametersGroupsTableComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // Uses a new Castor Validator on every call, so repeated calls are independent.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

/*
 * Holds the names of a database table and of its key, id, persistent id, name and description
 * columns, which Castor converts to and from XML. The six fields are independent strings set
 * through plain setters. marshal writes them, the static unmarshal method reads them back from a
 * Reader, and validate and isValid apply Castor's validation rules for this class.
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

public class ModuleInstancesTableComplexType implements Serializable {

    /**
     * Every string field starts as null and stays null until its setter is called or the
     * unmarshaller fills it.
     */
    private String _table;

    private String _keyColumn;

    private String _idColumn;

    private String _persistentIdColumn;

    private String _nameColumn;

    private String _descriptionColumn;

    public ModuleInstancesTableComplexType() {
        super();
    }

    public String getDescriptionColumn() {
        return _descriptionColumn;
    }

    public String getIdColumn() {
        return _idColumn;
    }

    public String getKeyColumn() {
        return _keyColumn;
    }

    public String getNameColumn() {
        return _nameColumn;
    }

    public String getPersistentIdColumn() {
        return _persistentIdColumn;
    }

    public String getTable() {
        return _table;
    }

    /**
     * Turns any ValidationException from validate into false, for callers that only need to know
     * whether the object is valid.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler) throws IOException,
            MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setDescriptionColumn(final String descriptionColumn) {
        this._descriptionColumn = descriptionColumn;
    }

    public void setIdColumn(final String idColumn) {
        this._idColumn = idColumn;
    }

    public void setKeyColumn(final String keyColumn) {
        this._keyColumn = keyColumn;
    }

    public void setNameColumn(final String nameColumn) {
        this._nameColumn = nameColumn;
    }

    public void setPersistentIdColumn(final String persistentIDColumn) {
        this._persistentIdColumn = persistentIDColumn;
    }

    public void setTable(final String table) {
        this._table = table;
    }

    /**
     * Parses XML from the reader into a new instance; marshal and validation errors are passed on
     * unchanged.
     */
    public static ModuleInstancesTableComplexType unmarshalModuleInstancesTableComplexType(
            final Reader reader) throws MarshalException, ValidationException {
        return (ModuleInstancesTableComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.ModuleInstancesTableComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}

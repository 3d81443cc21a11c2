/*
 * Describes a look-up table: two ids kept as lookUpVariableId and outputVariableId, optional row
 * and column counts, a data type that starts as the value for "float", a ListComplexType of
 * look-up data, an InfoComplexType, and a TableLookUpComplexTypeChoice with its own rowwise,
 * columnwise and rowdata lists. rows and columns are primitives whose presence flags are raised by
 * their setters; this class has no delete methods, so once set they stay present. The whole object
 * is read and written as XML through Castor's Unmarshaller and Marshaller.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.DataTypeEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class TableLookUpComplexType implements Serializable {

    private String _lookUpVariableId;

    private String _outputVariableId;

    private int _rows;

    /**
     * Presence flags for rows and columns; both start false.
     */
    private boolean _has_rows;

    private int _columns;

    private boolean _has_columns;

    /**
     * Both this initializer and the constructor assign the value for "float"; setType replaces it.
     */
    private DataTypeEnumStringType _type = DataTypeEnumStringType.valueOf("float");

    private ListComplexType _lookUpData;

    private TableLookUpComplexTypeChoice _tableLookUpComplexTypeChoice;

    private InfoComplexType _info;

    public TableLookUpComplexType() {
        super();
        // Stores the "float" default again through the setter after the initializer has run.
        setType(DataTypeEnumStringType.valueOf("float"));
    }

    public int getColumns() {
        // Returns 0 when setColumns was never called; hasColumns tells that apart from an explicit
        // 0, and getRows works the same way.
        return _columns;
    }

    public InfoComplexType getInfo() {
        return _info;
    }

    public ListComplexType getLookUpData() {
        return _lookUpData;
    }

    public String getLookUpVariableId() {
        return _lookUpVariableId;
    }

    public String getOutputVariableId() {
        return _outputVariableId;
    }

    public int getRows() {
        return _rows;
    }

    public TableLookUpComplexTypeChoice getTableLookUpComplexTypeChoice() {
        // Returns null until a choice is set; the constructor creates none, and lookUpData and
        // info likewise stay null until set.
        return _tableLookUpComplexTypeChoice;
    }

    public DataTypeEnumStringType getType() {
        return _type;
    }

    public boolean hasColumns() {
        return _has_columns;
    }

    public boolean hasRows() {
        return _has_rows;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException,
            ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException,
            MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setColumns(int columns) {
        this._columns = columns;
        // Setting the value raises the flag, so hasColumns returns true from then on.
        this._has_columns = true;
    }

    public void setInfo(InfoComplexType info) {
        this._info = info;
    }

    public void setLookUpData(ListComplexType lookUpData) {
        this._lookUpData = lookUpData;
    }

    public void setLookUpVariableId(String lookUpVariableId) {
        this._lookUpVariableId = lookUpVariableId;
    }

    public void setOutputVariableId(String outputVariableId) {
        this._outputVariableId = outputVariableId;
    }

    public void setRows(int rows) {
        this._rows = rows;
        this._has_rows = true;
    }

    public void setTableLookUpComplexTypeChoice(
            TableLookUpComplexTypeChoice tableLookUpComplexTypeChoice) {
        this._tableLookUpComplexTypeChoice = tableLookUpComplexTypeChoice;
    }

    public void setType(DataTypeEnumStringType type) {
        // Stores the argument as given, null included, replacing the "float" default.
        this._type = type;
    }

    public static TableLookUpComplexType unmarshalTableLookUpComplexType(
            Reader reader) throws MarshalException, ValidationException {
        // Castor reads the XML from reader and creates the instance that is cast and returned.
        return (TableLookUpComplexType) Unmarshaller.unmarshal(
                TableLookUpComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}

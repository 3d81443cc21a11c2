/*
 * Represents a table as an optional column count, two strings kept as variableIdCol1 and
 * variableIdCol2, and an ordered list of TableDataComplexType rows, marshalled to and from XML
 * through Castor. The column count is a primitive int, so a separate flag records whether it was
 * ever given. Rows can be appended, inserted, replaced one at a time or replaced wholesale from an
 * array, and read back by index, as an array or as an enumeration. validate, isValid and the
 * marshal methods all pass the current object to Castor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class TableComplexType implements Serializable {
    private int _nrOfColumns;

    /**
     * Set by setNrOfColumns; without it a stored 0 could not be told apart from a count that was
     * never given.
     */
    private boolean _has_nrOfColumns;

    private String _variableIdCol1;

    private String _variableIdCol2;

    private ArrayList _dataList;

    public TableComplexType() {
        super();
        _dataList = new ArrayList();
    }

    public void addData(TableDataComplexType vData)
            throws IndexOutOfBoundsException {
        _dataList.add(vData);
    }

    public void addData(int index, TableDataComplexType vData)
            throws IndexOutOfBoundsException {
        // Index may be 0 through the current row count; inserting shifts the later rows back by
        // one.
        _dataList.add(index, vData);
    }

    public void clearData() {
        _dataList.clear();
    }

    public Enumeration enumerateData() {
        return new IteratorEnumeration(_dataList.iterator());
    }

    public TableDataComplexType getData(int index)
            throws IndexOutOfBoundsException {
        // Negative indexes and any index at or past the row count end in
        // IndexOutOfBoundsException.
        if ((index >= 0) && (index <= _dataList.size())) {
            return (TableDataComplexType) _dataList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public TableDataComplexType[] getData() {
        int size = _dataList.size();
        // Copies the row references into a new array, so reordering the array does not reorder the
        // list, while changes to a row object are seen through both.
        TableDataComplexType[] dataArray = new TableDataComplexType[size];
        for (int index = 0; index < size; index++) {
            dataArray[index] = (TableDataComplexType) _dataList.get(index);
        }
        return dataArray;
    }

    public int getDataCount() {
        return _dataList.size();
    }

    public int getNrOfColumns() {
        // Returns 0 when setNrOfColumns was never called; hasNrOfColumns tells that case apart
        // from an explicit 0.
        return _nrOfColumns;
    }

    public String getVariableIdCol1() {
        return _variableIdCol1;
    }

    public String getVariableIdCol2() {
        return _variableIdCol2;
    }

    public boolean hasNrOfColumns() {
        return _has_nrOfColumns;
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

    public void marshal(ContentHandler handler) throws IOException,
            MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeData(TableDataComplexType vData) {
        // Removes the first row equal to vData and reports whether one was found.
        boolean removed = _dataList.remove(vData);
        return removed;
    }

    public void setData(int index, TableDataComplexType vData)
            throws IndexOutOfBoundsException {
        // Only existing positions 0 to count minus 1 can be replaced; with 2 rows, index 2 throws
        // here instead of appending.
        if ((index >= 0) && (index < _dataList.size())) {
            _dataList.set(index, vData);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setData(TableDataComplexType[] dataArray) {
        // Clearing first means the list ends up exactly as the array, and a null array leaves the
        // list empty before the NullPointerException.
        _dataList.clear();
        for (int i = 0; i < dataArray.length; i++) {
            _dataList.add(dataArray[i]);
        }
    }

    public void setNrOfColumns(int nrOfColumns) {
        this._nrOfColumns = nrOfColumns;
        // Marks the count as present; this class has no method that clears the flag again.
        this._has_nrOfColumns = true;
    }

    public void setVariableIdCol1(String variableIdCol1) {
        this._variableIdCol1 = variableIdCol1;
    }

    public void setVariableIdCol2(String variableIdCol2) {
        this._variableIdCol2 = variableIdCol2;
    }

    public static TableComplexType unmarshalTableComplexType(Reader reader)
            throws MarshalException, ValidationException {
        // Castor reads the XML from reader and creates the instance that is cast and returned.
        return (TableComplexType) Unmarshaller.unmarshal(
                TableComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}

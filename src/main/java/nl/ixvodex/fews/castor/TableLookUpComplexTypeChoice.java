/*
 * Holds three separate ordered lists for a TableLookUpComplexType: rowwise and columnwise lists of
 * ListComplexType and a rowdata list of ColumnDataComplexType, marshalled to and from XML through
 * Castor. Each list gets the same operations: append, insert at an index, clear, enumerate, read
 * by index, copy to an array, count, remove by equality, replace at an index and replace from an
 * array. All three start empty in the constructor, and nothing in this class keeps them in step or
 * stops more than one from holding entries at once.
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

public class TableLookUpComplexTypeChoice implements Serializable {

    /**
     * Raw-typed list, so each read casts the entry back to ListComplexType; columnwise works the
     * same way.
     */
    private ArrayList _rowwiseList;

    private ArrayList _columnwiseList;

    /**
     * Holds ColumnDataComplexType entries, unlike the other two lists, which hold ListComplexType.
     */
    private ArrayList _rowdataList;

    public TableLookUpComplexTypeChoice() {
        super();
        _rowwiseList = new ArrayList();
        _columnwiseList = new ArrayList();
        // All three lists exist from construction, so no method needs a null check; each starts
        // with zero entries.
        _rowdataList = new ArrayList();
    }

    public void addColumnwise(ListComplexType vColumnwise)
            throws IndexOutOfBoundsException {
        _columnwiseList.add(vColumnwise);
    }

    public void addColumnwise(int index, ListComplexType vColumnwise)
            throws IndexOutOfBoundsException {
        // Index may be 0 through the current count; with 2 entries index 2 appends and index 3
        // throws.
        _columnwiseList.add(index, vColumnwise);
    }

    public void addRowdata(ColumnDataComplexType vRowdata)
            throws IndexOutOfBoundsException {
        _rowdataList.add(vRowdata);
    }

    public void addRowdata(int index, ColumnDataComplexType vRowdata)
            throws IndexOutOfBoundsException {
        // Same insert rule as for columnwise: later rowdata entries shift right by one.
        _rowdataList.add(index, vRowdata);
    }

    public void addRowwise(ListComplexType vRowwise)
            throws IndexOutOfBoundsException {
        _rowwiseList.add(vRowwise);
    }

    public void addRowwise(int index, ListComplexType vRowwise)
            throws IndexOutOfBoundsException {
        _rowwiseList.add(index, vRowwise);
    }

    public void clearColumnwise() {
        _columnwiseList.clear();
    }

    public void clearRowdata() {
        _rowdataList.clear();
    }

    public void clearRowwise() {
        _rowwiseList.clear();
    }

    public Enumeration enumerateColumnwise() {
        // Each enumeration walks its live list; changing that list meanwhile fails with
        // ConcurrentModificationException.
        return new IteratorEnumeration(_columnwiseList.iterator());
    }

    public Enumeration enumerateRowdata() {
        return new IteratorEnumeration(_rowdataList.iterator());
    }

    public Enumeration enumerateRowwise() {
        return new IteratorEnumeration(_rowwiseList.iterator());
    }

    public ListComplexType getColumnwise(int index)
            throws IndexOutOfBoundsException {
        // Negative indexes and indexes at or past the count end in IndexOutOfBoundsException, from
        // this check or from ArrayList.get.
        if ((index >= 0) && (index <= _columnwiseList.size())) {
            return (ListComplexType) _columnwiseList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public ListComplexType[] getColumnwise() {
        int size = _columnwiseList.size();
        // Copies the entry references into a new array, so resizing or reordering the array leaves
        // the list unchanged.
        ListComplexType[] columnwiseArray = new ListComplexType[size];
        for (int index = 0; index < size; index++) {
            columnwiseArray[index] = (ListComplexType) _columnwiseList
                    .get(index);
        }
        return columnwiseArray;
    }

    public int getColumnwiseCount() {
        // Counts only the columnwise list; each list has its own count method.
        return _columnwiseList.size();
    }

    public ColumnDataComplexType getRowdata(int index)
            throws IndexOutOfBoundsException {
        // Same bounds rule as getColumnwise, applied to the rowdata list.
        if ((index >= 0) && (index <= _rowdataList.size())) {
            return (ColumnDataComplexType) _rowdataList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public ColumnDataComplexType[] getRowdata() {
        int size = _rowdataList.size();
        // New array in list order; an empty rowdata list gives a zero-length array.
        ColumnDataComplexType[] rowdataArray = new ColumnDataComplexType[size];
        for (int index = 0; index < size; index++) {
            rowdataArray[index] = (ColumnDataComplexType) _rowdataList
                    .get(index);
        }
        return rowdataArray;
    }

    public int getRowdataCount() {
        return _rowdataList.size();
    }

    public ListComplexType getRowwise(int index)
            throws IndexOutOfBoundsException {
        // Negative indexes and indexes at or past the rowwise count end in
        // IndexOutOfBoundsException.
        if ((index >= 0) && (index <= _rowwiseList.size())) {
            return (ListComplexType) _rowwiseList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public ListComplexType[] getRowwise() {
        int size = _rowwiseList.size();
        // Copies rowwise entries in list order into a new array of the current size.
        ListComplexType[] rowwiseArray = new ListComplexType[size];
        for (int index = 0; index < size; index++) {
            rowwiseArray[index] = (ListComplexType) _rowwiseList.get(index);
        }
        return rowwiseArray;
    }

    public int getRowwiseCount() {
        return _rowwiseList.size();
    }

    public boolean isValid() {
        // Turns only ValidationException into false; other exceptions from validation propagate.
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

    public boolean removeColumnwise(ListComplexType vColumnwise) {
        // ArrayList.remove uses equals, drops only the first matching entry and returns false when
        // none matched.
        boolean removed = _columnwiseList.remove(vColumnwise);
        return removed;
    }

    public boolean removeRowdata(ColumnDataComplexType vRowdata) {
        boolean removed = _rowdataList.remove(vRowdata);
        return removed;
    }

    public boolean removeRowwise(ListComplexType vRowwise) {
        boolean removed = _rowwiseList.remove(vRowwise);
        return removed;
    }

    public void setColumnwise(int index, ListComplexType vColumnwise)
            throws IndexOutOfBoundsException {
        // Replaces an existing entry only; an index at or past the count ends in
        // IndexOutOfBoundsException, so the list never grows here.
        if ((index >= 0) && (index <= _columnwiseList.size())) {
            _columnwiseList.set(index, vColumnwise);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setColumnwise(ListComplexType[] columnwiseArray) {
        // Clears before copying, so a null array empties the list and then throws
        // NullPointerException.
        _columnwiseList.clear();
        for (int i = 0; i < columnwiseArray.length; i++) {
            _columnwiseList.add(columnwiseArray[i]);
        }
    }

    public void setRowdata(int index, ColumnDataComplexType vRowdata)
            throws IndexOutOfBoundsException {
        // Same replace rule for rowdata: only positions 0 to count minus 1 can be set.
        if ((index >= 0) && (index <= _rowdataList.size())) {
            _rowdataList.set(index, vRowdata);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setRowdata(ColumnDataComplexType[] rowdataArray) {
        // The rowdata list ends up holding exactly the array's entries in array order.
        _rowdataList.clear();
        for (int i = 0; i < rowdataArray.length; i++) {
            _rowdataList.add(rowdataArray[i]);
        }
    }

    public void setRowwise(int index, ListComplexType vRowwise)
            throws IndexOutOfBoundsException {
        // Only positions 0 to count minus 1 of the rowwise list can be replaced.
        if ((index >= 0) && (index <= _rowwiseList.size())) {
            _rowwiseList.set(index, vRowwise);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setRowwise(ListComplexType[] rowwiseArray) {
        // Rebuilds the rowwise list from the array, leaving the other two lists untouched.
        _rowwiseList.clear();
        for (int i = 0; i < rowwiseArray.length; i++) {
            _rowwiseList.add(rowwiseArray[i]);
        }
    }

    public static TableLookUpComplexTypeChoice unmarshalTableLookUpComplexTypeChoice(
            Reader reader) throws MarshalException, ValidationException {
        // Castor reads the XML from reader and creates the instance that is cast and returned.
        return (TableLookUpComplexTypeChoice) Unmarshaller.unmarshal(
                TableLookUpComplexTypeChoice.class, reader);
    }

    public void validate() throws ValidationException {
        // A fresh Validator is made on each call and throws ValidationException when the object
        // fails Castor's checks.
        Validator validator = new Validator();
        validator.validate(this);
    }

}

/*
 * Holds an ordered list of SelectPeakComplexType items and binds it to XML through Castor. Callers
 * build the list with the add, set and remove methods or replace it wholesale from an array. They
 * read it by index, as an array copy or as an Enumeration. They then marshal it to a Writer or a
 * SAX ContentHandler, and the static unmarshal method builds an instance from a Reader. Validation
 * runs Castor's Validator over the object, and isValid reports the outcome as a boolean.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class SelectPeaksComplexType implements Serializable {
    /**
     * Raw ArrayList created in the constructor, so it is never null. Elements are cast back to
     * SelectPeakComplexType on read, and ArrayList accepts both duplicates and null entries.
     */
    private ArrayList _selectPeakList;

    public SelectPeaksComplexType() {
        super();
        _selectPeakList = new ArrayList();
    }

    public void addSelectPeak(SelectPeakComplexType vSelectPeak) throws IndexOutOfBoundsException {
        _selectPeakList.add(vSelectPeak);
    }

    public void addSelectPeak(int index, SelectPeakComplexType vSelectPeak) throws IndexOutOfBoundsException {
        // ArrayList inserts before the element currently at index. An index equal to the size
        // appends, and a larger or negative index throws IndexOutOfBoundsException.
        _selectPeakList.add(index, vSelectPeak);
    }

    public void clearSelectPeak() {
        _selectPeakList.clear();
    }

    public Enumeration enumerateSelectPeak() {
        // Wraps a live iterator over the list, so changing the list while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_selectPeakList.iterator());
    }

    public SelectPeakComplexType getSelectPeak(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _selectPeakList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (SelectPeakComplexType)_selectPeakList.get(index);
    }

    public SelectPeakComplexType[] getSelectPeak() {
        int size = _selectPeakList.size();
        // A new array on every call: reordering or replacing its slots does not affect the list,
        // though the element objects themselves are shared.
        SelectPeakComplexType[] mArray = new SelectPeakComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SelectPeakComplexType)_selectPeakList.get(index);
        }
        return mArray;
    }

    public int getSelectPeakCount() {
        return _selectPeakList.size();
    }

    public boolean isValid() {
        try {
            // Only a ValidationException becomes false; any other runtime exception from
            // validation still propagates.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeSelectPeak(SelectPeakComplexType vSelectPeak) {
        // Removes the first element equal to the argument and returns whether one was found.
        return _selectPeakList.remove(vSelectPeak);
    }

    public void setSelectPeak(int index, SelectPeakComplexType vSelectPeak) throws IndexOutOfBoundsException {
        if (index < 0 || index > _selectPeakList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _selectPeakList.set(index, vSelectPeak);
    }

    public void setSelectPeak(SelectPeakComplexType[] selectPeakArray) {
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty.
        _selectPeakList.clear();
        for (int index = 0; index < selectPeakArray.length; index++) {
            _selectPeakList.add(selectPeakArray[index]);
        }
    }

    public static SelectPeaksComplexType unmarshalSelectPeaksComplexType(Reader in) throws MarshalException, ValidationException {
        // Castor picks the target class from the first argument; the cast only narrows the
        // returned Object.
        return (SelectPeaksComplexType)Unmarshaller.unmarshal(SelectPeaksComplexType.class, in);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}

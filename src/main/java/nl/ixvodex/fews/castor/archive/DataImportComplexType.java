/*
 * Bean for a list of dataSet strings, kept in a raw ArrayList that the constructor creates, so the
 * field is never null. Methods add, insert, remove, clear, get or set by index, count, copy to an
 * array, or enumerate the list. The descriptor's list handler is given getDataSet and addDataSet
 * to read and fill the list. That descriptor requires at least one dataSet, so validate fails on
 * an empty list.
 */
package nl.ixvodex.fews.castor.archive;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class DataImportComplexType implements Serializable {

    /**
     * Raw list that holds String entries only; the getters cast each element back to String.
     */
    private      ArrayList _dataSetList;

    public DataImportComplexType() {
        super();
        this._dataSetList = new ArrayList();
    }

    /**
     * Appends to the end; ArrayList keeps duplicates and null entries.
     */
    public void addDataSet(String vDataSet)
            throws IndexOutOfBoundsException {
        _dataSetList.add(vDataSet);
    }

    /**
     * Inserts at index and shifts later entries right; ArrayList itself throws
     * IndexOutOfBoundsException for an index below 0 or above the size.
     */
    public void addDataSet(int index, String vDataSet)
            throws IndexOutOfBoundsException {
        _dataSetList.add(index, vDataSet);
    }

    public void clearDataSet() {
        _dataSetList.clear();
    }

    /**
     * Wraps the list's live iterator, so changing the list during enumeration makes the ArrayList
     * iterator throw ConcurrentModificationException.
     */
    public Enumeration enumerateDataSet() {
        return new org.exolab.castor.util.IteratorEnumeration(_dataSetList.iterator());
    }

    public String getDataSet(int index)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _dataSetList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (String) _dataSetList.get(index);
    }

    /**
     * Returns a new array, so changes to it do not reach the list; for example, two entries give a
     * length-2 array and an empty list gives length 0.
     */
    public String[] getDataSet() {
        int size = _dataSetList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _dataSetList.get(index);
        }
        return mArray;
    }

    public int getDataSetCount() {
        return _dataSetList.size();
    }

    public boolean isValid() {
        try {
            validate();
        }
        catch (ValidationException ex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first entry equal to vDataSet by equals and reports whether one was found;
     * other duplicates stay.
     */
    public boolean removeDataSet(String vDataSet) {
        boolean removed = _dataSetList.remove(vDataSet);
        return removed;
    }

    public void setDataSet(int index, String vDataSet)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index > _dataSetList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set replaces the entry at index in place; the list size does not change.
        _dataSetList.set(index, vDataSet);
    }

    /**
     * Replaces the whole contents: clears first, then copies the array in order. A null array
     * throws NullPointerException after the clear, leaving the list empty.
     */
    public void setDataSet(String[] dataSetArray) {
        _dataSetList.clear();
        for (int i = 0; i < dataSetArray.length; i++) {
            _dataSetList.add(dataSetArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.archive.DataImportComplexType unmarshalDataImportComplexType(Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.archive.DataImportComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.DataImportComplexType.class, reader);
    }

    /**
     * Validation checks the descriptor's minOccurs of 1, so an instance with no dataSet entries
     * fails.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        {
            Validator validator = new Validator();
            validator.validate(this);
        }
    }

}

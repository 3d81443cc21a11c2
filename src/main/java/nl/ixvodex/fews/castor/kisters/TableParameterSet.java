/*
 * Holds the TableParameters entries of one Castor-mapped set, in insertion order, in one ArrayList
 * that every accessor shares. Both add methods refuse to grow the list past two entries, and the
 * indexed setter refuses positions from 2 upward, throwing IndexOutOfBoundsException instead. The
 * array setter replaces the whole contents with the array's entries. marshal, validate, isValid
 * and unmarshalTableParameterSet connect the object to XML through Castor.
 */
package nl.ixvodex.fews.castor.kisters;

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

public class TableParameterSet implements Serializable {
    private ArrayList _tableParametersList;

    public TableParameterSet() {
        super();
        this._tableParametersList = new ArrayList();
    }

    public void addTableParameters(TableParameters vTableParameters)
            throws IndexOutOfBoundsException {
        // Caps the list at two: with two entries already held, 2 + 1 = 3 > 2 throws before
        // anything is added, so the list is left unchanged.
        if ((this._tableParametersList.size() + 1) > 2) {
            throw new IndexOutOfBoundsException();
        }

        this._tableParametersList.add(vTableParameters);
    }

    public void addTableParameters(
            int index,
            TableParameters vTableParameters)
            throws IndexOutOfBoundsException {
        // Same two-entry cap as the appending add, checked before the index is looked at.
        if ((this._tableParametersList.size() + 1) > 2) {
            throw new IndexOutOfBoundsException();
        }

        // Inserts and shifts later entries; the index may be 0 to the current size, and anything
        // else throws from the list.
        this._tableParametersList.add(index, vTableParameters);
    }

    public void clearTableParameters() {
        this._tableParametersList.clear();
    }

    public Enumeration enumerateTableParameters() {
        // Enumerates the live list, not a copy.
        return new IteratorEnumeration(this._tableParametersList.iterator());
    }

    /**
     * An index outside 0 to getTableParametersCount() minus one ends in IndexOutOfBoundsException.
     */
    @SuppressWarnings({"IndexOfReplaceableByContains", "unused"})
    public TableParameters getTableParameters(
            int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._tableParametersList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TableParameters) _tableParametersList.get(index);
    }

    /**
     * Returns a new array with the same TableParameters references in list order, zero-length when
     * empty.
     */
    @SuppressWarnings("unused")
    public TableParameters[] getTableParameters() {
        int size = this._tableParametersList.size();
        TableParameters[] mArray = new TableParameters[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TableParameters) _tableParametersList.get(index);
        }
        return mArray;
    }

    @SuppressWarnings("unused")
    public int getTableParametersCount() {
        return this._tableParametersList.size();
    }

    @SuppressWarnings("unused")
    public boolean isValid() {
        // Returns false only on ValidationException; other exceptions propagate.
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("unused")
    public void marshal(Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    @SuppressWarnings("unused")
    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    @SuppressWarnings("unused")
    public boolean removeTableParameters(
            TableParameters vTableParameters) {
        // Removes the first equal entry, which frees a slot under the two-entry cap; returns false
        // if none matched.
        return this._tableParametersList.remove(vTableParameters);
    }

    @SuppressWarnings("unused")
    public void setTableParameters(int index, TableParameters vTableParameters) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._tableParametersList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Refuses any position from 2 upward, matching the two-entry cap of the add methods.
        if (index >= 2) {
            throw new IndexOutOfBoundsException();
        }

        // Overwrites in place and never inserts, so the list size stays the same.
        this._tableParametersList.set(index, vTableParameters);
    }

    /**
     * Clears first, so a null array throws NullPointerException with the list already empty; the
     * entries then follow the array's order.
     */
    @SuppressWarnings("unused")
    public void setTableParameters(
            TableParameters[] tableParametersArray) {
        //-- copy array
        this._tableParametersList.clear();

        for (int i = 0; i < tableParametersArray.length; i++) {
            this._tableParametersList.add(tableParametersArray[i]);
        }
    }

    @SuppressWarnings("unused")
    public static TableParameterSet unmarshalTableParameterSet(
            Reader reader)
            throws MarshalException, ValidationException {
        // Builds a new set from the XML in reader through Castor.
        return (TableParameterSet) Unmarshaller.unmarshal(
                TableParameterSet.class, reader);
    }

    @SuppressWarnings("unused")
    public void validate()
            throws ValidationException {
        // A fresh Validator each call checks the set against its Castor descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}

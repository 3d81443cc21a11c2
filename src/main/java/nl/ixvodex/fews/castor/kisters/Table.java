/*
 * Wraps an ordered list of TablePoint entries as one Castor-mapped object. Callers fill the list
 * through the add and set methods and read it back by index, as an array or as an enumeration,
 * while marshal and unmarshalTable turn it into or out of XML. Every accessor works on the same
 * ArrayList, kept in insertion order with no size limit or duplicate check.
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

public class Table implements Serializable {
    /**
     * Raw list; reads cast each element back to TablePoint.
     */
    private ArrayList _tablePointList;

    public Table() {
        super();
        this._tablePointList = new ArrayList();
    }

    public void addTablePoint(TablePoint vTablePoint)
            throws IndexOutOfBoundsException {
        this._tablePointList.add(vTablePoint);
    }

    public void addTablePoint(
            int index,
            TablePoint vTablePoint)
            throws IndexOutOfBoundsException {
        // Inserts at the index and shifts later points; the index may be 0 to
        // getTablePointCount(), and anything else makes the list throw IndexOutOfBoundsException.
        this._tablePointList.add(index, vTablePoint);
    }

    public void clearTablePoint() {
        this._tablePointList.clear();
    }

    public Enumeration enumerateTablePoint() {
        // Enumerates the live list, not a copy.
        return new IteratorEnumeration(this._tablePointList.iterator());
    }

    /**
     * An index outside 0 to getTablePointCount() minus one ends in IndexOutOfBoundsException.
     */
    @SuppressWarnings({"IndexOfReplaceableByContains", "unused"})
    public TablePoint getTablePoint(
            int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._tablePointList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TablePoint) _tablePointList.get(index);
    }

    /**
     * Returns a new array with the same TablePoint references in list order, zero-length when
     * empty.
     */
    @SuppressWarnings("unused")
    public TablePoint[] getTablePoint() {
        int size = this._tablePointList.size();
        TablePoint[] mArray = new TablePoint[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TablePoint) _tablePointList.get(index);
        }
        return mArray;
    }

    @SuppressWarnings("unused")
    public int getTablePointCount() {
        return this._tablePointList.size();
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
    public boolean removeTablePoint(TablePoint vTablePoint) {
        // Removes the first point equal by equals and returns false if none matches.
        return this._tablePointList.remove(vTablePoint);
    }

    /**
     * Overwrites an existing point; any index outside 0 to count minus one throws
     * IndexOutOfBoundsException.
     */
    @SuppressWarnings("unused")
    public void setTablePoint(
            int index,
            TablePoint vTablePoint)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._tablePointList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._tablePointList.set(index, vTablePoint);
    }

    /**
     * Clears before copying, so a null array throws NullPointerException with the list already
     * empty.
     */
    @SuppressWarnings("unused")
    public void setTablePoint(
            TablePoint[] tablePointArray) {
        //-- copy array
        this._tablePointList.clear();

        for (int i = 0; i < tablePointArray.length; i++) {
            this._tablePointList.add(tablePointArray[i]);
        }
    }

    @SuppressWarnings("unused")
    public static Table unmarshalTable(Reader reader)
            throws MarshalException, ValidationException {
        // Builds a new Table from the XML in reader through Castor.
        return (Table) Unmarshaller.unmarshal(Table.class, reader);
    }

    @SuppressWarnings("unused")
    public void validate()
            throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}

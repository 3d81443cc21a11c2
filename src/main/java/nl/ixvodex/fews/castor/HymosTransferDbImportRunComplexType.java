/*
 * Holds an ordered list of import tasks, each a HymosTransferDbImportRunTaskComplexType, for
 * Castor XML binding. All access goes through single, indexed and bulk methods on a raw ArrayList,
 * with casts back to the task type on every read. Marshal and unmarshal pass the whole object
 * graph to Castor, and validate runs Castor's Validator, which isValid reduces to a boolean.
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

public class HymosTransferDbImportRunComplexType implements Serializable {
    /**
     * Created in the constructor and only cleared or refilled afterwards, so it is never null;
     * reads cast each element to the task type, so only task objects should go in.
     */
    private ArrayList _importList;

    public HymosTransferDbImportRunComplexType() {
        super();
        this._importList = new ArrayList();
    }

    /**
     * Appends at the end; ArrayList keeps nulls and duplicates as given.
     */
    public void add_import(HymosTransferDbImportRunTaskComplexType vImport) throws IndexOutOfBoundsException {
        this._importList.add(vImport);
    }

    public void add_import(int index, HymosTransferDbImportRunTaskComplexType vImport)
            throws IndexOutOfBoundsException {
        // The index may run from 0 to the current size, where size appends; other values make
        // ArrayList throw IndexOutOfBoundsException and the list stays unchanged.
        this._importList.add(index, vImport);
    }

    public void clear_import() {
        this._importList.clear();
    }

    public Enumeration enumerate_import() {
        // The enumeration walks the live list, so adding or removing while enumerating makes the
        // iterator throw ConcurrentModificationException on its next step.
        return new IteratorEnumeration(this._importList.iterator());
    }

    public HymosTransferDbImportRunTaskComplexType get_import(int index)
            throws IndexOutOfBoundsException {
        // Out-of-range indexes end in IndexOutOfBoundsException, thrown either here or by
        // ArrayList.get.
        if ((index >= 0) && (index <= this._importList.size())) {
            return (HymosTransferDbImportRunTaskComplexType) this._importList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Builds a new array of the current elements in order: with three tasks it has length 3, and
     * changing an array slot leaves the list untouched, though the task objects are shared.
     */
    public HymosTransferDbImportRunTaskComplexType[] get_import() {
        int size = this._importList.size();
        HymosTransferDbImportRunTaskComplexType[] mArray = new HymosTransferDbImportRunTaskComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (HymosTransferDbImportRunTaskComplexType) this._importList.get(index);
        }
        return mArray;
    }

    public int get_importCount() {
        return this._importList.size();
    }

    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException ex) {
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

    /**
     * Removes only the first element equal to the argument by equals and reports whether one was
     * found.
     */
    public boolean remove_import(HymosTransferDbImportRunTaskComplexType vImport) {
        boolean removed = this._importList.remove(vImport);
        return removed;
    }

    public void set_import(int index, HymosTransferDbImportRunTaskComplexType vImport)
            throws IndexOutOfBoundsException {
        // Overwrites an existing slot, so the count stays the same; bad indexes end in
        // IndexOutOfBoundsException.
        if ((index >= 0) && (index <= this._importList.size())) {
            this._importList.set(index, vImport);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Replaces the whole content: the list is cleared, then refilled in array order; a null array
     * throws NullPointerException after the clear, leaving the list empty.
     */
    public void set_import(HymosTransferDbImportRunTaskComplexType[] vImportArray) {
        this._importList.clear();
        for (int i = 0; i < vImportArray.length; i++) {
            this._importList.add(vImportArray[i]);
        }
    }

    public static HymosTransferDbImportRunComplexType unmarshalHymosTransferDbImportRunComplexType(Reader r)
            throws MarshalException, ValidationException {
        return (HymosTransferDbImportRunComplexType) Unmarshaller
                .unmarshal(HymosTransferDbImportRunComplexType.class, r);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}

/*
 * Holds an ordered list of ImportRunComplexType imports and is bound to XML by Castor. The list is
 * reached through typed add, get, set, remove, clear and enumerate methods that cast elements from
 * a raw ArrayList. unmarshalImportRun reads a whole run from a Reader, marshal writes it back to a
 * Writer or SAX handler, and validate or isValid check it with Castor's Validator.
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

public class ImportRun implements Serializable {
    /**
     * Created in the constructor and only cleared or refilled afterwards, so it is never null;
     * reads cast each element to ImportRunComplexType.
     */
    private ArrayList _importList;

    public ImportRun() {
        super();
        this._importList = new ArrayList();
    }

    public void add_import(ImportRunComplexType vImport)
            throws IndexOutOfBoundsException {
        this._importList.add(vImport);
    }

    /**
     * Valid indexes run from 0 to the current size, where size appends; others throw
     * IndexOutOfBoundsException from ArrayList.
     */
    public void add_import(int index, ImportRunComplexType vImport)
            throws IndexOutOfBoundsException {
        this._importList.add(index, vImport);
    }

    public void clear_import() {
        this._importList.clear();
    }

    public Enumeration enumerate_import() {
        // Walks the live list, so modifying it during enumeration makes the iterator throw
        // ConcurrentModificationException.
        return new IteratorEnumeration(this._importList.iterator());
    }

    public ImportRunComplexType get_import(int index)
            throws IndexOutOfBoundsException {
        // Out-of-range indexes end in IndexOutOfBoundsException, thrown here or by ArrayList.get.
        if ((index >= 0) && (index <= this._importList.size())) {
            return (ImportRunComplexType) this._importList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Copies the elements into a new array of the list's size, zero-length when empty; the import
     * objects themselves are shared, not copied.
     */
    public ImportRunComplexType[] get_import() {
        int size = this._importList.size();
        ImportRunComplexType[] mArray = new ImportRunComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ImportRunComplexType) this._importList.get(index);
        }
        return mArray;
    }

    public int get_importCount() {
        return this._importList.size();
    }

    /**
     * Converts a ValidationException into false; other exceptions pass through.
     */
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
     * Removes the first element equal to the argument by equals and returns whether a match
     * existed.
     */
    public boolean remove_import(ImportRunComplexType vImport) {
        boolean removed = this._importList.remove(vImport);
        return removed;
    }

    public void set_import(int index, ImportRunComplexType vImport)
            throws IndexOutOfBoundsException {
        if ((index >= 0) && (index <= this._importList.size())) {
            this._importList.set(index, vImport);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The list is cleared first and then refilled in array order; a null array throws
     * NullPointerException after the clear.
     */
    public void set_import(ImportRunComplexType[] vImportArray) {
        this._importList.clear();
        for (int i = 0; i < vImportArray.length; i++) {
            this._importList.add(vImportArray[i]);
        }
    }

    /**
     * Reads one run from the Reader and casts Castor's Object result to ImportRun; unreadable
     * input gives MarshalException.
     */
    public static ImportRun unmarshalImportRun(Reader r) throws MarshalException, ValidationException {
        return (ImportRun) Unmarshaller.unmarshal(ImportRun.class, r);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}

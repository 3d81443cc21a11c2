package nl.ixvodex.fews.castor.archive;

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

/**
 * list relative file paths of modifiers
 */
public class AppliedModifiersComplexType implements Serializable {
    /**
     * Untyped list of String paths. Every accessor casts its elements to String, so anything else
     * stored here fails on read.
     */
    private ArrayList _relativeFilePathList;

    public AppliedModifiersComplexType() {
        super();
        this._relativeFilePathList = new ArrayList();
    }

    /**
     * 
     * 
     * @param vRelativeFilePath
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRelativeFilePath(final String vRelativeFilePath)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end; list order is the order the elements are written on marshal.
        // Duplicate paths are kept.
        this._relativeFilePathList.add(vRelativeFilePath);
    }

    /**
     * 
     * 
     * @param index
     * @param vRelativeFilePath
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRelativeFilePath(final int index, final String vRelativeFilePath)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later paths right. ArrayList throws
        // IndexOutOfBoundsException when index is below 0 or above the current size.
        this._relativeFilePathList.add(index, vRelativeFilePath);
    }

    /**
     * Method clearRelativeFilePath.
     */
    public void clearRelativeFilePath() {
        this._relativeFilePathList.clear();
    }

    /**
     * Method enumerateRelativeFilePath.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public Enumeration enumerateRelativeFilePath() {
        // Backed by the live list iterator, so changing the list while enumerating can throw
        // ConcurrentModificationException.
        return new IteratorEnumeration(this._relativeFilePathList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the field at the specified index
     */
    public String getRelativeFilePath(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._relativeFilePathList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _relativeFilePathList.get(index);
    }

    /**
     * Method getRelativeFilePath.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public String[] getRelativeFilePath() {
        int size = this._relativeFilePathList.size();
        // Builds a new array on each call, so writing into it does not change the list. An empty
        // list gives a zero-length array, not null.
        String[] mArray = new String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _relativeFilePathList.get(index);
        }

        return mArray;
    }

    /**
     * Method getRelativeFilePathCount.
     * 
     * @return the size of this collection
     */
    public int getRelativeFilePathCount() {
        return this._relativeFilePathList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final Writer out)
    throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vRelativeFilePath
     * @return true if the object was removed from the collection.
     */
    public boolean removeRelativeFilePath(final String vRelativeFilePath) {
        // Removes only the first path equal to the argument; any further duplicates stay in the
        // list.
        boolean removed = _relativeFilePathList.remove(vRelativeFilePath);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vRelativeFilePath
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRelativeFilePath(final int index, final String vRelativeFilePath)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._relativeFilePathList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._relativeFilePathList.set(index, vRelativeFilePath);
    }

    /**
     * 
     * 
     * @param vRelativeFilePathArray
     */
    public void setRelativeFilePath(final String[] vRelativeFilePathArray) {
        //-- copy array
        _relativeFilePathList.clear();

        // Replaces the whole list with the array contents in array order. A null array throws
        // NullPointerException after the list has already been cleared.
        for (int i = 0; i < vRelativeFilePathArray.length; i++) {
            this._relativeFilePathList.add(vRelativeFilePathArray[i]);
        }
    }

    /**
     * Method unmarshalAppliedModifiersComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.archive.AppliedModifiersComplexType
     */
    public static AppliedModifiersComplexType unmarshalAppliedModifiersComplexType(final Reader reader)
    throws MarshalException, ValidationException {
        return (AppliedModifiersComplexType) Unmarshaller.unmarshal(AppliedModifiersComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate()
    throws ValidationException {
        Validator validator = new Validator();
        // Applies the descriptor rules: at least one path, each at most 255 characters, with no
        // whitespace at the start or end.
        validator.validate(this);
    }

}

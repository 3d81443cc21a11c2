/*
 * Keeps an ordered, growable list of AnnotationValueTypesComplexTypeItem entries. It offers
 * indexed access, replacement of the whole list from an array, copying out to an array,
 * enumeration, and Castor helpers to marshal, unmarshal and validate. The items are stored by
 * reference in a raw ArrayList and cast back to the item type whenever they are read.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class AnnotationValueTypesComplexType implements Serializable {
    /**
     * The list is untyped, so every read casts; the typed methods admit only items or null, and
     * null entries can be added.
     */
    private java.util.ArrayList _items = new java.util.ArrayList();

    public void addAnnotationValueTypesComplexTypeItem(AnnotationValueTypesComplexTypeItem vAnnotationValueTypesComplexTypeItem)
            throws IndexOutOfBoundsException {
        _items.add(vAnnotationValueTypesComplexTypeItem);
    }

    public void addAnnotationValueTypesComplexTypeItem(int index, AnnotationValueTypesComplexTypeItem vAnnotationValueTypesComplexTypeItem)
            throws IndexOutOfBoundsException {
        // Inserting shifts later items up by one. ArrayList itself throws
        // IndexOutOfBoundsException when index is below zero or above the size.
        _items.add(index, vAnnotationValueTypesComplexTypeItem);
    }

    public void clearAnnotationValueTypesComplexTypeItem() {
        _items.clear();
    }

    public Enumeration enumerateAnnotationValueTypesComplexTypeItem() {
        // The enumeration walks the live list, so the list must not be changed while it is being
        // enumerated.
        return new org.exolab.castor.util.IteratorEnumeration(_items.iterator());
    }

    public AnnotationValueTypesComplexTypeItem getAnnotationValueTypesComplexTypeItem(int index)
            throws IndexOutOfBoundsException {
        // Negative indexes are rejected here; an index equal to or past the size is rejected by
        // ArrayList.get, which also throws IndexOutOfBoundsException.
        if (index < 0 || index > _items.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (AnnotationValueTypesComplexTypeItem) _items.get(index);
    }

    /**
     * Returns a new array of exactly the current size, for example length 3 for three items and
     * length 0 for an empty list. The array is a copy, but the items in it are the same objects
     * held by the list.
     */
    public AnnotationValueTypesComplexTypeItem[] getAnnotationValueTypesComplexTypeItem() {
        int size = _items.size();
        AnnotationValueTypesComplexTypeItem[] mArray = new AnnotationValueTypesComplexTypeItem[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (AnnotationValueTypesComplexTypeItem) _items.get(index);
        }

        return mArray;
    }

    public int getAnnotationValueTypesComplexTypeItemCount() {
        return _items.size();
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

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeAnnotationValueTypesComplexTypeItem(AnnotationValueTypesComplexTypeItem vAnnotationValueTypesComplexTypeItem) {
        // Removes only the first match. Because the item class does not override equals, the match
        // is by reference, and false means the item was not in the list.
        boolean removed = _items.remove(vAnnotationValueTypesComplexTypeItem);
        return removed;
    }

    public void setAnnotationValueTypesComplexTypeItem(int index, AnnotationValueTypesComplexTypeItem vAnnotationValueTypesComplexTypeItem)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _items.size()) {
            throw new IndexOutOfBoundsException();
        }

        // ArrayList.set also rejects index equal to the size, so this replaces an existing entry
        // and never appends.
        _items.set(index, vAnnotationValueTypesComplexTypeItem);
    }

    public void setAnnotationValueTypesComplexTypeItem(AnnotationValueTypesComplexTypeItem[] vAnnotationValueTypesComplexTypeItemArray) {
        // -- copy array
        _items.clear();

        // A null array throws NullPointerException here, after the list has already been cleared.
        for (int i = 0; i < vAnnotationValueTypesComplexTypeItemArray.length; i++) {
            _items.add(vAnnotationValueTypesComplexTypeItemArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.AnnotationValueTypesComplexType unmarshalAnnotationValueTypesComplexType(Reader reader)
            throws MarshalException, ValidationException {
        // The class argument tells Castor which root type to build, so the result can be cast to
        // this type.
        return (nl.ixvodex.fews.castor.AnnotationValueTypesComplexType) Unmarshaller.unmarshal(AnnotationValueTypesComplexType.class,reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}

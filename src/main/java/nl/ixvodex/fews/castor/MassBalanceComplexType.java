/*
 * Holds an ordered list of mass-balance items behind the list-style accessors that
 * Castor-generated types expose. Every item method reads or changes the single _items list, so the
 * array getter, the enumeration and the count all see the same contents in insertion order.
 * Checking and XML conversion are handed to Castor's Validator, Marshaller and Unmarshaller, with
 * isValid as a boolean wrapper around validate.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class MassBalanceComplexType implements java.io.Serializable {
    /**
     * A raw list that is meant to hold only MassBalanceComplexTypeItem objects; the getters cast
     * each element back when reading.
     */
    private java.util.ArrayList _items;

    public MassBalanceComplexType() {
        super();
        _items = new ArrayList<>();
    }

    public void addMassBalanceComplexTypeItem(MassBalanceComplexTypeItem vMassBalanceComplexTypeItem) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; a null item is stored like any other element.
        _items.add(vMassBalanceComplexTypeItem);
    }

    public void addMassBalanceComplexTypeItem(int index, MassBalanceComplexTypeItem vMassBalanceComplexTypeItem) throws java.lang.IndexOutOfBoundsException {
        // ArrayList inserts at the position and shifts later items right; it throws
        // IndexOutOfBoundsException for an index below zero or above the size, for example 3 on a
        // list of two.
        _items.add(index, vMassBalanceComplexTypeItem);
    }

    public void clearMassBalanceComplexTypeItem() {
        _items.clear();
    }

    public java.util.Enumeration enumerateMassBalanceComplexTypeItem() {
        // The enumeration walks the live list, so changing the list while enumerating makes the
        // underlying iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(_items.iterator());
    }

    public MassBalanceComplexTypeItem getMassBalanceComplexTypeItem(int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( index < 0 || index > _items.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (MassBalanceComplexTypeItem) _items.get(index);
    }

    /**
     * Builds a fresh array on every call, so replacing array slots does not change the list,
     * though the items themselves are shared; an empty list gives a zero-length array.
     */
    public MassBalanceComplexTypeItem[] getMassBalanceComplexTypeItem() {
        int size = _items.size();
        MassBalanceComplexTypeItem[] mArray = new MassBalanceComplexTypeItem[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (MassBalanceComplexTypeItem) _items.get(index);
        }
        return mArray;
    }

    public int getMassBalanceComplexTypeItemCount() {
        return _items.size();
    }

    public boolean isValid() {
        // Only ValidationException is turned into false; any other exception thrown by validate
        // propagates to the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeMassBalanceComplexTypeItem(MassBalanceComplexTypeItem vMassBalanceComplexTypeItem) {
        // Removes the first element equal to the argument and reports whether such an element was
        // found.
        return _items.remove(vMassBalanceComplexTypeItem);
    }

    public void setMassBalanceComplexTypeItem(int index, MassBalanceComplexTypeItem vMassBalanceComplexTypeItem) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ( index < 0 || index > _items.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the item in place, so the list keeps its size.
        _items.set(index, vMassBalanceComplexTypeItem);
    }

    public void setMassBalanceComplexTypeItem(MassBalanceComplexTypeItem[] massBalanceComplexTypeItemArray) {
        //-- copy array
        _items.clear();
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty; null elements are copied unchanged.
        for (int i = 0; i < massBalanceComplexTypeItemArray.length; i++) {
            _items.add(massBalanceComplexTypeItemArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.MassBalanceComplexType unmarshalMassBalanceComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance from the XML on the reader; the cast matches the class
        // passed in.
        return (nl.ixvodex.fews.castor.MassBalanceComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MassBalanceComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call and checks this object using Castor's class
        // descriptors.
        Validator validator = new Validator();
        validator.validate(this);
    }
}

/*
 * Holds an ordered, growable list of MassBalanceComplexTypeItem entries and converts the whole
 * object to and from XML with Castor. Every add, get, set, remove and clear method works directly
 * on one ArrayList. Reading comes from the static unmarshal factory, and writing comes from the
 * two marshal overloads. isValid reports whether validate throws a ValidationException.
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

public class MassBalanceComplexType implements Serializable {

    /**
     * Backing list for the items. It is created empty in the constructor and never reassigned, so
     * it is never null. Insertion order and duplicates are kept as given.
     */
    private ArrayList _items;

    public MassBalanceComplexType() {
        super();
        _items = new ArrayList();
    } // -- nl.ixvodex.fews.castor.MassBalanceComplexType()

    public void addMassBalanceComplexTypeItem(final MassBalanceComplexTypeItem vMassBalanceComplexTypeItem)
            throws IndexOutOfBoundsException {
        _items.add(vMassBalanceComplexTypeItem);
    } // -- void addMassBalanceComplexTypeItem(MassBalanceComplexTypeItem)

    public void addMassBalanceComplexTypeItem(final int index, final MassBalanceComplexTypeItem vMassBalanceComplexTypeItem)
            throws IndexOutOfBoundsException {
        // Inserts at the index and shifts later items one place right. ArrayList accepts indexes
        // from 0 through the current size and throws IndexOutOfBoundsException for any other
        // index.
        _items.add(index, vMassBalanceComplexTypeItem);
    } // -- void addMassBalanceComplexTypeItem(int, MassBalanceComplexTypeItem)

    public void clearMassBalanceComplexTypeItem() {
        _items.clear();
    } // -- void clearMassBalanceComplexTypeItem()

    public Enumeration enumerateMassBalanceComplexTypeItem() {
        // Wraps an iterator over the live list rather than a copy, so the enumeration walks the
        // current contents.
        return new IteratorEnumeration(_items.iterator());
    } // -- Enumeration enumerateMassBalanceComplexTypeItem()

    public MassBalanceComplexTypeItem getMassBalanceComplexTypeItem(final int index) throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _items.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The check above rejects negative indexes and indexes past the size. An index equal to
        // the size passes it, and ArrayList.get then throws IndexOutOfBoundsException itself. With
        // three items, index 3 and index -1 both throw.
        return (MassBalanceComplexTypeItem) _items.get(index);
    } // -- MassBalanceComplexTypeItem getMassBalanceComplexTypeItem(int)

    public MassBalanceComplexTypeItem[] getMassBalanceComplexTypeItem() {
        final int size = _items.size();
        // Builds a fresh array with exactly size slots and copies the references in order.
        // Replacing a slot in the returned array does not touch the list, but the elements are the
        // stored item objects themselves.
        final MassBalanceComplexTypeItem[] mArray = new MassBalanceComplexTypeItem[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (MassBalanceComplexTypeItem) _items.get(index);
        }
        return mArray;
    } // -- MassBalanceComplexTypeItem[] getMassBalanceComplexTypeItem()

    public int getMassBalanceComplexTypeItemCount() {
        return _items.size();
    } // -- int getMassBalanceComplexTypeItemCount()

    public boolean isValid() {
        try {
            // Only a ValidationException becomes false; any other exception thrown by validate
            // propagates to the caller.
            validate();
        } catch (final ValidationException vex) {
            return false;
        }
        return true;
    } // -- boolean isValid()

    public void marshal(final Writer out) throws MarshalException, ValidationException {
        // Castor's Marshaller writes this object as XML to the writer.
        Marshaller.marshal(this, out);
    } // -- void marshal(java.io.Writer)

    public void marshal(final ContentHandler handler) throws IOException, MarshalException,
            ValidationException {
        // Same as the writer overload, but Castor emits the XML as SAX events to the handler.
        Marshaller.marshal(this, handler);
    } // -- void marshal(org.xml.sax.ContentHandler)

    public boolean removeMassBalanceComplexTypeItem(final MassBalanceComplexTypeItem vMassBalanceComplexTypeItem) {
        // ArrayList.remove(Object) drops only the first element equal to the argument. It returns
        // false and leaves the list unchanged when nothing matches.
        final boolean removed = _items.remove(vMassBalanceComplexTypeItem);
        return removed;
    } // -- boolean removeMassBalanceComplexTypeItem(MassBalanceComplexTypeItem)

    public void setMassBalanceComplexTypeItem(final int index, final MassBalanceComplexTypeItem vMassBalanceComplexTypeItem)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _items.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place without changing the size. An index equal to the size
        // passes the check above, but ArrayList.set then throws IndexOutOfBoundsException.
        _items.set(index, vMassBalanceComplexTypeItem);
    } // -- void setMassBalanceComplexTypeItem(int, MassBalanceComplexTypeItem)

    public void setMassBalanceComplexTypeItem(final MassBalanceComplexTypeItem[] MassBalanceComplexTypeItemArray) {
        //-- copy array
        _items.clear();

        // The list is cleared before the array is read, so a null array leaves the list empty and
        // throws NullPointerException. For an array of two items, the list ends with exactly those
        // two items in the same order.
        for (int i = 0; i < MassBalanceComplexTypeItemArray.length; i++) {
            _items.add(MassBalanceComplexTypeItemArray[i]);
        }
    } // -- void setMassBalanceComplexTypeItem(MassBalanceComplexTypeItem[])

    public static MassBalanceComplexType unmarshalMassBalanceComplexType(final Reader reader) throws MarshalException,
            ValidationException {
        // Castor builds a new instance from the XML read through the reader, and the result is
        // cast to this class.
        return (MassBalanceComplexType) Unmarshaller.unmarshal(MassBalanceComplexType.class, reader);
    } // -- nl.ixvodex.fews.castor.MassBalanceComplexType unmarshalMassBalanceComplexType(java.io.Reader)

    public void validate() throws ValidationException {
        // A new Castor Validator is created on each call and checks this object, throwing
        // ValidationException when the check fails.
        final Validator validator = new Validator();
        validator.validate(this);
    } // -- void validate()

}

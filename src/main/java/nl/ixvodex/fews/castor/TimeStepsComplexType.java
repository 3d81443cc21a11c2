/*
 * Keeps an ordered, growable list of TimeStepsComplexTypeItem entries and converts it to and from
 * XML with Castor. Callers fill the list through the add, set and remove methods. They read it by
 * index, as a copied array or through an enumeration. They then either marshal it to a Writer or
 * SAX ContentHandler, or get a new instance from a Reader with the static unmarshal method.
 * validate runs Castor's Validator over the object, and isValid turns that check into a boolean.
 */
package nl.ixvodex.fews.castor;

import org.xml.sax.ContentHandler;

public class TimeStepsComplexType implements java.io.Serializable {

    /**
     * Backing list in insertion order. It is a raw type, so every read casts to
     * TimeStepsComplexTypeItem. Duplicates and nulls are accepted.
     */
    private java.util.ArrayList _items = new java.util.ArrayList();


    public TimeStepsComplexType() {
        super();
    }

    public void addTimeStepsComplexTypeItem(final TimeStepsComplexTypeItem timeStepsComplexTypeItem) throws IndexOutOfBoundsException {
        _items.add(timeStepsComplexTypeItem);
    }

    /**
     * Inserts at index and shifts later items right. ArrayList accepts 0 through size, so an index
     * equal to size appends and any other index throws IndexOutOfBoundsException.
     */
    public void addTimeStepsComplexTypeItem(final int index, final TimeStepsComplexTypeItem timeStepsComplexTypeItem) throws IndexOutOfBoundsException {
        _items.add(index, timeStepsComplexTypeItem);
    }

    public void clearTimeStepsComplexTypeItem() {
        _items.clear();
    }

    /**
     * Wraps the list's own iterator, so the enumeration reads the live list rather than a
     * snapshot.
     */
    public java.util.Enumeration enumerateTimeStepsComplexTypeItem() {
        return new org.exolab.castor.util.IteratorEnumeration(_items.iterator());
    }

    /**
     * Negative indices are rejected here. An index equal to size passes this check and is then
     * rejected by ArrayList.get, so both paths end in IndexOutOfBoundsException.
     */
    public TimeStepsComplexTypeItem getTimeStepsComplexTypeItem(final int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _items.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (TimeStepsComplexTypeItem) _items.get(index);
    }

    /**
     * Copies into a fresh array of the current size, so editing the array leaves the list
     * unchanged. An empty list yields a zero-length array.
     */
    public TimeStepsComplexTypeItem[] getTimeStepsComplexTypeItem() {
        final int size = _items.size();
        final TimeStepsComplexTypeItem[] mArray = new TimeStepsComplexTypeItem[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeStepsComplexTypeItem) _items.get(index);
        }

        return mArray;
    }

    public int getTimeStepsComplexTypeItemCount() {
        return _items.size();
    }

    /**
     * Maps a ValidationException from validate to false. Any other exception still propagates.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first element equal to the argument and reports whether one was found.
     */
    public boolean removeTimeStepsComplexTypeItem(final TimeStepsComplexTypeItem timeStepsComplexTypeItem) {
        final boolean removed = _items.remove(timeStepsComplexTypeItem);
        return removed;
    }

    /**
     * Replaces in place without changing the size. As with the indexed getter, an index equal to
     * size passes this check and ArrayList.set then throws.
     */
    public void setTimeStepsComplexTypeItem(final int index, final TimeStepsComplexTypeItem timeStepsComplexTypeItem) throws IndexOutOfBoundsException {
        if (index < 0 || index > _items.size()) {
            throw new IndexOutOfBoundsException();
        }
        _items.set(index, timeStepsComplexTypeItem);
    }

    /**
     * Clears before copying, so the list ends up holding exactly the array's contents. A null
     * array throws only after the old items are already gone.
     */
    public void setTimeStepsComplexTypeItem(final TimeStepsComplexTypeItem[] timeStepsComplexTypeItemArray) {
        _items.clear();

        for (int i = 0; i < timeStepsComplexTypeItemArray.length; i++) {
            _items.add(timeStepsComplexTypeItemArray[i]);
        }
    }

    /**
     * Castor builds and returns a new instance from the XML read from reader, mapped onto this
     * class.
     */
    public static TimeStepsComplexType unmarshalTimeStepsComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (TimeStepsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(TimeStepsComplexType.class, reader);
    }

    /**
     * A new Validator is created on each call and checks this object, throwing ValidationException
     * when a rule is broken.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

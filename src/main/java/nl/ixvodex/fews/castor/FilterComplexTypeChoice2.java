/*
 * Holds one alternative of a filter choice as a Castor-bound bean: two group objects and an
 * ordered list of ChildComplexType entries. The list is created in the constructor, and every
 * child accessor reads or changes that same list. marshal, unmarshal and validate hand the work to
 * Castor's Marshaller, Unmarshaller and a new Validator, which use the matching descriptor to know
 * the element layout.
 */
package nl.ixvodex.fews.castor;

import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

@SuppressWarnings({"ReturnOfCollectionOrArrayField", "AssignmentToCollectionOrArrayFieldFromParameter"})
public class FilterComplexTypeChoice2 implements java.io.Serializable {
    private FilterComplexTypeChoice2Sequence _filterComplexTypeChoice2Sequence;
    private FilterComplexTypeChoice2Sequence2 _filterComplexTypeChoice2Sequence2;
    // The list is a raw ArrayList, so elements are stored as Object and cast back to
    // ChildComplexType on read.
    private java.util.ArrayList _childList;

    public FilterComplexTypeChoice2() {
        super();
        // Every list method relies on this list being non-null from construction onward.
        _childList = new java.util.ArrayList<>();
    }

    public void addChild(final ChildComplexType vChild) throws IndexOutOfBoundsException {
        _childList.add(vChild);
    }

    public void addChild(final int index, final ChildComplexType vChild) throws IndexOutOfBoundsException {
        // The index may be from 0 to the current count; ArrayList throws IndexOutOfBoundsException
        // outside that range.
        _childList.add(index, vChild);
    }

    public void clearChild() {
        _childList.clear();
    }

    // The enumeration walks the live list, so adding or removing children while enumerating makes
    // the iterator throw ConcurrentModificationException.
    public Enumeration enumerateChild() {
        return new IteratorEnumeration(_childList.iterator());
    }

    public ChildComplexType getChild(final int index) throws IndexOutOfBoundsException {
        // An out-of-range index ends in IndexOutOfBoundsException, either from this check or from
        // the list lookup.
        if (index < 0 || index > _childList.size()) throw new IndexOutOfBoundsException();
        return (ChildComplexType) _childList.get(index);
    }

    public ChildComplexType[] getChild() {
        final int size = _childList.size();
        // The array is a fresh copy, so changing it does not change the list, but the child
        // objects themselves are shared.
        final ChildComplexType[] mArray = new ChildComplexType[size];
        for (int index = 0; index < size; index++) mArray[index] = (ChildComplexType) _childList.get(index);
        return mArray;
    }

    public int getChildCount() {
        return _childList.size();
    }

    public FilterComplexTypeChoice2Sequence getFilterComplexTypeChoice2Sequence() {
        return _filterComplexTypeChoice2Sequence;
    }

    public FilterComplexTypeChoice2Sequence2 getFilterComplexTypeChoice2Sequence2() {
        return _filterComplexTypeChoice2Sequence2;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            // Only a ValidationException turns into false; any other exception from validate
            // propagates.
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeChild(final ChildComplexType vChild) {
        // Removal uses equals, takes out only the first match, and returns false when nothing
        // matched.
        return _childList.remove(vChild);
    }

    public void setChild(final int index, final ChildComplexType vChild) throws IndexOutOfBoundsException {
        if (index < 0 || index > _childList.size()) throw new IndexOutOfBoundsException();
        _childList.set(index, vChild);
    }

    public void setChild(final ChildComplexType[] vChildArray) {
        // The list is cleared before the array is read, so a null array leaves the list empty and
        // then throws NullPointerException.
        _childList.clear();
        for (int i = 0; i < vChildArray.length; i++) _childList.add(vChildArray[i]);
    }

    public void setFilterComplexTypeChoice2Sequence(final FilterComplexTypeChoice2Sequence filterComplexTypeChoice2Sequence
    ) {
        _filterComplexTypeChoice2Sequence = filterComplexTypeChoice2Sequence;
    }

    public void setFilterComplexTypeChoice2Sequence2(final FilterComplexTypeChoice2Sequence2
                                                             filterComplexTypeChoice2Sequence2) {
        _filterComplexTypeChoice2Sequence2 = filterComplexTypeChoice2Sequence2;
    }

    public static FilterComplexTypeChoice2 unmarshalFilterComplexTypeChoice2(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the object from the reader, and the cast assumes the root maps to this
        // class.
        return (FilterComplexTypeChoice2) Unmarshaller.unmarshal(FilterComplexTypeChoice2.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        Validator v = new Validator();
        v.validate(this);
    }

}

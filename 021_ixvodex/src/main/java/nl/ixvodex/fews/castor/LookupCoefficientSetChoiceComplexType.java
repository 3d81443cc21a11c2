package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds three independent lists: simple table sets, two-dimensional lookup sets and multiple-table
 * sets, which are stored under the twoDimensionalTable name. None of the methods below stops more
 * than one list from being filled at the same time.
 */
public class LookupCoefficientSetChoiceComplexType implements Serializable {

    /**
     * This is a raw list. Only the typed add and set methods keep its elements of one type, and
     * the casting getters depend on that.
     */
    private ArrayList _simpleList = new ArrayList();

    private ArrayList _twoDimensionalLookupList = new ArrayList();

    private ArrayList _twoDimensionalTableList = new ArrayList();


    /**
     * All three lists start empty and are never null, so on a new instance the counts are 0 and
     * the array getters return zero-length arrays.
     */
    public LookupCoefficientSetChoiceComplexType() {
        super();
    }


    /**
     *
     *
     * @param vSimple
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSimple(final SimpleTableLookupCoefficientSetComplexType vSimple)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate elements are stored as given.
        _simpleList.add(vSimple);
    }

    /**
     *
     *
     * @param index
     * @param vSimple
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSimple(final int index, final SimpleTableLookupCoefficientSetComplexType vSimple)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later elements up by one. The list throws IndexOutOfBoundsException
        // for an index below 0 or above the current size. With 2 elements, index 2 appends and
        // index 3 throws.
        _simpleList.add(index, vSimple);
    }

    /**
     *
     *
     * @param vTwoDimensionalLookup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTwoDimensionalLookup(final TwoDimensionalLookupCoefficientSetComplexType vTwoDimensionalLookup)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, keeping null and duplicate elements.
        _twoDimensionalLookupList.add(vTwoDimensionalLookup);
    }

    /**
     *
     *
     * @param index
     * @param vTwoDimensionalLookup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTwoDimensionalLookup(final int index, final TwoDimensionalLookupCoefficientSetComplexType vTwoDimensionalLookup)
            throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size inclusive, and an index equal to size appends.
        _twoDimensionalLookupList.add(index, vTwoDimensionalLookup);
    }

    /**
     *
     *
     * @param vTwoDimensionalTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTwoDimensionalTable(final MultipleTableLookupCoefficientSetComplexType vTwoDimensionalTable)
            throws java.lang.IndexOutOfBoundsException {
        // The element type is MultipleTableLookupCoefficientSetComplexType, even though the list
        // and method are named for two-dimensional tables.
        _twoDimensionalTableList.add(vTwoDimensionalTable);
    }

    /**
     *
     *
     * @param index
     * @param vTwoDimensionalTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTwoDimensionalTable(final int index, final MultipleTableLookupCoefficientSetComplexType vTwoDimensionalTable)
            throws java.lang.IndexOutOfBoundsException {
        _twoDimensionalTableList.add(index, vTwoDimensionalTable);
    }

    /**
     * Method clearSimple.
     */
    public void clearSimple() {
        // Empties this list only; the other two lists keep their elements.
        _simpleList.clear();
    }

    /**
     * Method clearTwoDimensionalLookup.
     */
    public void clearTwoDimensionalLookup() {
        _twoDimensionalLookupList.clear();
    }

    /**
     * Method clearTwoDimensionalTable.
     */
    public void clearTwoDimensionalTable() {
        _twoDimensionalTableList.clear();
    }

    /**
     * Method enumerateSimple.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateSimple() {
        // The enumeration walks the live list. Adding or removing elements while it is in use
        // makes the list's iterator throw ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(_simpleList.iterator());
    }

    /**
     * Method enumerateTwoDimensionalLookup.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateTwoDimensionalLookup() {
        return new org.exolab.castor.util.IteratorEnumeration(_twoDimensionalLookupList.iterator());
    }

    /**
     * Method enumerateTwoDimensionalTable.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateTwoDimensionalTable() {
        return new org.exolab.castor.util.IteratorEnumeration(_twoDimensionalTableList.iterator());
    }

    /**
     *
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return SimpleTableLookupCoefficientSetComplexType
     */
    public SimpleTableLookupCoefficientSetComplexType getSimple(final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _simpleList.size()) {
            // This cast holds because only the typed add and set methods put elements in this
            // list.
            return (SimpleTableLookupCoefficientSetComplexType) _simpleList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Method getSimple.Returns the contents of the collection in
     * an Array.
     *
     * @return SimpleTableLookupCoefficientSetComplexType[]
     */
    public SimpleTableLookupCoefficientSetComplexType[] getSimple() {
        // The zero-length array only fixes the runtime element type, and toArray allocates a new
        // array of the right size. Callers may change the returned array without affecting the
        // list, but the elements themselves are shared.
        SimpleTableLookupCoefficientSetComplexType[] array = new SimpleTableLookupCoefficientSetComplexType[0];
        return (SimpleTableLookupCoefficientSetComplexType[]) _simpleList.toArray(array);
    }

    /**
     * Method getSimpleCount.
     *
     * @return int
     */
    public int getSimpleCount() {
        return _simpleList.size();
    }

    /**
     *
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return TwoDimensionalLookupCoefficientSetComplexType
     */
    public TwoDimensionalLookupCoefficientSetComplexType getTwoDimensionalLookup(final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _twoDimensionalLookupList.size()) {
            // This cast holds because only the typed add and set methods put elements in this
            // list.
            return (TwoDimensionalLookupCoefficientSetComplexType) _twoDimensionalLookupList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Method getTwoDimensionalLookup.Returns the contents of the
     * collection in an Array.
     *
     * @return TwoDimensionalLookupCoefficientSetComplexType[]
     */
    public TwoDimensionalLookupCoefficientSetComplexType[] getTwoDimensionalLookup() {
        TwoDimensionalLookupCoefficientSetComplexType[] array = new TwoDimensionalLookupCoefficientSetComplexType[0];
        return (TwoDimensionalLookupCoefficientSetComplexType[]) _twoDimensionalLookupList.toArray(array);
    }

    /**
     * Method getTwoDimensionalLookupCount.
     *
     * @return int
     */
    public int getTwoDimensionalLookupCount() {
        return _twoDimensionalLookupList.size();
    }

    /**
     *
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return MultipleTableLookupCoefficientSetComplexType
     */
    public MultipleTableLookupCoefficientSetComplexType getTwoDimensionalTable(final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _twoDimensionalTableList.size()) {
            // This cast holds because only the typed add and set methods put elements in this
            // list.
            return (MultipleTableLookupCoefficientSetComplexType) _twoDimensionalTableList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Method getTwoDimensionalTable.Returns the contents of the
     * collection in an Array.
     *
     * @return MultipleTableLookupCoefficientSetComplexType[]
     */
    public MultipleTableLookupCoefficientSetComplexType[] getTwoDimensionalTable() {
        MultipleTableLookupCoefficientSetComplexType[] array = new MultipleTableLookupCoefficientSetComplexType[0];
        // Returns a new array, so changes to it do not reach the list. The elements are shared.
        return (MultipleTableLookupCoefficientSetComplexType[]) _twoDimensionalTableList.toArray(array);
    }

    /**
     * Method getTwoDimensionalTableCount.
     *
     * @return int
     */
    public int getTwoDimensionalTableCount() {
        return _twoDimensionalTableList.size();
    }

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid() {
        // Returns false on a validation failure and drops the exception's message. Call validate()
        // directly to see which rule failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     *
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Delegates to Castor's static Marshaller. The declared ValidationException means an
        // invalid instance can fail here, not only in validate().
        Marshaller.marshal(this, out);
    }

    /**
     *
     *
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeSimple(final SimpleTableLookupCoefficientSetComplexType vSimple) {
        // Removes the first element equal to the argument and leaves any later duplicates. Returns
        // false and leaves the list unchanged when there is no match.
        boolean removed = _simpleList.remove(vSimple);
        return removed;
    }

    public boolean removeTwoDimensionalLookup(final TwoDimensionalLookupCoefficientSetComplexType vTwoDimensionalLookup) {
        boolean removed = _twoDimensionalLookupList.remove(vTwoDimensionalLookup);
        return removed;
    }

    public boolean removeTwoDimensionalTable(final MultipleTableLookupCoefficientSetComplexType vTwoDimensionalTable) {
        boolean removed = _twoDimensionalTableList.remove(vTwoDimensionalTable);
        return removed;
    }

    /**
     *
     *
     * @param index
     * @param vSimple
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSimple(final int index, final SimpleTableLookupCoefficientSetComplexType vSimple)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index >= 0 && index <= _simpleList.size()) {
            // Replaces in place, so the size does not change.
            _simpleList.set(index, vSimple);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setSimple(final SimpleTableLookupCoefficientSetComplexType[] vSimpleArray) {
        //-- copy array
        _simpleList.clear();

        // The list is cleared before the array is read, so a null array ends in a
        // NullPointerException with this list already empty. Elements are copied into the list one
        // by one, so later changes to the array do not reach it. Null entries are kept.
        for (int i = 0; i < vSimpleArray.length; i++) {
                _simpleList.add(vSimpleArray[i]);
        }
    }

    /**
     *
     *
     * @param index
     * @param vTwoDimensionalLookup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTwoDimensionalLookup(final int index, final TwoDimensionalLookupCoefficientSetComplexType vTwoDimensionalLookup)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index >= 0 && index <= _twoDimensionalLookupList.size()) {
            _twoDimensionalLookupList.set(index, vTwoDimensionalLookup);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setTwoDimensionalLookup(final TwoDimensionalLookupCoefficientSetComplexType[] vTwoDimensionalLookupArray) {
        //-- copy array
        _twoDimensionalLookupList.clear();

        // Clears before reading the array, so a null argument empties the list and then throws.
        // Later changes to the array are not seen.
        for (int i = 0; i < vTwoDimensionalLookupArray.length; i++) {
                _twoDimensionalLookupList.add(vTwoDimensionalLookupArray[i]);
        }
    }

    /**
     *
     *
     * @param index
     * @param vTwoDimensionalTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTwoDimensionalTable(final int index, final MultipleTableLookupCoefficientSetComplexType vTwoDimensionalTable)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index >= 0 && index <= _twoDimensionalTableList.size()) {
            _twoDimensionalTableList.set(index, vTwoDimensionalTable);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setTwoDimensionalTable(final MultipleTableLookupCoefficientSetComplexType[] vTwoDimensionalTableArray) {
        //-- copy array
        _twoDimensionalTableList.clear();

        // Clears before reading the array, so a null argument empties the list and then throws.
        // Later changes to the array are not seen.
        for (int i = 0; i < vTwoDimensionalTableArray.length; i++) {
                _twoDimensionalTableList.add(vTwoDimensionalTableArray[i]);
        }
    }

    /**
     * Method unmarshalLookupCoefficientSetChoiceComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return LookupCoefficientSetChoiceComplexType
     */
    public static nl.ixvodex.fews.castor.LookupCoefficientSetChoiceComplexType unmarshalLookupCoefficientSetChoiceComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // A static factory that builds a new instance from the reader rather than filling an
        // existing one.
        return (nl.ixvodex.fews.castor.LookupCoefficientSetChoiceComplexType)
        Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LookupCoefficientSetChoiceComplexType.class, reader);
    }

    /**
     *
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on every call, so no validation state carries over between
        // calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class FilterComplexTypeChoiceSequence.
 */
@SuppressWarnings("RedundantCast")
public class FilterComplexTypeChoiceSequence implements Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _timeSeriesSetList
     */
    private java.util.ArrayList _timeSeriesSetList;

    /**
     * Field _groupBy
     */
    private nl.ixvodex.fews.castor.GroupByComplexType _groupBy;

    @SuppressWarnings("rawtypes")
    //----------------/
    //- Constructors -/
    //----------------/

    public FilterComplexTypeChoiceSequence() {
        super();
        // The list is created here, so add, clear, count and the array getter never see a null
        // list. An empty group yields a zero-length array.
        this._timeSeriesSetList = new ArrayList();
    }

    /**
     * Method addTimeSeriesSet.
     *
     * @param vTimeSeriesSet
     */
    public void addTimeSeriesSet(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null entries are accepted and stored as given.
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }

    /**
     * Method addTimeSeriesSet.
     *
     * @param index
     * @param vTimeSeriesSet
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(final int index, final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add accepts 0..size inclusive, so index == size appends. Any other index
        // throws IndexOutOfBoundsException.
        this._timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    /**
     * Method clearTimeSeriesSet.
     */
    public void clearTimeSeriesSet() {
        this._timeSeriesSetList.clear();
    }

    /**
     * Method enumerateTimeSeriesSet.
     *
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TimeSeriesSetComplexType elements
     */
    public java.util.Enumeration enumerateTimeSeriesSet() {
        // The enumeration wraps a live iterator over the list. Adding or removing entries while
        // enumerating makes ArrayList throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._timeSeriesSetList.iterator());
    }

    /**
     * Returns the value of field 'groupBy'.
     *
     * @return the value of field 'GroupBy'.
     */
    public nl.ixvodex.fews.castor.GroupByComplexType getGroupBy() {
        return this._groupBy;
    }

    /**
     * Method getTimeSeriesSet.
     *
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.TimeSeriesSetComplexType at the given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(final int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    /**
     * Method getTimeSeriesSet.Returns the contents of the collection
     * in an Array.
     *
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet() {
        // Builds a new array on every call. Replacing slots in it does not change the list, but
        // the elements are the same objects. Example: with 3 entries the array has length 3.
        final int size = this._timeSeriesSetList.size();
        final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (nl.ixvodex.fews.castor.TimeSeriesSetComplexType) this._timeSeriesSetList.get(index);
        }
        return array;
    }

    /**
     * Method getTimeSeriesSetCount.
     *
     * @return the size of this collection
     */
    public int getTimeSeriesSetCount() {
        return this._timeSeriesSetList.size();
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Any ValidationException becomes false, and its message is dropped; call validate()
            // directly to see why an instance fails.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws MarshalException    if object is
     *                             null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this
     *                             object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshaller finds this class's descriptor to decide which elements to write. Validation
        // runs before output, so an invalid instance throws ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws IOException         if an IOException occurs during
     *                             marshaling
     * @throws ValidationException if this
     *                             object is an invalid instance according to the schema
     * @throws MarshalException    if object is
     *                             null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTimeSeriesSet.
     *
     * @param vTimeSeriesSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeTimeSeriesSet(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) {
        // ArrayList.remove(Object) matches by equals and removes only the first match. It returns
        // false when no entry matches.
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    /**
     * Sets the value of field 'groupBy'.
     *
     * @param groupBy the value of field 'groupBy'.
     */
    public void setGroupBy(final nl.ixvodex.fews.castor.GroupByComplexType groupBy) {
        // Null is accepted and clears groupBy.
        this._groupBy = groupBy;
    }

    /**
     * Method setTimeSeriesSet.
     *
     * @param index
     * @param vTimeSeriesSet
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTimeSeriesSet(final int index, final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._timeSeriesSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    /**
     * Method setTimeSeriesSet. Sets the value of 'timeSeriesSet'
     * by copying the given Array.
     *
     * @param timeSeriesSetArray the Array to copy.
     */
    public void setTimeSeriesSet(final nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] timeSeriesSetArray) {
        //-- copy array
        _timeSeriesSetList.clear();

        // The list is already cleared before this loop, so a null array throws
        // NullPointerException and leaves the list empty. Entries are added in array order, nulls
        // included.
        for (int i = 0; i < timeSeriesSetArray.length; i++) {
            this._timeSeriesSetList.add(timeSeriesSetArray[i]);
        }
    }

    /**
     * Method unmarshal.
     *
     * @param reader
     * @throws MarshalException    if object is
     *                             null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this
     *                             object is an invalid instance according to the schema
     */
    public static nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence unmarshalFilterComplexTypeChoiceSequence(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory: it builds a new instance from the reader and does not touch any existing
        // object.
        return (nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FilterComplexTypeChoiceSequence.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws ValidationException if this
     *                             object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is created per call, so validate holds no state between calls.
        validator.validate(this);
    }
}

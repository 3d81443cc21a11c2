/*
 * Holds one group of the filter choice: an ordered list of TimeSeriesSetComplexType entries plus
 * one GroupByComplexType reference. The list is created once in the constructor, and the indexed
 * and bulk accessors all work on that same list. The array getter hands out a copy. Castor's
 * Marshaller, Unmarshaller and Validator do the XML reading, writing and checking.
 */
package nl.ixvodex.fews.castor;

import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class FilterComplexTypeChoice2Sequence.
 */
@SuppressWarnings({"ReturnOfCollectionOrArrayField",
        "AssignmentToCollectionOrArrayFieldFromParameter"})
public class FilterComplexTypeChoice2Sequence implements java.io.Serializable {
    // The list is a raw ArrayList, so entries are cast back to TimeSeriesSetComplexType when read.
    private java.util.ArrayList _timeSeriesSetList;
    private GroupByComplexType _groupBy;

    public FilterComplexTypeChoice2Sequence() {
        super();
        // The list is never null after construction, and every time series method relies on this.
        _timeSeriesSetList = new java.util.ArrayList<>();
    }

    public void addTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet) throws IndexOutOfBoundsException {
        _timeSeriesSetList.add(vTimeSeriesSet);
    }

    public void addTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet) throws IndexOutOfBoundsException {
        _timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    public void clearTimeSeriesSet() {
        _timeSeriesSetList.clear();
    }

    // The enumeration walks the live list, so changing the list while enumerating makes the
    // iterator throw ConcurrentModificationException.
    public Enumeration enumerateTimeSeriesSet() {
        return new IteratorEnumeration(_timeSeriesSetList.iterator());
    }

    public GroupByComplexType getGroupBy() {
        return _groupBy;
    }

    public TimeSeriesSetComplexType getTimeSeriesSet(final int index) throws IndexOutOfBoundsException {
        // Any out-of-range index ends in IndexOutOfBoundsException, either from this check or from
        // the list lookup.
        if (index < 0 || index > _timeSeriesSetList.size()) throw new IndexOutOfBoundsException();
        return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
    }

    public TimeSeriesSetComplexType[] getTimeSeriesSet() {
        final int size = _timeSeriesSetList.size();
        // The returned array is a new copy of the list, but the set objects inside it are shared
        // with the list.
        final TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) mArray[index] = (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
        return mArray;
    }

    public int getTimeSeriesSetCount() {
        return _timeSeriesSetList.size();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            // Only a ValidationException is turned into false here.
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

    public boolean removeTimeSeriesSet(final TimeSeriesSetComplexType vTimeSeriesSet) {
        // Removal uses equals and takes out only the first match; it returns false when no entry
        // matched.
        return _timeSeriesSetList.remove(vTimeSeriesSet);
    }

    public void setGroupBy(final GroupByComplexType groupBy) {
        _groupBy = groupBy;
    }

    public void setTimeSeriesSet(final int index, final TimeSeriesSetComplexType vTimeSeriesSet) throws IndexOutOfBoundsException {
        if (index < 0 || index > _timeSeriesSetList.size()) throw new IndexOutOfBoundsException();
        _timeSeriesSetList.set(index, vTimeSeriesSet);
    }

    public void setTimeSeriesSet(final TimeSeriesSetComplexType[] vTimeSeriesSetArray) {
        // The list is cleared before the array is read, so a null array empties the list and then
        // throws NullPointerException.
        _timeSeriesSetList.clear();
        for (int i = 0; i < vTimeSeriesSetArray.length; i++) _timeSeriesSetList.add(vTimeSeriesSetArray[i]);
    }

    public static FilterComplexTypeChoice2Sequence unmarshalFilterComplexTypeChoice2Sequence(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast assumes the XML root read from the reader maps to this class.
        return (FilterComplexTypeChoice2Sequence)
                Unmarshaller.unmarshal(FilterComplexTypeChoice2Sequence.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator v = new Validator();
        v.validate(this);
    }

}

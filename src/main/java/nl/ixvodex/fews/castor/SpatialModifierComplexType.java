/*
 * Bean for a spatial modifier that adds a list of TimeSeriesFilterComplexType entries to the
 * fields inherited from ModifierBaseComplexType. Entries are added, replaced, removed and read
 * through the methods below, all of which act on one ArrayList. marshal, validate and the static
 * unmarshal method hand the object to Castor's Marshaller, Validator and Unmarshaller.
 */
package nl.ixvodex.fews.castor;

import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class SpatialModifierComplexType extends ModifierBaseComplexType implements java.io.Serializable {

    /**
     * Declared as a raw ArrayList, so each getter casts its elements back to
     * TimeSeriesFilterComplexType.
     */
    private java.util.ArrayList _timeSeriesList;

    public SpatialModifierComplexType() {
        super();
        _timeSeriesList = new java.util.ArrayList<TimeSeriesFilterComplexType>();
    }

    public void addTimeSeries(TimeSeriesFilterComplexType vTimeSeries) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null is accepted by ArrayList, though the descriptor then has no
        // element to write for it.
        _timeSeriesList.add(vTimeSeries);
    }

    public void addTimeSeries(int index, TimeSeriesFilterComplexType vTimeSeries) throws java.lang.IndexOutOfBoundsException {
        // ArrayList itself throws IndexOutOfBoundsException for an index below 0 or above the
        // current size; an index equal to size appends.
        _timeSeriesList.add(index, vTimeSeries);
    }

    public void clearTimeSeries() {
        _timeSeriesList.clear();
    }

    public Enumeration enumerateTimeSeries() {
        // The enumeration reads the live list, so adding or removing entries while enumerating
        // makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesList.iterator());
    }

    public TimeSeriesFilterComplexType getTimeSeries(int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _timeSeriesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (TimeSeriesFilterComplexType) _timeSeriesList.get(index);
    }

    public TimeSeriesFilterComplexType[] getTimeSeries() {
        int size = _timeSeriesList.size();
        // Builds a new array of exactly size entries, so changing the array does not change the
        // list, though the entries themselves are the same objects.
        TimeSeriesFilterComplexType[] mArray = new TimeSeriesFilterComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesFilterComplexType)_timeSeriesList.get(index);
        }
        return mArray;
    }

    public int getTimeSeriesCount() {
        return _timeSeriesList.size();
    }

    public boolean isValid() {
        try {
            // Turns a ValidationException into false. For example, an empty list fails, since the
            // matching descriptor requires at least one timeSeries.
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

    /**
     * Removes the given vTimeSeries
     */
    public boolean removeTimeSeries(TimeSeriesFilterComplexType vTimeSeries) {
        // ArrayList.remove(Object) removes only the first entry equal to vTimeSeries and returns
        // false when there is none.
        return _timeSeriesList.remove(vTimeSeries);
    }

    public void setTimeSeries(int index, TimeSeriesFilterComplexType vTimeSeries) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _timeSeriesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _timeSeriesList.set(index, vTimeSeries);
    }

    public void setTimeSeries(TimeSeriesFilterComplexType[] vTimeSeriesArray) {
        //-- copy array
        _timeSeriesList.clear();
        int len = vTimeSeriesArray.length;
        for (int index = 0; index < len; index++) {
            _timeSeriesList.add(vTimeSeriesArray[index]);
        }
    }

    public static nl.ixvodex.fews.castor.SpatialModifierComplexType unmarshalSpatialModifierComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor is asked for this exact class.
        return (nl.ixvodex.fews.castor.SpatialModifierComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SpatialModifierComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Castor's Validator checks this object against its class descriptor, including the
        // required timeSeries list.
        validator.validate(this);
    }

}

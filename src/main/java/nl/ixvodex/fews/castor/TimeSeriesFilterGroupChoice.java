/*
 * Holds the location part of a time series filter group: a list of location id strings and a
 * single location set id. TimeSeriesFilterGroup keeps one of these in its choice field. The list
 * is created in the constructor and handled through add, get, set, remove, clear and enumerate
 * methods like the lists in TimeSeriesFilterGroup. Nothing in this class stops both the list and
 * the set id from being filled at the same time.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class TimeSeriesFilterGroupChoice implements Serializable {
    /**
     * Raw list that is filled only through String-typed methods, so the String casts on reading
     * hold.
     */
    private ArrayList _locationIdList;
    private String _locationSetId;

    public TimeSeriesFilterGroupChoice() {
        super();
        _locationIdList = new ArrayList();
    }

    public void addLocationId(java.lang.String vLocationId) throws java.lang.IndexOutOfBoundsException {
        _locationIdList.add(vLocationId);
    }

    /**
     * Indexed insert shifts later ids up; an index outside 0 to size throws from ArrayList.
     */
    public void addLocationId(int index, java.lang.String vLocationId) throws java.lang.IndexOutOfBoundsException {
        _locationIdList.add(index, vLocationId);
    }

    public void clearLocationId() {
        _locationIdList.clear();
    }

    public java.util.Enumeration enumerateLocationId() {
        return new org.exolab.castor.util.IteratorEnumeration(_locationIdList.iterator());
    }

    public java.lang.String getLocationId(int index) throws java.lang.IndexOutOfBoundsException {
        // With 2 ids, index -1 or 2 ends in IndexOutOfBoundsException.
        if (index < 0 || index > _locationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _locationIdList.get(index);
    }

    /**
     * Returns a new array on each call: an empty list gives a zero-length array, and edits to the
     * array do not reach the list.
     */
    public java.lang.String[] getLocationId() {
        int size = _locationIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _locationIdList.get(index);
        }

        return mArray;
    }

    public int getLocationIdCount() {
        return _locationIdList.size();
    }

    public java.lang.String getLocationSetId() {
        return _locationSetId;
    }

    /**
     * Reports a failed validation as false instead of throwing, for callers that only need a yes
     * or no.
     */
    public boolean isValid() {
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

    /**
     * Removes the first equal id only and reports whether one was found.
     */
    public boolean removeLocationId(java.lang.String vLocationId) {
        return _locationIdList.remove(vLocationId);
    }

    public void setLocationId(int index, java.lang.String vLocationId) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _locationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        _locationIdList.set(index, vLocationId);
    }

    /**
     * Clears and then refills in array order. A null array throws after the clear, leaving the
     * list empty.
     */
    public void setLocationId(java.lang.String[] vLocationIdArray) {
        _locationIdList.clear();

        for (int index = 0; index < vLocationIdArray.length; index++) {
            _locationIdList.add(vLocationIdArray[index]);
        }
    }

    public void setLocationSetId(java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
    }

    /**
     * Static entry point that has Castor build a new instance from the reader's XML.
     */
    public static TimeSeriesFilterGroupChoice unmarshalTimeSeriesFilterGroupChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (TimeSeriesFilterGroupChoice) Unmarshaller.unmarshal(TimeSeriesFilterGroupChoice.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        new Validator().validate(this);
    }
}

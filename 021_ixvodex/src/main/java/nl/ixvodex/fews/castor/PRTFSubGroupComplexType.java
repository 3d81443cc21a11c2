/*
 * Holds a sub-group element for Castor XML binding: a name, an ordered list of location ID strings
 * and a single location set ID string. Callers build it with the add and set methods, or get one
 * from unmarshalPRTFSubGroupComplexType, and write it back out with marshal. The name and location
 * set ID start null and are stored as given without checks. Validation is left to Castor's
 * Validator through validate and isValid.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class PRTFSubGroupComplexType implements java.io.Serializable {

    private String _name;
    private java.util.ArrayList _locationIdList;
    private String _locationSetId;

    public PRTFSubGroupComplexType() {
        super();
        // Created up front so a fresh sub-group reports a count of 0 and no add or get call meets
        // a null list.
        _locationIdList = new ArrayList();
    }

    public void addLocationId(String vLocationId) throws java.lang.IndexOutOfBoundsException {
        _locationIdList.add(vLocationId);
    }

    /**
     * Inserts at index and shifts later IDs right; ArrayList rejects an index below 0 or above the
     * count.
     */
    public void addLocationId(int index, String vLocationId) throws java.lang.IndexOutOfBoundsException {
        _locationIdList.add(index, vLocationId);
    }

    public void clearLocationId() {
        _locationIdList.clear();
    }

    public Enumeration enumerateLocationId() {
        return new org.exolab.castor.util.IteratorEnumeration(_locationIdList.iterator());
    }

    /**
     * An index outside 0..count-1 ends in IndexOutOfBoundsException, from this check or from the
     * list's get.
     */
    public String getLocationId(int index) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _locationIdList.size())
            return (String) _locationIdList.get(index);
        else
            throw new java.lang.IndexOutOfBoundsException();
    }

    /**
     * Returns a new array each call, so changing its slots does not change the stored list.
     */
    public String[] getLocationId() {
        int size = _locationIdList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _locationIdList.get(index);
        }
        return mArray;
    }

    public int getLocationIdCount() {
        return _locationIdList.size();
    }

    public String getLocationSetId() {
        return this._locationSetId;
    }

    public String getName() {
        return this._name;
    }

    /**
     * Reports only pass or fail; the ValidationException and its message are discarded.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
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
     * Matches by String.equals and removes just the first hit, so with "A","B","A" stored,
     * removing "A" leaves "B","A".
     */
    public boolean removeLocationId(String vLocationId) {
        boolean removed = _locationIdList.remove(vLocationId);
        return removed;
    }

    public void setLocationId(int index, String vLocationId) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _locationIdList.size()) {
            _locationIdList.set(index, vLocationId);
        } else {
            throw new java.lang.IndexOutOfBoundsException();
        }
    }

    /**
     * Clears first, then copies in order; a null array throws NullPointerException with the list
     * already emptied.
     */
    public void setLocationId(String[] locationIdArray) {
        _locationIdList.clear();
        for (int i = 0; i < locationIdArray.length; i++) {
            this._locationIdList.add(locationIdArray[i]);
        }
    }

    public void setLocationSetId(String locationSetId) {
        this._locationSetId = locationSetId;
    }

    public void setName(String name) {
        this._name = name;
    }

    /**
     * Castor builds a new instance from the reader's XML, and the result is cast back to this
     * class.
     */
    public static nl.ixvodex.fews.castor.PRTFSubGroupComplexType unmarshalPRTFSubGroupComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.PRTFSubGroupComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PRTFSubGroupComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}

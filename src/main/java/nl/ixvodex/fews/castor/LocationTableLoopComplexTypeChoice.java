/*
 * Holds one XML choice for a location table loop: either an ordered list of location id strings or
 * a single location-set id. The constructor creates the id list, the add, set, remove and clear
 * methods edit it in place, and the array getter returns a copy of it. Marshalling, unmarshalling
 * and validation are all delegated to Castor's Marshaller, Unmarshaller and Validator, which read
 * this object through its getters and setters.
 */
package nl.ixvodex.fews.castor;

/**
 * Either the location elements are listed or the name of a location set.
 */
public class LocationTableLoopComplexTypeChoice implements java.io.Serializable {


    /**
     * Internal content storage
     */
    private java.util.ArrayList _locationIdList;
    
    private java.lang.String _locationSetId;

    public LocationTableLoopComplexTypeChoice() {
        super();
        // The list is created here so the list methods never meet a null list, while
        // _locationSetId stays null until setLocationSetId is called.
        _locationIdList = new java.util.ArrayList();
    }

    public void addLocationId(java.lang.String locationId)
            throws java.lang.IndexOutOfBoundsException {
        // Appends to the end; duplicate ids are kept, so adding "A" twice gives a count of 2.
        _locationIdList.add(locationId);
    }

    public void addLocationId(int index, java.lang.String locationId)
            throws java.lang.IndexOutOfBoundsException {
        // ArrayList inserts at index and shifts later ids one place right; an index outside
        // 0..size makes ArrayList throw IndexOutOfBoundsException.
        _locationIdList.add(index, locationId);
    }

    public void clearLocationId(
    ) {
        _locationIdList.clear();
    }

    public java.util.Enumeration enumerateLocationId(
    ) {
        // The enumeration walks the live list, so changing the list while it is in use makes the
        // underlying ArrayList iterator throw ConcurrentModificationException on its next step.
        return new org.exolab.castor.util.IteratorEnumeration(_locationIdList.iterator());
    }

    public java.lang.String getLocationId(int index)
            throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > _locationIdList.size())) {
            throw new java.lang.IndexOutOfBoundsException();
        }

        return (java.lang.String) _locationIdList.get(index);
    }

    public java.lang.String[] getLocationId(
    ) {
        // Copies into a fresh array, so changing the returned array does not change the list; for
        // a list ["A","B"] the result has length 2, and the strings themselves are shared.
        int size = _locationIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _locationIdList.get(index);
        }
        return mArray;
    }

    public int getLocationIdCount(
    ) {
        return _locationIdList.size();
    }

    public java.lang.String getLocationSetId(
    ) {
        return this._locationSetId;
    }

    public boolean isValid(
    ) {
        try {
            // Only a ValidationException is turned into false; any other exception from validation
            // still propagates to the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeLocationId(
            final java.lang.String locationId) {
        // ArrayList removes just the first id equal to the argument and returns false when none
        // matches.
        boolean removed = _locationIdList.remove(locationId);
        return removed;
    }

    public void setLocationId(int index, java.lang.String locationId)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _locationIdList.size())) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        // Replaces the id in place, so the count stays the same.
        _locationIdList.set(index, locationId);
    }

    public void setLocationId(java.lang.String[] locationIdArray) {
        //-- copy array
        _locationIdList.clear();

        // The list was cleared first, so the array replaces the old ids instead of being appended;
        // a null array throws NullPointerException here, after the list has already been emptied.
        for (int i = 0; i < locationIdArray.length; i++) {
            _locationIdList.add(locationIdArray[i]);
        }
    }

    /**
     * Sets the value of field 'locationSetId'.
     * 
     * @param locationSetId the value of field 'locationSetId'.
     */
    public void setLocationSetId(
            final java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
    }

    public static nl.ixvodex.fews.castor.LocationTableLoopComplexTypeChoice unmarshalLocationTableLoopComplexTypeChoice(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the object from the class passed in, so the cast matches that class.
        return (nl.ixvodex.fews.castor.LocationTableLoopComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationTableLoopComplexTypeChoice.class, reader);
    }

    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on every call, so no validation state is kept between calls.
        validator.validate(this);
    }

}

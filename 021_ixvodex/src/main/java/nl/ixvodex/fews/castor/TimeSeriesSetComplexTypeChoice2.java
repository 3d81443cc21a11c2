/*
 * Holds a list of location IDs and one location set ID; the time-series set refers to it through
 * its second choice field. The list starts empty and is shared by the add, get, set, remove and
 * enumerate methods, while marshal, unmarshal and validate pass the whole object to Castor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class TimeSeriesSetComplexTypeChoice2 implements java.io.Serializable {
    /**
     * Ordered and open to duplicates; never null, so the count starts at 0 before any add.
     */
    private java.util.ArrayList _locationIdList = new java.util.ArrayList<String>();

    private String _locationSetId;


      public TimeSeriesSetComplexTypeChoice2() {
          super();
      } 

    public void addLocationId(
            final java.lang.String vLocationId)
            throws java.lang.IndexOutOfBoundsException {
        _locationIdList.add(vLocationId);
    } 

    public void addLocationId(
            final int index,
            final java.lang.String vLocationId)
            throws java.lang.IndexOutOfBoundsException {
        // Shifts later IDs right; ArrayList throws for an index below 0 or above the count, for
        // example index 5 on a list of 3.
        _locationIdList.add(index, vLocationId);
    } 

    public void clearLocationId() {
        _locationIdList.clear();
    } 

    /**
     * The iterator is live, so adding or removing IDs mid-enumeration makes its next step throw
     * ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateLocationId()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_locationIdList.iterator());
    } 

    /**
     * A negative index or one greater than the count is rejected before the list is read.
     */
    public java.lang.String getLocationId(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _locationIdList.get(index);
    } 

    /**
     * Copies into a new array of the current count, so changes to the result do not reach the
     * list.
     */
    public java.lang.String[] getLocationId()
    {
        int size = _locationIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _locationIdList.get(index);
        }
        return mArray;
    } 

    public int getLocationIdCount()
    {
        return this._locationIdList.size();
    } 

    public java.lang.String getLocationSetId()
    {
        return this._locationSetId;
    } 

    /**
     * Any ValidationException from validate becomes false, and its message is dropped.
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } 

    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } 

    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } 

    /**
     * Removes only the first entry equal to the argument; any later duplicates stay.
     */
    public boolean removeLocationId(
            final java.lang.String vLocationId)
    {
        boolean removed = _locationIdList.remove(vLocationId);
        return removed;
    } 

    public void setLocationId(
            final int index,
            final java.lang.String vLocationId)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _locationIdList.set(index, vLocationId);
    } 

    /**
     * Clears before copying, so a null array throws on length after the old IDs are already gone.
     */
    public void setLocationId(
            final java.lang.String[] locationIdArray)
    {
        //-- copy array
        _locationIdList.clear();
        for (int i = 0; i < locationIdArray.length; i++) {
            _locationIdList.add(locationIdArray[i]);
        }
    } 

    public void setLocationSetId(
            final java.lang.String locationSetId)
    {
        this._locationSetId = locationSetId;
    } 

    public static nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2 unmarshalTimeSeriesSetComplexTypeChoice2(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2.class, reader);
    } 

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    } 

}

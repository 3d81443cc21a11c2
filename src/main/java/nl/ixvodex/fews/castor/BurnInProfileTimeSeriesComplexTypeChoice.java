package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Both location ids and a location set id can be stored. None of the setters here clears the other
 * alternative.
 */
public class BurnInProfileTimeSeriesComplexTypeChoice implements Serializable
{
    /**
     * Created eagerly and never replaced, so it is never null. The casts to String rely on only
     * strings being added.
     */
    private java.util.ArrayList _locationIdList = new java.util.ArrayList<>();
    private java.lang.String _locationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public BurnInProfileTimeSeriesComplexTypeChoice()
    {
        super();
    } //-- nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/


    /**
     * The current location must belong to the set of locations
     * specified by the locationIds.
     * 
     * @param vLocationId
     */
    public void addLocationId(java.lang.String vLocationId)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end. Duplicate ids and null are accepted without any check.
        _locationIdList.add(vLocationId);
    } //-- void addLocationId(java.lang.String)

    /**
     * The current location must belong to the set of locations
     * specified by the locationIds.
     * 
     * @param index
     * @param vLocationId
     */
    public void addLocationId(int index, java.lang.String vLocationId)
        throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList throws IndexOutOfBoundsException for an index below 0 or above the size. Later
        // ids shift up by one.
        _locationIdList.add(index, vLocationId);
    } //-- void addLocationId(int, java.lang.String)

    public void clearLocationId()
    {
        _locationIdList.clear();
    } //-- void clearLocationId()

    public java.util.Enumeration enumerateLocationId()
    {
        // Wraps a live iterator. Changing the list while enumerating makes it throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_locationIdList.iterator());
    } //-- java.util.Enumeration enumerateLocationId()

    public java.lang.String getLocationId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _locationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _locationIdList.get(index);
    } //-- java.lang.String getLocationId(int)

    public java.lang.String[] getLocationId()
    {
        // Returns a new array on every call, so changing it leaves the list untouched.
        int size = _locationIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _locationIdList.get(index);
        }
        return mArray;
    } //-- java.lang.String[] getLocationId()

    public int getLocationIdCount()
    {
        return _locationIdList.size();
    } //-- int getLocationIdCount()

    /**
     * Returns the value of field 'locationSetId'. The field
     * 'locationSetId' has the following description: The current
     * location must belong to the set of locations specified by
     * the locationSetId.
     * 
     * @return the value of field 'LocationSetId'.
     */
    public java.lang.String getLocationSetId()
    {
        return this._locationSetId;
    } //-- java.lang.String getLocationSetId()

    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    public boolean removeLocationId(java.lang.String vLocationId)
    {
        // Matches using String.equals and removes only the first match. Returns false when the id
        // is absent.
        boolean removed = _locationIdList.remove(vLocationId);
        return removed;
    } //-- boolean removeLocationId(java.lang.String)

    public void setLocationId(int index, java.lang.String vLocationId)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _locationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place without changing the list size.
        _locationIdList.set(index, vLocationId);
    } //-- void setLocationId(int, java.lang.String)

    /**
     * Replaces the whole list. A null array throws NullPointerException after the clear, which
     * leaves the list empty.
     */
    public void setLocationId(java.lang.String[] locationIdArray)
    {
        //-- copy array
        _locationIdList.clear();

        for (int i = 0; i < locationIdArray.length; i++) {
            _locationIdList.add(locationIdArray[i]);
        }
    } //-- void setLocationId(java.lang.String[])

    /**
     * Sets the value of field 'locationSetId'. The field
     * 'locationSetId' has the following description: The current
     * location must belong to the set of locations specified by
     * the locationSetId.
     * 
     * @param locationSetId the value of field 'locationSetId'.
     */
    public void setLocationSetId(java.lang.String locationSetId)
    {
        // Setting the set id leaves any stored location ids in place.
        this._locationSetId = locationSetId;
    } //-- void setLocationSetId(java.lang.String)

    /**
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice unmarshalBurnInProfileTimeSeriesComplexTypeChoice(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds for any successful call because the requested class is this class.
        return (nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice.class, reader);
    } //-- nl.ixvodex.fews.castor.BurnInProfileTimeSeriesComplexTypeChoice unmarshalBurnInProfileTimeSeriesComplexTypeChoice(java.io.Reader)

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate()

}

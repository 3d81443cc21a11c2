/*
 * Holds a location set id and an ordered list of location ids; TimeSeriesFilterComplexType keeps
 * one of these as its second choice object. Both fields can hold values at once, since no setter
 * touches the other field. The id list is one backing ArrayList shared by the add, set, remove,
 * clear, array and enumeration accessors. XML conversion and checks go through Castor's
 * Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

public class TimeSeriesFilterComplexTypeChoice2 implements java.io.Serializable {


    /**
     * Null until setLocationSetId; stored and returned without change.
     */
    private String _locationSetId;


    /**
     * Made in the constructor and never reassigned, so the list methods never see null; repeated
     * ids are kept.
     */
    private java.util.ArrayList _locationIdList;


    public TimeSeriesFilterComplexTypeChoice2()
    {
        super();
        _locationIdList = new java.util.ArrayList();
    }


    public void addLocationId(final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException
    {
        _locationIdList.add(vLocationId);
    }


    public void addLocationId(final int index, final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException
    {
        // Shifts later ids right; valid indexes run from 0 to size, so with 2 ids index 2 appends
        // and index 3 throws IndexOutOfBoundsException.
        _locationIdList.add(index, vLocationId);
    }


    public void clearLocationId()
    {
        _locationIdList.clear();
    }


    public java.util.Enumeration enumerateLocationId()
    {
        // Wraps a live iterator; changing location ids while enumerating may throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_locationIdList.iterator());
    }


    public java.lang.String getLocationId(final int index)
    throws java.lang.IndexOutOfBoundsException
    {

        if ((index < 0) || (index > _locationIdList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _locationIdList.get(index);
    }


    public java.lang.String[] getLocationId()
    {
        // Copies the ids into a new array; Strings cannot change, so the caller's array is
        // independent, and an empty list gives length zero.
        final int size = _locationIdList.size();
        final java.lang.String[] mArray = new java.lang.String[size];

        for (int index = 0; index < size; index++)
        {
            mArray[index] = (java.lang.String) _locationIdList.get(index);
        }

        return mArray;
    }


    public int getLocationIdCount()
    {
        return _locationIdList.size();
    }


    public String getLocationSetId()
    {
        return _locationSetId;
    }


    public boolean isValid()
    {

        try
        {
            // A ValidationException becomes false, so the check can be used as a plain condition.
            this.validate();
        }
        catch (final org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }

        return true;
    }


    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }


    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }


    public boolean removeLocationId(final java.lang.String vLocationId)
    {
        // Removes the first id whose text equals the argument and reports whether one was found.
        final boolean removed = _locationIdList.remove(vLocationId);
        return removed;
    }


    public void setLocationId(final int index, final java.lang.String vLocationId)
    throws java.lang.IndexOutOfBoundsException
    {

        if ((index < 0) || (index > _locationIdList.size()))
        {
            throw new IndexOutOfBoundsException();
        }

        _locationIdList.set(index, vLocationId);
    }


    public void setLocationId(final java.lang.String[] locationIdArray)
    {

        // Clears before copying, so the array fully defines the new list. A null array throws
        // NullPointerException after the ids are gone.
        _locationIdList.clear();

        for (int i = 0; i < locationIdArray.length; i++)
        {
            _locationIdList.add(locationIdArray[i]);
        }
    }


    public void setLocationSetId(final String locationSetId)
    {
        this._locationSetId = locationSetId;
    }


    public static TimeSeriesFilterComplexTypeChoice2 unmarshalTimeSeriesFilterComplexTypeChoice2(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Reads XML from reader into a new instance, throwing MarshalException or
        // ValidationException on failure.
        return (TimeSeriesFilterComplexTypeChoice2) org.exolab.castor.xml.Unmarshaller.unmarshal(TimeSeriesFilterComplexTypeChoice2.class, reader);
    }


    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Throws ValidationException when the check fails and returns normally otherwise.
        validator.validate(this);
    }

}

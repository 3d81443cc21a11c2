/*
 * Holds the content of a choice element for a location icon: a single location set id string and
 * an ordered list of location id strings. The list sits in a raw ArrayList behind add, insert,
 * get, set, remove, clear and enumerate methods, and the array getter and setter copy between that
 * list and plain String arrays. Castor's Marshaller and Unmarshaller move instances to and from
 * XML, and validate and isValid run Castor's Validator against the class descriptor.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

@SuppressWarnings("unused")
public class LocationIconComplexTypeChoice implements Serializable
{
    /**
     * Null until set or unmarshalled; nothing here ties it to the id list.
     */
    private String _locationSetId;
    /**
     * Starts empty rather than null, so count is 0 and the array getter returns an empty array on
     * a new instance.
     */
    private ArrayList _locationIdList = new ArrayList();

    public LocationIconComplexTypeChoice()
    {
        super();
    }

    public void addLocationId(String vLocationId)
            throws IndexOutOfBoundsException
    {
        _locationIdList.add(vLocationId);
    }

    public void addLocationId(int index, String vLocationId)
            throws IndexOutOfBoundsException
    {
        // Inserts at index and shifts later ids right; an index equal to the size appends.
        _locationIdList.add(index, vLocationId);
    }

    public void clearLocationId()
    {
        _locationIdList.clear();
    }

    public Enumeration enumerateLocationId()
    {
        // Live view over the list, so modifying the list mid-enumeration makes the next step throw
        // ConcurrentModificationException.
        return new IteratorEnumeration(_locationIdList.iterator());
    }

    public String getLocationId(int index)
            throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _locationIdList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        return (String) _locationIdList.get(index);
    }

    /**
     * Builds a new array of the current size, so later list changes don't show in the returned
     * array.
     */
    public String[] getLocationId()
    {
        int size = _locationIdList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (String) _locationIdList.get(index);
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
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeLocationId(String vLocationId)
    {
        // String.equals decides the match, so the first equal id is removed even if it is a
        // different String object.
        boolean removed = _locationIdList.remove(vLocationId);
        return removed;
    }

    public void setLocationId(int index, String vLocationId)
            throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _locationIdList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites in place; the size of the list stays the same.
        _locationIdList.set(index, vLocationId);
    }

    /**
     * A null array throws NullPointerException after the clear, leaving the list empty.
     */
    public void setLocationId(String[] vLocationIdArray)
    {
        //-- copy array
        _locationIdList.clear();
        for (int i = 0; i < vLocationIdArray.length; i++) {
            _locationIdList.add(vLocationIdArray[i]);
        }
    }

    public void setLocationSetId(String locationSetId)
    {
        _locationSetId = locationSetId;
    }

    public static LocationIconComplexTypeChoice unmarshalLocationIconComplexTypeChoice(java.io.Reader reader)
            throws MarshalException, ValidationException
    {
        // Castor parses reader into a new instance of this class.
        return (LocationIconComplexTypeChoice) Unmarshaller.unmarshal(LocationIconComplexTypeChoice.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Validation rules come from the Castor descriptor, not from this class.
        validator.validate(this);
    }

}

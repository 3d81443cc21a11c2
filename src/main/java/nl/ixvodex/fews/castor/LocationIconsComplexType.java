/*
 * Holds a location-icons element: one root directory string and an ordered list of
 * LocationIconComplexType entries. The entries sit in a raw ArrayList behind add, insert, get,
 * set, remove, clear and enumerate methods, and the array getter and setter copy between that list
 * and arrays. Castor's Marshaller and Unmarshaller convert instances to and from XML, and validate
 * and isValid apply Castor's Validator using the class descriptor.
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
public class LocationIconsComplexType implements Serializable
{
    /**
     * Plain string with no path handling here; null until set or unmarshalled.
     */
    private String _rootDir;
    /**
     * Starts empty rather than null, so a new instance reports 0 icons and an empty array.
     */
    private ArrayList _locationIconList = new ArrayList();

    public LocationIconsComplexType()
    {
        super();
    }

    public void addLocationIcon(LocationIconComplexType vLocationIcon)
            throws IndexOutOfBoundsException
    {
        // Appends at the end; duplicates and null are accepted.
        _locationIconList.add(vLocationIcon);
    }

    public void addLocationIcon(int index, LocationIconComplexType vLocationIcon)
            throws IndexOutOfBoundsException
    {
        // Inserts at index and shifts later entries right; an index equal to the size appends.
        _locationIconList.add(index, vLocationIcon);
    }

    public void clearLocationIcon()
    {
        _locationIconList.clear();
    }

    public Enumeration enumerateLocationIcon()
    {
        // Backed by a live iterator, so changing the list while enumerating throws
        // ConcurrentModificationException on the next step.
        return new IteratorEnumeration(_locationIconList.iterator());
    }

    public LocationIconComplexType getLocationIcon(int index)
            throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _locationIconList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        return (LocationIconComplexType) _locationIconList.get(index);
    }

    /**
     * Fresh array each call; elements are shared references to the icon objects held in the list.
     */
    public LocationIconComplexType[] getLocationIcon()
    {
        int size = _locationIconList.size();
        LocationIconComplexType[] mArray = new LocationIconComplexType[size];
        for (int index = 0; index < size; index++)
        {
            mArray[index] = (LocationIconComplexType) _locationIconList.get(index);
        }
        return mArray;
    }

    public int getLocationIconCount()
    {
        return _locationIconList.size();
    }

    public String getRootDir()
    {
        return _rootDir;
    }

    public boolean isValid()
    {
        // Any ValidationException becomes false; other exceptions propagate.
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

    public boolean removeLocationIcon(LocationIconComplexType vLocationIcon)
    {
        // Removes only the first entry that matches by equals; returns false when none matches.
        boolean removed = _locationIconList.remove(vLocationIcon);
        return removed;
    }

    public void setLocationIcon(int index, LocationIconComplexType vLocationIcon)
            throws IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _locationIconList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place without changing the list size.
        _locationIconList.set(index, vLocationIcon);
    }

    /**
     * Clears before copying, so earlier entries are dropped; a null array leaves the list empty
     * and then throws NullPointerException.
     */
    public void setLocationIcon(LocationIconComplexType[] vLocationIconArray)
    {
        //-- copy array
        _locationIconList.clear();
        for (int i = 0; i < vLocationIconArray.length; i++) {
            _locationIconList.add(vLocationIconArray[i]);
        }
    }

    public void setRootDir(String rootDir)
    {
        _rootDir = rootDir;
    }

    public static LocationIconsComplexType unmarshalLocationIconsComplexType(java.io.Reader reader)
            throws MarshalException, ValidationException
    {
        // Castor parses reader into a new instance; the cast depends on Unmarshaller returning the
        // requested class.
        return (LocationIconsComplexType) Unmarshaller.unmarshal(LocationIconsComplexType.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator on each call applies the descriptor's rules and throws
        // ValidationException when one fails.
        validator.validate(this);
    }

}

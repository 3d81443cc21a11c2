/*
 * Keeps an ordered list of location condition objects plus one optional choice object, and reads
 * and writes them as XML through the Castor library. The list is created once in the constructor
 * and never reassigned, so every add, remove, get and set method works on that same ArrayList. The
 * choice field is null on a new instance until its setter stores a value. Callers fill the object,
 * can check it with validate or isValid, and then marshal it.
 */
package nl.ixvodex.fews.castor;

public class LocationDependentCoefficientSetComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationDependentCoefficientSetComplexType() {
        super();
        // The list starts empty rather than null, so getLocationCount returns 0 and getLocation()
        // returns a zero-length array before anything is added.
        this._locationList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLocation
     * 
     * @param vLocation
     */
    public void addLocation(final nl.ixvodex.fews.castor.LocationConditionComplexType vLocation)
        throws java.lang.IndexOutOfBoundsException
    {
        this._locationList.add(vLocation);
    }

    /**
     * Method addLocation
     * 
     * @param index
     * @param vLocation
     */
    public void addLocation(final int index, final nl.ixvodex.fews.castor.LocationConditionComplexType vLocation)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts before the element now at index and shifts later ones up. With three entries,
        // inserting at 1 moves the old entries 1 and 2 to positions 2 and 3. Indexes 0 to the
        // current size are accepted, and ArrayList throws IndexOutOfBoundsException for any other
        // index.
        this._locationList.add(index, vLocation);
    }

    /**
     * Method clearLocation
     */
    public void clearLocation()
    {
        this._locationList.clear();
    }

    /**
     * Method enumerateLocation
     */
    public java.util.Enumeration enumerateLocation()
    {
        // The enumeration walks the live list through its iterator, so adding or removing entries
        // while enumerating can make the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._locationList.iterator());
    }

    /**
     * Method getLocation
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.LocationConditionComplexType getLocation(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // A negative index, or one past the stored entries, ends in IndexOutOfBoundsException,
        // thrown either here or by the list's own get.
        if ((index < 0) || (index > this._locationList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.LocationConditionComplexType) _locationList.get(index);
    }

    /**
     * Method getLocation
     */
    public nl.ixvodex.fews.castor.LocationConditionComplexType[] getLocation()
    {
        // Copies the entries into a new array sized to the list. Reordering the array leaves the
        // list untouched, although both still refer to the same element objects.
        int size = this._locationList.size();
        nl.ixvodex.fews.castor.LocationConditionComplexType[] mArray = new nl.ixvodex.fews.castor.LocationConditionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.LocationConditionComplexType) this._locationList.get(index);
        }
        return mArray;
    }

    /**
     * Method getLocationCount
     */
    public int getLocationCount()
    {
        return this._locationList.size();
    }

    /**
     * Returns the value of field
     * 'locationDependentCoefficientSetComplexTypeChoice'.
     * 
     * @return LocationDependentCoefficientSetComplexTypeChoice
     * @return the value of field
     * 'LocationDependentCoefficientSetComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexTypeChoice getLocationDependentCoefficientSetComplexTypeChoice()
    {
        // Returns the stored reference itself, so changes made to the returned object are seen
        // through this one as well.
        return this._locationDependentCoefficientSetComplexTypeChoice;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        // Turns validate's ValidationException into false so callers can test validity without a
        // try block; other exceptions still propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeLocation
     * 
     * @param vLocation
     */
    public boolean removeLocation(final nl.ixvodex.fews.castor.LocationConditionComplexType vLocation)
    {
        // Removes only the first entry that equals the argument. When nothing matches, it returns
        // false and leaves the list unchanged.
        boolean removed = _locationList.remove(vLocation);
        return removed;
    }

    /**
     * Method setLocation
     * 
     * @param index
     * @param vLocation
     */
    public void setLocation(final int index, final nl.ixvodex.fews.castor.LocationConditionComplexType vLocation)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._locationList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the size stays the same; unlike addLocation(index, ...)
        // it cannot append.
        this._locationList.set(index, vLocation);
    }

    /**
     * Method setLocation
     * 
     * @param locationArray
     */
    public void setLocation(final nl.ixvodex.fews.castor.LocationConditionComplexType[] locationArray)
    {
        //-- copy array
        _locationList.clear();
        // The list is cleared before copying, so the array replaces the old contents entirely:
        // five stored entries plus a two-element array leave two. A null array throws
        // NullPointerException after the clear has already emptied the list.
        for (int i = 0; i < locationArray.length; i++) {
                this._locationList.add(locationArray[i]);
        }
    }

    /**
     * Sets the value of field
     * 'locationDependentCoefficientSetComplexTypeChoice'.
     * 
     * @param locationDependentCoefficientSetComplexTypeChoice the
     * value of field 'locationDependentCoefficientSetComplexTypeChoice'.
     */
    public void setLocationDependentCoefficientSetComplexTypeChoice(final nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexTypeChoice locationDependentCoefficientSetComplexTypeChoice)
    {
        this._locationDependentCoefficientSetComplexTypeChoice = locationDependentCoefficientSetComplexTypeChoice;
    }

    /**
     * Method unmarshalLocationDependentCoefficientSetComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexType unmarshalLocationDependentCoefficientSetComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Static factory: Castor builds a new instance from the XML in the reader, and the result
        // is cast back because unmarshal returns Object.
        return (nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is created on each call, so every check sees the object as it is at
        // that moment.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }


      //-----------/
     //- Members -/
    //-----------/

    private java.util.ArrayList _locationList;

    /**
     * Field _locationDependentCoefficientSetComplexTypeChoice
     */
    private nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexTypeChoice _locationDependentCoefficientSetComplexTypeChoice;
}

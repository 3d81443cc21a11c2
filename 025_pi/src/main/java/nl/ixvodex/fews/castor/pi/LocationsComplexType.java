package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

/**
 * Class LocationsComplexType.
 */
public class LocationsComplexType implements java.io.Serializable {
    
    
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/
    
    /**
     * Version number. As long as there is no consensus on a new
     * version, the actual default version is 1.2.
     */
    private java.lang.String _version = "1.2";
    
    /**
     * The geographic datum system. Predefined values are:
     * EUROPEAN_DATUM_50 and LOCAL. Note that the Dutch Amersfoort
     * system is referred to as LOCAL. The default is LOCAL.
     */
    private java.lang.String _geoDatum = "LOCAL";
    
    /**
     * List of location nodes
     */
    private java.util.ArrayList _locationList;
    
    
      //----------------/
     //- Constructors -/
    //----------------/
    
    public LocationsComplexType() {
        super();
        // The field initializers already hold these defaults and the setters assign the same
        // values. A new object therefore reports version "1.2" and datum "LOCAL".
        setVersion("1.2");
        setGeoDatum("LOCAL");
        // Created here so that counts start at zero and the array getter never meets a null list.
        _locationList = new ArrayList();
    }
    
    
      //-----------/
     //- Methods -/
    //-----------/
    
    /**
     * @param vLocation
     */
    public void addLocation(final Location vLocation)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Nulls and duplicates are accepted by the raw list.
        _locationList.add(vLocation);
    }
    
    /**
     * @param index
     * @param vLocation
     */
    public void addLocation(final int index, final Location vLocation)
    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList.add rejects an index below 0 or above the size. An index equal to the size
        // appends.
        _locationList.add(index, vLocation);
    }
    
    public void clearLocation()
    {
        _locationList.clear();
    }
    
    public java.util.Enumeration enumerateLocation()
    {
        // The enumeration walks the live list. Changing the list meanwhile makes the iterator
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_locationList.iterator());
    }
    
    /**
     * Returns the value of field 'geoDatum'. The field 'geoDatum' has
     * the following description: The geographic datum system.
     * Predefined values are: EUROPEAN_DATUM_50 and LOCAL. Note that
     * the Dutch Amersfoort system is referred to as LOCAL. The
     * default is LOCAL.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum()
    {
        return _geoDatum;
    }
    
    /**
     * @param index
     */
    public Location getLocation(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _locationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Any index outside 0 to size-1 ends in IndexOutOfBoundsException, either from the check
        // above or from ArrayList.get.
        return (Location) _locationList.get(index);
    }
    
    public Location[] getLocation()
    {
        int size = _locationList.size();
        // A new array per call. Changing it leaves the list untouched, but the Location objects
        // are shared.
        Location[] mArray = new Location[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (Location) _locationList.get(index);
        }
        return mArray;
    }
    
    /**
     * Method getLocationCount.
     * 
     * @return the size of this collection
     */
    public int getLocationCount()
    {
        return _locationList.size();
    }
    
    /**
     * Returns the value of field 'version'. The field 'version' has
     * the following description: Version number. As long as there is
     * no consensus on a new version, the actual default version is
     * 1.2.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion()
    {
        return _version;
    }
    
    public boolean isValid()
    {
        try {
            // Any ValidationException becomes false with its message dropped; call validate for
            // the reason.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    /** 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor resolves the descriptor from the runtime class and may reject invalid content,
        // such as a location without locationId.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }
    
    /** 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }
    
    /**
     * @param vLocation
     */
    public boolean removeLocation(final Location vLocation)
    {
        // Matches by equals and removes only the first equal Location. false means none matched.
        boolean removed = _locationList.remove(vLocation);
        return removed;
    }
    
    /**
     * Sets the value of field 'geoDatum'. The field 'geoDatum' has the
     * following description: The geographic datum system. Predefined
     * values are: EUROPEAN_DATUM_50 and LOCAL. Note that the Dutch
     * Amersfoort system is referred to as LOCAL. The default is
     * LOCAL.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(final java.lang.String geoDatum)
    {
        // Any string is stored; nothing here restricts it to the predefined datum names.
        _geoDatum = geoDatum;
    }
    
    /**
     * @param index
     * @param vLocation
     */
    public void setLocation(final int index, final Location vLocation)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _locationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place. An index outside 0 to size-1 throws IndexOutOfBoundsException, here
        // or from ArrayList.set.
        _locationList.set(index, vLocation);
    }
    
    /**
     * @param locationArray
     */
    public void setLocation(final Location[] locationArray)
    {
        //-- copy array
        _locationList.clear();
        
        for (int i = 0; i < locationArray.length; i++) {
            // The list was cleared before the array is read, so a null array leaves it empty when
            // the NullPointerException is thrown.
            _locationList.add(locationArray[i]);
        }
    }
    
    /**
     * Sets the value of field 'version'. The field 'version' has the
     * following description: Version number. As long as there is no
     * consensus on a new version, the actual default version is 1.2.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(final java.lang.String version)
    {
        _version = version;
    }
    
    /** 
     * @param reader
     */
    public static LocationsComplexType unmarshalLocationsComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the unmarshaller is asked for this exact class.
        return (LocationsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(LocationsComplexType.class, reader);
    }
    
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}

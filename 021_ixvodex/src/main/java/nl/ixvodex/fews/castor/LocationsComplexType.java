package nl.ixvodex.fews.castor;

/**
 * 
 *      Root element holding a list of locations.
 *     
 */
public class LocationsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The geographic datum of the locations
     *     
     */
    private java.lang.String _geoDatum;

    /**
     * 
     *             Meta data for the locations.
     *            
     */
    private java.util.ArrayList _locationList;

    /**
     * 
     * 			    Version of the locations scheme, defaults to 1.1
     * 			     
     */
    private java.lang.String _version;

    /**
     * The timezone (including daylight savings rules) of the locations.
     *     
     */
    private java.lang.String _timeZone;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationsComplexType() {
        // Version defaults to "1.1"; geoDatum and timeZone stay null unless set.
        this.setVersion("1.1");
        // Created once and never replaced, so list methods never meet a null list.
        _locationList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vLocation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocation(
            final LocationComplexType vLocation)
    throws java.lang.IndexOutOfBoundsException {
        _locationList.add(vLocation);
    }

    /**
     * 
     * 
     * @param index
     * @param vLocation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocation(
            final int index,
            final LocationComplexType vLocation)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at 0 to size inclusive, shifting later locations; with 5 locations, index 5
        // appends and index 6 throws.
        _locationList.add(index, vLocation);
    }

    public void clearLocation(
    ) {
        _locationList.clear();
    }

    /**
     * Method enumerateLocation.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateLocation(
    ) {
        // The enumeration is backed by the live list; modifying the list meanwhile throws
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_locationList.iterator());
    }

    /**
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the LocationComplexType at the given
     * index
     */
    public LocationComplexType getLocation(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationList.size()) {
            // Negative indexes are rejected here; the list rejects any index from size upward, so
            // only 0 to size-1 succeeds.
            throw new IndexOutOfBoundsException();
        }

        return (LocationComplexType) _locationList.get(index);
    }

    /**
     * 
     * @return the value of field 'Location'.
     */
    public LocationComplexType[] getLocation(
    ) {
        // A fresh array each call; the elements are shared with the list, the array slots are not.
        final LocationComplexType[] mArray = new LocationComplexType[_locationList.size()];
        for (int i = 0; i < mArray.length; i++) {
            mArray[i] = (LocationComplexType) _locationList.get(i);
        }
        return mArray;
    }

    /**
     * 
     * @return the size of the 'Location' collection.
     */
    public int getLocationCount(
    ) {
        return _locationList.size();
    }

    /**
     * 
     * @return the value of field 'TimeZone'.
     */
    public java.lang.String getTimeZone(
    ) {
        return this._timeZone;
    }

    /**
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion(
    ) {
        return this._version;
    }

    /**
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only schema validation failures give false; other exceptions are not caught.
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vLocation
     * @return true if the object was removed from the collection.
     */
    public boolean removeLocation(
            final LocationComplexType vLocation) {
        // Uses equals and removes only the first match.
        boolean removed = _locationList.remove(vLocation);
        return removed;
    }

    /**
     * Sets the value of field 'GeoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    /**
     * 
     * 
     * @param index
     * @param vLocation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLocation(
            final int index,
            final LocationComplexType vLocation)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the previous location at that index is dropped.
        _locationList.set(index, vLocation);
    }

    /**
     * 
     * 
     * @param locationArray
     */
    public void setLocation(
            final LocationComplexType[] locationArray) {
        //-- copy array
        _locationList.clear();

        // The list is cleared first, so a null array leaves no locations when NullPointerException
        // is thrown.
        for (int i = 0; i < locationArray.length; i++) {
            _locationList.add(locationArray[i]);
        }
    }

    /**
     * Sets the value of field 'TimeZone'.
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(
            final java.lang.String timeZone) {
        this._timeZone = timeZone;
    }

    /**
     * Sets the value of field 'Version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final java.lang.String version) {
        this._version = version;
    }

    /**
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled LocationsComplexType
     */
    public static LocationsComplexType unmarshalLocationsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance from the reader and fills it from the XML.
        return (LocationsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

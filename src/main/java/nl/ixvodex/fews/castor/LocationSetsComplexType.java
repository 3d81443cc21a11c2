package nl.ixvodex.fews.castor;

/**
 * 
 *      Root element holding a list of location sets.
 *     
 */
public class LocationSetsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * 
     *              Specifies a list of location sets.
     *             
     */
    private java.util.ArrayList _locationSetList;

    /**
     * 
     *     Version of the location sets format, defaults to 1.1
     *   
     */
    private java.lang.String _version;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetsComplexType() {
        // Version defaults to "1.1", so an object built here or unmarshalled from XML without a
        // version still reports one.
        this.setVersion("1.1");
        // The list is created once and never replaced; an empty list means no location sets.
        _locationSetList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vLocationSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationSet(
            final LocationSetComplexType vLocationSet)
    throws java.lang.IndexOutOfBoundsException {
        _locationSetList.add(vLocationSet);
    }

    /**
     * 
     * 
     * @param index
     * @param vLocationSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationSet(
            final int index,
            final LocationSetComplexType vLocationSet)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions run from 0 to size inclusive; with 2 sets, index 2 appends and index 3
        // throws IndexOutOfBoundsException.
        _locationSetList.add(index, vLocationSet);
    }

    public void clearLocationSet(
    ) {
        _locationSetList.clear();
    }

    /**
     * Method enumerateLocationSet.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateLocationSet(
    ) {
        // Enumerates the live list; changing the list during enumeration makes the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_locationSetList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the LocationSetComplexType at the given
     * index
     */
    public LocationSetComplexType getLocationSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationSetList.size()) {
            // Negative indexes fail here and any index from size upward fails in the list, so only
            // 0 to size-1 returns an entry.
            throw new IndexOutOfBoundsException();
        }

        return (LocationSetComplexType) _locationSetList.get(index);
    }

    /**
     * 
     * @return the value of field 'LocationSet'. The field
     * 'LocationSet' has the following description: 
     *              Specifies a list of location sets.
     *             
     */
    public LocationSetComplexType[] getLocationSet(
    ) {
        // A copy sized to the current list; an empty list yields a zero-length array.
        final LocationSetComplexType[] mArray = new LocationSetComplexType[_locationSetList.size()];
        for (int i = 0; i < mArray.length; i++) {
            mArray[i] = (LocationSetComplexType) _locationSetList.get(i);
        }
        return mArray;
    }

    /**
     * 
     * @return the size of the 'LocationSet' collection.
     */
    public int getLocationSetCount(
    ) {
        return _locationSetList.size();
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
        // Maps only ValidationException to false; other runtime exceptions still reach the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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
     * @param vLocationSet
     * @return true if the object was removed from the collection.
     */
    public boolean removeLocationSet(
            final LocationSetComplexType vLocationSet) {
        // Removes the first set equal to the argument; false when none matches.
        boolean removed = _locationSetList.remove(vLocationSet);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vLocationSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLocationSet(
            final int index,
            final LocationSetComplexType vLocationSet)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces one entry; the list size does not change.
        _locationSetList.set(index, vLocationSet);
    }

    /**
     * 
     * 
     * @param locationSetArray
     */
    public void setLocationSet(
            final LocationSetComplexType[] locationSetArray) {
        //-- copy array
        _locationSetList.clear();

        // Clearing happens before this loop, so a null array leaves the list empty when the length
        // read throws NullPointerException.
        for (int i = 0; i < locationSetArray.length; i++) {
            _locationSetList.add(locationSetArray[i]);
        }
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
     * @return the unmarshaled LocationSetsComplexType
     */
    public static LocationSetsComplexType unmarshalLocationSetsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor creates and fills the instance from the reader; schema violations surface as
        // ValidationException.
        return (LocationSetsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationSetsComplexType.class, reader);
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

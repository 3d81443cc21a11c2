/*
 * Holds a list of location id strings and a single location set id string, and reads and writes
 * them as XML through Castor. The id list is created in the constructor and every list method
 * works on it. The set id is a plain field that is null until setLocationSetId stores a value.
 * Both values are kept independently, and nothing here ties one to the other.
 */
package nl.ixvodex.fews.castor;

public class LocationIconComplexTypeChoice implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationIconComplexTypeChoice() {
        super();
        // The id list starts empty, so getLocationIdCount returns 0 and getLocationId() returns an
        // empty array before any id is added.
        this._locationIdList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLocationId
     * 
     * @param vLocationId
     */
    public void addLocationId(final java.lang.String vLocationId)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends the id as given. Repeated ids and null are both stored.
        this._locationIdList.add(vLocationId);
    }

    /**
     * Method addLocationId
     * 
     * @param index
     * @param vLocationId
     */
    public void addLocationId(final int index, final java.lang.String vLocationId)
        throws java.lang.IndexOutOfBoundsException
    {
        // Valid positions run from 0 to the current size. Inserting at 0 into ["a", "b"] gives
        // ["x", "a", "b"] for an id "x".
        this._locationIdList.add(index, vLocationId);
    }

    /**
     * Method clearLocationId
     */
    public void clearLocationId()
    {
        this._locationIdList.clear();
    }

    /**
     * Method enumerateLocationId
     */
    public java.util.Enumeration enumerateLocationId()
    {
        // Iterates the live list, so adding or removing ids while enumerating can raise
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._locationIdList.iterator());
    }

    /**
     * Method getLocationId
     * 
     * @param index
     */
    public java.lang.String getLocationId(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // Indexes below 0 or past the stored ids end in IndexOutOfBoundsException, from this check
        // or from the list's get.
        if ((index < 0) || (index > this._locationIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _locationIdList.get(index);
    }

    /**
     * Method getLocationId
     */
    public java.lang.String[] getLocationId()
    {
        // Returns a new array each time, so callers may change it freely without touching the
        // stored ids.
        int size = this._locationIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._locationIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getLocationIdCount
     */
    public int getLocationIdCount()
    {
        return this._locationIdList.size();
    }

    /**
     * Method getLocationSetId
     * 
     * @return String
     */
    public java.lang.String getLocationSetId()
    {
        return this._locationSetId;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        // Reports validation failure as false instead of throwing ValidationException.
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
        // Castor writes this object as XML to the writer, and failures arrive as the declared
        // exceptions.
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
     * Method removeLocationId
     * 
     * @param vLocationId
     */
    public boolean removeLocationId(final java.lang.String vLocationId)
    {
        // Compares with String.equals and removes only the first match: removing "a" from ["a",
        // "b", "a"] leaves ["b", "a"] and returns true.
        boolean removed = _locationIdList.remove(vLocationId);
        return removed;
    }

    /**
     * Method setLocationId
     * 
     * @param index
     * @param vLocationId
     */
    public void setLocationId(final int index, final java.lang.String vLocationId)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._locationIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the id in place, so the list length does not change.
        this._locationIdList.set(index, vLocationId);
    }

    /**
     * Method setLocationId
     * 
     * @param locationIdArray
     */
    public void setLocationId(final java.lang.String[] locationIdArray)
    {
        //-- copy array
        _locationIdList.clear();
        // The old ids are cleared before the copy, so the array replaces them. A null array throws
        // NullPointerException after the list has already been emptied.
        for (int i = 0; i < locationIdArray.length; i++) {
                this._locationIdList.add(locationIdArray[i]);
        }
    }

    /**
     * Method setLocationSetId
     * 
     * @param locationSetId
     */
    public void setLocationSetId(final java.lang.String locationSetId)
    {
        this._locationSetId = locationSetId;
    }

    /**
     * Method unmarshalLocationIconComplexTypeChoice
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.LocationIconComplexTypeChoice unmarshalLocationIconComplexTypeChoice(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a new instance from the reader's XML through Castor and casts the Object result.
        return (nl.ixvodex.fews.castor.LocationIconComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationIconComplexTypeChoice.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // Each call uses a new Validator, checking the object in its current state.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }


      //-----------/
     //- Members -/
    //-----------/

    private java.util.ArrayList _locationIdList;

    /**
     * Field _locationSetId
     */
    private java.lang.String _locationSetId;
}

package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.pi.types.VersionString;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class LocationsComplexType.
 */
public class LocationsComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * The version number of this XML document in the format
     */
    private VersionString _version = VersionString.valueOf("1.9");

    /**
     * The geographical datum of the coordinates in this file. LOCAL
     * represents a local coordinate system with some local (0,0)
     * point
     */
    private String _geoDatum = "LOCAL";

    /**
     * Internal field to keep track of the element order in the
     * complex type.
     */
    private java.util.ArrayList _locationList;

    //----------------/
    //- Constructors -/
    //----------------/

    public LocationsComplexType() {
        super();
        // These calls repeat the field initialisers through the setters. A new instance therefore
        // always starts at version "1.9" with geoDatum "LOCAL".
        setVersion(VersionString.valueOf("1.9"));
        setGeoDatum("LOCAL");
        // The list is created once and never reassigned, so accessors use it without a null check.
        // An empty list means the document has no location elements.
        this._locationList = new ArrayList();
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
    public void addLocation(final nl.ixvodex.fews.castor.pi.LocationComplexType vLocation)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, and list order is element order. No null check is made, so a null
        // entry is stored as given.
        this._locationList.add(vLocation);
    }

    /**
     * 
     * 
     * @param index
     * @param vLocation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocation(final int index, final nl.ixvodex.fews.castor.pi.LocationComplexType vLocation)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later entries one place right. The ArrayList throws
        // IndexOutOfBoundsException when index is negative or greater than the current count. For
        // example, with 3 entries, index 3 appends and index 4 throws.
        this._locationList.add(index, vLocation);
    }

    /**
     * Method clearLocation.
     */
    public void clearLocation() {
        // Leaves the list empty but still usable. The version and geoDatum values are not touched.
        this._locationList.clear();
    }

    /**
     * Method enumerateLocation.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.pi.LocationComplexType elements
     */
    public java.util.Enumeration enumerateLocation() {
        // The enumeration walks the live list. If the list is changed while it is in use, the
        // ArrayList iterator fails with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._locationList.iterator());
    }

    /**
     * Returns the value of field 'geoDatum'. The field 'geoDatum'
     * has the following description: The geographical datum of the
     * coordinates in this file. LOCAL represents a local
     * coordinate system with some local (0,0) point
     * 
     * @return the value of field 'geoDatum'.
     */
    public String getGeoDatum() {
        return this._geoDatum;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.pi.LocationComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.pi.LocationComplexType getLocation(final int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._locationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (LocationComplexType) this._locationList.get(index);
    }

    /**
     * Method getLocation.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.pi.LocationComplexType[] getLocation() {
        // Each call builds a new array. Writing into the array does not change the list, but the
        // elements are the same objects. An empty list gives a zero-length array, never null.
        int size = this._locationList.size();
        nl.ixvodex.fews.castor.pi.LocationComplexType[] mArray = new nl.ixvodex.fews.castor.pi.LocationComplexType[size];
        for (int i = 0; i < size; i++) {
            // The cast holds because this private list is only filled through the typed methods of
            // this class.
            mArray[i] = (LocationComplexType) this._locationList.get(i);
        }
        return mArray;
    }

    /**
     * Method getLocationCount.
     * 
     * @return the size of this collection
     */
    public int getLocationCount() {
        return this._locationList.size();
    }

    /**
     * Returns the value of field 'version'. The field 'version'
     * has the following description: The version number of this
     * XML document in the format "major.minor".
     * 
     * @return the value of field 'version'.
     */
    public VersionString getVersion() {
        return this._version;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // A ValidationException becomes false here. Any other exception from validation is not
            // caught.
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
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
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
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeLocation.
     * 
     * @param vLocation
     * @return true if the object was removed from the collection.
     */
    public boolean removeLocation(final nl.ixvodex.fews.castor.pi.LocationComplexType vLocation) {
        // Removes only the first entry that is equal under equals. Returns false and changes
        // nothing when no entry matches.
        boolean removed = _locationList.remove(vLocation);
        return removed;
    }

    /**
     * Sets the value of field 'geoDatum'. The field 'geoDatum'
     * has the following description: The geographical datum of the
     * coordinates in this file. LOCAL represents a local
     * coordinate system with some local (0,0) point
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(final String geoDatum) {
        // Any string, including null, is stored as given. No check against known datums is made in
        // this setter.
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
    public void setLocation(final int index, final nl.ixvodex.fews.castor.pi.LocationComplexType vLocation)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._locationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an entry in place, so the count stays the same.
        this._locationList.set(index, vLocation);
    }

    /**
     * 
     * 
     * @param vLocationArray
     */
    public void setLocation(final nl.ixvodex.fews.castor.pi.LocationComplexType[] vLocationArray) {
        //-- copy array
        _locationList.clear();
        // The list was cleared first, so afterwards it holds exactly the array contents in array
        // order. A null array throws NullPointerException after the clear, leaving the list empty.
        for (int i = 0; i < vLocationArray.length; i++) {
            this._locationList.add(vLocationArray[i]);
        }
    }

    /**
     * Sets the value of field 'version'. The field 'version' has
     * the following description: The version number of this XML
     * document in the format "major.minor".
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(final VersionString version) {
        // Null is accepted and stored as given.
        this._version = version;
    }

    /**
     * Method unmarshalLocationsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.pi.LocationsComplexType
     */
    public static nl.ixvodex.fews.castor.pi.LocationsComplexType unmarshalLocationsComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Unmarshal builds an instance of the given class, which is what makes this cast hold.
        return (nl.ixvodex.fews.castor.pi.LocationsComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.pi.LocationsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made per call, so no state carries over between validations.
        Validator validator = new Validator();
        validator.validate(this);
    }

}

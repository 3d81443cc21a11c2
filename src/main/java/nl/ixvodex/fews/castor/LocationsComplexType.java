package nl.ixvodex.fews.castor;

/**
 * Geo-located information which can be visualized in a geo
 * forecasting shell screen. The visibility of the various
 * locations may depend on the specific display group.
 */
public class LocationsComplexType implements java.io.Serializable {


    /**
     * Coordinate system in which locations are expressed.
     * 
     */
    private java.lang.String _geoDatum;


    /**
     * version
     */
    private java.lang.String _version = "1.1";

    /**
     * Time zone of the imported data
     * 
     */
    private java.lang.String _timeZone;

    /**
     * Internal content storage
     */
    private java.util.ArrayList _locationList;

    public LocationsComplexType() {
        super();
        // Sets version again after the field initializer. Both give "1.1", so a new object reports
        // version 1.1 until setVersion changes it.
        setVersion("1.1");
        // The location list starts empty and is never null, so the count is 0 and getLocation()
        // returns an empty array.
        this._locationList = new java.util.ArrayList();
    }

    public void addLocation(
            final nl.ixvodex.fews.castor.LocationComplexType vLocation)
            throws java.lang.IndexOutOfBoundsException {
        this._locationList.add(vLocation);
    }

    public void addLocation(
            final int index,
            final nl.ixvodex.fews.castor.LocationComplexType vLocation)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later locations up by one. ArrayList accepts 0 through size,
        // so index equal to size appends.
        this._locationList.add(index, vLocation);
    }

    public void clearLocation(
    ) {
        this._locationList.clear();
    }

    public java.util.Enumeration enumerateLocation(
    ) {
        // Wraps a live iterator. Adding or removing locations while enumerating can throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._locationList.iterator());
    }

    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    public nl.ixvodex.fews.castor.LocationComplexType getLocation(int index)
            throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index >= this._locationList.size())) {
            throw new java.lang.IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.LocationComplexType) _locationList.get(index);
    }

    public nl.ixvodex.fews.castor.LocationComplexType[] getLocation(
    ) {
        int size = this._locationList.size();
        // A new array is built on each call, but it holds the same LocationComplexType objects.
        // Changes to an element are visible through the list.
        LocationComplexType[] mArray = new LocationComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.LocationComplexType) _locationList.get(index);
        }
        return mArray;
    }

    public int getLocationCount(
    ) {
        return this._locationList.size();
    }

    public java.lang.String getTimeZone(
    ) {
        return this._timeZone;
    }

    /**
     * Returns the value of field 'version'. The field
     * 'version' has the following description: version
     * 
     * @return the value of field 'version'.
     */
    public java.lang.String getVersion(
    ) {
        return this._version;
    }

    public boolean isValid(
    ) {
        try {
            // Any validation failure becomes false, and the exception is discarded.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeLocation(
            final nl.ixvodex.fews.castor.LocationComplexType vLocation) {
        // Removes only the first location equal to the argument by equals. Later duplicates stay.
        boolean removed = _locationList.remove(vLocation);
        return removed;
    }

    /**
     * Sets the value of field 'geoDatum'. The field 'geoDatum'
     * has the following description: Coordinate system in
     * which locations are expressed.
     * 
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    public void setLocation(
            final int index,
            final nl.ixvodex.fews.castor.LocationComplexType vLocation)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index >= this._locationList.size())) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        this._locationList.set(index, vLocation);
    }

    public void setLocation(
            final nl.ixvodex.fews.castor.LocationComplexType[] vLocationArray) {
        //-- copy array
        _locationList.clear();

        // The list is cleared before the array is read. A null array leaves no locations and
        // throws NullPointerException. Null elements are stored as given.
        for (int i = 0; i < vLocationArray.length; i++) {
            this._locationList.add(vLocationArray[i]);
        }
    }

    /**
     * Sets the value of field 'timeZone'. The field 'timeZone'
     * has the following description: Time zone of the imported
     * data
     * 
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(
            final java.lang.String timeZone) {
        this._timeZone = timeZone;
    }

    /**
     * Sets the value of field 'version'. The field 'version' has
     * the following description: version
     * 
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(final java.lang.String version) {
        this._version = version;
    }

    public static nl.ixvodex.fews.castor.LocationsComplexType unmarshalLocationsComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object.
        return (nl.ixvodex.fews.castor.LocationsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationsComplexType.class, reader);
    }

    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

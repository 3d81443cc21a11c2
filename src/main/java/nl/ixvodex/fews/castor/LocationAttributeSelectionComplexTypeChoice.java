/*
 * Mutable holder for a list of location ids, a location set id, and three option objects:
 * predefined, predefinedInteger and optionsControllingLocationAttributeId. The ids sit in an
 * ordered ArrayList managed by the add, set, remove and clear methods. The other four fields are
 * single references that start null and are overwritten independently by their setters. No code
 * here checks how these fields combine; validate, isValid, marshal and unmarshal hand the object
 * to Castor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationAttributeSelectionComplexTypeChoice.
 */
@SuppressWarnings("serial")
public class LocationAttributeSelectionComplexTypeChoice implements java.io.Serializable {

    /**
     * The only field created in the constructor, and it is reused by the clear and array-set
     * methods. So getLocationIdCount on a fresh object is 0, not an exception.
     */
    private java.util.ArrayList _locationIdList;
    private String _locationSetId;
    private nl.ixvodex.fews.castor.PredefinedLocationAttributeOptionsComplexType _predefined;
    private nl.ixvodex.fews.castor.PredefinedIntegerLocationAttributeOptionsComplexType _predefinedInteger;
    private nl.ixvodex.fews.castor.OptionsControllingLocationAttributeIdComplexType _optionsControllingLocationAttributeId;

    public LocationAttributeSelectionComplexTypeChoice() {
        super();
        this._locationIdList = new java.util.ArrayList();
    }

    /**
     * Appends at the end; null and repeated ids are kept as given.
     */
    public void addLocationId(String vLocationId) throws java.lang.IndexOutOfBoundsException {
        this._locationIdList.add(vLocationId);
    }

    /**
     * Inserts before index and shifts later ids right. An index equal to the count appends; a
     * negative or larger index makes ArrayList throw.
     */
    public void addLocationId(int index, String vLocationId) throws java.lang.IndexOutOfBoundsException {
        this._locationIdList.add(index, vLocationId);
    }

    public void clearLocationId() {
        this._locationIdList.clear();
    }

    public java.util.Enumeration enumerateLocationId() {
        return new org.exolab.castor.util.IteratorEnumeration(this._locationIdList.iterator());
    }

    /**
     * Any index outside 0 to count-1 ends in IndexOutOfBoundsException, thrown either by the guard
     * or by the list.
     */
    public String getLocationId(int index) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _locationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _locationIdList.get(index);
    }

    /**
     * Returns a copy: for ids [A, B] it yields a new two-element array, and writing into it leaves
     * the list unchanged.
     */
    public String[] getLocationId() {
        int size = _locationIdList.size();
        String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _locationIdList.get(index);
        }
        return mArray;
    }

    public int getLocationIdCount() {
        return this._locationIdList.size();
    }

    public String getLocationSetId() {
        return this._locationSetId;
    }

    /**
     * Null until a setter or unmarshalling assigns it, like the other single-value getters.
     */
    public nl.ixvodex.fews.castor.OptionsControllingLocationAttributeIdComplexType getOptionsControllingLocationAttributeId() {
        return this._optionsControllingLocationAttributeId;
    }

    public nl.ixvodex.fews.castor.PredefinedLocationAttributeOptionsComplexType getPredefined() {
        return this._predefined;
    }

    public nl.ixvodex.fews.castor.PredefinedIntegerLocationAttributeOptionsComplexType getPredefinedInteger() {
        return this._predefinedInteger;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Matching uses String.equals and stops at the first hit, so removing A from [A, B, A] leaves
     * [B, A] and returns true.
     */
    public boolean removeLocationId(String vLocationId) {
        boolean removed = _locationIdList.remove(vLocationId);
        return removed;
    }

    /**
     * Overwrites in place and never grows the list, so it cannot be used to append.
     */
    public void setLocationId(int index, String vLocationId) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _locationIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._locationIdList.set(index, vLocationId);
    }

    /**
     * Replaces the whole list with the array's ids in order. A zero-length array leaves it empty;
     * a null array empties it and then throws NullPointerException.
     */
    public void setLocationId(String[] vLocationIdArray) {
        _locationIdList.clear();
        for (int i = 0; i < vLocationIdArray.length; i++) {
            this._locationIdList.add(vLocationIdArray[i]);
        }
    }

    /**
     * Stored as given; no length or format check happens here.
     */
    public void setLocationSetId(String locationSetId) {
        this._locationSetId = locationSetId;
    }

    public void setOptionsControllingLocationAttributeId(nl.ixvodex.fews.castor.OptionsControllingLocationAttributeIdComplexType optionsControllingLocationAttributeId) {
        this._optionsControllingLocationAttributeId = optionsControllingLocationAttributeId;
    }

    public void setPredefined(nl.ixvodex.fews.castor.PredefinedLocationAttributeOptionsComplexType predefined) {
        this._predefined = predefined;
    }

    public void setPredefinedInteger(nl.ixvodex.fews.castor.PredefinedIntegerLocationAttributeOptionsComplexType predefinedInteger) {
        this._predefinedInteger = predefinedInteger;
    }

    /**
     * Static entry point that asks Castor to build a new instance from the XML on reader.
     */
    public static nl.ixvodex.fews.castor.LocationAttributeSelectionComplexTypeChoice unmarshalLocationAttributeSelectionComplexTypeChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.LocationAttributeSelectionComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationAttributeSelectionComplexTypeChoice.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

/*
 * Holds a root directory string and an ordered, growable list of LocationIconComplexType entries,
 * and converts itself to and from XML through Castor's Marshaller and Unmarshaller. Callers fill
 * the list with the add and set methods and read it back in one of three ways: by index, as an
 * array copy, or as an enumeration. They can call validate or isValid before marshal to check the
 * object with Castor's Validator. The list is created once in the constructor and never replaced,
 * so every list method works on that single instance.
 */
package nl.ixvodex.fews.castor;

public class LocationIconsComplexType implements java.io.Serializable {
    private String _rootDir;

    /**
     * Raw list. The getters cast each element back to LocationIconComplexType, which holds because
     * the add and set methods accept only that type.
     */
    private java.util.ArrayList _locationIconList;

    public LocationIconsComplexType() {
        super();
        this._locationIconList = new java.util.ArrayList();
    }

    public void addLocationIcon(final LocationIconComplexType vLocationIcon)
            throws java.lang.IndexOutOfBoundsException {
        this._locationIconList.add(vLocationIcon);
    }

    public void addLocationIcon(final int index, final LocationIconComplexType vLocationIcon)
            throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add with an index accepts 0 through the current size and shifts later entries
        // one place right. Outside that range it throws IndexOutOfBoundsException.
        this._locationIconList.add(index, vLocationIcon);
    }

    public void clearLocationIcon() {
        this._locationIconList.clear();
    }

    public java.util.Enumeration enumerateLocationIcon() {
        // The enumeration walks the live list. Changing the list while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._locationIconList.iterator());
    }

    public LocationIconComplexType getLocationIcon(final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _locationIconList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (LocationIconComplexType) _locationIconList.get(index);
    }

    public LocationIconComplexType[] getLocationIcon() {
        final int size = _locationIconList.size();
        // Copies the element references into a new array. Changing the array leaves the list
        // alone, but the entries themselves are shared.
        final LocationIconComplexType[] mArray = new LocationIconComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (LocationIconComplexType) _locationIconList.get(index);
        }
        return mArray;
    }

    public int getLocationIconCount() {
        return this._locationIconList.size();
    }

    public String getRootDir() {
        return this._rootDir;
    }

    public boolean isValid() {
        try {
            // A ValidationException becomes false. Other runtime exceptions still propagate to the
            // caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeLocationIcon(final LocationIconComplexType vLocationIcon) {
        // ArrayList.remove drops only the first element equal to the argument and returns false
        // when none matches.
        final boolean removed = _locationIconList.remove(vLocationIcon);
        return removed;
    }

    public void setLocationIcon(final int index, final LocationIconComplexType vLocationIcon)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _locationIconList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _locationIconList.set(index, vLocationIcon);
    }

    public void setLocationIcon(final LocationIconComplexType[] locationIconArray) {
        // -- copy array
        _locationIconList.clear();

        // A null array throws NullPointerException here, after the list has already been cleared.
        for (int i = 0; i < locationIconArray.length; i++) {
            _locationIconList.add(locationIconArray[i]);
        }
    }

    public void setRootDir(final String rootDir) {
        this._rootDir = rootDir;
    }

    public static LocationIconsComplexType unmarshalLocationIconsComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor builds an instance of the class passed in.
        return (LocationIconsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
                LocationIconsComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

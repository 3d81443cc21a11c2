package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Display configuration with one general block, a version string and an ordered list of lookup
 * display descriptors.
 */
@SuppressWarnings("all") public class LookupDisplayComplexType implements java.io.Serializable {

    private LookupDisplayGeneralComplexType _general;

    /**
     * The constructor runs after this initializer and sets the version again, so its value is the
     * one a new instance starts with.
     */
    private String _version = "1.1";

    private ArrayList _lookupDisplayDescriptorList;


    public LookupDisplayComplexType() {
        super();
        // Goes through setVersion, so a new instance reports 1.1. Keep this value equal to the
        // field initializer, because this one wins.
        setVersion("1.1");
        // The list is created here and is never null, so the descriptor count starts at 0.
        _lookupDisplayDescriptorList = new ArrayList();
    }


    /**
     *
     *
     * @param vLookupDisplayDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLookupDisplayDescriptor(final LookupDisplayDescriptorComplexType vLookupDisplayDescriptor)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate descriptors are stored as given.
        _lookupDisplayDescriptorList.add(vLookupDisplayDescriptor);
    }

    /**
     *
     *
     * @param index
     * @param vLookupDisplayDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLookupDisplayDescriptor(final int index, final LookupDisplayDescriptorComplexType vLookupDisplayDescriptor)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later descriptors up by one. The list throws
        // IndexOutOfBoundsException for an index below 0 or above size, and an index equal to size
        // appends.
        _lookupDisplayDescriptorList.add(index, vLookupDisplayDescriptor);
    }

    /**
     * Method clearLookupDisplayDescriptor.
     */
    public void clearLookupDisplayDescriptor() {
        _lookupDisplayDescriptorList.clear();
    }

    /**
     * Method enumerateLookupDisplayDescriptor.
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumerateLookupDisplayDescriptor() {
        // Walks the live list. Changing the list during enumeration makes its iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_lookupDisplayDescriptorList.iterator());
    }

    /**
     * Returns the value of field 'general'.
     *
     * @return LookupDisplayGeneralComplexType
     */
    public LookupDisplayGeneralComplexType getGeneral() {
        // Null until setGeneral is called.
        return _general;
    }

    /**
     *
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return LookupDisplayDescriptorComplexType
     */
    public LookupDisplayDescriptorComplexType getLookupDisplayDescriptor(final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _lookupDisplayDescriptorList.size()) {
            // This cast holds because only the typed add and set methods fill this list.
            return (LookupDisplayDescriptorComplexType) _lookupDisplayDescriptorList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Method getLookupDisplayDescriptor.Returns the contents of
     * the collection in an Array.
     *
     * @return LookupDisplayDescriptorComplexType[]
     */
    public LookupDisplayDescriptorComplexType[] getLookupDisplayDescriptor() {
        LookupDisplayDescriptorComplexType[] array = new LookupDisplayDescriptorComplexType[0];
        // Returns a new array, so changing it leaves the list alone, though the descriptors are
        // shared.
        return (LookupDisplayDescriptorComplexType[]) _lookupDisplayDescriptorList.toArray(array);
    }

    /**
     * Method getLookupDisplayDescriptorCount.
     *
     * @return int
     */
    public int getLookupDisplayDescriptorCount() {
        return _lookupDisplayDescriptorList.size();
    }

    /**
     * Returns the value of field 'version'.
     *
     * @return String
     */
    public String getVersion() {
        return _version;
    }

    /**
     * Method isValid.
     *
     * @return boolean
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // The validation message is lost here. Call validate() to see it.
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
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeLookupDisplayDescriptor(final LookupDisplayDescriptorComplexType vLookupDisplayDescriptor) {
        // Removes only the first descriptor equal to the argument. Returns false with no change
        // when nothing matches.
        boolean removed = _lookupDisplayDescriptorList.remove(vLookupDisplayDescriptor);
        return removed;
    }

    /**
     * Sets the value of field 'general'.
     *
     * @param general the value of field 'general'.
     */
    public void setGeneral(final LookupDisplayGeneralComplexType general) {
        _general = general;
    }

    /**
     *
     *
     * @param index
     * @param vLookupDisplayDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLookupDisplayDescriptor(final int index, final LookupDisplayDescriptorComplexType vLookupDisplayDescriptor)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index >= 0 && index <= _lookupDisplayDescriptorList.size()) {
            // Replaces in place, so the size is unchanged.
            _lookupDisplayDescriptorList.set(index, vLookupDisplayDescriptor);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setLookupDisplayDescriptor(final LookupDisplayDescriptorComplexType[] vLookupDisplayDescriptorArray) {
        //-- copy array
        _lookupDisplayDescriptorList.clear();

        // The list is cleared before the array is read, so a null array leaves it empty and then
        // throws NullPointerException. Entries are copied, so later changes to the array are not
        // seen.
        for (int i = 0; i < vLookupDisplayDescriptorArray.length; i++) {
                _lookupDisplayDescriptorList.add(vLookupDisplayDescriptorArray[i]);
        }
    }

    /**
     * Sets the value of field 'version'.
     *
     * @param version the value of field 'version'.
     */
    public void setVersion(final String version) {
        // Accepts null, which replaces the 1.1 default.
        _version = version;
    }

    /**
     * Method unmarshalLookupDisplayComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return LookupDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.LookupDisplayComplexType unmarshalLookupDisplayComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the reader rather than filling this one.
        return (nl.ixvodex.fews.castor.LookupDisplayComplexType)
        Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LookupDisplayComplexType.class, reader);
    }

    /**
     *
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

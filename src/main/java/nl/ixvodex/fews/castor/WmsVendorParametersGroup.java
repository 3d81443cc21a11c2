package nl.ixvodex.fews.castor;

/**
 * Holds an ordered, growable list of vendor parameters. XML reading, writing and schema checks are
 * handed to Castor.
 */
public class WmsVendorParametersGroup implements java.io.Serializable {

    private java.util.ArrayList _vendorParameterList;

    public WmsVendorParametersGroup() {
        super();
        // The list starts empty rather than null, so the count, enumerate and array getters work
        // before anything is added.
        _vendorParameterList = new java.util.ArrayList();
    }

    public void addVendorParameter(final nl.ixvodex.fews.castor.WmsVendorParameterComplexType vVendorParameter)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate entries are accepted because the list does no
        // checking.
        _vendorParameterList.add(vVendorParameter);
    }

    public void addVendorParameter(final int index, final nl.ixvodex.fews.castor.WmsVendorParameterComplexType vVendorParameter)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later entries up. index must be from 0 to the current count
        // inclusive, or ArrayList throws IndexOutOfBoundsException.
        _vendorParameterList.add(index, vVendorParameter);
    }

    public void clearVendorParameter() {
        _vendorParameterList.clear();
    }

    public java.util.Enumeration enumerateVendorParameter() {
        // Wraps a live iterator, so changing the list while enumerating can make the next step
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_vendorParameterList.iterator());
    }

    /**
     * Returns the value of field 'vendorParameter'.
     *
     * @return the value of field 'VendorParameter'.
     */
    public nl.ixvodex.fews.castor.WmsVendorParameterComplexType getVendorParameter(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //check bounds for index
        if (index < 0 || index > _vendorParameterList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.WmsVendorParameterComplexType) _vendorParameterList.get(index);
    }

    /**
     * Returns the value of field 'vendorParameter'.
     *
     * @return the value of field 'VendorParameter'.
     */
    public nl.ixvodex.fews.castor.WmsVendorParameterComplexType[] getVendorParameter() {
        final int size = _vendorParameterList.size();
        // Builds a new array on every call. An empty list gives a zero-length array, never null.
        // Changing the array does not change the list, but the elements are shared.
        final nl.ixvodex.fews.castor.WmsVendorParameterComplexType[] mArray = new nl.ixvodex.fews.castor.WmsVendorParameterComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.WmsVendorParameterComplexType) _vendorParameterList.get(index);
        }
        return mArray;
    }

    /**
     * Method getVendorParameterCount.
     *
     * @return the size of this collection
     */
    public int getVendorParameterCount() {
        return _vendorParameterList.size();
    }


    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Any schema violation is reported as false, and the exception with its message is
            // dropped.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException        if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException     if this object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException                           if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException     if this object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException        if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeVendorParameter(final nl.ixvodex.fews.castor.WmsVendorParameterComplexType vVendorParameter) {
        // Removes only the first entry equal to the argument. Returns false when nothing matched.
        final boolean removed = _vendorParameterList.remove(vVendorParameter);
        return removed;
    }

    public void setVendorParameter(final int index, final nl.ixvodex.fews.castor.WmsVendorParameterComplexType vVendorParameter)
            throws java.lang.IndexOutOfBoundsException {
        //check bounds for index
        if (index < 0 || index > _vendorParameterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _vendorParameterList.set(index, vVendorParameter);
    }

    public void setVendorParameter(final nl.ixvodex.fews.castor.WmsVendorParameterComplexType[] vVendorParameterArray) {
        // Clearing first makes this a full replacement, not a merge. A null array throws
        // NullPointerException after the old entries are already gone.
        _vendorParameterList.clear();
        for (int i = 0; i < vVendorParameterArray.length; i++) {
            _vendorParameterList.add(vVendorParameterArray[i]);
        }
    }


    public static nl.ixvodex.fews.castor.WmsVendorParametersGroup unmarshalWmsVendorParametersGroup(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast relies on Castor building an instance of this class from the reader.
        return (nl.ixvodex.fews.castor.WmsVendorParametersGroup) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WmsVendorParametersGroup.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException     if this object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Throws on a broken rule instead of returning a result. isValid depends on that.
        validator.validate(this);
    }

}

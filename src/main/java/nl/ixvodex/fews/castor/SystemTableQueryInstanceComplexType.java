package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Holds an id, a format id and an ordered list of choice entries. The entries keep the order in
 * which they were added.
 */
public class SystemTableQueryInstanceComplexType implements java.io.Serializable {
    private java.lang.String _id;

    private java.lang.String _formatId;

    /**
     * Raw list of SystemTableQueryInstanceComplexTypeChoice elements. Only the parameter types of
     * the add and set methods restrict what goes in.
     */
    private java.util.ArrayList _systemTableQueryInstanceComplexTypeChoiceList;

    public SystemTableQueryInstanceComplexType() {
        super();
        // The list starts empty and is never reassigned afterwards, so it is never null.
        this._systemTableQueryInstanceComplexTypeChoiceList = new ArrayList();
    }

    public void addSystemTableQueryInstanceComplexTypeChoice(final nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice vSystemTableQueryInstanceComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and the same instance twice are both accepted.
        this._systemTableQueryInstanceComplexTypeChoiceList.add(vSystemTableQueryInstanceComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vSystemTableQueryInstanceComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public void addSystemTableQueryInstanceComplexTypeChoice(final int index, final nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice vSystemTableQueryInstanceComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to size inclusive, with size appending. Later entries shift
        // right, and other indexes make the list throw IndexOutOfBoundsException.
        this._systemTableQueryInstanceComplexTypeChoiceList.add(index, vSystemTableQueryInstanceComplexTypeChoice);
    }

    public void clearSystemTableQueryInstanceComplexTypeChoice() {
        this._systemTableQueryInstanceComplexTypeChoiceList.clear();
    }

    /**
     * Method enumerateSystemTableQueryInstanceComplexTypeChoice
     * 
     * @return an Enumeration over all
     *         nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice
     *         elements
     */
    public java.util.Enumeration enumerateSystemTableQueryInstanceComplexTypeChoice() {
        // Wraps a live iterator, so changing the list during the walk makes ArrayList throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._systemTableQueryInstanceComplexTypeChoiceList.iterator());
    }

    /**
     * Returns the value of field 'formatId'.
     * 
     * @return the value of field 'FormatId'.
     */
    public java.lang.String getFormatId() {
        return this._formatId;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        return this._id;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice getSystemTableQueryInstanceComplexTypeChoice(final int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index > this._systemTableQueryInstanceComplexTypeChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // The cast holds because only choice-typed methods add or set elements here.
        return (nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice) _systemTableQueryInstanceComplexTypeChoiceList.get(index);
    }

    /**
     * Method getSystemTableQueryInstanceComplexTypeChoice
     * 
     * Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice[] getSystemTableQueryInstanceComplexTypeChoice() {
        // Copies into a new array on each call. The entries are shared with the list, not copied.
        final int size = this._systemTableQueryInstanceComplexTypeChoiceList.size();
        final nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice[] mArray = new nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice) this._systemTableQueryInstanceComplexTypeChoiceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getSystemTableQueryInstanceComplexTypeChoiceCount
     * 
     * @return the size of this collection
     */
    public int getSystemTableQueryInstanceComplexTypeChoiceCount() {
        return this._systemTableQueryInstanceComplexTypeChoiceList.size();
    }

    /**
     * Only ValidationException becomes false, and other exceptions propagate.
     */
    public boolean isValid() {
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
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException
     *             if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeSystemTableQueryInstanceComplexTypeChoice
     * 
     * @param vSystemTableQueryInstanceComplexTypeChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeSystemTableQueryInstanceComplexTypeChoice(final nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice vSystemTableQueryInstanceComplexTypeChoice) {
        // Removes only the first entry matched by equals and returns false when none matched.
        boolean removed = _systemTableQueryInstanceComplexTypeChoiceList.remove(vSystemTableQueryInstanceComplexTypeChoice);
        return removed;
    }

    /**
     * Sets the value of field 'formatId'.
     * 
     * @param formatId
     *            the value of field 'formatId'.
     */
    public void setFormatId(final java.lang.String formatId) {
        this._formatId = formatId;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id
     *            the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * 
     * 
     * @param index
     * @param vSystemTableQueryInstanceComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index goes outside the array
     */
    public void setSystemTableQueryInstanceComplexTypeChoice(final int index, final nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice vSystemTableQueryInstanceComplexTypeChoice)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._systemTableQueryInstanceComplexTypeChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an entry in place and never extends the list.
        this._systemTableQueryInstanceComplexTypeChoiceList.set(index, vSystemTableQueryInstanceComplexTypeChoice);
    }

    /**
     * Replaces all entries in array order. A null array empties the list before the
     * NullPointerException is thrown.
     */
    public void setSystemTableQueryInstanceComplexTypeChoice(final nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexTypeChoice[] vSystemTableQueryInstanceComplexTypeChoiceArray) {
        // -- copy array
        _systemTableQueryInstanceComplexTypeChoiceList.clear();
        for (int i = 0; i < vSystemTableQueryInstanceComplexTypeChoiceArray.length; i++) {
            this._systemTableQueryInstanceComplexTypeChoiceList.add(vSystemTableQueryInstanceComplexTypeChoiceArray[i]);
        }
    }

    /**
     * Method unmarshalSystemTableQueryInstanceComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexType
     */
    public static nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexType unmarshalSystemTableQueryInstanceComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a new instance read from reader, cast to the class that was requested.
        return (nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the
     *             schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Uses a new Validator per call, with no shared state between calls.
        validator.validate(this);
    }

}

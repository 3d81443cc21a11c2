package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Holds either a list of search strings or an emptyFile marker. Both are stored here, and nothing
 * in this class makes them exclusive.
 */
@SuppressWarnings("all")
public class WftrContainsActivityComplexTypeChoice implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _searchStringList;

    /**
     * Plain Object: only null versus non-null carries meaning.
     */
    private java.lang.Object _emptyFile;


    //----------------/
    //- Constructors -/
    //----------------/

    public WftrContainsActivityComplexTypeChoice() {
        super();
        // Starts empty and is never null, so the count, the enumeration and the array getter all
        // work before anything is added.
        this._searchStringList = new ArrayList<java.lang.String>();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     *
     *
     * @param vSearchString
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSearchString(final java.lang.String vSearchString) throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. Null and duplicate strings are accepted.
        this._searchStringList.add(vSearchString);
    }

    /**
     *
     *
     * @param index
     * @param vSearchString
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSearchString(final int index, final java.lang.String vSearchString) throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts indexes from 0 up to the count inclusive and throws
        // IndexOutOfBoundsException for anything else.
        this._searchStringList.add(index, vSearchString);
    }

    /**
     * Method clearSearchString.
     */
    public void clearSearchString(
    ) {
        this._searchStringList.clear();
    }

    /**
     * Method enumerateSearchString.
     *
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateSearchString(
    ) {
        // Backed by the live list. Changing the list during enumeration makes the ArrayList
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._searchStringList.iterator());
    }

    /**
     * Returns the value of field 'emptyFile'.
     *
     * @return Object
     * @return the value of field 'emptyFile'.
     */
    public java.lang.Object getEmptyFile(
    ) {
        return this._emptyFile;
    }

    /**
     *
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getSearchString(
            final int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._searchStringList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // An index equal to the count passes the check above, and ArrayList.get then throws
        // IndexOutOfBoundsException itself. Valid indexes are 0 to count minus one.
        return (java.lang.String) _searchStringList.get(index);
    }

    /**
     * Method getSearchString.Returns the contents of the
     * collection in an Array. <p>Note: Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. This
     * way we <i>know</i> that the Array returned is of exactly the
     * correct length.
     *
     * @return this collection as an Array
     */
    public java.lang.String[] getSearchString(
    ) {
        // toArray returns an array of exactly the list size. An empty list gives a zero-length
        // array, never null.
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._searchStringList.toArray(array);
    }

    /**
     * Method getSearchStringCount.
     *
     * @return the size of this collection
     */
    public int getSearchStringCount(
    ) {
        return this._searchStringList.size();
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false. Other exceptions propagate.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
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
     * @param vSearchString
     * @return true if the object was removed from the collection.
     */
    public boolean removeSearchString(
            final java.lang.String vSearchString) {
        // Removes only the first entry equal to the argument and returns false if there is none.
        boolean removed = _searchStringList.remove(vSearchString);
        return removed;
    }

    /**
     * Sets the value of field 'emptyFile'.
     *
     * @param emptyFile the value of field 'emptyFile'.
     */
    public void setEmptyFile(final java.lang.Object emptyFile) {
        this._emptyFile = emptyFile;
    }

    /**
     *
     *
     * @param index
     * @param vSearchString
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSearchString(
            final int index,
            final java.lang.String vSearchString)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._searchStringList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // As in the index getter, an index equal to the count reaches ArrayList.set, which throws
        // IndexOutOfBoundsException.
        this._searchStringList.set(index, vSearchString);
    }

    /**
     *
     *
     * @param vSearchStringArray
     */
    public void setSearchString(
            final java.lang.String[] vSearchStringArray) {
        //-- copy array
        _searchStringList.clear();

        // The list is cleared first, so a null array throws NullPointerException after the list
        // has already been emptied.
        for (int i = 0; i < vSearchStringArray.length; i++) {
            this._searchStringList.add(vSearchStringArray[i]);
        }
    }

    /**
     * Method unmarshalWftrContainsActivityComplexTypeChoice.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WftrContainsActivityComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.WftrContainsActivityComplexTypeChoice unmarshalWftrContainsActivityComplexTypeChoice(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.WftrContainsActivityComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WftrContainsActivityComplexTypeChoice.class, reader);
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

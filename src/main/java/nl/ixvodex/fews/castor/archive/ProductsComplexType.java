package nl.ixvodex.fews.castor.archive;

/**
 * Class ProductsComplexType.
 */
public class ProductsComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _relativeFilePathList.
     */
    private java.util.ArrayList _relativeFilePathList;


    //----------------/
    //- Constructors -/
    //----------------/

    public ProductsComplexType() {
        super();
        // The list starts empty rather than null, so count, enumerate and the array getter all
        // work before any path is added. Validation still requires at least one entry.
        this._relativeFilePathList = new java.util.ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vRelativeFilePath
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRelativeFilePath(
            final java.lang.String vRelativeFilePath)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end of the list. The descriptor's list handler calls this once per
        // relativeFilePath element, so document order is kept.
        this._relativeFilePathList.add(vRelativeFilePath);
    }

    /**
     * 
     * 
     * @param index
     * @param vRelativeFilePath
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRelativeFilePath(
            final int index,
            final java.lang.String vRelativeFilePath)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later entries up. An index equal to the count appends; a
        // larger or negative index throws from the list.
        this._relativeFilePathList.add(index, vRelativeFilePath);
    }

    /**
     * Method clearRelativeFilePath.
     */
    public void clearRelativeFilePath(
    ) {
        this._relativeFilePathList.clear();
    }

    /**
     * Method enumerateRelativeFilePath.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateRelativeFilePath(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(this._relativeFilePathList.iterator());
    }

    /**
     * Method getRelativeFilePath.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getRelativeFilePath(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._relativeFilePathList.size()) {
            // Negative indexes are rejected here, before the list is reached.
            throw new IndexOutOfBoundsException();
        }

        // The list is untyped, hence the cast. Every method that fills the list takes a String.
        return (java.lang.String) _relativeFilePathList.get(index);
    }

    /**
     * Method getRelativeFilePath.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getRelativeFilePath(
    ) {
        // Passing a zero-length String array makes toArray allocate a new array of exactly the
        // current size. Changing the returned array does not change this object.
        final java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._relativeFilePathList.toArray(array);
    }

    /**
     * Method getRelativeFilePathCount.
     * 
     * @return the size of this collection
     */
    public int getRelativeFilePathCount(
    ) {
        return this._relativeFilePathList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only a ValidationException is turned into false; any other exception propagates to
            // the caller.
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
        // Output is driven by this class's descriptor. A ValidationException can surface here, for
        // example when no path has been added.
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
     * @param vRelativeFilePath
     * @return true if the object was removed from the collection.
     */
    public boolean removeRelativeFilePath(
            final java.lang.String vRelativeFilePath) {
        // Removes only the first entry equal to the given string. Returns false when there is no
        // match.
        boolean removed = _relativeFilePathList.remove(vRelativeFilePath);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vRelativeFilePath
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setRelativeFilePath(
            final int index,
            final java.lang.String vRelativeFilePath)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._relativeFilePathList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry at index, so the count is unchanged.
        this._relativeFilePathList.set(index, vRelativeFilePath);
    }

    /**
     * 
     * 
     * @param vRelativeFilePathArray
     */
    public void setRelativeFilePath(
            final java.lang.String[] vRelativeFilePathArray) {
        //-- copy array
        _relativeFilePathList.clear();

        // The list is cleared before copying, so the array replaces the contents rather than
        // extending them. A null array throws only after the list has already been emptied.
        for (int i = 0; i < vRelativeFilePathArray.length; i++) {
                this._relativeFilePathList.add(vRelativeFilePathArray[i]);
        }
    }

    /**
     * Method unmarshalProductsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.archive.ProductsComplexType
     */
    public static nl.ixvodex.fews.castor.archive.ProductsComplexType unmarshalProductsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Parses a new instance from the reader. Malformed or invalid input fails with
        // MarshalException or ValidationException, and no partial object is returned.
        return (nl.ixvodex.fews.castor.archive.ProductsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.ProductsComplexType.class, reader);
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
        // A new Validator is created on each call. It checks this object against its descriptor:
        // at least one path, each at most 255 characters, and no leading or trailing whitespace.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

package nl.ixvodex.fews.castor.archive;

/**
 * Class ProductsMetaDataComplexType.
 */
public class ProductsMetaDataComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _areaId.
     */
    private java.lang.String _areaId;

    /**
     * Field _sourceId.
     */
    private java.lang.String _sourceId;

    /**
     * Field _creationTime.
     */
    private nl.ixvodex.fews.castor.archive.DateTimeComplexType _creationTime;

    /**
     * Field _analysisTime.
     */
    private nl.ixvodex.fews.castor.archive.DateTimeComplexType _analysisTime;

    /**
     * Field _attributeList.
     */
    private java.util.ArrayList _attributeList;

    /**
     * Field _sharedGeneralSettingsGroup.
     */
    private nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;

    /**
     * Field _products.
     */
    private nl.ixvodex.fews.castor.archive.ProductsComplexType _products;


    //----------------/
    //- Constructors -/
    //----------------/

    public ProductsMetaDataComplexType() {
        super();
        // Only the attribute list is created up front. All other fields stay null until set.
        // Validation and marshalling need areaId, sourceId, creationTime and products to be
        // present.
        this._attributeList = new java.util.ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vAttribute
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttribute(
            final nl.ixvodex.fews.castor.archive.AttributeComplexType vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end of the list. The descriptor's list handler calls this for each
        // attribute element, so document order is kept.
        this._attributeList.add(vAttribute);
    }

    /**
     * 
     * 
     * @param index
     * @param vAttribute
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttribute(
            final int index,
            final nl.ixvodex.fews.castor.archive.AttributeComplexType vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts at index and shifts later attributes up. An index equal to the count appends.
        this._attributeList.add(index, vAttribute);
    }

    /**
     * Method clearAttribute.
     */
    public void clearAttribute(
    ) {
        this._attributeList.clear();
    }

    /**
     * Method enumerateAttribute.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.archive.AttributeComplexType elements
     */
    public java.util.Enumeration enumerateAttribute(
    ) {
        // Wraps a live iterator over the list. Adding or removing attributes while enumerating
        // makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._attributeList.iterator());
    }

    /**
     * Returns the value of field 'analysisTime'.
     * 
     * @return the value of field 'AnalysisTime'.
     */
    public nl.ixvodex.fews.castor.archive.DateTimeComplexType getAnalysisTime(
    ) {
        // May be null, because analysisTime is optional in the descriptor.
        return this._analysisTime;
    }

    /**
     * Returns the value of field 'areaId'.
     * 
     * @return the value of field 'AreaId'.
     */
    public java.lang.String getAreaId(
    ) {
        return this._areaId;
    }

    /**
     * Method getAttribute.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.archive.AttributeComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.archive.AttributeComplexType getAttribute(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._attributeList.size()) {
            // Negative indexes are rejected here, before the list is reached.
            throw new IndexOutOfBoundsException();
        }

        // The list is untyped, hence the cast. Every method that fills the list takes an
        // AttributeComplexType.
        return (nl.ixvodex.fews.castor.archive.AttributeComplexType) _attributeList.get(index);
    }

    /**
     * Method getAttribute.Returns the contents of the collection
     * in an Array.  <p>Note:  Just in case the collection contents
     * are changing in another thread, we pass a 0-length Array of
     * the correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.archive.AttributeComplexType[] getAttribute(
    ) {
        // Passing a zero-length array makes toArray allocate a new array of exactly the current
        // size. The new array still holds the same attribute objects, so changing one of them
        // changes this object.
        final nl.ixvodex.fews.castor.archive.AttributeComplexType[] array = new nl.ixvodex.fews.castor.archive.AttributeComplexType[0];
        return (nl.ixvodex.fews.castor.archive.AttributeComplexType[]) this._attributeList.toArray(array);
    }

    /**
     * Method getAttributeCount.
     * 
     * @return the size of this collection
     */
    public int getAttributeCount(
    ) {
        return this._attributeList.size();
    }

    /**
     * Returns the value of field 'creationTime'.
     * 
     * @return the value of field 'CreationTime'.
     */
    public nl.ixvodex.fews.castor.archive.DateTimeComplexType getCreationTime(
    ) {
        return this._creationTime;
    }

    /**
     * Returns the value of field 'products'.
     * 
     * @return the value of field 'Products'.
     */
    public nl.ixvodex.fews.castor.archive.ProductsComplexType getProducts(
    ) {
        // Returns the stored object itself, so changes made by the caller show up in this object.
        return this._products;
    }

    /**
     * Returns the value of field
     * 'sharedGeneralSettingsGroup'.
     * 
     * @return the value of field 'SharedGeneralSettingsGroup'.
     */
    public nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup getSharedGeneralSettingsGroup(
    ) {
        // The group is mapped as a container. Its own fields are written directly inside this
        // element and not as a separate child element.
        return this._sharedGeneralSettingsGroup;
    }

    /**
     * Returns the value of field 'sourceId'.
     * 
     * @return the value of field 'SourceId'.
     */
    public java.lang.String getSourceId(
    ) {
        return this._sourceId;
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
        // Output is driven by this class's descriptor. A ValidationException can surface here when
        // a required field is still null.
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
     * @param vAttribute
     * @return true if the object was removed from the collection.
     */
    public boolean removeAttribute(
            final nl.ixvodex.fews.castor.archive.AttributeComplexType vAttribute) {
        // Removes only the first attribute that equals the given one. Returns false when there is
        // no match.
        boolean removed = _attributeList.remove(vAttribute);
        return removed;
    }

    /**
     * Sets the value of field 'analysisTime'.
     * 
     * @param vAnalysisTime the value of field 'analysisTime'.
     */
    public void setAnalysisTime(
            final nl.ixvodex.fews.castor.archive.DateTimeComplexType vAnalysisTime) {
        // Passing null removes the optional analysisTime element.
        this._analysisTime = vAnalysisTime;
    }

    /**
     * Sets the value of field 'areaId'.
     * 
     * @param vAreaId the value of field 'areaId'.
     */
    public void setAreaId(
            final java.lang.String vAreaId) {
        this._areaId = vAreaId;
    }

    /**
     * 
     * 
     * @param index
     * @param vAttribute
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setAttribute(
            final int index,
            final nl.ixvodex.fews.castor.archive.AttributeComplexType vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._attributeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the attribute at index, so the count is unchanged.
        this._attributeList.set(index, vAttribute);
    }

    /**
     * 
     * 
     * @param vAttributeArray
     */
    public void setAttribute(
            final nl.ixvodex.fews.castor.archive.AttributeComplexType[] vAttributeArray) {
        //-- copy array
        _attributeList.clear();

        // The list is cleared before copying, so the array replaces the contents. A null array
        // throws only after the list has already been emptied.
        for (int i = 0; i < vAttributeArray.length; i++) {
                this._attributeList.add(vAttributeArray[i]);
        }
    }

    /**
     * Sets the value of field 'creationTime'.
     * 
     * @param vCreationTime the value of field 'creationTime'.
     */
    public void setCreationTime(
            final nl.ixvodex.fews.castor.archive.DateTimeComplexType vCreationTime) {
        // Stored by reference. Setting null leaves this required field missing, and validation
        // then fails.
        this._creationTime = vCreationTime;
    }

    /**
     * Sets the value of field 'products'.
     * 
     * @param vProducts the value of field 'products'.
     */
    public void setProducts(
            final nl.ixvodex.fews.castor.archive.ProductsComplexType vProducts) {
        // Stored by reference. Products is required, so null makes the object invalid.
        this._products = vProducts;
    }

    /**
     * Sets the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @param vSharedGeneralSettingsGroup the value of field
     * 'sharedGeneralSettingsGroup'.
     */
    public void setSharedGeneralSettingsGroup(
            final nl.ixvodex.fews.castor.archive.SharedGeneralSettingsGroup vSharedGeneralSettingsGroup) {
        this._sharedGeneralSettingsGroup = vSharedGeneralSettingsGroup;
    }

    /**
     * Sets the value of field 'sourceId'.
     * 
     * @param vSourceId the value of field 'sourceId'.
     */
    public void setSourceId(
            final java.lang.String vSourceId) {
        this._sourceId = vSourceId;
    }

    /**
     * Method unmarshalProductsMetaDataComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.archive.ProductsMetaDataComplexType
     */
    public static nl.ixvodex.fews.castor.archive.ProductsMetaDataComplexType unmarshalProductsMetaDataComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Parses a new instance from the reader. Input that is missing a required element fails
        // with ValidationException.
        return (nl.ixvodex.fews.castor.archive.ProductsMetaDataComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.ProductsMetaDataComplexType.class, reader);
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
        // A new Validator is created on each call. It checks this object, including its required
        // fields, against its descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

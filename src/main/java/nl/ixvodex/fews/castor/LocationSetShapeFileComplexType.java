package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;

/**
 * 
 *      Specifies a location set by means of an ESRI shapefile.
 *     
 */
public class LocationSetShapeFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * 
     *      The attributes that can be used with this location set
     *     
     */
    private java.util.ArrayList _attributeList;

    /**
     * the list of external files containing 
     *     the attributes
     *     
     */
    private java.util.ArrayList _attributeFileList;

    private java.lang.String _area;

    /**
     * 
     *      The charset to use for decoding the attributes in the shape 
     *      file. Defaults to ISO-8859-1.
     *     
     */
    private CharsetEnumStringType _charset;

    /**
     * 
     *      Formatting string for parsing DateType attributes, compatible 
     *      with java's java.text.SimpleDateFormat. Defaults to yyyyMMdd.
     *     
     */
    private java.lang.String _dateTimePattern;

    /**
     * 
     *      The description of the location set
     *     
     */
    private java.lang.String _description;

    /**
     * 
     *      The shape file of this location set.
     *     
     */
    private java.lang.String _file;

    /**
     * 
     *      The geocentric datum to apply. Defaults to WGS 1984.
     *     
     */
    private java.lang.String _geoDatum;

    /**
     * 
     *      The icon filename (e.g. "waterlevel.gif") relative to the icon 
     *      directory.
     *     
     */
    private java.lang.String _iconName;

    /**
     * 
     *      The ID of the location set
     *     
     */
    private java.lang.String _id;

    private LocationSetShapeFileComplexTypeSequence _locationSetShapeFileComplexTypeSequence;

    /**
     * 
     *      The full name of the location set
     *     
     */
    private java.lang.String _name;

    /**
     * 
     *      Id of parent location where this location is located under
     *     
     */
    private java.lang.String _parentLocationId;

    /**
     * the short name of the location set
     *     
     */
    private java.lang.String _shortName;

    /**
     * 
     *      The tool tip to display for this location set
     *     
     */
    private java.lang.String _toolTip;

    /**
     * 
     *      The timezone for the station.
     *     
     */
    private java.lang.String _timeZoneOffset;

    private java.lang.String _visibilityStartTime;

    private java.lang.String _visibilityEndTime;

    /**
     * default z value of the location
     *     
     */
    private java.lang.String _z;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetShapeFileComplexType() {
        // Defaults are assigned at construction, so an instance filled by unmarshalling keeps them
        // for any field the XML leaves out.
        this.setGeoDatum("WGS 1984");
        this.setCharset(CharsetEnumStringType.valueOf("ISO-8859-1"));
        this.setDateTimePattern("yyyyMMdd");
        // Z is held as a string; "0" is its default until a value is set.
        this.setZ("0");
        // Both lists are created here and never replaced, so the list methods never meet a null
        // list; an empty list means no entries.
        _attributeList = new java.util.ArrayList();
        _attributeFileList = new java.util.ArrayList();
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
            final AttributeComplexType vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, after any existing entries; duplicates and nulls are kept as given.
        _attributeList.add(vAttribute);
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
            final AttributeComplexType vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        // Accepts positions 0 to size inclusive and shifts later entries one place to the right.
        // With 3 entries, index 3 appends and index 4 throws IndexOutOfBoundsException.
        _attributeList.add(index, vAttribute);
    }

    /**
     * 
     * 
     * @param vAttributeFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttributeFile(
            final AttributeFileComplexType vAttributeFile)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; the same entry may be added more than once.
        _attributeFileList.add(vAttributeFile);
    }

    /**
     * 
     * 
     * @param index
     * @param vAttributeFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAttributeFile(
            final int index,
            final AttributeFileComplexType vAttributeFile)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions are 0 to size inclusive; entries at and after the index move one place
        // along.
        _attributeFileList.add(index, vAttributeFile);
    }

    public void clearAttribute(
    ) {
        // Removes every entry; the list object itself stays, so existing references to it see it
        // empty.
        _attributeList.clear();
    }

    public void clearAttributeFile(
    ) {
        _attributeFileList.clear();
    }

    /**
     * Method enumerateAttribute.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateAttribute(
    ) {
        // The enumeration walks the live list, so adding or removing entries while it is in use
        // makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_attributeList.iterator());
    }

    /**
     * Method enumerateAttributeFile.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateAttributeFile(
    ) {
        // Backed by the live list, not a copy; do not change the list while enumerating.
        return new org.exolab.castor.util.IteratorEnumeration(_attributeFileList.iterator());
    }

    /**
     * 
     * @return the value of field 'Area'.
     */
    public java.lang.String getArea(
    ) {
        return this._area;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the AttributeComplexType at the given
     * index
     */
    public AttributeComplexType getAttribute(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _attributeList.size()) {
            // Indexes below zero are rejected here; for any index from size upward the list
            // rejects it, so a caller always gets IndexOutOfBoundsException for positions outside
            // 0 to size-1.
            throw new IndexOutOfBoundsException();
        }

        // The cast holds only while every entry put into the list is an AttributeComplexType.
        return (AttributeComplexType) _attributeList.get(index);
    }

    /**
     * 
     * @return the value of field 'Attribute'. The field
     * 'Attribute' has the following description: 
     *      The attributes that can be used with this location set
     *     
     */
    public AttributeComplexType[] getAttribute(
    ) {
        // Returns a fresh array each call; reordering or replacing its slots leaves the list
        // unchanged, though the elements are the same objects. An empty list gives a zero-length
        // array.
        final AttributeComplexType[] mArray = new AttributeComplexType[_attributeList.size()];
        for (int i = 0; i < mArray.length; i++) {
            mArray[i] = (AttributeComplexType) _attributeList.get(i);
        }
        return mArray;
    }

    /**
     * 
     * @return the size of the 'Attribute' collection.
     */
    public int getAttributeCount(
    ) {
        return _attributeList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the AttributeFileComplexType at the
     * given index
     */
    public AttributeFileComplexType getAttributeFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _attributeFileList.size()) {
            // Negative indexes fail here; any index from size upward fails inside the list, both
            // with IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }

        return (AttributeFileComplexType) _attributeFileList.get(index);
    }

    /**
     * 
     * @return the value of field 'AttributeFile'. The field
     * 'AttributeFile' has the following description: the list of
     * external files containing 
     *      the attributes
     *
     */
    public AttributeFileComplexType[] getAttributeFile(
    ) {
        // A new array sized to the list on every call, so changing the array does not change this
        // object.
        final AttributeFileComplexType[] mArray = new AttributeFileComplexType[_attributeFileList.size()];
        for (int i = 0; i < mArray.length; i++) {
            mArray[i] = (AttributeFileComplexType) _attributeFileList.get(i);
        }
        return mArray;
    }

    /**
     * 
     * @return the size of the 'AttributeFile' collection.
     */
    public int getAttributeFileCount(
    ) {
        return _attributeFileList.size();
    }

    /**
     * 
     * @return the value of field 'Charset'. The field 'Charset'
     * has the following description: 
     *      The charset to use for decoding the attributes in the shape
     *      file. Defaults to ISO-8859-1.
     *
     */
    public CharsetEnumStringType getCharset(
    ) {
        return this._charset;
    }

    /**
     * 
     * @return the value of field 'DateTimePattern'. The field
     * 'DateTimePattern' has the following description: 
     *      Formatting string for parsing DateType attributes, compatible
     *      with java's java.text.SimpleDateFormat. Defaults to yyyyMMdd.
     *
     */
    public java.lang.String getDateTimePattern(
    ) {
        return this._dateTimePattern;
    }

    /**
     * 
     * @return the value of field 'Description'. The field
     * 'Description' has the following description: 
     *      The description of the location set
     *     
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * 
     * @return the value of field 'File'.
     */
    public java.lang.String getFile(
    ) {
        return this._file;
    }

    /**
     * 
     * @return the value of field 'GeoDatum'. The field 'GeoDatum'
     * has the following description: 
     *      The geocentric datum to apply. Defaults to WGS 1984.
     *
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * 
     * @return the value of field 'IconName'. The field 'IconName'
     * has the following description: 
     *      The icon filename (e.g. "waterlevel.gif") relative to the icon
     *      directory.
     *     
     */
    public java.lang.String getIconName(
    ) {
        return this._iconName;
    }

    /**
     * 
     * @return the value of field 'Id'. The field 'Id' has the
     * following description: 
     *      The ID of the location set
     *     
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * 
     * @return the value of field 'LocationSetShapeFileComplexTypeSequence'.
     */
    public LocationSetShapeFileComplexTypeSequence getLocationSetShapeFileComplexTypeSequence(
    ) {
        return this._locationSetShapeFileComplexTypeSequence;
    }

    /**
     * 
     * @return the value of field 'Name'. The field 'Name' has the
     * following description: 
     *      The full name of the location set
     *      
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * 
     * @return the value of field 'ParentLocationId'. The field
     * 'ParentLocationId' has the following description: 
     *      Id of parent location where this location is located under
     *     
     */
    public java.lang.String getParentLocationId(
    ) {
        return this._parentLocationId;
    }

    /**
     * 
     * @return the value of field 'ShortName'. The field
     * 'ShortName' has the following description: the short name
     * of the location set
     *      
     */
    public java.lang.String getShortName(
    ) {
        return this._shortName;
    }

    /**
     * 
     * @return the value of field 'TimeZoneOffset'. The field
     * 'TimeZoneOffset' has the following description: 
     *      The timezone for the station.
     *      
     */
    public java.lang.String getTimeZoneOffset(
    ) {
        return this._timeZoneOffset;
    }

    /**
     * 
     * @return the value of field 'ToolTip'. The field 'ToolTip'
     * has the following description: 
     *      The tool tip to display for this location set
     *     
     */
    public java.lang.String getToolTip(
    ) {
        return this._toolTip;
    }

    /**
     * 
     * @return the value of field 'VisibilityEndTime'.
     */
    public java.lang.String getVisibilityEndTime(
    ) {
        return this._visibilityEndTime;
    }

    /**
     * 
     * @return the value of field 'VisibilityStartTime'.
     */
    public java.lang.String getVisibilityStartTime(
    ) {
        return this._visibilityStartTime;
    }

    /**
     * 
     * @return the value of field 'Z'. The field 'Z' has the
     * following description: default z value of the location
     *     
     */
    public java.lang.String getZ(
    ) {
        return this._z;
    }

    /**
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException is turned into false; any other exception from validation still
        // propagates to the caller.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor marshals this object to the writer; a ValidationException here means the object
        // did not meet the schema.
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
        // Sends the same XML as SAX events to the given handler instead of a writer.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vAttribute
     * @return true if the object was removed from the collection.
     */
    public boolean removeAttribute(
            final AttributeComplexType vAttribute) {
        // Removes only the first entry equal to the argument under equals; false when no entry
        // matches.
        boolean removed = _attributeList.remove(vAttribute);
        return removed;
    }

    /**
     * 
     * 
     * @param vAttributeFile
     * @return true if the object was removed from the collection.
     */
    public boolean removeAttributeFile(
            final AttributeFileComplexType vAttributeFile) {
        // Only the first matching entry goes; later duplicates stay in the list.
        boolean removed = _attributeFileList.remove(vAttributeFile);
        return removed;
    }

    /**
     * Sets the value of field 'Area'.
     *
     * @param area the value of field 'area'.
     */
    public void setArea(
            final java.lang.String area) {
        this._area = area;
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
            final AttributeComplexType vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _attributeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place without changing the list size; the old entry is dropped.
        _attributeList.set(index, vAttribute);
    }

    /**
     * 
     * 
     * @param attributeArray
     */
    public void setAttribute(
            final AttributeComplexType[] attributeArray) {
        //-- copy array
        _attributeList.clear();

        // The list is cleared before the loop, so a null array leaves it empty when the length
        // read throws NullPointerException.
        for (int i = 0; i < attributeArray.length; i++) {
            _attributeList.add(attributeArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vAttributeFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setAttributeFile(
            final int index,
            final AttributeFileComplexType vAttributeFile)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _attributeFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites one slot; positions outside 0 to size-1 end in IndexOutOfBoundsException.
        _attributeFileList.set(index, vAttributeFile);
    }

    /**
     * 
     * 
     * @param attributeFileArray
     */
    public void setAttributeFile(
            final AttributeFileComplexType[] attributeFileArray) {
        //-- copy array
        _attributeFileList.clear();

        // The list is emptied first; a null array then throws NullPointerException and the list
        // stays empty.
        for (int i = 0; i < attributeFileArray.length; i++) {
            _attributeFileList.add(attributeFileArray[i]);
        }
    }

    /**
     * Sets the value of field 'Charset'. The field 'Charset' has
     * the following description: 
     *      The charset to use for decoding the attributes in the shape
     *      file. Defaults to ISO-8859-1.
     *
     * @param charset the value of field 'charset'.
     */
    public void setCharset(
            final CharsetEnumStringType charset) {
        this._charset = charset;
    }

    /**
     * Sets the value of field 'DateTimePattern'. The field
     * 'DateTimePattern' has the following description: 
     *      Formatting string for parsing DateType attributes, compatible
     *      with java's java.text.SimpleDateFormat. Defaults to yyyyMMdd.
     *
     * @param dateTimePattern the value of field 'dateTimePattern'.
     */
    public void setDateTimePattern(
            final java.lang.String dateTimePattern) {
        this._dateTimePattern = dateTimePattern;
    }

    /**
     * Sets the value of field 'Description'. The field
     * 'Description' has the following description: 
     *      The description of the location set
     *     
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'File'.
     *
     * @param file the value of field 'file'.
     */
    public void setFile(
            final java.lang.String file) {
        this._file = file;
    }

    /**
     * Sets the value of field 'GeoDatum'. The field 'GeoDatum'
     * has the following description: 
     *      The geocentric datum to apply. Defaults to WGS 1984.
     *
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'IconName'. The field 'IconName'
     * has the following description: 
     *      The icon filename (e.g. "waterlevel.gif") relative to the icon
     *      directory.
     *     
     * @param iconName the value of field 'iconName'.
     */
    public void setIconName(
            final java.lang.String iconName) {
        this._iconName = iconName;
    }

    /**
     * Sets the value of field 'Id'. The field 'Id' has the
     * following description: 
     *      The ID of the location set
     *     
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'LocationSetShapeFileComplexTypeSequence'.
     *     
     * @param locationSetShapeFileComplexTypeSequence the value
     * of field 'locationSetShapeFileComplexTypeSequence'.
     */
    public void setLocationSetShapeFileComplexTypeSequence(
            final LocationSetShapeFileComplexTypeSequence locationSetShapeFileComplexTypeSequence) {
        this._locationSetShapeFileComplexTypeSequence = locationSetShapeFileComplexTypeSequence;
    }

    /**
     * Sets the value of field 'Name'. The field 'Name' has the
     * following description: 
     *      The full name of the location set
     *      
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'ParentLocationId'. The field
     * 'ParentLocationId' has the following description: 
     *      Id of parent location where this location is located under
     *     
     * @param parentLocationId the value of field
     * 'parentLocationId'.
     */
    public void setParentLocationId(
            final java.lang.String parentLocationId) {
        this._parentLocationId = parentLocationId;
    }

    /**
     * Sets the value of field 'ShortName'. The field 'ShortName'
     * has the following description: the short name of the
     * location set
     *      
     * @param shortName the value of field 'shortName'.
     */
    public void setShortName(
            final java.lang.String shortName) {
        this._shortName = shortName;
    }

    /**
     * Sets the value of field 'TimeZoneOffset'. The field
     * 'TimeZoneOffset' has the following description: 
     *      The timezone for the station.
     *      
     * @param timeZoneOffset the value of field 'timeZoneOffset'.
     */
    public void setTimeZoneOffset(
            final java.lang.String timeZoneOffset) {
        this._timeZoneOffset = timeZoneOffset;
    }

    /**
     * Sets the value of field 'ToolTip'. The field 'ToolTip' has
     * the following description: 
     *      The tool tip to display for this location set
     *     
     * @param toolTip the value of field 'toolTip'.
     */
    public void setToolTip(
            final java.lang.String toolTip) {
        this._toolTip = toolTip;
    }

    /**
     * Sets the value of field 'VisibilityEndTime'.
     * 
     * @param visibilityEndTime the value of field
     * 'visibilityEndTime'.
     */
    public void setVisibilityEndTime(
            final java.lang.String visibilityEndTime) {
        this._visibilityEndTime = visibilityEndTime;
    }

    /**
     * Sets the value of field 'VisibilityStartTime'.
     * 
     * @param visibilityStartTime the value of field
     * 'visibilityStartTime'.
     */
    public void setVisibilityStartTime(
            final java.lang.String visibilityStartTime) {
        this._visibilityStartTime = visibilityStartTime;
    }

    /**
     * Sets the value of field 'Z'. The field 'Z' has the
     * following description: default z value of the location
     *     
     * @param z the value of field 'z'.
     */
    public void setZ(
            final java.lang.String z) {
        this._z = z;
    }

    /**
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled LocationSetShapeFileComplexType
     */
    public static LocationSetShapeFileComplexType unmarshalLocationSetShapeFileComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the object from the reader; the cast is to the class passed in, so it
        // matches the object Castor creates.
        return (LocationSetShapeFileComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationSetShapeFileComplexType.class, reader);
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
        // A new Validator is made on each call, so validation keeps no state between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

package nl.ixvodex.fews.castor.archive;

import java.util.ArrayList;

/**
 * Castor-bound settings object for one external CF-compliant NetCDF storage. Scalar fields stay
 * null until set. The five repeating elements live in raw ArrayLists that the constructor creates,
 * so they are never null and start empty. The typed add and set methods are what keep each list's
 * elements to one type, which the getters' casts rely on.
 */
public class ExternalCFCompliantNetCDFStorageComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id
     */
    private java.lang.String _id;

    /**
     * Field _enabled
     */
    private java.lang.String _enabled;

    /**
     * Field _externalCFCompliantNetCDFStorageComplexTypeChoice
     */
    private nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexTypeChoice _externalCFCompliantNetCDFStorageComplexTypeChoice;

    /**
     * Field _layerLocationPrefix
     */
    private java.lang.String _layerLocationPrefix;

    /**
     * Field _attributeList
     */
    private java.util.ArrayList _attributeList;

    /**
     * Field _timeSeriesType
     */
    private nl.ixvodex.fews.castor.archive.types.NetcdfStorageTimeSeriesType _timeSeriesType;

    /**
     * Field _forecastTimeDateTimePattern
     */
    private java.lang.String _forecastTimeDateTimePattern;

    /**
     * Field _dataFolderFilter
     */
    private nl.ixvodex.fews.castor.archive.DataFolderFilterConstraintsComplexType _dataFolderFilter;

    /**
     * Field _fileNameFilter
     */
    private nl.ixvodex.fews.castor.archive.FileNameFilterConstraintsComplexType _fileNameFilter;

    /**
     * Field _maxAllowedUniqueAttributeValues
     */
    private int _maxAllowedUniqueAttributeValues = 10;

    /**
     * keeps track of state for field: _maxAllowedUniqueAttributeValues
     */
    private boolean _has_maxAllowedUniqueAttributeValues;

    /**
     * Field _alwaysExcludedAttributeIdList
     */
    private java.util.ArrayList _alwaysExcludedAttributeIdList;

    /**
     * Field _alwaysIncludedAttributeIdList
     */
    private java.util.ArrayList _alwaysIncludedAttributeIdList;

    /**
     * Field _attributeMapping
     */
    private nl.ixvodex.fews.castor.archive.AttributeMappingComplexType _attributeMapping;

    /**
     * Field _locationAliasesList
     */
    private java.util.ArrayList _locationAliasesList;

    /**
     * Field _observedDataWithForecastTimeFileNamePatternList
     */
    private java.util.ArrayList _observedDataWithForecastTimeFileNamePatternList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalCFCompliantNetCDFStorageComplexType() {
        super();
        // All five lists are created here, so every collection accessor can call the list without
        // a null check. A freshly built or unmarshalled instance begins with empty lists, not
        // missing ones.
        this._attributeList = new ArrayList();
        this._alwaysExcludedAttributeIdList = new ArrayList();
        this._alwaysIncludedAttributeIdList = new ArrayList();
        this._locationAliasesList = new ArrayList();
        this._observedDataWithForecastTimeFileNamePatternList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vAlwaysExcludedAttributeId
     */
    public void addAlwaysExcludedAttributeId(final java.lang.String vAlwaysExcludedAttributeId)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are stored as given, and insertion order is the
        // order the array getter returns.
        this._alwaysExcludedAttributeIdList.add(vAlwaysExcludedAttributeId);
    }

    /**
     * 
     * 
     * @param index
     * @param vAlwaysExcludedAttributeId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAlwaysExcludedAttributeId(final int index, final java.lang.String vAlwaysExcludedAttributeId)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add(index, value) accepts 0 to size inclusive and shifts later elements right.
        // An index equal to size appends, and anything outside that range throws
        // IndexOutOfBoundsException.
        this._alwaysExcludedAttributeIdList.add(index, vAlwaysExcludedAttributeId);
    }

    /**
     * 
     * 
     * @param vAlwaysIncludedAttributeId
     */
    public void addAlwaysIncludedAttributeId(final java.lang.String vAlwaysIncludedAttributeId)
    throws java.lang.IndexOutOfBoundsException {
        // Same rules as the excluded-id list: appends, and keeps duplicates and null.
        this._alwaysIncludedAttributeIdList.add(vAlwaysIncludedAttributeId);
    }

    /**
     * 
     * 
     * @param index
     * @param vAlwaysIncludedAttributeId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAlwaysIncludedAttributeId(final int index, final java.lang.String vAlwaysIncludedAttributeId)
    throws java.lang.IndexOutOfBoundsException {
        // Index rules as for addAlwaysExcludedAttributeId(int, String): 0 to size inclusive, later
        // elements shift right.
        this._alwaysIncludedAttributeIdList.add(index, vAlwaysIncludedAttributeId);
    }

    /**
     * 
     * 
     * @param vAttribute
     */
    public void addAttribute(final nl.ixvodex.fews.castor.archive.AttributeComplexType vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        // Appends the given object itself, so later changes to it show up in this configuration.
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
    public void addAttribute(final int index, final nl.ixvodex.fews.castor.archive.AttributeComplexType vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        // Index rules as for the other indexed add methods: 0 to size inclusive.
        this._attributeList.add(index, vAttribute);
    }

    /**
     * 
     * 
     * @param vLocationAliases
     */
    public void addLocationAliases(final nl.ixvodex.fews.castor.archive.LocationAliasesComplexType vLocationAliases)
    throws java.lang.IndexOutOfBoundsException {
        // Appends the given object itself. Duplicates and null are kept.
        this._locationAliasesList.add(vLocationAliases);
    }

    /**
     * 
     * 
     * @param index
     * @param vLocationAliases
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLocationAliases(final int index, final nl.ixvodex.fews.castor.archive.LocationAliasesComplexType vLocationAliases)
    throws java.lang.IndexOutOfBoundsException {
        this._locationAliasesList.add(index, vLocationAliases);
    }

    /**
     * 
     * 
     * @param vObservedDataWithForecastTimeFileNamePattern
     */
    public void addObservedDataWithForecastTimeFileNamePattern(final java.lang.String vObservedDataWithForecastTimeFileNamePattern)
    throws java.lang.IndexOutOfBoundsException {
        // Patterns are kept in insertion order, and duplicates are not merged.
        this._observedDataWithForecastTimeFileNamePatternList.add(vObservedDataWithForecastTimeFileNamePattern);
    }

    /**
     * 
     * 
     * @param index
     * @param vObservedDataWithForecastTimeFileNamePattern
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addObservedDataWithForecastTimeFileNamePattern(final int index, final java.lang.String vObservedDataWithForecastTimeFileNamePattern)
    throws java.lang.IndexOutOfBoundsException {
        this._observedDataWithForecastTimeFileNamePatternList.add(index, vObservedDataWithForecastTimeFileNamePattern);
    }

    /**
     * Empties the list but keeps the same list object. An enumeration obtained earlier fails on
     * its next step after this call.
     */
    public void clearAlwaysExcludedAttributeId() {
        this._alwaysExcludedAttributeIdList.clear();
    }

    public void clearAlwaysIncludedAttributeId() {
        this._alwaysIncludedAttributeIdList.clear();
    }

    public void clearAttribute() {
        this._attributeList.clear();
    }

    public void clearLocationAliases() {
        this._locationAliasesList.clear();
    }

    public void clearObservedDataWithForecastTimeFileNamePattern() {
        this._observedDataWithForecastTimeFileNamePatternList.clear();
    }

    /**
     * Only the presence flag is cleared. The stored number stays, so
     * getMaxAllowedUniqueAttributeValues still returns the last value set, or 10 if none was set.
     * Check hasMaxAllowedUniqueAttributeValues to tell the two cases apart.
     */
    public void deleteMaxAllowedUniqueAttributeValues() {
        this._has_maxAllowedUniqueAttributeValues= false;
    }

    /**
     * Method enumerateAlwaysExcludedAttributeId
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateAlwaysExcludedAttributeId() {
        // Wraps a live iterator over the list, not a copy. Adding, removing or clearing through
        // this object while enumerating makes the ArrayList iterator throw
        // ConcurrentModificationException on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(this._alwaysExcludedAttributeIdList.iterator());
    }

    /**
     * Method enumerateAlwaysIncludedAttributeId
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateAlwaysIncludedAttributeId() {
        return new org.exolab.castor.util.IteratorEnumeration(this._alwaysIncludedAttributeIdList.iterator());
    }

    /**
     * Method enumerateAttribute
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateAttribute() {
        // Live view as with enumerateAlwaysExcludedAttributeId. Do not change the attribute list
        // while enumerating.
        return new org.exolab.castor.util.IteratorEnumeration(this._attributeList.iterator());
    }

    /**
     * Method enumerateLocationAliases
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateLocationAliases() {
        return new org.exolab.castor.util.IteratorEnumeration(this._locationAliasesList.iterator());
    }

    /**
     * Method enumerateObservedDataWithForecastTimeFileNamePattern
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateObservedDataWithForecastTimeFileNamePattern() {
        return new org.exolab.castor.util.IteratorEnumeration(this._observedDataWithForecastTimeFileNamePatternList.iterator());
    }

    /**
     * Method getAlwaysExcludedAttributeId
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return String
     */
    public java.lang.String getAlwaysExcludedAttributeId(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._alwaysExcludedAttributeIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (java.lang.String) _alwaysExcludedAttributeIdList.get(index);
    }

    /**
     * Method getAlwaysExcludedAttributeId
     * 
     * @return String
     */
    public java.lang.String[] getAlwaysExcludedAttributeId() {
        // Builds a new array of the current size. An empty list gives a zero-length array, never
        // null. Writing into the array does not change the list.
        int size = this._alwaysExcludedAttributeIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _alwaysExcludedAttributeIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getAlwaysExcludedAttributeIdCount
     * 
     * @return int
     */
    public int getAlwaysExcludedAttributeIdCount() {
        return this._alwaysExcludedAttributeIdList.size();
    }

    /**
     * Method getAlwaysIncludedAttributeId
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return String
     */
    public java.lang.String getAlwaysIncludedAttributeId(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._alwaysIncludedAttributeIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (java.lang.String) _alwaysIncludedAttributeIdList.get(index);
    }

    /**
     * Method getAlwaysIncludedAttributeId
     * 
     * @return String
     */
    public java.lang.String[] getAlwaysIncludedAttributeId() {
        int size = this._alwaysIncludedAttributeIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _alwaysIncludedAttributeIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getAlwaysIncludedAttributeIdCount
     * 
     * @return int
     */
    public int getAlwaysIncludedAttributeIdCount() {
        return this._alwaysIncludedAttributeIdList.size();
    }

    /**
     * Method getAttribute
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return AttributeComplexType
     */
    public nl.ixvodex.fews.castor.archive.AttributeComplexType getAttribute(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._attributeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.archive.AttributeComplexType) _attributeList.get(index);
    }

    /**
     * Method getAttribute
     * 
     * @return AttributeComplexType
     */
    public nl.ixvodex.fews.castor.archive.AttributeComplexType[] getAttribute() {
        // The array is new, but its elements are the same AttributeComplexType objects held in the
        // list. Changing one through the array changes this configuration.
        int size = this._attributeList.size();
        nl.ixvodex.fews.castor.archive.AttributeComplexType[] mArray = new nl.ixvodex.fews.castor.archive.AttributeComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.archive.AttributeComplexType) _attributeList.get(index);
        }
        return mArray;
    }

    /**
     * Method getAttributeCount
     * 
     * @return int
     */
    public int getAttributeCount() {
        return this._attributeList.size();
    }

    /**
     * Returns the value of field 'attributeMapping'.
     * 
     * @return AttributeMappingComplexType
     * @return the value of field 'attributeMapping'.
     */
    public nl.ixvodex.fews.castor.archive.AttributeMappingComplexType getAttributeMapping(
    ) {
        return this._attributeMapping;
    }

    /**
     * Returns the value of field 'dataFolderFilter'.
     * 
     * @return DataFolderFilterConstraintsComplexType
     * @return the value of field 'dataFolderFilter'.
     */
    public nl.ixvodex.fews.castor.archive.DataFolderFilterConstraintsComplexType getDataFolderFilter(
    ) {
        return this._dataFolderFilter;
    }

    /**
     * Returns the value of field 'enabled'.
     * 
     * @return String
     * @return the value of field 'enabled'.
     */
    public java.lang.String getEnabled(
    ) {
        return this._enabled;
    }

    /**
     * Returns the value of field
     * 'externalCFCompliantNetCDFStorageComplexTypeChoice'.
     * 
     * @return ExternalCFCompliantNetCDFStorageComplexTypeChoice
     * @return the value of field
     * 'externalCFCompliantNetCDFStorageComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexTypeChoice getExternalCFCompliantNetCDFStorageComplexTypeChoice(
    ) {
        return this._externalCFCompliantNetCDFStorageComplexTypeChoice;
    }

    /**
     * Returns the value of field 'fileNameFilter'.
     * 
     * @return FileNameFilterConstraintsComplexType
     * @return the value of field 'fileNameFilter'.
     */
    public nl.ixvodex.fews.castor.archive.FileNameFilterConstraintsComplexType getFileNameFilter(
    ) {
        return this._fileNameFilter;
    }

    /**
     * Returns the value of field 'forecastTimeDateTimePattern'.
     * 
     * @return String
     * @return the value of field 'forecastTimeDateTimePattern'.
     */
    public java.lang.String getForecastTimeDateTimePattern(
    ) {
        return this._forecastTimeDateTimePattern;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return String
     * @return the value of field 'id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'layerLocationPrefix'.
     * 
     * @return String
     * @return the value of field 'layerLocationPrefix'.
     */
    public java.lang.String getLayerLocationPrefix(
    ) {
        return this._layerLocationPrefix;
    }

    /**
     * Method getLocationAliases
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return LocationAliasesComplexType
     */
    public nl.ixvodex.fews.castor.archive.LocationAliasesComplexType getLocationAliases(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._locationAliasesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.archive.LocationAliasesComplexType) _locationAliasesList.get(index);
    }

    /**
     * Method getLocationAliases
     * 
     * @return LocationAliasesComplexType
     */
    public nl.ixvodex.fews.castor.archive.LocationAliasesComplexType[] getLocationAliases() {
        int size = this._locationAliasesList.size();
        // As with getAttribute(): a new array that shares the LocationAliasesComplexType objects
        // with the list.
        nl.ixvodex.fews.castor.archive.LocationAliasesComplexType[] mArray = new nl.ixvodex.fews.castor.archive.LocationAliasesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.archive.LocationAliasesComplexType) _locationAliasesList.get(index);
        }
        return mArray;
    }

    /**
     * Method getLocationAliasesCount
     * 
     * @return int
     */
    public int getLocationAliasesCount() {
        return this._locationAliasesList.size();
    }

    /**
     * Returns the value of field 'maxAllowedUniqueAttributeValues'.
     * 
     * @return int
     * @return the value of field 'maxAllowedUniqueAttributeValues'
     */
    public int getMaxAllowedUniqueAttributeValues(
    ) {
        // Returns 10 when no value was ever set, and the last set value after
        // deleteMaxAllowedUniqueAttributeValues. The getter alone cannot show whether the element
        // was present.
        return this._maxAllowedUniqueAttributeValues;
    }

    /**
     * Method getObservedDataWithForecastTimeFileNamePattern
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return String
     */
    public java.lang.String getObservedDataWithForecastTimeFileNamePattern(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._observedDataWithForecastTimeFileNamePatternList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (java.lang.String) _observedDataWithForecastTimeFileNamePatternList.get(index);
    }

    /**
     * Method getObservedDataWithForecastTimeFileNamePattern
     * 
     * @return String
     */
    public java.lang.String[] getObservedDataWithForecastTimeFileNamePattern() {
        int size = this._observedDataWithForecastTimeFileNamePatternList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _observedDataWithForecastTimeFileNamePatternList.get(index);
        }
        return mArray;
    }

    /**
     * Method getObservedDataWithForecastTimeFileNamePatternCount
     * 
     * @return int
     */
    public int getObservedDataWithForecastTimeFileNamePatternCount() {
        return this._observedDataWithForecastTimeFileNamePatternList.size();
    }

    /**
     * Returns the value of field 'timeSeriesType'.
     * 
     * @return NetcdfStorageTimeSeriesType
     * @return the value of field 'timeSeriesType'.
     */
    public nl.ixvodex.fews.castor.archive.types.NetcdfStorageTimeSeriesType getTimeSeriesType(
    ) {
        return this._timeSeriesType;
    }

    /**
     * Method hasMaxAllowedUniqueAttributeValues
     * 
     * @return boolean
     */
    public boolean hasMaxAllowedUniqueAttributeValues(
    ) {
        // False on a new instance and after deleteMaxAllowedUniqueAttributeValues. True only after
        // setMaxAllowedUniqueAttributeValues, even if that call set 10.
        return this._has_maxAllowedUniqueAttributeValues;
    }

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        // Turns a ValidationException into false and drops its message. Call validate directly to
        // learn which rule failed. Other runtime exceptions are not caught and still propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object as XML through Castor's static Marshaller. Per the declared
        // exceptions, an instance that fails schema validation raises ValidationException rather
        // than producing output.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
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
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeAlwaysExcludedAttributeId
     * 
     * @param vAlwaysExcludedAttributeId
     * @return boolean
     */
    public boolean removeAlwaysExcludedAttributeId(final java.lang.String vAlwaysExcludedAttributeId) {
        // List.remove(Object) removes only the first element equal to the argument and returns
        // false if there is none. Further duplicates stay.
        return _alwaysExcludedAttributeIdList.remove(vAlwaysExcludedAttributeId);
    }

    /**
     * Method removeAlwaysIncludedAttributeId
     * 
     * @param vAlwaysIncludedAttributeId
     * @return boolean
     */
    public boolean removeAlwaysIncludedAttributeId(final java.lang.String vAlwaysIncludedAttributeId) {
        return _alwaysIncludedAttributeIdList.remove(vAlwaysIncludedAttributeId);
    }

    /**
     * Method removeAttribute
     * 
     * @param vAttribute
     * @return boolean
     */
    public boolean removeAttribute(final nl.ixvodex.fews.castor.archive.AttributeComplexType vAttribute) {
        // Matching uses AttributeComplexType.equals, and only the first match is removed.
        return _attributeList.remove(vAttribute);
    }

    /**
     * Method removeLocationAliases
     * 
     * @param vLocationAliases
     * @return boolean
     */
    public boolean removeLocationAliases(final nl.ixvodex.fews.castor.archive.LocationAliasesComplexType vLocationAliases) {
        // Only the first LocationAliasesComplexType equal to the argument is removed. Returns
        // false when none matches.
        return _locationAliasesList.remove(vLocationAliases);
    }

    /**
     * Method removeObservedDataWithForecastTimeFileNamePattern
     * 
     * @param vObservedDataWithForecastTimeFileNamePattern
     * @return boolean
     */
    public boolean removeObservedDataWithForecastTimeFileNamePattern(final java.lang.String vObservedDataWithForecastTimeFileNamePattern) {
        return _observedDataWithForecastTimeFileNamePatternList.remove(vObservedDataWithForecastTimeFileNamePattern);
    }

    /**
     * 
     * 
     * @param index
     * @param vAlwaysExcludedAttributeId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setAlwaysExcludedAttributeId(final int index, final java.lang.String vAlwaysExcludedAttributeId)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._alwaysExcludedAttributeIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._alwaysExcludedAttributeIdList.set(index, vAlwaysExcludedAttributeId);
    }

    /**
     * 
     * 
     * @param vAlwaysExcludedAttributeIdArray
     */
    public void setAlwaysExcludedAttributeId(final java.lang.String[] vAlwaysExcludedAttributeIdArray) {
        //-- copy array
        _alwaysExcludedAttributeIdList.clear();
        // The list is cleared before copying, so this replaces the contents rather than appending.
        // A null array therefore leaves the list empty and then throws NullPointerException. The
        // array itself is not kept, so later writes to it do not reach the list.
        for (int i = 0; i < vAlwaysExcludedAttributeIdArray.length; i++) {
                this._alwaysExcludedAttributeIdList.add(vAlwaysExcludedAttributeIdArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vAlwaysIncludedAttributeId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setAlwaysIncludedAttributeId(final int index, final java.lang.String vAlwaysIncludedAttributeId)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._alwaysIncludedAttributeIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._alwaysIncludedAttributeIdList.set(index, vAlwaysIncludedAttributeId);
    }

    /**
     * 
     * 
     * @param vAlwaysIncludedAttributeIdArray
     */
    public void setAlwaysIncludedAttributeId(final java.lang.String[] vAlwaysIncludedAttributeIdArray) {
        //-- copy array
        _alwaysIncludedAttributeIdList.clear();
        // Same replace-then-copy behaviour as setAlwaysExcludedAttributeId(String[]).
        for (int i = 0; i < vAlwaysIncludedAttributeIdArray.length; i++) {
                this._alwaysIncludedAttributeIdList.add(vAlwaysIncludedAttributeIdArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vAttribute
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setAttribute(final int index, final nl.ixvodex.fews.castor.archive.AttributeComplexType vAttribute)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._attributeList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._attributeList.set(index, vAttribute);
    }

    /**
     * 
     * 
     * @param vAttributeArray
     */
    public void setAttribute(final nl.ixvodex.fews.castor.archive.AttributeComplexType[] vAttributeArray) {
        //-- copy array
        _attributeList.clear();
        // Replaces the list contents. The AttributeComplexType objects are shared with the
        // caller's array, not copied.
        for (int i = 0; i < vAttributeArray.length; i++) {
                this._attributeList.add(vAttributeArray[i]);
        }
    }

    /**
     * Sets the value of field 'attributeMapping'.
     * 
     * @param attributeMapping the value of field 'attributeMapping'
     */
    public void setAttributeMapping(final nl.ixvodex.fews.castor.archive.AttributeMappingComplexType attributeMapping) {
        this._attributeMapping = attributeMapping;
    }

    /**
     * Sets the value of field 'dataFolderFilter'.
     * 
     * @param dataFolderFilter the value of field 'dataFolderFilter'
     */
    public void setDataFolderFilter(final nl.ixvodex.fews.castor.archive.DataFolderFilterConstraintsComplexType dataFolderFilter) {
        this._dataFolderFilter = dataFolderFilter;
    }

    /**
     * Sets the value of field 'enabled'.
     * 
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(final java.lang.String enabled) {
        this._enabled = enabled;
    }

    /**
     * Sets the value of field
     * 'externalCFCompliantNetCDFStorageComplexTypeChoice'.
     * 
     * @param externalCFCompliantNetCDFStorageComplexTypeChoice the
     * value of field 'externalCFCompliantNetCDFStorageComplexTypeChoice'.
     */
    public void setExternalCFCompliantNetCDFStorageComplexTypeChoice(final nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexTypeChoice externalCFCompliantNetCDFStorageComplexTypeChoice) {
        this._externalCFCompliantNetCDFStorageComplexTypeChoice = externalCFCompliantNetCDFStorageComplexTypeChoice;
    }

    /**
     * Sets the value of field 'fileNameFilter'.
     * 
     * @param fileNameFilter the value of field 'fileNameFilter'.
     */
    public void setFileNameFilter(final nl.ixvodex.fews.castor.archive.FileNameFilterConstraintsComplexType fileNameFilter) {
        this._fileNameFilter = fileNameFilter;
    }

    /**
     * Sets the value of field 'forecastTimeDateTimePattern'.
     * 
     * @param forecastTimeDateTimePattern the value of field
     * 'forecastTimeDateTimePattern'.
     */
    public void setForecastTimeDateTimePattern(final java.lang.String forecastTimeDateTimePattern) {
        this._forecastTimeDateTimePattern = forecastTimeDateTimePattern;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'layerLocationPrefix'.
     * 
     * @param layerLocationPrefix the value of field
     * 'layerLocationPrefix'.
     */
    public void setLayerLocationPrefix(final java.lang.String layerLocationPrefix) {
        this._layerLocationPrefix = layerLocationPrefix;
    }

    /**
     * Method setLocationAliases
     * 
     * @param index
     * @param vLocationAliases
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLocationAliases(final int index, final nl.ixvodex.fews.castor.archive.LocationAliasesComplexType vLocationAliases)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._locationAliasesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._locationAliasesList.set(index, vLocationAliases);
    }

    /**
     * Method setLocationAliases
     * 
     * @param vLocationAliasesArray
     */
    public void setLocationAliases(final nl.ixvodex.fews.castor.archive.LocationAliasesComplexType[] vLocationAliasesArray) {
        //-- copy array
        _locationAliasesList.clear();
        // Replaces the list contents, and the alias objects are shared with the caller's array.
        for (int i = 0; i < vLocationAliasesArray.length; i++) {
                this._locationAliasesList.add(vLocationAliasesArray[i]);
        }
    }

    /**
     * Sets the value of field 'maxAllowedUniqueAttributeValues'.
     * 
     * @param maxAllowedUniqueAttributeValues the value of field
     * 'maxAllowedUniqueAttributeValues'.
     */
    public void setMaxAllowedUniqueAttributeValues(final int maxAllowedUniqueAttributeValues) {
        // Storing the value and raising the presence flag belong together. Setting the field
        // without the flag would leave hasMaxAllowedUniqueAttributeValues false.
        this._maxAllowedUniqueAttributeValues = maxAllowedUniqueAttributeValues;
        this._has_maxAllowedUniqueAttributeValues = true;
    }

    /**
     * Method setObservedDataWithForecastTimeFileNamePattern
     * 
     * @param index
     * @param vObservedDataWithForecastTimeFileNamePattern
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setObservedDataWithForecastTimeFileNamePattern(final int index, final java.lang.String vObservedDataWithForecastTimeFileNamePattern)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._observedDataWithForecastTimeFileNamePatternList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._observedDataWithForecastTimeFileNamePatternList.set(index, vObservedDataWithForecastTimeFileNamePattern);
    }

    /**
     * Method setObservedDataWithForecastTimeFileNamePattern
     * 
     * @param vObservedDataWithForecastTimeFileNamePatternArray
     */
    public void setObservedDataWithForecastTimeFileNamePattern(final java.lang.String[] vObservedDataWithForecastTimeFileNamePatternArray) {
        //-- copy array
        _observedDataWithForecastTimeFileNamePatternList.clear();
        for (int i = 0; i < vObservedDataWithForecastTimeFileNamePatternArray.length; i++) {
                // Replaces the pattern list with the array's elements in array order, including
                // any null entries.
                this._observedDataWithForecastTimeFileNamePatternList.add(vObservedDataWithForecastTimeFileNamePatternArray[i]);
        }
    }

    /**
     * Sets the value of field 'timeSeriesType'.
     * 
     * @param timeSeriesType the value of field 'timeSeriesType'.
     */
    public void setTimeSeriesType(final nl.ixvodex.fews.castor.archive.types.NetcdfStorageTimeSeriesType timeSeriesType) {
        this._timeSeriesType = timeSeriesType;
    }

    /**
     * Method unmarshalExternalCFCompliantNetCDFStorageComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return ExternalCFCompliantNetCDFStorageComplexType
     */
    public static nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType unmarshalExternalCFCompliantNetCDFStorageComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads the whole document from the reader and returns a new instance. Malformed
        // XML raises MarshalException, and content that breaks the schema rules raises
        // ValidationException.
        return (nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator on each call checks this object against its Castor class descriptor.
        // Nothing here caches the result, so every call re-checks the current state.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

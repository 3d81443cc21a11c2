package nl.ixvodex.fews.castor;



/**
 * Class ArchivesComplexType.
 */
@SuppressWarnings("ALL")
public class ArchivesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _enabled= "true";

    /**
     * The URL and folder values are plain strings, with no format check. They stay null until set.
     */
    private String _catalogueUrl;

    private String _openDapUrl;

    private String _fileServerUrl;

    private String _elasticSearchUrl;

    private String _dataFolder;

    /**
     * A primitive field cannot hold null, so each optional one has a companion _has_ flag that
     * records whether a value was set. The initializer value is only what the getter returns while
     * that flag is false.
     */
    private boolean _createFewsConfigFromArchive= false;

    /**
     * keeps track of state for field: _createFewsConfigFromArchive
     */
    private boolean _has_createFewsConfigFromArchive;

    private boolean _fewsWebServicesAlwaysImportsDataFromExternalDataSource = false;

    /**
     * keeps track of state for field:
     * _fewsWebServicesAlwaysImportsDataFromExternalDataSource
     */
    private boolean _has_fewsWebServicesAlwaysImportsDataFromExternalDataSource;

    /**
     * This is a raw list that holds Strings. The element type is kept only by the typed add and
     * set methods, and it is restored by the casts in the getters.
     */
    private java.util.ArrayList _areaLocationAttributeFunctionList;

    /**
     * The single-valued object fields have no presence flag. They stay null until set, and null is
     * what marks them as absent.
     */
    private SeamlessIntegrationTimeSeriesGroup _seamlessIntegrationTimeSeriesGroup;

    /**
     * This raw list holds only ExternalCFCompliantNetCDFStorageComplexType entries, as added
     * through the typed methods. Their order is the insertion order, unless an index is given.
     */
    private java.util.ArrayList _externalCFCompliantNetCdfStorageList;

    private ArchiveDatabaseComplexType _archiveDatabase;

    private java.util.ArrayList _seamlessWaterML2List;

    /**
     * There is no initializer, so the getter returns 0 until a value is set. Use
     * hasMaxConnectionRetryCount to tell an explicit 0 from an absent value.
     */
    private int _maxConnectionRetryCount;

    /**
     * keeps track of state for field: _maxConnectionRetryCount
     */
    private boolean _has_maxConnectionRetryCount;

    private boolean _seamlessIntegrationIsOptional = false;

    /**
     * keeps track of state for field: _seamlessIntegrationIsOptional
     */
    private boolean _has_seamlessIntegrationIsOptional;

    private java.lang.String _locationGroupAttributeId;

    private boolean _uploadEditedDataToOpenArchive = false;

    /**
     * keeps track of state for field: _uploadEditedDataToOpenArchive
     */
    private boolean _has_uploadEditedDataToOpenArchive;

    private CustomExportFoldersComplexType _customExportFolders;

    private ExportWithoutMetadaFileComplexType _exportWithoutMetadataFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public ArchivesComplexType() {
        // The enabled default of "true" is applied again here, and all three lists are created. No
        // method assigns the list fields afterwards, so the collection methods can use them
        // without null checks.
        super();
        setEnabled("true");
        _areaLocationAttributeFunctionList = new java.util.ArrayList();
        _externalCFCompliantNetCdfStorageList = new java.util.ArrayList();
        _seamlessWaterML2List = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     *
     * 
     * @param vAreaLocationAttributeFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAreaLocationAttributeFunction(final java.lang.String vAreaLocationAttributeFunction)
    throws java.lang.IndexOutOfBoundsException {
        // The value is appended as given. Duplicates and null are both kept and counted by
        // getAreaLocationAttributeFunctionCount.
        _areaLocationAttributeFunctionList.add(vAreaLocationAttributeFunction);
    }

    /**
     *
     * 
     * @param index
     * @param vAreaLocationAttributeFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAreaLocationAttributeFunction(final int index, final java.lang.String vAreaLocationAttributeFunction)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts an index from 0 to size, and index == size appends. On a list of 3
        // entries, index 3 appends, index 4 throws IndexOutOfBoundsException, and index 1 shifts
        // the old entries 1 and 2 one place right.
        _areaLocationAttributeFunctionList.add(index, vAreaLocationAttributeFunction);
    }

    /**
     * 
     * 
     * @param vExternalCFCompliantNetCdfStorage
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExternalCFCompliantNetCdfStorage(final ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage)
    throws java.lang.IndexOutOfBoundsException {
        _externalCFCompliantNetCdfStorageList.add(vExternalCFCompliantNetCdfStorage);
    }

    /**
     * 
     * 
     * @param index
     * @param vExternalCFCompliantNetCdfStorage
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExternalCFCompliantNetCdfStorage(final int index, final ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage)
    throws java.lang.IndexOutOfBoundsException {
        _externalCFCompliantNetCdfStorageList.add(index, vExternalCFCompliantNetCdfStorage);
    }

    /**
     * 
     * 
     * @param vSeamlessWaterML2
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSeamlessWaterML2(final SeamlessWaterML2ComplexType vSeamlessWaterML2)
    throws java.lang.IndexOutOfBoundsException {
        _seamlessWaterML2List.add(vSeamlessWaterML2);
    }

    /**
     * 
     * 
     * @param index
     * @param vSeamlessWaterML2
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSeamlessWaterML2(final int index, final SeamlessWaterML2ComplexType vSeamlessWaterML2)
    throws java.lang.IndexOutOfBoundsException {
        _seamlessWaterML2List.add(index, vSeamlessWaterML2);
    }

    public void clearAreaLocationAttributeFunction() {
        // The list is emptied in place. Arrays returned earlier by
        // getAreaLocationAttributeFunction() keep their old contents.
        _areaLocationAttributeFunctionList.clear();
    }

    public void clearExternalCFCompliantNetCdfStorage() {
        _externalCFCompliantNetCdfStorageList.clear();
    }

    public void clearSeamlessWaterML2() {
        _seamlessWaterML2List.clear();
    }

    public void deleteCreateFewsConfigFromArchive() {
        // Only the presence flag is cleared; the stored value stays. After
        // setCreateFewsConfigFromArchive(true) and then this call, the getter still returns true
        // while hasCreateFewsConfigFromArchive returns false. The other delete methods behave the
        // same way.
        this._has_createFewsConfigFromArchive= false;
    }

    public void deleteFewsWebServicesAlwaysImportsDataFromExternalDataSource() {
        this._has_fewsWebServicesAlwaysImportsDataFromExternalDataSource= false;
    }

    public void deleteMaxConnectionRetryCount() {
        // Only the presence flag is cleared; the stored number stays. After
        // setMaxConnectionRetryCount(5) and then this call, hasMaxConnectionRetryCount returns
        // false but getMaxConnectionRetryCount still returns 5.
        this._has_maxConnectionRetryCount= false;
    }

    public void deleteSeamlessIntegrationIsOptional() {
        this._has_seamlessIntegrationIsOptional= false;
    }

    public void deleteUploadEditedDataToOpenArchive() {
        this._has_uploadEditedDataToOpenArchive= false;
    }

    /**
     * Method enumerateAreaLocationAttributeFunction.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateAreaLocationAttributeFunction() {
        // The enumeration walks the live list, not a copy. If the list is changed through add,
        // remove or clear before the enumeration is finished, the ArrayList iterator fails with
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_areaLocationAttributeFunctionList.iterator());
    }

    /**
     * Method enumerateExternalCFCompliantNetCdfStorage.
     * 
     * @return an Enumeration over all
     * ExternalCFCompliantNetCDFStorageComplexType elements
     */
    public java.util.Enumeration enumerateExternalCFCompliantNetCdfStorage() {
        // The enumeration reads the live list, so this object must not be changed while it is in
        // use.
        return new org.exolab.castor.util.IteratorEnumeration(_externalCFCompliantNetCdfStorageList.iterator());
    }

    /**
     * Method enumerateSeamlessWaterML2.
     * 
     * @return an Enumeration over all
     * SeamlessWaterML2ComplexType elements
     */
    public java.util.Enumeration enumerateSeamlessWaterML2() {
        return new org.exolab.castor.util.IteratorEnumeration(_seamlessWaterML2List.iterator());
    }

    /**
     * Returns the value of field 'archiveDatabase'.
     * 
     * @return the value of field 'ArchiveDatabase'.
     */
    public ArchiveDatabaseComplexType getArchiveDatabase() {
        return this._archiveDatabase;
    }

    /**
     *
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given
     * index
     */
    public java.lang.String getAreaLocationAttributeFunction(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _areaLocationAttributeFunctionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _areaLocationAttributeFunctionList.get(index);
    }

    /**
     * Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getAreaLocationAttributeFunction() {
        // The array is a fresh copy sized to the current count. It has length 0 for an empty list
        // and is never null. Writing into it does not change the list.
        int size = _areaLocationAttributeFunctionList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _areaLocationAttributeFunctionList.get(index);
        }
        return mArray;
    }

    /**
     * Method getAreaLocationAttributeFunctionCount.
     * 
     * @return the size of this collection
     */
    public int getAreaLocationAttributeFunctionCount() {
        // The count includes duplicates and null entries.
        return _areaLocationAttributeFunctionList.size();
    }

    /**
     * Returns the value of field 'catalogueUrl'.
     * 
     * @return the value of field 'CatalogueUrl'.
     */
    public java.lang.String getCatalogueUrl() {
        return this._catalogueUrl;
    }

    /**
     * Returns the value of field 'createFewsConfigFromArchive'.
     * 
     * @return the value of field 'CreateFewsConfigFromArchive'.
     */
    public boolean getCreateFewsConfigFromArchive() {
        return this._createFewsConfigFromArchive;
    }

    /**
     * Returns the value of field 'customExportFolders'.
     * 
     * @return the value of field 'CustomExportFolders'.
     */
    public CustomExportFoldersComplexType getCustomExportFolders() {
        return this._customExportFolders;
    }

    /**
     * Returns the value of field 'dataFolder'.
     * 
     * @return the value of field 'DataFolder'.
     */
    public java.lang.String getDataFolder() {
        return this._dataFolder;
    }

    /**
     * Returns the value of field 'elasticSearchUrl'.
     * 
     * @return the value of field 'ElasticSearchUrl'.
     */
    public java.lang.String getElasticSearchUrl() {
        return this._elasticSearchUrl;
    }

    /**
     * Returns the value of field 'enabled'.
     * 
     * @return the value of field 'Enabled'.
     */
    public java.lang.String getEnabled() {
        return this._enabled;
    }

    /**
     * Returns the value of field 'exportWithoutMetadataFile'.
     * 
     * @return the value of field 'ExportWithoutMetadataFile'.
     */
    public ExportWithoutMetadaFileComplexType getExportWithoutMetadataFile() {
        return this._exportWithoutMetadataFile;
    }

    /**
     *
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the ExternalCFCompliantNetCDFStorageComplexType
     * at the given index
     */
    public ExternalCFCompliantNetCDFStorageComplexType getExternalCFCompliantNetCdfStorage(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _externalCFCompliantNetCdfStorageList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ExternalCFCompliantNetCDFStorageComplexType) _externalCFCompliantNetCdfStorageList.get(index);
    }

    /**
     * Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ExternalCFCompliantNetCDFStorageComplexType[] getExternalCFCompliantNetCdfStorage() {
        // The array is new, but its elements are the same objects held in the list. Changing one
        // of them through the array also changes what this object holds.
        int size = _externalCFCompliantNetCdfStorageList.size();
        ExternalCFCompliantNetCDFStorageComplexType[] mArray = new ExternalCFCompliantNetCDFStorageComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ExternalCFCompliantNetCDFStorageComplexType) _externalCFCompliantNetCdfStorageList.get(index);
        }
        return mArray;
    }

    /**
     * Method getExternalCFCompliantNetCdfStorageCount.
     * 
     * @return the size of this collection
     */
    public int getExternalCFCompliantNetCdfStorageCount() {
        return _externalCFCompliantNetCdfStorageList.size();
    }

    /**
     * Returns the value of field
     * 'fewsWebServicesAlwaysImportsDataFromExternalDataSource'.
     * 
     * @return the value of field
     * 'FewsWebServicesAlwaysImportsDataFromExternalDataSource'.
     */
    public boolean getFewsWebServicesAlwaysImportsDataFromExternalDataSource() {
        return this._fewsWebServicesAlwaysImportsDataFromExternalDataSource;
    }

    /**
     * Returns the value of field 'fileServerUrl'.
     * 
     * @return the value of field 'FileServerUrl'.
     */
    public java.lang.String getFileServerUrl() {
        return this._fileServerUrl;
    }

    /**
     * Returns the value of field 'locationGroupAttributeId'.
     * 
     * @return the value of field 'LocationGroupAttributeId'.
     */
    public java.lang.String getLocationGroupAttributeId() {
        return this._locationGroupAttributeId;
    }

    /**
     * Returns the value of field 'maxConnectionRetryCount'.
     * 
     * @return the value of field 'MaxConnectionRetryCount'.
     */
    public int getMaxConnectionRetryCount() {
        return this._maxConnectionRetryCount;
    }

    /**
     * Returns the value of field 'openDapUrl'.
     * 
     * @return the value of field 'OpenDapUrl'.
     */
    public java.lang.String getOpenDapUrl() {
        return this._openDapUrl;
    }

    /**
     * Returns the value of field
     * 'seamlessIntegrationIsOptional'.
     * 
     * @return the value of field 'SeamlessIntegrationIsOptional'.
     */
    public boolean getSeamlessIntegrationIsOptional() {
        return this._seamlessIntegrationIsOptional;
    }

    /**
     * Returns the value of field 'seamlessIntegrationTimeSeriesGroup'.
     * 
     * @return the value of field 'SeamlessIntegrationTimeSeriesGroup'.
     */
    public SeamlessIntegrationTimeSeriesGroup getSeamlessIntegrationTimeSeriesGroup() {
        return this._seamlessIntegrationTimeSeriesGroup;
    }

    /**
     *
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the SeamlessWaterML2ComplexType at
     * the given index
     */
    public SeamlessWaterML2ComplexType getSeamlessWaterML2(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _seamlessWaterML2List.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (SeamlessWaterML2ComplexType) _seamlessWaterML2List.get(index);
    }

    /**
     * Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public SeamlessWaterML2ComplexType[] getSeamlessWaterML2() {
        int size = _seamlessWaterML2List.size();
        SeamlessWaterML2ComplexType[] mArray = new SeamlessWaterML2ComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SeamlessWaterML2ComplexType) _seamlessWaterML2List.get(index);
        }
        return mArray;
    }

    /**
     * Method getSeamlessWaterML2Count.
     * 
     * @return the size of this collection
     */
    public int getSeamlessWaterML2Count() {
        return _seamlessWaterML2List.size();
    }

    /**
     * Returns the value of field 'uploadEditedDataToOpenArchive'.
     * 
     * @return the value of field 'UploadEditedDataToOpenArchive'.
     */
    public boolean getUploadEditedDataToOpenArchive() {
        return this._uploadEditedDataToOpenArchive;
    }

    /**
     * Method hasCreateFewsConfigFromArchive.
     * 
     * @return true if CreateFewsConfigFromArchive has been set
     */
    public boolean hasCreateFewsConfigFromArchive() {
        return this._has_createFewsConfigFromArchive;
    }

    /**
     * Method hasFewsWebServicesAlwaysImportsDataFromExternalDataSource.
     * 
     * @return true if
     * FewsWebServicesAlwaysImportsDataFromExternalDataSource has
     * been set
     */
    public boolean hasFewsWebServicesAlwaysImportsDataFromExternalDataSource() {
        return this._has_fewsWebServicesAlwaysImportsDataFromExternalDataSource;
    }

    /**
     * Method hasMaxConnectionRetryCount.
     * 
     * @return true if MaxConnectionRetryCount has been set
     */
    public boolean hasMaxConnectionRetryCount() {
        return this._has_maxConnectionRetryCount;
    }

    /**
     * Method hasSeamlessIntegrationIsOptional.
     * 
     * @return true if SeamlessIntegrationIsOptional has been set
     */
    public boolean hasSeamlessIntegrationIsOptional() {
        return this._has_seamlessIntegrationIsOptional;
    }

    /**
     * Method hasUploadEditedDataToOpenArchive.
     * 
     * @return true if UploadEditedDataToOpenArchive has been set
     */
    public boolean hasUploadEditedDataToOpenArchive() {
        return this._has_uploadEditedDataToOpenArchive;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException is turned into false. Any other exception thrown during
            // validation still propagates to the caller.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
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
     * 
     * 
     * @param vAreaLocationAttributeFunction
     */
    public boolean removeAreaLocationAttributeFunction(final java.lang.String vAreaLocationAttributeFunction) {
        // Matching uses equals, and only the first matching entry is removed. The result is false,
        // and the list is unchanged, when nothing matches.
        return _areaLocationAttributeFunctionList.remove(vAreaLocationAttributeFunction);
    }

    /**
     * 
     * 
     * @param vExternalCFCompliantNetCdfStorage
     */
    public boolean removeExternalCFCompliantNetCdfStorage(final ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage) {
        // Matching relies on the element type's equals, and only the first match is removed. A
        // false result means the list was left as it was.
        return _externalCFCompliantNetCdfStorageList.remove(vExternalCFCompliantNetCdfStorage);
    }

    /**
     * 
     * 
     * @param vSeamlessWaterML2
     */
    public boolean removeSeamlessWaterML2(final SeamlessWaterML2ComplexType vSeamlessWaterML2) {
        return _seamlessWaterML2List.remove(vSeamlessWaterML2);
    }

    /**
     * Sets the value of field 'archiveDatabase'.
     * 
     * @param archiveDatabase the value of field 'archiveDatabase'
     */
    public void setArchiveDatabase(final ArchiveDatabaseComplexType archiveDatabase) {
        this._archiveDatabase = archiveDatabase;
    }

    /**
     * 
     * 
     * @param index
     * @param vAreaLocationAttributeFunction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setAreaLocationAttributeFunction(final int index, final java.lang.String vAreaLocationAttributeFunction)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _areaLocationAttributeFunctionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        _areaLocationAttributeFunctionList.set(index, vAreaLocationAttributeFunction);
    }

    /**
     *
     * 
     * @param areaLocationAttributeFunctionArray
     */
    public void setAreaLocationAttributeFunction(final java.lang.String[] areaLocationAttributeFunctionArray) {
        //-- copy array
        _areaLocationAttributeFunctionList.clear();

        // The list is cleared before copying, so the array replaces the contents rather than
        // appending to them. A null array leaves the list empty and then throws
        // NullPointerException when its length is read. Null elements are copied as they are.
        // Later writes to the passed array do not reach the list.
        for (int i = 0; i < areaLocationAttributeFunctionArray.length; i++) {
                _areaLocationAttributeFunctionList.add(areaLocationAttributeFunctionArray[i]);
        }
    }

    /**
     * Sets the value of field 'catalogueUrl'.
     * 
     * @param catalogueUrl the value of field 'catalogueUrl'.
     */
    public void setCatalogueUrl(final java.lang.String catalogueUrl) {
        this._catalogueUrl = catalogueUrl;
    }

    /**
     * Sets the value of field 'createFewsConfigFromArchive'.
     * 
     * @param createFewsConfigFromArchive the value of field
     * 'createFewsConfigFromArchive'.
     */
    public void setCreateFewsConfigFromArchive(final boolean createFewsConfigFromArchive) {
        // Setting false also marks the field as present. So a call with the same value as the
        // default still changes what hasCreateFewsConfigFromArchive reports.
        this._createFewsConfigFromArchive = createFewsConfigFromArchive;
        this._has_createFewsConfigFromArchive = true;
    }

    /**
     * Sets the value of field 'customExportFolders'.
     * 
     * @param customExportFolders the value of field
     * 'customExportFolders'.
     */
    public void setCustomExportFolders(final CustomExportFoldersComplexType customExportFolders) {
        this._customExportFolders = customExportFolders;
    }

    /**
     * Sets the value of field 'dataFolder'.
     * 
     * @param dataFolder the value of field 'dataFolder'.
     */
    public void setDataFolder(final java.lang.String dataFolder) {
        this._dataFolder = dataFolder;
    }

    /**
     * Sets the value of field 'elasticSearchUrl'.
     * 
     * @param elasticSearchUrl the value of field 'elasticSearchUrl'
     */
    public void setElasticSearchUrl(final java.lang.String elasticSearchUrl) {
        this._elasticSearchUrl = elasticSearchUrl;
    }

    /**
     * Sets the value of field 'enabled'.
     * 
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(final java.lang.String enabled) {
        // The value is stored as given, without a check. A null or any other text replaces the
        // "true" default, and nothing in this class parses it as a boolean.
        this._enabled = enabled;
    }

    /**
     * Sets the value of field 'exportWithoutMetadataFile'.
     * 
     * @param exportWithoutMetadataFile the value of field
     * 'exportWithoutMetadataFile'.
     */
    public void setExportWithoutMetadataFile(final ExportWithoutMetadaFileComplexType exportWithoutMetadataFile) {
        this._exportWithoutMetadataFile = exportWithoutMetadataFile;
    }

    /**
     * 
     * 
     * @param index
     * @param vExternalCFCompliantNetCdfStorage
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setExternalCFCompliantNetCdfStorage(final int index, final ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _externalCFCompliantNetCdfStorageList.size()) {
            throw new IndexOutOfBoundsException();
        }

        _externalCFCompliantNetCdfStorageList.set(index, vExternalCFCompliantNetCdfStorage);
    }

    /**
     *
     * 
     * @param externalCFCompliantNetCdfStorageArray
     */
    public void setExternalCFCompliantNetCdfStorage(final ExternalCFCompliantNetCDFStorageComplexType[] externalCFCompliantNetCdfStorageArray) {
        //-- copy array
        _externalCFCompliantNetCdfStorageList.clear();

        // The list is cleared first, so the array replaces the previous entries. The element
        // objects themselves are shared, not copied, so changes made to them later show through
        // this object.
        for (int i = 0; i < externalCFCompliantNetCdfStorageArray.length; i++) {
                _externalCFCompliantNetCdfStorageList.add(externalCFCompliantNetCdfStorageArray[i]);
        }
    }

    /**
     * Sets the value of field
     * 'fewsWebServicesAlwaysImportsDataFromExternalDataSource'.
     * 
     * @param fewsWebServicesAlwaysImportsDataFromExternalDataSour
     * the value of field
     * 'fewsWebServicesAlwaysImportsDataFromExternalDataSource'.
     */
    public void setFewsWebServicesAlwaysImportsDataFromExternalDataSource(final boolean fewsWebServicesAlwaysImportsDataFromExternalDataSour) {
        this._fewsWebServicesAlwaysImportsDataFromExternalDataSource = fewsWebServicesAlwaysImportsDataFromExternalDataSour;
        this._has_fewsWebServicesAlwaysImportsDataFromExternalDataSource = true;
    }

    /**
     * Sets the value of field 'fileServerUrl'.
     * 
     * @param fileServerUrl the value of field 'fileServerUrl'.
     */
    public void setFileServerUrl(final java.lang.String fileServerUrl) {
        this._fileServerUrl = fileServerUrl;
    }

    /**
     * Sets the value of field 'locationGroupAttributeId'.
     * 
     * @param locationGroupAttributeId the value of field 'locationGroupAttributeId'.
     */
    public void setLocationGroupAttributeId(final java.lang.String locationGroupAttributeId) {
        this._locationGroupAttributeId = locationGroupAttributeId;
    }

    /**
     * Sets the value of field 'maxConnectionRetryCount'.
     * 
     * @param maxConnectionRetryCount the value of field 'maxConnectionRetryCount'.
     */
    public void setMaxConnectionRetryCount(final int maxConnectionRetryCount) {
        this._maxConnectionRetryCount = maxConnectionRetryCount;
        // Any int marks the field as present, including 0 or a negative count. No range check is
        // made here.
        this._has_maxConnectionRetryCount = true;
    }

    /**
     * Sets the value of field 'openDapUrl'.
     * 
     * @param openDapUrl the value of field 'openDapUrl'.
     */
    public void setOpenDapUrl(final java.lang.String openDapUrl) {
        this._openDapUrl = openDapUrl;
    }

    /**
     * Sets the value of field 'seamlessIntegrationIsOptional'.
     * 
     * @param seamlessIntegrationIsOptional the value of field
     * 'seamlessIntegrationIsOptional'.
     */
    public void setSeamlessIntegrationIsOptional(final boolean seamlessIntegrationIsOptional) {
        this._seamlessIntegrationIsOptional = seamlessIntegrationIsOptional;
        this._has_seamlessIntegrationIsOptional = true;
    }

    /**
     * Sets the value of field 'seamlessIntegrationTimeSeriesGroup'.
     * 
     * @param seamlessIntegrationTimeSeriesGroup the value of field 'seamlessIntegrationTimeSeriesGroup'.
     */
    public void setSeamlessIntegrationTimeSeriesGroup(final SeamlessIntegrationTimeSeriesGroup seamlessIntegrationTimeSeriesGroup) {
        this._seamlessIntegrationTimeSeriesGroup = seamlessIntegrationTimeSeriesGroup;
    }

    /**
     * 
     * 
     * @param index
     * @param vSeamlessWaterML2
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSeamlessWaterML2(final int index, final SeamlessWaterML2ComplexType vSeamlessWaterML2)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _seamlessWaterML2List.size()) {
            throw new IndexOutOfBoundsException();
        }

        _seamlessWaterML2List.set(index, vSeamlessWaterML2);
    }

    /**
     *
     * 
     * @param seamlessWaterML2Array
     */
    public void setSeamlessWaterML2(final SeamlessWaterML2ComplexType[] seamlessWaterML2Array) {
        //-- copy array
        _seamlessWaterML2List.clear();

        // This follows the same rule as the other array setters: the contents are replaced, not
        // merged. A null array empties the list before the NullPointerException is thrown.
        for (int i = 0; i < seamlessWaterML2Array.length; i++) {
                _seamlessWaterML2List.add(seamlessWaterML2Array[i]);
        }
    }

    /**
     * Sets the value of field 'uploadEditedDataToOpenArchive'.
     * 
     * @param uploadEditedDataToOpenArchive the value of field
     * 'uploadEditedDataToOpenArchive'.
     */
    public void setUploadEditedDataToOpenArchive(final boolean uploadEditedDataToOpenArchive) {
        this._uploadEditedDataToOpenArchive = uploadEditedDataToOpenArchive;
        this._has_uploadEditedDataToOpenArchive = true;
    }

    /**
     * Method unmarshalArchivesComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ArchivesComplexType
     */
    public static ArchivesComplexType unmarshalArchivesComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to Castor, so the returned object is always an
        // ArchivesComplexType. Input that Castor rejects raises one of the declared exceptions
        // instead.
        return (ArchivesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ArchivesComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, so no validation state is kept on this object
        // between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

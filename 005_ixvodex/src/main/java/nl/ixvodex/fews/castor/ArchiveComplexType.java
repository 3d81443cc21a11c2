package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Castor binding for the schema type 'ArchiveComplexType'.
 */
public class ArchiveComplexType implements java.io.Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _catalogueUrl;

    private java.lang.String _fileServerUrl;

    private java.lang.String _elasticSearchUrl;

    private java.lang.String _dataFolder;

    /**
     * Reads as false until set; hasCreateFewsConfigFromArchive() tells unset from an explicit
     * false.
     */
    private boolean _createFewsConfigFromArchive = false;

    /**
     * keeps track of state for field: _createFewsConfigFromArchive
     */
    private boolean _has_createFewsConfigFromArchive;

    /**
     * Reads as false until set; the paired _has_ flag tells unset from an explicit false.
     */
    private boolean _fewsWebServicesAlwaysImportsDataFromExternalDataSource = false;

    /**
     * keeps track of state for field: _fewsWebServicesAlwaysImportsDataFromExternalDataSource
     */
    private boolean _has_fewsWebServicesAlwaysImportsDataFromExternalDataSource;

    private SeamlessIntegrationTimeSeriesGroup _seamlessIntegrationTimeSeriesGroup;

    /**
     * Raw list that the constructor creates and no method replaces, so it is never null. Elements
     * enter only through the typed add and set methods.
     */
    private java.util.ArrayList _externalCFCompliantNetCdfStorageList;

    private ArchiveDatabaseComplexType _archiveDatabase;

    /**
     * Reads as 0 until set; hasMaxConnectionRetryCount() tells an unset count from an explicit 0.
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

    //----------------/
    //- Constructors -/
    //----------------/

    public ArchiveComplexType() {
        super();
        // Created eagerly so the list methods need no null checks. With no storages added, the
        // count is 0 and the array getter returns an empty array, never null.
        this._externalCFCompliantNetCdfStorageList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vExternalCFCompliantNetCdfStorage
     */
    public void addExternalCFCompliantNetCdfStorage(final nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage)
            throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. Duplicates and null are accepted, since ArrayList allows both.
        this._externalCFCompliantNetCdfStorageList.add(vExternalCFCompliantNetCdfStorage);
    }

    /**
     * 
     * 
     * @param index
     * @param vExternalCFCompliantNetCdfStorage
     */
    public void addExternalCFCompliantNetCdfStorage(final int index, final nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage)
            throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size inclusive, and index == size appends. Later elements
        // shift one place right.
        this._externalCFCompliantNetCdfStorageList.add(index, vExternalCFCompliantNetCdfStorage);
    }

    /**
     * Method clearExternalCFCompliantNetCdfStorage
     *
     */
    public void clearExternalCFCompliantNetCdfStorage() {
        // Empties the list but keeps the same list object.
        this._externalCFCompliantNetCdfStorageList.clear();
    }

    /**
     * Method deleteCreateFewsConfigFromArchive
     *
     */
    public void deleteCreateFewsConfigFromArchive() {
        // Clears only the flag; getCreateFewsConfigFromArchive() still returns the last value set.
        this._has_createFewsConfigFromArchive = false;
    }

    /**
     * Method deleteFewsWebServicesAlwaysImportsDataFromExternalDataSource
     *
     */
    public void deleteFewsWebServicesAlwaysImportsDataFromExternalDataSource() {
        this._has_fewsWebServicesAlwaysImportsDataFromExternalDataSource = false;
    }

    /**
     * Method deleteMaxConnectionRetryCount
     *
     */
    public void deleteMaxConnectionRetryCount() {
        // Clears only the flag. Example: after setMaxConnectionRetryCount(5) and this call,
        // hasMaxConnectionRetryCount() is false while getMaxConnectionRetryCount() still returns
        // 5.
        this._has_maxConnectionRetryCount = false;
    }

    /**
     * Method deleteSeamlessIntegrationIsOptional
     *
     */
    public void deleteSeamlessIntegrationIsOptional() {
        this._has_seamlessIntegrationIsOptional = false;
    }

    /**
     * Method enumerateExternalCFCompliantNetCdfStorage
     *
     */
    public java.util.Enumeration enumerateExternalCFCompliantNetCdfStorage() {
        // Backed by a live iterator over the list. Adding or removing elements while enumerating
        // makes ArrayList's iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._externalCFCompliantNetCdfStorageList.iterator());
    }

    /**
     * Returns the value of field 'archiveDatabase'.
     *
     * @return the value of field 'ArchiveDatabase'.
     */
    public nl.ixvodex.fews.castor.ArchiveDatabaseComplexType getArchiveDatabase() {
        return this._archiveDatabase;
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
     * Method getExternalCFCompliantNetCdfStorage
     *
     * @param index
     */
    public nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType getExternalCFCompliantNetCdfStorage(final int index)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._externalCFCompliantNetCdfStorageList.size()) {
            // An index outside 0..size-1 ends in IndexOutOfBoundsException, thrown either by this
            // check or by the list's get.
            throw new IndexOutOfBoundsException();
        }

        // The cast holds as long as elements were added only through the typed methods of this
        // class.
        return (nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType)_externalCFCompliantNetCdfStorageList.get(index);
    }

    /**
     * Method getExternalCFCompliantNetCdfStorage
     *
     */
    public nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType[] getExternalCFCompliantNetCdfStorage() {
        // Returns a new array on every call, so changing the array does not touch the list. The
        // elements themselves are the same objects, not copies.
        int size = this._externalCFCompliantNetCdfStorageList.size();
        nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType[] mArray = new nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType)_externalCFCompliantNetCdfStorageList.get(index);
        }
        return mArray;
    }

    /**
     * Method getExternalCFCompliantNetCdfStorageCount
     *
     */
    public int getExternalCFCompliantNetCdfStorageCount() {
        return this._externalCFCompliantNetCdfStorageList.size();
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
     * Returns the value of field 'maxConnectionRetryCount'.
     *
     * @return the value of field 'MaxConnectionRetryCount'.
     */
    public int getMaxConnectionRetryCount() {
        // Returns 0 when never set; check hasMaxConnectionRetryCount() before relying on the
        // value.
        return this._maxConnectionRetryCount;
    }

    /**
     * Returns the value of field 'seamlessIntegrationIsOptional'.
     *
     * @return the value of field 'SeamlessIntegrationIsOptional'.
     */
    public boolean getSeamlessIntegrationIsOptional() {
        return this._seamlessIntegrationIsOptional;
    }

    /**
     * Returns the value of field
     * 'seamlessIntegrationTimeSeriesGroup'.
     *
     * @return the value of field 'SeamlessIntegrationTimeSeriesGroup'.
     */
    public nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup getSeamlessIntegrationTimeSeriesGroup() {
        return this._seamlessIntegrationTimeSeriesGroup;
    }

    /**
     * Method hasCreateFewsConfigFromArchive
     *
     */
    public boolean hasCreateFewsConfigFromArchive() {
        return this._has_createFewsConfigFromArchive;
    }

    /**
     * Method hasFewsWebServicesAlwaysImportsDataFromExternalDataSource
     *
     */
    public boolean hasFewsWebServicesAlwaysImportsDataFromExternalDataSource() {
        return this._has_fewsWebServicesAlwaysImportsDataFromExternalDataSource;
    }

    /**
     * Method hasMaxConnectionRetryCount
     *
     */
    public boolean hasMaxConnectionRetryCount() {
        return this._has_maxConnectionRetryCount;
    }

    /**
     * Method hasSeamlessIntegrationIsOptional
     *
     */
    public boolean hasSeamlessIntegrationIsOptional() {
        return this._has_seamlessIntegrationIsOptional;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Any validation failure becomes false and the exception is dropped. Call validate()
            // for the reason.
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     *
     * @param out
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Declares ValidationException, so an instance that fails validate() can fail here as
        // well.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     *
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeExternalCFCompliantNetCdfStorage
     *
     * @param vExternalCFCompliantNetCdfStorage
     */
    public boolean removeExternalCFCompliantNetCdfStorage(final nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage) {
        // Removes only the first element that ArrayList.remove(Object) finds equal by equals().
        // Returns false and leaves the list unchanged when there is no match.
        boolean removed = _externalCFCompliantNetCdfStorageList.remove(vExternalCFCompliantNetCdfStorage);
        return removed;
    }

    /**
     * Sets the value of field 'archiveDatabase'.
     *
     * @param archiveDatabase the value of field 'archiveDatabase'.
     */
    public void setArchiveDatabase(final nl.ixvodex.fews.castor.ArchiveDatabaseComplexType archiveDatabase) {
        this._archiveDatabase = archiveDatabase;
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
     * @param createFewsConfigFromArchive the value of field 'createFewsConfigFromArchive'.
     */
    public void setCreateFewsConfigFromArchive(final boolean createFewsConfigFromArchive) {
        this._createFewsConfigFromArchive = createFewsConfigFromArchive;
        // Marks the field present, so an explicit false is kept apart from an unset value.
        this._has_createFewsConfigFromArchive = true;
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
     * @param elasticSearchUrl the value of field 'elasticSearchUrl'.
     */
    public void setElasticSearchUrl(final java.lang.String elasticSearchUrl) {
        this._elasticSearchUrl = elasticSearchUrl;
    }

    /**
     * 
     * 
     * @param index
     * @param vExternalCFCompliantNetCdfStorage
     */
    public void setExternalCFCompliantNetCdfStorage(final int index, final nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage)
            throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._externalCFCompliantNetCdfStorageList.size()) {
            // As with the getter, an index outside 0..size-1 ends in IndexOutOfBoundsException,
            // thrown either here or by the list's set. The element is replaced, not inserted.
            throw new IndexOutOfBoundsException();
        }
        this._externalCFCompliantNetCdfStorageList.set(index, vExternalCFCompliantNetCdfStorage);
    }

    /**
     * 
     * 
     * @param externalCFCompliantNetCDFStorageArray
     */
    public void setExternalCFCompliantNetCdfStorage(final nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType[] externalCFCompliantNetCDFStorageArray) {
        //-- copy array
        _externalCFCompliantNetCdfStorageList.clear();

        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty. The elements are stored by reference,
        // and later changes to the array do not reach the list.
        for (int i = 0; i < externalCFCompliantNetCDFStorageArray.length; i++) {
            this._externalCFCompliantNetCdfStorageList.add(externalCFCompliantNetCDFStorageArray[i]);
        }
    }

    /**
     * Sets the value of field
     * 'fewsWebServicesAlwaysImportsDataFromExternalDataSource'.
     *
     * @param fewsWebServicesAlwaysImportsDataFromExternalDataSource the value of field 'fewsWebServicesAlwaysImportsDataFromExternalDataSource'.
     */
    public void setFewsWebServicesAlwaysImportsDataFromExternalDataSource(final boolean fewsWebServicesAlwaysImportsDataFromExternalDataSource) {
        this._fewsWebServicesAlwaysImportsDataFromExternalDataSource = fewsWebServicesAlwaysImportsDataFromExternalDataSource;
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
     * Sets the value of field 'maxConnectionRetryCount'.
     *
     * @param maxConnectionRetryCount the value of field 'maxConnectionRetryCount'.
     */
    public void setMaxConnectionRetryCount(final int maxConnectionRetryCount) {
        this._maxConnectionRetryCount = maxConnectionRetryCount;
        // Any int is accepted here, including 0 and negative values; no range check is made.
        // Setting always marks the count present.
        this._has_maxConnectionRetryCount = true;
    }

    /**
     * Sets the value of field 'seamlessIntegrationIsOptional'.
     *
     * @param seamlessIntegrationIsOptional the value of field 'seamlessIntegrationIsOptional'.
     */
    public void setSeamlessIntegrationIsOptional(final boolean seamlessIntegrationIsOptional) {
        this._seamlessIntegrationIsOptional = seamlessIntegrationIsOptional;
        // Marks the field present, so an explicit false is kept apart from an unset value.
        this._has_seamlessIntegrationIsOptional = true;
    }

    /**
     * Sets the value of field 'seamlessIntegrationTimeSeriesGroup'.
     *
     * @param seamlessIntegrationTimeSeriesGroup the value of field 'seamlessIntegrationTimeSeriesGroup'.
     */
    public void setSeamlessIntegrationTimeSeriesGroup(final nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup seamlessIntegrationTimeSeriesGroup) {
        this._seamlessIntegrationTimeSeriesGroup = seamlessIntegrationTimeSeriesGroup;
    }

    /**
     * Method unmarshalArchiveComplexType
     *
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ArchiveComplexType unmarshalArchiveComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ArchiveComplexType)
                org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ArchiveComplexType.class, reader);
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
        // A new Validator is created per call, so no state carries over between validations.
        validator.validate(this);
    }
}

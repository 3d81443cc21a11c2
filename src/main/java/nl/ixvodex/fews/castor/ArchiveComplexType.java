package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.archive.ExternalCFCompliantNetCDFStorageComplexType;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Maps one archive configuration element to and from XML through Castor's Marshaller, Unmarshaller
 * and Validator. Primitive fields carry a separate has flag; reference fields use null for absent.
 */
public class ArchiveComplexType implements java.io.Serializable {
    /**
     * Object-valued settings have no has flag, because null already marks a value that was never
     * set.
     */
    private String _catalogueUrl;

    private String _openDapUrl;

    private String _fileServerUrl;

    private String _elasticSearchUrl;

    private String _dataFolder;

    private boolean _createFewsConfigFromArchive = false;

    /**
     * keeps track of state for field: _createFewsConfigFromArchive
     */
    private boolean _has_createFewsConfigFromArchive;

    private boolean _fewsWebServicesAlwaysImportsDataFromExternalDataSource = false;

    /**
     * keeps track of state for field: _fewsWebServicesAlwaysImportsDataFromExternalDataSource
     */
    private boolean _has_fewsWebServicesAlwaysImportsDataFromExternalDataSource;

    private java.util.ArrayList _locationAreaAttributeIdList;

    private SeamlessIntegrationTimeSeriesGroup _seamlessIntegrationTimeSeriesGroup;

    private java.util.ArrayList _externalCFCompliantNetCdfStorageList;

    private ArchiveDatabaseComplexType _archiveDatabase;

    /**
     * Zero is both the Java default and a possible configured value. Callers must check
     * hasMaxConnectionRetryCount to tell an unset count from an explicit 0.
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

    private String _locationGroupAttributeId;

    private boolean _uploadEditedDataToOpenArchive = false;

    /**
     * keeps track of state for field: _uploadEditedDataToOpenArchive
     */
    private boolean _has_uploadEditedDataToOpenArchive;


    /**
     * Both lists start empty and are never replaced, so the count and array getters return 0 or an
     * empty array rather than throwing on a fresh object.
     */
    public ArchiveComplexType() {
        _locationAreaAttributeIdList = new ArrayList();
        _externalCFCompliantNetCdfStorageList = new ArrayList();
    }


    /**
     * Appends without checks. ArrayList accepts duplicates and nulls, so both are stored as given.
     */
    public void addExternalCFCompliantNetCdfStorage(ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage)
            throws IndexOutOfBoundsException {
        _externalCFCompliantNetCdfStorageList.add(vExternalCFCompliantNetCdfStorage);
    }


    /**
     * Inserts at index and shifts later entries right. ArrayList throws IndexOutOfBoundsException
     * for an index below 0 or above the current size.
     */
    public void addExternalCFCompliantNetCdfStorage(int index, ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage)
            throws IndexOutOfBoundsException {
        _externalCFCompliantNetCdfStorageList.add(index, vExternalCFCompliantNetCdfStorage);
    }


    public void addLocationAreaAttributeId(java.lang.String vLocationAreaAttributeId)
            throws IndexOutOfBoundsException {
        _locationAreaAttributeIdList.add(vLocationAreaAttributeId);
    }


    public void addLocationAreaAttributeId(int index, java.lang.String vLocationAreaAttributeId)
            throws IndexOutOfBoundsException {
        _locationAreaAttributeIdList.add(index, vLocationAreaAttributeId);
    }


    public void clearExternalCFCompliantNetCdfStorage() {
        _externalCFCompliantNetCdfStorageList.clear();
    }


    public void clearLocationAreaAttributeId() {
        _locationAreaAttributeIdList.clear();
    }


    /**
     * Clears only the presence flag. The stored value stays, so the getter still returns the last
     * value set; read hasCreateFewsConfigFromArchive first.
     */
    public void deleteCreateFewsConfigFromArchive() {
        this._has_createFewsConfigFromArchive = false;
    }


    public void deleteFewsWebServicesAlwaysImportsDataFromExternalDataSource() {
        this._has_fewsWebServicesAlwaysImportsDataFromExternalDataSource = false;
    }


    /**
     * The old count remains in the field after this call. Only hasMaxConnectionRetryCount reports
     * it as gone.
     */
    public void deleteMaxConnectionRetryCount() {
        this._has_maxConnectionRetryCount = false;
    }


    public void deleteSeamlessIntegrationIsOptional() {
        this._has_seamlessIntegrationIsOptional = false;
    }


    public void deleteUploadEditedDataToOpenArchive() {
        this._has_uploadEditedDataToOpenArchive = false;
    }


    /**
     * Wraps a live iterator over the list. Changing the list while the enumeration is in use makes
     * the ArrayList iterator throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateExternalCFCompliantNetCdfStorage() {
        return new org.exolab.castor.util.IteratorEnumeration(_externalCFCompliantNetCdfStorageList.iterator());
    }


    public java.util.Enumeration enumerateLocationAreaAttributeId() {
        return new org.exolab.castor.util.IteratorEnumeration(_locationAreaAttributeIdList.iterator());
    }


    /**
     * Returns the value of field 'archiveDatabase'.
     *
     * @return the value of field 'archiveDatabase'.
     */
    public ArchiveDatabaseComplexType getArchiveDatabase() {
        return this._archiveDatabase;
    }


    /**
     * Returns the value of field 'catalogueUrl'.
     *
     * @return the value of field 'catalogueUrl'.
     */
    public java.lang.String getCatalogueUrl() {
        return this._catalogueUrl;
    }


    /**
     * Returns the value of field 'createFewsConfigFromArchive'.
     *
     * @return the value of field 'createFewsConfigFromArchive'.
     */
    public boolean getCreateFewsConfigFromArchive() {
        return this._createFewsConfigFromArchive;
    }


    /**
     * Returns the value of field 'dataFolder'.
     *
     * @return the value of field 'dataFolder'.
     */
    public java.lang.String getDataFolder() {
        return this._dataFolder;
    }


    /**
     * Returns the value of field 'elasticSearchUrl'.
     *
     * @return the value of field 'elasticSearchUrl'.
     */
    public java.lang.String getElasticSearchUrl() {
        return this._elasticSearchUrl;
    }


    public ExternalCFCompliantNetCDFStorageComplexType getExternalCFCompliantNetCdfStorage(int index)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _externalCFCompliantNetCdfStorageList.size()) {
            IndexOutOfBoundsException safeException = new IndexOutOfBoundsException();
            throw safeException;
        }
        // The cast holds because the private list is filled only through the typed add and set
        // methods of this class.
        return (ExternalCFCompliantNetCDFStorageComplexType) _externalCFCompliantNetCdfStorageList.get(index);
    }


    /**
     * Returns a new array on each call, so resizing or reassigning it leaves the list unchanged.
     * The elements themselves are shared with the list.
     */
    public ExternalCFCompliantNetCDFStorageComplexType[] getExternalCFCompliantNetCdfStorage() {
        int size = _externalCFCompliantNetCdfStorageList.size();
        ExternalCFCompliantNetCDFStorageComplexType mArray[] = new ExternalCFCompliantNetCDFStorageComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ExternalCFCompliantNetCDFStorageComplexType) _externalCFCompliantNetCdfStorageList.get(index);
        }
        return mArray;
    }


    public int getExternalCFCompliantNetCdfStorageCount() {
        return _externalCFCompliantNetCdfStorageList.size();
    }


    /**
     * Returns the value of field 'fewsWebServicesAlwaysImportsDataFromExternalDataSource'.
     *
     * @return the value of field 'fewsWebServicesAlwaysImportsDataFromExternalDataSource'.
     */
    public boolean getFewsWebServicesAlwaysImportsDataFromExternalDataSource() {
        return this._fewsWebServicesAlwaysImportsDataFromExternalDataSource;
    }


    /**
     * Returns the value of field 'fileServerUrl'.
     *
     * @return the value of field 'fileServerUrl'.
     */
    public java.lang.String getFileServerUrl() {
        return this._fileServerUrl;
    }


    public java.lang.String getLocationAreaAttributeId(int index)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _locationAreaAttributeIdList.size()) {
            IndexOutOfBoundsException safeException = new IndexOutOfBoundsException();
            throw safeException;
        }
        // Only Strings reach this list through the typed methods, so the cast cannot fail on
        // stored entries.
        return (java.lang.String) _locationAreaAttributeIdList.get(index);
    }


    /**
     * Copies into a fresh array. An empty list gives a zero-length array, not null.
     */
    public java.lang.String[] getLocationAreaAttributeId() {
        int size = _locationAreaAttributeIdList.size();
        java.lang.String mArray[] = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _locationAreaAttributeIdList.get(index);
        }
        return mArray;
    }


    public int getLocationAreaAttributeIdCount() {
        return _locationAreaAttributeIdList.size();
    }


    /**
     * Returns the value of field 'locationGroupAttributeId'.
     *
     * @return the value of field 'locationGroupAttributeId'.
     */
    public java.lang.String getLocationGroupAttributeId() {
        return this._locationGroupAttributeId;
    }


    /**
     * Returns the value of field 'maxConnectionRetryCount'.
     *
     * @return the value of field 'maxConnectionRetryCount'.
     */
    public int getMaxConnectionRetryCount() {
        return this._maxConnectionRetryCount;
    }


    /**
     * Returns the value of field 'openDapUrl'.
     *
     * @return the value of field 'openDapUrl'.
     */
    public java.lang.String getOpenDapUrl() {
        return this._openDapUrl;
    }


    /**
     * Returns the value of field 'seamlessIntegrationIsOptional'.
     *
     * @return the value of field 'seamlessIntegrationIsOptional'.
     */
    public boolean getSeamlessIntegrationIsOptional() {
        return this._seamlessIntegrationIsOptional;
    }


    /**
     * Returns the value of field 'seamlessIntegrationTimeSeriesGroup'.
     *
     * @return the value of field 'seamlessIntegrationTimeSeriesGroup'.
     */
    public SeamlessIntegrationTimeSeriesGroup getSeamlessIntegrationTimeSeriesGroup() {
        return this._seamlessIntegrationTimeSeriesGroup;
    }


    /**
     * Returns the value of field 'uploadEditedDataToOpenArchive'.
     *
     * @return the value of field 'uploadEditedDataToOpenArchive'.
     */
    public boolean getUploadEditedDataToOpenArchive() {
        return this._uploadEditedDataToOpenArchive;
    }


    /**
     * Reports whether the flag was set since construction or the last delete. It does not report
     * the flag's value.
     */
    public boolean hasCreateFewsConfigFromArchive() {
        return this._has_createFewsConfigFromArchive;
    }


    public boolean hasFewsWebServicesAlwaysImportsDataFromExternalDataSource() {
        return this._has_fewsWebServicesAlwaysImportsDataFromExternalDataSource;
    }


    public boolean hasMaxConnectionRetryCount() {
        return this._has_maxConnectionRetryCount;
    }


    public boolean hasSeamlessIntegrationIsOptional() {
        return this._has_seamlessIntegrationIsOptional;
    }


    public boolean hasUploadEditedDataToOpenArchive() {
        return this._has_uploadEditedDataToOpenArchive;
    }


    /**
     * Turns only a ValidationException into false. Other runtime exceptions from validation still
     * propagate.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }


    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object's XML form through Castor's static marshal. Both declared exceptions
        // reach the caller, and nothing is caught here.
        Marshaller.marshal(this, out);
    }


    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }


    /**
     * Removes only the first element equal to the argument and returns false when none matches.
     */
    public boolean removeExternalCFCompliantNetCdfStorage(ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage) {
        boolean removed = _externalCFCompliantNetCdfStorageList.remove(vExternalCFCompliantNetCdfStorage);
        return removed;
    }


    /**
     * Matches by String equality, not identity. Only the first occurrence is removed.
     */
    public boolean removeLocationAreaAttributeId(java.lang.String vLocationAreaAttributeId) {
        boolean removed = _locationAreaAttributeIdList.remove(vLocationAreaAttributeId);
        return removed;
    }


    /**
     * Sets the value of field 'archiveDatabase'.
     *
     * @param archiveDatabase the value of field 'archiveDatabase'.
     */
    public void setArchiveDatabase(ArchiveDatabaseComplexType archiveDatabase) {
        this._archiveDatabase = archiveDatabase;
    }


    /**
     * Sets the value of field 'catalogueUrl'.
     *
     * @param catalogueUrl the value of field 'catalogueUrl'.
     */
    public void setCatalogueUrl(java.lang.String catalogueUrl) {
        this._catalogueUrl = catalogueUrl;
    }


    /**
     * Sets the value of field 'createFewsConfigFromArchive'.
     *
     * @param createFewsConfigFromArchive the value of field 'createFewsConfigFromArchive'.
     */
    public void setCreateFewsConfigFromArchive(boolean createFewsConfigFromArchive) {
        // Setting the default value false still marks the field present, so it is kept apart from
        // a field that was never given.
        this._createFewsConfigFromArchive = createFewsConfigFromArchive;
        this._has_createFewsConfigFromArchive = true;
    }


    /**
     * Sets the value of field 'dataFolder'.
     *
     * @param dataFolder the value of field 'dataFolder'.
     */
    public void setDataFolder(java.lang.String dataFolder) {
        this._dataFolder = dataFolder;
    }


    /**
     * Sets the value of field 'elasticSearchUrl'.
     *
     * @param elasticSearchUrl the value of field 'elasticSearchUrl'.
     */
    public void setElasticSearchUrl(java.lang.String elasticSearchUrl) {
        this._elasticSearchUrl = elasticSearchUrl;
    }


    public void setExternalCFCompliantNetCdfStorage(int index, ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCdfStorage)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _externalCFCompliantNetCdfStorageList.size()) {
            IndexOutOfBoundsException safeException = new IndexOutOfBoundsException();
            throw safeException;
        }
        // ArrayList.set replaces the entry in place, so the list size does not change.
        _externalCFCompliantNetCdfStorageList.set(index, vExternalCFCompliantNetCdfStorage);
    }


    /**
     * Replaces the whole list with the array's entries in order. A null array throws
     * NullPointerException after the clear, which leaves the list empty.
     */
    public void setExternalCFCompliantNetCdfStorage(ExternalCFCompliantNetCDFStorageComplexType[] externalCFCompliantNetCdfStorageArray) {
        //-- copy array
        _externalCFCompliantNetCdfStorageList.clear();
        for (int i = 0; i < externalCFCompliantNetCdfStorageArray.length; i++) {
            // Entries are added one by one, so later changes to the caller's array do not reach
            // this list.
            _externalCFCompliantNetCdfStorageList.add(externalCFCompliantNetCdfStorageArray[i]);
        }
    }


    /**
     * Sets the value of field 'fewsWebServicesAlwaysImportsDataFromExternalDataSource'.
     *
     * @param fewsWebServicesAlwaysImportsDataFromExternalDataSource the value of field 'fewsWebServicesAlwaysImportsDataFromExternalDataSource'
     */
    public void setFewsWebServicesAlwaysImportsDataFromExternalDataSource(boolean fewsWebServicesAlwaysImportsDataFromExternalDataSource) {
        this._fewsWebServicesAlwaysImportsDataFromExternalDataSource = fewsWebServicesAlwaysImportsDataFromExternalDataSource;
        this._has_fewsWebServicesAlwaysImportsDataFromExternalDataSource = true;
    }


    /**
     * Sets the value of field 'fileServerUrl'.
     *
     * @param fileServerUrl the value of field 'fileServerUrl'.
     */
    public void setFileServerUrl(java.lang.String fileServerUrl) {
        this._fileServerUrl = fileServerUrl;
    }


    public void setLocationAreaAttributeId(int index, java.lang.String vLocationAreaAttributeId)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _locationAreaAttributeIdList.size()) {
            IndexOutOfBoundsException safeException = new IndexOutOfBoundsException();
            throw safeException;
        }
        _locationAreaAttributeIdList.set(index, vLocationAreaAttributeId);
    }


    /**
     * Same replace-all behaviour as the storage setter: clear, then copy in array order. A null
     * array also leaves the list emptied before the exception.
     */
    public void setLocationAreaAttributeId(java.lang.String[] locationAreaAttributeIdArray) {
        //-- copy array
        _locationAreaAttributeIdList.clear();
        for (int i = 0; i < locationAreaAttributeIdArray.length; i++) {
            _locationAreaAttributeIdList.add(locationAreaAttributeIdArray[i]);
        }
    }


    /**
     * Sets the value of field 'locationGroupAttributeId'.
     *
     * @param locationGroupAttributeId the value of field 'locationGroupAttributeId'.
     */
    public void setLocationGroupAttributeId(java.lang.String locationGroupAttributeId) {
        this._locationGroupAttributeId = locationGroupAttributeId;
    }


    /**
     * Sets the value of field 'maxConnectionRetryCount'.
     *
     * @param maxConnectionRetryCount the value of field 'maxConnectionRetryCount'.
     */
    public void setMaxConnectionRetryCount(int maxConnectionRetryCount) {
        // Any int is accepted, including negative values. No range check is done here or in the
        // setter.
        this._maxConnectionRetryCount = maxConnectionRetryCount;
        this._has_maxConnectionRetryCount = true;
    }


    /**
     * Sets the value of field 'openDapUrl'.
     *
     * @param openDapUrl the value of field 'openDapUrl'.
     */
    public void setOpenDapUrl(java.lang.String openDapUrl) {
        this._openDapUrl = openDapUrl;
    }


    /**
     * Sets the value of field 'seamlessIntegrationIsOptional'.
     *
     * @param seamlessIntegrationIsOptional the value of field 'seamlessIntegrationIsOptional'.
     */
    public void setSeamlessIntegrationIsOptional(boolean seamlessIntegrationIsOptional) {
        this._seamlessIntegrationIsOptional = seamlessIntegrationIsOptional;
        this._has_seamlessIntegrationIsOptional = true;
    }


    /**
     * Sets the value of field 'seamlessIntegrationTimeSeriesGroup'.
     *
     * @param seamlessIntegrationTimeSeriesGroup the value of field 'seamlessIntegrationTimeSeriesGroup'.
     */
    public void setSeamlessIntegrationTimeSeriesGroup(SeamlessIntegrationTimeSeriesGroup seamlessIntegrationTimeSeriesGroup) {
        this._seamlessIntegrationTimeSeriesGroup = seamlessIntegrationTimeSeriesGroup;
    }


    /**
     * Sets the value of field 'uploadEditedDataToOpenArchive'.
     *
     * @param uploadEditedDataToOpenArchive the value of field 'uploadEditedDataToOpenArchive'.
     */
    public void setUploadEditedDataToOpenArchive(boolean uploadEditedDataToOpenArchive) {
        this._uploadEditedDataToOpenArchive = uploadEditedDataToOpenArchive;
        this._has_uploadEditedDataToOpenArchive = true;
    }


    /**
     * Builds a new instance from XML through Castor's class-based unmarshal. The cast matches
     * because the target class is passed explicitly.
     */
    public static ArchiveComplexType unmarshalArchiveComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ArchiveComplexType) Unmarshaller.unmarshal(ArchiveComplexType.class, reader);
    }


    /**
     * A new Validator is created per call, and failures are reported only by throwing
     * ValidationException.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 *  Archive specific parameters
 * 
 */
public class ArchiveComplexType implements java.io.Serializable {
    /**
     * Castor XML binding for the archive settings. String and object fields are null when absent,
     * while each primitive field has a separate _has_ flag to mark whether it was set.
     */
    private String _catalogueUrl;

    private String _openDapUrl;

    private String _fileServerUrl;

    private String _elasticSearchUrl;
    
    private String _dataFolder;

    /**
     * A boolean cannot be null, so false is both the default and a possible set value;
     * _has_createFewsConfigFromArchive tells the two apart.
     */
    private boolean _createFewsConfigFromArchive = false;

    /**
     * keeps track of state for field: _createFewsConfigFromArchive
     */
    private boolean _has_createFewsConfigFromArchive;

    /**
     * Flag to indicate whether all time series in FEWS should be indicated to be only
     * available at external data sources, even if data is stored locally.
     * Default value is off.
     */
    private boolean _fewsWebServicesAlwaysImportsDataFromExternalDataSource = false;

    /**
     * keeps track of state for field: _fewsWebServicesAlwaysImportsDataFromExternalDataSource
     */
    private boolean _has_fewsWebServicesAlwaysImportsDataFromExternalDataSource;

    private SeamlessIntegrationTimeSeriesGroup _seamlessIntegrationTimeSeriesGroup;

    /**
     * Raw list that only ever receives ExternalCFCompliantNetCDFStorageComplexType elements,
     * because every add and set method takes that type; the getters cast on the way out.
     */
    private ArrayList _externalCFCompliantNetCdfStorageList; 

    private ArchiveDatabaseComplexType _archiveDatabase;

    /**
     * Stays 0 until set. Use hasMaxConnectionRetryCount to tell an unset count from an explicit 0.
     */
    private int _maxConnectionRetryCount;

    /**
     * keeps track of state for field: _maxConnectionRetryCount
     */
    private boolean _has_maxConnectionRetryCount;

    /**
     * Same default-versus-set rule as the other boolean fields, tracked by
     * _has_seamlessIntegrationIsOptional.
     */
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
        // Created eagerly, so before anything is added the count is 0 and the array getter returns
        // an empty array rather than null.
        _externalCFCompliantNetCdfStorageList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * @param vExternalCFCompliantNetCDFStorage
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExternalCFCompliantNetCdfStorage(ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCDFStorage)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; duplicates and null are accepted as ArrayList allows them.
        _externalCFCompliantNetCdfStorageList.add(vExternalCFCompliantNetCDFStorage);
    }

    /**
     * 
     * @param index
     * @param vExternalCFCompliantNetCDFStorage
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addExternalCFCompliantNetCdfStorage(int index, ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCDFStorage)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList.add throws IndexOutOfBoundsException for an index below 0 or above the current
        // size. An index equal to the size appends.
        _externalCFCompliantNetCdfStorageList.add(index, vExternalCFCompliantNetCDFStorage);
    }

    public void clearExternalCFCompliantNetCdfStorage() {
        _externalCFCompliantNetCdfStorageList.clear();
    }

    public void deleteCreateFewsConfigFromArchive() {
        // Only the presence flag is cleared. The value stays, so getCreateFewsConfigFromArchive
        // still returns whatever was last set.
        this._has_createFewsConfigFromArchive= false;
    }

    public void deleteFewsWebServicesAlwaysImportsDataFromExternalDataSource() {
        // Clears only the presence flag; the getter keeps returning the last set value.
        this._has_fewsWebServicesAlwaysImportsDataFromExternalDataSource= false;
    }

    public void deleteMaxConnectionRetryCount() {
        // Clears only the presence flag; getMaxConnectionRetryCount keeps returning the last set
        // count.
        this._has_maxConnectionRetryCount= false;
    }

    public void deleteSeamlessIntegrationIsOptional() {
        // Clears only the presence flag; the getter keeps returning the last set value.
        this._has_seamlessIntegrationIsOptional= false;
    }

    /**
     * Method enumerateExternalCFCompliantNetCdfStorage.
     * 
     * @return an Enumeration over all
     * ExternalCFCompliantNetCDFStorageComplexType elements
     */
    public java.util.Enumeration enumerateExternalCFCompliantNetCdfStorage() {
        // Wraps a live iterator over the list. Changing the list while enumerating makes the next
        // step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_externalCFCompliantNetCdfStorageList.iterator());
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
    public String getCatalogueUrl() {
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
    public String getDataFolder() {
        return this._dataFolder;
    }

    /**
     * Returns the value of field 'elasticSearchUrl'.
     * 
     * @return the value of field 'elasticSearchUrl'.
     */
    public String getElasticSearchUrl() {
        return this._elasticSearchUrl;
    }

    /**
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the ExternalCFCompliantNetCDFStorageComplexType
     * at the given index
     */
    public ExternalCFCompliantNetCDFStorageComplexType getExternalCFCompliantNetCdfStorage(int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _externalCFCompliantNetCdfStorageList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (ExternalCFCompliantNetCDFStorageComplexType) _externalCFCompliantNetCdfStorageList.get(index);
    }

    /**
     * Method getExternalCFCompliantNetCdfStorage.Returns the
     * contents of the collection in an Array.  <p>Note:
     * Just in case the collection contents are changing in
     * another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct
     * length.
     * 
     * @return this collection as an Array
     */
    public ExternalCFCompliantNetCDFStorageComplexType[] getExternalCFCompliantNetCdfStorage() {
        // With a zero-length argument, toArray allocates a new array of this element type sized to
        // the list. An empty list yields an empty array.
        ExternalCFCompliantNetCDFStorageComplexType[] array = new ExternalCFCompliantNetCDFStorageComplexType[0];
        return (ExternalCFCompliantNetCDFStorageComplexType[]) this._externalCFCompliantNetCdfStorageList.toArray(array);
    }

    /**
     * Method getExternalCFCompliantNetCdfStorageCount.
     * 
     * @return the size of this collection
     */
    public int getExternalCFCompliantNetCdfStorageCount() {
        return this._externalCFCompliantNetCdfStorageList.size();
    }

    /**
     * Returns the value of field
     * 'fewsWebServicesAlwaysImportsDataFromExternalDataSource'.
     * 
     * @return the value of field
     * 'fewsWebServicesAlwaysImportsDataFromExternalDataSource'.
     */
    public boolean getFewsWebServicesAlwaysImportsDataFromExternalDataSource() {
        return this._fewsWebServicesAlwaysImportsDataFromExternalDataSource;
    }

    /**
     * Returns the value of field 'fileServerUrl'.
     * 
     * @return the value of field 'fileServerUrl'.
     */
    public String getFileServerUrl() {
        return this._fileServerUrl;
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
    public String getOpenDapUrl() {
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
     * Returns the value of field
     * 'seamlessIntegrationTimeSeriesGroup'.
     * 
     * @return the value of field
     * 'seamlessIntegrationTimeSeriesGroup'.
     */
    public SeamlessIntegrationTimeSeriesGroup getSeamlessIntegrationTimeSeriesGroup() {
        return this._seamlessIntegrationTimeSeriesGroup;
    }

    /**
     * Method hasCreateFewsConfigFromArchive.
     * 
     * @return true if at least one CreateFewsConfigFromArchive
     * has been added
     */
    public boolean hasCreateFewsConfigFromArchive() {
        return this._has_createFewsConfigFromArchive;
    }

    /**
     * Method hasFewsWebServicesAlwaysImportsDataFromExternalDataSource.
     * 
     * @return true if at least one
     * FewsWebServicesAlwaysImportsDataFromExternalDataSource has
     * been added
     */
    public boolean hasFewsWebServicesAlwaysImportsDataFromExternalDataSource() {
        return this._has_fewsWebServicesAlwaysImportsDataFromExternalDataSource;
    }

    /**
     * Method hasMaxConnectionRetryCount.
     * 
     * @return true if at least one MaxConnectionRetryCount has
     * been added
     */
    public boolean hasMaxConnectionRetryCount() {
        return this._has_maxConnectionRetryCount;
    }

    /**
     * Method hasSeamlessIntegrationIsOptional.
     * 
     * @return true if at least one SeamlessIntegrationIsOptional
     * has been added
     */
    public boolean hasSeamlessIntegrationIsOptional() {
        return this._has_seamlessIntegrationIsOptional;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid() {
        // Any ValidationException becomes false and its message is lost; call validate directly to
        // learn which constraint failed.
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
     * @throws org.exolab.castor.xml.MarshalException when
     * objects contained in the object being marshaled are not
     * valid
     * @throws org.exolab.castor.xml.ValidationException if the
     * object being marshaled is not valid
     */
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs
     * writing to the Writer
     * @throws org.exolab.castor.xml.ValidationException if the
     * object being marshaled is not valid
     * @throws org.exolab.castor.xml.MarshalException when
     * objects contained in the object being marshaled are not
     * valid
     */
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeExternalCFCompliantNetCdfStorage.
     * 
     * @param vExternalCFCompliantNetCDFStorage
     * @return true if the object was removed from the collection.
     */
    public boolean removeExternalCFCompliantNetCdfStorage(ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCDFStorage) {
        // Removes only the first element equal to the argument; returns false when there is none.
        boolean removed = _externalCFCompliantNetCdfStorageList.remove(vExternalCFCompliantNetCDFStorage);
        return removed;
    }

    /**
     * Sets the value of field 'archiveDatabase'.
     * 
     * @param archiveDatabase the value of field 'archiveDatabase'
     */
    public void setArchiveDatabase(ArchiveDatabaseComplexType archiveDatabase) {
        this._archiveDatabase = archiveDatabase;
    }

    /**
     * Sets the value of field 'catalogueUrl'.
     * 
     * @param catalogueUrl the value of field 'catalogueUrl'.
     */
    public void setCatalogueUrl(String catalogueUrl) {
        this._catalogueUrl = catalogueUrl;
    }

    /**
     * Sets the value of field 'createFewsConfigFromArchive'.
     * 
     * @param createFewsConfigFromArchive the value of field
     * 'createFewsConfigFromArchive'.
     */
    public void setCreateFewsConfigFromArchive(boolean createFewsConfigFromArchive) {
        this._createFewsConfigFromArchive = createFewsConfigFromArchive;
        // Setting any value, false included, marks the field as present.
        this._has_createFewsConfigFromArchive = true;
    }

    /**
     * Sets the value of field 'dataFolder'.
     * 
     * @param dataFolder the value of field 'dataFolder'.
     */
    public void setDataFolder(String dataFolder) {
        this._dataFolder = dataFolder;
    }

    /**
     * Sets the value of field 'elasticSearchUrl'.
     * 
     * @param elasticSearchUrl the value of field
     * 'elasticSearchUrl'.
     */
    public void setElasticSearchUrl(String elasticSearchUrl) {
        this._elasticSearchUrl = elasticSearchUrl;
    }

    /**
     * 
     * @param index
     * @param vExternalCFCompliantNetCDFStorage
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setExternalCFCompliantNetCdfStorage(int index, ExternalCFCompliantNetCDFStorageComplexType vExternalCFCompliantNetCDFStorage)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _externalCFCompliantNetCdfStorageList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set replaces the element at the index without changing the list size.
        _externalCFCompliantNetCdfStorageList.set(index, vExternalCFCompliantNetCDFStorage);
    }

    /**
     * 
     * @param vExternalCFCompliantNetCDFStorageArray
     */
    public void setExternalCFCompliantNetCdfStorage(ExternalCFCompliantNetCDFStorageComplexType[] vExternalCFCompliantNetCDFStorageArray) {
        //-- copy array
        _externalCFCompliantNetCdfStorageList.clear();
        
        // The list has already been cleared, so a null array throws NullPointerException and
        // leaves the list empty. Null elements inside the array are copied as they are.
        for (int i = 0; i < vExternalCFCompliantNetCDFStorageArray.length; i++) {
                this._externalCFCompliantNetCdfStorageList.add(vExternalCFCompliantNetCDFStorageArray[i]);
        }
    }

    /**
     * Sets the value of field
     * 'fewsWebServicesAlwaysImportsDataFromExternalDataSource'.
     * 
     * @param fewsWebServicesAlwaysImportsDataFromExternalDataSource the value of field
     * 'fewsWebServicesAlwaysImportsDataFromExternalDataSource'.
     */
    public void setFewsWebServicesAlwaysImportsDataFromExternalDataSource(boolean fewsWebServicesAlwaysImportsDataFromExternalDataSource) {
        this._fewsWebServicesAlwaysImportsDataFromExternalDataSource = fewsWebServicesAlwaysImportsDataFromExternalDataSource;
        // Setting any value, false included, marks the field as present.
        this._has_fewsWebServicesAlwaysImportsDataFromExternalDataSource = true;
    }

    /**
     * Sets the value of field 'fileServerUrl'.
     * 
     * @param fileServerUrl the value of field 'fileServerUrl'.
     */
    public void setFileServerUrl(String fileServerUrl) {
        this._fileServerUrl = fileServerUrl;
    }

    /**
     * Sets the value of field 'maxConnectionRetryCount'.
     * 
     * @param maxConnectionRetryCount the value of field
     * 'maxConnectionRetryCount'.
     */
    public void setMaxConnectionRetryCount(int maxConnectionRetryCount) {
        this._maxConnectionRetryCount = maxConnectionRetryCount;
        // Setting any count, 0 included, marks the field as present.
        this._has_maxConnectionRetryCount = true;
    }

    /**
     * Sets the value of field 'openDapUrl'.
     * 
     * @param openDapUrl the value of field 'openDapUrl'.
     */
    public void setOpenDapUrl(String openDapUrl) {
        this._openDapUrl = openDapUrl;
    }

    /**
     * Sets the value of field 'seamlessIntegrationIsOptional'.
     * 
     * @param seamlessIntegrationIsOptional the value of field
     * 'seamlessIntegrationIsOptional'.
     */
    public void setSeamlessIntegrationIsOptional(boolean seamlessIntegrationIsOptional) {
        this._seamlessIntegrationIsOptional = seamlessIntegrationIsOptional;
        // Setting any value, false included, marks the field as present.
        this._has_seamlessIntegrationIsOptional = true;
    }

    /**
     * Sets the value of field 'seamlessIntegrationTimeSeriesGroup'
     * .
     * 
     * @param seamlessIntegrationTimeSeriesGroup the value of field
     * 'seamlessIntegrationTimeSeriesGroup'.
     */
    public void setSeamlessIntegrationTimeSeriesGroup(SeamlessIntegrationTimeSeriesGroup seamlessIntegrationTimeSeriesGroup) {
        this._seamlessIntegrationTimeSeriesGroup = seamlessIntegrationTimeSeriesGroup;
    }

    /**
     * Method unmarshalArchiveComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ArchiveComplexType
     */
    public static ArchiveComplexType unmarshalArchiveComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the XML read from the reader; the cast holds because the
        // target class is passed to the unmarshaller.
        return (ArchiveComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ArchiveComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new validator checks this object against the schema constraints for the class and
        // throws ValidationException when one is broken.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

/*
 * Holds the settings of an archive module display as a Castor-bound bean: strings, nested complex
 * types, optional booleans and a list of data search properties whose add methods stop at two
 * entries. Each boolean has a companion _has_ flag that its setter raises and its delete method
 * lowers, so callers can tell an explicit false from an unset value. The delete methods leave the
 * stored value as it is. XML reading and writing go through Castor's static Unmarshaller and
 * Marshaller, and validate and isValid run Castor's Validator over the whole object.
 */
package nl.ixvodex.fews.castor;

public class ArchiveModuleDisplayComplexType implements java.io.Serializable {
	private ArchiveThresholdIdsComplexType _levelThresholds;

	private TimeStepComplexType _defaultHistoricalEventTimeStep;

	private java.lang.String _workFolder;

	private java.lang.String _createEventPermission;

	private java.lang.String _deleteEventPermission;

	private java.lang.String _uploadNewDataPermission;

	private boolean _disableDataDownloadAtOperatorClient;

	/**
	 * True only after setDisableDataDownloadAtOperatorClient; each other _has_ field pairs with
	 * its boolean in the same way.
	 */
	private boolean _has_disableDataDownloadAtOperatorClient;

	private DownloadFoldersComplexType _downloadFolders;

	private java.lang.String _archiveImportWorkflowId;

	/**
	 * Starts false, so getFssImport returns false both before any set and after
	 * setFssImport(false); hasFssImport tells the two apart.
	 */
	private boolean _fssImport = false;

	private boolean _has_fssImport;

	private SearchDataTypesComplexType _searchDataTypes;

	private boolean _hideDownloadDataSetsTab;

	private boolean _has_hideDownloadDataSetsTab;

	private boolean _hideCreateEventTab;

	private boolean _has_hideCreateEventTab;

	private boolean _hideSearchEventTab;

	private boolean _has_hideSearchEventTab;

	private boolean _hideArchiveDatabaseTab;

	private boolean _has_hideArchiveDatabaseTab;

	/**
	 * Starts true, so getHideArchiveUploadTab returns true for a fresh object even though
	 * hasHideArchiveUploadTab returns false until a setter call.
	 */
	private boolean _hideArchiveUploadTab = true;

	private boolean _has_hideArchiveUploadTab;

	private java.lang.String _archiveUploadIdMapId;

	private RelativePeriodComplexType _initialSearchTimePeriod;

	/**
	 * Raw list of DataSearchPropertyComplexType; the getters cast each element back, so only that
	 * type should be added.
	 */
	private java.util.ArrayList _dataSearchPropertyList;

	public ArchiveModuleDisplayComplexType() {
		super();
		// Created here so the list methods never meet a null list; it starts empty.
		_dataSearchPropertyList = new java.util.ArrayList();
	}

	/**
	 * Appends at the end but refuses a third entry: with two entries present, the call throws
	 * IndexOutOfBoundsException before the list changes.
	 */
	public void addDataSearchProperty(DataSearchPropertyComplexType vDataSearchProperty) throws
			IndexOutOfBoundsException {
		if (_dataSearchPropertyList.size() >= 2) {
			throw new IndexOutOfBoundsException();
		}
		_dataSearchPropertyList.add(vDataSearchProperty);
	}

	/**
	 * Same two-entry limit as the other add. Past the limit check, ArrayList itself throws when
	 * index is negative or above the current size.
	 */
	public void addDataSearchProperty(int index, DataSearchPropertyComplexType vDataSearchProperty) throws
			IndexOutOfBoundsException {
		if (_dataSearchPropertyList.size() >= 2) {
			throw new IndexOutOfBoundsException();
		}
		_dataSearchPropertyList.add(index, vDataSearchProperty);
	}

	public void clearDataSearchProperty() {
		_dataSearchPropertyList.clear();
	}

	public void deleteDisableDataDownloadAtOperatorClient() {
		this._has_disableDataDownloadAtOperatorClient = false;
	}

	public void deleteFssImport() {
		this._has_fssImport = false;
	}

	public void deleteHideArchiveDatabaseTab() {
		this._has_hideArchiveDatabaseTab = false;
	}

	/**
	 * After this, getHideArchiveUploadTab still returns whatever was last set, or true if nothing
	 * was.
	 */
	public void deleteHideArchiveUploadTab() {
		this._has_hideArchiveUploadTab = false;
	}

	public void deleteHideCreateEventTab() {
		this._has_hideCreateEventTab = false;
	}

	public void deleteHideDownloadDataSetsTab() {
		this._has_hideDownloadDataSetsTab = false;
	}

	public void deleteHideSearchEventTab() {
		this._has_hideSearchEventTab = false;
	}

	/**
	 * Wraps a live iterator over the list, so changing the list while enumerating makes the
	 * ArrayList iterator fail with ConcurrentModificationException.
	 */
	public java.util.Enumeration enumerateDataSearchProperty() {
		return new org.exolab.castor.util.IteratorEnumeration(_dataSearchPropertyList.iterator());
	}

	public java.lang.String getArchiveImportWorkflowId() {
		return this._archiveImportWorkflowId;
	}

	public java.lang.String getArchiveUploadIdMapId() {
		return this._archiveUploadIdMapId;
	}

	public java.lang.String getCreateEventPermission() {
		return this._createEventPermission;
	}

	/**
	 * An index equal to the size passes this check and is then rejected by ArrayList.get, which
	 * also throws IndexOutOfBoundsException.
	 */
	public DataSearchPropertyComplexType getDataSearchProperty(int index) throws IndexOutOfBoundsException {
		if ((index < 0) || (index > _dataSearchPropertyList.size())) {
			throw new IndexOutOfBoundsException();
		}
		return (DataSearchPropertyComplexType) _dataSearchPropertyList.get(index);
	}

	/**
	 * Copies the entries into a new array of the current size, in list order. The entries
	 * themselves are shared with the list, and an empty list gives an empty array.
	 */
	public DataSearchPropertyComplexType[] getDataSearchProperty() {
		int size = _dataSearchPropertyList.size();
		DataSearchPropertyComplexType[] mArray = new DataSearchPropertyComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (DataSearchPropertyComplexType) _dataSearchPropertyList.get(index);
		}
		return mArray;
	}

	public int getDataSearchPropertyCount() {
		return _dataSearchPropertyList.size();
	}

	public TimeStepComplexType getDefaultHistoricalEventTimeStep() {
		return this._defaultHistoricalEventTimeStep;
	}

	public java.lang.String getDeleteEventPermission() {
		return this._deleteEventPermission;
	}

	public boolean getDisableDataDownloadAtOperatorClient() {
		return this._disableDataDownloadAtOperatorClient;
	}

	public DownloadFoldersComplexType getDownloadFolders() {
		return this._downloadFolders;
	}

	public boolean getFssImport() {
		return this._fssImport;
	}

	public boolean getHideArchiveDatabaseTab() {
		return this._hideArchiveDatabaseTab;
	}

	public boolean getHideArchiveUploadTab() {
		return this._hideArchiveUploadTab;
	}

	public boolean getHideCreateEventTab() {
		return this._hideCreateEventTab;
	}

	public boolean getHideDownloadDataSetsTab() {
		return this._hideDownloadDataSetsTab;
	}

	public boolean getHideSearchEventTab() {
		return this._hideSearchEventTab;
	}

	public RelativePeriodComplexType getInitialSearchTimePeriod() {
		return this._initialSearchTimePeriod;
	}

	public ArchiveThresholdIdsComplexType getLevelThresholds() {
		return this._levelThresholds;
	}

	public SearchDataTypesComplexType getSearchDataTypes() {
		return this._searchDataTypes;
	}

	public java.lang.String getUploadNewDataPermission() {
		return this._uploadNewDataPermission;
	}

	public java.lang.String getWorkFolder() {
		return this._workFolder;
	}

	public boolean hasDisableDataDownloadAtOperatorClient() {
		return this._has_disableDataDownloadAtOperatorClient;
	}

	public boolean hasFssImport() {
		return this._has_fssImport;
	}

	public boolean hasHideArchiveDatabaseTab() {
		return this._has_hideArchiveDatabaseTab;
	}

	public boolean hasHideArchiveUploadTab() {
		return this._has_hideArchiveUploadTab;
	}

	public boolean hasHideCreateEventTab() {
		return this._has_hideCreateEventTab;
	}

	public boolean hasHideDownloadDataSetsTab() {
		return this._has_hideDownloadDataSetsTab;
	}

	public boolean hasHideSearchEventTab() {
		return this._has_hideSearchEventTab;
	}

	/**
	 * Turns a ValidationException from validate into false; any other exception still propagates.
	 */
	public boolean isValid() {
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Writes this object as XML to out through Castor's static marshaller, which takes the output
	 * shape from the descriptor for this class.
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * ArrayList.remove(Object) drops only the first entry equal to the argument and returns false
	 * when none matches.
	 */
	public boolean removeDataSearchProperty(DataSearchPropertyComplexType vDataSearchProperty) {
		boolean removed = _dataSearchPropertyList.remove(vDataSearchProperty);
		return removed;
	}

	public void setArchiveImportWorkflowId(java.lang.String archiveImportWorkflowId) {
		this._archiveImportWorkflowId = archiveImportWorkflowId;
	}

	public void setArchiveUploadIdMapId(java.lang.String archiveUploadIdMapId) {
		this._archiveUploadIdMapId = archiveUploadIdMapId;
	}

	public void setCreateEventPermission(java.lang.String createEventPermission) {
		this._createEventPermission = createEventPermission;
	}

	/**
	 * Replaces an existing entry, and the second check refuses an index of 2 or more. For example,
	 * with one entry and index 1, both checks pass and ArrayList.set throws
	 * IndexOutOfBoundsException.
	 */
	public void setDataSearchProperty(int index, DataSearchPropertyComplexType vDataSearchProperty) throws
			IndexOutOfBoundsException {
		if ((index < 0) || (index > _dataSearchPropertyList.size())) {
			throw new IndexOutOfBoundsException();
		}
		if (index >= 2) {
			throw new IndexOutOfBoundsException();
		}
		_dataSearchPropertyList.set(index, vDataSearchProperty);
	}

	/**
	 * Clears the list and then copies the array in order. A null array throws NullPointerException
	 * after the list has already been cleared.
	 */
	public void setDataSearchProperty(DataSearchPropertyComplexType[] vDataSearchPropertyArray) {
		_dataSearchPropertyList.clear();
		for (int i = 0; i < vDataSearchPropertyArray.length; i++) {
			_dataSearchPropertyList.add(vDataSearchPropertyArray[i]);
		}
	}

	public void setDefaultHistoricalEventTimeStep(TimeStepComplexType defaultHistoricalEventTimeStep) {
		this._defaultHistoricalEventTimeStep = defaultHistoricalEventTimeStep;
	}

	public void setDeleteEventPermission(java.lang.String deleteEventPermission) {
		this._deleteEventPermission = deleteEventPermission;
	}

	public void setDisableDataDownloadAtOperatorClient(boolean disableDataDownloadAtOperatorClient) {
		this._disableDataDownloadAtOperatorClient = disableDataDownloadAtOperatorClient;
		this._has_disableDataDownloadAtOperatorClient = true;
	}

	public void setDownloadFolders(DownloadFoldersComplexType downloadFolders) {
		this._downloadFolders = downloadFolders;
	}

	public void setFssImport(boolean fssImport) {
		this._fssImport = fssImport;
		this._has_fssImport = true;
	}

	public void setHideArchiveDatabaseTab(boolean hideArchiveDatabaseTab) {
		this._hideArchiveDatabaseTab = hideArchiveDatabaseTab;
		this._has_hideArchiveDatabaseTab = true;
	}

	public void setHideArchiveUploadTab(boolean hideArchiveUploadTab) {
		this._hideArchiveUploadTab = hideArchiveUploadTab;
		this._has_hideArchiveUploadTab = true;
	}

	public void setHideCreateEventTab(boolean hideCreateEventTab) {
		this._hideCreateEventTab = hideCreateEventTab;
		this._has_hideCreateEventTab = true;
	}

	public void setHideDownloadDataSetsTab(boolean hideDownloadDataSetsTab) {
		this._hideDownloadDataSetsTab = hideDownloadDataSetsTab;
		this._has_hideDownloadDataSetsTab = true;
	}

	public void setHideSearchEventTab(boolean hideSearchEventTab) {
		this._hideSearchEventTab = hideSearchEventTab;
		this._has_hideSearchEventTab = true;
	}

	public void setInitialSearchTimePeriod(RelativePeriodComplexType initialSearchTimePeriod) {
		this._initialSearchTimePeriod = initialSearchTimePeriod;
	}

	public void setLevelThresholds(ArchiveThresholdIdsComplexType levelThresholds) {
		this._levelThresholds = levelThresholds;
	}

	public void setSearchDataTypes(SearchDataTypesComplexType searchDataTypes) {
		this._searchDataTypes = searchDataTypes;
	}

	public void setUploadNewDataPermission(java.lang.String uploadNewDataPermission) {
		this._uploadNewDataPermission = uploadNewDataPermission;
	}

	public void setWorkFolder(java.lang.String workFolder) {
		this._workFolder = workFolder;
	}

	/**
	 * Builds a new instance from the XML read from reader; the cast holds because Castor is asked
	 * for this class.
	 */
	public static ArchiveModuleDisplayComplexType unmarshalArchiveModuleDisplayComplexType(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (ArchiveModuleDisplayComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
				ArchiveModuleDisplayComplexType.class, reader);
	}

	/**
	 * Each call creates a fresh Validator, which checks this object against the rules in its
	 * Castor descriptor and throws ValidationException when one fails.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}

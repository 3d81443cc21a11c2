package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice2Sequence.
 */
@SuppressWarnings("all")
public class TimeSeriesImportGeneralComplexTypeChoice2Sequence implements java.io.Serializable {
	private java.lang.String _fileNameForecastCreationDateTimePattern;


    /**
     * Data holder filled by Castor through the setters and add methods. Object fields stay null
     * until they are set.
     */
    private java.lang.String _folder;

    /**
     * Raw list. Only the typed add and set methods fill it, which is what keeps the casts in the
     * getters valid.
     */
    private java.util.ArrayList _fileNameDateTimeFilterList;

    private java.lang.String _fileNamePatternFilter;

    private java.lang.String _fileNameEnsembleMemberIndexPattern;

    private java.lang.String _fileNameObservationDateTimePattern;

    private TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice _timeSeriesImportGeneralComplexTypeChoice2SequenceChoice;

    private java.lang.String _fileNameLocationIdPattern;

    private java.lang.String _fileNameParameterIdPattern;

    /**
     * Primitive, so an unset value reads as 0. hasMaxAllowedFolderSizeMB tells an explicit 0 apart
     * from no value.
     */
    private int _maxAllowedFolderSizeMB;

    /**
     * keeps track of state for field: _maxAllowedFolderSizeMB
     */
    private boolean _has_maxAllowedFolderSizeMB;

    private java.lang.String _failedFolder;

    private java.lang.String _backupFolder;

    private java.lang.String _suspendedFolder;

    private java.util.ArrayList _importTriggeringFileList;

    private GroupImportPatternComplexType _groupImportPattern;

    /**
     * Defaults to false whether or not it was set. Use hasDeleteImportedFiles to tell an explicit
     * false from absence.
     */
    private boolean _deleteImportedFiles;

    /**
     * keeps track of state for field: _deleteImportedFiles
     */
    private boolean _has_deleteImportedFiles;

    /**
     * The initializer does not set the _has_ flag: hasFtpPassiveMode stays false until
     * setFtpPassiveMode is called, even though the getter already returns false.
     */
    private boolean _ftpPassiveMode = false;

    /**
     * keeps track of state for field: _ftpPassiveMode
     */
    private boolean _has_ftpPassiveMode;

    public TimeSeriesImportGeneralComplexTypeChoice2Sequence() {
        super();
        // Both lists are created here, so the count, enumerate and array methods never meet a null
        // list. An absent element is simply an empty list.
        _fileNameDateTimeFilterList = new java.util.ArrayList();
        _importTriggeringFileList = new java.util.ArrayList();
    }

    /**
     * 
     * 
     * @param vFileNameDateTimeFilter
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFileNameDateTimeFilter(
            final FileNameDateTimeFilterComplexType vFileNameDateTimeFilter)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. List order is kept and is the order in which entries are marshaled.
        _fileNameDateTimeFilterList.add(vFileNameDateTimeFilter);
    }

    /**
     * 
     * 
     * @param index
     * @param vFileNameDateTimeFilter
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFileNameDateTimeFilter(
            final int index,
            final FileNameDateTimeFilterComplexType vFileNameDateTimeFilter)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later entries right; the index may be 0 to size(). For example, [a,
        // b] with add(1, x) becomes [a, x, b], and add(2, x) appends.
        _fileNameDateTimeFilterList.add(index, vFileNameDateTimeFilter);
    }

    /**
     * 
     * 
     * @param vImportTriggeringFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addImportTriggeringFile(
            final java.lang.String vImportTriggeringFile)
    throws java.lang.IndexOutOfBoundsException {
        _importTriggeringFileList.add(vImportTriggeringFile);
    }

    /**
     * 
     * 
     * @param index
     * @param vImportTriggeringFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addImportTriggeringFile(
            final int index,
            final java.lang.String vImportTriggeringFile)
    throws java.lang.IndexOutOfBoundsException {
        _importTriggeringFileList.add(index, vImportTriggeringFile);
    }

    /**
     * Method clearFileNameDateTimeFilter.
     */
    public void clearFileNameDateTimeFilter() {
        _fileNameDateTimeFilterList.clear();
    }

    /**
     * Method clearImportTriggeringFile.
     */
    public void clearImportTriggeringFile() {
        _importTriggeringFileList.clear();
    }

    /**
     * Method deleteDeleteImportedFiles.
     */
    public void deleteDeleteImportedFiles() {
        // Only the flag is cleared. The stored value stays, so getDeleteImportedFiles keeps
        // returning whatever was last set.
        this._has_deleteImportedFiles= false;
    }

    /**
     * Method deleteFtpPassiveMode.
     */
    public void deleteFtpPassiveMode() {
        // Clears the flag only; getFtpPassiveMode still returns the last value set.
        this._has_ftpPassiveMode= false;
    }

    /**
     * Method deleteMaxAllowedFolderSizeMB.
     */
    public void deleteMaxAllowedFolderSizeMB() {
        // Clears the flag only; getMaxAllowedFolderSizeMB still returns the last value set.
        this._has_maxAllowedFolderSizeMB= false;
    }

    /**
     * Method enumerateFileNameDateTimeFilter.
     * 
     * @return an Enumeration over all
     * FileNameDateTimeFilterComplexType elements
     */
    public java.util.Enumeration enumerateFileNameDateTimeFilter()
    {
        // Backed by the live list iterator. Adding or removing entries while enumerating can make
        // ArrayList's fail-fast iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_fileNameDateTimeFilterList.iterator());
    }

    /**
     * Method enumerateImportTriggeringFile.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateImportTriggeringFile()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_importTriggeringFileList.iterator());
    }

    /**
     * Returns the value of field 'backupFolder'.
     * 
     * @return the value of field 'backupFolder'.
     */
    public java.lang.String getBackupFolder()
    {
        return this._backupFolder;
    }

    /**
     * Returns the value of field 'deleteImportedFiles'.
     * 
     * @return the value of field 'deleteImportedFiles'.
     */
    public boolean getDeleteImportedFiles()
    {
        return this._deleteImportedFiles;
    }

    /**
     * Returns the value of field 'failedFolder'.
     * 
     * @return the value of field 'failedFolder'.
     */
    public java.lang.String getFailedFolder()
    {
        return this._failedFolder;
    }

    /**
     * Method getFileNameDateTimeFilter.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the FileNameDateTimeFilterComplexType
     * at the given index
     */
    public FileNameDateTimeFilterComplexType getFileNameDateTimeFilter(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _fileNameDateTimeFilterList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (FileNameDateTimeFilterComplexType) _fileNameDateTimeFilterList.get(index);
    }

    /**
     * Method getFileNameDateTimeFilter.Returns the contents of
     * the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public FileNameDateTimeFilterComplexType[] getFileNameDateTimeFilter(
    ) {
        // The zero-length array only supplies the runtime type. toArray returns a new array sized
        // to the list, so three entries give a length-3 array. Changing the array does not affect
        // the list, but the element objects are shared.
        FileNameDateTimeFilterComplexType[] array = new FileNameDateTimeFilterComplexType[0];
        return (FileNameDateTimeFilterComplexType[]) this._fileNameDateTimeFilterList.toArray(array);
    }

    /**
     * Method getFileNameDateTimeFilterCount.
     * 
     * @return the size of this collection
     */
    public int getFileNameDateTimeFilterCount(
    ) {
        return this._fileNameDateTimeFilterList.size();
    }

    /**
     * Returns the value of field 'fileNameEnsembleMemberIndexPattern'.
     * 
     * @return the value of field 'fileNameEnsembleMemberIndexPattern'.
     */
    public java.lang.String getFileNameEnsembleMemberIndexPattern()
    {
        return this._fileNameEnsembleMemberIndexPattern;
    }

    /**
     * Returns the value of field 'fileNameLocationIdPattern'.
     * 
     * @return the value of field 'fileNameLocationIdPattern'.
     */
    public java.lang.String getFileNameLocationIdPattern()
    {
        return this._fileNameLocationIdPattern;
    }

    /**
     * Returns the value of field 'fileNameObservationDateTimePattern'.
     * 
     * @return the value of field 'fileNameObservationDateTimePattern'.
     */
    public java.lang.String getFileNameObservationDateTimePattern()
    {
        return this._fileNameObservationDateTimePattern;
    }

    /**
     * Returns the value of field 'fileNameParameterIdPattern'.
     * 
     * @return the value of field 'fileNameParameterIdPattern'.
     */
    public java.lang.String getFileNameParameterIdPattern()
    {
        return this._fileNameParameterIdPattern;
    }

    /**
     * Returns the value of field 'fileNamePatternFilter'.
     * 
     * @return the value of field 'fileNamePatternFilter'.
     */
    public java.lang.String getFileNamePatternFilter()
    {
        return this._fileNamePatternFilter;
    }

    /**
     * Returns the value of field 'folder'.
     * 
     * @return the value of field 'folder'.
     */
    public java.lang.String getFolder()
    {
        return this._folder;
    }

    /**
     * Returns the value of field 'ftpPassiveMode'.
     * 
     * @return the value of field 'ftpPassiveMode'.
     */
    public boolean getFtpPassiveMode()
    {
        return this._ftpPassiveMode;
    }

    /**
     * Returns the value of field 'groupImportPattern'.
     * 
     * @return the value of field 'groupImportPattern'.
     */
    public GroupImportPatternComplexType getGroupImportPattern()
    {
        return this._groupImportPattern;
    }

    /**
     * Method getImportTriggeringFile.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getImportTriggeringFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _importTriggeringFileList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _importTriggeringFileList.get(index);
    }

    /**
     * Method getImportTriggeringFile.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getImportTriggeringFile(
    ) {
        // Returns a new String array; an empty list gives a length-0 array, never null.
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._importTriggeringFileList.toArray(array);
    }

    /**
     * Method getImportTriggeringFileCount.
     * 
     * @return the size of this collection
     */
    public int getImportTriggeringFileCount(
    ) {
        return this._importTriggeringFileList.size();
    }

    /**
     * Returns the value of field 'maxAllowedFolderSizeMB'.
     * 
     * @return the value of field 'maxAllowedFolderSizeMB'.
     */
    public int getMaxAllowedFolderSizeMB()
    {
        // Returns 0 if the value was never set; check hasMaxAllowedFolderSizeMB first.
        return this._maxAllowedFolderSizeMB;
    }

    /**
     * Returns the value of field 'suspendedFolder'.
     * 
     * @return the value of field 'suspendedFolder'.
     */
    public java.lang.String getSuspendedFolder()
    {
        return this._suspendedFolder;
    }

    /**
     * Returns the value of field
     * 'timeSeriesImportGeneralComplexTypeChoice2SequenceChoice'.
     * 
     * @return the value of field
     * 'timeSeriesImportGeneralComplexTypeChoice2SequenceChoice'.
     */
    public TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice getTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice()
    {
        return this._timeSeriesImportGeneralComplexTypeChoice2SequenceChoice;
    }

    /**
     * Method hasDeleteImportedFiles.
     * 
     * @return true if the field DeleteImportedFiles has been set
     */
    public boolean hasDeleteImportedFiles(
    ) {
        return this._has_deleteImportedFiles;
    }

    /**
     * Method hasFtpPassiveMode.
     * 
     * @return true if the field FtpPassiveMode has been set
     */
    public boolean hasFtpPassiveMode(
    ) {
        return this._has_ftpPassiveMode;
    }

    /**
     * Method hasMaxAllowedFolderSizeMB.
     * 
     * @return true if the field MaxAllowedFolderSizeMB has been set
     */
    public boolean hasMaxAllowedFolderSizeMB(
    ) {
        return this._has_maxAllowedFolderSizeMB;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid(
    ) {
        // The ValidationException and its message are discarded here. Call validate directly to
        // find out which rule failed.
        try {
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor finds this class's descriptor by name when marshaling. An invalid object ends in
        // a ValidationException rather than partial output.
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeFileNameDateTimeFilter.
     * 
     * @param vFileNameDateTimeFilter
     * @return true if the object was removed from the collection.
     */
    public boolean removeFileNameDateTimeFilter(
            final FileNameDateTimeFilterComplexType vFileNameDateTimeFilter) {
        // Uses equals and removes only the first match. For example, [a, b, a] minus a becomes [b,
        // a]. Returns false if nothing matched.
        boolean removed = _fileNameDateTimeFilterList.remove(vFileNameDateTimeFilter);
        return removed;
    }

    /**
     * Method removeImportTriggeringFile.
     * 
     * @param vImportTriggeringFile
     * @return true if the object was removed from the collection.
     */
    public boolean removeImportTriggeringFile(
            final java.lang.String vImportTriggeringFile) {
        // Strings match by content, and only the first equal entry is removed.
        boolean removed = _importTriggeringFileList.remove(vImportTriggeringFile);
        return removed;
    }

    /**
     * Sets the value of field 'backupFolder'.
     * 
     * @param backupFolder the value of field 'backupFolder'.
     */
    public void setBackupFolder(final java.lang.String backupFolder)
    {
        this._backupFolder = backupFolder;
    }

    /**
     * Sets the value of field 'deleteImportedFiles'.
     * 
     * @param deleteImportedFiles the value of field
     * 'deleteImportedFiles'.
     */
    public void setDeleteImportedFiles(
            final boolean deleteImportedFiles)
    {
        this._deleteImportedFiles = deleteImportedFiles;
        // The flag is set together with the value, so the has-method reports true even for an
        // explicit false.
        this._has_deleteImportedFiles = true;
    }

    /**
     * Sets the value of field 'failedFolder'.
     * 
     * @param failedFolder the value of field 'failedFolder'.
     */
    public void setFailedFolder(final java.lang.String failedFolder)
    {
        this._failedFolder = failedFolder;
    }

    /**
     * 
     * 
     * @param index
     * @param vFileNameDateTimeFilter
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setFileNameDateTimeFilter(
            final int index,
            final FileNameDateTimeFilterComplexType vFileNameDateTimeFilter)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _fileNameDateTimeFilterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the list size does not change.
        _fileNameDateTimeFilterList.set(index, vFileNameDateTimeFilter);
    }

    /**
     * 
     * 
     * @param vFileNameDateTimeFilterArray
     */
    public void setFileNameDateTimeFilter(
            final FileNameDateTimeFilterComplexType[] vFileNameDateTimeFilterArray) {
        //-- copy array
        _fileNameDateTimeFilterList.clear();

        // A null array throws NullPointerException here, after the clear above has already emptied
        // the list. Null entries in the array are copied as they are.
        for (int i = 0; i < vFileNameDateTimeFilterArray.length; i++) {
                this._fileNameDateTimeFilterList.add(vFileNameDateTimeFilterArray[i]);
        }
    }

    /**
     * Sets the value of field 'fileNameEnsembleMemberIndexPattern'.
     * 
     * @param fileNameEnsembleMemberIndexPattern the value of field
     * 'fileNameEnsembleMemberIndexPattern'.
     */
    public void setFileNameEnsembleMemberIndexPattern(
            final java.lang.String fileNameEnsembleMemberIndexPattern)
    {
        this._fileNameEnsembleMemberIndexPattern = fileNameEnsembleMemberIndexPattern;
    }

    /**
     * Sets the value of field 'fileNameLocationIdPattern'.
     * 
     * @param fileNameLocationIdPattern the value of field
     * 'fileNameLocationIdPattern'.
     */
    public void setFileNameLocationIdPattern(
            final java.lang.String fileNameLocationIdPattern)
    {
        this._fileNameLocationIdPattern = fileNameLocationIdPattern;
    }

    /**
     * Sets the value of field 'fileNameObservationDateTimePattern'.
     * 
     * @param fileNameObservationDateTimePattern the value of field
     * 'fileNameObservationDateTimePattern'.
     */
    public void setFileNameObservationDateTimePattern(
            final java.lang.String fileNameObservationDateTimePattern)
    {
        this._fileNameObservationDateTimePattern = fileNameObservationDateTimePattern;
    }

    /**
     * Sets the value of field 'fileNameParameterIdPattern'.
     * 
     * @param fileNameParameterIdPattern the value of field
     * 'fileNameParameterIdPattern'.
     */
    public void setFileNameParameterIdPattern(
            final java.lang.String fileNameParameterIdPattern)
    {
        this._fileNameParameterIdPattern = fileNameParameterIdPattern;
    }

    /**
     * Sets the value of field 'fileNamePatternFilter'.
     * 
     * @param fileNamePatternFilter the value of field
     * 'fileNamePatternFilter'.
     */
    public void setFileNamePatternFilter(
            final java.lang.String fileNamePatternFilter)
    {
        this._fileNamePatternFilter = fileNamePatternFilter;
    }

    /**
     * Sets the value of field 'folder'.
     * 
     * @param folder the value of field 'folder'.
     */
    public void setFolder(final java.lang.String folder)
    {
        this._folder = folder;
    }

    /**
     * Sets the value of field 'ftpPassiveMode'.
     * 
     * @param ftpPassiveMode the value of field 'ftpPassiveMode'.
     */
    public void setFtpPassiveMode(
            final boolean ftpPassiveMode)
    {
        this._ftpPassiveMode = ftpPassiveMode;
        this._has_ftpPassiveMode = true;
    }

    /**
     * Sets the value of field 'groupImportPattern'.
     * 
     * @param groupImportPattern the value of field
     * 'groupImportPattern'.
     */
    public void setGroupImportPattern(
            final GroupImportPatternComplexType groupImportPattern)
    {
        this._groupImportPattern = groupImportPattern;
    }

    /**
     * 
     * 
     * @param index
     * @param vImportTriggeringFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setImportTriggeringFile(
            final int index,
            final java.lang.String vImportTriggeringFile)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _importTriggeringFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _importTriggeringFileList.set(index, vImportTriggeringFile);
    }

    /**
     * 
     * 
     * @param vImportTriggeringFileArray
     */
    public void setImportTriggeringFile(
            final java.lang.String[] vImportTriggeringFileArray) {
        //-- copy array
        _importTriggeringFileList.clear();

        // Same as the filter copy: a null array fails only after the list has been cleared.
        for (int i = 0; i < vImportTriggeringFileArray.length; i++) {
                this._importTriggeringFileList.add(vImportTriggeringFileArray[i]);
        }
    }

    /**
     * Sets the value of field 'maxAllowedFolderSizeMB'.
     * 
     * @param maxAllowedFolderSizeMB the value of field
     * 'maxAllowedFolderSizeMB'.
     */
    public void setMaxAllowedFolderSizeMB(
            final int maxAllowedFolderSizeMB)
    {
        // No range check here; negative values are stored as given. Only validate applies the
        // schema's rules.
        this._maxAllowedFolderSizeMB = maxAllowedFolderSizeMB;
        this._has_maxAllowedFolderSizeMB = true;
    }

    /**
     * Sets the value of field 'suspendedFolder'.
     * 
     * @param suspendedFolder the value of field 'suspendedFolder'
     */
    public void setSuspendedFolder(final java.lang.String suspendedFolder)
    {
        this._suspendedFolder = suspendedFolder;
    }

    /**
     * Sets the value of field
     * 'timeSeriesImportGeneralComplexTypeChoice2SequenceChoice'.
     * 
     * @param timeSeriesImportGeneralComplexTypeChoice2SequenceChoice the value
     * of field 'timeSeriesImportGeneralComplexTypeChoice2SequenceChoice'.
     */
    public void setTimeSeriesImportGeneralComplexTypeChoice2SequenceChoice(
            final TimeSeriesImportGeneralComplexTypeChoice2SequenceChoice timeSeriesImportGeneralComplexTypeChoice2SequenceChoice)
    {
        // Stays null until set. Castor fills it when the sequence's inner choice is present.
        this._timeSeriesImportGeneralComplexTypeChoice2SequenceChoice = timeSeriesImportGeneralComplexTypeChoice2SequenceChoice;
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence
     */
    public static TimeSeriesImportGeneralComplexTypeChoice2Sequence unmarshalTimeSeriesImportGeneralComplexTypeChoice2Sequence(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Passing the class makes Castor build an instance of exactly this type, so the cast
        // holds. Each call returns a new object.
        return (nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator for each call. It checks this object against its class descriptor and
        // throws on the first rule broken.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

	/**
	 * Returns the value of field
	 * 'fileNameForecastCreationDateTimePattern'.
	 * 
	 * @return String
	 */
	public java.lang.String getFileNameForecastCreationDateTimePattern()
	{
		return _fileNameForecastCreationDateTimePattern;
	}

}

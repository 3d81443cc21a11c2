package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice2Sequence.
 */
public class TimeSeriesImportGeneralComplexTypeChoice2Sequence implements java.io.Serializable
{
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Field _folder*/
	private java.lang.String _folder;

	/** Field _fileNamePatternFilter*/
	private java.lang.String _fileNamePatternFilter;

	/** Field _fileNameObservationDateTimePattern*/
	private java.lang.String _fileNameObservationDateTimePattern;

	/** Field _fileNameForecastCreationDateTimePattern*/
	private java.lang.String _fileNameForecastCreationDateTimePattern;

	/** Field _maxAllowedFolderSizeMB*/
	private int _maxAllowedFolderSizeMB;

	/**
	 * Dont use this keeping track of status for primitive type
	 *  Use Boolean instead of boolean
	 */
	private boolean _has_maxAllowedFolderSizeMB;

	/** Field _failedFolder*/
	private java.lang.String _failedFolder;

	/** Field _backupFolder*/
	private java.lang.String _backupFolder;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public TimeSeriesImportGeneralComplexTypeChoice2Sequence() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method deleteMaxAllowedFolderSizeMB.
	 */
	public void deleteMaxAllowedFolderSizeMB()
	{
		// Only the presence flag is cleared; getMaxAllowedFolderSizeMB() keeps returning the last
		// size set.
		this._has_maxAllowedFolderSizeMB = false;
	} //-- void deleteMaxAllowedFolderSizeMB() 

	/**
	 * Returns the value of field 'backupFolder'.
	 * 
	 * @return String
	 */
	public java.lang.String getBackupFolder()
	{
		return _backupFolder;
	} //-- java.lang.String getBackupFolder() 

	/**
	 * Returns the value of field 'failedFolder'.
	 * 
	 * @return String
	 */
	public java.lang.String getFailedFolder()
	{
		return _failedFolder;
	} //-- java.lang.String getFailedFolder() 

	/**
	 * Returns the value of field
	 * 'fileNameForecastCreationDateTimePattern'.
	 * 
	 * @return String
	 */
	public java.lang.String getFileNameForecastCreationDateTimePattern()
	{
		return _fileNameForecastCreationDateTimePattern;
	} //-- java.lang.String getFileNameForecastCreationDateTimePattern() 

	/**
	 * Returns the value of field
	 * 'fileNameObservationDateTimePattern'.
	 * 
	 * @return String
	 */
	public java.lang.String getFileNameObservationDateTimePattern()
	{
		return _fileNameObservationDateTimePattern;
	} //-- java.lang.String getFileNameObservationDateTimePattern() 

	/**
	 * Returns the value of field 'fileNamePatternFilter'.
	 * 
	 * @return String
	 */
	public java.lang.String getFileNamePatternFilter()
	{
		return _fileNamePatternFilter;
	} //-- java.lang.String getFileNamePatternFilter() 

	/**
	 * Returns the value of field 'folder'.
	 * 
	 * @return String
	 */
	public java.lang.String getFolder()
	{
		return _folder;
	} //-- java.lang.String getFolder() 

	/**
	 * Returns the value of field 'maxAllowedFolderSizeMB'.
	 * 
	 * @return int
	 */
	public int getMaxAllowedFolderSizeMB()
	{
		// A fresh object returns 0, the int default, with hasMaxAllowedFolderSizeMB() false; that
		// flag is what separates an explicit 0 from an absent element.
		return this._maxAllowedFolderSizeMB;
	} //-- int getMaxAllowedFolderSizeMB() 

	/**
	 * Method hasMaxAllowedFolderSizeMB.
	 * 
	 * @return boolean
	 */
	public boolean hasMaxAllowedFolderSizeMB()
	{
		return this._has_maxAllowedFolderSizeMB;
	} //-- boolean hasMaxAllowedFolderSizeMB() 

	/**
	 * Method isValid.
	 * 
	 * @return boolean
	 */
	public boolean isValid()
	{
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// The ValidationException is swallowed and only false is returned; call validate() to
			// see which rule failed.
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor's Marshaller writes this object as XML; the declared ValidationException means an
		// object that fails its rules can be rejected instead of written.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
		throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Sets the value of field 'backupFolder'.
	 * 
	 * @param backupFolder the value of field 'backupFolder'.
	 */
	public void setBackupFolder(java.lang.String backupFolder)
	{
		this._backupFolder = backupFolder;
	} //-- void setBackupFolder(java.lang.String) 

	/**
	 * Sets the value of field 'failedFolder'.
	 * 
	 * @param failedFolder the value of field 'failedFolder'.
	 */
	public void setFailedFolder(java.lang.String failedFolder)
	{
		this._failedFolder = failedFolder;
	} //-- void setFailedFolder(java.lang.String) 

	/**
	 * Sets the value of field 'fileNameForecastCreationDateTimePattern'.
	 * 
	 * @param fileNameForecastCreationDateTimePattern the value
	 * of field 'fileNameForecastCreationDateTimePattern'.
	 */
	public void setFileNameForecastCreationDateTimePattern(java.lang.String fileNameForecastCreationDateTimePattern)
	{
		this._fileNameForecastCreationDateTimePattern = fileNameForecastCreationDateTimePattern;
	} //-- void setFileNameForecastCreationDateTimePattern(java.lang.String) 

	/**
	 * Sets the value of field 'fileNameObservationDateTimePattern'.
	 * 
	 * @param fileNameObservationDateTimePattern the value of
	 * field 'fileNameObservationDateTimePattern'.
	 */
	public void setFileNameObservationDateTimePattern(java.lang.String fileNameObservationDateTimePattern)
	{
		this._fileNameObservationDateTimePattern = fileNameObservationDateTimePattern;
	} //-- void setFileNameObservationDateTimePattern(java.lang.String) 

	/**
	 * Sets the value of field 'fileNamePatternFilter'.
	 * 
	 * @param fileNamePatternFilter the value of field
	 * 'fileNamePatternFilter'.
	 */
	public void setFileNamePatternFilter(java.lang.String fileNamePatternFilter)
	{
		this._fileNamePatternFilter = fileNamePatternFilter;
	} //-- void setFileNamePatternFilter(java.lang.String) 

	/**
	 * Sets the value of field 'folder'.
	 * 
	 * @param folder the value of field 'folder'.
	 */
	public void setFolder(java.lang.String folder)
	{
		// Stores the string as given, null included; no path check is made in this class.
		this._folder = folder;
	} //-- void setFolder(java.lang.String) 

	/**
	 * Sets the value of field 'maxAllowedFolderSizeMB'.
	 * 
	 * @param maxAllowedFolderSizeMB the value of field
	 * 'maxAllowedFolderSizeMB'.
	 */
	public void setMaxAllowedFolderSizeMB(int maxAllowedFolderSizeMB)
	{
		this._maxAllowedFolderSizeMB = maxAllowedFolderSizeMB;
		// The flag is raised for any int, 0 and negative values included; no range check is done
		// here.
		this._has_maxAllowedFolderSizeMB = true;
	} //-- void setMaxAllowedFolderSizeMB(int) 

	/**
	 * Method unmarshalTimeSeriesImportGeneralComplexTypeChoice2Sequence.
	 * 
	 * @param reader
	 * @return TimeSeriesImportGeneralComplexTypeChoice2Sequence
	 */
	public static nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence unmarshalTimeSeriesImportGeneralComplexTypeChoice2Sequence(java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor builds a new object from the reader's XML; bad or non-matching input ends in
		// MarshalException or ValidationException.
		return (nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence.class, reader);
	} //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice2Sequence unmarshalTimeSeriesImportGeneralComplexTypeChoice2Sequence(java.io.Reader) 

	/**
	 * Method validate.
	 */
	public void validate()
		throws org.exolab.castor.xml.ValidationException
	{
		// A new Castor Validator checks this object against its class descriptor rules.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate() 

}

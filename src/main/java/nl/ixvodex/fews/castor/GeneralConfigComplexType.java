package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class GeneralConfigComplexType.
 * 
 */
public class GeneralConfigComplexType implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Field _importDir. */
	private java.lang.String _importDir;

	/** Field _importIdMap. */
	private java.lang.String _importIdMap;

	/** Field _importUnitConversionsId. */
	private java.lang.String _importUnitConversionsId;

	/** Field _exportDir. */
	private java.lang.String _exportDir;

	/** Field _exportIdMap. */
	private java.lang.String _exportIdMap;

	/** Field _exportUnitConversionsId. */
	private java.lang.String _exportUnitConversionsId;

	/** Field _writeToFile. */
	private boolean _writeToFile;

	/**
	 * keeps track of state for field: _writeToFile
	 */
	private boolean _has_writeToFile;

	/** Field _timeZone. */
	private TimeZoneComplexType _timeZone;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public GeneralConfigComplexType() {
		// Nothing is initialised here. All strings and the time zone start null, and writeToFile
		// and hasWriteToFile both start false.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void deleteWriteToFile() {
		// Clears only the flag. getWriteToFile keeps returning the last stored value, so check
		// hasWriteToFile first.
		this._has_writeToFile = false;
	}

	/**
	 * Returns the value of field 'exportDir'.
	 * 
	 * @return the value of field 'ExportDir'.
	 */
	public java.lang.String getExportDir() {
		return this._exportDir;
	}

	/**
	 * Returns the value of field 'exportIdMap'.
	 * 
	 * @return the value of field 'ExportIdMap'.
	 */
	public java.lang.String getExportIdMap() {
		return this._exportIdMap;
	}

	/**
	 * Returns the value of field 'exportUnitConversionsId'.
	 * 
	 * @return the value of field 'ExportUnitConversionsId'.
	 */
	public java.lang.String getExportUnitConversionsId() {
		return this._exportUnitConversionsId;
	}

	/**
	 * Returns the value of field 'importDir'.
	 * 
	 * @return the value of field 'ImportDir'.
	 */
	public java.lang.String getImportDir() {
		return this._importDir;
	}

	/**
	 * Returns the value of field 'importIdMap'.
	 * 
	 * @return the value of field 'ImportIdMap'.
	 */
	public java.lang.String getImportIdMap() {
		return this._importIdMap;
	}

	/**
	 * Returns the value of field 'importUnitConversionsId'.
	 * 
	 * @return the value of field 'ImportUnitConversionsId'.
	 */
	public java.lang.String getImportUnitConversionsId() {
		return this._importUnitConversionsId;
	}

	/**
	 * Returns the value of field 'timeZone'.
	 * 
	 * @return the value of field 'TimeZone'.
	 */
	public TimeZoneComplexType getTimeZone() {
		return this._timeZone;
	}

	/**
	 * Returns the value of field 'writeToFile'.
	 * 
	 * @return the value of field 'WriteToFile'.
	 */
	public boolean getWriteToFile() {
		// Returns false both when never set and when explicitly set to false. hasWriteToFile tells
		// the two apart.
		return this._writeToFile;
	}

	/**
	 * Method hasWriteToFile.
	 * 
	 * @return true if the field 'writeToFile' has been set
	 */
	public boolean hasWriteToFile() {
		// Stays true from the first setWriteToFile call until deleteWriteToFile is called.
		return this._has_writeToFile;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			// The exception and its message are discarded. Call validate to learn why an instance
			// fails.
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'exportDir'.
	 * 
	 * @param exportDir the value of field 'exportDir'.
	 */
	public void setExportDir(final java.lang.String exportDir) {
		this._exportDir = exportDir;
	}

	/**
	 * Sets the value of field 'exportIdMap'.
	 * 
	 * @param exportIdMap the value of field 'exportIdMap'.
	 */
	public void setExportIdMap(final java.lang.String exportIdMap) {
		this._exportIdMap = exportIdMap;
	}

	/**
	 * Sets the value of field 'exportUnitConversionsId'.
	 * 
	 * @param exportUnitConversionsId the value of field
	 *            'exportUnitConversionsId'.
	 */
	public void setExportUnitConversionsId(final java.lang.String exportUnitConversionsId) {
		this._exportUnitConversionsId = exportUnitConversionsId;
	}

	/**
	 * Sets the value of field 'importDir'.
	 * 
	 * @param importDir the value of field 'importDir'.
	 */
	public void setImportDir(final java.lang.String importDir) {
		this._importDir = importDir;
	}

	/**
	 * Sets the value of field 'importIdMap'.
	 * 
	 * @param importIdMap the value of field 'importIdMap'.
	 */
	public void setImportIdMap(final java.lang.String importIdMap) {
		this._importIdMap = importIdMap;
	}

	/**
	 * Sets the value of field 'importUnitConversionsId'.
	 * 
	 * @param importUnitConversionsId the value of field
	 *            'importUnitConversionsId'.
	 */
	public void setImportUnitConversionsId(final java.lang.String importUnitConversionsId) {
		this._importUnitConversionsId = importUnitConversionsId;
	}

	/**
	 * Sets the value of field 'timeZone'.
	 * 
	 * @param timeZone the value of field 'timeZone'.
	 */
	public void setTimeZone(final TimeZoneComplexType timeZone) {
		this._timeZone = timeZone;
	}

	/**
	 * Sets the value of field 'writeToFile'.
	 * 
	 * @param writeToFile the value of field 'writeToFile'.
	 */
	public void setWriteToFile(final boolean writeToFile) {
		this._writeToFile = writeToFile;
		// The flag is raised on every call, so an explicit false still counts as set.
		this._has_writeToFile = true;
	}

	/**
	 * Method unmarshalGeneralConfigComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.GeneralConfigComplexType
	 */
	public static nl.ixvodex.fews.castor.GeneralConfigComplexType unmarshalGeneralConfigComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Always a fresh instance built from the reader's content.
		return (nl.ixvodex.fews.castor.GeneralConfigComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.GeneralConfigComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A new Validator is made for each call, so no state carries over.
		validator.validate(this);
	}

}

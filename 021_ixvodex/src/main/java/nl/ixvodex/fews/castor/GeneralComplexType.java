package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.PiVersionString;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class GeneralComplexType.
 * 
 */
public class GeneralComplexType implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Field _piVersion. */
	private PiVersionString _piVersion = PiVersionString.valueOf("1.2");

	/** Field _description. */
	private java.lang.String _description;

	/** Field _rootDir. */
	private java.lang.String _rootDir;

	/** Field _workDir. */
	private java.lang.String _workDir;

	/** Field _exportDir. */
	private java.lang.String _exportDir;

	/** Field _exportDataSetDir. */
	private java.lang.String _exportDataSetDir;

	/** Field _exportIdMap. */
	private java.lang.String _exportIdMap;

	/** Field _exportUnitConversionsId. */
	private java.lang.String _exportUnitConversionsId;

	/** Field _importDir. */
	private java.lang.String _importDir;

	/** Field _importIdMap. */
	private java.lang.String _importIdMap;

	/** Field _importUnitConversionsId. */
	private java.lang.String _importUnitConversionsId;

	/** Field _dumpFileDir. */
	private java.lang.String _dumpFileDir;

	/** Field _dumpDirList. */
	private java.util.ArrayList _dumpDirList;

	/** Field _diagnosticFile. */
	private java.lang.String _diagnosticFile;

	/** Field _missVal. */
	private double _missVal;

	/**
	 * keeps track of state for field: _missVal
	 */
	private boolean _has_missVal;

	/** Field _convertDatum. */
	private boolean _convertDatum = false;

	/**
	 * keeps track of state for field: _convertDatum
	 */
	private boolean _has_convertDatum;

	/** Field _timeZone. */
	private TimeZoneComplexType _timeZone;

	/** Field _time0Format. */
	private java.lang.String _time0Format;

	/** Field _ensembleMemberCount. */
	private int _ensembleMemberCount;

	/**
	 * keeps track of state for field: _ensembleMemberCount
	 */
	private boolean _has_ensembleMemberCount;

	/** Field _modelTimeStep. */
	private TimeStepComplexType _modelTimeStep;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public GeneralComplexType() {
		super();
		// Every new instance starts with piVersion 1.2, set by both the field initializer and this
		// call. setPiVersion can later replace it, null included.
		setPiVersion(PiVersionString.valueOf("1.2"));
		// Created here so the dump directory list is never null. The array getter returns an empty
		// array when no dump directories were added.
		this._dumpDirList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vDumpDir
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addDumpDir(final java.lang.String vDumpDir)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and duplicate strings are kept as separate entries.
		this._dumpDirList.add(vDumpDir);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vDumpDir
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addDumpDir(final int index, final java.lang.String vDumpDir)
			throws java.lang.IndexOutOfBoundsException {
		// Allowed positions are 0 to the current count inclusive, and later entries shift up by
		// one. For example, inserting "x" at 1 into ["a","b"] gives ["a","x","b"].
		this._dumpDirList.add(index, vDumpDir);
	}

	/**
	 * Method clearDumpDir.
	 */
	public void clearDumpDir() {
		this._dumpDirList.clear();
	}

	public void deleteConvertDatum() {
		// Only the flag is cleared. The last value stays in the field and getConvertDatum still
		// returns it, so check hasConvertDatum first.
		this._has_convertDatum = false;
	}

	public void deleteEnsembleMemberCount() {
		// getEnsembleMemberCount keeps returning the last stored count after this call. Only
		// hasEnsembleMemberCount turns false.
		this._has_ensembleMemberCount = false;
	}

	public void deleteMissVal() {
		// getMissVal still returns the previous value after this call. hasMissVal is the only way
		// to tell the field is unset.
		this._has_missVal = false;
	}

	/**
	 * Method enumerateDumpDir.
	 * 
	 * @return an Enumeration over all String elements
	 */
	public java.util.Enumeration enumerateDumpDir() {
		// Backed by the live list's iterator. Changing the list before the enumeration is finished
		// makes the iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._dumpDirList.iterator());
	}

	/**
	 * Returns the value of field 'convertDatum'.
	 * 
	 * @return the value of field 'ConvertDatum'.
	 */
	public boolean getConvertDatum() {
		// Returns false both when explicitly set to false and when never set. hasConvertDatum
		// tells the two apart.
		return this._convertDatum;
	}

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'Description'.
	 */
	public java.lang.String getDescription() {
		return this._description;
	}

	/**
	 * Returns the value of field 'diagnosticFile'.
	 * 
	 * @return the value of field 'DiagnosticFile'.
	 */
	public java.lang.String getDiagnosticFile() {
		return this._diagnosticFile;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 * @return the value of the java.lang.String at the given index
	 */
	public java.lang.String getDumpDir(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._dumpDirList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) this._dumpDirList.get(index);
	}

	/**
	 * Method getDumpDir.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getDumpDir() {
		final int size = this._dumpDirList.size();
		// A new array is built each call, so writing into it does not change the list.
		final java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) this._dumpDirList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getDumpDirCount.
	 * 
	 * @return the size of this collection
	 */
	public int getDumpDirCount() {
		return this._dumpDirList.size();
	}

	/**
	 * Returns the value of field 'dumpFileDir'.
	 * 
	 * @return the value of field 'DumpFileDir'.
	 */
	public java.lang.String getDumpFileDir() {
		return this._dumpFileDir;
	}

	/**
	 * Returns the value of field 'ensembleMemberCount'.
	 * 
	 * @return the value of field 'EnsembleMemberCount'.
	 */
	public int getEnsembleMemberCount() {
		// A primitive cannot be null, so this returns 0 when the count was never set. Check
		// hasEnsembleMemberCount to tell that apart from a stored 0.
		return this._ensembleMemberCount;
	}

	/**
	 * Returns the value of field 'exportDataSetDir'.
	 * 
	 * @return the value of field 'ExportDataSetDir'.
	 */
	public java.lang.String getExportDataSetDir() {
		return this._exportDataSetDir;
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
	 * Returns the value of field 'missVal'.
	 * 
	 * @return the value of field 'MissVal'.
	 */
	public double getMissVal() {
		// Returns 0.0 when never set, which looks the same as a stored 0.0. hasMissVal separates
		// the two.
		return this._missVal;
	}

	/**
	 * Returns the value of field 'modelTimeStep'.
	 * 
	 * @return the value of field 'ModelTimeStep'.
	 */
	public TimeStepComplexType getModelTimeStep() {
		return this._modelTimeStep;
	}

	/**
	 * Returns the value of field 'piVersion'.
	 * 
	 * @return the value of field 'PiVersion'.
	 */
	public PiVersionString getPiVersion() {
		return this._piVersion;
	}

	/**
	 * Returns the value of field 'rootDir'.
	 * 
	 * @return the value of field 'RootDir'.
	 */
	public java.lang.String getRootDir() {
		return this._rootDir;
	}

	/**
	 * Returns the value of field 'time0Format'.
	 * 
	 * @return the value of field 'Time0Format'.
	 */
	public java.lang.String getTime0Format() {
		return this._time0Format;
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
	 * Returns the value of field 'workDir'.
	 * 
	 * @return the value of field 'WorkDir'.
	 */
	public java.lang.String getWorkDir() {
		return this._workDir;
	}

	/**
	 * Method hasConvertDatum.
	 * 
	 * @return true if the field 'convertDatum' has been set
	 */
	public boolean hasConvertDatum() {
		return this._has_convertDatum;
	}

	/**
	 * Method hasEnsembleMemberCount.
	 * 
	 * @return true if the field 'ensembleMemberCount' has been set
	 */
	public boolean hasEnsembleMemberCount() {
		return this._has_ensembleMemberCount;
	}

	/**
	 * Method hasMissVal.
	 * 
	 * @return true if the field 'missVal' has been set
	 */
	public boolean hasMissVal() {
		return this._has_missVal;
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
			// The ValidationException is discarded here. Call validate to get its message.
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
	 * 
	 * 
	 * @param vDumpDir
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeDumpDir(final java.lang.String vDumpDir) {
		// Matches with String.equals and removes only the first match. Returns false and leaves
		// the list unchanged when the name is absent.
		final boolean removed = this._dumpDirList.remove(vDumpDir);
		return removed;
	}

	/**
	 * Sets the value of field 'convertDatum'.
	 * 
	 * @param convertDatum the value of field 'convertDatum'.
	 */
	public void setConvertDatum(final boolean convertDatum) {
		this._convertDatum = convertDatum;
		// The flag is raised together with the value, so hasConvertDatum reports true even when
		// false is stored.
		this._has_convertDatum = true;
	}

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(final java.lang.String description) {
		this._description = description;
	}

	/**
	 * Sets the value of field 'diagnosticFile'.
	 * 
	 * @param diagnosticFile the value of field 'diagnosticFile'.
	 */
	public void setDiagnosticFile(final java.lang.String diagnosticFile) {
		this._diagnosticFile = diagnosticFile;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vDumpDir
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setDumpDir(final int index, final java.lang.String vDumpDir)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._dumpDirList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place, so the count stays the same.
		this._dumpDirList.set(index, vDumpDir);
	}

	/**
	 * 
	 * 
	 * @param dumpDirArray
	 */
	public void setDumpDir(final java.lang.String[] dumpDirArray) {
		// -- copy array
		this._dumpDirList.clear();

		// The list was cleared above, so a null array leaves it empty when the
		// NullPointerException is thrown. The array object itself is not kept.
		for (int i = 0; i < dumpDirArray.length; i++) {
			this._dumpDirList.add(dumpDirArray[i]);
		}
	}

	/**
	 * Sets the value of field 'dumpFileDir'.
	 * 
	 * @param dumpFileDir the value of field 'dumpFileDir'.
	 */
	public void setDumpFileDir(final java.lang.String dumpFileDir) {
		this._dumpFileDir = dumpFileDir;
	}

	/**
	 * Sets the value of field 'ensembleMemberCount'.
	 * 
	 * @param ensembleMemberCount the value of field
	 *            'ensembleMemberCount'.
	 */
	public void setEnsembleMemberCount(final int ensembleMemberCount) {
		this._ensembleMemberCount = ensembleMemberCount;
		// Marks the count as present, so hasEnsembleMemberCount is true even for 0 or a negative
		// number. No range is checked here.
		this._has_ensembleMemberCount = true;
	}

	/**
	 * Sets the value of field 'exportDataSetDir'.
	 * 
	 * @param exportDataSetDir the value of field 'exportDataSetDir'.
	 */
	public void setExportDataSetDir(final java.lang.String exportDataSetDir) {
		this._exportDataSetDir = exportDataSetDir;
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
	 * Sets the value of field 'missVal'.
	 * 
	 * @param missVal the value of field 'missVal'.
	 */
	public void setMissVal(final double missVal) {
		this._missVal = missVal;
		// Marks the value as present. Any double is accepted here, NaN included.
		this._has_missVal = true;
	}

	/**
	 * Sets the value of field 'modelTimeStep'.
	 * 
	 * @param modelTimeStep the value of field 'modelTimeStep'.
	 */
	public void setModelTimeStep(final TimeStepComplexType modelTimeStep) {
		this._modelTimeStep = modelTimeStep;
	}

	/**
	 * Sets the value of field 'piVersion'.
	 * 
	 * @param piVersion the value of field 'piVersion'.
	 */
	public void setPiVersion(final PiVersionString piVersion) {
		this._piVersion = piVersion;
	}

	/**
	 * Sets the value of field 'rootDir'.
	 * 
	 * @param rootDir the value of field 'rootDir'.
	 */
	public void setRootDir(final java.lang.String rootDir) {
		this._rootDir = rootDir;
	}

	/**
	 * Sets the value of field 'time0Format'.
	 * 
	 * @param time0Format the value of field 'time0Format'.
	 */
	public void setTime0Format(final java.lang.String time0Format) {
		this._time0Format = time0Format;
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
	 * Sets the value of field 'workDir'.
	 * 
	 * @param workDir the value of field 'workDir'.
	 */
	public void setWorkDir(final java.lang.String workDir) {
		this._workDir = workDir;
	}

	/**
	 * Method unmarshalGeneralComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @return the unmarshaled nl.ixvodex.fews.castor.GeneralComplexType
	 */
	public static nl.ixvodex.fews.castor.GeneralComplexType unmarshalGeneralComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Always returns a new instance read from the reader.
		return (nl.ixvodex.fews.castor.GeneralComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.GeneralComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A new Validator is made per call, so no state carries over between validations.
		validator.validate(this);
	}

}

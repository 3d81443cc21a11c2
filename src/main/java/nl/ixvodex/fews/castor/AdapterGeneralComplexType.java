package nl.ixvodex.fews.castor;

/**
 * This is the base type for adapter module, which includes the directory
 * locations and a state file.
 * 
 */
public class AdapterGeneralComplexType implements java.io.Serializable {

	// --------------------/
	// - Class/Member Variables -/
	// --------------------/

	/**
	 * Working directory.
	 */
	private java.lang.String _workDir;

	/**
	 * Location where input files can be found.
	 */
	private java.lang.String _importDir;

	/**
	 * Location to which exported files should be written.
	 */
	private java.lang.String _exportDir;

	/**
	 * Location of state file.
	 */
	private java.lang.String _stateFile;

	/**
	 * Location of diagnostic file.
	 */
	private java.lang.String _diagnosticFile;

	/**
	 * Value that is used to represent missing or invalid data.
	 */
	private float _missingValue;

	/**
	 * keeps track of state for field: _missingValue
	 */
	private boolean _has_missingValue;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public AdapterGeneralComplexType() {
		// All fields start unset: the strings are null, _missingValue is 0.0 and hasMissingValue()
		// is false. A 0.0 from getMissingValue() counts as configured only when hasMissingValue()
		// is true.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'diagnosticFile'. The field 'diagnosticFile'
	 * has the following description: Location of diagnostic file.
	 * 
	 * @return the value of field 'DiagnosticFile'.
	 */
	public java.lang.String getDiagnosticFile() {
		return this._diagnosticFile;
	}

	/**
	 * Returns the value of field 'exportDir'. The field 'exportDir' has the
	 * following description: Location to which exported files should be
	 * written.
	 * 
	 * @return the value of field 'ExportDir'.
	 */
	public java.lang.String getExportDir() {
		return this._exportDir;
	}

	/**
	 * Returns the value of field 'importDir'. The field 'importDir' has the
	 * following description: Location where input files can be found.
	 * 
	 * @return the value of field 'ImportDir'.
	 */
	public java.lang.String getImportDir() {
		return this._importDir;
	}

	/**
	 * Returns the value of field 'missingValue'. The field 'missingValue' has
	 * the following description: Value that is used to represent missing or
	 * invalid data.
	 * 
	 * @return the value of field 'MissingValue'.
	 */
	public float getMissingValue() {
		// A float has no absent value, so the 0.0 default looks the same as an explicit 0.0.
		// hasMissingValue() is the only way to tell them apart.
		return this._missingValue;
	}

	/**
	 * Returns the value of field 'stateFile'. The field 'stateFile' has the
	 * following description: Location of state file.
	 * 
	 * @return the value of field 'StateFile'.
	 */
	public java.lang.String getStateFile() {
		return this._stateFile;
	}

	/**
	 * Returns the value of field 'workDir'. The field 'workDir' has the
	 * following description: Working directory.
	 * 
	 * @return the value of field 'WorkDir'.
	 */
	public java.lang.String getWorkDir() {
		return this._workDir;
	}

	/**
	 * Method hasMissingValue.
	 * 
	 * @return true if MissingValue has been set
	 */
	public boolean hasMissingValue() {
		// Becomes true on the first setMissingValue call and stays true. No method here resets it.
		return this._has_missingValue;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// validate() reports problems only by throwing. isValid turns any ValidationException
			// into false and drops the message, so callers that need the reason must call
			// validate() themselves.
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
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor writes this object as XML to the writer. MarshalException covers write failures,
		// and ValidationException is declared for objects that do not meet the schema.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'diagnosticFile'. The field 'diagnosticFile' has
	 * the following description: Location of diagnostic file.
	 * 
	 * @param diagnosticFile
	 *            the value of field 'diagnosticFile'.
	 */
	public void setDiagnosticFile(java.lang.String diagnosticFile) {
		// Null is accepted and stored as is, like in the other string setters.
		this._diagnosticFile = diagnosticFile;
	}

	/**
	 * Sets the value of field 'exportDir'. The field 'exportDir' has the
	 * following description: Location to which exported files should be
	 * written.
	 * 
	 * @param exportDir
	 *            the value of field 'exportDir'.
	 */
	public void setExportDir(java.lang.String exportDir) {
		this._exportDir = exportDir;
	}

	/**
	 * Sets the value of field 'importDir'. The field 'importDir' has the
	 * following description: Location where input files can be found.
	 * 
	 * @param importDir
	 *            the value of field 'importDir'.
	 */
	public void setImportDir(java.lang.String importDir) {
		this._importDir = importDir;
	}

	/**
	 * Sets the value of field 'missingValue'. The field 'missingValue' has the
	 * following description: Value that is used to represent missing or invalid
	 * data.
	 * 
	 * @param missingValue
	 *            the value of field 'missingValue'.
	 */
	public void setMissingValue(float missingValue) {
		this._missingValue = missingValue;
		// Setting the flag here is what makes an explicit value, including 0.0, visible through
		// hasMissingValue().
		this._has_missingValue = true;
	}

	/**
	 * Sets the value of field 'stateFile'. The field 'stateFile' has the
	 * following description: Location of state file.
	 * 
	 * @param stateFile
	 *            the value of field 'stateFile'.
	 */
	public void setStateFile(java.lang.String stateFile) {
		this._stateFile = stateFile;
	}

	/**
	 * Sets the value of field 'workDir'. The field 'workDir' has the following
	 * description: Working directory.
	 * 
	 * @param workDir
	 *            the value of field 'workDir'.
	 */
	public void setWorkDir(java.lang.String workDir) {
		this._workDir = workDir;
	}

	/**
	 * Method unmarshalAdapterGeneralComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled AdapterGeneralComplexType
	 */
	public static nl.ixvodex.fews.castor.AdapterGeneralComplexType unmarshalAdapterGeneralComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Unmarshaller.unmarshal returns Object, so this cast relies on Castor building an
		// instance of the class passed in.
		return (nl.ixvodex.fews.castor.AdapterGeneralComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.AdapterGeneralComplexType.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created for each call, so no state is carried between validations.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

package nl.ixvodex.fews.castor;

/**
 * 
 *         Logging options of the archive import module.
 * 
 */
public class ImportArchiveModuleComplexTypeChoice2 implements
		java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	private boolean _logErrorsAsWarnings = false;

	/**
	 * keeps track of state for field: _logErrorsAsWarnings
	 */
	private boolean _has_logErrorsAsWarnings;

	/**
	 * Defaults to false like the flag above. A primitive cannot hold null, so the _has_ field
	 * below records whether a value was ever set.
	 */
	private boolean _logErrorsAsWarningsToFileOnly = false;

	/**
	 * keeps track of state for field: _logErrorsAsWarningsToFileOnly
	 */
	private boolean _has_logErrorsAsWarningsToFileOnly;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ImportArchiveModuleComplexTypeChoice2() {
		super();
	}

	// -----------/
	// - Methods -
	// -----------/

	public void deleteLogErrorsAsWarnings() {
		// Clears only the presence flag. The stored value is kept, so getLogErrorsAsWarnings still
		// returns the last value set.
		this._has_logErrorsAsWarnings = false;
	}

	public void deleteLogErrorsAsWarningsToFileOnly() {
		// Like deleteLogErrorsAsWarnings, this clears only the flag and keeps the last stored
		// value.
		this._has_logErrorsAsWarningsToFileOnly = false;
	}

	/**
	 * Returns the value of field 'logErrorsAsWarnings'.
	 * 
	 * @return the value of field 'LogErrorsAsWarnings'.
	 */
	public boolean getLogErrorsAsWarnings() {
		return this._logErrorsAsWarnings;
	}

	/**
	 * Returns the value of field 'logErrorsAsWarningsToFileOnly'.
	 * 
	 * @return the value of field 'LogErrorsAsWarningsToFileOnly'.
	 */
	public boolean getLogErrorsAsWarningsToFileOnly() {
		return this._logErrorsAsWarningsToFileOnly;
	}

	/**
	 * Returns false until the setter runs, even though the getter already reports the default
	 * false. This is the only way to tell "not given" from "false".
	 */
	public boolean hasLogErrorsAsWarnings() {
		return this._has_logErrorsAsWarnings;
	}

	public boolean hasLogErrorsAsWarningsToFileOnly() {
		return this._has_logErrorsAsWarningsToFileOnly;
	}

	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}

		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'logErrorsAsWarnings'.
	 * 
	 * @param logErrorsAsWarnings
	 *            the value of field 'logErrorsAsWarnings'.
	 */
	public void setLogErrorsAsWarnings(final boolean logErrorsAsWarnings) {
		this._logErrorsAsWarnings = logErrorsAsWarnings;
		// Marks the field as present even when the value passed is false.
		this._has_logErrorsAsWarnings = true;
	}

	/**
	 * Sets the value of field 'logErrorsAsWarningsToFileOnly'.
	 * 
	 * @param logErrorsAsWarningsToFileOnly
	 *            the value of field 'logErrorsAsWarningsToFileOnly'.
	 */
	public void setLogErrorsAsWarningsToFileOnly(
			final boolean logErrorsAsWarningsToFileOnly) {
		this._logErrorsAsWarningsToFileOnly = logErrorsAsWarningsToFileOnly;
		this._has_logErrorsAsWarningsToFileOnly = true;
	}

	public static ImportArchiveModuleComplexTypeChoice2 unmarshalImportArchiveModuleComplexTypeChoice2(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (ImportArchiveModuleComplexTypeChoice2) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoice2.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

package nl.ixvodex.fews.castor;

/**
 * Class PiFileGeneratorGeneralComplexType.
 */
public class PiFileGeneratorGeneralComplexType implements
		java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables --/
	// --------------------------/
	/** Field _workDir. */
	private String _workDir;
	/** Field _diagnosticFile. */
	private String _diagnosticFile;
	/** Field _dateFormat. */
	private String _dateFormat;
	/** Field _geoDatum. */
	private String _geoDatum = "WGS 1984";
	// ----------------/
	// - Constructors --/
	// ----------------/
	public PiFileGeneratorGeneralComplexType() {
		super();
		// The field initializer already holds "WGS 1984", and the constructor sets it again after
		// it. Changing the default means editing both places.
		setGeoDatum("WGS 1984");
	} // -- nl.ixvodex.fews.castor.PiFileGeneratorGeneralComplexType()

	// -----------/
	// - Methods --/
	// -----------/
	/**
	 * Returns the value of field 'dateFormat'.
	 *
	 * @return String
	 */
	public String getDateFormat() {
		// Held as plain text. Nothing here parses it, so a malformed pattern shows up only where
		// the value is used.
		return this._dateFormat;
	} // -- String getDateFormat()

	/**
	 * Returns the value of field 'diagnosticFile'.
	 *
	 * @return String
	 */
	public String getDiagnosticFile() {
		return this._diagnosticFile;
	} // -- String getDiagnosticFile()

	/**
	 * Returns the value of field 'geoDatum'.
	 *
	 * @return String
	 */
	public String getGeoDatum() {
		return this._geoDatum;
	} // -- String getGeoDatum()

	/**
	 * Returns the value of field 'workDir'.
	 *
	 * @return String
	 */
	public String getWorkDir() {
		// Work directory and diagnostic file stay null until set or read from XML. Only the geo
		// datum has a default.
		return this._workDir;
	} // -- String getWorkDir()

	public boolean isValid() {
		try {
			// Returns false instead of throwing when validation fails. Only ValidationException is
			// caught.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 *
	 *
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor writes this object as XML. A ValidationException means the object did not match
		// the schema.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 *
	 *
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Sets the value of field 'dateFormat'.
	 *
	 * @param dateFormat
	 *            the value of field 'dateFormat'.
	 */
	public void setDateFormat(final String dateFormat) {
		this._dateFormat = dateFormat;
	} // -- void setDateFormat(String)

	/**
	 * Sets the value of field 'diagnosticFile'.
	 *
	 * @param diagnosticFile
	 *            the value of field 'diagnosticFile'.
	 */
	public void setDiagnosticFile(final String diagnosticFile) {
		this._diagnosticFile = diagnosticFile;
	} // -- void setDiagnosticFile(String)

	/**
	 * Sets the value of field 'geoDatum'.
	 *
	 * @param geoDatum
	 *            the value of field 'geoDatum'.
	 */
	public void setGeoDatum(final String geoDatum) {
		// Accepts null and replaces the "WGS 1984" default without a check.
		this._geoDatum = geoDatum;
	} // -- void setGeoDatum(String)

	/**
	 * Sets the value of field 'workDir'.
	 *
	 * @param workDir
	 *            the value of field 'workDir'.
	 */
	public void setWorkDir(final String workDir) {
		this._workDir = workDir;
	} // -- void setWorkDir(String)

	/**
	 * Method unmarshalPiFileGeneratorGeneralComplexType.
	 *
	 * @param reader
	 * @return PiFileGeneratorGeneralComplexType
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public static PiFileGeneratorGeneralComplexType unmarshalPiFileGeneratorGeneralComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Returns a new object read from the reader. Existing instances are not changed.
		return (PiFileGeneratorGeneralComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(PiFileGeneratorGeneralComplexType.class, reader);
	} // -- PiFileGeneratorGeneralComplexType
	  // unmarshalPiFileGeneratorGeneralComplexType(java.io.Reader)

	/**
	 *
	 *
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Schema rules are applied only here and through isValid(); the setters store values as
		// given.
		validator.validate(this);
	} // -- void validate()

}

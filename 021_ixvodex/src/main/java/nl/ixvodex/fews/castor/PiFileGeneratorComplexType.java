package nl.ixvodex.fews.castor;

/**
 * Class PiFileGeneratorComplexType.
 */
public class PiFileGeneratorComplexType implements java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables --/
	// --------------------------/
	/** Field _version. */
	private String _version = "1.1";
	/** Field _description. */
	private String _description;
	/** Field _general. */
	private PiFileGeneratorGeneralComplexType _general;
	/** Field _preActivity. */
	private ExecuteActivityComplexType _preActivity;
	/** Field _activity. */
	private PiFileGeneratorActivityComplexType _activity;
	/** Field _postActivity. */
	private ExecuteActivityComplexType _postActivity;
	// ----------------/
	// - Constructors --/
	// ----------------/
	public PiFileGeneratorComplexType() {
		super();
		// The field initializer already holds "1.1", and the constructor sets it again after it. A
		// change to the default version must be made in both places, or new objects report the
		// constructor's value.
		setVersion("1.1");
	} // -- nl.ixvodex.fews.castor.PiFileGeneratorComplexType()

	// -----------/
	// - Methods --/
	// -----------/
	/**
	 * Returns the value of field 'activity'.
	 *
	 * @return PiFileGeneratorActivityComplexType
	 */
	public PiFileGeneratorActivityComplexType getActivity() {
		// The constructor creates none of the element fields. Activity, general, description,
		// pre-activity and post-activity stay null until set or read from XML.
		return this._activity;
	} // -- PiFileGeneratorActivityComplexType getActivity()

	/**
	 * Returns the value of field 'description'.
	 *
	 * @return String
	 */
	public String getDescription() {
		return this._description;
	} // -- String getDescription()

	/**
	 * Returns the value of field 'general'.
	 *
	 * @return PiFileGeneratorGeneralComplexType
	 */
	public PiFileGeneratorGeneralComplexType getGeneral() {
		return this._general;
	} // -- PiFileGeneratorGeneralComplexType getGeneral()

	/**
	 * Returns the value of field 'postActivity'.
	 *
	 * @return ExecuteActivityComplexType
	 */
	public ExecuteActivityComplexType getPostActivity() {
		return this._postActivity;
	} // -- ExecuteActivityComplexType getPostActivity()

	/**
	 * Returns the value of field 'preActivity'.
	 *
	 * @return ExecuteActivityComplexType
	 */
	public ExecuteActivityComplexType getPreActivity() {
		return this._preActivity;
	} // -- ExecuteActivityComplexType getPreActivity()

	/**
	 * Returns the value of field 'version'.
	 *
	 * @return String
	 */
	public String getVersion() {
		return this._version;
	} // -- String getVersion()

	public boolean isValid() {
		try {
			// Only ValidationException is turned into false. Any other exception from validation
			// still reaches the caller.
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
		// the schema at write time.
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
	 * Sets the value of field 'activity'.
	 *
	 * @param activity
	 *            the value of field 'activity'.
	 */
	public void setActivity(final PiFileGeneratorActivityComplexType activity) {
		this._activity = activity;
	} // -- void setActivity(PiFileGeneratorActivityComplexType)

	/**
	 * Sets the value of field 'description'.
	 *
	 * @param description
	 *            the value of field 'description'.
	 */
	public void setDescription(final String description) {
		this._description = description;
	} // -- void setDescription(String)

	/**
	 * Sets the value of field 'general'.
	 *
	 * @param general
	 *            the value of field 'general'.
	 */
	public void setGeneral(final PiFileGeneratorGeneralComplexType general) {
		this._general = general;
	} // -- void setGeneral(PiFileGeneratorGeneralComplexType)

	/**
	 * Sets the value of field 'postActivity'.
	 *
	 * @param postActivity
	 *            the value of field 'postActivity'.
	 */
	public void setPostActivity(final ExecuteActivityComplexType postActivity) {
		// Pre- and post-activity share the type ExecuteActivityComplexType, so the compiler will
		// not catch a value passed to the wrong setter.
		this._postActivity = postActivity;
	} // -- void setPostActivity(ExecuteActivityComplexType)

	/**
	 * Sets the value of field 'preActivity'.
	 *
	 * @param preActivity
	 *            the value of field 'preActivity'.
	 */
	public void setPreActivity(final ExecuteActivityComplexType preActivity) {
		this._preActivity = preActivity;
	} // -- void setPreActivity(ExecuteActivityComplexType)

	/**
	 * Sets the value of field 'version'.
	 *
	 * @param version
	 *            the value of field 'version'.
	 */
	public void setVersion(final String version) {
		// Accepts any string, including null, and replaces the "1.1" default without a check.
		this._version = version;
	} // -- void setVersion(String)

	/**
	 * Method unmarshalPiFileGeneratorComplexType.
	 *
	 * @param reader
	 * @return PiFileGeneratorComplexType
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public static PiFileGeneratorComplexType unmarshalPiFileGeneratorComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Returns a new object read from the reader. Existing instances are not changed.
		return (PiFileGeneratorComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(PiFileGeneratorComplexType.class, reader);
	} // -- PiFileGeneratorComplexType unmarshalPiFileGeneratorComplexType(java.io.Reader)

	/**
	 *
	 *
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Schema rules are checked only here and in isValid(); the setters store values unchecked.
		validator.validate(this);
	} // -- void validate()

}

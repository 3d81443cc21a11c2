package nl.ixvodex.fews.castor;

/**
 * Class PiMapStackFileComplexType.
 */
public class PiMapStackFileComplexType implements java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables --/
	// --------------------------/
	/** Field _mapStackXMLFile. */
	private java.lang.String _mapStackXMLFile;
	/** Field _gridFilepattern. */
	private java.lang.String _gridFilepattern;
	/** Field _gridFileType. */
	private nl.ixvodex.fews.castor.types.GridFileEnumStringType _gridFileType;
	/** Field _parameterID. */
	private java.lang.String _parameterID;
	/** Field _locationID. */
	private java.lang.String _locationID;
	// -----------/
	// - Methods --/
	// -----------/
	/**
	 * Returns the value of field 'gridFileType'.
	 *
	 * @return GridFileEnumStringType
	 */
	public nl.ixvodex.fews.castor.types.GridFileEnumStringType getGridFileType() {
		// No constructor is declared, so all five fields start null. Grid file type is the only
		// field limited to a fixed set of values; the others are free strings.
		return this._gridFileType;
	} // -- nl.ixvodex.fews.castor.types.GridFileEnumStringType
	  // getGridFileType()

	/**
	 * Returns the value of field 'gridFilepattern'.
	 *
	 * @return String
	 */
	public java.lang.String getGridFilepattern() {
		// The pattern is stored as given. Nothing here checks its syntax or matches it against
		// files.
		return this._gridFilepattern;
	} // -- java.lang.String getGridFilepattern()

	/**
	 * Returns the value of field 'locationID'.
	 *
	 * @return String
	 */
	public java.lang.String getLocationID() {
		return this._locationID;
	} // -- java.lang.String getLocationID()

	/**
	 * Returns the value of field 'mapStackXMLFile'.
	 *
	 * @return String
	 */
	public java.lang.String getMapStackXMLFile() {
		return this._mapStackXMLFile;
	} // -- java.lang.String getMapStackXMLFile()

	/**
	 * Returns the value of field 'parameterID'.
	 *
	 * @return String
	 */
	public java.lang.String getParameterID() {
		return this._parameterID;
	} // -- java.lang.String getParameterID()

	public boolean isValid() {
		try {
			// Only ValidationException is turned into false. Other exceptions from validation
			// still reach the caller.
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
	 * Sets the value of field 'gridFileType'.
	 *
	 * @param gridFileType
	 *            the value of field 'gridFileType'.
	 */
	public void setGridFileType(
			final nl.ixvodex.fews.castor.types.GridFileEnumStringType gridFileType) {
		// Accepts null, which clears the type. No other value outside GridFileEnumStringType can
		// be stored.
		this._gridFileType = gridFileType;
	} // -- void setGridFileType(nl.ixvodex.fews.castor.types.GridFileEnumStringType)

	/**
	 * Sets the value of field 'gridFilepattern'.
	 *
	 * @param gridFilepattern
	 *            the value of field 'gridFilepattern'.
	 */
	public void setGridFilepattern(final java.lang.String gridFilepattern) {
		this._gridFilepattern = gridFilepattern;
	} // -- void setGridFilepattern(java.lang.String)

	/**
	 * Sets the value of field 'locationID'.
	 *
	 * @param locationID
	 *            the value of field 'locationID'.
	 */
	public void setLocationID(final java.lang.String locationID) {
		this._locationID = locationID;
	} // -- void setLocationID(java.lang.String)

	/**
	 * Sets the value of field 'mapStackXMLFile'.
	 *
	 * @param mapStackXMLFile
	 *            the value of field 'mapStackXMLFile'.
	 */
	public void setMapStackXMLFile(final java.lang.String mapStackXMLFile) {
		// Stored as given. The file name is not checked or opened here.
		this._mapStackXMLFile = mapStackXMLFile;
	} // -- void setMapStackXMLFile(java.lang.String)

	/**
	 * Sets the value of field 'parameterID'.
	 *
	 * @param parameterID
	 *            the value of field 'parameterID'.
	 */
	public void setParameterID(final java.lang.String parameterID) {
		this._parameterID = parameterID;
	} // -- void setParameterID(java.lang.String)

	/**
	 * Method unmarshalPiMapStackFileComplexType.
	 *
	 * @param reader
	 * @return PiMapStackFileComplexType
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown
	 *             during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public static nl.ixvodex.fews.castor.PiMapStackFileComplexType unmarshalPiMapStackFileComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Returns a new object read from the reader. Existing instances are not changed.
		return (nl.ixvodex.fews.castor.PiMapStackFileComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PiMapStackFileComplexType.class, reader);
	} // -- nl.ixvodex.fews.castor.PiMapStackFileComplexType
	  // unmarshalPiMapStackFileComplexType(java.io.Reader)

	/**
	 *
	 *
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Schema rules are checked only here and in isValid(). The setters store values unchecked,
		// including null.
		validator.validate(this);
	} // -- void validate()

}

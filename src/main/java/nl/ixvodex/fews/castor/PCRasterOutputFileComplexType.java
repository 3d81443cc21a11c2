package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.PCRasterOutputFileTypeEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class PCRasterOutputFileComplexType.
 */
public class PCRasterOutputFileComplexType implements java.io.Serializable {
	
	
	
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Type of output file
	 */
	private PCRasterOutputFileTypeEnumStringType _fileType;

	/**
	 * Output file.
	 */
	private String _file;

	/**
	 * Filename of the XML output file
	 */
	private String _xmlFile;

	/**
	 * filename of the conversion file
	 */
	private String _conversionFile;

	/**
	 * parameterID of the output map.
	 */
	private String _parameterID;

	/**
	 * location id prefix
	 */
	private String _locationIdPrefix;


	// ----------------/
	// - Constructors -
	// ----------------/

	public PCRasterOutputFileComplexType() {
		// All six fields start as null and no setter checks its argument. Missing or empty values
		// therefore surface only when validate() or marshal() runs.
		super();
	}


	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Returns the value of field 'conversionFile'.
	 * 
	 * @return the value of field 'ConversionFile'.
	 */
	public String getConversionFile() {
		return this._conversionFile;
	}

	/**
	 * Returns the value of field 'file'.
	 * 
	 * @return the value of field 'File'.
	 */
	public String getFile() {
		return this._file;
	}

	/**
	 * Returns the value of field 'fileType'. The field 'fileType'
	 * has the following description: Type of output file
	 * 
	 * @return the value of field 'FileType'.
	 */
	public PCRasterOutputFileTypeEnumStringType getFileType() {
		// Returns null until setFileType is called; there is no default file type.
		return this._fileType;
	}

	/**
	 * Returns the value of field 'locationIdPrefix'.
	 * 
	 * @return the value of field 'LocationIdPrefix'.
	 */
	public String getLocationIdPrefix() {
		return this._locationIdPrefix;
	}

	/**
	 * Returns the value of field 'parameterID'. The field
	 * 'parameterID' has the following description: parameterID
	 * of the output map.
	 * 
	 * @return the value of field 'ParameterID'.
	 */
	public String getParameterID() {
		return this._parameterID;
	}

	/**
	 * Returns the value of field 'xmlFile'.
	 * 
	 * @return the value of field 'XmlFile'.
	 */
	public String getXmlFile() {
		return this._xmlFile;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the
	 * schema
	 */
	public boolean isValid() {
		try {
			// Any ValidationException becomes false and its message is dropped. Call validate() to
			// see why an instance is rejected.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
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
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Marshalling also validates, as the throws clause states, so an incomplete instance fails
		// here.
		Marshaller.marshal(this, out);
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
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'conversionFile'.
	 * 
	 * @param conversionFile the value of field 'conversionFile'.
	 */
	public void setConversionFile(final String conversionFile) {
		this._conversionFile = conversionFile;
	}

	/**
	 * Sets the value of field 'file'.
	 * 
	 * @param file the value of field 'file'.
	 */
	public void setFile(final String file) {
		this._file = file;
	}

	/**
	 * Sets the value of field 'fileType'. The field 'fileType'
	 * has the following description: Type of output file
	 * 
	 * @param fileType the value of field 'fileType'.
	 */
	public void setFileType(final PCRasterOutputFileTypeEnumStringType fileType) {
		// Object-valued fields like this one use null for "not set", so no has-flag is kept.
		// Passing null clears the file type.
		this._fileType = fileType;
	}

	/**
	 * Sets the value of field 'locationIdPrefix'.
	 * 
	 * @param locationIdPrefix the value of field 'locationIdPrefix'.
	 */
	public void setLocationIdPrefix(final String locationIdPrefix) {
		this._locationIdPrefix = locationIdPrefix;
	}

	/**
	 * Sets the value of field 'parameterID'. The field
	 * 'parameterID' has the following description: parameterID
	 * of the output map.
	 * 
	 * @param parameterID the value of field 'parameterID'.
	 */
	public void setParameterID(final String parameterID) {
		this._parameterID = parameterID;
	}

	/**
	 * Sets the value of field 'xmlFile'.
	 * 
	 * @param xmlFile the value of field 'xmlFile'.
	 */
	public void setXmlFile(final String xmlFile) {
		this._xmlFile = xmlFile;
	}

	/**
	 * Method unmarshalPCRasterOutputFileComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.PCRasterOutputFileComplexType
	 */
	public static nl.ixvodex.fews.castor.PCRasterOutputFileComplexType unmarshalPCRasterOutputFileComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class argument tells Castor which type to build, which is what makes this cast hold.
		return (nl.ixvodex.fews.castor.PCRasterOutputFileComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PCRasterOutputFileComplexType.class,
				reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}

}

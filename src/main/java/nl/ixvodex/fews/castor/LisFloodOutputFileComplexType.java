/*
 * Stores the seven values of one output-file entry as a plain serializable bean: a file type held
 * as LisFloodOutputFileTypeEnumStringType and six strings. Each setter assigns its argument as
 * given, with no check or conversion, so null or empty strings are kept. Which values must be
 * present is decided by the companion descriptor's validation, not here.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LisFloodOutputFileTypeEnumStringType;

/**
 * Class LisFloodOutputFileComplexType: one LisFlood output file of the adapter files, with its
 * type, the PI xml file it is converted to and the optional conversion file and ids.
 */
public class LisFloodOutputFileComplexType implements java.io.Serializable {

	private LisFloodOutputFileTypeEnumStringType _fileType;

	private String _file;

	private String _xmlFile;

	private String _conversionFile;

	private String _parameterID;

	private String _locationID;

	private String _locationIdPrefix;

	/**
	 * Leaves every field null. Castor creates the object through this no-argument constructor and
	 * then fills it through the setters.
	 */
	public LisFloodOutputFileComplexType() {
		super();
	}

	public LisFloodOutputFileTypeEnumStringType getFileType() {
		return this._fileType;
	}

	public void setFileType(final LisFloodOutputFileTypeEnumStringType fileType) {
		this._fileType = fileType;
	}

	public String getFile() {
		return this._file;
	}

	public void setFile(final String file) {
		this._file = file;
	}

	public String getXmlFile() {
		return this._xmlFile;
	}

	public void setXmlFile(final String xmlFile) {
		this._xmlFile = xmlFile;
	}

	public String getConversionFile() {
		return this._conversionFile;
	}

	public void setConversionFile(final String conversionFile) {
		this._conversionFile = conversionFile;
	}

	public String getParameterID() {
		return this._parameterID;
	}

	public void setParameterID(final String parameterID) {
		this._parameterID = parameterID;
	}

	public String getLocationID() {
		return this._locationID;
	}

	public void setLocationID(final String locationID) {
		this._locationID = locationID;
	}

	public String getLocationIdPrefix() {
		return this._locationIdPrefix;
	}

	public void setLocationIdPrefix(final String locationIdPrefix) {
		this._locationIdPrefix = locationIdPrefix;
	}
}

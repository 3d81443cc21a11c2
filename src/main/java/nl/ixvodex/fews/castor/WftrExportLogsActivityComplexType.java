package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class WftrExportLogsActivityComplexType.
 * 
 */
@SuppressWarnings("serial")
public class WftrExportLogsActivityComplexType implements Serializable {


	private String _description;

	/**
	 * Per its descriptor, exportFile is the only required element, so validate() fails while it is
	 * null.
	 */
	private String _exportFile;

	/**
	 * logLevel starts as INFO, so a freshly built instance holds INFO rather than null.
	 */
	private LogLevelEnumStringType _logLevel = LogLevelEnumStringType.valueOf("INFO");

	private String _moduleInstanceId;


	public WftrExportLogsActivityComplexType() {
		super();
		// The constructor assigns the same INFO value again. setLogLevel accepts null and replaces
		// this default.
		setLogLevel(LogLevelEnumStringType.valueOf("INFO"));
	}


	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return String
	 * @return the value of field 'Description'.
	 */
	public String getDescription() {
		return this._description;
	}

	/**
	 * Returns the value of field 'exportFile'.
	 * 
	 * @return String
	 * @return the value of field 'ExportFile'.
	 */
	public String getExportFile() {
		return this._exportFile;
	}

	/**
	 * Returns the value of field 'logLevel'.
	 * 
	 * @return LogLevelEnumStringType
	 * @return the value of field 'LogLevel'.
	 */
	public LogLevelEnumStringType getLogLevel() {
		return this._logLevel;
	}

	/**
	 * Returns the value of field 'moduleInstanceId'.
	 * 
	 * @return String
	 * @return the value of field 'ModuleInstanceId'.
	 */
	public String getModuleInstanceId() {
		return this._moduleInstanceId;
	}
	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Returns false only for a ValidationException. Other exceptions thrown during validation
		// propagate.
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}


	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final Writer out) throws MarshalException, ValidationException {
		// The declared ValidationException lets descriptor rules, such as the exportFile pattern,
		// abort marshalling.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(final String description) {
		this._description = description;
	}

	/**
	 * Sets the value of field 'exportFile'.
	 * 
	 * @param exportFile the value of field 'exportFile'.
	 */
	public void setExportFile(final String exportFile) {
		this._exportFile = exportFile;
	}

	/**
	 * Sets the value of field 'logLevel'.
	 * 
	 * @param logLevel the value of field 'logLevel'.
	 */
	public void setLogLevel(final LogLevelEnumStringType logLevel) {
		this._logLevel = logLevel;
	}

	/**
	 * Sets the value of field 'moduleInstanceId'.
	 * 
	 * @param moduleInstanceId the value of field 'moduleInstanceId'.
	 */
	public void setModuleInstanceId(final String moduleInstanceId) {
		this._moduleInstanceId = moduleInstanceId;
	}

	/**
	 * Method unmarshalWftrExportLogsActivityComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         WftrExportLogsActivityComplexType
	 */
	public static  WftrExportLogsActivityComplexType unmarshalWftrExportLogsActivityComplexType(final Reader reader)
			throws MarshalException, ValidationException {
		// The cast holds because Castor is asked for this exact class.
		return (WftrExportLogsActivityComplexType) Unmarshaller.unmarshal(WftrExportLogsActivityComplexType.class,
				reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException if this object is an invalid instance
	 * according to the schema
	 */
	public void validate() throws ValidationException {
		// Checks run through the class descriptor, covering the required exportFile and its
		// 255-character limit.
		new Validator().validate(this);
	}

}

package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SouthernTransferFunctionsFolderNamesComplexType.
 */
public class SouthernTransferFunctionsFolderNamesComplexType
    implements java.io.Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private String _configDir;

	/**
	 * Like configDir, every folder field stays null until it is set or unmarshalled. The empty
	 * constructor assigns none of them and no getter falls back to a default.
	 */
	private String _workDir;

	private String _moduleDir;

	private String _importDir;

private String _exportDir;

	//----------------/
	//- Constructors -/
	//----------------/

	public SouthernTransferFunctionsFolderNamesComplexType() {
	}


	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'importDir'.
	 * 
	 * @return String
	 * @return the value of field 'importDir'.
	 */
	public String getImportDir() {
		return this._importDir;
	}

	/**
	 * Returns the value of field 'moduleDir'.
	 * 
	 * @return String
	 * @return the value of field 'moduleDir'.
	 */
	public String getModuleDir() {
		return this._moduleDir;
	}

	/**
	 * Returns the value of field 'workDir'.
	 * 
	 * @return String
	 * @return the value of field 'workDir'.
	 */
	public String getWorkDir() {
		return this._workDir;
	}

	public String getConfigDir() {
		return _configDir;
	}

	public void setConfigDir(String configDir) {
		_configDir = configDir;
	}

	public void setExportDir(String exportDir) {
		_exportDir = exportDir;
	}

	/**
	 * Returns the value of field 'exportDir'.
	 * 
	 * @return String
	 * @return the value of field 'exportDir'.
	 */
	public String getExportDir() {
		return this._exportDir;
	}

	/**
	 * Validation failures are reported only as false, and the exception and its message are
	 * dropped.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException,
	org.exolab.castor.xml.ValidationException {
		// ValidationException is declared because Castor may check the object before writing, so
		// an invalid instance can fail here.
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException,
	org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'importDir'.
	 * 
	 * @param importDir the value of field 'importDir'.
	 */
	public void setImportDir(final String importDir) {
		this._importDir = importDir;
	}

	/**
	 * Sets the value of field 'moduleDir'.
	 * 
	 * @param moduleDir the value of field 'moduleDir'.
	 */
	public void setModuleDir(final String moduleDir) {
		this._moduleDir = moduleDir;
	}

	/**
	 * Sets the value of field 'workDir'.
	 * 
	 * @param workDir the value of field 'workDir'.
	 */
	public void setWorkDir(final String workDir) {
		this._workDir = workDir;
	}

	/**
	 * Method unmarshalSouthernTransferFunctionsFolderNamesComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType
	 */
	public static nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType unmarshalSouthernTransferFunctionsFolderNamesComplexType(
			final java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException,
	org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is given as the unmarshal target. Bad input fails with
		// MarshalException or ValidationException.
		return (nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.SouthernTransferFunctionsFolderNamesComplexType.class,
						reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator each time, so no state is shared between calls.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * File names of the HBV model run. The descriptor limits each string element to 255 characters
 * with no leading or trailing whitespace, and resFile is the only required element.
 */
public class HbvModelFilesComplexType implements Serializable {


	private String _hbvInitializationFile;

	private String _ptqFile;

	private String _damFlowFile;

	private String _resFile;

	private String _logFile;

	private HbvModelPropertiesFilesComplexType _propertiesFile;

	/**
	 * Defaults to true even while _has_deleteDosptqFile is false. So getDeleteDosptqFile returns
	 * true for a value that was never set or read.
	 */
	private boolean _deleteDosptqFile = true;

	/**
	 * keeps track of state for field: _deleteDosptqFile
	 */
	private boolean _has_deleteDosptqFile;

	public HbvModelFilesComplexType() {
		super();
	}

	/**
	 * Method deleteDeleteDosptqFile
	 */
	public void deleteDeleteDosptqFile() {
		// Only the presence flag is cleared. _deleteDosptqFile keeps its last value, so
		// getDeleteDosptqFile still returns it, but the descriptor then writes no deleteDosptqFile
		// element.
		this._has_deleteDosptqFile= false;
	}

	/**	Returns the value of field 'damFlowFile'. */
	public String getDamFlowFile() {
		return this._damFlowFile;
	}

	/**
	 * Gibt zurück, ob die temporäre Rückfluss-Datei nach der Modelläufen gelöscht werden sollte (DEFAULT: true)
	 *
	 * @return boolean
	 */
	public boolean getDeleteDosptqFile() {
		return this._deleteDosptqFile;
	}

	/**	Returns the value of field 'hbvInitializationFile'.	  */
	public String getHbvInitializationFile() {
		return this._hbvInitializationFile;
	}

	/**	Returns the value of field 'logFile'. */
	public String getLogFile() {
		return this._logFile;
	}

	public HbvModelPropertiesFilesComplexType getPropertiesFile() {
		return this._propertiesFile;
	}

	/**	Returns the value of field 'ptqFile'.	  */
	public String getPtqFile() {
		return this._ptqFile;
	}

	/**	Returns the value of field 'resFile'.	  */
	public String getResFile() {
		return this._resFile;
	}

	/**	Method hasDeleteDosptqFile */
	public boolean hasDeleteDosptqFile() {
		// False until setDeleteDosptqFile runs, and again after deleteDeleteDosptqFile. While
		// false, the descriptor's getValue yields null and the element is left out.
		return this._has_deleteDosptqFile;
	}

	/**	 Method isValid.
	 *  @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			this.validate();
		}
		catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 *  Method marshal.
	 * @param out
	 */
	public void marshal(final Writer out)
	throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 *  Method marshal.
	 * @param handler
	 */
	public void marshal(final ContentHandler handler)
	throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**	Sets the value of field 'damFlowFile'. */
	public void setDamFlowFile(final String damFlowFile) {
		this._damFlowFile = damFlowFile;
	}

	/**
	 * Setzt ob die temporäre Rückfluss-Datei nach der Modelläufen gelöscht werden sollte  (DEFAULT: true)
	 *
	 * @param deleteDosptqFile the value of field
	 */
	public void setDeleteDosptqFile(final boolean deleteDosptqFile) {
		this._deleteDosptqFile = deleteDosptqFile;
		// The value is marked present so it is marshalled, even when it equals the default true.
		this._has_deleteDosptqFile= true;
	}

	/**	Sets the value of field 'hbvInitializationFile'.  */
	public void setHbvInitializationFile(final String hbvInitializationFile) {
		this._hbvInitializationFile = hbvInitializationFile;
	}

	/**	Sets the value of field 'logFile'.	  */
	public void setLogFile(final String logFile) {
		this._logFile = logFile;
	}

	/**	Sets the value of field 'propertiesFile'.  */
	public void setPropertiesFile(final HbvModelPropertiesFilesComplexType propertiesFile) {
		this._propertiesFile = propertiesFile;
	}

	/**	Sets the value of field 'ptqFile'. */
	public void setPtqFile(final String ptqFile) {
		this._ptqFile = ptqFile;
	}

	/**	Sets the value of field 'resFile'. */
	public void setResFile(final String resFile) {
		this._resFile = resFile;
	}

	/**
	 * Method unmarshal.
	 *  @param reader
	 *  @return  the unmarshaled HbvModelFilesComplexType
	 */
	public static HbvModelFilesComplexType unmarshalHbvModelFilesComplexType(final Reader reader)
	throws MarshalException, ValidationException {
		return (HbvModelFilesComplexType) Unmarshaller.unmarshal(HbvModelFilesComplexType.class, reader);
	}

	/**	Method validate.	 */
	public void validate()
	throws ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}

}

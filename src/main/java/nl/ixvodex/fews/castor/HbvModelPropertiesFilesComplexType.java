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
 * Names of the HBV property files. Every field starts with a default, so an instance built with no
 * XML content still names all four files.
 */
public class HbvModelPropertiesFilesComplexType implements Serializable {


	private String _infoFile = "info.par";

	private String _ptqwFile = "ptqw.key";

	private String _seqFile = "seq.par";

	private String _damFile = "dam.key";

	/**
	 * The setter calls repeat the field initialisers. Change both places together when a default
	 * changes.
	 */
	public HbvModelPropertiesFilesComplexType() {
		super();
		setInfoFile("info.par");
		setPtqwFile("ptqw.key");
		setSeqFile("seq.par");
		setDamFile("dam.key");
	}

	/**	Returns the value of field 'damFile'. */
	public String getDamFile() {
		return this._damFile;
	}

	/**	Returns the value of field 'infoFile'.	  */
	public String getInfoFile() {
		return this._infoFile;
	}

	/**	Returns the value of field 'ptqwFile'.	  */
	public String getPtqwFile() {
		return this._ptqwFile;
	}

	/**	Returns the value of field 'seqFile'.	  */
	public String getSeqFile() {
		return this._seqFile;
	}

	/**	Method isValid.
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

	/**	Sets the value of field 'damFile'.  */
	public void setDamFile(final String damFile) {
		// Null is stored as is and replaces the default; no check happens until validate runs.
		this._damFile = damFile;
	}

	/**	Sets the value of field 'infoFile'.	 */
	public void setInfoFile(final String infoFile) {
		this._infoFile = infoFile;
	}

	/**	Sets the value of field 'ptqwFile'. */
	public void setPtqwFile(final String ptqwFile) {
		this._ptqwFile = ptqwFile;
	}

	/**	Sets the value of field 'seqFile'. */
	public void setSeqFile(final String seqFile) {
		// Setting a name does not change the other three defaults; each file name is independent.
		this._seqFile = seqFile;
	}

	/**
	 * Method unmarshal.
	 * @param reader
	 * @return
	 * 		the unmarshaled HbvModelPropertiesFilesComplexType
	 */
	public static HbvModelPropertiesFilesComplexType unmarshalHbvModelPropertiesFilesComplexType(final Reader reader)
	throws MarshalException, ValidationException {
		return (HbvModelPropertiesFilesComplexType) Unmarshaller.unmarshal(HbvModelPropertiesFilesComplexType.class, reader);
	}

	/**
	 * Method validate.
	 */
	public void validate()
	throws ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}

}

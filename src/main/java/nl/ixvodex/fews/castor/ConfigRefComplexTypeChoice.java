package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class ConfigRefComplexTypeChoice.
 */
public class ConfigRefComplexTypeChoice implements Serializable {
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _refFileNamesFolder
	 */
	private java.lang.String _refFileNamesFolder;

	/**
	 * Field _configRefComplexTypeChoiceSequence
	 */
	private ConfigRefComplexTypeChoiceSequence _configRefComplexTypeChoiceSequence;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ConfigRefComplexTypeChoice() {
		// Both branches start null. The descriptor declares them as a choice, so a valid instance
		// is expected to carry only one of them.
		super();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Returns the value of field 'configRefComplexTypeChoiceSequence'.
	 * 
	 * @return the value of field 'ConfigRefComplexTypeChoiceSequence'.
	 */
	public ConfigRefComplexTypeChoiceSequence getConfigRefComplexTypeChoiceSequence() {
		// Null whenever the folder branch is used instead.
		return this._configRefComplexTypeChoiceSequence;
	}

	/**
	 * Returns the value of field 'refFileNamesFolder'.
	 * 
	 * @return the value of field 'RefFileNamesFolder'.
	 */
	public java.lang.String getRefFileNamesFolder() {
		// Null whenever the sequence branch is used instead.
		return this._refFileNamesFolder;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			// Turns a validation failure, such as both branches set or neither set, into false.
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws IOException
	 *             if an IOException occurs during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'configRefComplexTypeChoiceSequence'.
	 * 
	 * @param configRefComplexTypeChoiceSequence
	 *            the value of field 'configRefComplexTypeChoiceSequence'.
	 */
	public void setConfigRefComplexTypeChoiceSequence(
			final ConfigRefComplexTypeChoiceSequence configRefComplexTypeChoiceSequence) {
		// Setting this does not clear refFileNamesFolder; keeping only one branch set is up to the
		// caller.
		this._configRefComplexTypeChoiceSequence = configRefComplexTypeChoiceSequence;
	}

	/**
	 * Sets the value of field 'refFileNamesFolder'.
	 * 
	 * @param refFileNamesFolder
	 *            the value of field 'refFileNamesFolder'.
	 */
	public void setRefFileNamesFolder(final java.lang.String refFileNamesFolder) {
		// Setting this does not clear the sequence branch; the caller must null the other branch
		// for the choice to hold.
		this._refFileNamesFolder = refFileNamesFolder;
	}

	/**
	 * Method unmarshalConfigRefComplexTypeChoice.
	 * 
	 * @param reader
	 * @return the unmarshaled ConfigRefComplexTypeChoice
	 * @throws MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public static nl.ixvodex.fews.castor.ConfigRefComplexTypeChoice unmarshalConfigRefComplexTypeChoice(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class is passed explicitly, so the result can be cast to this type.
		return (nl.ixvodex.fews.castor.ConfigRefComplexTypeChoice) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.ConfigRefComplexTypeChoice.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Fails when the choice rule or a nested field rule is broken.
		new Validator().validate(this);
	}
}

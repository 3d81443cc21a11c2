package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class FunctionWithModuleParameterBaseComplexType.
 */
@SuppressWarnings("serial")
public class FunctionWithModuleParameterBaseComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType
		implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _moduleParameterFile.
	 */
	private java.lang.String _moduleParameterFile;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public FunctionWithModuleParameterBaseComplexType() {
		// Inherited fields are set up by the base constructor. moduleParameterFile starts null.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'moduleParameterFile'.
	 *
	 * @return the value of field 'ModuleParameterFile'.
	 */
	public java.lang.String getModuleParameterFile() {
		// Returns null when no moduleParameterFile element was read or set.
		return _moduleParameterFile;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	@Override
	public boolean isValid() {
		// Only a ValidationException becomes false. Other exceptions from validate() still reach
		// the caller.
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
	@Override
	public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
		// The object is written using its runtime class, so a subclass instance marshals with that
		// subclass's fields.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	@Override
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException,
			ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'moduleParameterFile'.
	 *
	 * @param moduleParameterFile
	 *            the value of field 'moduleParameterFile'.
	 */
	public void setModuleParameterFile(final java.lang.String moduleParameterFile) {
		// Accepts any string, including an empty one. The minimum length of 1 from the descriptor
		// is checked only when validate() runs.
		_moduleParameterFile = moduleParameterFile;
	}

	/**
	 * Method unmarshalFunctionWithModuleParameterBaseComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled FunctionWithModuleParameterBaseComplexType
	 */
	public static nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType unmarshalFunctionWithModuleParameterBaseComplexType(
			final java.io.Reader reader) throws MarshalException, ValidationException {
		// The cast holds because the unmarshaller is asked for this exact class.
		return (nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType.class, reader);
	}

	/**
	 * Method validate.
	 */
	@Override
	public void validate() throws ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}

}

package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * An FEWS function element, which uses a table of coefficient to perform a
 * transformation, that requires one explicit input variable.
 *
 */
@SuppressWarnings("serial")
public class FunctionWithCoefficientSetBaseComplexType extends
		nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _limitVariable.
	 */
	private nl.ixvodex.fews.castor.InputVariableComplexType _limitVariable;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public FunctionWithCoefficientSetBaseComplexType() {
		// Inherited fields are set up by the base constructor. limitVariable starts null.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'limitVariable'.
	 *
	 * @return the value of field 'LimitVariable'.
	 */
	public nl.ixvodex.fews.castor.InputVariableComplexType getLimitVariable() {
		// Returns null when no limitVariable element was read or set.
		return this._limitVariable;
	}

	/**
	 * Method isValid.
	 *
	 * @return true if this object is valid according to the schema
	 */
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
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException,
			ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'limitVariable'.
	 *
	 * @param limitVariable
	 *            the value of field 'limitVariable'.
	 */
	public void setLimitVariable(final nl.ixvodex.fews.castor.InputVariableComplexType limitVariable) {
		// Stores the reference without copying, so later changes to the argument show up here.
		this._limitVariable = limitVariable;
	}

	/**
	 * Method unmarshalFunctionWithCoefficientSetBaseComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled FunctionWithCoefficientSetBaseComplexType
	 */
	public static nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType unmarshalFunctionWithCoefficientSetBaseComplexType(
			final java.io.Reader reader) throws MarshalException, ValidationException {
		// The cast holds because the unmarshaller is asked for this exact class.
		return (nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType.class,
						reader);
	}

	/**
	 * Method validate.
	 */
	public void validate() throws ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}

}

package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound holder for one parameter id function mapping. It holds an internal qualifier with
 * four numbered variants, an external parameter function, and an external qualifier function with
 * four numbered variants.
 */
public class ParameterIdFunctionMapComplexType implements java.io.Serializable {

	/**
	 * The unnumbered qualifier and the numbered ones 1 to 4 are separate fields, not an array.
	 * Each must be set and read on its own.
	 */
	private String _internalQualifier;

	private String _internalQualifier1;

	private String _internalQualifier2;

	private String _internalQualifier3;

	private String _internalQualifier4;

	/**
	 * Function strings are stored verbatim. Nothing in this class parses or checks them.
	 */
	private String _externalParameterFunction;

	private String _externalQualifierFunction;

	private String _externalQualifierFunction1;

	private String _externalQualifierFunction2;

	private String _externalQualifierFunction3;

	private String _externalQualifierFunction4;

	/**
	 * No defaults are assigned, so every field stays null until it is set or unmarshalled.
	 */
	public ParameterIdFunctionMapComplexType() {
		super();
	}

	public String getExternalParameterFunction() {
		return _externalParameterFunction;
	}

	public String getExternalQualifierFunction() {
		return _externalQualifierFunction;
	}

	/**
	 * Returns the value of field 'externalQualifierFunction1'.
	 * 
	 * @return the value of field 'externalQualifierFunction1'.
	 */
	public String getExternalQualifierFunction1() {
		return _externalQualifierFunction1;
	}

	/**
	 * Returns the value of field 'externalQualifierFunction2'.
	 * 
	 * @return the value of field 'externalQualifierFunction2'.
	 */
	public String getExternalQualifierFunction2() {
		return _externalQualifierFunction2;
	}

	/**
	 * Returns the value of field 'externalQualifierFunction3'.
	 * 
	 * @return the value of field 'externalQualifierFunction3'.
	 */
	public String getExternalQualifierFunction3() {
		return _externalQualifierFunction3;
	}

	/**
	 * Returns the value of field 'externalQualifierFunction4'.
	 * 
	 * @return the value of field 'externalQualifierFunction4'.
	 */
	public String getExternalQualifierFunction4() {
		return _externalQualifierFunction4;
	}

	/**
	 * Returns the value of field 'internalQualifier'.
	 * 
	 * @return the value of field 'internalQualifier'.
	 */
	public String getInternalQualifier() {
		return _internalQualifier;
	}

	/**
	 * Returns the value of field 'internalQualifier1'.
	 * 
	 * @return the value of field 'internalQualifier1'.
	 */
	public String getInternalQualifier1() {
		return _internalQualifier1;
	}

	/**
	 * Returns the value of field 'internalQualifier2'.
	 * 
	 * @return the value of field 'internalQualifier2'.
	 */
	public String getInternalQualifier2() {
		return _internalQualifier2;
	}

	/**
	 * Returns the value of field 'internalQualifier3'.
	 * 
	 * @return the value of field 'internalQualifier3'.
	 */
	public String getInternalQualifier3() {
		return _internalQualifier3;
	}

	/**
	 * Returns the value of field 'internalQualifier4'.
	 * 
	 * @return the value of field 'internalQualifier4'.
	 */
	public String getInternalQualifier4() {
		return _internalQualifier4;
	}

	/**
	 * Only ValidationException is turned into false. Any other exception from the validator still
	 * propagates.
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
	 * Writes this object as XML through Castor. The throws clause allows ValidationException, so
	 * writing can fail on an instance that does not validate.
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	public void setExternalParameterFunction(String externalParameterFunction) {
		this._externalParameterFunction = externalParameterFunction;
	}

	public void setExternalQualifierFunction(String externalQualifierFunction) {
		this._externalQualifierFunction = externalQualifierFunction;
	}

	/**
	 * Sets the value of field 'externalQualifierFunction1'.
	 * 
	 * @param externalQualifierFunction1
	 *            the value of field 'externalQualifierFunction1'.
	 */
	public void setExternalQualifierFunction1(String externalQualifierFunction1) {
		this._externalQualifierFunction1 = externalQualifierFunction1;
	}

	/**
	 * Sets the value of field 'externalQualifierFunction2'.
	 * 
	 * @param externalQualifierFunction2
	 *            the value of field 'externalQualifierFunction2'.
	 */
	public void setExternalQualifierFunction2(String externalQualifierFunction2) {
		this._externalQualifierFunction2 = externalQualifierFunction2;
	}

	/**
	 * Sets the value of field 'externalQualifierFunction3'.
	 * 
	 * @param externalQualifierFunction3
	 *            the value of field 'externalQualifierFunction3'.
	 */
	public void setExternalQualifierFunction3(String externalQualifierFunction3) {
		this._externalQualifierFunction3 = externalQualifierFunction3;
	}

	/**
	 * Sets the value of field 'externalQualifierFunction4'.
	 * 
	 * @param externalQualifierFunction4
	 *            the value of field 'externalQualifierFunction4'.
	 */
	public void setExternalQualifierFunction4(String externalQualifierFunction4) {
		this._externalQualifierFunction4 = externalQualifierFunction4;
	}

	/**
	 * Sets the value of field 'internalQualifier'.
	 * 
	 * @param internalQualifier
	 *            the value of field 'internalQualifier'.
	 */
	public void setInternalQualifier(String internalQualifier) {
		this._internalQualifier = internalQualifier;
	}

	/**
	 * Sets the value of field 'internalQualifier1'.
	 * 
	 * @param internalQualifier1
	 *            the value of field 'internalQualifier1'.
	 */
	public void setInternalQualifier1(String internalQualifier1) {
		this._internalQualifier1 = internalQualifier1;
	}

	/**
	 * Sets the value of field 'internalQualifier2'.
	 * 
	 * @param internalQualifier2
	 *            the value of field 'internalQualifier2'.
	 */
	public void setInternalQualifier2(String internalQualifier2) {
		this._internalQualifier2 = internalQualifier2;
	}

	/**
	 * Sets the value of field 'internalQualifier3'.
	 * 
	 * @param internalQualifier3
	 *            the value of field 'internalQualifier3'.
	 */
	public void setInternalQualifier3(String internalQualifier3) {
		this._internalQualifier3 = internalQualifier3;
	}

	/**
	 * Sets the value of field 'internalQualifier4'.
	 * 
	 * @param internalQualifier4
	 *            the value of field 'internalQualifier4'.
	 */
	public void setInternalQualifier4(String internalQualifier4) {
		this._internalQualifier4 = internalQualifier4;
	}

	/**
	 * Reads a new instance from reader. The cast holds because this class is passed as the target
	 * type.
	 */
	public static ParameterIdFunctionMapComplexType unmarshalParameterIdFunctionMapComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (ParameterIdFunctionMapComplexType) Unmarshaller.unmarshal(
				ParameterIdFunctionMapComplexType.class, reader);
	}

	/**
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator is created on each call, so nothing is kept between validations.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}

package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Class MultipleTableLookupComplexType.
 */
public class MultipleTableLookupComplexType extends FunctionWithCoefficientSetBaseComplexType implements Serializable {
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private InputVariableComplexType			_rowIndexLookupVariable;

	private InputVariableComplexType			_columnIndexLookupVariable;

	/**
	 * The choice object is held by reference and is null until it is set, so callers must check it
	 * before reading coefficient sets through it.
	 */
	private MultipleTableLookupComplexTypeChoice	_multipleTableLookupComplexTypeChoice;

	private OutputVariableComplexType			_output;

	/**
	 * This is the default implementation class name. The constructor stores the same value again.
	 */
	private String								_className	= "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.MultipleTableLookupFunction";

	//----------------/
	//- Constructors -/
	//----------------/

	public MultipleTableLookupComplexType() {
		super();
		// Field initializers run only after super() returns. This call therefore comes after
		// anything the base constructor stored through setClassName, and it leaves the default in
		// place.
		setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.MultipleTableLookupFunction");
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Returns the value of field 'className'.
	 * 
	 * @return String
	 * @return the value of field 'className'.
	 */
	@Override
	public String getClassName() {
		// Reads this class's own field. Because of the override, any class name kept by the base
		// type is not returned here.
		return _className;
	}

	/**
	 * Returns the value of field 'columnIndexLookupVariable'.
	 * 
	 * @return InputVariableComplexType
	 * @return the value of field 'columnIndexLookupVariable'.
	 */
	public InputVariableComplexType getColumnIndexLookupVariable() {
		return _columnIndexLookupVariable;
	}

	/**
	 * Returns the value of field
	 * 'multipleTableLookupComplexTypeChoice'.
	 * 
	 * @return MultipleTableLookupComplexTypeChoice
	 * @return the value of field 'multipleTableLookupComplexTypeChoice'.
	 */
	public MultipleTableLookupComplexTypeChoice getMultipleTableLookupComplexTypeChoice() {
		return _multipleTableLookupComplexTypeChoice;
	}

	/**
	 * Returns the value of field 'output'.
	 * 
	 * @return OutputVariableComplexType
	 * @return the value of field 'output'.
	 */
	public OutputVariableComplexType getOutput() {
		return _output;
	}

	/**
	 * Returns the value of field 'rowIndexLookupVariable'.
	 * 
	 * @return InputVariableComplexType
	 * @return the value of field 'rowIndexLookupVariable'.
	 */
	public InputVariableComplexType getRowIndexLookupVariable() {
		return _rowIndexLookupVariable;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	@Override
	public boolean isValid() {
		try {
			// Any ValidationException is turned into false here. Call validate() to get the
			// reason.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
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
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	@Override
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'className'. The field 'className' has
	 * a default value of
	 * 'nl.ixvodex.fews.system.plugin.transformationmodule
	 * .function.implementation.lookup.MultipleTableLookupFunction'
	 * 
	 * @param className
	 *            the value of field 'className'.
	 */
	@Override
	public void setClassName(final String className) {
		// Any string is accepted, including null. Nothing here checks that it names an existing
		// class.
		this._className = className;
	}

	/**
	 * Sets the value of field 'columnIndexLookupVariable'.
	 * 
	 * @param columnIndexLookupVariable
	 *            the value of field 'columnIndexLookupVariable'.
	 */
	public void setColumnIndexLookupVariable(final InputVariableComplexType columnIndexLookupVariable) {
		this._columnIndexLookupVariable = columnIndexLookupVariable;
	}

	/**
	 * Sets the value of field
	 * 'multipleTableLookupComplexTypeChoice'.
	 * 
	 * @param multipleTableLookupComplexTypeChoice
	 *            the value of field
	 *            'multipleTableLookupComplexTypeChoice'.
	 */
	public void setMultipleTableLookupComplexTypeChoice(
			final MultipleTableLookupComplexTypeChoice multipleTableLookupComplexTypeChoice) {
		this._multipleTableLookupComplexTypeChoice = multipleTableLookupComplexTypeChoice;
	}

	/**
	 * Sets the value of field 'output'.
	 * 
	 * @param output
	 *            the value of field 'output'.
	 */
	public void setOutput(final OutputVariableComplexType output) {
		this._output = output;
	}

	/**
	 * Sets the value of field 'rowIndexLookupVariable'.
	 * 
	 * @param rowIndexLookupVariable
	 *            the value of field 'rowIndexLookupVariable'.
	 */
	public void setRowIndexLookupVariable(final InputVariableComplexType rowIndexLookupVariable) {
		this._rowIndexLookupVariable = rowIndexLookupVariable;
	}

	/**
	 * Method unmarshalMultipleTableLookupComplexType.
	 * 
	 * @param reader
	 * @return MultipleTableLookupComplexType
	 */
	public static nl.ixvodex.fews.castor.MultipleTableLookupComplexType unmarshalMultipleTableLookupComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because the unmarshaller is given this class as the target type.
		return (nl.ixvodex.fews.castor.MultipleTableLookupComplexType)org.exolab.castor.xml.Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.MultipleTableLookupComplexType.class, reader);
	}

	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

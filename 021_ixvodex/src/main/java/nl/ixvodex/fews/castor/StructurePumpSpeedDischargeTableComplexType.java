package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * StructurePumpSpeedDischargeTableFunction
 */
public class StructurePumpSpeedDischargeTableComplexType extends
		FunctionWithCoefficientSetBaseComplexType implements Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private InputVariableComplexType _status;

	/**
	 * Speed input. Like status, it is plain state here, with no rules enforced by this class.
	 */
	private InputVariableComplexType _speed;

	/**
	 * Holds the coefficient alternative: a reference group, a list of coefficient sets, or
	 * coefficient set functions.
	 */
	private StructurePumpSpeedDischargeTableComplexTypeChoice _structurePumpSpeedDischargeTableComplexTypeChoice;

	/**
	 * Discharge output. It is null until set or unmarshalled.
	 */
	private OutputVariableComplexType _discharge;

	/**
	 * Field _className
	 */
	private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructurePumpSpeedDischargeTableFunction";

	// ----------------/
	// - Constructors -/
	// ----------------/

	public StructurePumpSpeedDischargeTableComplexType() {
		super();
		// Field initializers run after super() returns, so any value written into _className
		// during the base constructor is replaced by the initializer; this call then sets the same
		// name again.
		this.setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructurePumpSpeedDischargeTableFunction");
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'className'.
	 * 
	 * @return String
	 */
	@Override
	public String getClassName() {
		// Reads this class's own field; because both accessors are overridden, the base class's
		// class-name state is neither read nor written through them.
		return this._className;
	}

	/**
	 * Returns the value of field 'discharge'.
	 * 
	 * @return OutputVariableComplexType
	 */
	public OutputVariableComplexType getDischarge() {
		return this._discharge;
	}

	/**
	 * Returns the value of field 'speed'.
	 * 
	 * @return InputVariableComplexType
	 */
	public InputVariableComplexType getSpeed() {
		return this._speed;
	}

	/**
	 * Returns the value of field 'status'.
	 * 
	 * @return InputVariableComplexType
	 */
	public InputVariableComplexType getStatus() {
		return this._status;
	}

	/**
	 * Returns the value of field
	 * 'structurePumpSpeedDischargeTableComplexTypeChoice'.
	 * 
	 * @return StructurePumpSpeedDischargeTableComplexTypeChoice
	 */
	public StructurePumpSpeedDischargeTableComplexTypeChoice getStructurePumpSpeedDischargeTableComplexTypeChoice() {
		return this._structurePumpSpeedDischargeTableComplexTypeChoice;
	}

	/**
	 * Method isValid
	 * 
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isValid() {
		try {
			this.validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	@Override
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	@Override
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'className'.
	 * 
	 * @param className
	 *            the value of field 'className'.
	 */
	@Override
	public void setClassName(final String className) {
		// Accepts any string, including null, and stores it only in this class's field.
		this._className = className;
	}

	/**
	 * Sets the value of field 'discharge'.
	 * 
	 * @param discharge
	 *            the value of field 'discharge'.
	 */
	public void setDischarge(final OutputVariableComplexType discharge) {
		this._discharge = discharge;
	}

	/**
	 * Sets the value of field 'speed'.
	 * 
	 * @param speed
	 *            the value of field 'speed'.
	 */
	public void setSpeed(final InputVariableComplexType speed) {
		this._speed = speed;
	}

	/**
	 * Sets the value of field 'status'.
	 * 
	 * @param status
	 *            the value of field 'status'.
	 */
	public void setStatus(final InputVariableComplexType status) {
		this._status = status;
	}

	/**
	 * Sets the value of field
	 * 'structurePumpSpeedDischargeTableComplexTypeChoice'.
	 * 
	 * @param structurePumpSpeedDischargeTableComplexTypeChoice
	 *            the value of field
	 *            'structurePumpSpeedDischargeTableComplexTypeChoice'.
	 */
	public void setStructurePumpSpeedDischargeTableComplexTypeChoice(
			final StructurePumpSpeedDischargeTableComplexTypeChoice structurePumpSpeedDischargeTableComplexTypeChoice) {
		this._structurePumpSpeedDischargeTableComplexTypeChoice = structurePumpSpeedDischargeTableComplexTypeChoice;
	}

	/**
	 * Method
	 * unmarshalStructurePumpSpeedDischargeTableComplexType
	 * 
	 * 
	 * @param reader
	 * @return StructurePumpSpeedDischargeTableComplexType
	 */
	public static nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableComplexType unmarshalStructurePumpSpeedDischargeTableComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableComplexType.class,
						reader);
	}

	/**
	 * Method validate
	 * 
	 */
	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// Validates against this class's descriptor. The result depends on the rules registered
		// there, since no checks are written in this class.
		validator.validate(this);
	}

}

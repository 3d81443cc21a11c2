package nl.ixvodex.fews.castor;

/**
 * Configuration of the AdjustQ function.
 * 
 */
public class AdjustQComplexType extends
		nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements
		java.io.Serializable {

	// --------------------/
	// - Class/Member Variables -/
	// --------------------/

	/**
	 * Field _observedInstantaneousDischarge
	 */
	private nl.ixvodex.fews.castor.InputVariableComplexType _observedInstantaneousDischarge;

	/**
	 * Field _observedMeanDailyDischarge
	 */
	private nl.ixvodex.fews.castor.InputVariableComplexType _observedMeanDailyDischarge;

	/**
	 * Field _simulatedDischarge
	 */
	private nl.ixvodex.fews.castor.InputVariableComplexType _simulatedDischarge;

	/**
	 * Contains the coefficient parameters of the function.
	 */
	private nl.ixvodex.fews.castor.AdjustQComplexTypeChoice _adjustQComplexTypeChoice;

	/**
	 * Field _adjustedSimulatedDischarge
	 */
	private nl.ixvodex.fews.castor.OutputVariableComplexType _adjustedSimulatedDischarge;

	/**
	 * Field _className
	 */
	private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustQFunction";

	// ----------------/
	// - Constructors -/
	// ----------------/

	public AdjustQComplexType() {
		// Field initializers run only after super() returns. The setClassName call below then sets
		// the same name again, so _className names AdjustQFunction whatever the superclass
		// constructor did.
		super();
		setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustQFunction");
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Returns the value of field 'adjustQComplexTypeChoice'. The field
	 * 'adjustQComplexTypeChoice' has the following description: Contains the
	 * coefficient parameters of the function.
	 * 
	 * @return the value of field 'AdjustQComplexTypeChoice'.
	 */
	public nl.ixvodex.fews.castor.AdjustQComplexTypeChoice getAdjustQComplexTypeChoice() {
		// Null until set; the constructor creates no choice object.
		return this._adjustQComplexTypeChoice;
	}

	/**
	 * Returns the value of field 'adjustedSimulatedDischarge'.
	 * 
	 * @return the value of field 'AdjustedSimulatedDischarge'.
	 */
	public nl.ixvodex.fews.castor.OutputVariableComplexType getAdjustedSimulatedDischarge() {
		return this._adjustedSimulatedDischarge;
	}

	/**
	 * Returns the value of field 'className'. The field 'className' holds the
	 * fully qualified name of the function implementation class.
	 * 
	 * @return the value of field 'ClassName'.
	 */
	@Override
	public java.lang.String getClassName() {
		// Reads this class's own _className, so it reflects only values stored through the
		// overriding setter below.
		return this._className;
	}

	/**
	 * Returns the value of field 'observedInstantaneousDischarge'.
	 * 
	 * @return the value of field 'ObservedInstantaneousDischarge'.
	 */
	public nl.ixvodex.fews.castor.InputVariableComplexType getObservedInstantaneousDischarge() {
		// The three input variables and the output variable start null; none is created by the
		// constructor.
		return this._observedInstantaneousDischarge;
	}

	/**
	 * Returns the value of field 'observedMeanDailyDischarge'.
	 * 
	 * @return the value of field 'ObservedMeanDailyDischarge'.
	 */
	public nl.ixvodex.fews.castor.InputVariableComplexType getObservedMeanDailyDischarge() {
		return this._observedMeanDailyDischarge;
	}

	/**
	 * Returns the value of field 'simulatedDischarge'.
	 * 
	 * @return the value of field 'SimulatedDischarge'.
	 */
	public nl.ixvodex.fews.castor.InputVariableComplexType getSimulatedDischarge() {
		return this._simulatedDischarge;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	@Override
	public boolean isValid() {
		try {
			// Overrides the base class so validation runs on this subclass with its own fields.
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
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	@Override
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Sets the value of field 'adjustQComplexTypeChoice'. The field
	 * 'adjustQComplexTypeChoice' has the following description: Contains the
	 * coefficient parameters of the function.
	 * 
	 * @param adjustQComplexTypeChoice
	 *            the value of field 'adjustQComplexTypeChoice'.
	 */
	public void setAdjustQComplexTypeChoice(
			nl.ixvodex.fews.castor.AdjustQComplexTypeChoice adjustQComplexTypeChoice) {
		this._adjustQComplexTypeChoice = adjustQComplexTypeChoice;
	}

	/**
	 * Sets the value of field 'adjustedSimulatedDischarge'.
	 * 
	 * @param adjustedSimulatedDischarge
	 *            the value of field 'adjustedSimulatedDischarge'.
	 */
	public void setAdjustedSimulatedDischarge(
			nl.ixvodex.fews.castor.OutputVariableComplexType adjustedSimulatedDischarge) {
		this._adjustedSimulatedDischarge = adjustedSimulatedDischarge;
	}

	/**
	 * Sets the value of field 'className'. The field 'className' holds the
	 * fully qualified name of the function implementation class.
	 * 
	 * @param className
	 *            the value of field 'className'.
	 */
	@Override
	public void setClassName(java.lang.String className) {
		// Stores only in this class's field, which is the same field getClassName reads, so the
		// pair stays consistent. Null is accepted.
		this._className = className;
	}

	/**
	 * Sets the value of field 'observedInstantaneousDischarge'.
	 * 
	 * @param observedInstantaneousDischarge
	 *            the value of field 'observedInstantaneousDischarge'.
	 */
	public void setObservedInstantaneousDischarge(
			nl.ixvodex.fews.castor.InputVariableComplexType observedInstantaneousDischarge) {
		this._observedInstantaneousDischarge = observedInstantaneousDischarge;
	}

	/**
	 * Sets the value of field 'observedMeanDailyDischarge'.
	 * 
	 * @param observedMeanDailyDischarge
	 *            the value of field 'observedMeanDailyDischarge'.
	 */
	public void setObservedMeanDailyDischarge(
			nl.ixvodex.fews.castor.InputVariableComplexType observedMeanDailyDischarge) {
		this._observedMeanDailyDischarge = observedMeanDailyDischarge;
	}

	/**
	 * Sets the value of field 'simulatedDischarge'.
	 * 
	 * @param simulatedDischarge
	 *            the value of field 'simulatedDischarge'.
	 */
	public void setSimulatedDischarge(
			nl.ixvodex.fews.castor.InputVariableComplexType simulatedDischarge) {
		this._simulatedDischarge = simulatedDischarge;
	}

	/**
	 * Method unmarshalAdjustQComplexType
	 * 
	 * @param reader
	 * @return the unmarshaled AdjustQComplexType
	 */
	public static nl.ixvodex.fews.castor.AdjustQComplexType unmarshalAdjustQComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast relies on Castor returning an instance of the class passed to unmarshal.
		return (nl.ixvodex.fews.castor.AdjustQComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.AdjustQComplexType.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created per call; failures arrive only as the thrown
		// ValidationException.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}

package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class AdjustQUsingObservedInstantaneousDischargeComplexType.
 */
public class AdjustQUsingObservedInstantaneousDischargeComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    private boolean _correctNegativeFlowValuesToZero = true;

    /**
     * keeps track of state for field: _correctNegativeFlowValuesToZero
     */
    private boolean _has_correctNegativeFlowValuesToZero;

    private InputVariableComplexType _observedDischarge;
    private InputVariableComplexType _simulatedInstantaneousDischarge;
    /**
     * Holds the alternative coefficient sources. It may stay null; nothing in this class checks it
     * before validation.
     */
    private AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice _adjustQUsingObservedInstantaneousDischargeComplexTypeChoice;
    private OutputVariableComplexType _adjustedForecastDischarge;
    /**
     * Default implementation class name. getClassName and setClassName are overridden to use this
     * field, so any class name kept by the base class is not read through these methods.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustQUsingObservedInstantaneousDischargeFunction";



    //----------------/
    //- Constructors -/
    //----------------/
    public AdjustQUsingObservedInstantaneousDischargeComplexType() {
        super();
        // Repeats the field's default after super() has returned, so a new instance reports this
        // function class until setClassName is called.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustQUsingObservedInstantaneousDischargeFunction");
    }

    /**
     * Clears only the presence flag; the stored value stays. After
     * setCorrectNegativeFlowValuesToZero(false) and then this call, the getter still returns
     * false, while hasCorrectNegativeFlowValuesToZero() also returns false.
     */
    public void deleteCorrectNegativeFlowValuesToZero() {
        this._has_correctNegativeFlowValuesToZero = false;
    }

    /**
     * Returns the value of field 'adjustQUsingObservedInstantaneousDischargeComplexTypeChoice'.
     *
     * @return the value of field 'AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice'
     */
    public AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice getAdjustQUsingObservedInstantaneousDischargeComplexTypeChoice() {
        return this._adjustQUsingObservedInstantaneousDischargeComplexTypeChoice;
    }

    /**
     * Returns the value of field 'adjustedForecastDischarge'.
     *
     * @return the value of field 'AdjustedForecastDischarge'.
     */
    public OutputVariableComplexType getAdjustedForecastDischarge() {
        return this._adjustedForecastDischarge;
    }

    @Override
	public String getClassName() {
        return this._className;
    }

    /**
     * Returns the value of field 'correctNegativeFlowValuesToZero'.
     *
     * @return the value of field 'CorrectNegativeFlowValuesToZero'.
     */
    public boolean getCorrectNegativeFlowValuesToZero() {
        // Returns true for a new instance even though nothing was set. Use
        // hasCorrectNegativeFlowValuesToZero() to tell an explicit value from that default.
        return this._correctNegativeFlowValuesToZero;
    }

    /**
     * Returns the value of field 'observedDischarge'.
     *
     * @return the value of field 'ObservedDischarge'.
     */
    public InputVariableComplexType getObservedDischarge() {
        return this._observedDischarge;
    }

    /**
     * Returns the value of field 'simulatedInstantaneousDischarge'.
     *
     * @return the value of field 'SimulatedInstantaneousDischarge'
     */
    public InputVariableComplexType getSimulatedInstantaneousDischarge() {
        return this._simulatedInstantaneousDischarge;
    }

    /**
     * Method hasCorrectNegativeFlowValuesToZero
     */
    public boolean hasCorrectNegativeFlowValuesToZero() {
        // False until the setter runs, and false again after
        // deleteCorrectNegativeFlowValuesToZero(). The value itself is not reset by either.
        return this._has_correctNegativeFlowValuesToZero;
    }

    @Override
	public boolean isValid() {
        try {
            // Only ValidationException maps to false; other exceptions from validate() propagate
            // to the caller.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    @Override
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     */
    @Override
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field
     * 'adjustQUsingObservedInstantaneousDischargeComplexTypeChoice'
     * .
     *
     * @param adjustQUsingObservedInstantaneousDischargeComplexTypeChoice the value of field
     * 'adjustQUsingObservedInstantaneousDischargeComplexTypeChoice'
     * .
     */
    public void setAdjustQUsingObservedInstantaneousDischargeComplexTypeChoice(AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice adjustQUsingObservedInstantaneousDischargeComplexTypeChoice) {
        this._adjustQUsingObservedInstantaneousDischargeComplexTypeChoice = adjustQUsingObservedInstantaneousDischargeComplexTypeChoice;
    }

    /**
     * Sets the value of field 'adjustedForecastDischarge'.
     *
     * @param adjustedForecastDischarge the value of field 'adjustedForecastDischarge'.
     */
    public void setAdjustedForecastDischarge(OutputVariableComplexType adjustedForecastDischarge) {
        this._adjustedForecastDischarge = adjustedForecastDischarge;
    }

    /**
     * Sets the value of field 'className'.
     *
     * @param className the value of field 'className'.
     */
    @Override
	public void setClassName(java.lang.String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'correctNegativeFlowValuesToZero'.
     *
     * @param correctNegativeFlowValuesToZero the value of field
     * 'correctNegativeFlowValuesToZero'.
     */
    public void setCorrectNegativeFlowValuesToZero(boolean correctNegativeFlowValuesToZero) {
        this._correctNegativeFlowValuesToZero = correctNegativeFlowValuesToZero;
        // Value and flag are set together, so any explicit call counts as present, including one
        // that passes the default true.
        this._has_correctNegativeFlowValuesToZero = true;
    }

    /**
     * Sets the value of field 'observedDischarge'.
     *
     * @param observedDischarge the value of field 'observedDischarge'.
     */
    public void setObservedDischarge(InputVariableComplexType observedDischarge) {
        this._observedDischarge = observedDischarge;
    }

    /**
     * Sets the value of field 'simulatedInstantaneousDischarge'.
     *
     * @param simulatedInstantaneousDischarge the value of field
     * 'simulatedInstantaneousDischarge'.
     */
    public void setSimulatedInstantaneousDischarge(InputVariableComplexType simulatedInstantaneousDischarge) {
        this._simulatedInstantaneousDischarge = simulatedInstantaneousDischarge;
    }

    /**
     * Method unmarshalAdjustQUsingObservedInstantaneousDischargeComplexType
     *
     * @param reader
     * @return the unmarshaled AdjustQUsingObservedInstantaneousDischargeComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     */
    public static AdjustQUsingObservedInstantaneousDischargeComplexType unmarshalAdjustQUsingObservedInstantaneousDischargeComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is the target passed to Castor. Each call returns a
        // new instance read from the reader.
        return (AdjustQUsingObservedInstantaneousDischargeComplexType) Unmarshaller.unmarshal(AdjustQUsingObservedInstantaneousDischargeComplexType.class, reader);
    }

    /**
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance according to the schema
     */
    @Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made per call, so no validation state carries over between calls.
        // Checks follow the Castor descriptors for this class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }


}

/*
 * Describes one configured Q adjustment that uses observed instantaneous discharge, for XML
 * binding through Castor. It holds two input variables (observed discharge and simulated
 * instantaneous discharge), an output variable for the adjusted forecast discharge, and a nested
 * choice object that carries the coefficient data. It overrides the base class's class-name
 * accessors, validation and marshalling so that each of them acts on this type's own fields. The
 * class name starts as the same constant in both the field initializer and the constructor.
 */
package nl.ixvodex.fews.castor;

public class AdjustQUsingObservedInstantaneousDischargeComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {

    private InputVariableComplexType _observedDischarge;

    private InputVariableComplexType _simulatedInstantaneousDischarge;

    /**
     * Nested choice object that carries coefficient references, coefficient sets or related
     * settings; null until set.
     */
    private AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice _adjustQUsingObservedInstantaneousDischargeComplexTypeChoice;

    private OutputVariableComplexType _adjustedForecastDischarge;

    /**
     * Fully qualified class name of the implementing function. The constructor writes the same
     * string again through setClassName, so an override of setClassName in a subclass also
     * receives it.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustQUsingObservedInstantaneousDischargeFunction";

    public AdjustQUsingObservedInstantaneousDischargeComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust.AdjustQUsingObservedInstantaneousDischargeFunction");
    }

    public AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice getAdjustQUsingObservedInstantaneousDischargeComplexTypeChoice() 
    {
        return this._adjustQUsingObservedInstantaneousDischargeComplexTypeChoice;
    }

    public OutputVariableComplexType getAdjustedForecastDischarge() 
    {
        return this._adjustedForecastDischarge;
    }

    @Override
    public String getClassName() 
    {
        // Returns this class's own field rather than any base-class state, because both class-name
        // accessors are overridden here.
        return this._className;
    }

    public InputVariableComplexType getObservedDischarge() 
    {
        return this._observedDischarge;
    }

    public InputVariableComplexType getSimulatedInstantaneousDischarge() 
    {
        return this._simulatedInstantaneousDischarge;
    }

    @Override
    public boolean isValid() 
    {
        try {
            // A ValidationException is turned into false; other runtime exceptions pass through to
            // the caller.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    @Override
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
    {
        // Writes this object as XML to the writer through Castor; marshalling and validation
        // problems surface as the declared exceptions.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setAdjustQUsingObservedInstantaneousDischargeComplexTypeChoice(AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice adjustQUsingObservedInstantaneousDischargeComplexTypeChoice) 
    {
        this._adjustQUsingObservedInstantaneousDischargeComplexTypeChoice = adjustQUsingObservedInstantaneousDischargeComplexTypeChoice;
    }

    public void setAdjustedForecastDischarge(OutputVariableComplexType adjustedForecastDischarge) 
    {
        this._adjustedForecastDischarge = adjustedForecastDischarge;
    }

    @Override
    public void setClassName(String className) 
    {
        // Replaces the implementation class name; nothing here checks that the string names an
        // existing class.
        this._className = className;
    }

    public void setObservedDischarge(InputVariableComplexType observedDischarge) 
    {
        this._observedDischarge = observedDischarge;
    }

    public void setSimulatedInstantaneousDischarge(InputVariableComplexType simulatedInstantaneousDischarge) 
    {
        this._simulatedInstantaneousDischarge = simulatedInstantaneousDischarge;
    }

    public static AdjustQUsingObservedInstantaneousDischargeComplexType unmarshalAdjustQUsingObservedInstantaneousDischargeComplexType(java.io.Reader reader) 
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
    {
        // Static factory: Castor reads the XML and the result is cast to this type, which matches
        // the class passed as the target.
        return (AdjustQUsingObservedInstantaneousDischargeComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexType.class, reader);
    }

    @Override
    public void validate() 
        throws org.exolab.castor.xml.ValidationException 
    {
        // Uses a fresh Validator on each call to check this object.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

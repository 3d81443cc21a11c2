package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Holds the configuration of one accumulation sum function: input and output variables, an
 * optional ignoreMissing flag and the implementing class name.
 */
public class AccumulationSumComplexType extends FunctionBaseComplexType implements Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private InputVariableComplexType _inputVariable;
    /**
     * The default true applies when no ignoreMissing element is given. _has_ignoreMissing tells
     * that case apart from an explicit true.
     */
    private boolean _ignoreMissing = true;
    /**
     * False until setIgnoreMissing runs. deleteIgnoreMissing sets it back to false.
     */
    private boolean _has_ignoreMissing;
    private OutputVariableComplexType _outputVariable;
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation.AccumulationSumFunction";


    //----------------/
    //- Constructors -/
    //----------------/

    public AccumulationSumComplexType() {
        super();
        // Sets the same name as the field initializer, through the overridden setter, so every new
        // instance starts with this class name.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation.AccumulationSumFunction");
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method deleteIgnoreMissing.
     */
    public void deleteIgnoreMissing(
    ) {
        // Clears only the presence flag. _ignoreMissing keeps its last value, so getIgnoreMissing
        // still returns it.
        this._has_ignoreMissing= false;
    }

    /**
     * Returns the value of field 'className'. The field 'className' has
     * the following description: Fully qualified name of the class of
     * the functionModule for the function.
     * 
     * @return the value of field 'ClassName'.
     */
    @Override
    public String getClassName(
    ) {
        return this._className;
    }

    /**
     * Returns the value of field 'ignoreMissing'. Defaults to true.
     * 
     * @return the value of field 'IgnoreMissing'.
     */
    public boolean getIgnoreMissing(
    ) {
        // Returns true by default even when hasIgnoreMissing is false. Check hasIgnoreMissing to
        // know whether a value was given.
        return this._ignoreMissing;
    }

    /**
     * Returns the value of field 'inputVariable'. The field
     * 'inputVariable' has the following description: Defines the input
     * variable for this transformation function.
     * 
     * @return the value of field 'InputVariable'.
     */
    public InputVariableComplexType getInputVariable(
    ) {
        return this._inputVariable;
    }

    /**
     * Returns the value of field 'outputVariable'. The field
     * 'outputVariable' has the following description: Defines the
     * output variable for this transformation function.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public OutputVariableComplexType getOutputVariable(
    ) {
        return this._outputVariable;
    }

    /**
     * Method hasIgnoreMissing.
     * 
     * @return true if at least one IgnoreMissing has been added
     */
    public boolean hasIgnoreMissing(
    ) {
        return this._has_ignoreMissing;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(
    ) {
        try {
            // Only ValidationException is turned into false. A runtime exception thrown by
            // validate still reaches the caller.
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
    public void marshal(
            final java.io.Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    @Override
    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'. The field 'className' has
     * the following description: Fully qualified name of the class of
     * the functionModule for the function.
     * 
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(
            final String className) {
        this._className = className;
    }

    /**
     * Sets the value of field 'ignoreMissing'. Defaults to true.
     * 
     * @param ignoreMissing the value of field 'ignoreMissing'.
     */
    public void setIgnoreMissing(
            final boolean ignoreMissing) {
        this._ignoreMissing = ignoreMissing;
        // Every call marks the value as present, including a call that sets the default true.
        this._has_ignoreMissing = true;
    }

    /**
     * Sets the value of field 'inputVariable'. The field 'inputVariable'
     * has the following description: Defines the input variable for
     * this transformation function.
     * 
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(
            final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    /**
     * Sets the value of field 'outputVariable'. The field
     * 'outputVariable' has the following description: Defines the
     * output variable for this transformation function.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(
            final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    /**
     * Method unmarshalAccumulationSumComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.AccumulationSumComplexType
     */
    public static nl.ixvodex.fews.castor.AccumulationSumComplexType unmarshalAccumulationSumComplexType(
            final java.io.Reader reader)
            throws MarshalException, ValidationException {
        // The cast holds because this class is the type passed to unmarshal.
        return (nl.ixvodex.fews.castor.AccumulationSumComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.AccumulationSumComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    @Override
    public void validate(
    )
            throws ValidationException {
        final Validator validator = new Validator();
        // inputVariable and outputVariable must be non-null. ignoreMissing may be absent, and a
        // className must have at least one character.
        validator.validate(this);
    }

}

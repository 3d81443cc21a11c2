/*
 * Holds the settings of one linear serial interpolation function as a bean that Castor maps to and
 * from XML: an input variable, an output variable and an optional maximum gap length. The
 * constructor fixes the inherited class name. The gap length carries a separate presence flag, so
 * an unset int can be told apart from an explicit zero. The marshal, unmarshal and validate
 * methods hand the object to Castor's Marshaller, Unmarshaller and Validator, which read its
 * fields through the matching descriptor class.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class InterpolationSerialLinearComplexType extends FunctionBaseComplexType implements Serializable
{
    private InputVariableComplexType _inputVariable;
    private int _maxGapLength;
    /**
     * Records whether maxGapLength was set; without it the default 0 could not be told apart from
     * a real value, and the descriptor's handler uses it to leave the element out.
     */
    private boolean _has_maxGapLength;
    private OutputVariableComplexType _outputVariable;

    public InterpolationSerialLinearComplexType() {
        super();
        // Stores a fully qualified class name in the inherited className field on every
        // construction; the descriptor requires className to be a non-empty string.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialLinearFunction");
    }

    public void deleteMaxGapLength()
    {
        // Clears only the flag; _maxGapLength keeps its old value, so getMaxGapLength still
        // returns it and callers should check hasMaxGapLength first.
        _has_maxGapLength= false;
    }

    /**
     * Returns the value of field 'inputVariable'.
     */
    public InputVariableComplexType getInputVariable() {
        return _inputVariable;
    }

    /**
     * Returns the value of field 'maxGapLength'.
     */
    public int getMaxGapLength() {
        return _maxGapLength;
    }

    /**
     * Returns the value of field 'outputVariable'.
     */
    public OutputVariableComplexType getOutputVariable() {
        return _outputVariable;
    }

    public boolean hasMaxGapLength() {
        return _has_maxGapLength;
    }

    /**
     * Method isValid.
     */
    @Override
    public boolean isValid() {
        // Only a ValidationException is turned into false; any other runtime exception from the
        // validator propagates to the caller.
        try {
            validate();
            return true;
        } catch (ValidationException vex) {
            return false;
        }
    }

    /**
     * Method marshal.
     */
    @Override
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

     public void setInputVariable(InputVariableComplexType inputVariable)
    {
        this._inputVariable= inputVariable;
    }

     public void setMaxGapLength(int maxGapLength)
    {
        this._maxGapLength= maxGapLength;
        // Any value, including 0 or a negative number, marks the field present; the rule that it
        // be at least 1 is checked only by validate.
        this._has_maxGapLength= true;
    }

     public void setOutputVariable(OutputVariableComplexType outputVariable)
    {
        this._outputVariable= outputVariable;
    }

    public static InterpolationSerialLinearComplexType unmarshalInterpolationSerialLinearComplexType(Reader reader) throws MarshalException, ValidationException
    {
        // The cast relies on Castor building an instance of the requested class; read or
        // validation errors surface as MarshalException or ValidationException.
        return (InterpolationSerialLinearComplexType) Unmarshaller.unmarshal(InterpolationSerialLinearComplexType.class, reader);
    }

    @Override
    public void validate() throws ValidationException
    {
        Validator validator= new Validator();
        validator.validate(this);
    }
}

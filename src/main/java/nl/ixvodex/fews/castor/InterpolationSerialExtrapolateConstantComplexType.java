/*
 * Holds the settings of the serial extrapolate-constant function as a bean that Castor can bind.
 * It carries input and output variables, an extrapolation direction from an enumerated string
 * type, an optional maximum gap length and two strings. All fields are object references, so an
 * unset value is null rather than tracked by a separate flag. marshal, the static unmarshal method
 * and validate hand the object to Castor's Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.InterpolationSerialExtrapolateConstantDirectionEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class InterpolationSerialExtrapolateConstantComplexType extends FunctionBaseComplexType implements Serializable {

    private InputVariableComplexType _inputVariable;

    /**
     * Restricted to the values of the enumerated string type; null until set.
     */
    private InterpolationSerialExtrapolateConstantDirectionEnumStringType _extrapolateDirection;

    /**
     * Stored as text, not a number; null means no gap length was set, which is what
     * hasMaxGapLength reports.
     */
    private String _maxGapLength;

    private OutputVariableComplexType _outputVariable;

    /**
     * Defaults to the fully qualified function class name; the constructor assigns the same value.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialExtrapolateConstantFunction";

    private String _outputComment;

    public InterpolationSerialExtrapolateConstantComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialExtrapolateConstantFunction");
    }

    public String getClassName() {
        return this._className;
    }

    public InterpolationSerialExtrapolateConstantDirectionEnumStringType getExtrapolateDirection() {
        return this._extrapolateDirection;
    }

    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public String getMaxGapLength() {
        return this._maxGapLength;
    }

    public String getOutputComment() {
        return this._outputComment;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    /**
     * Runs validate and returns false instead of throwing when a ValidationException occurs.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (final ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Streams this object as SAX events to the handler rather than writing text.
     */
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setClassName(final String className) {
        this._className = className;
    }

    public void setExtrapolateDirection(final InterpolationSerialExtrapolateConstantDirectionEnumStringType extrapolateDirection) {
        this._extrapolateDirection = extrapolateDirection;
    }

    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    /**
     * Passing null clears the value, which is the only way to make hasMaxGapLength false again
     * after a set.
     */
    public void setMaxGapLength(final String maxGapLength) {
        this._maxGapLength = maxGapLength;
    }

    public void setOutputComment(final String outputComment) {
        this._outputComment = outputComment;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    /**
     * Reads an XML document from the reader and casts Castor's result to this type.
     */
    public static InterpolationSerialExtrapolateConstantComplexType unmarshalInterpolationSerialExtrapolateConstantComplexType(final Reader reader) throws MarshalException, ValidationException {
        return (InterpolationSerialExtrapolateConstantComplexType) Unmarshaller.unmarshal(InterpolationSerialExtrapolateConstantComplexType.class, reader);
    }

    /**
     * A fresh Castor Validator checks this instance against its descriptor's constraints and
     * throws on the first violation.
     */
    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }


    /**
     * Presence comes from the null check. After setMaxGapLength("5") this is true, and after
     * setMaxGapLength(null) it is false; an empty string still counts as present.
     */
    public boolean hasMaxGapLength() {
        return this._maxGapLength != null;
    }

}

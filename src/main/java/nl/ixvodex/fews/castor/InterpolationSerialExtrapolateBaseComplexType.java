/*
 * Holds the settings of the serial extrapolate-base function as a bean that Castor can bind. It
 * carries input and output variables, an optional maximum gap length, a required base value, a
 * window and two strings. Each primitive field has a companion _has flag, so an unset value can be
 * told apart from the default 0. marshal, the static unmarshal method and validate all go through
 * Castor, which takes its mapping from the matching descriptor class.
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

public class InterpolationSerialExtrapolateBaseComplexType extends FunctionBaseComplexType implements Serializable {

    private InputVariableComplexType _inputVariable;

    /**
     * Holds 0 until a value is set; only _has_maxGapLength tells whether a value was actually
     * given.
     */
    private int _maxGapLength;

    private boolean _has_maxGapLength;

    /**
     * Like _maxGapLength, a float default of 0 here means nothing until _has_baseValue is true.
     */
    private float _baseValue;

    private boolean _has_baseValue;

    private TimeSpanComplexType _window;

    private OutputVariableComplexType _outputVariable;

    /**
     * Defaults to the fully qualified function class name; the constructor sets the same value
     * again.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialExtrapolateBaseFunction";

    private String _outputComment;

    public InterpolationSerialExtrapolateBaseComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialExtrapolateBaseFunction");
    }

    /**
     * Clears only the flag and leaves the number in place. After setMaxGapLength(5) and this call,
     * getMaxGapLength still returns 5 while hasMaxGapLength returns false.
     */
    public void deleteMaxGapLength() {
        this._has_maxGapLength = false;
    }

    public float getBaseValue() {
        return this._baseValue;
    }

    public String getClassName() {
        return this._className;
    }

    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public int getMaxGapLength() {
        return this._maxGapLength;
    }

    public String getOutputComment() {
        return this._outputComment;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public TimeSpanComplexType getWindow() {
        return this._window;
    }

    public boolean hasBaseValue() {
        return this._has_baseValue;
    }

    public boolean hasMaxGapLength() {
        return this._has_maxGapLength;
    }

    /**
     * Runs validate and turns a ValidationException into false instead of passing it on.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (final ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Writes this object as XML through Castor; validation errors surface as ValidationException.
     */
    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Storing any value, including 0, sets the flag, so hasBaseValue returns true afterwards.
     */
    public void setBaseValue(final float baseValue) {
        this._baseValue = baseValue;
        this._has_baseValue = true;
    }

    public void setClassName(final String className) {
        this._className = className;
    }

    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setMaxGapLength(final int maxGapLength) {
        this._maxGapLength = maxGapLength;
        this._has_maxGapLength = true;
    }

    public void setOutputComment(final String outputComment) {
        this._outputComment = outputComment;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    public void setWindow(final TimeSpanComplexType window) {
        this._window = window;
    }

    /**
     * Unmarshals an XML document from the reader and casts the result to this type.
     */
    public static InterpolationSerialExtrapolateBaseComplexType unmarshalInterpolationSerialExtrapolateBaseComplexType(final Reader reader) throws MarshalException, ValidationException {
        return (InterpolationSerialExtrapolateBaseComplexType) Unmarshaller.unmarshal(InterpolationSerialExtrapolateBaseComplexType.class, reader);
    }

    /**
     * A new Castor Validator checks this instance against its descriptor's constraints. For
     * example, a missing baseValue or a maxGapLength below 1 raises ValidationException.
     */
    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }

}

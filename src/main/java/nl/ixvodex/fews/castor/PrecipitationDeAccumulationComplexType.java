package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class PrecipitationDeAccumulationComplexType.
 *
 */
@SuppressWarnings("serial")
public class PrecipitationDeAccumulationComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements Serializable {

    private InputVariableComplexType _inputVariable;
    /**
     * Primitive float. It reads 0.0 until set, and 0.0 fails the descriptor's rule that the value
     * must exceed zero.
     */
    private float _maxOutputValue;
    /**
     * Presence flag for maxOutputValue. It tells an unset 0.0 apart from a value that was given.
     */
    private boolean _has_maxOutputValue;
    private TimeSpanComplexType _maxGapLength;
    private OutputVariableComplexType _outputVariable;
    /**
     * The initializer and the constructor store the same name. The constructor body runs after the
     * initializer, so if the two ever differ, the constructor's value wins.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.precipitation.PrecipitationDeAccumulationFunction";

    public PrecipitationDeAccumulationComplexType() {
        // Goes through the overriding setter, so the value lands in this class's _className field.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.precipitation.PrecipitationDeAccumulationFunction");
    }

    /**
     * Returns the value of field 'className'.
     *
     * @return the value of field 'ClassName'.
     */
    @Override
    public String getClassName() {
        // Returns this subclass's own field rather than any state held by FunctionBaseComplexType.
        return this._className;
    }

    /**
     * Returns the value of field 'inputVariable'.
     *
     * @return the value of field 'InputVariable'.
     */
    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    /**
     * Returns the value of field 'maxGapLength'.
     *
     * @return the value of field 'MaxGapLength'.
     */
    public TimeSpanComplexType getMaxGapLength() {
        return this._maxGapLength;
    }

    /**
     * Returns the value of field 'maxOutputValue'.
     *
     * @return the value of field 'MaxOutputValue'.
     */
    public float getMaxOutputValue() {
        // Returns 0.0 when never set. Check hasMaxOutputValue first.
        return this._maxOutputValue;
    }

    /**
     * Returns the value of field 'outputVariable'.
     *
     * @return the value of field 'OutputVariable'.
     */
    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    /**
     * Method hasMaxOutputValue.
     *
     * @return true if the field 'maxOutputValue' has been set
     */
    public boolean hasMaxOutputValue() {
        // No method in this class resets the flag, so once a value is set, it stays reported as
        // given.
        return this._has_maxOutputValue;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid() {
        // Swallows the ValidationException and returns false. Use validate() to see the reason.
        try {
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
     * @throws org.exolab.castor.xml.MarshalException                    if object is null or if any SAXException is
     *                                                                   thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException                 if this object is an invalid instance
     *                                                                   according to the schema
     */
    @Override
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException                                       if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException                 if this object is an invalid instance
     *                                                                   according to the schema
     * @throws org.exolab.castor.xml.MarshalException                    if object is null or if any SAXException is
     *                                                                   thrown during marshaling
     */
    @Override
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'.
     *
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(final java.lang.String className) {
        // Stored as given. The descriptor requires at least one character, so an empty name is
        // accepted here but fails validation.
        this._className = className;
    }

    /**
     * Sets the value of field 'inputVariable'.
     *
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    /**
     * Sets the value of field 'maxGapLength'.
     *
     * @param maxGapLength the value of field 'maxGapLength'.
     */
    public void setMaxGapLength(final TimeSpanComplexType maxGapLength) {
        this._maxGapLength = maxGapLength;
    }

    /**
     * Sets the value of field 'maxOutputValue'.
     *
     * @param maxOutputValue the value of field 'maxOutputValue'.
     */
    public void setMaxOutputValue(final float maxOutputValue) {
        this._maxOutputValue = maxOutputValue;
        // The flag is set even for 0.0, which then counts as given but still fails the
        // greater-than-zero rule.
        this._has_maxOutputValue = true;
    }

    /**
     * Sets the value of field 'outputVariable'.
     *
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    /**
     * Method unmarshalPrecipitationDeAccumulationComplexType.
     *
     * @param reader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.PrecipitationDeAccumulationComplexType
     * @throws org.exolab.castor.xml.MarshalException                    if object is null or if any SAXException is
     *                                                                   thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException                 if this object is an invalid instance
     *                                                                   according to the schema
     */
    public static PrecipitationDeAccumulationComplexType unmarshalPrecipitationDeAccumulationComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to the unmarshaller.
        return (PrecipitationDeAccumulationComplexType) Unmarshaller.unmarshal(PrecipitationDeAccumulationComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance
     *                                                   according to the schema
     */
    @Override
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created per call, so no state is shared between validations.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}

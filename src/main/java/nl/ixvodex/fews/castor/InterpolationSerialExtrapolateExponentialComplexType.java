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

/**
 * Configuration of the exponential extrapolation function, read from and written to XML through
 * its descriptor. The class name defaults to the matching function implementation.
 */
public class InterpolationSerialExtrapolateExponentialComplexType extends FunctionBaseComplexType
implements Serializable
{

//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    private InputVariableComplexType _inputVariable;

    /**
     * Uses the same direction enum type as the constant extrapolation variant.
     */
    private InterpolationSerialExtrapolateConstantDirectionEnumStringType _extrapolateDirection;

    /**
     * A primitive float defaults to 0. _has_baseValue is what distinguishes an unset value from an
     * explicit 0.
     */
    private float _baseValue;

    /**
     * keeps track of state for field: _baseValue
     */
    private boolean _has_baseValue;

    /**
     * The descriptor limits this value to the range 0 to 1 inclusive. Like baseValue, it has a
     * flag that records whether it was set.
     */
    private float _recessionConstant;

    /**
     * keeps track of state for field: _recessionConstant
     */
    private boolean _has_recessionConstant;

    /**
     * Kept as unparsed text. Any interpretation is left to whatever reads it.
     */
    private String _maxGapLength;

    private OutputVariableComplexType _outputVariable;

    /**
     * Fully qualified Java class name of the transformation
     * method.
     */
    private String _className =
    "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialExtrapolateExponentialFunction";

    private String _outputComment;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSerialExtrapolateExponentialComplexType() {
        super();
        // This repeats the field initializer. Keep both strings identical, or a renamed function
        // class is only half applied.
        this.setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationserial.InterpolationSerialExtrapolateExponentialFunction");
    }

      //-----------/
     //- Methods -/
    //-----------/

    public float getBaseValue(
    ) {
        return this._baseValue;
    }

    @Override
    public String getClassName(
    ) {
        return this._className;
    }

    public InterpolationSerialExtrapolateConstantDirectionEnumStringType getExtrapolateDirection(
    ) {
        return this._extrapolateDirection;
    }

    public InputVariableComplexType getInputVariable(
    ) {
        return this._inputVariable;
    }

    public String getMaxGapLength(
    ) {
        return this._maxGapLength;
    }

    public String getOutputComment(
    ) {
        return this._outputComment;
    }

    public OutputVariableComplexType getOutputVariable(
    ) {
        return this._outputVariable;
    }

    public float getRecessionConstant(
    ) {
        return this._recessionConstant;
    }

    public boolean hasBaseValue(
    ) {
        return this._has_baseValue;
    }

    public boolean hasRecessionConstant(
    ) {
        return this._has_recessionConstant;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(
    ) {
        // Turns any ValidationException into false and discards its message. Call validate()
        // directly to see which rule failed.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void marshal(
            final Writer out)
    throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws IOException if an IOException occurs during
     * marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    @Override
    public void marshal(
            final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setBaseValue(
            final float baseValue) {
        this._baseValue = baseValue;
        // Any value, including 0, marks the field as present.
        this._has_baseValue = true;
    }

    @Override
    public void setClassName(
            final String className) {
        this._className = className;
    }

    public void setExtrapolateDirection(
            final InterpolationSerialExtrapolateConstantDirectionEnumStringType extrapolateDirection) {
        this._extrapolateDirection = extrapolateDirection;
    }

    public void setInputVariable(
            final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setMaxGapLength(
            final String maxGapLength) {
        this._maxGapLength = maxGapLength;
    }

    public void setOutputComment(
            final String outputComment) {
        this._outputComment = outputComment;
    }

    public void setOutputVariable(
            final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    public void setRecessionConstant(
            final float recessionConstant) {
        this._recessionConstant = recessionConstant;
        // Any value marks the field as present, even one outside the 0 to 1 range, because the
        // range is only checked on validation.
        this._has_recessionConstant = true;
    }

    /**
     * Method unmarshalInterpolationSerialExtrapolateExponentialComplexType
     * 
     * @param reader
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     * @return InterpolationSerialExtrapolateExponentialComplexType
     */
    public static InterpolationSerialExtrapolateExponentialComplexType unmarshalInterpolationSerialExtrapolateExponentialComplexType(
            final Reader reader)
    throws MarshalException, ValidationException {
        // The cast holds because the unmarshaller is asked for this class. Malformed XML or a
        // schema violation is thrown instead of returning null.
        return (InterpolationSerialExtrapolateExponentialComplexType) Unmarshaller.unmarshal(InterpolationSerialExtrapolateExponentialComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate(
    )
            throws ValidationException {
        // A fresh Validator is made on each call. It checks this object against the rules in its
        // descriptor.
        final Validator validator = new Validator();
        validator.validate(this);
    }


    public boolean hasMaxGapLength() {
        return this._maxGapLength != null;
    }

}

/*
 * Holds the settings of one statistical function for Castor XML binding: the function type, input
 * and output variable ids, an optional float value and three boolean options. Each primitive has a
 * companion has-flag that its setter turns on and the matching delete method turns off, so callers
 * can tell a given value from a default. Object fields stay null until set. Marshal and unmarshal
 * go through Castor, and validate or isValid run Castor's Validator on the object.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import nl.ixvodex.fews.castor.types.StatisticalFunctionsEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class StatisticalFunctionComplexType implements Serializable {

    private StatisticalFunctionsEnumStringType _function;

    /**
     * Starts false; until setIsBlockFunction is called, hasIsBlockFunction returns false and the
     * getter returns this default.
     */
    private boolean _isBlockFunction = false;

    private boolean _has_isBlockFunction;

    private String _inputVariableId;

    private String _outputVariableId;

    /**
     * Has no initial value, so getValue returns 0.0 until set; check hasValue to tell a real 0
     * from no value.
     */
    private float _value;

    private boolean _has_value;

    /**
     * Defaults to true, like _seasonal, so the getter reports true when no value was given.
     */
    private boolean _ignoreMissing = true;

    private boolean _has_ignoreMissing;

    private boolean _seasonal = true;

    private boolean _has_seasonal;

    public StatisticalFunctionComplexType() {
        super();
    }

    /**
     * Only clears the has-flag and keeps the stored value, so after setIgnoreMissing(false) and
     * this call, getIgnoreMissing still returns false.
     */
    public void deleteIgnoreMissing() {
        this._has_ignoreMissing = false;
    }

    public void deleteIsBlockFunction() {
        this._has_isBlockFunction = false;
    }

    public void deleteSeasonal() {
        this._has_seasonal = false;
    }

    public void deleteValue() {
        this._has_value = false;
    }

    public StatisticalFunctionsEnumStringType getFunction() {
        return this._function;
    }

    /**
     * Returns the field whatever hasIgnoreMissing says, so true can mean either the default or a
     * set value.
     */
    public boolean getIgnoreMissing() {
        return this._ignoreMissing;
    }

    public String getInputVariableId() {
        return this._inputVariableId;
    }

    public boolean getIsBlockFunction() {
        return this._isBlockFunction;
    }

    public String getOutputVariableId() {
        return this._outputVariableId;
    }

    public boolean getSeasonal() {
        return this._seasonal;
    }

    /**
     * Returns the stored float even when hasValue is false.
     */
    public float getValue() {
        return this._value;
    }

    public boolean hasIgnoreMissing() {
        return this._has_ignoreMissing;
    }

    public boolean hasIsBlockFunction() {
        return this._has_isBlockFunction;
    }

    public boolean hasSeasonal() {
        return this._has_seasonal;
    }

    public boolean hasValue() {
        return this._has_value;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setFunction(final StatisticalFunctionsEnumStringType function) {
        this._function = function;
    }

    /**
     * Sets the has-flag even when the default true is passed, so an explicit true can be told
     * apart from the default.
     */
    public void setIgnoreMissing(final boolean ignoreMissing) {
        this._ignoreMissing = ignoreMissing;
        this._has_ignoreMissing = true;
    }

    public void setInputVariableId(final String inputVariableId) {
        this._inputVariableId = inputVariableId;
    }

    public void setIsBlockFunction(final boolean isBlockFunction) {
        this._isBlockFunction = isBlockFunction;
        this._has_isBlockFunction = true;
    }

    public void setOutputVariableId(final String outputVariableId) {
        this._outputVariableId = outputVariableId;
    }

    public void setSeasonal(final boolean seasonal) {
        this._seasonal = seasonal;
        this._has_seasonal = true;
    }

    /**
     * Any float, including 0 or NaN, marks the value as present.
     */
    public void setValue(final float value) {
        this._value = value;
        this._has_value = true;
    }

    /**
     * The cast expects the Reader's XML to map to StatisticalFunctionComplexType.
     */
    public static StatisticalFunctionComplexType unmarshalStatisticalFunctionComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (StatisticalFunctionComplexType) Unmarshaller.unmarshal(StatisticalFunctionComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }

}

/*
 * Holds the settings for a modifier that sets a time series to one constant value: the time series
 * set, the start and end times, and the float value. Because the value is a primitive that
 * defaults to 0, a _has_value flag records whether it was ever set, and
 * ConstantValueTimeSeriesModifierComplexTypeDescriptor reads that flag when it validates or writes
 * the object. Castor marshals and unmarshals the object through the methods at the end.
 */
package nl.ixvodex.fews.castor.pi;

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

public class ConstantValueTimeSeriesModifierComplexType implements Serializable {

    private ArchiveTimeSeriesSetComplexType _timeSeriesSet;

    private DateTimeComplexType _startTime;

    private DateTimeComplexType _endTime;

    /**
     * Reads 0.0 until setValue is called, and hasValue tells an unset value apart from a real
     * zero.
     */
    private float _value;

    /**
     * Only setValue sets this flag, and nothing in the class clears it.
     */
    private boolean _has_value;

    public ConstantValueTimeSeriesModifierComplexType() {
        super();
    }

    public DateTimeComplexType getEndTime() {
        return this._endTime;
    }

    public DateTimeComplexType getStartTime() {
        return this._startTime;
    }

    public ArchiveTimeSeriesSetComplexType getTimeSeriesSet() {
        return this._timeSeriesSet;
    }

    public float getValue() {
        return this._value;
    }

    public boolean hasValue() {
        return this._has_value;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setEndTime(DateTimeComplexType endTime) {
        this._endTime = endTime;
    }

    public void setStartTime(DateTimeComplexType startTime) {
        this._startTime = startTime;
    }

    public void setTimeSeriesSet(ArchiveTimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

    public void setValue(float value) {
        this._value = value;
        // Setting the flag here means that setValue(0f) still counts as a supplied value.
        this._has_value = true;
    }

    public static ConstantValueTimeSeriesModifierComplexType unmarshalConstantValueTimeSeriesModifierComplexType(Reader reader) throws MarshalException, ValidationException {
        return (ConstantValueTimeSeriesModifierComplexType) Unmarshaller.unmarshal(ConstantValueTimeSeriesModifierComplexType.class, reader);
    }

    /**
     * Checks the object against the descriptor rules, including that a value was supplied.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}

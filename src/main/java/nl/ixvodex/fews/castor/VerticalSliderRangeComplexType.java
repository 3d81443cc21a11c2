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

/**
 * Class VerticalSliderRangeComplexType.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal", "MismatchedReadAndWriteOfArray"})
public class VerticalSliderRangeComplexType extends Object implements Serializable {

    /**
     * Field _start
     */
    private float _start;

    /**
     * keeps track of state for field: _start
     */
    private boolean _has_start;

    /**
     * Field _end
     */
    private float _end;

    /**
     * keeps track of state for field: _end
     */
    private boolean _has_end;

    /**
     * Field _interval
     */
    private float _interval;

    /**
     * keeps track of state for field: _interval
     */
    private boolean _has_interval;

    /**
     * Field _ticks
     */
    private java.lang.String _ticks;

    // The three floats start at 0.0 with their has-flags false, and ticks starts null. Only the
    // flags tell an unset value from an explicit 0.
    public VerticalSliderRangeComplexType() {
        super();
    }

    public void deleteInterval() {
        // Only the flag is cleared, and _interval keeps its last value. getInterval therefore
        // still returns it, so check hasInterval first.
        this._has_interval = false;
    }

    /**
     * Returns the value of field 'End'.
     *
     * @return the value of field 'End'.
     */
    public float getEnd() {
        // Returns 0.0 when end was never set; hasEnd tells that apart from a real 0.
        return this._end;
    }

    /**
     * Returns the value of field 'Interval'.
     *
     * @return the value of field 'Interval'.
     */
    public float getInterval() {
        return this._interval;
    }

    /**
     * Returns the value of field 'Start'.
     *
     * @return the value of field 'Start'.
     */
    public float getStart() {
        return this._start;
    }

    /**
     * Returns the value of field 'Ticks'.
     *
     * @return the value of field 'Ticks'.
     */
    public java.lang.String getTicks() {
        return this._ticks;
    }

    /**
     * Method hasEnd.
     *
     * @return true if field 'End' has been set
     */
    public boolean hasEnd() {
        return this._has_end;
    }

    /**
     * Method hasInterval.
     *
     * @return true if field 'Interval' has been set
     */
    public boolean hasInterval() {
        return this._has_interval;
    }

    /**
     * Method hasStart.
     *
     * @return true if field 'Start' has been set
     */
    public boolean hasStart() {
        return this._has_start;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * @param out
     * @throws ValidationException    if this object is an invalid instance according to the schema
     */
    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * @param handler
     * @throws IOException      if an IOException occurs during marshaling
     * @throws ValidationException    if this object is an invalid instance according to the schema
     */
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'End'.
     *
     * @param end the value of field 'End'.
     */
    public void setEnd(final float end) {
        this._end = end;
        // Setting marks end present even for 0. The descriptor's required handler checks hasEnd to
        // decide whether the attribute exists.
        this._has_end = true;
    }

    /**
     * Sets the value of field 'Interval'.
     *
     * @param interval the value of field 'Interval'.
     */
    public void setInterval(final float interval) {
        this._interval = interval;
        this._has_interval = true;
    }

    /**
     * Sets the value of field 'Start'.
     *
     * @param start the value of field 'Start'.
     */
    public void setStart(final float start) {
        this._start = start;
        this._has_start = true;
    }

    /**
     * Sets the value of field 'Ticks'.
     *
     * @param ticks the value of field 'Ticks'.
     */
    public void setTicks(final java.lang.String ticks) {
        // ticks has no has-flag, so null means absent. Its pattern is checked only by validate().
        this._ticks = ticks;
    }

    /**
     * Method unmarshalVerticalSliderRangeComplexType.
     *
     * @param reader
     * @throws ValidationException    if the XML data would not be valid according to the schema
     */
    public static nl.ixvodex.fews.castor.VerticalSliderRangeComplexType unmarshalVerticalSliderRangeComplexType(final Reader reader) throws MarshalException, ValidationException {
        return (nl.ixvodex.fews.castor.VerticalSliderRangeComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.VerticalSliderRangeComplexType.class, reader);
    }

    /**
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException {
        // Rules come from VerticalSliderRangeComplexTypeDescriptor: start and end must be set, and
        // interval, if set, must be above 0.
        new Validator().validate(this);
    }

}

/*
 * Represents one event with a date, a time and three optional double statistics (mean, min, max),
 * bound to XML by Castor through EventComplexTypeDescriptor. Each double carries a presence flag:
 * the setter stores the value and raises the flag, the delete method lowers it, and the has method
 * reports it, and the descriptor passes these four methods to its field handlers. Marshal,
 * unmarshal and validate delegate to Castor's static Marshaller, Unmarshaller and a fresh
 * Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.types.Date;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class EventComplexType implements Serializable {

    private Date _date;
    private Time _time;
    private double _mean;
    /**
     * A double cannot be null, so this flag records whether _mean holds a real value; 0.0 with the
     * flag false means no mean was given.
     */
    private boolean _has_mean;
    private double _min;
    private boolean _has_min;
    private double _max;
    private boolean _has_max;

    public EventComplexType() {
        super();
    }

    /**
     * Only the flag is cleared: after setMax(3.5) then deleteMax(), hasMax() is false but getMax()
     * still returns 3.5, so callers must check hasMax first.
     */
    public void deleteMax() {
        this._has_max = false;
    }

    public void deleteMean() {
        this._has_mean = false;
    }

    public void deleteMin() {
        this._has_min = false;
    }

    public Date getDate() {
        return this._date;
    }

    public double getMax() {
        return this._max;
    }

    public double getMean() {
        return this._mean;
    }

    public double getMin() {
        return this._min;
    }

    public Time getTime() {
        return this._time;
    }

    public boolean hasMax() {
        return this._has_max;
    }

    public boolean hasMean() {
        return this._has_mean;
    }

    public boolean hasMin() {
        return this._has_min;
    }

    /**
     * Any ValidationException becomes false; other runtime exceptions propagate.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException ex) {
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

    public void setDate(Date date) {
        this._date = date;
    }

    /**
     * Raising the flag here is what makes a value count as present, including an explicit 0.0.
     */
    public void setMax(double max) {
        this._max = max;
        this._has_max = true;
    }

    public void setMean(double mean) {
        this._mean = mean;
        this._has_mean = true;
    }

    public void setMin(double min) {
        this._min = min;
        this._has_min = true;
    }

    public void setTime(Time time) {
        this._time = time;
    }

    /**
     * The Object returned by Castor is cast to EventComplexType; parse failures come back as
     * MarshalException.
     */
    public static EventComplexType unmarshalEventComplexType(Reader r) throws MarshalException, ValidationException {
        return (EventComplexType) Unmarshaller.unmarshal(EventComplexType.class, r);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}

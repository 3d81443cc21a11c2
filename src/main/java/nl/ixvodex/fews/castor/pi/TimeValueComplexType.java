package nl.ixvodex.fews.castor.pi;

/**
 * One value at a date and time: the required attributes date, time and value, per
 * TimeValueComplexTypeDescriptor.
 */
public class TimeValueComplexType implements java.io.Serializable {

    private org.exolab.castor.types.Date _date;
    private org.exolab.castor.types.Time _time;
    private float _value;

    /**
     * Keeps track of whether primitive field _value has been set already.
     */
    private boolean _has_value;

    public org.exolab.castor.types.Date getDate() {
        return this._date;
    }

    public org.exolab.castor.types.Time getTime() {
        return this._time;
    }

    public float getValue() {
        return this._value;
    }

    public boolean hasValue() {
        return this._has_value;
    }

    public void setDate(final org.exolab.castor.types.Date date) {
        this._date = date;
    }

    public void setTime(final org.exolab.castor.types.Time time) {
        this._time = time;
    }

    public void setValue(final float value) {
        this._value = value;
        this._has_value = true;
    }

}

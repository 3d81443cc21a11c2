package nl.ixvodex.fews.castor.pi;

/**
 * Holder of the time zone choice of a PI document, read and written through
 * TimeZoneChoiceDescriptor.
 */
public class TimeZoneChoice implements java.io.Serializable {

    /** Offset from GMT in hours. */
    private double _timeZone;

    /** keeps track of state for field: _timeZone */
    private boolean _has_timeZone;

    public double getTimeZone() {
        return this._timeZone;
    }

    public boolean hasTimeZone() {
        return this._has_timeZone;
    }

    public void setTimeZone(double timeZone) {
        this._timeZone = timeZone;
        this._has_timeZone = true;
    }

    public void deleteTimeZone() {
        this._has_timeZone = false;
    }
}

/*
 * Holds a period condition: an optional time zone offset and the chosen form of the period as a
 * PeriodConditionComplexTypeChoice. The offset's presence is tracked by a separate flag, because a
 * double cannot be null.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type PeriodConditionComplexType.
 */
public class PeriodConditionComplexType implements java.io.Serializable {

    /**
     * Time zone offset in hours from GMT; only meaningful when _has_timeZone.
     */
    private double _timeZone;
    private boolean _has_timeZone;
    private PeriodConditionComplexTypeChoice _periodConditionComplexTypeChoice;

    public PeriodConditionComplexType() {
        super();
    }

    /**
     * Only clears the flag: the old offset stays in _timeZone, e.g. getTimeZone still returns 1.0
     * after setTimeZone(1.0) and then deleteTimeZone().
     */
    public void deleteTimeZone() {
        this._has_timeZone = false;
    }

    /**
     * Returns 0.0 if no time zone was ever set, so check hasTimeZone first.
     */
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

    public PeriodConditionComplexTypeChoice getPeriodConditionComplexTypeChoice() {
        return this._periodConditionComplexTypeChoice;
    }

    public void setPeriodConditionComplexTypeChoice(PeriodConditionComplexTypeChoice periodConditionComplexTypeChoice) {
        this._periodConditionComplexTypeChoice = periodConditionComplexTypeChoice;
    }
}

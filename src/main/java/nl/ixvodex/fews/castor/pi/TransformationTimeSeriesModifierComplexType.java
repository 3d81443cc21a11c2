/*
 * Holds one transformation modifier: a required archive time series set and four optional numbers,
 * a long delay and float incrementer, divider and multiplier. Each number pairs with a has-flag
 * that its setter raises and its delete method lowers. Callers and the Castor handlers use the
 * flag to tell a set value from an absent one.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type TransformationTimeSeriesModifierComplexType: a transformation time series modifier (delay, incrementer, divider, multiplier).
 */
public class TransformationTimeSeriesModifierComplexType implements java.io.Serializable {

    private nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexType _timeSeriesSet;

    /**
     * Primitive fields start at 0, so before any set call the getter returns 0 and hasDelay is
     * false.
     */
    private long _delay;
    private boolean _has_delay;

    private float _incrementer;
    private boolean _has_incrementer;

    private float _divider;
    private boolean _has_divider;

    private float _multiplier;
    private boolean _has_multiplier;

    public TransformationTimeSeriesModifierComplexType() {
        super();
    }

    public nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexType getTimeSeriesSet() {
        return this._timeSeriesSet;
    }

    public void setTimeSeriesSet(final nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

    public long getDelay() {
        return this._delay;
    }

    public boolean hasDelay() {
        return this._has_delay;
    }

    /**
     * Only lowers the flag and keeps the stored number. After setDelay(5) and deleteDelay(),
     * getDelay() still returns 5 while hasDelay() is false, so check the flag before the value.
     * The other delete methods below behave the same way.
     */
    public void deleteDelay() {
        this._has_delay = false;
    }

    public void setDelay(final long delay) {
        this._delay = delay;
        this._has_delay = true;
    }

    public float getIncrementer() {
        return this._incrementer;
    }

    public boolean hasIncrementer() {
        return this._has_incrementer;
    }

    public void deleteIncrementer() {
        this._has_incrementer = false;
    }

    public void setIncrementer(final float incrementer) {
        this._incrementer = incrementer;
        this._has_incrementer = true;
    }

    public float getDivider() {
        return this._divider;
    }

    public boolean hasDivider() {
        return this._has_divider;
    }

    public void deleteDivider() {
        this._has_divider = false;
    }

    public void setDivider(final float divider) {
        this._divider = divider;
        this._has_divider = true;
    }

    public float getMultiplier() {
        return this._multiplier;
    }

    public boolean hasMultiplier() {
        return this._has_multiplier;
    }

    public void deleteMultiplier() {
        this._has_multiplier = false;
    }

    public void setMultiplier(final float multiplier) {
        this._multiplier = multiplier;
        this._has_multiplier = true;
    }

}

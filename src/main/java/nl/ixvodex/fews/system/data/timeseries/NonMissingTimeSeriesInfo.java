/*
 * Extends the flag-based time series info with the first and last values of a series and their
 * times. The constructor passes every flag unchanged to FlagsTimeSeriesInfo and stores the four
 * extra values. The getters override the superclass accessors to return these stored values.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;

/**
 * data structure with time series data analyses for non-missing series: the last and first value and its times
 */
class NonMissingTimeSeriesInfo extends FlagsTimeSeriesInfo {
    /**
     * The four values are stored exactly as given; nothing here checks that firstValueTime
     * precedes lastValueTime or that the values are non-NaN.
     */
    private final float firstValue;
    private final long firstValueTime;
    private final float lastValue;
    private final long lastValueTime;

    /**
     * The first eleven arguments go straight to the superclass in the same order, so argument
     * order must match its constructor.
     */
    NonMissingTimeSeriesInfo(final TimeSeriesSet timeSeriesSet, final Location location, final EnsembleMember ensembleMember,
            final boolean anyTimeSeriesGroupAvailable, final boolean completelyMissing, final boolean someValueMissing, final boolean someValueCorrected,
            final boolean someValueCompleted, final boolean someNoneMissingValueUnreliable, final boolean someValueDoubtful, final boolean downloadRequired,
            final float firstValue, final long firstValueTime, final float lastValue, final long lastValueTime) {
        super(timeSeriesSet, location, ensembleMember, anyTimeSeriesGroupAvailable,
                completelyMissing, someValueMissing, someValueCorrected, someValueCompleted,
                someNoneMissingValueUnreliable, someValueDoubtful, downloadRequired);
        this.firstValue = firstValue;
        this.firstValueTime = firstValueTime;
        this.lastValue = lastValue;
        this.lastValueTime = lastValueTime;
    }

    @Override
    public float getFirstValue() {
        return firstValue;
    }

    @Override
    public long getFirstValueTime() {
        return firstValueTime;
    }

    @Override
    public float getLastValue() {
        return lastValue;
    }

    @Override
    public long getLastValueTime() {
        return lastValueTime;
    }
}

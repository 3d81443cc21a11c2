/*
 * Carries the history and forecast extremes of a series, along with their times and the highest
 * warning level in each period. It also holds the external forecast time, the run descriptor and
 * the active state, on top of the first and last values from NonMissingTimeSeriesInfo. The
 * combined getters merge the history and forecast figures. A NaN forecast minimum or maximum means
 * only the history figure is used. Otherwise the smaller minimum or larger maximum wins, and each
 * value getter and its time getter pick from the same period.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;

/**
 * Data structure with history and forecast extremes, warning levels and run descriptor of a time series.
 */
class ShortTimeSeriesInfo extends NonMissingTimeSeriesInfo {
    /**
     * History extremes and their times are stored as given; the combined getters read them as a
     * fallback whenever the matching forecast value is NaN.
     */
    private final int maxHistoryWarningLevel;
    private final float minHistoryValue;
    private final long minHistoryValueTime;
    private final float maxHistoryValue;
    private final long maxHistoryValueTime;
    /**
     * Forecast extremes; a NaN minimum or maximum here makes the combined getters return the
     * history figure and time.
     */
    private final int maxForecastWarningLevel;
    private final float minForecastValue;
    private final long minForecastValueTime;
    private final float maxForecastValue;
    private final long maxForecastValueTime;
    /**
     * Returned by getLastExternalForecastTime and kept apart from the value times above.
     */
    private final long externalForecastTime;
    private final boolean active;
    private final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor;

    /**
     * Everything up to lastValueTime goes to NonMissingTimeSeriesInfo. The run descriptor comes
     * before active here, which is the reverse of the field order.
     */
    ShortTimeSeriesInfo(final TimeSeriesSet timeSeriesSet, final Location location, final EnsembleMember ensembleMember,
            final boolean anyTimeSeriesGroupAvailable, final boolean completelyMissing,
            final boolean someValueMissing, final boolean someValueCorrected,
            final boolean someValueCompleted, final boolean someNoneMissingValueUnreliable,
            final boolean someValueDoubtful, final boolean downloadRequired,
            final float firstValue, final long firstValueTime, final float lastValue, final long lastValueTime,
            final int maxHistoryWarningLevel,
            final float minHistoryValue, final long minHistoryValueTime, final float maxHistoryValue, final long maxHistoryValueTime,
            final int maxForecastWarningLevel,
            final float minForecastValue, final long minForecastValueTime, final float maxForecastValue, final long maxForecastValueTime,
            final long externalForecastTime, final ModuleInstanceRunDescriptor moduleInstanceRunDescriptor, final boolean active) {
        super(timeSeriesSet, location, ensembleMember, anyTimeSeriesGroupAvailable, completelyMissing,
                someValueMissing, someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable,
                someValueDoubtful, downloadRequired, firstValue, firstValueTime, lastValue, lastValueTime);
        this.maxHistoryWarningLevel = maxHistoryWarningLevel;
        this.minHistoryValue = minHistoryValue;
        this.minHistoryValueTime = minHistoryValueTime;
        this.maxHistoryValue = maxHistoryValue;
        this.maxHistoryValueTime = maxHistoryValueTime;
        this.maxForecastWarningLevel = maxForecastWarningLevel;
        this.minForecastValue = minForecastValue;
        this.minForecastValueTime = minForecastValueTime;
        this.maxForecastValue = maxForecastValue;
        this.maxForecastValueTime = maxForecastValueTime;
        this.externalForecastTime = externalForecastTime;
        this.moduleInstanceRunDescriptor = moduleInstanceRunDescriptor;
        this.active = active;
    }

    @Override
    public int getMaxHistoryWarningLevel() {
        return maxHistoryWarningLevel;
    }

    @Override
    public float getMinHistoryValue() {
        return minHistoryValue;
    }

    @Override
    public long getMinHistoryValueTime() {
        return minHistoryValueTime;
    }

    @Override
    public float getMaxHistoryValue() {
        return maxHistoryValue;
    }

    @Override
    public long getMaxHistoryValueTime() {
        return maxHistoryValueTime;
    }

    @Override
    public int getMaxForecastWarningLevel() {
        return maxForecastWarningLevel;
    }

    @Override
    public float getMinForecastValue() {
        return minForecastValue;
    }

    @Override
    public long getMinForecastValueTime() {
        return minForecastValueTime;
    }

    @Override
    public float getMaxForecastValue() {
        return maxForecastValue;
    }

    @Override
    public long getMaxForecastValueTime() {
        return maxForecastValueTime;
    }

    @Override
    public long getLastExternalForecastTime() {
        return externalForecastTime;
    }

    @Override
    public ModuleInstanceRunDescriptor getModuleInstanceRunDescriptor() {
        return moduleInstanceRunDescriptor;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Returns the higher of the two levels; for example, history 2 and forecast 3 give 3, and
     * equal levels give that same level.
     */
    @Override
    public int getMaxWarningLevel() {
        return (maxHistoryWarningLevel > maxForecastWarningLevel) ? maxHistoryWarningLevel: maxForecastWarningLevel;
    }

    /**
     * For example, history 1.5 and forecast 0.8 give 0.8, and a tie gives the forecast value. If
     * only the history minimum is NaN, the comparison is false, so the forecast value is returned.
     */
    @Override
    public float getMinValue() {
        if (Float.isNaN(minForecastValue)) return minHistoryValue;
        return (minHistoryValue < minForecastValue) ? minHistoryValue: minForecastValue;
    }

    /**
     * Repeats the tests of getMinValue so that the time returned always belongs to the value
     * getMinValue returns; on a tie that is the forecast time.
     */
    @Override
    public long getMinValueTime() {
        if (Float.isNaN(minForecastValue)) return minHistoryValueTime;
        return (minHistoryValue < minForecastValue) ? minHistoryValueTime: minForecastValueTime;
    }

    /**
     * For example, history 4.2 and forecast 3.9 give 4.2, and a tie gives the forecast value. A
     * NaN history maximum also makes the comparison false and yields the forecast.
     */
    @Override
    public float getMaxValue() {
        if (Float.isNaN(maxForecastValue)) return maxHistoryValue;
        return (maxHistoryValue > maxForecastValue) ? maxHistoryValue: maxForecastValue;
    }

    /**
     * Repeats the tests of getMaxValue so that the time matches the chosen maximum, including the
     * forecast time on ties.
     */
    @Override
    public long getMaxValueTime() {
        if (Float.isNaN(maxForecastValue)) return maxHistoryValueTime;
        return (maxHistoryValue > maxForecastValue) ? maxHistoryValueTime: maxForecastValueTime;
    }

}

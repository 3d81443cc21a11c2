/*
 * Immutable summary of a forecast time series that extends the non-missing summary with forecast
 * extremes: the highest threshold warning level and the minimum and maximum values with their
 * times. Both constructors mirror the parent's two construction routes, from a header or from an
 * explicit set, locations, ensemble member and filter result. Times of the extremes are stored
 * compressed as ints through DateUtils and decompressed on every read. createFor rebuilds the
 * summary for another set and locations, and inside() tests it against filter bounds.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MemorySizeUtils;

@Immutable
class ForecastTimeSeriesInfo extends NonMissingTimeSeriesInfo {
    public static final Clasz<ForecastTimeSeriesInfo> clasz = Clasz.get(ForecastTimeSeriesInfo.class);

    final ThresholdWarningLevel maxForecastWarningLevel;
    final float minForecastValue;
    /**
     * Compressed form of the minimum's time; read back only through DateUtils.decompressTime.
     */
    private final int minForecastValueCompressedTime;
    final float maxForecastValue;
    private final int maxForecastValueCompressedTime;

    ForecastTimeSeriesInfo(
            final FewsTimeSeriesHeader header, final int flags, final float firstValue, long firstValueTime, final float lastValue, final long lastValueTime,
            final ThresholdWarningLevel maxForecastWarningLevel,
            final float minForecastValue, final long minForecastValueTime, final float maxForecastValue, final long maxForecastValueTime) {
        super(header, flags, firstValue, firstValueTime, lastValue, lastValueTime);
        this.maxForecastWarningLevel = maxForecastWarningLevel;
        this.minForecastValue = minForecastValue;
        // Extreme times are compressed here, and the getters decompress them on each call.
        this.minForecastValueCompressedTime = DateUtils.compressTime(minForecastValueTime);
        this.maxForecastValue = maxForecastValue;
        this.maxForecastValueCompressedTime = DateUtils.compressTime(maxForecastValueTime);
    }

    ForecastTimeSeriesInfo(
            final TimeSeriesSet.AnyLocation timeSeriesSet, final Location firstLocation, final Location secondLocation,
            final EnsembleMember ensembleMember, final FilterModuleInstanceSetResult filterModuleInstanceSetResult,
            final int flags, final float firstValue, final long firstValueTime, final float lastValue, final long lastValueTime,
            final ThresholdWarningLevel maxForecastWarningLevel,
            final float minForecastValue, final long minForecastValueTime, final float maxForecastValue, final long maxForecastValueTime) {
        super(timeSeriesSet, firstLocation, secondLocation, ensembleMember, filterModuleInstanceSetResult,
                flags, firstValue, firstValueTime, lastValue, lastValueTime);
        this.maxForecastWarningLevel = maxForecastWarningLevel;
        this.minForecastValue = minForecastValue;
        this.minForecastValueCompressedTime = DateUtils.compressTime(minForecastValueTime);
        this.maxForecastValue = maxForecastValue;
        this.maxForecastValueCompressedTime = DateUtils.compressTime(maxForecastValueTime);
    }

    public final ThresholdWarningLevel getMaxForecastWarningLevel() {
        return maxForecastWarningLevel;
    }

    public final float getMinForecastValue() {
        return minForecastValue;
    }

    public final float getMaxForecastValue() {
        return maxForecastValue;
    }

    public final long getMinForecastValueTime() {
        return DateUtils.decompressTime(minForecastValueCompressedTime);
    }

    public final long getMaxForecastValueTime() {
        return DateUtils.decompressTime(maxForecastValueCompressedTime);
    }

    /**
     * These general getters return the same fields as the forecast-specific ones, so for this type
     * the overall extremes and warning level are the forecast extremes.
     */
    public final ThresholdWarningLevel getMaxWarningLevel() {
        return maxForecastWarningLevel;
    }

    public final float getMinValue() {
        return minForecastValue;
    }

    public final long getMinValueTime() {
        return DateUtils.decompressTime(minForecastValueCompressedTime);
    }

    public final float getMaxValue() {
        return maxForecastValue;
    }

    public final long getMaxValueTime() {
        return DateUtils.decompressTime(maxForecastValueCompressedTime);
    }

    /**
     * Extreme times are decompressed and then compressed again by the constructor, and all other
     * values are copied unchanged.
     */
    public ForecastTimeSeriesInfo createFor(final TimeSeriesSet.AnyLocation timeSeriesSet,
                                            final Location firstLocation, final Location secondLocation,
                                            final boolean secondLocationAddedToFirst) {
        return new ForecastTimeSeriesInfo(
                timeSeriesSet, firstLocation, secondLocation, getEnsembleMember(), getFilterModuleInstanceSetResult(),
                getFlags(), getFirstValue(), getFirstValueTime(), getLastValue(), getLastValueTime(),
                maxForecastWarningLevel,
                minForecastValue, getMinForecastValueTime(), maxForecastValue, getMaxForecastValueTime());
    }

    /**
     * Only the shallow size is reported, with the same already-counted check as the other
     * summaries.
     */
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        return clasz.getShallowMemorySize();
    }

    /**
     * Returns true only when every check passes. Each of the first two checks can reject on its
     * own: a flag bit set here but not in the allowed mask (this.flags 0b101 with mask 0b001
     * leaves 0b100, so false), or a warning severity above maxErrorLevel. The forecast minimum
     * must be at least minValue and the maximum at most maxValue. The first value time must not be
     * before fromTime, and the last value time must not be after toTime.
     */
    boolean inside(
            final int flags, final int fromIndex, final float firstValue, final float lastValue,
            final float maxErrorLevel, final float minValue, final float maxValue, final long fromTime, final long toTime,
            final long minValueTime, final long maxValueTime) {
        if ((this.flags & ~flags) != 0) return false;
        if (maxForecastWarningLevel.getSeverity() > maxErrorLevel) return false;
        if (minForecastValue < minValue) return false;
        if (maxForecastValue > maxValue) return false;
        if (getFirstValueTime() < fromTime) return false;
        if (getLastValueTime() > toTime) return false;
        return true;
    }
}

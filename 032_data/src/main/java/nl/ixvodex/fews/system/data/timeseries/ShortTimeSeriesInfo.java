/*
 * Summarizes a time series that has both a history part and a forecast part. The superclass keeps
 * the first and last values, and this class adds, for each part, the highest warning level and the
 * minimum and maximum values with their times. The constructors store each time as an int from
 * DateUtils.compressTime, and the getters decompress it on every call. The combined getters such
 * as getMinValue and getMaxWarningLevel merge the two parts, inside tests the stored values
 * against bounds, and createFor builds a copy at another location that carries the same data.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MemorySizeUtils;

@Immutable
final class ShortTimeSeriesInfo extends NonMissingTimeSeriesInfo {
    /**
     * Class metadata that getMemorySize uses to report the shallow size of one instance.
     */
    public static final Clasz<ShortTimeSeriesInfo> clasz = Clasz.get(ShortTimeSeriesInfo.class);

    private final ThresholdWarningLevel maxHistoryWarningLevel;
    private final float minHistoryValue;
    private final int minHistoryValueCompressedTime;
    private final float maxHistoryValue;
    private final int maxHistoryValueCompressedTime;
    private final ThresholdWarningLevel maxForecastWarningLevel;
    private final float minForecastValue;
    private final int minForecastValueCompressedTime;
    private final float maxForecastValue;
    private final int maxForecastValueCompressedTime;
    /**
     * Compressed time of the last external forecast, returned in decompressed form by
     * getLastExternalForecastTime.
     */
    private final int externalForecastCompressedTime;

    /**
     * This is either read from the header or passed in by createFor, so a copy at a new location
     * keeps the same descriptor object.
     */
    private final ModuleRunDescriptor moduleRunDescriptor;

    /**
     * Builds the info from a header; the module run descriptor is read from that header after the
     * superclass has stored the common fields.
     */
    ShortTimeSeriesInfo(FewsTimeSeriesHeader header, int flags, float firstValue, long firstValueTime, float lastValue, long lastValueTime,
                        ThresholdWarningLevel maxHistoryWarningLevel,
                        float minHistoryValue, long minHistoryValueTime,
                        float maxHistoryValue, long maxHistoryValueTime,
                        ThresholdWarningLevel maxForecastWarningLevel,
                        float minForecastValue, long minForecastValueTime,
                        float maxForecastValue, long maxForecastValueTime,
                        long externalForecastTime) {
        super(header, flags, firstValue, firstValueTime, lastValue, lastValueTime);
        this.maxHistoryWarningLevel = maxHistoryWarningLevel;
        this.minHistoryValue = minHistoryValue;
        // Each time argument arrives as a long but is kept as an int produced by compressTime; the
        // getters below turn it back with decompressTime.
        this.minHistoryValueCompressedTime = DateUtils.compressTime(minHistoryValueTime);
        this.maxHistoryValue = maxHistoryValue;
        this.maxHistoryValueCompressedTime = DateUtils.compressTime(maxHistoryValueTime);
        this.maxForecastWarningLevel = maxForecastWarningLevel;
        this.minForecastValue = minForecastValue;
        this.minForecastValueCompressedTime = DateUtils.compressTime(minForecastValueTime);
        this.maxForecastValue = maxForecastValue;
        this.maxForecastValueCompressedTime = DateUtils.compressTime(maxForecastValueTime);
        this.externalForecastCompressedTime = DateUtils.compressTime(externalForecastTime);

        moduleRunDescriptor = header.getModuleRunDescriptor();
    }

    /**
     * Takes explicit location parts and a run descriptor instead of a header; createFor uses this
     * constructor to make a copy at a new location.
     */
    ShortTimeSeriesInfo(TimeSeriesSet.AnyLocation location, Location location1, Location location2, EnsembleMember member, FilterModuleInstanceSetResult result, int flags, float firstValue, long firstValueTime, float lastValue, long lastValueTime,
                        ThresholdWarningLevel maxHistoryWarningLevel,
                        float minHistoryValue, long minHistoryValueTime,
                        float maxHistoryValue, long maxHistoryValueTime,
                        ThresholdWarningLevel maxForecastWarningLevel,
                        float minForecastValue, long minForecastValueTime,
                        float maxForecastValue, long maxForecastValueTime,
                        long externalForecastTime, ModuleRunDescriptor moduleRunDescriptor) {
        super(location, location1, location2, member, result, flags, firstValue, firstValueTime, lastValue, lastValueTime);
        this.maxHistoryWarningLevel = maxHistoryWarningLevel;
        this.minHistoryValue = minHistoryValue;
        this.minHistoryValueCompressedTime = DateUtils.compressTime(minHistoryValueTime);
        this.maxHistoryValue = maxHistoryValue;
        this.maxHistoryValueCompressedTime = DateUtils.compressTime(maxHistoryValueTime);
        this.maxForecastWarningLevel = maxForecastWarningLevel;
        this.minForecastValue = minForecastValue;
        this.minForecastValueCompressedTime = DateUtils.compressTime(minForecastValueTime);
        this.maxForecastValue = maxForecastValue;
        this.maxForecastValueCompressedTime = DateUtils.compressTime(maxForecastValueTime);
        this.externalForecastCompressedTime = DateUtils.compressTime(externalForecastTime);

        this.moduleRunDescriptor = moduleRunDescriptor;
    }

    @Override
    public ThresholdWarningLevel getMaxHistoryWarningLevel() {
        return maxHistoryWarningLevel;
    }

    @Override
    public long getMinHistoryValueTime() {
        return DateUtils.decompressTime(minHistoryValueCompressedTime);
    }

    @Override
    public float getMaxHistoryValue() {
        return maxHistoryValue;
    }

    @Override
    public long getMaxHistoryValueTime() {
        return DateUtils.decompressTime(maxHistoryValueCompressedTime);
    }

    @Override
    public ThresholdWarningLevel getMaxForecastWarningLevel() {
        return maxForecastWarningLevel;
    }

    @Override
    public float getMinForecastValue() {
        return minForecastValue;
    }

    @Override
    public long getMinForecastValueTime() {
        return DateUtils.decompressTime(minForecastValueCompressedTime);
    }

    @Override
    public float getMaxForecastValue() {
        return maxForecastValue;
    }

    @Override
    public long getMaxForecastValueTime() {
        return DateUtils.decompressTime(maxForecastValueCompressedTime);
    }

    @Override
    public long getLastExternalForecastTime() {
        return DateUtils.decompressTime(externalForecastCompressedTime);
    }

    @Override
    public ModuleRunDescriptor getModuleRunDescriptor() {
        return moduleRunDescriptor;
    }

    /**
     * Returns the level with the higher severity, and the forecast level when the severities are
     * equal. Both levels must be non-null, because getSeverity is called on each.
     */
    @Override
    public ThresholdWarningLevel getMaxWarningLevel() {
        return maxHistoryWarningLevel.getSeverity() > maxForecastWarningLevel.getSeverity() ? maxHistoryWarningLevel : maxForecastWarningLevel;
    }

    /**
     * A NaN forecast minimum means there is no forecast value to compare, so the history minimum
     * is returned alone. Otherwise the smaller of the two is returned; for example, history 2.0
     * and forecast 1.5 give 1.5.
     */
    @Override
    public float getMinValue() {
        if (Float.isNaN(minForecastValue))
            return minHistoryValue;
        return Math.min(minHistoryValue, minForecastValue);
    }

    /**
     * Chooses the time that belongs to the value getMinValue returns. The comparison is strict, so
     * on a tie (history 1.0, forecast 1.0) the forecast time is returned.
     */
    @Override
    public long getMinValueTime() {
        if (Float.isNaN(minForecastValue))
            return getMinHistoryValueTime();
        return minHistoryValue < minForecastValue ? getMinHistoryValueTime() : getMinForecastValueTime();
    }

    @Override
    public float getMaxValue() {
        if (Float.isNaN(maxForecastValue))
            return maxHistoryValue;
        return Math.max(maxHistoryValue, maxForecastValue);
    }

    /**
     * Mirrors getMinValueTime with a strict greater-than, so equal maxima give the forecast time,
     * and a NaN forecast maximum gives the history time.
     */
    @Override
    public long getMaxValueTime() {
        if (Float.isNaN(maxForecastValue))
            return getMaxHistoryValueTime();
        return maxHistoryValue > maxForecastValue ? getMaxHistoryValueTime() : getMaxForecastValueTime();
    }

    /**
     * Copies every value to the new location; ignoreIfSimulated is not read here, and the flags
     * are copied unchanged. The times are passed as decompressed longs, and the constructor
     * compresses them again.
     */
    @Override
    public ShortTimeSeriesInfo createFor(TimeSeriesSet.AnyLocation newLocation, Location newParentLocation, Location newLocationSetKey, boolean ignoreIfSimulated) {
        return new ShortTimeSeriesInfo(newLocation, newParentLocation, newLocationSetKey, getEnsembleMember(), getFilterModuleInstanceSetResult(), getFlags(), getFirstValue(), getFirstValueTime(), getLastValue(), getLastValueTime(),
                this.maxHistoryWarningLevel, minHistoryValue, getMinHistoryValueTime(), maxHistoryValue, getMaxHistoryValueTime(),
                maxForecastWarningLevel, minForecastValue, getMinForecastValueTime(), maxForecastValue, getMaxForecastValueTime(),
                getLastExternalForecastTime(), moduleRunDescriptor);
    }

    /**
     * Counts only this object's own shallow size, and returns 0 when MemorySizeUtils has already
     * counted this instance, so a shared instance adds to a total only once.
     */
    @Override
    public long getMemorySize() {
        return MemorySizeUtils.isAlreadyCounted(this) ? 0 : clasz.getShallowMemorySize();
    }

    /**
     * Returns true only when the flags fit the mask and every stored value lies within its bound;
     * all bounds are inclusive.
     */
    @Override
    boolean inside(int flags, int maxHistoryWarningLevelSeverity, float minHistoryValue, float maxHistoryValue,
                   final float maxForecastWarningLevelSeverity, final float minForecastValue, final float maxForecastValue,
                   final long minFirstValueTime, final long maxLastValueTime,
                   final long minFirstForecastTime, final long maxLastForecastTime) {
        // Rejects the info if it has any flag bit that the mask does not allow. For example, flags
        // 0b101 against mask 0b001 leave 0b100, so the result is false.
        if ((this.flags & ~flags) != 0)
            return false;
        // Both warning levels must be non-null here, because getSeverity is called on them. The
        // int severity is compared against the float forecast bound by widening.
        if (this.maxHistoryWarningLevel.getSeverity() > maxHistoryWarningLevelSeverity)
            return false;
        // In Java, comparisons with NaN are always false, so a NaN stored minimum or maximum never
        // fails these range checks.
        if (this.minHistoryValue < minHistoryValue)
            return false;
        if (this.maxHistoryValue > maxHistoryValue)
            return false;
        if (this.maxForecastWarningLevel.getSeverity() > maxForecastWarningLevelSeverity)
            return false;
        if (this.minForecastValue < minForecastValue)
            return false;
        if (this.maxForecastValue > maxForecastValue)
            return false;
        // The series must not start before minFirstValueTime and must not end after
        // maxLastValueTime; the times are decompressed through the getters.
        if (getFirstValueTime() < minFirstValueTime)
            return false;
        if (getLastValueTime() > maxLastValueTime)
            return false;
        return true;
    }


}

/*
 * Presents a summary whose values all come from other TimeSeriesInfo objects: for each extreme
 * (first and last value, history and forecast minimum, maximum and warning level, last external
 * forecast) it keeps a reference to the info that supplies it and reads the value from that object
 * on every call. A missing supplier yields a sentinel instead: NaN for values, Long.MIN_VALUE for
 * times and ThresholdWarningLevel.NONE for warning levels. Overall extremes are picked by
 * comparing the history and forecast figures. Only the flags, start time and end time are held as
 * plain values.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.MemorySizeUtils;

class GlobalTimeSeriesInfo extends FlagsTimeSeriesInfo {
    /**
     * Computed once at class initialisation and returned unchanged by getMemorySize.
     */
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(GlobalTimeSeriesInfo.class);

    /**
     * Any of these may be null; every value getter tests its supplier first, while the matching
     * Info getters return the reference as it is, null included.
     */
    private final TimeSeriesInfo firstValueInfo;
    private final TimeSeriesInfo lastValueInfo;
    private final TimeSeriesInfo maxHistoryWarningLevelInfo;
    private final TimeSeriesInfo minHistoryValueInfo;
    private final TimeSeriesInfo maxHistoryValueInfo;
    private final TimeSeriesInfo maxForecastWarningLevelInfo;
    private final TimeSeriesInfo minForecastValueInfo;
    private final TimeSeriesInfo maxForecastValueInfo;
    private final TimeSeriesInfo lastExternalForecastInfo;
    private final long startTime;
    private final long endTime;

    GlobalTimeSeriesInfo(int flags,
                         TimeSeriesInfo firstValueInfo,
                         TimeSeriesInfo lastValueInfo,
                         TimeSeriesInfo maxHistoryWarningLevelInfo,
                         TimeSeriesInfo minHistoryValueInfo,
                         TimeSeriesInfo maxHistoryValueInfo,
                         TimeSeriesInfo maxForecastWarningLevelInfo,
                         TimeSeriesInfo minForecastValueInfo,
                         TimeSeriesInfo maxForecastValueInfo,
                         TimeSeriesInfo lastExternalForecastInfo,
                         long startTime,
                         long endTime) {
        // Only the flags vary between instances here; the three null arguments and
        // EnsembleMember.MAIN are the same for every instance, and createFor does not change them.
        super(null,
              null,
              null,
              EnsembleMember.MAIN,
              flags);
        this.firstValueInfo           = firstValueInfo;
        this.lastValueInfo            = lastValueInfo;
        this.maxHistoryWarningLevelInfo = maxHistoryWarningLevelInfo;
        this.minHistoryValueInfo      = minHistoryValueInfo;
        this.maxHistoryValueInfo      = maxHistoryValueInfo;
        this.maxForecastWarningLevelInfo        = maxForecastWarningLevelInfo;
        this.minForecastValueInfo     = minForecastValueInfo;
        this.maxForecastValueInfo     = maxForecastValueInfo;
        this.lastExternalForecastInfo = lastExternalForecastInfo;
        this.startTime                = startTime;
        this.endTime                  = endTime;
    }


    /**
     * The value is read from the supplier on each call rather than stored, so it follows whatever
     * that info object reports; with no supplier the NaN result compares false with every number.
     */
    @Override
    public float getFirstValue() {
        if (firstValueInfo == null) {
            return Float.NaN;
        }
        return firstValueInfo.getFirstValue();
    }

    /**
     * Long.MIN_VALUE marks the absence of a time; callers must test for it before doing time
     * arithmetic, since subtracting from it wraps around to a large positive long.
     */
    @Override
    public long getFirstValueTime() {
        if (firstValueInfo == null) {
            return Long.MIN_VALUE;
        }
        return firstValueInfo.getFirstValueTime();
    }

    @Override
    public float getLastValue() {
        if (lastValueInfo == null) {
            return Float.NaN;
        }
        return lastValueInfo.getLastValue();
    }

    @Override
    public long getLastValueTime() {
        if (lastValueInfo == null) {
            return Long.MIN_VALUE;
        }
        return lastValueInfo.getLastValueTime();
    }

    @Override
    public TimeSeriesInfo getLastExternalForecastInfo() {
        return lastExternalForecastInfo;
    }

    @Override
    public TimeSeriesInfo getMaxHistoryWarningLevelInfo() {
        return maxHistoryWarningLevelInfo;
    }

    @Override
    public TimeSeriesInfo getMinHistoryValueInfo() {
        return minHistoryValueInfo;
    }

    @Override
    public TimeSeriesInfo getMaxHistoryValueInfo() {
        return maxHistoryValueInfo;
    }

    @Override
    public TimeSeriesInfo getMaxForecastWarningLevelInfo() {
        return maxForecastWarningLevelInfo;
    }

    @Override
    public TimeSeriesInfo getMinForecastValueInfo() {
        return minForecastValueInfo;
    }

    @Override
    public TimeSeriesInfo getMaxForecastValueInfo() {
        return maxForecastValueInfo;
    }

    @Override
    public TimeSeriesInfo getFirstValueInfo() {
        return firstValueInfo;
    }

    @Override
    public TimeSeriesInfo getLastValueInfo() {
        return lastValueInfo;
    }

    /**
     * NONE rather than null is returned without a supplier, so getMaxWarningLevel can call
     * getSeverity on the result without a null check.
     */
    @Override
    public ThresholdWarningLevel getMaxHistoryWarningLevel() {
        if (maxHistoryWarningLevelInfo == null) {
            return ThresholdWarningLevel.NONE;
        }
        return maxHistoryWarningLevelInfo.getMaxHistoryWarningLevel();
    }

    @Override
    public float getMinHistoryValue() {
        if (minHistoryValueInfo == null) {
            return Float.NaN;
        }
        return minHistoryValueInfo.getMinHistoryValue();
    }

    @Override
    public float getMaxHistoryValue() {
        if (maxHistoryValueInfo == null) {
            return Float.NaN;
        }
        return maxHistoryValueInfo.getMaxHistoryValue();
    }

    @Override
    public long getMinHistoryValueTime() {
        if (minHistoryValueInfo == null) {
            return Long.MIN_VALUE;
        }
        return minHistoryValueInfo.getMinHistoryValueTime();
    }

    @Override
    public long getMaxHistoryValueTime() {
        if (maxHistoryValueInfo == null) {
            return Long.MIN_VALUE;
        }
        return maxHistoryValueInfo.getMaxHistoryValueTime();
    }

    @Override
    public ThresholdWarningLevel getMaxForecastWarningLevel() {
        if (maxForecastWarningLevelInfo == null) {
            return ThresholdWarningLevel.NONE;
        }
        return maxForecastWarningLevelInfo.getMaxForecastWarningLevel();
    }

    @Override
    public float getMinForecastValue() {
        if (minForecastValueInfo == null) {
            return Float.NaN;
        }
        return minForecastValueInfo.getMinForecastValue();
    }

    @Override
    public float getMaxForecastValue() {
        if (maxForecastValueInfo == null) {
            return Float.NaN;
        }
        return maxForecastValueInfo.getMaxForecastValue();
    }

    @Override
    public long getMinForecastValueTime() {
        if (minForecastValueInfo == null) {
            return Long.MIN_VALUE;
        }
        return minForecastValueInfo.getMinForecastValueTime();
    }

    @Override
    public long getMaxForecastValueTime() {
        if (maxForecastValueInfo == null) {
            return Long.MIN_VALUE;
        }
        return maxForecastValueInfo.getMaxForecastValueTime();
    }

    @Override
    public long getLastExternalForecastTime() {
        if (lastExternalForecastInfo == null) {
            return Long.MIN_VALUE;
        }
        return lastExternalForecastInfo.getLastExternalForecastTime();
    }

    /**
     * The comparison is strict, so on equal severity the forecast level wins: history severity 2
     * against forecast severity 2 gives the forecast level. getMaxWarningLevelInfo uses the same
     * test, so a change here must be repeated there.
     */
    @Override
    public ThresholdWarningLevel getMaxWarningLevel() {
        return getMaxHistoryWarningLevel().getSeverity() > getMaxForecastWarningLevel().getSeverity() ? getMaxHistoryWarningLevel() : getMaxForecastWarningLevel();
    }

    @Override
    public TimeSeriesInfo getMaxWarningLevelInfo() {
        // Without a forecast supplier NONE stands in for the forecast level; a history level above
        // it returns the history info, otherwise the result is maxForecastWarningLevelInfo, which
        // is then null.
        return getMaxHistoryWarningLevel().getSeverity() > getMaxForecastWarningLevel().getSeverity() ? maxHistoryWarningLevelInfo : maxForecastWarningLevelInfo;
    }

    /**
     * Without a forecast supplier the history minimum is returned, NaN if that is missing too.
     * Otherwise the strict test keeps the smaller: history 1.5 and forecast 2.0 give 1.5, equal
     * values give the forecast, and a NaN history minimum makes the test false, so the forecast
     * value is chosen.
     */
    @Override
    public float getMinValue() {
        if (minForecastValueInfo == null) {
            return getMinHistoryValue();
        }
        return getMinHistoryValue() < getMinForecastValue() ? getMinHistoryValue() : getMinForecastValue();
    }

    /**
     * Repeats the exact test of getMinValue so the time belongs to the value that method reports;
     * the two must be changed together.
     */
    @Override
    public long getMinValueTime() {
        if (minForecastValueInfo == null) {
            return getMinHistoryValueTime();
        }
        return getMinHistoryValue() < getMinForecastValue() ? getMinHistoryValueTime() : getMinForecastValueTime();
    }

    /**
     * Same test again, so the returned info is the source of getMinValue and getMinValueTime.
     */
    @Override
    public TimeSeriesInfo getMinValueInfo() {
        if (minForecastValueInfo == null) {
            return minHistoryValueInfo;
        }
        return getMinHistoryValue() < getMinForecastValue() ? minHistoryValueInfo : minForecastValueInfo;
    }

    /**
     * Mirrors getMinValue with a strict greater-than: history 5.0 and forecast 4.0 give 5.0, while
     * ties and a NaN history maximum give the forecast value.
     */
    @Override
    public float getMaxValue() {
        if (maxForecastValueInfo == null) {
            return getMaxHistoryValue();
        }
        return getMaxHistoryValue() > getMaxForecastValue() ? getMaxHistoryValue() : getMaxForecastValue();
    }

    /**
     * Shares the test of getMaxValue so the time matches the reported maximum.
     */
    @Override
    public long getMaxValueTime() {
        if (maxForecastValueInfo == null) {
            return getMaxHistoryValueTime();
        }
        return getMaxHistoryValue() > getMaxForecastValue() ? getMaxHistoryValueTime() : getMaxForecastValueTime();
    }

    /**
     * Shares the test of getMaxValue, returning the info that supplied that maximum.
     */
    @Override
    public TimeSeriesInfo getMaxValueInfo() {
        if (maxForecastValueInfo == null) {
            return maxHistoryValueInfo;
        }
        return getMaxHistoryValue() > getMaxForecastValue() ? maxHistoryValueInfo : maxForecastValueInfo;
    }


    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public GlobalTimeSeriesInfo createFor(TimeSeriesSet timeSeriesSet,
                                    Location location,
                                    Location originalLocation,
                                    boolean active) {
        // ignore the given location, time series set and active flag and just copy the current one
        return new GlobalTimeSeriesInfo(getFlags(),
                           firstValueInfo,
                           lastValueInfo,
                           maxHistoryWarningLevelInfo,
                           minHistoryValueInfo,
                           maxHistoryValueInfo,
                           maxForecastWarningLevelInfo,
                           minForecastValueInfo,
                           maxForecastValueInfo,
                           lastExternalForecastInfo,
                           startTime,
                           endTime);
    }

    /**
     * Only the cached shallow size is reported; the referenced TimeSeriesInfo objects are not
     * added.
     */
    @Override
    public long getMemorySize() {
        return SHALLOW_MEMORY_SIZE;
    }
}

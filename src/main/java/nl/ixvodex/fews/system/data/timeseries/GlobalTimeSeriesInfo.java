/*
 * Summarises a time series set at one location across several underlying series. The flags go to
 * FlagsTimeSeriesInfo with the ensemble member fixed to MAIN, while each statistic is delegated to
 * the TimeSeriesInfo chosen as its source. A null source gives a default instead of an exception:
 * NaN for values, Long.MIN_VALUE for times and 0 for warning levels. The overall warning level,
 * minimum and maximum come from comparing the history and forecast sides, and the matching time
 * and source info follow the same choice.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;

class GlobalTimeSeriesInfo extends FlagsTimeSeriesInfo
{
    /**
     * Each field names the info to ask for one statistic. Any of them may be null, and nothing
     * stops one info from filling several slots.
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

    GlobalTimeSeriesInfo( final TimeSeriesSet timeSeriesSet, final Location location,
                          final boolean anyTimeSeriesGroupAvailable, final boolean completelyMissing,
                          final boolean someValueMissing, final boolean someValueCorrected,
                          final boolean someValueCompleted, final boolean someNoneMissingValueUnreliable,
                          final boolean someValueDoubtful,
                          boolean downloadRequired,
                          final TimeSeriesInfo firstValueInfo, final TimeSeriesInfo lastValueInfo,
                          final TimeSeriesInfo maxHistoryWarningLevelInfo,
                          final TimeSeriesInfo minHistoryValueInfo, final TimeSeriesInfo maxHistoryValueInfo,
                          final TimeSeriesInfo maxForecastWarningLevelInfo,
                          final TimeSeriesInfo minForecastValueInfo, final TimeSeriesInfo maxForecastValueInfo,
                          final TimeSeriesInfo lastExternalForecastInfo )
    {
        // There is no ensemble member parameter, so the summary always reports
        // EnsembleMember.MAIN.
        super(timeSeriesSet, location, EnsembleMember.MAIN, anyTimeSeriesGroupAvailable, completelyMissing,
                someValueMissing,
                someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful,
                downloadRequired);
        this.firstValueInfo = firstValueInfo;
        this.lastValueInfo = lastValueInfo;
        this.maxHistoryWarningLevelInfo = maxHistoryWarningLevelInfo;
        this.minHistoryValueInfo = minHistoryValueInfo;
        this.maxHistoryValueInfo = maxHistoryValueInfo;
        this.maxForecastWarningLevelInfo = maxForecastWarningLevelInfo;
        this.minForecastValueInfo = minForecastValueInfo;
        this.maxForecastValueInfo = maxForecastValueInfo;
        this.lastExternalForecastInfo = lastExternalForecastInfo;
    }

    @Override
    public float getFirstValue()
    {
        // Reads the first value stored in firstValueInfo itself, so the caller must pass the
        // source chosen for that statistic. A null source gives NaN here and Long.MIN_VALUE for
        // the time.
        if( firstValueInfo == null ) return Float.NaN;
        else return firstValueInfo.getFirstValue();
    }

    @Override
    public long getFirstValueTime()
    {
        if( firstValueInfo == null ) return Long.MIN_VALUE;
        else return firstValueInfo.getFirstValueTime();
    }

    @Override
    public float getLastValue()
    {
        if( lastValueInfo == null ) return Float.NaN;
        else return lastValueInfo.getLastValue();
    }

    @Override
    public long getLastValueTime()
    {
        if( lastValueInfo == null ) return Long.MIN_VALUE;
        else return lastValueInfo.getLastValueTime();
    }

    @Override
    public TimeSeriesInfo getLastExternalForecastInfo()
    {
        return lastExternalForecastInfo;
    }

    @Override
    public TimeSeriesInfo getMaxHistoryWarningLevelInfo()
    {
        return maxHistoryWarningLevelInfo;
    }

    @Override
    public TimeSeriesInfo getMinHistoryValueInfo()
    {
        return minHistoryValueInfo;
    }

    @Override
    public TimeSeriesInfo getMaxHistoryValueInfo()
    {
        return maxHistoryValueInfo;
    }

    @Override
    public TimeSeriesInfo getMaxForecastWarningLevelInfo()
    {
        return maxForecastWarningLevelInfo;
    }

    @Override
    public TimeSeriesInfo getMinForecastValueInfo()
    {
        return minForecastValueInfo;
    }

    @Override
    public TimeSeriesInfo getMaxForecastValueInfo()
    {
        return maxForecastValueInfo;
    }

    @Override
    public TimeSeriesInfo getFirstValueInfo()
    {
        return firstValueInfo;
    }

    @Override
    public TimeSeriesInfo getLastValueInfo()
    {
        return lastValueInfo;
    }

    @Override
    public int getMaxHistoryWarningLevel()
    {
        // Gives 0 when no source exists, which isSomethingSpecial treats as no warning.
        if( maxHistoryWarningLevelInfo == null ) return 0;
        else return maxHistoryWarningLevelInfo.getMaxHistoryWarningLevel();
    }

    @Override
    public float getMinHistoryValue()
    {
        if( minHistoryValueInfo == null ) return Float.NaN;
        else return minHistoryValueInfo.getMinHistoryValue();
    }

    @Override
    public float getMaxHistoryValue()
    {
        if( maxHistoryValueInfo == null ) return Float.NaN;
        else return maxHistoryValueInfo.getMaxHistoryValue();
    }

    @Override
    public long getMinHistoryValueTime()
    {
        if( minHistoryValueInfo == null ) return Long.MIN_VALUE;
        else return minHistoryValueInfo.getMinHistoryValueTime();
    }

    @Override
    public long getMaxHistoryValueTime()
    {
        if( maxHistoryValueInfo == null ) return Long.MIN_VALUE;
        else return maxHistoryValueInfo.getMaxHistoryValueTime();
    }

    @Override
    public int getMaxForecastWarningLevel()
    {
        if( maxForecastWarningLevelInfo == null ) return 0;
        else return maxForecastWarningLevelInfo.getMaxForecastWarningLevel();
    }

    @Override
    public float getMinForecastValue()
    {
        if( minForecastValueInfo == null ) return Float.NaN;
        else return minForecastValueInfo.getMinForecastValue();
    }

    @Override
    public float getMaxForecastValue()
    {
        if( maxForecastValueInfo == null ) return Float.NaN;
        else return maxForecastValueInfo.getMaxForecastValue();
    }

    @Override
    public long getMinForecastValueTime()
    {
        if( minForecastValueInfo == null ) return Long.MIN_VALUE;
        else return minForecastValueInfo.getMinForecastValueTime();
    }

    @Override
    public long getMaxForecastValueTime()
    {
        if( maxForecastValueInfo == null ) return Long.MIN_VALUE;
        else return maxForecastValueInfo.getMaxForecastValueTime();
    }

    @Override
    public long getLastExternalForecastTime()
    {
        // Delegates to the source's own last external forecast time. Long.MIN_VALUE, the smallest
        // long, stands for none.
        if( lastExternalForecastInfo == null ) return Long.MIN_VALUE;
        else return lastExternalForecastInfo.getLastExternalForecastTime();
    }

    @Override
    public int getMaxWarningLevel()
    {
        // Returns the larger of the two levels. Example: history 3 and forecast 1 give 3. On a tie
        // the forecast level is returned, which is the same number.
        return getMaxHistoryWarningLevel() > getMaxForecastWarningLevel() ? getMaxHistoryWarningLevel() : getMaxForecastWarningLevel();
    }

    @Override
    public TimeSeriesInfo getMaxWarningLevelInfo()
    {
        // Uses the same comparison as getMaxWarningLevel so the info matches the level. A tie,
        // including both levels being 0 when neither source exists, returns
        // maxForecastWarningLevelInfo, which may be null.
        return getMaxHistoryWarningLevel() > getMaxForecastWarningLevel() ? maxHistoryWarningLevelInfo : maxForecastWarningLevelInfo;
    }

    @Override
    public float getMinValue()
    {
        // Without a forecast source only history counts. If there is no history source either, the
        // result is NaN.
        if( minForecastValueInfo == null ) return getMinHistoryValue();
        // Example: history 1.5 and forecast 2.0 give 1.5. On a tie, or when the history side is
        // NaN, the comparison is false and the forecast value is returned.
        return getMinHistoryValue() < getMinForecastValue() ? getMinHistoryValue() : getMinForecastValue();
    }

    @Override
    public long getMinValueTime()
    {
        if( minForecastValueInfo == null ) return getMinHistoryValueTime();
        // Compares values, not times, so the time belongs to whichever side getMinValue picked.
        return getMinHistoryValue() < getMinForecastValue() ? getMinHistoryValueTime() : getMinForecastValueTime();
    }

    @Override
    public TimeSeriesInfo getMinValueInfo()
    {
        // Mirrors the choice made in getMinValue but returns the source info itself, which may be
        // null.
        if( minForecastValueInfo == null ) return minHistoryValueInfo;
        return getMinHistoryValue() < getMinForecastValue() ? minHistoryValueInfo : minForecastValueInfo;
    }

    @Override
    public float getMaxValue()
    {
        if( maxForecastValueInfo == null ) return getMaxHistoryValue();
        // The same rule in reverse: history 4.0 and forecast 3.5 give 4.0. A tie or a NaN history
        // value picks the forecast side.
        return getMaxHistoryValue() > getMaxForecastValue() ? getMaxHistoryValue() : getMaxForecastValue();
    }

    @Override
    public long getMaxValueTime()
    {
        if( maxForecastValueInfo == null ) return getMaxHistoryValueTime();
        // The time follows the side getMaxValue picked, found by comparing values rather than
        // times.
        return getMaxHistoryValue() > getMaxForecastValue() ? getMaxHistoryValueTime() : getMaxForecastValueTime();
    }

    @Override
    public TimeSeriesInfo getMaxValueInfo()
    {
        // Returns null when there is neither a forecast source nor a history source.
        if( maxForecastValueInfo == null ) return maxHistoryValueInfo;
        return getMaxHistoryValue() > getMaxForecastValue() ? maxHistoryValueInfo : maxForecastValueInfo;
    }
}

/*
 * Holds the forecast statistics of one time series, its warning level and its minimum and maximum
 * with their times, on top of the flags, ensemble member and first and last value handed to
 * NonMissingTimeSeriesInfo. The general getMaxWarningLevel, getMinValue, getMaxValue and their
 * time getters answer with these same forecast fields. For this kind of info the overall extremes
 * are therefore the forecast extremes.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;

class ForecastTimeSeriesInfo extends NonMissingTimeSeriesInfo
{
    private final int maxForecastWarningLevel;
    private final float minForecastValue;
    private final long minForecastValueTime;
    private final float maxForecastValue;
    private final long maxForecastValueTime;

    ForecastTimeSeriesInfo( final TimeSeriesSet timeSeriesSet, final Location location,  final EnsembleMember ensembleMember,
                            final boolean anyTimeSeriesGroupAvailable,
                            final boolean completelyMissing,
                            final boolean someValueMissing,
                            final boolean someValueCorrected, final boolean someValueCompleted,
                            final boolean someNoneMissingValueUnreliable, final boolean someValueDoubtful,
                            final boolean downloadRequired,
                            final float firstValue, final long firstValueTime,
                            final float lastValue, final long lastValueTime,
                            final int maxForecastWarningLevel,
                            final float minForecastValue, final long minForecastValueTime,
                            final float maxForecastValue, final long maxForecastValueTime )
    {
        // Everything but the five forecast statistics goes to the superclass unchanged. The order
        // must match its parameter list, because neighbouring floats or longs in the wrong order
        // would still compile.
        super(timeSeriesSet, location, ensembleMember, anyTimeSeriesGroupAvailable, completelyMissing,
                someValueMissing,
                someValueCorrected, someValueCompleted, someNoneMissingValueUnreliable, someValueDoubtful,
                downloadRequired, firstValue, firstValueTime, lastValue, lastValueTime );
        this.maxForecastWarningLevel = maxForecastWarningLevel;
        this.minForecastValue = minForecastValue;
        this.minForecastValueTime = minForecastValueTime;
        this.maxForecastValue = maxForecastValue;
        this.maxForecastValueTime = maxForecastValueTime;
    }

    @Override
    public int getMaxForecastWarningLevel()
    {
        return maxForecastWarningLevel;
    }

    @Override
    public float getMinForecastValue()
    {
        return minForecastValue;
    }

    @Override
    public float getMaxForecastValue()
    {
        return maxForecastValue;
    }

    @Override
    public long getMinForecastValueTime()
    {
        return minForecastValueTime;
    }

    @Override
    public long getMaxForecastValueTime()
    {
        return maxForecastValueTime;
    }

    /**
     * Returns the forecast level, since no history level is held here, so code asking only for the
     * overall level sees the forecast one.
     */
    @Override
    public int getMaxWarningLevel()
    {
        return maxForecastWarningLevel;
    }

    /**
     * These general min and max getters and their times report the forecast fields, so a caller
     * cannot tell them apart from the forecast-specific getters above.
     */
    @Override
    public float getMinValue()
    {
        return minForecastValue;
    }

    @Override
    public long getMinValueTime()
    {
        return minForecastValueTime;
    }


    @Override
    public float getMaxValue()
    {
        return maxForecastValue;
    }

    @Override
    public long getMaxValueTime()
    {
        return maxForecastValueTime;
    }
}

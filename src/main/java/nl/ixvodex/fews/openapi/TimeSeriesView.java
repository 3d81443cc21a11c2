/*
 * Interface for a configurable view onto stored time series. Setters shape it: overruling,
 * maximum, forecast search and blob creation periods, forecast search count, selected external
 * forecast times, visibility of thresholds and comments, persistence and statistics. Read methods
 * then return arrays for sets, one header or many headers, while headers themselves are created
 * from sets or from a creation period. readInfos gives a TimeSeriesInfos summary for a set of
 * headers.
 */
package nl.ixvodex.fews.openapi;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public interface TimeSeriesView {

    void setThresholdsVisible(boolean visible);

    /**
     * All three read overloads can throw DataStoreException and InterruptedException, so callers
     * must handle interruption as well as store errors.
     */
    TimeSeriesArrays read(TimeSeriesSets timeSeriesSets) throws DataStoreException, InterruptedException;

    TimeSeriesArray read(FewsTimeSeriesHeader header) throws DataStoreException, InterruptedException;

    TimeSeriesArrays read(FewsTimeSeriesHeaders headers) throws DataStoreException, InterruptedException;

    FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSets timeSeriesSets) throws DataStoreException, InterruptedException;

    Period getOverrulingViewPeriod();

    void setOverrulingViewPeriod(Period viewPeriod);

    /**
     * Flag beside setOverrulingViewPeriod; the period itself is read back with
     * getOverrulingViewPeriod.
     */
    void setOverruleViewPeriodAlways(boolean overruleViewPeriodAlways);

    FewsTimeSeriesHeaders createTimeSeriesHeadersForCreationPeriod(final Period creationPeriod) throws DataStoreException, InterruptedException;

    void setForecastSearchPeriod(final Period forecastSearchPeriod);

    void setForecastSearchCount(final int forecastSearchCount);

    void setSelectedExternalForecastTimes(final long[] times);

    void setPreservePersistent(final boolean preservePersistent);

    void setExternalCommentsVisible(boolean visible);

    void setBlobCreationTimePeriod(final Period blobCreationTimePeriod);

    void setMaximumViewPeriod(Period maximumViewPeriod);

    /**
     * Calculated statistics take only a reference time, while interval statistics below also take
     * periods, a time step, a minimum wet value and a percentage flag.
     */
    void setCalculatedStatistics(final long statisticsReferenceTime);

    void setIntervalStatistics(final long statisticsReferenceTime, final Period[] statisticsPeriods, final TimeStep statisticsTimeStep, final float minWetValue, final boolean showPercentage);

    /**
     * Unlike the read methods, readInfos declares only DataStoreException, not
     * InterruptedException.
     */
    TimeSeriesInfos readInfos(final FewsTimeSeriesHeaders headers) throws DataStoreException;
}

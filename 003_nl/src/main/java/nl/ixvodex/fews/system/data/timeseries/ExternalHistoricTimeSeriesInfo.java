/*
 * Holds the summary statistics of one external historic time series: the first and last values and
 * flags kept by NonMissingTimeSeriesInfo, plus the lowest and highest values with their times and
 * the most severe threshold warning level over the history. The general min, max and warning
 * accessors return the same history fields, so both views always agree. createFor copies every
 * statistic onto a new set and location. The static combine merges an array of these into one
 * GlobalTimeSeriesInfo by keeping, for each statistic, the element that holds the extreme.
 */
package nl.ixvodex.fews.system.data.timeseries;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.util.MemorySizeUtils;

class ExternalHistoricTimeSeriesInfo extends NonMissingTimeSeriesInfo {

    /**
     * Computed once when the class loads and returned by getMemorySize, so every instance reports
     * the same size, covering only its own fields and not the objects it points to.
     */
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(ExternalHistoricTimeSeriesInfo.class);

    /**
     * NONE when built through the header-and-flags constructor; combine reads its severity to rank
     * elements.
     */
    private final ThresholdWarningLevel maxHistoryWarningLevel;
    /**
     * NaN, with Long.MIN_VALUE for the matching time, marks a series without data; the same
     * pairing holds for the max fields.
     */
    private final float minHistoryValue;
    private final long minHistoryValueTime;
    private final float maxHistoryValue;
    private final long maxHistoryValueTime;

    ExternalHistoricTimeSeriesInfo(final FewsTimeSeriesHeader header,
                                   final int flags,
                                   final float firstValue,
                                   final long firstValueTime,
                                   final float lastValue,
                                   final long lastValueTime,
                                   final ThresholdWarningLevel maxHistoryWarningLevel,
                                   final float minHistoryValue,
                                   final long minHistoryValueTime,
                                   final float maxHistoryValue,
                                   final long maxHistoryValueTime) {
        super(header, flags, firstValue, firstValueTime, lastValue, lastValueTime);
        this.maxHistoryWarningLevel = maxHistoryWarningLevel;
        this.minHistoryValue = minHistoryValue;
        this.minHistoryValueTime = minHistoryValueTime;
        this.maxHistoryValue = maxHistoryValue;
        this.maxHistoryValueTime = maxHistoryValueTime;
    }

    ExternalHistoricTimeSeriesInfo(final TimeSeriesSet timeSeriesSet,
                                   final Location location,
                                   final Location originalLocation,
                                   final EnsembleMember ensembleMember,
                                   final int flags,
                                   final float firstValue,
                                   final long firstValueTime,
                                   final float lastValue,
                                   final long lastValueTime,
                                   final ThresholdWarningLevel maxHistoryWarningLevel,
                                   final float minHistoryValue,
                                   final long minHistoryValueTime,
                                   final float maxHistoryValue,
                                   final long maxHistoryValueTime) {
        super(timeSeriesSet, location, originalLocation, ensembleMember, flags, firstValue, firstValueTime, lastValue, lastValueTime);
        this.maxHistoryWarningLevel = maxHistoryWarningLevel;
        this.minHistoryValue = minHistoryValue;
        this.minHistoryValueTime = minHistoryValueTime;
        this.maxHistoryValue = maxHistoryValue;
        this.maxHistoryValueTime = maxHistoryValueTime;
    }

    /**
     * Builds an info that carries only header and flags, with every value set to NaN, every time
     * to Long.MIN_VALUE and the warning level to NONE.
     */
    ExternalHistoricTimeSeriesInfo(final FewsTimeSeriesHeader header,
                                   final int flags) {
        this(header,
             flags,
             Float.NaN,
             Long.MIN_VALUE,
             Float.NaN,
             Long.MIN_VALUE,
             ThresholdWarningLevel.NONE,
             Float.NaN,
             Long.MIN_VALUE,
             Float.NaN,
             Long.MIN_VALUE);
    }

    @Override
    public ThresholdWarningLevel getMaxHistoryWarningLevel() {
        return maxHistoryWarningLevel;
    }

    @Override
    public float getMinHistoryValue() {
        return minHistoryValue;
    }

    @Override
    public float getMaxHistoryValue() {
        return maxHistoryValue;
    }

    @Override
    public long getMinHistoryValueTime() {
        return minHistoryValueTime;
    }

    @Override
    public long getMaxHistoryValueTime() {
        return maxHistoryValueTime;
    }

    /**
     * Returns the history level rather than a separate field, because this class keeps no
     * statistics other than the history ones; the four min and max getters below follow the same
     * rule.
     */
    @Override
    public ThresholdWarningLevel getMaxWarningLevel() {
        return maxHistoryWarningLevel;
    }

    @Override
    public float getMinValue() {
        return minHistoryValue;
    }

    @Override
    public long getMinValueTime() {
        return minHistoryValueTime;
    }

    @Override
    public float getMaxValue() {
        return maxHistoryValue;
    }

    @Override
    public long getMaxValueTime() {
        return maxHistoryValueTime;
    }

    /**
     * Only the time series set and the two locations change; ensemble member, flags and every
     * statistic come from this instance.
     */
    @Override
    public ExternalHistoricTimeSeriesInfo createFor(final TimeSeriesSet timeSeriesSet,
                                                    final Location location,
                                                    final Location originalLocation,
                                                    final boolean active) {
        return new ExternalHistoricTimeSeriesInfo(timeSeriesSet,
                                                  location,
                                                  originalLocation,
                                                  getEnsembleMember(),
                                                  getFlags(),
                                                  getFirstValue(),
                                                  getFirstValueTime(),
                                                  getLastValue(),
                                                  getLastValueTime(),
                                                  maxHistoryWarningLevel,
                                                  minHistoryValue,
                                                  minHistoryValueTime,
                                                  maxHistoryValue,
                                                  maxHistoryValueTime);
    }

    @Override
    public long getMemorySize() {
        return SHALLOW_MEMORY_SIZE;
    }

    public static TimeSeriesInfo combine(final ExternalHistoricTimeSeriesInfo[] array) {
        // A single element is returned as is, not wrapped, so the result is a GlobalTimeSeriesInfo
        // only when two or more elements are given.
        if (array.length == 0) return NONE;
        if (array.length == 1) return array[0];

        // Starting at 0 with a strict greater-than means only a severity above 0 selects an
        // element; if none does, the warning info passed on stays null.
        int maxHistoryWarningLevel = 0;
        TimeSeriesInfo maxHistoryWarningLevelInfo = null;
        // The infinities are sentinels that any real value beats. Strict comparison keeps the
        // earliest element on ties, and NaN never compares true, so a NaN minimum is never chosen:
        // for minima 3, NaN, 1 the choice moves from the first element to the third.
        float minHistoryValue = Float.POSITIVE_INFINITY;
        TimeSeriesInfo minHistoryValueInfo = null;
        float maxHistoryValue = Float.NEGATIVE_INFINITY;
        TimeSeriesInfo maxHistoryValueInfo = null;
        // Long.MAX_VALUE and Long.MIN_VALUE start the first-time and last-time searches so that
        // the first real time always replaces them.
        long firstValueTime = Long.MAX_VALUE;
        TimeSeriesInfo firstValueInfo = null;
        long lastValueTime = Long.MIN_VALUE;
        TimeSeriesInfo lastValueInfo = null;
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;
        // Collects the flags of every element, including those skipped by the bit test below.
        int allFlags = 0;
        for (ExternalHistoricTimeSeriesInfo historicInfo : array) {
            final int flags = historicInfo.getFlags();
            allFlags |= flags;
            // Only elements with flag bit 2 set add statistics; the others add only their flags,
            // so an array without that bit leaves every chosen info null.
            if ((flags & 2) != 0) {
                final int newMaxHistoryWarningLevel = historicInfo.maxHistoryWarningLevel.getSeverity();
                if (newMaxHistoryWarningLevel > maxHistoryWarningLevel) {
                    maxHistoryWarningLevel = newMaxHistoryWarningLevel;
                    maxHistoryWarningLevelInfo = historicInfo;
                }
                final float newMinHistoryValue = historicInfo.minHistoryValue;
                if (newMinHistoryValue < minHistoryValue) {
                    minHistoryValue = newMinHistoryValue;
                    minHistoryValueInfo = historicInfo;
                }
                final float newMaxHistoryValue = historicInfo.maxHistoryValue;
                if (newMaxHistoryValue > maxHistoryValue) {
                    maxHistoryValue = newMaxHistoryValue;
                    maxHistoryValueInfo = historicInfo;
                }
                final long newFirstValueTime = historicInfo.getFirstValueTime();
                if (newFirstValueTime < firstValueTime) {
                    firstValueTime = newFirstValueTime;
                    firstValueInfo = historicInfo;
                }
                final long newLastValueTime = historicInfo.getLastValueTime();
                if (newLastValueTime > lastValueTime) {
                    lastValueTime = newLastValueTime;
                    lastValueInfo = historicInfo;
                }

                // Long.MIN_VALUE is treated as an unknown time and skipped. With start times
                // MIN_VALUE, 500 and 200 the loop settles on 200.
                final long infoStartTime = historicInfo.getStartTime();
                if (infoStartTime != Long.MIN_VALUE && infoStartTime < startTime) startTime = infoStartTime;
                final long infoEndTime = historicInfo.getEndTime();
                if (infoEndTime != Long.MIN_VALUE && infoEndTime > endTime) endTime = infoEndTime;
            }
        }
        // The four null slots are left empty by this merge. A start time still at Long.MAX_VALUE
        // is turned into Long.MIN_VALUE, so that an unknown start and an unknown end are both
        // written as Long.MIN_VALUE.
        return new GlobalTimeSeriesInfo(allFlags,
                                        firstValueInfo,
                                        lastValueInfo,
                                        maxHistoryWarningLevelInfo,
                                        minHistoryValueInfo,
                                        maxHistoryValueInfo,
                                        null,
                                        null,
                                        null,
                                        null,
                                        startTime != Long.MAX_VALUE ? startTime : Long.MIN_VALUE,
                                        endTime);
    }
}

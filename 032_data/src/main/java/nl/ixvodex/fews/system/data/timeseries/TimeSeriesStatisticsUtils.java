/*
 * Computes per-period statistics over a time series for tables and overviews. These include
 * percentages of values carrying a quality flag or flag source, availability, counts of values or
 * same-reading periods, the highest threshold warning level over a period, and which info object
 * describes a flags-only series. Most calculations cut the series into sub-arrays with subArray
 * and turn the counts from PeriodStatistics or a PeriodStatisticProvider into 0..100 figures. Each
 * result goes into a caller-supplied values array, and slots whose period falls outside the
 * location's visibility period are left as they were. The "NonCalendar" variants read the periods
 * array as interleaved buckets: entries startIndex, startIndex+nrValues, and so on are pooled.
 * They write the result into the weekday or month slot that getPeriodStartIndex picks.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.tables.external.TimeSeriesValuesAndFlagsTable;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.PeriodStatistics;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

final class TimeSeriesStatisticsUtils {

    /**
     * The private constructor blocks instantiation, because every member is static.
     */
    private TimeSeriesStatisticsUtils() {
    }

    /**
     * Derives how many missing values to report from two bits of convertFlags. When bit 4 is clear
     * nothing is counted. When bit 4 is set but bit 2 is clear, the whole size of the array is
     * returned instead of an actual missing count.
     */
    static int getMissingCount(TimeSeriesArray<?> ts, int convertFlags) {
        if ((convertFlags & 4) == 0) // don't count missings
            return 0;
        if ((convertFlags & 2) == 0) // missing values are ignored
            return ts.size();
        else
            return ts.countMissings();
    }

    /**
     * Returns the time unchanged when the header's stored view period for irregular series is
     * Period.NEVER or contains it. Otherwise it returns Long.MIN_VALUE, which callers must treat
     * as "outside the view period".
     */
    static long checkTimeWithinIrregularTimeStepStoredViewPeriod(TimeSeriesArray<FewsTimeSeriesHeader> ts, long time) {
        Period viewPeriod = ts.getHeader().getIrregularTimeStepStoredViewPeriod();
        if (viewPeriod == Period.NEVER || viewPeriod.contains(time)) return time;
        return Long.MIN_VALUE;
    }

    /**
     * Computes, for each period, the share of values whose flag source is rate-of-rise plus the
     * share whose flag source is rate-of-fall. Each share is an unrounded percentage, and the sum
     * is rounded once, so two shares of 0.4 give 0.8 and are then reported as 1 rather than 0.
     */
    static float[] getPercentageRateOfChange(TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, float[] values, Period[] periods) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int i = 0; i < periods.length; i++) {
            Period period = periods[i];
            // Periods with no overlap with the visibility period are skipped, so values[i] keeps
            // whatever the caller put there.
            if (period.isAnyTimeCommon(visibilityPeriod)) {
                TimeSeriesArray ts = timeSeries.subArray(period);
                // An empty sub-array yields NaN, which keeps "no data" apart from a genuine 0
                // percent.
                if (ts.isEmpty())
                    values[i] = Float.NaN;
                else {
                    float riseCount = getPercentageDouble(PeriodStatistics.createForFlagSource(ts, FlagSource.Bytes.RATE_OF_RISE), ts.size());
                    float fallCount = getPercentageDouble(PeriodStatistics.createForFlagSource(ts, FlagSource.Bytes.RATE_OF_FALL), ts.size());
                    values[i] = getRoundedPercentage(riseCount + fallCount);
                }
            }
        }
        return values;
    }

    /**
     * Fills values[i] with the count reported by PeriodStatistics for the same-reading flag source
     * in period i. The count is whatever getCount returns, not a percentage, and empty periods
     * give NaN.
     */
    static float[] getNumberOfPeriodsSameReading(TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, float[] values, Period[] periods) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int i = 0; i < periods.length; i++) {
            Period period = periods[i];
            if (period.isAnyTimeCommon(visibilityPeriod)) {
                TimeSeriesArray ts = timeSeries.subArray(period);
                if (ts.isEmpty())
                    values[i] = Float.NaN;
                else
                    values[i] = PeriodStatistics.createForFlagSource(ts, FlagSource.Bytes.SAME_READING).getCount();
            }
        }
        return values;
    }

    /**
     * For each bucket this writes 100 minus the share of values that the statistic provider
     * matches at minThreshold. The result goes to the weekday or month slot of the bucket's first
     * period.
     */
    static float[] getNonCalendarInvertedPercentageValues(PeriodStatisticProvider statisticProvider, TimeSeriesArray<FewsTimeSeriesHeader> timeSeries,
                                                          float[] values, int nrValues, TimeStep timeStep, Period[] periods, float minThreshold) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int startTimeIndex = 0; startTimeIndex < nrValues; startTimeIndex++) {
            // This guard allows periods to be shorter than nrValues, so buckets that have no
            // period at all are skipped.
            if (periods.length > startTimeIndex) {
                Period periodForStartTime = periods[startTimeIndex];
                // Only the first period of a bucket is tested against the visibility period. The
                // later periods of that bucket are pooled by getPercentageAvailable without such a
                // check.
                if (periodForStartTime.isAnyTimeCommon(visibilityPeriod)) {
                    int valueIndex = getPeriodStartIndex(timeStep, periodForStartTime);
                    int availableBetween = getPercentageAvailable(statisticProvider, timeSeries, minThreshold, periods, nrValues, startTimeIndex);
                    // A result of -1 means the bucket held no values at all, and the slot is then
                    // left untouched.
                    if (availableBetween != -1)
                        values[valueIndex] = availableBetween;
                }
            }
        }
        return values;
    }

    /**
     * Writes the total number of values found across all periods of each bucket. The total comes
     * from getNumberOfValues, and no -1 sentinel is needed because an empty bucket simply gives 0.
     */
    static float[] getNonCalendarNumberOfValues(TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, float[] values, int nrValues, TimeStep timeStep, Period[] periods) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int startTimeIndex = 0; startTimeIndex < nrValues; startTimeIndex++) {
            if (periods.length > startTimeIndex) {
                Period periodForStartTime = periods[startTimeIndex];
                if (periodForStartTime.isAnyTimeCommon(visibilityPeriod)) {
                    int valueIndex = getPeriodStartIndex(timeStep, periodForStartTime);
                    values[valueIndex] = getNumberOfValues(timeSeries, periods, nrValues, startTimeIndex);
                }
            }
        }
        return values;
    }

    /**
     * Sums the same-reading period counts over all periods of a bucket, stepping through the array
     * by nrValues. For example, with nrValues 12 and 36 periods, bucket 0 adds the counts of
     * periods 0, 12 and 24.
     */
    static float[] getNonCalendarNumberOfSameReadingPeriods(TimeSeriesArray<FewsTimeSeriesHeader> ts, float[] values, int nrValues, TimeStep timeStep, Period[] periods) {
        Period visibilityPeriod = getVisibilityPeriodForArray(ts);
        for (int startTimeIndex = 0; startTimeIndex < nrValues; startTimeIndex++) {
            if (periods.length > startTimeIndex) {
                Period periodForStartTime = periods[startTimeIndex];
                if (periodForStartTime.isAnyTimeCommon(visibilityPeriod)) {
                    int valueIndex = getPeriodStartIndex(timeStep, periodForStartTime);
                    int arrayIndex = startTimeIndex;
                    int nrPeriods = 0;
                    while (arrayIndex < periods.length) {
                        Period period = periods[arrayIndex];
                        TimeSeriesArray subArray = ts.subArray(period);
                        nrPeriods += PeriodStatistics.createForFlagSource(subArray, FlagSource.Bytes.SAME_READING).getCount();
                        arrayIndex += nrValues;
                    }
                    values[valueIndex] = nrPeriods;
                }
            }
        }
        return values;
    }

    /**
     * Writes the matched percentage per bucket, using the caller's minThreshold and ignoreMissings
     * together with the flag byte (byte)-128 passed to the provider. Buckets without values, where
     * getPercentage returns -1, leave their slot unchanged.
     */
    static float[] getNonCalendarPercentageValues(PeriodStatisticProvider statisticProvider, TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, float[] values,
                                                  int nrValues, TimeStep timeStep, Period[] periods, float minThreshold, boolean ignoreMissings) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int startTimeIndex = 0; startTimeIndex < nrValues; startTimeIndex++) {
            if (periods.length > startTimeIndex) {
                Period periodForStartTime = periods[startTimeIndex];
                if (periodForStartTime.isAnyTimeCommon(visibilityPeriod)) {
                    int valueIndex = getPeriodStartIndex(timeStep, periodForStartTime);
                    int percentage = getPercentage(statisticProvider, timeSeries, minThreshold, ignoreMissings, (byte)-128, periods, nrValues, startTimeIndex);
                    if (percentage != -1)
                        values[valueIndex] = percentage;
                }
            }
        }
        return values;
    }

    /**
     * Adds the unreliable percentages of the original, corrected and completed flags for each
     * bucket and caps the sum at 100. Each part is already rounded and clamped by getPercentage,
     * so the sum can exceed 100 and needs the cap.
     */
    static float[] getNonCalendarUnreliablePercentageValues(PeriodStatisticProvider statisticProvider, TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, float[] values,
                                                            int nrValues, TimeStep timeStep, Period[] periods) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int startTimeIndex = 0; startTimeIndex < nrValues; startTimeIndex++) {
            if (periods.length > startTimeIndex) {
                Period periodForStartTime = periods[startTimeIndex];
                if (periodForStartTime.isAnyTimeCommon(visibilityPeriod)) {
                    int valueIndex = getPeriodStartIndex(timeStep, periodForStartTime);
                    int originalUnreliable = getPercentage(statisticProvider, timeSeries, Float.MIN_VALUE, false, Flag.Bytes.ORIGINAL_UNRELIABLE, periods, nrValues, startTimeIndex);
                    // The -1 test is done only on the first percentage. It depends only on the
                    // bucket's total size, which is the same for all three calls, so the other two
                    // cannot be -1 here.
                    if (originalUnreliable != -1) {
                        int validatedUnreliable = getPercentage(statisticProvider, timeSeries, Float.MIN_VALUE, false, Flag.Bytes.CORRECTED_UNRELIABLE, periods, nrValues, startTimeIndex);
                        int completedUnreliable = getPercentage(statisticProvider, timeSeries, Float.MIN_VALUE, false, Flag.Bytes.COMPLETED_UNRELIABLE, periods, nrValues, startTimeIndex);
                        int unreliable = originalUnreliable + validatedUnreliable + completedUnreliable;
                        values[valueIndex] = Math.min(unreliable, 100);
                    }
                }
            }
        }
        return values;
    }

    /**
     * Follows the same pattern as the unreliable variant, but uses the three reliable flags. The
     * capped sum is written to the weekday or month slot of the bucket.
     */
    static float[] getNonCalendarReliablePercentageValues(PeriodStatisticProvider statisticProvider, TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, float[] values,
                                                          int nrValues, TimeStep timeStep, Period[] periods) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int startTimeIndex = 0; startTimeIndex < nrValues; startTimeIndex++) {
            if (periods.length > startTimeIndex) {
                Period periodForStartTime = periods[startTimeIndex];
                if (periodForStartTime.isAnyTimeCommon(visibilityPeriod)) {
                    int valueIndex = getPeriodStartIndex(timeStep, periodForStartTime);
                    int originalReliable = getPercentage(statisticProvider, timeSeries, Float.MIN_VALUE, false, Flag.Bytes.ORIGINAL_RELIABLE, periods, nrValues, startTimeIndex);
                    if (originalReliable != -1) {
                        int validatedReliable = getPercentage(statisticProvider, timeSeries, Float.MIN_VALUE, false, Flag.Bytes.CORRECTED_RELIABLE, periods, nrValues, startTimeIndex);
                        int completedReliable = getPercentage(statisticProvider, timeSeries, Float.MIN_VALUE, false, Flag.Bytes.COMPLETED_RELIABLE, periods, nrValues, startTimeIndex);
                        values[valueIndex] = Math.min(originalReliable + validatedReliable + completedReliable, 100);
                    }
                }
            }
        }
        return values;
    }

    /**
     * Only a FewsTimeSeriesHeader carries a location visibility period. For any other header type
     * Period.ANY_TIME is returned, so the callers' overlap checks are meant to pass for every
     * period.
     */
    static Period getVisibilityPeriodForArray(TimeSeriesArray<?> timeSeries) {
        if (timeSeries.getHeader() instanceof FewsTimeSeriesHeader) {
            return ((FewsTimeSeriesHeader)timeSeries.getHeader()).getLocation().getVisibilityPeriod();
        }
        return Period.ANY_TIME;
    }

    /**
     * Follows the same pattern as the unreliable and reliable variants, but uses the three
     * doubtful flags. The sum of their per-bucket percentages is capped at 100.
     */
    static float[] getNonCalendarDoubtfulPercentageValues(PeriodStatisticProvider statisticProvider, TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, float[] values,
                                                          int nrValues, TimeStep timeStep, Period[] periods) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int startTimeIndex = 0; startTimeIndex < nrValues; startTimeIndex++) {
            if (periods.length > startTimeIndex) {
                Period periodForStartTime = periods[startTimeIndex];
                if (periodForStartTime.isAnyTimeCommon(visibilityPeriod)) {
                    int valueIndex = getPeriodStartIndex(timeStep, periodForStartTime);
                    int originalDoubtful = getPercentage(statisticProvider, timeSeries, Float.MIN_VALUE, false, Flag.Bytes.ORIGINAL_DOUBTFUL, periods, nrValues, startTimeIndex);
                    if (originalDoubtful != -1) {
                        int validatedDoubtful = getPercentage(statisticProvider, timeSeries, Float.MIN_VALUE, false, Flag.Bytes.CORRECTED_DOUBTFUL, periods, nrValues, startTimeIndex);
                        int completedDoubtful = getPercentage(statisticProvider, timeSeries, Float.MIN_VALUE, false, Flag.Bytes.COMPLETED_DOUBTFUL, periods, nrValues, startTimeIndex);
                        values[valueIndex] = Math.min(originalDoubtful + validatedDoubtful + completedDoubtful, 100);
                    }
                }
            }
        }
        return values;
    }

    /**
     * Writes the per-bucket percentage of values matched by the provider for the given flagSource
     * byte. Float.MIN_VALUE is passed as the threshold and missing values are not ignored.
     */
    static float[] getNonCalendarPercentageFlagSource(PeriodStatisticProvider statisticProvider, TimeSeriesArray<FewsTimeSeriesHeader> ts,
                                                      float[] values, int nrValues, TimeStep timeStep, Period[] periods, byte flagSource) {
        Period visibilityPeriod = getVisibilityPeriodForArray(ts);
        for (int startTimeIndex = 0; startTimeIndex < nrValues; startTimeIndex++) {
            if (periods.length > startTimeIndex) {
                Period periodForStartTime = periods[startTimeIndex];
                if (periodForStartTime.isAnyTimeCommon(visibilityPeriod)) {
                    int valueIndex = getPeriodStartIndex(timeStep, periodForStartTime);
                    int flagSourceFound = getPercentage(statisticProvider, ts, Float.MIN_VALUE, false, flagSource, periods, nrValues, startTimeIndex);
                    if (flagSourceFound != -1)
                        values[valueIndex] = flagSourceFound;
                }
            }
        }
        return values;
    }

    /**
     * Pools every periods entry from startIndex onward in steps of nrValues, and adds up sizes and
     * matched time counts. It returns -1 when the bucket has no values at all. Exact 0 and 100 are
     * kept, and any other share is clamped into 1..99 before rounding. For example, 1 match out of
     * 200 is 0.5 percent and is reported as 1, and 199 out of 200 is 99.5 and is reported as 99,
     * so a partial share never looks complete or empty.
     */
    static int getPercentage(PeriodStatisticProvider statisticProvider, TimeSeriesArray<?> timeSeries, float minThreshold,
                             boolean ignoreMissings, byte flag, Period[] periods, int nrValues, int startIndex) {
        int total = 0;
        int nrMatches = 0;
        int periodIndex = startIndex;
        while (periodIndex < periods.length) {
            Period period = periods[periodIndex];
            TimeSeriesArray subarray = timeSeries.subArray(period);
            total += subarray.size();
            // The provider is queried only for non-empty sub-arrays. Empty periods still add their
            // size of zero to the total.
            if (!subarray.isEmpty()) {
                PeriodStatistics statistics = statisticProvider.getPeriodStatistics(subarray, minThreshold, ignoreMissings, flag);
                nrMatches += statistics.getTimeCount();
            }
            periodIndex += nrValues;
        }
        if (total == 0)
            return -1;
        if (nrMatches == 0)
            return 0;
        if (nrMatches == total)
            return 100;
        double nonOrder = (double)nrMatches / total * 100d;
        if (nonOrder <= 1d)
            return 1;
        if (nonOrder >= 99d)
            return 99;
        return MathUtils.round(nonOrder);
    }

    /**
     * Inverse of getPercentage. It reports 100 minus the matched share, so no matches gives 100,
     * all matched gives 0, and 5 matches out of 20 gives 75. Partial results are clamped into
     * 1..99 in the same way, and -1 is returned when the bucket is empty.
     */
    private static int getPercentageAvailable(PeriodStatisticProvider statisticProvider, TimeSeriesArray<?> timeSeries, float minThreshold,
                                              Period[] periods, int nrValues, int startIndex) {
        int total = 0;
        int nrMatches = 0;
        int periodIndex = startIndex;
        while (periodIndex < periods.length) {
            Period period = periods[periodIndex];
            TimeSeriesArray subarray = timeSeries.subArray(period);
            int count = subarray.size();
            total += count;
            if (subarray.isEmpty()) {
                nrMatches += count;
            } else {
                PeriodStatistics statistics = statisticProvider.getPeriodStatistics(subarray, minThreshold, false, (byte)-128);
                nrMatches += statistics.getTimeCount();
            }
            periodIndex += nrValues;
        }
        if (total == 0)
            return -1;
        if (nrMatches == 0)
            return 100;
        if (nrMatches == total)
            return 0;
        double nonOrder = (100d - (double)nrMatches / total * 100d);
        if (nonOrder <= 1d)
            return 1;
        if (nonOrder >= 99d)
            return 99;
        return MathUtils.round(nonOrder);
    }

    /**
     * Adds the sizes of all periods in the bucket that starts at startIndex, stepping by nrValues.
     */
    private static int getNumberOfValues(TimeSeriesArray<?> timeSeries, Period[] periods, int nrValues, int startIndex) {
        int count = 0;
        int periodIndex = startIndex;
        while (periodIndex < periods.length) {
            Period period = periods[periodIndex];
            TimeSeriesArray subarray = timeSeries.subArray(period);
            count += subarray.size();
            periodIndex += nrValues;
        }
        return count;
    }

    /**
     * Chooses the output slot from the midpoint of the period, read in the default time zone and
     * locale. For the DAY time step the slot is the weekday with Monday as 0: Calendar.DAY_OF_WEEK
     * is 1 for Sunday and 2 for Monday, so Monday gives 0 and Sunday gives -1, which wraps to 6.
     * For any other time step the slot is Calendar.MONTH, from 0 for January to 11. The values
     * array therefore needs at least 7 or 12 entries.
     */
    static int getPeriodStartIndex(TimeStep timeStep, Period periodForStartTime) {
        FastGregorianCalendar c = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        // The midpoint is used so that a period lying inside a single day or month maps to that
        // day or month regardless of where its boundaries sit.
        long period = (periodForStartTime.getStartTime() + periodForStartTime.getEndTime()) / 2;
        c.setTimeInMillis(period);
        if (timeStep == SimpleEquidistantTimeStep.DAY) {
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 2;
            if (dayOfWeek < 0)
                dayOfWeek += 7;
            return dayOfWeek;
        } else
            return c.get(Calendar.MONTH);
    }

    /**
     * Computes, for each period, the unrounded percentages of the three unreliable flags, adds
     * them, and rounds once through getRoundedPercentage. Periods that do not overlap the
     * visibility period are left untouched, and empty ones become NaN.
     */
    static float[] getPercentageUnreliableValues(TimeSeriesArray<FewsTimeSeriesHeader> timeSeries,
                                                 Period[] periods, float[] values) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int i = 0; i < periods.length; i++) {
            Period period = periods[i];
            if (period.isAnyTimeCommon(visibilityPeriod)) {
                TimeSeriesArray ts = timeSeries.subArray(period);
                if (ts.isEmpty())
                    values[i] = Float.NaN;
                else {
                    float originalUnreliable = getPercentageDouble(PeriodStatistics.createForFlag(ts, Flag.Bytes.ORIGINAL_UNRELIABLE), ts.size());
                    float validatedUnreliable = getPercentageDouble(PeriodStatistics.createForFlag(ts, Flag.Bytes.CORRECTED_UNRELIABLE), ts.size());
                    float completedUnreliable = getPercentageDouble(PeriodStatistics.createForFlag(ts, Flag.Bytes.COMPLETED_UNRELIABLE), ts.size());
                    float sum = completedUnreliable + validatedUnreliable + originalUnreliable;
                    values[i] = getRoundedPercentage(sum);
                }
            }
        }
        return values;
    }

    /**
     * Keeps exact 0 and exact 100, and forces every other sum into 1..99. A sum above 99 that is
     * not exactly 100, such as 100.5 from adding three parts, therefore comes out as 99.
     */
    private static int getRoundedPercentage(double sum) {
        if (sum == 0)
            return 0;
        if (sum == 100)
            return 100;
        if (sum <= 1)
            return 1;
        if (sum >= 99)
            return 99;
        return MathUtils.round(sum);
    }

    /**
     * Computes per-period reliable percentages in the same way as getPercentageUnreliableValues,
     * using the original, corrected and completed reliable flags.
     */
    static float[] getPercentageReliableValues(TimeSeriesArray<FewsTimeSeriesHeader> timeSeries,
                                               Period[] periods, float[] values) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int i = 0; i < periods.length; i++) {
            Period period = periods[i];
            if (period.isAnyTimeCommon(visibilityPeriod)) {
                TimeSeriesArray ts = timeSeries.subArray(period);
                if (ts.isEmpty())
                    values[i] = Float.NaN;
                else {
                    float originalReliable = getPercentageDouble(PeriodStatistics.createForFlag(ts, Flag.Bytes.ORIGINAL_RELIABLE), ts.size());
                    float validatedReliable = getPercentageDouble(PeriodStatistics.createForFlag(ts, Flag.Bytes.CORRECTED_RELIABLE), ts.size());
                    float completedReliable = getPercentageDouble(PeriodStatistics.createForFlag(ts, Flag.Bytes.COMPLETED_RELIABLE), ts.size());
                    float sum = completedReliable + validatedReliable + originalReliable;
                    values[i] = getRoundedPercentage(sum);
                }
            }
        }
        return values;
    }

    /**
     * Computes per-period doubtful percentages in the same way, summing the three doubtful flag
     * shares before rounding.
     */
    static float[] getPercentageDoubtfulValues(TimeSeriesArray<FewsTimeSeriesHeader> timeSeries,
                                               Period[] periods, float[] values) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int i = 0; i < periods.length; i++) {
            Period period = periods[i];
            if (period.isAnyTimeCommon(visibilityPeriod)) {
                TimeSeriesArray ts = timeSeries.subArray(period);
                if (ts.isEmpty())
                    values[i] = Float.NaN;
                else {
                    float originalDoubtful = getPercentageDouble(PeriodStatistics.createForFlag(ts, Flag.Bytes.ORIGINAL_DOUBTFUL), ts.size());
                    float validatedDoubtful = getPercentageDouble(PeriodStatistics.createForFlag(ts, Flag.Bytes.CORRECTED_DOUBTFUL), ts.size());
                    float completedDoubtful = getPercentageDouble(PeriodStatistics.createForFlag(ts, Flag.Bytes.COMPLETED_DOUBTFUL), ts.size());
                    float sum = completedDoubtful + validatedDoubtful + originalDoubtful;
                    values[i] = getRoundedPercentage(sum);
                }
            }
        }
        return values;
    }

    /**
     * Computes a single flag-source share per period. It is kept unrounded by getPercentageDouble
     * and then passed through getRoundedPercentage, so partial shares become 1..99.
     */
    static float[] getPercentageFlagSource(TimeSeriesArray<FewsTimeSeriesHeader> timeSeries,
                                           Period[] periods, float[] values, byte flagSource) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int i = 0; i < periods.length; i++) {
            Period period = periods[i];
            if (period.isAnyTimeCommon(visibilityPeriod)) {
                TimeSeriesArray ts = timeSeries.subArray(period);
                if (ts.isEmpty())
                    values[i] = Float.NaN;
                else {
                    double nonOrder = getPercentageDouble(PeriodStatistics.createForFlagSource(ts, flagSource), ts.size());
                    values[i] = getRoundedPercentage(nonOrder);
                }
            }
        }
        return values;
    }

    /**
     * Availability is 100 minus the rounded and clamped missing percentage. For example, 1 missing
     * value out of 200 gives a missing share of 1, so 99 percent is available.
     */
    static float[] getPercentageAvailableValues(TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, Period[] periods, float[] values) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int i = 0; i < periods.length; i++) {
            Period period = periods[i];
            if (period.isAnyTimeCommon(visibilityPeriod)) {
                TimeSeriesArray ts = timeSeries.subArray(period);
                if (ts.isEmpty())
                    values[i] = Float.NaN;
                else {
                    float nonOrder = getPercentage(PeriodStatistics.createForMissings(ts), ts.size());
                    // The NaN check matters only when total is zero, which the isEmpty branch
                    // above already excludes.
                    if (!Float.isNaN(nonOrder))
                        values[i] = 100 - nonOrder;
                }
            }
        }
        return values;
    }

    /**
     * Per-period value counts. There is no empty check here, so an empty overlapping period writes
     * 0 instead of NaN.
     */
    static float[] getNumberOfValues(TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, Period[] periods, float[] values) {
        Period visibilityPeriod = getVisibilityPeriodForArray(timeSeries);
        for (int i = 0; i < periods.length; i++) {
            Period period = periods[i];
            if (period.isAnyTimeCommon(visibilityPeriod)) {
                TimeSeriesArray ts = timeSeries.subArray(period);
                values[i] = ts.size();
            }
        }
        return values;
    }

    /**
     * Float counterpart of the int getPercentage, for a single PeriodStatistics. It returns NaN
     * instead of -1 when total is zero, and otherwise uses the same exact-0/100 handling and 1..99
     * clamp.
     */
    static float getPercentage(PeriodStatistics statistics, int total) {
        if (total == 0)
            return Float.NaN;
        int nrMatches = statistics.getTimeCount();
        if (nrMatches == total)
            return 100f;
        if (nrMatches == 0)
            return 0f;
        double nonOrder = (double)nrMatches / total * 100;
        if (nonOrder <= 1d)
            return 1f;
        if (nonOrder >= 99d)
            return 99f;
        return (float)MathUtils.round(nonOrder);
    }

    /**
     * Returns the raw percentage without rounding or clamping, so callers can add several flag
     * shares and round only the sum. Exact 0 and 100 are returned directly, and a zero total gives
     * NaN.
     */
    private static float getPercentageDouble(PeriodStatistics statistics, int total) {
        if (total == 0)
            return Float.NaN;
        int nrMatches = statistics.getTimeCount();
        if (nrMatches == total)
            return 100f;
        if (nrMatches == 0)
            return 0f;
        return (float)nrMatches / total * 100;
    }

    /**
     * Returns the most severe warning level reached within the period across all seasons of the
     * header's threshold value set. Without a threshold value set the result is NONE. For each
     * window this aligns the period to the time step, copies the header with that view period,
     * reads the min/max value range from the table, and maps it to a level through
     * TimeSeriesViewUtils. When two levels have equal severity, the one found first is kept.
     */
    static ThresholdWarningLevel getMaxThresholdWarningLevelForAllSeasons(FewsTimeSeriesHeader header, TimeSeriesValuesAndFlagsTable timeSeriesTable,
                                                                          Period period, ThresholdGroupList thresholdGroups) throws Exception {
        ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
        if (thresholdValueSet == null)
            return ThresholdWarningLevel.NONE;
        Season[] seasons = thresholdValueSet.getSeasons();
        ThresholdWarningLevel maxWarningLevel = ThresholdWarningLevel.NONE;
        for (Season season : seasons) {
            ThresholdWarningLevel warningLevel;
            // The whole-year season is evaluated over the full period. Every other season is
            // evaluated separately on each sub-period the season shares with the period, using
            // that season's thresholds.
            if (season == Season.ALL_YEAR) {
                Period alignedPeriod = getHeaderAlignedPeriod(header, period);
                FewsTimeSeriesHeader newTsHeader = header.createCopyNewViewPeriod(alignedPeriod);
                FloatRange range = timeSeriesTable.getValueRange(newTsHeader);
                warningLevel = TimeSeriesViewUtils.getWarningLevel(header, range.getLowerValue(), range.getUpperValue(), thresholdGroups, Season.ALL_YEAR);
                if (warningLevel.getSeverity() > maxWarningLevel.getSeverity())
                    maxWarningLevel = warningLevel;
            } else {
                Period[] seasonToFetchData = season.getCommonPeriods(period);
                for (Period commonPeriod : seasonToFetchData) {
                    Period alignedPeriod = getHeaderAlignedPeriod(header, commonPeriod);
                    FewsTimeSeriesHeader newTsHeader = header.createCopyNewViewPeriod(alignedPeriod);
                    FloatRange range = timeSeriesTable.getValueRange(newTsHeader);
                    warningLevel = TimeSeriesViewUtils.getWarningLevel(header, range.getLowerValue(), range.getUpperValue(), thresholdGroups, season);
                    if (warningLevel.getSeverity() > maxWarningLevel.getSeverity())
                        maxWarningLevel = warningLevel;
                }
            }
        }
        return maxWarningLevel;
    }

    /**
     * Irregular time steps are returned unchanged. For regular steps the start is moved with
     * nextTime and the end with previousTime, so the fetched range is bounded by the series' own
     * time grid.
     */
    private static Period getHeaderAlignedPeriod(FewsTimeSeriesHeader header, Period period) {
        TimeStep timeStep = header.getTimeStep();
        if (!timeStep.isRegular())
            return period;
        long alignedStartTime = timeStep.nextTime(period.getStartTime());
        long alignedEndTime = timeStep.previousTime(period.getEndTime());
        return Period.create(alignedStartTime, alignedEndTime);
    }

    /**
     * Like the other percentage helpers, this returns -1 for a zero total and keeps exact 0 and
     * 100. It rounds before clamping, however, so a partial share that rounds to 0 is reported as
     * 1, and one that rounds to 100 is reported as 99.
     */
    static int getMissingPercentage(int missings, int total) {
        if (total == 0)
            return -1;
        if (missings == total)
            return 100;
        if (missings == 0)
            return 0;
        double missingPercentage = (double)missings / total * 100;
        int percentage = MathUtils.round(missingPercentage);
        if (percentage == 0)
            return 1;
        else if (percentage == 100)
            return 99;
        return percentage;
    }

    /**
     * Chooses the info object that describes a series from its value type, its ensemble member and
     * convertFlags. Sample-type series always get ExternalHistoricTimeSeriesInfo, whatever their
     * member or flags. For the main ensemble member, three exact convertFlags values each select a
     * dedicated class. Every other combination falls back to FlagsTimeSeriesInfo, which keeps the
     * flags.
     */
    static TimeSeriesInfo createFlagsOnlyInfo(FewsTimeSeriesHeader header, int convertFlags) {
        TimeSeriesValueType valueType = header.getTimeSeriesSet().getValueType();
        if (valueType == TimeSeriesValueType.SAMPLE)
            return new ExternalHistoricTimeSeriesInfo(header, convertFlags);
        // These comparisons are exact equality on the whole int, not bit tests, so any extra bit
        // set in convertFlags leads to the FlagsTimeSeriesInfo fallback.
        if (header.getEnsembleMember() == EnsembleMember.MAIN && convertFlags == 1835008)
            return new TimeSeriesInfo(header);
        if (header.getEnsembleMember() == EnsembleMember.MAIN && convertFlags == 589826)
            return new NoPeriodTimeSeriesInfo(header);
        if (header.getEnsembleMember() == EnsembleMember.MAIN && convertFlags == 851968)
            return new CompletelyMissingTimeSeriesInfo(header);
        return new FlagsTimeSeriesInfo(header, convertFlags);

    }
}

/*
 * Computes one statistic per slot from a time series over a list of periods, returning a float per
 * slot. The single static method scans every entry of the array once per period. Within that scan
 * it accumulates per-slot totals, non-missing counts, sums, extremes and the count for the
 * requested statistic. A second loop then turns these accumulators into the result for that
 * statistic. When folding by weekday or month, several periods add into the same slot, and no
 * state survives between calls.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Computes one interval statistic (a TimeSeriesInfoIntervalStatistics constant) of a time series per
 * interval. In calendar units there is a value per interval; otherwise the intervals are folded onto
 * the 7 days of the week (time step DAY, Monday first) or the 12 months of the year, taken at the
 * start of each interval in the default time zone. Percentages are of all values of the intervals,
 * threshold percentages of the values that are not missing; without values a statistic is NaN,
 * a number of values 0.
 */
final class IntervalStatisticsCalculator {
    private IntervalStatisticsCalculator() {
    }

    static float[] calculate(TimeSeriesArray array, long statistic, Period[] periods, TimeStep timeStep, float threshold, boolean calendarUnits) {
        // Calendar units give one slot per period. Otherwise DAY gives 7 slots and any other time
        // step gives 12.
        final int slotCount = calendarUnits ? periods.length : timeStep == SimpleEquidistantTimeStep.DAY ? 7 : 12;
        final int[] total = new int[slotCount];
        final int[] counted = new int[slotCount];
        final int[] values = new int[slotCount];
        final double[] sum = new double[slotCount];
        final float[] min = new float[slotCount];
        final float[] max = new float[slotCount];
        // Starting at the infinities lets the first value always replace them; the values count
        // guards against these starting values ever being returned.
        Arrays.fill(min, Float.POSITIVE_INFINITY);
        Arrays.fill(max, Float.NEGATIVE_INFINITY);
        final GregorianCalendar calendar = new GregorianCalendar(TimeZone.getDefault());
        for (int p = 0; p < periods.length; p++) {
            final int slot;
            if (calendarUnits) {
                slot = p;
            } else {
                calendar.setTimeInMillis(periods[p].getStartTime());
                // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so Monday (2+5)%7 gives 0 and
                // Sunday (1+5)%7 gives 6. MONTH is zero-based, so January maps to slot 0.
                slot = slotCount == 7 ? (calendar.get(GregorianCalendar.DAY_OF_WEEK) + 5) % 7 : calendar.get(GregorianCalendar.MONTH);
            }
            // Reset for each period, so a same-reading run is counted afresh in every period it
            // touches.
            boolean previousSameReading = false;
            for (int i = 0, n = array.size(); i < n; i++) {
                final long time = array.getTime(i);
                // Both period bounds are inclusive, so an entry on a boundary shared by two
                // periods counts in both.
                if (time < periods[p].getStartTime() || time > periods[p].getEndTime()) continue;
                total[slot]++;
                final boolean missing = array.isMissingValue(i);
                final float value = array.getValue(i);
                if (!missing) {
                    values[slot]++;
                    sum[slot] += value;
                    min[slot] = Math.min(min[slot], value);
                    max[slot] = Math.max(max[slot], value);
                }
                final byte flag = array.getFlag(i);
                final byte flagSource = array.getFlagSource(i);
                final boolean sameReading = flagSource == FlagSource.Bytes.SAME_READING;
                // Only the clause for the requested statistic can match, so for MEAN, MINIMUM,
                // MAXIMUM or NUMBER_OF_VALUES counted stays 0. The same-reading period count adds
                // one only where a run starts, for example flags S,S,-,S give 2.
                if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_AVAILABLE && !missing
                        || statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_RELIABLE && TimeSeriesArray.isReliable(flag)
                        || statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE && TimeSeriesArray.isUnreliable(flag)
                        || statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL && TimeSeriesArray.isDoubtful(flag)
                        || statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MIN && flagSource == FlagSource.Bytes.SOFT_MIN
                        || statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MIN && flagSource == FlagSource.Bytes.HARD_MIN
                        || statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MAX && flagSource == FlagSource.Bytes.SOFT_MAX
                        || statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MAX && flagSource == FlagSource.Bytes.HARD_MAX
                        || statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SAME_READING && sameReading
                        || statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_OSCILLATION && flagSource == FlagSource.Bytes.OSCILLATION
                        || statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_RATE_OF_CHANGE && (flagSource == FlagSource.Bytes.RATE_OF_RISE || flagSource == FlagSource.Bytes.RATE_OF_FALL)
                        || statistic == TimeSeriesInfoIntervalStatistics.NUMBER_OF_PERIODS_SAME_READING && sameReading && !previousSameReading
                        || statistic == TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD && !missing && value > threshold
                        || statistic == TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD && !missing && value < threshold)
                    counted[slot]++;
                // Set only for entries inside the period, because skipped entries continue before
                // reaching this line.
                previousSameReading = sameReading;
            }
        }
        final float[] res = new float[slotCount];
        for (int i = 0; i < slotCount; i++) {
            if (statistic == TimeSeriesInfoIntervalStatistics.NUMBER_OF_VALUES) {
                // Counts only non-missing values, so an empty slot gives 0 rather than NaN.
                res[i] = values[i];
            } else if (statistic == TimeSeriesInfoIntervalStatistics.NUMBER_OF_PERIODS_SAME_READING) {
                res[i] = counted[i];
            } else if (statistic == TimeSeriesInfoIntervalStatistics.MINIMUM) {
                res[i] = values[i] == 0 ? Float.NaN : min[i];
            } else if (statistic == TimeSeriesInfoIntervalStatistics.MAXIMUM) {
                res[i] = values[i] == 0 ? Float.NaN : max[i];
            } else if (statistic == TimeSeriesInfoIntervalStatistics.MEAN) {
                res[i] = values[i] == 0 ? Float.NaN : (float) (sum[i] / values[i]);
            } else if (statistic == TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD || statistic == TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD) {
                // The base is the non-missing values; for example 3 of 4 values above the
                // threshold gives 75. A NaN threshold gives NaN rather than 0.
                res[i] = values[i] == 0 || Float.isNaN(threshold) ? Float.NaN : 100f * counted[i] / values[i];
            } else {
                // Missing entries are included in the base, so 2 doubtful flags among 8 entries, 3
                // of them missing, gives 25.
                res[i] = total[i] == 0 ? Float.NaN : 100f * counted[i] / total[i];
            }
        }
        return res;
    }
}

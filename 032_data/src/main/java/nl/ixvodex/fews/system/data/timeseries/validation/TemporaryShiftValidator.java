/*
 * Flags values between a rapid rise and a following rapid fall, or a fall and a following rise,
 * when the two jumps are at most the configured shift period apart. validate handles each limit
 * set in turn. It clears that limit's earlier labels and comments over the whole series, then
 * walks consecutive pairs of reliable non-missing values from one period before the offset. Along
 * the way it tracks the start and end indexes of a positive and a negative shift. When a shift
 * closes within the period, the values from its first jump up to the closing jump are marked
 * doubtful or unreliable, and true is returned if resultSeries accepts any new flag.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.TemporaryShiftValidationLimits;
import nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public final class TemporaryShiftValidator {

    @Deprecated
    static boolean validate(TemporaryShiftValidationLimits limits, MonthCalendar monthCalendar,
                            TimeSeriesArray<FewsTimeSeriesHeader> inputSeries, TimeSeriesArray<FewsTimeSeriesHeader> resultSeries,
                            boolean addComment) {
        return validate(limits, monthCalendar, inputSeries, 0, resultSeries, addComment);
    }

    public static boolean validate(TemporaryShiftValidationLimits limits, MonthCalendar monthCalendar,
                                   TimeSeriesArray<FewsTimeSeriesHeader> series, int offset, TimeSeriesArray<FewsTimeSeriesHeader> resultSeries, boolean addComment) {
        if (series.isEmpty()) return false;

        FewsTimeSeriesHeader header = series.getHeader();
        Parameter parameter = header.getParameter();
        Location location = header.getLocation();
        int[] indices = limits.getIndices(parameter, location);
        // A single -1 index means no limit applies to this parameter and location.
        if (indices.length == 1 && indices[0] == -1)
            return false;

        boolean monthDependent = limits.isMonthDependent();
        boolean timeDependent = limits.isTimeDependent(location);

        boolean TSStatus = false;
        // Each limit set is detected independently over the same series, whose flags an earlier
        // set may already have changed.
        for (int limitsIndex : indices) {
            // validation label type, comment and flag of this limit
            byte label = limits.getTemporaryShiftValidationLabelType(limitsIndex);
            String comment = limits.getTemporaryShiftValidationComment(limitsIndex);
            int validationFlag = limits.getTemporaryShiftValidationFlag(limitsIndex);

            // undo the labels and comments of an earlier run
            if (label != -128) ValidationConfigUtils.undoValidationLabels(series, 0, label);
            if (comment != null) ValidationConfigUtils.undoComment(series, 0, comment);

            // a positive shift starts with a rise and ends with a fall, a negative shift the other way around; -1 means not detected
            int startAndEndEndPositive = -1;
            int startAndEndStartNegative = -1;
            int startAndEndEndNegative = -1;
            int startAndEndStartPositive = -1;
            // number of checked time steps since the start of a shift
            int nValidation = 0;

            // Initial period in seconds and rate in value units per second, from month 0 at the
            // start of the location's visibility; both are replaced per time step when the limits
            // are time dependent.
            long constLimit = Math.round(limits.getTemporaryShiftPeriod(0, parameter, location, location.getVisibilityPeriod().getStartTime())); // seconds
            float durationLimit = limits.getRateOfTemporaryShift(0, parameter, location, location.getVisibilityPeriod().getStartTime());

            // start validation one shift period before the offset
            int index = Math.max(0, series.lastIndexBeforeOrAtTime(series.getTime(offset) - constLimit * 1000L)) + 1;

            // Because index is at least 1, index - 1 always exists and every recorded start or end
            // is positive, so the > 0 tests below mean the index is set.
            for (int size = series.size(); index < size; index++) {

                if (series.isValueDeleted(index)) continue;
                byte flag0 = series.getFlag(index);
                byte flag = series.getFlag(index - 1);
                float val0 = series.getValue(index);
                float val = series.getValue(index - 1);

                // only compare two reliable, non missing values
                if (Float.isNaN(val0) || TimeSeriesArray.isUnreliable(flag0) || Float.isNaN(val) || TimeSeriesArray.isUnreliable(flag))
                    continue;

                long lDateTime = series.getTime(index);
                // Step length in whole seconds; the rate is the value change divided by it.
                long timeInSeconds = (lDateTime - series.getTime(index - 1)) / 1000L;
                float difference = val0 - val;

                if (timeDependent) {
                    int numOfMonthDriver = monthDependent ? monthCalendar.getMonthIndex(lDateTime) : 0;
                    constLimit = Math.round(limits.getTemporaryShiftPeriod(numOfMonthDriver, parameter, location, lDateTime));
                    durationLimit = limits.getRateOfTemporaryShift(numOfMonthDriver, parameter, location, lDateTime);
                }

                // rise faster than the allowed rate
                if (difference / timeInSeconds > durationLimit) {
                    // Only a jump at the first step of a detection opens a shift; further rises
                    // while a shift is open leave its start unchanged.
                    if (nValidation == 0) {
                        startAndEndStartPositive = index;
                    }
                    if (nValidation > 0 && startAndEndStartNegative > 0) {
                        startAndEndEndNegative = index;
                    }
                }
                // fall faster than the allowed rate
                else if (difference / timeInSeconds < -1.0F * durationLimit) {
                    if (nValidation == 0) {
                        startAndEndStartNegative = index;
                    }
                    if (nValidation > 0 && startAndEndStartPositive > 0) {
                        startAndEndEndPositive = index;
                    }
                }

                // A shift is flagged only when its jumps are at most constLimit seconds apart; in
                // either case all state is reset. Example: rate limit 0.01 per second, 60 s steps,
                // values 1, 2, 2, 2, 1 at indexes 4 to 8: the rise at 5 (1/60 > 0.01) opens a
                // positive shift, the fall at 8 closes it, 180 s elapse, and with a period of at
                // least 180 s indexes 5 to 7 are flagged.
                if (startAndEndStartPositive > 0 && startAndEndEndPositive > 0) {
                    if (getElapsedTimeInSecs(series, startAndEndStartPositive, startAndEndEndPositive) <= constLimit) {
                        // The end index is excluded because it holds the first value after the
                        // closing jump.
                        for (int i = startAndEndStartPositive; i < startAndEndEndPositive; i++) {
                            if (!series.isValueDeleted(i)) {
                                byte flag2 = series.getFlag(i);
                                // Values that the ValidationUtils rule skips, or that are already
                                // unreliable when only doubtful is to be set, keep their flag.
                                if (ValidationUtils.skipSetUnreliable(flag2, series.getFlagSource(i), addComment)) continue;
                                if (validationFlag == 1) {
                                    if (TimeSeriesArray.isUnreliable(flag2)) continue;
                                    flag2 = TimeSeriesArray.toDoubtfulFlag(flag2);
                                } else
                                    flag2 = TimeSeriesArray.toUnreliableFlag(flag2);
                                byte source = FlagSource.Bytes.TEMPORARY_SHIFT;
                                series.setFlag(i, flag2);
                                series.setFlagSource(i, source);
                                ValidationConfigUtils.setValidationLabelType(series, i, label);
                                if (comment != null) series.addComment(i, comment);
                                TSStatus |= TimeSeriesUtils.isNewFlagAccepted(resultSeries, series.getTime(i), series.getValue(i), flag2, source);
                            }
                        }
                        // The loop increment then revisits the end index with reset state, so the
                        // closing jump can itself open the next shift.
                        index = startAndEndEndPositive - 1; // continue at the end of the shift
                    }
                    nValidation = 0;
                    startAndEndStartPositive = -1;
                    startAndEndEndNegative = -1;
                    startAndEndStartNegative = -1;
                    startAndEndEndPositive = -1;

                } else if (startAndEndStartNegative > 0 && startAndEndEndNegative > 0) {
                    // Same handling as for a positive shift, with a fall opening and a rise
                    // closing it.
                    if (getElapsedTimeInSecs(series, startAndEndStartNegative, startAndEndEndNegative) <= constLimit) {
                        for (int i = startAndEndStartNegative; i < startAndEndEndNegative; i++) {
                            if (!series.isValueDeleted(i)) {
                                byte flag2 = series.getFlag(i);
                                if (ValidationUtils.skipSetUnreliable(flag2, series.getFlagSource(i), addComment)) continue;
                                if (validationFlag == 1) {
                                    if (TimeSeriesArray.isUnreliable(flag2)) continue;
                                    flag2 = TimeSeriesArray.toDoubtfulFlag(flag2);
                                } else
                                    flag2 = TimeSeriesArray.toUnreliableFlag(flag2);
                                byte source = FlagSource.Bytes.TEMPORARY_SHIFT;
                                series.setFlag(i, flag2);
                                series.setFlagSource(i, source);
                                ValidationConfigUtils.setValidationLabelType(series, i, label);
                                if (comment != null) series.addComment(i, comment);
                                TSStatus |= TimeSeriesUtils.isNewFlagAccepted(resultSeries, series.getTime(i), series.getValue(i), flag2, source);
                            }
                        }
                        index = startAndEndEndNegative - 1; // continue at the end of the shift
                    }
                    nValidation = 0;
                    startAndEndStartPositive = -1;
                    startAndEndEndNegative = -1;
                    startAndEndStartNegative = -1;
                    startAndEndEndPositive = -1;
                }
                // a shift has started but its end is not detected yet
                else if (startAndEndStartPositive > 0 && startAndEndEndPositive < 0 || startAndEndStartNegative > 0 && startAndEndEndNegative < 0) {
                    // Counts steps while a shift is open; there is no cap, so an open shift waits
                    // for a closing jump and is dropped only then if it lasted too long.
                    nValidation++;
                }
            }
        }
        return TSStatus;
    }


    private static long getElapsedTimeInSecs(TimeSeriesArray<?> series, int startIndex, int endIndex) {
        // Callers pass only indexes above 0; otherwise 0 seconds is returned.
        if (startIndex > 0 && endIndex > 0) return (series.getTime(endIndex) - series.getTime(startIndex)) / 1000L;
        return 0L;
    }

    @Override
    public String toString() {
        return this.getClass().getName();
    }
}

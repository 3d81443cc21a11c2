/*
 * Flags values that stay within a configured deviation of a starting value for longer than a
 * configured period, for each limit set that the limits return for the series' parameter and
 * location. validate runs validateLimit once per limit index and ORs the results. validateLimit
 * walks the series and asks PeriodValidator how far each value's stable run reaches, comparing
 * that with the last index inside the period window found by lastIndexBeforeTime. Flagged values
 * are marked doubtful or unreliable by writeSameReadingViolation. One Violation per detected run
 * is added to a list that keeps growing across calls on the same instance.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.SameReadingValidationLimits;
import nl.ixvodex.fews.system.data.config.region.ValidationConfigUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public final class SameReadingsValidator {
    private final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Violations of every validate call on this instance accumulate here; getViolations hands out
     * this list itself.
     */
    private final List<Violation> violations = new ArrayList<>();

    /**
     * Keeps the state of the current stable run between calls for consecutive start indexes, so a
     * run that is still valid is extended instead of rescanned from scratch.
     */
    private static final class PeriodValidator {
        private int minIndex = 0;
        private int maxIndex = 0;
        /**
         * Last index of the run found to outlast the period; values up to and including it count
         * as violating, and -1 means no run has been found yet.
         */
        private int endIndex = -1;
        /**
         * Value and next-different index left by the last scan, reused only when the next start
         * value equals runningValue so runs of identical values are not searched again.
         */
        private float runningValue = Float.NaN;
        private int nextDifferenceIndex = -1;

        /**
         * Returns true and moves endIndex when the run of values within deviation of the start
         * value reaches past maxEnd, the last index inside the same reading period; a missing
         * start value never starts a run.
         */
        private boolean updatePeriodIndexes(TimeSeriesArray<?> series, int startIndex, float deviation, int maxEnd, boolean excludeMissingTimeSteps) {
            int lastIndex;
            if (Float.isNaN(series.getValue(startIndex)))
                // start of the period is a missing value
                lastIndex = -1;
            else if (minIndex <= startIndex || maxIndex <= startIndex || endIndex <= startIndex) {
                minIndex = startIndex;
                maxIndex = startIndex;
                lastIndex = extendToLastInclusiveIndex(series, startIndex, deviation, excludeMissingTimeSteps);
            } else
                lastIndex = extendToLastInclusiveIndex(series, startIndex, deviation, excludeMissingTimeSteps);
            if (lastIndex > maxEnd) {
                endIndex = lastIndex;
                return true;
            } else
                return false;
        }

        /**
         * Scans forward and returns the last non-missing index reached before a new minimum or
         * maximum lies more than deviation from the start value, or -2 when none is reached. Only
         * new extremes are tested, since any value between them is in range too. Example:
         * deviation 0.1, start 5.0, then 5.05, 4.95, 5.2: 5.2 is a new maximum and 5.2 - 0.1 >
         * 5.0, so the scan stops and the index of 4.95 is returned.
         */
        private int extendToLastInclusiveIndex(TimeSeriesArray<?> series, int index, float deviation, boolean excludeMissingTimeSteps) {
            int lastValidIndex = -1;
            int minIndex = this.minIndex;
            int maxIndex = this.maxIndex;
            float minValue = series.getValue(minIndex);
            float maxValue = series.getValue(maxIndex);
            float startValue = series.getValue(index);
            float currentValue = Float.POSITIVE_INFINITY; // start sentinel
            boolean currentValueIsMissing = true;
            int nextDifferenceIndex = this.nextDifferenceIndex;
            // The cached index belongs to a run of runningValue, so it is dropped when the start
            // value differs.
            if (!MathUtils.equals(startValue, runningValue)) nextDifferenceIndex = -1;
            // check the values between start Index and end of timeseries scope
            for (int i = index + 1, size = series.size(); i < size; ) {
                float value = series.getValue(i);
                boolean valueIsMissing = Float.isNaN(value);

                //if current value = previous ones, then find the next index with different value
                if (value == currentValue || (currentValueIsMissing && valueIsMissing)) {
                    // jump to next different value
                    nextDifferenceIndex = nextDifferenceIndex > i + 1 ? nextDifferenceIndex :
                            TimeSeriesUtils.indexOfFirstValueDifferentFrom(series, i + 1, currentValue);
                    // No different value up to the end, so the run is taken to reach the last
                    // index, size - 1.
                    if (nextDifferenceIndex == -1) nextDifferenceIndex = size;
                    // Jumps to the last element of the equal run; the values in between equal the
                    // one already accepted and need no test.
                    i = nextDifferenceIndex - 1;
                    value = series.getValue(i);
                    valueIsMissing = Float.isNaN(value);
                }
                currentValue = value;
                currentValueIsMissing = valueIsMissing;
                // With missings excluded from the period, an unreliable value ends the run.
                if (excludeMissingTimeSteps && series.isValueUnreliable(i)) break;
                if (!currentValueIsMissing && currentValue <= minValue) {
                    if (currentValue + deviation >= startValue) {
                        minIndex = i;
                        minValue = currentValue;
                    } else break;
                }
                if (!currentValueIsMissing && currentValue >= maxValue) {
                    if (currentValue - deviation <= startValue) {
                        maxIndex = i;
                        maxValue = currentValue;
                    } else
                        break;
                }
                ++i;
                // lastValidIndex holds one past the last accepted non-missing index, hence the - 1
                // on return.
                if (!currentValueIsMissing) lastValidIndex = i;
            }
            this.minIndex = minIndex;
            this.maxIndex = maxIndex;
            runningValue = currentValue;
            this.nextDifferenceIndex = nextDifferenceIndex;
            return lastValidIndex - 1;
        }

        private boolean isCurrentIndexInPeriod(int index) {
            return index <= endIndex;
        }
    }

    /**
     * Runs one limit set and returns true when any written flag is accepted against resultSeries.
     * Values before the offset time are scanned only so that runs starting earlier are measured
     * whole; they are not flagged.
     */
    private boolean validateLimit(SameReadingValidationLimits limits, MonthCalendar monthCalendar, TimeSeriesArray<?> series,
            int seriesOffset, int limitsIndex, TimeSeriesArray<?> resultSeries, boolean addComment, Parameter parameter, Location location) {

        boolean monthDependent = limits.isMonthDependent();
        boolean timeDependent = limits.isTimeDependent(location);

        // validation label type, comment and flag of this limit
        byte label = limits.getSameReadingValidationLabelType(limitsIndex);
        String comment = limits.getSameReadingValidationComment(limitsIndex);
        int validationFlag = limits.getSameReadingValidationFlag(limitsIndex);
        boolean excludeMissingsFromSameReadingPeriod = limits.getSameReadingExcludeMissingsFromSameReadingPeriod(limitsIndex);

        // initial limits, taken at the start of the visibility period of the location
        int monthIndex = 0;
        float sameReadingDeviation = limits.getSameReadingDeviation(monthIndex, parameter, location, location.getVisibilityPeriod().getStartTime());
        // The period is configured in seconds, rounded and converted to milliseconds; a period of
        // 0 or a NaN deviation disables the check at that time step.
        long lSameReadingPeriod = MathUtils.round(limits.getSameReadingPeriod(monthIndex, parameter, location, location.getVisibilityPeriod().getStartTime())) * 1000L; // millisec

        // start just before the last jump, so a same reading period that began before the offset is detected as a whole
        int lastIndex = timeDependent ? -1 : indexBeforeLastJump(series, seriesOffset, sameReadingDeviation, lSameReadingPeriod);
        // Time dependent limits skip the jump search, so the scan then starts at the first
        // non-missing value; the same fallback applies when no jump start is found.
        if (lastIndex == -1) lastIndex = series.indexOfNonMissing(0);
        if (lastIndex == -1) return false;

        // undo the labels and comments of an earlier run from the first index that can be rewritten
        if (label != -128) ValidationConfigUtils.undoValidationLabels(series, Math.max(lastIndex, seriesOffset), label);
        if (comment != null) ValidationConfigUtils.undoComment(series, Math.max(lastIndex, seriesOffset), comment);

        PeriodValidator periodValidator = new PeriodValidator();
        boolean TSStatus = false;

        // loop from first value and check if there is a stable period
        int periodEndIndex = -1;
        // Time of the offset value; only values at or after it are flagged.
        long fewsDateTime = series.getTime(seriesOffset);
        int firstViolatedValueIndex = -1;
        for (int i = lastIndex, size = series.size(), iteration = 0; i < size; ++i, ++iteration) {
            if (iteration % 10000 == 0) ThreadUtils.checkInterrupted();

            // skip deleted values
            if (series.isValueDeleted(i)) continue;

            long elapsedTime = series.getTime(i);

            //check if one of the limits is time dependent. if so, get current validations.
            if (timeDependent) {
                if (monthDependent)
                    monthIndex = monthCalendar.getMonthIndex(elapsedTime);
                sameReadingDeviation = limits.getSameReadingDeviation(monthIndex, parameter, location, elapsedTime);
                lSameReadingPeriod = MathUtils.round(limits.getSameReadingPeriod(monthIndex, parameter, location, elapsedTime)) * 1000L; // millisec
            }

            if (!Float.isNaN(sameReadingDeviation) && lSameReadingPeriod != 0) {
                // last index within the same reading period that starts at the current value
                periodEndIndex = lastIndexBeforeTime(series, elapsedTime + lSameReadingPeriod, periodEndIndex);
                // Taken before the update, so firstViolatedValueIndex is set only when i opens a
                // new run rather than lying inside one already found.
                boolean inPeriod = periodValidator.isCurrentIndexInPeriod(i);
                if (periodValidator.updatePeriodIndexes(series, i, sameReadingDeviation, periodEndIndex, excludeMissingsFromSameReadingPeriod) && !inPeriod)
                    firstViolatedValueIndex = i;
                if (elapsedTime >= fewsDateTime && periodValidator.isCurrentIndexInPeriod(i)) {
                    // missing values are not flagged
                    if (!series.isMissingValue(i)) {
                        // use the actual violation value to indicate whether the series will change.
                        boolean changed = writeSameReadingViolation(series, resultSeries, i, validationFlag, label, comment, addComment);
                        TSStatus |= changed;
                        // One violation is recorded per run, at its first value whose flag is
                        // accepted, with the run's start time in the message.
                        if (firstViolatedValueIndex >= 0 && changed) {
                            violations.add(new Violation("SameReading", null, sameReadingDeviation,
                                    series.getValue(i), elapsedTime, label, String.format("violated from %s",
                                            dateFormat.format(DateUtils.toDate(series.getTime(firstViolatedValueIndex))))));
                            firstViolatedValueIndex = -1;
                        }
                    }
                }
            }
        }
        return TSStatus;
    }

    // finds the index of the period start that most likely belongs to the last SameReading jump
    private static int indexBeforeLastJump(TimeSeriesArray<?> series, int sameReadingStartIndex, float sameReadingDeviation, long periodInMillis) {
        // Walks back over non-missing values from the index lastIndexOfNonMissing returns. It
        // stops where two neighbouring values differ by more than the deviation less than a period
        // apart, or at the first value earlier than one period before the start time. Example:
        // period 1 hour, start at 10:00, so minT is 09:00 and, without a jump, the first value
        // before 09:00 is returned. Index 0 is never examined, so reaching it yields -1.
        int index = series.lastIndexOfNonMissing(sameReadingStartIndex);
        if (index == -1) return -1;
        long t = series.getTime(index);
        float v = series.getValue(index);
        long minT = series.getTime(sameReadingStartIndex) - periodInMillis; // if no jump is found this is where the period will start
        for (--index; index > 0; --index) {
            float currentV = series.getValue(index);
            if (Float.isNaN(currentV)) continue;
            long currentT = series.getTime(index);
            assert t > currentT;
            if (Math.abs(v - currentV) > sameReadingDeviation && t - currentT < periodInMillis)
                return index; // jump detected
            if (currentT < minT) return index; // no jump, and we have now gone before the last minT
            v = currentV;
            t = currentT;
        }
        return -1;
    }

    private static int lastIndexBeforeTime(TimeSeriesArray<?> series, long time, int firstLastIndex) {
        //Initially the firstLastIndex will be -1, and then the last index is found during the process of validation
        int numValues = series.size();
        if (firstLastIndex == numValues -1)
            return firstLastIndex;

        int index;
        int min = Math.min(firstLastIndex + 10, numValues);
        for (index = firstLastIndex +1; index < min; index++)
            if (series.getTime(index) >= time) return index - 1;

        return series.lastIndexBeforeTime(time);
    }

    // flags the value as doubtful or unreliable, depending on the validation flag of the limit
    private static boolean writeSameReadingViolation(TimeSeriesArray<?> series, TimeSeriesArray<?> resultSeries,
                                                     int i, int validationFlag, byte validationLabel, @Nullable String comment, boolean addComment) {
        // Changes flag, source, label and comment of value i in place and returns whether
        // resultSeries accepts the new flag. Returns false without changes when the
        // ValidationUtils rules skip the value, or, for validation flag 1, when it is already
        // unreliable; flag 1 sets doubtful, any other value unreliable.
        byte oldFlag = series.getFlag(i);
        byte oldSource = series.getFlagSource(i);

        if (ValidationUtils.skipSetUnreliable(oldFlag, oldSource, addComment)) return false;

        byte flag;
        if (validationFlag == 1) {
            if (TimeSeriesArray.isUnreliable(oldFlag)) return false;
            if (ValidationUtils.skipSetDoubtful(oldFlag, oldSource, addComment)) return false;
            flag = TimeSeriesArray.toDoubtfulFlag(oldFlag);
        } else
            flag = TimeSeriesArray.toUnreliableFlag(oldFlag);
        byte source = FlagSource.Bytes.SAME_READING;
        series.setFlag(i, flag);
        series.setFlagSource(i, source);
        ValidationConfigUtils.setValidationLabelType(series, i, validationLabel);
        if (comment != null) series.addComment(i, comment);
        // The series has already been changed even when this returns false.
        return TimeSeriesUtils.isNewFlagAccepted(resultSeries, series.getTime(i), series.getValue(i), flag, source);
    }

    @Deprecated
    boolean validate(SameReadingValidationLimits limits, MonthCalendar monthCalendar,
                     TimeSeriesArray<FewsTimeSeriesHeader> inputSeries, TimeSeriesArray<FewsTimeSeriesHeader> resultSeries, boolean addComment) {
        return validate(limits, monthCalendar, inputSeries, 0, resultSeries, addComment);
    }

    public boolean validate(SameReadingValidationLimits limits, MonthCalendar monthCalendar,
                            TimeSeriesArray<FewsTimeSeriesHeader> inputSeries, int offset, TimeSeriesArray<FewsTimeSeriesHeader> resultSeries, boolean addComment) {
        if (inputSeries.isEmpty()) return false;

        FewsTimeSeriesHeader header = inputSeries.getHeader();
        Parameter parameter = header.getParameter();
        Location location = header.getLocation();
        int[] indices = limits.getIndices(parameter, location);
        // A single -1 index means no limit applies to this parameter and location.
        if (indices.length == 1 && indices[0] == -1)
            return false;

        boolean TSChanged = false;

        // Each limit set runs over the same series, so a later one sees the flags written by an
        // earlier one.
        for (int limitsIndex : indices)
            TSChanged |= validateLimit(limits, monthCalendar, inputSeries, offset, limitsIndex, resultSeries, addComment, parameter, location);

        return TSChanged;
    }

     @Override
    public String toString() {
        return this.getClass().getName();
    }

     List<Violation> getViolations() {
        return violations;
    }
}

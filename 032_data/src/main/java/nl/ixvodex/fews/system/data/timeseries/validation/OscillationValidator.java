/*
 * Detects oscillations in a time series, meaning alternating rises and falls of at least a minimum
 * difference within a maximum period, and flags their values with source OSCILLATION. validate
 * scans start indices from one maximum period before the offset and asks getOscillation for each
 * one. When one is found, it flags the span from the first violating point to the last tracked
 * extreme and records a Violation, then jumps past the oscillation. getOscillation moves a private
 * Oscillation state forward, tracking the current extreme, the candidate next extreme and a count
 * of extremes. A result with fewer than the configured minimum oscillations is dropped. Violations
 * pile up in a builder across calls and are read with getViolations.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.OscillationValidationLimits;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public final class OscillationValidator {
    /**
     * Shared by all validate calls on this instance and never cleared.
     */
    private final ArrayBuilder<Violation> violationsBuilder = Violation.clasz.newArrayBuilder();

    public boolean validate(OscillationValidationLimits oscillationValidationLimits, MonthCalendar monthCalendar,
                            TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray, int offset, TimeSeriesArray<FewsTimeSeriesHeader> otherTimeSeriesArray, boolean overrideFlags) {
        // Returns before getTime(offset) is read below.
        if (timeSeriesArray.isEmpty())
            return false;

        FewsTimeSeriesHeader timeSeriesArrayHeader = timeSeriesArray.getHeader();
        Parameter parameter = timeSeriesArrayHeader.getParameter();
        Location location = timeSeriesArrayHeader.getLocation();
        // Becomes true only when isNewFlagAccepted accepts a written flag, not merely when a flag
        // changes.
        boolean timeSeriesUpdated = false;

        // The max period is converted to milliseconds by the factor 1000 and rounded here, using
        // month index 0 at the offset's time; for example 3600 gives 3,600,000 ms.
        long maxPeriodMs = MathUtils.roundToLong(oscillationValidationLimits.getMaxPeriod(0, parameter, location, timeSeriesArray.getTime(offset))) * 1000L;
        // Starting one maximum period before the offset lets an oscillation that began in older
        // data but reaches into the new values be found. A negative index is clamped to 0. With
        // the offset at 12:00 and a period of one hour, the scan starts at the last value at or
        // before 11:00.
        for (int i = Math.max(0, timeSeriesArray.lastIndexBeforeOrAtTime(timeSeriesArray.getTime(offset) - maxPeriodMs)); i < timeSeriesArray.size(); i++) {

            // Returns null for a deleted or missing start value, or when too few oscillations are
            // counted.
            Oscillation oscillation = getOscillation(timeSeriesArray, i, oscillationValidationLimits,
                    monthCalendar, parameter, location);

            // flag the values of the oscillation
            if (oscillation != null && oscillation.lastPossibleIndex >= i) {
                // only set flags:
                // - If not overwriting manual flags
                // - Start from the start of the earliest oscillation
                // - Stop at the end of the last oscillation

                for (int oscillationIndex = oscillation.firstViolationIndex; oscillationIndex <= oscillation.nextLocalExtremeIndex; oscillationIndex++) {

                    // Flags the inclusive range from firstViolationIndex to nextLocalExtremeIndex.
                    // The start value i itself lies before firstViolationIndex and is not flagged.
                    float value = timeSeriesArray.getValue(oscillationIndex);
                    byte flag = timeSeriesArray.getFlag(oscillationIndex);
                    byte flagSource = timeSeriesArray.getFlagSource(oscillationIndex);

                    // The same keep test decides for both the doubtful and the unreliable setting.
                    if (ValidationUtils.skipSetUnreliable(flag, flagSource, overrideFlags)) {
                        continue;
                    }
                    // Both settings can be on. The unreliable conversion then runs after the
                    // doubtful one.
                    if (oscillationValidationLimits.setDoubtfulFlag()) {
                        flag = TimeSeriesArray.toDoubtfulFlag(flag);
                    }
                    if (oscillationValidationLimits.setUnreliableFlag()) {
                        flag = TimeSeriesArray.toUnreliableFlag(flag);
                    }

                    // The source is set to OSCILLATION even when neither flag setting is enabled.
                    flagSource = FlagSource.Bytes.OSCILLATION;

                    timeSeriesArray.setFlag(oscillationIndex, flag);
                    timeSeriesArray.setFlagSource(oscillationIndex, flagSource);

                    // The |= keeps the result true once any write has been accepted.
                    timeSeriesUpdated |= TimeSeriesUtils.isNewFlagAccepted(otherTimeSeriesArray, timeSeriesArray.getTime(oscillationIndex), value, flag, flagSource);
                }

                long violationTime = timeSeriesArray.getTime(i);
                // The min difference is resolved for the month of the start time i, and that start
                // time and value are what the Violation reports.
                float minDifference = oscillationValidationLimits.getMinDifference(oscillationValidationLimits.isMonthDependent() ? monthCalendar.getMonthIndex(violationTime) : 0, parameter, location, violationTime);

                // The Violation uses a fixed label byte of -128, and its comment spans from the
                // start time to the time of lastPossibleIndex.
                violationsBuilder.add(new Violation("Oscillation", null, minDifference, timeSeriesArray.getValue(i), violationTime, (byte) -128, "oscillation from " + DateUtils.toString(violationTime) + " until " + DateUtils.toString(timeSeriesArray.getTime(oscillation.lastPossibleIndex))));
                // Start next oscillation detection from the end of the current oscillation
                i = oscillation.lastPossibleIndex;
            }
        }
        return timeSeriesUpdated;
    }

    @Nullable
    private static Oscillation getOscillation(TimeSeriesArray<?> timeSeriesArray, int index, OscillationValidationLimits oscillationValidationLimits,
                                             MonthCalendar monthCalendar, Parameter parameter, Location location) {
        // ignore deleted values
        if (timeSeriesArray.isValueDeleted(index)) {
            return null;
        }
        // ignore missing value
        if (Float.isNaN(timeSeriesArray.getValue(index))) {
            return null;
        }

        // All limits below are resolved for the month of the start value.
        long startTime = timeSeriesArray.getTime(index);
        int monthIndex = oscillationValidationLimits.isMonthDependent() ? monthCalendar.getMonthIndex(startTime) : 0;
        // Unlike validate, this truncates the period with a cast rather than rounding it.
        long maxPeriodMs = (long) oscillationValidationLimits.getMaxPeriod(monthIndex, parameter, location, startTime) * 1000L;
        // Compared against the halved count from getOscillationCount, so a value such as 1.5 is
        // meaningful.
        float minOscillationCount = oscillationValidationLimits.getMinOscillations(monthIndex, parameter, location, startTime);
        float minDifference = oscillationValidationLimits.getMinDifference(monthIndex, parameter, location, startTime);

        // The state starts with the start index as the current extreme, a count of 1 and no
        // candidate.
        Oscillation oscillation = new Oscillation(index);

        // The window is measured from the current oscillation start, which moves forward each time
        // a new extreme is confirmed. With a one-hour period and a start at 10:00, a point at
        // 11:00 is still inside the window.
        for (index = index + 1; index < timeSeriesArray.size() && timeSeriesArray.getTime(index) - timeSeriesArray.getTime(oscillation.currentOscillationStartIndex) <= maxPeriodMs; index++) {
            // ignore deleted values, do not break, skip these values
            if (timeSeriesArray.isValueDeleted(index)) {
                continue;
            }
            // ignore missing value, do not break, skip these values
            float valueAtIndex = timeSeriesArray.getValue(index);
            if (Float.isNaN(valueAtIndex)) {
                continue;
            }

            // A candidate is taken only if the following point is still inside the window, or if
            // there is no following point.
            boolean nextPointIsOutsidePeriod = index + 1 < timeSeriesArray.size() && timeSeriesArray.getTime(index + 1) - timeSeriesArray.getTime(oscillation.currentOscillationStartIndex) > maxPeriodMs;
            float currentOscillationStartValue = timeSeriesArray.getValue(oscillation.currentOscillationStartIndex);

            // Before any candidate exists, both this test and the next run, so the first rise or
            // fall of at least minDifference sets the direction. With a start of 5 and
            // minDifference 2, a value of 7.5 makes a rising candidate.
            if (oscillation.isCurrentOscillationStartMinimum() && currentOscillationStartValue + minDifference <= valueAtIndex && !nextPointIsOutsidePeriod) {
                oscillation.addNextPotentialOscillationPoint(index, false, timeSeriesArray);
            }
            if (oscillation.isCurrentOscillationStartMaximum() && currentOscillationStartValue - minDifference >= valueAtIndex && !nextPointIsOutsidePeriod) {
                oscillation.addNextPotentialOscillationPoint(index, true, timeSeriesArray);
            }
            // has the next oscillation also been found?
            if (oscillation.nextLocalExtremeIndex != -1) {
                float nextLocalMinMaxValue = timeSeriesArray.getValue(oscillation.nextLocalExtremeIndex);
                boolean isCurrentOscillationStartMinimum = oscillation.isCurrentOscillationStartMinimum();

                long nextOscillationTime = timeSeriesArray.getTime(oscillation.nextLocalExtremeIndex);
                int nextOscillationMonthIndex = oscillationValidationLimits.isMonthDependent() ? monthCalendar.getMonthIndex(nextOscillationTime) : 0;
                minDifference = oscillationValidationLimits.getMinDifference(nextOscillationMonthIndex, parameter, location, nextOscillationTime);

                // For example, with a minimum start, candidate 10 and minDifference 2, a value of
                // 7.9 meets 10 - 2 >= 7.9, which confirms the candidate.
                if (isNextOscillationFound(minDifference, valueAtIndex, nextLocalMinMaxValue, isCurrentOscillationStartMinimum)) {
                    // The candidate becomes the new start, the direction flips, and the current
                    // index becomes the new candidate.
                    oscillation.updateFieldsForNextOscillation(index);

                    long currentOscillationStartTime = timeSeriesArray.getTime(oscillation.currentOscillationStartIndex);
                    int currentOscillationStartMonthIndex = oscillationValidationLimits.isMonthDependent() ? monthCalendar.getMonthIndex(currentOscillationStartTime) : 0;
                    // The window and the min difference are now taken from the month of the new
                    // start.
                    maxPeriodMs = (long) oscillationValidationLimits.getMaxPeriod(currentOscillationStartMonthIndex, parameter, location, currentOscillationStartTime) * 1000L;
                    minDifference = oscillationValidationLimits.getMinDifference(currentOscillationStartMonthIndex, parameter, location, currentOscillationStartTime);
                }
            }
        }

        // One candidate without confirmation counts as 0.5 and one confirmation counts as 1.0, so
        // a minimum of 1.5 needs two confirmations.
        if (oscillation.getOscillationCount() < minOscillationCount) {
            return null;
        }

        return oscillation;
    }

    /**
     * @param minDifference                               minimum difference between the oscillation points.
     * @param possibleNextOscillationValue                value for which to check the next oscillation.
     * @param currentLocalMinMaxValue                     current local min or max value.
     * @param currentOscillationStartIsLocalMinimumValue  defines if the current check is for a local minimum of maximum.
     * @return if the next oscillation is found.
     */
    @SuppressWarnings("SameParameterValue")
    private static boolean isNextOscillationFound(float minDifference, float possibleNextOscillationValue, float currentLocalMinMaxValue, boolean currentOscillationStartIsLocalMinimumValue) {
        // From a minimum start the candidate is a maximum, so a drop of minDifference below it
        // confirms the swing; from a maximum start, a rise of minDifference above it does.
        if (currentOscillationStartIsLocalMinimumValue) {
            return (currentLocalMinMaxValue - minDifference >= possibleNextOscillationValue);
        }
        return (currentLocalMinMaxValue + minDifference <= possibleNextOscillationValue);
    }

    /**
     * @return the violations of all oscillations detected by the validate calls so far.
     */
    Violation[] getViolations() {
        // Builds from the shared builder, so the result includes the violations of every earlier
        // call.
        return violationsBuilder.build();
    }

    @Override
    public String toString() {
        // Gives only the class name, without any detection state.
        return this.getClass().getName();
    }

    /**
     * Class used to keep track of the current oscillation start, end and whether
     * the extreme we're looking for is a maximum or a minimum
     */
    private static final class Oscillation {
        private int currentOscillationStartIndex; // index of local extreme
        /**
         * Stays -1 until a point passes the min difference from the current start; it then holds
         * the most extreme candidate so far.
         */
        private int nextLocalExtremeIndex = -1;
        /**
         * Moved to every candidate added and to the confirming index. validate uses it as the end
         * of the reported span and as the point to resume from.
         */
        private int lastPossibleIndex = -1;
        /**
         * True when the current start is a maximum, so the search looks for a lower point.
         */
        private boolean currentOscillationStartIsMaximum = false;
        /**
         * Counts extremes, with the start value counted as 1.
         */
        private int oscillationCount = 1;
        /**
         * Set on every candidate added before the first confirmation, so it ends up holding the
         * last point added in that phase.
         */
        private int firstViolationIndex = -1;

        private Oscillation(int currentOscillationStartIndex) {
            this.currentOscillationStartIndex = currentOscillationStartIndex;
        }

        private boolean isCurrentOscillationStartMaximum() {
            // While there is no candidate, both direction tests answer true, so either direction
            // can be taken.
            return currentOscillationStartIsMaximum || nextLocalExtremeIndex == -1;
        }

        private boolean isCurrentOscillationStartMinimum() {
            return !currentOscillationStartIsMaximum || nextLocalExtremeIndex == -1;
        }

        /**
         * Replaces the candidate only with a more extreme point: a higher one after a minimum
         * start, a lower one after a maximum start. A point with an equal value leaves the earlier
         * candidate in place.
         */
        private void addNextPotentialOscillationPoint(int nextLocalExtremeIndex, boolean currentOscillationStartIsMaximum, TimeSeriesArray<?> timeSeriesArray) {
            // set firstViolation index:
            if (oscillationCount == 1) {
                this.firstViolationIndex = nextLocalExtremeIndex;
            }
            this.currentOscillationStartIsMaximum = currentOscillationStartIsMaximum;
            // Moves forward with every call, even when the candidate is not replaced.
            this.lastPossibleIndex = nextLocalExtremeIndex;
            boolean currentOscillationStartIsMinimum = !currentOscillationStartIsMaximum;
            if (this.nextLocalExtremeIndex == -1) {
                this.nextLocalExtremeIndex = nextLocalExtremeIndex;
            } else if (currentOscillationStartIsMinimum && timeSeriesArray.getValue(nextLocalExtremeIndex) > timeSeriesArray.getValue(this.nextLocalExtremeIndex)) {
                this.nextLocalExtremeIndex = nextLocalExtremeIndex;
            } else if (!currentOscillationStartIsMinimum && timeSeriesArray.getValue(nextLocalExtremeIndex) < timeSeriesArray.getValue(this.nextLocalExtremeIndex)) {
                this.nextLocalExtremeIndex = nextLocalExtremeIndex;
            }
        }

        private void updateFieldsForNextOscillation(int index) {
            // Each confirmation adds one extreme, so the count goes 1, 2, 3 as the swings are
            // confirmed.
            oscillationCount++;
            currentOscillationStartIndex = nextLocalExtremeIndex;
            currentOscillationStartIsMaximum = !currentOscillationStartIsMaximum;
            this.lastPossibleIndex = index;
            nextLocalExtremeIndex = index;
        }

        /**
         * @return Number of oscillations found
         */
        private float getOscillationCount() {
            // Without any candidate there is no swing, so the count is 0.
            if (nextLocalExtremeIndex == -1) {
                return 0;
            }
            // Two extremes make one oscillation, so an extreme count of 3 gives 1.5.
            return ((float) oscillationCount) / 2;
        }
    }
}

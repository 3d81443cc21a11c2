/*
 * Detects short spikes and dips: a step whose rate exceeds the temporary shift rate in one
 * direction, followed within the temporary shift period by a steep step in the other direction.
 * The values from the first steep step up to, but not including, the returning step are flagged
 * unreliable. Index variables hold the start of a rise or fall and the end of the opposite move,
 * and all of them are reset once a pair has been judged. No violation details are kept, so
 * getViolation always returns an empty array.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TemporaryShiftValidationLimits;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TemporaryShiftValidator {

    public TemporaryShiftValidator() {
    }

    public boolean validate(TemporaryShiftValidationLimits config, MonthCalendar calendar, TimeSeriesArray series) {
        float rateOfTemporaryShift;
        float valueCurrent;
        float valuePrevious;
        long timeCurrent;
        byte flagCurrent;
        byte flagPrevious;
        float deltaValue;
        long deltaSecs;
        // Counts accepted steps since a rise or fall started; zero means no candidate is open, and
        // only then may a steep step start one.
        int trackNumberOfTimeSteps = 0;
        int timeIndexStartROR = -1;  // index for start of rate of rise
        int timeIndexEndROR = -1;    // index for end of rate of rise
        int timeIndexStartROF = -1;  // index for start of rate of fall (decrease)
        int timeIndexEndROF = -1;    // index for end of rate of fall (decrease)
        boolean isViolationFound = false;

        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
        final Location location = header.getLocation();
        // The entry of the limits for this parameter and location; -1 when none is configured.
        final int locationIndex = config.getIndices(header.getParameter(), location)[0];
        if (locationIndex == -1) return false;

        boolean isMonthDependent = config.isMonthDependent();
        final int size = series.size();
        for (int indexCurrent = 1; indexCurrent < size; indexCurrent++) {
            // only values without a flag source
            if (series.getFlagSource(indexCurrent) == 0) {
                flagCurrent = series.getFlag(indexCurrent);
                flagPrevious = series.getFlag(indexCurrent - 1);
                valueCurrent = series.getValue(indexCurrent);
                valuePrevious = series.getValue(indexCurrent - 1);

                if (!Float.isNaN(valueCurrent) && !TimeSeriesArray.isUnreliable(flagCurrent)
                        && !Float.isNaN(valuePrevious) && !TimeSeriesArray.isUnreliable(flagPrevious)) {

                    timeCurrent = series.getTime(indexCurrent);
                    long timePrevious = series.getTime(indexCurrent - 1);
                    int monthIndex = isMonthDependent ? calendar.getMonthIndex(timeCurrent) : 0;
                    // The period is rounded to whole seconds and compared below with the elapsed
                    // whole seconds between the start and end indices.
                    long temporaryShiftPeriodInSeconds = Math.round(config.getTemporaryShiftPeriod(monthIndex, header.getParameter(), location, timeCurrent));
                    deltaSecs = (timeCurrent - timePrevious) / 1000;
                    deltaValue = valueCurrent - valuePrevious;
                    rateOfTemporaryShift = config.getRateOfTemporaryShift(monthIndex, header.getParameter(), location, timeCurrent);

                    // A steep rise starts a candidate when nothing is open, and ends an open fall
                    // as a dip. The fall branch mirrors this, using the negated rate as its
                    // threshold.
                    if (deltaValue / deltaSecs > rateOfTemporaryShift) {
                        if (trackNumberOfTimeSteps == 0) {
                            timeIndexStartROR = indexCurrent;
                        }
                        if (trackNumberOfTimeSteps > 0 && timeIndexStartROF > 0)
                            timeIndexEndROR = indexCurrent;
                    }
                    else if (deltaValue / deltaSecs < -1.0f * rateOfTemporaryShift) {
                        if (trackNumberOfTimeSteps == 0) {
                            timeIndexStartROF = indexCurrent;
                        }
                        if (trackNumberOfTimeSteps > 0 && timeIndexStartROR > 0)
                            timeIndexEndROF = indexCurrent;
                    }

                    // Example with 900 s steps and a rate of 0.001/s: values 1, 1, 5, 1 give
                    // +0.0044/s at index 2, which starts a rise, and -0.0044/s at index 3, which
                    // ends it. With a period of at least 900 s, only index 2 is flagged
                    // unreliable.
                    if (timeIndexStartROR > 0 && timeIndexEndROF > 0) {
                        long elapsedTime = getElapsedTimeInSecs(series, timeIndexStartROR, timeIndexEndROF);
                        // A pair that spans longer than the period is discarded without flags, and
                        // tracking starts anew from the next step.
                        if (elapsedTime <= temporaryShiftPeriodInSeconds) {
                            //flag as unreliable
                            for (int i = timeIndexStartROR; i < timeIndexEndROF; i++) {
                                series.setValueUnreliable(i);
                                isViolationFound = true;
                            }
                            // The loop increment then revisits the end index. The value before it
                            // is now unreliable, so that step is skipped and the search resumes
                            // with the step after it.
                            indexCurrent = timeIndexEndROF - 1;
                        }
                        trackNumberOfTimeSteps = 0;
                        timeIndexStartROR = -1;
                        timeIndexEndROR = -1;
                        timeIndexStartROF = -1;
                        timeIndexEndROF = -1;
                    }
                    else if (timeIndexStartROF > 0 && timeIndexEndROR > 0) {
                        long elapsedTime = getElapsedTimeInSecs(series, timeIndexStartROF, timeIndexEndROR);
                        if (elapsedTime <= temporaryShiftPeriodInSeconds) {
                            //flag as unreliable
                            for (int i = timeIndexStartROF; i < timeIndexEndROR; i++) {
                                series.setValueUnreliable(i);
                                isViolationFound = true;
                            }
                            indexCurrent = timeIndexEndROR - 1;
                        }
                        trackNumberOfTimeSteps = 0;
                        timeIndexStartROR = -1;
                        timeIndexEndROR = -1;
                        timeIndexStartROF = -1;
                        timeIndexEndROF = -1;
                    }
                    else
                    if ((timeIndexStartROR > 0 && timeIndexEndROF < 0) ||
                            (timeIndexStartROF > 0 && timeIndexEndROR < 0)) {
                        trackNumberOfTimeSteps++;
                    }
                }
            }
        }
        return isViolationFound;
    }

    public Violation[] getViolation() {
        return new Violation[0];
    }

    /**
     * Returns 0 unless both indices are positive; a start index is never 0 because the loop in
     * validate begins at 1.
     */
    private long getElapsedTimeInSecs(TimeSeriesArray series, int indexStartTime, int indexEndTime) {
        if (indexStartTime > 0 && indexEndTime > 0)
            return ((series.getTime(indexEndTime) - series.getTime(indexStartTime)) / 1000);
        return 0;
    }

    @Override
    public String toString() {
        return this.getClass().getName();
    }
}

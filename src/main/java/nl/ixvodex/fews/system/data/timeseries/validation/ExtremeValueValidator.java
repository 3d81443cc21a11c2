/*
 * Checks each value that has no flag source and is not yet unreliable against hard and soft
 * maximum and minimum limits, which may vary by month, and flags violators in the series itself:
 * unreliable for hard limits, doubtful for soft ones. While flagging, it keeps the most extreme
 * maximum-side and minimum-side violation in instance fields, and getViolation hands these to the
 * caller after validate. The fields are never reset, so a second validate call on the same
 * instance mixes its results with the first; ValidationController creates a new instance for each
 * call.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.ExtremeValuesValidationLimits;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ExtremeValueValidator {

    /**
     * Set to hard by any hard violation and never lowered to soft afterwards. Once a hard
     * violation has been seen, later soft violations still flag values doubtful but no longer
     * update the kept violations.
     */
    private String violationType = ""; //can be soft or hard
    /**
     * The maximum-side violation with the largest value seen so far, hard or soft; null until one
     * occurs.
     */
    private Violation violationMax = null;
    /**
     * The minimum-side violation with the smallest value seen so far, hard or soft; null until one
     * occurs.
     */
    private Violation violationMin = null;

    /**
     * Returns true when at least one value was flagged. Returns false, leaving the series
     * untouched, when no limits exist for the series' parameter and location.
     */
    public boolean validate(ExtremeValuesValidationLimits extremeValues, MonthCalendar calendar, TimeSeriesArray series) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
        Location location = header.getLocation();
        // The entry of the limits for this parameter and location; -1 when none is configured. The
        // limit getters take the month index and evaluate the limit for parameter, location and time.
        final int locationIndex = extremeValues.getIndex(header.getParameter(), location);
        if (locationIndex == -1) return false;
        boolean isLevelViolated = false;
        // The initial values are not used in any comparison; each limit is read again for every
        // value because it may depend on month and time.
        float hardMax = Float.MIN_VALUE;
        float softMax = Float.MIN_VALUE;
        float hardMin = Float.MAX_VALUE;
        float softMin = Float.MAX_VALUE;
        boolean monthDependent = extremeValues.isMonthDependent();

        for (int i = 0, size = series.size(); i < size; i++) {
            // only values without a flag source that are not unreliable yet
            if (series.getFlagSource(i) == 0 &&
                    !TimeSeriesArray.isUnreliable(series.getFlag(i))) {
                float value = series.getValue(i);
                final long time = series.getTime(i);
                // Month index 0 is used for all values when the limits do not vary by month, so
                // the calendar is only consulted when they do.
                int monthIndex = 0;
                if (monthDependent) {
                    monthIndex = calendar.getMonthIndex(time);
                }
                // Checks run in the order hard max, hard min, soft max, soft min, and each hit
                // continues with the next value. So a value receives at most one flag, and a hard
                // flag takes precedence over a soft one.
                hardMax = extremeValues.getHardMax(monthIndex, header.getParameter(), location, time);
                if (value > hardMax) {
                    series.setValueUnreliable(i);
                    isLevelViolated = true;
                    violationType = "hard";
                    if (violationMax == null) {
                        violationMax = new Violation("HardLimit", "max", hardMax, value, time);
                    } else if (value > violationMax.getValue()) {
                        violationMax = new Violation("HardLimit", "max", hardMax, value, time);
                    }
                    continue;
                }
                hardMin = extremeValues.getHardMin(monthIndex, header.getParameter(), location, time);
                if (value < hardMin) {
                    series.setValueUnreliable(i);
                    violationType = "hard";
                    isLevelViolated = true;
                    if (violationMin == null) {
                        violationMin = new Violation("HardLimit", "min", hardMin, value, time);
                    } else if (value < violationMin.getValue()) {
                        violationMin = new Violation("HardLimit", "min", hardMin, value, time);
                    }
                    continue;
                }
                softMax = extremeValues.getSoftMax(monthIndex, header.getParameter(), location, time);
                if (value > softMax) {
                    // Example: with a soft max of 10 and a hard max of 12, a value of 11 is
                    // flagged doubtful here. A value of 13 was already flagged unreliable above
                    // and never reaches this check.
                    series.setValueDoubtful(i);
                    // only set soft violation if there is no
                    // hard violation yet
                    if (!violationType.equalsIgnoreCase("hard")) {
                        violationType = "soft";
                        if (violationMax == null) {
                            violationMax = new Violation("SoftLimit", "max", softMax, value, time);
                        } else if (value > violationMax.getValue()) {
                            violationMax = new Violation("SoftLimit", "max", softMax, value, time);
                        }
                    }
                    isLevelViolated = true;
                    continue;
                }
                softMin = extremeValues.getSoftMin(monthIndex, header.getParameter(), location, time);
                if (value < softMin) {
                    series.setValueDoubtful(i);
                    if (!violationType.equalsIgnoreCase("hard")) {
                        violationType = "soft";
                        if (violationMin == null) {
                            violationMin = new Violation("SoftLimit", "min", softMin, value, time);
                        } else if (value < violationMin.getValue()) {
                            violationMin = new Violation("SoftLimit", "min", softMin, value, time);
                        }
                    }
                    isLevelViolated = true;
                }
            }
        }
        return isLevelViolated;
    }

    /**
     * Returns the maximum-side violation first and then the minimum-side one, omitting any that
     * did not occur; the array is empty when validate found nothing or was not called.
     */
    public Violation[] getViolation() {
        ArrayList list = new ArrayList();
        if (violationMax != null) {
            list.add(violationMax);
        }
        if (violationMin != null) {
            list.add(violationMin);
        }
        return (Violation[]) list.toArray(new Violation[list.size()]);
    }

    @Override
    public String toString() {
        return this.getClass().getName();
    }

}

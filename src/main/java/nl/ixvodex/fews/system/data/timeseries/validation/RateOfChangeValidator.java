/*
 * Flags values whose change per second from a reference value rises above a rise limit or drops
 * below a fall limit, marking them doubtful or unreliable according to the configured flag type.
 * validate finds the first non-missing value and hands it to rateOfChangeTimeSpan. That method
 * either compares within a configured time span or, when none is configured, delegates to
 * rateOfChange, which compares consecutive values. Only the latest rise and the latest fall
 * violation are kept for getViolation, and these fields are never reset; ValidationController
 * creates a new instance for each limit set.
 */
package nl.ixvodex.fews.system.data.timeseries.validation;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RatesOfChangeValidationLimits;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class RateOfChangeValidator {

    /**
     * Overwritten by every rise violation, so it holds the last one in series order rather than
     * the largest; violationFall behaves the same way for falls.
     */
    private Violation violationRise = null;
    private Violation violationFall = null;

    public RateOfChangeValidator() {
    }

    /**
     * Rate of Change validation
     * - without a configured time span consecutive values are considered when determining rate of change
     *
     * @return true if limits are violated
     */
    public boolean validate(RatesOfChangeValidationLimits config, MonthCalendar calendar, TimeSeriesArray series) {
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
        final Location location = header.getLocation();
        // The entry of the limits (flag types) for this parameter and location; -1 when none.
        final int locationIndex = config.getIndex(header.getParameter(), location);
        if (locationIndex == -1) return false;
        boolean isValueViolated = false;

        // Get the index of the first non-missing value
        int indexPrevious = series.indexOfNonMissing(0);
        if (indexPrevious < 0) return false;

        boolean isMonthDependent = config.isMonthDependent();
        final long timeSpanInMs = config.getTimeSpanInMillis();

        isValueViolated = rateOfChangeTimeSpan(config, calendar, series, locationIndex, isValueViolated, indexPrevious, isMonthDependent, timeSpanInMs);

        return isValueViolated;
    }

    /**
     * Will set flag of violation to unreliable or doubtful depending on configured flag type for the violation.
     * Compares each value with the previous value.
     *
     * @return true if limits are violated
     */
    private boolean rateOfChange(RatesOfChangeValidationLimits config, MonthCalendar calendar, TimeSeriesArray series, int locationIndex, boolean isValueViolated, int indexPrevious, boolean isMonthDependent) {
        float rateOfRise;
        float rateOfFall;
        float valueCurrent;
        float valuePrevious;
        float deltaValue;
        long timeCurrent;
        long deltaSeconds = -1;
        int indexCurrent;

        for (indexCurrent = indexPrevious + 1; indexCurrent < series.size(); indexCurrent++) {
            if (series.getFlagSource(indexCurrent) == 0 &&
                    !series.isMissingValue(indexCurrent) &&
                    !series.isMissingValue(indexPrevious)) {

                valueCurrent = series.getValue(indexCurrent);
                timeCurrent = series.getTime(indexCurrent);
                int monthIndex = 0;
                if (isMonthDependent) {
                    monthIndex = calendar.getMonthIndex(timeCurrent);
                }
                // Rates are value change per second, and the millisecond difference is truncated
                // to whole seconds first; for example, 900500 ms becomes 900 s.
                deltaSeconds = (timeCurrent - series.getTime(indexPrevious)) / 1000L;
                valuePrevious = series.getValue(indexPrevious);
                deltaValue = valueCurrent - valuePrevious;
                rateOfRise = config.getRateOfRise(monthIndex, ((FewsTimeSeriesHeader) series.getHeader()).getParameter(), ((FewsTimeSeriesHeader) series.getHeader()).getLocation(), timeCurrent);
                rateOfFall = config.getRateOfFall(monthIndex, ((FewsTimeSeriesHeader) series.getHeader()).getParameter(), ((FewsTimeSeriesHeader) series.getHeader()).getLocation(), timeCurrent);
                // Both limits are compared with the signed rate, so a fall is caught only when the
                // rate lies below the fall limit. For example, a drop of 2 over 900 s gives about
                // -0.0022 and violates a fall limit of -0.001.
                if (deltaValue / deltaSeconds > rateOfRise) {
                    // A jump away from an unreliable reference is neither counted nor flagged, so
                    // one bad value does not also condemn the value after it.
                    if (!series.isValueUnreliable(indexPrevious)) {
                        // Flag type 1 means doubtful, and it never downgrades a value that is
                        // already unreliable; any other flag type marks the value unreliable.
                        if (config.getRateOfRiseValidationFlagType(locationIndex) == 1) {
                            if (!series.isValueUnreliable(indexCurrent)) series.setValueDoubtful(indexCurrent);
                        } else series.setValueUnreliable(indexCurrent);
                        violationRise = new Violation("Rate of Rise", null, rateOfRise, valueCurrent, timeCurrent);
                        isValueViolated = true;
                    }
                } else if (deltaValue / deltaSeconds < rateOfFall) {
                    if (!series.isValueUnreliable(indexPrevious)) {
                        if (config.getRateOfFallValidationFlagType(locationIndex) == 1) {
                            if (!series.isValueUnreliable(indexCurrent)) series.setValueDoubtful(indexCurrent);
                        } else series.setValueUnreliable(indexCurrent);
                        violationFall = new Violation("Rate of Fall", null, rateOfFall, valueCurrent, timeCurrent);
                        isValueViolated = true;
                    }
                }
                indexPrevious = indexCurrent;
            }
        }
        return isValueViolated;
    }

    /**
     * Will set flag of violation to unreliable or doubtful depending on configured flag type for the violation.
     * The reference value is kept as long as the next value lies within the configured time span
     * and the current value is violated or unreliable.
     *
     * @return true if limits are violated
     */
    private boolean rateOfChangeTimeSpan(RatesOfChangeValidationLimits config, MonthCalendar calendar,
                                       TimeSeriesArray series, int locationIndex,
                                       boolean anyViolation, int indexPrevious, boolean isMonthDependent,
                                       long timeSpanInMillis) {
        float rateOfRise;
        float rateOfFall;
        float valueCurrent;
        float valuePrevious;
        float deltaValue;
        long timeCurrent;
        long deltaSeconds = -1;
        int indexCurrent;

        // Long.MIN_VALUE signals that no time span is configured; since no long is smaller, this
        // test is an equality check.
        if (timeSpanInMillis <= Long.MIN_VALUE) {
            //Default behavior if there is no timespan configured, check rate of rise/fall between consecutive values
            return rateOfChange(config, calendar, series, locationIndex, anyViolation, indexPrevious, isMonthDependent);
        }

        for (indexCurrent = indexPrevious + 1; indexCurrent < series.size(); indexCurrent++) {
            if (series.getFlagSource(indexCurrent) == 0 &&
                    !series.isMissingValue(indexCurrent) &&
                    !series.isMissingValue(indexPrevious)) {

                valueCurrent = series.getValue(indexCurrent);
                timeCurrent = series.getTime(indexCurrent);
                int monthIndex = 0;
                if (isMonthDependent) {
                    monthIndex = calendar.getMonthIndex(timeCurrent);
                }
                deltaSeconds = (timeCurrent - series.getTime(indexPrevious)) / 1000L;
                valuePrevious = series.getValue(indexPrevious);
                deltaValue = valueCurrent - valuePrevious;
                rateOfRise = config.getRateOfRise(monthIndex, ((FewsTimeSeriesHeader) series.getHeader()).getParameter(), ((FewsTimeSeriesHeader) series.getHeader()).getLocation(), timeCurrent);
                rateOfFall = config.getRateOfFall(monthIndex, ((FewsTimeSeriesHeader) series.getHeader()).getParameter(), ((FewsTimeSeriesHeader) series.getHeader()).getLocation(), timeCurrent);
                // Records whether the current value violated, which decides below whether the
                // reference may advance to it.
                boolean isViolatedInCurrentIteration = false;
                if (deltaValue / deltaSeconds > rateOfRise) {
                    if (!series.isValueUnreliable(indexPrevious)) {
                        if (config.getRateOfRiseValidationFlagType(locationIndex) == 1) {
                            if (!series.isValueUnreliable(indexCurrent)) series.setValueDoubtful(indexCurrent);
                        } else series.setValueUnreliable(indexCurrent);
                        violationRise = new Violation("Rate of Rise", null, rateOfRise, valueCurrent, timeCurrent);
                        isViolatedInCurrentIteration = true;
                        anyViolation = true;
                    }
                } else if (deltaValue / deltaSeconds < rateOfFall) {
                    if (!series.isValueUnreliable(indexPrevious)) {
                        if (config.getRateOfFallValidationFlagType(locationIndex) == 1) {
                            if (!series.isValueUnreliable(indexCurrent)) series.setValueDoubtful(indexCurrent);
                        } else series.setValueUnreliable(indexCurrent);
                        violationFall = new Violation("Rate of Fall", null, rateOfFall, valueCurrent, timeCurrent);
                        isViolatedInCurrentIteration = true;
                        anyViolation = true;
                    }
                }

                // The reference is only reconsidered when a next value exists, so it does not move
                // at the last value.
                int indexNext = indexCurrent + 1;
                if (indexNext < series.size()) {
                    //Move the reference value ahead when the next value lies beyond the time span,
                    //or when the current value is acceptable
                    deltaSeconds = (series.getTime(indexNext) - series.getTime(indexPrevious)) / 1000L;
                    // The span is also truncated to whole seconds. Example with a one-hour span
                    // and 15-minute steps: if the value at 00:15 violates against 00:00, the
                    // values at 00:30, 00:45 and 01:00 are still compared with 00:00 while each of
                    // them violates too. The value at 01:15 lies 4500 s from 00:00, which exceeds
                    // 3600, so while the loop is at 01:00 the reference moves to 01:00.
                    if (deltaSeconds > timeSpanInMillis / 1000L) {
                        indexPrevious = indexCurrent;
                    } else if (!isViolatedInCurrentIteration && !series.isValueUnreliable(indexCurrent)) {
                        indexPrevious = indexCurrent;
                    }
                }

            }
        }
        return anyViolation;
    }

    /**
     * Returns the rise violation first and then the fall violation; the array is empty when
     * neither occurred.
     */
    public Violation[] getViolation() {
        ArrayList list = new ArrayList();
        if (violationRise != null) {
            list.add(violationRise);
        }
        if (violationFall != null) {
            list.add(violationFall);
        }
        return (Violation[]) list.toArray(new Violation[list.size()]);
    }

    @Override
    public String toString() {
        return this.getClass().getName();
    }

}

package nl.ixvodex.fews.system.data.timeseries.validation;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.SameReadingValidationLimits;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Marks runs of nearly unchanged values unreliable. validate returns whether any run was marked;
 * getViolation always reports nothing.
 */
public class SameReadingsValidator {

    /*
     * Validate "same reading" parts of the timeseries.
     * A run of values that stays within the "same reading deviation" for at least
     * the "same reading period" is marked as unreliable.
     */
    public boolean validate(SameReadingValidationLimits sameReading, MonthCalendar calendar, TimeSeriesArray series) {
        // An empty series has nothing to validate.
        if (series.size() == 0) return false;
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
        Location location = header.getLocation();
        // The entry of the limits for this parameter and location; -1 when none is configured.
        final int locationIndex = sameReading.getIndex(header.getParameter(), location);
        if (locationIndex == -1) return false;

        final int size = series.size();
        int firstDefinedValueIndex = series.indexOfNonMissing(0);
        if (firstDefinedValueIndex < 0) return false;

        // firstDefinedValueIndex walks forward one defined value per step. sameReadingFirstValue
        // is the value readings are compared with, and it need not sit at that index.
        int readingIndex = firstDefinedValueIndex + 1;
        // the first reading of the current run of same readings, negative when no run is tracked
        int sameReadingFirstIndex = -1;
        boolean isMonthDependent = sameReading.isMonthDependent();
        boolean isValueViolated = false;
        float sameReadingFirstValue = series.getValue(firstDefinedValueIndex);
        while (readingIndex < size) {
            readingIndex = series.indexOfNonMissing(readingIndex); // calculate next defined value
            if (readingIndex == -1) {
                return isValueViolated;
            }

            float readingValue = series.getValue(readingIndex);
            float diff = Math.abs(readingValue - sameReadingFirstValue);
            boolean isSameReadingStarted = sameReadingFirstIndex >= 0;
            final long firstTime = series.getTime(firstDefinedValueIndex);
            // Limits are taken for the month of the walking index, not of the reading.
            int monthIndex = isMonthDependent ? calendar.getMonthIndex(firstTime) : 0;
            float sameReadingDeviation = sameReading.getSameReadingDeviation(monthIndex, header.getParameter(), location, firstTime);
            // The period is read as seconds and rounded, e.g. 3600.4 gives 3600000 ms.
            long sameReadingPeriodInMillis = Math.round(sameReading.getSameReadingPeriod(monthIndex, header.getParameter(), location, firstTime)) * 1000l;
            final long readingTime = series.getTime(readingIndex);

            if (isSameReadingStarted) { // same readings started previously
                final long sameReadingFirstTime = series.getTime(sameReadingFirstIndex);
                // Once a reading lies a full period past the walking index, the open run is closed
                // and the walk restarts at this reading.
                if (readingTime - firstTime >= sameReadingPeriodInMillis) {
                    // mark the "same reading" interval as unreliable if it lasted longer than "same readings period"
                    if (readingTime - sameReadingFirstTime >= sameReadingPeriodInMillis) {
                        series.setValuesUnreliable(sameReadingFirstIndex, firstDefinedValueIndex);
                        isValueViolated = true;
                    }
                    sameReadingFirstIndex = -1;
                    firstDefinedValueIndex = readingIndex;
                    sameReadingFirstValue = readingValue;
                    readingIndex = firstDefinedValueIndex + 1;
                    continue;
                }
            }

            if (!isSameReadingStarted) { // "same readings" have not started yet, check if marker can be started
                // This test is inclusive, but the reference test below is strict, so a reference
                // exactly at the deviation does not start a run.
                if (diff <= sameReadingDeviation) {
                    // compare with the reference value at or after the end of the same reading period
                    final long deadReadingsTime = firstTime + sameReadingPeriodInMillis;
                    int refIndex = series.indexOfTime(deadReadingsTime);
                    if (refIndex < 0) { // no value at that time, search for first reading after it
                        refIndex = series.firstIndexAfterTime(deadReadingsTime);
                    }
                    if (refIndex < 0) // there are no following values
                    {
                        return isValueViolated;
                    }
                    float refValue = series.getValue(refIndex);
                    if (!Float.isNaN(refValue)) {
                        diff = Math.abs(refValue - sameReadingFirstValue);
                        if (diff < sameReadingDeviation) {
                            // indicate start of a same readings interval
                            sameReadingFirstIndex = firstDefinedValueIndex;
                        }
                    }
                }
                else { // significantly different, take this reading as first value
                    sameReadingFirstValue = readingValue;
                }
            }
            else if (diff > sameReadingDeviation || readingIndex + 1 >= size) {
                // difference with the first value exceeds the threshold or the series ends: conclude the interval
                final long sameReadingFirstTime = series.getTime(sameReadingFirstIndex);

                if (readingTime - sameReadingFirstTime >= sameReadingPeriodInMillis) { // interval lasted long enough: mark as unreliable
                    series.setValuesUnreliable(sameReadingFirstIndex, firstDefinedValueIndex);
                    isValueViolated = true;
                    sameReadingFirstValue = readingValue;
                }
                else { // re-evaluate from the start of the interval
                    firstDefinedValueIndex = sameReadingFirstIndex;
                    int nextStartIndex = series.indexOfNonMissing(firstDefinedValueIndex + 1);
                    if (nextStartIndex < 0) // no next value, cancel validation
                    {
                        return isValueViolated;
                    }
                    // The comparison value becomes the one after the run start. The walk then
                    // continues just past the run start, so a run too short to mark is retried
                    // from the next value.
                    sameReadingFirstValue = series.getValue(nextStartIndex);
                }
                sameReadingFirstIndex = -1;
            }

            // Advance to the next defined value; a gap that lasts to the end stops validation.
            readingIndex = series.indexOfNonMissing(firstDefinedValueIndex + 1);
            if (readingIndex < 0) {
                return isValueViolated;
            }
            firstDefinedValueIndex = readingIndex;
            readingIndex = firstDefinedValueIndex + 1;
        }
        return isValueViolated;
    }

    public Violation[] getViolation() {
        return Violation.EMPTY_ARRAY;
    }

    @Override
    public String toString() {
        return this.getClass().getName();
    }

}

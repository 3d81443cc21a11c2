/*
 * Marks fixed times within each hour and answers step queries through TimeStepUtils, always
 * passing offset 0, so hours are counted from time 0 with no zone shift. The multi-step,
 * nearest-time and array methods rest only on the single-step nextTime, previousTime and
 * isValidTime calls. The label affects only toString and getLabel.
 */
package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Period;

/**
 * Fixed times of every hour, e.g. minute 15 and 45.
 */
public class TimesOfHourTimeStep implements TimeStep {
    /**
     * One hour, 3,600,000 ms, used as the cycle length in every TimeStepUtils call.
     */
    private static final long CYCLE_MILLIS = 3600000L;

    private final int[] timesOfHour;
    private final String label;

    /**
     * timesOfHour in milliseconds after the whole hour.
     */
    public TimesOfHourTimeStep(int[] timesOfHour, String label) {
        // Kept as TimeStepUtils.checkCyclicTimes returns them, checked against the hour length.
        this.timesOfHour = TimeStepUtils.checkCyclicTimes(timesOfHour, CYCLE_MILLIS);
        this.label = label;
    }

    public int getTimesOfHourCount() {
        return timesOfHour.length;
    }

    /**
     * The index-th time in milliseconds after the start of the hour, in ascending order.
     */
    public int getTimeOfHour(int index) {
        return timesOfHour[index];
    }

    @Override
    public boolean isValidTime(long time) {
        return TimeStepUtils.isValidCyclicTime(timesOfHour, CYCLE_MILLIS, 0, time);
    }

    @Override
    public long nextTime(long time) {
        return TimeStepUtils.nextCyclicTime(timesOfHour, CYCLE_MILLIS, 0, time);
    }

    @Override
    public long previousTime(long time) {
        return TimeStepUtils.previousCyclicTime(timesOfHour, CYCLE_MILLIS, 0, time);
    }

    @Override
    public long nextTime(long time, int nrOfTimes) {
        // A negative count walks backwards by its absolute value, and zero returns time unchanged.
        // The cost is one single-step call per step.
        if (nrOfTimes < 0) return previousTime(time, -nrOfTimes);
        long res = time;
        for (int i = 0; i < nrOfTimes; i++) res = nextTime(res);
        return res;
    }

    @Override
    public long previousTime(long time, int nrOfTimes) {
        // Mirror of nextTime(time, nrOfTimes): a negative count walks forwards.
        if (nrOfTimes < 0) return nextTime(time, -nrOfTimes);
        long res = time;
        for (int i = 0; i < nrOfTimes; i++) res = previousTime(res);
        return res;
    }

    @Override
    public long nearestTime(long time) {
        if (isValidTime(time)) return time;
        long previous = previousTime(time);
        long next = nextTime(time);
        // On a tie the later time wins: between minutes 15 and 45, minute 30 is 15 minutes from
        // both, so minute 45 is returned.
        return time - previous >= next - time ? next : previous;
    }

    @Override
    public int getNrOfTimesInPeriod(Period period) {
        return TimeStepUtils.getNrOfCyclicTimesInPeriod(timesOfHour, CYCLE_MILLIS, 0, period);
    }

    @Override
    public boolean isEquidistant() {
        return false;
    }

    @Override
    public boolean isEquidistantMillis() {
        return false;
    }

    @Override
    public long getStepMillis() {
        throw new UnsupportedOperationException("No fixed step length for " + this);
    }

    @Override
    public long[] createTimesArray(Period period) {
        // Long.MIN_VALUE and Long.MAX_VALUE bounds mark an open period, which cannot fill a finite
        // array.
        if (period.getStartTime() == Long.MIN_VALUE || period.getEndTime() == Long.MAX_VALUE)
            throw new IllegalArgumentException("Unbounded period " + period);
        long[] res = new long[getNrOfTimesInPeriod(period)];
        // Starts at the period start when it is a step time, otherwise at the first step after it.
        // The count from getNrOfTimesInPeriod sets how many steps are walked.
        long time = isValidTime(period.getStartTime()) ? period.getStartTime() : nextTime(period.getStartTime());
        for (int i = 0; i < res.length; i++, time = nextTime(time)) res[i] = time;
        return res;
    }

    @Override
    public boolean isRegular() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TimesOfHourTimeStep)) return false;
        TimesOfHourTimeStep other = (TimesOfHourTimeStep) o;
        // Only the times are compared; the label is ignored here and in hashCode, so the two
        // agree.
        return java.util.Arrays.equals(timesOfHour, other.timesOfHour);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(timesOfHour);
    }

    @Override
    public String toString() {
        if (label != null) return label;
        return "times of hour " + java.util.Arrays.toString(timesOfHour);
    }

    // (used by grid display): the configured label, null when none
    @Override
    public String getLabel() {
        return label;
    }
}

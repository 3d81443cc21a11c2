/*
 * Marks a set of fixed times within each day on a clock shifted by a fixed offset. Step queries
 * pass the times, the day length and the offset to TimeStepUtils. The multi-step, nearest-time and
 * array methods are built only from the single-step nextTime, previousTime and isValidTime calls,
 * so those three define the whole behaviour. The label changes only toString and getLabel.
 */
package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Period;

/**
 * Fixed times of day, e.g. 06:00 and 18:00, in a time zone of a fixed offset: daylight saving
 * time is not followed (see TimesOfDayDaylightSavingTimeStep for that).
 */
public class TimesOfDayTimeStep implements TimeStep {
    /**
     * One day is 24 × 3,600,000 = 86,400,000 ms; the L suffixes keep the product in long
     * arithmetic.
     */
    private static final long CYCLE_MILLIS = 24L * 3600000L;

    private final int[] timesOfDay;
    private final long timeZoneOffset;
    private final String label;

    /**
     * timesOfDay in milliseconds after midnight, timeZoneOffset the raw offset of the zone.
     */
    public TimesOfDayTimeStep(int[] timesOfDay, long timeZoneOffset) {
        this(timesOfDay, timeZoneOffset, null);
    }

    public TimesOfDayTimeStep(int[] timesOfDay, long timeZoneOffset, String label) {
        // The times are kept as TimeStepUtils.checkCyclicTimes returns them, checked against the
        // day length.
        this.timesOfDay = TimeStepUtils.checkCyclicTimes(timesOfDay, CYCLE_MILLIS);
        this.timeZoneOffset = timeZoneOffset;
        this.label = label;
    }

    /**
     * A zone of the fixed offset of this step (GMT for offset 0).
     */
    public java.util.TimeZone getTimeZone() {
        return nl.ixvodex.util.TimeZoneUtils.getTimeZone(timeZoneOffset);
    }

    /**
     * The raw offset of the time zone in milliseconds.
     */
    public long getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public int getTimesOfDayCount() {
        return timesOfDay.length;
    }

    /**
     * The index-th time in milliseconds after the start of the day, in ascending order.
     */
    public int getTimeOfDay(int index) {
        return timesOfDay[index];
    }

    @Override
    public boolean isValidTime(long time) {
        return TimeStepUtils.isValidCyclicTime(timesOfDay, CYCLE_MILLIS, timeZoneOffset, time);
    }

    @Override
    public long nextTime(long time) {
        return TimeStepUtils.nextCyclicTime(timesOfDay, CYCLE_MILLIS, timeZoneOffset, time);
    }

    @Override
    public long previousTime(long time) {
        return TimeStepUtils.previousCyclicTime(timesOfDay, CYCLE_MILLIS, timeZoneOffset, time);
    }

    @Override
    public long nextTime(long time, int nrOfTimes) {
        // A negative count walks backwards by its absolute value, and zero returns time unchanged.
        // Each step is one single-step call, so the work grows with the count.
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
        // On a tie the later time wins: if previousTime gives 06:00 and nextTime gives 18:00 for
        // 12:00, both gaps are 6 hours and 18:00 is returned.
        return time - previous >= next - time ? next : previous;
    }

    @Override
    public int getNrOfTimesInPeriod(Period period) {
        return TimeStepUtils.getNrOfCyclicTimesInPeriod(timesOfDay, CYCLE_MILLIS, timeZoneOffset, period);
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
        // Throws for every instance, in line with isEquidistant and isEquidistantMillis returning
        // false.
        throw new UnsupportedOperationException("No fixed step length for " + this);
    }

    @Override
    public long[] createTimesArray(Period period) {
        // Long.MIN_VALUE and Long.MAX_VALUE bounds mark an open period, for which no finite array
        // can be built.
        if (period.getStartTime() == Long.MIN_VALUE || period.getEndTime() == Long.MAX_VALUE)
            throw new IllegalArgumentException("Unbounded period " + period);
        long[] res = new long[getNrOfTimesInPeriod(period)];
        // Starts at the period start when it is itself a step time, otherwise at the first step
        // after it. The length from getNrOfTimesInPeriod decides how many steps are walked from
        // here.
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
        if (!(o instanceof TimesOfDayTimeStep)) return false;
        TimesOfDayTimeStep other = (TimesOfDayTimeStep) o;
        // The label is left out, so steps with equal times and offset but different labels are
        // equal; hashCode leaves it out too to stay consistent.
        return timeZoneOffset == other.timeZoneOffset && java.util.Arrays.equals(timesOfDay, other.timesOfDay);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(timesOfDay) * 31 + Long.hashCode(timeZoneOffset);
    }

    @Override
    public String toString() {
        if (label != null) return label;
        return "times of day " + java.util.Arrays.toString(timesOfDay);
    }

    // (used by grid display): the configured label, null when none
    @Override
    public String getLabel() {
        return label;
    }
}

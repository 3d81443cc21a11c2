package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Period;

/**
 * Fixed times of the week, e.g. Monday 06:00 and Thursday 18:00, in a time zone of a fixed offset:
 * daylight saving time is not followed. A week starts at Sunday 00:00.
 */
public class TimesOfWeekTimeStep implements TimeStep {
    private static final long CYCLE_MILLIS = 7L * 24L * 3600000L;
    /**
     * 1970-01-01 was a Thursday, so the weeks of the cyclic times, which start at time 0, are
     * shifted to start at Sunday 1970-01-04 00:00.
     */
    private static final long SUNDAY_MILLIS = 3L * 24L * 3600000L;

    private final int[] timesOfWeek;
    private final long timeZoneOffset;
    private final String label;

    /**
     * timesOfWeek in milliseconds after Sunday 00:00, timeZoneOffset the raw offset of the zone.
     */
    public TimesOfWeekTimeStep(int[] timesOfWeek, long timeZoneOffset) {
        this(timesOfWeek, timeZoneOffset, null);
    }

    public TimesOfWeekTimeStep(int[] timesOfWeek, long timeZoneOffset, String label) {
        this.timesOfWeek = TimeStepUtils.checkCyclicTimes(timesOfWeek, CYCLE_MILLIS);
        this.timeZoneOffset = timeZoneOffset;
        this.label = label;
    }

    public int getTimesOfWeekCount() {
        return timesOfWeek.length;
    }

    /**
     * The index-th time in milliseconds after the start of the week, in ascending order.
     */
    public int getTimeOfWeek(int index) {
        return timesOfWeek[index];
    }

    @Override
    public boolean isValidTime(long time) {
        return TimeStepUtils.isValidCyclicTime(timesOfWeek, CYCLE_MILLIS, timeZoneOffset - SUNDAY_MILLIS, time);
    }

    @Override
    public long nextTime(long time) {
        return TimeStepUtils.nextCyclicTime(timesOfWeek, CYCLE_MILLIS, timeZoneOffset - SUNDAY_MILLIS, time);
    }

    @Override
    public long previousTime(long time) {
        return TimeStepUtils.previousCyclicTime(timesOfWeek, CYCLE_MILLIS, timeZoneOffset - SUNDAY_MILLIS, time);
    }

    @Override
    public long nextTime(long time, int nrOfTimes) {
        if (nrOfTimes < 0) return previousTime(time, -nrOfTimes);
        long res = time;
        for (int i = 0; i < nrOfTimes; i++) res = nextTime(res);
        return res;
    }

    @Override
    public long previousTime(long time, int nrOfTimes) {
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
        return time - previous >= next - time ? next : previous;
    }

    @Override
    public int getNrOfTimesInPeriod(Period period) {
        return TimeStepUtils.getNrOfCyclicTimesInPeriod(timesOfWeek, CYCLE_MILLIS, timeZoneOffset - SUNDAY_MILLIS, period);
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
        if (period.getStartTime() == Long.MIN_VALUE || period.getEndTime() == Long.MAX_VALUE)
            throw new IllegalArgumentException("Unbounded period " + period);
        long[] res = new long[getNrOfTimesInPeriod(period)];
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
        if (!(o instanceof TimesOfWeekTimeStep)) return false;
        TimesOfWeekTimeStep other = (TimesOfWeekTimeStep) o;
        return timeZoneOffset == other.timeZoneOffset && java.util.Arrays.equals(timesOfWeek, other.timesOfWeek);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(timesOfWeek) * 31 + Long.hashCode(timeZoneOffset);
    }

    @Override
    public String toString() {
        if (label != null) return label;
        return "times of week " + java.util.Arrays.toString(timesOfWeek);
    }

    // (used by grid display): the configured label, null when none
    @Override
    public String getLabel() {
        return label;
    }
}

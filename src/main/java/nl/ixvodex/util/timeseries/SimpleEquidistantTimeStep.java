package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Period;

/**
 * A time step of a fixed number of milliseconds. A time is valid when time + timeZoneOffset is a
 * whole number of steps after 1970-01-01 00:00 GMT, so a day step with offset 3600000 (GMT+1)
 * falls on midnight GMT+1.
 */
public final class SimpleEquidistantTimeStep implements TimeStep {
    public static final SimpleEquidistantTimeStep SECOND = getInstance(1000L);
    // (used by ManualForecastDialog): one minute
    public static final SimpleEquidistantTimeStep MINUTE = getInstance(60000L);
    public static final SimpleEquidistantTimeStep HOUR = getInstance(3600000L);
    public static final SimpleEquidistantTimeStep DAY = getInstance(86400000L);

    private final long stepMillis;
    private final long timeZoneOffset;
    private final String label;

    private SimpleEquidistantTimeStep(long stepMillis, long timeZoneOffset, String label) {
        if (stepMillis <= 0) throw new IllegalArgumentException("stepMillis <= 0: " + stepMillis);
        this.stepMillis = stepMillis;
        this.timeZoneOffset = Math.floorMod(timeZoneOffset, stepMillis);
        this.label = label;
    }

    public static SimpleEquidistantTimeStep getInstance(long stepMillis) {
        return new SimpleEquidistantTimeStep(stepMillis, 0, null);
    }

    public static SimpleEquidistantTimeStep getInstance(long stepMillis, long timeZoneOffset) {
        return new SimpleEquidistantTimeStep(stepMillis, timeZoneOffset, null);
    }

    public static SimpleEquidistantTimeStep getInstance(long stepMillis, long timeZoneOffset, String label) {
        return new SimpleEquidistantTimeStep(stepMillis, timeZoneOffset, label);
    }

    /**
     * A step of stepMillis for which startTime is a valid time.
     */
    public static SimpleEquidistantTimeStep getInstanceFromStepMillisAndStartTime(long stepMillis, long startTime) {
        if (stepMillis <= 0) throw new IllegalArgumentException("stepMillis <= 0: " + stepMillis);
        return new SimpleEquidistantTimeStep(stepMillis, -Math.floorMod(startTime, stepMillis), null);
    }

    public long getTimeZoneOffset() {
        return timeZoneOffset;
    }

    /**
     * The time zone offset as the nearest equivalent offset to 0: the stored offset lies in
     * 0..stepMillis, so for a day step GMT-1 is stored as 23 hours and returned as -1 hour.
     */
    public long getTimeZoneOffsetMillis() {
        return timeZoneOffset > stepMillis / 2 ? timeZoneOffset - stepMillis : timeZoneOffset;
    }

    @Override
    public boolean isValidTime(long time) {
        return Math.floorMod(time + timeZoneOffset, stepMillis) == 0;
    }

    private long floor(long time) {
        return time - Math.floorMod(time + timeZoneOffset, stepMillis);
    }

    @Override
    public long nextTime(long time) {
        return floor(time) + stepMillis;
    }

    @Override
    public long previousTime(long time) {
        long floor = floor(time);
        return floor == time ? time - stepMillis : floor;
    }

    @Override
    public long nextTime(long time, int nrOfTimes) {
        if (nrOfTimes < 0) return previousTime(time, -nrOfTimes);
        if (nrOfTimes == 0) return time;
        return nextTime(time) + (nrOfTimes - 1) * stepMillis;
    }

    @Override
    public long previousTime(long time, int nrOfTimes) {
        if (nrOfTimes < 0) return nextTime(time, -nrOfTimes);
        if (nrOfTimes == 0) return time;
        return previousTime(time) - (nrOfTimes - 1) * stepMillis;
    }

    @Override
    public long nearestTime(long time) {
        long floor = floor(time);
        return time - floor >= stepMillis - (time - floor) ? floor + stepMillis : floor;
    }

    @Override
    public int getNrOfTimesInPeriod(Period period) {
        long first = isValidTime(period.getStartTime()) ? period.getStartTime() : nextTime(period.getStartTime());
        if (first > period.getEndTime()) return 0;
        return (int) ((period.getEndTime() - first) / stepMillis) + 1;
    }

    @Override
    public boolean isEquidistant() {
        return true;
    }

    @Override
    public boolean isEquidistantMillis() {
        return true;
    }

    @Override
    public long getStepMillis() {
        return stepMillis;
    }

    @Override
    public long[] createTimesArray(Period period) {
        if (period.getStartTime() == Long.MIN_VALUE || period.getEndTime() == Long.MAX_VALUE)
            throw new IllegalArgumentException("Unbounded period " + period);
        long[] res = new long[getNrOfTimesInPeriod(period)];
        long time = isValidTime(period.getStartTime()) ? period.getStartTime() : nextTime(period.getStartTime());
        for (int i = 0; i < res.length; i++, time += stepMillis) res[i] = time;
        return res;
    }

    @Override
    public boolean isRegular() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SimpleEquidistantTimeStep)) return false;
        SimpleEquidistantTimeStep other = (SimpleEquidistantTimeStep) o;
        return stepMillis == other.stepMillis && timeZoneOffset == other.timeZoneOffset;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(stepMillis) * 31 + Long.hashCode(timeZoneOffset);
    }

    @Override
    public String toString() {
        if (label != null) return label;
        return "equidistant " + stepMillis / 1000 + "s" + (timeZoneOffset == 0 ? "" : " offset " + timeZoneOffset / 1000 + "s");
    }

    // SingaporeNeaTimeSeriesParser: its readings come every five minutes
    public static final SimpleEquidistantTimeStep FIVE_MINUTES = getInstance(300000L);

    // DateField: its default step
    public static final SimpleEquidistantTimeStep TEN_MINUTES = getInstance(600000L);

    // PrtfSynchPanel (and the correlation and event displays): their date fields step by fifteen minutes
    public static final SimpleEquidistantTimeStep FIFTEEN_MINUTES = getInstance(900000L);

    /** S5b (LubwTimeSeriesParser, CerfTimeSeriesGridParser): a step whose times fall on whole steps in timeZone (its raw offset). */
    public static SimpleEquidistantTimeStep getInstanceFromTimeZone(long stepMillis, java.util.TimeZone timeZone) {
        return getInstance(stepMillis, timeZone.getRawOffset());
    }

    // (used by grid display): the configured label, null when none
    @Override
    public String getLabel() {
        return label;
    }

    // (used by statistics): the same step length with the raw offset of the given time zone
    @Override
    public TimeStep forTimeZone(java.util.TimeZone timeZone) {
        if (timeZone.getRawOffset() == timeZoneOffset) return this;
        return getInstance(stepMillis, timeZone.getRawOffset(), label);
    }

    /** The time step of its encoded form (toString without label): "equidistant 3600s" or "equidistant 3600s offset 1800s". */
    public static SimpleEquidistantTimeStep decode(String encoded) {
        final String[] words = encoded.trim().split(" ");
        if (!(words.length == 2 || words.length == 4 && words[2].equals("offset")) || !words[0].equals("equidistant") || !words[1].endsWith("s"))
            throw new IllegalArgumentException("Not an encoded equidistant time step: " + encoded);
        final long stepMillis = Long.parseLong(words[1].substring(0, words[1].length() - 1)) * 1000L;
        if (words.length == 2) return getInstance(stepMillis);
        return getInstance(stepMillis, Long.parseLong(words[3].substring(0, words[3].length() - 1)) * 1000L);
    }
}

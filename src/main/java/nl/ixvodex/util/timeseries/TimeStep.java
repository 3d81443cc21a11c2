package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Period;

/**
 * Tells which times are valid for a time series and how to step between them.
 */
public interface TimeStep {
    nl.ixvodex.util.Clasz<TimeStep> clasz = nl.ixvodex.util.Clasz.get(TimeStep.class);

    /**
     * 2000-01-01 00:00 to 2002-01-01 00:00 GMT, over which the minimum and maximum step of the
     * steps of varying length are measured.
     */
    Period REFERENCE_PERIOD = new Period(946684800000L, 1009843200000L);

    /**
     * True when time is one of the times of this step.
     */
    boolean isValidTime(long time);

    /**
     * The first valid time after time.
     */
    long nextTime(long time);

    /**
     * The last valid time before time.
     */
    long previousTime(long time);

    /**
     * The valid time nrOfTimes steps after time (for nrOfTimes 1 the first valid time after it).
     */
    long nextTime(long time, int nrOfTimes);

    /**
     * The valid time nrOfTimes steps before time.
     */
    long previousTime(long time, int nrOfTimes);

    /**
     * The valid time closest to time; halfway rounds up.
     */
    long nearestTime(long time);

    /**
     * The number of valid times in the period, both ends included.
     */
    int getNrOfTimesInPeriod(Period period);

    /**
     * True when the valid times follow each other at regular calendar intervals.
     */
    boolean isEquidistant();

    /**
     * True when every step takes the same number of milliseconds.
     */
    boolean isEquidistantMillis();

    /**
     * The length of a step in milliseconds; only for isEquidistantMillis() steps.
     */
    long getStepMillis();

    /**
     * Every valid time of the period, both ends included; the period may not be Period.ANY_TIME.
     */
    long[] createTimesArray(Period period);

    /**
     * True when the valid times follow a fixed pattern, so rows without times can be placed on
     * them by position.
     */
    boolean isRegular();

    /**
     * A text that identifies this time step, e.g. to store it as an id; the time steps that can be
     * decoded again override it with their encoded form.
     */
    default String getEncoded() {
        return toString();
    }

    /**
     * The period a value at the valid time time aggregates: from the previous time up to time.
     */
    default Period getAggregationPeriod(long time) {
        return new Period(previousTime(time), time);
    }

    /**
     * The kind of this time step: IRREGULAR for a step that is not regular; the steps with a kind
     * of their own override this, the other regular steps give null.
     */
    default TimeStepType getType() {
        return isRegular() ? null : TimeStepType.IRREGULAR;
    }

    /**
     * The encoded form, which identifies this time step.
     */
    default String getId() {
        return getEncoded();
    }

    /**
     * The raw time zone offset in milliseconds of the steps that have one, else 0.
     */
    default long getTimeZoneOffset() {
        return 0L;
    }

    /**
     * The shortest distance between two successive times: the step for equidistant steps, 0 for
     * irregular ones, else the shortest distance found in the years 2000 and 2001.
     */
    default long getMinimumStepMillis() {
        if (isEquidistantMillis()) return getStepMillis();
        if (!isRegular()) return 0L;
        long[] times = createTimesArray(REFERENCE_PERIOD);
        long res = Long.MAX_VALUE;
        for (int i = 1; i < times.length; i++) res = Math.min(res, times[i] - times[i - 1]);
        return res;
    }

    /**
     * The longest distance between two successive times: the step for equidistant steps,
     * Long.MAX_VALUE for irregular ones, else the longest distance found in the years 2000 and
     * 2001.
     */
    default long getMaximumStepMillis() {
        if (isEquidistantMillis()) return getStepMillis();
        if (!isRegular()) return Long.MAX_VALUE;
        long[] times = createTimesArray(REFERENCE_PERIOD);
        long res = 0L;
        for (int i = 1; i < times.length; i++) res = Math.max(res, times[i] - times[i - 1]);
        return res;
    }

    // (used by grid display, statistics): the configured label of the step, null when it has none
    default String getLabel() {
        return null;
    }

    // (used by statistics): the same step for the given time zone; steps that do not depend on a time
    // zone give themselves
    default TimeStep forTimeZone(java.util.TimeZone timeZone) {
        return this;
    }
}

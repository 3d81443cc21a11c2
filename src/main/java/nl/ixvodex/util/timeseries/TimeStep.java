package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Period;

/**
 * Tells which times are valid for a time series and how to step between them.
 */
public interface TimeStep {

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
}

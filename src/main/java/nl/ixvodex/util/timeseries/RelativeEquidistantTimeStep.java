/*
 * Anchors a fixed millisecond step at a reference time and hands all time arithmetic to a
 * SimpleEquidistantTimeStep whose offset makes the reference time valid. The valid times are
 * referenceTime plus any whole number of steps, also before the reference time. Equality and hash
 * come only from that inner step, so references a whole number of steps apart give equal steps.
 * For example, with an hour step, references 00:30 and 05:30 both leave a remainder of 1800000 ms
 * modulo 3600000. Both become an inner offset of 1800000, and the two steps are equal.
 */
package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Period;

/**
 * A time step of a fixed number of milliseconds whose valid times are relative to a reference
 * time: referenceTime + n * stepMillis. It is made at run time (e.g. for aggregation over a period
 * ending at a given time) and is never written to configuration.
 */
public final class RelativeEquidistantTimeStep implements TimeStep {
    private final long stepMillis;
    private final long referenceTime;
    private final SimpleEquidistantTimeStep step;

    private RelativeEquidistantTimeStep(long stepMillis, long referenceTime) {
        this.stepMillis = stepMillis;
        this.referenceTime = referenceTime;
        this.step = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(stepMillis, referenceTime);
    }

    public static RelativeEquidistantTimeStep getInstance(long stepMillis, long referenceTime) {
        // A step of zero or less is rejected here, before the inner step is built and its floorMod
        // would divide by it.
        if (stepMillis <= 0) throw new IllegalArgumentException("stepMillis <= 0: " + stepMillis);
        return new RelativeEquidistantTimeStep(stepMillis, referenceTime);
    }

    /**
     * This is the reference time exactly as given, not reduced by the step, so two equal steps can
     * return different reference times.
     */
    public long getReferenceTime() {
        return referenceTime;
    }

    @Override
    public boolean isValidTime(long time) {
        return step.isValidTime(time);
    }

    @Override
    public long nextTime(long time) {
        return step.nextTime(time);
    }

    @Override
    public long previousTime(long time) {
        return step.previousTime(time);
    }

    @Override
    public long nextTime(long time, int nrOfTimes) {
        return step.nextTime(time, nrOfTimes);
    }

    @Override
    public long previousTime(long time, int nrOfTimes) {
        return step.previousTime(time, nrOfTimes);
    }

    @Override
    public long nearestTime(long time) {
        return step.nearestTime(time);
    }

    @Override
    public int getNrOfTimesInPeriod(Period period) {
        return step.getNrOfTimesInPeriod(period);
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
        return step.createTimesArray(period);
    }

    @Override
    public boolean isRegular() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RelativeEquidistantTimeStep)) return false;
        // Only another relative step can be equal; a SimpleEquidistantTimeStep with the same valid
        // times is not, because of the instanceof test above.
        return step.equals(((RelativeEquidistantTimeStep) o).step);
    }

    @Override
    public int hashCode() {
        return step.hashCode();
    }

    @Override
    public String toString() {
        // Integer division gives whole seconds, so a 5400000 ms step prints "5400s"; the reference
        // time is not part of the text.
        return "relative equidistant " + stepMillis / 1000 + "s";
    }
}

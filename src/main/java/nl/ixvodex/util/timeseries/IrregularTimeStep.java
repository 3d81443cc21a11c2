/*
 * Implements TimeStep for series with free times: isValidTime and nearestTime accept any time
 * unchanged, while each method that needs a step to move, count or generate times throws
 * UnsupportedOperationException. A shared INSTANCE is offered, and the constructor is
 * package-private, so classes of this package can still create more.
 */
package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Period;

/**
 * The time step of a series whose times are free: every time is valid and there is no next or
 * previous time to step to.
 */
public class IrregularTimeStep implements TimeStep {
    public static final IrregularTimeStep INSTANCE = new IrregularTimeStep();

    IrregularTimeStep() {
    }

    @Override
    public boolean isValidTime(long time) {
        return true;
    }

    @Override
    public long nextTime(long time) {
        throw new UnsupportedOperationException("No next time for a nonequidistant time step");
    }

    @Override
    public long previousTime(long time) {
        throw new UnsupportedOperationException("No previous time for a nonequidistant time step");
    }

    @Override
    public long nextTime(long time, int nrOfTimes) {
        throw new UnsupportedOperationException("No next time for a nonequidistant time step");
    }

    @Override
    public long previousTime(long time, int nrOfTimes) {
        throw new UnsupportedOperationException("No previous time for a nonequidistant time step");
    }

    /**
     * Every time is valid, so it is its own nearest time.
     */
    @Override
    public long nearestTime(long time) {
        return time;
    }

    @Override
    public int getNrOfTimesInPeriod(Period period) {
        // There is no step to count by, so the times in a period cannot be counted; isEquidistant
        // and isRegular return false, which lets callers tell this step apart beforehand.
        throw new UnsupportedOperationException("Number of times unknown for a nonequidistant time step");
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
        throw new UnsupportedOperationException("No step length for a nonequidistant time step");
    }

    @Override
    public long[] createTimesArray(Period period) {
        throw new UnsupportedOperationException("No times for a nonequidistant time step");
    }

    @Override
    public boolean isRegular() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Any IrregularTimeStep is equal, subclasses included, since none carries state; hashCode
        // matches this by using the class hash, so every instance hashes the same.
        return o instanceof IrregularTimeStep;
    }

    @Override
    public int hashCode() {
        return IrregularTimeStep.class.hashCode();
    }

    @Override
    public String toString() {
        return "nonequidistant";
    }
}

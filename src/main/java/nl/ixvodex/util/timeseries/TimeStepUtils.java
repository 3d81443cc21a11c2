package nl.ixvodex.util.timeseries;

import java.util.TimeZone;

import nl.ixvodex.util.TimeSpan;

/**
 * Makes time steps.
 */
public final class TimeStepUtils {

    private TimeStepUtils() {
    }

    /**
     * A step of timeSpan length aligned to the time zone, e.g. a day step starting at local
     * midnight. Only spans of a fixed length in milliseconds are supported: calendar months and
     * years need ComplexEquidistantTimeStep, which is not in the build.
     */
    public static TimeStep createEquidistant(TimeSpan timeSpan, TimeZone timeZone) {
        if (timeSpan.getMinimumMillis() != timeSpan.getMaximumMillis())
            throw new UnsupportedOperationException("Calendar time step " + timeSpan + " is not supported");
        return SimpleEquidistantTimeStep.getInstance(timeSpan.getMillis(), timeZone.getRawOffset());
    }
}

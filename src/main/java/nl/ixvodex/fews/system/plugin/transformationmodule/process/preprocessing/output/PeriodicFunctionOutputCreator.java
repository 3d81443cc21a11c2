/*
 * Builds empty output arrays for periodic functions, whose output spans one cycle instead of the
 * run period. The cycle length is read from the first output header's time series set. The window
 * is anchored at a fixed calendar instant, so every run gets arrays over the same span whatever
 * its run period.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process.preprocessing.output;

import java.util.Calendar;
import java.util.Locale;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

public class PeriodicFunctionOutputCreator implements TimeSeriesOutputCreator
{
    private final FewsTimeSeriesHeader[] matchingHeaders;
    private final boolean ensurePeriod;
    private final String transformationId;
    private final TimeStep cardinalTimeStepForAligningRunPeriod;

    public PeriodicFunctionOutputCreator(FewsTimeSeriesHeader[] matchingHeaders, boolean ensurePeriod, String transformationId, TimeStep cardinalTimeStepForAligningRunPeriod)
    {
        this.matchingHeaders = matchingHeaders;
        this.ensurePeriod = ensurePeriod;
        this.transformationId = transformationId;
        this.cardinalTimeStepForAligningRunPeriod = cardinalTimeStepForAligningRunPeriod;
    }

    @Override
    public TimeSeriesArray[] createTimeSeriesOutputArray() throws Exception
    {
        // Only the first header's cycle is read and all headers share the resulting window; an
        // empty header array fails here with an index exception before any validation.
        long cycleDuration = matchingHeaders[0].getTimeSeriesSet().getCycle().getMaximumMillis();
        // A zero or negative cycle length counts as a configuration error and stops creation
        // before any arrays exist.
        if (cycleDuration < 1L)
        {
            throw new Exception("Invalid configuration: cycle not configured or too short for transformation " + transformationId + " (cycleDuration = " + cycleDuration + " ms). For a periodic function with cyclic output there should be a cycle defined in the timeSeriesSet of the output variable.");
        }
        FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
        // the cycle window starts just after 1904-01-01 00:00:00.000 GMT
        calendar.set(1904, Calendar.JANUARY, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();
        // The window runs from one millisecond after the anchor to anchor plus the cycle length;
        // for a cycle of 86400000 ms that is anchor+1 to anchor+86400000, which keeps the anchor
        // instant itself outside the window.
        Period cycleWindow = new Period(startTime + 1L, startTime + cycleDuration);
        // skipLastTime is passed as false here regardless of configuration, so the final time step
        // of the cycle window is never dropped.
        return TimeSeriesOutputCreatorUtil.createEmptyOutputArrays(matchingHeaders, cycleWindow, false, ensurePeriod, cardinalTimeStepForAligningRunPeriod);
    }

}

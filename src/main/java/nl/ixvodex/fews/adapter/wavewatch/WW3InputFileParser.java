/*
 * Fills WAVEWATCH III input templates. The %-delimited tags STARTTIME and ENDTIME become the
 * period's start and end as GMT "yyyyMMdd HHmmss", and NSTEP becomes the number of day steps in
 * the period.
 */
package nl.ixvodex.fews.adapter.wavewatch;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.GregorianCalendar;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

@Deprecated
public class WW3InputFileParser  extends AbstractStreamParser
{
    private GregorianCalendar beginCalendar = new GregorianCalendar(TimeZoneUtils.GMT);
    private GregorianCalendar endCalendar = new GregorianCalendar(TimeZoneUtils.GMT);
    FastDateFormat dateFormats;
	private final int nrOfTimesInPeriod;

    public WW3InputFileParser(Period period) {
        super("%", "%");
        beginCalendar.setTime(period.getStartDate());
        endCalendar.setTime(period.getEndDate());
        // Computed once here, so every NSTEP tag in a file gets the same count.
        nrOfTimesInPeriod = SimpleEquidistantTimeStep.DAY.getNrOfTimesInPeriod(period);
    }

    @Override
    protected void parseTag(String variable, PrintWriter output) throws IOException
    {
        // Tags other than these three names print nothing, so they vanish from the output together
        // with their delimiters.
        if (variable.equals("STARTTIME"))
        {
            output.print(FastDateFormat.getInstance("yyyyMMdd HHmmss", TimeZoneUtils.GMT, Locale.US, null).format(beginCalendar.getTimeInMillis()));
        }
        else if (variable.equals("ENDTIME"))
        {
            output.print(FastDateFormat.getInstance("yyyyMMdd HHmmss",TimeZoneUtils.GMT, Locale.US, null).format(endCalendar.getTimeInMillis()));
        }
        else if (variable.equals("NSTEP"))
        {
            output.print(nrOfTimesInPeriod);
        }
    }

}

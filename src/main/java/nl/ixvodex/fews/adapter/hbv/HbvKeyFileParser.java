/*
 * Fills a key file template by replacing $-delimited tags with values from a model run period and
 * run mode. The constructor passes "$" as both delimiters to AbstractStreamParser and sets the
 * begin and end calendars in GMT from the period; setAutoCorrection and setUpdate choose what the
 * type tag prints.
 */
package nl.ixvodex.fews.adapter.hbv;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;

/**
 *This class handles the tags defined in a key file
 *and replaces them by appropriate data.
 */

public class HbvKeyFileParser extends AbstractStreamParser
{
	/**
	 * GMT calendars keep the printed date parts from shifting with the local time zone.
	 */
	private GregorianCalendar beginCalendar = new GregorianCalendar(TimeZoneUtils.GMT);
    private GregorianCalendar endCalendar = new GregorianCalendar(TimeZoneUtils.GMT);
    private boolean autoCorrection;
    private boolean update;
    
    /**
     * @param period to derive start date, hour and end date, hour for all keywords.
     */
    public HbvKeyFileParser(Period period)
    {
        super("$", "$");
        beginCalendar.setTime(period.getStartDate());
        endCalendar.setTime(period.getEndDate());
        autoCorrection = false;
        update = false;
    }

    public void setAutoCorrection(boolean autoCorrection)
    {
        this.autoCorrection = autoCorrection;
    }

    public void setUpdate(boolean update)
    {
        this.update = update;
    }

    /**
     * Writes the value for a single tag name; names are case-sensitive and any unknown name raises
     * an IOException. Months are printed one-based because Calendar.MONTH counts from zero: a
     * March date yields 2 and prints 3.
     */
    @Override
    protected void parseTag(final String aTag, final PrintWriter aWriter) throws IOException
    {
        if (aTag.equals("byear"))
            aWriter.print(beginCalendar.get(Calendar.YEAR));
        else if (aTag.equals("bmonth"))
            aWriter.print(beginCalendar.get(Calendar.MONTH) + 1);
        else if (aTag.equals("bday"))
            aWriter.print(beginCalendar.get(Calendar.DAY_OF_MONTH));
        else if (aTag.equals("bhour"))
            aWriter.print(beginCalendar.get(Calendar.HOUR_OF_DAY));
        else if (aTag.equals("eyear"))
            aWriter.print(endCalendar.get(Calendar.YEAR));
        else if (aTag.equals("emonth"))
            aWriter.print(endCalendar.get(Calendar.MONTH) + 1);
        else if (aTag.equals("eday"))
            aWriter.print(endCalendar.get(Calendar.DAY_OF_MONTH));
        else if (aTag.equals("ehour"))
            aWriter.print(endCalendar.get(Calendar.HOUR_OF_DAY));
        /* type refers to type of model run to be performed:
         * sim, autcorr or shortforc
         */
        else if (aTag.equals("type"))
            aWriter.print(type());
        else
            throw new IOException("Unknown tag\n" + aTag);
    }

    /**
     * Auto correction with update gives autcorr, auto correction without update gives shortforc,
     * and without auto correction the result is sim whatever update is.
     */
    private String type()
    {
        if (autoCorrection)
        {
            if (update)
                return "autcorr";
            else
                return "shortforc";
        } else
            return "sim";
    }
}

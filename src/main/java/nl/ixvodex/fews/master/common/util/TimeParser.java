/*
 * Parses and formats timestamps of the form above in GMT. parseTime splits the text at 'T' and
 * parses the date part with a strict SimpleDateFormat. It caches the last date string with its
 * value, so successive timestamps on the same day skip that parse. The time and zone part is
 * decoded by fixed character positions. SimpleDateFormat is not synchronized and the cache is
 * instance state, so one instance should not be used by several threads at once.
 */
package nl.ixvodex.fews.master.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Fast time parser for dates and times formatted using the FEWS convention 'yyyy-MM-dd'T'HH:mm:ss.SSSZ'
 * with a colon in the zone offset.
 * For example, 1999-12-31T12:59:59.000+00:00
 */
public class TimeParser
{
    private final DateFormat myDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    private final DateFormat myCompleteFormatter;

    private String myLastDateString;
    private long myLastDateValue;

    /**
     * Character positions within the part after 'T'; in 12:59:59.000+01:00 the hour is [0,2), the
     * millis [9,12), the zone sign at 12 and the zone minutes [16,18).
     */
    private static final int TIME_HH_BEGIN = 0;
    private static final int TIME_HH_END = 2;
    private static final int TIME_MM_BEGIN = 3;
    private static final int TIME_MM_END = 5;
    private static final int TIME_SS_BEGIN = 6;
    private static final int TIME_SS_END = 8;
    private static final int TIME_MILLI_BEGIN = 9;
    private static final int TIME_MILLI_END = 12;
    private static final int TIME_ZONESIGN_BEGIN = 12;
    private static final int TIME_ZONESIGN_END = 13;
    private static final int TIME_ZH_BEGIN = 13;
    private static final int TIME_ZH_END = 15;
    private static final int TIME_ZM_BEGIN = 16;
    private static final int TIME_ZM_END = 18;


    public TimeParser()
    {
        // Setup the 'date' parser. Lenient is NOT suitable for strict control parsing and may make otherwise invalid input valid.
        // For example, 2006-13-01 is valid with setLenient(true) and yields 2007-01-01.
        myDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        myDateFormatter.setLenient(false);

        // Setup the complete 'date, time and time zone' parser for formatting
        myCompleteFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        myCompleteFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        myCompleteFormatter.setLenient(false);
    }

    public String formatTime(Date theTime)
    {
        // The formatter's zone is GMT+0, so Z always yields +0000 and the result ends in +00:00.
        StringBuffer aSB = new StringBuffer(myCompleteFormatter.format(theTime));
        aSB.insert(aSB.length() - 2, ":");      // Turns the '+0000' zone offset into '+00:00'
        return aSB.toString();
    }

	public Date parseTime(String theValue)
	{
        // Without a 'T', indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        int separator = theValue.indexOf("T");
        String dateString = theValue.substring(0, separator);
        String timeString = theValue.substring(separator + 1);

        long dateValue;
        // On a cache hit the date part equals the previous one, so its midnight-GMT value is
        // reused.
        if (myLastDateString != null && myLastDateString.equals(dateString))
        {
            dateValue = myLastDateValue;
        }
        else
        {
            try
            {
                dateValue = myDateFormatter.parse(dateString).getTime();
            }
            catch (ParseException e)
            {
    		    // Rethrown as an unchecked IllegalArgumentException with the ParseException as
    		    // cause; the cache is unchanged because it is updated only after a successful
    		    // parse.
    		    RuntimeException er = new IllegalArgumentException("Unable to parse date");
		        er.initCause(e);
		        throw er;
            }

            myLastDateString = dateString;
            myLastDateValue = dateValue;
        }

        // For example, 1999-12-31T12:59:59.000+01:00 gives midnight GMT of 1999-12-31 plus
        // 12:59:59 minus one hour, which is 11:59:59 GMT.
        return new Date(dateValue + parseTimeText(timeString));
	}

    private static long parseTimeText(String theTime)
    {
	    // Fields are read with Integer.parseInt at fixed positions, so text shorter than 18
	    // characters, or with non-digits in those positions, throws a runtime exception.
	    int hh = Integer.parseInt(theTime.substring(0, 2));
        int mm = Integer.parseInt(theTime.substring(3, 5));
        int ss = Integer.parseInt(theTime.substring(6, 8));
        int millis = Integer.parseInt(theTime.substring(9, 12));
        // A '+' offset means local time is ahead of GMT, so the offset is subtracted; any other
        // sign character adds it.
        long zonefactor = theTime.substring(12, 13).equals("+") ? -1 : 1;
        int zh = Integer.parseInt(theTime.substring(13, 15));
        int zm = Integer.parseInt(theTime.substring(16, 18));

        return (hh * 3600000L)
               + (mm * 60000L)
               + (ss * 1000L)
               + (millis)
               + zonefactor * ((zh * 3600000L)
                             + (zm * 60000L));
    }
}

/*
 * Converts between Date values and text of the form yyyy-MM-dd'T'HH:mm:ss.SSS followed by a signed
 * hh:mm zone offset. Parsing splits the text at 'T', turns the date part into GMT midnight
 * milliseconds with a strict formatter, and adds the time of day corrected by the offset. The last
 * parsed date string and its value are cached across calls, so an instance carries mutable state.
 */
package nl.ixvodex.fews.common.mc;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;

final class TimeParser {

    private final FastDateFormat myDateFormatter;
    private final FastDateFormat myCompleteFormatter;
    private String myLastDateString;
    private long myLastDateValue;

    /**
     * Character offsets into the text after 'T', laid out as HH:mm:ss.SSS±hh:mm, so the time text
     * must be at least 18 characters long.
     */
    private static final int TIME_HH_BEGIN        = 0;
    private static final int TIME_HH_END          = 2;
    private static final int TIME_MM_BEGIN        = 3;
    private static final int TIME_MM_END          = 5;
    private static final int TIME_SS_BEGIN        = 6;
    private static final int TIME_SS_END          = 8;
    private static final int TIME_MILLI_BEGIN     = 9;
    private static final int TIME_MILLI_END       = 12;
    private static final int TIME_ZONESIGN_BEGIN  = 12;
    private static final int TIME_ZONESIGN_END    = 13;
    private static final int TIME_ZH_BEGIN        = 13;
    private static final int TIME_ZH_END          = 15;
    private static final int TIME_ZM_BEGIN        = 16;
    private static final int TIME_ZM_END          = 18;

    TimeParser() {
        myDateFormatter = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneUtils.GMT, Locale.US, null);
        myDateFormatter.setLenient(false);
        myCompleteFormatter = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSZ", TimeZoneUtils.GMT, Locale.US, null);
        myCompleteFormatter.setLenient(false);
    }

    /**
     * Formats in GMT and inserts a colon before the last two characters, so a trailing offset such
     * as +0000 becomes +00:00, the layout parseTime expects.
     */
    public String formatTime(Date date) {
        StringBuffer buffer = new StringBuffer(myCompleteFormatter.format(date));
        buffer.insert(buffer.length() - 2, ":");
        return buffer.toString();
    }

    /**
     * The text must contain 'T'. A date part that the strict formatter rejects is rethrown as
     * IllegalArgumentException with the ParseException as its cause.
     */
    public Date parseTime(String queryTime) {

        /* Split in date & time part */
        int splitIndex = queryTime.indexOf("T");
        final String dateText = queryTime.substring(0, splitIndex);
        final String timeText = queryTime.substring(splitIndex + 1);

        /* Optimize date parsing by reusing the last parsed date */
        long dateAsMillis;
        // Consecutive times on the same day reuse the cached value and skip the formatter.
        if (myLastDateString != null && myLastDateString.equals(dateText)) {
            dateAsMillis = myLastDateValue;
        } else {
            try {
                dateAsMillis = myDateFormatter.parse(dateText).getTime();
            } catch (ParseException exception) {
                final RuntimeException rethrow = new IllegalArgumentException("Unable to parse date");
                rethrow.initCause(exception);
                throw rethrow;
            }
            myLastDateString = dateText;
            myLastDateValue = dateAsMillis;
        }
        /* With the dateAsMillis we can trivially calculate the full datetime as a date-object */
        return new Date(dateAsMillis + parseTimeText(timeText));
    }

    private static long parseTimeText(String timeText) {

        /* Extract time part */
        long rawMillis = Integer.parseInt(timeText.substring(TIME_HH_BEGIN, TIME_HH_END)) * 3600000L +
            Integer.parseInt(timeText.substring(TIME_MM_BEGIN, TIME_MM_END)) * 60000L +
            Integer.parseInt(timeText.substring(TIME_SS_BEGIN, TIME_SS_END)) * 1000L +
            Integer.parseInt(timeText.substring(TIME_MILLI_BEGIN, TIME_MILLI_END));

        /* Timezone offset to utc */
        long offsetToUtcMillis;
        // The offset is subtracted to reach UTC, so '+' gives -1 and any other sign gives +1. For
        // example, 12:00:00.000+01:00 gives 43200000 − 3600000 = 39600000, that is 11:00 UTC.
        long offset = timeText.substring(TIME_ZONESIGN_BEGIN, TIME_ZONESIGN_END).equals("+") ? -1L : 1L;
        offsetToUtcMillis = offset * (Integer.parseInt(timeText.substring(TIME_ZH_BEGIN, TIME_ZH_END)) * 3600000L +
                Integer.parseInt(timeText.substring(TIME_ZM_BEGIN, TIME_ZM_END)) * 60000L);

        return rawMillis + offsetToUtcMillis;
    }

}

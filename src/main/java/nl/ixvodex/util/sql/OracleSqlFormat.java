/*
 * Renders a Date as a single-quoted SQL literal for Oracle, as month/day/year with 24-hour time in
 * the US locale, read in the time zone given to the constructor.
 */
package nl.ixvodex.util.sql;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OracleSqlFormat implements SqlFormat {

    private final SimpleDateFormat dateFormat =
        new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

    /**
     * The zone is fixed here for the lifetime of the formatter, so every call to formatDateTime
     * uses the same zone.
     */
    public OracleSqlFormat(TimeZone timeZone) {
        dateFormat.setTimeZone(timeZone);
    }

    public String formatDate(Date date) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public String formatTime(Date date) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public String formatDateTime(Date date) {
        return '\'' + dateFormat.format(date) + '\'';
    }
}

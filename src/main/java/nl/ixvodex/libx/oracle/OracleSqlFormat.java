/*
 * Formats date-times as quoted SQL literals, rendered in the time zone given to the constructor;
 * only date-time values are supported, and the date-only and time-only methods throw.
 */
package nl.ixvodex.libx.oracle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.sql.SqlFormat;

/**
 * Formats date times as quoted SQL literals in the given time zone.
 */
public class OracleSqlFormat implements SqlFormat {
    /**
     * Month/day/four-digit-year with a 24-hour clock; Locale.US keeps digits and separators from
     * depending on the default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

    public OracleSqlFormat(final TimeZone timeZone) {
        dateFormat.setTimeZone(timeZone);
    }

    public String formatDate(final Date date) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public String formatTime(final Date date) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public String formatDateTime(final Date date) {
        // Wraps the formatted text in single quotes so it can be put straight into SQL text.
        return '\'' + dateFormat.format(date) + '\'';
    }
}

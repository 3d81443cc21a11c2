/*
 * Formats date-time values as MS Access literals: the date and time in US MM/dd/yyyy HH:mm:ss form
 * in the given zone, enclosed in '#' characters. Date-only and time-only formatting throw
 * UnsupportedOperationException.
 */
package nl.ixvodex.util.sql;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MsAccessSqlFormat implements SqlFormat {
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

    public MsAccessSqlFormat(final TimeZone timeZone) {
        // The zone is fixed at construction, so every literal is rendered in that zone's local
        // time.
        dateFormat.setTimeZone(timeZone);
    }

    public String formatDate(final Date date) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public String formatTime(final Date date) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public String formatDateTime(final Date date) {
        return '#' + dateFormat.format(date) + '#';
    }
}

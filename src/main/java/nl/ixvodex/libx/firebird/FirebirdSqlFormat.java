/*
 * Formats date-times as single-quoted US-style "MM/dd/yyyy HH:mm:ss" SQL literals in the time zone
 * given to the constructor; the date-only and time-only forms throw instead.
 */
package nl.ixvodex.libx.firebird;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.sql.SqlFormat;

public class FirebirdSqlFormat implements SqlFormat {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

    public FirebirdSqlFormat(TimeZone timeZone) {
        dateFormat.setTimeZone(timeZone);
    }

    public String formatDate(Date date) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public String formatTime(Date date) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public String formatDateTime(Date date) {
        // One shared formatter instance is used for every call; the quotes make the result usable
        // directly as a SQL literal.
        return '\'' + dateFormat.format(date) + '\'';
    }
}

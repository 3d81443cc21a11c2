package nl.ixvodex.fews.system.data.jdbc.derby;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.sql.SqlFormat;

/**
 * Writes date-times as quoted yyyy-MM-dd HH:mm:ss literals in the given zone, which Derby and
 * HSQLDB compare with TIMESTAMP columns. The per-instance SimpleDateFormat is not thread-safe.
 */
public class DerbySqlFormat implements SqlFormat {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public DerbySqlFormat(TimeZone timeZone) {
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

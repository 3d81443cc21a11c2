package nl.ixvodex.sql.sqlserver;

import net.sourceforge.jtds.jdbc.DateTime;
import net.sourceforge.jtds.jdbc.SqlServerPackageScopeAccessor;

/**
 * SQL Server datetime values as read by jTDS.
 */
final class SqlServerDateTimeUtils {
    /**
     * Days from 1900-01-01, where SQL Server counts from, to 1970-01-01.
     */
    private static final long DAYS_1900_TO_1970 = 25567L;

    private SqlServerDateTimeUtils() {
    }

    /**
     * The value as GMT millis, the way the connections read time stamps: the packed days and
     * 1/300 second ticks, the ticks of the last second rounded to millis as jTDS does. A value
     * without date counts from 1970-01-01, one without time from midnight.
     */
    static long getTime(DateTime dateTime) {
        final int date = SqlServerPackageScopeAccessor.getDate(dateTime);
        final int time = SqlServerPackageScopeAccessor.getTime(dateTime);
        final long days = date == Integer.MIN_VALUE ? 0 : date - DAYS_1900_TO_1970;
        long millis = 0;
        if (time != Integer.MIN_VALUE) {
            millis = time / 300 * 1000L + Math.round((time % 300) * 1000 / 300f);
        }
        return days * 24 * 60 * 60 * 1000 + millis;
    }
}

/*
 * Converts between epoch milliseconds and the jTDS DateTime form, which is a day count from
 * 1900-01-01 plus a time of day in 1/300 second ticks. The static block opens a private field and
 * a private method of DateTime by reflection. If either is missing, class initialization fails.
 */
package nl.ixvodex.fews.system.data.jdbc.sqlserver;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import net.sourceforge.jtds.jdbc.DateTime;
import net.sourceforge.jtds.jdbc.SqlServerPackageScopeAccessor;

import nl.ixvodex.util.DateUtils;

public final class SqlServerDateTimeUtils {
    public static final long EPOCH = DateUtils.getTime(1900, 1, 1);

    private static final Field UNPACKED_FIELD;
    private static final Method UNPACK_DATE_TIME_METHOD;

    static {
        try {
            UNPACKED_FIELD = DateTime.class.getDeclaredField("unpacked");
            UNPACKED_FIELD.setAccessible(true);

            UNPACK_DATE_TIME_METHOD = DateTime.class.getDeclaredMethod("unpackDateTime");
            UNPACK_DATE_TIME_METHOD.setAccessible(true);
        } catch (NoSuchFieldException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    private SqlServerDateTimeUtils() {
    }

    /**
     * For a time 1500 ms after the day start, days is that day's offset from EPOCH and time is
     * 1500*300/1000 = 450 ticks. Milliseconds below one tick are truncated, so 7 ms becomes 2
     * ticks.
     */
    public static DateTime createDateTime(long x) {
        long midnight = DateUtils.floorTime(x, 0L, 86400000L);
        int days = (int) ((midnight - EPOCH) / 86400000L);
        long timeMillis = x - midnight;
        int time = (int) (timeMillis * 300L / 1000L); // 300 is one tick 1/300th of a second

        DateTime res = SqlServerPackageScopeAccessor.createDateTime(days, time);

        try {
            // Runs the private unpack step and then packs the time again, so the value is returned
            // in packed form.
            UNPACK_DATE_TIME_METHOD.invoke(res);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        res.packTime();
        return res;
    }

    public static long getTime(DateTime dateTime) throws SQLException {
        boolean unpacked;
        try {
            unpacked = UNPACKED_FIELD.getBoolean(dateTime);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        // Packs any unpacked parts first, so the day and tick values read below reflect them.
        if (unpacked) {
            dateTime.packDate();
            dateTime.packTime();
        }

        int days = SqlServerPackageScopeAccessor.getDate(dateTime);
        // Ticks go back to milliseconds with truncation: 450 ticks give 1500 ms, but 2 ticks give
        // 6 ms, not the 7 ms that was written.
        int time = (int) (SqlServerPackageScopeAccessor.getTime(dateTime) * 1000L / 300L);
        return EPOCH + days * 86400000L + time;
    }
}

/*
 * Holds shared helpers: parsing date strings into epoch milliseconds, logging an SQLException
 * before rethrowing it, and the byte form used for boolean columns.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * Utility methods for the FEWS JDBC driver
 */

public class JdbcUtils {
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Synchronized because the shared SimpleDateFormat keeps parse state and is not thread-safe.
     * An empty string or "?" maps to the fixed fallback date, and text exactly ten characters long
     * gets " 00:00:00" appended, so a date alone means midnight. Parsing uses the JVM default time
     * zone.
     */
    public static synchronized long parseDate(String dateStr) throws SQLException {
        String wrkString = dateStr;
        if (wrkString.length() == 0 || wrkString.compareTo("?") == 0)
            wrkString = "1500-01-01";

        if (wrkString.length() == "yyyy-MM-dd".length())
            wrkString += " 00:00:00";

        try {
            return dateFormat.parse(wrkString).getTime();
        } catch (ParseException e) {
            throw new SQLException("Cannot parse date from string: " + dateStr);
        }
    }

    /**
     * Logs with the full stack trace and then rethrows the same exception.
     */
    public static void logNThrowSqlException(SQLException ex, Logger log) throws SQLException {
        log.error(ex.getMessage(), ex);
        throw ex;
    }

    /**
     * The same for callers that log through log4j 2 (SqlCommand).
     */
    public static void logNThrowSqlException(SQLException ex, org.apache.logging.log4j.Logger log) throws SQLException {
        log.error(ex.getMessage(), ex);
        throw ex;
    }

    // This function and "byte2bool" convert between
    // ... 0 and false
    // ...+1 and true
    public static byte bool2bytel(boolean b) {
        // Used for the TINYINT flag columns of the FILTERS view.
        return (byte) (b ? 0x01 : 0x00);
    }

    public static boolean byte2bool(byte b) {
        return b != 0x00;
    }
}

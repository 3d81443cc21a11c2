/*
 * Static JDBC helpers that work independently of each other. They build quoted date literals,
 * classify java.sql.Types codes, list tables and primary keys through DatabaseMetaData, and pull
 * the table name out of simple INSERT, UPDATE or SELECT text. Others look up columns in
 * ResultSetMetaData and probe whether a table exists. The column-existence checks build on the two
 * index lookups, and getSocketAddress passes its work to nl.ixvodex.sql.SqlUtils. The only shared
 * state is the date format, which is created on first use and used only inside the synchronized
 * getSQLDateString.
 */
package nl.ixvodex.util.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.util.TextUtils;

public class SqlUtils {

    /**
     * Created on first use and reused; only getSQLDateString touches it, and it does so under the
     * class lock.
     */
    private static SimpleDateFormat dateFormat;

    /** The host and port of the database server of a jdbc url, as nl.ixvodex.sql.SqlUtils finds them. */
    public static java.net.InetSocketAddress getSocketAddress(final String connectionUrl) throws SQLException {
        return nl.ixvodex.sql.SqlUtils.getSocketAddress(connectionUrl);
    }

    private SqlUtils() {
    }

    /**
     * Synchronized because the shared format is stateful and its time zone is reset on every call,
     * so the zone argument applies to that call only. The pattern uses dashes, month-day-year with
     * 24-hour time, unlike the slashes in OracleSqlFormat. The same quote character goes on both
     * sides.
     */
    public static synchronized String getSQLDateString(Date aDate, TimeZone aTimezone, char quoteChar) {
        if (dateFormat == null) dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(aTimezone);
        return quoteChar + dateFormat.format(aDate) + quoteChar;
    }

    /**
     * Covers the integer, fixed-point and floating-point types. BIT, BOOLEAN and every other code
     * return false.
     */
    public static boolean isNumericColumn(int type) {
        if (type == Types.BIGINT) return true;
        if (type == Types.DECIMAL) return true;
        if (type == Types.DOUBLE) return true;
        if (type == Types.FLOAT) return true;
        if (type == Types.INTEGER) return true;
        if (type == Types.NUMERIC) return true;
        if (type == Types.REAL) return true;
        if (type == Types.SMALLINT) return true;
        if (type == Types.TINYINT) return true;
        return false;
    }

    /**
     * BLOB and the three byte-array types count as binary; every other code, CLOB included,
     * returns false.
     */
    public static boolean isBinaryColumn(int type) {
        if (type == Types.BLOB) return true;
        if (type == Types.BINARY) return true;
        if (type == Types.LONGVARBINARY) return true;
        if (type == Types.VARBINARY) return true;
        return false;
    }

    /**
     * The fixed and variable character types plus CLOB count as text; no national character type
     * is listed.
     */
    public static boolean isTextColumn(int type) {
        if (type == Types.CHAR) return true;
        if (type == Types.VARCHAR) return true;
        if (type == Types.LONGVARCHAR) return true;
        if (type == Types.CLOB) return true;
        return false;
    }

    /**
     * True where the inline notes say storage follows the value's actual size, and for ARRAY,
     * DATALINK, JAVA_OBJECT, OTHER and REF. DISTINCT and STRUCT count as fixed.
     */
    public static boolean isColumnSizeDynamic(int columnType) {

        switch (columnType) {
            case Types.ARRAY:
                return true;
            case Types.BLOB:
                return true;      // Size depends on actual size.
            case Types.BIGINT:
                return false;  // Fixed
            case Types.BIT:
                return false;   // Fixed
            case Types.BINARY:
                return false; // Fixed
            case Types.BOOLEAN:
                return false;                              // Fixed
            case Types.CHAR:
                return false;        // Fixed
            case Types.CLOB:
                return true;        // Size depends on actual size.
            case Types.DATALINK:
                return true;
            case Types.DATE:
                return false;       // Fixed
            case Types.DECIMAL:
                return false;   // Fixed
            case Types.DISTINCT:
                return false;
            case Types.DOUBLE:
                return false;      // Fixed
            case Types.FLOAT:
                return false;       // Fixed
            case Types.INTEGER:
                return false;     // Fixed
            case Types.JAVA_OBJECT:
                return true;
            case Types.NULL:
                return false;                                   // Nothing
            case Types.NUMERIC:
                return false;    // Fixed
            case Types.OTHER:
                return true;                                   // Dynamic
            case Types.REAL:
                return false;         // Fixed
            case Types.REF:
                return true;
            case Types.SMALLINT:
                return false;   // Fixed
            case Types.STRUCT:
                return false;      // Fixed overhead per row.
            case Types.TIME:
                return false;       // Fixed
            case Types.TIMESTAMP:
                return false;  // Fixed
            case Types.TINYINT:
                return false;    // Fixed
            case Types.VARCHAR:
                return true;       // Size depends on actual size.
            case Types.VARBINARY:
                return true;     // Size depends on actual size.
            case Types.LONGVARCHAR:
                return true;   // Size depends on actual size.
            case Types.LONGVARBINARY:
                return true;    // Size depends on actual size.
        }
        // A code with no case here, for example Types.NVARCHAR, ends in an
        // IllegalArgumentException rather than a default answer.
        throw new IllegalArgumentException("Unknown column type:" + columnType);
    }

    public static String[] getTableNames(Connection connection) throws SQLException {
        List res = new ArrayList(10);
        DatabaseMetaData metaData = connection.getMetaData();
        ResultSet tables = metaData.getTables(null, null, null, null); // All tables and views, no filter
        try {
            while (tables.next()) {
                String tableType = tables.getString(4);
                // Column 4 is TABLE_TYPE and must equal "TABLE" exactly, so views and system
                // tables are skipped; column 3 is TABLE_NAME.
                if (!tableType.equals("TABLE")) continue;
                String tableName = tables.getString(3);
                res.add(tableName);
            }
        } finally {
            tables.close();
        }
        // Converts the raw list to a typed array; a database with no tables gives an empty array.
        return (String[])res.toArray(new String[res.size()]);
    }

    public static String[] getPrimaryKeys(Connection connection, String tableName) throws SQLException {
        List res = new ArrayList(10);
        DatabaseMetaData metaData = connection.getMetaData();
        ResultSet rs = metaData.getPrimaryKeys(null, null, tableName); // All catalogs and schemas, no filter
        try {
            while (rs.next()) {
                // Column 4 of getPrimaryKeys is COLUMN_NAME. Names are added in the order the
                // driver returns them, and KEY_SEQ is not read.
                String columnName = rs.getString(4);
                res.add(columnName);
            }
        } finally {
            rs.close();
        }
        return (String[])res.toArray(new String[res.size()]);
    }

    /**
     * Returns the table name in this kind of statements: INSERT INTO <tableName> (...),
     * UPDATE <tableName> SET ..., SELECT ... FROM <tableName> [WHERE ...]
     * Returns null for other statements.
     */
    public static String getSqlStatementTableName(String sql) {
        // Surrounding whitespace is removed first, so leading spaces do not hide the keyword.
        sql = sql.trim();

        if (TextUtils.startsWithIgnoreCase(sql, "INSERT ")) {
            int intoPos = TextUtils.indexOfIgnoreCase(sql, "INTO ", "INSERT ".length());
            if (intoPos == -1) return null;
            int startPos = intoPos + "INTO ".length();
            // "INSERT INTO orders (id) VALUES (1)" gives "orders". When no '(' follows INTO, the
            // result is null.
            int posBracketOpen = sql.indexOf('(', startPos);
            if (posBracketOpen == -1) return null;
            return sql.substring(startPos, posBracketOpen).trim();
        }

        if (TextUtils.startsWithIgnoreCase(sql, "UPDATE ")) {
            int startPos = "UPDATE ".length();
            // "UPDATE stock SET qty = 0" gives "stock"; without " SET" the result is null.
            int setPos = TextUtils.indexOfIgnoreCase(sql, " SET", startPos);
            if (setPos == -1) return null;
            return sql.substring(startPos, setPos).trim();
        }

        if (TextUtils.startsWithIgnoreCase(sql, "SELECT ")) {
            // The text between " FROM " and " WHERE ", or up to the end, is returned as is. So
            // "SELECT * FROM a x ORDER BY y" gives "a x ORDER BY y".
            int fromPos = TextUtils.indexOfIgnoreCase(sql, " FROM ", "SELECT ".length());
            if (fromPos == -1) return null;
            int startPos = fromPos + " FROM ".length();
            int wherePos = TextUtils.indexOfIgnoreCase(sql, " WHERE ", startPos);
            if (wherePos == -1) return sql.substring(startPos).trim();
            return sql.substring(startPos, wherePos).trim();
        }

        // Any other statement, such as a DELETE, gives null.
        return null;
    }

    /**
     * Indexes are 1-based as in JDBC. The first exact match wins, and -1 means no column has that
     * name.
     */
    public static int getColumnIndex(ResultSetMetaData metaData, String columnName) throws SQLException {
        int n = metaData.getColumnCount();
        for (int i = 1; i <= n; i++)
            if (metaData.getColumnName(i).equals(columnName)) return i;
        return -1;
    }

    /**
     * The same search as getColumnIndex, but names are compared ignoring case.
     */
    public static int getColumnIndexIgnoreCase(ResultSetMetaData metaData, String columnName) throws SQLException {
        int n = metaData.getColumnCount();
        for (int i = 1; i <= n; i++)
            if (metaData.getColumnName(i).equalsIgnoreCase(columnName)) return i;
        return -1;
    }

    public static boolean columnExists(ResultSetMetaData metaData, String columnName) throws SQLException {
        return getColumnIndex(metaData, columnName) != -1;
    }

    public static boolean columnExistsIgnoreCase(ResultSetMetaData metaData, String columnName) throws SQLException {
        return getColumnIndexIgnoreCase(metaData, columnName) != -1;
    }

    public static boolean isTableExists(Connection connection, String tableName) {

        // "where 1=0" makes the database resolve the table without returning any rows.
        final String query = "select * from  " + tableName + " where 1=0";

        try {
            Statement statement = connection.createStatement();
            try {
                statement.executeQuery(query);
                return true;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            // Any SQLException, including one thrown by createStatement, counts as the table being
            // missing.
            return false;
        }

    }

}

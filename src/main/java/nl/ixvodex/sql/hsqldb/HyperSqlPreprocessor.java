/*
 * Rewrites SQL text into HyperSQL syntax: sequence-value queries are turned into HyperSQL calls
 * and returned immediately, and any other statement has its LONG column type names replaced.
 */
package nl.ixvodex.sql.hsqldb;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

public class HyperSqlPreprocessor implements Function<String, String, Exception> {
    public static final HyperSqlPreprocessor INSTANCE = new HyperSqlPreprocessor();

    @Override
    public String apply(String sql) {
        if (sql.startsWith("SELECT NEXT VALUE FOR ")) {
            return "CALL NEXT VALUE FOR " + sql.substring("SELECT NEXT VALUE FOR ".length());
        }

        // Turns "SELECT NEXT 5 VALUES FOR seq" into "SELECT NEXT VALUE FOR seq FROM
        // UNNEST(SEQUENCE_ARRAY(1, 5, 1))"; a non-numeric count throws NumberFormatException.
        if (sql.startsWith("SELECT NEXT ") && sql.contains("VALUES FOR")) {
            final int prefixLength = "SELECT NEXT ".length();
            final int iValues = sql.indexOf("VALUES FOR ");
            return "SELECT NEXT VALUE FOR " + sql.substring(iValues + "VALUES FOR ".length()) +
                    " FROM UNNEST(SEQUENCE_ARRAY(1, " + Integer.parseInt(sql.substring(prefixLength, iValues).trim()) + ", 1))";
        }

        sql = TextUtils.replaceAll(sql, "LONG VARBINARY", "BLOB");
        // Runs before the general LONG VARCHAR replacement, which would otherwise turn the
        // configXml column into LONGVARCHAR instead of CLOB.
        sql = TextUtils.replaceAll(sql, "configXml LONG VARCHAR", "configXml CLOB");
        sql = TextUtils.replaceAll(sql, "LONG VARCHAR", "LONGVARCHAR");

        return sql;
    }
}

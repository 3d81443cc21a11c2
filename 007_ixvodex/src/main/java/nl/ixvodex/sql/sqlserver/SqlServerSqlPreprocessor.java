/*
 * Rewrites SQL text for SQL Server before it reaches the driver. A statement of the form "SELECT
 * NEXT n VALUES FOR id" becomes a recursive query that returns one new sequence value per row. All
 * other SQL has each word looked up in a fixed map and replaced when a mapping exists. The single
 * INSTANCE is shared, and its map is filled only once, in the constructor.
 */
package nl.ixvodex.sql.sqlserver;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

/**
 * <p/>
 * Replaces oracle SQL functions with equivalent SQL-Server functions, like char_length with len.
 */
public final class SqlServerSqlPreprocessor implements Function<String, String, Exception> {

    /**
     * The constructor is private, so this is the only instance, and
     * SqlServerExtendedDataSource.toNativeSql uses it.
     */
    public final static SqlServerSqlPreprocessor INSTANCE = new SqlServerSqlPreprocessor();

    /**
     * Keys are matched exactly as the word arrives from TextUtils.replaceWordsAndSeparators; ROWID
     * maps to a SQL Server lock-resource pseudo-column.
     */
    private final Map<String, String> map = new HashMap<String, String>(5);

    private SqlServerSqlPreprocessor() {
        CollectionUtils.extend(map, "CHAR_LENGTH", "LEN");
        CollectionUtils.extend(map, "OCTET_LENGTH", "DATALENGTH");
        CollectionUtils.extend(map, "ROWID", "%%LockRes%%");
        CollectionUtils.extend(map, "CURRENT_TIMESTAMP", "SYSUTCDATETIME()");
    }


    // -----------------------------------------------
    // Preprocess SQL
    // -----------------------------------------------

    @Override
    public String apply(final String sql) throws Exception {
        // Both conditions must hold; any other text starting with "SELECT NEXT " falls through to
        // word replacement.
        if (sql.startsWith("SELECT NEXT ") && sql.contains("VALUES FOR")) {
            // Emulate oracle behavior where “select next xx values for generator ID” generates multiple rows
            final int valuesOffset = "SELECT NEXT ".length(); // offset to the first character of "xx"
            final int forOffset = sql.indexOf("VALUES FOR ");
            final String generatorId = sql.substring(forOffset + "VALUES FOR ".length());
            // For "SELECT NEXT 5 VALUES FOR gen", the slice from offset 12 to the "VALUES FOR "
            // index is "5 ", which trims to 5, and the generator id is "gen". A count that is not
            // a number makes parseInt throw NumberFormatException.
            final int value = Integer.parseInt(sql.substring(valuesOffset, forOffset).trim());
            // The CTE counts from 1 up to value, so the result has value rows, each calling NEXT
            // VALUE FOR once. MAXRECURSION 0 removes the server's default recursion cap of 100.
            return "WITH CTE AS (SELECT 1 as Number UNION ALL SELECT Number+1 FROM CTE WHERE Number < " + value + ") " +
                    "SELECT NEXT VALUE FOR " + generatorId + " FROM CTE OPTION (MAXRECURSION 0)";

        } else return TextUtils.replaceWordsAndSeparators(sql, word -> {
            final String replacement = map.get(word);
            // Words that are not in the map are returned unchanged.
            return replacement != null ? replacement : word;
        });
    }

}

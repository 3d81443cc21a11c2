/*
 * Rewrites generic SQL into the SQL Server dialect. A multi-value sequence fetch becomes a
 * recursive CTE; any other statement has mapped words such as CHAR_LENGTH or CURRENT_TIMESTAMP
 * swapped for their SQL Server forms. The shared INSTANCE holds the word map, which the private
 * constructor fills once.
 */
package nl.ixvodex.sql.sqlserver;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

public final class SqlServerSqlPreprocessor implements Function<String, String, Exception> {
    public static final SqlServerSqlPreprocessor INSTANCE = new SqlServerSqlPreprocessor();
    private final Map<String,String> map = new HashMap<>(5);

    private SqlServerSqlPreprocessor() {
        CollectionUtils.extend(map, "CHAR_LENGTH", "LEN");
        CollectionUtils.extend(map, "OCTET_LENGTH", "DATALENGTH");
        CollectionUtils.extend(map, "ROWID", "%%LockRes%%");
        CollectionUtils.extend(map, "CURRENT_TIMESTAMP", "GETUTCDATE()");
    }

    @Override
    public String apply(String sql) throws Exception {
        if (sql.startsWith("SELECT NEXT ") &&
                sql.contains("VALUES FOR")) {
            // For "SELECT NEXT 3 VALUES FOR s", from is 12 and to is 14, so n parses from " 3 " as
            // 3 and the sequence name is "s".
            int from = "SELECT NEXT ".length();
            int to = sql.indexOf("VALUES FOR ");
            String sequence = sql.substring(to + "VALUES FOR ".length());
            int n = Integer.parseInt(sql.substring(from, to).trim());
            // recursive CTE produces n rows, one sequence value per row
           return "WITH CTE AS (SELECT 1 as Number UNION ALL SELECT Number+1 FROM CTE WHERE Number < " + n
                   + ")\nSELECT NEXT VALUE FOR " + sequence + " FROM CTE OPTION (MAXRECURSION 0)";
        }

        // Words absent from the map come back unchanged, so only the four mapped names are
        // rewritten.
        sql = TextUtils.replaceWordsAndSeparators(sql, word -> {
            final String replacement = map.get(word);
            return replacement != null ? replacement : word;
        });
        if (sql.contains("#rows=") && sql.contains("BETWEEN")) {
            sql += " OPTION(RECOMPILE)";
        }
        return sql;
    }
}

/*
 * Turns SQL text into Derby's dialect. It replaces "SELECT NEXT VALUE FOR" with "VALUES", renames
 * some types, and swaps words and separators through a fixed lookup table. One shared INSTANCE is
 * used by DerbyExtendedDataSource.toNativeSql.
 */
package nl.ixvodex.sql.derby;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

public final class DerbySqlPreprocessor implements Function<String, String, Exception> {
    public static final DerbySqlPreprocessor INSTANCE = new DerbySqlPreprocessor();

    /**
     * Keys are exact tokens, case included, which is why "maxvalue" and "maxValue" both have
     * entries.
     */
    private final Map<String, String> map = new HashMap<>(11);

    private DerbySqlPreprocessor() {
        CollectionUtils.extend(map, "BIT", "SMALLINT");
        CollectionUtils.extend(map, "TINYINT", "SMALLINT");
        CollectionUtils.extend(map, "maxvalue", "\"maxValue\"");
        CollectionUtils.extend(map, "maxValue", "\"maxValue\"");
        CollectionUtils.extend(map, "(maxValue)", "\"(maxValue)\"");
        CollectionUtils.extend(map, "maxValue=?", "\"maxValue\"=?");
        CollectionUtils.extend(map, "OCTET_LENGTH", "LENGTH");
    }

    @Override
    public String apply(String sql) throws Exception {
        // Replace sequence in query with VALUES: SELECT value: VALUES NEXT VALUE FOR sequence
        if (sql.startsWith("SELECT NEXT VALUE FOR "))
            return "VALUES NEXT VALUE FOR " + sql.substring("SELECT NEXT VALUE FOR ".length());

        sql = TextUtils.replaceAll(sql, "LONG VARBINARY", "BLOB");
        sql = TextUtils.replaceAll(sql, "LONG VARCHAR", "CLOB");
        sql = TextUtils.replaceAll(sql, "TIMESTAMP(3)", "TIMESTAMP");
        // Each word or separator token is looked up in the map, and unmatched tokens stay as they
        // are. Example: "maxValue" becomes the quoted identifier "\"maxValue\"".
        sql = TextUtils.replaceWordsAndSeparators(sql, s -> {
            String mapValue = map.get(s);
            if (mapValue != null) return mapValue;
            return s;
        });

        return sql;
    }

}

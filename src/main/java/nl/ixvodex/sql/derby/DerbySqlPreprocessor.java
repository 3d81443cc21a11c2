/*
 * Rewrites generic SQL into the Apache Derby dialect through one shared instance. A sequence
 * SELECT becomes a VALUES statement, and long types and TIMESTAMP(3) are replaced. A bare IDENTITY
 * is expanded, and a token map then swaps small integer types, quotes maxValue and renames
 * OCTET_LENGTH.
 */
package nl.ixvodex.sql.derby;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

@SuppressWarnings("WeakerAccess")
public final class DerbySqlPreprocessor implements Function<String, String, Exception> {
    public static final DerbySqlPreprocessor INSTANCE = new DerbySqlPreprocessor();
    private final Map<String, String> map = new HashMap<String, String>(11);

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

        // Returns early, so this query skips all other rewriting. For example, SELECT NEXT VALUE
        // FOR seq becomes VALUES NEXT VALUE FOR seq.
        if (sql.startsWith("SELECT NEXT VALUE FOR "))
            return "VALUES NEXT VALUE FOR " + sql.substring("SELECT NEXT VALUE FOR ".length());

        sql = TextUtils.replaceAll(sql, "LONG VARBINARY", "BLOB");
        sql = TextUtils.replaceAll(sql, "LONG VARCHAR", "CLOB");
        sql = TextUtils.replaceAll(sql, "TIMESTAMP(3)", "TIMESTAMP");

        // Skipped when GENERATED appears anywhere in the statement, so text that is already in
        // Derby identity form is not expanded a second time.
        if (!sql.contains("GENERATED"))
            sql = TextUtils.replaceAll(sql, "IDENTITY", "GENERATED ALWAYS AS IDENTITY");

        // Each token is looked up as it stands in a case-sensitive map, which is why both maxvalue
        // and maxValue have entries. Tokens that are not in the map pass through unchanged.
        sql = TextUtils.replaceWordsAndSeparators(sql, new Function<String, String, Exception>() {
            @Override
            public String apply(String token) {
                String replaceWith = map.get(token);
                if (replaceWith != null) return replaceWith;
                return token;
            }
        });

        return sql;
    }
}

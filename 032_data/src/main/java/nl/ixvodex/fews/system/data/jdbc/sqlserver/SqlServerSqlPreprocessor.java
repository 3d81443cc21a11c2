/*
 * Rewrites SQL for SQL Server word by word. CHAR_LENGTH, OCTET_LENGTH and ROWID are swapped for
 * their mapped replacements, and all other words pass through unchanged. There is one shared
 * instance, and its map is filled only in the constructor.
 */
package nl.ixvodex.fews.system.data.jdbc.sqlserver;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.SqlPreprocessor;
import nl.ixvodex.util.text.Translator;

public final class SqlServerSqlPreprocessor implements SqlPreprocessor {
    public static final SqlServerSqlPreprocessor INSTANCE = new SqlServerSqlPreprocessor();

    private final Map<String, String> map = new HashMap<String, String>(5);

    private SqlServerSqlPreprocessor() {
        CollectionUtils.putUniqueKey(map, "CHAR_LENGTH", "LEN");
        CollectionUtils.putUniqueKey(map, "OCTET_LENGTH", "DATALENGTH");
        CollectionUtils.putUniqueKey(map, "ROWID", "%%LockRes%%");
    }

    public String process(String sql) {
        final Translator translator = new Translator() {
            public String translate(String s) {
                // The HashMap lookup is exact and case-sensitive, so "char_length" is left as it
                // is.
                final String res = map.get(s);
                return res != null ? res : s;
            }
        };

        try {
            return TextUtils.replaceWordsAndSeparators(sql, translator);
        } catch (ParseException e) {
            // A ParseException from the word splitter surfaces as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }
}

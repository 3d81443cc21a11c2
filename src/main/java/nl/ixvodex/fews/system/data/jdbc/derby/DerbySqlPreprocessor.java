/*
 * Rewrites SQL into Derby's dialect in two passes. First, each word or separator token found in
 * the map is replaced by its Derby form, such as LONGVARBINARY by BLOB or maxValue by a quoted
 * identifier. Then IDENTITY is expanded into Derby's generated-identity clause.
 */
package nl.ixvodex.fews.system.data.jdbc.derby;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.SqlPreprocessor;
import nl.ixvodex.util.text.Translator;

public final class DerbySqlPreprocessor implements SqlPreprocessor {

    private final Map<String, String> map = new HashMap<>(11);

    public static DerbySqlPreprocessor create() {
        return new DerbySqlPreprocessor();
    }

    private DerbySqlPreprocessor() {
        CollectionUtils.putUniqueKey(map, "LONGVARBINARY", "BLOB");
        CollectionUtils.putUniqueKey(map, "LONGVARCHAR", "CLOB");
        CollectionUtils.putUniqueKey(map, "TINYINT", "SMALLINT");

        // Quoted so that Derby keeps the exact mixed case; both spellings map to the same quoted
        // identifier.
        CollectionUtils.putUniqueKey(map, "maxvalue", "\"maxValue\"");
        CollectionUtils.putUniqueKey(map, "maxValue", "\"maxValue\"");
        CollectionUtils.putUniqueKey(map, "(maxValue)", "\"(maxValue)\"");
        CollectionUtils.putUniqueKey(map, "maxValue=?", "\"maxValue\"=?");
        // the synchronisers' time series query (master.data TimeSeriesManipulater) names it with its table alias
        CollectionUtils.putUniqueKey(map, "a.maxValue", "a.\"maxValue\"");

        CollectionUtils.putUniqueKey(map, "OCTET_LENGTH", "LENGTH");
    }

    @Override
    public String process(final String sql) {
        // Tokens absent from the map come back unchanged.
        Translator translator = text -> {
            final String translated = map.get(text);
            if (translated != null)
                return translated;
            return text;
        };

        String modSql;
        try {
            modSql = TextUtils.replaceWordsAndSeparators(sql, translator);
        } catch (ParseException e) {
            // ParseException is rethrown unchecked, so process() declares no checked exception.
            throw new RuntimeException(e);
        }
        // Runs after token translation; for example, id IDENTITY becomes id INTEGER GENERATED
        // ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1), numbering rows from 1.
        modSql = TextUtils.replaceAll(modSql, "IDENTITY", "INTEGER GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)");
        return modSql;
    }
}

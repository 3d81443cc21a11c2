/*
 * Rewrites generic SQL text into PostgreSQL form through the one shared INSTANCE. process first
 * turns a leading "SELECT * FROM table" into a table-qualified star. It then swaps words found in
 * the fixed map through a Translator, and finally replaces IDENTITY with SERIAL.
 */
package nl.ixvodex.fews.system.data.jdbc.postgresql;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.SqlPreprocessor;
import nl.ixvodex.util.text.Translator;

public final class PostgreSqlSqlPreprocessor implements SqlPreprocessor {

    public static final PostgreSqlSqlPreprocessor INSTANCE = new PostgreSqlSqlPreprocessor();

    /**
     * Filled once in the private constructor and only read after that. Keys are upper case and
     * matched exactly, so a lower-case "rowid" is left as it is.
     */
    private final Map<String, String> map = new HashMap<>(5);

    private PostgreSqlSqlPreprocessor() {
        CollectionUtils.putUniqueKey(map, "CHAR_LENGTH", "LENGTH");
        CollectionUtils.putUniqueKey(map, "OCTET_LENGTH", "LENGTH");
        CollectionUtils.putUniqueKey(map, "ROWID", "CTID");
    }

    @Override
    public String process(String sql) {
        String res = filterSelect(sql);

        final Translator translator = new Translator() {
            @Override
            public String translate(String text) {
                String translated = map.get(text);
                if (translated != null) return translated;
                return text;
            }
        };

        try {
            // A ParseException from this call is rethrown unchecked, so callers of process see a
            // RuntimeException.
            res = TextUtils.replaceWordsAndSeparators(res, translator);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        return TextUtils.replaceAll(res, "IDENTITY", "SERIAL");
    }

    /**
     * Splits on whitespace, so "select  *  from t where a=1" becomes "SELECT t.* FROM t where
     * a=1", with runs of spaces collapsed. Any other start, or fewer than four tokens, returns the
     * input unchanged.
     */
    private static String filterSelect(String sql) {

        StringTokenizer tokenizer = new StringTokenizer(sql);
        try {
            String select = tokenizer.nextToken();
            if (!select.equalsIgnoreCase("SELECT")) return sql;

            String star = tokenizer.nextToken();
            if (!star.equalsIgnoreCase("*")) return sql;

            String from = tokenizer.nextToken();
            if (!from.equalsIgnoreCase("FROM")) return sql;

            String table = tokenizer.nextToken();
            String res = "SELECT " + table + ".* FROM " + table;

            while (tokenizer.hasMoreTokens()) res += (' ' + tokenizer.nextToken());
            return res;
        } catch (NoSuchElementException e) {
            return sql;
        }
    }

}

/*
 * Rewrites generic SQL into the Firebird dialect. Sequence statements become generator statements
 * and GEN_ID selects; every other statement gets fixed phrase replacements, then a word-by-word
 * mapping of types and reserved names, and finally LIKE patterns wrapped in % on both ends become
 * CONTAINING searches. The mapping table is filled once in the constructor.
 */
package nl.ixvodex.sql.firebird;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

public final class FirebirdSqlPreprocessor implements Function<String, String, Exception> {

    public static FirebirdSqlPreprocessor create(final boolean timestampsAsUtcLongs) {
        return new FirebirdSqlPreprocessor(timestampsAsUtcLongs);
    }

    private final Map<String, String> map = new HashMap<>(13);

    private FirebirdSqlPreprocessor(final boolean timestampsAsUtcLongs) {
        // timestamps stored as longs
        if (timestampsAsUtcLongs)
            CollectionUtils.extend(map, "TIMESTAMP", "BIGINT");
        CollectionUtils.extend(map, "BIT", "INTEGER");
        CollectionUtils.extend(map, "TINYINT", "INTEGER");
        CollectionUtils.extend(map, "CLOB", "BLOB");
        CollectionUtils.extend(map, "DOUBLE", "DOUBLE PRECISION");
        CollectionUtils.extend(map, "blob", "\"blob\"");
        CollectionUtils.extend(map, "(blob)", "(\"blob\")");
        CollectionUtils.extend(map, "blob=?", "\"blob\"=?");
        CollectionUtils.extend(map, "active", "\"active\"");
        CollectionUtils.extend(map, "time", "\"time\"");
        CollectionUtils.extend(map, "password", "\"password\"");
        CollectionUtils.extend(map, "ROWID", "RDB$DB_KEY");
        CollectionUtils.extend(map, "IDENTITY", "INTEGER");
    }

    @Override
    public String apply(String sql) throws Exception {
        if (sql.startsWith("CREATE SEQUENCE"))
            return convertToGenerator(sql);

        // SELECT NEXT VALUE FOR S becomes SELECT GEN_ID(S, 1) FROM RDB$DATABASE.
        if (sql.startsWith("SELECT NEXT VALUE FOR "))
            return "SELECT GEN_ID(" + sql.substring("SELECT NEXT VALUE FOR ".length()) + ", 1) FROM RDB$DATABASE";

        // Takes the count between NEXT and VALUES FOR: SELECT NEXT 10 VALUES FOR S becomes SELECT
        // GEN_ID(S, 10) FROM RDB$DATABASE. A non-numeric count throws NumberFormatException.
        if (sql.startsWith("SELECT NEXT ") && sql.contains("VALUES FOR")) {
            int start = "SELECT NEXT ".length();
            int end = sql.indexOf("VALUES FOR ");
            String s = sql.substring(start, end).trim();
            int count = Integer.parseInt(s);
            return "SELECT GEN_ID(" + sql.substring(end + "VALUES FOR ".length()) + ", " + count + ") FROM RDB$DATABASE";
        }

        sql = TextUtils.replaceAll(sql, "DROP COLUMN", "DROP");
        sql = TextUtils.replaceAll(sql, "LONG VARBINARY", "BLOB SUB_TYPE -1");
        sql = TextUtils.replaceAll(sql, "LONG VARCHAR", "BLOB SUB_TYPE TEXT CHARACTER SET UTF8");
        sql = TextUtils.replaceAll(sql, "SET DATA TYPE", "TYPE");
        // TIMESTAMP(3) is reduced to TIMESTAMP first so the word map can still turn it into
        // BIGINT.
        sql = TextUtils.replaceAll(sql, "TIMESTAMP(3)", "TIMESTAMP");
        // DOUBLE PRECISION is reduced to DOUBLE before the word map expands every DOUBLE back, so
        // an existing DOUBLE PRECISION does not gain a second PRECISION.
        sql = TextUtils.replaceAll(sql, "DOUBLE PRECISION", "DOUBLE");
        sql = TextUtils.replaceWordsAndSeparators(sql, word -> {
            String mappedWord = map.get(word);
            if (mappedWord != null)
                return mappedWord;
            return word;
        });

        // The LIKE rewrite only runs when the statement holds a %.
        if (sql.indexOf('%') != -1)
            sql = replaceWildCardsSearch(sql);

        return sql;
    }

    private static String convertToGenerator(final String sql) {
        String sequenceName = getSequenceName(sql);
        // CREATE SEQUENCE S AS BIGINT START WITH 5 becomes CREATE GENERATOR S;SET GENERATOR S TO
        // 5;.
        return "CREATE GENERATOR " + sequenceName + ";" + "SET GENERATOR " + sequenceName + " TO " + getSequenceStartWith(sql) + ";";
    }

    private static String getSequenceName(final String sql) {
        // The name is taken from after CREATE SEQUENCE up to " AS " or, without a type, up to the
        // next space (CREATE SEQUENCE S START WITH 5).
        int start = "CREATE SEQUENCE ".length();
        int end = sql.indexOf(" AS ");
        return sql.substring(start, end != -1 ? end : sql.indexOf(' ', start));
    }

    private static int getSequenceStartWith(final String sql) {
        // The start value runs up to the next space or the end of the text.
        int start = sql.indexOf("START WITH ") + "START WITH ".length();
        int end = sql.indexOf(' ', start);
        if (end == -1)
            end = sql.length();
        return Integer.parseInt(sql.substring(start, end));
    }

    private static String replaceWildCardsSearch(String sql) {
        int offset = TextUtils.indexOfIgnoreCase(sql, "LIKE", 0);
        // An offset of 0 or -1 means LIKE starts the text or is absent, and the text is returned
        // as it is.
        if (offset < 1)
            return sql;

        while (offset > 0) {
            // s0 keeps everything before LIKE, including the character just before it.
            String s0 = sql.substring(0, offset);
            char before = sql.charAt(offset - 1);
            String s1 = sql.substring(offset).trim();

            String text = TextUtils.getTextBetweenChars(s1, '\'', '\'');
            // Only a standalone LIKE followed directly by a quoted pattern with both a leading and
            // a trailing % and at least one character between them is rewritten. For example,
            // LIKE '%ab%' becomes CONTAINING 'ab'.
            if (!Character.isLetterOrDigit(before) && before != '_' && s1.substring(4).trim().startsWith("'")
                    && text != null && text.length() > 2 && TextUtils.startWith(text, '%') && TextUtils.endWith(text, '%')) {
                String replacement = text.substring(1, text.length() - 1);
                s1 = "CONTAINING" + s1.substring(4);
                s1 = TextUtils.replaceFirst(s1, text, replacement);
            }

            sql = s0 + s1;
            // The search goes on after this LIKE in the rebuilt text, so each LIKE is looked at
            // once.
            offset = TextUtils.indexOfIgnoreCase(sql, "LIKE", offset + 4);
        }
        return sql;
    }

}

/*
 * Rewrites generic SQL into Firebird's dialect in three passes: NOW() becomes a quoted timestamp
 * literal in the configured time zone, words and separators are swapped through a fixed map of
 * type names and reserved identifiers, and LIKE '%text%' becomes CONTAINING 'text'. The map is
 * built once in the constructor and only read afterwards.
 */
package nl.ixvodex.fews.system.data.jdbc.firebird;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.SqlPreprocessor;
import nl.ixvodex.util.text.Translator;

public final class FirebirdSqlPreprocessor implements SqlPreprocessor {
    private final Map<String, String> map;
    private final TimeZone timeZone;

    public static FirebirdSqlPreprocessor create(TimeZone timeZone, boolean timeStampsAsLongs) {
        return new FirebirdSqlPreprocessor(timeZone, timeStampsAsLongs);
    }

    private FirebirdSqlPreprocessor(TimeZone timeZone, boolean timeStampsAsLongs) {
        this.timeZone = timeZone;

        // Lookups are exact and case-sensitive, so upper-case "BLOB" maps the type while
        // lower-case "blob" quotes a column name, and each punctuated form needs its own key.
        map = new HashMap<>(13);
        // Timestamps stored as longs make TIMESTAMP columns BIGINT; otherwise TIMESTAMP passes
        // through unchanged.
        if (timeStampsAsLongs)
            CollectionUtils.putUniqueKey(map, "TIMESTAMP", "BIGINT");

        CollectionUtils.putUniqueKey(map, "LONGVARBINARY", "BLOB SUB_TYPE -1");
        CollectionUtils.putUniqueKey(map, "BLOB", "BLOB SUB_TYPE -1");
        CollectionUtils.putUniqueKey(map, "LONGVARCHAR", "BLOB SUB_TYPE TEXT CHARACTER SET UTF8");
        CollectionUtils.putUniqueKey(map, "TINYINT", "INTEGER");
        CollectionUtils.putUniqueKey(map, "CLOB", "BLOB");
        CollectionUtils.putUniqueKey(map, "DOUBLE", "DOUBLE PRECISION");

        // Firebird reserved keywords
        CollectionUtils.putUniqueKey(map, "blob", "\"blob\"");
        CollectionUtils.putUniqueKey(map, "(blob)", "(\"blob\")");
        CollectionUtils.putUniqueKey(map, "blob=?", "\"blob\"=?");
        CollectionUtils.putUniqueKey(map, "time", "\"time\"");
        CollectionUtils.putUniqueKey(map, "password", "\"password\"");
        CollectionUtils.putUniqueKey(map, "ROWID", "RDB$DB_KEY");// not exactly the same
        CollectionUtils.putUniqueKey(map, "IDENTITY", "INTEGER");// not exactly the same
    }

    @Override
    public String process(String sql) throws SQLException {
        // ----------- Special ------------
        // Map all constructs "NOW()" to a literal timestamp in the configured time zone: yyyy-MM-dd HH:mm
        if (TextUtils.indexOfIgnoreCase(sql, "NOW()", 0) != -1) {
            // A new SimpleDateFormat is built on each call because the class is not thread-safe;
            // the literal has minute precision and drops seconds.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            dateFormat.setTimeZone(timeZone);
            sql = TextUtils.replaceAllIgnoreCase(sql, "NOW()", '\'' + dateFormat.format(new Date()) + '\'');
        }

        // ----------- Type and keyword mapping --------------
        Translator translator = text -> {
            String translated = map.get(text);
            if (translated != null)
                return translated;
            return text;
        };
        try {
            sql = TextUtils.replaceWordsAndSeparators(sql, translator);
        } catch (ParseException e) {
            // ParseException is checked and not part of this method's signature, so it is wrapped.
            throw new RuntimeException(e);
        }

        // Translate LIKE '%...%' into the keyword "CONTAINING" for Firebird.
        if (sql.indexOf('%') != -1)
            sql = replaceWildCardsSearch(sql);

        return sql;
    }

    private static String replaceWildCardsSearch(String string) {
        int indx = TextUtils.indexOfIgnoreCase(string, "LIKE", 0);
        // A match at index 0 is skipped as well, because the word-boundary check reads the
        // character before LIKE.
        if (indx < 1)
            return string;

        String newString = string;
        while (indx > 0) {
            int end = indx + 4;
            // Skips LIKE inside a longer word such as UNLIKELY by checking for a letter, digit or
            // underscore on either side.
            if (isWordChar(newString.charAt(indx - 1)) || (end < newString.length() && isWordChar(newString.charAt(end)))) {
                indx = TextUtils.indexOfIgnoreCase(newString, "LIKE", end);
                continue;
            }
            // The character before LIKE is dropped here and put back as one space when the parts
            // are joined.
            String leftString = newString.substring(0, indx - 1);
            String rightString = newString.substring(indx).trim();
            // Example: "name LIKE '%abc%'" yields text "%abc%", giving "name CONTAINING 'abc'";
            // 'abc%' or '%%' leaves LIKE in place.
            String text = TextUtils.getTextBetweenChars(rightString, '\'', '\'');
            if (text != null && text.length() > 2) {
                if (TextUtils.startWith(text, '%') && TextUtils.endWith(text, '%')) {
                    String newText = text.substring(1, text.length() - 1);
                    rightString = "CONTAINING" + rightString.substring(4);
                    rightString = TextUtils.replaceFirst(rightString, text, newText);
                }
            }
            newString = leftString + ' ' + rightString;
            // The next search starts past this LIKE or CONTAINING token, so a rewritten occurrence
            // is not matched again.
            indx = TextUtils.indexOfIgnoreCase(newString, "LIKE", indx + 4);/*"LIKE".length()*/
        }
        return newString;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}

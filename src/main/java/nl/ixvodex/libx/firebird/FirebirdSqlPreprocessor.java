/*
 * Rewrites SQL text before it reaches Firebird. First every NOW() is replaced by a quoted literal
 * of the current time in the configured zone. Then each token passed through
 * TextUtils.replaceWordsAndSeparators is looked up in a fixed map and swapped for its mapped text,
 * such as type names or quoted reserved words, with unmapped tokens kept. Last, if the text holds
 * a '%', LIKE '%text%' is turned into CONTAINING 'text'.
 */
package nl.ixvodex.libx.firebird;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.SqlPreprocessor;
import nl.ixvodex.util.text.Translator;

public class FirebirdSqlPreprocessor implements SqlPreprocessor {

    /**
     * Keys are matched exactly and case-sensitively, so "BLOB" and "blob" are separate entries
     * with different replacements.
     */
    private final Map<String, String> map;
    private TimeZone timeZone;

    public static FirebirdSqlPreprocessor create(TimeZone timeZone) {
        return new FirebirdSqlPreprocessor(timeZone);
    }

    private FirebirdSqlPreprocessor(TimeZone timeZone) {
        this.timeZone = timeZone;
        map = new HashMap<String, String>(11);
        map.put("LONGVARBINARY", "BLOB SUB_TYPE -1");
        map.put("BLOB", "BLOB SUB_TYPE -1");
        map.put("LONGVARCHAR", "BLOB SUB_TYPE TEXT CHARACTER SET UTF8");
        map.put("CLOB", "BLOB SUB_TYPE TEXT CHARACTER SET UTF8");
        map.put("TINYINT", "INTEGER");
        map.put("CLOB", "BLOB");
        map.put("DOUBLE", "DECIMAL");
        map.put("blob", "\"blob\"");
        map.put("blob=?", "\"blob\"=?");
        map.put("time", "\"time\"");
        map.put("password", "\"password\"");
    }

    public String process(String sql) throws SQLException {
        //Replace now()
        if (TextUtils.indexOfIgnoreCase(sql, "NOW()", 0) != -1) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            dateFormat.setTimeZone(timeZone);
            sql = TextUtils.replaceAllIgnoreCase(sql, "NOW()", '\'' + dateFormat.format(new Date()) + '\'');
        }
        // Returns the input unchanged for any token not in the map.
        Translator translator = new Translator() {
            public String translate(String input) {
                String output = map.get(input);
                if (output != null) return output;
                return input;
            }
        };
        String modSql;
        try {
            modSql = TextUtils.replaceWordsAndSeparators(sql, translator);
        } catch (ParseException e) {
            // The checked ParseException is rethrown unchecked, so callers see a RuntimeException,
            // not an SQLException.
            throw new RuntimeException(e);
        }
        // The LIKE rewrite is only tried when a '%' appears somewhere in the statement.
        if (modSql.indexOf('%') != -1) {
            modSql = replaceWildCardsSearch(modSql);
        }
        return modSql;
    }

    /**
     * Rewrites LIKE only when a quoted text longer than 2 characters that starts and ends with %
     * follows it directly. "a LIKE '%ab%'" becomes "a CONTAINING 'ab'". A LIKE at position 0 is left
     * unchanged.
     */
    private static String replaceWildCardsSearch(String string) {
        int indx = TextUtils.indexOfIgnoreCase(string, "LIKE", 0);
        if (indx < 1) return string;
        String newString = string;
        while (indx > 0) {
            int end = indx + 4;
            // Skips LIKE when it is part of a longer word, as in "UNLIKELY" or "LIKED", and
            // searches again after it.
            if (isWordChar(newString.charAt(indx - 1)) || (end < newString.length() && isWordChar(newString.charAt(end)))) {
                indx = TextUtils.indexOfIgnoreCase(newString, "LIKE", end);
                continue;
            }
            // Drops the character before LIKE and puts back one space at the join, so LIKE or
            // CONTAINING starts again at indx and the next search can begin at indx + 4.
            String leftString = newString.substring(0, indx - 1);
            String rightString = newString.substring(indx).trim();
            String text = TextUtils.getTextBetweenChars(rightString, '\'', '\'');
            // "a LIKE '%%'" is left as is, since its text "%%" has length 2; "a LIKE '%x%'"
            // becomes "a CONTAINING 'x'".
            if (rightString.substring(4).trim().startsWith("'") && text != null && text.length() > 2 && TextUtils.startWith(text, '%') && TextUtils.endWith(text, '%')) {
                String newText = text.substring(1, text.length() - 1);
                rightString = "CONTAINING" + rightString.substring(4);
                rightString = TextUtils.replaceFirst(rightString, text, newText);
            }
            newString = leftString + ' ' + rightString;
            indx = TextUtils.indexOfIgnoreCase(newString, "LIKE", indx + 4);
        }
        return newString;
    }

    /**
     * Letters, digits and underscore count as word characters for the LIKE boundary test.
     */
    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}

/*
 * Rewrites generic SQL into a form MS Access accepts, in three passes over the text. When a LEFT
 * OUTER JOIN is present, FROM clauses are wrapped in parentheses. Each NOW() is replaced by a
 * #date# literal of the current time in the configured time zone. Finally, each word is passed
 * through a fixed substitution map, and WITH COMPRESSION is appended after every VARCHAR(N).
 */
package nl.ixvodex.fews.system.data.jdbc.msaccess;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.SqlPreprocessor;
import nl.ixvodex.util.text.Translator;

public final class MsAccessSqlPreprocessor implements SqlPreprocessor {
	
    private final Map<String, String> map;
    private final TimeZone timeZone;

    public static MsAccessSqlPreprocessor create(TimeZone timeZone) {
        return new MsAccessSqlPreprocessor(timeZone);
    }

    private MsAccessSqlPreprocessor(TimeZone timeZone) {
        this.timeZone = timeZone;
        // putUniqueKey keeps keys distinct. Lookups are case-sensitive, so for example only the
        // exact word "password" is bracketed.
        map = new HashMap<String, String>(5);
        CollectionUtils.putUniqueKey(map, "LONGVARBINARY", "LONGBINARY");
        CollectionUtils.putUniqueKey(map, "LONGVARCHAR", "LONGCHAR WITH COMPRESSION");
        CollectionUtils.putUniqueKey(map, "BOOLEAN", "YESNO");
        // Escape keywords that are interpreted differently by MsAccess
        CollectionUtils.putUniqueKey(map, "password", "[PASSWORD]");
        CollectionUtils.putUniqueKey(map, "Parameters", "[Parameters]");
        CollectionUtils.putUniqueKey(map, "dateTime", "[dateTime]");
        CollectionUtils.putUniqueKey(map, "BIGINT", "DOUBLE");
        CollectionUtils.putUniqueKey(map, "CHAR_LENGTH", "LEN");
        CollectionUtils.putUniqueKey(map, "OCTET_LENGTH", "LENB");
        CollectionUtils.putUniqueKey(map, "IDENTITY", "AUTOINCREMENT");
    }

    @Override
    public String process(String sql) {
        // Fase 1: Fix joins by adding brackets
        if (TextUtils.indexOfIgnoreCase(sql, " LEFT OUTER JOIN ", 0) != -1) {
            // The greedy match wraps the longest table list before a join that does not end in
            // ')'. For example, "from a LEFT OUTER JOIN b ON x INNER JOIN c" becomes "from (a LEFT
            // OUTER JOIN b ON x) INNER JOIN c" and then "from ((a) LEFT OUTER JOIN b ON x) INNER
            // JOIN c", where the loop stops.
            String leftOuterJoinRegExp = "from +(.+[^\\)]) +(left outer join|inner join)";
            String replacementRegExp = "from ($1) $2";
            Pattern pattern = Pattern.compile(leftOuterJoinRegExp, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(sql);
            while (matcher.find()) {
                sql = matcher.replaceAll(replacementRegExp);
                // Matching restarts on the rewritten text until no FROM list before a join is left
                // unbracketed.
                matcher = pattern.matcher(sql);
            }
        }
        // Fase 2: Replace ' NOW() ' house keeping SQL by a date literal of the current time
        if (TextUtils.indexOfIgnoreCase(sql, "NOW()", 0) != -1) {
            DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(timeZone);
            // The current time is used at each call and matched case-insensitively, giving
            // literals such as #03-15-2024 14:05:00#.
            sql = TextUtils.replaceAllIgnoreCase(sql, "NOW()", '#' + dateFormat.format(new Date()) + '#');
        }
        // Fase 3: Optionally translate words
        Translator translator = new Translator() {
            // This flag is per call: it is set by a VARCHAR token and cleared by the next ")". For
            // example, "VARCHAR(64)" becomes "VARCHAR(64) WITH COMPRESSION".
            boolean varchar = false;

            @Override
            public String translate(String text) {
                if (varchar && text.equals(")")) {
                    // Add WITH COMPRESSION after VARCHAR(N)
                    varchar = false;
                    return ") WITH COMPRESSION";
                }

                String translated = map.get(text);
                if (translated != null)
                    return translated;

                if (text.equals("VARCHAR"))
                    varchar = true;

                return text;
            }
        };
        try {
            // A ParseException from the tokenizer is rethrown unchecked, so process never declares
            // checked exceptions.
            return TextUtils.replaceWordsAndSeparators(sql, translator);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Rewrites SQL text for MS Access in two passes. First, each NOW() call, matched
 * case-insensitively, is replaced with the current time as a '#'-delimited literal in the
 * configured zone. Then words and separators pass through a translator that renames type names and
 * adds WITH COMPRESSION after a VARCHAR length.
 */
package nl.ixvodex.util.sql;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

public class MsAccessSqlPreprocessor implements SqlPreprocessor {
    private final Map map;
    private TimeZone timeZone;

    public static MsAccessSqlPreprocessor create(final TimeZone timeZone) {
        return new MsAccessSqlPreprocessor(timeZone);
    }

    private MsAccessSqlPreprocessor(final TimeZone timeZone) {
        this.timeZone = timeZone;
        // Keys must equal a token exactly, case included; PASSWORD becomes the identifier Passwd.
        map = new HashMap(4);
        map.put("LONGVARBINARY", "LONGBINARY");
        map.put("LONGVARCHAR", "LONGCHAR WITH COMPRESSION");
        map.put("BOOLEAN", "YESNO");
        map.put("PASSWORD", "Passwd");
    }

    public String process(String sql) {
        // replace NOW() with the current time as a date literal
        if (TextUtils.indexOfIgnoreCase(sql, "NOW()", 0) != -1) {
            // Unlike MsAccessSqlFormat, this pattern uses dashes, and one formatted timestamp
            // replaces every NOW() in the statement.
            final DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(timeZone);
            sql = TextUtils.replaceAllIgnoreCase(sql, "NOW()", '#' + dateFormat.format(new Date()) + '#');
        }

        // A new translator per call keeps the VARCHAR flag from leaking between statements. After
        // a VARCHAR token, the next ')' token becomes ') WITH COMPRESSION', so VARCHAR(50) gains
        // compression.
        final Translator translator = new Translator() {
            boolean varchar = false;

            public String translate(final String text) {
                if (varchar && text.equals(")")) {
                    varchar = false;
                    return ") WITH COMPRESSION";
                }
                final String translated = (String) map.get(text);
                if (translated != null) {
                    return translated;
                } else if (text.equals("VARCHAR")) {
                    varchar = true;
                }
                return text;
            }
        };
        try {
            return TextUtils.replaceWordsAndSeparators(sql, translator);
        } catch (final ParseException e) {
            // A parse failure surfaces as an unchecked RuntimeException, since process declares no
            // checked exceptions.
            throw new RuntimeException(e);
        }
    }
}

/*
 * Rewrites generic SQL into Firebird's dialect before it runs. process first inlines NOW() as a
 * quoted minute-precision literal in the configured zone. It then passes each word and separator
 * through a lookup table that renames types and quotes reserved names. Finally it turns LIKE
 * '%text%' into CONTAINING 'text'. The table is built once in the constructor, and its TIMESTAMP
 * to BIGINT entry exists only in long-timestamp mode.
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
    /**
     * Keys match exactly, so case matters: uppercase BLOB is a type and becomes BLOB SUB_TYPE -1,
     * while lowercase blob is a column name and gets double quotes.
     */
    private final Map<String,String> map;
    private final TimeZone timeZone;

    public static FirebirdSqlPreprocessor create(TimeZone timeZone, final boolean timeStampsAsLongs) {
        return new FirebirdSqlPreprocessor(timeZone, timeStampsAsLongs);
    }

    private FirebirdSqlPreprocessor(TimeZone timeZone, final boolean timeStampsAsLongs) {
        //create lookup-map
        this.timeZone = timeZone;
        map = new HashMap<String, String>(13);
        // Pairs with the long mode in FirebirdExtendedResultSet, which reads such columns with
        // getLong.
        if (timeStampsAsLongs) CollectionUtils.putUniqueKey(map, "TIMESTAMP", "BIGINT");
        CollectionUtils.putUniqueKey(map, "LONGVARBINARY", "BLOB SUB_TYPE -1");
        //conversion types
        CollectionUtils.putUniqueKey(map, "BLOB", "BLOB SUB_TYPE -1");
        CollectionUtils.putUniqueKey(map, "LONGVARCHAR", "BLOB SUB_TYPE TEXT CHARACTER SET UTF8");
        CollectionUtils.putUniqueKey(map, "TINYINT", "INTEGER");
        CollectionUtils.putUniqueKey(map, "CLOB", "BLOB");
        CollectionUtils.putUniqueKey(map, "DOUBLE", "DOUBLE PRECISION");
        //conversion keywords
        CollectionUtils.putUniqueKey(map, "blob", "\"blob\"");
        CollectionUtils.putUniqueKey(map, "(blob)", "(\"blob\")");
        CollectionUtils.putUniqueKey(map, "blob=?", "\"blob\"=?");
        CollectionUtils.putUniqueKey(map, "time", "\"time\"");
        CollectionUtils.putUniqueKey(map, "password", "\"password\"");
        CollectionUtils.putUniqueKey(map, "ROWID", "RDB$DB_KEY");
        CollectionUtils.putUniqueKey(map, "IDENTITY", "INTEGER");
    }

    // SqlPreprocessor API 
    @Override
    public String process(String sql) throws SQLException {
        //NOW() -> quoted current time literal
        if (TextUtils.indexOfIgnoreCase(sql, "NOW()", 0) != -1) {
            // A new formatter on each call keeps it unshared, as SimpleDateFormat is not
            // thread-safe. The literal has the form yyyy-MM-dd HH:mm, so seconds are dropped.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            dateFormat.setTimeZone(timeZone);
            sql = TextUtils.replaceAllIgnoreCase(sql, "NOW()",'\'' + dateFormat.format(new Date()) + '\'');
        }
        //system depended replacements based on map
        Translator translator = text -> {
            String translated = map.get(text);
            // Tokens not in the table pass through unchanged.
            if (translated != null) return translated;
            return text;
        };

        final String modSql;
        try {
            modSql = TextUtils.replaceWordsAndSeparators(sql, translator);
        } catch (ParseException e) {
            // A tokenizing failure surfaces as an unchecked exception, not as an SQLException.
            throw new RuntimeException(e);
        }

        //Special modification for firebird for %-wildcards, change ...Like '%searchString%' -> containing 'searchString'
        if (modSql.indexOf('%')!=-1) return replaceWildCardsSearch(modSql);
        return modSql;
    }

    //Util-----------------------------------------------------------------------------
    private static String replaceWildCardsSearch(final String string) {
        int indx = TextUtils.indexOfIgnoreCase(string, "LIKE", 0);
        // LIKE that is absent (-1) or at position 0 leaves the string as it is, since there is no
        // character before it to cut.
        if (indx<1) return string;//return original string <- quick return
        String newString = string;

        while (indx>0) {
            // Drops the one character before LIKE, taken to be a separator, which is put back as a
            // single space when the parts are joined.
            String leftString = newString.substring(0, indx-1);//Amount of chars from 0 up to, but not including, the character indicated by the index.
            //Ignores all following Like-statements
            String rightString = newString.substring(indx).trim();//strip all spaces before and after
            final String text = TextUtils.getTextBetweenChars(rightString, '\'', '\'');

            // Only a pattern with % at both ends and something between them qualifies; '%%' is
            // left alone.
            if (text != null && text.length()>2 && TextUtils.startWith(text,'%') && TextUtils.endWith(text,'%')) {
                String newText = text.substring(1, text.length()-1);
                // For name LIKE '%ab%' the right part LIKE '%ab%' becomes CONTAINING '%ab%', then
                // CONTAINING 'ab', giving name CONTAINING 'ab'. substring(4) removes the keyword
                // whatever its case.
                rightString = "CONTAINING" + rightString.substring(4);//LIKE has 4 Characters
                rightString = TextUtils.replaceFirst(rightString, text, newText);
            }

            newString = leftString + ' ' + rightString;
            // The search resumes past this keyword; CONTAINING holds no LIKE, so the same keyword
            // is not found again.
            indx = TextUtils.indexOfIgnoreCase(newString, "LIKE", indx +4);//LIKE has 4 Characters
        }
        return newString;
    }
}

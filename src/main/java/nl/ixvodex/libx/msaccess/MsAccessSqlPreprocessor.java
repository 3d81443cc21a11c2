package nl.ixvodex.libx.msaccess;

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

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.SqlPreprocessor;
import nl.ixvodex.util.text.Translator;

/**
 * Adapts generic SQL for Access: it parenthesizes the table part before joins, replaces NOW() with
 * a literal, and maps type names word by word.
 */
public class MsAccessSqlPreprocessor implements SqlPreprocessor {
  private final Map<String, String> map;
  private TimeZone timeZone;

  public static MsAccessSqlPreprocessor create(TimeZone timeZone) {
    return new MsAccessSqlPreprocessor(timeZone);
  }

  private MsAccessSqlPreprocessor(TimeZone timeZone) {
    this.timeZone = timeZone;

    this.map = new HashMap<>(5);
    map.put("LONGVARBINARY", "LONGBINARY");
    map.put("LONGVARCHAR", "LONGCHAR WITH COMPRESSION");
    map.put("BOOLEAN", "YESNO");
    // Bracketed so the word is read as an identifier. The map lookup is case-sensitive, so only
    // lowercase "password" matches.
    map.put("password", "[PASSWORD]");
    map.put("BIGINT", "DOUBLE");
  }

  public String process(String sql) {
    //replacement of outer/inner joins and brackets
    
    if (TextUtils.indexOfIgnoreCase(sql, " LEFT OUTER JOIN ", 0) != -1) {
      // The regex ignores case, like the trigger check.
      // Example: "from a left outer join b" becomes "from (a) left outer join b". A part already
      // ending in ")" is not wrapped again, which lets the loop end.
      String leftOuterJoinRegExp     = "from +(.+[^\\)]) +(left outer join|inner join)";
      String replacementRegExp = "from ($1) $2";
      Pattern pattern = Pattern.compile(leftOuterJoinRegExp, Pattern.CASE_INSENSITIVE);
      Matcher matcher = pattern.matcher(sql);
      while (matcher.find()) {
          sql = matcher.replaceAll(replacementRegExp);
          matcher = pattern.matcher(sql);
      }  
    }
    
    // replacement of now() with timestamp string
    if (TextUtils.indexOfIgnoreCase(sql, "NOW()", 0) != -1) {   
      // The time is taken once per process call, so every NOW() in one statement gets the same
      // literal.
      final DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);    
      dateFormat.setTimeZone(this.timeZone);
      sql = TextUtils.replaceAllIgnoreCase(sql, "NOW()", '#' + dateFormat.format(new Date()) + '#');
      
    }
    
    final Translator translator = new Translator() {
      // set after VARCHAR, so that the closing bracket of its length gets WITH COMPRESSION appended
      boolean varchar = false;

      public String translate(String text) {
        if (varchar && text.equals(")")) {
          varchar = false;
          return ") WITH COMPRESSION";
        }
        // Only whole words match, and case must match exactly.
        final String translated = MsAccessSqlPreprocessor.this.map.get(text);
        if (translated != null) {
          return translated;
        }
        // VARCHAR itself is kept. Example: "VARCHAR(64)" becomes "VARCHAR(64) WITH COMPRESSION".
        if (text.equals("VARCHAR")) {
          varchar = true;
        }
        return text;
      }
    };
    try {
      return TextUtils.replaceWordsAndSeparators(sql, translator);
    } catch (final ParseException e) {
      // Rethrown unchecked because process declares no checked exception.
      throw new RuntimeException(e);
    }
  }
}

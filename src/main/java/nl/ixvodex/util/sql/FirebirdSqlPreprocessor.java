/*
 * Rewrites SQL text for Firebird before it runs. It first replaces each NOW(), matched without
 * regard to case, with a quoted current-time literal in the configured zone. It then passes each
 * word to a lookup table that swaps generic type names for Firebird ones and quotes some
 * identifiers. Words not in the table are left as they are.
 */
package nl.ixvodex.util.sql;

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
import nl.ixvodex.util.text.Translator;

public class FirebirdSqlPreprocessor implements SqlPreprocessor {
	private final Map map;
	private TimeZone timeZone;

	public static FirebirdSqlPreprocessor create(TimeZone timeZone) {
		return new FirebirdSqlPreprocessor(timeZone);
	}

	private FirebirdSqlPreprocessor(TimeZone timeZone) {
		this.timeZone=timeZone;
		// HashMap lookup is case-sensitive, so upper-case BLOB is rewritten as a type while
		// lower-case blob and time become double-quoted identifiers.
		map = new HashMap(4);
		map.put("LONGVARBINARY", "BLOB SUB_TYPE -1");
		map.put("BLOB", "BLOB SUB_TYPE -1");
		map.put("LONGVARCHAR", "BLOB SUB_TYPE TEXT CHARACTER SET UNICODE_FSS");
		map.put("CLOB", "BLOB SUB_TYPE TEXT CHARACTER SET UNICODE_FSS");
		map.put("TINYINT", "INTEGER");
		map.put("CLOB", "BLOB");
		map.put("DOUBLE", "DECIMAL");
		map.put("blob", "\"blob\"");
		map.put("time", "\"time\"");
	}

	public String process(String sql) throws SQLException {
		if (TextUtils.indexOfIgnoreCase(sql, "NOW()", 0) != -1) {
			// The literal is precise to the minute, and every NOW() in the statement gets the same
			// value.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			dateFormat.setTimeZone(timeZone);
			sql = TextUtils.replaceAllIgnoreCase(sql, "NOW()", '\'' + dateFormat.format(new Date()) + '\'');
		}
		Translator translator = new Translator() {
			public String translate(String text) {
				String translated= (String) map.get(text);
				if(translated!=null) {
					return translated;
				}
				else {
					return text;
				}
			}
		};
		try {
			return TextUtils.replaceWordsAndSeparators(sql, translator);
		}
		catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
}

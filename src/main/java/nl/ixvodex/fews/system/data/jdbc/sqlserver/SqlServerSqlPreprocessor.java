/*
 * Adapts SQL for SQL Server by mapping CHAR_LENGTH to LEN, OCTET_LENGTH to DATALENGTH and ROWID to
 * another token through a fixed map; SELECT * statements are left as they are.
 */
package nl.ixvodex.fews.system.data.jdbc.sqlserver;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.SqlPreprocessor;
import nl.ixvodex.util.text.Translator;

public final class SqlServerSqlPreprocessor implements SqlPreprocessor {
	public static final SqlServerSqlPreprocessor INSTANCE = new SqlServerSqlPreprocessor();
	private final Map<String, String> map = new HashMap<String, String>(5);

	private SqlServerSqlPreprocessor() {
		CollectionUtils.putUniqueKey(map, "CHAR_LENGTH", "LEN");
		CollectionUtils.putUniqueKey(map, "OCTET_LENGTH", "DATALENGTH");
		CollectionUtils.putUniqueKey(map, "ROWID", "%%LockRes%%");
	}

	public String process(final String sql) {
		final Translator translator = text -> {
			final String translated = map.get(text);
			// Exact-case lookup; any word not in the map is returned as is.
			return translated != null ? translated : text;
		};
		try {
			return TextUtils.replaceWordsAndSeparators(sql, translator);
		} catch (final ParseException e) {
			// Parse failures from the word scanner are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

}

/*
 * Adapts SQL for PostgreSQL: a leading SELECT * FROM is qualified with the table name,
 * CHAR_LENGTH, OCTET_LENGTH and ROWID words are mapped through a fixed map, then IDENTITY text is
 * replaced with SERIAL.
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
	private final Map<String, String> map = new HashMap<String, String>(5);

	private PostgreSqlSqlPreprocessor() {
		CollectionUtils.putUniqueKey(map, "CHAR_LENGTH", "LENGTH");
		CollectionUtils.putUniqueKey(map, "OCTET_LENGTH", "LENGTH");
		CollectionUtils.putUniqueKey(map, "ROWID", "CTID");
	}

	public String process(final String sql) {
		final String res = filterSelect(sql);
		final Translator translator = text -> {
			final String translated = map.get(text);
			// Exact-case lookup; unmapped words pass through unchanged.
			return translated != null ? translated : text;
		};
		final String translated;
		try { translated = TextUtils.replaceWordsAndSeparators(res, translator); }
		catch (final ParseException e) { throw new RuntimeException(e); }
		// Applied last, after the word map has run on the whole statement.
		final String nonIdentity = TextUtils.replaceAll(translated, "IDENTITY", "SERIAL");
		return nonIdentity;
	}

	private static String filterSelect(final String sql) {
		final StringTokenizer tokenizer = new StringTokenizer(sql);
		try {
			final String select = tokenizer.nextToken();
			if (!select.equalsIgnoreCase("SELECT")) return sql;
			final String star = tokenizer.nextToken();
			if (!star.equalsIgnoreCase("*")) return sql;
			final String from = tokenizer.nextToken();
			if (!from.equalsIgnoreCase("FROM")) return sql;
			final String table = tokenizer.nextToken();
			// Always prefixes with the table token even when an alias follows; e.g. SELECT * FROM
			// t x WHERE y becomes SELECT t.* FROM t x WHERE y.
			String res = "SELECT " + table + ".* FROM " + table;
			while (tokenizer.hasMoreTokens()) res += ' ' + tokenizer.nextToken();
			return res;
		} catch (final NoSuchElementException e) {
			// Fewer than four tokens leave the SQL as given.
			return sql;
		}
	}
}

/*
 * Rewrites SQL text for Oracle through one shared instance. A leading "SELECT * FROM table"
 * becomes "SELECT table.* FROM table". Then every CHAR_LENGTH or OCTET_LENGTH word is replaced by
 * LENGTH. The map is filled once in the private constructor and only read afterwards.
 */
package nl.ixvodex.fews.system.data.jdbc.oracle;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.SqlPreprocessor;
import nl.ixvodex.util.text.Translator;

public final class OracleSqlPreprocessor implements SqlPreprocessor {
	public static final OracleSqlPreprocessor INSTANCE = new OracleSqlPreprocessor();

	private final Map<String, String> map = new HashMap<>(5);

	private OracleSqlPreprocessor() {
		CollectionUtils.putUniqueKey(map, "CHAR_LENGTH", "LENGTH");
		CollectionUtils.putUniqueKey(map, "OCTET_LENGTH", "LENGTH");
	}

	public String process(final String sql) {
		final String res = filterSelect(sql);
		// HashMap lookup is case-sensitive, so only the upper-case spellings are translated; any
		// other word is returned unchanged.
		final Translator translator = text -> {
			final String translated = map.get(text);
			return (translated != null) ? translated : text;
		};
		try {
			return TextUtils.replaceWordsAndSeparators(res, translator);
		} catch (final ParseException e) {
			// process declares no checked exceptions, so a parse failure surfaces as a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Example: "select * from T where x=1" becomes "SELECT T.* FROM T where x=1". Tokens are
	 * rejoined with single spaces, so newlines and repeated blanks collapse. Text with fewer than
	 * four tokens throws NoSuchElementException and is returned untouched.
	 */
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
			String res = "SELECT " + table + ".* FROM " + table;
			while (tokenizer.hasMoreTokens()) res += ' ' + tokenizer.nextToken();
			return res;
		} catch (final NoSuchElementException e) {
			return sql;
		}
	}
}

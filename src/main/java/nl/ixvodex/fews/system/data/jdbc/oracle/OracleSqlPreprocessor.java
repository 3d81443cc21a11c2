/*
 * Rewrites SQL for Oracle in two passes: a leading SELECT * FROM is qualified with the table or
 * its alias, then CHAR_LENGTH and OCTET_LENGTH words become LENGTH.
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
	private final Map<String, String> map = new HashMap<String, String>(5);
	// words that may follow the table name and are not a table alias
	private static final String CLAUSE_KEYWORDS = "(?i)WHERE|GROUP|ORDER|HAVING|CONNECT|START|UNION|INTERSECT|MINUS|FOR"
			+ "|JOIN|INNER|LEFT|RIGHT|FULL|CROSS|NATURAL|PARTITION|SAMPLE|AS|WITH|OFFSET|FETCH|MODEL";

	private OracleSqlPreprocessor() {
		CollectionUtils.putUniqueKey(map, "CHAR_LENGTH", "LENGTH");
		CollectionUtils.putUniqueKey(map, "OCTET_LENGTH", "LENGTH");
	}

	public String process(final String sql) {
		final String res = filterSelect(sql);
		// Exact, case-sensitive lookup, so a lowercase char_length passes through unchanged.
		final Translator translator = text -> {
			final String translated = map.get(text);
			if (translated != null) return translated;
			return text;
		};
		try { return TextUtils.replaceWordsAndSeparators(res, translator); }
		catch (final ParseException e) { throw new RuntimeException(e); }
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
			// A missing alias or next token reads as empty, so SELECT * FROM t still becomes
			// SELECT t.* FROM t.
			String alias = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
			String after = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
			// An alias starts with a letter or quote and is no clause keyword; e.g. SELECT * FROM
			// LOC l WHERE x=1 becomes SELECT l.* FROM LOC l WHERE x=1, while WHERE in that slot
			// would not count.
			boolean aliased = alias.matches("[\\p{L}\"][\\w$#\"]*,?") && !alias.matches(CLAUSE_KEYWORDS);
			// A comma next to the table or alias means a table list, which one prefix cannot
			// cover, so the SQL is kept.
			if (table.indexOf(',') >= 0 || alias.startsWith(",")
					|| (aliased && (alias.endsWith(",") || after.startsWith(","))))
				return sql;
			String res = "SELECT " + (aliased ? alias : table) + ".* FROM " + table;
			if (alias.length() > 0)
				res += " " + alias;
			if (after.length() > 0)
				res += " " + after;
			while (tokenizer.hasMoreTokens()) res += ' ' + tokenizer.nextToken();
			return res;
		} catch (final NoSuchElementException e) {
			return sql;
		}
	}
}

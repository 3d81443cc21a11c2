/*
 * Rewrites SQL text for Derby. Each word or separator token found in a fixed map is swapped for
 * its Derby form, and then every IDENTITY is expanded into a generated integer identity column.
 */
package nl.ixvodex.fews.system.data.jdbc.derby;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.SqlPreprocessor;
import nl.ixvodex.util.text.Translator;

public final class DerbySqlPreprocessor implements SqlPreprocessor {


	/**
	 * Keys match tokens exactly and case-sensitively, so maxvalue and maxValue need separate
	 * entries. For example, a LONGVARCHAR column becomes CLOB.
	 */
	private final Map<String, String> map = new HashMap<String, String>(11);

	public static DerbySqlPreprocessor create() {
		return new DerbySqlPreprocessor();
	}

	private DerbySqlPreprocessor() {
		CollectionUtils.putUniqueKey(map, "LONGVARBINARY", "BLOB");
		CollectionUtils.putUniqueKey(map, "LONGVARCHAR", "CLOB");
		CollectionUtils.putUniqueKey(map, "TINYINT", "SMALLINT");
		CollectionUtils.putUniqueKey(map, "maxvalue", "\"maxValue\"");
		CollectionUtils.putUniqueKey(map, "maxValue", "\"maxValue\"");
		CollectionUtils.putUniqueKey(map, "(maxValue)", "\"(maxValue)\"");
		CollectionUtils.putUniqueKey(map, "maxValue=?", "\"maxValue\"=?");
		CollectionUtils.putUniqueKey(map, "OCTET_LENGTH", "LENGTH");
	}

	public String process(final String sql) {

		// Tokens with no map entry come back unchanged.
		final Translator translator = text -> {
			final String translated = map.get(text);
			if (translated != null) return translated;
			return text;
		};

		final String modSql;
		try {
			modSql = TextUtils.replaceWordsAndSeparators(sql, translator);
		}
		catch (ParseException e) {
			// process declares no checked exception, so the parse failure is rethrown unchecked.
			throw new RuntimeException(e);
		}

		// This is a text replacement done after token translation, so IDENTITY needs no map entry.
		return TextUtils.replaceAll(
			modSql,
			"IDENTITY",
			"INTEGER GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)");
	}

}

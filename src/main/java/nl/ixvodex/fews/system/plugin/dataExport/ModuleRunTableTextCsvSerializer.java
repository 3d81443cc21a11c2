/*
 * The table's bytes are read through content.consume as a DBase result set, and serialize writes
 * the column labels and then each row, passing every field through getValue and then quote.
 * getValue chooses the text by the column's SQL type, and quote adds CSV quoting only when a value
 * needs it.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.runs.ModuleRunTable;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.dbase.DBaseResultSet;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;

/**
 * Writes a module run table (stored as a DBase table, see ImportCsvModuleRunTablesActivity) as CSV:
 * a line with the column names, then a line per row. Dates are written as yyyy-MM-dd HH:mm:ss in the
 * time zone; a value holding a comma, quote or line break is quoted.
 */
public class ModuleRunTableTextCsvSerializer implements TextSerializer<ModuleRunTable> {

	/**
	 * Built once per serializer with US locale, so every date column of every row is written in
	 * the same zone.
	 */
	private final FastDateFormat dateFormat;

	public ModuleRunTableTextCsvSerializer(TimeZone timeZone) {
		this.dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", timeZone, Locale.US, null);
	}

	@Override
	public void serialize(ModuleRunTable content, LineWriter lineWriter, String virtualFileName) throws Exception {
		content.consume(input -> {
			// Stored times are read as GMT; the constructor's zone only affects the output text.
			try (ExtendedResultSet set = new DBaseResultSet(new DBaseFileReader(input, content.getName() + ".dbz", StandardCharsets.UTF_8, TimeZoneUtils.GMT))) {
				ResultSetMetaData metaData = set.getMetaData();
				int columnCount = metaData.getColumnCount();
				StringBuilder line = new StringBuilder();
				for (int i = 1; i <= columnCount; i++) {
					if (i > 1) line.append(',');
					line.append(quote(metaData.getColumnLabel(i)));
				}
				lineWriter.writeLine(line.toString());
				while (set.next()) {
					// One builder serves all rows, so it must be cleared or the previous row would
					// be repeated.
					line.setLength(0);
					for (int i = 1; i <= columnCount; i++) {
						if (i > 1) line.append(',');
						line.append(quote(getValue(set, metaData, i)));
					}
					lineWriter.writeLine(line.toString());
				}
			}
		});
	}

	private String getValue(ExtendedResultSet set, ResultSetMetaData metaData, int column) throws Exception {
		int type = metaData.getColumnType(column);
		if (type == Types.DATE || type == Types.TIMESTAMP) {
			// Long.MIN_VALUE is the default for an empty date and becomes an empty field.
			long time = set.getTimeStampAsMillis(column, Long.MIN_VALUE);
			return time == Long.MIN_VALUE ? "" : dateFormat.format(time);
		}
		String value;
		switch (type) {
			case Types.BOOLEAN, Types.BIT -> value = Boolean.toString(set.getBoolean(column));
			case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT -> value = Long.toString(set.getLong(column));
			case Types.REAL, Types.FLOAT, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL -> value = Double.toString(set.getDouble(column));
			default -> value = set.getString(column);
		}
		// wasNull is checked after the read, so a null number gives an empty field rather than the
		// primitive default.
		return set.wasNull() || value == null ? "" : value;
	}

	private static String quote(String value) {
		// For example, a,b becomes "a,b" and say "hi" becomes "say ""hi""", with each inner quote
		// doubled.
		if (value.indexOf(',') == -1 && value.indexOf('"') == -1 && value.indexOf('\n') == -1 && value.indexOf('\r') == -1) return value;
		return '"' + value.replace("\"", "\"\"") + '"';
	}
}

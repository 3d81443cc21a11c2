package nl.ixvodex.util.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The column labels of the result sets of one sql, looked up ignoring case. The data source
 * caches one instance per sql, so the metadata is read once.
 */
public final class ResultSetColumnNames {
	private final Map<String, Integer> indexes;

	public ResultSetColumnNames(final ExtendedResultSet resultSet) throws SQLException {
		final ResultSetMetaData metaData = resultSet.getMetaData();
		final int count = metaData.getColumnCount();
		indexes = new HashMap<String, Integer>(count * 2);
		for (int i = 1; i <= count; i++) {
			final String label = metaData.getColumnLabel(i);
			if (label == null) continue;
			// The first column with a label wins, as in ResultSet.findColumn.
			indexes.putIfAbsent(label.toUpperCase(Locale.ROOT), i);
		}
	}

	/** The 1-based column index, or -1 when there is no column with this label. */
	public int find(final String columnLabel) {
		final Integer index = indexes.get(columnLabel.toUpperCase(Locale.ROOT));
		return index == null ? -1 : index;
	}
}

/*
 * Finds the zero-based rows of a result set whose named text or integer column holds one of the
 * given values, and also includes an optional initial row. Rows are kept sorted and without
 * duplicates in a TreeSet. The cursor is rewound before and after the scan, so the caller can read
 * the result set again from the start.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.TextUtils;

public class RowSelector {
	private final TreeSet<Integer> matchingRows = new TreeSet<>();

	public RowSelector() {
	}

	public void calculateMatchingRows(final ResultSet resultSet, final Set<String> values, final int initialRow, final String matchColumnName) throws SQLException {
		matchingRows.clear();
		resultSet.beforeFirst();

		int rowCount = 0;
		// Integer.MIN_VALUE means no initial row; any other value is added unchecked, even if it
		// lies beyond the last row.
		if (initialRow != Integer.MIN_VALUE) {
			addMatchingRow(initialRow);
		}
		while (resultSet.next()) {
			rowCount++;
			// Every column is examined, but only the column whose name equals matchColumnName can
			// match.
			for (int columnIndex = 0; columnIndex < resultSet.getMetaData().getColumnCount(); columnIndex++) {
				int columnType = resultSet.getMetaData().getColumnType(columnIndex + 1);
				String columnName = resultSet.getMetaData().getColumnName(columnIndex + 1);
				boolean isMatchColumnName = columnName != null && columnName.equals(matchColumnName);
				if (SqlUtils.isTextColumn(columnType)
						&& isMatchColumnName
						&& values.contains(resultSet.getString(columnIndex + 1))) {
					addMatchingRow(rowCount - 1);
					// With a single value to look for, the rest of this row's columns are skipped
					// after a text match.
					if (values.size() == 1) {
						break;
					}
				}
				for (String value : values) {
					// Values that do not parse as a long get the Long.MAX_VALUE sentinel and never
					// match an integer column. For example, "42" matches a row whose integer id
					// column holds 42.
					final long longValue = TextUtils.tryParseLong(value, Long.MAX_VALUE);
					if ((longValue != Long.MAX_VALUE &&
							SqlUtils.isIntegerColumn(columnType) &&
							isMatchColumnName &&
							resultSet.getLong(columnIndex + 1) == longValue)) {
						addMatchingRow(rowCount - 1);
						break;
					}
				}
			}
		}
		// Rewinds again so the result set can be read from its first row.
		resultSet.beforeFirst();
	}

	private void addMatchingRow(final Integer rowCount) {
		matchingRows.add(rowCount);
	}

	public int getFirstSelectedRow() {
		final int index;
		if (!matchingRows.isEmpty()) {
			index = matchingRows.first();
		} else {
			index = -1;
		}
		return index;
	}

	/**
	 * The list is in ascending row order, because it is copied from the sorted set.
	 */
	public List<Integer> getSelectedRows() {
		return Collections.unmodifiableList(List.copyOf(matchingRows));
	}
}

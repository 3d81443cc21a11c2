package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Collects the 0-based positions of result-set rows that match any search value. The TreeSet keeps
 * them sorted and without duplicates.
 */
public class RowSelector {
    private final TreeSet<Integer> matchingRows = new TreeSet<>();

    /**
     * Needs a scrollable result set, because the cursor is rewound before and after the scan. Row
     * indexes count from 0 in result-set order.
     */
    public void calculateMatchingRows(final ResultSet resultSet,
                                      final Set<String> searchValues,
                                      final int selectedRow)
            throws SQLException {
        matchingRows.clear();
        resultSet.beforeFirst();
        int rowIndex = 0;
        // Integer.MIN_VALUE means no selection. An existing selection is kept even if that row
        // matches nothing.
        if (selectedRow != Integer.MIN_VALUE) { // A row is already selected
            addMatchingRow(selectedRow);
        } // End if selectedrow exists
        // Look for search values in all columns of each row of this resultSet
        for (; resultSet.next(); rowIndex++)
            for (int columnIndex = 0; columnIndex < resultSet.getMetaData().getColumnCount(); columnIndex++) {
                final int columnType = resultSet.getMetaData().getColumnType(columnIndex + 1);
                // Text cells match only on exact, case-sensitive equality with a whole search
                // value.
                if (SqlUtils.isTextColumn(columnType) && searchValues.contains(resultSet.getString(columnIndex + 1))) {
                    addMatchingRow(rowIndex);
                    if (searchValues.size() == 1)
                        break; // This row already contains the one search value, go to next row
                } // End check for text column
                for (final String searchValue : searchValues) { // Convert search value to integer value
                    // Long.MAX_VALUE marks a value that cannot be parsed, so a search value of
                    // exactly that number is treated as non-numeric.
                    final long value = TextUtils.tryParseLong(searchValue, Long.MAX_VALUE);
                    if (value == Long.MAX_VALUE || !SqlUtils.isIntegerColumn(columnType)) // Skip not an integer value
                        continue;
                    // getLong returns 0 for SQL NULL, so a search value of "0" also matches empty
                    // integer cells.
                    if (resultSet.getLong(columnIndex + 1) == value) {
                        addMatchingRow(rowIndex);
                        // Leaves only the search-value loop; the remaining columns of this row are
                        // still checked.
                        break; // This is an integer column that contains a search value; go to next column
                    } // End check for integer value match found
                } // End loop over search values
            } // End loop over columns
        // Rewinds so the caller can iterate the result set again from the start.
        resultSet.beforeFirst();
    }

    private void addMatchingRow(final Integer row) {
        matchingRows.add(row);
    }

    public int getFirstSelectedRow() {
        // Returns -1 when nothing matched.
        return !matchingRows.isEmpty() ? matchingRows.first() : -1;
    }

    public List<Integer> getSelectedRows() {
        // Returns a snapshot, so later recalculations do not change an already returned list.
        return Collections.unmodifiableList(List.copyOf(matchingRows));
    }
}

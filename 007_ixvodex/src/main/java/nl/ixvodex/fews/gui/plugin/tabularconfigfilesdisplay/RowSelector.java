/*
 * Finds which rows of a scrollable JDBC result set hold a given value in any column, and keeps
 * their zero-based indices so a table can select them; the getters only reflect a search after
 * calculateMatchingRows has run.
 */
package nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.TextUtils;

public class RowSelector {
    /**
     * Zero-based row indices of the last search, in result-set order; each row appears at most
     * once because the column loop breaks on its first hit.
     */
    private final List<Integer> matchingRows = new ArrayList<Integer>();

    public void calculateMatchingRows(ResultSet resultSet, String value) throws SQLException {
        matchingRows.clear();
        // Rewinds first so a cursor left anywhere is scanned from the top; beforeFirst needs a
        // scrollable result set.
        resultSet.beforeFirst();
        int rowNumber = 0;
        while (resultSet.next()) {
            rowNumber++;
            for (int columnIndex = 0; columnIndex < resultSet.getMetaData().getColumnCount(); columnIndex++) {
                int columnType = resultSet.getMetaData().getColumnType(columnIndex + 1);
                if (SqlUtils.isTextColumn(columnType)) {
                    String text = resultSet.getString(columnIndex + 1);
                    if (value.equals(text)){
                        addMatchingRow(rowNumber-1);
                        break;
                    }
                } else {
                    // Non-text columns are compared as integers; a value that does not parse, or
                    // that parses to Integer.MIN_VALUE itself, counts as no number and skips the
                    // column. E.g. value "7" matches an INTEGER column holding 7 in the third row,
                    // adding index 2.
                    final int noNumber = Integer.MIN_VALUE;
                    int numberValue = TextUtils.tryParseInteger(value, noNumber);
                    if (numberValue == noNumber){
                        continue;
                    }
                    if (columnType != Types.INTEGER
                            && columnType != Types.SMALLINT
                            && columnType != Types.TINYINT) {
                        continue;
                    }
                    if (resultSet.getInt(columnIndex + 1) == numberValue) {
                        addMatchingRow(rowNumber-1);
                        break;
                    }
                }
            }
        }
        // Rewinds again so the caller can iterate the same result set from the start.
        resultSet.beforeFirst();
    }

    private void addMatchingRow(Integer rowIndex) {
        matchingRows.add(rowIndex);
    }

    public int getFirstSelectedRow() {
        if (matchingRows == null || matchingRows.isEmpty()) {
            return -1;
        }
        return matchingRows.get(0);
    }

    /**
     * Returns the internal list itself, so its contents change on the next calculateMatchingRows
     * call.
     */
    public List<Integer> getSelectedRows() {
        return matchingRows;
    }
}

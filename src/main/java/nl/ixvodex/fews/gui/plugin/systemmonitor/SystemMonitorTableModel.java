package nl.ixvodex.fews.gui.plugin.systemmonitor;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the system monitor tables. Renderers map the row they paint to the model row
 * through getRowIndex; the model keeps its rows in model order, so the two are the same.
 */
public class SystemMonitorTableModel extends DefaultTableModel {

    public SystemMonitorTableModel(Object[] columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    // (used by explorer: HeaderListener, ImportStatusPanel): sorts the rows in place on the column;
    // empty cells first, numbers by value, other comparable values by compareTo, the rest by text
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sortByColumn(final int column, boolean ascending) {
        java.util.Comparator<Object> comparator = (row1, row2) -> {
            Object value1 = ((java.util.Vector) row1).get(column);
            Object value2 = ((java.util.Vector) row2).get(column);
            if (value1 == null) return value2 == null ? 0 : -1;
            if (value2 == null) return 1;
            if (value1 instanceof Number && value2 instanceof Number)
                return Double.compare(((Number) value1).doubleValue(), ((Number) value2).doubleValue());
            if (value1 instanceof Comparable && value1.getClass().isInstance(value2))
                return ((Comparable) value1).compareTo(value2);
            return value1.toString().compareTo(value2.toString());
        };
        ((java.util.Vector) dataVector).sort(ascending ? comparator : comparator.reversed());
        fireTableDataChanged();
    }

    public int getRowIndex(int row) {
        return row;
    }
}

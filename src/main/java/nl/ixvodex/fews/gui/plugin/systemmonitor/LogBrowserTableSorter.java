package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts a LogBrowserTableModel by reordering its row index array; the row data stay in place.
 * Empty cells come first, and the sort is stable, so rows with equal values keep their order.
 */
public class LogBrowserTableSorter {

    private final LogBrowserTableModel model;

    public LogBrowserTableSorter(LogBrowserTableModel model) {
        this.model = model;
    }

    public void sort(final int column, boolean ascending) {
        int[] indexes = model.getIndexes();
        Integer[] rows = new Integer[indexes.length];
        for (int i = 0; i < indexes.length; i++) rows[i] = indexes[i];

        Comparator<Integer> comparator = new Comparator<Integer>() {
            public int compare(Integer row1, Integer row2) {
                return compareValues(model.getValueAtRowIndex(row1, column), model.getValueAtRowIndex(row2, column));
            }
        };
        Arrays.sort(rows, ascending ? comparator : comparator.reversed());
        for (int i = 0; i < rows.length; i++) indexes[i] = rows[i];
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object value1, Object value2) {
        if (value1 == null) return value2 == null ? 0 : -1;
        if (value2 == null) return 1;
        if (value1 instanceof Number && value2 instanceof Number)
            return Double.compare(((Number) value1).doubleValue(), ((Number) value2).doubleValue());
        if (value1 instanceof Comparable && value1.getClass().isInstance(value2))
            return ((Comparable) value1).compareTo(value2);
        return value1.toString().compareTo(value2.toString());
    }
}

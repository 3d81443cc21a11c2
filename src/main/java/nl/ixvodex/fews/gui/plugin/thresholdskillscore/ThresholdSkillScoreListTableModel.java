/*
 * Shows an array of threshold skill score events as a read-only Swing table with seven typed
 * columns, passing each view row through an optional permutation array. Rows come in through
 * setRows, getValueAt reads cells, and getObjectAtRow returns the event behind a view row. Sorting
 * goes to a JTableSorterListTable created on first use, after which the model fires a full
 * data-changed event. The last column and direction are kept so that sort can apply them again.
 * Replacing or clearing rows drops the permutation, so rows then appear in array order until they
 * are sorted again.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class ThresholdSkillScoreListTableModel extends AbstractTableModel {
    /**
     * When non-null, view row i shows items[indexes[i]]; null means array order.
     */
    int[] indexes;
    JTableSorterListTable sorter;
    private int numCols;
    private int numRows;
    private String[] columnNames;
    private Object[] items;
    /**
     * -1 means no sort has been asked for, so sort() does nothing.
     */
    private int sortedColumn = -1;
    private boolean sortAscent = false;

    public ThresholdSkillScoreListTableModel(String[] columnNames) throws IllegalArgumentException {
        super();
        if(columnNames == null) {
            throw new IllegalArgumentException("Argument 'columnNames' is null.");
        }
        numRows = 0;
        numCols = columnNames.length;
        this.columnNames = columnNames;
        items = new Object[]{};
    }

    public void setRows(Object[] items){
        if(items == null) {
            throw new IllegalArgumentException("Argument 'items' is null.");
        }
        // The old permutation may be sized for the previous array, so it is discarded.
        indexes = null;
        numRows = items.length;
        this.items = items;
    }

    public void removeRows(){
        indexes = null;
        numRows = 0;
        items = new Object[]{};
    }

    public int getColumnCount() {
        return numCols;
    }

    public int getRowCount() {
        return numRows;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        int rowIndex = row;
        if (indexes != null) {
            rowIndex = indexes [row];
        }
        Object obj = getItemValue(rowIndex, col);
        return obj;
    }

    public void sort() {
        // Applies the remembered column and direction again, for example after setRows has reset
        // the order.
        if (sortedColumn > -1) {
            sortByColumn(sortedColumn, sortAscent);
        }
    }

    public void sortByColumn(int column, boolean isAscent) {
        sortedColumn = column;
        sortAscent = isAscent;
        // Created once and reused for later sorts.
        if (sorter == null) {
            sorter = new JTableSorterListTable(this);
        }
        sorter.sort(column, isAscent);
        fireTableDataChanged();
    }

    public int[] getIndexes() {
        int n = getRowCount();
        // Reuses the current permutation only when its length matches the row count; otherwise it
        // builds the identity, so 3 rows give [0, 1, 2]. The model returns its own field, so
        // writes into it change what getValueAt shows: with [2, 0, 1], view row 0 shows item 2.
        if (indexes != null && indexes.length == n) {
            return indexes;
        }
        indexes = new int[n];
        for (int i = 0; i < n; i++) {    
            indexes[i] = i;
        }
        return indexes;
    }

    public int getRowIndex(int row) {
        int rowIndex = row;
        if (indexes != null) {
            rowIndex = indexes [row];
        }
        return rowIndex;
    }

    /**
     * Must agree with getItemValue: column 3 is an Integer, and columns 5 and 6 are Dates built
     * from millisecond longs.
     */
    public Class getColumnClass(int col) {
        switch (col) {
            case 0:
                return String.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return Integer.class;
            case 4:
                return String.class;
            case 5:
                return Date.class;
            case 6:
                return Date.class;
            default:
                return Object.class;
        }
    }

    private Object getItemValue(int rowIndex, int col) {
            // Each item must be a ThresholdSkillScoreEvent, or this cast throws
            // ClassCastException.
            ThresholdSkillScoreEvent item = (ThresholdSkillScoreEvent)items[rowIndex];
        switch(col) {
            case 0 : return item.getLocationName();
            case 1 : return item.getParameterId();
            case 2 : return item.getThresholdId();
            case 3 : return new Integer(item.getThresholdTypeAndCrossingDirectionInteger());
            case 4 : return item.getTimeSeriesType().getName();
            case 5 : return new Date(item.getEventTime());
            case 6 : return new Date(item.getTaskRunTimeZero());
            // Any column past 6 yields an empty string.
            default : return "";
        }
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public Object getObjectAtRow(int row) {
        // Maps the view row to its array position first, so the event returned is the one whose
        // fields getValueAt shows.
        return items[getRowIndex(row)];
    }
}

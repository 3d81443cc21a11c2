/*
 * Backs a read-only Swing table of threshold crossings, one TableRowTab3 per item, where columns
 * can be hidden and rows reordered. getNumber turns a view column into a model column by skipping
 * hidden ones. The indexes permutation turns a view row into an item index. getItemValue then
 * builds each cell, adding time and datum offsets and resolving threshold names through the
 * ThresholdGroups. setItems swaps the data and reapplies the last sort.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;

public class TableModelTab3 extends AbstractTableModel {

    private String[] columnNames;
    private Object[] items;
    /**
     * One flag per entry of columnNames; the constructor rejects arrays of different lengths.
     */
    private boolean[] columnVisibility;
    private ThresholdGroups thresholdGroups;

    /**
     * Maps view row to item index; null means rows appear in item order.
     */
    int[] indexes;
    JTableSorterTab3 sorter;
    /**
     * Kept so setItems can reapply the same order; before any sort they hold the defaults 0 and
     * false.
     */
    private int lastSortedColumn;
    private boolean lastAscent;


    public TableModelTab3(String[] columnNames, boolean[] columnVisibility, Object[] items,ThresholdGroups thresholdGroups) throws
            IllegalArgumentException {
        this.columnNames = null;
        this.items = null;
        this.columnVisibility = null;

        if (columnNames == null) {
            throw new IllegalArgumentException("Argument 'columnNames' is null.");
        }

        if (columnVisibility == null) {
            throw new IllegalArgumentException("Argument 'columnVisibility' is null.");
        }

        if (items == null) {
            throw new IllegalArgumentException("Argument 'items' is null.");
        }

        if (thresholdGroups == null) {
            throw new IllegalArgumentException("Argument 'thresholdGroups' is null.");
        }

        if (columnNames.length != columnVisibility.length) {
            throw new IllegalArgumentException(
                    "Arguments 'columnNames' and 'columnVisibility' must have the same length !");
        }

        // The arrays are kept by reference, not copied, so later changes by the caller show in the
        // table.
        this.columnNames = columnNames;
        this.columnVisibility = columnVisibility;
        this.items = items;
        this.thresholdGroups = thresholdGroups;
    }

    /**
     * The do-while adds one to n for each hidden column among the first n, growing n as it goes,
     * and the for loop then skips hidden columns at n. Example: visibility {true, false, true}
     * with col 1 leaves n at 1 after the first loop, then 2 after skipping hidden column 1. col
     * must be below getColumnCount(), or the scan runs past the array.
     */
    protected int getNumber(int col) {
        int n = col;
        int i = 0;
        do {
            if (!columnVisibility[i]) n++;
        }
        while (++i < n);

        for (; !columnVisibility[n]; n++)
            ;
        return n;
    }

    public int getColumnCount() {
        int n = 0;
        for (int i = 0; i < columnNames.length; i++) {
            if (columnVisibility[i]) n++;
        }
        return n;
    }

    public int getRowCount() {
        return items.length;
    }

    public String getColumnName(int col) {
        return columnNames[getNumber(col)];
    }

    public Object getValueAt(int row, int col) {
        int rowIndex = row;
        if (indexes != null) {
            rowIndex = indexes[row];
        }
        Object obj = getItemValue(rowIndex, getNumber(col));
        return obj;
    }

    /**
     * The sorter is created on first use and gets this model; the full data change makes the view
     * redraw in the new order.
     */
    public void sortByColumn(int column, boolean isAscent) {
        if (sorter == null) {
            sorter = new JTableSorterTab3(this);
        }
        lastSortedColumn = column;
        lastAscent = isAscent;
        sorter.sort(column, isAscent);
        fireTableDataChanged();
    }

    /**
     * Returns the live array, not a copy, so a caller may reorder it in place; it is rebuilt as
     * 0..n-1 when missing or when the row count changed.
     */
    public int[] getIndexes() {
        int n = getRowCount();
        if (indexes != null && indexes.length == n) return indexes;

        indexes = new int[n];
        for (int i = 0; i < n; i++)
            indexes[i] = i;
        return indexes;
    }

    /**
     * Searches in view order and returns the view row whose item equals value, or -1.
     */
    public int getRow(Object value) {
        for (int row = 0; row < getRowCount(); row++) {
            Object item = getObjectAtRow(row);
            if (item.equals(value)) return row;
        }
        return -1; //didn't find
    }

    public int getRowIndex(int row) {
        int rowIndex = row;
        if (indexes != null) {
            rowIndex = indexes[row];
        }
        return rowIndex;
    }

    /**
     * Keyed by model column and matching getItemValue: column 2 is a Date, 4 and 5 are Floats.
     */
    public Class getColumnClass(int col) {
        final int colNumber = getNumber(col); //convert different model column number
        switch (colNumber) {
        case 0:
            return String.class;
        case 1:
            return String.class;
        case 2:
            return Date.class;
        case 3:
            return String.class;
        case 4:
            return Float.class;
        case 5:
            return Float.class;
        case 6:
            return String.class;
        case 7:
            return String.class;
        }
        // default class
        return Object.class;
    }

    private Object getItemValue(int rowIndex, int col) {
        TableRowTab3 item = (TableRowTab3)items[rowIndex];
        Crossing crossing = null;
        LevelThreshold threshold = null;
        switch (col) {
        case 0:
            return item.getLocationId();
        case 1:
            return item.getLocationName();
        case 2: {
            // Row time plus the crossing's time offset, in milliseconds for Date.
            return new Date(item.getTime() + item.getTimeOffset());
        }
        case 3: {
            return item.getParameterName();
        }
        case 4: {
            return new Float(item.getValue() + item.getDatumOffset());
        }
        case 5: {
            // The crossing's own value, shifted by the same datum offset as column 4.
            return new Float(item.getCrossing().getValue() + item.getDatumOffset());
        }
        case 6: {
            crossing = item.getCrossing();
            threshold = thresholdGroups.getLevelThreshold(crossing.getThresholdId());
            return threshold.getName();
        }
        case 7: {
            return "";
        }
        }
        return "";
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public Object getObjectAtRow(int row) {
        return items[getRowIndex(row)];
    }

    public Object[] getObjects(int[] rows) {
        Object[] objects = new Object[rows.length];
        for (int i = 0; i < objects.length; i++)
            objects[i] = getObjectAtRow(rows[i]);
        return objects;
    }


    public void setItems(Object[] items) {
        if (items == null) {
            throw new IllegalArgumentException(
                    "Argument 'items' is null.");
        }
        this.items = items;
        // Cleared so getIndexes builds a fresh order sized for the new items before the sort runs
        // again.
        indexes = null;//when setitems,reset the indexes table too.
        sortByColumn(lastSortedColumn, lastAscent);
    }

    public TableRowTab3 getTableRowData(int row){
    	TableRowTab3 rowItem = (TableRowTab3) this.getObjectAtRow(row);
    	return rowItem;
    }

}

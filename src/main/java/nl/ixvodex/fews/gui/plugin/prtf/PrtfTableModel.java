/*
 * Table model that passes every cell read and write through a row permutation array, so a sorter
 * can reorder rows without moving the stored data. getIndexes rebuilds an identity mapping
 * whenever the row count changes. sortByColumn creates a PrtfTableSorter on first use, sorts, and
 * notifies listeners. Cells are read-only except column 2 and the "all locations" row of column 3.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import javax.swing.table.DefaultTableModel;

public class PrtfTableModel extends DefaultTableModel {
    /**
     * Maps a view row to a stored row; it is rebuilt as an identity mapping when it is null or its
     * length is out of date.
     */
    private int[] indexes;
    private PrtfTableSorter sorter;

    public PrtfTableModel(String[] columns, Object[][] array) {
        super(array, columns);
    }

    public PrtfTableModel(String[] columns, int numRows) {
        super(columns, numRows);
    }

    public Class getColumnClass(int col)
    {
        // Uses the class of the value in view row 0 as the column type; a null cell gives Object.
        Object obj = getValueAt(0,col);
        if( obj != null ) return obj.getClass();
        else return Object.class;
    }

    /*
     * Column 3 is editable only for the "all locations" row; column 2 is always editable
     */
    public boolean isCellEditable(int row, int column) {
        if (column == 3) {
            if (((PrtfLocation) this.getValueAt(row, column)).getId().equals("all locations")) return true;
        }
        if (column == 2) return true; // allow user to change the runinfo
        return false;
    }

    public void setValueAt(Object aValue, int row, int column) {
        int rowIndex = row;
        final int[] indexes = getIndexes();
        // The mapping applies only to rows inside the array; a mapped index out of range drops the
        // mapping and writes to the raw row.
        if (indexes.length > row) {
            rowIndex = indexes[row];
            if (rowIndex >= indexes.length) {
                this.indexes = null;
                rowIndex = row;
            }
        }
        super.setValueAt(aValue, rowIndex, column);
    }

    public Object getValueAt(int row, int col) {
        int rowIndex = row;
        int[] indexes = getIndexes();
        if (indexes.length > row) {
            rowIndex = indexes[row];
            if (rowIndex >= indexes.length) {
                this.indexes = null;
                rowIndex = row;
            }
        }
        return super.getValueAt(rowIndex, col);
    }


    public void sortByColumn(int column, boolean isAscent) {
        if (sorter == null)
            sorter = new PrtfTableSorter(this);
        sorter.sort(column, isAscent);
        fireTableDataChanged();
    }

    /**
     * Get indexes array. If indexes are not valid will create new ones.
     * @return   int[] array of indexes
     */
    public int[] getIndexes() {
        // For example, after a row is added to a 3-row table the old array no longer matches the
        // count of 4, so it becomes [0,1,2,3] and any sort order is discarded.
        int n = super.getRowCount();
        if (indexes != null) {
            if (indexes.length == n) {
                return indexes;
            }
        }

        indexes = new int[n];
        for (int i = 0; i < n; i++) {
            indexes[i] = i;
        }

        return indexes;
    }

    /**
     * Get mapped row index for given row
     * @param  row
     * @return  row index mapped through indexes
     */
    public int getRowIndex(int row) {
        int rowIndex = row;
        int[] indexes = getIndexes();
        // Unlike getValueAt, this method has no row bounds check, so row must be below the row
        // count.
        rowIndex = indexes[row];
        if (rowIndex >= indexes.length) {
            this.indexes = null;
            return row;
        }
        return rowIndex;
    }

}

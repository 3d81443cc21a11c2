/*
 * Wraps a TableModel as a sorted view. Header clicks set the sort column and direction, and the
 * row order is worked out lazily into viewToModel. Every change in the wrapped model, and every
 * header click, drops that cached order and fires a change on this view, so the next row lookup
 * rebuilds it. Each row-based call maps its view row through modelIndex before it reaches the
 * wrapped model, while row count, column count, names and classes pass straight through.
 */
package nl.ixvodex.fews.configeditor.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorted view of a table model. A click on a column header sorts on that column, ascending first,
 * then descending, then back to model order. Cells are read and written in the wrapped model;
 * modelIndex maps a view row to its model row.
 */
public class TableSorter extends AbstractTableModel {
    private final TableModel tableModel;
    /**
     * Cached row order from view to model; null means it must be rebuilt before the next row
     * lookup.
     */
    private Integer[] viewToModel = null;
    /**
     * Model column index to sort on; it stays -1 until the first header click.
     */
    private int sortColumn = -1;
    /**
     * 1 is ascending, -1 descending and 0 model order; the value is used as a factor on each
     * comparison result.
     */
    private int direction = 0;

    public TableSorter(TableModel tableModel, JTableHeader tableHeader) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                viewToModel = null;
                // Rows 0 to Integer.MAX_VALUE with all columns are reported because any row may
                // have moved once the rows are sorted again. A header-row event is passed on as
                // one, so the table can rebuild its columns.
                fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow() == TableModelEvent.HEADER_ROW ? TableModelEvent.HEADER_ROW : 0, Integer.MAX_VALUE, TableModelEvent.ALL_COLUMNS));
            }
        });
        if (tableHeader != null) {
            tableHeader.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    JTableHeader header = (JTableHeader) e.getSource();
                    // getColumnIndexAtX returns -1 outside every column. The view column is then
                    // mapped to its model column, so sorting still works after the user reorders
                    // columns.
                    int viewColumn = header.getColumnModel().getColumnIndexAtX(e.getX());
                    if (viewColumn < 0) return;
                    int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
                    if (column != sortColumn) {
                        sortColumn = column;
                        direction = 1;
                    } else {
                        // Cycles from 1 to -1 to 0 and back to 1, so a third click on the same
                        // column restores model order.
                        direction = direction == 1 ? -1 : direction == -1 ? 0 : 1;
                    }
                    viewToModel = null;
                    fireTableDataChanged();
                }
            });
        }
    }

    public TableSorter(TableModel tableModel) {
        this(tableModel, null);
    }

    /** Header clicks on the given header sort this view too. */
    public void setTableHeader(JTableHeader tableHeader) {
        // Handles clicks the same way as the constructor's listener, but reads the column model
        // from the given header instead of from the event source.
        tableHeader.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int viewColumn = tableHeader.getColumnModel().getColumnIndexAtX(e.getX());
                if (viewColumn < 0) return;
                int column = tableHeader.getColumnModel().getColumn(viewColumn).getModelIndex();
                if (column != sortColumn) {
                    sortColumn = column;
                    direction = 1;
                } else {
                    direction = direction == 1 ? -1 : direction == -1 ? 0 : 1;
                }
                viewToModel = null;
                fireTableDataChanged();
            }
        });
    }

    public int modelIndex(int viewIndex) {
        return getViewToModel()[viewIndex];
    }

    private Integer[] getViewToModel() {
        if (viewToModel == null) {
            // Starts from the identity order 0 to n-1, so with direction 0 or no valid sort column
            // the view matches the model.
            int n = tableModel.getRowCount();
            Integer[] rows = new Integer[n];
            for (int i = 0; i < n; i++) rows[i] = i;
            // The bound check covers a model that has fewer columns than when the sort column was
            // clicked.
            if (direction != 0 && sortColumn >= 0 && sortColumn < tableModel.getColumnCount()) {
                // Arrays.sort on objects is stable, so rows with equal keys keep their model order
                // in both directions. Example: with direction -1, a compareValues result of 1
                // becomes -1 and the larger value comes first.
                Arrays.sort(rows, new Comparator<Integer>() {
                    public int compare(Integer r1, Integer r2) {
                        return direction * compareValues(tableModel.getValueAt(r1, sortColumn), tableModel.getValueAt(r2, sortColumn));
                    }
                });
            }
            viewToModel = rows;
        }
        return viewToModel;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object o1, Object o2) {
        // Nulls sort before every value. Comparable values whose class accepts the other value use
        // compareTo; all others compare their toString text, so Integer 10 against "9" compares
        // "10" with "9" and sorts first.
        if (o1 == null) return o2 == null ? 0 : -1;
        if (o2 == null) return 1;
        if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) return ((Comparable) o1).compareTo(o2);
        return o1.toString().compareTo(o2.toString());
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        // The row is a view row and is mapped before use; the column is passed on unchanged as a
        // model column.
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object aValue, int row, int column) {
        tableModel.setValueAt(aValue, modelIndex(row), column);
    }
}

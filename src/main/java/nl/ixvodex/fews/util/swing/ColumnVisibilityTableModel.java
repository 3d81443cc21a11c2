/*
 * indices maps each visible column position to a column of the wrapped model, keeping the wrapped
 * order, with -1 filling the unused tail. Every name, class and cell lookup goes through that map.
 * setHiddenColumns rebuilds the map from column names, and isColumnVisible searches it. Listeners
 * and fire calls go to the wrapped model, so events come from that model rather than from this
 * wrapper.
 */
package nl.ixvodex.fews.util.swing;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import nl.ixvodex.util.IntArrayUtils;

/**
 * {@link TableModel} wrapper in which columns can be made invisible.
 * Listeners and fired {@link TableModelEvent}s are passed as is to the wrapped model.
 */

public class ColumnVisibilityTableModel extends AbstractTableModel {
    final TableModel tableModel;
    /**
     * Length is fixed at the wrapped model's column count when this wrapper is constructed.
     */
    private final int[] indices;

    public TableModel getTableModel() {
        return tableModel;
    }

    public ColumnVisibilityTableModel(final TableModel tableModel) {
        this.tableModel = tableModel;
        indices = new int[tableModel.getColumnCount()];
        for (int i = 0, n = indices.length; i < n; i++) indices[i] = i;
    }

    public void setHiddenColumns(String[] hiddenColumns) {
        // An empty array restores the identity mapping and fires a structure change. The cast
        // requires the wrapped model to be an AbstractTableModel. The non-empty branch fires no
        // event.
        if (hiddenColumns.length == 0) {
            for (int i = 0, n = indices.length; i < n; i++) indices[i] = i;
            ((AbstractTableModel) tableModel).fireTableStructureChanged();
        } else {
            Set<String> hiddenColumnSet = new HashSet<String>();
            for (String hiddenColumn : hiddenColumns) hiddenColumnSet.add(hiddenColumn);

            int j = 0;
            // Example: for columns A, B, C, D with B hidden, indices becomes [0, 2, 3] and the
            // fill below appends -1.
            for (int i = 0, n = tableModel.getColumnCount(); i < n; i++)
                if (!hiddenColumnSet.contains(tableModel.getColumnName(i))) indices[j++] = i;

            Arrays.fill(indices, j, indices.length, -1);
        }
    }

    /**
     * Collected in a set, so duplicate names collapse and column order is not kept.
     */
    public String[] getHiddenColumns() {
        Set<String> hiddenColumns = new HashSet<String>();
        for (int i = 0, n = tableModel.getColumnCount(); i < n; i++)
            if (!isColumnVisible(i)) hiddenColumns.add(tableModel.getColumnName(i));
        //noinspection ToArrayCallWithZeroLengthArrayArgument
        return hiddenColumns.toArray(new String[hiddenColumns.size()]);
    }

    @Override
    public int getColumnCount() {
        // Example: 4 wrapped columns with one -1 slot give 3 visible columns.
        return tableModel.getColumnCount() - IntArrayUtils.count(indices, -1);
    }

    public boolean isColumnVisible(int col) {
        // col is a wrapped-model index, found by a linear search through the mapping.
        return IntArrayUtils.contains(indices, col);
    }

    @Override
    public int getRowCount() {
        return tableModel.getRowCount();
    }

    private int index(int column) {
        // A -1 slot, lying past the visible count, maps to wrapped column 0.
        return indices[column] == -1 ? 0 : indices[column];
    }

    @Override
    public String getColumnName(int columnIndex) {
        return tableModel.getColumnName(index(columnIndex));
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return tableModel.getColumnClass(index(columnIndex));
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return tableModel.isCellEditable(rowIndex, index(columnIndex));
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return tableModel.getValueAt(rowIndex, index(columnIndex));
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        tableModel.setValueAt(aValue, rowIndex, index(columnIndex));
    }

    @Override
    public void addTableModelListener(TableModelListener l) {
        // Listeners attach to the wrapped model, so the events they receive name that model as
        // their source.
        tableModel.addTableModelListener(l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        tableModel.removeTableModelListener(l);
    }

    @Override
    public void fireTableDataChanged() {
        if (tableModel instanceof AbstractTableModel) ((AbstractTableModel) tableModel).fireTableDataChanged();
    }

    @Override
    public void fireTableStructureChanged() {
        if (tableModel instanceof AbstractTableModel) ((AbstractTableModel) tableModel).fireTableStructureChanged();
    }

    @Override
    public void fireTableRowsInserted(int firstRow, int lastRow) {
        if (tableModel instanceof AbstractTableModel) ((AbstractTableModel) tableModel).fireTableRowsInserted(firstRow, lastRow);
    }

    @Override
    public void fireTableRowsUpdated(int firstRow, int lastRow) {
        if (tableModel instanceof AbstractTableModel) ((AbstractTableModel) tableModel).fireTableRowsUpdated(firstRow, lastRow);
    }

    @Override
    public void fireTableRowsDeleted(int firstRow, int lastRow) {
        if (tableModel instanceof AbstractTableModel) ((AbstractTableModel) tableModel).fireTableRowsDeleted(firstRow, lastRow);
    }

    @Override
    public void fireTableCellUpdated(int row, int column) {
        if (tableModel instanceof AbstractTableModel) ((AbstractTableModel) tableModel).fireTableCellUpdated(row, column);
    }

    @Override
    public void fireTableChanged(TableModelEvent e) {
        if (tableModel instanceof AbstractTableModel) ((AbstractTableModel) tableModel).fireTableChanged(e);
    }
}

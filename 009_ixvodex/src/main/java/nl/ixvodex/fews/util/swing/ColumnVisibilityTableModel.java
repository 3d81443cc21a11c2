/*
 * Wraps a TableModel as a view that hides columns by name and, for TabularConfigFilesTableModel
 * sources, optionally hides automatic columns. The indices array maps each view column to a model
 * column, and trailing -1 entries mark unused slots. update() rebuilds that mapping whenever a
 * visibility setting changes. Data calls are passed to the wrapped model through index(). Events
 * travel one way: fire* calls on this view go to the wrapped model, and its listener re-fires them
 * on this view with view column numbers.
 */
package nl.ixvodex.fews.util.swing;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.gui.plugin.tabularconfigfilesdisplay.TabularConfigFilesTableModel;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;

public final class ColumnVisibilityTableModel extends AbstractTableModel {
    final TableModel tableModel;
    /**
     * Example: with model columns A, B, C, D and B hidden, indices is [0, 2, 3, -1]. The array
     * length is fixed to the model's column count at construction.
     */
    private final int[] indices;

    public TableModel getTableModel() {
        return tableModel;
    }

    private Set<String> hiddenColumns = Collections.emptySet();
    private boolean automaticColumnsVisible = true;

    public ColumnVisibilityTableModel(TableModel tableModel) {
        this.tableModel = tableModel;
        int n = tableModel.getColumnCount();
        indices = new int[n];
        for (int i = 0, indicesLength = indices.length; i < indicesLength; i++)
            indices[i] = i;
        // Re-fires events from the wrapped model to this view's own listeners. The listener calls
        // super.fireTableChanged because this class overrides fireTableChanged to forward back to
        // the wrapped model, which would send the event round again.
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                int column = e.getColumn();
                if (column != TableModelEvent.ALL_COLUMNS) {
                    // Converts the model column to its view position. With indices [0, 2, 3, -1],
                    // model column 2 becomes view column 1, while hidden model column 1 gives -1
                    // and the event is dropped.
                    column = viewIndex(column);
                    if (column == -1) return;
                }
                ColumnVisibilityTableModel.super.fireTableChanged(new TableModelEvent(ColumnVisibilityTableModel.this,
                        e.getFirstRow(), e.getLastRow(), column, e.getType()));
            }
        });
    }

    private int viewIndex(int column) {
        for (int j = 0; j < indices.length; j++)
            if (indices[j] == column) return j;
        return -1;
    }

    public void setHiddenColumns(String[] columnNames) {
        // Replaces the whole hidden set rather than adding to it; each name hides every model
        // column whose name matches.
        hiddenColumns = new HashSet<String>(Arrays.asList(columnNames));
        update();
    }

    public boolean isAutomaticColumnsVisible() {
        return automaticColumnsVisible;
    }

    public void setAutomaticColumnsVisible(boolean automaticColumnsVisible) {
        this.automaticColumnsVisible = automaticColumnsVisible;
        update();
    }

    private void update() {
        int j = 0;
        for (int i = 0, n = tableModel.getColumnCount(); i < n; i++) {
            String columnName = tableModel.getColumnName(i);
            // A column is kept unless its name is hidden or it is an automatic column of a
            // TabularConfigFilesTableModel while automatic columns are turned off. Kept columns
            // fill indices from the start in model order.
            if (!hiddenColumns.contains(columnName) && (automaticColumnsVisible ||
                                                        !(tableModel instanceof TabularConfigFilesTableModel)
                                                        || !((TabularConfigFilesTableModel) tableModel).isAutomaticColumn(i)))
                indices[j++] = i;
        }
        // Marks the remaining slots as unused; getColumnCount subtracts these -1 entries from the
        // model's column count.
        Arrays.fill(indices, j, indices.length, -1);
    }

    public String[] getHiddenColumns() {
        return Clasz.strings.newArrayFrom(hiddenColumns);
    }

    public int getColumnCount() {
        return tableModel.getColumnCount() - IntArrayUtils.count(indices, -1);
    }

    /**
     * Takes a model column index, not a view index, and checks whether any view slot maps to it.
     */
    public boolean isColumnVisible(int columnIndex) {
        return IntArrayUtils.contains(indices, columnIndex);
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public int index(int columnIndex) {
        // Maps a view column to a model column; an unused slot maps to model column 0.
        return indices[columnIndex] == -1 ? 0 : indices[columnIndex];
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
        // Listeners are kept by this view. Events from the wrapped model are forwarded with this
        // view's column indices; events for a hidden column are dropped.
        super.addTableModelListener(l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        super.removeTableModelListener(l);
    }

    @Override
    public void fireTableDataChanged() {
        if (tableModel instanceof AbstractTableModel)
            ((AbstractTableModel) tableModel).fireTableDataChanged();
    }

    @Override
    public void fireTableStructureChanged() {
        if (tableModel instanceof AbstractTableModel)
            ((AbstractTableModel) tableModel).fireTableStructureChanged();
    }

    @Override
    public void fireTableRowsInserted(int firstRow, int lastRow) {
        if (tableModel instanceof AbstractTableModel)
            ((AbstractTableModel) tableModel).fireTableRowsInserted(firstRow, lastRow);
    }

    @Override
    public void fireTableRowsUpdated(int firstRow, int lastRow) {
        if (tableModel instanceof AbstractTableModel)
            ((AbstractTableModel) tableModel).fireTableRowsUpdated(firstRow, lastRow);
    }

    @Override
    public void fireTableRowsDeleted(int firstRow, int lastRow) {
        if (tableModel instanceof AbstractTableModel)
            ((AbstractTableModel) tableModel).fireTableRowsDeleted(firstRow, lastRow);
    }

    @Override
    public void fireTableCellUpdated(int row, int column) {
        if (tableModel instanceof AbstractTableModel)
            ((AbstractTableModel) tableModel).fireTableCellUpdated(row, index(column));
    }

    @Override
    public void fireTableChanged(TableModelEvent e) {
        if (tableModel instanceof AbstractTableModel)
            ((AbstractTableModel) tableModel).fireTableChanged(e);
    }
}

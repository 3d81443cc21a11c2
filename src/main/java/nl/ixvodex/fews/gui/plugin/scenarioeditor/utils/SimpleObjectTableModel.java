package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of plain objects (texts, buttons) filled cell by cell with setValueAt. Cells are not
 * editable through the table, and a column's class is that of its first value, so a column of
 * buttons uses the renderer registered for JButton.
 */
public final class SimpleObjectTableModel extends DefaultTableModel {

    public SimpleObjectTableModel(Object[] columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public Class<?> getColumnClass(int column) {
        for (int row = 0, n = getRowCount(); row < n; row++) {
            Object value = getValueAt(row, column);
            if (value != null) return value.getClass();
        }
        return Object.class;
    }
}

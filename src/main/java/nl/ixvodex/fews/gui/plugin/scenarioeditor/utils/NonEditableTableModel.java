package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * A subclass of an ordinary TableModel that disallows all editing of any cells of the
 * JTable using the model.
 * 
 */

public final class NonEditableTableModel extends DefaultTableModel {

    public NonEditableTableModel() {
        super();
    }

    public NonEditableTableModel(int rowCount, int columnCount) {
        super(rowCount, columnCount);
    }

    public NonEditableTableModel(Object[] columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    public NonEditableTableModel(Object[][] data, Object[] columnNames) {
        super(data, columnNames);
    }

    public NonEditableTableModel(Vector<?> columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    public NonEditableTableModel(Vector<?> data, Vector<?> columnNames) {
        // The raw cast lets a Vector<?> reach the superclass constructor, whose data parameter has
        // a narrower generic type.
        super((Vector) data, columnNames);
    }

    /**
     * Only blocks editing through a JTable. setValueAt still changes cells when called from code.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

} // class NonEditableTableModel

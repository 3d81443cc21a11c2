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

    public int getRowIndex(int row) {
        return row;
    }
}

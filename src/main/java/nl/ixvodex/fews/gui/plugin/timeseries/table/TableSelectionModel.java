/*
 * Keeps the selection from moving while a cell edit cannot be finished. Each selection-changing
 * method first asks the table to stop editing. If the editor refuses, the call is dropped and the
 * selection stays where it was.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;

public class TableSelectionModel extends DefaultListSelectionModel {

    private final JTable table;

    public TableSelectionModel(JTable table) {
        this.table = table;
    }

    public void addSelectionInterval(int index0, int index1) {
        if (!stopEditing()) {
            return;
        }

        super.addSelectionInterval(index0, index1);
    }

    public void setSelectionInterval(int index0, int index1) {
        if (!stopEditing()) {
            return;
        }

        super.setSelectionInterval(index0, index1);
    }

    public void setLeadSelectionIndex(int leadIndex) {
        if (!stopEditing()) {
            return;
        }

        super.setLeadSelectionIndex(leadIndex);
    }

    public void clearSelection() {
        if (!stopEditing()) {
            return;
        }

        super.clearSelection();
    }

    /**
     * Row insertions and removals are skipped too when editing cannot stop, so stored indexes are
     * then not shifted.
     */
    public void insertIndexInterval(int index, int length, boolean before) {
        if (!stopEditing()) {
            return;
        }

        super.insertIndexInterval(index, length, before);
    }

    public void removeIndexInterval(int index0, int index1) {
        if (!stopEditing()) {
            return;
        }

        super.removeIndexInterval(index0, index1);
    }
    public void setAnchorSelectionIndex(int anchorIndex) {
        if (!stopEditing()) {
            return;
        }
        super.setAnchorSelectionIndex(anchorIndex);
    }
    /**
     * Returns true at once when no cell is being edited. Otherwise stopCellEditing tries to commit
     * the value, and its result decides whether the selection change goes ahead.
     */
    private boolean stopEditing() {
        if (!table.isEditing())
            return true;
        boolean successfull = table.getCellEditor().stopCellEditing();

        return successfull;
    }

}

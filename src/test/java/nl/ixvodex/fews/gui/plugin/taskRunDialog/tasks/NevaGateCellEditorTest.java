/*
 * Shares one NevaGateCellEditor between a Boolean column and a text column, checking that the text
 * cell still keeps its value after the Boolean cell has been edited.
 */
package nl.ixvodex.fews.gui.plugin.taskRunDialog.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class NevaGateCellEditorTest {

    @Test
    void keepsGateStateEditedAfterBooleanCell() {
        JTable table = new JTable(new Object[][] {{Boolean.TRUE, "open"}}, new Object[] {"inService", "state"});
        table.getColumnModel().getColumn(0).setCellEditor(new NevaGateCellEditor());
        // Both columns use the same editor instance, so state from the Boolean edit is still there
        // when the text cell is edited.
        table.getColumnModel().getColumn(1).setCellEditor(table.getColumnModel().getColumn(0).getCellEditor());
        table.editCellAt(0, 0);
        table.getCellEditor().stopCellEditing();
        table.editCellAt(0, 1);
        table.getCellEditor().stopCellEditing();
        assertEquals("open", table.getValueAt(0, 1));
    }
}

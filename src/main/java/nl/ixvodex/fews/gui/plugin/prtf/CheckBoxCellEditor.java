/*
 * Edits a Boolean table cell with the check box given to the constructor, which is reused for
 * every cell. getTableCellEditorComponent loads the cell's value into the box, and
 * getCellEditorValue later reads the box's selection back out as a Boolean.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * Cell Editor for table cells containing a check box.
 *
 *
 */
public class CheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor {

    private JCheckBox checkBox;

    public CheckBoxCellEditor(JCheckBox checkBox) {
        if (checkBox == null) {
            throw new IllegalArgumentException("checkBox");
        }
        // The background is set to white and the box is centred horizontally so it fills the cell
        // evenly; a null box is rejected first, before any of these calls.
        checkBox.setBackground(Color.white);
        this.checkBox = checkBox;
        this.checkBox.setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Object getCellEditorValue() {
        // Reads the selection at the moment the table stops editing, so any toggle made since the
        // cell was loaded is included.
        return new Boolean(checkBox.isSelected());
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 int row, int column) {
        // A null cell value leaves the box as the previous cell left it, and a value that is not a
        // Boolean throws ClassCastException at the cast.
        if (value != null) {
            boolean selected = ((Boolean) value);
            checkBox.setSelected(selected);
        }
        return checkBox;
    }
}

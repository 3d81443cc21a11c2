/*
 * Edits a Date table cell with the DateField given to the constructor, which is reused for every
 * cell. The cell's Date is loaded into the field as milliseconds, and the field's time is wrapped
 * in a new Date when editing stops.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.awt.Component;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import nl.ixvodex.util.swing.DateField;

/**
 * Cell Editor for table cells containing a date field.
 *
 *
 */
public class DateFieldCellEditor extends AbstractCellEditor implements TableCellEditor {

    private DateField dateField;

    public DateFieldCellEditor(DateField dateField) {
        if (dateField == null) {
            throw new IllegalArgumentException("dateField");
        }
        this.dateField = dateField;
    }

    public Object getCellEditorValue() {
        // A new Date is built on each call, so the value handed to the table model does not change
        // if the field is edited again later.
        return new Date(dateField.getTime());
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 int row, int column) {
        // A null cell value keeps whatever time the field last held, and a value that is not a
        // Date throws ClassCastException.
        if (value != null) {
            long time = ((Date) value).getTime();
            dateField.setTime(time);
        }
        return dateField;
    }
}

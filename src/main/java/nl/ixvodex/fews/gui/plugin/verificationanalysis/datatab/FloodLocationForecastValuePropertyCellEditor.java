/*
 * Edits a cell as plain text. Each edit builds a new text field prefilled with the cell's string
 * form, and the field's action event stops editing. The value handed back is always the field's
 * String, which the table model parses into the column's type.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

public class FloodLocationForecastValuePropertyCellEditor extends DefaultCellEditor {

    private JTextField textField;
    @Override
    public Object getCellEditorValue() {
        return textField.getText();
    }

    public FloodLocationForecastValuePropertyCellEditor() {
        super(new JTextField());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // A null cell opens an empty field.
        textField = new JTextField(value == null ? null : String.valueOf(value));
        textField.addActionListener(e -> fireEditingStopped());
        return textField;
    }
}

/*
 * Edits a cell by choosing from a fixed list of enumeration values. Each edit builds a fresh combo
 * box preselected on the current value, and choosing an item ends editing at once.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.datatab;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

public class FloodLocationForecastValuePropertyEnumerationCellEditor extends DefaultCellEditor {
    private JComboBox comboBox = null;
    private final String[] enumerationValues;

    @Override
    public Object getCellEditorValue() {
        return comboBox.getSelectedItem();
    }
    public FloodLocationForecastValuePropertyEnumerationCellEditor(String[] enumerationValues) {
        // The text field given to the superclass is never shown, because
        // getTableCellEditorComponent returns the combo box instead.
        super(new JTextField());
        this.enumerationValues = enumerationValues;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        comboBox = new JComboBox(enumerationValues);
        // A value not in the list leaves the current selection unchanged.
        comboBox.setSelectedItem(value);
        comboBox.addActionListener(e -> fireEditingStopped());
        return comboBox;
    }
}

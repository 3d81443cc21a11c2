/*
 * Cell editor for attribute columns that builds a new component each time editing starts. It picks
 * a combo box when predefined options exist for the attribute, otherwise a check box for booleans,
 * otherwise a text field. The chosen definition is kept in lastAttributeDef so that
 * getCellEditorValue reads from the matching component, so getTableCellEditorComponent must run
 * first. Choosing a combo item ends editing at once.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;

public class AttributeOrientedEditorCellEditor extends DefaultCellEditor {
    /**
     * The presence of a key here takes precedence over the attribute type, so an attribute with
     * options gets a combo box whatever its type.
     */
    private Map<AttributeDef, String[]> preDefinedOptions;
    private JComboBox comboBox = null;
    private JCheckBox checkBox = null;
    private JTextField textField = null;
    private AttributeDef lastAttributeDef = null;
    private SingleModifiableLocationAttributeConfig[] attributeDefs;

    /**
     * Returns the selected item, a Boolean or the raw text; the table model's setValueAt converts
     * text into a number where the attribute is numeric.
     */
    public Object getCellEditorValue() {
        if (preDefinedOptions.containsKey(lastAttributeDef)) {
            return comboBox.getSelectedItem();
        } else if (lastAttributeDef.getType() == AttributeDef.Type.BOOLEAN) {
            return checkBox.isSelected();
        } else {
            return textField.getText();
        }
    }

    public AttributeOrientedEditorCellEditor(Map<AttributeDef, String[]> preDefinedOptions, SingleModifiableLocationAttributeConfig[] attributeDefs) {
        //the passed in text field is not used; editor components are created per cell
        super(new JTextField());
        this.preDefinedOptions = preDefinedOptions;
        this.attributeDefs = attributeDefs;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Config n - 1 belongs to column n; column 0 never reaches here because the model reports
        // it as not editable.
        AttributeDef attributeDef = attributeDefs[column - 1].getAttributeDef();

        lastAttributeDef = attributeDef;
        if (preDefinedOptions.containsKey(attributeDef)) {
            String[] strings = preDefinedOptions.get(attributeDef);
            comboBox = new JComboBox(strings);
            comboBox.setSelectedItem(value);

            // Each new combo box gets its own listener, so choosing an item commits the edit
            // without needing another click.
            comboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    AttributeOrientedEditorCellEditor.this.fireEditingStopped();
                }
            });
            return comboBox;
        } else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
            checkBox = new JCheckBox();
            if (value != null && (Boolean)value) {
                checkBox.setSelected(true);
            }
            checkBox.setHorizontalAlignment(JCheckBox.CENTER);
            return checkBox;
        } else {
            textField = new JTextField();
            textField.setBorder(null);

            String textValue = null;
            if (attributeDef.getType() == AttributeDef.Type.NUMBER && column != 0) {
                textField.setHorizontalAlignment(JTextField.TRAILING);
                // A NaN is shown as empty text, and empty text is turned back into NaN by the
                // model, so an empty number stays empty after editing.
                if ((value instanceof Float && ((Float)value).isNaN()) || (value instanceof Double && ((Double)value).isNaN())) {
                    textValue = "";
                } else {
                    textValue = value != null ? String.valueOf(value) : "";
                }
            } else {
                textField.setHorizontalAlignment(JTextField.LEADING);
                textValue = value != null ? String.valueOf(value) : "";
            }
            textField.setText(textValue);

            return textField;

        }
    }
}

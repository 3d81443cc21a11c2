/*
 * Edits one cell of a table whose rows are attributes and whose columns pick the location. Each
 * call to getTableCellEditorComponent records the row's config and then builds a fresh component
 * for that cell. The component is a combo box for fixed options or for options taken from a
 * location attribute, a check box for BOOLEAN, or a length-limited text field otherwise.
 * getCellEditorValue relies on the config recorded by the last such call, so it must come after
 * one.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditorUtil;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;

public class LocationOrientedCellEditor extends DefaultCellEditor {
    /**
     * Upper limit on text length: a key listener stops typing at this length, and
     * getCellEditorValue cuts longer text down to it, which covers text that arrives without
     * typing, such as a paste.
     */
    private static final int MAX_SIZE_TEXT_FIELD = 64;
    private JComboBox comboBox = null;
    private JCheckBox checkBox = null;
    private JTextField textField = null;
    /**
     * Set by each getTableCellEditorComponent call and read back in getCellEditorValue to choose
     * how the value is read.
     */
    private AttributeDef lastAttributeDef = null;
    private final SingleModifiableLocationAttributeConfig[] attributeDefs;
    private final Locations locations;
    private SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = null;

    /**
     * Reads the value from the component matching the recorded config: the combo's selected item,
     * the check box state as a Boolean, or the text truncated to 64 characters.
     */
    public Object getCellEditorValue() {
        if (singleModifiableLocationAttributeConfig.getSelectionOptions() != null
                || singleModifiableLocationAttributeConfig.getOptionsLocationsAttribute() != null) {
            return comboBox.getSelectedItem();
        } else if (lastAttributeDef.getType() == AttributeDef.Type.BOOLEAN) {
            return checkBox.isSelected();
        } else {
            String text = textField.getText();
            if (text.length() > MAX_SIZE_TEXT_FIELD) {
                text = text.substring(0, MAX_SIZE_TEXT_FIELD);
            }
            return text;
        }
    }

    public LocationOrientedCellEditor(Locations locations, SingleModifiableLocationAttributeConfig[] attributeDefs) {
        // The text field passed to the superclass is separate from the components returned to the
        // table, and the value comes only from the overridden getCellEditorValue.
        super(new JTextField());
        this.attributeDefs = attributeDefs;
        this.locations = locations;
        // Gives textField an initial value before the first edit; each text edit later replaces it
        // with a new field.
        textField = new JTextField();
        textField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                int length = textField.getText().length();
                if (length >= MAX_SIZE_TEXT_FIELD) {
                    e.consume();
                }
            }
        });
    }

    public Component getTableCellEditorComponent(final JTable table, Object value,
                                                 boolean isSelected,
                                                 int row, int column) {
        // The row selects the attribute config, because in this layout rows are attributes.
        final SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = attributeDefs[row];
        this.singleModifiableLocationAttributeConfig = singleModifiableLocationAttributeConfig;
        AttributeDef attributeDef = singleModifiableLocationAttributeConfig.getAttributeDef();
        lastAttributeDef = attributeDef;
        if (singleModifiableLocationAttributeConfig.getSelectionOptions() != null) {
            return createComboBox(value, singleModifiableLocationAttributeConfig.getSelectionOptions());
        } else if (singleModifiableLocationAttributeConfig.getOptionsLocationsAttribute() != null) {
            // Options are collected from the location in this column, so each location can offer a
            // different list.
            List<String> options = LocationAttributeEditorUtil.getOptionsFromOptionsControllingAttribute(locations.get(column),
                    singleModifiableLocationAttributeConfig.getOptionsLocationsAttribute());
            return createComboBox(value, options.toArray(new String[options.size()]));
        } else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
            checkBox = new JCheckBox();
            if (value instanceof Boolean && (boolean) value) {
                checkBox.setSelected(true);
            }
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
            return checkBox;
        } else {
            textField = new JTextField();
            textField.addKeyListener(new KeyAdapter() {
                public void keyTyped(KeyEvent e) {
                    int length = textField.getText().length();
                    if (length >= MAX_SIZE_TEXT_FIELD) {
                        e.consume();
                    }
                }
            });
            textField.setBorder(null);

            String text = "";
            if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
                textField.setHorizontalAlignment(SwingConstants.TRAILING);
                // A NaN number opens as an empty field, so the user does not have to clear the
                // text "NaN" before typing.
                if (value instanceof Float && Float.isNaN((Float) value) || value instanceof Double && Double.isNaN((Double) value)) {
                    text = "";
                } else {
                    text = value != null ? String.valueOf(value) : "";
                }
            } else {
                textField.setHorizontalAlignment(SwingConstants.LEADING);
                text = value != null ? String.valueOf(value) : "";
            }
            textField.setText(text);
            return textField;
        }
    }

    private Component createComboBox(Object value, String[] options) {
        comboBox = new JComboBox(options);
        comboBox.setSelectedItem(value);
        // Picking an item ends editing at once, so a choice is committed without pressing Enter.
        comboBox.addActionListener(e -> fireEditingStopped());
        return comboBox;
    }
}

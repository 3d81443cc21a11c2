/*
 * Supplies the Swing editor for cells in the what-if templates table, choosing a component by the
 * kind of row being edited. getTableCellEditorComponent reads the row from the
 * WhatIfTemplatesTableModel, builds a fresh check box, text field or combo box, and stores it with
 * the row, the property and the starting value in fields. getCellEditorValue then tests the same
 * row conditions in the same order and reads the matching field back into a typed value. It must
 * therefore be called only after getTableCellEditorComponent for the same cell. Input that cannot
 * be parsed or falls outside the property's range yields the starting value instead.
 */
package nl.ixvodex.fews.gui.plugin.whatif.view.tabbedpane.table.editor;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.whatif.model.WhatIfEditorModel;
import nl.ixvodex.fews.gui.plugin.whatif.model.table.WhatIfTemplateConfigFile;
import nl.ixvodex.fews.gui.plugin.whatif.model.table.WhatIfTemplateTableModelRow;
import nl.ixvodex.fews.gui.plugin.whatif.model.table.WhatIfTemplatesTableModel;
import nl.ixvodex.fews.gui.plugin.whatif.view.tabbedpane.table.ModifierComboBoxItem;
import nl.ixvodex.fews.system.data.config.region.WhatIfProperty;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateBooleanValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateConfigFileType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateDoubleValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateEnumerationValue;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateIntValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateStringValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateValueEnumeration;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;

public class WhatIfTemplateTableCellEditor  extends DefaultCellEditor {

    private JCheckBox checkBox = null;
    private JTextField textField = null;
    private JComboBox<WhatIfTemplateEnumerationValue> enumerationComboBox = null;
    private JComboBox<WhatIfTemplateConfigFile> configFileComboBox = null;
    private JComboBox<ModifierComboBoxItem> modifierComboBox = null;
    private Object lastValue = null;
    private WhatIfProperty whatIfProperty = null;
    private WhatIfTemplateTableModelRow whatIfTemplateTableModelRow = null;
    private final WhatIfEditorModel whatIfEditorModel;

    public WhatIfTemplateTableCellEditor(WhatIfEditorModel whatIfEditorModel) {
        // The inherited check-box delegate backs template rows and rows without a property; every
        // other row kind gets its own component built per edit.
        super(new JCheckBox());
        this.whatIfEditorModel = whatIfEditorModel;
    }

    /**
     * Template rows are tested before modifier rows and before whatIfProperty, as in
     * getTableCellEditorComponent; whatIfProperty is not cleared for template or modifier rows, so
     * this order keeps a stale property from another row from being read.
     */
    @Override
    public Object getCellEditorValue() {

        if(whatIfTemplateTableModelRow.getWhatIfTemplate() != null) {
            return super.getCellEditorValue();
        }
        if(whatIfTemplateTableModelRow.getModifierType() != null) {

            // Index -1 means nothing is selected at all and is returned as null; an item whose
            // modifier is null becomes ModifierDescriptor.NONE instead.
            int selectedIndex = modifierComboBox.getSelectedIndex();
            if(selectedIndex == -1) return null;
            final ModifierComboBoxItem itemAt = modifierComboBox.getItemAt(selectedIndex);

            return itemAt.getModifier() != null ? itemAt.getModifier() : ModifierDescriptor.NONE;
        }

        if(whatIfProperty == null) {
            return super.getCellEditorValue();
        }
        if(whatIfProperty.getValueType() instanceof WhatIfTemplateBooleanValueType) {
            return checkBox.isSelected();
        }
        if (whatIfProperty.getValueType() instanceof WhatIfTemplateIntValueType) {
            return parseToInt(textField.getText(), (WhatIfTemplateIntValueType) whatIfProperty.getValueType());
        }
        if (whatIfProperty.getValueType() instanceof WhatIfTemplateDoubleValueType) {
            return parseDouble(textField.getText(), (WhatIfTemplateDoubleValueType) whatIfProperty.getValueType());
        }
        if (whatIfProperty.getValueType() instanceof WhatIfTemplateStringValueType) {
            return textField.getText();
        }
        // The stored cell value is the enumeration code, not the display item; with no selection
        // an empty string is returned.
        if (whatIfProperty.getValueType() instanceof WhatIfTemplateValueEnumeration) {
            WhatIfTemplateEnumerationValue selectedItem = (WhatIfTemplateEnumerationValue) enumerationComboBox.getSelectedItem();
            if (selectedItem == null) return "";
            return selectedItem.getCode();
        }
        if (whatIfProperty.getValueType() instanceof WhatIfTemplateConfigFileType) {
            // The chosen config file is stored as its toString text, the same string form used as
            // the lookup key when the editor opens.
            WhatIfTemplateConfigFile selectedItem = (WhatIfTemplateConfigFile) configFileComboBox.getSelectedItem();
            if (selectedItem == null) return "";
            return selectedItem.toString();
        }
        // Value types not handled above are returned unchanged from when editing started.
        return lastValue;
    }

    /**
     * Bounds are inclusive. With min 0 and max 10, "3" gives 3.0, while "12.5" and "abc" both give
     * lastValue, which leaves the cell as it was.
     */
    private Object parseDouble(String text, WhatIfTemplateDoubleValueType whatIfPropertyDoubleValueType) {
        try {
            double value = Double.parseDouble(text);
            if (value < whatIfPropertyDoubleValueType.getMin() || value > whatIfPropertyDoubleValueType.getMax()) {
                return lastValue;
            }
            return value;
        } catch (NumberFormatException e) {
            return lastValue;
        }
    }
    /**
     * Same rule as parseDouble with int bounds; "7.5" fails Integer.parseInt, so lastValue is
     * returned.
     */
    private Object parseToInt(String text, WhatIfTemplateIntValueType intValueType) {
        try {
            int value = Integer.parseInt(text);
            if (value < intValueType.getMin() || value > intValueType.getMax()) {
                return lastValue;
            }
            return value;
        } catch (NumberFormatException e) {
            return lastValue;
        }
    }


    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                 int row, int column) {

        // Kept as the fallback for failed parses and unknown value types in getCellEditorValue.
        this.lastValue = value;
        whatIfTemplateTableModelRow = ((WhatIfTemplatesTableModel) table.getModel()).getRow(row);
        if(whatIfTemplateTableModelRow.getWhatIfTemplate() != null) {
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
        if(whatIfTemplateTableModelRow.getModifierType() != null) {

            modifierComboBox = new JComboBox<>();
            // Added first to an empty combo, so it is the item shown when the current value is
            // NONE and no other selection is made.
            modifierComboBox.addItem(new ModifierComboBoxItem("nothing selected"));
            whatIfEditorModel.getSelectableModifiers(whatIfTemplateTableModelRow.getModifierType()).forEach(
                    modifier -> modifierComboBox.addItem(new ModifierComboBoxItem(modifier)));
            // The current modifier is appended as an extra item and selected, so it appears even
            // when it is not in the selectable list.
            if(value != ModifierDescriptor.NONE) {
                final ModifierComboBoxItem item = new ModifierComboBoxItem((Modifier)value);
                modifierComboBox.addItem(item);
                modifierComboBox.setSelectedItem(item);
            }
            return modifierComboBox;

        }
        this.whatIfProperty = whatIfTemplateTableModelRow.getWhatIfProperty();
        if(whatIfProperty == null) {
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
        if(whatIfProperty.getValueType() instanceof WhatIfTemplateBooleanValueType) {
            checkBox = new JCheckBox();
            checkBox.setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
            checkBox.setSelected((Boolean) value);
            return checkBox;
        }
        if(whatIfProperty.getValueType() instanceof WhatIfTemplateValueEnumeration) {
            WhatIfTemplateValueEnumeration enumeration = whatIfProperty.getValueEnumeration();
            enumerationComboBox = new JComboBox<>(enumeration.getEnumerationValues());
            // Enumeration values are looked up by their code; a code that is not found leaves the
            // combo with no selection.
            WhatIfTemplateEnumerationValue enumerationValue = enumeration.getEnumerationValue(String.valueOf(value));
            enumerationComboBox.setSelectedItem(enumerationValue);
            return enumerationComboBox;
        }
        if(whatIfProperty.getValueType() instanceof WhatIfTemplateConfigFileType) {

            WhatIfTemplateConfigFileType configFileType = (WhatIfTemplateConfigFileType) whatIfProperty.getValueType();
            Map<String, WhatIfTemplateConfigFile> configFileMap = WhatIfTemplateConfigFile.getConfigFileMap(
                    whatIfEditorModel.getDefaultConfigFiles(), configFileType);
            configFileComboBox = new JComboBox<>(WhatIfTemplateConfigFile.clasz.newArrayFrom(configFileMap.values()));
            // The map is keyed by string, so the cell value is converted with String.valueOf
            // before the lookup; a missing key leaves nothing selected.
            WhatIfTemplateConfigFile configFile = configFileMap.get(String.valueOf(value));
            configFileComboBox.setSelectedItem(configFile);

            return configFileComboBox;
        }
        // Int, double and string properties, and any other value type, are edited as text; a null
        // value shows as "null".
        textField = new JTextField();
        textField.setText(String.valueOf(value));
        return textField;
    }
}

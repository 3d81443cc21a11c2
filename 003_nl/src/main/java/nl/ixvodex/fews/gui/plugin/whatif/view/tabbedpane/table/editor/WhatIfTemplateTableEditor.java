/*
 * Supplies the Swing component used to edit a cell of the what-if template table, choosing it per
 * row. Header rows (rows with a template) and rows without a property use the inherited check box
 * editor. Modifier rows get a combo box of selectable modifiers. Property rows get a check box,
 * enumeration combo box, config file combo box or text field, depending on the property's value
 * type. getTableCellEditorComponent must run before getCellEditorValue, because it stores the row,
 * the property, the freshly built component and the starting value that getCellEditorValue reads
 * back.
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
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.region.WhatIfProperty;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateBooleanValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateConfigFileType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateDoubleValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateEnumerationValue;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateIntValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateStringValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateValueEnumeration;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;

public class WhatIfTemplateTableEditor extends DefaultCellEditor {

    /**
     * Used only to list the config files offered for config-file properties.
     */
    private final ActiveConfigFiles activeConfigFiles;

    /**
     * Each of these components is rebuilt every time an edit starts, and getCellEditorValue reads
     * only the one built for the current row.
     */
    private JCheckBox checkBox = null;
    private JTextField textField = null;
    private JComboBox<WhatIfTemplateEnumerationValue> enumerationComboBox = null;
    private JComboBox<WhatIfTemplateConfigFile> configFileComboBox = null;
    private JComboBox<ModifierComboBoxItem> modifierComboBox = null;

    /**
     * This is the value the cell held when editing started. It is returned for rejected numeric
     * input and for value types that no branch handles.
     */
    private Object lastValue = null; //keeps the last value to return
    /**
     * This is assigned only for rows that are neither header nor modifier rows. getCellEditorValue
     * tests those two row kinds first, so a stale value is not read for them.
     */
    private WhatIfProperty whatIfProperty = null;
    private WhatIfTemplateTableModelRow whatIfTemplateTableModelRow = null;

    private final WhatIfEditorModel whatIfEditorModel;

    //----------------------------------------------------------------------------------------------

    public WhatIfTemplateTableEditor(ActiveConfigFiles activeConfigFiles, WhatIfEditorModel whatIfEditorModel) {
        // The check box given to DefaultCellEditor backs the super calls used for header rows and
        // property-less rows, so their edited value is its Boolean state.
        super(new JCheckBox());
        this.activeConfigFiles = activeConfigFiles;
        this.whatIfEditorModel = whatIfEditorModel;
    }

    /**
     * Returns the cell editor value; falls back to the last value when the entered value is invalid
     * @return the cell editor value
     */
    public Object getCellEditorValue() {
        // The branches follow the same order as getTableCellEditorComponent, so the value is read
        // from whichever component that method built for this row.
        if (whatIfTemplateTableModelRow.getWhatIfTemplate() != null) {
            return super.getCellEditorValue();
        }
        if (whatIfTemplateTableModelRow.getModifierType() != null) {
            int index = modifierComboBox.getSelectedIndex();
            // An index of -1 means no item is selected, and null is handed back to the table.
            if (index == -1) {
                return null;
            }
            ModifierComboBoxItem modifierComboBoxItem = modifierComboBox.getItemAt(index);
            // An item whose getModifier is null is returned as ModifierDescriptor.NONE. The editor
            // tests for that same marker when the cell is opened again.
            return modifierComboBoxItem.getModifier() != null
                    ? modifierComboBoxItem.getModifier()
                    : ModifierDescriptor.NONE;
        }

        if (whatIfProperty == null) {
            return super.getCellEditorValue();
        }

        if (whatIfProperty.getValueType() instanceof WhatIfTemplateBooleanValueType) {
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

        if (whatIfProperty.getValueType() instanceof WhatIfTemplateValueEnumeration) {
            WhatIfTemplateEnumerationValue selectedValue = (WhatIfTemplateEnumerationValue) enumerationComboBox.getSelectedItem();
            // An empty selection becomes an empty string rather than null. Otherwise the code is
            // stored, which getEnumerationValue looks up when the cell is next edited.
            return selectedValue == null ? "" : selectedValue.getCode();
        }

        if (whatIfProperty.getValueType() instanceof WhatIfTemplateConfigFileType) {
            WhatIfTemplateConfigFile selectedConfigFile = (WhatIfTemplateConfigFile) configFileComboBox.getSelectedItem();
            // The file is stored as its toString text. On the next edit it is reselected only if
            // that text matches its key in the config file map.
            return selectedConfigFile == null ? "" : selectedConfigFile.toString();
        }

        return lastValue;
    }

    /**
     * The bounds are inclusive. For example, with min 0 and max 10, "3.5" gives 3.5, while "12.5"
     * and "abc" both give back lastValue unchanged.
     */
    private Object parseDouble(String text, WhatIfTemplateDoubleValueType whatIfTemplateDoubleValueType) {
        try {
            double value = Double.parseDouble(text);
            if (value < whatIfTemplateDoubleValueType.getMin() || value > whatIfTemplateDoubleValueType.getMax()) {
                return lastValue;
            }
            return value;
        } catch (NumberFormatException ex) {
            return lastValue;
        }
    }

    /**
     * Integer.parseInt rejects text such as "3.0" or " 3", so that input falls back to lastValue
     * just like an out-of-range number.
     */
    private Object parseToInt(String text, WhatIfTemplateIntValueType valueType) {
        try {
            int value = Integer.parseInt(text);
            if (value < valueType.getMin() || value > valueType.getMax()) {
                return lastValue;
            }
            return value;
        } catch (NumberFormatException ex) {
            return lastValue;
        }
    }

    public Component getTableCellEditorComponent(final JTable table, Object value,
            boolean isSelected, int row, int column) {

        lastValue = value;

        // The table's model must be a WhatIfTemplatesTableModel. The row index is passed to getRow
        // as given, without view-to-model conversion.
        whatIfTemplateTableModelRow = ((WhatIfTemplatesTableModel) table.getModel()).getRow(row);

        if (whatIfTemplateTableModelRow.getWhatIfTemplate() != null) {
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        if (whatIfTemplateTableModelRow.getModifierType() != null) {
            // The placeholder goes in first, at index 0. Adding the first item to an empty combo
            // box selects it, so the placeholder shows when nothing else is selected.
            modifierComboBox = new JComboBox<>();
            modifierComboBox.addItem(new ModifierComboBoxItem("nothing selected"));
            whatIfEditorModel.getSelectableModifiers(whatIfTemplateTableModelRow.getModifierType())
                    .forEach(modifier -> modifierComboBox.addItem(new ModifierComboBoxItem(modifier)));
            // This compares references with the NONE marker. Any other value is cast to Modifier,
            // appended as a new item and selected, so it is shown even when getSelectableModifiers
            // does not return it.
            if (value != ModifierDescriptor.NONE) {
                ModifierComboBoxItem modifierComboBoxItem = new ModifierComboBoxItem((Modifier) value);
                modifierComboBox.addItem(modifierComboBoxItem);
                modifierComboBox.setSelectedItem(modifierComboBoxItem);
            }
            return modifierComboBox;
        }

        whatIfProperty = whatIfTemplateTableModelRow.getWhatIfProperty();
        if (whatIfProperty == null) {
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        if (whatIfProperty.getValueType() instanceof WhatIfTemplateBooleanValueType) {
            checkBox = new JCheckBox();
            checkBox.setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
            // The unboxing cast requires a non-null Boolean value.
            checkBox.setSelected((Boolean) value);
            return checkBox;
        }

        if (whatIfProperty.getValueType() instanceof WhatIfTemplateValueEnumeration) {
            WhatIfTemplateValueEnumeration valueEnumeration = whatIfProperty.getValueEnumeration();
            enumerationComboBox = new JComboBox<>(valueEnumeration.getEnumerationValues());

            // String.valueOf turns a null value into the text "null" before the lookup.
            WhatIfTemplateEnumerationValue currentValue = valueEnumeration.getEnumerationValue(String.valueOf(value));
            enumerationComboBox.setSelectedItem(currentValue);
            return enumerationComboBox;
        }

        if (whatIfProperty.getValueType() instanceof WhatIfTemplateConfigFileType) {
            WhatIfTemplateConfigFileType valueType = (WhatIfTemplateConfigFileType) whatIfProperty.getValueType();
            Map<?, WhatIfTemplateConfigFile> directories = WhatIfTemplateConfigFile.getConfigFileMap(activeConfigFiles, valueType);
            // The combo box items follow the iteration order of the map's values. A value that has
            // no key in the map selects null.
            configFileComboBox = new JComboBox<>(WhatIfTemplateConfigFile.clasz.newArrayFrom(directories.values()));
            WhatIfTemplateConfigFile currentValue = directories.get(String.valueOf(value));
            configFileComboBox.setSelectedItem(currentValue);
            return configFileComboBox;
        }

        // This fallback covers int, double, string and any unhandled value type. A null value is
        // shown as "null".
        textField = new JTextField();
        textField.setText(String.valueOf(value));
        return textField;
    }

}

/*
 * Edits the cells of a what-if templates table by building a Swing component for the row in
 * getTableCellEditorComponent and reading a typed value back from it in getCellEditorValue.
 * Template rows use the inherited check box editor, modifier rows get a combo box of selectable
 * modifiers, and property rows get a check box, enumeration combo, config file combo or text field
 * according to the property's value type. The row, property and built component are kept in
 * fields, so getCellEditorValue must run after getTableCellEditorComponent for the same cell. The
 * incoming value is kept as lastValue and handed back when typed input cannot be used.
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
import nl.ixvodex.fews.gui.plugin.whatif.Messages;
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

public class WhatIfTemplateTableCellEditor extends DefaultCellEditor {
    private JCheckBox checkBox = null;
    private JTextField textField = null;
    private JComboBox<WhatIfTemplateEnumerationValue> enumerationComboBox = null;
    private JComboBox<WhatIfTemplateConfigFile> configFileComboBox = null;
    private JComboBox<ModifierComboBoxItem> modifierComboBox = null;
    /**
     * Value the table passed in when editing began; it is the fallback for bad numeric input and
     * for value types no branch handles.
     */
    private Object lastValue = null;
    /**
     * Only assigned in the property branch, so it can hold an earlier row's property;
     * getCellEditorValue checks the template and modifier cases first, so that older value is not
     * read for those rows.
     */
    private WhatIfProperty whatIfProperty = null;
    private WhatIfTemplateTableModelRow whatIfTemplateTableModelRow = null;
    private final WhatIfEditorModel whatIfEditorModel;

    public WhatIfTemplateTableCellEditor(WhatIfEditorModel whatIfEditorModel) {
        // This check box is the delegate that super uses for template rows and for rows without a
        // property; every other component is created anew on each edit.
        super(new JCheckBox());
        this.whatIfEditorModel = whatIfEditorModel;
    }

    /**
     * The checks run in the same order as in getTableCellEditorComponent, so the value is read
     * from the very component that method returned.
     */
    public Object getCellEditorValue() {
        if (whatIfTemplateTableModelRow.getWhatIfTemplate() != null) {
            return super.getCellEditorValue();
        }
        if (whatIfTemplateTableModelRow.getModifierType() != null) {
            int selectedIndex = modifierComboBox.getSelectedIndex();
            if (selectedIndex == -1) {
                return null;
            }
            final ModifierComboBoxItem modifierComboBoxItem = modifierComboBox.getItemAt(selectedIndex);
            // Index 0, the "nothing selected" entry, carries no modifier and becomes
            // ModifierDescriptor.NONE; any other index yields that entry's modifier.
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
            WhatIfTemplateEnumerationValue item = (WhatIfTemplateEnumerationValue) enumerationComboBox.getSelectedItem();
            // An enumeration with nothing selected is stored as an empty string rather than null.
            if (item == null) {
                return "";
            }
            return item.getCode();
        }
        if (whatIfProperty.getValueType() instanceof WhatIfTemplateConfigFileType) {
            WhatIfTemplateConfigFile item = (WhatIfTemplateConfigFile) configFileComboBox.getSelectedItem();
            if (item == null) {
                return "";
            }
            // The config file is stored as its string form; the next edit looks up String.valueOf
            // of that stored value in the config file map to select it again.
            return item.toString();
        }
        // Reached for value types not listed above, which leaves the cell unchanged.
        return lastValue;
    }

    /**
     * Accepts the text only when it parses and lies within the inclusive min and max. With min 0
     * and max 10, "7.5" gives 7.5, while "12.5" or "abc" gives lastValue, so the cell keeps its
     * old value.
     */
    private Object parseDouble(String textValue, WhatIfTemplateDoubleValueType valueType) {
        try {
            final double value = Double.parseDouble(textValue);
            if (value < valueType.getMin() || value > valueType.getMax()) {
                return lastValue;
            }
            return value;
        } catch (NumberFormatException e) {
            return lastValue;
        }
    }

    /**
     * Same range rule as parseDouble; text such as "3.0" fails Integer.parseInt and also keeps the
     * previous value.
     */
    private Object parseToInt(String textValue, WhatIfTemplateIntValueType valueType) {
        try {
            final int value = Integer.parseInt(textValue);
            if (value < valueType.getMin() || value > valueType.getMax()) {
                return lastValue;
            }
            return value;
        } catch (NumberFormatException e) {
            return lastValue;
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Stored before any branch so the parse helpers can fall back to the value shown when
        // editing started.
        lastValue = value;
        // The table's model must be a WhatIfTemplatesTableModel; any other model makes this cast
        // throw.
        final WhatIfTemplatesTableModel model = (WhatIfTemplatesTableModel) table.getModel();
        whatIfTemplateTableModelRow = model.getRow(row);
        if (whatIfTemplateTableModelRow.getWhatIfTemplate() != null) {
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        } else if (whatIfTemplateTableModelRow.getModifierType() != null) {
            // The "nothing selected" entry goes first, at index 0, followed by the modifiers the
            // editor model offers for this row's modifier type.
            modifierComboBox = new JComboBox<>();
            modifierComboBox.addItem(new ModifierComboBoxItem(Messages.get("WarningMessage.nothingSelected")));
            whatIfEditorModel
                    .getSelectableModifiers(whatIfTemplateTableModelRow.getModifierType())
                    .forEach(selectableModifier -> modifierComboBox
                            .addItem(new ModifierComboBoxItem(selectableModifier)));
            // A current value other than NONE is appended as an item of its own, even if the
            // selectable list already holds that modifier, and selected; with NONE, index 0 stays
            // selected.
            if (value != ModifierDescriptor.NONE) {
                final ModifierComboBoxItem modifierComboBoxItem = new ModifierComboBoxItem((Modifier) value);
                modifierComboBox.addItem(modifierComboBoxItem);
                modifierComboBox.setSelectedItem(modifierComboBoxItem);
            }
            return modifierComboBox;
        } else {
            whatIfProperty = whatIfTemplateTableModelRow.getWhatIfProperty();
            if (whatIfProperty == null) {
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
            if (whatIfProperty.getValueType() instanceof WhatIfTemplateBooleanValueType) {
                checkBox = new JCheckBox();
                checkBox.setBackground(PredefinedColor.TABLE_CELL_BACKGROUND.getColor());
                // The cell value must be a Boolean here, because the cast unboxes it.
                checkBox.setSelected((Boolean) value);
                return checkBox;
            }
            if (whatIfProperty.getValueType() instanceof WhatIfTemplateValueEnumeration) {
                WhatIfTemplateValueEnumeration valueEnumeration = whatIfProperty.getValueEnumeration();
                enumerationComboBox = new JComboBox<>(valueEnumeration.getEnumerationValues());
                // The current value is matched to an enumeration entry through its string form.
                var enumerationValue = valueEnumeration.getEnumerationValue(String.valueOf(value));
                enumerationComboBox.setSelectedItem(enumerationValue);
                return enumerationComboBox;
            }
            if (whatIfProperty.getValueType() instanceof WhatIfTemplateConfigFileType) {
                WhatIfTemplateConfigFileType whatIfTemplateConfigFileType =
                        (WhatIfTemplateConfigFileType) whatIfProperty.getValueType();
                // The choices come from the editor model's default config files combined with this
                // property's config file type, in a map keyed by string.
                final Map<String, WhatIfTemplateConfigFile> configFileMap = WhatIfTemplateConfigFile
                        .getConfigFileMap(whatIfEditorModel.getDefaultConfigFiles(), whatIfTemplateConfigFileType);
                configFileComboBox = new JComboBox<>(WhatIfTemplateConfigFile.clasz
                        .newArrayFrom(configFileMap.values()));
                // If no key equals the value's string form, get returns null.
                WhatIfTemplateConfigFile enumerationValue = configFileMap.get(String.valueOf(value));
                configFileComboBox.setSelectedItem(enumerationValue);
                return configFileComboBox;
            }

            // Int, double and string values, plus any other value type, are edited as text; a null
            // value shows as "null".
            textField = new JTextField();
            textField.setText(String.valueOf(value));
            return textField;
        }
    }
}

/*
 * Paints cells of the what-if templates table so they look like the editor's components without
 * being editable. The background shows whether a cell can be edited: the column must be enabled
 * and the row must not be a template row. Row 0 and column 0 are drawn as plain text. Template
 * rows are drawn in bold. Modifier rows and boolean, enumeration and config-file property rows get
 * a freshly built check box or combo box matching what the editor would show. All other cells keep
 * the default label.
 */
package nl.ixvodex.fews.gui.plugin.whatif.view.tabbedpane.table.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.whatif.model.WhatIfEditorModel;
import nl.ixvodex.fews.gui.plugin.whatif.model.table.WhatIfTemplateConfigFile;
import nl.ixvodex.fews.gui.plugin.whatif.model.table.WhatIfTemplateTableModelRow;
import nl.ixvodex.fews.gui.plugin.whatif.model.table.WhatIfTemplatesTableModel;
import nl.ixvodex.fews.system.data.config.region.WhatIfProperty;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateBooleanValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateConfigFileType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateEnumerationValue;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateValueEnumeration;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.Arguments;

public class WhatIfTemplateTableCellRenderer extends DefaultTableCellRenderer {

    private final WhatIfEditorModel whatIfEditorModel;

    public WhatIfTemplateTableCellRenderer(WhatIfEditorModel whatIfEditorModel) {
        Arguments.require.notNull(whatIfEditorModel);
        this.whatIfEditorModel = whatIfEditorModel;
        getFont();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // DefaultTableCellRenderer returns itself after resetting text, colours and the table's
        // font, which is why the bold font set below does not carry over to later cells.
        final Component tableCellRendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        final WhatIfTemplatesTableModel model = (WhatIfTemplatesTableModel) table.getModel();
        final boolean columnEnabled = model.isColumnEnabled(column);
        final WhatIfTemplateTableModelRow whatIfTemplateTableModelRow = model.getRow(row);
        boolean isTemplateRow = whatIfTemplateTableModelRow.getWhatIfTemplate() != null;
        // For example, an enabled column on a property row gets TABLE_CELL_BACKGROUND, while a
        // template row gets the not-editable colour even in an enabled column.
        final Color backgroundColor = columnEnabled && !isTemplateRow ?
                PredefinedColor.TABLE_CELL_BACKGROUND.getColor() : PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor();
        tableCellRendererComponent.setBackground(backgroundColor);
        tableCellRendererComponent.setForeground(PredefinedColor.TEXT_FOREGROUND.getColor());
        // Row 0 is handled before the template-row test, so its cells beyond the first column are
        // plain text and never bold.
        if(row == 0 && column > 0) {
            setText(String.valueOf(value));
            return tableCellRendererComponent;
        }
        if(isTemplateRow) {
            tableCellRendererComponent.setFont(tableCellRendererComponent.getFont().deriveFont(Font.BOLD));
            return tableCellRendererComponent;
        }

        // Column 0 holds the row label and keeps the default rendering.
        if(column < 1) {
            return tableCellRendererComponent;
        }
        if(whatIfTemplateTableModelRow.getModifierType() != null) {

            // A one-item combo shows the modifier name, or the same placeholder text the editor
            // uses for NONE, so the cell matches the editor's look.
            String text = getMessage(value);
            return new JComboBox<String>(new String[]{text});
        }

        if(whatIfTemplateTableModelRow.getWhatIfProperty() != null) {

            WhatIfProperty whatIfProperty = whatIfTemplateTableModelRow.getWhatIfProperty();
            if(whatIfProperty.getValueType() instanceof WhatIfTemplateBooleanValueType) {
                JCheckBox checkBox = new JCheckBox();
                // Only the check box is given the computed background; the combo boxes keep their
                // own look.
                checkBox.setBackground(backgroundColor);
                checkBox.setSelected((Boolean) value);
                return checkBox;
            }
            if(whatIfProperty.getValueType() instanceof WhatIfTemplateValueEnumeration) {
                WhatIfTemplateValueEnumeration enumeration = whatIfProperty.getValueEnumeration();
                JComboBox<WhatIfTemplateEnumerationValue> enumerationComboBox = new JComboBox<>(enumeration.getEnumerationValues());
                WhatIfTemplateEnumerationValue enumerationValue = enumeration.getEnumerationValue(String.valueOf(value));
                // An unknown code falls back to the first enumeration value for display, whereas
                // the editor leaves such a combo unselected.
                if(enumerationValue == null) {
                    enumerationValue = enumerationComboBox.getItemAt(0);
                }
                enumerationComboBox.setSelectedItem(enumerationValue);
                return enumerationComboBox;
            }
            if(whatIfProperty.getValueType() instanceof WhatIfTemplateConfigFileType) {
                WhatIfTemplateConfigFileType valueType = (WhatIfTemplateConfigFileType)whatIfProperty.getValueType();
                Map<String, WhatIfTemplateConfigFile> configFileMap = WhatIfTemplateConfigFile.
                        getConfigFileMap(whatIfEditorModel.getDefaultConfigFiles(), valueType);

                JComboBox<WhatIfTemplateConfigFile> configFileComboBox = new JComboBox<>(
                        WhatIfTemplateConfigFile.clasz.newArrayFrom(configFileMap.values()));
                // As in the editor, the value is matched against string keys, and a missing key
                // shows no selection.
                WhatIfTemplateConfigFile configFile = configFileMap.get(String.valueOf(value));
                configFileComboBox.setSelectedItem(configFile);
                return configFileComboBox;
            }
        }
        return tableCellRendererComponent;
    }

    /**
     * Any value other than NONE is cast to Modifier.
     */
    private static String getMessage(Object value) {
        if(value == ModifierDescriptor.NONE) {
            return "nothing selected";
        }
        Modifier modifier = (Modifier) value;
        return modifier.getName();
    }
}

/*
 * Draws each cell of the what-if template table. It colours cells by whether their column is
 * enabled and whether the row is a header row. For modifier rows and for boolean, enumeration or
 * config-file property rows, it returns a fresh check box or combo box that mirrors the component
 * the editor builds. Header rows are bold, row 0 past the first column shows plain text, and
 * everything else keeps the default label.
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
import nl.ixvodex.fews.gui.plugin.whatif.model.table.WhatIfTemplateConfigFile;
import nl.ixvodex.fews.gui.plugin.whatif.model.table.WhatIfTemplateTableModelRow;
import nl.ixvodex.fews.gui.plugin.whatif.model.table.WhatIfTemplatesTableModel;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.region.WhatIfProperty;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateBooleanValueType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateConfigFileType;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateEnumerationValue;
import nl.ixvodex.fews.system.data.config.region.WhatIfTemplateValueEnumeration;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.Arguments;

public class WhatIfTemplateTableRenderer extends DefaultTableCellRenderer {

    /**
     * Used only to build the list of config files for config-file properties.
     */
    private final ActiveConfigFiles activeConfigFiles;

    public WhatIfTemplateTableRenderer(ActiveConfigFiles activeConfigFiles) {
        Arguments.require.notNull(activeConfigFiles);
        this.activeConfigFiles = activeConfigFiles;
        this.getFont();
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        // The super call fills this renderer's own label with the value text and resets its font
        // to the table's. Because of that reset, bold from a header cell does not carry over to
        // later cells.
        Component comp = super.getTableCellRendererComponent(table, value,isSelected,hasFocus,row, column);

        WhatIfTemplatesTableModel tableModel = (WhatIfTemplatesTableModel) table.getModel();
        boolean editable = tableModel.isColumnEnabled(column);
        WhatIfTemplateTableModelRow tableModelRow = tableModel.getRow(row);
        boolean header = tableModelRow.getWhatIfTemplate() != null;

        // An enabled column in a non-header row gets the normal background. A header row gets the
        // not-editable background even in an enabled column.
        Color cellColor = editable && !header
                ? PredefinedColor.TABLE_CELL_BACKGROUND.getColor()
                : PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor();

        comp.setBackground(cellColor);
        comp.setForeground(PredefinedColor.TEXT_FOREGROUND.getColor());

        // In row 0, every column after the first is plain text even when row 0 is a header row.
        // Bold styling therefore reaches only column 0 of that row.
        if (row == 0 && column > 0){
            setText(String.valueOf(value));
            return comp;
        }

        if (header) {
            comp.setFont(comp.getFont().deriveFont(Font.BOLD));
            return comp;
        }

        // The first column always stays as the default label.
        if (column < 1) return comp;

        if (tableModelRow.getModifierType() != null) {
            String valueToSet = getMessage(value);
            // This combo box has a single item holding the display text, so it shows the current
            // choice without listing the alternatives.
            JComboBox<String> modifierComboBox = new JComboBox<>(new String[]{valueToSet});
            return modifierComboBox;
        }

        if (tableModelRow.getWhatIfProperty() != null) {
            WhatIfProperty whatIfProperty = tableModelRow.getWhatIfProperty();
            if (whatIfProperty.getValueType() instanceof WhatIfTemplateBooleanValueType) {
                JCheckBox checkBox = new JCheckBox();
                checkBox.setBackground(cellColor);
                // The unboxing cast requires a non-null Boolean value.
                checkBox.setSelected((Boolean) value);
                return checkBox;
            }

            if (whatIfProperty.getValueType() instanceof WhatIfTemplateValueEnumeration) {
                WhatIfTemplateValueEnumeration valueEnumeration = whatIfProperty.getValueEnumeration();
                JComboBox<WhatIfTemplateEnumerationValue> enumerationComboBox = new JComboBox<>(valueEnumeration.getEnumerationValues());
                // String.valueOf turns null into "null" for the lookup, and an unknown code
                // selects nothing.
                enumerationComboBox.setSelectedItem(valueEnumeration.getEnumerationValue(String.valueOf(value)));
                return enumerationComboBox;
            }

            if (whatIfProperty.getValueType() instanceof WhatIfTemplateConfigFileType) {
                WhatIfTemplateConfigFileType valueType = (WhatIfTemplateConfigFileType) whatIfProperty.getValueType();
                Map<?, WhatIfTemplateConfigFile> directories = WhatIfTemplateConfigFile.getConfigFileMap(activeConfigFiles, valueType);
                JComboBox<WhatIfTemplateConfigFile> configFileComboBox = new JComboBox<>(WhatIfTemplateConfigFile.clasz.newArrayFrom(directories.values()));
                // A missing key yields null, which clears the selection so the combo box shows
                // empty.
                WhatIfTemplateConfigFile currentValue = directories.get(String.valueOf(value));
                configFileComboBox.setSelectedItem(currentValue);
                return configFileComboBox;
            }
        }

        return comp;

    }

    /**
     * The NONE marker maps to the same placeholder text the editor shows. Any other value must be
     * a Modifier, or the cast throws ClassCastException.
     */
    private static String getMessage(Object modifier) {
        if (modifier == ModifierDescriptor.NONE) {
            return "nothing selected";
        }
        return ((Modifier) modifier).getName();
    }

}

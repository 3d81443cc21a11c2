/*
 * Renders the cells of a what-if template table, choosing a component per cell from the kind of
 * row it is in. The base renderer runs first so selection colours stay intact, then the background
 * is set from column editability and whether the row holds a template. Focused cells get a solid
 * line plus dashed border, others a 1-pixel empty border. Template rows are drawn bold, the first
 * column and row 0 as plain labels, and other rows as combo boxes or check boxes picked from the
 * row's modifier type or property value type.
 */
package nl.ixvodex.fews.gui.plugin.whatif.view.tabbedpane.table.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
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
import nl.ixvodex.util.swing.CompoundBorder;

public class WhatIfTemplateTableCellRenderer extends DefaultTableCellRenderer {

    private final WhatIfEditorModel whatIfEditorModel;

    /**
     * Built once in the constructor and shared by every focused cell, while each unfocused cell
     * gets a new empty border on every call.
     */
    private final CompoundBorder focusCellHighlightBorder;

    public WhatIfTemplateTableCellRenderer(WhatIfEditorModel whatIfEditorModel) {
        Arguments.require.notNull(whatIfEditorModel);
        this.whatIfEditorModel = whatIfEditorModel;

        getFont();

        // cell borders
        Border cellLineBorder = new LineBorder(PredefinedColor.TABLE_CELL_LINE_BORDER.getColor(), 1);
        Border cellDashedBorder = BorderFactory.createDashedBorder(PredefinedColor.TABLE_CELL_DASHED_BORDER.getColor());
        // Stacks the solid line border and the dashed border, so a focused cell shows both at
        // once.
        this.focusCellHighlightBorder = new CompoundBorder(new Border[]{cellLineBorder, cellDashedBorder});
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // Let the parent class handle the normal rendering, in order to
        // keep things like selection highlight behaviour intact.
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        WhatIfTemplatesTableModel tableModel = (WhatIfTemplatesTableModel) table.getModel();
        // Editability depends only on the column, as reported by the table model, not on the row.
        boolean isEditable = tableModel.isColumnEnabled(column);
        WhatIfTemplateTableModelRow currentRow = tableModel.getRow(row);
        // A row holding a template forces the not-editable background and bold text, even in an
        // editable column.
        boolean customRenderingPerformed = currentRow.getWhatIfTemplate() != null;
        // Example: an editable column in a row without a template gets TABLE_CELL_BACKGROUND; the
        // same column in a template row gets TABLE_CELL_NOT_EDITABLE_BACKGROUND.
        Color defaultBackgroundColor = (isEditable && !customRenderingPerformed) ?
                PredefinedColor.TABLE_CELL_BACKGROUND.getColor() : PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor();
        c.setBackground(defaultBackgroundColor);
        c.setForeground(PredefinedColor.TEXT_FOREGROUND.getColor());

        if (c instanceof JLabel) {
            JLabel cComponent = (JLabel) c;
            // Replaces the border the base renderer chose, so focus shows with this class's own
            // borders.
            cComponent.setBorder(getCustomBorder(hasFocus));
        }

        // Checked before the template test, so row 0 data cells show their value as text and are
        // never bold, even when that row holds a template.
        if (row == 0 && column > 0) {
            // data columns -> default
            this.setText(String.valueOf(value));
            return c;
        }

        if (customRenderingPerformed) {
            c.setFont(c.getFont().deriveFont(Font.BOLD));
            return c;
        } else if (column < 1) {
            return c;
        }
        if (currentRow.getModifierType() != null) {
            // The combo box only displays the current modifier name, so it holds a single item and
            // is rebuilt on every call.
            JComboBox modifierComboBox = new JComboBox(new String[]{getMessage(value)});
            modifierComboBox.setBackground(defaultBackgroundColor);
            modifierComboBox.setBorder(getCustomBorder(hasFocus));
            c = modifierComboBox;

        } else if (currentRow.getWhatIfProperty() != null) {

            final WhatIfProperty whatIfProperty = currentRow.getWhatIfProperty();
            Object whatIfTemplateValueType = whatIfProperty.getValueType();

            if (whatIfTemplateValueType instanceof WhatIfTemplateBooleanValueType) {
                JCheckBox checkBox = new JCheckBox();
                checkBox.setBackground(defaultBackgroundColor);
                // The cell value must be a Boolean for this row type.
                checkBox.setSelected((Boolean) value);
                checkBox.setBorder(getCustomBorder(hasFocus));
                c = checkBox;

            } else if (whatIfTemplateValueType instanceof WhatIfTemplateValueEnumeration) {
                WhatIfTemplateValueEnumeration whatIfTemplateValueEnumeration = whatIfProperty.getValueEnumeration();
                JComboBox comboBox = new JComboBox(whatIfTemplateValueEnumeration.getEnumerationValues());
                comboBox.setBackground(defaultBackgroundColor);
                // Looks the value up by its string form; if no enumeration value matches, the
                // first option is shown instead.
                WhatIfTemplateEnumerationValue currentValue = whatIfTemplateValueEnumeration.getEnumerationValue(String.valueOf(value));
                if (currentValue == null) {
                    currentValue = (WhatIfTemplateEnumerationValue) comboBox.getItemAt(0);
                }
                comboBox.setSelectedItem(currentValue);
                comboBox.setBorder(getCustomBorder(hasFocus));
                c = comboBox;

            } else if (whatIfTemplateValueType instanceof WhatIfTemplateConfigFileType) {
                WhatIfTemplateConfigFileType configFileType = (WhatIfTemplateConfigFileType) whatIfTemplateValueType;
                // The options are the editor model's default config files, narrowed to this
                // property's config file type and keyed by string.
                Map<String, WhatIfTemplateConfigFile> configFileMap = WhatIfTemplateConfigFile.getConfigFileMap(
                        whatIfEditorModel.getDefaultConfigFiles(), configFileType);

                JComboBox comboBox = new JComboBox(WhatIfTemplateConfigFile.clasz.newArrayFrom(configFileMap.values()));
                comboBox.setBackground(defaultBackgroundColor);
                // The current value is selected by looking up its string form in the same map the
                // options came from.
                comboBox.setSelectedItem(configFileMap.get(String.valueOf(value)));
                comboBox.setBorder(getCustomBorder(hasFocus));
                c = comboBox;
            }
        }

        // A property whose value type matches none of the three kinds keeps the label from the
        // base renderer.
        return c;
    }

    private Border getCustomBorder(boolean hasFocus) {
        return hasFocus ? focusCellHighlightBorder : new EmptyBorder(1, 1, 1, 1);
    }

    private static String getMessage(Object obj) {
        // NONE is compared by identity; any other value is cast to Modifier, so the cell must hold
        // one.
        if (obj == ModifierDescriptor.NONE)
            return "nothing selected";
        else {
            Modifier m = (Modifier) obj;
            return m.getName();
        }
    }
}

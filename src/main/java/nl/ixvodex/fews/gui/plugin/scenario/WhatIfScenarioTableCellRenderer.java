/*
 * Renders the cells of the what-if scenario tables with shared components and colours them by the
 * data set's state. Values that are themselves a JButton or JCheckBox are styled and returned as
 * the cell. Any other value goes into the component given at construction: a text field shows it
 * as text, and a check box shows a Boolean. Each styling path ends in initColor, so editability
 * and the new, changed or saved state set the colours the same way for every cell kind.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.util.TextUtils;

public final class WhatIfScenarioTableCellRenderer implements TableCellRenderer {
    private final Border selectionBorder = BorderFactory.createLineBorder(PredefinedColor.ETCHED_SELECTION_BORDER_HIGHLIGHT.getColor());
    private final Border buttonBorder = BorderFactory.createRaisedBevelBorder();
    private final WhatIfScenarioDataSet dataSet;
    /**
     * One component is reused for every cell, so each call must set all of its visible properties
     * again.
     */
    private final Component component;

    public WhatIfScenarioTableCellRenderer(Component component, WhatIfScenarioDataSet dataSet) {
        // A null data set is rejected here because initColor reads its state for every cell.
        if (dataSet == null) throw new IllegalArgumentException(WhatIfScenarioDialog.getLanguage().getString("Global.nodatasets"));
        this.component = component;
        this.dataSet = dataSet;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final Component component = this.component;
        if (value instanceof JButton) {
            ((JButton) value).setOpaque(true);
            return renderedComponent(table, (JButton) value, row, column);
        } else if (value instanceof JCheckBox) {
            ((JCheckBox) value).setOpaque(true);
            return renderedComponent(table, (JCheckBox) value, isSelected, row, column);
        } else if (component instanceof JTextField) {
            ((JTextField) this.component).setOpaque(true);
            return renderedComponent((JTextField) component, table, value, isSelected, row, column);
        } else if (component instanceof JCheckBox) {
            ((JCheckBox) this.component).setOpaque(true);
            return renderedComponent((JCheckBox) component, table, value, isSelected, row, column);
        } else if (component instanceof JComboBox) {
            // Combo boxes are refused outright.
            throw new UnsupportedOperationException("Not implemented");
        } else {
            return component;
        }
    }

    private void initColor(JTable table, Component component, int row, int column) {
        Color background;
        Color forground;

        // The background follows editability; then the first matching state wins, in the order
        // new, changed, saved. Only the changed state replaces the background as well, so a
        // changed non-editable cell gets both changed colours.
        background = (table.isCellEditable(row, column)) ? PredefinedColor.TABLE_CELL_EDITABLE_BACKGROUND.getColor() : PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor();
        if (dataSet.isNew()) {
            forground = PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor();
        } else if (dataSet.isChanged()) {
            background = PredefinedColor.TABLE_CELL_CHANGED_BACKGROUND.getColor();
            forground = PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor();
        } else if (dataSet.isSaved()) {
            forground = PredefinedColor.TABLE_CELL_SAVED_FOREGROUND.getColor();
        } else {
            forground = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
        }
        component.setBackground(background);
        component.setForeground(forground);
    }

    private Component renderedComponent(JTable table, JButton button, int row, int column) {
        button.setBorder(buttonBorder);
        initColor(table, button, row, column);
        // The button's own text is replaced by the Global.View label on each draw.
        button.setText(WhatIfScenarioDialog.getLanguage().getString("Global.View"));
        button.setAlignmentY((float) 0.5);
        return button;
    }

    private Component renderedComponent(JTable table, JCheckBox checkbox, boolean isSelected, int row, int column) {
        // The selection border shows only on selected editable cells; with
        // WhatIfTypicalProfileTableModel, which reports no cell editable, it never shows. The
        // box's checked state is left as the model set it.
        checkbox.setBorder(isSelected && table.isCellEditable(row, column) ? selectionBorder : null);
        initColor(table, checkbox, row, column);
        checkbox.setAlignmentY((float) 0.5);
        return checkbox;
    }

    private Component renderedComponent(JCheckBox checkbox, JTable table, Object value, boolean isSelected, int row, int column) {
        checkbox.setBorder(isSelected && table.isCellEditable(row, column) ? selectionBorder : null);
        initColor(table, checkbox, row, column);
        checkbox.setAlignmentY((float) 0.5);
        // Unlike the overload above, the checked state comes from the cell value, which must be a
        // Boolean.
        checkbox.setSelected((Boolean) value);
        return checkbox;
    }

    private Component renderedComponent(JTextField textField, JTable table, Object value, boolean isSelected, int row, int column) {
        textField.setBorder(isSelected && table.isCellEditable(row, column) ? selectionBorder : null);
        initColor(table, textField, row, column);
        String text = toString(value);
        textField.setText(text);
        return textField;
    }

    private static String toString(Object value) {
        if (value == null) return "";
        if (value instanceof Double) {
            // Only Double values get TextUtils formatting with its decimal separator; other
            // numbers, such as Float, go through String.valueOf.
            return TextUtils.format((Double) value, TextUtils.getDecimalSeparator(), 0, 10, new char[20]);
        }
        return String.valueOf(value);
    }
}

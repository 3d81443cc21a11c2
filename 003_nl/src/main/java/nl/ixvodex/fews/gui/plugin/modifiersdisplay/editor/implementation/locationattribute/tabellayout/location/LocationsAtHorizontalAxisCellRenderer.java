/*
 * Renders cells of the table where each row is one attribute and each location has a value column
 * followed by an original-value column. It first chooses foreground and background colours from
 * the cell's position, editability and whether the value differs from the neighbouring model
 * column. It then tries specialised components in a fixed order: a date chooser with checkbox, a
 * checkbox, a date chooser, a combo box, and finally the label from DefaultTableCellRenderer. Only
 * the plain label gets the focus border, selection inversion, tooltip and alignment; the
 * specialised components return before those steps.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditorUtil;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.TableLayoutUtil;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.CompoundBorder;
import nl.ixvodex.util.timeseries.TimeStep;

public class LocationsAtHorizontalAxisCellRenderer extends DefaultTableCellRenderer {
    /**
     * Background for column 0, for shown original values and for cells that are not editable or
     * hold null.
     */
    private final Color color;
    /**
     * Built once in the constructor so each focused cell reuses the same line-plus-dashed border.
     */
    private Border focusCellHighlightBorder = null;
    /**
     * Indexed by model row, one config per attribute row.
     */
    private final SingleModifiableLocationAttributeConfig[] attributeConfigs;
    private final boolean showOriginalValues;
    private final FastDateFormat dateFormat;
    private final TimeStep timeStep;

    /**
     * Creates the table cell renderer.
     *
     * @param color                     color of the cell
     * @param attributeConfigs         the attribute definitions
     * @param showOriginalValues        flag to show original value or not
     * @param dateFormat                date format
     * @param timeStep                  time step
     */
    public LocationsAtHorizontalAxisCellRenderer(final Color color,
                                                 final SingleModifiableLocationAttributeConfig[] attributeConfigs,
                                                 boolean
                                                         showOriginalValues, FastDateFormat dateFormat, TimeStep
                                                         timeStep) {
        this.color = color;
        this.attributeConfigs = attributeConfigs;
        this.showOriginalValues = showOriginalValues;
        this.dateFormat = dateFormat;
        this.timeStep = timeStep;

        LineBorder lineBorder = new LineBorder(PredefinedColor.TABLE_CELL_LINE_BORDER.getColor(), 1);
        Border dashedBorder = BorderFactory.createDashedBorder(PredefinedColor.TABLE_CELL_DASHED_BORDER.getColor());

        // Wraps the solid line border and the dashed border into a single border.
        this.focusCellHighlightBorder = new CompoundBorder(new Border[]{lineBorder, dashedBorder});

    }

    /**
     * @param table      table
     * @param value      value of the cell
     * @param isSelected flag if cell is selected
     * @param hasFocus   flag if cell has focus
     * @param row        row number
     * @param column     column number
     * @return component
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean
            hasFocus, int row, int column) {
        // Rows and columns are converted to model indices, because the model and attributeConfigs
        // use model positions while the view may be sorted or reordered.
        final int modelRow = table.convertRowIndexToModel(row);
        final LocationsAtHorizontalAxisTableModel tableModel = (LocationsAtHorizontalAxisTableModel) table
                .getModel();
        final int modelColumn = table.convertColumnIndexToModel(column);
        boolean editable = tableModel.isCellEditable(modelRow, modelColumn);
        Color background = null;
        Color foreground;
        // Tests the view column, so column 0 here is whatever column is shown first.
        if (column == 0) {
            background = color;
            foreground = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
        }
        else {
            if (editable && value != null) {
                // An even column while originals are shown is an original-value column and keeps
                // the plain colours.
                if ((column + 2) % 2 == 0 && showOriginalValues) {
                    foreground = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
                    background = color;
                }
                else {
                    background = PredefinedColor.TABLE_CELL_BACKGROUND.getColor();
                    // Reads the model cell to the right; for an edited column such as 3 this is
                    // column 4, the original value of the same location.
                    Object modelValue = table.getModel().getValueAt(modelRow, modelColumn + 1);
                    // A null neighbour or any difference gives the changed-value foreground, so
                    // edits stand out.
                    if (modelValue != null && modelValue.equals(value)) {
                        foreground = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
                    }
                    else {
                        foreground = PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor();
                    }
                }
            }
            else {
                // Non-editable or empty cells look like the attribute column.
                background = color;
                foreground = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
            }
        }

        // Uses the model row so a sorted view still picks the right attribute.
        SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = attributeConfigs[modelRow];
        AttributeDef attributeDef = singleModifiableLocationAttributeConfig.getAttributeDef();

        // Column 0 shows the attribute name, so it is excluded from the special editors.
        if (singleModifiableLocationAttributeConfig.isDateTimeWithCheckBoxAttribute()
                && column != 0) {
            return LocationAttributeEditorUtil.createDateChooserWithCheckBox(value, timeStep, dateFormat);
        }

        // The helper returns null when the cell is not a checkbox cell, letting the next kind be
        // tried.
        Component checkBox = TableLayoutUtil.createCheckBox(value, column, background, foreground, attributeDef);
        if (checkBox != null) {
            return checkBox;
        }

        Component dateChooser = TableLayoutUtil.createDateChooser(value, column, background, foreground, timeStep,
                dateFormat, attributeDef);
        if (dateChooser != null) {
            return dateChooser;
        }

        // An editable selection cell is drawn as a combo box holding only its current value.
        if (singleModifiableLocationAttributeConfig.getSelectionOptions() != null
                && column !=0
                && editable) {
            final JComboBox comboBox = new JComboBox();
            comboBox.addItem(value);
            return comboBox;
        }


        // DefaultTableCellRenderer returns itself as the label, so the alignment set on this
        // renderer further down applies to the returned label.
        JLabel theLabel = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                column);
        TableLayoutUtil.setValueNumberField(value, theLabel);

        theLabel.setBorder(getCustomBorder(hasFocus));

        // A selected cell without focus in a selected column is marked by inverting both colours
        // instead of using the table's selection colours.
        if (!hasFocus && isSelected && table.isColumnSelected(column)) {
            foreground = ColorUtils.invertColor(foreground);
            background = ColorUtils.invertColor(background);
        }
        if (background != null) {
            theLabel.setBackground(background);
        }
        if (foreground != null) {
            theLabel.setForeground(foreground);
        }

        // The id is added in front of the description only when the description does not already
        // contain it.
        if (attributeDef.getDescription().contains((attributeDef.getId()))){
            theLabel.setToolTipText(attributeDef.getDescription());
        }
        else {
            theLabel.setToolTipText(attributeDef.getId() + ' ' + attributeDef.getDescription());
        }

        // Numbers are right-aligned except in column 0, which holds the attribute name.
        if (attributeDef.getType() == AttributeDef.Type.NUMBER && column != 0) {
            setHorizontalAlignment(TRAILING);
        }
        else {
            setHorizontalAlignment(LEADING);
        }

        return theLabel;
    }

    /**
     * Returns the custom focus border when focused, otherwise the inherited noFocusBorder.
     */
    private Border getCustomBorder(boolean hasFocus) {
        if (hasFocus) {
            return focusCellHighlightBorder;
        }
        else {
            return noFocusBorder;
        }
    }
}

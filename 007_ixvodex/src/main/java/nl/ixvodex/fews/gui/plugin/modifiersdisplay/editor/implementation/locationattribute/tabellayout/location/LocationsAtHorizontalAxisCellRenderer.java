/*
 * Renders cells of a table in which the model row selects the attribute config and view column 0
 * is a label column. Each call first picks background and foreground colors, based on whether the
 * cell is editable and whether its value matches the comparison value in the next model column. It
 * then returns, in order of precedence, a check box, a date chooser, a one-item combo box, or the
 * inherited label styled with those colors plus a border, tooltip and alignment.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.TableLayoutUtil;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.swing.CompoundBorder;
import nl.ixvodex.util.timeseries.TimeStep;

public class LocationsAtHorizontalAxisCellRenderer extends DefaultTableCellRenderer {
    private final Color color;
    /**
     * Built once in the constructor from a solid line border and a dashed border, and shown only
     * on the focused cell.
     */
    private Border focusCellHighlightBorder = null;
    private final SingleModifiableLocationAttributeConfig[] attributeConfigs;
    private final boolean showOriginalValues;
    private final FastDateFormat dateFormat;
    private final TimeStep timeStep;

    public LocationsAtHorizontalAxisCellRenderer(final Color color,
            final SingleModifiableLocationAttributeConfig[] attributeConfigs,
            final boolean showOriginalValues,
            final FastDateFormat dateFormat,
            final TimeStep timeStep) {
        this.color = color;
        this.attributeConfigs = attributeConfigs;
        this.showOriginalValues = showOriginalValues;
        this.dateFormat = dateFormat;
        this.timeStep = timeStep;
        Border tableCellLineBorder = new LineBorder(PredefinedColor.TABLE_CELL_LINE_BORDER.getColor(), 1);
        Border tableCellDashedBorder = BorderFactory.createDashedBorder(PredefinedColor.TABLE_CELL_DASHED_BORDER.getColor());
        focusCellHighlightBorder = new CompoundBorder(new Border[]{tableCellLineBorder, tableCellDashedBorder});
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int columnIndex) {
        int modelRow = table.convertRowIndexToModel(row);
        // The cast is unchecked, so this renderer only works on a table whose model is
        // LocationsAtHorizontalAxisTableModel.
        final LocationsAtHorizontalAxisTableModel model = (LocationsAtHorizontalAxisTableModel) table.getModel();
        int modelColumnIndex = table.convertColumnIndexToModel(columnIndex);
        boolean editable = model.isCellEditable(modelRow, modelColumnIndex);
        // colorToUse1 is the background and colorToUse2 the foreground; a null background makes
        // the later setBackground on the label be skipped.
        Color colorToUse1 = null;
        Color colorToUse2;
        if (columnIndex == 0) {
            colorToUse1 = color;
            colorToUse2 = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
        } else if (editable && value != null) {
            // When original values are shown, even view columns get the configured color as
            // background through the renderer itself, and colorToUse1 stays null. (columnIndex +
            // 2) % 2 equals columnIndex % 2 for non-negative indexes.
            if (((columnIndex + 2) % 2 == 0) && showOriginalValues) {
                colorToUse2 = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
                setBackground(color);
            } else {
                colorToUse1 = PredefinedColor.TABLE_CELL_BACKGROUND.getColor();
                // Example: for a cell in model column 1, the value is compared with model column 2
                // of the same row. Equal gives the normal foreground; a different or null value
                // gives the changed foreground.
                Object attributeValue = table.getModel().getValueAt(modelRow, modelColumnIndex + 1); //Value to compare with is kept in the next column
                if (attributeValue != null && attributeValue.equals(value)) {   //Marks the changed value in the changed foreground color
                    colorToUse2 = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
                } else {
                    colorToUse2 = PredefinedColor.TABLE_CELL_CHANGED_FOREGROUND.getColor();
                }
            }
        } else {
            colorToUse1 = color;
            colorToUse2 = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
        }
        // Indexed by model row, so sorted or filtered views still find the right attribute.
        SingleModifiableLocationAttributeConfig config = attributeConfigs[modelRow];
        AttributeDef attributeDef = config.getAttributeDef();

        //CheckBox
        Component checkBox = TableLayoutUtil.createCheckBox(value, columnIndex, colorToUse1, colorToUse2, attributeDef);
        // Each TableLayoutUtil factory returns null for cells that are not of its kind, so the
        // first non-null component wins, and the label path below runs only for cells none of them
        // claimed.
        if (checkBox != null) return checkBox;

        //DateChooser
        Component dateChooser = TableLayoutUtil.createDateChooser(value, columnIndex, colorToUse1, colorToUse2, timeStep, dateFormat, attributeDef);
        if (dateChooser != null) return dateChooser;

        //ComboBox
        final String[] selectionOptions = config.getSelectionOptions();
        if (selectionOptions != null && columnIndex != 0 && editable) {
            // Holds only the current value, so an editable option cell is drawn as a closed combo
            // box without listing its choices.
            final JComboBox comboBox = new JComboBox<>();
            comboBox.addItem(value);
            return comboBox;
        }

        // DefaultTableCellRenderer returns itself, so the setHorizontalAlignment calls below act
        // on this same label.
        final JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, columnIndex);
        TableLayoutUtil.setValueNumberField(value, component);
        component.setBorder(getCustomBorder(hasFocus));

        // Inversion comes after the colors are chosen, so it applies to whichever branch picked
        // them.
        if (!hasFocus && isSelected && table.isColumnSelected(columnIndex)) {
            colorToUse2 = ColorUtils.invertColor(colorToUse2);
            colorToUse1 = ColorUtils.invertColor(colorToUse1);
        }

        if (colorToUse1 != null)
            component.setBackground(colorToUse1);
        if (colorToUse2 != null)
            component.setForeground(colorToUse2);

        // Avoids repeating the id when the description already contains it: id flow with
        // description "flow at gauge" shows just the description.
        if (attributeDef.getDescription().contains(attributeDef.getId())) {
            component.setToolTipText(attributeDef.getDescription());
        } else {
            component.setToolTipText(attributeDef.getId() + " " + attributeDef.getDescription());
        }

        if (attributeDef.getType() == AttributeDef.Type.NUMBER && columnIndex != 0) {
            setHorizontalAlignment(SwingConstants.TRAILING);
        } else {
            setHorizontalAlignment(SwingConstants.LEADING);
        }
        return component;
    }

    private Border getCustomBorder(boolean cellHasFocus) {
        // noFocusBorder is the border DefaultTableCellRenderer keeps for cells without focus.
        return cellHasFocus ? focusCellHighlightBorder : super.noFocusBorder;
    }
}

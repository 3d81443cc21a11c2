/*
 * Draws table cells right-aligned, formatting values through an optional NumberFormat, and picks
 * colours by editability. Editable cells get the plain background; non-editable cells of a model
 * implementing TableCellFlagProvider get colours from their flag; other non-editable cells get the
 * not-editable background. Selected cells without focus have both colours inverted.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Renders a table cell value with an optional number format. Cells that are not editable
 * are coloured after their flag, with a different color for values that were automatically
 * corrected or completed.
 */
public class FloatTableCellRenderer extends DefaultTableCellRenderer {
    private NumberFormat numberFormat;

    public FloatTableCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setValue(value);
        Color fg = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
        Color bg;
        if (table.isCellEditable(row, column)) {
            bg = PredefinedColor.TABLE_CELL_BACKGROUND.getColor();
        } else if (table.getModel() instanceof TableCellFlagProvider) {
            // View row and column indices are converted to model indices, so sorted or reordered
            // tables read the flag of the right cell.
            byte flag = ((TableCellFlagProvider) table.getModel()).getFlagAt(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
            bg = getBackgroundColor(flag);
            fg = getForegroundColor(flag);
        } else {
            bg = PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor();
        }
        // Inverting only when the cell lacks focus leaves the focused cell in its normal colours.
        if (!hasFocus && isSelected) {
            fg = ColorUtils.invertColor(fg);
            bg = ColorUtils.invertColor(bg);
        }
        setForeground(fg);
        setBackground(bg);
        return this;
    }

    /**
     * With no format set, or a null value, the value passes through unchanged. NumberFormat.format
     * throws IllegalArgumentException for a value that is not a Number.
     */
    protected void setValue(Object value) {
        if (numberFormat != null && value != null) {
            super.setValue(numberFormat.format(value));
        } else {
            super.setValue(value);
        }

    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    /**
     * A corrected flag takes precedence over a completed one when both hold.
     */
    private static Color getForegroundColor(byte flag) {
        return TimeSeriesArray.isCorrected(flag) ? PredefinedColor.VALUE_AUTOMATICALLY_CORRECTED_FOREGROUND.getColor()
                : TimeSeriesArray.isCompleted(flag) ? PredefinedColor.VALUE_AUTOMATICALLY_COMPLETED_FOREGROUND.getColor()
                : PredefinedColor.TABLE_CELL_FOREGROUND.getColor();
    }

    /**
     * Doubtful is tested before unreliable, so a flag satisfying both gets the doubtful colour.
     */
    private static Color getBackgroundColor(byte flag) {
        return TimeSeriesArray.isDoubtful(flag) ? PredefinedColor.VALUE_DOUBTFUL_BACKGROUND.getColor()
                : TimeSeriesArray.isUnreliable(flag) ? PredefinedColor.VALUE_UNRELIABLE_BACKGROUND.getColor()
                : PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor();
    }
}

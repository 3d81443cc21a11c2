package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ColorUtils;

/**
 * Renderer for text cells in the value table.
 */
public class TextTableCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Only the value is set; the parent's selection and focus styling is skipped, and the
        // colors are set below.
        setValue(value);
        // set the foreground color
        Color foreground = PredefinedColor.TABLE_CELL_FOREGROUND.getColor();

        // get the background color
        Color background;
        if (table.isCellEditable(row, column)) {
            background = PredefinedColor.TABLE_CELL_BACKGROUND.getColor();
        }
        else {
            // A cell that is not editable uses the background of the table.
            background = table.getBackground();
        }

        // invert the colors of selected cells without focus
        if (!hasFocus && isSelected) {
            foreground = ColorUtils.invertColor(foreground);
            background = ColorUtils.invertColor(background);
        }
        setForeground(foreground);
        setBackground(background);
        return this;
    }
}

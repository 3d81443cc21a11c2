/*
 * Right-aligned renderer for value cells that paints editable cells on white and read-only cells
 * on light gray with black text. A selected cell without focus shows these colours inverted, while
 * the focused cell keeps its normal colours.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.util.ColorUtils;

public class LongitudinalProfileFloatTableRenderer extends DefaultTableCellRenderer
{
    /**
     * Background colour for cells the table reports as not editable.
     */
    private static final Color EXTRA_LIGHT_GRAY = new Color(0xE6E6E6);

    public LongitudinalProfileFloatTableRenderer()
    {
        setHorizontalAlignment(RIGHT);
    }

    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row,
                                                   final int column)
    {
        // The table's own selection colours are never used; the colours below are set explicitly
        // on every call.
        setValue(value);
        Color foreground = Color.black;
        Color background;
        if (table.isCellEditable(row, column)) background = Color.white;
        else background = EXTRA_LIGHT_GRAY;
        if (!hasFocus && isSelected)
        {
            foreground = ColorUtils.invertColor(foreground);
            background = ColorUtils.invertColor(background);
        }
        setForeground(foreground);
        setBackground(background);

        return this;
    }
}

/*
 * Formats Long time values in table cells with the given date format and hands the text to
 * FilterTableCellRenderer together with the row filter. Long.MIN_VALUE and Long.MAX_VALUE are
 * shown as "--". The value must be a non-null Long, because nothing here handles null before the
 * unboxing cast.
 */
package nl.ixvodex.fews.gui.plugin.product;

import java.awt.Component;

import javax.swing.JTable;

import nl.ixvodex.fews.util.swing.DoubleClickRowFilter;
import nl.ixvodex.fews.util.swing.FilterTableCellRenderer;
import nl.ixvodex.util.FastDateFormat;

public class DateTableCellRenderer extends FilterTableCellRenderer {
    private final FastDateFormat dateFormat;

    public DateTableCellRenderer(FastDateFormat dateFormat, DoubleClickRowFilter rowFilter) {
        super(rowFilter);
        this.dateFormat = dateFormat;
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        assert value instanceof Long;
        long time = (Long) value;
        if (time == Long.MIN_VALUE || time == Long.MAX_VALUE)
            return super.getTableCellRendererComponent(table, "--", isSelected, hasFocus, row, column);
        return super.getTableCellRendererComponent(table, dateFormat.format(time), isSelected, hasFocus, row, column);
    }
}

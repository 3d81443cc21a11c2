/*
 * Turns Date, Calendar and Long cell values into text with the supplied DateFormat, then lets the
 * default renderer paint that text, so selection and focus styling stay unchanged.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows Date, Calendar and Long (milliseconds) cells with the date format of the system monitor;
 * other values, null included, as they are.
 */
class DateTableCellRenderer extends DefaultTableCellRenderer {
    private final DateFormat dateFormat;

    DateTableCellRenderer(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        setHorizontalAlignment(SwingConstants.LEFT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Null and any other type pass through unchanged to the default renderer.
        Object text = value;
        // A Long is read as milliseconds since the epoch, so 0L shows the epoch instant in the
        // format's time zone.
        if (value instanceof Date) text = dateFormat.format((Date) value);
        else if (value instanceof Calendar) text = dateFormat.format(((Calendar) value).getTime());
        else if (value instanceof Long) text = dateFormat.format(new Date((Long) value));
        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }
}

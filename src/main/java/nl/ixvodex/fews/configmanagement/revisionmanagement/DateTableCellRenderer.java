/*
 * Renders table cells holding Calendar, Date or Long values as left-aligned text produced by
 * DateUtils.toString from epoch milliseconds. Any other value, including null, is passed to the
 * default renderer unchanged.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.Component;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.util.DateUtils;

public class DateTableCellRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object o,
            boolean isSelected, boolean hasFocus, int row, int column) {
        Object text = o;
        // Each branch converts its value to epoch milliseconds, so all three types share one
        // formatting call.
        if (o instanceof Calendar) {
            Calendar cal = (Calendar) o;
            text = DateUtils.toString(cal.getTime().getTime());
        } else if (o instanceof Date) {
            Date date = (Date) o;
            text = DateUtils.toString(date.getTime());
        } else if (o instanceof Long) {
            Long milliseconds = (Long) o;
            text = DateUtils.toString(milliseconds.longValue());
        }
        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }

    public DateTableCellRenderer() {
        super();
        // Horizontal alignment places the text inside the cell; the X and Y alignment only matter
        // to layouts that honour component alignment.
        setHorizontalAlignment(SwingConstants.LEFT);
        setAlignmentX(Component.CENTER_ALIGNMENT);
        setAlignmentY(Component.CENTER_ALIGNMENT);
    }
}

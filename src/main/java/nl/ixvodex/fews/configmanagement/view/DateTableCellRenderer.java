/*
 * Shows date-like cell values as text by turning them into milliseconds and formatting them with
 * DateUtils.
 */
package nl.ixvodex.fews.configmanagement.view;

import java.awt.Component;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.util.DateUtils;

public final class DateTableCellRenderer extends DefaultTableCellRenderer {

    public DateTableCellRenderer() {
        setHorizontalAlignment(SwingConstants.LEFT);
        setAlignmentX(0.5f);
        setAlignmentY(0.5f);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Calendar, Date and Long values all become epoch milliseconds before formatting; any
        // other value, including null, is rendered unchanged.
        if (value instanceof Calendar) value = DateUtils.toString(((Calendar)value).getTimeInMillis());
        else if (value instanceof Date) value = DateUtils.toString(((Date)value).getTime());
        else if (value instanceof Long) value = DateUtils.toString((Long)value);
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}

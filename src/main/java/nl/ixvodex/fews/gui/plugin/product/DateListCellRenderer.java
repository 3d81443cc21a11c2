/*
 * Shows Long time values in a list using the given date format. Null values go through the default
 * rendering unchanged, and the two extreme long values are shown as "--" instead of being
 * formatted.
 */
package nl.ixvodex.fews.gui.plugin.product;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import nl.ixvodex.util.FastDateFormat;

public class DateListCellRenderer extends DefaultListCellRenderer {
    private final FastDateFormat dateFormat;

    public DateListCellRenderer(FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        if (value == null)
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The value must be a Long; otherwise the cast below throws ClassCastException when
        // assertions are off.
        assert value instanceof Long;
        long time = (Long) value;
        if (time == Long.MIN_VALUE || time == Long.MAX_VALUE)
            return super.getListCellRendererComponent(list, "--", index, isSelected, cellHasFocus);
        return super.getListCellRendererComponent(list, dateFormat.format(time), index, isSelected, cellHasFocus);
    }
}

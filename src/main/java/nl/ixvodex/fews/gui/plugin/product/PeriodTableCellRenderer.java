/*
 * Renders Period cells through FilterTableCellRenderer. A period whose start equals its end shows
 * as one formatted time; any other period shows as the localised "from" word, the start, the
 * localised "to" word and the end.
 */
package nl.ixvodex.fews.gui.plugin.product;

import java.awt.Component;

import javax.swing.JTable;

import nl.ixvodex.fews.util.swing.DoubleClickRowFilter;
import nl.ixvodex.fews.util.swing.FilterTableCellRenderer;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;

public class PeriodTableCellRenderer extends FilterTableCellRenderer {
    private final FastDateFormat dateFormat;

    public PeriodTableCellRenderer(FastDateFormat dateFormat, DoubleClickRowFilter rowFilter) {
        super(rowFilter);
        this.dateFormat = dateFormat;
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // The value must be a non-null Period; with assertions off, a different type throws
        // ClassCastException on the cast below.
        assert value instanceof Period;
        Period period = (Period) value;
        // Start and end compare exactly, so a period that is even one millisecond long is shown as
        // a range, not as a single time.
        if (period.getStartTime() == period.getEndTime())
            return super.getTableCellRendererComponent(table, dateFormat.format(period.getStartTime()), isSelected, hasFocus, row, column);
        return super.getTableCellRendererComponent(table,
                Messages.get("ProductTable.From") + ' ' + dateFormat.format(period.getStartTime()) +
                        ' ' + Messages.get("ProductTable.To") + ' ' + dateFormat.format(period.getEndTime()), isSelected, hasFocus, row, column);
    }
}

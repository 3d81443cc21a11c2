/*
 * Renders each cell of a table backed by FloodPeriodEventTableModel. It maps the view row and
 * column to model indexes, looks up that row's event and column type, and centres the cell when
 * the column has an icon. Date values are replaced with formatted strings, with sentinel times
 * shown as "--". Drawing is then left to DefaultTableCellRenderer. The constructor takes its model
 * from the table once and derives a strikethrough variant of the renderer's font.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodevent;

import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Date;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZeroProvider;

public class FloodPeriodEventTableCellRenderer
		extends DefaultTableCellRenderer {

	private final Font defaultFont;
	private final Font strikeThroughFont;

	private final FloodPeriodEventTableModel floodPeriodEventTableModel;
		private final FastDateFormat dateFormat;
	private TimeZeroProvider timeZeroProvider = null;
	private final FloodPeriodEventTableRowFilter floodLocationTableRowFilter;


	public FloodPeriodEventTableCellRenderer(JTable table, FloodPeriodEventTableRowFilter floodLocationTableRowFilter,
											 FastDateFormat dateFormat, TimeZeroProvider timeZeroProvider) {
		Arguments.require.notNull(table);
		Arguments.require.notNull(floodLocationTableRowFilter);
        Arguments.require.notNull(timeZeroProvider);
        this.timeZeroProvider = timeZeroProvider;

        this.floodLocationTableRowFilter = floodLocationTableRowFilter;
		this.dateFormat = dateFormat;

		// The cast fails with ClassCastException for any other model type, and the reference is
		// kept, so a model set on the table later is not seen here.
		floodPeriodEventTableModel = (FloodPeriodEventTableModel) table.getModel();

		// getFont() here is the renderer label's font at construction time, which becomes the
		// plain choice in getFont(boolean).
		defaultFont = getFont();
		Map attributes = defaultFont.getAttributes();
		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		strikeThroughFont = new Font(attributes);
	}

	@Override
    public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // A RowSorter on the table can reorder view rows, so the view row is converted first; if
        // view row 0 shows model row 3, r becomes 3 and the matching event is read.
        int r = table.convertRowIndexToModel(row);

        FloodPeriodEvent f = floodPeriodEventTableModel.getFloodPeriodEvent(r);
        if (f == null) return null;

        int c = table.convertColumnIndexToModel(column);
        ImageIcon tableColumnIcon = floodPeriodEventTableModel.getTableColumnType(c).getIcon();
        setIcon(tableColumnIcon);
        if(tableColumnIcon != null)
            setHorizontalAlignment(CENTER);
        else
            setHorizontalAlignment(LEFT);

        FloodPeriodEventTableColumn columnType = floodPeriodEventTableModel.getTableColumnType(c);
        // The model returns null instead of a Date for open-ended start or end times, so those
        // cells skip this step and show empty text.
        if(value instanceof Date) 
            value = formatStartTime(((Date)value).getTime());
       
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The same label is reused for every cell, so its enabled state is set again on each call.
        label.setEnabled(true);
        return label;
    }

	private String formatStartTime(long time) {
        // Despite its name, this method is applied to every Date cell, including END. A time equal
        // to any of the three DateUtils year constants shows "--"; any other time goes on to
        // formatTime.
        if (time == DateUtils.YEAR1000 || time == DateUtils.YEAR1800 || time == DateUtils.YEAR3000)
            return "--";
        else {
            return formatTime(time);
        }
    }

	private String formatTime(long time) {
        return (time == Long.MIN_VALUE || time == Long.MAX_VALUE) ? "--" : dateFormat.format(time);
    }

    private String getToolTipText(int row) {
        FloodPeriodEvent selectedFloodPeriodEvent = floodPeriodEventTableModel.getFloodPeriodEvent(row);
        return selectedFloodPeriodEvent.toString();
    }

    private Font getFont(boolean isEnabled) {
        return isEnabled ? defaultFont : strikeThroughFont;
    }
}

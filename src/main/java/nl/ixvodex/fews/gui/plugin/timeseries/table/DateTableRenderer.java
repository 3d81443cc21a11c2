/*
 * Renders the time column of the series table, choosing colours per row from that row's timestamp.
 * The background shows editability, midnight rows, and whether the time lies after time0; the
 * foreground turns red outside the valid period. Rows in a multi-row selection get inverted
 * colours, a lone selected cell gets a blue border, and an optional trailing new row is shown
 * blank. getWidth reports the width the last timestamp needs.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.Period;

public class DateTableRenderer extends DefaultTableCellRenderer
{
	/**
	 * Reused for every cell; it reads hour and minute in the JVM's default time zone.
	 */
	private final GregorianCalendar gcal = new GregorianCalendar();
	private final Border selectionBorder = new LineBorder(Color.BLUE, 1);
	private final DateFormat dateFormat;
	private final long time0;
	private final Period validPeriod;
	private final TimesColumnModel timesColumnModel;
	private final long[] times;
	private static final Color LIGHT_BLUE = new Color(0, 200, 255);
	private static final Color VERY_LIGHT_BLUE = new Color(0xFFFF);
	private boolean containsNewRow;
	private final ListSelectionModel selectionModel;

	public DateTableRenderer(long time0,
							 DateFormat dateFormat,
							 Period validPeriod,
							 TimesColumnModel timesColumnModel,
							 long[] times,
							 boolean containsNewRow,
                             ListSelectionModel selectionModel)
	{
		this.time0 = time0;
		this.dateFormat = dateFormat;
		this.validPeriod = validPeriod;
		this.timesColumnModel = timesColumnModel;
		this.times = times;
        this.containsNewRow = containsNewRow;
        this.selectionModel = selectionModel;
    }

	public Component getTableCellRendererComponent(
			JTable jTable, Object obj, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(jTable, obj, isSelected, hasFocus, row, column);

        // Both indices are -1 when nothing is selected and equal for a single row, so only two or
        // more distinct selected rows count; rows 2 and 5 selected give min 2, max 5.
        boolean multipleSelection = selectionModel.getMinSelectionIndex() != selectionModel.getMaxSelectionIndex();
        if (!multipleSelection && isSelected) setBorder(selectionBorder);
        boolean newRow = containsNewRow && row == times.length-1;
		if (newRow) setText("");

        // row must be below times.length, so times holds one entry per table row, the new row
        // included.
        final long time = times[row];
        gcal.setTimeInMillis(time);

		final Color background;
		final Color foreground;
		// The checks run in order. An editable cell is white even at midnight, and a non-editable
		// 00:00 row is green whatever its relation to time0. Otherwise a time later than time0 is
		// light blue, and an earlier or equal time is very light blue.
		if (timesColumnModel.isCellEditable(row, column)) background = Color.white;
		else if (gcal.get(Calendar.HOUR_OF_DAY) == 0 &&
				gcal.get(Calendar.MINUTE) == 0) background = Color.green;
		else if (time > time0) background= LIGHT_BLUE;
		else background = VERY_LIGHT_BLUE;

		if (validPeriod.contains(time)) foreground = Color.BLACK;
		else foreground = Color.RED;

		if(multipleSelection && selectionModel.isSelectedIndex(row))
		{
			setForeground(ColorUtils.invertColor(foreground));
			setBackground(ColorUtils.invertColor(background));
			return this;
		}
		setForeground(foreground);
		setBackground(background);

		return this;
	}

	@Override
	public int getWidth()
	{
		// With no times, epoch 0 is formatted, so the width still fits one date.
		long time = times.length == 0 ? 0 : times[times.length-1];
		return getFontMetrics(getFont()).stringWidth(dateFormat.format(new Date(time))) + getInsets().left + getInsets().right;
	}
}

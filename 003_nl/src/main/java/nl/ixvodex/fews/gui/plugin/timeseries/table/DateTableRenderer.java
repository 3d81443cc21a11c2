/*
 * Renders the date cells of the time series table. The background is chosen from the view mode,
 * editability, whether the time is midnight and whether it lies after time0. Text is marked when
 * the time falls outside the visible period, a single selected row gets a border, and a selection
 * spanning several rows inverts both colors. The reported width is the widest string the date
 * format can produce plus the left and right insets.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.DateFormatUtils;
import nl.ixvodex.util.Period;

public class DateTableRenderer extends DefaultTableCellRenderer {
	/**
	 * A single calendar is reused for every cell rendered, so each call overwrites its time.
	 */
	private final GregorianCalendar gcal = new GregorianCalendar();
	private final Border selectionBorder;
	private final long time0;
	private final Period visiblePeriod;
	private final TimesColumnModel timesColumnModel;
	private final ListSelectionModel selectionModel;
	private int width;

	public DateTableRenderer(long time0, Period visiblePeriod, TimesColumnModel timesColumnModel, ListSelectionModel selectionModel) {
		selectionBorder = new LineBorder(PredefinedColor.TABLE_CELL_SELECTION_BORDER.getColor(), 1);
		this.time0 = time0;
		this.visiblePeriod = visiblePeriod;
		this.timesColumnModel = timesColumnModel;
		this.selectionModel = selectionModel;
		Insets insets = getInsets();
		width = DateFormatUtils.calculateMaxStringWidth(timesColumnModel.getDateFormat(), getFontMetrics(getFont())) + insets.left + insets.right;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected,hasFocus, row, column);

		// With no selection both indices are -1, so this is false; it is true only when the
		// selection spans more than one row.
		boolean isMultiSelectionMode = selectionModel.getMinSelectionIndex() != selectionModel.getMaxSelectionIndex();

		if (!isMultiSelectionMode && isSelected) {
			setBorder(selectionBorder);
		}

		// Times are stored per model row, so the view row must be converted whenever the table is
		// sorted or filtered.
		int modelRow = table.convertRowIndexToModel(row);
		long transferredTime = timesColumnModel.getTransferredTime(modelRow);
		gcal.setTimeInMillis(transferredTime);

		Color foregroundColor;
		Color backgroundColor;

		TimeSeriesTableViewMode viewMode = timesColumnModel.getViewMode();

		// The first matching case wins, so a midnight time keeps the midnight color even when it
		// lies after time0.
		if (viewMode != TimeSeriesTableViewMode.NORMAL) {
			backgroundColor = PredefinedColor.TABLE_CELL_DATE_BACKGROUND.getColor();
		} else if (timesColumnModel.isCellEditable(row, column)) {
			backgroundColor = PredefinedColor.TABLE_CELL_EDITABLE_BACKGROUND.getColor();
		} else if (gcal.get(Calendar.HOUR_OF_DAY) == 0 && gcal.get(Calendar.MINUTE) == 0) {
			backgroundColor = PredefinedColor.TABLE_CELL_DATE_MIDNIGHT_BACKGROUND.getColor();
		} else if (transferredTime > time0) {
			backgroundColor = PredefinedColor.TABLE_CELL_DATE_BEFORE_TZERO_BACKGROUND.getColor();
		} else {
			backgroundColor = PredefinedColor.TABLE_CELL_DATE_BACKGROUND.getColor();
		}

		// Only the normal view marks times outside the visible period with the invalid-date text
		// color.
		if (viewMode == TimeSeriesTableViewMode.NORMAL && !visiblePeriod.contains(transferredTime)) {
			foregroundColor = PredefinedColor.TABLE_CELL_DATE_TEXT_INVALID_DATE.getColor();
		} else {
			foregroundColor = PredefinedColor.TABLE_CELL_DATE_TEXT.getColor();
		}

		if (isMultiSelectionMode && selectionModel.isSelectedIndex(row)) {
			foregroundColor = ColorUtils.invertColor(foregroundColor);
			backgroundColor = ColorUtils.invertColor(backgroundColor);
		}

		setForeground(foregroundColor);
		setBackground(backgroundColor);
		return this;
	}

	/**
	 * Overrides Component.getWidth, so it returns the computed or set column width rather than the
	 * current size of the component.
	 */
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}

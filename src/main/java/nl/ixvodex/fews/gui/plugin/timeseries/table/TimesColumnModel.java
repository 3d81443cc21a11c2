/*
 * Provides the single date/time column next to the time-series table, with rows taken from the
 * same kind of sorted time array. Editing a cell parses a new time, clamps it to the valid period
 * at the first and last data rows and rejects it unless it stays strictly between its neighbours.
 * It then moves the entry at the old time in every irregular array, cloning each array into the
 * original set before its first change. Afterwards timesChangedActionListener is notified. The
 * last attempted old and new times are kept for callers.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class TimesColumnModel extends AbstractTableModel {

	private final TimeSeriesArrays timeSeriesArrays;
	private final TimeSeriesArrays originalChangedTimeSeriesArrays;
	private final TimeSeriesArrays changedTimeSeriesArrays;
	private final long[] times;
	private Period validPeriod;
	private final DateFormat dateFormat;
	private final TableListeners listeners;
	private ActionListener timesChangedActionListener = null;
	/**
	 * A single Date instance is reused for each formatting call.
	 */
	private Date date = new Date(0);
	private static Messages messages = getLanguage();
	/**
	 * Long.MIN_VALUE until the first parseable time edit; both values are recorded even when the
	 * move is then rejected.
	 */
	private long lastOldTime = Long.MIN_VALUE;
	private long lastNewTime = Long.MIN_VALUE;

	public TimesColumnModel(
		TimeSeriesArrays timeSeriesArrays,
		TimeSeriesArrays originalChangedTimeSeriesArrays,
		TimeSeriesArrays changedTimeSeriesArrays,
		long[] times,
		Period validPeriod,
		DateFormat dateFormat,
		TableListeners listeners,
		ActionListener timesChangedActionListener) {
		this.timeSeriesArrays = timeSeriesArrays;
		this.originalChangedTimeSeriesArrays = originalChangedTimeSeriesArrays;
		this.changedTimeSeriesArrays = changedTimeSeriesArrays;
		this.times = times;
		this.validPeriod = validPeriod;
		this.dateFormat = dateFormat;
		this.listeners = listeners;
		this.timesChangedActionListener = timesChangedActionListener;
	}

	public int getColumnCount() {
		return 1;
	}

	public int getRowCount() {
		return times.length;
	}

	public Object getValueAt(final int rowIndex, final int columnIndex) {
		date.setTime(times[rowIndex]);
		return dateFormat.format(date);
	}

	public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
		if (rowIndex >= times.length)
			return;

		long newTime;
		try {
			newTime = dateFormat.parse((String)value).getTime();
		} catch (ParseException e) {return;} // in case user enters illegal date/time

		if (rowIndex >= times.length)
			return;

		// A last time past the arrays' period end marks an extra insert row, so the last data row
		// is the one before it.
		boolean hasInsertRow = times[times.length -1] > timeSeriesArrays.getPeriod().getEndTime();
		int lastRowIndex = hasInsertRow ? times.length - 2 : times.length - 1;

		if (rowIndex == 0 && newTime < validPeriod.getStartTime()) {
			newTime = validPeriod.getStartTime();
		}
		// Both the last data row and the insert row are clamped to the valid period end and have
		// no upper neighbour.
		if (rowIndex >= lastRowIndex && newTime > validPeriod.getEndTime()) {
			newTime = validPeriod.getEndTime();
		}


		long oldTime = times[rowIndex];
		lastOldTime = oldTime;
		lastNewTime = newTime;
		long previousTime = rowIndex == 0 ? Long.MIN_VALUE : times[rowIndex - 1];
		long nextTime = rowIndex >= lastRowIndex ? Long.MAX_VALUE : times[rowIndex + 1];

		// Neighbours must stay strictly outside the new time: with times 10, 20, 30, row 1 accepts
		// 25 but rejects 10 or 30, keeping times ascending and distinct.
		if (previousTime >= newTime || newTime >= nextTime) {
			return;
		}

		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray array = timeSeriesArrays.get(i);
			// Regular arrays keep their time grid, and arrays without an entry at the old time are
			// left untouched.
			if (array.getTimeStep().isRegular()) continue;
			int index = array.indexOfTime(oldTime);
			if (index == -1) continue;

			if (!changedTimeSeriesArrays.containsHeader(array.getHeader())) {
				originalChangedTimeSeriesArrays.add(array.clone());
				changedTimeSeriesArrays.add(array);
			}

			TimeSeriesUtils.setTime(array, index, newTime);
			listeners.fireChanged(array);
		}
		// Runs even when no array was moved.
		timesChangedActionListener.actionPerformed(null);
	}

	public String getColumnName(final int columnIndex) {
		return messages.getString("TimeSeriesTableModel.date/time");
	}

	/**
	 * Editable only when some array has an irregular time step and no array holds an entry at this
	 * time. The pre-edit clone is checked where one exists, so rows whose time already held data
	 * in the original arrays stay fixed.
	 */
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		long time = times[rowIndex];
		if (!timeSeriesArrays.containsIrregularTimeStep())
			return false;
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
			TimeSeriesArray array = timeSeriesArrays.get(i);
			TimeSeriesArray originalArray = originalChangedTimeSeriesArrays.get(array.getHeader());
			if (originalArray == null)
				originalArray = array;
			int index = originalArray.indexOfTime(time);
			if (index != -1)
				return false;
		}
		return true;
	}

	public static Messages getLanguage() {
		if (messages == null) {
			initLanguage();
		}
		return messages;
	}

	private static void initLanguage() {
		messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
	}

	public long getLastOldTime() {
		return lastOldTime;
	}

	public long getLastNewTime() {
		return lastNewTime;
	}
}

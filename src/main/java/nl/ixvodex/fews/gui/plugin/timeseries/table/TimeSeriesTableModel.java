/*
 * Shows one column per time series and one row per entry of a sorted time array, formatting each
 * stored float with that column's NumberFormat. Edits are parsed, rounded to the array's
 * resolution and written back with source byte 1; a detection-range flag comes from a leading '<',
 * '>' or '?'. Before the first edit of an array, a clone goes into originalChangedTimeSeriesArrays
 * and the live array into changedTimeSeriesArrays, so both sets always grow together. The
 * datumLocal flag moves values between stored and displayed levels by each column's local datum.
 * Each write fires a cell update, then notifies the shared TableListeners.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TimeSeriesTableModel extends AbstractTableModel {

	private final TimeSeriesArrays timeSeriesArrays;
	/**
	 * Holds a pre-edit clone of each array that has been edited, matched by header with
	 * changedTimeSeriesArrays.
	 */
	private final TimeSeriesArrays originalChangedTimeSeriesArrays;
	private final TimeSeriesArrays changedTimeSeriesArrays;
	/**
	 * One datum per column, in the same order as timeSeriesArrays; 0 where the header has none.
	 */
	private double[] localDatums;
	/**
	 * When false, displayed values are the stored value plus the column's datum and typed values
	 * have it subtracted; e.g. datum 2.5 and stored 1.0 displays 3.5.
	 */
	private boolean datumLocal = true;
	private final NumberFormat[] numberFormats;
	/**
	 * Row times, read by getRowIndex with a binary search, so they must be in ascending order.
	 */
	private long[] times;
	private final TableListeners listeners;
	private final ActionListener timesChangedActionListener;

	public TimeSeriesTableModel(
		TimeSeriesArrays timeSeriesArrays,
		TableListeners listeners,
		TimeSeriesArrays originalChangedTimeSeriesArrays,
		TimeSeriesArrays changedTimeSeriesArrays,
		NumberFormat[] numberFormats,
		long[] times,
		ActionListener timesChangedActionListener) {
		super();
		if (timeSeriesArrays == null)
			throw new NullPointerException("argument timeSeriesArrays");
		if (timeSeriesArrays.containsCoverages())
			throw new IllegalArgumentException("argument timeSeriesArrays should only contain TimeSeriesFloatArrays");

		this.timeSeriesArrays = timeSeriesArrays;
		this.listeners = listeners;
		this.originalChangedTimeSeriesArrays = originalChangedTimeSeriesArrays;
		this.changedTimeSeriesArrays = changedTimeSeriesArrays;
		this.numberFormats = numberFormats;
		this.times = times;
		this.timesChangedActionListener = timesChangedActionListener;

		// Datums are computed once here, so they do not follow later changes to the headers or to
		// the set of arrays.
		localDatums = new double[timeSeriesArrays.size()];
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
			localDatums[i] = getLocalDatum(timeSeriesArrays.get(i).getHeader());


		addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
			}
		});
	}

	public int getColumnCount() {
		return timeSeriesArrays.size();
	}

	public Object getValueAt(final int rowIndex, final int columnIndex) {
		// A column index of -1 yields an empty cell rather than an out-of-range lookup.
		if (columnIndex == -1)
			return null;
		TimeSeriesArray array = timeSeriesArrays.get(columnIndex);
		long time = times[rowIndex];
		int index = array.indexOfTime(time);
		// The row time has no entry in this array, so the cell is shown as having no value at all;
		// NaN below is shown as an empty string instead.
		if (index == -1)
			return null;
		float value = array.getValue(index);
		if (Float.isNaN(value))
			return "";
		if (!datumLocal)
			value += localDatums[columnIndex];
		return numberFormats[columnIndex].format(value);
	}

	public int getRowIndex(long time) {
		return LongArrayUtils.binarySearch(times, 0, times.length, time);
	}

	/**
	 * Linear scan by header equality; the first match wins and -1 means no column has that header.
	 */
	public int getColumnIndex(final TimeSeriesHeader header) {
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
			if (timeSeriesArrays.get(i).getHeader().equals(header))
				return i;
		return -1;
	}

	public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
		if (columnIndex >= timeSeriesArrays.size()) {
			return;
		}
		TimeSeriesArray array = timeSeriesArrays.get(columnIndex);
		String text = (String)value;
		byte outOfDetectionRangeFlag;
		// "<0.5" gives text "0.5" with flag 1, ">0.5" gives flag 2, and "?" gives flag 3 with
		// empty text.
		if (text.length() > 0 && text.charAt(0) == '<') {
			text = text.substring(1);
			outOfDetectionRangeFlag = 1;
		}

		else if (text.length() > 0 && text.charAt(0) == '>') {
			text = text.substring(1);
			outOfDetectionRangeFlag = 2;
		}
		else if (text.length() > 0 && text.charAt(0) == '?') {
		    outOfDetectionRangeFlag = 3;
		    text = "";
		}
		else {
			outOfDetectionRangeFlag = 0;
		}
		float editValue;
		try {
			editValue = numberFormats[columnIndex].parse(text).floatValue();
			// Rounding happens before the datum shift below, so the stored value is the rounded
			// number minus the datum.
			editValue = MathUtils.roundToResolution(editValue, array.getDefaultValueResolution());
		}
		catch (ParseException e) {
			// Unparseable text, including empty text, stores NaN and clears any detection flag
			// other than flag 3.
			editValue = Float.NaN;
			if (outOfDetectionRangeFlag != 3)
				outOfDetectionRangeFlag = 0; //in case data can't be used, clear out of detection range flag
		}

		if (rowIndex >= times.length)
			return;

		long time = times[rowIndex];

		// The clone is taken before any value changes, so originalChangedTimeSeriesArrays keeps
		// the state from before the first edit only.
		if (!changedTimeSeriesArrays.containsHeader(array.getHeader())) {
			originalChangedTimeSeriesArrays.add(array.clone());
			changedTimeSeriesArrays.add(array);
		}

		int index = array.indexOfTime(time);
		if (!datumLocal)
			editValue -= localDatums[columnIndex];
		if (index == -1) {
			// With no stored entry, an empty or unparseable edit adds nothing; a new entry is also
			// added only at a time valid for the array's time step.
			if (Float.isNaN(editValue))
				return;
			if (!array.getTimeStep().isValidTime(time))
				return;
			array.putValueWithSource(time, editValue, (byte) 1);
			// The index is looked up again because putValueWithSource has only just created the
			// entry.
			index = array.indexOfTime(time);
			array.setOutOfDetectionRange(index, outOfDetectionRangeFlag);
			// Writing into the last row notifies timesChangedActionListener with a null event.
			if (rowIndex == times.length - 1)
				timesChangedActionListener.actionPerformed(null);
		} else {
			array.setValueWithSource(index, editValue, (byte) 1);
			array.setOutOfDetectionRange(index, outOfDetectionRangeFlag);
		}
		fireTableCellUpdated(rowIndex, columnIndex);
		listeners.fireChanged(array);
	}

	/**
	 * Numeric variant of the text editor above: it skips text parsing and detection flags, and on
	 * an existing entry it calls setFlag(index, 1) instead of setting a detection-range flag.
	 */
	public void setValueAt(final float value, final int rowIndex, final int columnIndex) {
		if (columnIndex >= timeSeriesArrays.size()) {
			return;
		}
		TimeSeriesArray array = timeSeriesArrays.get(columnIndex);
		// Rounding comes before the row range check, so an out-of-range row still returns with
		// nothing changed.
		float editValue = MathUtils.roundToResolution(value, array.getDefaultValueResolution());
		if (rowIndex >= times.length || rowIndex < 0) {
			return;
		}

		long time = times[rowIndex];

		if (!changedTimeSeriesArrays.containsHeader(array.getHeader())) {
			originalChangedTimeSeriesArrays.add(array.clone());
			changedTimeSeriesArrays.add(array);
		}

		int index = array.indexOfTime(time);
		if (!datumLocal)
			editValue -= localDatums[columnIndex];
		if (index == -1) {
			if (Float.isNaN(editValue))
				return;
			if (!array.getTimeStep().isValidTime(time))
				return;
			array.putValueWithSource(time, editValue, (byte) 1);
			if (rowIndex == times.length - 1)
				timesChangedActionListener.actionPerformed(null);
		} else {
			array.setValueWithSource(index, editValue, (byte) 1);
			array.setFlag(index, (byte) 1);
		}
		fireTableCellUpdated(rowIndex, columnIndex);
		listeners.fireChanged(array);
	}

	public int getRowCount() {
		return times.length;
	}

	public String getColumnName(final int column) {
		return "";
	}

	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// A cell is editable only when its row time is valid for the column's time step and the
		// TableListeners also accept that column and time.
		TimeSeriesArray array = timeSeriesArrays.get(columnIndex);
		long time = times[rowIndex];
		if (!array.getTimeStep().isValidTime(time))
			return false;
		return listeners.fireIsColumnEditable(array, time);
	}

	/**
	 * Returns 0 for headers that are not FewsTimeSeriesHeader or whose parameter group has no
	 * datum. Otherwise it returns the location's Z value, converted to display units when a
	 * conversion exists.
	 */
	private static float getLocalDatum(final TimeSeriesHeader timeSeriesHeader) {
		if (!(timeSeriesHeader instanceof FewsTimeSeriesHeader))
		    return 0;

		FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)timeSeriesHeader;
		if (!fewsHeader.getParameter().getGroup().hasDatum())
			return 0;
		float res = (float) fewsHeader.getLocation().getGeoPoint().getZ();
		UnitConversion displayUnitConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
		if (displayUnitConversion == null)
			return res;
		else
		    return displayUnitConversion.convert(res);
	}

	/**
	 * Changes only the flag and fires no table event, so displayed cells change on the next
	 * repaint.
	 */
	public void setDatumLocal(final boolean datumLocal) {
		this.datumLocal = datumLocal;
	}
}

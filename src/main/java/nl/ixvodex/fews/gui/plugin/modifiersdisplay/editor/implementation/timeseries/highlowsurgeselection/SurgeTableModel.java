package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.highlowsurgeselection;

import java.text.DateFormat;
import java.text.ParseException;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.AstronomicalNumberFunction;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * The times and values of one astronomical number (one HW or LW) for every location: two rows per location (the
 * date/time, then the value), one column per time series filter. Column 0 is the series that is modified, the other
 * columns are the reference series; only column 0 is editable, and a reference column can be copied into it.
 */
public class SurgeTableModel extends AbstractTableModel {

	private final int number;
	private final TimeSeriesArray[][] arrays;
	private final DateFormat dateFormat;
	private final TimeSeriesDisplayOptions displayOptions;
	private final AttributeDef attributeDef;
	private final float astronomicalNumber;

	public SurgeTableModel(final int number, final TimeSeriesArray[][] arrays, final DateFormat dateFormat,
	                       final TimeSeriesDisplayOptions displayOptions, final AttributeDef attributeDef, final float astronomicalNumber) {
		this.number = number;
		this.arrays = arrays;
		this.dateFormat = dateFormat;
		this.displayOptions = displayOptions;
		this.attributeDef = attributeDef;
		this.astronomicalNumber = astronomicalNumber;
	}

	@Override
	public int getRowCount() {
		return arrays.length * 2;
	}

	@Override
	public int getColumnCount() {
		return arrays.length == 0 ? 0 : arrays[0].length;
	}

	/**
	 * Index of this astronomical number in the array: the time whose astronomical number it is, else the number-th
	 * entry (the loader puts one entry per astronomical number, the ones not found as missing at its own time).
	 */
	private int indexOf(final TimeSeriesArray array) {
		final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		for (int i = 0, n = array.size(); i < n; i++) {
			final long time = array.getTime(i);
			if ((float) AstronomicalNumberFunction.getAstronomicalNumber(time,
							HighLowSurgeSelectionEditorUtils.getCorrectionTime(attributeDef, header.getLocation(), time)) == astronomicalNumber)
				return i;
		}
		return number < array.size() ? number : -1;
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		final TimeSeriesArray array = arrays[row / 2][column];
		if (array == null)
			return "";
		final int index = indexOf(array);
		if (index == -1)
			return "";
		if (row % 2 == 0)
			return dateFormat.format(array.getTime(index));
		final float value = array.getValue(index);
		if (Float.isNaN(value))
			return "";
		final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		final char[] buffer = new char[50];
		final int length = TextUtils.format(buffer, 0, value, '.', 0,
						displayOptions.getPrecision(header.getParameter(), header.getQualifierSet(), false, header.getEnsembleMember()));
		return new String(buffer, 0, length);
	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		return column == 0 && arrays[row / 2][0] != null;
	}

	@Override
	public void setValueAt(final Object value, final int row, final int column) {
		final TimeSeriesArray array = arrays[row / 2][column];
		final int index = indexOf(array);
		if (index == -1)
			return;
		final String text = String.valueOf(value).trim();
		if (row % 2 == 0) {
			try {
				final long time = dateFormat.parse(text).getTime();
				final float oldValue = array.getValue(index);
				array.remove(index);
				array.put(time, oldValue);
			}
			catch (ParseException e) {
				return;
			}
		}
		else {
			try {
				array.setValue(index, text.isEmpty() ? Float.NaN : Float.parseFloat(text));
			}
			catch (NumberFormatException e) {
				return;
			}
		}
		fireTableCellUpdated(row, column);
	}

	/**
	 * The time and value of the reference column become those of the modified series, for every location.
	 */
	public void copyColumn(final int column) {
		for (final TimeSeriesArray[] locationArrays : arrays) {
			final TimeSeriesArray reference = locationArrays[column];
			final TimeSeriesArray modified = locationArrays[0];
			if (reference == null || modified == null)
				continue;
			final int referenceIndex = indexOf(reference);
			final int index = indexOf(modified);
			if (referenceIndex == -1 || index == -1)
				continue;
			modified.remove(index);
			modified.put(reference.getTime(referenceIndex), reference.getValue(referenceIndex));
		}
		fireTableDataChanged();
	}
}

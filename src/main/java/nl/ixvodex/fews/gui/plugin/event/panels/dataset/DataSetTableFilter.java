/*
 * Filters dataset table rows by exact cell values. It keeps one optional value per model column in
 * a shared array, which toggleValue fills or clears, include tests, and createFilterRecord reads
 * back as a DataSetRecord.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.dataset;

import java.util.ArrayList;

import javax.swing.RowFilter;

import nl.ixvodex.archive.config.Area;
import nl.ixvodex.archive.config.Source;
import nl.ixvodex.archive.harvest.util.GeoNetworkMetaDataWrapper;
import nl.ixvodex.util.Period;

public class DataSetTableFilter extends RowFilter {
	/**
	 * Indexed by model column: 0 description, 1 area, 2 source, 3 creation, 4 forecast, 5 start, 6
	 * end, 7 file size; null means that column is unfiltered.
	 */
	private final Object[] filters = new Object[9];
	private ArchiveDataSetType archiveDataSetType = null;

	public void setArchiveDataSetType(ArchiveDataSetType archiveDataSetType) {
		// Types are compared by reference, so setting the same type again keeps the current
		// filters.
		if (this.archiveDataSetType != archiveDataSetType)
			removeFilters();
		this.archiveDataSetType = archiveDataSetType;
	}

	private void removeFilters() {
		for (int i = 0; i < filters.length; i++)
			filters[i] = null;
	}

	public boolean columnHasFilter(int column) {
		return filters[column] != null;
	}

	private static long returnLongValue(Object value) {
		if (value == null)
			return Long.MIN_VALUE;
		else
			return (Long) value;
	}

	private static String returnStringValue(Object value) {
		return value != null ? (String) value : null;
	}

	public DataSetRecord createFilterRecord() {
		return new DataSetRecord() {
			public String getSourceId() {
				Object value = filters[2];
				return value != null ? ((Source) value).getSourceId() : null;
			}

			public String getAreaId() {
				Object value = filters[1];
				return value != null ? ((Area) value).getAreaId() : null;
			}

			public float getFileSize() {
				// The size filter is held as a String and parsed here, so non-numeric text throws
				// NumberFormatException.
				return filters[7] == null ? 0f : Float.valueOf((String) filters[7]);
			}

			public Period getPeriod() {
				// Missing bounds widen to the long extremes, and with both missing the result is
				// Period.ANY_TIME.
				final long startTime = filters[5] == null ? Long.MIN_VALUE : (Long) filters[5];
				final long endTime = filters[6] == null ? Long.MAX_VALUE : (Long) filters[6];
				if (startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE)
					return Period.ANY_TIME;
				else
					return new Period(startTime, endTime);
			}

			public long getForecastTime() {
				return returnLongValue(filters[4]);
			}

			public long getDataSetCreationTime() {
				return returnLongValue(filters[3]);
			}

			public GeoNetworkMetaDataWrapper.MetaDataType getType() {
				return null;
			}

			public ArrayList<String> getRelativeUrls() {
				return null;
			}

			public String getDataSetDescription() {
				return returnStringValue(filters[0]);
			}
		};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean include(Entry entry) {
		// A set filter must equal the cell value through equals, so its type must match that
		// column's values.
		for (int i = 0; i < entry.getValueCount(); i++) {
			if (filters[i] != null && !filters[i].equals(entry.getValue(i)))
				return false;
		}
		return true;
	}

	public void toggleValue(int column, Object value) {
		// A second toggle clears the column whatever value is passed.
		if (filters[column] == null)
			filters[column] = value;
		else
			filters[column] = null;
	}
}

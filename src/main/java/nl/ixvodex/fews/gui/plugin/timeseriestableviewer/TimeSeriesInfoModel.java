/*
 * Adapts a list of time series infos to a Swing table, where each row is one info and each Column
 * derives one value from it. Column values are filled into rows, narrowed by exact-match filters,
 * and sorted on demand. Column headers carry an aggregate over the visible rows.
 * setTimeSeriesInfos and applyFilters recompute state in a fixed order (visible rows, then visible
 * columns, then constant columns, then header values), because each step reads the result of the
 * one before. Model column indexes always follow Column.ALL, with optional interval statistic
 * columns after them, whatever the visible set is.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * TableModel for TimeSeriesInfos. Implements filtering, sorting, column visibility and header values.
 */
public class TimeSeriesInfoModel extends AbstractTableModel {
	// 356 days
	private static final long YEAR_MILLIS = 30758400000L;
	/**
	 * Used for every Date cell and header value in format.
	 */
	private final DateFormat dateFormat;

	/**
	 * Declaration order fixes the model column index of each constant through ALL, so reordering
	 * constants renumbers the table columns.
	 */
	public static enum Column {
		workflowId,
		time0,
		sample,
		moduleInstance,
		group,
		parameterId,
		qualifiers,
		locationId,
		locationName,
		timeSeriesType,
		ensemble,
		ensembleMemberIndex,
		valueType,
		timeStep,
		aggregationPeriod,
		cycle,
		externalForecastingStartTime,
		start,
		end,
		timeSpan,
		timestamps,
		minValue,
		maxValue,
		missings,
		quality,
		edit,
		valueResolution,
		valueBits,
		diskSpace,
		timeStepDiskSpace,
		gridCellDiskSpace,
		blobs,
		syncLevel,
		expiry,
		lifeSpan;

		/**
		 * Holds the constants in declaration order, the same order the index-based accessors rely
		 * on.
		 */
		static final Column[] ALL = Column.class.getEnumConstants();
		/**
		 * Shared empty result, returned when there are no infos.
		 */
		static final Column[] NONE = new Column[0];
	}

	/**
	 * Full unfiltered input. visibleTimeSeriesInfos is this same object when no filter is set, or
	 * a filtered copy otherwise.
	 */
	private TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	private TimeSeriesInfos visibleTimeSeriesInfos = TimeSeriesInfos.NONE;
	private Column[] visibleColumns = Column.NONE;
	/**
	 * Reference time for the expiry column, reset on each setTimeSeriesInfos, so remaining
	 * lifetimes stay fixed between reloads.
	 */
	private long refreshTime = System.currentTimeMillis();
	/**
	 * Maps a filtered column to the value rows must equal. The value may be null, and the key
	 * alone marks the column as filtered.
	 */
	private final Map<Column, Object> filters = new EnumMap<Column, Object>(Column.class);
	private final Map<Column, Object> headerValues = new EnumMap<Column, Object>(Column.class);
	private final Set<Column> constantColumns = EnumSet.noneOf(Column.class);
	private final Set<Column> hiddenColumns = EnumSet.noneOf(Column.class);
	private boolean containsMultipleTaskRuns = false;
	/**
	 * tempSet, tempList and buffer are scratch objects reused by detectUnique, formatTimeSpan and
	 * TextUtils.format instead of being allocated per call.
	 */
	private final Set<Object> tempSet = new HashSet<Object>();
	private final List<String> tempList = new ArrayList<String>();
	private final char[] buffer = new char[15];

	public TimeSeriesInfoModel(final DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public TimeSeriesInfos getTimeSeriesInfos() {
		return timeSeriesInfos;
	}

	/**
	 * Set the info to be displayed. Applies filters, removing same values from header. Columns without values are
	 * hidden.
	 *
	 * @param timeSeriesInfos to be displayed in table.
	 */
	public void setTimeSeriesInfos(final TimeSeriesInfos timeSeriesInfos) {
		// Applies filters right away, so previously set filters also narrow the new list.
		if (timeSeriesInfos == null) throw new IllegalArgumentException("timeSeriesInfos == null");
		this.timeSeriesInfos = timeSeriesInfos;
		// Computed before applyFilters, because workflowId and time0 values depend on it.
		containsMultipleTaskRuns = detectMultipleTaskRuns();
		refreshTime = System.currentTimeMillis();
		applyFilters();
	}

	/**
	 * Compares each task run descriptor with the first. Empty or single-element lists report
	 * false, which makes the workflowId and time0 columns yield null and stay hidden.
	 */
	private boolean detectMultipleTaskRuns() {
		if (timeSeriesInfos.size() <= 1) return false;
		final TaskRunDescriptor firstTaskRunDescriptor = timeSeriesInfos.get(0).getTaskRunDescriptor();
		for (int i = 1, timeSeriesInfosSize = timeSeriesInfos.size(); i < timeSeriesInfosSize; i++) {
			final TimeSeriesInfo info = timeSeriesInfos.get(i);
			if (!ObjectUtils.equals(info.getTaskRunDescriptor(), firstTaskRunDescriptor)) return true;
		}
		return false;
	}

	/**
	 * Determines the visible columns.
	 *
	 * @return columns that are not hidden and either have values in some visible info or are filtered.
	 */
	private Column[] detectVisibleColumns() {
		// Otherwise a column is kept if it is not hidden and either has a value in a visible row
		// or carries a filter, so a filtered column stays visible even when every row is filtered
		// out.
		if (timeSeriesInfos.size() == 0) return Column.NONE;
		final Column[] all = Column.ALL;
		final Column[] res = new Column[all.length];
		int j = 0;
		for (int i = 0; i < all.length; i++) {
			final Column column = all[i];
			if (!hiddenColumns.contains(column) && (isFilled(column) || filters.containsKey(column)))
				res[j++] = column;
		}
		// Keeps at least one column so the table never becomes columnless.
		if (j == 0) return new Column[]{Column.locationId};
		return ObjectArrayUtils.resize(res, j);
	}

	/**
	 * Scans only visible rows, so with every row filtered out no column counts as filled.
	 */
	private boolean isFilled(final Column column) {
		for (int i = 0, visibleTimeSeriesInfosSize = this.visibleTimeSeriesInfos.size();
			 i < visibleTimeSeriesInfosSize; i++)
			if (getValue(i, column) != null)
				return true;
		return false;
	}

	public int getRowCount() {
		if (timeSeriesInfos.size() == 0) return 0;
		// All infos filtered out: a single placeholder row remains, and getValueAt fills it with
		// the filter values.
		if (visibleTimeSeriesInfos.size() == 0) return 1;
		return visibleTimeSeriesInfos.size();
	}

	public int getColumnCount() {
		// Counts all columns, not just visible ones. Column indexes always map through Column.ALL,
		// then the statistic name and the interval statistic columns follow.
		return Column.ALL.length + getIntervalStatisticColumnCount();
	}

	/**
	 * Shows after the columns the interval statistic of each row (its name, then a column per
	 * interval with the given names); no names: none.
	 */
	public void setIntervalStatisticColumns(final String[] intervalNames) {
		// Reassigned by reference, without a copy.
		this.intervalNames = intervalNames;
		fireTableStructureChanged();
	}

	public int getIntervalStatisticColumnCount() {
		// Adds one column for the statistic name. For example, names {"a","b"} give 3 columns.
		return intervalNames.length == 0 ? 0 : intervalNames.length + 1;
	}

	private String[] intervalNames = new String[0];

	private Object getIntervalStatisticValue(final int rowIndex, final int index) {
		// The placeholder row of a fully filtered table has no info behind it.
		if (visibleTimeSeriesInfos.size() == 0) return null;
		final TimeSeriesInfo info = visibleTimeSeriesInfos.get(rowIndex);
		// Index 0 is the statistic name: the IntervalStatistic whose flag equals the info's flag,
		// or null if none matches.
		if (index == 0) {
			for (IntervalStatistic statistic : IntervalStatistic.values())
				if (statistic.getIntervalStatisticFlag() == info.getIntervalStatistic()) return statistic.getLocalName();
			return null;
		}
		final float[] values = info.getIntervalsStatistics();
		// Index k reads values[k - 1]. Absent arrays, indexes past the array end and NaN entries
		// give an empty cell.
		if (values == null || index > values.length || Float.isNaN(values[index - 1])) return null;
		return formatStatistic(values[index - 1]);
	}

	private static String formatStatistic(final float value) {
		// Whole numbers drop the fraction, e.g. 2.0 gives "2", while others get three decimals
		// with a US point, e.g. 2.5 gives "2.500".
		return value == Math.rint(value) ? String.valueOf((long) value) : String.format(java.util.Locale.US, "%.3f", value);
	}

	public Object getValueAt(final int rowIndex, final int columnIndex) {
		if (columnIndex >= Column.ALL.length) return getIntervalStatisticValue(rowIndex, columnIndex - Column.ALL.length);
		final Column column = Column.ALL[columnIndex];
		// Placeholder row: shows the stored filter value as is, without format.
		if (visibleTimeSeriesInfos.size() == 0) return filters.get(column);
		return format(getValue(rowIndex, column), column);
	}

	public Object getValue(final int rowIndex, final Column type) {
		return getValue(visibleTimeSeriesInfos.get(rowIndex), type);
	}

	public Object getHeaderValue(final Column column) {
		return headerValues.get(column);
	}

	/**
	 * Returns null where a value does not apply. Null cells feed isFilled (column visibility), and
	 * the header aggregates skip them.
	 */
	private Object getValue(final TimeSeriesInfo info, final Column type) {
		final TimeSeriesSet timeSeriesSet = info.getTimeSeriesSet();
		switch (type) {
			case workflowId:
				// Only shown when the list mixes task runs, since with a single run the value
				// would repeat on every row.
				return containsMultipleTaskRuns && info.getTaskRunDescriptor() != null ? info.getTaskRunDescriptor().getTaskDescriptor().getWorkFlowId() : null;
			case time0:
				return containsMultipleTaskRuns && info.getTaskRunDescriptor() != null ? new Date(info.getTaskRunDescriptor().getTime0()) : null;
			case aggregationPeriod:
				final RelativePeriod period = info.getTimeSeriesSet().getAggregationPeriod();
				return period == RelativePeriod.NEVER ? null : period;
			case start:
				return info.getStartTime() != Long.MIN_VALUE ? new Date(info.getStartTime()) : null;
			case end:
				return info.getEndTime() != Long.MIN_VALUE ? new Date(info.getEndTime()) : null;
			case timeSpan:
				// Only the start time is checked for the sentinel before subtracting.
				return info.getStartTime() == Long.MIN_VALUE ? null : info.getEndTime() - info.getStartTime();
			case ensemble:
				return info.getEnsembleMember() == EnsembleMember.MAIN ? null : info.getEnsembleMember().getEnsembleId();
			case ensembleMemberIndex:
				return info.getEnsembleMember() == EnsembleMember.MAIN ? null : info.getEnsembleMember()
						.getMemberIndex();
			case externalForecastingStartTime:
				return getDate(info.getLastExternalForecastTime());
			case locationId:
				return info.getLocation().getId();
			case locationName:
				return info.getLocation().getName();
			case maxValue:
				return getFloat(info.getMaxValue());
			case minValue:
				return getFloat(info.getMinValue());
			case moduleInstance:
				return info.getTimeSeriesGroup().getModuleInstanceId();
			case group:
				return timeSeriesSet.getParameter().getGroup().getId();
			case parameterId:
				return timeSeriesSet.getParameter().getId();
			case qualifiers:
				if (timeSeriesSet.getQualifierSet() == QualifierSet.NONE)
					return null;
				return timeSeriesSet.getQualifierSet();
			case cycle:
				final TimeSpan cycle = timeSeriesSet.getCycle();
				return cycle == TimeSpan.NONE ? null : cycle;
			case sample:
				return info.getSampleId();
			case timeSeriesType:
				return timeSeriesSet.getTimeSeriesType();
			case timeStep:
				return timeSeriesSet.getTimeStep();
			case valueType:
				return timeSeriesSet.getValueType();
			case missings:
				if (info.isCompletelyMissing()) return "all";
				if (info.isSomeValueMissing()) return "some";
				return null;
			case quality:
				if (info.isSomeNoneMissingValueUnreliable()) return "unreliable";
				if (info.isSomeValueDoubtful()) return "doubtful";
				return null;
			case edit:
				if (info.isSomeValueCorrected()) return "corrected";
				if (info.isSomeValueCompleted()) return "completed";
				return null;
			case valueResolution:
				return info.getValueResolution();
			case valueBits:
				return info.getValueBits();
			case diskSpace:
				return info.getDiskSpace();
			case timeStepDiskSpace:
				if (info.getTimeCount() == 0) return null;
				// Bytes per timestamp, e.g. 1000 bytes over 400 timestamps gives 2.5.
				return (float)info.getDiskSpace() / info.getTimeCount();
			case gridCellDiskSpace:
				// Only coverage series have a per-grid-cell size.
				if (info.getTimeSeriesGroup().getValueType().getArrayType() != TimeSeriesArray.Type.COVERAGE) return null;
				if (info.getValueCount() == 0) return null;
				return (float)info.getDiskSpace() / info.getValueCount();
			case blobs:
				return info.getBlobCount();
			case timestamps:
				return info.getTimeCount();
			case lifeSpan:
				return info.getExpiryTimeSpanMillis();
			case expiry:
				// Remaining lifetime relative to refreshTime. A negative result formats as
				// "expired".
				return info.getExpiryTime() - refreshTime;
			case syncLevel:
				return info.getSynchLevel();
		}
		// Reached only if a Column constant has no case above.
		throw new RuntimeException("switch statement missing");
	}

	private static Date getDate(final long time) {
		return time == Long.MIN_VALUE ? null : new Date(time);
	}

	private static Float getFloat(final float value) {
		return Float.isNaN(value) ? null : value;
	}

	/**
	 * Branch order matters: the column-specific checks come before the generic Float branch, so
	 * timeStepDiskSpace, gridCellDiskSpace, valueResolution and blobs get their own formatting
	 * while minValue and maxValue fall to the Float branch.
	 */
	private String format(final Object value, final Column column) {
		if (value == null) return null;
		else if (value.getClass() == Date.class) return dateFormat.format(value);
		else if (column == Column.timeSpan) return formatTimeSpan((Long)value);
		else if (column == Column.expiry) return formatTimeSpan((Long)value);
		else if (column == Column.lifeSpan) return formatTimeSpan((Long)value);
		else if (column == Column.diskSpace) return ByteSize.toString(((Number)value).intValue());
		else if (column == Column.timeStepDiskSpace || column == Column.gridCellDiskSpace) {
			// Values up to 1 byte and up to 10 bytes each get their own TextUtils.format settings
			// plus a " B" suffix. Larger values go to ByteSize as a truncated int.
			final float floatValue = ((Number)value).floatValue();
			if (floatValue <= 1) return TextUtils.format(floatValue, '.', 0, 2, buffer) + " B";
			else if (floatValue <= 10) return TextUtils.format(floatValue, '.', 0, 1, buffer) + " B";
			else return ByteSize.toString(((Number)value).intValue());
		} else if (column == Column.valueResolution) {
			final float floatValue = ((Number)value).floatValue();
			if (Float.isNaN(floatValue)) return null;
			// Very small resolutions use Float.toString, which gives scientific notation such as
			// "1.0E-5".
			if (floatValue < 0.0001F) return Float.toString(floatValue);
			return TextUtils.format(floatValue, '.', 0, 6, buffer);
		} else if (column == Column.blobs) {
			final float floatValue = ((Number)value).floatValue();
			if (floatValue <= 0.01) return TextUtils.format(floatValue, '.', 0, 3, buffer);
			else return TextUtils.format(floatValue, '.', 0, 2, buffer);
		} else if (value instanceof Float) {
			final float floatValue = ((Float)value);
			if (Float.isNaN(floatValue)) return "";
			return TextUtils.format(floatValue, '.', 0, 5, buffer);
		} else return value.toString();
	}

	/**
	 * Splits the span into units, dropping zero units. For example, 90061000 ms gives 0 years, 1
	 * day, 1 hour, 1 minute and 1 second, which is "1d 1h 1m 1s". A zero span still yields "0s".
	 * Long.MAX_VALUE is the marker for no expiry.
	 */
	private String formatTimeSpan(final long timeSpanMillis) {
		if (timeSpanMillis < 0) return "expired";
		if (timeSpanMillis == Long.MAX_VALUE) return "never";

		final long years = timeSpanMillis / YEAR_MILLIS;
		// Days are counted within the remaining part of YEAR_MILLIS. Hours, minutes and seconds
		// each take the remainder of the next larger unit.
		final long days = timeSpanMillis % YEAR_MILLIS / 24 / 3600 / 1000;
		final long hours = timeSpanMillis % (24 * 3600 * 1000) / 3600 / 1000;
		final long minutes = timeSpanMillis % (3600 * 1000) / 60 / 1000;
		final long seconds = timeSpanMillis % (60 * 1000) / 1000;

		tempList.clear();

		if (years != 0) tempList.add(years + "y");
		if (days != 0) tempList.add(days + "d");
		if (hours != 0) tempList.add(hours + "h");
		if (minutes != 0) tempList.add(minutes + "m");
		if (seconds != 0 || tempList.isEmpty()) tempList.add(seconds + "s");

		return TextUtils.join(tempList, ' ');
	}

	public String getHeaderValue(final int columnIndex) {
		// Interval statistic columns have no header aggregate.
		if (columnIndex >= Column.ALL.length) return "";
		final Column column = Column.ALL[columnIndex];
		final Object value = getHeaderValue(column);
		if (value == null) return "";
		return format(value, column);
	}

	@Override
	public String getColumnName(final int column) {
		// The first index after Column.ALL is the statistic name column, and later indexes map to
		// intervalNames.
		if (column == Column.ALL.length) return "statistic";
		if (column > Column.ALL.length) return intervalNames[column - Column.ALL.length - 1];
		return Column.ALL[column].toString();
	}

	/**
	 * Stores the value of the given visible row, null included. It takes effect only at the next
	 * applyFilters, as do the removal methods below.
	 */
	public void filterFor(final int rowIndex, final Column column) {
		filters.put(column, getValue(rowIndex, column));
	}

	public void removeAllFilters() {
		filters.clear();
	}

	public void removeFilterForColumn(final Column column) {
		filters.remove(column);
	}

	public boolean isColumnFiltered(final Column column) {
		return filters.containsKey(column);
	}

	public boolean isColumnConstant(final Column column) {
		return constantColumns.contains(column);
	}

	public void applyFilters() {
		// Each call below reads the field set by the one before it.
		visibleTimeSeriesInfos = getVisibleRows();
		visibleColumns = detectVisibleColumns();
		detectConstantColumns();
		detectHeaderValues();
		fireTableStructureChanged();
	}

	public Column[] getVisibleColumns() {
		return visibleColumns;
	}

	private TimeSeriesInfos getVisibleRows() {
		// With no filters the full list object itself is used, not a copy.
		if (filters.isEmpty()) return timeSeriesInfos;
		int j = 0;
		final TimeSeriesInfo[] infos = new TimeSeriesInfo[timeSeriesInfos.size()];
		for (int i = 0, timeSeriesInfosSize = timeSeriesInfos.size(); i < timeSeriesInfosSize; i++) {
			final TimeSeriesInfo info = timeSeriesInfos.get(i);
			if (isVisible(info))
				infos[j++] = info;
		}
		return new TimeSeriesInfos(ObjectArrayUtils.resize(infos, j));
	}

	private void detectConstantColumns() {
		constantColumns.clear();
		// With no visible rows no column counts as constant.
		if (visibleTimeSeriesInfos.size() == 0) return;
		for (int i = 0; i < visibleColumns.length; i++) {
			final Column column = visibleColumns[i];
			if (detectIsColumnConstant(column))
				constantColumns.add(column);
		}
	}

	private void detectHeaderValues() {
		headerValues.clear();
		for (int i = 0; i < visibleColumns.length; i++)
			headerValues.put(visibleColumns[i], detectHeaderValue(visibleColumns[i]));
	}

	private boolean detectIsColumnConstant(final Column column) {
		// Checks the size of the full list. Callers only reach this with at least one visible row,
		// so reading visible row 0 is valid.
		if (timeSeriesInfos.size() <= 1) return true;
		final Object value0 = getValue(visibleTimeSeriesInfos.get(0), column);
		for (int i = 1, visibleTimeSeriesInfosSize = visibleTimeSeriesInfos.size(); i < visibleTimeSeriesInfosSize; i++) {
			final TimeSeriesInfo info = visibleTimeSeriesInfos.get(i);
			final Object value = getValue(info, column);
			if (!ObjectUtils.equals(value, value0)) return false;
		}
		return true;
	}

	/**
	 * Chooses the header aggregate per column: distinct counts for identifying columns, counts of
	 * rows with flags for missings, quality and edit, min or max for times, values and spans, sums
	 * for disk space and blobs, and weighted means for per-step and per-cell sizes.
	 */
	private Object detectHeaderValue(final Column column) {
		switch (column) {
			case group:
				return detectUnique(column);
			case moduleInstance:
				return detectUnique(column);
			case workflowId:
				return detectUnique(column);
			case sample:
				return detectUnique(column);
			case quality:
				return detectNonNullCount(column);
			case edit:
				return detectNonNullCount(column);
			case parameterId:
				return detectUnique(column);
			case timeStep:
				return detectUnique(column);
			case aggregationPeriod:
				return detectUnique(column);
			case time0:
				return detectUnique(column);
			case locationId:
				return detectUnique(column);
			case locationName:
				return detectUnique(column);
			case externalForecastingStartTime:
				return detectUnique(column);
			case ensemble:
				return detectUnique(column);
			case ensembleMemberIndex:
				return detectUnique(column);
			case cycle:
				return detectUnique(column);
			case valueType:
				return detectUnique(column);
			case missings:
				return detectNonNullCount(column);
			case start:
				return detectMin(column);
			case end:
				return detectMax(column);
			case timeSpan:
				return detectMax(column);
			case expiry:
				return detectMin(column);
			case lifeSpan:
				return detectMin(column);
			case timestamps:
				final Object max = detectMax(column);
				if (max == null) return null;
				// The maximum timestamp count is rounded through MathUtils.round before display.
				return MathUtils.round(((Number)max).doubleValue());
			case minValue:
				return detectMin(column);
			case maxValue:
				return detectMax(column);
			case diskSpace:
				return detectSum(column);
			case blobs:
				return detectSum(column);
			case timeStepDiskSpace:
				return detectMeanTimeStepDiskSpace();
			case gridCellDiskSpace:
				return detectMeanGridCellDiskSpace();
			case valueResolution:
				return detectMin(column);
			case valueBits:
				return detectMax(column);
			case syncLevel:
				return detectUnique(column);
			case qualifiers:
				return detectUnique(column);
			case timeSeriesType:
				return detectUnique(column);
			default:
				return null;
		}
	}

	/**
	 * A table with zero or one visible row gets no header aggregate. Nulls are skipped, and the
	 * seed may be null. On ties the later row wins.
	 */
	private Object detectMax(final Column column) {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		Object res = getValue(visibleTimeSeriesInfos.get(0), column);
		for (int i = 1, visibleTimeSeriesInfosSize = visibleTimeSeriesInfos.size(); i < visibleTimeSeriesInfosSize; i++) {
			final TimeSeriesInfo info = visibleTimeSeriesInfos.get(i);
			final Object value = getValue(info, column);
			if (value != null) {
				// Raw Comparable cast: every value of one column must share a mutually comparable
				// type.
				final Comparable comparable = (Comparable)value;
				if (res == null || comparable.compareTo(res) >= 0)
					res = value;
			}
		}
		return res;
	}

	private Object detectMin(final Column column) {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		Object res = getValue(visibleTimeSeriesInfos.get(0), column);
		for (int i = 1, visibleTimeSeriesInfosSize = visibleTimeSeriesInfos.size(); i < visibleTimeSeriesInfosSize; i++) {
			final TimeSeriesInfo info = visibleTimeSeriesInfos.get(i);
			final Object value = getValue(info, column);
			if (value != null) {
				final Comparable comparable = (Comparable)value;
				if (res == null || comparable.compareTo(res) <= 0)
					res = value;
			}
		}
		return res;
	}

	/**
	 * Null cells are skipped. With two or more non-null cells the result becomes a Double, e.g.
	 * 100 and 200 give 300.0. diskSpace then formats it through intValue.
	 */
	private Object detectSum(final Column column) {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		Number res = (Number)getValue(visibleTimeSeriesInfos.get(0), column);
		for (int i = 1, visibleTimeSeriesInfosSize = visibleTimeSeriesInfos.size(); i < visibleTimeSeriesInfosSize; i++) {
			final TimeSeriesInfo info = visibleTimeSeriesInfos.get(i);
			final Object value = getValue(info, column);
			if (value != null) {
				final Number f = (Number)value;
				res = res == null ? f : Double.valueOf(res.doubleValue() + f.doubleValue());
			}
		}
		return res;
	}

	/**
	 * The header shows how many distinct non-null values occur, not the value itself. For example,
	 * parameters A, A and B give 2.
	 */
	private Object detectUnique(final Column column) {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		tempSet.clear();
		for (int i = 0, visibleTimeSeriesInfosSize = visibleTimeSeriesInfos.size(); i < visibleTimeSeriesInfosSize; i++) {
			final TimeSeriesInfo info = visibleTimeSeriesInfos.get(i);
			final Object value = getValue(info, column);
			if (value != null)
				tempSet.add(value);
		}
		if (tempSet.isEmpty()) return null;
		return tempSet.size();
	}

	/**
	 * Counts rows where the column holds a flag word. No such row gives null, so the header stays
	 * empty.
	 */
	private Object detectNonNullCount(final Column column) {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		int res = 0;
		for (int i = 0, visibleTimeSeriesInfosSize = visibleTimeSeriesInfos.size(); i < visibleTimeSeriesInfosSize; i++) {
			final TimeSeriesInfo info = visibleTimeSeriesInfos.get(i);
			final Object value = getValue(info, column);
			if (value != null) res++;
		}
		if (res == 0) return null;
		return res;
	}

	/**
	 * Weighted over all visible rows, not an average of per-row ratios. For example, (100 B, 10
	 * steps) and (300 B, 10 steps) give 400 / 20 = 20.0.
	 */
	private Object detectMeanTimeStepDiskSpace() {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		int diskSpace = 0;
		int timeCount = 0;
		for (int i = 0, visibleTimeSeriesInfosSize = visibleTimeSeriesInfos.size(); i < visibleTimeSeriesInfosSize; i++) {
			final TimeSeriesInfo info = visibleTimeSeriesInfos.get(i);
			diskSpace += info.getDiskSpace();
			timeCount += info.getTimeCount();
		}
		if (timeCount == 0) return null;
		return (float)diskSpace / timeCount;
	}

	private Object detectMeanGridCellDiskSpace() {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		int diskSpace = 0;
		int valueCount = 0;
		for (int i = 0, visibleTimeSeriesInfosSize = visibleTimeSeriesInfos.size(); i < visibleTimeSeriesInfosSize; i++) {
			final TimeSeriesInfo info = visibleTimeSeriesInfos.get(i);
			// Non-coverage rows are left out of both sums, matching the per-row gridCellDiskSpace
			// rule.
			if (info.getTimeSeriesGroup().getValueType().getArrayType() == TimeSeriesArray.Type.COVERAGE) {
				diskSpace += info.getDiskSpace();
				valueCount += info.getValueCount();
			}
		}
		if (valueCount == 0) return null;
		return (float)diskSpace / valueCount;
	}

	private boolean isVisible(final TimeSeriesInfo info) {
		// Only called when filters exist, since getVisibleRows returns the full list otherwise. A
		// row must equal every filter to stay.
		if (filters.isEmpty()) return false;
		for (int j = 0; j < Column.ALL.length; j++) {
			final Column column = Column.ALL[j];
			if (filters.containsKey(column) && !ObjectUtils.equals(filters.get(column), getValue(info, column)))
				return false;
		}
		return true;
	}

	public void hideColumn(final Column column) {
		// A filtered column cannot be hidden, which keeps every active filter visible.
		if (filters.containsKey(column)) return;
		hiddenColumns.add(column);
		// Recomputes only the visible columns.
		visibleColumns = detectVisibleColumns();
		fireTableStructureChanged();
	}

	public void showColumn(final Column column) {
		hiddenColumns.remove(column);
		// The shown column needs its constant flag and header value, so those are recomputed too.
		visibleColumns = detectVisibleColumns();
		detectConstantColumns();
		detectHeaderValues();
		fireTableStructureChanged();
	}

	public void unhideAllColumns() {
		hiddenColumns.clear();
		visibleColumns = detectVisibleColumns();
		detectConstantColumns();
		detectHeaderValues();
		fireTableStructureChanged();
	}

	public void sortColumn(final Column column) {
		// Null values sort first, then the column's natural order through raw Comparable.
		final Comparator<TimeSeriesInfo> comparator = new Comparator<TimeSeriesInfo>() {
			public int compare(final TimeSeriesInfo o1, final TimeSeriesInfo o2) {
				final Comparable v1 = (Comparable)getValue(o1, column);
				final Comparable v2 = (Comparable)getValue(o2, column);
				if (v1 == null && v2 == null) return 0;
				if (v1 == null) return -1;
				if (v2 == null) return 1;
				return v1.compareTo(v2);
			}
		};
		// Sorts only the visible list. Without filters that list is timeSeriesInfos itself.
		visibleTimeSeriesInfos.sort(comparator);
	}

	public TimeSeriesInfo getInfo(final int rowIndex) {
		// Placeholder row of a fully filtered table: no info to return.
		if (visibleTimeSeriesInfos.size() == 0) return null;
		return visibleTimeSeriesInfos.get(rowIndex);
	}
}

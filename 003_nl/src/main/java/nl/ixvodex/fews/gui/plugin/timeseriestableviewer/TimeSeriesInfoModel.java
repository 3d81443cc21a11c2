/*
 * Supplies a Swing table model that lists time series infos, one row per visible info, and derives
 * every cell, column title and per-column summary from the info objects. Columns come in one of
 * two layouts: fixed columns with qualifier-group and value-property columns spliced in, or an
 * interval-statistics layout that replaces the column array. setTimeSeriesInfos must be called on
 * the event dispatch thread and runs applyFilters. That method recomputes, in order, the visible
 * rows, the non-empty visible columns, the constant columns and the header aggregates, then fires
 * a structure change. getValueAt turns the raw value from getValue into display text through
 * format; filtering and sorting work on the raw values.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.EventQueue;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.castor.types.PropertyScopeEnumStringType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.Messages;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.EnumerationValue;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataPropertyDef;
import nl.ixvodex.fews.system.data.config.region.SampleMetadataSchema;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoIntervalStatistics;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoStatistics;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Index;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.PeriodStatistics;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Rows come from visibleTimeSeriesInfos, which is timeSeriesInfos itself or a filtered copy of it.
 * All state is mutated without locking, and the shared buffer and tempSet assume a single calling
 * thread.
 */
public class TimeSeriesInfoModel extends AbstractTableModel {
	private final FewsEnvironment environment;
	/**
	 * Sample metadata properties whose scope is not SAMPLE; each gets a trailing
	 * ValuePropertyColumn.
	 */
	private final SampleMetadataPropertyDef[] valuePropertyDefs;
	/**
	 * The column last sorted ascending; a second sort on the same column reverses the order and
	 * clears this.
	 */
	private Column ascendingColumn = null;
	/**
	 * Every column the table exposes, indexed by the JTable model column index; the
	 * interval-statistics setters replace it wholesale.
	 */
	private Column[] columns;
	private boolean displayUnitsUsed = false;
	/**
	 * Only read by isColumnFiltered to mark START and END as filtered; rows are not cut by it
	 * here.
	 */
	private Period maximumPeriod = Period.ANY_TIME;
	/**
	 * Time passed to location geometry lookups for X, Y, Z and enumeration labels; Long.MAX_VALUE
	 * until setTimeSeriesInfos supplies one.
	 */
	private long geometryTime = Long.MAX_VALUE;
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
	/**
	 * Set by makeSampleColumnsVisible; when true, the VALUE column shows enumeration labels
	 * instead of numbers where a label exists.
	 */
	private boolean sample = false;
	private final DateFormat dateFormat;
	private TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;
	/**
	 * Rows currently shown, after filtering and sorting; many methods read this, not
	 * timeSeriesInfos.
	 */
	private TimeSeriesInfos visibleTimeSeriesInfos = TimeSeriesInfos.NONE;
	/**
	 * Starts as a copy of the default-visible fixed columns and is recomputed by
	 * detectNonEmptyVisibleColumns.
	 */
	private Column[] nonEmptyVisibleColumns = (Column[]) FixedColumn.clasz.copyOfArray(FixedColumn.VISIBLE_BY_DEFAULT);
	/**
	 * Reference instant for the EXPIRY column, which shows expiry time minus this value.
	 */
	private long refreshTime = System.currentTimeMillis();
	/**
	 * Column to required raw value; a row is visible only if every entry matches. A null value is
	 * a valid filter and matches rows whose value is null.
	 */
	private final Map<Column, Object> filters = new HashMap<Column, Object>();
	/**
	 * Aggregate shown in the header row for each non-empty visible column, filled by
	 * detectHeaderValues.
	 */
	private final Map<Column, Object> headerValues = new HashMap<Column, Object>();
	private final Set<Column> constantColumns = new HashSet<Column>();
	/**
	 * Columns the user chose to see, whether or not they hold data; qualifier and value-property
	 * columns are added by the constructor.
	 */
	private final Set<Column> visibleColumnsSet = new HashSet<Column>(Arrays.asList(nonEmptyVisibleColumns));
	/**
	 * When false, STATUS, WORKFLOW_ID, TASK_RUN_ID and TIME_0 all return null, so they stay empty
	 * and are dropped from the non-empty columns.
	 */
	private boolean containsMultipleSystemActivities = false;

	//temporary
	private final Set<Object> tempSet = new HashSet<Object>();
	/**
	 * Scratch characters handed to every TextUtils.format call in format; sharing it requires
	 * single-threaded use.
	 */
	private final char[] buffer = new char[15];
	/**
	 * Looked up by system activity descriptor to resolve workflow id, T0 and forecasting shell for
	 * a row.
	 */
	private final TaskRunDescriptors taskRunDescriptors;

	public Column getColumn(int i) {
		return columns[i];
	}

	/**
	 * Linear search comparing each column's name() with TextUtils.equals; returns null when
	 * nothing matches.
	 */
	public Column getColumn(String name) {
		for (Column column : columns) {
			if (TextUtils.equals(column.name(), name)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * The column array is sized as all fixed columns, plus one per qualifier group, plus one per
	 * value property. Qualifier-group columns are inserted right after FixedColumn.QUALIFIERS, and
	 * value-property columns go at the end. Example: 10 fixed columns, QUALIFIERS at ordinal 3, 2
	 * groups and 1 property give 13 slots. Fixed 0..3 go to slots 0..3, the groups to 4 and 5,
	 * fixed 4..9 to 6..11, and the property to 12.
	 */
	public TimeSeriesInfoModel(TaskRunDescriptors taskRunDescriptors,
							   DateFormat dateFormat, final QualifierGroups qualifierGroups, final FewsEnvironment environment) {
		this.taskRunDescriptors = taskRunDescriptors;
		this.dateFormat = dateFormat;
		this.environment = environment;
		// Must run before the array is sized, because its length is part of the column count.
		valuePropertyDefs = getValuePropertyIds(environment);
		columns = new Column[FixedColumn.ALL.length + qualifierGroups.size() + valuePropertyDefs.length];
		displayOptions = TimeSeriesDisplayOptions.getInstance(environment.getDataStore(), environment.getRegionConfig());
		// Copies the fixed columns up to and including QUALIFIERS, using its ordinal as the index
		// into FixedColumn.ALL.
		ObjectArrayUtils.arraycopy(FixedColumn.ALL, 0, columns, 0, FixedColumn.QUALIFIERS.ordinal() + 1);
		// Copies the remaining fixed columns, shifted right by the number of qualifier groups to
		// leave room for them.
		ObjectArrayUtils.arraycopy(FixedColumn.ALL, FixedColumn.QUALIFIERS.ordinal() + 1, columns, FixedColumn.QUALIFIERS.ordinal() + 1 + qualifierGroups.size(), FixedColumn.ALL.length - FixedColumn.QUALIFIERS.ordinal() - 1);
		// A mutable counter object, because the lambda below cannot assign to a local int.
		final Index index = new Index();
		qualifierGroups.forEach((qualifierGroup) -> {
            QualifierGroupColumn column = new QualifierGroupColumn((QualifierGroup) qualifierGroup);
            columns[FixedColumn.QUALIFIERS.ordinal() + 1 + index.next()] = column;
            visibleColumnsSet.add(column);
        });
		// Value-property columns fill the last valuePropertyDefs.length slots in schema order.
		for (int i = 0; i < valuePropertyDefs.length; i++) {
			ValuePropertyColumn column = new ValuePropertyColumn(valuePropertyDefs[i]);
			columns[columns.length - valuePropertyDefs.length + i] = column;
			visibleColumnsSet.add(column);
		}
	}

	/**
	 * Walks the sample metadata schema in order and keeps definitions whose scope is not SAMPLE.
	 * The LinkedHashSet preserves schema order and drops a definition that appears twice.
	 */
	private static SampleMetadataPropertyDef[] getValuePropertyIds(FewsEnvironment environment) {
		SampleMetadataSchema sampleMetadataSchema = environment.getRegionConfig().getSampleMetadataSchema();
		Set<SampleMetadataPropertyDef> results = new LinkedHashSet<>();
		for (int i = 0, size = sampleMetadataSchema.getPropertyDefCount(); i < size; i++) {
			SampleMetadataPropertyDef def = sampleMetadataSchema.getPropertyDef(i);
			if (def.getScope() != PropertyScopeEnumStringType.SAMPLE) {
				results.add(def);
			}
		}
		// Converts to a typed array; an empty schema yields an empty array and so no extra
		// columns.
		return results.toArray((SampleMetadataPropertyDef[]) Clasz.get(SampleMetadataPropertyDef.class).emptyArray());
	}

	/**
	 * Replaces the whole data set. It rejects null and throws IllegalThreadStateException when
	 * called off the event dispatch thread. The fields are assigned before
	 * detectMultipleSystemActivities and applyFilters, because both read them through getValue.
	 * Existing filters are kept and reapplied to the new infos.
	 */
	public void setTimeSeriesInfos(TimeSeriesInfos timeSeriesInfos, boolean displayUnitsUsed, long geometryTime) {
		Arguments.require.notNull(timeSeriesInfos);
		if (!EventQueue.isDispatchThread()) throw new IllegalThreadStateException("!EventQueue.isDispatchThread()");
		this.timeSeriesInfos = timeSeriesInfos;
		this.displayUnitsUsed = displayUnitsUsed;
		this.geometryTime = geometryTime;
		containsMultipleSystemActivities = detectMultipleSystemActivities();
		// A fresh data set starts unsorted, so the next sort of any column is ascending.
		ascendingColumn = null;
		applyFilters();
		refreshTime = System.currentTimeMillis();
	}

	/**
	 * Returns 0 when everything is filtered out, unlike getRowCount, which then reports one
	 * placeholder row.
	 */
	public int getVisibleTimeSeriesCount() {
		return visibleTimeSeriesInfos.size();
	}

	/**
	 * Compares every info's single system activity descriptor with the first one using
	 * ObjectUtils.equals, so null descriptors compare equal to each other. With zero or one info
	 * the answer is false.
	 */
	private boolean detectMultipleSystemActivities() {
		if (timeSeriesInfos.size() <= 1)
			return false;
		final SystemActivityDescriptor singleSystemActivityDescriptor = timeSeriesInfos.get(0).getSingleSystemActivityDescriptor();
		return timeSeriesInfos.anyMatch(timeSeriesInfo -> !ObjectUtils.equals(((TimeSeriesInfo) timeSeriesInfo).getSingleSystemActivityDescriptor(), singleSystemActivityDescriptor));
	}

	/**
	 * Keeps a column when it is visible or filtered, and also filled or filtered. A filtered
	 * column therefore always stays, even if hidden or empty, so the user can still see and clear
	 * its filter. No infos gives an empty array; if no column qualifies, LOCATION_ID is returned
	 * alone. isFilled reads visibleTimeSeriesInfos, so the rows must be updated first.
	 */
	private Column[] detectNonEmptyVisibleColumns() {
		if (timeSeriesInfos.isEmpty())
			return (Column[]) Column.clasz.emptyArray();
		Column[] allColumns = columns;
		Column[] result = new Column[columns.length];
		int count = 0;
		for (Column column : allColumns) {
			boolean containsKey = filters.containsKey(column);
			if ((isColumnVisible(column) || containsKey) && (isFilled(column) || containsKey))
				result[count++] = column;
		}
		if (count == 0)
			return new Column[]{FixedColumn.LOCATION_ID};
		return (Column[]) Column.clasz.resizeArray(result, count);
	}

	/**
	 * START, END and VALUE count as filled whenever any row is visible, without scanning. Every
	 * other column is scanned row by row until the first non-null raw value, so a fully empty
	 * column costs a full pass.
	 */
	private boolean isFilled(Column column) {
		if (column == FixedColumn.START || column == FixedColumn.END || column == FixedColumn.VALUE)
			return !visibleTimeSeriesInfos.isEmpty();
		for (int i = 0, size = visibleTimeSeriesInfos.size(); i < size; i++) {
			if (getValue(i, column) != null)
				return true;
		}
		return false;
	}

	/**
	 * When infos exist but the filters hide them all, one placeholder row is reported; getValueAt
	 * then shows the filter values in it.
	 */
	public int getRowCount() {
		if (timeSeriesInfos.isEmpty())
			return 0;
		if (visibleTimeSeriesInfos.isEmpty())
			return 1;
		return visibleTimeSeriesInfos.size();
	}

	/**
	 * Position in the visible, possibly sorted list, or whatever indexOf yields when absent.
	 */
	public int indexOf(FewsTimeSeriesHeader header) {
		return visibleTimeSeriesInfos.indexOf(header);
	}

	public int indexOf(Column column) {
		return ObjectArrayUtils.indexOf(columns, column);
	}

	public int getColumnCount() {
		return columns.length;
	}

	/**
	 * In the placeholder row (no visible infos) the cell shows the raw filter value for its
	 * column, or null if unfiltered. Icons such as the STATUS forecast icon are returned
	 * unformatted so the renderer can draw them. All other values go through format.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		final Column column = columns[columnIndex];
		if (visibleTimeSeriesInfos.isEmpty())
			return filters.get(column);
		Object value = getValue(rowIndex, column);
		if (value instanceof Icon)
			return value;
		return format(value, column, visibleTimeSeriesInfos.get(rowIndex));
	}

	/**
	 * Raw, unformatted value of a visible row; filterFor stores this, so filters match raw values
	 * rather than display text.
	 */
	public Object getValue(int i, Column column) {
		return getValue(visibleTimeSeriesInfos.get(i), column);
	}

	public Object getHeaderValue(Column column) {
		return headerValues.get(column);
	}

	/**
	 * Dispatches on the exact runtime class with getClass() ==, so only these four column classes
	 * are handled before the FixedColumn branch. Any other column type reaches the FixedColumn
	 * cast below. Null means no value, which isFilled, detectNonNullCount and the header
	 * aggregates all rely on.
	 */
	private Object getValue(final TimeSeriesInfo info, Column column) {
		TimeSeriesSet.AnyLocation timeSeriesSet = info.getTimeSeriesSet();
		if (column.getClass() == QualifierGroupColumn.class) {
			QualifierGroupColumn qualifierGroupColumn = (QualifierGroupColumn) column;
			QualifierSet qualifierSet = timeSeriesSet.getQualifierSet();
			// A series without qualifiers, or without one in this column's group, leaves the cell
			// empty.
			if (qualifierSet == QualifierSet.NONE) return null;
			Qualifier qualifier = qualifierSet.get(qualifierGroupColumn.getQualifierGroup());
			if (qualifier == null) return null;
			return environment.getQualifierLabelGenerator().getLabel(qualifier.getAttributes(), qualifier.getId(), qualifier.getName(), qualifier.getDescription());
		} else if (column.getClass() == IntervalStatisticColumn.class) {
			return getIntervalStatisticValue(info, (IntervalStatisticColumn) column);
		} else if (column.getClass() == LocationAttributeColumn.class) {
			return getLocationAttributeValue(info, (LocationAttributeColumn) column, environment.getSystemTime());
		} else if (column.getClass() == IntervalStatisticNameColumn.class) {
			return getIntervalStatisticName(info);
		} else if (column.getClass() == ValuePropertyColumn.class) {
			String id = ((ValuePropertyColumn) column).getValuePropertyDef().getId();
			return info.getProperties().getString(id, null);
		}
		// Flag bits are read once and tested by the QUALITY and EDIT cases.
		final int flags = info.getFlags();
		FixedColumn fixedColumn = (FixedColumn) column;
		switch (fixedColumn) {
			case STATUS:
				if (!containsMultipleSystemActivities)
					return null;
				// The icon's count argument is the task run's module run count for the current
				// module run and 0 otherwise.
				final ModuleRunDescriptor moduleRunDescriptor = info.getModuleRunDescriptor();
				if (moduleRunDescriptor == ModuleRunDescriptor.NONE) return null;
				return FewsIcons.getForecastIcon(moduleRunDescriptor.getTaskRunDescriptor(), moduleRunDescriptor.isCurrent() ? moduleRunDescriptor.getTaskRunDescriptor().getModuleRunCount() : 0);
			case WORKFLOW_ID:
				if (!containsMultipleSystemActivities) return null;
				// Both the NONE descriptor and null leave the cell empty, as does a descriptor
				// unknown to taskRunDescriptors.
				final SystemActivityDescriptor singleSystemActivityDescriptor = info.getSingleSystemActivityDescriptor();
				if (singleSystemActivityDescriptor == SystemActivityDescriptor.NONE) return null;
				if (singleSystemActivityDescriptor == null) return null;
				final TaskRunDescriptor descriptor = taskRunDescriptors.get(singleSystemActivityDescriptor);
				if (descriptor == null) return null;
				return descriptor.getTaskDescriptor().getWorkflowId();
			case TASK_RUN_ID:
				if (!containsMultipleSystemActivities) return null;
				final SystemActivityDescriptor systemActivityDescriptor = info.getSingleSystemActivityDescriptor();
				if (systemActivityDescriptor == SystemActivityDescriptor.NONE) return null;
				if (systemActivityDescriptor == null) return null;
				return systemActivityDescriptor.getId();
			case TIME_0:
				if (!containsMultipleSystemActivities) return null;
				if (info.getSingleSystemActivityDescriptor() == SystemActivityDescriptor.NONE)
					return null;
				TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(info.getSingleSystemActivityDescriptor());
				if (taskRunDescriptor == null) return null;
				return new Date(taskRunDescriptor.getTime0());
			case AGGREGATION_PERIOD:
				RelativePeriod aggregationPeriod = info.getTimeSeriesSet().getAggregationPeriod();
				return aggregationPeriod == RelativePeriod.NEVER ? null : aggregationPeriod;
			// Long.MIN_VALUE marks an unset time, and these cases map it to null instead of a
			// Date.
			case START:
				return info.getStartTime() != Long.MIN_VALUE ? new Date(info.getStartTime()) : null;
			case END:
				return info.getEndTime() != Long.MIN_VALUE ? new Date(info.getEndTime()) : null;
			case TIME_OF_VALIDITY:
				return info.getTimeOfValidity() != Long.MIN_VALUE ? new Date(info.getTimeOfValidity()) : null;
			case TIME_SPAN:
				// Duration in milliseconds as a Long, only checked against an unset start; example
				// start 1000 and end 4600 give 3600. format later renders it as a time span.
				return info.getStartTime() == Long.MIN_VALUE ? null : info.getEndTime() - info.getStartTime();
			case ENSEMBLE:
				// The main ensemble member yields null, so the ensemble columns are empty for
				// non-ensemble series.
				return info.getEnsembleMember() == EnsembleMember.MAIN ? null : info.getEnsembleMember().getEnsembleId();
			case ENSEMBLE_MEMBER_ID:
				return info.getEnsembleMember() == EnsembleMember.MAIN ? null : info.getEnsembleMember().getId();
			case EXTERNAL_FORECAST_TIME:
				return getDate(info.getLastExternalForecastTime());
			case COMMENT:
				return info.getComment();
			case LOCATION_ID:
				return info.getLocation().getId();
			case X:
				// The geometry is taken at geometryTime; a location without a point there gives
				// null for X, Y and Z.
				GeoPoint geoPoint = info.getLocation().getGeoPoint(geometryTime);
				if (geoPoint == null) return null;
				return geoPoint.getX();
			case Y:
				geoPoint = info.getLocation().getGeoPoint(geometryTime);
				if (geoPoint == null) return null;
				return geoPoint.getY();
			case Z:
				geoPoint = info.getLocation().getGeoPoint(geometryTime);
				if (geoPoint == null) return null;
				// A NaN elevation becomes null so that the column counts as empty.
				if (Double.isNaN(geoPoint.getZ())) return null;
				return geoPoint.getZ();
			case BED_LEVEL:
				double bedLevel = info.getLocation().getBedLevel();
				if (Double.isNaN(bedLevel)) return null;
				return bedLevel;
			case SIGMA:
				double sigma = info.getLocation().getLayerSigmaCoordinate();
				if (Double.isNaN(sigma)) return null;
				return sigma;
			case LOCATION_NAME:
				return info.getLocation().getName();
			case MAX_VALUE:
				return getFloat(info.getMaxValue());
			case MAX_VALUE_TIME:
				return getDate(info.getMaxValueTime());
			case VALUE:
				return getSingleValueFromInfo(info);
			case MIN_VALUE:
				return getFloat(info.getMinValue());
			case MIN_VALUE_TIME:
				return getDate(info.getMinValueTime());
			case MODULE_INSTANCE:
				return info.getModuleInstanceDescriptor().getId();
			case PARAMETER_GROUP:
				return timeSeriesSet.getParameter().getGroup().getName();
			case PARAMETER_ID:
				return timeSeriesSet.getParameter().getId();
			case PARAMETER_NAME:
				return timeSeriesSet.getParameter().getName();
			case DOMAIN_PARAMETER_IDS:
				return timeSeriesSet.getDomainParameters() == Parameter.NONE ? null : TextUtils.join(ParameterUtils.toIds(timeSeriesSet.getDomainParameters()), ' ');
			case UNIT:
				ParameterGroup group = timeSeriesSet.getParameter().getGroup();
				return displayUnitsUsed ? group.getDisplayUnit() : group.getUnit();
			case QUALIFIERS:
				if (timeSeriesSet.getQualifierSet() == QualifierSet.NONE) return null;
				return timeSeriesSet.getQualifierSet();
			case CYCLE:
				TimeSpan cycle = timeSeriesSet.getCycle();
				return cycle == TimeSpan.NONE ? null : cycle;
			case SAMPLE_ID:
				Sample sample = info.getSingleSample();
				if (sample == Sample.NONE) return null;
				return sample.getExternalSampleId();
			case LOCATION_START_TIME:
				// An open-ended visibility period, with start Long.MIN_VALUE or end
				// Long.MAX_VALUE, shows as an empty cell.
				long locationStartTime = info.getLocation().getVisibilityPeriod().getStartTime();
				if (locationStartTime == Long.MIN_VALUE) return null;
				return new Date(locationStartTime);
			case LOCATION_END_TIME:
				long locationEndTime = info.getLocation().getVisibilityPeriod().getEndTime();
				if (locationEndTime == Long.MAX_VALUE) return null;
				return new Date(locationEndTime);
			case TIME_SERIES_TYPE:
				return timeSeriesSet.getTimeSeriesType();
			case TIME_STEP:
				return timeSeriesSet.getTimeStep();
			case VALUE_TYPE:
				TimeSeriesValueType valueType = timeSeriesSet.getValueType();
				// With domain parameters the count is appended; example: two domain parameters
				// give the value type followed by " 2D".
				if (timeSeriesSet.getDomainParameters() == Parameter.NONE) return valueType;
				else return valueType + " " + timeSeriesSet.getDomainParameters().size() + "D";
			case MISSING_TIMESTAMP_COUNT:
				return info.getMissingPeriods().getTimeCount();
			case MISSING:
				// -1 means the percentage was not computed.
				if (info.getMissingPercentage() == -1) return null;
				return info.getMissingPercentage();
			case QUALITY:
				// The bits are tested in order, so when both are set the first text wins; EDIT
				// below works the same way.
				if ((flags & 0x20) != 0) return "unreliable";
				else if ((flags & 0x40) != 0) return "doubtful";
				else return null;
			case EDIT:
				if ((flags & 0x8) != 0) return "corrected";
				else if ((flags & 0x10) != 0) return "completed";
				else return null;
			case VALUE_RESOLUTION:
				return info.getValueResolution();
			case VALUE_BITS:
				int valueBits = info.getValueBits();
				return valueBits == 0 ? null : valueBits;
			case DISK_SPACE:
				return info.getDiskSpace() == 0 ? null : info.getDiskSpace();
			case TIMESTAMP_DISK_SPACE:
				if (info.getTimeCount() == 0) return null;
				if (info.getStoredTimeCount() == 0) return null;
				if (info.getDiskSpace() == 0) return null;
				// Average disk space per stored timestamp; example: 1000 with 250 stored
				// timestamps gives 4. The zero checks above keep the division from running on a
				// zero count.
				return info.getDiskSpace() / info.getStoredTimeCount();
			case SCALAR_DISK_SPACE:
				// Only non-scalar arrays get a per-value disk space; for scalar series the cell
				// stays empty.
				if (info.getTimeSeriesSet().getArrayType() == TimeSeriesArray.Type.SCALAR)
					return null;
				if (info.getValueCount() == 0)
					return null;
				if (info.getDiskSpace() == 0)
					return null;
				return info.getDiskSpace() / info.getValueCount();
			case FSS:
				// Partition -1 means none, which also leaves FSS and PARTITION empty.
				if (info.getPartition() == -1) return null;
				final TaskRunDescriptor taskRunDescriptor2 = taskRunDescriptors.get(info.getSingleSystemActivityDescriptor());
				if (taskRunDescriptor2 == null) return null;
				return taskRunDescriptor2.getForecastingShellId(info.getPartition());
			case PARTITION:
				if (info.getPartition() == -1) return null;
				return (int) info.getPartition();
			case BLOB_ID:
				int blobId = info.getSingleBlobId();
				if (blobId == -1) return null;
				return blobId;
			case BLOB_COUNT:
				return info.getBlobCount();
			case WEIGHTED_BLOB_COUNT:
				return info.getWeightedBlobCount();
			case TIMESTAMP_COUNT:
				return info.getTimeCount();
			case STORED_TIMESTAMP_COUNT:
				return info.getStoredTimeCount();
			case MODIFIED:
				return info.getModifiedTime() != Long.MIN_VALUE ? new Date(info.getModifiedTime()) : null;
			case LIFE_SPAN:
				return info.getExpiryTimeSpanMillis() == Long.MAX_VALUE ? null : info.getExpiryTimeSpanMillis(); 
			case EXPIRY:
				// Remaining lifetime relative to refreshTime; example: expiry at refreshTime plus
				// 7200000 gives 7200000, and an already expired series gives a negative value.
				return info.getExpiryTime() == Long.MAX_VALUE ? null : info.getExpiryTime() - refreshTime;
			case SYNC_LEVEL:
				return info.getSynchLevel() < 0 ? null : info.getSynchLevel();
			case SUM:
				return info.getSum();
			case MEAN:
				return info.getMean();
			case MEDIAN:
				return info.getMedian();
			case STANDARD_DEVIATION:
				return info.getStandardDeviation();
			case PERCENTILE_5:
				return info.getPercentile5();
			case PERCENTILE_95:
				return info.getPercentile95();
			case MISSING_PERCENTAGE:
				// The quality categories from here on each expose six values from their
				// PeriodStatistics. These are the percentage of the info's time count, the
				// timestamp count, the number of periods, and the average, minimum and maximum
				// period length.
				return getPercentage(info.getMissingPeriods(), info.getTimeCount());
			case MISSING_PERIOD_COUNT:
				return info.getMissingPeriods().getCount();
			case MISSING_AVG_PERIOD:
				return info.getMissingPeriods().getAvgLengthMillis();
			case MISSING_MIN_PERIOD:
				return info.getMissingPeriods().getMinLengthMillis();
			case MISSING_MAX_PERIOD:
				return info.getMissingPeriods().getMaxLengthMillis();
			case ORIGINAL_RELIABLE_PERCENTAGE:
				return getPercentage(info.getOriginalReliablePeriods(), info.getTimeCount());
			case ORIGINAL_RELIABLE_TIMESTAMP_COUNT:
				return info.getOriginalReliablePeriods().getTimeCount();
			case ORIGINAL_RELIABLE_PERIOD_COUNT:
				return info.getOriginalReliablePeriods().getCount();
			case ORIGINAL_RELIABLE_AVG_PERIOD:
				return info.getOriginalReliablePeriods().getAvgLengthMillis();
			case ORIGINAL_RELIABLE_MIN_PERIOD:
				return info.getOriginalReliablePeriods().getMinLengthMillis();
			case ORIGINAL_RELIABLE_MAX_PERIOD:
				return info.getOriginalReliablePeriods().getMaxLengthMillis();
			case CORRECTED_RELIABLE_PERCENTAGE:
				return getPercentage(info.getCorrectedReliablePeriods(), info.getTimeCount());
			case CORRECTED_RELIABLE_TIMESTAMP_COUNT:
				return info.getCorrectedReliablePeriods().getTimeCount();
			case CORRECTED_RELIABLE_PERIOD_COUNT:
				return info.getCorrectedReliablePeriods().getCount();
			case CORRECTED_RELIABLE_AVG_PERIOD:
				return info.getCorrectedReliablePeriods().getAvgLengthMillis();
			case CORRECTED_RELIABLE_MIN_PERIOD:
				return info.getCorrectedReliablePeriods().getMinLengthMillis();
			case CORRECTED_RELIABLE_MAX_PERIOD:
				return info.getCorrectedReliablePeriods().getMaxLengthMillis();
			case COMPLETED_RELIABLE_PERCENTAGE:
				return getPercentage(info.getCompletedReliablePeriods(), info.getTimeCount());
			case COMPLETED_RELIABLE_TIMESTAMP_COUNT:
				return info.getCompletedReliablePeriods().getTimeCount();
			case COMPLETED_RELIABLE_PERIOD_COUNT:
				return info.getCompletedReliablePeriods().getCount();
			case COMPLETED_RELIABLE_AVG_PERIOD:
				return info.getCompletedReliablePeriods().getAvgLengthMillis();
			case COMPLETED_RELIABLE_MIN_PERIOD:
				return info.getCompletedReliablePeriods().getMinLengthMillis();
			case COMPLETED_RELIABLE_MAX_PERIOD:
				return info.getCompletedReliablePeriods().getMaxLengthMillis();
			case ORIGINAL_DOUBTFUL_PERCENTAGE:
				return getPercentage(info.getOriginalDoubtfulPeriods(), info.getTimeCount());
			case ORIGINAL_DOUBTFUL_TIMESTAMP_COUNT:
				return info.getOriginalDoubtfulPeriods().getTimeCount();
			case ORIGINAL_DOUBTFUL_PERIOD_COUNT:
				return info.getOriginalDoubtfulPeriods().getCount();
			case ORIGINAL_DOUBTFUL_AVG_PERIOD:
				return info.getOriginalDoubtfulPeriods().getAvgLengthMillis();
			case ORIGINAL_DOUBTFUL_MIN_PERIOD:
				return info.getOriginalDoubtfulPeriods().getMinLengthMillis();
			case ORIGINAL_DOUBTFUL_MAX_PERIOD:
				return info.getOriginalDoubtfulPeriods().getMaxLengthMillis();
			case CORRECTED_DOUBTFUL_PERCENTAGE:
				return getPercentage(info.getCorrectedDoubtfulPeriods(), info.getTimeCount());
			case CORRECTED_DOUBTFUL_TIMESTAMP_COUNT:
				return info.getCorrectedDoubtfulPeriods().getTimeCount();
			case CORRECTED_DOUBTFUL_PERIOD_COUNT:
				return info.getCorrectedDoubtfulPeriods().getCount();
			case CORRECTED_DOUBTFUL_AVG_PERIOD:
				return info.getCorrectedDoubtfulPeriods().getAvgLengthMillis();
			case CORRECTED_DOUBTFUL_MIN_PERIOD:
				return info.getCorrectedDoubtfulPeriods().getMinLengthMillis();
			case CORRECTED_DOUBTFUL_MAX_PERIOD:
				return info.getCorrectedDoubtfulPeriods().getMaxLengthMillis();
			case COMPLETED_DOUBTFUL_PERCENTAGE:
				return getPercentage(info.getCompletedDoubtfulPeriods(), info.getTimeCount());
			case COMPLETED_DOUBTFUL_TIMESTAMP_COUNT:
				return info.getCompletedDoubtfulPeriods().getTimeCount();
			case COMPLETED_DOUBTFUL_PERIOD_COUNT:
				return info.getCompletedDoubtfulPeriods().getCount();
			case COMPLETED_DOUBTFUL_AVG_PERIOD:
				return info.getCompletedDoubtfulPeriods().getAvgLengthMillis();
			case COMPLETED_DOUBTFUL_MIN_PERIOD:
				return info.getCompletedDoubtfulPeriods().getMinLengthMillis();
			case COMPLETED_DOUBTFUL_MAX_PERIOD:
				return info.getCompletedDoubtfulPeriods().getMaxLengthMillis();
			case ORIGINAL_UNRELIABLE_PERCENTAGE:
				return getPercentage(info.getOriginalUnreliableNonMissingPeriods(), info.getTimeCount());
			case ORIGINAL_UNRELIABLE_TIMESTAMP_COUNT:
				return info.getOriginalUnreliableNonMissingPeriods().getTimeCount();
			case ORIGINAL_UNRELIABLE_PERIOD_COUNT:
				return info.getOriginalUnreliableNonMissingPeriods().getCount();
			case ORIGINAL_UNRELIABLE_AVG_PERIOD:
				return info.getOriginalUnreliableNonMissingPeriods().getAvgLengthMillis();
			case ORIGINAL_UNRELIABLE_MIN_PERIOD:
				return info.getOriginalUnreliableNonMissingPeriods().getMinLengthMillis();
			case ORIGINAL_UNRELIABLE_MAX_PERIOD:
				return info.getOriginalUnreliableNonMissingPeriods().getMaxLengthMillis();
			case CORRECTED_UNRELIABLE_PERCENTAGE:
				return getPercentage(info.getCorrectedUnreliableNonMissingPeriods(), info.getTimeCount());
			case CORRECTED_UNRELIABLE_TIMESTAMP_COUNT:
				return info.getCorrectedUnreliableNonMissingPeriods().getTimeCount();
			case CORRECTED_UNRELIABLE_PERIOD_COUNT:
				return info.getCorrectedUnreliableNonMissingPeriods().getCount();
			case CORRECTED_UNRELIABLE_AVG_PERIOD:
				return info.getCorrectedUnreliableNonMissingPeriods().getAvgLengthMillis();
			case CORRECTED_UNRELIABLE_MIN_PERIOD:
				return info.getCorrectedUnreliableNonMissingPeriods().getMinLengthMillis();
			case CORRECTED_UNRELIABLE_MAX_PERIOD:
				return info.getCorrectedUnreliableNonMissingPeriods().getMaxLengthMillis();
			case COMPLETED_UNRELIABLE_PERCENTAGE:
				return getPercentage(info.getCompletedUnreliableNonMissingPeriods(), info.getTimeCount());
			case COMPLETED_UNRELIABLE_TIMESTAMP_COUNT:
				return info.getCompletedUnreliableNonMissingPeriods().getTimeCount();
			case COMPLETED_UNRELIABLE_PERIOD_COUNT:
				return info.getCompletedUnreliableNonMissingPeriods().getCount();
			case COMPLETED_UNRELIABLE_AVG_PERIOD:
				return info.getCompletedUnreliableNonMissingPeriods().getAvgLengthMillis();
			case COMPLETED_UNRELIABLE_MIN_PERIOD:
				return info.getCompletedUnreliableNonMissingPeriods().getMinLengthMillis();
			case COMPLETED_UNRELIABLE_MAX_PERIOD:
				return info.getCompletedUnreliableNonMissingPeriods().getMaxLengthMillis();
			case SOFT_MIN_PERCENTAGE:
				return getPercentage(info.getSoftMinPeriods(), info.getTimeCount());
			case SOFT_MIN_TIMESTAMP_COUNT:
				return info.getSoftMinPeriods().getTimeCount();
			case SOFT_MIN_PERIOD_COUNT:
				return info.getSoftMinPeriods().getCount();
			case SOFT_MIN_AVG_PERIOD:
				return info.getSoftMinPeriods().getAvgLengthMillis();
			case SOFT_MIN_MIN_PERIOD:
				return info.getSoftMinPeriods().getMinLengthMillis();
			case SOFT_MIN_MAX_PERIOD:
				return info.getSoftMinPeriods().getMaxLengthMillis();
			case SOFT_MAX_PERCENTAGE:
				return getPercentage(info.getSoftMaxPeriods(), info.getTimeCount());
			case SOFT_MAX_TIMESTAMP_COUNT:
				return info.getSoftMaxPeriods().getTimeCount();
			case SOFT_MAX_PERIOD_COUNT:
				return info.getSoftMaxPeriods().getCount();
			case SOFT_MAX_AVG_PERIOD:
				return info.getSoftMaxPeriods().getAvgLengthMillis();
			case SOFT_MAX_MIN_PERIOD:
				return info.getSoftMaxPeriods().getMinLengthMillis();
			case SOFT_MAX_MAX_PERIOD:
				return info.getSoftMaxPeriods().getMaxLengthMillis();
			case HARD_MIN_PERCENTAGE:
				return getPercentage(info.getHardMinPeriods(), info.getTimeCount());
			case HARD_MIN_TIMESTAMP_COUNT:
				return info.getHardMinPeriods().getTimeCount();
			case HARD_MIN_PERIOD_COUNT:
				return info.getHardMinPeriods().getCount();
			case HARD_MIN_AVG_PERIOD:
				return info.getHardMinPeriods().getAvgLengthMillis();
			case HARD_MIN_MIN_PERIOD:
				return info.getHardMinPeriods().getMinLengthMillis();
			case HARD_MIN_MAX_PERIOD:
				return info.getHardMinPeriods().getMaxLengthMillis();
			case HARD_MAX_PERCENTAGE:
				return getPercentage(info.getHardMaxPeriods(), info.getTimeCount());
			case HARD_MAX_TIMESTAMP_COUNT:
				return info.getHardMaxPeriods().getTimeCount();
			case HARD_MAX_PERIOD_COUNT:
				return info.getHardMaxPeriods().getCount();
			case HARD_MAX_AVG_PERIOD:
				return info.getHardMaxPeriods().getAvgLengthMillis();
			case HARD_MAX_MIN_PERIOD:
				return info.getHardMaxPeriods().getMinLengthMillis();
			case HARD_MAX_MAX_PERIOD:
				return info.getHardMaxPeriods().getMaxLengthMillis();
			case SAME_READING_PERCENTAGE:
				return getPercentage(info.getSameReadingPeriods(), info.getTimeCount());
			case SAME_READING_TIMESTAMP_COUNT:
				return info.getSameReadingPeriods().getTimeCount();
			case SAME_READING_PERIOD_COUNT:
				return info.getSameReadingPeriods().getCount();
			case SAME_READING_AVG_PERIOD:
				return info.getSameReadingPeriods().getAvgLengthMillis();
			case SAME_READING_MIN_PERIOD:
				return info.getSameReadingPeriods().getMinLengthMillis();
			case SAME_READING_MAX_PERIOD:
				return info.getSameReadingPeriods().getMaxLengthMillis();
			case RATE_OF_CHANGE_PERCENTAGE:
				return getPercentage(info.getRateOfChangePeriods(), info.getTimeCount());
			case RATE_OF_CHANGE_TIMESTAMP_COUNT:
				return info.getRateOfChangePeriods().getTimeCount();
			case RATE_OF_CHANGE_PERIOD_COUNT:
				return info.getRateOfChangePeriods().getCount();
			case RATE_OF_CHANGE_AVG_PERIOD:
				return info.getRateOfChangePeriods().getAvgLengthMillis();
			case RATE_OF_CHANGE_MIN_PERIOD:
				return info.getRateOfChangePeriods().getMinLengthMillis();
			case RATE_OF_CHANGE_MAX_PERIOD:
				return info.getRateOfChangePeriods().getMaxLengthMillis();
			case TEMPORARY_SHIFT_PERCENTAGE:
				return getPercentage(info.getTemporaryShiftPeriods(), info.getTimeCount());
			case TEMPORARY_SHIFT_TIMESTAMP_COUNT:
				return info.getTemporaryShiftPeriods().getTimeCount();
			case TEMPORARY_SHIFT_PERIOD_COUNT:
				return info.getTemporaryShiftPeriods().getCount();
			case TEMPORARY_SHIFT_AVG_PERIOD:
				return info.getTemporaryShiftPeriods().getAvgLengthMillis();
			case TEMPORARY_SHIFT_MIN_PERIOD:
				return info.getTemporaryShiftPeriods().getMinLengthMillis();
			case TEMPORARY_SHIFT_MAX_PERIOD:
				return info.getTemporaryShiftPeriods().getMaxLengthMillis();
			case OSCILLATION_PERCENTAGE:
				return getPercentage(info.getOscillationPeriods(), info.getTimeCount());
			case OSCILLATION_TIMESTAMP_COUNT:
				return info.getOscillationPeriods().getTimeCount();
			case OSCILLATION_PERIOD_COUNT:
				return info.getOscillationPeriods().getCount();
			case OSCILLATION_AVG_PERIOD:
				return info.getOscillationPeriods().getAvgLengthMillis();
			case OSCILLATION_MIN_PERIOD:
				return info.getOscillationPeriods().getMinLengthMillis();
			case OSCILLATION_MAX_PERIOD:
				return info.getOscillationPeriods().getMaxLengthMillis();
			case SERIES_COMPARISON_PERCENTAGE:
				return getPercentage(info.getSeriesComparisonPeriods(), info.getTimeCount());
			case SERIES_COMPARISON_TIMESTAMP_COUNT:
				return info.getSeriesComparisonPeriods().getTimeCount();
			case SERIES_COMPARISON_PERIOD_COUNT:
				return info.getSeriesComparisonPeriods().getCount();
			case SERIES_COMPARISON_AVG_PERIOD:
				return info.getSeriesComparisonPeriods().getAvgLengthMillis();
			case SERIES_COMPARISON_MIN_PERIOD:
				return info.getSeriesComparisonPeriods().getMinLengthMillis();
			case SERIES_COMPARISON_MAX_PERIOD:
				return info.getSeriesComparisonPeriods().getMaxLengthMillis();
			case FLAG_COMPARISON_PERCENTAGE:
				return getPercentage(info.getFlagComparisonPeriods(), info.getTimeCount());
			case FLAG_COMPARISON_TIMESTAMP_COUNT:
				return info.getFlagComparisonPeriods().getTimeCount();
			case FLAG_COMPARISON_PERIOD_COUNT:
				return info.getFlagComparisonPeriods().getCount();
			case FLAG_COMPARISON_AVG_PERIOD:
				return info.getFlagComparisonPeriods().getAvgLengthMillis();
			case FLAG_COMPARISON_MIN_PERIOD:
				return info.getFlagComparisonPeriods().getMinLengthMillis();
			case FLAG_COMPARISON_MAX_PERIOD:
				return info.getFlagComparisonPeriods().getMaxLengthMillis();
			case SPATIAL_HOMOGENEITY_PERCENTAGE:
				return getPercentage(info.getSpatialHomogeneityPeriods(), info.getTimeCount());
			case SPATIAL_HOMOGENEITY_TIMESTAMP_COUNT:
				return info.getSpatialHomogeneityPeriods().getTimeCount();
			case SPATIAL_HOMOGENEITY_PERIOD_COUNT:
				return info.getSpatialHomogeneityPeriods().getCount();
			case SPATIAL_HOMOGENEITY_AVG_PERIOD:
				return info.getSpatialHomogeneityPeriods().getAvgLengthMillis();
			case SPATIAL_HOMOGENEITY_MIN_PERIOD:
				return info.getSpatialHomogeneityPeriods().getMinLengthMillis();
			case SPATIAL_HOMOGENEITY_MAX_PERIOD:
				return info.getSpatialHomogeneityPeriods().getMaxLengthMillis();
			// Reached only by a FixedColumn constant with no case above.
			default:
				throw new RuntimeException("switch statement missing");
		}
	}

	/**
	 * Without sample mode, or without an enumeration for the parameter group, the plain float is
	 * returned, with NaN becoming null. In sample mode a matching enumeration value is replaced by
	 * its label at the location and geometryTime. A value outside the enumeration falls back to
	 * the number.
	 */
	private Object getSingleValueFromInfo(TimeSeriesInfo info) {
		float value = getSingleFloatValue(info);
		if (!sample)
			return getFloat(value);
		TimeSeriesValueEnumeration enumeration = info.getParameter().getGroup().getTimeSeriesValueEnumeration();
		if (enumeration == TimeSeriesValueEnumeration.NONE)
			return getFloat(value);
		EnumerationValue enumerationValue = enumeration.toValue(value);
		if (enumerationValue == null)
			return getFloat(value);
		return enumerationValue.getLabel(info.getLocation(), geometryTime);
	}

	/**
	 * A single value exists only when min equals max, checked first for the stored values and then
	 * for the forecast values; otherwise NaN. NaN never equals itself, so NaN bounds fall through
	 * to the next test.
	 */
	private static float getSingleFloatValue(TimeSeriesInfo info) {
		if (info.getMinValue() == info.getMaxValue()) return info.getMaxValue();
		if (info.getMinForecastValue() == info.getMaxForecastValue()) return info.getMaxForecastValue();
		return Float.NaN;
	}

	/**
	 * Compares the info's statistic code against each known constant and returns its localized
	 * label; an unrecognised code gives null.
	 */
	private static Object getIntervalStatisticName(TimeSeriesInfo info) {
		long statistic = info.getIntervalsStatistics();
		if (statistic == TimeSeriesInfoIntervalStatistics.NUMBER_OF_VALUES) return Messages.get("IntervalStatisticsDialog.numberOfValues");
		if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_AVAILABLE) return Messages.get("IntervalStatisticsDialog.available");
		if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_RELIABLE) return Messages.get("IntervalStatisticsDialog.reliable");
		if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE) return Messages.get("IntervalStatisticsDialog.unreliable");
		if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL) return Messages.get("IntervalStatisticsDialog.doubtful");
		if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MIN) return Messages.get("IntervalStatisticsDialog.softMin");
		if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MIN) return Messages.get("IntervalStatisticsDialog.hardMin");
		if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MAX) return Messages.get("IntervalStatisticsDialog.softMax");
		if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MAX) return Messages.get("IntervalStatisticsDialog.hardMax");
		if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_RATE_OF_CHANGE) return Messages.get("IntervalStatisticsDialog.rateOfChange");
		if (statistic == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SAME_READING) return Messages.get("IntervalStatisticsDialog.sameReading");
		if (statistic == TimeSeriesInfoIntervalStatistics.NUMBER_OF_PERIODS_SAME_READING) return Messages.get("IntervalStatisticsDialog.numberOfPeriodsSameReading");
		if (statistic == TimeSeriesInfoIntervalStatistics.MAXIMUM) return Messages.get("IntervalStatisticsDialog.maximum");
		if (statistic == TimeSeriesInfoIntervalStatistics.MINIMUM) return Messages.get("IntervalStatisticsDialog.minimum");
		if (statistic == TimeSeriesInfoIntervalStatistics.MEAN) return Messages.get("IntervalStatisticsDialog.mean");
		if (statistic == TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD) return Messages.get("IntervalStatisticsDialog.aboveThreshold");
		if (statistic == TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD) return Messages.get("IntervalStatisticsDialog.belowThreshold");
		return null;
	}

	private static Object getIntervalStatisticValue(TimeSeriesInfo info, IntervalStatisticColumn column) {
		Period[] intervals = info.getStatisticsIntervals();
		if (column.isCalendarInterval()) return getCalendarIntervalValue(info, column, intervals);
		else return getNonCalendarIntervalValue(info, column, intervals);
	}

	/**
	 * Attribute texts are read at the given time, which getValue passes as the system time.
	 * Multi-valued attributes are joined with ';': values a and b give "a;b". A single value or no
	 * value goes through the single-value getText.
	 */
	private static String getLocationAttributeValue(TimeSeriesInfo info, LocationAttributeColumn column, long time) {
		AttributeDef def = column.getAttributeDef();
		Attributes attributes = info.getLocation().getAttributes(time);
		int valueCount = attributes.getValueCount(def);
		if (valueCount > 1) {
			String[] texts = new String[valueCount];
			for (int i = 0; i < valueCount; i++)
				 texts[i] = attributes.getText(TaskRunDescriptor.NONE, def, i);
			return TextUtils.join(texts, ";");
		}
		return attributes.getText(TaskRunDescriptor.NONE, def);
	}

	/**
	 * Non-calendar columns carry a fixed index into the info's statistic values. No intervals, or
	 * an index past the end of the values, gives null.
	 */
	private static Object getNonCalendarIntervalValue(TimeSeriesInfo info, IntervalStatisticColumn column, Period[] intervals) {
		if (intervals.length == 0) return null;
		Object[] values = info.getIntervalStatisticValues();
		int index = column.getNonCalendarIndex();
		if (index >= values.length) return null;
		return values[index];
	}

	/**
	 * Calendar columns find their own interval among the info's intervals by equality and use that
	 * position as the index into the values. An interval the info does not have, or a position
	 * past the values, gives null.
	 */
	private static Object getCalendarIntervalValue(TimeSeriesInfo info, IntervalStatisticColumn column, Period[] intervals) {
		if (intervals.length == 0) return null;
		if (ObjectArrayUtils.indexOf(intervals, column.getInterval()) == -1) return null;
		Object[] values = info.getIntervalStatisticValues();
		int index = ObjectArrayUtils.indexOf(intervals, column.getInterval());
		if (index >= values.length) return null;
		return values[index];
	}

	/**
	 * Rounds the share of timestamps to a whole percent, but shows 100 only for all timestamps and
	 * 0 only for none. Example with 200 timestamps: 1 gives 0.5, shown as 1; 199 gives 99.5, shown
	 * as 99; 50 gives 25. A zero time count gives null.
	 */
	private static Integer getPercentage(PeriodStatistics periodStatistics, int timeCount) {
		if (timeCount == 0) return null;
		int periodTimeCount = periodStatistics.getTimeCount();
		if (periodTimeCount == timeCount) return 100;
		if (periodTimeCount == 0) return 0;
		double percentage = (double) periodTimeCount / timeCount * 100;
		if (percentage <= 1) return 1;
		if (percentage >= 99) return 99;
		return MathUtils.round(percentage);
	}

	/**
	 * Maps the Long.MIN_VALUE sentinel to null.
	 */
	private static Date getDate(long millis) {
		return millis == Long.MIN_VALUE ? null : new Date(millis);
	}

	/**
	 * Maps NaN to null, so missing floats count as empty cells.
	 */
	private static Float getFloat(float value) {
		return Float.isNaN(value) ? null : value;
	}

	/**
	 * Checks run in a fixed order and the first match decides the text; null stays null. Several
	 * branches cast the value to Number or Long, so each column must supply the type its branch
	 * expects. All branches that call TextUtils.format write into the shared buffer.
	 */
	private String format(Object value, Column column, TimeSeriesInfo timeSeriesInfo) {
		assert timeSeriesInfo != null;
		assert column != null;
		if (value == null) return null;
		if (value.getClass() == Date.class) return dateFormat.format(value);
		// Columns typed TIME_SPAN must hold a Long, which is rounded by DateUtils.roundTime before
		// being rendered as a span.
		if (column.getType() == Type.TIME_SPAN) return TimeSpan.formatTimeSpan(DateUtils.roundTime((Long) value, 0, 600000));
		if (column == FixedColumn.DISK_SPACE) return ByteSize.toString(((Number) value).longValue());
		if (column == FixedColumn.TIMESTAMP_DISK_SPACE || column == FixedColumn.SCALAR_DISK_SPACE) {
			float floatValue = ((Number) value).floatValue();
			// Small per-timestamp sizes keep more decimals: up to 0.1 gets 3 decimals, up to 1
			// gets 2, and up to 10 gets 1, each followed by " B". Larger values are truncated to
			// an int and passed to ByteSize. Example: 0.05 is shown with three decimals.
			if (floatValue <= 0.1) return TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), 0, 3, buffer) + " B";
			if (floatValue <= 1) return TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), 0, 2, buffer) + " B";
			if (floatValue <= 10) return TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), 0, 1, buffer) + " B";
			return ByteSize.toString(((Number) value).intValue());
		}
		if (column == FixedColumn.VALUE_RESOLUTION) {
			float floatValue = ((Number) value).floatValue();
			if (Float.isNaN(floatValue)) return null;
			// Below 0.0001, Float.toString is used, which for such small magnitudes gives exponent
			// notation such as 5.0E-5.
			if (floatValue < 0.0001f) return Float.toString(floatValue);
			return TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), 0, 6, buffer);
		}
		// Percentages are Integers from getPercentage, shown as, for example, "25 %".
		if (column.getType() == Type.PERCENTAGE) return "" + value + " %";
		if (column == FixedColumn.WEIGHTED_BLOB_COUNT) {
			float floatValue = ((Number) value).floatValue();
			// The smaller the weighted count, the more decimals: up to 0.001 gets 4, up to 0.01
			// gets 3, otherwise 2.
			if (floatValue <= 0.001) return TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), 0, 4, buffer);
			else if (floatValue <= 0.01) return TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), 0, 3, buffer);
			else return TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), 0, 2, buffer);
		}
		if (value instanceof Float || value instanceof Double) {
			float floatValue = ((Number) value).floatValue();
			// NaN gives an empty string here rather than null.
			if (Float.isNaN(floatValue))
				return "";
			int leftDigits;
			int rightDigits;
			if (column == FixedColumn.X || column == FixedColumn.Y) {
				// Coordinates in meters get no decimals and others get five. The geo point exists
				// here because getValue only returns a number for X or Y when the point was found.
				boolean usingMeters = timeSeriesInfo.getLocation().getGeoPoint(geometryTime).getGeoDatum().isUsingMeters();
				leftDigits = 0;
				rightDigits = usingMeters ? 0 : 5;
			}
			else {
				TimeSeriesSet.AnyLocation timeSeriesSet = timeSeriesInfo.getTimeSeriesSet();
				// The configured precision for this parameter, qualifiers, regularity and ensemble
				// member is passed as both digit counts to TextUtils.format.
				int precision = displayOptions.getPrecision(timeSeriesSet.getParameter(), timeSeriesSet.getQualifierSet(), timeSeriesSet.getTimeStep().isRegular(), timeSeriesInfo.getEnsembleMember());
				leftDigits = precision;
				rightDigits = precision;
			}
			String text = TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), leftDigits, rightDigits, buffer);
			if (column != FixedColumn.VALUE)
				return text;
			// Only the VALUE column gets the detection-range marker; all other float columns
			// return the plain text.
			return prefixWithOutOfDetectionRange(timeSeriesInfo, text);
		}
		return value.toString();
	}

	/**
	 * The flag bits are tested in order. The first two put '<' or '>' in front of the text, and
	 * the third replaces the whole text with "?". A null info returns the text unchanged.
	 */
	private static String prefixWithOutOfDetectionRange(TimeSeriesInfo info, String formattedValue) {
		if (info == null) return formattedValue;
		TimeSeriesInfo timeSeriesInfo = info;
		int flags = timeSeriesInfo.getFlags();
		if ((flags & 0x80) != 0) return '<' + formattedValue;
		if ((flags & 0x100) != 0) return '>' + formattedValue;
		if ((flags & 0x200) != 0) return "?";
		return formattedValue;
	}

	/**
	 * Formats the column's header aggregate using the first visible info as context for precision
	 * and datum. It returns null when no rows are visible and an empty string when the column has
	 * no aggregate.
	 */
	public String getHeaderValue(int i) {
		if (visibleTimeSeriesInfos.isEmpty()) return null;
		Column column = columns[i];
		Object headerValue = getHeaderValue(column);
		if (headerValue == null) return "";
		return format(headerValue, column, getInfo(0));
	}

	/**
	 * Builds an HTML title of exactly two lines from the column's local name, with underscores
	 * turned into spaces. Words beyond the second are dropped, and a one-word name gets an empty
	 * second line. When any non-general column is visible, two lines of group name come first,
	 * coloured with the group's RGB value. That value is masked to 24 bits and padded to six hex
	 * digits, so green 0x00ff00 becomes "00ff00".
	 */
	public String getColumnName(int i) {
		Column column = columns[i];
		String[] groupWords = TextUtils.split(column.getGroup().getLocalName(), ' ');
		String[] columnWords = TextUtils.split(column.getLocalName(), ' ');
		StringBuilder nameBuffer = new StringBuilder(16);
		nameBuffer.append("<html>");
		if (isNonGeneralColumnVisible()) {
			nameBuffer.append("<font color=\"#" + TextUtils.padLeft(Integer.toHexString(column.getGroup().getColor().getRGB() & 0x00ffffff), 6, '0') + "\">");
			for (int j = 0; j < 2; j++) {
				nameBuffer.append("<NOBR>");
				nameBuffer.append(j < groupWords.length ? groupWords[j].replace('_', ' ') : "");
				nameBuffer.append("</NOBR>");
				nameBuffer.append("<BR>");
			}
			nameBuffer.append("</font>");
		}
		for (int j = 0; j < 2; j++) {
			nameBuffer.append("<NOBR>");
			nameBuffer.append(j < columnWords.length ? columnWords[j].replace('_', ' ') : "");
			nameBuffer.append("</NOBR>");
			nameBuffer.append("<BR>");
		}
		nameBuffer.append("</html");
		return nameBuffer.toString();
	}

	/**
	 * Records the raw value of that visible row as the filter; nothing is recomputed until
	 * applyFilters is called.
	 */
	public void filterFor(int rowIndex, Column column) {
		filters.put(column, getValue(rowIndex, column));
	}

	/**
	 * Like removeFilterForColumn, this only edits the map; applyFilters must follow for the table
	 * to change.
	 */
	public void removeAllFilters() {
		filters.clear();
	}

	public void removeFilterForColumn(Column column) {
		filters.remove(column);
	}

	/**
	 * START and END count as filtered when the maximum period has a start or end, even without an
	 * entry in filters.
	 */
	public boolean isColumnFiltered(Column column) {
		if (column == FixedColumn.START && maximumPeriod.hasStart()) return true;
		if (column == FixedColumn.END && maximumPeriod.hasEnd()) return true;
		return filters.containsKey(column);
	}

	public boolean isColumnConstant(Column column) {
		return constantColumns.contains(column);
	}

	/**
	 * The order matters: the rows come first, because the column, constant and header passes read
	 * them. The column list comes next, because the constant and header passes only look at
	 * non-empty visible columns. The structure-change event comes last, once all state is
	 * consistent.
	 */
	public void applyFilters() {
		visibleTimeSeriesInfos = getVisibleRows();
		nonEmptyVisibleColumns = detectNonEmptyVisibleColumns();
		detectConstantColumns();
		detectHeaderValues();
		fireTableStructureChanged();
	}

	/**
	 * A new array in HashSet iteration order, which is not the table's column order.
	 */
	public Column[] getVisibleColumns() {
		return visibleColumnsSet.toArray(new Column[visibleColumnsSet.size()]);
	}

	/**
	 * The internal array itself, not a copy.
	 */
	public Column[] getNonEmptyVisibleColumns() {
		return nonEmptyVisibleColumns;
	}

	/**
	 * Without filters the master list is returned as is, so the visible list and timeSeriesInfos
	 * are the same instance. Otherwise a new list holds the infos that isVisible accepts, in their
	 * original order.
	 */
	private TimeSeriesInfos getVisibleRows() {
		if (filters.isEmpty()) return timeSeriesInfos;
		return new TimeSeriesInfos((TimeSeriesInfo[]) TimeSeriesInfo.clasz.newArrayFromWhere((UnmodifiableList) timeSeriesInfos,
				this::isVisible));
	}

	/**
	 * Only non-empty visible columns are checked; with no visible rows, no column is constant.
	 */
	private void detectConstantColumns() {
		constantColumns.clear();
		if (visibleTimeSeriesInfos.isEmpty()) return;
		for (Column column : nonEmptyVisibleColumns) {
			if (detectIsColumnConstant(column)) constantColumns.add(column);
		}
	}

	private void detectHeaderValues() {
		headerValues.clear();
		for (Column nonEmptyVisibleColumn : nonEmptyVisibleColumns)
			headerValues.put(nonEmptyVisibleColumn, detectHeaderValue(nonEmptyVisibleColumn));
	}

	/**
	 * Compares every visible row's raw value with the first using ObjectUtils.equals and stops at
	 * the first difference.
	 */
	private boolean detectIsColumnConstant(Column column) {
		if (timeSeriesInfos.size() <= 1) return true;
		Object value = getValue(visibleTimeSeriesInfos.get(0), column);
		for (int i = 1, size = visibleTimeSeriesInfos.size(); i < size; i++)
			if (!ObjectUtils.equals(getValue(visibleTimeSeriesInfos.get(i), column), value)) return false;
		return true;
	}

	/**
	 * The column's aggregation kind decides the header value. MEAN is computed only for the two
	 * per-item disk space columns; every other MEAN column gets no header.
	 */
	private Object detectHeaderValue(Column column) {
		switch (column.getAggregation()) {
			case NONE:
				return null;
			case NON_NULL_COUNT:
				return detectNonNullCount(column);
			case UNIQUE:
				return detectUnique(column);
			case MEAN:
				if (column == FixedColumn.TIMESTAMP_DISK_SPACE) return detectMeanTimeStepDiskSpace();
				if (column == FixedColumn.SCALAR_DISK_SPACE) return detectMeanGridCellDiskSpace();
				return null;
			case MIN:
				return detectMin(column);
			case MAX:
				return detectMax(column);
			case SUM:
				return detectSum(column);
			default:
				return null;
		}
	}

	/**
	 * Keeps the largest non-null value, with ties taken by the later row. A value of another class
	 * than the current candidate replaces it instead of being compared. Values must be Comparable.
	 * One row or fewer gives no header.
	 */
	private Object detectMax(Column column) {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		Object headerValue = getValue(visibleTimeSeriesInfos.get(0), column);
		for (int i = 1, size = visibleTimeSeriesInfos.size(); i < size; i++) {
			final Object value = getValue(visibleTimeSeriesInfos.get(i), column);
			if (value != null) {
				Comparable comparable = (Comparable) value;
				if (headerValue == null || value.getClass() != headerValue.getClass() || comparable.compareTo(headerValue) >= 0)
					headerValue = value;
			}
		}
		return headerValue;
	}

	/**
	 * Mirror of detectMax with <=, so ties and class changes are handled the same way and values
	 * must be Comparable.
	 */
	private Object detectMin(Column column) {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		Object headerValue = getValue(visibleTimeSeriesInfos.get(0), column);
		for (int i = 1, size = visibleTimeSeriesInfos.size(); i < size; i++) {
			final Object value = getValue(visibleTimeSeriesInfos.get(i), column);
			if (value != null) {
				Comparable comparable = (Comparable) value;
				if (headerValue == null || value.getClass() != headerValue.getClass() || comparable.compareTo(headerValue) <= 0)
					headerValue = value;
			}
		}
		return headerValue;
	}

	/**
	 * Integers are added as long and all other numbers as double. Example: Integer 3 then Integer
	 * 4 gives Long 7, and Integer 3 then Float 1.5 gives 4.5 as a Double. Null values are skipped,
	 * and a null first value is replaced by the first non-null one. A lone non-null first value
	 * keeps its own type.
	 */
	private Object detectSum(Column column) {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		Number headerValue = (Number) getValue(visibleTimeSeriesInfos.get(0), column);
		for (int i = 1, size = visibleTimeSeriesInfos.size(); i < size; i++) {
			final Object value = getValue(visibleTimeSeriesInfos.get(i), column);
			if (value != null) {
				Number number = (Number) value;
				if (number instanceof Integer) {
					headerValue = headerValue == null ? number.longValue() : headerValue.longValue() + number.longValue();
				}
				else {
					headerValue = headerValue == null ? number : headerValue.doubleValue() + number.doubleValue();
				}
			}
		}
		return headerValue;
	}

	/**
	 * Counts distinct non-null raw values by equals and hashCode. It returns null when every value
	 * is null or there is at most one row.
	 */
	private Object detectUnique(Column column) {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		tempSet.clear();
		for (int i = 0, size = visibleTimeSeriesInfos.size(); i < size; i++) {
			final Object value = getValue(visibleTimeSeriesInfos.get(i), column);
			if (value != null) {
				tempSet.add(value);
			}
		}
		if (tempSet.isEmpty())
			return null;
		return tempSet.size();
	}

	/**
	 * Counts rows whose raw value is non-null; zero becomes null so the header stays blank.
	 */
	private Object detectNonNullCount(Column column) {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		int count = 0;
		for (int i = 0, size = visibleTimeSeriesInfos.size(); i < size; i++) {
			final Object value = getValue(visibleTimeSeriesInfos.get(i), column);
			if (value != null) {
				count++;
			}
		}
		if (count == 0) return null;
		return count;
	}

	/**
	 * Total disk space divided by the total time count over all visible rows, not the mean of the
	 * per-row ratios. Example: rows with 100 over 10 and 300 over 10 give 400 / 20 = 20.
	 */
	private Object detectMeanTimeStepDiskSpace() {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		float diskSpace = 0;
		long storedTimeCount = 0;
		for (int i = 0, size = visibleTimeSeriesInfos.size(); i < size; i++) {
			final TimeSeriesInfo timeSeriesInfo = visibleTimeSeriesInfos.get(i);
			diskSpace += timeSeriesInfo.getDiskSpace();
			storedTimeCount += timeSeriesInfo.getTimeCount();
		}
		if (storedTimeCount == 0) return null;
		return diskSpace / storedTimeCount;
	}

	/**
	 * Only coverage arrays contribute; if none are visible the value count stays 0 and no header
	 * is shown.
	 */
	private Object detectMeanGridCellDiskSpace() {
		if (visibleTimeSeriesInfos.size() <= 1) return null;
		float diskSpace = 0;
		int gridCellCount = 0;
		for (int i = 0, size = visibleTimeSeriesInfos.size(); i < size; i++) {
			final TimeSeriesInfo timeSeriesInfo = visibleTimeSeriesInfos.get(i);
			if (timeSeriesInfo.getTimeSeriesSet().getArrayType() == TimeSeriesArray.Type.COVERAGE) {
				diskSpace += timeSeriesInfo.getDiskSpace();
				gridCellCount += timeSeriesInfo.getValueCount();
			}
		}
		if (gridCellCount == 0) return null;
		return diskSpace / gridCellCount;
	}

	/**
	 * A row passes only if every filtered column's raw value equals the stored filter value. Only
	 * filters on columns in the current columns array are checked. getVisibleRows never calls this
	 * with an empty filter map.
	 */
	private boolean isVisible(TimeSeriesInfo info) {
		if (filters.isEmpty()) return false;
		for (Column column : columns) {
			if (filters.containsKey(column))
				if (!ObjectUtils.equals(filters.get(column), getValue(info, column))) return false;
		}
		return true;
	}

	/**
	 * A filtered column cannot be hidden, keeping the filter visible. The rows are not recomputed,
	 * only the non-empty column list.
	 */
	public void hideColumn(Column column) {
		if (filters.containsKey(column)) return;
		visibleColumnsSet.remove(column);
		nonEmptyVisibleColumns = detectNonEmptyVisibleColumns();
		fireTableStructureChanged();
	}

	/**
	 * Replaces the visible set entirely and recomputes the non-empty columns against the current
	 * rows.
	 */
	public void setVisibleColumns(Collection<Column> columns) {
		visibleColumnsSet.clear();
		visibleColumnsSet.addAll(columns);
		nonEmptyVisibleColumns = detectNonEmptyVisibleColumns();
		fireTableStructureChanged();
	}

	/**
	 * Shows only columns whose visibility is SAMPLE and turns on label display for VALUE. It fires
	 * no event and recomputes nothing, so applyFilters or setTimeSeriesInfos must follow.
	 */
	public void makeSampleColumnsVisible() {
		visibleColumnsSet.clear();
		for (Column column : columns) {
			if (column.getVisibility() == Column.Visibility.SAMPLE) {
				visibleColumnsSet.add(column);
			}
		}
		sample = true;
	}

	/**
	 * Changes only the set; the table picks it up the next time the non-empty columns are
	 * recomputed.
	 */
	public void setColumnVisible(Column column, boolean visible) {
		if (visible) visibleColumnsSet.add(column);
		else visibleColumnsSet.remove(column);
	}

	/**
	 * Replaces the columns array with an interval-statistics layout, chosen in this order:
	 * calendar intervals, a day time step for weekday columns, the default monthly step compared
	 * by encoded form for twelve-month columns, and otherwise no interval columns. The visible set
	 * is rebuilt from user settings first, then the chosen layout adds its own columns. Nothing is
	 * recomputed here.
	 */
	public void makeIntervalStatisticsColumnsVisible(Period[] intervals, TimeStep intervalsTimeStep, boolean isCalendarInterval, AttributeDefs locationAttributeDefs) {
		visibleColumnsSet.clear();
		List<Column> intervalStatisticColumns = getVisibleIntervalStatisticColumns(locationAttributeDefs);
		visibleColumnsSet.addAll(intervalStatisticColumns);
		if (isCalendarInterval) addCalendarIntervalColumns(intervals, intervalsTimeStep, locationAttributeDefs);
		else if (intervalsTimeStep == SimpleEquidistantTimeStep.DAY)
			setWeekDayColumns(intervals, locationAttributeDefs);
		else if (TextUtils.equals(intervalsTimeStep.getEncoded(), IntervalStatisticColumn.TIME_STEP_MONTH_DEFAULT_TIME_ZONE.getEncoded()))
			setTwelveMonthColumns(intervals, locationAttributeDefs);
		else setNoIntervalColumns(locationAttributeDefs);
	}

	/**
	 * The setting holds column names separated by ';'. Without a setting, all default
	 * interval-statistic columns are shown and no location attribute columns are. With a setting,
	 * the listed defaults keep their defined order and are followed by the matching location
	 * attribute columns.
	 */
	private static List<Column> getVisibleIntervalStatisticColumns(AttributeDefs locationAttributeDefs) {
		String visibleColumnIds = UserSettings.getString("IntervalStatisticsDialog", "visibleColumnIds", null);
		if (visibleColumnIds == null) return Arrays.asList(FixedColumn.DEFAULT_INTERVAL_STATISTIC);
		List<Column> visibleColumns = new ArrayList<Column>();
		String[] visibleColumnIdArray = TextUtils.split(visibleColumnIds, ';');
		for (FixedColumn column : FixedColumn.DEFAULT_INTERVAL_STATISTIC)
			if (StringArrayUtils.contains(visibleColumnIdArray, column.name()))
				visibleColumns.add(column);
		for (int i = 0; i < locationAttributeDefs.size(); i++) {
			AttributeDef attributeDef = locationAttributeDefs.get(i);
			LocationAttributeColumn column = new LocationAttributeColumn(attributeDef);
			if (StringArrayUtils.contains(visibleColumnIdArray, column.name()))
				visibleColumns.add(column);
		}
		return visibleColumns;
	}

	/**
	 * Layout: the default columns, then the location attribute columns sorted by their natural
	 * ordering, then the statistic-name column last. Arrays.sort without a comparator requires
	 * these columns to be Comparable. The name column is not added to the visible set here.
	 */
	private void setNoIntervalColumns(AttributeDefs locationAttributeDefs) {
		columns = new Column[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1 + locationAttributeDefs.size()];
		ObjectArrayUtils.arraycopy(FixedColumn.DEFAULT_INTERVAL_STATISTIC, 0, columns, 0, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length);
		for (int i = 0; i < locationAttributeDefs.size(); i++) {
			AttributeDef attributeDef = locationAttributeDefs.get(i);
			LocationAttributeColumn column = new LocationAttributeColumn(attributeDef);
			columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + i] = column;
		}
		Arrays.sort(columns, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + locationAttributeDefs.size());
		columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + locationAttributeDefs.size()] = IntervalStatisticNameColumn.INSTANCE;
	}

	/**
	 * Layout: the defaults, the statistic-name column, the sorted attribute columns, then one
	 * column per interval. Example: 3 defaults, 2 attributes and 4 intervals give 10 slots, with
	 * the intervals in slots 6 to 9. Every interval column is made visible, with -1 passed as its
	 * non-calendar index.
	 */
	private void addCalendarIntervalColumns(Period[] intervals, TimeStep intervalsTimeStep, AttributeDefs locationAttributeDefs) {
		columns = new Column[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + intervals.length + 1 + locationAttributeDefs.size()];
		ObjectArrayUtils.arraycopy(FixedColumn.DEFAULT_INTERVAL_STATISTIC, 0, columns, 0, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length);
		columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length] = IntervalStatisticNameColumn.INSTANCE;
		visibleColumnsSet.add(IntervalStatisticNameColumn.INSTANCE);
		for (int i = 0; i < locationAttributeDefs.size(); i++) {
			AttributeDef attributeDef = locationAttributeDefs.get(i);
			LocationAttributeColumn column = new LocationAttributeColumn(attributeDef);
			columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1 + i] = column;
		}
		Arrays.sort(columns, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1 + locationAttributeDefs.size());
		for (int i = 0; i < intervals.length; i++) {
			IntervalStatisticColumn column = new IntervalStatisticColumn(intervals[i], intervalsTimeStep, -1);
			columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + locationAttributeDefs.size() + 1 + i] = column;
			visibleColumnsSet.add(column);
		}
	}

	/**
	 * Same layout as the calendar case, but with the fixed month columns. A month column becomes
	 * visible only when some interval's midpoint falls in that month.
	 */
	private void setTwelveMonthColumns(Period[] intervals, AttributeDefs locationAttributeDefs) {
		columns = new Column[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + IntervalStatisticColumn.MONTH_INTERVAL_COLUMNS.length + 1 + locationAttributeDefs.size()];
		ObjectArrayUtils.arraycopy(FixedColumn.DEFAULT_INTERVAL_STATISTIC, 0, columns, 0, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length);
		columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length] = IntervalStatisticNameColumn.INSTANCE;
		visibleColumnsSet.add(IntervalStatisticNameColumn.INSTANCE);
		for (int i = 0; i < locationAttributeDefs.size(); i++) {
			AttributeDef attributeDef = locationAttributeDefs.get(i);
			LocationAttributeColumn column = new LocationAttributeColumn(attributeDef);
			columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1 + i] = column;
		}
		Arrays.sort(columns, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1 + locationAttributeDefs.size());
		ObjectArrayUtils.arraycopy(IntervalStatisticColumn.MONTH_INTERVAL_COLUMNS, 0, columns, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + locationAttributeDefs.size() + 1, IntervalStatisticColumn.MONTH_INTERVAL_COLUMNS.length);
		// One calendar, in the default time zone, is reused for every lookup; each setTimeInMillis
		// overwrites the date given to the constructor.
		GregorianCalendar calendar = new GregorianCalendar(0, 0, 0);
		for (IntervalStatisticColumn column : IntervalStatisticColumn.MONTH_INTERVAL_COLUMNS) {
			calendar.setTimeInMillis(column.getInterval().getStartTime());
			if (monthFallsInAnyPeriod(intervals, calendar, calendar.get(Calendar.MONTH))) visibleColumnsSet.add(column);
		}
	}

	/**
	 * Uses each interval's midpoint, so an interval that straddles months counts only for the
	 * month holding its middle. Example: start 1000 and end 3000 give a midpoint of 2000. The
	 * caller's calendar is overwritten.
	 */
	private static boolean monthFallsInAnyPeriod(Period[] intervals, GregorianCalendar calendar, int month) {
		for (Period interval : intervals) {
			calendar.setTimeInMillis((interval.getEndTime() - interval.getStartTime()) / 2 + interval.getStartTime());
			if (month == calendar.get(Calendar.MONTH)) return true;
		}
		return false;
	}

	private static boolean weekDayFallsInAnyPeriod(Period[] intervals, GregorianCalendar calendar, int weekDay) {
		for (Period interval : intervals) {
			calendar.setTimeInMillis((interval.getEndTime() - interval.getStartTime()) / 2 + interval.getStartTime());
			if (weekDay == calendar.get(Calendar.DAY_OF_WEEK)) return true;
		}
		return false;
	}

	/**
	 * Weekday version of the twelve-month layout: a day column becomes visible only if some
	 * interval's midpoint falls on its day of the week.
	 */
	private void setWeekDayColumns(Period[] intervals, AttributeDefs locationAttributeDefs) {
		columns = new Column[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + IntervalStatisticColumn.DAY_INTERVAL_COLUMNS.length + 1 + locationAttributeDefs.size()];
		ObjectArrayUtils.arraycopy(FixedColumn.DEFAULT_INTERVAL_STATISTIC, 0, columns, 0, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length);
		columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length] = IntervalStatisticNameColumn.INSTANCE;
		visibleColumnsSet.add(IntervalStatisticNameColumn.INSTANCE);
		for (int i = 0; i < locationAttributeDefs.size(); i++) {
			AttributeDef attributeDef = locationAttributeDefs.get(i);
			LocationAttributeColumn column = new LocationAttributeColumn(attributeDef);
			columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1 + i] = column;
		}
		Arrays.sort(columns, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1 + locationAttributeDefs.size());
		ObjectArrayUtils.arraycopy(IntervalStatisticColumn.DAY_INTERVAL_COLUMNS, 0, columns, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + locationAttributeDefs.size() + 1, IntervalStatisticColumn.DAY_INTERVAL_COLUMNS.length);
		GregorianCalendar calendar = new GregorianCalendar(0, 0, 0);
		for (IntervalStatisticColumn column : IntervalStatisticColumn.DAY_INTERVAL_COLUMNS) {
			calendar.setTimeInMillis(column.getInterval().getStartTime());
			if (weekDayFallsInAnyPeriod(intervals, calendar, calendar.get(Calendar.DAY_OF_WEEK))) visibleColumnsSet.add(column);
		}
	}

	public boolean isColumnVisible(Column column) {
		return visibleColumnsSet.contains(column);
	}

	/**
	 * STATUS holds icons and is never sorted. Nulls sort first, and numbers of different classes
	 * compare as doubles. Any other mix of classes compares by String.valueOf. Sorting the same
	 * column again reverses the order and clears ascendingColumn, so a third request sorts
	 * ascending again. No table event is fired here.
	 */
	@SuppressWarnings({"unchecked"})
	public void sortColumn(final Column ascendingColumn) {
		if (ascendingColumn == FixedColumn.STATUS) return;
		Comparator comparator = (Comparator<TimeSeriesInfo>) (o1, o2) -> {
            Comparable v1 = (Comparable) getValue(o1, ascendingColumn);
            Comparable v2 = (Comparable) getValue(o2, ascendingColumn);
            if (v1 == null && v2 == null) return 0;
            if (v1 == null) return -1;
            if (v2 == null) return +1;
            if (v1.getClass() != v2.getClass() && v1 instanceof Number && v2 instanceof Number)
                return Double.compare(((Number) v1).doubleValue(), ((Number)v2).doubleValue());
            if (v1.getClass() != v2.getClass()) return String.valueOf(v1).compareTo(String.valueOf(v2));
            return v1.compareTo(v2);
        };
		if (ascendingColumn == this.ascendingColumn) {
			visibleTimeSeriesInfos.sort(Collections.reverseOrder(comparator));
			this.ascendingColumn = null;
		}
		else {
			visibleTimeSeriesInfos.sort(comparator);
			this.ascendingColumn = ascendingColumn;
		}
	}

	/**
	 * Returns null when no row is visible, which also covers the placeholder row.
	 */
	public TimeSeriesInfo getInfo(int m) {
		if (visibleTimeSeriesInfos.isEmpty()) return null;
		return visibleTimeSeriesInfos.get(m);
	}

	public TimeSeriesInfos getTimeSeriesInfos() {
		return timeSeriesInfos;
	}

	/**
	 * Bitwise OR of the calculation flags of every visible column, including hidden-but-empty
	 * ones. The group and set statistics are always requested.
	 */
	public long getCalculatedStatistics() {
		long result = 0L;
		for (Column column : visibleColumnsSet)
			result |= column.getCalculationFlag();
		return result | TimeSeriesInfoStatistics.TIME_SERIES_GROUP | TimeSeriesInfoStatistics.TIME_SERIES_SET;
	}

	public Period getMaximumPeriod() {
		return maximumPeriod;
	}

	/**
	 * Only stored; isColumnFiltered reads it, and nothing here re-filters rows.
	 */
	public void setMaximumPeriod(Period maximumPeriod) {
		this.maximumPeriod = maximumPeriod;
	}

	/**
	 * Decides whether getColumnName adds the coloured group-name lines; it looks at the non-empty
	 * visible columns only.
	 */
	public boolean isNonGeneralColumnVisible() {
		for (Column column : nonEmptyVisibleColumns) {
			if (column.getGroup() != ColumnGroup.GENERAL)
				return true;
		}
		return false;
	}

	/**
	 * Same lookup as indexOf(FewsTimeSeriesHeader), but typed for an info; the position is in the
	 * visible, sorted list.
	 */
	public int indexOf(TimeSeriesInfo info) {
		return visibleTimeSeriesInfos.indexOf(info);
	}
}

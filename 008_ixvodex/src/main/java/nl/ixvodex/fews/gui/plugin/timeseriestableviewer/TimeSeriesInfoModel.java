/*
 * Backs a Swing table in which each row describes one stored time series and each column one
 * property or statistic of it, such as location, parameter, period, disk use or flagged-period
 * counts. setTimeSeriesInfos loads the rows on the event dispatch thread and calls applyFilters.
 * applyFilters narrows the rows by the per-column filters, then recomputes which visible columns
 * hold any content, which are constant and the aggregate shown in each header, and then fires a
 * structure change. Every cell goes through getValue, which dispatches on the column kind to a raw
 * object, and getValueAt or getHeaderValue then turn that object into display text with format. A
 * second mode replaces the column array with interval statistic columns, laid out per weekday, per
 * month or per calendar interval, and scratch buffers shared between calls mean these methods must
 * not run concurrently.
 */
package nl.ixvodex.fews.gui.plugin.timeseriestableviewer;

import java.awt.EventQueue;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.IntervalStatisticsDialog;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierGroups;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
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
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.PeriodStatistics;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Extends AbstractTableModel; the only listener notification sent by this model is
 * fireTableStructureChanged. getColumnCount reports the whole column array, while the visible
 * subset is kept separately for the view to pick from.
 */
public class TimeSeriesInfoModel extends AbstractTableModel {
    /**
     * Message bundle named messages, looked up in the package of TimeSeriesInfoTablePanel, which
     * is the package of this model too.
     */
    public static final Messages MESSAGES = Messages.initLanguage(TimeSeriesInfoTablePanel.class.getPackage().getName(), "messages");

    private final FewsEnvironment environment;
    /**
     * Column the rows were last sorted on in ascending order; sortColumn uses it to switch to
     * descending on a second request, and setTimeSeriesInfos resets it to null.
     */
    private Column ascendingColumn = null;

    /** All available columns. */
    private Column[] columns;

    /**
     * When true, the UNIT column shows the parameter group's display unit instead of its stored
     * unit.
     */
    private boolean displayUnitsUsed = false;
    /**
     * Only read by isColumnFiltered, where a bounded start or end marks the START or END column as
     * filtered.
     */
    private Period maximumPeriod = Period.ANY_TIME;
    /**
     * Time passed to getGeoPoint for the X, Y and Z cells and for X/Y formatting; replaced by each
     * setTimeSeriesInfos call.
     */
    private long geometryTime = Long.MAX_VALUE;
    /**
     * Supplies the decimal precision for float and double cells other than X and Y; replaced in
     * the constructor from the environment's data store and region config.
     */
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

    /**
     * Formats every Date cell value, which covers the start, end, validity, time zero,
     * modification and location time columns.
     */
    private final DateFormat dateFormat;

    /**
     * The index is into the full column array, including hidden and empty columns.
     */
    public Column getColumn(int columnIndex) {
        return columns[columnIndex];
    }

    /**
     * Matches on column.name() and returns null when no column has that name.
     */
    public Column getColumn(String name)   {
        for (Column column : columns)
            if (TextUtils.equals(column.name(), name))
                return column;
        return null;
    }

    /**
     * Every row last handed to setTimeSeriesInfos, before filtering.
     */
    private TimeSeriesInfos timeSeriesInfos = TimeSeriesInfos.NONE;

    /**
     * Rows that pass the filters; this is the same instance as timeSeriesInfos when no filter is
     * set, so sorting one reorders the other.
     */
    private TimeSeriesInfos visibleTimeSeriesInfos  = TimeSeriesInfos.NONE;

    /**
     * Columns the view should show: those that are visible or filtered and hold at least one
     * value. It starts as a copy of the default array, so writes to this array cannot reach the
     * shared default array.
     */
    private Column[] nonEmptyVisibleColumns = FixedColumn.VISIBLE_BY_DEFAULT.clone();
    /**
     * Reference time for the EXPIRY column, which shows the expiry time minus this time.
     */
    private long refreshTime =  System.currentTimeMillis();
    /**
     * Maps each filtered column to its required raw value; a row is kept only if every filtered
     * column's getValue equals the stored value.
     */
    private final Map<Column, Object> filters = new HashMap<Column, Object>();
    /**
     * Aggregate per non-empty visible column, rebuilt by detectHeaderValues; null means there is
     * nothing to show in that header.
     */
    private final Map<Column, Object> headerValues = new HashMap<Column, Object>();
    /**
     * Columns whose value is the same in every visible row, rebuilt by detectConstantColumns.
     */
    private final Set<Column> constantColumns = new HashSet<Column>();
    /**
     * Columns the user wants to see; it starts with the defaults, and the constructor adds every
     * qualifier group column.
     */
    private final Set<Column> visibleColumnsSet = new HashSet<Column>(Arrays.asList(nonEmptyVisibleColumns));
    /**
     * True when the rows come from different system activities; the STATUS, WORKFLOW_ID,
     * TASK_RUN_ID and TIME_0 cells stay null otherwise.
     */
    private boolean containsMultipleSystemActivities = false;

    /**
     * Scratch objects reused across calls: detectUnique uses tempSet, time span formatting uses
     * tempList and TextUtils.format uses buffer, so the methods that use them must not run
     * concurrently.
     */
    private final Set<Object> tempSet = new HashSet<Object>();
    private final List<String> tempList = new ArrayList<String>();
    private final char[] buffer = new char[15];
    /**
     * Looked up by system activity descriptor for the WORKFLOW_ID and TIME_0 cells.
     */
    private final TaskRunDescriptors taskRunDescriptors;

    /**
     * Lays out the columns as the fixed columns up to and including QUALIFIERS, then one column
     * per qualifier group, then the remaining fixed columns. Example: with QUALIFIERS at ordinal
     * 10 and three groups, the group columns fill indices 11 to 13 and the fixed column of ordinal
     * 11 moves to index 14.
     */
    public TimeSeriesInfoModel(final TaskRunDescriptors taskRunDescriptors,
                               final DateFormat dateFormat,
                               final QualifierGroups groups,
                               final FewsEnvironment environment) {
        this.taskRunDescriptors = taskRunDescriptors;
        this.dateFormat = dateFormat;

        // Sized for every fixed column plus one per qualifier group; the two copies below leave a
        // gap for the group columns.
        columns = new Column[FixedColumn.ALL.length + groups.size()];
        this.environment = environment;
        this.displayOptions = TimeSeriesDisplayOptions.getInstance(environment.getDataStore(), environment.getRegionConfig());

        // Uses QUALIFIERS.ordinal() as a position in FixedColumn.ALL, so the group columns land
        // right after QUALIFIERS only while ALL lists the constants in ordinal order.
        ObjectArrayUtils.arraycopy(FixedColumn.ALL, 0, columns, 0, FixedColumn.QUALIFIERS.ordinal() + 1);
        ObjectArrayUtils.arraycopy(FixedColumn.ALL, FixedColumn.QUALIFIERS.ordinal() + 1, columns, FixedColumn.QUALIFIERS.ordinal() + 1 + groups.size(), FixedColumn.ALL.length - FixedColumn.QUALIFIERS.ordinal() - 1);

        for (int i = 0, size = groups.size(); i < size; i++) {
            final QualifierGroupColumn column = new QualifierGroupColumn((QualifierGroup) groups.get(i));
            columns[FixedColumn.QUALIFIERS.ordinal() + 1 + i] = column;
            // Qualifier group columns start out visible, but they still only show once some row
            // has a qualifier in that group.
            visibleColumnsSet.add(column);
        }
    }

    /**
     * Replaces all rows and refilters them at once, so column, constant and header state match the
     * new rows when the call returns. Rejects a null argument first, and throws
     * IllegalThreadStateException when called off the event dispatch thread.
     */
    public void setTimeSeriesInfos(final TimeSeriesInfos timeSeriesInfos, final boolean displayUnitsUsed, final long geometryTime) {
        Arguments.require.notNull(timeSeriesInfos);
        if (!EventQueue.isDispatchThread())
            throw new IllegalThreadStateException("!EventQueue.isDispatchThread()");
        this.timeSeriesInfos = timeSeriesInfos;
        this.displayUnitsUsed = displayUnitsUsed;
        this.geometryTime = geometryTime;
        // Must run before applyFilters, because getValue for the run columns reads this flag while
        // visibility and header values are computed.
        this.containsMultipleSystemActivities = detectMultipleSystemActivities();
        // A new row list is unsorted, so the next sort on any column starts ascending.
        ascendingColumn = null;
        applyFilters();
        // EXPIRY cells read after this point measure from the new time.
        refreshTime = System.currentTimeMillis();
    }

// ------------------------------------------------------------------------
// Helpers
// ------------------------------------------------------------------------

    /**
     * @return current number of visible time series.
     */
    public int getVisibleTimeSeriesCount() {
        return visibleTimeSeriesInfos.size();
    }

    /**
     * Compares each row's single system activity descriptor with the first row's and returns true
     * at the first difference. With zero or one row there is nothing that can differ, so it
     * returns false.
     */
    private boolean detectMultipleSystemActivities() {
        if (timeSeriesInfos.size() <= 1) return false;
        final SystemActivityDescriptor descriptor = timeSeriesInfos.get(0).getSingleSystemActivityDescriptor();
        for (int i = 1, size = timeSeriesInfos.size(); i < size; i++)
            if (!ObjectUtils.equals(timeSeriesInfos.get(i).getSingleSystemActivityDescriptor(), descriptor))
                return true;
        return false;
    }

    /**
     * Keeps a column when it is visible or filtered, and also filled or filtered, so a filtered
     * column stays in view even when hidden or empty and its filter can still be seen. Example: a
     * hidden PARAMETER_ID with a filter is kept, while a visible Z column with no height on any
     * location is dropped. With rows loaded but no column qualifying, LOCATION_ID alone is
     * returned, so a table with rows always has at least one column.
     */
    private Column[] detectNonEmptyVisibleColumns() {
        // No rows at all gives no columns.
        if (timeSeriesInfos.isEmpty()) return Column.clasz.emptyArray();
        final Column[] result = new Column[columns.length];
        int count = 0;
        for (Column column : columns) {
            final boolean hasFilter = filters.containsKey(column);
            if ((isColumnVisible(column) || hasFilter) && (isFilled(column) || hasFilter)) result[count++] = column;
        }
        if (count == 0) return new Column[]{FixedColumn.LOCATION_ID};
        return Column.clasz.resizeArray(result, count);
    }

    /**
     * START, END and VALUE count as filled whenever any row is visible, without checking their
     * cells; every other column is scanned until one row gives a non-null value.
     */
    private boolean isFilled(final Column column) {
        if (column == FixedColumn.START || column == FixedColumn.END || column == FixedColumn.VALUE)
            return !visibleTimeSeriesInfos.isEmpty();
        for (int i = 0, size =  visibleTimeSeriesInfos.size(); i < size; i++)
            if (getValue(i, column) != null) return true;
        return false;
    }

    @Override
    public int getRowCount() {
        // Three cases: no data gives no rows; data filtered down to nothing gives one row, which
        // getValueAt fills with the filter values so the active filters stay visible; otherwise
        // there is one row per visible series.
        if (timeSeriesInfos.isEmpty()) return 0;
        if (visibleTimeSeriesInfos.isEmpty()) return 1;
        return visibleTimeSeriesInfos.size();
    }

    /**
     * Position of the header in the visible rows, which may have been sorted.
     */
    public int indexOf(final FewsTimeSeriesHeader info) {
        return visibleTimeSeriesInfos.indexOf(info);
    }

    /**
     * Position in the full column array.
     */
    public int indexOf(final Column column) {
        return ObjectArrayUtils.indexOf(columns, column);
    }

    @Override
    public int getColumnCount() {
        // Counts every column, hidden ones included; the view chooses what to display from
        // getNonEmptyVisibleColumns.
        return columns.length;
    }

    @Override
    public Object getValueAt(final int row, final int columnIndex) {
        final Column column = columns[columnIndex];
        // In the single placeholder row, each cell shows the filter value itself, or null for an
        // unfiltered column; the row index is not used.
        if (visibleTimeSeriesInfos.isEmpty()) return filters.get(column);
        final Object value = getValue(row, column);
        // Icons, which come from the STATUS column, go to the renderer unchanged; every other
        // value becomes text through format.
        if (value instanceof Icon)
            return value;
        else
            return format(value, column, visibleTimeSeriesInfos.get(row));
    }

    /**
     * Returns the raw, unformatted value; sorting, filtering and aggregation all use it, as does
     * getValueAt.
     */
    public Object getValue(final int rowIndex, final Column column) {
        return getValue(visibleTimeSeriesInfos.get(rowIndex), column);
    }

    /**
     * Returns the aggregate computed by the last applyFilters; it is null when the column is not
     * among the non-empty visible columns or has no aggregation.
     */
    public Object getHeaderValue(final Column column) {
        return headerValues.get(column);
    }

    /**
     * Dispatches first on the exact runtime class of the column, because qualifier group and
     * interval statistic columns are not FixedColumn constants, and then switches over the
     * FixedColumn. Most absence markers, such as Long.MIN_VALUE or Long.MAX_VALUE times, NaN
     * floats, NONE descriptors and -1 ids, become null here, so isFilled, the aggregations and
     * sorting can treat missing data as null.
     */
    private Object getValue(final TimeSeriesInfo info, final Column column) {
        final TimeSeriesSet.AnyLocation timeSeriesSet = info.getTimeSeriesSet();

        // This compares exact classes, so a subclass of these column types would reach the
        // FixedColumn cast below instead.
        if (column.getClass() == QualifierGroupColumn.class) {
            final QualifierGroupColumn qualifierGroupColumn = (QualifierGroupColumn) column;
            final QualifierSet qualifierSet = timeSeriesSet.getQualifierSet();
            // A series without qualifiers, or without a qualifier from this column's group, gets
            // an empty cell.
            if (qualifierSet == QualifierSet.NONE) return null;
            final Qualifier qualifier = qualifierSet.get(qualifierGroupColumn.getQualifierGroup());
            if (qualifier == null) return null;
            // The environment's qualifier label generator builds the label from the qualifier's
            // attributes, id and name.
            return environment.getQualifierLabelGenerator().getLabel(qualifier.getAttributes(), qualifier.getId(), qualifier.getName());
        } else if (column.getClass() == IntervalStatisticColumn.class) {
            return getIntervalStatisticValue(info, (IntervalStatisticColumn)column);
        } else if (column.getClass() == IntervalStatisticNameColumn.class) {
            return getIntervalStatisticName(info);
        }

        // Bit flags, read here by QUALITY and EDIT and later by the detection-limit prefix in
        // format.
        final int flags = info.getFlags();

        // Any other column type reaching this line fails with a ClassCastException.
        final FixedColumn fixedColumn = (FixedColumn) column;
        switch (fixedColumn) {
            case STATUS: {
                if (!containsMultipleSystemActivities) return null;
                final ModuleRunDescriptor moduleRunDescriptor = info.getModuleRunDescriptor();
                if (moduleRunDescriptor == ModuleRunDescriptor.NONE) return null;
                // Icon for the run that produced the series, chosen using whether that run is
                // current.
                return FewsIcons.getForecastIcon(moduleRunDescriptor.getTaskRunDescriptor(), moduleRunDescriptor.isCurrent());
            }
            // The run columns are left blank when all rows share one system activity, since they
            // would otherwise repeat the same value in every row.
            case WORKFLOW_ID: {
                if (!containsMultipleSystemActivities) return null;
                final SystemActivityDescriptor descriptor = info.getSingleSystemActivityDescriptor();
                if (descriptor == SystemActivityDescriptor.NONE) return null;
                if (descriptor == null) return null;
                final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(descriptor);
                // Null when the activity is not among the known task run descriptors.
                if (taskRunDescriptor == null) return null;
                return taskRunDescriptor.getTaskDescriptor().getWorkflowId();
            }
            case TASK_RUN_ID: {
                if (!containsMultipleSystemActivities) return null;
                final SystemActivityDescriptor descriptor = info.getSingleSystemActivityDescriptor();
                if (descriptor == SystemActivityDescriptor.NONE) return null;
                if (descriptor == null) return null;
                return descriptor.getId();
            }
            case TIME_0: {
                if (!containsMultipleSystemActivities) return null;
                if (info.getSingleSystemActivityDescriptor() == SystemActivityDescriptor.NONE) return null;
                final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(info.getSingleSystemActivityDescriptor());
                if (taskRunDescriptor == null) return null;
                // The run's time zero is wrapped as a Date so that format applies dateFormat to
                // it.
                return new Date(taskRunDescriptor.getTime0());
            }
            case AGGREGATION_PERIOD: {
                final RelativePeriod period = info.getTimeSeriesSet().getAggregationPeriod();
                return period == RelativePeriod.NEVER ? null : period;
            }
            case START:
                // Long.MIN_VALUE marks an unknown time and gives an empty cell.
                return info.getStartTime() != Long.MIN_VALUE ? new Date(info.getStartTime()) : null;
            case END:
                return info.getEndTime() != Long.MIN_VALUE ? new Date(info.getEndTime()) : null;
            case TIME_OF_VALIDITY:
                return info.getTimeOfValidity() != Long.MIN_VALUE ? new Date(info.getTimeOfValidity()) : null;
            case TIME_SPAN:
                // Length in milliseconds, boxed as a Long, which format rounds and renders as a
                // time span; only the start time is checked for the unknown marker.
                return info.getStartTime() == Long.MIN_VALUE ? null : info.getEndTime() - info.getStartTime();
            case ENSEMBLE:
                // Series of the main member leave the ensemble cells empty, so only ensemble
                // members show an id.
                return info.getEnsembleMember() == EnsembleMember.MAIN ? null : info.getEnsembleMember().getEnsembleId();
            case ENSEMBLE_MEMBER_ID:
                return info.getEnsembleMember() == EnsembleMember.MAIN ? null : info.getEnsembleMember().getId();
            case EXTERNAL_FORECAST_TIME:
                return getDate(info.getLastExternalForecastTime());
            case LOCATION_ID:
                return info.getLocation().getId();
            case X: {
                // Coordinates come from the point the location returns for geometryTime; a
                // location with no point gives null.
                final GeoPoint geoPoint = info.getLocation().getGeoPoint(geometryTime);
                return geoPoint == null ? null : geoPoint.getX();
            }
            case Y: {
                final GeoPoint geoPoint = info.getLocation().getGeoPoint(geometryTime);
                return geoPoint == null ? null : geoPoint.getY();
            }
            case Z: {
                final GeoPoint geoPoint = info.getLocation().getGeoPoint(geometryTime);
                if (geoPoint == null) return null;
                // A NaN height gives an empty cell.
                return Double.isNaN(geoPoint.getZ()) ? null : geoPoint.getZ();
            }
            case SIGMA: {
                final double layerSigmaCoordinate = info.getLocation().getLayerSigmaCoordinate();
                return Double.isNaN(layerSigmaCoordinate) ? null : layerSigmaCoordinate;
            }
            case LOCATION_NAME:
                return info.getLocation().getName();
            case MAX_VALUE:
                return getFloat(info.getMaxValue());
            case MAX_VALUE_TIME:
                return getDate(info.getMaxValueTime());
            case VALUE:
                // Filled only when the minimum equals the maximum: a minimum and maximum of 2.5
                // give 2.5, while 1 and 3 give null. NaN never compares equal, so NaN extremes
                // also give null.
                return info.getMinValue() != info.getMaxValue() ? null : getFloat(info.getMaxValue());
            case MIN_VALUE:
                return getFloat(info.getMinValue());
            case MIN_VALUE_TIME:
                return getDate(info.getMinValueTime());
            case MODULE_INSTANCE:
                return info.getModuleInstanceDescriptor().getId();
            case PARAMETER_GROUP:
                // Name of the parameter group, which also supplies the unit for the UNIT column.
                return timeSeriesSet.getParameter().getGroup().getName();
            case PARAMETER_ID:
                return timeSeriesSet.getParameter().getId();
            case PARAMETER_NAME:
                return timeSeriesSet.getParameter().getName();
            case DOMAIN_PARAMETER_IDS:
                // Joins the domain parameter ids with single spaces, so ids a and b give "a b".
                return timeSeriesSet.getDomainParameters() == Parameter.NONE ? null : TextUtils.join(ParameterUtils.toIds(timeSeriesSet.getDomainParameters()), ' ');
            case UNIT: {
                final ParameterGroup group = timeSeriesSet.getParameter().getGroup();
                return displayUnitsUsed ? group.getDisplayUnit() : group.getUnit();
            }
            case QUALIFIERS:
                // The qualifier set itself is returned, so format shows its toString.
                if (timeSeriesSet.getQualifierSet() == QualifierSet.NONE) return null;
                return timeSeriesSet.getQualifierSet();
            case CYCLE: {
                final TimeSpan cycle = timeSeriesSet.getCycle();
                return cycle == TimeSpan.NONE ? null : cycle;
            }
            case SAMPLE_ID: {
                final Sample sample = info.getSingleSample();
                if (sample == Sample.NONE) return null;
                return sample.getExternalSampleId();
            }
            case LOCATION_START_TIME: {
                final long startTime = info.getLocation().getVisibilityPeriod().getStartTime();
                return startTime == Long.MIN_VALUE ? null : new Date(startTime);
            }
            case LOCATION_END_TIME: {
                final long endTime = info.getLocation().getVisibilityPeriod().getEndTime();
                return endTime == Long.MAX_VALUE ? null : new Date(endTime);
            }
            case TIME_SERIES_TYPE:
                return timeSeriesSet.getTimeSeriesType();
            case TIME_STEP:
                return timeSeriesSet.getTimeStep();
            case VALUE_TYPE:
                return timeSeriesSet.getValueType();
            case MISSING_TIMESTAMP_COUNT:
                return info.getMissingPeriods().getTimeCount();
            case MISSING:
                // -1 means the percentage is unknown and gives an empty cell.
                return info.getMissingPercentage() == -1 ? null : info.getMissingPercentage();
            case QUALITY: {
                // 0x20 is tested before 0x40, so a series with both bits set reports unreliable.
                if ((flags & 0x20) != 0) return "unreliable";
                if ((flags & 0x40) != 0) return "doubtful";
                return null;
            }
            case EDIT: {
                // Likewise, corrected wins over completed when both bits are set.
                if ((flags & 0x8) != 0) return "corrected";
                if ((flags & 0x10) != 0) return "completed";
                return null;
            }
            case VALUE_RESOLUTION:
                return info.getValueResolution();
            case VALUE_BITS: {
                final int valueBits = info.getValueBits();
                // Zero bits gives an empty cell.
                return valueBits == 0 ? null : valueBits;
            }
            case DISK_SPACE:
                return info.getDiskSpace() == 0 ? null : info.getDiskSpace();
            case TIMESTAMP_DISK_SPACE:
                // Both guards leave the cell empty when nothing is stored or the size is zero,
                // which also keeps the division away from zero; the divisor is the stored
                // timestamp count.
                if (info.getStoredTimeCount() == 0) return null;
                if (info.getDiskSpace() == 0) return null;
                return info.getDiskSpace() / info.getStoredTimeCount();
            case SCALAR_DISK_SPACE:
                // Left empty for scalar series, so it only fills for other array types; the
                // divisor is the number of values.
                if (timeSeriesSet.getArrayType() == TimeSeriesArray.Type.SCALAR) return null;
                if (info.getValueCount() == 0) return null;
                if (info.getDiskSpace() == 0) return null;
                return info.getDiskSpace() / info.getValueCount();
            case BLOB_ID: {
                final int blobId = info.getSingleBlobId();
                // -1 marks the absence of a single blob id.
                return blobId == -1 ? null : blobId;
            }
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
                // Long.MAX_VALUE marks no expiry.
                return info.getExpiryTimeSpanMillis() == Long.MAX_VALUE ? null : info.getExpiryTimeSpanMillis();
            case EXPIRY:
                // Milliseconds from the last refresh to expiry, negative once the series has
                // expired; an expiry 5000 ms after refreshTime gives 5000.
                return info.getExpiryTime() == Long.MAX_VALUE ? null : info.getExpiryTime() - refreshTime;
            case SYNC_LEVEL:
                // Negative levels give an empty cell.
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

            // Each period statistic group below repeats the same six cells: share of timestamps as
            // a percentage through getPercentage, timestamp count, number of periods, and the
            // average, shortest and longest period in milliseconds.
            case MISSING_PERCENTAGE:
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
                // The unreliable groups read the NonMissing variants of the unreliable period
                // statistics.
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

        }
        // Reached only by a FixedColumn constant that has no case above.
        throw new RuntimeException("switch statement missing");
    }

    /**
     * Turns the row's interval statistic code into its label from the interval statistics dialog's
     * bundle; an unrecognised code gives null. Codes are compared with == in a chain, so the first
     * matching constant wins.
     */
    private static Object getIntervalStatisticName(final TimeSeriesInfo info) {
        final long intervalsStatistics = info.getIntervalsStatistics();
        if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.NUMBER_OF_VALUES)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.numberOfValues");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_AVAILABLE)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.available");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_RELIABLE)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.reliable");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_UNRELIABLE)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.unreliable");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_DOUBTFUL)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.doubtful");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MIN)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.softMin");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MIN)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.hardMin");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SOFT_MAX)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.softMax");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_HARD_MAX)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.hardMax");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_RATE_OF_CHANGE)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.rateOfChange");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.PERCENTAGE_SAME_READING)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.sameReading");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.NUMBER_OF_PERIODS_SAME_READING)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.numberOfPeriodsSameReading");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.MAXIMUM)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.maximum");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.MINIMUM)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.minimum");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.MEAN)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.mean");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.ABOVE_THRESHOLD)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.aboveThreshold");
        else if (intervalsStatistics == TimeSeriesInfoIntervalStatistics.BELOW_THRESHOLD)
            return IntervalStatisticsDialog.MESSAGES.getString("IntervalStatisticsDialog.belowThreshold");
        else
            return null;
    }

    /**
     * Calendar columns find their value by interval and non-calendar columns by a fixed index;
     * both read the row's array of interval statistic values.
     */
    private static Object getIntervalStatisticValue(final TimeSeriesInfo info, final IntervalStatisticColumn column) {
        final Period[] intervals = info.getStatisticsIntervals();
        if (column.isCalendarInterval())
            return getCalendarIntervalValue(info, column, intervals);
        return getNonCalendarIntervalValue(info, column, intervals);
    }

	private static Object getNonCalendarIntervalValue(TimeSeriesInfo info, IntervalStatisticColumn column,
			Period[] intervals) {
		// Reads the values array directly at the column's non-calendar index, so index 3 returns
		// the fourth value. No intervals, or an index past the end of the array, gives null.
		if (intervals.length == 0)
		    return null;
		final Object[] values = info.getIntervalStatisticValues();
		final int index = column.getNonCalendarIndex();
		if (index >= values.length)
		    return null;
		return values[index];
	}

	private static Object getCalendarIntervalValue(TimeSeriesInfo info, IntervalStatisticColumn column,
			Period[] intervals) {
		// Finds the column's interval among the row's intervals and reads the value at the same
		// position, which treats intervals and values as parallel arrays. Example: if the row's
		// intervals are January, February and March and the column holds February, the result is
		// values[1]. An interval the row lacks gives null.
		if (intervals.length == 0)
		    return null;
		final int index = ObjectArrayUtils.indexOf(intervals, column.getInterval());
		if (index == -1)
		    return null;
		final Object[] values = info.getIntervalStatisticValues();
		if (index >= values.length)
		    return null;
		return values[index];
	}

    /**
     * Turns a count ratio into a whole percent, but reports 0 or 100 only when that value is
     * exact. Example with 200 timestamps: a count of 1 gives 0.5, raised to 1; 199 gives 99.5,
     * lowered to 99; 50 gives 25. A total of zero gives null.
     */
    private static Integer getPercentage(final PeriodStatistics statistics, final int totalTimeCount) {
        if (totalTimeCount == 0) return null;
        final int timeCount = statistics.getTimeCount();
        if (timeCount == totalTimeCount) return 100;
        if (timeCount == 0) return 0;
        final double percentage = (double) timeCount / totalTimeCount * 100;
        // The clamps stop a nonzero share from rounding to 0 and a partial share from rounding to
        // 100.
        if (percentage <= 1) return 1;
        if (percentage >= 99) return 99;
        return MathUtils.round(percentage);
    }

    private static Date getDate(final long time) {
        // Long.MIN_VALUE marks an unknown time.
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    private static Float getFloat(final float value) {
        // NaN marks a missing value.
        return Float.isNaN(value) ? null : value;
    }

    /**
     * Turns a raw cell or header value into display text. Branch order matters: checks on the
     * value's class and the column type come before per-column checks, so a value of exact class
     * Date is formatted as a date and a TIME_SPAN column as a span before any column-specific rule
     * applies. A null value stays null.
     */
    private String format(final Object value, final Column column, final TimeSeriesInfo info) {
        assert info != null;
        assert column != null;
        if (value == null) return null;

        if (value.getClass() == Date.class) {
            return dateFormat.format(value);
        } else if (column.getType() == Column.Type.TIME_SPAN) {
            // rounded to ten minutes
            return TimeSpan.formatTimeSpan(DateUtils.roundTime((Long) value, 0, 600000L), tempList);
        } else if (column == FixedColumn.DISK_SPACE) {
            // The byte count is truncated to int before ByteSize renders it.
            return ByteSize.toString(((Number) value).intValue());
        } else if (column == FixedColumn.TIMESTAMP_DISK_SPACE || column == FixedColumn.SCALAR_DISK_SPACE) {
            // Small sizes per timestamp or per value get more decimals: 0.05 shows three decimals,
            // 0.5 two and 5 one, each followed by " B". Above 10 bytes, ByteSize renders the
            // truncated int.
            final float diskSpace = ((Number) value).floatValue();
            if (diskSpace <= .1) return TextUtils.format(diskSpace, TextUtils.getDecimalSeparator(), 0, 3, buffer) + " B";
            if (diskSpace <= 1) return TextUtils.format(diskSpace, TextUtils.getDecimalSeparator(), 0, 2, buffer) + " B";
            if (diskSpace <= 10) return TextUtils.format(diskSpace, TextUtils.getDecimalSeparator(), 0, 1, buffer) + " B";
            return ByteSize.toString(((Number) value).intValue());
        } else if (column == FixedColumn.VALUE_RESOLUTION) {
            // Resolutions below 0.0001 use Float.toString, which switches to scientific notation
            // for values this small, so 0.00005 prints as 5.0E-5; larger resolutions get up to six
            // decimals.
            final float floatValue = ((Number) value).floatValue();
            if (Float.isNaN(floatValue)) return null;
            if (floatValue < .0001f)
                return Float.toString(floatValue);
            else
                return TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), 0, 6, buffer);
        } else if (column.getType() == Column.Type.PERCENTAGE) {
            // The value is only given a suffix, so 25 becomes "25 %".
            return value + " %";
        } else if (column == FixedColumn.WEIGHTED_BLOB_COUNT) {
            // Weighted counts at or below 0.001 get four decimals, those at or below 0.01 three,
            // and all others two.
            final float floatValue = ((Number) value).floatValue();
            if (floatValue <= .001) return TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), 0, 4, buffer);
            if (floatValue <= .01) return TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), 0, 3, buffer);
            return TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), 0, 2, buffer);
        } else if (value instanceof Float || value instanceof Double) {
            final float floatValue = ((Number) value).floatValue();
            // NaN gives an empty string here rather than null.
            if (Float.isNaN(floatValue)) return "";
            final int minDigits, maxDigits;
            // X and Y precision depends on the location's geodatum: no decimals for metre-based
            // datums and up to five otherwise. The geo point is fetched again here without a null
            // check; for cells this works because getValue returns null for X and Y without a
            // point, and null values return earlier.
            if (column == FixedColumn.X || column == FixedColumn.Y) {
                final boolean meters = info.getLocation().getGeoPoint(geometryTime).getGeoDatum().isUsingMeters();
                minDigits = 0;
                maxDigits = meters ? 0 : 5;
            } else {
                // Other floats use a single precision from the display options, chosen by
                // parameter, qualifiers, whether the time step is regular, and ensemble member; it
                // is used as both the minimum and the maximum number of digits.
                final TimeSeriesSet.AnyLocation timeSeriesSet = info.getTimeSeriesSet();
                final int digits = displayOptions.getPrecision(timeSeriesSet.getParameter(),
                        timeSeriesSet.getQualifierSet(),
                        timeSeriesSet.getTimeStep().isRegular(),
                        info.getEnsembleMember());
                minDigits = digits;
                maxDigits = digits;
            }

            final String text = TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), minDigits, maxDigits, buffer);
            // Only VALUE cells get the detection-limit marks.
            if (column != FixedColumn.VALUE) return text;
            return prefixWithOutOfDetectionRange(info, text);
        } else {
            return value.toString();
        }
    }

    private static String prefixWithOutOfDetectionRange(final TimeSeriesInfo info, final String text) {
        // A null info leaves the text untouched.
        if (info == null) return text;
        final int flags = info.getFlags();
        // below, above and in between the detection limits
        if ((flags & 0x80) != 0) return "<" + text;
        if ((flags & 0x100) != 0) return ">" + text;
        // The in-between case replaces the number with a question mark instead of adding a prefix.
        if ((flags & 0x200) != 0) return "?";
        return text;
    }

    /**
     * Returns the formatted header aggregate: null when no row is visible, empty text when there
     * is no aggregate, and otherwise the value formatted with the first visible row as context for
     * unit and precision.
     */
    public String getHeaderValue(final int columnIndex) {
        if (visibleTimeSeriesInfos.isEmpty()) return null;
        final Column column = columns[columnIndex];
        final Object headerValue = getHeaderValue(column);
        if (headerValue == null) return "";
        return format(headerValue, column, getInfo(0));
    }

    /**
     * Builds an HTML header with two fixed lines per part, so every header has the same height:
     * two lines of the group name, shown in the group's colour and only when some non-general
     * column is visible, then two lines of the column name. Words are split on spaces, underscores
     * inside a word become spaces, words after the second are dropped, and missing lines stay
     * empty. Example: "Missing percentage" gives the lines Missing and percentage.
     */
    @Override
    public String getColumnName(final int columnIndex) {
        final Column column = columns[columnIndex];

        final String[] groupWords = TextUtils.split(column.getGroup().getLocalName(), ' ');
        final String[] words = TextUtils.split(column.getLocalName(), ' ');

        final StringBuilder builder = new StringBuilder(16);
        builder.append("<html>");
        if (isNonGeneralColumnVisible()) {
            // getRGB includes alpha in the top byte; the mask keeps red, green and blue, and the
            // padding restores leading zeros, so pure blue gives 0000ff.
            builder.append("<font color=\"#" + TextUtils.padLeft(Integer.toHexString(column.getGroup().getColor().getRGB() & 0x00ffffff), 6,'0')+"\">");
            for (int line = 0; line < 2; line++) {
                builder.append("<NOBR>");
                builder.append(line < groupWords.length ? groupWords[line].replace('_', ' ') : "");
                builder.append("</NOBR>");
                builder.append("<BR>");
            }
            builder.append("</font>");
        }
        for (int line = 0; line < 2; line++) {
            builder.append("<NOBR>");
            builder.append(line < words.length ? words[line].replace('_', ' ') : "");
            builder.append("</NOBR>");
            builder.append("<BR>");
        }
        builder.append("</html>");
        return builder.toString();
    }

    /**
     * Stores the raw value of that cell as the required value for the column; it takes effect at
     * the next applyFilters.
     */
    public void filterFor(final int rowIndex, final Column column) {
        filters.put(column, getValue(rowIndex, column));
    }

    /**
     * Like filterFor, this and removeFilterForColumn change only the stored filters, and
     * applyFilters must run to update the rows.
     */
    public void removeAllFilters() {
        filters.clear();
    }

    public void removeFilterForColumn(final Column column) {
        filters.remove(column);
    }

    public boolean isColumnFiltered(final Column column) {
        // START and END also count as filtered while the maximum period bounds them, although that
        // bound does not select rows in this model.
        if (column == FixedColumn.START && maximumPeriod.hasStart()) return true;
        if (column == FixedColumn.END && maximumPeriod.hasEnd()) return true;
        return filters.containsKey(column);
    }

    public boolean isColumnConstant(final Column column) {
        return constantColumns.contains(column);
    }

    /**
     * Order matters. The visible rows must be set first, because isFilled, the constant check and
     * the aggregates all read them. The non-empty columns must be known before constants and
     * header values, which cover only those columns. The structure change comes last, so the view
     * rebuilds from complete state.
     */
    public void applyFilters() {
        visibleTimeSeriesInfos = getVisibleRows();
        nonEmptyVisibleColumns = detectNonEmptyVisibleColumns();
        detectConstantColumns();
        detectHeaderValues();
        fireTableStructureChanged();
    }

    public Column[] getVisibleColumns() {
        // Builds a new array from a HashSet, so the order of the columns is unspecified.
        return visibleColumnsSet.toArray(new Column[visibleColumnsSet.size()]);
    }

    public Column[] getNonEmptyVisibleColumns() {
        // Returns the internal array itself.
        return nonEmptyVisibleColumns;
    }

    private TimeSeriesInfos getVisibleRows() {
        // Without filters, the unfiltered list is returned as the same instance; otherwise a new
        // list holds the rows that isVisible accepts.
        if (filters.isEmpty()) return timeSeriesInfos;
        return new TimeSeriesInfos(TimeSeriesInfo.clasz.newArrayFromWhere(timeSeriesInfos, this::isVisible));
    }

    /**
     * Only non-empty visible columns are checked, and with no visible rows no column counts as
     * constant.
     */
    private void detectConstantColumns() {
        constantColumns.clear();
        if (visibleTimeSeriesInfos.isEmpty()) return;
        for (Column column : nonEmptyVisibleColumns) if (detectIsColumnConstant(column)) constantColumns.add(column);
    }

    /**
     * Header values cover only the non-empty visible columns; getHeaderValue returns null for
     * every other column.
     */
    private void detectHeaderValues() {
        headerValues.clear();
        for (Column column : nonEmptyVisibleColumns) headerValues.put(column, detectHeaderValue(column));
    }

    /**
     * Compares every visible row's value with the first visible row's value; a single loaded row
     * counts as constant.
     */
    private boolean detectIsColumnConstant(final Column column) {
        if (timeSeriesInfos.size() <= 1) return true;
        final Object value = getValue(visibleTimeSeriesInfos.get(0), column);
        for (int i = 1, size = visibleTimeSeriesInfos.size(); i < size; i++)if (!ObjectUtils.equals(getValue(visibleTimeSeriesInfos.get(i), column), value)) return false;
        return true;
    }

    /**
     * Chooses the header aggregate from the column's declared aggregation; MEAN is computed only
     * for the two per-unit disk space columns and gives null for any other column.
     */
    private Object detectHeaderValue(final Column column) {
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
     * Needs at least two rows. It starts from the first row's value, which may be null, and skips
     * null cells; the >= lets a later equal value replace the current one. Example: the values
     * null, 5 and 3 give 5.
     */
    private Object detectMax(final Column column) {
        if (visibleTimeSeriesInfos.size() <= 1) return null;
        Object value = getValue(visibleTimeSeriesInfos.get(0), column);
        for (int i = 1, size = visibleTimeSeriesInfos.size(); i < size; i++) {
            final Object otherValue = getValue(visibleTimeSeriesInfos.get(i), column);
            if (otherValue == null) continue;
            final Comparable comparable = (Comparable) otherValue;
            if (value == null || comparable.compareTo(value) >= 0) value = otherValue;
        }
        return value;
    }

    /**
     * Mirror of detectMax using <=; the values null, 5 and 3 give 3.
     */
    private Object detectMin(final Column column) {
        if (visibleTimeSeriesInfos.size() <= 1) return null;
        Object value = getValue(visibleTimeSeriesInfos.get(0), column);
        for (int i = 1, size = visibleTimeSeriesInfos.size(); i < size; i++) {
            final Object otherValue = getValue(visibleTimeSeriesInfos.get(i), column);
            if (otherValue == null) continue;
            final Comparable comparable = (Comparable) otherValue;
            if (value == null || comparable.compareTo(value) <= 0) value = otherValue;
        }
        return value;
    }

    /**
     * Needs at least two rows and skips null cells. Integer cells are added as long and any other
     * number as double: Integers 2 and 3 give the Long 5, while Floats 1.5 and 2.5 give the Double
     * 4.0. If no later row adds to it, the first row's value is returned as it is.
     */
    private Object detectSum(final Column column) {
        if (visibleTimeSeriesInfos.size() <= 1) return null;
        Number value = (Number) getValue(visibleTimeSeriesInfos.get(0), column);
        for (int i = 1, size = visibleTimeSeriesInfos.size(); i < size; i++) {
            final Object otherValue = getValue(visibleTimeSeriesInfos.get(i), column);
            if (otherValue == null) continue;
            final Number number = (Number) otherValue;
            if (number instanceof Integer) {
                value = value == null ? number.longValue() : value.longValue() + number.longValue();
            } else {
                value = value == null ? number : value.doubleValue() + number.doubleValue();
            }
        }
        return value;
    }

    /**
     * Counts distinct non-null values using the shared tempSet, so the values a, b, a and null
     * give 2; if every value is null the result is null.
     */
    private Object detectUnique(final Column column) {
        if (visibleTimeSeriesInfos.size() <= 1) return null;
        tempSet.clear();
        for (int i = 0, size = visibleTimeSeriesInfos.size(); i < size; i++) {
            final Object value = getValue(visibleTimeSeriesInfos.get(i), column);
            if (value != null) tempSet.add(value);
        }
        if (tempSet.isEmpty()) return null;
        return tempSet.size();
    }

    /**
     * Returns the number of rows with a non-null value, or null when there are none.
     */
    private Object detectNonNullCount(final Column column) {
        if (visibleTimeSeriesInfos.size() <= 1) return null;
        int count = 0;
        for (int index = 0, size = visibleTimeSeriesInfos.size(); index < size; index++) {
            final Object value = getValue(visibleTimeSeriesInfos.get(index), column);
            if (value != null) count++;
        }
        if (count == 0) return null;
        return count;
    }

    /**
     * Mean over all visible rows: total disk space divided by the total of getTimeCount. Example:
     * 1000 and 3000 bytes over 100 and 300 timestamps give 10.0. With no timestamps the result is
     * null.
     */
    private Object detectMeanTimeStepDiskSpace() {
        if (visibleTimeSeriesInfos.size() <= 1) return null;
        float diskSpace = 0;
        // The sum of time counts is kept in a long.
        long timeCount = 0;
        for (int i = 0, size = visibleTimeSeriesInfos.size(); i < size; i++) {
            final TimeSeriesInfo info = visibleTimeSeriesInfos.get(i);
            diskSpace += info.getDiskSpace();
            timeCount += info.getTimeCount();
        }
        if (timeCount == 0) return null;
        return diskSpace / timeCount;
    }

    /**
     * Only coverage rows contribute, so other series add neither bytes nor values; the result is
     * null when no coverage value was counted.
     */
    private Object detectMeanGridCellDiskSpace() {
        if (visibleTimeSeriesInfos.size() <= 1) return null;
        float diskSpace = 0;
        int valueCount = 0;
        for (int index = 0, size = visibleTimeSeriesInfos.size(); index < size; index++) {
            final TimeSeriesInfo info = visibleTimeSeriesInfos.get(index);
            if (info.getTimeSeriesSet().getArrayType() == TimeSeriesArray.Type.COVERAGE) {
                diskSpace += info.getDiskSpace();
                valueCount += info.getValueCount();
            }
        }
        if (valueCount == 0) return null;
        return diskSpace / valueCount;
    }

    private boolean isVisible(final TimeSeriesInfo info) {
        // A row passes only if every filtered column's value equals its filter value.
        // getVisibleRows returns before calling this when there are no filters, so the false here
        // is not reached from there.
        if (filters.isEmpty()) return false;
        for (Column column : columns)
            if (filters.containsKey(column) && !ObjectUtils.equals(filters.get(column), getValue(info, column)))
                return false;
        return true;
    }

    public void hideColumn(final Column column) {
        // A filtered column cannot be hidden, so its filter stays on screen; otherwise the column
        // leaves the set, the non-empty columns are recomputed and the view is refreshed.
        if (filters.containsKey(column)) return;
        visibleColumnsSet.remove(column);
        nonEmptyVisibleColumns = detectNonEmptyVisibleColumns();
        fireTableStructureChanged();
    }

    /**
     * Replaces the whole visible set; rows, constants and header values stay as they were.
     */
    public void setVisibleColumns(final Collection<Column> columns) {
        visibleColumnsSet.clear();
        visibleColumnsSet.addAll(columns);
        nonEmptyVisibleColumns = detectNonEmptyVisibleColumns();
        fireTableStructureChanged();
    }

    /**
     * Makes only the columns marked for samples visible; unlike setVisibleColumns, it neither
     * recomputes the non-empty columns nor fires an event.
     */
    public void makeSampleColumnsVisible() {
        visibleColumnsSet.clear();
        for (Column column : columns) {
            if (column.getVisibility() == Column.Visibility.SAMPLE) {
                visibleColumnsSet.add(column);
            }
        }
    }

    /**
     * Changes only the set; the non-empty columns reflect the change at their next recompute.
     */
    public void setColumnVisible(final Column column, final boolean visible) {
        if (visible)
            visibleColumnsSet.add(column);
        else
            visibleColumnsSet.remove(column);
    }

    /**
     * Switches the model to interval statistics. The column array is replaced, so the qualifier
     * group columns from the constructor are no longer present.
     */
    public void makeIntervalStatisticsColumnsVisible(final Period[] intervals, final TimeStep timeStep, final boolean isCalendar) {
        visibleColumnsSet.clear();
        setIntervalStatisticsColumns(intervals, timeStep, isCalendar);
    }

    /**
     * A non-calendar daily step gets weekday columns, the monthly step in the default time zone
     * gets twelve month columns, and any other non-calendar step gets only the fixed statistic
     * columns; calendar mode gets one column per interval. The monthly check compares encoded
     * strings, so any step whose encoding equals the reference step's counts as monthly.
     */
    private void setIntervalStatisticsColumns(final Period[] intervals, final TimeStep timeStep, final boolean isCalendar) {
        visibleColumnsSet.clear();
        final List<FixedColumn> visibleColumns = getVisibleIntervalStatisticColumns();
        visibleColumnsSet.addAll(visibleColumns);
        if (!isCalendar) {
            if (timeStep == SimpleEquidistantTimeStep.DAY) {
                setWeekDayColumns(intervals);
                return;
            }
            if (TextUtils.equals(timeStep.getEncoded(), IntervalStatisticColumn.TIME_STEP_MONTH_DEFAULT_TIME_ZONE.getEncoded())) {
                setTwelveMonthColumns(intervals);
                return;
            }
            setNoIntervalColumns();
            return;
        }
        addCalendarIntervalColumns(intervals, timeStep);
    }

	private static List<FixedColumn> getVisibleIntervalStatisticColumns() {
		// Reads a semicolon-separated list of column names saved under the dialog's settings; when
		// none is saved, every default statistic column is shown. Example: "A;B" keeps only the
		// default columns named A or B, in default order.
		final String visibleColumnIds = UserSettings.getString("IntervalStatisticsDialog", "visibleColumnIds", null);
		if(visibleColumnIds==null)
			return Arrays.asList(FixedColumn.DEFAULT_INTERVAL_STATISTIC);
		final List<FixedColumn> visibleColumns = new ArrayList<FixedColumn>();
		final String[] splittedIds = TextUtils.split(visibleColumnIds, ';');
		for (final FixedColumn column : FixedColumn.DEFAULT_INTERVAL_STATISTIC)
			if(StringArrayUtils.contains(splittedIds, column.name()))
				visibleColumns.add(column);
		return visibleColumns;
	}

    private void setNoIntervalColumns() {
        // The name column is placed in the array, but it is not added to the visible set here.
        columns = new Column[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1];
        ObjectArrayUtils.arraycopy(FixedColumn.DEFAULT_INTERVAL_STATISTIC, 0, columns, 0, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length);
        columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length] = IntervalStatisticNameColumn.INSTANCE;
    }

    private void addCalendarIntervalColumns(final Period[] intervals, final TimeStep timeStep) {
        // Layout: the default statistic columns, then the name column, then one column per
        // interval in interval order. The -1 gives these columns no non-calendar index, since they
        // find their value by interval.
        columns = new Column[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + intervals.length + 1];
        ObjectArrayUtils.arraycopy(FixedColumn.DEFAULT_INTERVAL_STATISTIC, 0, columns, 0, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length);
        columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length] = IntervalStatisticNameColumn.INSTANCE;
        visibleColumnsSet.add(IntervalStatisticNameColumn.INSTANCE);
        for (int i = 0; i < intervals.length; i++) {
            final IntervalStatisticColumn column = new IntervalStatisticColumn(intervals[i], timeStep, -1);
            columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1 + i] = column;
            visibleColumnsSet.add(column); // add always
        }
    }

    private void setTwelveMonthColumns(final Period[] intervals) {
        // Same layout as for calendar intervals, but with the predefined month columns; a month
        // column becomes visible only when the midpoint of some interval falls in that month.
        columns = new Column[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + IntervalStatisticColumn.MONTH_INTERVAL_COLUMNS.length + 1];
        ObjectArrayUtils.arraycopy(FixedColumn.DEFAULT_INTERVAL_STATISTIC, 0, columns, 0, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length);
        columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length] = IntervalStatisticNameColumn.INSTANCE;
        visibleColumnsSet.add(IntervalStatisticNameColumn.INSTANCE);
        ObjectArrayUtils.arraycopy(IntervalStatisticColumn.MONTH_INTERVAL_COLUMNS, 0, columns, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1, IntervalStatisticColumn.MONTH_INTERVAL_COLUMNS.length);
        // Every setTimeInMillis overwrites the fields given to the constructor, so the calendar
        // only converts milliseconds to fields in the default time zone.
        final GregorianCalendar calendar = new GregorianCalendar(0, 0, 0);
        for (IntervalStatisticColumn column : IntervalStatisticColumn.MONTH_INTERVAL_COLUMNS) {
            calendar.setTimeInMillis(column.getInterval().getStartTime());
            if (monthFallsInAnyPeriod(intervals, calendar, calendar.get(GregorianCalendar.MONTH))) visibleColumnsSet.add(column);
        }
    }

    /**
     * Tests the midpoint of each interval, so an interval from 1 March to 1 April has its midpoint
     * in mid-March and matches March. Adding half the length to the start avoids adding two large
     * times together, and the month is passed in as a value read before the call because this
     * method overwrites the calendar.
     */
    private static boolean monthFallsInAnyPeriod(final Period[] intervals, final GregorianCalendar calendar, final int month) {
        for (Period interval : intervals) {
            calendar.setTimeInMillis((interval.getEndTime() - interval.getStartTime()) / 2 + interval.getStartTime());
            if (month == calendar.get(GregorianCalendar.MONTH)) return true;
        }
        return false;
    }

    /**
     * Same midpoint test by day of week: an interval from Monday 00:00 to Tuesday 00:00 has its
     * midpoint at Monday noon and matches Monday.
     */
    private static boolean weekDayFallsInAnyPeriod(final Period[] intervals, final GregorianCalendar calendar, final int weekDay) {
        for (Period interval : intervals) {
            calendar.setTimeInMillis((interval.getEndTime() - interval.getStartTime()) / 2 + interval.getStartTime());
            if (weekDay == calendar.get(GregorianCalendar.DAY_OF_WEEK)) return true;
        }
        return false;
    }

    private void setWeekDayColumns(final Period[] intervals) {
        // Weekday counterpart of setTwelveMonthColumns, using the predefined day columns.
        columns = new Column[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + IntervalStatisticColumn.DAY_INTERVAL_COLUMNS.length + 1];
        ObjectArrayUtils.arraycopy(FixedColumn.DEFAULT_INTERVAL_STATISTIC, 0, columns, 0, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length);
        columns[FixedColumn.DEFAULT_INTERVAL_STATISTIC.length] = IntervalStatisticNameColumn.INSTANCE;
        visibleColumnsSet.add(IntervalStatisticNameColumn.INSTANCE);
        ObjectArrayUtils.arraycopy(IntervalStatisticColumn.DAY_INTERVAL_COLUMNS, 0, columns, FixedColumn.DEFAULT_INTERVAL_STATISTIC.length + 1, IntervalStatisticColumn.DAY_INTERVAL_COLUMNS.length);
        final GregorianCalendar calendar = new GregorianCalendar(0, 0, 0);
        for (IntervalStatisticColumn column : IntervalStatisticColumn.DAY_INTERVAL_COLUMNS) {
            calendar.setTimeInMillis(column.getInterval().getStartTime());
            if (weekDayFallsInAnyPeriod(intervals, calendar, calendar.get(GregorianCalendar.DAY_OF_WEEK))) visibleColumnsSet.add(column);
        }
    }

    public boolean isColumnVisible(final Column column) {
        return visibleColumnsSet.contains(column);
    }

    /**
     * Sorts the visible rows by raw value, ascending with nulls first. A second request for the
     * same column sorts descending and clears the remembered column, so a third request sorts
     * ascending again. STATUS holds icons, which are not Comparable, so it is ignored. Only the
     * row order changes; no table event is fired here.
     */
    public void sortColumn(final Column ascendingColumn) {
        if (ascendingColumn == FixedColumn.STATUS)
            return;

        final Comparator<TimeSeriesInfo> cmp = (info, other) -> {
            final Comparable value = (Comparable) getValue(info, ascendingColumn);
            final Comparable otherValue = (Comparable) getValue(other, ascendingColumn);
            if (value == null && otherValue == null) return 0;
            if (value == null) return -1;
            if (otherValue == null) return 1;
            // Numbers of different classes, such as an Integer 3 and a Long 5, are compared as
            // doubles, because compareTo across those classes throws a ClassCastException.
            if (value.getClass() != otherValue.getClass() && value instanceof Number && otherValue instanceof Number)
                return Double.compare(((Number) value).doubleValue(), ((Number) otherValue).doubleValue());
            return value.compareTo(otherValue);
        };

        if (ascendingColumn == this.ascendingColumn) {
            // Reversing the order also moves null values to the end.
            visibleTimeSeriesInfos.sort(Collections.reverseOrder(cmp));
            this.ascendingColumn = null;
        } else {
            visibleTimeSeriesInfos.sort(cmp);
            this.ascendingColumn = ascendingColumn;
        }
    }

    public TimeSeriesInfo getInfo(final int index) {
        // Returns null when nothing is visible, including when the single placeholder row is
        // shown.
        if (visibleTimeSeriesInfos.isEmpty()) return null;
        return visibleTimeSeriesInfos.get(index);
    }

    public TimeSeriesInfos getTimeSeriesInfos() {
        return timeSeriesInfos;
    }

    public long getCalculatedStatistics() {
        // ORs the calculation flags of every visible column, plus the group and set flags that are
        // always included, into one bit mask. Example: two visible columns with flags 1 and 4 give
        // 5, combined with those fixed flags.
        long calculatedStatistics = 0;
        for (Column column : visibleColumnsSet) calculatedStatistics |= column.getCalculationFlag();
        return calculatedStatistics | TimeSeriesInfoStatistics.TIME_SERIES_GROUP | TimeSeriesInfoStatistics.TIME_SERIES_SET;
    }

    public Period getMaximumPeriod() {
        return maximumPeriod;
    }

    public void setMaximumPeriod(final Period maximumPeriod) {
        // Neither refilters the rows nor notifies listeners.
        this.maximumPeriod = maximumPeriod;
    }

    public boolean isNonGeneralColumnVisible() {
        // getColumnName uses this to decide whether to add the coloured group lines.
        for (Column column : nonEmptyVisibleColumns) if (column.getGroup() != ColumnGroup.GENERAL) return true;
        return false;
    }

    public int indexOf(final TimeSeriesInfo info) {
        // Same lookup as the FewsTimeSeriesHeader overload, taking a TimeSeriesInfo.
        return visibleTimeSeriesInfos.indexOf(info);
    }
}

/*
 * Swing table model that keeps a list of threshold events and derives the visible rows, column
 * values, cell text, sort order and column visibility from it. setThresholdEvents stores the
 * events and reads the latest target-location time series when target sets were given. It then
 * calls applyFilters, which filters the rows, works out which columns have data and which hold a
 * single value, and fires a structure change. Cells are resolved by getValue(event, column) and
 * then turned into text by format; sorting reorders the visible-row array in place. The filter,
 * visibility and sort fields are shared by all of these steps, and setThresholdEvents and
 * readTimeSeriesArrays throw when called off the AWT event dispatch thread.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import java.awt.Color;
import java.awt.EventQueue;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.EnumerationValue;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Table model for the ThresholdEventsViewer main table.
 *
 * <p>
 * This class also performs filtering, column management and sorting for the table.
 * Basically this class contains all "state" for the table.
 *
 * <p>
 * This class is <b>NOT</b> thread-safe.
 * All actions MUST be performed on the AWT event dispatcher thread.
 */
public class ThresholdEventsModel extends AbstractTableModel
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Supplies the region config, data store, system time and date format; the system time is read
     * again on each call, so time-based values follow it.
     */
    private final FewsEnvironment environment;
    /**
     * Stays null when the view cannot be created in the constructor; readTimeSeriesArrays then
     * returns without reading anything.
     */
    private TimeSeriesView timeSeriesView;

    private Column ascendingColumn = null;
    /**
     * Together with sortingOrderAsc this decides the order that sort() applies; by default rows
     * are sorted by time till crossing, ascending.
     */
    private Column sortingColumn = FixedColumn.TIME_TILL_CROSSING;
    private boolean sortingOrderAsc = true;
    /**
     * Holds every fixed column in the order of FixedColumn.ALL, and a model column index is an
     * index into this array, not into the visible subset.
     */
    private Column[] columns = null;
    /**
     * When true, EVENT_VALUE is run through the parameter group's display unit conversion and UNIT
     * shows the display unit instead of the stored unit.
     */
    private boolean displayUnitsUsed = false;

    /**
     * Gives the number of decimals for float cells and the colour for each threshold id.
     */
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
    /**
     * When null, no target-location time series are read, so the TARGET_LOCATION_VALUE and
     * TARGET_LOCATION_VALUE_TIME columns yield null.
     */
    private TimeSeriesSet[] timeSeriesSetsForTargetLocations;
    /**
     * Latest values for the target locations of the current events, or null when no event has a
     * target location or no time series set matched.
     */
    private TimeSeriesArrays timeSeriesArrays;
    private final DateFormat dateFormat;

    /**
     * All events as last passed in; visibleThresholdEvents is derived from it by applyFilters.
     */
    private ThresholdEvent[] thresholdEvents = ThresholdEvent.clasz.emptyArray();
    /**
     * Rows as shown, after filtering and sorting; with no filters this is the same array object as
     * thresholdEvents, so sorting also reorders that array.
     */
    private ThresholdEvent[] visibleThresholdEvents = ThresholdEvent.clasz.emptyArray();

    /**
     * Starts as the default visible columns and is recomputed whenever the rows, filters or chosen
     * columns change.
     */
    private Column[] nonEmptyVisibleColumns = FixedColumn.clasz.copyOfArray(FixedColumn.VISIBLE_BY_DEFAULT);

    /**
     * A column that has an entry here counts as filtered even when the mapped filter is null;
     * isVisible skips such a null filter.
     */
    private final Map<Column, Filter> filters = new HashMap<>();
    private final Set<Column> constantColumns = new HashSet<>();

    private final Set<Column> visibleColumnsSet = new HashSet<>(Arrays.asList(nonEmptyVisibleColumns));

    /**
     * Scratch space reused by format for every float cell, which is one more reason the model must
     * stay on a single thread.
     */
    private final char[] buffer = new char[15];

    /**
     * Indexes the full column array, so the result can be a column that is not currently visible.
     */
    public Column getColumn(int index)
    {
        return columns[index];
    }

    /**
     * Linear search on the constant name; returns null when no column matches.
     */
    public Column getColumn(String name)
    {
        for(Column column : columns)
            if(TextUtils.equals(column.name(), name))
                return column;
        return null;
    }

    public Column getColumnByLocalName(String localName)
    {
        for(Column column : columns)
            if(TextUtils.equals(column.getLocalName(), localName))
                return column;
        return null;
    }


    /**
     * The columns array is sized to all fixed columns and filled at the end, so every column
     * exists before any events are set.
     */
    ThresholdEventsModel(FewsEnvironment environment, TimeSeriesSet[] timeSeriesSetsForTargetLocations)
    {
        columns = new Column[FixedColumn.ALL.length];
        this.environment = environment;
        RegionConfig regionConfig = environment.getRegionConfig();
        try
        {
            // A failure here is only logged, leaving timeSeriesView null so that target-location
            // values stay empty.
            timeSeriesView = environment.getDataStore().createTimeSeriesView(regionConfig, environment.getSystemTime());
        }
        catch(DataStoreException e)
        {
            log.warn("Could not load time series for target locations in Threshold Events");
        }
        this.timeSeriesSetsForTargetLocations = timeSeriesSetsForTargetLocations;
        this.dateFormat = environment.getDateFormat();
        this.displayOptions = TimeSeriesDisplayOptions.getInstance(environment.getDataStore(), regionConfig);

        ObjectArrayUtils.arraycopy(FixedColumn.ALL, 0, columns, 0, columns.length);
    }

    /**
     * Target arrays are read before filtering because filters, column detection and sorting may
     * ask for target-location values.
     */
    void setThresholdEvents(ThresholdEvent[] thresholdEvents, boolean displayUnitsUsed)
    {
        Arguments.require.notNull(thresholdEvents);
        if(!EventQueue.isDispatchThread())
            throw new IllegalThreadStateException("!EventQueue.isDispatchThread()");
        this.thresholdEvents = thresholdEvents;
        this.displayUnitsUsed = displayUnitsUsed;
        // Resetting this here means a new event list starts with no ascending column.
        ascendingColumn = null;
        if(timeSeriesSetsForTargetLocations != null)
            readTimeSeriesArrays();
        applyFilters();
    }

    int getVisibleTimeSeriesCount()
    {
        return visibleThresholdEvents.length;
    }

    /**
     * Returns 1 for an empty model so the table shows one blank row; getValueAt and
     * getThresholdEvent return null for it.
     */
    @Override
    public int getRowCount()
    {
        if(visibleThresholdEvents.length == 0)
            return 1;  // one empty row when nothing is visible
        return visibleThresholdEvents.length;
    }

    public int indexOf(Column column)
    {
        return ObjectArrayUtils.indexOf(columns, column);
    }

    @Override
    public int getColumnCount()
    {
        return columns.length;
    }

    /**
     * Returns icons unchanged and formatted text for all other values; the row index refers to the
     * visible, sorted rows.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Column column = columns[columnIndex];
        if(visibleThresholdEvents.length == 0)
            return null;
        Object value = getValue(rowIndex, column);
        // Icons are passed through unformatted
        if(value instanceof Icon)
            return value;
        return format(value, column, visibleThresholdEvents[rowIndex]);
    }

    /**
     * Returns the raw, unformatted value, which is what sorting, filtering and constant detection
     * compare.
     */
    public Object getValue(int rowIndex, Column column)
    {
        if(visibleThresholdEvents.length == 0)
            return null;
        return getValue(visibleThresholdEvents[rowIndex], column);
    }

    /**
     * The column is cast to FixedColumn, so only fixed columns can be asked for, and each branch
     * returns a value of the column's own type.
     */
    private Object getValue(ThresholdEvent event, Column column)
    {
        // The columns that depend on configuration use the first matching time series set, and an
        // empty match is recognised by identity with the shared empty array.
        TimeSeriesSet[] timeSeriesSets = getTimeSeriesSets(event);
        switch((FixedColumn)column)
        {
            case THRESHOLD_VALUESET_ID:
                return event.getThresholdValueSet().getId();
            case THRESHOLD_ID:
                return event.getThresholdId();
            case TASK_RUN_ID:
                return event.getSystemActivityDescriptor().getId();
            case MODULE_INSTANCE:
                return event.getModuleInstanceId();
            case PARAMETER_GROUP:
                // Without a matching time series set the group, name, value and unit cannot be
                // found, so these cells stay null.
                if(timeSeriesSets == TimeSeriesSet.clasz.emptyArray())
                    return null;
                else
                    return timeSeriesSets[0].getParameter().getGroup().getId();
            case PARAMETER_ID:
                return event.getParameterId();
            case PARAMETER_NAME:
                if(timeSeriesSets == TimeSeriesSet.clasz.emptyArray())
                    return null;
                else
                    return timeSeriesSets[0].getParameter().getName();
            case LOCATION_ID:
                return event.getLocationId();
            case LOCATION_NAME:
                return event.getLocationName();
            case TIME_SERIES_TYPE:
                return event.getTimeSeriesType();
            case EVENT_TIME:
                return getDate(event.getEventTime());
            case EVENT_VALUE:
                if(timeSeriesSets == TimeSeriesSet.clasz.emptyArray())
                    return null;
                else
                {
                    ParameterGroup group = timeSeriesSets[0].getParameter().getGroup();
                    // A NaN event value becomes null, so a missing value never reaches the unit
                    // conversion.
                    Float f = getFloat(event.getEventValue());
                    if(f == null)
                        return null;
                    return displayUnitsUsed && group.getDisplayUnitConversion() != null
                        ? group.getDisplayUnitConversion().convert(f.floatValue())
                        : f.floatValue();
                }
            case TARGET_LOCATION_ID:
                return event.getTargetLocationId();
            case TARGET_LOCATION_VALUE:
                return getLastValueForTargetLocation(event);
            case TARGET_LOCATION_VALUE_TIME:
                return getDate(getLastValueTimeForTargetLocation(event));
            case ACK_BY:
                return event.getAcknowledgedBy();
            case ACK_TIME:
                return getDate(event.getAcknowledgedTime());
            case UNIT:
                if(timeSeriesSets == TimeSeriesSet.clasz.emptyArray())
                    return null;
                else
                {
                    ParameterGroup group = timeSeriesSets[0].getParameter().getGroup();
                    return displayUnitsUsed ? group.getDisplayUnit() : group.getUnit();
                }
            case QUALIFIERS:
                // Qualifiers and time step are only shown when exactly one time series set
                // matches, since several sets may differ in them.
                if(timeSeriesSets == TimeSeriesSet.clasz.emptyArray())
                    return null;
                else if(timeSeriesSets.length == 1)
                {
                    QualifierSet qualifierSet = timeSeriesSets[0].getQualifierSet();
                    return qualifierSet == QualifierSet.NONE ? null : qualifierSet;
                }
                else
                    return null; // Multiple time series sets
            case ENSEMBLE:
                // With no matching set the ensemble falls back to the main-only ensemble id rather
                // than null.
                if(timeSeriesSets == TimeSeriesSet.clasz.emptyArray())
                    return Ensemble.ONLY_MAIN.getEnsembleId();
                else
                    return timeSeriesSets[0].getEnsembleSelection().getEnsembleId();
            case TIME_STEP:
                if(timeSeriesSets == TimeSeriesSet.clasz.emptyArray())
                    return null;
                else if(timeSeriesSets.length == 1)
                    return timeSeriesSets[0].getTimeStep();
                else
                    return null; // Multiple time series sets
            case ROC_VALUE:
                return event.getRateOfChange();
            case TIME_TILL_CROSSING:
                // Milliseconds from the system time to the event, negative for events already
                // past; an event two hours ahead gives 7,200,000.
                return event.getEventTime() - environment.getSystemTime();
            case THRESHOLD_TOOLTIP:
                return event.getToolTip();
            case CROSSING_DIRECTION:
                return event.getThresholdTypeAndCrossingDirectionText();
        }
        // Reached only if a FixedColumn constant has no case in the switch above.
        throw new RuntimeException("switch statement missing");
    }

    /**
     * Finds the last non-missing value of the target location's series and returns it as text,
     * either the plain float or the label of its enumeration value.
     */
    private String getLastValueForTargetLocation(ThresholdEvent event)
    {
        TimeSeriesArray timeSeriesArrayForTargetLocation = getTimeSeriesArrayForTargetLocation(event);
        if(timeSeriesArrayForTargetLocation == null)
            return null;

        // The search runs backwards from the last index, and -1 means every value of the series is
        // missing.
        int lastIndexOfNonMissing = timeSeriesArrayForTargetLocation.lastIndexOfNonMissing(timeSeriesArrayForTargetLocation.size() - 1);
        if (lastIndexOfNonMissing == -1)
            return null;

        float value = timeSeriesArrayForTargetLocation.getValue(lastIndexOfNonMissing);
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrayForTargetLocation.getHeader();

        TimeSeriesValueEnumeration timeSeriesValueEnumeration =
            header.getParameter().getGroup().getTimeSeriesValueEnumeration();
        if(timeSeriesValueEnumeration == TimeSeriesValueEnumeration.NONE)
            return String.valueOf(value);

        Location location = header.getLocation();
        // For an enumerated parameter the float is a code that is mapped to a label, which may
        // vary by location and is resolved at the current system time.
        EnumerationValue enumerationValue = timeSeriesValueEnumeration.toValue(value);
        assert enumerationValue != null;
        return enumerationValue.getLabel(location, environment.getSystemTime());
    }

    /**
     * Uses the same backwards search as the value method, so the value and its time always come
     * from the same index.
     */
    private long getLastValueTimeForTargetLocation(ThresholdEvent event)
    {
        TimeSeriesArray timeSeriesArrayForTargetLocation = getTimeSeriesArrayForTargetLocation(event);
        if(timeSeriesArrayForTargetLocation == null)
            return Long.MIN_VALUE;

        int lastIndexOfNonMissing =
            timeSeriesArrayForTargetLocation.lastIndexOfNonMissing(timeSeriesArrayForTargetLocation.size() - 1);
        if (lastIndexOfNonMissing == -1)
            return Long.MIN_VALUE;

        return timeSeriesArrayForTargetLocation.getTime(lastIndexOfNonMissing);
    }

    /**
     * Returns the first array whose header has the event's target location id, or null when there
     * is no data, no target id or no match.
     */
    private TimeSeriesArray getTimeSeriesArrayForTargetLocation(ThresholdEvent event)
    {
        if(timeSeriesArrays == null || timeSeriesArrays.isEmpty())
            return null;
        String targetLocationId = event.getTargetLocationId();
        if(targetLocationId == null)
            return null;
        TimeSeriesArrays arraysForLocationId = getArraysForLocationId(targetLocationId,
            header -> header.locationIdEquals(targetLocationId));
        if(arraysForLocationId == null)
            return null;
        if(arraysForLocationId.isEmpty())
            return null;
        // Several matching series only cause a warning, and the first one is used.
        if(arraysForLocationId.size() > 1)
            log.warn("More than 1 time series found for " + targetLocationId);
        return arraysForLocationId.get(0);
    }

    /**
     * Any failure while filtering headers is logged and reported as null, so one bad header never
     * breaks rendering of the whole table.
     */
    private TimeSeriesArrays getArraysForLocationId(String locationId,
        Predicate<TimeSeriesHeader, RuntimeException> predicate)
    {
        try
        {
            return timeSeriesArrays.getByHeaderFilter(predicate);
        }
        catch(Throwable e)
        {
            log.warn("Could not determine last value for target location " + locationId);
            return null;
        }
    }

    /**
     * Long.MIN_VALUE is the no-time marker used by the getters above.
     */
    private static Date getDate(long time)
    {
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    /**
     * @return given float as {@link Float}, or null if float is not-a-number
     */
    private static Float getFloat(float value)
    {
        return Float.isNaN(value) ? null : value;
    }

    /**
     * The branch order matters: dates are formatted before the time-span check, and time spans
     * before the general float branch.
     */
    private String format(Object value, Column column, ThresholdEvent event)
    {
        assert event != null;
        assert column != null;
        if(value == null)
            return null;
        else if(value.getClass() == Date.class)
            return dateFormat.format(value);
        else if(column.getType() == Type.TIME_SPAN)
            return TimeSpan.formatTimeSpan(DateUtils.roundTime((Long)value, 0L, 600000L));
        else if(value instanceof Float || value instanceof Double)
        {
            final float floatValue = ((Number)value).floatValue();
            if(Float.isNaN(floatValue))
                return "";
            // The number of decimals comes from the display options of the first matching time
            // series set, and is zero when none matches.
            TimeSeriesSet[] timeSeriesSets = getTimeSeriesSets(event);
            int precision = 0;
            if(timeSeriesSets != TimeSeriesSet.clasz.emptyArray())
            {
                precision = displayOptions.getPrecision(timeSeriesSets[0].getParameter(),
                    timeSeriesSets[0].getQualifierSet(), timeSeriesSets[0].getTimeStep().isRegular(), null);
            }
            return TextUtils.format(floatValue, TextUtils.getDecimalSeparator(), precision, precision, buffer);
        }
        else
            return value.toString();
    }

    /**
     * Builds a two-line HTML header from the first two space-separated words of the local name,
     * with underscores turned into spaces; for example "Time till_crossing" becomes "Time" over
     * "till crossing", and any later words are dropped.
     */
    @Override public String getColumnName(int columnIndex)
    {
        String[] parts = TextUtils.split(columns[columnIndex].getLocalName(), ' ');
        StringBuilder builder = new StringBuilder(16);
        builder.append("<html>");
        for(int partIndex = 0; partIndex < 2; partIndex++)
        {
            builder.append("<NOBR>");
            // A one-word name still gets an empty second line, so all headers have the same
            // height.
            builder.append(partIndex < parts.length ? parts[partIndex].replace('_', ' ') : "");
            builder.append("</NOBR>");
            // add HTML line breaks to get multiline header
            builder.append("<BR>");
        }
        builder.append("</html>");
        return builder.toString();
    }

    /**
     * Only records the filter; the rows change when applyFilters is called next.
     */
    void filterFor(Column column, Filter filter)
    {
        filters.put(column, filter);
    }

    public void removeAllFilters()
    {
        filters.clear();
    }

    public void removeFilterForColumn(Column column)
    {
        filters.remove(column);
    }

    public boolean isColumnFiltered(Column column)
    {
        return filters.containsKey(column);
    }

    /**
     * Reflects the state after the last applyFilters call, not the current filter map.
     */
    boolean isColumnConstant(Column column)
    {
        return constantColumns.contains(column);
    }

    /**
     * Rows come first because both column checks read the visible rows, and constant detection
     * runs over the non-empty columns just computed.
     */
    void applyFilters()
    {
        visibleThresholdEvents = getVisibleRows();
        nonEmptyVisibleColumns = detectNonEmptyVisibleColumns();
        detectConstantColumns();
        fireTableStructureChanged();
    }

    /**
     * Collects the target location ids of all events, narrows each configured time series set to
     * those locations, and reads the remaining subsets in one call.
     */
    private void readTimeSeriesArrays()
    {
        if(!EventQueue.isDispatchThread())
            throw new IllegalThreadStateException("!EventQueue.isDispatchThread()");
        if(timeSeriesView == null)
            return;
        final List<String> locationIds = new ArrayList<>();
        ObjectArrayUtils.forEach(thresholdEvents, thresholdEvent ->
        {
            if(thresholdEvent.getTargetLocationId() != null)
                locationIds.add(thresholdEvent.getTargetLocationId());
        });
        // With no target locations, or below with no matching subsets, the arrays are cleared so
        // that old values are not shown for the new events.
        if(locationIds.isEmpty())
        {
            timeSeriesArrays = null;
            return;
        }
        Predicate<Location, RuntimeException> locationIdFilter = location -> locationIds.contains(location.getId());

        List<TimeSeriesSet> subSets = new ArrayList<>();
        ObjectArrayUtils.forEach(timeSeriesSetsForTargetLocations, timeSeriesSet ->
        {
            // A null subset means that set has none of the locations, so it is skipped.
            TimeSeriesSet subset = timeSeriesSet.createSubSet(locationIdFilter);
            if(subset == null)
                return;
            subSets.add(subset);
        });

        if(subSets.isEmpty())
        {
            timeSeriesArrays = null;
            return;
        }
        TimeSeriesSets sets = new TimeSeriesSets(subSets);
        try
        {
            timeSeriesArrays = timeSeriesView.read(sets);
        }
        catch(DataStoreException e)
        {
            log.warn("Could not load time series for target locations in Threshold Events");
        }
    }

    /**
     * Order follows the hash set's iteration, not the column order.
     */
    private Column[] getVisibleColumns()
    {
        return Column.clasz.newArrayFrom(visibleColumnsSet);
    }

    Column[] getNonEmptyVisibleColumns()
    {
        return nonEmptyVisibleColumns;
    }

    /**
     * With no filters the full array is returned as it is; otherwise matching events go into a
     * full-size array that is then cut to the match count.
     */
    private ThresholdEvent[] getVisibleRows()
    {
        if(filters.isEmpty()) return thresholdEvents;
        int count = 0;
        ThresholdEvent[] events = new ThresholdEvent[thresholdEvents.length];
        for(ThresholdEvent event : thresholdEvents)
            if(isVisible(event)) events[count++] = event;
        return ThresholdEvent.clasz.resizeArray(events, count);
    }

    private void detectConstantColumns()
    {
        constantColumns.clear();
        // With no rows nothing is marked constant, so the blank placeholder row marks no column.
        if(visibleThresholdEvents.length == 0) return; // No visible rows
        for(Column column : nonEmptyVisibleColumns)
            if(detectIsColumnConstant(column))
                constantColumns.add(column);
    }

    /**
     * A column is constant when every visible row has a value equal to the first row's value,
     * compared with ObjectUtils.equals so that nulls match each other.
     */
    private boolean detectIsColumnConstant(Column column)
    {
        if(thresholdEvents.length <= 1)
            return true;
        Object value = getValue(visibleThresholdEvents[0], column);
        for(int i = 1, size = visibleThresholdEvents.length; i < size; i++)
            if(!ObjectUtils.equals(getValue(visibleThresholdEvents[i], column), value))
                return false;
        return true;
    }

    /**
     * An event is shown only when every filtered column's value passes its filter, checked in
     * column order.
     */
    private boolean isVisible(ThresholdEvent event)
    {
        if(filters.isEmpty()) return false;
        for(Column column : columns)
            if(filters.containsKey(column))
            {
                Filter filter = filters.get(column);
                if(filter == null) continue;
                Object value = getValue(event, column);
                if(!filter.isVisible(value)) return false;
            }
        return true;
    }

    /**
     * A filtered column cannot be hidden, so its filter stays visible to the user.
     */
    void hideColumn(Column column)
    {
        if(filters.containsKey(column))
            return;
        visibleColumnsSet.remove(column);
        nonEmptyVisibleColumns = detectNonEmptyVisibleColumns();
        fireTableStructureChanged();
    }

    /**
     * Replaces the chosen columns completely; emptiness is computed again for the new set.
     */
    void setVisibleColumns(Collection<Column> visibleColumns)
    {
        this.visibleColumnsSet.clear();
        this.visibleColumnsSet.addAll(visibleColumns);
        nonEmptyVisibleColumns = detectNonEmptyVisibleColumns();
        fireTableStructureChanged();
    }

    /**
     * Sorting only reorders visibleThresholdEvents and fires no table event of its own.
     */
    void sort()
    {
        sortColumn(sortingColumn, sortingOrderAsc);
    }

    /**
     * Clicking the current sort column again reverses the order, while a different column always
     * starts ascending.
     */
    void sortColumn(Column newSortingColumn)
    {
        if(newSortingColumn == sortingColumn)
            // Reverse sorting order
            this.sortingOrderAsc = !this.sortingOrderAsc;
        else
        {
            sortingColumn = newSortingColumn;
            sortingOrderAsc = true;
        }
        sort();
    }

    /**
     * Nulls sort first when ascending, and reverseOrder puts them last when descending; values are
     * compared raw, so times and numbers are not sorted as text.
     */
    private void sortColumn(final Column column, boolean ascending)
    {
        Comparator<ThresholdEvent> comparator = (t1, t2) ->
        {
            Comparable v1 = (Comparable) getValue(t1, column);
            Comparable v2 = (Comparable) getValue(t2, column);
            if(v1 == null && v2 == null)
            {
                return 0;
            }
            else if(v1 == null)
            {
                return -1;
            }
            else if(v2 == null)
            {
                return 1;
            }
            else
            {
                return v1.compareTo(v2);
            }
        };
        // Arrays.sort on objects is stable, so rows with equal values keep the order from the
        // previous sort.
        if(ascending)
            Arrays.sort(visibleThresholdEvents, comparator);
        else
            Arrays.sort(visibleThresholdEvents, Collections.reverseOrder(comparator));
    }

    ThresholdEvent getThresholdEvent(int rowIndex)
    {
        return visibleThresholdEvents.length == 0 ? null : visibleThresholdEvents[rowIndex];
    }

    public ThresholdEvent[] getThresholdEvents()
    {
        return thresholdEvents;
    }

    public int indexOf(ThresholdEvent thresholdEvent)
    {
        return ObjectArrayUtils.indexOf(visibleThresholdEvents, thresholdEvent);
    }

    /**
     * Only events that are not yet acknowledged are passed on; with three selected and one already
     * acknowledged, count is 2 and the array is cut to two.
     */
    void acknowledgeEvents(ThresholdEvent[] selectedEvents) throws Exception
    {
        ThresholdEvent[] unAcknowledgedEvents = new ThresholdEvent[selectedEvents.length];
        int count = 0;
        for(ThresholdEvent event : selectedEvents)
        {
            if(!event.isAcknowledged())
                unAcknowledgedEvents[count++] = event;
        }
        // When every selected event qualified the array is already full and is passed on without
        // copying.
        if(unAcknowledgedEvents.length == count)
            environment.getDataStore().getRunsStorage().getThresholdEventsStorage().acknowledgeEvents(unAcknowledgedEvents);
        else
        {
            environment.getDataStore().getRunsStorage().getThresholdEventsStorage().
                             acknowledgeEvents(ThresholdEvent.clasz.resizeArray(unAcknowledgedEvents, count));
        }
    }

    public TimeSeriesSet[] getTimeSeriesSets(int rowIndex)
    {
        if(visibleThresholdEvents.length == 0)
            return TimeSeriesSet.clasz.emptyArray();
        ThresholdEvent thresholdEvent = visibleThresholdEvents[rowIndex];
        return getTimeSeriesSets(thresholdEvent);
    }

    /**
     * Finds the time series sets of the event's threshold value set that belong to the event; a
     * single set is returned directly without checking it.
     */
    public TimeSeriesSet[] getTimeSeriesSets(ThresholdEvent thresholdEvent)
    {
        RegionConfig regionConfig = environment.getRegionConfig();
        TimeSeriesSets timeSeriesSets = thresholdEvent.getThresholdValueSet().getTimeSeriesSets();
        if(timeSeriesSets.size() == 1)
            return new TimeSeriesSet[] { timeSeriesSets.get(0) };
        Parameter parameter = regionConfig.getParameters().get(thresholdEvent.getParameterId());
        Location location = regionConfig.getLocations().get(thresholdEvent.getLocationId());
        List<TimeSeriesSet> filterTimeSeriesSets = new ArrayList<>(timeSeriesSets.size());
        for(int i = 0; i < timeSeriesSets.size(); i++)
        {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            // With several sets, a set must match the event's parameter, include its location at
            // system time, share its time series type and include its module instance.
            if(!timeSeriesSet.getParameter().fastEquals((Entry) parameter))
                continue;
            if(!timeSeriesSet.getLocations(environment.getSystemTime()).contains(location))
                continue;
            if(timeSeriesSet.getTimeSeriesType() != thresholdEvent.getTimeSeriesType())
                continue;
            if(!timeSeriesSet.getModuleInstanceDescriptors().contains(regionConfig.getModuleInstanceDescriptors().get(
                thresholdEvent.getModuleInstanceId())))
                continue;
            filterTimeSeriesSets.add(timeSeriesSet);
        }
        return TimeSeriesSet.clasz.newArrayFrom(filterTimeSeriesSets);
    }

    Color getThresholdCrossingColor(ThresholdEvent event)
    {
        return displayOptions.getThresholdColor(event.getThresholdId());
    }

    /**
     * With no events all chosen columns are kept; otherwise a column is kept when it is filtered,
     * or when it is chosen and has data.
     */
    private Column[] detectNonEmptyVisibleColumns()
    {
        if(thresholdEvents.length == 0)
            return getVisibleColumns();
        Column[] allColumns = columns;
        Column[] nonEmptyVisibleColumns = new Column[columns.length];
        int columnCount = 0;
        for(Column column : allColumns)
        {
            boolean isFiltered = filters.containsKey(column);
            if((isFiltered || isColumnVisible(column)) && (isFiltered || isFilled(column)))
                nonEmptyVisibleColumns[columnCount++] = column;
        }
        // If nothing qualifies, the location id column is returned so the table always keeps at
        // least one column.
        if(columnCount == 0)
            return new Column[] { FixedColumn.LOCATION_ID };
        return Column.clasz.resizeArray(nonEmptyVisibleColumns, columnCount);
    }

    public boolean isColumnVisible(Column column)
    {
        return visibleColumnsSet.contains(column);
    }

    /**
     * Only the five listed columns are scanned for a non-null value; every other column counts as
     * filled whenever a visible row exists.
     */
    private boolean isFilled(Column column)
    {
        if(column != FixedColumn.LOCATION_NAME &&
            column != FixedColumn.TIME_STEP &&
            column != FixedColumn.ROC_VALUE &&
            column != FixedColumn.QUALIFIERS &&
            column != FixedColumn.THRESHOLD_TOOLTIP
            )
            return visibleThresholdEvents.length > 0;
        // The index here is a visible-row index, so only rows that passed the filters count.
        for(int i = 0, size = visibleThresholdEvents.length; i < size; i++)
            if(getValue(i, column) != null)
                return true;
        return false;
    }

    /**
     * Mirrors acknowledgeEvents: only events that are currently acknowledged are passed on,
     * trimmed to their count when some were skipped.
     */
    void unAcknowledgeEvents(ThresholdEvent[] selectedEvents) throws Exception
    {
        ThresholdEvent[] acknowledgedEvents = new ThresholdEvent[selectedEvents.length];
        int count = 0;
        for(ThresholdEvent event : selectedEvents)
        {
            if(event.isAcknowledged())
                acknowledgedEvents[count++] = event;
        }
        if(acknowledgedEvents.length == count)
            environment.getDataStore().getRunsStorage().getThresholdEventsStorage().unAcknowledgeEvents(acknowledgedEvents);
        else
        {
            environment.getDataStore().getRunsStorage().getThresholdEventsStorage().
                                    unAcknowledgeEvents((ThresholdEvent[]) ObjectArrayUtils.resize(acknowledgedEvents, count));
        }
    }

}

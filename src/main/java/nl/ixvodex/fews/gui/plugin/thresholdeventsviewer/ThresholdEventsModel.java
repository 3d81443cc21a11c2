/*
 * A Swing table model that lists threshold events as rows over a fixed set of columns, with
 * per-column filters, user-chosen visible columns, sorting and acknowledgement. setThresholdEvents
 * stores the full event array on the event dispatch thread and calls applyFilters. applyFilters
 * derives the visible rows, then the non-empty visible columns from those rows, then the constant
 * columns, and finally fires a structure change; each step reads the result of the one before.
 * Cell values come from getValue, which maps a column to an event property or to data from the
 * time series sets that getTimeSeriesSets resolves from the region configuration; format turns
 * those raw values into display text.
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
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;

public class ThresholdEventsModel extends AbstractTableModel {
    public static final Messages MESSAGES = Messages.initLanguage(ThresholdEventsModel.class.getPackage().getName(), "messages");

    private final FewsEnvironment environment;

    /**
     * Initial sort is ascending by time till crossing; sortColumn(Column) flips sortingOrderAsc
     * when the same column is chosen again.
     */
    private Column sortingColumn = FixedColumn.TIME_TILL_CROSSING;
    private boolean sortingOrderAsc = true;
    /**
     * Filled with every FixedColumn in the constructor; its order defines the table column indices
     * used by getColumn, getValueAt and indexOf, and the order of detected columns.
     */
    private Column[] columns = null;

    /**
     * When true, EVENT_VALUE is converted with the parameter group's display unit conversion and
     * UNIT shows the display unit instead of the stored unit.
     */
    private boolean displayUnitsUsed = false;

    /**
     * Replaced in the constructor; supplies the decimal precision used in format and the threshold
     * colours.
     */
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;

    private final DateFormat dateFormat;

    public Column getColumn(int index) {
        return columns[index];
    }

    /**
     * Linear search on name(); returns null when no column matches.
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
     * Every event last passed to setThresholdEvents, unfiltered and kept by reference; starts
     * empty.
     */
    private ThresholdEvent[] thresholdEvents = ThresholdEvent.clasz.emptyArray();

    /**
     * Events that passed the filters, in display order. With no filters this is the same array
     * instance as thresholdEvents, so sorting reorders both.
     */
    private ThresholdEvent[] visibleThresholdEvents = ThresholdEvent.clasz.emptyArray();

    /**
     * A clone, so the shared default array is never the one returned by getNonEmptyVisibleColumns;
     * reassigned by detectNonEmptyVisibleColumns.
     */
    private Column[] nonEmptyVisibleColumns = FixedColumn.VISIBLE_BY_DEFAULT.clone();

    /**
     * containsKey decides whether a column counts as filtered, even when the mapped filter is
     * null; isVisible skips null filters.
     */
    private final Map<Column, Filter> filters = new HashMap<Column, Filter>();
    /**
     * Columns whose value is equal across all visible rows, rebuilt by detectConstantColumns on
     * every applyFilters.
     */
    private final Set<Column> constantColumns = new HashSet<Column>();

    /**
     * Columns the user chose to show, seeded with the defaults; hideColumn and setVisibleColumns
     * change it.
     */
    private final Set<Column> visibleColumnsSet = new HashSet<Column>(Arrays.asList(nonEmptyVisibleColumns));

    /**
     * Scratch storage that format reuses on every call instead of allocating new objects.
     */
    private final List<Object> tempList = new ArrayList<Object>();
    private final char[] buffer = new char[15];

    /**
     * The date format and display options are read from the environment once, here.
     */
    ThresholdEventsModel(FewsEnvironment environment) {
        columns = new Column[FixedColumn.ALL.length];
        this.environment = environment;
        this.dateFormat = environment.getDateFormat();
        displayOptions = TimeSeriesDisplayOptions.getInstance(environment.getDataStore(), environment.getRegionConfig());

        ObjectArrayUtils.arraycopy(FixedColumn.ALL, 0, columns, 0, columns.length);
    }

    /**
     * Must run on the event dispatch thread, otherwise IllegalThreadStateException is thrown; a
     * null array is rejected before any state changes.
     */
    void setThresholdEvents(ThresholdEvent[] thresholdEvents, boolean displayUnitsUsed) {
        Arguments.require.notNull(thresholdEvents);
        if (!EventQueue.isDispatchThread()) {
            throw new IllegalThreadStateException("!EventQueue.isDispatchThread()");
        }
        this.thresholdEvents = thresholdEvents;
        this.displayUnitsUsed = displayUnitsUsed;
        applyFilters();
    }

    int getVisibleTimeSeriesCount() {
        return visibleThresholdEvents.length;
    }

    public int getRowCount() {
        // Reports one row when nothing is visible, so the table shows a placeholder row for which
        // getValueAt, getValue and getThresholdEvent return null.
        return visibleThresholdEvents.length == 0 ? 1 : visibleThresholdEvents.length;
    }

    public int indexOf(Column column) {
        return ObjectArrayUtils.indexOf(columns, column);
    }

    public int getColumnCount() {
        return columns.length;
    }

    /**
     * Icons are returned unchanged for the renderer; every other value goes through format, which
     * yields a String or null.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Column column = columns[columnIndex];

        if (visibleThresholdEvents.length == 0) {
            return null;
        }

        Object value = getValue(rowIndex, column);
        if (value instanceof Icon) {
            return value;
        }

        return format(value, column, visibleThresholdEvents[rowIndex]);
    }

    public Object getValue(int rowIndex, Column column) {
        if (visibleThresholdEvents.length == 0) {
            return null;
        }
        return getValue(visibleThresholdEvents[rowIndex], column);
    }

    /**
     * Produces the raw value for a column, used for display, filtering, constant detection and
     * sorting alike. Columns that depend on the time series sets read the first matching set and
     * give null when none match.
     */
    private Object getValue(ThresholdEvent event, Column column) {
        TimeSeriesSet[] timeSeriesSets = getTimeSeriesSets(event);

        // Every column is treated as a FixedColumn; a constant without a case reaches the default
        // and throws.
        FixedColumn fixedColumn = (FixedColumn) column;
        switch (fixedColumn) {
            case THRESHOLD_VALUESET_ID:
                return event.getThresholdValueSetId();
            case THRESHOLD_ID:
                return event.getThresholdId();
            case TASK_RUN_ID:
                return event.getTaskRunId();
            case MODULE_INSTANCE:
                return event.getModuleInstanceId();
            case PARAMETER_GROUP:
                if (timeSeriesSets == TimeSeriesSet.clasz.emptyArray()) {
                    return null;
                }
                return timeSeriesSets[0].getParameter().getGroup().getId();
            case PARAMETER_ID:
                return event.getParameterId();
            case PARAMETER_NAME:
                if (timeSeriesSets == TimeSeriesSet.clasz.emptyArray()) {
                    return null;
                }
                return timeSeriesSets[0].getParameter().getName();
            case LOCATION_ID:
                return event.getLocationId();
            case LOCATION_NAME:
                return event.getLocationName();
            case TIME_SERIES_TYPE:
                return event.getTimeSeriesType();
            case EVENT_TIME:
                // getDate turns Long.MIN_VALUE into null, so a missing time shows as an empty
                // cell.
                return getDate(event.getEventTime());
            case EVENT_VALUE: {
                if (timeSeriesSets == TimeSeriesSet.clasz.emptyArray()) {
                    return null;
                }
                ParameterGroup group = timeSeriesSets[0].getParameter().getGroup();
                // A NaN value becomes null; otherwise 1.5 is returned as 1.5f, or converted when
                // display units are on and the group has a conversion.
                Float f = getFloat(event.getEventValue());
                if (f == null) {
                    return null;
                }
                return displayUnitsUsed && group.getDisplayUnitConversion() != null
                        ? group.getDisplayUnitConversion().convert(f)
                        : f.floatValue();
            }
            case ACK_BY:
                return event.getAcknowledgedBy();
            case ACK_TIME:
                return getDate(event.getAcknowledgedTime());
            case UNIT: {
                if (timeSeriesSets == TimeSeriesSet.clasz.emptyArray()) {
                    return null;
                }
                ParameterGroup group = timeSeriesSets[0].getParameter().getGroup();
                return displayUnitsUsed ? group.getDisplayUnit() : group.getUnit();
            }
            case QUALIFIERS:
                if (timeSeriesSets == TimeSeriesSet.clasz.emptyArray()) {
                    return null;
                }

                // Only a single matching set gives a qualifier set; with several matches no single
                // value is shown, and QualifierSet.NONE is also reported as null.
                if (timeSeriesSets.length == 1) {
                    QualifierSet qualifierSet = timeSeriesSets[0].getQualifierSet();
                    return qualifierSet == QualifierSet.NONE ? null : qualifierSet;
                } else {
                    return null;
                }
            case ENSEMBLE:
                if (timeSeriesSets == TimeSeriesSet.clasz.emptyArray()) {
                    // Falls back to the main ensemble id when no set matches, so this column is
                    // not null on that path.
                    return Ensemble.ONLY_MAIN.getEnsembleId();
                }

                return timeSeriesSets[0].getEnsembleSelection().getEnsembleId();
            case TIME_STEP:
                if (timeSeriesSets == TimeSeriesSet.clasz.emptyArray()) {
                    return null;
                }

                // As with qualifiers, a time step is shown only when exactly one set matches.
                if (timeSeriesSets.length == 1) {
                    return timeSeriesSets[0].getTimeStep();
                } else {
                    return null;
                }
            case ROC_VALUE:
                return event.getRateOfChange();
            case TIME_TILL_CROSSING:
                // Milliseconds from the current system time to the event time, negative once the
                // time has passed; an event one hour ahead gives 3600000.
                return event.getEventTime() - environment.getSystemTime();
            case THRESHOLD_TOOLTIP:
                return event.getToolTip();
            case CROSSING_DIRECTION:
                return event.getThresholdTypeAndCrossingDirectionText();
            case TARGET_LOCATION_ID:
            case TARGET_LOCATION_VALUE:
            case TARGET_LOCATION_VALUE_TIME:
                // the events of this data store have no target location
                return null;
            default:
                throw new RuntimeException("switch statement missing");
        }
    }

    private static Date getDate(long time) {
        return time == Long.MIN_VALUE ? null : new Date(time);
    }

    private static Float getFloat(float value) {
        // Maps NaN to null so a missing value counts as empty and sorts with other nulls.
        return Float.isNaN(value) ? null : value;
    }

    /**
     * Dates use the environment's date format, TIME_SPAN columns go through TimeSpan, floats and
     * doubles use the precision from the display options, and anything else uses toString.
     */
    private String format(Object value, Column column, ThresholdEvent event) {
        assert event != null;
        assert column != null;
        if (value == null) {
            return null;
        } else if (value.getClass() == Date.class) {
            return dateFormat.format(value);
        } else if (column.getType() == Type.TIME_SPAN) {
            // rounded to ten minutes
            return TimeSpan.formatTimeSpan(DateUtils.roundTime((Long) value, 0L, 600000L), tempList);
        } else if (value instanceof Float || value instanceof Double) {
            // Doubles are narrowed to float before formatting.
            float f = ((Number) value).floatValue();
            if (Float.isNaN(f)) {
                return "";
            }
            TimeSeriesSet[] timeSeriesSets = getTimeSeriesSets(event);
            // Stays 0 when no time series set matches the event; otherwise the first matching
            // set's parameter, qualifiers and time step regularity decide it.
            int precision = 0;
            if (timeSeriesSets != TimeSeriesSet.clasz.emptyArray()) {
                precision = displayOptions.getPrecision(timeSeriesSets[0].getParameter(), timeSeriesSets[0].getQualifierSet(), timeSeriesSets[0].getTimeStep().isRegular(), null);
            }
            return TextUtils.format(f, TextUtils.getDecimalSeparator(), precision, precision, buffer);
        } else {
            return value.toString();
        }
    }

    public String getColumnName(int columnIndex) {
        // Splits the local name on spaces and puts the first two parts on separate non-breaking
        // HTML lines; underscores become spaces inside a part, so "Time_till crossing" shows "Time
        // till" over "crossing". A one-part name leaves the second line empty.
        String[] parts = TextUtils.split(ThresholdEventsModel.this.columns[columnIndex].getLocalName(), ' ');
        StringBuilder builder = new StringBuilder(16);
        builder.append("<html>");
        for (int i = 0; i < 2; i++) {
            builder.append("<NOBR>");
            builder.append(i < parts.length ? parts[i].replace('_', ' ') : "");
            builder.append("</NOBR>");
            builder.append("<BR>");
        }
        builder.append("</html>");
        return builder.toString();
    }

    /**
     * Replaces any existing filter for the column. None of the filter methods refresh the table;
     * applyFilters must be called afterwards.
     */
    void filterFor(Column column, Filter filter) {
        filters.put(column, filter);
    }

    public void removeAllFilters() {
        filters.clear();
    }

    public void removeFilterForColumn(Column column) {
        filters.remove(column);
    }

    public boolean isColumnFiltered(Column column) {
        return filters.containsKey(column);
    }

    boolean isColumnConstant(Column column) {
        return constantColumns.contains(column);
    }

    /**
     * Order matters: column detection reads the new visible rows, and constant detection reads
     * both the new rows and the new columns.
     */
    void applyFilters() {
        visibleThresholdEvents = getVisibleRows();
        nonEmptyVisibleColumns = detectNonEmptyVisibleColumns();
        detectConstantColumns();
        fireTableStructureChanged();
    }

    private Column[] getVisibleColumns() {
        return Column.clasz.newArrayFrom(visibleColumnsSet);
    }

    Column[] getNonEmptyVisibleColumns() {
        return nonEmptyVisibleColumns;
    }

    /**
     * With no filters the full array itself is returned. Otherwise passing events are copied into
     * a full-size array and trimmed, e.g. 10 events with 3 passing give an array of length 3.
     */
    private ThresholdEvent[] getVisibleRows() {
        if (filters.isEmpty()) {
            return thresholdEvents;
        } else {
            int counter = 0;
            ThresholdEvent[] visibleTimeSeriesSets = new ThresholdEvent[thresholdEvents.length];
            for (ThresholdEvent event : thresholdEvents) {
                if (isVisible(event)) {
                    visibleTimeSeriesSets[counter++] = event;
                }
            }
            return ThresholdEvent.clasz.resizeArray(visibleTimeSeriesSets, counter);
        }
    }

    /**
     * Only the non-empty visible columns are checked, and nothing is marked constant when no row
     * is visible.
     */
    private void detectConstantColumns() {
        constantColumns.clear();
        if (visibleThresholdEvents.length == 0) {
            return;
        }

        for (Column column : nonEmptyVisibleColumns) {
            if (detectIsColumnConstant(column)) {
                constantColumns.add(column);
            }
        }
    }

    /**
     * Compares each visible row's value with the first row's using ObjectUtils.equals, stopping at
     * the first difference; the early return looks at the full event count.
     */
    private boolean detectIsColumnConstant(Column column) {
        if (thresholdEvents.length <= 1) {
            return true;
        }
        Object v1 = getValue(visibleThresholdEvents[0], column);
        int count = visibleThresholdEvents.length;
        for (int i = 1; i < count; i++) {
            if (!ObjectUtils.equals(getValue(visibleThresholdEvents[i], column), v1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An event passes only when every column with a non-null filter accepts its raw getValue
     * result; the first rejection stops the loop.
     */
    private boolean isVisible(ThresholdEvent event) {
        if (filters.isEmpty()) {
            return false;
        }

        for (Column column : columns) {
            if (filters.containsKey(column)) {
                Object filter = filters.get(column);
                if (filter != null) {
                    if (!((Filter) filter).isVisible(getValue(event, column))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * A column with an active filter cannot be hidden; the call is then ignored.
     */
    void hideColumn(Column column) {
        if (filters.containsKey(column)) {
            return;
        }

        visibleColumnsSet.remove(column);
        nonEmptyVisibleColumns = detectNonEmptyVisibleColumns();
        fireTableStructureChanged();
    }

    /**
     * Replaces the whole set rather than adding to it, then recomputes the shown columns.
     */
    void setVisibleColumns(Collection<Column> visibleColumns) {
        this.visibleColumnsSet.clear();
        this.visibleColumnsSet.addAll(visibleColumns);
        this.nonEmptyVisibleColumns = detectNonEmptyVisibleColumns();
        fireTableStructureChanged();
    }

    void sort() {
        sortColumn(sortingColumn, sortingOrderAsc);
    }

    /**
     * Choosing the current sort column toggles the direction; a new column starts ascending.
     */
    void sortColumn(Column column) {
        if (column == sortingColumn) {
            sortingOrderAsc = !sortingOrderAsc;
        } else {
            sortingColumn = column;
            sortingOrderAsc = true;
        }
        sort();
    }

    private void sortColumn(final Column column, boolean ascending) {
        // Nulls sort before any value when ascending and after when descending, because
        // reverseOrder reverses the whole comparator including the null rules.
        Comparator<ThresholdEvent> comparator = (t1, t2) -> {
            Comparable c1 = (Comparable) getValue(t1, column);
            Comparable c2 = (Comparable) getValue(t2, column);
            if (c1 == null && c2 == null) {
                return 0;
            } else {
                if (c1 == null) {
                    return -1;
                }
                if (c2 == null) {
                    return 1;
                }
            }
            return c1.compareTo(c2);
        };
        if (ascending) {
            // Sorts in place and fires no table event, so callers must repaint; Arrays.sort on
            // objects is stable, so equal values keep their previous order.
            Arrays.sort(visibleThresholdEvents, comparator);
        } else {
            Arrays.sort(visibleThresholdEvents, Collections.reverseOrder(comparator));
        }
    }

    ThresholdEvent getThresholdEvent(int index) {
        if (visibleThresholdEvents.length == 0) {
            return null;
        } else {
            return visibleThresholdEvents[index];
        }
    }

    public ThresholdEvent[] getThresholdEvents() {
        return thresholdEvents;
    }

    public int indexOf(ThresholdEvent event) {
        return ObjectArrayUtils.indexOf(visibleThresholdEvents, event);
    }

    /**
     * Events that are already acknowledged are skipped; the array goes to storage unchanged when
     * all need it, else trimmed, e.g. 5 events with 2 acknowledged pass 3. Storage failures
     * propagate to the caller.
     */
    void acknowledgeEvents(ThresholdEvent[] events) throws Exception {
        ThresholdEvent[] eventsWithFalseAck = new ThresholdEvent[events.length];
        int nrEventsWithFalseAck = 0;
        for (ThresholdEvent event : events) {
            if (!event.isAcknowledged()) {
                eventsWithFalseAck[nrEventsWithFalseAck++] = event;
            }
        }

        if (eventsWithFalseAck.length == nrEventsWithFalseAck) {
            environment.getDataStore().getRunsStorage().getThresholdEventsStorage().acknowledgeEvents(eventsWithFalseAck);
        } else {
            environment.getDataStore().getRunsStorage().getThresholdEventsStorage().acknowledgeEvents(ThresholdEvent.clasz.resizeArray(eventsWithFalseAck, nrEventsWithFalseAck));
        }

    }

    /**
     * An index into the visible rows; with no rows an empty array is returned instead of indexing.
     */
    public TimeSeriesSet[] getTimeSeriesSets(int index) {
        if (visibleThresholdEvents.length == 0) {
            return TimeSeriesSet.clasz.emptyArray();
        } else {
            return getTimeSeriesSets(visibleThresholdEvents[index]);
        }
    }

    /**
     * When the threshold value set has exactly one time series set, it is returned without further
     * checks. Otherwise a set matches only when parameter, location at the current system time,
     * time series type and module instance all agree with the event, so the result can be empty.
     */
    public TimeSeriesSet[] getTimeSeriesSets(ThresholdEvent event) {
        RegionConfig regionConfig = environment.getRegionConfig();
        TimeSeriesSets valueSets = regionConfig.getThresholdValueSets().getThresholdValueSet(event.getThresholdValueSetId()).getTimeSeriesSets();

        if (valueSets.size() == 1) {
            return new TimeSeriesSet[]{valueSets.get(0)};
        }

        Parameter parameter = regionConfig.getParameters().get(event.getParameterId());
        Location location = regionConfig.getLocations().get(event.getLocationId());
        List<TimeSeriesSet> timeSeriesSets = new ArrayList<TimeSeriesSet>(valueSets.size());

        for (int i = 0; i < valueSets.size(); i++) {
            TimeSeriesSet set = valueSets.get(i);
            if (set.getParameter().equals(parameter) && set.getLocations(environment.getSystemTime()).contains(location)
                    && set.getTimeSeriesType() == event.getTimeSeriesType()
                    && set.getModuleInstanceDescriptors().contains(regionConfig.getModuleInstanceDescriptors().get(event.getModuleInstanceId()))) {
                timeSeriesSets.add(set);
            }
        }

        return TimeSeriesSet.clasz.newArrayFrom(timeSeriesSets);
    }

    /**
     * Colour comes from the display options, looked up by the event's threshold id.
     */
    Color getThresholdCrossingColor(ThresholdEvent event) {
        return displayOptions.getThresholdColor(event.getThresholdId());
    }

    /**
     * With no events all user-visible columns are returned. Otherwise a filtered column is always
     * kept, so its filter stays reachable, and other columns need to be visible and filled;
     * results keep the order of columns.
     */
    private Column[] detectNonEmptyVisibleColumns() {
        if (thresholdEvents.length == 0) {
            return getVisibleColumns();
        }
        Column[] columns = this.columns;
        Column[] nonEmptyColumns = new Column[this.columns.length];
        int count = 0;
        for (Column column : columns) {
            boolean filtered = filters.containsKey(column);
            if ((filtered || isColumnVisible(column)) && (filtered || isFilled(column))) {
                nonEmptyColumns[count++] = column;
            }
        }

        // LOCATION_ID alone is used when nothing qualifies, so the table always has at least one
        // column.
        if (count == 0) {
            return new Column[]{FixedColumn.LOCATION_ID};
        } else {
            return Column.clasz.resizeArray(nonEmptyColumns, count);
        }
    }

    public boolean isColumnVisible(Column column) {
        return visibleColumnsSet.contains(column);
    }

    /**
     * The five listed columns count as filled only if some visible row has a non-null value for
     * them; any other column counts as filled whenever at least one row is visible.
     */
    private boolean isFilled(final Column column) {
        if (column == FixedColumn.LOCATION_NAME || column == FixedColumn.TIME_STEP || column == FixedColumn.ROC_VALUE || column == FixedColumn.QUALIFIERS || column == FixedColumn.THRESHOLD_TOOLTIP) {
            for (int i = 0, n = visibleThresholdEvents.length; i < n; i++) {
                if (getValue(i, column) != null) {
                    return true;
                }
            }
            return false;
        } else {
            return visibleThresholdEvents.length > 0;
        }
    }

    /**
     * Mirror of acknowledgeEvents: only events currently acknowledged are passed, trimmed when
     * some were skipped, and storage failures propagate.
     */
    void unAcknowledgeEvents(ThresholdEvent[] events) throws Exception {
        ThresholdEvent[] eventsWithTrueAck = new ThresholdEvent[events.length];
        int nrEventsWithTrueAck = 0;
        for (ThresholdEvent event : events) {
            if (event.isAcknowledged()) {
                eventsWithTrueAck[nrEventsWithTrueAck++] = event;
            }
        }

        if (eventsWithTrueAck.length == nrEventsWithTrueAck) {
            environment.getDataStore().getRunsStorage().getThresholdEventsStorage().unAcknowledgeEvents(eventsWithTrueAck);
        } else {
            environment.getDataStore().getRunsStorage().getThresholdEventsStorage().unAcknowledgeEvents(ObjectArrayUtils.resize(eventsWithTrueAck, nrEventsWithTrueAck));
        }
    }
}

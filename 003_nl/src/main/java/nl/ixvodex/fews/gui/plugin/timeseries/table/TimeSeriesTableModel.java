/*
 * Presents a set of time series as a Swing table, one block of columns per section and one row per
 * time. In NORMAL view, or when there are no table times, each visible array gets one section and
 * the rows are the shared table times. In any other view mode the span of the table times is split
 * into section periods, each array gets one section per period, and the rows are the merged
 * "transferred" times that map every period onto the longest one. updateColumnInfo then lays out
 * each section's visible columns in parallel per-column arrays, which getValueAt, setValueAt and
 * the lookups use to turn a column into a section and a row into an index into the array. Edits
 * back up an array the first time it is touched, write the value, record the user and value source
 * and fire the change listeners. Mean, min, max and sum per section are cached and recomputed
 * lazily while statisticsDirty is set.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesAggregationUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public class TimeSeriesTableModel extends AbstractTableModel {
    /**
     * Scratch source and destination calendars shared by every section; each call to
     * TimeSeriesTableUtils.transferTime sets dstCalender to the target period start first, so
     * their state must not be relied on between calls.
     */
    private final FastGregorianCalendar srcCalender = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.US, null);
    private final FastGregorianCalendar dstCalender = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.US, null);

    /**
     * Only these arrays get sections and columns; allTimeSeriesArrays is used only to number
     * column names.
     */
    private final TimeSeriesArrays visibleTimeSeriesArrays;
    private final TimeSeriesArrays allTimeSeriesArrays;
    /**
     * Filled by backup: unedited duplicates of edited arrays, looked up by header in afterEdit.
     */
    private final TimeSeriesArrays originalChangedTimeSeriesArrays;
    private final TimeSeriesArrays changedTimeSeriesArrays;
    private final Listeners<TimeSeriesArray> changeListeners;
    private final JTable table;
    /**
     * Indexed by visible array index, like overrulingGlobalDatum and decimalCounts; holds the
     * value added to displayed numbers when the global datum is shown.
     */
    private final double[] localDatums;
    /**
     * A null entry means the array follows datumLocal; a non-null entry overrides it.
     */
    private final Boolean[] overrulingGlobalDatum;
    private boolean datumLocal = true;
    private boolean deletedVisible =false;
    private final TimeZone timeZone;
    private final boolean midnightAtEnd;
    private final int[] decimalCounts;
    /**
     * Row times in NORMAL mode; every lookup uses a binary search, so they must be in ascending
     * order.
     */
    private final long[] times;
    /**
     * One section per visible array in NORMAL mode, otherwise visible array count times section
     * period count, in the order chosen by groupSectionsByTimeSeries.
     */
    private ArraySection[] sections;
    private final TableOptions tableOptions;
    private final ActionListener timesChangedActionListener;
    /**
     * The four column arrays run in parallel, indexed by model column, and are rebuilt together in
     * updateColumnInfo.
     */
    private ArraySection[] columnSections;
    private ColumnType[] columnTypes;
    private int[] columnFlagSourceColumnIndices;
    private byte[] columnFlagSourceStorageKeys;
    private TimeSeriesTableViewMode viewMode = TimeSeriesTableViewMode.NORMAL;
    private boolean groupSectionsByTimeSeries = true;
    /**
     * Null in NORMAL mode; its being null or not decides whether rows come from times or from the
     * transferred section times.
     */
    private long[] allTransferredTimes = null;
    /**
     * The longest section period; every section's times are mapped onto it to line the sections up
     * row by row.
     */
    private Period transferPeriod;
    private boolean onlyOnTheSecond;
    private boolean onlyOnTheMinute;
    private boolean onlyOnTheHour;
    private Period[] sectionPeriods;
    private int[] selectedRows = Clasz.ints.emptyArray();
    private boolean statisticsDirty = true;
    /**
     * Reused by format on every call, so returned strings are built from it and not kept in it.
     */
    private final char[] buffer = new char[20];
    /**
     * A one-entry cache for the last text or comment string read, keyed by column plus the int or
     * float value read from the cell, so repeated painting of the same cell does not fetch the
     * string again.
     */
    private int lastTextIntValue = 0;
    private float lastTextFloatValue = 0;
    private int lastTextColumn = -1;
    private String lastText = null;

    public void markStatisticsDirty() {
        statisticsDirty = true;
    }

    /**
     * Statistics use all section values when at most one row is selected, so a change only matters
     * if the new or the old selection has more than one row; moving from one single row to another
     * keeps the cache.
     */
    public void setSelectedRows(int[] selectedRows) {
        if (selectedRows.length > 1 || this.selectedRows.length > 1)
            statisticsDirty = true;
        this.selectedRows = selectedRows;
    }

    public boolean isStatisticsDirty() {
        return statisticsDirty;
    }

    /**
     * Must run before the mean, min, max or sum fields are read; the getters call it when
     * statisticsDirty is set.
     */
    private void updateStatistics() {
        for (ArraySection section : sections)
            section.updateStatistics(selectedRows);
        statisticsDirty = false;
    }

    public int getColumn(TimeSeriesArray timeSeriesArray, ColumnType columnType, int fsIndex, long time) {
        return getColumn(getSection(timeSeriesArray, time), columnType, fsIndex);
    }

    public TimeSeriesTableModel(
            JTable table,
            TimeSeriesArrays visibleTimeSeriesArrays,
            TimeSeriesArrays allTimeSeriesArrays,
            TableOptions tableOptions,
            TimeSeriesArrays originalChangedTimeSeriesArrays,
            TimeSeriesArrays changedTimeSeriesArrays,
            TimeZone timeZone,
            boolean midnightAtEnd,
            long[] times,
            ActionListener timesChangedActionListener,
            Listeners<TimeSeriesArray> changeListeners) {
        // Requires non-null visible arrays without coverages and non-null change listeners.
        Arguments.require.notNull(visibleTimeSeriesArrays)
                .not(visibleTimeSeriesArrays.containsCoverages())
                .notNull(changeListeners);

        this.table = table;
        this.visibleTimeSeriesArrays = visibleTimeSeriesArrays;
        this.allTimeSeriesArrays = allTimeSeriesArrays;
        this.tableOptions = tableOptions;
        this.originalChangedTimeSeriesArrays = originalChangedTimeSeriesArrays;
        this.changedTimeSeriesArrays = changedTimeSeriesArrays;
        this.timeZone = timeZone;
        this.midnightAtEnd = midnightAtEnd;
        this.times = (long[]) ObjectUtils.unsafe(times);
        this.timesChangedActionListener = timesChangedActionListener;
        this.changeListeners = changeListeners;
        // Each flag stays true only if every table time is an exact multiple of the unit; for
        // example 90000 ms passes the second test but fails the minute one. With no times all
        // three stay true.
        onlyOnTheSecond = true;
        for (long time : times) {
            if (time % 1000L != 0) {
                onlyOnTheSecond = false;
                break;
            }
        }
        onlyOnTheMinute = true;
        for (long time : times) {
            if (time % 60000L != 0) {
                onlyOnTheMinute = false;
                break;
            }
        }
        onlyOnTheHour = true;
        for (long time : times) {
            if (time % 3600000L != 0) {
                onlyOnTheHour = false;
                break;
            }
        }

        // The per-array arrays are filled before createSections so that section creation and later
        // lookups can index them by arrayIndex.
        localDatums = new double[visibleTimeSeriesArrays.size()];
        overrulingGlobalDatum = new Boolean[visibleTimeSeriesArrays.size()];
        decimalCounts = new int[visibleTimeSeriesArrays.size()];
        for (int i = 0, size = visibleTimeSeriesArrays.size(); i < size; i++) {
            TimeSeriesArray timeSeriesArray = visibleTimeSeriesArrays.get(i);
            localDatums[i] = getGlobalZCoordinateOfLocalDatum(timeSeriesArray.getHeader());
            overrulingGlobalDatum[i] = tableOptions.getOverrulingGlobalDatum(timeSeriesArray);
            decimalCounts[i] = tableOptions.getPrecision(timeSeriesArray);
        }
        // Sections must exist before updateColumnInfo, which lays out columns per section.
        createSections();
        updateColumnInfo();
    }

    private void createSections() {
        // One section per array covering the array's whole period; clearing the transfer fields
        // makes row lookups fall back to times.
        if (viewMode == TimeSeriesTableViewMode.NORMAL || times.length == 0) {
            sections = new ArraySection[visibleTimeSeriesArrays.size()];
            for (int i = 0; i < sections.length; i++)
                sections[i] = createSection(visibleTimeSeriesArrays.get(i), i);
            transferPeriod = null;
            allTransferredTimes = null;
            return;
        }

        // The periods cover the span from the first to the last table time.
        sectionPeriods = TimeSeriesTableUtils.getSectionPeriods(
                new Period(times[0], times[times.length - 1]),
                timeZone,
                midnightAtEnd,
                viewMode);
        transferPeriod = TimeSeriesTableUtils.getLongestPeriod(sectionPeriods);
        sections = new ArraySection[visibleTimeSeriesArrays.size() * sectionPeriods.length];

        // Each section's transferred times are collected by section position and merged into the
        // row times; the binary searches in getRowIndex and getTimeIndex treat the merged array as
        // sorted.
        long[][] transferredTimesBySection = new long[sections.length][];
        if (groupSectionsByTimeSeries)
            groupSectionsByTimeSeries(transferredTimesBySection);
        else
            groupSectionsByPeriod(transferredTimesBySection);
        allTransferredTimes = LongArrayUtils.merge(transferredTimesBySection);
    }

    /**
     * Array-major order: with arrays A and B and periods p1 and p2 the sections are A-p1, A-p2,
     * B-p1, B-p2, and the columns follow this order.
     */
    private void groupSectionsByTimeSeries(long[][] transferredTimesBySection) {
        int k = 0;
        for (int i = 0, size = visibleTimeSeriesArrays.size(); i < size; i++) {
            TimeSeriesArray timeSeriesArray = visibleTimeSeriesArrays.get(i);
            for (Period period : sectionPeriods)
                k = addSection(k, transferredTimesBySection, period, i, timeSeriesArray);
        }
    }

    /**
     * Period-major order: with arrays A and B and periods p1 and p2 the sections are A-p1, B-p1,
     * A-p2, B-p2.
     */
    private void groupSectionsByPeriod(long[][] transferredTimesBySection) {
        int k = 0;
        for (Period period : sectionPeriods) {
            for (int i = 0, size = visibleTimeSeriesArrays.size(); i < size; i++) {
                TimeSeriesArray timeSeriesArray = visibleTimeSeriesArrays.get(i);
                k = addSection(k, transferredTimesBySection, period, i, timeSeriesArray);
            }
        }
    }

    /**
     * Stores the new section at position k and returns k + 1; statistics are computed right away
     * over the whole section, as if no rows were selected.
     */
    private int addSection(int k, long[][] transferredTimesBySection, Period period, int i, TimeSeriesArray timeSeriesArray) {
        ArraySection section = createSection(period, transferPeriod, i, timeSeriesArray);
        section.updateStatistics(Clasz.ints.emptyArray());
        transferredTimesBySection[k] = section.transferredTimes;
        sections[k] = section;
        k++;
        return k;
    }

    /**
     * transferTimes is taken to return one mapped time per array time starting at the first array
     * time at or after the period start, which is why the array index is startIndex + l. Entries
     * whose original time is not one of the table times are dropped by compacting both arrays in
     * place; k never exceeds l, so no unread entry is overwritten. The previous search result is
     * passed back into each search.
     */
    private ArraySection createSection(Period period, Period targetPeriod, int i, TimeSeriesArray timeSeriesArray) {
        long[] transferredTimes = TimeSeriesTableUtils.transferTimes(
                timeSeriesArray,
                period,
                targetPeriod,
                timeZone,
                midnightAtEnd,
                viewMode,
                srcCalender,
                dstCalender);
        // A section with no times keeps a non-null empty transferredTimes, which getTime uses to
        // return the period start.
        if (transferredTimes.length == 0)
            return new ArraySection(i, timeSeriesArray, period, Clasz.ints.emptyArray(), Clasz.longs.emptyArray());

        // Only keep the times that are also table times
        int startIndex = timeSeriesArray.firstIndexAfterOrAtTime(period.getStartTime());
        int[] timeIndices = new int[transferredTimes.length];
        int previousIndex = -1;
        int k = 0;
        for (int l = 0; l < transferredTimes.length; l++) {
            long time = timeSeriesArray.getTime(startIndex + l);
            previousIndex = LongArrayUtils.binarySearch(times, 0, times.length, time, previousIndex);
            if (previousIndex < 0)
                continue;
            timeIndices[k] = startIndex + l;
            transferredTimes[k] = transferredTimes[l];
            k++;
        }
        timeIndices = Clasz.ints.resizeArray(timeIndices, k);
        transferredTimes = LongArrayUtils.resize(transferredTimes, k);

        return new ArraySection(i, timeSeriesArray, period, timeIndices, transferredTimes);
    }

    /**
     * A null transferredTimes marks a NORMAL section; getTimeIndex then looks rows up by table
     * time. timeIndices keeps only the array indices whose time is a table time and is used for
     * the statistics.
     */
    private ArraySection createSection(TimeSeriesArray timeSeriesArray, int i) {
        if (times.length == 0)
            return new ArraySection(i, timeSeriesArray, timeSeriesArray.getPeriod(), Clasz.ints.emptyArray(), null);

        int[] timeIndices = new int[timeSeriesArray.size()];
        int previousIndex = -1;
        int k = 0;
        for (int l = 0; l < timeIndices.length; l++) {
            long time = timeSeriesArray.getTime(l);
            previousIndex = LongArrayUtils.binarySearch(times, 0, times.length, time, previousIndex);
            if (previousIndex < 0)
                continue;
            timeIndices[k++] = l;
        }
        timeIndices = Clasz.ints.resizeArray(timeIndices,k);
        return new ArraySection(i, timeSeriesArray, timeSeriesArray.getPeriod(), timeIndices, null);
    }

    /**
     * Counts the visible columns in a first pass to size the arrays, then fills them in a second
     * pass; the assert checks both passes agree. Per section the order is value, flag source, flag
     * source columns from the highest index down to 0, user and comment.
     */
    private void updateColumnInfo() {
        int columnCount = 0;
        for (ArraySection section : sections) {
            TimeSeriesArray timeSeriesArray = section.timeSeriesArray;
            if (tableOptions.isColumnVisible(timeSeriesArray, ColumnType.VALUE, -1))
                columnCount++;
            if (tableOptions.isColumnVisible(timeSeriesArray, ColumnType.FLAG_SOURCE, -1))
                columnCount++;
            int flagSourceColumnCount = tableOptions.getFlagSourceColumnCount(timeSeriesArray);
            for (int fsIndex = 0; fsIndex < flagSourceColumnCount; fsIndex++) {
                if (tableOptions.isColumnVisible(timeSeriesArray, ColumnType.FLAG_SOURCE_COLUMN, fsIndex))
                    columnCount++;
            }
            if (tableOptions.isColumnVisible(timeSeriesArray, ColumnType.USER, -1))
                columnCount++;
            if (tableOptions.isColumnVisible(timeSeriesArray, ColumnType.COMMENT, -1))
                columnCount++;
        }

        columnSections = new ArraySection[columnCount];
        columnTypes = new ColumnType[columnCount];
        columnFlagSourceColumnIndices = new int[columnCount];
        columnFlagSourceStorageKeys = new byte[columnCount];

        int k = 0;
        for (ArraySection section : sections) {
            // Set even when the section ends up with no visible column, in which case it equals
            // the next section's start; getColumnIndex and getColumnName rely on this.
            section.startColumn = k;
            TimeSeriesArray timeSeriesArray = section.timeSeriesArray;
            k = addColumn(k, section, timeSeriesArray, ColumnType.VALUE, -1);
            k = addColumn(k, section, timeSeriesArray, ColumnType.FLAG_SOURCE, -1);
            for(int i = tableOptions.getFlagSourceColumnCount(timeSeriesArray) - 1; i >= 0; i--)
                k = addColumn(k, section, timeSeriesArray, ColumnType.FLAG_SOURCE_COLUMN, i);
            k = addColumn(k, section, timeSeriesArray, ColumnType.USER, -1);
            k = addColumn(k, section, timeSeriesArray, ColumnType.COMMENT, -1);
        }
        assert columnCount == k;
    }

    /**
     * Returns k unchanged for a hidden column. Only flag source columns have a storage key; other
     * types store -1.
     */
    private int addColumn(int k, ArraySection section, TimeSeriesArray timeSeriesArray, ColumnType columnType, int fsColumnIndex) {
        if (!tableOptions.isColumnVisible(timeSeriesArray, columnType, fsColumnIndex))
            return k;
        byte storageKey = fsColumnIndex == -1 ? -1 : tableOptions.getFlagSourceColumnStorageKey(timeSeriesArray, fsColumnIndex);
        columnSections[k] = section;
        columnTypes[k] = columnType;
        columnFlagSourceColumnIndices[k] = fsColumnIndex;
        columnFlagSourceStorageKeys[k] = storageKey;
        k++;
        return k;
    }

    public int getColumnCount() {
        return columnTypes.length;
    }

    /**
     * Returns null for no column, a row past the row count or a cell without an array value, and
     * an empty string for a missing value.
     */
    public Object getValueAt(int row, int column) {
        if (column == -1)
            return null;
        if (row >= (allTransferredTimes == null ? times.length : allTransferredTimes.length))
            return null;

        ArraySection section = columnSections[column];

        int timeIndex = section.getTimeIndex(row);

        if (timeIndex == -1)
            return null;

        TimeSeriesArray timeSeriesArray = section.timeSeriesArray;
        ColumnType type = columnTypes[column];
        switch (type) {
            // updateColumnInfo never lays out TIME or FLAG columns, so reaching these cases
            // throws.
            case TIME:
                throw new RuntimeException();
            case VALUE:
                // Values with flag 10 are shown as empty unless deletedVisible is set.
                float value = timeSeriesArray.getFlag(timeIndex) == 10 && !deletedVisible ? Float.NaN : timeSeriesArray.getValue(timeIndex);
                if (Float.isNaN(value))
                    return "";
                if(timeSeriesArray.getType() == TimeSeriesArray.Type.TEXT) {
                    // The float read from the cell keys the text cache; a hit returns the string
                    // from the previous call for this column.
                    if (lastTextColumn == column && lastTextFloatValue == value)
                        return lastText;
                    final String text = timeSeriesArray.getText(timeIndex);
                    this.lastTextColumn = column;
                    lastTextFloatValue = value;
                    lastText = text;
                    assert text != null;
                    return text;
                } else if (tableOptions.isLabelsVisible(timeSeriesArray)) {
                    String label = tableOptions.getLabel(timeSeriesArray, timeSeriesArray.getTime(timeIndex));
                    return label != null ? label : "";
                } else {
                    // Shifts the value by the local datum when the global datum is shown; for
                    // example 1.25 with a datum of 3.0 shows 4.25.
                    if (!isLocalDatum(section))
                        value += localDatums[section.arrayIndex];
                    return format(value, decimalCounts[section.arrayIndex]);
                }
            case FLAG:
                throw new RuntimeException();
            case FLAG_SOURCE:
                return TextUtils.defaultIfNull(tableOptions.getFlagSourceLabel(timeSeriesArray.getFlagSource(timeIndex)), "");
            case FLAG_SOURCE_COLUMN:
                assert (columnFlagSourceStorageKeys[column] != -1);
                return TextUtils.defaultIfNull(tableOptions.getFlagSourceLabel(timeSeriesArray.getColumnFlagSource(timeIndex, columnFlagSourceStorageKeys[column])), "");
            case USER:
                return TextUtils.defaultIfNull(timeSeriesArray.getUser(timeIndex), "");
            case COMMENT:
                // A comment int value of 0 means there is no comment, so the string is not
                // fetched.
                final int intValue = timeSeriesArray.getCommentIntValue(timeIndex);
                if (intValue == 0)
                    return "";
                if (lastTextColumn == column && lastTextIntValue == intValue)
                    return lastText;
                final String comment = timeSeriesArray.getComment(timeIndex);
                assert comment != null;
                lastTextColumn = column;
                lastTextIntValue = intValue;
                lastText = comment;
                return comment;
        }
        throw new RuntimeException("unknown type");
    }

    private String format(float value, int decimalCount) {
        // Uses decimalCount as both minimum and maximum number of decimals, so 2.5 with two
        // decimals shows as 2.50 with the current decimal separator.
        return TextUtils.format(value, TextUtils.getDecimalSeparator(), decimalCount, decimalCount, buffer);
    }

    public ColumnType getColumnType(int column) {
        return columnTypes[column];
    }

    /**
     * The block width is the next section's startColumn, or the column count for the last section,
     * minus this section's start. For start 3 and next start 6, offset 2 gives 5 and offset 3
     * gives -1; offset 0 always returns the start, even for an empty block.
     */
    public int getColumnIndex(int timeSeriesArrayIndex, int columnOffset) {
        if (timeSeriesArrayIndex < 0 || timeSeriesArrayIndex >= visibleTimeSeriesArrays.size())
            return -1;
        if (columnOffset < 0)
            return -1;
        int startColumn = sections[timeSeriesArrayIndex].startColumn;
        if (columnOffset >= (timeSeriesArrayIndex + 1 < visibleTimeSeriesArrays.size() ? sections[timeSeriesArrayIndex + 1].startColumn : getColumnCount()) - startColumn && columnOffset != 0)
            return -1;
        return startColumn + columnOffset;
    }

    public int getFlagSourceColumnIndex(int column) {
        return columnFlagSourceColumnIndices[column];
    }

    public byte getFlagSourceColumnStorageKey(int column) {
        return columnFlagSourceStorageKeys[column];
    }

    public TimeSeriesArray getTimeSeriesArray(int column) {
        return columnSections[column].timeSeriesArray;
    }

    /**
     * Non-flag-source columns get only the comment; flag source columns get the flag source
     * tooltip, joined to the comment with ';' when both exist.
     */
    public String getToolTip(int row, int column) {
        ArraySection section = columnSections[column];

        int timeIndex = section.getTimeIndex(row);

        if (timeIndex == -1)
            return null;

        TimeSeriesArray timeSeriesArray = section.timeSeriesArray;
        String comment = timeSeriesArray.getComment(timeIndex);

        ColumnType columnType = getColumnType(column);
        if (columnType != ColumnType.FLAG_SOURCE && columnType != ColumnType.FLAG_SOURCE_COLUMN)
            return comment;

        byte flagSource = columnType == ColumnType.FLAG_SOURCE ? timeSeriesArray.getFlagSource(timeIndex) : timeSeriesArray.getColumnFlagSource(timeIndex, columnFlagSourceStorageKeys[column]);
        String flagSourceToolTip = tableOptions.getFlagSourceToolTip(flagSource);
        if(flagSourceToolTip == null)
            return comment;

        if(comment == null)
            return flagSourceToolTip;

        return comment + ";" + flagSourceToolTip;
    }

    public boolean containsSingleArray() {
        return visibleTimeSeriesArrays.size() == 1;
    }

    public long getStartTime(int column) {
        return columnSections[column].period.getStartTime();
    }

    /**
     * Exact match only; a time that is not a row time gives -1.
     */
    public int getRowIndex(long time) {
        int result = Arrays.binarySearch(allTransferredTimes != null ? allTransferredTimes : times, time);
        if (result < 0)
            return -1;
        return result;
    }

    /**
     * In NORMAL mode the closest table time is returned rather than an exact match; in other modes
     * the time must lie in the array's section and is mapped through that section onto the merged
     * rows.
     */
    public int getRowIndex(TimeSeriesArray timeSeriesArray, long time) {
        if (allTransferredTimes == null) {
            return LongArrayUtils.binarySearchClosest(times, 0, times.length, time);
        }

        ArraySection section = getSection(timeSeriesArray, time);
        if (section == null)
            return -1;
        if (!section.period.contains(time))
            return -1;
        return section.getRowIndex(time);
    }

    public int getRowIndex(TimeSeriesHeader header, long time) {
        if (allTransferredTimes == null) {
            return LongArrayUtils.binarySearchClosest(times, 0, times.length, time);
        }

        ArraySection section = getSection(header, time);
        if (section == null)
            return -1;
        if (!section.period.contains(time))
            return -1;
        return section.getRowIndex(time);
    }

    public int getColumnIndex(TimeSeriesArray timeSeriesArray, long time, ColumnType columnType, int fsColumnIndex) {
        return getColumn(getSection(timeSeriesArray, time), columnType, fsColumnIndex);
    }

    /**
     * Matches arrays by identity. The first section of the array is taken as fallback and replaced
     * by any later section whose period contains the time, so the result is the last containing
     * section, the first section if none contains it, or null if the array has no section.
     */
    private ArraySection getSection(TimeSeriesArray timeSeriesArray, long time) {
        ArraySection section = null;
        for (ArraySection sec : sections)
            if (sec.timeSeriesArray == timeSeriesArray && (section == null || sec.period.contains(time)))
                section = sec;
        return section;
    }

    public int getColumnIndex(TimeSeriesHeader timeSeriesHeader, long time, ColumnType columnType, int fsColumnIndex) {
        ArraySection section = getSection(timeSeriesHeader, time);

        return getColumn(section, columnType, fsColumnIndex);
    }

    /**
     * A flag source column index of -1 matches all column types except flag source columns.
     */
    private int getColumn(ArraySection section, ColumnType columnType, int fsColumnIndex) {
        if (section == null)
            return -1;
        // column lookup, dumb approach
        for (int i = 0; i < columnSections.length; i++)
            if (columnSections[i] == section && columnTypes[i] == columnType && columnFlagSourceColumnIndices[i] == fsColumnIndex)
                return i;
        return -1;
    }

    /**
     * Unlike the array lookup there is no fallback: the section's period must contain the time. A
     * null header matches every section.
     */
    private ArraySection getSection(TimeSeriesHeader timeSeriesHeader, long time) {
        for (ArraySection section : sections)
            if ((timeSeriesHeader == null || ((Object) section.timeSeriesArray.getHeader()).equals(timeSeriesHeader)) && section.period.contains(time))
                return section;
        return null;
    }

    /**
     * The value is written into every selected cell that is editable and whose column has the same
     * type as the edited one, so one edit fills a whole selection. Selection indices are view
     * indices and are converted to model indices before setValue.
     */
    public void setValueAt(Object value, int editRow, int editColumn) {
        if (editColumn >= columnTypes.length || editRow >= times.length)
            return; // Out of range

        ColumnType columnType = columnTypes[editColumn];

        ListSelectionModel colSelectionModel = table.getColumnModel().getSelectionModel();
        ListSelectionModel rowSelectionModel = table.getSelectionModel();

        for (int col = colSelectionModel.getMinSelectionIndex(), maxCol = colSelectionModel.getMaxSelectionIndex(); col <= maxCol; col++)
            if (colSelectionModel.isSelectedIndex(col)) {
                int modelColumn = table.convertColumnIndexToModel(col);
                if (columnTypes[modelColumn] == columnType)
                    for (int row = rowSelectionModel.getMinSelectionIndex(), maxRow = rowSelectionModel.getMaxSelectionIndex(); row <= maxRow; row++)
                        if (rowSelectionModel.isSelectedIndex(row))
                            if (table.isCellEditable(row, col)) {
                                int modelRow = table.convertRowIndexToModel(row);
                                setValue(value, modelRow, modelColumn);
                            }
            }
    }

    /**
     * backup runs before any change so that the unedited copy is taken even if this edit is later
     * skipped.
     */
    private void setValue(Object value, int row, int column) {
        ArraySection section = columnSections[column];
        TimeSeriesArray timeSeriesArray = section.timeSeriesArray;
        backup(timeSeriesArray);

        int timeIndex = section.getTimeIndex(row);
        switch (columnTypes[column]) {
            case FLAG_SOURCE:
                break; // the flag source itself is not edited here
            case FLAG_SOURCE_COLUMN:
                setFlagSource(timeSeriesArray, timeIndex, columnFlagSourceStorageKeys[column], value);
                break;
            case COMMENT:
                setComment(timeSeriesArray, timeIndex, value);
                break;
            // Any other column type, including VALUE, is parsed as a number.
            default:
                float floatValue;
                // With labels shown, the text is first matched as a label at the row's time, and
                // only when no label matches is it parsed as a number.
                if (tableOptions.isLabelsVisible(timeSeriesArray)) {
                    float numericLabel = value != null ? tableOptions.getLabelValue(timeSeriesArray, getTransferredTime(row), String.valueOf(value)) : Float.NaN;
                    floatValue = Float.isNaN(numericLabel) ? parseNumber(value) : numericLabel;
                } else {
                    // The inverse of getValueAt: the datum added for display is subtracted before
                    // the value is rounded to the array's resolution.
                    float localTransformedValue = parseNumber(value);
                    if (!isLocalDatum(section))
                        localTransformedValue -= localDatums[section.arrayIndex];

                    floatValue = MathUtils.roundToResolution(localTransformedValue, timeSeriesArray.getDefaultValueResolution());
                }
                // The leading sign of a typed string sets the out-of-detection-range flag, but
                // only when a number came out; "<0.5" stores 0.5 with flag 1, while "?" yields NaN
                // and flag 0.
                byte flagSource = !Float.isNaN(floatValue) && value != null && value.getClass() == String.class ? getOutOfDetectionRangeFlag((String) value) : 0;

                if (timeIndex != -1) {
                    // An unchanged value returns without afterEdit or any table event.
                    if (MathUtils.equals(timeSeriesArray.getValue(timeIndex), floatValue))
                        return;
                    timeSeriesArray.setValue(timeIndex, floatValue);
                    timeSeriesArray.setOutOfDetectionRange(timeIndex, flagSource);
                } else {
                    // A missing array value can only occur in NORMAL mode, where the row maps
                    // straight to a table time.
                    assert allTransferredTimes == null;
                    long time = times[row];

                    // Clearing a cell that has no value, or typing at a time that is not valid for
                    // the array's time step, adds nothing.
                    if (Float.isNaN(floatValue))
                        return;
                    if (!timeSeriesArray.getTimeStep().isValidTime(time))
                        return;
                    timeSeriesArray.putValue(time, floatValue);
                    timeIndex = timeSeriesArray.indexOfTime(time);
                    timeSeriesArray.setOutOfDetectionRange(timeIndex, flagSource);

                    // A value added on the last row notifies timesChangedActionListener with a
                    // null event.
                    if (row == times.length - 1)
                        timesChangedActionListener.actionPerformed(null);
                }
                afterEdit(timeSeriesArray, timeIndex);
                // Only the edited cell is reported as updated; afterEdit has already fired the
                // change listeners.
                fireTableCellUpdated(row, column);
        }
    }

    private void setFlagSource(TimeSeriesArray timeSeriesArray, int timeIndex, byte columnFlagSourceStorageKey, Object value) {
        // Byte.MIN_VALUE means the text did not resolve to a flag source, and the edit is ignored.
        byte flagSource = tableOptions.getFlagSource((String) value);
        if (flagSource == Byte.MIN_VALUE)
            return;

        if (timeSeriesArray.getColumnFlagSource(timeIndex, columnFlagSourceStorageKey) == flagSource)
            return;
        timeSeriesArray.setColumnFlagSource(timeIndex, columnFlagSourceStorageKey, flagSource);
        afterEdit(timeSeriesArray, timeIndex);
    }

    private void setComment(TimeSeriesArray timeSeriesArray, int timeIndex, Object value) {
        // The text is trimmed, so a blank entry clears the comment; an equal comment returns
        // without an event.
        final String comment = value == null ? null : TextUtils.trimToNull(value.toString());
        if (TextUtils.equals(comment, timeSeriesArray.getComment(timeIndex)))
            return;
        timeSeriesArray.setComment(timeIndex, comment);
        afterEdit(timeSeriesArray, timeIndex);
    }

    private void afterEdit(TimeSeriesArray timeSeriesArray, int timeIndex) {
        // Records the current user as editor for just the edited time, comparing against the
        // unedited copy stored by backup.
        TimeSeriesUtils.setUserAndValueSourceForManualChanged(timeSeriesArray, originalChangedTimeSeriesArrays.get(timeSeriesArray.getHeader()), Period.create(timeSeriesArray.getTime(timeIndex)), SystemUtils.getUserDisplayName());
        changeListeners.fire(timeSeriesArray);
    }

    /**
     * null gives NaN and a Number gives its float value; any other object is cast to String. A '?'
     * prefix gives NaN, a '<' or '>' prefix is stripped before parsing, and unparsable text gives
     * NaN, so "<0.5" gives 0.5 and ">abc" gives NaN.
     */
    private static float parseNumber(Object value) {
        if (value == null)
            return Float.NaN;

        if (value instanceof Number)
            return ((Number) value).floatValue();

        String str = (String) value;
        byte fs = getOutOfDetectionRangeFlag(str);
        if (fs == 3)
            return Float.NaN;

        if (fs != 0)
            str = str.substring(1);
        try {
            return TextUtils.parseFloat(str, TextUtils.getDecimalSeparator());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /**
     * Maps the first character '<' to 1, '>' to 2 and '?' to 3; an empty string or any other
     * character gives 0.
     */
    private static byte getOutOfDetectionRangeFlag(String str) {
        if (str.isEmpty())
            return 0;
        switch (str.charAt(0)) {
            case '<':
                return 1;
            case '>':
                return 2;
            case '?':
                return 3;
            default:
                return 0;
        }
    }

    private void backup(TimeSeriesArray timeSeriesArray) {
        // only backup once per time series
        if (changedTimeSeriesArrays.containsSame(timeSeriesArray))
            return;

        originalChangedTimeSeriesArrays.add(timeSeriesArray.duplicate());
        changedTimeSeriesArrays.add(timeSeriesArray);
    }

    public int getRowCount() {
        return allTransferredTimes != null ? allTransferredTimes.length : times.length;
    }

    /**
     * A value column gets the bare array name; other columns add their 1-based position in the
     * section's block, so with a block starting at 4, column 6 is named with suffix 3.
     */
    public String getColumnName(int column) {
        ArraySection section = columnSections[column];
        String name = TableModelUtils.getColumnName(getArrayIndex(section));
        if (columnTypes[column] == ColumnType.VALUE)
            return name;
        return name + (column - section.startColumn + 1);
    }

    /**
     * When every array is visible the visible index is the index in all arrays; otherwise the
     * array is found in all arrays by identity.
     */
    private int getArrayIndex(ArraySection section) {
        if (visibleTimeSeriesArrays.size() == allTimeSeriesArrays.size())
            return section.arrayIndex;

        TimeSeriesArray timeSeriesArray = visibleTimeSeriesArrays.get(section.arrayIndex);
        return allTimeSeriesArrays.indexOfSame(timeSeriesArray);
    }

    public String getColumnName(FewsTimeSeriesHeader timeSeriesHeader) {
        int i = allTimeSeriesArrays.indexOf(timeSeriesHeader);
        if (i == -1)
            return null;
        return TableModelUtils.getColumnName(i);
    }

    public boolean isCellEditable(int row, int column) {
        ColumnType type = columnTypes[column];
        ArraySection section = columnSections[column];
        TimeSeriesArray timeSeriesArray = section.timeSeriesArray;
        // Long.MIN_VALUE from getTime marks a cell with no editable time.
        long time = getTime(row, section, timeSeriesArray);
        if (time == Long.MIN_VALUE)
            return false;
        Period editablePeriod = tableOptions.getColumnEditablePeriod(timeSeriesArray, type, columnFlagSourceColumnIndices[column]);
        return editablePeriod.contains(time);
    }

    /**
     * A cell with an array value uses that value's time. Without one, only NORMAL mode can offer
     * an editable time: the table time of the row, and only if it is valid for the array's time
     * step.
     */
    private long getTime(int row, ArraySection section, TimeSeriesArray timeSeriesArray) {
        int timeIndex = section.getTimeIndex(row);
        if (timeIndex != -1)
            return timeSeriesArray.getTime(timeIndex);

        if (allTransferredTimes != null)
            return Long.MIN_VALUE;

        long time = times[row];
        if (!timeSeriesArray.getTimeStep().isValidTime(time))
            return Long.MIN_VALUE;
        return time;
    }

    /**
     * Only FEWS headers whose parameter group has a datum get one; it is the z of the location's
     * geo point looked up at Long.MAX_VALUE, a NaN z gives 0, and it is converted to the display
     * unit when display units are used and a conversion exists.
     */
    private static float getGlobalZCoordinateOfLocalDatum(TimeSeriesHeader timeSeriesHeader) {
        if (timeSeriesHeader instanceof FewsTimeSeriesHeader == false)
            return 0.0f;
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesHeader;
        if (!header.getParameter().getGroup().hasDatum())
            return 0.0f;
        float datum = (float) header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
        if (Float.isNaN(datum))
            return 0.0f;
        else if (!header.isDisplayUnitUsed())
            return datum;

        UnitConversion displayUnitConversion = header.getParameter().getGroup().getDisplayUnitConversion();
        if (displayUnitConversion == null)
            return datum;
        return displayUnitConversion.convert(datum);
    }

    public boolean isLocalDatum(int column) {
        return isLocalDatum(columnSections[column]);
    }

    /**
     * A per-array override takes precedence; an override of true means the global datum is shown,
     * hence the negation.
     */
    private boolean isLocalDatum(ArraySection section) {
        Boolean overrulingGlobalDatum = this.overrulingGlobalDatum[section.arrayIndex];
        if (overrulingGlobalDatum != null)
            return !overrulingGlobalDatum;
        return datumLocal;
    }

    /**
     * Fires no table event, so the table has to be repainted for the change to show.
     */
    public void setDatumLocal(boolean datumLocal) {
        this.datumLocal = datumLocal;
    }

    public boolean isDeletedVisible() {
        return deletedVisible;
    }

    public void setDeletedVisible(boolean deletedVisible) {
        this.deletedVisible = deletedVisible;
    }

    /**
     * Does nothing when neither setting changes. Sections are rebuilt before the columns, which
     * depend on them, and statistics are marked dirty so the current selection is applied to the
     * new sections before they are shown.
     */
    public void setViewMode(TimeSeriesTableViewMode viewMode, boolean groupSectionsByTimeSeries) {
        if (this.viewMode == viewMode && this.groupSectionsByTimeSeries == groupSectionsByTimeSeries)
            return;
        this.viewMode = viewMode;
        this.groupSectionsByTimeSeries = groupSectionsByTimeSeries;
        createSections();
        statisticsDirty = true;
        updateColumnInfo();
        super.fireTableStructureChanged();
    }

    public Period getColumnPeriod(int column) {
        return columnSections[column].period;
    }

    /**
     * Returns Long.MAX_VALUE for a row past the row count.
     */
    public long getTime(int row, int column) {
        if (row >= getRowCount())
            return Long.MAX_VALUE;
        return columnSections[column].getTime(row);
    }

    public int getTimeIndex(int row, int column) {
        if (row >= getRowCount())
            return -1;
        return columnSections[column].getTimeIndex(row);
    }

    public long getTransferredTime(int row) {
        if (allTransferredTimes == null)
            return times[row];
        return allTransferredTimes[row];
    }

    /**
     * A NaN statistic, such as for a section without values, shows as a single space; the datum
     * shift matches the one used for cell values.
     */
    public String getMeanColumnValue(int column) {
        if (statisticsDirty)
            updateStatistics();

        ArraySection section = columnSections[column];
        float mean = section.mean;
        if (Float.isNaN(mean))
            return " ";
        if (!isLocalDatum(section))
            mean += localDatums[section.arrayIndex];
        return format(mean, decimalCounts[section.arrayIndex]);
    }

    public String getMinColumnValue(int column) {
        if (statisticsDirty)
            updateStatistics();

        ArraySection section = columnSections[column];
        float min = section.min;
        if (Float.isNaN(min))
            return " ";
        if (!isLocalDatum(section))
            min += localDatums[section.arrayIndex];
        return format(min, decimalCounts[section.arrayIndex]);
    }

    public String getMaxColumnValue(int column) {
        if (statisticsDirty)
            updateStatistics();
        ArraySection section = columnSections[column];
        float max = section.max;
        if (Float.isNaN(max))
            return " ";
        if (!isLocalDatum(section))
            max += localDatums[section.arrayIndex];
        return format(max, decimalCounts[section.arrayIndex]);
    }

    public String getSumColumnValue(int column) {
        if (statisticsDirty)
            updateStatistics();
        ArraySection section = columnSections[column];
        float sum = section.sum;
        if (Float.isNaN(sum))
            return " ";
        if (!isLocalDatum(section))
            sum += localDatums[section.arrayIndex] * section.nonMissingValueCount;
        return format(sum, decimalCounts[section.arrayIndex]);
    }

    public TimeSeriesTableViewMode getViewMode() {
        return viewMode;
    }

    public boolean isOnlyOnTheSecond() {
        return onlyOnTheSecond;
    }

    public boolean isOnlyOnTheMinute() {
        return onlyOnTheMinute;
    }

    public boolean isOnlyOnTheHour() {
        return onlyOnTheHour;
    }

    public TimeSeriesArrays getVisibleTimeSeriesArrays() {
        return visibleTimeSeriesArrays;
    }

    public TimeSeriesArrays getAllTimeSeriesArrays() {
        return allTimeSeriesArrays;
    }

    public TableOptions getTableOptions() {
        return tableOptions;
    }

    /**
     * The part of one visible array shown in one period. In transferred mode timeIndices and
     * transferredTimes run in parallel, position by position; in NORMAL mode transferredTimes is
     * null and timeIndices lists the array indices whose times are table times.
     */
    private final class ArraySection {
        private final int arrayIndex;
        private final TimeSeriesArray timeSeriesArray;
        private final Period period;
        private final int[] timeIndices;
        private final long[] transferredTimes;
        private float mean = Float.NaN;
        private float min = Float.NaN;
        private float max = Float.NaN;
        private float sum = Float.NaN;
        private int nonMissingValueCount = -1;
        private int startColumn = -1;

        private ArraySection(int arrayIndex,
                             TimeSeriesArray timeSeriesArray,
                             Period period,
                             int[] timeIndices,
                             long[] transferredTimes) {
            this.arrayIndex = arrayIndex;
            this.timeSeriesArray = timeSeriesArray;
            this.period = period;
            this.timeIndices = timeIndices;
            this.transferredTimes = transferredTimes;
        }

        /**
         * With no indices all statistics are NaN and the count is -1. The min and max indices come
         * packed in one long, min in the high 32 bits and max in the low 32 bits; an index of -1
         * gives NaN.
         */
        private void updateStatistics(int[] selectedRows) {
            int[] timeIndices = getStatisticIndices(selectedRows);
            if (timeIndices.length == 0) {
                mean = min = max = sum = Float.NaN;
                nonMissingValueCount = -1;
                return;
            }
            mean = TimeSeriesAggregationUtils.getMeanFloatValue(timeSeriesArray, timeIndices, true);
            sum = TimeSeriesAggregationUtils.getAccumulatedFloatValue(timeSeriesArray, timeIndices, true);
            nonMissingValueCount = TimeSeriesUtils.getNonMissingValueCount(timeSeriesArray, timeIndices);
            long minMaxIndices = TimeSeriesUtils.indicesOfMinMaxReliableOrDoubtful(timeSeriesArray, timeIndices);
            int minIndex = (int) (minMaxIndices >>> Integer.SIZE);
            int maxIndex = (int) (minMaxIndices >>> 0);
            min = minIndex == -1 ? Float.NaN : timeSeriesArray.getValue(minIndex);
            max = maxIndex == -1 ? Float.NaN : timeSeriesArray.getValue(maxIndex);
        }

        /**
         * With at most one selected row the statistics cover the whole section; otherwise only the
         * selected rows that have a value in this section.
         */
        private int[] getStatisticIndices(int[] selectedRows) {
            if (timeIndices.length == 0)
                return Clasz.ints.emptyArray();
            if (selectedRows.length <= 1)
                return timeIndices;

            int[] timeIndices = new int[selectedRows.length];
            int k = 0;
            for (int row : selectedRows) {
                int timeIndex = getTimeIndex(row);
                if (timeIndex != -1)
                    timeIndices[k++] = timeIndex;
            }
            return Clasz.ints.resizeArray(timeIndices,k);
        }

        /**
         * In NORMAL mode the row's table time is looked up in the array, and getValueAt treats -1
         * as no value. In transferred mode the row's merged time is searched exactly in this
         * section's own transferred times, whose positions line up with timeIndices.
         */
        int getTimeIndex(int row) {
            if (transferredTimes == null)
                return timeSeriesArray.indexOfTime(times[row]);

            int transferredRow = Arrays.binarySearch(transferredTimes, allTransferredTimes[row]);
            if (transferredRow < 0)
                return -1;
            return timeIndices[transferredRow];
        }

        /**
         * A section without times answers its period start, and a row with a value answers that
         * value's real time. Any other row's merged time is mapped back from transferPeriod into
         * this period; when this period is shorter, rows near the end map past it and are clamped
         * to its end time.
         */
        long getTime(int row) {
            if (transferredTimes == null)
                return times[row];

            if (transferredTimes.length == 0)
                return period.getStartTime();

            int transferredRow = LongArrayUtils.binarySearch(transferredTimes, 0, transferredTimes.length, allTransferredTimes[row]);
            if (transferredRow >= 0) {
                return timeSeriesArray.getTime(timeIndices[transferredRow]);
            } else {
                dstCalender.setTimeInMillis(period.getStartTime());
                long transferredTime = TimeSeriesTableUtils.transferTime(
                        allTransferredTimes[row],
                        timeZone,
                        midnightAtEnd,
                        viewMode,
                        transferPeriod,
                        period,
                        srcCalender,
                        dstCalender);
                if (transferredTime > period.getEndTime())
                    return period.getEndTime();
                else
                    return transferredTime;
            }
        }

        /**
         * The inverse of getTime: maps a time in this section's period onto transferPeriod and
         * returns the closest merged row, so a time between rows still finds a row.
         */
        public int getRowIndex(long time) {
            assert period.contains(time);
            dstCalender.setTimeInMillis(transferPeriod.getStartTime());
            long allTransferredTime = TimeSeriesTableUtils.transferTime(
                    time,
                    timeZone,
                    midnightAtEnd,
                    viewMode,
                    period,
                    transferPeriod,
                    srcCalender,
                    dstCalender);
            return LongArrayUtils.binarySearchClosest(allTransferredTimes, 0, allTransferredTimes.length, allTransferredTime);
        }
    }
}

/*
 * Presents a set of time series arrays as a Swing table model whose rows are times and whose
 * columns are per-array value, flag-source, user and comment fields. The constructor and
 * setViewMode build ArraySection objects, one per array in NORMAL view or one per array and
 * section period otherwise, and then derive parallel per-column arrays from those sections.
 * getValueAt, setValueAt, tooltips and the statistics getters all resolve a model column to its
 * section, and a row to an array time index through that section. In non-normal views each
 * section's times are mapped onto the longest section period, and the merged mapped times become
 * the rows. Edits back up each array once, write through to it, stamp the manual change and notify
 * the change listeners, while column statistics are cached per section and recomputed lazily when
 * marked dirty.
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
     * Read once when the class loads and used only by format for display; parseNumber asks
     * TextUtils for the separator again on every call.
     */
    private static final char DECIMAL_SEPARATOR = TextUtils.getDecimalSeparator();

    /**
     * Scratch calendars shared by every section and passed into each TimeSeriesTableUtils transfer
     * call; dstCalender is repositioned before each single-time transfer, so neither keeps
     * meaningful state between calls.
     */
    private final FastGregorianCalendar srcCalender = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.US, null);
    private final FastGregorianCalendar dstCalender = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.US, null);
    private final TimeSeriesArrays timeSeriesArrays;
    /**
     * Holds clones taken by backup before an array's first edit; afterEdit looks them up by header
     * to compare against the live arrays kept in changedTimeSeriesArrays.
     */
    private final TimeSeriesArrays originalChangedTimeSeriesArrays;
    private final TimeSeriesArrays changedTimeSeriesArrays;
    private final Listeners<TimeSeriesArray> changeListeners;
    private final JTable table;
    /**
     * Indexed by the array's position in timeSeriesArrays, like overrulingGlobalDatum and
     * decimalCounts; holds the z-coordinate added to displayed values when the global datum
     * applies.
     */
    private final double[] localDatums;
    /**
     * Null lets the table-wide datumLocal flag decide; TRUE forces the global datum for that array
     * and FALSE forces the local one.
     */
    private final Boolean[] overrulingGlobalDatum;
    private boolean datumLocal = true;
    private final TimeZone timeZone;
    private final boolean midnightAtEnd;
    private final int[] decimalCounts;
    /**
     * Row times in NORMAL view; they are searched with binary searches, so they must be in
     * ascending order.
     */
    private final long[] times;
    /**
     * One entry per array in NORMAL view, otherwise arrays times section periods, in the order
     * chosen by groupSectionsByTimeSeries.
     */
    private ArraySection[] sections;
    private final TableOptions tableOptions;
    private final ActionListener timesChangedActionListener;
    /**
     * Parallel arrays indexed by model column and filled by updateColumnInfo: the column's
     * section, its type, its flag source column index (-1 for other types) and that column's
     * storage key (-1 likewise).
     */
    private ArraySection[] columnSections;
    private ColumnType[] columnTypes;
    private int[] columnFlagSourceColumnIndices;
    private byte[] columnFlagSourceStorageKeys;
    private TimeSeriesTableViewMode viewMode = TimeSeriesTableViewMode.NORMAL;
    private boolean groupSectionsByTimeSeries = true;
    /**
     * Null in NORMAL view or when there are no times; otherwise the merged transferred times of
     * all sections, one per row, and the null check is what every row lookup uses to tell the two
     * modes apart.
     */
    private long[] allTransferredTimes = null;
    /**
     * Longest section period; every section's times are mapped onto it so sections of different
     * lengths share the same rows.
     */
    private Period transferPeriod;
    private boolean onlyOnTheSecond;
    private boolean onlyOnTheMinute;
    private boolean onlyOnTheHour;
    private Period[] sectionPeriods;
    /**
     * Rows whose values feed the statistics when more than one is selected; with zero or one row
     * the whole section is used.
     */
    private int[] selectedRows = Clasz.ints.emptyArray();

    /**
     * Set by selection changes, view changes or markStatisticsDirty; each statistic getter
     * recomputes all sections first when it is set.
     */
    private boolean statisticsDirty = true;
    /**
     * Scratch characters reused by format for every cell, so only the returned String survives a
     * call.
     */
    private final char[] buffer = new char[20];

    /**
     * One array restricted to one period: timeIndices are the array indices shown, and in
     * non-normal views transferredTimes holds, at the same positions, those times mapped onto
     * transferPeriod. The statistics fields cache the last updateStatistics result.
     */
    private final class ArraySection {
        private final int arrayIndex;
        private final TimeSeriesArray timeSeriesArray;
        private final Period period;
        private final int[] timeIndices;
        /**
         * Null in NORMAL view, which makes getTimeIndex and getTime index the global times array
         * directly instead of searching here.
         */
        private final long[] transferredTimes;
        private float mean = Float.NaN;
        private float min = Float.NaN;
        private float max = Float.NaN;
        private float sum = Float.NaN;
        /**
         * Stays -1 when no indices were used, matching NaN in the other statistics.
         */
        private int nonMissingValueCount = -1;

        private ArraySection(int arrayIndex, TimeSeriesArray timeSeriesArray, Period period, int[] timeIndices, long[] transferredTimes) {
            this.arrayIndex = arrayIndex;
            this.timeSeriesArray = timeSeriesArray;
            this.period = period;
            this.timeIndices = timeIndices;
            this.transferredTimes = transferredTimes;
        }

        /**
         * An empty index set resets every statistic to NaN and the count to -1, which the column
         * getters then show as a blank.
         */
        private void updateStatistics(int[] rows) {
            final int[] statisticIndices = getStatisticIndices(rows);
            if (statisticIndices.length == 0) {
                min = Float.NaN;
                max = Float.NaN;
                sum = Float.NaN;
                mean = Float.NaN;
                nonMissingValueCount = -1;
                return;
            }

            this.mean = TimeSeriesAggregationUtils.getMeanFloatValue(timeSeriesArray, statisticIndices, true);
            this.sum = TimeSeriesAggregationUtils.getAccumulatedFloatValue(timeSeriesArray, statisticIndices, true);
            this.nonMissingValueCount = TimeSeriesUtils.getNonMissingValueCount(timeSeriesArray, statisticIndices);
            final long indicesOfMinMaxReliableOrDoubtful = TimeSeriesUtils.indicesOfMinMaxReliableOrDoubtful(timeSeriesArray, statisticIndices);
            // The call packs two ints into one long, the min index in the high 32 bits and the max
            // index in the low 32 bits, with -1 meaning no reliable or doubtful value; for example
            // 0x0000000300000007L gives min index 3 and max index 7.
            final int minIndex = (int) (indicesOfMinMaxReliableOrDoubtful >>> 32);
            final int maxIndex = (int) (indicesOfMinMaxReliableOrDoubtful >>> 0);
            this.min = minIndex == -1 ? Float.NaN : timeSeriesArray.getValue(minIndex);
            this.max = maxIndex == -1 ? Float.NaN : timeSeriesArray.getValue(maxIndex);
        }

        /**
         * With zero or one selected row the statistics cover the whole section; with more, only
         * selected rows that have a value in this section are used, so rows {2, 5, 9} where row 5
         * has no value give two indices.
         */
        private int[] getStatisticIndices(int[] rows) {
            if (timeIndices.length == 0)
                return Clasz.ints.emptyArray();
            if (rows.length <= 1)
                return timeIndices;

            final int[] result = new int[rows.length];
            int count = 0;
            for (int row : rows) {
                final int timeIndex = getTimeIndex(row);
                if (timeIndex != -1)
                    result[count++] = timeIndex;
            }
            return Clasz.ints.resizeArray(result, count);
        }

        /**
         * Maps a global row to an array index or -1: in NORMAL view it looks up times[row] in the
         * array, otherwise it finds the row's transferred time in this section's transferredTimes
         * and returns the array index stored at the same position.
         */
        int getTimeIndex(int row) {
            if (transferredTimes == null)
                return timeSeriesArray.indexOfTime(times[row]);

            // given global row index find array level index (across all sections for given array)
            int binarySearch = Arrays.binarySearch(transferredTimes, allTransferredTimes[row]);
            if (binarySearch < 0)
                return -1;
            return timeIndices[binarySearch];
        }

        /**
         * Returns the real time behind a row: the array's own time when the section has a value
         * there, otherwise a time derived by mapping the row's transferred time back from
         * transferPeriod onto this section's period; an empty section answers with its period
         * start.
         */
        long getTime(int row) {
            if (transferredTimes == null)
                return times[row];
            if (transferredTimes.length == 0)
                return period.getStartTime();
            int binarySearch = LongArrayUtils.binarySearch(transferredTimes, 0, transferredTimes.length, allTransferredTimes[row]);
            if (binarySearch >= 0)
                return timeSeriesArray.getTime(timeIndices[binarySearch]);

            // synthetic row query transfer timeStep to global transfer timeStep and calculate time
            dstCalender.setTimeInMillis(period.getStartTime());
            final long transferTime = TimeSeriesTableUtils.transferTime(allTransferredTimes[row], timeZone, midnightAtEnd, viewMode,
                    transferPeriod, period, srcCalender, dstCalender);
            // Rows of the longest period can map past the end of a shorter section period, so the
            // result is clamped to that end.
            if (transferTime > period.getEndTime())
                return period.getEndTime();
            return transferTime;
        }

        /**
         * Inverse of the synthetic case in getTime: the time is mapped from this section's period
         * onto transferPeriod and the nearest row is returned, so the caller must pass a time
         * inside this period.
         */
        public int getRowIndex(long time) {
            assert period.contains(time);
            // synthetic row query transfer timeStep to global transfer timeStep and calculate row index
            dstCalender.setTimeInMillis(transferPeriod.getStartTime());
            final long transferTime = TimeSeriesTableUtils.transferTime(time, timeZone, midnightAtEnd, viewMode, period, transferPeriod,
                    srcCalender, dstCalender);
            return LongArrayUtils.binarySearchClosest(allTransferredTimes, 0, allTransferredTimes.length, transferTime);

        }
    }

    /**
     * For value changes made outside this model, so the next statistics getter recomputes instead
     * of using cached numbers.
     */
    public void markStatisticsDirty() {
        statisticsDirty = true;
    }

    public void setSelectedRows(int[] selectedRows) {
        // Zero and one selected row both mean the whole section, so only changes involving a
        // multi-row selection alter the statistics; going from {3} to {4} keeps the cache, while
        // {3} to {3, 4} marks it dirty.
        if (selectedRows.length > 1 || this.selectedRows.length > 1)
            statisticsDirty = true;
        this.selectedRows = selectedRows;
    }

    public boolean isStatisticsDirty() {
        return statisticsDirty;
    }

    /**
     * Recomputes every section, including sections whose columns are hidden.
     */
    private void updateStatistics() {
        for (ArraySection section : sections)
            section.updateStatistics(selectedRows);
        statisticsDirty = false;
    }

    /**
     * Same lookup as getColumnIndex for an array: the column of the given type in the section of
     * that array holding the time, or -1.
     */
    public int getColumn(TimeSeriesArray array, ColumnType type, int flagSourceColumnIndex, long time) {
        return getColumn(getSection(array, time), type, flagSourceColumnIndex);
    }

    public TimeSeriesTableModel(JTable table, TimeSeriesArrays timeSeriesArrays, TableOptions tableOptions,
            TimeSeriesArrays originalChangedTimeSeriesArrays, TimeSeriesArrays changedTimeSeriesArrays, TimeZone timeZone,
            boolean midnightAtEnd, long[] times, ActionListener timesChangedActionListener, Listeners<TimeSeriesArray> changeListeners) {
        // Coverages are rejected, and changeListeners is required because afterEdit fires them on
        // every stored edit.
        Arguments.require
                .notNull(timeSeriesArrays)
                .not(timeSeriesArrays.containsCoverages())
                .notNull(changeListeners);
        this.table = table;
        this.timeSeriesArrays = timeSeriesArrays;
        this.tableOptions = tableOptions;
        this.originalChangedTimeSeriesArrays = originalChangedTimeSeriesArrays;
        this.changedTimeSeriesArrays = changedTimeSeriesArrays;
        this.timeZone = timeZone;
        this.midnightAtEnd = midnightAtEnd;
        this.times = times;
        this.timesChangedActionListener = timesChangedActionListener;
        this.changeListeners = changeListeners;
        // Each flag stays true only when every time is a whole number of seconds, minutes or hours
        // in epoch milliseconds, and an empty times array leaves all three true; 90000 ms is on
        // the second but not on the minute, since 90000 % 60000 = 30000.
        this.onlyOnTheSecond = true;
        for (long time : times) {
            if ((time % 1000) != 0) {
                this.onlyOnTheSecond = false;
                break;
            }
        }
        this.onlyOnTheMinute = true;
        for (long time : times) {
            if ((time % 60000) != 0) {
                this.onlyOnTheMinute = false;
                break;
            }
        }
        this.onlyOnTheHour = true;
        for (long time : times) {
            if ((time % 3600000) != 0) {
                this.onlyOnTheHour = false;
                break;
            }
        }
        // Datum, overrule and precision are read from the headers and tableOptions once here;
        // these final arrays are not refreshed later, so later option changes do not reach this
        // model.
        this.localDatums = new double[timeSeriesArrays.size()];
        this.overrulingGlobalDatum = new Boolean[timeSeriesArrays.size()];
        this.decimalCounts = new int[timeSeriesArrays.size()];
        for (int index = 0, count = timeSeriesArrays.size(); index < count; index++) {
            TimeSeriesArray array = timeSeriesArrays.get(index);
            this.localDatums[index] = getGlobalZCoordinateOfLocalDatum(array.getHeader());
            this.overrulingGlobalDatum[index] = tableOptions.getOverrulingGlobalDatum(array);
            this.decimalCounts[index] = tableOptions.getPrecision(array);
        }
        // Sections must exist before updateColumnInfo, which derives every column from them.
        createSections();
        updateColumnInfo();
    }

    /**
     * Rebuilds sections, transferPeriod and allTransferredTimes for the current view mode; NORMAL
     * view and an empty times array both fall back to one section per array with no transfer.
     */
    private void createSections() {
        if (viewMode == TimeSeriesTableViewMode.NORMAL || times.length == 0) {
            sections = new ArraySection[timeSeriesArrays.size()];
            for (int i = 0; i < sections.length; i++)
                sections[i] = createSection(timeSeriesArrays.get(i), i);
            transferPeriod = null;
            allTransferredTimes = null;
            return;
        }
        // Section periods span the first to the last row time, which relies on times being sorted;
        // the longest of them becomes the shared transfer period.
        sectionPeriods = TimeSeriesTableUtils.getSectionPeriods(new Period(times[0], times[times.length - 1]), timeZone, midnightAtEnd, viewMode);
        transferPeriod = TimeSeriesTableUtils.getLongestPeriod(sectionPeriods);
        sections = new ArraySection[timeSeriesArrays.size() * sectionPeriods.length];
        long[][] transferTimesBySection = new long[sections.length][];
        // The grouping fixes the section order and thus the column order: arrays A and B with
        // periods P1 and P2 give A-P1, A-P2, B-P1, B-P2 when grouped by series, and A-P1, B-P1,
        // A-P2, B-P2 when grouped by period.
        if (groupSectionsByTimeSeries)
            groupSectionsByTimeSeries(transferTimesBySection);
        else
            groupSectionsByPeriod(transferTimesBySection);
        // The rows are built from all sections' transferred times; the result is later searched
        // with Arrays.binarySearch, which requires ascending order.
        allTransferredTimes = LongArrayUtils.merge(transferTimesBySection);
    }

    private void groupSectionsByTimeSeries(long[][] transferTimesBySection) {
        int sectionIndex = 0;
        for (int arrayIndex = 0, arraySize = timeSeriesArrays.size(); arrayIndex < arraySize; arrayIndex++) {
            TimeSeriesArray array = timeSeriesArrays.get(arrayIndex);
            for (Period period : sectionPeriods) {
                sectionIndex = addSection(sectionIndex, transferTimesBySection, period, arrayIndex, array);
            }
        }
    }

    private void groupSectionsByPeriod(long[][] transferTimesBySection) {
        int sectionIndex = 0;
        for (Period period : sectionPeriods) {
            for (int arrayIndex = 0, size = timeSeriesArrays.size(); arrayIndex < size; arrayIndex++) {
                sectionIndex = addSection(sectionIndex, transferTimesBySection, period, arrayIndex, timeSeriesArrays.get(arrayIndex));
            }
        }
    }

    private int addSection(int sectionIndex, long[][] transferTimesBySection, Period period, int arrayIndex, TimeSeriesArray array) {
        ArraySection section = createSection(period, transferPeriod, arrayIndex, array);
        // Whole-section statistics are computed at creation with an empty selection, so sections
        // built here start with valid cached values.
        section.updateStatistics(Clasz.ints.emptyArray());
        transferTimesBySection[sectionIndex] = section.transferredTimes;
        sections[sectionIndex] = section;
        sectionIndex++;
        return sectionIndex;
    }

    /**
     * Keeps only the transferred times of array values in the period whose real time is also a row
     * time, taking the k-th transferred time to belong to array index firstIndexAfterOrAtTime + k.
     */
    private ArraySection createSection(Period period, Period transferPeriod, int arrayIndex, TimeSeriesArray array) {
        long[] transferredTimes = TimeSeriesTableUtils.transferTimes(array, period, transferPeriod, timeZone, midnightAtEnd, viewMode,
                srcCalender, dstCalender);
        if (transferredTimes.length == 0)
            return new ArraySection(arrayIndex, array, period, Clasz.ints.emptyArray(), Clasz.longs.emptyArray());
        int firstIndexAfterOrAtTime = array.firstIndexAfterOrAtTime(period.getStartTime());
        final int[] timeIndices = new int[transferredTimes.length];
        int timesIndex = -1;
        int count = 0;
        // Compacts in place: count never exceeds k, so writing transferredTimes[count] overwrites
        // only entries already read; if k = 0 is kept and k = 1 is dropped, the entry for k = 2
        // lands at position 1.
        for (int k = 0; k < transferredTimes.length; k++) {
            long time = array.getTime(firstIndexAfterOrAtTime + k);
            timesIndex = LongArrayUtils.binarySearch(times, 0, times.length, time, timesIndex);
            if (timesIndex >= 0) {
                timeIndices[count] = firstIndexAfterOrAtTime + k;
                transferredTimes[count] = transferredTimes[k];
                count++;
            }
        }

        final int[] resizedTimeIndices = Clasz.ints.resizeArray(timeIndices, count);
        return new ArraySection(arrayIndex, array, period, resizedTimeIndices, LongArrayUtils.resize(transferredTimes, count));
    }

    /**
     * NORMAL-view section covering the array's whole period; a null transferredTimes marks it, and
     * timeIndices lists the array indices whose time is one of the rows.
     */
    private ArraySection createSection(TimeSeriesArray array, int arrayIndex) {
        if (times.length == 0)
            return new ArraySection(arrayIndex, array, array.getPeriod(), Clasz.ints.emptyArray(), null);
        final int[] timeIndices = new int[array.size()];
        int timesIndex = -1;
        int count = 0;
        for (int index = 0; index < timeIndices.length; index++) {
            long time = array.getTime(index);
            timesIndex = LongArrayUtils.binarySearch(times, 0, times.length, time, timesIndex);
            if (timesIndex >= 0)
                timeIndices[count++] = index;
        }
        final int[] resizedTimeIndices = Clasz.ints.resizeArray(timeIndices, count);
        return new ArraySection(arrayIndex, array, array.getPeriod(), resizedTimeIndices, null);
    }

    /**
     * Two passes, first counting the visible columns and then filling the parallel arrays; both
     * must apply the same visibility tests or the assert below fails and the arrays are left
     * wrongly sized.
     */
    private void updateColumnInfo() {
        int columnCount = 0;
        for (ArraySection section : this.sections) {
            TimeSeriesArray array = section.timeSeriesArray;
            if (tableOptions.isColumnVisible(array, ColumnType.VALUE, -1))
                columnCount++;
            if (tableOptions.isColumnVisible(array, ColumnType.FLAG_SOURCE, -1))
                columnCount++;
            for (int flagSourceIndex = 0, fsCount = tableOptions.getFlagSourceColumnCount(array); flagSourceIndex < fsCount; flagSourceIndex++) {
                if (tableOptions.isColumnVisible(array, ColumnType.FLAG_SOURCE_COLUMN, flagSourceIndex))
                    columnCount++;
            }
            if (tableOptions.isColumnVisible(array, ColumnType.USER, -1))
                columnCount++;
            if (tableOptions.isColumnVisible(array, ColumnType.COMMENT, -1))
                columnCount++;
        }
        columnSections = new ArraySection[columnCount];
        columnTypes = new ColumnType[columnCount];
        columnFlagSourceColumnIndices = new int[columnCount];
        columnFlagSourceStorageKeys = new byte[columnCount];

        int columnIndex = 0;
        for (final ArraySection section : sections) {
            final TimeSeriesArray array = section.timeSeriesArray;
            columnIndex = addColumn(columnIndex, section, array, ColumnType.VALUE, -1);
            columnIndex = addColumn(columnIndex, section, array, ColumnType.FLAG_SOURCE, -1);
            // Flag source columns are added from the highest index down, so the highest index ends
            // up leftmost.
            for (int flagSourceIndex = tableOptions.getFlagSourceColumnCount(array) - 1; flagSourceIndex >= 0; flagSourceIndex--)
                columnIndex = addColumn(columnIndex, section, array, ColumnType.FLAG_SOURCE_COLUMN, flagSourceIndex);
            columnIndex = addColumn(columnIndex, section, array, ColumnType.USER, -1);
            columnIndex = addColumn(columnIndex, section, array, ColumnType.COMMENT, -1);
        }
        assert columnCount == columnIndex;
    }

    /**
     * A hidden column leaves columnIndex unchanged; a storage key is looked up only for flag
     * source columns and is -1 for the rest.
     */
    private int addColumn(int columnIndex, ArraySection section, TimeSeriesArray array, ColumnType type, int flagSourceColumnIndex) {
        if (!tableOptions.isColumnVisible(array, type, flagSourceColumnIndex))
            return columnIndex;
        final byte storageKey = flagSourceColumnIndex == -1 ? -1 : tableOptions.getFlagSourceColumnStorageKey(array, flagSourceColumnIndex);

        columnSections[columnIndex] = section;
        columnTypes[columnIndex] = type;
        columnFlagSourceColumnIndices[columnIndex] = flagSourceColumnIndex;
        columnFlagSourceStorageKeys[columnIndex] = storageKey;
        return columnIndex + 1;
    }

    @Override public int getColumnCount() {
        return columnTypes.length;
    }

    /**
     * Column -1 can come from a view-to-model conversion with no matching column, and rows past
     * the end return null rather than failing.
     */
    @Override public Object getValueAt(int row, int column) {
        if (column == -1)
            return null;
        if (row >= (allTransferredTimes == null ? times.length : allTransferredTimes.length))
            return null;

        final ArraySection section = columnSections[column];
        // Cells where this section has no value at the row show as empty.
        int timeIndex = section.getTimeIndex(row);
        if (timeIndex == -1)
            return null;

        TimeSeriesArray array = section.timeSeriesArray;
        final ColumnType type = columnTypes[column];
        switch (type) {
            // updateColumnInfo never creates TIME or FLAG columns, so these branches are not
            // reached from the columns it builds.
            case TIME:
                throw new RuntimeException();
            case VALUE: {
                float value = array.getValue(timeIndex);
                // A missing value shows as an empty string before labels or the datum are
                // considered.
                if (Float.isNaN(value))
                    return "";
                if (tableOptions.isLabelsVisible(array)) {
                    String label = tableOptions.getLabel(array, array.getTime(timeIndex));
                    return label != null ? label : "";
                }
                // Under the global datum the stored value is shifted by the location's datum z; a
                // stored 1.25 with datum 10.0 and two decimals shows as 11.25, using the platform
                // decimal separator.
                if (!isLocalDatum(section.arrayIndex))
                    value = (float) (value + localDatums[section.arrayIndex]);
                return format(value, decimalCounts[section.arrayIndex]);
            }
            case FLAG: {
                // flag column is not returned as separate column!
                throw new RuntimeException();
            }
            case FLAG_SOURCE: {
                byte flagSource = array.getFlagSource(timeIndex);
                return TextUtils.defaultIfNull(tableOptions.getFlagSourceLabel(flagSource), "");
            }
            case FLAG_SOURCE_COLUMN: {
                assert columnFlagSourceStorageKeys[column] != -1;
                byte flagSource = array.getColumnFlagSource(timeIndex, columnFlagSourceStorageKeys[column]);
                return TextUtils.defaultIfNull(tableOptions.getFlagSourceLabel(flagSource), "");
            }
            case USER:
                return TextUtils.defaultIfNull(array.getUser(timeIndex), "");
            case COMMENT:
                return TextUtils.defaultIfNull(array.getComment(timeIndex), "");
            default:
                throw new RuntimeException("unknown type");
        }
    }

    private String format(float value, int decimalCount) {
        return TextUtils.format(value, DECIMAL_SEPARATOR, decimalCount, decimalCount, buffer);
    }

    public ColumnType getColumnType(int column) {
        return columnTypes[column];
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
     * For non-flag columns the tooltip is just the comment; for flag source columns the comment
     * and the flag source tooltip are joined by ";", and either stands alone when the other is
     * null.
     */
    public String getToolTip(int row, int column) {
        final ArraySection section = columnSections[column];
        final int timeIndex = section.getTimeIndex(row);
        if (timeIndex == -1)
            return null;

        TimeSeriesArray array = section.timeSeriesArray;
        String comment = array.getComment(timeIndex);
        final ColumnType columnType = getColumnType(column);
        if (columnType != ColumnType.FLAG_SOURCE && columnType != ColumnType.FLAG_SOURCE_COLUMN)
            return comment;
        byte flagSource = columnType == ColumnType.FLAG_SOURCE
                ? array.getFlagSource(timeIndex)
                : array.getColumnFlagSource(timeIndex, columnFlagSourceStorageKeys[column]);
        String flagSourceToolTip = tableOptions.getFlagSourceToolTip(flagSource);
        if (flagSourceToolTip == null)
            return comment;
        if (comment == null)
            return flagSourceToolTip;
        return comment + ";" + flagSourceToolTip;
    }

    public boolean containsSingleArray() {
        return timeSeriesArrays.size() == 1;
    }

    public long getStartTime(int column) {
        return columnSections[column].period.getStartTime();
    }

    /**
     * Exact match only, so in non-normal views the time must be a transferred time rather than an
     * array time; -1 otherwise.
     */
    public int getRowIndex(long time) {
        final long[] times = allTransferredTimes != null ? allTransferredTimes : this.times;
        final int binarySearch = Arrays.binarySearch(times, time);
        if (binarySearch < 0)
            return -1;
        return binarySearch;
    }

    /**
     * In NORMAL view this snaps to the nearest row even without an exact match; otherwise it
     * returns -1 when no section of the array holds the time.
     */
    public int getRowIndex(TimeSeriesArray array, long time) {
        if (allTransferredTimes == null)
            return LongArrayUtils.binarySearchClosest(times, 0, times.length, time);

        final ArraySection section = getSection(array, time);
        if (section == null)
            return -1;
        // getSection may fall back to a section that does not hold the time, so containment is
        // checked again here.
        if (!section.period.contains(time))
            return -1;
        return section.getRowIndex(time);
    }

    public int getRowIndex(TimeSeriesHeader header, long time) {
        if (allTransferredTimes == null)
            return LongArrayUtils.binarySearchClosest(times, 0, times.length, time);

        final ArraySection section = getSection(header, time);
        if (section == null)
            return -1;
        if (!section.period.contains(time))
            return -1;
        return section.getRowIndex(time);
    }

    public int getColumnIndex(TimeSeriesArray array, long time, ColumnType type, int flagSourceColumnIndex) {
        return getColumn(getSection(array, time), type, flagSourceColumnIndex);
    }

    /**
     * Matches arrays by identity; returns the last section of the array whose period holds the
     * time, or the array's first section when none does, or null when the array has no section.
     */
    private ArraySection getSection(TimeSeriesArray array, long time) {
        ArraySection section = null;
        for (ArraySection candidate : sections) {
            if (candidate.timeSeriesArray != array)
                continue;
            if (section == null || candidate.period.contains(time))
                section = candidate;
        }
        return section;
    }

    public int getColumnIndex(TimeSeriesHeader header, long time, ColumnType type, int flagSourceColumnIndex) {
        return getColumn(getSection(header, time), type, flagSourceColumnIndex);
    }

    /**
     * Linear scan over all columns; -1 when the section is null or the requested column is hidden.
     */
    private int getColumn(ArraySection section, ColumnType type, int flagSourceColumnIndex) {
        if (section == null)
            return -1;
        for (int column = 0; column < columnSections.length; column++) {
            if (columnSections[column] == section && columnTypes[column] == type && columnFlagSourceColumnIndices[column] == flagSourceColumnIndex)
                return column;
        }
        return -1;
    }

    /**
     * Matches by header equality, where a null header matches any array, and returns the first
     * section whose period holds the time; in NORMAL view that period is the whole array period,
     * so a time outside it gives null.
     */
    private ArraySection getSection(TimeSeriesHeader header, long time) {
        for (ArraySection candidate : sections) {
            if ((header == null || candidate.timeSeriesArray.getHeader().equals(header)) && candidate.period.contains(time))
                return candidate;
        }
        return null;
    }

    /**
     * The value is applied to every selected cell that is editable and whose column has the same
     * type as the edited column, not only to the edited cell. Both selection models work in view
     * indices, which are converted to model indices before setValue.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column >= columnTypes.length || row >= times.length)
            return;
        ColumnType type = columnTypes[column];
        ListSelectionModel selectionModel = table.getColumnModel().getSelectionModel();
        ListSelectionModel selectionModel1 = table.getSelectionModel();
        for (int minSelectionIndex = selectionModel.getMinSelectionIndex(),
             maxSelectionIndex = selectionModel.getMaxSelectionIndex(); minSelectionIndex <= maxSelectionIndex; minSelectionIndex++) {
            if (selectionModel.isSelectedIndex(minSelectionIndex)) {
                int convertColumnIndexToModel = table.convertColumnIndexToModel(minSelectionIndex);
                if (columnTypes[convertColumnIndexToModel] != type)
                    continue;
                for (int minSelectionIndex1 = selectionModel1.getMinSelectionIndex(),
                     maxSelectionIndex1 = selectionModel1.getMaxSelectionIndex(); minSelectionIndex1 <= maxSelectionIndex1; minSelectionIndex1++) {
                    // JTable.isCellEditable takes view indices, so the unconverted loop variables
                    // are passed here.
                    if (selectionModel1.isSelectedIndex(minSelectionIndex1) && table.isCellEditable(minSelectionIndex1, minSelectionIndex))
                        setValue(value, table.convertRowIndexToModel(minSelectionIndex1), convertColumnIndexToModel);
                }
            }
        }
    }

    /**
     * Writes one cell given in model row and column indices.
     */
    private void setValue(Object value, int row, int column) {
        ArraySection section = columnSections[column];
        final TimeSeriesArray array = section.timeSeriesArray;
        // The backup runs before any change so the clone holds the pre-edit state of the array.
        backup(array);
        int timeIndex = section.getTimeIndex(row);
        if (timeIndex == -1 && (columnTypes[column] == ColumnType.FLAG_SOURCE_COLUMN || columnTypes[column] == ColumnType.COMMENT)) {
            // An empty cell in normal view gets a missing value at its time, so the edit can be stored.
            // Times that are not on the array's time step are never added.
            if (!array.getTimeStep().isValidTime(times[row]))
                return;
            array.putValue(times[row], Float.NaN);
            // The index is looked up again because the new entry was just inserted into the array.
            timeIndex = array.indexOfTime(times[row]);
        }
        // FLAG_SOURCE edits are ignored, while VALUE and any other type fall through to the
        // numeric path below.
        switch (columnTypes[column]) {
            case FLAG_SOURCE:
                return;
            case FLAG_SOURCE_COLUMN:
                setFlagSource(array, timeIndex, columnFlagSourceStorageKeys[column], value);
                return;
            case COMMENT:
                setComment(array, timeIndex, value);
                return;
            default:
                // Continue below
                break;
        }
        float newValue;
        // With labels shown, the text is matched to a label value at the row's transferred time;
        // text that is not a label falls back to a plain number, with no datum shift and no
        // rounding.
        if (tableOptions.isLabelsVisible(array)) {
            float labelValue = value != null? tableOptions.getLabelValue(array, getTransferredTime(row), String.valueOf(value)) : Float.NaN;
            newValue = Float.isNaN(labelValue) ? parseNumber(value) : labelValue;
        } else {
            float number = parseNumber(value);
            // Reverses the display shift: typing 11.25 under the global datum with datum 10.0
            // stores 1.25, which is then rounded to the array's default value resolution.
            if (!isLocalDatum(section.arrayIndex))
                number = (float) (number - localDatums[section.arrayIndex]);
            newValue = MathUtils.roundToResolution(number, array.getDefaultValueResolution());
        }
        // The out-of-detection-range flag comes from a leading '<' (1) or '>' (2) only when the
        // value is a String and parses to a number; otherwise it is 0.
        final byte detectionOutOfRange = Float.isNaN(newValue) || value == null || value.getClass() != String.class ? (byte) 0 : getOutOfDetectionRangeFlag((String) value);
        if (timeIndex != -1) {
            // An unchanged value causes no write, no user stamp and no table event.
            if (MathUtils.equals(array.getValue(timeIndex), newValue))
                return;
            array.setValue(timeIndex, newValue);
            array.setOutOfDetectionRange(timeIndex, detectionOutOfRange);
        } else {
            // Reaching this branch means no array index exists, which isCellEditable allows only
            // in NORMAL view.
            assert allTransferredTimes == null;
            long time = times[row];
            // Clearing a cell that has no value adds nothing to the array.
            if (Float.isNaN(newValue))
                return;
            if (!array.getTimeStep().isValidTime(time))
                return;
            array.putValue(time, newValue);
            timeIndex = array.indexOfTime(time);
            array.setOutOfDetectionRange(timeIndex, detectionOutOfRange);
            // An edit on the last row notifies the times listener, with a null event.
            if (row == times.length - 1)
                timesChangedActionListener.actionPerformed(null);
        }
        afterEdit(array, timeIndex);
        fireTableCellUpdated(row, column);
    }

    /**
     * The value is cast to String here; Byte.MIN_VALUE from getFlagSource means the text matched
     * no flag source, and the edit is dropped.
     */
    private void setFlagSource(TimeSeriesArray array, int timeIndex, byte columnFlagSourceStorageKey, Object value) {
        byte flagSource = tableOptions.getFlagSource((String) value);
        if (flagSource == Byte.MIN_VALUE)
            return;
        if (array.getColumnFlagSource(timeIndex, columnFlagSourceStorageKey) == flagSource)
            return;
        array.setColumnFlagSource(timeIndex, columnFlagSourceStorageKey, flagSource);
        afterEdit(array, timeIndex);
    }

    private void setComment(TimeSeriesArray array, int timeIndex, Object value) {
        // Blank or whitespace-only input becomes null so the comment is removed, and an unchanged
        // comment skips the stamp and the listeners.
        String comment = value == null? null : TextUtils.trimToNull(value.toString());
        if (TextUtils.equals(comment, array.getComment(timeIndex)))
            return;
        array.setComment(timeIndex, comment);
        afterEdit(array, timeIndex);
    }

    /**
     * Stamps the current user and the manual value source on the single edited time, compared
     * against the backup clone found by header, then notifies the change listeners.
     */
    private void afterEdit(TimeSeriesArray array, int timeIndex) {
        TimeSeriesUtils.setUserAndValueSourceForManualChanged(array, originalChangedTimeSeriesArrays.get(array.getHeader()),
                Period.create(array.getTime(timeIndex)), SystemUtils.getUserDisplayName());
        changeListeners.fire(array);
    }

    /**
     * Returns number from given string. If string does not make sense, returns {@link Float#NaN}
     *
     * @param value to parse
     * @return parsed number, or {@link Float#NaN} if string does not make sense
     */
    private static float parseNumber(Object value) {
        // A Number is converted directly and anything else is cast to String; "<0.5" strips the
        // marker and parses 0.5, while "?" gives NaN.
        if (value == null)
            return Float.NaN;
        if (value instanceof Number)
            return ((Number) value).floatValue();
        String text = (String) value;
        final byte outOfDetectionRangeFlag = getOutOfDetectionRangeFlag(text);
        if (outOfDetectionRangeFlag == 3)
            return Float.NaN;
        if (outOfDetectionRangeFlag != 0)
            text = text.substring(1);
        try {
            return TextUtils.parseFloat(text, TextUtils.getDecimalSeparator());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /**
     * Reads only the first character: '<' gives 1, '>' gives 2, '?' gives 3 (turned into NaN by
     * parseNumber), and anything else, including an empty string, gives 0.
     */
    private static byte getOutOfDetectionRangeFlag(String text) {
        if (text.isEmpty())
            return 0;
        final char c = text.charAt(0);
        if (c == '<')
            return 1;
        if (c == '>')
            return 2;
        if (c == '?')
            return 3;
        return 0;
    }

    /**
     * containsSame keeps this to one backup per array: the first edit stores a clone in
     * originalChanged and the live array in changed, and later edits return at once.
     */
    private void backup(TimeSeriesArray array) {
        if (changedTimeSeriesArrays.containsSame(array))
            return;
        originalChangedTimeSeriesArrays.add(array.clone());
        changedTimeSeriesArrays.add(array);
    }

    @Override public int getRowCount() {
        if (allTransferredTimes != null)
            return allTransferredTimes.length;
        return times.length;
    }

    @Override public String getColumnName(int column) {
        return TableModelUtils.getColumnName(column);
    }

    @Override public boolean isCellEditable(int row, int column) {
        ColumnType type = columnTypes[column];
        final ArraySection section = columnSections[column];
        final TimeSeriesArray array = section.timeSeriesArray;
        // A cell is editable only when it has a value or a time on the array's time step where one
        // can be inserted; in non-normal views only cells with an existing value qualify.
        if (getTime(row, section, array) == Long.MIN_VALUE)
            return false;
        return tableOptions.isColumnEditable(array, type, columnFlagSourceColumnIndices[column]);
    }

    private long getTime(int row, ArraySection section, TimeSeriesArray array) {
        int timeIndex = section.getTimeIndex(row);
        if (timeIndex != -1)
            return array.getTime(timeIndex);
        if (allTransferredTimes != null)
            return Long.MIN_VALUE;
        long time = times[row];
        if (!array.getTimeStep().isValidTime(time))
            return Long.MIN_VALUE;
        return time;
    }

    /**
     * Returns 0 unless the header is a FEWS header whose parameter group has a datum and whose
     * location z is a number; the z is converted to display units when the header uses them and a
     * conversion exists, so it matches the displayed values.
     */
    private static float getGlobalZCoordinateOfLocalDatum(TimeSeriesHeader header) {
        if (!(header instanceof FewsTimeSeriesHeader))
            return 0f;
        final FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
        if (!(fewsHeader.getParameter()).getGroup().hasDatum())
            return 0f;
        final float zCoordinate = (float) fewsHeader.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
        if (Float.isNaN(zCoordinate))
            return 0f;
        if (!fewsHeader.isDisplayUnitUsed())
            return zCoordinate;
        final UnitConversion displayUnitConversion = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
        if (displayUnitConversion == null)
            return zCoordinate;
        return displayUnitConversion.convert(zCoordinate);
    }

    /**
     * An overrule of TRUE means the global datum, so the method returns false for it; null defers
     * to datumLocal.
     */
    private boolean isLocalDatum(int arrayIndex) {
        if (overrulingGlobalDatum[arrayIndex] != null)
            return !overrulingGlobalDatum[arrayIndex];
        return datumLocal;
    }

    /**
     * Fires no table event; the change applies to later reads, statistics strings and edits.
     */
    public void setDatumLocal(boolean datumLocal) {
        this.datumLocal = datumLocal;
    }

    /**
     * A no-op when neither setting changes; otherwise sections are rebuilt before the columns,
     * statistics are marked dirty because the sections are new, and the structure event makes the
     * JTable rebuild its columns.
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
     * Rows past the end return Long.MAX_VALUE rather than failing.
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

    /**
     * In NORMAL view this is the row's real time; in other views it is the time mapped onto
     * transferPeriod.
     */
    public long getTransferredTime(int row) {
        if (allTransferredTimes == null)
            return times[row];
        return allTransferredTimes[row];
    }

    /**
     * Each statistic getter refreshes the cache first when it is dirty, shows NaN as a single
     * space and shifts the value like getValueAt does under the global datum.
     */
    public String getMeanColumnValue(int column) {
        if (statisticsDirty)
            updateStatistics();
        ArraySection section = columnSections[column];
        float value = section.mean;
        if (Float.isNaN(value))
            return " ";
        if (!isLocalDatum(section.arrayIndex))
            value = (float) (value + localDatums[section.arrayIndex]);
        return format(value, decimalCounts[section.arrayIndex]);
    }

    public String getMinColumnValue(int column) {
        if (statisticsDirty)
            updateStatistics();
        ArraySection section = columnSections[column];
        float value = section.min;
        if (Float.isNaN(value))
            return " ";
        if (!isLocalDatum(section.arrayIndex))
            value = (float) (value + localDatums[section.arrayIndex]);
        return format(value, decimalCounts[section.arrayIndex]);
    }

    public String getMaxColumnValue(int column) {
        if (statisticsDirty)
            updateStatistics();
        ArraySection section = columnSections[column];
        float value = section.max;
        if (Float.isNaN(value))
            return " ";
        if (!isLocalDatum(section.arrayIndex))
            value = (float) (value + localDatums[section.arrayIndex]);
        return format(value, decimalCounts[section.arrayIndex]);
    }

    public String getSumColumnValue(int column) {
        if (statisticsDirty)
            updateStatistics();
        ArraySection section = columnSections[column];
        float value = section.sum;
        if (Float.isNaN(value))
            return " ";
        // Every one of the n summed values carries the datum shift, so the sum shifts by n times
        // the datum; a sum of 6.0 over 3 values with datum 10.0 shows as 36.0.
        if (!isLocalDatum(section.arrayIndex))
            value = (float) (value + localDatums[section.arrayIndex] * section.nonMissingValueCount);
        return format(value, decimalCounts[section.arrayIndex]);
    }

    public TimeSeriesTableViewMode getViewMode() {
        return viewMode;
    }

    /**
     * These flags are fixed in the constructor from the row times and are not recomputed after a
     * view change.
     */
    public boolean isOnlyOnTheSecond() {
        return onlyOnTheSecond;
    }

    public boolean isOnlyOnTheMinute() {
        return onlyOnTheMinute;
    }

    public boolean isOnlyOnTheHour() {
        return onlyOnTheHour;
    }

    public TimeSeriesArrays getTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    public TableOptions getTableOptions() {
        return tableOptions;
    }
}

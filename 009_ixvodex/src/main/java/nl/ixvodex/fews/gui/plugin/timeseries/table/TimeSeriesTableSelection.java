/*
 * Records a JTable cell selection as series and times rather than view indices, so that apply can
 * map it back to view rows and columns. The state is a set of parallel per-entry arrays (series,
 * period, column type, flag source column index) plus a lead time. capture reads the row and
 * column selection models on the event dispatch thread and splits the rows into contiguous ranges.
 * For a selection of more than one cell it appends an anchor entry and then a lead entry as the
 * last two slots. The for... and afterReloadFromDatastore methods derive new instances when the
 * shown series or the time change, and NONE stands for no selection.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesModifierUtils;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Entry i of the four arrays describes one selected block: one column over the period from its
 * first to its last row. Entries from capture are ordered column by column, then row range by row
 * range, with the anchor and lead appended when more than one cell is selected. Every derive
 * method returns a new instance, this, or NONE.
 */
@Immutable
public final class TimeSeriesTableSelection implements None {
    /**
     * Shared empty selection with lead time Long.MIN_VALUE; isNone tests identity with it, so
     * other empty instances are not none.
     */
    public static final TimeSeriesTableSelection NONE = new TimeSeriesTableSelection();
    private final TimeSeriesArray[] arrays;
    private final Period[] periods;
    private final ColumnType[] columnTypes;
    private final int[] flagSourceColumnIndices;
    /**
     * Long.MIN_VALUE means there is no lead time; an entry-less selection with a real lead time
     * still selects that time's row in apply.
     */
    private final long leadTime;

    @NoneConstructor(ReferencesOtherNones.NO)
    private TimeSeriesTableSelection() {
        this.arrays = Clasz.get(TimeSeriesArray.class).emptyArray();
        this.periods = Clasz.get(Period.class).emptyArray();
        this.columnTypes = Clasz.get(ColumnType.class).emptyArray();
        this.flagSourceColumnIndices = Clasz.ints.emptyArray();
        leadTime = Long.MIN_VALUE;
    }

    public TimeSeriesTableSelection(TimeSeriesArray[] arrays, Period[] periods, ColumnType[] columnTypes, int[] flagSourceColumnIndices, long leadTime) {
        // All four arrays must be non-null and equally long, and the object arrays must hold no
        // nulls, because entry i is read across all of them at the same index.
        Arguments.require.notNull(arrays)
                .notContainsNull(arrays)
                .notNull(periods)
                .notContainsNull(periods)
                .notNull(columnTypes)
                .notContainsNull(columnTypes)
                .notNull(flagSourceColumnIndices)
                .equals(arrays.length, periods.length)
                .equals(arrays.length, columnTypes.length)
                .equals(arrays.length, flagSourceColumnIndices.length);
        this.arrays = ObjectUtils.unsafe(arrays);
        this.periods = ObjectUtils.unsafe(periods);
        this.columnTypes = ObjectUtils.unsafe(columnTypes);
        this.flagSourceColumnIndices = ObjectUtils.unsafe(flagSourceColumnIndices);
        this.leadTime = leadTime;
    }

    void apply(JTable table, TimeSeriesTableModel tableModel) {
        ListSelectionModel rowSelectionModel = table.getSelectionModel();
        ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
        // Clearing both models first makes the result exactly this selection rather than a union
        // with what the table already had.
        rowSelectionModel.clearSelection();
        columnSelectionModel.clearSelection();
        // With no entries only the lead time is restored, as a single selected row.
        if (arrays.length == 0) {
            final int modelRow = tableModel.getRowIndex(leadTime);
            // A negative model row (the time is not in the table) is passed on unconverted, since
            // conversion through a row sorter expects an existing model row.
            final int row = modelRow < 0 ? modelRow : table.convertRowIndexToView(modelRow);
            rowSelectionModel.addSelectionInterval(row, row);
        } else {
            for (int i = 0; i < arrays.length; i++) {
                TimeSeriesArray array = arrays[i];
                Period period = periods[i];
                // Each entry adds the view rows of its period's start and end in its series, then
                // the one column matching its series, start time, column type and flag index. Row
                // and column selections are independent, so every selected row is shown selected
                // in every selected column.
                rowSelectionModel.addSelectionInterval(table.convertRowIndexToView(tableModel.getRowIndex(array, period.getStartTime())), table.convertRowIndexToView(tableModel.getRowIndex(array, period.getEndTime())));
                final int column = table.convertColumnIndexToView(tableModel.getColumnIndex(array, period.getStartTime(), columnTypes[i], flagSourceColumnIndices[i]));
                columnSelectionModel.addSelectionInterval(column, column);
            }
        }
        // Anchor before lead, mirroring the order in which capture stores them in the last two
        // slots.
        applyAnchor(table, tableModel, rowSelectionModel, columnSelectionModel);
        applyLead(table, tableModel, rowSelectionModel, columnSelectionModel);
    }

    /**
     * Uses the second-to-last entry as the anchor. It is skipped for two or fewer entries: a
     * single-cell capture stores one entry, while a multi-cell capture stores at least one block
     * plus anchor and lead.
     */
    private void applyAnchor(JTable table, TimeSeriesTableModel tableModel, ListSelectionModel rowSelectionModel, ListSelectionModel columnSelectionModel) {
        if (arrays.length <= 2) {
            return;
        }
        int index = arrays.length - 2;
        TimeSeriesArray array = arrays[index];
        Period period = periods[index];
        rowSelectionModel.setAnchorSelectionIndex(table.convertRowIndexToView(tableModel.getRowIndex(array, period.getStartTime())));
        columnSelectionModel.setAnchorSelectionIndex(table.convertColumnIndexToView(tableModel.getColumnIndex(array, period.getStartTime(), columnTypes[index], flagSourceColumnIndices[index])));
    }

    /**
     * Same as applyAnchor but with the last entry, which holds the lead.
     */
    private void applyLead(JTable table, TimeSeriesTableModel tableModel, ListSelectionModel rowSelectionModel, ListSelectionModel columnSelectionModel) {
        if (arrays.length <= 2) {
            return;
        }
        int index = arrays.length - 1;
        TimeSeriesArray array = arrays[index];
        Period period = periods[index];
        rowSelectionModel.setLeadSelectionIndex(table.convertRowIndexToView(tableModel.getRowIndex(array, period.getStartTime())));
        columnSelectionModel.setLeadSelectionIndex(table.convertColumnIndexToView(tableModel.getColumnIndex(array, period.getStartTime(), columnTypes[index], flagSourceColumnIndices[index])));
    }

    /**
     * Returns -1 when there are no entries or when the last entry spans a positive duration.
     * Otherwise it returns the view row of that entry's start, which for a captured selection is
     * the lead cell's row.
     */
    public int getLeadRow(JTable table, TimeSeriesTableModel tableModel) {
        if (arrays.length == 0) {
            return -1;
        }
        int index = arrays.length - 1;
        TimeSeriesArray array = arrays[index];
        Period period = periods[index];
        if (period.getDuration() > 0) {
            return -1;
        }
        return table.convertRowIndexToView(tableModel.getRowIndex(array, period.getStartTime()));
    }

    /**
     * Same rules as getLeadRow, giving the view column of the last entry; note the table model
     * comes before the table here.
     */
    public int getLeadColumn(TimeSeriesTableModel tableModel, JTable table) {
        if (arrays.length == 0) {
            return -1;
        }
        int index = arrays.length - 1;
        TimeSeriesArray array = arrays[index];
        Period period = periods[index];
        if (period.getDuration() > 0) {
            return -1;
        }
        return table.convertColumnIndexToView(tableModel.getColumnIndex(array, period.getStartTime(), columnTypes[index], flagSourceColumnIndices[index]));
    }

    @Nullable
    public TimeSeriesArray getLeadTimeSeriesArray() {
        // Returns null for NONE and for selections that hold only a lead time.
        return arrays.length == 0 ? null : arrays[arrays.length - 1];
    }

    public long getLeadTime() {
        return leadTime;
    }

    /**
     * Must run on the event dispatch thread; returns NONE when no column or no row is selected.
     * For example, columns {1,3} with rows {0..2, 5} give four entries: col1 0..2, col1 5, col3
     * 0..2 and col3 5. Anchor and lead then make six.
     */
    static TimeSeriesTableSelection capture(JTable table, TimeSeriesTableModel tableModel, ListSelectionModel rowSelectionModel, TableColumnModel columnModel) {
        assert ThreadUtils.isEventDispatchThread();
        int[] selectedColumns = columnModel.getSelectedColumns();
        if (selectedColumns.length == 0) {
            return NONE;
        }
        IntRange[] selectedRowRanges = getSelectedRows(rowSelectionModel);
        if (selectedRowRanges.length == 0) {
            return NONE;
        }
        // Anchor and lead are kept only when more than one cell is selected: several columns, or
        // rows whose min and max differ, including rows with gaps between them.
        boolean addAnchorAndLead = selectedColumns.length > 1 || rowSelectionModel.getMinSelectionIndex() != rowSelectionModel.getMaxSelectionIndex();
        int newSize = selectedRowRanges.length * selectedColumns.length;
        if (addAnchorAndLead) {
            newSize += 2;
        }
        TimeSeriesArray[] arrays = new TimeSeriesArray[newSize];
        Period[] periods = new Period[newSize];
        ColumnType[] columnTypes = new ColumnType[newSize];
        int[] flagSourceColumnIndices = new int[newSize];
        int index = 0;
        for (int viewIndex : selectedColumns) {
            int modelIndex = table.convertColumnIndexToModel(viewIndex);
            for (IntRange rowRange : selectedRowRanges) {
                // Each view row end is mapped to the model separately; with a sorted table the
                // mapped ends can swap order, so min and max keep start before end.
                int a = table.convertRowIndexToModel(rowRange.getMinInt());
                int b = table.convertRowIndexToModel(rowRange.getMaxInt());
                add(arrays, periods, columnTypes, flagSourceColumnIndices, index++, tableModel, Math.min(a, b), Math.max(a, b), modelIndex);
            }
        }
        if (addAnchorAndLead) {
            int anchorColumnIndex = columnModel.getSelectionModel().getAnchorSelectionIndex();
            // A model without an anchor (-1) falls back to the first selected column and the first
            // range's top row. The lead likewise falls back to the last column and the last
            // range's bottom row.
            if (anchorColumnIndex == -1) {
                anchorColumnIndex = selectedColumns[0];
            }
            int anchorRowIndex = rowSelectionModel.getAnchorSelectionIndex();
            if (anchorRowIndex == -1) {
                anchorRowIndex = selectedRowRanges[0].getMinInt();
            }
            // The anchor goes in the slot after the blocks and the lead in the final slot;
            // applyAnchor, applyLead, getLeadRow and getLeadColumn read them there.
            addLeadOrAnchor(tableModel, arrays, periods, columnTypes, flagSourceColumnIndices, index, table.convertColumnIndexToModel(anchorColumnIndex), table.convertRowIndexToModel(anchorRowIndex));
            index++;

            int leadColumnIndex = columnModel.getSelectionModel().getLeadSelectionIndex();
            if (leadColumnIndex == -1) {
                leadColumnIndex = selectedColumns[selectedColumns.length - 1];
            }
            int leadRowIndex = rowSelectionModel.getLeadSelectionIndex();
            if (leadRowIndex == -1) {
                leadRowIndex = selectedRowRanges[selectedRowRanges.length - 1].getMaxInt();
            }
            addLeadOrAnchor(tableModel, arrays, periods, columnTypes, flagSourceColumnIndices, index, table.convertColumnIndexToModel(leadColumnIndex), table.convertRowIndexToModel(leadRowIndex));
        }
        // periods is never empty here, so this is the lead entry's start, or the single block's
        // start when no anchor and lead were added.
        long leadTime = periods.length > 0 ? periods[periods.length - 1].getStartTime() : Long.MIN_VALUE;
        return new TimeSeriesTableSelection(arrays, periods, columnTypes, flagSourceColumnIndices, leadTime);
    }

    /**
     * Stores the cell at the given model row and column as a one-row entry when its time lies
     * inside a block stored so far. Otherwise it stores an instant at the first entry's start time
     * in the same column. For example, an anchor row outside every block becomes an instant at
     * periods[0]'s start.
     */
    private static void addLeadOrAnchor(TimeSeriesTableModel tableModel, TimeSeriesArray[] arrays, Period[] periods, ColumnType[] columnTypes, int[] flagSourceColumnIndices, int insertAt, int columnIndex, int rowIndex) {
        if (isTimeWithinPeriods(periods, tableModel.getTime(rowIndex, columnIndex))) {
            add(arrays, periods, columnTypes, flagSourceColumnIndices, insertAt, tableModel, rowIndex, rowIndex, columnIndex);
        } else {
            addForTime(arrays, periods, columnTypes, flagSourceColumnIndices, insertAt, tableModel, getEarliestTime(periods), columnIndex);
        }
    }

    /**
     * Returns the first entry's start (first column, first row range), not a minimum computed over
     * the entries; returns Long.MIN_VALUE when there are none.
     */
    private static long getEarliestTime(Period[] periods) {
        if (periods.length == 0) {
            return Long.MIN_VALUE;
        }
        return periods[0].getStartTime();
    }

    /**
     * Only checks the slots before the last two. During capture those two are the anchor and lead
     * slots, still null or holding the anchor, so they are never dereferenced. The column is
     * ignored: any block whose period contains the time counts.
     */
    private static boolean isTimeWithinPeriods(Period[] periods, long time) {
        for (int i = 0; i < periods.length - 2; i++) {
            if (periods[i].contains(time)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the selection between the min and max index into contiguous ranges; from holds the
     * start of the current run, or -1 inside a gap. Example with {2,3,5} selected: i=3 extends the
     * run from 2, i=4 closes [2,3] and sets from to -1, and i=5 starts a run at 5. The final add
     * then closes [5,5]. The max index is itself selected, so from is not -1 at the end.
     */
    private static IntRange[] getSelectedRows(ListSelectionModel rowSelectionModel) {
        int minIndex = rowSelectionModel.getMinSelectionIndex();
        if (minIndex == -1) {
            return IntRange.clasz.emptyArray();
        }

        int maxIndex = rowSelectionModel.getMaxSelectionIndex();
        if (minIndex == maxIndex) {
            return new IntRange[]{IntRange.create(minIndex, maxIndex)};
        }

        List<IntRange> ranges = new ArrayList<IntRange>();
        int from = minIndex;
        for (int i = minIndex + 1; i <= maxIndex; i++) {
            if (rowSelectionModel.isSelectedIndex(i)) {
                if (from == -1) {
                    from = i;
                }
            } else {
                if (from != -1) {
                    ranges.add(IntRange.create(from, i - 1));
                }
                from = -1;
            }
        }
        ranges.add(IntRange.create(from, maxIndex));
        return IntRange.clasz.newArrayFrom(ranges);
    }

    /**
     * Fills slot index with the model column's series, column type and flag source index. Its
     * period runs between the model times of the two model rows in that column.
     */
    private static void add(TimeSeriesArray[] arrays, Period[] periods, ColumnType[] columnTypes, int[] flagSourceColumnIndices, int index, TimeSeriesTableModel tableModel, int fromModelRowIndex, int endModelRowIndex, int modelIndex) {
        arrays[index] = tableModel.getTimeSeriesArray(modelIndex);
        columnTypes[index] = tableModel.getColumnType(modelIndex);
        flagSourceColumnIndices[index] = tableModel.getFlagSourceColumnIndex(modelIndex);
        long startTime = tableModel.getTime(fromModelRowIndex, modelIndex);
        long endTime = tableModel.getTime(endModelRowIndex, modelIndex);
        periods[index] = new Period(startTime, endTime);
    }

    /**
     * Like add, but the period is the single instant time and no row is looked up.
     */
    private static void addForTime(TimeSeriesArray[] arrays, Period[] periods, ColumnType[] columnTypes, int[] flagSourceColumnIndices, int index, TimeSeriesTableModel tableModel, long time, int modelIndex) {
        arrays[index] = tableModel.getTimeSeriesArray(modelIndex);
        columnTypes[index] = tableModel.getColumnType(modelIndex);
        flagSourceColumnIndices[index] = tableModel.getFlagSourceColumnIndex(modelIndex);
        periods[index] = Period.create(time);
    }

    public Period getPeriod() {
        // Joins every entry's period, including the anchor and lead slots.
        return Period.join(periods);
    }

    public Period[] getPeriods() {
        // Returns a clone so callers cannot change this instance's array; the Period objects
        // themselves are shared.
        return periods.clone();
    }

    /**
     * Returns the distinct series by reference, in order of first appearance, since one series
     * repeats once per row range and in the anchor and lead slots. An empty selection gives an
     * empty collection created for FewsTimeSeriesHeader.
     */
    public TimeSeriesArrays getTimeSeriesArrays() {
        if (arrays.length == 0) {
            return new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
        }
        if (arrays.length == 1) {
            return new TimeSeriesArrays(new TimeSeriesArray[]{arrays[0]});
        }
        TimeSeriesArray[] uniqueArrays = new TimeSeriesArray[arrays.length];
        int unique = 0;
        for (TimeSeriesArray array : arrays) {
            // Does a linear reference search over the unique prefix found so far.
            if (ObjectArrayUtils.indexOfReference(uniqueArrays, 0, unique, array) == -1) {
                uniqueArrays[unique++] = array;
            }
        }
        return new TimeSeriesArrays(TimeSeriesArray.clasz.resizeArray(uniqueArrays, unique));
    }

    /**
     * True only when there is at least one entry and every entry holds the same series object;
     * distinct objects with equal headers count as different.
     */
    public boolean containsSingleTimeSeries() {
        if (arrays.length == 0) {
            return false;
        }
        if (arrays.length == 1) {
            return true;
        }
        TimeSeriesArray first = arrays[0];
        for (int i = 1; i < arrays.length; i++) {
            if (arrays[i] != first) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("ReuseOfLocalVariable")
    public TimeSeriesTableSelection afterReloadFromDatastore(TimeSeriesArrays arrays) {
        if (this == NONE) {
            return this;
        }
        int resultIndex = 0;
        TimeSeriesArray[] resultArrays = new TimeSeriesArray[this.arrays.length];
        Period[] resultPeriods = new Period[this.arrays.length];
        ColumnType[] resultColumnTypes = new ColumnType[this.arrays.length];
        int[] resultSourceColumnIndices = new int[this.arrays.length];
        for (int i = 0; i < this.arrays.length; i++) {
            TimeSeriesArray lookupArray = arrays.get(this.arrays[i].getHeader());
            if (lookupArray != null) {
                resultArrays[resultIndex] = lookupArray;
                resultPeriods[resultIndex] = this.periods[i];
                resultColumnTypes[resultIndex] = columnTypes[i];
                resultSourceColumnIndices[resultIndex] = flagSourceColumnIndices[i];
                resultIndex++;
            }
        }
        // NONE only when no entry survives and there is no lead time; with a lead time an
        // entry-less selection is kept, so apply can still select that time's row.
        if (resultIndex == 0 && leadTime == Long.MIN_VALUE) {
            return NONE;
        }

        // Trim the result arrays to the entries kept.
        resultArrays = TimeSeriesArray.clasz.resizeArray(resultArrays, resultIndex);
        resultPeriods = Period.clasz.resizeArray(resultPeriods, resultIndex);
        resultColumnTypes = ColumnType.clasz.resizeArray(resultColumnTypes, resultIndex);
        resultSourceColumnIndices = Clasz.ints.resizeArray(resultSourceColumnIndices, resultIndex);
        return new TimeSeriesTableSelection(resultArrays, resultPeriods, resultColumnTypes, resultSourceColumnIndices, leadTime);
    }

    public TimeSeriesTableSelection forSeriesAndTime(TimeSeriesArray timeSeriesArray, long time) {
        // A single series at one instant; time becomes both the lead time and every entry's
        // period.
        return forSeriesAndTime(new TimeSeriesArrays(timeSeriesArray), time, Period.create(time));
    }

    public TimeSeriesTableSelection forSeries(TimeSeriesArray timeSeriesArray) {
        return forSeries(new TimeSeriesArrays(timeSeriesArray));
    }

    public TimeSeriesTableSelection forSeries(TimeSeriesArrays timeSeriesArrays) {
        // Keeps this selection's lead time; the null period tells forSeriesAndTime to keep the
        // periods copied from existing entries.
        return forSeriesAndTime(timeSeriesArrays, leadTime, null);
    }

    public TimeSeriesTableSelection forSeriesAndTime(TimeSeriesArrays timeSeriesArrays, long leadTime) {
        // Every entry's period becomes the instant at leadTime.
        return forSeriesAndTime(timeSeriesArrays, leadTime, Period.create(leadTime));
    }

    /**
     * Rebuilds the selection for a new set of series whose last one is the lead. Entries of series
     * still present, other than the new lead, are kept with the looked-up series. Each series not
     * yet covered copies every entry of this selection's current lead series, and a copy of the
     * last written entry closes the result as the lead. A non-null period replaces every entry's
     * period; null keeps the copied ones.
     */
    public TimeSeriesTableSelection forSeriesAndTime(TimeSeriesArrays timeSeriesArrays, long leadTime, @Nullable Period period) {
        if (timeSeriesArrays.isEmpty() && leadTime == Long.MIN_VALUE) {
            return NONE;
        }
        if (isEmpty() || timeSeriesArrays.isEmpty()) {
            // With nothing to carry over, fresh entries are built by create.
            return create(timeSeriesArrays, leadTime, period);
        }
        TimeSeriesArray thisLeadSeries = arrays[arrays.length - 1];
        TimeSeriesArray newLeadSeries = timeSeriesArrays.get(timeSeriesArrays.size() - 1);
        // Returns this when nothing changed: same series per areArraysSame, same lead series
        // object and lead time, and no new period.
        if (TimeSeriesModifierUtils.areArraysSame(timeSeriesArrays, getTimeSeriesArrays()) && thisLeadSeries == newLeadSeries && this.leadTime == leadTime && period == null) {
            return this;
        }

        HashSet<TimeSeriesHeader> existingHeaders = new HashSet<>();
        // Counts the entries to keep and gathers their headers; entries resolving to the new lead
        // are not counted, leaving the lead to the copy loop below.
        int maxSize = getExistingArraysExceptLead(timeSeriesArrays, existingHeaders);
        int newArrayCount = timeSeriesArrays.size() - existingHeaders.size();
        TimeSeriesArray lastArray = arrays[arrays.length - 1];
        int lastArrayCount = ObjectArrayUtils.countReference(arrays, lastArray);
        assert lastArrayCount >= 1;
        // Example: entries A,B,B with lead B (lastArrayCount 2) and new series A',C with C as
        // lead. There is one kept entry for A' and newArrayCount is 2-1=1, so maxSize is 1 + 1*2 +
        // 1 = 4: A', C, C, then the closing copy of C.
        maxSize += newArrayCount * lastArrayCount;
        maxSize += 1; // For new lead array
        TimeSeriesArray[] newTimeSeriesArrays = new TimeSeriesArray[maxSize];
        Period[] newPeriods = new Period[maxSize];
        ColumnType[] newColumnTypes = new ColumnType[maxSize];
        int[] newFlagSourceColumnIndices = new int[maxSize];
        int index = 0;
        TimeSeriesArray newLeadArray = timeSeriesArrays.get(timeSeriesArrays.size() - 1);
        for (int i = 0; i < arrays.length; i++) {
            TimeSeriesArray lookupArray = timeSeriesArrays.get(arrays[i].getHeader());
            // Looked up by header so that reloaded objects replace the old ones; skipped when the
            // lookup gives the new lead.
            if (lookupArray != null && lookupArray != newLeadArray) {
                newTimeSeriesArrays[index] = lookupArray;
                newPeriods[index] = period == null ? periods[i] : period;
                newColumnTypes[index] = columnTypes[i];
                newFlagSourceColumnIndices[index] = flagSourceColumnIndices[i];
                index++;
            }
        }
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            // An uncovered series takes the layout of the old lead series: one entry per slot
            // holding it, with that slot's column type and flag index, and its period when period
            // is null.
            if (!existingHeaders.contains(array.getHeader())) {
                for (int k = 0; k < arrays.length; k++) {
                    if (arrays[k] == lastArray) {
                        newTimeSeriesArrays[index] = array;
                        newPeriods[index] = period == null ? periods[k] : period;
                        newColumnTypes[index] = columnTypes[k];
                        newFlagSourceColumnIndices[index] = flagSourceColumnIndices[k];
                        index++;
                    }
                }
            }
        }
        // Duplicates the last written entry into the final slot, so the last new series sits where
        // getLeadTimeSeriesArray and apply read the lead.
        newTimeSeriesArrays[index] = newTimeSeriesArrays[index - 1];
        newPeriods[index] = newPeriods[index - 1];
        newColumnTypes[index] = newColumnTypes[index - 1];
        newFlagSourceColumnIndices[index] = newFlagSourceColumnIndices[index - 1];
        index++;

        // Checks that the size counted above matches the number of entries written.
        assert newTimeSeriesArrays.length == index;
        return new TimeSeriesTableSelection(newTimeSeriesArrays, newPeriods, newColumnTypes, newFlagSourceColumnIndices, leadTime);
    }

    /**
     * Returns how many entries, not distinct series, resolve by header to a new series other than
     * the new lead. Those headers are added to existingHeaders, an out parameter.
     */
    private int getExistingArraysExceptLead(TimeSeriesArrays timeSeriesArrays, HashSet<TimeSeriesHeader> existingHeaders) {
        int maxSize = 0;
        TimeSeriesArray newLeadArray = timeSeriesArrays.get(timeSeriesArrays.size() - 1);
        for (TimeSeriesArray array : arrays) {
            TimeSeriesArray newArray = timeSeriesArrays.get(array.getHeader());
            if (newArray != null && newArray != newLeadArray) {
                maxSize++;
                existingHeaders.add(newArray.getHeader());
            }
        }
        return maxSize;
    }

    /**
     * One entry per series, all sharing one period, with ColumnType.VALUE and flag source index
     * -1. Without a lead time it uses the start of the series' combined period unless that is
     * Period.NEVER; without a period it uses the instant at the lead time. No series but a lead
     * time gives an entry-less selection holding just that time.
     */
    private static TimeSeriesTableSelection create(TimeSeriesArrays timeSeriesArrays, long leadTime, @Nullable Period period) {
        if (timeSeriesArrays.isEmpty() && leadTime == Long.MIN_VALUE) {
            return NONE;
        }
        final int size = timeSeriesArrays.size();
        TimeSeriesArray[] arrays = new TimeSeriesArray[size];
        Period[] periods = new Period[size];
        ColumnType[] columnTypes = new ColumnType[size];
        int[] flagSourceColumnIndices = new int[size];
        Period arraysPeriod = timeSeriesArrays.getPeriod();
        if (leadTime == Long.MIN_VALUE && arraysPeriod != Period.NEVER) {
            leadTime = arraysPeriod.getStartTime();
        }
        if (period == null) {
            period = Period.create(leadTime);
        }
        for (int i = 0, timeSeriesArraysSize = timeSeriesArrays.size(); i < timeSeriesArraysSize; i++) {
            arrays[i] = timeSeriesArrays.get(i);
            periods[i] = period;
            columnTypes[i] = ColumnType.VALUE;
            flagSourceColumnIndices[i] = -1;
        }
        return new TimeSeriesTableSelection(arrays, periods, columnTypes, flagSourceColumnIndices, leadTime);
    }

    /**
     * Moves every entry, anchor and lead slots included, to the instant leadTime, keeping series,
     * column types and flag indices; Long.MIN_VALUE gives NONE.
     */
    public TimeSeriesTableSelection forTime(long leadTime) {
        if (leadTime == Long.MIN_VALUE) {
            return NONE;
        }
        Period[] periods = new Period[arrays.length];
        Arrays.fill(periods, Period.create(leadTime));
        return new TimeSeriesTableSelection(TimeSeriesArray.clasz.copyOfArray(arrays), periods, ColumnType.clasz.copyOfArray(columnTypes), Clasz.ints.copyOfArray(flagSourceColumnIndices), leadTime);
    }

    /**
     * Compares headers with equals rather than series by reference, so a reloaded series with the
     * same header still matches.
     */
    public boolean containsHeader(TimeSeriesHeader entryHeader) {
        for (TimeSeriesArray array : arrays) {
            if (array.getHeader().equals(entryHeader)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof TimeSeriesTableSelection && fastEquals((TimeSeriesTableSelection) obj);
    }

    /**
     * Series are compared by reference, while periods, column types and flag indices are compared
     * by value, plus the lead time.
     */
    public boolean fastEquals(@Nullable TimeSeriesTableSelection that) {
        if (this == that) return true;
        if (that == null) return false;
        if (!ObjectArrayUtils.referencesEquals(this.arrays, that.arrays)) return false;
        if (!Arrays.equals(this.periods, that.periods)) return false;
        if (!Arrays.equals(this.columnTypes, that.columnTypes)) return false;
        if (!Arrays.equals(this.flagSourceColumnIndices, that.flagSourceColumnIndices)) return false;
        return this.leadTime == that.leadTime;
    }

    /**
     * Lengths must match; only the first max(1, length - 2) entries are compared, skipping the
     * anchor and lead slots, and the lead time is ignored. Length 1 compares its single entry;
     * length 2 compares only the first.
     */
    public boolean equalsIgnoreAnchorAndLead(TimeSeriesTableSelection timeSeriesTableSelection) {
        if (this == timeSeriesTableSelection) return true;
        if (timeSeriesTableSelection == null) return false;
        if (this.arrays.length != timeSeriesTableSelection.arrays.length) return false;
        if (this.arrays.length == 0) return true;
        int max = Math.max(1, this.arrays.length - 2);
        if (!ObjectArrayUtils.referencesEquals(this.arrays, 0, max, timeSeriesTableSelection.arrays, 0, max)) return false;
        if (!ObjectArrayUtils.equals(this.periods, 0, max, timeSeriesTableSelection.periods, 0, max)) return false;
        if (!ObjectArrayUtils.equals(this.columnTypes, 0, max, timeSeriesTableSelection.columnTypes, 0, max)) return false;
        if (!IntArrayUtils.equals(this.flagSourceColumnIndices, 0, max, timeSeriesTableSelection.flagSourceColumnIndices, 0, max)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals whichever fields equals compares.
        return 0;
    }

    /**
     * True for NONE and for lead-time-only selections alike; isNone tells them apart by identity.
     */
    public boolean isEmpty() {
        return arrays.length == 0;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }


}

/*
 * Records which cells of the time-series table are selected, in a form that survives sorting,
 * column moves and data reloads. The record is four parallel arrays (series, time period, column
 * type, flag-source column index) plus a lead time. capture reads the Swing row and column
 * selection models on the event thread and turns view indices into model-level series and times.
 * apply turns such a record back into view selection intervals. The with-style methods (forSeries,
 * forSeriesAndTime, forTime, afterReloadFromDatastore) build new records instead of changing this
 * one.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public final class TimeSeriesTableSelection implements None {
    /**
     * Shared empty selection with no series and Long.MIN_VALUE as lead time; that value means "no
     * time" throughout the class, and isNone tests identity with this instance.
     */
    public static final TimeSeriesTableSelection NONE = new TimeSeriesTableSelection(
            TimeSeriesArray.clasz.emptyArray(),
            Period.clasz.emptyArray(),
            new ColumnType[0],
            Clasz.ints.emptyArray(),
            Long.MIN_VALUE);

    /** Arrays may contain duplicates. */
    private final TimeSeriesArray[] arrays;
    /**
     * Entry i of periods, columnTypes and flagSourceColumnIndices belongs to entry i of arrays, so
     * all four arrays must keep the same length and order. When capture saw an area selection, the
     * last two entries are the anchor cell and then the lead cell.
     */
    private final Period[] periods;
    private final ColumnType[] columnTypes;
    private final int[] flagSourceColumnIndices;
    /**
     * Time of the lead cell, or Long.MIN_VALUE; it can be set while arrays is empty, so a
     * time-only selection is empty but not NONE.
     */
    private final long leadTime;

    public TimeSeriesTableSelection(final TimeSeriesArray[] arrays, final Period[] periods,
                                    final ColumnType[] columnTypes, final int[] flagSourceColumnIndices,
                                    final long leadTime) {
        this.arrays = arrays;
        this.periods = periods;
        this.columnTypes = columnTypes;
        this.flagSourceColumnIndices = flagSourceColumnIndices;
        this.leadTime = leadTime;
    }

    /**
     * Replaces the table's current selection with this record, mapping each entry from model
     * indices back to view indices.
     */
    void apply(final JTable table, final TimeSeriesTableModel model) {
        final ListSelectionModel rowSelectionModel = table.getSelectionModel();
        final ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
        // Both models are cleared first because the entries below are only added, never removed.
        rowSelectionModel.clearSelection();
        columnSelectionModel.clearSelection();
        // With no series, only the row holding leadTime is selected and no column is.
        if (arrays.length == 0) {
            final int modelRowIndex = model.getRowIndex(leadTime);
            // A negative model index is passed on without view conversion.
            final int rowIndex = modelRowIndex < 0 ? modelRowIndex : table.convertRowIndexToView(modelRowIndex);
            rowSelectionModel.addSelectionInterval(rowIndex, rowIndex);
        } else {
            // Each entry selects its start-to-end row span and a single column; the rows and
            // columns of all entries add up to the final selection.
            for (int i = 0; i < arrays.length; i++) {
                final TimeSeriesArray array = arrays[i];
                final Period period = periods[i];
                rowSelectionModel.addSelectionInterval(
                        table.convertRowIndexToView(model.getRowIndex(array, period.getStartTime())),
                        table.convertRowIndexToView(model.getRowIndex(array, period.getEndTime())));
                final int columnIndex = table.convertColumnIndexToView(model.getColumnIndex(
                        array,
                        period.getStartTime(),
                        columnTypes[i],
                        flagSourceColumnIndices[i]));
                columnSelectionModel.addSelectionInterval(columnIndex, columnIndex);
            }
        }

        // Anchor and lead are set last because each addSelectionInterval call in the loop above
        // moves them to the interval just added.
        applyAnchor(table, model, rowSelectionModel, columnSelectionModel);
        applyLead(table, model, rowSelectionModel, columnSelectionModel);
    }

    /**
     * Restores the anchor from the second-to-last entry, which is where capture stores it during
     * an area selection.
     */
    private void applyAnchor(
            final JTable table, final TimeSeriesTableModel model,
            final ListSelectionModel rowSelectionModel, final ListSelectionModel columnSelectionModel) {
        // More than two entries only occurs after an area capture, which adds the anchor and lead
        // entries to at least one cell entry.
        if (arrays.length <= 2) return;
        final int i = arrays.length - 2;
        final TimeSeriesArray array = arrays[i];
        final Period period = periods[i];
        rowSelectionModel.setAnchorSelectionIndex(
                table.convertRowIndexToView(model.getRowIndex(array, period.getStartTime())));
        columnSelectionModel.setAnchorSelectionIndex(
                table.convertColumnIndexToView(
                        model.getColumnIndex(array, period.getStartTime(), columnTypes[i], flagSourceColumnIndices[i])));
    }

    /**
     * Restores the lead from the last entry, which is where capture stores it during an area
     * selection.
     */
    private void applyLead(
            final JTable table, final TimeSeriesTableModel model,
            final ListSelectionModel rowSelectionModel, final ListSelectionModel columnSelectionModel) {
        if (arrays.length <= 2) return;
        final int i = arrays.length - 1;
        final TimeSeriesArray array = arrays[i];
        final Period period = periods[i];
        rowSelectionModel.setLeadSelectionIndex(
                table.convertRowIndexToView(model.getRowIndex(array, period.getStartTime())));
        columnSelectionModel.setLeadSelectionIndex(
                table.convertColumnIndexToView(
                        model.getColumnIndex(array, period.getStartTime(), columnTypes[i], flagSourceColumnIndices[i])));
    }

    /**
     * Returns the view row of the lead entry, or -1 when there is no entry or when the last entry
     * covers a time span rather than a single instant.
     */
    public int getLeadRow(final JTable table, final TimeSeriesTableModel model) {
        if (arrays.length == 0) return -1;
        final int i = arrays.length - 1;
        final TimeSeriesArray array = arrays[i];
        final Period period = periods[i];
        if (period.getDuration() > 0) return -1;
        return table.convertRowIndexToView(model.getRowIndex(array, period.getStartTime()));
    }

    /**
     * Column counterpart of getLeadRow, returning -1 in the same cases.
     */
    public int getLeadColumn(final TimeSeriesTableModel model, final JTable table) {
        if (arrays.length == 0) return -1;
        final int i = arrays.length - 1;
        final TimeSeriesArray array = arrays[i];
        final Period period = periods[i];
        if (period.getDuration() > 0) return -1;
        return table.convertColumnIndexToView(
                model.getColumnIndex(array, period.getStartTime(), columnTypes[i], flagSourceColumnIndices[i]));
    }

    /**
     * The last entry is the lead, or the only cell when the selection is not an area; null when
     * empty.
     */
    public TimeSeriesArray getLeadTimeSeriesArray() {
        return arrays.length == 0 ? null : arrays[arrays.length - 1];
    }

    public long getLeadTime() {
        return leadTime;
    }

    /**
     * Builds a record from the live selection models, must run on the event dispatch thread, and
     * returns NONE when no column or no row is selected.
     */
    static TimeSeriesTableSelection capture(
            final JTable table, final TimeSeriesTableModel model,
            final ListSelectionModel rowSelectionModel,
            final TableColumnModel columnModel) {
        assert EventQueue.isDispatchThread();
        final int[] viewColumnIndices = columnModel.getSelectedColumns();
        if (viewColumnIndices.length == 0) return NONE;
        final IntRange[] viewRowRanges = getSelectedRows(rowSelectionModel);
        if (viewRowRanges.length == 0) return NONE;

        // An area selection means more than one column, or a row selection whose min and max
        // differ; a single cell is not an area.
        final boolean areaSelection = viewColumnIndices.length > 1
                || rowSelectionModel.getMinSelectionIndex() != rowSelectionModel.getMaxSelectionIndex();
        // One entry per pair of selected column and contiguous row range, plus two for anchor and
        // lead. Example: columns 1 and 2 with rows 2-3 and 5-6 give 2*2 + 2 = 6 entries.
        int length = viewColumnIndices.length * viewRowRanges.length;
        if (areaSelection) length += 2;
        final TimeSeriesArray[] arrays = new TimeSeriesArray[length];
        final Period[] periods = new Period[length];
        final ColumnType[] columnTypes = new ColumnType[length];
        final int[] flagSourceColumnIndices = new int[length];

        int index = 0;
        for (final int viewColumnIndex : viewColumnIndices) {
            final int modelColumnIndex = table.convertColumnIndexToModel(viewColumnIndex);
            for (final IntRange viewRowRange : viewRowRanges) {
                // Row ranges are contiguous in the view, but a sorter can reverse their model
                // order, so the ends are converted one by one and then ordered with min and max.
                final int row1 = table.convertRowIndexToModel(viewRowRange.getMinInt());
                final int row2 = table.convertRowIndexToModel(viewRowRange.getMaxInt());
                add(arrays, periods, columnTypes, flagSourceColumnIndices, index++,
                        model, Math.min(row1, row2), Math.max(row1, row2), modelColumnIndex);
            }
        }

        if (areaSelection) {
            // A model without an anchor (-1) falls back to the first selected column and the first
            // selected row.
            int viewAnchorColumnIndex = columnModel.getSelectionModel().getAnchorSelectionIndex();
            if (viewAnchorColumnIndex == -1) viewAnchorColumnIndex = viewColumnIndices[0];
            int viewAnchorRowIndex = rowSelectionModel.getAnchorSelectionIndex();
            if (viewAnchorRowIndex == -1) viewAnchorRowIndex = viewRowRanges[0].getMinInt();
            final int anchorColumnIndex = table.convertColumnIndexToModel(viewAnchorColumnIndex);
            final int anchorRowIndex = table.convertRowIndexToModel(viewAnchorRowIndex);
            add(arrays, periods, columnTypes, flagSourceColumnIndices, index++,
                    model, anchorRowIndex, anchorRowIndex, anchorColumnIndex);

            // A missing lead falls back to the last selected column and the last row of the last
            // range.
            int viewLeadColumnIndex = columnModel.getSelectionModel().getLeadSelectionIndex();
            if (viewLeadColumnIndex == -1) viewLeadColumnIndex = viewColumnIndices[viewColumnIndices.length - 1];
            int viewLeadRowIndex = rowSelectionModel.getLeadSelectionIndex();
            if (viewLeadRowIndex == -1) viewLeadRowIndex = viewRowRanges[viewRowRanges.length - 1].getMaxInt();
            final int leadColumnIndex = table.convertColumnIndexToModel(viewLeadColumnIndex);
            final int leadRowIndex = table.convertRowIndexToModel(viewLeadRowIndex);
            add(arrays, periods, columnTypes, flagSourceColumnIndices, index,
                    model, leadRowIndex, leadRowIndex, leadColumnIndex);
        }

        // The lead time is the start of the last entry: the lead cell for an area, otherwise the
        // single selected cell.
        final long leadTime = periods.length > 0 ? periods[periods.length - 1].getStartTime() : Long.MIN_VALUE;
        return new TimeSeriesTableSelection(
                arrays, periods, columnTypes, flagSourceColumnIndices,
                leadTime);
    }

    /**
     * Splits the row selection into runs of consecutive selected view rows. Example: rows 2, 3, 5
     * and 6 give min 2 and max 6; the gap at 4 closes [2,3] and restarts at 5, and the final add
     * gives [5,6].
     */
    private static IntRange[] getSelectedRows(final ListSelectionModel rowSelectionModel) {
        final int min = rowSelectionModel.getMinSelectionIndex();
        if (min == -1) return IntRange.clasz.emptyArray();
        final int max = rowSelectionModel.getMaxSelectionIndex();
        // A single selected row needs no scan.
        if (min == max) return new IntRange[]{IntRange.create(min, max)};

        final ArrayList<IntRange> ranges = new ArrayList<IntRange>();
        int start = min;
        for (int i = min + 1; i <= max; i++) {
            if (rowSelectionModel.isSelectedIndex(i)) {
                if (start == -1) start = i;
            } else {
                if (start != -1) ranges.add(IntRange.create(start, i - 1));
                start = -1;
            }
        }
        // The max index is always selected, so an open run always exists here to close.
        ranges.add(IntRange.create(start, max));
        return IntRange.clasz.newArrayFrom(ranges);
    }

    /**
     * Fills entry index from model column columnIndex, taking the period from the model times of
     * minRow and maxRow in that column.
     */
    private static void add(
            final TimeSeriesArray[] arrays, final Period[] periods, final ColumnType[] columnTypes,
            final int[] flagSourceColumnIndices,
            final int index, final TimeSeriesTableModel model,
            final int minRow, final int maxRow, final int columnIndex) {
        arrays[index] = model.getTimeSeriesArray(columnIndex);
        columnTypes[index] = model.getColumnType(columnIndex);
        flagSourceColumnIndices[index] = model.getFlagSourceColumnIndex(columnIndex);
        final long startTime = model.getTime(minRow, columnIndex);
        final long endTime = model.getTime(maxRow, columnIndex);
        periods[index] = new Period(startTime, endTime);
    }

    /**
     * Combined period of all entries, as joined by Period.join.
     */
    public Period getPeriod() {
        return Period.join(periods);
    }

    /**
     * Distinct series in order of first appearance, compared by reference, since entries repeat a
     * series once per row range and again for anchor or lead.
     */
    public TimeSeriesArrays getTimeSeriesArrays() {
        if (this.arrays.length == 0)
            return new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
        if (this.arrays.length == 1)
            return new TimeSeriesArrays(new TimeSeriesArray[]{this.arrays[0]});

        final TimeSeriesArray[] arrays = new TimeSeriesArray[this.arrays.length];
        int index = 0;
        for (final TimeSeriesArray array : this.arrays)
            if (ObjectArrayUtils.indexOfReference(arrays, 0, index, array) == -1)
                arrays[index++] = array;
        return new TimeSeriesArrays(TimeSeriesArray.clasz.resizeArray(arrays, index));
    }

    /**
     * True only if every entry refers to the same series object; false when empty.
     */
    public boolean containsSingleTimeSeries() {
        if (arrays.length == 0) return false;
        if (arrays.length == 1) return true;
        final TimeSeriesArray reference = arrays[0];
        for (int i = 1; i < arrays.length; i++)
            if (arrays[i] != reference)
                return false;
        return true;
    }

    /**
     * Swaps each series for the one in updatedArrays with the same header and drops entries whose
     * header is gone; periods, column data and lead time are kept.
     */
    public TimeSeriesTableSelection afterReloadFromDatastore(
            final TimeSeriesArrays updatedArrays) {
        if (this == NONE) return NONE;

        int index = 0;
        final int length = this.arrays.length;
        final TimeSeriesArray[] arrays = new TimeSeriesArray[length];
        final Period[] periods = new Period[length];
        final ColumnType[] columnTypes = new ColumnType[length];
        final int[] flagSourceColumnIndices = new int[length];
        for (int i = 0; i < this.arrays.length; i++) {
            final TimeSeriesArray updatedArray = updatedArrays.get(this.arrays[i].getHeader());
            if (updatedArray == null) continue;
            arrays[index] = updatedArray;
            periods[index] = this.periods[i];
            columnTypes[index] = this.columnTypes[i];
            flagSourceColumnIndices[index] = this.flagSourceColumnIndices[i];
            index++;
        }
        // NONE is only returned when nothing is left and there was no lead time either.
        if (index == 0 && leadTime == Long.MIN_VALUE) return TimeSeriesTableSelection.NONE;
        return new TimeSeriesTableSelection(
                TimeSeriesArray.clasz.resizeArray(arrays, index),
                Period.clasz.resizeArray(periods, index),
                ColumnType.clasz.resizeArray(columnTypes, index),
                Clasz.ints.resizeArray(flagSourceColumnIndices, index),
                leadTime);
    }

    /**
     * Wraps the single series and delegates.
     */
    public TimeSeriesTableSelection forSeriesAndTime(final TimeSeriesArray array, final long time) {
        return forSeriesAndTime(new TimeSeriesArrays(array), time);
    }

    /**
     * Moves the selection to instant time for the given series. Without a current selection, a
     * fresh one is made by create; without a time, the result is NONE.
     */
    public TimeSeriesTableSelection forSeriesAndTime(final TimeSeriesArrays arrays, final long time) {
        if (arrays.isEmpty() && time == Long.MIN_VALUE) return TimeSeriesTableSelection.NONE;
        if (isEmpty()) return create(arrays, time);
        if (time == Long.MIN_VALUE) return TimeSeriesTableSelection.NONE;

        int index = 0;
        final TimeSeriesArray lead = this.getLeadTimeSeriesArray();
        // Upper bound on the entries: every current entry, plus one clone per new series per lead
        // entry. Example: current [A, B, A] with lead A and 3 new series give 3 + 3*2 = 9 slots.
        final int length = this.arrays.length + arrays.size() * ObjectArrayUtils.countReference(this.arrays, lead);
        final TimeSeriesArray[] arrs = new TimeSeriesArray[length];
        final Period[] periods = new Period[length];
        final ColumnType[] columnTypes = new ColumnType[length];
        final int[] flagSourceColumnIndices = new int[length];
        final Period period = Period.create(time);

        // First add all selected time series
        for (int i = 0; i < this.arrays.length; i++) {
            // Current entries are kept only if the new set has a series with the same header, and
            // that series replaces them.
            final TimeSeriesArray array = arrays.get(this.arrays[i].getHeader());
            if (array == null) continue;
            arrs[index] = array;
            periods[index] = period;
            columnTypes[index] = this.columnTypes[i];
            flagSourceColumnIndices[index] = this.flagSourceColumnIndices[i];
            index++;
        }
        final int selectedSeriesCount = index;

        // Then add all other 'clones' of the lead time series
        for (int i = 0, size = arrays.size(); i < size; i++) {
            final TimeSeriesArray array = arrays.get(i);
            // New series already kept in the first loop are not cloned again.
            if (ObjectArrayUtils.indexOfReference(arrs, 0, selectedSeriesCount, array) != -1)
                continue;
            for (int j = 0; j < this.arrays.length; j++) {
                // Each new series copies the column type and flag source of every lead-series
                // entry that matches equals(leadTime, leadTime).
                if (this.arrays[j] == lead && this.periods[j].equals(leadTime, leadTime)) {
                    arrs[index] = array;
                    periods[index] = period;
                    columnTypes[index] = this.columnTypes[j];
                    flagSourceColumnIndices[index] = this.flagSourceColumnIndices[j];
                    index++;
                }
            }
        }
        return new TimeSeriesTableSelection(
                TimeSeriesArray.clasz.resizeArray(arrs, index),
                Period.clasz.resizeArray(periods, index),
                ColumnType.clasz.resizeArray(columnTypes, index),
                Clasz.ints.resizeArray(flagSourceColumnIndices, index),
                time);
    }

    /**
     * Wraps the single series and delegates.
     */
    public TimeSeriesTableSelection forSeries(final TimeSeriesArray array) {
        return forSeries(new TimeSeriesArrays(array));
    }

    /**
     * Like forSeriesAndTime but keeps each entry's own period and lead time, and clones every
     * entry of the lead series whatever its period.
     */
    public TimeSeriesTableSelection forSeries(final TimeSeriesArrays arrays) {
        if (arrays.isEmpty() && leadTime == Long.MIN_VALUE) return TimeSeriesTableSelection.NONE;
        if (isEmpty()) return create(arrays, leadTime);

        int index = 0;
        // Same bound as in forSeriesAndTime, counting entries that refer to the last series.
        final int length = this.arrays.length + arrays.size() * ObjectArrayUtils.countReference(this.arrays, this.arrays[this.arrays.length - 1]);
        final TimeSeriesArray[] arrs = new TimeSeriesArray[length];
        final Period[] periods = new Period[length];
        final ColumnType[] columnTypes = new ColumnType[length];
        final int[] flagSourceColumnIndices = new int[length];

        // First add all selected time series
        for (int i = 0; i < this.arrays.length; i++) {
            final TimeSeriesArray array = arrays.get(this.arrays[i].getHeader());
            if (array == null) continue;
            arrs[index] = array;
            periods[index] = this.periods[i];
            columnTypes[index] = this.columnTypes[i];
            flagSourceColumnIndices[index] = this.flagSourceColumnIndices[i];
            index++;
        }
        final int selectedSeriesCount = index;

        // Then add all other 'clones' of the lead time series
        for (int i = 0, size = arrays.size(); i < size; i++) {
            final TimeSeriesArray array = arrays.get(i);
            if (ObjectArrayUtils.indexOfReference(arrs, 0, selectedSeriesCount, array) != -1)
                continue;
            final TimeSeriesArray lead = this.arrays[this.arrays.length - 1];
            for (int j = 0; j < this.arrays.length; j++) {
                if (this.arrays[j] == lead) {
                    arrs[index] = array;
                    periods[index] = this.periods[j];
                    columnTypes[index] = this.columnTypes[j];
                    flagSourceColumnIndices[index] = this.flagSourceColumnIndices[j];
                    index++;
                }
            }
        }
        // NONE when no current header matched and no new series was cloned.
        if (index == 0) return TimeSeriesTableSelection.NONE;
        return new TimeSeriesTableSelection(
                TimeSeriesArray.clasz.resizeArray(arrs, index),
                Period.clasz.resizeArray(periods, index),
                ColumnType.clasz.resizeArray(columnTypes, index),
                Clasz.ints.resizeArray(flagSourceColumnIndices, index),
                leadTime);
    }

    /**
     * Builds a selection from scratch with one value-column entry per series, all at a single
     * instant.
     */
    private static TimeSeriesTableSelection create(final TimeSeriesArrays arrays, final long leadTime) {
        if (arrays.isEmpty() && leadTime == Long.MIN_VALUE) return TimeSeriesTableSelection.NONE;
        final int size = arrays.size();
        final TimeSeriesArray[] arrs = new TimeSeriesArray[size];
        final Period[] periods = new Period[size];
        final ColumnType[] columnTypes = new ColumnType[size];
        final int[] flagSourceColumnIndices = new int[size];
        // Without a lead time, select the start time of the added time series
        final Period period = arrays.getPeriod();
        long time = leadTime;
        // If the series have no data period (NEVER) and there is no lead time, time stays
        // Long.MIN_VALUE.
        if (time == Long.MIN_VALUE && period != Period.NEVER)
            time = period.getStartTime();
        final Period columnPeriod = Period.create(time);

        for (int i = 0, size1 = arrays.size(); i < size1; i++) {
            arrs[i] = arrays.get(i);
            periods[i] = columnPeriod;
            columnTypes[i] = ColumnType.VALUE;
            // -1 is the flag-source index given to every plain value column made here.
            flagSourceColumnIndices[i] = -1;
        }
        return new TimeSeriesTableSelection(
                arrs,
                periods,
                columnTypes,
                flagSourceColumnIndices,
                time);
    }

    /**
     * Keeps every entry but moves all their periods to the single instant time; Long.MIN_VALUE
     * gives NONE.
     */
    public TimeSeriesTableSelection forTime(final long time) {
        if (time == Long.MIN_VALUE) return NONE;
        final Period[] periods = new Period[arrays.length];
        Arrays.fill(periods, Period.create(time));
        return new TimeSeriesTableSelection(
                TimeSeriesArray.clasz.copyOfArray(arrays),
                periods,
                ColumnType.clasz.copyOfArray(columnTypes),
                Clasz.ints.copyOfArray(flagSourceColumnIndices),
                time);
    }

    public boolean containsHeader(final TimeSeriesHeader header) {
        // The header is cast to Object, so its equals(Object) is the one called.
        for (final TimeSeriesArray array : arrays)
            if (((Object) array.getHeader()).equals(header)) return true;
        return false;
    }

    /**
     * The exact class must match; the typed equals does the field comparison.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (o.getClass() != TimeSeriesTableSelection.class) return false;
        return equals((TimeSeriesTableSelection) o);
    }

    public boolean equals(final TimeSeriesTableSelection that) {
        if (this == that) return true;
        if (that == null) return false;

        // Series are compared by reference, and periods, column types, flag indices and lead time
        // by value.
        if (!ObjectArrayUtils.referencesEquals(this.arrays, that.arrays)) return false;
        if (!Arrays.equals(this.periods, that.periods)) return false;
        if (!Arrays.equals(this.columnTypes, that.columnTypes)) return false;
        if (!Arrays.equals(this.flagSourceColumnIndices, that.flagSourceColumnIndices)) return false;
        return this.leadTime == that.getLeadTime();
    }

    /**
     * Compares entries while leaving out the last two, which after an area capture are the anchor
     * and lead. Example: 6 entries compare the first 4; with 1 or 2 entries, max keeps only the
     * first one.
     */
    public boolean equalsIgnoreAnchorAndLead(final TimeSeriesTableSelection that) {
        if (this == that) return true;
        if (that == null) return false;
        if (this.arrays.length != that.arrays.length) return false;
        if (this.arrays.length == 0) return true;
        final int length = Math.max(1, this.arrays.length - 2);
        if (!ObjectArrayUtils.referencesEquals(this.arrays, 0, length, that.arrays, 0, length)) return false;
        if (!ObjectArrayUtils.equals(this.periods, 0, length, that.periods, 0, length)) return false;
        if (!ObjectArrayUtils.equals(this.columnTypes, 0, length, that.columnTypes, 0, length)) return false;
        return IntArrayUtils.equals(this.flagSourceColumnIndices, 0, length, that.flagSourceColumnIndices, 0, length);
    }

    /**
     * A constant hash is consistent with both equals methods, since equal selections always share
     * it.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Empty means no series, though leadTime may still be set.
     */
    public boolean isEmpty() {
        return arrays.length == 0;
    }

    public boolean isNone() {
        return this == NONE;
    }
}

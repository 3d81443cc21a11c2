/*
 * Keeps a growable list of time series entries as five parallel arrays (row id, group, module
 * instance id, ensemble, period) that share one size and capacity, so index i in every array
 * describes the same entry. Entries are appended with add, which drops a row id equal to the
 * previous one and clears the sorted flag when ids arrive out of order. sort reorders all five
 * arrays by row id, and indexOf needs that order for its binary search. remain and remove compact
 * the arrays in place, and the contains methods scan a range of groups for a property.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RowIdList {
    private static final Logger log = LogManager.getLogger();

    private long[] rowIds;
    private TimeSeriesGroup[] timeSeriesGroups;
    private String[] moduleInstanceIds;
    private Ensemble[] ensembleMembers;
    private Period[] periods;
    /**
     * Number of used slots; entries at index size and beyond are not part of the list.
     */
    private int size;
    /**
     * Current length of each of the five arrays, kept equal by setCapacity.
     */
    private int capacity;
    /**
     * Stays true until add sees a row id lower than the previous one; indexOf refuses to search
     * while it is false.
     */
    private boolean sorted;
    /**
     * Result of the previous search, passed back into the next binary search together with the
     * range.
     */
    private int lastReturnedBinarySearchResult = -1;
    /**
     * Counts logged duplicate warnings so that at most three are written.
     */
    private int warnCount = 0;

    /**
     * Starts at capacity zero, so the first add grows the arrays to 0 * 3 / 2 + 1 = 1 slot.
     */
    public RowIdList() {
        capacity = 0;
        rowIds = Clasz.longs.emptyArray();
        timeSeriesGroups = TimeSeriesGroup.clasz.emptyArray();
        moduleInstanceIds = Clasz.strings.emptyArray();
        ensembleMembers = Ensemble.clasz.emptyArray();
        periods = Period.clasz.emptyArray();
        sorted = true;
        size = 0;
    }

    public RowIdList(final int capacity) {
        this.capacity = capacity;
        rowIds = new long[capacity];
        timeSeriesGroups = TimeSeriesGroup.clasz.newArray(capacity);
        moduleInstanceIds = Clasz.strings.newArray(capacity);
        ensembleMembers = Ensemble.clasz.newArray(capacity);
        periods = Period.clasz.newArray(capacity);
        sorted = true;
        size = 0;
    }

    /**
     * Stores the given arrays as they are, with size and capacity both equal to the row id count,
     * and works out the sorted flag by checking for ascending ids.
     */
    private RowIdList(
            final long[] rowIds,
            final TimeSeriesGroup[] timeSeriesGroups,
            final String[] moduleInstanceIds,
            final Ensemble[] ensembleMembers,
            final Period[] periods) {
        assert rowIds != null;
        assert timeSeriesGroups != null;
        assert periods != null;
        assert !ObjectArrayUtils.containsNull(timeSeriesGroups);
        assert !ObjectArrayUtils.containsNull(ensembleMembers);
        assert !ObjectArrayUtils.containsNull(periods);

        this.rowIds = rowIds;
        this.timeSeriesGroups = timeSeriesGroups;
        this.moduleInstanceIds = moduleInstanceIds;
        this.ensembleMembers = ensembleMembers;
        this.periods = periods;
        size = rowIds.length;
        capacity = rowIds.length;
        sorted = LongArrayUtils.isAscending(rowIds);
    }

    /**
     * Keeps the arrays and capacity so later adds reuse them; an empty list counts as sorted.
     */
    public void clear() {
        LongArrayUtils.clear(rowIds, 0, size);
        Arrays.fill(timeSeriesGroups, 0, size, null);
        Arrays.fill(moduleInstanceIds, 0, size, null);
        Arrays.fill(periods, 0, size, null);
        size = 0;
        sorted = true;
    }

    public void add(final TimeSeriesBlob blob) {
        add(
                blob.getRowId(),
                blob.getTimeSeriesGroup(),
                blob.getModuleInstanceId(),
                blob.getEnsembleMembers(),
                blob.getPeriod());
    }

    public void add(
            final long rowId,
            final TimeSeriesGroup hyperKey,
            final @Nullable String moduleInstanceId,
            final Ensemble ensemble,
            final Period period) {

        // The row id must not be -1, and the group is an ensemble exactly when the ensemble is not
        // ONLY_MAIN.
        Arguments.require.notNull(hyperKey).notNull(ensemble).notNull(period)
               .notEquals(-1L, rowId).equals(hyperKey.isEnsemble(), ensemble != Ensemble.ONLY_MAIN);
        // Only the previous entry is checked, so a repeated row id is caught only when it directly
        // follows itself; e.g. adding 5, 5 keeps one entry.
        if (size > 0) {
            final long lastRowId = rowIds[size - 1];
            if (lastRowId == rowId) {
                // The duplicate is dropped either way; after three warnings it is dropped
                // silently.
                if (warnCount > 2) return;
                log.warn("Duplicate global row id found %d in cache, rebuilding index files may help %s / %s %s %s", rowId, hyperKey, timeSeriesGroups[size - 1], moduleInstanceIds[size - 1], ensembleMembers[size - 1]);
                warnCount++;
                return;
            }

            // Out-of-order ids make the list unsearchable until sort is called.
            if (rowId < lastRowId) sorted = false;
        }
        ensureCapacity(size + 1);

        rowIds[size] = rowId;
        timeSeriesGroups[size] = hyperKey;
        moduleInstanceIds[size] = moduleInstanceId;
        ensembleMembers[size] = ensemble;
        periods[size] = period;
        size++;
    }

    private void ensureCapacity(final int requiredCapacity) {
        if (requiredCapacity <= capacity) return;

        // Grows by about half plus one, e.g. 10 becomes 16; a larger required capacity wins.
        int newCapacity = capacity * 3 / 2 + 1;
        if (newCapacity < requiredCapacity) newCapacity = requiredCapacity;
        setCapacity(newCapacity);
    }

    /**
     * Resizes all five arrays to the same length so every index stays valid in each of them.
     */
    private void setCapacity(final int capacity) {
        if (capacity == this.capacity) return;

        rowIds = LongArrayUtils.resize(rowIds, capacity);
        timeSeriesGroups = TimeSeriesGroup.clasz.resizeArray(timeSeriesGroups, capacity);
        moduleInstanceIds = Clasz.strings.resizeArray(moduleInstanceIds, capacity);
        ensembleMembers = Ensemble.clasz.resizeArray(ensembleMembers, capacity);
        periods = Period.clasz.resizeArray(periods, capacity);
        this.capacity = capacity;
    }

    public void add(final RowIdList other, final int otherIndex) {
        // Copies through add, so the same validation and duplicate check apply as for a direct
        // add.
        Arguments.require.notNull(other).validListIndex(other.size, otherIndex);
        add(
                other.rowIds[otherIndex],
                other.timeSeriesGroups[otherIndex],
                other.moduleInstanceIds[otherIndex],
                other.ensembleMembers[otherIndex],
                other.periods[otherIndex]);
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public long getRowId(final int index) {
        Arguments.require.validListIndex(size, index);
        return rowIds[index];
    }

    public TimeSeriesGroup getTimeSeriesGroup(final int index) {
        Arguments.require.validListIndex(size, index);
        return timeSeriesGroups[index];
    }

    public String getModuleInstanceId(final int index) {
        Arguments.require.validListIndex(size, index);
        return moduleInstanceIds[index];
    }

    public Ensemble getEnsembleMembers(final int index) {
        Arguments.require.validListIndex(size, index);
        return ensembleMembers[index];
    }

    public Period getPeriod(final int index) {
        Arguments.require.validListIndex(size, index);
        return periods[index];
    }

    public void sort() {
        if (sorted) return;

        // Sorts the used part of the row ids and applies the same reordering to the other four
        // arrays, keeping entries together.
        SortUtils.sort(rowIds, 0, size, new Object[][]{
                timeSeriesGroups,
                moduleInstanceIds,
                ensembleMembers,
                periods,
        });
        sorted = true;
    }

    public boolean containsDuplicates() {
        // Looks only at the used part of the row id array.
        return LongArrayUtils.containsDuplicates(rowIds, 0, size);
    }

    public int indexOf(
            final int startIndex,
            final int stopIndex,
            final long rowId) {
        // Requires the list to be sorted, else fails with an illegal-state error.
        Arguments.require.validArrayPosLength(size, startIndex, stopIndex);
        ExceptionUtils.illegalStateWhen(!sorted, "!sorted");

        final int binarySearch = LongArrayUtils.binarySearch(rowIds, startIndex, stopIndex, rowId, lastReturnedBinarySearchResult);
        lastReturnedBinarySearchResult = binarySearch;
        // Any negative search result, meaning not found, becomes -1.
        return binarySearch < 0 ? -1 : binarySearch;
    }

    /**
     * Keeps only entries whose group matches both the type and the value type, where null matches
     * anything, moving kept entries down in their original order so a sorted list stays sorted.
     */
    public void remain(
            final @Nullable TimeSeriesType timeSeriesType,
            final @Nullable TimeSeriesValueType timeSeriesValueType) {
        int count = 0;

        final long[] rowIds = this.rowIds;
        final TimeSeriesGroup[] hyperKeys = this.timeSeriesGroups;
        final String[] moduleInstanceIds = this.moduleInstanceIds;
        final Ensemble[] ensembles = this.ensembleMembers;
        final Period[] periods = this.periods;
        for (int i = 0, length = size; i < length; ++i) {
            final TimeSeriesGroup hyperKey = hyperKeys[i];
            if ((timeSeriesType == null || hyperKey.getTimeSeriesType() == timeSeriesType) && (timeSeriesValueType == null || hyperKey.getValueType() == timeSeriesValueType)) {
                if (count != i) {
                    rowIds[count] = rowIds[i];
                    hyperKeys[count] = hyperKeys[i];
                    moduleInstanceIds[count] = moduleInstanceIds[i];
                    ensembles[count] = ensembles[i];
                    periods[count] = periods[i];
                }
                ++count;
            }
        }

        // Slots past the new size are no longer counted but keep their old contents.
        size = count;
    }

    /**
     * The second argument is used as a count from startIndex: (2, 3) checks indexes 2, 3 and 4.
     */
    public boolean containsModifier(final int startIndex, final int stopIndex) {
        Arguments.require.validArrayPosLength(size, startIndex, stopIndex);

        final TimeSeriesGroup[] hyperKeys = timeSeriesGroups;
        for (int i = startIndex, length = startIndex + stopIndex; i < length; ++i) {
            if (hyperKeys[i].isModifier()) return true;
        }
        return false;
    }

    public boolean containsExternalForecast(final int startIndex, final int stopIndex) {
        Arguments.require.validArrayPosLength(size, startIndex, stopIndex);

        final TimeSeriesGroup[] hyperKeys = timeSeriesGroups;
        for (int i = startIndex, length = startIndex + stopIndex; i < length; ++i) {
            if (hyperKeys[i].getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) return true;
        }
        return false;
    }

    public boolean containsProbablySingleTimeSingularScalar(final int startIndex, final int stopIndex) {
        Arguments.require.validArrayPosLength(size, startIndex, stopIndex);

        final TimeSeriesGroup[] hyperKeys = timeSeriesGroups;
        final Ensemble[] ensembles = ensembleMembers;
        final Period[] periods = this.periods;
        for (int i = startIndex, length = startIndex + stopIndex; i < length; ++i) {
            final TimeSeriesGroup hyperKey = hyperKeys[i];
            // Matches a singular group with at most one ensemble member and a scalar or sample
            // value type whose period holds a single time; for an irregular time step a period
            // duration of at most 1000 counts instead.
            if ((hyperKey.isSingular()) &&
                    ensembles[i].size() <= 1 &&
                    hyperKey.getValueType().isScalarOrSample() &&
                    (hyperKey.getTimeStep() == IrregularTimeStep.INSTANCE ? periods[i].getDuration() <= 1000L : periods[i].containsSingleTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as one group in the range has a value type that is neither scalar nor sample.
     */
    public boolean containsProbablyBytesSegments(final int startIndex, final int stopIndex) {
        Arguments.require.validArrayPosLength(size, startIndex, stopIndex);

        final TimeSeriesGroup[] hyperKeys = timeSeriesGroups;
        for (int i = startIndex, length = startIndex + stopIndex; i < length; ++i) {
            if (!hyperKeys[i].getValueType().isScalarOrSample()) return true;
        }
        return false;
    }

    /**
     * Drops every entry whose row id is in the set, compacting in place with order kept; an empty
     * set leaves the list unchanged.
     */
    public void remove(final RowIdSet set) {
        if (set.isEmpty()) return;

        int count = 0;
        final long[] rowIds = this.rowIds;
        final TimeSeriesGroup[] hyperKeys = this.timeSeriesGroups;
        final String[] moduleInstanceIds = this.moduleInstanceIds;
        final Ensemble[] ensembles = this.ensembleMembers;
        final Period[] periods = this.periods;
        for (int i = 0, length = size; i < length; ++i) {
            final long rowId = rowIds[i];
            if (!set.contains(rowId)) {
                if (count != i) {
                    rowIds[count] = rowId;
                    hyperKeys[count] = hyperKeys[i];
                    moduleInstanceIds[count] = moduleInstanceIds[i];
                    ensembles[count] = ensembles[i];
                    periods[count] = periods[i];
                }
                ++count;
            }
        }

        size = count;
    }

    @Override
    public String toString() {
        return String.format("size=%d", size);
    }
}

/*
 * Keeps a growable list of entries, each a local int id stored with a TimeSeriesGroup and a Period
 * at the same index of three parallel arrays, and tracks whether the ids ascend. Entries arrive
 * through add or addAll, and merge combines several lists into a new sorted list that holds each
 * id once. Call sort before indexOf, because indexOf binary searches a range and throws while the
 * list is unsorted. The filters remain and remove compact the arrays in place and keep the
 * existing order, so they never clear the sorted flag.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SortUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class LocalIntIdList {
    private static final Logger log = Logger.getLogger(LocalIntIdList.class);

    /**
     * Index i of each array describes the same entry. Only the first size slots are live, and
     * slots past size can still hold old references after filtering.
     */
    private int[] localIntIds;
    private TimeSeriesGroup[] timeSeriesGroups;
    private Period[] periods;
    private int size;

    private int capacity;

    /**
     * True while the ids at 0 to size-1 ascend. add and addAll can clear it, the private
     * constructor computes it, and sort sets it again.
     */
    private boolean sorted;
    /**
     * The result of the previous indexOf search, passed back to the next binary search call.
     */
    private int lastReturnedBinarySearchResult = -1;
    /**
     * Counts the duplicate warnings already logged, so that at most three are written (at counts
     * 0, 1 and 2). Later duplicates are dropped silently.
     */
    private int warnCount = 0;

    public LocalIntIdList(int capacity) {
        this.capacity = capacity;
        localIntIds = new int[capacity];
        timeSeriesGroups = new TimeSeriesGroup[capacity];
        periods = new Period[capacity];
        sorted = true;
        size = 0;
    }

    /**
     * Adopts the given arrays directly as storage, so size and capacity both equal their length;
     * the arrays must have equal length and hold no nulls.
     */
    private LocalIntIdList(int[] localIntIds, TimeSeriesGroup[] timeSeriesGroups, Period[] periods) {
        assert localIntIds != null;
        assert timeSeriesGroups != null;
        assert periods != null;
        assert !ObjectArrayUtils.containsNull(timeSeriesGroups);
        assert !ObjectArrayUtils.containsNull(periods);

        this.localIntIds = localIntIds;
        this.timeSeriesGroups = timeSeriesGroups;
        this.periods = periods;
        size = localIntIds.length;
        capacity = localIntIds.length;
        sorted = IntArrayUtils.isAscending(localIntIds);
    }

    public void add(int localIntId, TimeSeriesGroup timeSeriesGroup, Period period) {
        // -1 is never stored; merge relies on this when it starts its duplicate scan from -1.
        Arguments.require.notNull(timeSeriesGroup).notNull(period).notEquals(-1, localIntId);
        // Only the last entry is compared, so an id is dropped only when it directly follows the
        // same id; non-adjacent duplicates are kept.
        if (size > 0) {
            int lastLocalIntId = localIntIds[size - 1];
            if (lastLocalIntId == localIntId) {
                if (warnCount > 2) return;
                if (log.isEnabledFor(Level.WARN))
                    log.warn("Duplicate local int id found " + localIntId + " in cache, " +
                            "deleting cbin files may help " + timeSeriesGroup + " / " + timeSeriesGroups[size - 1]);
                warnCount++;
                return;
            }

            // One step down marks the whole list unsorted, e.g. adding 5 after 8 clears the flag
            // until sort runs.
            if (localIntId < lastLocalIntId) sorted = false;
        }

        ensureCapacity(size + 1);
        localIntIds[size] = localIntId;
        timeSeriesGroups[size] = timeSeriesGroup;
        periods[size] = period;
        size++;
    }

    public void ensureCapacity(int minCapacity) {
        if (minCapacity <= capacity) return;

        // Grows by half plus one: capacity 10 becomes 16 and capacity 0 becomes 1. A larger
        // request wins, so capacity 10 asked for 40 becomes 40.
        int newCapacity = capacity * 3 / 2 + 1;
        if (newCapacity < minCapacity) newCapacity = minCapacity;

        setCapacity(newCapacity);
    }

    private void setCapacity(int newCapacity) {
        if (newCapacity == capacity) return;
        localIntIds = IntArrayUtils.resize(localIntIds, newCapacity);
        timeSeriesGroups = ObjectArrayUtils.resize(timeSeriesGroups, new TimeSeriesGroup[newCapacity]);
        periods = ObjectArrayUtils.resize(periods, new Period[newCapacity]);
        capacity = newCapacity;
    }

    void trimToSize() {
        setCapacity(size);
    }

    /**
     * Goes through add, so the -1, null and adjacent-duplicate rules apply to the copied entry.
     */
    public void add(LocalIntIdList localIntIdList, int index) {
        Arguments.require.notNull(localIntIdList);
        add(localIntIdList.localIntIds[index], localIntIdList.timeSeriesGroups[index], localIntIdList.periods[index]);
    }

    public void addAll(LocalIntIdList localIntIdList) {
        Arguments.require.notNull(localIntIdList);
        if (localIntIdList.isEmpty()) return;

        // Appends the other list's live entries as one block copy; unlike add, it neither checks
        // for -1 nor drops a duplicate at the join point.
        ensureCapacity(size + localIntIdList.size);
        IntArrayUtils.arraycopy(localIntIdList.localIntIds, 0, localIntIds, size, localIntIdList.size);
        ObjectArrayUtils.arraycopy(localIntIdList.timeSeriesGroups, 0, timeSeriesGroups, size, localIntIdList.size);
        ObjectArrayUtils.arraycopy(localIntIdList.periods, 0, periods, size, localIntIdList.size);

        // The list stays sorted only if the other list ascends within itself and its first id is
        // not below our last one: [1,4] plus [5,9] stays sorted, while [1,4] plus [3,9] does not.
        if ((size > 0 && localIntIdList.localIntIds[0] < localIntIds[size - 1]) ||
                !IntArrayUtils.isAscending(localIntIdList.localIntIds, 0, localIntIdList.size))
            sorted = false;

        size += localIntIdList.size;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int getLocalIntId(int index) {
        return localIntIds[index];
    }

    public TimeSeriesGroup getTimeSeriesGroup(int index) {
        return timeSeriesGroups[index];
    }

    public Period getPeriod(int index) {
        return periods[index];
    }

    public void sort() {
        if (sorted) return;
        // Sorts the three arrays together by id, so each group and period stays paired with its
        // id.
        SortUtils.sort(localIntIds, timeSeriesGroups, periods, 0, size);
        sorted = true;
    }

    /**
     * Builds a new sorted list that holds each id once, taken from any number of lists.
     */
    public static LocalIntIdList merge(LocalIntIdList[] localIntIdLists) {

        int[][] localIntIdsArrays = new int[localIntIdLists.length][];
        TimeSeriesGroup[][] timeSeriesGroupsArrays = new TimeSeriesGroup[localIntIdLists.length][];
        Period[][] periodsArrays = new Period[localIntIdLists.length][];
        for (int i = 0; i < localIntIdLists.length; i++) {
            LocalIntIdList localIntIdList = localIntIdLists[i];
            // Only the live part of each input, its first size entries, is joined.
            localIntIdsArrays[i] = IntArrayUtils.resize(localIntIdList.localIntIds, localIntIdList.size);
            timeSeriesGroupsArrays[i] = ObjectArrayUtils.resize(localIntIdList.timeSeriesGroups, localIntIdList.size);
            periodsArrays[i] = ObjectArrayUtils.resize(localIntIdList.periods, localIntIdList.size);
        }

        int[] localIntIds = IntArrayUtils.join(localIntIdsArrays);
        TimeSeriesGroup[] timeSeriesGroups = ObjectArrayUtils.join(timeSeriesGroupsArrays);
        Period[] periods = ObjectArrayUtils.join(periodsArrays);

        // sort the arrays
        SortUtils.sort(localIntIds, timeSeriesGroups, periods, 0, localIntIds.length);

        // compress the arrays
        int lastLocalIntId = -1;
        int size = 0;
        // Keeps the first entry of each run of equal ids and moves it down to slot size; the
        // initial -1 never matches, since add never stores -1. Example: [3,1] and [1,2] join and
        // sort to [1,1,2,3], which compresses to [1,2,3] with size 3.
        for (int i = 0; i < localIntIds.length; i++) {
            int localIntId = localIntIds[i];
            if (localIntId != lastLocalIntId) {
                lastLocalIntId = localIntId;
                if (i != size) {
                    localIntIds[size] = localIntId;
                    timeSeriesGroups[size] = timeSeriesGroups[i];
                    periods[size] = periods[i];
                }
                assert timeSeriesGroups[size] != null;
                assert periods[size] != null;
                size++;
            }
        }
        // Trims the arrays to the compressed count, because the private constructor takes size
        // from the array length.
        localIntIds = IntArrayUtils.resize(localIntIds, size);
        timeSeriesGroups = ObjectArrayUtils.resize(timeSeriesGroups, size);
        periods = ObjectArrayUtils.resize(periods, size);

        return new LocalIntIdList(localIntIds, timeSeriesGroups, periods);
    }

    public int indexOf(int pos, int length, int localIntId) {
        // Requires pos >= 0, length >= 1 and pos + length <= size. The search stays within that
        // range, and any negative result comes back as -1.
        Arguments.require.notNegative(pos).min(1, length).max(size, pos + length);
        if (!sorted) throw new IllegalStateException("!sorted");
        int res = IntArrayUtils.binarySearch(localIntIds, pos, length, localIntId, lastReturnedBinarySearchResult);
        lastReturnedBinarySearchResult = res;
        return res < 0 ? -1 : res;
    }

    /**
     * Each entry's period is joined into the map value of every member group returned by get(j),
     * so a member that appears in several entries ends up with the join of all their periods.
     */
    public Map<TimeSeriesGroup, Period> getPeriodPerSingularGroup() {
        Map<TimeSeriesGroup, Period> res = new HashMap<>(10);
        int n = size;
        for (int i = 0; i < n; i++) {
            TimeSeriesGroup group = timeSeriesGroups[i];
            Period period = periods[i];
            int m = group.size();
            for (int j = 0; j < m; j++) {
                TimeSeriesGroup singularGroup = group.get(j);
                Period existingPeriod = res.get(singularGroup);
                Period newPeriod = existingPeriod == null ? period : existingPeriod.join(period);
                res.put(singularGroup, newPeriod);
            }
        }
        return res;
    }

    /**
     * Keeps only the entries whose group matches both the type and the value type, where null
     * matches any. Matches move down to write index j in their existing order.
     */
    public void remain(TimeSeriesType timeSeriesType, TimeSeriesValueType valueType) {
        int j = 0;
        int[] localIntIds = this.localIntIds;
        TimeSeriesGroup[] timeSeriesGroups = this.timeSeriesGroups;
        Period[] periods = this.periods;
        int n = size;
        for (int i = 0; i < n; i++) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[i];
            if ((timeSeriesType == null || timeSeriesGroup.getTimeSeriesType() == timeSeriesType) &&
                    (valueType == null || timeSeriesGroup.getValueType() == valueType)) {
                if (j != i) {
                    localIntIds[j] = localIntIds[i];
                    timeSeriesGroups[j] = timeSeriesGroups[i];
                    periods[j] = periods[i];
                }
                j++;
            }
        }
        size = j;
    }

    public boolean containsModifier(int pos, int length) {
        TimeSeriesGroup[] timeSeriesGroups = this.timeSeriesGroups;
        int n = pos + length;
        for (int i = pos; i < n; i++) if (timeSeriesGroups[i].isModifier()) return true;
        return false;
    }

    public boolean containsExternalForecast(int pos, int length) {
        TimeSeriesGroup[] timeSeriesGroups = this.timeSeriesGroups;
        int n = pos + length;
        for (int i = pos; i < n; i++)
            if (timeSeriesGroups[i].getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) return true;
        return false;
    }

    /**
     * True at the first entry in the range whose group is singular with a scalar-or-sample value
     * type. For time step id "NETS" its period must have a duration of at most 1000; otherwise the
     * period must contain a single time.
     */
    public boolean containsProbablySingleTimeSingularScalar(int pos, int length) {
        TimeSeriesGroup[] timeSeriesGroups = this.timeSeriesGroups;
        Period[] periods = this.periods;
        int n = pos + length;
        for (int i = pos; i < n; i++) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[i];
            if (timeSeriesGroup.isSingular() &&
                    timeSeriesGroup.getValueType().isScalarOrSample() &&
                    (timeSeriesGroup.getTimeStepId() == "NETS" ?
                            periods[i].getDuration() <= 1000L :
                            periods[i].containsSingleTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the entries whose id is in the set, compacting in place and keeping the order; an
     * empty set returns at once.
     */
    public void remove(IntSet blobsMissing) {
        if (blobsMissing.isEmpty()) return;

        int j = 0;
        int[] localIntIds = this.localIntIds;
        TimeSeriesGroup[] timeSeriesGroups = this.timeSeriesGroups;
        Period[] periods = this.periods;
        int n = size;
        for (int i = 0; i < n; i++) {
            int localIntId = localIntIds[i];
            if (!blobsMissing.contains(localIntId)) {
                if (j != i) {
                    localIntIds[j] = localIntId;
                    timeSeriesGroups[j] = timeSeriesGroups[i];
                    periods[j] = periods[i];
                }
                j++;
            }
        }
        size = j;
    }
}

/*
 * Keeps three parallel arrays that grow together, so index i of localIntIds, timeSeriesGroups and
 * periods describes one entry, with size counting the used slots and capacity the array length.
 * Entries are appended by add and addAll, which grow the arrays through ensureCapacity and
 * setCapacity. sort orders all three arrays by id, and merge builds a new sorted list with one
 * entry per id. createIndexMap and lastIndexOfEqualOrSmaller scan a range of ids that they expect
 * to be ascending and free of repeats, and throw IllegalStateException on a descending or repeated
 * id they meet. getPeriodPerSingularGroup folds the periods of all entries into one period per
 * member group index.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SortUtils;

/**
 * List with triplets of localIntId, timeSeriesGroup and period.
 */
public class LocalIntIdList {
    private int[] localIntIds;
    private TimeSeriesGroup[] timeSeriesGroups;
    private Period[] periods;
    /**
     * Number of used entries; it stays at most capacity, which is the shared length of the three
     * arrays.
     */
    private int size;
    private int capacity;

    public LocalIntIdList(final int capacity) {
    	this.capacity = capacity;
	    this.localIntIds = new int[capacity];
	    this.timeSeriesGroups = new TimeSeriesGroup[capacity];
	    this.periods = new Period[capacity];
	    this.size = 0;
    }
    
    /**
     * Takes ownership of the given arrays without copying them, so the caller must not change them
     * afterwards. The list starts full, with size and capacity both equal to the id array length,
     * which the other two arrays are expected to match.
     */
    private LocalIntIdList(final int[] localIntIds, final TimeSeriesGroup[] timeSeriesGroups, final Period[] periods) {
        assert localIntIds != null;
        assert timeSeriesGroups != null;
        assert periods != null;
        assert !ObjectArrayUtils.containsNull(timeSeriesGroups);
        assert !ObjectArrayUtils.containsNull(periods);
        this.localIntIds = localIntIds;
	    this.timeSeriesGroups = timeSeriesGroups;
	    this.periods = periods;
	    this.size = localIntIds.length;
		this.capacity = localIntIds.length;
    }
    
    /**
     * Null groups or periods and negative ids are rejected, so merge and the index scans can start
     * from -1 as "no previous id".
     */
    public void add(final int localIntId, final TimeSeriesGroup timeSeriesGroup, final Period period) {
        if (timeSeriesGroup == null) {
            throw new IllegalArgumentException("timeSeriesGroup == null");
        }
        if (period == null) {
            throw new IllegalArgumentException("period == null");
        }
        if (localIntId < 0) {
            throw new IllegalArgumentException("localIntId < 0");
        }
        // Only the directly preceding entry is compared, so an id equal to an earlier,
        // non-adjacent entry is still accepted.
        if (size > 0 && localIntIds[size - 1] == localIntId) {
            throw new IllegalArgumentException("size > 0 && localIntIds[size - 1] == localIntId " +
                    "localIntIds[" + (size - 1) + "]" + " == " + localIntId);
        }
        ensureCapacity(size + 1);
        localIntIds[size] = localIntId;
        timeSeriesGroups[size] = timeSeriesGroup;
        periods[size] = period;
        size++;
    }

	/**
	 * Growth is by half plus one, so repeated single adds cost amortised constant time: capacity 4
	 * grows to 4*3/2+1 = 7, and capacity 0 grows to 1. When a bulk add needs more than that,
	 * minCapacity is used directly.
	 */
	public void ensureCapacity(final int minCapacity) {
		if (minCapacity <= capacity) return;
		int newCapacity = capacity*3/2 + 1;
		if (newCapacity < minCapacity) newCapacity = minCapacity;
		setCapacity(newCapacity);
	}

	/**
	 * All three arrays are resized together to keep them the same length, and the early return
	 * avoids reallocating when nothing changes.
	 */
	private void setCapacity(final int newCapacity) {
		if (newCapacity == capacity) return;
		localIntIds = IntArrayUtils.resize(localIntIds, newCapacity);
		timeSeriesGroups = ObjectArrayUtils.resize(timeSeriesGroups, newCapacity);
		periods = ObjectArrayUtils.resize(periods, newCapacity);
		capacity = newCapacity;
	}

	void trimToSize() {
		setCapacity(size);
	}

	/**
	 * Copies the entry at the given index of the other list without the null, negative or
	 * adjacent-duplicate checks of the other add, so that index is expected to be below that
	 * list's size.
	 */
	public void add(final LocalIntIdList localIntIdList, final int index) {
		if (localIntIdList == null) throw new IllegalArgumentException("localIntIdList == null");
		ensureCapacity(size + 1);

		localIntIds[size] = localIntIdList.localIntIds[index];
		timeSeriesGroups[size] = localIntIdList.timeSeriesGroups[index];
		periods[size] = localIntIdList.periods[index];
		size++;
	}

	public void addAll(final LocalIntIdList localIntIdList) {
		if (localIntIdList == null) throw new IllegalArgumentException("localIntIdList == null");
		// Reserving room for the full extra count once means the three arraycopy calls cannot run
		// past the end of the arrays.
		ensureCapacity(size + localIntIdList.size);

		System.arraycopy(localIntIdList.localIntIds, 0, localIntIds, size, localIntIdList.size);
		System.arraycopy(localIntIdList.timeSeriesGroups, 0, timeSeriesGroups, size, localIntIdList.size);
		System.arraycopy(localIntIdList.periods, 0, periods, size, localIntIdList.size);
		size += localIntIdList.size;
	}

	public void addAll(final LocalIntIdList[] localIntIdLists) {
		if (localIntIdLists == null) throw new IllegalArgumentException("localIntIdLists == null");
		// Summing all sizes first grows the arrays once instead of once per list, and each
		// per-list addAll then finds the capacity already there.
		int extraSize = 0;
		for (int i = 0; i < localIntIdLists.length; i++) extraSize += localIntIdLists[i].size;
		ensureCapacity(size + extraSize);

		for (int i = 0; i < localIntIdLists.length; i++) addAll(localIntIdLists[i]);
	}

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int getLocalIntId(final int index) {
        return localIntIds[index];
    }

    public TimeSeriesGroup getTimeSeriesGroup(final int index) {
        return timeSeriesGroups[index];
    }

    public Period getPeriod(final int index) {
        return periods[index];
    }

    public void sort() {
        SortUtils.sort(localIntIds, timeSeriesGroups, periods, 0, size);
    }

    /**
     * Each source is cut to its used size, then all are joined and sorted by id, then compacted in
     * place so that the first entry of each run of equal ids moves to position size and the rest
     * are dropped. Example: joined ids 2, 2, 5, 7, 7 compact to 2, 5, 7 with size 3, and the
     * arrays are cut to 3 and handed to the private constructor.
     */
    public static LocalIntIdList merge(final LocalIntIdList[] localIntIdLists) {
        final int[][] localIntIdsArrays = new int[localIntIdLists.length][];
        final TimeSeriesGroup[][] timeSeriesGroupsArrays = new TimeSeriesGroup[localIntIdLists.length][];
        final Period[][] periodsArrays = new Period[localIntIdLists.length][];

        for (int i = 0; i < localIntIdLists.length; i++) {
            final LocalIntIdList localIntIdList = localIntIdLists[i];
            localIntIdsArrays[i] = IntArrayUtils.resize(localIntIdList.localIntIds, localIntIdList.size);
            timeSeriesGroupsArrays[i] = ObjectArrayUtils.resize(localIntIdList.timeSeriesGroups, localIntIdList.size);
            periodsArrays[i] = ObjectArrayUtils.resize(localIntIdList.periods, localIntIdList.size);
        }
        int[] localIntIds = IntArrayUtils.join(localIntIdsArrays);
        TimeSeriesGroup[] timeSeriesGroups = ObjectArrayUtils.join(timeSeriesGroupsArrays);
        Period[] periods = ObjectArrayUtils.join(periodsArrays);
        SortUtils.sort(localIntIds, timeSeriesGroups, periods, 0, localIntIds.length);

        int lastLocalIntId = -1;
        int size = 0;
        for (int i = 0; i < localIntIds.length; i++) {
            final int localIntId = localIntIds[i];
            if (localIntId != lastLocalIntId) {
                lastLocalIntId = localIntId;
                // Until a repeat has been skipped, i equals size and the entry is already in
                // place, so the copy is skipped.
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
        localIntIds = IntArrayUtils.resize(localIntIds, size);
        timeSeriesGroups = ObjectArrayUtils.resize(timeSeriesGroups, size);
        periods = ObjectArrayUtils.resize(periods, size);

        return new LocalIntIdList(localIntIds, timeSeriesGroups, periods);
    }

    /**
     * Maps each id in the range [pos, pos+length) to its absolute index in this list. Example: ids
     * 3, 5, 9 with pos 1 and length 2 give 5 → 1 and 9 → 2.
     */
    public IntMap<Integer> createIndexMap(final int pos, final int length) {
	    checkArgs(pos, length);
        final IntMap<Integer> res = new IntMap<Integer>();
        int lastLocalIntId = -1;
        for (int i = pos, n = pos + length; i < n; i++) {
            final int intId = localIntIds[i];
            if (intId < lastLocalIntId) throw new IllegalStateException("this list should be sorted " + intId + " < " + lastLocalIntId);
            if (intId == lastLocalIntId) throw new IllegalStateException("duplicate local int id found " + lastLocalIntId);
            res.put(intId, new Integer(i));
      	    assert intId >= lastLocalIntId;
            lastLocalIntId = intId;
        }
        return res;
    }

	/**
	 * Scans the range in order and returns the index of localIntId when it is present, or
	 * otherwise the index of the last smaller id. Example with ids 3, 5, 9 over the whole list: 5
	 * gives 1, 6 gives 1 because 9 is met at index 2, 10 gives 2, and 2 gives -1 (pos - 1),
	 * meaning no id is equal or smaller.
	 */
	public int lastIndexOfEqualOrSmaller(final int pos, final int length, final int localIntId) {
	    checkArgs(pos, length);
	    int lastLocalIntId = -1;
	    for (int i = pos, n = pos + length; i < n; i++) {
	        final int intId = localIntIds[i];
	        if (intId < lastLocalIntId) throw new IllegalStateException("this list should be sorted " + intId + " < " + lastLocalIntId);
			if (intId == lastLocalIntId) throw new IllegalStateException("duplicate local int id found " + lastLocalIntId);
			if (intId == localIntId) return i;
			if (intId > localIntId) return i - 1;
			lastLocalIntId = intId;
	    }
	    return pos + length - 1;
	}

	/**
	 * Both scans require a non-empty range that lies inside the used entries.
	 */
	private void checkArgs(final int pos, final int length) {
		if (pos < 0) throw new IllegalArgumentException("pos < 0");
		if (length < 1) throw new IllegalArgumentException("length < 1");
		if (pos + length > size) throw new IllegalArgumentException("pos + length > size");
	}

    /**
     * For each member of every entry's group, the entry's period is stored under the member's
     * index, or joined with Period.join into the period already stored there. Example: two entries
     * whose groups both contain member index 4, with periods p1 then p2, leave 4 → p1.join(p2).
     */
    public IntMap<Period> getPeriodPerSingularGroup() {
        final IntMap<Period> res = new IntMap<Period>(10);

        for (int i = 0, n = size; i < n; i++) {
            final TimeSeriesGroup group = timeSeriesGroups[i];
            final Period period = periods[i];
            for (int j = 0, m = group.size(); j < m; j++) {
                final TimeSeriesGroup singularGroup = group.get(j);
                final Period existingPeriod = res.get(singularGroup.getIndex());
	            final Period newPeriod = (existingPeriod == null) ? period : existingPeriod.join(period);
	            res.put(singularGroup.getIndex(), newPeriod);
            }
        }
        return res;
    }


}

/*
 * Keeps three parallel arrays of row ids with their modification and creation times, appended in
 * any order and sorted on demand so lookups can binary search. indexOf and updateModificationTime
 * throw IllegalStateException unless the ids are sorted, so callers run ensureSorted first, as
 * findNewAndUpdatedRows and remain do themselves. A set can be compared with another row by row,
 * cut down to the rows another set holds, or turned into ranges of the rows another set lacks.
 */
package nl.ixvodex.fews.common.sql;

import java.util.Arrays;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.SortUtils;

public class RowIdsWithModifications {
	public static final Clasz<RowIdsWithModifications> clasz = Clasz.get(RowIdsWithModifications.class);

	private RowIdsPerDatabaseSplitter splitter = null;
	private long[] rowIds = Clasz.longs.emptyArray();
	private long[] modificationTimes = Clasz.longs.emptyArray();
	private long[] creationTimes = Clasz.longs.emptyArray();
	/**
	 * Last result of a hinted search, passed to the next one; a negative result from a miss is
	 * stored too.
	 */
	private int binarySearchHint = -1;
	private int size = 0;
	/**
	 * True while rowIds[0..size) is non-descending; equal neighbours keep it true, so a sorted set
	 * can hold duplicates.
	 */
	private boolean sorted = true;

	public void add(final long rowId, final long modificationTime, final long creationTime) {
		ensureCapacity(size + 1);
		rowIds[size] = rowId;
		modificationTimes[size] = modificationTime;
		creationTimes[size] = creationTime;
		// Only compares with the previous entry: appending 5 after 7 clears the flag, appending 7
		// after 7 does not.
		if (size > 0 && rowIds[size - 1] > rowId) sorted = false;
		size++;
	}

	private void ensureCapacity(final int capacity) {
		rowIds = Clasz.longs.ensureCapacity(rowIds, capacity);
		modificationTimes = Clasz.longs.ensureCapacity(modificationTimes, capacity);
		creationTimes = Clasz.longs.ensureCapacity(creationTimes, capacity);
	}

	public void clear() {
		size = 0;
		sorted = true;
	}

	void updateModificationTime(long rowId, long modificationTime) {
		if (!sorted) throw new IllegalStateException("!sorted");
		if (size == 0) return;
		assert LongArrayUtils.isAscending(rowIds, 0, size);
		// Plain search without the hint; an absent id is ignored.
		int index = Arrays.binarySearch(rowIds, 0, size, rowId);
		if (index < 0) return;
		assert rowIds[index] == rowId;
		modificationTimes[index] = modificationTime;
	}

	boolean contains(final long rowId) {
		return indexOf(rowId) != -1;
	}

	int indexOf(final long rowId) {
		if (!sorted) throw new IllegalStateException("!sorted");
		if (size == 0) return -1;
		final int index = LongArrayUtils.binarySearch(rowIds, 0, size, rowId, binarySearchHint);
		binarySearchHint = index;
		if (index < 0) return -1;
		return index;
	}

	/**
	 * Unlike indexOf, this doesn't check the sorted flag, so the caller must know the range of
	 * count entries from fromIndex is ascending.
	 */
	boolean contains(final int fromIndex, final int count, final long rowId) {
		if (count == 0) return false;
		final int index = LongArrayUtils.binarySearch(rowIds, fromIndex, count, rowId, binarySearchHint);
		binarySearchHint = index;
		return index >= 0;
	}

	void ensureSorted() {
		if (sorted) return;
		SortUtils.sort(rowIds, 0, size, new long[][]{modificationTimes, creationTimes});
		sorted = true;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public int size() {
		return size;
	}

	/**
	 * Ids of before missing from after go to added; matching ids with another creation time go to
	 * creationChanged, else with another modification time to modificationChanged. Returns true
	 * only when something went to added; an empty before returns false untouched.
	 */
	static boolean findNewAndUpdatedRows(RowIdsWithModifications before, RowIdsWithModifications after, RowIdSet creationChanged, RowIdSet modificationChanged, RowIdSet added) {
		if (before.isEmpty()) return false;
		final long[] beforeRowIds = before.rowIds;
		final long[] afterRowIds = after.rowIds;
		if (after.isEmpty()) {
			final int beforeSize = before.size;
			for (int i = 0; i < beforeSize; i++) added.add(beforeRowIds[i]);
			return true;
		}
		before.ensureSorted();
		after.ensureSorted();
		boolean addedAny = false;
		int afterIndex = 0;
		final int beforeSize = before.size;
		final int afterSize = after.size;
		for (int beforeIndex = 0; beforeIndex < beforeSize; beforeIndex++) {
			// Example: before [1,3,5], after [2,3,6]: for 1 afterIndex stays on 2 and 1 goes to
			// added; for 3 it moves to 3 and the times are compared; for 5 it stays on 3 and 5
			// goes to added.
			final long rowId = beforeRowIds[beforeIndex];
			while (afterIndex < afterSize - 1 && afterRowIds[afterIndex + 1] <= rowId) afterIndex++;
			if (afterIndex == afterSize || rowId != afterRowIds[afterIndex]) {
				//not found
				added.add(rowId);
				addedAny = true;
				continue;
			}
			// A creation change wins: that row is not also put in modificationChanged.
			if (before.creationTimes[beforeIndex] != after.creationTimes[afterIndex]) creationChanged.add(rowId);
			else if (before.modificationTimes[beforeIndex] != after.modificationTimes[afterIndex])
				modificationChanged.add(rowId);
		}
		return addedAny;
	}

	public long getRowId(final int index) {
		return rowIds[index];
	}

	public int getCapacity() {
		return rowIds.length;
	}

	public void trimToSize() {
		rowIds = Clasz.longs.resizeArray(rowIds, size);
		modificationTimes = Clasz.longs.resizeArray(modificationTimes, size);
		creationTimes = Clasz.longs.resizeArray(creationTimes, size);
	}

	/**
	 * Feeds this set's ids that modifications lacks to the splitter; modifications must be sorted,
	 * or its contains throws.
	 */
	LongRange[] toMissingRangesPerDatabase(final RowIdsWithModifications modifications) {
		if (isEmpty()) return LongRange.clasz.emptyArray();
		final RowIdsPerDatabaseSplitter splitter = getSplitter();
		final long[] rowIds = this.rowIds;
		for (int i = 0, size = this.size; i < size; i++) {
			final long rowId = rowIds[i];
			if (modifications.contains(rowId)) continue;
			splitter.add(rowId);
		}
		return this.splitter.toRanges();
	}

	private RowIdsPerDatabaseSplitter getSplitter() {
		RowIdsPerDatabaseSplitter splitter = this.splitter;
		if (splitter == null) this.splitter = splitter = new RowIdsPerDatabaseSplitter();
		splitter.init();
		return splitter;
	}

	/**
	 * Compacts in place, keeping only rows whose id is in modifications; order is kept, so the set
	 * stays sorted, and the arrays are not shrunk.
	 */
	public void remain(final RowIdsWithModifications modifications) {
		ensureSorted();
		modifications.ensureSorted();
		int kept = 0;
		final long[] modificationTimes = this.modificationTimes;
		final long[] creationTimes = this.creationTimes;
		final long[] rowIds = this.rowIds;
		for (int i = 0, size = this.size; i < size; i++) {
			final long rowId = rowIds[i];
			if (modifications.contains(rowId)) {
				if (kept != i) {//move entry forward over removed entries
					rowIds[kept] = rowId;
					modificationTimes[kept] = modificationTimes[i];
					creationTimes[kept] = creationTimes[i];
				}
				kept++;
			}
		}
		size = kept;
	}
}

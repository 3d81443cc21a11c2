/*
 * Collects row ids with each row's modification and creation time in three parallel arrays, and
 * compares two such collections to sort ids into inserted, updated, failed and skipped sets. Rows
 * can be appended in any order; a flag records whether ids are still ascending, and each lookup
 * either requires that flag (throwing IllegalStateException otherwise) or calls ensureSorted
 * first. Lookups through indexOf and the ranged contains reuse the previous search result as a
 * hint kept in an unsynchronized field. A lazily created splitter turns the ids that another
 * collection lacks into ranges.
 */
package nl.ixvodex.fews.common.sql;

import java.util.Arrays;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.SortUtils;

/**
 * Entries 0 to size-1 of the three arrays belong together by index; slots past size are left over
 * from earlier use and are ignored.
 */
public final class RowIdsWithModifications
{
	public static final Clasz<RowIdsWithModifications> clasz = Clasz.get(RowIdsWithModifications.class);

	private RowIdsPerDatabaseSplitter splitter = null;

	private long[] rowIds = Clasz.longs.emptyArray();
	private long[] modificationTimes = Clasz.longs.emptyArray();
	private long[] creationTimes = Clasz.longs.emptyArray();
	/**
	 * Last search result, passed as the hint to the next hint-based binary search; -1 before any
	 * search.
	 */
	private int binarySearchHint = -1;
	private int size = 0;
	/**
	 * True while ids 0 to size-1 are ascending; equal neighbouring ids keep it true.
	 */
	private boolean sorted = true;

	public void add(final long rowId, final long modificationTime, final long creationTime)
	{
		ensureCapacity(size + 1);
		this.rowIds[size] = rowId;
		this.modificationTimes[size] = modificationTime;
		this.creationTimes[size] = creationTime;

		// Only an id smaller than its predecessor clears the flag: adding 5, 9, 7 leaves it false,
		// while adding 5, 5 keeps it true.
		if (size > 0 && rowIds[size - 1] > rowId)
			sorted = false;

		size++;
	}

	/**
	 * All three arrays grow together so that one index stays valid in each.
	 */
	private void ensureCapacity(final int minCapacity)
	{
		this.rowIds = Clasz.longs.ensureCapacity(this.rowIds, minCapacity);
		this.modificationTimes = Clasz.longs.ensureCapacity(this.modificationTimes, minCapacity);
		this.creationTimes = Clasz.longs.ensureCapacity(this.creationTimes, minCapacity);
	}

	/**
	 * Only the count and the flag are reset; the arrays keep their capacity and later adds
	 * overwrite them.
	 */
	public void clear()
	{
		size = 0;
		sorted = true;
	}

	/**
	 * Ids that are not present are ignored; with duplicate ids, only the entry that the binary
	 * search lands on is updated.
	 */
	void updateModificationTime(final long rowId, final long modificationTime)
	{
		if (!sorted)
			throw new IllegalStateException("!sorted");

		if (size == 0)
			return;

		assert LongArrayUtils.isAscending(rowIds, 0, size);

		final int index = Arrays.binarySearch(rowIds, 0, size, rowId);

		if (index < 0)
			return;

		assert rowIds[index] == rowId;

		modificationTimes[index] = modificationTime;
	}

	boolean contains(long rowId)
	{
		return indexOf(rowId) != -1;
	}

	int indexOf(final long rowId)
	{
		if (!sorted)
			throw new IllegalStateException("!sorted");

		if (size == 0)
			return -1;

		final int index = LongArrayUtils.binarySearch(rowIds, 0, size, rowId, binarySearchHint);
		// The result is kept as the hint even when it is negative.
		binarySearchHint = index;

		if (index < 0)
			return -1;
		else
			return index;
	}

	/**
	 * Searches only the slice from fromIndex to toIndex and, unlike indexOf, does not check the
	 * sorted flag; toIndex 0 means an empty slice.
	 */
	boolean contains(final int fromIndex, final int toIndex, final long rowId)
	{
		if (toIndex == 0)
			return false;

		final int index = LongArrayUtils.binarySearch(rowIds, fromIndex, toIndex, rowId, binarySearchHint);
		binarySearchHint = index;

		return index >= 0;
	}

	void ensureSorted()
	{
		if (sorted)
			return;

		// Sorts the first size ids and reorders both time arrays the same way, so each row keeps
		// its own times.
		SortUtils.sort(rowIds, 0, size, new long[][]{modificationTimes, creationTimes});
		sorted = true;
	}

	public boolean isEmpty()
	{
		return size == 0;
	}

	public int size()
	{
		return size;
	}

	/**
	 * Returns true when at least one id of thisModificationTimes is absent from
	 * newModificationTimes; each such id goes to insertedRows.
	 */
	static boolean findNewAndUpdatedRows(
		final RowIdsWithModifications thisModificationTimes,
		final RowIdsWithModifications newModificationTimes,
		final RowIdSet failedRows,
		final RowIdSet updatedRows,
		final RowIdSet insertedRows,
		final RowIdSet skippedRows,
		final boolean failOnInconsistentCreationTimes) throws Exception
	{
		if (thisModificationTimes.isEmpty())
			return false;

		final long[] thisRowIds = thisModificationTimes.rowIds;
		final long[] rows = newModificationTimes.rowIds;

		// With nothing to compare against, every row of this collection counts as inserted, and no
		// sorting is needed.
		if (newModificationTimes.isEmpty())
		{
			for (int i = 0, toIndex = thisModificationTimes.size; i < toIndex; i++)
			{
				final long thisRowId = thisRowIds[i];
				insertedRows.add(thisRowId);
			}

			return true;
		}

		thisModificationTimes.ensureSorted();
		newModificationTimes.ensureSorted();

		boolean newRows = false;

		for (int i = 0, j = 0, toIndex = thisModificationTimes.size, toIndex2 = newModificationTimes.size; i < toIndex; i++)
		{
			final long thisRowId = thisRowIds[i];

			// Merge walk: j moves to the largest id in new that is <= thisRowId, or stays at 0 if
			// all are larger, and never moves back because this side is ascending. For new [3,5,9]
			// and this [5,7], 5 stops at j=1 and matches; 7 also stays at j=1, and since 5 != 7, 7
			// is inserted.
			while (j < toIndex2 - 1 && rows[j + 1] <= thisRowId)
				j++;

			if (j == toIndex2 || thisRowId != rows[j])
			{
				insertedRows.add(thisRowId);
				newRows = true;
				continue;
			}

			// A creation-time mismatch is checked before the modification time, so such a row is
			// never reported as updated.
			if (thisModificationTimes.creationTimes[i] != newModificationTimes.creationTimes[j])
			{
				if (failOnInconsistentCreationTimes)
				{
					throw new Exception(String.format(
						"Inconsistent creation time while updating existing replicate database for row id %d",
						thisRowId));
				}

				// Without the fail flag the row is recorded as failed and the walk continues.
				failedRows.add(thisRowId);
			}
			else if (thisModificationTimes.modificationTimes[i] != newModificationTimes.modificationTimes[j])
				updatedRows.add(thisRowId);
			else if (skippedRows != null)
				skippedRows.add(thisRowId);
		}

		return newRows;
	}

	public long getRowId(final int index)
	{
		return rowIds[index];
	}

	public int getCapacity()
	{
		return rowIds.length;
	}

	/**
	 * Afterwards getCapacity equals size; the next add grows the arrays again.
	 */
	public void trimToSize()
	{
		rowIds = Clasz.longs.resizeArray(rowIds, size);
		modificationTimes = Clasz.longs.resizeArray(modificationTimes, size);
		creationTimes = Clasz.longs.resizeArray(creationTimes, size);
	}

	/**
	 * Returns ranges covering this collection's ids that knownModifications does not contain.
	 * knownModifications must already be sorted, or its contains throws IllegalStateException.
	 */
	LongRange[] toMissingRangesPerDatabase(final RowIdsWithModifications knownModifications)
	{
		if (isEmpty())
			return LongRange.clasz.emptyArray();

		final RowIdsPerDatabaseSplitter splitter = getSplitter();

		for (int i = 0, toIndex = size; i < toIndex; i++)
		{
			final long rowId = rowIds[i];

			if (!knownModifications.contains(rowId))
				splitter.add(rowId);
		}

		return this.splitter.toRanges();
	}

	/**
	 * One splitter per instance, created on first use and reset by init on every call, so ranges
	 * from an earlier call do not carry into the next.
	 */
	private RowIdsPerDatabaseSplitter getSplitter()
	{
		RowIdsPerDatabaseSplitter result = splitter;

		if (result == null)
		{
			result = new RowIdsPerDatabaseSplitter();
			splitter = result;
		}

		result.init();

		return result;
	}

	/**
	 * Keeps only the rows whose id also appears in the argument, compacting them in place in
	 * ascending order. For example, ids [2,4,6] kept against [4,6,8] leave [4,6] with their own
	 * times and size 2.
	 */
	public void remain(final RowIdsWithModifications rowIdsWithModificationsToKeep)
	{
		ensureSorted();
		rowIdsWithModificationsToKeep.ensureSorted();

		int retainedSize = 0;

		final long[] modificationTimes = this.modificationTimes;
		final long[] creationTimes = this.creationTimes;
		final long[] rowIds = this.rowIds;

		for (int i = 0, toIndex = this.size; i < toIndex; i++)
		{
			final long rowId = rowIds[i];

			if (rowIdsWithModificationsToKeep.contains(rowId))
			{
				// Until the first row is dropped, each row is already in place and is not copied.
				if (retainedSize != i)
				{
					rowIds[retainedSize] = rowId;
					modificationTimes[retainedSize] = modificationTimes[i];
					creationTimes[retainedSize] = creationTimes[i];
				}

				retainedSize++;
			}
		}

		this.size = retainedSize;
	}

	@Override public String toString()
	{
		return "size=%d".formatted(size);
	}
}

/*
 * Keeps a growable list of row ids in three parallel arrays that share one size and index, each id
 * paired with a modification time and a creation time. Rows may be appended in any order, and a
 * flag records whether the appends stayed ascending. The lookups that check this flag throw until
 * ensureSorted has reordered all three arrays together. Once sorted, two lists can be merge-walked
 * to sort rows into inserted, updated, unchanged or inconsistent, cut down to their common ids, or
 * turned into ranges of ids that are absent from another list.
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
     * Last result of the hinted binary search, fed back into the next search; after a miss it may
     * be negative.
     */
    private int binarySearchHint = -1;
    private int size = 0;
    /**
     * Stays true while each appended id is at least the previous one; equal ids keep it true, so
     * duplicates do not force a sort.
     */
    private boolean sorted = true;

    public void add( long rowId, long modificationTime, long creationTime ) {
        this.ensureCapacity(size + 1);
        this.rowIds[this.size ] = rowId;
        this.modificationTimes[this.size] = modificationTime;
        this.creationTimes[this.size] = creationTime;
        if (this.size > 0 && this.rowIds[this.size -1] > rowId) {
            this.sorted = false;
        }
        size++;
    }

    private void ensureCapacity( int minCapacity ) {
        this.rowIds = Clasz.longs.ensureCapacity(rowIds, minCapacity);
        this.modificationTimes = Clasz.longs.ensureCapacity(modificationTimes, minCapacity);
        this.creationTimes = Clasz.longs.ensureCapacity(creationTimes, minCapacity);
    }

    /**
     * Only resets the counters; the arrays keep their capacity, and the old values beyond size are
     * overwritten by later adds.
     */
    public void clear() {
        this.size = 0;
        this.sorted = true;
    }

    void updateModificationTime( long rowId, long newModificationTime ) {
        if (!sorted) {
            throw new IllegalStateException("!sorted");
        }
        if (size == 0) {
            return;
        }

        assert LongArrayUtils.isAscending(rowIds, 0, size);
        // If the id is absent, the call does nothing; with duplicate ids, it is not specified
        // which copy gets updated.
        int index = Arrays.binarySearch(rowIds, 0, size, rowId);
        if (index < 0) {
            return;
        }

        assert rowIds[index] == rowId;
        modificationTimes[index] = newModificationTime;
    }

    boolean contains( long rowId ) {
        return indexOf(rowId) != -1;
    }

    /**
     * Returns the index of the rowId inside the set or -1 if the rowId was not found.
     */
    int indexOf( long rowId ) {
        if (!sorted) {
            throw new IllegalStateException("!sorted");
        }
        if (size == 0) {
            return -1;
        }
        // Storing each result as the next hint lets ascending lookups, such as those in the loops
        // of remain and toMissingRangesPerDatabase, start from the last position.
        int index = LongArrayUtils.binarySearch(rowIds, 0, size, rowId, binarySearchHint);
        binarySearchHint = index;
        if (index < 0) {
            return -1;
        } else {
            return index;
        }
    }


    /**
     * Unlike indexOf, this does not check the sorted flag, so the caller must ensure the order.
     */
    boolean contains( int fromIndex, int length, long rowId ) {
        if (length == 0) {
            return false;
        }
        int index = LongArrayUtils.binarySearch(rowIds, fromIndex, length, rowId, binarySearchHint);
        binarySearchHint = index;
        return index >= 0;
    }

    void ensureSorted() {
        if (sorted) {
            return;
            }
        // The times move with their ids, so each row's three values stay at one index.
        SortUtils.sort(rowIds, 0, size, new long[][]{ modificationTimes, creationTimes });
        sorted = true;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int size() {
        return size;
    }

    /**
     * Add all the rows of which are added to rowIds0 or which have changed in rowIds0 compared to rowIds1.
     * @return true if a rowId in rowIds0 was not found in rowIds1
     */
    static boolean findNewAndUpdatedRows( RowIdsWithModifications rowIds0,
                                          RowIdsWithModifications rowIds1,
                                          RowIdSet inconsistent,
                                          RowIdSet updated,
                                          RowIdSet inserted,
                                          RowIdSet unchanged,
                                          boolean throwOnInconsistency )
            throws Exception {
        if (rowIds0.isEmpty()) { //no rows at all.
            return false;
        }

        long[] rowIds0Array = rowIds0.rowIds;
        long[] rowIds1Array = rowIds1.rowIds;
        // Returns before ensureSorted runs, so ids go into inserted in their stored order.
        if (rowIds1.isEmpty()) { // all loaded rowIds were not found this database
            for (int i = 0, size = rowIds0.size; i < size; i++) {
                inserted.add(rowIds0Array[i]);
            }
            return true;
        }

        rowIds0.ensureSorted();
        rowIds1.ensureSorted();

        boolean newRowsHaveBeenAdded = false;
        for (int i = 0, i1 = 0, size0 = rowIds0.size, size1 = rowIds1.size; i < size0; i++) {
            long rowId = rowIds0Array[i];
            // Moves i1 forward to the last entry of rowIds1 that is not greater than rowId,
            // stopping at the final entry. Example: rowIds0 [3, 5, 8] against [5, 8]: 3 leaves i1
            // at 0 and differs from 5, so it is inserted; 5 matches at 0; 8 moves i1 to 1 and
            // matches.
            for (; i1 < size1 - 1 && rowIds1Array[i1 + 1] <= rowId; i1++) {}
            if (i1 == size1 || rowId != rowIds1Array[i1]) {
                inserted.add(rowId);
                newRowsHaveBeenAdded = true;
            } else if (rowIds0.creationTimes[i] != rowIds1.creationTimes[i1]) {
                if (throwOnInconsistency) {
                    throw new Exception(String.format(
                            "Inconsistent creation time while updating existing replicate database for row id %d", rowId));
                }
                inconsistent.add(rowId);
            } else if (rowIds0.modificationTimes[i] == rowIds1.modificationTimes[i1]) {
                // Only unchanged is null-checked; inconsistent, updated and inserted must be
                // non-null.
                if (unchanged != null) {
                    unchanged.add(rowId);
                }
            } else {
                updated.add(rowId);
            }
        }
        return newRowsHaveBeenAdded;
    }

    public long getRowId( int i ) {
        return rowIds[i];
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
     * Its contains goes through indexOf, which throws unless the argument is already sorted. An
     * empty list returns before the splitter is touched.
     */
    LongRange[] toMissingRangesPerDatabase( RowIdsWithModifications rowIdsWithModifications ) {
        if (this.isEmpty()) {
            return LongRange.clasz.emptyArray();
        }

        RowIdsPerDatabaseSplitter splitter = getSplitter();
        long[] rowIds = this.rowIds;

        for (int i = 0, size = this.size; i < size; i++) {
            long rowId = rowIds[i];
            if (!rowIdsWithModifications.contains(rowId)) {
                splitter.add(rowId);
            }
        }

        return this.splitter.toRanges();
    }

    private RowIdsPerDatabaseSplitter getSplitter() {
        RowIdsPerDatabaseSplitter s = splitter;
        if (s == null) {
            s = new RowIdsPerDatabaseSplitter();
            this.splitter = s;
        }
        // Runs on every call, so ranges from an earlier call are not carried over into a reused
        // splitter.
        s.init();
        return s;
    }

    /**
     * Keeps only the rows whose id also occurs in newRowIds and compacts them in place without
     * changing their order. For example, [1, 2, 4, 7] against [2, 7] leaves [2, 7] with size 2.
     */
    public void remain( RowIdsWithModifications newRowIds ) {
        this.ensureSorted();
        newRowIds.ensureSorted();

        // Counts the rows kept so far and is the next write position; it never exceeds i, so a
        // copy never overwrites a row not yet read.
        int removed = 0;
        long[] modificationTimesArray = modificationTimes;
        long[] creationTimesArray = creationTimes;
        long[] rowIdsArray = rowIds;
        for (int i = 0, size = this.size; i < size; i++) {
            long rowId = rowIdsArray[i];
            if (newRowIds.contains(rowId)) {
                if (removed != i) {
                    rowIdsArray[removed] = rowId;
                    modificationTimesArray[removed] = modificationTimesArray[i];
                    creationTimesArray[removed] = creationTimesArray[i];
                }
                removed++;
            }
        }

        this.size = removed;
    }
}

/*
 * Splits a set of row ids into ordered chunks of at most maximumChunkSize ids. Chunks are also cut
 * wherever a skipped row id falls between two consecutive ids, but only once a chunk holds
 * minimumChunkSize ids. insertBreaksForSkippedRowsAndMaxRows picks a fast path or a splitting
 * strategy. It passes slices of a sorted id array to insertBreaksForSkippedRows, which appends the
 * finished chunks to a shared list.
 */
package nl.ixvodex.fews.common.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.ObjectArrayUtils;

final class RowSetChunkerUtils {
    private RowSetChunkerUtils() {
    }

    static RowIdSet[] insertBreaksForSkippedRowsAndMaxRows(
            final RowIdSet rowIds,
            final RowIdSet skippedRowIds,
            final boolean chunkPerDatabase,
            final int minimumChunkSize,
            final int maximumChunkSize) {
        // Fast paths return the input set itself as the only chunk, not a copy, when it has one
        // id, or when it fits in one chunk and no skipped id lies between its min and max.
        if (rowIds.isEmpty()) {
            return RowIdSet.clasz.emptyArray();
        } else if (rowIds.size() == 1) {
            return new RowIdSet[] { rowIds };
        } else if (rowIds.size() <= maximumChunkSize && !skippedRowIds.containsAnyInRange(rowIds.getMin(), rowIds.getMax())) {
            return new RowIdSet[] { rowIds };
        } else {
            final List<RowIdSet> chunks = new ArrayList<>();
            if (skippedRowIds.isEmpty()) {
                // With no skipped rows, only the maximum size causes breaks.
                rowIds.ascendingForEachChunk(maximumChunkSize, chunks::add);
            } else if (!chunkPerDatabase) {
                rowIds.ascendingForEachChunk(maximumChunkSize, chunk -> {
                    final long[] ids = chunk.toSortedArray();
                    insertBreaksForSkippedRows(skippedRowIds, minimumChunkSize, maximumChunkSize, ids, 0, chunk.size() - 1, chunks);
                });
            } else {
                // Split each chunk further so that every part only holds row ids of a single database.
                final RowIdsPerDatabaseSplitter splitter = new RowIdsPerDatabaseSplitter();
                rowIds.ascendingForEachChunk(maximumChunkSize, chunk -> {
                    final long[] ids = chunk.toSortedArray();
                    splitter.init();
                    splitter.addAll(ids);
                    for (final LongRange range : splitter.toRanges()) {
                        // The range bounds are looked up as exact elements of the sorted ids to
                        // get the slice of each database.
                        final int startIdx = Arrays.binarySearch(ids, range.getMinInt());
                        final int endIdx = Arrays.binarySearch(ids, range.getMaxInt());
                        insertBreaksForSkippedRows(skippedRowIds, minimumChunkSize, maximumChunkSize, ids, startIdx, endIdx, chunks);
                    }
                });
            }
            final RowIdSet[] chunkArray = RowIdSet.clasz.newArrayFrom(chunks);
            // Whatever the path, the chunks together must start and end at the input's min and
            // max.
            assert ObjectArrayUtils.getMinLong(chunkArray, RowIdSet::getMin) == rowIds.getMin();
            assert ObjectArrayUtils.getMaxLong(chunkArray, RowIdSet::getMax) == rowIds.getMax();
            return chunkArray;
        }
    }

    /**
     * Walks ids[startIdx..endIdx] in order. A chunk is closed just before nextId once it holds at
     * least minimumChunkSize ids and has either reached maximumChunkSize or crossed a gap that
     * contains a skipped id. Example: ids 1,2,5,6, skipped {3}, minimum 1, maximum 10 gives chunks
     * [1,2] and [5,6].
     */
    private static void insertBreaksForSkippedRows(
            final RowIdSet skippedRowIds,
            final int minimumChunkSize,
            final int maximumChunkSize,
            final long[] ids,
            int startIdx,
            final int endIdx,
            final List<RowIdSet> chunks) {
        int currentChunkSize = 1;
        long id = ids[startIdx];
        boolean currentChunkHasNoSkippedRows = true;
        for (int i = startIdx + 1; i <= endIdx; i++) {
            final long nextId = ids[i];
            // Once false, the flag stays false until a chunk is closed. A skipped gap crossed
            // below the minimum size therefore forces a break as soon as the minimum is reached.
            currentChunkHasNoSkippedRows = currentChunkHasNoSkippedRows
                    && (nextId == id + 1 || !skippedRowIds.containsAnyInRange(id + 1, nextId - 1));
            if (currentChunkSize >= minimumChunkSize && (currentChunkSize >= maximumChunkSize || !currentChunkHasNoSkippedRows)) {
                final RowIdSet chunk = new RowIdSet();
                chunk.addAll(ids, startIdx, currentChunkSize);
                chunks.add(chunk);
                startIdx = i;
                currentChunkSize = 1;
                currentChunkHasNoSkippedRows = true;
            } else {
                currentChunkSize++;
            }
            id = nextId;
        }
        // Flushes the open chunk, which ends at endIdx.
        if (currentChunkSize > 0) {
            final RowIdSet chunk = new RowIdSet();
            chunk.addAll(ids, startIdx, currentChunkSize);
            chunks.add(chunk);
        }
    }
}

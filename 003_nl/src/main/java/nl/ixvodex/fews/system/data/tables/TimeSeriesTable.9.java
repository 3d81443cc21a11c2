/*
 * Reads time series metadata rows and blob contents from the TimeSeries database table in batches
 * of local int ids. A sorted LocalIntIdList is cut into ranges of list positions, bounded by a row
 * count and a total blob size. Each range is bound as parameters of a prepared query, and scan
 * hands each returned row to a SearchCallBack. That callback either loads the blob bytes through
 * the cache file or records the blob handle. Another path scans whole metadata rows under a lock
 * and passes them to scanRow. Progress and byte counters are atomics shared by the scanning
 * threads, while blobsOnceReferenced and blobsOnceLoaded track blobs read more than once.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.MemoryResultSet;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {

    private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

    // Property definitions
    private final ExtendedDataSource dataSource;

    // Derived properties
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    /**
     * Caps how many list positions one range may span in getPreparedStatementLocalIntIdListRanges;
     * skipped positions count toward this cap too.
     */
    private final int maxNumberOfRowsPerQuery;

    // Administrative support
    private final AtomicLong bytesRead = new AtomicLong(0);
    /**
     * When null, reference tracking is off and markReferenceLoaded returns false.
     */
    private IntSet blobsOnceReferenced = null;
    /**
     * When null, load tracking is off and markBytesLoaded returns false; when it is set,
     * blobsOnceReferenced must be set as well, because markBytesLoaded removes from that set
     * without a null check.
     */
    private IntSet blobsOnceLoaded = null;
    /**
     * Sum of sizes of blobs whose bytes were loaded again after an earlier load, increased from
     * the load callback.
     */
    private long reloadedBytes = 0;

    // Thread safe progress support
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);

    /**
     * Filled by toRanges with ids seen more than once; the row scan skips rows carrying these ids.
     */
    private final IntSet duplicateLocalIntIds = new IntSet();
    /**
     * getModifierLocalIntIds queries rows made available from 15 minutes before this time onward.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Exclusive lower bound on localIntId used by getModifierLocalIntIds; -1 admits every
     * non-negative id.
     */
    private volatile int atLeastHalfHourOldLocalIntId = -1;
    /**
     * While true, a list scan started with breakOnEdtRequest on an embedded data source stops
     * early and returns false.
     */
    private volatile boolean eventDispatchRequestRunning = false;

    /**
     * Loads the bytes of the given blobs from the table.
     *
     * @param blobs
     * @param timeSeriesQueries
     * @return result of the row search
     * @throws Exception
     */
    private boolean loadBytesFromTable(final TimeSeriesBlob[] blobs, final TimeSeriesQueries timeSeriesQueries, final boolean breakOnEdtRequest, final ReentrantLock lock) throws Exception {
        // The list is built in blob order, so position pos passed to the callback indexes
        // blobs[pos] directly.
        LocalIntIdList localIntIdList = new LocalIntIdList(blobs.length);
        for (TimeSeriesBlob blob : blobs) {
            assert blob.isLoadRequired(timeSeriesQueries);
            assert !directDatabaseAndArchiveIntegrationCacheFile.isCached(blob);
            localIntIdList.add(blob.getLocalIntId(), blob.getTimeSeriesGroup(), blob.getPeriod());
        }
        // Returns true without querying when there are no blobs.
        if (localIntIdList.isEmpty()) return true;

        final boolean derby = TextUtils.equals(dataSource.getTypeName(), "Derby");
        final SearchCallBack callBack = new SearchCallBack() {
            public void found(LocalIntIdList localIntIdList, int pos, ExtendedResultSet resultSet) throws SQLException {
                TimeSeriesBlob blob = blobs[pos];
                assert !blob.isDownloadRequired();
                assert blob.isLoadable();
                assert localIntIdList.getLocalIntId(pos) == blob.getLocalIntId();

                // Only on Derby is a row skipped when its blob no longer needs loading by the time
                // the row arrives.
                if (derby && !blob.isLoadRequired(timeSeriesQueries)) return;
                try {
                    InputStream blobStream = resultSet.getBinaryStream("blob");
                    // A null blob column is logged and the blob is left untouched rather than
                    // marked failed.
                    if (blobStream == null) {
                        log.error("Blob is null for localIntId " + blob.getLocalIntId(), null);
                        return;
                    }

                    // Bytes read are counted here only for an embedded data source.
                    if (dataSource.isEmbedded()) {
                        bytesRead.addAndGet(blob.getSize());
                    }
                    InputStream stream;
                    try {
                        // The database stream is closed before loadBytes runs, so loadBytes reads
                        // only from the stream that cache returns.
                        stream = cache(blob, blobStream, true);
                    } finally {
                        blobStream.close();
                    }
                    assert stream != null;

                    try {
                        blob.loadBytes(stream, timeSeriesQueries, lock);
                    } catch (Exception e) {
                        blob.markLoadFailed();
                        analyseBlobCorruption(resultSet, blob, e, lock);
                        throw e;
                    } finally {
                        stream.close();
                    }
                    final int size = blob.getSize();
                    // markBytesLoaded returns true when the id was already in the loaded set, so
                    // only repeat loads add to reloadedBytes.
                    if (markBytesLoaded(blob)) {
                        reloadedBytes += size;
                    }
                } catch (SQLRecoverableException e) {
                    throw e;
                } catch (Exception e) {
                    resultSet.error(e);
                }
            }

            public boolean include(LocalIntIdList localIntIdList, int pos) {
                return true;
            }

            public void rangeFinished(IntRange range) {
            }

        };

        // Inline blobs, or a non-embedded source, limit each query range to about 131072 bytes of
        // blobs. Otherwise the limit is Long.MAX_VALUE and only maxNumberOfRowsPerQuery splits
        // ranges.
        final long totalBlobsSize = dataSource.isBlobInline() || !dataSource.isEmbedded() ? 131072L : Long.MAX_VALUE;
        return searchRows(localIntIdList, blobs, totalBlobsSize, Query.ONLY_BLOBS, callBack, breakOnEdtRequest);
    }


    /**
     * Returns true if the blob was already loaded, or if it was already referenced; otherwise it
     * records the reference and returns false.
     */
    private boolean markReferenceLoaded(TimeSeriesBlob blob) {
        if (blobsOnceReferenced == null) return false;
        if (blobsOnceLoaded.contains(blob.getLocalIntId())) return true;
        return !blobsOnceReferenced.add(blob.getLocalIntId());
    }

    /**
     * Moves the id from the referenced set to the loaded set and returns true if it had been
     * loaded before.
     */
    private boolean markBytesLoaded(TimeSeriesBlob blob) {
        if (blobsOnceLoaded == null) return false;
        blobsOnceReferenced.remove(blob.getLocalIntId());
        return !blobsOnceLoaded.add(blob.getLocalIntId());
    }

    /**
     * Fetches blob handles only for blobs that have handle -1 and need no download. They are
     * packed in order into handlelessBlobs, so list position pos matches handlelessBlobs[pos].
     */
    private void updateBlobHandles(TimeSeriesBlob[] blobs) throws Exception {
        if (!containsAvailableBlobWithoutHandle(blobs)) return;

        final TimeSeriesBlob[] handlelessBlobs = new TimeSeriesBlob[blobs.length];
        final LocalIntIdList localIntIdList = new LocalIntIdList(blobs.length);
        int j = 0;
        for (TimeSeriesBlob blob : blobs)
            if (blob.getBlobHandle() == -1 && !blob.isDownloadRequired()) {
                handlelessBlobs[j++] = blob;
                localIntIdList.add(blob.getLocalIntId(), blob.getTimeSeriesGroup(), blob.getPeriod());
            }
        assert !localIntIdList.isEmpty();

        final SearchCallBack callBack = new SearchCallBack() {
            public void found(LocalIntIdList localIntIdList, int pos, ExtendedResultSet resultSet) throws SQLException {
                final int localIntId = localIntIdList.getLocalIntId(pos);
                assert !handlelessBlobs[pos].isDownloadRequired();
                final long blobHandle = resultSet.getBlobHandle("blob");
                // A row without a handle is logged and that blob keeps -1.
                if (blobHandle == -1) {
                    log.error("Can not find blob handle for " + localIntId, null);
                    return;
                }
                assert localIntId == handlelessBlobs[pos].getLocalIntId();
                handlelessBlobs[pos].setBlobHandle(blobHandle);
            }

            public boolean include(LocalIntIdList localIntIdList, int pos) {
                return true;
            }

            public void rangeFinished(IntRange range) {
            }

        };
        // With null blobs, each row is estimated at 262144 bytes against an unlimited size, so
        // ranges split by row count only; the result is ignored and the scan never breaks for an
        // event dispatch request.
        searchRows(localIntIdList, null, Long.MAX_VALUE, Query.ONLY_BLOBS, callBack, false);
    }

    private static boolean containsAvailableBlobWithoutHandle(TimeSeriesBlob[] blobs) {
        for (TimeSeriesBlob blob : blobs)
            if (blob.getBlobHandle() == -1 && !blob.isDownloadRequired()) return true;
        return false;
    }

    /**
     * Returns ranges of list positions, not ids. Negative ids and positions the callback excludes
     * are skipped, and included ids must be non-decreasing. A range closes before position i once
     * it spans maxNumberOfRowsPerQuery positions or its accumulated size already exceeds the
     * limit. Example with limit 131072 and blobs of 100000 bytes: at i=1 the total of 100000 is
     * not over the limit and becomes 200000, so at i=2 the range [0,1] closes. A range can
     * therefore exceed the limit by one blob.
     */
    private IntRange[] getPreparedStatementLocalIntIdListRanges(LocalIntIdList localIntIdList, TimeSeriesBlob[] blobs, SearchCallBack callBack, long totalBlobSizeLimit) {
        int minIntId = localIntIdList.getLocalIntId(0);
        int lastIntId = minIntId;
        long totalBlobSize = -1;
        int lastScanned = -1;
        int startPos = -1;
        int lastPos = -1;
        IntRange[] res = new IntRange[10];
        int j = 0;
        for (int i = 0, n = localIntIdList.size(); i < n; i++) {
            final int intId = localIntIdList.getLocalIntId(i);
            if (intId < 0) continue;
            if (!callBack.include(localIntIdList, i)) continue; // call-back decided not to include

            if (startPos == -1) {
                startPos = i;
                lastPos = i;
                totalBlobSize = blobs == null ? 262144L : blobs[i].getSize();
            } else {
                assert intId >= lastIntId;
                final int rowCount = i - startPos;
                // Example with a cap of 3 and positions 0..4 included: at i=3 rowCount is 3, [0,2]
                // is emitted, and [3,4] is emitted after the loop.
                if (rowCount >= maxNumberOfRowsPerQuery || totalBlobSize > totalBlobSizeLimit) { // is full -> process this range
                    assert lastIntId >= minIntId;
                    if (j >= res.length) res = ObjectArrayUtils.ensureCapacity(res, j + 1);
                    res[j++] = IntRange.create(startPos, i - 1);
                    lastScanned = lastIntId;

                    minIntId = intId;

                    startPos = i;
                    totalBlobSize = 0;
                }
                totalBlobSize += blobs == null ? 262144L : blobs[i].getSize();
                lastIntId = intId;
                lastPos = i;
            }
        }
        // The trailing range is added unless its last id equals the last id of the previously
        // emitted range.
        if (startPos != -1 && lastScanned != lastIntId) {
            if (j >= res.length) res = ObjectArrayUtils.ensureCapacity(res, j + 1);
            res[j++] = IntRange.create(startPos, lastPos);
        }
        // The array is trimmed to the number of ranges found.
        if (j == 0) return IntRange.EMPTY_ARRAY;
        if (j == res.length) return res;
        return ObjectArrayUtils.resize(res, new IntRange[j]);
    }

    private static void putPreparedStatementLocalIntIds(Query query, LocalIntIdList localIntIdList, IntRange range, SearchCallBack callBack, ExtendedPreparedStatement statement) throws SQLException {
        assert range.getMinInt() >= 0;

        // For the continue-scan queries, range holds a minimum and maximum local int id instead of
        // list positions, and the fixed synchLevel values are bound after them.
        if (query == Query.CONTINUE_SCAN) {
            assert localIntIdList == null;

            statement.setInt(1, range.getMinInt());
            statement.setInt(2, range.getMaxInt());
            statement.setInt(3, 99);
            statement.setInt(4, 98);
            return;
        } else if (query == Query.CONTINUE_SCAN_COMMITTED_MODIFIERS) {
            assert localIntIdList == null;

            statement.setInt(1, range.getMinInt());
            statement.setInt(2, range.getMaxInt());
            statement.setInt(3, 5);
            return;
        }

        assert localIntIdList != null;
        assert range.getMaxInt() < localIntIdList.size();

        // For list queries, only included positions are bound, in order, starting at parameter 1.
        statement.clearParameters();

        int parameterIndex = 1;
        int lastLocalIntId = -1;
        for (int i = range.getMinInt(), n = range.getMaxInt(); i <= n; i++) {
            if (callBack.include(localIntIdList, i)) {
                final int localIntId = localIntIdList.getLocalIntId(i);
                statement.setInt(parameterIndex++, localIntId);
                lastLocalIntId = localIntId;
            }
        }

        // pad the remaining parameters up to the next multiple of 5 with the last id
        final int rowCount = parameterIndex - 1;
        // Rounds the id count up to a multiple of 5, and the SQL must contain exactly that many
        // placeholders. Example: 7 ids give ((6/5)+1)*5 = 10, so parameters 8 to 10 repeat the
        // last id. With no included ids this gives 5 parameters, all -1.
        final int parameterCount = ((rowCount - 1) / 5 + 1) * 5;
        assert TextUtils.count(statement.getSql(), "?") == parameterCount;
        while (parameterIndex <= parameterCount) {
            statement.setInt(parameterIndex++, lastLocalIntId);
        }
    }

    /**
     * @param localIntIdList    list of local int ids for scan, may be null
     * @param range             range within list of local int ids for scan
     * @param resultSet         result set of the executed query
     * @param callBack          CallBack for local int ids
     * @param breakOnEdtRequest if break is allowed on edt request
     * @return false if interrupted by edt request
     * @throws SQLException
     */
    private boolean scan(LocalIntIdList localIntIdList, IntRange range, ExtendedResultSet resultSet, SearchCallBack callBack, boolean breakOnEdtRequest) throws SQLException {
        // Rows are matched only within positions pos to pos+length-1 of the list.
        final int pos = range.getMinInt();
        final int length = range.getMaxInt() - range.getMinInt() + 1;
        int foundIntId;
        int lastFoundLocalIntId = -1;
        while (resultSet.next()) {
            try {
                foundIntId = resultSet.getInt("localIntId");
                assert !resultSet.wasNull();
                // Only consecutive repeats of an id are skipped, so this relies on rows arriving
                // grouped by id.
                if (foundIntId == lastFoundLocalIntId) {
                    log.warn("duplicate local int id found " + foundIntId);
                    continue;
                }
                lastFoundLocalIntId = foundIntId;
                final int index = localIntIdList.indexOf(pos, length, foundIntId);
                // An id outside the range raises IllegalStateException, which the generic catch
                // below hands to resultSet.error.
                if (index == -1) {
                    throw new IllegalStateException("index == -1");
                }
                assert index != -1;
                // Both the break check and progress counting apply only to an embedded data
                // source.
                if (dataSource.isEmbedded()) {
                    if (breakOnEdtRequest && eventDispatchRequestRunning) return false;
                    progressRowIndex.incrementAndGet();
                }
                callBack.found(localIntIdList, index, resultSet);
            } catch (SQLRecoverableException e) {
                throw e;
            } catch (Exception e) {
                // Errors whose message contains "Record is deleted" are skipped without being
                // recorded.
                if (e.getMessage() != null && e.getMessage().contains("Record is deleted")) continue;
                resultSet.error(e);
            }
        }
        return true;
    }


    /**
     * Resets progress and, on an embedded source, reads full metadata rows with id at least
     * firstLocalIntId, excluding synchLevel 99 and 98. Returns the highest id seen, or -1 when no
     * rows match.
     */
    private int scanSingleThreaded(int firstLocalIntId, InternalScanCallBack callBack, SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, final ExtendedConnection connection, final Lock lock) throws SQLException {
        progressRowIndex.set(0);
        assert dataSource.isEmbedded();

        try (final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT localIntId, expiryTime, creatorTaskRunId, modifierId, moduleInstanceId, parameterId, qualifierSetId, locationId, beginTime, endTime, timeSeriesType, ensembleMemberId, valueType, timeStepId, aggregationPeriod, repeatCycleId, externalForecastingStartTime FROM TimeSeries WHERE localIntId >= ? AND synchLevel <> ? AND synchLevel <> ?")) {
            statement.setInt(1, firstLocalIntId);
            statement.setInt(2, 99);
            statement.setInt(3, 98);

            try (ExtendedResultSet resultSet = statement.executeQuery()) {
                return scan(resultSet, callBack, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, null, Long.MIN_VALUE, lock);
            }
        }
    }

    /**
     * Used for a non-embedded source: collects ids from firstLocalIntId onward that have no
     * modifier, excluding synchLevel 99 and 98. The array grows as needed and is trimmed to the
     * count read.
     */
    private int[] getLocalIntIds(ExtendedConnection connection, int firstLocalIntId) throws SQLException {
        assert !dataSource.isEmbedded();
        ExtendedResultSet resultSet;
        int[] res = new int[10];
        int i = 0;
        try (final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT localIntId FROM TimeSeries WHERE localIntId >= ? AND synchLevel <> ? AND synchLevel <> ?" +
                " AND modifierId IS NULL")
        ) {
            statement.setInt(1, firstLocalIntId);
            statement.setInt(2, 99);
            statement.setInt(3, 98);

            try (ExtendedResultSet res1 = statement.executeQuery()) {
                resultSet = res1;
                while (resultSet.next()) {
                    if (i == res.length) res = IntArrayUtils.ensureCapacity(res, i + 1);
                    res[i++] = resultSet.getInt(1);
                }
            }
        }
        return IntArrayUtils.resize(res, i);
    }

    /**
     * Collects ids of rows with a modifier and synchLevel 5, with an id above
     * atLeastHalfHourOldLocalIntId and made available no earlier than 15 minutes before
     * lastScanTime.
     */
    private int[] getModifierLocalIntIds(ExtendedConnection connection) throws SQLException {
        assert !dataSource.isEmbedded();
        ExtendedResultSet resultSet;
        int i = 0;
        int[] res = new int[10];
        final StringBuilder where = new StringBuilder("localAvailableTime >= ? AND localIntId > ? AND synchLevel = ? AND modifierId IS NOT NULL");
        try (final ExtendedPreparedStatement statement = connection.prepareStatement("SELECT localIntId FROM TimeSeries WHERE " + where)) {
            // 900000 ms is 15 minutes of overlap with the previous scan.
            statement.setTimestamp(1, lastScanTime - 900000); // with overlap
            statement.setInt(2, atLeastHalfHourOldLocalIntId);
            statement.setInt(3, 5);

            try (ExtendedResultSet res1 = statement.executeQuery()) {
                resultSet = res1;
                while (resultSet.next()) {
                    if (i == res.length) res = IntArrayUtils.ensureCapacity(res, i + 1);
                    res[i++] = resultSet.getInt(1);
                }
            }
        }
        return IntArrayUtils.resize(res, i);
    }

    /**
     * Sorts the caller's array in place, then records adjacent equal ids as duplicates. It splits
     * the sorted ids into chunks of elementsPerRange, each giving a range from the chunk's first
     * id to its last. Example: 7 ids with 3 per range give count 3, and the last range is ids[6]
     * to ids[6]. An empty array yields no ranges.
     */
    private IntRange[] toRanges(int[] ints, int elementsPerRange) {
        Arrays.sort(ints);
        int lastLocalIntId = Integer.MIN_VALUE;
        for (int localIntId : ints) {
            if (localIntId == lastLocalIntId) {
                log.error("Non unique local int id found " + localIntId);
                duplicateLocalIntIds.add(localIntId);
            }
            lastLocalIntId = localIntId;
        }
        int count = ints.length / elementsPerRange;
        if (ints.length % elementsPerRange != 0) count++;
        IntRange[] res = new IntRange[count];
        for (int i = 0; i < res.length; i++)
            res[i] = IntRange.create(ints[0 + i * elementsPerRange], ints[Math.min(0 + i * elementsPerRange + elementsPerRange, ints.length) - 1]);
        return res;
    }

    /**
     * Returns -1 without taking the lock when there are no rows. Otherwise it holds the lock,
     * acquired interruptibly, for the whole loop and releases it in finally. It returns the
     * highest localIntId read, which is recorded before the null check and duplicate skip.
     */
    private int scan(ExtendedResultSet resultSet, InternalScanCallBack callBack, SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, IntLongMap lastMinutesLocalIntIds, long parentConnectionCreationTime, Lock lock) throws SQLException {
        boolean hasNext = resultSet.next();
        if (!hasNext) return -1;

        ThreadUtils.lockInterruptibly(lock);
        int res = -1;
        try {
            do {
                try {
                    final int localIntId = resultSet.getInt("localIntId");
                    if (localIntId > res) res = localIntId;
                    if (resultSet.wasNull()) throw new SQLException("Int id was null");
                    if (duplicateLocalIntIds.contains(localIntId)) continue;
                    // Progress is counted only for rows that do not come from a MemoryResultSet.
                    if (!(resultSet instanceof MemoryResultSet)) progressRowIndex.incrementAndGet();
                    scanRow(resultSet, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, callBack, localIntId, lastMinutesLocalIntIds, parentConnectionCreationTime);
                } catch (SQLRecoverableException e) {
                    throw e;
                } catch (Exception e) {
                    resultSet.error(e);
                }
            } while (resultSet.next());
        } finally {
            lock.unlock();
        }
        return res;
    }


}

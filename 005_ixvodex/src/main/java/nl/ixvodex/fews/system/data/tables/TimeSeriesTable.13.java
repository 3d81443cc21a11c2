/*
 * Stores time series rows in a SQL TimeSeries table and loads their compressed blob segments.
 * Small static helpers bind statement parameters or read one result-set column, and are handed to
 * queries as callbacks. Scans of temporary rows and uncommitted modifiers pass each row to scan
 * through a callback adapter. A segment is looked up in a memory cache, then a cache file, then a
 * grid bin reader, then the database, and segments that can't be loaded are recorded in
 * missingBlobs. Inserts bind every blob, commit, apply the generated row ids and only then turn
 * unsaved segments into resources under those row ids.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobUnsavedSegments;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedConnection;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExecutorThreadFactory;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Binds the time as positional parameter 1.
     */
    private static void setLocalModificationTime(long time, ExtendedPreparedStatement statement) throws SQLException {
        statement.setLong(1, time);
    }

    /**
     * The long tag is bound as a timestamp, not as a plain number.
     */
    private static void setNewRowIdsTimestamp(long tag, ExtendedPreparedStatement statement) throws SQLException {
        statement.setTimestamp(1, tag);
    }

    /**
     * Feeds the first column of every result row into the set through extend rather than add, so
     * nothing is checked for duplicates here.
     */
    private static void addDuplicateRowIds(RowIdSet rowIds, ExtendedResultSet resultSet) throws SQLException {
        resultSet.forEach(() -> rowIds.extend(resultSet.getLong(1)));
    }

    /**
     * The lower bound goes to parameter 1 and the upper bound to parameter 2, so the query must
     * list them in that order.
     */
    private static void setDuplicateCheckParameters(long fromRowId, long maxId, ExtendedPreparedStatement statement) throws SQLException {
        statement.setLong(1, fromRowId);
        statement.setLong(2, maxId);
    }

    /**
     * This reader and the matching setter below form one pair of callbacks; the same pattern
     * repeats for moduleInstanceId, qualifierSetId, locationId and parameterId.
     */
    private static String readEnsembleMemberId(ExtendedResultSet resultSet) throws SQLException {
        return resultSet.getString("ensembleMemberId");
    }

    /**
     * Binds by name, so the query needs a globalRowId placeholder; the blob must already have its
     * row id.
     */
    private static void setRowIdForEnsembleMemberId(TimeSeriesBlob blob, ExtendedPreparedStatement statement)
            throws SQLException {
        statement.setLong("globalRowId", blob.getRowId());
    }

    private static String readModuleInstanceId(ExtendedResultSet resultSet) throws SQLException {
        return resultSet.getString("moduleInstanceId");
    }

    private static void setRowIdForModuleInstanceId(TimeSeriesBlob blob, ExtendedPreparedStatement statement)
            throws SQLException {
        statement.setLong("globalRowId", blob.getRowId());
    }

    private static String readQualifierSetId(ExtendedResultSet resultSet) throws SQLException {
        return resultSet.getString("qualifierSetId");
    }

    private static void setRowIdForQualifierSetId(TimeSeriesBlob blob, ExtendedPreparedStatement statement)
            throws SQLException {
        statement.setLong("globalRowId", blob.getRowId());
    }

    private static String readLocationId(ExtendedResultSet resultSet) throws SQLException {
        return resultSet.getString("locationId");
    }

    private static void setRowIdForLocationId(TimeSeriesBlob blob, ExtendedPreparedStatement statement)
            throws SQLException {
        statement.setLong("globalRowId", blob.getRowId());
    }

    private static String readParameterId(ExtendedResultSet resultSet) throws SQLException {
        return resultSet.getString("parameterId");
    }

    private static void setRowIdForParameterId(TimeSeriesBlob blob, ExtendedPreparedStatement statement)
            throws SQLException {
        statement.setLong("globalRowId", blob.getRowId());
    }

    /**
     * Adds each row id from column 1 to the given set. When add reports the id was already
     * present, the id is logged and kept in duplicateRowIds.
     */
    private void addNewRowIds(RowIdSet rowIds, ExtendedResultSet resultSet) throws SQLException {
        resultSet.forEach(
                resultSet::error,
                () -> {
                    long rowId = resultSet.getLong(1);
                    // add returns false for an id already in the set: reading ids 7, 8, 7 puts 7
                    // into duplicateRowIds.
                    if (rowIds.add(rowId)) return;

                    log.error("Non unique global row id found %d", rowId);
                    // Every change to duplicateRowIds in this code happens while holding the lock
                    // on that set.
                    synchronized (duplicateRowIds) {
                        duplicateRowIds.add(rowId);
                    }
                });
    }

    /**
     * Kind of scan query, passed with the row id list or range to putPreparedStatementRowIds.
     */
    private enum Query {
        ONLY_BLOBS, ONLY_LOCAL_INT_ID, WITHOUT_BLOBS, INCLUDING_BLOBS, CONTINUE_SCAN
    }

    /**
     * Auto commit is switched off before the row ids are bound, so the scan query that follows
     * runs inside an open transaction.
     */
    private static void setupSingleThreadedScan(ExtendedConnection connection, Query type, RowIdList list, LongRange rowIdRange, long[] identifiers, SearchCallBack params, ExtendedPreparedStatement statement) throws SQLException {
        connection.setAutoCommit(false);
        putPreparedStatementRowIds(type, list, rowIdRange, identifiers, params, statement);
    }

    /**
     * Returns without scanning when the caller asked to yield and an event dispatch request is
     * running; the flag is volatile, so another thread's change to it is seen here.
     */
    private void scanSingleThreadedRows(boolean stopOnEventDispatch, RowIdList list, LongRange rowIdRange, SearchCallBack params, ExtendedResultSet resultSet) throws SQLException {
        if (stopOnEventDispatch && eventDispatchRequestRunning) return;
        scan(list, rowIdRange, resultSet, params);
    }

    /**
     * Unlike the plain setup, this leaves the connection's auto commit setting as it is.
     */
    private static void setupSingleThreadedScanIncludingBlobs(RowIdList list, LongRange rowIdRange, long[] identifiers, SearchCallBack params, ExtendedPreparedStatement statement) throws SQLException {
        putPreparedStatementRowIds(Query.INCLUDING_BLOBS, list, rowIdRange, identifiers, params, statement);
    }

    /**
     * Returns null when it yields to an event dispatch request, so callers must handle null;
     * otherwise the result set is copied into memory.
     */
    private MemoryResultSet readRowsIncludingBlobs(boolean stopOnEventDispatch, ExtendedResultSet resultSet) throws SQLException {
        if (stopOnEventDispatch && eventDispatchRequestRunning) return null;
        return new MemoryResultSet(resultSet);
    }

    /**
     * Commits even when nothing was deleted; the log line is written only when at least one row
     * was removed.
     */
    private static void deleteCorruptBlob(long rowId, ExtendedConnection connection, ExtendedPreparedStatement statement) throws SQLException {
        statement.setLong("globalRowId", rowId);
        int executeUpdate = statement.executeUpdate();
        connection.commit();
        if (executeUpdate > 0) {
            log.info("Corrupt blob with row id %d deleted", rowId);
        }
    }

    /**
     * Checks one row id by passing it as both bounds of the range.
     */
    private static void checkForDuplicateRowId(long rowId, ExtendedConnection connection) throws SQLException {
        checkForDuplicateRowIds(connection, rowId, rowId);
    }

    private static Boolean analyzeCorruption(TimeSeriesGroup timeSeriesGroup, long rowId, ExtendedConnection connection) throws SQLException {
        return analyzeTimeSeriesGroupCorruption(connection, timeSeriesGroup, rowId);
    }

    // the index of the new period is its position in the set of interned periods
    private static Period createInternedPeriod(ConcurrentExtendOnlyHashSet periods, Period period) {
        // With three periods already interned, the new period gets index 3.
        return new Period(period.getStartTime(), period.getEndTime(), periods.size());
    }

    /**
     * The array must be longer than the period's index, otherwise the store throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void storePeriodByIndex(Period[] rowIndexPeriods, Period period) {
        rowIndexPeriods[period.getIndex()] = period;
    }

    /**
     * Immutable holder for the index data of one row; the ensemble argument is stored in the
     * ensembleMembers field.
     */
    private static final class RowIndexRow {
        private final long rowId;
        private final TimeSeriesGroup timeSeriesGroup;
        private final String moduleInstanceId;
        private final Ensemble ensembleMembers;
        private final Period period;
        private final long externalForecastTime;
        private final SystemActivityDescriptor systemActivityDescriptor;

        private RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensemble, Period period, long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor) {
            this.rowId = rowId;
            this.timeSeriesGroup = timeSeriesGroup;
            this.moduleInstanceId = moduleInstanceId;
            this.ensembleMembers = ensemble;
            this.period = period;
            this.externalForecastTime = externalForecastTime;
            this.systemActivityDescriptor = systemActivityDescriptor;
        }
    }

    /**
     * Reads every row created by the given task run whose type is TEMPORARY or
     * TEMPORARY_EXTERNAL_FORECASTING and reports each one to the callback. Rows go through scan
     * with -1, null and Long.MIN_VALUE, under the given lock.
     */
    private void scanTemporaryRowsQuery(
            ScanCallBack callBack,
            TaskRunDescriptors taskRunDescriptors,
            ModifierDescriptors modifierDescriptors,
            AutoLock lock,
            String taskRunId
    ) throws SQLException {
        dataSource.getLocal().executeQuery("SELECT"
                + " [globalRowId][localIntId], [localModificationTime][localAvailableTime], synchLevel, creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, " +
                        "modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, " +
                        "beginTime, endTime," +
                        "parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, " +
                        "timeSeriesType" +
                " FROM TimeSeries"
                + " WHERE "
                + " creatorTaskRunId= ?"
                + " AND "
                + " timeSeriesType IN (?, ?)",
                statement -> {
                    statement.setString("creatorTaskRunId", taskRunId);
                    statement.setInt("timeSeriesType", TimeSeriesType.TEMPORARY.getIntId());
                    // The second timeSeriesType placeholder is bound under the name
                    // timeSeriesType_2.
                    statement.setInt("timeSeriesType_2", TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING.getIntId());
                },
                resultSet -> {
                    // Adapter: scan supplies ten values per row, and the last two are dropped so
                    // ScanCallBack.found receives only the first eight.
                    scan(resultSet, -1, null,
                            (rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, availableTime, taskRunDescriptor, modifierDescriptor, ignoredTime, ignoredDescriptor) ->
                                    callBack.found(rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, availableTime, taskRunDescriptor, modifierDescriptor),
                            taskRunDescriptors,
                            modifierDescriptors,
                            Long.MIN_VALUE,
                            lock
                    );
                }
        );
    }

    /**
     * Same adapter as the temporary-row scan, but rows for which callBack.exists returns true are
     * skipped, so only rows the callback doesn't know yet are reported.
     */
    private void scanUncommittedModifiersCallback(
            ScanCallBack callBack,
            TaskRunDescriptors taskRunDescriptors,
            ModifierDescriptors modifierDescriptors,
            AutoLock lock1,
            ExtendedResultSet resultSet
    ) throws SQLException
    {
        scan(resultSet, -1, null,
                (rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, availableTime, taskRunDescriptor, modifierDescriptor, ignoredTime, ignoredDescriptor) -> {
                    if (callBack.exists(rowId, timeSeriesGroup)) return;
                    callBack.found(rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, availableTime, taskRunDescriptor, modifierDescriptor);
                }, taskRunDescriptors, modifierDescriptors, Long.MIN_VALUE, lock1);
    }

    /**
     * These column predicates compare case-insensitively, so "BLOB" and "Blob" both match.
     */
    private static boolean isBlobColumn(String column) {
        return column.equalsIgnoreCase("blob");
    }

    private static boolean isEnsembleMemberIdColumn(String column) {
        return column.equalsIgnoreCase("ensembleMemberId");
    }

    private static boolean isLocationIdColumn(String column) {
        return column.equalsIgnoreCase("locationId");
    }

    /**
     * Returns one more than the largest blobId that parses as a number, or 0 when there are no
     * rows or none parse. For blobIds "3", "7" and one that doesn't parse, the result is 8 and the
     * cache is given 9 for this descriptor.
     */
    private Integer readNewBlobId(SystemActivityDescriptor creatorSystemActivityDescriptor, ExtendedResultSet resultSet) throws SQLException {
        int newBlobId = 0;
        while (resultSet.next()) {
            try {
                int blobId = FewsSqlUtils.readStringAsInt(resultSet, "blobId");
                if (blobId >= newBlobId) newBlobId = blobId + 1;
            } catch (Exception e) {
                // blob ids that can not be read as a number are skipped
            }
        }
        // The cached value is one past the id returned, not the id itself.
        CollectionUtils.extend(cachedNewBlobIdPerCreatorSystemActivityIdCache, creatorSystemActivityDescriptor, newBlobId + 1);
        return newBlobId;
    }

    private static void setNewBlobIdCreatorTaskRunId(SystemActivityDescriptor creatorSystemActivityDescriptor, ExtendedPreparedStatement statement) throws SQLException {
        // The creator id is decorated with the current FssPartitionedRun partition and the
        // descriptor's partition count before it is bound.
        statement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(creatorSystemActivityDescriptor.getId(), FssPartitionedRun.getPartition(), creatorSystemActivityDescriptor.getPartitionCount()));
    }

    private static String readFirstString(ExtendedResultSet resultSet) throws SQLException {
        return resultSet.getString(1);
    }

    private static boolean isModifierIdColumn(String column) {
        return column.equalsIgnoreCase("modifierId");
    }

    /**
     * False for either row id column in any letter case, for example "GLOBALROWID"; true for every
     * other column.
     */
    private static boolean isNotRowIdColumn(String column) {
        return !column.equalsIgnoreCase("globalRowId") && !column.equalsIgnoreCase("localIntId");
    }

    /**
     * Row ids whose segment could not be loaded or failed its GZIP checksum; additions synchronize
     * on the set itself.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();
    private final RowIdSet rowIds = new RowIdSet();
    private final ExtendedDataSource dataSource;
    private final Committer committer;
    private final RowIdSet duplicateRowIds = new RowIdSet();
    /**
     * Stays null unless set elsewhere; while it is null, missing segments are not recorded as
     * corrupt rows.
     */
    private RowIdSet corruptRowIds = null;
    /**
     * Read by scans that are allowed to stop early; volatile so a change from another thread is
     * seen.
     */
    private volatile boolean eventDispatchRequestRunning = false;
    private final Map<SystemActivityDescriptor, Integer> cachedNewBlobIdPerCreatorSystemActivityIdCache = new HashMap<>(100);
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    private volatile TimeSeriesGridBinReader gridBinReader = null;
    private volatile boolean initGridBinReaderFailed = false;
    /**
     * One cache per segment type, indexed by the type character minus 'a'.
     */
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;
    /**
     * One lock per segment key while it is being loaded; the entry is removed when the load ends.
     */
    private final ConcurrentHashMap<CompoundKey<Long, Character>, AutoLock> loadSegmentLocks = new ConcurrentHashMap<>();

    /**
     * Loads the segment of the given type for row bytes2, returning null when it is missing or its
     * GZIP trailer is corrupt. Sources are tried in order: memory cache, cache file, grid bin
     * reader, then the database blob query. bytes3 is passed on to readByteArrays, and version
     * picks the segment input stream.
     */
    private byte[][] readBytesSegmentWithConnection(CompoundKey<Long, Character> loadSegmentsMemoryWait, char type, long bytes2, int bytes3, byte version, String blobCacheQueryReadSegments, ExtendedConnection connection) throws Exception {
        if (connection instanceof PostgreSqlExtendedConnection)
            connection.setAutoCommit(false);
        // Threads loading the same key share one lock, and each waits up to 5000 ms for it.
        AutoLock loadSegmentLock = loadSegmentLocks.computeIfAbsent(loadSegmentsMemoryWait, pom -> new AutoLock());
        // segment types are the characters starting at 'a'
        LongKeyCache<byte[][]> bytesSegmentsMemoryCache1 = bytesSegmentsMemoryCache[type - 'a'];
        try {
            try (AutoLock c = loadSegmentLock.tryLock(Timeout.start(5000))) {
                // The cache is checked after the key lock is taken, so a thread that waited finds
                // the bytes another thread has just cached.
                synchronized (bytesSegmentsMemoryCache1) {
                    // With type 'c', the cache at index 2 is used.
                    byte[][] cachedBytes = bytesSegmentsMemoryCache1.get(bytes2);
                    if (cachedBytes != null) {
                        return cachedBytes;
                    }
                }
                // Bytes from the cache file are returned without being put in the memory cache.
                byte[][] bytes = loadCachedBytesSegment(directDatabaseAndArchiveIntegrationCacheFile, bytes2, type, bytes3);
                if (bytes != null) {
                    return bytes;
                }
                //Native fixed grid format
                if (gridBinReader != null) {
                    bytes = gridBinReader.parseCompressedSegment(bytes2, type, pom -> {
                        if (pom == null)
                            return null;
                        return CacheFileUtils.readByteArrays(new FastDataInputStream(new UnsyncBufferedInputStream(getSegmentInputStream(version, pom))), bytes3);
                    });
                }
                if (bytes == null) {
                    // The row id is bound as parameter 1 of the blob query; a null blob gives a
                    // null result.
                    bytes = connection.parseBlob(blobCacheQueryReadSegments, statement -> statement.setLong(1, bytes2), pom -> {
                        if (pom == null)
                            return null;
                        return CacheFileUtils.readByteArrays(new FastDataInputStream(new UnsyncBufferedInputStream(getSegmentInputStream(version, pom))), bytes3);
                    });
                }
                // No source had the segment: the row id is recorded as missing and null is
                // returned. Unless the grid bin reader failed to initialise, the row's metadata is
                // read, and only when the row still exists is it marked corrupt and logged.
                if (bytes == null) {
                    synchronized (missingBlobs) {
                        missingBlobs.add(bytes2);
                    }
                    if(!initGridBinReaderFailed) {
                        TimeSeriesGroup metaData = (TimeSeriesGroup) connection.parseSingleRow("SELECT parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType FROM TimeSeries WHERE globalRowId=?",
                            pom -> pom.setLong("globalRowId", bytes2), pom -> readTimeSeriesGroup(pom, bytes2, false, false, new TimeSeriesGroup.TimeSeriesGroupFilter()), null);
                        if (metaData != null) {
                            // The field is read once, so the null check and the add use the same
                            // set.
                            RowIdSet corruptTimeSeriesRowIds = this.corruptRowIds;
                            if (corruptTimeSeriesRowIds != null) {
                                corruptTimeSeriesRowIds.add(bytes2);
                            }
                            log.error("Segment %s is missing for time series row %s %s ", type, bytes2, metaData);
                        }
                    }
                    return null;
                }
                // Only segments from the grid bin reader or the database reach the memory cache,
                // sized by MemorySizeUtils.sizeOf.
                synchronized (bytesSegmentsMemoryCache1) {
                    bytesSegmentsMemoryCache1.cache(bytes2, bytes, MemorySizeUtils.sizeOf(bytes));
                }
                return bytes;
            }
        }
        catch(IOException e) {
            // Only an IOException whose message contains "Corrupt GZIP trailer" is turned into a
            // missing segment; any other IOException is rethrown.
            if(!ExceptionUtils.messageContains(e, "Corrupt GZIP trailer")) {
                throw e;
            }
            log.error("Segment %s checksum error for time series row %s", type, bytes2);
            synchronized (missingBlobs) {
                missingBlobs.add(bytes2);
            }
            return null;
        }
        finally {
            // Runs on every exit path, so lock entries for finished loads don't build up in the
            // map.
            loadSegmentLocks.remove(loadSegmentsMemoryWait);
        }
    }
    private void doNonLatinCheckFromInsert(TimeSeriesBlob[] timeSeriesBlobs, ExtendedConnection connection) throws SQLException {
        doNonLatinCheck(timeSeriesBlobs, connection);
    }
    /**
     * Worker thread that creates its own reusable GZIP input and output streams before running its
     * body. It registers in the constructor and unregisters when run ends.
     */
    private static final class ReusableGZipStreamThread extends ExtendedThread {
        private ReusableGZipInputStream reusableGZipInputStream = null;
        private ReusableGZipOutputStream reusableGZipHuffmanOutputStream = null;
        private ReusableGZipStreamThread(ExtendedThreadGroup threaGroup, Runnable stopSignal, String name, long stack, ExecutorThreadFactory threadFactory) {
            super(threaGroup, stopSignal, name, stack, threadFactory);
            register();
        }
        @Override
        public void run() {
            try {
                reusableGZipInputStream = ObjectUtils.ignoreCloseable(new ReusableGZipInputStream());
                // HUFFMAN_ONLY makes the deflater use Huffman coding without string matching,
                // which together with BEST_SPEED favours speed over ratio.
                reusableGZipHuffmanOutputStream = ObjectUtils.ignoreCloseable(new ReusableGZipOutputStream(Deflater.BEST_SPEED, Deflater.HUFFMAN_ONLY));
                super.run();
            }
            catch (IOException e) {
                // A failure to create the streams is wrapped in a RuntimeException, and the thread
                // body is then not run.
                throw new RuntimeException(e);
            }
            finally {
                ThreadUtils.unregisterThread();
            }
        }
    }

    /**
     * A blob counts as persistent when it doesn't use a temporary file.
     */
    private static boolean isPersistent(TimeSeriesBlob timeSeriesBlob) {
        return !timeSeriesBlob.useTemporaryFile();
    }
    /**
     * Binds and inserts every blob, either batched and run once or executed one by one. It then
     * commits, applies the generated row ids and turns each blob's unsaved segments into
     * resources. The commit uses the first blob's decorated task run id, so the array must not be
     * empty.
     */
    private void insertBlobsWithStatement(TimeSeriesBlob[] timeSeriesBlobs, int type, boolean addBatch, ExtendedConnection connection, ExtendedPreparedStatement statement) throws Exception {
        // Unsaved segments are taken before the insert, and blobs without any keep a null entry
        // that is skipped later.
        TimeSeriesBlobUnsavedSegments[] unsavedSegments = new TimeSeriesBlobUnsavedSegments[timeSeriesBlobs.length];
        for (int blobNr = 0; blobNr < timeSeriesBlobs.length; blobNr++) {
            TimeSeriesBlob timeSeriesBlob = timeSeriesBlobs[blobNr];
            unsavedSegments[blobNr] = timeSeriesBlob.getUnsavedSegments();
            setParameters(timeSeriesBlob, unsavedSegments[blobNr], type, statement);
            if(addBatch) FewsSqlUtils.addInsertBatch(statement, timeSeriesBlob.getCreationTime());
            else FewsSqlUtils.executeInsert(statement, timeSeriesBlob.getCreationTime());
        }
        if(addBatch) statement.executeBatch();

        // Row ids must be applied before the loop below, because createResources uses each blob's
        // new row id.
        applyGeneratedRowIds(timeSeriesBlobs, committer.commitAndDownload(statement, timeSeriesBlobs[0].getDecoratedTaskRunId()));
        for (int blobNr = 0; blobNr < unsavedSegments.length; blobNr++) {
            TimeSeriesBlobUnsavedSegments timeSeriesBlobUnsavedSegments = unsavedSegments[blobNr];
            if (timeSeriesBlobUnsavedSegments == null)
                continue;
            TimeSeriesBlob timeSeriesBlob = timeSeriesBlobs[blobNr];
            timeSeriesBlob.freeUnsavedSegments(timeSeriesBlobUnsavedSegments.createResources(this, timeSeriesBlob.getRowId(), timeSeriesBlob.getSystemActivityDescriptor(), timeSeriesBlob.getTaskRunDescriptor(), timeSeriesBlob.isTemporary(), timeSeriesBlob.getAverageSegmentsGZipCompressionRatio()));
        }
    }
    /**
     * Adds the row id with add, but unlike addNewRowIds a repeated id is not recorded as a
     * duplicate.
     */
    private void addNonTemporaryBlob(TimeSeriesBlob timeSeriesBlob) {
        rowIds.add(timeSeriesBlob.getRowId());
    }

}

/*
 * Reads and writes rows of the TimeSeries table and the blob segments stored with them. Static
 * helpers bind prepared-statement parameters and then hand the statement to findRowIds,
 * putPreparedStatementRowIds or scan, which gather row ids into the caller's sets. Segment reads
 * try three sources in turn: a per-type memory cache, a local cache file, and the database blob.
 * Rows whose segments cannot be read are recorded in shared row-id sets, which are guarded by
 * synchronizing on the set itself. Inserts write the rows, commit, apply the generated row ids,
 * and only then save each blob's pending segments.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobUnsavedSegments;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedConnection;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Row ids whose segment could not be read, either because no blob came back or because GZIP
     * reported a trailer error; writers synchronize on the set object itself.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();
    /**
     * Filled by addRowId with the row id of each blob passed to it.
     */
    private final RowIdSet rowIds = new RowIdSet();

    /**
     * Row ids that collectNewRowIds met more than once; because several callers may share it,
     * updates hold its monitor.
     */
    private final RowIdSet duplicateRowIds = new RowIdSet();

    private final Committer committer;

    /**
     * Null unless set elsewhere; readBytesSegment copies it into a local variable so that the null
     * check and the add act on the same set.
     */
    private RowIdSet corruptRowIds = null;
    /**
     * While true, createMemoryResultSet returns null, and scanUnlessDispatching skips scanning
     * when its caller asked for that.
     */
    private volatile boolean eventDispatchRequestRunning = false;
    /**
     * Next free blob id per system activity, stored by readNextBlobId as the computed id plus one;
     * it is a plain HashMap with no locking of its own.
     */
    private final Map<SystemActivityDescriptor, Integer> cachedNewBlobIdPerCreatorSystemActivityIdCache = new HashMap<>(100);
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    /**
     * One cache per segment type, indexed by blobType - 'a', so type 'c' uses slot 2; each cache
     * is locked on itself while in use.
     */
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;
    /**
     * One lock per (row id, segment type) pair, so only one thread loads a given segment at a
     * time; readBytesSegment removes the entry when it finishes.
     */
    private final ConcurrentHashMap<CompoundKey<Long, Character>, AutoLock> loadSegmentLocks = new ConcurrentHashMap<>();

    /**
     * Collects external-forecasting rows created after the task run's dispatch time, then takes
     * out the rows that the task run itself created in any of its partitions.
     */
    private static void findInvisibleExternalForecastRowIds(TaskRunDescriptor taskRunDescriptor, RowIdSet externalForecastingRowIds, ExtendedConnection connection) throws SQLException {

        String sql = "SELECT [globalRowId][localIntId] FROM TimeSeries WHERE timeSeriesType=? AND creationTime > ?";
        connection.execute(sql, statement -> {
            statement.setInt("timeSeriesType", TimeSeriesType.EXTERNAL_FORECASTING.getIntId());
            statement.setTimestamp("creationTime", taskRunDescriptor.getDispatchTime());
            findRowIds(statement, externalForecastingRowIds);
        });

        // collect the rows created by the given task run
        RowIdSet creationOfGivenTaskRunRowIds = new RowIdSet();
        sql = "SELECT [globalRowId][localIntId] FROM TimeSeries WHERE timeSeriesType=? AND creatorTaskRunId=?";
        connection.execute(sql, statement -> {
            statement.setInt("timeSeriesType", TimeSeriesType.EXTERNAL_FORECASTING.getIntId());
            SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
            int partitionCount = systemActivityDescriptor.getPartitionCount();
            // Partitions are numbered from 1 to partitionCount inclusive, so a count of 3 queries
            // three decorated ids; a count of 0 removes nothing.
            for (int partition = 1; partition <= partitionCount; partition++) {
                statement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), partition, partitionCount));
                findRowIds(statement, creationOfGivenTaskRunRowIds);
            }

            // rows created by the given task run are not counted as invisible
            externalForecastingRowIds.removeAll(creationOfGivenTaskRunRowIds);
        });
    }


    /**
     * A run without partitions is queried once with its plain id; a partitioned run is queried
     * once per decorated id, and all results go into the same set.
     */
    private static void setSystemActivityRowIdParameters(SystemActivityDescriptor systemActivityDescriptor, RowIdSet rowIds, ExtendedPreparedStatement statement) throws SQLException {
        String creatorTaskRunId = systemActivityDescriptor.getId();
        if (!systemActivityDescriptor.isPartitionedRun()) {
            statement.setString("creatorTaskRunId", creatorTaskRunId);
            findRowIds(statement, rowIds);
        } else {
            int partitionCount = systemActivityDescriptor.getPartitionCount();
            for (int partition = 1; partition <= partitionCount; partition++) {
                statement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(creatorTaskRunId, partition, partitionCount));
                findRowIds(statement, rowIds);
            }
        }
    }

    /**
     * Clamps the period to the 1900 to 3000 range before binding it, so an unbounded start such as
     * Long.MIN_VALUE is sent as the 1900 timestamp.
     */
    private static void setManualLocalModificationPeriodParameters(Period localModificationPeriod, RowIdSet rowIds, ExtendedPreparedStatement statement) throws SQLException {
        statement.setTimestamp(1, Math.max(localModificationPeriod.getStartTime(), DateUtils.YEAR1900));
        statement.setTimestamp(2, Math.min(localModificationPeriod.getEndTime(), DateUtils.YEAR3000));
        findRowIds(statement, rowIds);
    }


    /**
     * Binds the same clamped bounds as the manual variant: the start is raised to at least 1900
     * and the end is lowered to at most 3000.
     */
    private static void setLocalModificationPeriodParameters(Period localModificationPeriod, RowIdSet rowIds, ExtendedPreparedStatement statement) throws SQLException {
        statement.setTimestamp(1, Math.max(localModificationPeriod.getStartTime(), DateUtils.YEAR1900));
        statement.setTimestamp(2, Math.min(localModificationPeriod.getEndTime(), DateUtils.YEAR3000));
        findRowIds(statement, rowIds);
    }

    /**
     * Binds the undecorated creator task run id together with the modifier id, then collects the
     * matching rows.
     */
    private static void setModifierParameters(ModifierDescriptor modifierDescriptor, RowIdSet rowIds, ExtendedPreparedStatement statement) throws SQLException {
        statement.setString("creatorTaskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
        statement.setInt("modifierId", modifierDescriptor.getModifierId());
        findRowIds(statement, rowIds);
    }

    /**
     * Stores the period at its own index, which must lie inside the array or an
     * ArrayIndexOutOfBoundsException follows.
     */
    private static void storePeriod(Period[] periods, Period period) throws Error {
        periods[period.getIndex()] = period;
    }

    /**
     * Updates the blobs one at a time with the same synch level, then commits once, so all the
     * updates land in a single commit.
     */
    private static void updateSynchLevelStatement(TimeSeriesBlob[] blobs, int synchLevel, ExtendedPreparedStatement statement) throws SQLException {
        for (TimeSeriesBlob blob : blobs) {
            statement.setInt("synchLevel", synchLevel);
            // The row-id parameter is looked up under either of its two column names, then bound
            // to the blob's row id.
            statement.setLong(statement.findParameter("globalRowId", "localIntId"), blob.getRowId());
            FewsSqlUtils.tryExecuteUpdate(statement);
        }
        FewsSqlUtils.commit(statement);
    }

    private static Long readTimeStampAsMillis(ExtendedResultSet resultSet) throws SQLException {
        return resultSet.getTimeStampAsMillis(1);
    }

    private static void setLocalModificationTimeParameter(long creationTime, ExtendedPreparedStatement statement) throws SQLException {
        statement.setLong(1, creationTime);
    }

    /**
     * Adds every row id from the first column; when add returns false the id is a repeat, so it is
     * logged and also recorded in the shared duplicate set.
     */
    private void collectNewRowIds(RowIdSet collectedRowIds, ExtendedResultSet rows) throws SQLException {
        Objects.requireNonNull(rows);
        rows.forEach(rows::error, () -> {
            long rowId = rows.getLong(1);
            if (!collectedRowIds.add(rowId)) {
                log.error("Non unique global row id found %d", rowId);
                synchronized (duplicateRowIds) {
                    duplicateRowIds.add(rowId);
                }
            }
        });
    }

    /**
     * Binds the given long to the first parameter through setTimestamp.
     */
    private static void setNewRowIdParameter(final long rowId, final ExtendedPreparedStatement statement) throws SQLException {
        statement.setTimestamp(1, rowId);
    }

    /**
     * Returns the segment arrays for one row and type, or null when they cannot be found. Sources
     * are tried in this order: memory cache, cache file, database.
     */
    private byte[][] readBytesSegment(CompoundKey<Long, Character> compoundKey, char blobType, long rowId, int count, String columName, byte compression, ExtendedConnection
            connection) throws Exception {
        // On PostgreSQL connections, auto-commit is switched off before the blob is read.
        if (connection instanceof PostgreSqlExtendedConnection) {
            connection.setAutoCommit(false);
        }
        AutoLock loadSegmentLock = loadSegmentLocks.computeIfAbsent(compoundKey, unused -> new AutoLock());
        // one memory cache per segment type, indexed from 'a'
        LongKeyCache<byte[][]> cache = bytesSegmentsMemoryCache[blobType - 'a'];
        // Waits up to 5000 ms for the per-key lock, so concurrent callers for the same segment do
        // not both load it from the database.
        try (AutoLock owner = loadSegmentLock.tryLock(Timeout.start(5000L))) {
            byte[][] segments;
            synchronized (cache) {
                segments = cache.get(rowId);
                if (segments != null) {
                    return segments;
                }
            }

            // A hit in the cache file is returned without being added to the memory cache.
            segments = loadCachedBytesSegment(directDatabaseAndArchiveIntegrationCacheFile, rowId, blobType, count);
            if (segments != null) {
                return segments;
            }

            // A null stream gives null segments; otherwise the stream is decompressed according to
            // the compression flag and read as count byte arrays.
            segments = connection.parseBlob(columName,
                    statement -> statement.setLong(1, rowId),
                    stream -> {
                        BlobInputStream in = (BlobInputStream) stream;
                        if (in == null) {
                            return null;
                        }
                        FastDataInputStream input = new FastDataInputStream(new UnsyncBufferedInputStream(getSegmentInputStream(compression, in)));
                        return CacheFileUtils.readByteArrays(input, count);
                    });

            // No blob was found, so the row's group columns are read to find out whether the row
            // itself still exists.
            if (segments == null) {

                TimeSeriesGroup group = connection.parseSingleRow(String.format("SELECT %s FROM TimeSeries WHERE globalRowId=?",
                                String.join(", ", "parameterId", "qualifierSetId", "locationId", "timeStepId",
                                        "aggregationPeriod", "repeatCycleId", "valueType", "timeSeriesType")),
                        statement -> statement.setLong("globalRowId", rowId),
                        resultSet -> readTimeSeriesGroup((ExtendedResultSet) resultSet, rowId, false, false, new TimeSeriesGroup.TimeSeriesGroupFilter()),
                        null);

                // Only a row that still exists is marked corrupt and logged; a missing blob is
                // recorded in either case.
                if (group != null) {
                    RowIdSet corruptRowIds = this.corruptRowIds;
                    if (corruptRowIds != null) corruptRowIds.add(rowId);
                    log.error("Segment %s is missing for time series row %s %s ", blobType, rowId, group);
                }

                synchronized (missingBlobs) {
                    missingBlobs.add(rowId);
                }
                return null;
            }
            synchronized (cache) {
                // The entry is cached with its measured memory size, so the cache can account for
                // what it holds.
                cache.cache(rowId, segments, MemorySizeUtils.sizeOf(segments));
                return segments;
            }
        } catch (IOException e) {
            // A GZIP trailer error is treated like a missing blob, and the method falls through to
            // return null; any other IOException is rethrown.
            if (ExceptionUtils.messageContains(e, "Corrupt GZIP trailer")) {
                log.error("Segment %s checksum error for time series row %s", blobType, rowId);
                synchronized (missingBlobs) {
                    missingBlobs.add(rowId);
                }
            } else throw e;
        } finally {
            // The lock entry is removed on every exit path, so the map does not grow; a later load
            // of the same key creates a fresh lock.
            loadSegmentLocks.remove(compoundKey);
        }
        return null;
    }

    /**
     * Binds the two ends of the row-id range searched for duplicates.
     */
    private static void setDuplicateRowIdParameters(long rowId1, long rowId2, ExtendedPreparedStatement statement) throws SQLException {
        statement.setLong(1, rowId1);
        statement.setLong(2, rowId2);
    }

    /**
     * Every returned row id is added to the caller's set through extend.
     */
    private static void collectDuplicateRowIds(RowIdSet duplicateRowIds, ExtendedResultSet rows) throws SQLException {
        rows.forEach(() -> duplicateRowIds.extend(rows.getLong(1)));
    }

    /**
     * With showChanges the inserts are batched and executed together; without it, each insert runs
     * at once. The blobs array must not be empty, because blobs[0] supplies the task run id used
     * for the commit.
     */
    private void insertBlobsStatement(TimeSeriesBlob[] blobs, int binarySystemId, boolean showChanges, ExtendedPreparedStatement statement) throws Exception {
        TimeSeriesBlobUnsavedSegments[] segmentsList = new TimeSeriesBlobUnsavedSegments[blobs.length];
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob next = blobs[i];
            segmentsList[i] = next.getUnsavedSegments();
            setParameters(next, segmentsList[i], binarySystemId, statement);
            if (showChanges) FewsSqlUtils.addInsertBatch(statement, next.getCreationTime());
            else FewsSqlUtils.executeInsert(statement, next.getCreationTime());
        }
        if (showChanges) statement.executeBatch();
        // Generated row ids must be applied before the loop below, because createResources
        // receives each blob's row id.
        applyGeneratedRowIds(blobs, committer.commitAndDownload(statement, blobs[0].getDecoratedTaskRunId()));
        for (int i = 0; i < segmentsList.length; i++) {
            TimeSeriesBlobUnsavedSegments segments = segmentsList[i];
            // Blobs with no unsaved segments are skipped; the others get their resources created
            // and their pending segments freed.
            if (segments != null) {
                TimeSeriesBlob next = blobs[i];
                next.freeUnsavedSegments(segments.createResources(this,
                        next.getRowId(), next.getSystemActivityDescriptor(), next.getTaskRunDescriptor(), next.isTemporary()));
            }
        }
    }

    private void addRowId(TimeSeriesBlob blob) throws RuntimeException {
        rowIds.add(blob.getRowId());
    }

    /**
     * True when the blob does not use a temporary file.
     */
    private static boolean isNotTemporary(TimeSeriesBlob blob) throws RuntimeException {
        return !blob.useTemporaryFile();
    }

    private static Boolean analyzeCorruptionForFullScan(TimeSeriesGroup group, long modificationTime, ExtendedConnection connection) throws SQLException {
        return analyzeTimeSeriesGroupCorruption(connection, group, modificationTime);
    }

    /**
     * Passing the same id as both ends limits the duplicate check to that single row id.
     */
    private static void checkDuplicateRowIdsOf(long rowId, ExtendedConnection connection) throws SQLException {
        checkForDuplicateRowIds(connection, rowId, rowId);
    }

    /**
     * Deletes the row and commits in both cases, but logs only when a row was actually removed.
     */
    private static void deleteCorruptBlob(long rowId, ExtendedConnection connection, ExtendedPreparedStatement deleteStatement) throws SQLException {
        deleteStatement.setLong("globalRowId", rowId);
        int updateCount = deleteStatement.executeUpdate();
        connection.commit();
        if (updateCount > 0) log.info("Corrupt blob with row id %d deleted", rowId);
    }

    /**
     * Returns null to signal a pause when the caller asked for one and a dispatch is running;
     * otherwise it copies the result set into memory.
     */
    private MemoryResultSet createMemoryResultSet(boolean pauseWhileRequestOnEventDispatchIsRunning, ExtendedResultSet resultSet) throws SQLException {
        return pauseWhileRequestOnEventDispatchIsRunning && eventDispatchRequestRunning ? null : new MemoryResultSet(resultSet);
    }

    /**
     * Same as the general form, with the query fixed to INCLUDING_BLOBS.
     */
    private static void putIncludingBlobsRowIds(RowIdList rowIds, LongRange rowIdRange, long[] rowIdInterval, SearchCallBack simpleSearchCallBack, ExtendedPreparedStatement statement) throws SQLException {
        putPreparedStatementRowIds(Query.INCLUDING_BLOBS, rowIds, rowIdRange, rowIdInterval, simpleSearchCallBack, statement);
    }

    private void scanUnlessDispatching(boolean skipWhileDispatching, RowIdList rowIdList, LongRange globalRowIdRange, SearchCallBack scanCallBack, ExtendedResultSet resultSet) throws SQLException {
        if (!skipWhileDispatching || !eventDispatchRequestRunning)
            scan(rowIdList, globalRowIdRange, resultSet, scanCallBack);
    }

    /**
     * Auto-commit is turned off before the row ids are put, for this connection.
     */
    private static void setAutoCommitAndPutRowIds(ExtendedConnection connection, Query query, RowIdList rowIds, LongRange rowIdRange, long[] rowIdInterval, SearchCallBack simpleSearchCallBack, ExtendedPreparedStatement statement) throws SQLException {
        connection.setAutoCommit(false);
        putPreparedStatementRowIds(query, rowIds, rowIdRange, rowIdInterval, simpleSearchCallBack, statement);
    }

    /**
     * Builds a copy of the period whose index equals the set's current size; with 4 periods
     * already interned, the new index is 4.
     */
    private static Period internPeriodWithIndex(ConcurrentExtendOnlyHashSet<Period> internedPeriods, Period period) throws Error {
        int index = internedPeriods.size();
        return new Period(period.getStartTime(), period.getEndTime(), index);
    }

    /**
     * Stores the period at its own index; the index must be in range for the array.
     */
    private static void storeIndexedPeriod(Period[] periods, Period period) throws Error {
        periods[period.getIndex()] = period;
    }

    /**
     * Adapts the narrower ScanCallBack to scan's callback by dropping its last two arguments, and
     * passes -1L, null and Long.MIN_VALUE for the fixed scan arguments.
     */
    private void scanUncommitted(ScanCallBack scanCallBack, TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, AutoLock rowLocksLock, ExtendedResultSet rows) throws SQLException {
        scan(rows, -1L, null, (rowId, timeSeriesGroup, ensembleId, ensemble, period, modificationTime, taskRunDescriptor, modifierDescriptor, unusedLong, unusedDescriptor) -> scanCallBack.found(rowId, timeSeriesGroup, ensembleId, ensemble, period, modificationTime, taskRunDescriptor, modifierDescriptor), taskRunDescriptors, modifierDescriptors, Long.MIN_VALUE, rowLocksLock);
    }

    /**
     * The comparison ignores case, so "BLOB" also matches.
     */
    private static boolean isBlob(String lowerCaseColumnName) throws SQLException {
        return lowerCaseColumnName.equalsIgnoreCase("blob");
    }

    private static boolean isEnsembleMemberId(String lowerCaseColumnName) throws SQLException {
        return lowerCaseColumnName.equalsIgnoreCase("ensembleMemberId");
    }

    private static boolean isLocationId(String lowerCaseColumnName) throws SQLException {
        return lowerCaseColumnName.equalsIgnoreCase("locationId");
    }

    /**
     * Returns one more than the highest numeric blobId found, or 0 when none is found; values that
     * fail to parse are ignored. For example, ids 0 and 3 give 4.
     */
    private Integer readNextBlobId(SystemActivityDescriptor descriptor, ExtendedResultSet resultSet) throws Exception {
        int id = 0;
        while (resultSet.next()) {
            try {
                int blobId = FewsSqlUtils.readStringAsInt(resultSet, "blobId");
                if (blobId >= id) id = blobId + 1;
            } catch (Exception ignore) {
            }
        }

        // Only OC activities may add blobs to a run that already has some; any other type with
        // existing blobs is rejected.
        if (descriptor.getType() != SystemActivityType.OC && id != 0)
            throw new DataStoreException("It is not allowed to add blobs to existing task runs");

        // Caches id + 1, the id that the following blob would take.
        CollectionUtils.extend(cachedNewBlobIdPerCreatorSystemActivityIdCache, descriptor, id + 1);
        return id;
    }

    /**
     * Decorates the creator id with the current process's partition and the descriptor's partition
     * count.
     */
    private static void setNewBlobIdParameters(SystemActivityDescriptor descriptor, ExtendedPreparedStatement statement) throws SQLException {
        statement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(descriptor.getId(), FssPartitionedRun.getPartition(), descriptor.getPartitionCount()));
    }

    private static boolean isModifierId(String lowerCaseColumnName) throws SQLException {
        return lowerCaseColumnName.equalsIgnoreCase("modifierId");
    }

    /**
     * True for every column except globalRowId and localIntId, compared without regard to case.
     */
    private static boolean isNotGlobalOrLocalRowIdColumn(String lowerCaseColumnName) throws SQLException {
        return !(lowerCaseColumnName.equalsIgnoreCase("globalRowId") || lowerCaseColumnName.equalsIgnoreCase("localIntId"));
    }

}

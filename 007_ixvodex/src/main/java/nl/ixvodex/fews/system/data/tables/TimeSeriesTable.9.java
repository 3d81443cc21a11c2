/*
 * Stores and queries time series blobs in a TimeSeries database table and keeps index and
 * dictionary files next to it. Most private helpers take a prepared statement, connection or
 * result set as their last argument, so a caller can pass them as lambdas to dataSource.execute or
 * connection.execute; they bind parameters, run updates or inserts, and commit. Row id lookups
 * collect global row ids into RowIdSet instances, and any id seen twice is also kept in a separate
 * duplicate set. Shared state includes the known row id set, the scan progress counters read by
 * getScanProgress, a per-activity cache of the next free blob id, and the index file lock and
 * counters.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Row ids known to this store; addRowId adds each stored blob's row id here.
     */
    private final RowIdSet rowIds = new RowIdSet();
    private final TimeSeriesGroups timeSeriesGroups;
    private final ExtendedDataSource dataSource;
    private final Committer committer;
    /**
     * Row ids found more than once while reading ids; addNewRowIds changes it only while holding
     * its own lock.
     */
    private final RowIdSet duplicateRowIds = new RowIdSet();
    private final RowSetChunker rowSetChunker;
    /**
     * When set while an event dispatch was requested, singleThreadedSearchRowsResult returns FALSE
     * instead of scanning.
     */
    private volatile boolean eventDispatchRequestRunning = false;
    /**
     * Total row count for the fallback progress estimate in getScanProgress; zero makes that
     * method report the scan as done.
     */
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);
    /**
     * Holds the value findNextBlobId stores for each creator activity: one past the blob id it
     * returns.
     */
    private final transient Map<SystemActivityDescriptor, Integer> newBlobIdPerCreatorSystemActivityIdCache = new HashMap<SystemActivityDescriptor, Integer>(100);

    private final File indexFile;
    private final File dictionaryFile;
    private final AutoLock indexFileLock = new AutoLock();
    /**
     * Per-row index counts passed to timeSeriesGroups for the index statistics; starts as an empty
     * array.
     */
    private int[] rowIndexCounts = Clasz.ints.emptyArray();
    /**
     * Starts at zero until a compaction sets it.
     */
    private long indexFileSizeAfterLastCompact = 0;

    /**
     * Uses the chunker's counts while it has a target row count, otherwise the volatile progress
     * fields; both add one to the zero-based position. For example, 49 rows processed of 100 gives
     * 50/100 = 0.5, and fallback index 9 of 20 rows gives 10/20 = 0.5.
     */
    public float getScanProgress() {
        final long targetRowCount = rowSetChunker.getTargetRowCount();
        if (targetRowCount > 0) {
            return (float) (rowSetChunker.getProcessRowCount() + 1L) / targetRowCount;
        }

        // Reads the volatile field once into a local, so the zero check and the division below use
        // the same value.
        final int progressRowCount = this.progressRowCount;
        if (progressRowCount == 0) {
            return 1;
        }

        return (float) (progressRowIndex.get() + 1) / progressRowCount;
    }

    public void resetAverageBytesPerSecond() {
        dataSource.resetAverageBytesPerSecond();
    }

    public TimeSeriesGroups.Statistics getIndexFileStatistics() {
        return timeSeriesGroups.getIndexStatistics(rowIndexCounts);
    }

    public File getDictionaryFile() {
        return dictionaryFile;
    }

    public File getIndexFile() {
        return indexFile;
    }

    public AutoLock getIndexFileLock() {
        return indexFileLock;
    }

    public long getIndexFileSizeAfterLastCompact() {
        return indexFileSizeAfterLastCompact;
    }

    private static Boolean isGroupCorruptInResultSet(final TimeSeriesGroup timeSeriesGroup, final ExtendedResultSet resultSet) throws SQLException {
        return analyzeTimeSeriesGroupCorruption(resultSet, timeSeriesGroup);
    }

    private static void setRowIdParameter(final long rowId, final ExtendedPreparedStatement statement) throws SQLException {
        statement.setLong(1, rowId);
    }

    /**
     * Fills earliestCreationTimes from a result set whose column 1 is a task run id and column 2 a
     * timestamp. Column 1 goes through TaskRunIdDecorationUtils.getTaskRunId before the descriptor
     * lookup, so rows with different ids that map to the same descriptor overwrite each other, and
     * the last row read wins.
     */
    private void putEarliestCreationTimes(final SystemActivityDescriptors systemActivityDescriptors, final Map<SystemActivityDescriptor, Long> earliestCreationTimes, final ExtendedResultSet resultSet) throws SQLException {
        resultSet.forEach(() -> {
            final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(resultSet.getString(1));
            final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
            // An unknown task run is skipped silently on a non-embedded data source; on an
            // embedded one it is reported through resultSet.error as a constraint problem and the
            // row is still skipped.
            if (systemActivityDescriptor == null) {
                if (!dataSource.getLocal().isEmbedded()) {
                    return;
                }
                resultSet.error(new SQLException("Can not find SystemActivity for taskRunId:" + taskRunId
                        + ", Problem with constraints in database"));
                return;
            }
            earliestCreationTimes.put(systemActivityDescriptor, resultSet.getTimeStampAsMillis(2));
        });
    }

    private static void deleteTimeSeriesTypeStatement(final TimeSeriesType timeSeriesType, final ExtendedConnection connection, final ExtendedPreparedStatement statement) throws SQLException {
        statement.setInt("timeSeriesType", timeSeriesType.getIntId());
        statement.executeUpdate();
        FewsSqlUtils.commit(statement);
    }

    /**
     * Deletes blobs one by one by row id and commits once after the loop, so either all deletes in
     * this call commit together or none do. Blobs whose row id is negative are skipped. A delete
     * count of zero or of more than one is logged but does not stop the loop.
     */
    private static void deleteBlobsStatement(final TimeSeriesBlob[] blobs, final ExtendedConnection connection, final ExtendedPreparedStatement statement) throws SQLException {
        for (TimeSeriesBlob blob : blobs) {
            if (blob.getRowId() < 0L) continue;
            statement.setLong(1, blob.getRowId());
            final int deletedCount = statement.executeUpdate();
            if (deletedCount == 0) {
                log.error("Can not delete " + blob);
            }
            if (deletedCount > 1) {
                log.error("Multiple blobs deleted, multiple blobs share the same global row id " + blob);
            }
        }
        FewsSqlUtils.commit(statement);
    }

    private static void setBlobRowIdParameter(final TimeSeriesBlob blob, final ExtendedPreparedStatement statement) throws SQLException {
        statement.setLong(1, blob.getRowId());
    }

    private void analyzeBlobCorruptionResult(final TimeSeriesBlob timeSeriesBlob, final TimeSeriesGroup timeSeriesGroup, final EnsembleMember ensembleMember, final byte[] rootBlob, final Exception e, final AutoLock rowLock, final ExtendedResultSet resultSet) throws Exception {
        final boolean next = resultSet.next();
        assert next;
        analyzeBlobCorruption(timeSeriesBlob, timeSeriesGroup, ensembleMember, rootBlob, resultSet, e, rowLock);
    }

    private static void setBlobRowIdParameterForAnalysis(final TimeSeriesBlob blob, final ExtendedPreparedStatement statement) throws Exception {
        statement.setLong(1, blob.getRowId());
    }

    private void analyzeBlobCorruptionOnConnection(final TimeSeriesBlob blob, final Exception e, final AutoLock lock, final ExtendedConnection connection) throws SQLRecoverableException {
        analyzeBlobCorruption(blob, null, null, null, e, connection, lock);
    }

    private void analyzeBlobCorruptionWithConnection(final TimeSeriesBlob timeSeriesBlob, final TimeSeriesGroup timeSeriesGroup, final EnsembleMember ensembleMember, final byte[] rootBlob, final Exception e, final AutoLock rowLock, final ExtendedConnection connection) throws SQLRecoverableException {
        analyzeBlobCorruption(timeSeriesBlob, timeSeriesGroup, ensembleMember, rootBlob, e, connection, rowLock);
    }

    /**
     * Queues one delete per modifier, keyed by creator task run id and modifier id.
     * executeBatchWhenBufferFull flushes a full buffer as it goes, and the final executeBatch
     * sends what is left before the commit on the connection.
     */
    private static void deleteModifiersStatement(final ModifierDescriptor[] modifierDescriptors, final ExtendedConnection connection, final ExtendedPreparedStatement statement) throws SQLException {
        for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            statement.setString("creatorTaskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
            statement.setInt("modifierId", modifierDescriptor.getModifierId());
            statement.addBatch();
            statement.executeBatchWhenBufferFull();
        }
        statement.executeBatch();
        connection.commit();
    }

    private void updateExpiryTimeForTaskRun(final long expiryTime, final String creatorTaskRunId) throws Exception {
        // The lambda is cast to Consumer so that execute receives this library functional type;
        // the statement comes in untyped and is cast back to ExtendedPreparedStatement.
        dataSource.execute("UPDATE TimeSeries SET expiryTime = ? WHERE creatorTaskRunId = ?",
                (Consumer) statement -> updateExpiryTimeStatement(expiryTime, creatorTaskRunId, (ExtendedPreparedStatement) statement));
    }

    /**
     * Sets every TimeSeries row of one creator task run to the given expiry time; the committer
     * runs the update and commits it, with the task run id passed along.
     */
    private void updateExpiryTimeStatement(final long expiryTime, final String creatorTaskRunId, final ExtendedPreparedStatement statement) throws Exception {
        statement.setTimestamp("expiryTime", expiryTime);
        statement.setString("creatorTaskRunId", creatorTaskRunId);
        committer.tryCommitUpdateAndDownload(statement, creatorTaskRunId);
    }

    /**
     * startTime is a wall clock time in milliseconds taken before the read. The elapsed time is
     * truncated to whole seconds, so a read taking 1999 ms is logged as 1 second.
     */
    private static void findDatabaseRowIdsStatement(final RowIdSet rowIds, final long startTime, final ExtendedPreparedStatement statement) throws SQLException {
        findRowIds(statement, rowIds);
        final long seconds = (System.currentTimeMillis() - startTime) / 1000L;
        if (log.isInfoEnabled()) {
            log.info("Reading " + rowIds.size() + " time series row ids from database finished in " + seconds + " seconds");
        }
    }

    /**
     * Builds the set of external forecast row ids created after the task run was dispatched, minus
     * the ones created by that task run itself. The second query must run after the first, because
     * it removes ids from the set the first one filled.
     */
    private static void findInvisibleExternalForecastRowIdsOnConnection(final TaskRunDescriptor taskRunDescriptor, final RowIdSet rowIds, final ExtendedConnection connection) throws SQLException {
        connection.execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE timeSeriesType=? AND creationTime > ?",
                statement -> findExternalForecastsCreatedAfterDispatch(taskRunDescriptor, rowIds, (ExtendedPreparedStatement) statement));
        final RowIdSet creatorRowIds = new RowIdSet();
        connection.execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE timeSeriesType=? AND creatorTaskRunId=?",
                statement -> findCreatorRowIdsAndRemove(taskRunDescriptor, creatorRowIds, rowIds, (ExtendedPreparedStatement) statement));
    }

    // collects the row ids of all partitions of the creator task run and removes them from rowIds
    private static void findCreatorRowIdsAndRemove(final TaskRunDescriptor taskRunDescriptor, final RowIdSet creatorRowIds, final RowIdSet rowIds, final ExtendedPreparedStatement statement) throws SQLException {
        statement.setInt("timeSeriesType", TimeSeriesType.EXTERNAL_FORECASTING.getIntId());
        final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        final int partitionCount = systemActivityDescriptor.getPartitionCount();
        // Partitions are numbered from 1 up to and including partitionCount, so a count of 3
        // decorates the id with 1, 2 and 3.
        for (int i = 1; i <= partitionCount; i++) {
            statement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), i, partitionCount));
            findRowIds(statement, creatorRowIds);
        }
        // Removal happens only after every partition has been read, so rows found in any partition
        // are taken out of rowIds.
        rowIds.removeAll(creatorRowIds);
    }

    /**
     * Binds the external forecasting type and the dispatch time; the query's creationTime > ?
     * condition leaves out rows created exactly at dispatch.
     */
    private static void findExternalForecastsCreatedAfterDispatch(final TaskRunDescriptor taskRunDescriptor, final RowIdSet rowIds, final ExtendedPreparedStatement statement) throws SQLException {
        statement.setInt("timeSeriesType", TimeSeriesType.EXTERNAL_FORECASTING.getIntId());
        statement.setTimestamp("creationTime", taskRunDescriptor.getDispatchTime());
        findRowIds(statement, rowIds);
    }

    /**
     * A non-partitioned activity is queried once with its plain id. A partitioned one is queried
     * once per decorated partition id, and all results build up in the same rowIds set.
     */
    private static void findSystemActivityRowIdsStatement(final SystemActivityDescriptor systemActivityDescriptor, final RowIdSet rowIds, final ExtendedPreparedStatement statement) throws SQLException {
        final String id = systemActivityDescriptor.getId();
        if (!systemActivityDescriptor.isPartitionedRun()) {
            statement.setString("creatorTaskRunId", id);
            findRowIds(statement, rowIds);
            return;
        }
        final int partitionCount = systemActivityDescriptor.getPartitionCount();
        for (int i = 1; i <= partitionCount; i++) {
            statement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(id, i, partitionCount));
            findRowIds(statement, rowIds);
        }
    }

    /**
     * Clamps the period to the range YEAR1900 to YEAR3000 before binding, so an open period such
     * as Long.MIN_VALUE to Long.MAX_VALUE is sent as those two bounds.
     */
    private static void findLocalModificationPeriodRowIdsForManualStatement(final Period period, final RowIdSet rowIds, final ExtendedPreparedStatement statement) throws SQLException {
        statement.setTimestamp(1, Math.max(period.getStartTime(), DateUtils.YEAR1900));
        statement.setTimestamp(2, Math.min(period.getEndTime(), DateUtils.YEAR3000));
        findRowIds(statement, rowIds);
    }

    /**
     * Binds the parameters exactly as the manual variant above does; only the SQL the caller pairs
     * with it can differ.
     */
    private static void findLocalModificationPeriodRowIdsStatement(final Period period, final RowIdSet rowIds, final ExtendedPreparedStatement statement) throws SQLException {
        statement.setTimestamp(1, Math.max(period.getStartTime(), DateUtils.YEAR1900));
        statement.setTimestamp(2, Math.min(period.getEndTime(), DateUtils.YEAR3000));
        findRowIds(statement, rowIds);
    }

    private static void findModifierRowIdsStatement(final ModifierDescriptor modifierDescriptor, final RowIdSet rowIds, final ExtendedPreparedStatement statement) throws SQLException {
        statement.setString("creatorTaskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
        statement.setInt("modifierId", modifierDescriptor.getModifierId());
        findRowIds(statement, rowIds);
    }

    /**
     * Writes 16 bytes: the start time and then the end time, each as a long. A reader must read
     * them back in the same order.
     */
    private static void writePeriod(final DataOutput output, final Period period) throws IOException {
        output.writeLong(period.getStartTime());
        output.writeLong(period.getEndTime());
    }

    /**
     * Updates each blob's sync level by row id. The row id parameter is found by findParameter
     * under either the globalRowId or the localIntId name, and a single commit follows the whole
     * loop.
     */
    private static void updateSynchLevelStatement(final TimeSeriesBlob[] blobs, final int synchLevel, final ExtendedPreparedStatement statement) throws SQLException {
        for (TimeSeriesBlob blob : blobs) {
            statement.setInt("synchLevel", synchLevel);
            statement.setLong(statement.findParameter("globalRowId", "localIntId"), blob.getRowId());
            FewsSqlUtils.tryExecuteUpdate(statement);
        }
        FewsSqlUtils.commit(statement);
    }

    private static Long readLocalModificationTime(final ExtendedResultSet resultSet) throws SQLException {
        return resultSet.getTimeStampAsMillis(1);
    }

    private static void setLocalModificationRowIdParameter(final long rowId, final ExtendedPreparedStatement statement) throws SQLException {
        statement.setLong(1, rowId);
    }

    /**
     * Adds each id from column 1 to rowIds. An id that is already present is logged and recorded
     * in duplicateRowIds, and the scan goes on. Errors from the iteration are passed to
     * resultSet.error.
     */
    private void addNewRowIds(final RowIdSet rowIds, final ExtendedResultSet resultSet) throws SQLException {
        resultSet.forEach(resultSet::error, () -> {
            final long rowId = resultSet.getLong(1);
            if (rowIds.add(rowId)) {
                return;
            }
            log.error("Non unique global row id found " + rowId);
            // Locks on duplicateRowIds so concurrent calls cannot interleave their additions to
            // it.
            synchronized (duplicateRowIds) {
                duplicateRowIds.add(rowId);
            }
        });
    }

    private static void setCreationTimeParameter(final long creationTime, final ExtendedPreparedStatement statement) throws SQLException {
        statement.setTimestamp(1, creationTime);
    }

    /**
     * Uses RowIdSet.extend rather than add, so no duplicate check runs here.
     */
    private static void extendRowIds(final RowIdSet rowIds, final ExtendedResultSet resultSet) throws SQLException {
        resultSet.forEach(() -> rowIds.extend(resultSet.getLong(1)));
    }

    private static void setRowIdRangeParameters(final long firstRowId, final long lastRowId, final ExtendedPreparedStatement statement) throws SQLException {
        statement.setLong(1, firstRowId);
        statement.setLong(2, lastRowId);
    }

    /**
     * Each blob is either queued with its creation time or inserted at once, depending on batch. A
     * queued batch is flushed before the commit. The committer commits under the first blob's
     * decorated task run id, and the row ids it returns are then applied to the blobs. An empty
     * array therefore fails when blobs[0] is read.
     */
    private void insertBlobsStatement(final TimeSeriesBlob[] blobs, final boolean batch, final ExtendedPreparedStatement statement) throws Exception {
        for (TimeSeriesBlob blob : blobs) {
            setParameters(blob, statement);
            if (batch) {
                FewsSqlUtils.addInsertBatch(statement, blob.getCreationTime());
            } else {
                FewsSqlUtils.executeInsert(statement, blob.getCreationTime());
            }
        }
        if (batch) {
            statement.executeBatch();
        }
        applyGeneratedRowIds(blobs, committer.commitAndDownload(statement, blobs[0].getDecoratedTaskRunId()));
    }

    private void addRowId(final TimeSeriesBlob blob) {
        rowIds.add(blob.getRowId());
    }

    private static boolean isNonTemporary(final TimeSeriesBlob blob) {
        return !blob.useTemporaryFile();
    }

    private static Boolean isGroupCorruptForRow(final TimeSeriesGroup timeSeriesGroup, final long globalRowId, final ExtendedConnection connection) throws SQLException {
        return analyzeTimeSeriesGroupCorruption(connection, timeSeriesGroup, globalRowId);
    }

    private static void checkDuplicateRowIdForRow(final long rowId, final ExtendedConnection connection) throws SQLException {
        checkForDuplicateRowIds(connection, rowId, rowId);
    }

    private Boolean singleThreadedSearchRowsResult(final boolean eventDispatchRequested, final Query skipBlobs, final RowIdList requestedRowIds, final LongRange previousGlobalRowId, final SearchCallBack callBack, final ExtendedResultSet resultSet) throws SQLException {
        // A requested event dispatch that is already running ends the search without scanning, and
        // FALSE is returned.
        if (eventDispatchRequested && eventDispatchRequestRunning) return Boolean.FALSE;

        // CONTINUE_SCAN is not a valid skipBlobs mode for a single-threaded search, and the
        // assertion checks this when assertions are enabled.
        assert skipBlobs != Query.CONTINUE_SCAN;
        return scan(requestedRowIds, previousGlobalRowId, resultSet, callBack);
    }

    private static void singleThreadedSearchRowsStatement(final Query skipBlobs, final RowIdList requestedRowIds,
                                                          final LongRange previousGlobalRowId, final long[] scanningGlobalRowIds, final SearchCallBack callBack,
                                                          final ExtendedPreparedStatement statement) throws SQLException {
        putPreparedStatementRowIds(skipBlobs, requestedRowIds, previousGlobalRowId, scanningGlobalRowIds, callBack, statement);
    }

    /**
     * Wraps the caller's ScanCallBack in an InternalScanCallBack that forwards everything except
     * the modifier row id and the modifier descriptor. Null and Long.MIN_VALUE are passed to scan
     * unchanged.
     */
    private void scanUncommittedModifiersResult(final TimeSeriesBlobsStorage.ScanCallBack callBack, final SystemActivityDescriptors systemActivityDescriptors,
                                                final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors,
                                                final AutoLock locks, final ExtendedResultSet resultSet) throws SQLException {
        scan(resultSet, null, new InternalScanCallBack() {
            @Override
            public void found(final long globalRowId, final TimeSeriesGroup timeSeriesGroup, final String blobName,
                              final Ensemble ensemble, final Period timeSteps, final long lastModificationTime, final SystemActivityDescriptor creatorSystemActivityDescriptor,
                              final TaskRunDescriptor creatorTaskRunDescriptor, final long modifierRowId, final ModifierDescriptor modifierDescriptor) throws Exception {
                callBack.found(globalRowId, timeSeriesGroup, blobName, ensemble, timeSteps, lastModificationTime,
                        creatorSystemActivityDescriptor, creatorTaskRunDescriptor);
            }
        }, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, Long.MIN_VALUE, locks);
    }

    /**
     * Returns one more than the highest blobId in the result, or 0 when there are no rows. Values
     * that cannot be read as an int are skipped. For example, the blob ids "0", "3" and "x" give
     * 4, and 5 is cached.
     */
    private Integer findNextBlobId(final SystemActivityDescriptor systemActivityDescriptor, final ExtendedResultSet result) throws Exception {
        int nextBlobId = 0;
        while (result.next()) {
            try {
                final int blobId = FewsSqlUtils.readStringAsInt(result, "blobId");
                if (blobId >= nextBlobId) {
                    nextBlobId = blobId + 1;
                }
            } catch (final Exception ignore) {
            }
        }
        // Only an activity of type OC may get blobs added when blobs for it already exist; for any
        // other type a nonzero next id throws before the cache is updated.
        if (systemActivityDescriptor.getType() != SystemActivityType.OC && nextBlobId != 0) {
            throw new DataStoreException("It is not allowed to add blobs to existing task runs");
        }
        newBlobIdPerCreatorSystemActivityIdCache.put(systemActivityDescriptor, nextBlobId + 1);
        return nextBlobId;
    }

    // sets the creatorTaskRunId decorated with the current partition
    private static void decorateCreatorTaskRunId(final SystemActivityDescriptor systemActivityDescriptor, final ExtendedPreparedStatement statement) throws SQLException {
        statement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), FssPartitionedRun.getPartition(), systemActivityDescriptor.getPartitionCount()));
    }

    /**
     * Compares the column name case-insensitively, so MODIFIERID and modifierid both match.
     */
    private static boolean isModifierIdName(final String name) throws SQLException {
        return name.equalsIgnoreCase("modifierId");
    }

    private static boolean isLocationIdName(final String name) throws SQLException {
        return name.equalsIgnoreCase("locationId");
    }

    /**
     * Receives each scanned row with its modifier row id and modifier descriptor, which the public
     * ScanCallBack does not take.
     */
    private interface InternalScanCallBack {
        void found(long globalRowId,
                   TimeSeriesGroup timeSeriesGroup,
                   String timeSeriesQualifiers,
                   Ensemble ensemble,
                   Period timeStep,
                   long lastModificationTime,
                   SystemActivityDescriptor creatorSystemActivityDescriptor,
                   TaskRunDescriptor creatorTaskRunDescriptor,
                   long modifierRowId,
                   ModifierDescriptor modifierDescriptor) throws Exception;
    }

    /**
     * Selects what a row search reads or how it continues; CONTINUE_SCAN is ruled out for the
     * single-threaded search by the assertion there.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN
    }
}

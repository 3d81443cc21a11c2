/*
 * Reads and writes time series blob rows in the TimeSeries database table through an
 * ExtendedDataSource, and uses a Committer to commit changes and download what the database
 * generated. Most methods are small helpers that bind parameters on a prepared statement or read a
 * result set. Their callers pass them the statement or result set along with the data to use. The
 * instance also holds shared state: a set of known row ids, progress counters read by
 * getScanProgress, a cache of the next blob id for each creating system activity, and row index
 * counts used for index statistics.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.DataOutput;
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
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage{
    private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

    /**
     * Row ids tracked by this table; addNonTemporaryBlob adds a blob's row id here, while the
     * static helpers below fill whatever RowIdSet they are given.
     */
    private final RowIdSet rowIds = new RowIdSet();

    private final TimeSeriesGroups timeSeriesGroups;
    private final ExtendedDataSource dataSource;
    private final Committer committer;
    private final RowSetChunker rowSetChunker;

    /**
     * Volatile so that search threads see a change made by another thread; while it is set,
     * singleThreadedSearch gives up on an abortable search without scanning.
     */
    private volatile boolean eventDispatchRequestRunning = false;

    // Progress indication variables
    private volatile int progressRowCount = 0;
    /**
     * Fallback progress pair for getScanProgress, used only when the chunker has no target row
     * count; the index is atomic so it can be advanced from more than one thread.
     */
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);

    /**
     * Maps a creating system activity to the blob id it should use next; newBlobIdFromResult
     * stores blobId + 1 here after handing out blobId.
     */
    private final transient Map<SystemActivityDescriptor, Integer> newBlobIdPerCreatorSystemActivityIdCache = new HashMap<>(100);

    /**
     * Starts as an empty array and is passed unchanged to getIndexStatistics.
     */
    private int[] rowIndexCounts = Clasz.ints.emptyArray();


    @Override
    public float getScanProgress() {
        // The chunker's counts take priority; for example, a target of 200 with 49 rows processed
        // gives (49 + 1) / 200 = 0.25, where the +1 counts the row in progress.
        long targetRowCount = rowSetChunker.getTargetRowCount();
        if (targetRowCount > 0) {
            return (float) (rowSetChunker.getProcessRowCount() + 1) / targetRowCount;
        }

        // Copied into a local once so the zero check and the division use the same value even if
        // another thread changes the field; zero rows to scan reports as complete (1.0).
        int progressRowCount = this.progressRowCount;
        if(progressRowCount == 0) return 1.0f;
        return (float)(progressRowIndex.get() + 1) / progressRowCount;
    }

    @Override
    public void resetAverageBytesPerSecond() {
        dataSource.resetAverageBytesPerSecond();
    }

    @Override
    public TimeSeriesGroups.Statistics getIndexFileStatistics() {
        return timeSeriesGroups.getIndexStatistics(rowIndexCounts);
    }

    /**
     * Selects which columns or continuation a search query uses; singleThreadedSearch asserts it
     * is never handed CONTINUE_SCAN.
     */
    private enum Query {ONLY_BLOBS, ONLY_LOCAL_INT_ID, WITHOUT_BLOBS, INCLUDING_BLOBS, CONTINUE_SCAN}

    private static Boolean analyzeTimeSeriesGroupCorruptionOfResultSet(TimeSeriesGroup converter, ExtendedResultSet resultSet) throws SQLException {
        return analyzeTimeSeriesGroupCorruption(resultSet, converter);
    }

    private static void setLongParameterValue(long value, ExtendedPreparedStatement preparedStatement) throws SQLException {
        preparedStatement.setLong(1, value);
    }

    /**
     * Column 1 holds a decorated task run id, which is reduced to the plain id before the lookup,
     * and column 2 holds a timestamp stored as millis. If the id matches no descriptor, a
     * non-embedded database just skips the row (the return only leaves the lambda). An embedded
     * one reports an SQLException through the result set. A later row for the same descriptor
     * overwrites the earlier time.
     */
    private void putEarliestCreationTimes(final SystemActivityDescriptors systemActivityDescriptors, final Map<SystemActivityDescriptor, Long> result, final ExtendedResultSet resultSet) throws SQLException {
        resultSet.forEach(() -> {
            String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(resultSet.getString(1));
            SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
            if(systemActivityDescriptor == null) {
                if(!dataSource.getLocal().isEmbedded()) return;
                resultSet.error(new SQLException("Can not find SystemActivity for taskRunId:" + taskRunId + ", Problem with constraints in database"));
            } else {
                result.put(systemActivityDescriptor, resultSet.getTimeStampAsMillis(2));
            }
        });
    }

    /**
     * Deletes by the type's int id and commits right away, so the delete does not wait for any
     * later statement.
     */
    private static void deleteTimeSeriesTypeStatement(TimeSeriesType type, ExtendedConnection connection, ExtendedPreparedStatement deleteTypeStatement) throws SQLException {
        deleteTypeStatement.setInt("timeSeriesType", type.getIntId());
        deleteTypeStatement.executeUpdate();
        FewsSqlUtils.commit(deleteTypeStatement);
    }

    /**
     * Blobs with a negative row id are skipped because they have no stored row. Zero or more than
     * one affected row is only logged and never thrown. All deletes are committed together once,
     * after the loop.
     */
    private static void deleteBlobs(TimeSeriesBlob[] blobs, ExtendedConnection connection, ExtendedPreparedStatement grouped) throws SQLException {
        for (TimeSeriesBlob blob : blobs) {
            if (blob.getRowId() < 0) continue;
            grouped.setLong(1, blob.getRowId());
            int affectedRows = grouped.executeUpdate();
            if (affectedRows == 0) log.error("Can not delete " + blob);
            if (affectedRows > 1) log.error("Multiple blobs deleted, multiple blobs share the same global row id " + blob);
        }
        FewsSqlUtils.commit(grouped);
    }

    private static void setBlobRowIdForValidation(TimeSeriesBlob blob, ExtendedPreparedStatement preparedStatement) throws SQLException {
        preparedStatement.setLong(1, blob.getRowId());
    }

    /**
     * Moves to the first row before the analysis; the presence of that row is checked only by the
     * assert, so with assertions off the analysis sees whatever the cursor holds.
     */
    private void analyzeBlobCorruptionFromResultSet(final TimeSeriesBlob blob, final TimeSeriesGroup converter, final EnsembleMember ensembleMember, final byte[] selector, final Exception exception, final AutoLock lock, final ExtendedResultSet extendedResultSet) throws Exception {
        boolean next = extendedResultSet.next();
        assert(next);
        analyzeBlobCorruption(blob, converter, ensembleMember, selector, extendedResultSet, exception, lock);
    }

    private static void setBlobRowIdParameter(TimeSeriesBlob blob, ExtendedPreparedStatement preparedStatement) throws Exception {
        preparedStatement.setLong(1, blob.getRowId());
    }

    /**
     * Recovery variant of the connection-based analysis; it has no group, ensemble member or
     * selector, so it passes null for all three.
     */
    private void analyseBlobCorruptionOnRecovery(TimeSeriesBlob timeSeriesBlob, Exception exception, AutoLock lock1, ExtendedConnection connection1) throws SQLRecoverableException {
        analyzeBlobCorruption(timeSeriesBlob, null, null, null, exception, connection1, lock1);
    }

    /**
     * Only reorders the arguments to match the connection-based analyzeBlobCorruption overload.
     */
    private void analyzeBlobCorruptionWithConnection(TimeSeriesBlob blob, TimeSeriesGroup converter, EnsembleMember em, byte[] selector, Exception e, AutoLock lock, ExtendedConnection connection1) throws SQLRecoverableException {
        analyzeBlobCorruption(blob, converter, em, selector, e, connection1, lock);
    }

    /**
     * Each descriptor is identified by its creator task run id plus modifier id. Batches are
     * flushed whenever the buffer fills, the final executeBatch sends the remainder, and the
     * commit is issued on the given connection.
     */
    private static void deleteModifierDescriptors(final ModifierDescriptor[] toRemove, final ExtendedConnection outOfSync, final ExtendedPreparedStatement grouped) throws SQLException {
        for(ModifierDescriptor descriptor : toRemove) {
            grouped.setString("creatorTaskRunId", descriptor.getSystemActivityDescriptor().getId());
            grouped.setInt("modifierId", descriptor.getModifierId());
            grouped.addBatch();
            grouped.executeBatchWhenBufferFull();
        }
        grouped.executeBatch();
        outOfSync.commit();
    }

    /**
     * Sets one expiry time on every row created by the given task run id; the commit goes through
     * the committer so the change is downloaded as well.
     */
    private void updateExpiryTimeFor(final long expiryTime, final String creatorTaskRunId) throws Exception {
        dataSource.execute("UPDATE TimeSeries SET expiryTime = ? WHERE creatorTaskRunId = ?", (Consumer) preparedStatement -> updateExpiryTimeStatement(expiryTime, creatorTaskRunId, (ExtendedPreparedStatement) preparedStatement));
    }

    private void updateExpiryTimeStatement(final long expiryTime, final String creatorTaskRunId, final ExtendedPreparedStatement preparedStatement) throws Exception {
        preparedStatement.setTimestamp("expiryTime", expiryTime);
        preparedStatement.setString("creatorTaskRunId", creatorTaskRunId);
        committer.tryCommitUpdateAndDownload(preparedStatement, creatorTaskRunId);
    }

    private static void findDatabaseRowIdsStatement(RowIdSet rowIds, long time, ExtendedPreparedStatement preparedStatement) throws SQLException {
        findRowIds(preparedStatement, rowIds);
        // Integer division gives whole seconds, so 2500 ms is logged as 2.
        long f = (System.currentTimeMillis() - time) / 1000;
        if(log.isInfoEnabled()) log.info("Reading " + rowIds.size() + " time series row ids from database finished in " + f + " seconds");
    }

    /**
     * A partitioned run stores its rows under one decorated id per partition, so it is queried
     * once for each partition from 1 to partitionCount. For example, a count of 3 runs three
     * queries, and all their row ids collect in the same set.
     */
    private static void findSystemActivityRowIdsStatement(SystemActivityDescriptor descriptor, RowIdSet rowIds, ExtendedPreparedStatement preparedStatement) throws SQLException {
        String taskRunId = descriptor.getId();
        if (!descriptor.isPartitionedRun()) {
            preparedStatement.setString("creatorTaskRunId", taskRunId);
            findRowIds(preparedStatement, rowIds);
        } else {
            int partitionCount = descriptor.getPartitionCount();
            for (int partition = 1; partition <= partitionCount; partition++) {
                preparedStatement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(taskRunId, partition, partitionCount));
                findRowIds(preparedStatement, rowIds);
            }
        }
    }

    /**
     * Parameter 1 is the lower time bound and parameter 2 the upper; the matching row ids are
     * added to the given set rather than replacing its contents.
     */
    private static void setManualModificationPeriodParameters(Period modificationPeriod, RowIdSet rowIds, ExtendedPreparedStatement preparedStatement) throws SQLException {
        // clamp the period to the range 1900 - 3000
        preparedStatement.setTimestamp(1, Math.max(modificationPeriod.getStartTime(), DateUtils.YEAR1900));
        preparedStatement.setTimestamp(2, Math.min(modificationPeriod.getEndTime(), DateUtils.YEAR3000));
        findRowIds(preparedStatement, rowIds);
    }

    /**
     * Same clamping and accumulation as the manual modification helper, applied to a bounding
     * period.
     */
    private static void setLocalModificationPeriodParameters(Period boundingPeriod, RowIdSet rowIds, ExtendedPreparedStatement preparedStatement) throws SQLException {
        // clamp the period to the range 1900 - 3000
        preparedStatement.setTimestamp(1, Math.max(boundingPeriod.getStartTime(), DateUtils.YEAR1900));
        preparedStatement.setTimestamp(2, Math.min(boundingPeriod.getEndTime(), DateUtils.YEAR3000));
        findRowIds(preparedStatement, rowIds);
    }

    /**
     * A modifier is identified by the pair of its creating task run id and its modifier id, so
     * both are bound.
     */
    private static void findModifierRowIdsStatement(ModifierDescriptor descriptor, RowIdSet rowIds, ExtendedPreparedStatement preparedStatement) throws SQLException {
        preparedStatement.setString("creatorTaskRunId", descriptor.getSystemActivityDescriptor().getId());
        preparedStatement.setInt("modifierId", descriptor.getModifierId());
        findRowIds(preparedStatement, rowIds);
    }

    /**
     * Writes start then end as two longs (16 bytes), so any reader of the pool must read them back
     * in that order.
     */
    private static void writePeriodToPool(DataOutput blobDataPool, Period period) throws IOException {
        blobDataPool.writeLong(period.getStartTime());
        blobDataPool.writeLong(period.getEndTime());
    }

    /**
     * The row id parameter is looked up as either globalRowId or localIntId, so the same helper
     * works with statement text using either name. Every blob gets the same synch level, and one
     * commit after the loop covers all updates.
     */
    private static void updateSynchLevelStatement(TimeSeriesBlob[] blobs, int localSynchLevel, ExtendedPreparedStatement preparedStatement) throws SQLException {
        for (TimeSeriesBlob timeSeriesBlob : blobs) {
            preparedStatement.setInt("synchLevel", localSynchLevel);
            preparedStatement.setLong(preparedStatement.findParameter("globalRowId", "localIntId"), timeSeriesBlob.getRowId());
            FewsSqlUtils.tryExecuteUpdate(preparedStatement);
        }
        FewsSqlUtils.commit(preparedStatement);
    }

    private static Long getLocalModificationTimeOfResult(ExtendedResultSet resultSet) throws SQLException {
        return resultSet.getTimeStampAsMillis(1);
    }

    private static void setLocalModificationTimeParameter(long localModificationDate, ExtendedPreparedStatement preparedStatement) throws SQLException {
        preparedStatement.setLong(1, localModificationDate);
    }

    private static long[] readSortedRowIds(ExtendedResultSet resultSet) throws SQLException {
        // Reads column 1 of every row into a long array; read failures go to the result set's
        // error handler.
        return resultSet.toLongArray(resultSet::error, () -> resultSet.getLong(1));
    }

    private static void setNewSortedRowIdsParameter(long lastConversionTime, ExtendedPreparedStatement newSortedRowIdsStatement) throws SQLException {
        newSortedRowIdsStatement.setTimestamp(1, lastConversionTime);
    }

    /**
     * Every value in column 1 extends the given set.
     */
    private static void extendRowIdsFromResult(final RowIdSet rowIds, final ExtendedResultSet resultSet) throws SQLException {
        resultSet.forEach(() -> rowIds.extend(resultSet.getLong(1)));
    }

    /**
     * Parameters 1 and 2 are the lower and upper row id bounds of the range to check.
     */
    private static void setDuplicateRowIdParameters(long fromRowId, long toRowId, ExtendedPreparedStatement duplicateRowIdsStatement) throws SQLException {
        duplicateRowIdsStatement.setLong(1, fromRowId);
        duplicateRowIdsStatement.setLong(2, toRowId);
    }

    /**
     * Blobs must be non-empty and share one decorated task run id, because blobs[0] supplies the
     * id for the commit. In batch mode the inserts are queued and sent once, and otherwise each
     * runs immediately. The ids generated on commit are then written back into the blobs.
     */
    private void insertBlobsStatement(TimeSeriesBlob[] blobs, boolean isBatch, ExtendedPreparedStatement preparedStatement) throws Exception {
        for (TimeSeriesBlob blob : blobs) {
            setParameters(blob, preparedStatement);
            if (isBatch) FewsSqlUtils.addInsertBatch(preparedStatement, blob.getCreationTime());
            else FewsSqlUtils.executeInsert(preparedStatement, blob.getCreationTime());
        }
        if (isBatch) preparedStatement.executeBatch();
        applyGeneratedRowIds(blobs, committer.commitAndDownload(preparedStatement, blobs[0].getDecoratedTaskRunId()));
    }

    private static boolean isNotTemporaryBlob(final TimeSeriesBlob blob) throws RuntimeException {
        return !blob.useTemporaryFile();
    }

    /**
     * Adds the blob's row id to the instance set; the name implies it is applied only to blobs
     * that pass isNotTemporaryBlob.
     */
    private void addNonTemporaryBlob(final TimeSeriesBlob blob) throws RuntimeException {
        rowIds.add(blob.getRowId());
    }

    /**
     * Returns false without touching the result set when an abortable search meets a running event
     * dispatch request; otherwise the scan's result is returned.
     */
    private Boolean singleThreadedSearch(boolean abort, Query query, RowIdList rowIds, LongRange creationDateRange, SearchCallBack callBack, ExtendedResultSet resultSet) throws SQLException {
        if (abort && eventDispatchRequestRunning) return false;
        assert query != Query.CONTINUE_SCAN;
        return scan(rowIds, creationDateRange, resultSet, callBack);
    }

    private static void putRowIdsForSearch(Query query, RowIdList rowIds, LongRange creationDateRange, long[] sortedCreationDates, SearchCallBack callBack, ExtendedPreparedStatement otherStatement) throws SQLException {
        putPreparedStatementRowIds(query, rowIds, creationDateRange, sortedCreationDates, callBack, otherStatement);
    }

    /**
     * Adapts the full scan callback to a ScanCallBack by forwarding every field except the local
     * modification time.
     */
    private void scanUncommittedModifiersResult(final ScanCallBack callback, final SystemActivityDescriptors activityDescriptors, final TaskRunDescriptors taskRun, final ModifierDescriptors modifiers, final AutoLock lock, final ExtendedResultSet resultSet) throws SQLException {
        scan(resultSet, null, (final long rowId, final TimeSeriesGroup group, final String location, final Ensemble ensembleMemberCount, final Period validityPeriod, final long externalFcTime, final SystemActivityDescriptor createdWith, final ModifierDescriptor modifiedWith, final boolean usesTemporaryFile, final long localModificationTime) -> callback.found(rowId, group, location, ensembleMemberCount, validityPeriod, externalFcTime, createdWith, modifiedWith, usesTemporaryFile), activityDescriptors, taskRun, modifiers, Long.MIN_VALUE, lock);
    }

    private Integer newBlobIdFromResult(SystemActivityDescriptor systemActivityDescriptor, ExtendedResultSet resultSet) throws Exception {
        // Ends up one above the largest blob id read as an int, or 0 if none is readable. For
        // example, ids "0", "3" and "x" give 1, then 4, then no change, so the result is 4.
        // Negative ids leave it unchanged.
        int blobId = 0;
        while (resultSet.next()) {
            try {
                int resultBlobId = FewsSqlUtils.readStringAsInt(resultSet, "blobId");
                blobId = resultBlobId >= blobId ? resultBlobId + 1 : blobId;
            } catch (Exception e) {
                // skip blob ids that can not be read as int
            }
        }
        // Only OC activities may add blobs to a task run that already has readable blob ids; any
        // other type with existing ids is rejected before the cache is updated.
        if (systemActivityDescriptor.getType() != SystemActivityType.OC && blobId != 0)
            throw new DataStoreException("It is not allowed to add blobs to existing task runs");
        newBlobIdPerCreatorSystemActivityIdCache.put(systemActivityDescriptor, blobId + 1);
        return blobId;
    }

    private static void setCreatorTaskRunIdParameter(SystemActivityDescriptor descriptor, ExtendedPreparedStatement otherStatement) throws SQLException {
        // Decorated with the partition of the current run, so rows of a partitioned run are
        // matched only for this partition.
        otherStatement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(descriptor.getId(), FssPartitionedRun.getPartition(), descriptor.getPartitionCount()));
    }

    private static boolean isModifierIdColumn(final String colName) throws SQLException {
        // The comparison ignores case, so "MODIFIERID" also matches.
        return colName.equalsIgnoreCase("modifierId");
    }

    private static boolean isLocationIdColumn(final String colName) throws SQLException {
        // The comparison ignores case, so "LOCATIONID" also matches.
        return colName.equalsIgnoreCase("locationId");
    }

    /**
     * Immutable holder for the values of one row index entry; every field is set once in the
     * private constructor.
     */
    private static final class RowIndexRow {
        private final long rowId;
        private final TimeSeriesGroup timeSeriesGroup;
        private final String moduleInstanceId;
        private final Ensemble ensembleMembers;
        private final Period period;
        private final long externalForecastTime;
        private final SystemActivityDescriptor systemActivityDescriptor;

        private RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, Period period, long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor) {
            this.rowId = rowId;
            this.timeSeriesGroup = timeSeriesGroup;
            this.moduleInstanceId = moduleInstanceId;
            this.ensembleMembers = ensembleMembers;
            this.period = period;
            this.externalForecastTime = externalForecastTime;
            this.systemActivityDescriptor = systemActivityDescriptor;
        }
    }
}

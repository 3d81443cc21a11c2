/*
 * Stores time series blobs in a SQL TimeSeries table and keeps the index-file state that the
 * IndexFileSupporter side exposes through getters. Most helpers take a prepared statement built
 * elsewhere, fill its named or positional parameters, execute it and commit. Other helpers delete
 * blob, modifier and temporary rows, update expiry times, and move grid segments from the a to z
 * blob columns into a grid bin file. The row id helpers fill a RowIdSet through findRowIds. Scan
 * progress comes from the row set chunker while it has a target row count, and otherwise from the
 * progressRowCount and progressRowIndex pair.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    private final TimeSeriesGroups timeSeriesGroups;
    private final ExtendedDataSource dataSource;
    private final Committer committer;
    private final RowSetChunker rowSetChunker;

    /**
     * Row total for the fallback progress calculation. It is volatile so getScanProgress can read
     * it without the index file lock; zero means there is no scan to report.
     */
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);

    private final File indexFile;
    private final File dictionaryFile;

    @Nullable private volatile TimeSeriesGridBinReader gridBinReader = null;
    /**
     * Soft cache of byte array segments keyed by long; addSoftCacheMemorySize only passes entry
     * counts and sizes through to it.
     */
    private final LongKeyCache<byte[][]>   bytesMemoryCache;

    /**
     * Lock returned by getIndexFileLock; it is created here, and any guarding of indexFile,
     * rowIndexCounts or the compact size happens in callers that take it.
     */
    private final AutoLock indexFileLock = new AutoLock("indexFile");
    /**
     * Per-row index counts passed to TimeSeriesGroups.getIndexStatistics when index file
     * statistics are requested; it starts as an empty sparse array.
     */
    private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
    private long indexFileSizeAfterLastCompact = 0;

    @Override public float getScanProgress() {
        long targetRowCount = this.rowSetChunker.getTargetRowCount();
        // The chunker takes priority whenever it has a positive target. The sum is cast to float
        // before dividing, so 49 processed rows of a target of 100 give (49 + 1) / 100 = 0.5
        // rather than integer zero.
        if (targetRowCount > 0) return (float) (rowSetChunker.getProcessRowCount() + 1) / targetRowCount;
        // The volatile field is copied into a local once, so the zero check and the division below
        // use the same value even if another thread changes it in between.
        int progressRowCount = this.progressRowCount;
        // No row count means there is nothing to scan, so progress reports complete (1) and the
        // division by zero below is avoided.
        if (progressRowCount == 0) return 1;
        int progressRowIndex = this.progressRowIndex.get();
        return (float) (progressRowIndex + 1) / progressRowCount;
    }
    @Override public void resetAverageBytesPerSecond() {
        dataSource.getLocal().resetAverageBytesPerSecond();
    }
    @Override public void addSoftCacheMemorySize(int entryCount, long memorySize) {
        bytesMemoryCache.addMemorySize(entryCount, memorySize);
    }


    @Override public TimeSeriesGroups.Statistics getIndexFileStatistics() {
        return this.timeSeriesGroups.getIndexStatistics(rowIndexCounts);
    }

    @Override public File getDictionaryFile() {
        return dictionaryFile;
    }

    @Override public File getIndexFile() {
        return indexFile;
    }

    @Override public AutoLock getIndexFileLock() {
        return indexFileLock;
    }

    @Override public long getIndexFileSizeAfterLastCompact() {
        return indexFileSizeAfterLastCompact;
    }

    // === Helpers ===

    public static long getBlobCountAfterLocalModificationTime(ExtendedDataSource dataSource, long localModificationTime) throws Exception {
        // The timestamp is bound as positional parameter 1 and the count is read from column 1 as
        // an int, then widened to the long return type.
        return dataSource.parseSingleRow("SELECT COUNT(1) FROM TimeSeries WHERE [localModificationTime][localAvailableTime] > ?",
                statement -> statement.setTimestamp(1, localModificationTime),
                resultSet -> resultSet.getInt(1),
                0);
    }

    /**
     * Reorders the arguments to the (resultSet, rowId, group) order that
     * analyzeTimeSeriesGroupCorruption takes, so it fits a (rowId, group, resultSet) callback
     * shape.
     */
    private static Boolean analyzeGroupCorruptionFromResult(long rowId, TimeSeriesGroup group, ExtendedResultSet resultSet) throws SQLException {
        return analyzeTimeSeriesGroupCorruption(resultSet, rowId, group);
    }

    private static void setGroupRowIdParameter(long rowId, ExtendedPreparedStatement statement) throws SQLException {
        statement.setLong(1, rowId);
    }

    /**
     * Column 1 holds a possibly decorated task run id that is reduced to its plain id before
     * lookup, and column 2 holds a timestamp in millis that CollectionUtils.extend records against
     * the matching system activity descriptor.
     */
    private void addEarliestCreationTimes(final SystemActivityDescriptors systemActivityDescriptors, final Map earliestCreationTimeByCreatorTaskRunId, ExtendedResultSet rows) throws SQLException {
        rows.forEach(() -> {
            final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(rows.getString(1));
            final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
            // A row whose task run has no descriptor is skipped. Only an embedded local database
            // also reports it as an SQLException through rows.error, because there the missing
            // descriptor points at a database constraint problem.
            if(systemActivityDescriptor == null) {
                if (dataSource.getLocal().isEmbedded()) rows.error(new SQLException(String.format("Can not find SystemActivity for taskRunId:%s, Problem with constraints in database", taskRunId)));
                return;
            }
            CollectionUtils.extend(earliestCreationTimeByCreatorTaskRunId, systemActivityDescriptor, rows.getTimeStampAsMillis(2));
        });
    }

    // === Delete blobs of time series type ===

    private static boolean matchesUnitTestOption(String value) throws SQLException {
        // The comparison ignores case, so both "a" and "A" match.
        return value.equalsIgnoreCase("a");
    }

    private static void executeDeleteTimeSeriesType(TimeSeriesType timeSeriesType, ExtendedConnection connection, ExtendedPreparedStatement preparedStatement) throws SQLException {
        preparedStatement.setInt("timeSeriesType", timeSeriesType.getIntId());
        preparedStatement.executeUpdate();
        // The commit goes through the statement, so the delete for this time series type takes
        // effect before the method returns.
        FewsSqlUtils.commit(preparedStatement);
}



    private static void deleteBlobRows(TimeSeriesBlob[] blobs, ExtendedConnection connection, ExtendedPreparedStatement preparedStatement) throws SQLException {
        // Blobs with a negative row id have no database row and are skipped. Each remaining blob
        // is deleted on its own by global row id.
        for(TimeSeriesBlob blob : blobs) if(blob.getRowId() >= 0){
            preparedStatement.setLong(1, blob.getRowId());
            int count = preparedStatement.executeUpdate();
            // A zero or multiple delete count is only logged; the loop goes on, and every delete
            // is committed together after the loop.
            if(count == 0) log.error("Can not delete %s", blob);
            if(count > 1) log.error("Multiple blobs deleted, multiple blobs share the same global row id %s", blob);
        }
        FewsSqlUtils.commit(preparedStatement);
    }

    // === Read blobs ===

    private static void setBlobRowId(TimeSeriesBlob blob, ExtendedPreparedStatement preparedStatement) throws SQLException {
        preparedStatement.setLong(1, blob.getRowId());
    }

    private void analyzeBlobCorruptionFromResult(TimeSeriesBlob blob, TimeSeriesGroup localGroup, EnsembleMember localMember, byte[] expected, Exception e, AutoLock lock, ExtendedResultSet rows) throws Exception {
        boolean next = rows.next();
        // The row for the blob must exist; this is checked only when assertions are enabled, and
        // otherwise analysis continues on whatever the cursor points at.
        assert next;
        analyzeBlobCorruption(blob, localGroup, localMember, expected, rows, e, lock);
    }

    private static void setBlobRowIdParameter(TimeSeriesBlob blob, ExtendedPreparedStatement statement) throws SQLException {
        statement.setLong(1, blob.getRowId());
    }

    private void analyzeStandaloneBlobCorruption(TimeSeriesBlob blob, Exception e, final AutoLock lock, ExtendedConnection connection) throws SQLRecoverableException {
        // Without a group, member or expected bytes, the analysis has only the blob, the exception
        // and the connection to work with.
        analyzeBlobCorruption(blob, null, null, null, e, connection, lock);
    }


    // === Grid bins ===

    private static Integer updateGridSyncLevel(final int syncLevel, final TimeSeriesType timeSeriesType, ExtendedPreparedStatement preparedStatement) throws SQLException {
        preparedStatement.setInt("synchLevel", syncLevel);
        preparedStatement.setInt("timeSeriesType", timeSeriesType.getIntId());
        preparedStatement.setInt("valueType", TimeSeriesValueType.GRID.getIntId());
        // Touches only rows with the given type and the grid value type. The number of updated
        // rows is taken before the commit and returned.
        Integer result = FewsSqlUtils.countExecuteUpdate(preparedStatement);
        FewsSqlUtils.commit(preparedStatement);
        return result;
    }

    private static void updateGridBinFilePath(String gridBinFilePath, long gridBinFileCreationTime, ExtendedDataSource dataSource, ExtendedConnection connection, ExtendedPreparedStatement targetPreparedStatement) throws SQLException {
        targetPreparedStatement.setString("path", gridBinFilePath);
        targetPreparedStatement.setTimestamp("gbinTime", gridBinFileCreationTime);
        // If no row was updated, the exception is thrown before connection.commit, so this call
        // commits nothing and logs nothing.
        if (targetPreparedStatement.executeUpdate() == 0) throw new SQLException("GridBinFile is empty");
        connection.commit();
        log.info("Gbin for %s set to %s", dataSource.getFile(), gridBinFilePath);
    }

    private static Long readGridBinFileCreationTime(ExtendedResultSet resultSet) throws SQLException {
        return resultSet.getTimeStampAsMillis("gbinTime");
    }

    private static String readGridBinFilePath(ExtendedResultSet resultSet) throws SQLException {
        return resultSet.getString("path");
    }

    private static void setGridBinFilePath(String gridBinFilePath, long gridBinFileCreationTime, ExtendedConnection connection, ExtendedPreparedStatement preparedStatement) throws SQLException {
        preparedStatement.setString("path", gridBinFilePath);
        preparedStatement.setTimestamp("gbinTime", gridBinFileCreationTime);
        // Unlike updateGridBinFilePath, an update that matches no row is accepted silently and
        // still committed.
        preparedStatement.executeUpdate();
        connection.commit();
    }

    private static void clearGridBlobColumns(ExtendedConnection connection, ExtendedPreparedStatement targetPreparedStatement) throws SQLException {
        targetPreparedStatement.setInt("valueType", TimeSeriesValueType.GRID.getIntId());
        // Grid blobs are split over 26 segment columns named 'a' to 'z'; all of them are bound to
        // null so the blob data is dropped from the grid rows.
        for(char segmentId = 'a'; segmentId <= 'z'; segmentId++) {
            String columnName = Character.toString(segmentId);
            targetPreparedStatement.setBinaryStream(columnName, null); // Remove blob
        }
        FewsSqlUtils.tryCommitExecuteUpdate(targetPreparedStatement);
    }

    private void exportGridBlobsToGridBin(Scheduler scheduler, AtomicInteger count, Integer totalCount, TimeSeriesGridBinWriter gridBinWriter, ExtendedResultSet blobResultSet) throws Exception {
        for(char segmentId = 'a'; segmentId <= 'z'; segmentId++)
            blobResultSet.markColumnsUsed(Character.toString(segmentId)); // Mark segment columns a to z as used

        blobResultSet.forEach(() -> {
            try {
                // The percentage is taken before the counter is incremented and uses integer
                // division, so 50 exported rows of 200 log 25%.
                scheduler.runIfDue(() -> log.info("%d%% exported to gbin", count.get() * 100 / totalCount));
                count.incrementAndGet();

                for(char segmentId = 'a'; segmentId <= 'z'; segmentId++) {
                    // Segment columns start at result column 2: 'a' maps to 2 and 'z' to 27. The
                    // try block closes each stream after its segment has been copied.
                    try(final FastBufferedInputStream blobInputStream = blobResultSet.getBinaryStream(segmentId - 'a' + 2)) {
                        long segmentGlobalRowId = blobResultSet.getRequiredLong("globalRowId");
                        // A stored blob is copied into the new grid bin as a compressed segment. A
                        // null column means the segment has no blob in the table, so it is looked
                        // up in the current grid bin reader instead.
                        if(blobInputStream != null) {
                            gridBinWriter.appendCompressedSegment(segmentGlobalRowId, segmentId, blobInputStream);
                        } else {
                            // The volatile reader is read into a local once, so the null check and
                            // the parse call use the same reader.
                            TimeSeriesGridBinReader timeSeriesGridBinReader = this.gridBinReader;
                            // The return leaves the forEach callback for this row only, so the
                            // row's remaining segments are skipped and the export goes on with the
                            // next row.
                            if(timeSeriesGridBinReader == null) return;
                            // The loop variable changes on each pass and cannot be captured by the
                            // lambda, so its current value is copied into an effectively final
                            // local.
                            final char currentSegmentId = segmentId;
                            if(!timeSeriesGridBinReader.parseCompressedSegment(segmentGlobalRowId, segmentId, (BlobInputStream stream) -> {
                                if (stream == null) return false;
                                gridBinWriter.appendCompressedSegment(segmentGlobalRowId, currentSegmentId, stream);
                                return true;
                            })) return;
                        }
                    }
                }
            } catch (Throwable thrown) {
                // Every throwable, checked ones included, leaves the row callback through
                // rethrow$, which ends the export at the first failing row.
                throw rethrow$(thrown);
            }
        });
    }

    private static void setGridValueTypeForExport(ExtendedPreparedStatement blobPreparedStatement) throws SQLException {
        blobPreparedStatement.setInt("valueType", TimeSeriesValueType.GRID.getIntId());
    }

    private static Integer readIntValue(ExtendedResultSet resultSet) throws SQLException {
        // Reads the first column as an int and boxes it for a callback that returns Integer.
        return resultSet.getInt(1);
    }

    private static void setGridValueTypeForCopy(ExtendedPreparedStatement resultPreparedStatement) throws SQLException {
        resultPreparedStatement.setInt("valueType", TimeSeriesValueType.GRID.getIntId());
    }

    private void analyzeMemberBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup localGroup, EnsembleMember localMember, byte[] expected, Exception e, final AutoLock lock, final ExtendedConnection connection) throws SQLRecoverableException {
        // Passes the group, member and expected bytes through to the analysis, unlike the
        // standalone variant, which passes nulls.
        analyzeBlobCorruption(blob, localGroup, localMember, expected, e, connection, lock);
    }

    // === Delete modifiers ===

    private static void deleteModifierRows(final ModifierDescriptor[] modifierDescriptors, final ExtendedConnection connection, final ExtendedPreparedStatement preparedStatement) throws SQLException {
        // Each creator and modifier pair becomes one batch entry. executeBatchWhenBufferFull sends
        // full batches as they fill, and the final executeBatch sends the rest before a single
        // commit.
        for(ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            SystemActivityDescriptor creatorTaskRunDescriptor = modifierDescriptor.getSystemActivityDescriptor();
            preparedStatement.setString("creatorTaskRunId", creatorTaskRunDescriptor.getId());
            preparedStatement.setInt("modifierId", modifierDescriptor.getModifierId());
            preparedStatement.addBatch();
            preparedStatement.executeBatchWhenBufferFull();
        }
        preparedStatement.executeBatch();
        connection.commit();
    }

    // === Expire ===

    private void updateExpiryTimeForModifiers(ModifierDescriptor[] modifierDescriptors, long expiryTime, ExtendedConnection connection, ExtendedPreparedStatement preparedStatement) throws Exception {
        // Unlike deleteModifierRows, each modifier is executed and committed on its own through
        // the committer, which also receives the creator task run id.
        for(ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            SystemActivityDescriptor creatorTaskRunDescriptor = modifierDescriptor.getSystemActivityDescriptor();
            preparedStatement.setString("creatorTaskRunId", creatorTaskRunDescriptor.getId());
            preparedStatement.setInt("modifierId", modifierDescriptor.getModifierId());
            preparedStatement.setTimestamp("expiryTime", expiryTime);
            committer.tryCommitUpdateAndDownload(preparedStatement, creatorTaskRunDescriptor.getId());
        }
    }

    private void updateExpiryTimeByCreator(long expiryTime, String creatorTaskRunId) throws Exception {
        dataSource.execute("UPDATE TimeSeries SET expiryTime = ? WHERE creatorTaskRunId = ?", statement -> {
            statement.setTimestamp("expiryTime", expiryTime);
            statement.setString("creatorTaskRunId", creatorTaskRunId);
            // Every row created by the task run gets the same expiry time in one update run
            // through the committer.
            committer.tryCommitUpdateAndDownload(statement, creatorTaskRunId);
        });
    }

    // === Delete partition temporary time series ===

    private void deletePartitionTemporaryRows(final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors, final ModuleInstanceDescriptors moduleInstanceDescriptors, final RowIdSet result, final String creatorTaskRunId) throws SQLException {
        // Works in two phases. A query first collects the global row ids of the creator's
        // temporary and temporary external forecasting rows whose module instance is known to the
        // region and is in the given set. Then one DELETE runs for each distinct module instance
        // found.
        final HashSet<String> moduleInstanceIds = new HashSet<>();
        dataSource.getLocal().executeQuery("SELECT globalRowId, moduleInstanceId FROM TimeSeries WHERE timeSeriesType IN (?, ?) AND creatorTaskRunId=?",
                (ExtendedPreparedStatement preparedStatement) -> {
                    preparedStatement.setString("creatorTaskRunId", creatorTaskRunId);
                    preparedStatement.setInt("timeSeriesType", TimeSeriesType.TEMPORARY.getIntId());
                    // The second IN placeholder is addressed as timeSeriesType_2 because both
                    // placeholders belong to the same column.
                    preparedStatement.setInt("timeSeriesType_2", TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING.getIntId());
                },
                (ExtendedResultSet resultSet) ->
                        resultSet.forEach(() -> {
                            String moduleInstanceId = resultSet.getString("moduleInstanceId");
                            ModuleInstanceDescriptor moduleInstanceDescriptor = regionModuleInstanceDescriptors.get(moduleInstanceId);
                            // Rows with an unknown or excluded module instance are neither added
                            // to the result nor deleted, because the DELETE below is limited to
                            // the collected module instance ids.
                            if(moduleInstanceDescriptor == null) return;
                            if(!moduleInstanceDescriptors.contains(moduleInstanceDescriptor)) return;
                            // The HashSet removes duplicates, so each module instance gets one
                            // DELETE however many rows it has.
                            moduleInstanceIds.add(moduleInstanceId);
                            result.add(resultSet.getRequiredLong("globalRowId"));
                        })
        );

        CollectionUtils.forEach(moduleInstanceIds, (String moduleInstanceId) -> {
            dataSource.execute("DELETE FROM TimeSeries WHERE creatorTaskRunId = ? AND moduleInstanceId = ? AND timeSeriesType IN (?, ?)", (ExtendedPreparedStatement preparedStatement) -> {
                    preparedStatement.setString("creatorTaskRunId", creatorTaskRunId);
                    preparedStatement.setString("moduleInstanceId", moduleInstanceId);
                    preparedStatement.setInt("timeSeriesType", TimeSeriesType.TEMPORARY.getIntId());
                    preparedStatement.setInt("timeSeriesType_2", TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING.getIntId());
                    preparedStatement.executeUpdate();
            });
        });
    }
    // === Row id sets ===

    private static void findRowIdsAndLog(RowIdSet rowIdSet, ElapsedTime time, ExtendedPreparedStatement preparedStatement) throws SQLException {
        findRowIds(preparedStatement, rowIdSet);
        // The elapsed time is made by the caller, so the logged duration covers whatever the
        // caller started timing, not only this query.
        log.info("Reading %d time series row ids from database finished in %s", rowIdSet.size(), time);
    }

    /**
     * The result is the set of external forecast rows created after the task run's dispatch time,
     * minus those created by the task run's own partitions.
     */
    private static void findInvisibleExternalForecastRowIds(TaskRunDescriptor taskRunDescriptor, RowIdSet result, ExtendedConnection connection) throws SQLException {
        connection.execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE timeSeriesType=? AND creationTime > ?", (ExtendedPreparedStatement preparedStatement) -> {
            preparedStatement.setInt("timeSeriesType", TimeSeriesType.EXTERNAL_FORECASTING.getIntId());
            preparedStatement.setTimestamp("creationTime", taskRunDescriptor.getDispatchTime());
            findRowIds(preparedStatement, result);
        });

        RowIdSet visibleExternalForecastRowIds = new RowIdSet();

        connection.execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE timeSeriesType=? AND creatorTaskRunId=?", (ExtendedPreparedStatement preparedStatement) -> {
            preparedStatement.setInt("timeSeriesType", TimeSeriesType.EXTERNAL_FORECASTING.getIntId());
            SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
            short partitionCount = systemActivityDescriptor.getPartitionCount();
            // Partitions are numbered from 1 to partitionCount. With 3 partitions the ids
            // decorate(id, 1, 3), decorate(id, 2, 3) and decorate(id, 3, 3) are queried in turn.
            // With a count of 0 nothing is queried and nothing is removed.
            for(int i = 1; i <= partitionCount; i++) {
                preparedStatement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), i, partitionCount));
                findRowIds(preparedStatement, visibleExternalForecastRowIds);
            }
            // The removal runs only after every partition has been queried, so rows from all
            // partitions are subtracted at once.
            result.removeAll(visibleExternalForecastRowIds);
        });
    }

    private static void findSystemActivityRowIdsForStatement(final SystemActivityDescriptor systemActivityDescriptor, final RowIdSet rowIdSet, final ExtendedPreparedStatement preparedStatement) throws SQLException {
        String taskRunId = systemActivityDescriptor.getId();
        // A non-partitioned run uses its plain id in a single query.
        if(!systemActivityDescriptor.isPartitionedRun()) {
            preparedStatement.setString("creatorTaskRunId", taskRunId);
            findRowIds(preparedStatement, rowIdSet);
            return;
        }

        short partitionCount = systemActivityDescriptor.getPartitionCount();
        // A partitioned run is queried once for each decorated partition id, and all rows are
        // added to the same set, so the result joins all partitions.
        for(int i = 1; i <= partitionCount; i++) {
            preparedStatement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(taskRunId, i, partitionCount));
            findRowIds(preparedStatement, rowIdSet);
        }
    }

    private static void setManualPeriodAndFindRowIds(Period period, RowIdSet result, ExtendedPreparedStatement preparedStatement) throws SQLException {
        // The period is clamped to the range from YEAR1900 to YEAR3000 before binding. For
        // example, a start of Long.MIN_VALUE is bound as YEAR1900 and an open end is bound as
        // YEAR3000.
        preparedStatement.setTimestamp(1, Math.max(period.getStartTime(), DateUtils.YEAR1900));
        preparedStatement.setTimestamp(2, Math.min(period.getEndTime(), DateUtils.YEAR3000));
        findRowIds(preparedStatement, result);
    }

    private static void setLocalModificationPeriodAndFindRowIds(Period period, RowIdSet result, ExtendedPreparedStatement preparedStatement) throws SQLException {
        // Uses the same clamping as the manual period helper, with the bounds bound as positional
        // parameters 1 and 2.
        preparedStatement.setTimestamp(1, Math.max(period.getStartTime(), DateUtils.YEAR1900));
        preparedStatement.setTimestamp(2, Math.min(period.getEndTime(), DateUtils.YEAR3000));
        findRowIds(preparedStatement, result);
    }

    private static void setModifierAndFindRowIds(ModifierDescriptor modifierDescriptor, RowIdSet result, ExtendedPreparedStatement preparedStatement) throws SQLException {
        // A modifier is identified by its creator task run id together with its modifier id, so
        // both are bound.
        preparedStatement.setString("creatorTaskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
        preparedStatement.setInt("modifierId", modifierDescriptor.getModifierId());
        findRowIds(preparedStatement, result);
    }

    private static void putPeriodInPool(Period[] periods, Period period) {
        // Each period goes into the slot given by its own index, which must lie inside the array.
        // A later period with the same index replaces the earlier one.
        periods[period.getIndex()] = period;
    }
}

/*
 * Keeps the time series rows of the database in step with their blob storage and bundles the small
 * statement binders, result-set readers and row handlers that its queries use. Most methods either
 * fill the named or positional parameters of a prepared statement, or walk a result set and gather
 * row ids, module instance ids or timestamps into collections that the caller passes in. Several
 * of them commit through the statement or connection right after their updates, so each batch of
 * changes is committed as a unit. Grid blobs stored in the letter columns a to z can be moved into
 * a grid bin file, using an existing grid bin reader for segments that are no longer in the
 * database. Profiling counters, scan progress, an index file lock and a memory cache of byte
 * arrays are kept as instance state for the storage interfaces this class implements.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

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
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter
{
    static private final Logger log = LogManager.getLogger();

    /**
     * The profiling counters are only returned by the getters here; stopProfiling drops the two
     * profiling row-id sets by setting them to null and leaves the byte and time counters as they
     * are.
     */
    private long loadedCacheFileBytes = 0;
    private long loadedCacheFileNanos = 0;
    private RowIdSet blobsOnceReferenced = null;
    private RowIdSet blobsOnceLoaded = null;
    private long reloadedBytes = 0;

    @Override
    public void stopProfiling()
    {
        blobsOnceReferenced = null;
        blobsOnceLoaded = null;
    }

    @Override
    public long getLoadedCacheFileBytes()
    {
        return loadedCacheFileBytes;
    }

    @Override
    public long getLoadedCacheFileNanos()
    {
        return loadedCacheFileNanos;
    }

    @Override
    public long getReloadedBytes()
    {
        return reloadedBytes;
    }

    private final TimeSeriesGroups timeSeriesGroups;

    private final ExtendedDataSource dataSource;

    private final Committer committer;

    private final RowSetChunker rowSetChunker;
    /**
     * Volatile, so getScanProgress sees the latest total without locking; it pairs with
     * progressRowIndex as a fallback when the chunker has no target.
     */
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);

    @Override
    public float getScanProgress()
    {
        // A positive chunker target takes priority. For a target of 1000 with 249 rows processed,
        // the result is (249+1)/1000 = 0.25.
        final long targetRowCount = rowSetChunker.getTargetRowCount();
        if (targetRowCount > 0)
            return (float)(rowSetChunker.getProcessRowCount()+1)/(float)targetRowCount;
        // The volatile field is copied once, so the zero check and the division use the same value
        // even if another thread changes it in between.
        final int progressRowCount = this.progressRowCount;
        // With no chunker target and no known row count, the scan is reported as complete (1.0),
        // which also avoids dividing by zero.
        if (progressRowCount == 0)
            return 1;
        else
            return (float)(progressRowIndex.get() + 1) / (float)progressRowCount;
    }


    @Override
    public void resetAverageBytesPerSecond()
    {
        dataSource.getLocal().resetAverageBytesPerSecond();
    }


    private final File indexFile;
    private final File dictionaryFile;
    /**
     * Volatile and null until a reader is set; moveGridTimeSeriesBlobsRows falls back to it for
     * grid segments whose database column is empty.
     */
    private volatile TimeSeriesGridBinReader gridBinReader = null;

    /**
     * Each cached entry is an array of byte arrays, keyed by a long; addSoftCacheMemorySize only
     * passes its byte and row sizes on to this cache.
     */
    private final LongKeyCache<byte[][]> bytesMemoryCache;

    @Override
    public void addSoftCacheMemorySize(final int softCacheBytesSize, final long softCacheRowsSize)
    {
        bytesMemoryCache.addMemorySize(softCacheBytesSize,softCacheRowsSize);
    }

    @Override
    public TimeSeriesGroups.Statistics getIndexFileStatistics()
    {
        return timeSeriesGroups.getIndexStatistics(rowIndexCounts);
    }

    public File getDictionaryFile()
    {
        return dictionaryFile;
    }

    public File getIndexFile()
    {
        return indexFile;
    }

    private final AutoLock indexFileLock = new AutoLock();
    /**
     * Starts as an empty sparse int array; getIndexFileStatistics hands it to the time series
     * groups to compute index statistics.
     */
    private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
    private long indexFileSizeAfterLastCompact = 0;

    public AutoLock getIndexFileLock()
    {
        return indexFileLock;
    }

    public long getIndexFileSizeAfterLastCompact()
    {
        return indexFileSizeAfterLastCompact;
    }

    /**
     * Only reorders the arguments so the result set comes first when calling
     * analyzeTimeSeriesGroupCorruption, fitting it to a result-set callback.
     */
    private static Boolean analyzeTimeSeriesGroupCorruptionFromResultSet(final long lastDispatchedTaskRunRowId, final TimeSeriesGroup timeSeriesGroupSharedForRead, final ExtendedResultSet set) throws SQLException
    {
        return analyzeTimeSeriesGroupCorruption(set,lastDispatchedTaskRunRowId,timeSeriesGroupSharedForRead);
    }

    private static void bindLongParameter(final long lastDispatchedTaskRunRowId,final ExtendedPreparedStatement s) throws SQLException
    {
        // Binds the task run row id to the first positional parameter of the statement.
        s.setLong(1, lastDispatchedTaskRunRowId);
    }

    private void collectSystemActivityMillis(final SystemActivityDescriptors systemActivityDescriptors, final Map systemActivityMillis, final ExtendedResultSet set) throws SQLException
    {
        // Each row holds a possibly decorated task run id in column 1 and a timestamp in column 2;
        // the decoration is removed before the descriptor lookup, so all partitions of one run map
        // to the same descriptor.
        set.forEach(()->{
            final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(set.getString(1));
            final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
            if (systemActivityDescriptor==null)
            {
                // On a database that is not embedded, a task run with no known system activity is
                // skipped without notice; only an embedded database reports it as an error through
                // the result set.
                if (!dataSource.getLocal().isEmbedded())
                    return;

                set.error(new SQLException(String.format("Can not find SystemActivity for taskRunId:%s, Problem with constraints in database", taskRunId)));
                return;
            }
            // The timestamp is added under the descriptor with CollectionUtils.extend, so several
            // rows for one system activity gather under a single key.
            CollectionUtils.extend(systemActivityMillis, systemActivityDescriptor, Long.valueOf(set.getTimeStampAsMillis(2)));
        });
    }

    private static boolean isSegmentedBlobValue(final String value) throws SQLException
    {
        // The comparison ignores case, so both "a" and "A" count as segmented.
        return value.equalsIgnoreCase("a");
    }

    private static void deleteTimeSeriesTypeRows(final TimeSeriesType timeSeriesType, final ExtendedConnection connection, final ExtendedPreparedStatement statement) throws SQLException
    {
        // Every row of the given time series type matched by the statement is affected in one
        // update, then committed through the statement.
        statement.setInt("timeSeriesType", timeSeriesType.getIntId());
        statement.executeUpdate();
        FewsSqlUtils.commit(statement);
    }

    private static void deleteBlobRows(final TimeSeriesBlob[] blobs, final ExtendedConnection connection, final ExtendedPreparedStatement statement) throws SQLException
    {
        for (TimeSeriesBlob blob : blobs)
        {
            // Blobs with a negative row id are skipped, so no statement runs for them.
            if (blob.getRowId() < 0)
                continue;
            statement.setLong(1, blob.getRowId());
            final int updateCount = statement.executeUpdate();
            // An update count of 0 means no row had this id, and more than 1 means the id was
            // shared; both are logged and the loop goes on with the next blob.
            if (updateCount == 0)
                log.error("Can not delete %s", blob);
            if (updateCount > 1)
                log.error("Multiple blobs deleted, multiple blobs share the same global row id %s", blob);
        }
        // A single commit after the loop covers every delete in the array.
        FewsSqlUtils.commit(statement);
    }

    private static void bindDuplicateRowId(final TimeSeriesBlob blob, final ExtendedPreparedStatement statement) throws SQLException
    {
        statement.setLong(1, blob.getRowId());
    }

    private void analyzeBlobCorruptionFromResultSet(final TimeSeriesBlob blob, final TimeSeriesGroup group, final EnsembleMember member, final byte[] bytes, final Exception e, final AutoLock lock, final ExtendedResultSet set) throws Exception
    {
        final boolean next = set.next();
        assert next;
        analyzeBlobCorruption(blob, group, member, bytes, set, e, lock);
    }

    private static void bindBlobRowId(final TimeSeriesBlob blob, final ExtendedPreparedStatement statement) throws Exception
    {
        statement.setLong(1, blob.getRowId());
    }

    private void analyseBlobCorruptionWithoutGroup(final TimeSeriesBlob blob, final Exception e, final AutoLock lock, final ExtendedConnection connection) throws SQLRecoverableException
    {
        analyzeBlobCorruption(blob, null, null, null, e, connection, lock);
    }

    private static Integer updateGridSynchLevel(final int synchLevel, final TimeSeriesType timeSeriesType, final ExtendedPreparedStatement statement) throws SQLException
    {
        // Grid rows of one time series type get the new synch level; the update count is read
        // before the commit and returned boxed.
        statement.setInt("synchLevel", synchLevel);
        statement.setInt("timeSeriesType", timeSeriesType.getIntId());
        statement.setInt("valueType", TimeSeriesValueType.GRID.getIntId());
        final int updateCount = FewsSqlUtils.countExecuteUpdate(statement);
        FewsSqlUtils.commit(statement);
        return updateCount;
    }

    private static void updateGridBinFileRow(final String path, final long gbinTime, final ExtendedDataSource source, final ExtendedConnection connection, final ExtendedPreparedStatement statement) throws SQLException
    {
        statement.setString("path", path);
        statement.setTimestamp("gbinTime", gbinTime);
        // If no row was updated, the exception is thrown before the commit, so the transaction on
        // the connection stays open for the caller to handle.
        if (statement.executeUpdate() == 0)
            throw new SQLException("GridBinFile is empty");
        connection.commit();
        log.info("Gbin for %s set to %s", source.getFile(), path);
    }

    private static Long readGridBinFileCreationTime(final ExtendedResultSet set) throws SQLException
    {
        return set.getTimeStampAsMillis("gbinTime");
    }

    private static String readGridBinFilePath(final ExtendedResultSet set) throws SQLException
    {
        return set.getString("path");
    }

    private static void insertGridBinFileRow(final String path, final long gbinTime, final ExtendedConnection connection, final ExtendedPreparedStatement statement) throws SQLException
    {
        statement.setString("path", path);
        statement.setTimestamp("gbinTime", gbinTime);
        statement.executeUpdate();
        connection.commit();
    }

    private static void clearGridBlobColumns(final ExtendedConnection connection, final ExtendedPreparedStatement statement) throws SQLException
    {
        statement.setInt("valueType", TimeSeriesValueType.GRID.getIntId());
        // Binds null to each of the 26 letter columns a to z for grid rows, clearing all their
        // blob segments in one statement.
        for (char c = 'a'; c <= 'z'; c++)
            statement.setBinaryStream(Character.toString(c), (BlobInputStream) null);
        FewsSqlUtils.tryCommitExecuteUpdate(statement);
    }

    private void moveGridTimeSeriesBlobsRows(final Scheduler scheduler, final AtomicInteger counter, final Integer count, final TimeSeriesGridBinWriter writer, final ExtendedResultSet set) throws Exception
    {
        // All 26 letter columns are marked as used before the rows are walked, since they are read
        // by column index and not by name below.
        for(char c = 'a'; c <= 'z'; c++)
            set.markColumnsUsed(new String[]{Character.toString(c)});
        set.forEach(()-> {
            try
            {
                // The percentage uses the count before this row is added. With 200 rows in total
                // and 50 done, 50*100/200 gives 25%.
                scheduler.runIfDue(()-> log.info("%d%% exported to gbin", Integer.valueOf(counter.get()*100/count.intValue())));

                // Rows are processed one letter column at a time in order a to z; column 1 holds
                // globalRowId, so letter c is read from column c-'a'+2, e.g. 'a' from column 2 and
                // 'z' from column 27.
                counter.incrementAndGet();
                for(char c = 'a'; c <= 'z'; c++)
                {
                    // columns a..z follow the globalRowId column
                    try (final BlobInputStream blobIS = set.getBinaryStream(c-'a' + 2))
                    {
                        // The same globalRowId keys every segment that this row writes.
                        final long gridBlobRowId = set.getLong("globalRowId");
                        if (blobIS != null)
                        {
                            // A segment still in the database is written straight to the writer,
                            // without using the grid bin reader.
                            writer.appendCompressedSegment(gridBlobRowId, c, blobIS);
                        }
                        else if(gridBinReader==null)
                            return;
                        else
                        {
                            // The loop variable cannot be captured by the lambda, so its value is
                            // copied into a final local first.
                            final char dimension = c;
                            // The segment is read from the existing grid bin file instead; when
                            // the reader gives a null stream, appendGridSegment returns false and
                            // the rest of the row's letters are skipped.
                            if (!(Boolean) gridBinReader.parseCompressedSegment(gridBlobRowId, c, (stream) -> appendGridSegment(writer, gridBlobRowId, dimension, (BlobInputStream) stream)))
                                return;
                        }
                    }
                }
            }
            catch (Throwable e)
            {
                // Any throwable, checked ones included, is passed through rethrow$ so it can leave
                // the lambda given to forEach.
                throw rethrow$(e);
            }
        });
    }

    private static Boolean appendGridSegment(final TimeSeriesGridBinWriter writer, final long gridBlobRowId, final char dimension, final BlobInputStream stream) throws Exception
    {
        // A null stream returns false without writing, which tells moveGridTimeSeriesBlobsRows to
        // stop reading segments for that row.
        if (stream == null)
            return false;
        writer.appendCompressedSegment(gridBlobRowId, dimension, stream);
        return true;
    }

    private static void bindGridValueType(final ExtendedPreparedStatement statement) throws SQLException
    {
        statement.setInt("valueType", TimeSeriesValueType.GRID.getIntId());
    }

    private static Integer readCount(final ExtendedResultSet set) throws SQLException
    {
        // Reads the first column as an int, boxed to Integer, e.g. the result of a single-row
        // count query.
        return set.getInt(1);
    }

    private static void bindGridValueTypeForCount(final ExtendedPreparedStatement statement) throws SQLException
    {
        statement.setInt("valueType", TimeSeriesValueType.GRID.getIntId());
    }

    private void analyzeBlobCorruptionWithConnection(final TimeSeriesBlob blob, final TimeSeriesGroup group, final EnsembleMember member, final byte[] bytes, final Exception e, final AutoLock lock, final ExtendedConnection connection) throws SQLRecoverableException
    {
        analyzeBlobCorruption(blob, group, member, bytes, e, connection, lock);
    }

    private static void deleteModifierRows(final ModifierDescriptor[] modifierDescriptors, final ExtendedConnection connection, final ExtendedPreparedStatement statement) throws SQLException
    {
        for (ModifierDescriptor modifierDescriptor : modifierDescriptors)
        {
            // One batch entry is added per modifier; executeBatchWhenBufferFull flushes whenever
            // the buffer is full, and the executeBatch after the loop sends whatever is left
            // before the single commit.
            statement.setString("creatorTaskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
            statement.setInt("modifierId", modifierDescriptor.getModifierId());
            statement.addBatch();
            statement.executeBatchWhenBufferFull();
        }
        statement.executeBatch();
        connection.commit();
    }

    private void updateExpiryTimeForTaskRun(final long expiryTime, final String creatorTaskRunId) throws Exception
    {
        // Every row created by the given task run gets the new expiry time; the update and commit
        // are done through the committer in updateExpiryTimeRow.
        dataSource.execute("UPDATE TimeSeries SET expiryTime = ? WHERE creatorTaskRunId = ?",
                (Consumer) statement -> updateExpiryTimeRow(expiryTime, creatorTaskRunId, (ExtendedPreparedStatement) statement));
    }

    private void updateExpiryTimeRow(final long expiryTime, final String creatorTaskRunId, final ExtendedPreparedStatement statement) throws Exception
    {
        statement.setTimestamp("expiryTime", expiryTime);
        statement.setString("creatorTaskRunId", creatorTaskRunId);
        // The task run id is passed to the committer along with the statement, which runs the
        // update and commit.
        committer.tryCommitUpdateAndDownload(statement, creatorTaskRunId);
    }

    private void deleteMultiPartitionTemporaryRows(final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors, final ModuleInstanceDescriptors moduleInstanceDescriptors, final RowIdSet rowIds, final String creatorTaskRunId) throws SQLException
    {
        // A set, so a module instance with many temporary rows is deleted with one statement, not
        // one per row.
        final HashSet moduleInstanceIds = new HashSet<>();
        // The select must finish before any delete runs; it gathers the module instances to delete
        // and also adds their row ids to the caller's rowIds.
        dataSource.getLocal().executeQuery("SELECT globalRowId, moduleInstanceId FROM TimeSeries WHERE timeSeriesType IN (?, ?) AND creatorTaskRunId=?",
                statement -> bindTemporaryCreatorTaskRun(creatorTaskRunId, (ExtendedPreparedStatement) statement),
                set -> collectTemporaryModuleInstances(regionModuleInstanceDescriptors, moduleInstanceDescriptors, moduleInstanceIds, rowIds, (ExtendedResultSet) set));
        CollectionUtils.forEach(moduleInstanceIds, moduleInstanceId -> deleteTemporaryModuleInstance(creatorTaskRunId, (String) moduleInstanceId));
    }

    private void deleteTemporaryModuleInstance(final String creatorTaskRunId, final String moduleInstanceId) throws SQLException
    {
        dataSource.execute("DELETE FROM TimeSeries WHERE creatorTaskRunId = ? AND moduleInstanceId = ? AND timeSeriesType IN (?, ?)",
                (Consumer) statement -> bindTemporaryModuleInstanceDelete(creatorTaskRunId, moduleInstanceId, (ExtendedPreparedStatement) statement));
    }

    private static void bindTemporaryModuleInstanceDelete(final String creatorTaskRunId, final String moduleInstanceId, final ExtendedPreparedStatement statement) throws SQLException
    {
        statement.setString("creatorTaskRunId", creatorTaskRunId);
        statement.setString("moduleInstanceId", moduleInstanceId);
        // The second placeholder of IN (?, ?) is bound under the name timeSeriesType_2; together
        // they select both the temporary and the temporary external forecasting types.
        statement.setInt("timeSeriesType", TimeSeriesType.TEMPORARY.getIntId());
        statement.setInt("timeSeriesType_2", TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING.getIntId());
        statement.executeUpdate();
    }

    private static void collectTemporaryModuleInstances(final RegionModuleInstanceDescriptors regionModuleInstanceDescriptors, final ModuleInstanceDescriptors moduleInstanceDescriptors, final HashSet moduleInstanceIds, final RowIdSet rowIds, final ExtendedResultSet set) throws SQLException
    {
        set.forEach(()->{
            final String moduleInstanceId = set.getString("moduleInstanceId");
            final ModuleInstanceDescriptor moduleInstanceDescriptor = regionModuleInstanceDescriptors.get(moduleInstanceId);
            // A module instance that is not known in the region, or not in the requested set, is
            // ignored, so its rows are neither deleted nor added to rowIds.
            if (moduleInstanceDescriptor == null)
                return;
            if (!moduleInstanceDescriptors.contains(moduleInstanceDescriptor))
                return;
            moduleInstanceIds.add(moduleInstanceId);
            rowIds.add(set.getLong("globalRowId"));
        });
    }

    private static void bindTemporaryCreatorTaskRun(final String creatorTaskRunId, final ExtendedPreparedStatement statement) throws SQLException
    {
        statement.setString("creatorTaskRunId", creatorTaskRunId);
        statement.setInt("timeSeriesType", TimeSeriesType.TEMPORARY.getIntId());
        statement.setInt("timeSeriesType_2", TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING.getIntId());
    }

    private static void findDatabaseRowIdsAndLog(final RowIdSet rowIds, final ElapsedTime elapsedTime, final ExtendedPreparedStatement statement) throws SQLException
    {
        findRowIds(statement, rowIds);
        log.info("Reading %d time series row ids from database finished in %s", Integer.valueOf(rowIds.size()), elapsedTime);
    }

    private static void findInvisibleExternalForecastRowIdsWithConnection(final TaskRunDescriptor taskRunDescriptor, final RowIdSet rowIds, final ExtendedConnection connection) throws SQLException
    {
        // The result is computed in two steps: first every external forecast created after the
        // task run's dispatch time is added to rowIds, then those made by this task run are
        // removed.
        connection.execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE timeSeriesType=? AND creationTime > ?",
                statement -> findExternalForecastRowIdsCreatedAfterDispatch(taskRunDescriptor, rowIds, (ExtendedPreparedStatement) statement));
        // The ids made by this run go into their own set so they are removed in one removeAll at
        // the end.
        final RowIdSet visibleRowIds = new RowIdSet();
        connection.execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE timeSeriesType=? AND creatorTaskRunId=?",
                statement -> removeVisibleExternalForecastRowIds(taskRunDescriptor, visibleRowIds, rowIds, (ExtendedPreparedStatement) statement));
    }

    private static void removeVisibleExternalForecastRowIds(final TaskRunDescriptor taskRunDescriptor, final RowIdSet visibleRowIds, final RowIdSet rowIds, final ExtendedPreparedStatement statement) throws SQLException
    {
        statement.setInt("timeSeriesType", TimeSeriesType.EXTERNAL_FORECASTING.getIntId());
        final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        final short partitionCount = systemActivityDescriptor.getPartitionCount();
        // Unpartitioned runs are looked up under the plain id. Partitioned runs are looked up under
        // each partition's decorated id, 1..partitionCount.
        if (!systemActivityDescriptor.isPartitionedRun())
        {
            statement.setString("creatorTaskRunId", systemActivityDescriptor.getId());
            findRowIds(statement, visibleRowIds);
        }
        else
        {
            // For a partition count of 3, ids decorated with 1, 2 and 3 are queried in turn and
            // all results go into visibleRowIds.
            for (int i = 1; i <= partitionCount; i++)
            {
                statement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), i, partitionCount));
                findRowIds(statement, visibleRowIds);
            }
        }
        // What is left in rowIds is external forecasts made after dispatch by other task runs.
        rowIds.removeAll(visibleRowIds);
    }

    private static void findExternalForecastRowIdsCreatedAfterDispatch(final TaskRunDescriptor taskRunDescriptor, final RowIdSet rowIds, final ExtendedPreparedStatement statement) throws SQLException
    {
        statement.setInt("timeSeriesType", TimeSeriesType.EXTERNAL_FORECASTING.getIntId());
        statement.setTimestamp("creationTime", taskRunDescriptor.getDispatchTime());
        findRowIds(statement, rowIds);
    }

    private static void findSystemActivityRowIdsForStatement(final SystemActivityDescriptor systemActivityDescriptor, final RowIdSet rowIds, final ExtendedPreparedStatement statement) throws SQLException
    {
        final String id = systemActivityDescriptor.getId();
        // An unpartitioned run needs only one query under its plain id; a partitioned one runs one
        // query per decorated partition id, all adding to the same rowIds.
        if (!systemActivityDescriptor.isPartitionedRun())
        {
            statement.setString("creatorTaskRunId", id);
            findRowIds(statement, rowIds);
            return;
        }
        final short partitionCount = systemActivityDescriptor.getPartitionCount();
        for (int i = 1; i <= partitionCount; i++)
        {
            statement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(id, i, partitionCount));
            findRowIds(statement, rowIds);
        }
    }

    private static void findLocalModificationPeriodRowIdsForManualStatement(final Period period, final RowIdSet rowIds, final ExtendedPreparedStatement statement) throws SQLException
    {
        // The period is clamped to the range YEAR1900 to YEAR3000 before binding; a start before
        // YEAR1900 is bound as YEAR1900 and an end after YEAR3000 as YEAR3000.
        statement.setTimestamp(1, Math.max(period.getStartTime(), DateUtils.YEAR1900));
        statement.setTimestamp(2, Math.min(period.getEndTime(), DateUtils.YEAR3000));
        findRowIds(statement, rowIds);
    }

    private static void findLocalModificationPeriodRowIdsForStatement(final Period period, final RowIdSet rowIds, final ExtendedPreparedStatement statement) throws SQLException
    {
        // Clamps the period in the same way as findLocalModificationPeriodRowIdsForManualStatement
        // before binding the two positional timestamps.
        statement.setTimestamp(1, Math.max(period.getStartTime(), DateUtils.YEAR1900));
        statement.setTimestamp(2, Math.min(period.getEndTime(), DateUtils.YEAR3000));
        findRowIds(statement, rowIds);
    }

    private static void findModifierRowIdsForStatement(final ModifierDescriptor modifierDescriptor, final RowIdSet rowIds, final ExtendedPreparedStatement statement) throws SQLException
    {
        // Rows are matched on both the creating task run id and the modifier id, so modifiers from
        // different task runs stay apart.
        statement.setString("creatorTaskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
        statement.setInt("modifierId", modifierDescriptor.getModifierId());
        findRowIds(statement, rowIds);
    }

    private static void putPeriodAtIndex(final Period[] periods, final Period period) throws Error
    {
        // Each period goes in the slot given by its own index; the array must be long enough for
        // every index, or an ArrayIndexOutOfBoundsException is thrown.
        periods[period.getIndex()] = period;
    }

    private static void updateSynchLevelRows(final TimeSeriesBlob[] blobs, final int synchLevel, final ExtendedPreparedStatement statement) throws SQLException
    {
        for (TimeSeriesBlob blob : blobs)
        {
            statement.setInt("synchLevel", synchLevel);
            // The row id parameter is found under either the name globalRowId or localIntId, so
            // the same code binds both forms of the statement.
            statement.setLong(statement.findParameter("globalRowId", "localIntId"), blob.getRowId());
            FewsSqlUtils.tryExecuteUpdate(statement);
        }
        // One commit after the loop covers every row update; each update inside the loop runs
        // through tryExecuteUpdate.
        FewsSqlUtils.commit(statement);
    }

    private static Long readLocalModificationTime(final ExtendedResultSet set) throws SQLException
    {
        // Reads the timestamp in the first column as epoch milliseconds, boxed to Long.
        return set.getTimeStampAsMillis(1);
    }
}

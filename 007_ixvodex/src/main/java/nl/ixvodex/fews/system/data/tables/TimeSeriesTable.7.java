/*
 * Keeps an index of the time series rows held in the database TimeSeries table and in per-activity
 * temporary blob files, and answers row-id lookups, deletions and corruption diagnoses against
 * both. Committed blobs are queued as RowIndexRow entries and written to the row index stream in
 * batches under a non-blocking try-lock, each row passed along with shared unique lists of
 * periods, task run id prefixes, module instance ids and ensembles. Row-id finders either run SQL,
 * mostly through dataSource.getLocal(), or have TimeSeriesTempFileUtils scan the temporary, IFD
 * and SSD file maps. validateIndex checks database row ids against the index with a chunked
 * multithreaded scan, and analyzeBlobCorruption narrows down why a blob failed to unmarshal by
 * comparing it with its database row.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements both blob storage and index-file support; most public methods delegate either to SQL
 * on dataSource or to the three temporary-file maps below.
 */
public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {

    private static final Logger log = LogManager.getLogger();

    /**
     * Row ids known to this table; validateIndex hands this set to a fresh RowSetChunker together
     * with the row ids found in the database.
     */
    private final RowIdSet rowIds = new RowIdSet();

    /**
     * Only flushRowIndexFile increments this, and it runs with indexFileLock held; volatile lets
     * threads that do not take the lock read the latest count.
     */
    private volatile int flushedRowsIndexFileCount = 0; // number of rows in file

    /**
     * These pools start null; flushRowIndexFile and compactIndexAppendRowIndexFile pass all of
     * them to appendRowIndexFile with each row they write.
     */
    private volatile UniqueList<Period> uniquePeriods = null;
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
    private volatile UniqueList<String> uniqueModuleInstanceIds = null;

    /**
     * Unlike the three pools above, the ensemble pool starts as an empty list rather than null.
     */
    private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = new UniqueList<Ensemble>();

    /**
     * Only set through setRollingBarrelRunning.
     */
    private boolean rollingBarrelRunning = false;

    /**
     * Updates and deletes go through dataSource.execute, while most row-id SELECTs, the clock
     * tolerance and single-row lookups go through dataSource.getLocal().
     */
    private final ExtendedDataSource dataSource;
    private final ThreadPoolExecutor continueScanExecutorService;         // executorService for processing continue scan queries
    private final RowSetChunker rowSetChunker;                              // row set chunker for processing SearchRow's in chunks

    // connection reused while a full scan is analysing blob corruption
    private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;

    /**
     * Temporary rows are spread over three maps keyed by activity: this one is searched for every
     * activity, the IFD map only for temporary IFD activities, the SSD map only for SSD
     * activities.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();

    // Direct Database connection utilities

    /**
     * Used for direct database and archive integration. */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    /** A memory cache of blob bytes by row id. */
    private final LongKeyCache<byte[][]> bytesMemoryCache;

    // rows waiting to be appended to the row index file
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<RowIndexRow>();
    /**
     * Guards rowIndexOutputStream; flushRowIndexFile asserts the current thread holds it before
     * writing.
     */
    private final AutoLock indexFileLock = new AutoLock();
    private FastDataOutputStream rowIndexOutputStream = null;

    /**
     * Receives one call per row reported by multiThreadedSearchRows, so validateIndex can count
     * and record rows through a lambda.
     */
    private interface InternalScanCallBack {

        void found(long globalRowId, TimeSeriesGroup group, String moduleInstanceId, Ensemble ensemble, Period timeSeriesPeriod, long externalForecastingStartTime, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, long databaseModificationTime, ModifierDescriptor modifierDescriptor) throws Exception;

    }

    /**
     * Selects what multiThreadedSearchRows reads per row; validateIndex uses CONTINUE_SCAN with
     * its callback.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN
    }

    /**
     * Besides writing the row, a non-modifier row with a real task run adds its period to that
     * task run's output periods and bumps its blob count, so the descriptor totals are built up
     * from the index. groupRowCounts must be longer than the largest group index; a group with
     * index 3 increments groupRowCounts[3].
     */
    private static void compactIndexAppendRowIndexFile(FastDataOutputStream stream, UniqueList<Period> uniquePeriods, UniqueList<String> uniqueTaskRunIdPrefixes, UniqueList<String> uniqueModuleInstanceIds, UniqueList<Ensemble> uniqueEnsembleMemberLists, int[] groupRowCounts, long globalRowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, Period timeSeriesPeriod, long externalForecastingStartTime, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor) throws Exception {
        if (taskRunDescriptor != TaskRunDescriptor.NONE && !timeSeriesGroup.isModifier()) {
            taskRunDescriptor.addTimeSeriesOutputPeriod(timeSeriesPeriod);
            taskRunDescriptor.incrementTimeSeriesBlobCount();
        }
        appendRowIndexFile(stream, new RowIndexRow(globalRowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, timeSeriesPeriod, externalForecastingStartTime, systemActivityDescriptor), uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds, uniqueEnsembleMemberLists);
        groupRowCounts[timeSeriesGroup.getIndex()]++;
    }

    @Override
    public boolean validateIndex(SystemActivityDescriptors systemActivityDescriptors,
                                 TaskRunDescriptors taskRunDescriptors,
                                 ModifierDescriptors modifierDescriptors,
                                 AutoLock createTransientTablesLock,
                                 AutoLock rowIdCheckLock,
                                 int maxTemporaryTimeSeriesAgeInDays,
                                 RowIdSet databaseRowIds,
                                 long now,
                                 boolean postInitialOrphancyCheck) throws Exception {
        // With no database rows nothing can be missing from the index, so no scan is run.
        if (databaseRowIds.isEmpty()) return true;
        // After the initial orphan check startTime is Long.MAX_VALUE, so no row is treated as too
        // recent; otherwise, with now 1,000,000 and tolerance 60,000, startTime is 940,000 and a
        // row modified at 950,000 counts as future rather than missing.
        long startTime = postInitialOrphancyCheck ? Long.MAX_VALUE : now - dataSource.getLocal().getToleranceMillis();
        // the tolerance allows for clock drift

        final int[] futureTimeSeriesCount = new int[]{0};
        // One-element arrays let the callback lambda update counters and remember the first
        // missing row, since captured locals must be effectively final.
        final int[] missingTimeSeriesCount = new int[]{0};
        final long[] firstMissingGlobalRowId = new long[]{-1};
        final int[] missingModifierCount = new int[]{0};
        final SystemActivityDescriptor[] firstSystemActivityDescriptor = new SystemActivityDescriptor[]{null};
        final TimeSeriesGroup[] firstTimeSeriesGroup = new TimeSeriesGroup[]{null};

        // Ignores rows outside databaseRowIds, counts rows modified after startTime as future, and
        // counts the rest as missing, keeping the activity, row id and group of the first one
        // only.
        InternalScanCallBack findMissingTimeSeries = (globalRowId, timeSeriesGroup, moduleInstanceId, ensemble, timeSeriesPeriod, externalForecastingStartTime, systemActivityDescriptor, taskRunDescriptor, localModificationTime, modifierDescriptor) -> {
            if (!databaseRowIds.contains(globalRowId)) return;

            if (localModificationTime > startTime) {
                // skip time series modified after the start time
                futureTimeSeriesCount[0]++;
                return;
            }
            // The post-increment yields the old count, so only the first missing row sees 0; a
            // third missing row sees 2 and returns after the counters are updated.
            int missingSkippedTimeSeriesCount = missingTimeSeriesCount[0]++;
            if (timeSeriesGroup.isModifier()) missingModifierCount[0]++;

            if (missingSkippedTimeSeriesCount > 0) return; // only the first missing time series is remembered

            firstSystemActivityDescriptor[0] = systemActivityDescriptor;
            firstMissingGlobalRowId[0] = globalRowId;
            firstTimeSeriesGroup[0] = timeSeriesGroup;
        };

        RowIdSet rowIds = this.rowIds;
        // A fresh chunker is built over the local rowIds, reusing the existing chunker's metadata
        // and filter, so the shared rowSetChunker's own state is left as it was.
        RowSetChunker rowSetChunker = new RowSetChunker(continueScanExecutorService, dataSource.getLocal(), this.rowSetChunker.getMetaData(), this.rowSetChunker.getFilter(), rowIds, false, 100_000);
        rowSetChunker.chunk(null, databaseRowIds);
        // Runs the CONTINUE_SCAN query over the chunks on the continue-scan executor and feeds
        // each reported row to findMissingTimeSeries.
        multiThreadedSearchRows(null, rowSetChunker.toRowIdRanges(), rowSetChunker.toChunkRowIds(), rowSetChunker.toChunkRowCounts(), Query.CONTINUE_SCAN, null, findMissingTimeSeries, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, Long.MIN_VALUE, false, continueScanExecutorService, createTransientTablesLock, rowIdCheckLock);

        if (missingTimeSeriesCount[0] == 0) return true;
        // For example, 1000 database ids with 3 missing and 10 future give 987 skipped, and the
        // total logged below is 3 + 10 + 987, which equals databaseRowIds.size().
        int skippedTimeSeriesCount = databaseRowIds.size() - missingTimeSeriesCount[0] - futureTimeSeriesCount[0];

        // The message says modifier rows only when every missing row belongs to a modifier group.
        String modification = missingModifierCount[0] == missingTimeSeriesCount[0] ? "modifier rows" : "rows";
        // The timestamp of the first missing row needs an extra database query through
        // getLocalModificationTime.
        log.error("Datastore.Error: " + missingTimeSeriesCount[0] + " of " + (missingTimeSeriesCount[0] + futureTimeSeriesCount[0] + skippedTimeSeriesCount) + " database time series " + modification + " are missing in the index (first missing global row id " + firstMissingGlobalRowId[0] + ", task run id " + firstSystemActivityDescriptor[0] + ", [localModificationTime][localAvailableTime] " +   new Date(getLocalModificationTime(firstMissingGlobalRowId[0]))+ "), " + firstTimeSeriesGroup[0]);
        return false;
    }

    /**
     * Looks up one row's local modification time; Long.MIN_VALUE is passed to parseSingleRow as
     * the fallback and is also returned after logging an SQLException, so the error message above
     * can still be built.
     */
    private long getLocalModificationTime(long globalRowId) {
        try {
            return dataSource.getLocal().parseSingleRow("SELECT [localModificationTime][localAvailableTime] FROM TimeSeries WHERE [globalRowId][localIntId]=?",
                (statement) -> statement.setLong("[globalRowId][localIntId]", globalRowId),
                rs -> rs.getLong(1), Long.MIN_VALUE);
        } catch (SQLException sqlException) {
            log.error(sqlException.getMessage(), sqlException);
            return Long.MIN_VALUE;
        }
    }

    @Override
    public void remainInBytesCache(RowIdSet rowIds) {
        // remove all but rowids in cache
        directDatabaseAndArchiveIntegrationCacheFile.remain(rowIds);
        // Entries are removed through the iterator so the memory cache can be pruned while it is
        // being walked; both the cache file and this memory cache end up keeping only rows in
        // rowIds.
        Iterator<LongMap.Entry<byte[][]>> iterator = bytesMemoryCache.entryIterator();
        while (iterator.hasNext())
            if (!rowIds.contains(iterator.next().getKey()))
                iterator.remove();
    }

    @Override
    public long getDirectDatabaseAndArchiveIntegrationCacheFileSize() {
        return directDatabaseAndArchiveIntegrationCacheFile.getBytesFileSize();
    }

    @Override
    public void clearMemoryCache() {
        bytesMemoryCache.clear();
    }

    @Override
    public void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws Exception {
        directDatabaseAndArchiveIntegrationCacheFile.clear();
    }

    @Override
    public void updateSynchLevel(final TimeSeriesBlob[] blobs, final int synchLevel) throws Exception {
        // The synch level is bound once and stays bound, so each blob adds one batch entry that
        // differs only by row id; an empty blobs array adds no entries.
        String sql = "UPDATE TimeSeries SET synchLevel = ? WHERE [globalRowId][localIntId]=?";
        dataSource.execute(sql, statement -> {
            statement.setShort("synchLevel", (short) synchLevel);
            for (TimeSeriesBlob blob : blobs) {
                assert blob.getRowId() >= 0;
                statement.setLong("[globalRowId][localIntId]", blob.getRowId());
                statement.addBatch();
            }
        });

    }

    @Override
    public void appendRowIndexFile(final TimeSeriesBlob[] blobs) throws Exception {
        // Rows are only queued here; writing to the index stream happens when
        // flushRowIndexFileWhenNeededAndPossible or flushRowIndexFile drains the queue.
        for (final TimeSeriesBlob blob : blobs) {
            ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
            // Blobs of uncommitted modifiers are skipped, blobs whose synch level differs from
            // their modifier's are logged and skipped, and every other blob is queued.
            if (modifierDescriptor != ModifierDescriptor.NONE && !modifierDescriptor.isCommitted()) {
                // uncommitted modifiers are not added to the index
            } else if (modifierDescriptor != ModifierDescriptor.NONE && modifierDescriptor.getSynchLevel() != blob.getSynchLevel()) {
                log.error("Program error. Synch level %s of modifier descriptor and synch level %s of time series blob should be the same. %s", modifierDescriptor.getSynchLevel(), blob.getSynchLevel(), modifierDescriptor);
            } else {
                assert !blob.isTemporary();
                assert !blob.getSystemActivityDescriptor().isTemporary();
                assert blob.getRowId() >= 0;


                unflushedRowIndexRows.add(new RowIndexRow(blob.getRowId(), blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(), blob.getPeriod(), blob.getExternalForecastingStartTime(), blob.getSystemActivityDescriptor()));

            }
        }
        flushRowIndexFileWhenNeededAndPossible();
    }

    /**
     * Flushing starts only when more than 100 rows are queued: 100 waiting rows stay queued, the
     * 101st triggers a flush.
     */
    private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
        // flush in relatively small pieces, provided that no other thread is busy flushing
        if(unflushedRowIndexRows.size() <= 100) return;
        // tryLock does not wait; when another thread holds the lock the rows stay queued, and that
        // thread's poll loop or a later call writes them.
        try (AutoLock flushLock = indexFileLock.tryLock()) {
            if(flushLock == null) return;  // another thread holds the index file lock
            flushRowIndexFile();
        }
    }
    /**
     * Drains the whole queue, including rows added by other threads while the loop runs; rows of
     * removed groups are dropped without being written or counted.
     */
    private void flushRowIndexFile() throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        RowIndexRow rowIndexRow; // flush all rows added to the queue
        while ((rowIndexRow = unflushedRowIndexRows.poll()) != null) {
            if (rowIndexRow.timeSeriesGroup.isRemoved()) continue;
            appendRowIndexFile(rowIndexOutputStream, rowIndexRow, uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds, uniqueEnsembleMemberLists);
            incrementRowIndexCounts(rowIndexRow.timeSeriesGroup);
            ++flushedRowsIndexFileCount;
        }
    }

    @Override
    public String toString() {
        return dataSource + ":TimeSeriesTable";
    }

    /**
     * Reads the layout writePeriodPool writes: an int count followed by a start and end long per
     * period.
     */
    private static UniqueList<Period> readUniquePeriods(DataInput input) throws IOException {
        Period[] uniquePeriods = new Period[input.readInt()];
        for (int i = 0; i < uniquePeriods.length; i++) {
            long startTime = input.readLong();
            long endTime = input.readLong();
            uniquePeriods[i] = new Period(startTime, endTime);
        }
        return new UniqueList(uniquePeriods);
    }

    /**
     * The lambda cannot throw the checked IOException, so an IOException is logged there and the
     * loop carries on with the next period.
     */
    private static void writePeriodPool(DataOutput output, UniqueList<Period> periods) throws IOException {
        output.writeInt(periods.size());
        periods.forEach(period -> {
            try {
                output.writeLong(period.getStartTime());
                output.writeLong(period.getEndTime());
            } catch (IOException exception) {
                log.error(exception.getMessage(), exception);
            }
        });
    }

    // ========================================================================================================
    // Methods for finding row id's
    // ========================================================================================================

    @Override
    public void findModifierRowIds(final ModifierDescriptor modifier, final RowIdSet rowIds) throws Exception {
        // Matches rows by the modifier's numeric task run id and its short modifier id.
        String sql = "SELECT [globalRowId][localIntId] FROM TimeSeries WHERE creatorTaskRunId = ? AND modifierId = ?";
        dataSource.getLocal().execute(sql, statement -> {
            statement.setLong("creatorTaskRunId", modifier.getTaskRunId().getId());
            statement.setShort("modifierId", modifier.getId());
            findRowIds(statement, rowIds);
        });
    }

    @Override
    public void findLocalModificationPeriodRowIds(final Period localModificationPeriod, final RowIdSet rowIds) throws Exception {
        // Period.NEVER returns before querying, leaving rowIds as passed in.
        if (localModificationPeriod == Period.NEVER) return;
        // BETWEEN includes both the start and the end time.
        String sql = "SELECT [globalRowId][localIntId] FROM TimeSeries WHERE [localModificationTime][localAvailableTime] BETWEEN ? AND ?";
        dataSource.getLocal().execute(sql, statement -> {
            statement.setLong("localModificationStartTime", localModificationPeriod.getStartTime());
            statement.setLong("localModificationEndTime", localModificationPeriod.getEndTime());

            findRowIds(statement, rowIds);
        });
    }

    @Override
    public void findLocalModificationPeriodRowIdsForManual(final Period localModificationPeriod, final RowIdSet rowIds) throws Exception {
        if (localModificationPeriod == Period.NEVER) return;
        // Same as findLocalModificationPeriodRowIds, limited to rows with synchLevel 5.
        String sql = "SELECT [globalRowId][localIntId] FROM TimeSeries WHERE synchLevel = 5 AND [localModificationTime][localAvailableTime] BETWEEN ? AND ?";
        dataSource.getLocal().execute(sql, statement -> {
            statement.setLong("localModificationStartTime", localModificationPeriod.getStartTime());
            statement.setLong("localModificationEndTime", localModificationPeriod.getEndTime());

            findRowIds(statement, rowIds);
        });
    }

    @Override
    public void findSystemActivityRowIds(final SystemActivityDescriptor systemActivityDescriptor, final RowIdSet rowIds) throws Exception {
        // first finds temporary rows in .tmp files, then finds synchronized rows
        TimeSeriesTempFileUtils.findRowIds(temporaryTimeSeriesFiles, systemActivityDescriptor, rowIds);
        // Temporary IFD activities and SSD activities are found only in their file maps; any other
        // activity is looked up in the database by creator task run id. rowIds may already hold
        // temporary rows when findRowIds runs, which turns off its duplicate check.
        if (systemActivityDescriptor.getType() == SystemActivityType.IFD && systemActivityDescriptor.isTemporary()) {
            TimeSeriesTempFileUtils.findRowIds(ifdTimeSeriesFiles, systemActivityDescriptor, rowIds);
        } else if (systemActivityDescriptor.getType() == SystemActivityType.SSD) {
            assert systemActivityDescriptor.isTemporary();
            TimeSeriesTempFileUtils.findRowIds(ssdTimeSeriesFiles, systemActivityDescriptor, rowIds);
        } else {
            String sql = "SELECT [globalRowId][localIntId] FROM TimeSeries WHERE creatorTaskRunId = ?";
            dataSource.getLocal().execute(sql, statement -> {
                statement.setLong("creatorTaskRunId", systemActivityDescriptor.getTaskRunId().getId());
                findRowIds(statement, rowIds);
            });
        }
    }

    @Override
    public void findTemporaryRowIds(final RowIdSet rowIds) {
        // Collects temporary row ids from all three file maps, without querying the database.
        TimeSeriesTempFileUtils.findRowIds(temporaryTimeSeriesFiles, rowIds);
        TimeSeriesTempFileUtils.findRowIds(ifdTimeSeriesFiles, rowIds);
        TimeSeriesTempFileUtils.findRowIds(ssdTimeSeriesFiles, rowIds);
    }

    @Override
    public void findInvisibleExternalForecastRowIds(final TaskRunDescriptor taskRunDescriptor, final RowIdSet rowIds) throws Exception {
        // Only partitioned runs can have invisible external forecast rows, so other runs return
        // without a query.
        if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()) return;
        dataSource.execute(connection -> TablesWithPropertiesDatabase.findInvisibleExternalForecastRowIds(connection, taskRunDescriptor, rowIds));
    }

    /**
     * Loads every database row id; because rowIds is expected to start empty here, findRowIds
     * reports any repeated id.
     */
    private void findDatabaseRowIds(final RowIdSet rowIds) throws Exception {
        long importTime = System.currentTimeMillis();
        String sql = "SELECT [globalRowId][localIntId] FROM TimeSeries";
        dataSource.getLocal().execute(sql, statement -> {
            findRowIds(statement, rowIds);
            if (log.isDebugEnabled()) log.debug("Found " + rowIds.size() + " database row ids in " + (System.currentTimeMillis() - importTime) + " ms");
        });
    }

    @Override
    public void findArchiveIntegrationRowIds(RowIdSet rowIds) {
        directDatabaseAndArchiveIntegrationCacheFile.findTemporaryRowIds(rowIds);
    }

    // ========================================================================================================
    // Rolling barrel
    // ========================================================================================================

    @Override
    public void setRollingBarrelRunning(boolean rollingBarrelRunning) {
        this.rollingBarrelRunning = rollingBarrelRunning;
    }

    /**
     * Adds each returned id to rowIds. A repeated id is reported through rs.error only when the
     * set started empty, since ids already present from the temporary files would otherwise look
     * like duplicates. On a recoverable SQL failure a set that started empty is cleared before
     * rethrowing, so the caller sees no partial result.
     */
    private static void findRowIds(ExtendedPreparedStatement statement, RowIdSet rowIds) throws SQLException {
        boolean rowIdsWasEmpty = rowIds.isEmpty(); // can be not empty when called from findSystemActivityRowIds

        try (ExtendedResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                long globalRowId = rs.getLong(1);
                if (!rowIds.add(globalRowId) && rowIdsWasEmpty)
                    rs.error(new SQLException("Duplicate global row id found in database " + globalRowId + ", delete local data store or renumber global row id column"));
            }
        } catch (SQLRecoverableException e) {
            if (rowIdsWasEmpty) rowIds.clear();
            throw e;
        }
    }

    // ========================================================================================================
    // Deleting TimeSeries
    // ========================================================================================================

    @Override
    public long[] deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor) {
        // Removes the activity's rows from the temporary map only and returns the removed row ids.
        return TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
    }

    @Override
    public long[] deleteTemporary() {
        // One array of removed row ids per file map, joined into one result.
        long[][] removedRows = new long[3][];
        removedRows[0] = TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles.values(), bytesMemoryCache);
        removedRows[1] = TimeSeriesTempFileUtils.delete(ifdTimeSeriesFiles.values(), bytesMemoryCache);
        removedRows[2] = TimeSeriesTempFileUtils.delete(ssdTimeSeriesFiles.values(), bytesMemoryCache);
        return LongArrayUtils.join(removedRows);
    }

    @Override
    public void deleteTemporary(final RowIdSet rowIds) {
        // Only the temporary map is searched for these rows; IFD and SSD files are left untouched.
        TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, bytesMemoryCache, rowIds);
    }

    @Override
    public void deleteTemporaryRun(final SystemActivityDescriptor systemActivityDescriptor) {
        // The activity must be non-null and temporary; its rows are then removed from the
        // temporary map and from the IFD map for IFD activities or from the SSD map otherwise.
        Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, systemActivityDescriptor);
        TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
        TimeSeriesTempFileUtils.delete(systemActivityDescriptor.getType() == SystemActivityType.IFD ? ifdTimeSeriesFiles : ssdTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
    }

    @Override
    public void updateExpiryTime(final SystemActivityDescriptor systemActivityDescriptor, final long expiryTime) throws Exception {
        // One UPDATE is run for each task run id that forEachDecorated yields.
        systemActivityDescriptor.getTaskRunId().forEachDecorated(taskRunId -> {
            // update task run expiry time
            String sql = "UPDATE TaskRuns SET expiryTime = ? WHERE id = ?";
            dataSource.execute(sql, statement -> {
                statement.setLong("expiryTime", expiryTime);
                statement.setString("id", taskRunId);
            });
        });
    }

    @Override
    public void delete(final ModifierDescriptor[] modifierDescriptors) throws Exception {
        // Each descriptor's task run id is turned into its numeric key through the connection's
        // key generator before being added as one batch entry.
        String sql = "DELETE FROM TimeSeries WHERE creatorTaskRunId = ? AND modifierId = ?";
        dataSource.execute(sql, (connection, statement) -> {
            for (ModifierDescriptor modifierDescriptor: modifierDescriptors) {
                long taskRunId = connection.getKeyGenerator().getTaskRunKey(modifierDescriptor.getTaskRunId(), true);
                statement.setLong("creatorTaskRunId", taskRunId);
                statement.setShort("modifierId", modifierDescriptor.getId());
                statement.addBatch();
            }
        });
    }

    // ========================================================================================================
    // Analyzing byte arrays from TimeSeries
    // ========================================================================================================


    @Override
    public void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, byte[] bytes, Exception exception, AutoLock createTransientTablesLock) {
        // While a full scan has set a shared connection it is reused; a recoverable failure drops
        // it so later calls open a local connection, and that exception is not passed on.
        if (fullScanAnalyseBlobCorruptionConnection != null) {
            try {
                analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, bytes, exception, fullScanAnalyseBlobCorruptionConnection, createTransientTablesLock);
            } catch (SQLRecoverableException e) {
                fullScanAnalyseBlobCorruptionConnection = null;
            }
        } else
            try {
                dataSource.getLocal().execute(connection -> analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, bytes, exception, connection, createTransientTablesLock));
            } catch (SQLException sqlException) {
                log.error(sqlException.getMessage(), sqlException);
            }
    }

    /**
     * A MemoryResultSet is analysed on a new local connection, any other result set on the
     * connection of the statement that produced it.
     */
    private void analyseBlobCorruption(ExtendedResultSet exceptionCausingResultSet, TimeSeriesBlob blob, Exception exception, AutoLock createTransientTablesLock) throws SQLException {
        if (exceptionCausingResultSet instanceof MemoryResultSet)
            dataSource.getLocal().execute(connection -> analyzeBlobCorruption(blob, null, null, null, exception, connection, createTransientTablesLock));
        else {
            analyzeBlobCorruption(blob, null, null, null, exception, exceptionCausingResultSet.getStatement().getConnection(), createTransientTablesLock);
        }
    }

    /**
     * An interruption at the root of the exception is not treated as corruption. A recoverable SQL
     * exception is rethrown so the public caller can drop its shared connection; other failures
     * are logged and end the analysis.
     */
    private void analyzeBlobCorruption(TimeSeriesBlob blob,TimeSeriesGroup timeSeriesGroup,EnsembleMember ensembleMember,byte[] bytesToSave,Exception exception,ExtendedConnection connection, AutoLock createTransientTablesLock) throws SQLRecoverableException {
        Arguments.require.not(ExceptionUtils::isInterruption, ExceptionUtils.getDeepestCause(exception));
        try {
            // if the database is temporarily unavailable a java.sql.SQLRecoverableException is thrown
            // if the database is accessible other exceptions are logged

            validateSchemaModificationTime(connection);
        } catch (SQLRecoverableException sqlRecoverableException){
            throw sqlRecoverableException;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return;
        }
        // A negative row id is handled without the database row lookup: only the in-memory bytes
        // and the saved and temporary flags are checked.
        if (blob.getRowId() < 0) {
            if (timeSeriesGroup != null) {
                byte[] blobBytes = blob.getBytes(blob.getIndex(timeSeriesGroup, ensembleMember));
                // When the caller's bytes differ from those the blob holds in memory, the bytes
                // were changed before unmarshalling, which is reported instead of an unmarshal
                // error.
                if (blobBytes != null && !Arrays.equals(blobBytes, bytesToSave)) {
                    log.error("Blob " + blob + " passed bytes are not the same as in memory");
                    return;
                }
            }
            if (!blob.isSaved()) {
                if (log.isErrorEnabled())
                    log.error("Failed to unmarshall unsaved blob " + blob + "  " + exception.getMessage(), exception);
            } else if (blob.isTemporary() || blob.getSystemActivityDescriptor().isTemporary()) {
                if (log.isErrorEnabled())
                    log.error("Failed to unmarshall saved temporary blob " + blob + "  " + exception.getMessage(), exception);
            }
            return;
        }

        try {
            // When validateDuplicateRowId returns false the analysis stops before the row lookup.
            if (!validateDuplicateRowId(blob, exception, connection)) {
                return;
            }

            String sql = "SELECT [globalRowId][localIntId], creatorTaskRunId, blobId, locationId, parameterId, ensembleMemberId, moduleInstanceId, timeSeriesType, valueType, blob FROM TimeSeries WHERE [globalRowId][localIntId]=?";

            connection.executeQuery(sql, (statement) -> statement.setLong("[globalRowId][localIntId]", blob.getRowId()),
                (rs) -> {
                    // A row id that no longer exists in the database is reported as an error for
                    // this blob.
                    if (!rs.next()) {
                        rs.error(new SQLException("Row id " + blob.getRowId() + " not found in database of " + blob));
                        return;
                    }

                    // Without bytes to compare, finding the row is all that is checked.
                    if (bytesToSave == null) return;

                    byte[] databaseBytes = rs.getBytes("blob");
                    // Different bytes mean the blob read differs from the stored value; equal
                    // bytes mean the stored value itself could not be unmarshalled; both are
                    // reported with the original exception as cause.
                    if (!Arrays.equals(databaseBytes, bytesToSave)) {
                        rs.error(new SQLException("Blob not equal with value saved in database TimeSeries table with corresponding row id " + blob.getRowId() + " blobId " + rs.getLong("blobId"), exception));
                    } else
                        rs.error(new SQLException("Unable to unmarshall blob " + blob + " , but blob bytes are same values as in database", exception));
                });
        } catch (SQLRecoverableException sqlRecoverableException){
            throw sqlRecoverableException;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
}

/*
 * Keeps a row index file that mirrors the TimeSeries database table, along with in-memory and file
 * caches of blob bytes and lookups of row ids by creator, modifier or modification period. New
 * committed blobs are queued as RowIndexRow entries and appended to the index file under
 * indexFileLock, either in batches once more than 100 are waiting or during compaction.
 * compactIndexFiles needs the initial scan to be finished. It rewrites the whole index file,
 * keeping only rows that still exist in the database and dropping duplicates, then swaps in fresh
 * value pools and counters. validateIndex scans database rows for a given id set and logs how many
 * of them the index lacks.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongPredicate;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The index side works through the locked output stream, the shared value pools and the per-group
 * counters. The lookup side queries the local data source and the three maps of temporary files.
 */
public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();
    /**
     * Replaced by a new empty set after each compaction, which drops whatever it held.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();
    /**
     * Starts at the 1900 sentinel. compactIndexFiles reads it before flushing and stores it in the
     * new pool file.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * In-memory row id set, guarded by synchronizing on itself. Compaction removes non-negative
     * ids that are no longer in the database.
     */
    private final RowIdSet rowIds = new RowIdSet();
    /**
     * Counts rows appended by flushRowIndexFile since the last compaction. Compaction resets it to
     * zero.
     */
    private final AtomicInteger flushedRowsIndexFileCount = new AtomicInteger();

    /**
     * These pools start out null, so compaction, which reads their sizes, depends on the initial
     * scan having filled them.
     */
    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = null;
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
    private volatile UniqueList<String> uniqueModuleInstanceIds = null;
    /**
     * Shared with ensembles. Compaction hands the rebuilt list to ensembles.setEnsembleMemberLists
     * so both see the same instance.
     */
    private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList();
    private final Ensembles ensembles;

    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    private final ThreadPoolExecutor continueScanExecutorService;
    private final RowSetChunker rowSetChunker;
    private boolean initialScanFinished = false;

    private final File indexFile;

    /**
     * Temporary blob files keyed by their system activity. The IFD and SSD maps below are searched
     * only for those activity types in findSystemActivityRowIds.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles =
            new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles =
            new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles =
            new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;

    /**
     * Rows waiting to be written to the index file. Producers add without taking indexFileLock,
     * and only the lock holder drains the queue.
     */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows =
            new ConcurrentLinkedQueue<RowIndexRow>();

    private final AutoLock indexFileLock = new AutoLock(); //lock the index file and compactIndexFiles method
    private FastDataOutputStream rowIndexOutputStream = null;
    /**
     * Row counts indexed by time series group index. Compaction rebuilds it, and flushRowIndexFile
     * increments it per written row.
     */
    private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
    private long rowIndexFileSize = 0;

    /**
     * Rows in the index file. Compaction sets it to the number of rows written to the rewritten
     * file.
     */
    private final AtomicInteger indexedRowsCount = new AtomicInteger();
    /**
     * Row count of the index file as written by the last compaction.
     */
    private int compressedRowCount = 0;
    /**
     * Byte length of the index file right after the last compaction; rowIndexFileSize is set to
     * the same value at that point.
     */
    private long indexFileSizeAfterLastCompact = 0;
    private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;

    /*
     * Rewrite the row index file. Eliminate row ids that are not matching
     * records in the database and row ids that occur more than once.
     */
    public RowIdSet compactIndexFiles(TaskRunDescriptors taskRunDescriptors) throws Exception {
        // Compaction reads the pool sizes and the database state built by the initial scan, so
        // calling it earlier is refused.
        if (!initialScanFinished) {
            throw new IllegalStateException("!initialScanFinished");
        }

        final RowIdSet duplicateRowIds = new RowIdSet();
        final RowIdSet seenRowIds = new RowIdSet();
        try (final AutoLock lock = indexFileLock.lockInterruptibly()) {
            // Captured before the flush so that the pool file records the scan time that matches
            // the rows being compacted.
            final long lastScanTime = this.lastScanTime;
            // Pending queued rows must reach the old file first, otherwise the rescan below would
            // not see them.
            flushRowIndexFile();
            final RowIdSet databaseRowIds = new RowIdSet();
            findDatabaseRowIds(databaseRowIds);

            boolean copied = false;
            // The rewrite goes to a sibling .tmp file, which replaces the real file only after the
            // pool file is written.
            final File outputFile = new File(indexFile + ".tmp");
            try { // close cache, rename it, and try to re-open it
                // The append stream is closed so the old file can be read in full and then
                // replaced. The finally block reopens it whatever the outcome.
                CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
                rowIndexOutputStream = null;
                // Fresh pools and counts are built from scratch, so values used only by dropped
                // rows disappear. The old sizes serve only as capacity hints.
                final ConcurrentExtendOnlyHashSet<Period> uniquePeriods = new ConcurrentExtendOnlyHashSet<Period>(Period.clasz);
                final UniqueList<String> uniqueTaskRunIdPrefixes = Clasz.strings.newUniqueList(this.uniqueTaskRunIdPrefixes.size());
                final UniqueList<String> uniqueModuleInstanceIds = Clasz.strings.newUniqueList(this.uniqueModuleInstanceIds.size());
                final UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList(this.uniqueEnsembleMemberLists.size());
                final SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(this.rowIndexCounts.length());

                // The transaction is committed only after every row is written. If scanning
                // throws, the try-with-resources closes the stream without a commit.
                try (final Transaction transaction = new Transaction();
                        final FastDataOutputStream outputStream = CacheFileUtils.createCompressedOutputStream(
                                indexFileLock, outputFile, transaction, "TimeSeriesTableCache", "7.03", schemaModificationTime)) {
                    // Each row read from the old file is passed to compactIndexAppendRowIndexFile
                    // together with the database row id set, so only rows that still exist are
                    // meant to be rewritten.
                    scanRowIndexFile((rowId, timeSeriesGroup, moduleInstanceId, ensemble, period, externalForecastingStartTime,
                                      creatorActivityDescriptor, creatorTaskRunDescriptor, localModificationTime, modifierDescriptor) ->
                            compactIndexAppendRowIndexFile(outputStream, uniquePeriods, uniqueTaskRunIdPrefixes,
                                                           uniqueModuleInstanceIds, uniqueEnsembleMemberLists,
                                                           rowIndexCounts, rowId, timeSeriesGroup, moduleInstanceId, ensemble, period,
                                                           externalForecastingStartTime, creatorActivityDescriptor,
                                                           creatorTaskRunDescriptor, seenRowIds, duplicateRowIds),
                            taskRunDescriptors, databaseRowIds);
                    transaction.commit();
                }

                if (!duplicateRowIds.isEmpty()) {
                    log.warn("%d duplicate row ids removed from index", duplicateRowIds.size());
                }
                // Worked example: per-group counts [3, 0, 2] give maxUsedRowIndex 2, the number of
                // groups with at least one row, and rowCount 5.
                final int maxUsedRowIndex = rowIndexCounts.countNonZero();
                final int rowCount = rowIndexCounts.sum();
                final long newFileSize = CacheFileUtils.getFileLength(outputFile);
                final long now = dataSource.getLocal().getCurrentServerTime();
                // rowCount and newFileSize are each passed twice because the indexed count equals
                // the compressed count right after a rewrite, and the same holds for the two file
                // sizes.
                createPoolIndexFile(uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds, uniqueEnsembleMemberLists, lastScanTime,
                                    rowIndexCounts, rowCount, rowCount, newFileSize, newFileSize, maxUsedRowIndex, now);
                // The rewritten file replaces the live one only after the pool file exists, so the
                // two are created as a pair.
                FileUtils.move(outputFile, indexFile, StandardCopyOption.REPLACE_EXISTING);

                // In-memory state is swapped only after the move has succeeded, so any exception
                // before this point leaves the old pools and counters untouched.
                this.uniqueTaskRunIdPrefixes = uniqueTaskRunIdPrefixes;
                this.uniqueModuleInstanceIds = uniqueModuleInstanceIds;
                this.uniqueEnsembleMemberLists = uniqueEnsembleMemberLists;
                ensembles.setEnsembleMemberLists(uniqueEnsembleMemberLists);

                this.uniquePeriods = uniquePeriods;
                this.missingBlobs = new RowIdSet(); // free memory
                this.indexedRowsCount.set(rowCount);
                this.compressedRowCount = rowCount;
                this.rowIndexCounts = rowIndexCounts;
                indexFileSizeAfterLastCompact = newFileSize;
                this.rowIndexFileSize = newFileSize;
                flushedRowsIndexFileCount.set(0);
                lastCompactIndexFilesTime = now;

                // appendRowIndexFile can queue rows from other threads during compaction without
                // taking the lock. Their ids are added to the kept set so the cleanup below does
                // not drop them.
                for (RowIndexRow unflushedRowIndexRow : unflushedRowIndexRows) {
                    databaseRowIds.add(unflushedRowIndexRow.rowId); // make sure that these row ids are not removed from memory file caches
                }
                synchronized (this.rowIds) {
                    // Worked example: with rowIds {-3, 5, 7} and kept ids {5}, only 7 is removed.
                    // Negative ids never match the predicate.
                    this.rowIds.removeAll((LongPredicate) rowId -> rowId >= 0 && !databaseRowIds.contains(rowId)); // remove unused in-memory rows
                    // The flag is set just before returning, so the finally block deletes the
                    // temporary file only when compaction did not get this far.
                    copied = true;
                    return databaseRowIds;
                }
            } finally {
                if (!copied) {
                    FileUtils.deleteIfExists(outputFile);
                }
                // Runs on success and on failure, so appends always resume on whichever file now
                // sits at indexFile.
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
            }
        }
    }

    public long getLastScanTime() {
        return lastScanTime;
    }

    public long getCurrentTime() throws Exception {
        return dataSource.getLocal().getCurrentServerTime();
    }

    public void validateSchemaModificationTime() throws Exception {
        // The cached schema time is compared with the current one. A difference raises an Error
        // rather than an Exception, so ordinary catch blocks for Exception do not absorb it.
        if (schemaModificationTime == FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal())) return;
        throw new Error("Schema modification time is changed, restart of FEWS is required");
    }

    private void validateSchemaModificationTime(final ExtendedConnection connection) throws Exception {
        if (schemaModificationTime == FewsSqlUtils.getSchemaModificationTime(connection)) return;
        throw new Error("Schema modification time is changed, restart of FEWS is required");
    }

    private static void compactIndexAppendRowIndexFile(final FastDataOutputStream outputStream,
                                                       final ConcurrentExtendOnlyHashSet<Period> uniquePeriods,
                                                       final UniqueList<String> taskRunIdPrefixes,
                                                       final UniqueList<String> moduleInstanceIds,
                                                       final UniqueList<Ensemble> uniqueEnsembleMemberLists,
                                                       final SparseIntArray rowIndexCounts,
                                                       final long rowId,
                                                       final TimeSeriesGroup timeSeriesGroup,
                                                       final String moduleInstanceId,
                                                       final Ensemble ensemble,
                                                       final Period period,
                                                       final long externalForecastingStartTime,
                                                       final SystemActivityDescriptor creatorActivityDescriptor,
                                                       final TaskRunDescriptor creatorTaskRunDescriptor,
                                                       final RowIdSet seenRowIds,
                                                       final RowIdSet duplicateRowIds) throws Exception {
        // Rows that have a creator task run and are not modifiers feed that run's output period,
        // blob count and availability flags. This runs before the duplicate check below.
        if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE && !timeSeriesGroup.isModifier()) {
            creatorTaskRunDescriptor.addTimeSeriesOutputPeriod(period);
            creatorTaskRunDescriptor.incrementTimeSeriesBlobCount();
            creatorActivityDescriptor.markTimeSeriesLocallyAvailable();
            if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                creatorTaskRunDescriptor.markExternalForecastTimeSeriesAvailable();
            }
            if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT) {
                creatorTaskRunDescriptor.markHistoricalEventTimeSeriesAvailable();
            }
            if (timeSeriesGroup.isModuleRunRequired()) {
                creatorTaskRunDescriptor.markSimulatedTimeSeriesAvailable();
            }
        }
        // seenRowIds.add returns false for an id already written in this pass. That second
        // occurrence is recorded and left out of the rewritten file.
        if (!seenRowIds.add(rowId)) {
            duplicateRowIds.add(rowId); // duplicate previously seen row id
            return;
        }
        appendRowIndexFile(outputStream,
                           new RowIndexRow(rowId,
                                           timeSeriesGroup,
                                           moduleInstanceId,
                                           ensemble,
                                           period,
                                           externalForecastingStartTime,
                                           creatorActivityDescriptor),
                           uniquePeriods, taskRunIdPrefixes, moduleInstanceIds, uniqueEnsembleMemberLists);
        // Counts are indexed by group index, the same indexing that incrementRowIndexCounts uses
        // during normal flushes.
        rowIndexCounts.increment(timeSeriesGroup.getIndex());
    }

    public boolean validateIndex(final TaskRunDescriptors taskRunDescriptors,
                                 final ModifierDescriptors modifierDescriptors, final AutoLock scanLock,
                                 final AutoLock lock, final int rowCountBeforeLock, final RowIdSet rowIds,
                                 final long validateDatabaseTime, final boolean tolerant) throws Exception {
        // An empty id set means nothing can be missing from the index, so the database scan is
        // skipped.
        if (rowIds.isEmpty()) {
            return true; // nothing to validate
        }
        // Rows that left the set between the caller's count and the lock are counted as modified
        // and included in the total that is logged.
        final int modifiedRowsCount = rowCountBeforeLock - rowIds.size();
        // Rows changed after this cutoff are counted as too late and not reported as missing.
        // Worked example: validateDatabaseTime 10000 and tolerance 2000 give a cutoff of 8000. In
        // tolerant mode the cutoff is Long.MAX_VALUE, so no row is too late.
        final long localModificationTime = tolerant ? Long.MAX_VALUE : validateDatabaseTime - dataSource.getLocal().getToleranceMillis();
        // One-element arrays let the callback lambda update counters, since captured locals must
        // be effectively final.
        final int[] tooLateCount = new int[]{0};
        final int[] missingBlobsMentionedCount = new int[]{0};
        final long[] firstMissingRowId = new long[]{-1L};
        final int[] countModifiers = new int[]{0};
        final SystemActivityDescriptor[] firstMissingActivityDescriptor = new SystemActivityDescriptor[]{null};
        final TimeSeriesGroup[] firstMissingGroup = new TimeSeriesGroup[]{null};
        // Called for each scanned database row. Only ids in rowIds that are older than the cutoff
        // count as missing, and details are kept only for the first such row.
        InternalScanCallBack internalScanCallBack = (rowId, group, moduleInstanceId, ensemble, period, externalForecastingStartTime, creatorActivityDescriptor, creatorTaskRunDescriptor, rowLocalModificationTime, modifierDescriptor) -> {
            if (!rowIds.contains(rowId)) {
                return;
            }
            if (rowLocalModificationTime > localModificationTime) {
                tooLateCount[0]++;
                return;
            }
            final int count = missingBlobsMentionedCount[0]++;
            if (group.isModifier()) {
                countModifiers[0]++;
            }
            if (count > 0) {
                return;
            }
            firstMissingActivityDescriptor[0] = creatorActivityDescriptor;
            firstMissingRowId[0] = rowId;
            firstMissingGroup[0] = group;
        };
        // A dedicated chunker splits the requested ids into chunks of up to 100000, reusing the
        // main chunker's metadata and filter.
        final RowSetChunker rowSetChunker = new RowSetChunker(continueScanExecutorService,
                                                              dataSource.getLocal(),
                                                              this.rowSetChunker.getMetaData(),
                                                              this.rowSetChunker.getFilter(),
                                                              this.rowIds,
                                                              false,
                                                              100000);
        rowSetChunker.chunk(null, rowIds);
        multiThreadedSearchRows(null,
                                rowSetChunker.toRowIdRanges(),
                                rowSetChunker.toChunkRowIds(),
                                rowSetChunker.toChunkRowCounts(),
                                Query.CONTINUE_SCAN,
                                null, internalScanCallBack, taskRunDescriptors, modifierDescriptors, Long.MIN_VALUE,
                                false, continueScanExecutorService, scanLock, lock);
        // A missing count of zero means every requested database row was either too late or not
        // found by the scan, so the index is treated as valid.
        if (missingBlobsMentionedCount[0] == 0) {
            return true;
        }
        // The message says modifier rows only when every missing row belongs to a modifier group.
        final String kind = countModifiers[0] == missingBlobsMentionedCount[0] ? "modifier rows" : "rows";
        // The logged total adds the missing, too-late and modified-before-lock rows.
        final int totalBlobsMentionedCount = missingBlobsMentionedCount[0] + tooLateCount[0] + modifiedRowsCount;
        log.error("DataStore.Error: %d of %d database time series %s are missing in the index (first missing global row id %d, task run id %s, [localModificationTime][localAvailableTime] %tc), %s",
                  missingBlobsMentionedCount[0], totalBlobsMentionedCount, kind,
                  firstMissingRowId[0], firstMissingActivityDescriptor[0], getLocalModificationTime(firstMissingRowId[0]),
                  firstMissingGroup[0]);
        return false;
    }

    /**
     * Used only for the error message. It returns Long.MIN_VALUE when no row matches or the query
     * fails, so logging never throws.
     */
    private long getLocalModificationTime(final long rowId) {
        try {
            return dataSource.getLocal().parseSingleRow(
                    "SELECT [localModificationTime][localAvailableTime] FROM TimeSeries WHERE [globalRowId][localIntId]=?",
                    statement -> ((ExtendedPreparedStatement) statement).setLong(1, rowId),
                    resultSet -> ((ExtendedResultSet) resultSet).getLong(1),
                    Long.MIN_VALUE);
        } catch (SQLException e) {
            log.error(e);
            return Long.MIN_VALUE;
        }
    }


    /**
     * Keeps only the given ids in the direct integration cache file and in bytesMemoryCache. The
     * segment caches are left as they are.
     */
    public void remainInBytesCache(final RowIdSet rowIds) {
        directDatabaseAndArchiveIntegrationCacheFile.remain(rowIds);
        // Entries are removed through the iterator so the cache is not modified behind an active
        // iteration.
        final Iterator<LongMap.Entry<byte[][]>> iterator = bytesMemoryCache.entryIterator();
        while (iterator.hasNext()) {
            if (!rowIds.contains(iterator.next().getKey())) {
                iterator.remove();
            }
        }
    }

    public long getDirectDatabaseAndArchiveIntegrationCacheFileSize() {
        return directDatabaseAndArchiveIntegrationCacheFile.getBytesFileSize();
    }

    public void clearMemoryCache() {
        bytesMemoryCache.clear();
        // Both the whole-blob cache and every segment cache are emptied; the file cache is not
        // touched.
        ObjectArrayUtils.forEach(bytesSegmentsMemoryCache, LongKeyCache::clear);
    }

    public void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws Exception {
        directDatabaseAndArchiveIntegrationCacheFile.clear();
    }

    public void clearArchiveIntegrationGrids(final RowIdSet rowIds) {
        directDatabaseAndArchiveIntegrationCacheFile.remove(rowIds);
    }

    public void updateSynchLevel(final TimeSeriesBlob[] timeSeriesBlobs, final int synchLevel) throws Exception {
        // All blobs are updated in one batch on one prepared statement, one entry per blob with
        // the same synch level.
        dataSource.execute("UPDATE TimeSeries SET synchLevel = ? WHERE [globalRowId][localIntId]=?",
                           (Consumer) given -> {
                               ExtendedPreparedStatement statement = (ExtendedPreparedStatement) given;
                               for (TimeSeriesBlob blob : timeSeriesBlobs) {
                                   statement.setInt(1, synchLevel);
                                   statement.setLong(2, blob.getRowId());
                                   statement.addBatch();
                               }
                               statement.executeBatch();
                           });
    }

    /**
     * Blobs are only queued here, so the caller never waits for the index file lock. Blobs with an
     * uncommitted modifier are skipped, as are committed ones whose synch level differs from the
     * blob's, which are also logged.
     */
    public void appendRowIndexFile(final TimeSeriesBlob[] batchBlobs) throws Exception {
        for (TimeSeriesBlob blob : batchBlobs) {
            final ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
            if (modifierDescriptor == ModifierDescriptor.NONE || modifierDescriptor.isCommitted()) {
                if (modifierDescriptor != ModifierDescriptor.NONE && modifierDescriptor.getSynchLevel() != blob.getSynchLevel()) {
                    log.error("Program error. Synch level %s of modifier descriptor and synch level %s of time series blob should be the same. %s",
                              modifierDescriptor.getSynchLevel(), blob.getSynchLevel(), modifierDescriptor);
                } else {
                    // Queued rows must be persistent with a non-negative row id, which
                    // compaction's cleanup relies on when it keeps only non-negative database ids.
                    assert !blob.isTemporary();
                    assert !blob.getSystemActivityDescriptor().isTemporary();
                    assert blob.getRowId() >= 0;
                    unflushedRowIndexRows.add(new RowIndexRow(blob.getRowId(),
                                                              blob.getTimeSeriesGroup(),
                                                              blob.getModuleInstanceId(),
                                                              blob.getEnsembleMembers(),
                                                              blob.getPeriod(),
                                                              blob.getExternalForecastingStartTime(),
                                                              blob.getSystemActivityDescriptor()));
                }
            }
        }
        // A flush is attempted after every batch but happens only when the queue is large enough
        // and the lock is free.
        flushRowIndexFileWhenNeededAndPossible();
    }

    private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
        // Up to 100 rows may wait in the queue. Worked example: at 101 queued rows a flush is
        // attempted.
        if (unflushedRowIndexRows.size() <= 100) {
            return;
        }
        // tryLock returns null instead of blocking, so the rows stay queued for the current lock
        // holder or a later call.
        try (AutoLock lock = indexFileLock.tryLock()) {
            if (lock == null) {
                return; // another thread holds the index file lock
            }
            flushRowIndexFile();
        }
    }

    private void flushRowIndexFile() throws Exception {
        // The caller must hold indexFileLock, because this writes to rowIndexOutputStream and
        // updates the shared pools and counts.
        assert indexFileLock.isHeldByCurrentThread();
        RowIndexRow rowIndexRow;
        // poll drains rows that other threads keep adding, and stops as soon as the queue is
        // momentarily empty.
        while ((rowIndexRow = unflushedRowIndexRows.poll()) != null) {
            // Rows whose group has been removed since they were queued are dropped without being
            // written or counted.
            if (rowIndexRow.timeSeriesGroup.isRemoved()) {
                continue;
            }
            appendRowIndexFile(rowIndexOutputStream, rowIndexRow, uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds, uniqueEnsembleMemberLists);
            incrementRowIndexCounts(rowIndexRow.timeSeriesGroup);
            flushedRowsIndexFileCount.getAndIncrement();
        }
    }

    @Override
    public String toString() {
        return dataSource + ":TimeSeriesTable";
    }

    /**
     * Each period gets its position in the file as its index, so indices come out as 0..count-1 in
     * file order.
     */
    private static ConcurrentExtendOnlyHashSet<Period> readUniquePeriods(final FastDataInputStream inputStream) throws IOException {
        final int count = inputStream.readInt();
        ConcurrentExtendOnlyHashSet<Period> uniquePeriods = new ConcurrentExtendOnlyHashSet<Period>(Period.clasz);
        for (int i = 0; i < count; i++) {
            uniquePeriods.extend(new Period(inputStream.readLong(), inputStream.readLong(), i));
        }
        return uniquePeriods;
    }

    private static void writePeriodPool(final DataOutput outputStream, final ConcurrentExtendOnlyHashSet<Period> uniquePeriods) throws IOException {
        final Period[] periods = new Period[uniquePeriods.size()];
        // Each period is placed at its own index, which assumes the indices are exactly 0..size-1.
        // That ordering lets readUniquePeriods restore the same indices.
        uniquePeriods.forEach(period -> periods[period.getIndex()] = period);
        outputStream.writeInt(periods.length);
        for (Period period : periods) {
            outputStream.writeLong(period.getStartTime());
            outputStream.writeLong(period.getEndTime());
        }
    }

    /**
     * Ids are added to the caller's set without clearing it, so repeated calls accumulate ids. The
     * same holds for the other find methods.
     */
    public void findModifierRowIds(final ModifierDescriptor modifierDescriptor, final RowIdSet rowIds) throws Exception {
        dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE creatorTaskRunId = ? AND modifierId = ?",
                                      (Consumer) given -> {
                                          ExtendedPreparedStatement statement = (ExtendedPreparedStatement) given;
                                          statement.setString(1, modifierDescriptor.getSystemActivityDescriptor().getId());
                                          statement.setInt(2, modifierDescriptor.getId());
                                          try (ExtendedResultSet resultSet = statement.executeQuery()) {
                                              while (resultSet.next()) {
                                                  rowIds.add(resultSet.getLong(1));
                                              }
                                          }
                                      });
    }

    public void findLocalModificationPeriodRowIds(final Period modifiedIn, final RowIdSet rowIds) throws Exception {
        // Period.NEVER skips the query and leaves the set unchanged. Any other period is matched
        // inclusively at both ends by BETWEEN.
        if (modifiedIn == Period.NEVER) return;
        dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE [localModificationTime][localAvailableTime] BETWEEN ? AND ?",
                                      (Consumer) given -> {
                                          ExtendedPreparedStatement statement = (ExtendedPreparedStatement) given;
                                          statement.setLong(1, modifiedIn.getStartTime());
                                          statement.setLong(2, modifiedIn.getEndTime());
                                          try (ExtendedResultSet resultSet = statement.executeQuery()) {
                                              while (resultSet.next()) {
                                                  rowIds.add(resultSet.getLong(1));
                                              }
                                          }
                                      });
    }

    public void findLocalModificationPeriodRowIdsForManual(final Period modifiedIn, final RowIdSet rowIds) throws Exception {
        if (modifiedIn == Period.NEVER) return;
        // Same as the lookup above, restricted to rows whose synch level is 5.
        dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE synchLevel = 5 AND [localModificationTime][localAvailableTime] BETWEEN ? AND ?",
                                      (Consumer) given -> {
                                          ExtendedPreparedStatement statement = (ExtendedPreparedStatement) given;
                                          statement.setLong(1, modifiedIn.getStartTime());
                                          statement.setLong(2, modifiedIn.getEndTime());
                                          try (ExtendedResultSet resultSet = statement.executeQuery()) {
                                              while (resultSet.next()) {
                                                  rowIds.add(resultSet.getLong(1));
                                              }
                                          }
                                      });
    }

    public void findSystemActivityRowIds(final SystemActivityDescriptor systemActivityDescriptor, final RowIdSet rowIds) throws Exception {
        // Temporary files are searched for every activity type. IFD activities that are temporary
        // and all SSD activities also use their own file map and never query the database.
        TimeSeriesTempFileUtils.findRowIds(temporaryTimeSeriesFiles, systemActivityDescriptor, rowIds);
        if (systemActivityDescriptor.getType() == SystemActivityType.IFD && systemActivityDescriptor.isTemporary()) {
            TimeSeriesTempFileUtils.findRowIds(ifdTimeSeriesFiles, systemActivityDescriptor, rowIds);
            return;
        }
        if (systemActivityDescriptor.getType() == SystemActivityType.SSD) {
            // SSD activities are expected to be temporary only, so their rows live only in the SSD
            // file map.
            assert systemActivityDescriptor.isTemporary();
            TimeSeriesTempFileUtils.findRowIds(ssdTimeSeriesFiles, systemActivityDescriptor, rowIds);
            return;
        }
        // All other activities are looked up in the database by creator task run id.
        dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE creatorTaskRunId = ?",
                                      (Consumer) given -> {
                                          ExtendedPreparedStatement statement = (ExtendedPreparedStatement) given;
                                          statement.setString(1, systemActivityDescriptor.getId());
                                          try (ExtendedResultSet resultSet = statement.executeQuery()) {
                                              while (resultSet.next()) {
                                                  rowIds.add(resultSet.getLong(1));
                                              }
                                          }
                                      });
    }

    /**
     * Collects ids from all three temporary file maps only; the database is not queried.
     */
    public void findTemporaryRowIds(final RowIdSet rowIds) {
        TimeSeriesTempFileUtils.findRowIds(temporaryTimeSeriesFiles, rowIds);
        TimeSeriesTempFileUtils.findRowIds(ifdTimeSeriesFiles, rowIds);
        TimeSeriesTempFileUtils.findRowIds(ssdTimeSeriesFiles, rowIds);
    }
}

/*
 * Keeps a local index file of time series rows next to the database TimeSeries table, and serves
 * blob caches and row id queries over that table. appendRowIndexFile queues rows in memory, and
 * flushRowIndexFile drains that queue into the open append stream under indexFileLock. The shared
 * dictionaries (periods, task run id prefixes, module instance ids, ensemble member lists) and the
 * per-group row counts feed the index writes. compactIndexFiles rescans the old index against the
 * database, rewrites it to a temporary file with fresh dictionaries, moves it over the index and
 * then swaps every shared container. closeIndexFile flushes and then either truncates the file or
 * writes its dictionaries, and validateIndex rescans the database to check a set of row ids.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.LongPredicate;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Most index state (stream, transaction, counters, compaction baselines) is read and changed while
 * indexFileLock is held; the dictionary fields are volatile because compaction replaces them as
 * whole objects.
 */
public final class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Replaced by a new empty set after every successful compaction rather than being cleared in
     * place.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();

    /**
     * Starts at YEAR1900 and is stored in the dictionary on close; compaction stores the value it
     * read before it rescanned.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;

    /** To monitor added and removed rows */
    private final RowIdSet rowIds = new RowIdSet();

    /** Keep track of how many rows have been written to the index without dictionaries so we can decide whether
        compression is necessary */
    private final AtomicInteger flushedRowsIndexFileCount = new AtomicInteger();

    /** The unique periods */
    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = new ConcurrentExtendOnlyHashSet(Period.clasz);

    /** The unique task run id prefixes */
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = Clasz.strings.newUniqueList(0);

    /** The unique module instance ids */
    private volatile UniqueList<String> uniqueModuleInstanceIds = Clasz.strings.newUniqueList(0);

    /**
     * Replaced on compaction and then handed to ensembles, so the two always refer to the same
     * list after a compact.
     */
    private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList();

    /**
     * Receives the compacted ensemble member lists through setEnsembleMemberLists.
     */
    private final Ensembles ensembles;

    /** The database to fetch blobs from */
    private final ExtendedDataSource dataSource;

    /**
     * Compared with the database value by both validateSchemaModificationTime methods, and also
     * passed into the header of each compacted index file.
     */
    private final long schemaModificationTime;

    /**
     * Runs the chunked continue scan in validateIndex; the same executor is also handed to the
     * search call.
     */
    private final ThreadPoolExecutor continueScanExecutorService;

    /** Utility to split rows over multiple threads */
    private final RowSetChunker rowSetChunker;

    /** Whether the initial scan has finished */
    private boolean initialScanFinished = false;

    /**
     * Appended to through rowIndexOutputStream, replaced by a move after compaction, and truncated
     * to rowIndexFileSize on a close with few flushed rows.
     */
    private final File indexFile;

    /**
     * Cache file that remainInBytesCache prunes, clearArchiveIntegrationGrids removes from and the
     * clear method empties; its size is reported through getBytesFileSize.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    /**
     * Keyed by row id; remainInBytesCache drops every entry whose key is not in the referenced
     * set.
     */
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    /**
     * One cache per segment; only clearMemoryCache touches these, so remainInBytesCache leaves
     * them as they are.
     */
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;

    /** The unflushed row index 'file' */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();
    /**
     * flushRowIndexFile asserts that the current thread holds this lock; compactIndexFiles and
     * closeIndexFile take it, and the opportunistic flush only tries it.
     */
    private final AutoLock indexFileLock = new AutoLock("indexFile");
    /**
     * When this is still non-null after the stream is closed, closeIndexFile stops before it
     * truncates or writes dictionaries.
     */
    @Nullable private Transaction rowIndexTransaction = null;
    /**
     * Null while the index is closed and during the rewrite inside compactIndexFiles;
     * closeIndexFile treats null as already closed.
     */
    @Nullable private FastBufferedOutputStream rowIndexOutputStream = null;

    /** Row counts per time series group index */
    private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
    /**
     * closeIndexFile truncates to this length when few rows were flushed; compactIndexFiles sets
     * it to the compacted file length.
     */
    private long rowIndexFileSize = 0;
    /**
     * Zero makes isCompactIndexFilesRequired return false; set to the compacted row count after a
     * rewrite.
     */
    private final AtomicInteger indexedRowsCount = new AtomicInteger();
    /**
     * Written into the dictionary and set equal to the row count after compaction, when every row
     * has just been recompressed.
     */
    private int compressedRowCount = 0;
    /**
     * Baseline for the growth test in isCompactIndexFilesRequired; set to the new file length on
     * each compact.
     */
    private long indexFileSizeAfterLastCompact = 0;
    /**
     * Number of non-zero time series group counts right after the last compact, used as the
     * baseline for the group-growth test.
     */
    private volatile int indexFileGroupCountAfterLastCompact = 0;
    /**
     * Server time of the last compact; isCompactIndexFilesRequired refuses a new compact within
     * one hour of it.
     */
    private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;

    /**
     * One queued index entry; flushRowIndexFile and compaction serialize it through the static
     * appendRowIndexFile using the current dictionaries.
     */
    private record RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId, Ensemble ensembleMembers, Period period,
                               long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor) {}

    /**
     * Called once for each row found by an index scan or database search; it may throw, which
     * aborts that scan.
     */
    private interface InternalScanCallBack {
        void found(long rowId,
                   TimeSeriesGroup timeSeriesGroup,
                   @Nullable String moduleInstanceId,
                   Ensemble ensembleMembers,
                   Period period,
                   long externalForecastTime,
                   SystemActivityDescriptor systemActivityDescriptor,
                   TaskRunDescriptor taskRunDescriptor,
                   ModifierDescriptor modifierDescriptor) throws Exception;
    }

    /**
     * Selects the kind of row query run by the searches; validateIndex uses CONTINUE_SCAN.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN
    }

    /**
     * Runs uninterruptibly so that a thread interrupt cannot leave a half-written index; it
     * returns at once when the stream is already null, which makes a second call harmless. It
     * flushes queued rows before the stream is closed, so none of them are lost.
     */
    private void closeIndexFile() throws Exception {
        try (UncheckedAutoCloseable ignored = ThreadUtils.uninterruptible()) {
            try (AutoLock ignored2 = indexFileLock.lock()) {
                if (rowIndexOutputStream == null) return;
                flushRowIndexFile();
                CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
                rowIndexOutputStream = null;

                // We're done when roll back is pending
                if (rowIndexTransaction != null) return;

                // do not write the dictionaries when there are only a few flushed rows, just truncate the file
                if (flushedRowsIndexFileCount.get() <= 1000) {
                    // With at most 1000 rows flushed since the last compact (the counter is reset
                    // there), the file is cut back to rowIndexFileSize instead of getting
                    // dictionaries; with 1001 or more, the current dictionaries, counts and the
                    // actual file length are written together with the compaction baselines.
                    FileUtils.truncate(indexFile, rowIndexFileSize);
                } else createDictionaryFile(
                        uniquePeriods,
                        uniqueTaskRunIdPrefixes,
                        uniqueModuleInstanceIds,
                        uniqueEnsembleMemberLists,
                        lastScanTime,
                        rowIndexCounts,
                        indexedRowsCount.get(),
                        compressedRowCount,
                        CacheFileUtils.getFileLength(indexFile),
                        indexFileSizeAfterLastCompact,
                        indexFileGroupCountAfterLastCompact,
                        lastCompactIndexFilesTime);
            }
        }
    }

    /**
     * Throws IllegalStateException until the initial scan has finished. Example: a 10 MB file with
     * an 8 MB baseline grew 2 MB, which is not above 0x200000, so the growth test fails; a 10 MB
     * file with a 6 MB baseline grew 4 MB, above 2 MB and above 10/4 = 2.5 MB, so it returns true.
     */
    @Override
    public boolean isCompactIndexFilesRequired() {
        ExceptionUtils.illegalStateWhen(!initialScanFinished, "!initialScanFinished");
        // 3600000 ms is one hour; inside that window no compaction is requested whatever the
        // growth.
        if (System.currentTimeMillis() - lastCompactIndexFilesTime < 3600000L) return false;
        if (indexedRowsCount.get() == 0) return false;

        // if the index fileSize has grown more than 2MB since last compressed fileSize and more than 25 % decrease is possible, we need to compact
        final long fileSize = indexFile.length();
        final long growth = fileSize - indexFileSizeAfterLastCompact;
        if (growth > 0x200000 && growth > fileSize / 4) return true;

        // Counts the groups that have at least one indexed row.
        final int groups = rowIndexCounts.countNonZero();

        // compact as well when many time series groups were added since the last compact
        if (groups - indexFileGroupCountAfterLastCompact > 100) {
            // Compares byte growth with a quarter of the group count; for example, 400 groups
            // against a baseline of 250 pass the 100 test, and then any growth above 100 bytes
            // returns true.
            return growth > groups / 4;
        }

        return false;
    }

    @Override
    public long getLastCompactIndexFilesTime() {
        return lastCompactIndexFilesTime;
    }

    /** Rewrites the index file so that it only contains the referenced rows that are present in the database */
    @Override
    public RowIdSet compactIndexFiles(TaskRunDescriptors taskRunDescriptors) throws Exception {
        // Same precondition as isCompactIndexFilesRequired; the returned set holds the database
        // row ids plus the ids still queued for flushing.
        ExceptionUtils.illegalStateWhen(!initialScanFinished, "!initialScanFinished");

        final RowIdSet seenRowIds = new RowIdSet();
        final RowIdSet duplicateRowIds = new RowIdSet();
        final RowIdSet referencedRowIds;

        try (AutoLock ignored2 = indexFileLock.lock()) {
            // Read before the flush and the rescan so that the new dictionary stores the scan time
            // as it was when compaction started.
            final long roughLastScanTime = lastScanTime;
            // Flushing first puts every queued row into the old file, so the rescan below sees it.
            flushRowIndexFile();

            // create referenced row Ids
            referencedRowIds = new RowIdSet();
            // The database row ids found here decide which old index rows survive;
            // scanRowIndexFile receives them as its filter.
            findDatabaseRowIds(referencedRowIds);

            // create the temporary file
            final File file = new File(indexFile + ".tmp");
            boolean ok = false;
            try {
                // close and reopen after the compact
                CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
                rowIndexOutputStream = null;

                // start with empty metadata objects
                final ConcurrentExtendOnlyHashSet<Period> compactUniquePeriods = new ConcurrentExtendOnlyHashSet<>(Period.clasz);
                final UniqueList<String> compactUniqueTaskRunIdPrefixes = Clasz.strings.newUniqueList(uniqueTaskRunIdPrefixes.size());
                final UniqueList<String> compactUniqueModuleInstanceIds = Clasz.strings.newUniqueList(uniqueModuleInstanceIds.size());
                final UniqueList<Ensemble> compactUniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList(uniqueEnsembleMemberLists.size());
                final SparseIntArray compactRowIndexCounts = Clasz.ints.newSparseArray(rowIndexCounts.length());

                // write the index file for all referenced row Ids
                try (
                        Transaction transaction = new Transaction();
                        FastBufferedOutputStream compressedOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, file, transaction,
                                "TimeSeriesTableCache", "8.1", schemaModificationTime)) {

                    // Each surviving row of the old index is re-appended to the compressed output;
                    // seenRowIds catches a row id that occurs twice, and only its first occurrence
                    // is written.
                    scanRowIndexFile((rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor, modifierDescriptor) ->
                            compactIndexAppendRowIndexFile(compressedOutputStream,
                                    compactUniquePeriods,
                                    compactUniqueTaskRunIdPrefixes,
                                    compactUniqueModuleInstanceIds,
                                    compactUniqueEnsembleMemberLists,
                                    compactRowIndexCounts,
                                    rowId,
                                    timeSeriesGroup,
                                    moduleInstanceId,
                                    ensembleMembers,
                                    period,
                                    externalForecastTime,
                                    systemActivityDescriptor,
                                    taskRunDescriptor,
                                    seenRowIds,
                                    duplicateRowIds),
                        taskRunDescriptors,
                        referencedRowIds);

                    // Commit happens only after the whole scan; an exception skips it, leaves ok
                    // false and removes the temporary file.
                    transaction.commit();
                }
                if (!duplicateRowIds.isEmpty()) {
                    log.warn("%d duplicate row ids removed from index", duplicateRowIds.size());
                }

                // create dictionaries and move
                final int groupCount = compactRowIndexCounts.countNonZero();
                final int rowCount = compactRowIndexCounts.sum();
                final long indexFileLength = CacheFileUtils.getFileLength(file);
                final long currentTime = dataSource.getLocal().getCurrentServerTime();
                createDictionaryFile(
                        compactUniquePeriods,
                        compactUniqueTaskRunIdPrefixes,
                        compactUniqueModuleInstanceIds,
                        compactUniqueEnsembleMemberLists,
                        roughLastScanTime,
                        compactRowIndexCounts,
                        rowCount, rowCount,
                        indexFileLength,
                        indexFileLength,
                        groupCount,
                        currentTime);
                // The index is replaced only after the dictionary has been written, so a failure
                // before this line leaves the old index in place.
                FileUtils.move(file, indexFile, StandardCopyOption.REPLACE_EXISTING);

                // update the containers with the new index
                uniqueTaskRunIdPrefixes = compactUniqueTaskRunIdPrefixes;
                uniqueModuleInstanceIds = compactUniqueModuleInstanceIds;
                uniqueEnsembleMemberLists = compactUniqueEnsembleMemberLists;
                ensembles.setEnsembleMemberLists(uniqueEnsembleMemberLists);
                uniquePeriods = compactUniquePeriods;
                missingBlobs = new RowIdSet();
                indexedRowsCount.set(rowCount);
                compressedRowCount = rowCount;
                rowIndexCounts = compactRowIndexCounts;
                indexFileSizeAfterLastCompact = indexFileLength;
                rowIndexFileSize = indexFileLength;
                // Resetting to zero restarts the 1000-row threshold that closeIndexFile uses to
                // choose between truncating and writing dictionaries.
                flushedRowsIndexFileCount.set(0);
                lastCompactIndexFilesTime = currentTime;

                // keep the not yet flushed rows referenced
                for (RowIndexRow rowIndexRow : unflushedRowIndexRows) {
                    referencedRowIds.add(rowIndexRow.rowId);
                }

                // remove the not reachable rows in memory
                synchronized (rowIds) {
                    // Only non-negative ids that are no longer referenced are removed; negative
                    // ids stay untouched.
                    rowIds.removeAll((LongPredicate) id -> id >= 0 && !referencedRowIds.contains(id));
                    // ok becomes true only after every field has been swapped, so the finally
                    // block deletes the temporary file on any earlier failure.
                    ok = true;
                }
            } finally {
                if (!ok) {
                    FileUtils.deleteIfExists(file);
                }
                // The finally block always reopens the current index file for appending, so later
                // flushes have a stream even after a failed compaction.
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
            }
        }

        return referencedRowIds;
    }

    @Override
    public long getLastScanTime() {
        return lastScanTime;
    }

    @Override
    public long getCurrentTime() throws Exception {
        return dataSource.getLocal().getCurrentServerTime();
    }

    @Override
    public void validateSchemaModificationTime() throws Exception {
        // A mismatch throws Error rather than an Exception, so ordinary exception handlers do not
        // swallow it.
        if (schemaModificationTime != FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal())) {
            throw new Error("Schema modification time is changed, restart of FEWS is required");
        }
    }

    /**
     * Same check as the public method, but against a connection the caller already holds.
     */
    private void validateSchemaModificationTime(ExtendedConnection c) throws Exception {
        if (schemaModificationTime != FewsSqlUtils.getSchemaModificationTime(c)) {
            throw new Error("Schema modification time is changed, restart of FEWS is required");
        }
    }

    /**
     * Called for every row of the old index during compaction. The severalTimeSeriesGroupRowIds
     * set is the shared seenRowIds, and adding a row id to it decides both the first-occurrence
     * bookkeeping and whether the row is written. The counts are kept per time series group index
     * in the new counts array.
     */
    private static void compactIndexAppendRowIndexFile(
            FastBufferedOutputStream outputStream,
            ConcurrentExtendOnlyHashSet<Period> uniquePeriods,
            UniqueList<String> uniqueTaskRunIdPrefixes,
            UniqueList<String> uniqueModuleInstanceIds,
            UniqueList<Ensemble> uniqueEnsembleMemberLists,
            SparseIntArray timeSeriesGroupIndexCounts,
            long rowId,
            TimeSeriesGroup timeSeriesGroup,
            @Nullable String moduleInstanceId,
            Ensemble ensembleMembers,
            Period period,
            long externalForecastTime,
            SystemActivityDescriptor systemActivityDescriptor,
            TaskRunDescriptor taskRunDescriptor,
            RowIdSet severalTimeSeriesGroupRowIds,
            RowIdSet duplicateRowIds)
            throws Exception {

        // Task run descriptor bookkeeping, the file write and the group count are limited to the
        // first occurrence. The other descriptor marks run for every scanned row.
        if (!taskRunDescriptor.isNone() && !severalTimeSeriesGroupRowIds.contains(rowId)) {
            taskRunDescriptor.addTimeSeriesOutputPeriod(period);
            taskRunDescriptor.incrementTimeSeriesBlobCount();
            taskRunDescriptor.markLocallyPersistentAvailable(timeSeriesGroup);
        }

        // Only external historical groups that are scalar or sample set this extra mark.
        if ( timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_HISTORICAL &&
             timeSeriesGroup.isScalarOrSample())
            systemActivityDescriptor.markExternalHistoricalScalarOrSampleTimeSeriesLocallyAvailable();

        // Modifier groups never mark the activity descriptor as having locally available time
        // series.
        if (!timeSeriesGroup.isModifier()) {
            systemActivityDescriptor.markTimeSeriesLocallyAvailable();
        }

        // a row id that was already written is only recorded as duplicate
        if (!severalTimeSeriesGroupRowIds.add(rowId)) {
            duplicateRowIds.add(rowId);
        } else {
            appendRowIndexFile(
                    outputStream,
                    new RowIndexRow(rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor),
                    uniquePeriods,
                    uniqueTaskRunIdPrefixes,
                    uniqueModuleInstanceIds,
                    uniqueEnsembleMemberLists);

            // increment count
            timeSeriesGroupIndexCounts.increment(timeSeriesGroup.getIndex());
        }
    }

    @Override
    public boolean validateIndex(TaskRunDescriptors taskRunDescriptors,
                                 ModifierDescriptors modifierDescriptors,
                                 AutoLock continueScanLock,
                                 AutoLock synchIdLock,
                                 int expectedRowCount,
                                 RowIdSet oldReferencedRowIds,
                                 long toleranceTime,
                                 boolean integratingArchive)
            throws Exception {

        // An empty set means there is nothing to check, so validation passes without any database
        // query.
        if (oldReferencedRowIds.isEmpty()) {
            // no error
            return true;
        }

        /////////////////////////////////////////////////////////////////////////////////////////////
        // Scan the database to see how many of the given rows are there
        /////////////////////////////////////////////////////////////////////////////////////////////

        final int expectedMissingRowCount = expectedRowCount - oldReferencedRowIds.size();
        // Single-element arrays let the scan lambda update results that are read after the search
        // returns.
        final int[] missingRowCount = new int[1];
        final long[] missingRowId = new long[]{-1};
        final int[] missingModifierRowCount = new int[1];
        final SystemActivityDescriptor[] missingSystemActivityDescriptor = new SystemActivityDescriptor[1];
        final TimeSeriesGroup[] missingTimeSeriesGroup = new TimeSeriesGroup[1];
        final InternalScanCallBack scanCallBack = (rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor, modifierDescriptor) -> {
            if (!oldReferencedRowIds.contains(rowId)) return; // ignore this row
            // Post-increment returns the old value, so only the first counted row (count 0)
            // records its id, group and activity descriptor.
            int count = missingRowCount[0]++;
            if (timeSeriesGroup.isModifier()) missingModifierRowCount[0]++;
            if (count > 0) return;
            missingSystemActivityDescriptor[0] = systemActivityDescriptor;
            missingRowId[0] = rowId;
            missingTimeSeriesGroup[0] = timeSeriesGroup;
        };

        // Determine the chunks for the continue scan.
        final RowSetChunker continueScanRowSetChunker = new RowSetChunker(continueScanExecutorService, dataSource.getLocal(), rowSetChunker.getMetaData(), rowSetChunker.getFilter(), rowIds, false);
        continueScanRowSetChunker.chunk(null, oldReferencedRowIds);
        LongRange[] rowIdRanges = continueScanRowSetChunker.toRowIdRanges();
        long[][] chunkRowIds = continueScanRowSetChunker.toChunkRowIds();
        int[] chunkRowCounts = continueScanRowSetChunker.toChunkRowCounts();
        // When integrating an archive there is no upper bound; otherwise the bound is
        // toleranceTime minus the data source tolerance, e.g. 10,000,000 minus 60,000 gives
        // 9,940,000.
        long toLocalAvailableTime = (integratingArchive) ? Long.MAX_VALUE : toleranceTime - dataSource.getLocal().getToleranceMillis();
        // The lower time bound is Long.MIN_VALUE, so only the upper bound limits which rows are
        // searched.
        multiThreadedSearchRows(
                null,
                rowIdRanges,
                chunkRowIds,
                chunkRowCounts,
                Query.CONTINUE_SCAN,
                null,
                scanCallBack,
                taskRunDescriptors,
                modifierDescriptors,
                Long.MIN_VALUE,
                toLocalAvailableTime,
                false,
                continueScanExecutorService,
                continueScanLock,
                synchIdLock);

        /////////////////////////////////////////////////////////////////////////////////////////////
        // Provide error of validation
        /////////////////////////////////////////////////////////////////////////////////////////////
        if (missingRowCount[0] == 0) {
            return true;
        }

        // The message says "modifier rows" only when every counted row belongs to a modifier
        // group.
        final String extraInfo = (missingModifierRowCount[0] == missingRowCount[0]) ? "modifier rows" : "rows";
        log.error("DataStore.Error: %d of %d database time series %s are missing in the index (first missing global row id %d, task run id %s, [localModificationTime][localAvailableTime] %tc), %s",
                missingRowCount[0],
                expectedMissingRowCount + missingRowCount[0],
                extraInfo,
                missingRowId[0],
                missingSystemActivityDescriptor[0],
                getLocalModificationTime(missingRowId[0]),
                missingTimeSeriesGroup[0]);

        return false;
    }

    /**
     * Returns Long.MIN_VALUE both when no row matches (the default passed to parseSingleRow) and
     * when the query throws SQLException, which is logged.
     */
    private long getLocalModificationTime(long rowId) {
        try {
            return dataSource.getLocal().parseSingleRow("SELECT [localModificationTime][localAvailableTime] FROM TimeSeries WHERE [globalRowId][localIntId]=?",
                    (ExtendedPreparedStatement ps) -> setRowIdParameter(rowId, ps),
                    TimeSeriesTable::readLocalModificationTime,
                    Long.MIN_VALUE);
        } catch (SQLException e) {
            log.error(e);
            return Long.MIN_VALUE;
        }
    }

    @Override
    public void remainInBytesCache(RowIdSet referencedRowIds) {
        // The cache file is pruned to the referenced ids first; the memory cache is then pruned
        // through its iterator so entries can be removed during the walk.
        directDatabaseAndArchiveIntegrationCacheFile.remain(referencedRowIds);
        final Iterator<LongMap.Entry<byte[][]>> it = bytesMemoryCache.entryIterator();
        while (it.hasNext()) {
            final LongMap.Entry<byte[][]> entry = it.next();
            if (!referencedRowIds.contains(entry.getKey())) {
                it.remove();
            }
        }
    }

    @Override
    public long getDirectDatabaseAndArchiveIntegrationCacheFileSize() {
        return directDatabaseAndArchiveIntegrationCacheFile.getBytesFileSize();
    }

    @Override
    public void clearMemoryCache() {
        // Clear the fully loaded bytes cache
        bytesMemoryCache.clear();

        // Clear the bytes single segment
        ObjectArrayUtils.forEach(bytesSegmentsMemoryCache, cache -> cache.clear());
    }

    @Override
    public void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws Exception {
        directDatabaseAndArchiveIntegrationCacheFile.clear();
    }

    @Override
    public void clearArchiveIntegrationGrids(RowIdSet referencedRowIds) {
        directDatabaseAndArchiveIntegrationCacheFile.remove(referencedRowIds);
    }

    /** Update synchLevel of the given time series blobs */
    @Override
    public void updateSynchLevel(TimeSeriesBlob[] flushBlobs, int flushBlobOffset) throws Exception {
        // The parameter helper is passed the blobs and the offset to start at.
        dataSource.execute("UPDATE TimeSeries SET synchLevel = ? WHERE [globalRowId][localIntId]=?",
                (Consumer<ExtendedPreparedStatement>) ps -> setSynchLevelParameters(flushBlobs, flushBlobOffset, ps));
    }

    @Override
    public void appendRowIndexFile(TimeSeriesBlob[] blobs) throws Exception {
        // Only blobs with no modifier, or with a committed modifier whose synch level equals the
        // blob's, are queued; uncommitted modifier blobs are skipped without a message and a synch
        // level mismatch is logged.
        for (TimeSeriesBlob blob : blobs) {
            final ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
            if (modifierDescriptor.isNone() || modifierDescriptor.isCommitted()) {
                if (modifierDescriptor.isNone() || modifierDescriptor.getSynchLevel() == blob.getSynchLevel()) {
                    // all row id's must be known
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
                } else {
                    log.error(
                            "Program error. Synch level %s of modifier descriptor and synch level %s of time series blob should be the same. %s",
                            modifierDescriptor.getSynchLevel(),
                            blob.getSynchLevel(),
                            modifierDescriptor);
                }
            }
        }
        // Queued rows are written here only when the queue is long enough and the lock is free;
        // otherwise they wait for a later flush.
        flushRowIndexFileWhenNeededAndPossible();
    }

    private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
        // More than 100 queued rows are needed; with exactly 100 nothing is flushed.
        if (unflushedRowIndexRows.size() <= 100) return;
        try(AutoLock ignored = indexFileLock.tryLock()) {
            // tryLock yields null when another thread holds the lock, and then the rows stay
            // queued.
            if (ignored == null) return;
            flushRowIndexFile();
        }
    }

    /**
     * Drains the whole queue, including rows added by other threads while it runs. Rows whose
     * group has been removed are dropped and not counted, and the work is uninterruptible so a row
     * is never half written.
     */
    private void flushRowIndexFile() throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        assert rowIndexOutputStream != null;
        try (UncheckedAutoCloseable ignored = ThreadUtils.uninterruptible()) {
            for (RowIndexRow row; ; ) { // write all
                if ((row = unflushedRowIndexRows.poll()) == null) break;
                if (row.timeSeriesGroup.isRemoved()) continue;
                appendRowIndexFile(
                        rowIndexOutputStream,
                        row,
                        uniquePeriods,
                        uniqueTaskRunIdPrefixes,
                        uniqueModuleInstanceIds,
                        uniqueEnsembleMemberLists);

                // Both counters grow only for rows actually written: the per-group counts go into
                // the dictionary, and the flushed count drives the close decision.
                incrementRowIndexCounts(row.timeSeriesGroup);
                flushedRowsIndexFileCount.getAndIncrement();
            }
        }
    }

    @Override
    public String toString() {
        return dataSource + ":TimeSeriesTable";
    }

    /**
     * Reads a count followed by that many start/end long pairs; the i-th pair gets index i, so the
     * read order defines each period's index.
     */
    private static ConcurrentExtendOnlyHashSet<Period> readUniquePeriods(FastBufferedInputStream inputStream) throws IOException {
        int count = inputStream.readInt();
        final ConcurrentExtendOnlyHashSet<Period> result = new ConcurrentExtendOnlyHashSet<>(Period.clasz);
        for (int i = 0; i < count; ++i) {
            long startTime = inputStream.readLong();
            long endTime = inputStream.readLong();
            result.extend(new Period(startTime, endTime, i));
        }
        return result;
    }

    /**
     * Writes the count and then start/end pairs in array order, the layout that readUniquePeriods
     * reads back, where position i becomes index i.
     */
    private static void writePeriodPool(FastBufferedOutputStream outputStream, ConcurrentExtendOnlyHashSet<Period> uniquePeriods) throws IOException {
        // the set has indexes assigned in random order by multiple threads, so we cannot stream the unique periods
        final Period[] all = new Period[uniquePeriods.size()];
        uniquePeriods.forEach((period) -> addPeriodToArray(all, period));
        outputStream.writeInt(all.length);
        for (final Period period : all) {
            outputStream.writeLong(period.getStartTime());
            outputStream.writeLong(period.getEndTime());
        }
    }

    @Override
    public void findModifierRowIds(ModifierDescriptor modifierDescriptor, RowIdSet modifierRowIds) throws Exception {
        // The helper fills the creator task run and modifier parameters from the descriptor and
        // adds every matching row id to modifierRowIds.
        dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE creatorTaskRunId = ? AND modifierId = ?",
                (Consumer<ExtendedPreparedStatement>) ps -> addModifierRowIds(modifierDescriptor, modifierRowIds, ps));
    }

    @Override
    public void findLocalModificationPeriodRowIds(Period localModificationTimePeriod, RowIdSet rowIds) throws Exception {
        // Period.NEVER returns without querying and leaves rowIds unchanged; otherwise BETWEEN
        // includes both ends of the period.
        if (localModificationTimePeriod == Period.NEVER) return;
        dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE [localModificationTime][localAvailableTime] BETWEEN ? AND ?",
                (Consumer<ExtendedPreparedStatement>) ps -> addLocalModificationPeriodRowIds(localModificationTimePeriod, rowIds, ps));
    }

    @Override
    public void findLocalModificationPeriodRowIdsForManual(Period localModificationTimePeriod, RowIdSet rowIds) throws Exception {
        if (localModificationTimePeriod == Period.NEVER) return;
        // Same query as findLocalModificationPeriodRowIds, limited to rows whose synchLevel is 5.
        dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE synchLevel = 5 AND [localModificationTime][localAvailableTime] BETWEEN ? AND ?",
                (Consumer<ExtendedPreparedStatement>) ps -> addLocalModificationPeriodRowIdsForManual(localModificationTimePeriod, rowIds, ps));
    }
}

/*
 * Maintains a local index of the rows of the database TimeSeries table and reports each row to a
 * ScanCallBack. On the first continueScan it reads the dictionary file and the index file under
 * indexFileLock and the schema lock, then scans the database on several threads for rows changed
 * since the last scan time. Rows found in the database are queued in unflushedRowIndexRows for
 * appending to the index file, and their ids join the shared rowIds set, which is guarded by
 * synchronizing on it. After the first scan, or after the index file was truncated, pending rows
 * are flushed, the index stream is closed, the dictionary file is rewritten and the index file is
 * reopened for append.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {

    private static final Logger log = LogManager.getLogger();
    /**
     * Precision of the single column left after filtering the TimeSeries metadata, read on the
     * first scan; -1 until then.
     */
    private volatile int maxIdUtfLength = -1;
    /**
     * Set on the first scan from the nullability of the filtered column.
     */
    private volatile boolean ensembleMemberIdNullable = false;
    private volatile boolean blobNullable = false;

    /**
     * Ids of rows to be treated as missing; a database scan that finds such a row again removes it
     * here, under a lock on this set.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();
    /**
     * YEAR1900 means no scan has completed; continueScan then treats the call as a first scan, and
     * clearIndexAndCacheFiles resets the value to this.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen by the last completed database scan; an equal value lets
     * continueScanDatabase skip the scan.
     */
    private long modificationTime = DateUtils.YEAR1900;

    // synchronization on rowIds is needed because of multi threaded scans
    private final RowIdSet rowIds = new RowIdSet();

    /**
     * The index file stores positions in these dictionaries instead of values: periods as an int,
     * module instance ids as an unsigned short, task run id prefixes and ensemble lists as
     * compressed ints.
     */
    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = new ConcurrentExtendOnlyHashSet<>(Period.clasz);
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = Clasz.strings.newUniqueList(0);
    private volatile UniqueList<String> uniqueModuleInstanceIds = Clasz.strings.newUniqueList(0);
    private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList();

    /**
     * Index rows refer to a group by its position in toArray(), so that order must match the one
     * used when the rows were written.
     */
    private final TimeSeriesGroups timeSeriesGroups;
    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;

    /**
     * Runs the chunks of a database scan in parallel.
     */
    private final ThreadPoolExecutor continueScanExecutorService;

    /**
     * Splits the ids of changed rows into chunks and ranges that multiThreadedSearchRows
     * distributes over the threads.
     */
    private final RowSetChunker rowSetChunker;
    private volatile boolean eventDispatchRequestRunning = false;
    /**
     * Set only after a database scan step completes, so a failed first call repeats the metadata
     * read and the index file scan on the next call.
     */
    private boolean initialScanFinished = false;
    /**
     * Number of rows to read during the initial scan, reset to 0 after every database scan.
     */
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);

    /**
     * The index file and the dictionary file are deleted together; the dictionary holds what is
     * needed to decode the index file.
     */
    private final File indexFile;
    private final File dictionaryFile;
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    private volatile boolean closed = false;

    /**
     * Rows found by scanner threads wait here until they are written to the index file; a
     * concurrent queue is used because several threads add to it.
     */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<RowIndexRow>();
    /**
     * Must be held while the index stream is opened, read, flushed or closed; when both locks are
     * taken, this one is acquired before the schema lock.
     */
    private final AutoLock indexFileLock = new AutoLock("indexFile");

    /**
     * Non-null only while a newly created compressed index file is open, set back to null when
     * that stream is closed.
     */
    @Nullable
    private Transaction rowIndexTransaction = null;
    @Nullable
    private FastBufferedOutputStream rowIndexOutputStream = null;
    /**
     * The number of its non-zero entries is stored as indexFileGroupCountAfterLastCompact.
     */
    private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
    /**
     * Length of the index file at the moment the stream was reopened for append.
     */
    private long rowIndexFileSize = 0;
    /**
     * Total rows in the index file; rows from compressedRowCount up to this count are stored
     * uncompressed.
     */
    private final AtomicInteger indexedRowsCount = new AtomicInteger();

    /**
     * Rows in the compressed leading part of the index file, e.g. 1000 compressed and 1200 indexed
     * means 200 plain rows follow the compressed part.
     */
    private int compressedRowCount = 0;
    /**
     * Byte length of the compressed part; after reading the compressed rows, the outer stream must
     * have read exactly this many bytes.
     */
    private long indexFileSizeAfterLastCompact = 0;

    /**
     * When true, the next continueScan rewrites the dictionary and reopens the index stream just
     * as a first scan does, then clears the flag.
     */
    private boolean rowIndexFileTruncated = false;
    private volatile int indexFileGroupCountAfterLastCompact = 0;
    private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;
    /**
     * If last scan in pool read a row from archive that had no foreign key to
     * master table(s) referenced in time series. If so another scan on all rows
     * should be done even when the (local) table modification time is not
     * changed.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * True only while the current continueScan is a first scan.
     */
    private boolean logNewIndexFiles = false;

    /**
     * A row waiting for the index file; it carries no task run or modifier descriptor because only
     * rows without a modifier, or with a committed one, are queued.
     */
    private record RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId, Ensemble ensembleMembers, Period period,
                               long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor) {}

    /**
     * Like ScanCallBack.found but also receives the modifier descriptor; the index file scan and
     * the database scan both report through it.
     */
    private interface InternalScanCallBack {
        void found(long localRowId, TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId, Ensemble ensembleMembers, Period period, long externalForecastTime,
                   SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, ModifierDescriptor modifierDescriptor)
                throws Exception;
    }

    /**
     * Selects the query that multiThreadedSearchRows runs; continueScanDatabase uses
     * CONTINUE_SCAN.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN
    }

    private void deleteIndexFiles() throws Exception {
        FileUtils.deleteIfExists(dictionaryFile);
        FileUtils.deleteIfExists(indexFile);
    }

    @Override
    public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
        return directDatabaseAndArchiveIntegrationCacheFile.getClearCount();
    }

    @Override
    public void setEventDispatchRequestRunning(final boolean eventDispatchRequestRunning) {
        this.eventDispatchRequestRunning = eventDispatchRequestRunning;
    }

    @Override
    public void allocateConnectionsToCurrentThread() throws Exception {
        assert !ThreadUtils.isEventDispatchThread();
        dataSource.getLocal().allocateConnectionsToCurrentThread(1, false, "read time series");
    }

    /**
     * Reports known rows to back, either for one task run or, when taskRunDescriptor is none, from
     * the index file and then from the database. The parameter lastScanTime is the new scan time,
     * which is stored in the field only after the database scan succeeds.
     */
    @Override
    public void continueScan(final TaskRunDescriptors descriptors, final ModifierDescriptors modifierDescriptors, final TaskRunDescriptor taskRunDescriptor, final ScanCallBack back,
                             final AutoLock schema, final AutoLock dbColOrder, final long lastScanTime, final boolean fullScan) throws Exception {

        Arguments.require.notNull(descriptors).notNull(back);
        // Scanning on the event dispatch thread is allowed only for an embedded database.
        ExceptionUtils.illegalStateWhen(!dataSource.getLocal().isEmbedded() && ThreadUtils.isEventDispatchThread(),
                        "!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread(), refresh is not allowed from EDT");

        ensureOpen();
        // A real task run descriptor bypasses both the index file and the database scan of all
        // rows.
        if (!taskRunDescriptor.isNone()) {
            scanMultiPartitionTemporary(descriptors, modifierDescriptors, taskRunDescriptor, back, schema);
            return;
        }

        final ElapsedTime time = ElapsedTime.start();
        boolean finishedStep = false;
        try {
            // the first time this method is called the index files are opened and scanned
            if (!initialScanFinished) {
                // The filters below keep one column each, so the column index is 1.
                final MemoryResultSetMetaData tableMetaData = dataSource.getTableMetaData("TimeSeries");
                setSegmentedBlobAndGzSupportedForUnitTest(FewsSqlUtils.is201902OrNewerDatabase(dataSource));

                maxIdUtfLength = tableMetaData.filterForColumnLabel(columnLabel -> _lambda$continueScan$5((String) columnLabel)).getPrecision(1);
                ensembleMemberIdNullable = tableMetaData.filterForColumnLabel(columnLabel -> _lambda$continueScan$6((String) columnLabel)).isNullable(1) == ResultSetMetaData.columnNullable;
                blobNullable = tableMetaData.filterForColumnLabel(columnLabel -> _lambda$continueScan$7((String) columnLabel)).isNullable(1) == ResultSetMetaData.columnNullable;

                // Index rows are reported before the database scan starts, so that scan can skip
                // them through back.exists and rowIds.
                scanIndexFilesLocked(descriptors, back, schema);
                // Rows with uncommitted modifiers are never written to the index file, so they are
                // read from the database again.
                if (modifierDescriptors.containsUncommitted())
                    scanUncommittedModifiers(descriptors, modifierDescriptors, back, schema);
            }

            // no scan time known yet, this is the first scan
            final boolean firstScan = (this.lastScanTime == DateUtils.YEAR1900);
            logNewIndexFiles = firstScan;

            // Uses the lock on the TimeSeries table and on the column order, plus the new scan
            // time; the field lastScanTime is updated inside only on success.
            continueScanDatabase(back, descriptors, modifierDescriptors, schema, dbColOrder, lastScanTime, fullScan);
            // Reached only when the database scan did not throw; the finally block uses it to mark
            // the initial scan finished.
            finishedStep = true;

            if (firstScan || rowIndexFileTruncated) {
                // The flag is cleared before the rewrite, so a failure below does not cause a
                // second rewrite on the next call.
                rowIndexFileTruncated = false;
                // Same lock order as scanIndexFilesLocked: the index file lock first, then the
                // schema lock.
                try (AutoLock ignored = indexFileLock.lock()) {
                    try (AutoLock ignored2 = schema.lock()) {
                        // write all pending rows to the index file
                        flushRowIndexFile();
                    }
                    // close the index file stream
                    CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
                    // Both references are cleared so later code never writes to the closed stream
                    // or its transaction.
                    rowIndexOutputStream = null;
                    rowIndexTransaction = null;

                    // store the original file size of the index file
                    if (firstScan) {
                        // On a first scan the whole file just written counts as the state after
                        // the last compact: its length, row count and group count become the
                        // compressed baseline.
                        indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
                        compressedRowCount = indexedRowsCount.get();
                        indexFileGroupCountAfterLastCompact = rowIndexCounts.countNonZero();
                        lastCompactIndexFilesTime = dataSource.getLocal().getCurrentServerTime();
                    }
                    // we need to create a dictionary file because the index file is edited
                    final long fileLength = CacheFileUtils.getFileLength(indexFile);
                    // The dictionary stores the value dictionaries, the scan time, the counts and
                    // the sizes that openAndScanIndexFiles needs to decode the index file on a
                    // later start.
                    createDictionaryFile(uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds, uniqueEnsembleMemberLists, this.lastScanTime, rowIndexCounts, indexedRowsCount.get(),
                            compressedRowCount, fileLength, indexFileSizeAfterLastCompact, indexFileGroupCountAfterLastCompact, lastCompactIndexFilesTime);

                    // New rows are appended after the current end, and rowIndexFileSize records
                    // that end.
                    rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
                    rowIndexFileSize = fileLength;
                }
                if (firstScan)
                    log.info("Build new time series index files  for %d rows finished in %s", rowIds.size(), time);
            }
        } finally {
            // Runs even when the flush or the dictionary write fails, as long as the database scan
            // step completed.
            if (finishedStep)
                initialScanFinished = true;
        }
    }

    /**
     * Opens the index files only once; afterwards the stream is non-null, even after a failed
     * read, because clearIndexAndCacheFiles opens a new empty file.
     */
    private void scanIndexFilesLocked(TaskRunDescriptors descriptors, ScanCallBack back, AutoLock schema) throws Exception {
        try (final AutoLock ignoredIndex = indexFileLock.lock()) {
            try (AutoLock ignored = schema.lock()) {
                if (rowIndexOutputStream == null)
                    openAndScanIndexFiles(descriptors, back);
                assert rowIndexOutputStream != null;
            }
        }
    }

    /**
     * Interruption is checked before the closed state is reported.
     */
    private void ensureOpen() {
        if (!closed)
            return;
        ThreadUtils.checkInterrupted();
        throw new IllegalStateException("closed");
    }

    @Override
    public void deallocateConnectionsFromCurrentThread() {
        assert !ThreadUtils.isEventDispatchThread();
        dataSource.getLocal().deallocateConnectionsFromCurrentThread();
    }

    /**
     * Reads the dictionary and reports every indexed row, since newRowIds is null, then opens the
     * file for append and adds all row ids to rowIds. Any failure clears the callback and the
     * files, so the database scan rebuilds the index from scratch.
     */
    private void openAndScanIndexFiles(TaskRunDescriptors descriptors, ScanCallBack back) throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        // Ids are gathered locally and added to rowIds only after the whole file has been read, so
        // a failed read leaves rowIds unchanged.
        final RowIdSet newRowIds = new RowIdSet();
        try {
            // check dictionaryFile contents
            readRowDictionaryFile();
            // check indexFile contents
            scanRowIndexFile((rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor,
                              modifierDescriptor) -> {
                // report rows that occur more than once in the index file
                if (!newRowIds.add(rowId))
                    log.error("Duplicate row %s found in index file%n%s", rowId, indexFile.getName());

                // A duplicate is logged but still reported.
                back.found(rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor);
            }, descriptors, null);
            // Appends go after the rows just read.
            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
            synchronized (rowIds){
                rowIds.addAll(newRowIds);
            }

        } catch (Exception e) {
            // Rows already reported from the failed file are withdrawn before the files are
            // cleared.
            back.clearAll();
            CacheFileUtils.handleException(e, dataSource.getLocal(), dictionaryFile);
            clearIndexAndCacheFiles();
        }
    }

    private void clearIndexAndCacheFiles() throws Exception {
        // Clears the integration cache and forgets every scanned row, so the next database scan
        // treats all rows as new.
        directDatabaseAndArchiveIntegrationCacheFile.clear();
        // With YEAR1900 the next continueScan counts as a first scan and writes a new dictionary.
        lastScanTime = DateUtils.YEAR1900;
        synchronized (rowIds){
            rowIds.clear();
        }
        // Closes any open stream before the files are deleted.
        CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, false);
        rowIndexOutputStream = null;

        resetPoolIndexFields();
        // delete dictionary and index file
        deleteIndexFiles();

        // remove unflushed rows
        unflushedRowIndexRows.clear();

        // create and open a new empty index file
        rowIndexTransaction = new Transaction();
        // The new empty file is written as a compressed stream under a fresh transaction and is
        // tagged with the schema modification time.
        rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, rowIndexTransaction, "TimeSeriesTableCache", "8.1", schemaModificationTime);
    }

    /**
     * Reads only the rows whose synchLevel is 98 and hands each result set to the lambda together
     * with the callback, the descriptors and the schema lock.
     */
    private void scanUncommittedModifiers(TaskRunDescriptors descriptors, ModifierDescriptors modifierDescriptors, ScanCallBack back, AutoLock schema) throws Exception {
        dataSource.getLocal().executeQuery("SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], synchLevel, creatorTaskRunId, " +
                "OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, " +
                "beginTime, endTime,parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, " +
                "repeatCycleId, valueType, timeSeriesType FROM TimeSeries WHERE synchLevel = 98",
                resultSet -> _lambda$scanUncommittedModifiers$10(back, descriptors, modifierDescriptors, schema, (ExtendedResultSet)resultSet));
    }

    /**
     * Runs the lambda for each decorated task run id of the descriptor's system activity, without
     * touching the index file.
     */
    private void scanMultiPartitionTemporary(TaskRunDescriptors descriptors, ModifierDescriptors modifierDescriptors, TaskRunDescriptor taskRunDescriptor, ScanCallBack back, AutoLock schema)
                    throws Exception {

        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId()
                .forEachDecorated(taskRunId -> _lambda$scanMultiPartitionTemporary$14(back, descriptors, modifierDescriptors, schema, (String) taskRunId));
    }

    // multi-threaded scan of the database for new rows
    private void continueScanDatabase(ScanCallBack back, TaskRunDescriptors descriptors, final ModifierDescriptors modifierDescriptors, AutoLock schema, AutoLock dbColOrder,
                                      final long lastScanTime, final boolean fullScan) throws Exception {
        assert !closed;
        ExceptionUtils.illegalStateWhen(!dataSource.getLocal().isEmbedded() && ThreadUtils.isEventDispatchThread(),
                        "!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread()");

        // check for modifications
        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("TimeSeries");
        // The scan is skipped when the table is unchanged since the last scan, no full scan is
        // asked for and the last scan found no missing foreign key.
        if (!lastScanForeignKeyMissing && modificationTime == tableModificationTime && !fullScan)
            return;

        // Filled by the callback and merged into rowIds only after all chunks are done.
        final RowIdSet newRows = new RowIdSet(0);
        // Runs on the scanner threads for each row that the query returns.
        final InternalScanCallBack internalScanCallBack = (rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor, modifierDescriptor) -> {
            assert rowId >= 0;
            synchronized (rowIds) {
                // Skips rows already known, for example rows read from the index file or found by
                // an earlier scan that overlaps this one.
                if (rowIds.contains(rowId)) {
                    log.debug("Row %d already scanned", rowId);
                    return;
                }
            }

            // Finding the row again means it exists, so it is taken out of missingBlobs.
            synchronized (missingBlobs) {
                if (missingBlobs.remove(rowId))
                    log.debug("Deleted row %d restored", rowId);
            }
            found(back, rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor, modifierDescriptor);
            newRows.add(rowId);
        };

        try {
            // a full scan reads all rows, otherwise the rows modified since the last scan time minus the tolerance
            final RowIdSet newRowIds = getNewRowIds(fullScan ? DateUtils.YEAR1900 : (this.lastScanTime - dataSource.getLocal().getToleranceMillis()));

            if (!initialScanFinished) {
                // Progress is tracked only during the initial scan.
                progressRowCount = newRowIds.size();
                progressRowIndex.set(0);
            }

            // Cleared so that only this scan's outcome decides whether the next call must scan
            // again.
            lastScanForeignKeyMissing = false;
            rowSetChunker.chunk(null, newRowIds);

            rowSetChunker.chunk(null, newRowIds);
            // 900000 ms is 15 minutes
            multiThreadedSearchRows(null, rowSetChunker.toRowIdRanges(), rowSetChunker.toChunkRowIds(), rowSetChunker.toChunkRowCounts(), Query.CONTINUE_SCAN, null, internalScanCallBack,
                            descriptors, modifierDescriptors, lastScanTime - 900000L, Long.MAX_VALUE, false, continueScanExecutorService, schema, dbColOrder);

            // Runs after all threads have finished.
            synchronized (rowIds){
                rowIds.addAll(newRows);
            }
            // When interrupted, the scan time and the modification time stay unchanged, so the
            // next call repeats the scan.
            ThreadUtils.checkInterrupted();
            this.lastScanTime = lastScanTime;
            modificationTime = tableModificationTime;
        } finally {
            // Progress is reset even when the scan fails.
            progressRowCount = 0;
        }
    }

    /**
     * Rows that back already knows are ignored. Rows with an uncommitted modifier are reported but
     * not queued, so they never reach the index file and must be read from the database after each
     * start.
     */
    private void found(ScanCallBack back, long localRowId, TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId, Ensemble ensembleMembers, Period period, long externalForecastTime,
            SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, ModifierDescriptor modifierDescriptor)
			throws Exception {

        if (back.exists(localRowId,timeSeriesGroup))
            return;

        // only rows without modifier or with a committed modifier are written to the index file
        if (modifierDescriptor.isNone() || modifierDescriptor.isCommitted()) {
            unflushedRowIndexRows.add(
            		new RowIndexRow(localRowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor));
            // Queued rows are written later, either here or when continueScan flushes after a
            // first scan.
            flushRowIndexFileWhenNeededAndPossible();
        }
        back.found(localRowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor);
    }

    /**
     * The index file holds compressedRowCount rows in a compressed leading part and then plain
     * rows up to indexedRowsCount. The system activity descriptor returned for each row is passed
     * as a hint to the lookup for the next row.
     */
    private void scanRowIndexFile(InternalScanCallBack back, TaskRunDescriptors descriptors, @Nullable RowIdSet newRowIds) throws Exception {
        final TimeSeriesGroup[] groups = timeSeriesGroups.toArray();
        // The periods are collected into an array so that the period index stored in each row can
        // address them directly.
        final Period[] periods = new Period[uniquePeriods.size()];
        uniquePeriods.forEach(period -> _lambda$scanRowIndexFile$16(periods, (Period) period));
        assert !ObjectArrayUtils.containsNull(periods);
        // Both loops read from this one stream: the first through the compressed wrapper, the
        // second directly.
        try (FastBufferedInputStream in = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile)) {
            SystemActivityDescriptor lastSystemActivityDescriptor = SystemActivityDescriptor.NONE;
            // the first part of the index file is compressed
            try (FastBufferedInputStream compressedIn = CacheFileUtils.createInputStreamForCompressedPart(in,
                    "TimeSeriesTableCache", schemaModificationTime, indexFileSizeAfterLastCompact)) {
                for (int i = 0; i < this.compressedRowCount; i++) {
                    lastSystemActivityDescriptor = scanIndexedRow(back, compressedIn, groups, periods, descriptors, newRowIds, lastSystemActivityDescriptor);
                }
                // The compressed part must end exactly after its last row; leftover bytes count as
                // a corrupt file.
                compressedIn.ensureEndReached();
                compressedIn.close();
                System.currentTimeMillis();
            }
            assert in.getBytesRead() == indexFileSizeAfterLastCompact;
            // rows appended after the last compact are not compressed
            for (int i = this.compressedRowCount; i < indexedRowsCount.get(); i++) {
                lastSystemActivityDescriptor = scanIndexedRow(back, in, groups, periods, descriptors, newRowIds, lastSystemActivityDescriptor);
            }
            // Bytes after the last indexed row count as a corrupt file.
            in.ensureEndReached();
        }
    }

    /**
     * Fields are read in a fixed order, and which fields are present depends on the group's flags.
     * Every field is read before a row may be skipped, so the stream stays aligned on the next
     * row.
     */
    private SystemActivityDescriptor scanIndexedRow(InternalScanCallBack back, FastBufferedInputStream in, TimeSeriesGroup[] timeSeriesGroups, Period[] uniquePeriods, TaskRunDescriptors descriptors,
            final @Nullable RowIdSet newRowIds, SystemActivityDescriptor lastSystemActivityDescriptor) throws Exception {

        final long localRowId = in.readLong();
        final TimeSeriesGroup timeSeriesGroup = readGroup(in, timeSeriesGroups);
        // An unsigned short allows up to 65536 distinct module instance ids.
        final String moduleInstanceId = timeSeriesGroup.isModuleInstance() ? uniqueModuleInstanceIds.get(in.readUnsignedShort()) : null;

        final Ensemble ensembleMembers = timeSeriesGroup.isEnsemble() ? readEnsembleMembers(in) : Ensemble.ONLY_MAIN;
        final Period period = uniquePeriods[in.readInt()];
        // Long.MIN_VALUE stands for no external forecast time.
        final long externalForecastTime = timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() ? in.readLong() : Long.MIN_VALUE;

        // The task run id is stored as three parts: a prefix index, a date int and a suffix.
        final int taskRunIdPrefixIndex = CacheFileUtils.readCompressedInt(in);
        assert taskRunIdPrefixIndex != -1;
        final String taskRunIdPrefix = uniqueTaskRunIdPrefixes.get(taskRunIdPrefixIndex);
        final int taskRunIdDateInt = in.readInt();
        final int taskRunSuffix = CacheFileUtils.readCompressedInt(in);

        // when newRowIds is given only those rows are reported
        if (newRowIds != null && !newRowIds.contains(localRowId))
            return lastSystemActivityDescriptor;

        // The previous descriptor is passed as a hint, and the descriptor returned here becomes
        // the hint for the next row.
        final SystemActivityDescriptor systemActivityDescriptor = descriptors.getSystemActivityDescriptors()
                .get(taskRunIdPrefix, taskRunIdDateInt, taskRunSuffix, lastSystemActivityDescriptor);
        // An unknown activity is skipped silently when all rows are scanned, and with a warning
        // when specific rows were asked for.
        if (systemActivityDescriptor == null) {
            if (newRowIds == null)
                return lastSystemActivityDescriptor;
            final String taskRunId = TaskRunIdDecorationUtils.getId(taskRunIdPrefix, taskRunIdDateInt, taskRunSuffix);
            log.warn("System activity %s not found", taskRunId);
            return lastSystemActivityDescriptor;
        }

        final TaskRunDescriptor taskRunDescriptor = ObjectUtils.defaultIfNull(descriptors.get(systemActivityDescriptor), TaskRunDescriptor.NONE);
        // skip rows that require a module run when no task run is known
        if (timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor.isNone())
            return systemActivityDescriptor;

        // Index rows never carry a modifier, because only rows without one or with a committed one
        // are written.
        back.found(localRowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor, ModifierDescriptor.NONE);
        return systemActivityDescriptor;
    }

    /**
     * The list lookup is synchronized on the list itself.
     */
    private Ensemble readEnsembleMembers(final FastBufferedInputStream in) throws Exception {
        final int index = CacheFileUtils.readCompressedInt(in);
        Ensemble ensembleMembers;
        synchronized (uniqueEnsembleMemberLists) {
            ensembleMembers = uniqueEnsembleMemberLists.get(index);
        }
        return ensembleMembers;
    }

    /**
     * A bad group index raises an IOException, so a corrupt index file ends up in the catch of
     * openAndScanIndexFiles, which rebuilds the files.
     */
    private static TimeSeriesGroup readGroup(FastBufferedInputStream in, TimeSeriesGroup[] timeSeriesGroups) throws IOException {
        final int groupIndex = in.readInt();
        ExceptionUtils.ioExceptionWhen(groupIndex < 0 || groupIndex >= timeSeriesGroups.length, "Invalid reference to time series group %d", groupIndex);
        final TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[groupIndex];
        ExceptionUtils.ioExceptionWhen(timeSeriesGroup == null, "Invalid reference to time series group");
        return timeSeriesGroup;
    }
}

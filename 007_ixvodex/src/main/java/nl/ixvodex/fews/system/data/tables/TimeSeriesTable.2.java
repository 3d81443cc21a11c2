/*
 * Maintains a local cache layer over the TimeSeries database table: it indexes time series rows in
 * an index file plus a dictionary (pool) file, and holds blob bytes in memory and in random access
 * cache files. On startup openAndScanIndexFiles reads the pool file, replays the row index into a
 * scan callback and opens the index for appending; on failure all index and cache files are
 * cleared and rebuilt. continueScanDatabase then finds rows new since the last scan and reports
 * them through found, which queues committed rows for the index. Blob reads go through
 * getCachedBytes and cache, which fill the shared memory cache keyed by row id.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Ensembles;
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
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();
    /**
     * Running total of blob bytes read from cache files in loadCachedBytes.
     */
    private long loadedCacheFileBytes = 0;
    /**
     * Part of loadedCacheFileBytes for blobs that markBytesLoaded reports as loaded before.
     */
    private long reloadedBytes = 0;
    /**
     * Time recorded after the last successful database scan; the next incremental scan searches
     * from this value minus the data source tolerance.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen at the last successful scan; when the current value equals it,
     * continueScanDatabase skips the search unless forced.
     */
    private long modificationTime = DateUtils.YEAR1900;
    private final RowIdSet rowIds = new RowIdSet(); // used to prevent adding rows twice (may happen in multithreaded operation)
    /**
     * Dictionaries filled by readPoolIndexFile; index file rows store positions into these lists,
     * so they must be loaded before scanRowIndexFile runs.
     */
    private volatile UniqueList<Period> uniquePeriods = null;
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
    private volatile UniqueList<String> uniqueModuleInstanceIds = null;
    /**
     * Guarded by synchronizing on the list itself, both when reading members and when writing the
     * pool file.
     */
    private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = new UniqueList<>();

    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;
    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    /**
     * Executor handed to multiThreadedSearchRows for continue scans.
     */
    private final ThreadPoolExecutor continueScanExecutorService;
    private final RowSetChunker rowSetChunker;
    /**
     * While false, each continue scan resets the progress fields to its new row count.
     */
    private boolean initialScanFinished = false;
    /**
     * Number of rows the current scan will process; reset to 0 when the scan ends, even on
     * failure.
     */
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);

    private final File indexFile; // file containing row index
    private final File dictionaryFile; // unique/definitions file

    /**
     * Per system activity cache files, chosen in getCachedBytes by blob kind: temporary blobs,
     * temporary IFD activities and SSD activities.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<>();

    /**
     * Fallback cache file for blobs that fit none of the per activity maps; cache writes to it
     * only when the local data source is not embedded.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    /**
     * Memory cache keyed by global row id; values are the blob bytes in chunks, sized with
     * MemorySizeUtils.
     */
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    private boolean closed = false;

    /**
     * Rows reported by found that are waiting to be appended to the index file.
     */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();
    /**
     * Must be held by the thread that opens and scans the index files; passed to every
     * CacheFileUtils call on these files.
     */
    private final AutoLock indexFileLock = new AutoLock();
    private Transaction rowIndexTransaction = null;
    private FastDataOutputStream rowIndexOutputStream = null;
    /**
     * Row count per time series group index; their sum must equal indexedRowsCount, which both
     * pool file read and write check.
     */
    private int[] rowIndexCounts = Clasz.ints.emptyArray();
    private long rowIndexFileSize = 0;
    private int indexedRowsCount = 0;
    /**
     * The first compressedRowCount index rows are in the compressed part of the index file, the
     * remaining rows up to indexedRowsCount in the uncompressed tail.
     */
    private int compressedRowCount = 0;
    private long indexFileSizeAfterLastCompact = 0;
    /**
     * Result of truncating the index file to the size recorded in the pool file.
     */
    private boolean rowIndexFileTruncated = false;
    private volatile int indexFileGroupCountAfterLastCompact = 0;
    private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;
    /**
     * Set when a scan met a missing foreign key; forces the next continue scan to run even if the
     * table is unchanged.
     */
    private boolean lastScanForeignKeyMissing = false;

    /**
     * Internal form of the scan callback with two more values; rows replayed from the index file
     * pass Long.MIN_VALUE as available time and null as modifier.
     */
    private interface InternalScanCallBack {
        void found(long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensemble,
                Period period, long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor,
                TaskRunDescriptor taskRunDescriptor, long localAvailableTime,
                ModifierDescriptor modifierDescriptor) throws Exception;
    }

    /**
     * Selects which query multiThreadedSearchRows runs; continueScanDatabase uses CONTINUE_SCAN.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN
    }

    /**
     * Replays the index files into scanCallBack while holding indexFileLock; on any failure the
     * callback is cleared and the index and cache files are rebuilt empty.
     */
    private void openAndScanIndexFiles(final SystemActivityDescriptors systemActivityDescriptors,
            final TaskRunDescriptors taskRunDescriptors,
            final TimeSeriesBlobsStorage.ScanCallBack scanCallBack) throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        // Row ids are gathered locally and merged into the shared set only after the whole file
        // was read, so a failed scan leaves the shared set untouched.
        final RowIdSet rowIds = new RowIdSet();

        try {
            // Must come first: scanning the rows needs the dictionaries and row counts from the
            // pool file.
            readPoolIndexFile();
            scanRowIndexFile((rowId, timeSeriesGroup, moduleInstanceId,
                    ensemble, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor, localAvailableTime,
                    modifierDescriptor) -> {
                        // A duplicate is logged but still reported.
                        if (!rowIds.add(rowId)) log.error("Duplicate row id in index file " + rowId);
                        // Rows from the index file go straight to the outer callback, not through
                        // found, so they are not queued for the index again.
                        scanCallBack.found(rowId, timeSeriesGroup, moduleInstanceId, ensemble,
                                period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor);
                    }, systemActivityDescriptors, taskRunDescriptors, null);
            // Opened for appending only after a full successful read, so new rows follow the
            // existing ones.
            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);

            synchronized (this.rowIds) {
                this.rowIds.addAll(rowIds);
            }
        } catch (final Exception e) {
            // Undo everything the callback got from the partial scan before the files are cleared.
            scanCallBack.clearAll();
            CacheFileUtils.handleException(e, dataSource, dictionaryFile);
            clearIndexAndCacheFiles();
        }
    }

    /**
     * Resets every cache to empty and starts a new compressed index file under a new transaction.
     */
    private void clearIndexAndCacheFiles() throws Exception {
        directDatabaseAndArchiveIntegrationCacheFile.clear();
        // Resetting the scan time makes the next incremental scan search from DateUtils.YEAR1900
        // minus the tolerance, which covers every row.
        lastScanTime = DateUtils.YEAR1900;
        synchronized (rowIds) {
            rowIds.clear();
        }
        // The open append stream is closed before the index files are deleted.
        CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
        rowIndexOutputStream = null;
        resetPoolIndexFields();
        deleteIndexFiles();
        unflushedRowIndexRows.clear();
        // The new index stream writes under this transaction and is kept in rowIndexOutputStream
        // for later appends.
        rowIndexTransaction = new Transaction();
        rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, rowIndexTransaction,
                "TimeSeriesTableCache", "7.01", schemaModificationTime);
    }

    /**
     * Queries the local database for rows whose synchLevel is 98 and hands each result set to the
     * helper method with the callback, dictionaries and lock.
     */
    private void scanUncommittedModifiers(final SystemActivityDescriptors systemActivityDescriptors,
            final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors usedModifierDescriptors,
            final ScanCallBack scanCallBack, final AutoLock localLock) throws Exception {
        dataSource.getLocal().executeQuery("SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], " +
                "synchLevel, creatorTaskRunId, " +
                "OCTET_LENGTH(taskRunId) AS taskRunIdLength, " +
                "modifierId, moduleInstanceId, ensembleMemberId, " +
                "externalForecastingStartTime, beginTime, endTime," +
                "parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, " +
                "timeSeriesType " +
                "FROM TimeSeries " +
                "WHERE synchLevel = 98",
                resultSet -> _lambda$scanUncommittedModifiers$6(scanCallBack, systemActivityDescriptors, taskRunDescriptors,
                        usedModifierDescriptors, localLock, (ExtendedResultSet)resultSet));
    }

    /**
     * Scans the rows of table TimeSeries that are new since the last scan and reports them to the callback.
     * The scan is skipped when the table has not been modified since the last scan, unless a full scan is requested
     * or a foreign key was missing in the last scan.
     *
     * @param scanCallBack
     *     Find callback.
     * @param systemActivityDescriptors
     *     System activity descriptors. Used as dictionary.
     * @param taskRunDescriptors
     *     Task run descriptors. Used as dictionary.
     * @param usedModifierDescriptors
     *     Modifier descriptors. Used as dictionary.
     * @param localLock
     *     Lock passed on to the row search.
     * @param synchLevelLock
     *     Lock passed on to the row search.
     * @param lastScanTime
     *     Scan time that is recorded after a successful scan.
     * @param fullScan
     *     Search all rows since 1900 instead of the rows since the last scan time.
     * @throws Exception
     *     Exception thrown by callback or by the search.
     */
    private void continueScanDatabase(final TimeSeriesBlobsStorage.ScanCallBack scanCallBack,
            final SystemActivityDescriptors systemActivityDescriptors, final TaskRunDescriptors taskRunDescriptors,
            final ModifierDescriptors usedModifierDescriptors,
            final AutoLock localLock, final AutoLock synchLevelLock,
            final long lastScanTime, final boolean fullScan) throws Exception {
        // Blocking database access on the event dispatch thread is rejected unless the local
        // database is embedded.
        assert !closed;
        if (!dataSource.getLocal().isEmbedded() && ThreadUtils.isEventDispatchThread())
            throw new IllegalStateException("!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread()");
        final long modificationTime = dataSource.getLocal().getTableModificationTime("TimeSeries");
        // Three reasons to scan: a foreign key was missing last time, the table changed since the
        // last scan, or a full scan is asked for.
        if (lastScanForeignKeyMissing || this.modificationTime != modificationTime || fullScan) {
            // Collects the ids found by this scan; merged into the shared set only after the
            // search finishes.
            final RowIdSet rowIds = new RowIdSet(0);
            final InternalScanCallBack internalScanCallBack =
                    (rowId, timeSeriesGroup, moduleInstanceId, ensemble, period,
                            externalForecastTime, systemActivityDescriptor, taskRunDescriptor, localAvailableTime,
                            modifierDescriptor) -> {
                        // Skips rows already known, for instance rows replayed from the index file
                        // or found by an earlier scan.
                        synchronized (TimeSeriesTable.this.rowIds) {
                            if (TimeSeriesTable.this.rowIds.contains(rowId)) {
                                log.debug("Row " + rowId + " already scanned");
                                return;
                            }
                        }
                        found(scanCallBack, rowId, timeSeriesGroup, moduleInstanceId, ensemble, period, externalForecastTime,
                                systemActivityDescriptor, taskRunDescriptor, modifierDescriptor);
                        // Added after found returns, so a row whose callback throws is not marked
                        // scanned.
                        rowIds.add(rowId);
                    };
            try {
                // All new row ids since the last scan time minus tolerance.
                final long searchTime = fullScan ? DateUtils.YEAR1900
                        : TimeSeriesTable.this.lastScanTime - dataSource.getLocal().getToleranceMillis();

                final RowIdSet newRowIds = getNewRowIds(searchTime);

                // Only the initial scan reports progress; later scans leave the progress fields as
                // they are.
                if (!initialScanFinished) {
                    progressRowCount = newRowIds.size();
                    progressRowIndex.set(0);
                }
                lastScanForeignKeyMissing = false;
                rowSetChunker.chunk(null, newRowIds);
                // 15 minutes before the given scan time
                final long lastScanTimeMinus15Mins = lastScanTime - 900_000L;
                rowSetChunker.chunk(null, newRowIds);

                // Searches the chunked row ranges on the continue scan executor; each found row
                // goes through internalScanCallBack.
                multiThreadedSearchRows(null, rowSetChunker.toRowIdRanges(), rowSetChunker.toChunkRowIds(),
                        rowSetChunker.toChunkRowCounts(), Query.CONTINUE_SCAN, null, internalScanCallBack,
                        systemActivityDescriptors, taskRunDescriptors, usedModifierDescriptors, lastScanTimeMinus15Mins,
                        false, // don't cache
                        continueScanExecutorService, localLock, synchLevelLock);
                synchronized (TimeSeriesTable.this.rowIds) {
                    TimeSeriesTable.this.rowIds.addAll(rowIds);
                }
                // Checked before the scan and modification times are stored, so an interrupted
                // scan is not recorded as done and will be repeated.
                ThreadUtils.checkInterrupted();
                // Stores the scan time passed in by the caller, not the time the search started
                // from.
                TimeSeriesTable.this.lastScanTime = lastScanTime;
                TimeSeriesTable.this.modificationTime = modificationTime;
            } finally {
                // Clears the progress count even when the scan fails.
                this.progressRowCount = 0;
            }
        }
    }

    /**
     * Reports a row unless the callback already has it; rows without modifier or with a committed
     * modifier are also queued for the index file.
     */
    private void found(final TimeSeriesBlobsStorage.ScanCallBack scanCallBack, final long rowId,
            final TimeSeriesGroup timeSeriesGroup, final String moduleInstanceId, final Ensemble ensemble,
            final Period period, final long externalForecastTime,
            final SystemActivityDescriptor systemActivityDescriptor, final TaskRunDescriptor taskRunDescriptor,
            final ModifierDescriptor modifierDescriptor) throws Exception {
        if (!scanCallBack.exists(rowId, timeSeriesGroup)) {
            if (modifierDescriptor == ModifierDescriptor.NONE || modifierDescriptor.isCommitted()) { // only index committed rows
                unflushedRowIndexRows.add(new RowIndexRow(rowId, timeSeriesGroup, moduleInstanceId, ensemble,
                        period, externalForecastTime, systemActivityDescriptor));
                // Queued rows may be written now, depending on conditions checked by the flush
                // method.
                flushRowIndexFileWhenNeededAndPossible();
            }
            scanCallBack.found(rowId, timeSeriesGroup, moduleInstanceId, ensemble, period, externalForecastTime,
                    systemActivityDescriptor, taskRunDescriptor);
        }
    }

    /**
     * Reads the index file in two parts: example, with compressedRowCount 300 and indexedRowsCount
     * 320, rows 0 to 299 come from the compressed part and rows 300 to 319 from the uncompressed
     * tail.
     */
    private void scanRowIndexFile(final InternalScanCallBack scanCallBack,
            final SystemActivityDescriptors systemActivityDescriptors,
            final TaskRunDescriptors taskRunDescriptors, final RowIdSet newRowIds) throws Exception {
        final TimeSeriesGroup[] timeSeriesGroupsArray = timeSeriesGroups.toArray();
        try (final InputStream inputStream = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile)) {
            try (final FastDataInputStream compressedInputStream = CacheFileUtils.createInputStreamForCompressedPart(
                    indexFile, inputStream, "TimeSeriesTableCache",
                    "7.01", schemaModificationTime, indexFileSizeAfterLastCompact)) {
                for (int i = 0; i < compressedRowCount; i++) {
                    scanIndexedRow(scanCallBack, compressedInputStream, timeSeriesGroupsArray, systemActivityDescriptors,
                            taskRunDescriptors, newRowIds);
                }
                // Each part must be consumed exactly; leftover bytes mean the counts in the pool
                // file do not match the index file.
                IOUtils.ensureEndReached(indexFile, compressedInputStream);
            }
            try (final FastDataInputStream uncompressedInputStream = CacheFileUtils.createInputStreamForUncompressedPart(
                    inputStream)) {
                for (int i = compressedRowCount; i < indexedRowsCount; i++) {
                    scanIndexedRow(scanCallBack, uncompressedInputStream, timeSeriesGroupsArray, systemActivityDescriptors,
                            taskRunDescriptors, newRowIds);
                }
                IOUtils.ensureEndReached(indexFile, uncompressedInputStream);
            }
        }
    }

    /**
     * Reads one index row; all fields are read even when the row is skipped, so the stream stays
     * aligned for the next row.
     */
    private void scanIndexedRow(final InternalScanCallBack scanCallBack, final FastDataInputStream inputStream,
            final TimeSeriesGroup[] timeSeriesGroupsArray, final SystemActivityDescriptors systemActivityDescriptors,
            final TaskRunDescriptors taskRunDescriptors, final RowIdSet newRowIds) throws Exception {
        final long rowId = inputStream.readLong();
        final TimeSeriesGroup timeSeriesGroup = readGroup(inputStream, timeSeriesGroupsArray);
        // Module instance and ensemble fields are stored only for groups that need them, so the
        // group decides which fields follow.
        final String moduleInstanceId = timeSeriesGroup.isModuleInstance() ?
                uniqueModuleInstanceIds.get(inputStream.readUnsignedShort()) : null;
        final Ensemble ensemble = timeSeriesGroup.isEnsemble() ?
                readEnsembleMembers(inputStream) : Ensemble.ONLY_MAIN;
        final int periodIndex = inputStream.readInt();
        final Period period = uniquePeriods.get(periodIndex);
        final long externalForecastTime = timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() ?
                inputStream.readLong() : Long.MIN_VALUE;
        final int systemActivityTaskRunPrefixIdIndex = CacheFileUtils.readCompressedInt(inputStream);
        assert systemActivityTaskRunPrefixIdIndex != -1;
        final String systemActivityTaskRunIdPrefix = uniqueTaskRunIdPrefixes.get(systemActivityTaskRunPrefixIdIndex);
        final int systemActivityExternalId = inputStream.readInt();
        final int systemActivityViewerCode = CacheFileUtils.readCompressedInt(inputStream);
        // With a new row set given, rows outside it are skipped; null means every row is wanted.
        if (newRowIds != null && !newRowIds.contains(rowId)) return;
        final SystemActivityDescriptor systemActivityDescriptor =
                systemActivityDescriptors.get(systemActivityTaskRunIdPrefix, systemActivityExternalId,
                        systemActivityViewerCode);
        // An unknown system activity drops the row; a warning is logged only when a new row set
        // was given.
        if (systemActivityDescriptor == null) {
            if (newRowIds == null)
                return;
            final String externalSystemActivityId = TaskRunIdDecorationUtils.getId(systemActivityTaskRunIdPrefix,
                    systemActivityExternalId, systemActivityViewerCode);
            log.warn("System activity " + externalSystemActivityId + " not found");
            return;
        }
        final TaskRunDescriptor taskRunDescriptor = ObjectUtils.defaultIfNull(taskRunDescriptors.get(systemActivityDescriptor),
                TaskRunDescriptor.NONE);
        // Rows of groups that require a module run are dropped when no task run descriptor is
        // known.
        if (timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor == TaskRunDescriptor.NONE) return;
        scanCallBack.found(rowId, timeSeriesGroup, moduleInstanceId, ensemble, period, externalForecastTime,
                systemActivityDescriptor, taskRunDescriptor, Long.MIN_VALUE, null);
    }

    /**
     * Reads the compressed index of an ensemble member list and returns that list from the shared
     * dictionary.
     */
    private Ensemble readEnsembleMembers(final FastDataInputStream inputStream) throws Exception {
        final int ensembleMemberListIndex = CacheFileUtils.readCompressedInt(inputStream);
        synchronized (uniqueEnsembleMemberLists) {
            return uniqueEnsembleMemberLists.get(ensembleMemberListIndex);
        }
    }

    /**
     * Reads a group index and maps it to the group array; example, with an array of 5 groups the
     * values 0 to 4 are valid, 5 or a negative value throws, as does an empty slot.
     */
    private static TimeSeriesGroup readGroup(final FastDataInputStream inputStream,
            final TimeSeriesGroup[] timeSeriesGroupsArray) throws IOException {
        final int count = inputStream.readInt();
        if (count < 0 || count >= timeSeriesGroupsArray.length)
            throw new IOException("Invalid reference to time series group " + count);
        final TimeSeriesGroup timeSeriesGroup = timeSeriesGroupsArray[count];
        if (timeSeriesGroup == null)
            throw new IOException("Invalid reference to time series group");
        return timeSeriesGroup;
    }

    /**
     * Read time series groups, ensembles, unique prefixes, unique module instance ids, unique periods,
     * row index file size, index file size after last compact, number of indexed rows, number of compressed rows,
     * group count after last compact, last compact time, time series count by group, lastScanTime.
     *
     * @throws Exception
     *     Problem regarding reading/opening.
     */
    private void readPoolIndexFile() throws Exception {
        // Fields are read in exactly the order createPoolIndexFile writes them; any change must be
        // made on both sides.
        try (final FastDataInputStream inputStream = CacheFileUtils.createCompressedInputStream(indexFileLock,
                dictionaryFile, "TimeSeriesTablePoolCache", "7.01",
                schemaModificationTime)) {
            timeSeriesGroups.read(inputStream);
            ensembles.read(inputStream);
            uniqueTaskRunIdPrefixes = CacheFileUtils.readUniqueStrings(inputStream);
            uniqueModuleInstanceIds = CacheFileUtils.readUniqueStrings(inputStream);
            uniquePeriods = readUniquePeriods(inputStream);
            rowIndexFileSize = inputStream.readLong();
            indexFileSizeAfterLastCompact = inputStream.readLong();
            indexedRowsCount = inputStream.readInt();
            compressedRowCount = inputStream.readInt();
            indexFileGroupCountAfterLastCompact = inputStream.readInt();
            lastCompactIndexFilesTime = inputStream.readLong();
            rowIndexCounts = CacheFileUtils.readIntArray(inputStream);
            // The per group counts must add up to the total row count, otherwise the file is
            // rejected.
            if (indexedRowsCount != IntArrayUtils.sum(rowIndexCounts))
                throw new IOException("count != IntArrayUtils.sum(counts)");
            lastScanTime = inputStream.readLong();
            // Trailing bytes after the last field are treated as corruption.
            IOUtils.ensureEndReached(dictionaryFile, inputStream);
        }
        if (log.isDebugEnabled()) {
            log.debug("Pool index statistics : blob count = " + indexedRowsCount + ", time series group count = " + rowIndexCounts.length);
        }
        // Cuts the index file back to the size recorded in the pool file, dropping bytes appended
        // after that record was written.
        rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, rowIndexFileSize);
    }

    /**
     * Write time series groups, ensembles, unique prefixes, unique module instance ids, unique periods,
     * row index file size, index file size after last compact, number of indexed rows, number of compressed rows,
     * group count after last compact, last compact time, time series count by group, lastScanTime.
     *
     * @throws Exception Problem regarding writing/creating/opening/transaction creation.
     */
    private void createPoolIndexFile(final UniqueList<Period> periods, final UniqueList<String> uniqueTaskRunIdPrefixes,
            final UniqueList<String> uniqueModuleInstanceIds, final UniqueList<Ensemble> uniqueEnsembleMemberLists,
            final long lastScanTime, int[] rowIndexCounts, final int indexedRowsCount, final int compressedRowCount,
            final long rowIndexFileSize, final long indexFileSizeAfterLastCompact, final int indexFileGroupCountAfterLastCompact,
            final long lastCompactIndexFilesTime) throws Exception {
        // Same count check as readPoolIndexFile, so a pool file that would fail on reading is
        // never written.
        if (indexedRowsCount != IntArrayUtils.sum(rowIndexCounts))
            throw new DataStoreException("indexedRowsCount != IntArrayUtils.sum(rowIndexCounts)");
        try (final Transaction transaction = new Transaction();
             final FastDataOutputStream outputStream = CacheFileUtils.createCompressedOutputStream(
                     indexFileLock, dictionaryFile, transaction, "TimeSeriesTablePoolCache",
                     "7.01", schemaModificationTime)) {
            timeSeriesGroups.write(outputStream, rowIndexCounts);
            // ensembles
            synchronized (uniqueEnsembleMemberLists) {
                Ensembles.write(outputStream, uniqueEnsembleMemberLists);
            }
            CacheFileUtils.writeUniqueStrings(outputStream, uniqueTaskRunIdPrefixes);
            CacheFileUtils.writeUniqueStrings(outputStream, uniqueModuleInstanceIds);
            writePeriodPool(outputStream, periods);
            outputStream.writeLong(rowIndexFileSize);
            outputStream.writeLong(indexFileSizeAfterLastCompact);
            outputStream.writeInt(indexedRowsCount);
            outputStream.writeInt(compressedRowCount);
            outputStream.writeInt(indexFileGroupCountAfterLastCompact);
            outputStream.writeLong(lastCompactIndexFilesTime);
            // Example: with a highest group index of 7 and a counts array of 5, the array grows to
            // 8 and 8 counts are written, zero for the new groups.
            if (timeSeriesGroups.getMaxIndex() >= rowIndexCounts.length) { // a count for every group index is written
                rowIndexCounts = Clasz.ints.ensureCapacity(rowIndexCounts, timeSeriesGroups.getMaxIndex() + 1);
            }
            CacheFileUtils.writeIntArray(outputStream, rowIndexCounts, 0, timeSeriesGroups.getMaxIndex() + 1);
            outputStream.writeLong(lastScanTime);
            // Commit is reached only after every field was written.
            transaction.commit();
        }
    }

    /**
     * Looks for blob bytes in the memory cache first, then in one cache file chosen by the blob
     * and its system activity; null means the bytes are not cached.
     */
    private InputStream getCachedBytes(final TimeSeriesBlob blob) throws Exception {
        byte[][] bytes = bytesMemoryCache.get(blob.getRowId());
        if (bytes != null)
            return new ChunkedByteArrayInputStream(bytes);

        // temporary
        if (blob.isTemporary()) {
            // possibly cached temporary in temporary file
            final TimeSeriesBlobsRandomAccessFile timeSeriesBlobsRandomAccessFile =
                    temporaryTimeSeriesFiles.get(blob.getSystemActivityDescriptor());
            // No cache file for this activity means the blob is not cached.
            if (timeSeriesBlobsRandomAccessFile == null) return null;
            return loadCachedBytes(timeSeriesBlobsRandomAccessFile, blob);
        }

        // IFD files
        if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.IFD && blob.getSystemActivityDescriptor().isTemporary()) {
            final TimeSeriesBlobsRandomAccessFile timeSeriesBlobsRandomAccessFile =
                    ifdTimeSeriesFiles.get(blob.getSystemActivityDescriptor());
            if (timeSeriesBlobsRandomAccessFile == null) return null;
            return loadCachedBytes(timeSeriesBlobsRandomAccessFile, blob);
        } else if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
            assert blob.getSystemActivityDescriptor().isTemporary();
            // SSD files are always temporary
            final TimeSeriesBlobsRandomAccessFile timeSeriesBlobsRandomAccessFile =
                    ssdTimeSeriesFiles.get(blob.getSystemActivityDescriptor());
            if (timeSeriesBlobsRandomAccessFile == null) return null;
            return loadCachedBytes(timeSeriesBlobsRandomAccessFile, blob);
        }
        // Any other blob falls back to the direct database and archive integration cache file.
        return loadCachedBytes(directDatabaseAndArchiveIntegrationCacheFile, blob);
    }

    /**
     * Reads a blob from a cache file into chunks, updates the byte counters and puts the chunks in
     * the memory cache so the next read skips the file.
     */
    private InputStream loadCachedBytes(TimeSeriesBlobsRandomAccessFile blobsRandomAccessFile, TimeSeriesBlob blob) throws Exception {
        // Only IFD cache files are expected to be closed here; reopening one is counted through
        // incrementOpenIfdFilesCount.
        if (blobsRandomAccessFile.isClosed()) {
            assert blobsRandomAccessFile.contains(blob.getRowId());
            assert blobsRandomAccessFile.getBytesFile().getName().startsWith("ifd");
            incrementOpenIfdFilesCount();
            blobsRandomAccessFile.reopen();
        }
        final InputStream bytesStream = blobsRandomAccessFile.createInputStream(blob);
        // Null when the file holds no bytes for this blob; nothing is counted then.
        if (bytesStream == null) return null;
        final int blobSize = blob.getSize();
        loadedCacheFileBytes += blobSize;
        if (markBytesLoaded(blob)) {
            reloadedBytes += blobSize;
        }
        // Read with 10240 as chunk size and with interruption checks enabled.
        byte[][] bytes = readChunks(bytesStream, blob.getSize(), 10240, true);
        bytesMemoryCache.cache(blob.getRowId(), bytes, MemorySizeUtils.sizeOf(bytes));
        return new ChunkedByteArrayInputStream(bytes);
    }

    /**
     * Reads a blob stream from the database into chunks, stores them in the cache file and the
     * memory cache, and returns a stream over the stored chunks.
     */
    private InputStream cache(final TimeSeriesBlob blob, final InputStream inputStream,
            final boolean checkInterruption) throws Exception {
        // Row ids are memory cache keys, so a negative id is rejected even when assertions are
        // off.
        if (blob.getRowId() < 0) throw new IllegalArgumentException("blob.getRowId() < 0");
        assert blob.getRowId() >= 0;

        if (checkInterruption)
            ThreadUtils.checkInterrupted();

        byte[][] bytes = readChunks(inputStream, blob.getSize(), 10240, checkInterruption);
        // A size of -1 disables the check; any other mismatch logs an error and returns null
        // without caching anything.
        if (ByteArrayUtils.countElements(bytes) != blob.getSize() && blob.getSize() != -1) {
            log.error("Blob size (" + ByteArrayUtils.countElements(bytes) + ") not equal to size (" +
                    blob.getSize() + ") specified in blobSize column: global row id " + blob.getRowId());
            return null;
        }
        // Only with a non embedded local database are blob bytes also kept in the cache file.
        if (!dataSource.getLocal().isEmbedded()) {
            try {
                directDatabaseAndArchiveIntegrationCacheFile.save(blob, bytes);
            } catch (final DataStoreException e) {
                log.error(e.getMessage(), e);
                // A failed save clears the whole cache file; the blob is still returned and put in
                // the memory cache.
                directDatabaseAndArchiveIntegrationCacheFile.clear();
            }
        }
        bytesMemoryCache.cache(blob.getRowId(), bytes, MemorySizeUtils.sizeOf(bytes));
        return new ChunkedByteArrayInputStream(bytes);
    }
}

/*
 * Scans the local database's TimeSeries table, keeps on-disk index and dictionary files plus
 * per-activity blob files beside it, and hands out blob ids per creator system activity. The
 * constructor reads column metadata, prepares the scan SQL, a row-set chunker over the shared row
 * id set and the byte cache file. continueScan reads the index files once, then scans the
 * database, and when the dictionary file is missing or the row index file was truncated it flushes
 * pending rows, commits, rewrites the pool index file and reopens the index file for append.
 * indexFileLock is always taken before databaseDataStoreScanLock. newBlobId and getLastNewBlobId
 * share one synchronized map of next blob ids.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import nl.ixvodex.fews.common.sql.ChannelFilter;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdUtils;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {

    private static final byte[] SINGLE_BYTE_DUMMY_BLOB = new byte[1];
    private static final Logger log = LogManager.getLogger();

    private static final String TIME_SERIES_GROUP_COLUMNS =
        "parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType";

    /**
     * OCTET_LENGTH(taskRunId) selects the byte length of taskRunId rather than its value.
     */
    private static final String CACHED_COLUMNS_WITHOUT_TIME_SERIES_GROUP =
        "creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, " +
        "modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, " +
        "beginTime, endTime";

    /**
     * The two column lists are joined with a comma so the result can be used as one SELECT list.
     */
    private static final String CACHED_COLUMNS =
        CACHED_COLUMNS_WITHOUT_TIME_SERIES_GROUP + "," + TIME_SERIES_GROUP_COLUMNS;

    /**
     * Precision of the creatorTaskRunId column, read from the table metadata in the constructor.
     */
    private final int maxIdUtfLength;
    /**
     * SQL type of the modifierId column, taken from the metadata of the empty query in the
     * constructor.
     */
    private final int modifierIdSqlType;
    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    private final Committer committer;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
    private final ThreadPoolExecutor continueScanExecutorService;
    private final ThreadPoolExecutor readExecutorService;
    private final RowIdSet duplicateRowIds = new RowIdSet();
    private final RowSetChunker rowSetChunker;

    /**
     * Twenty entries, each "?", filled in the constructor.
     */
    private final String questionMarks[];
    /**
     * Entry i holds getContinueScanSql(i) for i from 0 to 20, all built once in the constructor.
     */
    private final String continueScanSql[] = new String[21];
    private final AtomicLong bytesRead = new AtomicLong(0);

    private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;
    private long loadedCacheFileBytes = 0;
    private long loadedCacheFileNanos = 0;

    private RowIdSet blobsOnceReferenced = null;
    private RowIdSet blobsOnceLoaded = null;

    private volatile RowIdSet missingBlobs = new RowIdSet();
    private long reloadedBytes = 0;

    /**
     * YEAR1900 marks that no scan time is known yet; resetPoolIndexFields puts it back to this
     * value.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Also handed to the RowSetChunker, so resetPoolIndexFields clears it while holding its
     * monitor.
     */
    private final RowIdSet rowIds = new RowIdSet();
    private volatile int flushedRowsIndexFileCount = 0;
    private volatile UniqueList<Period> uniquePeriods = null;
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
    private volatile UniqueList<String> uniqueModuleInstanceIds = null;
    /**
     * Passed to the Ensembles constructor, and resetPoolIndexFields clears it in place instead of
     * assigning a new list, so the instance handed there stays the one in use.
     */
    private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = new UniqueList<>();
    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;

    private boolean rollingBarrelRunning = false;

    private volatile boolean eventDispatchRequestRunning = false;

    private boolean initialScanFinished = false;
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);

    /**
     * Maps each creator activity to the blob id the next newBlobId call returns for it; the map is
     * also the monitor for both methods that touch it.
     */
    private final transient Map<SystemActivityDescriptor, Integer> newBlobIdPerCreatorSystemActivityIdCache = new HashMap<>(100);

    private boolean closed = false;

    private final File indexFile;
    private final File dictionaryFile;
    /**
     * The temporary, ifd and ssd maps each hold one blob file per activity, and countBlobs adds up
     * the counts of all three.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<>();
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    private final LongKeyCache<byte[][]> bytesMemoryCache;
    private final IntMap<String[]> searchSqlArrays;

    /**
     * Rows not yet flushed to the index file; on PostgreSQL countBlobs adds their number to
     * indexedRowsCount.
     */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows
        = new ConcurrentLinkedQueue<>();

    /**
     * Always acquired before databaseDataStoreScanLock, in continueScan and in
     * scanIndexFilesLocked alike.
     */
    private final AutoLock indexFileLock = new AutoLock();
    private Transaction rowIndexTransaction = null;
    private FastDataOutputStream rowIndexOutputStream = null;

    /**
     * Row count per time series group index; a group whose index lies past the end of this array
     * counts as having no rows.
     */
    private int[] rowIndexCounts = Clasz.ints.emptyArray();
    private long rowIndexFileSize = 0;
    private int openIfdTimeSeriesFileCount = 0;
    private int indexedRowsCount = 0;
    private int compressedRowCount = 0;
    private long indexFileSizeAfterLastCompact = 0;
    /**
     * When true, continueScan rewrites the pool index file even if the dictionary file exists,
     * then sets this back to false.
     */
    private boolean rowIndexFileTruncated = false;
    private volatile int indexFileGroupCountAfterLastCompact = 0;
    private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;
    private boolean lastScanForeignKeyMissing = false;

    // reset pool index fields
    private void resetPoolIndexFields() {
        // Puts every counter, dictionary list and time back to the empty state; the unique lists
        // get new instances with initial sizes of 10, 10 and 1000, while the ensemble list is
        // cleared in place.
        indexedRowsCount = 0;
        uniqueTaskRunIdPrefixes = new UniqueList<>(10);
        uniqueModuleInstanceIds = new UniqueList<>(10);
        uniqueEnsembleMemberLists.clear();
        uniquePeriods = new UniqueList<>(1000);
        timeSeriesGroups.clear();
        ensembles.clear();
        rowIndexCounts = Clasz.ints.emptyArray();
        indexedRowsCount = 0;
        compressedRowCount = 0;
        indexFileSizeAfterLastCompact = 0;
        indexFileGroupCountAfterLastCompact = 0;
        lastCompactIndexFilesTime = DateUtils.YEAR1900;
        lastScanTime = DateUtils.YEAR1900;
        modificationTime = DateUtils.YEAR1900;
        // Another thread may be working on the same set through the chunker, hence the lock.
        synchronized(rowIds) {
            rowIds.clear();
        }
    }

    public TimeSeriesTable(
        final ExtendedDataSource dataSource,
        final File cacheDir, final File indexDir,
        final ThreadPoolExecutor continueScanExecutorService,
        final Caches caches
    ) throws Exception {
        super();
        // Both directories must already exist; an absent directory fails here before anything is
        // opened.
        Arguments.require.notNull(dataSource).notNullAnd(File::exists, cacheDir).notNullAnd(File::exists, indexDir).notNull(continueScanExecutorService);

        if (log.isDebugEnabled()) log.debug("initialize TimeSeriesTable storage:" + dataSource);

        this.timeSeriesGroups = new TimeSeriesGroups();
        this.ensembles = new Ensembles(uniqueEnsembleMemberLists);
        this.bytesMemoryCache = caches.addNotThreadSafeIntKeyCache();
        this.dataSource = dataSource;
        // Committer set up for the TimeSeries table with creatorTaskRunId and blobId as the key
        // columns.
        this.committer = new Committer("TimeSeries", "creatorTaskRunId", "blobId", false);
        this.searchSqlArrays = new IntMap<>(20);
        this.questionMarks = new String[20];
        Arrays.fill(this.questionMarks, "?");

        for (int i = 0; i < continueScanSql.length; i++) continueScanSql[i] = getContinueScanSql(i);

        this.continueScanExecutorService = continueScanExecutorService;
        // Fixed pool of four threads with an unbounded queue, so extra read tasks wait rather than
        // being rejected.
        this.readExecutorService = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),
            ThreadUtils.createThreadFactory(DataStore.THREAD_GROUP, 4, "_datastore-tables-read-time-series"));

        // WHERE 1=2 returns no rows; the query only serves to obtain the column metadata of this
        // SELECT list.
        MemoryResultSetMetaData metaData = dataSource.getLocal().tryExecute(
            "SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], synchLevel, " + CACHED_COLUMNS_WITHOUT_TIME_SERIES_GROUP +
                " FROM TimeSeries WHERE 1=2", ExtendedPreparedStatement::getMetaData);
        ChannelFilter filter = new ChannelFilter(0, "TimeSeries", true, "TimeSeries", Long.MAX_VALUE, -1, -1, -1, 0);
        this.rowSetChunker = new RowSetChunker(continueScanExecutorService, dataSource.getLocal(), metaData, filter, rowIds, false, 100000);
        // The label filter narrows the metadata to the creatorTaskRunId column, which then sits at
        // position 1.
        this.maxIdUtfLength = dataSource.getLocal().getTableMetaData("TimeSeries").filterForColumnLabel(columnLabel -> "creatorTaskRunId".equals(columnLabel)).getPrecision(1);

        this.modifierIdSqlType = metaData.filterForColumnLabel(columnLabel -> "modifierId".equals(columnLabel)).getColumnType(1);

        // Must come after timeSeriesGroups and ensembles are assigned, because the reset clears
        // both.
        this.resetPoolIndexFields();

        this.indexFile = CacheFileUtils.ensureWritable(indexDir, "timeSeries_index.cbin");
        this.dictionaryFile = CacheFileUtils.ensureWritable(indexDir, "timeSeries_dictionary.cbin");

        this.schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());

        // Must come after indexFile is set, since getCacheTimeSeriesFile checks whether that file
        // exists.
        this.directDatabaseAndArchiveIntegrationCacheFile = getCacheTimeSeriesFile(cacheDir);
    }

    public void checkKeysAndIndices() throws SQLException {
        // Without a TimeSeries table nothing is checked; otherwise four indexes, one
        // conflicting-index case and three foreign keys are verified in turn.
        if (!dataSource.tableExists("TimeSeries")) return;
        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, "taskRunId");
        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, "expiryTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "TimeSeries", "synchLevel");

        FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", new String[]{"creatorTaskRunId"}, "SystemActivities", new String[]{"taskRunId"});
        FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", "TaskRuns", "taskRunId");
        FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", new String[]{"creatorTaskRunId", "modifierId"}, "Modifiers", new String[]{"taskRunId", "modifierId"});

    }

    private TimeSeriesBlobsRandomAccessFile getCacheTimeSeriesFile(final File cacheDir) {
        // Both byte cache files live in cacheDir, unlike the index and dictionary files, which
        // live in indexDir.
        File bytesCacheFile = new File(cacheDir, "timeSeries_bytesCache.cbin");
        File bytesIndexFile = new File(cacheDir, "timeSeries_bytesIndex.cbin");

        // Without an index file the byte cache files are deleted so the blob cache starts empty; a
        // failed delete is only logged and construction goes on.
        if (!indexFile.exists()) {
            try {
                FileUtils.deleteIfExists(bytesCacheFile);
                FileUtils.deleteIfExists(bytesIndexFile);
            }
            catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }

        // Any failure opening the cache file is logged and yields null, which the constructor
        // stores as the field value.
        try {
            return new TimeSeriesBlobsRandomAccessFile(bytesCacheFile, bytesIndexFile,
                FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal()));
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    // --------------------------------------------------------------------------------------------
    // Implements TimeSeriesBlobsStorage
    // --------------------------------------------------------------------------------------------

    @Override
    public int newBlobId(final SystemActivityDescriptor creatorSystemActivity) throws Exception {
        // && binds tighter than ||, so the first branch runs when the id is cached, or when the
        // source is embedded and the activity is of type OC; every other uncached activity starts
        // at 0.
        synchronized (newBlobIdPerCreatorSystemActivityIdCache) {
            Integer blobId = newBlobIdPerCreatorSystemActivityIdCache.get(creatorSystemActivity);
            if (blobId != null || dataSource.getLocal().isEmbedded() && creatorSystemActivity.getType() == SystemActivityType.OC) {
                // With 5 cached, 6 is stored and 5 returned.
                if (blobId != null) { // We already know the max blobId
                    newBlobIdPerCreatorSystemActivityIdCache.put(creatorSystemActivity, blobId + 1);
                    return blobId;
                }
                else { // Read the max blobId
                    // Reads every blobId of the activity and keeps the maximum: for 0, 3 and 7 it
                    // returns 8 and stores 9; with no rows max stays -1, so it returns 0 and
                    // stores 1.
                    return dataSource.getLocal().parse(
                        "SELECT blobId FROM TimeSeries WHERE creatorTaskRunId = ?",
                        statement -> statement.bindString(creatorSystemActivity.getId()),
                        resultSet -> {
                            int max = -1;
                            while (resultSet.moveNext()) max = Math.max(max, resultSet.getInt());
                            newBlobIdPerCreatorSystemActivityIdCache.put(creatorSystemActivity, max + 2);
                            return max + 1;
                        });
                }
            }
            else {
                // Uncached and not read from the database, so numbering starts at 0 and the next
                // call gets 1.
                newBlobIdPerCreatorSystemActivityIdCache.put(creatorSystemActivity, 1);
                return 0;
            }
        }
    }

    @Override
	public int getLastNewBlobId(final SystemActivityDescriptor creatorSystemActivity) {
        // Returns the stored value, which is the id the next newBlobId call would hand out, or -1
        // when the activity has never been seen.
        synchronized (newBlobIdPerCreatorSystemActivityIdCache) {
            Integer blobId = newBlobIdPerCreatorSystemActivityIdCache.get(creatorSystemActivity);
            if (blobId == null) return -1;
            return blobId;
        }
    }

	@Override
    public int countBlobs(final TimeSeriesGroup group) {
        // The group must be resolved, since only then does its index point into rowIndexCounts.
        Arguments.require.notNull(group).isTrue(group.isResolved());
        if (group.getIndex() >= rowIndexCounts.length) return 0;
        return rowIndexCounts[group.getIndex()];
    }

    @Override
    public int countBlobs() throws Exception {
        // Sums the entries of the three in-memory blob file maps, then adds a row count whose
        // source depends on the database type.
        int count = 0;

        for (TimeSeriesBlobsRandomAccessFile timeSeriesFile : this.temporaryTimeSeriesFiles.values())
            count += timeSeriesFile.count();

        for (TimeSeriesBlobsRandomAccessFile timeSeriesFile : this.ifdTimeSeriesFiles.values())
            count += timeSeriesFile.count();

        for (TimeSeriesBlobsRandomAccessFile timeSeriesFile : this.ssdTimeSeriesFiles.values())
            count += timeSeriesFile.count();

        // On PostgreSQL the count comes from memory: rows already indexed plus rows still waiting
        // in the flush queue.
        if (dataSource.getLocal() instanceof PostgreSqlExtendedDataSource) {
            return count + indexedRowsCount + unflushedRowIndexRows.size();
        }
        // On Firebird the size of an index is used, the primary one when the table has a
        // globalRowId column and TIMESERIES_LOCALINTID_INDEX otherwise.
        if (dataSource.getLocal() instanceof FirebirdExtendedDataSource) {
            return count + FirebirdUtils.getIndexSize((FirebirdExtendedDataSource) dataSource.getLocal(),
                dataSource.getLocal().getTableMetaData("TimeSeries").containsColumn("globalRowId") ? "TIMESERIES" : "TIMESERIES_LOCALINTID_INDEX");
        }
        // Other databases fall back to a full COUNT over the table.
        return count + dataSource.getLocal().getInt("SELECT COUNT(1) FROM TimeSeries");
    }

    @Override
    public int countSsdBlobs(SystemActivityDescriptor creatorSystemActivity) {
        // An activity without an ssd file counts as having zero blobs.
        TimeSeriesBlobsRandomAccessFile ssdTimeSeriesFile = ssdTimeSeriesFiles.get(creatorSystemActivity);

        if (ssdTimeSeriesFile == null) return 0;
        else return ssdTimeSeriesFile.count();
    }

    private void deleteIndexFiles() throws Exception {
        // Once the dictionary file is gone, the next continueScan takes the path that rebuilds the
        // index files.
        FileUtils.deleteIfExists(dictionaryFile);
        FileUtils.deleteIfExists(indexFile);
    }

    @Override
    public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
        return directDatabaseAndArchiveIntegrationCacheFile.getClearCount();
    }

    @Override
    public void setEventDispatchRequestRunning(boolean eventDispatchRequestRunning) {
        this.eventDispatchRequestRunning = eventDispatchRequestRunning;
    }

    @Override public void allocateConnectionsToCurrentThread() throws Exception {
        assert !ThreadUtils.isEventDispatchThread();

        // At most two connections are tied to this thread, fewer if the pool holds fewer.
        dataSource.getLocal().allocateConnectionsToCurrentThread(Math.min(2, dataSource.getLocal().getConnectionCount()), "read time series");
    }

    @Override
    public void continueScan(
        final SystemActivityDescriptors systemActivities,
        final TaskRunDescriptors allTaskRuns,
        final ModifierDescriptors allModifiers,
        final ScanCallBack scanCallBack,
        final AutoLock databaseDataStoreScanLock,
        final AutoLock modifiersScanLock,
        final long rescanInterval, final boolean fullScan
    ) throws Exception {
        Arguments.require.notNull(allTaskRuns).notNull(scanCallBack);
        // Only a non-embedded source is barred from the event dispatch thread; an embedded one may
        // scan there.
        if (!dataSource.getLocal().isEmbedded() && ThreadUtils.isEventDispatchThread())
            throw new IllegalStateException("!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread(), refresh is not allowed from EDT");

        ensureOpen();

        final long startTime = System.currentTimeMillis();
        boolean scanFinished = false;
        try {
            // Index files and uncommitted modifiers are read only until one scan has finished.
            if (!initialScanFinished) {
                if (FewsSqlUtils.is201902Database(dataSource)) throw new Exception("Impossible to open a 2019.02 database");
                scanIndexFilesLocked(systemActivities, allTaskRuns, scanCallBack, databaseDataStoreScanLock);
                if (allModifiers.containsUncommitted())
                    scanUncommittedModifiers(systemActivities, allTaskRuns, allModifiers, scanCallBack, databaseDataStoreScanLock);
            }
            // Computed before the database scan, so a dictionary file written during that scan
            // still counts as missing here.
            final boolean createDictionaryFile = !dictionaryFile.exists();
            if (createDictionaryFile) {
                if (log.isInfoEnabled()) log.info("Building new time series index files");
            }
            continueScanDatabase(scanCallBack, systemActivities, allTaskRuns, allModifiers, databaseDataStoreScanLock, modifiersScanLock, rescanInterval, fullScan);
            scanFinished = true; // partial scan is ok

            // With an existing dictionary and an untruncated row index file the scan ends here.
            if (!createDictionaryFile && !rowIndexFileTruncated) return; // no need to convert

            rowIndexFileTruncated = false;

            // acquire lock on order of locks to databaseDataStoreScanLock & indexFileLock
            try (final AutoLock ignored = indexFileLock.lockInterruptibly()) {
                try (AutoLock ignored2 = databaseDataStoreScanLock.lockInterruptibly()) {
                    // Pending rows are flushed while both locks are held, so the database scan
                    // can't add rows during the flush.
                    flushRowIndexFile();
                }
                if (rowIndexTransaction != null) rowIndexTransaction.commit();
                // The stream is closed and both references dropped before the pool index file is
                // written, and then it is reopened for append.
                CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
                rowIndexOutputStream = null;
                rowIndexTransaction = null;
                // A fresh build becomes the compaction baseline; with counts [3, 0, 5] the group
                // count is 3 entries minus 1 zero, giving 2.
                if (createDictionaryFile) {
                    indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
                    compressedRowCount = indexedRowsCount;
                    indexFileGroupCountAfterLastCompact = rowIndexCounts.length - IntArrayUtils.count(rowIndexCounts, 0);
                    lastCompactIndexFilesTime = dataSource.getLocal().getCurrentServerTime();
                }
                // The length after the flush is stored in the pool index file and kept as
                // rowIndexFileSize.
                final long availableFileSize = CacheFileUtils.getFileLength(indexFile);
                this.createPoolIndexFile(uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds, uniqueEnsembleMemberLists,
                    lastScanTime, rowIndexCounts, indexedRowsCount, compressedRowCount, availableFileSize,
                    indexFileSizeAfterLastCompact, indexFileGroupCountAfterLastCompact, lastCompactIndexFilesTime);
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
                rowIndexFileSize = availableFileSize;
            }
            if (createDictionaryFile && log.isInfoEnabled())
                log.info("Build new time series index files  for " + rowIds.size() + " rows finished in " +
                    TimeSpan.formatTimeSpan(System.currentTimeMillis() - startTime, new ArrayList<>()));
        }
        finally {
            // Set only when continueScanDatabase returned, so a failure earlier leaves it false
            // and the next call reads the index files again.
            if (scanFinished) initialScanFinished = true;
        }
    }

    private void scanIndexFilesLocked(final SystemActivityDescriptors systemActivities, final TaskRunDescriptors allTaskRuns, final ScanCallBack scanCallBack, final AutoLock databaseDataStoreScanLock) throws Exception {
        // acquire lock on order of locks to databaseDataStoreScanLock & indexFileLock
        try (final AutoLock ignored = indexFileLock.lockInterruptibly()) {
            // Same lock order as continueScan, indexFileLock first, so the two paths can't
            // deadlock each other.
            try (AutoLock ignored2 = databaseDataStoreScanLock.lockInterruptibly()) {
                openAndScanIndexFiles(systemActivities, allTaskRuns, scanCallBack);
                assert rowIndexOutputStream != null;
            }
        }
    }

    /**
     * Does nothing while open; on a closed table an interrupted thread gets Interruption, with its
     * interrupt flag cleared by Thread.interrupted, and any other thread gets
     * IllegalStateException.
     */
    private void ensureOpen() {
        if (!closed) return;

        if (Thread.interrupted()) throw new Interruption();
        throw new IllegalStateException("closed");
    }

    @Override public void deallocateConnectionsFromCurrentThread() {
        assert !ThreadUtils.isEventDispatchThread();

        // Releases the connections allocateConnectionsToCurrentThread bound to this thread.
        dataSource.getLocal().deallocateConnectionsFromCurrentThread();
    }

}

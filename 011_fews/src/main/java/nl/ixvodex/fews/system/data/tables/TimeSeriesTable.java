/*
 * Stores time series as blobs in a relational TimeSeries table and keeps in-memory and on-disk
 * indexes and byte caches of those rows. The constructor builds SQL strings, thread pools,
 * result-set metadata and cache files from the data source and the two directories, and
 * resetPoolIndexFields empties the in-memory index state. newBlobId and getLastNewBlobId hand out
 * blob ids per system activity from one map that is locked on itself. countBlobs adds blobs held
 * in per-activity temporary, ifd and ssd files to a row count whose source depends on the database
 * type.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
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
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdUtils;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.GZipInputStreamPool;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class provides means to store time series in a relational database table by persisting them in blobs.
 */
public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {

    private static final byte[] SINGLE_BYTE_DUMMY_BLOB = new byte[1];
    private static final Logger log = LogManager.getLogger();
    /**
     * Grouping columns, appended after the per-row columns in CACHED_COLUMNS, so CACHED_COLUMNS
     * lists the eight per-row columns first and then these eight group columns.
     */
    private static final String TIME_SERIES_GROUP_COLUMNS = "parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType";
    /**
     * taskRunId is read as its OCTET_LENGTH under the label taskRunIdLength, so only its byte
     * length is read through these columns.
     */
    private static final String CACHED_COLUMNS_WITHOUT_TIME_SERIES_GROUP = "creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, beginTime, endTime";
    private static final String CACHED_COLUMNS = CACHED_COLUMNS_WITHOUT_TIME_SERIES_GROUP + "," + TIME_SERIES_GROUP_COLUMNS;
    /**
     * Filled with 20 "?" strings in the constructor, to be used as parameter placeholders for SQL
     * statements.
     */
    private final String[] questionMarks;
    /**
     * Each of the 21 entries is built once in the constructor by getContinueScanSql with its own
     * index.
     */
    private final String[] continueScanSql = new String[21];
    private final String[] insertSql = new String[26 + 1];
    /**
     * One query per column letter 'a' to 'z'; the constructor fills index i with the column letter
     * 'a' + i.
     */
    private final String[] readSegmentBytesSql = new String[26];
    private final AtomicLong bytesRead = new AtomicLong(0);
    private volatile int maxIdUtfLength = -1;
    private volatile boolean ensembleMemberIdNullable = false;
    private volatile boolean blobNullable = false;
    private volatile int azColumnType = -1;
    private volatile boolean segmentedBlobAndGzSupported = false;
    private long loadedCacheFileBytes = 0;
    private long loadedCacheFileNanos = 0;
    private RowIdSet blobsOnceReferenced = null;
    private RowIdSet blobsOnceLoaded = null;
    /**
     * Volatile, so a reference assigned here by one thread is seen by other threads.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();
    private long reloadedBytes = 0L;
    private volatile long lastScanTime = DateUtils.YEAR1900;
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Also passed to the RowSetChunker in the constructor, so both share this one set;
     * resetPoolIndexFields clears it while holding its monitor.
     */
    private final RowIdSet rowIds = new RowIdSet();
    private final int modifierIdSqlType;
    private final AtomicInteger flushedRowsIndexFileCount = new AtomicInteger();
    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = null;
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
    private volatile UniqueList<String> uniqueModuleInstanceIds = null;
    /**
     * Created in the initializer, not the constructor, because the constructor builds the
     * Ensembles object over this same list before anything else runs.
     */
    private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList();
    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;
    private boolean rollingBarrelRunning = false;
    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    private final Committer committer;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
    private final ThreadPoolExecutor continueScanExecutorService;
    private final ThreadPoolExecutor readExecutorService;
    private final ThreadPoolExecutor readSegmentsInBackgroundExecutorService;
    private final RowIdSet duplicateRowIds = new RowIdSet();
    private final RowSetChunker rowSetChunker;
    private final MemoryResultSetMetaData continueScanMultipleRowsResultSetMetaData;
    private final MemoryResultSetMetaData continueScanSingleRowResultSetMetaData;
    private RowIdSet corruptRowIds = null;
    private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;
    private volatile boolean eventDispatchRequestRunning = false;
    private boolean initialScanFinished = false;
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);

    /**
     * A plain HashMap; every read and write in newBlobId and getLastNewBlobId happens inside a
     * synchronized block on this map. Each value is the next blob id to hand out for that system
     * activity.
     */
    private final Map<SystemActivityDescriptor, Integer> cachedNewBlobIdPerCreatorSystemActivityIdCache = new HashMap<SystemActivityDescriptor, Integer>(100);
    private final File indexFile;
    private final File dictionaryFile;
    /**
     * Blob files per system activity; the three maps are concurrent so countBlobs can walk their
     * values while other threads add entries.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    /**
     * May be null when the file could not be opened; see getCacheTimeSeriesFile.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    /**
     * 26 caches, one for each entry of readSegmentBytesSql.
     */
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;
    private final ConcurrentHashMap<CompoundKey<Long, Character>, AutoLock> loadSegmentLocks = new ConcurrentHashMap<CompoundKey<Long, Character>, AutoLock>();
    private final ConcurrentHashMap<CompoundKey<Long, Character>, Boolean> scheduled = new ConcurrentHashMap<CompoundKey<Long, Character>, Boolean>();
    private volatile boolean closed = false;
    private final IntMap<String[]> searchSqlArrays;
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<RowIndexRow>();
    private final AutoLock indexFileLock = new AutoLock();
    private Transaction rowIndexTransaction = null;
    private FastDataOutputStream rowIndexOutputStream = null;
    private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
    private long rowIndexFileSize = 0;
    private int openIfdTimeSeriesFileCount = 0;
    private final AtomicInteger indexedRowsCount = new AtomicInteger();
    private int compressedRowCount = 0;
    private long indexFileSizeAfterLastCompact = 0;
    private boolean rowIndexFileTruncated = false;
    private volatile int indexFileGroupCountAfterLastCompact = 0;
    private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;
    private boolean lastScanForeignKeyMissing = false;
    private final ReusableGZipOutputStream reusableGZipOutputStream;
    private final ReusableGZipInputStream reusableGZipInputStream;
    private final GZipInputStreamPool gZipInputStreamPool;

    /**
     * Empties the in-memory index state. uniqueEnsembleMemberLists is cleared in place instead of
     * being replaced, because the Ensembles object holds a reference to that same list; the other
     * unique lists and the period set are replaced with new empty instances. The time fields go
     * back to YEAR1900, the value they start with.
     */
    private void resetPoolIndexFields() {
        indexedRowsCount.set(0);
        uniqueTaskRunIdPrefixes = Clasz.strings.newUniqueList();
        uniqueModuleInstanceIds = Clasz.strings.newUniqueList();
        uniqueEnsembleMemberLists.clear();
        uniquePeriods = new ConcurrentExtendOnlyHashSet<Period>(Period.clasz);
        timeSeriesGroups.clear();
        ensembles.clear();
        rowIndexCounts = Clasz.ints.newSparseArray(0);
        indexedRowsCount.set(0);
        compressedRowCount = 0;
        indexFileSizeAfterLastCompact = 0;
        indexFileGroupCountAfterLastCompact = 0;
        lastCompactIndexFilesTime = DateUtils.YEAR1900;
        lastScanTime = DateUtils.YEAR1900;
        modificationTime = DateUtils.YEAR1900;
        // rowIds is shared with the RowSetChunker, so it is cleared under its own monitor.
        synchronized (rowIds) {
            rowIds.clear();
        }
    }

    // Constructor --------------------------------------------------------------------------------

    public TimeSeriesTable(final ExtendedDataSource dataSource, final File cacheDirectory, final File indexDirectory, final ThreadPoolExecutor continueScanExecutorService, final Caches caches) throws Exception {
        // Rejects a null data source or executor and a null or non-existent cache or index
        // directory before any state is built.
        Arguments.require.notNull(dataSource).notNullAnd(File::exists, cacheDirectory).notNullAnd(File::exists, indexDirectory).notNull(continueScanExecutorService);
        log.debug("initialize TimeSeriesTable storage:%s", dataSource);
        this.timeSeriesGroups = new TimeSeriesGroups();
        this.ensembles = new Ensembles(uniqueEnsembleMemberLists);
        this.bytesMemoryCache = caches.addNotThreadSafeIntKeyCache();
        // Builds 26 caches through the same factory method as bytesMemoryCache, matching the 26
        // segment read queries.
        this.bytesSegmentsMemoryCache = (LongKeyCache<byte[][]>[]) LongKeyCache.clasz.withInitial(26, caches::addNotThreadSafeIntKeyCache);
        this.dataSource = dataSource;
        this.committer = new Committer("TimeSeries", "creatorTaskRunId", "blobId", false);
        this.searchSqlArrays = new IntMap<String[]>(20);
        // Pre-create all arrays for SQL statement parameters
        this.questionMarks = new String[20];
        Arrays.fill(questionMarks, "?");
        // Builds each continue-scan SQL string once up front, indexed 0 to 20.
        for (int i = 0; i < continueScanSql.length; i++)
            continueScanSql[i] = getContinueScanSql(i);
        for (int i = 0; i < readSegmentBytesSql.length; i++)
            readSegmentBytesSql[i] = "SELECT " + (char) ('a' + i) + " FROM TimeSeries WHERE [globalRowId][localIntId] = ?";
        this.continueScanExecutorService = continueScanExecutorService;
        // Four fixed threads with an unbounded queue, so extra read tasks wait in the queue
        // instead of being rejected.
        this.readExecutorService = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), ThreadUtils.createThreadFactory(DataStore.THREAD_GROUP, 4, "_datastore-tables-read-time-series"));
        this.readSegmentsInBackgroundExecutorService = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), createLoadSegmentThreadFactory());
        // The WHERE 1=2 condition matches no row, so the query returns only column metadata and
        // costs no row reads.
        MemoryResultSetMetaData metaData = (MemoryResultSetMetaData) dataSource.getLocal().tryExecute("SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], synchLevel, creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, beginTime, endTime FROM TimeSeries WHERE 1=2", (Function) statement -> ((ExtendedPreparedStatement) statement).getMetaData());
        this.continueScanMultipleRowsResultSetMetaData = metaData;
        // The single-row variant is the same metadata with the synchLevel column dropped.
        this.continueScanSingleRowResultSetMetaData = metaData.filterForColumnLabel(columnLabel -> !columnLabel.equals("synchLevel"));
        ChannelFilter filter = new ChannelFilter(0, "TimeSeries", true, "TimeSeries", Long.MAX_VALUE, -1, -1, -1, 0);
        this.rowSetChunker = new RowSetChunker(continueScanExecutorService, dataSource.getLocal(), continueScanMultipleRowsResultSetMetaData, filter, rowIds, false, 100000);
        // Filtering leaves only the modifierId column, so column 1 of the filtered metadata gives
        // its SQL type.
        modifierIdSqlType = continueScanMultipleRowsResultSetMetaData.filterForColumnLabel(columnLabel -> columnLabel.equals("modifierId")).getColumnType(1);
        // Must run after timeSeriesGroups and ensembles are assigned, because it calls clear on
        // both.
        resetPoolIndexFields();
        // indexFile must be assigned before getCacheTimeSeriesFile runs, since that method checks
        // indexFile.exists().
        this.indexFile = CacheFileUtils.ensureWritable(indexDirectory, "timeSeries_index.cbin");
        this.dictionaryFile = CacheFileUtils.ensureWritable(indexDirectory, "timeSeries_dictionary.cbin");
        this.schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
        this.directDatabaseAndArchiveIntegrationCacheFile = getCacheTimeSeriesFile(cacheDirectory);
        this.reusableGZipOutputStream = new ReusableGZipOutputStream();
        this.reusableGZipInputStream = new ReusableGZipInputStream();
        this.gZipInputStreamPool = new GZipInputStreamPool();
    }

    /**
     * Thread names end in a counter that starts at 1, so the first thread ends in "1" and the
     * second in "2". Priority 4 is below Thread.NORM_PRIORITY (5), and daemon threads do not keep
     * the JVM running.
     */
    private static ThreadFactory createLoadSegmentThreadFactory() {
        AtomicInteger integer = new AtomicInteger(1);
        return (runnable -> {
            Thread thread = new LoadSegmentThread(DataStore.THREAD_GROUP, runnable, "_datastore-tables-read-segments-in-background" + integer.getAndIncrement());
            thread.setPriority(4);
            thread.setDaemon(true);
            return thread;
        });
    }

    // Initialization -----------------------------------------------------------------------------

    public void checkKeysAndIndices() throws SQLException {
        // Does nothing when the table does not exist, so the checks below run only against an
        // existing table.
        if (!dataSource.tableExists("TimeSeries"))
            return;
        // Checks indexes on taskRunId, globalRowId, localModificationTime and expiryTime, a
        // conflicting index on synchLevel, and three foreign keys toward SystemActivities,
        // TaskRuns and Modifiers.
        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, "taskRunId");
        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, "expiryTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "TimeSeries", "synchLevel");
        FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", new String[]{"creatorTaskRunId"}, "SystemActivities", new String[]{"taskRunId"});
        FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", "TaskRuns", "taskRunId");
        FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", new String[]{"creatorTaskRunId", "modifierId"}, "Modifiers", new String[]{"taskRunId", "modifierId"});
    }

    /**
     * Opens the local bytes cache file. Stale cache files are deleted when no index file exists.
     */
    private TimeSeriesBlobsRandomAccessFile getCacheTimeSeriesFile(File cacheDirectory) {
        File bytesCacheFile = new File(cacheDirectory, "timeSeries_bytesCache.cbin");
        File bytesIndexFile = new File(cacheDirectory, "timeSeries_bytesIndex.cbin");
        // Without an index file, the cached bytes files are deleted first, so the new cache file
        // opens on empty files.
        if (!indexFile.exists()) {
            try {
                FileUtils.deleteIfExists(bytesCacheFile);
                FileUtils.deleteIfExists(bytesIndexFile);
            } catch (IOException e) {
                log.error(e);
            }
        }
        try {
            return new TimeSeriesBlobsRandomAccessFile(bytesCacheFile, bytesIndexFile, FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal()));
        } catch (Exception e) {
            log.error(e);
            return null;
        }
    }

    /**
     * Always use this method to determine a new blob id value. Values are cached in memory per system activity.
     */
    @Override
    public int newBlobId(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
        // Three cases: a cached value is returned and the stored next id goes up by one. An
        // embedded database with an OC activity and no cached value scans that activity's existing
        // rows. Every other uncached activity starts at 0.
        synchronized (cachedNewBlobIdPerCreatorSystemActivityIdCache) {
            Integer cachedNewId = cachedNewBlobIdPerCreatorSystemActivityIdCache.get(systemActivityDescriptor);
            if (cachedNewId != null || (dataSource.getLocal().isEmbedded() && systemActivityDescriptor.getType() == SystemActivityType.OC)) {
                if (cachedNewId != null) {
                    CollectionUtils.replace(cachedNewBlobIdPerCreatorSystemActivityIdCache, systemActivityDescriptor, cachedNewId + 1);
                    return cachedNewId;
                } else {
                    // Scans every blobId of the activity and keeps the maximum plus one. For
                    // blobIds 0 and 3, newId ends at 4, 5 is stored as the next id, and 4 is
                    // returned. With no rows the result is 0 and 1 is stored.
                    return (Integer) dataSource.getLocal().parse("SELECT blobId FROM TimeSeries WHERE creatorTaskRunId = ?", (statement) -> {
                        ExtendedPreparedStatement preparedStatement = (ExtendedPreparedStatement) statement;
                        preparedStatement.setString(1, systemActivityDescriptor.getId());
                    }, (resultSet) -> {
                        ExtendedResultSet extendedResultSet = (ExtendedResultSet) resultSet;
                        int newId = 0;
                        while (extendedResultSet.next()) {
                            newId = Math.max(newId, extendedResultSet.getInt(1) + 1);
                        }
                        CollectionUtils.extend(cachedNewBlobIdPerCreatorSystemActivityIdCache, systemActivityDescriptor, newId + 1);
                        return newId;
                    });
                }
            } else {
                // A first request for an activity outside the embedded OC case returns 0 and
                // stores 1 without reading the database.
                CollectionUtils.extend(cachedNewBlobIdPerCreatorSystemActivityIdCache, systemActivityDescriptor, 1);
                return 0;
            }
        }
    }

    /**
     * Returns the last new blob id or -1 if no new blob id had been obtained.
     */
    @Override
    public int getLastNewBlobId(SystemActivityDescriptor systemActivityDescriptor) {
        // The map holds the next id, so the last id handed out is one less. After newBlobId
        // returned 4 the map holds 5, and this returns 4.
        synchronized (cachedNewBlobIdPerCreatorSystemActivityIdCache) {
            Integer cachedNewId = cachedNewBlobIdPerCreatorSystemActivityIdCache.get(systemActivityDescriptor);
            if (cachedNewId == null)
                return -1;
            else
                return cachedNewId - 1;
        }
    }

    // Statistics ---------------------------------------------------------------------------------

    /**
     * Counts the indexed blobs of a resolved time series group.
     *
     * @return the number of indexed blobs for the group, 0 when the group has none.
     */
    public int countBlobs(TimeSeriesGroup group) {
        // The group must be resolved, because its index selects the slot in rowIndexCounts.
        Arguments.require.notNull(group).isTrue(group.isResolved());
        // An index past the end of the sparse array means the group has no recorded blobs, so 0 is
        // returned instead of reading out of range.
        if (group.getIndex() >= rowIndexCounts.length()) {
            return 0;
        } else {
            return rowIndexCounts.get(group.getIndex());
        }
    }

    /**
     * Counts the blobs in the temporary, ifd and ssd files plus the blobs in the database.
     *
     * @return the total number of blobs.
     */
    public int countBlobs() throws Exception {
        // Starts with the blobs kept in the per-activity files, then adds the table's rows in a
        // way that depends on the database type.
        int count = 0;
        for (TimeSeriesBlobsRandomAccessFile file : temporaryTimeSeriesFiles.values()) {
            count += file.count();
        }
        for (TimeSeriesBlobsRandomAccessFile file : ifdTimeSeriesFiles.values()) {
            count += file.count();
        }
        for (TimeSeriesBlobsRandomAccessFile file : ssdTimeSeriesFiles.values()) {
            count += file.count();
        }
        if (dataSource.getLocal() instanceof PostgreSqlExtendedDataSource) {
            // For PostgreSQL no query is run: the count is the in-memory indexed row count plus
            // the rows still waiting in the unflushed queue.
            return count + indexedRowsCount.get() + unflushedRowIndexRows.size();
        } else if (dataSource.getLocal() instanceof FirebirdExtendedDataSource) {
            // For Firebird the count comes from an index size. The index name depends on whether
            // the table has a globalRowId column: TIMESERIES when it does,
            // TIMESERIES_LOCALINTID_INDEX when it does not.
            return count + FirebirdUtils.getIndexSize((FirebirdExtendedDataSource) dataSource.getLocal(), dataSource.getLocal().getTableMetaData("TimeSeries").containsColumn("globalRowId") ? "TIMESERIES" : "TIMESERIES_LOCALINTID_INDEX");
        } else {
            // Other databases fall back to a full COUNT(1) query.
            return count + dataSource.getLocal().getInt("SELECT COUNT(1) FROM TimeSeries");
        }
    }

    /**
     * Returns 0 when the activity has no ssd file.
     */
    public int countSsdBlobs(SystemActivityDescriptor systemActivityDescriptor) {
        TimeSeriesBlobsRandomAccessFile ssdTimeSeriesFile = ssdTimeSeriesFiles.get(systemActivityDescriptor);
        if (ssdTimeSeriesFile == null) {
            return 0;
        } else {
            return ssdTimeSeriesFile.count();
        }
    }

    // Index file: reading ------------------------------------------------------------------------

    private void deleteIndexFiles() throws Exception {
        // Deletes the dictionary file before the index file; getCacheTimeSeriesFile checks only
        // whether the index file exists.
        FileUtils.deleteIfExists(dictionaryFile);
        FileUtils.deleteIfExists(indexFile);
    }

    @Override
    public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
        // The cache file is null when it failed to open, and that case reports 0 clears.
        if (directDatabaseAndArchiveIntegrationCacheFile == null)
            return 0;
        return directDatabaseAndArchiveIntegrationCacheFile.getClearCount();
    }

    /**
     * The field is volatile, so a value set by one thread is seen by threads that read it
     * afterwards.
     */
    public void setEventDispatchRequestRunning(boolean eventDispatchRequestRunning) {
        this.eventDispatchRequestRunning = eventDispatchRequestRunning;
    }

    // Allocate connections -----------------------------------------------------------------------

    /**
     * Ensure that at least one connection is allocated to the calling thread.
     */
    @Override
    public void allocateConnectionsToCurrentThread() throws Exception {
        // Must not run on the event dispatch thread; the assert checks this only when assertions
        // are enabled.
        assert !ThreadUtils.isEventDispatchThread();
        // Asks the local data source to bind one connection to the calling thread, labelled "read
        // time series".
        dataSource.getLocal().allocateConnectionsToCurrentThread(1, false, "read time series");
    }
}

/*
 * Stores and counts time series blobs for the TimeSeries table, mixing database rows with
 * per-activity random access files and in-memory caches. The constructor checks its inputs, builds
 * the caches, worker pools and result set metadata, fixes the index and dictionary file locations,
 * opens the blob cache file and tries to open the grid bin reader. The SQL text used for scans,
 * segment reads and inserts is built once in the static block. New blob ids come from a
 * per-descriptor counter held under a lock, with a database query when nothing is cached. Blob
 * counts add the file counts to a figure whose source depends on the database type.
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
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.Deflater;

import javax.annotation.Nullable;
import nl.ixvodex.fews.common.sql.ChannelFilter;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.sql.DatabaseType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExecutorThreadFactory;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.GZipInputStreamPool;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings({"CallToPrintStackTrace", "SystemOutAndErrPrintln", "UseOfSystemOutOrSystemErr"})
public final class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {

	// One row of the row index: the row id plus the group, optional module instance, ensemble,
	// period, external forecast time and creator activity it belongs to.
	private record RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup,
			@Nullable String moduleInstanceId, Ensemble ensembleMembers, Period period,
			long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor) {}
    private static final byte[] SINGLE_BYTE_DUMMY_BLOB = new byte[1];
    private static final Logger log = LogManager.getLogger();

    /** Columns of type @link TimeSeriesGroup */
    private static final String TIME_SERIES_GROUP_COLUMNS = "parameterId, qualifierSetId, locationId, " +
            "timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType";
    // Indexed columns other than the group columns; the task run id is read only as its byte
    // length through OCTET_LENGTH, not as its value.
    private static final String INDEXED_COLUMNS_WITHOUT_TIME_SERIES_GROUP = "creatorTaskRunId, " +
            "OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, " +
            "externalForecastingStartTime, beginTime, endTime";
    // Full indexed column list, with the eight group columns after the other indexed columns and
    // joined by a single comma.
    private static final String INDEXED_COLUMNS = INDEXED_COLUMNS_WITHOUT_TIME_SERIES_GROUP +
            "," + TIME_SERIES_GROUP_COLUMNS;
    // Upper bound on placeholders per statement; it sizes the placeholder array, the scan SQL
    // array and the initial capacity of the search SQL map and the blob id cache.
    private static final int MAX_PARAMETER_COUNT = 100;
    private static final String[] QUESTION_MARKS = new String[MAX_PARAMETER_COUNT];
    // One entry longer than the limit so that every count from 0 up to and including
    // MAX_PARAMETER_COUNT has a prebuilt statement.
    private static final String[] CONTINUE_SCAN_SQL = new String[MAX_PARAMETER_COUNT+1];
    // One statement per letter column from a to z, built in the static block.
    private static final String[] READ_SEGMENT_BYTES_SQL = new String[26];
    private static final String[] INSERT_SQL = new String[27];
    private static final IntMap<String[]> SEARCH_SQL_ARRAYS = new IntMap<>(MAX_PARAMETER_COUNT);

    private final AtomicLong bytesRead = new AtomicLong(0);
    private final AtomicLong gzCompressionNanos = new AtomicLong(0);

    private final File tempDir;
    private volatile int maxIdUtfLength = -1;
    private volatile boolean ensembleMemberIdNullable = false;
    private volatile boolean blobNullable = false;
    private volatile int azColumnType = -1;
    private volatile boolean segmentedBlobAndGzSupported = false;

    private long loadedCacheFileBytes = 0;
    private long loadedCacheFileNanos = 0;

    @Nullable
    private RowIdSet blobsOnceReferenced = null;
    @Nullable
    private RowIdSet blobsOnceLoaded = null;
    private volatile RowIdSet missingBlobs = new RowIdSet();
    private long reloadedBytes = 0;
    /**
     * The most recently resolved local modification time.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    private long modificationTime = DateUtils.YEAR1900;
    // Row ids known to this table; the same set is handed to the RowSetChunker, and
    // resetPoolIndexFields clears it while holding its monitor.
    private final RowIdSet rowIds = new RowIdSet();
    private final int modifierIdSqlType;

    private final AtomicInteger flushedRowsIndexFileCount = new AtomicInteger();
    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = new ConcurrentExtendOnlyHashSet<>(Period.clasz);
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = Clasz.strings.newUniqueList(0);
    private volatile UniqueList<String> uniqueModuleInstanceIds = Clasz.strings.newUniqueList(0);
    // Shared with the Ensembles instance built in the constructor, so resetPoolIndexFields clears
    // it in place instead of replacing it as it does with the other unique lists.
    private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList();
    private final TimeSeriesGroups timeSeriesGroups;
	private final Ensembles ensembles;
    private boolean rollingBarrelRunning = false;
    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    private final Committer committer;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
	private final ThreadPoolExecutor continueScanExecutorService;
	private final ThreadPoolExecutor readAndCompressSegmentsExecutorService;
	private final ThreadPoolExecutor readSegmentsInBackgroundExecutorService;
	/** handling duplicate globalRowIds */
    private final RowIdSet duplicateRowIds = new RowIdSet();
    
    private final RowSetChunker rowSetChunker;
    
    private final MemoryResultSetMetaData continueScanMultipleRowsResultSetMetaData;
    private final MemoryResultSetMetaData continueScanSingleRowResultSetMetaData;
    @Nullable
    private RowIdSet corruptRowIds = null;
    @Nullable
    private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;
    private volatile boolean eventDispatchRequestRunning = false;
    private boolean initialScanFinished = false;
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);
    // Next blob id per creator activity; a plain HashMap, so newBlobId and getLastNewBlobId read
    // and change it only while synchronized on the map.
    private final Map<SystemActivityDescriptor, Integer> cachedNewBlobIdPerCreatorSystemActivityIdCache =
            new HashMap<>(MAX_PARAMETER_COUNT);

    private final File indexFile;
    private final File dictionaryFile;

	// Per-activity blob files; countBlobs sums the counts of all three maps and countSsdBlobs
	// reads only the ssd map.
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<>();
    
    /** File with direct database and archive integration time series. */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    /** Reader of the grid.bin file. */
    @Nullable
    private volatile TimeSeriesGridBinReader gridBinReader = null;
    /**
     * Set when initializing the grid bin reader failed.
     */
    private volatile boolean initGridBinReaderFailed = false;

    // Taken from the shared Caches as not thread-safe caches, so callers must serialise their own
    // access.
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    // Array of 26 caches, the same count as the READ_SEGMENT_BYTES_SQL statements, each created by
    // caches::addNotThreadSafeIntKeyCache.
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;
    
    private final Semaphore backgroundSegmentLoadSleepSemaphore = new Semaphore(1);
    private final AtomicInteger foregroundSegmentLoadThreadCount = new AtomicInteger();

    // Locks created per compound key of a long and a character; a concurrent map so that callers
    // can share one lock per key.
    private final ConcurrentHashMap<CompoundKey<Long, Character>, AutoLock> loadSegmentLocks = new ConcurrentHashMap<>();
    
    private final ConcurrentHashMap<CompoundKey<Long, Character>, Boolean> scheduled = new ConcurrentHashMap<>();
    private volatile boolean closed = false;

    /**
     * Contains the RowIndexRows that have not been written to the row index file as yet.
     */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();

    private final AutoLock indexFileLock = new AutoLock("indexFile");
    @Nullable
    private Transaction rowIndexTransaction = null;
    @Nullable
    private FastBufferedOutputStream rowIndexOutputStream = null;

    // Count of rows per group, indexed by the group's index; groups past its length count as zero
    // in countBlobs.
    private SparseIntArray rowIndexCounts =  Clasz.ints.newSparseArray(0);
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
    private final ReusableGZipOutputStream reusableGZipBestSpeedOutputStream;
    private final ReusableGZipInputStream reusableGZipInputStream;
    /**
     * Pool of gzip input streams, independent from reusableGZipInputStream.
     */
    private final GZipInputStreamPool gZipInputStreamPool;

    private final ChunkedByteArrayInputStream chunkedByteArrayInputStream = new ChunkedByteArrayInputStream(Clasz.byteArrays.emptyArray());

    private boolean logNewIndexFiles = false;

    private boolean nonLatinCheckPerformed = false;

    static {
        /** To avoid hundreds of thousands of String creations and JVM overhead */
        Arrays.fill(QUESTION_MARKS, "?");

        // Fills every slot, so index i holds the scan statement built by getContinueScanSql for i.
        for (int i = 0; i < CONTINUE_SCAN_SQL.length; i++) {
            CONTINUE_SCAN_SQL[i] = getContinueScanSql(i);
        }

        for (int i = 0; i < READ_SEGMENT_BYTES_SQL.length; i++) {
            // Maps the index to a column letter: i = 0 gives 'a', i = 2 gives 'c', i = 25 gives
            // 'z'.
            final char c = (char)('a' + i);
            READ_SEGMENT_BYTES_SQL[i] = "SELECT " + c + " FROM TimeSeries WHERE [globalRowId][localIntId] = ?";
        }

        // Prebuilds every insert statement once, one per index handed to getInsertSql.
        for (int i = 0; i < INSERT_SQL.length; i++) {
            INSERT_SQL[i] = getInsertSql(i);
        }
    }

	// Puts all in-memory index state back to its empty starting values: counters, unique lists,
	// periods, groups, ensembles, per-group counts, compaction markers and scan times.
	private void resetPoolIndexFields() {
		indexedRowsCount.set(0);
		uniqueTaskRunIdPrefixes = Clasz.strings.newUniqueList();
		uniqueModuleInstanceIds = Clasz.strings.newUniqueList();
		// Cleared in place because ensembles holds this same list; a new list would leave
		// ensembles pointing at stale contents.
		uniqueEnsembleMemberLists.clear();
		uniquePeriods = new ConcurrentExtendOnlyHashSet<>(Period.clasz);
		timeSeriesGroups.clear();
		ensembles.clear();
		rowIndexCounts =  Clasz.ints.newSparseArray(0);
		indexedRowsCount.set(0);
		compressedRowCount = 0;
		indexFileSizeAfterLastCompact = 0;
		indexFileGroupCountAfterLastCompact = 0;
		lastCompactIndexFilesTime = DateUtils.YEAR1900;
		lastScanTime = DateUtils.YEAR1900;
		modificationTime = DateUtils.YEAR1900;
		// rowIds is shared with the RowSetChunker, so it is cleared under its own monitor.
		synchronized(rowIds) { rowIds.clear(); }
	}

	@SuppressWarnings({"ThisEscapedInObjectConstruction", "CallToPrintStackTrace", "IOResourceOpenedButNotSafelyClosed", "OverridableMethodCallInConstructor", "MagicNumber"})
    public TimeSeriesTable(ExtendedDataSource dataSource, File cacheDir, File indexDir,
			ThreadPoolExecutor continueScanExecutorService, Caches caches) throws Exception {
		// Fails fast on a null data source or pool, and on cache or index directories that are
		// null or do not exist.
		Arguments.require.notNull(dataSource);
        Arguments.require.notNullAnd(File::exists, cacheDir);
        Arguments.require.notNullAnd(File::exists, indexDir);
        Arguments.require.notNull(continueScanExecutorService);

        log.debug("initialize TimeSeriesTable storage:%s", dataSource);
        // Groups and ensembles must exist before resetPoolIndexFields runs further down, since it
        // calls clear on both.
        timeSeriesGroups = new TimeSeriesGroups();
		ensembles = new Ensembles(uniqueEnsembleMemberLists);
		bytesMemoryCache = caches.addNotThreadSafeIntKeyCache();
		// Builds 26 segment caches through withInitial, each one added to the shared Caches.
		bytesSegmentsMemoryCache = (LongKeyCache<byte[][]>[]) LongKeyCache.clasz.clasz().withInitial(26, caches::addNotThreadSafeIntKeyCache);
		this.dataSource = dataSource;

		committer = new Committer("TimeSeries", "creatorTaskRunId", "blobId", false);
        this.continueScanExecutorService = continueScanExecutorService;
		// Fixed pools of four and two threads with unbounded queues and zero keep-alive, so the
		// threads never time out and extra tasks wait in the queue; their threads come from
		// createReusableGZipStreamThreadFactory.
		readAndCompressSegmentsExecutorService = new ThreadPoolExecutor(
			4,
			4,
			0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue <>(),
			createReusableGZipStreamThreadFactory("_datastore-tables-read-time-series-and-compress-segments-"));
		readSegmentsInBackgroundExecutorService = new ThreadPoolExecutor(
			2,
			2,
			0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue <>(),
			createReusableGZipStreamThreadFactory("_datastore-tables-read-segments-in-background-"));
        // The WHERE 1=2 condition returns no rows, so the query only yields the column metadata
        // that later scans reuse.
        continueScanMultipleRowsResultSetMetaData = dataSource.getLocal().tryExecute("SELECT [globalRowId][localIntId], " +
                "[localModificationTime][localAvailableTime], synchLevel, creatorTaskRunId, " +
                "OCTET_LENGTH(taskRunId) AS taskRunIdLength, " +
                "modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, beginTime, endTime " +
                "FROM TimeSeries WHERE 1=2", (statement) -> (MemoryResultSetMetaData)statement.getMetaData());
        // The single-row metadata is the multiple-row metadata filtered by a column label test.
        continueScanSingleRowResultSetMetaData = continueScanMultipleRowsResultSetMetaData.filterForColumnLabel(label -> _lambda$new$0(label));

        final ChannelFilter filter = new ChannelFilter(0, "TimeSeries", true, "TimeSeries", Long.MAX_VALUE, -1, -1, -1, 0);

        // The chunker shares the scan pool, the local connection, the scan metadata and the rowIds
        // set with this table.
        rowSetChunker = new RowSetChunker(continueScanExecutorService, dataSource.getLocal(),
        		continueScanMultipleRowsResultSetMetaData, filter, rowIds, false);

        // Takes the SQL type of the first column left after filtering the scan metadata by label.
        modifierIdSqlType = continueScanMultipleRowsResultSetMetaData.filterForColumnLabel(label -> _lambda$new$1(label)).getColumnType(1);
        resetPoolIndexFields();

        /* Enforce writable cache files. */
        indexFile = CacheFileUtils.ensureWritable(indexDir, "timeSeries_index.cbin");
        dictionaryFile = CacheFileUtils.ensureWritable(indexDir, "timeSeries_dictionary.cbin");

        schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());

        directDatabaseAndArchiveIntegrationCacheFile = getCacheTimeSeriesFile(cacheDir);

        reusableGZipOutputStream = new ReusableGZipOutputStream();
        reusableGZipBestSpeedOutputStream = new ReusableGZipOutputStream(Deflater.BEST_SPEED, 1);
        reusableGZipInputStream = new ReusableGZipInputStream();
        gZipInputStreamPool = new GZipInputStreamPool();

        // Each table gets its own new temporary directory.
        tempDir = FileUtils.createTempDirectory("timeSeries");

        // Runs last, when the data source and all fields are ready; a failure to open the grid bin
        // file is logged and flagged, not thrown.
        initGridBinFile();
	}

    // Leaves gridBinReader null and initGridBinReaderFailed false when the GridBinFile table does
    // not exist.
    private void initGridBinFile() throws Exception {
        if (! dataSource.getLocal().tableExists("GridBinFile")) return;

		final String gridBinPath = dataSource.getLocal().parseSingleRow("SELECT path FROM GridBinFile",
			given0 -> _lambda$initGridBinFile$2(given0), null);

		// A stored path of "*missing*" marks the reader as failed without trying to open anything.
		if (TextUtils.equals(gridBinPath, "*missing*")){
			initGridBinReaderFailed = true;
			return;
		}

		try {
			TimeSeriesGridBinReader reader = new TimeSeriesGridBinReader(gridBinPath, getGridBinFileCreationTime(dataSource));
			// Segment offsets are read before the reader is stored in the volatile field, so no
			// other thread can see a reader whose offsets are not loaded.
			reader.readSegmentOffsets();
			gridBinReader = reader;
			initGridBinReaderFailed = false;
		} catch (Exception e){
			log.error(e.getMessage(), e);
			gridBinReader = null;
			initGridBinReaderFailed = true;
		}
	}

    // Builds the thread factory for both segment pools; every thread it makes is a
    // ReusableGZipStreamThread that is given the thread group, runnable, name and factory.
    private static ThreadFactory createReusableGZipStreamThreadFactory(String namePrefix) {
        return new ExecutorThreadFactory(DataStore.THREAD_GROUP, 4, namePrefix) {
            @Override
            protected ExtendedThread newThread(Runnable runnable, String name) {
                return new ReusableGZipStreamThread(getThreadGroup(), runnable, name, 524288L, this);
            }
        };
    }

    // Does nothing when TimeSeries is absent; otherwise checks three indexes, the absence of
    // conflicting indexes on expiryTime and synchLevel, and the foreign keys to SystemActivities,
    // TaskRuns and Modifiers.
    public void checkKeysAndIndices() throws SQLException {
        if (!dataSource.tableExists("TimeSeries")) return;

        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, new String[]{"taskRunId"});
        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", true, new String[]{"globalRowId"});
        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, new String[]{"localModificationTime"});
        FewsSqlUtils.checkForConflictingIndex(dataSource, "TimeSeries", new String[]{"expiryTime"});
        FewsSqlUtils.checkForConflictingIndex(dataSource, "TimeSeries", new String[]{"synchLevel"});
        FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", new String[]{"creatorTaskRunId"}, "SystemActivities",
                new String[]{"taskRunId"});
        FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", "TaskRuns", new String[]{"taskRunId"});
        FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", new String[]{"creatorTaskRunId", "modifierId"},
                "Modifiers", new String[]{"taskRunId", "modifierId"});
    }

    // Both cache files live in cacheDir and are deleted before opening when the row index file
    // does not exist.
    private TimeSeriesBlobsRandomAccessFile getCacheTimeSeriesFile(File cacheDir) throws Exception {
        File bytesCacheFile = new File(cacheDir, "timeSeries_bytesCache.cbin");
        File bytesIndexFile = new File(cacheDir, "timeSeries_bytesIndex.cbin");
        // without an index file the cached bytes can not be trusted
        if (!indexFile.exists()) {
            try {
                FileUtils.deleteIfExists(bytesCacheFile);
                FileUtils.deleteIfExists(bytesIndexFile);
            } catch (IOException e) {
                log.error(e);
            }
        }
        try {
            return new TimeSeriesBlobsRandomAccessFile(bytesCacheFile, bytesIndexFile,
                    FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal()));
        } catch (Exception e) {
            log.error(e);
            FileUtils.deleteIfExists(bytesCacheFile);
            FileUtils.deleteIfExists(bytesIndexFile);
            return new TimeSeriesBlobsRandomAccessFile(bytesCacheFile, bytesIndexFile,
                    FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal()));
        }
    }

    @Override
    public int newBlobId(SystemActivityDescriptor descriptor) throws Exception {
        // Locking the map makes the read, the increment and the write one step, so two callers
        // never get the same cached id.
        synchronized (cachedNewBlobIdPerCreatorSystemActivityIdCache) {
            Integer cachedBlobId = cachedNewBlobIdPerCreatorSystemActivityIdCache.get(descriptor);
            // First request for a new activity: returns 0 and stores 1, so the following calls
            // return 1, 2 and so on.
            if (cachedBlobId == null && descriptor.isNew()) {
                CollectionUtils.extend(cachedNewBlobIdPerCreatorSystemActivityIdCache, descriptor, Integer.valueOf(1));
                return 0;
            }
            // Returns the cached value and stores one more, e.g. cached 5 gives 5 and leaves 6.
            if (cachedBlobId != null) {
                CollectionUtils.replace(cachedNewBlobIdPerCreatorSystemActivityIdCache, descriptor,
                        cachedBlobId.intValue() + 1);
                return cachedBlobId;
            }
            // Falls back to the database for activities that are not new and have no cached value;
            // the query runs while the map lock is held.
            return dataSource.getLocal().parse("SELECT blobId FROM TimeSeries WHERE creatorTaskRunId = ?",
                    statement -> _lambda$newBlobId$3(descriptor, statement),
                    set -> _lambda$newBlobId$4(descriptor, set));
        }
    }

    // Returns the value now cached, which is the id the next cached newBlobId call would hand out,
    // or -1 when nothing is cached.
    @Override
    public int getLastNewBlobId(SystemActivityDescriptor descriptor) {
        synchronized (cachedNewBlobIdPerCreatorSystemActivityIdCache) {
            Integer cachedBlobId = cachedNewBlobIdPerCreatorSystemActivityIdCache.get(descriptor);
            if (cachedBlobId == null) return -1;
            return cachedBlobId;
        }
    }

    @Override
    public int countBlobs(TimeSeriesGroup group) {
        // Throws for a null or unresolved group, since the count is looked up by the group's
        // index.
        Arguments.require.notNull(group).isTrue(group.isResolved());
        // Groups whose index lies past the sparse array, such as groups added after the last
        // count, give 0.
        if (group.getIndex() >= rowIndexCounts.length()) return 0;
        return rowIndexCounts.get(group.getIndex());
    }

    // Adds the row counts of the temporary, IFD and SSD files, then a table count whose source
    // depends on the database type.
    @Override
    public int countBlobs() throws Exception {
        int count = 0;
        // ConcurrentHashMap iteration is weakly consistent, so files added or removed while this
        // runs may or may not be counted.
        for (TimeSeriesBlobsRandomAccessFile file : temporaryTimeSeriesFiles.values()) {
            count += file.count();
        }
        for (TimeSeriesBlobsRandomAccessFile file : ifdTimeSeriesFiles.values()) {
            count += file.count();
        }
        for (TimeSeriesBlobsRandomAccessFile file : ssdTimeSeriesFiles.values()) {
            count += file.count();
        }
        // PostgreSQL uses in-memory counts only: rows already written to the row index plus rows
        // still in the unflushed queue, with no SQL count.
        if (dataSource.getLocal().getDatabaseType() == DatabaseType.POSTGRESQL) {
            return count + indexedRowsCount.get() + unflushedRowIndexRows.size();
        }
        if (dataSource.getLocal().getDatabaseType() == DatabaseType.FIREBIRD) {
            // The index name depends on whether the table has a globalRowId column.
            int indexSize = FirebirdUtils.getIndexSize((FirebirdExtendedDataSource) dataSource.getLocal(),
                    dataSource.getLocal().getTableColumnNames("TimeSeries").contains("globalRowId") ? "TIMESERIES"
                    : "TIMESERIES_LOCALINTID_INDEX");
            // the index size is only used as an estimate when it is large enough
            if (indexSize > 100) return count + indexSize;
        }
        // Used for other database types and for a Firebird index size of 100 or less.
        return count + dataSource.getLocal().getInt("SELECT COUNT(1) FROM TimeSeries");
    }

    @Override
    public int countSsdBlobs(SystemActivityDescriptor descriptor) {
        // Returns 0 when no SSD file has been opened for the descriptor.
        TimeSeriesBlobsRandomAccessFile file = ssdTimeSeriesFiles.get(descriptor);
        if (file == null) return 0;
        return file.count();
    }
}

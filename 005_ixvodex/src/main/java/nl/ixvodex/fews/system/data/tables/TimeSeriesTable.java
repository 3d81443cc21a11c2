/*
 * TimeSeriesTable keeps the local cache and index state for the TimeSeries database table and
 * hands out blob ids for new time series blobs. The constructor checks its arguments and builds
 * fixed SQL strings. It starts two worker pools whose threads each own their own gzip streams, and
 * it reads empty-query result metadata to derive column types. It then resets the in-memory index
 * state, opens the index, dictionary and bytes cache files, and tries to open an optional grid bin
 * reader. newBlobId and getLastNewBlobId share one synchronized per-descriptor counter map, while
 * countBlobs reads per-group counts from rowIndexCounts, which resetPoolIndexFields replaces.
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
import java.util.zip.Deflater;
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
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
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
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.GZipInputStreamPool;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {

    /**
     * The eight columns that identify a time series group; CACHED_COLUMNS appends them after the
     * other cached columns.
     */
    private static final String TIME_SERIES_GROUP_COLUMNS = "parameterId, qualifierSetId, locationId, " +
            "timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType";
    /**
     * taskRunId is selected only as its byte length under the label taskRunIdLength, not as its
     * value; the constructor's metadata query uses this list without the group columns.
     */
    private static final String CACHED_COLUMNS_WITHOUT_TIME_SERIES_GROUP = "creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, " +
            "externalForecastingStartTime, beginTime, endTime";

    /**
     * The two lists are joined with a single comma, so the group columns follow endTime.
     */
    private static final String CACHED_COLUMNS = CACHED_COLUMNS_WITHOUT_TIME_SERIES_GROUP + "," +
            TIME_SERIES_GROUP_COLUMNS;

    /**
     * Twenty "?" strings, filled by Arrays.fill in the constructor.
     */
    private final String[] questionMarks;
    /**
     * Twenty-one statements, entry i built by getContinueScanSql(i) for i from 0 to 20 in the
     * constructor.
     */
    private final String[] continueScanSql = new String[21];
    private final String[] insertSql = new String[27];
    /**
     * Twenty-six statements, entry i selecting the one column whose name is the letter 'a' + i, so
     * entry 0 reads column a and entry 25 reads column z; the count matches the 26 segment caches
     * in bytesSegmentsMemoryCache.
     */
    private final String[] readSegmentBytesSql = new String[26];

    private final AtomicLong bytesRead = new AtomicLong(0);

    /**
     * Immutable holder for one row's index values; instances wait in unflushedRowIndexRows.
     */
    private static final class RowIndexRow {
        private final long rowId;
        private final TimeSeriesGroup timeSeriesGroup;
        private final String moduleInstanceId;
        private final Ensemble ensembleMembers;
        private final Period period;
        private final long externalForecastTime;
        private final SystemActivityDescriptor systemActivityDescriptor;

        private RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId,
                            Ensemble ensembleMembers, Period period, long externalForecastTime,
                            SystemActivityDescriptor systemActivityDescriptor) {
            this.rowId = rowId;
            this.timeSeriesGroup = timeSeriesGroup;
            this.moduleInstanceId = moduleInstanceId;
            this.ensembleMembers = ensembleMembers;
            this.period = period;
            this.externalForecastTime = externalForecastTime;
            this.systemActivityDescriptor = systemActivityDescriptor;
        }
    }

    private static final Logger log = LogManager.getLogger();
    private static final byte[] SINGLE_BYTE_DUMMY_BLOB = new byte[1];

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
     * Unlike blobsOnceReferenced and blobsOnceLoaded, which start as null, this set starts empty
     * and is volatile, so readers on other threads see a replaced set.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();
    private long reloadedBytes = 0;
    /**
     * Starts at DateUtils.YEAR1900, and resetPoolIndexFields puts it and modificationTime back to
     * that same value.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    private long modificationTime = DateUtils.YEAR1900;
    private final File tempDir;
    private final int modifierIdSqlType;
    private final AtomicInteger flushedRowsIndexFileCount = new AtomicInteger();
    private final RowSetChunker rowSetChunker;
    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;
    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = null;
    private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
    private volatile UniqueList<String> uniqueModuleInstanceIds = null;
    private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList();
    private boolean rollingBarrelRunning = false;
    /**
     * The same instance is handed to the RowSetChunker in the constructor, so the chunker and this
     * class share it; resetPoolIndexFields clears it only while holding its monitor.
     */
    private final RowIdSet rowIds = new RowIdSet();
    private final RowIdSet duplicateRowIds = new RowIdSet();
    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    private final Committer committer;
    private final MemoryResultSetMetaData continueScanMultipleRowsResultSetMetaData;
    private final MemoryResultSetMetaData continueScanSingleRowResultSetMetaData;
    private final ThreadPoolExecutor continueScanExecutorService;
    private RowIdSet corruptRowIds = null;
    private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;
    private volatile boolean eventDispatchRequestRunning = false;

    private boolean initialScanFinished = false;
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);
    /**
     * Maps each creator descriptor to the next blob id to hand out, with room for 100 entries up
     * front; every read and write in newBlobId and getLastNewBlobId holds this map's monitor.
     */
    private final Map<SystemActivityDescriptor, Integer> cachedNewBlobIdPerCreatorSystemActivityIdCache =
            new HashMap<SystemActivityDescriptor, Integer>(100);


    private final File indexFile;
    private final File dictionaryFile;

    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();

    /**
     * Null when getCacheTimeSeriesFile failed to open the cache files, so users of this field must
     * allow for null.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    /**
     * Stays null unless initGridBinFile built a reader; initGridBinReaderFailed separates a failed
     * attempt from a grid bin table that is absent.
     */
    private volatile TimeSeriesGridBinReader gridBinReader = null;
    private volatile boolean initGridBinReaderFailed = false;

    private final LongKeyCache<byte[][]> bytesMemoryCache;
    /**
     * One cache per segment letter a to z, 26 in all, created in the constructor.
     */
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;
    /**
     * Locks and scheduled flags are kept per key of a long and a character, so work on different
     * keys does not block each other.
     */
    private final ConcurrentHashMap<CompoundKey<Long, Character>, AutoLock> loadSegmentLocks = new ConcurrentHashMap<CompoundKey<Long, Character>, AutoLock>();
    private final ConcurrentHashMap<CompoundKey<Long, Character>, Boolean> scheduled = new ConcurrentHashMap<CompoundKey<Long, Character>, Boolean>();

    private volatile boolean closed = false;
    private final ThreadPoolExecutor readAndCompressSegmentsExecutorService;
    private final ThreadPoolExecutor readSegmentsInBackgroundExecutorService;
    private final IntMap<String[]> searchSqlArrays;
    /**
     * Lock-free queue of index rows that have not yet been written out.
     */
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
    private final ReusableGZipOutputStream reusableGZipHuffmanOutputStream;
    private final ReusableGZipInputStream reusableGZipInputStream;
    private final GZipInputStreamPool gZipInputStreamPool;
    private boolean logNewIndexFiles = false;
    private boolean nonLatinCheckPerformed = false;

    /**
     * Worker thread that creates its own gzip input stream and Huffman-only output stream, so
     * tasks can reuse them on that thread without sharing them across threads.
     */
    private static final class ReusableGZipStreamThread extends ExtendedThread {
        private ReusableGZipInputStream reusableGZipInputStream = null;
        private ReusableGZipOutputStream reusableGZipHuffmanOutputStream = null;

        private ReusableGZipStreamThread(ExtendedThreadGroup group, Runnable runnable, String threadName, long stackSize, ExecutorThreadFactory factory) {
            super(group, runnable, threadName, stackSize, factory);
            // Registering in the constructor pairs with ThreadUtils.unregisterThread in the
            // finally block of run, so the thread is unregistered however run ends.
            register();
        }

        @Override
        public void run() {
            try {
                // The streams are made inside run, on the new thread itself; a failure to create
                // them is rethrown unchecked and the thread runs no tasks.
                reusableGZipInputStream = (ReusableGZipInputStream) ObjectUtils.ignoreCloseable(new ReusableGZipInputStream());
                reusableGZipHuffmanOutputStream = (ReusableGZipOutputStream) ObjectUtils.ignoreCloseable(new ReusableGZipOutputStream(Deflater.BEST_SPEED, Deflater.HUFFMAN_ONLY));
                super.run();
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                ThreadUtils.unregisterThread();
            }
        }
    }

    /**
     * Puts all in-memory index state back to empty, with counters at zero and times at YEAR1900;
     * the constructor calls it after timeSeriesGroups and ensembles exist, since both are cleared
     * here.
     */
    private void resetPoolIndexFields() {
        indexedRowsCount.set(0);
        uniqueTaskRunIdPrefixes = Clasz.strings.newUniqueList();
        uniqueModuleInstanceIds = Clasz.strings.newUniqueList();
        // Cleared in place rather than replaced, because this is the same list instance passed to
        // the Ensembles constructor.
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
        // rowIds is shared with the RowSetChunker, so the clear happens under its monitor.
        synchronized (rowIds) {
            rowIds.clear();
        }
    }

    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();

    /**
     * Field initializers run before this body, so uniqueEnsembleMemberLists is already set when
     * Ensembles receives it.
     */
    public TimeSeriesTable(final ExtendedDataSource dataSource, File cacheDir, File indexDir,
                           final ThreadPoolExecutor continueScanExecutorService, Caches caches) throws Exception {
        // Requires a data source, existing cache and index directories, and a scan executor; a
        // failed check throws before any state is built.
        Arguments.require.notNull(dataSource).notNullAnd(File::exists, cacheDir).notNullAnd(File::exists, indexDir)
                .notNull(continueScanExecutorService);
        log.debug("initialize TimeSeriesTable storage:{}", dataSource);
        this.timeSeriesGroups = new TimeSeriesGroups();
        this.ensembles = new Ensembles(this.uniqueEnsembleMemberLists);
        this.bytesMemoryCache = caches.addNotThreadSafeIntKeyCache();
        // Builds 26 segment caches from the same Caches source as the whole-blob cache.
        this.bytesSegmentsMemoryCache = (LongKeyCache[]) LongKeyCache.clasz.withInitial(26,
                caches::addNotThreadSafeIntKeyCache);
        this.dataSource = dataSource;
        this.committer = new Committer("TimeSeries", "creatorTaskRunId", "blobId", false);
        this.searchSqlArrays = new IntMap<String[]>(20);
        this.questionMarks = new String[20];
        Arrays.fill(this.questionMarks, "?");
        for (int i = 0; i < continueScanSql.length; i++) continueScanSql[i] = getContinueScanSql(i);
        // For example, i = 2 gives "SELECT c FROM TimeSeries WHERE [globalRowId][localIntId] = ?".
        for (int i = 0; i < readSegmentBytesSql.length; i++)
            readSegmentBytesSql[i] = "SELECT " + (char) ('a' + i) +
                    " FROM TimeSeries WHERE [globalRowId][localIntId] = ?";
        this.continueScanExecutorService = continueScanExecutorService;
        // Fixed pool of four threads with an unbounded queue, so submitted tasks queue and are
        // never rejected for lack of room.
        this.readAndCompressSegmentsExecutorService = new ThreadPoolExecutor(
                4, 4,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                createReusableGZipStreamThreadFactory("_datastore-tables-read-time-series-and-compress-segments-")
        );
        // Fixed pool of two threads for background segment reads, also with an unbounded queue.
        this.readSegmentsInBackgroundExecutorService = new ThreadPoolExecutor(
                2, 2,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                createReusableGZipStreamThreadFactory("_datastore-tables-read-segments-in-background-")
        );
        // WHERE 1=2 returns no rows; the query is run only for its result set metadata.
        this.continueScanMultipleRowsResultSetMetaData = (MemoryResultSetMetaData)
                dataSource.getLocal().tryExecute("SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], " +
                                "synchLevel, " +
                                CACHED_COLUMNS_WITHOUT_TIME_SERIES_GROUP +
                                " FROM TimeSeries WHERE 1=2",
                        (Function<ExtendedPreparedStatement, Object>) statement -> statement.getMetaData());
        // Keeps only the columns whose labels the filter lambda accepts, giving the metadata for
        // single-row scans.
        this.continueScanSingleRowResultSetMetaData = continueScanMultipleRowsResultSetMetaData
                .filterForColumnLabel(label -> _lambda$new$0((String) label));
        final ChannelFilter filter = new ChannelFilter(
                0,
                "TimeSeries", true, "TimeSeries",
                Long.MAX_VALUE, -1, -1, -1,
                0
        );
        // The chunker gets the multiple-rows metadata and the shared rowIds set.
        this.rowSetChunker = new RowSetChunker(
                continueScanExecutorService,
                dataSource.getLocal(),
                continueScanMultipleRowsResultSetMetaData,
                filter,
                rowIds,
                false,
                100000
        );
        // The SQL type of the first column left after filtering the scan metadata by label, kept
        // for later use.
        this.modifierIdSqlType = continueScanMultipleRowsResultSetMetaData
                .filterForColumnLabel(label ->
                        _lambda$new$1((String) label)).getColumnType(1);
        // Must follow the creation of timeSeriesGroups and ensembles, which this call clears.
        resetPoolIndexFields();
        // indexFile must be assigned before getCacheTimeSeriesFile runs, because that method
        // checks whether it exists.
        indexFile = CacheFileUtils.ensureWritable(indexDir, "timeSeries_index.cbin");
        dictionaryFile = CacheFileUtils.ensureWritable(indexDir, "timeSeries_dictionary.cbin");
        schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
        directDatabaseAndArchiveIntegrationCacheFile = getCacheTimeSeriesFile(cacheDir);
        this.reusableGZipOutputStream = new ReusableGZipOutputStream();
        this.reusableGZipHuffmanOutputStream = new ReusableGZipOutputStream(Deflater.BEST_SPEED, Deflater.HUFFMAN_ONLY);
        this.reusableGZipInputStream = new ReusableGZipInputStream();
        this.gZipInputStreamPool = new GZipInputStreamPool();
        // createTempFile reserves a unique name; deleting the file and then creating a directory
        // at that path turns the name into a private temp directory.
        tempDir = File.createTempFile("timeSeries", "");
        FileUtils.delete(tempDir);
        FileUtils.ensureDirExists(tempDir);
        // Runs last, after dataSource and all other fields are set.
        initGridBinFile();
    }

    /**
     * When the GridBinFile table is absent, it returns without touching the flags, so the reader
     * stays null and the failed flag stays false. A stored path of "*missing*" sets the failed
     * flag without trying to open anything. Otherwise it builds the reader and reads its segment
     * offsets. Any exception is logged and leaves the reader null with the failed flag set.
     */
    private void initGridBinFile() throws Exception {

        if (!dataSource.tableExists("GridBinFile"))
            return;

        final String gridBinPath = (String) dataSource.parseSingleRow("SELECT path FROM GridBinFile", resultSet ->
                _lambda$initGridBinFile$2((ExtendedResultSet) resultSet), null);
        if (TextUtils.equals(gridBinPath, "*missing*")) {
            initGridBinReaderFailed = true;
            return;
        }
        try {

            gridBinReader = new TimeSeriesGridBinReader(gridBinPath, getGridBinFileCreationTime(dataSource));
            gridBinReader.readSegmentOffsets();
            initGridBinReaderFailed = false;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            gridBinReader = null;
            initGridBinReaderFailed = true;
        }
    }

    /**
     * Threads run at one priority level below normal, each a ReusableGZipStreamThread with its own
     * gzip streams.
     */
    private static ThreadFactory createReusableGZipStreamThreadFactory(final String threadNamePrefix) {
        return new ExecutorThreadFactory(
                DataStore.THREAD_GROUP,
                Thread.NORM_PRIORITY - 1,
                threadNamePrefix) {
            protected ExtendedThread newThread(final Runnable runnable, final String threadName) {
                return new ReusableGZipStreamThread(this.getThreadGroup(), runnable, threadName,
                        512L << 10, this); // 512 KiB stack
            }
        };
    }

    /**
     * Does nothing when the TimeSeries table does not exist; otherwise it checks the column
     * indexes, a possible conflicting index on synchLevel, and the foreign keys to
     * SystemActivities, TaskRuns and Modifiers.
     */
    public void checkKeysAndIndices() throws SQLException {
        if (!dataSource.tableExists("TimeSeries")) return;

        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, "taskRunId");
        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, "expiryTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "TimeSeries", "synchLevel");
        FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", new String[]{"creatorTaskRunId"}, "SystemActivities", new String[]{"taskRunId"});
        FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", "TaskRuns", "taskRunId");
        FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", new String[]{"creatorTaskRunId", "modifierId"},
                "Modifiers", new String[]{"taskRunId", "modifierId"});
    }

    /**
     * If the index file is absent, the bytes cache and bytes index files are deleted first, so
     * cached bytes are not reused without the index that goes with them. A deletion failure is
     * only logged. Any failure to open the files is logged and yields null instead of an
     * exception.
     */
    private TimeSeriesBlobsRandomAccessFile getCacheTimeSeriesFile(File cacheDir) {
        final File bytesCacheFile = new File(cacheDir, "timeSeries_bytesCache.cbin");
        final File bytesIndexFile = new File(cacheDir, "timeSeries_bytesIndex.cbin");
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
            return null;
        }
    }

    /**
     * The whole method, including any database query, runs under the counter map's monitor. Trace:
     * for a new descriptor not yet in the map, 1 is stored and 0 returned; the next call finds 1,
     * stores 2 and returns 1. A descriptor that is neither in the map nor new takes the query path
     * on creatorTaskRunId.
     */
    @Override
    public int newBlobId(SystemActivityDescriptor descriptor) throws Exception {
        synchronized (cachedNewBlobIdPerCreatorSystemActivityIdCache) {
            Integer integer = cachedNewBlobIdPerCreatorSystemActivityIdCache.get(descriptor);
            if (integer == null && descriptor.isNew()) {
                CollectionUtils.extend(cachedNewBlobIdPerCreatorSystemActivityIdCache, descriptor, 1);
                return 0;
            }
            if (integer != null) {
                CollectionUtils.replace(cachedNewBlobIdPerCreatorSystemActivityIdCache, descriptor, integer + 1);
                return integer;
            }
            return (Integer) dataSource.getLocal().parse("SELECT blobId FROM TimeSeries WHERE creatorTaskRunId = ?",
                    statement -> _lambda$newBlobId$3(descriptor, (ExtendedPreparedStatement) statement),
                    resultSet -> _lambda$newBlobId$4(descriptor, (ExtendedResultSet) resultSet));
        }
    }

    /**
     * Returns the counter stored for the descriptor, which is the next id newBlobId will hand out;
     * for example, after newBlobId has returned 0 for a new descriptor, this returns 1. It returns
     * -1 when the descriptor has no counter.
     */
    @Override
    public int getLastNewBlobId(SystemActivityDescriptor descriptor) {
        synchronized (cachedNewBlobIdPerCreatorSystemActivityIdCache) {
            Integer integer = cachedNewBlobIdPerCreatorSystemActivityIdCache.get(descriptor);
            if (integer == null) return -1;
            return integer;
        }
    }

    /**
     * The group must be non-null and resolved, and its index is used as a position in
     * rowIndexCounts. An index at or past the array length returns 0 instead of failing, so groups
     * without any counted rows report 0 blobs.
     */
    @Override
    public int countBlobs(TimeSeriesGroup group) {
        Arguments.require.notNull(group).isTrue(group.isResolved());
        return group.getIndex() >= rowIndexCounts.length() ? 0 : rowIndexCounts.get(group.getIndex());
    }
}

/*
 * Stores time series blobs and keeps count of them, using a TimeSeries database table plus local
 * random-access files held per system activity, and implements TimeSeriesBlobsStorage. The
 * constructor checks its arguments and sizes the per-query arrays for the kind of database. It
 * also records which columns exist, clears the pool cache state and opens a bytes cache file in a
 * temp directory. New blob ids come from an in-memory counter kept per creating activity, read
 * from the table only on an embedded database for OC activities. Embedded and central data sources
 * differ: a central one needs a scan executor, gets a four-thread read pool and tracks recent
 * localIntIds.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.jdbc.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.fews.system.data.jdbc.firebird.FirebirdUtils;
import nl.ixvodex.fews.system.data.jdbc.oracle.OracleExtendedDataSource;
import nl.ixvodex.fews.system.data.jdbc.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.fews.system.data.runs.FssEnsembleRun;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedReentrantLock;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.SqlUtils;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {
    private static final byte[] SINGLE_BYTE_DUMMY_BLOB = new byte[1];

    private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

    private static final String CACHED_COLUMNS =
            "creatorTaskRunId, modifierId, moduleInstanceId, parameterId, qualifierSetId, locationId, beginTime, endTime, timeSeriesType" +
            ", ensembleMemberId, valueType, timeStepId, aggregationPeriod, repeatCycleId"  +
            ", externalForecastingStartTime";

    /**
     * Upper limit on rows handled by one query: 20 for a central database or for Firebird on
     * Linux, otherwise 200; it also sets the length of questionMarks and the starting capacity of
     * searchSqlArrays.
     */
    private final int maxNumberOfRowsPerQuery;
    /**
     * Holds one "?" per allowed row and is filled in the constructor, so its length always equals
     * maxNumberOfRowsPerQuery.
     */
    private final String[] questionMarks;

    private final long databaseCreationTime;
    private File tempDir = null;

    private final AtomicLong bytesRead = new AtomicLong(0);

    private long loadedCacheFileBytes = 0;
    private long loadedCacheFileNanos = 0;
    private IntSet blobsOnceReferenced = null;
    private IntSet blobsOnceLoaded = null;

    private volatile IntSet missingBlobs = new IntSet();
    private long reloadedBytes = 0;

    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Set by resetPoolCacheFields: null for an embedded data source and a fresh empty map for a
     * central one.
     */
    private IntLongMap lastMinutesLocalIntIds;
    /**
     * Holds -1 when no id is known; resetPoolCacheFields puts it back to -1.
     */
    private volatile int atLeastHalfHourOldLocalIntId = -1;
    private volatile int maxScannedLocalIntId = -1;

    private volatile UniqueList<Period> uniquePeriods = null;

    private final TimeSeriesGroups timeSeriesGroups;

    private boolean rollingBarrelRunning = false;
    private final ExtendedDataSource dataSource;
    private final boolean blobSizeColumnExists;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
    private final ThreadPoolExecutor continueScanExecutorService;
    private final ThreadPoolExecutor readExecutorService;
    private boolean poolCacheContainsRedundantGroups = false;

    private final IntSet duplicateLocalIntIds = new IntSet();

    private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;

    private volatile boolean eventDispatchRequestRunning = false;
    private boolean initialScanFinished = false;
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger(0);
    /**
     * Maps each creating activity to the next blob id to hand out; newBlobId reads and updates it
     * only while synchronized on the map itself.
     */
    private final transient Map<SystemActivityDescriptor, Integer> newBlobIdPerCreatorSystemActivityIdCache = new HashMap<SystemActivityDescriptor, Integer>(100);

    /**
     * Puts the pool cache state back to empty. It reads dataSource and timeSeriesGroups, so the
     * constructor calls it only after both fields are assigned; before that it would throw
     * NullPointerException.
     */
    private void resetPoolCacheFields() {
        maxScannedLocalIntId = -1;
        atLeastHalfHourOldLocalIntId = -1;
        cachedRowsCount = 0;
        uniquePeriods = new UniqueList<Period>(1000);
        timeSeriesGroups.clear();
        rowCacheCounts = IntArrayUtils.EMPTY_ARRAY;
        cachedRowsCount = 0;
        compressedRowCount = 0;
        rowCacheSizeAfterLastCompact = 0;
        cachedGroupCountAfterLastCompact = 0;
        lastCompactTime = DateUtils.YEAR1900;
        lastScanTime = DateUtils.YEAR1900;
        lastMinutesLocalIntIds = dataSource.isEmbedded() ? null : new IntLongMap();
    }

    /**
     * Construction opens files and may query the database, and it fails with DataStoreException if
     * the central schema lacks localIntId, if a cache file is in use, or if a SQL error occurs.
     */
    public TimeSeriesTable(final ExtendedDataSource dataSource, final long databaseCreationTime,
                           final File cacheDir, final ThreadPoolExecutor continueScanExecutorService, Caches caches,
                           ListenersFactory listenersFactory)
            throws DataStoreException {
        // A non-embedded data source needs a continue-scan executor; an embedded one may pass
        // null. The cache directory must already exist.
        Arguments.require.notNull(dataSource).notNull(cacheDir).isTrue(cacheDir.exists()).not(!dataSource.isEmbedded() && continueScanExecutorService == null);

        if (log.isDebugEnabled()) log.debug("initialize TimeSeriesTable storage:" + dataSource);

        timeSeriesGroups = new TimeSeriesGroups(listenersFactory);

        bytesMemoryCache = caches.add();

        this.dataSource = dataSource;

        // Computed first because the two lines below depend on it: with a central database, 20
        // rows give searchSqlArrays a starting capacity of 20 / 5 = 4.
        maxNumberOfRowsPerQuery = getMaxNumberOfRowsPerQuery(dataSource);
        searchSqlArrays = new IntMap<String[]>(maxNumberOfRowsPerQuery / 5);
        questionMarks = new String[maxNumberOfRowsPerQuery];
        Arrays.fill(questionMarks, "?");

        this.continueScanExecutorService = continueScanExecutorService;

        // Only central databases get the fixed four-thread read pool with an unbounded queue; for
        // embedded ones the field stays null.
        readExecutorService = dataSource.isEmbedded() ? null : new ThreadPoolExecutor(4, 4, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), ThreadUtils.createThreadFactory(DataStore.THREAD_GROUP, 4, "_datastore-tables-read-time-series"));

        try {
            if (!this.dataSource.isEmbedded()) {
                // a central database must already have the localIntId column
                if (!SqlUtils.columnExists(this.dataSource, "TimeSeries", "localIntId"))
                    throw new DataStoreException("Central database is not updated to 2011.01 table structure. LocalIntId is missing");
            }
            // Looked up for every database kind, whereas the localIntId check above runs only for
            // central databases.
            blobSizeColumnExists = SqlUtils.columnExists(this.dataSource, "TimeSeries", "blobSize");
        } catch (SQLException e) {
            throw new DataStoreException(e.getMessage(), e);
        }
        this.databaseCreationTime = databaseCreationTime;
        // Must come after dataSource is assigned, because it reads dataSource.isEmbedded().
        resetPoolCacheFields();

        rowCacheFile = new File(cacheDir, "timeSeries_rowCache.cbin");
        poolCacheFile = new File(cacheDir, "timeSeries_poolCache.cbin");
        // Construction stops when FileUtils.isInUse reports either cache file, before anything is
        // written to them.
        if (FileUtils.isInUse(rowCacheFile)) {
            throw new DataStoreException("Cache file is in use:" + rowCacheFile);
        }
        if (FileUtils.isInUse(poolCacheFile)) {
            throw new DataStoreException("Cache file is in use:" + poolCacheFile);
        }

        try {
            // getCacheTimeSeriesFile logs and returns null when the file cannot be opened, so this
            // field may be null; exceptions thrown outside that inner catch are converted here.
            directDatabaseAndArchiveIntegrationCacheFile = getCacheTimeSeriesFile(databaseCreationTime, cacheDir);
        } catch (Exception e){
            throw DataStoreException.convert(e);
        }
    }

    /**
     * On Oracle the table is checked under the name TimeSeriesTable, elsewhere as TimeSeries. The
     * primary key is the pair creatorTaskRunId, blobId.
     */
    public void checkPrimaryKeysAndIndices() throws SQLException {
        final String tableName = dataSource instanceof OracleExtendedDataSource ? "TimeSeriesTable" : "TimeSeries";
        TableUtils.checkPrimaryKey(dataSource, tableName, new String[]{"creatorTaskRunId", "blobId"});
        TableUtils.checkIndex(dataSource, tableName, "localIntId", true);
        TableUtils.checkIndex(dataSource, tableName, "localAvailableTime", false);
        TableUtils.checkIndex(dataSource, tableName, "synchLevel", false);
        TableUtils.checkIndex(dataSource, tableName, "expiryTime", false);
    }

    /**
     * For example, an embedded Firebird database on Linux gets 20, an embedded one on any other
     * platform gets 200, and every central database gets 20.
     */
    private static int getMaxNumberOfRowsPerQuery(final ExtendedDataSource dataSource) {
        if (!dataSource.isEmbedded()) return 20; // remote/central
        if ((dataSource instanceof FirebirdExtendedDataSource) && SystemUtils.IS_LINUX)
            return 20;
        return 200;
    }

    /**
     * First removes old index and cache files from cacheDir, logging and ignoring any failure to
     * delete. Then it opens the bytes cache in the temp directory and returns null, after logging,
     * if that fails.
     */
    private TimeSeriesBlobsRandomAccessFile getCacheTimeSeriesFile(
            final long databaseCreationTime, final File cacheDir) throws Exception {

        try {
            FileUtils.deleteIfExists(new File(cacheDir, "timeSeries_bytesIndex.cbin"));
            FileUtils.deleteIfExists(new File(cacheDir, "timeSeries_bytesCache.cbin"));
        } catch (final IOException e) {
            log.error(e.getMessage(), e);
        }

        final File tempDir = getTempDir();
        final File bytesCacheFile = new File(tempDir, "timeSeries_bytesCache.cbin");
        try {
            return new TimeSeriesBlobsRandomAccessFile(bytesCacheFile, null,
                    databaseCreationTime);
        } catch (final Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Three paths. If the activity has no counter yet and the database is central or the type is
     * not OC, it returns 0 and stores 1. If a counter exists, it returns it and stores it plus
     * one. Otherwise (embedded database, OC type, first use) it reads the table.
     */
    @Override
    public int newBlobId(SystemActivityDescriptor creatorSystemActivityDescriptor) throws DataStoreException {
        synchronized (newBlobIdPerCreatorSystemActivityIdCache) {
            Integer intObject = newBlobIdPerCreatorSystemActivityIdCache.get(creatorSystemActivityDescriptor);
            if (intObject == null && (!dataSource.isEmbedded() || !(creatorSystemActivityDescriptor.getType() == SystemActivityType.OC))) {
                newBlobIdPerCreatorSystemActivityIdCache.put(creatorSystemActivityDescriptor, 1);
                return 0;
            }
            else if (intObject != null) {
                newBlobIdPerCreatorSystemActivityIdCache.put(creatorSystemActivityDescriptor, intObject + 1);
                return intObject;
            }

            // Retries with no limit on SQLRecoverableException and wraps any other SQLException in
            // DataStoreException; the lock on the map is held for the whole loop.
            for(;;) try {
                // find the highest blobId in the TimeSeries table

                int res = 0;
                try (ExtendedConnection connection = dataSource.getConnection()) {
                    try (ExtendedPreparedStatement statement = connection.prepareStatement("SELECT blobId FROM TimeSeries WHERE creatorTaskRunId = ?")){
                        // The stored creatorTaskRunId is the activity id decorated with the
                        // current ensemble partition, so the lookup has to use the same decorated
                        // form.
                        statement.setString("creatorTaskRunId", TaskRunIdDecorationUtils.decorate(creatorSystemActivityDescriptor.getId(),
                                FssEnsembleRun.getPartition(), creatorSystemActivityDescriptor.getEnsemblePartitionCount()));
                        try (ResultSet resultSet = statement.executeQuery()) {
                            while (resultSet.next()){
                                // Values that do not parse as integers are skipped, and res ends
                                // as the highest id plus one: ids "0", "3" and "x" give res 4,
                                // while no rows give 0.
                                try {
                                    String blobIdString = resultSet.getString(1);
                                    final int blobId = Integer.parseInt(blobIdString);
                                    if (blobId >= res) res = blobId + 1;
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        }
                    }
                }

                if (creatorSystemActivityDescriptor.getType() != SystemActivityType.OC && res != 0) {
                    throw new DataStoreException("It is not allowed to add blobs to existing task runs");
                }

                // Stores res + 1 so that the next call for this activity takes the cached path and
                // returns res + 1.
                newBlobIdPerCreatorSystemActivityIdCache.put(creatorSystemActivityDescriptor, res + 1);

                return res;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (SQLException e) {
                throw new DataStoreException(e);
            }
        }
    }

    /**
     * The group must already have an index, meaning not -1. A group whose index lies past the end
     * of rowCacheCounts counts 0 blobs instead of failing.
     */
    @Override
    public int countBlobs(TimeSeriesGroup timeSeriesGroup) {
        Arguments.require.notEquals(-1, timeSeriesGroup.getIndex());
        if(timeSeriesGroup.getIndex() >= rowCacheCounts.length) return 0;
        return rowCacheCounts[timeSeriesGroup.getIndex()];
    }


    /**
     * Adds up the entries in the temporary, IFD and SSD files, then adds the database part.
     * PostgreSQL uses the in-memory cached and unflushed row counts with no query. Firebird reads
     * the size of the localIntId index, and other databases run COUNT(1). It retries on
     * SQLRecoverableException.
     */
    @Override
    public int countBlobs() throws DataStoreException {
        int res = 0;
        for(TimeSeriesBlobsRandomAccessFile file : temporaryTimeSeriesFiles.values()) {
            res += file.count();
        }
        for(TimeSeriesBlobsRandomAccessFile file : ifdTimeSeriesFiles.values()) {
            res += file.count();
        }
        for(TimeSeriesBlobsRandomAccessFile file : ssdTimeSeriesFiles.values()) {
            res += file.count();
        }
        if(dataSource instanceof PostgreSqlExtendedDataSource) return res + cachedRowsCount + unflushedRowCacheRows.size();
        for (;;) try(ExtendedConnection connection = dataSource.getConnection()) {
            if(dataSource instanceof FirebirdExtendedDataSource) {
                return res + FirebirdUtils.getIndexSize(connection, "TimeSeries_localIntId_Index");
            }

            try(ExtendedPreparedStatement statement = connection.prepareStatement("SELECT COUNT(1) FROM TimeSeries")){
                try (ResultSet resultSet = statement.executeQuery()) {
                    boolean successful = resultSet.next();
                    // The assert runs only when assertions are enabled; COUNT(1) always returns
                    // one row.
                    assert successful;
                    return res + resultSet.getInt(1);
                }
            }
        } catch (SQLRecoverableException e) {
            if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
        } catch (SQLException e) {
            throw new DataStoreException(e);
        }
    }

    /**
     * An activity with no SSD file counts as 0 blobs.
     */
    @Override
    public int countSsdBlobs(SystemActivityDescriptor systemActivityDescriptor) {
        TimeSeriesBlobsRandomAccessFile randomAccessFile = ssdTimeSeriesFiles.get(systemActivityDescriptor);
        if (randomAccessFile == null)
            return 0;
        return randomAccessFile.count();
    }

    private final File rowCacheFile;
    private final File poolCacheFile;

    /**
     * The pool cache file is deleted first; if that fails the method throws at once, so the row
     * cache file is left in place.
     */
    private void deleteCacheFiles() throws DataStoreException {
        try {
            FileUtils.deleteIfExists(poolCacheFile);
        } catch (final IOException e) {
            throw new DataStoreException("Can not delete cache file: " + poolCacheFile);
        }
        try {
            FileUtils.deleteIfExists(rowCacheFile);
        } catch (final IOException e) {
            throw new DataStoreException("Can not delete cache file: " + rowCacheFile);
        }
    }

    /**
     * Each map holds one file per system activity; countBlobs() adds up the entries across all
     * three maps.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();


    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    /**
     * Registered with the supplied Caches in the constructor through caches.add().
     */
    private final Cache<Integer, byte[][]> bytesMemoryCache;
    private boolean closed = false;
    private final IntMap<String[]> searchSqlArrays;

    /**
     * PostgreSQL's countBlobs() adds the size of this queue to cachedRowsCount.
     */
    private final ConcurrentLinkedQueue<RowCacheRow> unflushedRowCacheRows = new ConcurrentLinkedQueue<RowCacheRow>();
    private final ExtendedReentrantLock cacheLock = new ExtendedReentrantLock();
    private Transaction rowCacheTransaction = null;

    private FastDataOutputStream rowCacheOutputStream = null;
    /**
     * Indexed by TimeSeriesGroup index and read by countBlobs(TimeSeriesGroup); reset to an empty
     * array.
     */
    private int[] rowCacheCounts = IntArrayUtils.EMPTY_ARRAY;

    private int cachedRowsCount = 0;
    private int compressedRowCount = 0;
    private long rowCacheSizeAfterLastCompact = 0;
    private boolean rowCacheTruncated = false;
    private boolean cacheChanged = false;
    private volatile int cachedGroupCountAfterLastCompact = 0;
    private volatile long lastCompactTime = DateUtils.YEAR1900;


    /**
     * Returns 0 when the bytes cache file could not be opened and the field is null.
     */
    @Override
    public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
        if (directDatabaseAndArchiveIntegrationCacheFile == null) return 0;
        return directDatabaseAndArchiveIntegrationCacheFile.getClearCount();
    }


    @Override
    public void setEventDispatchRequestRunning(boolean eventDispatchRequestRunning) {
        this.eventDispatchRequestRunning = eventDispatchRequestRunning;
    }

    /**
     * Must not run on the event dispatch thread (checked only by assert). It reserves 1 connection
     * for an embedded database and 3 for a central one, and wraps SQLException in
     * DataStoreException.
     */
    @Override
    public void allocateConnectionsToCurrentThread() throws DataStoreException {
        assert !ThreadUtils.isEventDispatchThread();
        try {
            dataSource.allocateConnectionsToCurrentThread(dataSource.isEmbedded() ? 1 : 3);
        } catch (final SQLException e) {
            throw new DataStoreException(e);
        }
    }

}

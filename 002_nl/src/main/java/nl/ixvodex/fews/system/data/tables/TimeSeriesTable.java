/*
 * Keeps the time series blob store for one TimeSeries database table, with cache files on disk
 * beside it: a row index file, a pool (dictionary) index file and a bytes cache file, plus
 * in-memory counters and per-activity blob files. The constructor reads the table's column
 * metadata, sets up a row set chunker over the shared rowIds set and prepares the cache files.
 * continueScan then reads the index files once, scans the database and, when needed, rewrites the
 * pool index file from the counters it filled. newBlobId hands out blob ids per creator activity
 * from a locked in-memory counter, and the countBlobs methods add up file counts and a database
 * count chosen by database type.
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
import nl.ixvodex.sql.ExtendedResultSet;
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
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.TempDirFactory;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage
{
	private static final byte[] SINGLE_BYTE_DUMMY_BLOB = new byte[1];
	private static final Logger log = Logger.getLogger(TimeSeriesTable.class);
	/**
	 * Column list of the time series group key; CACHED_COLUMNS appends it, after a comma, to the
	 * other cached columns.
	 */
	private static final String TIME_SERIES_GROUP_COLUMNS = "parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType";
	/**
	 * taskRunIdLength is computed in the query as the byte length of taskRunId, not read from a
	 * stored column.
	 */
	private static final String CACHED_COLUMNS_WITHOUT_TIME_SERIES_GROUP = "creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, beginTime, endTime";
	private static final String CACHED_COLUMNS = CACHED_COLUMNS_WITHOUT_TIME_SERIES_GROUP + "," + TIME_SERIES_GROUP_COLUMNS;

	private final int maxIdUtfLength;
	/**
	 * Twenty "?" placeholders, filled in the constructor for building parameter lists.
	 */
	private final String[] questionMarks;
	/**
	 * Twenty-one statements, one for each argument 0 to 20 of getContinueScanSql, built once in
	 * the constructor.
	 */
	private final String[] continueScanSql = new String[21];
	private final boolean regionHomeTempDir;
	private File tempDir = null;
	private final AtomicLong bytesRead = new AtomicLong(0L);
	private long loadedCacheFileBytes = 0L;
	private long loadedCacheFileNanos = 0L;
	private RowIdSet blobsOnceReferenced = null;
	private RowIdSet blobsOnceLoaded = null;
	private volatile RowIdSet missingBlobs = new RowIdSet();
	private long reloadedBytes = 0L;
	private volatile long lastScanTime = DateUtils.YEAR1900;
	private long modificationTime = DateUtils.YEAR1900;
	/**
	 * Row ids known to this table; the same instance is handed to the RowSetChunker, so changes to
	 * it are made while holding its monitor.
	 */
	private final RowIdSet rowIds = new RowIdSet();
	private final int modifierIdSqlType;

	private volatile int flushedRowsIndexFileCount = 0;
	private volatile UniqueList<Period> uniquePeriods = null;
	private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
	private volatile UniqueList<String> uniqueModuleInstanceIds = null;
	private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = new UniqueList<Ensemble>();
	private final TimeSeriesGroups timeSeriesGroups;
	private final Ensembles ensembles;
	private boolean rollingBarrelRunning = false;
	private final ExtendedDataSource dataSource;
	private final long schemaModificationTime;
	private final Committer committer;
	private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
	private final ThreadPoolExecutor continueScanExecutorService;
	private final ThreadPoolExecutor readExecutorService;
	private final RowIdSet duplicateRowIds = new RowIdSet();
	private final RowSetChunker rowSetChunker;
	private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;

	private volatile boolean eventDispatchRequestRunning = false;
	private boolean initialScanFinished = false;

	private volatile int progressRowCount = 0;

	private final AtomicInteger progressRowIndex = new AtomicInteger(0);

	// cache last creator system activity id
	private final transient Map<SystemActivityDescriptor, Integer> newBlobIdPerCreatorSystemActivityIdCache = new HashMap<>(100);

	/**
	 * Index data for one scanned row, held in unflushedRowIndexRows until it is written to the row
	 * index file.
	 */
	private static final class RowIndexRow {
		private final long rowId;
		private final TimeSeriesGroup timeSeriesGroup;
		private final String moduleInstanceId;
		private final Ensemble ensembleMembers;
		private final Period period;
		private final long externalForecastTime;
		private final SystemActivityDescriptor systemActivityDescriptor;

		private RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, Period period, long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor) {
			this.rowId = rowId;
			this.timeSeriesGroup = timeSeriesGroup;
			this.moduleInstanceId = moduleInstanceId;
			this.ensembleMembers = ensembleMembers;
			this.period = period;
			this.externalForecastTime = externalForecastTime;
			this.systemActivityDescriptor = systemActivityDescriptor;
		}
	}

	private final File rowIndexFile;
	private final File poolIndexFile;
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<>();
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
	private final LongKeyCache<byte[][]> bytesMemoryCache;
	private boolean closed = false;

	private final IntMap<String[]> searchSqlArrays;

	/**
	 * Rows scanned but not yet written to the row index file; countBlobs adds its size on
	 * PostgreSQL.
	 */
	private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();
	/**
	 * Guards the row index stream and transaction; continueScan takes it before the caller's lock,
	 * never after.
	 */
	private final AutoLock indexFileLock = new AutoLock();

	private Transaction rowIndexTransaction = null;
	private FastDataOutputStream rowIndexOutputStream = null;
	/**
	 * Row count per time series group, indexed by the group's index; groups past the end of the
	 * array count as zero.
	 */
	private int[] rowIndexCounts = Clasz.ints.emptyArray();
	private long rowIndexFileSize = 0L;
	private int openIfdTimeSeriesFileCount = 0;
	private int indexedRowsCount = 0;
	private int compressedRowCount = 0;
	private long rowIndexFileSizeAfterLastCompact = 0L;
	private boolean rowIndexFileTruncated = false;
	private volatile int indexFileGroupCountAfterLastCompact = 0;
	private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;
	private boolean lastScanForeignKeyMissing = false;

	/**
	 * Puts every pool index counter and dictionary back to its empty state and every time back to
	 * YEAR1900, as for a fresh index build.
	 */
	private void resetPoolIndexFields()
	{
		indexedRowsCount = 0;
		uniqueTaskRunIdPrefixes = new UniqueList<String>(10);
		uniqueModuleInstanceIds = new UniqueList<String>(10);
		// Cleared in place rather than replaced, because the constructor passed this same list
		// instance to Ensembles.
		uniqueEnsembleMemberLists.clear();
		uniquePeriods = new UniqueList<Period>(1000);
		timeSeriesGroups.clear();
		ensembles.clear();
		rowIndexCounts = Clasz.ints.emptyArray();
		indexedRowsCount = 0;
		compressedRowCount = 0;
		rowIndexFileSizeAfterLastCompact = 0L;
		indexFileGroupCountAfterLastCompact = 0;
		lastCompactIndexFilesTime = DateUtils.YEAR1900;
		lastScanTime = DateUtils.YEAR1900;
		modificationTime = DateUtils.YEAR1900;
		// The chunker may work on rowIds from executor threads, so the clear runs under the set's
		// monitor.
		synchronized (rowIds)
		{
			rowIds.clear();
		}
	}

	/**
	 * Field order matters here: timeSeriesGroups and ensembles must exist before
	 * resetPoolIndexFields clears them, and rowIndexFile must be set before getCacheTimeSeriesFile
	 * checks whether it exists.
	 */
	public TimeSeriesTable(
		final ExtendedDataSource dataSource,
		final File cacheDir,
		final ThreadPoolExecutor continueScanExecutorService,
		final Caches caches,
		final boolean regionHomeTempDir
	) throws Exception
	{
		// dataSource and the executor must be non-null and cacheDir must exist; caches is not
		// checked.
		Arguments.require.notNull(dataSource).notNullAnd(File::exists, cacheDir).notNull(continueScanExecutorService);
		if (log.isDebugEnabled()) log.debug("initialize TimeSeriesTable storage:" + dataSource);

		this.regionHomeTempDir = regionHomeTempDir;

		timeSeriesGroups = new TimeSeriesGroups();
		ensembles = new Ensembles(uniqueEnsembleMemberLists);
		bytesMemoryCache = caches.addNotThreadSafeIntKeyCache();
		this.dataSource = dataSource;
		committer = new Committer("TimeSeries", "creatorTaskRunId", "blobId", false);
		searchSqlArrays = new IntMap<String[]>(20);
		questionMarks = new String[20];
		Arrays.fill(questionMarks, "?");
		for (int i = 0; i < continueScanSql.length; i++) continueScanSql[i] = getContinueScanSql(i);
		this.continueScanExecutorService = continueScanExecutorService;

		// Fixed pool of four read threads with an unbounded queue, so extra read tasks wait rather
		// than being rejected.
		readExecutorService = new ThreadPoolExecutor(
				4,
				4,
				0L,
				TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(),
				ThreadUtils.createThreadFactory(DataStore.THREAD_GROUP, 4, "_datastore-tables-read-time-series")
		);

		// WHERE 1=2 matches no rows; the statement is run just to get the result set metadata for
		// the chunker and for modifierIdSqlType.
		final MemoryResultSetMetaData data = dataSource.getLocal().tryExecute(
			"SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], synchLevel, " + CACHED_COLUMNS_WITHOUT_TIME_SERIES_GROUP + " FROM TimeSeries WHERE 1=2",
			(Function) statement -> ((ExtendedPreparedStatement) statement).getMetaData()
		);

		final ChannelFilter filter = new ChannelFilter(
				0,
				"TimeSeries",
				true,
				"TimeSeries",
				Long.MAX_VALUE,
				-1, -1, -1, 0
		);

		rowSetChunker = new RowSetChunker(continueScanExecutorService, dataSource.getLocal(), data, filter, rowIds);

		// Precision of the first column that the label filter keeps from the table metadata.
		maxIdUtfLength = dataSource.getTableMetaData("TimeSeries").filterForColumnLabel(label -> _lambda$new$0((String) label)).getPrecision(1);
		// SQL type of the column the label filter keeps from the empty query's metadata.
		modifierIdSqlType = data.filterForColumnLabel(label -> _lambda$new$1((String) label)).getColumnType(1);

		resetPoolIndexFields();

		rowIndexFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "timeSeries_index201702.cbin");
		poolIndexFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "timeSeries_dictionary201702.cbin");

		schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());

		// May be null when the bytes cache file cannot be opened; the error is logged and
		// construction goes on.
		directDatabaseAndArchiveIntegrationCacheFile = getCacheTimeSeriesFile(cacheDir);
	}

	public void checkKeysAndIndices() throws SQLException {
		// A database without a TimeSeries table is skipped with no checks.
		if (!dataSource.tableExists("TimeSeries")) return;
		FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, "taskRunId");
		FewsSqlUtils.checkIndex(dataSource, "TimeSeries", true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, "localModificationTime");
		FewsSqlUtils.checkIndex(dataSource, "TimeSeries", false, "expiryTime");

		FewsSqlUtils.checkForConflictingIndex(dataSource, "TimeSeries", "synchLevel");

		FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", new String[] {"creatorTaskRunId"}, "SystemActivities", new String[] {"taskRunId"});
		FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", "TaskRuns", "taskRunId");
		FewsSqlUtils.checkForeignKey(dataSource, "TimeSeries", new String[] {"creatorTaskRunId", "modifierId"}, "Modifiers", new String[] {"taskRunId", "modifierId"});
	}

	/**
	 * Picks the bytes cache location and opens it; any failure to open is logged and returns null
	 * instead of throwing.
	 */
	private TimeSeriesBlobsRandomAccessFile getCacheTimeSeriesFile(final File cacheDir) throws Exception
	{
		// deleting old files
		try
		{
			// Files with these names in cacheDir are deleted on each start; a failed delete is
			// logged and does not stop startup.
			FileUtils.deleteIfExists(new File(cacheDir, "timeSeries_bytesIndex.cbin"));
			FileUtils.deleteIfExists(new File(cacheDir, "timeSeries_bytesCache.cbin"));
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}

		final File bytesCacheFile;
		final File bytesIndexFile;
		// With regionHomeTempDir the cache and its index live in the root temp directory; when no
		// row index file exists yet, both are deleted first so that no earlier bytes cache is
		// opened beside a new index.
		if (regionHomeTempDir)
		{
			bytesCacheFile = new File(TempDirFactory.getRootTempDir(), "timeSeries_bytesCache.cbin");
			bytesIndexFile = new File(TempDirFactory.getRootTempDir(), "timeSeries_bytesIndex.cbin");
			if (!rowIndexFile.exists())
			{
				try
				{
					FileUtils.deleteIfExists(bytesCacheFile);
					FileUtils.deleteIfExists(bytesIndexFile);
				}
				catch (IOException e)
				{
					log.error(e.getMessage(), e);
				}
			}
		}
		else
		{
			// Without regionHomeTempDir the cache goes into this table's own temp directory and is
			// opened without an index file.
			final File tempDir = getTempDir();
			bytesCacheFile = new File(tempDir, "timeSeries_bytesCache.cbin");
			bytesIndexFile = null;
		}

		try
		{
			return new TimeSeriesBlobsRandomAccessFile(bytesCacheFile, bytesIndexFile, FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal()));
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public int newBlobId(final SystemActivityDescriptor descriptor) throws Exception
	{
		// The lock covers the whole method, including the database query, so two callers never
		// receive the same id for one descriptor.
		synchronized (newBlobIdPerCreatorSystemActivityIdCache)
		{
			Integer cacheValue = newBlobIdPerCreatorSystemActivityIdCache.get(descriptor);
			// A missing cache entry starts at 0, except for an OC activity on an embedded
			// database, whose ids are read from the table below.
			if (cacheValue == null && !(dataSource.getLocal().isEmbedded() && descriptor.getType() == SystemActivityType.OC))
			{
				// first blob of this creator starts at 0
				newBlobIdPerCreatorSystemActivityIdCache.put(descriptor, 1);
				return 0;
			}
			// Example: three calls for a new descriptor return 0, 1 and 2 and leave 3 stored.
			if (cacheValue != null)
			{
				// increment for next call
				newBlobIdPerCreatorSystemActivityIdCache.put(descriptor, cacheValue + 1);
				return cacheValue;
			}

			// embedded OC activity not cached yet: derive the next blob id from the database
			return dataSource.getLocal().parse("SELECT blobId FROM TimeSeries WHERE creatorTaskRunId = ?",
					statement -> _lambda$newBlobId$2(descriptor, ((ExtendedPreparedStatement) statement)),
					resultSet -> _lambda$newBlobId$3(descriptor, ((ExtendedResultSet) resultSet)));
		}
	}

	/**
	 * Returns the stored counter, one more than the id newBlobId last returned from the cache:
	 * after ids 0, 1 and 2 it returns 3; -1 means no entry exists.
	 */
	@Override
	public int getLastNewBlobId(final SystemActivityDescriptor descriptor)
	{
		synchronized (newBlobIdPerCreatorSystemActivityIdCache)
		{
			final Integer cacheValue = newBlobIdPerCreatorSystemActivityIdCache.get(descriptor);
			if (cacheValue == null) return -1;
			return cacheValue;
		}
	}

	@Override
	public int countBlobs(final TimeSeriesGroup timeSeriesGroup)
	{
		// The group must be resolved, since its index is used directly as the array position.
		Arguments.require.notNull(timeSeriesGroup).isTrue(timeSeriesGroup.isResolved());

		// Groups added after rowIndexCounts was last grown have no entry and count as zero.
		if (timeSeriesGroup.getIndex() >= rowIndexCounts.length) return 0;
		return rowIndexCounts[timeSeriesGroup.getIndex()];
	}

	/**
	 * Adds the blobs in the temporary, IFD and SSD files to a database count chosen by database
	 * type.
	 */
	@Override
	public int countBlobs() throws Exception
	{
		int count = 0;

		for (final TimeSeriesBlobsRandomAccessFile ioFile : temporaryTimeSeriesFiles.values()) count += ioFile.count();
		for (final TimeSeriesBlobsRandomAccessFile ioFile : ifdTimeSeriesFiles.values()) count += ioFile.count();
		for (final TimeSeriesBlobsRandomAccessFile ioFile : ssdTimeSeriesFiles.values()) count += ioFile.count();

		if (dataSource.getLocal() instanceof PostgreSqlExtendedDataSource)
		{
			// On PostgreSQL the count comes from memory: rows already in the index file plus rows
			// still queued.
			return count + indexedRowsCount + unflushedRowIndexRows.size();
		}

		if (dataSource.getLocal() instanceof FirebirdExtendedDataSource)
		{
			// On Firebird the count is taken from an index size, read from the TIMESERIES index
			// when a globalRowId column exists and from the local int id index otherwise.
			return count + FirebirdUtils.getIndexSize(
					(FirebirdExtendedDataSource)dataSource.getLocal(),
					dataSource.getLocal().getTableMetaData("TimeSeries").containsColumn("globalRowId") ? "TIMESERIES" : "TIMESERIES_LOCALINTID_INDEX"
			);
		}

		// Other databases are counted with a full COUNT query.
		return count + dataSource.getLocal().getInt("SELECT COUNT(1) FROM TimeSeries");
	}

	@Override
	public int countSsdBlobs(final SystemActivityDescriptor descriptor)
	{
		final TimeSeriesBlobsRandomAccessFile ioFile = ssdTimeSeriesFiles.get(descriptor);
		// Descriptors without an SSD file count as zero.
		if (ioFile == null) return 0;
		return ioFile.count();
	}

	// Delete Component Files ********************

	private void deleteIndexFiles() throws Exception
	{
		FileUtils.deleteIfExists(poolIndexFile);
		FileUtils.deleteIfExists(rowIndexFile);
	}

	// ***UTILITY METHODS*****

	@Override
	public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount()
	{
		// A null cache file, left when opening it failed, reports zero clears.
		if (directDatabaseAndArchiveIntegrationCacheFile == null) return 0;
		return directDatabaseAndArchiveIntegrationCacheFile.getClearCount();
	}

	@Override
	public void setEventDispatchRequestRunning(final boolean eventDispatchRequestRunning)
	{
		this.eventDispatchRequestRunning = eventDispatchRequestRunning;
	}

	@Override
	public void allocateConnectionsToCurrentThread() throws Exception
	{
		assert ! ThreadUtils.isEventDispatchThread();
		// Takes at most two connections, fewer when the pool holds less.
		dataSource.getLocal().allocateConnectionsToCurrentThread(Math.min(2, dataSource.getLocal().getConnectionCount()));
	}

	@Override
	public void continueScan(
		final SystemActivityDescriptors systemActivityDescriptors,
        final TaskRunDescriptors taskRunDescriptors,
		final ModifierDescriptors modifierDescriptors,
		final TimeSeriesBlobsStorage.ScanCallBack back,
		final AutoLock lock,
		final AutoLock databaseLock,
		final long timeLimit,
		final boolean forceScan) throws Exception
	{
		// taskRunDescriptors and back must be non-null; for a non-embedded database the call must
		// not come from the event dispatch thread.
		Arguments.require.notNull(taskRunDescriptors).notNull(back);
		if (!dataSource.getLocal().isEmbedded()) {
			if (ThreadUtils.isEventDispatchThread()) throw new IllegalStateException("!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread(), refresh is not allowed from EDT");
		}
		ensureOpen();
		final long startingTime = System.currentTimeMillis();
		try
		{
			// The index files are read only on the first call; the finally block marks the scan
			// done even when it throws, so later calls go straight to the database scan.
			if (!initialScanFinished) {
				scanIndexFilesLocked(systemActivityDescriptors, taskRunDescriptors, back, lock);
				if (modifierDescriptors.containsUncommitted())
					scanUncommittedModifiers(systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, back, lock);
			}

			// Checked before the database scan: a missing pool index file means the index must be
			// built from the scanned rows.
			final boolean createNewIndex = !poolIndexFile.exists();
			if (createNewIndex && log.isInfoEnabled()) log.info("Building new time series index files");
			continueScanDatabase(back, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, lock, databaseLock, timeLimit, forceScan);
			// Nothing to rewrite when the index already existed and the row index file was not
			// truncated.
			if (!createNewIndex && !rowIndexFileTruncated) return;

			rowIndexFileTruncated = false;
			// indexFileLock is taken before the caller's lock, which is held only while queued
			// rows are flushed.
			try (AutoLock indexFileLock = this.indexFileLock.lockInterruptibly()) {
				try (AutoLock unused = lock.lockInterruptibly()) {
					flushRowIndexFile();
				}
				if (rowIndexTransaction != null)
					rowIndexTransaction.commit();
				CacheFileUtils.closeCache(this.indexFileLock, rowIndexOutputStream);
				rowIndexOutputStream = null;
				rowIndexTransaction = null;
				// A freshly built index is taken as just compacted: its current size, row count
				// and group count become the baseline for later compaction.
				if (createNewIndex) {
					rowIndexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(rowIndexFile);
					compressedRowCount = indexedRowsCount;
					// Counts the groups with rows: for rowIndexCounts {3, 0, 5} this is 3 - 1 = 2.
					indexFileGroupCountAfterLastCompact = rowIndexCounts.length - IntArrayUtils.count(rowIndexCounts, 0);
					lastCompactIndexFilesTime = dataSource.getLocal().getCurrentServerTime();
				}
				// The row index length is read after the stream is closed, so the pool index file
				// records the size written to disk.
				final long rowIndexFileSize = CacheFileUtils.getFileLength(rowIndexFile);
				createPoolIndexFile(
					uniquePeriods,
					uniqueTaskRunIdPrefixes,
					uniqueModuleInstanceIds,
					uniqueEnsembleMemberLists,
					lastScanTime,
					rowIndexCounts,
					indexedRowsCount,
					compressedRowCount,
					rowIndexFileSize,
					rowIndexFileSizeAfterLastCompact,
					indexFileGroupCountAfterLastCompact,
					lastCompactIndexFilesTime
				);
				// The row index is reopened for appending so that later scans add rows after the
				// rewritten index.
				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(this.indexFileLock, rowIndexFile);
				this.rowIndexFileSize = rowIndexFileSize;
			}
			if (createNewIndex && log.isInfoEnabled()) log.info("Build new time series index files  for " + rowIds.size() + " rows finished in " + TimeSpan.formatTimeSpan(System.currentTimeMillis() - startingTime, new ArrayList<>()));
		}
		finally
		{
			initialScanFinished = true;
		}
	}

}

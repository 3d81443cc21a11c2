/*
 * Tracks the rows of a database time series table by combining a local index file with incremental
 * database scans. continueScan is the entry point: on the first successful call it reads the table
 * metadata and replays the index file into the callback. It then queries the database for rows
 * changed since the last scan, and queues each newly found committed row in unflushedRowIndexRows
 * so it can be appended to the index file. The index file has a compressed part of
 * compressedRowCount rows followed by an appended uncompressed part, indexedRowsCount rows in
 * total. The rowIds set is guarded by synchronizing on itself, while the output stream and
 * transaction are guarded by indexFileLock, which is always taken before the scan lock.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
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
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdUtils;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Stays -1 until the first continueScan reads the precision of a TimeSeries column from the
	 * table metadata.
	 */
	private volatile int maxIdUtfLength = -1;
	private volatile boolean ensembleMemberIdNullable = false;

	private volatile boolean blobNullable = false;
	/**
	 * Rows are removed from this set when a database scan finds them again, which is logged as a
	 * restore; access is synchronized on the set itself.
	 */
	private volatile RowIdSet missingBlobs = new RowIdSet();
	/**
	 * Start point of the next non-forced database scan, after subtracting the data source
	 * tolerance; clearIndexAndCacheFiles resets it to YEAR1900, so the next scan reads the whole
	 * table.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Compared with the table modification time; when the two are equal and the scan is not
	 * forced, continueScanDatabase skips the database query.
	 */
	private long modificationTime = DateUtils.YEAR1900; // used for incremental scan
	/**
	 * Every row already reported to a callback, from the index file or from the database; guarded
	 * by synchronized (rowIds).
	 */
	private final RowIdSet rowIds = new RowIdSet();

	/**
	 * scanRowIndexFile copies this set into an array and asserts that no slot stayed null, so it
	 * must be filled before the index file is read.
	 */
	private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = null;
	private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
	private volatile UniqueList<String> uniqueModuleInstanceIds = null;
	private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList();

	private final TimeSeriesGroups timeSeriesGroups;
	private final ExtendedDataSource dataSource;

	private final long schemaModificationTime;

	private final ThreadPoolExecutor continueScanExecutorService;
	private final RowSetChunker rowSetChunker;
	private volatile boolean eventDispatchRequestRunning = false;

	/**
	 * Set only when a continueScan call succeeds; until then each call rereads the metadata and
	 * the index files.
	 */
	private boolean initialScanFinished = false;
	/**
	 * Holds the number of new rows only during the initial database scan and is reset to 0 after
	 * each scan.
	 */
	private volatile int progressRowCount = 0;
	private final AtomicInteger progressRowIndex = new AtomicInteger(0);

	private final File indexFile;
	private final File dictionaryFile;
	/**
	 * countBlobs sums the row counts of all three maps plus the database count.
	 */
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

	private volatile boolean closed = false;

	/**
	 * Rows found by the database scan that are not yet written to the index file; found only
	 * queues rows with no modifier or a committed modifier.
	 */
	private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<RowIndexRow>();
	/**
	 * Guards rowIndexOutputStream, rowIndexTransaction and the index files; continueScan and
	 * scanIndexFilesLocked both take it before the scan lock.
	 */
	private final AutoLock indexFileLock = new AutoLock();
	private Transaction rowIndexTransaction = null;
	private FastDataOutputStream rowIndexOutputStream = null;
	private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
	private long rowIndexFileSize = 0;

	private final AtomicInteger indexedRowsCount = new AtomicInteger();

	/**
	 * The reader takes this many rows from the compressed part, then reads up to indexedRowsCount
	 * rows from the uncompressed tail.
	 */
	private int compressedRowCount = 0;
	private long indexFileSizeAfterLastCompact = 0;
	private boolean rowIndexFileTruncated = false;
	private volatile int indexFileGroupCountAfterLastCompact = 0;

	private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;

	/**
	 * When true, the next continueScanDatabase queries even if the table modification time is
	 * unchanged.
	 */
	private boolean lastScanForeignKeyMissing = false;
	private boolean logNewIndexFiles = false;

	/**
	 * Immutable record of one found row, waiting in unflushedRowIndexRows until it is appended to
	 * the index file.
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

	/**
	 * Chooses what the multithreaded row search fetches; continueScanDatabase uses CONTINUE_SCAN.
	 */
	private enum Query {
		ONLY_BLOBS, ONLY_LOCAL_INT_ID, WITHOUT_BLOBS, INCLUDING_BLOBS, CONTINUE_SCAN
	}

	@Override
	public int countBlobs() throws Exception {
		int result = 0;

		for (TimeSeriesBlobsRandomAccessFile file : temporaryTimeSeriesFiles.values())
			result += file.count();

		for (TimeSeriesBlobsRandomAccessFile file : ifdTimeSeriesFiles.values())
			result += file.count();

		for (TimeSeriesBlobsRandomAccessFile file : ssdTimeSeriesFiles.values())
			result += file.count();

		if (dataSource.getLocal() instanceof PostgreSqlExtendedDataSource)
			return result + indexedRowsCount.get() + unflushedRowIndexRows.size();
		if (dataSource.getLocal() instanceof FirebirdExtendedDataSource) {
			// The TIMESERIES index is used when the table has a globalRowId column; otherwise the
			// local int id index is used.
			return result + FirebirdUtils.getIndexSize((FirebirdExtendedDataSource)dataSource.getLocal(),
					dataSource.getLocal().getTableMetaData("TimeSeries").containsColumn("globalRowId") ?
							"TIMESERIES" : "TIMESERIES_LOCALINTID_INDEX");
		}
		return result + dataSource.getLocal().getInt("SELECT COUNT(1) FROM TimeSeries");
	}

	@Override
	public int countSsdBlobs(SystemActivityDescriptor systemActivityDescriptor) {
		TimeSeriesBlobsRandomAccessFile file = ssdTimeSeriesFiles.get(systemActivityDescriptor);
		// A descriptor with no file has no blobs, so the method returns 0.
		if (file == null)
			return 0;
		return file.count();
	}

	private void deleteIndexFiles() throws Exception {
		// Deleting the dictionary makes the next continueScan treat the index as absent and
		// rebuild it.
		FileUtils.deleteIfExists(dictionaryFile);
		FileUtils.deleteIfExists(indexFile);
	}

	@Override
	public int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount() {
		return directDatabaseAndArchiveIntegrationCacheFile.getClearCount();
	}

	@Override
	public void setEventDispatchRequestRunning(boolean flag) {
		eventDispatchRequestRunning = flag;
	}

	@Override
	public void allocateConnectionsToCurrentThread() throws Exception {
		assert !ThreadUtils.isEventDispatchThread();
		dataSource.getLocal().allocateConnectionsToCurrentThread(1, false, "read time series");
	}

	@Override
	public void continueScan(final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors,
			final TaskRunDescriptor scenarioTaskRunDescriptor, final ScanCallBack scanCallBack, AutoLock indexScanLock,
			AutoLock databaseScanLock, final long lastScanTime, final boolean forceScan) throws Exception {
		Arguments.require.notNull(taskRunDescriptors).notNull(scanCallBack);
		// Scanning runs database queries, so a non-embedded database is refused on the event
		// dispatch thread.
		if (!dataSource.getLocal().isEmbedded() && ThreadUtils.isEventDispatchThread())
			throw new IllegalStateException(
					"!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread(), refresh is not allowed from EDT");
		ensureOpen();

		// A scenario task run only triggers a scan of its temporary partitions; the initial scan
		// and the database scan are skipped.
		if (!scenarioTaskRunDescriptor.isNone()) {
			scanMultiPartitionTemporary(taskRunDescriptors, modifierDescriptors, scenarioTaskRunDescriptor,
					scanCallBack, indexScanLock);
			return;
		}

		ElapsedTime elapsedTime = ElapsedTime.start();
		boolean success = false;
		try {
			if (!initialScanFinished) {
				MemoryResultSetMetaData metaData = dataSource.getLocal().getTableMetaData("TimeSeries");

				setSegmentedBlobAndGzSupportedForUnitTest(FewsSqlUtils
						.is201902OrNewerDatabase(dataSource.getLocal()));
				// Reads the precision and nullability of single columns through a label filter, so
				// column 1 of each filtered result is the requested column.
				maxIdUtfLength = metaData.filterForColumnLabel(o -> _lambda$continueScan$5((String) o)).getPrecision(1);
				ensembleMemberIdNullable = metaData.filterForColumnLabel(o -> _lambda$continueScan$6((String) o))
						.isNullable(1) == 1;
				blobNullable = metaData.filterForColumnLabel(o -> _lambda$continueScan$7((String) o)).isNullable(1) == 1;

				scanIndexFilesLocked(taskRunDescriptors, scanCallBack, indexScanLock);

				// Uncommitted modifier rows are read from the database separately, because the
				// index file holds only rows without a modifier or with a committed one.
				if (modifierDescriptors.containsUncommitted())
					scanUncommittedModifiers(taskRunDescriptors, modifierDescriptors, scanCallBack, indexScanLock);
			}

			// Captured before the database scan: a missing dictionary means every row the scan
			// finds must be written to a new index file afterwards.
			final boolean createIndexFile = !dictionaryFile.exists();
			logNewIndexFiles = createIndexFile;
			continueScanDatabase(scanCallBack, taskRunDescriptors, modifierDescriptors, indexScanLock,
					databaseScanLock, lastScanTime, forceScan);
			success = true;
			// When the index file already existed and was not truncated, queued rows are left for
			// flushRowIndexFileWhenNeededAndPossible.
			if (!createIndexFile && !rowIndexFileTruncated)
				return;
			rowIndexFileTruncated = false;
			try (AutoLock indexFileLock = this.indexFileLock.lockInterruptibly()) {
				try (AutoLock indexScanLock2 = indexScanLock.lockInterruptibly()) {
					// Queued rows are written while the scan lock is held, so no callback adds
					// rows during the flush.
					flushRowIndexFile();
				}
				// Commits the transaction that clearIndexAndCacheFiles opens for a fresh
				// compressed file.
				if (rowIndexTransaction != null)
					rowIndexTransaction.commit();
				CacheFileUtils.closeCache(this.indexFileLock, rowIndexOutputStream);
				rowIndexOutputStream = null;
				rowIndexTransaction = null;

				// For a freshly built file the whole file counts as compacted, so all indexed rows
				// are treated as the compressed part.
				if (createIndexFile) {
					indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
					compressedRowCount = indexedRowsCount.get();
					indexFileGroupCountAfterLastCompact = rowIndexCounts.countNonZero();
					lastCompactIndexFilesTime = dataSource.getLocal().getCurrentServerTime();
				}

				final long indexFileLength = CacheFileUtils.getFileLength(indexFile);
				// Rewrites the pool file with the dictionaries and counters the reader needs to
				// decode the row index file, then reopens the row file for appending.
				createPoolIndexFile(uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds,
						uniqueEnsembleMemberLists, this.lastScanTime, rowIndexCounts, indexedRowsCount.get(),
						compressedRowCount, indexFileLength, indexFileSizeAfterLastCompact,
						indexFileGroupCountAfterLastCompact, lastCompactIndexFilesTime);
				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(this.indexFileLock, indexFile);

				rowIndexFileSize = indexFileLength;
			}
			if (createIndexFile)
				log.info("Build new time series index files " + " for %d rows finished in %s", rowIds.size(),
						elapsedTime);
		} finally {
			// An exception leaves this flag false, so the next call repeats the metadata read and
			// the index file scan.
			if (success)
				initialScanFinished = true;
		}
	}

	private void scanIndexFilesLocked(TaskRunDescriptors taskRunDescriptors, ScanCallBack scanCallBack,
			AutoLock refreshLock) throws Exception {
		try (AutoLock indexFileLock = this.indexFileLock.lockInterruptibly()) {
			try (AutoLock refreshLock2 = refreshLock.lockInterruptibly()) {
				openAndScanIndexFiles(taskRunDescriptors, scanCallBack);
				assert rowIndexOutputStream != null;
			}
		}
	}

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

	// on failure the callback is cleared and the index and cache files are reset
	private void openAndScanIndexFiles(TaskRunDescriptors taskRunDescriptors, ScanCallBack scanCallBack)
			throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		// stream in the rows to temp rowIds
		final RowIdSet tempRowIds = new RowIdSet();
		try {
			readPoolIndexFile();
			scanRowIndexFile((rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period,
					externalForecastTime, systemActivityDescriptor, taskRunDescriptor, localAvailableTime,
					modifierDescriptor) -> {
				// A duplicate row is logged but still passed to the callback.
				if (!tempRowIds.add(rowId))
					log.error("Duplicate row %s found in index file%n%s", rowId, indexFile.getName());
				scanCallBack.found(rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period,
						externalForecastTime, systemActivityDescriptor, taskRunDescriptor);
			}, taskRunDescriptors, null);
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			// The stream is reopened for append so that rows found later by the database scan
			// extend the same file.
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile); // ready to add new
			// transfer from temp to real rowIds
			synchronized (rowIds) {
				rowIds.addAll(tempRowIds);
			}
		} catch (Exception x) {
			// Resetting here deletes the dictionary, so continueScan later sees createIndexFile as
			// true and rebuilds the index from the database scan.
			scanCallBack.clearAll();
			CacheFileUtils.handleException(x, dataSource.getLocal(), dictionaryFile);
			clearIndexAndCacheFiles();
		}
	}

	private void clearIndexAndCacheFiles() throws Exception {
		directDatabaseAndArchiveIntegrationCacheFile.clear();

		// Resetting to YEAR1900 makes the next database scan read all rows, because the index file
		// is gone.
		lastScanTime = DateUtils.YEAR1900;
		synchronized (rowIds) {
			rowIds.clear();
		}
		CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
		rowIndexOutputStream = null;

		resetPoolIndexFields();
		deleteIndexFiles();
		unflushedRowIndexRows.clear();

		// The transaction and compressed stream opened here are committed and closed by
		// continueScan after the database scan.
		rowIndexTransaction = new Transaction();
		rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile,
				rowIndexTransaction, "TimeSeriesTableCache", "8.1", schemaModificationTime);
	}

	private void scanUncommittedModifiers(final TaskRunDescriptors taskRunDescriptors,
			final ModifierDescriptors modifierDescriptors, final ScanCallBack scanCallBack,
			final AutoLock indexScanLock) throws Exception {
		// Selects only rows with synchLevel 98, which this class treats as rows of uncommitted
		// modifiers.
		dataSource.getLocal().executeQuery(
				"SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], synchLevel, creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, beginTime, endTime,"
						+ "parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType FROM TimeSeries WHERE synchLevel = 98",
				resultSet -> _lambda$scanUncommittedModifiers$10(scanCallBack, taskRunDescriptors,
						modifierDescriptors, indexScanLock, (ExtendedResultSet) resultSet));
	}

	public void scanMultiPartitionTemporary(final TaskRunDescriptors taskRunDescriptors,
											final ModifierDescriptors modifierDescriptors, final TaskRunDescriptor scenarioTaskRunDescriptor,
											final ScanCallBack scanCallBack, final AutoLock scanLock) throws Exception {
		// Each decorated task run id of the scenario is scanned as a separate temporary partition.
		scenarioTaskRunDescriptor.getSystemActivityDescriptor().getTaskRunId()
				.forEachDecorated(taskRunId -> _lambda$scanMultiPartitionTemporary$14(scanCallBack,
						taskRunDescriptors, modifierDescriptors, scanLock, (String) taskRunId));
	}

	private void continueScanDatabase(final ScanCallBack scanCallBack, final TaskRunDescriptors taskRunDescriptors,
			final ModifierDescriptors modifierDescriptors, final AutoLock indexScanLock,
			final AutoLock databaseScanLock, final long lastScanTime, final boolean forceScan) throws Exception {
		assert !closed;
		if (!dataSource.getLocal().isEmbedded() && ThreadUtils.isEventDispatchThread())
			throw new IllegalStateException("!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread()");

		final long tableModificationTime = dataSource.getLocal().getTableModificationTime("TimeSeries");
		// Scans when the table changed, when the last scan lacked a foreign key, or when forced.
		if (lastScanForeignKeyMissing || modificationTime != tableModificationTime || forceScan) {
			final RowIdSet scannedRowIds = new RowIdSet(0);
			// Runs on the executor threads, so every access to shared sets is synchronized.
			InternalScanCallBack internalScanCallBack = (rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers,
					period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor, localAvailableTime,
					modifierDescriptor) -> {
				// Temporary rows are skipped here; they are read only through
				// scanMultiPartitionTemporary.
				if (timeSeriesGroup.getTimeSeriesType().isTemporary())
					return;

				synchronized (rowIds) {
					if (rowIds.contains(rowId)) {
						log.debug("Row %d already scanned", rowId);
						return;
					}
				}

				synchronized (missingBlobs) {
					if (missingBlobs.remove(rowId)) {
						log.debug("Deleted row %d restored", rowId);
					}
				}
				found(scanCallBack, rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period,
						externalForecastTime, systemActivityDescriptor, taskRunDescriptor, modifierDescriptor);
				synchronized (scannedRowIds) {
					scannedRowIds.add(rowId);
				}
			};
			try {
				// A forced scan starts at YEAR1900; otherwise it starts a tolerance before the
				// last scan, so with a 60000 ms tolerance a last scan at 10:00:00 reads rows from
				// 09:59:00.
				final RowIdSet rowIds = getNewRowIds(forceScan ? DateUtils.YEAR1900
						: (this.lastScanTime - dataSource.getLocal().getToleranceMillis()));
				if (!initialScanFinished) {
					progressRowCount = rowIds.size();
					progressRowIndex.set(0);
				}
				lastScanForeignKeyMissing = false;

				rowSetChunker.chunk(null, rowIds);

				// Fifteen minutes (900000 ms) before the given scan time, so a scan time of 12:00
				// yields 11:45.
				long min15 = lastScanTime - (15 * 60 * 1000);
				rowSetChunker.chunk(null, rowIds);

				multiThreadedSearchRows(null, rowSetChunker.toRowIdRanges(), rowSetChunker.toChunkRowIds(),
						rowSetChunker.toChunkRowCounts(), Query.CONTINUE_SCAN, null, internalScanCallBack,
						taskRunDescriptors, modifierDescriptors, min15, false, continueScanExecutorService,
						indexScanLock, databaseScanLock);
				// Rows found in this scan join rowIds only after the whole search succeeds.
				synchronized (this.rowIds) {
					this.rowIds.addAll(scannedRowIds);
				}

				ThreadUtils.checkInterrupted();
				// Both scan markers advance only after success, so an exception causes a full
				// rescan of the same range on the next call.
				this.lastScanTime = lastScanTime;
				// if we did get an exception we need to scan at next call
				modificationTime = tableModificationTime;
			} finally {
				progressRowCount = 0;
			}
		}
	}

	private void found(ScanCallBack scanCallBack, long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId,
			Ensemble ensembleMembers, Period period, long externalForecastTime,
			SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor,
			ModifierDescriptor modifierDescriptor) throws Exception {
		// Rows the callback already knows are neither queued nor reported again.
		if (scanCallBack.exists(rowId, timeSeriesGroup))
			return;
		// Rows with an uncommitted modifier are reported but kept out of the index file.
		if (modifierDescriptor.isNone() || modifierDescriptor.isCommitted()) {
			unflushedRowIndexRows.add(new RowIndexRow(rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers,
					period, externalForecastTime, systemActivityDescriptor));
			flushRowIndexFileWhenNeededAndPossible();
		}
		scanCallBack.found(rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime,
				systemActivityDescriptor, taskRunDescriptor);
	}

	private void scanRowIndexFile(InternalScanCallBack scanCallBack, TaskRunDescriptors taskRunDescriptors,
			RowIdSet duplicatesCheck) throws Exception {
		TimeSeriesGroup[] timeSeriesGroups = this.timeSeriesGroups.toArray();
		Period[] periods = new Period[uniquePeriods.size()];
		uniquePeriods.forEach(p -> _lambda$scanRowIndexFile$16(periods, (Period) p));
		// Each slot is expected to be filled through the period's position in uniquePeriods, so
		// the array matches the file's period dictionary.
		assert !ObjectArrayUtils.containsNull(periods);

		try (UnsyncBufferedInputStream partiallyCompressedStream = CacheFileUtils
				.openPartiallyCompressedFile(indexFileLock, indexFile)) {
			SystemActivityDescriptor systemActivityDescriptor = null;
			try (FastDataInputStream fastStream = CacheFileUtils.createInputStreamForCompressedPart(indexFile,
					partiallyCompressedStream, "TimeSeriesTableCache", "8.1", schemaModificationTime,
					indexFileSizeAfterLastCompact)) {
				// scanIndexedRow returns the activity descriptor it read, and that descriptor is
				// passed into the next call, so rows must be read strictly in order.
				for (int i = 0; i < compressedRowCount; i++) {
					systemActivityDescriptor = scanIndexedRow(scanCallBack, fastStream, timeSeriesGroups, periods,
							taskRunDescriptors, duplicatesCheck, systemActivityDescriptor);
				}
				// Fails if the compressed part holds more data than compressedRowCount rows.
				IOUtils.ensureEndReached(indexFile, fastStream);
			}

			try (FastDataInputStream fastStream = CacheFileUtils
					.createInputStreamForUncompressedPart(partiallyCompressedStream)) {
				// The uncompressed tail holds the rows appended after the last compaction, up to
				// indexedRowsCount in total.
				for (int i = compressedRowCount; i < indexedRowsCount.get(); i++) {
					systemActivityDescriptor = scanIndexedRow(scanCallBack, fastStream, timeSeriesGroups, periods,
							taskRunDescriptors, duplicatesCheck, systemActivityDescriptor);
				}
				IOUtils.ensureEndReached(indexFile, fastStream);
			}
		}
	}
}

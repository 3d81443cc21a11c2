package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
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
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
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

@SuppressWarnings("RedundantFieldInitialization")
public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
	private static final Logger log = LogManager.getLogger();

	/** The maximum length of ids, read from the table meta data. */
	private volatile int maxIdUtfLength = -1; // -1 means unknown
	private volatile boolean ensembleMemberIdNullable = false;

	private volatile boolean blobNullable = false;

	/** Time of the last database scan */
	private volatile long lastScanTime = DateUtils.YEAR1900;

	/**
	 * Compared with the table's modification time to skip a scan when the table did not change.
	 */
	private long modificationTime = DateUtils.YEAR1900;

	/** Rows in cache. */
	private final RowIdSet rowIds = new RowIdSet();

	// Dictionaries stored in the pool index file
	private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = null;
	/**
	 * Index rows store positions in these lists rather than the values themselves.
	 */
	private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
	private volatile UniqueList<String> uniqueModuleInstanceIds = null;
	private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList();

	private final TimeSeriesGroups timeSeriesGroups;
	private final Ensembles ensembles;

	private final ExtendedDataSource dataSource;

	private final long schemaModificationTime;


	/** The thread pool used for continue scan. */
	private final ThreadPoolExecutor continueScanExecutorService;

	/** Chunker for row ids */
	private final RowSetChunker rowSetChunker;

	// Progress ---

	/** Set once the first continueScan has completed. */
	private boolean initialScanFinished = false;

	/** Number of new rows in the initial scan */
	private volatile int progressRowCount = 0;

	/** Counts scanned rows. */
	private final AtomicInteger progressRowIndex = new AtomicInteger(0);

	private final File indexFile;
	private final File dictionaryFile;
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

	private volatile boolean closed = false;

	/**
	 * Queue for index file writes. Rows to append to the index file on the next flush.
	 */
	private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();

	/** The index file lock. Locked when the index file is read or written. */
	private final AutoLock indexFileLock = new AutoLock();

	/** Transaction of a newly created index file, committed when the file is complete. */
	private Transaction rowIndexTransaction = null;

	/** Output stream to the index file. Non-null when file open. */
	private FastDataOutputStream rowIndexOutputStream = null;

	/** Count of rowIds in the index per time series group. Loaded at startup. */
	private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);

	/** Size of the index file. Loaded at startup. */
	private long rowIndexFileSize = 0;

	/** Count of rowIds in the index. Loaded at startup. */
	private final AtomicInteger indexedRowsCount = new AtomicInteger();

	/** The count of rowIds in the index that has been compressed. Loaded from file during startup. */
	private int compressedRowCount = 0;

	/** The size of the index file at last compact. Loaded from file during startup. */
	private long indexFileSizeAfterLastCompact = 0;

	/** The index file was truncated to the size recorded in the pool index file. Indicates the index files need to be written. */
	private boolean rowIndexFileTruncated = false;

	/** The number of time series groups in the index after last compact. Loaded from file during startup. */
	private volatile int indexFileGroupCountAfterLastCompact = 0;

	/** Last time the index files were compacted. Loaded from file during startup. */
	private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;

	/**
	 * Set when the last scan found rows with a missing foreign key; forces the next scan of the database.
	 */
	private boolean lastScanForeignKeyMissing = false;

	/**
	 * Loads the index files on the first call, then scans the database for new rows and writes the
	 * index files when they were created or truncated.
	 */
	public void continueScan(
			final TaskRunDescriptors taskRuns,
			final ModifierDescriptors modifiers,
			final ScanCallBack callBack,
			final AutoLock cacheLockInterruptible,
			final AutoLock scanForMemoryLock,
			final long requestTime,
			final boolean rebuild) throws Exception {
		Arguments.require.notNull(taskRuns).notNull(callBack);
		if (!dataSource.getLocal().isEmbedded() && ThreadUtils.isEventDispatchThread()) throw new IllegalStateException("!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread(), refresh is not allowed from EDT");

		ensureOpen();
		ElapsedTime time = ElapsedTime.start();
		boolean complete = false;
		try {
			// Open/Create the index files and read the contents of the index. Do that only once.
			if (!initialScanFinished) {
				MemoryResultSetMetaData tableMetaData = dataSource.getTableMetaData("TimeSeries");
				setSegmentedBlobAndGzSupportedForUnitTest(FewsSqlUtils.is201902OrNewerDatabase(dataSource));
				// The filtered meta data holds one column, so column 1 is that column.
				maxIdUtfLength = tableMetaData.filterForColumnLabel(name -> _lambda$continueScan$5(name)).getPrecision(1);
				// isNullable returns 1 (columnNullable) when the column accepts null.
				ensembleMemberIdNullable = tableMetaData.filterForColumnLabel(name -> _lambda$continueScan$6(name)).isNullable(1) == 1;
				blobNullable = tableMetaData.filterForColumnLabel(name -> _lambda$continueScan$7(name)).isNullable(1) == 1;
				scanIndexFilesLocked(taskRuns, callBack, cacheLockInterruptible);

				if (modifiers.containsUncommitted())
					scanUncommittedModifiers(taskRuns, modifiers, callBack, cacheLockInterruptible);
			}

			// Checked before the database scan. A missing pool index file means the index files
			// are being built from scratch.
			boolean createIndexFiles = !dictionaryFile.exists();
			if (createIndexFiles && log.isInfoEnabled()) log.info("Building new time series index files");
			continueScanDatabase(
					callBack, taskRuns, modifiers, cacheLockInterruptible, scanForMemoryLock, requestTime, rebuild);
			complete = true;

			// The pool index file is only rewritten when the index files were just built or the
			// index file was truncated at startup; otherwise the existing files stay as they are.
			if (!createIndexFiles && !rowIndexFileTruncated) return;
			rowIndexFileTruncated = false;

			// Lock order is the index file lock first, then the cache lock, the same as in
			// scanIndexFilesLocked, so the two paths cannot deadlock each other.
			try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
				try (AutoLock ignored2 = cacheLockInterruptible.lockInterruptibly()) {
					flushRowIndexFile();
				}
				// The new file's transaction is committed only after all rows have been flushed,
				// and the stream is then closed and reopened for append further down.
				if (rowIndexTransaction != null) rowIndexTransaction.commit();
				CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
				rowIndexOutputStream = null;
				rowIndexTransaction = null;

				// Right after a build, the whole file counts as compacted, which sets the baseline
				// for later compaction.
				if (createIndexFiles) {
					indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
					compressedRowCount = indexedRowsCount.get();
					indexFileGroupCountAfterLastCompact = rowIndexCounts.countNonZero();
					lastCompactIndexFilesTime = dataSource.getLocal().getCurrentServerTime();
				}

				// The size is taken after the flush and close, so the pool index file records the
				// complete file; readPoolIndexFile truncates the index file back to this size.
				long fileSize = CacheFileUtils.getFileLength(indexFile);
				createPoolIndexFile(
						uniquePeriods,
						uniqueTaskRunIdPrefixes,
						uniqueModuleInstanceIds,
						uniqueEnsembleMemberLists,
						lastScanTime,
						rowIndexCounts,
						indexedRowsCount.get(),
						compressedRowCount,
						fileSize,
						indexFileSizeAfterLastCompact,
						indexFileGroupCountAfterLastCompact,
						lastCompactIndexFilesTime);

				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
				rowIndexFileSize = fileSize;
			}

			if (createIndexFiles)
				log.info("Build new time series index files  for %d rows finished in %s", rowIds.size(), time);
		} finally {
			// Only a completed database scan ends the initial phase; after an exception the next
			// call opens and reads the index files again.
			if (complete) initialScanFinished = true;
		}
	}

	private void scanIndexFilesLocked(
			final TaskRunDescriptors taskRuns,
			final ScanCallBack callBack,
			final AutoLock cacheLockInterruptible
	) throws Exception {
		try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
			try (AutoLock ignored2 = cacheLockInterruptible.lockInterruptibly()) {
				openAndScanIndexFiles(taskRuns, callBack);
				assert rowIndexOutputStream != null;
			}
		}
	}

	private void ensureOpen() {
		if (!closed) return;
		ThreadUtils.restoreInterrupt();
		ThreadUtils.checkInterrupted();
		throw new IllegalStateException("closed");
	}

	/**
	 * Deallocates the database connections of the current thread.
	 */
	public void deallocateConnectionsFromCurrentThread() {
		assert !ThreadUtils.isEventDispatchThread();
		dataSource.getLocal().deallocateConnectionsFromCurrentThread();
	}

	/**
	 * Open the index files, scan them and keep them open.
	 * Empty contents of index files if reading fails.
	 */
	private void openAndScanIndexFiles(
			final TaskRunDescriptors taskRuns,
			final ScanCallBack callBack
	) throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		final RowIdSet scannedRowIds = new RowIdSet();
		try {
			readPoolIndexFile();

			scanRowIndexFile((id, simulatedGroup, moduleInstanceId, ensembleMember, valuePeriod, forcastingTime, systemActivity, taskRun, time, modifier) -> {
						// A duplicate is only logged; it is still passed to the callback.
						if (!scannedRowIds.add(id)) log.error("Duplicate row id in index file %d", id);
						callBack.found(id, simulatedGroup, moduleInstanceId, ensembleMember, valuePeriod, forcastingTime, systemActivity, taskRun);
					},
					taskRuns,
					null);
			// The file is opened for append only after the whole file was read without error; any
			// failure goes to the catch block.
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
			// Define rows as scanned
			synchronized (rowIds) {
				rowIds.addAll(scannedRowIds);
			}
		} catch (Exception e) {
			// Reading failed, so the in-memory cache is emptied too, and the index is rebuilt from
			// the database from 1900 on.
			callBack.clearAll();
			CacheFileUtils.handleException(e, dataSource, dictionaryFile);
			clearIndexAndCacheFiles();
		}
	}

	/**
	 * Empties the cache file, row set and pool index fields, deletes the index files and starts a
	 * new compressed index file within a transaction.
	 */
	private void clearIndexAndCacheFiles() throws Exception {
		directDatabaseAndArchiveIntegrationCacheFile.clear();
		lastScanTime = DateUtils.YEAR1900;
		synchronized (rowIds) {
			rowIds.clear();
		}
		CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
		rowIndexOutputStream = null;
		resetPoolIndexFields();
		deleteIndexFiles();

		// Discard rows not yet written to the index file
		unflushedRowIndexRows.clear();
		// This transaction is committed by continueScan once the new file is complete.
		rowIndexTransaction = new Transaction(); // Close paired by commit()
		rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, rowIndexTransaction, "TimeSeriesTableCache", "7.03", schemaModificationTime);
	}


	/**
	 * Scans the TimeSeries table for rows of uncommitted modifiers.
	 */
	private void scanUncommittedModifiers(
			final TaskRunDescriptors taskDescriptors,
			final ModifierDescriptors modifiers,
			final ScanCallBack listener,
			final AutoLock cacheLockInterruptible
	) throws Exception {
		dataSource.getLocal().executeQuery("SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], synchLevel, creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, beginTime, endTime,parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType FROM TimeSeries WHERE synchLevel = 98",
				resultSet -> _lambda$scanUncommittedModifiers$10(listener, taskDescriptors, modifiers, cacheLockInterruptible, resultSet));
	}

	/**
	 * Scans the database for time series rows added or changed since the last scan.
	 * Skipped when the table did not change, unless a rebuild is requested or the last scan missed foreign keys.
	 */
	private void continueScanDatabase(
			final ScanCallBack callBack,
			final TaskRunDescriptors taskRuns,
			final ModifierDescriptors modifiers,
			final AutoLock cacheLockInterruptible,
			final AutoLock scanForMemoryLock,
			final long scanStartTime,
			boolean rebuild
	) throws Exception {
		assert !closed;
		if (!dataSource.getLocal().isEmbedded() && ThreadUtils.isEventDispatchThread()) throw new IllegalStateException("!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread()");
		// Do not scan when the table did not change
		long newModificationTime = dataSource.getLocal().getTableModificationTime("TimeSeries");
		// A scan is forced after rows with a missing foreign key or on rebuild, even when the
		// table did not change.
		if (lastScanForeignKeyMissing || modificationTime != newModificationTime || rebuild) {
			final RowIdSet newRows = new RowIdSet(0);
			InternalScanCallBack task = (id,
										 group,
										 instanceId,
										 ensemble,
										 period,
										 externalForcastingTime,
										 systemActivity,
										 taskRun,
										 time,
										 modifier) -> {
				// Scan tasks can run on several threads, so rowIds is accessed under its own
				// monitor.
				synchronized (rowIds) {
					if (rowIds.contains(id)) {
						log.debug("Row %d already scanned", id);
						return;
					}
				}

				found(callBack, id, group, instanceId, ensemble, period, externalForcastingTime, systemActivity, taskRun, modifier);
				newRows.add(id);
			};
			try {
				// Going back by the tolerance re-reads rows written around the last scan time;
				// rows already in rowIds are skipped by the callback above. A rebuild starts from
				// 1900 and reads every row.
				RowIdSet newRowIds = getNewRowIds(rebuild ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getLocal().getToleranceMillis());
				if (!initialScanFinished) {
					progressRowCount = newRowIds.size();
					progressRowIndex.set(0);
				}
				lastScanForeignKeyMissing = false;

				rowSetChunker.chunk(null, newRowIds);

				// 15 * 60000 ms is 15 minutes, so a scan started at 12:00 passes 11:45.
				long minCommitTime = scanStartTime - 15 * 60000L;
				rowSetChunker.chunk(null, newRowIds);

				multiThreadedSearchRows(
						null, rowSetChunker.toRowIdRanges(), rowSetChunker.toChunkRowIds(), rowSetChunker.toChunkRowCounts(),
						Query.CONTINUE_SCAN,
						null, task, taskRuns, modifiers, minCommitTime, false, continueScanExecutorService, cacheLockInterruptible, scanForMemoryLock);

				// Define rows as scanned
				synchronized (rowIds) {
					// Rows are marked as scanned only after all chunks were searched.
					rowIds.addAll(newRows);
				}

				ThreadUtils.checkInterrupted();

				// The scan time and modification time advance only after every chunk was searched
				// and no interrupt occurred, so an interrupted or failed scan is repeated in full.
				this.lastScanTime = scanStartTime;
				this.modificationTime = newModificationTime;
			} finally {
				// Reset in all cases, so progress does not show a stale count after a failure.
				progressRowCount = 0;
			}
		}
	}

	/** Queues the row for the index file when its modifier is committed and passes it to the call back, unless it already exists. */
	private void found(
			final ScanCallBack callBack,
			final long id,
			final TimeSeriesGroup group,
			final String moduleInstanceId,
			final Ensemble ensemble,
			final Period valueResolution,
			final long forcastingTime,
			final SystemActivityDescriptor systemActivity,
			final TaskRunDescriptor taskRun,
			final ModifierDescriptor modifier) throws Exception {

		// A row the callback already has is neither indexed again nor reported again.
		if (callBack.exists(id, group)) return;
		// Rows of uncommitted modifiers are not indexed
		if (modifier == ModifierDescriptor.NONE || modifier.isCommitted()) {
			unflushedRowIndexRows.add(new RowIndexRow(id, group, moduleInstanceId, ensemble, valueResolution, forcastingTime, systemActivity));
			flushRowIndexFileWhenNeededAndPossible();
		}
		callBack.found(id, group, moduleInstanceId, ensemble, valueResolution, forcastingTime, systemActivity, taskRun);
	}

	private void scanRowIndexFile(
			final InternalScanCallBack listener,
			final TaskRunDescriptors taskRuns,
			final RowIdSet filter
	) throws Exception {
		final TimeSeriesGroup[] groups = timeSeriesGroups.toArray();
		// The array is indexed by a period's position in the dictionary; index rows refer to that
		// position.
		final Period[] periods = new Period[uniquePeriods.size()];
		uniquePeriods.forEach(period -> _lambda$scanRowIndexFile$12(periods, period));
		// A null entry would mean a position in the dictionary has no period.
		assert !ObjectArrayUtils.containsNull(periods);

		// Holds the system activity of the previous row and is passed to the next lookup as a
		// hint.
		SystemActivityDescriptor serialScan = null;

		try (UnsyncBufferedInputStream fileIn = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile)) {
			// Read rows in compressed part of index file
			try (FastDataInputStream input = CacheFileUtils.createInputStreamForCompressedPart(indexFile, fileIn, "TimeSeriesTableCache", "7.03", schemaModificationTime, indexFileSizeAfterLastCompact)) {
				// Rows 0 up to compressedRowCount are in the compressed part and the rest are in
				// the uncompressed part. For example, with 1000 indexed rows and 800 compressed,
				// 800 rows are read here and 200 below.
				for (int i = 0; i < compressedRowCount; i++) {
					serialScan = scanIndexedRow(listener, input, groups, periods, taskRuns, filter, serialScan);
				}

				// The compressed part must be read completely
				IOUtils.ensureEndReached(indexFile, input);
			}

			// Read rows in uncompressed part of index file
			try (FastDataInputStream input = CacheFileUtils.createInputStreamForUncompressedPart(fileIn)) {
				for (int i = compressedRowCount; i < indexedRowsCount.get(); i++) {
					serialScan = scanIndexedRow(listener, input, groups, periods, taskRuns, filter, serialScan);
				}

				// The uncompressed part must be read completely
				IOUtils.ensureEndReached(indexFile, input);
			}
		}
	}

	/**
	 * Reads one row from the index file and returns the system activity to use as the hint for the
	 * next row.
	 */
	private SystemActivityDescriptor scanIndexedRow(
			final InternalScanCallBack listener,
			final FastDataInputStream input,
			final TimeSeriesGroup[] groups,
			final Period[] periods,
			final TaskRunDescriptors taskRuns,
			final RowIdSet filter,
			SystemActivityDescriptor serialScan
	) throws Exception {
		// Every field of a row is read before the filter and lookup checks, so the stream stays on
		// the next row's start even when this row is skipped.
		final long id = input.readLong();
		final TimeSeriesGroup group = readGroup(input, groups);
		// The layout of a row depends on its group. The module instance and ensemble fields are
		// only present for groups of that kind.
		final String moduleInstanceId = group.isModuleInstance() ? uniqueModuleInstanceIds.get(input.readUnsignedShort()) : null;
		final Ensemble ensemble = group.isEnsemble() ? readEnsembleMembers(input) : Ensemble.ONLY_MAIN;
		final Period valuePeriod = periods[input.readInt()];
		// Long.MIN_VALUE means there is no external forecast time; the field is only stored for
		// types that have one.
		final long externalForecastingTime = group.getTimeSeriesType().hasExternalForecastTime() ? input.readLong() : Long.MIN_VALUE;
		final int taskRunIdVersion = CacheFileUtils.readCompressedInt(input);
		assert taskRunIdVersion != -1;
		final String taskRunIdPrefix = uniqueTaskRunIdPrefixes.get(taskRunIdVersion);
		final int createTimeMillis = input.readInt();
		final int creatorTaskRunId = CacheFileUtils.readCompressedInt(input);

		// A row outside the filter is skipped, but it keeps the previous hint.
		if (filter != null && !filter.contains(id)) return serialScan;

		SystemActivityDescriptor systemActivity = taskRuns.getSystemActivityDescriptors().get(taskRunIdPrefix, createTimeMillis, creatorTaskRunId, serialScan);
		if (systemActivity == null) {
			// During a full scan a missing system activity is skipped silently; only a filtered
			// scan warns about it.
			if (filter == null) return serialScan;
			String name = TaskRunIdDecorationUtils.getId(taskRunIdPrefix, createTimeMillis, creatorTaskRunId);
			log.warn("System activity %s not found", name);
			return serialScan;
		}
		TaskRunDescriptor taskRun = taskRuns.get(systemActivity);
		taskRun = ObjectUtils.defaultIfNull(taskRun, TaskRunDescriptor.NONE);
		// Rows whose group needs a module run are dropped when no task run is known. The system
		// activity is still returned as the lookup hint for the next row.
		if (group.isModuleRunRequired() && taskRun == TaskRunDescriptor.NONE) return systemActivity;

		// Index rows store neither a time nor a modifier, so Long.MIN_VALUE and null are passed.
		listener.found(id, group, moduleInstanceId, ensemble, valuePeriod, externalForecastingTime, systemActivity, taskRun, Long.MIN_VALUE, null);

		return systemActivity;
	}

	private Ensemble readEnsembleMembers(final FastDataInputStream input) throws Exception {
		final int versionWithoutOffset = CacheFileUtils.readCompressedInt(input);
		// The list can be extended by other threads, so reads hold its monitor.
		synchronized (uniqueEnsembleMemberLists) {
			return uniqueEnsembleMemberLists.get(versionWithoutOffset);
		}
	}

	private static TimeSeriesGroup readGroup(final FastDataInputStream input, final TimeSeriesGroup[] groups) throws IOException {
		final int id = input.readInt();
		// A reference outside the group array means the index file is corrupt. The IOException
		// leads to a rebuild of the index in openAndScanIndexFiles.
		if (id < 0 || id >= groups.length)
			throw new IOException(String.format("Invalid reference to time series group %d", id));
		TimeSeriesGroup group = groups[id];
		if (group == null) throw new IOException("Invalid reference to time series group");
		return group;
	}

	/**
	 * Read pool index file. A broken index file results in a rebuild of the index.
	 */
	private void readPoolIndexFile() throws Exception {
		try (FastDataInputStream stream = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile, "TimeSeriesTablePoolCache", "7.03", schemaModificationTime)) {
			timeSeriesGroups.read(stream);
			ensembles.read(stream);
			uniqueTaskRunIdPrefixes = CacheFileUtils.readUniqueStrings(stream);
			uniqueModuleInstanceIds = CacheFileUtils.readUniqueStrings(stream);
			uniquePeriods = readUniquePeriods(stream);
			rowIndexFileSize = stream.readLong();
			indexFileSizeAfterLastCompact = stream.readLong();
			indexedRowsCount.set(stream.readInt());
			compressedRowCount = stream.readInt();
			indexFileGroupCountAfterLastCompact = stream.readInt();
			lastCompactIndexFilesTime = stream.readLong();
			rowIndexCounts = CacheFileUtils.readIntArray(stream);
			// The per-group counts must add up to the total, or the file is treated as broken.
			if (indexedRowsCount.get() != rowIndexCounts.sum()) throw new IOException("count != rowIndexCounts.sum()");

			lastScanTime = stream.readLong();
			// Trailing data also counts as a broken file.
			IOUtils.ensureEndReached(dictionaryFile, stream);
		}

		log.debug("Pool index statistics : blob count = %s, time series group count = %d",
				indexedRowsCount, rowIndexCounts.length());

		// Truncate the index file to the size recorded in the pool index file
		rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, rowIndexFileSize);
	}
}

/*
 * Keeps a file-backed index of the rows of the database TimeSeries table, so that a scan can
 * rebuild each row's group, module instance, ensemble, period and system activity from local files
 * instead of querying every row again. openAndScanIndexFiles first loads the pool index file,
 * which holds the pooled groups, ensembles, task run id prefixes, module instance ids, periods,
 * file sizes and row counts. It then replays the row index file and reports each row to a
 * ScanCallBack, and any failure while reading resets everything to empty files.
 * continueScanDatabase later fetches row ids created since the last scan, scans them in chunks on
 * an executor, skips ids already in rowIds, and queues new rows in unflushedRowIndexRows before
 * reporting them. Shared state is rowIds, guarded by synchronizing on itself, and the index file
 * fields, guarded by indexFileLock; createPoolIndexFile writes the pool fields in exactly the
 * order readPoolIndexFile reads them.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {

	private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

	/**
	 * Start of the next incremental database query; continueScanDatabase subtracts the data source
	 * tolerance from it, and clearIndexAndCacheFiles puts it back to YEAR1900 so the next query
	 * starts from the beginning.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * TimeSeries table modification time seen by the last successful continue scan; when it still
	 * matches the current value, the database query is skipped.
	 */
	private long modificationTime = DateUtils.YEAR1900;

	// Row ids that are already scanned
	private final RowIdSet rowIds = new RowIdSet();

	// Pooling fields
	private volatile UniqueList<Period> uniquePeriods = null;
	/**
	 * Pools read from the pool index file; the row index file stores indexes into them instead of
	 * the strings themselves.
	 */
	private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
	private volatile UniqueList<String> uniqueModuleInstanceIds = null;
	/**
	 * Reads of this list synchronize on it, and so does the pool file writer when it is passed in
	 * as uniqueEnsembles.
	 */
	private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = new UniqueList<>();
	private final TimeSeriesGroups timeSeriesGroups;
	private final Ensembles ensembles;

	private final ExtendedDataSource dataSource;
	private final long schemaModificationTime;

	// Scan
	private final ThreadPoolExecutor continueScanExecutorService;
	/**
	 * Splits the sorted new row ids into chunks and id ranges for the multi-threaded continue
	 * scan.
	 */
	private final RowSetChunker rowSetChunker;

	/**
	 * While false, continueScanDatabase publishes progressRowCount and progressRowIndex for the
	 * scan.
	 */
	private boolean initialScanFinished = false;
	private volatile int progressRowCount = 0;
	private final AtomicInteger progressRowIndex = new AtomicInteger(0);

	// Index and cache files
	private final File rowIndexFile;
	private final File poolIndexFile;
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

	private boolean closed = false;

	// Rows waiting to be written to the row index file
	private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();

	/**
	 * Immutable snapshot of one row as it will be appended to the row index file; instances are
	 * queued by found and written later.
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
							Ensemble ensembleMembers,
							Period period, long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor) {
			this.rowId = rowId;
			this.timeSeriesGroup = timeSeriesGroup;
			this.moduleInstanceId = moduleInstanceId;
			this.ensembleMembers = ensembleMembers;
			this.period = period;
			this.externalForecastTime = externalForecastTime;
			this.systemActivityDescriptor = systemActivityDescriptor;
		}
	}

	// Synchronization of the index files
	private final AutoLock indexFileLock = new AutoLock();

	// Variables for writing row index file
	private Transaction rowIndexTransaction = null;
	/**
	 * Opened either for appending after a successful index scan or newly created by
	 * clearIndexAndCacheFiles.
	 */
	private FastDataOutputStream rowIndexOutputStream = null;

	// Index file fields
	private int[] rowIndexCounts = Clasz.ints.emptyArray();
	/**
	 * Size of the row index file recorded in the pool file; readPoolIndexFile truncates the file
	 * to this length.
	 */
	private long rowIndexFileSize = 0L;
	private int indexedRowsCount = 0;
	/**
	 * Rows 0 to compressedRowCount - 1 are in the compressed part of the row index file, and the
	 * rest up to indexedRowsCount are in the uncompressed part.
	 */
	private int compressedRowCount = 0;
	private long rowIndexFileSizeAfterLastCompact = 0L;
	private boolean rowIndexFileTruncated = false;
	private volatile int indexFileGroupCountAfterLastCompact = 0;
	private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;

	// Runtime settings
	private boolean lastScanForeignKeyMissing = false;

	/**
	 * Selects the query form passed to multiThreadedSearchRows; the continue scan uses
	 * CONTINUE_SCAN.
	 */
	private enum Query {ONLY_BLOBS, ONLY_LOCAL_INT_ID, WITHOUT_BLOBS, INCLUDING_BLOBS, CONTINUE_SCAN}

	private void scanIndexFilesLocked(final SystemActivityDescriptors systemActivityDescriptors,
									  final TaskRunDescriptors taskRunDescriptors, final ScanCallBack callBack, final AutoLock lock) throws Exception {
		// Locks are taken interruptibly, indexFileLock first and the caller's lock second, and
		// try-with-resources releases them in reverse order.
		try (AutoLock indexFileAutoLock = indexFileLock.lockInterruptibly(); AutoLock autoLock = lock.lockInterruptibly()) {
			openAndScanIndexFiles(systemActivityDescriptors, taskRunDescriptors, callBack);
			// Both the success path and the reset path of openAndScanIndexFiles leave an open row
			// index output stream.
			assert rowIndexOutputStream != null;
		}
	}

	private void ensureOpen() {
		// Thread.interrupted also clears the interrupt flag, so a closed table met by an
		// interrupted thread turns into an Interruption rather than an IllegalStateException.
		if (!closed) return;
		else if (Thread.interrupted()) throw new Interruption();
		else throw new IllegalStateException("closed");
	}

	@Override
	public void deallocateConnectionsFromCurrentThread() {
		// Connection release must not run on the event dispatch thread.
		assert !ThreadUtils.isEventDispatchThread();
		dataSource.getLocal().deallocateConnectionsFromCurrentThread();
	}

	/**
	 * Requires indexFileLock to be held, and always ends with an open row index stream, either for
	 * appending or newly created.
	 */
	private void openAndScanIndexFiles(final SystemActivityDescriptors systemActivityDescriptors, final TaskRunDescriptors taskRunDescriptors, final ScanCallBack callBack) throws Exception {
		// Assert if file locking is active
		assert indexFileLock.isHeldByCurrentThread();

		// Row ids found in the index file
		RowIdSet scannedRowIds = new RowIdSet();
		try {
			// Read the pool file into fields
			readPoolIndexFile();

			// Scan row index file, skipping duplicate row ids
			scanRowIndexFile((rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime,
							  systemActivityDescriptor, taskRunDescriptor, fromIndex, rowIndex) -> {
				// The first occurrence of a row id wins; later copies in the file are logged and
				// not reported.
				if (!scannedRowIds.add(rowId)) {
					log.debug("Duplicate row id in index file " + rowId);
					return;
				}
				callBack.found(rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime,
						systemActivityDescriptor, taskRunDescriptor, fromIndex);
			}, systemActivityDescriptors, taskRunDescriptors, null);

			// Open for appending new rows
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
			// The scanned ids are merged into rowIds only after the whole file was read and the
			// append stream is open, and the return skips the reset below.
			synchronized (rowIds) {
				rowIds.addAll(scannedRowIds);
				return;
			}

		} catch (UnknownFormatConversionException formatException) {
			// A format mismatch of an index file is logged at info only, and other failures are
			// logged as warnings only when a pool file exists, so a missing pool file on first
			// start stays quiet.
			if (log.isInfoEnabled()) log.info(formatException.getMessage());
		}
		catch (Exception e) {
			if (poolIndexFile.exists() && log.isEnabledFor(Level.WARN)) {
				log.warn(e.getMessage(), e);
			}
		}

		// Reading the index files failed, start with empty index and cache files
		callBack.clearAll();
		// Listeners are cleared first so they drop rows reported during the failed partial read.
		clearIndexAndCacheFiles();
	}

	/**
	 * Caller must hold indexFileLock; this leaves empty index state with a new compressed row
	 * index stream under a new transaction.
	 */
	private void clearIndexAndCacheFiles() throws Exception {
		// Clear index and cache fields
		directDatabaseAndArchiveIntegrationCacheFile.clear();
		lastScanTime = DateUtils.YEAR1900;

		// Clear row ids
		synchronized (rowIds) {
			// With rowIds empty, the next continue scan treats every row as not yet scanned.
			rowIds.clear();
		}

		// Close output stream
		CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
		// The stream is closed before deleteIndexFiles so the file is not deleted while still
		// open.
		rowIndexOutputStream = null;

		// Delete index and cache files
		resetPoolIndexFields();
		deleteIndexFiles();
		// Queued rows are dropped because the row index file they would go to is recreated.
		unflushedRowIndexRows.clear();

		// Create the row index file
		rowIndexTransaction = new Transaction();
		rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, rowIndexFile, rowIndexTransaction, "TimeSeriesTableCache", "7.01", schemaModificationTime);
	}

	/**
	 * Queries only rows with synchLevel 98 and passes each result set, with the descriptors and
	 * lock, to the row handler.
	 */
	private void scanUncommittedModifiers(final SystemActivityDescriptors systemActivityDescriptors, final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors, final ScanCallBack callBack, AutoLock lock) throws Exception {
		// Query uncommitted modifiers
		dataSource.getLocal().executeQuery(
				"SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], synchLevel, " +
						"creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, " +
						"externalForecastingStartTime, beginTime, endTime," +
						"parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, " +
						"valueType, timeSeriesType " +
						"FROM TimeSeries " +
						"WHERE synchLevel = 98",
				resultSet -> _lambda$scanUncommittedModifiers$6(callBack, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, lock, (ExtendedResultSet) resultSet)
		);
	}

	/**
	 * The lastScanTime parameter is the scan time to record on success, while the query start is
	 * taken from the field of the same name.
	 */
	private void continueScanDatabase(final ScanCallBack callBack, final SystemActivityDescriptors systemActivityDescriptors, final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors, AutoLock lock, AutoLock otherLock, long lastScanTime, boolean forceScan) throws Exception {
		// Guarantees before continue scan
		assert !closed;
		// Only an embedded data source may be queried from the event dispatch thread.
		if (!dataSource.getLocal().isEmbedded() && ThreadUtils.isEventDispatchThread())
			throw new IllegalStateException("!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread()");

		// Check modification time. Only querying for new rows when the table has changed
		final long newModificationTime = dataSource.getLocal().getTableModificationTime("TimeSeries");
		// The scan runs when the table changed, when forced, or when the previous scan recorded a
		// missing foreign key.
		if (lastScanForeignKeyMissing || modificationTime != newModificationTime || forceScan) {
			// Row ids found by this scan
			final RowIdSet scannedRowIds = new RowIdSet(0);

			// Skip rows that are already scanned
			InternalScanCallBack internalCallBack = (rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime,
													 systemActivityDescriptor, taskRunDescriptor, fromIndex, rowIndex) -> {
				// rowIds is read under its own lock because chunks run on several threads.
				synchronized (rowIds) {
					if (rowIds.contains(rowId)) {
						log.debug("Row " + rowId + " already scanned");
						return;
					}
				}
				found(callBack, rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor);
				// scannedRowIds is shared by all chunk workers, so additions are synchronized.
				synchronized (scannedRowIds) {
					scannedRowIds.add(rowId);
				}
			};

			try {
				// Query the ids of rows created since the last scan
				final long rowCreationTime = forceScan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getLocal().getToleranceMillis();
				final long[] sortedRowIds = getNewSortedRowIds(rowCreationTime);

				// Use progress row id for initial scan
				if (!initialScanFinished) {
					// Progress is reported only during the first scan, as row index out of
					// sortedRowIds.length.
					progressRowCount = sortedRowIds.length;
					progressRowIndex.set(0);
				}

				lastScanForeignKeyMissing = false;

				// Rows are searched back to 900,000 ms, which is 15 minutes, before the scan time
				// passed in.
				final long earliestTime = lastScanTime - 900000L;
				// Split the row ids into chunks for a multi-threaded scan
				rowSetChunker.chunk(null, sortedRowIds);

				// Use row index scan query for continue scan
				multiThreadedSearchRows(null, rowSetChunker.toRowIdRanges(), rowSetChunker.toChunkRowIds(), rowSetChunker.toChunkRowCounts(), Query.CONTINUE_SCAN, null, internalCallBack, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, earliestTime, false, continueScanExecutorService, lock, otherLock);

				synchronized (rowIds) {
					rowIds.addAll(scannedRowIds);
				}
				// Checked before the scan time and modification time are stored, so an interrupted
				// scan leaves both unchanged and the next call repeats the query.
				ThreadUtils.checkInterrupted();

				this.lastScanTime = lastScanTime;
				modificationTime = newModificationTime;
			}
			finally {
				// Progress is reset even when the scan fails.
				progressRowCount = 0;
			}
		}
	}

	/**
	 * Skips rows the callback already knows for the group; otherwise the row is queued for the row
	 * index file before it is reported as not coming from the index.
	 */
	private void found(ScanCallBack callBack, long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, Period period, long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor) throws Exception {
		// Check if possible modifier already has this row
		if (callBack.exists(rowId, timeSeriesGroup)) return;

		// Queue the row for the row index file and flush when needed
		unflushedRowIndexRows.add(new RowIndexRow(rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime,
				systemActivityDescriptor));
		// The flush may not happen now; the row stays in the queue until a later flush writes it.
		flushRowIndexFileWhenNeededAndPossible();

		// Report this row
		callBack.found(rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor, false);
	}

	/**
	 * Rows are read in file order, with the compressed part first, then the uncompressed part; a
	 * non-null rowIdFilter limits which rows are reported.
	 */
	private void scanRowIndexFile(InternalScanCallBack callBack, SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, RowIdSet rowIdFilter) throws Exception {
		// Time series groups by index
		TimeSeriesGroup[] timeSeriesGroups = this.timeSeriesGroups.toArray();
		try (InputStream inputStream = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, rowIndexFile)) {
			// Scan compressed part
			try (FastDataInputStream rowIndexFileInputStream = CacheFileUtils.createInputStreamForCompressedPart(
					rowIndexFile, inputStream, "TimeSeriesTableCache", "7.01", schemaModificationTime, rowIndexFileSizeAfterLastCompact)) {
				// For example, with indexedRowsCount 120 and compressedRowCount 100, this loop
				// reads 100 rows and the next loop reads the remaining 20.
				for (int i = 0; i < compressedRowCount; i++) {
					scanIndexedRow(callBack, rowIndexFileInputStream, timeSeriesGroups, systemActivityDescriptors, taskRunDescriptors, rowIdFilter);
				}
				// Each part must end exactly after its last row, otherwise an IOException-style
				// end check fails and the caller resets the index.
				IOUtils.ensureEndReached(rowIndexFile, rowIndexFileInputStream);
			}

			// Scan uncompressed part
			try (FastDataInputStream rowIndexFileInputStream = CacheFileUtils.createInputStreamForUncompressedPart(inputStream)) {
				for (int i = compressedRowCount; i < indexedRowsCount; i++) {
					scanIndexedRow(callBack, rowIndexFileInputStream, timeSeriesGroups, systemActivityDescriptors, taskRunDescriptors, rowIdFilter);
				}
				IOUtils.ensureEndReached(rowIndexFile, rowIndexFileInputStream);
			}

		}
	}

	/**
	 * Every field of the row is read before any early return, so the stream stays aligned on the
	 * next row even when this row is skipped.
	 */
	private void scanIndexedRow(InternalScanCallBack callBack, FastDataInputStream stream, TimeSeriesGroup[] timeSeriesGroups, SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, RowIdSet rowIdFilter) throws Exception {
		// Read row information
		final long rowId = stream.readLong();
		TimeSeriesGroup timeSeriesGroup = readGroup(stream, timeSeriesGroups);
		// The module instance index is present in the file only for groups that are module
		// instance groups; externalForecastTime is likewise present only for types that have one,
		// and is otherwise Long.MIN_VALUE.
		String moduleInstanceId = timeSeriesGroup.isModuleInstance() ? uniqueModuleInstanceIds.get(stream.readUnsignedShort()) : null;
		Ensemble ensembleMembers = timeSeriesGroup.isEnsemble() ? readEnsembleMembers(stream) : Ensemble.ONLY_MAIN;
		int periodIndex = stream.readInt();
		Period period = uniquePeriods.get(periodIndex);
		long externalForecastTime = timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime() ? stream.readLong() : Long.MIN_VALUE;

		// Determine system activity descriptor
		int taskRunIdPrefixIndex = CacheFileUtils.readCompressedInt(stream);
		assert taskRunIdPrefixIndex != -1;
		String taskRunIdPrefix = uniqueTaskRunIdPrefixes.get(taskRunIdPrefixIndex);
		int id = stream.readInt();
		int subId = CacheFileUtils.readCompressedInt(stream);

		// Return when filtered out by rowId
		if (rowIdFilter != null && !rowIdFilter.contains(rowId)) return;

		// Look up the system activity of this row
		SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunIdPrefix, id, subId);
		if (systemActivityDescriptor == null) {
			// Without a row id filter unknown system activities are skipped silently
			if (rowIdFilter == null) return;
			String taskRunId = TaskRunIdDecorationUtils.getId(taskRunIdPrefix, id, subId);
			log.warn("System activity "+taskRunId + " not found");
			return;
		}
		// A missing task run becomes TaskRunDescriptor.NONE, which the next check uses to drop
		// rows of groups that require a module run.
		TaskRunDescriptor taskRunDescriptor = ObjectUtils.defaultIfNull(taskRunDescriptors.get(systemActivityDescriptor), TaskRunDescriptor.NONE);

		// Assure a task run for this module is present
		if (timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor == TaskRunDescriptor.NONE) return;

		// Issue scanned row
		callBack.found(rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime,
				systemActivityDescriptor, taskRunDescriptor, true, Long.MIN_VALUE);
	}

	private Ensemble readEnsembleMembers(FastDataInputStream stream) throws Exception {
		int ensembleMemberListIndex = CacheFileUtils.readCompressedInt(stream);
		// Synchronizes on the same list object that the pool file writer synchronizes on.
		synchronized (uniqueEnsembleMemberLists) {
			return uniqueEnsembleMemberLists.get(ensembleMemberListIndex);
		}
	}

	/**
	 * A group index outside the array, or one pointing at an empty slot, is treated as a corrupt
	 * file.
	 */
	private static TimeSeriesGroup readGroup(FastDataInputStream stream, TimeSeriesGroup[] timeSeriesGroups) throws IOException {
		int index = stream.readInt();
		if (index < 0 || index >= timeSeriesGroups.length)
			throw new IOException("Invalid reference to time series group " + index);
		final TimeSeriesGroup group = timeSeriesGroups[index];
		if (group == null) throw new IOException("Invalid reference to time series group");
		return group;
	}

	/**
	 * The read order must match createPoolIndexFile exactly. The stored row counts must add up to
	 * indexedRowsCount, and the stream must end right after lastScanTime, or an IOException is
	 * thrown.
	 */
	private void readPoolIndexFile() throws Exception {
		// Open, read and close the pool index file
		try (FastDataInputStream stream = CacheFileUtils.createCompressedInputStream(indexFileLock, poolIndexFile, "TimeSeriesTablePoolCache", "7.01", schemaModificationTime)) {
			// Read values from file
			timeSeriesGroups.read(stream);
			ensembles.read(stream);
			uniqueTaskRunIdPrefixes = CacheFileUtils.readUniqueStrings(stream);
			uniqueModuleInstanceIds = CacheFileUtils.readUniqueStrings(stream);
			uniquePeriods = readUniquePeriods(stream);

			rowIndexFileSize = stream.readLong();
			rowIndexFileSizeAfterLastCompact = stream.readLong();
			indexedRowsCount = stream.readInt();
			compressedRowCount = stream.readInt();
			indexFileGroupCountAfterLastCompact = stream.readInt();
			lastCompactIndexFilesTime = stream.readLong();
			rowIndexCounts = CacheFileUtils.readIntArray(stream);

			// Validate row count
			if (indexedRowsCount != IntArrayUtils.sum(rowIndexCounts)) throw new IOException("count != IntArrayUtils.sum(counts)");

			// Read last scan time
			lastScanTime = stream.readLong();

			IOUtils.ensureEndReached(poolIndexFile, stream);
		}

		if (log.isDebugEnabled()) {
			log.debug("Pool index statistics : blob count = " + indexedRowsCount + ", time series group count = " + rowIndexCounts.length);
		}

		// Truncate the row index file to the length stored in the pool index file
		rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, rowIndexFile, rowIndexFileSize);
	}

	/**
	 * Writes every pool field in the order readPoolIndexFile expects, after checking that the
	 * per-group counts add up to indexedRowsCount.
	 */
	private void createPoolIndexFile(final UniqueList<Period> uniquePeriods, final UniqueList<String> uniqueTaskRunIdPrefixes,
									 final UniqueList<String> uniqueModuleInstanceIds, UniqueList<Ensemble> uniqueEnsembles, final long lastScanTime, int[] rowIndexCounts,
									 int indexedRowsCount, int compressedRowCount,
									 long rowIndexFileSize, long rowIndexFileSizeAfterLastCompact,
									 int indexFileGroupCountAfterLastCompact, long lastCompactIndexFilesTime) throws Exception {
		// Validate row count
		if (indexedRowsCount != IntArrayUtils.sum(rowIndexCounts))
			throw new DataStoreException("indexedRowsCount != IntArrayUtils.sum(rowIndexCounts)");

		try (final Transaction transaction = new Transaction();
			 final FastDataOutputStream stream = CacheFileUtils.createCompressedOutputStream(indexFileLock, poolIndexFile, transaction, "TimeSeriesTablePoolCache", "7.01", schemaModificationTime)) {
			timeSeriesGroups.write(stream, rowIndexCounts);
			synchronized (uniqueEnsembles) {
				Ensembles.write(stream, uniqueEnsembles);
			}
			CacheFileUtils.writeUniqueStrings(stream, uniqueTaskRunIdPrefixes);
			CacheFileUtils.writeUniqueStrings(stream, uniqueModuleInstanceIds);
			writePeriodPool(stream, uniquePeriods);
			stream.writeLong(rowIndexFileSize);
			stream.writeLong(rowIndexFileSizeAfterLastCompact);
			stream.writeInt(indexedRowsCount);
			stream.writeInt(compressedRowCount);
			stream.writeInt(indexFileGroupCountAfterLastCompact);
			stream.writeLong(lastCompactIndexFilesTime);
			// Make sure the counts cover every time series group index, then write exactly one count per index
			if (timeSeriesGroups.getMaxIndex() >= rowIndexCounts.length)
				rowIndexCounts = Clasz.ints.ensureCapacity(rowIndexCounts, timeSeriesGroups.getMaxIndex() + 1);
			CacheFileUtils.writeIntArray(stream, rowIndexCounts, 0, timeSeriesGroups.getMaxIndex() + 1);
			stream.writeLong(lastScanTime);

			// The transaction is committed only after every field has been written.
			transaction.commit();
		}
	}
}

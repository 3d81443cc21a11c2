/*
 * Keeps a local index file that describes the time series rows of a database table, together with
 * byte caches in memory and on file, behind the blob storage interface. Rows accepted by
 * appendRowIndexFile wait in a concurrent queue and are written to the index file's append stream
 * under indexFileLock, either when more than 100 are waiting and the lock is free, or at the start
 * of a compaction. Compaction rewrites the whole index into a temporary file from a scan checked
 * against the database row ids, drops duplicate ids, then swaps the new value pools and counters
 * in and reopens the append stream. Other methods query the TimeSeries table directly to collect
 * row ids or to compare the database with the index. Both compaction and the compaction check
 * throw until initialScanFinished is set.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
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
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Replaced by a fresh empty set after each successful compaction.
	 */
	private volatile RowIdSet missingBlobs = new RowIdSet();

	// last scan time local time
	private volatile long lastScanTime = DateUtils.YEAR1900;

	/**
	 * Guarded by synchronizing on itself during compaction, which removes non-negative ids that
	 * are neither in the database nor still queued; negative ids are always kept.
	 */
	private final RowIdSet rowIds = new RowIdSet();
	/**
	 * Counts rows written to the index file since the last compaction, which resets it to zero.
	 */
	private final AtomicInteger flushedRowsIndexFileCount = new AtomicInteger();
	/**
	 * These pools are passed to every index append and are replaced as a whole by compaction with
	 * pools built only from the rows of the compacted file.
	 */
	private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = null;
	private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
	private volatile UniqueList<String> uniqueModuleInstanceIds = null;
	private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList();
	/**
	 * Receives the new ensemble member lists whenever compaction swaps in a new pool.
	 */
	private final Ensembles ensembles;

	private final ExtendedDataSource dataSource;
	/**
	 * Compared against the database value by both validateSchemaModificationTime methods; any
	 * difference ends in an Error.
	 */
	private final long schemaModificationTime;

	/**
	 * Runs the chunked searches of validateIndex.
	 */
	private final ThreadPoolExecutor continueScanExecutorService;
	/**
	 * validateIndex copies its metadata and filter into a new chunker built for the requested ids.
	 */
	private final RowSetChunker rowSetChunker;

	/**
	 * Gate checked by the compaction methods; they throw IllegalStateException while it is false.
	 */
	private boolean initialScanFinished = false;

	private final File indexFile;
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
	private final LongKeyCache<byte[][]> bytesMemoryCache;
	private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;
	/**
	 * Producers add here without holding indexFileLock; only flushRowIndexFile drains it, under
	 * the lock.
	 */
	private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<RowIndexRow>();
	/**
	 * Held while the append stream, counts and file sizes are changed.
	 */
	private final AutoLock indexFileLock = new AutoLock();
	/**
	 * Set to null while compaction rewrites the file and reopened for append in compaction's
	 * finally block.
	 */
	private FastDataOutputStream rowIndexOutputStream = null;
	/**
	 * Row counts keyed by group index: countNonZero gives the number of groups with rows and sum
	 * gives the total number of rows.
	 */
	private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
	private long rowIndexFileSize = 0;
	private final AtomicInteger indexedRowsCount = new AtomicInteger();

	// compaction
	private int compressedRowCount = 0;
	/**
	 * Index file length right after the last compaction, used as the baseline for growth.
	 */
	private long indexFileSizeAfterLastCompact = 0;
	private volatile int indexFileGroupCountAfterLastCompact = 0;
	private volatile long lastCompactIndexFilesTime = DateUtils.YEAR1900;

	/**
	 * Asks for compaction at most once per hour and never while nothing is indexed. Otherwise it
	 * is required after strong growth of the file or after more than 100 new non-empty groups.
	 */
	@Override
	public boolean isCompactIndexFilesRequired() throws Exception {
		if (!initialScanFinished) throw new IllegalStateException("!initialScanFinished");
		if (System.currentTimeMillis() - lastCompactIndexFilesTime < 3600000L) return false; // once per hour
		if (indexedRowsCount.get() == 0) return false;

		long currentIndexFileSize = indexFile.length();
		long deltaIndexFileSize = currentIndexFileSize - indexFileSizeAfterLastCompact;
		// Growth must exceed 2 MiB and a quarter of the current size: for 10 MiB now and 6 MiB at
		// the last compaction, 4 MiB exceeds both 2 MiB and 2.5 MiB, so true; for 20 MiB and 17
		// MiB, 3 MiB fails the 5 MiB quarter and the group test decides.
		if (deltaIndexFileSize > 2 * 1024 * 1024 && deltaIndexFileSize > currentIndexFileSize / 4) return true;

		int groupCount = rowIndexCounts.countNonZero();
		return groupCount - indexFileGroupCountAfterLastCompact > 100 && // more than 100 extra groups
				deltaIndexFileSize > groupCount / 4;
	}

	@Override
	public long getLastCompactIndexFilesTime() {
		// Local server time of the last successful compaction, or YEAR1900 if none has run.
		return lastCompactIndexFilesTime;
	}

	/**
	 * returns set of row ids in database
	 */
	@Override
	public RowIdSet compactIndexFiles(TaskRunDescriptors taskRunDescriptors) throws Exception {
		// The index lock is held for the whole rewrite, so no flush can write to the stream
		// meanwhile. The returned set holds the database row ids plus the ids still queued for the
		// index.
		if (!initialScanFinished) throw new IllegalStateException("!initialScanFinished");

		RowIdSet seenRowIds = new RowIdSet();
		RowIdSet duplicateRowIds = new RowIdSet();
		RowIdSet availableRowIds;
		try (AutoLock ignore = indexFileLock.lockInterruptibly()) {
			// Captured before any work so the pool index file records the scan time as it was when
			// compaction began.
			long currentLastScanTime = this.lastScanTime;
			// Writes queued rows first so the scan below sees them in the file.
			flushRowIndexFile();

			RowIdSet databaseRowIds = new RowIdSet();
			// The database ids are handed to the index scan along with the task run descriptors.
			findDatabaseRowIds(databaseRowIds);

			File compactingIndexFile = new File(indexFile + ".tmp");
			boolean success = false;
			try {
				// The append stream must be closed before the file is read and replaced.
				CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
				rowIndexOutputStream = null;

				ConcurrentExtendOnlyHashSet<Period> uniquePeriods = new ConcurrentExtendOnlyHashSet<Period>(Period.clasz);
				UniqueList<String> uniqueTaskRunIdPrefixes = Clasz.strings.newUniqueList(this.uniqueTaskRunIdPrefixes.size());
				UniqueList<String> uniqueModuleInstanceIds = Clasz.strings.newUniqueList(this.uniqueModuleInstanceIds.size());
				UniqueList<Ensemble> uniqueEnsembleMemberLists = Ensemble.clasz.newUniqueList(this.uniqueEnsembleMemberLists.size());

				// Counts are rebuilt from zero, so groups whose rows are gone end with no count.
				SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(this.rowIndexCounts.length());

				try (Transaction transaction = new Transaction();
				     FastDataOutputStream outputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, compactingIndexFile, transaction, "TimeSeriesTableCache", "8.1", schemaModificationTime)) {
					// Each row found by the scan is passed to compactIndexAppendRowIndexFile,
					// which updates its descriptors and writes it to the temporary file.
					scanRowIndexFile((rowId, group, moduleInstanceId, ensembleMembers, period, externalForecastTime, blobCreationSystemActivityDescriptor, blobCreatorTaskRunDescriptor, localAvailableTime, modifierDescriptor) ->
							compactIndexAppendRowIndexFile(outputStream, uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds,
									uniqueEnsembleMemberLists, rowIndexCounts, rowId, group, moduleInstanceId, ensembleMembers, period,
									externalForecastTime, blobCreationSystemActivityDescriptor, blobCreatorTaskRunDescriptor, seenRowIds, duplicateRowIds)
							, taskRunDescriptors, databaseRowIds);
					// Reached only when the whole scan succeeded.
					transaction.commit();
				}
				if (!duplicateRowIds.isEmpty())
					log.warn("%d duplicate row ids removed from index", duplicateRowIds.size());

				int groupCount = rowIndexCounts.countNonZero();
				// After compaction every indexed row sits in the compressed file, so the same row
				// count and the same file size are passed for both pairs of arguments.
				int indexedRowCount = rowIndexCounts.sum();
				long compressedIndexFileSize = CacheFileUtils.getFileLength(compactingIndexFile);
				long modificationTime = dataSource.getLocal().getCurrentServerTime();
				createPoolIndexFile(uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds, uniqueEnsembleMemberLists, currentLastScanTime,
						rowIndexCounts, indexedRowCount, indexedRowCount, compressedIndexFileSize, compressedIndexFileSize, groupCount,
						modificationTime);

				// The old index is replaced only after the pool index file has been created.
				FileUtils.move(compactingIndexFile,indexFile, StandardCopyOption.REPLACE_EXISTING);

				// Shared state is swapped in only after the move succeeded, so a failure above
				// leaves the previous pools and counters in place.
				this.uniqueTaskRunIdPrefixes = uniqueTaskRunIdPrefixes;
				this.uniqueModuleInstanceIds = uniqueModuleInstanceIds;
				this.uniqueEnsembleMemberLists = uniqueEnsembleMemberLists;
				this.ensembles.setEnsembleMemberLists(uniqueEnsembleMemberLists);
				this.uniquePeriods = uniquePeriods;
				this.missingBlobs = new RowIdSet();
				this.indexedRowsCount.set(indexedRowCount);
				this.compressedRowCount = indexedRowCount;
				this.rowIndexCounts = rowIndexCounts;
				this.indexFileSizeAfterLastCompact = compressedIndexFileSize;
				this.rowIndexFileSize = compressedIndexFileSize;
				this.flushedRowsIndexFileCount.set(0);

				this.lastCompactIndexFilesTime = modificationTime;

				// Rows queued by other threads after the flush above are not yet in the file;
				// adding their ids keeps them in rowIds and in the returned set.
				for (RowIndexRow row : unflushedRowIndexRows) {
					databaseRowIds.add(row.rowId);
				}
				synchronized (rowIds) {
					// For rowIds {-3, 5, 8} and database ids {5}, id 8 is removed while -3 stays
					// because negative ids are never removed here.
					this.rowIds.removeAll(rowId -> rowId >= 0 && !databaseRowIds.contains(rowId));
					success = true;
					availableRowIds = databaseRowIds;
				}
			} finally {
				// On failure the partial temporary file is deleted; in every case the append
				// stream is reopened so later flushes can write.
				if (!success) FileUtils.deleteIfExists(compactingIndexFile);
				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
			}
		}
		return availableRowIds;
	}

	/**
	 * Runs once per row scanned during compaction and writes only the first occurrence of each row
	 * id.
	 */
	private static void compactIndexAppendRowIndexFile(
			FastDataOutputStream outputStream, ConcurrentExtendOnlyHashSet<Period> uniquePeriods,
			UniqueList<String> uniqueTaskRunIdPrefixes, UniqueList<String> uniqueModuleInstanceIds,
			UniqueList<Ensemble> uniqueEnsembleMembers, SparseIntArray rowIndexCounts, long rowId, TimeSeriesGroup group, String moduleInstanceId,
			Ensemble ensembleMembers, Period period, long externalForecastTime, SystemActivityDescriptor blobCreationSystemActivityDescriptor,
			TaskRunDescriptor blobCreatorTaskRunDescriptor, RowIdSet seen, RowIdSet duplicateRowIds) throws Exception {
		// Only rows with a creator task run that do not belong to a modifier group update that
		// task run's output period, blob count and availability marks.
		if (!blobCreatorTaskRunDescriptor.isNone() && !group.isModifier()) {
			blobCreatorTaskRunDescriptor.addTimeSeriesOutputPeriod(period);
			blobCreatorTaskRunDescriptor.incrementTimeSeriesBlobCount();
			blobCreationSystemActivityDescriptor.markTimeSeriesLocallyAvailable();
			if (group.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
				blobCreatorTaskRunDescriptor.markExternalForecastTimeSeriesAvailable();
			}
			if (group.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT) {
				blobCreatorTaskRunDescriptor.markHistoricalEventTimeSeriesAvailable();
			}
			if (group.isModuleRunRequired()) {
				blobCreatorTaskRunDescriptor.markSimulatedTimeSeriesAvailable();
			}
		}
		// A false return from add means the id was already written, so the repeat is recorded and
		// skipped.
		if (!seen.add(rowId)) {
			duplicateRowIds.add(rowId);
			return;
		}
		appendRowIndexFile(outputStream, new RowIndexRow(rowId, group, moduleInstanceId, ensembleMembers, period, externalForecastTime, blobCreationSystemActivityDescriptor), uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds, uniqueEnsembleMembers);
		// Counts the written row under its group index for the new counts array.
		rowIndexCounts.increment(group.getIndex());
	}

	@Override
	public long getLastScanTime() {
		return lastScanTime;
	}

	// local time
	@Override
	public long getCurrentTime() throws Exception {
		// Reads the clock of the local database server rather than the JVM's clock.
		return dataSource.getLocal().getCurrentServerTime();
	}

	@Override
	public void validateSchemaModificationTime() throws Exception {
		long schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
		if (this.schemaModificationTime == schemaModificationTime) return;
		// An Error rather than an Exception, so ordinary catch (Exception) blocks do not absorb
		// it.
		throw new Error("Schema modification time is changed, restart of FEWS is required");
	}

	/**
	 * Same check as the public method, but on a connection the caller already holds.
	 */
	private void validateSchemaModificationTime(ExtendedConnection connection) throws Exception {
		long schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(connection);
		if (this.schemaModificationTime == schemaModificationTime) return;
		throw new Error("Schema modification time is changed, restart of FEWS is required");
	}

	/**
	 * Searches the database for the given row ids and counts those still found, which the caller
	 * does not have in its index. Returns true when none is found below the time cutoff, and
	 * otherwise logs the first one.
	 */
	@Override
	public boolean validateIndex(TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, AutoLock modifierDescriptorsLock, AutoLock runTasksLock, int rowIdSetSize, RowIdSet rowIds, long maxRelevantLocalModificationTime, boolean exitOnError) throws Exception {
		if (rowIds.isEmpty()) return true;
		// Ids from the caller's larger set that are not being searched are reported as skipped in
		// the total.
		int skipRowCount = rowIdSetSize - rowIds.size();
		// Without exitOnError, rows changed within the tolerance are skipped: for a maximum of
		// 1000 and a tolerance of 200, rows with a time above 800 only increase the skip counter.
		long maxSearchRowLocalModificationTime = exitOnError ? Long.MAX_VALUE : maxRelevantLocalModificationTime - dataSource.getLocal().getToleranceMillis();
		// One-element arrays are used because the lambda can only capture effectively final locals
		// but must update these values.
		int[] skipRowCounter = {0};
		int[] missingRowCounter = {0};
		long[] firstMissingRowId = {-1};
		int[] missingModifierCounter = {0};
		SystemActivityDescriptor[] firstSystemActivityDescriptor = {null};
		TimeSeriesGroup[] firstTimeSeriesGroup = {null};
		InternalScanCallBack missingRowCollector = (rowId, group, moduleInstanceId, ensembleMembers, period, externalForecastTime, blobCreationSystemActivityDescriptor, blobCreatorTaskRunDescriptor, localNewModificationTime, modifierDescriptor) -> {
			if (!rowIds.contains(rowId)) return;
			if (localNewModificationTime > maxSearchRowLocalModificationTime) {
				skipRowCounter[0]++;
				return;
			}
			// Post-increment gives the first counted row the value 0, so only that row reaches the
			// assignments below.
			int missingRowCount = missingRowCounter[0]++;
			if (group.isModifier()) {
				missingModifierCounter[0]++;
			}
			if (missingRowCount > 0) return;
			firstSystemActivityDescriptor[0] = blobCreationSystemActivityDescriptor;
			firstMissingRowId[0] = rowId;
			firstTimeSeriesGroup[0] = group;
		};
		// The chunk size is 100000 ids per chunk.
		RowSetChunker rowSetChunker = new RowSetChunker(continueScanExecutorService, dataSource.getLocal(), this.rowSetChunker.getMetaData(), this.rowSetChunker.getFilter(), this.rowIds, false, 100000);
		rowSetChunker.chunk(null, rowIds);
		multiThreadedSearchRows(null, rowSetChunker.toRowIdRanges(), rowSetChunker.toChunkRowIds(), rowSetChunker.toChunkRowCounts(), Query.CONTINUE_SCAN, null, missingRowCollector, taskRunDescriptors, modifierDescriptors, Long.MIN_VALUE, false, continueScanExecutorService, modifierDescriptorsLock, runTasksLock);
		if (missingRowCounter[0] == 0) return true;
		// The message says "modifier rows" only when every missing row belongs to a modifier
		// group.
		String rowText = missingModifierCounter[0] == missingRowCounter[0] ? "modifier rows" : "rows";
		log.error("DataStore.Error: %d of %d database time series %s are missing in the index (first missing global row id %d, task run id %s, [localModificationTime][localAvailableTime] %tc), %s",
		          missingRowCounter[0], missingRowCounter[0] + skipRowCounter[0] + skipRowCount, rowText, firstMissingRowId[0], firstSystemActivityDescriptor[0],
		          getLocalModificationTime(firstMissingRowId[0]), firstTimeSeriesGroup[0]);
		return false;
	}

	private long getLocalModificationTime(long rowId) {
		try {
			// Long.MIN_VALUE is the default when no row matches; the value is used only in the
			// error message of validateIndex.
			return dataSource.getLocal()
			                 .parseSingleRow("SELECT [localModificationTime][localAvailableTime] FROM TimeSeries WHERE [globalRowId][localIntId]=?", statement -> statement.setLong(1, rowId), resultSet -> resultSet.getLong(1), Long.MIN_VALUE);
		} catch (SQLException e) {
			log.error(e);
			return Long.MIN_VALUE;
		}
	}

	/**
	 * Keeps only the given ids in the file cache and the memory cache; the segment memory caches
	 * are left as they are.
	 */
	@Override
	public void remainInBytesCache(RowIdSet missingRowIds) {
		directDatabaseAndArchiveIntegrationCacheFile.remain(missingRowIds);
		for (Iterator<LongMap.Entry<byte[][]>> it = bytesMemoryCache.entryIterator(); it.hasNext(); ) {
			LongMap.Entry<byte[][]> memoryCachedEntry = it.next();
			// Memory entries whose ids are not in the given set are dropped through the iterator.
			if (!missingRowIds.contains(memoryCachedEntry.getKey())) it.remove();
		}
	}

	@Override
	public long getDirectDatabaseAndArchiveIntegrationCacheFileSize() {
		return directDatabaseAndArchiveIntegrationCacheFile.getBytesFileSize();
	}

	/**
	 * Clears the memory caches but leaves the integration cache file.
	 */
	@Override
	public void clearMemoryCache() {
		bytesMemoryCache.clear();
		ObjectArrayUtils.forEach(bytesSegmentsMemoryCache, LongKeyCache::clear);
	}

	@Override
	public void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws Exception {
		directDatabaseAndArchiveIntegrationCacheFile.clear();
	}

	@Override
	public void clearArchiveIntegrationGrids(RowIdSet rowIds) {
		directDatabaseAndArchiveIntegrationCacheFile.remove(rowIds);
	}

	/**
	 * Sends all rows as one batch on dataSource, not on its local connection, giving each row the
	 * same synch level.
	 */
	@Override
	public void updateSynchLevel(TimeSeriesBlob[] rows, int synchLevel) throws Exception {
		dataSource.execute("UPDATE TimeSeries SET synchLevel = ? WHERE [globalRowId][localIntId]=?", statement -> {
			for (TimeSeriesBlob row : rows) {
				statement.setInt(1, synchLevel);
				statement.setLong(2, row.getRowId());
				statement.addBatch();
			}
			statement.executeBatch();
		});
	}

	/**
	 * Queues only blobs without a modifier, or with a committed modifier whose synch level equals
	 * the blob's. Blobs with an uncommitted modifier are dropped without a message, and a level
	 * mismatch is logged and dropped.
	 */
	@Override
	public void appendRowIndexFile(TimeSeriesBlob[] timeSeriesBlobs) throws Exception {
		for (TimeSeriesBlob blob : timeSeriesBlobs) {
			ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
			if (modifierDescriptor.isNone() || modifierDescriptor.isCommitted()) {
				if (modifierDescriptor.isNone() || modifierDescriptor.getSynchLevel() == blob.getSynchLevel()) {
					assert !blob.isTemporary();
					assert !blob.getSystemActivityDescriptor().isTemporary();
					assert blob.getRowId() >= 0;
					unflushedRowIndexRows.add(new RowIndexRow(blob.getRowId(), blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(),
					                                          blob.getPeriod(), blob.getExternalForecastingStartTime(), blob.getSystemActivityDescriptor()));
				} else {
					log.error("Program error. Synch level %s of modifier descriptor and synch level %s of time series blob should be the same. %s", modifierDescriptor.getSynchLevel(), blob.getSynchLevel(), modifierDescriptor);
				}
			}
		}
		// Tries a flush after queuing; it may do nothing, leaving the rows queued.
		flushRowIndexFileWhenNeededAndPossible();
	}

	private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
		// With 101 rows queued the flush is attempted; with 100 or fewer nothing happens.
		if (unflushedRowIndexRows.size() <= 100) return;
		try (AutoLock ignore = indexFileLock.tryLock()) {
			// A null result means another thread holds the lock; the rows stay queued for a later
			// call or a compaction.
			if (ignore == null) return;
			flushRowIndexFile();
		}
	}

	/**
	 * Requires indexFileLock. Rows of removed groups are discarded without being written or
	 * counted.
	 */
	private void flushRowIndexFile() throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		RowIndexRow row;
		while ((row = unflushedRowIndexRows.poll()) != null) {
			if (row.timeSeriesGroup.isRemoved()) continue;
			appendRowIndexFile(rowIndexOutputStream, row, uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds, uniqueEnsembleMemberLists);
			incrementRowIndexCounts(row.timeSeriesGroup);
			flushedRowsIndexFileCount.getAndIncrement();
		}
	}


	@Override
	public String toString() {
		return dataSource + ":TimeSeriesTable";
	}

	/**
	 * Holds the values of a blob needed to write one index entry while it waits in the queue.
	 */
	private static final class RowIndexRow {
		private final long rowId;

		private final TimeSeriesGroup timeSeriesGroup;
		private final String moduleInstanceId;
		private final Ensemble ensembleMembers;
		private final Period period;
		private final long externalForecastTime;

		private final SystemActivityDescriptor systemActivityDescriptor;

		private RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers, Period period,
		                    long externalForecastTime, SystemActivityDescriptor systemActivityDescriptor) {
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
	 * validateIndex passes CONTINUE_SCAN to the row search.
	 */
	private enum Query {
		ONLY_BLOBS, ONLY_LOCAL_INT_ID, WITHOUT_BLOBS, INCLUDING_BLOBS, CONTINUE_SCAN
	}

	/**
	 * Reads a count followed by start and end pairs; each period takes its position in the stream
	 * as its pool index, matching the layout of writePeriodPool.
	 */
	private static ConcurrentExtendOnlyHashSet<Period> readUniquePeriods(FastDataInputStream inputStream) throws IOException {
		int size = inputStream.readInt();
		ConcurrentExtendOnlyHashSet<Period> uniquePeriods = new ConcurrentExtendOnlyHashSet<Period>(Period.clasz);
		for (int index = 0; index < size; index++) {
			long start = inputStream.readLong();
			long end = inputStream.readLong();
			uniquePeriods.extend(new Period(start, end, index));
		}
		return uniquePeriods;
	}

	private static void writePeriodPool(DataOutput outputStream, ConcurrentExtendOnlyHashSet<Period> poolPeriods) throws IOException {
		Period[] periods = new Period[poolPeriods.size()];
		// every pooled period is stored at its own pool index
		poolPeriods.forEach(period -> periods[period.getIndex()] = period);
		// Written in index order, so readUniquePeriods gives each period back its original index.
		outputStream.writeInt(periods.length);
		for (Period period : periods) {
			outputStream.writeLong(period.getStartTime());
			outputStream.writeLong(period.getEndTime());
		}
	}

	/**
	 * Adds the row ids of the modifier's task run and modifier id to the caller's set without
	 * clearing it first.
	 */
	@Override
	public void findModifierRowIds(ModifierDescriptor modifierDescriptor, RowIdSet rowIds) throws Exception {
		dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE creatorTaskRunId = ? AND modifierId = ?",
		                              statement -> {
			                              statement.setString(1, modifierDescriptor.getCreatorTaskRunId());
			                              statement.setLong(2, modifierDescriptor.getModifierId());
			                              try (ExtendedResultSet resultSet = statement.executeQuery()) {
				                              while (resultSet.next()) rowIds.add(resultSet.getLong(1));
			                              }
		                              });
	}

	/**
	 * Both ends of the period are included because of BETWEEN; Period.NEVER returns at once
	 * without a query.
	 */
	@Override
	public void findLocalModificationPeriodRowIds(Period modificationPeriod, RowIdSet rowIds) throws Exception {
		if (modificationPeriod == Period.NEVER) return;
		dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE [localModificationTime][localAvailableTime] BETWEEN ? AND ?",
		                              statement -> {
			                              statement.setLong(1, modificationPeriod.getStartTime());
			                              statement.setLong(2, modificationPeriod.getEndTime());
			                              try (ExtendedResultSet resultSet = statement.executeQuery()) {
				                              while (resultSet.next()) rowIds.add(resultSet.getLong(1));
			                              }
		                              });
	}

	/**
	 * Same as the period search above, restricted to rows with synch level 5.
	 */
	@Override
	public void findLocalModificationPeriodRowIdsForManual(Period modificationPeriod, RowIdSet rowIds) throws Exception {
		if (modificationPeriod == Period.NEVER) return;
		dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE synchLevel = 5 AND [localModificationTime][localAvailableTime] BETWEEN ? AND ?",
		                              statement -> {
			                              statement.setLong(1, modificationPeriod.getStartTime());
			                              statement.setLong(2, modificationPeriod.getEndTime());
			                              try (ExtendedResultSet resultSet = statement.executeQuery()) {
				                              while (resultSet.next()) rowIds.add(resultSet.getLong(1));
			                              }
		                              });

	}
}

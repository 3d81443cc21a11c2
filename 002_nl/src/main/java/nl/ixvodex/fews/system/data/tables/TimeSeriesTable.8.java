/*
 * Stores time series blobs in a local database table, in per-run temporary random access files, in
 * a cache file and in an in-memory byte cache keyed by row id. Committed blobs are queued as index
 * rows by appendRowIndexFile and written to the row index stream in batches, under a try-lock,
 * once more than 100 are pending. validateIndex scans a set of row ids in chunks on an executor
 * and reports database rows that are old enough but absent from the index. Lookups, deletes and
 * expiry updates pick the right store by the type and temporary state of a system activity
 * descriptor. Corruption analysis checks the schema first, then row id uniqueness, then re-reads
 * the row.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {
	private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

	/**
	 * The table's own row id set; it is handed to every RowSetChunker built in validateIndex, and
	 * is separate from the rowIds parameters that many methods fill or read.
	 */
	private final RowIdSet rowIds = new RowIdSet();

	/**
	 * Counts index rows actually written; it is raised only inside flushRowIndexFile, which runs
	 * with indexFileLock held.
	 */
	private volatile int flushedRowsIndexFileCount = 0;
	/**
	 * Value pools passed to appendRowIndexFile for every flushed row; these three start null,
	 * while the ensemble list pool starts empty.
	 */
	private volatile UniqueList<Period> uniquePeriods = null;
	private volatile UniqueList<String> uniqueTaskRunIdPrefixes = null;
	private volatile UniqueList<String> uniqueModuleInstanceIds = null;
	private volatile UniqueList<Ensemble> uniqueEnsembleMemberLists = new UniqueList<>();

	private boolean rollingBarrelRunning = false;

	private final ExtendedDataSource dataSource;
	/**
	 * Runs the chunked continue scans of validateIndex and is also passed to the RowSetChunker
	 * built there.
	 */
	private final ThreadPoolExecutor continueScanExecutorService;
	/**
	 * Template chunker: validateIndex copies its metadata and filter into a fresh chunker for each
	 * call instead of chunking with this one.
	 */
	private final RowSetChunker rowSetChunker;
	/**
	 * When set, corruption analysis reuses this connection; it is reset to null after a
	 * recoverable SQL failure, so later analyses open a local connection instead.
	 */
	private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;

	/**
	 * Temporary files per system activity; findSystemActivityRowIds always searches this map
	 * first, then the IFD or SSD map below depending on the descriptor.
	 */
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<>();

	/**
	 * Cache file trimmed by remainInBytesCache and searched by findArchiveIntegrationRowIds.
	 */
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

	/**
	 * Byte cache keyed by row id; the temporary delete helpers receive it along with the files
	 * they delete from.
	 */
	private final LongKeyCache<byte[][]> bytesMemoryCache;

	/**
	 * Concurrent queue so appendRowIndexFile can add rows without holding indexFileLock; only
	 * flushRowIndexFile drains it.
	 */
	private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();
	/**
	 * tryLock yields null when the lock is not obtained, which
	 * flushRowIndexFileWhenNeededAndPossible relies on.
	 */
	private final AutoLock indexFileLock = new AutoLock();
	private FastDataOutputStream rowIndexOutputStream = null;

	/**
	 * Reports whether every row in rowIds that is older than the tolerance window was already
	 * indexed; all rows the scan matches count as missing unless they were modified after maxTime.
	 * It returns true when none are missing and false after logging one summary line.
	 */
	@Override
	public boolean validateIndex(final SystemActivityDescriptors systemActivityDescriptors, final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors, final AutoLock lock1, final AutoLock lock2,
															 final int indexedGroupCount, final RowIdSet rowIds, final long referenceTime, final boolean onlyRemovedData) throws Exception {
		// Nothing to check, so the database is not touched.
		if (rowIds.isEmpty()) return true;
		// Rows already indexed. For example, indexedGroupCount 1000 with 10 row ids to check gives
		// 990; with 3 missing and 7 new, the log total is 3 + 7 + 990 = 1000.
		final int indexedTotalCount = indexedGroupCount - rowIds.size();
		// Only validate local modification times older than tolerance time
		final long maxTime = onlyRemovedData ? Long.MAX_VALUE : referenceTime - dataSource.getLocal().getToleranceMillis();
		// Single-element arrays serve as mutable counters because the lambda may only capture
		// effectively final locals.
		final int[] newCounts = {0};
		final int[] missingCounts = {0};
		final long[] firstMissingRowId = {-1};
		final int[] modifierMissingCount = {0};
		final SystemActivityDescriptor[] firstMissingSystemActivityDescriptor = {null};
		final TimeSeriesGroup[] firstMissingTimeSeriesGroup = {null};
		final InternalScanCallBack callBack = (rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period,
															externalForecastTime, systemActivityDescriptor, localModificationRun, oneRunOnly,
															localModificationTime) -> {
				// Rows the scan delivers that are not in the requested set are ignored.
				if (!rowIds.contains(rowId)) return;
				if (localModificationTime > maxTime) {
					newCounts[0]++;
					// skip records modified recently
					return;
				}
				// Post-increment keeps the old value, so missingCount is 0 only for the first
				// missing row; the check below records details of that row alone.
				int missingCount = missingCounts[0]++;
				// Tracked so the message can say "modifier rows" when every missing row is a
				// modifier row.
				if (timeSeriesGroup.isModifier()) {
					modifierMissingCount[0]++;
				}

				if (missingCount > 0) return;
				firstMissingSystemActivityDescriptor[0] = systemActivityDescriptor;
				firstMissingRowId[0] = rowId;
				firstMissingTimeSeriesGroup[0] = timeSeriesGroup;
		};

		// The requested ids are split into row id ranges, chunk ids and chunk counts, which feed
		// the CONTINUE_SCAN search that invokes the callback per row.
		final RowSetChunker rowSetChunker = new RowSetChunker(continueScanExecutorService, this.dataSource.getLocal(), this.rowSetChunker.getMetaData(), this.rowSetChunker.getFilter(), TimeSeriesTable.this.rowIds);
		rowSetChunker.chunk(null, rowIds);
		multiThreadedSearchRows(null, rowSetChunker.toRowIdRanges(), rowSetChunker.toChunkRowIds(), rowSetChunker.toChunkRowCounts(),
				Query.CONTINUE_SCAN, null, callBack, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, Long.MIN_VALUE, false, continueScanExecutorService, lock1, lock2);
		// Either nothing matched or every match was newer than maxTime.
		if (missingCounts[0] == 0) return true;
		// For example, 4 missing of which 4 are modifiers gives "modifier rows"; 4 missing with 3
		// modifiers gives "rows".
		final String rowWord = modifierMissingCount[0] == missingCounts[0] ? "modifier rows" : "rows";
		// The first missing row's modification time comes from a separate query; if that query
		// fails, Long.MIN_VALUE is used and the message is still built.
		log.error("DataStore.Error: " + missingCounts[0] + " of " + (missingCounts[0] + newCounts[0] + indexedTotalCount) +
				" database time series " + rowWord + " are missing in the index" +
				" (first missing global row id " + firstMissingRowId[0] +
				", task run id " + firstMissingSystemActivityDescriptor[0] +
				", [localModificationTime][localAvailableTime] " + new Date(getLocalModificationTime(firstMissingRowId[0])) + ')' +
				", " + firstMissingTimeSeriesGroup[0]);

		return false;
	}

	/**
	 * Immutable snapshot of the blob fields needed for one index entry, taken at append time so a
	 * later flush does not read the blob again.
	 */
	private static final class RowIndexRow {
		private final long rowId;
		private final TimeSeriesGroup timeSeriesGroup;
		private final String moduleInstanceId;
		private final Ensemble ensembleMembers;
		private final Period period;
		private final long externalForecastTime;
		private final SystemActivityDescriptor systemActivityDescriptor;

		private RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensembleMembers,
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
	/**
	 * Reads one row's modification time; Long.MIN_VALUE is passed as the fallback to
	 * parseSingleRow and is also returned after an SQLException is logged.
	 */
	private long getLocalModificationTime(final long rowId) {
		try {
			return this.dataSource.getLocal().parseSingleRow("SELECT [localModificationTime][localAvailableTime] FROM TimeSeries WHERE [globalRowId][localIntId]=?",
					ps -> _lambda$getLocalModificationTime$25(rowId, ps), rs -> _lambda$getLocalModificationTime$26(rs), Long.MIN_VALUE);
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			return Long.MIN_VALUE;
		}

	}

	/**
	 * Keeps only the given row ids in both the cache file and the memory cache; with an empty set
	 * every memory entry is removed.
	 */
	@Override
	public void remainInBytesCache(final RowIdSet rowIds) {
		directDatabaseAndArchiveIntegrationCacheFile.remain(rowIds);
		final Iterator<LongMap.Entry<byte[][]>> it = bytesMemoryCache.entryIterator();
		while (it.hasNext()) {
			// Entries are removed through the iterator, which avoids modifying the map while it is
			// being traversed.
			if (rowIds.contains(it.next().getKey())) continue;
			it.remove();
		}
	}

	@Override
	public long getDirectDatabaseAndArchiveIntegrationCacheFileSize() {
		return directDatabaseAndArchiveIntegrationCacheFile.getBytesFileSize();
	}

	@Override
	public void clearMemoryCache() {
		bytesMemoryCache.clear();
	}

	@Override
	public void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws Exception {
		directDatabaseAndArchiveIntegrationCacheFile.clear();
	}

	@Override
	public void updateSynchLevel(TimeSeriesBlob[] blobs, int newSynchLevel) throws Exception {
		// Runs on the data source itself rather than on getLocal(), binding the new level and the
		// row ids from the blobs.
		dataSource.execute("UPDATE TimeSeries SET synchLevel = ? WHERE [globalRowId][localIntId]=?", ps -> _lambda$updateSynchLevel$27(blobs, newSynchLevel, ps));
	}

	@Override
	public void appendRowIndexFile(final TimeSeriesBlob[] blobs) throws Exception {
		// Only blobs with no modifier, or with a committed modifier, get an index row; uncommitted
		// modifier blobs are left out.
		for (final TimeSeriesBlob blob : blobs) {
			final ModifierDescriptor modifierDescriptor = blob.getModifierDescriptor();
			if (modifierDescriptor != ModifierDescriptor.NONE && !modifierDescriptor.isCommitted()) continue;
			// These assertions are checked only when assertions are enabled; queued rows must be
			// permanent and have a non-negative row id.
			assert !blob.isTemporary();
			assert !blob.getSystemActivityDescriptor().isTemporary();
			assert blob.getRowId() >= 0;
			unflushedRowIndexRows.add(new RowIndexRow(blob.getRowId(), blob.getTimeSeriesGroup(), blob.getModuleInstanceId(), blob.getEnsembleMembers(), blob.getPeriod(),
					blob.getExternalForecastingStartTime(), blob.getSystemActivityDescriptor()));
		}
		flushRowIndexFileWhenNeededAndPossible();
	}

	private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
		// With 100 or fewer pending rows nothing is written, so the 101st queued row is the first
		// to trigger a flush attempt.
		if (unflushedRowIndexRows.size() <= 100) return;
		// tryLock keeps appending threads from waiting; if another thread holds the lock, it is
		// draining the queue and may also pick up rows queued meanwhile.
		try (final AutoLock lock = indexFileLock.tryLock()) {
			if (lock == null) return;
			flushRowIndexFile();
		}
	}

	private void flushRowIndexFile() throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		RowIndexRow row;
		// Drains until the queue is empty, including rows added during the loop.
		while ((row = unflushedRowIndexRows.poll()) != null) {
			// Rows whose group was removed after queueing are dropped without being written or
			// counted.
			if (row.timeSeriesGroup.isRemoved()) continue;
			appendRowIndexFile(rowIndexOutputStream, row, uniquePeriods, uniqueTaskRunIdPrefixes, uniqueModuleInstanceIds, uniqueEnsembleMemberLists);
			incrementRowIndexCounts(row.timeSeriesGroup);
			// also update in memory counters
			flushedRowsIndexFileCount++;
		}
	}

	@Override
	public String toString() {
		return dataSource + ":TimeSeriesTable";
	}

	/**
	 * Expects an int count followed by a start and an end long per period; a negative count fails
	 * when the array is created.
	 */
	private static UniqueList<Period> readUniquePeriods(final DataInput in) throws IOException {
		final Period[] periods = new Period[in.readInt()];
		for (int i = 0; i < periods.length; i++) {
			long startTime = in.readLong();
			long endTime = in.readLong();
			periods[i] = new Period(startTime, endTime);
		}
		return new UniqueList<>(periods);
	}

	private static void writePeriodPool(final DataOutput out, final UniqueList<Period> periods) throws IOException {
		// The count is written first so readUniquePeriods can size its array before reading the
		// periods.
		out.writeInt(periods.size());
		periods.forEach(p -> _lambda$writePeriodPool$28(out, p));
	}

// storage functions

	@Override
	public void findModifierRowIds(final ModifierDescriptor modifierDescriptor, final RowIdSet rowIds) throws Exception {
		// Adds the row ids of rows created by the descriptor's task run with this modifier to
		// rowIds.
		dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE creatorTaskRunId = ? AND modifierId = ?",
				ps -> _lambda$findModifierRowIds$29(modifierDescriptor, rowIds, ps));
	}

	@Override
	public void findLocalModificationPeriodRowIds(final Period period, final RowIdSet rowIds) throws Exception {
		// Period.NEVER returns at once, with no query and rowIds unchanged.
		if (period == Period.NEVER) return;
		dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE [localModificationTime][localAvailableTime] BETWEEN ? AND ?",
				ps -> _lambda$findLocalModificationPeriodRowIds$30(period, rowIds, ps));
	}

	@Override
	public void findLocalModificationPeriodRowIdsForManual(final Period period, final RowIdSet rowIds) throws Exception {
		if (period == Period.NEVER) return;
		// Same range query as above, but limited to rows with synchLevel 5.
		dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE synchLevel = 5 AND [localModificationTime][localAvailableTime] BETWEEN ? AND ?",
				ps -> _lambda$findLocalModificationPeriodRowIdsForManual$31(period, rowIds, ps));
	}

	@Override
	public void findSystemActivityRowIds(final SystemActivityDescriptor systemActivityDescriptor, final RowIdSet rowIds) throws Exception {
		// Temporary files are searched for every descriptor; a temporary IFD run and any SSD run
		// are then served from their own files without a database query.
		TimeSeriesTempFileUtils.findRowIds(temporaryTimeSeriesFiles, systemActivityDescriptor, rowIds);
		if (systemActivityDescriptor.getType() == SystemActivityType.IFD && systemActivityDescriptor.isTemporary()) {
			TimeSeriesTempFileUtils.findRowIds(ifdTimeSeriesFiles, systemActivityDescriptor, rowIds);
			return;
		}
		if (systemActivityDescriptor.getType() == SystemActivityType.SSD) {
			assert systemActivityDescriptor.isTemporary();
			TimeSeriesTempFileUtils.findRowIds(ssdTimeSeriesFiles, systemActivityDescriptor, rowIds);
			return;
		}
		// Reached for every other run, including non-temporary IFD runs.
		dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE creatorTaskRunId = ?",
				ps -> _lambda$findSystemActivityRowIds$32(systemActivityDescriptor, rowIds, ps));
	}

	@Override
	public void findTemporaryRowIds(final RowIdSet rowIds) {
		// Collects ids from all three temporary file maps; the database is not queried.
		TimeSeriesTempFileUtils.findRowIds(temporaryTimeSeriesFiles, rowIds);
		TimeSeriesTempFileUtils.findRowIds(ifdTimeSeriesFiles, rowIds);
		TimeSeriesTempFileUtils.findRowIds(ssdTimeSeriesFiles, rowIds);
	}

	private void findDatabaseRowIds(RowIdSet rowIds) throws Exception {
		// The start time is captured before the full-table query and passed to the row handler.
		final long begin = System.currentTimeMillis();
		dataSource.getLocal().execute("SELECT [globalRowId][localIntId] FROM TimeSeries", ps -> _lambda$findDatabaseRowIds$33(rowIds, begin, ps));
	}

	@Override
	public void findArchiveIntegrationRowIds(RowIdSet rowIds) {
		directDatabaseAndArchiveIntegrationCacheFile.findTemporaryRowIds(rowIds);
	}

	@Override
	public void setRollingBarrelRunning(final boolean rollingBarrelRunning) {
		this.rollingBarrelRunning = rollingBarrelRunning;
	}

	private static void findRowIds(final ExtendedPreparedStatement ps, final RowIdSet rowIds) throws SQLException {
		// Duplicates are reported only when the set starts empty, because then a failed add means
		// the database returned the same id twice; in a pre-filled set, a failed add may simply be
		// an id that was already present.
		final boolean checkDuplicate = rowIds.isEmpty();
		try {
			try (final ExtendedResultSet rs = ps.executeQuery()) {
				while (rs.next()	) {
					final long rowId = rs.getLong(1);
					if (!rowIds.add(rowId) && checkDuplicate) rs.error(new SQLException("Duplicate global row id found in database " + rowId + ", delete local data store or renumber global row id column"));
				}
			}
		} catch (final SQLRecoverableException e) {
			// A partial result is discarded only for a set that started empty; ids already in a
			// caller's set stay there. The exception is rethrown in both cases.
			if (checkDuplicate) rowIds.clear();
			throw e;
		}
	}

	@Override
	public long[] deleteTemporaryTimeSeries(final SystemActivityDescriptor systemActivityDescriptor) {
		// Only the general temporary map is searched; the deleted row ids are returned.
		return TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
	}

	@Override
	public long[] deleteTemporary() {
		// One slot per temporary map, joined into a single array of deleted ids.
		final long[][] deletedRowIds = new long[3][];
		deletedRowIds[0] = TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles.values(), bytesMemoryCache);
		deletedRowIds[1] = TimeSeriesTempFileUtils.delete(ifdTimeSeriesFiles.values(), bytesMemoryCache);
		deletedRowIds[2] = TimeSeriesTempFileUtils.delete(ssdTimeSeriesFiles.values(), bytesMemoryCache);
		return LongArrayUtils.join(deletedRowIds);
	}

	@Override
	public void deleteTemporary(RowIdSet rowIds) {
		// Deletes the given ids only from the general temporary map, not from the IFD or SSD
		// files.
		TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, bytesMemoryCache, rowIds);
	}

	@Override
	public void deleteTemporaryRun(SystemActivityDescriptor systemActivityDescriptor) {
		// Rejects null and non-temporary descriptors; after that, any type other than IFD is
		// deleted from the SSD map.
		Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, systemActivityDescriptor);
		TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
		TimeSeriesTempFileUtils.delete(systemActivityDescriptor.getType() == SystemActivityType.IFD ? ifdTimeSeriesFiles : ssdTimeSeriesFiles, systemActivityDescriptor, bytesMemoryCache);
	}

	@Override
	public void updateExpiryTime(SystemActivityDescriptor systemActivityDescriptor, long expiryTime) throws Exception {
		// The expiry time is applied once for each decorated id of the run's task run id.
		systemActivityDescriptor.getTaskRunId().forEachDecorated(id -> _lambda$updateExpiryTime$35(expiryTime, id));
	}

	@Override
	public void delete(final ModifierDescriptor[] rejectedModifiersToDelete) throws Exception {
		// Uses the data source itself; the statement is bound by the creator task run id and
		// modifier id of the rejected modifiers.
		dataSource.execute("DELETE FROM TimeSeries WHERE creatorTaskRunId = ? AND modifierId = ?"
				, (connection, ps) -> _lambda$delete$36(rejectedModifiersToDelete, connection, ps));
	}

	//debug utils
	@Override
	public void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, byte[] bytes, Exception e, AutoLock readLock) {
		// A recoverable failure only drops the shared connection; this blob's analysis is not
		// retried.
		if (fullScanAnalyseBlobCorruptionConnection != null) {
			try {
				analyzeBlobCorruption(blob, timeSeriesGroup, ensembleMember, bytes, e, fullScanAnalyseBlobCorruptionConnection, readLock);
			} catch (SQLRecoverableException ex) {
				fullScanAnalyseBlobCorruptionConnection = null;
			}
		} else {
			try {
				// Without a shared connection, the analysis runs on a connection from the local
				// data source; SQL failures are only logged.
				dataSource.getLocal().execute(c -> _lambda$analyzeBlobCorruption$37(blob, timeSeriesGroup, ensembleMember, bytes, e, readLock, c));
			} catch (SQLException ex) {
				log.error(ex.getMessage(), ex);
			}
		}
	}

	/**
	 * A database-backed result set lends its statement's connection; a MemoryResultSet is analysed
	 * through a local connection instead. The group, member and bytes are passed as null, which
	 * skips the in-memory byte comparison.
	 */
	private void analyseBlobCorruption(ExtendedResultSet resultSet, TimeSeriesBlob blob, Exception e, AutoLock readLock) throws SQLException {
		if (!(resultSet instanceof MemoryResultSet))
			analyzeBlobCorruption(blob, null, null, null, e, resultSet.getStatement().getConnection(), readLock);
		else
			dataSource.getLocal().execute(c -> _lambda$analyseBlobCorruption$38(blob, e, readLock, c));
	}

	private void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, byte[] bytes, Exception e, ExtendedConnection connection, AutoLock readLock) throws SQLRecoverableException {
		// Fails when the deepest cause of e is an interruption.
		Arguments.require.not(ExceptionUtils::isInterruption, ExceptionUtils.getDeepestCause(e));
		try {
			// The schema is checked first; a recoverable failure is rethrown so the caller can
			// drop its connection, while other failures end the analysis after logging.
			validateSchemaModificationTime(connection);
		} catch (SQLRecoverableException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return;
		}
		// A negative row id leaves no table row to query, so only the in-memory bytes and the
		// saved and temporary state are checked before returning.
		if (blob.getRowId() < 0) {
			if (timeSeriesGroup != null) {
				final int index = blob.getIndex(timeSeriesGroup, ensembleMember);
				final byte[] blobBytes = blob.getBytes(index);
				// The passed bytes are compared only when the blob still holds bytes at that
				// index.
				if (blobBytes != null && !Arrays.equals(blobBytes, bytes)) {
					log.error("Blob " + blob + " passed bytes are not the same as in memory");
					return;
				}
			}
			if (!blob.isSaved()) {
				if (log.isEnabledFor(Level.ERROR)) log.error("Failed to unmarshall unsaved blob " + blob + "  " + e.getMessage(), e);
				return;
			}
			if (blob.isTemporary() || blob.getSystemActivityDescriptor().isTemporary()) {
				if (log.isEnabledFor(Level.ERROR)) log.error("Failed to unmarshall saved temporary blob " + blob + "  " + e.getMessage(), e);
			}
			return;
		}

		try {
			// check duplicate global row id
			if (!validateDuplicateRowId(blob, e, connection)) return;
			// Re-reads the row's identifying columns and blob for this row id; the result handler
			// receives the original bytes and exception.
			connection.executeQuery(
					"SELECT [globalRowId][localIntId], creatorTaskRunId, blobId, locationId, parameterId, ensembleMemberId, moduleInstanceId, timeSeriesType, valueType, blob FROM TimeSeries WHERE [globalRowId][localIntId]=?",
					ps -> _lambda$analyzeBlobCorruption$39(blob, ps),
					rs -> _lambda$analyzeBlobCorruption$40(blob, timeSeriesGroup, ensembleMember, bytes, e, readLock, rs)
			);
		} catch (SQLRecoverableException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns true only when exactly one row has the id; a count of 0 or above 1 is logged and
	 * returns false.
	 */
	private static boolean validateDuplicateRowId(TimeSeriesBlob b, Exception e, ExtendedConnection connection) throws SQLException {
		final int duplicateCount = connection.getInt("SELECT COUNT(*) FROM TimeSeries WHERE [globalRowId][localIntId]=?", ps -> _lambda$validateDuplicateRowId$41(b, ps));
		if (duplicateCount > 1)
			log.error("global row id of blob " + b + " is not unique, " + duplicateCount + " blobs share the same global row id " + b.getRowId());
		else if (duplicateCount == 0) log.error("Blob not found " + b + ' ' + e, e);
		else return true;
		return false;
	}

	/**
	 * Selects the column set a search reads; within this code only CONTINUE_SCAN is used, by
	 * validateIndex.
	 */
	private enum Query { ONLY_BLOBS, ONLY_LOCAL_INT_ID, WITHOUT_BLOBS, INCLUDING_BLOBS, CONTINUE_SCAN }
}

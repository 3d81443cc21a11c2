/*
 * Fetches time series blobs by row id, first from local random-access cache files and only then
 * from the database. get sorts the requested row ids and fills a result array from the temporary,
 * ifd and ssd files plus the integration cache; only if rows are still missing and the caller is
 * not locked does it run a database search through searchRows. The search callbacks write each row
 * found into the same array and record row ids that stayed empty in missingBlobs. searchRows
 * either runs every range on one connection of the current thread or hands ranges to the read
 * executor, with up to ten in flight, each copied into a memory result set and scanned on the
 * calling thread. When maySuspend is set, a raised eventDispatchRequestRunning flag makes the
 * search, the connection wait and the result wait give up early, and the caller gets a partial
 * result.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.ByteArrayInputStream;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.RowSetChunker;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleBox;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {
	private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

	private final AtomicLong bytesRead = new AtomicLong(); // number of blob bytes read from result set chunks

	private long loadedCacheFileBytes; // number of bytes loaded from the cache files
	/**
	 * get strips these ids from every request before looking anywhere, and rangeFinished adds ids
	 * still unfilled after their range was searched, so a row not found once is not queried again
	 * by get.
	 */
	private volatile RowIdSet missingBlobs = new RowIdSet(); // rowIds of timeSeriesBlobs which could not be found during a search

	/**
	 * Sum of row sizes, without blob and group, for blobs taken from cache files, plus database
	 * rows for which markReferenceLoaded returned true.
	 */
	private long reloadedBytes;

	private final ExtendedDataSource dataSource;
	private final ThreadPoolExecutor readExecutorService;
	private final RowSetChunker rowSetChunker;

	/**
	 * While true, any search started with maySuspend stops at its next check and reports false or
	 * null instead of a result.
	 */
	private volatile boolean eventDispatchRequestRunning = false;
	/**
	 * get throws until this is true.
	 */
	private boolean initialScanFinished = false;

	/**
	 * WITHOUT_BLOBS is what get uses; INCLUDING_BLOBS always runs single-threaded, ONLY_BLOBS does
	 * so when the local source supports blob handles, and CONTINUE_SCAN makes the worker callables
	 * also collect a group per row for the internal scan.
	 */
	private enum Query { ONLY_BLOBS, ONLY_LOCAL_INT_ID,WITHOUT_BLOBS, INCLUDING_BLOBS, CONTINUE_SCAN };
	/**
	 * Set to get's miss count for the duration of its database search and reset to zero
	 * afterwards; progressRowIndex counts rows copied into memory result sets.
	 */
	private volatile int progressRowCount = 0;
	private final AtomicInteger progressRowIndex = new AtomicInteger();

	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	/**
	 * May be null; getTemporaryFiles still reserves its last slot for it.
	 */
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

	@Override
	public TimeSeriesBlob[] get(SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, ModuleRunDescriptors moduleRunDescriptors, ModifierDescriptors modifierDescriptors, RowIdList rowIdList, AutoLock readLock, boolean locked) throws Exception {
		if (!initialScanFinished) {
			throw new IllegalStateException("initialScan in progress, call first runs.waitForInitialRefresh");
		}
		ensureOpen();

		// An empty request returns at once without touching any file or the database.
		if (rowIdList.isEmpty()) return TimeSeriesBlob.clasz.emptyArray();

		// step 1 - try the temporary, ifd and ssd files and the direct database and archive integration cache
		rowIdList.remove(missingBlobs);
		// Sorting fixes the index order that the blobs array, the callbacks and the search ranges
		// all refer to; duplicates are only logged, so each copy is looked up at its own index.
		rowIdList.sort();
		if (rowIdList.containsDuplicates()) {
			log.error("TimSeriesTable.get Duplicate global row ids detected");
		}
		final TimeSeriesBlob[] blobs = new TimeSeriesBlob[rowIdList.size()];
		final TimeSeriesBlobsRandomAccessFile[] files = getTemporaryFiles();
		int missCount = 0;
		for (int i = 0; i < blobs.length; i++) {
			final long rowId = rowIdList.getRowId(i);
			final TimeSeriesBlob blob = getTemporaryTimeSeriesBlob(files,rowId, rowIdList.getTimeSeriesGroup(i), rowIdList.getModuleInstanceId(i), rowIdList.getEnsembleMembers(i), rowIdList.getPeriod(i), systemActivityDescriptors, taskRunDescriptors, modifierDescriptors);
			// Negative row ids that are not found do not count as misses, so a request whose only
			// misses are negative ids never reaches the database.
			if (blob == null && rowId >= 0) {
				missCount++;
			}
			blobs[i] = blob;
		}
		// With no misses, nulls are removed and the compacted array is returned; a locked caller
		// with misses gets the array back with its nulls in place.
		if (missCount == 0) return TimeSeriesBlob.clasz.removeNull(blobs);

		// step 2 - ask the database
		if (locked) return blobs;

		// Stores each database row at its index; a row whose blob size is zero is cached with an
		// empty stream so a blob exists for it, and a failure there is only logged.
		final RowScanCallBack rowScanCallBack = (rowIdList_, rowIndex, blob, blobBacking, readLock_) -> {
			assert rowIdList == rowIdList_;
			if (rowIdList.getRowId(rowIndex) != blob.getRowId()) {
				log.error("RowScanCallBack  " + rowIdList.getRowId(rowIndex) + " expected instead of " + blob.getRowId());
			}
			blobs[rowIndex] = blob;
			long	size = blob.getDatabaseRowSizeWithoutBlobAndGroup();
			// Bytes are counted only when markReferenceLoaded reports true for this blob.
			if (markReferenceLoaded(blob)) {
				reloadedBytes += size;
			}
			if (blob.getSize() > 0) {
				return;
			}

			// produce missing blob
			try {
				cache(blob, new ByteArrayInputStream(Clasz.bytes.emptyArray()), true);
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		};
		// found parses the row with the shared readLock and hands any failure to the result set,
		// include keeps rows already filled from files out of the query, and rangeFinished records
		// what is still missing.
		final SearchCallBack searchCallback = new SearchCallBack() {
			@Override
			public void found(RowIdList rowIdList, int rowIndex, ExtendedResultSet rs) throws SQLRecoverableException {
				final TimeSeriesGroup timeSeriesGroup = rowIdList.getTimeSeriesGroup(rowIndex);
				assert timeSeriesGroup != null;
				try {
					TimeSeriesTable.this.fullScanRow(rs, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, rowIdList, rowIndex, rowScanCallBack, false, readLock);
				}
				catch (Exception e) {
					rs.error(e);
				}
			}

			@Override
			public boolean include(RowIdList rowIdList, int rowIndex) {
				return blobs[rowIndex] == null;
			}

			@Override
			public void rangeFinished(LongRange range) {
				// Range bounds are inclusive indexes into rowIdList; for example a range 3..5 with
				// only blobs[4] still null adds the row id at index 4 to missingBlobs.
				for (int i = (int) range.getMinInt(), end = (int) range.getMaxInt(); i <= end; i++) {
					if (blobs[i] == null) missingBlobs.add(rowIdList.getRowId(i));
				}
			}
		};
		try {
			progressRowCount = missCount;
			// Searches may suspend only off the event dispatch thread; a false result means the
			// search stopped early, so the partly filled array is returned with its nulls.
			if (!searchRows(rowIdList, null, Long.MAX_VALUE, Query.WITHOUT_BLOBS, searchCallback, !ThreadUtils.isEventDispatchThread())) return blobs;

			return TimeSeriesBlob.clasz.removeNull(blobs);
		}
		finally { progressRowCount = 0; }
	}

	/**
	 * Order is temporary, ifd, ssd and then the integration cache, and since lookups return the
	 * first hit this order is the lookup priority.
	 */
	private TimeSeriesBlobsRandomAccessFile[] getTemporaryFiles() {
		final TimeSeriesBlobsRandomAccessFile[] files = new TimeSeriesBlobsRandomAccessFile[this.temporaryTimeSeriesFiles.size() + this.ifdTimeSeriesFiles.size() + this.ssdTimeSeriesFiles.size() + 1];
		int i = 0;
		for (TimeSeriesBlobsRandomAccessFile file : this.temporaryTimeSeriesFiles.values()) {
			files[i++] = file;
		}
		for (TimeSeriesBlobsRandomAccessFile file : this.ifdTimeSeriesFiles.values()) {
			files[i++] = file;
		}
		for (TimeSeriesBlobsRandomAccessFile file : this.ssdTimeSeriesFiles.values()) {
			files[i++] = file;
		}
		files[i] = directDatabaseAndArchiveIntegrationCacheFile; // may be null
		return files;
	}

	private TimeSeriesBlob getTemporaryTimeSeriesBlob(TimeSeriesBlobsRandomAccessFile[] files, long rowId, TimeSeriesGroup forecastGroup, String forecastModuleInstanceId, Ensemble forecastEnsembleMembers, Period timeSeriesPeriod, SystemActivityDescriptors sad, TaskRunDescriptors trd, ModifierDescriptors md) throws Exception {
		// A closed file is reopened, and counted as an open ifd file, only when it holds the
		// requested row id, so files that cannot help stay closed.
		for (TimeSeriesBlobsRandomAccessFile file : files) if (file != null) {
			if (file.isClosed()) {
				assert file.getBytesFile().getName().startsWith("ifd");
				if (!file.contains(rowId)) continue;
				incrementOpenIfdFilesCount();
				file.reopen();
			}
			try {
				final TimeSeriesBlob blob = file.readBlob(rowId, forecastGroup, forecastModuleInstanceId, forecastEnsembleMembers, timeSeriesPeriod, sad, trd, md);
				// A null or mismatched blob moves on to the next file rather than ending the
				// lookup.
				if (blob == null) continue;
				if (blob.getRowId() != rowId) {
					log.error("TimeSeriesTable.getTemporaryTimeSeriesBlob " + rowId + " expected instead of " + blob.getRowId());
					continue;
				}
				final long	size = blob.getDatabaseRowSizeWithoutBlobAndGroup();
				this.loadedCacheFileBytes += size;
				this.reloadedBytes += size;
				return blob;
			}
			catch (Exception e) {
				log.error(e.getMessage(), e);
				file.clear();
			}
		}
		return null;
	}

	private boolean searchRows(RowIdList rowIdList, TimeSeriesBlob[] timeSeriesBlobs, long cacheSize, Query query, SearchCallBack callback, boolean maySuspend) throws Exception {
		// Returns false before doing any work when a suspension is already requested; an empty
		// list counts as success.
		if (maySuspend && eventDispatchRequestRunning) return false;
		if (rowIdList.isEmpty()) return true;
		// Ranges are computed once and reused when a recoverable SQL error restarts the whole
		// search.
		LongRange[] ranges = getPreparedStatementRowIdListRanges(rowIdList, timeSeriesBlobs, callback, cacheSize);

		while (true) {
			try {
				// && binds before ||, so this is INCLUDING_BLOBS, or the event dispatch thread, or
				// ONLY_BLOBS with blob handle support.
				if (query == Query.INCLUDING_BLOBS || ThreadUtils.isEventDispatchThread() || query == Query.ONLY_BLOBS && dataSource.getLocal().isBlobHandleSupported()) {
					try (ExtendedConnection conn = getConnection(Thread.currentThread(), maySuspend)) {
						// A null connection means the wait for a connection was suspended.
						if (conn == null) return false;
						return singleThreadedSearchRows(conn, rowIdList, ranges, null, null, query, callback, Long.MIN_VALUE, maySuspend);
					}
				}
				else {
					return multiThreadedSearchRows(rowIdList, ranges, null, null, query, callback, null, null,null, null, Long.MIN_VALUE, maySuspend, readExecutorService, null, null);
				}
			}
			catch (SQLRecoverableException ignore) { // retry
				if (maySuspend && eventDispatchRequestRunning) return false;
			}
		}
	}

	private boolean singleThreadedSearchRows(ExtendedConnection conn, RowIdList rowIdList, LongRange[] ranges, long[][] rowIdArrays, int[] rowSizeWithoutBlobs, Query query, SearchCallBack callback, long cacheSize, boolean maySuspend) throws SQLException {
		// Ranges run one after another on the same connection; parse returning false ends the
		// search, and rangeFinished runs only after a range completes.
		for (int i = 0; i < ranges.length; i++) {
			final LongRange range = ranges[i];
			final long[] rowIds = rowIdArrays == null ? null : rowIdArrays[i];
			if (!conn.parse(
					getSearchSql(rowIdList, range, rowIds, rowSizeWithoutBlobs == null ? -1 : rowSizeWithoutBlobs[i], query, callback),
					(ExtendedPreparedStatement ps) -> _lambda$singleThreadedSearchRows$9(query, rowIdList, range, rowIds, callback, ps),
					(ExtendedResultSet rs) -> _lambda$singleThreadedSearchRows$10(maySuspend, query, rowIdList, range, callback, rs)
			)) return false;

			if (callback != null) callback.rangeFinished(range);
		}
		return true;
	}

	private boolean multiThreadedSearchRows(RowIdList rowIdList, LongRange[] ranges, long[][] rowIdArrays, int[] rowBytesWithoutBlobs, Query query, SearchCallBack callback, InternalScanCallBack internalScanCallback, SystemActivityDescriptors sad, TaskRunDescriptors trd, ModifierDescriptors md, long cacheSize, boolean maySuspend, ThreadPoolExecutor configuredExecutorService, AutoLock scanLock, AutoLock readLock) throws Exception {
		// Closing the completion service happens on every exit path, including an early false.
		if (ranges.length == 0) return true;

		try (CloseableCompletionService<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> service = new CloseableCompletionService<>(configuredExecutorService, !(dataSource.getLocal() instanceof OracleExtendedDataSource))) {
			int loadedI = 0;
			// Up to nine queries are submitted ahead; the loop below adds one more before each
			// take, so at most ten ranges are queued or running at once.
			for (int end = Math.min(ranges.length, 9); loadedI < end; loadedI++) {
				service.submit(createExecuteQueryCallable(rowIdList, ranges[loadedI], rowIdArrays == null ? null : rowIdArrays[loadedI], rowBytesWithoutBlobs == null ? -1 : rowBytesWithoutBlobs[loadedI], readLock, query, callback, maySuspend));
			}
			for (int i = 0; i < ranges.length; i++) {
				if (loadedI < ranges.length) {
					service.submit(createExecuteQueryCallable(rowIdList, ranges[loadedI], rowIdArrays == null ? null : rowIdArrays[loadedI], rowBytesWithoutBlobs == null ? -1 : rowBytesWithoutBlobs[loadedI], readLock, query, callback, maySuspend));
					loadedI++;
				}
				// Results arrive in completion order, not range order, which is why each result
				// carries its own range.
				final TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> result = take(service, maySuspend);
				if (result == null) return false;

				final MemoryResultSet rs = result.getValue0();
				final LongRange range = result.getValue1();
				final TimeSeriesGroup[] groups = result.getValue2();
				// CONTINUE_SCAN rows go to the internal scan with their per-row groups; every
				// other query goes through the search callback.
				if (query == Query.CONTINUE_SCAN) {
					TimeSeriesTable.this.scan(rs, groups, internalScanCallback, sad, trd, md, cacheSize, scanLock);
				}
				else {
					scan(rowIdList, range, rs, callback);
				}
				if (callback != null) {
					callback.rangeFinished(range);
				}
				if (maySuspend && eventDispatchRequestRunning) return false;
			}
			return true;
		}
	}

	private TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> take(CloseableCompletionService<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> service, boolean maySuspend) throws Exception {
		// Without maySuspend this blocks until a result arrives; otherwise it polls with a timeout
		// of 1000 and returns null once a suspension is requested.
		if (!maySuspend) return service.take();

		while (true) {
			TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> result = service.poll(1000L);
			if (result != null) return result;
			if (eventDispatchRequestRunning) return null;
		}
	}

	private Callable<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> createExecuteQueryCallable(RowIdList rowIdList, LongRange range, long[] preparedStatementRowIds, int rowBytesWithoutBlobs, AutoLock readLock, Query query, SearchCallBack callback, boolean maySuspend) {
		// The SQL is built on the calling thread, and the worker borrows connections on that
		// thread's behalf.
		final String sql = getSearchSql(rowIdList, range, preparedStatementRowIds, rowBytesWithoutBlobs, query, callback);
		assert !ThreadUtils.isEventDispatchThread();
		final Thread thread = Thread.currentThread(); // connections are requested on behalf of the calling thread
		return () -> {
			while (true) {
				// Each callable retries its own range on recoverable SQL errors, getting a fresh
				// connection each time.
				try (ExtendedConnection conn = getConnection(thread, maySuspend)) {
					if (conn == null) return null;

					final TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter(); // reused for all rows
					try(ExtendedPreparedStatement ps = conn.prepareStatement(sql)) {
						TimeSeriesTable.putPreparedStatementRowIds(query, rowIdList, range, preparedStatementRowIds, callback, ps);
						try (ExtendedResultSet rs = ps.executeQuery()) {
							// groups is kept parallel to the rows inserted into brs, so a skipped
							// row adds neither.
							final List groups = query == Query.CONTINUE_SCAN ? new ArrayList(rowBytesWithoutBlobs) : null;
							final ResultSetMetaData metaData = query == Query.CONTINUE_SCAN ? rowSetChunker.getMetaData() : rs.getMetaData();
							// Anonymous subclass that counts each copied row in progressRowIndex
							// and each byte of blob chunks read in bytesRead.
							final MemoryResultSet brs = new MemoryResultSet(MemoryResultSetMetaData.ensureInMemory(metaData), MemoryResultSet.getNames(rs, "unknown sql"), null) {
								@Override
								public void updateRowFrom(ExtendedResultSet source, int excludedAtEndColCount) throws SQLException {
									super.updateRowFrom(source, excludedAtEndColCount);
									progressRowIndex.incrementAndGet();
								}

								@Override
								protected byte[][] readChunks(ExtendedResultSet source, int chunkCount) throws SQLException {
									final byte[][] bytes = super.readChunks(source, chunkCount);
									if (bytes != null) bytesRead.addAndGet(ByteArrayUtils.countElements(bytes));
									return bytes;
								}
							};
							// A failure on a single row is handed to rs.error inside the loop.
							while (rs.next()) try {
								final TimeSeriesGroup timeSeriesGroup;
								if (query == Query.CONTINUE_SCAN) {
									final int modifierId = FewsSqlUtils.readStringAsInt(rs, "modifierId");
									String ensembleMemberId = rs.getString("ensembleMemberId");
									// Ensemble member ids "main" and "main$0" are both treated as
									// no ensemble member.
									if (TextUtils.equals(ensembleMemberId, "main$0")) ensembleMemberId = null;
									if (TextUtils.equals(ensembleMemberId, "main")) ensembleMemberId = null;
									// readLock is held only while the group is resolved, not for
									// the row copy below.
									try (AutoLock lock = readLock.lock()) {
										timeSeriesGroup = readTimeSeriesGroup(rs, ensembleMemberId != null, modifierId != -1, filter);
									}
									if (timeSeriesGroup == null) {
										((MemoryResultSetMetaData) rs.getMetaData()).forEachColumn(rs::markColumnUsed); // skipped row, mark all its columns as used
										continue;
									}
								}
								else {
									timeSeriesGroup = null;
								}
								brs.moveToInsertRow();
								brs.updateRowFrom(rs, brs.getMetaData().getColumnCount());
								brs.insertRow();
								if (groups != null) groups.add(timeSeriesGroup);
							}
							catch (Exception e) {
								rs.error(e);
							}

							// Groups are returned only for CONTINUE_SCAN, matching the memory rows
							// by position.
							return new TripleBox<>(brs, range, query == Query.CONTINUE_SCAN ? TimeSeriesGroup.clasz.newArrayFrom(groups) : null);
						}
					}
				}
				catch (SQLRecoverableException e) {
					// Returning null here makes take yield null, which ends the search with false.
					if (maySuspend && eventDispatchRequestRunning) return null;
					if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		};
	}

	private ExtendedConnection getConnection(Thread thread, boolean maySuspend) throws SQLException {
		if (!maySuspend) {
			// Without maySuspend the connection request waits with an unbounded Long.MAX_VALUE
			// timeout.
			return dataSource.getLocal().getConnection(thread, Long.MAX_VALUE);
		}
		else {
			ExtendedConnection conn;
			// With maySuspend the request is retried with a short timeout of 100, checking the
			// suspension flag before each attempt so a pending request returns null.
			while (true) {
				if (eventDispatchRequestRunning) return null;
				conn = dataSource.getLocal().getConnection(thread, 100);
				if (conn != null) break;
			}
			return conn;
		}
	}
}

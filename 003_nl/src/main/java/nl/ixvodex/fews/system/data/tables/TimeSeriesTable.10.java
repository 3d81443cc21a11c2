/*
 * Keeps time series blob rows read from a database, along with a local row cache file of scanned
 * rows counted per time series group, random access blob files and an in-memory byte cache. The
 * methods shown close the store, decide when the row cache file needs compacting and compact it,
 * check the file against the rows visible in the database, prune the byte caches, and find recent
 * database rows a scan missed. cacheLock guards rowCacheOutputStream and the cache counters.
 * Compaction and id collection close the append stream, scan the file, and reopen it for append in
 * a finally block. The counters saved at the last compaction drive the compaction heuristic.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedReentrantLock;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {
	private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

	private final long databaseCreationTime;
	private File tempDir = null;

	/**
	 * Ids of blobs found missing; compaction replaces it with an empty set.
	 */
	private volatile IntSet missingBlobs = new IntSet();
	/**
	 * Along with the two id bounds below, this sets the time window and id range that
	 * getMissedLocalIntIds queries, and it is saved into the pool cache.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Ids already seen lately; getMissedLocalIntIds skips them and assumes its count query
	 * includes them all.
	 */
	private IntLongMap lastMinutesLocalIntIds;
	private volatile int atLeastHalfHourOldLocalIntId = -1;
	private volatile int maxScannedLocalIntId = -1;
	/**
	 * Compaction swaps in a rebuilt list that holds only the periods of the rows it kept.
	 */
	private volatile UniqueList<Period> uniquePeriods = null;

	private final ExtendedDataSource dataSource;
	private final ThreadPoolExecutor continueScanExecutorService;
	private final ThreadPoolExecutor readExecutorService;

	private boolean initialScanFinished = false;

    /**
     * Progress total for the current scan; it is reset to 0 in finally blocks when the scan ends.
     */
    private volatile int progressRowCount = 0;
	private final AtomicInteger progressRowIndex = new AtomicInteger(0);

	private final File rowCacheFile;
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

	private final Cache<Integer, byte[][]> bytesMemoryCache;

	private boolean closed = false;

	/**
	 * Rows queued but not yet written to the row cache file; validateCacheFile treats them as
	 * cached.
	 */
	private final ConcurrentLinkedQueue<RowCacheRow> unflushedRowCacheRows = new ConcurrentLinkedQueue<RowCacheRow>();
	private final ExtendedReentrantLock cacheLock = new ExtendedReentrantLock();
	private FastDataOutputStream rowCacheOutputStream = null;
	/**
	 * Row count per TimeSeriesGroup index; a non-zero entry counts as one cached group in the
	 * compaction heuristic.
	 */
	private int[] rowCacheCounts = IntArrayUtils.EMPTY_ARRAY;

	private int cachedRowsCount = 0;
	private int compressedRowCount = 0;
	/**
	 * File length saved at the last compaction; it is the baseline for the size growth check.
	 */
	private long rowCacheSizeAfterLastCompact = 0;


	/**
	 * close writes a pool cache only when this is set and the row cache file exists.
	 */
	private boolean cacheChanged = false;
	private volatile int cachedGroupCountAfterLastCompact = 0;
	private volatile long lastCompactTime = DateUtils.YEAR1900;




	/**
	 * A second call returns at once because of the closed flag. The row cache is flushed and
	 * closed under cacheLock before the executor is shut down and the blob files are deleted.
	 */
	@Override
    public void close(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
		if (closed) return;
		closed = true;

		ThreadUtils.lockInterruptibly(cacheLock);
		try {
			if (rowCacheOutputStream != null) {
				// Flushing first writes the queued rows into the file, so the length passed to
				// createPoolCache includes them.
				flushRowCache();
				CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
				rowCacheOutputStream = null;
				if (cacheChanged && rowCacheFile.exists())
					createPoolCache(taskRunDescriptors, uniquePeriods, lastScanTime, maxScannedLocalIntId, atLeastHalfHourOldLocalIntId,
							rowCacheCounts, cachedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(rowCacheFile), rowCacheSizeAfterLastCompact,
							cachedGroupCountAfterLastCompact, lastCompactTime);
			}
		}
		catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		finally {
			cacheLock.unlock();
		}

		//close executor service
		if (readExecutorService != null)
			readExecutorService.shutdown();

		//close files
		directDatabaseAndArchiveIntegrationCacheFile.close();
		TimeSeriesTempFileUtils.delete(temporaryTimeSeriesFiles.values(), bytesMemoryCache);
		TimeSeriesTempFileUtils.delete(ifdTimeSeriesFiles.values(), bytesMemoryCache);
		TimeSeriesTempFileUtils.delete(ssdTimeSeriesFiles.values(), bytesMemoryCache);
		if (tempDir != null) TempDirFactory.deleteTempDirInBackground(tempDir);

		//memory cleanup
		temporaryTimeSeriesFiles.clear();
	}

	@Override
    public boolean isCompactCacheFilesRequired() {
		// The counters checked here are valid only once the initial scan has filled them.
		if (!initialScanFinished) throw new IllegalStateException("!initialScanFinished");

		// no compact within 1 hour after the last compact
		long currentTime = System.currentTimeMillis();
		// 3600000 ms is one hour.
		if (currentTime - lastCompactTime < 3600000L)
			return false;

		// no compact if no cached rows
		if (cachedRowsCount == 0)
			return false;

		// compact if the filesize changed at least 2 MB and 25 % compared to when last compacted
		long currentSize = rowCacheFile.length();
		long deltaSize = currentSize - rowCacheSizeAfterLastCompact;
		// Example: at 10 MiB now and 7 MiB after the last compaction, the delta of 3 MiB is more
		// than 2097152 bytes and more than 2.5 MiB, so this returns true. At 8 MiB after the last
		// compaction, the delta equals 2097152 exactly and fails the strict check.
		if (deltaSize > 2097152L && deltaSize > currentSize / 4)
			return true;

		// Number of groups that hold at least one cached row.
		int currentCachedGroupCount = rowCacheCounts.length - IntArrayUtils.count(rowCacheCounts, 0);
		int deltaGroups = currentCachedGroupCount - cachedGroupCountAfterLastCompact;
		// Example: 500 groups now and 380 after the last compaction gives a delta of 120, which is
		// above 100 but not above 125, so the result is false.
		return deltaGroups > 100 && deltaGroups > (currentCachedGroupCount / 4);
	}

	/**
	 * Rewrites the row cache file into a .tmp file, keeping only rows whose localIntId still
	 * exists in the database. It then writes the pool cache with the new counters, moves the temp
	 * file over the original, and only then updates the fields. It returns the database ids it
	 * found. The temp file is deleted on failure, and the append stream is reopened either way.
	 */
	@Override
    public IntSet compactCacheFiles(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
		if (!initialScanFinished) throw new IllegalStateException("!initialScanFinished");

		// lock
		ThreadUtils.lockInterruptibly(cacheLock);
		try {
			// The pool cache gets the scan state as it stood when compaction began, captured while
			// the lock is held.
			long lastScanTimeBeforeCompact = lastScanTime;
			int maxScannedLocalIntIdBeforeCompact = maxScannedLocalIntId;
			int atLeastHalfHourOldLocalIntIdBeforeCompact = atLeastHalfHourOldLocalIntId;
			flushRowCache();

			//get all local int ids in the database
			IntSet databaseLocalIntIds = new IntSet();
			findDatabaseLocalIntIds(databaseLocalIntIds);

			File tmpRowCacheFile = new File(rowCacheFile + ".tmp");
			boolean successful = false;

			try {
				CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
				rowCacheOutputStream = null;

				// Filled as kept rows are appended.
				UniqueList<Period> newUniquePeriods = new UniqueList<Period>(uniquePeriods.size());
				// Same length as rowCacheCounts, so each group index keeps its slot.
				int[] newRowCacheCounts = new int[rowCacheCounts.length];

				Transaction transaction = new Transaction();
				try (FastDataOutputStream rowCacheOutputStream = CacheFileUtils.createCompressedOutputStream(
						cacheLock, tmpRowCacheFile, transaction, "TimeSeriesTableCache", "4.38", databaseCreationTime)) {
					// scan the row cache and write the rows into the new file, but only if they are contained in the database
					scanRowCache((localIntId, timeSeriesGroup, period, externalForecastingStartTime, taskRunByteHashCode, taskRunDescriptor) ->
						appendRowCache(databaseLocalIntIds, rowCacheOutputStream, newUniquePeriods, newRowCacheCounts, localIntId, timeSeriesGroup,
								period, externalForecastingStartTime, taskRunByteHashCode));
					// Commit is reached only if every row was written without an exception.
					transaction.commit();
				}

				int newCachedGroupCountAfterLastCompact = newRowCacheCounts.length - IntArrayUtils.count(newRowCacheCounts, 0);
				int newRowCount = IntArrayUtils.sum(newRowCacheCounts);
				long length = CacheFileUtils.getFileLength(tmpRowCacheFile);
				long newLastCompactTime = System.currentTimeMillis();
				// Both row counts are set to newRowCount and both sizes to length, so the
				// heuristic's deltas start again from zero.
				createPoolCache(taskRunDescriptors, newUniquePeriods, lastScanTimeBeforeCompact, maxScannedLocalIntIdBeforeCompact,
						atLeastHalfHourOldLocalIntIdBeforeCompact, newRowCacheCounts, newRowCount, newRowCount, length, length, newCachedGroupCountAfterLastCompact, newLastCompactTime);

				// The move happens only after the pool cache is written. If createPoolCache
				// throws, the old file stays and the temp file is deleted in finally.
				FileUtils.move(tmpRowCacheFile, rowCacheFile, StandardCopyOption.REPLACE_EXISTING);
				missingBlobs = new IntSet();

				uniquePeriods = newUniquePeriods;
				cachedRowsCount = newRowCount;
				compressedRowCount = newRowCount;
				rowCacheCounts = newRowCacheCounts;
				rowCacheSizeAfterLastCompact = length;
				cachedGroupCountAfterLastCompact = newCachedGroupCountAfterLastCompact;
				lastCompactTime = newLastCompactTime;
				successful = true;
				return databaseLocalIntIds;
			}
			finally {
				if (!successful) FileUtils.deleteIfExists(tmpRowCacheFile);
				// Runs on success and on failure, so later writers always have an append stream.
				rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
			}
	    }
		catch (Exception e) {
			throw DataStoreException.convert(e);
		}
		finally {
			cacheLock.unlock();
		}
	}

	/**
	 * Rows whose id is absent from the database are dropped. Only kept rows add to their group's
	 * count, so the new counts match the rewritten file.
	 */
	private static void appendRowCache(IntSet databaseLocalIntIds, FastDataOutputStream outputStream, UniqueList<Period> uniquePeriods, int[] rowCacheCounts,
			int localIntId, TimeSeriesGroup timeSeriesGroup, Period period, long externalForecastingStartTime, byte taskRunByteHashCode) throws Exception {
		if (!databaseLocalIntIds.contains(localIntId)) return;
		appendRowCache(outputStream, new RowCacheRow(localIntId, timeSeriesGroup, period, externalForecastingStartTime, taskRunByteHashCode, null), uniquePeriods);
		rowCacheCounts[timeSeriesGroup.getIndex()]++;
	}

	/**
	 * The append stream must be closed while the file is scanned and is reopened afterwards. Every
	 * id found in the file is collected.
	 */
	private IntSet getCacheFileLocalIntIds() throws Exception {
		if (!initialScanFinished) throw new IllegalStateException("!initialScanFinished");
		progressRowCount = cachedRowsCount; //this is an approximation but we don't know exactly which cached rows are visible, so this value can be too high.
		progressRowIndex.set(0);
		ThreadUtils.lockInterruptibly(cacheLock);
		try {
			try {
				CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
				rowCacheOutputStream = null;
				IntSet res = new IntSet();
				scanRowCache((localIntId, timeSeriesGroup, period, externalForecastingStartTime, taskRunByteHashCode, taskRunDescriptor) -> res.add(localIntId));
				return res;
			}
			finally {
				rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
			}
		}
		finally {
			cacheLock.unlock();
			progressRowCount = 0;
		}
	}

	/**
	 * Collects the ids of every database row the scan callback accepts. An embedded source is
	 * scanned on one thread. Otherwise all ids are fetched first and searched in parallel ranges.
	 * An SQLRecoverableException restarts the attempt with a new connection.
	 */
	private IntSet getVisibleDatabaseLocalIntIds(SystemActivityDescriptors systemActivityDescriptors,
			TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, Lock lock) throws Exception {
		IntSet res = new IntSet();
		InternalScanCallBack callBack = (localIntId, timeSeriesGroup, period, externalForecastingStartTime, taskRunByteHashCode, taskRunDescriptor) -> res.add(localIntId);
		// Expected uncached rows, clamped at 0 when the cache holds more rows than countBlobs
		// reports.
		progressRowCount = Math.max(0, countBlobs() - cachedRowsCount); //this is an approximation
		progressRowIndex.set(0);
		try {
			if (dataSource.isEmbedded()) {
				while (true) {
					try (ExtendedConnection connection = dataSource.getConnection()) {
						scanSingleThreaded(0, callBack, systemActivityDescriptors,
								taskRunDescriptors, modifierDescriptors, connection, lock);
					} catch (SQLRecoverableException e) {
						if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
						continue;
					}
					return res;
				}
			}
			while (true) {
				int[] newLocalIntIds;
				long creationTime;
				try (ExtendedConnection connection = dataSource.getConnection()) {
					newLocalIntIds = getLocalIntIds(connection, -1);
					creationTime = connection.getCreationTime();
				} catch (SQLRecoverableException e) {
					if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
					continue;
				} catch (Exception e) {
					throw DataStoreException.convert(e);
				}
				// Progress now tracks the fetched ids rather than the earlier estimate.
				progressRowCount = newLocalIntIds.length;
				progressRowIndex.set(0);

				// Groups the ids into ranges, with 1000 as the size argument, so the executor can
				// search them in parallel.
				IntRange[] ranges = toRanges(newLocalIntIds, 1000);
				multiThreadedSearchRows(null, ranges, Query.CONTINUE_SCAN, null, callBack, systemActivityDescriptors,
						taskRunDescriptors, modifierDescriptors, null, creationTime, false,
						continueScanExecutorService, lock);
				return res;
			}
		}
		finally {
			progressRowCount = 0;
		}
	}

	/**
	 * Only logs its result. It counts database ids missing from both the row cache file and the
	 * unflushed queue, except ids that may be newer than the last scan.
	 */
	@Override
    public void validateCacheFile(SystemActivityDescriptors systemActivityDescriptors,
			TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, Lock lock) throws DataStoreException {
		try {
			log.info("Validate time series cache files started");
			IntSet databaseLocalIntIds = getVisibleDatabaseLocalIntIds(systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, lock);

			IntSet cacheFileLocalIntIds = getCacheFileLocalIntIds();
			// Queued rows are not in the file yet but will be, so they count as present.
			for (RowCacheRow row : unflushedRowCacheRows)
				cacheFileLocalIntIds.add(row.localIntId);

			// A one-element array lets the lambda change the count.
			final int[] count = {0};
			// Example: with a threshold of 5000, a missing id 5200 is excused but 4800 is counted.
			// An embedded source uses MAX_VALUE, so no id is excused.
			final int atLeastHalfHourOldLocalIntId = dataSource.isEmbedded() ? Integer.MAX_VALUE : this.atLeastHalfHourOldLocalIntId;
			databaseLocalIntIds.forEach(localIntId -> {
				if (cacheFileLocalIntIds.contains(localIntId)) return; // ok
				if (localIntId > atLeastHalfHourOldLocalIntId) return; // is probably a new entry since last scan
				count[0]++;
			});

			if (count[0] == 0)
				log.info("All database time series rows are available in the cache file");
			else
				log.error("Datastore.Error: " + count[0] + " database time series rows are missing in the cache file");
		}
		catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	/**
	 * Drops every entry whose id is not in the given set, from both the integration cache file and
	 * the memory cache.
	 */
	@Override
    public void remainInBytesCache(IntSet allLocalIntIds) {
		directDatabaseAndArchiveIntegrationCacheFile.remain(allLocalIntIds);
		Iterator<Map.Entry<Integer, Cache.Box<byte[][]>>> iterator = bytesMemoryCache.entryIterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Cache.Box<byte[][]>> entry = iterator.next();
			// Removing through the iterator allows deletion during the loop.
			if (!allLocalIntIds.contains(entry.getKey())) iterator.remove();
		}
	}

	@Override
    public long getDirectDatabaseAndArchiveIntegrationCacheFileSize() {
		return directDatabaseAndArchiveIntegrationCacheFile.getBytesFileSize();
	}

	/**
	 * Returns ids of rows that became available from 15 minutes before the last scan, within the
	 * scanned id range, that are not already in lastMinutesLocalIntIds. A first query counts the
	 * rows and a second collects them.
	 */
	private int[] getMissedLocalIntIds(ExtendedConnection connection) throws SQLException {
	    assert !dataSource.isEmbedded();

		int count;
		int[] res;
		int i = 0;

		//count
		try (ExtendedPreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) " +
				"FROM TimeSeries " +
				"WHERE localAvailableTime > ? " +
				"AND (localIntId BETWEEN ? AND ?) " +
				"AND synchLevel <> ? " +
				"AND synchLevel <> ? " +
				"AND modifierId IS NULL")) {
			// 900000 ms is 15 minutes, so rows available shortly before the last scan are included
			// again.
			statement.setTimestamp(1, lastScanTime - 900000L);
			statement.setInt(2, atLeastHalfHourOldLocalIntId);
			statement.setInt(3, maxScannedLocalIntId);
			statement.setInt(4, 99);
			statement.setInt(5, 98);
			try (ExtendedResultSet resultSet = statement.executeQuery()) {
				// COUNT(*) yields one row, so an empty result is treated as an error.
				if (!resultSet.next()) throw new SQLException();
				count = resultSet.getInt(1);
			}
		}

		// Example: a count of 12 with 10 known ids allocates room for 2. A count of 10 or less
		// returns empty without the second query.
		if (count <= lastMinutesLocalIntIds.size()) return IntArrayUtils.EMPTY_ARRAY;

		//add
		res = new int[count - lastMinutesLocalIntIds.size()];
		try (ExtendedPreparedStatement statement = connection.prepareStatement("SELECT localIntId " +
				"FROM TimeSeries " +
				"WHERE localAvailableTime > ? " +
				"AND (localIntId BETWEEN ? AND ?) " +
				"AND synchLevel <> ? " +
				"AND synchLevel <> ? " +
				"AND modifierId IS NULL")) {
			statement.setTimestamp(1, lastScanTime - 900000L);
			statement.setInt(2, atLeastHalfHourOldLocalIntId);
			statement.setInt(3, maxScannedLocalIntId);
			statement.setInt(4, 99);
			statement.setInt(5, 98);
			try (ExtendedResultSet resultSet = statement.executeQuery()) {
				while (resultSet.next()) {
					int localIntId = resultSet.getInt("localIntId");
					if (lastMinutesLocalIntIds.containsKey(localIntId)) continue;
					// Grows the array when the second query returns more unknown ids than the
					// count predicted, for example when rows arrive between the two queries.
					res = IntArrayUtils.ensureCapacity(res, i + 1);
					res[i++] = localIntId;
				}
			}
		}
		// Trims the array to the number of ids actually collected.
		return IntArrayUtils.resize(res, i);
	}


}

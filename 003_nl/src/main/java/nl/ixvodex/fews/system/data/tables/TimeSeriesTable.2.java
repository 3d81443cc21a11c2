/*
 * Keeps the callers of a database time series table up to date through two local cache files, a
 * pool cache and an appendable row cache. On its first successful call, continueScan checks stored
 * local available times. Then, holding cacheLock and the caller's lock, it reads the pool cache
 * and replays the row cache into the callback, and it clears both caches when they cannot be read.
 * After that it scans uncommitted modifiers. Every call then continues the database scan, and on
 * an embedded source it also scans on-demand downloaded blobs. The pool cache is rewritten when
 * the cache files are new, the row cache was truncated, or the pool cache holds redundant groups.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.locks.Lock;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.jdbc.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedReentrantLock;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {
	private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

	/**
	 * Scan progress markers; continueScan passes them to createPoolCache so a later start can
	 * resume from the cache.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	private volatile int atLeastHalfHourOldLocalIntId = -1;
	private volatile int maxScannedLocalIntId = -1;
	/**
	 * Set of periods that have time series in this table.
	 */
	private volatile UniqueList<Period> uniquePeriods = null;
	private final ExtendedDataSource dataSource;
	/**
	 * Together with rowCacheTruncated and a missing pool cache file, this decides whether
	 * continueScan rewrites the pool cache.
	 */
	private boolean poolCacheContainsRedundantGroups = false;
	/**
	 * Set only at the end of a successful first scan, so a failed first scan is repeated by the
	 * next call.
	 */
	private boolean initialScanFinished = false;

	private final File rowCacheFile;
	private final File poolCacheFile;
	private boolean closed = false;

	/**
	 * Guards the row cache stream, transaction and counts; continueScan takes it before the
	 * caller's lock, and that order must be kept everywhere to avoid deadlock.
	 */
	private final ExtendedReentrantLock cacheLock = new ExtendedReentrantLock();
	private Transaction rowCacheTransaction = null;
	private FastDataOutputStream rowCacheOutputStream = null;
	private int[] rowCacheCounts = IntArrayUtils.EMPTY_ARRAY;
	private int cachedRowsCount = 0;
	private int compressedRowCount = 0;
	private long rowCacheSizeAfterLastCompact = 0;
	/**
	 * Reset to false by continueScan just before it rewrites the pool cache.
	 */
	private boolean rowCacheTruncated = false;

	private volatile int cachedGroupCountAfterLastCompact = 0;
	private volatile long lastCompactTime = DateUtils.YEAR1900;

	@Override
	public void continueScan(final SystemActivityDescriptors systemActivityDescriptors, final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors, final TimeSeriesBlobsStorage.ScanCallBack scanCallBack, final long onDemandDownloadedMinLocalAvailableTime, final Lock lock) throws DataStoreException {
		// Both the task run descriptors and the callback are required; the other descriptors and
		// the lock are not checked here.
		Arguments.require.notNull(taskRunDescriptors).notNull(scanCallBack);
		// Only a non-embedded data source is refused on the event dispatch thread; an embedded one
		// may be scanned from there.
		if (!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread())
			throw new IllegalStateException("!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread(), refresh is not allowed from EDT");
		ensureOpen();
		// Captured once, so the Firebird trigger check further down still knows this was the first
		// scan after initialScanFinished has been set.
		final boolean initialScan = !initialScanFinished;
		try {
			if (initialScan) {
				validateLocalAvailableTime();
				ThreadUtils.lockInterruptibly(cacheLock);
				try {
					ThreadUtils.lockInterruptibly(lock);
					try {
						// Cache files may already be open from an earlier call whose first scan
						// failed later, so they are opened only while the stream is null.
						if (rowCacheOutputStream == null) openAndScanCacheFiles(taskRunDescriptors, scanCallBack);
						assert rowCacheOutputStream != null;
					} catch (final Exception e) {
						throw DataStoreException.convert(e);
					} finally {
						lock.unlock();
					}
				} finally {
					cacheLock.unlock();
				}
				scanUncommittedModifiers(systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, scanCallBack, lock);
				// Set only after success, so a failed first scan is repeated by the next call; cache
				// files already opened by an earlier call are not opened and scanned again.
				initialScanFinished = true;
			}

			// Checked before the database scan, because that scan may create data that ends up in
			// a newly written pool cache.
			final boolean newCacheFiles = !poolCacheFile.exists();
			if (newCacheFiles && log.isInfoEnabled()) log.info("Building new time series cache files");
			continueScanDatabase(scanCallBack, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, lock);
			if (dataSource.isEmbedded())
				scanForOnDemandDownloadedBlobs(systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, scanCallBack, onDemandDownloadedMinLocalAvailableTime, lock);
			if (initialScan && dataSource instanceof FirebirdExtendedDataSource) validateFirebirdLocalIntIdTrigger();

			// Nothing was invalidated, so the existing pool cache stays and the row cache keeps
			// growing by appends.
			if (!newCacheFiles && !rowCacheTruncated && !poolCacheContainsRedundantGroups) return;
			rowCacheTruncated = false;
			ThreadUtils.lockInterruptibly(cacheLock);
			try {
				// The row cache is flushed, committed and closed before createPoolCache records
				// its file length, then reopened for append so later rows continue after that
				// length.
				flushRowCache();
				if (rowCacheTransaction != null) {
					rowCacheTransaction.commit();
				}
				CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
				rowCacheOutputStream = null;
				rowCacheTransaction = null;
				if (newCacheFiles) {
					rowCacheSizeAfterLastCompact = CacheFileUtils.getFileLength(rowCacheFile);
					compressedRowCount = cachedRowsCount;
					// Counts only the groups with at least one row; for counts {3, 0, 5} this
					// gives 3 - 1 = 2.
					cachedGroupCountAfterLastCompact = rowCacheCounts.length - IntArrayUtils.count(rowCacheCounts, 0);
					lastCompactTime = System.currentTimeMillis();
				}
				createPoolCache(taskRunDescriptors, uniquePeriods, lastScanTime, maxScannedLocalIntId, atLeastHalfHourOldLocalIntId, rowCacheCounts, cachedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(rowCacheFile), rowCacheSizeAfterLastCompact, cachedGroupCountAfterLastCompact, lastCompactTime);
				rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
			} catch (final Exception e) {
				throw DataStoreException.convert(e);
			} finally {
				cacheLock.unlock();
			}
			if (newCacheFiles) if (log.isInfoEnabled()) log.info("Build new time series cache files finished");
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}
	/**
	 * Thread.interrupted clears the interrupt flag and turns it into an Interruption; a thread
	 * that was not interrupted gets IllegalStateException instead.
	 */
	private void ensureOpen() {
		if (!closed) return;
		if (Thread.interrupted()) throw new Interruption();
		throw new IllegalStateException("closed");
	}

	/**
	 * GEN_ID with step 0 reads the generator without advancing it. For example, a generator at 99
	 * gives nextId 100, and a scanned maximum of 120 sets the generator to 121, so new rows cannot
	 * reuse scanned ids.
	 */
	private void validateFirebirdLocalIntIdTrigger() throws Exception {
		assert dataSource instanceof FirebirdExtendedDataSource;
		try (ExtendedConnection connection = dataSource.getConnection()) {
			try (Statement statement = connection.createStatement()) {
				final int nextId;
				try (ResultSet rs = statement.executeQuery("SELECT GEN_ID(GEN_localIntId, 0) FROM RDB$DATABASE")){
					final boolean result = rs.next();
					nextId = rs.getInt(1) + 1;
					if (!result) throw new SQLException("SELECT GEN_ID(GEN_localIntId, 0) FROM RDB$DATABASE");
				}
				if (maxScannedLocalIntId >= nextId) {
					statement.execute("SET GENERATOR GEN_localIntId TO " + (maxScannedLocalIntId + 1));
					log.warn("Local int id found in database higher as firebird local int id generator, trigger is now corrected");
					connection.commit();
				}
			}
		}
	}

	/**
	 * Counts rows whose localAvailableTime is more than one minute ahead of now, and if there are
	 * any, logs an error with the latest such time. The whole check is retried from the start only
	 * on SQLRecoverableException; other failures propagate to the caller.
	 */
	private void validateLocalAvailableTime() throws Exception {
		while(true) try {
			int count;
			try (ExtendedConnection connection = dataSource.getConnection()) {
				try (ExtendedPreparedStatement pstm = connection.prepareStatement("SELECT COUNT(*) FROM TimeSeries WHERE localAvailableTime > ?")) {
					pstm.setTimestamp("localAvailableTime", System.currentTimeMillis() + 60000L);
					try (ExtendedResultSet rs = pstm.executeQuery()) {
						if (!rs.next()) return;
						count = rs.getInt(1);
						if (count == 0) break;
					}
				}
			}
			try (ExtendedConnection connection = dataSource.getConnection()) {
				try (ExtendedPreparedStatement pstm = connection.prepareStatement("SELECT MAX(localAvailableTime) FROM TimeSeries WHERE localAvailableTime > ?")) {
					pstm.setTimestamp("localAvailableTime", System.currentTimeMillis() + 60000L);
					try (ExtendedResultSet rs = pstm.executeQuery()) {
						if (!rs.next()) return;
						log.error("Error.Database: " + count + " rows found with a local available time written in the future of " + DateUtils.toString(rs.getTimeStampAsMillis(1)));
					}
				}
			}
			return;
		} catch(SQLRecoverableException e) {
			if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
		}
	}

	/**
	 * Deallocate connections for dataSource that were bound to the current Thread.
	 */
	@Override
	public void deallocateConnectionsFromCurrentThread() {
		assert !ThreadUtils.isEventDispatchThread();
		dataSource.deallocateConnectionsFromCurrentThread();
	}

	/**
	 * Requires cacheLock. Any read failure falls through to clearing the callback and the cache
	 * files. A format mismatch is only logged at info level, and other errors are logged as
	 * warnings only when a pool cache file existed. Afterwards the stream stays null.
	 */
	private void openAndScanCacheFiles(final TaskRunDescriptors taskRunDescriptors, final TimeSeriesBlobsStorage.ScanCallBack scanCallBack) throws Exception {
		assert cacheLock.isHeldByCurrentThread();
		try {
			readPoolCache(taskRunDescriptors);
			scanRowCache(scanCallBack::found);
			rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
			return;
		} catch (final UnknownFormatConversionException e) {
			if (log.isInfoEnabled()) log.info(e.getMessage());
		} catch (final Exception e) {
			if (poolCacheFile.exists() && log.isEnabledFor(Level.WARN)) log.warn(e.getMessage(), e);
		}
		scanCallBack.clearAll();
		clearCacheFiles();
	}
}  // TimeSeriesTable

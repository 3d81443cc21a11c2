/*
 * Keeps time series row metadata in a TimeSeries database table and in temporary files kept per
 * system activity, and answers lookups of localIntIds from both. Each database method opens its
 * own connection and reruns the whole attempt after an SQLRecoverableException. appendRowCache
 * puts new rows on a lock-free queue. Once more than 100 are waiting, a caller that wins cacheLock
 * without blocking drains them into rowCacheOutputStream. The static read and write helpers define
 * a stream format: a count followed by that many entries.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedReentrantLock;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {
	private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

	private final ExtendedDataSource dataSource;
	/**
	 * Filled by appendRowCache without any lock and drained only by flushRowCache while cacheLock
	 * is held, so producers never wait on a flush.
	 */
	private final ConcurrentLinkedQueue<RowCacheRow> unflushedRowCacheRows = new ConcurrentLinkedQueue<RowCacheRow>();
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
	/**
	 * Emptied by clearMemoryCache; the meaning of the Integer key is not used anywhere in this
	 * class.
	 */
	private final Cache<Integer, byte[][]> bytesMemoryCache;

	/**
	 * Lower bound for getSomeLocalIntIds; at -1 the query returns any localIntId greater than -1.
	 */
	private volatile int atLeastHalfHourOldLocalIntId = -1;
	private volatile UniqueList<Period> uniquePeriods = null;
	/**
	 * Plain field written only by setRollingBarrelRunning.
	 */
	private boolean rollingBarrelRunning = false;

	/**
	 * Held while the cache files are cleared and while queued rows are flushed, so those two never
	 * overlap.
	 */
	private final ExtendedReentrantLock cacheLock = new ExtendedReentrantLock();
	/**
	 * Target of flushRowCache; it is written only while cacheLock is held.
	 */
	private FastDataOutputStream rowCacheOutputStream = null;
	/**
	 * Together with the IFD and SSD maps below, searched by findSystemActivityLocalIntIds and
	 * findTemporaryLocalIntIds without touching the database.
	 */
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();

	/**
	 * Returns at most 100 ids above atLeastHalfHourOldLocalIntId. It retries forever on
	 * SQLRecoverableException, while any other exception propagates unchanged.
	 */
	private IntSet getSomeLocalIntIds() throws Exception {
		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection();
					 ExtendedPreparedStatement preparedStatement = connection.prepareStatement("SELECT localIntId FROM TimeSeries WHERE localIntId > ?")) {
					preparedStatement.setInt("localIntId", atLeastHalfHourOldLocalIntId);
					// Caps the result; rows beyond the first 100 returned by the database are not
					// read.
					preparedStatement.setMaxRows(100);
					return getLocalIntIds(preparedStatement);
				}
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled())
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
			}
		}
	}

	@Override
	public void afterStorageReplaced() throws DataStoreException {
		// Blocks until the lock is free but throws if the thread is interrupted, so clearing never
		// races a flush.
		ThreadUtils.lockInterruptibly(cacheLock);
		try {
			clearCacheFiles();
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		} finally {
			cacheLock.unlock();
		}
		// Runs after the lock is released and only when clearing did not throw.
		resetPoolCacheFields();
	}

	@Override
	public void clearMemoryCache() {
		bytesMemoryCache.clear();
	}

	@Override
	public void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws DataStoreException {
		try {
			// Unlike the other methods, failures are wrapped in a new DataStoreException rather
			// than converted.
			directDatabaseAndArchiveIntegrationCacheFile.clear();
		} catch (Exception e) {
			throw new DataStoreException(e);
		}
	}

	@Override
	public void updateSynchLevel(TimeSeriesBlob[] timeSeriesBlobs, int synchLevel) {
		// The whole batch is rerun on a fresh connection after a recoverable error; any other
		// SQLException is logged at debug level and swallowed, so callers get no failure signal.
		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection();
					 ExtendedPreparedStatement preparedStatement = connection.prepareStatement("UPDATE TimeSeries SET synchLevel = ?, localAvailableTime = ? WHERE localIntId = ?")) {
					// One timestamp, rounded to whole seconds, is shared by every blob in the
					// batch and also serves as the start time for the duration check below.
					long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
					for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
						preparedStatement.setInt("synchLevel", synchLevel);
						preparedStatement.setTimestamp("localAvailableTime", localAvailableTime);
						preparedStatement.setInt("localIntId", timeSeriesBlob.getLocalIntId());
						int count = preparedStatement.executeUpdate();
						// Each localIntId must match exactly one row; this is checked only when
						// assertions are enabled.
						assert count == 1;
					}
					// A single commit after all updates makes the batch one transaction, so a
					// retry after a recoverable error repeats every update.
					connection.commit();
					// For example, a batch stamped 10:00:00 that finishes after 10:01:00 logs this
					// error.
					if (localAvailableTime < System.currentTimeMillis() - 60000)
						log.error("Datastore.Error: Updating time series synch levels took longer than 1 minute");
				}
				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled())
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (SQLException e) {
				// not rethrown, only logged
				if (log.isDebugEnabled())
					log.debug(e.getMessage(), e);
				return;
			}
		}
	}

	@Override
	public void appendRowCache(TimeSeriesBlob[] timeSeriesBlobs) throws DataStoreException {
		for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
			// Blobs with synch level 97, 98 or 99 are not queued at all; every other blob becomes
			// one RowCacheRow.
			if (timeSeriesBlob.getSynchLevel() != 99 &&
					timeSeriesBlob.getSynchLevel() != 97 &&
					timeSeriesBlob.getSynchLevel() != 98) {
				assert !timeSeriesBlob.isTemporary();
				assert !timeSeriesBlob.getSystemActivityDescriptor().isTemporary();

				TimeSeriesType timeSeriesType = timeSeriesBlob.getTimeSeriesGroup().getTimeSeriesType();
				boolean whatIfExternalForecast = timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING && timeSeriesBlob.isCreatedByWhatIf();
				boolean simulated = !timeSeriesBlob.getTimeSeriesGroup().isModifier() && timeSeriesType.isSimulated();
				// Nonzero only for simulated non-modifier groups or external forecasts created by
				// a what-if; all other rows carry 0.
				byte taskRunByteHashCode = simulated || whatIfExternalForecast ?
						timeSeriesBlob.getSystemActivityDescriptor().byteHashCode() : 0;
				unflushedRowCacheRows.add(new RowCacheRow(timeSeriesBlob.getLocalIntId(),
						timeSeriesBlob.getTimeSeriesGroup(),
						timeSeriesBlob.getPeriod(),
						timeSeriesBlob.getExternalForecastingStartTime(),
						taskRunByteHashCode, null));
			}
		}
		try {
			// Runs even when nothing was queued; it usually returns at once below the threshold.
			flushRowCacheWhenNeededAndPossible();
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	private void flushRowCacheWhenNeededAndPossible() throws Exception {
		// Flushing starts only at 101 or more queued rows. size() on a ConcurrentLinkedQueue walks
		// the whole queue.
		if (unflushedRowCacheRows.size() <= 100) {
			return;
		}
		// tryLock keeps appenders from blocking; if another thread holds the lock, the rows stay
		// queued for a later call or for that thread's flush.
		boolean successful = cacheLock.tryLock();
		if (!successful) {
			return; // do not flush
		}
		try {
			flushRowCache();
		} finally {
			cacheLock.unlock();
		}
	}

	private void flushRowCache() throws Exception {
		// Precondition: the caller must hold cacheLock.
		assert cacheLock.isHeldByCurrentThread();
		RowCacheRow rowCacheRow;
		// Polls until the queue is empty, so rows added by other threads during the loop are
		// drained too.
		while ((rowCacheRow = unflushedRowCacheRows.poll()) != null) {
			// Each row is written with the current period pool, and then its group's counts are
			// incremented.
			appendRowCache(rowCacheOutputStream, rowCacheRow, uniquePeriods);
			incrementRowCacheCounts(rowCacheRow.timeSeriesGroup);
		}
	}

	@Override
	public String toString() {
		return dataSource + ":TimeSeriesTable";
	}

	/**
	 * Reads an int count followed by that many start/end long pairs, the layout writePeriodPool
	 * writes. A negative count fails with NegativeArraySizeException when the array is created.
	 */
	private static UniqueList<Period> readUniquePeriods(DataInput dataInput) throws IOException {
		int size = dataInput.readInt();
		Period[] array = new Period[size];
		for (int i = 0; i < array.length; i++) {
			long startTime = dataInput.readLong();
			long endTime = dataInput.readLong();
			array[i] = new Period(startTime, endTime);
		}
		return new UniqueList<Period>(array);
	}

	/**
	 * Reads an int count followed by that many UTF task run ids. Ids with no descriptor in
	 * taskRunDescriptors are skipped silently.
	 */
	private static void readTimeSeriesAvailableTaskRuns(FastDataInputStream dataInputStream, TaskRunDescriptors taskRunDescriptors, boolean simulated) throws IOException {
		int size = dataInputStream.readInt();
		if (size < 0) throw new IOException("size < 0, cache damaged");
		for (int i = 0; i < size; i++) {
			String taskRunDescriptorId = dataInputStream.readUTF();
			TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunDescriptorId);
			if (taskRunDescriptor != null) {
				taskRunDescriptor.markTimeSeriesLocallyAvailable();
				if (simulated) taskRunDescriptor.markSimulatedTimeSeriesAvailable();
			}
		}
	}

	/**
	 * Writes the count first, then start and end for each period, in the order readUniquePeriods
	 * expects.
	 */
	private static void writePeriodPool(DataOutput dataOutput, List<Period> pool) throws IOException {
		dataOutput.writeInt(pool.size());
		for (Period period : pool) {
			dataOutput.writeLong(period.getStartTime());
			dataOutput.writeLong(period.getEndTime());
		}
	}

	private static void writeTimeSeriesAvailableTaskRuns(FastDataOutputStream dataOutputStream, TaskRunDescriptors taskRunDescriptors, boolean simulated) throws IOException {
		List<String> taskRunIds = new ArrayList<String>();
		for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
			// check if time series are locally available
			boolean timeSeriesAvailable = simulated ? taskRunDescriptor.isSimulatedTimeSeriesLocallyAvailable() : taskRunDescriptor.isTimeSeriesLocallyAvailable() && !taskRunDescriptor.isSimulatedTimeSeriesLocallyAvailable();
			if (!timeSeriesAvailable) continue;
			// omit temporary activities
			if (taskRunDescriptor.getSystemActivityDescriptor().isTemporary()) continue;
			taskRunIds.add(taskRunDescriptor.getId());
		}
		// The count is written before the ids, matching readTimeSeriesAvailableTaskRuns; it counts
		// only the filtered ids.
		dataOutputStream.writeInt(taskRunIds.size());
		int n = taskRunIds.size();
		for (int i = 0; i < n; i++) {
			dataOutputStream.writeUTF(taskRunIds.get(i));
		}
	}

	@Override
	public void findModifierLocalIntIds(ModifierDescriptor modifierDescriptor, IntSet res) throws DataStoreException {
		// Retries on SQLRecoverableException; any other exception is converted and thrown.
		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection();
					 ExtendedPreparedStatement preparedStatement = connection.prepareStatement("SELECT localIntId FROM TimeSeries WHERE creatorTaskRunId = ? AND modifierId = ?")) {
					preparedStatement.setString("creatorTaskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
					preparedStatement.setString("modifierId", TextUtils.toString(modifierDescriptor.getModifierId()));
					findLocalIntIds(preparedStatement, res);
				}
				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled())
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}
	}

	@Override
	public void findLocalAvailablePeriodLocalIntIds(Period localAvailablePeriod, IntSet res) throws DataStoreException {
		// An empty period skips the query and leaves res unchanged.
		if (localAvailablePeriod == Period.NEVER) return;
		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection();
					 ExtendedPreparedStatement preparedStatement = connection.prepareStatement("SELECT localIntId FROM TimeSeries WHERE localAvailableTime BETWEEN ? AND ?")) {
					// Clamps both ends to the YEAR1900 to YEAR3000 range before binding the
					// positional parameters.
					preparedStatement.setTimestamp(1, Math.max(localAvailablePeriod.getStartTime(), DateUtils.YEAR1900));
					preparedStatement.setTimestamp(2, Math.min(localAvailablePeriod.getEndTime(), DateUtils.YEAR3000));
					findLocalIntIds(preparedStatement, res);
				}
				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled())
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}
	}

	@Override
	public void findSystemActivityLocalIntIds(SystemActivityDescriptor systemActivityDescriptor, IntSet res) throws DataStoreException {
		// Search in temp time series files
		TimeSeriesTempFileUtils.findLocalIntIds(temporaryTimeSeriesFiles, systemActivityDescriptor, res);
		// Temporary IFD activities are answered from files only and never reach the database.
		if (systemActivityDescriptor.getType() == SystemActivityType.IFD && systemActivityDescriptor.isTemporary()) {
			TimeSeriesTempFileUtils.findLocalIntIds(ifdTimeSeriesFiles, systemActivityDescriptor, res);
			return;
		}
		// SSD activities are always answered from files; they are assumed to be temporary.
		if (systemActivityDescriptor.getType() == SystemActivityType.SSD) {
			assert systemActivityDescriptor.isTemporary();
			TimeSeriesTempFileUtils.findLocalIntIds(ssdTimeSeriesFiles, systemActivityDescriptor, res);
			return;
		}
		// Search in database
		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection();
					 ExtendedPreparedStatement preparedStatement = connection.prepareStatement("SELECT localIntId FROM TimeSeries WHERE creatorTaskRunId = ?")) {
					String taskRunId = systemActivityDescriptor.getId();
					// A partitioned ensemble run stores each partition under a decorated id. With
					// m = 3, for example, the same statement is run three times, for j = 1, 2 and
					// 3, and all results are added to res.
					if (!systemActivityDescriptor.isPartitionedEnsembleRun()) {
						preparedStatement.setString("creatorTaskRunId", taskRunId);
						findLocalIntIds(preparedStatement, res);
					} else {
						int m = systemActivityDescriptor.getEnsemblePartitionCount();
						for (int j = 1; j <= m; j++) {
							String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunId, j, m);
							preparedStatement.setString("creatorTaskRunId", decoratedTaskRunId);
							findLocalIntIds(preparedStatement, res);
						}
					}
				}
				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled())
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}
	}

	@Override
	public void findTemporaryLocalIntIds(IntSet res) throws DataStoreException {
		// Collects ids from all three temporary file maps; the database is not queried.
		TimeSeriesTempFileUtils.findLocalIntIds(temporaryTimeSeriesFiles, res);
		TimeSeriesTempFileUtils.findLocalIntIds(ifdTimeSeriesFiles, res);
		TimeSeriesTempFileUtils.findLocalIntIds(ssdTimeSeriesFiles, res);
	}

	private void findDatabaseLocalIntIds(IntSet res) throws DataStoreException {
		// The start time is not reset on retry, so the logged duration includes failed attempts.
		long startTime = System.currentTimeMillis();
		while (true) {
			try {
				try (ExtendedConnection connection = dataSource.getConnection();
					 ExtendedPreparedStatement preparedStatement = connection.prepareStatement("SELECT localIntId FROM TimeSeries")) {
					findLocalIntIds(preparedStatement, res);
					// Integer division drops the fraction, so 2500 ms is logged as 2 seconds. The
					// logged count is res.size(), which includes any ids res held before the call.
					long seconds = (System.currentTimeMillis() - startTime) / 1000;
					if (log.isInfoEnabled())
						log.info("Reading " + res.size() + " time series row ids from database finished in " + seconds + " seconds");
				}
				return;
			} catch (SQLRecoverableException e) {
				if (log.isDebugEnabled())
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
		}
	}

	@Override
	public void findArchiveIntegrationLocalIntIds(IntSet res) throws DataStoreException {
		// Answered from the integration cache file alone.
		directDatabaseAndArchiveIntegrationCacheFile.findTemporaryLocalIntIds(res);
	}

	@Override
	public void setRollingBarrelRunning(boolean rollingBarrelRunning) {
		this.rollingBarrelRunning = rollingBarrelRunning;
	}

	/**
	 * Collects every localIntId the already-bound statement returns into a new IntSet.
	 */
	private static IntSet getLocalIntIds(ExtendedPreparedStatement preparedStatement) throws Exception {
		IntSet res = new IntSet(100);
		// Find localIntIds
		findLocalIntIds(preparedStatement, res);
		return res;
	}

}

/*
 * Keeps a local record of the rows of the database TimeSeries table: it scans rows, hands each one
 * to a callback and notes found rows in a row cache file. A continue scan reads only rows past the
 * highest localIntId seen so far. On an embedded data source it runs on one thread; otherwise it
 * works on ranges of missed, new and modifier ids through the executor. Found rows wait in
 * unflushedRowCacheRows until flushed, and scanRowCache later replays the cache, compressed part
 * first, then uncompressed part. Database reads restart from the beginning on
 * SQLRecoverableException, and clearCacheFiles resets the scan state together with the cache
 * files.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLRecoverableException;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedReentrantLock;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {

  private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

  private final long databaseCreationTime;
  /**
   * Set to the connection creation time after each finished continue scan; YEAR1900 means no scan
   * has finished since the cache was cleared.
   */
  private volatile long lastScanTime = DateUtils.YEAR1900;
  /**
   * Maps localIntIds to a time value; passed to the continue scan of new and missed rows, and
   * pruned after each scan so it holds only recent entries. It may be null, and then no pruning is
   * done.
   */
  private IntLongMap lastMinutesLocalIntIds;
  private volatile int atLeastHalfHourOldLocalIntId = -1;
  /**
   * Highest localIntId handled so far; the next continue scan starts at this value plus one, so -1
   * makes it start at 0.
   */
  private volatile int maxScannedLocalIntId = -1;
  /**
   * Looked up by the period index stored in each cached row, so it must be set before scanRowCache
   * runs.
   */
  private volatile UniqueList<Period> uniquePeriods = null;
  private final TimeSeriesGroups timeSeriesGroups;
  private final ExtendedDataSource dataSource;
  /**
   * Chooses between reading the blobSize column and computing OCTET_LENGTH(blob) in the on-demand
   * scan query.
   */
  private final boolean blobSizeColumnExists;
  private final ThreadPoolExecutor continueScanExecutorService;
  /**
   * While false, every continue scan resets the progress counters to the size of its own batch of
   * rows.
   */
  private boolean initialScanFinished = false;
  private volatile int progressRowCount = 0;
  private final AtomicInteger progressRowIndex = new AtomicInteger(0);
  private final File rowCacheFile;
  private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
  private boolean closed = false;
  /**
   * Rows found by a scan but not yet written to the row cache file; emptied when the cache is
   * cleared.
   */
  private final ConcurrentLinkedQueue<RowCacheRow> unflushedRowCacheRows = new ConcurrentLinkedQueue<>();
  private final ExtendedReentrantLock cacheLock = new ExtendedReentrantLock();
  private Transaction rowCacheTransaction = null;
  private FastDataOutputStream rowCacheOutputStream = null;
  /**
   * Rows stored in the row cache file across both parts; compressedRowCount of them are in the
   * compressed part and the rest follow uncompressed.
   */
  private int cachedRowsCount = 0;
  private int compressedRowCount = 0;
  /**
   * Given to the reader of the compressed part when the row cache is replayed.
   */
  private long rowCacheSizeAfterLastCompact = 0;
  /**
   * Set when the scanned id range grows.
   */
  private boolean cacheChanged = false;

  /**
   * Resetting the three scan fields makes the next continue scan start again from localIntId 0
   * with no time recorded.
   */
  private void clearCacheFiles() throws Exception {
    directDatabaseAndArchiveIntegrationCacheFile.clear();

    lastScanTime = DateUtils.YEAR1900;
    maxScannedLocalIntId = -1;
    atLeastHalfHourOldLocalIntId = -1;

    // The open output stream is closed before the files are deleted and replaced.
    CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
    rowCacheOutputStream = null;

    resetPoolCacheFields();

    deleteCacheFiles();
    // Queued rows are dropped so that rows from before the reset are never written into the new
    // file.
    unflushedRowCacheRows.clear();

    rowCacheTransaction = new Transaction();
    // The header values passed here must match the ones scanRowCache expects when it opens the
    // file again.
    rowCacheOutputStream = CacheFileUtils.createCompressedOutputStream(
        cacheLock,
        rowCacheFile,
        rowCacheTransaction,
        "TimeSeriesTableCache",
        "4.38",
        databaseCreationTime);

  }

  /**
   * Reads every row whose synchLevel is above 96 and passes each one straight to
   * scanCallBack.found, bypassing found() so these rows are not queued for the row cache. The
   * whole query is repeated on SQLRecoverableException; other exceptions reach the caller.
   */
  private void scanUncommittedModifiers(SystemActivityDescriptors systemActivityDescriptors,
                                        TaskRunDescriptors taskRunDescriptors,
                                        ModifierDescriptors modifierDescriptors,
                                        ScanCallBack scanCallBack,
                                        Lock lock) throws Exception {
    while (true) try {
      try (ExtendedConnection connection = dataSource.getConnection()) {
        try (ExtendedPreparedStatement statement = connection.prepareStatement("SELECT localIntId, expiryTime, localAvailableTime, creatorTaskRunId, modifierId, moduleInstanceId, parameterId, qualifierSetId, locationId, beginTime, endTime, timeSeriesType, ensembleMemberId, valueType, timeStepId, aggregationPeriod, repeatCycleId, externalForecastingStartTime FROM TimeSeries WHERE synchLevel > 96")) {
          try (ExtendedResultSet resultSet = statement.executeQuery()) {
            scan(resultSet, scanCallBack::found, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, null, Long.MIN_VALUE, lock);
          }
        }
      } //try connection
      break;
    } catch (SQLRecoverableException e) {
      if (log.isDebugEnabled()) {
        log.debug("Retry on SQLRecoverableException " + e.getMessage());
      }
    }
  }



  private void continueScanDatabase(ScanCallBack scanCallBack,
                                    SystemActivityDescriptors systemActivityDescriptors,
                                    TaskRunDescriptors taskRunDescriptors,
                                    ModifierDescriptors modifierDescriptors,
                                    Lock lock) throws Exception {
    assert !closed;
    // Remote queries may block, so they are refused on the event dispatch thread; an embedded
    // source may be scanned there.
    if (!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread()) {
      throw new IllegalStateException("!dataSource.isEmbedded() && ThreadUtils.isEventDispatchThread()");
    }
    // Routes each scanned row through found(), which skips known rows and queues the rest for the
    // row cache.
    InternalScanCallBack callBack = (localIntId,
                                     group,
                                     period,
                                     externalForecastingStartTime,
                                     creatorTaskRunByteHashCode,
                                     desc) -> found(scanCallBack, localIntId, group, period, externalForecastingStartTime, creatorTaskRunByteHashCode, desc);

    while (true) try {
      long creationTime;
      final int newMaxScannedLocalIntId;
      if (dataSource.isEmbedded()) {
        if (!initialScanFinished) {
          // Progress is estimated as the blobs not yet cached, never below zero; for example, 1200
          // blobs with 1000 cached rows gives 200.
          progressRowCount = Math.max(0, countBlobs() - cachedRowsCount);
          progressRowIndex.set(0);
        }
        try (ExtendedConnection connection = dataSource.getConnection()) {
          creationTime = connection.getCreationTime();
          // Scans from the id after the last scanned one and returns the new highest id.
          newMaxScannedLocalIntId = scanSingleThreaded(maxScannedLocalIntId + 1, callBack, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, connection, lock);
        }
      } else {
        IntRange[] modifierRanges;
        IntRange[] ranges;
        try (ExtendedConnection connection = dataSource.getConnection()) {
          creationTime = connection.getCreationTime();
          // Ids are grouped into IntRange blocks, with 1000 as the parameter, for the worker
          // threads; missed ids are grouped the same way below.
          modifierRanges = toRanges(getModifierLocalIntIds(connection), 1000);
          int[] missedLocalIntIds = getMissedLocalIntIds(connection);
          int[] newLocalIntIds = getLocalIntIds(connection, maxScannedLocalIntId + 1);
          if (!initialScanFinished) {
            progressRowCount = newLocalIntIds.length;
            progressRowIndex.set(0);
          }
          // Math.max keeps the value from dropping below the current maximum when no new ids come
          // back.
          newMaxScannedLocalIntId = Math.max(IntArrayUtils.max(newLocalIntIds), maxScannedLocalIntId);

          IntRange[] missedRanges = toRanges(missedLocalIntIds, 1000);
          IntRange[] newRanges = toRanges(newLocalIntIds, 1000);
          // Missed ranges come first, then the new ranges, in one array for a single multithreaded
          // pass.
          ranges = ObjectArrayUtils.copy(missedRanges, newRanges, new IntRange[missedRanges.length + newRanges.length]);
        }
        multiThreadedSearchRows(null, ranges,
            Query.CONTINUE_SCAN, null, callBack, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors,
            lastMinutesLocalIntIds, creationTime, false, continueScanExecutorService, lock);
        // Modifier ranges use their own query and no recent-id map.
        multiThreadedSearchRows(null, modifierRanges, Query.CONTINUE_SCAN_COMMITTED_MODIFIERS, null,
            callBack, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors,
            null, creationTime, false, continueScanExecutorService, lock);
      }
      // An interrupted scan stops here, before lastScanTime and maxScannedLocalIntId move forward,
      // so the next scan covers the same rows again.
      ThreadUtils.checkInterrupted();
      // The creation time read before the queries is used, not the time the scan ended.
      lastScanTime = creationTime;
      if (lastMinutesLocalIntIds != null) {
        // keep only the ids made available in the last quarter of an hour
        cleanUp(lastMinutesLocalIntIds, creationTime - 900000L);
      }
      if (newMaxScannedLocalIntId > maxScannedLocalIntId) {
        maxScannedLocalIntId = newMaxScannedLocalIntId;
        cacheChanged = true;
      }
      break;
    } catch (SQLRecoverableException e) {
      if (log.isDebugEnabled()) {
        log.debug("Retry on SQLRecoverableException " + e.getMessage());
      }
    } finally {
      // Runs on every pass, including retries and failures, so the progress count is zero whenever
      // no scan is running.
      progressRowCount = 0;
    }

  }

  /**
   * Drops rows the callback already knows. Others are queued for the row cache before the callback
   * hears of them; the task run descriptor goes only to the callback and is not stored in the
   * queued row.
   */
  private void found(ScanCallBack scanCallBack,
                     int localIntId,
                     TimeSeriesGroup group,
                     Period period,
                     long externalForecastingStartTime,
                     byte creatorTaskRunByteHashCode,
                     TaskRunDescriptor desc) throws Exception {
    if (scanCallBack.exists(localIntId, group)) {
      return;
    }
    unflushedRowCacheRows.add(new RowCacheRow(localIntId, group, period, externalForecastingStartTime, creatorTaskRunByteHashCode, null));
    flushRowCacheWhenNeededAndPossible();
    scanCallBack.found(localIntId, group, period, externalForecastingStartTime, creatorTaskRunByteHashCode, desc);
  }

  /**
   * Removes every entry whose value is below the limit; with a limit of 9,100,000, an entry
   * holding 9,000,000 is removed and one holding 9,200,000 stays.
   */
  private static void cleanUp(IntLongMap lastMinutesLocalIntIds, long minLocalAvailableTime) {
    Iterator<IntLongMap.Entry> iterator = lastMinutesLocalIntIds.entrySet().iterator();
    while (iterator.hasNext()) {
      IntLongMap.Entry entry = iterator.next();
      if (entry.getValue() >= minLocalAvailableTime) {
        continue;
      }
      iterator.remove();
    }
  }


  /**
   * Long.MAX_VALUE as the minimum time means there is nothing to scan. Each selected row is passed
   * to updateBlobSize instead of found(). SQLRecoverableException restarts the query; any other
   * exception is logged and ends the method without reaching the caller.
   */
  private void scanForOnDemandDownloadedBlobs(SystemActivityDescriptors systemActivityDescriptors,
                                              TaskRunDescriptors taskRunDescriptors,
                                              ModifierDescriptors modifierDescriptors,
                                              ScanCallBack scanCallBack,
                                              long onDemandDownloadedMinLocalAvailableTime,
                                              Lock lock) {
    for (; ; ) try {
      if (onDemandDownloadedMinLocalAvailableTime == (Long.MAX_VALUE)) {
        return;
      }
      String sql;
      if (blobSizeColumnExists) {
        sql = "SELECT localIntId, creatorTaskRunId, modifierId, moduleInstanceId, parameterId, qualifierSetId, locationId, beginTime, endTime, timeSeriesType, ensembleMemberId, valueType, timeStepId, aggregationPeriod, repeatCycleId, externalForecastingStartTime, blobSize, blob FROM TimeSeries WHERE localAvailableTime >= ?";
      } else {
        sql = "SELECT localIntId, creatorTaskRunId, modifierId, moduleInstanceId, parameterId, qualifierSetId, locationId, beginTime, endTime, timeSeriesType, ensembleMemberId, valueType, timeStepId, aggregationPeriod, repeatCycleId, externalForecastingStartTime, OCTET_LENGTH(blob) AS blobSize, blob FROM TimeSeries WHERE localAvailableTime >= ?";
      }
      try (ExtendedConnection connection = dataSource.getConnection();
           ExtendedPreparedStatement statement = connection.prepareStatement(sql)) {
        statement.setTimestamp(1, onDemandDownloadedMinLocalAvailableTime);
        ExtendedResultSet resultSet = statement.executeQuery();

        // The lambda reads the blobSize and blob columns of the row the result set is currently
        // on, so it is only valid while scan() is iterating.
        InternalScanCallBack callBack = (localIntId, group, period, externalForecastingStartTime, creatorTaskRunByteHashCode, desc) -> updateBlobSize(scanCallBack, resultSet, localIntId, group);
        try {
          scan(resultSet, callBack, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, null, Long.MIN_VALUE, lock);
        } finally {
          // The result set is opened outside the resource list, so it is closed here even when
          // scan() throws.
          resultSet.close();
        }
        break;
      } //try connection
    } catch (SQLRecoverableException e) {
      if (log.isDebugEnabled()) {
        log.debug("Retry on SQLRecoverableException " + e.getMessage());
      }
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      break;
    }
  }

  /**
   * A size of 0 becomes -1, and 1 or 2 become 0; larger sizes pass through unchanged. A handle is
   * read only when the data source supports handles and the size is above zero; otherwise -1 is
   * reported, so a 0-byte blob gives size -1 and handle -1.
   */
  private void updateBlobSize(ScanCallBack scanCallBack, ExtendedResultSet resultSet, int localIntId, TimeSeriesGroup group) throws SQLRecoverableException {
    try {
      int blobSize = resultSet.getInt("blobSize");
      if (blobSize == 0) {
        blobSize = -1;
      } else if (blobSize == 1 || blobSize == 2) {
        // blobs of one or two bytes are treated as empty
        blobSize = 0;
      }
      final long blobHandle;
      if (dataSource.isBlobHandleSupported() && blobSize > 0) {
        assert blobSize == resultSet.getBlobSize("blob");
        blobHandle = resultSet.getBlobHandle("blob");
      } else {
        blobHandle = -1L;
      }
      scanCallBack.blobSizeUpdated(localIntId, group, blobSize, blobHandle);
    } catch (SQLRecoverableException e) {
      // Rethrown so the retry loop in the caller can restart the query; other failures are handed
      // to the result set.
      throw e;
    } catch (Exception e) {
      resultSet.error(e);
    }
  }

  private void scanRowCache(InternalScanCallBack scanCallBack) throws Exception {
    // For a non-embedded source, a sample of database ids is fetched to check cached rows against;
    // an embedded source skips this check.
    IntSet someLocalIntIds = dataSource.isEmbedded() ? null : getSomeLocalIntIds();
    // A snapshot of the groups, indexed by the group numbers stored in the cache.
    TimeSeriesGroup[] groups = timeSeriesGroups.toArray();
    try (InputStream inputStream = CacheFileUtils.openPartiallyCompressedFile(cacheLock, rowCacheFile)) {
      boolean validated = false;
      try (FastDataInputStream dataInputStream = CacheFileUtils.createInputStreamForCompressedPart(
          rowCacheFile, inputStream, "TimeSeriesTableCache", "4.38", databaseCreationTime, rowCacheSizeAfterLastCompact)) {
        // The first compressedRowCount rows are in the compressed part; ensureEndReached then
        // requires that part to hold no trailing data.
        for (int i = 0; i < compressedRowCount; i++) {
          validated = scanCachedRow(scanCallBack, someLocalIntIds, dataInputStream, groups, validated);
        }
        IOUtils.ensureEndReached(rowCacheFile, dataInputStream);

      }
      // The uncompressed part is read from the same underlying stream and holds the remaining rows
      // up to cachedRowsCount.
      try (FastDataInputStream dataInputStream = CacheFileUtils.createInputStreamForUncompressedPart(inputStream)) {
        for (int i = compressedRowCount; i < cachedRowsCount; i++) {
          validated = scanCachedRow(scanCallBack, someLocalIntIds, dataInputStream, groups, validated);
        }
        IOUtils.ensureEndReached(rowCacheFile, dataInputStream);
      }
    }
  }

  /**
   * Row layout: int localIntId, int group index, int period index, a long start time only for
   * EXTERNAL_FORECASTING groups, then one byte; the reads must follow the order used when writing.
   * Validation runs on sampled ids only until it first succeeds, and the flag is returned so the
   * caller can carry it to the next row.
   */
  private boolean scanCachedRow(InternalScanCallBack scanCallBack, IntSet someLocalIntIds, FastDataInputStream dataInputStream, TimeSeriesGroup[] groups, boolean validated) throws Exception {
    int localIntId = dataInputStream.readInt();
    TimeSeriesGroup timeSeriesGroup = readGroup(dataInputStream, groups);
    int periodIndex = dataInputStream.readInt();
    Period period = uniquePeriods.get(periodIndex);
    boolean externalForecast = timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;
    // Rows of other types store no start time and get Long.MIN_VALUE.
    long externalForecastingStartTime =  externalForecast ? dataInputStream.readLong() : Long.MIN_VALUE;
    byte creatorTaskRunByteHashCode = dataInputStream.readByte();
    if (!validated && someLocalIntIds != null && someLocalIntIds.contains(localIntId)) {
      validated = validate(localIntId, timeSeriesGroup, period);
    }
    scanCallBack.found(localIntId, timeSeriesGroup, period, externalForecastingStartTime, creatorTaskRunByteHashCode, null);
    return validated;
  }

  /**
   * Throws IOException for an index outside the array, including the index in the message, and
   * also for an index whose slot is null.
   */
  private static TimeSeriesGroup readGroup(FastDataInputStream dataInputStream, TimeSeriesGroup[] groups) throws IOException {
    int index = dataInputStream.readInt();
    if (0 <= index && index < groups.length) {
      TimeSeriesGroup res = groups[index];
      if (res != null) {
        return res;
      }
      throw new IOException("Invalid reference to time series group");
    }
    throw new IOException("Invalid reference to time series group " + index);
  }
}

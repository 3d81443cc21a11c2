/*
 * Reads and writes time series blobs in a database TimeSeries table as a TimeSeriesBlobsStorage.
 * On the read path, loadBytes checks its arguments and serves what it can from the caches through
 * loadBytesFromCache. It loads the rest in local int id order through blob handles or the table,
 * then marks as deleted any of those still needing a load. On the write path, setParameters binds
 * one blob's columns to a named-parameter statement, and readGeneratedLocalIntIdForSingleTaskRunId
 * reads back the database-generated local int ids and maps each temporary id to its generated id.
 * Shared state includes the bytesRead counter, the eventDispatchRequestRunning flag that can cut
 * loading short, and maxScannedLocalIntId, which new ids must exceed.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntIntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {

    private static final Logger log = Logger.getLogger(TimeSeriesTable.class);
    /**
     * Substituted in setParameters for empty packed bytes, so the blob column always receives at
     * least one byte; the assert there allows empty bytes only for singular groups.
     */
    private static final byte[] SINGLE_BYTE_DUMMY_BLOB = new byte[1];

    /**
     * Total bytes read through blob handle streams, added to by the stream wrapper in
     * loadBytesFromBlobHandle; AtomicLong lets concurrent readers add without a lock.
     */
    private final AtomicLong bytesRead = new AtomicLong(0L);
    /**
     * Accumulated wall time of loadBytesFromCache calls, measured over whole batches including
     * cache misses.
     */
    private long loadedCacheFileNanos = 0;
    private final TimeSeriesGroups timeSeriesGroups;
    /**
     * Sum of blob sizes for which markBytesLoaded returned true in loadBytesFromBlobHandle.
     */
    private long reloadedBytes = 0;
    private final ExtendedDataSource dataSource;
    /**
     * When false, setParameters leaves the blobSize column unbound.
     */
    private final boolean blobSizeColumnExists;
    /**
     * Checked after each blob in loadBytesFromBlobHandles; when set and the loader is not on the
     * event dispatch thread, loading stops and returns false.
     */
    private volatile boolean eventDispatchRequestRunning = false;
    /**
     * While true, loadBytes reads from the table even if the data source supports blob handles.
     */
    private boolean rollingBarrelRunning = false;
    /**
     * Starts at -1; readGeneratedLocalIntIdForSingleTaskRunId throws for any generated id not
     * above this value.
     */
    private volatile int maxScannedLocalIntId = -1;
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    /**
     * Cleared together with the cache file whenever a cached read fails with an IOException.
     */
    private final Cache<Integer, byte[][]> bytesMemoryCache;
    private boolean closed;
    /**
     * Backs getInternalPeriod, getPeriodsCount and getPeriodsMemUsage, which read it without a
     * null check.
     */
    private volatile UniqueList<Period> uniquePeriods = null;
    /**
     * loadBytes throws IllegalStateException until this is true.
     */
    private boolean initialScanFinished = false;
    /**
     * Per-group row counters indexed by TimeSeriesGroup.getIndex(), grown on demand by
     * incrementRowCacheCounts; cachedRowsCount holds their total.
     */
    private int[] rowCacheCounts = IntArrayUtils.EMPTY_ARRAY;
    private int cachedRowsCount = 0;
    private boolean cacheChanged = false;

    /**
     * Matches database rows of one task run and local available time to the given blobs by blob id
     * and stores temporary id to generated id pairs in newLocalIntIds. Each row is checked for a
     * missing, negative, repeated or too small id before matching. The task run id comes from the
     * first blob, so all blobs must share its descriptor and ensemble partition, as the asserts
     * require.
     */
    private void readGeneratedLocalIntIdForSingleTaskRunId(ExtendedConnection connection, TimeSeriesBlob[] blobs,
                                                           long localAvailableTime, IntIntMap newLocalIntIds) throws SQLException {
        TimeSeriesBlob firstBlob = blobs[0];
        SystemActivityDescriptor systemActivityDescriptor = firstBlob.getSystemActivityDescriptor();
        String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(firstBlob.getSystemActivityDescriptor().getId(), firstBlob.getEnsemblePartition(), firstBlob.getSystemActivityDescriptor().getEnsemblePartitionCount());
        // sort time series blobs by their ids
        TimeSeriesBlob[] sortedBlobs = ObjectArrayUtils.copy(blobs, new TimeSeriesBlob[blobs.length]);
        // Sorting by blob id makes blobIds ascending, which Arrays.binarySearch below requires.
        SortUtils.sort(sortedBlobs, new TimeSeriesBlob[blobs.length], TimeSeriesBlob.BLOB_ID_COMPARATOR);
        int[] blobIds = TimeSeriesBlob.getBlobIds(sortedBlobs);

        // retrieve generated ids together with blobIds from database
        try (ExtendedPreparedStatement statement = connection.prepareStatement("SELECT blobId, localIntId FROM TimeSeries WHERE localAvailableTime=? AND creatorTaskRunId=?")) {
            statement.setTimestamp("localAvailableTime", localAvailableTime);
            statement.setString("creatorTaskRunId", decoratedTaskRunId);
            try (ExtendedResultSet resultSet = statement.executeQuery()) {
                int lastLocalIntId = -1;
                while (resultSet.next()) {
                    // blobId is a text column; a non-numeric value fails with
                    // NumberFormatException.
                    int blobId = Integer.parseInt(resultSet.getString("blobId"));
                    int localIntId = resultSet.getInt("localIntId");
                    // getInt returns 0 for SQL NULL, so wasNull is the only way to detect a
                    // missing id.
                    if (resultSet.wasNull()) {
                        throw new SQLException("Local int id not generated, trigger in database is missing");
                    }
                    if (localIntId < 0) {
                        throw new SQLException("Negative local int id generated, trigger in database is missing");
                    }
                    // Only compares with the last matched row, so it catches adjacent repeats such
                    // as 57 followed by 57.
                    if (lastLocalIntId != -1 && localIntId == lastLocalIntId) {
                        throw new SQLException("Duplicate local int id generated " + localIntId + ", trigger in database is missing");
                    }
                    // Generated ids must lie above everything already scanned; with
                    // maxScannedLocalIntId 1000, an id of 1000 is rejected.
                    if (localIntId <= maxScannedLocalIntId) {
                        throw new SQLException("Non ascending local int id " + localIntId + " generated, max scanned local int id " + maxScannedLocalIntId);
                    }

                    // A negative index means the row belongs to a blob of the same task run and
                    // time that is not in this batch.
                    int index = Arrays.binarySearch(blobIds, blobId);
                    if (index < 0) {
                        continue;
                    }
                    // we are interested in this id
                    TimeSeriesBlob blob = sortedBlobs[index];
                    assert blob.getSystemActivityDescriptor() == systemActivityDescriptor;
                    assert blob.getBlobId() == blobId;
                    assert blob.getLocalIntId() <= -2;
                    assert blob.getEnsemblePartition() == firstBlob.getEnsemblePartition();
                    // The -1 default makes put return -1 for a new key, so the assert confirms no
                    // temporary id is mapped twice.
                    int existing = newLocalIntIds.put(blob.getLocalIntId(), localIntId, -1);
                    assert existing == -1;
                    lastLocalIntId = localIntId;
                }
            }
        }
    }

    /**
     * Reads every localIntId in the inclusive range and throws on the first value seen twice; the
     * set is sized to the range width, e.g. 100 to 149 gives 50.
     */
    private static void checkForDuplicateLocalIntIds(ExtendedConnection connection, int minLocalIntId, int maxLocalIntId) throws SQLException {
        IntSet intSet = new IntSet(maxLocalIntId - minLocalIntId + 1);
        // retrieve generated ids
        try (ExtendedPreparedStatement statement = connection.prepareStatement("SELECT localIntId FROM TimeSeries WHERE localIntId BETWEEN ? AND ?")) {
            statement.setInt(1, minLocalIntId);
            statement.setInt(2, maxLocalIntId);
            try (ExtendedResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    int localIntId = resultSet.getInt("localIntId");
                    boolean successful = intSet.add(localIntId);
                    if (!successful) {
                        throw new SQLException("Non unique local int id generated " + localIntId);
                    }
                }
            }
        }
    }

    /**
     * Binds one blob's values to the statement's named parameters. Sentinel values become SQL
     * NULL: no modifier, a non external forecasting type, constant flag 100, and NaN max value.
     * localAvailableTime is passed in so a batch can share it, which
     * readGeneratedLocalIntIdForSingleTaskRunId relies on when it matches rows by that time and
     * the task run id.
     */
    private void setParameters(TimeSeriesBlob blob, ExtendedPreparedStatement statement, long localAvailableTime) throws Exception {
        byte[] packedBytes = blob.getPackedBytes();
        assert packedBytes.length > 0 || blob.getTimeSeriesGroup().isSingular();
        if (packedBytes.length == 0) {
            // The stored blob is then one byte long, and blobSize is bound as 1.
            packedBytes = SINGLE_BYTE_DUMMY_BLOB;
        }

        assert blob.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
        assert !blob.getSystemActivityDescriptor().isTemporary();
        assert !blob.isTemporary();
        // Same decoration as in readGeneratedLocalIntIdForSingleTaskRunId, so rows written here
        // are found by that query.
        String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(blob.getSystemActivityDescriptor().getId(), blob.getEnsemblePartition(), blob.getSystemActivityDescriptor().getEnsemblePartitionCount());
        statement.setString("creatorTaskRunId", decoratedTaskRunId);
        statement.setString("blobId", TextUtils.toString(blob.getBlobId()));
        if (blob.getModifierDescriptor() != ModifierDescriptor.NONE) {
            statement.setString("modifierId", TextUtils.toString(blob.getModifierDescriptor().getModifierId()));
        } else {
            statement.setNull("modifierId", Types.VARCHAR);
        }
        final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
        String moduleInstanceId = timeSeriesGroup.getModuleInstanceId();
        // A null module instance id is stored as "none", matching how getParameterIdWithDomains
        // stores a null parameter id.
        statement.setString("moduleInstanceId", moduleInstanceId == null ? "none" : moduleInstanceId);
        statement.setString("parameterId", getParameterIdWithDomains(timeSeriesGroup));
        statement.setString("qualifierSetId", timeSeriesGroup.getQualifierSetIdAsString());

        assert TextUtils.getUtfLen(timeSeriesGroup.getLocationId()) <= 64;
        statement.setString("locationId", timeSeriesGroup.getLocationId());

        statement.setTimestamp("beginTime", blob.getPeriod().getStartTime());
        statement.setTimestamp("endTime", blob.getPeriod().getEndTime());
        statement.setInt("timeSeriesType", timeSeriesGroup.getTimeSeriesType().getIntId());

        statement.setString("ensembleMemberId", EnsembleMemberIdUtils.pack(timeSeriesGroup.getEnsembleMembers()));

        statement.setBlob("blob", packedBytes);
        if (blobSizeColumnExists) {
            statement.setInt("blobSize", packedBytes.length);
        }

        statement.setTimestamp("creationTime", blob.getCreationTime());
        statement.setInt("synchLevel", blob.getSynchLevel());
        statement.setTimestamp("expiryTime", blob.getExpiryTime());
        statement.setTimestamp("localAvailableTime", localAvailableTime);
        statement.setInt("valueType", timeSeriesGroup.getValueType().getIntId());
        statement.setString("timeStepId", timeSeriesGroup.getTimeStepId());
        statement.setString("aggregationPeriod", timeSeriesGroup.getAggregationPeriodId());
        statement.setString("repeatCycleId", timeSeriesGroup.getCycleId());

        if (blob.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
            statement.setTimestamp("externalForecastingStartTime", blob.getExternalForecastingStartTime());
        } else {
            statement.setNull("externalForecastingStartTime", Types.TIMESTAMP);
        }
        // A constant flag of 100 is stored as NULL; any other value is stored as is.
        if (blob.getConstantFlag() == 100) {
            statement.setNull("constantFlag", Types.INTEGER);
        } else {
            statement.setInt("constantFlag", blob.getConstantFlag());
        }
        if (Float.isNaN(blob.getMaxValue())) {
            statement.setNull("maxValue", Types.NUMERIC);
        } else {
            statement.setFloat("maxValue", blob.getMaxValue());
        }
    }

    /**
     * Grows the counts array when the highest group index could fall outside it. For example,
     * length 10 with max index 12 asks for capacity 13. Then it increments the group's count and
     * the total and flags the cache as changed.
     */
    private void incrementRowCacheCounts(TimeSeriesGroup timeSeriesGroup) {
        if (timeSeriesGroups.getMaxIndex() >= rowCacheCounts.length) {
            rowCacheCounts = IntArrayUtils.ensureCapacity(rowCacheCounts, timeSeriesGroups.getMaxIndex() + 1);
        }
        rowCacheCounts[timeSeriesGroup.getIndex()]++;
        cachedRowsCount++;
        cacheChanged = true;
    }

    /**
     * Without domain ids, returns the parameter id or "none" for null. With domain ids, joins them
     * after the main id with '~', turning a null main id into an empty string: "Q" with domains
     * "A" and "B" gives "Q~A~B", and null with "A" gives "~A".
     */
    private static String getParameterIdWithDomains(TimeSeriesGroup timeSeriesGroup) {
        String parameterId = timeSeriesGroup.getParameterId();
        int domainParameterIdCount = timeSeriesGroup.getDomainParameterIdCount();
        if (domainParameterIdCount == 0) {
            if (parameterId == null) {
                return "none";
            }
            return parameterId;
        }
        // composite parameter id
        String[] ids = new String[domainParameterIdCount + 1];
        ids[0] = parameterId == null ? "" : parameterId;
        for (int i = 0; i < domainParameterIdCount; i++) {
            ids[i + 1] = timeSeriesGroup.getDomainParameterId(i);
        }
        return TextUtils.join(ids, '~');
    }

    /**
     * Returns true at once for an empty array; otherwise every blob must be undeleted, downloaded,
     * loadable and in need of a load, or IllegalArgumentException is thrown. In non-blocking mode
     * only the caches are used, and the result reports whether every blob was served from them. A
     * false result from the database path means loading was cut short, and no blob is marked
     * deleted then. Any other exception is converted to DataStoreException.
     */
    @Override
    public boolean loadBytes(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries,
                             boolean nonBlocking, ReentrantLock lock) throws DataStoreException {
        Arguments.require.notNull(blobs).notContainsNull(blobs);
        if (!initialScanFinished) {
            throw new IllegalStateException("initialScan in progress, call first runs.waitForInitialRefresh");
        }
        ensureOpen();
        if (blobs.length == 0)
            return true;
        for (TimeSeriesBlob blob : blobs) {
            if (blob.isDeleted()) {
                throw new IllegalArgumentException("Blob is deleted " + blob);
            }
            if (blob.isDownloadRequired()) {
                throw new IllegalArgumentException("Blob is not downloaded " + blob);
            }
            if (!blob.isLoadable()) {
                throw new IllegalArgumentException("Blob is not loadable " + blob);
            }
            if (!blob.isLoadRequired(timeSeriesQueries)) {
                throw new IllegalArgumentException("Load is not required for " + blob);
            }
        }
        TimeSeriesBlob[] sortedBlobs;
        try {
            // cache
            TimeSeriesBlob[] nonCachedBlobs = loadBytesFromCache(blobs, timeSeriesQueries, lock);
            if (nonBlocking) {
                return nonCachedBlobs.length == 0;
            }
            // Loads the database rows in ascending local int id order.
            sortedBlobs = TimeSeriesBlob.sortByLocalIntId(nonCachedBlobs);
            if (sortedBlobs.length > 0) {
                // load remaining from database one by one
                boolean successful;
                if (dataSource.isBlobHandleSupported() && !rollingBarrelRunning) {
                    // breakOnEdtRequest is false on the event dispatch thread, so a load running
                    // there is never interrupted by the flag.
                    successful = loadBytesFromBlobHandles(sortedBlobs, timeSeriesQueries, !ThreadUtils.isEventDispatchThread(), lock);
                } else {
                    successful = loadBytesFromTable(sortedBlobs, timeSeriesQueries, !ThreadUtils.isEventDispatchThread(), lock);
                }
                if (!successful) {
                    return false;
                }
            }
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        ThreadUtils.checkInterrupted();
        // Only blobs sent to the database are checked; a blob that still needs a load after a
        // completed pass, for example one without a blob handle, is marked deleted.
        for (TimeSeriesBlob blob : sortedBlobs) {
            if (blob.isLoadRequired(timeSeriesQueries)) {
                blob.markDeleted(lock);
            }
        }
        return true;
    }

    /**
     * Returns the blobs not served from cache, in input order, or EMPTY_ARRAY when all were
     * served. An IOException on one blob clears both caches and passes that blob to the database
     * path; blobs already loaded from cache stay loaded.
     */
    private TimeSeriesBlob[] loadBytesFromCache(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries, ReentrantLock lock) throws Exception {
        TimeSeriesBlob[] nonCachedBlobs = null;
        int j = 0;
        final long start = System.nanoTime();
        long checkInterruptedTime = Long.MIN_VALUE;
        for (TimeSeriesBlob blob : blobs) {
            try {
                InputStream inputStream = getCachedBytes(blob);
                if (inputStream == null) {
                    if (nonCachedBlobs == null) {
                        // Allocated at full length only on the first miss, then trimmed to j
                        // entries by resize at the end.
                        nonCachedBlobs = new TimeSeriesBlob[blobs.length];
                    }
                    nonCachedBlobs[j++] = blob;
                } else {
                    blob.loadBytes(inputStream, timeSeriesQueries, lock);
                    checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
                }
            } catch (IOException e) {
                log.error("Can not load blob " + blob.getLocalIntId() + " from cache " + e.getMessage(), e);
                bytesMemoryCache.clear();
                directDatabaseAndArchiveIntegrationCacheFile.clear();
                if (nonCachedBlobs == null) {
                    nonCachedBlobs = new TimeSeriesBlob[blobs.length];
                }
                nonCachedBlobs[j++] = blob;
            }
        }
        loadedCacheFileNanos += System.nanoTime() - start;
        if (j == 0) return TimeSeriesBlob.EMPTY_ARRAY;
        return ObjectArrayUtils.resize(nonCachedBlobs, new TimeSeriesBlob[j]);
    }

    @Override
    public TimeSeriesGroups getTimeSeriesGroups() {
        // Access after close is refused with IllegalStateException.
        if (closed)
            throw new IllegalStateException("closed");
        return timeSeriesGroups;
    }

    @Override
    public Period getInternalPeriod(Period period) {
        return uniquePeriods.get(period);
    }

    @Override
    public int getPeriodsCount() {
        return uniquePeriods.size();
    }

    @Override
    public long getPeriodsMemUsage() {
        // Shallow size of the list plus Period.SHALLOW_SIZE per period; 10 periods add 10 times
        // SHALLOW_SIZE.
        return uniquePeriods.getShallowMemorySize() + (uniquePeriods.size() * Period.SHALLOW_SIZE);
    }

    /**
     * Loads each blob that has a blob handle, over one connection per pass, after
     * updateBlobHandles. The index lives outside the connection loop, so when a
     * SQLRecoverableException reaches the outer catch the loop opens a new connection and resumes
     * at the blob that failed. Any other failure marks that blob as failed, passes it to
     * analyzeBlobCorruption and goes on with the next blob.
     */
    private boolean loadBytesFromBlobHandles(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries, boolean breakOnEdtRequest, ReentrantLock lock) throws Exception {
        updateBlobHandles(blobs);
        long checkInterruptedTime = ThreadUtils.checkInterrupted();
        for (int i = 0; ; ) {
            try (ExtendedConnection connection = dataSource.getConnection()) {
                for (; i < blobs.length; i++) {
                    TimeSeriesBlob blob = blobs[i];
                    // A blob without a handle is left unloaded here, so loadBytes marks it deleted
                    // if it still needs a load.
                    if (blob.getBlobHandle() == -1L) {
                        continue;
                    }
                    checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
                    try {
                        loadBytesFromBlobHandle(blob, timeSeriesQueries, connection, lock);
                    } catch (SQLRecoverableException e) {
                        // Rethrown past the generic handler so the outer catch can retry with a
                        // new connection.
                        throw e;
                    } catch (Exception e) {
                        blob.markLoadFailed();
                        analyzeBlobCorruption(blob, null, null, e, connection, lock);
                    }
                    if (breakOnEdtRequest && eventDispatchRequestRunning) {
                        return false;
                    }
                }
                return true;
            } catch (SQLRecoverableException e) {
                // retry with a new connection, continuing at the current blob
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                }
            }
        }
    }

    /**
     * Opens the blob stream, wraps it to count bytes into bytesRead and passes it through cache,
     * whose returned stream is then parsed into the blob. If the stream cannot be opened, or cache
     * returns null, the blob stays unloaded. A size mismatch between the database blob and
     * blob.getSize() is logged and loading is skipped. SQLRecoverableException is always rethrown
     * for the caller's retry.
     */
    private void loadBytesFromBlobHandle(TimeSeriesBlob blob, TimeSeriesQueries timeSeriesQueries, ExtendedConnection connection, ReentrantLock lock) throws Exception {
        assert !blob.isDownloadRequired();
        assert blob.isLoadable();
        InputStream blobStream;
        try {
            blobStream = new UnsyncBufferedInputStream(connection.getBlobInputStream(blob.getBlobHandle())) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    // Only positive counts are added, so the -1 at end of stream leaves bytesRead
                    // unchanged.
                    int res = super.read(b, off, len);
                    if (res > 0) {
                        bytesRead.addAndGet(res);
                    }
                    return res;
                }
            };
        } catch (SQLRecoverableException e) {
            throw e;
        } catch (Exception e) {
            log.error("Can not open blob " + blob.getLocalIntId() + ' ' + ExceptionUtils.getMessage(e), e);
            return;
        }
        InputStream inputStream;
        // The database stream is closed in finally even if cache throws; the stream it returns is
        // closed on its own below.
        try {
            inputStream = cache(blob, blobStream, true);
        } finally {
            blobStream.close();
        }
        if (inputStream == null) {
            return;
        }
        int blobSize = blob.getSize();
        // reloadedBytes grows when markBytesLoaded reports true, before the size check, so it
        // counts blobs whose load is later skipped.
        if (markBytesLoaded(blob)) {
            reloadedBytes += blobSize;
        }
        try {
            try {
                int realBlobSize = (int) connection.getBlobSize(blob.getBlobHandle());
                if (realBlobSize != blobSize) {
                    log.error("Blob size (" + realBlobSize + ") not equal to size (" + blobSize + ") specified in blobSize column: local int id " + blob.getLocalIntId());
                    return;
                }
                assert !blob.isDownloadRequired();
                try {
                    blob.loadBytes(inputStream, timeSeriesQueries, lock);
                } catch (Exception e) {
                    // Parse failures go to analyzeBlobCorruption; failures of the size query or of
                    // close reach the outer handler and are logged as a corrupt blob.
                    analyzeBlobCorruption(blob, null, null, e, connection, lock);
                }
            } finally {
                inputStream.close();
            }
        } catch (SQLRecoverableException e) {
            throw e;
        } catch (Exception e) {
            String s = "Blob is corrupt: " + blob.getLocalIntId() + ' ' + blob.getTimeSeriesGroup();
            log.error(s + ';' + ExceptionUtils.getMessage(e), e);
        }
    }

}

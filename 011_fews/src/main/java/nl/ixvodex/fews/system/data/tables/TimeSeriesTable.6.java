/*
 * Stores time series blobs in a database table and loads them back, with memory caches and a disk
 * cache file in front of the table. setParameters binds one blob to a write statement: it gzips
 * the packed bytes through compressPackedBytes and binds optional lettered segment columns.
 * loadBytes checks the table state and tries loadBytesFromCache (memory cache, then
 * getCacheFileBytes). It then reads the remaining blobs in row id order, through blob handles or
 * table reads, and marks any blob still needing a load as deleted. getSegment and
 * loadSegmentInBackground serve single lettered segments from a per-letter memory cache, the table
 * and the disk cache file, and the scheduled map keeps a segment from being queued twice.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLRecoverableException;
import java.sql.Types;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobUnsavedSegments;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.GZipInputStreamPool;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    /**
     * Stored instead of an empty blob when the blob column cannot be set to SQL null.
     */
    private static final byte[] SINGLE_BYTE_DUMMY_BLOB = new byte[1];

    private static final Logger log = LogManager.getLogger();

    /**
     * One query per segment letter 'a' to 'z', looked up as segmentId - 'a'.
     */
    private final String[] readSegmentBytesSql = new String[26];
    /**
     * Passed to EnsembleMemberIdUtils.pack when packing ensemble member ids; starts at -1.
     */
    private volatile int maxIdUtfLength = -1;
    /**
     * When false, a blob whose packed ensemble member id is null is stored with "main$0".
     */
    private volatile boolean ensembleMemberIdNullable = false;
    /**
     * Only together with segmentedBlobAndGzSupported does an empty compressed blob get stored as
     * SQL null.
     */
    private volatile boolean blobNullable = false;
    /**
     * SQL type used when binding null to the blob column and to unused segment parameters.
     */
    private volatile int azColumnType = -1;
    /**
     * Enables gzip in compressPackedBytes and the binding of blobGZipCompressionRatio; when false
     * blobs are stored uncompressed.
     */
    private volatile boolean segmentedBlobAndGzSupported = false;
    /**
     * Adds up the elapsed time of loadBytesFromCache calls that leave at least one blob uncached.
     */
    private long loadedCacheFileNanos = 0;

    /**
     * Contains ids of blobs, that are requested but not found in the tables.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();
    /**
     * SQL type used to bind null modifierId for blobs with ModifierDescriptor.NONE.
     */
    private final int modifierIdSqlType;
    /**
     * Set of distinct periods used to hand out one shared instance per equal period; starts null,
     * and the period methods below dereference it.
     */
    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = null;
    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;
    /**
     * While true, loadBytes reads from the table instead of through blob handles.
     */
    private boolean rollingBarrelRunning = false;
    private final ExtendedDataSource dataSource;
    /**
     * Runs the tasks queued by loadSegmentInBackground.
     */
    private final ThreadPoolExecutor readSegmentsInBackgroundExecutorService;
    /**
     * While true, interruptible loads stop after the current blob and return false.
     */
    private volatile boolean eventDispatchRequestRunning = false;
    /**
     * loadBytes throws IllegalStateException until this is true.
     */
    private boolean initialScanFinished = false;
    /**
     * Disk cache for blobs and segments; it is cleared as a whole when reading or saving fails.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    /**
     * Packed blob bytes by row id.
     */
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    /**
     * One segment cache per letter, indexed by segmentId - 'a'; each is synchronized on
     * separately.
     */
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;
    /**
     * Row id and segment letter pairs already queued for background loading; a put returning null
     * marks the first request.
     */
    private final ConcurrentHashMap<CompoundKey<Long, Character>, Boolean> scheduled = new ConcurrentHashMap<CompoundKey<Long, Character>, Boolean>();
    /**
     * Checked by background tasks and by the group and ensemble getters.
     */
    private volatile boolean closed = false;
    /**
     * Row count per time series group index, grown on demand in incrementRowIndexCounts.
     */
    private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);
    private final AtomicInteger indexedRowsCount = new AtomicInteger();
    /**
     * Shared by setParameters for blob and segment compression, so a stream it returns is only
     * valid until the next compression.
     */
    private final ReusableGZipOutputStream reusableGZipOutputStream;
    /**
     * Supplies gzip readers for threads that are not a LoadSegmentThread.
     */
    private final GZipInputStreamPool gZipInputStreamPool;

    /**
     * Binds every named column of one blob to stat, and the segment parameters when segs or
     * segCount call for them. When segs is given, segment info is prefixed into the blob bytes
     * before packing.
     */
    private void setParameters(TimeSeriesBlob blob, TimeSeriesBlobUnsavedSegments segs, int segCount, ExtendedPreparedStatement stat) throws Exception {
        // Convert segment sequences into bytes (prefix bytes)
        if (segs != null)
            blob.prefixBytesWithSegmentInfoWhenNotAlreadyDone(segs);

        // Pack bytes
        byte[][] packedBytes = blob.getPackedBytes();
        // Packed bytes may be empty only for a singular group with exactly one ensemble member.
        assert packedBytes.length > 0 || blob.getTimeSeriesGroup().isSingular() && blob.getEnsembleMembers().size() == 1;
        assert blob.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
        assert !blob.getSystemActivityDescriptor().isTemporary();
        assert !blob.isTemporary();

        // The creator id carries the partition decoration; taskRunId gets the same value unless
        // the blob has TaskRunDescriptor.NONE, in which case it is null.
        String creatorTaskRunId = TaskRunIdDecorationUtils.decorate(blob.getSystemActivityDescriptor().getId(), blob.getPartition(), blob.getSystemActivityDescriptor().getPartitionCount());
        stat.setString("creatorTaskRunId", creatorTaskRunId);
        stat.setString("taskRunId", blob.getTaskRunDescriptor() == TaskRunDescriptor.NONE ? null : creatorTaskRunId);
        stat.setInt("blobId", blob.getBlobId());
        if (blob.getModifierDescriptor() == ModifierDescriptor.NONE)
            stat.setNull("modifierId", modifierIdSqlType);
        else
            stat.setInt("modifierId", blob.getModifierDescriptor().getModifierId());

        TimeSeriesGroup tsg = blob.getTimeSeriesGroup();
        String moduleInstanceId = blob.getModuleInstanceId();
        // A null module instance id is stored as "none".
        stat.setString("moduleInstanceId", moduleInstanceId == null ? "none" : moduleInstanceId);
        stat.setString("parameterId", getParameterIdWithDomains(tsg));
        stat.setString("qualifierSetId", tsg.getQualifierSetIdAsString());
        stat.setString("locationId", tsg.getLocationId());
        stat.setTimestamp("beginTime", blob.getPeriod().getStartTime());
        stat.setTimestamp("endTime", blob.getPeriod().getEndTime());
        stat.setInt("timeSeriesType", tsg.getTimeSeriesType().getIntId());
        // A null packed ensemble id is replaced by "main$0" unless the column accepts null.
        stat.setString("ensembleMemberId", TextUtils.defaultIfNull(
                EnsembleMemberIdUtils.pack(blob.getEnsembleMembers(), maxIdUtfLength),
                ensembleMemberIdNullable ? null : "main$0"));

        // The returned stream may hold the raw packed bytes when gzip did not gain enough.
        ChunkedByteArrayInputStream packedBytesStream = compressPackedBytes(segmentedBlobAndGzSupported, packedBytes, reusableGZipOutputStream);
        long uncompressedBytesSize = ByteArrayUtils.countElements(packedBytes);
        // Percentage saved by compression, truncated: 1000 raw bytes gzipped to 300 give 100 - 30
        // = 70; raw bytes returned unchanged give 0. Zero input skips the division and yields 0.
        byte blobGZipCompressionRatio = uncompressedBytesSize == 0 ? (byte) 0 :
                (byte) (100 - packedBytesStream.size() * 100 / uncompressedBytesSize);

        // An empty result becomes SQL null only when both nullable and gzip support hold;
        // otherwise the single dummy byte is written ungzipped.
        if (packedBytesStream.size() == 0 && blobNullable && segmentedBlobAndGzSupported)
            stat.setNull("blob", azColumnType);
        else if (packedBytesStream.size() == 0) {
            // store a non-empty single byte blob instead of an empty one, without gzipping
            stat.setBlob("blob", SINGLE_BYTE_DUMMY_BLOB);
        } else
            stat.setBinaryStream("blob", packedBytesStream);

        // The ratio is always kept on the blob but only written when the column exists.
        blob.setBlobGZipCompressionRatio(blobGZipCompressionRatio);
        if (segmentedBlobAndGzSupported)
            stat.setByte("blobGZipCompressionRatio", blobGZipCompressionRatio);

        stat.setInt("synchLevel", blob.getSynchLevel());
        stat.setTimestamp("expiryTime", blob.getExpiryTime());
        stat.setInt("valueType", tsg.getValueType().getIntId());
        stat.setString("timeStepId", tsg.getEncodedTimeStep());
        stat.setString("aggregationPeriod", tsg.getEncodedAggregationPeriod());
        stat.setString("repeatCycleId", tsg.getEncodedCycle());
        // The forecast start is null for types without an external forecast time, and for modifier
        // groups whose start is Long.MIN_VALUE.
        if (!blob.getTimeSeriesGroup().getTimeSeriesType().hasExternalForecastTime() || blob.getTimeSeriesGroup().isModifier() && blob.getExternalForecastingStartTime() == Long.MIN_VALUE)
            stat.setNull("externalForecastingStartTime", Types.TIMESTAMP);
        else
            stat.setTimestamp("externalForecastingStartTime", blob.getExternalForecastingStartTime());

        // A constant flag of 100 is stored as null.
        if (blob.getConstantFlag() == 100)
            stat.setNull("constantFlag", Types.INTEGER);
        else
            stat.setInt("constantFlag", blob.getConstantFlag());

        // A NaN maximum is stored as null.
        if (Float.isNaN(blob.getMaxValue()))
            stat.setNull("maxValue", Types.NUMERIC);
        else
            stat.setFloat("maxValue", blob.getMaxValue());

        //No segments defined
        if (segs == null && segCount == 0)
            return;

        // Set AZ segment
        assert segCount > 0;
        // Segment streams are bound by position from the parameter named "a", so the parameters
        // for later letters must follow it in order.
        int azParamIndex = stat.findParameter("a");

        // s carries over between the two loops: real segments are bound first and the rest, up to
        // segCount, are set to null. For example, segCount 3 with one segment binds a and nulls
        // the next two.
        int s = 0;
        if (segs == null) {
            // With segCount above zero but no segments, every segment parameter becomes null and
            // the ratio is 0.
            stat.setByte("azGZipCompressionRatio", (byte) 0);
        } else {
            InputStream[] sequenceBlob = segs.compressSegments(reusableGZipOutputStream);

            int segmentCount = segs.getSegmentCount();
            for (; s < segmentCount; s++)
                stat.setBinaryStream(azParamIndex + s, sequenceBlob[s]);
            blob.setAverageSegmentsGZipCompressionRatio(segs.getAverageGZIPCompressionRatio());
            stat.setByte("azGZipCompressionRatio", segs.getAverageGZIPCompressionRatio());
        }

        for (; s < segCount; s++)
            stat.setNull(azParamIndex + s, azColumnType);
    }

    /**
     * Return uncompressed data when less than 15 percent gain resulted from packing.
     * WARNING: ChunkedByteArrayInputStream only valid until next call to this method as it uses the given reusableOutputStream as internal buffer.
     */
    @SuppressWarnings("hiding")
    public static ChunkedByteArrayInputStream compressPackedBytes(boolean segmentedBlobAndGzSupported, byte[][] packedBytes, ReusableGZipOutputStream reusableGZipOutputStream) throws IOException {
        long uncompressedBytesSize = ByteArrayUtils.countElements(packedBytes);
        // Inputs of 100 bytes or less, or without gzip support, are never compressed.
        if (uncompressedBytesSize > 100 && segmentedBlobAndGzSupported) {
            ChunkedByteArrayInputStream packedBytesStream = IOUtils.toGzipBytes(packedBytes, reusableGZipOutputStream);
            // Gzip must save more than 100 bytes and leave at most 85 percent of the size. For
            // 1000 bytes, 860 gives 86 and the raw bytes are used; 850 gives 85 and the gzip
            // stream is kept.
            if (packedBytesStream.size() > uncompressedBytesSize - 100)
                return new ChunkedByteArrayInputStream(packedBytes);

            if (packedBytesStream.size() * 100 / uncompressedBytesSize > 85)
                return new ChunkedByteArrayInputStream(packedBytes);

            return packedBytesStream;
        } else
            return new ChunkedByteArrayInputStream(packedBytes);
    }

    /**
     * The array is grown to the largest group index first so the increment stays in range.
     */
    private void incrementRowIndexCounts(TimeSeriesGroup group) {
        rowIndexCounts.ensureLength(timeSeriesGroups.getMaxIndex() + 1);
        rowIndexCounts.increment(group.getIndex());
        indexedRowsCount.getAndIncrement();
    }

    /**
     * Joins the parameter id and its domain parameter ids with '~'. For example "P" with domains
     * "X" and "Y" gives "P~X~Y", a null id with those domains gives "~X~Y", and a null id without
     * domains gives "none".
     */
    private static String getParameterIdWithDomains(TimeSeriesGroup tsg) {
        String parameterId = tsg.getParameterId();
        int domainCount = tsg.getDomainParameterIdCount();
        if (domainCount == 0)
            return parameterId == null ? "none" : parameterId;

        String[] sourceParameterIds = Clasz.strings.newArray(domainCount + 1);
        sourceParameterIds[0] = parameterId == null ? "" : parameterId;
        for (int i = 0; i < domainCount; i++)
            sourceParameterIds[i + 1] = tsg.getDomainParameterId(i);

        return TextUtils.join(sourceParameterIds, '~');
    }

    /**
     * Loads bytes for blobs that need them, from the caches first and then from the table. Returns
     * true when every blob was served or marked deleted. It returns false in cacheOnly mode if any
     * blob missed the caches, or when a table load stopped for an event dispatch request. Throws
     * if a blob does not need loading or the initial scan is unfinished.
     */
    public boolean loadBytes(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, boolean cacheOnly, AutoLock lock)
            throws Exception {
        // Check parameters
        Arguments.require.notNull(blobs) //
                .notContainsNull(blobs) //
                .isTrueForEach(TimeSeriesBlob::isLoadable, blobs);

        for (TimeSeriesBlob blob : blobs) {
            if (!blob.isLoadRequired(queries))
                throw new IllegalArgumentException(String.format("Load is not required for %s", blob));
        }

        // Check table open state
        if (!initialScanFinished)
            throw new IllegalStateException(
                    "initialScan in progress, call first runs.waitForInitialRefresh");
        ensureOpen();

        // If no blobs, return
        if (blobs.length == 0)
            return true;

        // Load blobs from cache
        TimeSeriesBlob[] uncachedBlobs = loadBytesFromCache(blobs, queries, lock);
        // In cacheOnly mode nothing is read from the table or marked deleted.
        if (cacheOnly)
            return uncachedBlobs.length == 0;

        // Sort in the order that blobs appear in tables
        uncachedBlobs = TimeSeriesBlob.sortByRowId(uncachedBlobs);

        // Load remaining blobs from table
        if (uncachedBlobs.length > 0) {
            boolean success;
            // Loads running off the event dispatch thread are interruptible and may return false
            // early.
            if (dataSource.getLocal().isBlobHandleSupported() && !rollingBarrelRunning) {
                success = loadBytesFromBlobHandles(uncachedBlobs, queries, !ThreadUtils.isEventDispatchThread(), lock);
            } else {
                success = loadBytesFromTable(uncachedBlobs, queries, !ThreadUtils.isEventDispatchThread(), lock);
            }
            if (!success)
                return false;
        }

        ThreadUtils.checkInterrupted();

        // Mark all blobs as deleted which could not be loaded
        for (TimeSeriesBlob blob : uncachedBlobs) {
            if (blob.isLoadRequired(queries))
                blob.markDeleted(lock);
        }

        return true;
    }

    /**
     * Returns the blobs neither cache could supply, leaving out temporary blobs; a blob whose
     * cache read threw IOException is returned too.
     */
    private TimeSeriesBlob[] loadBytesFromCache(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, AutoLock lock)
            throws Exception {
        TimeSeriesBlob[] uncachedBlobs = null;
        int count = 0;

        // Load blobs from caches
        ElapsedTime et = ElapsedTime.start();
        // Single-element out parameter that the memory cache fills with its current clear count.
        int[] cacheClearCount = new int[1];
        for (TimeSeriesBlob blob : blobs) {
            try {
                // Check interrupted after each blob
                ThreadUtils.checkInterrupted();
                // Search in memory cache
                byte[][] bytes = bytesMemoryCache.get(blob.getRowId(), cacheClearCount);
                if (bytes != null) {
                    // The blob's currently loaded sizes are added back to the cache's account
                    // under its old clear count. After loading, the new sizes are subtracted under
                    // the count just returned.
                    bytesMemoryCache.addMemorySize(blob.getCacheClearCount(), +blob.getLoadedSubBlobsMemorySize() + blob.getLoadedHeaderMemorySize());
                    blob.loadBytes(new ChunkedByteArrayInputStream(bytes), queries, cacheClearCount[0], false, lock);
                    bytesMemoryCache.addMemorySize(cacheClearCount[0], -blob.getLoadedSubBlobsMemorySize() - blob.getLoadedHeaderMemorySize());
                    continue;
                }

                // Search for blob on disk cache
                try (InputStream bis = getCacheFileBytes(blob)) {
                    if (bis != null) {
                        // Load from cache
                        blob.loadBytes(bis, TimeSeriesQueries.ALL, -1, true, lock);

                        // Add blob to memory cache
                        bytes = blob.getPackedBytes();
                        bytesMemoryCache.cache(blob.getRowId(), bytes, MemorySizeUtils.sizeOf(bytes), cacheClearCount);
                        blob.unloadUnwanted(queries);
                        blob.setCacheClearCount(cacheClearCount[0]);
                        bytesMemoryCache.addMemorySize(cacheClearCount[0], -blob.getLoadedSubBlobsMemorySize() - blob.getLoadedHeaderMemorySize());
                        continue;
                    }
                } // autoclose

                // Temporary blobs are not read from table
                if (!blob.isTemporary() && !blob.getSystemActivityDescriptor().isTemporary()) {
                    if (uncachedBlobs == null)
                        uncachedBlobs = new TimeSeriesBlob[blobs.length];
                    uncachedBlobs[count++] = blob;
                }
            } catch (IOException e) {
                log.error("Can not load blob %d from cache %s", blob.getRowId(), e);
                bytesMemoryCache.clear();
                directDatabaseAndArchiveIntegrationCacheFile.clear();
                if (uncachedBlobs == null)
                    uncachedBlobs = new TimeSeriesBlob[blobs.length];
                uncachedBlobs[count++] = blob;
            }
        }

        // An empty result returns early, so its elapsed time is not added.
        if (count == 0)
            return (TimeSeriesBlob[]) TimeSeriesBlob.clasz.emptyArray();

        // Return uncached blobs
        loadedCacheFileNanos += et.toNanos();
        return (TimeSeriesBlob[]) TimeSeriesBlob.clasz.resizeArray(uncachedBlobs, count);
    }

    /**
     * Returns a segment from the per-letter cache, then from the table, caching it in memory and,
     * unless the database is embedded, in the disk file. fromCacheOnly gives an empty array on a
     * miss, while null means the row is known missing or the table had no segment. segmentId must
     * be 'a' to 'z'.
     */
    public byte[][] getSegment(SystemActivityDescriptor systemActivityDescriptor, boolean isEnsembleBlob, long rowId, char segmentId, int sequenceNumber,
            byte gzCompressed, boolean fromCacheOnly) throws Exception {
        byte[][] segment;
        segment = getCachedSegment(systemActivityDescriptor, isEnsembleBlob, rowId, segmentId, sequenceNumber);
        if (segment != null) {
            return segment;
        }

        if (fromCacheOnly) {
            return Clasz.byteArrays.emptyArray();
        }

        // Search in table
        synchronized (missingBlobs) {
            if (missingBlobs.contains(rowId)) {
                return null;// return if this rowId is known to be non-existant
            }
        }
        segment = readBytesSegmentFromTable(rowId, segmentId, sequenceNumber, gzCompressed);
        if (segment == null)
            return null;

        // Cache in memory
        LongKeyCache<byte[][]> memCache = bytesSegmentsMemoryCache[segmentId - 'a'];
        synchronized (memCache) {
            memCache.cache(rowId, segment, MemorySizeUtils.sizeOf(segment));
        }
        if (dataSource.getLocal().isEmbedded()) {
            return segment; // embedded databases: don't save to disk cache
        }
        // A failed disk save clears the disk cache, but the segment is still returned.
        try {
            directDatabaseAndArchiveIntegrationCacheFile.saveSegment(rowId, segmentId, segment);
        } catch (DataStoreException e) {
            log.error(e);
            directDatabaseAndArchiveIntegrationCacheFile.clear();
        }

        return segment;
    }

    /**
     * Queues getSegment on the background executor unless the segment is already cached or its
     * pair is already in scheduled.
     */
    public void loadSegmentInBackground(SystemActivityDescriptor systemActivityDescriptor, boolean isEnsembleBlob, long rowId, char segmentId, int sequenceNumber,
            byte gzCompressed) {
        LongKeyCache<byte[][]> memCache = bytesSegmentsMemoryCache[segmentId - 'a'];
        synchronized (memCache) {
            byte[][] segment = memCache.get(rowId);
            if (segment != null) {
                return; // already cached
            }
        }
        if (scheduled.put(new CompoundKey<Long, Character>(rowId, segmentId), Boolean.TRUE) == null) {
            readSegmentsInBackgroundExecutorService.execute(() -> {
                // Tasks that start after close do nothing.
                if (closed) {
                    return;
                }
                try {
                    getSegment(systemActivityDescriptor, isEnsembleBlob, rowId, segmentId, sequenceNumber, gzCompressed, false);
                } catch (Exception e) {
                    if (closed) {
                        return; // errors after close are not logged
                    }
                    log.error(e);
                }
            });
        }
    }

    /**
     * Picks the query for the segment letter and runs the read through the data source's
     * tryExecute, which passes it a connection.
     */
    private byte[][] readBytesSegmentFromTable(long rowId, char segmentId, int sequenceNumber, byte gzCompressed)
            throws Exception {
        String sql = readSegmentBytesSql[segmentId - 'a'];
        CompoundKey<Long, Character> scheduledKey = new CompoundKey<Long, Character>(rowId, segmentId);
        return dataSource.tryExecute(connection -> readBytesSegmentFromConnection(scheduledKey, segmentId, rowId, sequenceNumber, sql, gzCompressed, connection));
    }

    /**
     * Gzip is used when the flag is set or the stream is detected as gzip. A LoadSegmentThread
     * reuses its own reader, and other threads borrow one from the pool.
     */
    private InputStream getSegmentInputStream(byte gzCompressed, BlobInputStream is) throws IOException {
        if (gzCompressed != 0 || IOUtils.isGZipStream(is)) {
            final Thread thread = Thread.currentThread();
            if (thread instanceof LoadSegmentThread) {
                ReusableGZipInputStream rgzis = ((LoadSegmentThread) thread).reusableGZipInputStream;
                rgzis.setInputStream(is);
                return rgzis;
            } else {
                return gZipInputStreamPool.get(is);
            }
        } else {
            return is;
        }
    }

    /**
     * When closed, the interrupted flag is restored and checkInterrupted runs before
     * IllegalStateException is thrown, so an interrupted caller gets the interruption.
     */
    @Override
    public TimeSeriesGroups getTimeSeriesGroups() {
        if (closed) { // restore the interrupted flag and fail when closed
            ThreadUtils.restoreInterrupt();
            ThreadUtils.checkInterrupted();
            throw new IllegalStateException("closed");
        }
        return timeSeriesGroups;
    }

    @Override
    public Ensembles getEnsembles() {
        if (closed) { // restore the interrupted flag and fail when closed
            ThreadUtils.restoreInterrupt();
            ThreadUtils.checkInterrupted();
            throw new IllegalStateException("closed");
        }
        return ensembles;
    }

    /**
     * Returns the stored Period equal to the argument, so equal periods share one instance.
     */
    public Period getInternalPeriod(Period period) {
        return uniquePeriods.getEqualValue(period);
    }

    public int getPeriodsCount() {
        return uniquePeriods.size();
    }

    /**
     * Estimate: the set's own shallow size plus one Period shallow size per element.
     */
    public long getPeriodsMemUsage() {
        return uniquePeriods.getShallowMemorySize() +
                uniquePeriods.size() * Period.clasz.getShallowMemorySize();
    }

    /**
     * Refreshes blob handles, then reads each blob through its handle on one connection. i
     * survives the retry loop, so after a SQLRecoverableException a new connection resumes at the
     * failed blob; the loop keeps retrying. Blobs with handle -1 are skipped and stay unloaded.
     * Other failures mark the blob failed and pass it to analyzeBlobCorruption.
     */
    private boolean loadBytesFromBlobHandles(TimeSeriesBlob[] blobs, TimeSeriesQueries queries, boolean interruptible, AutoLock lock)
            throws Exception {
        updateBlobHandles(blobs, interruptible);
        ThreadUtils.checkInterrupted();
        for (int i = 0; ; ) {
            try {
                try (ExtendedConnection connection = dataSource.getLocal().getConnection()) {
                    for (; i < blobs.length; i++) {
                        TimeSeriesBlob blob = blobs[i];
                        if (blob.getBlobHandle() == -1L)
                            continue;

                        ThreadUtils.checkInterrupted();
                        try {
                            loadBytesFromBlobHandle(blob, queries, connection, lock);
                        } catch (SQLRecoverableException e) {
                            throw e; // retry with a new connection
                        } catch (Exception e) {
                            blob.markLoadFailed();
                            analyzeBlobCorruption(blob, null, null, null, e, connection, lock);
                        }
                        if (interruptible && eventDispatchRequestRunning) {
                            return false;
                        }
                    }
                    return true;
                }
            } catch (SQLRecoverableException e) {
                if (interruptible && eventDispatchRequestRunning) {
                    return false;
                }
                log.debug("Retry on SQLRecoverableException %s", e.getMessage());
            }
        }
    }

}

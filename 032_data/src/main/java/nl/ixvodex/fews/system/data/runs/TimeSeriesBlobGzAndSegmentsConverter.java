/*
 * Converts stored time series blobs into a gzip-compressed main blob plus up to three segment
 * columns (a, b, c) of the TimeSeries table. covertAllBlobs scans every indexed blob and hands
 * each row to convertBlob, which loads it, re-marshals coverage arrays into a main byte array plus
 * segments, and submits the compression to a pool of four CompressThreads, each with its own
 * reusable gzip stream. Finished results are gathered in batches and written by
 * writePendingConvertBlobs as batched UPDATEs that also store compression ratios, which later
 * scans use to skip rows already converted. close stops the pool.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.tables.TimeSeriesTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.BytesSegmentResourceWrapper;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.ExtendedThreadGroup;
import nl.ixvodex.util.MemoryBytesSegmentsOutput;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesBlobGzAndSegmentsConverter implements AutoCloseable {

    private static final Logger log = LogManager.getLogger();

    private final DataStore dataStore;
    /**
     * Sum of original blob sizes for every row that passed the skip checks, compared with
     * newByteCount in the final log message.
     */
    private long oldByteCount = 0;
    /**
     * Atomic because compressBlob adds to it on the pool threads.
     */
    private final AtomicLong newByteCount = new AtomicLong(0);

    /**
     * rowCount and currentRow only feed the progress message; currentRow counts every scanned row,
     * including skipped ones.
     */
    private int rowCount = 0;
    private int currentRow = 0;
    /**
     * SQL type of column a, read once in covertAllBlobs and used by setBinaryStream to write NULL
     * into unused segment columns; -1 until then.
     */
    private int azColumnType = -1;
    private Scheduler progressLogMessageScheduler = null;
    /**
     * Buffer reused for scalar or sample groups by every convertSubBlobs call, so an array built
     * with it is marshalled before the next row is converted.
     */
    private final TimeSeriesArray<?> blobBufferArray = new TimeSeriesArray<>(TimeSeriesHeader.NONE);
    private final ExtendedDataSource dataSource;
    /**
     * Fixed pool of four threads with an unbounded queue; its factory makes every worker a
     * CompressThread, which compressBlob relies on when it casts the current thread.
     */
    private final ThreadPoolExecutor gzExecutorService = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), createLoadSegmentThreadFactory());
    /**
     * Replaced with a fresh service after each flush in writePendingBlobsWhenNeeded, so its submit
     * count covers only unwritten work.
     */
    private CloseableCompletionService<ConvertedBlob> gzCompletionService = new CloseableCompletionService<>(gzExecutorService, true);
    /**
     * Estimated memory held by submitted but unwritten conversions; reset to 0 after each flush.
     */
    private long pendingConvertedByteCount = 0;


    public TimeSeriesBlobGzAndSegmentsConverter(DataStore dataStore) {
        this.dataStore = dataStore;
        this.dataSource = dataStore.getDataSource();
    }

    @Override
    public void close() {
        ThreadUtils.stop(gzExecutorService);
        gzExecutorService.shutdownNow();
    }

    private static ThreadFactory createLoadSegmentThreadFactory() {
        AtomicInteger integer = new AtomicInteger(1);
        return runnable -> {
            // Threads are numbered from 1, e.g. "_compress converted blobs1", "_compress converted
            // blobs2".
            Thread thread = new CompressThread(DataStore.THREAD_GROUP, runnable, String.format("_compress converted blobs%d", integer.getAndIncrement()));
            // Runs just below normal priority, and as a daemon so it does not keep the JVM alive.
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            thread.setDaemon(true);
            return thread;
        };
    }

    // returns true when something was converted
    public boolean covertAllBlobs() throws Exception {
        // The region config error check is skipped while unit tests run.
        RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
        if (!SystemUtils.isUnitTestRunning() && regionConfig.hasError()) {
            log.error("Config.Error: Cannot convert blobs when there is an error in the region config. See previous Config.Error messages");
            return false;
        }
        RegionLocations locations = regionConfig.getLocations();
        TimeSeriesBlobs blobs = dataStore.getRuns().getTimeSeriesBlobs();
        this.rowCount = dataStore.getRuns().getTimeSeriesBlobs().getIndexedBlobCount();
        this.currentRow = 0;
        this.progressLogMessageScheduler = new Scheduler(10000L);

        // The condition 1=2 returns no rows, so the query only reads the metadata type of column
        // a.
        azColumnType = dataSource.parse("SELECT a FROM TimeSeries WHERE 1=2", resultSet -> resultSet.getColumnType(1));

        log.info("Start converting all %s  time series blobs", rowCount);

        // Each scanned row goes through convertBlob, which may queue compression work that is
        // still running when the scan returns.
        blobs.scanFull((id, blob, stream, lock) -> convertBlob(blob, stream, lock, locations, blobs), false, true);
        // Waits for every remaining compression task and writes the results that were not yet
        // flushed.
        writePendingConvertBlobs(gzCompletionService.takeAll());

        // The azConverting column is dropped only on an embedded database where it exists.
        if (dataSource.isEmbedded() && dataSource.getTableColumnNames("TimeSeries").contains("azConverting")) {
            dataSource.commit("ALTER TABLE TimeSeries DROP COLUMN azConverting");
        }

        Object oldSizeText = ByteSize.toStringLazy(oldByteCount);
        Object newSizeText = ByteSize.toStringLazy(newByteCount.get());
        // Example: old 1000 bytes and new 300 bytes log "-70%"; Math.max avoids a division by zero
        // when no bytes were counted.
        log.info("Finished converting time series blobs from %s to %s, -%s%%", oldSizeText, newSizeText, 100 - newByteCount.get() * 100 / Math.max(1, oldByteCount));

        // True only when some compressed output was produced.
        return newByteCount.get() > 0;
    }

    public long getNewByteCount() {
        return newByteCount.get();
    }


    /**
     * Adds the two ratio columns and 26 binary columns a..z; each statement logs its own error, so
     * a column that already exists does not stop the others.
     */
    public static void createAZColumns(ExtendedDataSource dataSource) {
        // short blob compression ratio    (when not 0 then long blob was compressed)
        ExceptionUtils.logOnError(() -> dataSource.commit("ALTER TABLE TimeSeries ADD blobGZipCompressionRatio TINYINT DEFAULT 0 NOT NULL"));
        // short total ratio for all a..z segments
        ExceptionUtils.logOnError(() -> dataSource.commit("ALTER TABLE TimeSeries ADD azGZipCompressionRatio TINYINT DEFAULT 0 NOT NULL"));
        for (char ch = 'a'; ch <= 'z'; ch++) {
            String sql = String.format("ALTER TABLE TimeSeries ADD %s LONG VARBINARY", ch);
            ExceptionUtils.logOnError(() -> dataSource.commit(sql));
        }
    }

    /**
     * Drops the same columns; each statement logs its own error, so a missing column does not stop
     * the rest.
     */
    public static void dropAZColumns(ExtendedDataSource dataSource) {
        ExceptionUtils.logOnError(() -> dataSource.commit("ALTER TABLE TimeSeries DROP COLUMN blobGZipCompressionRatio"));
        ExceptionUtils.logOnError(() -> dataSource.commit("ALTER TABLE TimeSeries DROP COLUMN azGZipCompressionRatio"));
        for (char ch = 'a'; ch <= 'z'; ch++) {
            String sql = String.format("ALTER TABLE TimeSeries DROP COLUMN %s", ch);
            ExceptionUtils.logOnError(() -> dataSource.commit(sql));
        }
    }

    public static void addAzConvertingColumn(ExtendedDataSource dataSource) {
        ExceptionUtils.logOnError(() -> dataSource.commit("ALTER TABLE TimeSeries ADD azConverting BIT DEFAULT 0 NOT NULL"));
    }

    /**
     * Runs for each scanned row; skips rows with no stream, size 0 or 1, a nonzero ratio from an
     * earlier conversion, or a modifier group.
     */
    private void convertBlob(TimeSeriesBlob b, @Nullable FastBufferedInputStream in, AutoLock l, RegionLocations locations, TimeSeriesBlobs blobs) {
        // Counted before any skip so progress reaches rowCount at the end of the scan.
        currentRow++;
        if (in == null) return;
        if (b.getSize() <= 1) return;
        if (b.getBlobGZipCompressionRatio() != 0) return; // already converted
        if (b.getAverageSegmentsGZipCompressionRatio() != 0) return; // already converted
        if (b.getTimeSeriesGroup().isModifier())
            return;

        // Counted before loading, so a row whose load fails still adds to oldByteCount.
        oldByteCount += b.getSize();
        try {
            b.loadBytes(in, TimeSeriesQueries.ALL, -1, true, l);
        } catch (IOException e) {
            log.error(e);
            return;
        }
        if (!b.containsMarshalledArray()) return;

        Ensemble ensembleMembers = b.getEnsembleMembers();
        TimeSeriesGroup timeSeriesGroup = b.getTimeSeriesGroup();
        // One slot per member and group pair in member-major order, e.g. 3 members and 4 groups
        // give 12 slots, matching byteIndex in convertSubBlobs.
        byte bytes[][] = new byte[ensembleMembers.size() * timeSeriesGroup.size()][];
        BytesSegmentResourceWrapper[] segments = new BytesSegmentResourceWrapper[ensembleMembers.size() * timeSeriesGroup.size()];
        // A row whose sub-arrays cannot all be converted is left as it is and no task is
        // submitted.
        if (convertSubBlobs(b, locations, blobs, bytes, segments)) {
            TimeSeriesBlob newBlob = b.newBytes(bytes);
            gzCompletionService.submit(() -> compressBlob(newBlob, segments));
            // Memory estimate that, together with the task count, decides when
            // writePendingBlobsWhenNeeded flushes.
            pendingConvertedByteCount += MemorySizeUtils.sizeOf(bytes) + MemorySizeUtils.sizeOf(segments);
            writePendingBlobsWhenNeeded();
        }
        progressLogMessageScheduler.runIfDue(() -> log.info("Progress time series blob conversion %d%% (%d / %d)", currentRow * 100 / rowCount, currentRow, rowCount));
    }

    private void writePendingBlobsWhenNeeded() {
        // Flushes only when more than 100 tasks or more than 20 MiB (20971520 bytes) are pending;
        // e.g. 101 small tasks trigger a flush.
        if (gzCompletionService.submitCount() <= 100 && pendingConvertedByteCount <= 20L * 1024 * 1024) return;

        try {
            // Waits for every pending task; a write error is logged so the scan can go on.
            writePendingConvertBlobs(gzCompletionService.takeAll());
        } catch (Exception e) {
            log.error(e);
        }
        // Closing and replacing the service restarts its submit count for the next batch.
        gzCompletionService.close();
        gzCompletionService = new CloseableCompletionService<>(gzExecutorService, true);
        pendingConvertedByteCount = 0;
    }

    // returns true when all the subcomponents of time series arrays in the blob were successfully converted to byte[] + BytesSegmentResourceWrapper
    private boolean convertSubBlobs(TimeSeriesBlob b, RegionLocations locations, TimeSeriesBlobs blobs, byte[][] bytes, BytesSegmentResourceWrapper[] segments) {
        // Fills bytes and segments in member-major order; returns false on a missing location,
        // missing bytes, a null array or any error, leaving slots partly filled.
        Ensemble ensembleMembers = b.getEnsembleMembers();
        TimeSeriesGroup timeSeriesGroup = b.getTimeSeriesGroup();
        int byteIndex = 0;
        for (int memberIndex = 0, memberCount = ensembleMembers.size(); memberIndex < memberCount; memberIndex++) {
            EnsembleMember member = ensembleMembers.get(memberIndex);
            for (int blobIndex = 0, blobCount = timeSeriesGroup.size(); blobIndex < blobCount; blobIndex++) {
                TimeSeriesGroup group = timeSeriesGroup.get(blobIndex);
                Location location = locations.get(group.getLocationId());
                // A single unknown location abandons the whole blob.
                if (location == null) return false;
                Geometry geometry = getDefaultGeometry(location, group.getValueType());
                byte[] marshalledArray = b.getBytes(byteIndex);
                if (marshalledArray == null) {
                    log.error("No bytes for %s;%s", b, group);
                    return false;
                }
                // Only coverage arrays are re-marshalled; other array types keep their bytes with
                // a null segment slot.
                if (timeSeriesGroup.getArrayType() == TimeSeriesArray.Type.COVERAGE) {
                    try {
                        // coverage arrays of at most 8 bytes are kept unchanged
                        if (marshalledArray.length <= 8)
                            bytes[byteIndex] = marshalledArray;
                        else {
                            TimeSeriesArray<?> array = b.toTimeSeriesArray(group, member, geometry, blobs, marshalledArray, timeSeriesGroup.isScalarOrSample() ? blobBufferArray : null, Period.ANY_TIME, TaskRunDescriptor.NONE);
                            if (array == null) return false;
                            MemoryBytesSegmentsOutput segmentOutput = new MemoryBytesSegmentsOutput();
                            // Marshalling writes segment data into segmentOutput and returns the
                            // main bytes for this slot.
                            bytes[byteIndex] = array.marshal(false, geometry == null, segmentOutput);
                            // The output is closed before its resource is taken.
                            segmentOutput.close();
                            segments[byteIndex] = segmentOutput.getResource();
                        }
                    } catch (Exception e) {
                        log.error("%s for %s;%s;%s", e, b, member, group);
                        return false;
                    }
                } else {
                    bytes[byteIndex] = marshalledArray;
                }
                byteIndex++;
            }
        }
        return true;
    }

    // convert the new blob with one or more segments into a compressed blob with zero or more segments
    @Nullable
    private ConvertedBlob compressBlob(TimeSeriesBlob blob, BytesSegmentResourceWrapper[] segments) {
        try {
            TimeSeriesBlobUnsavedSegments unsavedSegments = new TimeSeriesBlobUnsavedSegments(segments);
            blob.prefixBytesWithSegmentInfoWhenNotAlreadyDone(unsavedSegments);
            byte[][] packedBytes = blob.getPackedBytes();
            // Valid because every thread of gzExecutorService comes from
            // createLoadSegmentThreadFactory.
            CompressThread thread = (CompressThread) Thread.currentThread();
            ChunkedByteArrayInputStream compressedBlob = TimeSeriesTable.compressPackedBytes(true, packedBytes, thread.reusableGZipOutputStream);
            // Example: 1000 packed bytes compressed to 250 give a ratio of 100 - 25 = 75.
            byte blobGzRatio = (byte) (100L - compressedBlob.size() * 100L / ByteArrayUtils.countElements(packedBytes));

            FastBufferedInputStream[] compressedSegments = new FastBufferedInputStream[unsavedSegments.getSegmentCount()];
            long azCount = 0;
            for (int i = 0; i < compressedSegments.length; i++) {
                // Segment i goes to column letter 'a' + i, so the first three land in a, b and c.
                byte[][] segmentBytes = unsavedSegments.compressSegment((char) ('a' + i), thread.reusableGZipOutputStream);
                azCount += ByteArrayUtils.countElements(segmentBytes);
                compressedSegments[i] = ObjectUtils.ignoreCloseable(new ChunkedByteArrayInputStream(segmentBytes));
            }
            long writtenCount = compressedBlob.size() + azCount;
            newByteCount.addAndGet(writtenCount);
            // Example: 2000 uncompressed segment bytes compressed to 500 give 75; Math.max keeps
            // it at least 1 when output grows, so a row with segments never stores 0 here, and 0
            // only means no segment bytes.
            byte azRatio = azCount == 0 ? 0 : (byte) Math.max(1, 100 - azCount * 100 / unsavedSegments.getUncompressedSize());
            return new ConvertedBlob(blob.getRowId(), compressedBlob, compressedSegments, blobGzRatio, azRatio);
        } catch (Exception e) {
            log.error(e);
            // A null result is skipped by writePendingConvertBlobs, leaving the row unconverted.
            return null;
        }
    }

    @Nullable
    private static Geometry getDefaultGeometry(Location location, TimeSeriesValueType type) {
        // Uses the default geometry at the current time, falling back to the parent location's;
        // null when neither has one.
        Geometry geometry = location.getDefaultGeometry(type, System.currentTimeMillis());
        if (geometry != null) return geometry;
        Location parentLocation = location.getParentLocation();
        return parentLocation.isNone() ? null : parentLocation.getDefaultGeometry(type, System.currentTimeMillis());
    }

    private void writePendingConvertBlobs(List<ConvertedBlob> blobs) throws Exception {
        if (blobs.isEmpty()) return;

        // One batched UPDATE keyed on the row id; only segment columns a, b and c are written.
        dataSource.execute("UPDATE TimeSeries SET blobGZipCompressionRatio = ?, azGZipCompressionRatio = ?, blob = ?, a = ?, b = ?, c = ?  WHERE [globalRowId][localIntId]=?",
                           ps -> {
                               for (ConvertedBlob blob : blobs) {
                                   if (blob == null) continue;

                                   // A blob with more than three segments does not fit columns
                                   // a..c, so its row is left unconverted and is seen again by a
                                   // later scan.
                                   if (blob.compressedSegments.length > 3) {
                                       log.warn("Blob %d can not be converted, too many segments %d", blob.rowId, blob.compressedSegments.length);
                                       continue;
                                   }
                                   ps.setByte("blobGZipCompressionRatio", blob.blobGZipCompressionRatio);
                                   ps.setByte("azGZipCompressionRatio", blob.azGZIPCompressionRatio);
                                   ps.setBinaryStream("blob", blob.compactedPackedBytes);
                                   setBinaryStream(ps, blob.compressedSegments, 'a');
                                   setBinaryStream(ps, blob.compressedSegments, 'b');
                                   setBinaryStream(ps, blob.compressedSegments, 'c');
                                   ps.setLong(ps.findParameter("localIntId", "globalRowId"), blob.rowId);
                                   FewsSqlUtils.addUpdateBatch(ps);
                               }
                               // All rows of one flush are executed as one batch and committed
                               // once.
                               ps.executeBatch();
                               FewsSqlUtils.commit(ps);
                           });
    }

    private void setBinaryStream(ExtendedPreparedStatement ps, FastBufferedInputStream[] azStreams, char ch) throws SQLException {
        // Columns beyond the segment count are set to NULL with azColumnType; e.g. with one
        // segment, a gets the stream and b and c get NULL.
        if (ch - 'a' >= azStreams.length) {
            ps.setNull(Character.toString(ch), azColumnType);
            return;
        }
        ps.setBinaryStream(Character.toString(ch), azStreams[ch - 'a']);
    }

    private static final class CompressThread extends ExtendedThread {
        private ReusableGZipOutputStream reusableGZipOutputStream = null;

        private CompressThread(ExtendedThreadGroup threadGroup, Runnable runnable, String name) {
            super(threadGroup, runnable::run, name, 524288L, null);
            register();
        }

        @Override
        public void beforeStart() {
            // Each thread creates its own gzip stream before it starts, so compressions on
            // different threads never share one.
            this.reusableGZipOutputStream = ExceptionUtils.uncheck(ReusableGZipOutputStream::new);
        }

        @Override
        public void afterStop() {
            // The thread's gzip stream is disposed once the thread stops.
            reusableGZipOutputStream.dispose();
        }
    }

    /**
     * Carries one row's update values from compressBlob on a pool thread to
     * writePendingConvertBlobs on the scanning side.
     */
    private static final class ConvertedBlob {
        private final long rowId;
        private final ChunkedByteArrayInputStream compactedPackedBytes;
        private final FastBufferedInputStream[] compressedSegments;
        private final byte blobGZipCompressionRatio;
        private final byte azGZIPCompressionRatio;

        private ConvertedBlob(long rowId, ChunkedByteArrayInputStream compactedPackedBytes, FastBufferedInputStream[] compressedSegments, byte blobGZipCompressionRatio, byte azGZIPCompressionRatio) {
            this.rowId = rowId;
            this.compactedPackedBytes = compactedPackedBytes;
            this.compressedSegments = compressedSegments;
            this.blobGZipCompressionRatio = blobGZipCompressionRatio;
            this.azGZIPCompressionRatio = azGZIPCompressionRatio;
        }
    }
}

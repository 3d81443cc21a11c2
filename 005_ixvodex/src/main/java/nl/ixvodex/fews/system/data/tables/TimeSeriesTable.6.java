/*
 * Persists time-series blobs through two routes. Blobs that use a temporary file are written to
 * per-activity random-access files or to a shared cache file, together with their segments. All
 * other blobs are inserted as TimeSeries rows. After the insert, their row ids are registered,
 * their packed bytes are cached in memory, task-run counts are incremented and the row index file
 * is appended. Callers must wait until the initial scan has finished, and one addAll batch must
 * share a single system activity descriptor.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.TouchedRows;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobUnsavedSegments;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shared state (the row id set, memory caches, open file maps and the reusable gzip stream) spans
 * the insert and temporary-file paths. Only the rowIds updates are guarded by a lock here.
 */
public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    /**
     * Written in place of an empty blob when a NULL blob cannot be stored, so the column always
     * receives at least one byte.
     */
    private static final byte[] SINGLE_BYTE_DUMMY_BLOB = new byte[1];

    private static final Logger log = LogManager.getLogger();

    /**
     * Indexed by the largest unsaved segment count in a batch, so that count ranges from 0 to 26.
     * Segment ids run from 'a', which fits 26 letters.
     */
    private final String[] insertSql = new String[27];

    private final File tempDir;

    /**
     * Passed to EnsembleMemberIdUtils.pack when building the ensembleMemberId column value. Starts
     * at -1 until set elsewhere.
     */
    private volatile int maxIdUtfLength = -1;
	private volatile boolean ensembleMemberIdNullable = false;
    private volatile boolean blobNullable = false;
    /**
     * SQL type used when binding NULL to the blob column and to unused segment parameters.
     */
    private volatile int azColumnType = -1;
    /**
     * Gates three things: the compression mode passed to compressPackedBytes, whether the ratio
     * column is bound, and whether an empty blob may be stored as NULL.
     */
    private volatile boolean segmentedBlobAndGzSupported = false;

    /**
     * When null, once-loaded blobs are not tracked. Otherwise, each inserted blob's row id is
     * added after caching.
     */
    private RowIdSet blobsOnceLoaded = null;
    private final RowIdSet rowIds = new RowIdSet();

    private final int modifierIdSqlType;
    private final ExtendedDataSource dataSource;

    private boolean initialScanFinished = false;

    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;
    /**
     * Counts IFD file opens since the last mass close. When it passes 100, every IFD file is
     * closed and the count restarts at 1.
     */
    private int openIfdTimeSeriesFileCount = 0;
    private final ReusableGZipOutputStream reusableGZipOutputStream;

    /**
     * Set only after one non-Latin id has been read back and matched. Until then, every batch is
     * checked again.
     */
    private boolean nonLatinCheckPerformed = false;

    @Override
    public void addAll(final TimeSeriesBlob[] blobs) throws Exception {
        // The whole batch must share one system activity descriptor, because the random-access
        // file is picked per descriptor.
        Arguments.require
                .notNull(blobs)
                .notContainsNull(blobs)
                .allEquals(blobs, TimeSeriesBlob::getSystemActivityDescriptor);

        ensureOpen();
        if (!initialScanFinished)
            throw new IllegalStateException("Not allowed before the initial refresh (indexing) is finished");

        // Blobs are split into two arrays by predicate, and each array is handled by its own path.
        // An empty array is a no-op in addNonTemporaryBlobs.
        final TimeSeriesBlob[] temporaryBlobs = TimeSeriesBlob.clasz.newArrayFromWhere(blobs, TimeSeriesBlob::useTemporaryFile);
        saveTemporaryBlobs(temporaryBlobs);

        final TimeSeriesBlob[] nonTemporaryBlobs = TimeSeriesBlob.clasz.newArrayFromWhere(blobs, blob -> _lambda$addAll$29(blob));
        addNonTemporaryBlobs(nonTemporaryBlobs);
    }

    private void addNonTemporaryBlobs(final TimeSeriesBlob[] blobs) throws Exception {
        if (blobs.length == 0)
            return;

        // Batch mode is tried first. If it fails, the same blobs are inserted one statement at a
        // time. If that also fails, the batch-mode exception is rethrown, so the caller sees the
        // first cause.
        try {
            insertBlobs(blobs, true);
        } catch (final Exception e) {
            try {
                insertBlobs(blobs, false);
                log.warn("Using batch mode failed, non batch mode used instead. %s", e);
            } catch (final Exception e2) {
                throw e; // old exception
            }
        }

        // Row id bookkeeping happens under the rowIds lock, after the insert has produced the
        // final row ids.
        synchronized (rowIds) {
            ObjectArrayUtils.forEach(blobs, blob -> _lambda$addNonTemporaryBlobs$30(blob));
        }

        // A single output holder is reused across blobs. Each cache call overwrites it, and its
        // value is read right away for that blob.
        final IntegerOutput cacheClearCountOutput = Output.of(0);
        for (final TimeSeriesBlob blob : blobs) {
            final byte[][] bytes = blob.getPackedBytes();
            cache(blob, bytes, false, cacheClearCountOutput);
            blob.setCacheClearCount(cacheClearCountOutput.get());
            // The blob's loaded sub-blob and header sizes are subtracted from the memory
            // accounting for the current cache clear count, since the bytes now live in the cache.
            bytesMemoryCache.addMemorySize(cacheClearCountOutput.get(), -blob.getLoadedSubBlobsMemorySize() - blob.getLoadedHeaderMemorySize());

            if (blobsOnceLoaded != null)
                blobsOnceLoaded.add(blob.getRowId());
        }

        incrementBlobCount(blobs);

        if (log.isDebugEnabled()) {
            log.debug("Flushed blobs with global row ids %s", TextUtils.join(LongArrayUtils.box(TimeSeriesBlob.getRowIds(blobs)), ' '));
        }

        // The index file is appended last, only after rows are inserted and caches updated.
        appendRowIndexFile(blobs);
    }

    private void insertBlobs(final TimeSeriesBlob[] blobs, final boolean useBatchMode) throws Exception {
        // The statement text is picked by the highest segment count in the batch. Blobs with fewer
        // segments get their extra segment parameters set to NULL in clearSegmentParameters.
        final int maxUnsavedSegmentCount = TimeSeriesBlob.getMaxUnsavedSegmentCount(blobs);
        dataSource.execute(insertSql[maxUnsavedSegmentCount], (BiConsumer) (conn, stat) -> _lambda$insertBlobs$31(blobs, maxUnsavedSegmentCount, useBatchMode,
                (ExtendedConnection) conn, (ExtendedPreparedStatement) stat));

        // second statement, executed after all the blob statements
        dataSource.execute(conn -> _lambda$insertBlobs$32(blobs, conn));
    }

    private static void incrementBlobCount(final TimeSeriesBlob[] blobs) {
        for (final TimeSeriesBlob blob : blobs) {
            final TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
            if (!taskRunDescriptor.isNone()) // skip none task runs
                taskRunDescriptor.incrementTimeSeriesBlobCount();
        }
    }

    /**
     * Before the insert, each blob holds a negative preliminary row id. It is replaced by the id
     * the database assigned, looked up by blob id after the touched rows are validated.
     */
    private static void applyGeneratedRowIds(final TimeSeriesBlob[] blobs, final TouchedRows updatedRows) throws SQLException {
        updatedRows.validate();
        for (final TimeSeriesBlob blob : blobs) {
            final long preliminaryRowId = blob.getRowId();
            assert preliminaryRowId < 0;
            final long generatedLocalIntId = updatedRows.getRowId(blob.getBlobId());
            assert generatedLocalIntId >= 0;
            blob.setRowId(generatedLocalIntId);
        }
    }

    /**
     * Needs only one non-Latin value that round-trips correctly. Each non-Latin id is re-read from
     * its stored row and compared. A batch of purely Latin ids leaves the flag false, so the check
     * runs again next time.
     */
    private void doNonLatinCheck(final TimeSeriesBlob[] blobs, final ExtendedConnection connection) throws SQLException {
        if (nonLatinCheckPerformed)
            return;

        for (final TimeSeriesBlob blob : blobs) {
            final TimeSeriesGroup tsg = blob.getTimeSeriesGroup();
            final String parameterId = getParameterIdWithDomains(tsg);
            if (!MemorySizeUtils.isLatin(parameterId)) {
                final String dbValue = connection.parseSingleRow("SELECT parameterId FROM TimeSeries WHERE globalRowId=?",
                        stat -> _lambda$doNonLatinCheck$33(blob, stat),
                        res -> _lambda$doNonLatinCheck$34(res),
                        null);
                doNonLatinCheck(parameterId, dbValue);
            }

            final String locationId = tsg.getLocationId();
            if (!MemorySizeUtils.isLatin(locationId)) {
                final String dbValue = connection.parseSingleRow("SELECT locationId FROM TimeSeries WHERE globalRowId=?",
                        stat -> _lambda$doNonLatinCheck$35(blob, stat),
                        res -> _lambda$doNonLatinCheck$36(res),
                        null);
                doNonLatinCheck(locationId, dbValue);
            }

            final String qualifierSetId = tsg.getQualifierSetIdAsString();
            if (qualifierSetId != null && !MemorySizeUtils.isLatin(qualifierSetId)) {
                final String dbValue = connection.parseSingleRow("SELECT qualifierSetId FROM TimeSeries WHERE globalRowId=?",
                        stat -> _lambda$doNonLatinCheck$37(blob, stat),
                        res -> _lambda$doNonLatinCheck$38(res),
                        null);
                doNonLatinCheck(qualifierSetId, dbValue);
            }

            final String moduleInstanceId = blob.getModuleInstanceId();
            if (moduleInstanceId != null && !MemorySizeUtils.isLatin(moduleInstanceId)) {
                final String dbValue = connection.parseSingleRow("SELECT moduleInstanceId FROM TimeSeries WHERE globalRowId=?",
                        stat -> _lambda$doNonLatinCheck$39(blob, stat),
                        res -> _lambda$doNonLatinCheck$40(res),
                        null);
                doNonLatinCheck(moduleInstanceId, dbValue);
            }

            // The ensemble id is built the same way as in setParameters, so the comparison sees
            // the exact value that was written.
            final String ensembleMemberId = TextUtils.defaultIfNull(EnsembleMemberIdUtils.pack(blob.getEnsembleMembers(), maxIdUtfLength),
                    ensembleMemberIdNullable ? null : "main$0");
            if (ensembleMemberId != null && !MemorySizeUtils.isLatin(ensembleMemberId)) {
                final String dbValue = connection.parseSingleRow("SELECT ensembleMemberId FROM TimeSeries WHERE globalRowId=?",
                        stat -> _lambda$doNonLatinCheck$41(blob, stat),
                        res -> _lambda$doNonLatinCheck$42(res),
                        null);

                doNonLatinCheck(ensembleMemberId, dbValue);
            }
        }
    }

    /**
     * A mismatch means the database did not keep the characters, and it fails with SQLException.
     * The flag is set only when the values are equal.
     */
    private void doNonLatinCheck(final String value, final String dbValue) throws SQLException {
        if (!TextUtils.equals(value, dbValue))
            throw new SQLException(String.format("Failed to store non latin id %s", value));
        nonLatinCheckPerformed = true;
    }

    private void saveTemporaryBlobs(final TimeSeriesBlob[] blobs) throws Exception {
        for (final TimeSeriesBlob blob : blobs) {
            final TimeSeriesBlobsRandomAccessFile randomAccessFile = getRandomAccessFile(blob);
            assert randomAccessFile != null;

            saveTemporaryBlob(randomAccessFile, blob);
        }
    }

    /**
     * The order of checks decides the file. Archive-integration or from-archive blobs go to the
     * shared cache file before the blob's own temporary flag is looked at. Returning null leaves
     * the blob without a file, which saveTemporaryBlobs asserts against.
     */
    private TimeSeriesBlobsRandomAccessFile getRandomAccessFile(final TimeSeriesBlob blob) throws Exception {
        final SystemActivityType systemActivityType = blob.getSystemActivityDescriptor().getType();
        if (systemActivityType == SystemActivityType.ARCHIVE_INTEGRATION) {
            return directDatabaseAndArchiveIntegrationCacheFile;
        } else if (blob.getSystemActivityDescriptor().isFromArchive()) {
            return directDatabaseAndArchiveIntegrationCacheFile;
        } else if (blob.isTemporary()) {
            return getRandomAccessFile(blob, "", temporaryTimeSeriesFiles);
        } else if (systemActivityType == SystemActivityType.IFD && blob.getSystemActivityDescriptor().isTemporary()) {
            return getRandomAccessFile(blob, "ifd", ifdTimeSeriesFiles);
        } else if (systemActivityType == SystemActivityType.SSD) {
            return getRandomAccessFile(blob, "ssd", ssdTimeSeriesFiles);
        } else {
            return null;
        }
    }

    /**
     * Opens one file per system activity descriptor, named prefix, underscore, sanitized id,
     * ".tmp", so an empty prefix gives "_id.tmp". Later blobs of that descriptor reuse the cached
     * file. Only files with the "ifd" prefix count toward the open-file limit.
     */
    private TimeSeriesBlobsRandomAccessFile getRandomAccessFile(final TimeSeriesBlob blob, final String prefix, final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> timeSeriesFiles) throws Exception {
        TimeSeriesBlobsRandomAccessFile randomAccessFile = timeSeriesFiles.get(blob.getSystemActivityDescriptor());
        if (randomAccessFile != null)
            return randomAccessFile;

        final File file = new File(tempDir, prefix + "_" + FileUtils.replaceInvalidFileNameChars(blob.getSystemActivityDescriptor().getId(), '_') + ".tmp");
        if (prefix.equals("ifd"))
            incrementOpenIfdFilesCount();
        randomAccessFile = new TimeSeriesBlobsRandomAccessFile(file, null, FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal()));
        CollectionUtils.extend(timeSeriesFiles, blob.getSystemActivityDescriptor(), randomAccessFile);
        return randomAccessFile;
    }

    /**
     * Example: the 101st open raises the count to 101. That closes every IFD file and sets the
     * count to 1, so the file being opened is counted as the first. Closed files stay in the map
     * and are reopened in saveTemporaryBlob. Close failures are logged, not thrown.
     */
    private void incrementOpenIfdFilesCount() {
        if (++openIfdTimeSeriesFileCount <= 100)
            return;

        openIfdTimeSeriesFileCount = 1;
        for (final TimeSeriesBlobsRandomAccessFile timeSeriesBlobsRandomAccessFile : ifdTimeSeriesFiles.values()) {
            try {
                timeSeriesBlobsRandomAccessFile.close();
            } catch (final DataStoreException e) {
                log.error(e);
            }
        }
    }

    /**
     * Only IFD files are closed by the open-file limit, so a closed file here must be an IFD file.
     * Reopening it counts as a new open.
     */
    private void saveTemporaryBlob(final TimeSeriesBlobsRandomAccessFile randomAccessFile, final TimeSeriesBlob blob) throws Exception {
        if (randomAccessFile.isClosed()) {
            assert randomAccessFile.getBytesFile().getName().startsWith("ifd");
            incrementOpenIfdFilesCount();
            randomAccessFile.reopen();
        }

        final TimeSeriesBlobUnsavedSegments segments = blob.getUnsavedSegments();
        // Segment info has to be prefixed before the packed bytes are saved, so the stored bytes
        // describe their segments.
        if (segments != null)
            blob.prefixBytesWithSegmentInfoWhenNotAlreadyDone(segments);

        randomAccessFile.save(blob, blob.getPackedBytes());
        if (segments == null)
            return;

        final char lastSegment = segments.getLastSegment();
        // Segments are saved in letter order from 'a' up to the last one. Each is also cached in
        // the memory cache for its letter, indexed by its offset from 'a'.
        for (char segmentId = 'a'; segmentId <= lastSegment; segmentId++) {
            final byte[][] uncompressedSubSegments = segments.getUncompressedSubSegments(segmentId);
            randomAccessFile.saveSegment(blob.getRowId(), segmentId, uncompressedSubSegments);
            bytesSegmentsMemoryCache[segmentId - 'a'].cache(blob.getRowId(), uncompressedSubSegments, MemorySizeUtils.sizeOf(uncompressedSubSegments));
        }

        // Segments in temporary files are stored uncompressed, hence a ratio of 1. The unsaved
        // segments are then freed and replaced by resources read through this storage.
        blob.setAverageSegmentsGZipCompressionRatio((byte) 1);
        blob.freeUnsavedSegments(segments.createResources(this, blob.getRowId(), blob.getSystemActivityDescriptor(), blob.getTaskRunDescriptor(), true, (byte) 1));
    }

    /**
     * Any row id that appears twice in the given range is turned into an SQLException that names
     * the repeated value.
     */
    private static void checkForDuplicateRowIds(final ExtendedConnection connection, final long minGlobalRowId, final long maxGlobalRowId) throws SQLException {
        final RowIdSet rowIds = new RowIdSet(10);
        try {
            connection.executeQuery("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE [globalRowId][localIntId] BETWEEN ? AND ?",
                    stat -> _lambda$checkForDuplicateRowIds$43(minGlobalRowId, maxGlobalRowId, stat),
                    res -> _lambda$checkForDuplicateRowIds$45(rowIds, res));
        } catch (final DuplicateException e) {
            throw new SQLException(String.format("Non unique global row id generated %s", e.getExistingValue()));
        }
    }

    /**
     * Fills one insert row. It may run once per blob in batch mode or for each single statement,
     * and the segment columns are filled last.
     */
    private void setParameters(final TimeSeriesBlob blob, final TimeSeriesBlobUnsavedSegments unsavedSegments,
                                    final int maxUnsavedSegmentCount, final ExtendedPreparedStatement stat) throws Exception {
        if (unsavedSegments != null)
            blob.prefixBytesWithSegmentInfoWhenNotAlreadyDone(unsavedSegments);

        final byte[][] bytes = blob.getPackedBytes();

        // An empty packed-bytes array is allowed only for a singular group with exactly one
        // ensemble member.
        assert bytes.length > 0 || blob.getTimeSeriesGroup().isSingular() && blob.getEnsembleMembers().size() == 1;
        assert blob.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
        assert !blob.getSystemActivityDescriptor().isTemporary();
        assert !blob.isTemporary();

        // The same decorated id goes into both columns, but taskRunId is NULL for blobs whose task
        // run is none.
        final String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(blob.getSystemActivityDescriptor().getId(),
                blob.getPartition(), blob.getSystemActivityDescriptor().getPartitionCount());
        stat.setString("creatorTaskRunId", decoratedTaskRunId);
        stat.setString("taskRunId", blob.getTaskRunDescriptor().isNone() ? null : decoratedTaskRunId);
        stat.setInt("blobId", blob.getBlobId());
        if (blob.getModifierDescriptor().isNone())
            stat.setNull("modifierId", modifierIdSqlType);
        else
            stat.setInt("modifierId", blob.getModifierDescriptor().getModifierId());

        final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
        final String moduleInstanceId = blob.getModuleInstanceId();
        // The string "none" replaces a missing module instance id, so the column never gets NULL
        // from this path.
        stat.setString("moduleInstanceId", moduleInstanceId != null ? moduleInstanceId : "none");
        stat.setString("parameterId", getParameterIdWithDomains(timeSeriesGroup));
        stat.setString("qualifierSetId", timeSeriesGroup.getQualifierSetIdAsString());
        stat.setString("locationId", timeSeriesGroup.getLocationId());
        stat.setTimestamp("beginTime", blob.getPeriod().getStartTime());
        stat.setTimestamp("endTime", blob.getPeriod().getEndTime());
        stat.setInt("timeSeriesType", timeSeriesGroup.getTimeSeriesType().getIntId());
        stat.setString("ensembleMemberId", TextUtils.defaultIfNull(EnsembleMemberIdUtils.pack(blob.getEnsembleMembers(), maxIdUtfLength),
		        ensembleMemberIdNullable ? null : "main$0"));

        final ChunkedByteArrayInputStream chunkedByteArrayInputStream = compressPackedBytes(segmentedBlobAndGzSupported, bytes,
                reusableGZipOutputStream);
        // The ratio is based on the uncompressed byte count of all chunks. A zero count gives
        // ratio 0 and avoids dividing by zero.
        final long totalUncompressedSize = ByteArrayUtils.countElements(bytes);
        final byte packedBytesGzCompressionRatio;
        if (totalUncompressedSize == 0) {
            packedBytesGzCompressionRatio = 0;
        } else {
            // unfortunately java does not have an unsigned integer
            final int compressionRatio = 100 - (int) (Math.multiplyExact(chunkedByteArrayInputStream.size(), 100L) / totalUncompressedSize);
            packedBytesGzCompressionRatio = (byte) compressionRatio;
        }
        // An empty compressed result is stored as NULL only when the column is nullable and
        // segmented storage is supported. Otherwise the one-byte dummy is written.
        if (chunkedByteArrayInputStream.size() == 0 && blobNullable && segmentedBlobAndGzSupported)
            stat.setNull("blob", azColumnType);
        else if (chunkedByteArrayInputStream.size() == 0)
            stat.setBlob("blob", SINGLE_BYTE_DUMMY_BLOB);
        else
            stat.setBinaryStream("blob", chunkedByteArrayInputStream);
        blob.setBlobGZipCompressionRatio(packedBytesGzCompressionRatio);
        if (segmentedBlobAndGzSupported)
            stat.setByte("blobGZipCompressionRatio", packedBytesGzCompressionRatio);
        stat.setInt("synchLevel", blob.getSynchLevel());
        stat.setTimestamp("expiryTime", blob.getExpiryTime());
        stat.setInt("valueType", timeSeriesGroup.getValueType().getIntId());
        stat.setString("timeStepId", timeSeriesGroup.getEncodedTimeStep());
        stat.setString("aggregationPeriod", timeSeriesGroup.getEncodedAggregationPeriod());
        stat.setString("repeatCycleId", timeSeriesGroup.getEncodedCycle());
        // NULL is stored when the series type has no external forecast time, or for a modifier
        // group whose start time is still Long.MIN_VALUE.
        if (!blob.getTimeSeriesGroup().getTimeSeriesType().hasExternalForecastTime() ||
                blob.getTimeSeriesGroup().isModifier() && blob.getExternalForecastingStartTime() == Long.MIN_VALUE)
            stat.setNull("externalForecastingStartTime", Types.TIMESTAMP);
        else
            stat.setTimestamp("externalForecastingStartTime", blob.getExternalForecastingStartTime());
        // A constant flag of 100 is stored as NULL. Any other value is stored as is.
        if (blob.getConstantFlag() == 100)
            stat.setNull("constantFlag", Types.INTEGER);
        else
            stat.setInt("constantFlag", blob.getConstantFlag());

        // A NaN maximum is written as SQL NULL, since the column cannot hold NaN.
        if (Float.isNaN(blob.getMaxValue()))
            stat.setNull("maxValue", Types.NUMERIC);
        else
            stat.setFloat("maxValue", blob.getMaxValue());
        setSegmentParameters(blob, unsavedSegments, maxUnsavedSegmentCount, stat);
    }

    /**
     * Nothing is bound only when there are no segments and the statement has no segment slots. If
     * a blob has no segments but the statement does have slots, all slots are set to NULL and the
     * segment ratio is 0.
     */
    private void setSegmentParameters(final TimeSeriesBlob blob, final TimeSeriesBlobUnsavedSegments unsavedSegments, final int maxUnsavedSegmentCount, final ExtendedPreparedStatement stat) throws Exception {
        if (unsavedSegments == null && maxUnsavedSegmentCount == 0)
            return;

        assert maxUnsavedSegmentCount > 0;
        // Segment parameters are consecutive, starting at the one named "a". Segment i binds at
        // base plus i.
        final int baseSegmentParameterIndex = stat.findParameter("a");
        final int segmentCount = unsavedSegments == null ? 0 : unsavedSegments.getSegmentCount();
        clearSegmentParameters(stat, baseSegmentParameterIndex, segmentCount, maxUnsavedSegmentCount);
        if (unsavedSegments == null) {
            stat.setByte("azGZipCompressionRatio", (byte) 0);
            return;
        }

        // A single segment is bound through setSingleSegmentParameter. Two or more go to
        // setSegmentParametersMultiThreaded.
        if (segmentCount == 1) {
            setSingleSegmentParameter(blob, unsavedSegments, stat, baseSegmentParameterIndex);
        } else {
            setSegmentParametersMultiThreaded(blob, unsavedSegments, stat, baseSegmentParameterIndex);
        }
    }

    /**
     * Clears only the slots this blob does not use. Example: 2 segments with a maximum of 5 set
     * base+2, base+3 and base+4 to NULL. Since prepared statements keep earlier bindings between
     * batched rows, this stops stale segment values from carrying over.
     */
    private void clearSegmentParameters(final ExtendedPreparedStatement stat, final int baseSegmentParameterIndex, final int segmentCount, final int maxUnsavedSegmentCount) throws SQLException {
        for (int i = segmentCount; i < maxUnsavedSegmentCount; i++)
            stat.setNull(baseSegmentParameterIndex + i, azColumnType);
    }

}

/*
 * Stores time series blobs either as rows of the TimeSeries database table or in temporary random
 * access files under tempDir. Non-temporary blobs go through addNonTemporaryBlobs: insertBlobs
 * runs a prepared insert chosen by the largest unsaved segment count, with setParameters filling
 * each row and compressing the blob and segment columns. After that the row ids are recorded in
 * rowIds, the bytes go into the memory caches, task run blob counts are raised and the row index
 * file is extended. Temporary, IFD, SSD and archive blobs are routed by getRandomAccessFile to one
 * file per system activity descriptor and written by saveTemporaryBlob.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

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
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    /**
     * Written as the blob column value when compression yields no bytes and a NULL blob cannot be
     * stored, so the column is never empty.
     */
    private static final byte[] SINGLE_BYTE_DUMMY_BLOB = new byte[1];
    private static final Logger log = LogManager.getLogger();
    /**
     * Insert statements indexed by the maximum unsaved segment count of a batch, so valid indices
     * run from 0 to 26.
     */
    private static final String[] INSERT_SQL = new String[27];

    /**
     * Sum of nanoseconds spent compressing blob and single segment columns; atomic so concurrent
     * inserts can add to it without a lock.
     */
    private final AtomicLong gzCompressionNanos = new AtomicLong(0L);

    private final ExtendedDataSource dataSource;
    private final File tempDir;
    private final int modifierIdSqlType;

    /**
     * Maximum id length passed to EnsembleMemberIdUtils.pack when packing ensemble members into
     * the ensembleMemberId column.
     */
    private volatile int maxIdUtfLength = -1;

    /**
     * When false, a blob without a packed ensemble member id is stored and checked with "main$0"
     * instead of NULL.
     */
    private volatile boolean ensembleMemberIdNullable = false;
    /**
     * Together with segmentedBlobAndGzSupported, decides in setBlobField whether an empty
     * compressed blob becomes NULL or the one byte dummy.
     */
    private volatile boolean blobNullable = false;
    /**
     * SQL type used when setting the blob column or unused segment columns to NULL.
     */
    private volatile int azColumnType = -1;
    private volatile boolean segmentedBlobAndGzSupported = false;
    /**
     * When not null, collects the row id of every blob flushed by addNonTemporaryBlobs.
     */
    @Nullable
    private RowIdSet blobsOnceLoaded = null;
    /**
     * Row ids of stored blobs; additions are made while synchronized on this set.
     */
    private final RowIdSet rowIds = new RowIdSet();

    /**
     * One file per descriptor for blobs that are themselves temporary; files are created lazily by
     * getRandomAccessFile and reused afterwards.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<>();
    /**
     * Shared file for every archive integration blob and every blob whose descriptor comes from
     * the archive.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    private final LongKeyCache<byte[][]> bytesMemoryCache;
    /**
     * One cache per segment letter, indexed by letter minus 'a', holding uncompressed segment
     * bytes keyed by row id.
     */
    private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;
    /**
     * Counts IFD file openings; once past 100 it drops back to 1 and all IFD files are closed.
     */
    private int openIfdTimeSeriesFileCount = 0;

    private final ReusableGZipOutputStream reusableGZipOutputStream;
    private final ReusableGZipOutputStream reusableGZipBestSpeedOutputStream;
    /**
     * Becomes true only after a non-Latin id has been read back unchanged; until then
     * doNonLatinCheck repeats on every call.
     */
    private boolean nonLatinCheckPerformed = false;

    /**
     * An empty array is a no-op; otherwise all insert steps must succeed before any row id, cache
     * entry, count or index file entry is added.
     */
    private void addNonTemporaryBlobs(TimeSeriesBlob[] timeSeriesBlobs) throws Exception {
        if (timeSeriesBlobs.length == 0)
            return;

        {
            // Tries batched inserts first and repeats the whole insert row by row if the batch
            // throws.
            try {
                insertBlobs(timeSeriesBlobs, true);
            } catch (Exception e) {
                try {
                    insertBlobs(timeSeriesBlobs, false);
                    log.warn("Using batch mode failed, non batch mode used instead. %s", e);
                } catch (Exception e2) {
                    // When the row-by-row attempt also fails, the batch exception is the one that
                    // is thrown.
                    throw e;
                }
            }
        }

        synchronized (rowIds) {
            // Done only after both insert executions returned, so rowIds never holds ids of rows
            // whose insert threw.
            ObjectArrayUtils.forEach(timeSeriesBlobs, blob -> rowIds.add(blob.getRowId()));
        }

        IntegerOutput totalSizeClearedFromMemoryCache = Output.of(0);
        for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
            // The size the cache reports as cleared is stored on the blob and passed to the memory
            // size bookkeeping below.
            cache(timeSeriesBlob, timeSeriesBlob.getPackedBytes(), false, totalSizeClearedFromMemoryCache);
            timeSeriesBlob.setCacheClearCount(totalSizeClearedFromMemoryCache.get());

            // Passes the cleared size and the negated loaded sub-blob and header sizes to the
            // cache's memory accounting.
            bytesMemoryCache.addMemorySize(totalSizeClearedFromMemoryCache.get(), -timeSeriesBlob.getLoadedSubBlobsMemorySize() - timeSeriesBlob.getLoadedHeaderMemorySize());

            if (blobsOnceLoaded != null)
                blobsOnceLoaded.add(timeSeriesBlob.getRowId());
        }
        incrementBlobCount(timeSeriesBlobs);
        if (log.isDebugEnabled())
            log.debug("Flushed blobs with global row ids %s",
                    TextUtils.join(LongArrayUtils.box(TimeSeriesBlob.getRowIds(timeSeriesBlobs)), ' '));

        // Row index file is extended last, after the rows are in the database and cached.
        appendRowIndexFile(timeSeriesBlobs);
    }

    /**
     * Uses INSERT_SQL at the batch's largest unsaved segment count, so one statement has enough
     * segment columns for every blob; a second execution then runs on a plain connection.
     */
    private void insertBlobs(final TimeSeriesBlob[] timeSeriesBlobs, final boolean batch) throws Exception {
        final int maxSegmentCount = TimeSeriesBlob.getMaxUnsavedSegmentCount(timeSeriesBlobs);
        dataSource.execute(INSERT_SQL[maxSegmentCount],
                (connection, insert) -> _lambda$insertBlobs$30(timeSeriesBlobs, maxSegmentCount, batch, connection, insert));
        dataSource.execute(connection -> _lambda$insertBlobs$31(timeSeriesBlobs, connection));
    }

    /**
     * Blobs whose task run descriptor is none are not counted.
     */
    private static void incrementBlobCount(TimeSeriesBlob[] blobs) {
        for (final TimeSeriesBlob timeSeriesBlob : blobs) {
            final TaskRunDescriptor descriptor = timeSeriesBlob.getTaskRunDescriptor();
            if (!descriptor.isNone())
                descriptor.incrementTimeSeriesBlobCount();
        }
    }

    /**
     * Each blob must enter with a negative placeholder row id and leaves with the non-negative id
     * the database generated for its blob id.
     */
    private static void applyGeneratedRowIds(TimeSeriesBlob[] timeSeriesBlobs, TouchedRows generatedRowIds) throws SQLException {
        generatedRowIds.validate();
        for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
            long rowId = timeSeriesBlob.getRowId();
            assert rowId < 0L;
            rowId = generatedRowIds.getRowId(timeSeriesBlob.getBlobId());
            assert rowId >= 0L;
            timeSeriesBlob.setRowId(rowId);
        }
    }

    /**
     * For every id of every blob that is not plain Latin text, reads the same column back by
     * globalRowId and compares it, so a database that mangles such characters fails the store. Ids
     * that are all Latin trigger no query.
     */
    private void doNonLatinCheck(final TimeSeriesBlob[] timeSeriesBlobs, final ExtendedConnection connection) throws SQLException {
        if (this.nonLatinCheckPerformed)
            return;

        for (final TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
            final TimeSeriesGroup group = timeSeriesBlob.getTimeSeriesGroup();

            String parameterIdWithDomains = getParameterIdWithDomains(group);
            if (parameterIdWithDomains != null && !TextUtils.isLatin(parameterIdWithDomains))
                doNonLatinCheck(parameterIdWithDomains, connection.parseSingleRow(
                        "SELECT parameterId FROM TimeSeries WHERE globalRowId=?",
                        p -> p.setLong(1, timeSeriesBlob.getRowId()),
                        r -> r.getString(1),
                        null));

            String locationId = group.getLocationId();
            if (!TextUtils.isLatin(locationId))
                doNonLatinCheck(locationId, connection.parseSingleRow(
                        "SELECT locationId FROM TimeSeries WHERE globalRowId=?",
                        p -> p.setLong(1, timeSeriesBlob.getRowId()),
                        r -> r.getString(1),
                        null));

            String qualifierSetIdAsString = group.getQualifierSetIdAsString();
            if (qualifierSetIdAsString != null && !TextUtils.isLatin(qualifierSetIdAsString))
                doNonLatinCheck(qualifierSetIdAsString, connection.parseSingleRow(
                        "SELECT qualifierSetId FROM TimeSeries WHERE globalRowId=?",
                        p -> p.setLong(1, timeSeriesBlob.getRowId()),
                        r -> r.getString(1),
                        null));

            String moduleInstanceId = timeSeriesBlob.getModuleInstanceId();
            if (moduleInstanceId != null && !TextUtils.isLatin(moduleInstanceId))
                doNonLatinCheck(moduleInstanceId, connection.parseSingleRow(
                        "SELECT moduleInstanceId FROM TimeSeries WHERE globalRowId=?",
                        p -> p.setLong(1, timeSeriesBlob.getRowId()),
                        r -> r.getString(1),
                        null));

            // Built exactly like the value bound to ensembleMemberId in setParameters, so the
            // comparison matches what was written.
            String ensembleMemberId = TextUtils.defaultIfNull(EnsembleMemberIdUtils.pack(timeSeriesBlob.getEnsembleMembers(), maxIdUtfLength), ensembleMemberIdNullable ? null : "main$0");
            if (ensembleMemberId != null) {
                if (!TextUtils.isLatin(ensembleMemberId))
                    doNonLatinCheck(ensembleMemberId, connection.parseSingleRow(
                            "SELECT ensembleMemberId FROM TimeSeries WHERE globalRowId=?",
                            p -> p.setLong(1, timeSeriesBlob.getRowId()),
                            r -> r.getString(1),
                            null));
            }

        }
    }

    /**
     * Throws when the value read back differs from the id that was written; only a match marks the
     * check as done.
     */
    private void doNonLatinCheck(final String n, final String expected) throws SQLException {
        if (!TextUtils.equals(n, expected))
            throw new SQLException(String.format("Failed to store non latin id %s", n));

        this.nonLatinCheckPerformed = true;
    }

    /**
     * Each blob is looked up on its own, so one array may spread over several files.
     */
    private void saveTemporaryBlobs(TimeSeriesBlob[] sameTemporarySourceTimeSeriesBlobs) throws Exception {
        for (final TimeSeriesBlob timeSeriesBlob : sameTemporarySourceTimeSeriesBlobs) {
            final TimeSeriesBlobsRandomAccessFile access = getRandomAccessFile(timeSeriesBlob);
            assert access != null;
            saveTemporaryBlob(access, timeSeriesBlob);
        }

    }

    /**
     * Checks run in order: archive integration or archive descriptors use the shared cache file
     * even when temporary, then temporary blobs, then temporary IFD descriptors, then SSD. Any
     * other blob gets null.
     */
    @Nullable
    private TimeSeriesBlobsRandomAccessFile getRandomAccessFile(TimeSeriesBlob timeSeriesBlob) throws Exception {
        SystemActivityType type = timeSeriesBlob.getSystemActivityDescriptor().getType();
        if (type == SystemActivityType.ARCHIVE_INTEGRATION)
            return directDatabaseAndArchiveIntegrationCacheFile;
        if (timeSeriesBlob.getSystemActivityDescriptor().isFromArchive())
            return directDatabaseAndArchiveIntegrationCacheFile;
        if (timeSeriesBlob.isTemporary()) {
            return getRandomAccessFile(timeSeriesBlob, "", temporaryTimeSeriesFiles);
        }
        if (type == SystemActivityType.IFD && timeSeriesBlob.getSystemActivityDescriptor().isTemporary()) {
            return getRandomAccessFile(timeSeriesBlob, "ifd", ifdTimeSeriesFiles);
        }
        if (type == SystemActivityType.SSD) {
            return getRandomAccessFile(timeSeriesBlob, "ssd", ssdTimeSeriesFiles);
        }
        return null;
    }

    /**
     * Returns the cached file for the descriptor or creates one named prefix, underscore, the
     * descriptor id with invalid file name characters replaced by '_', and ".tmp". Prefix "ifd"
     * with id "x" gives "ifd_x.tmp"; the empty prefix gives "_x.tmp".
     */
    private TimeSeriesBlobsRandomAccessFile getRandomAccessFile(
            TimeSeriesBlob timeSeriesBlob,
            String prefix,
            Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> m
    ) throws Exception {
        final SystemActivityDescriptor systemActivityDescriptor = timeSeriesBlob.getSystemActivityDescriptor();
        TimeSeriesBlobsRandomAccessFile randomAccessFile = m.get(systemActivityDescriptor);
        if (randomAccessFile != null) return randomAccessFile;

        String fileName = prefix + "_" + FileUtils.replaceInvalidFileNameChars(systemActivityDescriptor.getId(), '_') + ".tmp";
        File timeSeriesFile = new File(tempDir, fileName);
        if (TextUtils.equals(prefix, "ifd")) {
            incrementOpenIfdFilesCount();
        }
        // The local data source's global row id regeneration time is handed to each new file.
        final long globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal());
        randomAccessFile = new TimeSeriesBlobsRandomAccessFile(timeSeriesFile, null, globalRowIdRegenerationTime);
        CollectionUtils.extend(m, systemActivityDescriptor, randomAccessFile);
        return randomAccessFile;
    }

    /**
     * Limits open IFD files: the 101st opening resets the count to 1 and closes every IFD file,
     * leaving them in the map so saveTemporaryBlob can reopen them. A close failure is logged and
     * the loop goes on.
     */
    private void incrementOpenIfdFilesCount() {
        openIfdTimeSeriesFileCount++;
        if (openIfdTimeSeriesFileCount > 100) {
            openIfdTimeSeriesFileCount = 1;
            final Iterator<TimeSeriesBlobsRandomAccessFile> iterator = ifdTimeSeriesFiles.values().iterator();
            while (iterator.hasNext()) {
                try {
                    iterator.next().close();
                } catch (DataStoreException e) {
                    log.error(e);
                }
            }
        }
    }

    private void saveTemporaryBlob(final TimeSeriesBlobsRandomAccessFile randomAccessFile, TimeSeriesBlob b) throws Exception {
        // Only IFD files are ever closed, as the assertion requires; reopening counts as an
        // opening and may close the others again.
        if (randomAccessFile.isClosed()) {
            assert randomAccessFile.getBytesFile().getName().startsWith("ifd");
            incrementOpenIfdFilesCount();
            randomAccessFile.reopen();
        }

        final TimeSeriesBlobUnsavedSegments unsavedSegments = b.getUnsavedSegments();
        // Segment info must be prefixed before the packed bytes are read and saved, so the saved
        // header describes the segments.
        if (unsavedSegments != null)
            b.prefixBytesWithSegmentInfoWhenNotAlreadyDone(unsavedSegments);

        randomAccessFile.save(b, b.getPackedBytes());

        if (unsavedSegments == null) return;
        final char maxLetter = unsavedSegments.getLastSegment();
        // Saves segments 'a' up to the last letter uncompressed and caches each under its row id;
        // segment 'c', for example, goes to cache index 2.
        for (char letter = 'a'; letter <= maxLetter; ++letter) {
            byte[][] segmentBytes = unsavedSegments.getUncompressedSubSegments(letter);
            randomAccessFile.saveSegment(
                    b.getRowId(), letter,
                    (int) CacheFileUtils.getMarshalledSize(segmentBytes),
                    segmentBytes);

            // a single large sub segment is cached in memory as smaller chunks
            final int MAX_CHUNK_SIZE = 131056;
            // A single sub segment of 300000 bytes is cached as chunks of 131056, 131056 and 37888
            // bytes.
            if (segmentBytes.length == 1 && segmentBytes[0].length > MAX_CHUNK_SIZE)
                segmentBytes = Clasz.bytes.split(segmentBytes[0], MAX_CHUNK_SIZE);

            bytesSegmentsMemoryCache[letter - 'a'].cache(b.getRowId(), segmentBytes, MemorySizeUtils.sizeOf(segmentBytes));
        }
        // Ratio fixed at 1 because segments are saved uncompressed in the file; the same value is
        // passed to createResources.
        final byte x = (byte) 1;
        b.setAverageSegmentsGZipCompressionRatio(x);

        // Unsaved segments are replaced by resources pointing at this storage and the blob's row
        // id, after all segment bytes are saved and cached.
        b.freeUnsavedSegments(unsavedSegments.createResources(this, b.getRowId(), b.getSystemActivityDescriptor(), b.getTaskRunDescriptor(), true, x));
    }

    /**
     * Reads every row id in the range just after lastMaxRowId up to currentMaxRowId and turns a
     * repeated id reported by the set as DuplicateException into an SQLException.
     */
    private static void checkForDuplicateRowIds(ExtendedConnection connection, long lastMaxRowId, long currentMaxRowId)
            throws SQLException {
        final RowIdSet set = new RowIdSet(10);
        try {
            connection.executeQuery(
                    "SELECT [globalRowId][localIntId] FROM TimeSeries WHERE [globalRowId][localIntId] BETWEEN ? AND ?",
                    p -> {
                        p.setLong(1, lastMaxRowId + 1);
                        p.setLong(2, currentMaxRowId);
                    },
                    r -> set.add(r.getLong(1)));
        }
        catch (final DuplicateException e) {
            throw new SQLException(String.format("Non unique global row id generated %s", (Object[]) e.getExistingValue()));
        }
    }


    /**
     * Binds every named column of one insert row; the blob bytes may be empty only for a singular
     * group with one ensemble member, and SSD or temporary blobs must never reach here.
     */
    private void setParameters(TimeSeriesBlob timeSeriesBlob,
                               @Nullable TimeSeriesBlobUnsavedSegments unsavedSegments, int prevSegmentCount,
                               ExtendedPreparedStatement insert
    ) throws Exception {
        if (unsavedSegments != null)
            timeSeriesBlob.prefixBytesWithSegmentInfoWhenNotAlreadyDone(unsavedSegments);
        byte[][] blob = timeSeriesBlob.getPackedBytes();
        assert blob.length > 0 || timeSeriesBlob.getTimeSeriesGroup().isSingular() && timeSeriesBlob.getEnsembleMembers().size() == 1;
        assert timeSeriesBlob.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
        assert !timeSeriesBlob.getSystemActivityDescriptor().isTemporary();
        assert !timeSeriesBlob.isTemporary();


        String creatorTaskRunId = TaskRunIdDecorationUtils.decorate(timeSeriesBlob.getSystemActivityDescriptor().getId(),
                timeSeriesBlob.getPartition(),
                timeSeriesBlob.getSystemActivityDescriptor().getPartitionCount());
        insert.setString("creatorTaskRunId", creatorTaskRunId);

        String taskRunId = creatorTaskRunId;
        // The task run id equals the decorated creator id but is NULL when the blob has no task
        // run.
        insert.setString("taskRunId", (timeSeriesBlob.getTaskRunDescriptor().isNone()) ? null : taskRunId);
        insert.setInt("blobId", timeSeriesBlob.getBlobId());

        if (timeSeriesBlob.getModifierDescriptor().isNone()) {
            insert.setNull("modifierId", modifierIdSqlType);
        } else {
            insert.setInt("modifierId", timeSeriesBlob.getModifierDescriptor().getModifierId());
        }

        final TimeSeriesGroup group = timeSeriesBlob.getTimeSeriesGroup();
        final String moduleInstanceId = timeSeriesBlob.getModuleInstanceId();
        // A missing module instance id is stored as "none".
        insert.setString("moduleInstanceId", moduleInstanceId == null ? "none" : moduleInstanceId);
        insert.setString("parameterId", getParameterIdWithDomains(group));
        insert.setString("qualifierSetId", group.getQualifierSetIdAsString());
        insert.setString("locationId", group.getLocationId());
        insert.setTimestamp("beginTime", timeSeriesBlob.getPeriod().getStartTime());
        insert.setTimestamp("endTime", timeSeriesBlob.getPeriod().getEndTime());
        insert.setInt("timeSeriesType", group.getTimeSeriesType().getIntId());
        insert.setString("ensembleMemberId", TextUtils.defaultIfNull(EnsembleMemberIdUtils.pack(timeSeriesBlob.getEnsembleMembers(), maxIdUtfLength), ensembleMemberIdNullable ? null : "main$0"));
        final byte blobGZipCompressionRatio = setBlobField(insert, blob);
        timeSeriesBlob.setBlobGZipCompressionRatio(blobGZipCompressionRatio);
        insert.setByte("blobGZipCompressionRatio", blobGZipCompressionRatio);
        insert.setInt("synchLevel", timeSeriesBlob.getSynchLevel());
        insert.setTimestamp("expiryTime", timeSeriesBlob.getExpiryTime());
        insert.setInt("valueType", group.getValueType().getIntId());
        insert.setString("timeStepId", group.getTimeStep().getEncoded());
        insert.setString("aggregationPeriod", group.getAggregationPeriod().getEncoded());
        insert.setString("repeatCycleId", group.getCycle().getEncoded());

        // External forecasting start time is written only for types that have one, and for
        // modifier groups only when it is not Long.MIN_VALUE; all other cases store NULL.
        if (timeSeriesBlob.getTimeSeriesGroup().getTimeSeriesType().hasExternalForecastTime() &&
                (!timeSeriesBlob.getTimeSeriesGroup().isModifier() ||
                        timeSeriesBlob.getExternalForecastingStartTime() != Long.MIN_VALUE
                )
        )
            insert.setTimestamp("externalForecastingStartTime", timeSeriesBlob.getExternalForecastingStartTime());
        else
            insert.setNull("externalForecastingStartTime", Types.TIMESTAMP);


        // A constant flag of 100 is stored as NULL; other values as given.
        if (timeSeriesBlob.getConstantFlag() == 100) {
            insert.setNull("constantFlag", Types.INTEGER);
        } else {
            insert.setInt("constantFlag", timeSeriesBlob.getConstantFlag());
        }

        // A NaN maximum value is stored as NULL.
        if (Float.isNaN(timeSeriesBlob.getMaxValue()))
            insert.setNull("maxValue", Types.NUMERIC);
        else
            insert.setFloat("maxValue", timeSeriesBlob.getMaxValue());

        setSegmentParameters(timeSeriesBlob, unsavedSegments, prevSegmentCount, insert);
    }

    /**
     * Compresses the packed bytes and returns the saved percentage: 1000 bytes compressed to 250
     * give 100 - 25000 / 1000 = 75, and an empty input gives 0. The column is then bound as NULL,
     * the dummy byte or the compressed stream.
     */
    private byte setBlobField(
            final ExtendedPreparedStatement insert,
            final byte[][] blob) throws IOException, SQLException {

        final ElapsedTime time = ElapsedTime.start();
        ChunkedByteArrayInputStream byteArrayStream = compressPackedBytes(segmentedBlobAndGzSupported, blob, reusableGZipOutputStream);
        gzCompressionNanos.addAndGet(time.toNanos());

        final long uncompressedSize = ByteArrayUtils.countElements(blob);
        // multiplyExact throws on overflow instead of wrapping.
        final byte blobGZipCompressionRatio = uncompressedSize == 0 ? 0 : (byte) (100L - Math.multiplyExact(byteArrayStream.size(), 100L) / uncompressedSize);
        if (byteArrayStream.size() == 0 && blobNullable && segmentedBlobAndGzSupported) {
            insert.setNull("blob", azColumnType);
        } else {
            if (byteArrayStream.size() == 0) {
                insert.setBlob("blob", SINGLE_BYTE_DUMMY_BLOB);
            } else {
                insert.setBinaryStream("blob", byteArrayStream);
            }
        }
        return blobGZipCompressionRatio;
    }

    /**
     * Nothing is bound when the blob has no unsaved segments and the statement has no segment
     * columns; otherwise prevSegmentCount must be positive.
     */
    private void setSegmentParameters(
            final TimeSeriesBlob timeSeriesBlob,
            final @Nullable TimeSeriesBlobUnsavedSegments unsavedSegments,
            final int prevSegmentCount,
            final ExtendedPreparedStatement insert) throws Exception {
        if (unsavedSegments == null && prevSegmentCount == 0) {
            return;
        }
        assert prevSegmentCount > 0;

        // Segment columns sit at consecutive parameter indices starting at the one named "a".
        final int i = insert.findParameter("a");
        final int segmentCount = unsavedSegments == null ? 0 : unsavedSegments.getSegmentCount();
        // Columns past this blob's segment count are set to NULL; with 1 segment and
        // prevSegmentCount 3, indices i+1 and i+2 are cleared, so no value from a previous row
        // stays bound.
        clearSegmentParameters(insert, i, segmentCount, prevSegmentCount);

        if (unsavedSegments == null) {
            // Blobs without segments record a segment ratio of 0.
            insert.setByte("azGZipCompressionRatio", (byte) 0);
        } else if (segmentCount == 1) {
            setSingleSegmentParameter(timeSeriesBlob, unsavedSegments, insert, i);
        } else {
            setSegmentParametersMultiThreaded(timeSeriesBlob, unsavedSegments, insert, i);
        }
    }

    private void clearSegmentParameters(final ExtendedPreparedStatement insert, final int parameterIndex, final int segmentCount, final int prevSegmentCount) throws SQLException {
        for (int i = segmentCount; i < prevSegmentCount; i++)
            insert.setNull(parameterIndex + i, azColumnType);
    }

    /**
     * Compresses segment 'a' with the best speed stream and binds it at index i. The ratio is at
     * least 1: 1000 uncompressed bytes compressed to 400 give 60, and output larger than the input
     * gives 1.
     */
    private void setSingleSegmentParameter(TimeSeriesBlob timeSeriesBlob, TimeSeriesBlobUnsavedSegments unsavedSegments, ExtendedPreparedStatement insert, int i) throws IOException, SQLException {
        final ElapsedTime time = ElapsedTime.start();
        final byte[][] bytes = unsavedSegments.compressSegment('a', reusableGZipBestSpeedOutputStream);
        gzCompressionNanos.addAndGet(time.toNanos());

        final long compressedSize = ByteArrayUtils.countElements(bytes);
        insert.setBinaryStream(i, new ChunkedByteArrayInputStream(bytes));

        final byte z = (byte) Math.max(1L, 100L - compressedSize * 100L / unsavedSegments.getUncompressedSize());
        timeSeriesBlob.setAverageSegmentsGZipCompressionRatio(z);
        insert.setByte("azGZipCompressionRatio", z);
    }

}

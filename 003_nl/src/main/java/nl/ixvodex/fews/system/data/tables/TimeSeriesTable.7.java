/*
 * Loads and stores time series blobs for the TimeSeries database table. fullScanRow turns one
 * scanned result row into a TimeSeriesBlob, checks its columns against the expected constraints
 * and resolves its creator system activity, task run and modifier descriptors. It then passes the
 * blob, with or without its byte stream, to a RowScanCallBack. addAll first moves blobs that
 * belong in per-activity temporary files out of the batch, inserts the remaining metadata in one
 * transaction and reads back the generated local int ids. It then updates the in-memory caches,
 * and it refuses to run until initialScanFinished is true.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.jdbc.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntIntMap;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {
    private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

    /**
     * Passed to every TimeSeriesBlobsRandomAccessFile created for temporary storage.
     */
    private final long databaseCreationTime;

    /**
     * Created lazily by getTempDir on first use and reused afterwards.
     */
    private File tempDir = null;
    /**
     * When non-null, addAll adds the new local int id of every blob it inserts.
     */
    private IntSet blobsOnceLoaded = null;

    /**
     * Handed to readSystemActivityDescriptor for each scanned row; volatile so a value written by
     * one thread is seen by others.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * When non-null, addAll maps each new local int id to its localAvailableTime, for blobs
     * without a modifier only.
     */
    private IntLongMap lastMinutesLocalIntIds;

    private final ExtendedDataSource dataSource;
    /**
     * Chooses between the 24-placeholder insert that includes blobSize and the 23-placeholder
     * insert without it.
     */
    private final boolean blobSizeColumnExists;

    /**
     * Holds the scan connection only while the row callback in fullScanRow runs. If it is null
     * when the callback ends, fullScanRow throws SQLRecoverableException.
     */
    private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;

    private boolean initialScanFinished = false;

    /**
     * Each of these three maps holds one lazily created file per system activity descriptor, named
     * with the prefix "", "ifd" or "ssd" respectively.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<>();

    /**
     * Used for every ARCHIVE_INTEGRATION blob, ahead of all the other temporary-storage rules.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    /**
     * Keyed by local int id; holds the packed bytes of temporarily saved blobs as chunks.
     */
    private final Cache<Integer, byte[][]> bytesMemoryCache;

    /**
     * Reads the current row for entry pos of localIntIdList and reports the built blob to
     * rowScanCallBack, passing lock through. The row is skipped without a callback when the
     * creator activity is unknown, the modifier was removed, or corruption analysis succeeds.
     * Missing or malformed required columns raise SQLException.
     */
    private void fullScanRow(
            ExtendedResultSet resultSet,
            SystemActivityDescriptors systemActivityDescriptors,
            TaskRunDescriptors taskRunDescriptors,
            ModifierDescriptors modifierDescriptors,
            LocalIntIdList localIntIdList, int pos,
            RowScanCallBack rowScanCallBack, boolean sendBytes,
            ReentrantLock lock) throws Exception {
        int localIntId = localIntIdList.getLocalIntId(pos);
        TimeSeriesGroup timeSeriesGroup = localIntIdList.getTimeSeriesGroup(pos);
        Period period = localIntIdList.getPeriod(pos);

        // get creator task run id

        String decoratedTaskRunId = resultSet.getString("creatorTaskRunId");
        if (decoratedTaskRunId == null)
            throw new SQLException("creatorTaskRunId == null, problem with constraints in database");
        // The stored id is decorated; the plain task run id is split off, then used to extract the
        // ensemble partition and the partition count.
        String creatorSystemActivityId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        int ensemblePartition = TaskRunIdDecorationUtils.getEnsemblePartition(decoratedTaskRunId, creatorSystemActivityId);
        int taskRunEnsemblePartitionCount = TaskRunIdDecorationUtils.getEnsemblePartitionCount(decoratedTaskRunId, creatorSystemActivityId);

        // lookup creator system activity id

        SystemActivityDescriptor creatorSystemActivityDescriptor = readSystemActivityDescriptor(resultSet, systemActivityDescriptors, lastScanTime);
        // A row whose creator system activity cannot be resolved is dropped silently.
        if (creatorSystemActivityDescriptor == null)
            return;

        // get blobId

        if (resultSet.getString("blobId") == null)
            throw new SQLException("blobId == null, problem with constraints in database");
        // blobId is stored as text and must parse as an int.
        String blobIdString = resultSet.getString("blobId");
        int blobId;
        try {
            blobId = Integer.parseInt(blobIdString);
        } catch (NumberFormatException e) {
            throw new SQLException("Blob id should be an integer " + blobIdString, e);
        }

        // get modifier descriptor

        ModifierDescriptor modifierDescriptor;
        // Only modifier groups read modifierId; all other groups use ModifierDescriptor.NONE.
        if (timeSeriesGroup.isModifier()) {
            String modifierIdString = resultSet.getString("modifierId");
            if (modifierIdString == null)
                throw new SQLException("Modifier id missing");
            try {
                int modifierId = Integer.parseInt(modifierIdString);
                modifierDescriptor = modifierDescriptors.get(creatorSystemActivityDescriptor, modifierId);
                if (modifierDescriptor == null) // ignore modifier that removed
                    return;
            } catch (NumberFormatException e) {
                throw new SQLException("Modifier id should be an integer " + modifierIdString, e);
            }
        } else {
            modifierDescriptor = ModifierDescriptor.NONE;
        }

        // get synch level

        int synchLevel = resultSet.getInt("synchLevel");

        // get creator task run descriptor

        TaskRunDescriptor creatorTaskRunDescriptor = taskRunDescriptors.get(creatorSystemActivityDescriptor);
        if (creatorTaskRunDescriptor == null)
            creatorTaskRunDescriptor = TaskRunDescriptor.NONE;
        // The partition count encoded in the decorated id must equal the count of the resolved
        // task run's activity.
        if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE &&
                creatorTaskRunDescriptor.getSystemActivityDescriptor().getEnsemblePartitionCount() != taskRunEnsemblePartitionCount)
            throw new SQLException("Inconsistent ensemble partitions  " + creatorSystemActivityId);

        // Simulated series that are not modifiers need a real task run, and their expiry is later
        // capped by that task run's expiry.
        boolean taskRunRequired = timeSeriesGroup.getTimeSeriesType().isSimulated() && modifierDescriptor == ModifierDescriptor.NONE;
        if (taskRunRequired && creatorTaskRunDescriptor == TaskRunDescriptor.NONE)
            throw new SQLException("Can not find task run for simulated forecast  " + creatorSystemActivityId);

        // get external forecasting start time

        long externalForecastingStartTime;
        // Only external forecasts carry a start time; Long.MIN_VALUE marks "absent" for all other
        // types.
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
            externalForecastingStartTime = resultSet.getTimeStampAsMillis("externalForecastingStartTime", Long.MIN_VALUE);
            if (externalForecastingStartTime == Long.MIN_VALUE)
                throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
        } else {
            externalForecastingStartTime = Long.MIN_VALUE;
        }

        // get creation timestamp

        long creationTime = resultSet.getTimeStampAsMillis("creationTime");
        if (creationTime == Long.MIN_VALUE)
            throw new SQLException("creationTimestamp == null, problem with constraints in database");

        // for some short time series and blob sizes we do not need to send bytes
        int overallBlobSize = resultSet.getInt("blobSize");
        // True only for a blob of 1 to 8 bytes in a singular, scalar-or-sample, non-modifier
        // group. For example, blobSize 8 qualifies, while 0 and 9 do not. Such rows get their flag
        // and max value read even when sendBytes is false.
        boolean containsSingleTimeSingularScalar = 0 < overallBlobSize && overallBlobSize <= 8 && timeSeriesGroup.isSingular() && timeSeriesGroup.getValueType().isScalarOrSample() && !timeSeriesGroup.isModifier();

        // flag and max value

        byte overallConstantFlag;
        float overallMaxValue;
        if (sendBytes || containsSingleTimeSingularScalar) {
            // flag null -> absent returns 0
            overallConstantFlag = (byte) resultSet.getInt("constantFlag");
            // A null column becomes 100, the same value used when flags are not read at all.
            if (resultSet.wasNull())
                overallConstantFlag = 100;
            else if (!TimeSeriesArray.isValidFlag(overallConstantFlag))
                throw new SQLException("Invalid flag " + overallConstantFlag);
            // A tiny single-time row must store an actual flag rather than the value 100.
            if (containsSingleTimeSingularScalar && period.containsSingleTime() && overallConstantFlag == 100)
                throw new SQLException("Flag should be constant when there is only one value stored in a row");

            // A missing maxValue becomes NaN.
            overallMaxValue = (float) resultSet.getDouble("maxValue", Double.NaN);
        } else {
            overallConstantFlag = 100;
            overallMaxValue = Float.NaN;
        }

        // expiry time

        long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
        // Example: with no expiryTime column value the expiry starts at Long.MAX_VALUE and becomes
        // the task run's expiry time.
        if (taskRunRequired)
            expiryTime = Math.min(expiryTime, creatorTaskRunDescriptor.getExpiryTime());

        // get blob

        long blobHandle;
        // Sizes of 2 bytes or less get no blob handle. Size 0 becomes -1, and sizes 1 or 2 become
        // 0; negative sizes are kept. Larger blobs get a handle only when the result set supports
        // handles.
        if (overallBlobSize <= 2) {
            blobHandle = -1;
            if (overallBlobSize == 0)
                overallBlobSize = -1;
            else if (overallBlobSize == 1 || overallBlobSize == 2)
                overallBlobSize = 0;
        } else {
            if (resultSet.isBlobHandleSupported()) {
                blobHandle = resultSet.getBlobHandle("blob");
                if (blobHandle == -1)
                    throw new SQLException("Blob handle not found for " + localIntId);
            } else {
                blobHandle = -1;
            }
        }

        // create blob

        TimeSeriesBlob timeSeriesBlob;
        // If construction fails, duplicate ids and group corruption are analysed on the same
        // connection. When that analysis reports success the row is skipped; otherwise the
        // original exception is rethrown.
        try {
            timeSeriesBlob = new TimeSeriesBlob(localIntId, creatorSystemActivityDescriptor, creatorTaskRunDescriptor, ensemblePartition, blobId,
                    synchLevel, modifierDescriptor, period, externalForecastingStartTime, creationTime, expiryTime, blobHandle, timeSeriesGroup,
                    overallConstantFlag, overallMaxValue, overallBlobSize);
        } catch (Exception e) {
            checkForDuplicateLocalIntIds(resultSet.getStatement().getConnection(), localIntId, localIntId);
            boolean successful = analyzeTimeSeriesGroupCorruption(resultSet.getStatement().getConnection(), timeSeriesGroup, localIntId);
            if (successful)
                return;
            throw e;
        }

        // Without sendBytes the callback receives a null stream and no connection is exposed.
        if (!sendBytes) {
            rowScanCallBack.found(localIntIdList, pos, timeSeriesBlob, null, lock);
            return;
        }

        // callback, with the connection exposed for blob corruption analysis

        try (InputStream blob = resultSet.getBinaryStream("blob")) {
            // Exposed so that corruption analysis triggered inside the callback can use the scan's
            // connection; it is reset in the finally block.
            fullScanAnalyseBlobCorruptionConnection = resultSet.getStatement().getConnection();
            try {
                rowScanCallBack.found(localIntIdList, pos, timeSeriesBlob, blob, lock);
            } finally {
                if (fullScanAnalyseBlobCorruptionConnection == null) {
                    throw new SQLRecoverableException();
                }
                fullScanAnalyseBlobCorruptionConnection = null;
            }
        }
    }

    /**
     * Persists new blobs, whose local int ids are negative until insertion. File-stored blobs
     * never reach the database. The rest are inserted, assigned their generated ids and then
     * cached.
     */
    @Override
    public void addAll(TimeSeriesBlob[] blobs) throws DataStoreException {
        Arguments.require.notNull(blobs).notContainsNull(blobs);
        ensureOpen();
        if (!initialScanFinished)
            throw new IllegalStateException("First call continueScan()");

        // save blob data to temporary storage

        try {
            // Blobs that went to temporary files are removed from the array; if none remain,
            // nothing is written to the database.
            blobs = saveTemporaryBlobs(blobs);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
        if (blobs.length == 0)
            return;

        // save time series metadata to database

        IntIntMap newLocalIntIds = new IntIntMap(blobs.length);
        long localAvailableTime;
        // A SQLRecoverableException restarts the whole transaction on a fresh connection with a
        // new localAvailableTime. There is no retry limit, and any other exception is converted
        // and thrown.
        while (true) {
            try (ExtendedConnection connection = dataSource.getConnection()) {
                try (ExtendedPreparedStatement insertStatement = connection.prepareStatement(getInsertSql())) {
                    // Rounded to whole seconds and shared by every row of this attempt;
                    // readGeneratedLocalIntId uses it to find the inserted rows.
                    localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());

                    for (TimeSeriesBlob blob : blobs) {
                        setParameters(blob, insertStatement, localAvailableTime);
                        // PostgreSQL rows are executed one at a time. Other databases batch them,
                        // flushing when the buffer is full, and the final executeBatch sends the
                        // remainder.
                        if (dataSource instanceof PostgreSqlExtendedDataSource) {
                            insertStatement.executeUpdate();
                        } else {
                            insertStatement.addBatch();
                            insertStatement.executeBatchWhenBufferFull();
                        }
                    }
                    insertStatement.executeBatch();
                }
                readGeneratedLocalIntId(connection, blobs, localAvailableTime, newLocalIntIds);
                connection.commit();
                // 840000 ms is 14 minutes, measured from the moment localAvailableTime was taken.
                if (localAvailableTime < System.currentTimeMillis() - 840000L)
                    log.error("Datastore.Error: Inserting time series blobs took longer than 14 minutes");
                break;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }

        for (TimeSeriesBlob blob : blobs) {
            int oldLocalIntId = blob.getLocalIntId();
            assert oldLocalIntId < 0;
            // The map was filled with the temporary negative ids as keys; a missing entry yields
            // -1.
            int newLocalIntId = newLocalIntIds.get(oldLocalIntId, -1);
            assert newLocalIntId >= 0;
            blob.setLocalIntId(newLocalIntId);

            // Modifier blobs are not recorded here.
            if (lastMinutesLocalIntIds != null && blob.getModifierDescriptor() == ModifierDescriptor.NONE)
                lastMinutesLocalIntIds.put(newLocalIntId, localAvailableTime, Long.MIN_VALUE);
        }

        for (TimeSeriesBlob blob : blobs) {
            try {
                // The packed bytes are cached under the blob's new local int id.
                cache(blob, new ByteArrayInputStream(blob.getPackedBytes()), false);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
            if (blobsOnceLoaded != null)
                blobsOnceLoaded.add(blob.getLocalIntId());
        }

        if (log.isDebugEnabled())
            log.debug("Flushed blobs with local int ids " + TextUtils.join(IntArrayUtils.box(TimeSeriesBlob.getLocalIntIds(blobs)), ' '));

        appendRowCache(blobs);
    }

    /**
     * The two statements differ only by the blobSize column and its placeholder, so the parameter
     * binding must follow the same column order.
     */
    private String getInsertSql() {
        if (blobSizeColumnExists)
            return "INSERT INTO TimeSeries " +
                    "(creatorTaskRunId, blobId, modifierId, moduleInstanceId, " +
                    "parameterId, qualifierSetId, locationId, " +
                    "beginTime, endTime, timeSeriesType, ensembleMemberId, " +
                    "blob, blobSize, creationTime, synchLevel, expiryTime, localAvailableTime, " +
                    "valueType, timeStepId, aggregationPeriod, repeatCycleId, externalForecastingStartTime, " +
                    "constantFlag, maxValue) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        else
            return "INSERT INTO TimeSeries " +
                    "(creatorTaskRunId, blobId, modifierId, moduleInstanceId, " +
                    "parameterId, qualifierSetId, locationId, " +
                    "beginTime, endTime, timeSeriesType, ensembleMemberId, " +
                    "blob, creationTime, synchLevel, expiryTime, localAvailableTime, " +
                    "valueType, timeStepId, aggregationPeriod, repeatCycleId, externalForecastingStartTime, " +
                    "constantFlag, maxValue) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Compacts the blobs that stay in the database into a new array, creating it only when the
     * first diverted blob appears. Example: for [A, B, C] with only B diverted, res starts as [A,
     * _, _] at i=1, then C is stored at res[1], giving [A, C]. The original array is returned when
     * nothing is diverted, and EMPTY_ARRAY when everything is.
     */
    private TimeSeriesBlob[] saveTemporaryBlobs(TimeSeriesBlob[] blobs) throws Exception {
        TimeSeriesBlob[] res = null;
        int j = 0;
        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            TimeSeriesBlobsRandomAccessFile randomAccessFile = getRandomAccessFile(blob);
            if (randomAccessFile == null) {
                // keep in blobs array
                if (res != null && i != j)
                    res[j] = blob;
                j++;
            } else {
                // move to res array
                if (res == null)
                    res = ObjectArrayUtils.copyOfRange(blobs, 0, i, new TimeSeriesBlob[blobs.length]);
                saveTemporaryBlob(randomAccessFile, blob);
            }
        }
        if (res == null)
            return blobs;
        if (j == 0)
            return TimeSeriesBlob.EMPTY_ARRAY;
        return ObjectArrayUtils.resize(res, new TimeSeriesBlob[j]);
    }

    /**
     * Checks run in this order: archive integration, then the blob's own temporary flag, then a
     * temporary IFD activity, then SSD. Null means the blob goes to the database.
     */
    private TimeSeriesBlobsRandomAccessFile getRandomAccessFile(TimeSeriesBlob blob) throws Exception {
        SystemActivityType type = blob.getSystemActivityDescriptor().getType();
        if (type == SystemActivityType.ARCHIVE_INTEGRATION)
            return directDatabaseAndArchiveIntegrationCacheFile;
        if (blob.isTemporary()) {
            return getRandomAccessFile(blob, "", temporaryTimeSeriesFiles);
        } else if (type == SystemActivityType.IFD && blob.getSystemActivityDescriptor().isTemporary()) {
            return getRandomAccessFile(blob, "ifd", ifdTimeSeriesFiles);
        } else if (type == SystemActivityType.SSD) {
            return getRandomAccessFile(blob, "ssd", ssdTimeSeriesFiles);
        } else {
            return null;
        }
    }

    /**
     * Creates at most one file per system activity descriptor in the temp dir and remembers it in
     * files. The name is prefix, underscore, the sanitised activity id and ".tmp", so the empty
     * prefix yields "_<id>.tmp". The file is deleted on JVM exit.
     */
    private TimeSeriesBlobsRandomAccessFile getRandomAccessFile(
            TimeSeriesBlob blob, String prefix, Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> files) throws Exception {
        TimeSeriesBlobsRandomAccessFile res = files.get(blob.getSystemActivityDescriptor());
        if (res != null)
            return res;
        File file = new File(getTempDir(), prefix + '_' + FileUtils.replaceInvalidFileNameChars(blob.getSystemActivityDescriptor().getId(), '_') + ".tmp");
        file.deleteOnExit();
        res = new TimeSeriesBlobsRandomAccessFile(file, null, databaseCreationTime);
        files.put(blob.getSystemActivityDescriptor(), res);
        return res;
    }

    private void saveTemporaryBlob(TimeSeriesBlobsRandomAccessFile randomAccessFile, TimeSeriesBlob blob) throws DataStoreException {
        byte[] packedBytes = blob.getPackedBytes();
        // The packed bytes are stored as 10240-byte chunks, both in the file and in
        // bytesMemoryCache.
        byte[][] chunks = ByteArrayUtils.split(packedBytes, 10240);
        randomAccessFile.save(blob, chunks);

        // Cached with the measured size of the chunks so the cache can account for memory use.
        bytesMemoryCache.cache(blob.getLocalIntId(), chunks, MemorySizeUtils.sizeOf(chunks));
    }

    /**
     * Created once on first need and marked for deletion on JVM exit.
     */
    private File getTempDir() throws Exception {
        File res = tempDir;
        if (res != null)
            return res;
        res = TempDirFactory.createTempDir("FEWS_time_series", ".tmp");
        res.deleteOnExit();
        return tempDir = res;
    }

    /**
     * Fills newLocalIntIds, mapping old negative ids to generated ids, one system activity group
     * at a time. It clears the map first because a retried transaction calls it again. Every blob
     * must have received an id.
     */
    private void readGeneratedLocalIntId(
            ExtendedConnection connection, TimeSeriesBlob[] blobs, long localAvailableTime, IntIntMap newLocalIntIds) throws SQLException {
        newLocalIntIds.clear();
        TimeSeriesBlob[][] sorted = TimeSeriesBlob.sortPerSystemActivityDescriptor(blobs);
        for (TimeSeriesBlob[] timeSeriesBlobs : sorted)
            readGeneratedLocalIntIdForSingleTaskRunId(connection, timeSeriesBlobs, localAvailableTime, newLocalIntIds);
        for (TimeSeriesBlob blob : blobs)
            if (!newLocalIntIds.containsKey(blob.getLocalIntId()))
                throw new SQLException("Blob missing after insert " + blob);

        assert !newLocalIntIds.isEmpty();
        int minLocalIntId = Integer.MAX_VALUE;
        int maxLocalIntId = Integer.MIN_VALUE;
        for (IntIntMap.Entry entry : newLocalIntIds.entrySet()) {
            int generatedLocalIntId = entry.getValue();

            if (generatedLocalIntId < minLocalIntId)
                minLocalIntId = generatedLocalIntId;
            if (generatedLocalIntId > maxLocalIntId)
                maxLocalIntId = generatedLocalIntId;
        }
        // Duplicates are checked over the span of generated ids; for example, ids 57, 60 and 58
        // check the range 57 to 60.
        checkForDuplicateLocalIntIds(connection, minLocalIntId, maxLocalIntId);
    }
}

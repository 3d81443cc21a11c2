/*
 * Reads and writes time series blobs. Some are kept in rows of a TimeSeries database table and
 * others in temporary random access files. scanFull sorts a row id list, sets progress counters
 * and runs searchRows with a callback. The callback hands each result row to fullScanRow, which
 * validates its columns, builds a TimeSeriesBlob and gives it, with or without a blob stream, to
 * the caller's RowScanCallBack. addAll works only after initialScanFinished is true. It sends
 * blobs that use a temporary file to per-activity files chosen by getRandomAccessFile, and inserts
 * the rest into the table before registering, caching and indexing them. Shared mutable state
 * includes the progress counters, the file maps, the open ifd file count and the connection field
 * used while a blob stream is read.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.TouchedRows;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.TempDirFactory;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {
    private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

    /**
     * When true, temporary files are created under the root temp dir and are not marked
     * deleteOnExit; when false they go into the lazily created directory from getTempDir and are
     * marked deleteOnExit.
     */
    private final boolean regionHomeTempDir;
    /**
     * Keyed by row id; holds the packed bytes of blobs saved to temporary files, split into
     * 10240-byte chunks, with their measured memory size.
     */
    private final LongKeyCache<byte[][]> bytesMemoryCache;

    /**
     * Created on first use by getTempDir; null until then.
     */
    private File tempDir;

    /**
     * May be null; when set, every row id inserted by addNonTemporaryBlobs is added to it.
     */
    private RowIdSet blobsOnceLoaded;

    private final ExtendedDataSource dataSource;
    /**
     * One file per system activity, filled by getRandomAccessFile; this map holds blobs flagged
     * temporary, the next two hold temporary IFD and SSD activities.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<>();

    /**
     * Receives every ARCHIVE_INTEGRATION blob, whatever its other flags.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    /**
     * Set from countBlobs at the start of scanFull and reset to 0 in its finally block;
     * progressRowIndex is reset to 0 alongside it.
     */
    private volatile int progressRowCount = 0;
    private final AtomicInteger progressRowIndex = new AtomicInteger();
    /**
     * Counts ifd file opens; see incrementOpenIfdFilesCount for the reset at 100.
     */
    private int openIfdTimeSeriesFileCount = 0;

    /**
     * Writers synchronize on this set itself when adding row ids.
     */
    private final RowIdSet rowIds = new RowIdSet();

    /**
     * Holds the current result set's connection only while RowScanCallBack reads a blob stream; if
     * it has become null when the callback returns, fullScanRow throws SQLRecoverableException.
     */
    private ExtendedConnection fullScanAnalyseBlobCorruptionConnection = null;

    @Override
    public void scanFull(SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, ModuleRunDescriptors moduleRunDescriptors, final ModifierDescriptors modifierDescriptors, RowIdList rowIdList, final RowScanCallBack rowScanCallBack, final boolean withBlobs, final AutoLock autoLock) throws Exception {
        // An empty list returns before counting blobs or touching the progress counters.
        ensureOpen();
        if (rowIdList.isEmpty()) {
            return;
        }
        // Sorted before searching so rows are requested in row id order.
        rowIdList.sort();

        // include returns true, so every found row is passed on; exceptions from fullScanRow are
        // reported through rs.error instead of being thrown out of found, and rangeFinished
        // ignores forgiven ranges.
        final SearchCallBack searchCallBack = new SearchCallBack() {
            @Override
            public void found(RowIdList rowIdList, int index, ExtendedResultSet rs) throws SQLRecoverableException {
                final TimeSeriesGroup timeSeriesGroup = rowIdList.getTimeSeriesGroup(index);
                assert timeSeriesGroup != null;
                try {
                    fullScanRow(rs, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, rowIdList, index, rowScanCallBack, withBlobs, autoLock);
                } catch (Exception e) {
                    rs.error(e);
                }
            }

            @Override
            public boolean include(RowIdList rowIdList, int index) {
                return true;
            }

            @Override
            public void rangeFinished(LongRange forgivenRange) {
            }
        };

        progressRowCount = countBlobs();
        progressRowIndex.set(0);
        // 5 MB unless the blobs are stored outside the rows of an embedded database
        final long maxBlobSizeToFetch = dataSource.getLocal().isBlobInline() || !dataSource.getLocal().isEmbedded() ? 5242880L : Long.MAX_VALUE;
        try {
            searchRows(rowIdList, null, maxBlobSizeToFetch, Query.INCLUDING_BLOBS, searchCallBack, false);
        } finally {
            // Reset even when the search fails, so progress reporting stops after the scan.
            progressRowCount = 0;
        }
    }

    /**
     * Skips a row silently when its task run id has no system activity, its modifier descriptor
     * can't be read, or it needs a module run that is missing and the row expires within the hour.
     * Missing mandatory columns and inconsistent partitions raise SQLException instead.
     */
    private void fullScanRow(final ExtendedResultSet rs, final SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, RowIdList rowIdList, int index, final RowScanCallBack rowScanCallBack, boolean withBlobs, AutoLock autoLock) throws Exception {
        final long globalRowId = rowIdList.getRowId(index);

        final TimeSeriesGroup timeSeriesGroup = rowIdList.getTimeSeriesGroup(index);
        final String moduleInstanceId = rowIdList.getModuleInstanceId(index);
        final Ensemble ensemble = rowIdList.getEnsembleMembers(index);
        final Period tentativePeriod = rowIdList.getPeriod(index);

        final String creatorTaskRunId = rs.getString("creatorTaskRunId");
        if (creatorTaskRunId == null) {
            throw new SQLException("creatorTaskRunId == null, problem with constraints in database");
        }
        // creatorTaskRunId carries partition information; the plain task run id is extracted
        // first, then the partition index and count are derived from both strings.
        final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(creatorTaskRunId);
        final int ensembleMemberIndex = TaskRunIdDecorationUtils.getPartition(creatorTaskRunId, taskRunId);
        final int ensembleSize = TaskRunIdDecorationUtils.getPartitionCount(creatorTaskRunId, taskRunId);
        final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);

        if (systemActivityDescriptor == null) {
            return;
        }

        // readStringAsInt gives -1 for a missing value, which is treated as a constraint
        // violation.
        final int blobId = FewsSqlUtils.readStringAsInt(rs, "blobId");
        if (blobId == -1) {
            throw new SQLException("blobId == null, problem with constraints in database");
        }

        final ModifierDescriptor modifierDescriptor;
        if (timeSeriesGroup.isModifier()) {
            modifierDescriptor = TableUtils.readModifierDescriptor(dataSource.getLocal(), rs, modifierDescriptors, systemActivityDescriptor, Long.MAX_VALUE);
            if (modifierDescriptor == null) {
                return;
            }
        } else {
            modifierDescriptor = ModifierDescriptor.NONE;
        }

        final int synchLevel = rs.getInt("synchLevel");

        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
        if (taskRunDescriptor == null) {
            taskRunDescriptor = TaskRunDescriptor.NONE;
        }

        final long expiryTime;
        // A known task run must have the same partition count as the ensemble size decoded from
        // creatorTaskRunId.
        if (taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() != ensembleSize) {
            throw new SQLException("Inconsistent ensemble partitions  " + taskRunId);
        } else {
            expiryTime = rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
        }

        // 60 * 60 * 1000 is 3,600,000 ms; a row expiring 30 minutes after server time gives
        // 1,800,000 and is skipped, while one expiring two hours later reaches the exception.
        if (timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor == TaskRunDescriptor.NONE) {
            long serverTime = dataSource.getLocal().getCurrentServerTime();
            // Skip the row when it has expired or expires within an hour of the server time
            if (expiryTime - serverTime < 60 * 60 * 1000) {
                return;
            }

            throw new SQLException("Can not find task run for simulated forecast  " + taskRunId + " for blob " + blobId);
        }

        final long externalForecastingStartTime;
        if (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
            // Long.MIN_VALUE is both the fallback passed in and the marker for a missing value.
            externalForecastingStartTime = rs.getTimeStampAsMillis("externalForecastingStartTime", Long.MIN_VALUE);
            if (externalForecastingStartTime == Long.MIN_VALUE) {
                throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
            }
        } else {
            externalForecastingStartTime = Long.MIN_VALUE;
        }

        final long creationTime = rs.getTimeStampAsMillis("creationTime");
        if (creationTime == Long.MIN_VALUE) {
            throw new SQLException("creationTimestamp == null, problem with constraints in database");
        }

        final int rowSize = (int) rs.getLong("blobSize");
        // True only for sizes 1 to 8 in a singular, non-modifier group with one ensemble member
        // and scalar or sample values; such rows get their flag and maxValue read even when
        // withBlobs is false.
        boolean tentativeSingularBlob = rowSize > 0 && rowSize <= 8 && timeSeriesGroup.isSingular() && ensemble.size() == 1 && timeSeriesGroup.getValueType().isScalarOrSample() && !timeSeriesGroup.isModifier();

        // A flag of 100 means that there is no constant flag
        byte flag;
        float maxValue;
        {
            MemoryResultSetMetaData metaData = (MemoryResultSetMetaData) rs.getMetaData();
            // Both columns are marked used whenever present, even when their values are not read
            // below.
            if (metaData.containsColumn("constantFlag")) {
                rs.markColumnUsed("constantFlag");
            }
            if (metaData.containsColumn("blob")) {
                rs.markColumnUsed("blob");
            }

            if (withBlobs || tentativeSingularBlob) {
                flag = (byte) rs.getInt("constantFlag");
                // wasNull is checked after getInt, so a null column maps to the no-constant-flag
                // value 100 instead of 0.
                if (rs.wasNull()) {
                    flag = 100;
                } else if (!TimeSeriesArray.isValidFlag(flag)) {
                    throw new SQLException("Invalid flag " + flag);
                }
                // A tentative singular row whose period holds a single time must carry a constant
                // flag.
                if (tentativeSingularBlob && tentativePeriod.containsSingleTime() && flag == 100) {
                    throw new SQLException("Flag should be constant when there is only one value stored in a row");
                }
                // NaN is the fallback for a missing maxValue, then narrowed to float.
                maxValue = (float) rs.getDouble("maxValue", Double.NaN);
            } else {
                flag = 100;
                maxValue = Float.NaN;
            }
        }

        // For module-run groups the task run is known here, since the NONE case returned or threw
        // above; row expiry Long.MAX_VALUE and task run expiry T give T.
        final long blobExpiryTime = timeSeriesGroup.isModuleRunRequired() ? Math.min(expiryTime, taskRunDescriptor.getExpiryTime()) : expiryTime;

        final long blobHandle;
        final int size;
        // Size 0 becomes -1 for a null blob, and 1 or 2 become 0 for an empty blob; a negative
        // size passes through unchanged. Sizes above 2 keep their size and take a blob handle only
        // when supported.
        if (rowSize <= 2) {
            if (rowSize == 0) { // NULL blob
                size = -1;
            } else if (rowSize == 1 || rowSize == 2) { // Blob is empty
                size = 0;
            } else {
                size = rowSize;
            }
            blobHandle = -1;
        } else {
            size = rowSize;
            if (rs.isBlobHandleSupported()) {
                blobHandle = rs.getBlobHandle("blob");
                if (blobHandle == -1) {
                    throw new SQLException("Blob handle not found for " + globalRowId);
                }
            } else {
                blobHandle = -1;
            }
        }

        final TimeSeriesBlob timeSeriesBlob;
        try {
            // If construction fails, rows sharing this id are checked for duplicates first. Then
            // group corruption is analysed, and the row is skipped when that returns true;
            // otherwise the original exception is rethrown.
            timeSeriesBlob = new TimeSeriesBlob(globalRowId, systemActivityDescriptor, taskRunDescriptor, ensembleMemberIndex, blobId, synchLevel, modifierDescriptor, tentativePeriod, externalForecastingStartTime, creationTime, blobExpiryTime, blobHandle, timeSeriesGroup, moduleInstanceId, ensemble, flag, maxValue, size);
        } catch (Exception e) {
            checkForDuplicateRowIds(rs.getStatement().getConnection(), globalRowId, globalRowId);
            if (analyzeTimeSeriesGroupCorruption(rs.getStatement().getConnection(), timeSeriesGroup, globalRowId)) {
                return;
            }
            throw e;
        }
        if (!withBlobs) {
            // Without blobs the callback receives a null stream.
            rowScanCallBack.found(rowIdList, index, timeSeriesBlob, null, autoLock);
        } else {
            // try-with-resources closes the stream after the callback, including when the check in
            // the finally block throws.
            try (InputStream inputStream = rs.getBinaryStream("blob")) {
                fullScanAnalyseBlobCorruptionConnection = rs.getStatement().getConnection();
                try {
                    rowScanCallBack.found(rowIdList, index, timeSeriesBlob, inputStream, autoLock);
                } finally {
                    if (fullScanAnalyseBlobCorruptionConnection == null) {
                        throw new SQLRecoverableException();
                    }
                    fullScanAnalyseBlobCorruptionConnection = null;
                }
            }
        }
    }

    /**
     * addAll throws IllegalStateException while this is false.
     */
    private boolean initialScanFinished = false;

    @Override
    public void addAll(final TimeSeriesBlob[] timeSeriesBlobs) throws Exception {
        // Requires a non-null array without null elements whose blobs all share one system
        // activity descriptor.
        Arguments.require.notNull(timeSeriesBlobs).notContainsNull(timeSeriesBlobs).allEquals(timeSeriesBlobs, TimeSeriesBlob::getSystemActivityDescriptor);
        ensureOpen();
        if (!initialScanFinished) {
            throw new IllegalStateException("First call continueScan()");
        }
        // Blobs that use a temporary file are saved there, the other blobs are inserted into the database
        TimeSeriesBlob[] timeSeriesBlobsAboveMem = TimeSeriesBlob.clasz.newArrayFromWhere(timeSeriesBlobs, (blob) -> blob.useTemporaryFile());
        // Temporary-file blobs are saved before the database insert of the others.
        saveTemporaryBlobs(timeSeriesBlobsAboveMem);

        timeSeriesBlobsAboveMem = TimeSeriesBlob.clasz.newArrayFromWhere(timeSeriesBlobs, (timeSeriesBlob) -> !timeSeriesBlob.useTemporaryFile());
        addNonTemporaryBlobs(timeSeriesBlobsAboveMem);
    }

    /**
     * An empty array returns before any insert, caching or counting.
     */
    private void addNonTemporaryBlobs(final TimeSeriesBlob[] timeSeriesBlobs) throws Exception {
        if (timeSeriesBlobs.length == 0) {
            return;
        }
        try {
            // Use batch mode
            insertBlobs(timeSeriesBlobs, true);
        } catch (Exception e) {
            // If the non-batch retry also fails, the original batch exception is thrown and the
            // retry's exception is dropped; the warning is logged only when the retry succeeds.
            try {
                // Re-insert using non-batch mode
                insertBlobs(timeSeriesBlobs, false);
                log.warn("Using batch mode failed, non batch mode used instead. " + e.getMessage(), e);
            } catch (Exception ex) {
                throw e;
            }
        }

        // Row ids are registered only after an insert succeeded.
        synchronized (rowIds) {
            ObjectArrayUtils.forEach(timeSeriesBlobs, (timeSeriesBlob) -> {
                rowIds.add(timeSeriesBlob.getRowId());
            });
        }

        for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
            byte[] bytes = timeSeriesBlob.getPackedBytes();
            // Each blob's packed bytes are cached through an in-memory stream.
            cache(timeSeriesBlob, new ByteArrayInputStream(bytes), false);

            if (blobsOnceLoaded != null) {
                blobsOnceLoaded.add(timeSeriesBlob.getRowId());
            }
        }

        // Increments task run blob counts, skipping blobs without a task run.
        incrementBlobCount(timeSeriesBlobs);

        if (log.isDebugEnabled()) {
            log.debug("Flushed blobs with global row ids " + TextUtils.join(LongArrayUtils.box(TimeSeriesBlob.getRowIds(timeSeriesBlobs)), ' '));
        }

        // The row index file is appended last, after the rows exist in the table and the caches.
        appendRowIndexFile(timeSeriesBlobs);
    }

    /**
     * One INSERT listing 22 columns; the statement callback binds every blob, in batch or row by
     * row depending on batchMode.
     */
    private void insertBlobs(final TimeSeriesBlob[] timeSeriesBlobs, final boolean batchMode) throws Exception {
        dataSource.execute("INSERT INTO TimeSeries (creatorTaskRunId, taskRunId, blobId, modifierId, moduleInstanceId, parameterId, qualifierSetId, locationId, beginTime, endTime, timeSeriesType, ensembleMemberId, blob, synchLevel, expiryTime, valueType, timeStepId, aggregationPeriod, repeatCycleId, externalForecastingStartTime, constantFlag, maxValue)",
                (Consumer) preparedStatement -> _lambda$insertBlobs$14(timeSeriesBlobs, batchMode, (ExtendedPreparedStatement) preparedStatement));
    }

    /**
     * Reads all row ids in the inclusive range; addUnique throws DuplicateException on a repeat,
     * which becomes SQLException naming the repeated id. With start equal to end, any second row
     * with that id triggers it.
     */
    private static void checkForDuplicateRowIds(ExtendedConnection connection, final long globalRowIdStart, final long globalRowIdEnd) throws SQLException {
        final RowIdSet rowIdSet = new RowIdSet(10);
        try {
            connection.executeQuery("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE [globalRowId][localIntId] BETWEEN ? AND ?", (statement) -> {
                statement.setLong(1, globalRowIdStart);
                statement.setLong(2, globalRowIdEnd);
            }, (resultSet) -> {
                rowIdSet.addUnique(resultSet.getLong(1));
            });
        } catch (DuplicateException e) {
            throw new SQLException("Non unique global row id generated " + e.getExistingValue());
        }
    }

    /**
     * Adds one to the task run's blob count per blob; blobs with TaskRunDescriptor.NONE are not
     * counted.
     */
    private static void incrementBlobCount(TimeSeriesBlob[] timeSeriesBlobs) {
        for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
            TaskRunDescriptor taskRunDescriptor = timeSeriesBlob.getTaskRunDescriptor();
            if (taskRunDescriptor != TaskRunDescriptor.NONE) {
                taskRunDescriptor.incrementTimeSeriesBlobCount();
            }
        }
    }

    /**
     * After validating touchedRows, replaces each blob's negative temporary row id with the
     * non-negative id found under its blob id; the asserts are checked only when assertions are
     * enabled.
     */
    private static void applyGeneratedRowIds(TimeSeriesBlob[] timeSeriesBlobs, final TouchedRows touchedRows) throws SQLException {
        touchedRows.validate();
        for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
            long temporaryRowId = timeSeriesBlob.getRowId();
            assert temporaryRowId < 0;
            long newRowId = touchedRows.getRowId(timeSeriesBlob.getBlobId());
            assert newRowId >= 0;
            timeSeriesBlob.setRowId(newRowId);
        }
    }

    /**
     * Each blob is expected to map to a file; the assert is the only check on that.
     */
    private void saveTemporaryBlobs(final TimeSeriesBlob[] timeSeriesBlobs) throws Exception {
        for (TimeSeriesBlob timeSeriesBlob : timeSeriesBlobs) {
            final TimeSeriesBlobsRandomAccessFile timeSeriesBlobsFile = getRandomAccessFile(timeSeriesBlob);
            assert timeSeriesBlobsFile != null;

            saveTemporaryBlob(timeSeriesBlobsFile, timeSeriesBlob);
        }
    }

    /**
     * Check order decides the file. ARCHIVE_INTEGRATION wins over everything, and a blob flagged
     * temporary wins over IFD and SSD. IFD also needs a temporary activity, and a non-matching
     * blob gets null. A temporary blob of an SSD activity therefore goes to the unprefixed file
     * set.
     */
    private TimeSeriesBlobsRandomAccessFile getRandomAccessFile(TimeSeriesBlob timeSeriesBlob) throws Exception {
        final SystemActivityType type = timeSeriesBlob.getSystemActivityDescriptor().getType();

        if (type == SystemActivityType.ARCHIVE_INTEGRATION) {
            return directDatabaseAndArchiveIntegrationCacheFile;
        } else if (timeSeriesBlob.isTemporary()) {
            return getRandomAccessFile(timeSeriesBlob, "", temporaryTimeSeriesFiles);
        } else if (type == SystemActivityType.IFD && timeSeriesBlob.getSystemActivityDescriptor().isTemporary()) {
            return getRandomAccessFile(timeSeriesBlob, "ifd", ifdTimeSeriesFiles);
        } else if (type == SystemActivityType.SSD) {
            return getRandomAccessFile(timeSeriesBlob, "ssd", ssdTimeSeriesFiles);
        }

        return null;
    }

    /**
     * Returns the activity's cached file if present. Otherwise it names one prefix + '_' +
     * sanitized activity id + ".tmp", so prefix "ssd" gives "ssd_<id>.tmp" and the empty prefix
     * gives "_<id>.tmp", then registers it in the map.
     */
    private TimeSeriesBlobsRandomAccessFile getRandomAccessFile(TimeSeriesBlob timeSeriesBlob, String namePrefix, Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> cache) throws Exception {
        final TimeSeriesBlobsRandomAccessFile cachedFile = cache.get(timeSeriesBlob.getSystemActivityDescriptor());
        if (cachedFile != null) {
            return cachedFile;
        }

        final File file;
        if (regionHomeTempDir) {
            file = new File(TempDirFactory.getRootTempDir(), namePrefix + '_' + FileUtils.replaceInvalidFileNameChars(timeSeriesBlob.getSystemActivityDescriptor().getId(), '_') + ".tmp");
        } else {
            file = new File(getTempDir(), namePrefix + '_' + FileUtils.replaceInvalidFileNameChars(timeSeriesBlob.getSystemActivityDescriptor().getId(), '_') + ".tmp");
            file.deleteOnExit();
        }

        // Only ifd files count towards the open file limit.
        if (namePrefix.equals("ifd")) {
            incrementOpenIfdFilesCount();
        }
        final TimeSeriesBlobsRandomAccessFile timeSeriesBlobsRandomAccessFile = new TimeSeriesBlobsRandomAccessFile(file, null, FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal()));
        CollectionUtils.extend(cache, timeSeriesBlob.getSystemActivityDescriptor(), timeSeriesBlobsRandomAccessFile);
        return timeSeriesBlobsRandomAccessFile;
    }

    /**
     * Counts ifd opens; at 100 nothing happens, and the 101st open resets the count to 1 for the
     * file about to open. It then closes every file in ifdTimeSeriesFiles, logging close failures
     * and carrying on. Closed files stay in the map and are reopened by saveTemporaryBlob.
     */
    private void incrementOpenIfdFilesCount() {
        openIfdTimeSeriesFileCount++;
        if (openIfdTimeSeriesFileCount <= 100) {
            return;
        }

        // Close all ifd files once more than 100 have been opened
        openIfdTimeSeriesFileCount = 1;
        for (TimeSeriesBlobsRandomAccessFile timeSeriesBlobsFile : ifdTimeSeriesFiles.values()) {
            try {
                timeSeriesBlobsFile.close();
            } catch (DataStoreException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * A closed file can only be an ifd file closed by the counter, so reopening counts as another
     * ifd open. Packed bytes are split into 10240-byte chunks, e.g. 25000 bytes gives 10240, 10240
     * and 4520. The chunks are saved and then cached under the row id.
     */
    private void saveTemporaryBlob(TimeSeriesBlobsRandomAccessFile timeSeriesBlobsFile, TimeSeriesBlob timeSeriesBlob) throws Exception {
        if (timeSeriesBlobsFile.isClosed()) {
            assert timeSeriesBlobsFile.getBytesFile().getName().startsWith("ifd");
            incrementOpenIfdFilesCount();
            timeSeriesBlobsFile.reopen();
        }

        final byte[][] bytes = ByteArrayUtils.split(timeSeriesBlob.getPackedBytes(), 10240);
        timeSeriesBlobsFile.save(timeSeriesBlob, bytes);
        bytesMemoryCache.cache(timeSeriesBlob.getRowId(), bytes, MemorySizeUtils.sizeOf(bytes));
    }

    /**
     * Created once and marked deleteOnExit; the field is read into a local so a set value is
     * returned without another read.
     */
    private File getTempDir() throws Exception {
        File tempDirLocal = tempDir;
        if (tempDirLocal != null) {
            return tempDirLocal;
        }
        tempDirLocal = TempDirFactory.createTempDir("FEWS_time_series", ".tmp");
        tempDirLocal.deleteOnExit();
        tempDir = tempDirLocal;
        return tempDirLocal;
    }

    /**
     * scanFull searches with INCLUDING_BLOBS.
     */
    private static enum Query {
        ONLY_BLOBS, ONLY_LOCAL_INT_ID, WITHOUT_BLOBS, INCLUDING_BLOBS, CONTINUE_SCAN
    }

}

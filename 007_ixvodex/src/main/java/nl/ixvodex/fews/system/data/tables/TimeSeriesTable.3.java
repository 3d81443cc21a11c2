/*
 * Stores and serves time series blobs, turning database rows into resolved time series groups,
 * runs and modifiers, and writing compact row index entries for them. get first looks each
 * requested row id up in the temporary, ifd and ssd files and the integration cache file, in that
 * order. It then searches the database only for rows still unresolved, and the callbacks fill the
 * shared result array by index. Row ids the database did not return go into missingBlobs so later
 * requests skip them. scanRow resolves a row's creator, modifier, group and task run, drops rows
 * whose references are absent, and passes the rest to an InternalScanCallBack. get refuses to run
 * until initialScanFinished is set, and readPeriod needs uniquePeriods to be assigned first.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    // statistics
    private long loadedCacheFileBytes = 0L;
    /**
     * Row ids a database search did not return. rangeFinished in get adds every index still null
     * after its range, and each later get removes these ids from its request before searching.
     */
    private volatile RowIdSet missingBlobs = new RowIdSet();
    /**
     * Sums getDatabaseRowSizeWithoutBlobAndGroup for blobs read from temporary files, and for
     * database blobs where markReferenceLoaded returns true.
     */
    private long reloadedBytes = 0L;

    // periods
    private volatile UniqueList<Period> uniquePeriods = null;

    // data
    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;

    private final ExtendedDataSource dataSource;
    /**
     * One filter instance is reused for every row: readTimeSeriesGroup refills it before each
     * lookup, so its contents hold only until the next call.
     */
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
    /**
     * Executor handed to multiThreadedSearchRows when searchRows does not pick the single-threaded
     * path.
     */
    private final ThreadPoolExecutor readExecutorService;

    /**
     * While true, a search that allows multiple threads returns false at entry and after a
     * recoverable SQL failure, instead of searching or retrying.
     */
    private volatile boolean eventDispatchRequestRunning = false;

    /**
     * get throws IllegalStateException until this is true.
     */
    private boolean initialScanFinished = false;
    /**
     * Number of rows a get still expects from the database, set before the search and reset to 0
     * in a finally block.
     */
    private volatile int progressRowCount = 0;

    /**
     * Per-activity blob files. getTemporaryFiles searches this map first, then the ifd map and
     * then the ssd map; the order of files within each HashMap is unspecified.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<>();
    /**
     * Always placed in the last slot of the getTemporaryFiles array, so it is searched after every
     * per-activity file.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    /**
     * Set by scanRow when a row references a system activity that was not found, a task run that
     * was not found for a row that has a task run id, or no modifier for a synchLevel 5 row.
     */
    private boolean lastScanForeignKeyMissing = false;

    // interfaces

    private interface InternalScanCallBack {
        /**
         * externalForecastTime is Long.MIN_VALUE for types without one, and localModificationTime
         * is Long.MIN_VALUE when the local database is embedded.
         */
        void found(long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, Ensemble ensemble, Period period, long externalForecastTime,
                   SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, long localModificationTime,
                   ModifierDescriptor modifierDescriptor) throws Exception;
    }

    /**
     * Passed to searchRows. INCLUDING_BLOBS always runs single-threaded on one connection, as does
     * ONLY_BLOBS when the local database supports blob handles; the other values may run on the
     * read executor.
     */
    private enum Query {
        ONLY_BLOBS,
        ONLY_LOCAL_INT_ID,
        WITHOUT_BLOBS,
        INCLUDING_BLOBS,
        CONTINUE_SCAN,
    }

    // IO utils
    private byte[][]  readChunks(final InputStream stream, final long count, final int chunkSize, final boolean interruptible) throws Exception {
        // Returns before the try block, so the stream is not closed when count is zero, nor when
        // it is a ChunkedByteArrayInputStream whose chunks are returned as they are.
        if (count == 0L) return Clasz.byteArrays.emptyArray();

        // read bytes
        if (stream instanceof ChunkedByteArrayInputStream) return ((ChunkedByteArrayInputStream)stream).getChunks();

        // read from stream to chunk array
        try {
            // create array
            final int chunkCount = (int)(count / chunkSize);
            // Rounds the chunk count up: count 10 with chunkSize 4 gives chunkCount 2 and
            // remainder 2, so 3 chunks of 4, 4 and 2 bytes.
            byte[][] chunks = new byte[count % chunkSize == 0 ? chunkCount : chunkCount + 1][];

            // read data
            long remaining = count;
            for (int i = 0; i < chunks.length; i++) {
                // Every chunk is chunkSize long except a shorter last one. The int cast is within
                // range because remaining is below chunkSize in that branch.
                final byte[] blob = new byte[remaining < chunkSize ? (int)remaining : chunkSize];
                final int read = interruptible
                        ? IOUtils.tryReadFullyInterruptible(stream, blob, 0, blob.length)
                        : IOUtils.tryReadFully(stream, blob, 0, blob.length);
                remaining -= read;
                assert read <= blob.length;
                // A short read means the stream ended before count bytes arrived.
                if (read < blob.length) throw new DataStoreException("Blob stream too small");
                chunks[i] = blob;
            }

            assert remaining == 0;
            // All count bytes have been read, so any further byte means the stream is longer than
            // the stated count.
            if (stream.read() != -1) throw new DataStoreException("Blob stream too big");

            return chunks;
        }

        // close stream
        finally {
            // Runs on success and on failure, so the stream is closed on both paths once reading
            // has started.
            stream.close();
        }
    }

    /**
     * Writes one row as: long rowId, int group index, an unsigned short module instance index only
     * for module instance groups, a compressed ensemble index only for ensemble groups, an int
     * period index, a long external forecast time only when the type has one, then a compressed id
     * prefix index, the int main id and the compressed sub id. A reader must know the group to
     * know which optional fields follow.
     */
    private static void appendRowIndexFile(final FastDataOutputStream stream, final RowIndexRow row, final UniqueList<Period> periodList,
                                           final UniqueList<String> idPrefixList, final UniqueList<String> moduleInstanceIdList,
                                           final UniqueList<Ensemble> ensembleMembersList) throws Exception {
        // The group must be resolved, because its index is the second field written.
        assert row.timeSeriesGroup.isResolved();
        stream.writeLong(row.rowId);
        stream.writeInt(row.timeSeriesGroup.getIndex());
        if (row.timeSeriesGroup.isModuleInstance()) stream.writeUnsignedShort(moduleInstanceIdList.internIndexOf(row.moduleInstanceId));
        if (row.timeSeriesGroup.isEnsemble()) {
            final int index;
            // Only the ensemble list is accessed under a lock, taken on the list itself, so any
            // other code sharing that list must synchronize on it too.
            synchronized (ensembleMembersList) { index = ensembleMembersList.internIndexOf(row.ensembleMembers); }
            CacheFileUtils.writeCompressedInt(stream, index);
        }
        stream.writeInt(periodList.internIndexOf(row.period));
        if (row.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) stream.writeLong(row.externalForecastTime);
        final SystemActivityDescriptor systemActivityDescriptor = row.systemActivityDescriptor;
        CacheFileUtils.writeCompressedInt(stream, idPrefixList.internIndexOf(systemActivityDescriptor.getIdPrefix()));
        stream.writeInt(systemActivityDescriptor.getMainIntId());
        CacheFileUtils.writeCompressedInt(stream, systemActivityDescriptor.getSubIntId());
    }

    // read utils

    private void scanRow(final ExtendedResultSet rs, TimeSeriesGroup timeSeriesGroup,
                         final SystemActivityDescriptors systemActivityDescriptors,
                         final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors,
                         final InternalScanCallBack callBack, final long rowId, final long rowIdLimit) throws Exception {

        // A row has a task run when its taskRunIdLength is greater than zero. This value later
        // decides whether a missing task run counts as a missing foreign key.
        final boolean hasTaskRun = rs.getLong("taskRunIdLength") > 0L;
        final SystemActivityDescriptor systemActivityDescriptor = TableUtils.readCreatorSystemActivityDescriptor(rs, systemActivityDescriptors, rowIdLimit);
        // A row whose creator is not found below rowIdLimit is dropped and flagged.
        if (systemActivityDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return;
        }
        final ModifierDescriptor modifierDescriptor = TableUtils.readModifierDescriptor(dataSource.getLocal(), rs, modifierDescriptors, systemActivityDescriptor, rowIdLimit);
        // A missing modifier drops the row. It is flagged only for synchLevel 5 rows, since for
        // other rows a missing modifier is not treated as a missing key.
        if (modifierDescriptor == null) {

            // for every reference time series (synchLevel  = 5) a modifier must be found
            if (rs.getInt("synchLevel") == 5) lastScanForeignKeyMissing = true;

            // skip row, mark all columns as used
            ((MemoryResultSetMetaData) rs.getMetaData()).forEachColumn(rs::markColumnUsed);
            return;
        }

        // module id & ensemble members
        final String moduleInstanceId = readModuleInstanceId(rs);
        final Ensemble ensembleMembers = readEnsembleMembers(rs);

        // search for group
        if (timeSeriesGroup == null) {
            // The group is looked up only when the caller passes none. The ensemble flag is true
            // for any ensemble other than ONLY_MAIN, and the modifier flag is true for any
            // modifier other than NONE.
            timeSeriesGroup = readTimeSeriesGroup(rs, ensembleMembers != Ensemble.ONLY_MAIN, modifierDescriptor != ModifierDescriptor.NONE, timeSeriesGroupFilter);
            // readTimeSeriesGroup returns null for value type 6. Such rows are skipped with every
            // column marked as used, so the result set treats the whole row as read.
            if (timeSeriesGroup == null) {
                // skip row, mark all columns as used
                ((MemoryResultSetMetaData) rs.getMetaData()).forEachColumn(rs::markColumnUsed);
                return;
            }
        }

        // search for run
        final TaskRunDescriptor taskRunDescriptor = TableUtils.readTaskRunDescriptor(rs, taskRunDescriptors, systemActivityDescriptor, hasTaskRun, rowIdLimit);
        // A missing task run always drops the row, but it counts as a missing foreign key only
        // when the row named a task run.
        if (taskRunDescriptor == null) {
            if (hasTaskRun) lastScanForeignKeyMissing = true;

            // drop time series
            return;
        }

        // drop modulerun
        if (taskRunDescriptor == TaskRunDescriptor.NONE && timeSeriesGroup.isModuleRunRequired()) { assert !hasTaskRun; return; }

        // drop external forecasts of what-if scenarios
        if (timeSeriesGroup.getTimeSeriesType().isExternal() &&
            taskRunDescriptor != TaskRunDescriptor.NONE &&
            taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE) return;

        // call handler
        final long externalForecastTime = readExternalForecastTime(rs, timeSeriesGroup.getTimeSeriesType());
        // Periods are interned, so rows with equal begin and end times share one Period instance.
        final Period period = readPeriod(rs);
        // On an embedded local database no timestamp is read. Otherwise the column is looked up
        // with findColumn under the names localModificationTime and localAvailableTime.
        final long localModificationTime = dataSource.getLocal().isEmbedded() ? Long.MIN_VALUE : rs.getTimeStampAsMillis(rs.findColumn("localModificationTime", "localAvailableTime"));
        callBack.found(rowId, timeSeriesGroup, moduleInstanceId, ensembleMembers, period, externalForecastTime, systemActivityDescriptor, taskRunDescriptor, localModificationTime, modifierDescriptor);
    }

    private Ensemble readEnsembleMembers(final ExtendedResultSet rs) throws SQLException {
        // ONLY_MAIN is returned directly. Any other ensemble goes through ensembles.addIfAbsent,
        // and its result is returned.
        Ensemble ensemble = EnsembleMemberIdUtils.getEnsemble(rs.getString("ensembleMemberId"));
        if (ensemble == Ensemble.ONLY_MAIN) return Ensemble.ONLY_MAIN;
        return ensembles.addIfAbsent(ensemble);
    }

    private static String readModuleInstanceId(final ExtendedResultSet rs) throws SQLException {
        final String moduleInstanceId = rs.getString("moduleInstanceId");
        // Both a null and the text "none" mean there is no module instance. Any other id is
        // interned.
        if (moduleInstanceId == null) return null;
        return TextUtils.equals(moduleInstanceId, "none") ? null : TextUtils.intern(moduleInstanceId);
    }

    private TimeSeriesGroup readTimeSeriesGroup(final ExtendedResultSet rs, final boolean hasEnsembleMembers,
                                                final boolean hasModifiers, final TimeSeriesGroup.TimeSeriesGroupFilter filter) throws Exception {

        // read data record
        final String parameterIdStr = rs.getString("parameterId");
        final CharSequence parameterId;
        final String[] parameterIdPart;
        // "none" means there is no parameter and no parts.
        if (TextUtils.equals(parameterIdStr, "none")) {
            parameterId = null;
            parameterIdPart = Clasz.strings.emptyArray();
        } else if (parameterIdStr.indexOf('~') == -1) {
            parameterId = IdsCompressUtils.expand(TextUtils.trimToNull(parameterIdStr), false);
            parameterIdPart = Clasz.strings.emptyArray();
        } else {
            // With '~' the first segment is expanded as the parameter id, and parameterIdPart is
            // copied from the segments after it.
            final String[] splitted = TextUtils.split(parameterIdStr, '~');
            parameterId = IdsCompressUtils.expand(TextUtils.trimToNull(splitted[0]), false);
            parameterIdPart = Clasz.strings.copyOfArrayRange(splitted, 1, splitted.length - 1);
        }
        final CharSequence qualifierId = IdsCompressUtils.expand(TextUtils.trimToNull(rs.getString("qualifierSetId")), true);
        final CharSequence locationId = IdsCompressUtils.expand(rs.getString("locationId"), false);
        // locationId and timeStepId are mandatory, and a missing one aborts the scan with a
        // DataStoreException.
        if (locationId == null) throw new DataStoreException("SQL script corrupt, locationId is required");
        final String timeStepId = InvalidEncodedTimeStepFixer.fix(rs.getString("timeStepId"));
        if (timeStepId == null) throw new DataStoreException("SQL script corrupt, timeStepId is required");
        final String aggregationPeriodId = InvalidEncodedAggregationPeriodFixer.fix(TextUtils.trimToNull(rs.getString("aggregationPeriod")));
        final String repeatCycleId = TextUtils.trimToNull(rs.getString("repeatCycleId"));
        final int intValueType = rs.getInt("valueType");
        // Value type 6 yields no group, so scanRow skips the row.
        if (intValueType == 6) return null;
        final TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(intValueType);
        // The error message carries the row's globalRowId or localIntId, whichever findColumn
        // resolves.
        if (valueType == null) throw new DataStoreException("Unknown value type :" + intValueType + ":" + rs.getLong(rs.findColumn("globalRowId", "localIntId")));
        final int intTimeSeriesType = rs.getInt("timeSeriesType");
        final TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(intTimeSeriesType);
        if (timeSeriesType == null) throw new DataStoreException("Unknown timeSeriesType :" + intTimeSeriesType + ":" + rs.getLong(rs.findColumn("globalRowId", "localIntId")));
        // Refills the shared filter from this row, then returns the matching group or creates a
        // new one.
        filter.apply(parameterId, parameterIdPart, qualifierId, locationId, timeStepId, aggregationPeriodId, repeatCycleId, timeSeriesType, valueType, hasEnsembleMembers, hasModifiers);
        return timeSeriesGroups.getNewOrExistingTimeSeriesGroup(filter);
    }

    private static long readExternalForecastTime(final ExtendedResultSet rs, final TimeSeriesType timeSeriesType) throws SQLException {
        // The column is still marked as used so an unused column is not reported, and
        // Long.MIN_VALUE serves as the "none" value.
        if (!timeSeriesType.hasExternalForecastTime()) {
            rs.markColumnUsed("externalForecastingStartTime");
            return Long.MIN_VALUE;
        }
        final long externalForecastTime = rs.getTimeStampAsMillis("externalForecastingStartTime");
        // Long.MIN_VALUE from getTimeStampAsMillis means the column is empty, which is not allowed
        // for external forecast types.
        if (externalForecastTime == Long.MIN_VALUE) throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
        // The asserted range runs from just after DateUtils.YEAR1000 up to DateUtils.YEAR3000.
        assert externalForecastTime > DateUtils.YEAR1000 && externalForecastTime <= DateUtils.YEAR3000 : "externalForecastTime = " + externalForecastTime;
        return externalForecastTime;
    }
    private Period readPeriod(final ExtendedResultSet rs) throws Exception {
        final long beginTime = rs.getTimeStampAsMillis("beginTime");
        if (beginTime == Long.MIN_VALUE) throw new DataStoreException("SQL script corrupt, beginTime is required");
        final long endTime = rs.getTimeStampAsMillis("endTime");
        if (endTime == Long.MIN_VALUE) throw new DataStoreException("SQL script corrupt, endTime is required");
        // Begin equal to end is accepted, and only reversed periods are rejected.
        if (beginTime > endTime) throw new DataStoreException("Begin time > end time " + new Date(beginTime) + " > " + new Date(endTime));
        // uniquePeriods starts as null, so it must be assigned before any row is read.
        return uniquePeriods.intern(new Period(beginTime, endTime));
    }

    /**
     * Returns the blobs for rowIdList, which is changed in place: known missing ids are removed
     * and the list is sorted. Rows found in no file and not in the database are left out of the
     * result.
     */
    @Override
    public TimeSeriesBlob[] get(final SystemActivityDescriptors systemActivityDescriptors, final TaskRunDescriptors taskRunDescriptors,
                                final ModuleRunDescriptors moduleRunDescriptors, final ModifierDescriptors modifierDescriptors, final RowIdList rowIdList,
                                final AutoLock cancelLock, final boolean temporaryIndex) throws Exception {

        // check initial scan finished
        if (!initialScanFinished) throw new IllegalStateException("initialScan in progress, call first runs.waitForInitialRefresh");

        // check disposed
        ensureOpen();

        // none requested
        if (rowIdList.isEmpty()) return TimeSeriesBlob.clasz.emptyArray();

        // skip blobs known to be missing
        rowIdList.remove(missingBlobs);
        // Sorting comes before the duplicate check. Duplicates are only logged, and each copy is
        // still looked up.
        rowIdList.sort();
        if (rowIdList.containsDuplicates()) log.error("TimSeriesTable.get Duplicate global row ids detected");

        // initialize resultset
        final TimeSeriesBlob[] blobs = new TimeSeriesBlob[rowIdList.size()];

        // temporary cache
        int loadRowsCount = 0;
        // Builds the file array once per call instead of once per row.
        final TimeSeriesBlobsRandomAccessFile[] temporaryFiles = getTemporaryFiles(); // avoid allocation every row

        // actual read
        for (int i = 0; i < blobs.length; i++) {
            final long rowId = rowIdList.getRowId(i);
            final TimeSeriesBlob blob = getTemporaryTimeSeriesBlob(temporaryFiles, rowId, rowIdList.getTimeSeriesGroup(i), rowIdList.getModuleInstanceId(i),
                                                                   rowIdList.getEnsembleMembers(i), rowIdList.getPeriod(i), systemActivityDescriptors,
                                                                   taskRunDescriptors, modifierDescriptors);
            // Only rows with a non-negative id count as needing a database load. For example, ids
            // 5 and -3 both absent from the files give a count of 1, and if no row counts, the
            // nulls are removed and nothing is searched.
            if (blob == null && rowId >= 0L) ++loadRowsCount;
            blobs[i] = blob;
        }

        // all found?
        if (loadRowsCount == 0) return TimeSeriesBlob.clasz.removeNull(blobs);

        // only the temporary files are searched, missing blobs stay null
        if (temporaryIndex == true) return blobs;

        // callback for found blobs
        final RowScanCallBack rowScanCallBack = (rowIdListCallBack, index, blob, stream, cancelLockCallBack) -> {
            assert rowIdList == rowIdListCallBack;
            // A mismatched row id is only logged, and the blob is still stored at that index.
            if (rowIdList.getRowId(index) != blob.getRowId())
                log.error("RowScanCallBack  " + rowIdList.getRowId(index) + " expected instead of " + blob.getRowId());
            blobs[index] = blob;
            final long databaseRowSizeWithoutBlobAndGroup = blob.getDatabaseRowSizeWithoutBlobAndGroup();
            // Size is added to reloadedBytes only when markReferenceLoaded reports true.
            if (markReferenceLoaded(blob)) reloadedBytes += databaseRowSizeWithoutBlobAndGroup;

            // only cache empty blobs here
            if (blob.getSize() > 0) return;
            // Only zero-size blobs are cached here, with an empty stream. A caching error is
            // logged and does not fail the get.
            try {
                // empty blob, interruptible cache
                cache(blob, new ByteArrayInputStream(Clasz.bytes.emptyArray()), true);
            } catch (final Exception e) {
                log.error(e.getMessage(), e);
            }
        };

        // Links the database search to the result array: include limits fetching to slots still
        // null, found fills slots by index, and rangeFinished records ids that stayed null.
        final SearchCallBack searchCallBack = new SearchCallBack() {
            @Override
            public void found(final RowIdList rowIdList, final int index, final ExtendedResultSet rs) throws SQLRecoverableException {
                final TimeSeriesGroup timeSeriesGroup = rowIdList.getTimeSeriesGroup(index);
                assert timeSeriesGroup != null;
                try {
                    // Failures are reported through rs.error instead of being thrown, since found
                    // may only throw SQLRecoverableException.
                    fullScanRow(rs, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, rowIdList, index, rowScanCallBack,
                                false, cancelLock);
                } catch (final Exception e) {
                    rs.error(e);
                }
            }

            @Override
            public boolean include(final RowIdList rowIdList, final int index) {
                return blobs[index] == null;
            }

            @Override
            public void rangeFinished(final LongRange range) {
                // Each index in a finished range whose slot is still null is remembered as
                // missing, so later gets do not search for it again.
                for (int i = (int)range.getMinInt(), to = (int)range.getMaxInt(); i <= to; i++) {
                    if (blobs[i] != null) continue;
                    missingBlobs.add(rowIdList.getRowId(i));
                }
            }
        };

        // setup progress callback
        progressRowCount = loadRowsCount;

        // Multiple threads are allowed only when this call is not on the event dispatch thread. A
        // false result from searchRows returns the array with its nulls in place instead of
        // removing them.
        try {
            // search the database
            if (!searchRows(rowIdList, null, Long.MAX_VALUE, Query.WITHOUT_BLOBS, searchCallBack, !ThreadUtils.isEventDispatchThread())) return blobs;
        } finally {
            // Reset even when the search throws.
            progressRowCount = 0;
        }

        // all found
        return TimeSeriesBlob.clasz.removeNull(blobs);
    }

    private TimeSeriesBlobsRandomAccessFile[] getTemporaryFiles() {
        // One extra slot holds the integration cache file after all the per-activity files.
        final TimeSeriesBlobsRandomAccessFile[] files = new TimeSeriesBlobsRandomAccessFile[temporaryTimeSeriesFiles.size() + ifdTimeSeriesFiles.size() + ssdTimeSeriesFiles.size() + 1];
        int count = 0;
        for (TimeSeriesBlobsRandomAccessFile file : temporaryTimeSeriesFiles.values()) files[count++] = file;
        for (TimeSeriesBlobsRandomAccessFile file : ifdTimeSeriesFiles.values()) files[count++] = file;
        for (TimeSeriesBlobsRandomAccessFile file : ssdTimeSeriesFiles.values()) files[count++] = file;
        files[count] = directDatabaseAndArchiveIntegrationCacheFile;
        return files;
    }

    private TimeSeriesBlob getTemporaryTimeSeriesBlob(final TimeSeriesBlobsRandomAccessFile[] temporaryFiles, final long rowId, final TimeSeriesGroup timeSeriesGroup,
                                                      final String moduleInstanceId, final Ensemble ensembleId, final Period period,
                                                      final SystemActivityDescriptors systemActivityDescriptors, final TaskRunDescriptors taskRunDescriptors,
                                                      final ModifierDescriptors modifierDescriptors) throws Exception {
        // Files are tried in array order, and the first file that returns a blob with the matching
        // row id wins.
        for (TimeSeriesBlobsRandomAccessFile file : temporaryFiles)
            if (file != null) {
                // reopen
                if (file.isClosed()) {
                    // A closed file is reopened only when it contains the row, and the open ifd
                    // file count is raised first.
                    assert file.getBytesFile().getName().startsWith("ifd"); // only ifd files are closed
                    if (!file.contains(rowId)) continue;
                    incrementOpenIfdFilesCount();
                    file.reopen();
                }

                // read blob
                try {
                    final TimeSeriesBlob blob = file.readBlob(rowId, timeSeriesGroup, moduleInstanceId, ensembleId, period, systemActivityDescriptors,
                                                              taskRunDescriptors, modifierDescriptors);
                    // A null blob or a blob with a different row id moves the search on to the
                    // next file.
                    if (blob == null) continue;
                    if (blob.getRowId() != rowId) {
                        log.error("TimeSeriesTable.getTemporaryTimeSeriesBlob " + rowId + " expected instead of " + blob.getRowId());
                        continue;
                    }

                    // found
                    final long databaseRowSizeWithoutBlobAndGroup = blob.getDatabaseRowSizeWithoutBlobAndGroup();
                    // A blob served from a file counts toward both the loaded cache bytes and the
                    // reloaded bytes.
                    loadedCacheFileBytes += databaseRowSizeWithoutBlobAndGroup;
                    reloadedBytes += databaseRowSizeWithoutBlobAndGroup;
                    return blob;
                } catch (final Exception ex) {
                    // A read error is logged and the file is cleared, then the search goes on with
                    // the next file.
                    log.error(ex.getMessage(), ex);
                    file.clear();
                }
            }
        return null;
    }

    /**
     * Returns false when the search is cancelled or no connection is available, and true when the
     * list is empty or the search completes.
     */
    private boolean searchRows(final RowIdList rowIdList, final TimeSeriesBlob[] timeSeriesBlobs, final long rowIdLimit, final Query query,
                               final SearchCallBack searchCallBack, final boolean multithreadedAllowed) throws Exception {
        // check
        if (multithreadedAllowed && eventDispatchRequestRunning) return false;
        if (rowIdList.isEmpty()) return true;

        // prepare
        final LongRange[] ranges = getPreparedStatementRowIdListRanges(rowIdList, timeSeriesBlobs, searchCallBack, rowIdLimit);

        // search, retried after a recoverable failure
        for (;;) {
            // Each SQLRecoverableException restarts the search from the same prepared ranges,
            // unless a multithreaded search has been cancelled by an event dispatch request.
            try {
                // The single-threaded path is used for INCLUDING_BLOBS, on the event dispatch
                // thread, and for ONLY_BLOBS when the local database supports blob handles.
                if (query == Query.INCLUDING_BLOBS || ThreadUtils.isEventDispatchThread() || (query == Query.ONLY_BLOBS && dataSource.getLocal().isBlobHandleSupported())) {
                    try (final ExtendedConnection connection = getConnection(Thread.currentThread(), multithreadedAllowed)) {
                        // No connection available means the search gives up and returns false.
                        if (connection == null) return false;
                        return singleThreadedSearchRows(connection, rowIdList, ranges, null, null, query, searchCallBack, Long.MIN_VALUE, multithreadedAllowed);
                    }
                }

                // All other cases search through the read executor.
                return multiThreadedSearchRows(rowIdList, ranges, null, null, query, searchCallBack, null, null, null, null,
                                               Long.MIN_VALUE, multithreadedAllowed, readExecutorService, null, null);

            } catch (final SQLRecoverableException cce) {

                // search cancelled
                if (multithreadedAllowed && eventDispatchRequestRunning) return false;
            }
        }
    }


}

/*
 * Reads time series rows from the local database and turns each into a group, ensemble, period,
 * creator, task run and modifier that a scan callback receives, and serves blob requests by row
 * id. scanRow does the row decoding with the read helpers below it, interning repeated values so
 * equal groups, ensembles, ids and periods share one instance. get first tries every open cache
 * file from getTemporaryFiles, then falls back to searchRows, which runs one of three search
 * strategies over row-id ranges. Row ids a finished search could not find go into missingBlobs, so
 * later get calls drop them up front. get may only run after initialScanFinished is set, and
 * cancellable searches stop once eventDispatchRequestRunning is true.
 */
package nl.ixvodex.fews.system.data.tables;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.IdSequence;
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
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Blob storage that combines several kinds of cache files with range-based database searches,
 * keeping byte counters and missing-row bookkeeping in shared instance fields.
 */
@SuppressWarnings({"OverlyComplexClass", "OverlyLongMethod"})
public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {

    private static final Logger log = LogManager.getLogger();

    // Sum of getDatabaseRowSizeWithoutBlobAndGroup over every blob served from a cache file by
    // getTemporaryTimeSeriesBlob.
    private long loadedCacheFileBytes = 0;
    // Row ids that a database search finished without finding; the set itself is the lock for
    // every read and write shown here, and get removes these ids from each request before
    // searching.
    private volatile RowIdSet missingBlobs = new RowIdSet();
    // Grows on each cache-file hit and on each rescanned blob for which markReferenceLoaded
    // returns true.
    private long reloadedBytes = 0;
    // Passed to internPeriod by readPeriod so equal periods resolve to one shared instance.
    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = null;
    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;
    private final ExtendedDataSource dataSource;
    // One mutable filter reused by readTimeSeriesGroup: apply loads the current row's fields into
    // it, then getNewOrExistingTimeSeriesGroup returns the matching group.
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
    // Used by searchRows only for the multi-threaded strategy, which runs off the event dispatch
    // thread for queries other than INCLUDING_BLOBS.
    private final ThreadPoolExecutor readAndCompressSegmentsExecutorService;
    // While true, any search started with cancelOnEventDispatchRequest returns false at its next
    // check and does not retry after a recoverable SQL error.
    private volatile boolean eventDispatchRequestRunning = false;
    // get throws IllegalStateException until this becomes true.
    private boolean initialScanFinished = false;
    // During get's database fallback this holds how many blobs the cache files did not supply; it
    // is reset to 0 in a finally block.
    private volatile int progressRowCount = 0;
    // Cache files keyed by the creating activity; getTemporaryFiles searches this map first, then
    // the ifd map, then the ssd map, then the direct cache file.
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles =
            new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<>();
    // Placed last in the getTemporaryFiles array; getTemporaryTimeSeriesBlob skips it when null.
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    // Set by scanRow when a row refers to a creator, a task run, or (at synchLevel 5) a modifier
    // that cannot be resolved.
    private boolean lastScanForeignKeyMissing = false;
    // Passed to fullScanRow for every row found during get's database fallback.
    private final ReusableGZipInputStream reusableGZipInputStream;
    // One-shot flag: scanRow logs the index-building message on the first row after it is set and
    // then clears it.
    private boolean logNewIndexFiles = false;

    // Chooses the SQL variant and search strategy; INCLUDING_BLOBS goes through in-memory
    // segments, and singleThreadedSearchRows asserts it never receives CONTINUE_SCAN.
    private enum Query {
        ONLY_BLOBS, ONLY_LOCAL_INT_ID, WITHOUT_BLOBS, INCLUDING_BLOBS, CONTINUE_SCAN,
    }

    // Resolves references in a fixed order (creator, modifier, group, task run) and returns
    // without calling callBack.found at the first one that fails or is filtered out; a non-null
    // lastTimeSeriesGroup is reused instead of reading the group columns again.
    private void scanRow(final ExtendedResultSet resultSet, TimeSeriesGroup lastTimeSeriesGroup,
                         final TaskRunDescriptors runs, final ModifierDescriptors modifierDescriptors,
                         final InternalScanCallBack callBack,
                         final long globalRowId, final long localRowId) throws Exception {

        // The flag is cleared right after the check, so only the first scanned row logs.
        if (logNewIndexFiles) {
            log.info("Building new time series index files");
        }
        logNewIndexFiles = false;
        // A positive taskRunIdLength means the row names a task run, which later separates a
        // dangling task-run reference from a row that simply has none.
        final boolean taskRunIdIsNotNone = resultSet.getLong("taskRunIdLength") > 0;
        final SystemActivityDescriptor creator =
                TableUtils.readCreatorSystemActivityDescriptor(resultSet, runs.getSystemActivityDescriptors(),
                        localRowId);
        if (creator == null) {
            // ignore this entry
            lastScanForeignKeyMissing = true;
            return;
        }

        final ModifierDescriptor modifierDescriptor =
                TableUtils.readModifierDescriptor(dataSource.getLocal(), resultSet, modifierDescriptors, creator,
                        localRowId);
        // A missing modifier counts as a missing foreign key only when synchLevel is 5; at any
        // other level the row is skipped silently.
        if (modifierDescriptor == null) {
            if (resultSet.getInt("synchLevel") == 5) {
                lastScanForeignKeyMissing = true;
            }
            // skip the row, mark all its columns as used
            ((MemoryResultSetMetaData) resultSet.getMetaData()).forEachColumn(resultSet::markColumnUsed);
            return;
        }

        final String moduleInstanceId = readModuleInstanceId(resultSet);
        final Ensemble ensemble = readEnsembleMembers(resultSet);

        // The group is read with hasEnsembleMember true for any ensemble other than ONLY_MAIN, and
        // with hasModifier true when the modifier is not none.
        if (lastTimeSeriesGroup == null) {
            // group not known yet, read it from the row
            lastTimeSeriesGroup = readTimeSeriesGroup(resultSet, globalRowId, ensemble != Ensemble.ONLY_MAIN,
                    !modifierDescriptor.isNone(), timeSeriesGroupFilter);
            if (lastTimeSeriesGroup == null) {
                // value type is skipped, mark all columns of the row as used
                ((MemoryResultSetMetaData) resultSet.getMetaData()).forEachColumn(resultSet::markColumnUsed);
                return;
            }
        }
        final TimeSeriesGroup timeSeriesGroup = lastTimeSeriesGroup;

        final TaskRunDescriptor taskRunDescriptor =
                TableUtils.readTaskRunDescriptor(resultSet, runs, creator, taskRunIdIsNotNone, localRowId);
        // A null task run flags a missing foreign key only if the row named one; a row without a
        // task run id and no resolved task run is dropped without the flag.
        if (taskRunDescriptor == null) {
            if (taskRunIdIsNotNone) {
                // ignore this entry
                lastScanForeignKeyMissing = true;
            }
            return;
        }

        if (taskRunDescriptor.isNone() && timeSeriesGroup.isModuleRunRequired()) {
            // this time series data can only be inserted by a module run
            assert !taskRunIdIsNotNone;
            return;
        }

        // an external time series is only allowed for non-whatif data sets
        if (timeSeriesGroup.getTimeSeriesType().isExternal() && !taskRunDescriptor.isNone() &&
                !taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor().isNone()) {
            return;
        }

        // Read after every filter has passed, so a row skipped earlier never reaches the external
        // forecast time check.
        final long externalForecastTime = readExternalForecastTime(resultSet, timeSeriesGroup);
        // On an embedded data source the modification time is Long.MIN_VALUE; otherwise it is the
        // timestamp of whichever of localModificationTime and localAvailableTime findColumn
        // resolves.
        callBack.found(globalRowId, timeSeriesGroup, moduleInstanceId, ensemble, readPeriod(resultSet),
                externalForecastTime, creator, taskRunDescriptor, dataSource.getLocal().isEmbedded() ?
                        Long.MIN_VALUE : resultSet.getTimeStampAsMillis(resultSet
                        .findColumn("localModificationTime", "localAvailableTime")), modifierDescriptor);
    }

    // ONLY_MAIN is returned as is; any other ensemble goes through addIfAbsent, so rows with equal
    // member ids share the registered instance.
    private Ensemble readEnsembleMembers(final ExtendedResultSet resultSet) throws SQLException {
        final Ensemble ensemble = EnsembleMemberIdUtils.getEnsemble(resultSet.getString("ensembleMemberId"));
        return ensemble == Ensemble.ONLY_MAIN ? Ensemble.ONLY_MAIN : ensembles.addIfAbsent(ensemble);
    }

    // A null column and the literal "none" both give null; any other id is interned so repeated
    // rows share one string.
    private static String readModuleInstanceId(final ExtendedResultSet resultSet) throws SQLException {
        final String moduleInstanceId = resultSet.getString("moduleInstanceId");
        if (moduleInstanceId == null) {
            return null;
        }
        if (TextUtils.equals(moduleInstanceId, "none")) {
            return null;
        } else {
            return TextUtils.intern(moduleInstanceId);
        }
    }

    // The parameterId column comes in three forms: "none" gives no parameter; a value without '~'
    // is expanded and duplicates are renamed with an error log; with '~', for example "a~b~c",
    // only "a" is expanded into the parameter and a copyOfArrayRange from index 1 becomes the
    // unparsed parameters.
    private TimeSeriesGroup readTimeSeriesGroup(final ExtendedResultSet resultSet, final long globalRowId,
                                                boolean hasEnsembleMember, boolean hasModifier,
                                                TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter)
            throws Exception {
        final CharSequence parameterId;
        final String[] unparsedParameters;
        String parametersString = resultSet.getString("parameterId");
        if (TextUtils.equals(parametersString, "none")) {
            parameterId = null;
            unparsedParameters = Clasz.strings.emptyArray();
        } else if (parametersString.indexOf('~') == -1) {
            parameterId = IdSequence.renameDuplicatesLogError(
                    IdsCompressUtils.expand(TextUtils.trimToNull(parametersString), false), globalRowId);
            unparsedParameters = Clasz.strings.emptyArray();
        } else {
            final String[] parametersList = TextUtils.split(parametersString, '~');
            parameterId = IdsCompressUtils.expand(TextUtils.trimToNull(parametersList[0]), false);
            unparsedParameters = Clasz.strings.copyOfArrayRange(parametersList, 1, parametersList.length - 1);
        }
        // An empty or blank qualifier set becomes null before expansion through trimToNull.
        final CharSequence qualifierSetId = IdsCompressUtils.expand(
                TextUtils.trimToNull(resultSet.getString("qualifierSetId")), true);
        final CharSequence locationId = IdSequence.renameDuplicatesLogError(
                IdsCompressUtils.expand(resultSet.getString("locationId"), false), globalRowId);
        // Location and time step are mandatory; a missing value means the row data is corrupt, so
        // the whole read fails instead of skipping the row.
        if (locationId == null) {
            throw new DataStoreException("SQL script corrupt, locationId is required");
        }
        // The time step string passes through InvalidEncodedTimeStepFixer before the null check,
        // so that check applies to the fixed value.
        final String timeStepId = InvalidEncodedTimeStepFixer.fix(resultSet.getString("timeStepId"));
        if (timeStepId == null) {
            throw new DataStoreException("SQL script corrupt, timeStepId is required");
        }
        final String aggregationPeriod =
                InvalidEncodedAggregationPeriodFixer.fix(TextUtils.trimToNull(resultSet.getString("aggregationPeriod")));
        final String repeatTimeId = TextUtils.trimToNull(resultSet.getString("repeatCycleId"));
        final int valueTypeId = resultSet.getInt("valueType");
        // Value type 6 returns null, which scanRow treats as a skipped row rather than an error.
        if (valueTypeId == 6) {
            return null;
        }
        // Value type and time series type ids must both be known; the message carries the id and
        // the global row id, for example "Unknown value type :9:1234".
        final TimeSeriesValueType type = TimeSeriesValueType.getByIntId(valueTypeId);
        if (type == null) {
            throw new DataStoreException(String.format("Unknown value type :%d:%d", valueTypeId, globalRowId));
        }
        final int timeSeriesTypeId = resultSet.getInt("timeSeriesType");
        final TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(timeSeriesTypeId);
        if (timeSeriesType == null) {
            throw new DataStoreException(
                    String.format("Unknown timeSeriesType :%d:%d", timeSeriesTypeId, globalRowId));
        }
        // apply overwrites the shared filter with this row's fields just before the lookup, so the
        // filter's contents are valid only until the next call.
        timeSeriesGroupFilter
                .apply(parameterId, unparsedParameters, qualifierSetId, locationId, timeStepId, aggregationPeriod,
                        repeatTimeId, timeSeriesType, type, hasEnsembleMember, hasModifier);
        return timeSeriesGroups.getNewOrExistingTimeSeriesGroup(timeSeriesGroupFilter);

    }

    // Returns Long.MIN_VALUE for series types without an external forecast time and marks that
    // column as used so it counts as read.
    private static long readExternalForecastTime(final ExtendedResultSet resultSet,
                                                 final TimeSeriesGroup timeSeriesGroup) throws SQLException {
        if (!timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
            // no external forecast time for this type, use negative infinity
            resultSet.markColumnUsed("externalForecastingStartTime");
            return Long.MIN_VALUE;
        } else {
            final long externalForecastingStartTime = resultSet.getTimeStampAsMillis("externalForecastingStartTime");
            // Modifier groups return the raw value even when it is Long.MIN_VALUE; for all other
            // groups Long.MIN_VALUE, which the code treats as absent, is an error.
            if (timeSeriesGroup.isModifier()) {
                return externalForecastingStartTime;
            }
            if (externalForecastingStartTime == Long.MIN_VALUE) {
                throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
            }
            // time sanity check
            assert externalForecastingStartTime > DateUtils.YEAR1000 && externalForecastingStartTime <= DateUtils.YEAR3000;
            return externalForecastingStartTime;
        }
    }

    // Both bounds are required (Long.MIN_VALUE is treated as absent) and begin may equal end; for
    // example begin 10:00 with end 09:00 throws, while 10:00 to 10:00 gives a zero-length period.
    private Period readPeriod(final ExtendedResultSet resultSet) throws Exception {
        final long startTime = resultSet.getTimeStampAsMillis("beginTime");
        if (startTime == Long.MIN_VALUE) {
            throw new DataStoreException("SQL script corrupt, beginTime is required");
        }
        final long endTime = resultSet.getTimeStampAsMillis("endTime");
        if (endTime == Long.MIN_VALUE) {
            throw new DataStoreException("SQL script corrupt, endTime is required");
        }
        if (startTime > endTime) {
            throw new DataStoreException(String.format("Begin time > end time %tc > %tc", startTime, endTime));
        }
        return internPeriod(uniquePeriods, new Period(startTime, endTime));
    }

    // Removes known-missing ids, sorts the list, then fills a result array parallel to rowIdList
    // from cache files; only if some non-negative ids are still missing does it search the
    // database with a WITHOUT_BLOBS query.
    @Override
    public TimeSeriesBlob[] get(final ModuleRunDescriptors descriptors, final ModifierDescriptors modifierDescriptors,
                                final RowIdList rowIdList,
                                final AutoLock lock, boolean forUI) throws Exception {
        // Row lookups depend on structures the initial scan builds, so calling earlier is
        // rejected.
        if (!initialScanFinished) {
            throw new IllegalStateException("initialScan in progress, call first runs.waitForInitialRefresh");
        }
        ensureOpen();
        if (rowIdList.isEmpty()) {
            return TimeSeriesBlob.clasz.emptyArray();
        }
        // Ids listed in missingBlobs are removed before sorting, so they never reach cache files
        // or the database again.
        synchronized (missingBlobs) {
            rowIdList.remove(missingBlobs);
        }
        rowIdList.sort();
        // Duplicate ids are only logged; each copy still gets its own slot and lookup.
        if (rowIdList.containsDuplicates()) {
            log.error("TimSeriesTable.get Duplicate global row ids detected");
        }
        final TimeSeriesBlob[] blobs = new TimeSeriesBlob[rowIdList.size()];
        final TimeSeriesBlobsRandomAccessFile[] temporaryFiles = getTemporaryFiles();
        int missing = 0;
        final TaskRunDescriptors taskRunDescriptors = descriptors.getTaskRunDescriptors();
        for (int i = 0; i < blobs.length; i++) {
            final long globalRowId = rowIdList.getRowId(i);
            final TimeSeriesBlob blob =
                    getTemporaryTimeSeriesBlob(temporaryFiles, globalRowId, rowIdList.getTimeSeriesGroup(i),
                            rowIdList.getModuleInstanceId(i), rowIdList.getEnsembleMembers(i), rowIdList.getPeriod(i),
                            taskRunDescriptors, modifierDescriptors);
            // Only non-negative row ids count as missing; a null blob for a negative id never
            // triggers the database search.
            if (blob == null && globalRowId >= 0) {
                missing++;
            }
            blobs[i] = blob;
        }
        // With nothing missing, the nulls left by negative ids are removed before returning, so
        // the result can be shorter than the request.
        if (missing == 0) {
            return TimeSeriesBlob.clasz.removeNull(blobs);
        }
        // UI callers get the array as it stands, with null slots, and no database search is
        // started.
        if (forUI) {
            return blobs;
        }

        //use scan call as base for blob retrieve
        final TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack =
                (scannedRowIdList, index, timeSeriesBlob, stream, resultSet, scanLock) -> {
                    assert rowIdList == scannedRowIdList;
                    if (rowIdList.getRowId(index) != timeSeriesBlob.getRowId()) {
                        log.error("RowScanCallBack  {} expected instead of {}", rowIdList.getRowId(index),
                                timeSeriesBlob.getRowId());
                    }
                    blobs[index] = timeSeriesBlob;
                    final long timeSeriesDatabaseRowSize = timeSeriesBlob.getDatabaseRowSizeWithoutBlobAndGroup();
                    if (markReferenceLoaded(timeSeriesBlob)) {
                        reloadedBytes += timeSeriesDatabaseRowSize;
                    }

                    if (timeSeriesBlob.getSize() > 0L) {
                        return;
                    }
                    // blob without data, cache it with empty content
                    try {
                        cache(timeSeriesBlob, Clasz.byteArrays.emptyArray(), true, null);
                    } catch (Exception e) {
                        log.error(e);
                    }
                };

        // include limits the search to slots still null; found decodes each row through
        // fullScanRow and reports errors through resultSet.error; rangeFinished records ids still
        // unfilled in missingBlobs.
        final SearchCallBack searchCallBack = new SearchCallBack() {
            @Override
            public void found(RowIdList list, int index, long globalRowId, ExtendedResultSet resultSet)
                    throws SQLRecoverableException {
                final TimeSeriesGroup timeSeriesGroup = list.getTimeSeriesGroup(index);
                assert timeSeriesGroup != null;
                try {
                    fullScanRow(resultSet, taskRunDescriptors, modifierDescriptors, list, index, rowScanCallBack, false,
                            reusableGZipInputStream, lock);
                } catch (Exception e) {
                    resultSet.error(e);
                }
            }

            @Override
            public boolean include(final RowIdList list, final int index) {
                return blobs[index] == null;
            }

            @Override
            public void rangeFinished(LongRange range) {
                // Range bounds are inclusive indexes into rowIdList, cast to int, not row ids.
                for (int index = (int) range.getMinInt(); index <= (int) range.getMaxInt(); index++) {
                    if (blobs[index] == null) {
                        synchronized (missingBlobs) {
                            missingBlobs.add(rowIdList.getRowId(index));
                        }
                    }
                }
            }
        };
        progressRowCount = missing;
        try {
            // Searches off the event dispatch thread can be cancelled; a cancelled search returns
            // the partly filled array with nulls instead of removing them.
            if (!searchRows(rowIdList, null, Long.MAX_VALUE, Query.WITHOUT_BLOBS, searchCallBack,
                    !ThreadUtils.isEventDispatchThread())) {
                return blobs;
            }
        } finally {
            progressRowCount = 0;
        }
        // Blobs that neither the cache files nor the database supplied are dropped here, so
        // callers must not assume the result matches the request positions.
        return TimeSeriesBlob.clasz.removeNull(blobs);
    }

    private TimeSeriesBlobsRandomAccessFile[] getTemporaryFiles() {
        // Sized as the three map sizes plus one, so the direct cache file always takes the final
        // slot after the temporary, ifd and ssd files.
        final TimeSeriesBlobsRandomAccessFile[] buffers =
                new TimeSeriesBlobsRandomAccessFile[temporaryTimeSeriesFiles.size() + ifdTimeSeriesFiles.size() +
                        ssdTimeSeriesFiles.size() + 1];
        int index = 0;
        for (final TimeSeriesBlobsRandomAccessFile buffer : temporaryTimeSeriesFiles.values()) {
            buffers[index++] = buffer;
        }
        for (final TimeSeriesBlobsRandomAccessFile buffer : ifdTimeSeriesFiles.values()) {
            buffers[index++] = buffer;
        }
        for (final TimeSeriesBlobsRandomAccessFile buffer : ssdTimeSeriesFiles.values()) {
            buffers[index++] = buffer;
        }
        buffers[index] = directDatabaseAndArchiveIntegrationCacheFile;
        return buffers;
    }

    // Returns the first blob whose row id matches; a row-id mismatch is logged and the next buffer
    // is tried, and a read exception clears that buffer and moves on.
    private TimeSeriesBlob getTemporaryTimeSeriesBlob(final TimeSeriesBlobsRandomAccessFile[] buffers,
                                                      final long globalRowId,
                                                      final TimeSeriesGroup timeSeriesGroup,
                                                      final String moduleInstanceId, final Ensemble ensemble,
                                                      final Period period,
                                                      final TaskRunDescriptors taskRunDescriptors,
                                                      final ModifierDescriptors modifierDescriptors) throws Exception {
        for (TimeSeriesBlobsRandomAccessFile buffer : buffers) {
            if (buffer != null) {
                // Only closed ifd files are expected here; such a file is reopened, and the
                // open-file count raised, only when it contains the requested id, so unrelated
                // closed files stay closed.
                if (buffer.isClosed()) {
                    assert buffer.getBytesFile().getName().startsWith("ifd");
                    if (!buffer.contains(globalRowId)) {
                        continue;
                    }
                    incrementOpenIfdFilesCount();
                    buffer.reopen();
                }
                try {
                    final TimeSeriesBlob blob = buffer.readBlob(globalRowId, timeSeriesGroup, moduleInstanceId,
                            ensemble, period,
                            taskRunDescriptors, modifierDescriptors);
                    if (blob != null) {
                        if (blob.getRowId() != globalRowId) {
                            log.error(
                                    "TimeSeriesTable.getTemporaryTimeSeriesBlob {} expected instead of {}", globalRowId,
                                    blob.getRowId());
                            continue;
                        }
                        // Each hit adds the blob's row size to both loadedCacheFileBytes and
                        // reloadedBytes.
                        final long timeSeriesDatabaseRowSize = blob.getDatabaseRowSizeWithoutBlobAndGroup();
                        loadedCacheFileBytes += timeSeriesDatabaseRowSize;
                        reloadedBytes += timeSeriesDatabaseRowSize;
                        return blob;
                    }
                } catch (Exception e) {
                    log.error(e);
                    buffer.clear();
                }
            }
        }
        return null;
    }

    // Works out the ranges once and reuses them if a retry follows; INCLUDING_BLOBS runs in-memory
    // segments, the event dispatch thread or ONLY_BLOBS with blob handle support use one
    // connection on the current thread, and everything else uses the executor.
    private boolean searchRows(final RowIdList rowIdList, TimeSeriesBlob[] blobArray, long earliestImportTimeMillis,
                               final Query query, SearchCallBack searchCallBack, boolean cancelOnEventDispatchRequest)
            throws Exception {
        // A cancellable search gives up before any work while an event dispatch request is
        // running; an empty list counts as success.
        if (cancelOnEventDispatchRequest && eventDispatchRequestRunning) {
            return false;
        }
        if (rowIdList.isEmpty()) {
            return true;
        }
        final LongRange[] rowIdList2Ranges =
                getPreparedStatementRowIdListRanges(rowIdList, blobArray, searchCallBack, earliestImportTimeMillis);
        while (true) {
            try {
                if (query == Query.INCLUDING_BLOBS) {
                    return singleThreadedSearchRowsIncludeBlobs(
                            rowIdList, rowIdList2Ranges, null, null, searchCallBack, cancelOnEventDispatchRequest);
                } else if (ThreadUtils.isEventDispatchThread() ||
                        query == Query.ONLY_BLOBS && dataSource.getLocal().isBlobHandleSupported()) {
                    // getConnection may return null, which makes the search report false as if
                    // cancelled.
                    try (ExtendedConnection connection = getConnection(Thread.currentThread(), cancelOnEventDispatchRequest)) {
                        if (connection == null) {
                            return false; //connection could not be created
                        }
                        return singleThreadedSearchRows(connection, rowIdList, rowIdList2Ranges, null, null,
                                query, searchCallBack, Long.MIN_VALUE, cancelOnEventDispatchRequest);
                    }
                } else {
                    return multiThreadedSearchRows(rowIdList, rowIdList2Ranges, null, null,
                            query, searchCallBack, null, null, null, Long.MIN_VALUE, cancelOnEventDispatchRequest,
                            readAndCompressSegmentsExecutorService, null, null);
                }
            } catch (final SQLRecoverableException e) {
                if (cancelOnEventDispatchRequest && eventDispatchRequestRunning) {
                    return false;
                }
            }
        }
    }

    // Runs one query per range on the given connection, with rowIdLists and rowIdListCutLimit
    // optional per range (-1 when no limits are given), and returns false when cancelled between
    // ranges.
    private boolean singleThreadedSearchRows(final ExtendedConnection connection, final RowIdList rowIdList,
                                             final LongRange[] rowIdList2Ranges, long[][]
                                                     rowIdLists, final int[] rowIdListCutLimit,
                                             final Query query,
                                             final SearchCallBack searchCallBack, final long earliestImportTimeMillis,
                                             boolean cancelOnEventDispatchRequest) throws SQLException {
        assert query != Query.CONTINUE_SCAN;
        for (int i = 0; i < rowIdList2Ranges.length; i++) {
            final LongRange rowIdList2Range = rowIdList2Ranges[i];
            final long[] rowIdList2 = rowIdLists == null ? null : rowIdLists[i];
            final String preparedStatement =
                    getSearchSql(rowIdList, rowIdList2Range, rowIdList2,
                            rowIdListCutLimit == null ? -1 : rowIdListCutLimit[i], query, searchCallBack);
            connection.executeQuery(preparedStatement,
                    statement -> _lambda$singleThreadedSearchRows$20(connection, query, rowIdList, rowIdList2Range,
                    rowIdList2, searchCallBack, (ExtendedPreparedStatement) statement),
                    resultSet -> _lambda$singleThreadedSearchRows$21(cancelOnEventDispatchRequest, rowIdList,
                    rowIdList2Range, searchCallBack, (ExtendedResultSet) resultSet));
            // The cancel check comes before rangeFinished, so a cancelled range is never reported
            // and its unfilled ids are not added to missingBlobs by get.
            if (cancelOnEventDispatchRequest && eventDispatchRequestRunning) {
                return false;
            }
            if (searchCallBack != null) {
                searchCallBack.rangeFinished(rowIdList2Range);
            }
        }
        return true;
    }

    /*
    This method reads a segment of blobs in memory,
    so that the cursor is not blocked for the time it takes to read all the blobs
     */
    private boolean singleThreadedSearchRowsIncludeBlobs(final RowIdList rowIdList,
                                                         final LongRange[] rowIdList2Ranges,
                                                         long[][] rowIdLists, final int[] rowIdListCutLimit,
                                                         final SearchCallBack searchCallBack,
                                                         boolean cancelOnEventDispatchRequest) throws SQLException {
        // Each range's result is parsed into a MemoryResultSet before scan walks it, so scanning
        // runs on memory; a null result set skips scanning but still reaches the cancel and
        // rangeFinished steps.
        for (int i = 0; i < rowIdList2Ranges.length; i++) {
            final LongRange rowIdList2Range = rowIdList2Ranges[i];
            final long[] rowIdList2 = rowIdLists == null ? null : rowIdLists[i];
            final String preparedStatement =
                    getSearchSql(rowIdList, rowIdList2Range, rowIdList2,
                            rowIdListCutLimit == null ? -1 : rowIdListCutLimit[i], Query.INCLUDING_BLOBS,
                            searchCallBack);
            final MemoryResultSet resultSet = (MemoryResultSet) dataSource.getLocal()
                    .parse(preparedStatement,
                            statement -> _lambda$singleThreadedSearchRowsIncludeBlobs$22(rowIdList, rowIdList2Range,
                            rowIdList2, searchCallBack, (ExtendedPreparedStatement) statement),
                            resultSet2 -> _lambda$singleThreadedSearchRowsIncludeBlobs$23(cancelOnEventDispatchRequest,
                            (ExtendedResultSet) resultSet2));
            if (resultSet != null) {
                scan(rowIdList, rowIdList2Range, resultSet, searchCallBack);
            }
            // Same order as singleThreadedSearchRows: cancellation is checked before the range is
            // reported as finished.
            if (cancelOnEventDispatchRequest && eventDispatchRequestRunning) {
                return false;
            }
            if (searchCallBack != null) {
                searchCallBack.rangeFinished(rowIdList2Range);
            }
        }
        return true;
    }

}

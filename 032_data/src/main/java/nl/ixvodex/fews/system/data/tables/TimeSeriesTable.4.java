/*
 * Loads time series blobs for a sorted list of row ids, first from local cache files and then from
 * the database for whatever is still missing. `get` drops ids already recorded in `missingBlobs`
 * and fills what it can from the temporary, ifd, ssd and integration cache files. It then runs
 * range queries, either on one connection or through a thread pool, handing each matched row to
 * `fullScanRow` through a `SearchCallBack`. Rows still empty after their range finishes are added
 * to `missingBlobs` so later calls skip them. Searches started with `enableEventDispatchRequest`
 * stop and return false once `eventDispatchRequestRunning` is set, and `SQLRecoverableException`
 * makes the same work run again.
 */
package nl.ixvodex.fews.system.data.tables;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Nullable;
import nl.ixvodex.fews.common.sql.FewsHttpsProxyDataSource;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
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
import nl.ixvodex.sql.oracle.OracleExtendedDataSource;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serves blob reads for `TimeSeriesBlobsStorage.get`. The cache-file maps are
 * `ConcurrentHashMap`s, and the blob lookup copies their values into a fresh array on every call.
 */
public final class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    private final TimeSeriesGroups timeSeriesGroups;
    private final ExtendedDataSource dataSource;
    private final ThreadPoolExecutor readAndCompressSegmentsExecutorService;
    /**
     * `getTemporaryFiles` reads these three maps in the order temporary, ifd, ssd, so the first
     * file holding a matching blob wins.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<>();
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<>();
    /**
     * Always placed in the last slot of the lookup array. A null value is skipped by
     * `getTemporaryTimeSeriesBlob`.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;
    private final ReusableGZipInputStream reusableGZipInputStream;

    /**
     * Sum of `getDatabaseRowSizeWithoutBlobAndGroup` over every blob found in a cache file.
     */
    private long loadedCacheFileBytes;
       /**
        * Row ids whose database range finished without returning a blob. All reads and writes go
        * through `synchronized (missingBlobs)`.
        */
       private volatile RowIdSet missingBlobs = new RowIdSet();

    /**
     * Grows for cache hits, and for database blobs where `markReferenceLoaded` returns true.
     */
    private long reloadedBytes;
    /**
     * Each `Period` built by `readPeriod` is passed to `internPeriod` together with this set.
     */
    private volatile ConcurrentExtendOnlyHashSet<Period> uniquePeriods = new ConcurrentExtendOnlyHashSet<>(Period.clasz);
        /**
         * When set, any search started with `enableEventDispatchRequest` returns false: between
         * ranges, while polling results, and after a recoverable SQL error.
         */
        private volatile boolean eventDispatchRequestRunning;
    /**
     * Until this is true, `get` refuses to run through `ExceptionUtils.illegalStateWhen`.
     */
    private boolean initialScanFinished;

    /**
     * Holds the number of rows that need a database load while `get` runs, and is reset to 0 in
     * its finally block.
     */
    private volatile int progressRowCount;

    /**
     * Selects the SQL built by `getSearchSql`. `CONTINUE_SCAN` sends multi-threaded results to the
     * internal scan. `ONLY_BLOBS` may run single-threaded when the local source supports blob
     * handles.
     */
    private enum Query {ONLY_BLOBS, ONLY_LOCAL_INT_ID, WITHOUT_BLOBS, INCLUDING_BLOBS, CONTINUE_SCAN}

    /**
     * Turns one result row into a `TimeSeriesGroup` by loading the reused `filter` and asking
     * `timeSeriesGroups` for a matching group. Returns null when the `valueType` column is 6.
     * Unknown value types, series types or time steps throw `DataStoreException` with the
     * offending id.
     */
    @Nullable
    private TimeSeriesGroup readTimeSeriesGroup(ExtendedResultSet resultSet, long rowId, boolean useGroupLocation, boolean useLocalTimeZone, TimeSeriesGroup.TimeSeriesGroupFilter filter) throws Exception {
        CharSequence parameterConfigId;
        String[] qualifierIds;
        final String parameterId = resultSet.getString("parameterId");
        // A null or "none" parameter means no parameter id and no qualifiers.
        if (parameterId == null || TextUtils.equals(parameterId, "none")) {
            parameterConfigId = null;
            qualifierIds = Clasz.strings.emptyArray();
        } else if (parameterId.indexOf('~') == -1) {
            parameterConfigId = IdSequence.renameDuplicatesLogError(IdsCompressUtils.expand(TextUtils.trimToNull(parameterId), false), rowId);
            qualifierIds = Clasz.strings.emptyArray();
        } else {
            // With '~' the first token becomes the parameter id and `qualifierIds` is copied from
            // the split array starting at index 1.
            final String[] ids = TextUtils.split(parameterId, '~');
            parameterConfigId = IdsCompressUtils.expand(TextUtils.trimToNull(ids[0]), false);
            qualifierIds = Clasz.strings.copyOfArrayRange(ids, 1, ids.length - 1);
        }
        // Only the qualifier set id is expanded with the flag true; parameter and location ids use
        // false.
        final CharSequence qualifierSetId = IdsCompressUtils.expand(TextUtils.trimToNull(resultSet.getString("qualifierSetId")), true);
        final String rawLocationId = resultSet.getRequiredString("locationId");
        final CharSequence locationId = IdSequence.renameDuplicatesLogError(IdsCompressUtils.expand(rawLocationId, false), rowId);
        final String rawTimeStepId = resultSet.getRequiredString("timeStepId");
        // The raw time step text goes through `InvalidEncodedTimeStepFixer` before
        // `TimeStepUtils.decode` below.
        final String timeStepId = InvalidEncodedTimeStepFixer.fix(rawTimeStepId);
        final String aggregationPeriod = InvalidEncodedAggregationPeriodFixer.fix(TextUtils.trimToNull(resultSet.getString("aggregationPeriod")));
        final String repeatCycleId = TextUtils.trimToNull(resultSet.getString("repeatCycleId"));

        // The value type is checked before anything is decoded from it, so a value of 6 returns
        // null without any lookup or exception.
        final int valueTypeId = resultSet.getRequiredInt("valueType");
        if (valueTypeId == 6)
            return null;
        final TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(valueTypeId);
        if (valueType == null)
            throw new DataStoreException(String.format("Unknown value type :%d:%d", valueTypeId, rowId));

        final int timeSeriesTypeId = resultSet.getRequiredInt("timeSeriesType");
        final TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(timeSeriesTypeId);
        if (timeSeriesType == null)
            throw new DataStoreException(String.format("Unknown timeSeriesType :%d:%d", timeSeriesTypeId, rowId));
        final TimeStep timeStep = TimeStepUtils.decode(timeStepId);
        if (timeStep == null)
            throw new DataStoreException(String.format("Unknown time step in database %s", timeStepId));

        // `locationId` comes from a required column, so null is not expected here.
        assert locationId != null;
        filter.apply(parameterConfigId, qualifierIds, qualifierSetId, locationId, timeStep, RelativePeriod.getInstance(aggregationPeriod),
                TimeSpan.getInstance(repeatCycleId), timeSeriesType, valueType, useGroupLocation, useLocalTimeZone);
        return timeSeriesGroups.getNewOrExistingTimeSeriesGroup(filter);
    }


    /**
     * Returns `Long.MIN_VALUE` when the series type has no external forecast time, still marking
     * the column as used. For modifier groups a missing time passes through as `Long.MIN_VALUE`.
     * Other groups throw `SQLException` instead. The asserts bound the value between the years
     * 1001 and 3000.
     */
    private static long readExternalForecastTime(ExtendedResultSet resultSet, TimeSeriesGroup timeSeriesGroup) throws SQLException {
        if (!timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
            resultSet.markColumnUsed("externalForecastingStartTime");
            return Long.MIN_VALUE;
        }
        final long externalForecastTime = resultSet.getTimeStampAsMillis("externalForecastingStartTime");
        if (timeSeriesGroup.isModifier())
            return externalForecastTime;
        if (externalForecastTime == Long.MIN_VALUE)
            throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
        assert externalForecastTime > DateUtils.YEAR1000; // at least year 1001
        assert externalForecastTime <= DateUtils.YEAR3000; // until year 3000
        return externalForecastTime;
    }

    /**
     * Both timestamps are required columns converted to millis. The new `Period` goes through
     * `internPeriod` with `uniquePeriods`.
     */
    private Period readPeriod(ExtendedResultSet resultSet) throws Exception {
        final long beginTime = resultSet.getRequiredTimeStampAsMillis("beginTime");
        final long endTime = resultSet.getRequiredTimeStampAsMillis("endTime");
        return internPeriod(uniquePeriods, new Period(beginTime, endTime));
    }


    /**
     * Returns one entry per requested row id, or a null-free array. An empty list gives an empty
     * array. If nothing needs the database, nulls are removed. With `onlyTemporary`, the raw array
     * is returned with nulls where no cache file had the row. A completed search also removes
     * nulls. An aborted search returns the array as it stands.
     */
    @Override
    public TimeSeriesBlob[] get(final TaskRunDescriptors taskRunDescriptors,
                                final ModifierDescriptors modifierDescriptors,
                                final RowIdList rowIdList, final AutoLock queryLock, final boolean onlyTemporary) throws Exception {
        ExceptionUtils.illegalStateWhen(!initialScanFinished, "initialScan in progress, call first runs.waitForInitialRefresh");
        ensureOpen();
        if (rowIdList.isEmpty()) return TimeSeriesBlob.clasz.emptyArray();
        // `rangeFinished` adds to this set, so reading it here needs the same lock.
        synchronized (missingBlobs) {
            rowIdList.remove(missingBlobs);
        }
        // The list is sorted before `blobs` is indexed, so every `rowIndex` used by the lookup and
        // the callbacks refers to the sorted order.
        rowIdList.sort();
        if (rowIdList.containsDuplicates())
            log.error("TimSeriesTable.get Duplicate global row ids detected");
        final TimeSeriesBlob[] blobs = new TimeSeriesBlob[rowIdList.size()];
        // `loadCount` counts rows that no cache file had and whose row id is not negative.
        final int loadCount = getTemporaryBlobs(modifierDescriptors, rowIdList, blobs, taskRunDescriptors);
        if (loadCount == 0)
            return TimeSeriesBlob.clasz.removeNull(blobs);
        if (onlyTemporary)
            return blobs;

        // Only the row index and blob are used; the stream and lock arguments are ignored.
        final RowScanCallBack rowScanCallBack = (rowIndex, blob, inputStream, lock) -> blobScanCallback(blobs, rowIndex, blob);

        progressRowCount = loadCount;
        try {
            SearchCallBack searchCallBack = new SearchCallBack() {
                @Override
                public boolean include(int rowIndex) {
                    // Rows already filled from a cache file are left out of the database search.
                    return blobs[rowIndex] == null;
                }

                @Override
                public void found(final RowIdList rowIdList, final int rowIndex, long rowId, ExtendedResultSet resultSet) throws SQLRecoverableException {
                    final TimeSeriesGroup group = rowIdList.getTimeSeriesGroup(rowIndex);
                    assert group != null;
                    try {
                        // Passing false for the flag argument. Any failure is handed to
                        // `resultSet.error` instead of being thrown out of the callback.
                        fullScanRow(resultSet, taskRunDescriptors, modifierDescriptors, rowIdList, rowIndex, rowScanCallBack, false, reusableGZipInputStream, queryLock);
                    } catch (Exception e) {
                        resultSet.error(e);
                    }
                }

                @Override
                public void rangeFinished(LongRange range) {
                    // Range bounds are inclusive row indexes in `rowIdList`. For range 3..5 with
                    // only `blobs[4]` still null, the row id at index 4 joins `missingBlobs`.
                    int start = (int) range.getMinInt();
                    int end = (int) range.getMaxInt();
                    for (int rowIndex = start; rowIndex <= end; rowIndex++) {
                        if (blobs[rowIndex] == null)
                            synchronized (missingBlobs) {
                                missingBlobs.add(rowIdList.getRowId(rowIndex));
                            }
                    }
                }
            };

            // Off the event dispatch thread the search can be aborted by
            // `eventDispatchRequestRunning`. On it, it cannot.
            return searchRows(rowIdList, null, Long.MAX_VALUE, Query.WITHOUT_BLOBS, searchCallBack, !ThreadUtils.isEventDispatchThread())
                    ? TimeSeriesBlob.clasz.removeNull(blobs)
                    : blobs;
        } finally {
            progressRowCount = 0;
        }
    }

    /**
     * Fills `blobs` in list order from the cache files. For three rows where one is found and one
     * has a negative id, the result is 1.
     */
    private int getTemporaryBlobs(ModifierDescriptors modifierDescriptors, RowIdList rowIdList, TimeSeriesBlob[] blobs, TaskRunDescriptors taskRunDescriptors) throws Exception {
        TimeSeriesBlobsRandomAccessFile[] temporaryFiles = getTemporaryFiles();
        int count = 0;
        for (int rowIndex = 0; rowIndex < blobs.length; rowIndex++) {
            long rowId = rowIdList.getRowId(rowIndex);
            TimeSeriesBlob blob = getTemporaryTimeSeriesBlob(temporaryFiles, rowId, rowIdList.getTimeSeriesGroup(rowIndex), rowIdList.getModuleInstanceId(rowIndex), rowIdList.getEnsembleMembers(rowIndex), rowIdList.getPeriod(rowIndex), taskRunDescriptors, modifierDescriptors);
            if (blob == null && rowId >= 0) {
                count++;
            }
            blobs[rowIndex] = blob;
        }
        return count;
    }

    /**
     * Stores the database-loaded blob at its index. A blob with size 0 is written to the cache
     * with an empty byte array, and any failure there is only logged.
     */
    private void blobScanCallback(TimeSeriesBlob[] blobs, int rowIndex, TimeSeriesBlob blob) {
        blobs[rowIndex] = blob;
        long size = blob.getDatabaseRowSizeWithoutBlobAndGroup();
        if (markReferenceLoaded(blob))
            reloadedBytes += size;
        if (blob.getSize() > 0) return;
        try {
            cache(blob, Clasz.byteArrays.emptyArray(), true, null);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * The array size is the sum of the three map sizes plus one, leaving the final slot for the
     * integration cache file.
     */
    private TimeSeriesBlobsRandomAccessFile[] getTemporaryFiles() {
        TimeSeriesBlobsRandomAccessFile[] files = new TimeSeriesBlobsRandomAccessFile[temporaryTimeSeriesFiles.size() + ifdTimeSeriesFiles.size() + ssdTimeSeriesFiles.size() + 1];
        int q = 0;
        for (TimeSeriesBlobsRandomAccessFile file : temporaryTimeSeriesFiles.values())
            files[q++] = file;
        for (TimeSeriesBlobsRandomAccessFile file : ifdTimeSeriesFiles.values())
            files[q++] = file;
        for (TimeSeriesBlobsRandomAccessFile file : ssdTimeSeriesFiles.values())
            files[q++] = file;
        files[q] = directDatabaseAndArchiveIntegrationCacheFile;
        return files;
    }

    /**
     * Tries each file in order and returns the first blob whose row id matches. A closed file is
     * reopened only if it contains the row, and the assert requires its name to start with "ifd".
     * A blob with a different row id is logged and skipped. A read failure logs the error, clears
     * that file and moves on to the next one.
     */
    @Nullable
    private TimeSeriesBlob getTemporaryTimeSeriesBlob(TimeSeriesBlobsRandomAccessFile[] files, long rowId, TimeSeriesGroup group, @Nullable String moduleInstanceId, Ensemble ensembleMember, Period period, final TaskRunDescriptors taskRunDescriptors, final ModifierDescriptors modifierDescriptors) throws Exception {
        for (TimeSeriesBlobsRandomAccessFile timeSeriesFile : files) {
            if (timeSeriesFile == null) continue;
            if (timeSeriesFile.isClosed()) {
                assert timeSeriesFile.getBytesFile().getName().startsWith("ifd");
                if (!timeSeriesFile.contains(rowId)) continue;
                incrementOpenIfdFilesCount();
                timeSeriesFile.reopen();
            }
            try {
                final TimeSeriesBlob blob = timeSeriesFile.readBlob(rowId, group, moduleInstanceId, ensembleMember, period, taskRunDescriptors, modifierDescriptors);
                if (blob == null) continue;
                if (blob.getRowId() != rowId) {
                    log.error("TimeSeriesTable.getTemporaryTimeSeriesBlob %d expected instead of %d", rowId, blob.getRowId());
                    continue;
                }
                long size = blob.getDatabaseRowSizeWithoutBlobAndGroup();
                loadedCacheFileBytes += size;
                reloadedBytes += size;
                return blob;
            } catch (Exception e) {
                log.error(e);
                timeSeriesFile.clear();
            }
        }
        return null;
    }

    /**
     * Ranges are computed once and reused on every retry. On the event dispatch thread, or for
     * `ONLY_BLOBS` with blob-handle support, one connection runs the ranges in sequence. Otherwise
     * the work goes to the pool. A `SQLRecoverableException` restarts the attempt unless an abort
     * is pending.
     */
    private boolean searchRows(RowIdList rowIdList, @Nullable final TimeSeriesBlob[] blobs, long startTime, Query query, SearchCallBack searchCallBack, boolean enableEventDispatchRequest) throws Exception {
        if (enableEventDispatchRequest && eventDispatchRequestRunning)
            return false;
        if (rowIdList.isEmpty())
            return true;
        LongRange[] ranges = getPreparedStatementRowIdListRanges(rowIdList, blobs, searchCallBack, startTime);
        while (true) {
            try {
                if (ThreadUtils.isEventDispatchThread() || (query == Query.ONLY_BLOBS && dataSource.getLocal().isBlobHandleSupported())) {
                    try (ExtendedConnection connection = getConnection(Thread.currentThread(), enableEventDispatchRequest)) {
                        // A null connection ends the search with false, so the caller keeps the
                        // nulls in its array.
                        if (connection == null)
                            return false;
                        return singleThreadedSearchRows(connection, rowIdList, ranges, query, searchCallBack, enableEventDispatchRequest);
                    }
                }
                return multiThreadedSearchRows(rowIdList, ranges, null, null, query, searchCallBack, null, null, null, Long.MIN_VALUE, Long.MAX_VALUE, enableEventDispatchRequest, readAndCompressSegmentsExecutorService, null, null);
            } catch (SQLRecoverableException ignored) {
                if (enableEventDispatchRequest && eventDispatchRequestRunning)
                    return false;
            }
        }
    }

    /**
     * Runs one query per range in order. After each range it checks for an abort, then calls
     * `rangeFinished`, so a range cut short is never reported as finished.
     */
    private boolean singleThreadedSearchRows(final ExtendedConnection connection, RowIdList rowIdList, LongRange[] ranges, Query query, SearchCallBack searchCallBack, boolean enableEventDispatchRequest) throws SQLException {
        assert query != Query.CONTINUE_SCAN;
        for (LongRange range : ranges) {
            connection.executeQuery(getSearchSql(rowIdList, range, null, -1, query, searchCallBack),
                    statement -> _lambda$singleThreadedSearchRows$20(connection, query, rowIdList, range, searchCallBack, (ExtendedPreparedStatement) statement),
                    resultSet -> _lambda$singleThreadedSearchRows$21(enableEventDispatchRequest, rowIdList, range, searchCallBack, (ExtendedResultSet) resultSet));

            if (enableEventDispatchRequest && eventDispatchRequestRunning)
                return false;
            searchCallBack.rangeFinished(range);
        }
        return true;
    }

    /**
     * Submits up to nine queries at once, then submits one more before each take. With 20 ranges,
     * 9 go out first and the rest follow one per take until all are submitted, while results
     * arrive in completion order. `serialThreads` is true when the local source is Oracle or the
     * HTTPS proxy, and its negation is given to the completion service. A null result from `take`
     * returns false.
     */
    private boolean multiThreadedSearchRows(@Nullable final RowIdList rowIdList,
                                            final LongRange[] ranges,
                                            @Nullable long[][] periodIdSequences,
                                            @Nullable int[] sourceIndices,
                                            final Query query,
                                            @Nullable final SearchCallBack searchCallBack,
                                            @Nullable final InternalScanCallBack internalScanCallBack,
                                            @Nullable final TaskRunDescriptors taskRunDescriptors,
                                            @Nullable final ModifierDescriptors modifierDescriptors,
                                               final long startTime,
                                               final long endTime,
                                               boolean enableEventDispatchRequest,
                                               ThreadPoolExecutor executorService, @Nullable final AutoLock physicalLock,
                                               @Nullable AutoLock queryLock) throws Exception {
        if (ranges.length == 0)
            return true;

        final boolean serialThreads = (dataSource.getLocal() instanceof OracleExtendedDataSource) || (dataSource.getLocal() instanceof FewsHttpsProxyDataSource);

        try (CloseableCompletionService<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> completionService =
                new CloseableCompletionService<>(executorService, !serialThreads)) {
            int submittedRequestCount = 0;
            final int maxRequestQueuedOnPool = Math.min(9, ranges.length);
            while (submittedRequestCount < maxRequestQueuedOnPool) {
                completionService.submit(createExecuteQueryCallable(rowIdList, ranges[submittedRequestCount], periodIdSequences != null ? periodIdSequences[submittedRequestCount] : null, sourceIndices != null ? sourceIndices[submittedRequestCount] : -1, queryLock, query, searchCallBack, enableEventDispatchRequest));
                ++submittedRequestCount;
            }
            int takenRequestCount = 0;
            while (takenRequestCount < ranges.length) {
                if (submittedRequestCount < ranges.length) {
                        completionService.submit(createExecuteQueryCallable(rowIdList, ranges[submittedRequestCount], periodIdSequences != null ? periodIdSequences[submittedRequestCount] : null, sourceIndices != null ? sourceIndices[submittedRequestCount] : -1, queryLock, query, searchCallBack, enableEventDispatchRequest));
                    ++submittedRequestCount;
                }
                final TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> memoryResultSetAndRowIdListRangeAndTimeSeriesGroupsAndSubrProvider
                        = take(completionService, enableEventDispatchRequest);
                if (memoryResultSetAndRowIdListRangeAndTimeSeriesGroupsAndSubrProvider == null)
                    return false;
                final MemoryResultSet memoryResultSet = memoryResultSetAndRowIdListRangeAndTimeSeriesGroupsAndSubrProvider.getValue0();
                final LongRange range = memoryResultSetAndRowIdListRangeAndTimeSeriesGroupsAndSubrProvider.getValue1();
                final TimeSeriesGroup[] groups = memoryResultSetAndRowIdListRangeAndTimeSeriesGroupsAndSubrProvider.getValue2();

                if (query == Query.CONTINUE_SCAN) {
                    // A single-id range passes that id to the scan. Wider ranges pass -1.
                    long rowId = range.size() == 1 ? range.getMinInt() : -1;
                    assert internalScanCallBack != null;
                    assert taskRunDescriptors != null;
                    assert modifierDescriptors != null;
                    assert physicalLock != null;
                    scan(memoryResultSet, rowId, groups, internalScanCallBack, taskRunDescriptors, modifierDescriptors, startTime, physicalLock, endTime);
                } else {
                    assert rowIdList != null;
                    assert searchCallBack != null;
                    scan(rowIdList, range, memoryResultSet, searchCallBack);
                }
                // `CONTINUE_SCAN` calls pass no `SearchCallBack`, so no `rangeFinished` happens
                // for them.
                if (searchCallBack != null)
                    searchCallBack.rangeFinished(range);
                if (enableEventDispatchRequest && eventDispatchRequestRunning)
                    return false;
                ++takenRequestCount;
            }
            return true;
        }
    }

    /**
     * Without the abort check this blocks until a result arrives. With it, polls with 1000 and
     * returns null once `eventDispatchRequestRunning` is set.
     */
    @Nullable
    private TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> take(CloseableCompletionService<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> completionService, boolean enableEventDispatchRequest) throws Exception {
        if (!enableEventDispatchRequest)
            return completionService.take();
        while (true) {
            TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> result = completionService.poll(1000);
            if (result != null)
                return result;
            if (eventDispatchRequestRunning)
                return null;
        }
    }

    /**
     * The SQL is built on the calling thread, and `originThread` is captured so `getConnection` is
     * asked on that thread's behalf. `CONTINUE_SCAN` instead allocates one connection to the
     * worker thread and releases it in finally on every attempt.
     */
    private Callable<TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]>> createExecuteQueryCallable(@Nullable final RowIdList rowIdList, final LongRange range, @Nullable final long[] periodIdSequence, final int sourceIndex, @Nullable final AutoLock queryLock, final Query query, @Nullable final SearchCallBack searchCallBack, final boolean enableEventDispatchRequest) {
        final String sql = getSearchSql(rowIdList, range, periodIdSequence, sourceIndex, query, searchCallBack);
        assert !ThreadUtils.isEventDispatchThread();
        final Thread originThread = Thread.currentThread();
        return () -> {
            while (true) {
                if(query == Query.CONTINUE_SCAN)
                    dataSource.getLocal().allocateConnectionsToCurrentThread(1, true, "index database");
                try (ExtendedConnection connection = query == Query.CONTINUE_SCAN
                        ? dataSource.getLocal().getConnection() : getConnection(originThread, enableEventDispatchRequest)) {

                    // No connection makes the callable return null, which `take` passes on and
                    // `multiThreadedSearchRows` turns into false.
                    if (connection == null)
                        return null;
                    TripleBox<MemoryResultSet, LongRange, TimeSeriesGroup[]> result = getMemoryResultSetAndTimeSeriesGroups(rowIdList, range, periodIdSequence, queryLock, query, searchCallBack, sql, connection);
                    // Closed before `unzipBlobsInMemorySet`, so decompression runs without holding
                    // the connection.
                    connection.close();
                    unzipBlobsInMemorySet(result.getValue0());
                    return result;
                } catch (SQLRecoverableException e) {
                    if (enableEventDispatchRequest && eventDispatchRequestRunning)
                        return null;
                    log.debug("Retry on SQLRecoverableException %s", e.getMessage());
                } finally {
                    if(query == Query.CONTINUE_SCAN)
                        dataSource.getLocal().deallocateConnectionsFromCurrentThread();
                }
            }
        };
    }


    /**
     * `include` filters row indexes before the query, `found` gets each matched row, and
     * `rangeFinished` follows each completed range.
     */
    private interface SearchCallBack {
        boolean include(int rowIndex);
        void found(RowIdList rowIdList, int rowIndex, long rowId, ExtendedResultSet resultSet) throws SQLException;
        void rangeFinished(LongRange range);
    }

    /**
     * Receives the per-row fields read during a `CONTINUE_SCAN`.
     */
    private interface InternalScanCallBack {
        void found(long rowId, TimeSeriesGroup timeSeriesGroup, @Nullable String moduleInstanceId, Ensemble ensemble, Period period, long localId, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor, ModifierDescriptor internalModifierDescriptor) throws Exception;
    }

}

/*
 * Amalgamates the stored external historical rows of a set of system activities into newly written
 * rows, and builds header lists for a modification period. The public amalgamate runs seven value
 * types in a fixed order. For each type and activity it takes references on the activity's blobs,
 * collects headers through taskRunHeaderFactory, filters and splits them in
 * createAmalgamateTimeSeriesHeaders, then reads and rewrites them in the header-level amalgamate.
 * The neededBlobs scratch array, the blob cache and the header factory's view mode are shared
 * across these steps, and every reference taken on blobs is released in a finally block.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.io.RecyclableDataInputStream;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesView {
    private static final Logger log = LogManager.getLogger();

    /**
     * Per-thread reusable target array for amalgamate; it is taken with getBuffer at the start and
     * handed back with setBuffer in a finally block, so a failed run still returns it.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<TimeSeriesArray>();

    /**
     * The public amalgamate throws unless this and validatedOnWrite are false, and the
     * header-level amalgamate also requires modifiersVisible to be false.
     */
    private boolean removeDeletedOnRead = true;
    private boolean validatedOnWrite = true;
    private boolean modifiersVisible = true;
    /**
     * Passed to TimeSeriesViewUtils.getTimeSeriesQueries when the amalgamate queries are built.
     */
    private boolean temporaryAlwaysVisible = false;

    /**
     * Blob cache with capacity 100, filled by loadWhenNotExceedingCacheSize and loadNextHeaders
     * and emptied by clearCache after each activity and each header batch.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Scratch list that findNeededBlobs is expected to fill; only the first neededBlobsSize slots
     * are valid, and finally blocks null them so no blob stays reachable after a step.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;

    private final TaskRunDescriptors taskRunDescriptors;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;
    private final RegionConfig regionConfig;

    /**
     * Integer.MAX_VALUE means no limit; any other value makes getStopper end header creation once
     * that many headers exist.
     */
    private int maxNrOfHeaders = Integer.MAX_VALUE;

    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;

    /**
     * Passed to taskRunHeaderFactory on every header creation during amalgamate.
     */
    private final long systemTime;

    /**
     * Rows and bytes read across all activities and value types; reset at the start of the public
     * amalgamate and compared with the written rows at its end.
     */
    private int amalgamateBlobsRead = 0;
    private long amalgamateReadDiskSpace = 0L;

    /**
     * Captured once at construction and passed to getAmalgamatePeriods, so it reflects the
     * constructing thread, not the calling one.
     */
    private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();

    /**
     * View periods come from blobs for the modification period, and the factory adds each header
     * through headers::add until the stopper reports the limit is reached.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeadersForLocalModificationPeriod(
        final Period modificationPeriod) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(0);
        final Map viewPeriods =
            blobs.getViewPeriodsForLocalModificationPeriod(modificationPeriod);
        headerFactory.createTimeSeriesHeadersForLocalModificationPeriod(
            modificationPeriod, viewPeriods, headers::add, getStopper(headers));
        return headers;
    }

    /**
     * Same flow as the method above, but the view periods come from the manual blobs whose
     * creation falls in the given period.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeadersForLocalModificationPeriodForManual(
        final Period modificationPeriod) throws DataStoreException {
        checkThread();
        final FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(0);
        final Map viewPeriods =
            blobs.getManualViewPeriodsForBlobCreationPeriod(modificationPeriod);
        headerFactory.createTimeSeriesHeadersForLocalModificationPeriod(
            modificationPeriod, viewPeriods, headers::add, getStopper(headers));
        return headers;
    }

    /**
     * The limit is copied into a local so the lambda keeps the value current at creation; for
     * example with 500 the stopper returns true once headers.size() reaches 500.
     */
    private BooleanSupplier getStopper(final FewsTimeSeriesHeaders headers) {
        if (maxNrOfHeaders == Integer.MAX_VALUE) return () -> false;

        final int maxNrOfHeaders = this.maxNrOfHeaders;
        return () -> headers.size() >= maxNrOfHeaders;
    }

    /**
     * Returns false when the time budget ran out; because the seven calls are joined with &&, the
     * first type that returns false skips all later types, and the rows already written stay
     * written.
     */
    public boolean amalgamate(final SystemActivityDescriptor[] systemActivityDescriptors,
        final long maxDurationMillis, final RowIdSet writtenRowIds) throws DataStoreException {
        if (validatedOnWrite) throw new IllegalStateException("validatedOnWrite");
        if (removeDeletedOnRead) throw new IllegalStateException("removeDeletedOnRead");
        checkThread();
        arrayBuilder.setCalculateStatistics(true);
        amalgamateBlobsRead = 0;
        amalgamateReadDiskSpace = 0;

        final TimeSeriesValueType[] timeSeriesValueTypes = TimeSeriesValueType.values();
        // Guards that the chain below, which handles seven value types, still covers every value
        // type.
        assert timeSeriesValueTypes.length == 7;
        final TimeSeriesArray target = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        // Start of the time budget; each per-activity step compares the elapsed time since this
        // instant with maxDurationMillis.
        final long readEndTime = System.currentTimeMillis();
        final Set<SystemActivityDescriptor> readSystemActivityDescriptors = new HashSet<SystemActivityDescriptor>();
        final boolean complete;
        // Order is scalars, grids, longitudinal profiles, polygons, rating curves, lookup tables,
        // samples.
        try {
            complete =
                amalgamateScalars(systemActivityDescriptors, readEndTime, maxDurationMillis, target, writtenRowIds,
                    readSystemActivityDescriptors) &&
                    amalgamateGrids(systemActivityDescriptors, readEndTime, maxDurationMillis, target,
                        writtenRowIds, readSystemActivityDescriptors) &&
                    amalgamateLongitudinalProfiles(systemActivityDescriptors, readEndTime, maxDurationMillis, target,
                        writtenRowIds, readSystemActivityDescriptors) &&
                    amalgamatePolygonsProfiles(systemActivityDescriptors, readEndTime, maxDurationMillis, target,
                        writtenRowIds, readSystemActivityDescriptors) &&
                    amalgamateRatingCurves(systemActivityDescriptors, readEndTime, maxDurationMillis, target,
                        writtenRowIds, readSystemActivityDescriptors) &&
                    amalgamateLookUpTables(systemActivityDescriptors, readEndTime, maxDurationMillis, target,
                        writtenRowIds, readSystemActivityDescriptors) &&
                    amalgamateSamples(systemActivityDescriptors, readEndTime, maxDurationMillis, target,
                        writtenRowIds, readSystemActivityDescriptors);
        } catch (Exception e) {
            // Any failure in the chain reaches the caller as a DataStoreException.
            throw DataStoreException.convert(e);
        } finally {
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, target);
        }

        // Flush is called before the rows created by creatorSystemActivityDescriptor are queried
        // for the summary.
        blobs.flush();
        // References taken here are released in the finally block right after the row size is
        // computed.
        final TimeSeriesBlob[] createdTimeSeriesBlobs = blobs.incrementReferenceCounter(
            new SystemActivityDescriptor[] {creatorSystemActivityDescriptor}, TimeSeriesQueries.ALL);
        final long timeSeriesBlobsDatabaseRowSize;
        try {
            timeSeriesBlobsDatabaseRowSize = TimeSeriesBlob.getDatabaseRowSize(createdTimeSeriesBlobs);
        } finally {
            blobs.decrementReferenceCounter(createdTimeSeriesBlobs);
        }
        TimeSeriesBlob.getJoinedPeriod(createdTimeSeriesBlobs);
        // Summary such as "230 rows (25 MB, <period per time step>)" used in both the error and
        // the info message.
        final String timeSeriesBlobsText = createdTimeSeriesBlobs.length + " rows (" +
            ByteSize.toString(timeSeriesBlobsDatabaseRowSize) + ", " +
            TimeSeriesViewUtils.getPeriodPerTimeStep(createdTimeSeriesBlobs, regionConfig.getTimeSteps()) + ")";
        // more than 10% growth in rows or disk space is only reported above 100 rows and 10 MB
        if ((createdTimeSeriesBlobs.length > amalgamateBlobsRead * 110 / 100 ||
            timeSeriesBlobsDatabaseRowSize > amalgamateReadDiskSpace * 110 / 100) &&
                createdTimeSeriesBlobs.length > 100 &&
                timeSeriesBlobsDatabaseRowSize > 10485760L)
            log.error("Amalgamate.Error: Amalgamate of " + TimeSeriesViewUtils.getAmalgamatedRunsText(readSystemActivityDescriptors) +
                " increased the number of rows or disk space: " +
                amalgamateBlobsRead + " rows (" + ByteSize.toString(amalgamateReadDiskSpace) +
                ") amalgamated to " + timeSeriesBlobsText);
        else if (log.isInfoEnabled())
            log.info("Amalgamate.Info: " + TimeSeriesViewUtils.getAmalgamatedRunsText(readSystemActivityDescriptors) + ", " +
                amalgamateBlobsRead + " rows (" + ByteSize.toString(amalgamateReadDiskSpace) +
                ") amalgamated to " + timeSeriesBlobsText);
        return complete;
    }

    /**
     * Each of these seven wrappers fixes one TimeSeriesValueType and forwards every other argument
     * to the per-type amalgamate unchanged.
     */
    private boolean amalgamateScalars(final SystemActivityDescriptor[] systemActivityDescriptors,
        final long readEndTime,
        final long maxDurationMillis,
        final TimeSeriesArray<FewsTimeSeriesHeader> target,
        final RowIdSet writtenRowIds,
        final Set<SystemActivityDescriptor> readSystemActivityDescriptors) throws Exception {
        return amalgamate(systemActivityDescriptors, TimeSeriesValueType.SCALAR, readEndTime, maxDurationMillis, target,
            writtenRowIds, readSystemActivityDescriptors);
    }

    private boolean amalgamateGrids(final SystemActivityDescriptor[] systemActivityDescriptors,
        final long readEndTime,
        final long maxDurationMillis,
        final TimeSeriesArray<FewsTimeSeriesHeader> target,
        final RowIdSet writtenRowIds,
        final Set<SystemActivityDescriptor> readSystemActivityDescriptors) throws Exception {
        return amalgamate(systemActivityDescriptors, TimeSeriesValueType.GRID, readEndTime, maxDurationMillis, target,
            writtenRowIds, readSystemActivityDescriptors);
    }

    private boolean amalgamateLongitudinalProfiles(final SystemActivityDescriptor[] systemActivityDescriptors,
        final long readEndTime,
        final long maxDurationMillis,
        final TimeSeriesArray<FewsTimeSeriesHeader> target,
        final RowIdSet writtenRowIds,
        final Set<SystemActivityDescriptor> readSystemActivityDescriptors) throws Exception {
        return amalgamate(systemActivityDescriptors, TimeSeriesValueType.LONGITUDINAL_PROFILE, readEndTime,
            maxDurationMillis, target, writtenRowIds, readSystemActivityDescriptors);
    }

    private boolean amalgamatePolygonsProfiles(final SystemActivityDescriptor[] systemActivityDescriptors,
        final long readEndTime,
        final long maxDurationMillis,
        final TimeSeriesArray<FewsTimeSeriesHeader> target,
        final RowIdSet writtenRowIds,
        final Set<SystemActivityDescriptor> readSystemActivityDescriptors) throws Exception {
        return amalgamate(systemActivityDescriptors, TimeSeriesValueType.POLYGON, readEndTime, maxDurationMillis, target,
            writtenRowIds, readSystemActivityDescriptors);
    }

    private boolean amalgamateSamples(final SystemActivityDescriptor[] systemActivityDescriptors,
        final long readEndTime,
        final long maxDurationMillis,
        final TimeSeriesArray<FewsTimeSeriesHeader> target,
        final RowIdSet writtenRowIds,
        final Set<SystemActivityDescriptor> readSystemActivityDescriptors) throws Exception {
        return amalgamate(systemActivityDescriptors, TimeSeriesValueType.SAMPLE, readEndTime, maxDurationMillis, target,
            writtenRowIds, readSystemActivityDescriptors);
    }

    private boolean amalgamateRatingCurves(final SystemActivityDescriptor[] systemActivityDescriptors,
        final long readEndTime,
        final long maxDurationMillis,
        final TimeSeriesArray<FewsTimeSeriesHeader> target,
        final RowIdSet writtenRowIds,
        final Set<SystemActivityDescriptor> readSystemActivityDescriptors) throws Exception {
        return amalgamate(systemActivityDescriptors, TimeSeriesValueType.RATING_CURVE, readEndTime, maxDurationMillis,
            target, writtenRowIds, readSystemActivityDescriptors);
    }

    private boolean amalgamateLookUpTables(final SystemActivityDescriptor[] systemActivityDescriptors,
        final long readEndTime,
        final long maxDurationMillis,
        final TimeSeriesArray<FewsTimeSeriesHeader> target,
        final RowIdSet writtenRowIds,
        final Set<SystemActivityDescriptor> readSystemActivityDescriptors) throws Exception {
        return amalgamate(systemActivityDescriptors, TimeSeriesValueType.LOOKUP_TABLE, readEndTime, maxDurationMillis,
            target, writtenRowIds, readSystemActivityDescriptors);
    }

    /**
     * Processes activities in array order; returns true when all were handled and false as soon as
     * the elapsed time exceeds maxDurationMillis after an activity. The check runs only after a
     * nonempty activity completes, so the activity in progress always finishes and activities
     * without rows never stop the loop.
     */
    private boolean amalgamate(final SystemActivityDescriptor[] systemActivityDescriptors,
        final TimeSeriesValueType timeSeriesValueType,
        final long readEndTime,
        final long maxDurationMillis,
        final TimeSeriesArray<FewsTimeSeriesHeader> target,
        final RowIdSet writtenRowIds,
        final Set<SystemActivityDescriptor> readSystemActivityDescriptors) throws Exception {
        // One key set is shared by all activities of this value type and passed to each header
        // creation call.
        final TimeSeriesKeys keys = new TimeSeriesKeys();
        for (int i = 0; i < systemActivityDescriptors.length; i++) {
            final SystemActivityDescriptor singleSystemActivityDescriptor = systemActivityDescriptors[i];
            // A missing task run maps to NONE, so the identity check below picks the task run when
            // there is one and otherwise the activity itself for log messages.
            final TaskRunDescriptor moduleRunDescriptor =
                ObjectUtils.defaultIfNull(taskRunDescriptors.get(singleSystemActivityDescriptor), TaskRunDescriptor.NONE);
            final Entry runDescriptor =
                moduleRunDescriptor != TaskRunDescriptor.NONE ? moduleRunDescriptor : singleSystemActivityDescriptor;

            // Only EXTERNAL_HISTORICAL rows of the current value type for this single activity are
            // taken; the references are released in the finally block.
            final TimeSeriesBlob[] createdTimeSeriesBlobs = blobs.incrementReferenceCounter(
                new SystemActivityDescriptor[] {singleSystemActivityDescriptor}, TimeSeriesType.EXTERNAL_HISTORICAL,
                timeSeriesValueType);
            try {
                if (createdTimeSeriesBlobs.length == 0) {
                    if (log.isDebugEnabled())
                        log.debug("No " + timeSeriesValueType + " time series found for run " + runDescriptor);
                    // The finally block still runs on continue, clearing the scratch state and
                    // releasing the empty reference array.
                    continue;
                }
                final RowIdSet createdTimeSeriesBlobsRowIds = TimeSeriesBlob.getRowIdSet(createdTimeSeriesBlobs);
                final IntSet createdTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(createdTimeSeriesBlobs);
                // True when all of these blobs fit into the cache; passed on so header filtering
                // knows whether rows are already loaded.
                final boolean createdLoadWhenNotExceedingCacheSize = blobs
                    .loadWhenNotExceedingCacheSize(createdTimeSeriesBlobs, TimeSeriesQueries.ALL, cache);

                final FewsTimeSeriesHeaders headersToRead = new FewsTimeSeriesHeaders(10);
                // Each header created is passed to a callback that receives headersToRead, the
                // target and this activity's row ids, groups and cache flag; amalgamateBatch then
                // works on whatever headersToRead holds.
                taskRunHeaderFactory.createTimeSeriesHeaders(
                    singleSystemActivityDescriptor, createdTimeSeriesBlobs, isLocalDatum(), keys,
                    systemTime, header -> _lambda$amalgamate$21(headersToRead, target, singleSystemActivityDescriptor,
                        moduleRunDescriptor, createdTimeSeriesBlobsRowIds, createdTimeSeriesGroups,
                        createdLoadWhenNotExceedingCacheSize, header));

                amalgamateBatch(target, singleSystemActivityDescriptor, moduleRunDescriptor,
                    createdTimeSeriesBlobsRowIds, createdTimeSeriesGroups,
                    createdLoadWhenNotExceedingCacheSize, headersToRead);

                // Counters are updated only after amalgamateBatch succeeded, so a failing activity
                // adds nothing to the totals.
                amalgamateBlobsRead += createdTimeSeriesBlobs.length;
                final long rowSize = TimeSeriesBlob.getDatabaseRowSize(createdTimeSeriesBlobs);
                amalgamateReadDiskSpace += rowSize;
                final Period period = TimeSeriesBlob.getJoinedPeriod(createdTimeSeriesBlobs);
                if (log.isInfoEnabled())
                    log.info(
                        "Amalgamate.Info: Amalgamate " + timeSeriesValueType + " for run " + runDescriptor + " (" + (i +
                            1) + '/' + systemActivityDescriptors.length + ") with " + createdTimeSeriesBlobs.length + " rows (" +
                            ByteSize.toString(rowSize) + ", " + period + ", " +
                            TimeSpan.formatTimeSpan(period.getDuration(), new ArrayList<>()) + ')');
                // Row ids are reported as written, and the activity as read, only once its batch
                // completed.
                writtenRowIds.addAll(createdTimeSeriesBlobsRowIds);
                readSystemActivityDescriptors.add(singleSystemActivityDescriptor);
                // Returning here still runs the finally block below before the caller skips the
                // remaining value types.
                if (System.currentTimeMillis() - readEndTime > maxDurationMillis) return false;
            } finally {
                // Clears per-activity state so the next activity starts with an empty needed list,
                // an empty cache and no held references.
                Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
                neededBlobsSize = 0;
                blobs.clearCache(cache);
                blobs.decrementReferenceCounter(createdTimeSeriesBlobs);
            }
        }
        return true;
    }

    /**
     * The header factory must be in ADDED_BY_SPECIFIC_TASK_RUN mode for filtering, which
     * createAmalgamateTimeSeriesHeaders enforces, and in CURRENT_RUNS mode for reading; each call
     * sets the mode itself, so a mode left by an earlier early return does not carry over.
     */
    private void amalgamateBatch(final TimeSeriesArray<FewsTimeSeriesHeader> target,
        final SystemActivityDescriptor singleSystemActivityDescriptor,
        final TaskRunDescriptor moduleRunDescriptor,
        final RowIdSet createdTimeSeriesBlobsRowIds,
        final IntSet createdTimeSeriesGroups,
        final boolean createdLoadWhenNotExceedingCacheSize,
        final FewsTimeSeriesHeaders headersToRead) throws Exception {
        if (headersToRead.isEmpty()) return;
        setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);
        final FewsTimeSeriesHeaders filteredHeaders = createAmalgamateTimeSeriesHeaders(
            singleSystemActivityDescriptor,
            moduleRunDescriptor,
            createdTimeSeriesBlobsRowIds,
            createdTimeSeriesGroups,
            createdLoadWhenNotExceedingCacheSize,
            headersToRead);
        if (filteredHeaders.isEmpty()) return;

        setViewMode(TimeSeriesViewMode.CURRENT_RUNS);
        assert !filteredHeaders.containsExternalForecast();

        amalgamate(filteredHeaders, singleSystemActivityDescriptor, target);
    }

    /**
     * Turns each header into zero or more read-only copies, one per amalgamate period, with the
     * expiry time and synch level of the blobs it needs; headers whose needed blobs are all
     * expired are dropped.
     */
    private FewsTimeSeriesHeaders createAmalgamateTimeSeriesHeaders(
        final SystemActivityDescriptor createdSingleSystemActivityDescriptor,
        final TaskRunDescriptor createdModuleRunDescriptor,
        final RowIdSet createdTimeSeriesBlobsRowIds,
        final IntSet createdTimeSeriesGroups,
        final boolean createdLoadWhenNotExceedingCacheSize,
        final FewsTimeSeriesHeaders headersToRead) throws Exception {
        if (headerFactory.getViewMode() != TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN)
            throw new IllegalStateException("viewMode != TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN");

        final RecyclableDataInputStream recyclableDataInputStream = new RecyclableDataInputStream();
        // One reference time for every header, so all headers in the batch are judged against the
        // same instant.
        final long expiryTimeNow = System.currentTimeMillis();
        // MAX_VALUE means everything is already cached and loading is never needed; -1 forces a
        // load at index 0. loadNextHeaders returns the last index it loaded, for example 49, so
        // headers 0 to 49 use the cache and index 50 triggers the next load.
        int loadedEndIndex = createdLoadWhenNotExceedingCacheSize ? Integer.MAX_VALUE : -1;
        final FewsTimeSeriesHeaders filteredHeaders = new FewsTimeSeriesHeaders(headersToRead.size());
        final int endIndex = headersToRead.size();
        for (int i = 0; i < endIndex; i++) {

            if (i > loadedEndIndex)  loadedEndIndex =
                loadNextHeaders(headersToRead, i, createdTimeSeriesBlobsRowIds, createdTimeSeriesGroups,
                    TimeSeriesQueries.ALL);

            final FewsTimeSeriesHeader headers = headersToRead.get(i);
            assert headers.getTimeSeriesType().isExternal();
            findNeededBlobs(createdTimeSeriesBlobsRowIds, createdTimeSeriesGroups,
                headers.getResolvedTimeSeriesGroups(),
                headers.getModuleInstanceDescriptor(), headers.getEnsembleMember(),
                headers.getStoredViewPeriod(), headers.getLastAvailableCyclePeriod(),
                headers.getSingleSystemActivityDescriptor(), headers.getModuleRunDescriptor(),
                headers.getExternalForecastTime(), null, headers.getTimeSeriesSet().getReadWriteMode());

            // Relies on findNeededBlobs having placed at least one blob in neededBlobs for every
            // external header.
            assert neededBlobsSize > 0;

            // A header counts as expired only if even its latest needed blob expired; for expiries
            // 10:00 and 12:00 and now 11:00 it is kept.
            final long latestExpiryTime = TimeSeriesBlob.getLatestExpiryTime(neededBlobs, 0, neededBlobsSize);
            final boolean expired = latestExpiryTime < expiryTimeNow;
            if (expired) {
                if (log.isInfoEnabled()) {
                    log.info("Skip expired time series in amalgamate\n" + headers);
                }
                continue;
            }

            final int synchLevel = TimeSeriesBlob.getAmalgamateSynchLevel(neededBlobs, 0, neededBlobsSize,
                headers.getResolvedTimeSeriesGroups(), createdSingleSystemActivityDescriptor,
                createdModuleRunDescriptor);
            final Period[] viewPeriods = TimeSeriesBlob.getAmalgamatePeriods(neededBlobs, 0, neededBlobsSize,
                headers.getTimeStep(), blobs, headers.getResolvedTimeSeriesGroups(),
                headers.getEnsembleMember(), eventDispatchThread, recyclableDataInputStream);

            // The read-only set is built once per header and shared by all of its period copies.
            final TimeSeriesSet timeSeriesSet = headers.getTimeSeriesSet().newReadWriteMode(TimeSeriesReadWriteMode.READ_ONLY);
            for (Period viewPeriod : viewPeriods) {
                filteredHeaders.add(headers.createCopyNewPeriodExpiryTimeSynchLevelAndTimeSeriesSet(viewPeriod,
                    latestExpiryTime, synchLevel, timeSeriesSet));
            }
        }
        return filteredHeaders;
    }
    /**
     * Reads the filtered headers against the amalgamate queries and writes them in batches through
     * writeUniqueTimeSeries, returning the sum of the counts it reports.
     */
    private int amalgamate(final FewsTimeSeriesHeaders headers,
        final SystemActivityDescriptor singleSystemActivityDescriptor,
        final TimeSeriesArray<FewsTimeSeriesHeader> targetBuilder) throws Exception {
        Arguments.require.notNull(headers);
        if (validatedOnWrite) throw new IllegalStateException("validatedOnWrite");
        if (modifiersVisible) throw new IllegalStateException("modifiersVisible");
        if (headerFactory.isDisplayUnitsUsed()) throw new IllegalStateException("displayUnitsUsed");

        headers.forEach(header -> _lambda$amalgamate$22(header));
        final TimeSeriesQueries queries = TimeSeriesViewUtils.getTimeSeriesQueries(headers, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);
        // The builder records the running task's workflow id before any read.
        arrayBuilder.setAmalgamateWorkflowId(runningTaskRunDescriptor.getTaskDescriptor().getWorkflowId());

        // References on all blobs the queries select are released in the finally block;
        // queryEventBlobs holds those that belong to this activity.
        final TimeSeriesBlob[] filteredEventBlobs = blobs.incrementReferenceCounterForAmalgamate(queries);
        int count = 0;
        final long maxAmalgamateBlobSize = 10485760L;
        final TimeSeriesBlob[] queryEventBlobs = TimeSeriesBlob.get(filteredEventBlobs, singleSystemActivityDescriptor);

        try {
            final RowIdSet filteredEventBlobRowIdSet = TimeSeriesBlob.getRowIdSet(filteredEventBlobs);
            // When both arrays are the same object the row id set is reused, and the identity test
            // below then treats the two sets as equal.
            final RowIdSet queryEventBlobRowIdSet = filteredEventBlobs == queryEventBlobs ?
                                                    filteredEventBlobRowIdSet : TimeSeriesBlob.getRowIdSet(queryEventBlobs);
            final IntSet filteredEventBlobTimeSeriesGroupIds = TimeSeriesBlob.getTimeSeriesGroups(filteredEventBlobs);

            final boolean loadWhenNotExceedingCacheSize = blobs.loadWhenNotExceedingCacheSize(filteredEventBlobs, queries, cache);
            // Same lazy loading rule as in createAmalgamateTimeSeriesHeaders: MAX_VALUE when
            // everything is cached, otherwise load batches on demand.
            int loadedEndIndex = loadWhenNotExceedingCacheSize ? Integer.MAX_VALUE : -1;

            final TimeSeriesArrays toMarshalTimeSeries = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 10);
            int totalSize = 0;
            long newestBlobCreationTime = Long.MIN_VALUE;
            final int externalSize = headers.size();
            for (int i = 0; i < externalSize; i++) {
                if (i > loadedEndIndex) loadedEndIndex = loadNextHeaders(headers, i, filteredEventBlobRowIdSet, filteredEventBlobTimeSeriesGroupIds, queries);

                final FewsTimeSeriesHeader fewsTimeSeriesHeader = headers.get(i);
                assert fewsTimeSeriesHeader.getTimeSeriesType().isExternalHistoricalOrEvent();
                // Headers that are not external are skipped without reading.
                if (fewsTimeSeriesHeader.getTimeSeriesType().isExternal()) {
                    final TimeSeriesArray eventVersionTimeSeries = privateRead(
                        fewsTimeSeriesHeader, fewsTimeSeriesHeader.getLocation(), fewsTimeSeriesHeader.getQualifierSetId(), null,
                        filteredEventBlobRowIdSet, filteredEventBlobTimeSeriesGroupIds, queries, i <= loadedEndIndex, null, targetBuilder,
                        singleSystemActivityDescriptor);
                    // The second read uses only this activity's row ids and its result is passed
                    // to remainTimes; this happens only for irregular series when the selected
                    // blobs include rows of other activities.
                    if (fewsTimeSeriesHeader.getTimeStep() == IrregularTimeStep.INSTANCE && filteredEventBlobRowIdSet != queryEventBlobRowIdSet) {
                        // only keep the event version
                        eventVersionTimeSeries.remainTimes(privateRead(
                            fewsTimeSeriesHeader, fewsTimeSeriesHeader.getLocation(), fewsTimeSeriesHeader.getQualifierSetId(), null,
                            queryEventBlobRowIdSet, filteredEventBlobTimeSeriesGroupIds, queries, i <= loadedEndIndex, null, targetBuilder,
                            singleSystemActivityDescriptor));
                    }

                    // Both values come from the builder after the reads above, so they describe
                    // this header's data.
                    final long blobCreationTime = arrayBuilder.getNewestBlobCreationTime();
                    final float usedFinestValueResolution = arrayBuilder.getFinestValueResolution();
                    // The limit is checked before the current series is added, so a batch is
                    // written once it already exceeds 10 MB; for sizes 6, 5 and 3 MB the first two
                    // are written together when the third arrives.
                    if (totalSize > maxAmalgamateBlobSize) {
                        count += writeUniqueTimeSeries(toMarshalTimeSeries,
                            runningTaskRunDescriptor.getRunTime().getWorkflowDescriptor(), targetBuilder, newestBlobCreationTime);

                        toMarshalTimeSeries.clear();
                        totalSize = 0;
                        newestBlobCreationTime = Long.MIN_VALUE;
                    }
                    // POSITIVE_INFINITY means the builder found no resolution, so the marshal
                    // resolution is left unchanged.
                    if (usedFinestValueResolution != Float.POSITIVE_INFINITY)
                        eventVersionTimeSeries.setMarshallValueResolution(usedFinestValueResolution);

                    totalSize += eventVersionTimeSeries.getMemorySize();
                    // Tracks the newest creation time within the current batch; it restarts from
                    // Long.MIN_VALUE after each write.
                    newestBlobCreationTime = Math.max(newestBlobCreationTime, blobCreationTime);
                    toMarshalTimeSeries.add(eventVersionTimeSeries);
                }
            }

            // Writes the remaining batch, which runs even when no series were collected.
            return count + writeUniqueTimeSeries(toMarshalTimeSeries,
                runningTaskRunDescriptor.getRunTime().getWorkflowDescriptor(), targetBuilder, newestBlobCreationTime);
        } finally {
            // Clears the scratch list and cache and releases the references, whether the writes
            // succeeded or threw.
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            blobs.clearCache(cache);
            blobs.decrementReferenceCounter(filteredEventBlobs);
        }
    }

}

/*
 * Merges the external historical time series of a list of import runs into new rows written for
 * the running task run. The merge runs once per value type: scalars first, under a time limit,
 * then grids, longitudinal profiles, polygons, rating curves and samples, with no time limit and
 * only for the runs the scalar pass finished. For each run, the referenced blobs are loaded into a
 * cache and its series groups are handled in chunks. Each chunk's headers are built in one view
 * mode and written in another. Counters of rows read are compared with the rows created, and
 * expiry times are checked against the runs' configured expiry.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.io.RecyclableDataInputStream;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class TimeSeriesView implements nl.ixvodex.fews.openapi.TimeSeriesView {

    private static final Logger log = Logger.getLogger(TimeSeriesView.class);

    /**
     * Per-thread reusable array used while building scalar series; amalgamate borrows it and hands
     * it back in a finally block so the next call on the thread can reuse it.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<TimeSeriesArray>();

    /**
     * Both of the first two flags start true, and amalgamate throws IllegalStateException unless a
     * caller has set both to false beforehand.
     */
    private boolean removeDeletedOnRead = true;
    private boolean validatedOnWrite = true;
    private boolean thresholdsVisible = false;

    /**
     * Filled per run by loadWhenNotExceedingCacheSize and emptied by clearCache in the per-run
     * finally block, so it never holds blobs of two runs at once.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Scratch buffer shared by findNeededBlobs and header creation; only the first neededBlobsSize
     * entries are valid, and the rest are kept null.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;

    private final TaskRunDescriptors taskRunDescriptors;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private final TaskRunTimeSeriesHeaderFactory taskRunHeaderFactory;

    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;

    /**
     * Running totals of rows and bytes read across all value-type passes of one amalgamate call;
     * reset at its start and compared with the rows written at its end.
     */
    private int amalgamateBlobsRead = 0;
    private long amalgamateReadDiskSpace = 0;
    /**
     * Long.MIN_VALUE means no default creation time, so createTimeSeriesHeaders adds creation
     * times only after another value is set.
     */
    private long defaultCreationTime = Long.MIN_VALUE;

    /**
     * Captured once, on the thread that constructs the view, and later passed to the amalgamate
     * period calculation.
     */
    private final boolean eventDispatchThread = ThreadUtils.isEventDispatchThread();

    /**
     * Headers come from the header factory; threshold value sets and creation times are added only
     * when the matching options are on.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeaders(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        checkThread();
        FewsTimeSeriesHeaders res = headerFactory.createTimeSeriesHeaders(timeSeriesSet);
        if (thresholdsVisible) addThresholdValueSetsToHeaders(res);
        if (defaultCreationTime != Long.MIN_VALUE) addCreationTimeToHeaders(res);
        return res;
    }

    /**
     * @deprecated use {@link #createTimeSeriesHeadersForLocalAvailablePeriod(Period)} instead
     */
    @Override
    @Deprecated
    public FewsTimeSeriesHeaders createTimeSeriesHeadersForCreationPeriod(Period period) throws DataStoreException {
        return createTimeSeriesHeadersForLocalAvailablePeriod(period);
    }

    /**
     * Unlike createTimeSeriesHeaders, this returns the factory result without adding thresholds or
     * creation times.
     */
    public FewsTimeSeriesHeaders createTimeSeriesHeadersForLocalAvailablePeriod(Period period) throws DataStoreException {
        checkThread();
        return headerFactory.createTimeSeriesHeadersForLocalAvailablePeriod(period);
    }

    /**
     * Tries to amalgamate specified system activities in the wait time span that this method is allowed to run in.
     * Amalgamate is cancelled if runtime exceeds wait time span period or all system runs are amalgamated.
     * Amalgamated runs are returned.
     */
    public SystemActivityDescriptor[] amalgamate(final SystemActivityDescriptor[] importSystemActivityDescriptors, final long timeOutMillis) throws DataStoreException {
        // Preconditions: amalgamation needs deleted rows kept on read and no validation on write;
        // either flag left true fails fast before any state changes.
        if (validatedOnWrite) {
            throw new IllegalStateException("validatedOnWrite");
        }
        if (removeDeletedOnRead) {
            throw new IllegalStateException("removeDeletedOnRead");
        }

        checkThread();

        // Statistics are switched on in the shared array builder for the writes that follow;
        // nothing here switches them off again.
        arrayBuilder.setCalculateStatistics(true);
        amalgamateBlobsRead = 0;
        amalgamateReadDiskSpace = 0;

        // Runs finished so far, shared by all six passes; being a set, a run that is listed twice
        // or finished by several passes counts once.
        Set<SystemActivityDescriptor> set = new HashSet<SystemActivityDescriptor>(importSystemActivityDescriptors.length);
        TimeSeriesValueType[] valueTypes = TimeSeriesValueType.values();
        // Six value types are expected, one for each pass below; a new type would trip this
        // assertion when assertions are enabled.
        assert valueTypes.length == 6;
        TimeSeriesArray scalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        SystemActivityDescriptor[] res;
        try {
            // Only the scalar pass honours timeOutMillis. Example: with five runs where the limit
            // is crossed while run 3 is handled, res holds runs 1 to 3, the later passes handle
            // only those three, and runs 4 and 5 are not returned.
            amalgamateScalars(importSystemActivityDescriptors, set, timeOutMillis, scalarBuilderBuffer);
            res = set.toArray(new SystemActivityDescriptor[set.size()]);
            // Long.MAX_VALUE disables the time check for the non-scalar passes, so every run in
            // res is processed for every value type.
            amalgamateGrids(res, set, Long.MAX_VALUE, scalarBuilderBuffer);
            amalgamateLongitudinalProfiles(res, set, Long.MAX_VALUE, scalarBuilderBuffer);
            amalgamatePolygonsProfiles(res, set, Long.MAX_VALUE, scalarBuilderBuffer);
            amalgamateRatingCurves(res, set, Long.MAX_VALUE, scalarBuilderBuffer);
            amalgamateSamples(res, set, Long.MAX_VALUE, scalarBuilderBuffer);
        } finally {
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBuilderBuffer);
        }

        // Written data is flushed before the blobs of the creator activity are referenced, and
        // their count and row size are then measured against what was read.
        blobs.flush();
        TimeSeriesBlob[] createdBlobs = blobs.incrementReferenceCounter(
                new SystemActivityDescriptor[]{creatorSystemActivityDescriptor}, TimeSeriesQueries.ALL
        );
        long writtenDiskSpace;
        try {
            writtenDiskSpace = TimeSeriesBlob.getDatabaseRowSize(createdBlobs);
        } finally {
            blobs.decrementReferenceCounter(createdBlobs);
        }
        // Amalgamation is expected to shrink storage. Example: 40 rows and 2 MB read that become
        // 45 rows, or any size above 2 MB, are logged as an error; the runs are still returned as
        // amalgamated.
        if (createdBlobs.length > amalgamateBlobsRead || writtenDiskSpace > amalgamateReadDiskSpace) {
            log.error(
                    "Amalgamate.Error: Amalgamate of " + set.size() + " runs increased the number of rows or disk space: " +
                            amalgamateBlobsRead + " rows (" + ByteSize.toString(amalgamateReadDiskSpace) + ") amalgamated to " +
                            createdBlobs.length + " rows (" + ByteSize.toString(writtenDiskSpace) + ')'
            );
        } else if (log.isInfoEnabled()) {
            log.info(
                    "Amalgamate.Info: " + set.size() + " runs, " + amalgamateBlobsRead + " rows (" +
                            ByteSize.toString(amalgamateReadDiskSpace) + ") amalgamated to " + createdBlobs.length + " rows (" +
                            ByteSize.toString(writtenDiskSpace) + ')'
            );
        }

        return res;
    }

    /**
     * Each of the six wrappers binds one value type and passes the other arguments unchanged to
     * the per-type amalgamate.
     */
    private void amalgamateScalars(SystemActivityDescriptor[] importSystemActivityDescriptors, Set<SystemActivityDescriptor> set,
                                   final long timeOutMillis, TimeSeriesArray scalarBuilderBuffer) throws DataStoreException {
        amalgamate(importSystemActivityDescriptors, TimeSeriesValueType.SCALAR, set, timeOutMillis, scalarBuilderBuffer);
    }

    private void amalgamateGrids(SystemActivityDescriptor[] importSystemActivityDescriptors, Set<SystemActivityDescriptor> set,
                                 final long timeOutMillis, TimeSeriesArray scalarBuilderBuffer) throws DataStoreException {
        amalgamate(importSystemActivityDescriptors, TimeSeriesValueType.GRID, set, timeOutMillis, scalarBuilderBuffer);
    }

    private void amalgamateLongitudinalProfiles(SystemActivityDescriptor[] importSystemActivityDescriptors,
                                                Set<SystemActivityDescriptor> set,
                                                final long timeOutMillis, TimeSeriesArray scalarBuilderBuffer) throws DataStoreException {
        amalgamate(importSystemActivityDescriptors, TimeSeriesValueType.LONGITUDINAL_PROFILE, set, timeOutMillis, scalarBuilderBuffer);
    }

    private void amalgamatePolygonsProfiles(SystemActivityDescriptor[] importSystemActivityDescriptors,
                                            Set<SystemActivityDescriptor> set,
                                            final long timeOutMillis, TimeSeriesArray scalarBuilderBuffer) throws DataStoreException {
        amalgamate(importSystemActivityDescriptors, TimeSeriesValueType.POLYGON, set, timeOutMillis, scalarBuilderBuffer);
    }

    private void amalgamateSamples(SystemActivityDescriptor[] importSystemActivityDescriptors, Set<SystemActivityDescriptor> set,
                                   final long timeOutMillis, TimeSeriesArray scalarBuilderBuffer) throws DataStoreException {
        amalgamate(importSystemActivityDescriptors, TimeSeriesValueType.SAMPLE, set, timeOutMillis, scalarBuilderBuffer);
    }

    private void amalgamateRatingCurves(SystemActivityDescriptor[] importSystemActivityDescriptors, Set<SystemActivityDescriptor> set,
                                        final long timeOutMillis, TimeSeriesArray scalarBuilderBuffer) throws DataStoreException {
        amalgamate(importSystemActivityDescriptors, TimeSeriesValueType.RATING_CURVE, set, timeOutMillis, scalarBuilderBuffer);
    }

    /**
     * Handles one value type for each run in order, adding every finished run to amalgamated and
     * stopping after the first run whose end is past timeOutMillis from the start of this call.
     */
    private void amalgamate(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesValueType valueType,
                            Set<SystemActivityDescriptor> amalgamated, final long timeOutMillis, TimeSeriesArray scalarBuilderBuffer)
            throws DataStoreException {
        long startTime = System.currentTimeMillis();
        // Workflows already examined in this pass, so each workflow is checked for expiry at most
        // once per value type.
        Set<String> warnWorkflows = new HashSet<String>();
        long maxExpiryTime = Long.MIN_VALUE;
        for (int i = 0; i < systemActivityDescriptors.length; i++) {
            SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors[i];
            // A run without a task run descriptor is mapped to the NONE sentinel instead of null;
            // log messages then name the system activity itself.
            TaskRunDescriptor taskRunDescriptor = ObjectUtils.defaultIfNull(taskRunDescriptors.get(systemActivityDescriptor), TaskRunDescriptor.NONE);
            Object descriptor = taskRunDescriptor != TaskRunDescriptor.NONE ? taskRunDescriptor : systemActivityDescriptor;
            // Only the external historical blobs of this run and this value type are referenced;
            // the finally block below releases them on every path.
            TimeSeriesBlob[] referencedBlobs = blobs.incrementReferenceCounter(
                    new SystemActivityDescriptor[]{systemActivityDescriptor},  TimeSeriesType.EXTERNAL_HISTORICAL, valueType)
            ;
            try {
                // A run with nothing of this type counts as done; continue still runs the finally
                // cleanup but skips the time check.
                if (referencedBlobs.length == 0) {
                    if (log.isDebugEnabled()) {
                        log.debug("No " + valueType + " time series found for run " + descriptor);
                    }
                    amalgamated.add(systemActivityDescriptor);
                    continue;
                }
                IntSet referencedLocalIntIds = TimeSeriesBlob.getLocalIntIdSet(referencedBlobs);
                IntSet referencedTimeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(referencedBlobs);
                // False when the blobs would exceed the cache size; header creation then loads
                // header data in batches instead.
                boolean loadingSuccessful = blobs.loadWhenNotExceedingCacheSize(referencedBlobs, TimeSeriesQueries.ALL, cache);
                TimeSeriesGroup[] singularGroups = TimeSeriesBlob.getSingularTimeSeriesGroups(referencedBlobs);
                // Chunks hold at most 10000 groups. Example: 25000 singular groups give chunks of
                // 10000, 10000 and 5000, each built and written separately.
                TimeSeriesGroup[][] perTenThousand = ObjectArrayUtils.split(singularGroups, 10000);
                long maxTaskRunExpiryTime = Long.MIN_VALUE;
                for (TimeSeriesGroup[] tenThousandSingularGroups : perTenThousand) {
                    long expiryTime = amalgamateTenThousandTimeSeries(
                            scalarBuilderBuffer, systemActivityDescriptor, taskRunDescriptor, referencedBlobs, referencedLocalIntIds,
                            referencedTimeSeriesGroups, loadingSuccessful, tenThousandSingularGroups
                    );
                    // A chunk with no headers reports Long.MIN_VALUE, which leaves the maximum
                    // unchanged.
                    maxTaskRunExpiryTime = Math.max(maxTaskRunExpiryTime, expiryTime);
                }
                validateAmalgamatedImportRunExpiryTime(warnWorkflows, taskRunDescriptor, maxTaskRunExpiryTime);
                maxExpiryTime = Math.max(maxExpiryTime, maxTaskRunExpiryTime);
                amalgamateBlobsRead += referencedBlobs.length;
                long diskSpace = TimeSeriesBlob.getDatabaseRowSize(referencedBlobs);
                amalgamateReadDiskSpace += diskSpace;
                if (log.isInfoEnabled()) {
                    log.info(
                            "Amalgamate.Info: Amalgamate " + valueType + " for run " + descriptor + " (" + (i + 1) + '/' +
                                    systemActivityDescriptors.length + ") with " + referencedBlobs.length + " rows (" +
                                    ByteSize.toString(diskSpace) + ')'
                    );
                }
                amalgamated.add(systemActivityDescriptor);
                // The time check comes after the run is recorded, so the run that crosses the
                // limit is still included, and at least one run with data is always finished.
                if (System.currentTimeMillis() - startTime > timeOutMillis) break;
            } finally {
                // Nulling the used slots drops references to the last run's blobs before the size
                // is reset; the cache is cleared and the references are released next.
                Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
                neededBlobsSize = 0;
                blobs.clearCache(cache);
                blobs.decrementReferenceCounter(referencedBlobs);
            }
        }
        // After all runs of this type, the latest series expiry is compared with the running task
        // run's own expiry.
        validateAmalgamateRunExpiryTime(maxExpiryTime);
    }

    /**
     * Headers are built while the view is in ADDED_BY_SPECIFIC_TASK_RUN mode, which
     * createAmalgamateTimeSeriesHeaders requires. They are written in CURRENT_RUNS mode through
     * the three-argument amalgamate. An empty chunk returns before the switch, leaving the first
     * mode set.
     */
    private long amalgamateTenThousandTimeSeries(TimeSeriesArray scalarBuilderBuffer,
                                                 SystemActivityDescriptor systemActivityDescriptor,
                                                 TaskRunDescriptor taskRunDescriptor, TimeSeriesBlob[] referencedBlobs,
                                                 IntSet referencedLocalIntIds, IntSet referencedTimeSeriesGroups,
                                                 boolean loadingSuccessful, TimeSeriesGroup[] tenThousandSingularGroups)
            throws DataStoreException {
        setViewMode(TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN);
        FewsTimeSeriesHeaders timeSeriesHeaders = createAmalgamateTimeSeriesHeaders(
                systemActivityDescriptor, taskRunDescriptor, referencedBlobs, referencedLocalIntIds, referencedTimeSeriesGroups,
                tenThousandSingularGroups, loadingSuccessful
        );
        if (timeSeriesHeaders.isEmpty()) {
            return Long.MIN_VALUE;
        }
        setViewMode(TimeSeriesViewMode.CURRENT_RUNS);
        assert !timeSeriesHeaders.containsExternalForecast();
        amalgamate(timeSeriesHeaders, systemActivityDescriptor, scalarBuilderBuffer);
        return timeSeriesHeaders.getMaxExpiryTime();
    }

    private static void validateAmalgamatedImportRunExpiryTime(Set<String> warnWorkflows, TaskRunDescriptor taskRunDescriptor,
                                                               long maxExpiryTime) {
        // The workflow is recorded before the expiry comparison, so only its first run in a pass
        // is checked. Example: a run expiring at T holding series that expire at T plus two days
        // logs a warning asking for at least two days.
        if (taskRunDescriptor == null) {
            return;
        }
        String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        if (!warnWorkflows.add(workflowId)) {
            return;
        }
        if (taskRunDescriptor.getExpiryTime() >= maxExpiryTime) {
            return;
        }
        log.warn(
                "Config.Warn: Time series in amalgamated run should not expire later than the run it self. Set the workflow descriptor expiry time (" +
                        workflowId + ") at least to " +
                        TimeSpan.formatTimeSpan(maxExpiryTime - taskRunDescriptor.getExpiryTime(), new ArrayList<String>())
        );
    }

    /**
     * Same comparison as for the import runs, but against the task run doing the amalgamation, and
     * reported as an error instead of a warning.
     */
    private void validateAmalgamateRunExpiryTime(long maxExpiryTime) {
        if (runningTaskRunDescriptor.getExpiryTime() >= maxExpiryTime) {
            return;
        }
        log.error(
                "Config.Error: Time series in amalgamated runs should not expire later than the newly " +
                        "created amalgamate run. Set the workflow descriptor expiry time (" +
                        runningTaskRunDescriptor.getTaskDescriptor().getWorkflowId() + ") at least to " +
                        TimeSpan.formatTimeSpan(maxExpiryTime - runningTaskRunDescriptor.getExpiryTime(), new ArrayList<String>())
        );
    }

    /**
     * Builds one header per stored period of each group in the chunk. Series whose blobs have all
     * expired are skipped, and one copy of a header is made for each period returned by
     * getAmalgamatePeriods.
     */
    private FewsTimeSeriesHeaders createAmalgamateTimeSeriesHeaders(SystemActivityDescriptor systemActivityDescriptor,
                                                                    TaskRunDescriptor taskRunDescriptor,
                                                                    TimeSeriesBlob[] referencedBlobs,
                                                                    IntSet referencedLocalIntIds,
                                                                    IntSet referencedTimeSeriesGroups,
                                                                    TimeSeriesGroup[] singularGroups,
                                                                    boolean loadingSuccessful)
            throws DataStoreException {
        if (headerFactory.getViewMode() != TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            throw new IllegalStateException("viewMode != TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN");
        }
        RecyclableDataInputStream recyclableDataInputStream = new RecyclableDataInputStream();
        long currentTimeMillis = System.currentTimeMillis();
        // With a successful cache load no batch loading is needed, so the index starts at
        // Integer.MAX_VALUE. Otherwise it starts at -1, so index 0 triggers loadNextHeaders, which
        // returns the last index it loaded; the next batch is loaded once i passes that index.
        int lastLoadedHeaderIndex = loadingSuccessful ? Integer.MAX_VALUE : -1;
        FewsTimeSeriesHeaders res = new FewsTimeSeriesHeaders(singularGroups.length);
        FewsTimeSeriesHeaders headers = taskRunHeaderFactory.createTimeSeriesHeaders(
                singularGroups, systemActivityDescriptor, referencedBlobs, isLocalDatum()
        );
        int m = headers.size();
        for (int i = 0; i < m; i++) {
            if (i > lastLoadedHeaderIndex) {
                lastLoadedHeaderIndex = loadNextHeaders(
                        headers, i, referencedLocalIntIds, referencedTimeSeriesGroups, TimeSeriesQueries.ALL
                );
            }
            FewsTimeSeriesHeader header = headers.get(i);
            assert header.getTimeSeriesSet().getTimeSeriesType().isExternal();
            // Fills neededBlobs and neededBlobsSize with the blobs covering this header's group
            // and periods; the assertion below expects at least one.
            findNeededBlobs(
                    referencedLocalIntIds, referencedTimeSeriesGroups, header.getTimeSeriesGroup(), header.getStoredViewPeriod(),
                    header.getLastAvailableCyclePeriod(), header.getSingleSystemActivityDescriptor(),
                    header.getModuleRunDescriptor(), header.getExternalForecastTime(), null
            );
            assert neededBlobsSize > 0;
            // A series is skipped only when even the latest expiry among its needed blobs lies
            // before the time taken at the start of this method.
            boolean expired = TimeSeriesBlob.getLatestExpiryTime(neededBlobs, 0, neededBlobsSize) < currentTimeMillis;
            if (expired) {
                if (log.isInfoEnabled()) {
                    log.info("Skip expired time series in amalgamate\n" + header);
                }
                continue;
            }
            // The synch level is derived from the needed blobs for this group and run, and is then
            // stamped onto every copy made below.
            int synchLevel = TimeSeriesBlob.getAmalgamateSynchLevel(
                    neededBlobs, 0, neededBlobsSize, header.getTimeSeriesGroup(), systemActivityDescriptor, taskRunDescriptor
            );
            Period[] amalgamatePeriods = TimeSeriesBlob.getAmalgamatePeriods(
                    neededBlobs, 0, neededBlobsSize, header.getTimeStep(), blobs, header.getTimeSeriesGroup(),
                    eventDispatchThread, recyclableDataInputStream
            );
            for (Period period : amalgamatePeriods) {
                // Each period yields a copy with that view period, the array builder's latest
                // expiry time and the computed synch level; no periods means no copies for this
                // header.
                res.add(header.createCopyNewViewPeriodExpiryTimeAndSynchLevel(period, arrayBuilder.getLatestExpiryTime(), synchLevel));
            }
        }
        return res;
    }

}

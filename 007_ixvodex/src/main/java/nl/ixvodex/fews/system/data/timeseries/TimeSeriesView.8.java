/*
 * Builds summary infos for time series by turning each header into an info: from flags alone,
 * through a fast path that inspects the needed blobs, or by reading and modifying the full array.
 * updateDirtyInfos and readInfos take blob references, read the data, and produce infos through
 * privateCreateInfo and its array helpers. Thread-local scalar buffers, the neededBlobs scratch
 * array and the blob cache are shared state that is borrowed during a read and released or cleared
 * in finally blocks. Other methods build empty arrays for sets or headers, write single arrays,
 * and refuse writes to series that have active modifiers.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsCache;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.AllPeriodStatistics;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesView {
    /**
     * Per-thread reusable arrays, taken with getBuffer at the start of a read and handed back with
     * setBuffer in a finally block, so each thread reuses its own buffer across calls.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_RECYCLABLE = new ThreadLocalCache();
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache();
    private boolean temporaryAlwaysVisible = false;
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    private long intervalStatistics = 0L;
    private boolean thresholdsVisible = false;
    private WorkflowDescriptor singleWorkflowDescriptor = null;
    /**
     * Blob cache with capacity argument 100; it is filled by loadWhenNotExceedingCacheSize and
     * emptied by clearCache at the end of each update.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);
    /**
     * Scratch array filled by findNeededBlobs, with only the first neededBlobsSize slots in use;
     * after a read the used slots are set to null so blobs are not kept reachable.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    /**
     * Both sync levels stay -1 until the first updateDirtyInfos finishes, and then hold the array
     * builder's levels from that read.
     */
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesInfoBuilder infoBuilder;
    private final TimeSeriesHeaderFactory headerFactory;
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;
    /**
     * Starts at Long.MIN_VALUE and is replaced by each ThreadUtils.checkInterrupted result, so the
     * helper can track its own timing between checks.
     */
    private long checkInterruptedTime = Long.MIN_VALUE;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    private final long systemTime;
    private Period geometryAndRelationPeriod = null;
    private final TimeSeriesInfoCache timeSeriesInfoCache = new TimeSeriesInfoCache();
    private boolean emptyTimeSeriesVisible = true;
    /**
     * Number of infos rebuilt by the last updateDirtyInfos, including 0 when it returned the input
     * unchanged.
     */
    private int updatedInfosCount = 0;
    private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();

    /**
     * A null dirtyGroups marks every info dirty; an info whose header cannot be created is left as
     * it is. Example: with 5 infos where only indexes 1 and 3 are dirty, count becomes 2,
     * dirtyInfoIds holds {1,3}, and only result[1] and result[3] can be replaced.
     */
    public TimeSeriesInfos updateDirtyInfos(TimeSeriesInfos infos, Set<TimeSeriesGroup> dirtyGroups, Set<String> dirtyRegions) throws DataStoreException {
        checkThread();
        int[] dirtyInfoIds = null;
        FewsTimeSeriesHeader[] dirtyHeaders = null;
        int count = 0;
        for(int i = 0, size = infos.size(); i < size; ++i) {
            final TimeSeriesInfo info = infos.get(i);
            if (dirtyGroups == null || isDirty(info.getTimeSeriesSet(), info.getLocation(), dirtyGroups, dirtyRegions)) {
                final FewsTimeSeriesHeader header = headerFactory.createTimeSeriesHeader(info);
                if (header != null) {
                    // The arrays are allocated only when the first dirty header is found, sized to
                    // infos.size() because count can never exceed it.
                    if (count == 0) {
                        dirtyInfoIds = new int[infos.size()];
                        dirtyHeaders = new FewsTimeSeriesHeader[infos.size()];
                    }
                    dirtyInfoIds[count] = i;
                    dirtyHeaders[count] = header;
                    count++;
                }
            }
        }

        updatedInfosCount = count;
        // The caller gets back the same instance when nothing is dirty, and no blobs are touched.
        if (count == 0) return infos;
        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

        final FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(
            FewsTimeSeriesHeader.clasz.resizeArray(dirtyHeaders, count));
        if (thresholdsVisible) {
            addThresholdValueSetsToHeaders(headers);
        }

        final TimeSeriesQueries queries = TimeSeriesViewUtils.getTimeSeriesQueries(
            headers, headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);

        // Starts as a copy of the input so clean infos, and dirty ones for which no new info is
        // produced, keep their previous value.
        final TimeSeriesInfo[] result = new TimeSeriesInfo[infos.size()];
        for(int i = 0; i < result.length; i++) {
            result[i] = infos.get(i);
        }

        final long start = System.nanoTime();
        // Each blob referenced here is released by decrementReferenceCounter in the finally block,
        // even when reading fails.
        TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(queries);

        TimeSeriesArray buffer = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
        TimeSeriesArray bufferBuilder = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);

        try {
            final RowIdSet rowIdSet = TimeSeriesBlob.getRowIdSet(blobs);
            final IntSet timeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(blobs);
            boolean cached = this.blobs.loadWhenNotExceedingCacheSize(blobs, queries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, start);

            // when everything fitted in the cache no further headers have to be loaded
            int nextHeaders = cached ? Integer.MAX_VALUE : -1;
            for(int i = 0; i < count; i++) {
                if (i > nextHeaders) {
                    nextHeaders = loadNextHeaders(headers, i, rowIdSet, timeSeriesGroups, queries);
                }
                final TimeSeriesInfo info = privateCreateInfo(
                    dirtyHeaders[i],
                    singleWorkflowDescriptor,
                    rowIdSet, timeSeriesGroups,
                    queries, nextHeaders >= i,
                    buffer,
                    bufferBuilder);
                // A null info leaves the old entry in place.
                if (info != null) result[dirtyInfoIds[i]] = info;
            }
        } catch(Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            // Cleanup order matters: the needed-blob slots are cleared, the cache is emptied, the
            // references are released, and the buffers are returned. The sync levels are captured
            // before arrayBuilder.reset clears the builder.
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            final long time = System.nanoTime();
            this.blobs.clearCache(cache);
            this.blobs.decrementReferenceCounter(blobs);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, time);

            TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, buffer);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, bufferBuilder);
            lastReadSynchLevel = arrayBuilder.getSyncLevel();
            lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
            arrayBuilder.reset();
        }
        return new TimeSeriesInfos(result);
    }

    public int getUpdatedInfosCount() {
        return updatedInfosCount;
    }

    /**
     * Returns null for a header whose info is already in timeSeriesInfoCache, so it is produced
     * only once while the cache lives. Deduplication is skipped when extra statistics or interval
     * statistics are requested, because those infos are always rebuilt from arrays.
     */
    private TimeSeriesInfo privateGetInfo(
        FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor,
        RowIdSet rowIdSet, IntSet timeSeriesGroups, TimeSeriesQueries queries,
        boolean blobsLoaded, TimeSeriesArray<FewsTimeSeriesHeader> buffer, TimeSeriesArray<FewsTimeSeriesHeader> bufferBuilder) throws Exception {

        // Any statistics bit outside DEFAULT, or any interval statistics, means the info must come
        // from the full array.
        final boolean byArray = (calculatedStatistics &~TimeSeriesInfoStatistics.DEFAULT) != 0 || intervalStatistics != 0;

        if (byArray) {
            return privateCreateInfo(header, singleWorkflowDescriptor, rowIdSet,
                timeSeriesGroups, queries, blobsLoaded, buffer, bufferBuilder);
        }

        // an info already in the cache is not returned again
        if (timeSeriesInfoCache.get(header) != null) return null;

        TimeSeriesInfo info = privateCreateInfo(header, singleWorkflowDescriptor, rowIdSet,
            timeSeriesGroups, queries, blobsLoaded, buffer, bufferBuilder);
        timeSeriesInfoCache.put(info);
        return info;
    }

    /**
     * Tries the cheapest source first: an invisible info, then an info without an array, then a
     * fast flags-only info, and only then a read of the array or arrays. The visibility shortcuts
     * apply only when no extra statistics beyond DEFAULT are requested.
     */
    private TimeSeriesInfo privateCreateInfo(FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor,
        RowIdSet rowIdSet, IntSet timeSeriesGroups, TimeSeriesQueries queries,
        boolean blobsLoaded, TimeSeriesArray<FewsTimeSeriesHeader> buffer, TimeSeriesArray<FewsTimeSeriesHeader> bufferBuilder) throws Exception {

        final boolean byArray = (calculatedStatistics &~TimeSeriesInfoStatistics.DEFAULT) != 0;

        // An on-the-fly longitudinal profile with no original locations at systemTime gets an
        // invisible info.
        if (!byArray &&
            header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile() &&
            header.getTimeSeriesSet().getOriginalLocations(systemTime).isEmpty()) return createInvisibleInfo(header);

        if (!byArray &&
            (!header.getOriginalLocation().isVisible(systemTime) ||
                !header.getLocation().isVisible(systemTime))) return createInvisibleInfo(header);

        final TimeSeriesInfo info = infoBuilder.tryCreateInfoWithoutArray(header);
        if (info != null) return  info;

        final TimeSeriesInfo fastInfo = getFastInfo(header, singleWorkflowDescriptor, rowIdSet, timeSeriesGroups);
        if (fastInfo != null) return  fastInfo;

        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        // Vertical profiles combine the infos of the location's child locations and require at
        // least one child; on-the-fly longitudinal profiles combine the infos of the set's
        // location set.
        if (timeSeriesSet.getCoveragePostProcessing().getType().isVerticalProfile() || timeSeriesSet.isOnThyFlyVerticalProfile()) {
            Locations childLocations = header.getLocation().getChildLocations();
            if (childLocations.isEmpty()) {
                throw new DataStoreException("Can not create vertical profile, no children found for " + header.getLocation());
            }
            return privateCreateInfoFromArrays(header, singleWorkflowDescriptor, rowIdSet, timeSeriesGroups, queries, blobsLoaded, buffer, bufferBuilder, childLocations);
        } else if (timeSeriesSet.isOnTheFlyLongitudinalProfile()) {
            return privateCreateInfoFromArrays(header, singleWorkflowDescriptor, rowIdSet, timeSeriesGroups, queries, blobsLoaded, buffer, bufferBuilder, header.getTimeSeriesSet().getLocationSet());
        } else {
            return privateCreateInfoFromArray(header, header.getLocation(), header.getQualifierSetId(), singleWorkflowDescriptor, rowIdSet, timeSeriesGroups, queries, blobsLoaded, buffer, bufferBuilder);
        }
    }

    /**
     * Builds one info per location with TimeSeriesInfo.combine, then wraps the combined values in
     * a FullTimeSeriesInfo that carries the original header. The threshold warning level and
     * all-period statistics are set to NONE, and the external forecast time and module instance
     * come from the header.
     */
    private TimeSeriesInfo privateCreateInfoFromArrays(FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor,
        RowIdSet rowIdSet, IntSet timeSeriesGroups, TimeSeriesQueries queries,
        boolean blobsLoaded, TimeSeriesArray<FewsTimeSeriesHeader> buffer, TimeSeriesArray<FewsTimeSeriesHeader> bufferBuilder, Locations childLocations) throws Exception {
        final TimeSeriesInfo info = TimeSeriesInfo.combine(
            TimeSeriesInfo.clasz.newArrayFromMapped(childLocations, ch ->
                privateCreateInfoFromArray(header, ch, header.getQualifierSetId(),
                    singleWorkflowDescriptor, rowIdSet, timeSeriesGroups,
                    queries, blobsLoaded, buffer, bufferBuilder))
        );
        return new FullTimeSeriesInfo(header, info.getFlags(),
            info.getFirstValue(), info.getLastValueTime(),
            info.getMinValue(), info.getLastValueTime(),
            ThresholdWarningLevel.NONE, info.getMinHistoryValue(), info.getMinHistoryValueTime(),
            info.getMaxHistoryValue(), info.getMaxHistoryValueTime(), info.getMaxForecastWarningLevel(),
            info.getMinForecastValue(), info.getMinForecastValueTime(), info.getMaxForecastValue(), info.getMaxForecastValueTime(), header.getExternalForecastTime(),
            info.isActive(), info.getTimeCount(), info.getStoredTimeCount(), -1, bufferBuilder.size(), info.getWeightedBlobCount(), bufferBuilder.getDefaultValueResolution(),
            info.getValueBits(), info.getDiskSpace(), info.getSynchLevel(), info.getModifiedTime(), info.getExpiryTime(), info.getExpiryTimeSpanMillis(),
            info.getTimeOfValidity(), info.getStartTime(), info.getEndTime(), header.getModuleInstanceDescriptor(),
            info.getSingleSystemActivityDescriptor(), info.getSingleSample(),
            info.getValueCount(), info.getMissingPercentage(), info.getMean(), info.getMedian(), info.getSum(),
            info.getStandardDeviation(), info.getPercentile5(), info.getPercentile95(), AllPeriodStatistics.NONE);

    }

    /**
     * Reads the array for one location, applies modifiers, and builds the info. A null return
     * means an empty array while empty series are hidden. The shared buffer is always cleared
     * afterwards so the next location starts empty.
     */
    private TimeSeriesInfo privateCreateInfoFromArray(FewsTimeSeriesHeader header, Location location, CharSequence qualifierSetId, WorkflowDescriptor singleWorkflowDescriptor,
        RowIdSet rowIdSet, IntSet timeSeriesGroups, TimeSeriesQueries queries,
        boolean blobsLoaded, TimeSeriesArray<FewsTimeSeriesHeader> buffer, TimeSeriesArray<FewsTimeSeriesHeader> bufferBuilder) throws Exception {
        try {
            final TimeSeriesArray array = privateRead(header, location, qualifierSetId, singleWorkflowDescriptor, rowIdSet,
                timeSeriesGroups, queries, blobsLoaded, buffer, bufferBuilder, SystemActivityDescriptor.NONE);

            applyModifiers(array, location, qualifierSetId, rowIdSet, timeSeriesGroups);

            // The check comes after modifiers are applied, so an array that modifiers fill is
            // still shown.
            if (!emptyTimeSeriesVisible && array.isEmpty()) return null;
            addMissingFlagSources(new TimeSeriesArrays(array), TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER));

            final boolean active = TimeSeriesViewUtils.isActive(header, creatorModuleInstanceDescriptor);
            return infoBuilder.createInfoFromArray(array, header, active);
        } finally {
            if (buffer != null) buffer.clear();
        }
    }

    /**
     * Returns null when the info builder rules out a fast info. Otherwise it returns flags only,
     * without reading values.
     */
    private TimeSeriesInfo getFastInfo(FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor,
        RowIdSet rowIdSet, IntSet timeSeriesGroups) {
        if (!infoBuilder.isFastInfoPossible(header)) return null;
        int flags = 0;
        // The period is limited to the part of the stored view period that lies inside the maximum
        // view period.
        final Period viewPeriod = header.getStoredViewPeriod().getCommon(getMaximumViewPeriod());
        TimeSeriesGroup group = header.getResolvedTimeSeriesGroup();
        if (group != null) {
            // findNeededBlobs fills neededBlobs and neededBlobsSize, which getFastFlags then
            // reads, so these two calls must stay in this order.
            findNeededBlobs(rowIdSet, timeSeriesGroups,
                group, header.getModuleInstanceDescriptor(), header.getEnsembleMember(),
                viewPeriod, header.getLastAvailableCyclePeriod(),
                header.getSingleSystemActivityDescriptor(), header.getModuleRunDescriptor(),
                header.getExternalForecastTime(), singleWorkflowDescriptor, header.getTimeSeriesSet().getReadWriteMode());
            flags = infoBuilder.getFastFlags(group, header.getModuleInstanceDescriptor(), header.getEnsembleMember(), neededBlobs, neededBlobsSize);
        }
        // When bit 2 is not set, and always when no group was resolved because flags is then 0,
        // 0x40000 is added. 0x80000 is set on every fast info.
        if ((flags & 2) == 0) flags |= 0x40000;
        return new FlagsTimeSeriesInfo(header, flags | 0x80000);
    }

    private TimeSeriesInfo createInvisibleInfo(FewsTimeSeriesHeader header) {
        final TimeSeriesGroup group = header.getResolvedTimeSeriesGroup();
        // The two flag values differ only by 65536 (327680 = 262144 + 65536); the higher one is
        // used when the resolved group has any blob available.
        if (group != null && blobs.isAnyBlobAvailable(group, header.getModuleInstanceDescriptor(),header.getEnsembleMember())) {
            return new FlagsTimeSeriesInfo(header, 327680);
        } else {
            return new FlagsTimeSeriesInfo(header, 262144);
        }
    }

    /**
     * The info cache is cleared before and after, so deduplication in privateGetInfo applies only
     * within this call. Headers are collected through a callback that checks for interruption on
     * each header. No headers gives empty infos, and the list holds at most one batch.
     */
    public TimeSeriesInfos readInfos(Filters filters) throws DataStoreException {
        checkThread();

        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(0);
        timeSeriesInfoCache.clear();
        try {
            List<TimeSeriesInfos> l = new ArrayList<>();
            headerFactory.createTimeSeriesHeaders(
                filters, keysBuffer,
                coveredHeader -> {
                    checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
                    headers.add(coveredHeader);
                }, () -> false);

            if (!headers.isEmpty()) {
                if (thresholdsVisible) addThresholdValueSetsToHeaders(headers);
                l.add(privateReadInfos(headers));
            }
            return new TimeSeriesInfos(TimeSeriesInfos.clasz.newArrayFrom(l));
        } finally {
            timeSeriesInfoCache.clear();
        }
    }

    public TimeSeriesInfos readInfos(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        return readInfos(createTimeSeriesHeaders(timeSeriesSets));
    }

    public TimeSeriesArrays createEmptyTimeSeriesArrays(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        return createEmptyTimeSeriesArrays(createTimeSeriesHeaders(timeSeriesSets));
    }

    public TimeSeriesArrays createEmptyTimeSeriesArrays(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        return createEmptyTimeSeriesArrays(createTimeSeriesHeaders(timeSeriesSet));
    }

    public TimeSeriesArray<FewsTimeSeriesHeader> createEmptyTimeSeriesArray(TimeSeriesSet timeSeriesSet) throws DataStoreException {
        return createEmptyTimeSeriesArray(createTimeSeriesHeader(timeSeriesSet));
    }

    public TimeSeriesArrays createEmptyTimeSeriesArrays(FewsTimeSeriesHeaders headers) throws DataStoreException {
        Arguments.require.notNull(headers);
        checkThread();
        // geometryAndRelationPeriod starts as null and is dereferenced here, so it must be set
        // before either empty-array builder is called.
        return TimeSeriesViewUtils.createEmptyTimeSeriesArrays(headers, getMaximumViewPeriod(),
                                                               maxNrOfTimeSteps, runningTaskRunDescriptor,
                                                               geometryAndRelationPeriod.getStartTime());
    }

    public TimeSeriesArray<FewsTimeSeriesHeader> createEmptyTimeSeriesArray(FewsTimeSeriesHeader header) throws DataStoreException {
        Arguments.require.notNull(header);
        checkThread();
        return TimeSeriesViewUtils.createEmptyTimeSeriesArray(header,
            header.getViewPeriod(), getMaximumViewPeriod(), maxNrOfTimeSteps,
            runningTaskRunDescriptor, geometryAndRelationPeriod.getStartTime());
    }

    public boolean write(TimeSeriesArray<FewsTimeSeriesHeader> array) throws DataStoreException {
        // Returns true only when writing the one-element collection reports exactly one series
        // written.
        return this.write(new TimeSeriesArrays<>(array)) == 1;
    }

    public void checkTimeSeriesWithoutModifiers(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) throws DataStoreException {

        // Returns without checking when no array has values, and also when there are no arrays at
        // all.
        if (!arrays.anyMatch(array -> !array.isEmpty())) return;

        final ModifierDescriptor[] modifierDescriptors = getModifierDescriptors(
            FewsTimeSeriesHeaders.getHeaders(arrays));
        // Throws with every active modifier descriptor listed, one per line.
        if (modifierDescriptors.length > 0)
            throw new IllegalStateException("It is not allowed to write to time series with active modifiers on it\n" +
                TextUtils.join(modifierDescriptors, '\n'));
    }
}

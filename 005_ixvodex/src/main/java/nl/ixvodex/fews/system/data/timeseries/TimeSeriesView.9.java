/*
 * Reads time series headers and summary infos from a blob store and writes time series arrays back
 * to it, for one thread at a time. Reads start in forEachHeader or readInfos, which build headers
 * through the header factory; when thresholds are visible, the headers are collected first so that
 * threshold value sets can be attached before use. An info is built by the cheapest route that
 * works: without reading values, then as a flags-only info, and only then by reading the array or
 * arrays through the modifiers. Writing validates the creator and task run state, converts and
 * trims the arrays, splits them into batches with unique headers, and stores each batch under one
 * creation time. Reusable buffers are shared across calls without locking: the key buffer, the
 * needed-blob array, the info cache and a thread-local builder buffer.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.AllPeriodStatistics;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesView {

    private static final Logger log = LogManager.getLogger();

    /**
     * Passed on when building the queries in readTaskRunDescriptor; it starts as false.
     */
    private boolean temporaryAlwaysVisible = false;

    //paramaters that influence the builders
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    /**
     * Any nonzero value makes privateGetInfo bypass the info cache and makes each array-based info
     * first add missing-flag sources.
     */
    private long intervalStatistics = 0L;
    /**
     * When true, headers are gathered into one list so that addThresholdValueSetsToHeaders can run
     * on all of them before any header reaches a consumer or gets its info.
     */
    private boolean thresholdsVisible = false;
    /**
     * Filled by findNeededBlobs; only the first neededBlobsSize entries belong to the current
     * lookup, and 16 is just the starting capacity.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;
    /**
     * Starts from a static default; when false, write checks every array against the creator
     * module instance before storing it.
     */
    private boolean allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance = TimeSeriesView.ALWAYS_ALLOW_WRITE_SIMULATED_BELONGING_TO_ALREADY_EXECUTED_MODULE_INSTANCE;
    /**
     * When false, an info built from an array with no content is returned as null instead of being
     * built.
     */
    private boolean emptyTimeSeriesVisible = true;

    //buffers
    private static final ThreadLocalCache<TimeSeriesArray<TimeSeriesHeader>> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();
    /**
     * One key buffer is reused both for header creation and for splitting write batches by unique
     * header, so calls on this view must not overlap.
     */
    private final TimeSeriesKeys keysBuffer = new TimeSeriesKeys();

    private final TaskRunDescriptors taskRunDescriptors;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesInfoBuilder infoBuilder;
    private final TimeSeriesHeaderFactory headerFactory;

    /**
     * write throws IllegalStateException while this is SystemActivityDescriptor.NONE, so a view
     * without a creator activity can only read.
     */
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    /**
     * When not NONE, it must still be running for write to proceed, and simulated arrays can only
     * be written when it is set; written counts are also recorded on it.
     */
    private final TaskRunDescriptor runningTaskRunDescriptor;
    /**
     * Used to decide whether a header is active, and, when writing, to check each array's task
     * run.
     */
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    /**
     * Starts as null, yet both createEmptyTimeSeriesArray(s) methods read its start time, so it
     * must be set before they are called.
     */
    private Period geometryAndRelationPeriod = null;
    /**
     * Long.MIN_VALUE means no default is set; each write call then takes a fresh creation time
     * from the blobs and uses it for every batch of that call.
     */
    private long defaultCreationTime = Long.MIN_VALUE;
    /**
     * Upper limit on time steps, passed on when empty arrays are created.
     */
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;

    /**
     * Applied when resolving a header's time series groups against the groups known to the blobs.
     */
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;

    //buffers that are not thread-safe
    private final TimeSeriesInfoCache timeSeriesInfoCache = new TimeSeriesInfoCache();

    /**
     * Raised once per privateCreateInfo call, whether the info came from a cheap path or from
     * reading arrays.
     */
    private int infoReadCount = 0;

    /**
     * Returns a new info, or null when the header's info is already in the cache. The cache is
     * used only for default statistics: with calculatedStatistics equal to DEFAULT and
     * intervalStatistics 0, a header seen twice between cache clears yields an info once, then
     * null.
     */
    private TimeSeriesInfo privateGetInfo(
            final FewsTimeSeriesHeader header,
            final WorkflowDescriptor filter,
            final RowIdSet readLocalRowIds,
            final IntSet readGlobalRowIds,
            final TimeSeriesQueries queries,
            final boolean keepDataInTimeFrame,
            final TimeSeriesArray<FewsTimeSeriesHeader> sourceScalarBuffer,
            final TimeSeriesArray<TimeSeriesHeader> scalarBuilderBuffer)
            throws Exception {

        //infos with extra statistics are always created, other infos only once per header
        final boolean extraStatistics = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0 || intervalStatistics != 0;
        // Any bit set outside the DEFAULT mask, or any interval statistic, counts as extra; such
        // infos depend on these settings, so they are always rebuilt and never cached.
        if (extraStatistics) {
            return privateCreateInfo(header, filter, readLocalRowIds, readGlobalRowIds, queries, keepDataInTimeFrame, sourceScalarBuffer, scalarBuilderBuffer);
        }

        //skip headers whose info is already cached, otherwise create and cache it
        if (timeSeriesInfoCache.get(header) != null) {
            // The info for this header was already produced since the last cache clear, so nothing
            // new is returned; forEachHeader and readInfos clear the cache at their start and end.
            return null;
        }
        // Cached only after creation succeeds, so a header whose creation threw can be tried
        // again.
        final TimeSeriesInfo info = privateCreateInfo(header, filter, readLocalRowIds, readGlobalRowIds, queries, keepDataInTimeFrame, sourceScalarBuffer, scalarBuilderBuffer);
        timeSeriesInfoCache.put(info);
        return info;
    }

    /**
     * Tries routes from cheapest to most expensive, stopping at the first that gives an info: a
     * prebuilt info from the header alone, a flags-only fast info, and only then a read of one
     * array, or of several arrays for profiles.
     */
    private TimeSeriesInfo privateCreateInfo(
            final FewsTimeSeriesHeader header,
            final WorkflowDescriptor filter,
            final RowIdSet readLocalRowIds,
            final IntSet readGlobalRowIds,
            final TimeSeriesQueries queries,
            final boolean keepDataInTimeFrame,
            final TimeSeriesArray<FewsTimeSeriesHeader> sourceScalarBuffer,
            final TimeSeriesArray<TimeSeriesHeader> scalarBuilderBuffer)
            throws Exception {
        // Counted before any route is tried, so every attempt is included.
        infoReadCount++;

        //try to create info without having to read an array
        final TimeSeriesInfo timeSeriesInfoWithoutArray = infoBuilder.tryCreateInfoWithoutArray(header);
        // A non-null result needs no data read at all.
        if (timeSeriesInfoWithoutArray != null) {
            return timeSeriesInfoWithoutArray;
        }

        //try getting fast info without having to read an array
        final TimeSeriesInfo timeSeriesInfo = getFastInfo(header, filter, readLocalRowIds, readGlobalRowIds);
        // getFastInfo returns null when no fast info is possible for this header, so control falls
        // through to reading arrays.
        if (timeSeriesInfo != null) {
            return timeSeriesInfo;
        }

        // Three cases follow: an on-the-fly longitudinal profile reads every location of the
        // location set, a plain series reads the header's own location, and a vertical profile
        // (configured or on the fly) reads every child location.
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        //No vertical profile or on-the-fly vertical profile
        if (!timeSeriesSet.getCoveragePostProcessing().getType().isVerticalProfile() && !timeSeriesSet.isOnThyFlyVerticalProfile()) {
            //Is a on-the-fly longitudinal profile
            if (timeSeriesSet.isOnTheFlyLongitudinalProfile()) {
                //read all locations of the location set
                return privateCreateInfoFromArrays(header, filter, readLocalRowIds, readGlobalRowIds, queries, keepDataInTimeFrame, sourceScalarBuffer, scalarBuilderBuffer, header.getTimeSeriesSet().getLocationSet());
            } else {
                //Normal case. Just read the array.
                return privateCreateInfoFromArray(
                    header,
                    header.getLocation(),
                    header.getQualifierSetId(),
                    filter,
                    readLocalRowIds,
                    readGlobalRowIds,
                    queries,
                    keepDataInTimeFrame,
                    sourceScalarBuffer,
                    scalarBuilderBuffer
                );
            }
        } else {
            //Is a vertical profile
            final Locations childLocations = header.getLocation().getChildLocations();
            // A vertical profile is built from the children's arrays, so a location without
            // children cannot yield one and the request fails with a DataStoreException.
            if (childLocations.isEmpty()) {
                throw new DataStoreException(String.format("Can not create vertical profile, no children found for %s", header.getLocation()));
            }
            //Vertical profile. Read all children and combine them in one info.
            return privateCreateInfoFromArrays(header, filter, readLocalRowIds, readGlobalRowIds, queries, keepDataInTimeFrame, sourceScalarBuffer, scalarBuilderBuffer, childLocations);
        }
    }

    /**
     * Builds one info per location with the header's qualifier set, combines them with
     * TimeSeriesInfo.combine, and wraps the result in a full info. Identity fields come from the
     * header, and most statistics come from the merged info. Warning level, all-period statistics
     * and properties are set to NONE, and two fields are set to -1. Size and default value
     * resolution are taken from scalarBuilderBuffer as it stands after every location has been
     * read.
     */
    private TimeSeriesInfo privateCreateInfoFromArrays(final FewsTimeSeriesHeader header,
                                                       final WorkflowDescriptor filter,
                                                       final RowIdSet readLocalRowIds,
                                                       final IntSet readGlobalRowIds,
                                                       final TimeSeriesQueries queries,
                                                       final boolean keepDataInTimeFrame,
                                                       final TimeSeriesArray<FewsTimeSeriesHeader> sourceScalarBuffer,
                                                       final TimeSeriesArray<TimeSeriesHeader> scalarBuilderBuffer,
                                                       final Locations childLocations) throws Exception {
        final TimeSeriesInfo[] aggregateInfos = TimeSeriesInfo.clasz
                .newArrayFromMapped(
                        childLocations,
                        childLocation -> privateCreateInfoFromArray(
                                header,
                                childLocation,
                                header.getQualifierSetId(),
                                filter,
                                readLocalRowIds,
                                readGlobalRowIds,
                                queries,
                                keepDataInTimeFrame,
                                sourceScalarBuffer,
                                scalarBuilderBuffer
                        )
                );
        // The merged info supplies flags, counts, extremes, times and statistics for the combined
        // result below.
        final TimeSeriesInfo mergedInfo = TimeSeriesInfo.combine(aggregateInfos);
        return new FullTimeSeriesInfo(
                header,
                mergedInfo.getFlags(),
                mergedInfo.getFirstValue(),
                mergedInfo.getLastValueTime(),
                mergedInfo.getMinValue(),
                mergedInfo.getLastValueTime(),
                ThresholdWarningLevel.NONE,
                mergedInfo.getMinHistoryValue(),
                mergedInfo.getMinHistoryValueTime(),
                mergedInfo.getMaxHistoryValue(),
                mergedInfo.getMaxHistoryValueTime(),
                mergedInfo.getMaxForecastWarningLevel(),
                mergedInfo.getMinForecastValue(),
                mergedInfo.getMinForecastValueTime(),
                mergedInfo.getMaxForecastValue(),
                mergedInfo.getMaxForecastValueTime(),
                header.getExternalForecastTime(),
                mergedInfo.isActive(),
                mergedInfo.getTimeCount(),
                mergedInfo.getStoredTimeCount(),
                (short) -1,
                -1,
                scalarBuilderBuffer.size(),
                mergedInfo.getWeightedBlobCount(),
                scalarBuilderBuffer.getDefaultValueResolution(),
                mergedInfo.getValueBits(),
                mergedInfo.getDiskSpace(),
                mergedInfo.getSynchLevel(),
                mergedInfo.getModifiedTime(),
                mergedInfo.getExpiryTime(),
                mergedInfo.getExpiryTimeSpanMillis(),
                mergedInfo.getTimeOfValidity(),
                mergedInfo.getStartTime(),
                mergedInfo.getEndTime(),
                header.getModuleInstanceDescriptor(),
                mergedInfo.getSingleSystemActivityDescriptor(),
                mergedInfo.getSingleSample(),
                mergedInfo.getValueCount(),
                mergedInfo.getMissingPercentage(),
                mergedInfo.getMean(),
                mergedInfo.getMedian(),
                mergedInfo.getSum(),
                mergedInfo.getStandardDeviation(),
                mergedInfo.getPercentile5(),
                mergedInfo.getPercentile95(),
                AllPeriodStatistics.NONE,
                Properties.NONE,
                null
        );
    }

    /**
     * Reads the array for one location and qualifier set through the modifiers, then turns it into
     * an info with the builder. It returns null only when empty series are hidden and the array
     * has no content.
     */
    private TimeSeriesInfo privateCreateInfoFromArray(final FewsTimeSeriesHeader header,
                                                      final Location location, final CharSequence qualifierSetId,
                                                      final WorkflowDescriptor filter,
                                                      final RowIdSet readLocalRowIds,
                                                      final IntSet readGlobalRowIds,
                                                      final TimeSeriesQueries queries,
                                                      final boolean keepDataInTimeFrame,
                                                      final TimeSeriesArray<FewsTimeSeriesHeader> sourceScalarBuffer,
                                                      final TimeSeriesArray<TimeSeriesHeader> scalarBuilderBuffer) throws Exception {
        //read array for info
        try {
            // SystemActivityDescriptor.NONE is passed as the activity, and the location and
            // qualifier set given here replace the header's own, which lets profile children reuse
            // the parent header.
            TimeSeriesArray array = privateReadWithModifiers(header, filter, readLocalRowIds, readGlobalRowIds, queries, keepDataInTimeFrame, sourceScalarBuffer, scalarBuilderBuffer, SystemActivityDescriptor.NONE, qualifierSetId, location);
            // Hidden empty series yield no info; for profiles this null becomes one element of the
            // array passed to combine.
            if (!emptyTimeSeriesVisible && array.isEmpty()) {
                return null;
            }

            //add missing flag value when needed
            if (intervalStatistics != 0) {
                // Done only when interval statistics are requested, so the builder can count
                // missing periods.
                addMissingFlagSources(new TimeSeriesArrays(array), scalarBuilderBuffer);
            }

            //determine whether the header is active
            final boolean active = TimeSeriesViewUtils.isActive(header, creatorModuleInstanceDescriptor);

            //create info
            return infoBuilder.createInfoFromArray(array, header, active);
        } finally {
            //release source buffer
            if (sourceScalarBuffer != null) {
                // Cleared in finally so that the next location or header starts from an empty
                // source buffer, even after an exception.
                sourceScalarBuffer.clear();
            }
        }
    }

    /**
     * Builds an info that holds only flags, without reading values. It returns null when the
     * builder rules this out for the header, and otherwise derives flags from the blobs that a
     * read would need.
     */
    private TimeSeriesInfo getFastInfo(
            final FewsTimeSeriesHeader header,
            final WorkflowDescriptor filter,
            final RowIdSet readLocalRowIds,
            final IntSet readGlobalRowIds) {
        // Null tells privateCreateInfo to fall back to reading arrays.
        if (!infoBuilder.isFastInfoPossible(header)) {
            return null;
        }

        int flags = 0;
        // The period checked for blobs is the overlap of the header's stored view period with this
        // view's maximum view period.
        final Period period = header.getStoredViewPeriod().getCommon(getMaximumViewPeriod());

        final TimeSeriesGroup group = header.getResolvedTimeSeriesGroup();
        // Without a resolved group no blobs are looked up, and flags start at 0.
        if (group != null) {
            // Fills neededBlobs and neededBlobsSize; getFastFlags then reads exactly that filled
            // range.
            findNeededBlobs(
                    readLocalRowIds, readGlobalRowIds, group,
                    header.getModuleInstanceDescriptor(), header.getEnsembleMember(),
                    period, header.getLastAvailableCyclePeriod(),
                    header.getSingleSystemActivityDescriptor(), header.getModuleRunDescriptor(), header.getExternalForecastTime(), filter, header.getTimeSeriesSet().getReadWriteMode());
            // Flags depend on the group, the module instance, the ensemble member and the blobs
            // just found.
            flags = infoBuilder.getFastFlags(group, header.getModuleInstanceDescriptor(), header.getEnsembleMember(), neededBlobs, neededBlobsSize);
        }
        // When bit 2 is clear, bit 0x40000 is added: from flags 0 the result is 0x40000, while
        // flags 2 stay 2 at this step.
        if ((flags & 2) == 0) {
            flags |= 0x40000;
        }
        // The visible flag is added in every case, whether or not a group was found.
        flags |= infoBuilder.getVisibleFlag(header);

        // Only the flags are filled; no values are read for this info.
        return TimeSeriesInfoBuilder.createFlagsOnlyInfo(header, flags);
    }

    /**
     * Passes each header that matches the filters to the consumer. With thresholds visible, every
     * header is collected first, gets its threshold value sets, and is then passed on in creation
     * order. abort is checked after each consumer call and is also handed to the factory.
     */
    public <E extends Throwable> void forEachHeader(final Filters filters, final Consumer<FewsTimeSeriesHeader, E> consumer, final BooleanSupplier abort) throws DataStoreException, E {
        //ensure thread safety
        checkThread();

        // Empty filters produce no headers, so the method returns before touching the cache.
        if (filters.isEmpty()) {
            return;
        }

        //headers that still need their threshold sets
        final FewsTimeSeriesHeaders allPossibleHeaders = new FewsTimeSeriesHeaders(0);
        // The info cache is cleared before and after, so entries never carry over from one call to
        // the next.
        timeSeriesInfoCache.clear();
        try {
            //create the headers
            headerFactory.createTimeSeriesHeaders(filters, keysBuffer, header -> {
                // Thresholds need the full header list, so consumers receive nothing until header
                // creation ends.
                if (thresholdsVisible) {
                    allPossibleHeaders.add(header);
                } else {
                    consumer.accept(header);
                    // This return leaves only the current factory callback; the same abort
                    // supplier given to the factory governs whether more headers are created.
                    if (abort.getAsBoolean()) {
                        return;
                    }
                }
            }, abort);

            // The list stays empty when thresholds are hidden, since every header then went
            // straight to the consumer.
            if (!allPossibleHeaders.isEmpty()) {
                //add thresholdSets
                if (thresholdsVisible) {
                    addThresholdValueSetsToHeaders(allPossibleHeaders);
                }

                // Stops at the first true abort, so later headers are never passed on.
                for (int i = 0, size = allPossibleHeaders.size(); i < size; i++) {
                    consumer.accept(allPossibleHeaders.get(i));
                    if (abort.getAsBoolean()) {
                        return;
                    }
                }
            }
        } finally {
            // Runs on every exit, including abort and exceptions thrown by the consumer.
            timeSeriesInfoCache.clear();
        }

    }

    /**
     * Builds infos for all headers matching the filters and joins them into one TimeSeriesInfos.
     * Without thresholds, each header is read on its own as it is created; with thresholds, all
     * headers are read in one call after their threshold sets are added. The factory is never
     * aborted here.
     */
    public TimeSeriesInfos readInfos(final Filters filters) throws DataStoreException {
        //ensure thread safety
        checkThread();

        //headers that still need their threshold sets
        final FewsTimeSeriesHeaders allPossibleHeaders = new FewsTimeSeriesHeaders(0);
        timeSeriesInfoCache.clear();
        try {
            final List<TimeSeriesInfos> resultInfos = new ArrayList<>();

            //create the headers
            headerFactory.createTimeSeriesHeaders(filters, keysBuffer, header -> {
                if (thresholdsVisible) {
                    allPossibleHeaders.add(header);
                } else {
                    // Each header is wrapped in a one-element header list so it is read at once.
                    resultInfos.add(privateReadInfos(new FewsTimeSeriesHeaders(header)));
                }
            }, () -> false);

            // Only filled when thresholds are visible, so the check before adding threshold sets
            // always holds here.
            if (!allPossibleHeaders.isEmpty()) {
                //add thresholdSets
                if (thresholdsVisible) {
                    addThresholdValueSetsToHeaders(allPossibleHeaders);
                }

                //read infos
                resultInfos.add(privateReadInfos(allPossibleHeaders));
            }
            // Per-header results come first, in creation order; the batched threshold result, when
            // present, is the only entry.
            return new TimeSeriesInfos(TimeSeriesInfos.clasz.newArrayFrom(resultInfos));
        } finally {
            timeSeriesInfoCache.clear();
        }
    }

    /**
     * Headers are first built from the sets, then read through the header-based path.
     */
    public TimeSeriesInfos readInfos(final TimeSeriesSets sets) throws DataStoreException {
        return readInfos(createTimeSeriesHeaders(sets));
    }

    /**
     * Returns the header's own task run when it has one. Otherwise it resolves the header's
     * groups, finds the blobs the header's queries hit, and picks the most recent task run among
     * them.
     */
    public TaskRunDescriptor readTaskRunDescriptor(FewsTimeSeriesHeader fewsTimeSeriesHeader) throws DataStoreException {
        Arguments.require.notNull(fewsTimeSeriesHeader);
        checkThread();

        // A header that already holds a task run needs no blob lookup.
        if (fewsTimeSeriesHeader.getTaskRunDescriptor() != TaskRunDescriptor.NONE) {
            return fewsTimeSeriesHeader.getTaskRunDescriptor();
        }

        // Groups must be resolved before queries can be built for the header.
        TimeSeriesViewUtils.resolveTimeSeriesGroups(fewsTimeSeriesHeader, blobs.getTimeSeriesGroups(), timeSeriesGroupFilter);

        final TimeSeriesQueries queries = TimeSeriesViewUtils.getTimeSeriesQueries(fewsTimeSeriesHeader,
                headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible,
                taskRunDescriptors.containsAnyFromArchive());
        // Blob reference counts are raised while the blobs are inspected and lowered right after.
        final TimeSeriesBlob[] timeSeriesBlobs = blobs.incrementReferenceCounter(queries);
        TaskRunDescriptor taskRunDescriptor = TimeSeriesViewUtils.getMostRecentTaskRunDescriptor(timeSeriesBlobs);
        blobs.decrementReferenceCounter(timeSeriesBlobs);

        return taskRunDescriptor;
    }

    /**
     * Converts the sets to headers and delegates to the header-based overload.
     */
    public TimeSeriesArrays<FewsTimeSeriesHeader> createEmptyTimeSeriesArrays(final TimeSeriesSets sets) throws DataStoreException {
        return createEmptyTimeSeriesArrays(createTimeSeriesHeaders(sets));
    }

    public TimeSeriesArrays<FewsTimeSeriesHeader> createEmptyTimeSeriesArrays(final TimeSeriesSet set) throws DataStoreException {
        return createEmptyTimeSeriesArrays(createTimeSeriesHeaders(set));
    }

    public TimeSeriesArray<FewsTimeSeriesHeader> createEmptyTimeSeriesArray(final TimeSeriesSet set) throws DataStoreException {
        return createEmptyTimeSeriesArray(createTimeSeriesHeader(set));
    }

    public TimeSeriesArrays<FewsTimeSeriesHeader> createEmptyTimeSeriesArrays(final FewsTimeSeriesHeaders headers) throws DataStoreException {
        Arguments.require.notNull(headers);
        checkThread();
        // Each array gets the maximum view period, the step limit, the running task run and the
        // start of geometryAndRelationPeriod.
        return TimeSeriesViewUtils.createEmptyTimeSeriesArrays(headers, getMaximumViewPeriod(), maxNrOfTimeSteps, runningTaskRunDescriptor, geometryAndRelationPeriod.getStartTime());
    }

    public TimeSeriesArray<FewsTimeSeriesHeader> createEmptyTimeSeriesArray(final FewsTimeSeriesHeader header) throws DataStoreException {
        Arguments.require.notNull(header);
        checkThread();
        // The header's own view period is passed alongside the maximum view period, and the last
        // argument is false.
        return TimeSeriesViewUtils.createEmptyTimeSeriesArray(header, header.getViewPeriod(), getMaximumViewPeriod(), maxNrOfTimeSteps, runningTaskRunDescriptor, geometryAndRelationPeriod.getStartTime(), false);
    }

    /**
     * true only when the single-array write reports exactly one updated series.
     */
    public boolean write(final TimeSeriesArray<FewsTimeSeriesHeader> array) throws DataStoreException {
        return write(new TimeSeriesArrays<>(array)) == 1;
    }

    /**
     * Throws when any simulated array has active modifiers; when none of the arrays is simulated,
     * it returns without looking modifiers up.
     */
    public void checkTimeSeriesWithoutModifiers(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays) throws DataStoreException {
        if (!arrays.anyMatch(a -> a.isSimulated())) {
            return;
        }
        //retrieve modifiers
        final ModifierDescriptor[] modifierDescriptors = getModifierDescriptors(FewsTimeSeriesHeaders.getHeaders(arrays));
        // Any modifier at all makes the write not allowed, and the message lists each one on its
        // own line.
        if (modifierDescriptors.length > 0) {
            throw new IllegalStateException(String.format("It is not allowed to write to time series with active modifiers on it%n%s", TextUtils.join(modifierDescriptors, '\n')));
        }
    }

    /**
     * Validates the view state and the arrays, converts them, keeps only the visible part, stamps
     * modification times, compresses duplicates, and writes batches with unique headers. It
     * returns the sum of the counts reported by writeUniqueTimeSeries for each batch. The order
     * matters: checks run before any conversion, and batching comes last so each batch holds a
     * header once.
     */
    public int write(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays) throws DataStoreException {
        Arguments.require.notNull(arrays);

        // A write needs a creator activity, so a view built without one fails here before anything
        // is checked.
        if (creatorSystemActivityDescriptor == SystemActivityDescriptor.NONE) {
            throw new IllegalStateException("Creator system activity can not be none for writing");
        }
        // NONE is allowed here; a task run that is set must still be running.
        if (runningTaskRunDescriptor != TaskRunDescriptor.NONE && !runningTaskRunDescriptor.isRunning()) {
            throw new IllegalStateException("Can not write time series for a non running task run");
        }

        //checks
        arrays.forEach(array -> {
            // An array with no times marks its module run as able to run tasks, before any other
            // check.
            if (array.getTimes().isEmpty()) {
                array.getHeader().getModuleRunDescriptor().setTasksCanBeRun(true);
            }
        });

        //don't allow delivering simulated time series without a task run descriptor
        if (arrays.anyMatch(a -> a.isSimulated()) && runningTaskRunDescriptor == TaskRunDescriptor.NONE) {
            // Simulated output has to belong to a task run, so it is refused when the view has
            // none.
            throw new IllegalArgumentException("containsSimulated(arrays) && creatorTaskRunDescriptor == TaskRunDescriptor.NONE");
        }

        //Get modifiers. May need to log
        if (arrays.anyMatch(a -> a.isSimulated())) {
            // Unlike checkTimeSeriesWithoutModifiers, active modifiers are only logged at debug
            // level here; the write continues.
            final ModifierDescriptor[] modifierDescriptors = getModifierDescriptors(FewsTimeSeriesHeaders.getHeaders(arrays));
            if (modifierDescriptors.length > 0) {
                log.debug("Time series written with have active modifiers on it\n{}", TextUtils.join(modifierDescriptors, '\n'));
            }
        }

        //aborts when thread is interrupted
        ThreadUtils.checkInterrupted();

        //log time series without content, only in debug
        if (log.isDebugEnabled()) {
            // Empty arrays are still written; they are only listed in the debug log.
            arrays.forEachWhere(array -> array.isEmpty(), array -> log.debug("Writing empty time series {}", array));
        }

        //ensure thread safety
        checkThread();

        //checks
        arrays.forEach(TimeSeriesViewUtils::checkTimeStep);
        // Each array must pass both its time step check and its array type check before the task
        // run checks.
        arrays.forEach(TimeSeriesViewUtils::checkArrayType);

        //used task run can't be already executed
        if (!allowWriteSimulatedBelongingToAlreadyExecutedModuleInstance) {
            // Runs only when writing for already executed module instances is not allowed.
            arrays.forEach(array -> TimeSeriesViewUtils.checkAllowedTaskRunForWriting(array, creatorModuleInstanceDescriptor));
        }

        //check longitudinal profile geometry
        arrays.forEach(TimeSeriesViewUtils::checkGeometryLongitudinalProfile);

        //check changing Modification Time
        arrays.forEach(a -> TimeSeriesViewUtils.checkChangingModificationTime(a, creatorSystemActivityDescriptor));

        //check lower and upper bounds
        arrays.forEach(a -> TimeSeriesViewUtils.checkLowerAndUpper(a, creatorSystemActivityDescriptor));

        //ensure all forecasts in one task have the same forecast time
        arrays.forEach(TimeSeriesViewUtils::freezeExternalForecastTime);

        // external forecast time may not differ between simulated or not
        arrays.forEach(TimeSeriesViewUtils::checkExternalForecastTimeSetWhenNeeded);

        // check uniqueness of external forecast time
        arrays.forEach(TimeSeriesViewUtils::checkExternalForecastTimesUniqueness);

        // check archive outside vacuum
        arrays.forEach(TimeSeriesViewUtils::checkArchiveOutsideVacuum);

        //remove cyclic-auto-filled state
        //apply write conversions when required
        final TimeSeriesArrays disconnectedArrays = TimeSeriesViewUtils.removeCyclicAutoFilled(arrays.convertIfNeeded(TimeSeriesViewUtils::isWriteConversionRequired, TimeSeriesViewUtils::applyWriteConversions));

        //split values outside view
        final TimeSeriesArrays onlyVisibleArrays = disconnectedArrays.convertIfNeeded(TimeSeriesViewUtils::containsInvisiblePeriod, TimeSeriesViewUtils::remainVisible);

        //set modification time
        onlyVisibleArrays.forEach(array -> TimeSeriesViewUtils.setModifiedTime(array, this));

        //update stored time count in task run descriptor
        TimeSeriesViewUtils.updateWrittenTimeSeriesCount(runningTaskRunDescriptor, onlyVisibleArrays);

        //compress duplicates
        onlyVisibleArrays.compress();

        //create batches that have unique header
        final TimeSeriesArrays[] batches = TimeSeriesViewUtils.ensureUniqueTimeSeriesPerBatch(onlyVisibleArrays, keysBuffer);

        //buffer for building updates
        final TimeSeriesArray<TimeSeriesHeader> scalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);

        //store all time series
        int updated_ = 0;

        //use a new creation time if no default creation time is set
        final long creationTime = defaultCreationTime == Long.MIN_VALUE ? blobs.newCreationTime() : defaultCreationTime;

        // One creation time and one borrowed builder buffer serve every batch of this call.
        try {
            // Batches are written in order; an exception stops the loop, and counts from earlier
            // batches are not returned.
            for (final TimeSeriesArrays batch : batches) {
                // null is passed as the second argument for every batch.
                updated_ += writeUniqueTimeSeries(batch, null, scalarBuilderBuffer, creationTime);
            }
        } catch (final Exception e) {
            // Any failure leaves the method as a DataStoreException.
            throw DataStoreException.convert(e);
        } finally {
            //return buffer for reuse
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBuilderBuffer);

        }
        // Sum of the per-batch counts; 0 when no batch reported an update.
        return updated_;
    }
}

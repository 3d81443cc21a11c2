/*
 * Builds and refreshes per-series summary infos (flags, values, statistics) from stored blobs, and
 * offers helpers that read infos, create empty arrays, write series and check modifiers. In
 * updateDirtyInfos, headers are made for the affected infos and their blobs are pinned by a
 * reference count. Blobs are then loaded into a bounded cache, and each header goes through
 * privateGetInfo and privateCreateInfo. That path tries, in turn, an invisible result, a result
 * built without an array, a flags-only fast result, and finally a full array read. The blob cache,
 * the neededBlobs scratch list, the per-call info cache, the thread-local buffers and the
 * arrayBuilder are shared across that path, and the finally block resets them.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;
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

public class TimeSeriesView
{
    /**
     * Per-thread reusable arrays: updateDirtyInfos borrows one with getBuffer and hands it back
     * with setBuffer in its finally block, so each thread keeps reusing its own buffer across
     * calls.
     */
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_RECYCLABLE = new ThreadLocalCache<>();
    private static final ThreadLocalCache<TimeSeriesArray> SCALAR_BUILDER_BUFFER = new ThreadLocalCache<>();

    private boolean temporaryAlwaysVisible = false;
    /**
     * Bit mask of requested statistics; any bit outside DEFAULT forces a fresh info per header and
     * also disables the invisible-location shortcuts in privateCreateInfo.
     */
    private long calculatedStatistics = TimeSeriesInfoStatistics.DEFAULT;
    /**
     * Nonzero forces a fresh info per header in privateGetInfo, but unlike extra
     * calculatedStatistics bits it leaves the invisible-location shortcuts active.
     */
    private long intervalStatistics = 0L;
    private boolean thresholdsVisible = false;

    private WorkflowDescriptor singleWorkflowDescriptor = null;

    /**
     * Capacity 100; it is filled by loadWhenNotExceedingCacheSize during an update and emptied
     * with clearCache in the finally block.
     */
    private final TimeSeriesBlobsCache cache = new TimeSeriesBlobsCache(100);

    /**
     * Scratch list filled by findNeededBlobs and read by getFastFlags; only the first
     * neededBlobsSize slots are meaningful, and those slots are nulled after each update so the
     * blobs are not kept reachable.
     */
    private TimeSeriesBlob[] neededBlobs = new TimeSeriesBlob[16];
    private int neededBlobsSize = 0;

    /**
     * Copied from arrayBuilder at the end of every updateDirtyInfos call, just before the builder
     * is reset.
     */
    private int lastReadSynchLevel = -1;
    private int lastReadInconsistentSyncLevel = -1;

    private final TimeSeriesBlobs blobs;
    private final TimeSeriesViewArrayBuilder arrayBuilder;
    private final TimeSeriesInfoBuilder infoBuilder;
    private final TimeSeriesHeaderFactory headerFactory;

    /**
     * Integer.MAX_VALUE means no cap on the number of time steps given to the empty-array
     * creators.
     */
    private int maxNrOfTimeSteps = Integer.MAX_VALUE;

    /**
     * Starts at Long.MIN_VALUE and is replaced by whatever ThreadUtils.checkInterrupted returns,
     * so each check can build on the previous one.
     */
    private long checkInterruptedTime = Long.MIN_VALUE;

    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    private final long systemTime;

    /**
     * Must be non-null before either createEmptyTimeSeriesArray variant is called, because both
     * read its start time; readInfos(Filters) also passes it to split.
     */
    private Period geometryAndRelationPeriod = null;

    private final TimeSeriesInfoCache timeSeriesInfoCache;

    /**
     * When false, a header whose read array is empty yields a null info, and updateDirtyInfos then
     * keeps the old info in that slot.
     */
    private boolean emptyTimeSeriesVisible = true;
    private int updatedInfosCount = 0;

    /**
     * Returns infos of the same size and order as the input, replacing only the entries that are
     * dirty and get a non-null new info; if nothing is dirty, the input object itself is returned.
     */
    public TimeSeriesInfos updateDirtyInfos(TimeSeriesInfos timeSeriesInfos, Set<TimeSeriesGroup> dirtySynchLevels, Set<String> modifiedLocations) throws DataStoreException
    {
        checkThread();

        int[] origIndices = null;
        FewsTimeSeriesHeader[] dirtyHeaders = null;
        int dirtyCount = 0;
        for (int i = 0; i < timeSeriesInfos.size(); i++)
        {
            TimeSeriesInfo timeSeriesInfo = timeSeriesInfos.get(i);
            // A null dirtySynchLevels marks every info as dirty, so all of them are rebuilt.
            if (dirtySynchLevels == null || isDirty(timeSeriesInfo.getTimeSeriesSet(), timeSeriesInfo.getLocation(), dirtySynchLevels, modifiedLocations))
            {
                FewsTimeSeriesHeader dirtyHeader = headerFactory.createTimeSeriesHeader(timeSeriesInfo);
                // Infos for which no header can be created are not counted as dirty and keep their
                // current value.
                if (dirtyHeader != null)
                {
                    // Both arrays are allocated at full size only when the first dirty header
                    // turns up; origIndices maps each dirty position back to its input slot, e.g.
                    // with dirty slots 1 and 3 of five infos, origIndices starts [1, 3] and
                    // dirtyCount becomes 2.
                    if (dirtyCount == 0)
                    {
                        origIndices = new int[timeSeriesInfos.size()];
                        dirtyHeaders = new FewsTimeSeriesHeader[timeSeriesInfos.size()];
                    }
                    origIndices[dirtyCount] = i;
                    dirtyHeaders[dirtyCount] = dirtyHeader;
                    dirtyCount++;
                }
            }
        }

        // Set before the early return, so getUpdatedInfosCount reports 0 when nothing was dirty.
        updatedInfosCount = dirtyCount;

        if (dirtyCount == 0)
        {
            return timeSeriesInfos;
        }

        // The interrupt check is done only once there is real work to do.
        checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);

        // The header array is trimmed to dirtyCount, so the headers line up with dirty positions
        // 0..dirtyCount-1.
        FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.resizeArray(dirtyHeaders, dirtyCount));
        if (thresholdsVisible)
        {
            // Thresholds are added to the headers before the queries are derived from those same
            // headers.
            addThresholdValueSetsToHeaders(headers);
        }
        TimeSeriesQueries timeSeriesQueries = TimeSeriesViewUtils.getTimeSeriesQueries(headers,
                headerFactory.getExternalWhatIfTaskRunDescriptor(), temporaryAlwaysVisible);

        // Starts as a copy of every original info, so slots that are not replaced keep their old
        // value.
        TimeSeriesInfo[] timeSeriesInfoList = new TimeSeriesInfo[timeSeriesInfos.size()];
        for (int i = 0; i < timeSeriesInfoList.length; i++)
        {
            timeSeriesInfoList[i] = timeSeriesInfos.get(i);
        }

        // Cleared at the start and the end so that header-based reuse in privateGetInfo never
        // crosses calls.
        timeSeriesInfoCache.clear();

        long startNanoTime = System.nanoTime();
        // Once the counter has been incremented, the finally block decrements it on every path,
        // including exceptions.
        TimeSeriesBlob[] blobs = this.blobs.incrementReferenceCounter(timeSeriesQueries);
        final TimeSeriesArray scalarBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_RECYCLABLE);
        final TimeSeriesArray scalarBuilderBuffer = TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER);
        try
        {
            RowIdSet rowIdSet = TimeSeriesBlob.getRowIdSet(blobs);
            IntSet timeSeriesGroups = TimeSeriesBlob.getTimeSeriesGroups(blobs);
            // When every queried blob fits in the cache, loadedUpTo becomes Integer.MAX_VALUE and
            // loadNextHeaders is never called.
            boolean allHeadersLoaded = this.blobs.loadWhenNotExceedingCacheSize(blobs, timeSeriesQueries, cache);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, startNanoTime);
            // -1 means nothing has been loaded yet; e.g. at index 0, 0 > -1 triggers
            // loadNextHeaders, and its return value becomes the new bound, so later indices up to
            // that bound skip loading.
            int loadedUpTo = allHeadersLoaded ? Integer.MAX_VALUE : -1;
            for (int index = 0; index < dirtyCount; index++)
            {
                if (index > loadedUpTo)
                {
                    loadedUpTo = loadNextHeaders(headers, index, rowIdSet, timeSeriesGroups, timeSeriesQueries);
                }
                TimeSeriesInfo timeSeriesInfo = privateGetInfo(dirtyHeaders[index], singleWorkflowDescriptor, rowIdSet, timeSeriesGroups, timeSeriesQueries, loadedUpTo >= index, scalarBuffer, scalarBuilderBuffer);
                // A null info (hidden empty series) leaves the original info in its slot.
                if (timeSeriesInfo != null)
                {
                    timeSeriesInfoList[origIndices[index]] = timeSeriesInfo;
                }
            }

        }
        catch (Exception e)
        {
            // Any failure, checked or not, leaves as a DataStoreException.
            throw DataStoreException.convert(e);
        }
        finally
        {
            Arrays.fill(neededBlobs, 0, neededBlobsSize, null);
            neededBlobsSize = 0;
            // The timer is restarted so the logged time covers only the releasing of the cache and
            // blobs.
            startNanoTime = System.nanoTime();
            this.blobs.clearCache(cache);
            this.blobs.decrementReferenceCounter(blobs);
            TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, startNanoTime);
            timeSeriesInfoCache.clear();
            TimeSeriesViewUtils.setBuffer(SCALAR_RECYCLABLE, scalarBuffer);
            TimeSeriesViewUtils.setBuffer(SCALAR_BUILDER_BUFFER, scalarBuilderBuffer);
            // The sync levels are read before arrayBuilder.reset(), so the levels from this run
            // are kept.
            lastReadSynchLevel = arrayBuilder.getSyncLevel();
            lastReadInconsistentSyncLevel = arrayBuilder.getInconsistentSyncLevel();
            arrayBuilder.reset();
        }

        return new TimeSeriesInfos(timeSeriesInfoList);
    }

    public int getUpdatedInfosCount()
    {
        return updatedInfosCount;
    }

    /**
     * With extra or interval statistics requested, each header always gets a fresh info. Otherwise
     * a header already seen in this call reuses the info built for it earlier in this call.
     */
    private TimeSeriesInfo privateGetInfo(FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor, RowIdSet rowIdSet, IntSet timeSeriesGroups, TimeSeriesQueries timeSeriesQueries,
            boolean allHeadersLoaded, TimeSeriesArray<FewsTimeSeriesHeader> scalarBuffer, TimeSeriesArray<FewsTimeSeriesHeader> rowBuilderBuffer) throws Exception
    {
        // Masking out the DEFAULT bits checks for extra statistics, e.g. calculatedStatistics ==
        // DEFAULT with intervalStatistics 0 gives false and the cache path is taken.
        boolean calculateNewInfo = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0L || intervalStatistics != 0L;
        if (calculateNewInfo)
        {
            return privateCreateInfo(header, singleWorkflowDescriptor, rowIdSet, timeSeriesGroups, timeSeriesQueries, allHeadersLoaded, scalarBuffer, rowBuilderBuffer);
        }
        TimeSeriesInfo cachedInfo = timeSeriesInfoCache.get(header);
        if (cachedInfo != null)
        {
            return cachedInfo;
        }
        TimeSeriesInfo singleInfo = privateCreateInfo(header, singleWorkflowDescriptor, rowIdSet, timeSeriesGroups, timeSeriesQueries, allHeadersLoaded, scalarBuffer, rowBuilderBuffer);
        timeSeriesInfoCache.put(header, singleInfo);
        return singleInfo;
    }

    private TimeSeriesInfo privateCreateInfo(FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor, RowIdSet rowIdSet, IntSet timeSeriesGroups, TimeSeriesQueries timeSeriesQueries, boolean allHeadersLoaded,
            TimeSeriesArray<FewsTimeSeriesHeader> scalarBuffer, TimeSeriesArray<FewsTimeSeriesHeader> rowBuilderBuffer) throws Exception
    {
        // Only extra statistics bits count here, so interval statistics alone still allow the
        // invisible shortcuts below.
        boolean calculateNewInfo = (calculatedStatistics & ~TimeSeriesInfoStatistics.DEFAULT) != 0L;
        // An on-the-fly longitudinal profile with no original locations at systemTime gets an
        // invisible info without any read.
        if (!calculateNewInfo && header.getTimeSeriesSet().isOnTheFlyLongitudinalProfile() && header.getTimeSeriesSet().getOriginalLocations(systemTime).isEmpty())
        {
            return createInvisibleInfo(header);
        }
        // The info is invisible if either the original location or the current location is hidden
        // at systemTime.
        if (!calculateNewInfo && (!header.getOriginalLocation().isVisible(systemTime) || !header.getLocation().isVisible(systemTime)))
        {
            return createInvisibleInfo(header);
        }

        // Cheaper attempts come first: the builder's array-free info, then the flags-only fast
        // info, and only then a full array read.
        TimeSeriesInfo result = infoBuilder.tryCreateInfoWithoutArray(header);
        if (result != null)
        {
            return result;
        }
        result = getFastInfo(header, singleWorkflowDescriptor, rowIdSet, timeSeriesGroups);
        if (result != null)
        {
            return result;
        }
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        // Vertical profiles, whether configured through post-processing or built on the fly, are
        // assembled from the location's children, and a location with no children fails here.
        if (timeSeriesSet.getCoveragePostProcessing().getType().isVerticalProfile() || timeSeriesSet.isOnThyFlyVerticalProfile())
        {
            Locations childLocations = header.getLocation().getChildLocations();
            if (childLocations.isEmpty())
            {
                throw new DataStoreException("Can not create vertical profile, no children found for "  + header.getLocation());
            }

            return privateCreateInfoFromArrays(header, singleWorkflowDescriptor, rowIdSet, timeSeriesGroups, timeSeriesQueries, allHeadersLoaded, scalarBuffer, rowBuilderBuffer, childLocations);
        }
        else if (timeSeriesSet.isOnTheFlyLongitudinalProfile())
        {
            // Longitudinal profiles combine the infos of every location in the set's location set.
            return privateCreateInfoFromArrays(header, singleWorkflowDescriptor, rowIdSet, timeSeriesGroups, timeSeriesQueries, allHeadersLoaded, scalarBuffer, rowBuilderBuffer, header.getTimeSeriesSet().getLocationSet());
        }
        else
        {
            Location location = header.getLocation();
            return privateCreateInfoFromArray(header, location, header.getQualifierSetId(), singleWorkflowDescriptor, rowIdSet, timeSeriesGroups, timeSeriesQueries, allHeadersLoaded, scalarBuffer, rowBuilderBuffer);
        }
    }

    private TimeSeriesInfo privateCreateInfoFromArrays(FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor, RowIdSet rowIdSet, IntSet timeSeriesGroups,
            TimeSeriesQueries timeSeriesQueries, boolean allHeadersLoaded, TimeSeriesArray<FewsTimeSeriesHeader> scalarBuffer, TimeSeriesArray<FewsTimeSeriesHeader> rowBuilderBuffer, Locations childLocations) throws Exception
    {
        // One info is built per child location, with a null qualifier set id, and these are merged
        // with TimeSeriesInfo.combine.
        TimeSeriesInfo[] verticalInfos = TimeSeriesInfo.clasz.newArrayFromMapped(childLocations,
                (it) -> privateCreateInfoFromArray(header, (Location) it, null, singleWorkflowDescriptor, rowIdSet, timeSeriesGroups, timeSeriesQueries, allHeadersLoaded, scalarBuffer, rowBuilderBuffer));
        TimeSeriesInfo info = TimeSeriesInfo.combine(verticalInfos);

        // Most fields come from the combined info; the header, external forecast time and module
        // instance come from the parent header, the count and default value resolution from
        // rowBuilderBuffer, and the warning level and period statistics are fixed to NONE.
        return new FullTimeSeriesInfo(
                header, info.getFlags(), info.getFirstValue(), info.getLastValueTime(), info.getMinValue(),
                info.getLastValueTime(), ThresholdWarningLevel.NONE, info.getMinHistoryValue(), info.getMinHistoryValueTime(),
                info.getMaxHistoryValue(), info.getMaxHistoryValueTime(), info.getMaxForecastWarningLevel() ,
                info.getMinForecastValue(), info.getMinForecastValueTime(), info.getMaxForecastValue(), info.getMaxForecastValueTime(),
                header.getExternalForecastTime(), info.isActive(), info.getTimeCount(), info.getStoredTimeCount(), -1, rowBuilderBuffer.size(),
                info.getWeightedBlobCount(), rowBuilderBuffer.getDefaultValueResolution(), info.getValueBits(), info.getDiskSpace(),
                info.getSynchLevel(), info.getModifiedTime(), info.getExpiryTime(), info.getExpiryTimeSpanMillis(),
                info.getTimeOfValidity(), info.getStartTime(), info.getEndTime(), header.getModuleInstanceDescriptor(),
                info.getSingleSystemActivityDescriptor(), info.getSingleSample(), info.getValueCount(), info.getMissingPercentage(),
                info.getMean(), info.getMedian(), info.getSum(), info.getStandardDeviation(), info.getPercentile5(), info.getPercentile95(), AllPeriodStatistics.NONE);
    }

    private TimeSeriesInfo privateCreateInfoFromArray(FewsTimeSeriesHeader header, Location location, CharSequence qualifierSetId, WorkflowDescriptor singleWorkflowDescriptor, RowIdSet rowIdSet, IntSet timeSeriesGroups, TimeSeriesQueries timeSeriesQueries, boolean allHeadersLoaded, TimeSeriesArray<FewsTimeSeriesHeader> scalarBuffer, TimeSeriesArray<FewsTimeSeriesHeader> rowBuilderBuffer) throws Exception
    {
        try
        {
            // The series is read with SystemActivityDescriptor.NONE, and modifiers are then
            // applied to it before its emptiness is checked.
            final TimeSeriesArray timeSeries = privateRead(header, location, qualifierSetId, singleWorkflowDescriptor, rowIdSet, timeSeriesGroups, timeSeriesQueries, allHeadersLoaded, scalarBuffer, rowBuilderBuffer, SystemActivityDescriptor.NONE);
            applyModifiers(timeSeries, location, qualifierSetId, rowIdSet, timeSeriesGroups);

            if (!emptyTimeSeriesVisible && timeSeries.isEmpty())
            {
                return null;
            }
            else
            {
                // Flag sources are filled in on the array before the info is derived from it.
                addMissingFlagSources(new TimeSeriesArrays(timeSeries), TimeSeriesViewUtils.getBuffer(SCALAR_BUILDER_BUFFER));
                // The active state is decided by comparing the header with this view's creator
                // module instance.
                boolean active = TimeSeriesViewUtils.isActive(header, creatorModuleInstanceDescriptor);
                return infoBuilder.createInfoFromArray(timeSeries, header, active);
            }
        }
        finally
        {
            // The shared scalar buffer is cleared after every header, even on failure, so the next
            // read starts empty; a null buffer is allowed.
            if (scalarBuffer != null)
            {
                scalarBuffer.clear();
            }
        }
    }

    /**
     * Returns null when the builder says a fast info is not possible, so the caller falls back to
     * reading arrays.
     */
    private TimeSeriesInfo getFastInfo(FewsTimeSeriesHeader header, WorkflowDescriptor singleWorkflowDescriptor, RowIdSet rowIdSet, IntSet timeSeriesGroups)
    {
        if (!infoBuilder.isFastInfoPossible(header))
        {
            return null;
        }
        int flags = 0;
        // Blobs are looked up only for the overlap of the header's stored view period and the
        // view's maximum period.
        Period period = header.getStoredViewPeriod().getCommon(getMaximumViewPeriod());
        TimeSeriesGroup timeSeriesGroup = header.getResolvedTimeSeriesGroup();
        // Without a resolved group, no blobs are searched and flags stay 0 before the fixed bits
        // below are added.
        if (timeSeriesGroup != null)
        {
            findNeededBlobs(rowIdSet, timeSeriesGroups, timeSeriesGroup, header.getModuleInstanceDescriptor(), header.getEnsembleMember(), period, header.getLastAvailableCyclePeriod(), header.getSingleSystemActivityDescriptor(),
                    header.getModuleRunDescriptor(), header.getExternalForecastTime(), singleWorkflowDescriptor, header.getTimeSeriesSet().getReadWriteMode());
            flags = infoBuilder.getFastFlags(timeSeriesGroup, header.getModuleInstanceDescriptor(), header.getEnsembleMember(), neededBlobs, neededBlobsSize);
        }
        // raw TimeSeriesInfo flag bits
        if ((flags & 2) == 0)
        {
            // e.g. flags 0 becomes 0x40000 here and 0xC0000 after the next line, while flags 2
            // skips this step and ends as 0x80002.
            flags |= 0x40000;
        }
        flags |= 0x80000;
        return new FlagsTimeSeriesInfo(header, flags);
    }

    private TimeSeriesInfo createInvisibleInfo(FewsTimeSeriesHeader header)
    {
        TimeSeriesGroup timeSeriesGroup = header.getResolvedTimeSeriesGroup();
        // 327680 equals 0x40000 plus the 0x10000 bit, used when any blob exists for the group,
        // module instance and ensemble member; otherwise 262144, which is 0x40000 alone.
        if (timeSeriesGroup != null && this.blobs.isAnyBlobAvailable(timeSeriesGroup, header.getModuleInstanceDescriptor(), header.getEnsembleMember()))
        {
            return new FlagsTimeSeriesInfo(header, 327680);
        }
        else
        {
            return new FlagsTimeSeriesInfo(header, 262144);
        }
    }

    // TimeSeriesInfo methods
    public TimeSeriesInfos readInfos(Filters filters) throws DataStoreException
    {
        // Filters are split with a limit of 100000 and the geometry period; a single piece is read
        // directly, otherwise each piece is read and the results are combined in piece order.
        Filters[] filterses = filters.split(100000, geometryAndRelationPeriod);
        if (filterses.length == 1)
        {
            return readInfos(createTimeSeriesHeaders(filters));
        }
        TimeSeriesInfos[] infoses = new TimeSeriesInfos[filterses.length];
        for (int i = 0; i < infoses.length; i++)
        {
            infoses[i] = readInfos(createTimeSeriesHeaders(filterses[i]));
        }
        return new TimeSeriesInfos(infoses);
    }

    public TimeSeriesInfos readInfos(TimeSeriesSets timeSeriesSets) throws DataStoreException
    {
        return readInfos(createTimeSeriesHeaders(timeSeriesSets));
    }

    /**
     * These overloads only turn their sets into headers and delegate to the header-based variants
     * below.
     */
    public TimeSeriesArrays createEmptyTimeSeriesArrays(TimeSeriesSets timeSeriesSets) throws DataStoreException
    {
        return createEmptyTimeSeriesArrays(createTimeSeriesHeaders(timeSeriesSets));
    }

    public TimeSeriesArrays createEmptyTimeSeriesArrays(TimeSeriesSet timeSeriesSet) throws DataStoreException
    {
        return createEmptyTimeSeriesArrays(createTimeSeriesHeaders(timeSeriesSet));
    }

    public TimeSeriesArray<FewsTimeSeriesHeader> createEmptyTimeSeriesArray(TimeSeriesSet timeSeriesSet) throws DataStoreException
    {
        return createEmptyTimeSeriesArray(createTimeSeriesHeader(timeSeriesSet));
    }

    public TimeSeriesArrays createEmptyTimeSeriesArrays(FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        // Null headers are rejected before the thread check; the arrays get the view's maximum
        // period, the time step cap and the geometry period's start time.
        Arguments.require.notNull(headers);
        checkThread();

        return TimeSeriesViewUtils.createEmptyTimeSeriesArrays(headers, getMaximumViewPeriod(), maxNrOfTimeSteps, runningTaskRunDescriptor, geometryAndRelationPeriod.getStartTime());
    }

    public TimeSeriesArray<FewsTimeSeriesHeader> createEmptyTimeSeriesArray(FewsTimeSeriesHeader header) throws DataStoreException
    {
        Arguments.require.notNull(header);
        checkThread();
        // A single header also passes its own view period, in addition to the view's maximum
        // period.
        return TimeSeriesViewUtils.createEmptyTimeSeriesArray(header, header.getViewPeriod(), getMaximumViewPeriod(), maxNrOfTimeSteps, runningTaskRunDescriptor, geometryAndRelationPeriod.getStartTime());
    }

    public boolean write(TimeSeriesArray<FewsTimeSeriesHeader> timeSeries) throws DataStoreException
    {
        // The series is wrapped in a one-element collection, and true is returned only when that
        // write reports exactly 1.
        return write(new TimeSeriesArrays<>(timeSeries))== 1;
    }

    public void checkTimeSeriesWithoutModifiers(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays) throws DataStoreException
    {
        // If no header has a modifiers id above 0, the method returns without looking up any
        // descriptors.
        if (!timeSeriesArrays.anyMatch(array -> array.getHeader().getModifiersId()>0))
        {
            return;
        }
        ModifierDescriptor[] modifierDescriptors = getModifierDescriptors(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays));

        // Any active modifier descriptor aborts with an IllegalStateException that lists the
        // descriptors one per line.
        if (modifierDescriptors.length > 0)
        {
            throw new IllegalStateException("It is not allowed to write to time series with active modifiers on it\n" + TextUtils.join(modifierDescriptors, '\n'));
        }
    }
}

/*
 * Reads time series for a view out of a shared blob store, applies stored modifiers to them and
 * checks arrays before they are written. privateRead starts from an empty array for a header,
 * gathers the needed blobs and records statistics about them in the privateRead fields. It then
 * loads the blobs unless they are already cached and lays them into the array from old to new.
 * Simulated historical data may be added, the wanted period is applied and cyclic gaps are filled.
 * The applyModifiers overload for several arrays reserves modifier blobs by reference counting
 * under a lock on the store, loads them and applies them per array, and releases them in a finally
 * block. Many fields are overwritten on each call, so they describe only the most recent read or
 * lookup.
 */
package nl.ixvodex.fews.system.data.timeseries;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

/**
 * A view on a subset of the time series stored in the time series store ({@link TimeSeriesBlobs})
 * as visible for a set of properties:
 * <ul>
 * <li>the time series that are visible via module instance runs that were selected
 * <li>the time series that are visible because they were created within the current tasks
 * <li>(optionally) only the time series within a specific period
 * </ul>
 */
public class TimeSeriesView {

    /**
     * Both applyModifiers overloads assert this is true, so callers must check it before calling
     * them.
     */
    private boolean modifiersVisible = true;
    /**
     * These two lists are passed to the store's reference-count and load calls, and applyModifiers
     * always ends by calling load with an empty blob array and these same lists.
     */
    private final List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<>(100);
    private final List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<>(100);

    /**
     * Fraction of blobs read by the last privateRead, reset at its start. Each blob adds 1 divided
     * by its group size, so a blob whose group holds 4 series adds 0.25.
     */
    private float privateReadBlobCount = 0;
    private float privateReadFinestValueResolution = Float.POSITIVE_INFINITY;
    private int privateReadValueMaxBits = 0;
    private int privateReadDiskSpace = 0;
    /**
     * -1 means no blob has been seen yet. privateRead replaces the level while it is -1 or 5 and
     * records any other differing non-5 level as inconsistent. For blob levels 5, 2, 3 the level
     * becomes 5, then 2, and the inconsistent level becomes 3.
     */
    private int privateReadSyncLevel = -1;
    private int privateReadInconsistentSyncLevel = -1;
    /**
     * These start at the extremes so the first blob read sets both the earliest and the latest
     * expiry time.
     */
    private long privateReadEarliestExpiryTime = Long.MAX_VALUE;
    private long privateReadLatestExpiryTime = Long.MIN_VALUE;
    /**
     * privateRead sets this to Long.MAX_VALUE before taking the minimum over the blobs, so the 0
     * here only holds until the first read.
     */
    private long privateReadExpiryTimeSpanMillis = 0;
    /**
     * While this is null, checkSampleId throws for any array whose group has the SAMPLE value
     * type; once it is set, the check is skipped entirely.
     */
    private String writeSampleId = null;
    /**
     * Cleared at the start of every privateRead call.
     */
    private boolean downloadRequiredBlobDetectedDuringLastPrivateRead = false;

    /**
     * applyModifiers synchronizes on this store while it resolves blob ids and increments
     * reference counters, so both steps happen under one lock.
     */
    private final TimeSeriesBlobs blobs;

    private final RegionConfig regionConfig;
    private final TaskRunDescriptor creatorTaskRunDescriptor;

    /**
     * In ADDED_BY_SINGLE_TASK_RUN mode, privateRead's assertion does not require every needed blob
     * to be covered by the queries.
     */
    private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;

    private final long systemTime;

    /**
     * Both fields are reset to null at the end of each privateRead.
     */
    private IndexMap currentIndexMap = null;
    private Geometry currentGeometry = null;
    /**
     * getModifierTimeSeriesGroup reuses this single filter for every lookup and overwrites its
     * contents each time.
     */
    private TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();

    /**
     * Runs in two passes. The first collects one query per array that has a modifier group. The
     * second, after the blobs are reserved and loaded, applies the modifiers to each array.
     */
    private void applyModifiers(TimeSeriesArrays arrays) throws DataStoreException {
        assert modifiersVisible;

        TimeSeriesQueries timeSeriesQueries = new TimeSeriesQueries(arrays.size());
        for (int i = 0, n = arrays.size() ; i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            // An empty array with a regular time step adds no query in this first pass.
            if (array.isEmpty() && array.getTimeStep().isRegular()) continue;
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            TimeSeriesGroup modifierTimeSeriesGroup = getModifierTimeSeriesGroup(header);
            if( modifierTimeSeriesGroup!=null ) {
                timeSeriesQueries.add(
                    modifierTimeSeriesGroup,
                    header.getStoredViewPeriod(),
                    header.getExternalForecastTime());
            }
        }
        // No array has a modifier group, so nothing is reserved and the finally block is never
        // entered.
        if( timeSeriesQueries.isEmpty() ) return;

        TimeSeriesBlob[] referencedBlobs;
        synchronized(blobs) {
            LocalIntIdList neededBlobIds = blobs.getLocalIntIds(timeSeriesQueries);
            // These returns happen before any reference counter is incremented, which is why they
            // sit outside the try block.
            if( neededBlobIds.isEmpty() ) return;
            if (Thread.currentThread().isInterrupted()) return;
            referencedBlobs = blobs.incrementReferenceCounter(neededBlobIds, timeSeriesQueries, TimeSeriesBlob.DIRECT_LOAD_ALWAYS, cachedLoadedBlobs, cachedLoadedGroups);
        }

        // Every return inside this block, including one caused by an interrupt, still runs the
        // finally block, which releases the reserved blobs.
        try {
            if (Thread.currentThread().isInterrupted()) return;
            // Only blobs whose modifier is enabled are passed on for loading, and loading is
            // limited by the store's cache size.
            TimeSeriesBlob[] enabledModifiers = TimeSeriesBlob.remainEnabledModifiers(referencedBlobs);
            blobs.loadWhenNotExceedingCacheSize(
                    enabledModifiers,
                    timeSeriesQueries,
                    cachedLoadedBlobs, cachedLoadedGroups);

            // The modifier group is looked up again for each array because the queries built in
            // the first pass keep no link to the arrays.
            for (int i = 0, n = arrays.size(); i < n; i++) {
                if (Thread.currentThread().isInterrupted()) return;
                TimeSeriesArray array = arrays.get(i);
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                TimeSeriesGroup modifierTimeSeriesGroup = getModifierTimeSeriesGroup(header);
                if (modifierTimeSeriesGroup != null) {
                    applyModifiers(array);
                }
            }

        } finally {
            // Loading an empty set with no queries, and then decrementing the same blobs that were
            // incremented, releases what this call reserved.
            blobs.load(TimeSeriesBlob.EMPTY_ARRAY, TimeSeriesQueries.NONE, cachedLoadedBlobs, cachedLoadedGroups);
            blobs.decrementReferenceCounter(referencedBlobs);
        }
    }
    /**
     * Copies the header's group into the shared filter and forces the main ensemble member and the
     * modifier flag before looking it up. If that finds nothing and the header has a simulated
     * forecast group, the same lookup is repeated with that group.
     */
    private TimeSeriesGroup getModifierTimeSeriesGroup(FewsTimeSeriesHeader header) {
        TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
        timeSeriesGroupFilter.apply(timeSeriesGroup);
        timeSeriesGroupFilter.apply(EnsembleMember.MAIN);
        timeSeriesGroupFilter.setModifier(true);
        TimeSeriesGroup res = blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
        assert res == null || res.isModifier();
        if (res == null && header.getSimulatedForecastTimeSeriesGroup() != null) {
            timeSeriesGroupFilter.apply(header.getSimulatedForecastTimeSeriesGroup());
            timeSeriesGroupFilter.apply(EnsembleMember.MAIN);
            timeSeriesGroupFilter.setModifier(true);
            return blobs.getTimeSeriesGroups().get(timeSeriesGroupFilter);
        }
        else
            return res;
    }




    /**
     * Applies every matching modifier blob to one array. The blobs for the modifier group are
     * collected new to old and then walked backwards, so newer modifiers are applied last and
     * overrule older ones.
     */
    private void applyModifiers(TimeSeriesArray array) throws DataStoreException {
        assert modifiersVisible;

        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        TimeSeriesGroup modifierTimeSeriesGroup = getModifierTimeSeriesGroup(header);
        boolean archive=blobs.isAddFlushedBlobsToArchiveMetaData() && creatorTaskRunDescriptor!=TaskRunDescriptor.NONE && creatorTaskRunDescriptor.isForecast();  //Flushing requires that blobs are stored (config) and that we are in a forecast
        Period storedViewPeriod = header.getStoredViewPeriod();

        ArrayList<TimeSeriesBlob> blobsList = new ArrayList<>();
        // The iterator is copied into a list so the loop below can walk it in reverse.
        Iterator i = blobs.newToOldIterator(modifierTimeSeriesGroup);
        while(i.hasNext()) {
            TimeSeriesBlob blob = (TimeSeriesBlob) i.next();
            blobsList.add(blob);
        }

        //read regionconfigs for modifier types
        List<String> enabledModifierTypes = null;
        // Without a creator task run, enabledModifierTypes stays null and every modifier type is
        // applied; an empty list also allows every type.
        if (!creatorTaskRunDescriptor.equals(TaskRunDescriptor.NONE)) {
            List<String> enabledModifierGroups = creatorTaskRunDescriptor.getWorkflowDescriptor().getEnabledModifierGroups();
            enabledModifierTypes = regionConfig.getModifierTypes().enabledModifiersIds(enabledModifierGroups);
        }

        //start at end, because we want older blobs to be overruled by the newer ones
        for( int i1 = blobsList.size()-1; i1 >= 0; i1-- ) {
            TimeSeriesBlob blob = blobsList.get(i1);
            assert blob.getModifierDescriptor() != ModifierDescriptor.NONE;
            assert blob.getReferenceCounter()>0;
            // A blob is used only if it is enabled, its period overlaps the stored view period, it
            // is visible in this view, and its external forecast start time equals the header's.
            if( blob.getModifierDescriptor().isEnabled() &&
                storedViewPeriod.isAnyTimeCommon(blob.getPeriod()) &&
                isBlobVisible(blob) &&
                header.getExternalForecastTime() == blob.getExternalForecastingStartTime()) { //We should only apply modifiers if external forecasting time equal

                // Blobs for which the store returns no bytes are skipped, and they are not added
                // to the archive metadata either.
                byte[] bytes = blobs.getBytes(blob, blob.getIndex(modifierTimeSeriesGroup));
                if (bytes != null) {

                    TimeSeriesModifier modifier = blob.toTimeSeriesModifier(modifierTimeSeriesGroup, header.getTimeStep(), array.getRequiredGeometry(), bytes);

                    //read the type of the modifier to see if we can apply it in the current run
                    String modifierType = blob.getModifierDescriptor().getModType();

                    //test if we can apply this modifier, if enabled
                    if (enabledModifierTypes == null || (enabledModifierTypes.isEmpty() || (enabledModifierTypes.contains(modifierType)))) {
                        //always prevent that forecasts after their valid time use modifiers
                        //Modifier validity is only relevant for the current forecast run
                        long endTime = Math.min(storedViewPeriod.getEndTime(),
                            blob.getModifierDescriptor().getValidTime() < systemTime && header.getExternalForecastTime() == Long.MIN_VALUE ? blob.getModifierDescriptor().getValidTime() : storedViewPeriod.getEndTime());
                        modifier.applyTo(array, storedViewPeriod, endTime);

                    }
                    // Any blob whose bytes were read is archived when archiving is on, even if its
                    // type was not applied.
                    if(archive) {
                        creatorTaskRunDescriptor.getArchiveMetaData().addTimeSeriesBlob(blob);
                    }
                }
            }
        }
    }

    /**
     * Header-only overload: groups are looked up in the store but never created.
     */
    private void internalizeTimeSeriesGroups(FewsTimeSeriesHeaders timeSeriesHeaders) {
        for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++) {
           internalizeTimeSeriesGroups(timeSeriesHeaders.get(i), false);
        }
    }

    /**
     * A new internal group is created only for arrays that hold data, so empty arrays never
     * register a group.
     */
    private void internalizeTimeSeriesGroups(TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            internalizeTimeSeriesGroups((FewsTimeSeriesHeader) array.getHeader(), !array.isEmpty());
        }
    }

    /**
     * An index of -1 marks a group that is not yet internal to the store. Only the main group may
     * be added when create is true; the simulated historical and simulated forecast groups are
     * only looked up.
     */
    private void internalizeTimeSeriesGroups(FewsTimeSeriesHeader timeSeriesHeader, boolean create) {
        TimeSeriesGroup timeSeriesGroup = timeSeriesHeader.getTimeSeriesGroup();
        if (timeSeriesGroup.getIndex() == -1) {
            TimeSeriesGroup internal = blobs.getInternalTimeSeriesGroup(timeSeriesGroup);
            if (internal == null && create) {
                internal = blobs.addTimeSeriesGroup(timeSeriesGroup);
            }
            if (internal != null)
                timeSeriesHeader.internalizeTimeSeriesGroup(internal);
        }

        TimeSeriesGroup simulatedHistoricalTimeSeriesGroup = timeSeriesHeader.getSimulatedHistoricalTimeSeriesGroup();
        if (simulatedHistoricalTimeSeriesGroup != null && simulatedHistoricalTimeSeriesGroup.getIndex() == -1) {
            TimeSeriesGroup internal = blobs.getInternalTimeSeriesGroup(simulatedHistoricalTimeSeriesGroup);
            if (internal != null)
                timeSeriesHeader.internalizeSimulatedHistoricalTimeSeriesGroup(internal);
        }

        TimeSeriesGroup simulatedForecastTimeSeriesGroup = timeSeriesHeader.getSimulatedForecastTimeSeriesGroup();
        if (simulatedForecastTimeSeriesGroup != null && simulatedForecastTimeSeriesGroup.getIndex() == -1) {
            TimeSeriesGroup internal = blobs.getInternalTimeSeriesGroup(simulatedForecastTimeSeriesGroup);
            if (internal != null)
                timeSeriesHeader.internalizeSimulatedForecastTimeSeriesGroup(internal);
        }
    }

    /**
     * Sets each array's default value resolution from its parameter's group.
     */
    private static void updateValueResolution(TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            ParameterGroup parameterGroup = header.getParameter().getGroup();
            array.setDefaultValueResolution(parameterGroup.getValueResolution());
        }
    }

    /**
     * Throws on the first SAMPLE array found when no write sample id has been set.
     */
    private void checkSampleId(TimeSeriesArrays timeSeriesArrays) {
        if (writeSampleId != null)
            return;
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            if (header.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.SAMPLE) {
                throw new IllegalStateException(
                    "First set the write sample id of a time series view before writing samples\n" +
                    header);
            }
        }
    }

    /**
     * Only arrays with the LONGITUDINAL_PROFILE value type are checked.
     */
    private static void checkGeometryLongitudinalProfiles(TimeSeriesArrays timeSeriesArrays) {
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray array = timeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            if (header.getTimeSeriesGroup().getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE)
                checkGeometryLongitudinalProfile(array);
        }
    }

    /**
     * Every non-null coverage must share the location's profile geometry. The reference comparison
     * skips equals when they are the same object, and null values are ignored.
     */
    private static void checkGeometryLongitudinalProfile(TimeSeriesArray gridArray) {
        Geometry geometry = ((FewsTimeSeriesHeader) gridArray.getHeader()).getLocation().getProfileGeometry();
        for (int i = 0, n = gridArray.size(); i < n; i++){
            Coverage value = gridArray.getCoverage(i);
            if (value != null && value.getGeometry() != geometry && !value.getGeometry().equals(geometry))
                throw new IllegalArgumentException("It is only allowed to write time profiles that matched the branch definition");
        }
    }

    /**
     * Builds one array for the header. downloadRequiredBlobs collects the blobs found to need a
     * download, and fullyCached skips loading the main blobs.
     */
    private TimeSeriesArray privateRead(
        FewsTimeSeriesHeader header,
        TimeSeriesQueries timeSeriesQueries,
        Collection<TimeSeriesBlob> downloadRequiredBlobs,
        boolean fullyCached
    ) throws DataStoreException {
        assert header != null;

        downloadRequiredBlobDetectedDuringLastPrivateRead = false;

        // The result covers the stored view period and carries the header's external forecast
        // time.
        TimeSeriesArray res = privateCreateEmptyTimeSeriesArray(header, header.getStoredViewPeriod());
        res.setForecastTime(header.getExternalForecastTime());
        TimeSpan cycle = header.getTimeSeriesSet().getCycle();
        // A second array for the last available cycle is made only when that period is not NEVER,
        // and it serves as input for cyclic gap filling.
        TimeSeriesArray lastAvailableCycle = header.getLastAvailableCyclePeriod() == Period.NEVER ? null :
            privateCreateEmptyTimeSeriesArray(header, header.getLastAvailableCyclePeriod());
        privateReadBlobCount = 0;
        privateReadDiskSpace = 0;
        privateReadFinestValueResolution = Float.POSITIVE_INFINITY;
        privateReadValueMaxBits = 0;
        privateReadSyncLevel = -1;
        privateReadInconsistentSyncLevel = -1;
        privateReadEarliestExpiryTime = Long.MAX_VALUE;
        privateReadLatestExpiryTime = Long.MIN_VALUE;
        // Reset to Long.MAX_VALUE so the minimum taken in the loop below is set by the first blob.
        privateReadExpiryTimeSpanMillis = Long.MAX_VALUE;


        TimeSeriesGroup timeSeriesGroup = header.getTimeSeriesGroup();
        // Both early returns give the empty array with the statistics already reset.
        if (timeSeriesGroup.getIndex() == -1) return res;  //Series never written to the timeseriesgroup

        if (header.isNeverStored()) return res;

        TimeSeriesBlob[] neededBlobs = getNeededBlobs(header);

        for (int i = 0; i < neededBlobs.length; i++) {
            TimeSeriesBlob blob = neededBlobs[i];
            // Blob count, disk space, expiry times and sync levels are accumulated before any blob
            // is loaded.
            privateReadBlobCount += 1f / blob.getTimeSeriesGroup().size();
            // A blob that is not loadable, or whose bytes come back null, is counted as 10 bytes.
            byte[] bytes = blob.isLoadable() ? blobs.getBytes(blob, blob.getIndex(timeSeriesGroup)) : null;
            privateReadDiskSpace += bytes == null ? 10 : bytes.length;
            // The database row size is shared equally among the series of the blob's group; for
            // example, a 400-byte row in a group of 4 adds 100.
            privateReadDiskSpace += blob.getDatabaseRowSizeWithoutBlob() / blob.getTimeSeriesGroup().size();
            long expiryTime = blob.getExpiryTime();
            if (expiryTime < privateReadEarliestExpiryTime)
                privateReadEarliestExpiryTime = expiryTime;
            if (expiryTime > privateReadLatestExpiryTime)
                privateReadLatestExpiryTime = expiryTime;
            long expiryTimeMillis = blob.getExpiryTimeSpanMillis();
            if (expiryTimeMillis < privateReadExpiryTimeSpanMillis)
                privateReadExpiryTimeSpanMillis = expiryTimeMillis;
            if (privateReadSyncLevel != blob.getSynchLevel()) {
                if (privateReadSyncLevel == -1 || privateReadSyncLevel == 5) {
                    privateReadSyncLevel = blob.getSynchLevel();
                }
                else {
                    if (blob.getSynchLevel() != 5) {
                        privateReadInconsistentSyncLevel = blob.getSynchLevel();
                    }
                }
            }
        }
        // Checks that each needed blob is covered by the queries, except in single task run mode.
        for (int i = 0; i < neededBlobs.length; i++) {
            assert viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN || timeSeriesQueries.contains(neededBlobs[i]);
        }

        boolean historicalForSimulatedAvailable =
            header.getSimulatedHistoricalModuleInstanceRunDescriptor() != ModuleInstanceRunDescriptor.NONE;

        // With no blobs and no simulated historical source, there is nothing to lay in.
        if (neededBlobs.length == 0 && !historicalForSimulatedAvailable)
            return res;

        // Download detection and archive registration run even when fullyCached skips the load.
        detectDownloadRequiredBlobs(neededBlobs, downloadRequiredBlobs);
        if (!fullyCached)
            blobs.load(neededBlobs, timeSeriesQueries.remain(timeSeriesGroup), null, null);
        addBlobsToArchiveMetaData(header.getModuleInstanceRunDescriptor(), neededBlobs);

        // For an open view period with a regular time step, capacity is reserved for every time
        // step in the joined period of the blobs.
        if (header.getViewPeriod() == Period.ANY_TIME && header.getTimeStep().isRegular()) {
            Period period = TimeSeriesBlob.getJoinedPeriod(neededBlobs);
            res.setInitialCapacity(header.getTimeStep().getNrOfTimesInPeriod(period));
        }

        //putting the blobs in the TimeSeriesArray:
        //first store for which period we want to use blobs
        Period storedViewPeriod = header.getStoredViewPeriod();
        TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        TimeSeriesPostProcessingType postProcessingType = timeSeriesSet.getPostProcessingType();
        GeoMultiPoint postProcessingGeoMultiPoint = timeSeriesSet.getPostProcessingGeoMultiPoint();

        // Simulated historical groups are laid in by their own routine; every other type is laid
        // from old to new.
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_HISTORICAL) {
            putSimulatedHistoricalBlobs(neededBlobs, timeSeriesGroup, storedViewPeriod, postProcessingType, postProcessingGeoMultiPoint, res);
            if (header.getLastAvailableCyclePeriod() != Period.NEVER)
                putSimulatedHistoricalBlobs(neededBlobs, timeSeriesGroup, header.getLastAvailableCyclePeriod(),
                    postProcessingType, postProcessingGeoMultiPoint, lastAvailableCycle);
        }
        else {
            // The returned time is passed to getPeriod to derive the period that the simulated
            // historical data should fill.
            long time = putBlobsFromOldToNew(neededBlobs, 0, neededBlobs.length, timeSeriesGroup, storedViewPeriod, postProcessingType, postProcessingGeoMultiPoint, res);
            if (header.getLastAvailableCyclePeriod() != Period.NEVER)
                putBlobsFromOldToNew(neededBlobs, 0, neededBlobs.length, timeSeriesGroup, header.getLastAvailableCyclePeriod(),
                    postProcessingType, postProcessingGeoMultiPoint, lastAvailableCycle);
            // A simulated forecast or temporary series can be completed with simulated historical
            // data from its own group and module instance run.
            if (historicalForSimulatedAvailable) {
                assert timeSeriesGroup.getTimeSeriesType().isSimulatedForecastingOrTemporary();
                Period historicalPeriod = getPeriod(timeSeriesSet.getTimeStep(), storedViewPeriod, time);
                Period lastAvailableCyclePeriod = getLastAvailableCyclePeriod(historicalPeriod, timeSeriesGroup, timeSeriesSet.getTimeStep(), cycle,  Long.MIN_VALUE, TaskRunDescriptor.NONE, header.getSimulatedHistoricalModuleInstanceRunDescriptor());
                TimeSeriesGroup historicalTimeSeriesGroup = header.getSimulatedHistoricalTimeSeriesGroup();
                TimeSeriesBlob[] neededBlobsSimulatedHistorical = getNeededBlobsSimulatedHistorical(historicalTimeSeriesGroup, historicalPeriod, lastAvailableCyclePeriod, header.getSimulatedHistoricalModuleInstanceRunDescriptor());
                detectDownloadRequiredBlobs(neededBlobsSimulatedHistorical, downloadRequiredBlobs);
                // The historical blobs are loaded only when their group is registered in the
                // store, while detection, archiving and placement still run.
                if ( historicalTimeSeriesGroup.getIndex() != -1)
                    blobs.load(neededBlobsSimulatedHistorical, timeSeriesQueries.remain(historicalTimeSeriesGroup), null, null);
                addBlobsToArchiveMetaData(header.getSimulatedHistoricalModuleInstanceRunDescriptor(), neededBlobsSimulatedHistorical);
                putSimulatedHistoricalBlobs(neededBlobsSimulatedHistorical, historicalTimeSeriesGroup, historicalPeriod, postProcessingType, postProcessingGeoMultiPoint, res);
            }
        }

        currentIndexMap = null;
        currentGeometry = null;

        // The wanted period is applied before cyclic gap filling, which uses the last available
        // cycle array and may receive null.
        remainWantedPeriod(res);

        if (cycle != TimeSpan.NONE)
            TimeSeriesUtils.fillGapsCyclic(res, lastAvailableCycle, header.getTimeSeriesSet().getCycle(), DateUtils.GMT);

        return res;
    }

}

/*
 * Builds FewsTimeSeriesHeader objects from time series sets, filters, saved infos, samples and
 * in-memory rating-curve or lookup-table sets. Each entry point walks down from set to location,
 * ensemble member, module instance, module run and external forecast time. Most paths end in
 * privateCreateTimeSeriesHeader, which applies the factory filter, id map and duplicate checks and
 * computes view periods and flag bits. Configuration is set through setters before the create
 * calls, and setters that change view period inputs clear the cached view period. Location and
 * parameter bit sets, the view period cache and lastTimeSeriesSet are kept between calls.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumn;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Product;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilter;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ExternalForecastVisibility;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IdentityTripleKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesHeaderFactory {
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared one-element array holding ModuleRunDescriptor.NONE. It is returned where a header
     * must still be built without a known module run, for example for non-simulated series or when
     * missing runs are visible. Because it is static and shared, it must never be written to.
     */
    private static final ModuleRunDescriptor[] UNKNOWN_MODULE_RUN_DESCRIPTOR = {ModuleRunDescriptor.NONE};
    /**
     * Process-wide cache shared by every factory instance. It is keyed on the identity of the time
     * series groups, their singular version and the region config. It holds the array of singular
     * groups plus two parallel arrays of their location and parameter indices, with -1 where an
     * index is unresolved. A new singular version gives a new key, so stale entries are not
     * reused.
     */
    private static final Cache<Key, TripleBox<TimeSeriesGroup[], int[], int[]>> SINGULAR_TIME_SERIES_GROUPS_LOCATION_AND_PARAMETER_INDICES_CACHE = new Cache<>();

    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    /**
     * Filled only when a running task run exists and belongs to a partitioned run; otherwise null.
     * It is passed unchanged to every getLastExternalForecastTime call.
     */
    private final RowIdSet disapprovedExternalForecastRowIds;
    private final TimeSeriesBlobs blobs;
    private final TimeSeriesGroups timeSeriesGroups;
    private final RegionConfig regionConfig;
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;
    private final TaskRunDescriptors taskRunDescriptors;
    private final ModuleRunDescriptors moduleRunDescriptors;
    private final ExternalForecastVisibility externalForecastVisibility;
    /**
     * Scratch objects that isPartOfIdMap refills for each header; they carry no meaning between
     * calls.
     */
    private final InternalId internalId = new InternalId();
    private final ExternalIds externalIds = new ExternalIds();
    /**
     * Interns FilterModuleInstanceSetResult values so that headers with equal results share one
     * instance; see getFilterModuleInstanceSetResult.
     */
    private final UniqueList<FilterModuleInstanceSetResult> uniqueFilterModuleInstanceSetResults = new UniqueList<>();
    /**
     * Per-call memo of search-mode module run lists, keyed on module instance, ensemble member and
     * the missing-visible flag. It is cleared by reset, so settings changed between calls take
     * effect.
     */
    private final Map<TripleKey<ModuleInstanceDescriptor, EnsembleMember, Boolean>, ModuleRunDescriptor[]> multipleModuleRunDescriptorsCache = new HashMap<>();
    private final long systemTime;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;
    private final TimeSeriesKeys keys = new TimeSeriesKeys();
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    /**
     * The TO_ZERO relative period, resolved once at systemTime. It is used as the search period
     * whenever the set has no relative search period or no forecast search periods are configured.
     */
    private final Period toTimeZeroSearchPeriod;
    /**
     * Consulted only when removeDuplicateTimeSeries is set, and cleared by reset. The entry points
     * for filters, existing headers and samples do not call reset, so in those paths it keeps what
     * earlier calls recorded.
     */
    private final DuplicateTimeSeriesFilter duplicateTimeSeriesFilter = new DuplicateTimeSeriesFilter();

    // Configuration
    private TimeSeriesView.ExternalDataDownloadMode externalDataIntegrationMode = TimeSeriesView.ExternalDataDownloadMode.NO_DOWNLOAD;
    private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
    /**
     * Null means no overruling period; setOverrulingViewPeriodPerFilter sets it back to null.
     */
    private Period overrulingViewPeriod = null;
    /**
     * When set, it gives one period per filter. getViewPeriod then bypasses its cache, because the
     * period can differ from filter to filter.
     */
    private Function<Filter, Period> overrulingPeriodPerFilter = null;
    private boolean overruleViewPeriodAlways = false;
    private boolean truncateViewPeriodToVisibilityPeriod = false;
    private boolean useOverrulingPeriodForMissingPeriod = false;
    private Period maximumViewPeriod = Period.ANY_TIME;
    private long viewPeriodExtensionMillis = 0;
    private boolean extendIrregularTimeStepPeriod = false;
    private boolean shiftInvalidEndTimeToEarlierValidTime = false;
    private boolean shiftInvalidStartTimeToLaterValidTime = false;
    private boolean displayUnitsUsed = false;
    private boolean localDatum = true;
    private boolean globalDatumPossibleWithoutHeight = false;
    private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;
    private TaskRunDescriptorSelection selectedTaskRuns = TaskRunDescriptorSelection.NONE;
    private boolean missingSimulatedHistoricalVisible = true;
    private boolean missingSimulatedForecastVisible = true;
    private boolean missingExternalForecastVisible = true;
    private boolean missingSampleVisible = true;
    private boolean missingRatingCurveVisible = true;
    private boolean temporaryAlwaysVisible = false;
    private boolean removeDuplicateTimeSeries = false;
    private boolean reduceEnsemblesWithoutRelativeViewPeriodToOneMember = false;
    /**
     * Zero means no per-period count. Any nonzero value, like non-empty forecastSearchPeriods,
     * switches module run lookup into search mode.
     */
    private int forecastSearchCountPerSearchPeriod = 0;
    private Period[] forecastSearchPeriods = Period.clasz.emptyArray();
    /**
     * Null means no selection. When set, only module runs with one of these time zeros are kept,
     * and runs with a duplicate time zero are removed.
     */
    private long[] selectedForecastTimeZeros = null;
    /**
     * Null means no selection. When set, external forecast times outside this array are dropped,
     * and the array also counts as search mode.
     */
    private long[] selectedExternalForecastTimes = null;
    private boolean includeHistoricalRuns = true;
    /**
     * Period at which location geometry, visibility and relations are evaluated; it starts as the
     * instant at systemTime. Changing it through the setter drops the cached location bit set.
     */
    private Period geometryAndRelationPeriod;
    /**
     * FactoryFilter.NONE by default. setFactoryFilter also resets the location and parameter masks
     * derived from the filter.
     */
    private FactoryFilter factoryFilter = FactoryFilter.NONE;

    //State:
    private Calendar gmtCalendar = null;
    private int maxNrOfHeaders = Integer.MAX_VALUE;
    /**
     * Last scalar or sample set built by createTimeSeriesGroupHeaders, handed back to
     * getEveryLocationTimeSeriesSet on the next lookup. reset does not clear it.
     */
    private TimeSeriesSet lastTimeSeriesSet = null;
    /**
     * Identity of the Locations, relation and Parameters the current bit sets were built from. A
     * null value forces the next update call to rebuild.
     */
    private Locations bitSetLocations = null;
    private LocationRelation bitSetLocationRelation = null;
    private Parameters bitSetParameters = null;
    private long[] locationsBitsSet = null; // used in constraint period filters
    private long[] locationsBitsSetBuffer = null; // buffer for locationsBitSet used in constraint period filters
    private long[] parametersBitsSet = null; // used in constraint period filters
    /**
     * Null when the factory filter has no location constraint. Otherwise it is a bit set over all
     * region locations, built lazily by getFactoryFilterLocationBitSet.
     */
    private long[] factoryFilterLocationBitSet;
    private long[] factoryFilterParameterBitSet;

    // Temps, cache and derivatives
    private Period cachedViewPeriod = null;
    private RelativePeriod cachedViewPeriodRelativeViewPeriod = null;
    private boolean cachedViewPeriodStartOverrulable = false;
    private boolean cachedViewPeriodEndOverrulable = false;
    private TimeStep cachedViewPeriodTimeStep = null;

    /**
     * Captures the run context and the stores reachable from runs. Disapproved row ids are taken
     * only from the running task run of a partitioned run. A fresh TimeSeriesSet builder is
     * created from the region config's factory.
     */
    TimeSeriesHeaderFactory(Runs runs,
                            SystemActivityDescriptor creatorSystemActivityDescriptor,
                            TaskRunDescriptor runningTaskRunDescriptor,
                            RegionConfig regionConfig,
                            ModuleInstanceDescriptor creatorModuleInstanceDescriptor,
                            long systemTime) {
        this.creatorSystemActivityDescriptor = creatorSystemActivityDescriptor;
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
        this.blobs = runs.getTimeSeriesBlobs();
        this.timeSeriesGroups = this.blobs.getTimeSeriesGroups();
        this.regionConfig = regionConfig;
        this.creatorModuleInstanceDescriptor = creatorModuleInstanceDescriptor;
        this.taskRunDescriptors = runs.getTaskRunDescriptors();
        this.disapprovedExternalForecastRowIds = runningTaskRunDescriptor != TaskRunDescriptor.NONE && runningTaskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()
                ? runningTaskRunDescriptor.getRunTime().getDisapprovedExternalForecastRowIds()
                : null;
        this.moduleRunDescriptors = runs.getModuleRunDescriptors();
        this.externalForecastVisibility = runs.getExternalForecastVisibility();
        this.systemTime = systemTime;
        this.geometryAndRelationPeriod = new Period(systemTime, systemTime); // = Instant
        this.timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        this.toTimeZeroSearchPeriod = RelativePeriod.TO_ZERO.getPeriod(this.systemTime);
        this.timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
    }

    /**
     * Returns null when the factory filter has no location constraint. Otherwise the cached mask
     * is reused while its length still fits the region's location count. A mismatch, including the
     * empty array set by setFactoryFilter, rebuilds the mask from the filter's locations over all
     * time.
     */
    private long[] getFactoryFilterLocationBitSet(RegionLocations regionLocations) {
        long[] factoryFilterLocationBitSet = this.factoryFilterLocationBitSet;
        if (factoryFilterLocationBitSet == null)
            return null;
        // Number of 64-bit words needed for one bit per location. For 130 locations, ((129 >> 6) +
        // 1) gives 3 words; for 0 locations, (-1 >> 6) is -1, so 0 words.
        int arrayLength = ((regionLocations.size() - 1) >> 6) + 1;
        if (factoryFilterLocationBitSet.length == arrayLength)
            return factoryFilterLocationBitSet;

        factoryFilterLocationBitSet = BinaryUtils.createBitSet(regionLocations.size(), null);
        this.factoryFilter.locations.addTo(Period.ANY_TIME, factoryFilterLocationBitSet);
        return this.factoryFilterLocationBitSet = factoryFilterLocationBitSet;
    }

    /**
     * Same lazy scheme as the location mask, applied to parameters; null means no parameter
     * constraint.
     */
    private long[] getFactoryFilterParameterBitSet(RegionParameters regionParameters) {
        long[] factoryFilterParameterBitSet = this.factoryFilterParameterBitSet;
        if (factoryFilterParameterBitSet == null)
            return null;
        int arrayLength = ((regionParameters.size() - 1) >> 6) + 1;
        if (factoryFilterParameterBitSet.length == arrayLength)
            return factoryFilterParameterBitSet;

        factoryFilterParameterBitSet = BinaryUtils.createBitSet(regionParameters.size(), null);
        this.factoryFilter.parameters.addTo(factoryFilterParameterBitSet);
        return this.factoryFilterParameterBitSet = factoryFilterParameterBitSet;
    }

    /**
     * Creates the headers for a set with exactly one original location at the geometry period,
     * using no filter period, no deduplication set and no stop request. A set with no location
     * there yields nothing. More than one location is rejected unless the set is an on-the-fly
     * longitudinal profile.
     */
    void createTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Consumer<FewsTimeSeriesHeader, DataStoreException> consumer) throws DataStoreException {
        Arguments.require
                .notNull(timeSeriesSet);

        int locations = timeSeriesSet.getOriginalLocations(geometryAndRelationPeriod).size();
        if (locations == 0)
            return;
        if (locations != 1 && !timeSeriesSet.isOnTheFlyLongitudinalProfile())
            throw new IllegalArgumentException(String.format("The specified timeSeriesSet should have one location and not :%d",
                    timeSeriesSet.getOriginalLocations(geometryAndRelationPeriod).size()));

        // Clears the duplicate filter and the search-mode run cache so nothing carries over from
        // an earlier call.
        this.reset();

        this.privateCreateTimeSeriesHeaders(timeSeriesSet, null, consumer, null, () -> false);
    }

    /**
     * Builds at most one header per module instance for a given location and ensemble member, and
     * adds them to headers. The original location must be one of the set's original locations at
     * the geometry period.
     */
    void createTimeSeriesHeader(TimeSeriesSet timeSeriesSet,
                                Location location,
                                Location originalLocation,
                                EnsembleMember ensembleMember,
                                FewsTimeSeriesHeaders headers) throws DataStoreException {
        Arguments.require
                .notNull(timeSeriesSet)
                .notNull(location)
                .isTrue(timeSeriesSet.getOriginalLocations(geometryAndRelationPeriod).contains(originalLocation));

        assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE || !originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME) || LocationUtils.contains(originalLocation.getRelatedLocations(Long.MIN_VALUE).getAll(timeSeriesSet.getLocationRelation()), location);

        reset();

        // Read before resolving and stored with the resolved group in each header, so the header
        // records which singular version its group came from.
        int timeSeriesGroupsVersion = timeSeriesGroups.getSingularVersion();
        // The resolved group may be null when nothing is stored for this set and location; later
        // code handles null as no stored data.
        TimeSeriesGroup timeSeriesGroup = TimeSeriesViewUtils.resolveTimeSeriesGroups(timeSeriesSet,
                location,
                ensembleMember != EnsembleMember.MAIN,
                timeSeriesGroups,
                timeSeriesGroupFilter);

        ModuleInstanceDescriptors moduleInstances = getModuleInstanceDescriptors(timeSeriesSet.forAnyLocation(), timeSeriesGroup, ensembleMember);
        // A NONE result is handled separately so that one header is still attempted without a
        // module instance. Any other result yields one attempt per descriptor it contains.
        if (moduleInstances == ModuleInstanceDescriptor.NONE)
            createTimeSeriesHeader(timeSeriesSet, location, originalLocation, ensembleMember, timeSeriesGroupsVersion, timeSeriesGroup, ModuleInstanceDescriptor.NONE, headers);
        else
            for (int i = 0, size = moduleInstances.size(); i < size; ++i)
                createTimeSeriesHeader(timeSeriesSet, location, originalLocation, ensembleMember, timeSeriesGroupsVersion, timeSeriesGroup, moduleInstances.get(i), headers);
    }

    /**
     * Builds one header for a module instance and adds it unless a check drops it. Only the first
     * module run descriptor is used; outside search mode that is the current run whenever the
     * current run was included. The external forecast time is the default latest one, skipping
     * disapproved times.
     */
    private void createTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location, Location originalLocation, EnsembleMember ensembleMember, int timeSeriesGroupsVersion, TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor, FewsTimeSeriesHeaders headers) throws DataStoreException {
        if (!factoryFilter.contains(moduleInstanceDescriptor))
            return;
        ModuleRunDescriptor[] moduleRunDescriptors = getModuleRunDescriptors(timeSeriesSet, location, moduleInstanceDescriptor, ensembleMember, timeSeriesGroup);


        FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(timeSeriesSet,
                location,
                originalLocation,
                getDefaultExternalForecastTime(timeSeriesSet, location, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, getDisapprovedExternalForecastTimes(timeSeriesSet, location)),
                moduleInstanceDescriptor,
                moduleRunDescriptors[0],
                ensembleMember,
                null,
                null,
                null,
                null,
                timeSeriesGroup,
                timeSeriesGroupsVersion);
        // Null means a check in privateCreateTimeSeriesHeader dropped the header.
        if (header == null)
            return;
        headers.add(header);
    }

    /**
     * Clears per-call state only. Location and parameter bit sets, the view period cache and
     * lastTimeSeriesSet are kept across calls.
     */
    private void reset() {
        duplicateTimeSeriesFilter.clear();
        multipleModuleRunDescriptorsCache.clear();
    }

    /**
     * Uses the first member of the ensemble resolved for the set with the default ensemble, then
     * delegates to the member-specific variant.
     */
    void createTimeSeriesHeader(TimeSeriesSet timeSeriesSet,
                                Location location,
                                Location originalLocation,
                                FewsTimeSeriesHeaders headers) throws DataStoreException {
        Arguments.require
                .notNull(timeSeriesSet)
                .notNull(location);
        createTimeSeriesHeader(timeSeriesSet,
                location,
                originalLocation,
                TimeSeriesViewUtils.getEnsemble(timeSeriesSet.forAnyLocation(), defaultEnsemble, blobs, runningTaskRunDescriptor, blobs.getEnsembles()).get(0),
                headers);
    }

    /**
     * Refreshes existing headers whose location is visible in the geometry period. For each, it
     * can recompute the view periods and always recomputes flag bits 1 (display unit conversion)
     * and 2 (local datum), then passes the header to consumer. Headers whose location is not
     * visible are dropped without notice.
     */
    void createTimeSeriesHeaders(FewsTimeSeriesHeaders timeSeriesHeaders,
                                 boolean updateViewPeriod,
                                 Consumer<FewsTimeSeriesHeader, DataStoreException> consumer,
                                 BooleanSupplier stopRequester) throws DataStoreException {

        RatingCurveParameters ratingCurveParameters = regionConfig.getParameters().getRatingCurveParameters();
        for (int i = 0, size = timeSeriesHeaders.size(); i < size; i++) {
            FewsTimeSeriesHeader header = timeSeriesHeaders.get(i);
            TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
            Location location = header.getLocation();
            if (location.getVisibilityPeriod().isAnyTimeCommon(geometryAndRelationPeriod)) {
                if (updateViewPeriod) {
                    // The stored view period is derived from the new view period, with the
                    // external what-if task run used only for external series, as in
                    // privateCreateTimeSeriesHeader.
                    Period viewPeriod = getViewPeriod(timeSeriesSet, overrulingViewPeriod);
                    TaskRunDescriptor whatIfTaskRunDescriptor = timeSeriesSet.getTimeSeriesType().isExternal() ? getExternalWhatIfTaskRunDescriptor() : TaskRunDescriptor.NONE;
                    header = header.createCopyNewViewPeriod(viewPeriod,
                            getStoredViewPeriod(viewPeriod, header.getResolvedTimeSeriesGroup(), header.getModuleInstanceDescriptor(), header.getEnsembleMember(), timeSeriesSet, location, header.getExternalForecastTime(), whatIfTaskRunDescriptor, header.getModuleRunDescriptor()),
                            getIrregularTimeStepStoredViewPeriod(viewPeriod, timeSeriesSet));
                }
                boolean displayUnitConversionAvailable = displayUnitsUsed && TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters);
                boolean isLocalDatum = isLocalDatum(timeSeriesSet, location, ratingCurveParameters);
                header = header
                        .createCopyNewFlag(1, displayUnitConversionAvailable)
                        .createCopyNewFlag(2, isLocalDatum);

                LocationRelation locationRelation = timeSeriesSet.getLocationRelation();
                Location originalLocation = header.getOriginalLocation();
                // Without a relation, or for one-to-many relations, the header is passed on as it
                // is. Any other relation is resolved to the single related location at the start
                // of the geometry period, and the header is dropped when there is none.
                if (locationRelation == LocationRelation.NONE || locationRelation.isOneToMany()) {
                    consumer.accept(header);
                    if (stopRequester.getAsBoolean())
                        return;
                } else {
                    Location relatedLocation = originalLocation.getRelatedLocations(geometryAndRelationPeriod.getStartTime()).get(locationRelation);
                    if (relatedLocation != null) {
                        header = header.createCopyNewTimeSeriesSetAndLocation(timeSeriesSet, relatedLocation, originalLocation);
                        consumer.accept(header);
                        if (stopRequester.getAsBoolean())
                            return;
                    }
                }
            }
        }
    }

    <E extends Throwable> void createTimeSeriesHeaders(Filters filters,
                                                       TimeSeriesKeys keys,
                                                       Consumer<FewsTimeSeriesHeader, E> fewsTimeSeriesHeaderConsumer,
                                                       BooleanSupplier stopRequestedConsumer) throws E, DataStoreException {
        ArrayList<FewsTimeSeriesHeader> batch = new ArrayList<>();
        // Held in an AtomicReference because the batching lambda releases and reacquires the lock
        // and must publish the new lock for the finally block.
        AtomicReference<AutoLock> lock = new AtomicReference<>(blobs.preLock());
        Consumer<FewsTimeSeriesHeader, E> consumer = fewsTimeSeriesHeader ->
                addHeaderToBatchAndFlushIfNeeded(lock, fewsTimeSeriesHeader, batch, fewsTimeSeriesHeaderConsumer);

        try {
            // Shared over all plain filters, so a set listed in several filters produces headers
            // only for the first one, using that filter's period.
            Set<TimeSeriesSet> uniqueTimeSeriesSets = new HashSet<>();
            for (int i = 0, size = filters.size(); i < size; i++) {
                // A stop request returns through the finally block, so headers still in the batch
                // are not passed on.
                if (stopRequestedConsumer.getAsBoolean())
                    return;
                Filter filter = filters.get(i);
                if (!filter.isConstraintBased()) {
                    // With a per-filter period function, the filter's own period overrules the
                    // view period of its sets.
                    Period filterPeriod = overrulingPeriodPerFilter == null ? null : overrulingPeriodPerFilter.apply(filter);
                    createTimeSeriesHeaders(filter.getTimeSeriesSets(), filterPeriod, uniqueTimeSeriesSets, consumer, stopRequestedConsumer);
                } else {
                    if (filter.getLocationRelationCount() == 0)
                        createFilterConstraintTimeSeriesHeaders(filter, LocationRelation.NONE, keys, consumer, stopRequestedConsumer);
                    else
                        for (int rI = 0, rCount = filter.getLocationRelationCount(); rI < rCount; ++rI)
                            createFilterConstraintTimeSeriesHeaders(filter, filter.getLocationRelation(rI), keys, consumer, stopRequestedConsumer);
                }
            }
        } finally {
            // The reference is null when a flush failed after releasing the lock, so the lock is
            // not released twice.
            if (lock.get() != null) lock.get().manuallyUnlock();
        }

        // The last, partial batch is delivered only after the lock has been released.
        CollectionUtils.forEach(batch, fewsTimeSeriesHeaderConsumer);
    }

    /**
     * Adds the header to the batch. Once 100000 are collected, it releases the lock, delivers the
     * batch, clears it and takes a new pre-lock. The reference is set to null before delivery, so
     * if the consumer throws, the caller's finally block does not unlock a lock already released.
     */
    private <E extends Throwable> void addHeaderToBatchAndFlushIfNeeded(final AtomicReference<AutoLock> lock, FewsTimeSeriesHeader header, ArrayList<FewsTimeSeriesHeader> batch, Consumer<FewsTimeSeriesHeader, E> fewsTimeSeriesHeaderConsumer) throws E {
        final int batchMaxSize = 100000;
        batch.add(header);
        if (batch.size() < batchMaxSize)
            return;
        // Thread interruption is checked at each batch boundary, before the lock is released.
        ThreadUtils.checkInterrupted();

        // release the lock while the batch is passed on
        lock.get().manuallyUnlock();
        lock.set(null);
        CollectionUtils.forEach(batch, fewsTimeSeriesHeaderConsumer);
        batch.clear();
        ExceptionUtils.uncheck(() -> lock.set(blobs.preLock()));
    }

    /**
     * Creates headers for each set in turn, with the filter's period and the shared deduplication
     * set, and stops when a stop is requested.
     */
    private <E extends Throwable> void createTimeSeriesHeaders(TimeSeriesSets timeSeriesSets,
                                                               Period viewPeriod,
                                                               Set<TimeSeriesSet> uniqueTimeSeriesSets,
                                                               Consumer<FewsTimeSeriesHeader, E> newHeaderConsumer,
                                                               BooleanSupplier stopRequestedConsumer) throws E, DataStoreException {
        for (int i = 0, size = timeSeriesSets.size(); i < size; i++) {
            privateCreateTimeSeriesHeaders(timeSeriesSets.get(i),
                    viewPeriod,
                    newHeaderConsumer,
                    uniqueTimeSeriesSets,
                    stopRequestedConsumer);
            if (stopRequestedConsumer.getAsBoolean())
                return;
        }
    }

    /**
     * Constraint-based filters do not list sets. Every cached singular group is tested against the
     * filter's location and parameter bit sets, the factory filter masks and the remaining
     * constraints, and matching groups are turned into headers. The bit sets are rebuilt per
     * TimeSeriesFilter only when its locations or parameters differ by identity from the last ones
     * used.
     */
    private <E extends Throwable> void createFilterConstraintTimeSeriesHeaders(Filter filter,
                                                                               LocationRelation locationRelation,
                                                                               TimeSeriesKeys keys,
                                                                               Consumer<FewsTimeSeriesHeader, E> headerConsumer,
                                                                               BooleanSupplier stopRequester) throws DataStoreException, E {
        RelativePeriod relativeViewPeriod = filter.getRelativePeriod();
        boolean isEditable = filter.isEditable();
        FlagSourceColumn visibilityControllingFlagSourceColumn = filter.getVisibilityControllingFlagSourceColumn();
        TripleBox<TimeSeriesGroup[], int[], int[]> timeSeriesGroupAndLocationIndexAndParameterIndices = getSingularTimeSeriesGroupsLocationAndParameterIndices(); // performance optimalisation for large number of time series groups

        TimeSeriesGroup[] uniqueTimeSeriesGroups = timeSeriesGroupAndLocationIndexAndParameterIndices.getValue0();
        int[] uniqueLocationIndices = timeSeriesGroupAndLocationIndexAndParameterIndices.getValue1();
        int[] uniqueParameterIndices = timeSeriesGroupAndLocationIndexAndParameterIndices.getValue2();
        RegionLocations locations = regionConfig.getLocations();

        // Shared by all groups of this filter and relation, so equal sets built for different
        // groups are reused through getEveryLocationTimeSeriesSet.
        UniqueList<TimeSeriesSet> timeSeriesSets = TimeSeriesSet.clasz.newUniqueList(1000);

        // Null masks mean the factory filter puts no limit on locations or parameters.
        long[] locationBitsArray = this.getFactoryFilterLocationBitSet(locations);
        long[] parametersBitsArray = this.getFactoryFilterParameterBitSet(regionConfig.getParameters());

        // A null set or a null time step means no restriction, as checked in
        // appliesToConstraintBasedFilter.
        EnumSet valueTypesSet = factoryFilter.valueTypes;
        EnumSet<TimeSeriesType> timeSeriesTypesSet = factoryFilter.timeSeriesTypes;
        TimeStep timeStep = factoryFilter.timeStep;
        Qualifiers qualifiersSet = factoryFilter.qualifiers;

        Parameters parameters = filter.getParameters();
        // With exactly one filter parameter, groups of other parameters are skipped by index
        // before the full check; -1 disables this shortcut.
        int parameterIndex = parameters != null && parameters.size() == 1 ? parameters.get(0).getIndex() : -1;

        TimeSeriesFilters timeSeriesFilters = filter.getTimeSeriesFilters();
        for (int i = 0, filtersCount = timeSeriesFilters.size(); i < filtersCount; ++i) {
            TimeSeriesFilter timeSeriesFilter = timeSeriesFilters.get(i);

            // A TimeSeriesFilter without its own locations falls back to the filter's original
            // locations at the geometry period.
            Locations timeSeriesFilterLocations = ObjectUtils.defaultIfNull(timeSeriesFilter.getLocations(), filter.getOriginalLocations(geometryAndRelationPeriod));
            // For a relation, this maps each related location, where the data is stored, to the
            // original locations it belongs to. Its keys become the location bit set.
            Map<Location, List<Location>> originalLocations = locationRelation == LocationRelation.NONE
                    ? null
                    : LocationUtils.getOriginalLocations(timeSeriesFilterLocations, locationRelation, geometryAndRelationPeriod);
            long[] filterLocationsSet = locationRelation == LocationRelation.NONE
                    ? this.updateLocationBitSet(timeSeriesFilterLocations)
                    : this.updateLocationBitSet(originalLocations, timeSeriesFilterLocations, locationRelation);
            // Likewise, the TimeSeriesFilter's parameters default to the filter's parameters.
            long[] filterParameterSet = this.updateParameterBitSet(ObjectUtils.defaultIfNull(timeSeriesFilter.getParameters(), filter.getParameters()));

            for (int timeSeriesGroupIndex = 0, timeSeriesGroupsCount = uniqueParameterIndices.length; timeSeriesGroupIndex < timeSeriesGroupsCount; ++timeSeriesGroupIndex) {
                int timeSeriesGroupParameterIndex = uniqueParameterIndices[timeSeriesGroupIndex];
                if (parameterIndex != -1 && timeSeriesGroupParameterIndex != parameterIndex)
                    continue;

                TimeSeriesGroup timeSeriesGroup = uniqueTimeSeriesGroups[timeSeriesGroupIndex];
                int timeSeriesGroupLocationIndex = uniqueLocationIndices[timeSeriesGroupIndex];

                if (!appliesToConstraintBasedFilter(timeSeriesGroup, timeSeriesGroupLocationIndex, timeSeriesGroupParameterIndex, filterLocationsSet, filterParameterSet, timeSeriesFilter, locationBitsArray, parametersBitsArray, qualifiersSet, valueTypesSet, timeSeriesTypesSet, timeStep, regionConfig))
                    continue;

                // The group's location index comes from the cached index array and was confirmed
                // to be valid and present in the bit sets by appliesToConstraintBasedFilter.
                createHeaders(filter, timeSeriesSets, keys, stopRequester, relativeViewPeriod, isEditable, visibilityControllingFlagSourceColumn, headerConsumer, timeSeriesFilter, locationRelation, originalLocations, timeSeriesGroup, locations.get(timeSeriesGroupLocationIndex));

                if (stopRequester.getAsBoolean())
                    return;
            }
        }
    }

    /**
     * Without a relation, the group's location is its own original location. With a relation, one
     * pass is made for each original location that is mapped to the group's location and visible
     * in the geometry period. A group location absent from the map yields nothing.
     */
    private <E extends Throwable> void createHeaders(Filter filter, UniqueList<TimeSeriesSet> timeSeriesSets, TimeSeriesKeys keys, BooleanSupplier stopRequester, RelativePeriod relativeViewPeriod, boolean isEditable, FlagSourceColumn visibilityControllingFlagSourceColumn, Consumer<FewsTimeSeriesHeader, E> headerConsumer, TimeSeriesFilter timeSeriesFilter, LocationRelation locationRelation, Map<Location, List<Location>> originalLocations, TimeSeriesGroup timeSeriesGroup, Location location) throws DataStoreException, E {
        if (locationRelation == LocationRelation.NONE) {
            createTimeSeriesGroupHeaders(timeSeriesGroup, location, location, relativeViewPeriod, locationRelation, isEditable, visibilityControllingFlagSourceColumn, timeSeriesFilter, timeSeriesSets, filter, keys, headerConsumer, stopRequester);
        } else {
            assert originalLocations != null;
            List<Location> relatedLocations = originalLocations.get(location);
            if (relatedLocations == null)
                return;
            for (int i = 0, relatedLocationsCount = relatedLocations.size(); i < relatedLocationsCount; ++i) {
                Location originalLocation = relatedLocations.get(i);
                if (!originalLocation.getVisibilityPeriod().isAnyTimeCommon(geometryAndRelationPeriod))
                    continue;
                createTimeSeriesGroupHeaders(timeSeriesGroup, location, originalLocation, relativeViewPeriod, locationRelation, isEditable, visibilityControllingFlagSourceColumn, timeSeriesFilter, timeSeriesSets, filter, keys, headerConsumer, stopRequester);
            }
        }
    }

    /**
     * Decides whether one singular group belongs in a constraint-based filter. Cheap rejections
     * come first: a null group, historical events, non-scalar value types, unresolved (-1)
     * indices, and indices missing from the filter bit set or from a non-null factory mask. Then
     * come time series type, value type and time step (compared by encoded text) against the
     * factory filter, the TimeSeriesFilter's own rules, and finally qualifiers.
     */
    private static boolean appliesToConstraintBasedFilter(final TimeSeriesGroup timeSeriesGroup,
                                                          final int timeSeriesGroupLocationIndex,
                                                          final int timeSeriesGroupParameterIndex,
                                                          final long[] filterLocationsSet,
                                                          final long[] filterParameterSet,
                                                          final TimeSeriesFilter timeSeriesFilter,
                                                          final long[] locationsFilterAndMask,
                                                          final long[] parametersFilterAndMask,
                                                          final Qualifiers qualifierSet,
                                                          final EnumSet<TimeSeriesValueType> valueTypesSet,
                                                          final EnumSet<TimeSeriesType> timeSeriesTypesSet, TimeStep timeStep, RegionConfig regionConfig) {

        if (timeSeriesGroup == null)
            return false;
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT)
            return false;
        if (!timeSeriesGroup.getValueType().isScalarOrSample())
            return false;
        if (timeSeriesGroupLocationIndex == -1)
            return false;
        if (!BinaryUtils.isBitSet(filterLocationsSet, timeSeriesGroupLocationIndex))
            return false;
        else if (locationsFilterAndMask != null && !BinaryUtils.isBitSet(locationsFilterAndMask, timeSeriesGroupLocationIndex))
            return false;
        if (timeSeriesGroupParameterIndex == -1)
            return false;
        if (!BinaryUtils.isBitSet(filterParameterSet, timeSeriesGroupParameterIndex))
            return false;
        else if (parametersFilterAndMask != null && !BinaryUtils.isBitSet(parametersFilterAndMask, timeSeriesGroupParameterIndex))
            return false;
        assert timeSeriesGroup.isSingular();

        if (!timeSeriesGroup.getValueType().isScalarOrSample())
            return false;
        if (!timeSeriesGroup.getTimeSeriesType().isExternalOrSimulated())
            return false;

        if (timeSeriesTypesSet != null && !timeSeriesTypesSet.contains(timeSeriesGroup.getTimeSeriesType()))
            return false;
        if (valueTypesSet != null && !valueTypesSet.contains(timeSeriesGroup.getValueType()))
            return false;
        if (timeStep != null && !TextUtils.equals(timeStep.getEncoded(), timeSeriesGroup.getEncodedTimeStep()))
            return false;

        if (!timeSeriesFilter.appliesToIgnoreLocationAndParameter(timeSeriesGroup, regionConfig))
            return false;

        // Qualifier rule: null means any qualifier. Qualifier.NONE means only groups without a
        // qualifier set. Otherwise the group's qualifier set must contain at least one of the
        // requested qualifiers.
        if (qualifierSet == null)
            return true;
        else if (qualifierSet == Qualifier.NONE)
            return timeSeriesGroup.getQualifierSetId() == null;
        else
            return timeSeriesGroup.getQualifierSetId() != null
                    && regionConfig.getQualifiers().getQualifierSet(timeSeriesGroup.getQualifierSetId(), true).containsAny(qualifierSet);
    }

    /**
     * Returns one bit per region location, set for the given locations at the geometry period. The
     * arrays are reused when big enough, and the result is cached by identity of locations. Sets
     * whose content depends on modifiers are never cached, so they are rebuilt on every call.
     */
    private long[] updateLocationBitSet(Locations locations) {
        // The relation check keeps this cache apart from the relation variant, which records its
        // own relation.
        if (locations == bitSetLocations && bitSetLocationRelation == LocationRelation.NONE)
            return locationsBitsSet;
        locationsBitsSet = BinaryUtils.createBitSet(regionConfig.getLocations().size(), locationsBitsSet);
        locationsBitsSetBuffer = BinaryUtils.createBitSet(regionConfig.getLocations().size(), locationsBitsSetBuffer);
        locations.addTo(geometryAndRelationPeriod, locationsBitsSet);
        bitSetLocations = locations.isModifierDependentSet() ? null : locations;
        bitSetLocationRelation = LocationRelation.NONE;

        return locationsBitsSet;
    }

    /**
     * Relation variant: it sets bits for the related locations (the keys of the map) at any time,
     * and caches by identity of locations together with the relation.
     */
    private long[] updateLocationBitSet(Map<Location, List<Location>> relatedLocations, Locations locations, LocationRelation locationRelation) {
        if (locations == bitSetLocations && bitSetLocationRelation == locationRelation)
            return locationsBitsSet;
        locationsBitsSet = BinaryUtils.createBitSet(regionConfig.getLocations().size(), locationsBitsSet);
        assert relatedLocations != null;
        for (Location relatedLocation : relatedLocations.keySet())
            relatedLocation.addTo(Period.ANY_TIME, locationsBitsSet);
        bitSetLocations = locations;
        bitSetLocationRelation = locationRelation;
        return locationsBitsSet;
    }

    /**
     * Cached by identity of parameters; a different Parameters object, even with equal content,
     * rebuilds the bit set.
     */
    private long[] updateParameterBitSet(Parameters parameters) {
        if (bitSetParameters == parameters)
            return parametersBitsSet;
        parametersBitsSet = BinaryUtils.createBitSet(regionConfig.getParameters().size(), parametersBitsSet);
        parameters.addTo(parametersBitsSet);
        bitSetParameters = parameters;

        return parametersBitsSet;
    }

    /**
     * Looks up or computes the singular group arrays in the static cache. The two size functions
     * measure the key and the value. For the group array only the array itself is sized, not the
     * groups it refers to.
     */
    private TripleBox<TimeSeriesGroup[], int[], int[]> getSingularTimeSeriesGroupsLocationAndParameterIndices() {
        return SINGULAR_TIME_SERIES_GROUPS_LOCATION_AND_PARAMETER_INDICES_CACHE.computeIfAbsent(new IdentityTripleKey(timeSeriesGroups.getIdentityKey(), timeSeriesGroups.getSingularVersion(), regionConfig.getIdentityKey()),
                TimeSeriesHeaderFactory::computeSingularTimeSeriesGroupLocationParameterIndices,
                this,
                MemorySizeUtils::sizeOf,
                tuple -> MemorySizeUtils.getShallowSizeOf(tuple.getValue0()) + MemorySizeUtils.sizeOf(tuple.getValue1()) + MemorySizeUtils.sizeOf(tuple.getValue2()));
    }

    /**
     * Builds parallel arrays from the singular groups. Index i gets the region index of group i's
     * location and parameter, or -1 when the group is null, has no parameter id, or refers to an
     * id unknown to the region config. For example, a group whose location id is not configured
     * gets location index -1 and is later rejected.
     */
    private TripleBox<TimeSeriesGroup[], int[], int[]> computeSingularTimeSeriesGroupLocationParameterIndices() {
        final RegionLocations locations = regionConfig.getLocations();
        final RegionParameters parameters = regionConfig.getParameters();

        TimeSeriesGroup[] uniqueTimeSeriesGroups = timeSeriesGroups.toSingularArray();
        int[] uniqueLocationIndices = new int[uniqueTimeSeriesGroups.length];
        int[] uniqueParameterIndices = new int[uniqueTimeSeriesGroups.length];
        for (int timeSeriesGroupIndex = 0; timeSeriesGroupIndex < uniqueTimeSeriesGroups.length; ++timeSeriesGroupIndex) {
            TimeSeriesGroup timeSeriesGroup = uniqueTimeSeriesGroups[timeSeriesGroupIndex];
            if (timeSeriesGroup == null) {
                uniqueLocationIndices[timeSeriesGroupIndex] = -1;
                uniqueParameterIndices[timeSeriesGroupIndex] = -1;
            } else {
                Location locationToVerify = locations.getByPersistentId(timeSeriesGroup.getLocationId());
                String parameterId = timeSeriesGroup.getParameterId();
                Parameter parameter = parameterId == null ? null : parameters.getByPersistentId(parameterId);

                uniqueLocationIndices[timeSeriesGroupIndex] = locationToVerify == null ? -1 : locationToVerify.getIndex();
                uniqueParameterIndices[timeSeriesGroupIndex] = parameter == null ? -1 : parameter.getIndex();
            }
        }
        return new TripleBox<>(uniqueTimeSeriesGroups, uniqueLocationIndices, uniqueParameterIndices);
    }

    /**
     * Turns the stored keys of one singular group into headers. The keys are narrowed by module
     * instances, ensemble, member or factory row ids when any of these is set. The first key
     * decides the main set; if that set cannot be built, no header is made for any key. Each
     * header gets the group with its modifier groups attached.
     */
    private <E extends Throwable> void createTimeSeriesGroupHeaders(TimeSeriesGroup uniqueTimeSeriesGroup,
                                                                    Location location,
                                                                    Location originalLocation,
                                                                    RelativePeriod relativeViewPeriod,
                                                                    LocationRelation locationRelation,
                                                                    boolean isEditable,
                                                                    FlagSourceColumn visibilityControllingFlagSourceColumn,
                                                                    TimeSeriesFilter timeSeriesFilter,
                                                                    UniqueList<TimeSeriesSet> timeSeriesSets,
                                                                    Filter filter,
                                                                    TimeSeriesKeys keys,
                                                                    Consumer<FewsTimeSeriesHeader, E> consumer,
                                                                    BooleanSupplier stopRequester) throws DataStoreException, E {
        // The keys object belongs to the caller and is reused for every group, so it is emptied
        // first.
        keys.clear();

        if (timeSeriesFilter.getEnsembleId() == null && timeSeriesFilter.getEnsembleMemberId() == null && timeSeriesFilter.getModuleInstanceDescriptors() == null && factoryFilter.rowIds == null)
            blobs.findTimeSeriesKeys(uniqueTimeSeriesGroup, keys);
        else
            blobs.findTimeSeriesKeys(uniqueTimeSeriesGroup, timeSeriesFilter.getModuleInstanceDescriptors(), timeSeriesFilter.getEnsembleId(), timeSeriesFilter.getEnsembleMemberId(), factoryFilter.rowIds, keys);
        if (keys.isEmpty())
            return;
        Period filterPeriod = overrulingPeriodPerFilter == null ? null : overrulingPeriodPerFilter.apply(filter);
        // Built from the first key's module instance and member; lastTimeSeriesSet and the shared
        // unique list let equal sets be reused.
        TimeSeriesSet mainTimeSeriesSet = TimeSeriesViewUtils.getEveryLocationTimeSeriesSet(timeSeriesSets, lastTimeSeriesSet, regionConfig, uniqueTimeSeriesGroup, keys.getModuleInstanceId(0), keys.getEnsembleMember(0), relativeViewPeriod, originalLocation, locationRelation, false, timeSeriesSetBuilder);
        if (mainTimeSeriesSet == null)
            return;
        // The modifier groups are resolved once from the main set and reused for every key of this
        // group.
        TimeSeriesGroup modifierTimeSeriesGroup = TimeSeriesViewUtils.addModifierTimeSeriesGroups(uniqueTimeSeriesGroup, mainTimeSeriesSet, location, timeSeriesGroups, timeSeriesGroupFilter);
        for (int i = 0, size = keys.size(); i < size; i++) {
            assert uniqueTimeSeriesGroup.isSingular();
            EnsembleMember ensembleMember = keys.getEnsembleMember(i);

            TimeSeriesSet timeSeriesSet;
            // Later keys may differ in module instance or member, so their set is built again.
            if (i > 0)
                timeSeriesSet = TimeSeriesViewUtils.getEveryLocationTimeSeriesSet(timeSeriesSets, lastTimeSeriesSet, regionConfig, uniqueTimeSeriesGroup, keys.getModuleInstanceId(i), keys.getEnsembleMember(i), relativeViewPeriod, originalLocation, locationRelation, false, timeSeriesSetBuilder);
            else
                timeSeriesSet = mainTimeSeriesSet;
            if (timeSeriesSet == null)
                continue;
            // Editable filters make the set editable for all task runs. Every set also gets the
            // filter's visibility-controlling flag column and validation icons period.
            if (isEditable)
                timeSeriesSet = timeSeriesSet.createForReadWriteMode(TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS);
            timeSeriesSet = timeSeriesSet.createForReadTransformation(timeSeriesSet.getReadTransformation().createForVisibilityControllingFlagSourceColumn(visibilityControllingFlagSourceColumn))
                    .createForValidationViewPeriod(filter.getValidationIconsPeriod());
            if (timeSeriesSet.isScalarOrSample())
                lastTimeSeriesSet = timeSeriesSet;
            int timeSeriesGroupsVersion = timeSeriesGroups.getSingularVersion();
            // Registers this filter on the location-independent part of the set.
            timeSeriesSet.forAnyLocation().addFilter(filter);
            ModuleInstanceDescriptors moduleInstances = timeSeriesSet.getModuleInstanceDescriptors();
            // Only the first module instance of the set is used for the header.
            ModuleInstanceDescriptor moduleInstance = moduleInstances == ModuleInstanceDescriptor.NONE ? ModuleInstanceDescriptor.NONE : (ModuleInstanceDescriptor) moduleInstances.get(0);

            // Only simulated series get the current module run for that instance and member; all
            // others get NONE.
            FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(timeSeriesSet,
                    location,
                    originalLocation,
                    getDefaultExternalForecastTime(timeSeriesSet, location, modifierTimeSeriesGroup, moduleInstance, ensembleMember, getDisapprovedExternalForecastTimes(timeSeriesSet, location)),
                    moduleInstance,
                    timeSeriesSet.getTimeSeriesType().isSimulated() ? getCurrentModuleRunDescriptor(moduleInstance, ensembleMember.asList()) : ModuleRunDescriptor.NONE,
                    ensembleMember,
                    filterPeriod,
                    null,
                    null,
                    null,
                    modifierTimeSeriesGroup,
                    timeSeriesGroupsVersion);
            if (header != null) {
                consumer.accept(header);
                if (stopRequester.getAsBoolean())
                    return;
            }
        }
    }

    /**
     * Re-creates headers from saved infos, one per module instance found for each info, and stops
     * on request. Each info's own set, location, member, last external forecast time and view
     * period are reused.
     */
    void createTimeSeriesHeaders(TimeSeriesInfos infos,
                                 Consumer<FewsTimeSeriesHeader, DataStoreException> consumer,
                                 BooleanSupplier stopRequester) throws DataStoreException {
        Arguments.require.notNull(infos);

        reset();

        FactoryFilter filter = factoryFilter;

        for (int infosIndex = 0, size = infos.size(); infosIndex < size; infosIndex++) {
            TimeSeriesInfo info = infos.get(infosIndex);
            int timeSeriesGroupsVersion = timeSeriesGroups.getSingularVersion();
            TimeSeriesGroup timeSeriesGroup = TimeSeriesViewUtils.resolveTimeSeriesGroups(
                    info.getTimeSeriesSet().toTimeSeriesSet(info.getLocation()),
                    info.getLocation(),
                    info.getEnsembleMember() != EnsembleMember.MAIN,
                    timeSeriesGroups,
                    timeSeriesGroupFilter);

            {
                ModuleInstanceDescriptors moduleInstanceDescriptors = getModuleInstanceDescriptors(info.getTimeSeriesSet(), timeSeriesGroup, info.getEnsembleMember());
                if (moduleInstanceDescriptors == ModuleInstanceDescriptor.NONE) {
                    createTimeSeriesHeader(consumer, filter, info, timeSeriesGroupsVersion, timeSeriesGroup, ModuleInstanceDescriptor.NONE);
                    if (stopRequester.getAsBoolean())
                        return;
                } else {
                    for (int i = 0, size1 = moduleInstanceDescriptors.size(); i < size1; ++i) {
                        createTimeSeriesHeader(consumer, filter, info, timeSeriesGroupsVersion, timeSeriesGroup, moduleInstanceDescriptors.get(i));
                        if (stopRequester.getAsBoolean())
                            return;
                    }
                }
            }
        }
    }

    /**
     * Builds and passes on one header for an info. In ADDED_BY_SPECIFIC_TASK_RUN mode, the info's
     * single system activity descriptor replaces the computed one when it is set. A saved start
     * time other than Long.MIN_VALUE replaces the view period with the info's start and end.
     */
    private void createTimeSeriesHeader(Consumer<FewsTimeSeriesHeader, DataStoreException> consumer, FactoryFilter filter, TimeSeriesInfo info, int timeSeriesGroupsVersion, TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor moduleInstanceDescriptor) throws DataStoreException {
        if (!filter.contains(moduleInstanceDescriptor))
            return;
        ModuleRunDescriptor moduleRunDescriptor = getActiveModuleRunDescriptor(info, moduleInstanceDescriptor);

        FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(
                info.getTimeSeriesSet().toTimeSeriesSet(info.getLocation()),
                info.getLocation(),
                info.getOriginalLocation(),
                info.getLastExternalForecastTime(),
                moduleInstanceDescriptor,
                moduleRunDescriptor,
                info.getEnsembleMember(),
                info.getViewPeriod(),
                null,
                null,
                null,
                timeSeriesGroup,
                timeSeriesGroupsVersion);

        if (header == null)
            return; // not found

        if (viewMode == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN && info.getSingleSystemActivityDescriptor() != SystemActivityDescriptor.NONE) {
            header = header.createCopyNewSingleSystemActivityDescriptor(info.getSingleSystemActivityDescriptor());
        }

        if (info.getStartTime() != Long.MIN_VALUE) {
            header = header.createCopyNewViewPeriod(new Period(info.getStartTime(), info.getEndTime()));
        }
        consumer.accept(header);
    }

    /**
     * Re-creates one header for an info and returns null when it cannot be matched. That happens
     * with no module instances, with more than one module instance and no saved filter result,
     * with a saved result whose found descriptors differ from the current ones, or when a check
     * drops the header.
     */
    FewsTimeSeriesHeader createTimeSeriesHeader(final TimeSeriesInfo pInfo) throws DataStoreException {
        Arguments.require.notNull(pInfo);

        reset();

        final int timeSeriesGroupsVersion = timeSeriesGroups.getSingularVersion();
        TimeSeriesSet timeSeriesSet = pInfo.getTimeSeriesSet().toTimeSeriesSet(pInfo.getLocation());
        TimeSeriesGroup timeSeriesGroup = TimeSeriesViewUtils.resolveTimeSeriesGroups(
                timeSeriesSet,
                pInfo.getLocation(),
                pInfo.getEnsembleMember() != EnsembleMember.MAIN,
                timeSeriesGroups,
                timeSeriesGroupFilter);

        {
            FilterModuleInstanceSetResult filterModuleInstanceSetResult = pInfo.getFilterModuleInstanceSetResult();
            ModuleInstanceDescriptors moduleInstanceDescriptors = getModuleInstanceDescriptors(pInfo.getTimeSeriesSet(), timeSeriesGroup, pInfo.getEnsembleMember());
            if (moduleInstanceDescriptors == null)
                return null;

            ModuleInstanceDescriptor moduleInstanceDescriptor;
            if (filterModuleInstanceSetResult == null) {
                // Without a saved choice, more than one module instance is ambiguous, so nothing
                // is returned.
                if (moduleInstanceDescriptors.size() > 1)
                    return null;
                moduleInstanceDescriptor = (ModuleInstanceDescriptor) moduleInstanceDescriptors;
            } else {
                // A saved result applies only while the found module instances are still equal to
                // the current ones; its chosen module instance is then used.
                if (!filterModuleInstanceSetResult.getFoundModuleInstanceDescriptors().equals(moduleInstanceDescriptors))
                    return null;
                moduleInstanceDescriptor = filterModuleInstanceSetResult.getModuleInstanceDescriptor();
            }

            ModuleRunDescriptor moduleRunDescriptor = getActiveModuleRunDescriptor(pInfo, moduleInstanceDescriptor);
            long externalForecastTime = getUpdatedExternalForecastTime(pInfo, timeSeriesSet, timeSeriesGroup, moduleInstanceDescriptor);

            FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(timeSeriesSet,
                    pInfo.getLocation(),
                    pInfo.getOriginalLocation(),
                    externalForecastTime,
                    moduleInstanceDescriptor,
                    moduleRunDescriptor,
                    pInfo.getEnsembleMember(),
                    pInfo.getViewPeriod(),
                    null,
                    null,
                    null,
                    timeSeriesGroup,
                    timeSeriesGroupsVersion);

            if (header == null)
                return null; // not found

            // In ADDED_BY_SPECIFIC_TASK_RUN mode, or when the info has no single system activity
            // descriptor, the header keeps the descriptor computed for it. Otherwise the info's
            // descriptor is copied in.
            if (viewMode == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN)
                return header;

            if (pInfo.getSingleSystemActivityDescriptor() == SystemActivityDescriptor.NONE)
                return header;
            return header.createCopyNewSingleSystemActivityDescriptor(pInfo.getSingleSystemActivityDescriptor());
        }
    }

    /**
     * Returns Long.MIN_VALUE for series without an external forecast time. In search mode the
     * info's saved time is kept; otherwise the latest time is looked up again, skipping
     * disapproved ones.
     */
    private long getUpdatedExternalForecastTime(final TimeSeriesInfo pInfo, final TimeSeriesSet viewSeries, final TimeSeriesGroup pAddedTimeSeriesGroup, final ModuleInstanceDescriptor pFilterModuleInstanceDescriptor) throws DataStoreException {
        if (!viewSeries.getTimeSeriesType().hasExternalForecastTime())
            return Long.MIN_VALUE;

        if (forecastSearchPeriods.length != 0 || forecastSearchCountPerSearchPeriod != 0 || selectedExternalForecastTimes != null)  // search mode?
            return pInfo.getLastExternalForecastTime();

        TimeSet disapprovedExternalForecastTimes = getDisapprovedExternalForecastTimes(viewSeries, pInfo.getLocation());
        return getDefaultExternalForecastTime(viewSeries, pInfo.getLocation(), pAddedTimeSeriesGroup, pFilterModuleInstanceDescriptor, pInfo.getEnsembleMember(), disapprovedExternalForecastTimes);
    }

    /**
     * Non-simulated series have no module run. An inactive info keeps its saved run. An active
     * info with a module instance gets the current run for that instance and member.
     */
    private ModuleRunDescriptor getActiveModuleRunDescriptor(final TimeSeriesInfo pInfo, final ModuleInstanceDescriptor pFilterModuleInstanceDescriptor) {
        if (!pInfo.getTimeSeriesType().isSimulated())
            return ModuleRunDescriptor.NONE;

        if (!pInfo.isActive())
            return pInfo.getModuleRunDescriptor(); // if it was not active then it must be this one

        if (pFilterModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) // not forecast
            return ModuleRunDescriptor.NONE;
        return getCurrentModuleRunDescriptor(pFilterModuleInstanceDescriptor, pInfo.getEnsembleMember().asList());
    }

    /**
     * Creates headers for each set in turn, without a filter period or deduplication set, and
     * stops on request.
     */
    void createTimeSeriesHeaders(TimeSeriesSets timeSeriesSets,
                                 Consumer<FewsTimeSeriesHeader, DataStoreException> consumer,
                                 BooleanSupplier stopRequester) throws DataStoreException {
        Arguments.require.notNull(timeSeriesSets);

        reset();

        for (int i = 0, size = timeSeriesSets.size(); i < size; i++) {
            privateCreateTimeSeriesHeaders(timeSeriesSets.get(i), null, consumer, null, stopRequester);
            if (stopRequester.getAsBoolean())
                return;
        }
    }

    /**
     * Single-set variant of the method above, with the same reset and defaults.
     */
    void createTimeSeriesHeaders(TimeSeriesSet timeSeriesSet,
                                 Consumer<FewsTimeSeriesHeader, DataStoreException> consumer,
                                 BooleanSupplier stopRequester) throws DataStoreException {
        Arguments.require.notNull(timeSeriesSet);

        reset();

        privateCreateTimeSeriesHeaders(timeSeriesSet, null, consumer, null, stopRequester);
    }

    /**
     * Builds one header per stored singular group of the given value type whose location is known
     * and, unless all locations are accepted, in availableLocations. A modifier group is skipped
     * when the matching non-modifier group exists, because that group gets the modifiers attached
     * below. A modifier group without such a partner is used itself.
     */
    private void createAvailableRatingCurveOrLookupHeaders(boolean acceptAllLocations, Locations availableLocations, FewsTimeSeriesHeaders headers, TimeSeriesValueType timeSeriesValueType) throws DataStoreException {
        reset();

        int timeSeriesGroupsVersion = timeSeriesGroups.getSingularVersion();
        TimeSeriesGroup[] timeSeriesGroups = getSingularTimeSeriesGroupsLocationAndParameterIndices().getValue0();
        for (int i = 0; i < timeSeriesGroups.length; i++) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[i];
            if (timeSeriesGroup == null)
                continue;
            assert timeSeriesGroup.isSingular();
            if (timeSeriesGroup.getValueType() != timeSeriesValueType)
                continue;
            if (timeSeriesGroup.isModifier()) {
                // timeSeriesGroupFilter is a reused scratch filter: it takes the group's
                // attributes, drops the modifier mark and looks up the plain group.
                timeSeriesGroupFilter.apply(timeSeriesGroup);
                timeSeriesGroupFilter.setModifier(false);
                if (this.timeSeriesGroups.get(timeSeriesGroupFilter) != null)
                    continue;
            }
            // A location-level set is built from the group; groups that do not map to a configured
            // set are skipped.
            TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, null, EnsembleMember.MAIN, -1, regionConfig, RelativePeriod.NEVER, false, false, timeSeriesSetBuilder);
            if (timeSeriesSet == null) {
                continue;
            }
            Location location = regionConfig.getLocations().getByPersistentId(timeSeriesGroup.getLocationId());
            if (location == null || !acceptAllLocations && !availableLocations.contains(location))
                continue;

            TimeSeriesGroup modifiedTimeSeriesGroup = timeSeriesGroup.isModifier() ? timeSeriesGroup : TimeSeriesViewUtils.addModifierTimeSeriesGroups(timeSeriesGroup, timeSeriesSet, location, this.timeSeriesGroups, timeSeriesGroupFilter);
            FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(timeSeriesSet,
                    location,
                    location,
                    Long.MIN_VALUE,
                    ModuleInstanceDescriptor.NONE,
                    ModuleRunDescriptor.NONE,
                    EnsembleMember.MAIN,
                    null,
                    null,
                    null,
                    null,
                    modifiedTimeSeriesGroup,
                    timeSeriesGroupsVersion);
            if (header != null) {
                headers.add(header);
            }
        }
    }

    /**
     * Covers all stored groups of the value type regardless of location; Location.NONE is then
     * never consulted.
     */
    void createAvailableRatingCurveOrLookupHeaders(FewsTimeSeriesHeaders headers, TimeSeriesValueType timeSeriesValueType) throws DataStoreException {
        createAvailableRatingCurveOrLookupHeaders(true, Location.NONE, headers, timeSeriesValueType);
    }

    /**
     * Lookup tables, restricted to the given locations.
     */
    void createAvailableLookupTableHeaders(Locations locations, FewsTimeSeriesHeaders headers) throws DataStoreException {
        createAvailableRatingCurveOrLookupHeaders(false, locations, headers, TimeSeriesValueType.LOOKUP_TABLE);
    }

    /**
     * For each distinct location, adds an unqualified rating curve header. When
     * onlyWithQualifiedHeaders is set, it also adds one header per stored rating curve qualifier
     * set that resolves to a stored group. In that case the unqualified header must resolve to a
     * group as well.
     */
    void createReadRatingCurvesHeaders(Locations locations, FewsTimeSeriesHeaders headers, boolean onlyWithQualifiedHeaders) throws DataStoreException {
        reset();

        headers.ensureCapacity(headers.size() + locations.size());
        // Without onlyWithQualifiedHeaders, the qualifier loop below has nothing to iterate.
        CharSequence[] qualifierIds = onlyWithQualifiedHeaders ? timeSeriesGroups.getRatingCurveQualifiersIds() : Clasz.charSequences.emptyArray();

        // Tracks the location indices already seen, so a location listed twice produces its
        // headers once.
        IntSet locationsNoQualifier = new IntSet();

        for (int i = 0, size = locations.size(); i < size; i++) {
            Location location = locations.get(i);
            if (locationsNoQualifier.add(location.getIndex())) {
                FewsTimeSeriesHeader header = createReadRatingCurveHeader(location, QualifierSet.NONE);
                if (header != null && (!onlyWithQualifiedHeaders || header.getResolvedTimeSeriesGroups() != null))
                    headers.add(header);

                for (CharSequence qualifierId : qualifierIds) {
                    QualifierSet qualifierSet = regionConfig.getQualifiers().getQualifierSet(qualifierId, false);
                    // Qualifier ids unknown to the region config are skipped.
                    if (qualifierSet == null)
                        continue;
                    FewsTimeSeriesHeader specificQualifierHeader = createReadRatingCurveHeader(location, qualifierSet);
                    if (specificQualifierHeader != null && specificQualifierHeader.getResolvedTimeSeriesGroups() != null)
                        headers.add(specificQualifierHeader);
                }
            }
        }
    }

    /**
     * Builds the in-memory rating curve set for the location and qualifier set, and returns its
     * header without external forecast time, module instance, run or ensemble. The resolved group
     * may be null, which the caller tests.
     */
    private FewsTimeSeriesHeader createReadRatingCurveHeader(Location location, QualifierSet qualifierSet) throws DataStoreException {
        TimeSeriesSet timeSeriesSet = getReadRatingCurveTimeSeriesSet(location, qualifierSet, timeSeriesSetBuilder);

        assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE;

        int timeSeriesGroupsVersion = timeSeriesGroups.getSingularVersion();
        TimeSeriesGroup timeSeriesGroup = TimeSeriesViewUtils.resolveTimeSeriesGroups(timeSeriesSet, location, false, timeSeriesGroups, timeSeriesGroupFilter);
        return privateCreateTimeSeriesHeader(timeSeriesSet,
                location,
                location,
                Long.MIN_VALUE,
                ModuleInstanceDescriptor.NONE,
                ModuleRunDescriptor.NONE,
                EnsembleMember.MAIN,
                null,
                null,
                null,
                null,
                timeSeriesGroup,
                timeSeriesGroupsVersion);
    }

    /**
     * Passes the rating curve header for one location and qualifier set to the consumer through
     * the single-location entry point.
     */
    void createReadRatingCurvesHeader(Location location,
                                      QualifierSet qualifierSet,
                                      Consumer<FewsTimeSeriesHeader, DataStoreException> consumer) throws DataStoreException {
        reset();

        createTimeSeriesHeader(getReadRatingCurveTimeSeriesSet(location, qualifierSet, timeSeriesSetBuilder), consumer);
    }

    /**
     * Same as the rating curve case, for a lookup table defined by its chainage and flow
     * parameters.
     */
    void createReadLookupTableHeader(Location location, Parameter chainage, Parameter flow, QualifierSet qualifierSet, FewsTimeSeriesHeaders headers) throws DataStoreException {
        reset();

        TimeSeriesSet timeSeriesSet = getLookupTableTimeSeriesSet(location, chainage, flow, qualifierSet, timeSeriesSetBuilder);
        createTimeSeriesHeader(timeSeriesSet, headers::add);
    }

    /**
     * Builds an in-memory set describing the stored rating curves of one location. The set is
     * external historical, with no module instance and no parameter, an irregular time step, only
     * the main ensemble member and ADD_ORIGINALS mode.
     */
    public static TimeSeriesSet getReadRatingCurveTimeSeriesSet(Location location, QualifierSet qualifierSet,
                                                                TimeSeriesSet.Builder timeSeriesSetBuilder) {
        TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
        return new TimeSeriesSet("",
                ModuleInstanceDescriptor.NONE,
                TimeSeriesValueType.RATING_CURVE,
                Parameter.NONE,
                Parameter.NONE,
                qualifierSet,
                LocationRelation.NONE,
                location,
                timeSeriesType,
                IrregularTimeStep.INSTANCE,
                RelativePeriod.NEVER,
                TimeSpan.NONE,
                RelativePeriod.ZERO_TO_ZERO,
                0,
                RelativePeriod.NEVER,
                RelativePeriod.TO_ZERO,
                null,
                IrregularTimeStep.INSTANCE,
                TimeSeriesReadWriteMode.ADD_ORIGINALS,
                315360000000L, // 3650 days
                TimeSeriesSet.getDefaultSyncLevel(timeSeriesType), ReadTransformation.NONE,
                EnsembleSelection.ONLY_MAIN,
                -1, timeSeriesSetBuilder
        );
    }

    /**
     * Same shape as the rating curve set, with value type LOOKUP_TABLE, flow in the parameter
     * position and chainage in the second parameter position.
     */
    public static TimeSeriesSet getLookupTableTimeSeriesSet(Location location, Parameter chainage, Parameter flow,
                                                            QualifierSet qualifierSet, TimeSeriesSet.Builder timeSeriesSetBuilder) {
        TimeSeriesType timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
        return new TimeSeriesSet("",
                ModuleInstanceDescriptor.NONE,
                TimeSeriesValueType.LOOKUP_TABLE,
                flow,
                chainage,
                qualifierSet,
                LocationRelation.NONE,
                location,
                timeSeriesType,
                IrregularTimeStep.INSTANCE,
                RelativePeriod.NEVER,
                TimeSpan.NONE,
                RelativePeriod.ZERO_TO_ZERO,
                0,
                RelativePeriod.NEVER,
                RelativePeriod.TO_ZERO,
                null,
                IrregularTimeStep.INSTANCE,
                TimeSeriesReadWriteMode.ADD_ORIGINALS,
                315360000000L, // 3650 days
                TimeSeriesSet.getDefaultSyncLevel(timeSeriesType),
                ReadTransformation.NONE,
                EnsembleSelection.ONLY_MAIN,
                -1, timeSeriesSetBuilder
        );
    }

    /**
     * Creates headers for one location pair of a set. The ensemble is resolved from the set,
     * optionally cut to its first member when the set has no defined period, extended with archive
     * members, then narrowed by the factory filter and task properties. A single member outside
     * search mode streams headers directly. Search mode or a filter module instance set collects
     * the headers of all members and emits them sorted; other multi-member ensembles stream member
     * by member.
     */
    private <E extends Throwable> void privateCreateTimeSeriesHeaders(final TimeSeriesSet viewSeries,
                                                                      final Location location,
                                                                      final Location originalLocation,
                                                                      final Period pFilterPeriod,
                                                                      final Consumer<FewsTimeSeriesHeader, E> consumer,
                                                                      final BooleanSupplier stopRequester) throws DataStoreException, E {
        assert viewSeries != null;
        assert location != null;
        assert viewSeries.isOnTheFlyLongitudinalProfile() || viewSeries.getOriginalLocations(Period.ANY_TIME).contains(originalLocation);
        assert viewSeries.isOnTheFlyLongitudinalProfile() || viewSeries.getLocationRelation() == LocationRelation.NONE || !originalLocation.isRelationConstant(viewSeries.getLocationRelation(), Period.ANY_TIME) || LocationUtils.contains(originalLocation.getRelatedLocations(originalLocation.getVisibilityPeriod().getEndTime()).getAll(viewSeries.getLocationRelation()), location);
        Ensemble ensemble = TimeSeriesViewUtils.getEnsemble(viewSeries.forAnyLocation(), defaultEnsemble, blobs, runningTaskRunDescriptor, blobs.getEnsembles());
        if (reduceEnsemblesWithoutRelativeViewPeriodToOneMember && ensemble.size() > 1) {
            if (!(viewSeries.isPeriodDefined())) {
                ensemble = ensemble.get(0).asList();
            }
        }

        // Archive members are added before filtering, so the factory filter applies to them too.
        ensemble = addEnsembleMembersFromArchive(viewSeries, location, ensemble);

        ensemble = filterEnsemble(ensemble);

        // A null from filterEnsemble means the ensemble id or every member was filtered out.
        if (ensemble == null)
            return;

        final int timeSeriesGroupsVersion = timeSeriesGroups.getSingularVersion();
        // Resolved once for all members; ensemble data is requested unless the ensemble is
        // ONLY_MAIN.
        TimeSeriesGroup filterTimeSeriesGroup = TimeSeriesViewUtils.resolveTimeSeriesGroups(viewSeries, location, ensemble != Ensemble.ONLY_MAIN, timeSeriesGroups, timeSeriesGroupFilter);
        // Search mode here needs a forecast series with selected external times or search periods;
        // a search count alone does not trigger the sorted path.
        boolean useSearchMode = viewSeries.getTimeSeriesType().isForecast() && (selectedExternalForecastTimes != null || forecastSearchPeriods.length > 0);
        if (ensemble.size() == 1 && !useSearchMode)
            privateCreateSingleEnsembleMemberHeaders(viewSeries, location, originalLocation, ensemble.get(0), pFilterPeriod, filterTimeSeriesGroup, timeSeriesGroupsVersion, consumer, stopRequester);
        else if (useSearchMode || viewSeries.forAnyLocation().isFilterModuleInstanceSet()) {
            ArrayBuilder<FewsTimeSeriesHeader> builder = FewsTimeSeriesHeader.clasz.newArrayBuilder();
            for (int i = 0, size = ensemble.size(); i < size; i++) {
                EnsembleMember ensembleMember = ensemble.get(i);
                privateCreateSingleEnsembleMemberHeaders(viewSeries, location, originalLocation, ensembleMember, pFilterPeriod, filterTimeSeriesGroup, timeSeriesGroupsVersion, builder::add, stopRequester);
                if (stopRequester.getAsBoolean())
                    return;
            }

            // timeSeries in sorted order. Begin with newest and end with oldest forecast
            FewsTimeSeriesHeader[] sortedHeaders = builder.build();
            // Sorted so the newest task run and the newest external forecast time come first
            // across all members.
            Arrays.sort(sortedHeaders, TimeSeriesHeaderFactory::groupEnsemblesComparator);
            for (FewsTimeSeriesHeader sortedHeader : sortedHeaders) {
                consumer.accept(sortedHeader);
                if (stopRequester.getAsBoolean())
                    return;
            }
        } else
            for (int i = 0, size = ensemble.size(); i < size; i++) {
                privateCreateSingleEnsembleMemberHeaders(viewSeries, location, originalLocation, ensemble.get(i), pFilterPeriod, filterTimeSeriesGroup, timeSeriesGroupsVersion, consumer, stopRequester);
                if (stopRequester.getAsBoolean())
                    return;
            }
    }

    /**
     * Orders by task run from new to old, then by external forecast time descending, then by
     * module instance index, then by member. For example, two headers of the same run with
     * forecast times 06:00 and 00:00 sort with 06:00 first, because second is compared with first.
     */
    private static int groupEnsemblesComparator(FewsTimeSeriesHeader first, FewsTimeSeriesHeader second) { // order ensemble headers by taskrun, externalForecastTime, moduleInstanceDescriptor, ensembleMember
        int result = TaskRunDescriptor.newToOldComparator(first.getTaskRunDescriptor(), second.getTaskRunDescriptor());
        if (result != 0)
            return result;

        result = Long.compare(second.getExternalForecastTime(), first.getExternalForecastTime());
        if (result != 0)
            return result;

        result = Long.compare(first.getModuleInstanceDescriptor().getIndex(), second.getModuleInstanceDescriptor().getIndex());
        if (result != 0)
            return result;

        return first.getEnsembleMember().compareTo(second.getEnsembleMember());
    }

    /**
     * Adds ensemble members known only to the external archive or NetCDF storage. This happens
     * only when an integration hook exists, downloads are enabled, search periods are set, and the
     * series is a non-historical forecast ensemble. New members are merged into an ensemble
     * registered with the blobs, and the ensemble is then resolved again.
     */
    private Ensemble addEnsembleMembersFromArchive(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) {
        if (blobs.getExternalDataIntegrationHook() == null) {
            return ensemble;
        }

        if (externalDataIntegrationMode == TimeSeriesView.ExternalDataDownloadMode.NO_DOWNLOAD) {
            return ensemble;
        }

        if (forecastSearchPeriods.length == 0) {
            return ensemble;
        }

        if (ensemble == Ensemble.ONLY_MAIN) {
            return ensemble;
        }

        if (timeSeriesSet.getTimeSeriesType().isHistorical()) {
            return ensemble;
        }

        if (!timeSeriesSet.getTimeSeriesType().isForecast()) {
            return ensemble;
        }

        Set<String> membersToAddIds = getEnsembleMembersFromArchiveOrNetcdfStorage(timeSeriesSet, location, ensemble);

        Set<EnsembleMember> membersToAdd = new HashSet<>();
        for (String memberId : membersToAddIds) {
            EnsembleMember newEnsembleMember = new EnsembleMember(ensemble.getEnsembleId(), memberId);
            if (ensemble.contains(newEnsembleMember)) {
                continue;
            }
            membersToAdd.add(newEnsembleMember);
        }
        if (membersToAdd.isEmpty()) {
            return ensemble;
        }

        // Existing members are kept unless the ensemble is a single member with id "0". For
        // example, {1, 2} plus found {3} gives {1, 2, 3}, while {0} plus found {3, 5} gives {3,
        // 5}.
        if (ensemble.size() > 1 || ensemble.size() == 1 && !ensemble.get(0).getId().equals("0")) {
            for (int i = 0; i < ensemble.size(); i++) {
                membersToAdd.add(ensemble.get(i));
            }
        }

        // addIfAbsent leaves an already registered ensemble in place, so the lookup below may
        // return that one instead.
        blobs.getEnsembles().addIfAbsent(new Ensemble(ensemble.getEnsembleId(), membersToAdd.toArray(new EnsembleMember[membersToAdd.size()])));

        return TimeSeriesViewUtils.getEnsemble(timeSeriesSet.forAnyLocation(), defaultEnsemble, blobs, runningTaskRunDescriptor, blobs.getEnsembles());
    }

    /**
     * Collects member ids from the archive over all search periods. NetCDF storage is asked only
     * when the archive returns none for every period.
     */
    private Set<String> getEnsembleMembersFromArchiveOrNetcdfStorage(TimeSeriesSet timeSeriesSet, Location location, Ensemble ensemble) {
        Set<String> membersIds = new HashSet<>();
        for (Period forecastSearchPeriod : forecastSearchPeriods) {
            Set<String> membersIdsArchive = blobs.getExternalDataIntegrationHook().getEnsembleMembersExternalForecastsFromArchive(timeSeriesSet, location, ensemble, forecastSearchPeriod, forecastSearchCountPerSearchPeriod);
            membersIds.addAll(membersIdsArchive);
        }

        if (!membersIds.isEmpty()) {
            return membersIds;
        }

        for (Period forecastSearchPeriod : forecastSearchPeriods) {
            Set<String> membersIdsNetcdf = blobs.getExternalDataIntegrationHook().getEnsembleMembersExternalForecastsFromNetcdfStorage(timeSeriesSet, location, ensemble, forecastSearchPeriod, forecastSearchCountPerSearchPeriod);
            membersIds.addAll(membersIdsNetcdf);
        }

        return membersIds;
    }

    /**
     * Resolves the module instances for one member and builds headers per instance. A null result
     * means there is nothing to build, and NONE gives one pass without a module instance.
     */
    private <E extends Throwable> void privateCreateSingleEnsembleMemberHeaders(final TimeSeriesSet timeSeriesSet,
                                                                                final Location retrievedLocation,
                                                                                final Location originalLocation,
                                                                                final EnsembleMember ensembleMember,
                                                                                final Period pFilterPeriod,
                                                                                final TimeSeriesGroup pAddedTimeSeriesGroup,
                                                                                final int timeSeriesGroupsVersion,
                                                                                final Consumer<FewsTimeSeriesHeader, E> consumer,
                                                                                final BooleanSupplier stopRequester) throws DataStoreException, E {
        ModuleInstanceDescriptors filterModuleInstanceDescriptors = getModuleInstanceDescriptors(timeSeriesSet.forAnyLocation(), pAddedTimeSeriesGroup, ensembleMember);
        if (filterModuleInstanceDescriptors == null)
            return;
        if (filterModuleInstanceDescriptors == ModuleInstanceDescriptor.NONE) {
            privateCreateSingleEnsembleMemberHeaders(timeSeriesSet, retrievedLocation, originalLocation, ensembleMember, pFilterPeriod, pAddedTimeSeriesGroup, timeSeriesGroupsVersion, consumer, stopRequester, ModuleInstanceDescriptor.NONE, ModuleInstanceDescriptor.NONE);
        } else {
            for (int i = 0, descriptorsSize = filterModuleInstanceDescriptors.size(); i < descriptorsSize; i++) {
                privateCreateSingleEnsembleMemberHeaders(timeSeriesSet, retrievedLocation, originalLocation, ensembleMember, pFilterPeriod, pAddedTimeSeriesGroup, timeSeriesGroupsVersion, consumer, stopRequester, filterModuleInstanceDescriptors.get(i), filterModuleInstanceDescriptors);

                if (stopRequester.getAsBoolean())
                    return;
            }
        }
    }

    /**
     * Only sets with a filter module instance set record which descriptor was chosen out of which
     * found descriptors; createTimeSeriesHeader(TimeSeriesInfo) later uses this record to rematch.
     */
    private FilterModuleInstanceSetResult getFilterModuleInstanceSetResult(final TimeSeriesSet viewSeries, final ModuleInstanceDescriptor filterModuleInstanceDescriptor, final ModuleInstanceDescriptors foundModuleInstanceDescriptors) {
        if (!viewSeries.forAnyLocation().isFilterModuleInstanceSet())
            return null;
        FilterModuleInstanceSetResult key = new FilterModuleInstanceSetResult(filterModuleInstanceDescriptor, foundModuleInstanceDescriptors);
        return uniqueFilterModuleInstanceSetResults.intern(key);
    }

    /**
     * Builds headers for one member and module instance. Series without an external forecast time
     * get one pass with Long.MIN_VALUE. Other series get one pass per searched external forecast
     * time, newest first, each crossed with every module run descriptor.
     */
    private <E extends Throwable> void privateCreateSingleEnsembleMemberHeaders(final TimeSeriesSet viewSeries, final Location location, final Location originalLocation, final EnsembleMember ensembleMember, final Period pFilterPeriod, final TimeSeriesGroup pAddedTimeSeriesGroup, final int timeSeriesGroupsVersion, final Consumer<FewsTimeSeriesHeader, E> consumer, BooleanSupplier stopRequested, final ModuleInstanceDescriptor moduleInstanceDescriptor, final ModuleInstanceDescriptors foundModuleInstanceDescriptors) throws DataStoreException, E {
        ModuleRunDescriptor[] moduleRunDescriptors = getModuleRunDescriptors(viewSeries, location, moduleInstanceDescriptor, ensembleMember, pAddedTimeSeriesGroup);

        if (!factoryFilter.contains(moduleInstanceDescriptor))
            return;

        if (!viewSeries.getTimeSeriesType().hasExternalForecastTime()) {
            createForModuleRunDescriptors(viewSeries, location, originalLocation, ensembleMember, pFilterPeriod, pAddedTimeSeriesGroup, timeSeriesGroupsVersion, consumer, moduleInstanceDescriptor, foundModuleInstanceDescriptors, moduleRunDescriptors, null, null, null, Long.MIN_VALUE, stopRequested);
            return;
        }

        TimeSet externalForecastTimes = new TimeSet();
        TimeSet oldestDisapprovedTimes = new TimeSet();
        TimeSet timesFromArchive = new TimeSet();
        TimeSet timesFromNetcdfStorage = new TimeSet();
        // Fills four sets: the times to show, the oldest disapproved time when it is shown because
        // nothing else is visible, and the times found in the archive and in NetCDF storage.
        searchExternalForecastTimes(viewSeries, pAddedTimeSeriesGroup, moduleInstanceDescriptor, ensembleMember, location, externalForecastTimes, oldestDisapprovedTimes, timesFromArchive, timesFromNetcdfStorage);
        // newest external forecast time first
        for (long externalForecastTime : externalForecastTimes.toReverseSortedArray()) {
            createForModuleRunDescriptors(viewSeries, location, originalLocation, ensembleMember, pFilterPeriod, pAddedTimeSeriesGroup, timeSeriesGroupsVersion, consumer, moduleInstanceDescriptor, foundModuleInstanceDescriptors, moduleRunDescriptors, oldestDisapprovedTimes, timesFromArchive, timesFromNetcdfStorage, externalForecastTime, stopRequested);
        }
    }

    /**
     * Makes one header per module run descriptor for one external forecast time, and records the
     * filter module instance result on each before passing it on. The three time sets become flag
     * bits: 4 when the time is in oldestDisapprovedTimes, 8 when it is in timesFromArchive, and
     * 0x10 when it is in timesFromNetcdfStorage.
     */
    private <E extends Throwable> void createForModuleRunDescriptors(TimeSeriesSet viewSeries,
                                                                     Location location,
                                                                     Location originalLocation,
                                                                     EnsembleMember ensembleMember,
                                                                     Period pFilterPeriod,
                                                                     TimeSeriesGroup pAddedTimeSeriesGroup,
                                                                     int timeSeriesGroupsVersion,
                                                                     Consumer<FewsTimeSeriesHeader, E> consumer,
                                                                     ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                                     ModuleInstanceDescriptors foundModuleInstanceDescriptors,
                                                                     ModuleRunDescriptor[] moduleRunDescriptors,
                                                                     TimeSet oldestDisapprovedTimes,
                                                                     TimeSet timesFromArchive,
                                                                     TimeSet timesFromNetcdfStorage,
                                                                     long externalForecastTime,
                                                                     BooleanSupplier stopRequested) throws DataStoreException, E {
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
            FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(viewSeries,
                    location,
                    originalLocation,
                    externalForecastTime,
                    moduleInstanceDescriptor,
                    moduleRunDescriptor,
                    ensembleMember,
                    pFilterPeriod,
                    oldestDisapprovedTimes,
                    timesFromArchive,
                    timesFromNetcdfStorage,
                    pAddedTimeSeriesGroup,
                    timeSeriesGroupsVersion);
            if (header == null)
                continue;

            header.setFilterModuleInstanceSetResult(getFilterModuleInstanceSetResult(viewSeries, moduleInstanceDescriptor, foundModuleInstanceDescriptors));
            consumer.accept(header);
            if (stopRequested.getAsBoolean())
                return;
        }
    }

    /**
     * Applies the factory filter's ensemble and member ids and the running task's member
     * selection. It returns null when the ensemble id is excluded or no member remains, the same
     * ensemble when all members remain, and otherwise a new ensemble in member order. For example,
     * members 1 to 5 with only 2 and 4 allowed give a new two-member ensemble.
     */
    private Ensemble filterEnsemble(Ensemble ensemble) {
        FactoryFilter filter = factoryFilter;
        if (!filter.containsEnsembleId(ensemble.getEnsembleId()))
            return null;
        if (ensemble == Ensemble.ONLY_MAIN)
            return Ensemble.ONLY_MAIN;

        TaskProperties filterProperties = runningTaskRunDescriptor == TaskRunDescriptor.NONE ? null : runningTaskRunDescriptor.getRunTime().getTaskProperties();

        // Without a member filter and without a member selection in the task properties, the
        // ensemble is kept unchanged.
        if (filter.ensembleIMemberId == null && (filterProperties == null || !filterProperties.containsEnsembleMemberSelection()))
            return ensemble;

        // The first pass only counts, so the result array can be allocated at its exact size in
        // the second pass.
        int filteredMemberCount = 0;
        for (int j = 0, ensembleSize = ensemble.size(); j < ensembleSize; j++) {
            EnsembleMember ensembleMember = ensemble.get(j);

            if (!filter.containsEnsembleMemberId(ensembleMember.getId()))
                continue;
            if (filterProperties == null || filterProperties.isEnsembleMemberSelected(ensembleMember))
                ++filteredMemberCount;
        }

        if (filteredMemberCount == 0)
            return null;
        else if (filteredMemberCount == ensemble.size())
            return ensemble;
        else {
            EnsembleMember[] filteredEnsembleMembers = new EnsembleMember[filteredMemberCount];
            filteredMemberCount = 0;
            for (int j = 0, ensembleSize = ensemble.size(); j < ensembleSize; j++) {
                EnsembleMember ensembleMember = ensemble.get(j);

                if (!filter.containsEnsembleMemberId(ensembleMember.getId()))
                    continue;
                if (filterProperties == null || filterProperties.isEnsembleMemberSelected(ensembleMember))
                    filteredEnsembleMembers[filteredMemberCount++] = ensembleMember;
            }

            return new Ensemble(ensemble.getEnsembleId(), filteredEnsembleMembers);
        }
    }

    /**
     * Final step shared by most paths. It returns null when the location selection filter, a
     * missing rating curve or sample, a NEVER period under a row-id filter, the id map or the
     * duplicate filter rejects the combination. Otherwise it computes the view, stored, irregular
     * and last-cycle periods, the simulated historical run, the system activity descriptor and the
     * flag bits. It returns a header carrying the resolved group and its version.
     */
    private FewsTimeSeriesHeader privateCreateTimeSeriesHeader(TimeSeriesSet viewSeries,
                                                               final Location location,
                                                               final Location originalLocation,
                                                               final long externalForecastTime,
                                                               final ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                               final ModuleRunDescriptor moduleRunDescriptor,
                                                               final EnsembleMember ensembleMember,
                                                               final Period pFilterPeriod,
                                                               final TimeSet externalForecastTimes,
                                                               final TimeSet nonViewableBecauseOfUserAlreadyExtractedTimes,
                                                               final TimeSet forecastTimesFromArchive,
                                                               final TimeSeriesGroup pAddedTimeSeriesGroup,
                                                               final int timeSeriesGroupsVersion) throws DataStoreException {
        // The check returns true when neither location matches, so true means drop.
        if (checkLocationSelectionFilterMatch(viewSeries, location, originalLocation))
            return null;

        boolean isSample = viewSeries.getValueType() == TimeSeriesValueType.SAMPLE;

        // A rating curve is dropped when missing ones are hidden and there is no group, or no
        // stored blob for this module instance and member.
        if (viewSeries.getValueType() == TimeSeriesValueType.RATING_CURVE)
            if (!this.missingRatingCurveVisible && (pAddedTimeSeriesGroup == null || !blobs.isAnyBlobAvailable(pAddedTimeSeriesGroup, moduleInstanceDescriptor, ensembleMember)))
                return null;

        if (pAddedTimeSeriesGroup == null && isSample && !missingSampleVisible)
            return null;

        // May be null, meaning nothing overrules the set's own relative period.
        Period viewPeriod = getOverrulingPeriod(viewSeries, location, moduleInstanceDescriptor, ensembleMember, pFilterPeriod, pAddedTimeSeriesGroup);

        // Under a row-id filter, a NEVER period means the group has no data; forecasts are then
        // read completely.
        if (factoryFilter.rowIds != null) {
            if (viewPeriod == Period.NEVER)
                return null;
            if (viewSeries.getTimeSeriesType().isForecast())
                viewSeries = viewSeries.createForReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);
        }

        assert moduleInstanceDescriptor != null;
        if (!isPartOfIdMap(viewSeries, location, moduleInstanceDescriptor, ensembleMember))
            return null;

        if (removeDuplicateTimeSeries && duplicateTimeSeriesFilter.isDuplicate(viewSeries, location, moduleInstanceDescriptor, ensembleMember, externalForecastTime, moduleRunDescriptor, pAddedTimeSeriesGroup))
            return null;

        // Only external series look up a what-if task run.
        TaskRunDescriptor externalWhatIfTaskRunDescriptor = viewSeries.getTimeSeriesType().isExternal() ? getExternalWhatIfTaskRunDescriptor() : TaskRunDescriptor.NONE;
        final Period viewSeriesViewPeriod = getViewPeriod(viewSeries, viewPeriod);
        Period storedViewPeriod = getStoredViewPeriod(viewSeriesViewPeriod, pAddedTimeSeriesGroup, moduleInstanceDescriptor, ensembleMember, viewSeries, location, externalForecastTime, externalWhatIfTaskRunDescriptor, moduleRunDescriptor);
        Period irregularTimeStepViewPeriod = getIrregularTimeStepStoredViewPeriod(viewSeriesViewPeriod, viewSeries);
        Period lastAvailableCyclePeriod = getLastAvailableCyclePeriod(viewSeries, moduleInstanceDescriptor, ensembleMember, externalForecastTime, moduleRunDescriptor, pAddedTimeSeriesGroup, externalWhatIfTaskRunDescriptor, storedViewPeriod, viewSeries.getCycle());

        final ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor = getSimulatedHistoricalModuleRunDescriptor(viewSeries, moduleInstanceDescriptor, moduleRunDescriptor);

        RatingCurveParameters ratingCurveParameters = viewSeries.getValueType() == TimeSeriesValueType.RATING_CURVE ? regionConfig.getParameters().getRatingCurveParameters() : RatingCurveParameters.NONE;
        Parameter chainageParameter = viewSeries.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE ? regionConfig.getParameters().getChainageParameter() : Parameter.NONE;

        int flags = getFlags(viewSeries, location, externalForecastTime, externalForecastTimes, nonViewableBecauseOfUserAlreadyExtractedTimes, forecastTimesFromArchive, ratingCurveParameters);

        SystemActivityDescriptor singleSystemActivityDescriptor = getSingleSystemActivityDescriptor(viewSeries, moduleRunDescriptor, simulatedHistoricalModuleRunDescriptor);
        FewsTimeSeriesHeader header = new FewsTimeSeriesHeader(viewSeries,
                ratingCurveParameters,
                chainageParameter,
                location,
                originalLocation,
                moduleInstanceDescriptor,
                externalForecastTime,
                singleSystemActivityDescriptor,
                moduleRunDescriptor,
                simulatedHistoricalModuleRunDescriptor,
                ensembleMember,
                viewSeriesViewPeriod,
                storedViewPeriod,
                irregularTimeStepViewPeriod,
                lastAvailableCyclePeriod,
                systemTime,
                flags);
        header.setResolvedTimeSeriesGroup(timeSeriesGroupsVersion, pAddedTimeSeriesGroup);
        return header;
    }

    /**
     * Tests the original location first, and the retrieved location only when that test fails. The
     * filter time is Long.MIN_VALUE when the geometry period is ANY_TIME, and systemTime
     * otherwise. Returns true when neither location passes.
     */
    private boolean checkLocationSelectionFilterMatch(TimeSeriesSet viewSeries, Location location, Location originalLocation) {
        long filterTime = geometryAndRelationPeriod == Period.ANY_TIME ? Long.MIN_VALUE : systemTime;
        boolean matchOnOriginalLocation = viewSeries.getLocationSelectionFilter().test(originalLocation, viewSeries.getSelectedLocations(), filterTime);
        boolean locationFiltered = matchOnOriginalLocation || viewSeries.getLocationSelectionFilter().test(location, viewSeries.getSelectedLocations(), filterTime);
        return !locationFiltered;
    }

    /**
     * Bit 1 is set when display units are used and a conversion is available, and bit 2 for a
     * local datum. Bits 4, 8 and 0x10 are set when the external forecast time is in the matching
     * set; a null set leaves its bit clear.
     */
    private int getFlags(TimeSeriesSet viewSeries, Location location, long externalForecastTime, TimeSet externalForecastTimes, TimeSet notViewableBecauseOfUserAlreadyExtractedTimes, TimeSet forecastTimesFromArchive, RatingCurveParameters ratingCurveParameters) {
        int flags = 0;
        if (isLocalDatum(viewSeries, location, ratingCurveParameters))
            flags |= 2;
        if (displayUnitsUsed && TimeSeriesViewUtils.isDisplayUnitConversionAvailable(viewSeries, ratingCurveParameters))
            flags |= 1;
        if (externalForecastTimes != null && externalForecastTimes.contains(externalForecastTime))
            flags |= 4;
        if (notViewableBecauseOfUserAlreadyExtractedTimes != null && notViewableBecauseOfUserAlreadyExtractedTimes.contains(externalForecastTime))
            flags |= 8;
        if (forecastTimesFromArchive != null && forecastTimesFromArchive.contains(externalForecastTime))
            flags |= 0x10;
        return flags;
    }

    /**
     * Without an id map, every combination passes. With one, a combination passes only when it
     * maps to at least one external id.
     */
    private boolean isPartOfIdMap(TimeSeriesSet viewSeries, Location location, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember) {
        IdMap idMap = factoryFilter.idMap;
        if (idMap != null) {
            internalId.setLocation(location);
            internalId.setParameter(viewSeries.getParameter());
            internalId.setEnsembleId(ensembleMember.getEnsembleId());
            internalId.setEnsembleMemberId(ensembleMember.getId());
            internalId.setQualifierSet(viewSeries.getQualifierSet());
            internalId.setModuleInstanceDescriptor(moduleInstanceDescriptor);
            idMap.toExternal(internalId, externalIds);
            if (externalIds.isEmpty())
                return false;
        }
        return true;
    }

    /**
     * Temporary series are tied to the creating activity unless temporaries are always visible.
     * Simulated forecasting series without a simulated historical run take their run's activity.
     * Every other case returns NONE.
     */
    private SystemActivityDescriptor getSingleSystemActivityDescriptor(TimeSeriesSet timeSeriesSet, ModuleRunDescriptor moduleRunDescriptor, ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor) {
        if (timeSeriesSet.getTimeSeriesType().isTemporary())
            return temporaryAlwaysVisible ? SystemActivityDescriptor.NONE : creatorSystemActivityDescriptor;
        if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.SIMULATED_FORECASTING)
            return SystemActivityDescriptor.NONE;
        if (simulatedHistoricalModuleRunDescriptor != ModuleRunDescriptor.NONE)
            return SystemActivityDescriptor.NONE;
        return moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
    }

    /**
     * A local datum is assumed when it is configured or when the series has no datum parameter.
     * For an on-the-fly longitudinal profile it is assumed when any of its locations at systemTime
     * would be local.
     */
    private boolean isLocalDatum(TimeSeriesSet viewSeries, Location location, RatingCurveParameters ratingCurveParameters) {
        if (localDatum)
            return true;
        if (!TimeSeriesViewUtils.hasDatumParameter(viewSeries, ratingCurveParameters))
            return true;
        if (!viewSeries.isOnTheFlyLongitudinalProfile())
            return isLocalDatum(viewSeries, location);
        boolean isLocal = false;
        Locations on_the_flyLocations = viewSeries.getLocations(systemTime);
        for (int i = 0, size = on_the_flyLocations.size(); i < size; i++) {
            isLocal |= isLocalDatum(viewSeries, on_the_flyLocations.get(i));
        }
        return isLocal;
    }

    /**
     * A location with a height (a non-NaN z at the start of the geometry period) can be converted,
     * so it is not local. Without a height, rating curves stay local, and so does everything when
     * global datum without height is not allowed. Otherwise the result is not local, and a debug
     * line names the location and its config files.
     */
    private boolean isLocalDatum(TimeSeriesSet viewSeries, Location location) {
        boolean hasHeight = !Double.isNaN(location.getGeoPoint(geometryAndRelationPeriod.getStartTime()).getZ(0));
        if (hasHeight)
            return false;
        if (viewSeries.getValueType() == TimeSeriesValueType.RATING_CURVE)
            return true;

        if (!globalDatumPossibleWithoutHeight)
            return true;
        if (log.isDebugEnabled())
            log.debug("Config.Debug: Height is not defined for location %s, can't convert to global datum%n%s", location, TextUtils.join(location.getConfigFiles(), '\n'));
        return false;
    }

    /**
     * Returns NEVER when the set has no cycle. The GMT calendar is created on first use and reused
     * by later calls.
     */
    private Period getLastAvailableCyclePeriod(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, long externalForecastTime, ModuleRunDescriptor moduleRunDescriptor, TimeSeriesGroup pAddedTimeSeriesGroup, TaskRunDescriptor externalWhatIfTaskRunDescriptor, Period storedViewPeriod, TimeSpan cycle) {
        if (cycle == TimeSpan.NONE)
            return Period.NEVER;

        if (gmtCalendar == null) {
            gmtCalendar = new GregorianCalendar();
            gmtCalendar.setTimeZone(TimeZoneUtils.GMT);
        }

        return TimeSeriesViewUtils.getLastAvailableCyclePeriod(storedViewPeriod, pAddedTimeSeriesGroup, moduleInstanceDescriptor, ensembleMember, timeSeriesSet.getTimeStep(), cycle, gmtCalendar, externalForecastTime, externalWhatIfTaskRunDescriptor, moduleRunDescriptor, creatorSystemActivityDescriptor, blobs, runningTaskRunDescriptor);
    }

    /**
     * A row-id factory filter decides first: NEVER without a group, ANY_TIME for forecasts,
     * otherwise the maximum period of the matching rows. Next comes a filter period, then the
     * configured overruling period, which may be null.
     */
    private Period getOverrulingPeriod(final TimeSeriesSet viewSeries, final Location location, final ModuleInstanceDescriptor moduleInstanceDescriptor, final EnsembleMember ensembleMember, final Period pFilterPeriod, final TimeSeriesGroup pAddedTimeSeriesGroup) throws DataStoreException {
        if (this.factoryFilter.rowIds != null) {
            if (pAddedTimeSeriesGroup == null)
                return Period.NEVER; // no data
            if (viewSeries.getTimeSeriesType().isForecast())
                return Period.ANY_TIME;
            return blobs.getMaxPeriod(pAddedTimeSeriesGroup, moduleInstanceDescriptor, ensembleMember, this.factoryFilter.rowIds);
        }

        if (pFilterPeriod != null)
            return pFilterPeriod; // limit to the filter

        return this.overrulingViewPeriod;
    }

    /**
     * Picks the module instances for a set and group. A single configured instance is returned as
     * it is, and none gives NONE. With a group, the stored instances found for it are used when
     * there are any. Otherwise the creator instance is used if the set lists it, else NONE.
     */
    private ModuleInstanceDescriptors getModuleInstanceDescriptors(TimeSeriesSet.AnyLocation anyLocation, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember) {
        ModuleInstanceDescriptors siblings = anyLocation.getModuleInstanceDescriptors();
        if (siblings.size() == 1)
            return anyLocation.getModuleInstanceDescriptors().get(0);
        if (siblings == ModuleInstanceDescriptor.NONE) {
            assert anyLocation.getValueType() == TimeSeriesValueType.RATING_CURVE || anyLocation.getValueType() == TimeSeriesValueType.LOOKUP_TABLE || anyLocation.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT;
            return ModuleInstanceDescriptor.NONE;
        }
        if (timeSeriesGroup != null) {
            ModuleInstanceDescriptors foundModuleInstanceDescriptors = blobs.getModuleInstanceModuleInstanceDescriptors(timeSeriesGroup, anyLocation.getModuleInstanceDescriptors(), ensembleMember, anyLocation.getTimeSeriesType(), regionConfig.getModuleInstanceDescriptors(), !anyLocation.isFilterModuleInstanceSet());
            if (foundModuleInstanceDescriptors != null)
                return foundModuleInstanceDescriptors;
        }
        if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) // unattended
            return ModuleInstanceDescriptor.NONE;
        if (anyLocation.getModuleInstanceDescriptors().contains(creatorModuleInstanceDescriptor))
            return creatorModuleInstanceDescriptor;
        return ModuleInstanceDescriptor.NONE;
    }

    /**
     * Finds the simulated historical run that preceded this run. It needs a historical simulated
     * set on the series, a run, a previous activity with a known task run, and a simulated
     * historical module instance. Any missing link yields NONE, and the lookup uses only the main
     * ensemble.
     */
    private ModuleRunDescriptor getSimulatedHistoricalModuleRunDescriptor(TimeSeriesSet viewSeries, ModuleInstanceDescriptor moduleInstanceDescriptor, ModuleRunDescriptor moduleRunDescriptor) {
        if (viewSeries.getHistoricalSimulatedTimeSeriesSet() == null)
            return ModuleRunDescriptor.NONE;
        if (moduleRunDescriptor == ModuleRunDescriptor.NONE)
            return ModuleRunDescriptor.NONE;

        SystemActivityDescriptor previousSystemActivityDescriptor = moduleRunDescriptor.getPreviousSystemActivityDescriptor();
        if (previousSystemActivityDescriptor == SystemActivityDescriptor.NONE)
            return ModuleRunDescriptor.NONE;
        TaskRunDescriptor previousTaskRunDescriptor = taskRunDescriptors.get(previousSystemActivityDescriptor);
        if (previousTaskRunDescriptor == null)
            return ModuleRunDescriptor.NONE;

        ModuleInstanceDescriptor simulatedHistoricalModuleInstanceDescriptor = moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor();
        if (simulatedHistoricalModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            return ModuleRunDescriptor.NONE;

        final ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor = moduleRunDescriptors.get(previousTaskRunDescriptor, simulatedHistoricalModuleInstanceDescriptor, Ensemble.ONLY_MAIN);
        if (simulatedHistoricalModuleRunDescriptor == null)
            return ModuleRunDescriptor.NONE;
        else
            return simulatedHistoricalModuleRunDescriptor;
    }

    /**
     * Precedence: Long.MIN_VALUE without an external forecast time; then a time id resolved by the
     * running task; then the latest stored time, skipping disapproved ones. If none is found and
     * missing forecasts are hidden, the result is Long.MIN_VALUE. Otherwise systemTime is snapped
     * back to the cardinal time step, for example 14:00 becomes 12:00 with a six-hourly step, and
     * an irregular cardinal step gives Long.MIN_VALUE.
     */
    private long getDefaultExternalForecastTime(TimeSeriesSet viewSeries,
                                                Location location,
                                                TimeSeriesGroup timeSeriesGroup,
                                                ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                EnsembleMember ensembleMember,
                                                TimeSet disapprovedExternalForecastTimes) throws DataStoreException {
        if (!viewSeries.getTimeSeriesType().hasExternalForecastTime())
            return Long.MIN_VALUE;
        if (viewSeries.getExternalForecastTimeId() != null)
            return runningTaskRunDescriptor.getRunTime().getExternalForecastTime(viewSeries.getExternalForecastTimeId());
        long externalForecastTime = getLatestExternalForecastTime(viewSeries, location, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, true, disapprovedExternalForecastTimes);

        if (externalForecastTime != Long.MIN_VALUE)
            return externalForecastTime;
        if (!missingExternalForecastVisible)
            return Long.MIN_VALUE;
        TimeStep externalForecastTimeCardinalTimeStep = viewSeries.getExternalForecastTimeCardinalTimeStep();
        if (!externalForecastTimeCardinalTimeStep.isRegular())
            return Long.MIN_VALUE;
        else if (externalForecastTimeCardinalTimeStep.isValidTime(systemTime))
            return systemTime;
        else
            return externalForecastTimeCardinalTimeStep.previousTime(systemTime);
    }

    /**
     * Returns Long.MIN_VALUE without a group or module instance. The set's relative search period
     * is resolved at systemTime, or the TO_ZERO period is used when it is NEVER, and the period is
     * capped for water coach time before the blobs are asked.
     */
    private long getLatestExternalForecastTime(TimeSeriesSet viewSeries,
                                               Location location,
                                               TimeSeriesGroup timeSeriesGroup,
                                               ModuleInstanceDescriptor moduleInstanceDescriptor,
                                               EnsembleMember ensembleMember,
                                               boolean skipLatest,
                                               TimeSet disapprovedExternalForecastTimes) throws DataStoreException {
        if (timeSeriesGroup == null)
            return Long.MIN_VALUE;

        if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            return Long.MIN_VALUE;

        RelativePeriod relativeSearchPeriod = viewSeries.getRelativeExternalForecastSearchPeriod();
        Period searchPeriod = relativeSearchPeriod == RelativePeriod.NEVER ? toTimeZeroSearchPeriod : relativeSearchPeriod.getPeriod(systemTime);
        searchPeriod = truncatePeriodForWaterCoach(searchPeriod, viewSeries);

        TaskRunDescriptor whatIfScenarioDescriptor = getExternalWhatIfTaskRunDescriptor();
        return blobs.getLastExternalForecastTime(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, searchPeriod, disapprovedExternalForecastTimes, creatorSystemActivityDescriptor, whatIfScenarioDescriptor, temporaryAlwaysVisible, skipLatest, disapprovedExternalForecastRowIds);
    }

    /**
     * Only external forecasting series with some hidden forecasts have disapproved times, taken
     * from the first product applicable to the set and location. Every other case returns null.
     */
    private TimeSet getDisapprovedExternalForecastTimes(TimeSeriesSet viewSeries,
                                                        Location location) throws DataStoreException {
        TimeSet disapprovedExternalForecastTimes;
        if (viewSeries.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING || !externalForecastVisibility.isAnyHidden()) {
            disapprovedExternalForecastTimes = null;
        } else {
            Product product = regionConfig.getProducts().getFirstApplicableProduct(viewSeries.forAnyLocation(), location);
            if (product == null) {
                disapprovedExternalForecastTimes = null;
            } else {
                disapprovedExternalForecastTimes = externalForecastVisibility.getDisapproved(product);
            }
        }
        return disapprovedExternalForecastTimes;
    }

    /**
     * Uses the selected runs only when the view mode works from the selected-runs perspective. A
     * run not yet visible at water coach time is replaced by NONE.
     */
    private ModuleRunDescriptor getCurrentModuleRunDescriptor(final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) {
        TaskRunDescriptorSelection taskRunSelection = this.viewMode.isSelectedRunsPerspectiveUsed() ? selectedTaskRuns : TaskRunDescriptorSelection.NONE;
        ModuleRunDescriptor active = moduleRunDescriptors.getActive(runningTaskRunDescriptor, taskRunSelection, moduleInstanceDescriptor, ensemble);
        if (!isVisibleForWaterCoach(active))
            return ModuleRunDescriptor.NONE;
        return active;
    }

    /**
     * Without water coach time, every run is visible. Otherwise a run becomes visible once its
     * time zero plus the workflow's delay is not after virtual time; for example, time zero 06:00
     * with a two-hour delay is visible from 08:00. Runs of unknown workflows are never visible.
     */
    private boolean isVisibleForWaterCoach(ModuleRunDescriptor moduleRunDescriptor) {
        if (!VirtualTime.isWaterCoachTimeSet())
            return true;
        TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();

        String workflowId = taskRunDescriptor.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId();
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor == null)
            return false;
        long delayMillis = workflowDescriptor.getWaterCoachDelaySpanMillis();
        long endTime = taskRunDescriptor.getTime0() + delayMillis;
        return endTime <= VirtualTime.currentTimeMillis();
    }

    /**
     * Derives the period actually read. When data after virtual time is hidden, the end is clipped
     * to virtual time snapped back to the time step, and the period is then shifted back by the
     * read delay. Regular steps, and irregular non-rating series without extension, are only
     * truncated to location visibility. Otherwise the blobs may widen the period around stored
     * data.
     */
    private Period getStoredViewPeriod(Period viewPeriod,
                                       TimeSeriesGroup pAddedTimeSeriesGroup,
                                       ModuleInstanceDescriptor moduleInstanceDescriptor,
                                       EnsembleMember ensembleMember,
                                       TimeSeriesSet viewSeries,
                                       Location location,
                                       long externalForecastTime,
                                       TaskRunDescriptor whatIfTaskRunDescriptor,
                                       ModuleRunDescriptor moduleRunDescriptor) {
        TimeStep timeStep = viewSeries.getTimeStep();
        // Example: a view of 00:00 to 18:00 with virtual time 14:30 and an hourly step gives 00:00
        // to 14:00; an end before the start gives NEVER.
        if (viewPeriod != Period.NEVER && TimeSeriesViewUtils.isDataAfterVirtualTimeHidden(viewSeries)) {
            long systemTimeMillis = VirtualTime.currentTimeMillis();
            if (viewPeriod.getEndTime() > systemTimeMillis) { // clip for data in the future
                long startTime = viewPeriod.getStartTime();
                long endTime = systemTimeMillis;
                endTime = timeStep.isValidTime(endTime) ? endTime : timeStep.previousTime(endTime);
                viewPeriod = endTime < startTime ? Period.NEVER : new Period(startTime, endTime);
            }
        }

        viewPeriod = viewPeriod.shiftToPast(viewSeries.getReadTransformation().getDelayMillis());

        if (timeStep != IrregularTimeStep.INSTANCE)
            // irregular timeseries gets view period at other storedViewPeriod field
            return truncateViewPeriodToVisibilityPeriod(location, timeStep, viewPeriod, viewSeries.getCycle());

        // Irregular series that are not rating curves are extended only when
        // extendIrregularTimeStepPeriod is set.
        if (!extendIrregularTimeStepPeriod && viewSeries.getValueType() != TimeSeriesValueType.RATING_CURVE) {
            return truncateViewPeriodToVisibilityPeriod(location, timeStep, viewPeriod, viewSeries.getCycle());
        }

        ElapsedTime elapsedTime = ElapsedTime.start();
        if (pAddedTimeSeriesGroup != null)
            viewPeriod = blobs.extendIrregularTimeStepPeriod(viewPeriod,
                    true,
                    extendIrregularTimeStepPeriod,
                    pAddedTimeSeriesGroup,
                    moduleInstanceDescriptor,
                    ensembleMember,
                    moduleRunDescriptor,
                    whatIfTaskRunDescriptor,
                    creatorSystemActivityDescriptor,
                    externalForecastTime);
        // The time spent in the blobs call is logged for the running task run.
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, elapsedTime);

        if (viewSeries.getValueType() == TimeSeriesValueType.RATING_CURVE) { // start one year (366 days) earlier for rating curves
            if (viewPeriod != Period.ANY_TIME && viewPeriod != Period.NEVER) {
                long startTime = viewPeriod.getStartTime();
                // Unbounded starts are left untouched, so the subtraction cannot overflow
                // Long.MIN_VALUE.
                if (startTime != Long.MIN_VALUE && startTime != Long.MAX_VALUE) {
                    startTime -= SimpleEquidistantTimeStep.DAY.getStepMillis() * 366L;
                }
                viewPeriod = new Period(startTime, viewPeriod.getEndTime());
            }
        }

        return truncateViewPeriodToVisibilityPeriod(location, timeStep, viewPeriod, viewSeries.getCycle());
    }

    /**
     * Intersects the period with the location's visibility only when truncation is on, the
     * location's visibility is limited, the period is not NEVER and the set has no cycle. For
     * regular steps, the bounds are then moved inward to valid times; for example, visibility from
     * 10:15 with an hourly step gives a start of 11:00. Bounds that cross give NEVER.
     */
    private Period truncateViewPeriodToVisibilityPeriod(Location location, TimeStep timeStep, Period viewPeriod, TimeSpan cycle) {
        if (!truncateViewPeriodToVisibilityPeriod)
            return viewPeriod;
        if (location.getVisibilityPeriod() == Period.ANY_TIME)
            return viewPeriod;
        if (viewPeriod == Period.NEVER)
            return viewPeriod;
        if (cycle != TimeSpan.NONE)
            return viewPeriod;
        Period truncatedViewPeriod = viewPeriod.getCommon(location.getVisibilityPeriod());
        if (truncatedViewPeriod == Period.NEVER)
            return truncatedViewPeriod;
        if (timeStep == IrregularTimeStep.INSTANCE)
            return truncatedViewPeriod;

        long startTime = truncatedViewPeriod.getStartTime();
        if (startTime != Long.MIN_VALUE && !timeStep.isValidTime(startTime)) {
            startTime = timeStep.nextTime(startTime);
        }
        long endTime = truncatedViewPeriod.getEndTime();
        if (endTime != Long.MAX_VALUE && !timeStep.isValidTime(endTime)) {
            endTime = timeStep.previousTime(endTime);
        }

        if (endTime < startTime)
            return Period.NEVER;
        else
            return new Period(startTime, endTime);
    }

    /**
     * Only irregular series that are extended, or rating curves, get a period here; all others get
     * NEVER. Future data is clipped as in getStoredViewPeriod, and the read delay is applied.
     */
    private Period getIrregularTimeStepStoredViewPeriod(Period viewSeriesViewPeriod,
                                                        TimeSeriesSet viewSeries) {
        TimeStep timeStep = viewSeries.getTimeStep();
        if (viewSeriesViewPeriod != Period.NEVER && viewSeriesViewPeriod != Period.ANY_TIME && TimeSeriesViewUtils.isDataAfterVirtualTimeHidden(viewSeries)) {
            long systemTimeMillis = VirtualTime.currentTimeMillis();
            if (viewSeriesViewPeriod.getEndTime() > systemTimeMillis) { // clip for data in the future
                long startTime = viewSeriesViewPeriod.getStartTime();
                long endTime = systemTimeMillis;
                endTime = timeStep.isValidTime(endTime) ? endTime : timeStep.previousTime(endTime);
                viewSeriesViewPeriod = endTime < startTime ? Period.NEVER : new Period(startTime, endTime);
            }
        }

        if (timeStep != IrregularTimeStep.INSTANCE)
            return Period.NEVER;

        if (!extendIrregularTimeStepPeriod && viewSeries.getValueType() != TimeSeriesValueType.RATING_CURVE)
            return Period.NEVER;

        viewSeriesViewPeriod = viewSeriesViewPeriod.shiftToPast(viewSeries.getReadTransformation().getDelayMillis());
        return viewSeriesViewPeriod;
    }

    /**
     * Returns ANY_TIME for relative forecast periods and complete forecast reads. Otherwise the
     * relative period at systemTime is overruled, extended, intersected with the maximum view
     * period and made valid for the time step. The result is cached.
     */
    private Period getViewPeriod(TimeSeriesSet viewSeries,
                                 Period overrulingViewPeriod) throws DataStoreException {
        if (viewSeries.getRelativeForecastPeriod() != RelativePeriod.NEVER)
            return Period.ANY_TIME;

        if (viewSeries.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)
            return Period.ANY_TIME;

        RelativePeriod viewSeriesRelativeViewPeriod = viewSeries.getRelativeViewPeriod();
        boolean startNotOverruled = viewSeries.isStartOverrulable();
        boolean endNotOverruled = viewSeries.isEndOverrulable();
        TimeStep timeStep = viewSeries.getTimeStep();
        // The cache is used only without a row-id filter or per-filter periods, and only when the
        // relative period, the time step (by identity) and both overrulable flags equal the cached
        // ones. The overruling period argument is not part of this key, which is why setters that
        // change the overruling period clear the cache.
        if (cachedViewPeriod != null && factoryFilter.rowIds == null && overrulingPeriodPerFilter == null
                && viewSeriesRelativeViewPeriod.equals(cachedViewPeriodRelativeViewPeriod)
                && timeStep == cachedViewPeriodTimeStep
                && cachedViewPeriodStartOverrulable == startNotOverruled && cachedViewPeriodEndOverrulable == endNotOverruled)
            return cachedViewPeriod;

        TimeSeriesViewUtils.checkStartIsFilledIn(viewSeries, overrulingViewPeriod);

        Period viewSeriesViewPeriod = viewSeriesRelativeViewPeriod.getPeriod(systemTime);
        // Overruling is forced when overruleViewPeriodAlways is set or a row-id filter is active.
        viewSeriesViewPeriod = TimeSeriesViewUtils.applyOverrulingPeriod(viewSeriesViewPeriod, viewSeries, overrulingViewPeriod, (overruleViewPeriodAlways || factoryFilter.rowIds != null), useOverrulingPeriodForMissingPeriod);
        viewSeriesViewPeriod = TimeSeriesViewUtils.applyViewPeriodExtensionMillis(viewSeriesViewPeriod, viewPeriodExtensionMillis);
        viewSeriesViewPeriod = viewSeriesViewPeriod.getCommon(this.maximumViewPeriod);
        viewSeriesViewPeriod = TimeStepUtils.makePeriodValidAccordingToTimeStep(viewSeriesViewPeriod, timeStep, shiftInvalidEndTimeToEarlierValidTime, shiftInvalidStartTimeToLaterValidTime);

        //cache the result
        cachedViewPeriod = viewSeriesViewPeriod;
        cachedViewPeriodRelativeViewPeriod = viewSeriesRelativeViewPeriod;
        cachedViewPeriodTimeStep = timeStep;
        cachedViewPeriodStartOverrulable = startNotOverruled;
        cachedViewPeriodEndOverrulable = endNotOverruled;

        return viewSeriesViewPeriod;
    }

    /**
     * Set-level walk. It rejects sets excluded by the factory filter (parameter mask, value type,
     * time series type, time step, qualifiers, module instances) or already handled in this call.
     * It then calls the location-level method once per original and related location. An
     * on-the-fly longitudinal profile is handled in one call with Location.NONE.
     */
    private <E extends Throwable> void privateCreateTimeSeriesHeaders(TimeSeriesSet viewSeries, Period pFilterPeriod, Consumer<FewsTimeSeriesHeader, E> headers, Set<TimeSeriesSet> uniqueTimeSeriesSets, final BooleanSupplier stopRequester) throws DataStoreException, E {
        Parameter parameter = viewSeries.getParameter();
        long[] parametersBits = this.getFactoryFilterParameterBitSet(regionConfig.getParameters());
        if (parametersBits != null && !BinaryUtils.isBitSet(parametersBits, parameter.getIndex()))
            return; // not valid parameter because filtered by parameters

        FactoryFilter filter = factoryFilter;
        if (!filter.contains(viewSeries.getValueType()))
            return;

        if (!filter.contains(viewSeries.getTimeSeriesType()))
            return;

        if (!filter.contains(viewSeries.getTimeStep()))
            return;
        if (!filter.contains(viewSeries.getQualifierSet()))
            return;
        if (!filter.containsAny(viewSeries.getModuleInstanceDescriptors()))
            return;

        if (uniqueTimeSeriesSets != null)
            if (!uniqueTimeSeriesSets.add(viewSeries))
                return; // TimeSeriesSet was already processed

        if (viewSeries.isOnTheFlyLongitudinalProfile())
            privateCreateTimeSeriesHeaders(viewSeries, Location.NONE, Location.NONE, pFilterPeriod, headers, stopRequester);
        else {
            // All original locations at any time are walked. For time-dependent sets, the bit set
            // at the geometry period selects the ones present then; otherwise the visibility
            // period decides.
            final Locations originalLocations = viewSeries.getOriginalLocations(Period.ANY_TIME);
            final boolean timeDependentSetOfLocations = originalLocations.isTimeDependentSet();
            final long[] locationsBits = timeDependentSetOfLocations ? this.updateLocationBitSet(originalLocations) : null;
            final boolean hasVisibilityPeriod = originalLocations.hasVisibilityPeriod();
            final Period visibilityPeriod = this.geometryAndRelationPeriod; // performance


            long[] locationBitsArray = this.getFactoryFilterLocationBitSet(regionConfig.getLocations());

            for (int l = 0, lSize = originalLocations.size(); l < lSize; l++) {
                Location location = originalLocations.get(l);
                if (timeDependentSetOfLocations)
                    if (!BinaryUtils.isBitSet(locationsBits, location.getIndex()))
                        continue; // not found

                if (locationBitsArray != null && !BinaryUtils.isBitSet(locationBitsArray, location.getIndex()))
                    continue; // not found

                if (!timeDependentSetOfLocations && hasVisibilityPeriod)
                    if (!location.getVisibilityPeriod().isAnyTimeCommon(visibilityPeriod))
                        continue;

                LocationRelation locationRelation = viewSeries.getLocationRelation();
                Locations relatedLocations;
                // Without a relation, the location itself is iterated, since a Location is also a
                // Locations of one element.
                if (locationRelation == LocationRelation.NONE)
                    relatedLocations = location;
                else
                    relatedLocations = location.getRelatedLocations(locationRelation, visibilityPeriod);

                if (stopRequester.getAsBoolean())
                    return;

                for (int j = 0, relatedLocationSize = relatedLocations.size(); j < relatedLocationSize; j++) {
                    Location relatedLocation = relatedLocations.get(j);
                    if (!relatedLocation.getVisibilityPeriod().isAnyTimeCommon(visibilityPeriod))
                        continue;
                    // The related location is where data is read; the original location is kept on
                    // the header.
                    privateCreateTimeSeriesHeaders(viewSeries, relatedLocation, location, pFilterPeriod, headers, stopRequester);
                    if (stopRequester.getAsBoolean())
                        return;
                }
            }
        }
    }

    /**
     * In the add-to or watch-in selected runs perspectives, the first selected run is used;
     * otherwise the running task run is used. It is returned only when its task has a what-if
     * scenario, else NONE.
     */
    TaskRunDescriptor getExternalWhatIfTaskRunDescriptor() {
        final TaskRunDescriptor taskRunDescriptor;
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS || viewMode == TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS) // 'add to runs' or 'watch in runs' perspective
            taskRunDescriptor = selectedTaskRuns == TaskRunDescriptorSelection.NONE ? TaskRunDescriptor.NONE : selectedTaskRuns.iterator().next();
        else
            taskRunDescriptor = this.runningTaskRunDescriptor;

        if (taskRunDescriptor == TaskRunDescriptor.NONE)
            return TaskRunDescriptor.NONE;

        if (taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() == WhatIfScenarioDescriptor.NONE) // whatIfSecenario?
            return TaskRunDescriptor.NONE;

        return taskRunDescriptor;
    }

    /**
     * True when any run in the set belongs to the given task run, compared with fastEquals.
     */
    private static boolean containsModuleRunDescriptorFromForecast(TaskRunDescriptor taskRunDescriptor, Set<ModuleRunDescriptor> moduleRunDescriptors) {
        for (ModuleRunDescriptor runDescriptor : moduleRunDescriptors) {
            if (runDescriptor.getTaskRunDescriptor().fastEquals(taskRunDescriptor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses the module runs a header can show. Non-simulated series get the single NONE, and a
     * row-id filter uses approved runs holding those rows. Search mode lists runs found in the
     * search periods, newest first, possibly topped up from the archive. Otherwise the current run
     * comes first, followed by the selected runs.
     */
    private ModuleRunDescriptor[] getModuleRunDescriptors(TimeSeriesSet viewSeries,
                                                          Location location,
                                                          ModuleInstanceDescriptor filterModuleInstanceDescriptor,
                                                          EnsembleMember ensembleMember,
                                                          TimeSeriesGroup timeSeriesGroup) throws DataStoreException {

        if (!viewSeries.getTimeSeriesType().isSimulated())
            return UNKNOWN_MODULE_RUN_DESCRIPTOR; // unqualified for all other runs

        final boolean missingVisible = viewSeries.getTimeSeriesType().isForecast() ? this.missingSimulatedForecastVisible : this.missingSimulatedHistoricalVisible;
        if (factoryFilter.rowIds != null)// only if module descriptor approved by user
            return getApprovedModuleRunDescriptorsForRowIdFilter(filterModuleInstanceDescriptor, ensembleMember, timeSeriesGroup, missingVisible);

        // Any search period, search count or selected time zeros switch on search mode; historical
        // series use it only when historical runs are included.
        final boolean searchMode = forecastSearchPeriods.length > 0 || forecastSearchCountPerSearchPeriod != 0 || selectedForecastTimeZeros != null;
        if ((viewSeries.getTimeSeriesType().isForecast() || (viewSeries.getTimeSeriesType().isHistorical() && this.includeHistoricalRuns)) && searchMode) {
            if (filterModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) // not forecast
                return ModuleRunDescriptor.clasz.emptyArray();

            // Memoized per call, because several locations share the same module instance and
            // member.
            ModuleRunDescriptor[] moduleRunDescriptors = multipleModuleRunDescriptorsCache.computeIfAbsent(new TripleKey<>(filterModuleInstanceDescriptor, ensembleMember, missingVisible),
                    key -> this.getMultipleModuleRunDescriptors(filterModuleInstanceDescriptor, ensembleMember, missingVisible));

            if (blobs.getExternalDataIntegrationHook() == null || externalDataIntegrationMode == TimeSeriesView.ExternalDataDownloadMode.NO_DOWNLOAD) {
                return moduleRunDescriptors;
            }

            if (forecastSearchPeriods.length == 0) {
                return moduleRunDescriptors;
            }

            // The archive is skipped when the list already holds exactly the requested count of
            // real runs and that count is not one. For example, with a count of 3, three stored
            // runs are returned as they are, while two runs or the placeholder [NONE] lead to
            // asking the archive.
            if (moduleRunDescriptors.length == forecastSearchCountPerSearchPeriod && moduleRunDescriptors.length != 1 && (moduleRunDescriptors.length == 0 || moduleRunDescriptors[0] != ModuleRunDescriptor.NONE)) {
                return moduleRunDescriptors;
            }

            Set<ModuleRunDescriptor> openArchiveModuleRunDescriptors = blobs.getExternalDataIntegrationHook().beforeSimulatedTimeSeriesRead(viewSeries, location, ensembleMember.asList(), forecastSearchPeriods[0], forecastSearchCountPerSearchPeriod, regionConfig);
            if (openArchiveModuleRunDescriptors.isEmpty()) {
                return moduleRunDescriptors;
            }

            // The NONE placeholder is removed so only real runs count toward the limit.
            Set<ModuleRunDescriptor> moduleRunDescriptorSet = new HashSet<>(Arrays.asList(moduleRunDescriptors));
            moduleRunDescriptorSet.remove(ModuleRunDescriptor.NONE);
            for (ModuleRunDescriptor openArchiveModuleRunDescriptor : openArchiveModuleRunDescriptors) {
                // Once the set holds the requested count, the remaining archive runs are skipped,
                // as are runs whose task run is already present. For example, with a count of 3
                // and one stored run, the first two archive runs from new task runs are added.
                if (forecastSearchCountPerSearchPeriod <= moduleRunDescriptorSet.size()) {
                    continue;
                }

                if (containsModuleRunDescriptorFromForecast(openArchiveModuleRunDescriptor.getTaskRunDescriptor(), moduleRunDescriptorSet)) {
                    continue;
                }
                moduleRunDescriptorSet.add(openArchiveModuleRunDescriptor);
            }

            return ModuleRunDescriptor.clasz.newArrayFrom(moduleRunDescriptorSet);
        } else {
            if (filterModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
                assert viewSeries.getModuleInstanceDescriptors().size() > 1;
                // Without a module instance, the NONE placeholder is shown only when missing runs
                // are visible and either current runs are visible or the mode is
                // SELECTED_OR_CURRENT_RUNS.
                return missingVisible && (viewMode.isCurrentRunsVisible() || viewMode == TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS) ? UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleRunDescriptor.clasz.emptyArray();
            }

            // Room for the current run plus one per selected run; the array is trimmed to count at
            // the end.
            ModuleRunDescriptor[] moduleRunDescriptors = new ModuleRunDescriptor[1 + selectedTaskRuns.size()];

            ModuleRunDescriptor forecastModuleRunDescriptor = null;
            int count = 0;
            if (viewMode.isCurrentRunsVisible() && filterModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE) { // at least one module running in forecast?
                forecastModuleRunDescriptor = getCurrentModuleRunDescriptor(filterModuleInstanceDescriptor, ensembleMember.asList());
                assert forecastModuleRunDescriptor != null;
                // A NONE current run is kept only when missing runs are visible.
                if (forecastModuleRunDescriptor != ModuleRunDescriptor.NONE || missingVisible)
                    moduleRunDescriptors[count++] = forecastModuleRunDescriptor;
            }

            if (viewMode.isSelectedRunsVisible()) {
                for (TaskRunDescriptor selectedTaskRun : selectedTaskRuns) { // add selected runs
                    ModuleRunDescriptor moduleRunDescriptor = this.moduleRunDescriptors.get(selectedTaskRun, filterModuleInstanceDescriptor, ensembleMember.asList());
                    // Selected runs without a module run, or equal to the current one, are not
                    // added.
                    if (moduleRunDescriptor != null && moduleRunDescriptor != forecastModuleRunDescriptor)
                        moduleRunDescriptors[count++] = moduleRunDescriptor;
                }
            }

            // In SELECTED_OR_CURRENT_RUNS mode, with nothing found and current runs not asked for,
            // the current run (possibly NONE) is used as a fallback.
            if (count == 0 && viewMode == TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS && forecastModuleRunDescriptor == null) {
                forecastModuleRunDescriptor = getCurrentModuleRunDescriptor(filterModuleInstanceDescriptor, ensembleMember.asList());
                assert forecastModuleRunDescriptor != null;
                moduleRunDescriptors[count++] = forecastModuleRunDescriptor;
            }

            return ModuleRunDescriptor.clasz.resizeArray(moduleRunDescriptors, count);
        }
    }

    /**
     * Collects approved runs whose system activity holds rows of the row-id filter. They are
     * narrowed by selected task runs, and by selected external forecast times and search periods
     * applied to the task's time zero. An empty result gives the NONE placeholder when missing
     * runs are visible.
     */
    private ModuleRunDescriptor[] getApprovedModuleRunDescriptorsForRowIdFilter(ModuleInstanceDescriptor filterModuleInstanceDescriptor,
                                                                                EnsembleMember ensembleMember,
                                                                                TimeSeriesGroup timeSeriesGroup,
                                                                                boolean hasMissingVisible) throws DataStoreException {
        if (timeSeriesGroup == null)
            return hasMissingVisible ? UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleRunDescriptor.clasz.emptyArray();
        assert timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING;
        ArrayBuilder<ModuleRunDescriptor> approvedModuleRunDescriptors = ModuleRunDescriptor.clasz.newArrayBuilder();
        String showPrefixedGroupId = filterModuleInstanceDescriptor.getIdOrPrefixedGroupId();
        blobs.findSystemActivityDescriptors(timeSeriesGroup, filterModuleInstanceDescriptor, ensembleMember, factoryFilter.rowIds, systemActivityDescriptor -> {
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
            if (taskRunDescriptor == null)
                return; // not found

            if (!taskRunDescriptor.getStatus().isApproved()) // approved?
                return;

            if (selectedTaskRuns != TaskRunDescriptorSelection.NONE && !selectedTaskRuns.contains(taskRunDescriptor))
                return;

            if (selectedExternalForecastTimes != null && !LongArrayUtils.contains(selectedExternalForecastTimes, taskRunDescriptor.getTime0()))
                return;

            if (forecastSearchPeriods.length > 0 && !Period.anyContains(forecastSearchPeriods, taskRunDescriptor.getTime0()))
                return;

            String ensembleId = ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId();
            ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getByInternModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, showPrefixedGroupId, ensembleId);
            if (moduleRunDescriptor == null)
                return;

            approvedModuleRunDescriptors.add(moduleRunDescriptor);
        });
        ModuleRunDescriptor[] array = approvedModuleRunDescriptors.build();
        if (array.length == 0)
            return hasMissingVisible ? UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleRunDescriptor.clasz.emptyArray();
        else
            return array;
    }

    private ModuleRunDescriptor[] getMultipleModuleRunDescriptorsForLocalModificationPeriod(ModuleInstanceDescriptor filterModuleInstanceDescriptor,
                                                                                            Ensemble ensemble,
                                                                                            boolean hasMissingVisible,
                                                                                            Period period) {
        if (period == Period.NEVER)
            return hasMissingVisible ? UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleRunDescriptor.clasz.emptyArray();

        Set<ModuleRunDescriptor> selectedModuleRunDescriptors = new HashSet<>();
        for (ModuleRunDescriptor moduleRunDescriptor : this.moduleRunDescriptors) {
            if (!moduleRunDescriptor.appliesTo(filterModuleInstanceDescriptor, ensemble))
                continue;

            TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
            long dispatchTime = taskRunDescriptor.getDispatchTime();
            if (!period.contains(dispatchTime))
                continue;

            selectedModuleRunDescriptors.add(moduleRunDescriptor);
        }

        if (selectedModuleRunDescriptors.isEmpty())
            return hasMissingVisible ? UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleRunDescriptor.clasz.emptyArray();

        ModuleRunDescriptor[] forecastModuleRunDescriptors = ModuleRunDescriptor.clasz.newArrayFrom(selectedModuleRunDescriptors);
        Arrays.sort(forecastModuleRunDescriptors, ModuleRunDescriptor::newToOldComparator);
        return forecastModuleRunDescriptors;
    }

    /**
     * Without search periods, the TO_ZERO period is searched. With several periods, the results
     * are merged without duplicates and sorted new to old. The count limit applies per period, so
     * the union can hold more runs than the count.
     */
    private ModuleRunDescriptor[] getMultipleModuleRunDescriptors(ModuleInstanceDescriptor filterModuleInstanceDescriptor, EnsembleMember ensembleMember, boolean hasMissingVisible) {
        if (this.forecastSearchPeriods.length == 0)
            return this.getMultipleModuleRunDescriptors(filterModuleInstanceDescriptor, ensembleMember, hasMissingVisible, this.toTimeZeroSearchPeriod);

        HashSet<ModuleRunDescriptor> set = new HashSet<>();
        for (Period searchPeriod : this.forecastSearchPeriods)
            CollectionUtils.addAll(set, this.getMultipleModuleRunDescriptors(filterModuleInstanceDescriptor, ensembleMember, hasMissingVisible, searchPeriod));

        final ModuleRunDescriptor[] result = ModuleRunDescriptor.clasz.newArrayFrom(set);
        Arrays.sort(result, ModuleRunDescriptor::newToOldComparator);

        return result;
    }

    /**
     * Lists runs that apply to the module instance and to the member's ensemble (null for the main
     * member), that are approved or come from archive integration, and whose time zero lies in the
     * period. They must also pass the time-zero, task-run and water coach filters. The list is
     * sorted new to old, cut to the search count when that is nonzero, and reduced to one run per
     * time zero when time zeros are selected.
     */
    private ModuleRunDescriptor[] getMultipleModuleRunDescriptors(ModuleInstanceDescriptor filterModuleInstanceDescriptor,
                                                                  EnsembleMember ensembleMember,
                                                                  boolean hasMissingVisible,
                                                                  Period searchPeriod) {
        if (searchPeriod == Period.NEVER)
            return hasMissingVisible ? UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleRunDescriptor.clasz.emptyArray();
        Set<ModuleRunDescriptor> selectedModuleRunDescriptors = new HashSet<>();
        String ensembleId = ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId();
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
            if (!moduleRunDescriptor.appliesTo(filterModuleInstanceDescriptor, ensembleId))
                continue;
            if (!moduleRunDescriptor.getTaskRunDescriptor().getStatus().isApproved() && moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION) // approved or archive integration?
                continue;

            final long time0 = moduleRunDescriptor.getTaskRunDescriptor().getTime0();
            if (!searchPeriod.contains(time0))
                continue;
            if (selectedForecastTimeZeros != null && !LongArrayUtils.contains(selectedForecastTimeZeros, time0)) // not in list with selected forecast times?
                continue;

            TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
            if (taskRunDescriptor != TaskRunDescriptor.NONE) {
                if (selectedTaskRuns != TaskRunDescriptorSelection.NONE) { // if all task runs must be selected, then no selection has to performed
                    if (!selectedTaskRuns.contains(taskRunDescriptor)) { // selected?
                        continue;
                    }
                }
            }

            if (!isVisibleForWaterCoach(moduleRunDescriptor))
                continue; // not yet visible for waterCoach

            selectedModuleRunDescriptors.add(moduleRunDescriptor);
        }

        if (selectedModuleRunDescriptors.isEmpty())
            return hasMissingVisible ? UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleRunDescriptor.clasz.emptyArray();

        ModuleRunDescriptor[] forecastModuleRunDescriptors = ModuleRunDescriptor.clasz.newArrayFrom(selectedModuleRunDescriptors);
        Arrays.sort(forecastModuleRunDescriptors, ModuleRunDescriptor::newToOldComparator);

        if (forecastSearchCountPerSearchPeriod != 0 && forecastModuleRunDescriptors.length > forecastSearchCountPerSearchPeriod) {
            // Example: five matching runs with a count of 2 keep the two newest.
            forecastModuleRunDescriptors = ModuleRunDescriptor.clasz.resizeArray(forecastModuleRunDescriptors, forecastSearchCountPerSearchPeriod);
        }

        if (selectedForecastTimeZeros != null) {
            forecastModuleRunDescriptors = ModuleRunDescriptor.removeDuplicateTimeZeros(forecastModuleRunDescriptors);
        }

        return forecastModuleRunDescriptors;
    }

    /**
     * Collects the external forecast times to show. When none is visible and some are disapproved,
     * the oldest one is added to externalForecastTimes and to oldestDisapprovedTimes.
     */
    private void searchExternalForecastTimes(TimeSeriesSet viewSeries,
                                             TimeSeriesGroup timeSeriesGroup,
                                             ModuleInstanceDescriptor moduleInstanceDescriptor,
                                             EnsembleMember ensembleMember,
                                             Location location,
                                             TimeSet externalForecastTimes,
                                             TimeSet oldestDisapprovedTimes,
                                             TimeSet timesFromArchive,
                                             TimeSet timesFromNetcdfStorage) throws DataStoreException {
        // A single Long.MIN_VALUE entry stands for one header without an external forecast time.
        if (!viewSeries.getTimeSeriesType().hasExternalForecastTime()) {
            externalForecastTimes.add(Long.MIN_VALUE);
            return;
        }

        TimeSet disapprovedExternalForecastTimes = getDisapprovedExternalForecastTimes(viewSeries, location);
        searchExternalForecastTimesSkipInvisible(viewSeries, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, location, disapprovedExternalForecastTimes, externalForecastTimes, timesFromArchive, timesFromNetcdfStorage);
        if (!externalForecastTimes.isEmpty())
            return;

        // When nothing visible is found and some times are disapproved, the oldest stored time is
        // shown instead and marked in oldestDisapprovedTimes.
        if (disapprovedExternalForecastTimes != null)
            addOldestDisapprovedExternalForecastTime(viewSeries, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, location, oldestDisapprovedTimes, externalForecastTimes, timesFromArchive, timesFromNetcdfStorage);

        // A Long.MIN_VALUE entry adds a header for the missing forecast, even next to an oldest
        // disapproved time; it is never added under a row-id filter.
        if (missingExternalForecastVisible && factoryFilter.rowIds == null)
            externalForecastTimes.add(Long.MIN_VALUE);
    }

    /**
     * Repeats the search without disapproved times and keeps only the oldest result. For example,
     * found times 06:00, 12:00 and 18:00 leave 06:00 in both sets.
     */
    private void addOldestDisapprovedExternalForecastTime(TimeSeriesSet viewSeries,
                                                          TimeSeriesGroup timeSeriesGroup,
                                                          ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                          EnsembleMember ensembleMember,
                                                          Location location,
                                                          TimeSet oldestNotViewableBecauseOfUserAlreadyExtractedTimes,
                                                          TimeSet externalForecastTimes,
                                                          TimeSet viewableFromArchiveTimes,
                                                          TimeSet notViewableBecauseOfArchiveFailedTimes) throws DataStoreException {

        searchExternalForecastTimesSkipInvisible(viewSeries, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, location, null, externalForecastTimes, viewableFromArchiveTimes, notViewableBecauseOfArchiveFailedTimes);

        if (externalForecastTimes.isEmpty())
            return;

        long oldest = LongArrayUtils.min(externalForecastTimes.toArray()); // find oldest
        externalForecastTimes.clear();

        externalForecastTimes.add(oldest);
        oldestNotViewableBecauseOfUserAlreadyExtractedTimes.add(oldest);
    }

    /**
     * Adds the external forecast times to externalForecastTimes, skipping the times in disapprovedExternalForecastTimes.
     */
    private void searchExternalForecastTimesSkipInvisible(TimeSeriesSet viewSeries,
                                                          TimeSeriesGroup timeSeriesGroup,
                                                          ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                          EnsembleMember ensembleMember,
                                                          Location location,
                                                          TimeSet disapprovedExternalForecastTimes,
                                                          TimeSet externalForecastTimes,
                                                          TimeSet viewableFromArchiveTimes,
                                                          TimeSet notViewableBecauseOfArchiveFailedTimes) throws DataStoreException {
        if (!viewSeries.getTimeSeriesType().hasExternalForecastTime()) {
            externalForecastTimes.add(Long.MIN_VALUE);
            return;
        }

        // Under a row-id filter, times come from the rows of the group, restricted by selected
        // times and search periods; no group means no times.
        if (factoryFilter.rowIds != null) {
            if (timeSeriesGroup == null)
                return;
            blobs.findExternalForecastTimeNonWhatIfNonModifierNonTemporary(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, disapprovedExternalForecastTimes, factoryFilter.rowIds, externalForecastTime -> {
                if (selectedExternalForecastTimes != null && !LongArrayUtils.contains(selectedExternalForecastTimes, externalForecastTime))
                    return;
                if (forecastSearchPeriods.length > 0 && !Period.anyContains(forecastSearchPeriods, externalForecastTime))
                    return;
                externalForecastTimes.add(externalForecastTime);
            });
            return;
        }

        // Selected times are taken as they are, without checking stored data.
        if (selectedExternalForecastTimes != null) {
            externalForecastTimes.addAll(selectedExternalForecastTimes);
            return;
        }

        // With no search configured, only the default latest time is added, or nothing when that
        // time is Long.MIN_VALUE.
        if (forecastSearchPeriods.length <= 0 && forecastSearchCountPerSearchPeriod == 0) {
            long defaultExternalForecastTime = getDefaultExternalForecastTime(viewSeries, location, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, disapprovedExternalForecastTimes);
            if (defaultExternalForecastTime == Long.MIN_VALUE)
                return;
            externalForecastTimes.add(defaultExternalForecastTime);
            return;
        }

        searchMultipleExternalForecastTimes(viewSeries, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, location, disapprovedExternalForecastTimes, externalForecastTimes, viewableFromArchiveTimes, notViewableBecauseOfArchiveFailedTimes);
    }

    /**
     * Searches stored times per search period, or in the TO_ZERO period when none is set. For each
     * search period it also adds archive and NetCDF storage times.
     */
    private void searchMultipleExternalForecastTimes(TimeSeriesSet viewSeries,
                                                     TimeSeriesGroup timeSeriesGroup,
                                                     ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                     EnsembleMember ensembleMember,
                                                     Location location,
                                                     TimeSet notViewableBecauseOfUserAlreadyExtractedTimes,
                                                     TimeSet externalForecastTimes,
                                                     TimeSet viewableFromArchiveTimes,
                                                     TimeSet notViewableBecauseOfArchiveFailedTimes) throws DataStoreException {
        if (factoryFilter.rowIds != null) {
            blobs.findExternalForecastTimeNonWhatIfNonModifierNonTemporary(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, notViewableBecauseOfUserAlreadyExtractedTimes, factoryFilter.rowIds, externalForecastTimes::add);
            return;
        }

        if (forecastSearchPeriods.length == 0) {
            searchMultipleExternalForecastTimes(viewSeries, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, toTimeZeroSearchPeriod, notViewableBecauseOfUserAlreadyExtractedTimes, externalForecastTimes);
            return;
        }

        for (Period forecastSearchPeriod : forecastSearchPeriods) {
            searchMultipleExternalForecastTimes(viewSeries, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, forecastSearchPeriod, notViewableBecauseOfUserAlreadyExtractedTimes, externalForecastTimes);

            TimeSet archiveExternalForecastTimes = new TimeSet();
            searchForExternalForecastTimesInOpenArchiveAndNetCdfStorage(viewSeries, ensembleMember, location, forecastSearchPeriod, archiveExternalForecastTimes, viewableFromArchiveTimes, notViewableBecauseOfArchiveFailedTimes);
            externalForecastTimes.addAll(archiveExternalForecastTimes);
        }
    }

    /**
     * Adds up to the search count of archive times for one period. NetCDF storage is asked only
     * while no archive time has been marked viewable. The viewable set is shared over all periods,
     * so once one period yields archive times, later periods skip NetCDF storage.
     */
    private void searchForExternalForecastTimesInOpenArchiveAndNetCdfStorage(TimeSeriesSet viewSeries,
                                                                             EnsembleMember ensembleMember,
                                                                             Location location,
                                                                             Period forecastSearchPeriod,
                                                                             TimeSet archiveExternalForecastTimes,
                                                                             TimeSet viewableFromArchiveTimes,
                                                                             TimeSet notViewableBecauseOfArchiveFailedTimes) {
        if (blobs.getExternalDataIntegrationHook() == null) {
            return;
        }

        if (forecastSearchCountPerSearchPeriod == 0) {
            return;
        }

        if (externalDataIntegrationMode == TimeSeriesView.ExternalDataDownloadMode.NO_DOWNLOAD) {
            return;
        }

        LongArrayList externalForecastTimesFromArchive = blobs.getExternalDataIntegrationHook().getExternalForecastTimes(viewSeries, location, ensembleMember.asList(), forecastSearchPeriod, forecastSearchCountPerSearchPeriod);
        addList(externalForecastTimesFromArchive, archiveExternalForecastTimes, viewableFromArchiveTimes);
        if (!viewableFromArchiveTimes.isEmpty()) {
            return;
        }

        LongArrayList externalForecastTimesFromNetCdfStorage = blobs.getExternalDataIntegrationHook().getExternalForecastTimesFromNetcdfStorage(viewSeries, location, ensembleMember.asList(), forecastSearchPeriod, forecastSearchCountPerSearchPeriod);
        addList(externalForecastTimesFromNetCdfStorage, archiveExternalForecastTimes, notViewableBecauseOfArchiveFailedTimes);
    }

    /**
     * Adds times newest first, skipping Long.MIN_VALUE and times already in the period's set, and
     * marks each added time in the output set. It stops once the period's set reaches the search
     * count; for example, a count of 2 and times 10, 30, 20 add 30 and 20.
     */
    private void addList(LongArrayList forecastTimes, TimeSet archiveExternalForecastTimes, TimeSet outputExternalForecastTimes) {
        Arrays.sort(forecastTimes.toArray());
        for (long forecastTime : forecastTimes.toReverseSortedArray()) {
            if (forecastTime == Long.MIN_VALUE) {
                continue;
            }

            if (!archiveExternalForecastTimes.add(forecastTime)) {
                continue;
            }

            outputExternalForecastTimes.add(forecastTime);
            if (archiveExternalForecastTimes.size() >= forecastSearchCountPerSearchPeriod) {
                return;
            }
        }
    }

    /**
     * Walks the stored external forecast times of one period from newest back. Each round takes
     * the latest time in the remaining period and then ends the period just before it. It stops
     * when no time is left, when the time equals the period start, or when the shared result set
     * reaches the search count; with a count of 0 that means one round.
     */
    private void searchMultipleExternalForecastTimes(TimeSeriesSet viewSeries,
                                                     TimeSeriesGroup timeSeriesGroup,
                                                     ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                     EnsembleMember ensembleMember,
                                                     Period searchPeriod,
                                                     TimeSet notViewableBecauseOfUserAlreadyExtractedTimes,
                                                     TimeSet externalForecastTimes) throws DataStoreException {
        if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
            return;
        }

        TaskRunDescriptor whatIfTaskRunDescriptor = getExternalWhatIfTaskRunDescriptor();
        if (searchPeriod == Period.NEVER)
            return;

        if (timeSeriesGroup == null) {
            return;
        }

        Period truncatedSearchPeriod = truncatePeriodForWaterCoach(searchPeriod, viewSeries);
        boolean viewSkippedExternalForecastSignal = (blobs.getExternalDataIntegrationHook() == null || forecastSearchPeriods.length == 0);
        long latestExternalForecastTime;
        do {
            latestExternalForecastTime = blobs.getLastExternalForecastTime(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, truncatedSearchPeriod, notViewableBecauseOfUserAlreadyExtractedTimes, creatorSystemActivityDescriptor, whatIfTaskRunDescriptor, temporaryAlwaysVisible, viewSkippedExternalForecastSignal, disapprovedExternalForecastRowIds);
            if (latestExternalForecastTime == Long.MIN_VALUE) {
                return;
            }

            // Times outside the selected list are not added, but the walk continues past them.
            if (selectedExternalForecastTimes == null || LongArrayUtils.contains(selectedExternalForecastTimes, latestExternalForecastTime)) {
                externalForecastTimes.add(latestExternalForecastTime);
            }

            if (latestExternalForecastTime == searchPeriod.getStartTime()) {
                return;
            }

            // Example: period 00:00 to 24:00, count 2, stored times 06:00, 12:00 and 18:00 give
            // 18:00, then 12:00, and stop. The count includes times added for earlier periods to
            // the same set.
            if (externalForecastTimes.size() >= forecastSearchCountPerSearchPeriod) {
                return;
            }
            // truncate period to earlier
            truncatedSearchPeriod = new Period(searchPeriod.getStartTime(), latestExternalForecastTime - 1);
        } while (true);
    }

    /**
     * With water coach time set, ends the period at virtual time minus the largest water coach
     * delay of the set's module instances; for example, at 12:00 with a three-hour delay the end
     * becomes 09:00. A zero delay leaves the period unchanged.
     */
    private static Period truncatePeriodForWaterCoach(Period searchPeriod, TimeSeriesSet viewSeries) {
        if (!VirtualTime.isWaterCoachTimeSet())
            return searchPeriod;
        long maxWaterCoachExternalForecastDelaySpanMillis = ModuleInstanceUtils.getMaxWaterCoachExternalForecastDelaySpanMillis(viewSeries.getModuleInstanceDescriptors());
        if (maxWaterCoachExternalForecastDelaySpanMillis == 0)
            return searchPeriod;
        searchPeriod = searchPeriod.getCommon(Long.MIN_VALUE, VirtualTime.currentTimeMillis() - maxWaterCoachExternalForecastDelaySpanMillis);
        return searchPeriod;
    }

    /**
     * Collects every time a forecast selector can offer for the sets: searched external forecast
     * times for series that have them, and time zeros of module runs for simulated series.
     * Long.MIN_VALUE placeholders are removed, and the result runs newest first.
     */
    long[] getForecastTimes(TimeSeriesSets viewSeries) throws DataStoreException {
        Arguments.require.notNull(viewSeries);

        TimeSet times = new TimeSet(16);
        for (int setIndex = 0, setsSize = viewSeries.size(); setIndex < setsSize; setIndex++) {
            TimeSeriesSet timeSeriesSet = viewSeries.get(setIndex);

            Ensemble ensemble = TimeSeriesViewUtils.getEnsemble(timeSeriesSet.forAnyLocation(), defaultEnsemble, blobs, runningTaskRunDescriptor, blobs.getEnsembles());
            Locations locations = timeSeriesSet.getLocations(geometryAndRelationPeriod);
            for (int l = 0, size = locations.size(); l < size; ++l) {
                Location location = locations.get(l);

                TimeSeriesGroup timeSeriesGroup = TimeSeriesViewUtils.resolveTimeSeriesGroups(
                        timeSeriesSet,
                        location,
                        ensemble != Ensemble.ONLY_MAIN,
                        timeSeriesGroups,
                        timeSeriesGroupFilter);

                for (int m = 0, membersCount = ensemble.size(); m < membersCount; ++m) {
                    EnsembleMember ensembleMember = ensemble.get(m);
                    ModuleInstanceDescriptors moduleInstanceDescriptors = getModuleInstanceDescriptors(timeSeriesSet.forAnyLocation(), timeSeriesGroup, ensembleMember);
                    for (int i = 0, ids = moduleInstanceDescriptors.size(); i < ids; ++i) {
                        ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(i);

                        if (timeSeriesSet.getTimeSeriesType().hasExternalForecastTime()) {
                            TimeSet somethingToDisplay = new TimeSet();
                            searchExternalForecastTimes(timeSeriesSet, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, location, somethingToDisplay, new TimeSet(), new TimeSet(), new TimeSet());
                            times.addAll(somethingToDisplay);
                        } else {
                            if (timeSeriesSet.getTimeSeriesType().isSimulated()) // timeZero based
                            {
                                ModuleRunDescriptor[] forecastModuleRunDescriptors = getModuleRunDescriptors(timeSeriesSet, location, moduleInstanceDescriptor, ensembleMember, timeSeriesGroup);
                                for (ModuleRunDescriptor forecastModuleRunDescriptor : forecastModuleRunDescriptors)
                                    if (forecastModuleRunDescriptor != ModuleRunDescriptor.NONE) {
                                        TaskRunDescriptor taskRunDescriptor = forecastModuleRunDescriptor.getTaskRunDescriptor();
                                        times.add(taskRunDescriptor.getTime0());
                                    }
                            }
                        }
                    }
                }
            }
        }

        times.remove(Long.MIN_VALUE);

        long[] timeArray = times.toSortedArray();
        LongArrayUtils.reverse(timeArray);
        return timeArray;
    }

    TimeSeriesViewMode getViewMode() {
        return this.viewMode;
    }

    void setViewMode(final TimeSeriesViewMode pViewMode) {
        Arguments.require.notNull(pViewMode);
        this.viewMode = pViewMode;
    }

    Period getMaximumViewPeriod() {
        return this.maximumViewPeriod;
    }

    void setMaximumViewPeriod(final Period pPeriod) {
        Arguments.require.notNull(pPeriod);
        this.maximumViewPeriod = pPeriod;
        // Setters that change view period inputs set cachedViewPeriod to null, so the next
        // getViewPeriod call recomputes it.
        this.cachedViewPeriod = null;
    }

    boolean isDisplayUnitsUsed() {
        return displayUnitsUsed;
    }

    void setDisplayUnitsUsed(final boolean pDisplayUnitsUsed) {
        this.displayUnitsUsed = pDisplayUnitsUsed;
    }

    TaskRunDescriptorSelection getSelectedTaskRuns() {
        return this.selectedTaskRuns;
    }

    void setSelectedTaskRuns(final TaskRunDescriptor pTaskRunDescriptor) {
        Arguments.require.notNull(pTaskRunDescriptor);
        // NONE clears the selection; any other task run becomes a one-run selection.
        this.selectedTaskRuns = pTaskRunDescriptor == TaskRunDescriptor.NONE ? TaskRunDescriptorSelection.NONE : TaskRunDescriptorSelection.asSelection(pTaskRunDescriptor);
    }

    boolean isMissingSimulatedHistoricalVisible() {
        return missingSimulatedHistoricalVisible;
    }

    void setMissingSimulatedHistoricalVisible(final boolean pVisible) {
        this.missingSimulatedHistoricalVisible = pVisible;
    }

    boolean isMissingSimulatedForecastVisible() {
        return missingSimulatedForecastVisible;
    }

    void setMissingSimulatedForecastVisible(final boolean pVisible) {
        this.missingSimulatedForecastVisible = pVisible;
    }

    boolean isMissingExternalForecastVisible() {
        return this.missingExternalForecastVisible;
    }

    void setMissingExternalForecastVisible(final boolean pVisible) {
        this.missingExternalForecastVisible = pVisible;
    }

    boolean isMissingSampleVisible() {
        return this.missingSampleVisible;
    }

    void setMissingSampleVisible(final boolean pVisible) {
        this.missingSampleVisible = pVisible;
    }

    boolean isMissingRatingCurveVisible() {
        return this.missingRatingCurveVisible;
    }

    void setMissingRatingCurveVisible(final boolean pVisible) {
        this.missingRatingCurveVisible = pVisible;
    }

    public void setTemporaryAlwaysVisible(boolean alwaysVisible) {
        this.temporaryAlwaysVisible = alwaysVisible;
    }

    public boolean isRemoveDuplicateTimeSeries() {
        return removeDuplicateTimeSeries;
    }

    public void setRemoveDuplicateTimeSeries(boolean removeDuplicateTimeSeries) {
        this.removeDuplicateTimeSeries = removeDuplicateTimeSeries;
    }

    public boolean isReduceEnsemblesWithoutRelativeViewPeriodToOneMember() {
        return reduceEnsemblesWithoutRelativeViewPeriodToOneMember;
    }

    public void setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(boolean reduceEnsemblesWithoutRelativeViewPeriodToOneMember) {
        this.reduceEnsemblesWithoutRelativeViewPeriodToOneMember = reduceEnsemblesWithoutRelativeViewPeriodToOneMember;
    }

    boolean isExtendIrregularTimeStepPeriod() {
        return this.extendIrregularTimeStepPeriod;
    }

    void setExtendIrregularTimeStepPeriod(final boolean pExtend) {
        this.extendIrregularTimeStepPeriod = pExtend;
        this.cachedViewPeriod = null;
    }

    boolean isShiftInvalidEndTimeToEarlierValidTime() {
        return this.shiftInvalidEndTimeToEarlierValidTime;
    }

    void setShiftInvalidEndTimeToEarlierValidTime(final boolean pShift) {
        this.shiftInvalidEndTimeToEarlierValidTime = pShift;
        this.cachedViewPeriod = null;
    }

    public void setShiftInvalidStartTimeToLaterValidTime(boolean shiftInvalidStartTimeToLaterValidTime) {
        this.shiftInvalidStartTimeToLaterValidTime = shiftInvalidStartTimeToLaterValidTime;
        this.cachedViewPeriod = null;
    }

    int getForecastSearchCountPerSearchPeriod() {
        return this.forecastSearchCountPerSearchPeriod;
    }

    public void setIncludeHistoricalRuns(boolean includeHistoricalRuns) {
        this.includeHistoricalRuns = includeHistoricalRuns;
    }

    void setForecastSearchCountPerSearchPeriod(final int pForecastSearchCountPerSearchPeriod) {
        // Negative counts are rejected; 0 means no count.
        Arguments.require.notNegative(pForecastSearchCountPerSearchPeriod);
        this.forecastSearchCountPerSearchPeriod = pForecastSearchCountPerSearchPeriod;
    }

    Period getFirstForecastSearchPeriod() {
        if (forecastSearchPeriods.length == 0)
            return Period.NEVER;
        else
            return forecastSearchPeriods[0];
    }

    void setForecastSearchPeriods(Period... pForecastSearchPeriods) {
        assert pForecastSearchPeriods != null;
        // An empty argument is replaced by the shared empty array; otherwise the caller's array is
        // stored as passed.
        this.forecastSearchPeriods = pForecastSearchPeriods.length == 0 ? Period.clasz.emptyArray() : pForecastSearchPeriods;
    }

    void setSelectedForecastTimeZeros(long[] pSelectedForecastTimeZeros) {
        this.selectedForecastTimeZeros = pSelectedForecastTimeZeros;
    }

    int getMaxNrOfHeaders() {
        return maxNrOfHeaders;
    }

    void setMaxNrOfHeaders(int pMaxNrOfHeaders) {
        this.maxNrOfHeaders = pMaxNrOfHeaders;
    }

    void setFactoryFilter(FactoryFilter pFactoryFilter) {
        assert pFactoryFilter != null;
        this.factoryFilter = pFactoryFilter;
        // Empty arrays, not null, mark a constraint whose mask still has to be built. Their length
        // differs from the needed one whenever the region has any locations or parameters, so the
        // getters rebuild them on first use.
        this.factoryFilterParameterBitSet = pFactoryFilter.parameters == null ? null : Clasz.longs.emptyArray();
        this.factoryFilterLocationBitSet = pFactoryFilter.locations == null ? null : Clasz.longs.emptyArray();
    }

    public long[] getSelectedForecastTimeZeros() {
        // Returns a copy, while the setter stores the array as passed.
        return selectedForecastTimeZeros == null ? null : Clasz.longs.copyOfArray(selectedForecastTimeZeros);
    }

    void setSelectedExternalForecastTimes(long[] selectedExternalForecastTimes) {
        this.selectedExternalForecastTimes = selectedExternalForecastTimes;
    }

    public long[] getSelectedExternalForecastTimes() {
        return selectedExternalForecastTimes == null ? null : Clasz.longs.copyOfArray(selectedExternalForecastTimes);
    }

    boolean isLocalDatum() {
        return this.localDatum;
    }

    void setLocalDatum(final boolean pLocalDatum) {
        this.localDatum = pLocalDatum;
    }

    public boolean isGlobalDatumPossibleWithoutHeight() {
        return globalDatumPossibleWithoutHeight;
    }

    public void setGlobalDatumPossibleWithoutHeight(boolean globalDatumPossibleWithoutHeight) {
        this.globalDatumPossibleWithoutHeight = globalDatumPossibleWithoutHeight;
    }

    Ensemble getDefaultEnsemble() {
        return this.defaultEnsemble;
    }

    void setGeometryAndRelationPeriod(final Period period) {
        // An equal period keeps the bit sets. A new period clears bitSetLocations so the next
        // update rebuilds the location bits for it.
        if (this.geometryAndRelationPeriod.equals(period))
            return;
        this.geometryAndRelationPeriod = period;
        this.bitSetLocations = null; // reset as locations bit set must be reevaluated
    }

    public void setExternalDataIntegrationMode(TimeSeriesView.ExternalDataDownloadMode mode) {
        this.externalDataIntegrationMode = mode;
    }

    void setDefaultEnsemble(final Ensemble pEnsemble) {
        Arguments.require.notNull(pEnsemble);
        this.defaultEnsemble = pEnsemble;
    }

    Period getOverrulingViewPeriod() {
        return overrulingViewPeriod;
    }

    void setViewPeriodExtensionMillis(final long pViewPeriodExtension) {
        Arguments.require.notNegative(pViewPeriodExtension);
        this.viewPeriodExtensionMillis = pViewPeriodExtension;
        this.cachedViewPeriod = null;
    }

    void setOverrulingViewPeriod(final Period overrulingViewPeriod) {
        this.overrulingViewPeriod = overrulingViewPeriod;
        this.cachedViewPeriod = null;
    }

    public void setOverrulingViewPeriodPerFilter(Function<Filter, Period> overrulingPeriodPerFilter) {
        this.overrulingPeriodPerFilter = overrulingPeriodPerFilter;
        // The single overruling period is dropped, so the per-filter function is the only source.
        this.overrulingViewPeriod = null;
        this.cachedViewPeriod = null;
    }

    boolean isOverruleViewPeriodAlways() {
        return this.overruleViewPeriodAlways;
    }

    void setOverruleViewPeriodAlways(final boolean pOverruleViewPeriodAlways) {
        this.overruleViewPeriodAlways = pOverruleViewPeriodAlways;
        this.cachedViewPeriod = null;
    }

    public void setTruncateViewPeriodToVisibilityPeriod(boolean truncateViewPeriodToVisibilityPeriod) {
        this.truncateViewPeriodToVisibilityPeriod = truncateViewPeriodToVisibilityPeriod;
    }

    boolean isUseOverrulingPeriodForMissingPeriod() {
        return this.useOverrulingPeriodForMissingPeriod;
    }

    void setUseOverrulingPeriodForMissingPeriod(final boolean pUseOverrulingPeriodForMissingPeriod) {
        this.useOverrulingPeriodForMissingPeriod = pUseOverrulingPeriodForMissingPeriod;
        this.cachedViewPeriod = null;
    }

    void setTaskRunSelection(TaskRunDescriptorSelection selection) {
        Arguments.require.notNull(selection);
        // Unlike setSelectedTaskRuns, this takes a whole selection as it is.
        this.selectedTaskRuns = selection;
    }

    /**
     * Creates headers for the stored series of one sample. Each key gives a location-level set
     * whose view period is the instant of the sample time. Flags are simpler than in getFlags: bit
     * 1 when display units are used and the parameter group has a conversion or the set is a
     * rating curve, and bit 2 whenever localDatum is set.
     */
    void createTimeSeriesHeaders(Sample sample,
                                 TimeSeriesKeys keys,
                                 Consumer<FewsTimeSeriesHeader, DataStoreException> headerConsumer,
                                 BooleanSupplier stopRequester) throws DataStoreException {
        if (sample == Sample.NONE)
            return;

        keys.clear();
        blobs.findSampleTimeSeriesKeys(sample, keys);

        Period viewPeriod = new Period(sample.getTime(), sample.getTime());
        for (int i = 0, n = keys.size(); i < n; i++) {
            TimeSeriesGroup timeSeriesGroup = keys.getTimeSeriesGroup(i);
            assert timeSeriesGroup.isSingular();

            assert TextUtils.internEquals(timeSeriesGroup.getLocationId(), sample.getLocationId());
            TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, keys.getModuleInstanceId(i), keys.getEnsembleMember(i), 0, regionConfig, RelativePeriod.ZERO_TO_ZERO, false, false, timeSeriesSetBuilder);
            if (timeSeriesSet == null)
                continue;
            Locations locations = timeSeriesSet.getOriginalLocations(geometryAndRelationPeriod);
            if (locations.isEmpty())
                continue;
            // Only the first original location at the geometry period is used.
            Location location = locations.get(0);
            int flags = 0;
            if (displayUnitsUsed && (timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion() != null || timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE))
                flags |= 1;
            if (localDatum)
                flags |= 2;

            // The header takes the set's first module instance, no runs, the main member and no
            // external forecast time.
            headerConsumer.accept(new FewsTimeSeriesHeader(timeSeriesSet, regionConfig.getParameters().getRatingCurveParameters(), regionConfig.getParameters().getChainageParameter(), location, location, timeSeriesSet.getModuleInstanceDescriptors().get(0), Long.MIN_VALUE, SystemActivityDescriptor.NONE,
                    ModuleRunDescriptor.NONE, ModuleRunDescriptor.NONE, EnsembleMember.MAIN, viewPeriod, viewPeriod, Period.NEVER, Period.NEVER, systemTime, flags));
            if (stopRequester.getAsBoolean())
                return;
        }
    }

    /**
     * Exposes the builder created in the constructor, so callers can build sets the same way, for
     * example through getReadRatingCurveTimeSeriesSet.
     */
    public TimeSeriesSet.Builder getTimeSeriesSetBuilder() {
        return timeSeriesSetBuilder;
    }
}

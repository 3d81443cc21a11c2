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
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Product;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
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
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongUnmodifiableList;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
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
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates {@link FewsTimeSeriesHeader}s for {@link TimeSeriesSet}s, filters and other time series selections.
 */
public class TimeSeriesHeaderFactory {

    private static final Logger log = LogManager.getLogger();

    /**
     * Single-element array holding ModuleRunDescriptor.NONE, returned wherever a series has no
     * known module run but should still get one header; non-simulated series always get it. The
     * same array instance is returned from every such site, so writing into it would change it for
     * all of them.
     */
    private static final ModuleRunDescriptor[] UNKNOWN_MODULE_RUN_DESCRIPTOR = {ModuleRunDescriptor.NONE};

    /**
     * Static cache shared by all factory instances, keyed by the identity of the time series
     * groups, their singular version and the identity of the region config. Each value holds the
     * singular groups reordered with rating curves and lookup tables first, plus, for each
     * position, the region index of the group's location and of its parameter, or -1 when unknown.
     */
    private static final Cache<Key, TripleBox<TimeSeriesGroup[], int[], int[]>> SINGULAR_TIME_SERIES_GROUPS_LOCATION_AND_PARAMETER_INDICES_CACHE = new Cache<>();

    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    private final TaskRunDescriptor runningTaskRunDescriptor;
    /**
     * Row ids of external forecasts disapproved for the running task. It is set only when that
     * task is a partitioned run and is null otherwise; it is passed to every blob search for the
     * last external forecast time.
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
     * Scratch id and result reused by isPartOfIdMap for every candidate header; their contents are
     * overwritten on each call and carry no meaning between calls.
     */
    private final InternalId internalId = new InternalId();
    private final ExternalIds externalIds = new ExternalIds();

    /**
     * Interns FilterModuleInstanceSetResult values so that headers with equal results share one
     * instance; nothing here clears it, so it grows with the distinct combinations this factory
     * meets.
     */
    private final UniqueList<FilterModuleInstanceSetResult> uniqueFilterModuleInstanceSetResults =
            FilterModuleInstanceSetResult.clasz.newUniqueList();

    /**
     * Per-request cache of run descriptor lists for the search path of getModuleRunDescriptors,
     * keyed by module instance, ensemble member and whether missing series are visible; reset
     * empties it so a new request sees changed search settings.
     */
    private final Map<TripleKey<ModuleInstanceDescriptor, EnsembleMember, Boolean>, ModuleRunDescriptor[]>
            multipleModuleRunDescriptorsCache = new HashMap<>();
    /**
     * NO_DOWNLOAD, the default, turns off every external archive and storage lookup in this class:
     * module instance discovery, ensemble member discovery, extra module runs and forecast time
     * search.
     */
    private TimeSeriesView.ExternalDataDownloadMode externalDataIntegrationMode = TimeSeriesView.ExternalDataDownloadMode.NO_DOWNLOAD;
    private final long systemTime;

    /**
     * Moment or span at which location visibility, relations, geometry and selection filters are
     * evaluated; it starts as the zero-length period at systemTime and is changed through
     * setGeometryAndRelationPeriod.
     */
    private Period geometryAndRelationPeriod;
    private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
    /**
     * Overruling period used when neither a row id filter nor an operational period applies; null
     * means none, and setOverrulingViewPeriodPerFilter clears it.
     */
    private Period overrulingViewPeriod = null;
    private Function<Filter, Period> overrulingPeriodPerFilter = null;
    /**
     * Last view period computed by getViewPeriod, stored together with the relative period, time
     * step and overrulable flags it was computed for; a difference in any of those, or a setter
     * that changes the inputs, forces a new computation.
     */
    private Period cachedViewPeriod = null;
    private RelativePeriod cachedViewPeriodRelativeViewPeriod = null;
    private boolean cachedViewPeriodStartOverrulable = false;
    private boolean cachedViewPeriodEndOverrulable = false;
    private TimeStep cachedViewPeriodTimeStep = null;
    private boolean overruleViewPeriodAlways = false;
    private boolean truncateViewPeriodToVisibilityPeriod = false;
    private boolean useOverrulingPeriodForMissingPeriod = false;
    /**
     * Upper bound intersected with every computed view period; ANY_TIME leaves periods unbounded.
     */
    private Period maximumViewPeriod = Period.ANY_TIME;
    /**
     * Added to the view period through TimeSeriesViewUtils.applyViewPeriodExtensionMillis; the
     * setter rejects negative values.
     */
    private long viewPeriodExtensionMillis = 0;
    private boolean extendIrregularTimeStepPeriod = false;
    private boolean shiftInvalidEndTimeToEarlierValidTime = false;
    private boolean shiftInvalidStartTimeToLaterValidTime = false;
    private boolean displayUnitsUsed = false;
    /**
     * When true, every header is flagged as local datum without looking at locations; when false,
     * isLocalDatum checks datum parameters and location heights.
     */
    private boolean localDatum = true;
    private boolean globalDatumPossibleWithoutHeight = false;
    /**
     * Task runs whose module runs are shown next to or instead of the current run, depending on
     * the view mode; NONE means no selection.
     */
    private TaskRunDescriptorSelection selectedTaskRuns = TaskRunDescriptorSelection.NONE;
    /**
     * The missing-visible flags decide whether a header is still produced when no stored data, run
     * or forecast exists for it; each flag covers its own kind of series.
     */
    private boolean missingSimulatedHistoricalVisible = true;
    private boolean missingSimulatedForecastVisible = true;
    private boolean missingExternalForecastVisible = true;
    private boolean missingSampleVisible = true;
    private boolean missingRatingCurveVisible = true;
    /**
     * When true, temporary series get no single system activity descriptor and are searched as
     * visible to all; otherwise they are bound to the creator activity.
     */
    private boolean temporaryAlwaysVisible = false;
    private boolean removeDuplicateTimeSeries = false;
    /**
     * When set, an ensemble is cut to its first member for sets without a defined period.
     */
    private boolean reduceEnsemblesWithoutRelativeViewPeriodToOneMember = false;
    private final DuplicateTimeSeriesFilter duplicateTimeSeriesFilter = new DuplicateTimeSeriesFilter();
    private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;
    /**
     * Maximum number of forecast times or runs kept per search. At 0, run lists are not truncated
     * and the archive searches are skipped, and the store search loop stops after its first
     * lookup.
     */
    private int forecastSearchCountPerSearchPeriod = 0;
    /**
     * Periods in which forecast times and runs are searched. When empty, only the default latest
     * forecast is used, or the period up to systemTime where a search still needs a window.
     */
    private Period[] forecastSearchPeriods = Period.clasz.emptyArray();
    /**
     * Fixed at construction from RelativePeriod.TO_ZERO at systemTime, and used wherever a search
     * needs a window but no search periods are set.
     */
    private final Period toTimeZeroSearchPeriod;
    /**
     * Time zeros the run search is limited to; null means no limit. selectedExternalForecastTimes
     * does the same for external forecast times and also makes those times selected even when the
     * store lacks them.
     */
    private long[] selectedForecastTimeZeros = null;
    private long[] selectedExternalForecastTimes = null;
    /**
     * When false, historical simulated series do not take the forecast search path in
     * getModuleRunDescriptors.
     */
    private boolean includeHistoricalRuns = true;

    /**
     * Resolves a set, location and ensemble member to the stored group; the methods here prime it
     * through setHintResolveTimeSeriesGroups before creating headers for a group they already
     * hold.
     */
    private final TimeSeriesGroupResolver timeSeriesGroupResolver;
    /**
     * Created on first use by getLastAvailableCyclePeriod and reused after that.
     */
    private Calendar gmtCalendar = null;
    /**
     * Last scalar or sample set made in createTimeSeriesGroupHeaders; it is passed back to
     * TimeSeriesViewUtils.getEveryLocationTimeSeriesSet on the next call.
     */
    private TimeSeriesSet lastTimeSeriesSet = null; //todo performance: reuse time series sets in factory and remove this field
    private final TimeSeriesKeys keys = new TimeSeriesKeys();
    /**
     * One builder made at construction and shared by every path that creates sets, except
     * createAvailableAnnotationHeaders, which makes its own.
     */
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;
    /**
     * Bit sets indexed by region location or parameter index. The bitSet fields record, by
     * identity, which Locations instance, relation and Parameters instance the current bits were
     * built from.
     */
    private Locations bitSetLocations = null;
    private LocationRelation bitSetLocationRelation = null;
    private Parameters bitSetParameters = null;
    private long[] locationsBitsSet = null;
    private long[] locationsBitsSetBuffer = null;
    private long[] parametersBitsSet = null;
    /**
     * Bits for the factory filter's locations and parameters; null when the filter sets none, and
     * otherwise built on demand from the empty placeholder that setFactoryFilter leaves.
     */
    private long[] factoryFilterLocationBitSet = null;
    private long[] factoryFilterParameterBitSet = null;
    /**
     * NONE accepts everything, so every filter check passes until setFactoryFilter installs
     * another filter.
     */
    private FactoryFilter factoryFilter = FactoryFilter.NONE;

    /**
     * Captures the run stores and config from the given runs and region and derives search and
     * geometry defaults from systemTime; no header is built until an entry point is called.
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
        this.timeSeriesGroups = blobs.getTimeSeriesGroups();
        this.regionConfig = regionConfig;
        this.creatorModuleInstanceDescriptor = creatorModuleInstanceDescriptor;
        this.taskRunDescriptors = runs.getTaskRunDescriptors();
        // Left null unless there is a running task that is a partitioned run, so only such runs
        // hide disapproved external forecast rows.
        this.disapprovedExternalForecastRowIds = runningTaskRunDescriptor.isNone()
                                                || !runningTaskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()
                                                ? null
                                                : runningTaskRunDescriptor.getRunTime().getDisapprovedExternalForecastRowIds();
        this.moduleRunDescriptors = runs.getModuleRunDescriptors();
        this.externalForecastVisibility = runs.getExternalForecastVisibility();
        this.systemTime = systemTime;
        this.geometryAndRelationPeriod = new Period(systemTime, systemTime); //todo why not ANY_TIME?
        this.timeSeriesGroupResolver = new TimeSeriesGroupResolver(timeSeriesGroups);
        this.toTimeZeroSearchPeriod = RelativePeriod.TO_ZERO.getPeriod(systemTime);
        // Created once here and reused by every method that builds sets through
        // timeSeriesSetBuilder.
        this.timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
    }

    /**
     * Returns the factory filter's location bits sized for the current region, or null when the
     * filter sets no locations. The placeholder from setFactoryFilter has length 0, so the first
     * call for a non-empty region builds the bits; later calls reuse them until the region needs a
     * longer array.
     */
    private long[] getFactoryFilterLocationBitSet(RegionLocations locations) {
        long[] factoryFilterLocationBitSet = this.factoryFilterLocationBitSet;
        if (factoryFilterLocationBitSet == null) {
            return null;
        }
        int bitSetArrayLength = BinaryUtils.getBitSetArrayLength(locations.size());
        if (factoryFilterLocationBitSet.length >= bitSetArrayLength) {
            return factoryFilterLocationBitSet;
        }
        long[] bitSet = BinaryUtils.createBitSet(locations.size(), null);
        // Locations are added for ANY_TIME, so the factory filter ignores location visibility
        // periods.
        factoryFilter.locations.addTo(Period.ANY_TIME, bitSet);
        this.factoryFilterLocationBitSet = bitSet;
        return bitSet;
    }

    /**
     * Same lazy build for the factory filter's parameters, sized to the region parameter count;
     * null means the filter sets no parameters.
     */
    private long[] getFactoryFilterParameterBitSet(RegionParameters parameters) {
        long[] factoryFilterParameterBitSet = this.factoryFilterParameterBitSet;
        if (factoryFilterParameterBitSet == null) {
            return null;
        }
        int bitSetArrayLength = BinaryUtils.getBitSetArrayLength(parameters.size());
        if (factoryFilterParameterBitSet.length >= bitSetArrayLength) {
            return factoryFilterParameterBitSet;
        }
        long[] bitSet = BinaryUtils.createBitSet(parameters.size(), null);
        factoryFilter.parameters.addTo(bitSet);
        this.factoryFilterParameterBitSet = bitSet;
        return bitSet;
    }

    /**
     * Creates headers for a set that has exactly one original location at the geometry period, or
     * for an on-the-fly longitudinal profile. A set with no location there yields nothing, and one
     * with more locations throws. It runs with no overruling period, no dedup set and a stop that
     * never fires.
     */
    void createTimeSeriesHeader(TimeSeriesSet timeSeriesSet,
                                Consumer<FewsTimeSeriesHeader, DataStoreException> consumer)
            throws DataStoreException {
        Arguments.require.notNull(timeSeriesSet);
        int size = timeSeriesSet.getOriginalLocations(geometryAndRelationPeriod).size();
        if (size == 0) {
            return;
        }
        if (size != 1 && !timeSeriesSet.isOnTheFlyLongitudinalProfile()) {
            throw new IllegalArgumentException(String.format("The specified timeSeriesSet should have one location and not :%d",
                    timeSeriesSet.getOriginalLocations(geometryAndRelationPeriod).size()));
        }
        reset();
        privateCreateTimeSeriesHeaders(timeSeriesSet, null, consumer, null, () -> false);
    }

    /**
     * Adds to headers one header per module instance found for the set at splitLocation and the
     * given member, or a single header with ModuleInstanceDescriptor.NONE when no instance
     * applies. The original location must be one of the set's original locations at the geometry
     * period.
     */
    void createTimeSeriesHeader(TimeSeriesSet timeSeriesSet,
                                Location splitLocation,
                                Location originalLocation,
                                EnsembleMember ensembleMember,
                                FewsTimeSeriesHeaders headers)
            throws DataStoreException {
        Arguments.require.notNull(timeSeriesSet).notNull(splitLocation).isTrue(timeSeriesSet.getOriginalLocations(geometryAndRelationPeriod).contains(originalLocation));
        // With a constant relation, the split location must be among the original location's
        // related locations.
        assert timeSeriesSet.getLocationRelation().isNone()
               || !originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME)
               || LocationUtils.contains(originalLocation.getRelatedLocations(Long.MIN_VALUE).getAll(timeSeriesSet.getLocationRelation()), splitLocation);
        reset();
        ModuleInstanceDescriptors moduleInstanceDescriptors = getModuleInstanceDescriptors(timeSeriesSet, splitLocation, ensembleMember);
        if (moduleInstanceDescriptors.isNone()) {
            createTimeSeriesHeader(timeSeriesSet, splitLocation, originalLocation, ensembleMember, ModuleInstanceDescriptor.NONE, headers);
        } else {
            for (int i = 0, size = moduleInstanceDescriptors.size(); i < size; i++) {
                ModuleInstanceDescriptor moduleInstanceDescriptor = (ModuleInstanceDescriptor) moduleInstanceDescriptors.get(i);
                createTimeSeriesHeader(timeSeriesSet, splitLocation, originalLocation, ensembleMember, moduleInstanceDescriptor, headers);
            }
        }
    }

    /**
     * Builds at most one header for a single module instance. Instances rejected by the factory
     * filter are skipped, and only the first of the run descriptors found is used. The external
     * forecast time is the default latest one, with disapproved forecasts taken into account.
     */
    private void createTimeSeriesHeader(TimeSeriesSet timeSeriesSet,
                                        Location splitLocation,
                                        Location originalLocation,
                                        EnsembleMember ensembleMember,
                                        ModuleInstanceDescriptor moduleInstanceDescriptor,
                                        FewsTimeSeriesHeaders headers) throws DataStoreException {
        if (!factoryFilter.contains(moduleInstanceDescriptor)) {
            return;
        }
        ModuleRunDescriptor[] moduleRunDescriptors = getModuleRunDescriptors(timeSeriesSet, splitLocation, moduleInstanceDescriptor, ensembleMember);
        TimeSet disapprovedExternalForecastTimes = getDisapprovedExternalForecastTimes(timeSeriesSet, splitLocation);
        long externalForecastTime = getDefaultExternalForecastTime(timeSeriesSet, splitLocation, moduleInstanceDescriptor, ensembleMember, disapprovedExternalForecastTimes);
        // An empty run list means there is no run and missing series are hidden, so no header is
        // made.
        if (moduleRunDescriptors.length == 0) {
            return;
        }
        ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors[0];
        FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(timeSeriesSet, splitLocation, originalLocation,
                externalForecastTime, moduleInstanceDescriptor, moduleRunDescriptor, ensembleMember,
                null, null, null, null);
        if (header == null) {
            return;
        }
        headers.add(header);
    }

    /**
     * Clears per-request state: the duplicate filter and the cache of run descriptor lists. Entry
     * points that start a new request call it first, so duplicates are only detected within one
     * request.
     */
    private void reset() {
        duplicateTimeSeriesFilter.clear();
        multipleModuleRunDescriptorsCache.clear();
    }

    /**
     * Picks the ensemble that applies to the set, falling back to defaultEnsemble, and builds
     * headers only for its first member.
     */
    void createTimeSeriesHeader(TimeSeriesSet timeSeriesSet,
                                Location splitLocation,
                                Location originalLocation,
                                FewsTimeSeriesHeaders headers) throws DataStoreException {
        Arguments.require.notNull(timeSeriesSet).notNull(splitLocation);
        Ensemble ensemble = TimeSeriesViewUtils.getEnsemble(timeSeriesSet.forAnyLocation(), //todo EnsembleSelection.NONE?
                defaultEnsemble, blobs, runningTaskRunDescriptor, blobs.getEnsembles());
        EnsembleMember ensembleMember = ensemble.get(0);
        createTimeSeriesHeader(timeSeriesSet, splitLocation, originalLocation, ensembleMember, headers);
    }

    /**
     * Refreshes existing headers. Headers whose split location is not visible in the geometry
     * period are dropped. With viewPeriodRequired, the view, stored and validation periods are
     * recomputed the same way privateCreateTimeSeriesHeader does, and flag bits 1 and 2 are
     * recomputed from current settings. Headers of sets with a relation other than one-to-many are
     * rebased on the main related location. The loop ends after a header when stop returns true.
     */
    void createTimeSeriesHeaders(FewsTimeSeriesHeaders input,
                                 boolean viewPeriodRequired,
                                 Consumer<FewsTimeSeriesHeader, DataStoreException> consumer,
                                 BooleanSupplier stop) throws DataStoreException {
        RatingCurveParameters ratingCurveParameters = regionConfig.getParameters().getRatingCurveParameters();
        for (int i = 0, size = input.size(); i < size; i++) {
            FewsTimeSeriesHeader header = input.get(i);
            TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
            Location splitLocation = header.getLocation();
            Period locationVisibilityPeriod = splitLocation.getVisibilityPeriod();
            if (!locationVisibilityPeriod.isAnyTimeCommon(geometryAndRelationPeriod)) {
                continue;
            }
            if (viewPeriodRequired) {
                Period viewPeriod = getViewPeriod(timeSeriesSet, overrulingViewPeriod);
                TaskRunDescriptor externalWhatIfTaskRunDescriptor = timeSeriesSet.getTimeSeriesType().isExternal()
                        ? getExternalWhatIfTaskRunDescriptor()
                        : TaskRunDescriptor.NONE;
                // The stored period is the view period moved into the past by the read delay; for
                // example, a view of 10:00–12:00 with a one-hour delay reads stored data for
                // 09:00–11:00.
                Period storedViewPeriod = viewPeriod.shiftToPast(timeSeriesSet.getReadTransformation().getDelayMillis());
                storedViewPeriod = truncateStoredViewPeriod(storedViewPeriod, timeSeriesSet, splitLocation, header.getOriginalLocation());
                Period extendedStoredViewPeriod = extendIrregularTimeStepPeriod(storedViewPeriod, header.getResolvedTimeSeriesGroup(),
                        header.getModuleInstanceDescriptor(), header.getEnsembleMember(),
                        timeSeriesSet, header.getExternalForecastTime(), externalWhatIfTaskRunDescriptor,
                        header.getModuleRunDescriptor());
                // When extension changed the stored period, the unextended one is kept as
                // validation range and the extended one is truncated again, since extension may
                // reach past the water coach or visibility limits.
                boolean viewPeriodTruncated = !extendedStoredViewPeriod.equals(storedViewPeriod);
                if (viewPeriodTruncated) {
                    extendedStoredViewPeriod = truncateStoredViewPeriod(extendedStoredViewPeriod, timeSeriesSet, splitLocation, header.getOriginalLocation());
                }
                header = header.createCopyNewViewPeriod(viewPeriod, extendedStoredViewPeriod, viewPeriodTruncated
                        ? storedViewPeriod
                        : Period.NEVER);
            }
            boolean displayUnitConversionAvailable = displayUnitsUsed && TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters);
            boolean localDatum = isLocalDatum(timeSeriesSet, splitLocation, ratingCurveParameters);
            // flag 1: display unit conversion available, flag 2: local datum
            header = header.createCopyNewFlag(1, displayUnitConversionAvailable);
            header = header.createCopyNewFlag(2, localDatum);
            LocationRelation locationRelation = timeSeriesSet.getLocationRelation();
            Location originalLocation = header.getOriginalLocation();
            // With no relation or a one-to-many relation, the header keeps its set and location.
            if (locationRelation.isNone() || locationRelation.isOneToMany()) {
                consumer.accept(header);
                if (stop.getAsBoolean()) {
                    return;
                }
                continue;
            }
            // The related main location is taken at the start of the geometry period; without one,
            // the header is dropped.
            Location mainLocation = originalLocation.getRelatedLocations(geometryAndRelationPeriod.getStartTime()).get(locationRelation); //todo consider added/watched by period
            if (mainLocation == null) {
                continue;
            }
            header = header.createCopyNewTimeSeriesSetAndLocation(timeSeriesSet, mainLocation, originalLocation);
            consumer.accept(header);
            if (stop.getAsBoolean()) {
                return;
            }
        }
    }

    <E extends Throwable> void createTimeSeriesHeaders(Filters filters, TimeSeriesKeys keys,
                                                       Consumer<FewsTimeSeriesHeader, E> consumer, BooleanSupplier stop)
            throws E, DataStoreException {
        // Produces headers for display filters. Plain filters go through their time series sets,
        // each set only once across all filters. Constraint-based filters scan the stored singular
        // groups, once per location relation or once with none. The blob pre-lock is held while
        // generating; headers collect in a batch that goes to the consumer in flushes of 100,000
        // with the lock released, and the rest goes out after the final unlock.
        ArrayList<FewsTimeSeriesHeader> headerBatch = new ArrayList<>();
        // Kept in an AtomicReference so the flushing lambda can drop and reacquire the lock and
        // the finally block sees whichever lock is current.
        AtomicReference<AutoLock> preLock = new AtomicReference<>(blobs.preLock());
        TripleBox<TimeSeriesGroup[], int[], int[]> singularTimeSeriesGroupsLocationAndParameterIndices =
                getSingularTimeSeriesGroupsLocationAndParameterIndices();
        Consumer<FewsTimeSeriesHeader, E> headerConsumerWithCascadingFlush = (header) ->
                addHeaderToBatchAndFlushIfNeeded(preLock, header, headerBatch, consumer);

        try {
            // Shared by every plain filter, so a set listed in two filters yields its headers
            // once.
            HashSet<TimeSeriesSet> timeSeriesSetFilter = new HashSet<>(); //Not all filters need this and can be optimized.
            for (int i = 0, size = filters.size(); i < size; i++) { //todo: iterating over the filters and then the locations might be more efficient if the filter only uses a few locations
                if (stop.getAsBoolean()) {
                    return;
                }
                Filter filter = filters.get(i);
                if (!filter.isConstraintBased()) {
                    // Filter-specific overruling period, or null when no per-filter function is
                    // set.
                    Period viewPeriod = overrulingPeriodPerFilter == null ? null : overrulingPeriodPerFilter.apply(filter);
                    createTimeSeriesHeaders(filter.getTimeSeriesSets(), viewPeriod, timeSeriesSetFilter, headerConsumerWithCascadingFlush, stop);
                    continue;
                }
                if (filter.getLocationRelationCount() == 0) {
                    createFilterConstraintTimeSeriesHeaders(filter, LocationRelation.NONE, keys, singularTimeSeriesGroupsLocationAndParameterIndices,
                            headerConsumerWithCascadingFlush, stop);
                    continue;
                }
                for (int j = 0, n = filter.getLocationRelationCount(); j < n; j++) {
                    createFilterConstraintTimeSeriesHeaders(filter, filter.getLocationRelation(j), keys, singularTimeSeriesGroupsLocationAndParameterIndices,
                            headerConsumerWithCascadingFlush, stop);
                }
            }
        } finally {
            // Null when a flush failed after unlocking and before relocking, in which case no lock
            // is held.
            if(preLock.get() != null) {
                preLock.get().manuallyUnlock();
            }
        }
        // The last partial batch is delivered only after the lock has been released.
        CollectionUtils.forEach(headerBatch, consumer);
    }

    /**
     * Adds the header to the batch. At 100,000 headers it checks for interruption, releases the
     * pre-lock, hands the whole batch to the consumer, clears it and takes a new pre-lock. The
     * reference is cleared before the consumer runs, so a failing consumer leaves no lock for the
     * caller's finally to release.
     */
    private <E extends Throwable> void addHeaderToBatchAndFlushIfNeeded(AtomicReference<AutoLock> preLock,
                                                                        FewsTimeSeriesHeader header, ArrayList<FewsTimeSeriesHeader> headerBatch,
                                                                        Consumer<FewsTimeSeriesHeader, E> consumer) throws E {
        headerBatch.add(header);
        if (headerBatch.size() >= 100_000) {
            ThreadUtils.checkInterrupted();
            // release the lock while the batch is passed on to the consumer
            preLock.get().manuallyUnlock();
            preLock.set(null);
            CollectionUtils.forEach(headerBatch, consumer);
            headerBatch.clear();
            ExceptionUtils.uncheck(() -> preLock.set(blobs.preLock()));
        }
    }
    /**
     * Passes each set on with the filter's period and the shared dedup set, and stops as soon as
     * stop returns true.
     */
    private <E extends Throwable> void createTimeSeriesHeaders(TimeSeriesSets timeSeriesSets, Period localFilterViewPeriod,
                                                               Set<TimeSeriesSet> timeSeriesSetFilter,
                                                               Consumer<FewsTimeSeriesHeader, E> consumer,
                                                               BooleanSupplier stop) throws E, DataStoreException {
        for (int i = 0, size = timeSeriesSets.size(); i < size; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            privateCreateTimeSeriesHeaders(timeSeriesSet, localFilterViewPeriod, consumer, timeSeriesSetFilter, stop);
            if (stop.getAsBoolean()) {
                return;
            }
        }
    }
    /**
     * For each time series filter of a constraint-based filter, builds location and parameter bit
     * sets and tests every stored singular group against them, the factory filter and the filter's
     * other constraints, creating headers for each group that matches. With a relation, groups are
     * matched on the locations that the filter locations relate to.
     */
    private <E extends Throwable> void createFilterConstraintTimeSeriesHeaders(Filter filter,
                                                                               LocationRelation locationRelation,
                                                                               TimeSeriesKeys keys,
                                                                               TripleBox<TimeSeriesGroup[], int[], int[]> locationAndParameterIndices,
                                                                               Consumer<FewsTimeSeriesHeader, E> consumer,
                                                                               BooleanSupplier stop) throws DataStoreException, E {
        RelativePeriod relativeOverrulingPeriod = filter.getRelativePeriod();
        boolean editable = filter.isEditable();
        FlagSourceColumn flagSourceColumn = filter.getVisibilityControllingFlagSourceColumn();
        TimeSeriesFilters timeSeriesFilters = filter.getTimeSeriesFilters();
        TimeSeriesGroup[] singularTimeSeriesGroups = locationAndParameterIndices.getValue0();
        int[] locationIndices = locationAndParameterIndices.getValue1();
        int[] parameterIndices = locationAndParameterIndices.getValue2();
        RegionLocations regionLocations = regionConfig.getLocations();
        // Set cache shared by all time series filters of this filter, so
        // getEveryLocationTimeSeriesSet can reuse sets.
        UniqueList<TimeSeriesSet> cachedTimeSeriesSets = TimeSeriesSet.clasz.newUniqueList(1000);
        long[] factoryFilterLocationBitSet = getFactoryFilterLocationBitSet(regionLocations);
        long[] factoryFilterParameterBitSet = getFactoryFilterParameterBitSet(regionConfig.getParameters());
        EnumSet<TimeSeriesValueType> factoryFilterValueTypes = factoryFilter.valueTypes;
        EnumSet<TimeSeriesType> factoryFilterTimeSeriesTypes = factoryFilter.timeSeriesTypes;
        TimeStep factoryFilterTimeStep = factoryFilter.timeStep;
        Qualifiers filterQualifiers = factoryFilter.qualifiers;
        Parameters parametersFilter = filter.getParameters();
        // With exactly one filter parameter, its index prefilters groups cheaply; for example,
        // parameter index 7 skips every group whose parameter index is not 7 before the full test.
        // A value of -1 means no prefilter.
        int parameterIndex = parametersFilter != null && parametersFilter.size() == 1
                ? parametersFilter.get(0).getIndex() : -1;

        for (int j = 0, size = timeSeriesFilters.size(); j < size; j++) {
            TimeSeriesFilter timeSeriesFilter = timeSeriesFilters.get(j);

            // When a time series filter lacks locations or parameters, the filter's own are used.
            Locations locations = ObjectUtils.defaultIfNull(timeSeriesFilter.getLocations(), filter.getOriginalLocations(geometryAndRelationPeriod));
            // Maps each location reached through the relation to the filter locations that relate
            // to it; createHeaders looks groups up in it by their own location.
            Map<Location, List<Location>> originalLocations = locationRelation.isNone()
                    ? null
                    : LocationUtils.getOriginalLocations(locations, locationRelation, geometryAndRelationPeriod);
            // The bit set marks the filter locations, or with a relation the map keys, and is
            // reused while the same Locations instance and relation come back.
            long[] locationBitSet = locationRelation.isNone()
                    ? updateLocationBitSet(locations)
                    : updateLocationBitSet(originalLocations, locations, locationRelation);
            Parameters parameters = ObjectUtils.defaultIfNull(timeSeriesFilter.getParameters(), filter.getParameters());
            long[] parameterBitSet = updateParameterBitSet(parameters);

            for (int i = 0; i < singularTimeSeriesGroups.length; i++) {
                int locationIndex = locationIndices[i];
                int parameterIdx = parameterIndices[i];
                if (parameterIndex == -1 || parameterIdx == parameterIndex) {
                    TimeSeriesGroup singularTimeSeriesGroup = singularTimeSeriesGroups[i];
                    if (appliesToConstraintBasedFilter(singularTimeSeriesGroup, locationIndex, parameterIdx, locationBitSet, parameterBitSet, timeSeriesFilter,
                            factoryFilterLocationBitSet, factoryFilterParameterBitSet,
                            filter.getQualifiers(), filterQualifiers, factoryFilterValueTypes, factoryFilterTimeSeriesTypes, factoryFilterTimeStep, regionConfig)) {
                        // The group's own location, looked up by its region index, is passed as
                        // the main location.
                        createHeaders(filter, cachedTimeSeriesSets, keys, stop, relativeOverrulingPeriod, editable, flagSourceColumn, consumer, timeSeriesFilter, locationRelation,
                                originalLocations, singularTimeSeriesGroup, regionLocations.get(locationIndex));
                        if (stop.getAsBoolean()) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a relation, creates headers for the group at its own location, which then serves as
     * both main and original location. With a relation, it creates headers for each filter
     * location that maps to the group location and is visible in the geometry period, using that
     * location as the original.
     */
    private <E extends Throwable> void createHeaders(Filter filter, UniqueList<TimeSeriesSet> cachedTimeSeriesSets,
                                                     TimeSeriesKeys keys, BooleanSupplier stop, RelativePeriod relativeOverrulingPeriod, boolean editable,
                                                     FlagSourceColumn flagSourceColumn, Consumer<FewsTimeSeriesHeader, E> consumer, TimeSeriesFilter timeSeriesFilter,
                                                     LocationRelation locationRelation, Map<Location, List<Location>> originalLocations,
                                                     TimeSeriesGroup singularTimeSeriesGroup, Location mainLocation) throws DataStoreException, E {
        if (locationRelation.isNone()) {
            createTimeSeriesGroupHeaders(singularTimeSeriesGroup, mainLocation, mainLocation, relativeOverrulingPeriod, locationRelation, editable, flagSourceColumn,
                    timeSeriesFilter, cachedTimeSeriesSets, filter, keys, consumer, stop);
            return;
        }
        assert originalLocations != null;
        List<Location> locations = originalLocations.get(mainLocation);
        if (locations == null) {
            return;
        }
        for (int k = 0, m = locations.size(); k < m; k++) {
            Location location = locations.get(k);
            if (!location.getVisibilityPeriod().isAnyTimeCommon(geometryAndRelationPeriod)) {
                continue;
            }
            createTimeSeriesGroupHeaders(singularTimeSeriesGroup, mainLocation, location, relativeOverrulingPeriod, locationRelation, editable, flagSourceColumn, timeSeriesFilter, cachedTimeSeriesSets,
                    filter, keys, consumer, stop);
        }
    }

    /**
     * Decides whether a stored singular group falls under a constraint-based filter. The group
     * must be an external or simulated scalar or sample series other than a historical event, and
     * its known location and parameter must lie inside both the filter and factory filter bit
     * sets. It must also be allowed by the factory value types, series types and time step, and
     * accepted by the time series filter on its other properties. Qualifier and ensemble rules
     * then decide, with the cheap identity and bit checks running before any config lookup.
     */
    private static boolean appliesToConstraintBasedFilter(TimeSeriesGroup timeSeriesGroup, int locationIndex,
                                                          int parameterIndex, long[] locationBitSet, long[] parameterBitSet,
                                                          TimeSeriesFilter timeSeriesFilter, long[] factoryFilterLocationBitSet,
                                                          long[] factoryFilterParameterBitSet,
                                                          Qualifiers filterQualifiers, Qualifiers factoryFilterQualifiers,
                                                          EnumSet<TimeSeriesValueType> factoryFilterValueTypes,
                                                          EnumSet<TimeSeriesType> factoryFilterTimeSeriesTypes,
                                                          TimeStep factoryFilterTimeStep, RegionConfig regionConfig) {
        if (timeSeriesGroup == null) {
            return false;
        }
        if (timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT) {
            return false;
        }
        if (!timeSeriesGroup.getValueType().isScalarOrSample()) {
            return false;
        }
        if (locationIndex == -1) { // the location is unknown
            return false;
        }
        if (!BinaryUtils.isBitSet(locationBitSet, locationIndex)) { //this location is not in this filter
            return false;
        }
        if (factoryFilterLocationBitSet != null && !BinaryUtils.isBitSet(factoryFilterLocationBitSet, locationIndex)) {
            return false;
        }
        if (parameterIndex == -1) { // the parameter is unknown
            return false;
        }
        if (!BinaryUtils.isBitSet(parameterBitSet, parameterIndex)) { // this parameter is not in this filter.
            return false;
        }
        if (factoryFilterParameterBitSet != null && !BinaryUtils.isBitSet(factoryFilterParameterBitSet, parameterIndex)) {
            return false;
        }
        assert timeSeriesGroup.isSingular();
        if (!timeSeriesGroup.getValueType().isScalarOrSample()) {
            return false;
        }
        if (!timeSeriesGroup.getTimeSeriesType().isExternalOrSimulated()) {
            return false;
        }
        if (factoryFilterTimeSeriesTypes != null && !factoryFilterTimeSeriesTypes.contains(timeSeriesGroup.getTimeSeriesType())) {
            return false;
        }
        if (factoryFilterValueTypes != null && !factoryFilterValueTypes.contains(timeSeriesGroup.getValueType())) {
            return false;
        }

        // Time steps are compared by their encoded text.
        if (factoryFilterTimeStep != null && !TextUtils.equals(factoryFilterTimeStep.getEncoded(), timeSeriesGroup.getEncodedTimeStep())) {
            return false;
        }

        if (!timeSeriesFilter.appliesToIgnoreLocationAndParameter(timeSeriesGroup, regionConfig)) {
            return false;
        }

        // qualifier set and qualifiers
        if (factoryFilterQualifiers != null) {
            // Factory qualifiers NONE admit only groups without a qualifier set and end the test
            // there; otherwise the group needs a qualifier set that shares at least one qualifier.
            if (factoryFilterQualifiers.isNone()) {
                return timeSeriesGroup.getQualifierSetId() == null;
            } else {
                if (timeSeriesGroup.getQualifierSetId() == null) {
                    return false;
                }
                QualifierSet timeSeriesQualifierSet = regionConfig.getQualifiers()
                        .getQualifierSet(timeSeriesGroup.getQualifierSetId(), true);
                if( !timeSeriesQualifierSet.containsAny(factoryFilterQualifiers)) {
                    return false;
                }
            }
        }

        // When the filter's qualifiers are exactly the RegionQualifiers class, no qualifier test
        // runs. Any other Qualifiers object restricts: NONE admits only unqualified groups and
        // ends the test, and otherwise a qualified group needs an overlapping qualifier.
        if (filterQualifiers.getClass() != RegionQualifiers.class) {
            if (filterQualifiers.isNone()) {
                return timeSeriesGroup.getQualifierSetId() == null;
            } else {
                // A group without a qualifier set passes the qualifier test here and still goes
                // through the ensemble tests below.
                if (timeSeriesGroup.getQualifierSetId() != null) {
                    QualifierSet timeSeriesQualifierSet = regionConfig.getQualifiers()
                            .getQualifierSet(timeSeriesGroup.getQualifierSetId(), true);
                    if( !timeSeriesQualifierSet.containsAny(filterQualifiers)) {
                        return false;
                    }
                }
            }
        }

        // Ensemble id "main" admits only non-ensemble groups, no id admits any group, and any
        // other id admits only ensemble groups; for example, id "main" rejects an ensemble group.
        if (TextUtils.equals(timeSeriesFilter.getEnsembleId(), "main")) {
            return !timeSeriesGroup.isEnsemble();
        }
        return timeSeriesFilter.getEnsembleId() == null || timeSeriesGroup.isEnsemble();
    }

    /**
     * Returns the bits of the given locations at the geometry period. They are rebuilt unless the
     * same Locations instance was last used without a relation, and the buffer array is resized
     * alongside. Modifier-dependent sets are never remembered, so they are rebuilt on every call.
     */
    private long[] updateLocationBitSet(Locations locations) {
        if (locations == bitSetLocations && bitSetLocationRelation.isNone()) {
            return locationsBitsSet;
        }
        locationsBitsSet = BinaryUtils.createBitSet(regionConfig.getLocations().size(), locationsBitsSet);
        locationsBitsSetBuffer = BinaryUtils.createBitSet(regionConfig.getLocations().size(), locationsBitsSetBuffer);
        locations.addTo(geometryAndRelationPeriod, locationsBitsSet);
        //do not reuse location when it can be recreated in the dependent set
        bitSetLocations = locations.isModifierDependentSet() ? null : locations;
        bitSetLocationRelation = LocationRelation.NONE;
        return locationsBitsSet;
    }

    /**
     * Relation variant: marks each map key for ANY_TIME and remembers the Locations instance and
     * relation, so a later call that changes either one rebuilds the bits.
     */
    private long[] updateLocationBitSet(Map<Location, List<Location>> originalLocations, //contains only original locations
                                        Locations locations, LocationRelation locationRelation) {
        if (locations == bitSetLocations && bitSetLocationRelation == locationRelation) {
            return locationsBitsSet;
        }
        locationsBitsSet = BinaryUtils.createBitSet(regionConfig.getLocations().size(), locationsBitsSet);
        assert originalLocations != null;
        for (Location location : originalLocations.keySet()) {
            location.addTo(Period.ANY_TIME, locationsBitsSet);
        }
        bitSetLocations = locations; //todo: in some cases modifier dependent set does not have to be recreated
        bitSetLocationRelation = locationRelation;
        return locationsBitsSet;
    }

    /**
     * Parameter bits, rebuilt only when a different Parameters instance is passed.
     */
    private long[] updateParameterBitSet(Parameters parameters) {
        if (bitSetParameters == parameters) {
            return parametersBitsSet;
        }
        parametersBitsSet = BinaryUtils.createBitSet(regionConfig.getParameters().size(), parametersBitsSet);
        parameters.addTo(parametersBitsSet);
        bitSetParameters = parameters;
        return parametersBitsSet;
    }

    /**
     * Fetches the cached index table or computes it. The value-size function counts the group
     * array shallowly plus the two index arrays, so the groups themselves are not charged to the
     * cache.
     */
    private TripleBox<TimeSeriesGroup[], int[], int[]> getSingularTimeSeriesGroupsLocationAndParameterIndices() {
        return SINGULAR_TIME_SERIES_GROUPS_LOCATION_AND_PARAMETER_INDICES_CACHE.computeIfAbsent(
                new IdentityTripleKey(timeSeriesGroups.getIdentityKey(), timeSeriesGroups.getSingularVersion(), regionConfig.getIdentityKey()),
                TimeSeriesHeaderFactory::computeSingularTimeSeriesGroupLocationParameterIndices, this,
                MemorySizeUtils::sizeOf,
                boxedResult -> MemorySizeUtils.getShallowSizeOf(boxedResult.getValue0()) + MemorySizeUtils.sizeOf(boxedResult.getValue1()) + MemorySizeUtils.sizeOf(boxedResult.getValue2()));
    }

    /**
     * Builds the index table. A first pass places rating curve and lookup table groups and a
     * second pass places the rest, filling a second array in that order with location and
     * parameter indices per position. For example, groups [scalar A, rating curve R, lookup L]
     * become [R, L, A]. createAvailableRatingCurveOrLookupHeaders relies on this clustering to
     * stop at the first group of another type.
     */
    private TripleBox<TimeSeriesGroup[], int[], int[]> computeSingularTimeSeriesGroupLocationParameterIndices() {
        RegionLocations locations = regionConfig.getLocations();
        RegionParameters parameters = regionConfig.getParameters();
        TimeSeriesGroup[] singularTimeSeriesGroups = timeSeriesGroups.toSingularArray();
        // prepare arrays
        TimeSeriesGroup[] singularTimeSeriesGroups2 = timeSeriesGroups.toSingularArray();
        int[] locationIndices = new int[singularTimeSeriesGroups.length];
        int[] parameterIndices = new int[singularTimeSeriesGroups.length];
        // add locations and parameters
        int i = 0;
        //rating curves and lookup tables are added first
        for (TimeSeriesGroup timeSeriesGroup : singularTimeSeriesGroups) {
            TimeSeriesValueType valueType = timeSeriesGroup.getValueType();
            if (valueType == TimeSeriesValueType.RATING_CURVE || valueType == TimeSeriesValueType.LOOKUP_TABLE) {
                addSingularTimeSeriesGroupLocationParameterIndices(locations, parameters, i++, timeSeriesGroup,
                        singularTimeSeriesGroups2, locationIndices, parameterIndices);
            }
        }
        // and other value types
        for (TimeSeriesGroup timeSeriesGroup : singularTimeSeriesGroups) {
            TimeSeriesValueType valueType = timeSeriesGroup.getValueType();
            if (valueType != TimeSeriesValueType.RATING_CURVE && valueType != TimeSeriesValueType.LOOKUP_TABLE) {
                addSingularTimeSeriesGroupLocationParameterIndices(locations, parameters, i++, timeSeriesGroup,
                        singularTimeSeriesGroups2, locationIndices, parameterIndices);
            }
        }
        // check all time series handled
        assert i == singularTimeSeriesGroups.length;
        return new TripleBox<>(singularTimeSeriesGroups2, locationIndices, parameterIndices);
    }

    /**
     * Stores group i with the region indices of its location and parameter; unknown ids and a null
     * parameter id give -1, which the later checks treat as no match.
     */
    private static void addSingularTimeSeriesGroupLocationParameterIndices(
            RegionLocations locations, RegionParameters parameters, int i, TimeSeriesGroup timeSeriesGroup,
            TimeSeriesGroup[] singularTimeSeriesGroups2, int[] locationIndices, int[] parameterIndices) {
        singularTimeSeriesGroups2[i] = timeSeriesGroup;
        Location location = locations.getByPersistentId(timeSeriesGroup.getLocationId());
        String parameterId = timeSeriesGroup.getParameterId(); //todo parameters should never be null...
        Parameter parameter = parameterId == null ? null : parameters.getByPersistentId(parameterId);
        locationIndices[i] = location == null ? -1 : location.getIndex();
        parameterIndices[i] = parameter == null ? -1 : parameter.getIndex();
    }

    /**
     * Creates headers for one stored singular group at one main and original location pair. It
     * finds the stored module instance and ensemble member keys for the group, restricted by the
     * time series filter or the factory row ids when any is set. It then builds a set per key and
     * makes a header for each set that passes the module instance filter, ending early when stop
     * returns true.
     */
    private <E extends Throwable> void createTimeSeriesGroupHeaders(TimeSeriesGroup timeSeriesGroup, Location mainLocation,
                                                                    Location originalLocation, //todo same as early this might represent watched time series also...
                                                                    RelativePeriod relativeOverrulingPeriod,
                                                                    LocationRelation locationRelation, boolean editable, FlagSourceColumn flagSourceColumn,
                                                                    TimeSeriesFilter timeSeriesFilter, UniqueList<TimeSeriesSet> cachedTimeSeriesSets, Filter filter,
                                                                    TimeSeriesKeys keys, Consumer<FewsTimeSeriesHeader, E> consumer, BooleanSupplier stop)
            throws DataStoreException, E {
        // The keys object belongs to the caller and is refilled for every group.
        keys.clear();
        if (timeSeriesFilter.getEnsembleId() == null && timeSeriesFilter.getEnsembleMemberId() == null &&
                timeSeriesFilter.getModuleInstanceDescriptors() == null && factoryFilter.rowIds == null) {
            blobs.findTimeSeriesKeys(timeSeriesGroup, keys);
        } else {
            blobs.findTimeSeriesKeys(timeSeriesGroup, timeSeriesFilter.getModuleInstanceDescriptors(),
                    timeSeriesFilter.getEnsembleId(), timeSeriesFilter.getEnsembleMemberId(),
                    factoryFilter.rowIds, keys);
        }
        // No stored series exist for this group under the restrictions, so no headers are made.
        if (keys.isEmpty()) {
            return;
        }
        Period overrulingPeriod = overrulingPeriodPerFilter == null ? null : overrulingPeriodPerFilter.apply(filter);
        // The set for the first key is built before the loop so the resolver hint can be set from
        // it.
        TimeSeriesSet timeSeriesSet = TimeSeriesViewUtils.getEveryLocationTimeSeriesSet(cachedTimeSeriesSets, lastTimeSeriesSet,
                regionConfig, timeSeriesGroup, keys.getModuleInstanceId(0), keys.getEnsembleMember(0),
                relativeOverrulingPeriod, originalLocation, locationRelation, false, timeSeriesSetBuilder);
        if (timeSeriesSet == null) {
            return;
        }
        // Primes the resolver with the group already in hand for this set and location.
        this.timeSeriesGroupResolver.setHintResolveTimeSeriesGroups(timeSeriesGroup, timeSeriesSet, mainLocation);
        for (int i = 0, size = keys.size(); i < size; i++) {
            assert timeSeriesGroup.isSingular();
            EnsembleMember ensembleMember = keys.getEnsembleMember(i);
            if (i > 0) { //the first time series set is already created before the loop
                timeSeriesSet = TimeSeriesViewUtils.getEveryLocationTimeSeriesSet(cachedTimeSeriesSets, lastTimeSeriesSet, regionConfig,
                        timeSeriesGroup, keys.getModuleInstanceId(i), keys.getEnsembleMember(i),
                        relativeOverrulingPeriod, originalLocation, locationRelation, false, timeSeriesSetBuilder);
            }
            if (timeSeriesSet == null) {
                continue;
            }

            // Editable filters put sets into editing mode for all task runs.
            if (editable) {
                timeSeriesSet = timeSeriesSet.createForReadWriteMode(TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS);
            }

            // Applies the filter's visibility-controlling flag source column and validation icons
            // period to the set.
            timeSeriesSet = timeSeriesSet.createForReadTransformation(timeSeriesSet.getReadTransformation()
                                .createForVisibilityControllingFlagSourceColumn(flagSourceColumn))
                            .createForValidationViewPeriod(filter.getValidationIconsPeriod()) ;

            if (timeSeriesSet.isScalarOrSample()) {
                this.lastTimeSeriesSet = timeSeriesSet;
            }
            timeSeriesSet.forAnyLocation().addFilter(filter); //todo is this needed and used?
            ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSet.getModuleInstanceDescriptors();
            ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.isNone() ? ModuleInstanceDescriptor.NONE :
                    (ModuleInstanceDescriptor) moduleInstanceDescriptors.get(0);
            // A null module instance list in the factory filter means no restriction.
            if (factoryFilter.moduleInstances == null ||
                    factoryFilter.moduleInstances.contains(moduleInstanceDescriptor)) {

                TimeSet disapprovedExternalForecastTimes = getDisapprovedExternalForecastTimes(timeSeriesSet, mainLocation);
                long externalForecastTime = getDefaultExternalForecastTime(timeSeriesSet,
                        mainLocation, moduleInstanceDescriptor, ensembleMember, disapprovedExternalForecastTimes);
                // Simulated series use the current run of the module instance; other series have
                // no run.
                ModuleRunDescriptor moduleRunDescriptor = timeSeriesSet.getTimeSeriesType().isSimulated()
                        ? getCurrentModuleRunDescriptor(moduleInstanceDescriptor, ensembleMember.asList())
                        : ModuleRunDescriptor.NONE;
                FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(timeSeriesSet, mainLocation,
                        originalLocation, externalForecastTime, moduleInstanceDescriptor, moduleRunDescriptor, ensembleMember,
                        overrulingPeriod, null, null, null);
                if (header != null) {
                    consumer.accept(header);
                    if(stop.getAsBoolean()) {
                        return;
                    }
                }

            }
        }
    }

    /**
     * Creates headers from stored infos. Each info's set is rebuilt at its location, and a header
     * is produced per module instance found, or a single one with NONE. The loop stops after a
     * header when stop returns true.
     */
    void createTimeSeriesHeaders(TimeSeriesInfos timeSeriesInfos,
                                 Consumer<FewsTimeSeriesHeader, DataStoreException> consumer,
                                 BooleanSupplier stop) throws DataStoreException {
        Arguments.require.notNull(timeSeriesInfos);
        reset();
        FactoryFilter factoryFilter = this.factoryFilter;
        for (int i = 0, n = timeSeriesInfos.size(); i < n; i++) {
            TimeSeriesInfo timeSeriesInfo = timeSeriesInfos.get(i);
            TimeSeriesSet timeSeriesSet = timeSeriesInfo.getTimeSeriesSet().toTimeSeriesSet(timeSeriesInfo.getLocation());
            ModuleInstanceDescriptors moduleInstanceDescriptors = getModuleInstanceDescriptors(timeSeriesSet,
                    timeSeriesInfo.getLocation(), timeSeriesInfo.getEnsembleMember());
            if (moduleInstanceDescriptors.isNone()) {
                createTimeSeriesHeader(consumer, factoryFilter, timeSeriesInfo, ModuleInstanceDescriptor.NONE);
                if(stop.getAsBoolean()) {
                    return;
                }
                continue;
            }
            for (int j = 0, size = moduleInstanceDescriptors.size(); j < size; j++) {
                ModuleInstanceDescriptor moduleInstanceDescriptor = (ModuleInstanceDescriptor) moduleInstanceDescriptors.get(j);
                createTimeSeriesHeader(consumer, factoryFilter, timeSeriesInfo, moduleInstanceDescriptor);
                if(stop.getAsBoolean()) {
                    return;
                }
            }
        }
    }

    /**
     * Creates one header from an info, skipping module instances the factory filter rejects. It
     * uses the info's last external forecast time and view period with synch level -1. In
     * ADDED_BY_SPECIFIC_TASK_RUN mode it attaches the info's activity, and it replaces the view
     * period with the info's start and end when a start is stored.
     */
    private void createTimeSeriesHeader(Consumer<FewsTimeSeriesHeader, DataStoreException> consumer,
                                        FactoryFilter factoryFilter, TimeSeriesInfo timeSeriesInfo,
                                        ModuleInstanceDescriptor moduleInstanceDescriptor) throws DataStoreException {
        if (!factoryFilter.contains(moduleInstanceDescriptor)) {
            return;
        }
        ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRunDescriptor(timeSeriesInfo, moduleInstanceDescriptor);
        TimeSeriesSet timeSeriesSet = timeSeriesInfo.getTimeSeriesSet().toTimeSeriesSet(timeSeriesInfo.getLocation())
                .createForSynchLevel(-1);

        long externalForecastTime = timeSeriesInfo.getLastExternalForecastTime();
        FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(timeSeriesSet, timeSeriesInfo.getLocation(),
                timeSeriesInfo.getOriginalLocation(), externalForecastTime, moduleInstanceDescriptor,
                activeModuleRunDescriptor, timeSeriesInfo.getEnsembleMember(), timeSeriesInfo.getViewPeriod(),
                null, null, null);
        if (header == null) {
            return;
        }
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN && !timeSeriesInfo.getSingleSystemActivityDescriptor().isNone()) {
            header = header.createCopyNewSingleSystemActivityDescriptor(timeSeriesInfo.getSingleSystemActivityDescriptor());
        }
        // A start of Long.MIN_VALUE means no start is stored, so the computed view period stays.
        if (timeSeriesInfo.getStartTime() != Long.MIN_VALUE) { //todo what do we do if first year is missing?
            Period viewPeriod = new Period(timeSeriesInfo.getStartTime(), timeSeriesInfo.getEndTime());
            header = header.createCopyNewViewPeriod(viewPeriod);
        }
        consumer.accept(header);
    }

    /**
     * Rebuilds the header of a single info, or returns null when it no longer applies: more than
     * one module instance without a stored filter result, module instances that differ from the
     * stored ones, or a rejected header. The external forecast time is refreshed when no forecast
     * search is set. Unless the mode is ADDED_BY_SPECIFIC_TASK_RUN, the info's single activity, if
     * any, is attached.
     */
    FewsTimeSeriesHeader createTimeSeriesHeader(TimeSeriesInfo timeSeriesInfo) throws DataStoreException {
        Arguments.require.notNull(timeSeriesInfo);
        reset();
        TimeSeriesSet timeSeriesSet = timeSeriesInfo.getTimeSeriesSet().toTimeSeriesSet(timeSeriesInfo.getLocation());
        FilterModuleInstanceSetResult filterModuleInstanceSetResult = timeSeriesInfo.getFilterModuleInstanceSetResult();
        ModuleInstanceDescriptors moduleInstanceDescriptors = getModuleInstanceDescriptors(timeSeriesSet, timeSeriesInfo.getLocation(),
                timeSeriesInfo.getEnsembleMember());
        if (moduleInstanceDescriptors == null) {
            return null;
        }
        ModuleInstanceDescriptor moduleInstanceDescriptor;
        if (filterModuleInstanceSetResult == null) {
            //TODO ensembles and forecast types etc?
            if (moduleInstanceDescriptors.size() > 1) {
                return null;
            }
            // A single descriptor is itself a ModuleInstanceDescriptors value, which is how
            // getModuleInstanceDescriptors returns it, so it is cast back.
            moduleInstanceDescriptor = (ModuleInstanceDescriptor) moduleInstanceDescriptors;
        } else {
            if (!filterModuleInstanceSetResult.getFoundModuleInstanceDescriptors().equals(moduleInstanceDescriptors)) {
                // the module instances found now differ from the ones found when the info was created
                return null;
            }
            moduleInstanceDescriptor = filterModuleInstanceSetResult.getModuleInstanceDescriptor();
        }
        ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRunDescriptor(timeSeriesInfo, moduleInstanceDescriptor);
        long externalForecastTime = getUpdatedExternalForecastTime(timeSeriesInfo, timeSeriesSet, moduleInstanceDescriptor);
        FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(timeSeriesSet, timeSeriesInfo.getLocation(),
                timeSeriesInfo.getOriginalLocation(), externalForecastTime, moduleInstanceDescriptor,
                activeModuleRunDescriptor, timeSeriesInfo.getEnsembleMember(), timeSeriesInfo.getViewPeriod(),
                null, null, null);
        if (header == null) {
            return null;
        }
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN) {
            return header;
        }
        if (timeSeriesInfo.getSingleSystemActivityDescriptor().isNone()) {
            return header;
        }
        return header.createCopyNewSingleSystemActivityDescriptor(timeSeriesInfo.getSingleSystemActivityDescriptor());
    }

    /**
     * Returns Long.MIN_VALUE for types without a forecast time. When no search periods, count or
     * selected times are set, it looks up the latest allowed external forecast again, so the
     * header follows newer forecasts; otherwise it keeps the info's stored time.
     */
    private long getUpdatedExternalForecastTime(TimeSeriesInfo timeSeriesInfo,
                                                TimeSeriesSet timeSeriesSet,
                                                ModuleInstanceDescriptor descriptor) throws DataStoreException {
        if (!timeSeriesSet.getTimeSeriesType().hasExternalForecastTime()) {
            return Long.MIN_VALUE;
        }
        boolean forecastSearchingNotNeeded = this.forecastSearchPeriods.length == 0 &&
                                             this.forecastSearchCountPerSearchPeriod == 0 && this.selectedExternalForecastTimes == null;
        if (forecastSearchingNotNeeded) {
            // no forecast search: determine the default external forecast time again
            TimeSet disapprovedExternalForecastTimes = getDisapprovedExternalForecastTimes(timeSeriesSet, timeSeriesInfo.getLocation());
            return getDefaultExternalForecastTime(timeSeriesSet, timeSeriesInfo.getLocation(), descriptor,
                    timeSeriesInfo.getEnsembleMember(), disapprovedExternalForecastTimes);
        }
        return timeSeriesInfo.getLastExternalForecastTime();
    }

    /**
     * Run for an info header: none for non-simulated series, the stored run for inactive infos,
     * none without a module instance, and otherwise the instance's current run for the info's
     * member.
     */
    private ModuleRunDescriptor getActiveModuleRunDescriptor(TimeSeriesInfo timeSeriesInfo,
                                                             ModuleInstanceDescriptor moduleInstanceDescriptor) {
        if (!timeSeriesInfo.getTimeSeriesType().isSimulated()) {
            return ModuleRunDescriptor.NONE;
        }
        if (!timeSeriesInfo.isActive()) {
            return timeSeriesInfo.getModuleRunDescriptor();
        }
        if (moduleInstanceDescriptor.isNone()) {
            return ModuleRunDescriptor.NONE;
        }
        return getCurrentModuleRunDescriptor(moduleInstanceDescriptor, timeSeriesInfo.getEnsembleMember().asList());
    }

    /**
     * Creates headers for every set in order, stopping after a set when stop returns true.
     */
    void createTimeSeriesHeaders(TimeSeriesSets timeSeriesSets,
                                 Consumer<FewsTimeSeriesHeader, DataStoreException> consumer,
                                 BooleanSupplier stop) throws DataStoreException {
        Arguments.require.notNull(timeSeriesSets);
        reset();
        for (int i = 0, size = timeSeriesSets.size(); i < size; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            privateCreateTimeSeriesHeaders(timeSeriesSet, null, consumer, null, stop);
            if(stop.getAsBoolean()) {
                return;
            }
        }
    }

    /**
     * Single-set variant of the entry above.
     */
    void createTimeSeriesHeaders(TimeSeriesSet timeSeriesSet,
                                 Consumer<FewsTimeSeriesHeader, DataStoreException> consumer,
                                 BooleanSupplier stop) throws DataStoreException {
        Arguments.require.notNull(timeSeriesSet);
        reset();
        privateCreateTimeSeriesHeaders(timeSeriesSet, null, consumer, null, stop);
    }

    /**
     * Adds headers for stored rating curves or lookup tables of the requested type at the given
     * locations, scanning only the front of the index table. A single-location filter compares
     * indices first, while several locations are checked by contains. Modifier groups are skipped
     * when the resolver also has a non-modifier group for them. Sets use the main member, no
     * module instance, no run and RelativePeriod.NEVER.
     */
    void createAvailableRatingCurveOrLookupHeaders(Locations locationFilter, TimeSeriesValueType timeSeriesValueType, FewsTimeSeriesHeaders headers)
            throws DataStoreException {
        if (locationFilter.isEmpty()){
            return;
        }
        reset();
        TripleBox<TimeSeriesGroup[], int[], int[]> singularTimeSeriesGroupsLocationAndParameterIndices =
                getSingularTimeSeriesGroupsLocationAndParameterIndices();
        TimeSeriesGroup[] singularRatingCurveOrLookupTimeSeriesGroups = singularTimeSeriesGroupsLocationAndParameterIndices.getValue0();
        int[] locationIndices = singularTimeSeriesGroupsLocationAndParameterIndices.getValue1();
        // A value of -1 means matching relies on contains alone.
        int locationIndexFilter = locationFilter.size() == 1 ? locationFilter.get(0).getIndex() : -1;
        RegionLocations locations = regionConfig.getLocations();
        for (int i = 0; i < singularRatingCurveOrLookupTimeSeriesGroups.length; i++) {
            TimeSeriesGroup singularRatingCurveOrLookupTimeSeriesGroup = singularRatingCurveOrLookupTimeSeriesGroups[i];
            if (singularRatingCurveOrLookupTimeSeriesGroup == null) {
                continue;
            }
            assert singularRatingCurveOrLookupTimeSeriesGroup.isSingular();
            TimeSeriesValueType valueType = singularRatingCurveOrLookupTimeSeriesGroup.getValueType();
            if (valueType != TimeSeriesValueType.RATING_CURVE && valueType != TimeSeriesValueType.LOOKUP_TABLE) {
                break; // all rating curves and lookup tables are clustered at the beginning of the array
            }
            if (valueType != timeSeriesValueType) {
                continue;
            }
            int locationIndex = locationIndices[i];
            if (locationIndex == -1) { // the location of this singular time series group is unknown
                continue;
            }
            if (!(locationIndexFilter == -1 || locationIndexFilter == locationIndex)) {
                continue;
            }
            Location location = locations.get(locationIndex);
            if (!locationFilter.contains(location)) { //todo add a test for this case
                continue;
            }
            // A modifier group is dropped when a non-modifier group exists for it, so the pair
            // yields one header.
            if (singularRatingCurveOrLookupTimeSeriesGroup.isModifier() && timeSeriesGroupResolver.containsNonModifierGroup(singularRatingCurveOrLookupTimeSeriesGroup)) {
                continue;
            }
            TimeSeriesSet ratingCurveOrLookupTimeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(singularRatingCurveOrLookupTimeSeriesGroup, null,
                    EnsembleMember.MAIN, -1, regionConfig, RelativePeriod.NEVER, false, false, timeSeriesSetBuilder);
            if (ratingCurveOrLookupTimeSeriesSet == null) {
                continue;
            }
            timeSeriesGroupResolver.setHintResolveTimeSeriesGroups(singularRatingCurveOrLookupTimeSeriesGroup, ratingCurveOrLookupTimeSeriesSet, location);
            FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(ratingCurveOrLookupTimeSeriesSet, location, location,
                    Long.MIN_VALUE, ModuleInstanceDescriptor.NONE, ModuleRunDescriptor.NONE, EnsembleMember.MAIN,
                    null, null, null, null);
            if (header == null) {
                continue;
            }
            headers.add(header);
        }
    }

    /**
     * Adds a header for each stored annotation group with a known location, based on one text,
     * irregular annotation template set over all region locations. Annotation groups are not
     * clustered in the table, so the whole table is scanned.
     */
    void createAvailableAnnotationHeaders(FewsTimeSeriesHeaders headers) throws DataStoreException {
        reset();
        TripleBox<TimeSeriesGroup[], int[], int[]> singularTimeSeriesGroupsLocationAndParameterIndices =
                getSingularTimeSeriesGroupsLocationAndParameterIndices();
        TimeSeriesGroup[] singularAnnotationTimeSeriesGroups = singularTimeSeriesGroupsLocationAndParameterIndices.getValue0();
        int[] locationIndices = singularTimeSeriesGroupsLocationAndParameterIndices.getValue1();
        RegionLocations locations = regionConfig.getLocations();
        // A separate builder, so the shared one is left untouched.
        TimeSeriesSet.Builder timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
        TimeSeriesSet annotationTemplateTimeSeriesSet = timeSeriesSetBuilder.setOriginalLocations(locations).setTimeSeriesType(TimeSeriesType.ANNOTATION)
                .setValueType(TimeSeriesValueType.TEXT).setTimeStep(IrregularTimeStep.INSTANCE).setReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST).build();
        for (int i = 0; i < singularAnnotationTimeSeriesGroups.length; i++) {
            TimeSeriesGroup singularAnnotationTimeSeriesGroup = singularAnnotationTimeSeriesGroups[i];
            if (singularAnnotationTimeSeriesGroup == null) {
                continue;
            }
            assert singularAnnotationTimeSeriesGroup.isSingular();
            if (singularAnnotationTimeSeriesGroup.getTimeSeriesType() != TimeSeriesType.ANNOTATION) {
                continue; //todo: sort time series on time step type, time series type?
            }
            int locationIndex = locationIndices[i];
            if (locationIndex == -1) { // the location of this singular time series group is unknown
                continue;
            }
            Location location = locations.get(locationIndex);

            TimeSeriesSet annotationTimeSeriesSet = annotationTemplateTimeSeriesSet;
            timeSeriesGroupResolver.setHintResolveTimeSeriesGroups(singularAnnotationTimeSeriesGroup, annotationTimeSeriesSet, location);
            FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(annotationTimeSeriesSet, location, location,
                    Long.MIN_VALUE, ModuleInstanceDescriptor.NONE, ModuleRunDescriptor.NONE, EnsembleMember.MAIN,
                    null, null, null, null);
            if (header == null) {
                continue;
            }
            headers.add(header);
        }
    }

    /**
     * Adds rating curve headers for each distinct location index, first without a qualifier set
     * and then, with includeHeadersWithQualifierSet, for each qualifier set id that stored rating
     * curves use. Qualified headers are kept only when groups were resolved, and the unqualified
     * one also needs them when qualifier sets are included. Ids unknown to the region qualifiers
     * are skipped.
     */
    void createReadRatingCurvesHeaders(Locations locations, FewsTimeSeriesHeaders fewsTimeSeriesHeaders, boolean includeHeadersWithQualifierSet) throws DataStoreException {
        reset();
        // Reserves room for at least one header per location.
        fewsTimeSeriesHeaders.ensureCapacity(fewsTimeSeriesHeaders.size() + locations.size());
        CharSequence[] ratingCurveQualifierSetIds = includeHeadersWithQualifierSet ? timeSeriesGroups.getRatingCurveQualifiersIds() : Clasz.charSequences.emptyArray(); //todo returns a temporary array
        IntSet locationIndicesAlreadyAdded = new IntSet();
        for (int i = 0, size = locations.size(); i < size; i++) {
            Location location = locations.get(i);
            // IntSet.add returns false for an index already handled, so a repeated location yields
            // its headers once.
            if (!locationIndicesAlreadyAdded.add(location.getIndex())) {
                continue;
            }
            FewsTimeSeriesHeader header = createReadRatingCurveHeader(location, QualifierSet.NONE);
            if (header != null && (!includeHeadersWithQualifierSet || header.getResolvedTimeSeriesGroups() != null)) {
                fewsTimeSeriesHeaders.add(header);
            }
            for (CharSequence ratingCurveQualifierSetId : ratingCurveQualifierSetIds) {
                QualifierSet ratingCurveQualifierSet = regionConfig.getQualifiers().getQualifierSet(ratingCurveQualifierSetId, false);
                if (ratingCurveQualifierSet == null) {
                    continue;
                }
                FewsTimeSeriesHeader ratingCurveHeaderWithQualifier = createReadRatingCurveHeader(location, ratingCurveQualifierSet);
                if (ratingCurveHeaderWithQualifier != null &&  ratingCurveHeaderWithQualifier.getResolvedTimeSeriesGroups() != null) {
                    fewsTimeSeriesHeaders.add(ratingCurveHeaderWithQualifier);
                }
            }
        }
    }

    /**
     * Builds the header of a rating curve set for one location and qualifier set; the result is
     * null when the candidate is rejected.
     */
    private FewsTimeSeriesHeader createReadRatingCurveHeader(Location location, QualifierSet ratingCurveQualifierSet) throws DataStoreException {
        TimeSeriesSet ratingCurveTimeSeriesSet = getReadRatingCurveTimeSeriesSet(location,
                ratingCurveQualifierSet, timeSeriesSetBuilder);
        assert ratingCurveTimeSeriesSet.getLocationRelation().isNone();
        return privateCreateTimeSeriesHeader(ratingCurveTimeSeriesSet, location, location,
                Long.MIN_VALUE, ModuleInstanceDescriptor.NONE, ModuleRunDescriptor.NONE, EnsembleMember.MAIN,
                null, null, null, null);
    }

    /**
     * Rating curve headers for one location, routed through the single-location entry.
     */
    void createReadRatingCurvesHeader(Location location, QualifierSet ratingCurveQualifierSet,
                                      Consumer<FewsTimeSeriesHeader, DataStoreException> consumer)
            throws DataStoreException {
        reset();
        createTimeSeriesHeader(getReadRatingCurveTimeSeriesSet(location, ratingCurveQualifierSet, timeSeriesSetBuilder), consumer);
    }

    /**
     * Lookup table headers for one location, parameter pair and qualifier set.
     */
    void createReadLookupTableHeader(Location location,
                                     Parameter targetParameter,
                                     Parameter sourceParameter,
                                     QualifierSet qualifierSet,
                                     FewsTimeSeriesHeaders headers) throws DataStoreException {
        reset();
        TimeSeriesSet lookupTableTimeSeriesSet = getLookupTableTimeSeriesSet(location, targetParameter, sourceParameter, qualifierSet,
                timeSeriesSetBuilder);
        createTimeSeriesHeader(lookupTableTimeSeriesSet, headers::add);
    }

    /**
     * Builds a rating curve set for one location. It is external historical with an irregular time
     * step, has no module instance or parameters, uses only the main ensemble member in
     * add-originals mode, and carries the given qualifier set. The long constant is ten 365-day
     * years in milliseconds, 315,360,000,000.
     */
    public static TimeSeriesSet getReadRatingCurveTimeSeriesSet(Location location,
                                                                QualifierSet ratingCurveQualifierSet,
                                                                TimeSeriesSet.Builder builder) {
        TimeSeriesSet ratingCurveTimeSeriesSet = new TimeSeriesSet("", ModuleInstanceDescriptor.NONE, TimeSeriesValueType.RATING_CURVE, Parameter.NONE, Parameter.NONE, ratingCurveQualifierSet,
                LocationRelation.NONE, location, TimeSeriesType.EXTERNAL_HISTORICAL, IrregularTimeStep.INSTANCE, RelativePeriod.NEVER, TimeSpan.NONE, RelativePeriod.ZERO_TO_ZERO, 0, RelativePeriod.NEVER,
                RelativePeriod.TO_ZERO, null, IrregularTimeStep.INSTANCE, TimeSeriesReadWriteMode.ADD_ORIGINALS, 10 * 365L * 24 * 60 * 60 * 1000,
                TimeSeriesSet.getDefaultSyncLevel(TimeSeriesType.EXTERNAL_HISTORICAL), ReadTransformation.NONE,
                EnsembleSelection.ONLY_MAIN, -1, builder);
        return ratingCurveTimeSeriesSet;
    }

    /**
     * Lookup table variant of the rating curve set; the source parameter is passed before the
     * target parameter in the constructor.
     */
    public static TimeSeriesSet getLookupTableTimeSeriesSet(Location location, Parameter targetParameter,
                                                            Parameter sourceParameter,
                                                            QualifierSet qualifierSet, TimeSeriesSet.Builder builder) {
        TimeSeriesSet lookupTableTimeSeriesSet = new TimeSeriesSet("", ModuleInstanceDescriptor.NONE, TimeSeriesValueType.LOOKUP_TABLE, sourceParameter, targetParameter, qualifierSet,
                LocationRelation.NONE, location, TimeSeriesType.EXTERNAL_HISTORICAL, IrregularTimeStep.INSTANCE, RelativePeriod.NEVER, TimeSpan.NONE, RelativePeriod.ZERO_TO_ZERO, 0, RelativePeriod.NEVER,
                RelativePeriod.TO_ZERO, null, IrregularTimeStep.INSTANCE, TimeSeriesReadWriteMode.ADD_ORIGINALS, 10 * 365L * 24 * 60 * 60 * 1000,
                TimeSeriesSet.getDefaultSyncLevel(TimeSeriesType.EXTERNAL_HISTORICAL), ReadTransformation.NONE,
                EnsembleSelection.ONLY_MAIN, -1, builder);
        return lookupTableTimeSeriesSet;
    }

    /**
     * Creates headers of one set at one main and original location pair for all ensemble members.
     * The ensemble may be cut to one member, extended with archive members and filtered, and null
     * means no member passes. A single member without forecast-time filtering goes straight
     * through. Several members without forecast-time filtering or a filter module instance set
     * stream member by member. Otherwise all headers are collected and sorted with
     * groupEnsemblesComparator before delivery.
     */
    private <E extends Throwable> void privateCreateTimeSeriesHeaders(TimeSeriesSet timeSeriesSet,
                                                                      Location mainLocation,
                                                                      Location originalLocation,
                                                                      Period overrulingPeriod,
                                                                      Consumer<FewsTimeSeriesHeader, E> consumer,
                                                                      BooleanSupplier stop) throws DataStoreException, E {
        assert timeSeriesSet != null;
        assert mainLocation != null;
        assert timeSeriesSet.isOnTheFlyLongitudinalProfile()
               || timeSeriesSet.getOriginalLocations(Period.ANY_TIME).contains(originalLocation);
        assert timeSeriesSet.isOnTheFlyLongitudinalProfile()
               || timeSeriesSet.getLocationRelation().isNone()
               || !originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME)
               || LocationUtils.contains(originalLocation.getRelatedLocations(originalLocation.getVisibilityPeriod().getEndTime()).getAll(timeSeriesSet.getLocationRelation()), mainLocation);

        Ensemble ensemble = TimeSeriesViewUtils.getEnsemble(timeSeriesSet.forAnyLocation(), defaultEnsemble,
                blobs, runningTaskRunDescriptor, blobs.getEnsembles());

        // Sets without a defined period fall back to their first member when that option is on.
        if (reduceEnsemblesWithoutRelativeViewPeriodToOneMember && ensemble.size() > 1
                && !timeSeriesSet.isPeriodDefined()) {
            // asList makes a one-member ensemble from the first member.
            ensemble = ensemble.get(0).asList();
        }

        ensemble = filterEnsemble(addEnsembleMembersFromArchive(timeSeriesSet, mainLocation, ensemble));
        if (ensemble == null) {
            return;
        }
        // Forecasts with selected times or search periods need the collect-and-sort path.
        boolean useFilteredEnsemble = timeSeriesSet.getTimeSeriesType().isForecast()
                && (this.selectedExternalForecastTimes != null
                   || this.forecastSearchPeriods.length > 0);
        if (ensemble.size() == 1 && !useFilteredEnsemble) {
            privateCreateSingleEnsembleMemberHeaders(timeSeriesSet, mainLocation, originalLocation, ensemble.get(0),
                    overrulingPeriod, consumer, stop);
            return;
        }
        if (!useFilteredEnsemble && !(timeSeriesSet.forAnyLocation().isFilterModuleInstanceSet())) {
            for (int i = 0, size = ensemble.size(); i < size; i++) {
                privateCreateSingleEnsembleMemberHeaders(timeSeriesSet, mainLocation, originalLocation, ensemble.get(i),
                        overrulingPeriod, consumer, stop);
                if(stop.getAsBoolean()) {
                    return;
                }
            }
            return;
        }
        // collect the headers of all members first, so they can be sorted
        ArrayBuilder<FewsTimeSeriesHeader[]> builder = FewsTimeSeriesHeader.clasz.newArrayBuilder();
        for (int i = 0, size = ensemble.size(); i < size; i++) {
            EnsembleMember ensembleMember = ensemble.get(i);
            privateCreateSingleEnsembleMemberHeaders(timeSeriesSet, mainLocation, originalLocation, ensembleMember,
                    overrulingPeriod, builder::add, stop);//todo create 1 builder for all ensemble members with no period?
            if(stop.getAsBoolean()) {
                return;
            }
        }
        // For example, with one task run and one module instance, members m1 and m2 with forecasts
        // at t1 < t2 come out as t2/m1, t2/m2, t1/m1, t1/m2, assuming m1 sorts before m2.
        FewsTimeSeriesHeader[] headers = builder.build();
        Arrays.sort(headers, TimeSeriesHeaderFactory::groupEnsemblesComparator);
        for (FewsTimeSeriesHeader header : headers) {
            consumer.accept(header);
            if(stop.getAsBoolean()) {
                return;
            }
        }
    }

    /**
     * Orders ensemble headers by task run with TaskRunDescriptor.newToOldComparator, then by
     * external forecast time, module instance index and finally ensemble member.
     */
    private static int groupEnsemblesComparator(FewsTimeSeriesHeader header1, FewsTimeSeriesHeader header2) {
        int order = TaskRunDescriptor.newToOldComparator(header1.getTaskRunDescriptor(), header2.getTaskRunDescriptor());
        if (order != 0L) {
            return order;
        }
        // later external forecast time first
        order = Long.compare(header2.getExternalForecastTime(), header1.getExternalForecastTime());
        if (order != 0L) {
            return order;
        }
        order = Long.compare(header1.getModuleInstanceDescriptor().getIndex(), header2.getModuleInstanceDescriptor().getIndex());
        if (order != 0L) {
            return order;
        }
        return header1.getEnsembleMember().compareTo(header2.getEnsembleMember());
    }

    /**
     * Returns the ensemble with members added that exist only in the external archive or storage.
     * It returns the ensemble unchanged when there is no integration hook, download is off, no
     * search period is set, the ensemble is ONLY_MAIN, or the series is historical or not a
     * forecast. New ids are merged with the registered members, registered through addIfAbsent,
     * and the ensemble is resolved again.
     */
    private Ensemble addEnsembleMembersFromArchive(TimeSeriesSet timeSeriesSet,
                                                   Location space, Ensemble ensemble) {
        if (blobs.getExternalDataIntegrationHook() == null) {
            return ensemble;
        }
        if (externalDataIntegrationMode == TimeSeriesView.ExternalDataDownloadMode.NO_DOWNLOAD) {
            return ensemble; // the archive is not scanned when download is disabled
        }
        if (this.forecastSearchPeriods.length == 0) {
            return ensemble; //TODO is this a desired restriction or not
        }
        if (ensemble == Ensemble.ONLY_MAIN) {
            return ensemble;
        }
        if (timeSeriesSet.getTimeSeriesType().isHistorical()) {
            return ensemble; //TODO is this a desired restriction or not
        }
        if (!timeSeriesSet.getTimeSeriesType().isForecast()) {
            return ensemble; //TODO is this a desired restriction or not
        }
        Set<String> archiveEnsembleMemberIdSet = getEnsembleMembersFromArchiveOrNetcdfStorage(timeSeriesSet, space, ensemble);
        Set<EnsembleMember> archiveEnsembleMemberSet = new HashSet<>();

        // The registered ensemble with the same id; archive members already in it are ignored.
        Ensemble existingEnsemble = blobs.getEnsembles().get(ensemble.getEnsembleId());
        for (String archiveEnsembleMemberId : archiveEnsembleMemberIdSet) {
            EnsembleMember archiveEnsembleMember = new EnsembleMember(ensemble.getEnsembleId(), archiveEnsembleMemberId);
            if (existingEnsemble.contains(archiveEnsembleMember)) {
                continue;
            }
            archiveEnsembleMemberSet.add(archiveEnsembleMember);
        }
        if (archiveEnsembleMemberSet.isEmpty()) {
            return ensemble;
        }
        for (int i = 0; i < existingEnsemble.size(); i++) {
            archiveEnsembleMemberSet.add(existingEnsemble.get(i));
        }
        if (archiveEnsembleMemberSet.isEmpty()) {
            return ensemble;
        }
        //Note: filterEnsemble does another check on whether the ensemble has a matching id
        blobs.getEnsembles().addIfAbsent(new Ensemble(ensemble.getEnsembleId(),
                archiveEnsembleMemberSet.toArray(
                        new EnsembleMember[archiveEnsembleMemberSet.size()])));
        // Resolving again picks up the ensemble registered under this id, which may be one that
        // was already present.
        return TimeSeriesViewUtils.getEnsemble(timeSeriesSet.forAnyLocation(), defaultEnsemble,
                blobs, runningTaskRunDescriptor, blobs.getEnsembles());
    }

    /**
     * Collects member ids from the archive over all search periods; netcdf storage is asked only
     * when the archive returns none.
     */
    private Set<String> getEnsembleMembersFromArchiveOrNetcdfStorage(TimeSeriesSet timeSeriesSet, Location space, Ensemble ensemble) {
        Set<String> result = new HashSet<>();
        for (Period forecastSearchPeriod : forecastSearchPeriods) {
            result.addAll(blobs.getExternalDataIntegrationHook().getEnsembleMembersExternalForecastsFromArchive(
                    timeSeriesSet, space, ensemble, forecastSearchPeriod, forecastSearchCountPerSearchPeriod
            ));
        }
        if (!result.isEmpty()) {
            return result;
        }
        for (Period forecastSearchPeriod : forecastSearchPeriods) {
            result.addAll(blobs.getExternalDataIntegrationHook().getEnsembleMembersExternalForecastsFromNetcdfStorage(
                    timeSeriesSet, space, ensemble, forecastSearchPeriod, forecastSearchCountPerSearchPeriod));
        }
        return result;
    }

    /**
     * Expands one member over its module instances: null means no header, NONE gives one pass with
     * NONE, and otherwise there is one pass per instance, stopping when stop returns true.
     */
    private <E extends Throwable> void privateCreateSingleEnsembleMemberHeaders(TimeSeriesSet timeSeriesSet,
                                                                                Location mainLocation,
                                                                                Location originalLocation,
                                                                                EnsembleMember ensembleMember,
                                                                                Period overrulingPeriod,
                                                                                Consumer<FewsTimeSeriesHeader, E> consumer,
                                                                                BooleanSupplier stop)
            throws DataStoreException, E {
        ModuleInstanceDescriptors moduleInstanceDescriptors = getModuleInstanceDescriptors(timeSeriesSet, mainLocation, ensembleMember);
        if (moduleInstanceDescriptors == null) {
            return;
        }
        if (moduleInstanceDescriptors.isNone()) {
            privateCreateSingleEnsembleMemberHeaders(timeSeriesSet, mainLocation, originalLocation,
                    ensembleMember, overrulingPeriod, consumer, stop,
                    ModuleInstanceDescriptor.NONE, ModuleInstanceDescriptor.NONE);
        } else {
            for (int i = 0, size = moduleInstanceDescriptors.size(); i < size; i++) {
                ModuleInstanceDescriptor moduleInstanceDescriptor = (ModuleInstanceDescriptor) moduleInstanceDescriptors.get(i);
                privateCreateSingleEnsembleMemberHeaders(timeSeriesSet, mainLocation, originalLocation,
                        ensembleMember, overrulingPeriod, consumer, stop,
                        moduleInstanceDescriptor, moduleInstanceDescriptors);
                if(stop.getAsBoolean()) {
                    return;
                }
            }
        }
    }

    /**
     * Null unless the set is a filter module instance set; otherwise the interned pairing of the
     * chosen instance with all instances found.
     */
    private FilterModuleInstanceSetResult getFilterModuleInstanceSetResult(
            TimeSeriesSet timeSeriesSet, //todo why do we intern on a per module instance descriptor base? In the active case only one
            ModuleInstanceDescriptor moduleInstanceDescriptor,
            ModuleInstanceDescriptors moduleInstanceDescriptors) {
        if (!timeSeriesSet.forAnyLocation().isFilterModuleInstanceSet()) {
            return null;
        }
        return uniqueFilterModuleInstanceSetResults.intern(
                new FilterModuleInstanceSetResult(moduleInstanceDescriptor, moduleInstanceDescriptors));
    }

    /**
     * Creates headers for one member and module instance, looking up run descriptors first and
     * ending for instances the factory filter rejects. Series without an external forecast time
     * get one pass with Long.MIN_VALUE. Otherwise the forecast times are searched and each is
     * processed with all run descriptors, while the flag sets record times that were disapproved,
     * found in the open archive, or taken from netcdf storage or the selection.
     */
    private <E extends Throwable> void privateCreateSingleEnsembleMemberHeaders(TimeSeriesSet timeSeriesSet,
                                                                                Location mainLocation,
                                                                                Location originalLocation,
                                                                                EnsembleMember ensembleMember,
                                                                                Period overrulingPeriod,
                                                                                Consumer<FewsTimeSeriesHeader, E> consumer,
                                                                                BooleanSupplier stop,
                                                                                ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                                                ModuleInstanceDescriptors moduleInstanceDescriptors)
            throws DataStoreException, E {
        ModuleRunDescriptor[] moduleRunDescriptors = getModuleRunDescriptors(timeSeriesSet, mainLocation, moduleInstanceDescriptor, ensembleMember);
        if (!factoryFilter.contains(moduleInstanceDescriptor)) {
            return;
        }
        boolean omitSystemTime = !timeSeriesSet.getTimeSeriesType().hasExternalForecastTime();
        if (omitSystemTime) {
            createForModuleRunDescriptors(timeSeriesSet, mainLocation, originalLocation, ensembleMember, overrulingPeriod,
                    consumer, moduleInstanceDescriptor, moduleInstanceDescriptors, moduleRunDescriptors, null, null,
                    null, Long.MIN_VALUE, stop);
            return;
        }
        // Disapproved times feed bit 4, flag8 times bit 8 and flag16 times bit 0x10 in getFlags.
        TimeSet selectedForecastTimeZeros = new TimeSet();
        TimeSet disapprovedExternalForecastTimes = new TimeSet();
        TimeSet flag8TimeSet = new TimeSet();
        TimeSet flag16TimeSet = new TimeSet();
        searchExternalForecastTimes(timeSeriesSet, moduleInstanceDescriptor, ensembleMember, mainLocation, selectedForecastTimeZeros, disapprovedExternalForecastTimes, flag8TimeSet, flag16TimeSet);
        // Reverse sorted, so the newest forecast time is processed first.
        long[] selectedForecastTimeZerosSortedDescending = selectedForecastTimeZeros.toReverseSortedArray();
        for (long selectedForecastTimeZero : selectedForecastTimeZerosSortedDescending) {
            createForModuleRunDescriptors(timeSeriesSet, mainLocation, originalLocation, ensembleMember, overrulingPeriod,
                    consumer, moduleInstanceDescriptor, moduleInstanceDescriptors, moduleRunDescriptors, disapprovedExternalForecastTimes,
                    flag8TimeSet, flag16TimeSet, selectedForecastTimeZero, stop);
            //todo what if selectedForecastTimeZerosSortedDescending remains empty?
        }
    }

    /**
     * Creates one header per run descriptor for one forecast time, attaching the filter module
     * instance result and stopping when stop returns true.
     */
    private <E extends Throwable> void createForModuleRunDescriptors(TimeSeriesSet timeSeriesSet, Location mainLocation, Location originalLocation,
                                                                     EnsembleMember ensembleMember, Period overrulingPeriod, Consumer<FewsTimeSeriesHeader, E> consumer,
                                                                     ModuleInstanceDescriptor moduleInstanceDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors,
                                                                     ModuleRunDescriptor[] moduleRunDescriptors, TimeSet disapprovedExternalForecastTimes,
                                                                     TimeSet flag8TimeSet, TimeSet flag16TimeSet, long selectedForecastTimeZero, BooleanSupplier stop)
            throws DataStoreException, E {
        for (ModuleRunDescriptor runDescriptor : moduleRunDescriptors) {
            FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(timeSeriesSet, mainLocation, originalLocation,
                    selectedForecastTimeZero, moduleInstanceDescriptor, runDescriptor, ensembleMember, overrulingPeriod,
                    disapprovedExternalForecastTimes, flag8TimeSet, flag16TimeSet);
            if (header != null) {
                header.setFilterModuleInstanceSetResult(getFilterModuleInstanceSetResult(timeSeriesSet, moduleInstanceDescriptor, moduleInstanceDescriptors));
                consumer.accept(header);
                if(stop.getAsBoolean()) {
                    return;
                }
            }
        }
    }

    /**
     * Applies the factory filter and the running task's member selection to an ensemble, returning
     * null when the ensemble id is rejected or no member remains. ONLY_MAIN, and ensembles with no
     * member restriction, come back unchanged. Otherwise matching members are counted and then
     * copied; for example, five members with factory member id "3" and no task properties give a
     * new ensemble holding only member 3.
     */
    private Ensemble filterEnsemble(Ensemble ensemble) {
        FactoryFilter factoryFilter = this.factoryFilter;
        if (!factoryFilter.containsEnsembleId(ensemble.getEnsembleId())) {
            return null;
        }
        if (ensemble == Ensemble.ONLY_MAIN) {
            return Ensemble.ONLY_MAIN;
        }

        //ensemble member selection
        TaskProperties taskProperties = runningTaskRunDescriptor.isNone() ? null : runningTaskRunDescriptor.getRunTime().getTaskProperties();
        if (factoryFilter.ensembleIMemberId == null && (taskProperties == null || !taskProperties.containsEnsembleMemberSelection())) {
            return ensemble;
        }

        int count = 0;
        for (int i = 0, n = ensemble.size(); i < n; i++) {
            EnsembleMember ensembleMember = ensemble.get(i);
            if (factoryFilter.containsEnsembleMemberId(ensembleMember.getId()) && (taskProperties == null || taskProperties.isEnsembleMemberSelected(ensembleMember))) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        // Every member was kept, so the original ensemble is returned.
        if (count == ensemble.size()) {
            return ensemble;
        }

        EnsembleMember[] ensembleMembers = new EnsembleMember[count];
        int index = 0;
        for (int i = 0, n = ensemble.size(); i < n; i++) {
            EnsembleMember ensembleMember = ensemble.get(i);
            if (factoryFilter.containsEnsembleMemberId(ensembleMember.getId()) && (taskProperties == null || taskProperties.isEnsembleMemberSelected(ensembleMember))) {
                ensembleMembers[index++] = ensembleMember;
            }
        }
        return new Ensemble(ensemble.getEnsembleId(), ensembleMembers);
    }

    /**
     * Builds one header, or returns null when the candidate is rejected by the location selection
     * filter, hidden missing rating curves or samples, a row id filter without data, the id map or
     * the duplicate filter, checked in that order. The view period is then shifted by the read
     * delay into a stored period, truncated, extended for irregular steps and truncated again,
     * with the unextended period kept as validation range. The cycle period, historical simulated
     * run, flags and activity complete the header, which records the resolver version with its
     * group.
     */
    private FewsTimeSeriesHeader privateCreateTimeSeriesHeader(TimeSeriesSet timeSeriesSet,
                                                               Location mainLocation,
                                                               Location originalLocation,
                                                               long externalForecastTime,
                                                               ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                               ModuleRunDescriptor moduleRunDescriptor,
                                                               EnsembleMember ensembleMember, Period overrulingPeriod,
                                                               TimeSet disapprovedExternalForecastTimes, TimeSet flag8TimeSet, TimeSet flag16TimeSet)
            throws DataStoreException {
        // True means neither location passes the selection filter.
        if (checkLocationSelectionFilterMatch(timeSeriesSet, mainLocation, originalLocation)) {
            return null;
        }
        boolean isSample = timeSeriesSet.getValueType() == TimeSeriesValueType.SAMPLE; //todo isOnTheFlyLongitudinalProfile
        boolean isRatingCurve = timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE;
        TimeSeriesGroup timeSeriesGroup = timeSeriesGroupResolver.resolveTimeSeriesGroups(timeSeriesSet,
                mainLocation, ensembleMember);

        // With missing rating curves hidden, a header needs a group that has at least one blob.
        if (isRatingCurve && !missingRatingCurveVisible && (timeSeriesGroup == null || !blobs.isAnyBlobAvailable(
                timeSeriesGroup, moduleInstanceDescriptor, ensembleMember))) {
            return null;
        }
        if (timeSeriesGroup == null && isSample && !missingSampleVisible) {
            return null;
        }

        Period overruledViewPeriod = getOverrulingPeriod(timeSeriesSet, mainLocation, moduleInstanceDescriptor, ensembleMember,
                overrulingPeriod, timeSeriesGroup);
        // NEVER from getOverrulingPeriod marks a group that is absent in row id mode.
        if (factoryFilter.rowIds != null && factoryFilter.skipHeaderWithoutRowIds && overruledViewPeriod == Period.NEVER) {
            return null;
        }
        // In row id mode, forecasts are read as complete forecasts.
        if (factoryFilter.rowIds != null && timeSeriesSet.getTimeSeriesType().isForecast()) {
            timeSeriesSet = timeSeriesSet.createForReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);
        }

        //Header attributes and settings
        assert moduleInstanceDescriptor != null;
        if (!isPartOfIdMap(timeSeriesSet, mainLocation, moduleInstanceDescriptor, ensembleMember)) {
            return null;
        }
        //Duplicate filter
        if (removeDuplicateTimeSeries && duplicateTimeSeriesFilter.isDuplicate(timeSeriesSet,
                mainLocation, moduleInstanceDescriptor, ensembleMember, externalForecastTime,
                moduleRunDescriptor, timeSeriesGroup)) {
            // Reached when a candidate with the same set, location, instance, member, forecast
            // time, run and group was seen earlier in this request; the check runs only when
            // duplicate removal is on.
            return null;
        }

        Period viewPeriod;
        Period lastAvailableCyclePeriod;
        Period extendedStoredViewPeriod;
        Period validationRangeViewPeriod;
        int additionalFlags;
        // A what-if task run applies to external series only.
        TaskRunDescriptor externalWhatIfTaskRunDescriptor = timeSeriesSet.getTimeSeriesType().isExternal()
                ? getExternalWhatIfTaskRunDescriptor()
                : TaskRunDescriptor.NONE;
        viewPeriod = getViewPeriod(timeSeriesSet, overruledViewPeriod);
        Period storedViewPeriod = viewPeriod.shiftToPast(timeSeriesSet.getReadTransformation().getDelayMillis());
        storedViewPeriod = truncateStoredViewPeriod(storedViewPeriod, timeSeriesSet, mainLocation, originalLocation);
        extendedStoredViewPeriod = extendIrregularTimeStepPeriod(storedViewPeriod, timeSeriesGroup, moduleInstanceDescriptor,
                ensembleMember, timeSeriesSet, externalForecastTime, externalWhatIfTaskRunDescriptor, moduleRunDescriptor);
        boolean viewPeriodTruncated = !extendedStoredViewPeriod.equals(storedViewPeriod);
        // Set only when extension changed the stored period, and NEVER otherwise.
        validationRangeViewPeriod = viewPeriodTruncated ? storedViewPeriod : Period.NEVER;
        if (viewPeriodTruncated) {
            extendedStoredViewPeriod = truncateStoredViewPeriod(extendedStoredViewPeriod, timeSeriesSet, mainLocation, originalLocation);
        }
        // Based on the extended stored period and the set's cycle.
        lastAvailableCyclePeriod = getLastAvailableCyclePeriod(timeSeriesSet, moduleInstanceDescriptor,
                ensembleMember, externalForecastTime, moduleRunDescriptor, timeSeriesGroup, externalWhatIfTaskRunDescriptor,
                extendedStoredViewPeriod, timeSeriesSet.getCycle());
        ModuleRunDescriptor historicalSimulatedModuleRunDescriptor = getSimulatedHistoricalModuleRunDescriptor(timeSeriesSet, moduleInstanceDescriptor, moduleRunDescriptor);
        RatingCurveParameters ratingCurveParameters = timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE
                ? regionConfig.getParameters().getRatingCurveParameters()
                : RatingCurveParameters.NONE;
        Parameter chainageParameter = timeSeriesSet.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE
                ? regionConfig.getParameters().getChainageParameter()
                : Parameter.NONE;
        additionalFlags = getFlags(timeSeriesSet, mainLocation, externalForecastTime, disapprovedExternalForecastTimes, flag8TimeSet, flag16TimeSet, ratingCurveParameters);
        SystemActivityDescriptor systemActivityDescriptor = getSingleSystemActivityDescriptor(timeSeriesSet, moduleRunDescriptor, historicalSimulatedModuleRunDescriptor);
        FewsTimeSeriesHeader header = new FewsTimeSeriesHeader(timeSeriesSet, ratingCurveParameters,
                chainageParameter, mainLocation, originalLocation, moduleInstanceDescriptor,
                externalForecastTime, systemActivityDescriptor, moduleRunDescriptor,
                historicalSimulatedModuleRunDescriptor, ensembleMember, viewPeriod, extendedStoredViewPeriod,
                validationRangeViewPeriod, lastAvailableCyclePeriod, systemTime, additionalFlags);
        header.setResolvedTimeSeriesGroup(timeSeriesGroupResolver.getLastTimeSeriesGroupsVersion(), timeSeriesGroup);
        return header;
    }

    /**
     * Returns true when the selection filter rejects both the original and the main location, so a
     * pass by either keeps the candidate. The test time is Long.MIN_VALUE when the geometry period
     * is ANY_TIME and systemTime otherwise.
     */
    private boolean checkLocationSelectionFilterMatch(TimeSeriesSet timeSeriesSet, Location mainLocation,
                                                      Location originalLocation) {
        long selectionFilterTime = geometryAndRelationPeriod == Period.ANY_TIME ? Long.MIN_VALUE : systemTime;
        if (!timeSeriesSet.getLocationSelectionFilter().test(originalLocation, timeSeriesSet.getSelectedLocations(),  selectionFilterTime)) {
            if (!timeSeriesSet.getLocationSelectionFilter().test(mainLocation, timeSeriesSet.getSelectedLocations(),  selectionFilterTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Combines bits: 1 when display units are used and conversion is available, 2 for local datum,
     * 4 when the forecast time is in flag4TimeSet (the disapproved times), 8 when it is in
     * flag8TimeSet, and 0x10 when it is in flag16TimeSet. For example, a local-datum header on a
     * disapproved forecast time gets 2 | 4 = 6. A null set sets no bit.
     */
    private int getFlags(TimeSeriesSet timeSeriesSet, Location splitLocation, long externalForecastTime,
                         TimeSet flag4TimeSet, TimeSet flag8TimeSet, TimeSet flag16TimeSet, RatingCurveParameters ratingCurveParameters) {
        int additionalFlags = 0;
        if (isLocalDatum(timeSeriesSet, splitLocation, ratingCurveParameters)) {
            additionalFlags |= 2;
        }
        if (displayUnitsUsed && TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters)) {
            additionalFlags |= 1;
        }
        if (flag4TimeSet != null && flag4TimeSet.contains(externalForecastTime)) {
            additionalFlags |= 4;
        }
        if (flag8TimeSet != null && flag8TimeSet.contains(externalForecastTime)) {
            additionalFlags |= 8;
        }
        if (flag16TimeSet != null && flag16TimeSet.contains(externalForecastTime)) {
            additionalFlags |= 0x10;
        }
        return additionalFlags;
    }

    /**
     * Keeps every candidate when there is no id map. With one, it fills the reused internal id
     * from location, parameter, member, qualifier set and module instance, and keeps the candidate
     * only when that maps to at least one external id.
     */
    private boolean isPartOfIdMap(TimeSeriesSet timeSeriesSet, Location splitLocation,
                                  ModuleInstanceDescriptor moduleInstanceDescriptor,
                                  EnsembleMember ensembleMember) {
        IdMap idMap = factoryFilter.idMap;
        if (idMap == null) {
            return true;
        }
        internalId.setLocation(splitLocation);
        internalId.setParameter(timeSeriesSet.getParameter()); //todo this field is always set, but isLongitudinalProfile()?
        internalId.setEnsembleId(ensembleMember.getEnsembleId());
        internalId.setEnsembleMemberId(ensembleMember.getId());
        internalId.setQualifierSet(timeSeriesSet.getQualifierSet());
        internalId.setModuleInstanceDescriptor(moduleInstanceDescriptor);
        idMap.toExternal(internalId, externalIds);
        return !externalIds.isEmpty();
    }

    /**
     * The activity a header is bound to. Temporary series belong to the creator unless they are
     * always visible. Simulated forecasting series belong to their run's task activity unless a
     * historical simulated run exists, and all other series are unbound.
     */
    private SystemActivityDescriptor getSingleSystemActivityDescriptor(TimeSeriesSet timeSeriesSet,
                                                                       ModuleRunDescriptor moduleRunDescriptor,
                                                                       ModuleRunDescriptor historicalSimulatedModuleRunDescriptor) {
        if (timeSeriesSet.getTimeSeriesType().isTemporary()) {
            return temporaryAlwaysVisible
                    ? SystemActivityDescriptor.NONE
                    : creatorSystemActivityDescriptor;
        }
        if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.SIMULATED_FORECASTING) {
            return SystemActivityDescriptor.NONE;
        }
        if (!historicalSimulatedModuleRunDescriptor.isNone()) {
            return SystemActivityDescriptor.NONE;
        }
        return moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
    }

    /**
     * True when localDatum is set or the set has no datum parameter. Otherwise the split location
     * decides, and for on-the-fly profiles the header is local when any original location at
     * systemTime is local.
     */
    private boolean isLocalDatum(TimeSeriesSet timeSeriesSet, Location splitLocation, RatingCurveParameters ratingCurveParameters) {
        if (localDatum) {
            return true;
        }
        if (!TimeSeriesViewUtils.hasDatumParameter(timeSeriesSet, ratingCurveParameters)) {
            return true;
        }
        if (!timeSeriesSet.isOnTheFlyLongitudinalProfile()) {
            return isLocalDatum(timeSeriesSet, splitLocation);
        }
        boolean anyLocationIsLocalDatum = false;
        Locations originalLocations = timeSeriesSet.getLocations(systemTime);
        for (int i = 0, size = originalLocations.size(); i < size; i++) {
            anyLocationIsLocalDatum |= isLocalDatum(timeSeriesSet, originalLocations.get(i));
        }
        return anyLocationIsLocalDatum;
    }

    /**
     * A location with a height at the geometry start time uses the global datum. Without a height,
     * rating curves are local, and other series are local unless the global datum is allowed
     * without height; in that case debug logging names the location and its config files and the
     * result is global.
     */
    private boolean isLocalDatum(TimeSeriesSet timeSeriesSet, Location location) {
        boolean noElevationDefinedForLocation = Double.isNaN(location.getGeoPoint(geometryAndRelationPeriod.getStartTime()).getZ(0));
        if (!noElevationDefinedForLocation) {
            return false;
        } else if (timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE) {
            return true;
        } else if (!globalDatumPossibleWithoutHeight) {
            return true;
        }
        if (log.isDebugEnabled()) {
            log.debug(String.format("Config.Debug: Height is not defined for location %s, can't convert to global datum%n%s",
                    location, TextUtils.join(location.getConfigFiles(), '\n')));
        }
        return false;
    }

    /**
     * Returns NEVER when the set has no cycle; otherwise it delegates with a GMT calendar created
     * once and then reused.
     */
    private Period getLastAvailableCyclePeriod(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember,
                                               long externalForecastTime, ModuleRunDescriptor moduleRunDescriptor, TimeSeriesGroup timeSeriesGroup, TaskRunDescriptor externalWhatIfTaskRunDescriptor, Period viewPeriod, TimeSpan cycle) {
        if (cycle.isNone()) {
            return Period.NEVER;
        }
        if (this.gmtCalendar == null) {
            this.gmtCalendar = new GregorianCalendar();
            gmtCalendar.setTimeZone(TimeZoneUtils.GMT);
        }
        Period lastAvailableCyclePeriod = TimeSeriesViewUtils.getLastAvailableCyclePeriod(viewPeriod, timeSeriesGroup,
                moduleInstanceDescriptor, ensembleMember, timeSeriesSet.getTimeStep(), cycle, gmtCalendar, externalForecastTime,
                externalWhatIfTaskRunDescriptor, moduleRunDescriptor, creatorSystemActivityDescriptor, blobs,
                runningTaskRunDescriptor);
        return lastAvailableCyclePeriod;
    }

    /**
     * Return the overruling period.
     *
     * @param operationalOverrulingPeriod has precedence over the overruling view period of this factory
     */
    private Period getOverrulingPeriod(TimeSeriesSet timeSeriesSet,
                                       Location mainLocation,
                                       ModuleInstanceDescriptor moduleInstanceDescriptor,
                                       EnsembleMember ensembleMember,
                                       Period operationalOverrulingPeriod, TimeSeriesGroup timeSeriesGroup) throws DataStoreException {
        // Row id mode overrides everything: an absent group gives NEVER, forecasts give ANY_TIME,
        // and other series get the maximal period covered by the rows.
        if (factoryFilter.rowIds != null) {
            if (timeSeriesGroup == null) {
                return Period.NEVER;
            }
            if (timeSeriesSet.getTimeSeriesType().isForecast()) {
                return Period.ANY_TIME;
            }
            return blobs.getMaxPeriod(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember,
                    factoryFilter.rowIds);
        }
        if (operationalOverrulingPeriod != null) {
            return operationalOverrulingPeriod;
        }
        return overrulingViewPeriod;
    }

    /**
     * Module instances for a set at a location and member, tried in this order: the single
     * configured instance; NONE for sets without instances; the instances stored for the resolved
     * group. Next, for a factory without a creator, with search periods and download on, it takes
     * the first configured instance of the set named by the open archive. Last come the creator
     * instance when the set contains it, and otherwise NONE.
     */
    private ModuleInstanceDescriptors getModuleInstanceDescriptors(TimeSeriesSet timeSeriesSet,
                                                                   Location mainLocation,
                                                                   EnsembleMember ensembleMember) {
        TimeSeriesGroup timeSeriesGroup = timeSeriesGroupResolver.resolveTimeSeriesGroups(timeSeriesSet, mainLocation, ensembleMember);
        if (timeSeriesSet.getModuleInstanceDescriptors().size() == 1) {
            return (ModuleInstanceDescriptors) timeSeriesSet.getModuleInstanceDescriptors().get(0);
        }
        TimeSeriesType timeSeriesType = timeSeriesSet.getTimeSeriesType();
        if (timeSeriesSet.getModuleInstanceDescriptors().isNone()) {
            TimeSeriesValueType valueType = timeSeriesSet.getValueType();
            assert valueType == TimeSeriesValueType.RATING_CURVE || valueType == TimeSeriesValueType.LOOKUP_TABLE || timeSeriesType == TimeSeriesType.ANNOTATION || timeSeriesType == TimeSeriesType.HISTORICAL_EVENT;
            return ModuleInstanceDescriptor.NONE;
        }
        if (timeSeriesGroup != null) {
            // The last argument is true unless the set is a filter module instance set.
            ModuleInstanceDescriptors moduleInstanceDescriptors = blobs.getModuleInstanceModuleInstanceDescriptors(
                    timeSeriesGroup, timeSeriesSet.getModuleInstanceDescriptors(), ensembleMember, timeSeriesType,
                    regionConfig.getModuleInstanceDescriptors(), !timeSeriesSet.forAnyLocation().isFilterModuleInstanceSet());
            if (moduleInstanceDescriptors != null) {
                return moduleInstanceDescriptors;
            }
        }
        // look up the module instances of the time series in the open archive
        if (creatorModuleInstanceDescriptor.isNone() && (forecastSearchPeriods.length > 0) && externalDataIntegrationMode != TimeSeriesView.ExternalDataDownloadMode.NO_DOWNLOAD) {
            Ensemble ensemble = ensembleMember.asList();
            for (Period forecastSearchPeriod : forecastSearchPeriods) {
                Set<String> moduleInstanceIds = blobs.getExternalDataIntegrationHook().getModuleInstanceIdsFromOpenArchive(
                        timeSeriesSet, mainLocation, ensemble, forecastSearchPeriod, forecastSearchCountPerSearchPeriod);
                if (!moduleInstanceIds.isEmpty()) {
                    // The first archive id that is configured and part of the set's module
                    // instance set wins; a period without one moves on to the next period.
                    for (String id : moduleInstanceIds) {
                        ModuleInstanceDescriptor candidateDescriptor = regionConfig.getModuleInstanceDescriptors().get(id);
                        if (candidateDescriptor == null) {
                            continue;
                        }
                        if (!timeSeriesSet.getModuleInstanceSet().contains(candidateDescriptor)) {
                            continue;
                        }
                        return candidateDescriptor;
                    }
                }
            }
            return ModuleInstanceDescriptor.NONE;
        } else if (creatorModuleInstanceDescriptor.isNone()) {
            return ModuleInstanceDescriptor.NONE;
        } else if (timeSeriesSet.getModuleInstanceDescriptors().contains(creatorModuleInstanceDescriptor)) {
            return creatorModuleInstanceDescriptor;
        } else {
            return ModuleInstanceDescriptor.NONE;
        }
    }

    /**
     * Historical simulated run paired with a forecast run. It is found through the run's previous
     * activity, that activity's task run and the module instance's simulated historical instance,
     * taking that instance's main-ensemble run in that task run. Any missing link gives NONE.
     */
    private ModuleRunDescriptor getSimulatedHistoricalModuleRunDescriptor(TimeSeriesSet timeSeriesSet,
                                                                           ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                                           ModuleRunDescriptor moduleRunDescriptor) {
        if (timeSeriesSet.getHistoricalSimulatedTimeSeriesSet() == null) {
            return ModuleRunDescriptor.NONE;
        }
        if (moduleRunDescriptor.isNone()) {
            return ModuleRunDescriptor.NONE;
        }
        SystemActivityDescriptor previousSystemActivityDescriptor = moduleRunDescriptor.getPreviousSystemActivityDescriptor();
        if (previousSystemActivityDescriptor.isNone()) {
            return ModuleRunDescriptor.NONE;
        }
        TaskRunDescriptor previousTaskRunDescriptor = taskRunDescriptors.get(previousSystemActivityDescriptor);
        if (previousTaskRunDescriptor == null) {
            return ModuleRunDescriptor.NONE;
        }
        ModuleInstanceDescriptor simulatedHistoricalModuleInstanceDescriptor = moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor();
        if (simulatedHistoricalModuleInstanceDescriptor.isNone()) {
            return ModuleRunDescriptor.NONE;
        }
        ModuleRunDescriptor historicalSimulatedModuleRunDescriptor = moduleRunDescriptors.get(previousTaskRunDescriptor,
                simulatedHistoricalModuleInstanceDescriptor, Ensemble.ONLY_MAIN);
        if (historicalSimulatedModuleRunDescriptor == null) {
            return ModuleRunDescriptor.NONE;
        }
        return historicalSimulatedModuleRunDescriptor;
    }

    /**
     * Default forecast time: Long.MIN_VALUE for types without one, and the running task's time for
     * sets that name a forecast time id. Next comes the latest stored time, searched at least one
     * cycle back. Failing that, with missing forecasts visible, it is the system time snapped down
     * to the set's regular cardinal time step; for example, an hourly step and a system time of
     * 10:30 give 10:00, while 10:00 itself is kept.
     */
    private long getDefaultExternalForecastTime(TimeSeriesSet timeSeriesSet, Location mainLocation,
                                                ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember,
                                                TimeSet disapprovedExternalForecastTimes) throws DataStoreException {
        if (!timeSeriesSet.getTimeSeriesType().hasExternalForecastTime()) {
            return Long.MIN_VALUE;
        }
        if (timeSeriesSet.getExternalForecastTimeId() != null) {
            return runningTaskRunDescriptor.getRunTime().getExternalForecastTime(timeSeriesSet.getExternalForecastTimeId());
        }
        long latestExternalForecastTime = getLatestExternalForecastTime(timeSeriesSet, mainLocation, moduleInstanceDescriptor, ensembleMember,
                true, disapprovedExternalForecastTimes);
        if (latestExternalForecastTime != Long.MIN_VALUE) {
            return latestExternalForecastTime;
        }
        if (!missingExternalForecastVisible) {
            return Long.MIN_VALUE;
        }
        TimeStep timeStep = timeSeriesSet.getExternalForecastTimeCardinalTimeStep();
        if (!timeStep.isRegular()) {
            // just return "no forecast"
            return Long.MIN_VALUE;
        }
        if (timeStep.isValidTime(systemTime)) {
            return systemTime;
        }
        return timeStep.previousTime(systemTime);
    }

    /**
     * Latest stored forecast time of the group in the set's search window, or in
     * RelativePeriod.TO_ZERO at system time when the set has no window, cut for water coach.
     * Long.MIN_VALUE is returned without a group or module instance.
     */
    private long getLatestExternalForecastTime(TimeSeriesSet timeSeriesSet,
                                               Location mainLocation,
                                               ModuleInstanceDescriptor moduleInstanceDescriptor,
                                               EnsembleMember ensembleMember,
                                               boolean viewTimeAtLeastOneCycleBack,
                                               TimeSet disapprovedExternalForecastTimes)
            throws DataStoreException {
        TimeSeriesGroup timeSeriesGroup = timeSeriesGroupResolver.resolveTimeSeriesGroups(timeSeriesSet, mainLocation, ensembleMember);
        if (timeSeriesGroup == null) {
            return Long.MIN_VALUE;
        }
        if (moduleInstanceDescriptor.isNone()) {
            return Long.MIN_VALUE;
        }
        RelativePeriod relativeExternalForecastSearchPeriod = timeSeriesSet.getRelativeExternalForecastSearchPeriod();
        Period view = relativeExternalForecastSearchPeriod == RelativePeriod.NEVER
                ? this.toTimeZeroSearchPeriod
                : relativeExternalForecastSearchPeriod.getPeriod(systemTime);
        view = truncatePeriodForWaterCoach(view, timeSeriesSet);
        TaskRunDescriptor externalForecastWhatIfTaskRunDescriptor = getExternalWhatIfTaskRunDescriptor();
        return blobs.getLastExternalForecastTime(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, view,
                disapprovedExternalForecastTimes, creatorSystemActivityDescriptor, externalForecastWhatIfTaskRunDescriptor,
                temporaryAlwaysVisible, viewTimeAtLeastOneCycleBack, disapprovedExternalForecastRowIds);
    }

    /**
     * True when a stored forecast exists exactly at externalForecastTime; temporary series count
     * as visible and no what-if run is used.
     */
    private boolean isExternalForecastAvailable(TimeSeriesSet timeSeriesSet,
                                                Location mainLocation,
                                                ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                EnsembleMember ensembleMember,
                                                long externalForecastTime)
            throws DataStoreException {
        TimeSeriesGroup timeSeriesGroup = timeSeriesGroupResolver.resolveTimeSeriesGroups(timeSeriesSet, mainLocation, ensembleMember);
        if (timeSeriesGroup == null) {
            return false;
        }
        if (moduleInstanceDescriptor.isNone()) {
            return false;
        }
        long actualTimeZero = blobs.getLastExternalForecastTime(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, Period.create(externalForecastTime), null,
                creatorSystemActivityDescriptor, TaskRunDescriptor.NONE,
                true, false, disapprovedExternalForecastRowIds);
        return actualTimeZero != Long.MIN_VALUE;
    }

    /**
     * May return null, e.g. when no external forecast is hidden.
     */
    private TimeSet getDisapprovedExternalForecastTimes(TimeSeriesSet timeSeriesSet, Location mainLocation) throws DataStoreException {
        // Only external forecasting series get a set of disapproved times, and only when some
        // forecast is hidden and a product applies to the set at the location.
        if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.EXTERNAL_FORECASTING) {
            return null;
        }
        if (!externalForecastVisibility.isAnyHidden()) {
            return null;
        }
        Product product = regionConfig.getProducts().getFirstApplicableProduct(timeSeriesSet.forAnyLocation(), mainLocation);
        if (product == null) {
            return null;
        }
        return externalForecastVisibility.getDisapproved(product);
    }

    /**
     * Active run of the module instance for the running task, with selected task runs considered
     * only in a selected-runs perspective; a run hidden by water coach gives NONE.
     */
    private ModuleRunDescriptor getCurrentModuleRunDescriptor(ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                              Ensemble ensemble) {
        TaskRunDescriptorSelection otherTasks = viewMode.isSelectedRunsPerspectiveUsed() ? selectedTaskRuns : TaskRunDescriptorSelection.NONE;
        ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getActive(runningTaskRunDescriptor, otherTasks,
                moduleInstanceDescriptor, ensemble);
        if (!isVisibleForWaterCoach(moduleRunDescriptor)) {
            return ModuleRunDescriptor.NONE;
        }
        return moduleRunDescriptor;
    }

    /**
     * Without a water coach time every run is visible. Otherwise the run's workflow must be
     * configured, and its time zero plus the workflow delay must not be after virtual now; for
     * example, time zero 08:00 with a 2 h delay is hidden at 09:30 and visible at 10:00.
     */
    private boolean isVisibleForWaterCoach(ModuleRunDescriptor moduleRunDescriptor) {
        if (!VirtualTime.isWaterCoachTimeSet()) {
            return true;
        }
        TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
        String workflowId = taskRunDescriptor.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId();
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor == null) {
            return false;
        }
        return taskRunDescriptor.getTime0() + workflowDescriptor.getWaterCoachDelaySpanMillis() <= VirtualTime.currentTimeMillis();
    }

    /**
     * Extends the stored period of an irregular series through the blobs so it takes in stored
     * data around it. The input is returned unchanged for ANY_TIME, NEVER, no group, regular
     * steps, and, except for rating curves, when the option is off. Rating curves are extended a
     * further 366 days before the extended start, and the access time is logged for the running
     * task.
     */
    private Period extendIrregularTimeStepPeriod(Period storedViewPeriod, TimeSeriesGroup timeSeriesGroup,
                                                 ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                 EnsembleMember ensembleMember,
                                                 TimeSeriesSet timeSeriesSet, long externalForecastTime,
                                                 TaskRunDescriptor externalWhatIfTaskRunDescriptor, ModuleRunDescriptor moduleRunDescriptor) {
        if (storedViewPeriod == Period.ANY_TIME) {
            return Period.ANY_TIME;
        }
        if (storedViewPeriod == Period.NEVER) {
            return Period.NEVER;
        }
        if (timeSeriesGroup == null) {
            return storedViewPeriod;
        }
        if (timeSeriesSet.getTimeStep().isRegular()) {
            return storedViewPeriod;
        }
        if (!extendIrregularTimeStepPeriod && timeSeriesSet.getValueType() != TimeSeriesValueType.RATING_CURVE) {
            return storedViewPeriod;
        }
        ElapsedTime duration = ElapsedTime.start();
        Period extendedViewPeriod = blobs.extendIrregularTimeStepPeriod(storedViewPeriod, true, extendIrregularTimeStepPeriod,
                timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, moduleRunDescriptor, externalWhatIfTaskRunDescriptor,
                creatorSystemActivityDescriptor, externalForecastTime);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, duration);
        if (timeSeriesSet.getValueType() != TimeSeriesValueType.RATING_CURVE) {
            return extendedViewPeriod;
        }
        long extendIntervalMillis = 366L * 24 * 60 * 60 * 1000; //todo make configurable
        return extendedViewPeriod.extendTo(MathUtils.inc(extendedViewPeriod.getStartTime(), -extendIntervalMillis));
    }

    /**
     * Truncates the stored view period for the water coach time and to the visibility period of the locations.
     */
    private Period truncateStoredViewPeriod(Period viewPeriod, TimeSeriesSet timeSeriesSet,
                                            Location mainLocation, Location originalLocation) {
        // Water coach truncation runs first, then visibility truncation.
        Period viewPeriod1 = truncateStoredViewPeriodForWaterCoach(viewPeriod, timeSeriesSet);
        return truncateStoredViewPeriodToVisibilityPeriod(viewPeriod1, mainLocation, originalLocation, timeSeriesSet);
    }

    /**
     * When data after virtual time is hidden and the period ends after virtual now, the end is cut
     * to the last valid step time at or before now; for example, an hourly step with now at 10:20
     * turns 08:00–14:00 into 08:00–10:00.
     */
    private static Period truncateStoredViewPeriodForWaterCoach(Period viewPeriod, TimeSeriesSet timeSeriesSet) {
        if (viewPeriod == Period.NEVER) {
            return Period.NEVER;
        }
        if (!TimeSeriesViewUtils.isDataAfterVirtualTimeHidden(timeSeriesSet)) {
            return viewPeriod;
        }
        long currentTimeMillis = VirtualTime.currentTimeMillis();
        if (viewPeriod.getEndTime() <= currentTimeMillis) {
            return viewPeriod;
        }
        long start = viewPeriod.getStartTime();
        TimeStep timeStep = timeSeriesSet.getTimeStep(); // time step needed to truncate the view period exactly to a valid time
        long timeInTimeStep = timeStep.isValidTime(currentTimeMillis) ? currentTimeMillis : timeStep.previousTime(currentTimeMillis);
        return Period.create(start, timeInTimeStep);
    }

    /**
     * Truncates the stored view period to the visibility period of the location(s), snapped to the time step.
     */
    private Period truncateStoredViewPeriodToVisibilityPeriod(Period viewPeriod, Location mainLocation,
                                                              Location originalLocation, TimeSeriesSet timeSeriesSet) {
        // The input is returned when the option is off, for NEVER, for cyclic sets, and when
        // visibility is unbounded.
        if (!truncateViewPeriodToVisibilityPeriod) {
            return viewPeriod;
        }
        if (viewPeriod == Period.NEVER) {
            return Period.NEVER;
        }
        if (!timeSeriesSet.getCycle().isNone()) {
            return viewPeriod;
        }
        Period visibilityPeriod = getVisibilityPeriod(mainLocation, originalLocation, timeSeriesSet);
        if (visibilityPeriod == Period.ANY_TIME) {
            return viewPeriod; //no further processing needed
        }
        // A view period that does not overlap the visibility period yields NEVER.
        Period storedViewPeriod = viewPeriod.getCommon(visibilityPeriod);
        if (storedViewPeriod == Period.NEVER) {
            return Period.NEVER;
        }
        TimeStep timeStep = timeSeriesSet.getTimeStep(); // time step needed to do snapping
        if (timeStep == IrregularTimeStep.INSTANCE) {
            //no further processing needed
            return storedViewPeriod;
        }
        // Snaps the ends inward; for example, the common period 03:30–24:00 with an hourly step
        // becomes 04:00–24:00. Unbounded ends stay as they are.
        long startTime = storedViewPeriod.getStartTime();
        if (startTime != Long.MIN_VALUE && !timeStep.isValidTime(startTime)) {
            startTime = timeStep.nextTime(startTime);
        }
        long endTime = storedViewPeriod.getEndTime();
        if (endTime != Long.MAX_VALUE && !timeStep.isValidTime(endTime)) {
            endTime = timeStep.previousTime(endTime);
        }
        if (endTime < startTime) {
            // no valid time left in the period
            return Period.NEVER;
        }
        return new Period(startTime, endTime);
    }

    /**
     * Without a relation this is the main location's visibility; with one, it is the intersection
     * with the period in which the original location is related to the main one.
     */
    private static Period getVisibilityPeriod(Location mainLocation, Location originalLocation,
                                              TimeSeriesSet timeSeriesSet) {
        LocationRelation locationRelation = timeSeriesSet.getLocationRelation();
        if (locationRelation.isNone()) {
            return mainLocation.getVisibilityPeriod();
        }
        return mainLocation.getVisibilityPeriod().getCommon(
                originalLocation.getPeriod(locationRelation, mainLocation));
    }

    /**
     * View period of a set: ANY_TIME for sets with a relative forecast period or complete-forecast
     * reads. Otherwise it is the relative view period at system time, overruled, extended, capped
     * by maximumViewPeriod and made valid for the time step. The result is reused while the
     * relative period, time step and overrulable flags match and no row id filter or per-filter
     * function is active.
     */
    private Period getViewPeriod(TimeSeriesSet timeSeriesSet, Period overruledViewPeriod) throws DataStoreException {
        if (timeSeriesSet.getRelativeForecastPeriod() != RelativePeriod.NEVER) {
            return Period.ANY_TIME;
        }
        if (timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) {
            return Period.ANY_TIME;
        }
        RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
        boolean startOverrulable = timeSeriesSet.isStartOverrulable();
        boolean endOverrulable = timeSeriesSet.isEndOverrulable();
        TimeStep timeStep = timeSeriesSet.getTimeStep();
        if (cachedViewPeriod == null || factoryFilter.rowIds != null || overrulingPeriodPerFilter != null || !relativeViewPeriod.equals(cachedViewPeriodRelativeViewPeriod) ||
            timeStep != cachedViewPeriodTimeStep || cachedViewPeriodStartOverrulable != startOverrulable || cachedViewPeriodEndOverrulable != endOverrulable) {
            TimeSeriesViewUtils.checkStartIsFilledIn(timeSeriesSet, overruledViewPeriod);
            // Overruling is forced in row id mode or with overruleViewPeriodAlways.
            Period viewPeriod = relativeViewPeriod.getPeriod(systemTime);
            viewPeriod = TimeSeriesViewUtils.applyOverrulingPeriod(viewPeriod, timeSeriesSet, overruledViewPeriod, overruleViewPeriodAlways || factoryFilter.rowIds != null, useOverrulingPeriodForMissingPeriod); //todo move into main flow?
            viewPeriod = TimeSeriesViewUtils.applyViewPeriodExtensionMillis(viewPeriod, viewPeriodExtensionMillis);
            Period common = viewPeriod.getCommon(maximumViewPeriod);
            // Invalid ends are shifted or dropped according to the two shift options.
            viewPeriod = TimeStepUtils.makePeriodValidAccordingToTimeStep(common, timeStep, shiftInvalidEndTimeToEarlierValidTime, shiftInvalidStartTimeToLaterValidTime);
            cachedViewPeriod = viewPeriod;
            cachedViewPeriodRelativeViewPeriod = relativeViewPeriod;
            cachedViewPeriodTimeStep = timeStep;
            cachedViewPeriodStartOverrulable = startOverrulable;
            cachedViewPeriodEndOverrulable = endOverrulable;
        }
        return cachedViewPeriod;
    }

    /**
     * Applies the factory filter to a set as a whole, skips sets already in filterSet, then
     * creates headers per original location and each of its related main locations. On-the-fly
     * profiles run once with NONE locations. Time-dependent location sets are tested against bits
     * built at the geometry period, others against visibility when the set has visibility periods,
     * and every main location must be visible in the geometry period. The method stops when stop
     * returns true.
     */
    private <E extends Throwable> void privateCreateTimeSeriesHeaders(TimeSeriesSet timeSeriesSet,
                                                                      Period overrulingPeriod,
                                                                      Consumer<FewsTimeSeriesHeader, E> consumer,
                                                                      Set<TimeSeriesSet> filterSet,
                                                                      BooleanSupplier stop)
            throws DataStoreException, E {
        //constructs cross-products for all locations
        Parameter parameter = timeSeriesSet.getParameter();
        long[] factoryFilterParameterBitSet = getFactoryFilterParameterBitSet(regionConfig.getParameters());
        // Only sets with a real parameter are tested against the parameter bits.
        if (factoryFilterParameterBitSet != null && parameter != Parameter.NONE
            && !BinaryUtils.isBitSet(factoryFilterParameterBitSet, parameter.getIndex())) {
            return;
        }
        FactoryFilter factoryFilter = this.factoryFilter;
        if (!factoryFilter.contains(timeSeriesSet.getValueType())) {
            return;
        }
        if (!factoryFilter.contains(timeSeriesSet.getTimeSeriesType())) {
            return;
        }
        if (!factoryFilter.contains(timeSeriesSet.getTimeStep())) {
            return;
        }
        if (!factoryFilter.contains(timeSeriesSet.getQualifierSet())) {
            return;
        }
        if (!factoryFilter.containsAny(timeSeriesSet.getModuleInstanceDescriptors())) {
            return;
        }
        // add returns false for a set already handled through another filter.
        if (filterSet != null && !filterSet.add(timeSeriesSet)) {
            return;
        }
        if (timeSeriesSet.isOnTheFlyLongitudinalProfile()) {
            privateCreateTimeSeriesHeaders(timeSeriesSet, Location.NONE, Location.NONE, overrulingPeriod, consumer, stop);
            return;
        }
        Locations locationsFromTimeSet = timeSeriesSet.getOriginalLocations(Period.ANY_TIME);
        boolean locationsAreTimeDependent = locationsFromTimeSet.isTimeDependentSet();
        long[] locationsBitSet = locationsAreTimeDependent ? updateLocationBitSet(locationsFromTimeSet) : null;
        boolean hasVisibilityPeriod = (locationsFromTimeSet.hasVisibilityPeriod());
        Period period = geometryAndRelationPeriod;
        long[] factoryFilterLocationBitSet = getFactoryFilterLocationBitSet(regionConfig.getLocations());
        //todo, this is not correct for non-filtering relations.
        for (int i = 0, size = locationsFromTimeSet.size(); i < size; i++) {
            Location originalLocation = locationsFromTimeSet.get(i);
            if (locationsAreTimeDependent && !BinaryUtils.isBitSet(locationsBitSet, originalLocation.getIndex())) {
                continue;
            }
            if (factoryFilterLocationBitSet != null && !BinaryUtils.isBitSet(factoryFilterLocationBitSet, originalLocation.getIndex())) {
                continue;
            }
            if (!locationsAreTimeDependent && hasVisibilityPeriod && !originalLocation.getVisibilityPeriod().isAnyTimeCommon(period)) {
                continue;
            }
            LocationRelation locationRelation = timeSeriesSet.getLocationRelation();
            // Without a relation, the original location itself serves as the one-element list of
            // main locations.
            Locations locations = locationRelation.isNone()
                    ? originalLocation
                    : originalLocation.getRelatedLocations(locationRelation, period);
            if(stop.getAsBoolean()) {
                return;
            }
            for (int j = 0, n = locations.size(); j < n; j++) {
                Location mainLocation = locations.get(j);
                if (!mainLocation.getVisibilityPeriod().isAnyTimeCommon(period)) {
                    continue;
                }
                privateCreateTimeSeriesHeaders(timeSeriesSet, mainLocation, originalLocation, overrulingPeriod, consumer, stop);
                if(stop.getAsBoolean()) {
                    return;
                }
            }
        }
    }

    /**
     * What-if task run for external data: the first selected run in the ADDED_BY_SELECTED_RUNS and
     * WATCHED_BY_SELECTED_RUNS modes, and the running task otherwise. NONE is returned when that
     * run is NONE or has no what-if scenario.
     */
    TaskRunDescriptor getExternalWhatIfTaskRunDescriptor() {
        TaskRunDescriptor selectedTaskRun;
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS
            || viewMode == TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS) {
            selectedTaskRun = selectedTaskRuns.isNone() ? TaskRunDescriptor.NONE : selectedTaskRuns.iterator().next();
        } else {
            selectedTaskRun = runningTaskRunDescriptor;
        }
        if (selectedTaskRun.isNone()) {
            return TaskRunDescriptor.NONE;
        }
        if (selectedTaskRun.getTaskDescriptor().getWhatIfScenarioDescriptor().isNone()) {
            return TaskRunDescriptor.NONE;
        }
        return selectedTaskRun;
    }

    /**
     * True when any run in the set belongs to the given task run according to fastEquals.
     */
    private static boolean containsModuleRunDescriptorFromForecast(TaskRunDescriptor taskRunDescriptor,
                                                                   Set<ModuleRunDescriptor> moduleRunDescriptors) {
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
            if (moduleRunDescriptor.getTaskRunDescriptor().fastEquals(taskRunDescriptor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Run descriptors for a simulated series; non-simulated series get the single unknown entry,
     * and row id mode takes approved runs from the rows. Without search settings, or for series
     * that are neither forecasts nor included historical runs, it takes the current and selected
     * runs by view mode. Otherwise it searches runs per search period, cached per request, and may
     * add runs found through the integration hook. An empty result means no header.
     */
    private ModuleRunDescriptor[] getModuleRunDescriptors(TimeSeriesSet timeSeriesSet, Location mainLocation, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember)
            throws DataStoreException {
        if (!timeSeriesSet.getTimeSeriesType().isSimulated()) {
            return UNKNOWN_MODULE_RUN_DESCRIPTOR;
        }
        boolean missingTimeSeriesVisible = timeSeriesSet.getTimeSeriesType().isForecast()
                ? missingSimulatedForecastVisible
                : missingSimulatedHistoricalVisible;
        if (factoryFilter.rowIds != null) {
            return getApprovedModuleRunDescriptorsForRowIdFilter(timeSeriesSet, mainLocation, moduleInstanceDescriptor, ensembleMember, missingTimeSeriesVisible);
        }
        boolean searchExternalForecasts = timeSeriesSet.getTimeSeriesType().isForecast()
                                          || (timeSeriesSet.getTimeSeriesType().isHistorical() && includeHistoricalRuns);
        // The search path needs search periods, a count or selected time zeros, and a forecast or
        // an included historical series.
        if (((forecastSearchPeriods.length <= 0 && forecastSearchCountPerSearchPeriod == 0) && selectedForecastTimeZeros == null) || !searchExternalForecasts) {
            if (moduleInstanceDescriptor.isNone()) {
                assert timeSeriesSet.getModuleInstanceDescriptors().size() > 1;
                // Without a module instance there is one unknown run when missing series are
                // visible and the mode shows current runs or is SELECTED_OR_CURRENT_RUNS, and none
                // otherwise.
                return missingTimeSeriesVisible && (viewMode.isCurrentRunsVisible() || (viewMode == TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS))
                        ? UNKNOWN_MODULE_RUN_DESCRIPTOR
                        : ModuleRunDescriptor.clasz.emptyArray();
            }
            // Room for the current run plus every selected run. For example, with current run R
            // visible and selected runs S1 and S2, where S1's run is R, the result is [R, run of
            // S2]. When R is NONE and missing series are hidden, R is left out.
            ModuleRunDescriptor[] moduleRunDescriptors = new ModuleRunDescriptor[1 + selectedTaskRuns.size()];
            int i = 0;
            ModuleRunDescriptor activeModuleRunDescriptor = null;
            if (viewMode.isCurrentRunsVisible() && !moduleInstanceDescriptor.isNone()) {
                activeModuleRunDescriptor = getCurrentModuleRunDescriptor(moduleInstanceDescriptor, ensembleMember.asList());
                assert activeModuleRunDescriptor != null;
                if (!activeModuleRunDescriptor.isNone() || missingTimeSeriesVisible) {
                    moduleRunDescriptors[i++] = activeModuleRunDescriptor;
                }
            }
            if (viewMode.isSelectedRunsVisible()) {
                for (TaskRunDescriptor selectedTaskRun : selectedTaskRuns) {
                    ModuleRunDescriptor selectedModuleRunDescriptor = this.moduleRunDescriptors.get(selectedTaskRun, moduleInstanceDescriptor, ensembleMember.asList());
                    if (selectedModuleRunDescriptor != null && selectedModuleRunDescriptor != activeModuleRunDescriptor) {
                        moduleRunDescriptors[i++] = selectedModuleRunDescriptor;
                    }
                }
            }
            // SELECTED_OR_CURRENT_RUNS falls back to the current run when nothing was found and
            // the current run was not looked up yet.
            if (i == 0 && viewMode == TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS && activeModuleRunDescriptor == null) {
                activeModuleRunDescriptor = getCurrentModuleRunDescriptor(moduleInstanceDescriptor, ensembleMember.asList());
                assert activeModuleRunDescriptor != null;
                moduleRunDescriptors[i++] = activeModuleRunDescriptor;
            }
            // Trims the array to the filled part.
            return ModuleRunDescriptor.clasz.resizeArray(moduleRunDescriptors, i);
        }
        if (moduleInstanceDescriptor.isNone()) {
            return ModuleRunDescriptor.clasz.emptyArray();
        }
        // Cached per request by instance, member and visibility flag.
        ModuleRunDescriptor[] moduleRunDescriptors = multipleModuleRunDescriptorsCache.computeIfAbsent(new TripleKey<>(moduleInstanceDescriptor, ensembleMember, missingTimeSeriesVisible),
                (key) -> getMultipleModuleRunDescriptors(moduleInstanceDescriptor, ensembleMember, missingTimeSeriesVisible));
        if (blobs.getExternalDataIntegrationHook() == null) {
            return moduleRunDescriptors;
        }
        if (externalDataIntegrationMode == TimeSeriesView.ExternalDataDownloadMode.NO_DOWNLOAD) {
            return moduleRunDescriptors;
        }
        if (forecastSearchPeriods.length == 0) {
            return moduleRunDescriptors;
        }
        // The hook is skipped when the list already has exactly count entries, other than one
        // entry, with a real first run; for example, count 3 with three real runs.
        if (moduleRunDescriptors.length == forecastSearchCountPerSearchPeriod && moduleRunDescriptors.length != 1 && (moduleRunDescriptors.length == 0 || !moduleRunDescriptors[0].isNone())) {
            return moduleRunDescriptors;
        }
        // Runs the hook finds for the first search period are added up to count, skipping runs of
        // a task run already present; NONE placeholders are removed first.
        Set<ModuleRunDescriptor> otsModuleRunDescriptors = blobs.getExternalDataIntegrationHook().beforeSimulatedTimeSeriesRead(
                timeSeriesSet, moduleInstanceDescriptor, mainLocation, ensembleMember.asList(), forecastSearchPeriods[0], forecastSearchCountPerSearchPeriod, regionConfig);
        if (otsModuleRunDescriptors.isEmpty()) {
            return moduleRunDescriptors;
        }
        Set<ModuleRunDescriptor> moduleRunDescriptorSet = new HashSet<>(Arrays.asList(moduleRunDescriptors));
        moduleRunDescriptorSet.remove(ModuleRunDescriptor.NONE);
        for (ModuleRunDescriptor otsModuleRunDescriptor : otsModuleRunDescriptors) {
            // For example, with count 3, existing runs {A, B} and hook runs C (from A's task run)
            // and D, C is skipped and D is added.
            if (forecastSearchCountPerSearchPeriod <= moduleRunDescriptorSet.size() || containsModuleRunDescriptorFromForecast(otsModuleRunDescriptor.getTaskRunDescriptor(), moduleRunDescriptorSet)) {
                continue;
            }
            moduleRunDescriptorSet.add(otsModuleRunDescriptor);
        }
        return ModuleRunDescriptor.clasz.newArrayFrom(moduleRunDescriptorSet);
    }

    /**
     * Row id mode: approved runs of the task runs the rows touch, limited to selected task runs,
     * selected forecast times and search periods when those are set, and mapped to the module
     * instance's run in that task run for the member's ensemble. When none is found, the result is
     * the unknown entry or nothing, according to addUnknownModuleRunDescriptor.
     */
    private ModuleRunDescriptor[] getApprovedModuleRunDescriptorsForRowIdFilter(TimeSeriesSet timeSeriesSet,
                                                                                Location mainLocation,
                                                                                ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                                                EnsembleMember ensembleMember,
                                                                                boolean addUnknownModuleRunDescriptor)
            throws DataStoreException {
        TimeSeriesGroup timeSeriesGroup = timeSeriesGroupResolver.resolveTimeSeriesGroups(timeSeriesSet, mainLocation, ensembleMember);
        if (timeSeriesGroup == null) {
            return addUnknownModuleRunDescriptor ? UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleRunDescriptor.clasz.emptyArray();
        }
        assert timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING;
        ArrayBuilder<ModuleRunDescriptor[]> approvedModuleRunDescriptors = ModuleRunDescriptor.clasz.newArrayBuilder();
        String id = moduleInstanceDescriptor.getIdOrPrefixedGroupId();
        blobs.findSystemActivityDescriptors(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, factoryFilter.rowIds,
                systemActivityDescriptor -> {
                    TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
                    if (taskRunDescriptor == null) {
                        return;
                    }
                    if (!taskRunDescriptor.getStatus().isApproved()) {
                        return;
                    }
                    if (!selectedTaskRuns.isNone() && !selectedTaskRuns.contains(taskRunDescriptor)) {
                        return;
                    }
                    if (selectedExternalForecastTimes != null && !LongArrayUtils.contains(selectedExternalForecastTimes, taskRunDescriptor.getTime0())) {
                        return;
                    }
                    if (forecastSearchPeriods.length > 0 && !Period.anyContains(forecastSearchPeriods, taskRunDescriptor.getTime0())) {
                        return;
                    }
                    // The main member is searched without an ensemble id.
                    String ensembleId = ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId();
                    //TODO !!!! This task run should not be used for selection when it is not the task run that was processed for some ensemble
                    ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getByInternModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, id, ensembleId);
                    if (moduleRunDescriptor == null) {
                        return;
                    }
                    approvedModuleRunDescriptors.add(moduleRunDescriptor);
                });
        ModuleRunDescriptor[] array = approvedModuleRunDescriptors.build();
        if (array.length == 0) {
            return addUnknownModuleRunDescriptor ? UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleRunDescriptor.clasz.emptyArray();
        }
        return array;
    }

    private ModuleRunDescriptor[] getMultipleModuleRunDescriptorsForLocalModificationPeriod(ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, boolean addUnknown, Period localModificationPeriod) {
        if (localModificationPeriod == Period.NEVER) {
            return addUnknown ? UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleRunDescriptor.clasz.emptyArray();
        }
        Set<ModuleRunDescriptor> moduleRunDescriptorSet = new HashSet<>();
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
            if (!moduleRunDescriptor.appliesTo(moduleInstanceDescriptor, ensemble)) {
                continue;
            }
            if (!localModificationPeriod.contains(moduleRunDescriptor.getTaskRunDescriptor().getDispatchTime())) {
                continue;
            }
            moduleRunDescriptorSet.add(moduleRunDescriptor);
        }
        if (moduleRunDescriptorSet.isEmpty()) {
            return addUnknown ? UNKNOWN_MODULE_RUN_DESCRIPTOR : ModuleRunDescriptor.clasz.emptyArray();
        }
        ModuleRunDescriptor[] moduleRunDescriptors = ModuleRunDescriptor.clasz.newArrayFrom(moduleRunDescriptorSet);
        Arrays.sort(moduleRunDescriptors, ModuleRunDescriptor::newToOldComparator);
        return moduleRunDescriptors;
    }

    /**
     * Union of the runs from each search period, sorted with
     * ModuleRunDescriptor.newToOldComparator; without search periods, the period up to system time
     * is used.
     */
    private ModuleRunDescriptor[] getMultipleModuleRunDescriptors(ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                                  EnsembleMember ensembleMember,
                                                                  boolean addUnknown) {
        if (forecastSearchPeriods.length  == 0) {
            return getMultipleModuleRunDescriptors(moduleInstanceDescriptor, ensembleMember, addUnknown, toTimeZeroSearchPeriod);
        }
        Set<ModuleRunDescriptor> moduleRunDescriptorSet = new HashSet<>();
        for (Period forecastSearchPeriod : forecastSearchPeriods) {
            CollectionUtils.addAll(moduleRunDescriptorSet, getMultipleModuleRunDescriptors(moduleInstanceDescriptor, ensembleMember, addUnknown, forecastSearchPeriod));
        }
        ModuleRunDescriptor[] moduleRunDescriptors = ModuleRunDescriptor.clasz.newArrayFrom(moduleRunDescriptorSet);
        Arrays.sort(moduleRunDescriptors, ModuleRunDescriptor::newToOldComparator);
        return moduleRunDescriptors;
    }

    /**
     * Runs of one period: a run must apply to the instance and ensemble, be approved or come from
     * archive integration, and have its time zero inside the period and among the selected time
     * zeros. It must also belong to a selected task run when any is selected and be visible for
     * water coach. The list is sorted, cut to count when count is non-zero, and reduced to
     * distinct time zeros when time zeros are selected; for example, five matching runs with count
     * 2 keep the first two in new-to-old order. NEVER or no match gives the unknown entry or
     * nothing.
     */
    private ModuleRunDescriptor[] getMultipleModuleRunDescriptors(ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, boolean addUnknown, Period forecastSearchPeriod) {
        if (forecastSearchPeriod == Period.NEVER) {
            return addUnknown
                    ? UNKNOWN_MODULE_RUN_DESCRIPTOR
                    : ModuleRunDescriptor.clasz.emptyArray();
        }
        Set<ModuleRunDescriptor> moduleRunDescriptorSet = new HashSet<>();
        final String ensembleId;
        if (ensembleMember == EnsembleMember.MAIN) {
            ensembleId = null;
        } else {
            ensembleId = ensembleMember.getEnsembleId();
        }
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
            if (!moduleRunDescriptor.appliesTo(moduleInstanceDescriptor, ensembleId)) {
                continue;
            }
            // Unapproved runs pass only when they were created by archive integration.
            if (!moduleRunDescriptor.getTaskRunDescriptor().getStatus().isApproved()
                    && moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getType()
                         != SystemActivityType.ARCHIVE_INTEGRATION) {
                continue;
            }
            long time0 = moduleRunDescriptor.getTaskRunDescriptor().getTime0();
            if (!forecastSearchPeriod.contains(time0)) {
                continue;
            }
            if (selectedForecastTimeZeros != null && !LongArrayUtils.contains(selectedForecastTimeZeros, time0)) {
                continue;
            }
            TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
            if (!taskRunDescriptor.isNone()) {
                if (!selectedTaskRuns.isNone() && !selectedTaskRuns.contains(taskRunDescriptor)) {
                    continue;
                }
            }
            if (!isVisibleForWaterCoach(moduleRunDescriptor)) {
                continue;
            }
            moduleRunDescriptorSet.add(moduleRunDescriptor);
        }
        if (moduleRunDescriptorSet.isEmpty()) {
            return addUnknown
                    ? UNKNOWN_MODULE_RUN_DESCRIPTOR
                    : ModuleRunDescriptor.clasz.emptyArray();
        }
        ModuleRunDescriptor[] moduleRunDescriptors = ModuleRunDescriptor.clasz.newArrayFrom(moduleRunDescriptorSet);
        Arrays.sort(moduleRunDescriptors, ModuleRunDescriptor::newToOldComparator);
        if (forecastSearchCountPerSearchPeriod != 0) {
            if (moduleRunDescriptors.length > forecastSearchCountPerSearchPeriod) {
                moduleRunDescriptors = ModuleRunDescriptor.clasz.resizeArray(moduleRunDescriptors, forecastSearchCountPerSearchPeriod);
            }
        }
        if (selectedForecastTimeZeros != null) {
            moduleRunDescriptors = ModuleRunDescriptor.removeDuplicateTimeZeros(moduleRunDescriptors);
        }
        return moduleRunDescriptors;
    }

    /**
     * Searches the external forecast times to show.
     */
    private void searchExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember,
                                             Location mainLocation, TimeSet selectedForecastTimeZeros,
                                             TimeSet disapprovedExternalForecastTimes, TimeSet flag8TimeSet, TimeSet flag16TimeSet) throws DataStoreException {
        // Types without a forecast time get the single Long.MIN_VALUE marker.
        if (!timeSeriesSet.getTimeSeriesType().hasExternalForecastTime()) {
            selectedForecastTimeZeros.add(Long.MIN_VALUE);
            return;
        }
        // The first search skips hidden forecasts. If it finds nothing and some forecasts are
        // hidden, the oldest forecast found without skipping is shown and marked disapproved.
        // Then, with missing forecasts visible and no row id filter, Long.MIN_VALUE is added as
        // well, as the missing-forecast entry.
        TimeSet hiddenExternalForecastTimes = getDisapprovedExternalForecastTimes(timeSeriesSet, mainLocation);
        searchExternalForecastTimesSkipInvisible(timeSeriesSet, moduleInstanceDescriptor, ensembleMember, mainLocation,
                hiddenExternalForecastTimes, selectedForecastTimeZeros, flag8TimeSet, flag16TimeSet);
        if (!selectedForecastTimeZeros.isEmpty()) {
            return;
        }
        if (hiddenExternalForecastTimes != null) {
            addOldestDisapprovedExternalForecastTime(timeSeriesSet, moduleInstanceDescriptor, ensembleMember, mainLocation,
                    disapprovedExternalForecastTimes, selectedForecastTimeZeros, flag8TimeSet, flag16TimeSet);
        }
        if (missingExternalForecastVisible && factoryFilter.rowIds == null) {
            // missing external forecast is always visible
            selectedForecastTimeZeros.add(Long.MIN_VALUE);
            return;
        }
    }

    /**
     * Adds the oldest external forecast time, searched without skipping hidden forecasts, both as selected and as disapproved time.
     */
    private void addOldestDisapprovedExternalForecastTime(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                          EnsembleMember ensembleMember, Location mainLocation,
                                                          TimeSet disapprovedExternalForecastTimes, TimeSet selectedForecastTimeZeros,
                                                          TimeSet flag8TimeSet, TimeSet flag16TimeSet) throws DataStoreException {
        searchExternalForecastTimesSkipInvisible(timeSeriesSet, moduleInstanceDescriptor, ensembleMember, mainLocation,
                null, selectedForecastTimeZeros, flag8TimeSet, flag16TimeSet);
        if (selectedForecastTimeZeros.isEmpty()) {
            return;
        }
        // For example, found times t1 < t2 < t3 leave only t1, which is also added to the
        // disapproved times.
        long[] forecastTimes = selectedForecastTimeZeros.toArray();
        long oldestDisapprovedForecastTime = LongArrayUtils.min(forecastTimes);
        selectedForecastTimeZeros.clear();
        selectedForecastTimeZeros.add(oldestDisapprovedForecastTime);
        disapprovedExternalForecastTimes.add(oldestDisapprovedForecastTime);
    }

    /**
     * Fills the selected forecast times from the first source that applies: row ids, filtered by
     * selected times and search periods; explicitly selected times; a multi-time search when
     * search periods or a count are set; or else the single default time.
     */
    private void searchExternalForecastTimesSkipInvisible(TimeSeriesSet timeSeriesSet,
                                                          ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                          EnsembleMember ensembleMember, Location mainLocation,
                                                          TimeSet disapprovedExternalForecastTimes,
                                                          TimeSet selectedForecastTimeZeros,
                                                          TimeSet flag8TimeSet, TimeSet flag16TimeSet) throws DataStoreException {
        if (!timeSeriesSet.getTimeSeriesType().hasExternalForecastTime()) {
            selectedForecastTimeZeros.add(Long.MIN_VALUE);
            return;
        }
        if (factoryFilter.rowIds != null) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroupResolver.resolveTimeSeriesGroups(timeSeriesSet, mainLocation, ensembleMember);
            if (timeSeriesGroup == null) {
                return;
            }
            blobs.findExternalForecastTimeNonWhatIfNonModifierNonTemporary(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember,
                    disapprovedExternalForecastTimes, factoryFilter.rowIds, (selectedForecastTimeZero) -> {
                        if (selectedExternalForecastTimes != null) {
                            if (!LongArrayUtils.contains(selectedExternalForecastTimes, selectedForecastTimeZero)) {
                                return;
                            }
                        }
                        if (forecastSearchPeriods.length > 0 && !Period.anyContains(forecastSearchPeriods, selectedForecastTimeZero)) {
                            return;
                        }
                        selectedForecastTimeZeros.add(selectedForecastTimeZero);
                    });
        } else if (selectedExternalForecastTimes != null) {
            // Selected times are taken as given; each one missing from the store is searched in
            // the archive at that instant, and all of them are flagged 0x10.
            selectedForecastTimeZeros.addAll(selectedExternalForecastTimes);
            for (long selectedExternalForecastTime : selectedExternalForecastTimes) {
                if (!isExternalForecastAvailable(timeSeriesSet, mainLocation, moduleInstanceDescriptor, ensembleMember, selectedExternalForecastTime)) {
                    searchForExternalForecastTimesInOpenArchiveAndNetCdfStorage(timeSeriesSet, moduleInstanceDescriptor, ensembleMember, mainLocation,
                            new Period(selectedExternalForecastTime, selectedExternalForecastTime), selectedForecastTimeZeros, flag8TimeSet, flag16TimeSet);
                }
            }
            flag16TimeSet.addAll(selectedExternalForecastTimes);
        } else if ((forecastSearchPeriods.length > 0) || (forecastSearchCountPerSearchPeriod != 0)) {
            searchMultipleExternalForecastTimes(timeSeriesSet, moduleInstanceDescriptor, ensembleMember, mainLocation, disapprovedExternalForecastTimes, selectedForecastTimeZeros, flag8TimeSet, flag16TimeSet);
        } else {
            long forecastTime0 = getDefaultExternalForecastTime(timeSeriesSet, mainLocation, moduleInstanceDescriptor, ensembleMember, disapprovedExternalForecastTimes);
            if (forecastTime0 == Long.MIN_VALUE) {
                return;
            }
            selectedForecastTimeZeros.add(forecastTime0);
        }
    }

    /**
     * Multi-time search. Row id mode takes every row's forecast time, and without search periods
     * the period up to system time is searched. Otherwise each period searches the store and then
     * the archive, and the archive results are merged in.
     */
    private void searchMultipleExternalForecastTimes(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember,
                                                     Location mainLocation, TimeSet disapprovedExternalForecastTimes, TimeSet selectedForecastTimeZeros, TimeSet flag8TimeSet, TimeSet flag16TimeSet)
            throws DataStoreException {
        if (factoryFilter.rowIds != null) {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroupResolver.resolveTimeSeriesGroups(timeSeriesSet, mainLocation, ensembleMember);
            blobs.findExternalForecastTimeNonWhatIfNonModifierNonTemporary(timeSeriesGroup, moduleInstanceDescriptor,
                    ensembleMember, disapprovedExternalForecastTimes, factoryFilter.rowIds, selectedForecastTimeZeros::add);
            return;
        }
        if (forecastSearchPeriods.length == 0) {
            searchMultipleExternalForecastTimes(timeSeriesSet, mainLocation, moduleInstanceDescriptor, ensembleMember, toTimeZeroSearchPeriod, disapprovedExternalForecastTimes, selectedForecastTimeZeros);
            return;
        }
        for (Period forecastSearchPeriod : forecastSearchPeriods) {
            searchMultipleExternalForecastTimes(timeSeriesSet, mainLocation, moduleInstanceDescriptor, ensembleMember, forecastSearchPeriod,
                    disapprovedExternalForecastTimes, selectedForecastTimeZeros);
            // A fresh set per period, so the archive limit in addList counts only that period's
            // archive finds.
            TimeSet moreForecastTimes = new TimeSet();

            searchForExternalForecastTimesInOpenArchiveAndNetCdfStorage(timeSeriesSet, moduleInstanceDescriptor, ensembleMember, mainLocation, forecastSearchPeriod, moreForecastTimes, flag8TimeSet, flag16TimeSet);
            selectedForecastTimeZeros.addAll(moreForecastTimes);
        }

    }

    /**
     * Archive lookup, skipped without a hook, with count 0 or with download off. Times from the
     * open archive go into flag8TimeSet; netcdf storage is asked only while flag8TimeSet is still
     * empty, and its times are flagged 0x10.
     */
    private void searchForExternalForecastTimesInOpenArchiveAndNetCdfStorage(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor,
                                                                             EnsembleMember ensembleMember, Location mainLocation, Period forecastSearchPeriod,
                                                                             TimeSet selectedForecastTimeZeros, TimeSet flag8TimeSet, TimeSet flag16TimeSet) {
        //TODO missing external forecast should not be visible when we stop here
        if (blobs.getExternalDataIntegrationHook() == null) {
            return;
        }
        if (forecastSearchCountPerSearchPeriod == 0) {
            return;
        }
        if (externalDataIntegrationMode == TimeSeriesView.ExternalDataDownloadMode.NO_DOWNLOAD) {
            // the archive is not scanned when download is disabled
            return;
        }
        LongUnmodifiableList fromArchive = blobs.getExternalDataIntegrationHook().getExternalForecastTimes(timeSeriesSet,
                moduleInstanceDescriptor, mainLocation, ensembleMember.asList(), forecastSearchPeriod, forecastSearchCountPerSearchPeriod);
        addList(fromArchive, selectedForecastTimeZeros, flag8TimeSet);
        if (!flag8TimeSet.isEmpty()) {
            return;
        }
        fromArchive = blobs.getExternalDataIntegrationHook().getExternalForecastTimesFromNetcdfStorage(timeSeriesSet,
                mainLocation, ensembleMember.asList(), forecastSearchPeriod, forecastSearchCountPerSearchPeriod);
        addList(fromArchive, selectedForecastTimeZeros, flag16TimeSet);
    }

    /**
     * Adds the list's times newest first, ignoring Long.MIN_VALUE, until the target set reaches
     * count, also recording each new addition in addedForecastTimes. For example, with count 2, an
     * empty target and list [t5, t3, t4], it adds t5 and t4.
     */
    private void addList(LongUnmodifiableList fromArchive, TimeSet forecastTimeSet, TimeSet addedForecastTimes) {
        long[] forecastTimes = Clasz.longs.newArrayFrom(fromArchive);
        // newest first
        Arrays.sort(forecastTimes);
        LongArrayUtils.reverse(forecastTimes);
        for (long forecastTime0 : forecastTimes) {
            if (forecastTime0 == Long.MIN_VALUE) {
                continue;
            }
            boolean added = forecastTimeSet.add(forecastTime0);
            if (added) {
                addedForecastTimes.add(forecastTime0);
                if (forecastTimeSet.size() >= forecastSearchCountPerSearchPeriod) {
                    break;
                }
            }
        }
    }

    /**
     * Walks the store backwards: it asks for the latest forecast in the remaining period, records
     * it when selected, then searches before it. It stops when none is left, the period start is
     * reached or the target holds count times; for example, period 0–100 with forecasts at 90, 60
     * and 30 and count 2 yields 90 and 60. With count 0 it stops after the first lookup.
     */
    private void searchMultipleExternalForecastTimes(TimeSeriesSet timeSeriesSet, Location mainLocation, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, Period searchPeriod,
                                                     TimeSet disapprovedExternalForecastTimes, TimeSet selectedForecastTimeZeros) throws DataStoreException {
        if (moduleInstanceDescriptor.isNone()) {
            return;
        }
        TaskRunDescriptor externalForecastWhatIfTaskRunDescriptor = getExternalWhatIfTaskRunDescriptor();
        if (searchPeriod == Period.NEVER) {
            return;
        }
        TimeSeriesGroup timeSeriesGroup = timeSeriesGroupResolver.resolveTimeSeriesGroups(timeSeriesSet, mainLocation, ensembleMember);
        if (timeSeriesGroup == null) {
            return;
        }
        Period remainingSearchPeriod = truncatePeriodForWaterCoach(searchPeriod, timeSeriesSet);
        // Passed as a flag to the blob search; true without a hook or without search periods.
        boolean periodFilterIsComplete = blobs.getExternalDataIntegrationHook() == null
                || forecastSearchPeriods.length == 0;
        // search backwards in time, one forecast at a time
        do {
            long forecastTime0 = blobs.getLastExternalForecastTime(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, remainingSearchPeriod,
                    disapprovedExternalForecastTimes, creatorSystemActivityDescriptor, externalForecastWhatIfTaskRunDescriptor, temporaryAlwaysVisible,
                    periodFilterIsComplete, disapprovedExternalForecastRowIds);
            if (forecastTime0 == Long.MIN_VALUE) {
                return;
            }
            if (selectedExternalForecastTimes == null
                    || LongArrayUtils.contains(selectedExternalForecastTimes, forecastTime0)) {
                selectedForecastTimeZeros.add(forecastTime0);
            }
            if (forecastTime0 == searchPeriod.getStartTime()) {
                break;
            }
            if (selectedForecastTimeZeros.size() >= forecastSearchCountPerSearchPeriod) {
                break;
            }
            remainingSearchPeriod = new Period(searchPeriod.getStartTime(), forecastTime0 - 1L);
        } while (true);
    }

    /**
     * Cuts the period end to virtual now minus the largest water coach delay of the set's module
     * instances; for example, now 12:00 with a 3 h delay ends it at 09:00. The period is unchanged
     * without a water coach time or with zero delay.
     */
    private static Period truncatePeriodForWaterCoach(Period period, TimeSeriesSet timeSeriesSet) {
        if (!VirtualTime.isWaterCoachTimeSet()) {
            return period;
        }
        long waterCoachExternalForecastDelaySpan =
                timeSeriesSet.getModuleInstanceDescriptors().getLongMax(ModuleInstanceDescriptor::getWaterCoachExternalForecastDelaySpanMillis);
        if (waterCoachExternalForecastDelaySpan == 0L) {
            return period;
        }
        return period.getCommon(Long.MIN_VALUE, VirtualTime.currentTimeMillis() - waterCoachExternalForecastDelaySpan);
    }

    /**
     * Collects every forecast time zero the factory would show for the sets, over all locations,
     * members and module instances: the searched external forecast times and the time zeros of
     * simulated runs. The result is sorted newest first.
     */
    long[] getForecastTimes(TimeSeriesSets timeSeriesSets) throws DataStoreException {
        Arguments.require.notNull(timeSeriesSets);
        // todo potential performance issue: we return an array of all time zeros found in the structure of timeSeriesSets

        TimeSet timeZeros = new TimeSet(16);
        for (int i = 0, size = timeSeriesSets.size(); i < size; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            Ensemble ensemble = TimeSeriesViewUtils.getEnsemble(timeSeriesSet.forAnyLocation(), defaultEnsemble,
                    blobs, runningTaskRunDescriptor, blobs.getEnsembles());
            Locations originalLocations = timeSeriesSet.getLocations(geometryAndRelationPeriod);
            for (int j = 0, n = originalLocations.size(); j < n; j++) {
                Location mainLocation = originalLocations.get(j);
                for (int k = 0, m = ensemble.size(); k < m; k++) {
                    EnsembleMember ensembleMember = ensemble.get(k);
                    ModuleInstanceDescriptors moduleInstanceDescriptors = getModuleInstanceDescriptors(timeSeriesSet, mainLocation, ensembleMember);
                    for (int p = 0, size1 = moduleInstanceDescriptors.size(); p < size1; p++) {
                        ModuleInstanceDescriptor moduleInstanceDescriptor = (ModuleInstanceDescriptor) moduleInstanceDescriptors.get(p);
                        if (timeSeriesSet.getTimeSeriesType().hasExternalForecastTime()) {
                            TimeSet selectedForecastTimeZeros = new TimeSet();
                            TimeSet rowFlag4TimeSet = new TimeSet();
                            TimeSet rowFlag8TimeSet = new TimeSet();
                            TimeSet rowFlag16TimeSet = new TimeSet();
                            searchExternalForecastTimes(timeSeriesSet, moduleInstanceDescriptor, ensembleMember, mainLocation, selectedForecastTimeZeros, rowFlag4TimeSet, rowFlag8TimeSet, rowFlag16TimeSet);
                            timeZeros.addAll(selectedForecastTimeZeros);
                        } else if (timeSeriesSet.getTimeSeriesType().isSimulated()) {
                            for (ModuleRunDescriptor moduleRunDescriptor : getModuleRunDescriptors(timeSeriesSet, mainLocation, moduleInstanceDescriptor, ensembleMember)) {
                                if (moduleRunDescriptor.isNone()) {
                                    continue;
                                }
                                timeZeros.add(moduleRunDescriptor.getTaskRunDescriptor().getTime0());
                            }
                        }
                    }
                }
            }
        }
        // The missing-forecast marker is not a real time zero.
        timeZeros.remove(Long.MIN_VALUE);
        long[] timeZerosArray = timeZeros.toSortedArray();
        LongArrayUtils.reverse(timeZerosArray);
        return timeZerosArray;
    }

    TimeSeriesViewMode getViewMode() {
        return viewMode;
    }

    void setViewMode(TimeSeriesViewMode viewMode) {
        Arguments.require.notNull(viewMode);
        this.viewMode = viewMode;
    }

    Period getMaximumViewPeriod() {
        return maximumViewPeriod;
    }

    /**
     * Clears the cached view period so the next one honours the new bound.
     */
    void setMaximumViewPeriod(Period maximumViewPeriod) {
        Arguments.require.notNull(maximumViewPeriod);
        this.maximumViewPeriod = maximumViewPeriod;
        cachedViewPeriod = null;
    }

    boolean isDisplayUnitsUsed() {
        return displayUnitsUsed;
    }

    void setDisplayUnitsUsed(boolean displayUnitsUsed) {
        this.displayUnitsUsed = displayUnitsUsed;
    }

    TaskRunDescriptorSelection getSelectedTaskRuns() {
        return selectedTaskRuns;
    }

    /**
     * NONE clears the selection; any other run becomes a one-run selection.
     */
    void setSelectedTaskRuns(TaskRunDescriptor selectedTaskRun) {
        Arguments.require.notNull(selectedTaskRun);
        this.selectedTaskRuns = selectedTaskRun.isNone() ? TaskRunDescriptorSelection.NONE : TaskRunDescriptorSelection.asSelection(selectedTaskRun);
    }

    boolean isMissingSimulatedHistoricalVisible() {
        return missingSimulatedHistoricalVisible;
    }

    void setMissingSimulatedHistoricalVisible(boolean missingSimulatedVisible) {
        this.missingSimulatedHistoricalVisible = missingSimulatedVisible;
    }

    boolean isMissingSimulatedForecastVisible() {
        return missingSimulatedForecastVisible;
    }

    void setMissingSimulatedForecastVisible(boolean missingSimulatedVisible) {
        this.missingSimulatedForecastVisible = missingSimulatedVisible;
    }

    boolean isMissingExternalForecastVisible() {
        return missingExternalForecastVisible;
    }

    void setMissingExternalForecastVisible(boolean missingExternalForecastVisible) {
        this.missingExternalForecastVisible = missingExternalForecastVisible;
    }

    boolean isMissingSampleVisible() {
        return missingSampleVisible;
    }

    void setMissingSampleVisible(boolean missingSampleVisible) {
        this.missingSampleVisible = missingSampleVisible;
    }

    boolean isMissingRatingCurveVisible() {
        return missingRatingCurveVisible;
    }

    void setMissingRatingCurveVisible(boolean missingRatingCurveVisible) {
        this.missingRatingCurveVisible = missingRatingCurveVisible;
    }

    public void setTemporaryAlwaysVisible(boolean temporaryAlwaysVisible) {
        this.temporaryAlwaysVisible = temporaryAlwaysVisible;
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
        return extendIrregularTimeStepPeriod;
    }

    void setExtendIrregularTimeStepPeriod(boolean extendIrregularTimeStepPeriod) {
        this.extendIrregularTimeStepPeriod = extendIrregularTimeStepPeriod;
        cachedViewPeriod = null;
    }

    boolean isShiftInvalidEndTimeToEarlierValidTime() {
        return shiftInvalidEndTimeToEarlierValidTime;
    }

    void setShiftInvalidEndTimeToEarlierValidTime(boolean shiftInvalidEndTimeToEarlierValidTime) {
        this.shiftInvalidEndTimeToEarlierValidTime = shiftInvalidEndTimeToEarlierValidTime;
        cachedViewPeriod = null;
    }

    public void setShiftInvalidStartTimeToLaterValidTime(boolean shiftInvalidStartTimeToLaterValidTime) {
        this.shiftInvalidStartTimeToLaterValidTime = shiftInvalidStartTimeToLaterValidTime;
        cachedViewPeriod = null;
    }

    int getForecastSearchCountPerSearchPeriod() {
        return forecastSearchCountPerSearchPeriod;
    }

    public void setIncludeHistoricalRuns(boolean includeHistoricalRuns) {
        this.includeHistoricalRuns = includeHistoricalRuns;
    }

    void setForecastSearchCountPerSearchPeriod(int forecastSearchCountPerSearchPeriod) {
        // Negative counts are rejected.
        Arguments.require.notNegative(forecastSearchCountPerSearchPeriod);
        this.forecastSearchCountPerSearchPeriod = forecastSearchCountPerSearchPeriod;
    }

    Period getFirstForecastSearchPeriod() {
        if (forecastSearchPeriods.length == 0) {
            return Period.NEVER;
        }
        return forecastSearchPeriods[0];
    }

    /**
     * An empty argument is replaced by the shared empty array, and a non-empty array is kept as
     * passed.
     */
    void setForecastSearchPeriods(Period... value) {
        assert value != null;
        forecastSearchPeriods = value.length == 0
                ? Period.clasz.emptyArray()
                : value;
    }

    void setSelectedForecastTimeZeros(long[] selectedForecastTimeZeros) {
        this.selectedForecastTimeZeros = selectedForecastTimeZeros;
    }

    /**
     * The empty arrays stand for "not built yet" and are built on first use by the two getters;
     * null means the filter has no such restriction.
     */
    void setFactoryFilter(FactoryFilter factoryFilter) {
        assert factoryFilter != null;
        this.factoryFilter = factoryFilter;
        this.factoryFilterParameterBitSet = factoryFilter.parameters == null ? null : Clasz.longs.emptyArray();
        this.factoryFilterLocationBitSet = factoryFilter.locations == null ? null : Clasz.longs.emptyArray();
    }

    /**
     * Returns a copy, or null when unset.
     */
    public long[] getSelectedForecastTimeZeros() {
        return selectedForecastTimeZeros == null ? null : Clasz.longs.copyOfArray(selectedForecastTimeZeros);
    }

    void setSelectedExternalForecastTimes(long[] selectedForecastTimeZeros) {
        this.selectedExternalForecastTimes = selectedForecastTimeZeros;
    }

    public long[] getSelectedExternalForecastTimes() {
        return selectedExternalForecastTimes == null ? null : Clasz.longs.copyOfArray(selectedExternalForecastTimes);
    }

    boolean isLocalDatum() {
        return localDatum;
    }

    void setLocalDatum(boolean localDatum) {
        this.localDatum = localDatum;
    }

    public boolean isGlobalDatumPossibleWithoutHeight() {
        return globalDatumPossibleWithoutHeight;
    }

    public void setGlobalDatumPossibleWithoutHeight(boolean globalDatumPossibleWithoutHeight) {
        this.globalDatumPossibleWithoutHeight = globalDatumPossibleWithoutHeight;
    }

    Ensemble getDefaultEnsemble() {
        return defaultEnsemble;
    }

    /**
     * A different period forgets the cached locations so the location bits are rebuilt for it; an
     * equal period keeps them.
     */
    void setGeometryAndRelationPeriod(Period timePeriod) {
        if (geometryAndRelationPeriod.equals(timePeriod)) {
            return;
        }
        geometryAndRelationPeriod = timePeriod;
        bitSetLocations = null;
    }

    public void setExternalDataIntegrationMode(TimeSeriesView.ExternalDataDownloadMode externalDataIntegrationMode) {
        this.externalDataIntegrationMode = externalDataIntegrationMode;
    }

    void setDefaultEnsemble(Ensemble ensemble) {
        Arguments.require.notNull(ensemble);
        this.defaultEnsemble = ensemble;
    }

    Period getOverrulingViewPeriod() {
        return overrulingViewPeriod;
    }

    void setViewPeriodExtensionMillis(long viewPeriodExtensionMillis) {
        Arguments.require.notNegative(viewPeriodExtensionMillis);
        this.viewPeriodExtensionMillis = viewPeriodExtensionMillis;
        cachedViewPeriod = null;
    }

    /**
     * Clears the cached view period, since the overruling period feeds into it.
     */
    void setOverrulingViewPeriod(Period overrulingViewPeriod) {
        this.overrulingViewPeriod = overrulingViewPeriod;
        cachedViewPeriod = null;
    }

    /**
     * Per-filter periods replace the single overruling period, which is cleared along with the
     * cached view period.
     */
    public void setOverrulingViewPeriodPerFilter(Function<Filter, Period> overrulingPeriodPerFilter) {
        this.overrulingPeriodPerFilter = overrulingPeriodPerFilter;
        this.overrulingViewPeriod = null;
        this.cachedViewPeriod = null;
    }

    boolean isOverruleViewPeriodAlways() {
        return overruleViewPeriodAlways;
    }

    void setOverruleViewPeriodAlways(boolean overruleViewPeriodAlways) {
        this.overruleViewPeriodAlways = overruleViewPeriodAlways;
        cachedViewPeriod = null;
    }

    /**
     * No cache reset is needed, because visibility truncation runs after the cached view period is
     * taken.
     */
    public void setTruncateViewPeriodToVisibilityPeriod(boolean truncateViewPeriodToVisibilityPeriod) {
        this.truncateViewPeriodToVisibilityPeriod = truncateViewPeriodToVisibilityPeriod;
    }

    boolean isUseOverrulingPeriodForMissingPeriod() {
        return useOverrulingPeriodForMissingPeriod;
    }

    void setUseOverrulingPeriodForMissingPeriod(boolean useOverrulingPeriodForMissingPeriod) {
        this.useOverrulingPeriodForMissingPeriod = useOverrulingPeriodForMissingPeriod;
        cachedViewPeriod = null;
    }

    void setTaskRunSelection(TaskRunDescriptorSelection selectedTaskRuns) {
        Arguments.require.notNull(selectedTaskRuns);
        this.selectedTaskRuns = selectedTaskRuns;
    }

    /**
     * Creates headers for sample series stored at a location within a period, built directly and
     * without the checks of privateCreateTimeSeriesHeader. The view and stored period are the
     * given period, with the main member and no run. Flag 1 is set when display units are used and
     * a conversion or rating curve applies, and flag 2 when localDatum is set. Sets with no
     * original locations at the geometry period are skipped.
     */
    void createTimeSeriesHeaders(Location location, Period period, TimeSeriesKeys keys, Consumer<FewsTimeSeriesHeader, DataStoreException> consumer,
                                 BooleanSupplier stop) throws DataStoreException {
        keys.clear();
        blobs.findSampleTimeSeriesKeys(location, period, keys);
        for (int i = 0, size = keys.size(); i < size; i++) {
            TimeSeriesGroup timeSeriesGroup = keys.getTimeSeriesGroup(i);
            assert timeSeriesGroup.isSingular();
            assert TextUtils.internEquals(timeSeriesGroup.getLocationId(), location.getPersistentId());
            TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, keys.getModuleInstanceId(i),
                    keys.getEnsembleMember(i), 0, regionConfig, RelativePeriod.ZERO_TO_ZERO, false, false, timeSeriesSetBuilder);
            if (timeSeriesSet == null) {
                continue;
            }
            Locations originalLocations = timeSeriesSet.getOriginalLocations(geometryAndRelationPeriod);
            if (originalLocations.isEmpty()) {
                continue;
            }
            Location mainLocation = originalLocations.get(0);
            int additionalFlags = 0;
            if (displayUnitsUsed && (timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion() != null || timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE)) {
                additionalFlags |= 1;
            }
            if (localDatum) {
                additionalFlags |= 2;
            }
            FewsTimeSeriesHeader header = new FewsTimeSeriesHeader(timeSeriesSet, regionConfig.getParameters().getRatingCurveParameters(),
                    regionConfig.getParameters().getChainageParameter(),
                    mainLocation, mainLocation, (ModuleInstanceDescriptor) timeSeriesSet.getModuleInstanceDescriptors().get(0),
                    Long.MIN_VALUE, SystemActivityDescriptor.NONE, ModuleRunDescriptor.NONE,
                    ModuleRunDescriptor.NONE, EnsembleMember.MAIN, //todo this is wrong, if watched time series sets are included...
                    period, period, Period.NEVER, Period.NEVER,
                    systemTime, additionalFlags);
            consumer.accept(header);
            if(stop.getAsBoolean()) {
                return;
            }
        }
    }

    public TimeSeriesSet.Builder getTimeSeriesSetBuilder() {
        return timeSeriesSetBuilder;
    }

    /**
     * Immutable restriction on headers: a null field means no restriction, and NONE leaves every
     * field unset. Non-null row ids switch run, forecast time and period lookup to row id mode.
     */
    public static final class FactoryFilter implements None {

        private static final FactoryFilter NONE = new FactoryFilter();

        private final RowIdSet rowIds;
        /**
         * With row ids, headers whose group is absent are skipped.
         */
        private final boolean skipHeaderWithoutRowIds;
        private final EnumSet<TimeSeriesValueType> valueTypes;
        private final EnumSet<TimeSeriesType> timeSeriesTypes;
        private final Locations locations;
        private final Parameters parameters;
        private final Qualifiers qualifiers;
        private final ModuleInstanceDescriptors moduleInstances;
        private final TimeStep timeStep;
        private final String ensembleId;
        private final String ensembleIMemberId;
        /**
         * Fixed step in milliseconds, matched when no timeStep is given; Long.MIN_VALUE means no
         * check.
         */
        private final long timeStepMillisIgnoreTimeZone;
        private final IdMap idMap;

        private FactoryFilter() {
            rowIds = null;
            skipHeaderWithoutRowIds = false;
            valueTypes = null;
            timeSeriesTypes = null;
            locations = null;
            parameters = null;
            qualifiers = null;
            moduleInstances = null;
            timeStep = null;
            ensembleId = null;
            ensembleIMemberId = null;
            timeStepMillisIgnoreTimeZone = Long.MIN_VALUE;
            idMap = null;
        }

        /**
         * Row-id-only filter; every other aspect is unrestricted.
         */
        public FactoryFilter(RowIdSet rowIds, boolean skipHeaderWithoutRowIds) {
            this.rowIds = rowIds;
            this.skipHeaderWithoutRowIds = skipHeaderWithoutRowIds;
            valueTypes = null;
            timeSeriesTypes = null;
            locations = null;
            parameters = null;
            qualifiers = null;
            moduleInstances = null;
            timeStep = null;
            timeStepMillisIgnoreTimeZone = Long.MIN_VALUE;
            ensembleId = null;
            ensembleIMemberId = null;
            idMap = null;
        }

        public FactoryFilter(RowIdSet rowIds, boolean skipHeaderWithoutRowIds,
                             EnumSet<TimeSeriesValueType> valueTypes,
                             EnumSet<TimeSeriesType> timeSeriesTypes,
                             Locations locations, Parameters parameters, Qualifiers qualifiers,
                             ModuleInstanceDescriptors moduleInstances, TimeStep timeStep, long timeStepMillisIgnoreTimeZone,
                             String ensembleId, String ensembleIMemberId, IdMap idMap) {
            this.rowIds = rowIds;
            this.skipHeaderWithoutRowIds = skipHeaderWithoutRowIds;
            this.valueTypes = ObjectUtils.unsafe(valueTypes);
            this.timeSeriesTypes = ObjectUtils.unsafe(timeSeriesTypes);
            this.locations = locations;
            this.parameters = parameters;
            this.qualifiers = qualifiers;
            this.moduleInstances = moduleInstances;
            this.timeStep = timeStep;
            this.timeStepMillisIgnoreTimeZone = timeStepMillisIgnoreTimeZone;
            this.ensembleId = ensembleId;
            this.ensembleIMemberId = ensembleIMemberId;
            this.idMap = idMap;
        }

        RowIdSet getRowIds() {
            return rowIds;
        }

        private boolean containsEnsembleId(String id) {
            if (this == NONE) {
                return true;
            }
            if (ensembleId == null) {
                return true;
            }
            return TextUtils.equals(ensembleId, id);
        }

        private boolean containsEnsembleMemberId(String id) {
            if (this == NONE) {
                return true;
            }
            if (ensembleIMemberId == null) {
                return true;
            }
            return TextUtils.equals(ensembleIMemberId, id);
        }

        /**
         * An explicit time step must be equal. Otherwise the millisecond value must match a step
         * whose minimum equals its maximum: 3,600,000 matches a fixed one-hour step, 0 matches
         * only the irregular step, and steps with differing minimum and maximum never match.
         */
        private boolean contains(TimeStep timeStep) {
            if (this == NONE) {
                return true;
            }
            if (this.timeStep != null) {
                return this.timeStep.equals(timeStep);
            }
            if (timeStepMillisIgnoreTimeZone == Long.MIN_VALUE) {
                return true;
            }
            if (timeStep == IrregularTimeStep.INSTANCE) {
                return timeStepMillisIgnoreTimeZone == 0L;
            }
            long min = timeStep.getMinimumStepMillis();
            long max = timeStep.getMaximumStepMillis();
            if (min != max) {
                return false;
            }
            return min == timeStepMillisIgnoreTimeZone;
        }

        private boolean contains(TimeSeriesValueType timeSeriesValueType) {
            if (this == NONE) {
                return true;
            }
            if (valueTypes == null) {
                return true;
            }
            return valueTypes.contains(timeSeriesValueType);
        }

        private boolean contains(TimeSeriesType timeSeriesType) {
            if (this == NONE) {
                return true;
            }
            if (timeSeriesTypes == null) {
                return true;
            }
            return timeSeriesTypes.contains(timeSeriesType);
        }

        /**
         * Qualifiers NONE admit only sets without qualifiers; other qualifiers require an overlap.
         */
        private boolean contains(QualifierSet qualifierSet) {
            if (this == NONE) {
                return true;
            }
            if (qualifiers == null) {
                return true;
            }
            if (qualifiers.isNone()) {
                return qualifierSet.isNone();
            }
            return qualifierSet.containsAny(qualifiers);
        }

        /**
         * A set of descriptors passes when any of them is in the filter's module instances.
         */
        private boolean containsAny(ModuleInstanceDescriptors moduleInstanceDescriptors) {
            if (this == NONE) {
                return true;
            }
            if (moduleInstances == null) {
                return true;
            }
            return moduleInstances.containsAny(moduleInstanceDescriptors);
        }

        private boolean contains(ModuleInstanceDescriptor moduleInstanceDescriptor) {
            if (this == NONE) {
                return true;
            }
            if (moduleInstances == null) {
                return true;
            }
            return moduleInstances.contains(moduleInstanceDescriptor);
        }

        @Override
        public boolean isNone() {
            return this == NONE;
        }
    }
}

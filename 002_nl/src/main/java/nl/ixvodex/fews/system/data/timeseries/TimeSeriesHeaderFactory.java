/*
 * Builds FewsTimeSeriesHeader objects for several kinds of input: single time series sets,
 * filters, stored TimeSeriesInfos, samples, rating curve and lookup table definitions, and maps of
 * local modification periods. Most entry points break their input into combinations of location,
 * ensemble member, external forecast time and module run. Each combination then goes through
 * privateCreateTimeSeriesHeader, which drops rejected or duplicate combinations and computes the
 * view, stored and cycle periods. Mutable setting fields steer these steps, so they must be set
 * before the create calls; setters that change view-period inputs reset a one-entry view-period
 * cache. Filter processing keeps bit sets and a last-built set in fields between calls, so calls
 * on one instance share state.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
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
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RatingCurveParameters;
import nl.ixvodex.fews.system.data.config.region.ReadTransformation;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesFilters;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.IdentityTripleKey;
import nl.ixvodex.util.Key;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.log4j.Logger;

/**
 * Creates time series headers.
 */
class TimeSeriesHeaderFactory
{
    /**
     * Used only for the debug message in isLocalDatum when a location has no height and a global
     * datum is requested.
     */
    private static final Logger log = Logger.getLogger(TimeSeriesHeaderFactory.class);
    /**
     * A one-element array holding ModuleRunDescriptor.NONE. It is returned wherever exactly one
     * header without a concrete module run is wanted, for example for non-simulated series or when
     * no run was found but missing runs are visible. The array is static and returned as is, so
     * its element has to stay unchanged for every instance.
     */
    private static final ModuleRunDescriptor[] UNKNOWN_MODULE_RUN_DESCRIPTOR = {ModuleRunDescriptor.NONE};
    /**
     * A one-element array holding Long.MIN_VALUE, the marker for an unknown external forecast
     * time. Adding it to a list still yields one header when no forecast time is known.
     * getForecastTimes skips it again, and the archive merge in getMultipleExternalForecastTimes
     * removes it before counting.
     */
    private static final long[] UNKNOWN_EXTERNAL_FORECAST_TIME = {Long.MIN_VALUE};

    /**
     * Shared by all instances. The key combines the identity key of the group collection, its
     * singular version and the region config identity key, so a new singular version or another
     * region config gets a new entry. The value holds the singular group array plus two parallel
     * arrays with each group's region location index and parameter index, where -1 marks a null
     * group or an id that cannot be resolved. Key and value sizes are passed for the cache's
     * memory accounting.
     */
    private static final Cache<Key, TripleBox<TimeSeriesGroup[], int[], int[]>> SINGULAR_TIME_SERIES_GROUPS_LOCATION_AND_PARAMETER_INDICES_CACHE = new Cache<>();

    /**
     * Passed to the blob lookups for forecast times and irregular periods, and used as the single
     * system activity of temporary series unless temporaryAlwaysVisible is set.
     */
    private final SystemActivityDescriptor creatorSystemActivityDescriptor;
    /**
     * The task run this factory works for. It is the what-if fallback outside the selected-runs
     * modes, and it is passed to active-run lookups, ensemble selection and access-time logging.
     */
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final TimeSeriesBlobs blobs;
    /**
     * Taken from blobs in the constructor. Its singular version is read before each group
     * resolution, so every header records the version its resolved group came from.
     */
    private final TimeSeriesGroups timeSeriesGroups;
    private final RegionConfig regionConfig;
    /**
     * The last fallback in getModuleInstanceDescriptor. It is chosen only when it is one of the
     * set's candidate module instances.
     */
    private final ModuleInstanceDescriptor creatorModuleInstanceDescriptor;

    /**
     * Used by getSimulatedHistoricalModuleRunDescriptor to find the previous task run from the id
     * prefix and the two int ids that a module run stores.
     */
    private final TaskRunDescriptors taskRunDescriptors;
    /**
     * Searched for current, selected and multiple module runs. Inside getModuleRunDescriptors a
     * local array with the same name hides this field, so the field is reached there through
     * this.moduleRunDescriptors.
     */
    private final ModuleRunDescriptors moduleRunDescriptors;

    /**
     * With NO_DOWNLOAD the external data integration hook is not asked for extra runs or
     * archive-only forecast times, even when blobs provides a hook.
     */
    private TimeSeriesView.ExternalDataDownloadMode externalDataIntegrationMode = TimeSeriesView.ExternalDataDownloadMode.NO_DOWNLOAD;

    // Cached values
    private Period cachedViewPeriod = null;
    /**
     * Five fields that record the inputs of the single cached result in cachedViewPeriod.
     * getViewPeriod only returns the cached value when all of them match the current call. A null
     * cachedViewPeriod means nothing is cached, and several setters set it to null to force a new
     * computation.
     */
    private RelativePeriod cachedViewPeriodRelativeViewPeriod = null;
    private boolean cachedViewPeriodStartOverrulable = false;
    private boolean cachedViewPeriodEndOverrulable = false;
    private TimeStep cachedViewPeriodTimeStep = null;
    private Period cachedViewPeriodOverruledViewPeriod = null;

    // Factory parameters.
    private final long systemTime;
    /**
     * Starts as the zero-length period at systemTime. It decides which locations count as visible,
     * which related locations a relation resolves to, and which geo point is read for a location's
     * height. Changing it does not touch cachedViewPeriod.
     */
    private Period geometryAndRelationPeriod;
    /**
     * Decides whether current runs, selected runs or both give headers for simulated series. It
     * also decides which task run serves as the what-if run for external series.
     */
    private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
    /**
     * The factory-wide overruling period. getOverrulingPeriod falls back to it, and it may stay
     * null, when no per-call period was passed and no per-time-series function is set.
     */
    private Period overrulingViewPeriod = null;
    /**
     * When set, it supplies an overruling period for each time series from its unresolved group,
     * module instance and ensemble member. A null result becomes Period.NEVER. getViewPeriod
     * bypasses its cache while this is set.
     */
    private TriFunction<TimeSeriesGroup, ModuleInstanceDescriptor, EnsembleMember, Period, Error> overrulingViewPeriodPerTimeSeries = null;
    /**
     * When set, it gives each non-constraint filter its own overruling period, and each constraint
     * filter's headers get it too. getViewPeriod bypasses its cache while this is set.
     */
    private Function<Filter, Period> overrulingPeriodPerFilter = null;
    private boolean overruleViewPeriodAlways = false;
    private boolean truncateViewPeriodToVisibilityPeriod = false;
    private boolean useOverrulingPeriodForMissingPeriod = false;
    /**
     * The computed view period is intersected with this period. The default ANY_TIME leaves the
     * period unchanged.
     */
    private Period maximumViewPeriod = Period.ANY_TIME;
    /**
     * Passed to TimeSeriesViewUtils.applyViewPeriodExtensionMillis after overruling. The setter
     * rejects negative values.
     */
    private long viewPeriodExtensionMillis = 0;

    /**
     * For irregular time step series, this lets getStoredViewPeriod widen the period through the
     * blobs and lets getIrregularTimeStepStoredViewPeriod return a period. Rating curves take both
     * paths even when it is false.
     */
    private boolean extendIrregularTimeStepPeriod = false;
    /**
     * Both shift options are passed to TimeStepUtils.makePeriodValidAccordingToTimeStep as the
     * last step of getViewPeriod.
     */
    private boolean shiftInvalidEndTimeToEarlierValidTime = false;
    private boolean shiftInvalidStartTimeToLaterValidTime = false;

    /**
     * Display units are used only when this is set and a conversion exists for the set's
     * parameter, or when the set is a rating curve.
     */
    private boolean displayUnitsUsed = false;
    /**
     * When true, isLocalDatum returns true for every header without looking at the locations.
     */
    private boolean localDatum = true;
    /**
     * Decides, for a location without a measured height, whether a global datum is reported. When
     * false, such a location falls back to local datum.
     */
    private boolean globalDatumPossibleWithoutHeight = false;

    /**
     * The selected task runs. They are added as extra runs in selected-runs view modes, they
     * restrict runs in multiple-run searches when not NONE, and the first one is the what-if run
     * in the selected-runs modes.
     */
    private TaskRunDescriptorSelection selectedTaskRuns = TaskRunDescriptorSelection.NONE;

    /**
     * Each missing*Visible flag decides whether a placeholder header (run NONE, forecast time
     * Long.MIN_VALUE, or no blob or group) is still produced when no data of that kind is found.
     * When it is false, that combination gives no header.
     */
    private boolean missingSimulatedHistoricalVisible = true;
    private boolean missingSimulatedForecastVisible = true;
    private boolean missingExternalForecastVisible = true;
    private boolean missingSampleVisible = true;
    private boolean missingRatingCurveVisible = true;

    /**
     * When true, temporary series get SystemActivityDescriptor.NONE instead of the creator's
     * activity. It is also passed to the forecast time lookups in the blobs.
     */
    private boolean temporaryAlwaysVisible = false;

    /**
     * Enables the check against duplicateTimeSeriesFilter in privateCreateTimeSeriesHeader. When
     * false, the filter is only cleared.
     */
    private boolean removeDuplicateTimeSeries = false;
    /**
     * When set, an ensemble with more than one member is cut to its first member for sets without
     * a defined period.
     */
    private boolean reduceEnsemblesWithoutRelativeViewPeriodToOneMember = false;

    /**
     * The entry points that build headers clear this first, so duplicates are only detected within
     * one call.
     */
    private final DuplicateTimeSeriesFilter duplicateTimeSeriesFilter = new DuplicateTimeSeriesFilter();
    /**
     * The ensemble used when a set does not choose one itself. It is passed to
     * TimeSeriesViewUtils.getEnsemble.
     */
    private Ensemble defaultEnsemble = Ensemble.ONLY_MAIN;

    /**
     * Caps how many runs or external forecast times one search period gives. A run search with 0
     * keeps every match, while the forecast time search loop with 0 stops after the first time it
     * finds.
     */
    private int forecastSearchCountPerSearchPeriod = 0;
    /**
     * An empty array means one search over toTimeZeroSearchPeriod. The setter replaces an empty
     * argument with the shared empty array.
     */
    private Period[] forecastSearchPeriods = Period.clasz.emptyArray();
    /**
     * RelativePeriod.TO_ZERO evaluated once at systemTime in the constructor. It is the default
     * search period for runs and external forecast times.
     */
    private final Period toTimeZeroSearchPeriod;
    /**
     * Null means no filter. Otherwise only runs whose task run time zero is in this array are
     * kept, and runs with a repeated time zero are reduced.
     */
    private long[] selectedForecastTimeZeros = null;
    /**
     * Null means search. Otherwise getExternalForecastTimes returns exactly these times without
     * checking the blobs.
     */
    private long[] selectedExternalForecastTimes = null;
    /**
     * When false, historical simulated series do not use the multiple-run search and fall back to
     * current and selected runs.
     */
    private boolean includeHistoricalRuns = true;


    /**
     * A mutable filter reused for group resolution and modifier lookups, so it only holds the
     * settings of the latest use.
     */
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter;
    /**
     * Created on the first cycle computation with the GMT time zone, then reused for every later
     * call.
     */
    private Calendar gmtCalendar = null;
    /**
     * Loops return once headers reaches this size. The check runs after adding, and some paths add
     * several headers between checks, so it stops further work rather than setting an exact upper
     * bound.
     */
    private int maxNrOfHeaders = Integer.MAX_VALUE;

    /**
     * The last scalar or sample set built from a filter constraint. It is passed back into
     * TimeSeriesViewUtils.getEveryLocationTimeSeriesSet on the next lookup, across calls.
     */
    private TimeSeriesSet lastTimeSeriesSet = null;
    /**
     * Scratch list for blob key lookups. It is cleared before each fill, and its contents are only
     * valid until the next lookup.
     */
    private final TimeSeriesKeys keys = new TimeSeriesKeys();
    /**
     * Created once from the region config's builder factory. It is passed to every TimeSeriesSet
     * built here and handed out by getTimeSeriesSetBuilder.
     */
    private final TimeSeriesSet.Builder timeSeriesSetBuilder;

    // Temporary variables to process filters.
    private Locations filterLocations = null;
    /**
     * locationsBitsSet holds one bit per region location index. filterLocations records whose
     * locations it currently holds, and null means it must be rebuilt. locationsBitsSetBuffer is
     * the work array passed alongside it.
     */
    private long[] locationsBitsSet = null;
    private long[] locationsBitsSetBuffer = null;
    /**
     * One bit per region parameter index, rebuilt for every constraint filter from the filter's
     * parameters.
     */
    private long[] parametersBitsSet = null;

    /**
     * Keeps the collaborators and derives the group collection, a zero-length geometry period at
     * systemTime, the to-zero search period and the set builder. Every other setting keeps its
     * default until a setter changes it.
     */
    TimeSeriesHeaderFactory(SystemActivityDescriptor creatorSystemActivityDescriptor, TaskRunDescriptor runningTaskRunDescriptor,
                            TimeSeriesBlobs blobs, TaskRunDescriptors taskRunDescriptors, ModuleRunDescriptors moduleRunDescriptors,
                            RegionConfig regionConfig, ModuleInstanceDescriptor creatorModuleInstanceDescriptor, long systemTime)
    {
        this.creatorSystemActivityDescriptor = creatorSystemActivityDescriptor;
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
        this.blobs = blobs;
        this.timeSeriesGroups = blobs.getTimeSeriesGroups();
        this.regionConfig = regionConfig;
        this.creatorModuleInstanceDescriptor = creatorModuleInstanceDescriptor;
        this.taskRunDescriptors = taskRunDescriptors;
        this.moduleRunDescriptors = moduleRunDescriptors;
        this.systemTime = systemTime;
        // Until setGeometryAndRelationPeriod is called, visibility and relations are judged at the
        // single instant systemTime.
        this.geometryAndRelationPeriod = new Period(systemTime, systemTime);
        this.timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        this.toTimeZeroSearchPeriod = RelativePeriod.TO_ZERO.getPeriod(systemTime);
        this.timeSeriesSetBuilder = regionConfig.getTimeSeriesSetBuilderFactory().create();
    }

    // Headers creation

    void createTimeSeriesHeader(TimeSeriesSet timeSeriesSet, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        // Builds headers for a set that has exactly one original location in the geometry period,
        // or for an on-the-fly longitudinal profile, which may have any count. A set with no
        // original location there gives no headers and no error.
        Arguments.require.notNull(timeSeriesSet);
        int locations = timeSeriesSet.getOriginalLocations(geometryAndRelationPeriod).size();
        if (locations == 0)
            return;
        // Any other location count, for example two original locations on an ordinary set, is
        // rejected before anything is added to headers.
        if (locations != 1 && !timeSeriesSet.isOnTheFlyLongitudinalProfile())
            throw new IllegalArgumentException("The specified timeSeriesSet should have one location and not :" + timeSeriesSet.getOriginalLocations(geometryAndRelationPeriod).size());

        // Clearing here limits duplicate detection to this call.
        duplicateTimeSeriesFilter.clear();
        privateCreateTimeSeriesHeaders(timeSeriesSet, null, headers);
    }

    /**
     * Builds exactly one header for a known location, original location and ensemble member,
     * instead of expanding ensembles and forecast times. The header uses the default external
     * forecast time and the first module run that getModuleRunDescriptors returns.
     */
    void createTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location, Location originalLocation, EnsembleMember ensembleMember, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        Arguments.require.notNull(timeSeriesSet).notNull(location)
                .isTrue(timeSeriesSet.getOriginalLocations(geometryAndRelationPeriod).contains(originalLocation));

        // When the relation cannot change over time, the given location must be the original
        // location's related location at the earliest time.
        assert (timeSeriesSet.getLocationRelation() == LocationRelation.NONE) ||
                !originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME) ||
                originalLocation.getRelatedLocations(Long.MIN_VALUE).get(timeSeriesSet.getLocationRelation()) == location;

        duplicateTimeSeriesFilter.clear();
        // The version is read before resolution, so the header records the version its resolved
        // group came from.
        int singularVersion = timeSeriesGroups.getSingularVersion();
        // A member other than MAIN asks for ensemble-aware resolution.
        TimeSeriesGroup resolvedTimeSeriesGroup = TimeSeriesViewUtils.resolveTimeSeriesGroups(timeSeriesSet, location, ensembleMember != EnsembleMember.MAIN, timeSeriesGroups, timeSeriesGroupFilter);

        ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(timeSeriesSet.forAnyLocation(), resolvedTimeSeriesGroup, ensembleMember);
        // For non-simulated series this is the one-element array holding NONE, so index 0 is the
        // placeholder run.
        ModuleRunDescriptor[] moduleRunDescriptors = getModuleRunDescriptors(timeSeriesSet, location, moduleInstanceDescriptor, ensembleMember);

        FewsTimeSeriesHeader header = privateCreateTimeSeriesHeader(timeSeriesSet, location, originalLocation, getDefaultExternalForecastTime(timeSeriesSet, resolvedTimeSeriesGroup, moduleInstanceDescriptor, ensembleMember), moduleInstanceDescriptor, moduleRunDescriptors[0], ensembleMember, null, resolvedTimeSeriesGroup, singularVersion);
        headers.add(header);
    }

    /**
     * Uses the first member of the ensemble that applies to the set, taking defaultEnsemble into
     * account.
     */
    void createTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location, Location originalLocation, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        Arguments.require.notNull(timeSeriesSet).notNull(location);
        createTimeSeriesHeader(timeSeriesSet, location, originalLocation, TimeSeriesViewUtils.getEnsemble(timeSeriesSet.forAnyLocation(), defaultEnsemble, blobs, runningTaskRunDescriptor, blobs.getEnsembles()).get(0), headers);
    }

    /**
     * Refreshes existing headers into result. Headers whose location is not visible in the
     * geometry period are dropped. When timeSettingsChanged is set, the view, stored and irregular
     * periods are recomputed. The display unit and datum flags are always recomputed, and related
     * locations are resolved again. Headers are replaced by createCopy results.
     */
    void createTimeSeriesHeaders(FewsTimeSeriesHeaders timeSeriesHeaders, boolean timeSettingsChanged, FewsTimeSeriesHeaders result) throws DataStoreException
    {
        RatingCurveParameters ratingCurveParameters = regionConfig.getParameters().getRatingCurveParameters();
        // Reserves room for one result per input header, the maximum this loop can add.
        result.ensureCapacity(result.size() + timeSeriesHeaders.size());
        for (int i = 0, n = timeSeriesHeaders.size(); i < n; i++)
        {
            FewsTimeSeriesHeader timeSeriesHeader = timeSeriesHeaders.get(i);
            TimeSeriesSet timeSeriesSet = timeSeriesHeader.getTimeSeriesSet();
            Location location = timeSeriesHeader.getLocation();
            // Visibility is checked against the current geometry period, which may differ from the
            // one the header was built with.
            if (location.getVisibilityPeriod().isAnyTimeCommon(geometryAndRelationPeriod))
            {
                if (timeSettingsChanged)
                {
                    Period viewPeriod = getViewPeriod(timeSeriesSet, overrulingViewPeriod);
                    // Only external series use a what-if run when the stored period is computed.
                    TaskRunDescriptor whatIfTaskRunDescriptor = timeSeriesSet.getTimeSeriesType().isExternal() ? getExternalWhatIfTaskRunDescriptor() : TaskRunDescriptor.NONE;
                    timeSeriesHeader = timeSeriesHeader.createCopyNewViewPeriod(viewPeriod, getStoredViewPeriod(viewPeriod, timeSeriesHeader.getResolvedTimeSeriesGroup(), timeSeriesHeader.getModuleInstanceDescriptor(), timeSeriesHeader.getEnsembleMember(), timeSeriesSet, location, timeSeriesHeader.getExternalForecastTime(), whatIfTaskRunDescriptor, timeSeriesHeader.getModuleRunDescriptor()),
                            getIrregularTimeStepStoredViewPeriod(viewPeriod, timeSeriesSet));
                }
                // Reflects the current displayUnitsUsed setting, so switching units only needs
                // this method and no new search.
                boolean displayUnitsNew = displayUnitsUsed && TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters);
                boolean localDatumNew = isLocalDatum(timeSeriesSet, location, ratingCurveParameters);
                FewsTimeSeriesHeader newTimeSeriesHeader = timeSeriesHeader
                        .createCopyNewDisplayUnitsUsed(displayUnitsNew)
                        .createCopyNewLocalDatum(localDatumNew);
                LocationRelation locationRelation = timeSeriesSet.getLocationRelation();
                Location originalLocation = newTimeSeriesHeader.getOriginalLocation();
                // The related location is looked up again at the start of the geometry period, so
                // a relation that changes over time can give another location than before.
                if (locationRelation != LocationRelation.NONE)
                    newTimeSeriesHeader = newTimeSeriesHeader.createCopyNewTimeSeriesSetAndLocation(timeSeriesSet, originalLocation.getRelatedLocations(geometryAndRelationPeriod.getStartTime()).get(locationRelation), originalLocation);
                result.add(newTimeSeriesHeader);
            }
        }
    }

    /**
     * Builds headers for each filter in order until maxNrOfHeaders is reached. Constraint-based
     * filters scan every stored group, while other filters expand their configured sets. The
     * duplicates set is shared across filters, so a set listed in several filters gives headers
     * only once, with the first filter's overruling period.
     */
    void createTimeSeriesHeaders(Filters filters, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        // Forces the first constraint filter to rebuild the location bit set, whatever the
        // previous call left in it.
        filterLocations = null;
        duplicateTimeSeriesFilter.clear();
        Set<TimeSeriesSet> duplicates = new HashSet<>();
        for (int i = 0, n = filters.size(); i < n; i++)
        {
            if (headers.size() >= maxNrOfHeaders)
                return;

            Filter filter = filters.get(i);
            if (filter.isConstraintBased())
                createFilterConstraintTimeSeriesHeaders(filter, headers);
            else
            {
                // Null when no per-filter function is set, and then getOverrulingPeriod falls back
                // to the factory-wide settings.
                Period overrulingPeriod = overrulingPeriodPerFilter == null ? null : overrulingPeriodPerFilter.apply(filter);
                createTimeSeriesHeaders(filter.getTimeSeriesSets(), overrulingPeriod, duplicates, headers);
            }
        }
    }

    private void createTimeSeriesHeaders(TimeSeriesSets timeSeriesSets, Period overruledViewPeriod, Set<TimeSeriesSet> duplicates, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
        {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            // Set.add returns false for a set already handled by an earlier filter, so that set is
            // skipped.
            if (duplicates.add(timeSeriesSet))
            {
                privateCreateTimeSeriesHeaders(timeSeriesSet, overruledViewPeriod, headers);

                if (headers.size() >= maxNrOfHeaders)
                    return;
            }
        }
    }

    /**
     * Scans every singular stored group through the cached index arrays. It keeps a group only
     * when its parameter and location bits are set, its value type is scalar or sample, its series
     * type is external or simulated, and the filter's time series filters accept it. Matching
     * groups get headers at their own location, and then the filter's location relations are
     * handled.
     */
    private void createFilterConstraintTimeSeriesHeaders(Filter filter, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        RelativePeriod relativeViewPeriod = filter.getRelativePeriod();
        boolean isEditable = filter.isEditable();
        FlagSourceColumn validationIconsSourceColumn = filter.getVisibilityControllingFlagSourceColumn();
        TimeSeriesFilters timeSeriesFilters = filter.getTimeSeriesFilters(geometryAndRelationPeriod);
        // The cache entry is reused while the group collection's singular version and the region
        // config stay the same.
        TripleBox<TimeSeriesGroup[], int[], int[]> timeSeriesGroupsLocationAndParameterIndices = getSingularTimeSeriesGroupsLocationAndParameterIndices();

        final Locations filterOriginalLocations = filter.getOriginalLocations(Period.ANY_TIME);

        // The location bit set is rebuilt only when this filter's original locations are a
        // different object than last time, or when the filter has a location time series filter.
        // Otherwise the bits from the previous filter are reused.
        if ((filterOriginalLocations != filterLocations || filter.containsLocationTimeSeriesFilter()))
        {
            // Both arrays are sized for all region locations. The previous arrays are passed in as
            // the arrays to use.
            locationsBitsSet = BinaryUtils.createBitSet(regionConfig.getLocations().size(), locationsBitsSet);
            locationsBitsSetBuffer = BinaryUtils.createBitSet(regionConfig.getLocations().size(), locationsBitsSetBuffer);
            filter.addOriginalLocationsTo(geometryAndRelationPeriod, locationsBitsSet, locationsBitsSetBuffer);
            // Leaving filterLocations null when a location time series filter exists forces a
            // rebuild on the next filter, because those bits depend on geometryAndRelationPeriod
            // and the filter.
            filterLocations = filter.containsLocationTimeSeriesFilter() ? null : filterOriginalLocations;
        }

        // Parameters are rebuilt every time, because no check like the location one guards them.
        parametersBitsSet = BinaryUtils.createBitSet(regionConfig.getParameters().size(), parametersBitsSet);
        filter.getParameters().addTo(parametersBitsSet);

        final TimeSeriesGroup[] timeSeriesGroups = timeSeriesGroupsLocationAndParameterIndices.getValue0();
        final int[] locationIndices = timeSeriesGroupsLocationAndParameterIndices.getValue1();
        final int[] parameterIndices = timeSeriesGroupsLocationAndParameterIndices.getValue2();
        final RegionLocations locations = regionConfig.getLocations();

        // Shared with the related-location pass so that both passes add to one list of sets
        // already produced.
        UniqueList duplicates = new UniqueList();
        for (int i = 0; i < parameterIndices.length; i++)
        {
            int parameterIndex = parameterIndices[i];
            // -1 means the group's parameter id, if any, is not a region parameter, so the group
            // cannot match.
            if (parameterIndex != -1 && BinaryUtils.isBitSet(parametersBitsSet, parameterIndex))
            {
                int locationIndex = locationIndices[i];
                if (locationIndex != -1 && BinaryUtils.isBitSet(locationsBitsSet, locationIndex))
                {
                    TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[i];
                    if (timeSeriesGroup != null && timeSeriesGroup.getValueType().isScalarOrSample() &&
                            timeSeriesGroup.getTimeSeriesType().isExternalOrSimulated() &&
                            timeSeriesFilters.appliesToAny(timeSeriesGroup, regionConfig))
                    {
                        Location location = locations.get(locationIndex);
                        // The group's own location is both the location and the original location,
                        // with no relation.
                        createTimeSeriesGroupHeaders(timeSeriesGroup, location, location, relativeViewPeriod, LocationRelation.NONE, isEditable, validationIconsSourceColumn, timeSeriesFilters, duplicates, filter, headers);
                        if (headers.size() >= maxNrOfHeaders)
                            return;
                    }
                }
            }
        }

        // Runs after the direct locations, reusing the group arrays and the parameter bit set
        // built above.
        createFilterConstraintRelatedLocationsTimeSeriesHeaders(filter, duplicates, timeSeriesFilters, timeSeriesGroups, locationIndices, parameterIndices, headers);
    }

    // TODO There is now code duplication in createFilterConstraintTimeSeriesHeaders and createFilterConstraintRelatedLocationsTimeSeriesHeaders

    private void createFilterConstraintRelatedLocationsTimeSeriesHeaders(Filter filter, UniqueList<TimeSeriesSet> duplicates, TimeSeriesFilters timeSeriesFilters, TimeSeriesGroup[] timeSeriesGroups, int[] locationIndices, int[] parameterIndices, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        // Builds headers for groups stored at locations related to the filter's original
        // locations. For each relation, the related locations are mapped back to their original
        // locations, the location bit set is refilled with the related locations, and each
        // matching group gets one header per original location. It returns at once when the filter
        // has no relations.
        if (filter.getLocationRelationCount() == 0)
            return;

        RelativePeriod relativeViewPeriod = filter.getRelativePeriod();
        boolean isEditable = filter.isEditable();
        FlagSourceColumn validationIconsSourceColumn = filter.getVisibilityControllingFlagSourceColumn();
        RegionLocations locations = regionConfig.getLocations();
        Locations originalLocations = filter.getOriginalLocations(geometryAndRelationPeriod);
        for (int i = 0, n = filter.getLocationRelationCount(); i < n; i++)
        {
            LocationRelation locationRelation = filter.getLocationRelation(i);
            // Maps each related location to the original locations it relates to under this
            // relation in the geometry period.
            Map<Location, List<Location>> relatedLocationsMap = LocationUtils.getOriginalLocations(originalLocations, locationRelation, geometryAndRelationPeriod);
            // This overwrites the bit set built from the filter's own locations, which is why the
            // direct pass has to run before this method.
            updateLocationBitSet(relatedLocationsMap);
            for (int j = 0; j < locationIndices.length; j++)
            {
                int locationIndex = locationIndices[j];
                if (locationIndex != -1 && BinaryUtils.isBitSet(locationsBitsSet, locationIndex))
                {
                    int parameterIndex = parameterIndices[j];
                    if (parameterIndex != -1 && BinaryUtils.isBitSet(parametersBitsSet, parameterIndex))
                    {
                        TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[j];
                        if (timeSeriesGroup != null && timeSeriesGroup.getValueType().isScalarOrSample() &&
                                timeSeriesGroup.getTimeSeriesType().isExternalOrSimulated() &&
                                timeSeriesFilters.appliesToAny(timeSeriesGroup, regionConfig))
                        {
                            Location location = locations.get(locationIndex);
                            // A location whose bit is set but which is not a key of this
                            // relation's map gives no header.
                            List<Location> originalLocationList = relatedLocationsMap.get(location);
                            if (originalLocationList != null)
                            {
                                for (int k = 0, lc = originalLocationList.size(); k < lc; k++)
                                {
                                    Location originalLocation = originalLocationList.get(k);
                                    // The header keeps the stored group's location and records the
                                    // original location and relation it was reached through.
                                    createTimeSeriesGroupHeaders(timeSeriesGroup, location, originalLocation, relativeViewPeriod, locationRelation, isEditable, validationIconsSourceColumn, timeSeriesFilters, duplicates, filter, headers);
                                    if (headers.size() >= maxNrOfHeaders)
                                        return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Refills locationsBitsSet with only the map's keys, using Period.ANY_TIME. Clearing
     * filterLocations makes the next constraint filter rebuild its own bits.
     */
    private void updateLocationBitSet(Map<Location, List<Location>> relatedLocationsMap)
    {
        LongArrayUtils.clear(locationsBitsSet);
        filterLocations = null;
        for (Location location : relatedLocationsMap.keySet())
            location.addTo(Period.ANY_TIME, locationsBitsSet);
    }

    /**
     * Looks up the cached arrays, or computes them with this factory passed to the compute
     * function. Key size and value size are supplied for memory accounting, and the group array
     * counts only shallowly because the groups are shared.
     */
    private TripleBox<TimeSeriesGroup[], int[], int[]> getSingularTimeSeriesGroupsLocationAndParameterIndices()
    {
        return SINGULAR_TIME_SERIES_GROUPS_LOCATION_AND_PARAMETER_INDICES_CACHE
                .computeIfAbsent(
                        new IdentityTripleKey(timeSeriesGroups.getIdentityKey(), timeSeriesGroups.getSingularVersion(), regionConfig.getIdentityKey()),
                        TimeSeriesHeaderFactory::computeSingularTimeSeriesGroupLocationParameterIndices,
                        this,
                        key -> MemorySizeUtils.sizeOf((MemorySizeProvider) key),
                        value -> MemorySizeUtils.getShallowSizeOf(value.getValue0()) + MemorySizeUtils.sizeOf(value.getValue1()) + MemorySizeUtils.sizeOf(value.getValue2()));
    }

    /**
     * Builds the parallel index arrays for the current singular groups. Slot i holds the location
     * index and parameter index of group i, or -1 where the group is null, its location id is
     * unknown, or its parameter id is null or unknown.
     */
    private TripleBox<TimeSeriesGroup[], int[], int[]> computeSingularTimeSeriesGroupLocationParameterIndices()
    {
        final RegionLocations locations = regionConfig.getLocations();
        final RegionParameters parameters = regionConfig.getParameters();
        final TimeSeriesGroup[] timeSeriesGroups = this.timeSeriesGroups.toSingularArray();

        int[] locationIndices = new int[timeSeriesGroups.length];
        int[] parameterIndices = new int[timeSeriesGroups.length];
        for (int i = 0; i < timeSeriesGroups.length; i++)
        {
            TimeSeriesGroup timeSeriesGroup = timeSeriesGroups[i];
            if (timeSeriesGroup == null)
            {
                locationIndices[i] = -1;
                parameterIndices[i] = -1;
            }
            else
            {
                Location location = locations.getByPersistentId(timeSeriesGroup.getLocationId());
                String parameterGroupId = timeSeriesGroup.getParameterId();
                Parameter parameter = parameterGroupId == null ? null : parameters.getByPersistentId(parameterGroupId);
                locationIndices[i] = location == null ? -1 : location.getIndex();
                parameterIndices[i] = parameter == null ? -1 : parameter.getIndex();
            }
        }

        return new TripleBox<>(timeSeriesGroups, locationIndices, parameterIndices);
    }

    /**
     * Finds the blob keys (module instance and ensemble member) stored for one singular group and
     * builds one header per key. For each key a set is built for the location, made editable if
     * the filter is, given the filter's validation-icon column and period, linked to the filter,
     * and combined with its first module instance, default forecast time and, for simulated
     * series, the current run.
     */
    private void createTimeSeriesGroupHeaders(TimeSeriesGroup timeSeriesGroup, Location location,
                                              Location originalLocation, RelativePeriod relativeViewPeriod,
                                              LocationRelation locationRelation, boolean isEditable,
                                              FlagSourceColumn validationIconsSourceColumn,
                                              TimeSeriesFilters timeSeriesFilters,
                                              UniqueList<TimeSeriesSet> duplicates,
                                              Filter filter, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        keys.clear();
        // When the filters depend on module instance or ensemble member, each key is tested with a
        // predicate during the lookup instead of only the group being tested.
        if (timeSeriesFilters.isEnsembleMemberDependent() || timeSeriesFilters.isModuleInstanceDependent())
            blobs.findTimeSeriesKeys(timeSeriesGroup, (moduleDescriptors, ensembleMember) -> timeSeriesFilters.appliesToAny(timeSeriesGroup, moduleDescriptors, ensembleMember, regionConfig), keys);
        else
            blobs.findTimeSeriesKeys(timeSeriesGroup, keys);

        // Groups without stored keys give no headers, so the filter shows only series that have
        // data.
        if (keys.isEmpty())
            return;

        Period overruledViewPeriod = overrulingPeriodPerFilter == null ? null : overrulingPeriodPerFilter.apply(filter);
        // The set for key 0 is built before the loop so that the modifiers can be resolved once
        // for the group. The loop reuses it for i == 0.
        TimeSeriesSet lastDuplicateTimeSeriesSet = TimeSeriesViewUtils.getEveryLocationTimeSeriesSet(duplicates, lastTimeSeriesSet, regionConfig, timeSeriesGroup, keys.getModuleInstanceId(0), relativeViewPeriod, originalLocation, locationRelation, false, timeSeriesSetBuilder);
        // Null means no set could be made for the first key, and then the remaining keys are
        // skipped too.
        if (lastDuplicateTimeSeriesSet == null)
            return;
        int singularVersion = timeSeriesGroups.getSingularVersion();
        // The resolved group comes from the first key's set and is used for every key of this
        // group.
        TimeSeriesGroup resolvedTimeSeriesGroup = TimeSeriesViewUtils.addModifierTimeSeriesGroups(timeSeriesGroup, lastDuplicateTimeSeriesSet, location, timeSeriesGroups, timeSeriesGroupFilter);

        for (int i = 0, n = keys.size(); i < n; i++)
        {
            assert timeSeriesGroup.isSingular();
            EnsembleMember ensembleMember = keys.getEnsembleMember(i);
            if (i > 0)
            {
                // A null set skips only this key.
                lastDuplicateTimeSeriesSet = TimeSeriesViewUtils.getEveryLocationTimeSeriesSet(duplicates, lastTimeSeriesSet, regionConfig, timeSeriesGroup, keys.getModuleInstanceId(i), relativeViewPeriod, originalLocation, locationRelation, false, timeSeriesSetBuilder);
            }
            if (lastDuplicateTimeSeriesSet == null)
                continue;

            TimeSeriesSet timeSeriesSet = lastDuplicateTimeSeriesSet;
            // Editable filters switch the set to editing for all task runs.
            if (isEditable)
                timeSeriesSet = timeSeriesSet.createForReadWriteMode(TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS);
            timeSeriesSet = timeSeriesSet
                    .createForReadTransformation(timeSeriesSet.getReadTransformation().createForVisibilityControllingFlagSourceColumn(validationIconsSourceColumn))
                    .createForValidationViewPeriod(filter.getValidationIconsPeriod());
            // Only scalar or sample sets are remembered for the next getEveryLocationTimeSeriesSet
            // lookup.
            if (timeSeriesSet.isScalarOrSample())
                lastTimeSeriesSet = timeSeriesSet;

            // This changes the set's shared any-location part, so the set remembers the filter it
            // was shown for.
            timeSeriesSet.forAnyLocation().addFilter(filter);
            ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSet.getModuleInstanceDescriptors();
            // The comparison is by identity with NONE. Any other collection gives its first
            // descriptor.
            ModuleInstanceDescriptor moduleInstanceDescriptor = (moduleInstanceDescriptors == ModuleInstanceDescriptor.NONE) ? ModuleInstanceDescriptor.NONE : moduleInstanceDescriptors.get(0);
            long defaultExternalForecastTime = getDefaultExternalForecastTime(timeSeriesSet, resolvedTimeSeriesGroup, moduleInstanceDescriptor, ensembleMember);
            // Only simulated series get a module run. The current run is searched for this member
            // alone.
            ModuleRunDescriptor moduleRunDescriptor = timeSeriesSet.getTimeSeriesType().isSimulated() ?
                    getCurrentModuleRunDescriptor(moduleInstanceDescriptor, ensembleMember.asList()) :
                    ModuleRunDescriptor.NONE;
            FewsTimeSeriesHeader timeSeriesHeader = privateCreateTimeSeriesHeader(timeSeriesSet, location, originalLocation,
                    defaultExternalForecastTime, moduleInstanceDescriptor, moduleRunDescriptor, ensembleMember,
                    overruledViewPeriod, resolvedTimeSeriesGroup, singularVersion);

            if (timeSeriesHeader != null)
            {
                headers.add(timeSeriesHeader);
            }
        }
    }

    /**
     * Rebuilds one header per stored TimeSeriesInfo, skipping rejected ones, until maxNrOfHeaders
     * is reached. The info supplies the set, locations, last external forecast time, member and
     * view period, and the module instance and run are derived again.
     */
    void createTimeSeriesHeaders(TimeSeriesInfos timeSeriesInfos, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        Arguments.require.notNull(timeSeriesInfos);
        duplicateTimeSeriesFilter.clear();

        headers.ensureCapacity(headers.size() + timeSeriesInfos.size());
        for (int i = 0, n = timeSeriesInfos.size(); i < n; i++)
        {
            TimeSeriesInfo timeSeriesInfo = timeSeriesInfos.get(i);

            int singularVersion = timeSeriesGroups.getSingularVersion();
            // The info's set is made concrete for the info's location before resolution.
            TimeSeriesGroup resolvedTimeSeriesGroup = TimeSeriesViewUtils.resolveTimeSeriesGroups(
                    timeSeriesInfo.getTimeSeriesSet().toTimeSeriesSet(timeSeriesInfo.getLocation()),
                    timeSeriesInfo.getLocation(), timeSeriesInfo.getEnsembleMember() != EnsembleMember.MAIN,
                    timeSeriesGroups, timeSeriesGroupFilter);

            ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(timeSeriesInfo.getTimeSeriesSet(), resolvedTimeSeriesGroup, timeSeriesInfo.getEnsembleMember());
            ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRunDescriptor(timeSeriesInfo, moduleInstanceDescriptor);

            FewsTimeSeriesHeader timeSeriesHeader = privateCreateTimeSeriesHeader(
                    timeSeriesInfo.getTimeSeriesSet().toTimeSeriesSet(timeSeriesInfo.getLocation()),
                    timeSeriesInfo.getLocation(),
                    timeSeriesInfo.getOriginalLocation(),
                    timeSeriesInfo.getLastExternalForecastTime(),
                    moduleInstanceDescriptor,
                    activeModuleRunDescriptor,
                    timeSeriesInfo.getEnsembleMember(),
                    timeSeriesInfo.getViewPeriod(),
                    resolvedTimeSeriesGroup,
                    singularVersion);
            if (timeSeriesHeader != null)
            {
                // In this mode the info's single system activity, when it is set, replaces the one
                // derived for the header.
                if (viewMode == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN && timeSeriesInfo.getSingleSystemActivityDescriptor() != SystemActivityDescriptor.NONE)
                    timeSeriesHeader = timeSeriesHeader.createCopyNewSingleSystemActivityDescriptor(timeSeriesInfo.getSingleSystemActivityDescriptor());
                // A start time other than Long.MIN_VALUE replaces the computed view period with
                // the info's own start and end.
                if (timeSeriesInfo.getStartTime() != Long.MIN_VALUE)
                {
                    timeSeriesHeader = timeSeriesHeader.createCopyNewViewPeriod(new Period(timeSeriesInfo.getStartTime(), timeSeriesInfo.getEndTime()));
                }
                headers.add(timeSeriesHeader);
                if (headers.size() >= maxNrOfHeaders)
                    return;
            }
        }
    }

    /**
     * Single-info form of the loop above. It returns null when privateCreateTimeSeriesHeader
     * rejects the combination. In ADDED_BY_SPECIFIC_TASK_RUN mode, or when the info has no single
     * system activity, the header is returned as built; otherwise the info's activity is copied
     * onto it.
     */
    FewsTimeSeriesHeader createTimeSeriesHeader(TimeSeriesInfo timeSeriesInfo) throws DataStoreException
    {
        Arguments.require.notNull(timeSeriesInfo);
        duplicateTimeSeriesFilter.clear();
        int singularVersion = timeSeriesGroups.getSingularVersion();
        TimeSeriesGroup resolvedTimeSeriesGroup = TimeSeriesViewUtils.resolveTimeSeriesGroups(
                timeSeriesInfo.getTimeSeriesSet().toTimeSeriesSet(timeSeriesInfo.getLocation()),
                timeSeriesInfo.getLocation(), timeSeriesInfo.getEnsembleMember() != EnsembleMember.MAIN,
                timeSeriesGroups, timeSeriesGroupFilter);
        ModuleInstanceDescriptor moduleInstanceDescriptor = getModuleInstanceDescriptor(timeSeriesInfo.getTimeSeriesSet(), resolvedTimeSeriesGroup, timeSeriesInfo.getEnsembleMember());
        ModuleRunDescriptor activeModuleRunDescriptor = getActiveModuleRunDescriptor(timeSeriesInfo, moduleInstanceDescriptor);

        FewsTimeSeriesHeader timeSeriesHeader = privateCreateTimeSeriesHeader(
                timeSeriesInfo.getTimeSeriesSet().toTimeSeriesSet(timeSeriesInfo.getLocation()),
                timeSeriesInfo.getLocation(),
                timeSeriesInfo.getOriginalLocation(),
                timeSeriesInfo.getLastExternalForecastTime(),
                moduleInstanceDescriptor,
                activeModuleRunDescriptor,
                timeSeriesInfo.getEnsembleMember(),
                timeSeriesInfo.getViewPeriod(),
                resolvedTimeSeriesGroup,
                singularVersion);

        if (timeSeriesHeader == null)
            return null;
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN)
            return timeSeriesHeader;
        if (timeSeriesInfo.getSingleSystemActivityDescriptor() == SystemActivityDescriptor.NONE)
            return timeSeriesHeader;
        return timeSeriesHeader.createCopyNewSingleSystemActivityDescriptor(timeSeriesInfo.getSingleSystemActivityDescriptor());
    }

    /**
     * Non-simulated infos get no run. An inactive info keeps the run it recorded. An active info
     * with no module instance gets NONE. Otherwise the current active run for the info's ensemble
     * member is searched.
     */
    private ModuleRunDescriptor getActiveModuleRunDescriptor(TimeSeriesInfo timeSeriesInfo, ModuleInstanceDescriptor moduleInstanceDescriptor)
    {
        if (!timeSeriesInfo.getTimeSeriesType().isSimulated())
            return ModuleRunDescriptor.NONE;
        else if (!timeSeriesInfo.isActive())
            return timeSeriesInfo.getModuleRunDescriptor();
        else if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            return ModuleRunDescriptor.NONE;
        else
            return getCurrentModuleRunDescriptor(moduleInstanceDescriptor, timeSeriesInfo.getEnsembleMember().asList());
    }

    /**
     * Expands each set in order, stopping once maxNrOfHeaders is reached. Duplicates are tracked
     * across all sets of this call.
     */
    void createTimeSeriesHeaders(TimeSeriesSets timeSeriesSets, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        Arguments.require.notNull(timeSeriesSets);
        duplicateTimeSeriesFilter.clear();
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
        {
            privateCreateTimeSeriesHeaders(timeSeriesSets.get(i), null, headers);
            if (headers.size() >= maxNrOfHeaders)
                return;
        }
    }

    /**
     * Single-set form without the location count check of createTimeSeriesHeader.
     */
    void createTimeSeriesHeaders(TimeSeriesSet timeSeriesSet, FewsTimeSeriesHeaders headers)
            throws DataStoreException
    {
        Arguments.require.notNull(timeSeriesSet);
        duplicateTimeSeriesFilter.clear();
        privateCreateTimeSeriesHeaders(timeSeriesSet, null, headers);
    }

    /**
     * Builds one header for each stored singular group of the given value type, with no module
     * instance, no run and forecast time Long.MIN_VALUE. A modifier group is skipped when a
     * non-modifier group with the same other properties exists. A group is also skipped when no
     * set can be built for it, its location is unknown, or, unless ignoreLocationPersistentIds is
     * set, its location is outside locations.
     */
    private void createAvailableRatingCurveOrLookupHeaders(boolean ignoreLocationPersistentIds, Locations locations, FewsTimeSeriesHeaders headers, TimeSeriesValueType valueType) throws DataStoreException
    {
        duplicateTimeSeriesFilter.clear();
        int singularVersion = timeSeriesGroups.getSingularVersion();
        for (TimeSeriesGroup timeSeriesGroup : getSingularTimeSeriesGroupsLocationAndParameterIndices().getValue0())
        {
            if (timeSeriesGroup == null)
                continue;

            assert timeSeriesGroup.isSingular();
            if (timeSeriesGroup.getValueType() != valueType)
                continue;

            if (timeSeriesGroup.isModifier())
            {
                // The shared filter is loaded from the modifier group with its modifier flag
                // cleared, so the lookup finds the plain counterpart if one is stored.
                timeSeriesGroupFilter.apply(timeSeriesGroup);
                timeSeriesGroupFilter.setModifier(false);
                if (timeSeriesGroups.get(timeSeriesGroupFilter) != null)
                    continue;
            }

            // Passing null, -1 and RelativePeriod.NEVER builds a set for the group without a
            // module instance id, index or view period.
            TimeSeriesSet readRatingCurveTimeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, null, -1, regionConfig, RelativePeriod.NEVER, false, false, timeSeriesSetBuilder);
            if (readRatingCurveTimeSeriesSet == null)
                continue;

            Location location = regionConfig.getLocations().getByPersistentId(timeSeriesGroup.getLocationId());
            if (location == null || (!ignoreLocationPersistentIds && !locations.contains(location)))
                continue;

            // A modifier group is used as it is. A plain group gets its modifiers attached.
            TimeSeriesGroup resolvedTimeSeriesGroup = timeSeriesGroup.isModifier() ? timeSeriesGroup : TimeSeriesViewUtils.addModifierTimeSeriesGroups(timeSeriesGroup, readRatingCurveTimeSeriesSet, location, timeSeriesGroups, timeSeriesGroupFilter);

            FewsTimeSeriesHeader timeSeriesHeader = privateCreateTimeSeriesHeader(readRatingCurveTimeSeriesSet, location, location,
                    Long.MIN_VALUE, ModuleInstanceDescriptor.NONE, ModuleRunDescriptor.NONE, EnsembleMember.MAIN,
                    null, resolvedTimeSeriesGroup, singularVersion);

            if (timeSeriesHeader != null)
                headers.add(timeSeriesHeader);
        }
    }

    void createAvailableRatingCurveOrLookupHeaders(FewsTimeSeriesHeaders headers, TimeSeriesValueType valueType) throws DataStoreException
    {
        // Location.NONE is only a placeholder, because true makes the location test skip it.
        createAvailableRatingCurveOrLookupHeaders(true, Location.NONE, headers, valueType);
    }

    void createAvailableLookupTableHeaders(Locations locations, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        // Only lookup tables at the given locations are listed.
        createAvailableRatingCurveOrLookupHeaders(false, locations, headers, TimeSeriesValueType.LOOKUP_TABLE);
    }

    /**
     * Builds a read rating curve header for each location, keeping only the first header per
     * header location. Locations that give a null header are skipped.
     */
    void createReadRatingCurvesHeaders(Locations locations, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        duplicateTimeSeriesFilter.clear();

        headers.ensureCapacity(headers.size() + locations.size());
        Set<Location> readRatingCurveLocations = new HashSet<>(locations.size());
        for (int i = 0, n = locations.size(); i < n; i++)
        {
            FewsTimeSeriesHeader timeSeriesHeader = createReadRatingCurveHeader(locations.get(i));
            if (timeSeriesHeader != null && readRatingCurveLocations.add(timeSeriesHeader.getLocation()))
                headers.add(timeSeriesHeader);
        }
    }

    /**
     * The set is built from the fixed rating curve template, and the group is resolved for the
     * main member. The result is null when the location selection filter or the
     * missing-rating-curve rule rejects it.
     */
    private FewsTimeSeriesHeader createReadRatingCurveHeader(Location location) throws DataStoreException
    {
        TimeSeriesSet readRatingCurveTimeSeriesSet = getReadRatingCurveTimeSeriesSet(location, QualifierSet.NONE, timeSeriesSetBuilder);
        assert readRatingCurveTimeSeriesSet.getLocationRelation() == LocationRelation.NONE;
        int singularVersion = timeSeriesGroups.getSingularVersion();
        TimeSeriesGroup resolvedTimeSeriesGroup = TimeSeriesViewUtils.resolveTimeSeriesGroups(readRatingCurveTimeSeriesSet, location, false, timeSeriesGroups, timeSeriesGroupFilter);

        return privateCreateTimeSeriesHeader(readRatingCurveTimeSeriesSet, location, location, Long.MIN_VALUE, ModuleInstanceDescriptor.NONE, ModuleRunDescriptor.NONE, EnsembleMember.MAIN, null, resolvedTimeSeriesGroup, singularVersion);
    }

    /**
     * Goes through createTimeSeriesHeader, so the template set must have exactly one location for
     * this to succeed.
     */
    void createReadRatingCurvesHeader(Location location, QualifierSet qualifierSet, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        duplicateTimeSeriesFilter.clear();
        createTimeSeriesHeader(getReadRatingCurveTimeSeriesSet(location, qualifierSet, timeSeriesSetBuilder), headers);
    }

    /**
     * Builds the lookup table set and passes it through the one-location check of
     * createTimeSeriesHeader.
     */
    void createReadLookupTableHeader(Location location, Parameter parameterX, Parameter parameterY, QualifierSet qualifierSet, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        duplicateTimeSeriesFilter.clear();
        duplicateTimeSeriesFilter.clear();
        createTimeSeriesHeader(getLookupTableTimeSeriesSet(location, parameterX, parameterY, qualifierSet, timeSeriesSetBuilder), headers);
    }

    /**
     * A fixed template for reading rating curves. It has no module instance, NONE parameters, no
     * relation, the external historical type, an irregular time step, the main ensemble only and
     * default read settings; only the location and qualifiers vary. It is static so other classes
     * can build the same set with their own builder.
     */
    public static TimeSeriesSet getReadRatingCurveTimeSeriesSet(Location location, QualifierSet qualifierSet, TimeSeriesSet.Builder timeSeriesSetBuilder)
    {
        return new TimeSeriesSet("",
                ModuleInstanceDescriptor.NONE,
                TimeSeriesValueType.RATING_CURVE,
                Parameter.NONE,
                Parameter.NONE,
                qualifierSet,
                LocationRelation.NONE,
                location,
                TimeSeriesType.EXTERNAL_HISTORICAL,
                IrregularTimeStep.INSTANCE,
                RelativePeriod.NEVER,
                TimeSpan.NONE,
                RelativePeriod.ZERO_TO_ZERO,
                0,
                RelativePeriod.NEVER,
                RelativePeriod.TO_ZERO,
                IrregularTimeStep.INSTANCE,
                TimeSeriesReadWriteMode.ADD_ORIGINALS,
                315360000000L,
                TimeSeriesSet.getDefaultSyncLevel(TimeSeriesType.EXTERNAL_HISTORICAL),
                ReadTransformation.NONE,
                EnsembleSelection.ONLY_MAIN,
                -1, timeSeriesSetBuilder);
    }

    /**
     * The same template as the rating curve set but with the lookup table value type. parameterY
     * is passed in the slot before parameterX.
     */
    public static TimeSeriesSet getLookupTableTimeSeriesSet(Location location, Parameter parameterX, Parameter parameterY, QualifierSet qualifierSet, TimeSeriesSet.Builder timeSeriesSetBuilder)
    {
        return new TimeSeriesSet("",
                ModuleInstanceDescriptor.NONE,
                TimeSeriesValueType.LOOKUP_TABLE,
                parameterY,
                parameterX,
                qualifierSet,
                LocationRelation.NONE,
                location,
                TimeSeriesType.EXTERNAL_HISTORICAL,
                IrregularTimeStep.INSTANCE,
                RelativePeriod.NEVER,
                TimeSpan.NONE,
                RelativePeriod.ZERO_TO_ZERO,
                0,
                RelativePeriod.NEVER,
                RelativePeriod.TO_ZERO,
                IrregularTimeStep.INSTANCE,
                TimeSeriesReadWriteMode.ADD_ORIGINALS,
                315360000000L,
                TimeSeriesSet.getDefaultSyncLevel(TimeSeriesType.EXTERNAL_HISTORICAL),
                ReadTransformation.NONE,
                EnsembleSelection.ONLY_MAIN,
                -1, timeSeriesSetBuilder);
    }

    /**
     * For an on-the-fly longitudinal profile, one pass runs with Location.NONE for both locations.
     * For other sets, each original location visible in the geometry period is expanded into its
     * related locations (or itself when there is no relation), and each visible one is processed
     * in turn until maxNrOfHeaders is reached.
     */
    private void privateCreateTimeSeriesHeaders(TimeSeriesSet timeSeriesSet, Period overruledViewPeriod, FewsTimeSeriesHeaders headers)
            throws DataStoreException
    {
        if (timeSeriesSet.isOnTheFlyLongitudinalProfile())
        {
            privateCreateTimeSeriesHeaders(timeSeriesSet, Location.NONE, Location.NONE, overruledViewPeriod, headers);
            return;
        }

        // Original locations are taken over all time. Visibility is then checked against the
        // geometry period one location at a time.
        Locations originalLocations = timeSeriesSet.getOriginalLocations(Period.ANY_TIME);
        // Reserves one slot per original location. Relations and ensembles can still add more.
        headers.ensureCapacity(headers.size() + originalLocations.size());
        for (int i = 0, n = originalLocations.size(); i < n; i++)
        {
            Location location = originalLocations.get(i);
            if (!location.getVisibilityPeriod().isAnyTimeCommon(geometryAndRelationPeriod))
                continue;

            LocationRelation locationRelation = timeSeriesSet.getLocationRelation();
            // A Location serves here as a one-element Locations.
            Locations timeSeriesSetLocations = locationRelation == LocationRelation.NONE ? location : location.getRelatedLocations(locationRelation, geometryAndRelationPeriod);
            for (int j = 0, c = timeSeriesSetLocations.size(); j < c; j++)
            {
                Location validatedLocation = timeSeriesSetLocations.get(j);
                if (validatedLocation.getVisibilityPeriod().isAnyTimeCommon(geometryAndRelationPeriod))
                {
                    privateCreateTimeSeriesHeaders(timeSeriesSet, validatedLocation, location, overruledViewPeriod, headers);
                    if (headers.size() >= maxNrOfHeaders)
                        return;
                }
            }
        }
    }

    /**
     * In the selected-runs modes the first selected run is taken; otherwise the running task run
     * is taken. The result is NONE when that run is NONE or its task has no what-if scenario, so
     * only real what-if runs affect the external data lookups.
     */
    TaskRunDescriptor getExternalWhatIfTaskRunDescriptor()
    {
        TaskRunDescriptor taskRunDescriptor;
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SELECTED_RUNS || viewMode == TimeSeriesViewMode.WATCHED_BY_SELECTED_RUNS)
            taskRunDescriptor = selectedTaskRuns == TaskRunDescriptorSelection.NONE ? TaskRunDescriptor.NONE : selectedTaskRuns.iterator().next();
        else
            taskRunDescriptor = runningTaskRunDescriptor;

        if (taskRunDescriptor == TaskRunDescriptor.NONE)
            return TaskRunDescriptor.NONE;
        if (taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() == WhatIfScenarioDescriptor.NONE)
            return TaskRunDescriptor.NONE;

        return taskRunDescriptor;
    }

    /**
     * The single place where a combination becomes a header. It returns null when the location
     * selection filter rejects the original location, when a rating curve has no blob and missing
     * rating curves are hidden, when a sample has no group and missing samples are hidden, or when
     * duplicate removal finds a match. Otherwise it computes the periods, runs and flags in
     * dependency order and builds the header.
     */
    private FewsTimeSeriesHeader privateCreateTimeSeriesHeader(TimeSeriesSet timeSeriesSet, Location location, Location originalLocation,
                                                               long externalForecastTime, ModuleInstanceDescriptor selectedModuleInstanceDescriptor,
                                                               ModuleRunDescriptor activeModuleRunDescriptor,
                                                               EnsembleMember ensembleMember, Period overruledViewPeriod, TimeSeriesGroup timeSeriesGroup,
                                                               int singularVersion)
            throws DataStoreException
    {
        // The test takes the original location, the set's selected locations and systemTime.
        if (!timeSeriesSet.getLocationSelectionFilter().test(originalLocation, timeSeriesSet.getSelectedLocations(), systemTime))
            return null;

        boolean isSample = timeSeriesSet.getValueType() == TimeSeriesValueType.SAMPLE;
        boolean isRatingCurve = timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE;

        // With missing curves hidden, a rating curve needs a resolved group with at least one blob
        // for this module instance and member.
        if (isRatingCurve && !missingRatingCurveVisible &&
                (timeSeriesGroup == null || !blobs.isAnyBlobAvailable(timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember)))
            return null;

        if (timeSeriesGroup == null && isSample && !missingSampleVisible)
            return null;

        assert selectedModuleInstanceDescriptor != null;
        // The duplicate test covers the whole combination, including the forecast time, run and
        // resolved group.
        if (removeDuplicateTimeSeries && duplicateTimeSeriesFilter.isDuplicate(timeSeriesSet, location, selectedModuleInstanceDescriptor,
                ensembleMember, externalForecastTime, activeModuleRunDescriptor, timeSeriesGroup))
            return null;

        // A per-call period takes precedence over the factory-wide settings.
        final Period overrulingViewPeriod = getOverrulingPeriod(timeSeriesSet, location, selectedModuleInstanceDescriptor, ensembleMember, overruledViewPeriod);
        TaskRunDescriptor whatIfTaskRunDescriptor = timeSeriesSet.getTimeSeriesType().isExternal() ? getExternalWhatIfTaskRunDescriptor() : TaskRunDescriptor.NONE;

        // The order matters: the stored period starts from the view period, and the last cycle
        // period starts from the stored period.
        Period viewPeriod = getViewPeriod(timeSeriesSet, overrulingViewPeriod);
        Period storedViewPeriod = getStoredViewPeriod(viewPeriod, timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember, timeSeriesSet, location, externalForecastTime, whatIfTaskRunDescriptor, activeModuleRunDescriptor);
        Period irregularTimeStepStoredViewPeriod = getIrregularTimeStepStoredViewPeriod(viewPeriod, timeSeriesSet);
        Period lastAvailableCyclePeriod = getLastAvailableCyclePeriod(timeSeriesSet, selectedModuleInstanceDescriptor, ensembleMember, externalForecastTime, activeModuleRunDescriptor, timeSeriesGroup, whatIfTaskRunDescriptor, storedViewPeriod, timeSeriesSet.getCycle());
        // Only sets linked to a historical simulated set can get a run here. It is later used to
        // decide the system activity.
        ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor = getSimulatedHistoricalModuleRunDescriptor(timeSeriesSet, selectedModuleInstanceDescriptor, activeModuleRunDescriptor);

        // Rating curve parameters are only attached to rating curves, and the chainage parameter
        // only to longitudinal profiles.
        RatingCurveParameters ratingCurveParameters = isRatingCurve ? regionConfig.getParameters().getRatingCurveParameters() : RatingCurveParameters.NONE;
        Parameter chainageParameter = timeSeriesSet.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE ? regionConfig.getParameters().getChainageParameter() : Parameter.NONE;
        boolean displayUnitsUsedNew = displayUnitsUsed && TimeSeriesViewUtils.isDisplayUnitConversionAvailable(timeSeriesSet, ratingCurveParameters);
        SystemActivityDescriptor systemActivityDescriptor = getSingleSystemActivityDescriptor(timeSeriesSet, activeModuleRunDescriptor, simulatedHistoricalModuleRunDescriptor);
        boolean localDatum = isLocalDatum(timeSeriesSet, location, ratingCurveParameters);
        FewsTimeSeriesHeader header = new FewsTimeSeriesHeader(timeSeriesSet, ratingCurveParameters, chainageParameter,
                location, originalLocation, selectedModuleInstanceDescriptor, externalForecastTime, systemActivityDescriptor,
                activeModuleRunDescriptor, simulatedHistoricalModuleRunDescriptor, ensembleMember, viewPeriod,
                storedViewPeriod, irregularTimeStepStoredViewPeriod, lastAvailableCyclePeriod, displayUnitsUsedNew,
                localDatum, systemTime);
        // The version lets the header tell later whether its resolved group is still current.
        header.setResolvedTimeSeriesGroup(singularVersion, timeSeriesGroup);
        return header;
    }

    /**
     * Temporary series report the creator's activity unless temporaryAlwaysVisible is set. Every
     * type except SIMULATED_FORECASTING reports NONE. A simulated forecast reports NONE when it is
     * linked to a simulated historical run, and otherwise the system activity of its run's task
     * run.
     */
    private SystemActivityDescriptor getSingleSystemActivityDescriptor(TimeSeriesSet timeSeriesSet, ModuleRunDescriptor activeModuleRunDescriptor, ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor)
    {
        if (timeSeriesSet.getTimeSeriesType().isTemporary())
            return temporaryAlwaysVisible ? SystemActivityDescriptor.NONE : creatorSystemActivityDescriptor;
        else
        {
            if (timeSeriesSet.getTimeSeriesType() != TimeSeriesType.SIMULATED_FORECASTING)
                return SystemActivityDescriptor.NONE;
            else
            {
                if (simulatedHistoricalModuleRunDescriptor != ModuleRunDescriptor.NONE)
                    return SystemActivityDescriptor.NONE;
                else
                    return activeModuleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
            }
        }
    }

    /**
     * The localDatum setting and sets without a datum parameter give true. An ordinary set checks
     * its one location. An on-the-fly longitudinal profile checks every location of the set at
     * systemTime and gives true if any of them needs local datum.
     */
    private boolean isLocalDatum(TimeSeriesSet timeSeriesSet, Location location, RatingCurveParameters ratingCurveParameters)
    {
        if (localDatum)
            return true;
        if (!TimeSeriesViewUtils.hasDatumParameter(timeSeriesSet, ratingCurveParameters))
            return true;
        if (!timeSeriesSet.isOnTheFlyLongitudinalProfile())
            return isLocalDatum(timeSeriesSet, location);

        boolean localDatum = false;
        Locations timeSeriesSetLocations = timeSeriesSet.getLocations(systemTime);
        for (int i = 0, n = timeSeriesSetLocations.size(); i < n; i++)
            localDatum |= isLocalDatum(timeSeriesSet, timeSeriesSetLocations.get(i));
        return localDatum;
    }

    /**
     * A height that is not NaN at the start of the geometry period means a global datum is
     * possible, so the result is false. Without a height, rating curves and configurations that do
     * not allow global datum without height fall back to local datum. Otherwise a debug message
     * lists the location's config files and the result is false.
     */
    private boolean isLocalDatum(TimeSeriesSet timeSeriesSet, Location validatedLocation)
    {
        boolean zMeasured = !Double.isNaN(validatedLocation.getGeoPoint(geometryAndRelationPeriod.getStartTime()).getZ(0));
        if (zMeasured)
            return false;
        if (timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE)
            return true; //localDatum ? Rating curves have no datum parameter
        else if (!globalDatumPossibleWithoutHeight)
            return true;
        else
        {
            if (log.isDebugEnabled())
                log.debug("Config.Debug: Height is not defined for location " + validatedLocation + ", can't convert to global datum\n" +
                        TextUtils.join(validatedLocation.getConfigFiles(), '\n'));
            return false;
        }
    }

    /**
     * Sets without a cycle get Period.NEVER. Otherwise the computation uses the stored view
     * period, the set's time step and the shared GMT calendar.
     */
    private Period getLastAvailableCyclePeriod(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor moduleInstanceDescriptor, EnsembleMember ensembleMember, long externalForecastTime, ModuleRunDescriptor activeModuleRunDescriptor, TimeSeriesGroup timeSeriesGroup, TaskRunDescriptor whatIfTaskRunDescriptor, Period storedViewPeriod, TimeSpan cycle)
    {
        if (cycle == TimeSpan.NONE)
            return Period.NEVER;
        if (gmtCalendar == null)
        {
            gmtCalendar = new GregorianCalendar();
            gmtCalendar.setTimeZone(TimeZoneUtils.GMT);
        }
        return TimeSeriesViewUtils.getLastAvailableCyclePeriod(storedViewPeriod, timeSeriesGroup, moduleInstanceDescriptor, ensembleMember, timeSeriesSet.getTimeStep(), cycle, gmtCalendar, externalForecastTime, whatIfTaskRunDescriptor, activeModuleRunDescriptor, creatorSystemActivityDescriptor, blobs, runningTaskRunDescriptor);
    }

    /**
     * Precedence: the period passed in, then, when no per-time-series function is set, the
     * factory-wide overrulingViewPeriod (which may be null), then the function's result for an
     * unresolved group built from the set and location. A null function result becomes
     * Period.NEVER.
     */
    private Period getOverrulingPeriod(TimeSeriesSet timeSeriesSet, Location location,
                                       ModuleInstanceDescriptor moduleInstanceDescriptor,
                                       EnsembleMember ensembleMember, Period overruledViewPeriod)
    {
        if (overruledViewPeriod != null)
            return overruledViewPeriod;
        if (overrulingViewPeriodPerTimeSeries == null)
            return overrulingViewPeriod;

        TimeSeriesGroup timeSeriesGroup = TimeSeriesGroup.createUnresolvedTimeSeriesGroup(timeSeriesSet, location, ensembleMember != EnsembleMember.MAIN);
        return ObjectUtils.defaultIfNull(
                overrulingViewPeriodPerTimeSeries.apply(timeSeriesGroup, moduleInstanceDescriptor, ensembleMember),
                Period.NEVER);
    }

    /**
     * A set with one candidate module instance uses it, and a set with NONE uses NONE. Otherwise,
     * with a resolved group, the instance the blobs report as last for the group wins. Next comes
     * the creator's instance when it is a candidate, and else NONE.
     */
    private ModuleInstanceDescriptor getModuleInstanceDescriptor(TimeSeriesSet.AnyLocation timeSeriesSetInfo, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember)
    {
        if (timeSeriesSetInfo.getModuleInstanceDescriptors().size() == 1)
            return timeSeriesSetInfo.getModuleInstanceDescriptors().get(0);
        if (timeSeriesSetInfo.getModuleInstanceDescriptors() == ModuleInstanceDescriptor.NONE)
        {
            // Only rating curves, lookup tables and historical events are expected to have no
            // module instance.
            assert timeSeriesSetInfo.getValueType() == TimeSeriesValueType.RATING_CURVE || timeSeriesSetInfo.getValueType() == TimeSeriesValueType.LOOKUP_TABLE || timeSeriesSetInfo.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT;
            return ModuleInstanceDescriptor.NONE;
        }
        if (timeSeriesGroup != null)
        {
            ModuleInstanceDescriptor lastModuleInstanceModuleInstanceDescriptor = blobs.getLastModuleInstanceModuleInstanceDescriptor(timeSeriesGroup, timeSeriesSetInfo.getModuleInstanceDescriptors(), ensembleMember, timeSeriesSetInfo.getTimeSeriesType(), regionConfig.getModuleInstanceDescriptors());
            if (lastModuleInstanceModuleInstanceDescriptor != null)
                return lastModuleInstanceModuleInstanceDescriptor;
        }
        if (creatorModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            return ModuleInstanceDescriptor.NONE;
        if (timeSeriesSetInfo.getModuleInstanceDescriptors().contains(creatorModuleInstanceDescriptor))
            return creatorModuleInstanceDescriptor;
        return ModuleInstanceDescriptor.NONE;
    }

    /**
     * Follows a chain of links and returns NONE at the first one missing: a linked historical
     * simulated set, a run, a previous task run id prefix, a stored previous task run, a simulated
     * historical module instance, and finally that instance's run within the previous task run for
     * the main ensemble.
     */
    private ModuleRunDescriptor getSimulatedHistoricalModuleRunDescriptor(TimeSeriesSet timeSeriesSet, ModuleInstanceDescriptor selectedModuleInstanceDescriptor, ModuleRunDescriptor moduleRunDescriptor)
    {
        if (timeSeriesSet.getHistoricalSimulatedTimeSeriesSet() == null)
            return ModuleRunDescriptor.NONE;

        if (moduleRunDescriptor == ModuleRunDescriptor.NONE)
            return ModuleRunDescriptor.NONE;
        String previousTaskRunIdPrefix = moduleRunDescriptor.getPreviousTaskRunIdPrefix();
        if (previousTaskRunIdPrefix == null)
            return ModuleRunDescriptor.NONE;
        TaskRunDescriptor previousTaskRunDescriptor = taskRunDescriptors.get(previousTaskRunIdPrefix, moduleRunDescriptor.getPreviousMainIntId(), moduleRunDescriptor.getPreviousSubIntId());
        if (previousTaskRunDescriptor == null)
            return ModuleRunDescriptor.NONE;

        ModuleInstanceDescriptor simulatedHistoricalModuleInstanceDescriptor = selectedModuleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor();
        if (simulatedHistoricalModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            return ModuleRunDescriptor.NONE;
        ModuleRunDescriptor simulatedHistoricalModuleRunDescriptor = moduleRunDescriptors.get(previousTaskRunDescriptor, simulatedHistoricalModuleInstanceDescriptor, Ensemble.ONLY_MAIN);
        if (simulatedHistoricalModuleRunDescriptor == null)
            return ModuleRunDescriptor.NONE;
        return simulatedHistoricalModuleRunDescriptor;
    }

    /**
     * Types without an external forecast time give Long.MIN_VALUE. Otherwise the latest stored
     * forecast time is used. If there is none and missing forecasts are visible with a regular
     * cardinal time step, systemTime is used when it is a valid time, and else the step's
     * previousTime; with a six-hourly step, 14:20 becomes 12:00.
     */
    private long getDefaultExternalForecastTime(TimeSeriesSet timeSeriesSet,
                                                TimeSeriesGroup timeSeriesGroup,
                                                ModuleInstanceDescriptor selectedModuleInstanceDescriptor,
                                                EnsembleMember ensembleMember) throws DataStoreException
    {
        if (!timeSeriesSet.getTimeSeriesType().hasExternalForecastTime())
            return Long.MIN_VALUE;
        // True asks the lookup to ignore existing flags.
        long lastExternalForecastTime = getLatestExternalForecastTime(timeSeriesSet, timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember, true);
        if (lastExternalForecastTime != Long.MIN_VALUE)
            return lastExternalForecastTime;
        if (!missingExternalForecastVisible)
            return Long.MIN_VALUE;
        TimeStep externalForecastTimeCardinalTimeStep = timeSeriesSet.getExternalForecastTimeCardinalTimeStep();
        if (!externalForecastTimeCardinalTimeStep.isRegular())
            return Long.MIN_VALUE;
        if (externalForecastTimeCardinalTimeStep.isValidTime(systemTime))
            return systemTime;
        return externalForecastTimeCardinalTimeStep.previousTime(systemTime);
    }

    /**
     * Without a resolved group or a module instance nothing can be searched, so the result is
     * Long.MIN_VALUE. The search period is the set's relative search period at systemTime, or the
     * up-to-zero period when that is NEVER, cut by truncatePeriodForWaterCoach.
     */
    private long getLatestExternalForecastTime(TimeSeriesSet timeSeriesSet, TimeSeriesGroup timeSeriesGroup,
                                               ModuleInstanceDescriptor selectedModuleInstanceDescriptor,
                                               EnsembleMember ensembleMember,
                                               boolean ignoreExistingFlags) throws DataStoreException
    {
        if (timeSeriesGroup == null)
            return Long.MIN_VALUE;

        if (selectedModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            return Long.MIN_VALUE;

        RelativePeriod relativeSearchPeriod = timeSeriesSet.getRelativeExternalForecastSearchPeriod();
        Period searchPeriod = relativeSearchPeriod == RelativePeriod.NEVER ? toTimeZeroSearchPeriod : relativeSearchPeriod.getPeriod(systemTime);
        searchPeriod = truncatePeriodForWaterCoach(searchPeriod, timeSeriesSet);
        TaskRunDescriptor whatIfTaskRunDescriptor = getExternalWhatIfTaskRunDescriptor();
        return blobs.getLastExternalForecastTime(timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember, searchPeriod, creatorSystemActivityDescriptor, whatIfTaskRunDescriptor, temporaryAlwaysVisible, ignoreExistingFlags);
    }

    /**
     * The selected runs restrict the active run only in modes that use the selected-runs
     * perspective. A run that isVisibleForWaterCoach rejects is replaced by NONE.
     */
    private ModuleRunDescriptor getCurrentModuleRunDescriptor(ModuleInstanceDescriptor selectedModuleInstanceDescriptor, Ensemble ensemble)
    {
        TaskRunDescriptorSelection filterPerspective = viewMode.isSelectedRunsPerspectiveUsed() ? selectedTaskRuns : TaskRunDescriptorSelection.NONE;
        ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getActive(runningTaskRunDescriptor, filterPerspective, selectedModuleInstanceDescriptor, ensemble);
        if (!isVisibleForWaterCoach(moduleRunDescriptor))
            return ModuleRunDescriptor.NONE;

        return moduleRunDescriptor;
    }

    /**
     * To avoid revealing water coach simulated results in advance
     */
    private boolean isVisibleForWaterCoach(ModuleRunDescriptor moduleRunDescriptor)
    {
        // Without a water coach time, every run is visible. A workflow id without a descriptor
        // hides the run. Otherwise the run becomes visible once its time zero plus the workflow's
        // delay span has passed in virtual time; a time zero of 12:00 with a two-hour delay is
        // hidden until 14:00.
        if (!VirtualTime.isWaterCoachTimeSet())
            return true;
        TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
        String workflowId = taskRunDescriptor.getTaskRunDescriptor().getTaskDescriptor().getWorkflowId();
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);
        if (workflowDescriptor == null) // Workflow descriptor not found
            return false;
        return taskRunDescriptor.getTime0() + workflowDescriptor.getWaterCoachDelaySpanMillis() <= VirtualTime.currentTimeMillis();
    }

    /**
     * Derives the period actually read from storage. When data after virtual time is hidden, the
     * end is cut to the last valid time at or before virtual time. The period is then shifted to
     * the past by the read delay. For irregular steps with the extend option, or for rating
     * curves, it is widened through the blobs. Finally it is cut to the location's visibility.
     */
    private Period getStoredViewPeriod(Period provisionalViewPeriod, TimeSeriesGroup timeSeriesGroup,
                                       ModuleInstanceDescriptor selectedModuleInstanceDescriptor,
                                       EnsembleMember ensembleMember, TimeSeriesSet timeSeriesSet,
                                       Location location, long externalForecastTime,
                                       TaskRunDescriptor whatIfTaskRunDescriptor,
                                       ModuleRunDescriptor selectedModuleRunDescriptor)
    {
        Period viewPeriod = provisionalViewPeriod;
        TimeStep timeStep = timeSeriesSet.getTimeStep();
        if (viewPeriod != Period.NEVER && TimeSeriesViewUtils.isDataAfterVirtualTimeHidden(timeSeriesSet))
        {
            long virtualTime = VirtualTime.currentTimeMillis();
            if (viewPeriod.getEndTime() > virtualTime)
            {
                long startTime = viewPeriod.getStartTime();
                // With an hourly step, a view of 00:00 to 24:00 and a virtual time of 15:30, the
                // end becomes 15:00. An end before the start gives Period.NEVER.
                long endTime = timeStep.isValidTime(virtualTime) ? virtualTime : timeStep.previousTime(virtualTime);
                viewPeriod = endTime < startTime ? Period.NEVER : new Period(startTime, endTime);
            }
        }
        Period shiftedViewPeriod = viewPeriod.shiftToPast(timeSeriesSet.getReadTransformation().getDelayMillis());

        // Regular time steps never take the blob widening.
        if (timeStep != IrregularTimeStep.INSTANCE)
            return truncateViewPeriodToVisibilityPeriod(location, timeStep, shiftedViewPeriod, timeSeriesSet.getCycle());

        if (!extendIrregularTimeStepPeriod && timeSeriesSet.getValueType() != TimeSeriesValueType.RATING_CURVE)
            return truncateViewPeriodToVisibilityPeriod(location, timeStep, shiftedViewPeriod, timeSeriesSet.getCycle());

        // The blob call is timed for the data store access log, which is written even when no
        // group exists.
        long time = System.nanoTime();
        if (timeSeriesGroup != null)
            shiftedViewPeriod = blobs.extendIrregularTimeStepPeriod(shiftedViewPeriod, true, extendIrregularTimeStepPeriod, timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember, selectedModuleRunDescriptor, whatIfTaskRunDescriptor, creatorSystemActivityDescriptor, externalForecastTime);
        TimeSeriesViewUtils.logDataStoreAccessTime(runningTaskRunDescriptor, time);
        return truncateViewPeriodToVisibilityPeriod(location, timeStep, shiftedViewPeriod, timeSeriesSet.getCycle());
    }

    /**
     * The period is returned unchanged when the option is off, the location is visible at any
     * time, the period is NEVER, or the set has a cycle. Otherwise it is intersected with the
     * location's visibility period. For a regular step the start moves to the next valid time and
     * the end to the previous one, unless they are open-ended. An hourly common period of 10:15 to
     * 17:45 becomes 11:00 to 17:00.
     */
    private Period truncateViewPeriodToVisibilityPeriod(Location location, TimeStep timeStep, Period shiftedViewPeriod, TimeSpan cycle)
    {
        if (!truncateViewPeriodToVisibilityPeriod)
            return shiftedViewPeriod;
        if (location.getVisibilityPeriod() == Period.ANY_TIME) // If visibilityPeriod does not influence view period, simply return the view period
            return shiftedViewPeriod;
        if (shiftedViewPeriod == Period.NEVER)
            return shiftedViewPeriod;
        if (cycle != TimeSpan.NONE) // A cycle normally affects the period...
            return shiftedViewPeriod;

        Period locationVisibilityAndViewPeriodTruncated = shiftedViewPeriod.getCommon(location.getVisibilityPeriod());
        if (locationVisibilityAndViewPeriodTruncated == Period.NEVER) // Return Period.NEVER as common period for regular and not defined time step
            return locationVisibilityAndViewPeriodTruncated;
        if (timeStep == IrregularTimeStep.INSTANCE)
            return locationVisibilityAndViewPeriodTruncated;

        long startTime = locationVisibilityAndViewPeriodTruncated.getStartTime() == Long.MIN_VALUE || timeStep.isValidTime(locationVisibilityAndViewPeriodTruncated.getStartTime()) ? locationVisibilityAndViewPeriodTruncated.getStartTime() : timeStep.nextTime(locationVisibilityAndViewPeriodTruncated.getStartTime());
        long endTime = locationVisibilityAndViewPeriodTruncated.getEndTime() == Long.MAX_VALUE || timeStep.isValidTime(locationVisibilityAndViewPeriodTruncated.getEndTime()) ? locationVisibilityAndViewPeriodTruncated.getEndTime() : timeStep.previousTime(locationVisibilityAndViewPeriodTruncated.getEndTime());
        return new Period(startTime, endTime);
    }

    /**
     * Only irregular time steps with the extend option, or rating curves, get this period; every
     * other case gives Period.NEVER. It is cut at virtual time like the stored period, except for
     * ANY_TIME, and shifted by the read delay, but it is not widened through the blobs or cut to
     * visibility.
     */
    private Period getIrregularTimeStepStoredViewPeriod(Period viewPeriod, TimeSeriesSet timeSeriesSet)
    {
        TimeStep timeStep = timeSeriesSet.getTimeStep();
        if (viewPeriod != Period.NEVER && viewPeriod != Period.ANY_TIME && TimeSeriesViewUtils.isDataAfterVirtualTimeHidden(timeSeriesSet))
        {
            long virtualTime = VirtualTime.currentTimeMillis();
            if (viewPeriod.getEndTime() > virtualTime)
            {
                long startTime = viewPeriod.getStartTime();
                long endTime = timeStep.isValidTime(virtualTime) ? virtualTime : timeStep.previousTime(virtualTime);
                viewPeriod = endTime < startTime ? Period.NEVER : new Period(startTime, endTime);
            }
        }
        if (timeStep != IrregularTimeStep.INSTANCE)
            return Period.NEVER;
        if (!extendIrregularTimeStepPeriod && timeSeriesSet.getValueType() != TimeSeriesValueType.RATING_CURVE)
            return Period.NEVER;
        return viewPeriod.shiftToPast(timeSeriesSet.getReadTransformation().getDelayMillis());
    }

    /**
     * Sets with a relative forecast period or in READ_COMPLETE_FORECAST mode see all time. Other
     * sets evaluate their relative view period at systemTime, apply the overruling period, the
     * extension and the maximum period, and make the result valid for their time step. The last
     * result is remembered for the next call with matching inputs.
     */
    private Period getViewPeriod(TimeSeriesSet timeSeriesSet, Period overruledViewPeriod)
            throws DataStoreException
    {
        /*Keep forecast at all time if relativeForecastPeriod is not equal to NEVER*/
        if (timeSeriesSet.getRelativeForecastPeriod() != RelativePeriod.NEVER)
            return Period.ANY_TIME;
        if (timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)
            return Period.ANY_TIME;

        RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
        boolean startOverrulable = timeSeriesSet.isStartOverrulable();
        boolean endOverrulable = timeSeriesSet.isEndOverrulable();
        TimeStep timeStep = timeSeriesSet.getTimeStep();

        // The cache is used only without per-time-series and per-filter functions. The time step
        // and the overruled period passed in are compared by identity.
        if (cachedViewPeriod != null && overrulingViewPeriodPerTimeSeries == null && overrulingPeriodPerFilter == null &&
                relativeViewPeriod.equals(cachedViewPeriodRelativeViewPeriod) &&
                overruledViewPeriod == cachedViewPeriodOverruledViewPeriod &&
                timeStep == cachedViewPeriodTimeStep &&
                (cachedViewPeriodStartOverrulable == startOverrulable) &&
                (cachedViewPeriodEndOverrulable == endOverrulable))
            return cachedViewPeriod;

        // On a cache miss the start must be filled in, either by the set or by the overruling
        // period.
        TimeSeriesViewUtils.checkStartIsFilledIn(timeSeriesSet, overruledViewPeriod);
        Period viewPeriod = relativeViewPeriod.getPeriod(systemTime);
        viewPeriod = TimeSeriesViewUtils.applyOverrulingPeriod(viewPeriod, timeSeriesSet, overruledViewPeriod, overruleViewPeriodAlways, useOverrulingPeriodForMissingPeriod);
        viewPeriod = TimeSeriesViewUtils.applyViewPeriodExtensionMillis(viewPeriod, viewPeriodExtensionMillis);
        viewPeriod = viewPeriod.getCommon(maximumViewPeriod);
        // This runs last, so the shift options act on the period after overruling, extension and
        // the maximum have been applied.
        viewPeriod = TimeStepUtils.makePeriodValidAccordingToTimeStep(viewPeriod, timeStep, shiftInvalidEndTimeToEarlierValidTime, shiftInvalidStartTimeToLaterValidTime);

        // The other setting fields that feed this computation are not part of the cache key, so
        // their setters reset cachedViewPeriod instead.
        cachedViewPeriod = viewPeriod;
        cachedViewPeriodRelativeViewPeriod = relativeViewPeriod;
        cachedViewPeriodOverruledViewPeriod = overruledViewPeriod;

        cachedViewPeriodStartOverrulable = startOverrulable;
        cachedViewPeriodEndOverrulable = endOverrulable;
        cachedViewPeriodTimeStep = timeStep;
        return viewPeriod;
    }

    /**
     * Chooses the ensemble for the set and optionally cuts it to its first member. The group is
     * resolved once for all members, and the work goes to the single- or multiple-member path. The
     * assertions require the original location to belong to the set and, for a constant relation,
     * the location to be the related one.
     */
    private void privateCreateTimeSeriesHeaders(TimeSeriesSet timeSeriesSet, Location location, Location originalLocation,
                                                Period overruledViewPeriod, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        assert timeSeriesSet != null;
        assert location != null;
        assert (timeSeriesSet.isOnTheFlyLongitudinalProfile()) || timeSeriesSet.getOriginalLocations(Period.ANY_TIME).contains(originalLocation);
        assert (timeSeriesSet.isOnTheFlyLongitudinalProfile()) || (timeSeriesSet.getLocationRelation() == LocationRelation.NONE) ||
                !originalLocation.isRelationConstant(timeSeriesSet.getLocationRelation(), Period.ANY_TIME) ||
                originalLocation.getRelatedLocations(originalLocation.getVisibilityPeriod().getEndTime()).get(timeSeriesSet.getLocationRelation()) == location;

        Ensemble ensemble = TimeSeriesViewUtils.getEnsemble(timeSeriesSet.forAnyLocation(), defaultEnsemble, blobs, runningTaskRunDescriptor, blobs.getEnsembles());
        // A set without a defined period would otherwise repeat the same unbounded read for every
        // member.
        if (reduceEnsemblesWithoutRelativeViewPeriodToOneMember && ensemble.size() > 1 && !timeSeriesSet.isPeriodDefined())
            ensemble = ensemble.get(0).asList();
        int singularVersion = timeSeriesGroups.getSingularVersion();
        // Any ensemble other than ONLY_MAIN asks for ensemble-aware resolution.
        TimeSeriesGroup timeSeriesGroup = TimeSeriesViewUtils.resolveTimeSeriesGroups(timeSeriesSet, location, (ensemble != Ensemble.ONLY_MAIN), timeSeriesGroups, timeSeriesGroupFilter);
        if (ensemble.size() == 1)
            privateCreateSingleEnsembleMemberHeaders(timeSeriesSet, location, originalLocation, ensemble.get(0), overruledViewPeriod, timeSeriesGroup, singularVersion, headers);
        else
            privateCreateMultipleEnsembleMemberHeaders(timeSeriesSet, location, originalLocation, ensemble, overruledViewPeriod, timeSeriesGroup, singularVersion, headers);
    }

    /**
     * Builds one header for each pair of external forecast time and module run for one member,
     * with the forecast time in the outer loop. Two forecast times and three runs give six
     * attempts. A header whose forecast time the hook reported only in the archive is copied with
     * the download-from-archive flag set.
     */
    private void privateCreateSingleEnsembleMemberHeaders(TimeSeriesSet timeSeriesSet, Location location, Location originalLocation, EnsembleMember ensembleMember, Period overruledViewPeriod, TimeSeriesGroup timeSeriesGroup, int singularVersion, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        ModuleInstanceDescriptor selectedModuleInstanceDescriptor = getModuleInstanceDescriptor(timeSeriesSet.forAnyLocation(), timeSeriesGroup, ensembleMember);
        ModuleRunDescriptor[] moduleRunDescriptors = getModuleRunDescriptors(timeSeriesSet, location, selectedModuleInstanceDescriptor, ensembleMember);

        LongArrayList externalForecastTimes = new LongArrayList();
        LongArrayList externalForecastTimesAvailableOnlyInArchive = new LongArrayList();
        getExternalForecastTimes(timeSeriesSet, timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember, location, externalForecastTimes, externalForecastTimesAvailableOnlyInArchive);

        long[] externalForecastTimesArray = externalForecastTimes.toArray();
        // The reserved count is the product of runs and forecast times, before any combination is
        // rejected.
        headers.ensureCapacity(headers.size() + moduleRunDescriptors.length * externalForecastTimesArray.length);
        for (long externalForecastTime : externalForecastTimesArray)
            for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors)
            {
                FewsTimeSeriesHeader timeSeriesHeader = privateCreateTimeSeriesHeader(timeSeriesSet, location, originalLocation, externalForecastTime, selectedModuleInstanceDescriptor, moduleRunDescriptor, ensembleMember, overruledViewPeriod, timeSeriesGroup, singularVersion);
                if (timeSeriesHeader != null)
                {
                    if (externalForecastTimesAvailableOnlyInArchive.contains(externalForecastTime))
                        timeSeriesHeader = timeSeriesHeader.createCopyForDownloadFromArchive(true);
                    headers.add(timeSeriesHeader);
                    if (headers.size() >= maxNrOfHeaders)
                        return;
                }
            }
    }

    /**
     * Collects module instance, runs and external forecast times for each member, then walks the
     * merged forecast times. For each time, every member that has it adds one header per run, so
     * headers are grouped by forecast time first and by member second.
     */
    private void privateCreateMultipleEnsembleMemberHeaders(TimeSeriesSet timeSeriesSet, Location location, Location originalLocation, Ensemble ensemble, Period overruledViewPeriod, TimeSeriesGroup timeSeriesGroup, int singularVersion, FewsTimeSeriesHeaders headers) throws DataStoreException
    {
        ModuleInstanceDescriptor[] selectedModuleInstanceDescriptors = new ModuleInstanceDescriptor[ensemble.size()];
        ModuleRunDescriptor[][] moduleRunDescriptors = new ModuleRunDescriptor[ensemble.size()][];

        long[][] externalForecastTimes = new long[ensemble.size()][];

        int expectedCount = 0;

        // A single list for all members, so a time reported as archive-only for any member marks
        // every header with that time.
        LongArrayList allExternalForecastTimesAvailableOnlyInArchive = new LongArrayList();
        for (int i = 0, n = ensemble.size(); i < n; i++)
        {
            EnsembleMember ensembleMember = ensemble.get(i);
            ModuleInstanceDescriptor selectedModuleInstanceDescriptor = getModuleInstanceDescriptor(timeSeriesSet.forAnyLocation(), timeSeriesGroup, ensembleMember);
            selectedModuleInstanceDescriptors[i] = selectedModuleInstanceDescriptor;

            ModuleRunDescriptor[] runDescriptors = getModuleRunDescriptors(timeSeriesSet, location, selectedModuleInstanceDescriptor, ensembleMember);
            LongArrayList lmExternalForecastTimes = new LongArrayList();
            getExternalForecastTimes(timeSeriesSet, timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember, location, lmExternalForecastTimes,allExternalForecastTimesAvailableOnlyInArchive);
            long[] array = lmExternalForecastTimes.toArray();
            moduleRunDescriptors[i] = runDescriptors;
            externalForecastTimes[i] = array;
            expectedCount += runDescriptors.length * array.length;
        }

        headers.ensureCapacity(headers.size() + expectedCount);
        // Combines the forecast times of all members for the outer loop.
        long[] mergedExternalForecastTimes = TimeSeriesViewUtils.mergeTimes(externalForecastTimes);
        for (long externalForecastTime : mergedExternalForecastTimes)
            for (int i = 0, n = ensemble.size(); i < n; i++)
            {
                // Members without this forecast time are skipped for it.
                if (LongArrayUtils.contains(externalForecastTimes[i], externalForecastTime))
                {
                    EnsembleMember ensembleMember = ensemble.get(i);
                    for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors[i])
                    {
                        FewsTimeSeriesHeader timeSeriesHeader = privateCreateTimeSeriesHeader(timeSeriesSet, location, originalLocation, externalForecastTime, selectedModuleInstanceDescriptors[i], moduleRunDescriptor, ensembleMember, overruledViewPeriod, timeSeriesGroup, singularVersion);
                        if (timeSeriesHeader != null)
                        {
                            if (allExternalForecastTimesAvailableOnlyInArchive.contains(externalForecastTime))
                                timeSeriesHeader = timeSeriesHeader.createCopyForDownloadFromArchive(true);
                            headers.add(timeSeriesHeader);
                            if (headers.size() >= maxNrOfHeaders)
                                return;
                        }
                    }
                }
            }
    }

    /**
     * Non-simulated series get one placeholder run. Forecasts, and historical series when
     * historical runs are included, use the multiple-run search whenever any search period, count
     * or time zero selection is set. Otherwise the runs come from the view mode: the current run,
     * the selected runs other than the current one, and a fallback to the current run in
     * SELECTED_OR_CURRENT_RUNS mode.
     */
    private ModuleRunDescriptor[] getModuleRunDescriptors(TimeSeriesSet timeSeriesSet, Location location, ModuleInstanceDescriptor selectedModuleInstanceDescriptor, EnsembleMember ensembleMember)
    {
        if (!timeSeriesSet.getTimeSeriesType().isSimulated())
            return UNKNOWN_MODULE_RUN_DESCRIPTOR;

        // Forecast and historical series have separate flags for showing missing runs.
        boolean missingVisible = timeSeriesSet.getTimeSeriesType().isForecast() ? missingSimulatedForecastVisible : missingSimulatedHistoricalVisible;
        boolean searchMultiple =
                timeSeriesSet.getTimeSeriesType().isForecast() ||
                        (timeSeriesSet.getTimeSeriesType().isHistorical() && includeHistoricalRuns);
        if ((forecastSearchPeriods.length > 0 ||
                forecastSearchCountPerSearchPeriod != 0 ||
                selectedForecastTimeZeros != null) && searchMultiple)
        {
            // Without a module instance the multiple-run search finds nothing, and no placeholder
            // is added in this branch.
            if (selectedModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
                return (ModuleRunDescriptor[]) ModuleRunDescriptor.clasz.emptyArray();
            ModuleRunDescriptor[] moduleRunDescriptors = getMultipleModuleRunDescriptors(selectedModuleInstanceDescriptor, ensembleMember, missingVisible);
            if (blobs.getExternalDataIntegrationHook() == null || externalDataIntegrationMode == TimeSeriesView.ExternalDataDownloadMode.NO_DOWNLOAD)
                return moduleRunDescriptors;
            // The local runs are used as they are when exactly the requested count was found, that
            // count is not 1 and the first run is real. Otherwise the hook is asked using only the
            // first search period, or the period up to time zero when none is set.
            if (moduleRunDescriptors.length == forecastSearchCountPerSearchPeriod && moduleRunDescriptors.length != 1 && moduleRunDescriptors[0] != ModuleRunDescriptor.NONE)
                return moduleRunDescriptors;
            // The hook searches the first search period only, or the up-to-zero period when there
            // is none.
            Set<ModuleRunDescriptor> runs = blobs.getExternalDataIntegrationHook().beforeSimulatedTimeSeriesRead(timeSeriesSet, location, ensembleMember.asList(), forecastSearchPeriods.length == 0 ? toTimeZeroSearchPeriod : forecastSearchPeriods[0], forecastSearchCountPerSearchPeriod, regionConfig);
            if (runs.isEmpty())
                return UNKNOWN_MODULE_RUN_DESCRIPTOR;
            // The array follows the iteration order of the set returned by the hook.
            return ModuleRunDescriptor.clasz.newArrayFrom(runs);
        }

        if (selectedModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
        {
            // Reached only when several candidate instances exist and none could be chosen. A
            // placeholder is shown only when missing runs are visible and the mode shows current
            // runs or is SELECTED_OR_CURRENT_RUNS.
            assert timeSeriesSet.getModuleInstanceDescriptors().size() > 1;
            return (missingVisible && (viewMode.isCurrentRunsVisible() || viewMode == TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS)) ? UNKNOWN_MODULE_RUN_DESCRIPTOR : (ModuleRunDescriptor[]) ModuleRunDescriptor.clasz.emptyArray();
        }
        // Sized for the current run plus every selected run, the most this path can add.
        ModuleRunDescriptor[] moduleRunDescriptors = new ModuleRunDescriptor[1 + selectedTaskRuns.size()];
        int length = 0;
        ModuleRunDescriptor currentModuleRunDescriptor = null;
        if (viewMode.isCurrentRunsVisible() && selectedModuleInstanceDescriptor != ModuleInstanceDescriptor.NONE)
        {
            currentModuleRunDescriptor = getCurrentModuleRunDescriptor(selectedModuleInstanceDescriptor, ensembleMember.asList());
            assert currentModuleRunDescriptor != null;
            // A missing current run is kept as NONE only when missing runs are visible.
            if (currentModuleRunDescriptor != ModuleRunDescriptor.NONE || missingVisible)
                moduleRunDescriptors[length++] = currentModuleRunDescriptor;
        }
        if (viewMode.isSelectedRunsVisible())
            for (TaskRunDescriptor taskRunDescriptor : selectedTaskRuns)
            {
                ModuleRunDescriptor moduleRunDescriptor = this.moduleRunDescriptors.get(taskRunDescriptor, selectedModuleInstanceDescriptor, ensembleMember.asList());
                // A selected run equal to the current run is not added a second time.
                if (moduleRunDescriptor != null && moduleRunDescriptor != currentModuleRunDescriptor)
                    moduleRunDescriptors[length++] = moduleRunDescriptor;
            }
        // Only when nothing was added and the current run was not searched above. In that case the
        // current run is added even when it is NONE.
        if (length == 0 && viewMode == TimeSeriesViewMode.SELECTED_OR_CURRENT_RUNS && currentModuleRunDescriptor == null)
        {
            currentModuleRunDescriptor = getCurrentModuleRunDescriptor(selectedModuleInstanceDescriptor, ensembleMember.asList());
            assert currentModuleRunDescriptor != null;
            moduleRunDescriptors[length++] = currentModuleRunDescriptor;
        }

        // Trims the array to the runs actually found.
        return (ModuleRunDescriptor[]) ModuleRunDescriptor.clasz.resizeArray(moduleRunDescriptors, length);
    }

    /**
     * Keeps the runs for the instance and ensemble whose task run dispatch time lies in the local
     * modification period, sorted new to old. A NEVER period or no match gives the placeholder
     * when missing runs are visible, and an empty array otherwise.
     */
    private ModuleRunDescriptor[] getMultipleModuleRunDescriptorsForLocalModificationPeriod(ModuleInstanceDescriptor selectedModuleInstanceDescriptor, Ensemble ensembleMember, boolean missingVisible, Period localModificationPeriod)
    {
        if (localModificationPeriod == Period.NEVER)
            return missingVisible ? UNKNOWN_MODULE_RUN_DESCRIPTOR : (ModuleRunDescriptor[]) ModuleRunDescriptor.clasz.emptyArray();

        Set<ModuleRunDescriptor> result = new HashSet<>();
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors)
            if (!moduleRunDescriptor.appliesTo(selectedModuleInstanceDescriptor, ensembleMember))
                continue;
            else if (localModificationPeriod.contains(moduleRunDescriptor.getTaskRunDescriptor().getDispatchTime()))
                result.add(moduleRunDescriptor);

        if (result.isEmpty())
            return missingVisible ? UNKNOWN_MODULE_RUN_DESCRIPTOR : (ModuleRunDescriptor[]) ModuleRunDescriptor.clasz.emptyArray();

        ModuleRunDescriptor[] ensureSortedRequirement = (ModuleRunDescriptor[]) ModuleRunDescriptor.clasz.newArrayFrom(result);
        Arrays.sort(ensureSortedRequirement, ModuleRunDescriptor::newToOldComparator);
        return ensureSortedRequirement;
    }

    /**
     * Searches each period on its own and merges the results, so the count cap applies per period
     * and the union can hold more runs. The merged runs are sorted new to old.
     */
    private ModuleRunDescriptor[] getMultipleModuleRunDescriptors(ModuleInstanceDescriptor selectedModuleInstanceDescriptor, EnsembleMember ensembleMember, boolean missingVisible)
    {
        if (forecastSearchPeriods.length == 0)
            return getMultipleModuleRunDescriptors(selectedModuleInstanceDescriptor, ensembleMember, missingVisible, toTimeZeroSearchPeriod);

        Set<ModuleRunDescriptor> result = new HashSet<>();
        for (Period forecastSearchPeriod : forecastSearchPeriods)
            CollectionUtils.addAll(result, getMultipleModuleRunDescriptors(selectedModuleInstanceDescriptor, ensembleMember, missingVisible, forecastSearchPeriod));

        ModuleRunDescriptor[] ensureSortedRequirement = (ModuleRunDescriptor[]) ModuleRunDescriptor.clasz.newArrayFrom(result);
        Arrays.sort(ensureSortedRequirement, ModuleRunDescriptor::newToOldComparator);
        return ensureSortedRequirement;
    }

    /**
     * Keeps runs that apply to the instance and ensemble id (null for the main member) and that
     * are approved or come from archive integration. Their time zero must lie in the period and,
     * when selected, among the selected time zeros. Their task run must be in the selection when
     * one is set, and isVisibleForWaterCoach must allow them. With a count of 2 and five matches,
     * the two newest are kept.
     */
    private ModuleRunDescriptor[] getMultipleModuleRunDescriptors(ModuleInstanceDescriptor selectedModuleInstanceDescriptor, EnsembleMember ensembleMember, boolean missingVisible, Period forecastSearchPeriod)
    {
        if (forecastSearchPeriod == Period.NEVER)
            return missingVisible ? UNKNOWN_MODULE_RUN_DESCRIPTOR : (ModuleRunDescriptor[]) ModuleRunDescriptor.clasz.emptyArray();
        Set<ModuleRunDescriptor> result = new HashSet<>();
        // The main member is matched through a null ensemble id.
        String ensembleId = ensembleMember == EnsembleMember.MAIN ? null : ensembleMember.getEnsembleId();
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors)
            if (!moduleRunDescriptor.appliesTo(selectedModuleInstanceDescriptor, ensembleId))
                continue;
            else if(!moduleRunDescriptor.getTaskRunDescriptor().getStatus().isApproved() && moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.ARCHIVE_INTEGRATION){
                continue;
            }
            else if (!forecastSearchPeriod.contains(moduleRunDescriptor.getTaskRunDescriptor().getTime0()))
                continue;
            else if (selectedForecastTimeZeros != null && !LongArrayUtils.contains(selectedForecastTimeZeros, moduleRunDescriptor.getTaskRunDescriptor().getTime0()))
                continue;
            else
            {
                TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
                // Runs without a task run are not tested against the selection.
                if ((taskRunDescriptor != TaskRunDescriptor.NONE) && (selectedTaskRuns != TaskRunDescriptorSelection.NONE) && !selectedTaskRuns.contains(taskRunDescriptor))
                    continue;

                if (!isVisibleForWaterCoach(moduleRunDescriptor))
                    continue;
                else
                    result.add(moduleRunDescriptor);
            }

        if (result.isEmpty())
            return missingVisible ? UNKNOWN_MODULE_RUN_DESCRIPTOR : (ModuleRunDescriptor[]) ModuleRunDescriptor.clasz.emptyArray();

        ModuleRunDescriptor[] ensureSortedRequirement = (ModuleRunDescriptor[]) ModuleRunDescriptor.clasz.newArrayFrom(result);
        Arrays.sort(ensureSortedRequirement, ModuleRunDescriptor::newToOldComparator);
        // Cutting happens after the new-to-old sort, so the newest runs stay.
        if (forecastSearchCountPerSearchPeriod != 0 && ensureSortedRequirement.length > forecastSearchCountPerSearchPeriod)
            ensureSortedRequirement = (ModuleRunDescriptor[]) ModuleRunDescriptor.clasz.resizeArray(ensureSortedRequirement, forecastSearchCountPerSearchPeriod);
        // Removing repeated time zeros happens after the count cut, so the result can be shorter
        // than the count.
        if (selectedForecastTimeZeros != null)
            ensureSortedRequirement = ModuleRunDescriptor.removeDuplicateTimeZeros(ensureSortedRequirement);
        return ensureSortedRequirement;
    }

    /**
     * Fills externalForecastTimes in order of precedence. Types without a forecast time get the
     * unknown marker. Selected times are copied unchecked. Any search period or count starts the
     * multiple search. Otherwise the single default time is used, and when there is none, the
     * marker when missing forecasts are visible or nothing otherwise.
     */
    private void getExternalForecastTimes(TimeSeriesSet timeSeriesSet, TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor selectedModuleInstanceDescriptor, EnsembleMember ensembleMember, Location location, LongArrayList externalForecastTimes, LongArrayList timesAvailableOnlyInArchive) throws DataStoreException
    {
        if (!timeSeriesSet.getTimeSeriesType().hasExternalForecastTime())
        {
            externalForecastTimes.addAll(UNKNOWN_EXTERNAL_FORECAST_TIME);
            return;
        }
        if (selectedExternalForecastTimes != null)
        {
            externalForecastTimes.addAll(selectedExternalForecastTimes);
            return;
        }
        if (forecastSearchPeriods.length > 0 || forecastSearchCountPerSearchPeriod != 0)
        {
            getMultipleExternalForecastTimes(timeSeriesSet, timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember, location, externalForecastTimes, timesAvailableOnlyInArchive);
            return;
        }

        long latestExternalForecastTime = getDefaultExternalForecastTime(timeSeriesSet, timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember);
        if (latestExternalForecastTime == Long.MIN_VALUE)
        {
            externalForecastTimes.addAll(missingExternalForecastVisible ? UNKNOWN_EXTERNAL_FORECAST_TIME : Clasz.longs.emptyArray());
            return;
        }
        externalForecastTimes.add(latestExternalForecastTime);
    }

    /**
     * Without search periods, one up-to-zero search runs and ignores existing flags. With periods,
     * each period is searched, and existing flags are only respected when a hook exists. Hook
     * times are merged in when the hook, a count and a download mode are all present. The result
     * is sorted newest first, with the unknown marker when it is empty.
     */
    private void getMultipleExternalForecastTimes(TimeSeriesSet timeSeriesSet, TimeSeriesGroup timeSeriesGroup, ModuleInstanceDescriptor selectedModuleInstanceDescriptor, EnsembleMember ensembleMember, Location location, LongArrayList externalForecastTimes, LongArrayList timesAvailableOnlyInArchive) throws DataStoreException
    {
        if (forecastSearchPeriods.length == 0)
        {
            externalForecastTimes.addAll(getMultipleExternalForecastTimes(timeSeriesSet, timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember, toTimeZeroSearchPeriod, true));
            return;
        }
        // Only an initial capacity, at most 10.
        TimeSet result = new TimeSet(Math.min(10, forecastSearchCountPerSearchPeriod));
        for (Period forecastSearchPeriod : forecastSearchPeriods)
        {
            boolean ignoreExistingFlags = blobs.getExternalDataIntegrationHook() == null ? true : false;
            long[] currentExternalForecastTimes = getMultipleExternalForecastTimes(timeSeriesSet, timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember, forecastSearchPeriod, ignoreExistingFlags);
            if (!ignoreExistingFlags && forecastSearchCountPerSearchPeriod != 0 && externalDataIntegrationMode != TimeSeriesView.ExternalDataDownloadMode.NO_DOWNLOAD)
            {
                TimeSet times = new TimeSet(Math.min(10, forecastSearchCountPerSearchPeriod));
                LongArrayList timesToAvailableOnlyInArchive = blobs.getExternalDataIntegrationHook().getExternalForecastTimes(timeSeriesSet, location, ensembleMember.asList(), forecastSearchPeriod, forecastSearchCountPerSearchPeriod);
                for (int i = 0; i < timesToAvailableOnlyInArchive.size(); i++){
                    // A hook time not found locally is recorded as available only in the archive.
                    if(!LongArrayUtils.contains(currentExternalForecastTimes, timesToAvailableOnlyInArchive.get(i))){
                        timesAvailableOnlyInArchive.add(timesToAvailableOnlyInArchive.get(i));
                    }
                }
                // A group with modifiers is searched again ignoring existing flags before the
                // merge.
                if (timeSeriesGroup != null && timeSeriesGroup.containsModifier())
                    currentExternalForecastTimes = getMultipleExternalForecastTimes(timeSeriesSet, timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember, forecastSearchPeriod, true);
                times.addAll(currentExternalForecastTimes);
                times.addAll(timesToAvailableOnlyInArchive.toArray());
                // The unknown marker is removed so that it does not take a place in the count.
                times.remove(UNKNOWN_EXTERNAL_FORECAST_TIME[0]);
                long[] forecastTimes = times.toSortedArray();
                LongArrayUtils.reverse(forecastTimes);
                // With a count of 3 and five merged times, the three newest are kept.
                int maxCount = forecastSearchCountPerSearchPeriod > forecastTimes.length ? forecastTimes.length : forecastSearchCountPerSearchPeriod;
                result.addAll(Clasz.longs.copyOfArrayRange(forecastTimes, 0, maxCount));
            }
            else
                result.addAll(currentExternalForecastTimes);
        }
        if (result.isEmpty())
            result.add(UNKNOWN_EXTERNAL_FORECAST_TIME[0]);

        long[] sortedResult = result.toSortedArray();
        LongArrayUtils.reverse(sortedResult);
        externalForecastTimes.addAll(sortedResult);
    }

    /**
     * Repeatedly asks the blobs for the latest forecast time in the search period and then shrinks
     * the period to just before that time. The loop ends when nothing is found, when the found
     * time equals the period start, or when the count is reached; with a count of 0 it ends after
     * the first time found. A missing instance, NEVER period or missing group gives the marker or
     * an empty array.
     */
    private long[] getMultipleExternalForecastTimes(TimeSeriesSet timeSeriesSet,
                                                    TimeSeriesGroup timeSeriesGroup,
                                                    ModuleInstanceDescriptor selectedModuleInstanceDescriptor,
                                                    EnsembleMember ensembleMember,
                                                    Period forecastSearchPeriod,
                                                    boolean ignoreExistingFlags) throws DataStoreException
    {
        if (selectedModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE)
            return missingExternalForecastVisible ? UNKNOWN_EXTERNAL_FORECAST_TIME : Clasz.longs.emptyArray();
        TaskRunDescriptor whatIfTaskRunDescriptor = getExternalWhatIfTaskRunDescriptor();
        if (forecastSearchPeriod == Period.NEVER)
            return missingExternalForecastVisible ? UNKNOWN_EXTERNAL_FORECAST_TIME : Clasz.longs.emptyArray();
        if (timeSeriesGroup == null)
            return missingExternalForecastVisible ? UNKNOWN_EXTERNAL_FORECAST_TIME : Clasz.longs.emptyArray();

        TimeSet externalForecastTimes = new TimeSet(Math.min(10, forecastSearchCountPerSearchPeriod));
        Period searchPeriod = forecastSearchPeriod;
        // The water coach cut is applied once, before the loop.
        searchPeriod = truncatePeriodForWaterCoach(searchPeriod, timeSeriesSet);
        while (true)
        {
            long timeZero = blobs.getLastExternalForecastTime(timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember, searchPeriod, creatorSystemActivityDescriptor, whatIfTaskRunDescriptor, temporaryAlwaysVisible, ignoreExistingFlags);
            if (timeZero == Long.MIN_VALUE)
                break;

            // A time outside the selection is not added, but the search still moves past it.
            if (selectedExternalForecastTimes == null || LongArrayUtils.contains(selectedExternalForecastTimes, timeZero))
                externalForecastTimes.add(timeZero);

            if (timeZero == forecastSearchPeriod.getStartTime())
                break;
            if (externalForecastTimes.size() >= forecastSearchCountPerSearchPeriod)
                break;
            // For a search of 00:00 to 24:00 with times at 18:00 and 12:00, the second lookup
            // covers 00:00 up to one millisecond before 18:00.
            searchPeriod = new Period(forecastSearchPeriod.getStartTime(), timeZero - 1);
        }
        if (externalForecastTimes.isEmpty())
            return missingExternalForecastVisible ? UNKNOWN_EXTERNAL_FORECAST_TIME : Clasz.longs.emptyArray();

        long[] sortedExternalForecastTimes = externalForecastTimes.toSortedArray();
        LongArrayUtils.reverse(sortedExternalForecastTimes);
        // The result is sorted newest first and cut to the count when a count is set.
        if (forecastSearchCountPerSearchPeriod != 0 && sortedExternalForecastTimes.length > forecastSearchCountPerSearchPeriod)
            sortedExternalForecastTimes = LongArrayUtils.resize(sortedExternalForecastTimes, forecastSearchCountPerSearchPeriod);

        return sortedExternalForecastTimes;
    }

    /**
     * Without a water coach time, or when the largest external forecast delay of the set's module
     * instances is 0, the period is unchanged. Otherwise it is cut to end at virtual now minus
     * that delay; a virtual time of 12:00 with a three-hour delay gives an end of 09:00.
     */
    private static Period truncatePeriodForWaterCoach(Period searchPeriod, TimeSeriesSet timeSeriesSet)
    {
        if (!VirtualTime.isWaterCoachTimeSet())
            return searchPeriod;
        long maxWaterCoachExternalForecastDelaySpanMillis = ModuleInstanceUtils.getMaxWaterCoachExternalForecastDelaySpanMillis(timeSeriesSet.getModuleInstanceDescriptors());
        if (maxWaterCoachExternalForecastDelaySpanMillis == 0)
            return searchPeriod;
        return searchPeriod.getCommon(Long.MIN_VALUE, VirtualTime.currentTimeMillis() - maxWaterCoachExternalForecastDelaySpanMillis);
    }

    /**
     * Collects, newest first, every known external forecast time and every simulated run time zero
     * for all sets, locations and ensemble members, using the same searches as header creation.
     * The unknown marker and NONE runs are left out, and duplicate times are merged by the
     * TimeSet.
     */
    long[] getForecastTimes(TimeSeriesSets timeSeriesSets) throws DataStoreException
    {
        Arguments.require.notNull(timeSeriesSets);

        TimeSet result = new TimeSet(16);
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
        {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);

            Ensemble ensemble = TimeSeriesViewUtils.getEnsemble(timeSeriesSet.forAnyLocation(), defaultEnsemble, blobs, runningTaskRunDescriptor, blobs.getEnsembles());
            // Uses the set's locations in the geometry period rather than its original locations.
            Locations locations = timeSeriesSet.getLocations(geometryAndRelationPeriod);
            for (int j = 0, c = locations.size(); j < c; j++)
            {
                Location location = locations.get(j);

                TimeSeriesGroup timeSeriesGroup = TimeSeriesViewUtils.resolveTimeSeriesGroups(timeSeriesSet, location, (ensemble != Ensemble.ONLY_MAIN), timeSeriesGroups, timeSeriesGroupFilter);

                for (int k = 0, m = ensemble.size(); k < m; k++)
                {
                    EnsembleMember ensembleMember = ensemble.get(k);
                    ModuleInstanceDescriptor selectedModuleInstanceDescriptor = getModuleInstanceDescriptor(timeSeriesSet.forAnyLocation(), timeSeriesGroup, ensembleMember);
                    // Series with an external forecast time contribute those times; other
                    // simulated series contribute their runs' time zeros instead.
                    if (timeSeriesSet.getTimeSeriesType().hasExternalForecastTime())
                    {
                        LongArrayList externalForecastTimes = new LongArrayList();
                        LongArrayList externalForecastTimesOnlyArchive = new LongArrayList();
                        getExternalForecastTimes(timeSeriesSet, timeSeriesGroup, selectedModuleInstanceDescriptor, ensembleMember, location, externalForecastTimes, externalForecastTimesOnlyArchive);
                        for (long externalForecastTime : externalForecastTimes.toArray())
                            if (externalForecastTime != Long.MIN_VALUE) // Ignore unknown external forecast time
                                result.add(externalForecastTime);
                    }
                    else if (timeSeriesSet.getTimeSeriesType().isSimulated())
                    {
                        ModuleRunDescriptor[] moduleRunDescriptors = getModuleRunDescriptors(timeSeriesSet, location, selectedModuleInstanceDescriptor, ensembleMember);
                        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors)
                            if (moduleRunDescriptor != ModuleRunDescriptor.NONE)
                                result.add(moduleRunDescriptor.getTaskRunDescriptor().getTime0());
                    }
                }
            }
        }
        long[] times = result.toSortedArray();
        LongArrayUtils.reverse(times);
        return times;
    }

    // Parameters

    TimeSeriesViewMode getViewMode()
    {
        return viewMode;
    }

    void setViewMode(TimeSeriesViewMode viewMode)
    {
        Arguments.require.notNull(viewMode);
        this.viewMode = viewMode;
    }

    Period getMaximumViewPeriod()
    {
        return maximumViewPeriod;
    }

    /**
     * The maximum period feeds getViewPeriod, so the cached result is dropped.
     */
    void setMaximumViewPeriod(Period maximumViewPeriod)
    {
        Arguments.require.notNull(maximumViewPeriod);
        this.maximumViewPeriod = maximumViewPeriod;
        cachedViewPeriod = null;
    }

    boolean isDisplayUnitsUsed()
    {
        return displayUnitsUsed;
    }

    void setDisplayUnitsUsed(boolean displayUnitsUsed)
    {
        this.displayUnitsUsed = displayUnitsUsed;
    }

    TaskRunDescriptorSelection getSelectedTaskRuns()
    {
        return selectedTaskRuns;
    }

    /**
     * A NONE descriptor clears the selection, and any other descriptor becomes a one-run
     * selection.
     */
    void setSelectedTaskRuns(TaskRunDescriptor taskRunDescriptor)
    {
        Arguments.require.notNull(taskRunDescriptor);
        this.selectedTaskRuns = taskRunDescriptor == TaskRunDescriptor.NONE ? TaskRunDescriptorSelection.NONE : TaskRunDescriptorSelection.asSelection(taskRunDescriptor);
    }

    boolean isMissingSimulatedHistoricalVisible()
    {
        return missingSimulatedHistoricalVisible;
    }

    void setMissingSimulatedHistoricalVisible(boolean missingSimulatedHistoricalVisible)
    {
        this.missingSimulatedHistoricalVisible = missingSimulatedHistoricalVisible;
    }

    boolean isMissingSimulatedForecastVisible()
    {
        return missingSimulatedForecastVisible;
    }

    void setMissingSimulatedForecastVisible(boolean missingSimulatedForecastVisible)
    {
        this.missingSimulatedForecastVisible = missingSimulatedForecastVisible;
    }

    boolean isMissingExternalForecastVisible()
    {
        return missingExternalForecastVisible;
    }

    void setMissingExternalForecastVisible(boolean missingExternalForecastVisible)
    {
        this.missingExternalForecastVisible = missingExternalForecastVisible;
    }

    boolean isMissingSampleVisible()
    {
        return missingSampleVisible;
    }

    void setMissingSampleVisible(boolean missingSampleVisible)
    {
        this.missingSampleVisible = missingSampleVisible;
    }

    boolean isMissingRatingCurveVisible()
    {
        return missingRatingCurveVisible;
    }

    void setMissingRatingCurveVisible(boolean missingRatingCurveVisible)
    {
        this.missingRatingCurveVisible = missingRatingCurveVisible;
    }

    public void setTemporaryAlwaysVisible(boolean temporaryAlwaysVisible)
    {
        this.temporaryAlwaysVisible = temporaryAlwaysVisible;
    }

    public boolean isRemoveDuplicateTimeSeries()
    {
        return removeDuplicateTimeSeries;
    }

    public void setRemoveDuplicateTimeSeries(boolean removeDuplicateTimeSeries)
    {
        this.removeDuplicateTimeSeries = removeDuplicateTimeSeries;
    }

    public boolean isReduceEnsemblesWithoutRelativeViewPeriodToOneMember()
    {
        return reduceEnsemblesWithoutRelativeViewPeriodToOneMember;
    }

    public void setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(boolean reduceEnsemblesWithoutRelativeViewPeriodToOneMember)
    {
        this.reduceEnsemblesWithoutRelativeViewPeriodToOneMember = reduceEnsemblesWithoutRelativeViewPeriodToOneMember;
    }

    boolean isExtendIrregularTimeStepPeriod()
    {
        return extendIrregularTimeStepPeriod;
    }

    /**
     * Resets the view period cache, although this flag is read by the stored period methods.
     */
    void setExtendIrregularTimeStepPeriod(boolean extendirregularTimeStepPeriod)
    {
        this.extendIrregularTimeStepPeriod = extendirregularTimeStepPeriod;
        cachedViewPeriod = null;
    }

    boolean isShiftInvalidEndTimeToEarlierValidTime()
    {
        return shiftInvalidEndTimeToEarlierValidTime;
    }

    void setShiftInvalidEndTimeToEarlierValidTime(boolean shiftInvalidEndTimeToEarlierValidTime)
    {
        this.shiftInvalidEndTimeToEarlierValidTime = shiftInvalidEndTimeToEarlierValidTime;
        cachedViewPeriod = null;
    }

    public void setShiftInvalidStartTimeToLaterValidTime(boolean shiftInvalidStartTimeToLaterValidTime)
    {
        this.shiftInvalidStartTimeToLaterValidTime = shiftInvalidStartTimeToLaterValidTime;
        cachedViewPeriod = null;
    }

    int getForecastSearchCountPerSearchPeriod()
    {
        return forecastSearchCountPerSearchPeriod;
    }

    public void setIncludeHistoricalRuns(boolean includeHistoricalRuns)
    {
        this.includeHistoricalRuns = includeHistoricalRuns;
    }

    /**
     * Rejects negative counts. 0 leaves run searches uncapped.
     */
    void setForecastSearchCountPerSearchPeriod(int forecastSearchCountPerSearchPeriod)
    {
        Arguments.require.notNegative(forecastSearchCountPerSearchPeriod);
        this.forecastSearchCountPerSearchPeriod = forecastSearchCountPerSearchPeriod;
    }

    Period getFirstForecastSearchPeriod()
    {
        if (forecastSearchPeriods.length == 0)
            return Period.NEVER;
        else
            return forecastSearchPeriods[0];
    }

    /**
     * An empty argument is replaced by the shared empty array. A non-empty array is kept as given.
     */
    void setForecastSearchPeriods(Period... forecastSearchPeriods)
    {
        assert forecastSearchPeriods != null;
        this.forecastSearchPeriods = forecastSearchPeriods.length == 0 ? Period.clasz.emptyArray() : forecastSearchPeriods;
    }

    /**
     * The array is stored as given, while the getter returns a copy. Null switches the time zero
     * filter off.
     */
    void setSelectedForecastTimeZeros(long[] selectedForecastTimeZeros)
    {
        this.selectedForecastTimeZeros = selectedForecastTimeZeros;
    }

    int getMaxNrOfHeaders()
    {
        return maxNrOfHeaders;
    }

    void setMaxNrOfHeaders(int maxNrOfHeaders)
    {
        this.maxNrOfHeaders = maxNrOfHeaders;
    }

    /**
     * Returns a copy, so callers cannot change the stored selection through it.
     */
    public long[] getSelectedForecastTimeZeros()
    {
        return selectedForecastTimeZeros == null ? null : Clasz.longs.copyOfArray(selectedForecastTimeZeros);
    }

    /**
     * Stored as given. Null switches back to searching for forecast times.
     */
    void setSelectedExternalForecastTimes(long[] selectedExternalForecastTimes)
    {
        this.selectedExternalForecastTimes = selectedExternalForecastTimes;
    }

    public long[] getSelectedExternalForecastTimes()
    {
        return selectedExternalForecastTimes == null ? null : Clasz.longs.copyOfArray(selectedExternalForecastTimes);
    }

    boolean isLocalDatum()
    {
        return localDatum;
    }

    void setLocalDatum(boolean localDatum)
    {
        this.localDatum = localDatum;
    }

    public boolean isGlobalDatumPossibleWithoutHeight()
    {
        return globalDatumPossibleWithoutHeight;
    }

    public void setGlobalDatumPossibleWithoutHeight(boolean globalDatumPossibleWithoutHeight)
    {
        this.globalDatumPossibleWithoutHeight = globalDatumPossibleWithoutHeight;
    }

    Ensemble getDefaultEnsemble()
    {
        return defaultEnsemble;
    }

    /**
     * Affects only later calls. Visibility and relations of headers already built change only
     * through the refresh in createTimeSeriesHeaders.
     */
    void setGeometryAndRelationPeriod(Period geometryAndRelationPeriod)
    {
        this.geometryAndRelationPeriod = geometryAndRelationPeriod;
    }

    public void setExternalDataIntegrationMode(TimeSeriesView.ExternalDataDownloadMode externalDataIntegrationMode)
    {
        this.externalDataIntegrationMode = externalDataIntegrationMode;
    }

    void setDefaultEnsemble(Ensemble defaultEnsemble)
    {
        Arguments.require.notNull(defaultEnsemble);
        this.defaultEnsemble = defaultEnsemble;
    }

    Period getOverrulingViewPeriod()
    {
        return overrulingViewPeriod;
    }

    void setViewPeriodExtensionMillis(long viewPeriodExtensionMillis)
    {
        Arguments.require.notNegative(viewPeriodExtensionMillis);
        this.viewPeriodExtensionMillis = viewPeriodExtensionMillis;
        cachedViewPeriod = null;
    }

    /**
     * Clears the per-time-series function but leaves a per-filter function in place.
     */
    void setOverrulingViewPeriod(Period overrulingViewPeriod)
    {
        this.overrulingViewPeriod = overrulingViewPeriod;
        this.overrulingViewPeriodPerTimeSeries = null;
        cachedViewPeriod = null;
    }

    /**
     * Clears both the per-filter function and the plain overruling period.
     */
    void setOverrulingViewPeriodPerTimeSeries(TriFunction<TimeSeriesGroup, ModuleInstanceDescriptor, EnsembleMember, Period, Error> overrulingViewPeriodPerTimeSeries)
    {
        this.overrulingViewPeriodPerTimeSeries = overrulingViewPeriodPerTimeSeries;
        this.overrulingPeriodPerFilter = null;
        this.overrulingViewPeriod = null;
        cachedViewPeriod = null;
    }

    /**
     * Clears both the per-time-series function and the plain overruling period.
     */
    public void setOverrulingViewPeriodPerFilter(Function<Filter, Period> overrulingViewPeriodPerFilter)
    {
        this.overrulingPeriodPerFilter = overrulingViewPeriodPerFilter;
        overrulingViewPeriodPerTimeSeries = null;
        overrulingViewPeriod = null;
        cachedViewPeriod = null;
    }

    boolean isOverruleViewPeriodAlways()
    {
        return overruleViewPeriodAlways;
    }

    void setOverruleViewPeriodAlways(boolean overruleViewPeriodAlways)
    {
        this.overruleViewPeriodAlways = overruleViewPeriodAlways;
        cachedViewPeriod = null;
    }

    public void setTruncateViewPeriodToVisibilityPeriod(boolean truncateViewPeriodToVisibilityPeriod)
    {
        this.truncateViewPeriodToVisibilityPeriod = truncateViewPeriodToVisibilityPeriod;
    }

    boolean isUseOverrulingPeriodForMissingPeriod()
    {
        return useOverrulingPeriodForMissingPeriod;
    }

    void setUseOverrulingPeriodForMissingPeriod(boolean useOverrulingPeriodForMissingPeriod)
    {
        this.useOverrulingPeriodForMissingPeriod = useOverrulingPeriodForMissingPeriod;
        cachedViewPeriod = null;
    }

    void setTaskRunSelection(TaskRunDescriptorSelection selectedTaskRuns)
    {
        Arguments.require.notNull(selectedTaskRuns);
        this.selectedTaskRuns = selectedTaskRuns;
    }

    /**
     * Builds headers directly, without privateCreateTimeSeriesHeader, for each group, module
     * instance and member key that has a local modification period. Modifier groups, unknown
     * locations and unknown module instance ids are skipped. Simulated series get one header per
     * run dispatched in the flags period, and every header uses the first external forecast time
     * found. Forecast types see all time; other types use the mapped period as both view and
     * stored period.
     */
    void createTimeSeriesHeadersForLocalModificationPeriod(FewsTimeSeriesHeaders timeSeriesHeaders, Period timeSeriesFlagsPeriodPeriod, Map<TripleKey<TimeSeriesGroup, String, EnsembleMember>, Period> localModificationPeriodPerTimeSeriesKeys) throws DataStoreException
    {
        timeSeriesHeaders.ensureCapacity(timeSeriesHeaders.size() + localModificationPeriodPerTimeSeriesKeys.size());

        // A local variable that hides the field, so the field stays unchanged by this method.
        TimeSeriesSet lastTimeSeriesSet = null;
        UniqueList contextualDuplicates = new UniqueList();
        for (Map.Entry<TripleKey<TimeSeriesGroup, String, EnsembleMember>, Period> entry : localModificationPeriodPerTimeSeriesKeys.entrySet())
        {
            TripleKey<TimeSeriesGroup, String, EnsembleMember> timeSeriesKeys = entry.getKey();
            TimeSeriesGroup timeSeriesGroup = timeSeriesKeys.getKey0();
            if (timeSeriesGroup.isModifier())
                continue;
            assert timeSeriesGroup.isSingular();
            Location location = regionConfig.getLocations().getByPersistentId(timeSeriesGroup.getLocationId());
            if (location == null)
                continue;
            final String moduleInstanceId = timeSeriesKeys.getKey1();
            // A null id means no module instance. An unknown id makes the lookup return null, and
            // the key is skipped.
            ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceId == null ? ModuleInstanceDescriptor.NONE : regionConfig.getModuleInstanceDescriptors().getByPersistentId(moduleInstanceId);
            if (moduleInstanceDescriptor == null)
                continue;
            EnsembleMember ensembleMember = timeSeriesKeys.getKey2();
            TimeSeriesSet timeSeriesSet = TimeSeriesViewUtils.getEveryLocationTimeSeriesSet(contextualDuplicates, lastTimeSeriesSet, regionConfig, timeSeriesGroup, moduleInstanceId, RelativePeriod.NEVER, location, LocationRelation.NONE, false, timeSeriesSetBuilder);
            if (timeSeriesSet == null)
                continue;
            if (timeSeriesSet.isScalarOrSample())
                lastTimeSeriesSet = timeSeriesSet;
            final RatingCurveParameters ratingCurveParameters = timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE ? regionConfig.getParameters().getRatingCurveParameters() : RatingCurveParameters.NONE;
            final Parameter chainageParameter = timeSeriesSet.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE ? regionConfig.getParameters().getChainageParameter() : Parameter.NONE;
            // The same rule as isDisplayUnitConversionAvailable, written out against the parameter
            // group's conversion.
            boolean displayUnitsUsedNew = displayUnitsUsed && (timeSeriesSet.getParameter().getGroup().getDisplayUnitConversion() != null || timeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE);
            boolean missingVisible = timeSeriesSet.getTimeSeriesType().isForecast() ? missingSimulatedForecastVisible : missingSimulatedHistoricalVisible;
            ModuleRunDescriptor[] moduleRunDescriptors = timeSeriesSet.getTimeSeriesType().isSimulated() ? getMultipleModuleRunDescriptorsForLocalModificationPeriod(moduleInstanceDescriptor, ensembleMember.asList(), missingVisible, timeSeriesFlagsPeriodPeriod) : UNKNOWN_MODULE_RUN_DESCRIPTOR;

            int singularVersion = timeSeriesGroups.getSingularVersion();
            TimeSeriesGroup resolvedTimeSeriesGroup = TimeSeriesViewUtils.resolveTimeSeriesGroups(timeSeriesSet, location, ensembleMember != EnsembleMember.MAIN, timeSeriesGroups, timeSeriesGroupFilter);

            LongArrayList externalForecastTimes = new LongArrayList();
            getExternalForecastTimes(timeSeriesSet, resolvedTimeSeriesGroup, moduleInstanceDescriptor, ensembleMember, location, externalForecastTimes, new LongArrayList());
            long[] externalForecastTimesArray = externalForecastTimes.toArray();
            // An empty list means missing forecasts are hidden and none was found.
            if (externalForecastTimesArray.length == 0)
                continue;

            Period overruledViewPeriod = entry.getValue();
            Period viewPeriod = timeSeriesGroup.getTimeSeriesType().isForecast() ? Period.ANY_TIME : overruledViewPeriod;

            assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE;
            for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors)
            {
                SystemActivityDescriptor systemActivityDescriptor = SystemActivityDescriptor.NONE;
                // Irregular and cycle periods are NEVER, and no system activity or simulated
                // historical run is attached.
                FewsTimeSeriesHeader timeSeriesHeader = new FewsTimeSeriesHeader(timeSeriesSet, ratingCurveParameters, chainageParameter, location, location, moduleInstanceDescriptor, externalForecastTimesArray[0], systemActivityDescriptor, moduleRunDescriptor, ModuleRunDescriptor.NONE, ensembleMember, viewPeriod, viewPeriod, Period.NEVER, Period.NEVER, displayUnitsUsedNew, localDatum, systemTime);
                timeSeriesHeader.setResolvedTimeSeriesGroup(singularVersion, resolvedTimeSeriesGroup);
                timeSeriesHeaders.add(timeSeriesHeader);
                if (timeSeriesHeaders.size() >= maxNrOfHeaders)
                    return;
            }
        }
    }

    /**
     * Builds one header per stored key of the sample, viewing only the sample's instant. Keys for
     * which no set or no original location can be found are skipped. Each header uses the first
     * original location and the first module instance of the set, with the main member and no run
     * or forecast time.
     */
    void createTimeSeriesHeaders(Sample sample, FewsTimeSeriesHeaders headers)
    {
        if (sample == Sample.NONE)
            return;
        keys.clear();
        blobs.findSampleTimeSeriesKeys(sample, keys);
        headers.ensureCapacity(headers.size() + keys.size());
        // A zero-length period at the sample time serves as both view and stored period.
        Period viewPeriod = new Period(sample.getTime(), sample.getTime());
        for (int i = 0, c = keys.size(); i < c; i++)
        {

            TimeSeriesGroup sampleTimeSeriesGroup = keys.getTimeSeriesGroup(i);
            assert sampleTimeSeriesGroup.isSingular();
            assert sampleTimeSeriesGroup.getLocationId() == sample.getLocationId();
            // The set is built with index 0 and a zero-to-zero relative view period.
            TimeSeriesSet sampleTimeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(sampleTimeSeriesGroup, keys.getModuleInstanceId(i), 0, regionConfig, RelativePeriod.ZERO_TO_ZERO, false, false, timeSeriesSetBuilder);
            if (sampleTimeSeriesSet == null)
                continue;
            Locations originalLocations = sampleTimeSeriesSet.getOriginalLocations(geometryAndRelationPeriod);
            if (originalLocations.isEmpty())
                continue;
            Location location = originalLocations.get(0);
            boolean displayUnitsUsedNew = displayUnitsUsed && (sampleTimeSeriesSet.getParameter().getGroup().getDisplayUnitConversion() != null || sampleTimeSeriesSet.getValueType() == TimeSeriesValueType.RATING_CURVE);
            SystemActivityDescriptor systemActivityDescriptor = SystemActivityDescriptor.NONE;
            // Unlike privateCreateTimeSeriesHeader, this passes the rating curve and chainage
            // parameters for every value type.
            headers.add(new FewsTimeSeriesHeader(sampleTimeSeriesSet, regionConfig.getParameters().getRatingCurveParameters(), regionConfig.getParameters().getChainageParameter(), location, location, sampleTimeSeriesSet.getModuleInstanceDescriptors().get(0), Long.MIN_VALUE, systemActivityDescriptor, ModuleRunDescriptor.NONE, ModuleRunDescriptor.NONE, EnsembleMember.MAIN, viewPeriod, viewPeriod, Period.NEVER, Period.NEVER, displayUnitsUsedNew, localDatum, systemTime));

            if (headers.size() >= maxNrOfHeaders)
                return;
        }
    }

    /**
     * Returns the builder shared by all sets this factory creates.
     */
    public TimeSeriesSet.Builder getTimeSeriesSetBuilder()
    {
        return timeSeriesSetBuilder;
    }
}

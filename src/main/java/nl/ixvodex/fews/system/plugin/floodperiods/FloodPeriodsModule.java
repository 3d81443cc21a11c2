/*
 * Turns threshold crossings in configured time series into provisional flood periods per area,
 * where a location's area comes from a text location attribute. run reads the module config,
 * inspects observed and then forecast crossings, and then writes the results. Two kinds of
 * crossing are handled: threshold value sets evaluated on the series values, and imported
 * crossings read from a per-time-step property. Each crossing goes through track, which keeps one
 * builder per area and widens its period, or, for the public most-severe queries, one builder per
 * location that keeps the most severe level threshold. The per-run settings, the builders and the
 * area bookkeeping sets live in instance fields that every entry point overwrites.
 */
package nl.ixvodex.fews.system.plugin.floodperiods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import nl.ixvodex.fews.castor.FloodPeriodThresholdCrossingsComplexType;
import nl.ixvodex.fews.castor.FloodPeriodsModuleComplexType;
import nl.ixvodex.fews.castor.ImportedThresholdCrossingsComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ThresholdPropertyComplexType;
import nl.ixvodex.fews.castor.ThresholdPropertyValueMapComplexType;
import nl.ixvodex.fews.castor.ThresholdValuesSetsCrossingsComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetsGroup;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.LevelThreshold;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.FloodPeriod;
import nl.ixvodex.fews.system.data.runs.FloodPeriods;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdInspector;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FloodPeriodsModule implements WorkflowPlugin {
    private static final Logger log = LogManager.getLogger();

    private DataStore dataStore = null;
    private TaskRunDescriptor taskRunDescriptor = null;
    private RegionConfig regionConfig = null;
    /**
     * Threshold group of the crossings element being inspected; null lets every threshold of a
     * value set through the inspector filter.
     */
    private ThresholdGroup thresholdGroup = null;
    private TimeSeriesView timeSeriesView = null;
    private FloodPeriods floodPeriods = null;
    /**
     * Reference time for reading location attributes; init replaces it with the view's system
     * time.
     */
    private long time0 = 0;
    private AttributeDef areaAttributeDef = null;
    private long initialPeriodLength = 0;
    private long maximumExtensionLength = 0;
    private boolean skipLocationsWithoutAreaId = false;
    private boolean skipEventsInClosedPeriods = false;
    private boolean findMostSevereThresholds = false;
    /**
     * Returns the builder that a crossing for an (area id, location) pair should update; run keys
     * builders by area, and the most-severe queries key them by location.
     */
    private BiFunction<Box<String, Location>, Long, FloodPeriod.Builder> builderFactory = null;
    /**
     * Builders made by run, keyed by area id; writeFloodPeriods walks this map.
     */
    private final Map<String, FloodPeriod.Builder> floodPeriodBuilders = new HashMap<>();
    /**
     * Areas whose builder is brand new because no provisional period was close enough to extend.
     */
    private final Set<String> newAreas = new HashSet<>();
    /**
     * Every area that produced a crossing, including ones skipped for an approved period; used
     * only for the closing log.
     */
    private final Set<String> eventAreas = new HashSet<>();
    /**
     * Areas whose builder period or event fields were actually changed by track.
     */
    private final Set<String> editedAreas = new HashSet<>();
    /**
     * Areas whose most recent edit came from a forecast series; observed series are inspected
     * first, so a later forecast edit wins.
     */
    private final Set<String> lastEditWasForecastAreas = new HashSet<>();
    /**
     * Reused scratch list, cleared for each series header before the inspectors are created.
     */
    private final List<ThresholdInspector> inspectors = new ArrayList<>();
    private String newFloodPeriodLogEventCode = null;
    /**
     * Areas allowed through; run accepts all of them and the most-severe queries accept one.
     */
    private Predicate<String, Error> areaFilter = null;
    private ConfigFile moduleConfigFile = ConfigFile.NONE;

    @Override
    public void run(
            final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final Ensemble ensemble)
            throws Exception {
        log.info("Flood period module started");
        // The config is looked up before the fields are set, but the null check comes after them,
        // so dataStore and taskRunDescriptor are stored even when the run then fails.
        final ConfigFile configFile = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        if (configFile == null)
            throw new Exception("No configuration found for " + moduleInstanceDescriptor);
        // Must be set before init and initForecastSearchPeriod, because both parse time spans and
        // report errors against this file.
        moduleConfigFile = configFile;
        FloodPeriodsModuleComplexType module = configFile.unmarshal(FloodPeriodsModuleComplexType.class, taskRunDescriptor);

        timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        timeSeriesView.setThresholdsVisible(true);
        // The forecast search period below is anchored to this task run time0, because init runs
        // after it and replaces time0 with the view's system time.
        time0 = taskRunDescriptor.getTime0();
        newFloodPeriodLogEventCode = module.getNewFloodPeriodLogEventCode();
        regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        // Keyed on the area id, so only the first event time of an area picks the window that
        // newBuilder searches for an existing provisional period; later crossings reuse that
        // builder.
        builderFactory = (areaLocation, eventTime) ->
                    floodPeriodBuilders
                            .computeIfAbsent(areaLocation.getObject0(), a -> newBuilder(areaLocation.getObject0(), eventTime));
        areaFilter = a -> true;
        // A normal run ignores crossings whose start falls in an approved period and tracks the
        // earliest crossing rather than the most severe.
        skipEventsInClosedPeriods = true;
        findMostSevereThresholds = false;
        initForecastSearchPeriod(module.getForecastSearchPeriod());
        init(module);
        // Observed before forecasted matters: track records whether the last edit of an area came
        // from a forecast.
        inspect(module.getObserved());
        inspect(module.getForecasted());
        writeFloodPeriods();
    }

    public Map<Location, FloodPeriod.Builder> getMostSevereObservedThresholdsPerLocation(
            final DataStore dataStore,
            final TimeSeriesView timeSeriesView,
            final String areaId,
            final ConfigFile configFile)
            throws Exception {
        // Fails fast on null arguments; the area id is later compared with equals and so must not
        // be null.
        Arguments.require
                .notNull(dataStore)
                .notNull(timeSeriesView)
                .notNull(areaId)
                .notNull(configFile);
        FloodPeriodsModuleComplexType module = configFile.unmarshal(FloodPeriodsModuleComplexType.class);
        // Only observed crossings are searched; the result maps each location of the area to a
        // builder holding its most severe level threshold.
        return getMostSevereThresholds(dataStore, timeSeriesView, areaId, module, module.getObserved());
    }

    public Map<Location, FloodPeriod.Builder> getMostSevereForecastThresholdsPerLocation(
            final DataStore dataStore,
            final TimeSeriesView timeSeriesView,
            final String areaId,
            final ConfigFile configFile)
            throws Exception {
        Arguments.require
                .notNull(dataStore)
                .notNull(timeSeriesView)
                .notNull(areaId)
                .notNull(configFile);
        FloodPeriodsModuleComplexType module = configFile.unmarshal(FloodPeriodsModuleComplexType.class);
        // Same as the observed query, but over the forecast crossings section.
        return getMostSevereThresholds(dataStore, timeSeriesView, areaId, module, module.getForecasted());
    }

    /**
     * Lists the series the module would read: the sets of both crossing sections, narrowed by the
     * region parameters and the optional location filter.
     */
    public TimeSeriesSets getTimeSeriesSets(
            final RegionConfig regionConfig, final Locations filter, final ConfigFile configFile)
            throws Exception {
        Arguments.require
                .notNull(regionConfig)
                .notNull(configFile);

        // Stored in fields because later lookups and error messages read regionConfig and
        // moduleConfigFile from the instance.
        this.regionConfig = regionConfig;
        moduleConfigFile = configFile;
        FloodPeriodsModuleComplexType module = configFile.unmarshal(FloodPeriodsModuleComplexType.class);
        List<TimeSeriesSets> list = new ArrayList<>();
        createTimeSeriesSets(module.getObserved(), regionConfig, configFile, list);
        createTimeSeriesSets(module.getForecasted(), regionConfig, configFile, list);
        TimeSeriesSets timeSeriesSets =
                new TimeSeriesSets(list.toArray(new TimeSeriesSets[list.size()])).createSubSets(regionConfig.getParameters(), filter);
        return timeSeriesSets;
    }

    public static void createTimeSeriesSets(
            final FloodPeriodThresholdCrossingsComplexType crossingsComplexType,
            final RegionConfig regionConfig,
            final ConfigFile configFile,
            final List<TimeSeriesSets> list)
            throws Exception {
        // A missing observed or forecast section adds nothing.
        if (crossingsComplexType == null)
            return;
        for (int i = 0, n = crossingsComplexType.getThresholdValuesSetsCrossingsCount(); i < n; i++) {
            ThresholdValuesSetsCrossingsComplexType crossings = crossingsComplexType.getThresholdValuesSetsCrossings(i);
            // Each crossings element becomes its own TimeSeriesSets, always built in GMT here,
            // unlike getTimeSeriesSets which uses the workflow time zone in a run.
            TimeSeriesSets timeSeriesSets = new TimeSeriesSets(
                    TimeSeriesSet.createFromCastor(
                            crossings.getTimeSeriesSetsGroup().getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT, configFile));
            list.add(timeSeriesSets);
        }
        for (int i = 0, n = crossingsComplexType.getImportedThresholdCrossingsCount(); i < n; i++) {
            ImportedThresholdCrossingsComplexType crossings = crossingsComplexType.getImportedThresholdCrossings(i);
            TimeSeriesSets timeSeriesSets = new TimeSeriesSets(
                    TimeSeriesSet.createFromCastor(
                            crossings.getTimeSeriesSetsGroup().getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT, configFile));
            list.add(timeSeriesSets);
        }
    }

    /**
     * Reuses the run machinery with no task run: TaskRunDescriptor.NONE makes series creation use
     * GMT, and attribute lookups are made with NONE. All state goes into this instance's fields.
     */
    private Map<Location, FloodPeriod.Builder> getMostSevereThresholds(
            final DataStore dataStore,
            final TimeSeriesView timeSeriesView,
            final String areaId,
            final FloodPeriodsModuleComplexType module,
            final FloodPeriodThresholdCrossingsComplexType crossings)
            throws Exception {
        this.dataStore = dataStore;
        this.timeSeriesView = timeSeriesView;
        taskRunDescriptor = TaskRunDescriptor.NONE;
        regionConfig = timeSeriesView.getRegionConfig();
        timeSeriesView.setThresholdsVisible(true);
        init(module);
        Map<Location, FloodPeriod.Builder> map = new HashMap<>();
        // Keyed on the location, so each location of the area gets its own fresh builder and no
        // existing period is looked up or edited.
        builderFactory = (areaLocation, eventTime) -> map
                .computeIfAbsent(areaLocation.getObject1(), l -> floodPeriods.newBuilder(SystemActivityDescriptor.NONE));
        areaFilter = a -> a.equals(areaId);
        skipEventsInClosedPeriods = false;
        // Approved periods are not skipped here, and track keeps the most severe threshold instead
        // of extending to the earliest crossing.
        findMostSevereThresholds = true;
        inspect(crossings);
        return map;
    }

    /**
     * Reads settings shared by run and the queries; dataStore, timeSeriesView, regionConfig and
     * moduleConfigFile must already be set.
     */
    private void init(FloodPeriodsModuleComplexType module) throws Exception {
        time0 = timeSeriesView.getSystemTime();
        areaAttributeDef = getAttributeDef(module.getAreaLocationAttributeId());
        skipLocationsWithoutAreaId = module.getSkipLocationsWithoutAreaId();
        newFloodPeriodLogEventCode = module.getNewFloodPeriodLogEventCode();
        skipLocationsWithoutAreaId = module.getSkipLocationsWithoutAreaId();
        initialPeriodLength = CastorUtils.createTimeSpanFromCastor(module.getPeriodInitialLength(), moduleConfigFile);
        // The extension length is the maximum in milliseconds of a calendar span; newBuilder uses
        // it as a window on both sides of an event.
        maximumExtensionLength = CastorUtils.getMaximumMillisCastorCalendarTimeSpan(
                module.getMaximumPeriodExtensionLength(), moduleConfigFile);
        floodPeriods = dataStore.getRuns().getFloodPeriods();
    }

    private void initForecastSearchPeriod(RelativePeriodComplexType searchPeriod) throws Exception {
        // Without a search period the view keeps its default forecast search; with one, every
        // forecast in that window is searched, as the count is set to Integer.MAX_VALUE.
        if (searchPeriod != null) {
            timeSeriesView.setForecastSearchPeriods(
                    new Period[] {
                            CastorUtils.createRelativePeriodFromCastor(searchPeriod, "forecastSearchPeriod", moduleConfigFile).toPeriod(time0)
                    });
            timeSeriesView.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
        }
    }

    /**
     * A null section is ignored; value-set crossings are handled before imported ones.
     */
    private void inspect(FloodPeriodThresholdCrossingsComplexType module) throws Exception {
        if (module == null)
            return;
        for (int i = 0, n = module.getThresholdValuesSetsCrossingsCount(); i < n; i++)
            inspectThresholdValueSets(module.getThresholdValuesSetsCrossings(i));
        for (int i = 0, n = module.getImportedThresholdCrossingsCount(); i < n; i++)
            inspectImportedThresholds(module.getImportedThresholdCrossings(i));
    }

    private void inspectThresholdValueSets(ThresholdValuesSetsCrossingsComplexType crossings) throws Exception {
        ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
        // A configured group id that cannot be found stops the run with a config error; no id
        // means all thresholds count.
        thresholdGroup = crossings.getThresholdGroupId() == null
                ? null
                : ObjectUtils.requireNonNull(
                        thresholdGroups.get(crossings.getThresholdGroupId()),
                        moduleConfigFile.message("Specified threshold group id %s not found", crossings.getThresholdGroupId()));
        TimeSeriesSets timeSeriesSets = getTimeSeriesSets(crossings.getTimeSeriesSetsGroup(), areaAttributeDef);
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets.get(i));
            for (int j = 0, p = headers.size(); j < p; j++)
                inspectThresholdValueSets(headers.get(j), areaAttributeDef);
        }
    }

    /**
     * A header is skipped when it has no threshold value set, its location has no area id, the
     * area filter rejects it, or the series read is empty.
     */
    private void inspectThresholdValueSets(FewsTimeSeriesHeader header, AttributeDef areaAttributeDef) throws Exception {
        ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
        if (thresholdValueSet == null)
            return;

        String areaId = header.getLocation().getAttributes(time0).getText(taskRunDescriptor, areaAttributeDef);
        if (areaId == null)
            return;

        if (!areaFilter.test(areaId))
            return;

        TimeSeriesArray timeSeries = timeSeriesView.read(header);
        if (timeSeries.isEmpty())
            return;

        inspectors.clear();
        // Reads the thresholdGroup field, so it relies on the enclosing crossings element having
        // set it first.
        Predicate<Threshold, Error> filter = t -> thresholdGroup == null || thresholdGroup.getLevelThreshold(t.getId()) != null;

        ThresholdTimeSeriesUtils.createInspectors(regionConfig.getThresholdGroups(), thresholdValueSet, filter, inspectors);
        for (int i = 0, n = inspectors.size(); i < n; i++)
            inspect(inspectors.get(i), timeSeries, areaId);
    }

    /**
     * Clears the inspector before each use, since it is reused for one series per call and would
     * otherwise keep earlier crossings.
     */
    private void inspect(ThresholdInspector inspector, TimeSeriesArray timeSeries, String areaId) throws Exception {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
        ThresholdValueSet thresholdValueSet = header.getThresholdValueSet();
        inspector.clear();
        inspector.inspect(header, thresholdValueSet, timeSeries, null, Period.ANY_TIME, false);
        Threshold threshold =
                findMostSevereThresholds ? inspector.getMostSevereCrossingThreshold() : inspector.getEarliestCrossingThreshold();
        if (threshold == null)
            return;
        if (log.isInfoEnabled())
            log.info("Most severe threshold value set crossing for "
                    + header.getTimeSeriesType()
                    + " and location "
                    + timeSeries.getHeader().getLocationId()
                    + " in area "
                    + areaId
                    + " for period "
                    + timeSeries.getPeriod()
                    + " is  "
                    + inspector.getMostSevereCrossingThreshold().getId());
        // Most-severe mode tracks the single instant of the most severe crossing; run mode tracks
        // the span from the earliest to the latest crossing, for example 02:00 to 09:00.
        if (findMostSevereThresholds)
            track(areaId, header, threshold, Period.create(inspector.getMostSevereCrossingTime()));
        else
            track(
                    areaId,
                    header,
                    threshold,
                    Period.create(
                            inspector.getEarliestThresholdCrossingTime(), inspector.getLatestThresholdCrossingTime()));
    }

    private void track(String areaId, FewsTimeSeriesHeader header, Threshold threshold, Period period) {
        // Long.MIN_VALUE marks a series with no forecast time, which is an observed series.
        long forecastTime = header.getForecastTime();
        if (forecastTime != Long.MIN_VALUE)
            period = Period.create(forecastTime, Math.max(forecastTime, period.getEndTime()));
        // Recorded before the approved-period check, so writeFloodPeriods can log areas where
        // every event was skipped.
        eventAreas.add(areaId);
        if (skipEventsInClosedPeriods && dataStore.getRuns().getFloodPeriods().getApproved(areaId, period.getStartTime()) != null) {
            if (log.isDebugEnabled())
                log.debug(
                        "Threshold " +
                                threshold +
                                " for parameter " +
                                header.getParameter() +
                                " and location " +
                                header.getLocation() +
                                " with period start time " +
                                DateUtils.toString(period.getStartTime()) +
                                " skipped because a approved period already exists");
            return;
        }

        if (log.isDebugEnabled())
            log.debug("Threshold found " + threshold + " for parameter " + header.getParameter() + " and location " + header.getLocation() +
                    " with period start time " + DateUtils.toString(period.getStartTime()));

        // Depending on the mode, this may create a builder (and in run mode look up a provisional
        // period to edit) or return the one already held for the area or location.
        FloodPeriod.Builder builder = builderFactory.apply(new Box<>(areaId, header.getLocation()), period.getStartTime());
        Threshold eventThreshold = builder.getEventThreshold();
        // Nothing changes when the builder already covers the period, unless in most-severe mode
        // the new threshold is at least as severe as the stored one.
        if (builder.getPeriod().contains(period) &&
                (!findMostSevereThresholds || existingMoreSevere(eventThreshold, threshold)))
            return;

        editedAreas.add(areaId);
        // The latest edit decides whether the new-period log says the location has a new forecast.
        if (forecastTime == Long.MIN_VALUE)
            lastEditWasForecastAreas.remove(areaId);
        else
            lastEditWasForecastAreas.add(areaId);

        // The period only grows: joining adds the new crossing span and never shrinks what is
        // already there.
        builder.setPeriod(builder.getPeriod().join(period));
        // When the stored threshold is strictly more severe, only the period was widened and the
        // event fields are kept.
        if (findMostSevereThresholds && existingMoreSevere(eventThreshold, threshold))
            return;
        // Otherwise the event fields describe this crossing, so in run mode the last crossing that
        // changes the builder sets the event time, location and threshold.
        builder
                .setAreaId(areaId)
                .setEventTime(period.getStartTime())
                .setEventLocation(header.getLocation())
                .setEventParameter(header.getParameter())
                .setEventThreshold(threshold)
                .setSynchLevel(1);
    }

    /**
     * True only when the existing threshold is a level threshold and the new one is either not a
     * level threshold (null included) or has a lower up-warning severity. With existing severity
     * 3, a new severity 2 gives true, but a new 3 or 4 gives false, so equal severity lets the
     * newer crossing replace it.
     */
    private static boolean existingMoreSevere(Threshold existing, Threshold threshold) {
        return existing instanceof LevelThreshold &&
                (!(threshold instanceof LevelThreshold) ||
                        ((LevelThreshold)existing).getUpWarningLevel().getSeverity()
                                > ((LevelThreshold)threshold).getUpWarningLevel().getSeverity());

    }

    /**
     * Looks for provisional periods of the area within maximumExtensionLength of the event; with a
     * two-day length and an event on day 10 the window is day 8 to day 12.
     */
    private FloodPeriod.Builder newBuilder(String areaId, long eventTime) {
        FloodPeriods floodPeriods = dataStore.getRuns().getFloodPeriods();
        FloodPeriod[] existing =
                floodPeriods.getAll(period -> period.isProvisional(),
                        Period.create(eventTime - maximumExtensionLength, eventTime + maximumExtensionLength),
                        areaId);
        if (existing.length > 0) {
            // When several qualify, the one ending latest is chosen and opened for editing instead
            // of creating a new period.
            FloodPeriod best = ObjectArrayUtils.getBest(existing, (r, b) -> b.getPeriod().getEndTime() > r.getPeriod().getEndTime());
            return floodPeriods.newEditor(best);
        }
        // No provisional period nearby, so a new builder is made and the area is marked so
        // writeFloodPeriods applies the initial length.
        newAreas.add(areaId);
        return floodPeriods.newBuilder(taskRunDescriptor.getSystemActivityDescriptor());
    }

    /**
     * Imported crossings carry no values to test: each time step names its threshold through a
     * property, which the configured map turns into a level threshold.
     */
    private void inspectImportedThresholds(ImportedThresholdCrossingsComplexType module) throws Exception {
        final ThresholdPropertyComplexType config = module.getTimeSeriesProperty();
        String propertyKey = config.getKey();
        final Map<String, Threshold> thresholdMap = createThresholdMap(config);
        TimeSeriesSets timeSeriesSets = getTimeSeriesSets(module.getTimeSeriesSetsGroup(), areaAttributeDef);
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++) {
            FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets.get(i));
            for (int j = 0, p = headers.size(); j < p; j++)
                inspectImportedThresholds(headers.get(j), propertyKey, areaAttributeDef, thresholdMap);
        }
    }

    private Map<String, Threshold> createThresholdMap(final ThresholdPropertyComplexType complexType)
            throws Exception {
        // Maps a property value to a threshold; each value may appear once, and a repeat is
        // reported as a config error.
        final Map<String, Threshold> thresholdMap = new HashMap<>();
        for (int i = 0, n = complexType.getMapCount(); i < n; i++) {
            final ThresholdPropertyValueMapComplexType map = complexType.getMap(i);
            try {
                CollectionUtils.extend(thresholdMap, map.getValue(), getThreshold(map.getThresholdId()));
            } catch (DuplicateException e) {
                throw moduleConfigFile.error("Specify every value only one %s", map.getValue());
            }
        }
        return thresholdMap;
    }

    private Threshold getThreshold(final String id) throws Exception {
        // Only level thresholds are found; an id that matches none stops the run with a config
        // error.
        return ObjectUtils.requireNonNull(
                regionConfig.getThresholdGroups().getThreshold(id, ThresholdEvent.ThresholdType.LEVEL_THRESHOLD),
                moduleConfigFile.message("Threshold with id %s not found", id));
    }

    private void inspectImportedThresholds(
            FewsTimeSeriesHeader header,
            String propertyKey,
            AttributeDef areaAttributeDef,
            Map<String, Threshold> thresholdMap)
            throws Exception {
        String areaId = header.getLocation().getAttributes(time0).getText(taskRunDescriptor, areaAttributeDef);
        if (areaId == null)
            return;
        if (!areaFilter.test(areaId))
            return;

        TimeSeriesArray timeSeries = timeSeriesView.read(header);
        // A series without any properties has nothing to read and is skipped.
        if (!timeSeries.containsProperties())
            return;

        // Each time step is tracked as a single-instant period at its own time, so a series with
        // events at 01:00 and 05:00 feeds two separate track calls.
        for (int i = 0, n = timeSeries.size(); i < n; i++) {
            long eventTime = timeSeries.getTime(i);
            Properties properties = timeSeries.getProperties(i);
            int iKey = properties.indexOf(propertyKey);
            // A step without the property is still tracked with a null threshold, so it widens the
            // period without naming a threshold.
            if (iKey == -1) {
                if (log.isInfoEnabled())
                    log.info("Threshold property not found for " + propertyKey + " and " + header.getTimeSeriesType() +
                            " and location " + timeSeries.getHeader().getLocationId() + " in area " + areaId +
                            " for event time " + DateUtils.toString(eventTime));
                track(areaId, header, null, Period.create(eventTime));
                continue;
            }
            String thresholdKey = properties.getString(iKey);
            Threshold threshold = thresholdMap.get(thresholdKey);
            // A property value missing from the map is tracked the same way, with a null
            // threshold.
            if (threshold == null) {
                if (log.isInfoEnabled())
                    log.info("No threshold defined for " + propertyKey + "=" + thresholdKey + " and " + header.getTimeSeriesType() +
                            " and location " + timeSeries.getHeader().getLocationId() + " in area " + areaId +
                            " for event time " + DateUtils.toString(eventTime));
                track(areaId, header, null, Period.create(eventTime));
                continue;
            }
            if (log.isInfoEnabled())
                log.info("Threshold found for property " + propertyKey + "=" + thresholdKey + " and " + header.getTimeSeriesType() +
                        " and location " + timeSeries.getHeader().getLocationId() + " in area " + areaId +
                        " for period " + timeSeries.getPeriod() + " is  " + threshold.getId());
            track(areaId, header, threshold, Period.create(eventTime));
        }
    }

    private TimeSeriesSets getTimeSeriesSets(final TimeSeriesSetsGroup group, final AttributeDef areaAttributeDef)
            throws Exception {
        // Without a task run, for the queries, the sets are built in GMT; in a run they use the
        // workflow's time step time zone.
        TimeSeriesSets timeSeriesSets = new TimeSeriesSets(
                taskRunDescriptor == TaskRunDescriptor.NONE
                        ? TimeSeriesSet.createFromCastor(group.getTimeSeriesSet(), regionConfig, TimeZoneUtils.GMT, moduleConfigFile)
                        : TimeSeriesSet.createFromCastor(group.getTimeSeriesSet(), regionConfig, taskRunDescriptor.getWorkflowDescriptor().getTimeStepTimeZone(), moduleConfigFile));

        // When locations without an area id may be skipped, they are dropped later at header
        // level; otherwise every location must have one or the run fails.
        if (skipLocationsWithoutAreaId)
            return timeSeriesSets;

        checkAreaIds(timeSeriesSets.getLocations(time0), areaAttributeDef);
        return timeSeriesSets;
    }

    /**
     * The area attribute must exist and be a text attribute, or configuration errors are raised.
     */
    private AttributeDef getAttributeDef(String areaAttributeId)
            throws Exception {
        AttributeDef definition =
                ObjectUtils.requireNonNull(
                        regionConfig.getAttributeDefs().get(areaAttributeId),
                        moduleConfigFile.message("Specified location attribute id %s not found", areaAttributeId));
        if (definition.getType() != AttributeDef.Type.TEXT)
            throw moduleConfigFile.error("Specified location attribute id %s  is not a text attribute but %s", areaAttributeId, definition.getType());
        // flag 1 marks an attribute defined for locations
        if (!definition.hasFlag(1))
            throw moduleConfigFile.error("Specified location attribute id %s  is not specified for locations but for parameters/qualifiers %s", areaAttributeId, definition.getType());
        return definition;
    }

    /**
     * Goes through the builders made by run, builds each one and logs whether it is a new period,
     * an edited existing one, or an unchanged one that already covered all its events.
     */
    private void writeFloodPeriods() throws DataStoreException {
        FloodPeriods floodPeriods = dataStore.getRuns().getFloodPeriods();
        for (FloodPeriod.Builder floodPeriodBuilder : floodPeriodBuilders.values()) {
            String areaId = floodPeriodBuilder.getAreaId();
            long time = floodPeriodBuilder.getPeriod().getStartTime();

            if (newAreas.contains(areaId)) {
                // A new period lasts at least the initial length: starting at 06:00 with 24 hours
                // and crossings until 09:00, it is joined to run until 06:00 the next day.
                floodPeriodBuilder.setPeriod(floodPeriodBuilder.getPeriod().join(Period.create(time, time + initialPeriodLength)));
                FloodPeriod floodPeriod = floodPeriodBuilder.build();
                if (log.isInfoEnabled())
                    log.info(newFloodPeriodLogEventCode + ":New flood period created for area " + floodPeriod.getAreaId() + " with start time " + DateUtils.toString(time) + ". " +
                            getLocationInfo(floodPeriod));

            } else if (editedAreas.contains(areaId)) {
                FloodPeriod existing = floodPeriodBuilder.build();
                Location location = regionConfig.getLocations().get(existing.getEventLocationId());
                FloodPeriod floodPeriod =
                        floodPeriods.getAll(period -> period.isProvisional(), existing.getPeriod(), areaId)[0];
                if (log.isInfoEnabled())
                    log.info("Existing open flood period is extended to the past for area " + existing.getAreaId() +
                            " and location " + location + " from " + DateUtils.toString(floodPeriod.getPeriod().getStartTime()) +
                            " to start time " + DateUtils.toString(time));

            } else
                log.info("Flood period is not created or extended because there is an open flood period for " + areaId + " that contain all event/start times");
        }
        // Areas that had crossings but never got a builder were skipped entirely because of
        // approved periods.
        for (String areaId : eventAreas) {
            if (!floodPeriodBuilders.containsKey(areaId))
                log.info("No new Flood period is created or extended for " + areaId + " because all event/start times are in non abandoned closed periods");
        }
    }

    /**
     * The text depends on whether the last change to the area came from a forecast series.
     */
    private String getLocationInfo(FloodPeriod existing) {
        Location location = regionConfig.getLocations().get(existing.getEventLocationId());
        if (lastEditWasForecastAreas.contains(existing.getAreaId()))
            return "Location " + location + " has new forecast";
        else
            return "Location  " + location;
    }

    /**
     * Fails on the first location whose area attribute has no text at time0, naming that location
     * in the config error.
     */
    private void checkAreaIds(Locations locations, AttributeDef areaAttributeDef) throws Exception {
        for (int i = 0, n = locations.size(); i < n; i++) {
            Location location = locations.get(i);
            if (location.getAttributes(time0).getText(taskRunDescriptor, areaAttributeDef) == null)
                throw moduleConfigFile.error("Area id not available for location %s", location);
        }
    }
}

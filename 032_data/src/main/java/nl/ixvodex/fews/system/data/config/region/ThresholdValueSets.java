/*
 * Holds the threshold value sets of a region configuration and indexes them for lookup at run
 * time. The static create method unmarshals every thresholds value sets config file, builds the
 * sets and merges their event time view periods. The constructor then registers each set by id,
 * maps each parameter/location key to the sets that cover it, and records the pairs of up/down
 * action event ids and the thresholds marked invisible. getApplicable resolves the set for a time
 * series header through the key map, caching the last set whose threshold groups are all selected.
 * NONE is a shared empty instance returned when there are no config files.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ThresholdValueSetComplexType;
import nl.ixvodex.fews.castor.ThresholdValueSetsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ThresholdValueSets implements Iterable<ThresholdValueSet>, CollectionMemorySizeProvider, None
{
    public static final Clasz<ThresholdValueSets> clasz = Clasz.get(ThresholdValueSets.class);
    private static final Logger log = LogManager.getLogger();
    public static final ThresholdValueSets NONE = new ThresholdValueSets();
    /**
     * Sets keyed by their id, which getThresholdValueSet uses for lookup. A second set with an id
     * already present makes extend throw DuplicateException, which the constructor logs.
     */
    private final EntrySet<ThresholdValueSet> thresholdValueSetList;
    /**
     * Maps an up action event id to its down partner; downUpLevelEvents holds the reverse
     * direction. Keys are never null or empty, but a value may be null or empty when only one side
     * of the pair is configured.
     */
    private final HashMap<String, String> upDownLevelEvents;
    private final HashMap<String, String> downUpLevelEvents;
    /**
     * Rate event pairs in both directions. Only null ids are kept out as keys, so an empty id can
     * be a key here, unlike in the level maps.
     */
    private final HashMap<String, String> upDownRateEvents;
    private final HashMap<String, String> downUpRateEvents;
    /**
     * Max thresholds carry a single action event id, so there is only this forward map. A later
     * threshold with the same id replaces the earlier one.
     */
    private final HashMap<String, MaxThresholdValue> upMaxEvents;
    /**
     * Pairs of (value set id, threshold id) for thresholds that are not visible. It is a list
     * searched with contains, so lookups are linear in its length; the constructor checks contains
     * before each add to keep it free of duplicates.
     */
    private final ArrayList<CompoundKey<String, String>> noneVisibleThresholdValuesCache;
    /**
     * Keyed by createKey(parameter, location). Each array is built from a HashSet, so the order of
     * sets inside it follows the hash iteration and not the configuration order, and
     * getFirstApplicable depends on that order.
     */
    private final LongMap<ThresholdValueSet[]> parLocMap;
    /**
     * The most recent set returned by getApplicable whose threshold groups were all selected. Only
     * whole configured sets are stored here, never location-specific copies.
     */
    @Nullable
    private ThresholdValueSet last = null;
    /**
     * Stays null unless create found an event time view period in at least one file; NONE keeps
     * null.
     */
    private RelativePeriod eventTimeViewPeriod = null;

    public ThresholdValueSets(ThresholdValueSet[] thresholdValueSet)
    {
        Arguments.require.notNull(thresholdValueSet);
        // Sized as the count divided by 0.75 and rounded up, so 6 sets give a capacity of 8.
        thresholdValueSetList = new EntrySet<>(ThresholdValueSet.clasz, MathUtils.ceil(thresholdValueSet.length / 0.75));
        upDownLevelEvents = new HashMap<>();
        downUpLevelEvents = new HashMap<>();
        upDownRateEvents = new HashMap<>();
        downUpRateEvents = new HashMap<>();
        upMaxEvents = new HashMap<>();
        noneVisibleThresholdValuesCache = new ArrayList<>(10);

        // Temporary index with load factor 0.5; 6 sets give a capacity of 12. A Set per key
        // collapses a value set that reaches the same parameter/location through several time
        // series sets.
        LongMap<Set<ThresholdValueSet>> map = new LongMap<>(MathUtils.ceil(thresholdValueSet.length / 0.5f), 0.5f);

        for (ThresholdValueSet valueSet : thresholdValueSet)
        {
            try
            {
                // The extender is registered before the duplicate check, so it lets the set report
                // further level event pairs into this instance's maps later on. A set rejected as
                // a duplicate id still gets the extender and still feeds the key map and the event
                // maps below.
                valueSet.setLevelActionEventCodeExtender(this::addUpDownLevelEvent);
                thresholdValueSetList.extend(valueSet);

            }
            catch (DuplicateException e)
            {
                log.error("Config.Error: Multiple threshold value sets configured with id %s", valueSet.getId());
            }
            addToParameterLocationMap(map, valueSet);

            for (int i = 0, n = valueSet.getLevelThresholdValuesCount(); i < n; i++)
            {
                LevelThresholdValue levelThresholdValue = valueSet.getLevelThresholdValue(i);

                // Level pairs go through addUpDownLevelEvent, so null and empty ids are filtered
                // out the same way as pairs that arrive through the extender.
                addUpDownLevelEvent(levelThresholdValue.getUpActionLogEventTypeId(), levelThresholdValue.getDownActionLogEventTypeId());

                if (!levelThresholdValue.isVisible())
                {
                    // The key pairs the set id with the threshold id, so a threshold id is hidden
                    // only within this value set and not in others that use the same id.
                    CompoundKey<String, String> key = new CompoundKey<>(valueSet.getId(), levelThresholdValue.getLevelThresholdId());
                    if (!noneVisibleThresholdValuesCache.contains(key))
                    {
                        noneVisibleThresholdValuesCache.add(key);
                    }

                }
            }

            for (int i = 0, n = valueSet.getRateThresholdValuesCount(); i < n; i++)
            {
                RateThresholdValue rateThresholdValue = valueSet.getRateThresholdValue(i);
                String upActionLogEventTypeId = rateThresholdValue.getUpActionLogEventTypeId();
                String downActionLogEventTypeId = rateThresholdValue.getDownActionLogEventTypeId();

                // Each direction is guarded separately, so a threshold with only a down id still
                // gets a reverse entry whose value is null.
                if (upActionLogEventTypeId != null)
                    upDownRateEvents.put(upActionLogEventTypeId, downActionLogEventTypeId);
                if(downActionLogEventTypeId != null)
                    downUpRateEvents.put(downActionLogEventTypeId, upActionLogEventTypeId);

                if (!rateThresholdValue.isVisible())
                {
                    CompoundKey<String, String> key = new CompoundKey<>(valueSet.getId(), rateThresholdValue.getRateThresholdId());
                    if (!noneVisibleThresholdValuesCache.contains(key))
                    {
                        noneVisibleThresholdValuesCache.add(key);
                    }
                }

            }

            for (int i = 0, n = valueSet.getMaxThresholdValuesCount(); i < n; i++)
            {
                MaxThresholdValue maxThresholdValue = valueSet.getMaxThresholdValue(i);
                // No null check here, so a max threshold without an action event id is stored
                // under a null key.
                upMaxEvents.put(maxThresholdValue.getActionLogEventTypeId(), maxThresholdValue);

                if (!maxThresholdValue.isVisible())
                {
                    CompoundKey<String, String> key = new CompoundKey<>(valueSet.getId(), maxThresholdValue.getMaxThresholdId());
                    if (!noneVisibleThresholdValuesCache.contains(key))
                    {
                        noneVisibleThresholdValuesCache.add(key);
                    }
                }
            }
        }

        // Each collected Set is copied into a fixed array, which is the form the lookups iterate
        // over.
        parLocMap = new LongMap<>();
        for (LongMap.Entry<Set<ThresholdValueSet>> entry : map.entrySet())
            parLocMap.extend(entry.getKey(), ThresholdValueSet.clasz.newArrayFrom(entry.getValue()));
    }

    /**
     * Records the pair in both directions and skips a side that is null or empty. The partner
     * stored as the value is not checked, so it may be null or empty. A later pair with the same
     * key replaces the earlier one.
     */
    private void addUpDownLevelEvent(@Nullable String upActionLogEventTypeId, @Nullable String downActionLogEventTypeId)
    {
        if (upActionLogEventTypeId != null && !upActionLogEventTypeId.isEmpty())
            upDownLevelEvents.put(upActionLogEventTypeId, downActionLogEventTypeId);
        if (downActionLogEventTypeId != null && !downActionLogEventTypeId.isEmpty())
            downUpLevelEvents.put(downActionLogEventTypeId, upActionLogEventTypeId);
    }

    /**
     * For every configured set, checks that each time series it declares resolves, at the current
     * system time and with the region's threshold groups, to that same set, and logs a
     * configuration error otherwise.
     */
    public void validateSingleThresholdValueSetPerTimeSeries(TimeSeriesView thresholds, BooleanSupplier<Error> endedNormallySupplier)
        throws DataStoreException
    {
        Period systemTime = Period.create(thresholds.getSystemTime());
        for (ThresholdValueSet thresholdValueSet : thresholdValueSetList)
        {
            validateSingleThresholdValueSetPerTimeSeries(thresholds, systemTime, thresholdValueSet, endedNormallySupplier);
        }
    }

    private void validateSingleThresholdValueSetPerTimeSeries(TimeSeriesView thresholds, Period systemTime, ThresholdValueSet thresholdValueSet,
                                                              BooleanSupplier<Error> endedNormallySupplier) throws DataStoreException
    {
        TimeSeriesSets timeSeriesSets = thresholdValueSet.getTimeSeriesSets();
        for (int i = 0; i < timeSeriesSets.size(); i++)
        {
            TimeSeriesSet set = timeSeriesSets.get(i);
            RelativePeriod viewPeriod = set.getRelativeViewPeriod();
            // A view period that is open at either end is replaced by zero-to-zero, so headers are
            // always created for a period with both ends.
            if (!viewPeriod.hasStart() || !viewPeriod.hasEnd())
                set = set.createForRelativeViewPeriod(RelativePeriod.ZERO_TO_ZERO);

            FewsTimeSeriesHeaders headers = thresholds.createTimeSeriesHeaders(set);
            int nrHeaders = headers.size();
            for (int j = 0; j < nrHeaders; j++)
            {
                // Polls once a second while the supplier reports true, then checks for thread
                // interruption before each header is resolved.
                while (endedNormallySupplier.getAsBoolean())
                    ThreadUtils.sleep(1000); //wait till cycle stopped nicely
                ThreadUtils.checkInterrupted();

                FewsTimeSeriesHeader header = headers.get(j);
                ThresholdValueSet validSet = getFirstApplicable(header, thresholds.getRegionConfig().getThresholdGroups(), systemTime);

                assert validSet != null; // we started from a valid thresholdValueSet

                // Compared by identity, so any other instance counts as a conflict, including a
                // location-specific copy made by createForThresholdGroups.
                if (validSet != thresholdValueSet)
                {
                    log.error("Config.Error: Only one threshold value set allowed per time series %s defined in \"%s\" and in \"%s\"%n%s", header, thresholdValueSet, validSet, thresholdValueSet.getConfigFile());
                    // After the first conflict, the remaining headers and time series sets of this
                    // value set are not checked.
                    return;
                }
            }
        }
    }

    /**
     * Adds the value set under the key of the parameter and each original location of every time
     * series set, taken over any time. With a location relation, the related location at the end
     * of the location's visibility period replaces it, and a location that has no related location
     * is skipped.
     */
    private static void addToParameterLocationMap(LongMap<Set<ThresholdValueSet>> map, ThresholdValueSet thresholdValueSet)
    {
        TimeSeriesSets timeSeriesSets = thresholdValueSet.getTimeSeriesSets();
        for (int i = 0, n = timeSeriesSets.size(); i < n; i++)
        {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            Parameter parameter = timeSeriesSet.getParameter();
            LocationRelation locationRelation = timeSeriesSet.getLocationRelation();
            Locations originalLocations = timeSeriesSet.getOriginalLocations(Period.ANY_TIME);
            for (int j = 0, m = originalLocations.size(); j < m; j++)
            {
                Location location = originalLocations.get(j);
                if (!locationRelation.isNone())
                    location = location.getRelatedLocations(location.getVisibilityPeriod().getEndTime()).get(locationRelation);
                if (location != null)
                    map.computeIfAbsent(createKey(parameter, location), k -> new HashSet<>()).add(thresholdValueSet);
            }

        }
    }

    /**
     * Packs the parameter index into the high 32 bits and the location index into the low 32 bits.
     * The mask keeps a negative location index from sign-extending over the parameter bits. For
     * example, parameter 3 and location 5 give 0x0000000300000005, which is 12884901893.
     */
    private static long createKey(Parameter parameter, Location location)
    {
        return ((long)parameter.getIndex() & 0xFFFFFFFFL) << 32 | ((long)location.getIndex() & 0xFFFFFFFFL);
    }


    static ThresholdValueSets create(ConfigFileSelection<Type.Regions> config, AttributeDefs attributeDefs,
                                     RegionLocations locations, LocationSets locationSets, RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                     ModuleInstanceSets moduleInstanceSets, RegionParameters regionParameters,
                                     RegionQualifiers regionQualifiers, TimeSteps timeSteps, ThresholdGroups thresholdGroups,
                                     FlagSourceColumns flagSourceColumns, DeprecatedRatingCurves ratingCurves, TimeSeriesSet.Builder tss)
    {
        Arguments.require.notNull(config).notNull(locations).notNull(locationSets).notNull(moduleInstanceDescriptors).
            notNull(moduleInstanceSets).notNull(regionParameters).notNull(regionQualifiers).notNull(timeSteps).
            notNull(thresholdGroups).notNull(flagSourceColumns).notNull(ratingCurves);
        // Without any thresholds value sets files, the shared NONE instance is returned, so its
        // event time view period is null.
        ConfigFile[] files = config.getAll(RegionConfigType.THRESHOLDS_VALUE_SETS);
        if (files.length == 0)
            return NONE;

        ArrayList<ThresholdValueSet> thresholdValueSetList = new ArrayList<>();
        // Maps each id to the first file it was seen in, only to report duplicates across files. A
        // duplicate is logged but its set is still built, and the constructor rejects it again by
        // id.
        HashMap<String, ConfigFile> thresholdValueSetIds = new HashMap<>();

        RelativePeriod eventTimeViewPeriod = null;
        for (ConfigFile file : files)
        {
            ThresholdValueSetsComplexType castor;
            try
            {
                // A file that fails to unmarshal is logged and skipped entirely, including its
                // event time view period.
                castor = file.unmarshal(ThresholdValueSetsComplexType.class);
            }
            catch (Exception e)
            {
                log.error(e);
                continue;
            }
            for (int i = 0, n = castor.getThresholdValueSetCount(); i < n; i++)
            {
                ThresholdValueSetComplexType castorThresholdValueSet = castor.getThresholdValueSet(i);
                try
                {
                    CollectionUtils.extend(thresholdValueSetIds, castorThresholdValueSet.getId(), file);
                }
                catch (DuplicateException e)
                {
                    log.error("Config.Error:Duplicated ThresholdValueSet id found: %s%n%s%n%s", castorThresholdValueSet.getId(), file, e.getExistingValue());
                }
                try
                {
                    // Receives the shared list and adds the built set(s) to it. A failure on one
                    // set is logged and the remaining sets of the file are still processed.
                    ThresholdValueSet.createFromCastor(castorThresholdValueSet,
                        attributeDefs, locationSets, regionParameters, regionQualifiers,
                        moduleInstanceDescriptors, moduleInstanceSets, locations, timeSteps,
                        thresholdGroups, flagSourceColumns, ratingCurves, tss, file, thresholdValueSetList);
                }
                catch (Exception e)
                {
                    log.error("Config.Error:ThresholdValueSet id %s %s%n%s", castorThresholdValueSet.getId(), e, file);
                }
            }
            RelativePeriodComplexType eventTimeViewPeriodCastor = castor.getEventTimeViewPeriod();
            if (eventTimeViewPeriodCastor != null)
            {
                try
                {
                    RelativePeriod tmpPeriod = CastorUtils.createRelativePeriodFromCastor(eventTimeViewPeriodCastor, file);
                    // The first period found is taken as is, and each later one is passed to join
                    // on it.
                    if (eventTimeViewPeriod == null)
                        eventTimeViewPeriod = tmpPeriod;
                    else
                        eventTimeViewPeriod.join(tmpPeriod);
                }
                catch (Exception e)
                {
                    log.error(e);
                }
            }
        }
        ThresholdValueSets thresholdValueSets = new ThresholdValueSets(ThresholdValueSet.clasz.newArrayFrom(thresholdValueSetList));
        // The period is applied through the private setter after construction, because the
        // constructor does not take it.
        thresholdValueSets.setEventTimeViewPeriod(eventTimeViewPeriod);

        return thresholdValueSets;
    }

    @NoneConstructor(ReferencesOtherNones.NO)
    private ThresholdValueSets()
    {
        thresholdValueSetList = new EntrySet<>(Clasz.get(ThresholdValueSet.class), 0);
        parLocMap = new LongMap<>();
        upDownLevelEvents = new HashMap<>();
        downUpLevelEvents = new HashMap<>();
        upDownRateEvents = new HashMap<>();
        downUpRateEvents = new HashMap<>();
        upMaxEvents = new HashMap<>();
        noneVisibleThresholdValuesCache = new ArrayList<>();
    }

    public int getCount()
    {
        return thresholdValueSetList.size();
    }

    @Nullable
    public ThresholdValueSet getThresholdValueSet(String id)
    {
        return thresholdValueSetList.get(id);
    }

    @Override
    public Iterator<ThresholdValueSet> iterator()
    {
        return thresholdValueSetList.iterator();
    }

    @Nullable
    public ThresholdValueSet getApplicable(FewsTimeSeriesHeader header, ThresholdGroupList activeThresholdGroups, Period systemTime)
    {
        //possible optimization: filter the LevelThresholdValues or TimeSeriesSets on active alarm groups
        // -> less processing during the cycle, more processing when selecting the active alarms  -> test with typical example.
        ThresholdValueSet last = this.last;
        // Fast path: reuse the cached set when it applies to this header and all active groups are
        // selected, which skips the key lookup. The field is read once into a local, so the checks
        // and the return use the same instance.
        if (last != null && last.isApplicable(header, systemTime) && last.allThresholdGroupsSelected(activeThresholdGroups))
            return last;
        ThresholdValueSet first = getFirstApplicable(header, activeThresholdGroups, systemTime);
        if (first == null)
            return null;
        // Only a set with all active groups selected is cached. A copy narrowed to the groups of
        // one location is returned without caching, because it was built for that location.
        if (first.allThresholdGroupsSelected(activeThresholdGroups))
        {
            this.last =first;
            return first;
        }
        return first;
    }

    @Nullable
    private ThresholdValueSet getFirstApplicable(FewsTimeSeriesHeader header, ThresholdGroupList activeThresholdGroups, Period systemTime)
    {
        Location location = header.getLocation();
        ThresholdValueSet[] valueSets = parLocMap.get(createKey(header.getParameter(), location));
        if (valueSets == null)
            return null;
        for (ThresholdValueSet valueSet : valueSets)
        {
            if (valueSet.isApplicable(header, systemTime))
            {
                if(valueSet.allThresholdGroupsSelected(activeThresholdGroups))
                    return valueSet;
                ThresholdGroupList forLocationGroups = valueSet.getApplicableThresholdGroups(activeThresholdGroups, location);
                if(!forLocationGroups.isEmpty())
                {
                    ThresholdValueSet forLocationSet = valueSet.createForThresholdGroups(forLocationGroups, location);
                    if (forLocationSet != null)
                        return forLocationSet;
                }
            }
        }
        return null;
    }

    private ThresholdValueSet[] getApplicableSets(FewsTimeSeriesHeader header, Period systemTime)
    {
        ThresholdValueSet[] valueSets = parLocMap.get(createKey(header.getParameter(), header.getLocation()));
        if (valueSets == null)
            return ThresholdValueSet.clasz.emptyArray();

        ArrayBuilder<ThresholdValueSet> result = ThresholdValueSet.clasz.newArrayBuilder();

        for (ThresholdValueSet valueSet : valueSets)
            if (valueSet.isApplicable(header, systemTime))
                result.add(valueSet);

        return result.build();
    }

    public ThresholdGroupList getApplicableThresholdGroups(FewsTimeSeriesHeaders headers, Period timePeriod)
    {
        HashMap<String, ThresholdGroup> idMap = new HashMap<>(10);
        for (int i = 0, n = headers.size(); i < n; i++)
        {
            ThresholdValueSet[] thresholdValueSets = getApplicableSets(headers.get(i), timePeriod);
            for (ThresholdValueSet thresholdValueSet : thresholdValueSets)
            {
                ThresholdGroupList groups = thresholdValueSet.getApplicableThresholdGroups(headers.getLocations());
                if (!groups.isEmpty())
                {
                    for (int j = 0, m = groups.size(); j < m; j++)
                    {
                        ThresholdGroup group = groups.get(j);
                        idMap.putIfAbsent(group.getId(), group);
                    }
                }
            }
        }
        return new UnmodifiableThresholdGroupList(ThresholdGroup.clasz.newArrayFrom(idMap.values()));
    }

    /**
     * Returns null for an unknown id as well as for a pair configured without an up id.
     */
    public String getUpActionLevelEventId(String downActionLevelEventId)
    {
        return downUpLevelEvents.get(downActionLevelEventId);
    }

    @Nullable
    public String getDownActionLevelEventId(String upActionLevelEventId)
    {
        return upDownLevelEvents.get(upActionLevelEventId);
    }

    @Nullable
    public String getUpActionRateEventId(String downActionLevelEventId)
    {
        return downUpRateEvents.get(downActionLevelEventId);
    }

    @Nullable
    public String getDownActionRateEventId(String upActionLevelEventId)
    {
        return upDownRateEvents.get(upActionLevelEventId);
    }

    /**
     * True only for ids stored as keys; an up id is never a key when it is null or empty.
     */
    public boolean isUpActionLevelEvent(String actionEventId)
    {
        return upDownLevelEvents.containsKey(actionEventId);
    }

    public boolean isDownActionLevelEvent(String actionEventId)
    {
        return downUpLevelEvents.containsKey(actionEventId);
    }

    public boolean isUpActionRateEvent(String actionEventId)
    {
        return upDownRateEvents.containsKey(actionEventId);
    }

    /**
     * Linear search in the invisible-threshold list. An event is visible unless its own value set
     * marked that threshold id as not visible.
     */
    public boolean isVisible(ThresholdEvent thresholdEvent)
    {
        return !noneVisibleThresholdValuesCache.contains(new CompoundKey<>(
            thresholdEvent.getThresholdValueSet().getId(), thresholdEvent.getThresholdId()));
    }

    public boolean isDownActionRateEvent(String actionEventId)
    {
        return downUpRateEvents.containsKey(actionEventId);
    }

    /**
     * Answered from upMaxEvents; there is no down counterpart for max thresholds.
     */
    public boolean isUpActionMaxEvent(String actionEventId)
    {
        return upMaxEvents.containsKey(actionEventId);
    }

    /**
     * For each set, each of its time series sets and each location valid at modificationTime,
     * resolves the set for that parameter and location. It then stores each level threshold value
     * that is not NaN as a number attribute on the location. A NaN value leaves no attribute.
     */
    public void createCsvExportColumns(AttributeDefs attributeDefs, long modificationTime)
    {
        for (ThresholdValueSet thresholdValueSet : thresholdValueSetList)
        {
            TimeSeriesSets timeSeriesToChecks = thresholdValueSet.getTimeSeriesSets();
            for (int i = 0, n = timeSeriesToChecks.size(); i < n; i++)
            {
                TimeSeriesSet timeSeriesToCheck = timeSeriesToChecks.get(i);
                Locations locations = timeSeriesToCheck.getLocations(modificationTime);
                for (int j = 0, m = locations.size(); j < m; j++)
                {
                    Location location = locations.get(j);
                    ThresholdValueSet resolvedValueSet = thresholdValueSet.createResolvedThresholdValueSet(timeSeriesToCheck.getParameter(), location, modificationTime, false, true, null);
                    for (int k = 0, o = resolvedValueSet.getLevelThresholdValuesCount(); k < o; k++)
                    {
                        LevelThresholdValue thresholdValue = resolvedValueSet.getLevelThresholdValue(k);
                        float value = thresholdValue.getValue(modificationTime);
                        if (!Float.isNaN(value))
                        {
                            // The definition is added once and reused; a level threshold id of
                            // "alarm" gives the attribute CSV_EXPORT_alarm.
                            AttributeDef attributeDef = attributeDefs.addIfAbsent(String.format("CSV_EXPORT_%s", thresholdValue.getLevelThresholdId()), AttributeDef.Type.NUMBER);
                            // The location's attributes are unfrozen, written at index 0 and
                            // frozen again for every value.
                            Attributes attributes = location.unfreezeAttributes(modificationTime, attributeDefs);
                            attributes.initNumber(attributeDef, 0, value);
                            attributes.freeze();
                        }

                    }
                }
            }
        }
    }

    @Override
    public long getMemorySize()
    {
        // Returns 0 for an object already counted in the current pass, so shared instances are
        // counted once.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;

        long size = clasz.getShallowMemorySize();
        size += thresholdValueSetList.getShallowMemUsage();
        for (ThresholdValueSet thresholdValueSet : thresholdValueSetList)
            size += thresholdValueSet.getMemorySize();
        size += parLocMap.getShallowMemUsage();
        return size;
    }

    @Override
    public String toString()
    {
        // NONE prints as "NONE"; other instances fall back to Object's form.
        if(this == NONE)
            return "NONE";
        return super.toString();
    }

    @Override
    public int size()
    {
        return thresholdValueSetList.size();
    }

    @Override
    public int getMaxElementsPerBucket()
    {
        return thresholdValueSetList.getMaxElementsPerBucket();
    }

    private void setEventTimeViewPeriod(RelativePeriod eventTimeViewPeriod)
    {
        this.eventTimeViewPeriod = eventTimeViewPeriod;
    }

    public RelativePeriod getEventTimeViewPeriod()
    {
        return eventTimeViewPeriod;
    }

    @Nullable
    public String getToolTip(ThresholdEvent thresholdEvent, Parameter parameter, Location location, long time)
    {
        if (thresholdEvent.getThresholdType() != ThresholdEvent.ThresholdType.LEVEL_THRESHOLD)
            return null;
        ThresholdValueSet thresholdValueSet = thresholdEvent.getThresholdValueSet();
        for (int i = 0; i< thresholdValueSet.getLevelThresholdValuesCount(); i++)
        {
            LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(i);
            if (!levelThresholdValue.hasLevelThresholdIdFunction())
            {
                if (TextUtils.equals(levelThresholdValue.getLevelThresholdId(), thresholdEvent.getThresholdId()))
                    return levelThresholdValue.getToolTip(location, parameter, time);
            }
        }
        return null;
    }

    @Override
    public boolean isNone()
    {
        return this == NONE;
    }

    /**
     * Callback with the same shape as addUpDownLevelEvent, through which up and down action event
     * codes, either of which may be null, are reported as a pair.
     */
    interface ActionEventCodesExtender
    {
        void addActionEventCode(@Nullable String upCode, @Nullable String downCode);
    }
}

/*
 * Holds every threshold value set read from a region's threshold value set config files and
 * answers which set applies to a time series. create unmarshals each file, builds
 * ThresholdValueSet objects and passes them to the constructor. The constructor indexes them by
 * id, by parameter and location in parLocMap, and by the action log event ids of their level, rate
 * and max thresholds. Lookups take the candidate sets from parLocMap, then test each one with
 * isApplicable and against the selected threshold groups. getApplicable remembers its last full
 * match and tries it first. NONE is the empty instance returned when the region has no such config
 * files.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ThresholdValueSetComplexType;
import nl.ixvodex.fews.castor.ThresholdValueSetsComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ThreadUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class ThresholdValueSets implements Iterable<ThresholdValueSet>, CollectionMemorySizeProvider {
	public static final Clasz<ThresholdValueSets> clasz = Clasz.get(ThresholdValueSets[]::new);

    private static final Logger log = Logger.getLogger(ThresholdValueSets.class);

    /**
     * Shared empty instance built by the no-arg constructor; toString recognises it by reference,
     * so compare it with == rather than by content.
     */
    public static final ThresholdValueSets NONE = new ThresholdValueSets();

    private final EntrySet<ThresholdValueSet> thresholdValueSetList;
    /**
     * Maps a level threshold's up action log event type id to its down id, which may be null;
     * downUpLevelEvents is the reverse, with possibly null up ids. When several thresholds share a
     * key, the last one read wins.
     */
    private final HashMap<String, String> upDownLevelEvents;
    private final HashMap<String, String> downUpLevelEvents;
    /**
     * Same up-to-down and down-to-up pairing as the level maps, for rate thresholds.
     */
    private final HashMap<String, String> upDownRateEvents;
    private final HashMap<String, String> downUpRateEvents;
    /**
     * Keyed by a max threshold's action log event type id; there is no down id to pair with, so
     * the threshold value itself is stored.
     */
    private final HashMap<String, MaxThresholdValue> upMaxEvents;
    /**
     * Union of the two up-to-down maps without null down ids, filled once by
     * createUpDownActionEventsMap; for a shared up id the level pair takes precedence over the
     * rate pair.
     */
    private final HashMap<String, String> upDownActionEvents;
    /**
     * (set id, threshold id) pairs of thresholds marked not visible, each kept once; isVisible
     * searches it linearly.
     */
    private final ArrayList<CompoundKey<String, String>> noneVisibleThresholdValuesCache;

    /**
     * Indexes each set under every (parameter, location) pair its time series sets cover; one pair
     * can list several sets.
     */
    private final UnmodifiableCompoundKeyMultiMap<Parameter, Location, ThresholdValueSet> parLocMap;

    /**
     * Last set returned by getApplicable that had all selected threshold groups; tried first on
     * the next call and never set by getFirstApplicable.
     */
    private ThresholdValueSet last = null;
    /**
     * Assigned by create after construction, so it stays null in NONE and when no file defines a
     * period.
     */
    private RelativePeriod eventTimeViewPeriod = null;

    /**
     * Indexes the given sets in one pass. A duplicate id is logged, but the loop body still runs
     * for that set, so it reaches parLocMap, the event maps and the visibility cache.
     */
    private ThresholdValueSets(final ThresholdValueSet[] thresholdValueSetArray) {
        Arguments.require.notNull(thresholdValueSetArray);

        // Capacity is the set count divided by 0.75 and rounded up, e.g. 9 sets give 12.
        this.thresholdValueSetList = new EntrySet<>(MathUtils.ceil(thresholdValueSetArray.length/0.75));
        this.upDownLevelEvents = new HashMap<>();
        this.downUpLevelEvents = new HashMap<>();
        this.upDownRateEvents = new HashMap<>();
        this.downUpRateEvents = new HashMap<>();
        this.upMaxEvents = new HashMap<>();
        this.upDownActionEvents = new HashMap<>();
        this.noneVisibleThresholdValuesCache = new ArrayList<>(10);

        // Built mutable here, with a set per key so that a set reached twice for one pair is
        // stored once, then frozen into the unmodifiable map.
        Map<CompoundKey<Parameter, Location>, Set<ThresholdValueSet>> parLocMap =
            new HashMap<>(MathUtils.ceil(thresholdValueSetArray.length/0.75));

        for (ThresholdValueSet thresholdValueSet : thresholdValueSetArray) {
            try {
                thresholdValueSetList.extend(thresholdValueSet);
            } catch (DuplicateException e) {
                log.error("Config.Error: Multiple threshold value sets configured with id " +
                        thresholdValueSet.getId());
            }

            addToParameterLocationMap(parLocMap, thresholdValueSet);

            int n;
            LevelThresholdValue levelThresholdValue;
            n = thresholdValueSet.getLevelThresholdValuesCount();
            for (int i = 0; i < n; i++) {
                levelThresholdValue = thresholdValueSet.getLevelThresholdValue(i);
                String upEventId = levelThresholdValue.getUpActionLogEventTypeId();
                String downEventId = levelThresholdValue.getDownActionLogEventTypeId();
                // A null up id records nothing here, but its down id still goes into the reverse
                // map on the next line with a null partner.
                if (upEventId != null) upDownLevelEvents.put(upEventId, downEventId);
                if (downEventId != null) downUpLevelEvents.put(downEventId, upEventId);
                if (!levelThresholdValue.isVisible()) {
                    CompoundKey<String, String> key = new CompoundKey<>(thresholdValueSet.getId(), levelThresholdValue.getLevelThresholdId());
                    // The contains check keeps each pair once, even when two sets share an id.
                    if (!noneVisibleThresholdValuesCache.contains(key)) noneVisibleThresholdValuesCache.add(key);
                }
            }

            RateThresholdValue rateThresholdValue;
            n = thresholdValueSet.getRateThresholdValuesCount();
            for (int i = 0; i < n; i++) {
                rateThresholdValue = thresholdValueSet.getRateThresholdValue(i);
                String upEventId = rateThresholdValue.getUpActionLogEventTypeId();
                String downEventId = rateThresholdValue.getDownActionLogEventTypeId();
                if (upEventId != null) upDownRateEvents.put(upEventId, downEventId);
                if (downEventId != null) downUpRateEvents.put(downEventId, upEventId);
                if (!rateThresholdValue.isVisible()) {
                    CompoundKey<String, String> key = new CompoundKey<>(thresholdValueSet.getId(), rateThresholdValue.getRateThresholdId());
                    if (!noneVisibleThresholdValuesCache.contains(key)) noneVisibleThresholdValuesCache.add(key);
                }
            }

            MaxThresholdValue maxThresholdValue;
            n = thresholdValueSet.getMaxThresholdValuesCount();
            for (int i = 0; i < n; i++) {
                maxThresholdValue = thresholdValueSet.getMaxThresholdValue(i);
                // A null event type id is stored under the null key, which HashMap permits.
                upMaxEvents.put(maxThresholdValue.getActionLogEventTypeId(), maxThresholdValue);
                if (!maxThresholdValue.isVisible()) {
                    CompoundKey<String, String> key = new CompoundKey<>(thresholdValueSet.getId(), maxThresholdValue.getMaxThresholdId());
                    if (!noneVisibleThresholdValuesCache.contains(key)) noneVisibleThresholdValuesCache.add(key);
                }
            }
        }

        // Must follow the loop because it reads the up-to-down maps filled above.
        createUpDownActionEventsMap();

        // Freezes the per-pair sets into lists, which getFirstApplicable and getApplicableSets
        // scan in order.
        this.parLocMap = new UnmodifiableCompoundKeyMultiMap<>(parLocMap, ThresholdValueSet[]::new);
    }

    /**
     * Logs a config error for each set that is not the one getFirstApplicable picks for some time
     * series the set covers. The check reports only through the log; exceptions come from the
     * calls it makes. Each set starts with Long.MIN_VALUE as its interrupt check time.
     */
    public void validateSingleThresholdValueSetPerTimeSeries(TimeSeriesView timeSeriesView) throws DataStoreException {
        long previousCheckTime = Long.MIN_VALUE;
        Period systemPeriod = Period.create(timeSeriesView.getSystemTime());

        for (ThresholdValueSet thresholdValueSet : thresholdValueSetList)
            validateSingleThresholdValueSetPerTimeSeries(timeSeriesView, systemPeriod, thresholdValueSet, previousCheckTime);
    }

    /**
     * Expands each time series set into concrete headers and asks getFirstApplicable, with the
     * region's threshold groups, which set owns each header. The first mismatch is logged and ends
     * the check for this set only. The comparison is by reference, so the same object must come
     * back.
     */
    private void validateSingleThresholdValueSetPerTimeSeries(final TimeSeriesView timeSeriesView, final Period systemPeriod,
        final ThresholdValueSet thresholdValueSet, long previousCheckTime) throws DataStoreException
    {
        final TimeSeriesSets timeSeriesSets = thresholdValueSet.getTimeSeriesSets();
        for (int i = 0; i < timeSeriesSets.size(); i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            final RelativePeriod relativeViewPeriod = timeSeriesSet.getRelativeViewPeriod();
            // A view period that is open at either end is replaced by zero-to-zero, so headers are
            // created for a bounded period.
            if (!relativeViewPeriod.hasStart() || !relativeViewPeriod.hasEnd()) {
                timeSeriesSet = timeSeriesSet.createForRelativeViewPeriod(RelativePeriod.ZERO_TO_ZERO);
            }

            final ModuleInstanceDescriptors moduleInstanceDescriptors = timeSeriesSet.getModuleInstanceDescriptors();
            for (int j = 0, n2 = moduleInstanceDescriptors.size(); j < n2; j++) {
                final ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(j);
                // Each module instance descriptor gets its own header list.
                final FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(timeSeriesSet.createForModuleInstance(moduleInstanceDescriptor));
                for (int k = 0, n3 = headers.size(); k < n3; k++) {
                    // Checked for each header so that a long validation can be interrupted; the
                    // returned time is passed back in on the next call.
                    previousCheckTime = ThreadUtils.checkInterrupted(previousCheckTime);
                    final FewsTimeSeriesHeader header = headers.get(k);
                    final ThresholdValueSet thresholdValueSet2 = getFirstApplicable(header, timeSeriesView.getRegionConfig().getThresholdGroups(), systemPeriod);
                    assert thresholdValueSet2 != null;
                    if (thresholdValueSet2 != thresholdValueSet) {
                        log.error("Config.Error: Only one threshold value set allowed per time series " +
                            header + " defined in \"" + thresholdValueSet + "\" and in \"" + thresholdValueSet2 + '"' + '\n' +
                            thresholdValueSet.getConfigFile());
                        return;
                    }
                }
            }
        }
    }


    /**
     * Adds the set under each (parameter, location) pair of its time series sets, using all
     * original locations regardless of time.
     */
    private static void addToParameterLocationMap(Map<CompoundKey<Parameter, Location>, Set<ThresholdValueSet>> parLocMap, ThresholdValueSet thresholdValueSet) {
        TimeSeriesSets timeSeriesSets = thresholdValueSet.getTimeSeriesSets();
        for (int i = 0, n2 = timeSeriesSets.size(); i < n2; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            Parameter parameter = timeSeriesSet.getParameter();
            LocationRelation locationRelation = timeSeriesSet.getLocationRelation();
            Locations locations = timeSeriesSet.getOriginalLocations(Period.ANY_TIME);
            for (int j = 0, n = locations.size(); j < n; j++) {
                Location location = locations.get(j);
                // With a location relation, the key uses the related location looked up at the end
                // of the original location's visibility period. A location without that relation
                // is skipped.
                if (locationRelation != LocationRelation.NONE) {
                    long systemTime = location.getVisibilityPeriod().getEndTime();
                    location = location.getRelatedLocations(systemTime).get(locationRelation);
                    if (location == null) continue;
                }

                CompoundKey<Parameter, Location> key = new CompoundKey<>(parameter, location);
                // The HashSet stores the set once per key, even when two of its time series sets
                // give the same pair.
                Set<ThresholdValueSet> thresholdValueSets = parLocMap.computeIfAbsent(key, k -> new HashSet<>());
                thresholdValueSets.add(thresholdValueSet);
            }
        }
    }

    /**
     * Reads every threshold value sets config file of the region and builds one instance. Failures
     * are logged per file, per set or per event period and skipped, so a bad entry does not stop
     * the rest. NONE is returned only when there are no such files; if every file fails, a new
     * empty instance is returned instead.
     */
    static ThresholdValueSets create(ConfigFileSelection<RegionConfigType> configFiles, AttributeDefs attributeDefs, RegionLocations regionLocations,
                                            LocationSets locationSets, RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                            ModuleInstanceSets moduleInstanceSets, RegionParameters regionParameters, RegionQualifiers regionQualifiers, TimeSteps timeSteps,
                                            ThresholdGroups thresholdGroups, FlagSourceColumns flagSourceColumns, DeprecatedRatingCurves ratingCurves,
                                            TimeSeriesSet.Builder timeSeriesSetBuilder)
    {
        Arguments.require.notNull(configFiles).notNull(regionLocations).notNull(locationSets).notNull(moduleInstanceDescriptors).notNull(moduleInstanceSets)
                .notNull(regionParameters).notNull(regionQualifiers).notNull(timeSteps).notNull(thresholdGroups).notNull(flagSourceColumns)
                .notNull(ratingCurves);

        ConfigFile[] thresholdValueSetConfigFiles = configFiles.getAll(RegionConfigType.THRESHOLDS_VALUE_SETS);
        if (thresholdValueSetConfigFiles.length == 0) return NONE;

        ArrayList<ThresholdValueSet> list = new ArrayList<>();
        // Maps each set id to the first file defining it, so a duplicate can be reported with both
        // files.
        HashMap<String, ConfigFile> ids = new HashMap<>();

        RelativePeriod eventTimeViewPeriod = null;

        for (ConfigFile configFile : thresholdValueSetConfigFiles) {
            ThresholdValueSetsComplexType thresholdValueSets;
            try {
                thresholdValueSets = configFile.unmarshal(ThresholdValueSetsComplexType.class);
            } catch (DataStoreException e) {
                log.error("Config.Error:" + e.getMessage(), e);
                // An unreadable file is skipped entirely, including its event time view period.
                continue;
            }

            for (int i = 0, n = thresholdValueSets.getThresholdValueSetCount(); i < n; i++) {
                ThresholdValueSetComplexType thresholdValueSetType = thresholdValueSets.getThresholdValueSet(i);

                try {
                    CollectionUtils.extend(ids, thresholdValueSetType.getId(), configFile);
                } catch (DuplicateException e) {
                    // A duplicate is only logged here; the set is still built below, and the
                    // constructor logs the id again.
                    log.error("Config.Error:Duplicated ThresholdValueSet id found: " + thresholdValueSetType.getId() + '\n' + configFile + '\n' + e.getExistingValue());
                }
                try {
                    // Adds what it builds to list rather than returning it.
                    ThresholdValueSet.createFromCastor(thresholdValueSetType,
                        attributeDefs, locationSets, regionParameters, regionQualifiers, moduleInstanceDescriptors, moduleInstanceSets,
                        regionLocations, timeSteps, thresholdGroups, flagSourceColumns, ratingCurves, timeSeriesSetBuilder, configFile, list);
                } catch (Exception e) {
                    log.error("Config.Error:ThresholdValueSet id " + thresholdValueSetType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
                }
            }

            RelativePeriodComplexType eventTimeViewPeriodCastor = thresholdValueSets.getEventTimeViewPeriod();
            if (eventTimeViewPeriodCastor != null) {
                try {
                    RelativePeriod eventTimeViewPeriod2 = CastorUtils.createRelativePeriodFromCastor(eventTimeViewPeriodCastor);
                    // The first non-null period across the files becomes the result; periods from
                    // later files are passed to its join.
                    if (eventTimeViewPeriod == null) eventTimeViewPeriod = eventTimeViewPeriod2;
                    else eventTimeViewPeriod.join(eventTimeViewPeriod2);
                } catch (ValidationException e) {
                    log.error("Config.Error:" + e.getMessage(), e);
                }
            }
        }
        // The constructor builds all indexes first; the event period is assigned afterwards.
        ThresholdValueSets result = new ThresholdValueSets(ThresholdValueSet.clasz.newArrayFrom(list));
        result.setEventTimeViewPeriod(eventTimeViewPeriod);
        return result;
    }

    /**
     * Empty state for NONE; parLocMap wraps an empty map, so every lookup finds no list.
     */
    private ThresholdValueSets() {
        this.upDownLevelEvents = new HashMap<>();
        this.downUpLevelEvents = new HashMap<>();
        this.upDownRateEvents = new HashMap<>();
        this.downUpRateEvents = new HashMap<>();
        this.upMaxEvents = new HashMap<>();
        this.upDownActionEvents = new HashMap<>();
        this.noneVisibleThresholdValuesCache = new ArrayList<>();
        this.thresholdValueSetList = new EntrySet<>(0);
        this.parLocMap = new UnmodifiableCompoundKeyMultiMap<>(Collections.emptyMap(), null);
    }

    public int getCount() {
        return thresholdValueSetList.size();
    }

    /**
     * Null when no set has this id.
     */
    public ThresholdValueSet getThresholdValueSet(String id) {
        return thresholdValueSetList.get(id);
    }

    public Iterator<ThresholdValueSet> iterator() {
        return thresholdValueSetList.iterator();
    }

    /**
     * Tries the set from the previous call first and returns it without scanning parLocMap if it
     * still applies to the header and has all selected groups. Otherwise getFirstApplicable
     * decides, and its result is remembered only when it has all selected groups.
     */
    public ThresholdValueSet getApplicable(FewsTimeSeriesHeader seriesHeader, ThresholdGroupList thresholdGroups, Period systemPeriod) {
        ThresholdValueSet thresholdValueSet = this.last;
        if (thresholdValueSet != null && thresholdValueSet.isApplicable(seriesHeader, systemPeriod) &&
                thresholdValueSet.allThresholdGroupsSelected(thresholdGroups))
        {
            return thresholdValueSet; // Preferred case, same set as in the previous call.
        }

        // No match in last
        thresholdValueSet = getFirstApplicable(seriesHeader, thresholdGroups, systemPeriod);
        if (thresholdValueSet == null) return null; // No set applies
        if (thresholdValueSet.allThresholdGroupsSelected(thresholdGroups)) this.last = thresholdValueSet;
        return thresholdValueSet;
    }

    /**
     * Scans the sets listed for the header's parameter and location in order and returns the first
     * that applies at systemPeriod. A matching set whose groups are not all selected is not
     * returned itself. Instead, a copy limited to its applicable selected groups is tried. When
     * that group list is empty or no copy results, the scan moves on to the next set. Null when
     * the pair has no entry or nothing matches.
     */
    public ThresholdValueSet getFirstApplicable(FewsTimeSeriesHeader seriesHeader, ThresholdGroupList thresholdGroups, Period systemPeriod) {
        Parameter parameter = seriesHeader.getParameter();
        UnmodifiableCompoundKeyMultiMap.List<ThresholdValueSet> list = parLocMap.getList(parameter, seriesHeader.getLocation());
        if (list == null) return null; // Not configured

        for (int i = 0, n = list.size(); i < n; i++) {
            ThresholdValueSet thresholdValueSet = list.get(i);
            if (thresholdValueSet.isApplicable(seriesHeader, systemPeriod)) {
                if (thresholdValueSet.allThresholdGroupsSelected(thresholdGroups)) return thresholdValueSet;

                // try to create a ThresholdValueSet optimised for the active threshold groups
                ThresholdGroupList optimalThresholdGroups = thresholdValueSet.getApplicableThresholdGroups(thresholdGroups);
                if (!optimalThresholdGroups.isEmpty()) {
                    ThresholdValueSet optimised = thresholdValueSet.createForThresholdGroups(optimalThresholdGroups);
                    if (optimised != null) return optimised;
                }
            }
        }
        return null;
    }

    /**
     * Like getFirstApplicable but ignores threshold groups and collects every set that applies; an
     * empty array when the pair is not configured.
     */
    private ThresholdValueSet[] getApplicableSets(FewsTimeSeriesHeader seriesHeader, Period systemPeriod) {
        Parameter parameter = seriesHeader.getParameter();
        UnmodifiableCompoundKeyMultiMap.List<ThresholdValueSet> list = parLocMap.getList(parameter, seriesHeader.getLocation());
        if (list == null) return ThresholdValueSet.clasz.emptyArray(); // Not configured

        ArrayList<ThresholdValueSet> applicableList = new ArrayList<>(5);
        for (int i = 0, n = list.size(); i < n; i++) {
            ThresholdValueSet thresholdValueSet = list.get(i);
            if (thresholdValueSet.isApplicable(seriesHeader, systemPeriod)) {
                applicableList.add(thresholdValueSet);
            }
        }
        return ThresholdValueSet.clasz.removeNull(ThresholdValueSet.clasz.newArrayFrom(applicableList));
    }

    /**
     * Union of the applicable threshold groups of every set that applies to any of the headers,
     * deduplicated by group id with the first group seen kept; the order follows HashMap iteration
     * and is not defined.
     */
    public ThresholdGroupList getApplicableThresholdGroups(FewsTimeSeriesHeaders seriesHeaders, Period systemPeriod) {
        Map<String, ThresholdGroup> groups = new HashMap<>(10);

        for (int j = 0, n = seriesHeaders.size(); j < n; j++) {
            FewsTimeSeriesHeader seriesHeader = seriesHeaders.get(j);
            ThresholdValueSet[] thresholdValueSets = getApplicableSets(seriesHeader, systemPeriod);

            for (ThresholdValueSet thresholdValueSet : thresholdValueSets) {
                ThresholdGroupList applicable = thresholdValueSet.getApplicableThresholdGroups();
                if (!applicable.isEmpty()) {
                    for (int i = 0, n2 = applicable.size(); i < n2; i++) {
                        ThresholdGroup group = applicable.get(i);
                        groups.putIfAbsent(group.getId(), group);
                    }
                }
            }
        }
        return new UnmodifiableThresholdGroupList(ThresholdGroup.clasz.newArrayFrom(groups.values()));
    }



    /**
     * The argument is looked up as a level down action event id; returns the paired up id, or null
     * when the id is unknown or was stored without an up id.
     */
    public String getUpActionLevelEventId(String thresholdValueSetId) {
        return downUpLevelEvents.get(thresholdValueSetId);
    }

    /**
     * The argument is looked up as a level up action event id; returns the paired down id, or
     * null.
     */
    public String getDownActionLevelEventId(String thresholdValueSetId) {
        return upDownLevelEvents.get(thresholdValueSetId);
    }

    /**
     * Same lookups as the level pair above, on rate threshold event ids.
     */
    public String getUpActionRateEventId(String thresholdValueSetId) {
        return downUpRateEvents.get(thresholdValueSetId);
    }

    public String getDownActionRateEventId(String thresholdValueSetId) {
        return upDownRateEvents.get(thresholdValueSetId);
    }

    /**
     * True when the argument is a level up action event id, even one without a down partner.
     */
    public boolean isUpActionLevelEvent(String thresholdValueSetId) {
        return upDownLevelEvents.containsKey(thresholdValueSetId);
    }

    public boolean isDownActionLevelEvent(String thresholdValueSetId) {
        return downUpLevelEvents.containsKey(thresholdValueSetId);
    }

    public boolean isUpActionRateEvent(String thresholdValueSetId) {
        return upDownRateEvents.containsKey(thresholdValueSetId);
    }

    /**
     * Visible unless the event's (set id, threshold id) pair was recorded as not visible; found by
     * a linear search of the cache.
     */
    public boolean isVisible(ThresholdEvent thresholdEvent) {
        return !noneVisibleThresholdValuesCache.contains(new CompoundKey<>(thresholdEvent.getThresholdValueSetId(), thresholdEvent.getThresholdId()));
    }

    public boolean isDownActionRateEvent(String thresholdValueSetId) {
        return downUpRateEvents.containsKey(thresholdValueSetId);
    }

    /**
     * True when the argument is the event type id of any max threshold.
     */
    public boolean isUpActionMaxEvent(String thresholdValueSetId) {
        return upMaxEvents.containsKey(thresholdValueSetId);
    }

    /**
     * Returns the internal map itself, so changes made by a caller affect this instance.
     */
    public HashMap<String, String> getUpDownActionEvents() {
        return upDownActionEvents;
    }

    private void createUpDownActionEventsMap() {
        putActionEvents(upDownLevelEvents);
        putActionEvents(upDownRateEvents);
    }

    /**
     * Adds each pair with a non-null down id; putIfAbsent keeps the entry from whichever map is
     * passed first when an up id is shared.
     */
    private void putActionEvents(HashMap<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String eventTypeId = entry.getValue();
            if (eventTypeId == null) continue;
            upDownActionEvents.putIfAbsent(entry.getKey(), eventTypeId);
        }
    }

    /**
     * Writes each level threshold value as a number attribute on every location of every set at
     * systemTime, named CSV_EXPORT_ plus the threshold id; e.g. threshold id alarm gives
     * CSV_EXPORT_alarm. Thresholds whose value is NaN at systemTime are skipped, and attributeDefs
     * gains a definition for each new name.
     */
    public void createCsvExportColumns(AttributeDefs attributeDefs, long systemTime) {
        for (ThresholdValueSet thresholdValueSet: thresholdValueSetList) {
            TimeSeriesSets timeSeriesSets = thresholdValueSet.getTimeSeriesSets();
            for (int i = 0; i < timeSeriesSets.size(); i++) {
                TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
                Locations locations = timeSeriesSet.getLocations(systemTime);
                for (int j = 0; j < locations.size(); j++) {
                    Location location = locations.get(j);
                    // Resolves the set for this parameter and location, so the value read below is
                    // the one for that location.
                    ThresholdValueSet resolvedThresholdValueSet = thresholdValueSet.createResolvedThresholdValueSet(timeSeriesSet.getParameter(),
                            location, systemTime, false, true);
                    for (int k = 0; k < resolvedThresholdValueSet.getLevelThresholdValuesCount(); k++) {
                        LevelThresholdValue levelThresholdValue = resolvedThresholdValueSet.getLevelThresholdValue(k);
                        float thresholdValue = levelThresholdValue.getValue(systemTime);
                        if (Float.isNaN(thresholdValue)) continue;
                        AttributeDef attributeDef = attributeDefs.addIfAbsent("CSV_EXPORT_" +
                                levelThresholdValue.getLevelThresholdId(),
                                AttributeDef.Type.NUMBER);
                        // The attributes must be unfrozen before writing and frozen again
                        // afterwards; each value goes in at index 0.
                        Attributes attributes = location.unfreezeAttributes(systemTime, attributeDefs);
                        attributes.initNumber(attributeDef, 0, thresholdValue, null);
                        attributes.freeze();
                    }
                }

            }
        }
    }

    @Override
    public long getMemorySize() {
        // Shallow size of this object and the id list, plus each set's own size and the shallow
        // size of parLocMap.
        long size = clasz.getShallowMemorySize() + thresholdValueSetList.getShallowMemUsage();
        for (ThresholdValueSet thresholdValueSet : thresholdValueSetList) {
           size += thresholdValueSet.getMemorySize();
        }
        size += parLocMap.getShallowMemUsage();
        return size;
    }

    public String toString() {
        // NONE is recognised by reference.
        if (this == NONE) return "NONE";
        return super.toString();
    }

    public int size() {
        return thresholdValueSetList.size();
    }

    public int getMaxElementsPerBucket() {
        return thresholdValueSetList.getMaxElementsPerBucket();
    }

    /**
     * Called by create after construction; null means no period.
     */
    public void setEventTimeViewPeriod(final RelativePeriod eventTimeViewPeriod) {
        this.eventTimeViewPeriod = eventTimeViewPeriod;
    }

    public RelativePeriod getEventTimeViewPeriod() {
        return eventTimeViewPeriod;
    }

    /**
     * Finds the tool tip by matching the event's threshold id among the level thresholds of the
     * event's set, taking the first match. Returns null for other threshold types, an unknown set
     * id or no matching threshold.
     */
    public String getToolTip(final ThresholdEvent thresholdEvent, final Parameter parameter, final Location location, long systemTime) {
        if (thresholdEvent.getThresholdType()!= ThresholdEvent.ThresholdType.LEVEL_THRESHOLD) return null; // only level thresholds have a tool tip
        ThresholdValueSet thresholdValueSet = getThresholdValueSet(thresholdEvent.getThresholdValueSetId());
        if (thresholdValueSet == null) return null;

        for (int i = 0; i<thresholdValueSet.getLevelThresholdValuesCount(); i++) {
            LevelThresholdValue levelThresholdValue = thresholdValueSet.getLevelThresholdValue(i);
            if (levelThresholdValue.getLevelThresholdId().equals(thresholdEvent.getThresholdId()))
                return levelThresholdValue.getToolTip(location, parameter, systemTime);
        }
        return null;
    }
}

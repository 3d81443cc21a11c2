/*
 * Holds the configured threshold value sets keyed by id, along with lookup indexes that are filled
 * only in the array constructor. The indexes map each (parameter, location) pair to the sets that
 * cover it, and pair up the up and down action event ids of level and rate thresholds in both
 * directions. They also key max threshold values by action event id and merge the level and rate
 * pairs into one up-to-down map. createFromCastor builds each set from parsed XML configuration
 * and skips any set that fails. It passes the rest to the constructor and sets the event view
 * period afterwards.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import nl.ixvodex.fews.castor.ThresholdValueSetComplexType;
import nl.ixvodex.fews.castor.ThresholdValueSetsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.RelativePeriod;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ThresholdValueSets implements Iterable<ThresholdValueSet> {

    private static final Logger log = Logger.getLogger(ThresholdValueSets.class);

    // =================================================================================================================
    // Public constants
    // =================================================================================================================

    public static final ThresholdValueSets NONE = new ThresholdValueSets();

    // =================================================================================================================
    // Private fields
    // =================================================================================================================

    private final HashMap<String, ThresholdValueSet> thresholdValueSetList;
    /**
     * Not final because createFromCastor sets it after construction. It stays null when the
     * configuration has no period.
     */
    private RelativePeriod eventTimeViewPeriod = null;

    /**
     * Up action event id to down action event id, taken from level thresholds. The value may be
     * null when a threshold has an up action but no down action.
     */
    private final HashMap<String, String> upDownLevelEvents;
    /**
     * Reverse of the level map: down id to up id, and the value may be null.
     */
    private final HashMap<String, String> downUpLevelEvents;
    private final HashMap<String, String> upDownRateEvents;
    private final HashMap<String, String> downUpRateEvents;
    /**
     * Max thresholds carry a single action event id, so they are keyed by that id and have no down
     * counterpart.
     */
    private final HashMap<String, MaxThresholdValue> upMaxEvents;
    /**
     * Filled once by createUpDownActionEventsMap from the level and rate up-to-down maps.
     */
    private final HashMap<String, String> upDownActionEvents;
    /**
     * Maps a (parameter, location) pair to every set whose time series sets cover that pair.
     * getFirstApplicable reads it.
     */
    private final MultiHashMap<CompoundKey<Parameter, Location>, ThresholdValueSet> parLocMap;

    // =================================================================================================================
    // Constructors and factory methods
    // =================================================================================================================

    public ThresholdValueSets(ThresholdValueSet[] thresholdValueSets) throws ValidationException {
        // An empty array is allowed and gives empty indexes, while null is rejected.
        if (thresholdValueSets == null) throw new IllegalArgumentException("thresholdValueSets");

        // create data structures
        thresholdValueSetList = new HashMap<>(MathUtils.ceil(thresholdValueSets.length / 0.75));
        upDownLevelEvents = new HashMap<>();
        downUpLevelEvents = new HashMap<>();
        upDownRateEvents = new HashMap<>();
        downUpRateEvents = new HashMap<>();
        upMaxEvents = new HashMap<>();
        upDownActionEvents = new HashMap<>();
        // Both sizes use length / 0.75 to match HashMap's default 0.75 load factor, so n sets fit
        // without a rehash.
        parLocMap = new MultiHashMap<>(MathUtils.ceil(thresholdValueSets.length / 0.75));

        // iterate over all threshold value sets
        for (ThresholdValueSet set : thresholdValueSets) {
            // With duplicate ids, the later set replaces the earlier one in this map. Both are
            // still added to parLocMap, so getFirstApplicable can still return the replaced set.
            thresholdValueSetList.put(set.getId(), set);
            addToParameterLocationMap(set);
            int n = set.getLevelThresholdValuesCount();
            for (int i = 0; i < n; i++) {
                LevelThresholdValue levelThreshold = set.getLevelThresholdValue(i);
                String upAction = levelThreshold.getUpActionLogEventTypeId();
                String downAction = levelThreshold.getDownActionLogEventTypeId();
                // Thresholds without an up action are left out of the up map, and those without a
                // down action are left out of the down map. When two thresholds share an action
                // id, the later one's partner wins.
                if (upAction != null) upDownLevelEvents.put(upAction, downAction);
                if (downAction != null) downUpLevelEvents.put(downAction, upAction);
            }
            int n1 = set.getRateThresholdValuesCount();
            for (int i = 0; i < n1; i++) {
                RateThresholdValue rateThreshold = set.getRateThresholdValue(i);
                String upAction = rateThreshold.getUpActionLogEventTypeId();
                String downAction = rateThreshold.getDownActionLogEventTypeId();
                if (upAction != null) upDownRateEvents.put(upAction, downAction);
                if (downAction != null) downUpRateEvents.put(downAction, upAction);
            }
            int n2 = set.getMaxThresholdValuesCount();
            for (int i = 0; i < n2; i++) {
                MaxThresholdValue maxThreshold = set.getMaxThresholdValue(i);
                // Two max values with the same action event id keep only the later one.
                upMaxEvents.put(maxThreshold.getActionLogEventTypeId(), maxThreshold);
            }
        }
        // create Up Down Action events map
        createUpDownActionEventsMap();
    }

    /**
     * Adds the set once for each location of each of its time series sets, keyed with that time
     * series set's parameter. For example, 2 time series sets with 3 locations each give 6
     * additions.
     */
    private void addToParameterLocationMap(final ThresholdValueSet thresholdValueSet) throws ValidationException {
        final TimeSeriesSets timeSeriesSets = thresholdValueSet.getTimeSeriesSets();
        final int n = timeSeriesSets.size();
        for (int i = 0; i < n; i++) {
            final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
            final Parameter par = timeSeriesSet.getParameter();
            final Locations locations = timeSeriesSet.getLocations();
            final int m = locations.size();
            for (int j = 0; j < m; j++) {
                final Location loc = locations.get(j);
                final CompoundKey<Parameter, Location> key = new CompoundKey<>(par, loc);
                parLocMap.add(key, thresholdValueSet);
            }
        }
    }

    /**
     * Every argument except configFile must be non-null. Each parsed set is built by
     * ThresholdValueSet.createFromCastor, which is handed the shared list to collect what it
     * builds.
     */
    public static ThresholdValueSets createFromCastor(
            final ThresholdValueSetsComplexType castor,
            final Locations locations,
            final LocationSets locationsSets,
            final ModuleInstanceDescriptors moduleInstanceDescriptors,
            final ModuleInstanceSets moduleInstanceSets,
            final Parameters parameters,
            final Qualifiers qualifiers,
            final TimeSteps timeSteps,
            final ThresholdGroups thresholdGroups,
            final DeprecatedRatingCurves deprecatedRatingCurves,
            final ConfigFile configFile) throws ValidationException, DataStoreException {

        if (castor == null) throw new IllegalArgumentException("Argument 'castor' is null.");
        if (locations == null) throw new IllegalArgumentException("Argument 'locations' is null.");
        if (locationsSets == null) throw new IllegalArgumentException("Argument 'locationsSets' is null.");
        if (moduleInstanceDescriptors == null) throw new IllegalArgumentException("Argument 'moduleInstanceDescriptors' is null.");
        if (moduleInstanceSets == null) throw new IllegalArgumentException("Argument 'moduleInstanceSets' is null.");
        if (parameters == null) throw new IllegalArgumentException("Argument 'parameters' is null.");
        if (qualifiers == null) throw new IllegalArgumentException("qualifiers == null");
        if (timeSteps == null) throw new IllegalArgumentException("timeSteps == null");
        if (thresholdGroups == null) throw new IllegalArgumentException("thresholdGroups == null");
        if (deprecatedRatingCurves == null) throw new IllegalArgumentException("RatingCurves missing");

        // create threshold value sets
        final ArrayList<ThresholdValueSet> thresholdValueSetList = new ArrayList<>();
        for (final ThresholdValueSetComplexType castorSet : castor.getThresholdValueSet()) {
            try {
                ThresholdValueSet.createFromCastor(castorSet,
                        locationsSets,
                        parameters,
                        qualifiers,
                        moduleInstanceDescriptors,
                        moduleInstanceSets,
                        locations,
                        timeSteps,
                        thresholdGroups,
                        deprecatedRatingCurves,
                        configFile,
                        thresholdValueSetList);
            } catch (Exception e) {
                // A failing set is logged with its id and the config file, and the loop goes on,
                // so one bad set does not drop the others.
                log.error("Config.Error:ThresholdValueSet id " + castorSet.getId() + " " + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
        }
        // The constructor builds every index from the sets that were collected.
        ThresholdValueSets thresholdValueSets = new ThresholdValueSets(thresholdValueSetList.toArray(new ThresholdValueSet[thresholdValueSetList.size()]));
        // The period is assigned after construction because the constructor has no parameter for
        // it.
        if (castor.getEventTimeViewPeriod() != null)
            thresholdValueSets.eventTimeViewPeriod = CastorUtils.createRelativePeriodFromCastor(castor.getEventTimeViewPeriod());
        return thresholdValueSets;
    }

    /**
     * The period, relative to the system time, in which the threshold events display shows events; null when not configured.
     */
    public RelativePeriod getEventTimeViewPeriod() {
        return eventTimeViewPeriod;
    }

    /**
     * Gives empty maps, an empty parameter-location map and a null period. NONE is built this way.
     */
    public ThresholdValueSets() {
        thresholdValueSetList = new HashMap<>();
        parLocMap = new MultiHashMap<>(0);
        upDownLevelEvents = new HashMap<>();
        downUpLevelEvents = new HashMap<>();
        upDownRateEvents = new HashMap<>();
        downUpRateEvents = new HashMap<>();
        upMaxEvents = new HashMap<>();
        upDownActionEvents = new HashMap<>();
    }

    // =================================================================================================================
    // Get methods
    // =================================================================================================================

    public int getCount() {
        return thresholdValueSetList.size();
    }

    /**
     * Returns null for an unknown id.
     */
    public ThresholdValueSet getThresholdValueSet(final String id) {
        return thresholdValueSetList.get(id);
    }

    // =================================================================================================================
    // Iterable implementation
    // =================================================================================================================

    public Iterator<ThresholdValueSet> iterator() {
        // Follows HashMap order, which is unspecified, so callers must not rely on configuration
        // order.
        return thresholdValueSetList.values().iterator();
    }

    // =================================================================================================================
    // Utility methods
    // =================================================================================================================

    public ThresholdValueSet getFirstApplicable(final FewsTimeSeriesHeader header) {
        final Parameter par = header.getParameter();
        final Location loc = header.getLocation();
        final CompoundKey<Parameter, Location> key = new CompoundKey<>(par, loc);

        for (final Iterator<ThresholdValueSet> i = parLocMap.iterator(key); i.hasNext(); ) {
            final ThresholdValueSet set = i.next();
            if (set.isApplicable(header)) {
                return set;
            }
        }
        return null;
    }

    public String getUpActionLevelEventId(String downActionLogEventId) {
        return downUpLevelEvents.get(downActionLogEventId);
    }

    public String getDownActionLevelEventId(String upActionLogEventId) {
        return upDownLevelEvents.get(upActionLogEventId);
    }

    public String getUpActionRateEventId(String downActionLogEventId) {
        return downUpRateEvents.get(downActionLogEventId);
    }

    public String getDownActionRateEventId(String upActionLogEventId) {
        return upDownRateEvents.get(upActionLogEventId);
    }

    /**
     * Uses get != null, so an up id configured without a down action counts as false here.
     */
    public boolean isUpActionLevelEvent(String actionEventId) {
        return upDownLevelEvents.get(actionEventId) != null;
    }

    /**
     * Uses containsKey, so a down id whose threshold has no up action still counts as true. The
     * rate variant uses get instead, and gives false in that case.
     */
    public boolean isDownActionLevelEvent(String actionEventId) {
        return downUpLevelEvents.containsKey(actionEventId);
    }

    public boolean isUpActionRateEvent(String actionEventId) {
        return upDownRateEvents.get(actionEventId) != null;
    }

    public boolean isDownActionRateEvent(String actionEventId) {
        return downUpRateEvents.get(actionEventId) != null;
    }

    public boolean isUpActionMaxEvent(String actionEventId) {
        return upMaxEvents.get(actionEventId) != null;
    }

    /**
     * Returns the internal map itself, not a copy, so changes the caller makes alter this object's
     * state.
     */
    public HashMap<String, String> getUpDownActionEvents() {
        return upDownActionEvents;
    }

    /**
     * Level pairs go in first. Because putActionEvents never overwrites an existing key, level
     * wins over rate: level A→B and rate A→C merge to A→B.
     */
    private void createUpDownActionEventsMap() {
        // merge the level and rate up/down action events into one map
        putActionEvents(upDownLevelEvents);
        putActionEvents(upDownRateEvents);
    }

    private void putActionEvents(HashMap<String, String> actionEventMap) {
        for (String actionEvent : actionEventMap.keySet()) {
            String correspondingEvent = actionEventMap.get(actionEvent);
            // Skips up ids that have no down action, so every value in the merged map is non-null.
            if (correspondingEvent != null && upDownActionEvents.get(actionEvent) == null) {
                upDownActionEvents.put(actionEvent, correspondingEvent);
            }
        }
    }

    /**
     * For each level threshold value of each set, writes the value as a number attribute on every
     * location of the set's time series sets. The attribute is named "DBF_EXPORT_" plus the level
     * threshold id, and addIfAbsent reuses an existing definition for a repeated id. This changes
     * the Location objects themselves.
     */
    public void createDbfExportColumns() {
        for (final ThresholdValueSet thresholdValueSet : thresholdValueSetList.values()) {
            final TimeSeriesSets timeSeriesSets = thresholdValueSet.getTimeSeriesSets();
            final int n = timeSeriesSets.size();
            for (int i = 0; i < n; i++) {
                final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
                final Locations locations = timeSeriesSet.getLocations();
                final int m = locations.size();
                for (int j = 0; j < m; j++) {
                    final Location location = locations.get(j);
                    int p = thresholdValueSet.getLevelThresholdValuesCount();
                    for (int k = 0; k < p; k++) {
                        final LevelThresholdValue thresholdValue = thresholdValueSet.getLevelThresholdValue(k);
                        final LocationAttributeDef thresholdValueAttributeDef =
                                LocationAttributeDefs.addIfAbsent("DBF_EXPORT_" + thresholdValue.getLevelThresholdId(), LocationAttributeDef.Type.NUMBER);
                        // When several sets cover the same location and threshold id, the last
                        // write wins, and which one is last depends on HashMap iteration order.
                        location.getAttributes().setNumber(thresholdValueAttributeDef, thresholdValue.getValue());
                    }
                }
            }
        }
    }
}

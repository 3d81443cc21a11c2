/*
 * Holds one named group of thresholds: level and rate thresholds keyed by id, at most one max
 * threshold, and a required default threshold. Lookups work by id per kind, or by id plus
 * ThresholdType through getThreshold. The list getters return new lists in the maps' insertion
 * order. Each instance also gets a sequence index from a static counter, so two groups never share
 * an index.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;

public class ThresholdGroup {

    private final String id;
    private final String name;
    private final DefaultThreshold defaultThreshold;

    /**
     * Keyed by threshold id, and the LinkedHashMap keeps insertion order for the list getters.
     * Both maps are stored by reference, so later changes the caller makes to them show through
     * this group.
     */
    private final LinkedHashMap<String, LevelThreshold> levelThresholdsList;
    private final LinkedHashMap<String, RateThreshold> rateThresholdsList;
    /**
     * Optional: null means the group has no max threshold, and every max lookup then returns null.
     */
    private final MaxThreshold maxThreshold;
    /**
     * groups are not numbered by their config, so each instance takes the
     * next number in creation order; different groups never share an index.
     */
    private static final java.util.concurrent.atomic.AtomicInteger nextIndex = new java.util.concurrent.atomic.AtomicInteger();
    private final int index = nextIndex.getAndIncrement();

    /**
     * Id, both maps and the default threshold are required. The name and the max threshold may be
     * null.
     */
    public ThresholdGroup(String thresholdGroupId, String thresholdGroupName, LinkedHashMap<String, LevelThreshold> levelThresholdsList,
                          LinkedHashMap<String, RateThreshold> rateThresholdsList, MaxThreshold maxThreshold, DefaultThreshold defaultThreshold) {
        if (thresholdGroupId == null) {
            throw new IllegalArgumentException("ThresholdGroup: thresholdGroupId is null.");
        }
        if (levelThresholdsList == null) {
            throw new IllegalArgumentException("ThresholdGroup: levelThresholdsList is null.");
        }
        if (rateThresholdsList == null) {
            throw new IllegalArgumentException("ThresholdGroup: rateThresholdsList is null.");
        }
        if (defaultThreshold == null) {
            throw new IllegalArgumentException("ThresholdGroup: defaultThreshold is null.");
        }
        this.id = thresholdGroupId;
        this.name = thresholdGroupName;

        this.levelThresholdsList = levelThresholdsList;
        this.rateThresholdsList = rateThresholdsList;
        this.maxThreshold = maxThreshold;
        this.defaultThreshold = defaultThreshold;
    }

    public String getId() {
        return this.id;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        // A group without a name shows its id instead, so this never returns null, because the id
        // is required.
        return name != null ? name : id;
    }

    public int getLevelThresholdsCount() {
        return levelThresholdsList.size();
    }

    public int getRateThresholdsCount() {
        return rateThresholdsList.size();
    }

    /**
     * Either 0 or 1, since a group holds at most one max threshold.
     */
    public int getMaxThresholdsCount() {
        if (maxThreshold != null) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns null for an unknown id. A null id is also answered by the map and gives null unless
     * a null key was stored.
     */
    public LevelThreshold getLevelThreshold(String levelThresholdId) {
        if (levelThresholdsList.containsKey(levelThresholdId))
            return levelThresholdsList.get(levelThresholdId);
        return null;
    }

    public RateThreshold getRateThreshold(String rateThresholdId) {
        if (rateThresholdsList.containsKey(rateThresholdId)) {
            return rateThresholdsList.get(rateThresholdId);
        }
        return null;
    }

    public MaxThreshold getMaxThreshold(String maxThresholdId) {
        // Matches only the single max threshold's own id. A null maxThresholdId gives false
        // through equals, so the result is null.
        if (maxThreshold != null && maxThreshold.getId().equals(maxThresholdId)) {
            return maxThreshold;
        }
        return null;
    }

    /**
     * Dispatches on the threshold kind. Forecast-available thresholds are never kept in a group,
     * so that kind always gives null, and an enum value not listed here throws. A null
     * thresholdType throws NullPointerException from the switch.
     */
    public Threshold getThreshold(String thresholdId, ThresholdEvent.ThresholdType thresholdType) {
        switch (thresholdType) {
            case LEVEL_THRESHOLD:
                return levelThresholdsList.get(thresholdId);
            case RATE_THRESHOLD:
                return rateThresholdsList.get(thresholdId);
            case MAX_THRESHOLD:
                if (maxThreshold != null && maxThreshold.getId().equals(thresholdId)) {
                    return maxThreshold;
                }
                return null;
            case FORECAST_AVAILABLE_THRESHOLD:
                return null;
            default:
                throw new IllegalArgumentException("Unknown ThresholdType " + thresholdType);
        }
    }

    /**
     * Returns a new list each call, so changes to it do not affect the group. Order follows
     * insertion into the map.
     */
    public ArrayList<LevelThreshold> getLevelThresholdsList() {
        return new ArrayList<>(levelThresholdsList.values());
    }

    public ArrayList<RateThreshold> getRateThresholdsList() {
        return new ArrayList<>(rateThresholdsList.values());
    }

    /**
     * Builds a list of zero or one element, so callers can treat max thresholds like the other
     * kinds.
     */
    public ArrayList<MaxThreshold> getMaxThresholdsList() {
        ArrayList<MaxThreshold> maxThresholdsList = new ArrayList<>();
        if (maxThreshold != null) {
            maxThresholdsList.add(maxThreshold);
        }
        return maxThresholdsList;
    }

    /**
     * Compares the stored values with equals, which means a linear scan over the map's values.
     */
    public boolean containsLevelThreshold(LevelThreshold levelThreshold) {
        if (levelThresholdsList.containsValue(levelThreshold)) {
            return true;
        }
        return false;
    }

    public DefaultThreshold getDefaultThreshold() {
        return defaultThreshold;
    }

}

/*
 * Searches level thresholds by id across the selected groups in list order.
 */
package nl.ixvodex.fews.system.data.config.region;

public class ThresholdUtils {

    /**
     * Returns the match from the lowest-index group, so an id defined in several groups resolves
     * to the earliest one. It gives null when no group has the id, or when the list is empty, such
     * as NONE.
     */
    public static LevelThreshold getLevelThreshold(String levelThresholdId, ThresholdGroupList selectedThresholdGroups) {
        int n = selectedThresholdGroups.size();
        for (int i = 0; i < n; i++) {
            ThresholdGroup thresholdGroup = selectedThresholdGroups.get(i);
            LevelThreshold levelThreshold = thresholdGroup.getLevelThreshold(levelThresholdId);
            if (levelThreshold != null) {
                return levelThreshold;
            }
        }
        return null;
    }

    /**
     * Runs the same ordered search and only reports whether any group has the id.
     */
    public static boolean containsLevelThreshold(String levelThresholdId, ThresholdGroupList selectedThresholdGroups) {
        LevelThreshold levelThreshold = getLevelThreshold(levelThresholdId, selectedThresholdGroups);
        if (levelThreshold == null) {
            return false;
        } else {
            return true;
        }
    }

}

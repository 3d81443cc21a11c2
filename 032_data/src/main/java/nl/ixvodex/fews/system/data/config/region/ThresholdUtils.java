/*
 * Static lookups over an ordered list of threshold groups: finding a level threshold by id in the
 * first group that holds it (optionally requiring its season to match), testing whether any group
 * holds an id, and computing the most severe warning level across the seasons of a value set that
 * cover a query time.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.util.Season;

public final class ThresholdUtils
{

    private ThresholdUtils()
    {
    }

    /**
     * @return level threshold with requested {@code levelThresholdId} or null, if not found
     */
    @Nullable
    public static LevelThreshold getLevelThreshold(String levelThresholdId, ThresholdGroupList thresholdGroups)
    {
        for (int i = 0, n = thresholdGroups.size(); i < n; i++)
        {
            ThresholdGroup thresholdGroup = thresholdGroups.get(i);
            LevelThreshold levelThreshold = thresholdGroup.getLevelThreshold(levelThresholdId);
            if (levelThreshold != null)
                return levelThreshold;
        }
        return null;
    }

    /**
     * @return level threshold with requested {@code levelThresholdId} and season or null, if not found or season does not match
     */
    @Nullable
    static LevelThreshold getLevelThresholdWithMatchingSeason(String levelThresholdId, ThresholdGroupList thresholdGroups, Season season)
    {
        for (int i = 0, n = thresholdGroups.size(); i < n; i++)
        {
            ThresholdGroup thresholdGroup = thresholdGroups.get(i);
            LevelThreshold levelThreshold = thresholdGroup.getLevelThreshold(levelThresholdId);
            if (levelThreshold != null)
            {
                // The search stops at the first group holding the id, so a season mismatch there
                // yields null instead of continuing to later groups that might hold a matching
                // threshold.
                if (!levelThreshold.getSeason().fastEquals(season))
                    return null;

                return levelThreshold;
            }
        }
        return null;
    }

    /**
     * @return {@code true} if a level threshold with requested {@code levelThresholdId} is contained in one of thresholdGroups, false otherwise
     */
    public static boolean containsLevelThreshold(String levelThresholdId, ThresholdGroupList thresholdGroups)
    {
        return getLevelThreshold(levelThresholdId, thresholdGroups) != null;
    }

    public static ThresholdWarningLevel getMaxThresholdWarningLevelForAllSeasons(ThresholdGroupList thresholdGroups, boolean forwardFill,
                                                                                 ThresholdValueSet thresholdValueSet, long viewStartTime, long querySeasonTime, float value)
    {
        Season[] seasons = thresholdValueSet.getSeasons();
        // Starting from NONE means the result is NONE when the value set has no seasons or none of
        // them contains querySeasonTime.
        ThresholdWarningLevel level = ThresholdWarningLevel.NONE;
        for (Season season : seasons)
        {
            // Each season that covers the query time is evaluated separately, so overlapping
            // seasons all take part and the worst of their levels wins.
            if (season.contains(querySeasonTime))
            {
                ThresholdWarningLevel seasonLevel =
                    thresholdValueSet.getMaxWarningLevelForCrossedThresholds(value, viewStartTime, thresholdGroups, forwardFill, season);

                // A strict comparison keeps the level of the earliest season when two seasons
                // reach the same severity.
                if (seasonLevel.getSeverity() > level.getSeverity())
                    level = seasonLevel;
            }
        }

        return level;
    }
}

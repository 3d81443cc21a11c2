/*
 * Builds and holds a region's threshold groups from its thresholds configuration file, and answers
 * lookups across all of them. create reads the file's root element to choose between two schemas.
 * In the current schema each threshold group is configured separately. In the deprecated schema,
 * level, rate and max thresholds are wrapped into one group. Configuration errors are logged and
 * either skip the offending item or fall back to NONE or a default value. Both parsing paths also
 * resolve the expiry time, the maximum action-event duration and the optional forecast-available
 * threshold, and pass everything to the private constructor, whose final fields nothing here
 * changes afterwards.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.CalendarTimeSpanComplexType;
import nl.ixvodex.fews.castor.DeprecatedActionEventsComplexType;
import nl.ixvodex.fews.castor.DeprecatedLevelThresholdComplexType;
import nl.ixvodex.fews.castor.DeprecatedRateThresholdComplexType;
import nl.ixvodex.fews.castor.DeprecatedThresholdChoiceGroup;
import nl.ixvodex.fews.castor.DeprecatedThresholdExpiryTimeComplexType;
import nl.ixvodex.fews.castor.DeprecatedThresholdsComplexType;
import nl.ixvodex.fews.castor.ForecastAvailableThresholdComplexType;
import nl.ixvodex.fews.castor.LevelThresholdComplexType;
import nl.ixvodex.fews.castor.MaxThresholdComplexType;
import nl.ixvodex.fews.castor.RateThresholdComplexType;
import nl.ixvodex.fews.castor.SeasonComplexType;
import nl.ixvodex.fews.castor.ThresholdChoiceGroup;
import nl.ixvodex.fews.castor.ThresholdGroupComplexType;
import nl.ixvodex.fews.castor.ThresholdGroupsComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * get(String) is backed by the map and get(int) and size() by the array, so both views must
 * describe the same groups.
 */
public final class ThresholdGroups implements ThresholdGroupList
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Empty set of threshold groups, used when no thresholds are configured.
     */
    public final static ThresholdGroups NONE = new ThresholdGroups();

    /**
     * Groups keyed by id. In the current schema the instance is a LinkedHashMap, so iteration
     * follows the order the groups appear in the file, and every first-match lookup below depends
     * on that order.
     */
    private final HashMap<String,ThresholdGroup> thresholdGroupsHashMap;
    /**
     * Holds the map's values in the map's iteration order at construction time; it backs get(int)
     * and size().
     */
    private final ThresholdGroup[] array;
    /**
     * Event expiry in milliseconds, clipped to 100 years. It is -1 when not configured or invalid,
     * which is what hasExpiryTime tests for.
     */
    private final long expiryTime;
    /**
     * Maximum action-event duration in milliseconds, 86400000 when absent or invalid.
     */
    private final long maxActionEventDuration;
    /**
     * One forecast-available threshold shared by all groups, or null. getThreshold consults only
     * this for the FORECAST_AVAILABLE_THRESHOLD type.
     */
    private final ForecastAvailableThreshold forecastAvailableThreshold;
    /**
     * Result of the int-id duplicate check done while parsing the deprecated schema. The current
     * schema always passes true and reports duplicates only in the log.
     */
    private final boolean intIdsUnique;

    /**
     * Keeps the given map by reference and builds the array from its values now, so the map must
     * be complete at this point. Both create paths hand over a freshly built map and do not touch
     * it afterwards.
     */
    private ThresholdGroups(HashMap<String,ThresholdGroup> thresholdGroupsHashMap,
                            long expiryTime, long maxActionEventDuration,
                            ForecastAvailableThreshold forecastAvailableThreshold,
                            boolean intIdsUnique)
    {
        Arguments.require.notNull(thresholdGroupsHashMap);
        this.thresholdGroupsHashMap = thresholdGroupsHashMap;
        this.array = ThresholdGroup.clasz.newArrayFrom(thresholdGroupsHashMap.values());
        this.expiryTime = expiryTime;
        this.maxActionEventDuration = maxActionEventDuration;
        this.forecastAvailableThreshold = forecastAvailableThreshold;
        this.intIdsUnique = intIdsUnique;
    }

    /**
     * Builds the empty NONE instance with the same defaults the parsers use for absent settings:
     * no expiry, a one-day action-event duration and no forecast-available threshold.
     */
    private ThresholdGroups()
    {
        thresholdGroupsHashMap = new HashMap<String,ThresholdGroup>(0);
        array = ThresholdGroup.clasz.emptyArray();
        expiryTime = -1;
        maxActionEventDuration = 86400000L; // one day
        forecastAvailableThreshold = null;
        // With no thresholds there are no int ids, so they count as unique.
        intIdsUnique = true;
    }

    /**
     * Returns NONE when the region has no thresholds file or when the file cannot be read or
     * unmarshalled, logging the cause, so callers never see those exceptions. Only these reads are
     * wrapped, so an invalid season element still throws out of here through getSeason.
     */
    static ThresholdGroups create(final ConfigFileSelection<RegionConfigType> regionConfig,
                                  final ThresholdWarningLevels thresholdWarningLevels)
    {
        Arguments.require.notNull(regionConfig).notNull(thresholdWarningLevels);
        final ConfigFile configFile = regionConfig.get(RegionConfigType.THRESHOLDS);
        if (configFile == null) // nothing configured
        {
            return NONE;
        }

        final String rootElementName;
        try
        {
            // Only the root element name is read here, to choose which castor type to unmarshal
            // into.
            rootElementName = configFile.getRootElementName();
        }
        catch (final Exception e)
        {
            log.error("Config.Error:" + e.getMessage(), e);
            return NONE;
        }
        // The root element picks the schema: exactly thresholdGroups means the current format, and
        // any other name is unmarshalled as the deprecated format.
        if (TextUtils.equals(rootElementName, "thresholdGroups"))
        {
            final ThresholdGroupsComplexType castorThresholds;
            try
            {
                castorThresholds = configFile.unmarshal(ThresholdGroupsComplexType.class);
            }
            catch (final Exception e)
            {
                log.error("Config.Error:" + e.getMessage(), e);
                return NONE;
            }
            return createFromCastor(castorThresholds, thresholdWarningLevels, configFile);
        }
        else
        {
            final DeprecatedThresholdsComplexType castorThresholds;
            try
            {
                castorThresholds = configFile.unmarshal(DeprecatedThresholdsComplexType.class);
            }
            catch (final Exception e)
            {
                log.error("Config.Error:" + e.getMessage(), e);
                return NONE;
            }
            return createFromCastor(castorThresholds, thresholdWarningLevels, configFile);
        }
    }

    /**
     * Converts the deprecated schema into a single group. Int ids are taken as configured and
     * never generated. Every up, down, max and forecast-available int id is pooled in one set to
     * compute the uniqueness flag. A bad warning-level reference or a duplicate id drops only the
     * affected threshold.
     */
    private static ThresholdGroups createFromCastor(final DeprecatedThresholdsComplexType threshold,
                                                    final ThresholdWarningLevels thresholdWarningLevels,
                                                    final ConfigFile configFile)
    {
        Arguments.require.notNull(threshold).notNull(thresholdWarningLevels);
        final long maxActionEventDuration;

        // The maximum duration comes from the optional actionEvents element. A missing element and
        // an invalid time span both yield one day, the latter with an error logged.
        final DeprecatedActionEventsComplexType actionEvents = threshold.getActionEvents();
        if (actionEvents != null)
        {
            final TimeSpanComplexType castorTimeSpan = actionEvents.getMaxDuration();
            long tg;
            try
            {
                tg = CastorUtils.createTimeSpanFromCastor(castorTimeSpan);
            }
            catch (ValidationException e)
            {
                tg = 86400000L;
                log.error("Config.Error: " + e.getMessage() + "\n" + configFile);
            }
            maxActionEventDuration = tg;
        }
        else
        {
            maxActionEventDuration = 86400000L;
        }

        final DeprecatedLevelThresholdComplexType[] levelThreshold;
        final DeprecatedRateThresholdComplexType[] rateThreshold;
        // Turns false as soon as any int id repeats, for example upIntId 5 on a level threshold
        // and downIntId 5 on a rate threshold.
        boolean tintIdsUnique = true;

        final HashSet<Integer> intIds = new HashSet<Integer>();
        final DeprecatedThresholdChoiceGroup choiceGroup = threshold.getDeprecatedThresholdChoiceGroup();
        // Without a choice group there are no level or rate thresholds; the empty arrays keep the
        // loops below uniform.
        if (choiceGroup == null)
        {
            levelThreshold = Clasz.get(DeprecatedLevelThresholdComplexType.class).emptyArray();
            rateThreshold = Clasz.get(DeprecatedRateThresholdComplexType.class).emptyArray();
        }
        else
        {
            levelThreshold = choiceGroup.getLevelThreshold();
            rateThreshold = choiceGroup.getRateThreshold();
        }

        final EntrySet<LevelThreshold> levelThresholdList = new EntrySet<LevelThreshold>(levelThreshold.length);
        for (final DeprecatedLevelThresholdComplexType castorLevelThresholds : levelThreshold)
        {
            final ThresholdWarningLevel upLevel;
            // An unset up level defaults to the level with NONE severity. A set but unknown id
            // skips the whole threshold, so it gets no index and its int ids are never recorded.
            final String upLevelStr = castorLevelThresholds.getUpWarningLevel();
            if (upLevelStr != null)
            {
                upLevel = thresholdWarningLevels.getThresholdWarningLevel(upLevelStr);
                if (upLevel == null)
                {
                    log.error("Config.Error: threshold warning level with id '" + upLevelStr +
                        "' not defined. If no thresholdWarningLevels configuration file is used, " +
                        "then this error can occur if more than 20 warning levels are used.\n" +
                        configFile);
                    continue;
                }
            }
            else
            {
                upLevel = thresholdWarningLevels.getThresholdWarningLevel(ThresholdWarningLevel.NONE.getSeverity());
            }

            final ThresholdWarningLevel downLevel;
            final String downLevelStr = castorLevelThresholds.getDownWarningLevel();
            // The down level follows the same rule as the up level.
            if (downLevelStr != null)
            {
                downLevel = thresholdWarningLevels.getThresholdWarningLevel(downLevelStr);
                if (downLevel == null)
                {
                    log.error("Config.Error: threshold warning level with id '" + downLevelStr +
                        "' not defined. If no thresholdWarningLevels configuration file is used, " +
                        "then this error can occur if more than 20 warning levels are used.\n" +
                        configFile);
                    continue;
                }
            }
            else
            {
                downLevel = thresholdWarningLevels.getThresholdWarningLevel(ThresholdWarningLevel.NONE.getSeverity());
            }

            // The index passed is the list size before adding, so indices run 0, 1, 2 over
            // accepted thresholds only. With three entries where the second is skipped, the
            // survivors get 0 and 1. Ids and names are interned, and this schema supplies no short
            // name or season.
            final LevelThreshold thr = new LevelThreshold(
                TextUtils.intern(castorLevelThresholds.getId()), TextUtils.intern(castorLevelThresholds.getName()),
                levelThresholdList.size(), null, castorLevelThresholds.getUpIntId(), castorLevelThresholds.getDownIntId(),
                upLevel, downLevel, null);
            try
            {
                // extend throws on a duplicate id before the int ids are recorded, so a rejected
                // threshold does not affect the uniqueness flag.
                levelThresholdList.extend(thr);
                if (!intIds.add(thr.getUpIntId()))
                    tintIdsUnique = false;
                if (!intIds.add(thr.getDownIntId()))
                    tintIdsUnique = false;
            }
            catch (DuplicateException e)
            {
                log.error("Config.Error: Level-threshold ID " + thr.getId()+
                    " occurs more that once in the file Thresholds !\n" + configFile);
            }
        }
        // Rate thresholds share the int-id pool with level thresholds, so an id used by both turns
        // the flag false.
        final EntrySet<RateThreshold> rateThresholdList = new EntrySet<RateThreshold>(rateThreshold.length);
        for (final DeprecatedRateThresholdComplexType castorRateThreshold : rateThreshold)
        {
            // The index follows the same before-adding size scheme as for level thresholds.
            final RateThreshold thr = new RateThreshold(castorRateThreshold, rateThresholdList.size());
            try
            {
                rateThresholdList.extend(thr);
                if (!intIds.add(thr.getUpIntId()))
                    tintIdsUnique = false;
                if (!intIds.add(thr.getDownIntId()))
                    tintIdsUnique = false;
            }
            catch (DuplicateException e)
            {
                log.error("Config.Error: Rate-threshold ID " + thr.getId() +
                    " occurs more that once in the file Thresholds !\n" + configFile);
            }
        }

        final MaxThreshold maxThreshold;
        // There is at most one max threshold, and its int id joins the same pool.
        if (choiceGroup != null && choiceGroup.getMaxThreshold() != null)
        {
            maxThreshold = new MaxThreshold(choiceGroup.getMaxThreshold());
            if (!intIds.add(maxThreshold.getIntId()))
                tintIdsUnique = false;
        }
        else
            maxThreshold = null;

        final ForecastAvailableThreshold forecastAvailableThreshold;
        if (threshold.getForecastAvailableThreshold() != null)
        {
            // The forecast-available threshold comes from the root element rather than the choice
            // group, and its int id is pooled as well.
            forecastAvailableThreshold = new ForecastAvailableThreshold(threshold.getForecastAvailableThreshold());
            if (!intIds.add(forecastAvailableThreshold.getIntId()))
                tintIdsUnique = false;
        }
        else
            forecastAvailableThreshold = null;

        final long thresholdExpiryTime;
        // The value from getMaximumMillisCastorCalendarTimeSpan is clipped to 100 times the
        // maximum year length, so a span configured as 200 years ends up at that cap. An invalid
        // span falls back to -1, meaning no expiry.
        final DeprecatedThresholdExpiryTimeComplexType expiryTime = threshold.getThresholdExpiryTime();
        if (expiryTime != null)
        {
            long tg;
            try
            {
                tg = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTime.getThresholdExpiryTime()),
                    100L * TimeUnit.YEAR.getMaximumMillis()); // clip to at most 100 years
            }
            catch (ValidationException e)
            {
                tg = -1;
                log.error("Config.Error: " + e.getMessage() + "\n" + configFile);
            }
            thresholdExpiryTime = tg;
        }
        else
        {
            thresholdExpiryTime = -1;
        }

        // The whole deprecated file becomes one group with this fixed id, no name and a default
        // threshold short name of All Clear; get(String) returns it under that id.
        final DefaultThreshold defaultThreshold = new DefaultThreshold("All Clear", thresholdWarningLevels);
        final String id = "DeprecatedThresholdsConfigured";
        final ThresholdGroup thresholdGroup = new ThresholdGroup(id, null, levelThresholdList, rateThresholdList,
            maxThreshold, defaultThreshold);
        final HashMap<String,ThresholdGroup> thresholdGroups = new HashMap<String, ThresholdGroup>();
        thresholdGroups.put(id, thresholdGroup);
        return new ThresholdGroups(thresholdGroups, thresholdExpiryTime, maxActionEventDuration,
            forecastAvailableThreshold,tintIdsUnique);
    }

    /**
     * Converts the current schema into one ThresholdGroup per configured group. Explicit int ids
     * are collected up front by getConfiguredIntIds, so generated ids never reuse an id declared
     * later in the file. Each generated id is added back to that set at once. The uniqueness flag
     * is always true here.
     */
    private static ThresholdGroups createFromCastor(final ThresholdGroupsComplexType threshold,
                                                    final ThresholdWarningLevels warningLevels,
                                                    final ConfigFile configFile)
    {
        Arguments.require.notNull(threshold).notNull(warningLevels);
        final long thresholdExpiryTime;

        // Same expiry handling as the deprecated path: clipped to 100 years, and -1 when absent or
        // invalid.
        final CalendarTimeSpanComplexType expiryTime = threshold.getEventExpiryTime();
        if (expiryTime != null)
        {
            long tg;
            try
            {
                tg = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTime),
                    100L * TimeUnit.YEAR.getMaximumMillis()); // clip to at most 100 years
            }
            catch (ValidationException e)
            {
                tg = -1;
                log.error("Config.Error: " + e.getMessage() + "\n" + configFile);
            }
            thresholdExpiryTime = tg;
        }
        else
        {
            thresholdExpiryTime = -1;
        }

        final long maxActionEventDuration;
        // An absent or invalid duration falls back to one day, with the invalid case logged.
        final TimeSpanComplexType actionEvents = threshold.getMaxActionEventDuration();
        if (actionEvents != null)
        {
            long tg;
            try
            {
                tg = CastorUtils.createTimeSpanFromCastor(actionEvents);
            }
            catch (ValidationException e)
            {
                tg = 86400000L;
                log.error("Config.Error: " + e.getMessage() + "\n" + configFile);
            }
            maxActionEventDuration = tg;
        }
        else
        {
            maxActionEventDuration = 86400000L;
        }

        // Must run before any generateUniqueIntId call. For example, if a later group declares
        // upIntId 1, a first threshold without ids gets 2 and 3 rather than 1.
        final IntSet intIds = getConfiguredIntIds(threshold, configFile);

        final ForecastAvailableThreshold forecastAvailableThreshold;
        final ForecastAvailableThresholdComplexType castorForecastAvailable = threshold.getForecastAvailableThreshold();
        if (castorForecastAvailable != null)
        {
            final String id = castorForecastAvailable.getId();
            final int intId;
            // A missing intId is generated and reserved immediately, so ids generated for the
            // thresholds below cannot clash with it.
            if (castorForecastAvailable.hasIntId())
            {
                intId = castorForecastAvailable.getIntId();
            }
            else
            {
                intId = generateUniqueIntId(intIds);
                intIds.add(intId);
            }
            final String name = castorForecastAvailable.getName();
            forecastAvailableThreshold =  new ForecastAvailableThreshold(id, name, intId);
        }
        else
        {
            forecastAvailableThreshold = null;
        }

        final LinkedHashMap<String,ThresholdGroup> thresholdGroupMap = new LinkedHashMap<String, ThresholdGroup>();
        final  ThresholdGroupComplexType[] thresholdGroups = threshold.getThresholdGroup();
        // Groups are processed in file order; the first group with a given id wins and later ones
        // are logged and skipped.
        for (final ThresholdGroupComplexType castorThresholdGroup : thresholdGroups)
        {
            final String id = castorThresholdGroup.getId();
            if (thresholdGroupMap.containsKey(id))
            {
                log.error("Config.Error: multiple threshold groups defined with id '" + id +
                    "'. Please change thresholds configuration so that each threshold group has a unique id.\n" + configFile);
                continue;
            }

            final String name = castorThresholdGroup.getName();
            // Every group is expected to carry a default threshold element, whose short name
            // builds this group's DefaultThreshold against the warning levels.
            final String defaultThresholdShortName = castorThresholdGroup.getDefaultThreshold().getShortName();
            final DefaultThreshold defaultThreshold = new DefaultThreshold(defaultThresholdShortName, warningLevels);

            final ThresholdChoiceGroup list = castorThresholdGroup.getThresholdChoiceGroup();

            // A new set per group. A level threshold's index is its position among the thresholds
            // of this group accepted so far.
            final EntrySet<LevelThreshold> levelThresholds = new EntrySet<LevelThreshold>();

            final LevelThresholdComplexType[] castorLevelThresholds = list.getLevelThreshold();
            for (final LevelThresholdComplexType castorLevelThreshold : castorLevelThresholds)
            {
                // The season is parsed first; an invalid season throws out of create instead of
                // being logged.
                final Season season = getSeason(castorLevelThreshold::getSeason);

                final String levelThresholdId = castorLevelThreshold.getId();
                // Ids are generated before the warning levels are validated. A threshold skipped
                // below therefore keeps its generated ids reserved, and later generated ids move
                // past them.
                final int upIntId;
                if (castorLevelThreshold.hasUpIntId())
                {
                    upIntId = castorLevelThreshold.getUpIntId();
                }
                else
                {
                    upIntId = generateUniqueIntId(intIds);
                    intIds.add(upIntId);
                }
                final int downIntId;
                if (castorLevelThreshold.hasDownIntId())
                {
                    downIntId = castorLevelThreshold.getDownIntId();
                }
                else
                {
                    downIntId = generateUniqueIntId(intIds);
                    intIds.add(downIntId);
                }

                // The warning level ids live in an optional choice element. When it is absent,
                // both levels fall back to the NONE-severity level.
                String upLevelStr = null;
                if (castorLevelThreshold.getLevelThresholdComplexTypeChoice() != null)
                {
                    upLevelStr = castorLevelThreshold.getLevelThresholdComplexTypeChoice().getUpWarningLevelId();
                }
                final ThresholdWarningLevel upLevel;
                if (upLevelStr != null)
                {
                    upLevel = warningLevels.getThresholdWarningLevel(upLevelStr);
                    // An unknown level id is logged and skips only this threshold; the group
                    // itself is still built.
                    if (upLevel == null)
                    {
                        log.error("Config.Error: threshold warning level with id '" + upLevelStr +
                            "' not defined. If no thresholdWarningLevels configuration file is used, " +
                            "then this error can occur if more than 20 warning levels are used.\n" +
                            configFile);
                        continue;
                    }
                }
                else
                {
                    upLevel = warningLevels.getThresholdWarningLevel(ThresholdWarningLevel.NONE.getSeverity());
                }

                String downLevelStr = null;
                if (castorLevelThreshold.getLevelThresholdComplexTypeChoice() != null)
                {
                    downLevelStr = castorLevelThreshold.getLevelThresholdComplexTypeChoice().getDownWarningLevelId();
                }
                final ThresholdWarningLevel downLevel;
                if (downLevelStr != null)
                {
                    downLevel = warningLevels.getThresholdWarningLevel(downLevelStr);
                    if (downLevel == null)
                    {
                        log.error("Config.Error: threshold warning level with id '" + downLevelStr +
                            "' not defined. If no thresholdWarningLevels configuration file is used, " +
                            "then this error can occur if more than 20 warning levels are used.\n" +
                            configFile);
                        continue;
                    }
                }
                else
                {
                    downLevel = warningLevels.getThresholdWarningLevel(ThresholdWarningLevel.NONE.getSeverity());
                }

                final String lname = castorLevelThreshold.getName();
                final String shortName = castorLevelThreshold.getShortName();

                // Unlike the deprecated path, this schema supplies a short name and an optional
                // season.
                final LevelThreshold levelThreshold = new LevelThreshold(levelThresholdId, lname, levelThresholds.size(),
                                                           shortName, upIntId, downIntId, upLevel, downLevel, season);
                try
                {
                    // A duplicate id within the group makes extend throw; the threshold is dropped
                    // and the error logged.
                    levelThresholds.extend(levelThreshold);
                }
                catch (DuplicateException e)
                {
                    log.error("Config.Error: multiple thresholds defined with id '" + levelThresholdId +
                        "'. Multiple thresholds cannot have the same id. Also thresholds that are in" +
                        " different threshold groups cannot have the same id.\n" + configFile);
                }
            }

            final EntrySet<RateThreshold> rateThresholds = new EntrySet<RateThreshold>();
            final RateThresholdComplexType[] castorRateThresholds = list.getRateThreshold();
            for (final RateThresholdComplexType castorRateThreshold : castorRateThresholds)
            {
                final Season season = getSeason(castorRateThreshold::getSeason);

                final String rateThresholdId = castorRateThreshold.getId();
                final int upIntId;
                if (castorRateThreshold.hasUpIntId())
                {
                    upIntId = castorRateThreshold.getUpIntId();
                }
                else
                {
                    upIntId = generateUniqueIntId(intIds);
                    intIds.add(upIntId);
                }
                final int downIntId;
                if (castorRateThreshold.hasDownIntId())
                {
                    downIntId = castorRateThreshold.getDownIntId();
                }
                else
                {
                    downIntId = generateUniqueIntId(intIds);
                    intIds.add(downIntId);
                }
                final String rname = castorRateThreshold.getName();
                final RateThreshold rateThreshold = new RateThreshold(rateThresholdId, rname, rateThresholds.size(), upIntId, downIntId, season);

                // A rate threshold is rejected when a level threshold of this group already uses
                // its id. add is attempted only otherwise, and a false result from it also counts
                // as a duplicate.
                final boolean idIsUnique = (levelThresholds.get(rateThresholdId) == null && rateThresholds.add(rateThreshold));
                if (!idIsUnique)
                {
                    log.error("Config.Error: multiple thresholds defined with id '" + rateThresholdId +
                        "'. Multiple thresholds cannot have the same id. Also thresholds that are in" +
                        " different threshold groups cannot have the same id.\n" + configFile);
                }
            }

            final MaxThreshold maxThresholdObject;
            final MaxThresholdComplexType maxThresholdType = list.getMaxThreshold();
            if (maxThresholdType != null)
            {
                final String maxThresholdId = maxThresholdType.getId();
                // The max threshold id must differ from every level and rate threshold id in this
                // group.
                final boolean idIsUnique = (levelThresholds.get(maxThresholdId) == null && rateThresholds.get(maxThresholdId) == null);
                if (!idIsUnique)
                {
                    log.error("Config.Error: multiple thresholds defined with id '" + maxThresholdId +
                        "'. Multiple thresholds cannot have the same id. Also thresholds that are in" +
                        " different threshold groups cannot have the same id.\n" + configFile);
                    // This continue belongs to the outer group loop, so the whole group is left
                    // out of the map. Int ids already generated for its thresholds stay reserved.
                    continue;
                }

                // The season and int id are resolved only after the id check passes.
                final Season season = getSeason(maxThresholdType::getSeason);

                final int intId;
                if (maxThresholdType.hasIntId())
                {
                    intId = maxThresholdType.getIntId();
                }
                else
                {
                    intId = generateUniqueIntId(intIds);
                    intIds.add(intId);
                }
                final String mname = maxThresholdType.getName();

                maxThresholdObject = new MaxThreshold(maxThresholdId, mname, intId, season);
            }
            else
            {
                maxThresholdObject = null;
            }

            // The group enters the map only after all its thresholds are parsed, so a skipped
            // group leaves no partial entry.
            final ThresholdGroup thresholdGroup = new ThresholdGroup(id, name, levelThresholds, rateThresholds, maxThresholdObject, defaultThreshold);

            thresholdGroupMap.put(id, thresholdGroup);
        }

        // Duplicate int ids were only logged by getConfiguredIntIds, so the flag is passed as
        // true.
        return new ThresholdGroups(thresholdGroupMap, thresholdExpiryTime, maxActionEventDuration,
            forecastAvailableThreshold, true);
    }

    /**
     * Reads the optional season through a method reference such as
     * castorLevelThreshold::getSeason, and returns null when none is configured. A
     * ValidationException becomes an unchecked RuntimeException, which nothing in this class
     * catches, unlike the other configuration errors, which are logged.
     */
    private static Season getSeason(final SeasonComplexTypeProvider thresh)
    {
        final SeasonComplexType castorSeason = thresh.getSeasonComplexType();

        if (castorSeason == null)
            return null;

        try
        {
            return CastorUtils.createSeasonFromCastor(castorSeason);
        }
        catch (ValidationException e)
        {
            throw new RuntimeException("Invalid season element");
        }
    }

    /**
     * Gathers every explicitly configured int id: the forecast-available intId and, for each
     * group, each level and rate up and down id plus the max intId. A repeated value is logged.
     * Unset ids are left out here and are generated later against the returned set.
     */
    private static IntSet getConfiguredIntIds(final ThresholdGroupsComplexType threshold, final ConfigFile configFile)
    {
        final IntSet intIds = new IntSet();

        // Forecast available threshold
        final ForecastAvailableThresholdComplexType forecastAvailableThreshold =
            threshold.getForecastAvailableThreshold();
        if (forecastAvailableThreshold != null && forecastAvailableThreshold.hasIntId())
        {
            intIds.add(forecastAvailableThreshold.getIntId());
        }

        // Threshold groups
        final  ThresholdGroupComplexType[] thresholdGroups = threshold.getThresholdGroup();
        // Walks every group, including those createFromCastor later skips for a duplicate group id
        // or max-threshold clash, so their explicit ids stay reserved too.
        for (final ThresholdGroupComplexType castorThresholdGroup : thresholdGroups)
        {
            final ThresholdChoiceGroup list = castorThresholdGroup.getThresholdChoiceGroup();
            final LevelThresholdComplexType[] levelThreshold = list.getLevelThreshold();

            for (final LevelThresholdComplexType castorLevelThreshold : levelThreshold)
            {
                if (castorLevelThreshold.hasUpIntId())
                {
                    final int upIntId = castorLevelThreshold.getUpIntId();
                    if (!intIds.add(upIntId))
                    {
                        log.error("Config.Error: more than one upIntId, downIntId or intId have the value " + upIntId + "." +
                            " If an upIntId, downIntId or intId is specified, then its value should be unique " +
                            "throughout the thresholds configuration file.\n" + configFile);
                    }
                }
                if (castorLevelThreshold.hasDownIntId())
                {
                    final int downIntId = castorLevelThreshold.getDownIntId();
                    if (!intIds.add(downIntId))
                    {
                        log.error("Config.Error: more than one upIntId, downIntId or intId have the value " + downIntId + "." +
                            " If an upIntId, downIntId or intId is specified, then its value should be unique " +
                            "throughout the thresholds configuration file.\n" + configFile);
                    }
                }
            }

            final RateThresholdComplexType[] rateThreshold = list.getRateThreshold();
            for (final RateThresholdComplexType castorRateThreshold : rateThreshold)
            {
                if (castorRateThreshold.hasUpIntId())
                {
                    final int upIntId = castorRateThreshold.getUpIntId();
                    if (!intIds.add(upIntId))
                    {
                        log.error("Config.Error: more than one upIntId, downIntId or intId have the value " + upIntId + "." +
                            " If an upIntId, downIntId or intId is specified, then its value should be unique " +
                            "throughout the thresholds configuration file.\n" + configFile);
                    }
                }
                if (castorRateThreshold.hasDownIntId())
                {
                    final int downIntId = castorRateThreshold.getDownIntId();
                    if (!intIds.add(downIntId))
                    {
                        log.error("Config.Error: more than one upIntId, downIntId or intId have the value " + downIntId + "." +
                            " If an upIntId, downIntId or intId is specified, then its value should be unique " +
                            "throughout the thresholds configuration file.");
                    }
                }
            }

            final MaxThresholdComplexType maxThresholdType = list.getMaxThreshold();
            if (maxThresholdType != null && maxThresholdType.hasIntId())
            {
                final int intId = maxThresholdType.getIntId();
                if (!intIds.add(intId))
                {
                    log.error("Config.Error: more than one upIntId, downIntId or intId have the value " + intId + "." +
                        " If an upIntId, downIntId or intId is specified, then its value should be unique " +
                        "throughout the thresholds configuration file.\n" + configFile);
                }
            }
        }

        return intIds;
    }

    // smallest positive id that is not yet in use
    private static int generateUniqueIntId(final IntSet intIds)
    {
        // A linear scan from 1; for ids {1, 2, 4} it returns 3. The result is not reserved here,
        // so callers add it to the set before the next call, or they would get 3 again.
        int id = 1;
        while (intIds.contains(id))
        {
            id++;
        }
        return id;
    }

    /**
     * Searches groups in map iteration order and returns the first group's match, or null when no
     * group has the id.
     */
    public LevelThreshold getLevelThreshold(String id)
    {
        for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values())
        {
            LevelThreshold levelThreshold = thresholdGroup.getLevelThreshold(id);
            if (levelThreshold != null) return levelThreshold;
        }
        return null;
    }

    /**
     * Same first-match search as getLevelThreshold, for rate thresholds.
     */
    public RateThreshold getRateThreshold(String id)
    {

        for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values())
        {
            RateThreshold rateThreshold = thresholdGroup.getRateThreshold(id);
            if (rateThreshold != null) return rateThreshold;
        }
        return null;
    }

    /**
     * Same first-match search, for max thresholds.
     */
    public MaxThreshold getMaxThreshold(String id)
    {
        for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values())
        {
            MaxThreshold maxThreshold = thresholdGroup.getMaxThreshold(id);
            if (maxThreshold != null) return maxThreshold;
        }
        return null;
    }

    /**
     * Falls back to the id when the threshold's name is empty, and returns null when getThreshold
     * finds nothing. For example, a level threshold named "" with id H1 yields H1.
     */
    public String getThresholdName(String id, ThresholdEvent.ThresholdType thresholdType)
    {
        String name = null;
        Threshold threshold = getThreshold(id, thresholdType);
        if (threshold != null)
        {
            name = threshold.getName();
            if (name.length() < 1)
            {
                name = id;
            }
        }
        return name;
    }

    public Threshold getThreshold(String id, ThresholdEvent.ThresholdType thresholdType)
    {
        // Forecast-available thresholds belong to no group, so this type matches only the single
        // shared threshold by id. Every other type is resolved by the groups, first match wins.
        if (thresholdType == ThresholdEvent.ThresholdType.FORECAST_AVAILABLE_THRESHOLD)
        {
            if (forecastAvailableThreshold != null && forecastAvailableThreshold.getId().equals(id))
                return forecastAvailableThreshold;
        }
        else
        {
            for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values())
            {
                Threshold threshold = thresholdGroup.getThreshold(id, thresholdType);
                if (threshold != null) return threshold;
            }
        }
        return null;
    }

    /**
     * Sums over all groups. With the deprecated schema there is one group, so this is simply that
     * group's count.
     */
    public int getLevelThresholdsCount()
    {
        int count = 0;
        for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values())
        {
            count += thresholdGroup.getLevelThresholdsCount();
        }

        return count;
    }

    /**
     * Sums rate thresholds over all groups, like getLevelThresholdsCount.
     */
    public int getRateThresholdsCount()
    {
        int count = 0;
        for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values())
        {
            count += thresholdGroup.getRateThresholdsCount();
        }

        return count;
    }

    /**
     * Sums max thresholds over all groups; each group contributes at most its single max
     * threshold.
     */
    public int getMaxThresholdsCount()
    {
        int count = 0;
        for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values())
        {
            count += thresholdGroup.getMaxThresholdsCount();
        }

        return count;
    }

    /**
     * Concatenates the groups' lists in map iteration order into a new list. Adding to or removing
     * from it does not change any group's own list.
     */
    public ArrayList<LevelThreshold> getAllLevelThresholdsList()
    {
        final ArrayList<LevelThreshold> list = new ArrayList<LevelThreshold>();
        for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values())
        {
            list.addAll(thresholdGroup.getLevelThresholdsList());
        }
        return list;
    }

    /**
     * Builds a new list of all rate thresholds in the same group order.
     */
    public ArrayList<RateThreshold> getAllRateThresholdsList()
    {
        final ArrayList<RateThreshold> list = new ArrayList<RateThreshold>();
        for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values())
        {
            list.addAll(thresholdGroup.getRateThresholdsList());
        }
        return list;
    }

    /**
     * Builds a new list of all max thresholds in the same group order.
     */
    public ArrayList<MaxThreshold> getAllMaxThresholdsList()
    {
        final ArrayList<MaxThreshold> list = new ArrayList<MaxThreshold>();
        for (ThresholdGroup thresholdGroup : thresholdGroupsHashMap.values())
        {
            list.addAll(thresholdGroup.getMaxThresholdsList());
        }
        return list;
    }

    /**
     * Meaningful only when hasExpiryTime is true; otherwise it returns -1.
     */
    public long getExpiryTime()
    {
        return expiryTime;
    }

    public boolean hasExpiryTime()
    {
        return expiryTime != -1;
    }

    public long getMaxActionEventDuration()
    {
        return maxActionEventDuration;
    }

    public ForecastAvailableThreshold getForecastAvailableThreshold()
    {
        return forecastAvailableThreshold;
    }

    /**
     * Reflects only the deprecated schema's check. Current-schema instances and NONE always return
     * true.
     */
    public boolean areAllIntIdsUnique()
    {
        return intIdsUnique;
    }

    /**
     * Returns null when no group has the id.
     */
    @Override
    public ThresholdGroup get(final String id)
    {
        return thresholdGroupsHashMap.get(id);
    }

    /**
     * The index follows the map's iteration order at construction. An out-of-range i throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public ThresholdGroup get(final int i)
    {
        return array[i];
    }

    @Override
    public int size()
    {
        return array.length;
    }

    /**
     * Compares by id only, so a different group object with a matching id also counts as
     * contained.
     */
    @Override
    public boolean contains(final ThresholdGroup el)
    {
        return thresholdGroupsHashMap.containsKey(el.getId());
    }

    /**
     * NONE is recognized by identity. Any other instance, including one that happens to be empty,
     * prints its group count, for example size=2.
     */
    @Override
    public String toString()
    {
        if (this == NONE)
            return "NONE";
        else
            return "size=" + array.length;
    }
}

/*
 * Builds the immutable set of threshold groups for a region from its thresholds configuration
 * file, or returns the empty NONE instance when the file is missing or cannot be read. The create
 * method looks at the file's root element and sends it to one of two createFromCastor overloads: a
 * newer format with many named groups, or an older format that is folded into one synthetic group.
 * Both parsers log configuration errors and skip the faulty entry rather than failing the whole
 * file. The finished groups are kept both in an id-keyed set and in an index-ordered array. Every
 * lookup, count and list method walks that array in group order and returns the first match or a
 * sum.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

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
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvent;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ListBuilder;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Besides the groups, it carries file-wide settings that do not belong to any one group: event
 * expiry time, maximum action event duration, the optional forecast-available threshold and a flag
 * saying whether int ids were unique.
 */
public final class ThresholdGroups implements ThresholdGroupList, None {
    private static final Logger log = LogManager.getLogger();

    /**
     * Shared empty instance returned for a missing or unreadable file; isNone and toString
     * recognise it by identity.
     */
    public static final ThresholdGroups NONE = new ThresholdGroups();

    /**
     * Holds the same groups as array, keyed by group id, for get(String) and contains.
     */
    private final EntrySet<ThresholdGroup> set;
    /**
     * Groups in the order they were accepted, so a group's index in the config matches its
     * position here; used by get(int), size and every search.
     */
    private final ThresholdGroup[] array;
    /**
     * Expiry interval in milliseconds, or -1 when none was configured or it failed to parse;
     * hasExpiryTime tests for that value.
     */
    private final long expiryTime;
    /**
     * Milliseconds; 86400000 (24 h) is used when the file gives no value or the value fails to
     * parse.
     */
    private final long maxActionEventDuration;
    @Nullable
    private final ForecastAvailableThreshold forecastAvailableThreshold;
    /**
     * Only the older format actually computes this; the newer format always stores true.
     */
    private final boolean intIdsUnique;

    private ThresholdGroups(EntrySet<ThresholdGroup> set, ThresholdGroup[] array, long expiryTime,
                            long maxActionEventDuration, ForecastAvailableThreshold forecastAvailableThreshold, boolean intIdsUnique) {
        // Only set is checked here; the array is assumed to hold the same groups in index order.
        Arguments.require.notNull(set);
        this.set = set;
        this.array = array;
        this.expiryTime = expiryTime;
        this.maxActionEventDuration = maxActionEventDuration;
        this.forecastAvailableThreshold = forecastAvailableThreshold;
        this.intIdsUnique = intIdsUnique;
    }

    @NoneConstructor(ReferencesOtherNones.NO)
    private ThresholdGroups() {
        // Empty defaults that match what a parsed file yields when it sets nothing: no expiry
        // (-1), a 24 h action event duration, no forecast-available threshold.
        this.set = new EntrySet<ThresholdGroup>(Clasz.get(ThresholdGroup.class));
        this.array = Clasz.get(ThresholdGroup.class).emptyArray();
        this.expiryTime = -1;
        this.maxActionEventDuration = 86400000L;
        this.forecastAvailableThreshold = null;
        this.intIdsUnique = true;
    }

    /**
     * Any failure while reading the root element or unmarshalling ends in a logged error and NONE,
     * so callers never get an exception or null from here.
     */
    static ThresholdGroups create(ConfigFileSelection<Type.Regions> region, ThresholdWarningLevels levels) {
        Arguments.require.notNull(region).notNull(levels);
        ConfigFile configFile = region.get(RegionConfigType.THRESHOLDS);
        // A region with no thresholds file simply has no thresholds.
        if (configFile == null) return NONE;
        String root;
        try {
            root = configFile.getRootElementName();
        } catch (Exception e) {
            log.error("Config.Error: %s", e);
            return NONE;
        }
        
        // The root element name picks the schema: "thresholdGroups" means the newer multi-group
        // format, and any other root is unmarshalled as the older thresholds format.
        if (TextUtils.equals(root, "thresholdGroups")) {
            ThresholdGroupsComplexType thresholdGroupsComplexType;
            try {
                thresholdGroupsComplexType = configFile.unmarshal(ThresholdGroupsComplexType.class);
            } catch (Exception e) {
                log.error("Config.Error: %s", e);
                return NONE;
            }
            return createFromCastor(thresholdGroupsComplexType, levels, configFile);
        } else {
            DeprecatedThresholdsComplexType thresholdsComplexType;
            try {
                thresholdsComplexType = configFile.unmarshal(DeprecatedThresholdsComplexType.class);
            } catch (Exception e) {
                log.error("Config.Error: %s", e);
                return NONE;
            }
            return createFromCastor(thresholdsComplexType, levels, configFile);
        }
    }

    /**
     * Reads the older single-list format into exactly one group with id
     * "DeprecatedThresholdsConfigured" at index 0. Int ids are taken exactly as configured, never
     * generated, and any repeat only clears intIdsUnique.
     */
    private static ThresholdGroups createFromCastor(DeprecatedThresholdsComplexType complexType, ThresholdWarningLevels levels, ConfigFile configFile) {
        Arguments.require.notNull(complexType).notNull(levels);
        DeprecatedActionEventsComplexType actionEventsComplexType = complexType.getActionEvents();
        long maxActionEventDuration;
        // With no actionEvents element, or when its duration fails to parse, the 24 h default is
        // used.
        if (actionEventsComplexType != null) {
            TimeSpanComplexType timeSpan = actionEventsComplexType.getMaxDuration();
            try {
                maxActionEventDuration = CastorUtils.createTimeSpanFromCastor(timeSpan, configFile);
            } catch (Exception e) {
                maxActionEventDuration = 86400000L;
                log.error(e.getMessage());
            }
        } else {
            maxActionEventDuration = 86400000L;
        }

        // Gathers every up, down and single int id of accepted thresholds; a false result from add
        // means that value was seen before.
        IntSet map = new IntSet();

        DeprecatedThresholdChoiceGroup complexTypeThresholds = complexType.getDeprecatedThresholdChoiceGroup();
        // Empty arrays so the loops below simply do nothing when the file has no threshold choice
        // group.
        DeprecatedLevelThresholdComplexType[] levelThreshold = Clasz.get(DeprecatedLevelThresholdComplexType.class).emptyArray();
        DeprecatedRateThresholdComplexType[] rateThreshold = Clasz.get(DeprecatedRateThresholdComplexType.class).emptyArray();
        if (complexTypeThresholds != null) {
            levelThreshold = complexTypeThresholds.getLevelThreshold();
            rateThreshold = complexTypeThresholds.getRateThreshold();
        }
        boolean intIdsUnique = true;
        EntrySet<LevelThreshold> levelThresholds = new EntrySet<LevelThreshold>(LevelThreshold.clasz, levelThreshold.length);
        // A threshold whose warning level id cannot be resolved is skipped whole, before it takes
        // an index or adds its int ids.
        for (DeprecatedLevelThresholdComplexType complexThreshold : levelThreshold) {
            String upWarningLevelId = complexThreshold.getUpWarningLevel();
            ThresholdWarningLevel upWarningLevel;
            if (upWarningLevelId != null) {
                upWarningLevel = levels.getThresholdWarningLevel(upWarningLevelId);
                if (upWarningLevel == null) {
                    log.error("Config.Error: threshold warning level with id '%s' not defined. If no thresholdWarningLevels configuration file is used, then this error can occur if more than 20 warning levels are used.%n%s", upWarningLevelId, configFile);
                    continue;
                }
            } else {
                // When no warning level id is given, the level that matches the NONE severity is
                // looked up.
                upWarningLevel = levels.getThresholdWarningLevel(ThresholdWarningLevel.NONE.getSeverity());
            }
            String downWarningLevelId = complexThreshold.getDownWarningLevel();
            ThresholdWarningLevel downWarningLevel;
            if (downWarningLevelId != null) {
                downWarningLevel = levels.getThresholdWarningLevel(downWarningLevelId);
                if (downWarningLevel == null) {
                    log.error("Config.Error: threshold warning level with id '%s' not defined. If no thresholdWarningLevels configuration file is used, then this error can occur if more than 20 warning levels are used.%n%s", downWarningLevelId, configFile);
                    continue;
                }
            } else {
                downWarningLevel = levels.getThresholdWarningLevel(ThresholdWarningLevel.NONE.getSeverity());
            }
            String id = TextUtils.intern(complexThreshold.getId());
            // The index is the current set size, so accepted thresholds get dense indices
            // 0,1,2...; a rejected duplicate does not grow the set, and the next threshold reuses
            // that index. The id is also passed in the short name position.
            LevelThreshold levelThreshold1 = new LevelThreshold(id,
                    TextUtils.intern(complexThreshold.getName(), id),
                    levelThresholds.size(),
                    id,
                    complexThreshold.getUpIntId(),
                    complexThreshold.getDownIntId(),
                    upWarningLevel,
                    downWarningLevel,
                    Season.ALL_YEAR);
            try {
                // The int ids are recorded only after extend succeeds, so a threshold rejected as
                // a duplicate adds no ids to the uniqueness check.
                levelThresholds.extend(levelThreshold1);
                if (!map.add(levelThreshold1.getUpIntId())) intIdsUnique = false;
                if (!map.add(levelThreshold1.getDownIntId())) intIdsUnique = false;
            } catch (DuplicateException e) {
                log.error("Config.Error: Level-threshold ID %s occurs more that once in the file Thresholds !%n%s",
                        levelThreshold1.getId(), configFile);
            }
        }

        EntrySet<RateThreshold> rateThresholds = new EntrySet<RateThreshold>(RateThreshold.clasz, rateThreshold.length);
        for (DeprecatedRateThresholdComplexType complexThreshold : rateThreshold) {
            // Rate thresholds are built straight from their castor element; indexing and duplicate
            // handling follow the level threshold loop.
            RateThreshold rateThreshold1= new RateThreshold(complexThreshold, rateThresholds.size());
            try {
                rateThresholds.extend(rateThreshold1);
                if (!map.add(rateThreshold1.getUpIntId())) intIdsUnique = false;
                if (!map.add(rateThreshold1.getDownIntId())) intIdsUnique = false;
            } catch (DuplicateException e) {
                log.error("Config.Error: Rate-threshold ID %s occurs more that once in the file Thresholds !%n%s",
                        rateThreshold1.getId(), configFile);
            }
        }

        MaxThreshold maxThreshold = null;
        // The optional max threshold and forecast-available threshold also take part in the int id
        // uniqueness check.
        if (complexTypeThresholds != null && complexTypeThresholds.getMaxThreshold() != null) {
            maxThreshold = new MaxThreshold(complexTypeThresholds.getMaxThreshold());
            if (!map.add(maxThreshold.getIntId())) intIdsUnique = false;
        }

        ForecastAvailableThreshold forecastAvailableThreshold = null;
        if (complexType.getForecastAvailableThreshold() != null) {
            forecastAvailableThreshold = new ForecastAvailableThreshold(complexType.getForecastAvailableThreshold());
            if (!map.add(forecastAvailableThreshold.getIntId())) intIdsUnique = false;
        }

        DeprecatedThresholdExpiryTimeComplexType expiryTime = complexType.getThresholdExpiryTime();
        long expiryTimeInterval = -1;
        if (expiryTime != null) {
            try {
                // The calendar span is converted to its largest possible length in milliseconds
                // and capped at 100 maximum-length years, so a very long configured span cannot
                // exceed that bound.
                expiryTimeInterval = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTime.getThresholdExpiryTime(), configFile), 100 * TimeUnit.YEAR.getMaximumMillis());
            } catch (Exception e) {
                // On failure expiryTimeInterval stays -1, which means no expiry.
                log.error(e);
            }
        }
        ThresholdGroup thresholdGroup = new ThresholdGroup("DeprecatedThresholdsConfigured",
                0,
                "DeprecatedThresholdsConfigured",
                levelThresholds,
                rateThresholds,
                maxThreshold,
                new DefaultThreshold("All Clear", levels));

        EntrySet<ThresholdGroup> thresholdGroups = new EntrySet<ThresholdGroup>(ThresholdGroup.clasz);
        // The single group is placed both in the set and in a one-element array, keeping the two
        // views in step.
        thresholdGroups.add(thresholdGroup);
        return new ThresholdGroups(thresholdGroups,
                new ThresholdGroup[]{thresholdGroup},
                expiryTimeInterval,
                maxActionEventDuration,
                forecastAvailableThreshold,
                intIdsUnique);
    }

    /**
     * Parses the newer format with any number of groups. Int ids that are left out are filled with
     * the lowest free positive value, after first reserving every explicitly configured id so
     * generated ids cannot collide with them.
     */
    private static ThresholdGroups createFromCastor(ThresholdGroupsComplexType complexType, ThresholdWarningLevels levels, ConfigFile configFile) {
        Arguments.require.notNull(complexType).notNull(levels);

        CalendarTimeSpanComplexType expiryTime = complexType.getEventExpiryTime();
        long expiryTimeInterval = -1;
        if (expiryTime != null) {
            try {
                // Same conversion and 100-year cap as the older format; a failure leaves -1 (no
                // expiry).
                expiryTimeInterval = Math.min(CastorUtils.getMaximumMillisCastorCalendarTimeSpan(expiryTime, configFile), 100 * TimeUnit.YEAR.getMaximumMillis());
            } catch (Exception e) {
                log.error(e);
            }
        }

        TimeSpanComplexType maxActionEventDurationComplexType = complexType.getMaxActionEventDuration();
        long maxActionEventDuration;
        if (maxActionEventDurationComplexType != null) {
            try {
                maxActionEventDuration = CastorUtils.createTimeSpanFromCastor(maxActionEventDurationComplexType, configFile);
            } catch (Exception e) {
                maxActionEventDuration = 86400000L;
                log.error(e);
            }
        } else {
            maxActionEventDuration = 86400000L;
        }

        // Must run before any id is generated: generateUniqueIntId only avoids values already in
        // this set.
        IntSet intIds = getConfiguredIntIds(complexType, configFile);
        ForecastAvailableThreshold forecastAvailableThreshold = null;
        ForecastAvailableThresholdComplexType forecastAvailableThresholdComplexType = complexType.getForecastAvailableThreshold();
        if (forecastAvailableThresholdComplexType != null) {
            String id = forecastAvailableThresholdComplexType.getId();
            int intId;
            if (forecastAvailableThresholdComplexType.hasIntId()) {
                intId = forecastAvailableThresholdComplexType.getIntId();
            } else {
                // The generated id is added to the set right away so the next generated id
                // differs; the same pair of steps recurs for every missing int id below.
                intId = generateUniqueIntId(intIds);
                intIds.add(intId);
            }
            // A missing name falls back to the threshold id.
            String name = TextUtils.defaultIfNull(forecastAvailableThresholdComplexType.getName(), id);
            forecastAvailableThreshold = new ForecastAvailableThreshold(id, name, intId);
        }

        EntrySet<ThresholdGroup> thresholdGroups = new EntrySet<ThresholdGroup>(ThresholdGroup.clasz);
        ArrayBuilder<ThresholdGroup> thresholdGroupArrayBuilder = ThresholdGroup.clasz.newArrayBuilder();
        for (ThresholdGroupComplexType complexTypeThresholdGroup : complexType.getThresholdGroup()) {
            String id = TextUtils.intern(complexTypeThresholdGroup.getId());
            String name = TextUtils.intern(complexTypeThresholdGroup.getName(), id);
            // The default threshold's short name comes straight from the group's defaultThreshold
            // element, and that element is dereferenced without a null check.
            String defaultThresholdName = complexTypeThresholdGroup.getDefaultThreshold().getShortName();
            DefaultThreshold defaultThreshold = new DefaultThreshold(defaultThresholdName, levels);

            ThresholdChoiceGroup thresholdChoiceGroup = complexTypeThresholdGroup.getThresholdChoiceGroup();
            // A new set is made per group, so the duplicate id checks below compare only within
            // the current group.
            EntrySet<LevelThreshold> levelThresholds = new EntrySet<LevelThreshold>(LevelThreshold.clasz);
            for (LevelThresholdComplexType complexThreshold : thresholdChoiceGroup.getLevelThreshold()) {
                Season season;
                try {
                    // A season that fails to parse drops only this threshold; no int id has been
                    // generated for it yet.
                    season = getSeason(complexThreshold::getSeason, configFile);
                } catch (Exception e) {
                    log.error(e);
                    continue;
                }
                String thresholdId = complexThreshold.getId();
                int upIntId;
                if (complexThreshold.hasUpIntId()) {
                    upIntId = complexThreshold.getUpIntId();
                } else {
                    // Ids are generated here, before the warning level checks, so a threshold
                    // later dropped for an unknown warning level still keeps its generated ids
                    // reserved in intIds.
                    upIntId = generateUniqueIntId(intIds);
                    intIds.add(upIntId);
                }
                int downIntId;
                if (complexThreshold.hasDownIntId()) {
                    downIntId = complexThreshold.getDownIntId();
                } else {
                    downIntId = generateUniqueIntId(intIds);
                    intIds.add(downIntId);
                }
                String upWarningLevelId;
                // The warning level ids sit in an optional choice element; when it is absent both
                // ids are treated as not given and the NONE-severity level is used.
                if (complexThreshold.getLevelThresholdComplexTypeChoice() != null) {
                    upWarningLevelId = complexThreshold.getLevelThresholdComplexTypeChoice().getUpWarningLevelId();
                } else {
                    upWarningLevelId = null;
                }
                ThresholdWarningLevel upWarningLevel;
                if (upWarningLevelId != null) {
                    upWarningLevel = levels.getThresholdWarningLevel(upWarningLevelId);
                    if (upWarningLevel == null) {
                        log.error("Config.Error: threshold warning level with id '%s' not defined. If no thresholdWarningLevels configuration file is used, then this error can occur if more than 20 warning levels are used.%n%s", upWarningLevelId, configFile);
                        continue;
                    }
                } else {
                    upWarningLevel = levels.getThresholdWarningLevel(ThresholdWarningLevel.NONE.getSeverity());
                }
                String downWarningLevelId;
                if (complexThreshold.getLevelThresholdComplexTypeChoice() != null) {
                    downWarningLevelId = complexThreshold.getLevelThresholdComplexTypeChoice().getDownWarningLevelId();
                } else {
                    downWarningLevelId = null;
                }
                ThresholdWarningLevel downWarningLevel;
                if (downWarningLevelId != null) {
                    downWarningLevel = levels.getThresholdWarningLevel(downWarningLevelId);
                    if (downWarningLevel == null) {
                        log.error("Config.Error: threshold warning level with id '%s' not defined. If no thresholdWarningLevels configuration file is used, then this error can occur if more than 20 warning levels are used.%n%s", downWarningLevelId, configFile);
                        continue;
                    }
                } else {
                    downWarningLevel = levels.getThresholdWarningLevel(ThresholdWarningLevel.NONE.getSeverity());
                }
                // Name and short name each fall back to the threshold id when not configured.
                String name2 = TextUtils.defaultIfNull(complexThreshold.getName(), thresholdId);
                String shortName = TextUtils.defaultIfNull(complexThreshold.getShortName(), thresholdId);
                LevelThreshold threshold = new LevelThreshold(thresholdId, name2, levelThresholds.size(), shortName, upIntId, downIntId, upWarningLevel, downWarningLevel, season);
                try {
                    // A duplicate id within this group's level thresholds is logged and that
                    // threshold is dropped; the first one configured wins.
                    levelThresholds.extend(threshold);
                } catch (DuplicateException e) {
                    log.error("Config.Error: multiple thresholds defined with id '%s'. Multiple thresholds cannot have the same id. Also thresholds that are in different threshold groups cannot have the same id.%n%s", thresholdId, configFile);
                }
            }
            EntrySet<RateThreshold> rateThresholds = new EntrySet<RateThreshold>(RateThreshold.clasz);
            for (RateThresholdComplexType complexThreshold : thresholdChoiceGroup.getRateThreshold()) {
                Season season;
                try {
                    season = getSeason(complexThreshold::getSeason, configFile);
                } catch (Exception e) {
                    log.error(e);
                    continue;
                }
                String thresholdId = complexThreshold.getId();
                int upIntId;
                if (complexThreshold.hasUpIntId()) {
                    upIntId = complexThreshold.getUpIntId();
                } else {
                    upIntId = generateUniqueIntId(intIds);
                    intIds.add(upIntId);
                }
                int downIntId;
                if (complexThreshold.hasDownIntId()) {
                    downIntId = complexThreshold.getDownIntId();
                } else {
                    downIntId = generateUniqueIntId(intIds);
                    intIds.add(downIntId);
                }
                // Unlike level thresholds, a missing rate threshold name is passed on as is, with
                // no fallback to the id.
                String name2 = complexThreshold.getName();
                RateThreshold threshold = new RateThreshold(thresholdId, name2, rateThresholds.size(), upIntId, downIntId, season);
                // An id already used by a level threshold in this group short-circuits, so add is
                // not tried; otherwise add returning false shows a duplicate rate id. Either way
                // the rate threshold is not kept in the set.
                boolean idIsPresent = levelThresholds.get(thresholdId) != null || !rateThresholds.add(threshold);
                if (idIsPresent) {
                    log.error("Config.Error: multiple thresholds defined with id '%s'. Multiple thresholds cannot have the same id. Also thresholds that are in different threshold groups cannot have the same id.%n%s", thresholdId, configFile);
                }
            }
            MaxThreshold maxThreshold = null;
            MaxThresholdComplexType maxThresholdComplexType = thresholdChoiceGroup.getMaxThreshold();
            // The label lets a clashing id leave just this block, so the group is still built,
            // only without a max threshold.
            maxThresholdBlock:
            if (maxThresholdComplexType != null) {
                String thresholdId = TextUtils.intern(maxThresholdComplexType.getId());
                // The max threshold id is checked against both level and rate thresholds of the
                // current group.
                boolean idIsPresent = levelThresholds.get(thresholdId) != null || rateThresholds.get(thresholdId) != null;
                if (idIsPresent) {
                    // a clashing max threshold id drops only the max threshold
                    log.error("Config.Error: multiple thresholds defined with id '%s'. Multiple thresholds cannot have the same id. Also thresholds that are in different threshold groups cannot have the same id.%n%s", thresholdId, configFile);
                    break maxThresholdBlock;
                }
                Season season;
                try {
                    season = getSeason(maxThresholdComplexType::getSeason, configFile);
                } catch (Exception e) {
                    log.error(e);
                    // This continue belongs to the outer group loop: a max threshold whose season
                    // fails to parse drops the whole group, not only the max threshold.
                    continue;
                }
                int intId;
                if (maxThresholdComplexType.hasIntId()) {
                    intId = maxThresholdComplexType.getIntId();
                } else {
                    intId = generateUniqueIntId(intIds);
                    intIds.add(intId);
                }

                maxThreshold = new MaxThreshold(thresholdId, TextUtils.intern(maxThresholdComplexType.getName(), thresholdId), intId, season);
            }
            // The group index is the number of groups accepted so far, which equals this group's
            // position in the built array.
            ThresholdGroup thresholdGroup = new ThresholdGroup(id, thresholdGroupArrayBuilder.size(), name, levelThresholds, rateThresholds, maxThreshold, defaultThreshold);
            try {
                thresholdGroups.extend(thresholdGroup);
            } catch (DuplicateException e) {
                log.error("Config.Error: multiple threshold groups defined with id '%s'. Please change thresholds configuration so that each threshold group has a unique id.%n%s", id, configFile);
                // A duplicate group id is skipped before it reaches the array builder, so the set
                // and the array always hold the same groups in the same order.
                continue;
            }
            thresholdGroupArrayBuilder.add(thresholdGroup);
        }

        // intIdsUnique is always true here: duplicates among configured ids are only logged by
        // getConfiguredIntIds, and generated ids are unique by construction.
        return new ThresholdGroups(thresholdGroups,
                thresholdGroupArrayBuilder.build(),
                expiryTimeInterval,
                maxActionEventDuration,
                forecastAvailableThreshold,
                true);
    }

    /**
     * The provider interface lets callers pass method references such as
     * complexThreshold::getSeason, so the same lookup serves level, rate and max thresholds; a
     * missing season means the threshold applies all year, and parse errors go to the caller.
     */
    private static Season getSeason(SeasonComplexTypeProvider seasonComplexTypeProvider, ConfigFile configFile) throws Exception {
        SeasonComplexType seasonComplexType = seasonComplexTypeProvider.getSeasonComplexType();
        return seasonComplexType == null ? Season.ALL_YEAR : CastorUtils.createSeasonFromCastor(seasonComplexType, configFile);
    }

    /**
     * Reserves every explicitly configured int id across all groups (forecast-available threshold,
     * level and rate up/down ids, max threshold ids) and logs each value that appears more than
     * once; a duplicate stays in the set just once.
     */
    private static IntSet getConfiguredIntIds(ThresholdGroupsComplexType complexType, ConfigFile configFile) {
        IntSet intSet = new IntSet();
        ForecastAvailableThresholdComplexType forecastAvailableThreshold = complexType.getForecastAvailableThreshold();
        if (forecastAvailableThreshold != null && forecastAvailableThreshold.hasIntId()) {
            intSet.add(forecastAvailableThreshold.getIntId());
        }

        ThresholdGroupComplexType[] thresholdGroups = complexType.getThresholdGroup();
        for (ThresholdGroupComplexType thresholdGroup : thresholdGroups) {
            // The threshold choice group is dereferenced without a null check, unlike the older
            // format where it may be missing.
            ThresholdChoiceGroup thresholdChoiceGroup = thresholdGroup.getThresholdChoiceGroup();
            LevelThresholdComplexType[] levelThresholdComplexTypes;
            RateThresholdComplexType[] rateThresholdComplexTypes;
            levelThresholdComplexTypes = thresholdChoiceGroup.getLevelThreshold();
            rateThresholdComplexTypes = thresholdChoiceGroup.getRateThreshold();

            for (LevelThresholdComplexType levelThresholdComplexType : levelThresholdComplexTypes) {
                if (levelThresholdComplexType.hasUpIntId()) {
                    int intId = levelThresholdComplexType.getUpIntId();
                    if (!intSet.add(intId)) {
                        log.error("Config.Error: more than one upIntId, downIntId or intId have the value %d. If an upIntId, downIntId or intId is specified, then its value should be unique throughout the thresholds configuration file.%n%s", intId, configFile);
                    }
                }
                if (levelThresholdComplexType.hasDownIntId()) {
                    int intId = levelThresholdComplexType.getDownIntId();
                    if (!intSet.add(intId)) {
                        log.error("Config.Error: more than one upIntId, downIntId or intId have the value %d. If an upIntId, downIntId or intId is specified, then its value should be unique throughout the thresholds configuration file.%n%s", intId, configFile);
                    }
                }
            }
            for (RateThresholdComplexType rateThresholdComplexType : rateThresholdComplexTypes) {
                if (rateThresholdComplexType.hasUpIntId()) {
                    int intId = rateThresholdComplexType.getUpIntId();
                    if (!intSet.add(intId)) {
                        log.error("Config.Error: more than one upIntId, downIntId or intId have the value %d. If an upIntId, downIntId or intId is specified, then its value should be unique throughout the thresholds configuration file.%n%s", intId, configFile);
                    }
                }
                if (rateThresholdComplexType.hasDownIntId()) {
                    int intId = rateThresholdComplexType.getDownIntId();
                    if (!intSet.add(intId)) {
                        log.error("Config.Error: more than one upIntId, downIntId or intId have the value %d. If an upIntId, downIntId or intId is specified, then its value should be unique throughout the thresholds configuration file.", intId);
                    }
                }
            }
            MaxThresholdComplexType maxThresholdComplexType = thresholdChoiceGroup.getMaxThreshold();
            if (maxThresholdComplexType != null && maxThresholdComplexType.hasIntId()) {
                int intId = maxThresholdComplexType.getIntId();
                if (!intSet.add(intId)) {
                    log.error("Config.Error: more than one upIntId, downIntId or intId have the value %d. If an upIntId, downIntId or intId is specified, then its value should be unique throughout the thresholds configuration file.%n%s", intId, configFile);
                }
            }
        }

        return intSet;
    }

    // lowest positive int id not yet in the set
    private static int generateUniqueIntId(IntSet intSet) {
        // Linear search upward from 1; for example, with {1, 2, 4} in the set it returns 3, and
        // once the caller adds 3 the next call returns 5.
        int intId = 1;
        while (intSet.contains(intId)) {
            intId++;
        }
        return intId;
    }

    @Nullable
    public LevelThreshold getLevelThreshold(String thresholdId) {
        // Groups are searched in index order and the first group holding the id wins; null when no
        // group has it.
        for (ThresholdGroup thresholdGroup : array) {
            LevelThreshold threshold = thresholdGroup.getLevelThreshold(thresholdId);
            if (threshold != null) return threshold;
        }
        return null;
    }

    @Nullable
    public RateThreshold getRateThreshold(String thresholdId) {
        // Same first-match search in group order as getLevelThreshold, over rate thresholds.
        for (ThresholdGroup thresholdGroup : array) {
            RateThreshold threshold = thresholdGroup.getRateThreshold(thresholdId);
            if (threshold != null) return threshold;
        }
        return null;
    }

    @Nullable
    public MaxThreshold getMaxThreshold(String thresholdId) {
        // Same first-match search in group order, over each group's max threshold.
        for (ThresholdGroup thresholdGroup : array) {
            MaxThreshold threshold = thresholdGroup.getMaxThreshold(thresholdId);
            if (threshold != null) return threshold;
        }
        return null;
    }

    @Nullable
    public String getThresholdName(String thresholdId, ThresholdEvent.ThresholdType type) {
        String thresholdName = null;
        // Returns null when no threshold of that type has the id; an empty name is replaced by the
        // id itself.
        Threshold threshold = getThreshold(thresholdId, type);
        if (threshold != null) {
            thresholdName = threshold.getName();
            if (thresholdName.length() < 1) thresholdName = thresholdId;
        }

        return thresholdName;
    }

    @Nullable
    public Threshold getThreshold(String thresholdId, ThresholdEvent.ThresholdType type) {
        // The forecast-available threshold lives outside the groups, so this type is answered only
        // from that one field, and the groups are never searched for it.
        if (type == ThresholdEvent.ThresholdType.FORECAST_AVAILABLE_THRESHOLD) {
            if (forecastAvailableThreshold != null && TextUtils.equals(forecastAvailableThreshold.getId(), thresholdId))
                return forecastAvailableThreshold;
        } else {
            // Every other type is passed to each group in order and the first non-null answer is
            // returned.
            for (ThresholdGroup thresholdGroup : array) {
                Threshold threshold = thresholdGroup.getThreshold(thresholdId, type);
                if (threshold != null) return threshold;
            }
        }
        return null;
    }

    public int getLevelThresholdsCount() {
        int count = 0;
        // Sums over all groups; a threshold id that occurs in two groups is counted in each.
        for (ThresholdGroup thresholdGroup : array)
            count += thresholdGroup.getLevelThresholdsCount();
        return count;
    }

    public int getRateThresholdsCount() {
        int count = 0;
        // Same summing over groups as getLevelThresholdsCount, for rate thresholds.
        for (ThresholdGroup thresholdGroup : array)
            count += thresholdGroup.getRateThresholdsCount();
        return count;
    }

    public int getMaxThresholdsCount() {
        int count = 0;
        // Same summing over groups, for max thresholds; each group holds at most one.
        for (ThresholdGroup thresholdGroup : array)
            count += thresholdGroup.getMaxThresholdsCount();
        return count;
    }

    public UnmodifiableList<LevelThreshold> getAllLevelThresholdsList() {
        // Concatenates each group's list in group order, so the result follows group index and
        // then the order within each group.
        ListBuilder<LevelThreshold> levelThresholdListBuilder = LevelThreshold.clasz.newListBuilder();
        for (ThresholdGroup thresholdGroup : array)
            levelThresholdListBuilder.addAll(thresholdGroup.getLevelThresholdsList());
        return levelThresholdListBuilder.build();
    }

    public UnmodifiableList<RateThreshold> getAllRateThresholdsList() {
        // Same group-ordered concatenation as getAllLevelThresholdsList.
        ListBuilder<RateThreshold> rateThresholdListBuilder = RateThreshold.clasz.newListBuilder();
        for (ThresholdGroup thresholdGroup : array)
            rateThresholdListBuilder.addAll(thresholdGroup.getRateThresholdsList());
        return rateThresholdListBuilder.build();
    }

    public UnmodifiableList<MaxThreshold> getAllMaxThresholdsList() {
        // Same group-ordered concatenation, for max thresholds.
        ListBuilder<MaxThreshold> maxThresholdListBuilder = MaxThreshold.clasz.newListBuilder();
        for (ThresholdGroup thresholdGroup : array)
            maxThresholdListBuilder.addAll(thresholdGroup.getMaxThresholdsList());
        return maxThresholdListBuilder.build();
    }

    public long getExpiryTime() {
        // Returns -1 when no expiry is configured; check hasExpiryTime before using the value as a
        // duration.
        return expiryTime;
    }

    public boolean hasExpiryTime() {
        // -1 is the sentinel for both a missing expiry time and one that failed to parse.
        return expiryTime != -1;
    }

    public long getMaxActionEventDuration() {
        // Milliseconds; 24 h when not configured.
        return maxActionEventDuration;
    }

    @Nullable
    public ForecastAvailableThreshold getForecastAvailableThreshold() {
        return forecastAvailableThreshold;
    }

    public boolean areAllIntIdsUnique() {
        // Meaningful only for the older format; the newer format and NONE always report true.
        return intIdsUnique;
    }

    @Nullable
    public ThresholdGroup get(String thresholdGroupId) {
        // Lookup by group id through the set; null when no group has that id.
        return set.get(thresholdGroupId);
    }

    @Override
    public ThresholdGroup get(int idx) {
        // Index is the group's position in config order; an index outside 0 to size()-1 throws
        // ArrayIndexOutOfBoundsException.
        return array[idx];
    }

    @Override
    public int size() {
        // Number of groups accepted, which is 1 for the older format and 0 for NONE.
        return array.length;
    }

    @Override
    public boolean contains(ThresholdGroup element) {
        // Membership is checked through the set rather than by scanning the array.
        return set.contains(element);
    }

    @Override
    public String toString() {
        // Identity check, so only the shared empty instance prints as "NONE"; a parsed file with
        // no groups prints "size=0".
        if (this == NONE) return "NONE";
        return String.format("size=%d", array.length);
    }

    @Override
    public boolean isNone() {
        // Identity with NONE, not emptiness: a parsed file with zero groups is not reported as
        // none.
        return this == NONE;
    }

    /**
     * Functional interface matched by the castor getSeason methods, which may return null when no
     * season is configured.
     */
    private interface SeasonComplexTypeProvider {
        @Nullable
        SeasonComplexType getSeasonComplexType();
    }
}

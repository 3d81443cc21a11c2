/*
 * Converts Castor-bound synch profile configuration into a SynchProfile, and builds such
 * configuration from the synch levels stored in a database. createFromCastor hands
 * createProfilesForTable to the SynchProfile constructor, which calls it per table name. For each
 * table it chooses either built-in filters or the configured ones, converted by the to*Filter
 * helpers, which index them by the shared list's current size. createReplicateSyncProfile reads
 * the distinct synch levels of each data table and emits one configured filter per level, named by
 * getName, plus one fixed threshold-event filter.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.SQLException;
import java.util.List;

import nl.ixvodex.fews.castor.AnyAgeChannelFilterComplexType;
import nl.ixvodex.fews.castor.AnyAgeSynchLevelRequiredChannelFilterComplexType;
import nl.ixvodex.fews.castor.MaxAgeChannelFilterComplexType;
import nl.ixvodex.fews.castor.MaxAgeNoSynchLevelChannelFilterComplexType;
import nl.ixvodex.fews.castor.MaxAgeSynchLevelRequiredChannelFilterComplexType;
import nl.ixvodex.fews.castor.SynchProfileComplexType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TimeUnit;

public final class SynchProfileCastorUtils {
    private SynchProfileCastorUtils() {
    }

    /**
     * forLocalDb picks the table list inside SynchProfile and is forwarded so each table's filters
     * can differ between the local database and synchronization.
     */
    public static SynchProfile createFromCastor(
            final SynchProfileComplexType sp,
            final boolean forLocalDb) {
        return new SynchProfile(sp.getId(), sp.getDescription(), forLocalDb, (entityType, list) ->
                createProfilesForTable(entityType, sp, forLocalDb, list));
    }

    /**
     * Appends zero or more filters for one table; passing profileList.size() as the index numbers
     * filters consecutively across all tables of the profile. XML config tables are handled before
     * the synchronized-table check, so they keep their configured filters even when not in
     * SYNCHRONIZED_MC_OC_TABLES.
     */
    private static void createProfilesForTable(final String entityType, final SynchProfileComplexType sp, final boolean forLocalDb, final List<ChannelFilter> profileList) {
        if (FewsSqlUtils.isXmlConfig(entityType)) {
            ObjectArrayUtils.forEach(sp.getXmlConfig(), cf -> profileList.add(toConfigFilter(profileList.size(), entityType, forLocalDb, cf)));
            return;
        }
        // Outside the local db, tables not in SYNCHRONIZED_MC_OC_TABLES get no filter at all.
        if (!forLocalDb && !FewsSqlUtils.SYNCHRONIZED_MC_OC_TABLES.contains(entityType))
            return;

        if (entityType.equals("BaseBuildFiles")) return; // ignore baseBuild all profiles
        if (entityType.equals("BaseBuildFileSets")) return; // ignore baseBuild all profiles

        // deleted rows are only synchronized for one day when not for the local db
        if (!forLocalDb && entityType.equals("DeletedRows")) {
            // Returning here keeps DeletedRows out of the switch, whose default branch would add
            // an unlimited-age filter.
            profileList.add(new ChannelFilter(profileList.size(),
                    entityType, true, entityType, 86400000L, -1, -1, -1, 0));
            return;
        }

        switch (entityType) {
            case "RootConfigFiles": {
                // Non-local profiles get no RootConfigFiles filter; the break skips the add.
                if (!forLocalDb)
                    break;
                profileList.add(new ChannelFilter(profileList.size(),
                        entityType, true, entityType, Long.MAX_VALUE, 11, -1, -1, 1));
                break;
            }
            case "ReportTemplates": {
                ObjectArrayUtils.forEach(sp.getReportTemplates(), cf -> profileList.add(toConfigFilter(profileList.size(), entityType, forLocalDb, cf)));
                break;
            }
            case "ReportImages": {
                ObjectArrayUtils.forEach(sp.getReportImages(), cf -> profileList.add(toConfigFilter(profileList.size(), entityType, forLocalDb, cf)));
                break;
            }
            case "MapLayers": {
                ObjectArrayUtils.forEach(sp.getMapLayers(), cf -> profileList.add(toConfigFilter(profileList.size(), entityType, forLocalDb, cf)));
                break;
            }
            case "Icons": {
                ObjectArrayUtils.forEach(sp.getIcons(), cf -> profileList.add(toConfigFilter(profileList.size(), entityType, forLocalDb, cf)));
                break;
            }
            case "ColdStates": {
                ObjectArrayUtils.forEach(sp.getColdStates(), cf -> profileList.add(toConfigFilter(profileList.size(), entityType, forLocalDb, cf)));
                break;
            }
            case "ModuleInstanceDatasets": {
                ObjectArrayUtils.forEach(sp.getModuleDataSets(), cf -> profileList.add(toConfigFilter(profileList.size(), entityType, forLocalDb, cf)));
                break;
            }
            // Continuous filters come first, then forecast-triggered ones, both in the same list.
            case "TimeSeries": {
                ObjectArrayUtils.forEach(sp.getContinuousTimeSeries(), cf -> profileList.add(toTimeSeriesFilter(profileList.size(), entityType, forLocalDb, cf)));
                ObjectArrayUtils.forEach(sp.getForecastTriggeredTimeSeries(), cf -> profileList.add(toForecastTriggeredFilter(profileList.size(), entityType, cf)));
                break;
            }
            case "WarmStates": {
                ObjectArrayUtils.forEach(sp.getWarmStates(), cf -> profileList.add(toFilter(profileList.size(), entityType, forLocalDb, cf)));
                break;
            }
            case "LogEntries": {
                ObjectArrayUtils.forEach(sp.getLogEntries(), cf -> profileList.add(toFilter(profileList.size(), entityType, forLocalDb, cf)));
                break;
            }
            case "ThresholdEvents": {
                ObjectArrayUtils.forEach(sp.getThresholdEvents(), cf -> profileList.add(toFilter(profileList.size(), entityType, forLocalDb, cf)));
                break;
            }
            case "ConfigRevisionSets": {
                profileList.add(new ChannelFilter(profileList.size(),
                        entityType, true, entityType, Long.MAX_VALUE, -1, -1, -1, 1));
                break;
            }
            case "Modifiers":
            case "AttributeModifiers":
            case "ModuleParameterModifiers": {
                profileList.add(new ChannelFilter(profileList.size(),
                        entityType, true, entityType, Long.MAX_VALUE, forLocalDb ? -1 : 5, -1, -1, 0));
                break;
            }
            case "TaskRunCompletions": {
                profileList.add(new ChannelFilter(profileList.size(),
                        entityType, true, entityType, Long.MAX_VALUE, -1, -1, -1, 4));
                break;
            }
            case "SystemActivities":
            case "ComponentLogFileSnapshots": {
                profileList.add(new ChannelFilter(profileList.size(),
                        entityType, true, entityType, Long.MAX_VALUE, -1, -1, -1, 32));
                break;
            }
            case "MasterControllers":
            case "LiveMcAvailabilities":
            case "FssStatus": {
                profileList.add(new ChannelFilter(profileList.size(),
                        entityType, true, entityType, Long.MAX_VALUE, -1, -1, -1, 96));
                break;
            }
            // Adds nothing, unlike the default branch.
            case "BaseBuild": {
                break;
            }
            // Any other table gets one enabled filter with unlimited age, all three synch levels
            // -1 and flags 0.
            default:
                profileList.add(new ChannelFilter(profileList.size(),
                        entityType, true, entityType, Long.MAX_VALUE, -1, -1, -1, 0));
        }
    }

    /**
     * With a configured synch level, that level fills the first slot and the other two are -1;
     * without one, the slots are -1, 98 and 99. Max age is the configured count times the unit's
     * maximum milliseconds.
     */
    private static ChannelFilter toTimeSeriesFilter(final int index, final String entityType, final boolean forLocalDb, final MaxAgeSynchLevelRequiredChannelFilterComplexType cf) {
        final int forecastSynchLevel = cf.hasSynchLevel() ? cf.getSynchLevel() : -1;
        final boolean synchLevelOverrides = cf.hasSynchLevel();
        final int groupSynchLevel = synchLevelOverrides ? -1 : 98;
        final int pinnedTimeSeriesSynchLevel = synchLevelOverrides ? -1 : 99;

        final long maxAge = cf.getMaxAge() * TimeUnit.get(cf.getUnit()).getMaximumMillis(); // milli seconds can overflow
        int flags = 0;
        if (!forLocalDb)
            flags |= 0x10;
        return new ChannelFilter(index, cf.getName(), cf.getEnabled(), entityType, maxAge, forecastSynchLevel, groupSynchLevel,
                pinnedTimeSeriesSynchLevel, flags);
    }

    private static ChannelFilter toFilter(final int index, final String entityType, final boolean forLocalDb, final MaxAgeNoSynchLevelChannelFilterComplexType cf) {
        final long maxAge = cf.getMaxAge() * TimeUnit.get(cf.getUnit()).getMaximumMillis(); // milli seconds can overflow
        int flags = 0;
        if (!forLocalDb)
            flags |= 0x10;
        return new ChannelFilter(index, cf.getName(), cf.getEnabled(), entityType, maxAge, -1, -1, -1, flags);
    }

    /**
     * Age is always unlimited and flags are 18 whatever the target database; the configured synch
     * level fills the first slot.
     */
    private static ChannelFilter toForecastTriggeredFilter(final int index, final String entityType, final AnyAgeSynchLevelRequiredChannelFilterComplexType cf) {
        return new ChannelFilter(index, cf.getName(), cf.getEnabled(), entityType, Long.MAX_VALUE, cf.getSynchLevel(), -1, -1, 18);
    }

    /**
     * A max age at or above 3,153,600,000,000 ms (100 × 365 days) becomes Long.MAX_VALUE; the
     * comparison is made on the already multiplied value.
     */
    private static ChannelFilter toFilter(final int index, final String entityType, final boolean forLocalDb, final MaxAgeChannelFilterComplexType cf) {
        final int forecastSynchLevel = cf.hasSynchLevel() ? cf.getSynchLevel() : -1;
        final long maxAge = cf.getMaxAge() * TimeUnit.get(cf.getUnit()).getMaximumMillis(); // milli seconds can overflow
        int flags = 0;
        if (!forLocalDb)
            flags |= 0x10;
        // 100 years or more means no age limit
        return new ChannelFilter(index, cf.getName(), cf.getEnabled(), entityType, maxAge >= 100 * 1000L * 3600 * 24 * 365 ? Long.MAX_VALUE : maxAge, forecastSynchLevel, -1, -1, flags);
    }

    /**
     * The name joins table and configured name, e.g. table "Icons" and name "default" give "Icons
     * default". Flags start at 1 and become 0x11 outside the local db. A configured synch level
     * goes in the first slot; otherwise the first is -1 and the second is 9.
     */
    private static ChannelFilter toConfigFilter(final int index, final String entityType, final boolean forLocalDb, final AnyAgeChannelFilterComplexType cf) {
        final int groupSynchLevel = cf.hasSynchLevel() ? cf.getSynchLevel() : -1;
        final boolean synchLevelOverrides = cf.hasSynchLevel();
        final int systemDefault = synchLevelOverrides ? -1 : 9;
        int flags = 1;
        if (!forLocalDb)
            flags |= 0x10;
        return new ChannelFilter(index, entityType + " "+cf.getName(), cf.getEnabled(), entityType, Long.MAX_VALUE, groupSynchLevel, systemDefault, -1, flags);
    }

    /**
     * One IntSet is reused and cleared at the start of each block, so each data kind sees only its
     * own levels, and its size is the level count passed to the factories. When only one level is
     * found, the filters carry no synch level and, apart from getName's time-series and log-entry
     * cases, are named just by the data kind.
     */
    public static SynchProfileComplexType createReplicateSyncProfile(final ExtendedDataSource db) throws SQLException {
        final SynchProfileComplexType sp = new SynchProfileComplexType();
        final IntSet levels = new IntSet();
        // group by synch level
        {
            levels.clear();
            // Levels from every XML config table pile into one set, giving a single combined group
            // of XML config filters.
            CollectionUtils.forEachWhere(FewsSqlUtils.ALL_TABLES, FewsSqlUtils::isXmlConfig, tableName ->
                    collectSynchLevels(db, tableName, levels));
            levels.forEach(level -> sp.addXmlConfig(createAnyAgeSynchLevelFilter(level, "Xml Config", levels.size())));
        }
        {
            levels.clear();
            collectSynchLevels(db, "ReportTemplates", levels);
            levels.forEach(level -> sp.addReportTemplates(createAnyAgeSynchLevelFilter(level, "Report Templates", levels.size())));
        }
        {
            levels.clear();
            collectSynchLevels(db, "ReportImages", levels);
            levels.forEach(level -> sp.addReportImages(createAnyAgeSynchLevelFilter(level, "Report Images", levels.size())));
        }
        {
            levels.clear();
            collectSynchLevels(db, "MapLayers", levels);
            levels.forEach(level -> sp.addMapLayers(createAnyAgeSynchLevelFilter(level, "Map Layers", levels.size())));
        }
        {
            levels.clear();
            collectSynchLevels(db, "Icons", levels);
            levels.forEach(level -> sp.addIcons(createAnyAgeSynchLevelFilter(level, "Icons", levels.size())));
        }
        {
            levels.clear();
            collectSynchLevels(db, "ColdStates", levels);
            levels.forEach(level -> sp.addColdStates(createAnyAgeSynchLevelFilter(level, "Cold States", levels.size())));
        }
        {
            levels.clear();
            collectSynchLevels(db, "ModuleInstanceDatasets", levels);
            levels.forEach(level -> sp.addModuleDataSets(createAnyAgeSynchLevelFilter(level, "ModuleDataSets", levels.size())));
        }
        {
            levels.clear();
            collectSynchLevels(db, "TimeSeries", levels);
            levels.forEach(level -> sp.addContinuousTimeSeries(createMaxAgeSynchLevelRequiredFilter(level, "Time Series", levels.size())));
        }
        {
            levels.clear();
            collectSynchLevels(db, "WarmStates", levels);
            levels.forEach(level -> sp.addWarmStates(createMaxAgeFilter(level, "Warm States", levels.size())));
        }
        {
            levels.clear();
            collectSynchLevels(db, "LogEntries", levels);
            levels.forEach(level -> sp.addLogEntries(createMaxAgeFilter(level, "Log Entries", levels.size())));
        }
        // defaults by entity type
        {
            final MaxAgeNoSynchLevelChannelFilterComplexType cf = new MaxAgeNoSynchLevelChannelFilterComplexType();
            cf.setMaxAge(1000);
            cf.setUnit("year");
            cf.setName("Thresholds");
            cf.setEnabled(true);

            sp.addThresholdEvents(cf);
        }
        return sp;
    }

    private static MaxAgeSynchLevelRequiredChannelFilterComplexType createMaxAgeSynchLevelRequiredFilter(
            final int level, final String dataKindName, final int levels) {

        final MaxAgeSynchLevelRequiredChannelFilterComplexType cf = new MaxAgeSynchLevelRequiredChannelFilterComplexType();
        cf.setEnabled(true);
        cf.setName(getName(level, dataKindName, levels));
        // The level is set only when the kind has several levels; left unset, toTimeSeriesFilter
        // later sees hasSynchLevel false and uses -1, 98 and 99.
        if (levels > 1) cf.setSynchLevel(level);
        cf.setMaxAge(1000);
        cf.setUnit("year");
        return cf;
    }

    /**
     * Builds a display name. -1 gives the bare kind; time series with a known StandardSynchLevel
     * append it; log entries map 5, 0 and 1 to fixed suffixes. Otherwise one level gives the bare
     * kind and several give e.g. "Icons for synch level 7". Spaced and unspaced kind names both
     * match.
     */
    public static String getName(final int level, final String dataKindName, final int levels) {
        if (level == -1)
            return dataKindName;
        if (dataKindName.equals("Time Series") || dataKindName.equals("TimeSeries")) {
            final StandardSynchLevel levelInt = StandardSynchLevel.getByIntId(level);
            if (levelInt != null)
                return dataKindName + " " + levelInt;
        }
        if (dataKindName.equals("Log Entries") || dataKindName.equals("LogEntries")) {
            if (level == 5) return dataKindName + " manual";
            if (level == 0) return dataKindName + " MC";
            if (level == 1) return dataKindName + " FSS";
        }
        if (levels == 1) return dataKindName;

        return dataKindName + " for synch level " + level;
    }

    private static MaxAgeChannelFilterComplexType createMaxAgeFilter(
            final int level, final String dataKindName, final int levels) {

        final MaxAgeChannelFilterComplexType cf = new MaxAgeChannelFilterComplexType();
        cf.setEnabled(true);
        cf.setName(getName(level, dataKindName, levels));
        // Same level rule as the time-series factory; toFilter then uses hasSynchLevel to fill or
        // leave -1 in the first slot.
        if (levels > 1) cf.setSynchLevel(level);
        cf.setMaxAge(1000);
        cf.setUnit("year");
        return cf;
    }

    private static AnyAgeChannelFilterComplexType createAnyAgeSynchLevelFilter(
            final int level, final String dataKindName, final int levels) {

        final AnyAgeChannelFilterComplexType cf = new AnyAgeChannelFilterComplexType();
        cf.setEnabled(true);
        cf.setName(getName(level, dataKindName, levels));
        // No age is set here; toConfigFilter always uses unlimited age.
        if (levels > 1) cf.setSynchLevel(level);
        return cf;
    }

    /**
     * Adds each distinct synchLevel of the table to levels without clearing it, so callers decide
     * whether levels accumulate across tables; an SQLException from the query propagates.
     */
    private static void collectSynchLevels(final ExtendedDataSource db, final String tab, final IntSet levels) throws SQLException {
        db.executeQuery("SELECT DISTINCT synchLevel FROM " + tab, rs ->
                rs.forEach(() -> levels.add(rs.getInt("synchLevel"))));
    }
}

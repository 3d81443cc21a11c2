/*
 * Turns Castor synch-profile configuration into ChannelFilter lists, and builds a Castor synch
 * profile from the synch levels that a replicate database actually holds. createFromCastor wraps
 * the configuration in a SynchProfile. Its callback takes a table name and an output list, appends
 * that table's filters, and gives each one its position in that list as its index.
 * createReplicateSyncProfile queries the distinct synch levels for each table group and emits one
 * filter per level, naming each through getName. Non-server profiles see fewer tables and get 0x10
 * added to the last filter argument.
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
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SynchProfileCastorUtils {

    private static final Logger log = LogManager.getLogger();

    private SynchProfileCastorUtils() {
    }

    /**
     * The lambda captures the Castor profile, so the filters are built each time the callback
     * runs, not here.
     */
    public static SynchProfile createFromCastor(SynchProfileComplexType castorSynchProfile, boolean isServerProfile) {
        return new SynchProfile(
                castorSynchProfile.getId(),
                castorSynchProfile.getDescription(),
                isServerProfile,
                (table, results) -> createProfilesForTable(table, castorSynchProfile, isServerProfile, results));
    }

    private static void createProfilesForTable(String table, SynchProfileComplexType castorSynchProfile, boolean isServerProfile, List<ChannelFilter> results) {
        if (FewsSqlUtils.isXmlConfig(table)) {
            // This check runs before the restriction below, so non-server profiles also receive
            // the XML config filters.
            ObjectArrayUtils.forEach(castorSynchProfile.getXmlConfig(), filter -> results.add(toConfigFilter(results.size(), table, isServerProfile, filter)));
            return;
        }
        // Non-server profiles get filters only for tables in the synchronised set, while server
        // profiles carry on for every table.
        if (!isServerProfile && !FewsSqlUtils.SYNCHRONIZED_MC_OC_TABLES.contains(table)) {
            return;
        }
        // these tables get no channel filter
        if (table.equals("BaseBuildFiles")) {
            return;
        }
        if (table.equals("BaseBuildFileSets")) {
            return;
        }
        if (table.equals("AccessKeyHashes")) {
            return;
        }
        // A table with no case falls to the default: one enabled filter named after the table,
        // with unlimited age, all three levels at -1 and a last argument of 0.
        switch (table) {
            case "RootConfigFiles": {
                // Only server profiles get this fixed filter with synch level 11.
                if (!isServerProfile) {
                    return;
                }
                results.add(new ChannelFilter(
                        results.size(),
                        table,
                        true,
                        table,
                        Long.MAX_VALUE,
                        11,
                        -1,
                        -1,
                        1));
                return;
            }
            case "ReportTemplates": {
                ObjectArrayUtils.forEach(castorSynchProfile.getReportTemplates(), filter -> results.add(toConfigFilter(results.size(), table, isServerProfile, filter)));
                return;
            }
            case "ReportImages": {
                ObjectArrayUtils.forEach(castorSynchProfile.getReportImages(), filter -> results.add(toConfigFilter(results.size(), table, isServerProfile, filter)));
                return;
            }
            case "MapLayers": {
                ObjectArrayUtils.forEach(castorSynchProfile.getMapLayers(), filter -> results.add(toConfigFilter(results.size(), table, isServerProfile, filter)));
                return;

            }
            case "Icons": {
                ObjectArrayUtils.forEach(castorSynchProfile.getIcons(), filter -> results.add(toConfigFilter(results.size(), table, isServerProfile, filter)));
                return;
            }
            case "ColdStates": {
                ObjectArrayUtils.forEach(castorSynchProfile.getColdStates(), filter -> results.add(toConfigFilter(results.size(), table, isServerProfile, filter)));
                return;
            }
            case "ModuleInstanceDatasets": {
                ObjectArrayUtils.forEach(castorSynchProfile.getModuleDataSets(), filter -> results.add(toConfigFilter(results.size(), table, isServerProfile, filter)));
                return;
            }
            case "TimeSeries": {
                // Continuous filters are appended first and forecast-triggered ones after them, so
                // the indexes of the second group continue from the list size.
                ObjectArrayUtils.forEach(castorSynchProfile.getContinuousTimeSeries(), filter -> results.add(toTimeSeriesFilter(results.size(), table, isServerProfile, filter)));
                ObjectArrayUtils.forEach(castorSynchProfile.getForecastTriggeredTimeSeries(), filter -> results.add(toForecastTriggeredFilter(results.size(), table, filter)));
                return;
            }
            case "WarmStates": {
                ObjectArrayUtils.forEach(castorSynchProfile.getWarmStates(), filter -> results.add(toFilter(results.size(), table, isServerProfile, filter)));
                return;
            }
            case "LogEntries": {
                ObjectArrayUtils.forEach(castorSynchProfile.getLogEntries(), filter -> results.add(toFilter(results.size(), table, isServerProfile, filter)));
                return;
            }
            case "ThresholdEvents": {
                ObjectArrayUtils.forEach(castorSynchProfile.getThresholdEvents(), filter -> results.add(toFilter(results.size(), table, isServerProfile, filter)));
                return;
            }
            case "ConfigRevisionSets": {
                results.add(new ChannelFilter(
                        results.size(),
                        table,
                        true,
                        table,
                        Long.MAX_VALUE,
                        -1,
                        -1,
                        -1,
                        1));
                return;
            }
            case "Modifiers":
            case "AttributeModifiers":
            // All three modifier tables share one filter shape, with synch level 5 for non-server
            // profiles and -1 for server profiles.
            case "ModuleParameterModifiers": {
                results.add(new ChannelFilter(
                        results.size(),
                        table,
                        true,
                        table,
                        Long.MAX_VALUE,
                        isServerProfile ? -1 : 5,
                        -1,
                        -1,
                        0));

                return;
            }
            case "TaskRunCompletions": {
                results.add(new ChannelFilter(
                        results.size(),
                        table,
                        true,
                        table,
                        Long.MAX_VALUE,
                        -1, -1, -1,
                        4));
                return;
            }
            case "SystemActivities":
            case "ComponentLogFileSnapshots": {
                results.add(new ChannelFilter(
                        results.size(),
                        table,
                        true,
                        table,
                        Long.MAX_VALUE,
                        -1, -1, -1,
                        32));
                return;
            }
            case "MasterControllers":
            case "LiveMcAvailabilities":
            case "FssStatus": {
                results.add(new ChannelFilter(
                        results.size(), table, true, table, Long.MAX_VALUE,
                        -1, -1, -1,
                        96));
                return;
            }
            // Without this case, the default would add a filter.
            case "BaseBuild":
                return;

            default: {
                results.add(new ChannelFilter(
                        results.size(),
                        table,
                        true,
                        table,
                        Long.MAX_VALUE,
                        -1,
                        -1,
                        -1,
                        0));
            }
        }
    }

    /**
     * Without a synch level, the level is -1 and the fixed values 98 and 99 fill the second and
     * third level arguments; with one, those two are -1. The age is the configured count times the
     * unit's maximum in milliseconds, so 2 units of 86,400,000 ms give 172,800,000. Unlike the
     * MaxAgeChannelFilter overload, no cap to Long.MAX_VALUE is applied.
     */
    private static ChannelFilter toTimeSeriesFilter(int index, String table, boolean isServerProfile, MaxAgeSynchLevelRequiredChannelFilterComplexType castorFilter) {
        int synchLevel = castorFilter.hasSynchLevel() ? castorFilter.getSynchLevel() : -1;
        int noSynchLevel = castorFilter.hasSynchLevel() ? -1 : 98;
        int warmSynchLevel = castorFilter.hasSynchLevel() ? -1 : 99;
        long maxAge = castorFilter.getMaxAge() * TimeUnit.get(castorFilter.getUnit()).getMaximumMillis();
        int isActive = 0;
        if (!isServerProfile) {
            isActive += 0x10;
        }
        return new ChannelFilter(index, castorFilter.getName(), castorFilter.getEnabled(), table, maxAge, synchLevel, noSynchLevel, warmSynchLevel, isActive);
    }

    /**
     * Ignores synch levels, so all three level arguments are -1; the age is computed as in
     * toTimeSeriesFilter, also without a cap.
     */
    private static ChannelFilter toFilter(int index, String table, boolean isServerProfile, MaxAgeNoSynchLevelChannelFilterComplexType castorFilter) {
        long maxAge = castorFilter.getMaxAge() * TimeUnit.get(castorFilter.getUnit()).getMaximumMillis();
        int isActive = 0;
        if (!isServerProfile) {
            isActive += 0x10;
        }
        return new ChannelFilter(index, castorFilter.getName(), castorFilter.getEnabled(), table, maxAge, -1, -1, -1, isActive);
    }

    /**
     * The age is always unlimited, and since no server flag is passed, the last argument is a
     * fixed 18.
     */
    private static ChannelFilter toForecastTriggeredFilter(int index, String table, AnyAgeSynchLevelRequiredChannelFilterComplexType castorFilter) {
        return new ChannelFilter(index, castorFilter.getName(), castorFilter.getEnabled(), table, Long.MAX_VALUE, castorFilter.getSynchLevel(), -1, -1, 18);
    }

    private static ChannelFilter toFilter(int index, String table, boolean isServerProfile, MaxAgeChannelFilterComplexType castorFilter) {
        int synchLevel = castorFilter.hasSynchLevel() ? castorFilter.getSynchLevel() : -1;
        long maxAge = castorFilter.getMaxAge() * TimeUnit.get(castorFilter.getUnit()).getMaximumMillis();
        // ages of 100 years or more are treated as unlimited
        if (maxAge >= 3153600000000L) {
            maxAge = Long.MAX_VALUE;
        }
        int isActive = 0;
        if (!isServerProfile) {
            isActive += 0x10;
        }
        return new ChannelFilter(index, castorFilter.getName(), castorFilter.getEnabled(), table, maxAge, synchLevel, -1, -1, isActive);
    }

    /**
     * The name gets the table as a prefix, so table MapLayers with filter name Map Layers gives
     * "MapLayers Map Layers". The last argument starts at 1 and becomes 0x11, which is 17, for
     * non-server profiles. Without a synch level, the second level slot holds 9.
     */
    private static ChannelFilter toConfigFilter(int index, String table, boolean isServerProfile, AnyAgeChannelFilterComplexType castorFilter) {
        int synchLevel = castorFilter.hasSynchLevel() ? castorFilter.getSynchLevel() : -1;
        int oldSynchLevel = castorFilter.hasSynchLevel() ? -1
                : 9;
        int isActive = 1;
        if (!isServerProfile) {
            isActive += 0x10;
        }
        return new ChannelFilter(index, table + " " + castorFilter.getName(), castorFilter.getEnabled(), table, Long.MAX_VALUE, synchLevel, oldSynchLevel, -1, isActive);
    }

    /**
     * One IntSet is reused, and it is cleared before each group, so levels found in one group do
     * not leak into the next.
     */
    public static SynchProfileComplexType createReplicateSyncProfile( ExtendedDataSource db ) throws SQLException {
        SynchProfileComplexType castorSynchProfile = new SynchProfileComplexType();
        IntSet synchLevels = new IntSet();

        synchLevels.clear();
        // Levels are gathered from every XML config table into one set, so a level found in any of
        // them yields a single filter.
        CollectionUtils.forEachWhere(FewsSqlUtils.ALL_TABLES,
                FewsSqlUtils::isXmlConfig,
                  table -> collectSynchLevels(db, table, synchLevels));
        // The size is read inside forEach, and the set is not changed during the iteration, so
        // every filter in a group sees the same count.
        synchLevels.forEach(synchLevel -> castorSynchProfile.addXmlConfig(createAnyAgeSynchLevelFilter(synchLevel, "Xml Config", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(db, "ReportTemplates", synchLevels);
        synchLevels.forEach(synchLevel -> castorSynchProfile.addReportTemplates(
                createAnyAgeSynchLevelFilter(synchLevel, "Report Templates", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(db, "ReportImages", synchLevels);
        synchLevels.forEach(synchLevel -> castorSynchProfile.addReportImages(
                createAnyAgeSynchLevelFilter(synchLevel, "Report Images", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(db, "MapLayers", synchLevels);
        synchLevels.forEach(synchLevel -> castorSynchProfile.addMapLayers(
                createAnyAgeSynchLevelFilter(synchLevel, "Map Layers", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(db, "Icons", synchLevels);
        synchLevels.forEach(synchLevel -> castorSynchProfile.addIcons(
                createAnyAgeSynchLevelFilter(synchLevel, "Icons", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(db, "ColdStates", synchLevels);
        synchLevels.forEach(synchLevel -> castorSynchProfile.addColdStates(
                createAnyAgeSynchLevelFilter(synchLevel, "Cold States", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(db, "ModuleInstanceDatasets", synchLevels);
        synchLevels.forEach(synchLevel -> castorSynchProfile.addModuleDataSets(
                createAnyAgeSynchLevelFilter(synchLevel, "ModuleDataSets", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(db, "TimeSeries", synchLevels);
        synchLevels.forEach(synchLevel -> castorSynchProfile.addContinuousTimeSeries(
                createMaxAgeSynchLevelRequiredFilter(synchLevel, "Time Series", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(db, "WarmStates", synchLevels);
        synchLevels.forEach(synchLevel -> castorSynchProfile.addWarmStates(
                createMaxAgeFilter(synchLevel, "Warm States", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(db, "LogEntries", synchLevels);
        synchLevels.forEach(synchLevel -> castorSynchProfile.addLogEntries(
                createMaxAgeFilter(synchLevel, "Log Entries", synchLevels.size())));

        // Threshold events are not queried; one 1000-year filter with no synch level is always
        // added.
        MaxAgeNoSynchLevelChannelFilterComplexType events = new MaxAgeNoSynchLevelChannelFilterComplexType();
        events.setMaxAge(1000);
        events.setUnit("year");
        events.setName("Threshold events");
        events.setEnabled(true);
        castorSynchProfile.addThresholdEvents(events);

        return castorSynchProfile;
    }

    private static MaxAgeSynchLevelRequiredChannelFilterComplexType createMaxAgeSynchLevelRequiredFilter(int synchLevel, String baseName, int nlevels) {
        MaxAgeSynchLevelRequiredChannelFilterComplexType filter = new MaxAgeSynchLevelRequiredChannelFilterComplexType();
        filter.setEnabled(true);
        filter.setName(getName(synchLevel, baseName, nlevels));
        // With only one distinct level found, the synch level is left unset; toTimeSeriesFilter
        // would then fill in 98 and 99.
        if (nlevels > 1) {
            filter.setSynchLevel(synchLevel);
        }
        filter.setMaxAge(1000);
        filter.setUnit("year");
        return filter;
    }

    /**
     * Chooses a display name in this order: -1 gives the base name; a time-series name gets the
     * StandardSynchLevel text when the id is known; a log-entry name maps 5, 0 and 1 to suffixes.
     * Only after that does a single level give the base name; otherwise convertSynchLevel builds
     * the name. So getName(5, "Log Entries", 1) returns "Log Entries manual", and getName(3,
     * "Icons", 2) returns "Icons for synch level 3".
     */
    public static String getName(int synchLevel, String baseName, int nlevels) {
        if (synchLevel == -1) {
            return baseName;
        }
        if (baseName.equals("Time Series") || baseName.equals("TimeSeries")) {
            final StandardSynchLevel s = StandardSynchLevel.getByIntId(synchLevel);
            if (s != null)
                return baseName + " " + s;
        }
        if (baseName.equals("Log Entries") || baseName.equals("LogEntries")) {
            if (synchLevel == 5) {
                return baseName + " manual";
            }
            if (synchLevel == 0) {
                return baseName + " MC";
            }
            if (synchLevel == 1) {
                return baseName + " FSS";
            }
        }
        // Because this comes after the special names, a single level still gets the time-series or
        // log-entry suffix.
        if (nlevels == 1) {
            return baseName;
        }
        return convertSynchLevel(baseName, synchLevel);
    }

    private static MaxAgeChannelFilterComplexType createMaxAgeFilter(int synchLevel, String baseName, int nlevels) {
        MaxAgeChannelFilterComplexType filter = new MaxAgeChannelFilterComplexType();
        filter.setEnabled(true);
        filter.setName(getName(synchLevel, baseName, nlevels));
        if (nlevels > 1) {
            filter.setSynchLevel(synchLevel);
        }
        filter.setMaxAge(1000);
        filter.setUnit("year");
        return filter;
    }

    private static AnyAgeChannelFilterComplexType createAnyAgeSynchLevelFilter(int synchLevel, String baseName, int nlevels) {
        AnyAgeChannelFilterComplexType filter = new AnyAgeChannelFilterComplexType();
        filter.setEnabled(true);
        filter.setName(getName(synchLevel, baseName, nlevels));
        if (nlevels > 1) {
            filter.setSynchLevel(synchLevel);
        }
        return filter;
    }

    /**
     * Adds to the given set without clearing it, so successive calls accumulate, which the XML
     * config group relies on.
     */
    private static void collectSynchLevels( ExtendedDataSource db, String table, IntSet synchLevels ) throws SQLException {
        db.executeQuery("SELECT DISTINCT synchLevel FROM " + table, (r) -> {
            final ExtendedResultSet rs = (ExtendedResultSet)r;
            rs.forEach( () -> {
                synchLevels.add(rs.getInt("synchLevel"));
            });
        });
        // A -1 anywhere in the accumulated set, even one from an earlier table, reduces the set to
        // just -1. The group then gets a single filter with the base name and no synch level.
        if (!synchLevels.contains(-1)) {
            return;
        }
        log.error("Illegal synch level -1 detected in {}", table);
        synchLevels.clear();
        synchLevels.add(-1);
    }

    private static String convertSynchLevel( String baseName, int value ) {
        // For example, 0 gives "Inactive Icons", 11 gives "Active Icons" and 7 gives "Icons for
        // synch level 7".
        if (value == 0) {
            return "Inactive " + baseName;
        }
        if (value == 11) {
            return "Active " + baseName;
        }
        return baseName + " for synch level " + value;
    }
}

/*
 * Converts synch profiles between the Castor configuration types and the runtime SynchProfile with
 * its ChannelFilter lists. createFromCastor hands SynchProfile a callback that, for a table name,
 * appends ChannelFilters to a list. Each filter is numbered by the list size at the moment it is
 * added, so indexes follow insertion order. In the other direction, createReplicateSyncProfile
 * reads the distinct synch levels present in each table of a data source and builds a Castor
 * profile with one filter per level, named by getName.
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
import nl.ixvodex.util.UnmodifiableList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SynchProfileCastorUtils {
    private static final Logger log = LogManager.getLogger();

    private SynchProfileCastorUtils() {
    }

    public static SynchProfile createFromCastor(final SynchProfileComplexType type, final UnmodifiableList<String> tableNames) {
        // This is a reference comparison, so only the list instance FewsSqlUtils.REPLICATE_TABLES
        // itself counts as replicating; an equal list with the same names does not. The result
        // decides whether RootConfigFiles gets a filter and whether 0x10 is left out of the flags.
        final boolean replicateTables = FewsSqlUtils.REPLICATE_TABLES == tableNames;

        // The lambda builds nothing until it is called with a table name and a list to fill; it
        // captures type and replicateTables from this call.
        return new SynchProfile(type.getId(), type.getDescription(), tableNames, (tableName, channelFilters) ->
                createProfilesForTable(tableName, type, replicateTables, channelFilters));
    }

    /**
     * Tables backed by Castor filter arrays get one ChannelFilter per configured entry, and none
     * for an empty array. The other tables get at most one enabled, unlimited-age filter named
     * after the table, and these differ only in their synch level and flags arguments. An unknown
     * table name falls to the default, with every level -1 and flags 0.
     */
    private static void createProfilesForTable(String tableName, SynchProfileComplexType type, boolean replicateTables, List<ChannelFilter> channelFilters) {
        if (FewsSqlUtils.isXmlConfig(tableName)) {
            // Every table that isXmlConfig accepts receives its own set of filters built from the
            // same XmlConfig array, each named with that table's name in front.
            ObjectArrayUtils.forEach(type.getXmlConfig(), f -> channelFilters.add(toConfigFilter(channelFilters.size(), tableName, replicateTables, f)));
            return;
        }

        switch (tableName) {
            case "RootConfigFiles":
                // Without replication this table gets no filter at all.
                if (!replicateTables) return;
                channelFilters.add(new ChannelFilter(channelFilters.size(), tableName, true, tableName, Long.MAX_VALUE, 11, -1, -1, 1));
                break;
            case "ReportTemplates":
                ObjectArrayUtils.forEach(type.getReportTemplates(), f -> channelFilters.add(toConfigFilter(channelFilters.size(), tableName, replicateTables, f)));
                break;
            case "ReportImages":
                ObjectArrayUtils.forEach(type.getReportImages(), f -> channelFilters.add(toConfigFilter(channelFilters.size(), tableName, replicateTables, f)));
                break;
            case "MapLayers":
                ObjectArrayUtils.forEach(type.getMapLayers(), f -> channelFilters.add(toConfigFilter(channelFilters.size(), tableName, replicateTables, f)));
                break;
            case "Icons":
                ObjectArrayUtils.forEach(type.getIcons(), f -> channelFilters.add(toConfigFilter(channelFilters.size(), tableName, replicateTables, f)));
                break;
            case "ColdStates":
                ObjectArrayUtils.forEach(type.getColdStates(), f -> channelFilters.add(toConfigFilter(channelFilters.size(), tableName, replicateTables, f)));
                break;
            case "ModuleInstanceDatasets":
                ObjectArrayUtils.forEach(type.getModuleDataSets(), f -> channelFilters.add(toConfigFilter(channelFilters.size(), tableName, replicateTables, f)));
                break;
            case "TimeSeries":
                ObjectArrayUtils.forEach(type.getContinuousTimeSeries(), f -> channelFilters.add(toTimeSeriesFilter(channelFilters.size(), tableName, replicateTables, f)));
                // Continuous filters are added before forecast-triggered ones, so within
                // TimeSeries the continuous ones take the lower indexes.
                ObjectArrayUtils.forEach(type.getForecastTriggeredTimeSeries(), f -> channelFilters.add(toForecastTriggeredFilter(channelFilters.size(), tableName, f)));
                break;
            case "WarmStates":
                ObjectArrayUtils.forEach(type.getWarmStates(), f -> channelFilters.add(toFilter(channelFilters.size(), tableName, replicateTables, f)));
                break;
            case "LogEntries":
                ObjectArrayUtils.forEach(type.getLogEntries(), f -> channelFilters.add(toFilter(channelFilters.size(), tableName, replicateTables, f)));
                break;
            case "ThresholdEvents":
                ObjectArrayUtils.forEach(type.getThresholdEvents(), f -> channelFilters.add(toFilter(channelFilters.size(), tableName, replicateTables, f)));
                break;
            case "ConfigRevisionSets":
                channelFilters.add(new ChannelFilter(channelFilters.size(), tableName, true, tableName, Long.MAX_VALUE, -1, -1, -1, 1));
                break;
            case "Modifiers":
            case "AttributeModifiers":
            case "ModuleParameterModifiers":
                // These modifier tables carry synch level 5 when not replicating; when replicating
                // they take -1 like most other fixed filters.
                channelFilters.add(new ChannelFilter(channelFilters.size(), tableName, true, tableName, Long.MAX_VALUE, replicateTables ? -1 : 5, -1, -1, 0));
                break;
            case "TaskRunCompletions":
                channelFilters.add(new ChannelFilter(channelFilters.size(), tableName, true, tableName, Long.MAX_VALUE, -1, -1, -1, 4));
                break;
            case "SystemActivities":
            case "ComponentLogFileSnapshots":
                channelFilters.add(new ChannelFilter(channelFilters.size(), tableName, true, tableName, Long.MAX_VALUE, -1, -1, -1, 32));
                break;
            case "MasterControllers":
            case "LiveMcAvailabilities":
            case "FssStatus":
                channelFilters.add(new ChannelFilter(channelFilters.size(), tableName, true, tableName, Long.MAX_VALUE, -1, -1, -1, 96));
                break;
            default:
                channelFilters.add(new ChannelFilter(channelFilters.size(), tableName, true, tableName, Long.MAX_VALUE, -1, -1, -1, 0));
        }
    }

    /**
     * When the Castor entry has a synch level, that level is used and demandLevel and
     * syncLevelFlag stay -1. Without one, synchLevel is -1 and the filter gets demandLevel 98 and
     * syncLevelFlag 99. Unlike the MaxAgeChannelFilterComplexType overload of toFilter, this
     * method keeps a long maxAge as it is and does not widen it to Long.MAX_VALUE.
     */
    private static ChannelFilter toTimeSeriesFilter(int index, String tableName, boolean replicateTables, MaxAgeSynchLevelRequiredChannelFilterComplexType type) {
        final int synchLevel = type.hasSynchLevel() ? type.getSynchLevel() : -1;
        final int demandLevel = type.hasSynchLevel() ? -1 : 98;
        final int syncLevelFlag = type.hasSynchLevel() ? -1 : 99;
        // maxAge in milliseconds is the configured count times the millisecond length TimeUnit
        // returns for the unit name; for example, 2 with a unit of 3,600,000 ms gives 7,200,000.
        final long maxAge = type.getMaxAge() * TimeUnit.get(type.getUnit()).getMaximumMillis();
        int flags = 0;
        if (!replicateTables) flags |= 0x10;
        return new ChannelFilter(index, type.getName(), type.getEnabled(), tableName, maxAge, synchLevel, demandLevel, syncLevelFlag, flags);
    }

    /**
     * For tables whose Castor filters carry no synch level, all three levels are -1, and the flags
     * hold only 0x10, set when not replicating.
     */
    private static ChannelFilter toFilter(int i, String tableName, boolean replicateTables, MaxAgeNoSynchLevelChannelFilterComplexType type) {
        final long maxAge = type.getMaxAge() * TimeUnit.get(type.getUnit()).getMaximumMillis();
        int flags = 0;
        if (!replicateTables) flags |= 0x10;
        return new ChannelFilter(i, type.getName(), type.getEnabled(), tableName, maxAge, -1, -1, -1, flags);
    }

    /**
     * Forecast-triggered filters always get unlimited age and the fixed flags 18 whatever the
     * replication setting, and their synch level is read without a hasSynchLevel check.
     */
    private static ChannelFilter toForecastTriggeredFilter(int index, String tableName, AnyAgeSynchLevelRequiredChannelFilterComplexType type) {
        return new ChannelFilter(index, type.getName(), type.getEnabled(), tableName, Long.MAX_VALUE, type.getSynchLevel(), -1, -1, 18);
    }

    private static ChannelFilter toFilter(int index, String tableName, boolean replicateTables, MaxAgeChannelFilterComplexType type) {
        final int synchLevel = type.hasSynchLevel() ? type.getSynchLevel() : -1;
        // Worked example for the cut-off below: 100 years of 365 days is 100 × 365 × 86,400,000 =
        // 3,153,600,000,000 ms. The 1000-year filters written by createReplicateSyncProfile
        // therefore come back here as Long.MAX_VALUE.
        long maxAge = type.getMaxAge() * TimeUnit.get(type.getUnit()).getMaximumMillis();
        // 100 years or more counts as unlimited
        if (maxAge >= 3153600000000L) maxAge = Long.MAX_VALUE;

        int flags = 0;
        if (!replicateTables) flags |= 0x10;

        return new ChannelFilter(index, type.getName(), type.getEnabled(), tableName, maxAge, synchLevel, -1, -1, flags);
    }

    /**
     * Config filters start with flags 1, add 0x10 when not replicating, have unlimited age and are
     * named as the table name, a space, then the entry name. Without a synch level the filter gets
     * demandLevel 9 instead of a level.
     */
    private static ChannelFilter toConfigFilter(int index, String tableName, boolean replicateTables, AnyAgeChannelFilterComplexType type) {
        final int synchLevel = type.hasSynchLevel() ? type.getSynchLevel() : -1;
        final int demandLevel = type.hasSynchLevel()? -1 : 9;
        int flags = 1;
        if (!replicateTables) flags |= 0x10;
        return new ChannelFilter(index,tableName + " " + type.getName(), type.getEnabled(), tableName, Long.MAX_VALUE, synchLevel, demandLevel, -1, flags);
    }

    /**
     * Creates a synch profile with a filter for every synch level found in the tables of the data source.
     */
    public static SynchProfileComplexType createReplicateSyncProfile(final ExtendedDataSource con) throws SQLException {
        // Each block below refills this one shared IntSet, so synchLevels.size() inside a forEach
        // is the number of levels of the current table. That count decides, in the create helpers,
        // whether a level is stored and how each filter is named. A table that does not exist
        // leaves the set empty, so no filters are added for that group.
        final SynchProfileComplexType type = new SynchProfileComplexType();
        final IntSet synchLevels = new IntSet();

        synchLevels.clear();
        // The levels of all XML config tables are merged into one set, which gives a single shared
        // list of XmlConfig filters.
        CollectionUtils.forEachWhere(FewsSqlUtils.ALL_TABLES, FewsSqlUtils::isXmlConfig, tableName -> collectSynchLevels(con, tableName, synchLevels));
        synchLevels.forEach(synchLevel -> type.addXmlConfig(createAnyAgeSynchLevelFilter(synchLevel, "Xml Config", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(con, "ReportTemplates", synchLevels);
        synchLevels.forEach(synchLevel -> type.addReportTemplates(createAnyAgeSynchLevelFilter(synchLevel, "Report Templates", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(con, "ReportImages", synchLevels);
        synchLevels.forEach(synchLevel -> type.addReportImages(createAnyAgeSynchLevelFilter(synchLevel, "Report Images", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(con, "MapLayers", synchLevels);
        synchLevels.forEach(synchLevel -> type.addMapLayers(createAnyAgeSynchLevelFilter(synchLevel, "Map Layers", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(con, "Icons", synchLevels);
        synchLevels.forEach(synchLevel -> type.addIcons(createAnyAgeSynchLevelFilter(synchLevel, "Icons", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(con, "ColdStates", synchLevels);
        synchLevels.forEach(synchLevel -> type.addColdStates(createAnyAgeSynchLevelFilter(synchLevel, "Cold States", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(con, "ModuleInstanceDatasets", synchLevels);
        synchLevels.forEach(synchLevel -> type.addModuleDataSets(createAnyAgeSynchLevelFilter(synchLevel, "ModuleDataSets", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(con, "TimeSeries", synchLevels);
        synchLevels.forEach(synchLevel -> type.addContinuousTimeSeries(createMaxAgeSynchLevelRequiredFilter(synchLevel, "Time Series", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(con, "WarmStates", synchLevels);
        synchLevels.forEach(synchLevel -> type.addWarmStates(createMaxAgeFilter(synchLevel, "Warm States", synchLevels.size())));

        synchLevels.clear();
        collectSynchLevels(con, "LogEntries", synchLevels);
        synchLevels.forEach(synchLevel -> type.addLogEntries(createMaxAgeFilter(synchLevel, "Log Entries", synchLevels.size())));

        // Threshold events always get one fixed filter without a synch level, whatever the
        // database contains.
        final MaxAgeNoSynchLevelChannelFilterComplexType eventFilter = new MaxAgeNoSynchLevelChannelFilterComplexType();
        eventFilter.setMaxAge(1000);
        eventFilter.setUnit("year");
        eventFilter.setName("Threshold events");
        eventFilter.setEnabled(true);
        type.addThresholdEvents(eventFilter);
        return type;
    }

    /**
     * With a single level the synch level is left unset, which toTimeSeriesFilter later reads as
     * no level; with two or more levels each filter stores its own level. Max age is fixed at 1000
     * years.
     */
    private static MaxAgeSynchLevelRequiredChannelFilterComplexType createMaxAgeSynchLevelRequiredFilter(final int synchLevel, final String type, final int synchLevelCount) {
        final MaxAgeSynchLevelRequiredChannelFilterComplexType filter = new MaxAgeSynchLevelRequiredChannelFilterComplexType();
        filter.setEnabled(true);
        filter.setName(getName(synchLevel, type, synchLevelCount));
        if (synchLevelCount > 1)
            filter.setSynchLevel(synchLevel);
        filter.setMaxAge(1000);
        filter.setUnit("year");
        return filter;
    }

    /**
     * A level of -1 always yields the bare type. For time series, the StandardSynchLevel name is
     * used when one matches; for log entries, levels 5, 0 and 1 map to manual, MC and FSS, even
     * when only one level exists. Otherwise a single level gives the bare type and several levels
     * give the text from convertSynchLevel. Examples: getName(11, "Icons", 2) gives "Active
     * Icons", getName(3, "Log Entries", 2) gives "Log Entries for synch level 3", and getName(3,
     * "Icons", 1) gives "Icons".
     */
    public static String getName(final int synchLevel, final String type, final int synchLevelCount) {
        if (synchLevel == -1) {
            return type;
        }
        // handle special names for requested table.
        if (type.equals("Time Series")
                || type.equals("TimeSeries")) {
            // The name uses the toString of the matched StandardSynchLevel; when getByIntId
            // returns null, the id falls through to the default naming.
            final StandardSynchLevel synchLvl = StandardSynchLevel.getByIntId(synchLevel);
            if (synchLvl != null) {
                return type + " " + synchLvl;
            }
        }
        if (type.equals("Log Entries")
                || type.equals("LogEntries")) {

            if (synchLevel == 5) {
                return type + " " + "manual";
            } else if (synchLevel == 0) {
                return type + " " + "MC";
            } else if (synchLevel == 1) {
                return type + " " + "FSS";
            }
        }

        // continue with default coding
        if (synchLevelCount == 1)
            return type;
        return convertSynchLevel(type, synchLevel);
    }

    private static MaxAgeChannelFilterComplexType createMaxAgeFilter(final int synchLevel, final String type, final int synchLevelCount) {
        final MaxAgeChannelFilterComplexType filter = new MaxAgeChannelFilterComplexType();
        filter.setEnabled(true);
        filter.setName(getName(synchLevel, type, synchLevelCount));
        if (synchLevelCount > 1)
            filter.setSynchLevel(synchLevel);
        filter.setMaxAge(1000);
        filter.setUnit("year");
        return filter;
    }

    private static AnyAgeChannelFilterComplexType createAnyAgeSynchLevelFilter(final int synchLevel, final String type, final int synchLevelCount) {
        final AnyAgeChannelFilterComplexType filter = new AnyAgeChannelFilterComplexType();
        filter.setEnabled(true);
        filter.setName(getName(synchLevel, type, synchLevelCount));
        if (synchLevelCount > 1)
            filter.setSynchLevel(synchLevel);
        return filter;
    }

    private static void collectSynchLevels(final ExtendedDataSource con, final String tableName, final IntSet synchLevels) throws SQLException {
        if (!con.tableExists(tableName)) return;

        con.executeQuery("SELECT DISTINCT synchLevel FROM " + tableName, (ExtendedResultSet rs) -> rs.forEach(() ->
                synchLevels.add(rs.getInt("synchLevel"))));

        // A -1 anywhere collapses the whole set to just {-1}, so the caller builds a single filter
        // with the bare type name and, because the count is 1, no synch level. Example: levels {0,
        // 11, -1} become {-1}, and ReportTemplates gets one filter named "Report Templates".
        if (synchLevels.contains(-1)) {
            log.error("Illegal synch level -1 detected in {}", tableName);
            synchLevels.clear();
            synchLevels.add(-1);
        }
    }

    /**
     * Only 0 and 11 have word names; any other level gives a numbered name, for example 4 with
     * "Icons" gives "Icons for synch level 4".
     */
    private static String convertSynchLevel(final String tabelName, final int synchLevel) {
        if (synchLevel == 0) {
            return "Inactive " + tabelName;
        }
        if (synchLevel == 11) {
            return "Active " + tabelName;
        }

        // all other case we generate the synch level number
        return tabelName + " for synch level " + synchLevel;
    }

}

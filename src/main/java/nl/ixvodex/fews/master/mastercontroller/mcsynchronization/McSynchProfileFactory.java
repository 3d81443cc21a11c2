/*
 * Builds an McSynchronizer for one remote MC from configuration. The constructor resolves the
 * synch profile, either a built-in default or one found by id in the synch configuration, and
 * throws if a named profile is absent. It also notes whether the remote URL goes through an https
 * proxy. build passes createProfilesForTable as the per-table callback of a SynchProfile; that
 * callback combines skipTable, getFlags and getSynchLevels into ChannelFilters. build then opens
 * the remote data source, adds it to the shared dataSources builder and validates it. A validation
 * failure is only logged, and the synchronizer is still returned.
 */
package nl.ixvodex.fews.master.mastercontroller.mcsynchronization;

import java.sql.SQLException;
import java.util.List;

import nl.ixvodex.fews.castor.DatabaseServerComplexType;
import nl.ixvodex.fews.castor.MCSynchProfileComplexType;
import nl.ixvodex.fews.castor.MCSynchProfileComplexTypeSequence;
import nl.ixvodex.fews.castor.MCSynchProfilesComplexType;
import nl.ixvodex.fews.castor.RemoteMCComplexType;
import nl.ixvodex.fews.castor.SynchComplexType;
import nl.ixvodex.fews.common.mc.config.McConfig;
import nl.ixvodex.fews.common.mc.config.McConfigUtils;
import nl.ixvodex.fews.common.sql.ChannelFilter;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.SynchProfile;
import nl.ixvodex.fews.common.sql.UpsertExecutor;
import nl.ixvodex.fews.common.tables.LocalMcIdTable;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.master.config.McSynchProfile;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.util.IntSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class McSynchProfileFactory {
    private static final Logger log = LogManager.getLogger();

    /**
     * Used for tables without synch levels; it yields a single channel at level -1.
     */
    private static final int[] SYNCHLEVEL_NONE = { -1 };
    /**
     * The single synch level given to the three modifier tables.
     */
    private static final int[] SYNCHLEVEL_MODIFIER = { 5 };


    private final ArrayBuilder<ExtendedDataSource> dataSources;
    private final McConfig mcConfig;
    private final RemoteMCComplexType remoteMCComplexType;
    private final UpsertExecutor upsertExecutor;
    private final RowIdSet deletedRows;
    private final boolean remoteHttpsProxy;
    private final long dstGlobalRowIdRegenerationTime;
    private final IntSet databaseIntIds;
    private final MCSynchProfileComplexType mcSynchProfileComplexType;

    public McSynchProfileFactory(McConfig mcConfig, ArrayBuilder<ExtendedDataSource> dataSources,
            final SynchComplexType synchComplexType, RemoteMCComplexType remoteMCComplexType, UpsertExecutor upsertExecutor, RowIdSet deletedRows,
            IntSet databaseIntIds, long dstGlobalRowIdRegenerationTime) {
        this.mcConfig = mcConfig;
        this.dataSources = dataSources;
        this.remoteMCComplexType = remoteMCComplexType;
        this.upsertExecutor = upsertExecutor;
        this.deletedRows = deletedRows;
        DatabaseServerComplexType databaseServer = remoteMCComplexType.getDatabaseServer();
        // A remote MC without a database server never counts as an https proxy.
        remoteHttpsProxy = databaseServer != null && (
                databaseServer.getUrl().startsWith("jdbc:vjdbc:servlet:https://") ||
                        databaseServer.getUrl().startsWith("https://"));
        this.databaseIntIds = databaseIntIds;
        this.dstGlobalRowIdRegenerationTime = dstGlobalRowIdRegenerationTime;
        MCSynchProfileComplexType synchProfileComplexType = null;
        // Throws IllegalStateException for an unknown profile id, so construction fails instead of
        // leaving the profile null.
        synchProfileComplexType = getMCSynchProfileComplexType(synchComplexType, remoteMCComplexType.getSynchProfileId());
        mcSynchProfileComplexType = synchProfileComplexType;
    }

    private static MCSynchProfileComplexType getMCSynchProfileComplexType(
            final SynchComplexType synchComplexType, final String synchProfileId) {
        // A null id and "*default" both get a fresh profile that includes config, log entries,
        // reports, time series, warm states and threshold events, with time series synch levels 0,
        // 2, 5, 8 and 30.
        if (synchProfileId == null || "*default".equals(synchProfileId)) {
            // default every thing
            MCSynchProfileComplexType mcSynchProfileComplexType = new MCSynchProfileComplexType();
            MCSynchProfileComplexTypeSequence mcSynchProfileComplexTypeSequence = new MCSynchProfileComplexTypeSequence();
            mcSynchProfileComplexType.setMCSynchProfileComplexTypeSequence(mcSynchProfileComplexTypeSequence);
            mcSynchProfileComplexTypeSequence.setIncludeConfig(true);
            mcSynchProfileComplexTypeSequence.setIncludeLogEntries(true);
            mcSynchProfileComplexTypeSequence.setIncludeReports(true);
            mcSynchProfileComplexTypeSequence.setIncludeTimeSeries(true);
            mcSynchProfileComplexTypeSequence.setIncludeWarmStates(true);
            mcSynchProfileComplexTypeSequence.setIncludeThresholdEvents(true);
            mcSynchProfileComplexType.setId("*default");
            mcSynchProfileComplexTypeSequence.addTimeSeriesSynchLevel(0);
            mcSynchProfileComplexTypeSequence.addTimeSeriesSynchLevel(2);
            mcSynchProfileComplexTypeSequence.addTimeSeriesSynchLevel(5);
            mcSynchProfileComplexTypeSequence.addTimeSeriesSynchLevel(8);
            mcSynchProfileComplexTypeSequence.addTimeSeriesSynchLevel(30);
            return mcSynchProfileComplexType;
        } else {
            // The lookup is case-sensitive and returns the first profile with a matching id. It
            // throws when no profiles are configured and when none match.
            final MCSynchProfilesComplexType mcSynchProfilesComplexType = synchComplexType.getSynchProfiles();
            if (mcSynchProfilesComplexType != null) {
                for (MCSynchProfileComplexType mcSynchProfileComplexType : mcSynchProfilesComplexType.getSynchProfile()) {
                    if (synchProfileId.equals(mcSynchProfileComplexType.getId())) {
                        return mcSynchProfileComplexType;
                    }
                }
            }
            throw new IllegalStateException("Missing synchProfile " + synchProfileId);
        }
    }

    /**
     * Runs its checks in order: connection, databaseIntId range, match with the configured id,
     * uniqueness, GlobalRowIdRegenerationTime, then the mcId. The first failure throws. The id is
     * added to databaseIntIds before the later checks, so a database that fails afterwards still
     * keeps its id in the set.
     */
    private void validateDataSource(final ExtendedDataSource dataSource) throws SQLException {
        log.info("Checking if database has been initialized using the DatabaseInitialization tool");
        dataSource.testConnection();
        final int srcDatabaseIntId;
        srcDatabaseIntId = FewsSqlUtils.getDatabaseIntId(dataSource);


        // Accepts ids 0 to 96 inclusive; for example, 97 or -1 is rejected.
        if (srcDatabaseIntId < 0 || srcDatabaseIntId >= 97) {
            throw new IllegalStateException(String.format(
                    "Invalid databaseIntId: expected srcDatabaseIntId < 0 || srcDatabaseIntId >= 97, was %d",
                    srcDatabaseIntId));
        }
        // The id check only applies when the remote MC config states a databaseIntId.
        if (remoteMCComplexType.hasDatabaseIntId()) {
            final int expectedDatabaseIntId = remoteMCComplexType.getDatabaseIntId();
            if (expectedDatabaseIntId != srcDatabaseIntId) {
                throw new IllegalStateException(String.format(
                        "Config.Error Unexpected databaseIntId: expected %d, was %d",
                        expectedDatabaseIntId, srcDatabaseIntId));
            }
        }
        // Relies on add reporting false for an id already collected. Two remote databases with the
        // same id therefore cannot both be validated through the same set.
        if (!databaseIntIds.add(srcDatabaseIntId)) {
            throw new IllegalStateException(
                    "Config.Error Cannot synchronize between database with the same databaseIntId");

        }

        long srcDatabaseIntIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource);
        // 0 means the time was never set; a non-zero value must equal the destination's time
        // exactly.
        if (srcDatabaseIntIdRegenerationTime == 0) {
            throw new IllegalStateException("Config.Error GlobalRowIdRegenerationTime time hasn't been set in the DatabaseSchemaInfo table, first run the DatabaseInitialization tool!");
        }
        if (srcDatabaseIntIdRegenerationTime != dstGlobalRowIdRegenerationTime) {
            throw new IllegalStateException("Config.Error Different GlobalRowIdRegenerationTimes were found in the DatabaseSchemaInfo table, first run the DatabaseInitialization tool!");
        }
        final String expectedMcId = remoteMCComplexType.getId();
        final String srcMcId = new LocalMcIdTable(dataSource).getMcId();
        // The mcId stored in the remote database must exist. It only has to match when the config
        // gives an id.
        if (srcMcId == null) {
            throw new IllegalStateException("Config.Error Missing mcId in LocalMcId table, please check the database initialization");
        }
        if (expectedMcId != null && !expectedMcId.equals(srcMcId)) {
            throw new IllegalStateException(String.format("Config.Error Unexpected mcId: expected %s , was %s", expectedMcId, srcMcId));
        }
        log.info(String.format("Validation %s remote MC %s successful", mcConfig.getMcId(), srcMcId));
    }

    // flags for FEWS Synch
    private static int getFlags(String tableName) {
        // Each category sets its own bit, so the results combine: a config table that is also high
        // priority gives 1 | 0x20 = 0x21, and ConfigRevisionSets adds 8 to its other bits.
        int flags = 0;
        if ("ConfigRevisionSets".equals(tableName))
            flags |= 8;
        if (FewsSqlUtils.isInterruptibleSynchTable(tableName))
            flags |= 0x10;
        if (FewsSqlUtils.isConfigTable(tableName))
            flags |= 1;
        if (FewsSqlUtils.isHighPrioritySynchTable(tableName))
            flags |= 0x20;
        if (FewsSqlUtils.isSmallSynchTable(tableName))
            flags |= 0x40;
        if (FewsSqlUtils.isStatusSynchTable(tableName))
            flags |= 0x80;
        return flags;
    }

    /**
     * The order of checks matters. AccessKeyHashes is always dropped behind an https proxy. A
     * statusOnly profile keeps only status tables and ignores every include flag. A profile
     * without a sequence keeps everything. Otherwise each false include flag drops its tables.
     * Plain table names are compared case-insensitively.
     */
    private boolean skipTable(String tableName) {
        if (remoteHttpsProxy && tableName.equalsIgnoreCase("AccessKeyHashes")) {

            return true;
        }
        if (mcSynchProfileComplexType.getStatusOnly() != null) {
            return !FewsSqlUtils.isStatusSynchTable(tableName);
        }
        MCSynchProfileComplexTypeSequence mcSynchProfileComplexTypeSequence = mcSynchProfileComplexType.getMCSynchProfileComplexTypeSequence();
        if (mcSynchProfileComplexTypeSequence == null) {
            return false;
        }
        if (!mcSynchProfileComplexTypeSequence.getIncludeConfig() && FewsSqlUtils.isConfigTable(tableName)) {
            return true;
        }
        if (!mcSynchProfileComplexTypeSequence.getIncludeLogEntries() && tableName.equalsIgnoreCase("LogEntries")) {
            return true;
        }
        if (!mcSynchProfileComplexTypeSequence.getIncludeReports() && tableName.equalsIgnoreCase("Reports")) {
            return true;
        }
        if (!mcSynchProfileComplexTypeSequence.getIncludeThresholdEvents() && tableName.equalsIgnoreCase("ThresholdEvents")) {
            return true;
        }
        if (!mcSynchProfileComplexTypeSequence.getIncludeTimeSeries() && tableName.equalsIgnoreCase("TimeSeries")) {
            return true;
        }
        if (!mcSynchProfileComplexTypeSequence.getIncludeWarmStates() && tableName.equalsIgnoreCase("WarmStates")) {
            return true;
        }
        if (!mcSynchProfileComplexTypeSequence.getIncludeUsers() && McSynchProfile.isUserManagementTableName(tableName)) {
            return true;
        }
        return false;
    }

    /**
     * The returned SYNCHLEVEL_ constants are shared static arrays, so callers must not modify
     * them. For TimeSeries, each configured level is checked before any is used, so one bad level
     * rejects the whole table.
     */
    private int[] getSynchLevels(String tableName) {
        if (tableName.equalsIgnoreCase("Modifiers")
                || tableName.equalsIgnoreCase("AttributeModifiers")
                || tableName.equalsIgnoreCase("ModuleParameterModifiers")
        )
            return SYNCHLEVEL_MODIFIER;
        else if (tableName.equalsIgnoreCase("TimeSeries")) {
            int[] synchLevels = mcSynchProfileComplexType.getMCSynchProfileComplexTypeSequence().getTimeSeriesSynchLevel();
            for (int synchLevel : synchLevels) {
                if (synchLevel == 99) {
                    throw new IllegalStateException("Config.Error Cannot synchronize synchLevel 99");
                }
                if (synchLevel < 0) {
                    throw new IllegalStateException("Config.Error Cannot synchronize synchLevel < 0");
                }
            }
            return synchLevels;
        } else
            return SYNCHLEVEL_NONE;
    }

    /**
     * Adds one ChannelFilter per synch level. Each id is the list size at insertion, so ids stay
     * consecutive across all tables of the profile. The default profile turns TimeSeries into
     * TimeSeries_0, TimeSeries_2, TimeSeries_5, TimeSeries_8 and TimeSeries_30. A table with a
     * single level keeps its bare name.
     */
    private void createProfilesForTable(String tableName, List<ChannelFilter> channelFilters) throws Exception {
        // A skipped table adds no filters at all.
        if (skipTable(tableName)) {
            return;
        }
        int flags = getFlags(tableName);
        int[] synchLevels = getSynchLevels(tableName);
        int primaryColumnIndex = -1;
        int secondaryColumnIndex = -1;
        // Versioned config tables use column 9 as the primary column; all other tables keep -1.
        if (FewsSqlUtils.isVersionedConfigTable(tableName)) {
            primaryColumnIndex = 9;
        }
        for (int synchLevel : synchLevels) {
            String channelFilterName = synchLevels.length > 1 ? (tableName + '_' + synchLevel) : tableName;
            channelFilters.add(new ChannelFilter(channelFilters.size(), channelFilterName, true, tableName,
                            Long.MAX_VALUE, synchLevel, primaryColumnIndex, secondaryColumnIndex, flags));
        }
    }

    /**
     * Returns null when the remote MC has no database server or when the built SynchProfile is
     * empty. In those cases no data source is created.
     */
    public McSynchronizer build() throws Exception {
        final DatabaseServerComplexType databaseServer = remoteMCComplexType.getDatabaseServer();
        if (databaseServer == null) {
            return null;
        }
        if (mcSynchProfileComplexType == null) {
            return null;
        }
        final String remoteMCId = remoteMCComplexType.getId();
        String name = "McSynch_" + remoteMCId;
        SynchProfile mcSynchProfile = new SynchProfile(remoteMCId, name, false,
                (tableName, channelFilters) -> createProfilesForTable(tableName, channelFilters));
        if (mcSynchProfile.isEmpty()) {
            return null;
        }
        final String encryptedPassword = databaseServer.getEncryptedPassword();
        // Start time for the connect duration reported in both log messages below.
        long time0 = System.nanoTime();

        // The password is decrypted only when an encrypted one is configured; otherwise null is
        // passed. The pool name joins the local mcId with "McSynch_<remoteId>".
        ExtendedDataSource remoteDataSource = McConfigUtils.createDataSource(
                databaseServer.getUrl(),
                databaseServer.getUser(),
                encryptedPassword != null ? EncryptionUtils.decrypt(encryptedPassword,
                        "ENCRYPTION_KEY_PLACEHOLDER") : null,
                mcConfig.getMcId() + name,
                4,
                mcConfig.getQueryMinimalExecutionMillis());
        // Added before validation, so the shared builder holds the source even when validation
        // fails.
        dataSources.add(remoteDataSource);
        // Validation errors are caught and logged. The returned synchronizer then works with a
        // source that failed its checks.
        try {
            validateDataSource(remoteDataSource);
            log.info("Connected to remote mc " + remoteDataSource + " in " + DateUtils.formatDurationNanos(time0));
        } catch (Exception e) {
            log.error("Could not connect to remote mc %sMcSynch_%s in %s due to %s, " +
                            "synchronisation stalled because database missing or misconfigured",
                    mcConfig.getMcId(), remoteMCId, DateUtils.formatDurationNanos(time0), e.getMessage());
        }
        return new McSynchronizer(remoteDataSource, mcConfig.getMcId(), remoteMCId, mcSynchProfile,
                upsertExecutor, deletedRows);
    }

}

/*
 * Sorts a database server's current connections into MC, AI, OC, FSS, web service and other
 * groups, and checks whether enough server capacity remains for OC clients. The constructor does
 * every count and derived budget once, from the connection snapshot and from FSS tables read
 * through the data source. validateConnections only reads these stored values: it logs a summary
 * and throws an IOException when the OC budget or the free capacity falls short. The getters
 * expose the same stored counts.
 */
package nl.ixvodex.fews.common.sql;

import java.io.IOException;

import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ServerConnectionInfo;
import nl.ixvodex.sql.ServerConnectionInfos;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Counts the database server connections per kind of application and checks whether enough are left for operator clients.
 * 4 connections are reserved per FSS,
 * MAX_NUMBER_OF_AI_CONNECTIONS for AI
 * and MAX_NUMBER_OF_OTHER_CONNECTIONS for other applications such as log4j, mc database appender....
 * <p/>
 */
public final class ServerConnectionsValidator {
    private static final Logger log = LogManager.getLogger();

    /**
     * Fixed reserves subtracted from the server maximum when the OC budget is derived; they are
     * not used to check the connections counted under them.
     */
    public static final int MAX_NUMBER_OF_AI_CONNECTIONS = 11;
    public static final int MAX_NUMBER_OF_OTHER_CONNECTIONS = 100;

    private final ServerConnectionInfos serverConnectionInfos;
    private final int ocConnectionCount;
    private final int freeConnectionCount;
    private final String[] ocUserNames;
    /**
     * Built like ocUserNames but with 8 passed to getOsUserNames instead of the data source's
     * connection count.
     */
    private final String[] doubleConnectedOcUserNames;
    /**
     * Four connections reserved per forecasting shell found in the FssStatus table; zero when that
     * lookup fails.
     */
    private final int maxForecastingShellConnectionCount;
    /**
     * Never negative: clamped to 0 so that validateConnections can treat 0 as "no OC fits at all".
     */
    private final int maxOcConnectionCount;
    private final int mcConnectionCount;
    private final int webServiceConnectionCount;
    private final int fssConnectionCount;
    private final int aiConnectionCount;
    /**
     * Whatever remains after the named groups are subtracted from the total, so it shifts if the
     * group filters overlap or miss a name.
     */
    private final int otherConnectionCount;

    public ServerConnectionsValidator(final ExtendedDataSource dataSource, final ServerConnectionInfos serverConnectionInfos) {
        this.serverConnectionInfos = serverConnectionInfos;
        // Example: 5 forecasting shells reserve 5 * 4 = 20 connections.
        this.maxForecastingShellConnectionCount = determineForecastingShellCount(dataSource) * 4;
        final ServerConnectionInfos ocInfos = this.serverConnectionInfos.forApplication("Operator Client", "proxy");
        this.ocConnectionCount = ocInfos.size();
        this.freeConnectionCount = serverConnectionInfos.getMaxConnectionCount() - serverConnectionInfos.size();
        // Only OC connections on this data source's catalog are used for the user-name lists; the
        // OC count above covers all catalogs.
        final ServerConnectionInfos ocCatalogInfos = ocInfos.forCatalog(FewsSqlUtils.tryGetCatalog(dataSource));
        this.ocUserNames = ocCatalogInfos.getOsUserNames(dataSource.getConnectionCount());
        this.doubleConnectedOcUserNames = ocCatalogInfos.getOsUserNames(8);

        this.mcConnectionCount = serverConnectionInfos.where(ServerConnectionsValidator::isMcConnection).size();
        this.webServiceConnectionCount = this.serverConnectionInfos.forApplication("Delft-FEWS Web Services").size();
        this.fssConnectionCount = serverConnectionInfos.forApplication("Forecasting Shell").size() +
                serverConnectionInfos.forApplication("FSS Wake-up monitor").size();
        // A null application name counts as empty text, so it never matches the "AI" prefix.
        this.aiConnectionCount = serverConnectionInfos.where(c -> TextUtils.defaultIfNull(c.getApplicationName(), "").startsWith("AI")).size();
        // Example: max 500, FSS reserve 20, 10 MC and 3 web service connections give 500 - 20 - 10
        // - 3 - 100 - 11 = 356 OC connections.
        this.maxOcConnectionCount = Math.max(0, serverConnectionInfos.getMaxConnectionCount() - maxForecastingShellConnectionCount -
                mcConnectionCount - webServiceConnectionCount - MAX_NUMBER_OF_OTHER_CONNECTIONS -
                MAX_NUMBER_OF_AI_CONNECTIONS);
        this.otherConnectionCount = this.serverConnectionInfos.size() - ocInfos.size() - webServiceConnectionCount -
                mcConnectionCount - fssConnectionCount - aiConnectionCount;
    }

    public void validateConnections() throws Exception {
        final int maxServerConnectionCount = serverConnectionInfos.getMaxConnectionCount();
        StringJoiner joiner = StringJoiner.newSkipMissing("\n");
        // MC and web service have no reserved maximum, so their current count is shown as the
        // maximum.
        joiner.format("MC database connections (n/max) : %d/%d", mcConnectionCount, mcConnectionCount);
        joiner.format("AI  database connections  (n/max): %d/%d", aiConnectionCount, MAX_NUMBER_OF_AI_CONNECTIONS);
        joiner.format("OC database connections,  (n/max): %d/%d", ocConnectionCount, maxOcConnectionCount);
        joiner.format("FSS database connections (n/max) : %d/%d", fssConnectionCount, maxForecastingShellConnectionCount);
        joiner.format("Web Service database connections (n/max): %d/%d", webServiceConnectionCount, webServiceConnectionCount);
        joiner.format("Other database connections (n/max): %d/%d", otherConnectionCount, MAX_NUMBER_OF_OTHER_CONNECTIONS);
        joiner.format("Total number of database connections (n/max) : %d/%d", serverConnectionInfos.size(), maxServerConnectionCount);
        log.info("Database connections, OC and FSS are using  4 connections per instance :%n%s", joiner);

        // A zero budget skips the user lists and goes straight to the else branch.
        if (maxOcConnectionCount != 0) {
            if (ocUserNames.length > 0) log.info("Users connected: %s",
                    TextUtils.stripAccents(TextUtils.join(ocUserNames, ';')));
            if (doubleConnectedOcUserNames.length > 0)
                log.info("Users connected twice: %s",TextUtils.stripAccents( TextUtils.join(doubleConnectedOcUserNames, ';')));

            // Tested before the OC budget, so a server that is nearly full fails here even when OC
            // use is within budget. Example: max 500 with 495 in use leaves 5 free, and 5 < 10
            // throws.
            if (freeConnectionCount < 10)
                throw new IOException(String.format("Maximum number of database server connections %d (almost) reached",
                        maxServerConnectionCount));

            // Subtracting 4 lets OC use go one instance's worth of connections past the budget
            // before failing. With a budget of 356, 360 OC connections pass and 361 throw; the
            // message then reports 356 / 4 + 1 = 90 OC instances.
            if ((ocConnectionCount - 4) > maxOcConnectionCount) {
                throw new IOException(String.format(
                        "The maximum number of database connections configured in the database server is reached." +
                                " There are insufficient free database connections to allow %d OC-s." +
                                " Please contact your system administrator to increase the number of database connections." +
                                " For more information the Delft-FEWS WIKI: https://publicwiki.deltares.nl/x/r4OcCw",
                        maxOcConnectionCount / 4 + 1));
            }
        } else {
            throw new IOException(String.format("Maximum number of connections %d configured in database server is insufficient to allow any OC. see https://publicwiki.deltares.nl/x/r4OcCw",
                    maxServerConnectionCount));
        }
    }

    /**
     * Decides which connections count as MC by application name; a name without a match falls
     * through to the final prefix test.
     */
    private static boolean isMcConnection(final ServerConnectionInfo c) {
        final String name = c.getApplicationName();
        if (name == null) return false;

        // Checked first so that an application name starting with "AI:" and ending in "MC" is left
        // for the AI group and not counted as MC too.
        if (name.startsWith("AI:"))
            return false;
        if (name.endsWith("MC"))
            return true;
        if (name.startsWith("McRollingBarrel"))
            return true;
        if (name.startsWith("MCLogAppender"))
            return true;
        if (name.startsWith("LogEventProcessor"))
            return true;
        if (name.startsWith("LogCollector"))
            return true;
        if (name.startsWith("SystemHealthChecker"))
            return true;
        if (name.startsWith("SystemAlerter"))
            return true;
        return name.startsWith("TaskRunDispatcher");
    }

    /**
     * Counts the forecasting shells of the local MC by chaining lookups: MC id, then MC
     * descriptor, then FSS groups, then shell descriptors, then status rows. Returns 0 on every
     * failure path, which removes the FSS reserve from the OC budget calculation.
     */
    private static int determineForecastingShellCount(final ExtendedDataSource dataSource) {
        assert !dataSource.isEmbedded();
        try {
            // With no FssStatus table there are no shells to count, so the FSS reserve becomes 0.
            if (!dataSource.tableExists("FssStatus")) return 0;
            String mcId = FewsSqlUtils.getMcId(dataSource);
            MasterControllersTable masterControllersTable = new MasterControllersTable(dataSource);
            McDescriptor mcDescriptor = masterControllersTable.get(mcId);
            if (mcDescriptor == null) {
                // Per the log message, the id "unknown" marks an empty LocalMcId table, as opposed
                // to an id with no matching MC row.
                if (mcId.equals("unknown")) {
                    log.error("MC is not installed properly. LocalMcId table is empty");
                } else
                    log.error("MC is not installed properly. LocalMcId table is referencing a non existing MC id %s", mcId);
                return 0;
            }

            FssGroups fssGroups = new FssGroupsTable(dataSource).getFssGroups(mcDescriptor);
            FssDescriptors fssDescriptors = new ForecastingShellsTable(dataSource).read(fssGroups);
            // The largest year span in milliseconds is passed as the age bound, which widens the
            // query to nearly all status rows instead of recent ones.
            return new FssStatusTable(dataSource).getAll(fssDescriptors, TimeUnit.YEAR.getMaximumMillis(), true).size();
        } catch (Exception e) {
            log.error("Failed to query the number forecasting shells %s", e);
            return 0;
        }
    }

    /**
     * Total across every group, the same total the "other" count is derived from.
     */
    public int getConnectionCount() {
        return serverConnectionInfos.size();
    }
    public int getMaxConnectionCount() {
        return serverConnectionInfos.getMaxConnectionCount();
    }
    public int getOcConnectionCount() {
        return ocConnectionCount;
    }
    public int getMaxOcConnectionCount() {
        return maxOcConnectionCount;
    }
    public int getMaxForecastingShellConnectionCount() {
        return maxForecastingShellConnectionCount;
    }
    public int getFssConnectionCount(){
        return fssConnectionCount;
    }
    public int getAiConnectionCount(){
        return aiConnectionCount;
    }
    public int getWebServiceConnectionCount(){
        return webServiceConnectionCount;
    }
    public int getMcConnectionCount(){
        return mcConnectionCount;
    }
    public int getOtherConnectionCount(){
        return otherConnectionCount;
    }
}

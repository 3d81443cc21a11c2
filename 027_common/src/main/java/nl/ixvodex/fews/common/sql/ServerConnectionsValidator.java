/*
 * Sorts the database server's current connections by application name into MC, AI, Operator
 * Client, Forecasting Shell, Web Service and other groups, and works out how many Operator Client
 * connections the server can still take. The constructor does all the counting once, including a
 * database lookup of the forecasting shell count, so every count is a snapshot taken at
 * construction. validateConnections only logs that snapshot and throws IOException when a limit is
 * not met. The getters return the same stored values.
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

public final class ServerConnectionsValidator {
    private static final Logger log = LogManager.getLogger();
    /**
     * Fixed budgets subtracted from the server maximum when maxOcConnectionCount is derived; they
     * are also shown as the maxima for the AI and other groups.
     */
    public static final int MAX_NUMBER_OF_AI_CONNECTIONS = 11;
    public static final int MAX_NUMBER_OF_OTHER_CONNECTIONS = 100;

    private final ServerConnectionInfos serverConnectionInfos;
    private final int ocConnectionCount;
    private final int freeConnectionCount;
    private final String[] ocUserNames;
    private final String[] doubleConnectedOcUserNames;
    private final int maxForecastingShellConnectionCount;
    private final int maxOcConnectionCount;
    private final int mcConnectionCount;
    private final int webServiceConnectionCount;
    private final int fssConnectionCount;
    private final int aiConnectionCount;
    private final int otherConnectionCount;

    public ServerConnectionsValidator(final ExtendedDataSource dataSource, final ServerConnectionInfos infos) {
        serverConnectionInfos = infos;
        // Reserves four connections for each forecasting shell status row that is found; it is 0
        // when the lookup fails or no FssStatus table exists.
        maxForecastingShellConnectionCount = determineForecastingShellCount(dataSource) * 4;
        final ServerConnectionInfos ocInfos = serverConnectionInfos.forApplication("Operator Client", "proxy");
        ocConnectionCount = ocInfos.size();
        // Taken from the server-wide infos, not from this data source, so connections from every
        // catalog count against the server maximum.
        freeConnectionCount = infos.getMaxConnectionCount() - infos.size();
        final ServerConnectionInfos catalogOcInfos = ocInfos.forCatalog(FewsSqlUtils.tryGetCatalog(dataSource));
        ocUserNames = catalogOcInfos.getOsUserNames(dataSource.getConnectionCount());
        doubleConnectedOcUserNames = catalogOcInfos.getOsUserNames(8);
        // Matched by isMcConnection, so application names starting with "AI:" are never counted
        // here.
        mcConnectionCount = infos.where(ServerConnectionsValidator::isMcConnection).size();
        webServiceConnectionCount = serverConnectionInfos.forApplication("Delft-FEWS Web Services").size();
        fssConnectionCount =  infos.forApplication("Forecasting Shell").size() + infos.forApplication("FSS Wake-up monitor").size();
        // A null application name is read as "" and so never counts as AI; the prefix "AI" matches
        // with or without a following colon.
        aiConnectionCount = infos.where(i -> TextUtils.defaultIfNull(i.getApplicationName(), "").startsWith("AI")).size();
        // Clamped at 0, which validateConnections rejects. Example: server maximum 500, 10 shells
        // giving 40, 20 MC and 5 web service connections gives 500-40-20-5-100-11 = 324.
        maxOcConnectionCount = Math.max(0, infos.getMaxConnectionCount() - maxForecastingShellConnectionCount - mcConnectionCount - webServiceConnectionCount - MAX_NUMBER_OF_OTHER_CONNECTIONS - MAX_NUMBER_OF_AI_CONNECTIONS);
        // Whatever the named groups leave of the total. Operator Client connections are subtracted
        // using the unfiltered ocInfos, not the catalog subset.
        otherConnectionCount = serverConnectionInfos.size() - ocInfos.size() - webServiceConnectionCount - mcConnectionCount - fssConnectionCount - aiConnectionCount;
    }

    /**
     * Logs the full breakdown before any check, so the counts are in the log even when a check
     * then throws. The checks run in this order: no room for any OC, fewer than 10 free
     * connections, OC count over the limit.
     */
    public void validateConnections() throws Exception {
        final int maxConnectionCount = serverConnectionInfos.getMaxConnectionCount();
        final StringJoiner msg = StringJoiner.newSkipMissing("\n");
        msg.format("MC database connections (n/max) : %d/%d", mcConnectionCount, mcConnectionCount);
        msg.format("AI  database connections  (n/max): %d/%d", aiConnectionCount, MAX_NUMBER_OF_AI_CONNECTIONS);
        msg.format("OC database connections,  (n/max): %d/%d", ocConnectionCount, maxOcConnectionCount);
        msg.format("FSS database connections (n/max) : %d/%d", fssConnectionCount, maxForecastingShellConnectionCount);
        msg.format("Web Service database connections (n/max): %d/%d", webServiceConnectionCount, webServiceConnectionCount);
        msg.format("Other database connections (n/max): %d/%d", otherConnectionCount,  MAX_NUMBER_OF_OTHER_CONNECTIONS);
        msg.format("Total number of database connections (n/max) : %d/%d", serverConnectionInfos.size(), maxConnectionCount);
        log.info("Database connections, OC and FSS are using  4 connections per instance :%n%s", msg);
        // A zero here comes from the Math.max clamp in the constructor, meaning the reserved
        // budgets already use up the server maximum.
        if (maxOcConnectionCount == 0) {
            throw new IOException(String.format("Maximum number of connections %d configured in database server is insufficient to allow any OC. see https://wiki.example/x/r4OcCw", maxConnectionCount));
        }
        if (ocUserNames.length > 0) {
            log.info("Users connected: %s", TextUtils.stripAccents(TextUtils.join(ocUserNames, ';')));
        }
        if (doubleConnectedOcUserNames.length > 0) {
            log.info("Users connected twice: %s", TextUtils.stripAccents(TextUtils.join(doubleConnectedOcUserNames, ';')));
        }

        // Free connections are the server maximum minus all current connections. For example, 500
        // - 491 = 9 fails.
        if (freeConnectionCount < 10) {
            throw new IOException(String.format("Maximum number of database server connections %d (almost) reached", maxConnectionCount));
        }
        // Permits up to four OC connections above the computed maximum. With a maximum of 324, 328
        // passes and 329 throws. The message then reports 324 / 4 + 1 = 82.
        if (ocConnectionCount - 4 > maxOcConnectionCount) {
            throw new IOException(String.format("The maximum number of database connections configured in the database server is reached. " +
                    "There are insufficient free database connections to allow %d OC-s. " +
                    "Please contact your system administrator to increase the number of database connections. " +
                    "For more information the Delft-FEWS WIKI: https://wiki.example/x/r4OcCw", maxOcConnectionCount / 4 + 1));
        }
    }

    /**
     * A null name or one starting with "AI:" is rejected before the suffix "MC" and the listed
     * prefixes are tried; the checks are case-sensitive.
     */
    private static boolean isMcConnection(ServerConnectionInfo item) {
        String name = item.getApplicationName();
        if (name == null) {
            return false;
        } else if (name.startsWith("AI:")) {
            return false;
        }

        if (name.endsWith("MC"))                    return true;
        if (name.startsWith("McRollingBarrel"))     return true;
        if (name.startsWith("MCLogAppender"))       return true;
        if (name.startsWith("LogEventProcessor"))   return true;
        if (name.startsWith("LogCollector"))        return true;
        if (name.startsWith("SystemHealthChecker")) return true;
        if (name.startsWith("SystemAlerter"))       return true;
        if (name.startsWith("TaskRunDispatcher"))   return true;
        return false;
    }

    /**
     * Every failure path logs and returns 0 instead of throwing, so construction always completes.
     */
    private static int determineForecastingShellCount(final ExtendedDataSource dataSource) {
        assert !dataSource.isEmbedded();
        try {
            if (!dataSource.tableExists("FssStatus")) {
                return 0;
            }
            final String mcId = FewsSqlUtils.getMcId(dataSource);
            final McDescriptor mc = new MasterControllersTable(dataSource).get(mcId);
            if (mc == null) {
                // The log text treats the id "unknown" as the case of an empty LocalMcId table.
                if (mcId.equals("unknown")) {
                    log.error("MC is not installed properly. LocalMcId table is empty");
                } else {
                    log.error("MC is not installed properly. LocalMcId table is referencing a non existing MC id %s", mcId);
                }
                return 0;
            }
            // Narrows down from this MC's FSS groups to their shell descriptors, then to their
            // status rows; the number of rows returned is the shell count.
            final FssGroups fssGroups = new FssGroupsTable(dataSource).getFssGroups(mc);
            final FssDescriptors fss = new ForecastingShellsTable(dataSource).read(fssGroups);
            return new FssStatusTable(dataSource).getAll(fss, TimeUnit.YEAR.getMaximumMillis(), true).size();
        } catch (final Exception e) {
            log.error("Failed to query the number forecasting shells %s", e);
            return 0;
        }
    }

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

    public int getFssConnectionCount() {
        return fssConnectionCount;
    }

    public int getAiConnectionCount() {
        return aiConnectionCount;
    }

    public int getWebServiceConnectionCount() {
        return webServiceConnectionCount;
    }

    public int getMcConnectionCount() {
        return mcConnectionCount;
    }

    public int getOtherConnectionCount() {
        return otherConnectionCount;
    }
}

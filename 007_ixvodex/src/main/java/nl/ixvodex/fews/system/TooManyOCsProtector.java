/*
 * Checks, from one snapshot of the database server's connections taken in the constructor, whether
 * another operator client may connect. The constructor also counts forecasting shells and logs
 * connections that have waited two minutes or more. If the snapshot query fails with an
 * SQLException, the snapshot stays null and both public checks do nothing.
 * validateNumberOfConnectedOCs reserves room for forecasting shells and service connections and
 * then throws when the limits are passed. validateCurrentUserNotAlreadyConnected returns a warning
 * text for the user to confirm, or null.
 */
package nl.ixvodex.fews.system;

import java.sql.SQLException;

import nl.ixvodex.fews.common.mc.FssGroups;
import nl.ixvodex.fews.common.mc.McDescriptor;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.ForecastingShellsTable;
import nl.ixvodex.fews.common.tables.FssDescriptors;
import nl.ixvodex.fews.common.tables.FssGroupsTable;
import nl.ixvodex.fews.common.tables.FssStatusTable;
import nl.ixvodex.fews.common.tables.MasterControllersTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ServerConnectionInfo;
import nl.ixvodex.sql.ServerConnectionInfos;
import nl.ixvodex.sql.postgresql.PostgreSqlExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TooManyOCsProtector {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    /**
     * Stays null when the connection query fails; both validate methods test this before doing
     * anything.
     */
    private ServerConnectionInfos serverConnectionInfos = null;
    /**
     * Zero when the shell count query fails, which reserves no connections for forecasting shells.
     */
    private int forecastingShellCount = 0;

    public TooManyOCsProtector(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;

        // Only logs an error for PostgreSQL older than 9.3; construction continues.
        if (dataSource instanceof PostgreSqlExtendedDataSource && !dataSource.hasAtLeastVersion(9, 3))
            log.error("This system is not correctly upgraded to FEWS 2015.02. PostgreSql "
                    + dataSource.getDatabaseProductVersion() + " is no longer supported. PostgreSql 9.3 or higher is required.");

        // Runs before the connection snapshot, and its failure is caught inside, so the snapshot
        // query still runs.
        initForecastingShellCount();

        try {
            this.serverConnectionInfos = dataSource.getServerConnectionsInfos();
            logDeadConnections();
        } catch (SQLException sqle) {
            // A message mentioning GRANT SELECT ON gets a specific missing-grant error; any other
            // SQLException gets a generic one. Both cases skip the connection checks.
            if (sqle.getMessage() != null && sqle.getMessage().contains("GRANT SELECT ON"))
                log.error("Missing grant on v_$parameter or v_$session. Central database is not upgraded to 2014.01," +
                        " skip check for maximum number of connected operator clients");
            else
                log.error("Failed to query number of connected operator clients, skip \"too many connected\" check:" +
                        sqle.getMessage());
        }
    }

    /**
     * Every count assumes each client holds dataSource.getConnectionCount() connections. All
     * figures are logged before either exception can be thrown, and the operator client limit is
     * checked before the free-connection limit.
     */
    public void validateNumberOfConnectedOCs() throws Exception {
        if (serverConnectionInfos == null)
            return;

        final ServerConnectionInfos connectedOperatorClients = serverConnectionInfos.forApplication(ClientType.OC.getName());
        // For example, 30 operator client connections at 3 connections per client give 10 operator
        // clients.
        final int ocCount = connectedOperatorClients.size() / dataSource.getConnectionCount();
        // For example, with 500 allowed and 300 open at 3 per client, the free count is 500 - 300
        // + 3 = 203.
        final int freeConnections = serverConnectionInfos.getMaxConnectionCount() - serverConnectionInfos.size()
                + dataSource.getConnectionCount() ; // neutralize the connections of this client

        // The user name lists are requested with the per-client count and with double it, which
        // the log lines below label as once and twice.
        final String[] connectedOnceUsers = connectedOperatorClients.getOsUserNames(dataSource.getConnectionCount());
        final String[] connectedTwiceUsers = connectedOperatorClients.getOsUserNames(dataSource.getConnectionCount() * 2);

        // connections that belong neither to an OC, an FSS nor the FSS wake-up monitor
        final int reservedServiceConnections = serverConnectionInfos.size()
                - connectedOperatorClients.size()
                - serverConnectionInfos.forApplication(ClientType.FS.getName()).size()
                - serverConnectionInfos.forApplication("FSS Wake-up monitor").size();

        // At least 100 connections are always kept spare. For example, 40 service connections give
        // 100 spare, while 150 give 250.
        final int extraConnections = reservedServiceConnections < 100 ? 100 : reservedServiceConnections + 100;

        // For example, with 500 allowed, 10 forecasting shells at 3 connections each and 40
        // service connections, the limit is 500 - 30 - 100 = 370 connections, which is 123
        // operator clients.
        final int maxOcConnections = serverConnectionInfos.getMaxConnectionCount()
                - forecastingShellCount * dataSource.getConnectionCount()
                - extraConnections;

        final boolean tooManyOcsConnected = connectedOperatorClients.size() > maxOcConnections;

        log.info("Number of database connections (n/max) : "+serverConnectionInfos.size()+"/"+serverConnectionInfos.getMaxConnectionCount());
        final int maxOcCount = maxOcConnections / dataSource.getConnectionCount();
        log.info("Number of connected OCs (n/max) : "+ocCount+"/"+maxOcCount);
        log.info("Number of connected FSSs : "+forecastingShellCount);
        log.info("Number of service connections:" + reservedServiceConnections);

        if (connectedOnceUsers.length > 0)
            log.info("Users connected: " + TextUtils.join(connectedOnceUsers, ';'));

        if (connectedTwiceUsers.length > 0)
            log.info("Users connected twice: " + TextUtils.join(connectedTwiceUsers, ';'));

        if (tooManyOcsConnected)
            throw new Exception("Too many connected OCs");

        // Unlike the check above, this one looks at total server usage, so non-client connections
        // can trigger it.
        final boolean runningOutOfDatabaseConnections = freeConnections  < 10;// don't want to be too radical check for dead connections
        if (runningOutOfDatabaseConnections)
            throw new Exception("Maximum number of database server connections (almost) reached");
    }

    /**
     * Follows the master controller id to its descriptor, its forecasting shell groups, their
     * shells and finally their status rows. The shell count is the number of status rows.
     */
    private void initForecastingShellCount() {
        assert !dataSource.isEmbedded();
        try {
            String mcId = FewsSqlUtils.getMcId(dataSource);
            final McDescriptor mcDescriptor = new MasterControllersTable(dataSource).get(mcId);
            final FssGroups fssGroups = new FssGroupsTable(dataSource).getFssGroups(mcDescriptor);
            final FssDescriptors descriptors = new ForecastingShellsTable(dataSource).read(fssGroups);
            this.forecastingShellCount = new FssStatusTable(dataSource).getAll(descriptors).size();
        } catch (Exception e) {
            // A failure anywhere in the chain leaves the count at zero, which raises
            // maxOcConnections accordingly.
            this.forecastingShellCount = 0;
            log.error("Failed to query the number forecasting shells", e);
        }
    }

    /**
     * Filters the snapshot to operator client connections whose OS user equals the current user's
     * display name.
     */
    public String validateCurrentUserNotAlreadyConnected() {
        if (serverConnectionInfos == null)
            return null;

        ServerConnectionInfos uiSessions = serverConnectionInfos.forApplication(ClientType.OC.getName())
                .forOsUser(SystemUtils.getUserDisplayName());

        // More connections than one client holds means a second operator client for this user is
        // in the snapshot.
        if (uiSessions.size() > dataSource.getConnectionCount()) {

            final String[] hosts = uiSessions.getHostNames();

            // With several hosts, this host is left out of the listed hosts. One host gives the
            // this-PC text, and no host names give a message without a location.
            if (hosts.length > 1) {

                String[] ocHosts = Clasz.strings.newArrayFromWhere(hosts, hostName -> !hostName.equals(SystemUtils.HOST_NAME));
                return "There is already an OC running for user " + SystemUtils.getUserDisplayName() +
                        " on another PC " + TextUtils.join(ocHosts, ';') + ", are you sure you want to continue";
            } else if (hosts.length == 1) {
                return "There is already an OC running for user " + SystemUtils.getUserDisplayName() +
                        " on this PC, are you sure you want to continue";
            } else {
                return "There is already an OC running for user " + SystemUtils.getUserDisplayName() +
                        ", are you sure you want to continue";
            }
        }
        return null;
    }

    /**
     * Each connection in the snapshot is checked once, during construction.
     */
    private void logDeadConnections() {
        if (serverConnectionInfos == null)
            return;

        final int size = serverConnectionInfos.size();
        for (int i = 0; i < size; i++)
            logDeadConnection(serverConnectionInfos.get(i));
    }

    /**
     * Connections that have waited less than 120000 ms are ignored. LOCKED and IDLE connections
     * are logged, louder for applications that FewsSqlUtils.isFewsApplication accepts; any other
     * state is not logged.
     */
    private static void logDeadConnection(final ServerConnectionInfo info) {

        //wait times above 2 min are considered unhealthy
        if (info.getCurrentWaitMillis() < 2 * 60 * 1000)
            return;

        // A locked connection of an application that FewsSqlUtils.isFewsApplication accepts is
        // logged as an error, while a locked connection of any other application is only logged as
        // info.
        if (info.getState() == ServerConnectionInfo.State.LOCKED) {
            if (FewsSqlUtils.isFewsApplication(info.getApplicationName()))
                log.error("Locked database connection detected " + info);
            else
                log.info("Locked database connection detected " + info);
        } else if (info.getState() == ServerConnectionInfo.State.IDLE) {
            if (FewsSqlUtils.isFewsApplication(info.getApplicationName()))
                log.warn("Inactive database connection detected " + info);
            else
                log.info("Inactive database connection detected " + info);
        }
    }
}

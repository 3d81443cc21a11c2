/*
 * Configures and opens Oracle JDBC Thin connections for the shared data-source base class. Before
 * each native connection opens, it tags the session with OS user, machine and program so the
 * server can show who is connected. It also turns timeouts and unknown hosts into
 * SQLRecoverableException. The base class calls back into createNativeConnection,
 * createExtendedConnection and keepAlive. getServerConnectionsInfos reads the server's v$parameter
 * and v$session views to report all sessions and the process limit, and retries whenever a
 * recoverable error occurs.
 */
package nl.ixvodex.fews.system.data.jdbc.oracle;

import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.ServerConnectionInfo;
import nl.ixvodex.util.sql.ServerConnectionInfos;
import nl.ixvodex.util.sql.SqlUtils;

import oracle.jdbc.driver.OracleConnection;

public class OracleExtendedDataSource extends DefaultExtendedDataSource {

    /**
     * The driver is loaded once per class loader and shared by every instance.
     */
    private static final Driver DRIVER = SqlUtils.loadDriver(OracleExtendedDataSource.class.getClassLoader(), "oracle.jdbc.OracleDriver");
    /**
     * The range is the start of year -4712 up to 1000 ms before the start of year 10000, reported
     * by getSupportedTimeStampPeriod.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(-4712, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000L);
    /**
     * Read by createNativeConnection, so it must be assigned before any connection is opened.
     */
    private final String applicationName;

    /**
     * Create a new dataSource in the JDBC Thin way
     *
     * @param url               the jdbc url
     * @param user              the user
     * @param password          the password
     * @param applicationName   optional application name that is shown in server
     * @param timeZone          the time zone
     * @param connectionCount   the number of connections to open
     * @throws java.sql.SQLException when failed to connect
     */
    public OracleExtendedDataSource(String url, String user, String password, String applicationName, TimeZone timeZone, int connectionCount, boolean allowEventDispatchThreadConnection) throws SQLException {
        super(DRIVER, url, user, password, OracleSqlPreprocessor.INSTANCE, "Oracle", timeZone, connectionCount, allowEventDispatchThreadConnection);
        this.applicationName = applicationName;
        // Called only after applicationName is set, because opening connections goes through
        // createNativeConnection, which reads that field.
        initConnections();
        DATA_SOURCES.add(this);
    }

    protected Connection createNativeConnection(long connectTimeoutMillis, long queryTimeout) throws SQLException {
        // This sets a JVM-wide system property, and it is set again before every connection opens,
        // not once.
        if (SystemUtils.IS_LINUX) { // use the non-blocking entropy source
            System.setProperty("java.security.egd", "file:/dev/./urandom");
        }

        // set the osuser property on oracle server to show correct user name
        String userDisplayName = SystemUtils.getUserDisplayName();
        // For example, "Jan Smit (admin)" becomes "Jan Smit admin" before being truncated to 30
        // characters.
        userDisplayName = userDisplayName.replaceAll("[()]", ""); // oracle does not allow ( or ) in login name.
        // info is an inherited properties object reused across connections, so each call
        // overwrites these keys with current values.
        info.setProperty("v$session.osuser", TextUtils.leftUtf(userDisplayName, 30)); // and is limited to 30 characters

        // set the machine and application settings to see which machine is connected.
        if (!"unknown".equals(SystemUtils.HOST_NAME)) info.setProperty("v$session.machine", SystemUtils.HOST_NAME);
        // When applicationName is null, no v$session.program key is added by this call.
        if (applicationName != null) info.setProperty("v$session.program", applicationName);

        // set the connection timeout to handle unreachable oracle server without socket read timeout errors
        info.setProperty("oracle.net.CONNECT_TIMEOUT", Long.toString(connectTimeoutMillis));

        try {
            // The cast requires the driver to return an oracle.jdbc.driver.OracleConnection; any
            // other type fails with ClassCastException.
            OracleConnection res = (OracleConnection) super.createNativeConnection(connectTimeoutMillis, queryTimeout);
            // Auto-commit is off, so work on these connections only persists after an explicit
            // commit.
            res.setAutoCommit(false);
            // The driver fetches up to 100 rows per round trip to the server.
            res.setDefaultRowPrefetch(100);
            return res;
        } catch (SQLException e) {
            // Read timeouts and unresolvable hosts are rethrown as SQLRecoverableException so
            // callers such as getServerConnectionsInfos can retry them; all other SQLExceptions
            // propagate unchanged.
            if (e.getMessage() != null && e.getMessage().contains("Socket read timed out"))
                throw new SQLRecoverableException(e);
            if (ExceptionUtils.getDeepestCause(e) instanceof UnknownHostException)
                throw new SQLRecoverableException(e);
            throw e;
        }
    }

    /**
     * Called by the base class to wrap each native connection, so statements on it become Oracle
     * statements.
     */
    @Override protected OracleExtendedConnection createExtendedConnection(NativeConnection nativeConnection) throws SQLException {
        return new OracleExtendedConnection(this, nativeConnection);
    }

    public Period getSupportedTimeStampPeriod() {
        return SUPPORTED_TIMESTAMP_PERIOD;
    }

    public String getTypeName() {
        return "Oracle";
    }

    /**
     * Runs the cheapest possible query against DUAL, and next() pulls the single row so the server
     * round trip actually completes.
     */
    protected void keepAlive(Connection nativeConnection) throws SQLException {
        try (Statement statement = nativeConnection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT 1 FROM DUAL")) {
            resultSet.next();
        }
    }

    public boolean isRowIdKeywordSupported() {
        return true;
    }

    /**
     * Loops until one full pass succeeds: an SQLRecoverableException from any step restarts with a
     * fresh connection and statement, while other SQLExceptions, including the missing-grant ones,
     * leave the method.
     */
    public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
        while (true) {
            try {
                try (ExtendedConnection connection = this.getConnection();
                     ExtendedStatement statement = connection.createStatement()) {

                    int maxConnectionCount;
                    // The 'processes' parameter becomes the maximum connection count in the
                    // result; next() is assumed to return a row.
                    try (ExtendedResultSet resultSet = statement.executeQuery("SELECT value FROM v$parameter WHERE name = 'processes'")) {
                        resultSet.next();
                        maxConnectionCount = resultSet.getInt(1);
                    } catch (SQLException sqlException) {
                        // ORA-00942 is reported as a missing SELECT grant on v_$parameter, and the
                        // original exception is not attached as a cause.
                        if (sqlException.getMessage() != null && sqlException.getMessage().contains("ORA-00942")) {
                            throw new SQLException("GRANT SELECT ON v_$parameter TO " + user + " missing");
                        } else {
                            throw sqlException;
                        }
                    }

                    List<ServerConnectionInfo> res = new ArrayList<ServerConnectionInfo>();
                    // The same statement is reused for this second query after the first result
                    // set has been closed.
                    try (ExtendedResultSet resultSet = statement.executeQuery("SELECT program, machine, process, user, osuser, logon_time, wait_time, seconds_in_wait FROM v$session")) {
                        while (resultSet.next()) {
                            long creationTime = resultSet.getTimeStampAsMillis("logon_time");
                            String applicationName = resultSet.getString("program");
                            String hostName = resultSet.getString("machine");
                            String user = resultSet.getString("user");
                            String osUserName = resultSet.getString("osUser");
                            double waitTime = resultSet.getDouble("wait_time");
                            double secondsInWait = resultSet.getDouble("seconds_in_wait");
                            // A wait is counted only when wait_time is 0; for example,
                            // seconds_in_wait 2.5 gives 2500 ms, while any non-zero wait_time
                            // gives 0.
                            long currentWaitMillis = waitTime == 0 ? (long) (secondsInWait * 1000d) : 0;
                            res.add(new ServerConnectionInfo(creationTime, hostName, applicationName, user, osUserName, currentWaitMillis));
                        }
                        // Returning here closes the result set, statement and connection through
                        // the try-with-resources blocks.
                        return new ServerConnectionInfos(res.toArray(new ServerConnectionInfo[res.size()]), maxConnectionCount);
                    } catch (SQLException sqlException) {
                        if (sqlException.getMessage() != null && sqlException.getMessage().contains("ORA-00942")) {
                            // The user here is the inherited field, because the local user
                            // declared inside the while loop is out of scope in this catch.
                            throw new SQLException("GRANT SELECT ON v_$session TO " + user + " missing");
                        } else {
                            throw sqlException;
                        }
                    }
                }
            } catch (SQLRecoverableException e) {
                // try again
            }
        }
    }
}

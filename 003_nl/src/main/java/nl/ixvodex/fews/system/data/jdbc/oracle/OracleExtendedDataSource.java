/*
 * Connects to Oracle through its JDBC driver and tags each session in v$session with the OS user,
 * the host and, when given, the application name. Connection failures caused by socket read
 * timeouts or unknown hosts are rethrown as SQLRecoverableException. getServerConnectionsInfos
 * catches that type and retries once. New connections have auto-commit off, so keepAlive rolls
 * back after its DUAL ping to end the transaction it opened. Server connection information is read
 * from v$parameter and v$session, and a missing grant produces an error message that names it.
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
    private static final Driver DRIVER = SqlUtils.loadDriver(OracleExtendedDataSource.class.getClassLoader(), "oracle.jdbc.OracleDriver");

    /**
     * Starts at 4712 BC, the lower bound of Oracle's DATE type, and ends just before year 10000.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(
            DateUtils.getTime(-4712, 1, 1),
            DateUtils.getTime(10000, 1, 1) - 1000);

    /**
     * May be null, in which case no v$session.program property is sent.
     */
    private final String applicationName;

    public OracleExtendedDataSource(String url,
                                    String user,
                                    String password,
                                    String applicationName, TimeZone timeZone, int connectionCount, boolean allowEventDispatchThreadConnection) throws SQLException {
        super(DRIVER, url, user, password, OracleSqlPreprocessor.INSTANCE, "Oracle", timeZone, connectionCount, allowEventDispatchThreadConnection);
        this.applicationName = applicationName;
        initConnections();
        DATA_SOURCES.add(this);
    }

    @Override
    protected Connection createNativeConnection(long connectTimeoutMillis, long queryTimeout) throws SQLException {
        if (SystemUtils.IS_LINUX) // use the non-blocking random source
            System.setProperty("java.security.egd", "file:/dev/./urandom");

        String userDisplayName = SystemUtils.getUserDisplayName();
        // Example: "Admin (Ops)" becomes "Admin Ops", which TextUtils.leftUtf then cuts to at most
        // 30.
        userDisplayName = userDisplayName.replaceAll("[()]", "");
        info.setProperty("v$session.osuser", TextUtils.leftUtf(userDisplayName, 30));
        // The "unknown" host name is not sent, so the driver's own machine value stays in place.
        if (!"unknown".equals(SystemUtils.HOST_NAME))
            info.setProperty("v$session.machine", SystemUtils.HOST_NAME);
        if (applicationName != null)
            info.setProperty("v$session.program", applicationName);

        // These properties go into the shared info object on every call, so each new connection
        // gets the current values.
        info.setProperty("oracle.net.CONNECT_TIMEOUT", Long.toString(connectTimeoutMillis)); //driver takes care of connection timeout

        try {
            OracleConnection res = (OracleConnection)super.createNativeConnection(connectTimeoutMillis, queryTimeout);
            res.setAutoCommit(false);                   //disable auto commit by default
            res.setDefaultRowPrefetch(100);              //set prefetch size by default to 100
            return res;
        } catch (SQLException e) {
            // Timeouts and unknown hosts become SQLRecoverableException, which tells callers such
            // as getServerConnectionsInfos that a retry may succeed.
            if (e.getMessage() != null && e.getMessage().contains("Socket read timed out"))// message = java.net.SocketTimeoutException: Socket read timed out
                throw new SQLRecoverableException(e);
            if (ExceptionUtils.getDeepestCause(e) instanceof UnknownHostException)
                throw new SQLRecoverableException(e);

            throw e;
        }

    }


    @Override
    protected OracleExtendedConnection createExtendedConnection(NativeConnection nativeConnection) throws SQLException {
        return new OracleExtendedConnection(this, nativeConnection);
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        return SUPPORTED_TIMESTAMP_PERIOD;
    }

    @Override
    public String getTypeName() {
        return "Oracle";
    }

    @Override
    protected void keepAlive(Connection nativeConnection) throws SQLException {
        try {
            try (Statement statement = nativeConnection.createStatement();
                 ResultSet resultSet = statement.executeQuery("SELECT 1 FROM DUAL")) {
                resultSet.next();
            }
        } finally {
            // Auto-commit is off, so the rollback in the finally ends the transaction opened by
            // the ping, even when the query fails.
            nativeConnection.rollback();
        }
    }

    @Override
    public boolean isRowIdKeywordSupported() {
        return true;
    }

    @Override
    public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
        // Retries once when an attempt throws SQLRecoverableException; a second one is rethrown.
        // Any other exception leaves the loop.
        boolean retried = false;
        for (; ; ) {
            try (ExtendedConnection connection = getConnection();
                 ExtendedStatement statement = connection.createStatement()) {
                int maxConnectionCount;
                try {
                    try (ExtendedResultSet resultSet = statement.executeQuery("SELECT value FROM v$parameter WHERE name = 'processes'")) {
                        resultSet.next();
                        maxConnectionCount = resultSet.getInt(1);
                    }
                } catch (SQLException e) {
                    // ORA-00942 means the view cannot be seen, which here points to a missing
                    // grant on v_$parameter, so that grant is named.
                    if (e.getMessage() != null && e.getMessage().contains("ORA-00942"))
                        throw new SQLException("GRANT SELECT ON v_$parameter TO " + user + " missing");
                    throw e;
                }
                List<ServerConnectionInfo> res = new ArrayList<>();
                try {
                    try (ExtendedResultSet resultSet = statement.executeQuery("SELECT program, machine, process, user, osuser, logon_time, wait_time, seconds_in_wait FROM v$session")) {

                        while (resultSet.next()) {
                            long creationTime = resultSet.getTimeStampAsMillis("logon_time");
                            String applicationName = resultSet.getString("program");
                            String hostName = resultSet.getString("machine");
                            String userName = resultSet.getString("user");
                            String osUserName = resultSet.getString("osUser");
                            double waitTime = resultSet.getDouble("wait_time"); // = 0 IF currently executing, otherwise = -1
                            double secondsInWait = resultSet.getDouble("seconds_in_wait");
                            // Example: wait_time 0 with seconds_in_wait 2.5 gives 2500 ms; any
                            // other wait_time gives 0.
                            long currentWaitMillis = waitTime == 0 ? (long)(secondsInWait * 1000) : 0;
                            res.add(new ServerConnectionInfo(creationTime, hostName, applicationName, userName, osUserName, currentWaitMillis));
                        }
                        // A successful pass returns from inside the loop, so the retry path runs
                        // only after a SQLRecoverableException.
                        return new ServerConnectionInfos(res.toArray(new ServerConnectionInfo[res.size()]), maxConnectionCount);
                    }
                } catch (SQLException e) {
                    // Same translation as above, naming the grant on v_$session.
                    if (e.getMessage() != null && e.getMessage().contains("ORA-00942"))
                        throw new SQLException("GRANT SELECT ON v_$session TO " + user + " missing");
                    throw e;
                }
            } catch (SQLRecoverableException e) {
                if (retried)
                    throw e;
                retried = true;
                // try again
            }
        }
    }
}

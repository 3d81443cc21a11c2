/*
 * Pooled SQL Server data source built on the jTDS driver, with SqlServerSqlPreprocessor for SQL
 * rewriting. The constructor fills the inherited connection properties before initConnections
 * opens the pool. createNativeConnection adds a login timeout and turns off auto-commit on each
 * native connection. getServerConnectionsInfos queries server views for the maximum connection
 * count and the current sessions, and retries with a fresh connection when the session read fails
 * recoverably.
 */
package nl.ixvodex.fews.system.data.jdbc.sqlserver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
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

import org.apache.log4j.Logger;

public class SqlServerExtendedDataSource extends DefaultExtendedDataSource {
    private static final Logger log = Logger.getLogger(SqlServerExtendedDataSource.class);

    private static final Driver DRIVER = SqlUtils.loadDriver(SqlServerExtendedDataSource.class.getClassLoader(),
        "net.sourceforge.jtds.jdbc.Driver");

    /**
     * Timestamps this source accepts run from 1753-01-01 up to one second before 10000-01-01, the
     * span of SQL Server datetime values.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(
        DateUtils.getTime(1753, 1, 1),
        DateUtils.getTime(10000, 1, 1) - 1000L);

    public SqlServerExtendedDataSource(
        String url,
        String user, String password,
        String applicationName,
        TimeZone timeZone,
        int connectionCount,
        boolean allowEventDispatchThreadConnection) throws SQLException {

        super(DRIVER, url, user, password, SqlServerSqlPreprocessor.INSTANCE, "SqlServer", timeZone, connectionCount, allowEventDispatchThreadConnection);

        // These properties are set after super and before initConnections, so the pooled
        // connections are opened with them. The program name passes through TextUtils.leftUtf with
        // a limit of 30.
        info.setProperty("wsid", SystemUtils.HOST_NAME);
        info.setProperty("progName", TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30));
        info.setProperty("appName", applicationName);

        // Each default is added only when the URL text does not already contain the property name
        // followed by '='. The check is case-sensitive.
        if (!url.contains("memOnly=")) info.setProperty("memOnly", "true");
        if (!url.contains("useCursors=")) info.setProperty("useCursors", "false");
        if (!url.contains("sendStringParametersAsUnicode=")) info.setProperty("sendStringParametersAsUnicode", "false");

        initConnections();
        // Registration happens only after initConnections returns, so a constructor that throws
        // leaves nothing in DATA_SOURCES.
        DATA_SOURCES.add(this);
    }

    @Override
    protected SqlServerExtendedConnection createExtendedConnection(NativeConnection nativeConnection) throws SQLException {
        return new SqlServerExtendedConnection(this, nativeConnection);
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        return SUPPORTED_TIMESTAMP_PERIOD;
    }

    @Override
    public String getTypeName() {
        return "SQL Server";
    }

    @Override
    protected Connection createNativeConnection(long connectTimeoutMillis, long queryTimeout) throws SQLException {

        // loginTimeout is in whole seconds: a connectTimeoutMillis of 15500 becomes "15", and
        // anything under 1000 becomes "0". It is written to the shared properties just before the
        // base class opens the connection.
        info.setProperty("loginTimeout", Long.toString(connectTimeoutMillis / 1000L));

        Connection res = super.createNativeConnection(connectTimeoutMillis, queryTimeout);
        // Native connections start with auto-commit off, so callers must commit or roll back
        // themselves.
        res.setAutoCommit(false);
        return res;
    }

    @Override
    public boolean isBlobSupported() {
        return false;
    }

    public boolean isRowIdKeywordSupported() {
        return true;
    }

    public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
        // Loops only to retry: each pass takes a new pooled connection. A pass ends either by
        // returning or by a SQLRecoverableException from the session query. Exceptions from
        // getConnection or from the first query are not caught here and leave the method.
        while (true) {
            try (ExtendedConnection connection = getConnection();
                 ExtendedStatement statement = connection.createStatement()) {
                int maxConnectionCount;
                // When the 'user connections' value is 0, the query falls back to the maximum
                // column.
                try (ExtendedResultSet resultSet = statement.executeQuery("SELECT CASE WHEN value=0 THEN maximum ELSE value END as maxConnections FROM sys.configurations where name ='user connections'")) {
                    resultSet.next();
                    maxConnectionCount = resultSet.getInt(1);
                }
                List<ServerConnectionInfo> res = new ArrayList<>();
                try (ExtendedResultSet resultSet = statement.executeQuery(
                        "SELECT s.client_interface_name as osUsername," +
                                " s.program_name, s.host_name, s.login_time," +
                                " s.host_process_id, s.login_name" +
                                " FROM sys.dm_exec_connections AS c" +
                                " JOIN sys.dm_exec_sessions AS s ON c.session_id = s.session_id")) {
                    while (resultSet.next()) {
                        String applicationName = resultSet.getString("program_name");
                        applicationName = applicationName == null ? "unknown" : applicationName.trim();
                        String hostname = resultSet.getString("host_name");
                        hostname = hostname == null ? "unknown" : hostname.trim();
                        long time;
                        long currentWaitMillis = 0;
                        // The login time becomes the creation time, and the wait time is always
                        // reported as 0.
                        time = resultSet.getTimeStampAsMillis("login_time");
                        final long creationTime = time;
                        String username = resultSet.getString("login_name").trim();
                        String osUsername = resultSet.getString("osUsername");
                        osUsername = osUsername == null ? "unknown" : osUsername.trim();
                        res.add(new ServerConnectionInfo(creationTime, hostname, applicationName, username, osUsername, currentWaitMillis));
                    }
                    return new ServerConnectionInfos(res.toArray(new ServerConnectionInfo[0]), maxConnectionCount);

                } catch (SQLRecoverableException ignored) {
                    // retry with a new connection
                } catch (SQLException e) {
                    log.warn("Missing permissions to view server state. It is recommended that DBAs execute " +
                            "GRANT VIEW SERVER STATE to <fews_database_owner> so that Delft-FEWS can monitor its own connections. " +
                            e.getMessage());
                    return null;

                }
            }
        }
    }
}

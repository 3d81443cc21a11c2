/*
 * Oracle-specific data source built on DefaultExtendedDataSource, using a driver that is loaded
 * once for the class. Both constructors set up their connections before registering the instance
 * in DATA_SOURCES, and the second one can also start the monitor thread. Each new native
 * connection gets session properties and a connect timeout, and is switched to manual commit with
 * a larger row prefetch; socket timeouts, unknown hosts and connection resets during connect are
 * rethrown as recoverable. Session and process data for monitoring come from v$parameter and
 * v$session. Fatal, recoverable, unique-key and foreign-key errors are told apart by ORA codes
 * found in the exception message text.
 */
package nl.ixvodex.sql.oracle;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;

import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.ServerConnectionInfo;
import nl.ixvodex.sql.ServerConnectionInfos;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;

import oracle.jdbc.driver.OracleConnection;

import org.apache.log4j.Logger;

public class OracleExtendedDataSource extends DefaultExtendedDataSource
{
    private final static Logger log = Logger.getLogger(OracleExtendedDataSource.class);

    /**
     * Loaded once when the class initialises, with this class's own loader, and shared by every
     * instance.
     */
    private final static Driver DRIVER = SqlUtils.loadDriver(
        OracleExtendedDataSource.class.getClassLoader(),
        "oracle.jdbc.OracleDriver");

    /**
     * Bounds come from DateUtils.getTime; the upper bound subtracts 1000 ms, so the period ends
     * one second before 1 January of year 10000.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(
        DateUtils.getTime(-4712, 1, 1),
        DateUtils.getTime(10000, 1, 1) - 1000L);

    public OracleExtendedDataSource(
        String url,
        String user,
        String password,
        String databaseName,
        ServerTime serverTime,
        TableModificationTimes tableModificationTimes,
        BiFunction<ExtendedConnection, String, String, Exception> exceptionFactory,
        int connectionLimit,
        boolean useConnectionPool, ExtendedDataSource normalDataSource)
        throws SQLException
    {
        super(DRIVER,
            url,
            user,
            password,
            databaseName,
            exceptionFactory,
            "Oracle",
            serverTime,
            tableModificationTimes,
            connectionLimit,
            useConnectionPool,
            normalDataSource);

        // Connections are set up before registration, so a constructor that throws from
        // initConnections never adds the instance to DATA_SOURCES.
        initConnections();

        DATA_SOURCES.add(this);
    }

    /**
     * With the credentials of urlUserPassword. The session reports the OS user and host of
     * SystemUtils, as with the other constructor; monitor also starts the connection monitor.
     */
    public OracleExtendedDataSource(
        nl.ixvodex.util.UrlUserPassword urlUserPassword,
        String applicationName,
        String osUser,
        String hostName,
        ServerTime serverTime,
        TableModificationTimes tableModificationTimes,
        BiFunction<ExtendedConnection, String, String, Exception> sqlPreprocessor,
        nl.ixvodex.util.TriFunction<String, java.sql.ResultSetMetaData, Integer, Integer, SQLException> overrulingSqlTypes,
        int connectionCount,
        boolean allowEventDispatchThreadConnection,
        boolean allowCredentialsPopup,
        boolean monitor,
        ExtendedDataSource local)
        throws SQLException
    {
        super(DRIVER, urlUserPassword, applicationName, sqlPreprocessor, overrulingSqlTypes, "Oracle", serverTime,
            tableModificationTimes, connectionCount, allowEventDispatchThreadConnection, allowCredentialsPopup, local);
        initConnections();
        if (monitor) startMonitorThread();
        DATA_SOURCES.add(this);
    }

    @Override
    public String toNativeSql(String sql) throws Exception
    {
        // SQL is translated by the single shared preprocessor instance, with no state kept per
        // data source.
        return OracleSqlPreprocessor.INSTANCE.apply(sql);
    }

    @Override
    protected Connection createNativeConnection(long timeoutMillis) throws SQLException
    {
        // The properties go into info before the parent opens the connection, so they travel with
        // the connect request; parentheses are removed from the display name and the result is cut
        // with TextUtils.leftUtf to 30.
        String osUser = SystemUtils.getUserDisplayName().replaceAll("[()]", "");
        info.setProperty("v$session.osuser", TextUtils.leftUtf(osUser, 30));
        // The machine property is skipped when the host name is the literal "unknown", and the
        // program property is skipped when applicationName is null.
        if (!"unknown".equals(SystemUtils.HOST_NAME))
            info.setProperty("v$session.machine", SystemUtils.HOST_NAME);
        if (applicationName != null)
            info.setProperty("v$session.program", applicationName);

        // The timeout is passed to the driver as a string of the millisecond count.
        info.setProperty("oracle.net.CONNECT_TIMEOUT", Long.toString(timeoutMillis));

        try
        {
            // The cast assumes the driver returns an OracleConnection, and a different class would
            // raise ClassCastException, which the catch below does not handle. With autocommit
            // off, work on this connection must be committed or rolled back explicitly, and rows
            // are fetched 1000 per round trip.
            final OracleConnection connection = (OracleConnection) super.createNativeConnection(timeoutMillis);
            connection.setAutoCommit(false);
            connection.setDefaultRowPrefetch(1000);
            return connection;
        }
        catch (SQLException e)
        {
            // Three connect failures become recoverable, with the original exception kept as
            // cause: a "Socket read timed out" message, an UnknownHostException as deepest cause,
            // or a SocketException as deepest cause whose message contains "Connection reset". Any
            // other failure is rethrown unchanged.
            if (e.getMessage() != null && e.getMessage().contains("Socket read timed out"))
                throw new SQLRecoverableException(e);
            if (ExceptionUtils.getDeepestCause(e) instanceof UnknownHostException)
                throw new SQLRecoverableException(e);
            Throwable deepestCause = ExceptionUtils.getDeepestCause(e);
            if (deepestCause instanceof SocketException && deepestCause.getMessage() != null && deepestCause.getMessage().contains("Connection reset"))
                throw new SQLRecoverableException(e);
            throw e;
        }
    }

    @Override
    protected OracleExtendedConnection createExtendedConnection(NativeConnection connection)
    {
        return new OracleExtendedConnection(this, connection);
    }

    @Override
    public Period getSupportedTimeStampPeriod()
    {
        return SUPPORTED_TIMESTAMP_PERIOD;
    }

    @Override
    public String getTypeName()
    {
        return "Oracle";
    }

    @Override
    protected void keepAlive(Connection connection) throws SQLException
    {
        try
        {
            // A one-row query against DUAL confirms that the connection still answers, and
            // try-with-resources closes the statement and result set even if the read fails.
            try (final Statement statement = connection.createStatement();
                 final ResultSet resultSet = statement.executeQuery("SELECT 1 FROM DUAL"))
            {
                resultSet.next();
            }
        }
        finally
        {
            // The rollback runs even when the query fails and ends the transaction opened on this
            // non-autocommit connection; it also discards any uncommitted work, so this must not
            // be called on a connection that has pending changes.
            connection.rollback();
        }
    }

    @Override
    public ServerConnectionInfos getServerConnectionsInfos() throws SQLException
    {
        try {
            // The 'processes' parameter is returned next to the session list as the total number
            // of processes.
            int numProcesses = getInt("SELECT value FROM v$parameter WHERE name = 'processes'");

            // One ServerConnectionInfo is built per v$session row, using the column aliases read
            // back in parseServerConnectionInfo.
            final ServerConnectionInfo[] connectionInfos = parse("SELECT program, machine, username AS \"USER\", osuser, logon_time, wait_time, seconds_in_wait, lockwait, status FROM v$session",
                    resultSet -> resultSet.toArray(ServerConnectionInfo.clasz, Consumer.none(), () -> parseServerConnectionInfo(resultSet)));

            return new ServerConnectionInfos(connectionInfos, numProcesses);
        }
        catch (SQLException e)
        {
            // Reading these views needs SELECT rights, so this code is replaced by a message that
            // names the missing grant for the configured user; all other errors pass through as
            // they are.
            if (e.getMessage() != null && e.getMessage().contains("ORA-00942"))
                throw new SQLException("GRANT SELECT ON v_$parameter TO " + user + " missing");
            throw e;
        }

    }

    private static ServerConnectionInfo parseServerConnectionInfo(ExtendedResultSet set) throws SQLException
    {
        long timestamp = set.getTimeStampAsMillis("logon_time");
        String application = set.getString("program");
        String machineName = set.getString("machine");
        String userName = set.getString("user");
        String osUser = set.getString("osUser");
        double waitTime = set.getDouble("wait_time");
        double secondsInWait = set.getDouble("seconds_in_wait");
        // Active time is counted only when wait_time is exactly zero, for example wait_time 0 and
        // seconds_in_wait 12.5 give 12500 ms, while any other wait_time gives 0.
        long activeMillis = waitTime == 0.0 ? (long) (secondsInWait * 1000) : 0;

        return new ServerConnectionInfo(timestamp, machineName, application, userName, osUser, activeMillis, getState(set), "unknown");
    }

    private static ServerConnectionInfo.State getState(ExtendedResultSet set) throws SQLException
    {
        // A non-null lockwait wins over status. Otherwise INACTIVE maps to IDLE and any other
        // status maps to ACTIVE.
        String lockWait = set.getString("lockwait");
        if (lockWait != null)
            return ServerConnectionInfo.State.LOCKED;

        String status = set.getString("status");
        if (TextUtils.equals(status, "INACTIVE"))
            return ServerConnectionInfo.State.IDLE;

        return ServerConnectionInfo.State.ACTIVE;
    }

    @Override
    protected boolean isFatalException(Exception e)
    {
        // Codes are matched as substrings anywhere in the message, and an exception without a
        // message is never fatal.
        String message = e.getMessage();
        if (message == null)
            return false;

        if (message.contains("ORA-01017")) // invalid username/password; logon denied
            return true;
        if (message.contains("ORA-01691")) // unable to extend lobsegment by xx in tablespace users
            return true;
        if (message.contains("ORA-01536")) // space quota exceeded for tablespace 'USERS'
            return true;
        if (message.contains("ORA-01654"))
            return true;

        return false;
    }

    @Override
    protected boolean isRecoverableException(final Exception e)
    {
        // Only the innermost cause is checked for a connection reset, while ORA-01013 is looked
        // for only in the top-level message.
        Throwable deepestCause = ExceptionUtils.getDeepestCause(e);
        if (deepestCause instanceof SocketException && deepestCause.getMessage() != null && deepestCause.getMessage().contains("Connection reset"))
            return true;

        return e.getMessage() != null && e.getMessage().contains("ORA-01013");
    }

    @Override
    protected boolean isUniqueConstraintViolation(SQLException e)
    {
        String message = e.getMessage();
        if (message == null)
            return false;

        // ORA-00001 anywhere in the message is treated as a unique constraint violation.
        return message.contains("ORA-00001");
    }

    @Override
    protected boolean isForeignKeyConstraintViolation(SQLException e)
    {
        String message = e.getMessage();
        if (message == null)
            return false;

        // Only ORA-02291 is recognised as a foreign key violation here.
        return message.contains("ORA-02291");
    }
}

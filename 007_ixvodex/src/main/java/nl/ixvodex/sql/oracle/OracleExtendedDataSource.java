/*
 * Provides an Oracle-specific pooled data source on top of DefaultExtendedDataSource. Native
 * connections are opened through the Oracle JDBC driver with session properties that tag the
 * client's OS user, machine and program. Driver failures are sorted by matching ORA codes and
 * message text into fatal, recoverable, constraint and credential cases for the base class. Server
 * session details are read from v$session and v$parameter into ServerConnectionInfos. Each
 * instance sets its own fields before opening connections, then registers itself in DATA_SOURCES.
 */
package nl.ixvodex.sql.oracle;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.util.Properties;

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
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;

import oracle.jdbc.driver.OracleConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OracleExtendedDataSource extends DefaultExtendedDataSource {
    private static final Logger log = LogManager.getLogger();
    private static final Driver DRIVER = SqlUtils.loadDriver(
            OracleExtendedDataSource.class.getClassLoader(), "oracle.jdbc.OracleDriver");
    /**
     * The range starts on 1 January of year -4712 and ends 1000 ms before year 10000 begins, so
     * the last accepted year is 9999.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(
            DateUtils.getTime(-4712, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000);
    private final String osUser;
    private final String hostName;

    public OracleExtendedDataSource(UrlUserPassword urlUser, String applicationName, String osUser, String hostName,
                                    ServerTime serverTime,
                                    TableModificationTimes tableModificationTimes,
                                    BiFunction<ExtendedConnection, String, String, Exception> sqlPreProcessor,
                                    TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> sqlErrorToRuntimeException,
                                    int nrConnections, boolean eventThreadAllowed, boolean keepAlive, boolean startMonitor,
                                    ExtendedDataSource poolReference) throws SQLException {
        super(DRIVER, urlUser, applicationName, sqlPreProcessor, sqlErrorToRuntimeException,
                "Oracle", serverTime, tableModificationTimes, nrConnections, eventThreadAllowed, keepAlive, poolReference);
        // Both fields must be set before initConnections, because createNativeConnection reads
        // them while the pool is being filled.
        this.osUser = osUser;
        this.hostName = hostName;
        initConnections();
        if (startMonitor)
            startMonitorThread();
        // Registration happens last, so only a data source whose connections were initialised
        // successfully is listed.
        DATA_SOURCES.add(this);
    }

    @Override
    public String toNativeSql(String sql) throws Exception {
        return OracleSqlPreprocessor.INSTANCE.apply(sql);
    }

    @Override
    protected Connection createNativeConnection(long connectTimeout, UserPassword userPassword) throws SQLException {
        try {
            Properties properties = new Properties();
            if (osUser != null)
                properties.setProperty("v$session.osuser", TextUtils.leftUtf(osUser.replaceAll("[()]", ""), 30));
            // A hostName of "unknown" sends no machine property at all, while null falls back to
            // SystemUtils.HOST_NAME.
            if (!"unknown".equals(hostName))
                properties.setProperty("v$session.machine", hostName != null ? hostName : SystemUtils.HOST_NAME);
            if (applicationName != null)
                properties.setProperty("v$session.program", applicationName);
            userPassword.addTo(properties);
            properties.setProperty("oracle.net.CONNECT_TIMEOUT", Long.toString(connectTimeout));
            OracleConnection connection = (OracleConnection) DRIVER.connect(getUrl(), properties);
            assert connection.getAutoCommit();
            // statement settings used when not specified by application
            connection.setDefaultRowPrefetch(1000); // default = 10
            return connection;
        } catch (SQLException exception) {
            // Three failure shapes are rethrown as SQLRecoverableException: a socket read timeout
            // in the message, an UnknownHostException as the deepest cause, or a SocketException
            // whose message contains "Connection reset". Any other SQLException is rethrown
            // unchanged.
            if (ExceptionUtils.messageContains(exception, "Socket read timed out"))
                throw new SQLRecoverableException(exception);
            if (ExceptionUtils.getDeepestCause(exception) instanceof UnknownHostException)
                throw new SQLRecoverableException(exception);
            final Throwable cause = ExceptionUtils.getDeepestCause(exception);
            if (cause instanceof SocketException && cause.getMessage() != null && cause.getMessage().contains("Connection reset"))
                throw new SQLRecoverableException(exception);
            throw exception;
        }
    }

    @Override
    protected OracleExtendedConnection createExtendedConnection(NativeConnection nativeConnection) {
        return new OracleExtendedConnection(this, nativeConnection);
    }

    @Override public Period getSupportedTimeStampPeriod() {return SUPPORTED_TIMESTAMP_PERIOD;}

    @Override public String getTypeName() {return "Oracle";}

    @Override public void keepAlive(Connection connection) throws SQLException {
        assert connection.getAutoCommit();
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT 1 FROM DUAL")) {
            resultSet.next();
        }
    }

    @Override public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
        try {
            // The 'processes' parameter is reported as the server's connection maximum, next to
            // one entry per v$session row.
            int maxConnections = getInt("SELECT value FROM v$parameter WHERE name = 'processes'");
            ServerConnectionInfo[] connectionInfos = parse("SELECT program, machine, user, osuser, logon_time, wait_time, seconds_in_wait, lockwait, status FROM v$session",
                    r -> r.toArray(ServerConnectionInfo.clasz, Consumer.none(), () -> parseServerConnectionInfo(r)));
            return new ServerConnectionInfos(connectionInfos, maxConnections);
        } catch (SQLException e) {
            // ORA-00942 means a queried view is not visible to this user, so the message is
            // replaced with the grant that is needed.
            if (e.getMessage() != null && e.getMessage().contains("ORA-00942"))
                throw new SQLException("GRANT SELECT ON v_$parameter TO " + urlUserPassword.getLabelOrUrl() + " missing");
            throw e;
        }
    }
    private static ServerConnectionInfo parseServerConnectionInfo(ExtendedResultSet resultSet) throws SQLException {
        long firstConnectionTime = resultSet.getTimeStampAsMillis("logon_time");
        String applicationName = resultSet.getString("program");
        String hostName = resultSet.getString("machine");
        String userName = resultSet.getString("user");
        String osUser = resultSet.getString("osUser");
        double waitTime = resultSet.getDouble("wait_time");
        double secondsInWait = resultSet.getDouble("seconds_in_wait");
        // seconds_in_wait counts only while wait_time is 0. For example, wait_time 0 and
        // seconds_in_wait 2.5 give 2500 ms, and any non-zero wait_time gives 0.
        long waitMillis = waitTime == 0 ? (long)(secondsInWait * 1000) : 0;
        ServerConnectionInfo.State state = getState(resultSet);
        return new ServerConnectionInfo(firstConnectionTime,
                hostName, applicationName, userName, osUser, waitMillis, state, "unknown");
    }

    private static ServerConnectionInfo.State getState(ExtendedResultSet resultSet) throws SQLException {
        // A pending lock wait outranks the session status, so a session that is INACTIVE but
        // waiting on a lock still reports LOCKED.
        if (resultSet.getString("lockwait") != null)
            return ServerConnectionInfo.State.LOCKED;
        // Only the exact status INACTIVE maps to IDLE, and every other status counts as ACTIVE.
        if (TextUtils.equals(resultSet.getString("status"), "INACTIVE"))
            return ServerConnectionInfo.State.IDLE;
            else
            return ServerConnectionInfo.State.ACTIVE;
    }

    /**
     * Matches the exception message against the ORA codes below; a match on any of them makes the
     * error fatal.
     */
    @Override protected boolean isFatalException(Exception exception) {
        return ExceptionUtils.messageContainsAnyOf(
                exception,
                "ORA-01017" /* invalid username/password; logon denied */,
                "ORA-01691" /* unable to extend lob segment */,
                "ORA-01536" /* space quota exceeded */,
                "ORA-28001" /* ora 28001 password expired*/,
                "ORA-01654" /* unable to extend index */,
                "ORA-12526" /* tns listener all appropriate instances are in restricted mode */,
                "ORA-01092" /* oracle instance terminated disconnection forced */);
    }

    @Override protected boolean isRecoverableThrowable(Throwable throwable) {
        // The base class's checks are tried first, and these Oracle-specific messages only widen
        // what counts as recoverable.
        if (super.isRecoverableThrowable(throwable))
            return true;
        if (ExceptionUtils.messageContainsAnyOf(throwable,
                "CryptoAPI failure",
                "Connection reset",
                "ORA-12505" /* listener does not currently know of SID given in connect descriptor */,
                "ORA-01013" /* user requested cancel of current operation */))
            return true;
        // A refused connection counts as recoverable only after some native connection has already
        // been created, so a refusal on the very first connect falls through to false.
        if (ExceptionUtils.messageContains(throwable, "Connection refused") &&
                oneNativeConnectionSuccessfullyCreated)
            return true;
        return false;
    }

    @Override protected boolean isUniqueConstraintViolation(SQLException exception) {
        return ExceptionUtils.messageContains(exception, "ORA-00001");
    }

    @Override protected boolean isForeignKeyConstraintViolation(SQLException exception) {
        // ORA-02292 is raised when a parent row that still has children is changed or deleted.
        // ORA-02291 is raised when a child row's parent key does not exist.
        return ExceptionUtils.messageContainsAnyOf(exception, "ORA-02292", "ORA-02291"); // after update or delete or insert
    }

    @Override protected boolean isUserPasswordException(SQLException exception) {
        return ExceptionUtils.messageContains(exception, "ORA-01017");
    }
}

/*
 * Configures and runs a pooled SQL Server data source. It opens native driver connections with
 * login timeout, workstation and application name properties, sets the session language, and wraps
 * them in SqlServerExtendedConnection. It classifies driver exceptions as recoverable, fatal,
 * interrupted, credential or constraint failures by exception type, error code and message text.
 * Connections are kept in auto-commit while idle: creation and keepAlive assert it, statements
 * switch it off before executing, and closeConnection turns it back on before the base class takes
 * the connection. It also lists server-side sessions by querying the server's connection and
 * session views.
 */
package nl.ixvodex.sql.sqlserver;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.SQLTimeOutException;
import nl.ixvodex.sql.ServerConnectionInfo;
import nl.ixvodex.sql.ServerConnectionInfos;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;

public class SqlServerExtendedDataSource extends DefaultExtendedDataSource {

    /**
     * Loaded once per class with this class's loader and handed to the base constructor for every
     * instance.
     */
    private static final Driver DRIVER = SqlUtils.loadDriver(SqlServerExtendedDataSource.class.getClassLoader(), "com.microsoft.sqlserver.jdbc.SQLServerDriver");
    /**
     * Timestamp range accepted by this data source: from 1 January of year 1 up to 1000 below the
     * start of 1 January 10000, so the end stays just inside year 9999.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(1, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000);

    /**
     * Operating-system user, put in front of the application name that is sent at login.
     */
    private final String osUser;
    /**
     * Sent to the server as the workstation ID of each new connection.
     */
    private final String hostName;

    public SqlServerExtendedDataSource(final UrlUserPassword url,
                                       final String applicationName,
                                       final String osUser,
                                       final String hostName,
                                       final ServerTime serverTime,
                                       final TableModificationTimes tableModificationTimes,
                                       final BiFunction<ExtendedConnection, String, String, Exception> sqlExceptionFactory,
                                       final int maxConnections,
                                       final boolean returnSequentions,
                                       final boolean throwExceptionOnWarning,
                                       final boolean startMonitor,
                                       final ExtendedDataSource existingDataSource) throws SQLException {
        super(DRIVER,
                url,
                applicationName,
                sqlExceptionFactory,
                TriFunction.NULL,
                "SqlServer",
                serverTime,
                tableModificationTimes,
                maxConnections,
                returnSequentions,
                throwExceptionOnWarning,
                existingDataSource);
        // Both values are checked only after the base constructor has run. They are assigned
        // before initConnections and the monitor start, so any native connection opened from here
        // on finds them set when createNativeConnection reads them.
        Arguments.require.notNull(osUser).notNull(hostName);
        this.osUser = osUser;
        this.hostName = hostName;
        initConnections();
        if(startMonitor)
            super.startMonitorThread();
        // Registration in the shared DATA_SOURCES collection comes last, so an instance is added
        // only if every step above succeeded.
        DATA_SOURCES.add(this);
    }

    @Override
    public String toNativeSql(final String sql) throws Exception {
        // Rewriting is delegated to the single shared SqlServerSqlPreprocessor instance.
        return SqlServerSqlPreprocessor.INSTANCE.apply(sql);
    }

    @Override
    protected SqlServerExtendedConnection createExtendedConnection(final NativeConnection nativeConnection) throws SQLException {
        return new SqlServerExtendedConnection(this, nativeConnection);
    }

    @Override
    protected void closeConnection(final DefaultExtendedConnection extendedConnection) {
        try {
            // Statements turn auto-commit off in beforeExecute, so it is restored here. If that
            // fails the connection is marked dead, and the finally block hands it to the base
            // class either way.
            extendedConnection.getNativeConnection().setAutoCommit(true);
        } catch(final SQLException e) {
            extendedConnection.markDead(e);
        } finally {
            super.closeConnection(extendedConnection);
        }
    }

    @Override
    public void keepAlive(final Connection connection) throws SQLException {
        // Keep-alive must run outside a transaction; it reads one row of a trivial query and
        // discards it.
        assert connection.getAutoCommit();
        try(final Statement statement = connection.createStatement();
            final ResultSet rs = statement.executeQuery("SELECT 1")) {
            rs.next();
        }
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
    protected Connection createNativeConnection(final long connectionTimeOutMillis, final UserPassword password) throws SQLException {
        final Properties properties = new Properties();
        // Integer division turns milliseconds into whole seconds: 30000 gives "30", 2500 gives
        // "2", and anything under 1000 gives "0".
        properties.setProperty("loginTimeout", Long.toString(connectionTimeOutMillis / 1000));
        properties.setProperty("workstationID", hostName);
        // The OS user is cut to 30 by TextUtils.leftUtf, then a slash and the application name
        // follow; user "ops" with application "Importer" gives "ops/Importer".
        properties.setProperty("applicationName", TextUtils.leftUtf(osUser, 30) + "/" + applicationName);

        // Credentials go into the same properties object that is passed to connect.
        password.addTo(properties);

        final Connection connection = driver.connect(getUrl(), properties);
        assert connection.getAutoCommit();

        try (Statement st = connection.createStatement()) {
            st.execute("SET LANGUAGE us_english"); // avoid problems with ms sql date formats
        } catch(final Throwable e) {
            try {
                connection.close();
            } catch(final SQLException closeException) {
                e.addSuppressed(closeException);
            }
            throw e;
        }
        return connection;
    }

    @Override
    @SuppressWarnings({"unchecked", "ThrowableResultOfMethodCallIgnored"})
    public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
        try {
            // Both queries run inside the try, so a failure in either is reported as a permission
            // problem, with the original message appended and the original exception kept as
            // cause.
            final int maxConnections = getInt("SELECT @@MAX_CONNECTIONS");
            final ServerConnectionInfo[] infos =
                    parse("SELECT s.client_interface_name as osUsername, s.program_name, s.host_name, s.login_time, s.login_name, s.status "
                            + "FROM sys.dm_exec_connections AS c JOIN sys.dm_exec_sessions AS s ON c.session_id = s.session_id",
                            rs -> {
                                final ExtendedResultSet res = (ExtendedResultSet)rs;
                                // Each row is mapped by parseServerConnectionInfo. The supplier
                                // cannot declare checked exceptions, so sneakyThrow passes them on
                                // unwrapped.
                                return (ServerConnectionInfo[])res.toArray(ServerConnectionInfo.clasz,
                                    Consumer.none(), () -> {
                                        try {
                                            return parseServerConnectionInfo(res);
                                        } catch(final Throwable throwable) {
                                            throw sneakyThrow(throwable);
                                        }
                                    });
                            });
            return new ServerConnectionInfos(infos, maxConnections);
        } catch(final SQLException e) {
            throw new SQLException("Missing permissions to view server state. "
                    + "It is recommended that DBAs execute GRANT VIEW SERVER STATE to <fews_database_owner> "
                    + "so that Delft-FEWS can monitor its own connections. " + e.getMessage(), e);
        }
    }

    @Override
    protected boolean isAutoGeneratedIndex(final String name) {
        return name.length() > 31;
    }

    private static ServerConnectionInfo parseServerConnectionInfo(final ExtendedResultSet rs) throws SQLException {
        final String programName = rs.getString("program_name");
        // Null program, host and OS user columns become "unknown"; non-null values are trimmed.
        final String program = programName == null ? "unknown" : programName.trim();
        final String hostName = rs.getString("host_name");
        final String host = hostName == null ? "unknown" : hostName.trim();
        final long connectionTime = rs.getTimeStampAsMillis("login_time");
        final String loginName = rs.getString("login_name").trim();
        final String osUsername = rs.getString("osUsername");
        final String osUsernameDef = osUsername == null ? "unknown" : osUsername.trim();
        // No process id or extra connection info is read here, so the fixed values 0 and an empty
        // string are used, and null goes in as the third constructor argument.
        final long userPId = 0L;
        // Only a status of "running" in any letter case counts as ACTIVE; "sleeping", null or any
        // other value gives IDLE.
        final ServerConnectionInfo.State state = "Running".equalsIgnoreCase(rs.getString("status")) ? ServerConnectionInfo.State.ACTIVE : ServerConnectionInfo.State.IDLE;
        final String connectionInfo = "";
        return new ServerConnectionInfo(connectionTime, host, null, program, loginName, osUsernameDef, userPId, state, connectionInfo);
    }

    @Override
    public boolean isRecoverableThrowable(final Throwable e) {
        // Checks run from the base class rules, through the type of the deepest cause, to message
        // text; the first match returns true.
        if(super.isRecoverableThrowable(e))
            return true;
        final Throwable root = ExceptionUtils.getDeepestCause(e);
        if(root instanceof SQLTimeOutException)
            return true;
        if(root instanceof SocketTimeoutException)
            return true;
        if(root instanceof SocketException)
            return true;
        if(root instanceof UnknownHostException)
            return true;
        // The read-only database message counts as recoverable only once the
        // oneNativeConnectionSuccessfullyCreated flag is set.
        if(oneNativeConnectionSuccessfullyCreated &&
                ExceptionUtils.messageContainsAnyOf(e, "because the database is read-only"))
            return true;
        // The remaining cases match message fragments, with English and non-English texts for the
        // closed-connection and secure-connection failures.
        return ExceptionUtils.messageContainsAnyOf(e,
            "Login failed. The login is from an untrusted domain and cannot be used with Integrated authentication.",
            "SHUTDOWN is in progress",
            "Retry the transaction",
            "La conexión está cerrada", //es
            "Connection reset",
            "The connection is closed",
            "Se cerrÃ³ la conexiÃ³n", //es
            "The connection has been closed",
            "Connection object is closed",
            "The driver could not establish a secure connection to SQL Server by using Secure Sockets Layer (SSL) encryption",
            "El controlador no pudo establecer una conexiÃ³n segura con SQL Server con el cifrado de Capa de sockets seguros (SSL). Error");
    }

    @Override
    public boolean isInterruptedException(final Exception e) {
        // Interruption is recognized only from the message text, not from the exception type.
        return ExceptionUtils.messageContains(e, "Thread execution interrupted");
    }

    @Override
    protected boolean isUniqueConstraintViolation(final SQLException e) {
        // Any message containing "UNIQUE KEY" matches, in addition to the PRIMARY KEY and
        // "Violation of UNIQUE" texts.
        return ExceptionUtils.messageContainsAnyOf(e,
                "Violation of PRIMARY KEY constraint",
                "InfracciÃ³n de la restricciÃ³n PRIMARY KEY",
                "UNIQUE KEY",
                "Violation of UNIQUE");
    }

    @Override
    protected boolean isForeignKeyConstraintViolation(final SQLException e) {
        return ExceptionUtils.messageContains(e, "conflicted with the FOREIGN KEY constraint");
    }

    @Override
    protected boolean isFatalException(final Exception e) {
        // The error code is read from the deepest cause, so a 9002 wrapped inside other exceptions
        // is still found.
        final Throwable root = ExceptionUtils.getDeepestCause(e);
        if(root instanceof SQLException) {
            if(((SQLException)root).getErrorCode() == 9002) {
                // TransactionLog full error, log file can't grow anymore
                return true;
            }
        }
        // Because the plain "Login failed" fragment is listed, any message containing it is fatal,
        // not just the untrusted-domain one.
        return ExceptionUtils.messageContainsAnyOf(e,
                "Login failed. The login is from an untrusted domain and cannot be used with Integrated authentication.",
                "Login failed",
                "Invalid column name", /*cause is a missing column in DB. Processing will not succeed unless column is added to DB from script*/
                "Could not allocate space for object");
    }

    @Override
    protected boolean isUserPasswordException(final SQLException e) {
        // Only messages that contain the login-failed-for-user text count as a credential problem.
        return ExceptionUtils.messageContains(e, "Login failed for user");
    }

    @Override
    public boolean isBlobSupported() {
        return false;
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to the type parameter is erased and never checked, so a checked exception
        // leaves as it is. The RuntimeException return type lets callers write throw
        // sneakyThrow(...) so the compiler sees that branch end.
        throw (T) thrown;
    }
}

/*
 * Connects the connection-pool framework to SQL Server through the driver class named in DRIVER.
 * It builds native connections with login timeout, workstation and application-name properties,
 * then switches each session to us_english. It also reports server-side session info and decides
 * from exception types and message text whether a failure is recoverable, fatal, a credential
 * error or a constraint violation. The statements created through SqlServerExtendedConnection turn
 * autocommit off before each execution. closeConnection turns it back on before the connection is
 * handed to the base class, so each pooled connection starts again in the driver's default mode.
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
     * Loaded once per class load through this class's loader and shared by every instance, which
     * all hand it to the base constructor.
     */
    private static final Driver DRIVER = SqlUtils.loadDriver(SqlServerExtendedDataSource.class.getClassLoader(), "com.microsoft.sqlserver.jdbc.SQLServerDriver");
    /**
     * Runs from DateUtils.getTime(1, 1, 1) up to 1000 below DateUtils.getTime(10000, 1, 1), so the
     * value of that upper call is never inside the period.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(1, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000);

    /**
     * Both fields are read only when a native connection is built, where they fill the
     * applicationName and workstationID properties.
     */
    private final String osUser;
    private final String hostName;

    public SqlServerExtendedDataSource(final UrlUserPassword urlUserPassword, final String applicationName, final String osUser, final String hostName,
                                       final ServerTime serverTime, final TableModificationTimes tableModificationTimes, final BiFunction<ExtendedConnection, String, String, Exception> queryPreprocessor,
                                       final int maxConnectionsPerDataSource, final boolean useConnectionCaching, final boolean trackOrphanedConnections, final boolean monitorConnections,
                                       final ExtendedDataSource source ) throws SQLException {
        super(DRIVER, urlUserPassword, applicationName, queryPreprocessor, TriFunction.NULL, "SqlServer", serverTime, tableModificationTimes,
                  maxConnectionsPerDataSource, useConnectionCaching, trackOrphanedConnections, source);
        // Both values must be non-null and stored before initConnections runs, because
        // createNativeConnection reads them for every connection it opens.
        Arguments.require.notNull(osUser).notNull(hostName);
        this.osUser = osUser;
        this.hostName = hostName;

        // Connections are opened only after construction is complete; the optional monitor thread
        // is then started, and the source is added to the shared DATA_SOURCES registry last.
        initConnections();
        if (monitorConnections) super.startMonitorThread();
        DATA_SOURCES.add(this);
    }

    @Override
    public String toNativeSql(final String sql) throws Exception {
        return SqlServerSqlPreprocessor.INSTANCE.apply(sql);
    }

    @Override
    protected SqlServerExtendedConnection createExtendedConnection(final NativeConnection nativeConnection) throws SQLException {
        return new SqlServerExtendedConnection(this, nativeConnection);
    }

    @Override
    protected void closeConnection(final DefaultExtendedConnection extendedConnection) {
        try {
            // Statements switch autocommit off in beforeExecute, so it is reset here. If the reset
            // fails the connection is marked dead, and the finally block still passes it to the
            // base close in every case.
            extendedConnection.getNativeConnection().setAutoCommit(true);             // restore default autocommit
        } catch (final SQLException e) {
            extendedConnection.markDead();
        } finally {
            super.closeConnection(extendedConnection);
        }
    }

    @Override
    public void keepAlive(final Connection connection) throws SQLException {
        // The probe assumes no transaction is open; SELECT 1 makes a round trip, and any driver
        // failure propagates to the caller as SQLException.
        assert connection.getAutoCommit();
        try (final Statement statement = connection.createStatement();
             final ResultSet resultSet = statement.executeQuery("SELECT 1")) {
            resultSet.next();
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
    protected Connection createNativeConnection(final long loginTimeoutMillis, final UserPassword password) throws SQLException {
        final Properties properties = new Properties();
        // The driver takes this property in whole seconds, so the division truncates: 15500 ms
        // becomes 15 and anything below 1000 ms becomes 0.
        properties.setProperty("loginTimeout", Long.toString(loginTimeoutMillis / 1000L));
        properties.setProperty("workstationID", hostName);
        // The OS user is cut by TextUtils.leftUtf to 30 and joined with a slash to the application
        // name, so a user "ops" and application "app" give "ops/app".
        properties.setProperty("applicationName", TextUtils.leftUtf(osUser, 30) + '/' + applicationName);
        password.addTo(properties);
        final Connection connection = driver.connect(getUrl(), properties);

        assert connection.getAutoCommit(); // SQL Server default autocommit==true
        // If the language switch fails, the new connection is closed before the original exception
        // is rethrown; any error from that close is attached to it as a suppressed exception.
        try (final Statement statement = connection.createStatement()) {
            // set language to us_english, this ensures that date formats etc. are in ENGLISH
            statement.execute("SET LANGUAGE us_english");
        } catch (final SQLException e) {
            try {
                connection.close();
            } catch (final SQLException closeException) {
                e.addSuppressed(closeException);
            }
            throw e;
        }
        return connection;
    }

    @Override
    public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
        try {
            // When the configured 'user connections' value is 0, the query uses the option's
            // maximum column instead, so the result is always a concrete number.
            final int maxConnections = getInt("SELECT CASE WHEN value=0 THEN maximum ELSE value END as maxConnections FROM sys.configurations where name ='user connections'");
            // Each row of the join between connections and sessions becomes one
            // ServerConnectionInfo through parseServerConnectionInfo.
            final ServerConnectionInfo[] connections = parse("SELECT s.client_interface_name as osUsername, s.program_name, s.host_name," +
                                              " s.login_time, s.login_name, s.status FROM sys.dm_exec_connections"
                                              + " AS c JOIN sys.dm_exec_sessions AS s ON c.session_id = s.session_id",
                                                             resultSet -> ((ExtendedResultSet) resultSet).toArray(ServerConnectionInfo.clasz, Consumer.none(), () -> parseServerConnectionInfo((ExtendedResultSet) resultSet)));
            return new ServerConnectionInfos(connections, maxConnections);
        } catch (final SQLException e) {
            // Any SQLException from either query is rethrown with the permission hint in front of
            // the original message, and the original is kept as the cause.
            throw new SQLException("Missing permissions to view server state. It is recommended that DBAs execute " +
                    "GRANT VIEW SERVER STATE to <fews_database_owner> so that Delft-FEWS can monitor its own connections. " + e.getMessage(), e);
        }
    }

    @Override
    protected boolean isAutoGeneratedIndex(String name) {
        return name.length()>31;
    }

    private static ServerConnectionInfo parseServerConnectionInfo(final ExtendedResultSet resultSet) throws SQLException {
        final String app_ = resultSet.getString("program_name");
        // Null text columns become "unknown" and all other values are trimmed; CPU time is not
        // queried and is always 0.
        final String applicationName = app_ == null ? "unknown" : app_.trim();
        final String host_ = resultSet.getString("host_name");
        final String workstation = host_ == null ? "unknown" : host_.trim();
        final long loginTime = resultSet.getTimeStampAsMillis("login_time");
        final String user = resultSet.getString("login_name").trim();
        final String osUsername_ = resultSet.getString("osUsername");
        final String osUsername = osUsername_ == null ? "unknown" : osUsername_.trim();
        final long cpuTime = 0;
        // Only a status equal to "Running", ignoring case, counts as ACTIVE; for example
        // "sleeping" or a null status gives IDLE.
        final ServerConnectionInfo.State state = "Running".equalsIgnoreCase(resultSet.getString("status")) ? ServerConnectionInfo.State.ACTIVE : ServerConnectionInfo.State.IDLE;
        return new ServerConnectionInfo(loginTime, workstation, applicationName, user, osUsername, cpuTime, state, "");
    }


    @Override
    public boolean isRecoverableThrowable(final Throwable throwable) {
        // The base class is checked first. After that, the deepest cause is matched by type:
        // timeouts, socket errors and unknown hosts count as recoverable.
        if (super.isRecoverableThrowable(throwable)) return true;
        final Throwable cause = ExceptionUtils.getDeepestCause(throwable);
        if (cause instanceof SQLTimeOutException) return true;
        if (cause instanceof SocketTimeoutException) return true;
        if (cause instanceof SocketException) return true;
        if (cause instanceof UnknownHostException) return true;
        // As a last step, the message text of the throwable is searched for any entry in
        // recoverableMessages.
        return ExceptionUtils.messageContainsAnyOf(throwable, recoverableMessages);
    }


    @Override
    public boolean isInterruptedException(final Exception e) {
        // Interruption is detected only by this driver message text, and the statement and
        // result-set wrappers match the same text.
        return ExceptionUtils.messageContains(e, "Thread execution interrupted");
    }

    @Override
    protected boolean isUniqueConstraintViolation(final SQLException e) {
        // Matching is by message substring, including a Spanish-language variant, so primary-key
        // and unique-key violations are both reported.
        return ExceptionUtils.messageContainsAnyOf(e,
                "Violation of PRIMARY KEY constraint",
                "Infracci\u00c3\u00b3n de la restricci\u00c3\u00b3n PRIMARY KEY",
                "UNIQUE KEY",
                "Violation of UNIQUE");
    }

    @Override
    protected boolean isForeignKeyConstraintViolation(final SQLException e) {
        return ExceptionUtils.messageContains(e, "conflicted with the FOREIGN KEY constraint");
    }

    @Override
    protected boolean isFatalException(final Exception e) {
        // Any message containing "Login failed" counts as fatal, so the longer
        // integrated-authentication text is already covered by the shorter entry.
        return ExceptionUtils.messageContainsAnyOf(e,
                "Login failed. The login is from an untrusted domain and cannot be used with Integrated authentication.",
                "Login failed",
                "Could not allocate space for object");
    }

    @Override
    protected boolean isUserPasswordException(final SQLException e) {
        return ExceptionUtils.messageContains(e, "Login failed for user");
    }

    @Override
    public boolean isBlobSupported() {
        // Returns false for every instance.
        return false;
    }


    /**
     * Substrings matched against exception messages by isRecoverableThrowable; the list includes
     * English and Spanish driver texts for the same conditions.
     */
    private static final String[] recoverableMessages = new String[] {
            "Login failed. The login is from an untrusted domain and cannot be used with Integrated authentication.",
            "SHUTDOWN is in progress",
            "Retry the transaction",
            "Connection reset",
            "The connection is closed",                   // English language
            "Se cerr\u00c3\u00b3 la conexi\u00c3\u00b3n",               // Spanish language
            "The connection has been closed",             // English language
            "Connection object is closed",
            "The driver could not establish a secure connection to SQL Server by using Secure Sockets Layer (SSL) encryption",
            "El controlador no pudo establecer una conexi\u00c3\u00b3n segura con SQL Server con el cifrado de Capa de sockets seguros (SSL). Error"
    };

}

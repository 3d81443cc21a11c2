/*
 * Wraps the shared JDBC data source for SQL Server. The constructor hands the driver and settings
 * to the superclass, opens connections and registers itself in DATA_SOURCES, and the overrides
 * supply the SQL Server parts. createNativeConnection opens each driver connection with login
 * properties and passes it to initConnection, which sets the session language and checks row
 * versioning until oneNativeConnectionSuccessfullyCreated is set. The exception tests sort
 * failures into recoverable, fatal, login and constraint cases, mostly by matching message texts.
 * closeConnection restores autocommit, which keepAlive and initConnection assert.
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
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.AutoCloseOnFailure;

import static nl.ixvodex.util.ExceptionUtils.getDeepestCause;
import static nl.ixvodex.util.ExceptionUtils.messageContains;
import static nl.ixvodex.util.ExceptionUtils.messageContainsAnyOf;

public class SqlServerExtendedDataSource extends DefaultExtendedDataSource {
    private static final Driver DRIVER = SqlUtils.loadDriver(SqlServerExtendedDataSource.class.getClassLoader(), "com.microsoft.sqlserver.jdbc.SQLServerDriver");
    /**
     * The range runs from 1 January of year 1 to one second before 1 January of year 10000, and is
     * then passed through getCommon with SqlUtils.FIREBIRD_SUPPORTED_TIMESTAMP_PERIOD.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(1, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000).getCommon(SqlUtils.FIREBIRD_SUPPORTED_TIMESTAMP_PERIOD);

    private final String osUser;
    private final String hostName;
    /**
     * When true, initConnection fails on the first native connection if read-committed snapshot is
     * off for its database.
     */
    private final boolean requireRowVersioning;

    public SqlServerExtendedDataSource(UrlUserPassword urlUserPassword, String applicationName,
                                       String osUser, String hostName,
                                       ServerTime serverTime, TableModificationTimes modificationTimes,
                                       BiFunction<ExtendedConnection, String, String, Exception> constraintDescriber,
                                       int maxConnections, boolean connectionPooling, boolean useForBatchTransactions,
                                       boolean monitorConnections, ExtendedDataSource parent, boolean requireRowVersioning) throws SQLException {
        // Accents are stripped before the superclass stores the application name, which
        // createNativeConnection later sends in the applicationName login property.
        super(DRIVER, urlUserPassword, TextUtils.stripAccents(applicationName), constraintDescriber, TriFunction.NULL, "SqlServer", serverTime,
                modificationTimes, maxConnections,
                connectionPooling, useForBatchTransactions, parent);
        // Both values are required because createNativeConnection writes them into the driver
        // properties of every connection.
        Arguments.require.notNull(osUser).notNull(hostName);
        this.osUser = osUser;
        this.hostName = hostName;
        this.requireRowVersioning = requireRowVersioning;

        // The fields are assigned first so they can be read when connections are set up. The
        // monitor thread starts only after that, and only when monitorConnections is true.
        initConnections();
        if (monitorConnections) super.startMonitorThread();

        DATA_SOURCES.add(this);
    }

    public String toNativeSql(String sql) throws Exception {
        return SqlServerSqlPreprocessor.INSTANCE.apply(sql);
    }

    protected SqlServerExtendedConnection createExtendedConnection(NativeConnection connection) throws SQLException {
        return new SqlServerExtendedConnection(this, connection);
    }

    @Override
    protected void closeConnection(DefaultExtendedConnection connection) {
        // Autocommit is restored before the connection goes back to the superclass, because
        // keepAlive asserts it. If restoring fails, the connection is marked dead. The return does
        // not skip the finally block, so super.closeConnection runs on both paths.
        try {
            // XXX if autocommit wasn't turned back on, we get one broken connection. Find ways to test this
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            connection.markDead(e);
            return;
        } finally {
            super.closeConnection(connection);
        }
    }

    /**
     * Runs SELECT 1 and reads its row, forcing one round trip to the server. Callers must pass a
     * connection in autocommit mode.
     */
    public void keepAlive(Connection connection) throws SQLException {
        assert connection.getAutoCommit();
        try (Statement statement = connection.createStatement();
             ResultSet set = statement.executeQuery("SELECT 1")) {
            set.next();
        }
    }

    public Period getSupportedTimeStampPeriod() {
        return SUPPORTED_TIMESTAMP_PERIOD;
    }

    public String getTypeName() {
        return "SQL Server";
    }

    protected Connection createNativeConnection(Timeout timeout, UserPassword userPassword) throws SQLException {
        Properties properties = new Properties();
        // Integer division truncates to whole seconds: 2999 ms left gives "2", and anything under
        // 1000 ms gives "0".
        properties.setProperty("loginTimeout", Long.toString(timeout.getTimeLeftMillis() / 1000));
        properties.setProperty("workstationID", hostName);
        // The server sees the OS user, cut by TextUtils.leftUtf to 30, then a slash and the
        // application name. For example, user "u1" and application "X" give "u1/X".
        properties.setProperty("applicationName", TextUtils.leftUtf(osUser, 30) + '/' + applicationName);
        userPassword.addTo(properties);
        String url = getUrl();
        // The option is appended only when the URL does not already name it, so a URL that sets it
        // keeps its own value.
        if (!url.contains("sendStringParametersAsUnicode")) {
            url += ";sendStringParametersAsUnicode=false";
        }
        //noinspection resource
        try (AutoCloseOnFailure ac = new AutoCloseOnFailure(driverInstance.connect(url, properties))) {
            return ac.markSuccessful(this::initConnection);
        }
    }

    private void initConnection(Connection connection) throws SQLException {
        assert connection.getAutoCommit();
        try (Statement statement = connection.createStatement()) {
            // Runs on every new connection, before the early return, so every session gets server
            // messages in English, the language of most texts the exception tests match.
            statement.execute("SET LANGUAGE us_english");
            // Once any native connection has been created successfully, later connections skip the
            // row versioning check.
            if (oneNativeConnectionSuccessfullyCreated) {
                return;
            }
            if (requireRowVersioning) {
                if (!isRowVersioningSwitchedOn(statement)) {
                    // There are two outcomes. With ";databaseName=" in the URL, the database
                    // itself lacks row versioning. Without it, the current database and schema
                    // names are read and reported so the URL can be checked.
                    if (urlUserPassword.getUrl().contains(";databaseName=")) {
                        throw new SQLException("Row versioning should be switched on for SQL Server");
                    } else {
                        try (ResultSet set = statement.executeQuery("select db_name(), schema_name()")) {
                            set.next();
                            String dbName = set.getString(1);
                            String schemaName = set.getString(2);
                            throw new SQLException(String.format("Please double-check the database url. No ;databaseName= detected in the database %s schema %s, if the database url is set using bash export please use surrounding quotes", dbName, schemaName));
                        }
                    }
                }
            }
        }
    }

    private static boolean isRowVersioningSwitchedOn(Statement statement) {
        try {
            // Reads the flag from sys.databases for whichever database the session is currently
            // in.
            try (ResultSet set = statement.executeQuery("SELECT is_read_committed_snapshot_on FROM sys.databases WHERE name= db_name()")) {
                set.next();
                return set.getBoolean(1);
            }
        } catch (SQLException e) {
            // Assume row versioning is on when it cannot be checked
            return true;
        }
    }

    public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
        // Both queries share one try. A failure in either, including a SQLException tunnelled out
        // of the row lambda, is rethrown with the permissions hint and the original as cause.
        try {
            int maxConnections = getInt("SELECT @@MAX_CONNECTIONS");
            ServerConnectionInfo[] serverConnectionInfos = parse("SELECT NULLIF(nt_domain + '\\' + nt_user_name, '\\') AS osUsername,"+
                    " program_name, host_name, login_time, login_name, status"+
                    " FROM sys.dm_exec_sessions", set -> (ServerConnectionInfo[]) set.toArray(ServerConnectionInfo.clasz, Consumer.none(), () -> {
                try {
                    return parseServerConnectionInfo(set);
                } catch (SQLException e) {
                    // rethrow never returns. The throw keyword only satisfies the compiler, while
                    // the original SQLException propagates unchanged.
                    throw rethrow(e);
                }
            }));
            return new ServerConnectionInfos(serverConnectionInfos, maxConnections);
        } catch (SQLException e) {
            throw new SQLException("Missing permissions to view server state. " +
                    "It is recommended that DBAs execute " +
                    "GRANT VIEW SERVER STATE to <fews_database_owner> so that Delft-FEWS can monitor its own connections. " +
                    e.getMessage(), e);
        }
    }

    protected boolean isAutoGeneratedIndex(String name) {
        return name.length() > 31;
    }

    private static ServerConnectionInfo parseServerConnectionInfo(ExtendedResultSet set) throws SQLException {
        String programName = set.getString("program_name");
        programName = programName == null ? "unknown" : programName.trim();
        String hostName = set.getString("host_name");
        hostName = hostName == null ? "unknown" : hostName.trim();
        long loginTime = set.getTimeStampAsMillis("login_time");
        String userName = set.getString("login_name").trim();
        String osUsername = set.getString("osUsername");
        osUsername = osUsername == null ? "unknown" : osUsername.trim();

        // The query selects no session id or error, so these are fixed at 0 and empty.
        long sessionId = 0;
        String lastError = "";
        // Only "Running", in any letter case, maps to ACTIVE. "sleeping" or a null status become
        // IDLE.
        ServerConnectionInfo.State state = "Running".equalsIgnoreCase(set.getString("status")) ? ServerConnectionInfo.State.ACTIVE :ServerConnectionInfo.State.IDLE;
        return new ServerConnectionInfo(loginTime, hostName, null, programName, userName, osUsername, sessionId, state, lastError);
    }

    /**
     * Adds SQL Server cases to the superclass test: timeout, socket and host exceptions found as
     * the deepest cause, SQLState "08S01" on the deepest SQLException, and a list of message
     * texts. The read-only database text counts only after one native connection has succeeded, so
     * at first startup that rule alone does not make it recoverable.
     */
    public boolean isRecoverableThrowable(Throwable t) {
        return super.isRecoverableThrowable(t) ||
                getDeepestCause(t) instanceof SQLTimeOutException ||
                getDeepestCause(t) instanceof SocketTimeoutException ||
                getDeepestCause(t) instanceof SocketException ||
                getDeepestCause(t) instanceof UnknownHostException ||
                oneNativeConnectionSuccessfullyCreated && messageContainsAnyOf(t, "because the database is read-only") ||
                getDeepestCause(t) instanceof SQLException && "08S01".equals(((SQLException)getDeepestCause(t)).getSQLState()) ||
                messageContainsAnyOf(t, "Login failed. The login is from an untrusted domain and cannot be used with Integrated authentication.",
                        "SHUTDOWN is in progress",
                        "Retry the transaction","Connection reset", "Read/Write error Socket closed",
                        "The connection is closed",
                        "Fatal error 615 occurred",
                        "La conexión está cerrada",
                        "Se cerrÃ³ la conexiÃ³n",
                        "Die Verbindung wurde geschlossen",
                        "The connection has been closed",
                        "Connection object is closed",
                         "Server is in script upgrade mode. Only administrator can connect at this time",
                        "The driver could not establish a secure connection to SQL Server by using Secure Sockets Layer (SSL) encryption",
                        "the database replica is in the PRIMARY or SECONDARY role. Try the operation again later");
    }

    @Override
    protected boolean isUniqueConstraintViolation(SQLException e) {
        return messageContainsAnyOf(e,
                "Violation of PRIMARY KEY constraint",
                "InfracciÃ³n de la restricciÃ³n PRIMARY KEY",
                "UNIQUE KEY",
                "Violation of UNIQUE");
    }

    @Override
    protected boolean isForeignKeyConstraintViolation(SQLException e) {
        return messageContains(e, "conflicted with the FOREIGN KEY constraint");
    }

    @Override
    protected boolean isFatalException(Exception e) {
        // Error code 9002 is tested only on the deepest SQLException in the cause chain. The
        // listed texts go through messageContainsAnyOf, where the general "Login failed" entry
        // already covers the longer login text.
        return getDeepestCause(e) instanceof SQLException && ((SQLException) getDeepestCause(e)).getErrorCode() == 9002 ||
               messageContainsAnyOf(e,
                       "Login failed. The login is from an untrusted domain and cannot be used with Integrated authentication.",
                       "Login failed",
                       "Invalid column name",
                       "Could not allocate space for object");
    }

    @Override
    protected boolean isUserPasswordException(SQLException e) {return messageContains(e, "Login failed for user");}

    @Override
    public boolean isBlobSupported() {return false;}

    // Throws a checked exception from inside a lambda without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast never fails
        // and the checked exception propagates as is. The RuntimeException return type only lets
        // callers write throw rethrow(e).
        throw (T) thrown;
    }
}

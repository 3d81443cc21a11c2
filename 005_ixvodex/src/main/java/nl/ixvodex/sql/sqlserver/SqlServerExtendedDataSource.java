/*
 * Adapts the shared extended data source to SQL Server through the Microsoft JDBC driver. The
 * constructor passes the driver and settings to the base class, stores the host and OS user, then
 * opens the initial connections. Each native connection gets login properties, a US English
 * session language and, while no connection has yet succeeded, a row-versioning check. The
 * remaining overrides classify SQL Server exceptions by type, SQL state, error code or message
 * text. They also report the supported timestamp range and read session details from
 * sys.dm_exec_sessions.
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
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.AutoCloseOnFailure;

public class SqlServerExtendedDataSource extends DefaultExtendedDataSource
{
    /**
     * Loaded once per class through this class's loader and handed to the base class on every
     * construction.
     */
    private static final Driver DRIVER = SqlUtils.loadDriver(
        SqlServerExtendedDataSource.class.getClassLoader(), "com.microsoft.sqlserver.jdbc.SQLServerDriver");

    /**
     * Runs from 0001-01-01 to one second before 10000-01-01, which is 9999-12-31 23:59:59. It is
     * then narrowed to the overlap with the other period constant in SqlUtils, so the result is
     * never wider than either.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(
        DateUtils.getTime(1,1,1), DateUtils.getTime(10000,1,1) - 1000L)
            .getCommon(SqlUtils.FIREBIRD_SUPPORTED_TIMESTAMP_PERIOD);

    /**
     * Is sent with the login as the first part of the applicationName property.
     */
    private final String osUser;
    /**
     * Is sent with the login as workstationID.
     */
    private final String hostName;
    /**
     * Is checked only while no native connection has yet been created successfully.
     */
    private final boolean requireRowVersioning;

    public SqlServerExtendedDataSource(UrlUserPassword urlUserPassword,
            String applicationName,
            String osUser,
            String hostName,
            ServerTime serverTime,
            TableModificationTimes tableModificationTimes,
            BiFunction<ExtendedConnection, String, String, Exception> javaOrSqlExceptionAnalyzer,
            int maxConnections,
            boolean multiThreadedUse,
            boolean connectInParallel,
            boolean startMonitorThread,
            ExtendedDataSource propagateConnectionNeedsConfigChangeTo,
            boolean requireRowVersioning)
            throws SQLException
    {
        super(DRIVER, urlUserPassword,
            TextUtils.stripAccents(applicationName),
            javaOrSqlExceptionAnalyzer, TriFunction.NULL, "SqlServer", serverTime, tableModificationTimes, maxConnections, multiThreadedUse, connectInParallel, propagateConnectionNeedsConfigChangeTo);

        // The fields must be assigned before initConnections, because opening connections reads
        // hostName, osUser and requireRowVersioning through createNativeConnection.
        Arguments.require.notNull(osUser).notNull(hostName);
        this.osUser = osUser;
        this.hostName = hostName;
        this.requireRowVersioning = requireRowVersioning;
        initConnections();
        // The monitor thread starts only after the initial connections exist. The data source is
        // registered in DATA_SOURCES last, once construction can no longer fail.
        if(startMonitorThread) super.startMonitorThread();
        DATA_SOURCES.add(this);
    }

    @Override public String toNativeSql(String sql) throws Exception
    {
        // Every statement goes through the shared SqlServerSqlPreprocessor instance before it
        // reaches the driver.
        return SqlServerSqlPreprocessor.INSTANCE.apply(sql);
    }

    @Override protected SqlServerExtendedConnection createExtendedConnection(NativeConnection c)
            throws SQLException
    {
        return new SqlServerExtendedConnection(this, c);
    }

    @Override protected void closeConnection(DefaultExtendedConnection connection)
    {
        // Set auto commit, even when using pooled connections.
        try
        {
            // Restoring auto-commit keeps keepAlive and initConnection, which assert auto-commit,
            // valid for a reused pooled connection.
            connection.setAutoCommit(true);
        }
        catch(SQLException e)
        {
            // A connection whose auto-commit can't be reset is marked dead, and the finally block
            // still hands it to the base close.
            connection.markDead(e);
        }
        finally
        {
            super.closeConnection(connection);
        }
    }

    @Override public void keepAlive(java.sql.Connection c) throws java.sql.SQLException
    {
        assert c.getAutoCommit();
        // A one-row query proves the round trip to the server. Reading the row forces the result
        // to be fetched.
        try(Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT 1"))
        {
            rs.next();
        }
    }

    @Override public Period getSupportedTimeStampPeriod()
    {
        return SUPPORTED_TIMESTAMP_PERIOD;
    }

    @Override public String getTypeName()
    {
        return "SQL Server";
    }

    @Override protected java.sql.Connection createNativeConnection(Timeout timeout,
        UserPassword userPassword) throws SQLException
    {
        Properties p = new Properties();
        // Whole seconds, truncated. For example, 2500 ms left gives "2", and less than 1000 ms
        // gives "1", since "0" would mean the driver's default wait.
        p.setProperty("loginTimeout", Long.toString(Math.max(1L, timeout.getTimeLeftMillis() / 1000)));
        p.setProperty("workstationID", hostName);
        // For example, osUser "jdoe" and application "Importer" give "jdoe/Importer".
        p.setProperty("applicationName", // osUser limited to 30 chars
            TextUtils.leftUtf(osUser, 30) + "/" + applicationName);
        // Credentials are added to the same property set, so they travel with the login timeout
        // and names.
        userPassword.addTo(p);
        String url = getUrl();

        // Send string parameters as non-unicode unless the url specifies otherwise
        if(!url.contains("sendStringParametersAsUnicode"))
        {
            // The check is a plain substring test, so any mention of the key in the URL, with
            // either value, leaves the URL unchanged.
            url = url + ";sendStringParametersAsUnicode=false";
        }

        // initConnection runs through markSuccessful inside try-with-resources. The wrapper
        // therefore gets its close call whether or not initialization throws.
        try(AutoCloseOnFailure c = new AutoCloseOnFailure(driverInstance.connect(url, p)))
        {
            return (Connection)c.markSuccessful(connection -> initConnection((Connection)connection));
        }
    }

    private void initConnection(Connection c) throws SQLException
    {
        // New native connections are expected to start in auto-commit mode.
        assert c.getAutoCommit();

        // Set language to English
        try(Statement s = c.createStatement())
        {
            // Fixes the session language, which SQL Server uses for its message text and date
            // names.
            s.execute("SET LANGUAGE us_english");
            if(!oneNativeConnectionSuccessfullyCreated)
            {
                // A failed check throws, which stops the connection from being returned.
                if(requireRowVersioning && !isRowVersioningSwitchedOn(s))
                {
                    // No ;databaseName= in the URL may go unnoticed
                    if(!urlUserPassword.getUrl().contains(";databaseName="))
                        try(ResultSet r = s.executeQuery("select db_name(), schema_name()"))
                        {
                            r.next();
                            String databaseName = r.getString(1);
                            String schemaName = r.getString(2);
                            throw new SQLException(String.format("Please double-check the database url. " +
                                "No ;databaseName= detected in the database %s schema %s, " +
                                "if the database url is set using bash export please use surrounding quotes",
                                    databaseName, schemaName));
                        }

                    // Reached only when the URL does contain ";databaseName=". Without it, the
                    // query above throws first with the database and schema names.
                    throw new SQLException("Row versioning should be switched on for SQL Server");
                }
            }
        }
    }

    private static boolean isRowVersioningSwitchedOn(Statement s)
    {
        try
        {
            // Reads the read-committed-snapshot flag of the current database. If no row comes
            // back, next() is false and getBoolean then fails, which ends in the catch.
            try(ResultSet databaseNames = s.executeQuery(
                "SELECT is_read_committed_snapshot_on FROM sys.databases WHERE name= db_name()"))
            {
                databaseNames.next();
                return databaseNames.getBoolean(1);
            }
        }
        catch(SQLException e)
        {
            // Row versioning is assumed when the setting can't be read
            return true;
        }
    }

    @Override public ServerConnectionInfos getServerConnectionsInfos() throws SQLException
    {
        try
        {
            // A failure here or in the session query is rewrapped below with the permission hint,
            // whatever its real cause.
            int max = getInt("SELECT @@MAX_CONNECTIONS");
            ServerConnectionInfo[] connectionInfos = parse(
                "SELECT NULLIF(nt_domain + '\\' + nt_user_name, '\\') AS osUsername, program_name, host_name, login_time, login_name, status " +
                "FROM sys.dm_exec_sessions", r ->
                {
                    ExtendedResultSet rs = (ExtendedResultSet)r;
                    return rs.toArray(ServerConnectionInfo.clasz, Consumer.none(), () ->
                    {
                        try
                        {
                            return parseServerConnectionInfo(rs);
                        }
                        catch(SQLException e)
                        {
                            // Lets the checked SQLException leave the lambda. Its runtime type is
                            // still SQLException, so the catch below receives it and adds the
                            // permission hint.
                            throw sneakyThrow(e);
                        }
                    });
                });
            return new ServerConnectionInfos(connectionInfos, max);
        }
        catch(SQLException e)
        {
            throw new SQLException("Missing permissions to view server state." +
                " It is recommended that DBAs execute GRANT VIEW SERVER STATE" +
                " to <fews_database_owner> so that Delft-FEWS can monitor its own connections. " +
                e.getMessage(), e);
        }
    }

    @Override protected boolean isAutoGeneratedIndex(String indexName)
    {
        // Index names longer than 31 characters are treated as auto generated
        return indexName.length() > 31;
    }

    private static ServerConnectionInfo parseServerConnectionInfo(ExtendedResultSet rs) throws SQLException
    {
        String type = rs.getString("program_name");
        String instance = type == null ? "unknown" : type.trim();
        String host = rs.getString("host_name");
        String node = host == null ? "unknown" : host.trim();
        long timeStamp = rs.getTimeStampAsMillis("login_time");
        // Unlike the other text columns, login_name has no null fallback.
        String dbUser = rs.getString("login_name").trim();
        String osUser = rs.getString("osUsername");
        String remoteUsername = osUser == null ? "unknown" : osUser.trim();
        long age = 0;
        // Only a status equal to "Running", in any letter case, counts as active. Values such as
        // "sleeping" give IDLE.
        ServerConnectionInfo.State state = "Running".equalsIgnoreCase(rs.getString("status")) ? ServerConnectionInfo.State.ACTIVE : ServerConnectionInfo.State.IDLE;
        return new ServerConnectionInfo(timeStamp, node, null, instance, dbUser, remoteUsername, age, state, "");
    }

    @Override public boolean isRecoverableThrowable(Throwable t)
    {
        // The base class rules are checked first. This method only adds SQL Server cases on top of
        // them.
        if(super.isRecoverableThrowable(t)) return true;

        // Type checks use the innermost cause, because driver and socket errors usually arrive
        // wrapped.
        Throwable deepestCause = ExceptionUtils.getDeepestCause(t);
        if(deepestCause instanceof SQLTimeOutException) return true;
        if(deepestCause instanceof SocketTimeoutException) return true;
        if(deepestCause instanceof SocketException) return true;
        if(deepestCause instanceof UnknownHostException) return true;

        // Once a connection has succeeded, a read-only database is taken as temporary
        if(oneNativeConnectionSuccessfullyCreated &&
                ExceptionUtils.messageContainsAnyOf(t, new String[]{"because the database is read-only"}))
            return true;

        // SQL state 08S01 is the standard communication-link-failure code.
        if(deepestCause instanceof SQLException && "08S01".equals(((SQLException)deepestCause).getSQLState())) return true;

        // The message text of the whole exception is matched, including the driver's Spanish and
        // German connection-closed messages.
        return ExceptionUtils.messageContainsAnyOf(t, new String[]{
            "Login failed. The login is from an untrusted domain and cannot be used with Integrated authentication.",
            "SHUTDOWN is in progress",
            "Retry the transaction",
            "Connection reset",
            "Read/Write error Socket closed",
            "The connection is closed",
            "La conexi\u00f3n est\u00e1 cerrada",
            "Se cerr\u00c3\u00b3 la conexi\u00c3\u00b3n", //In es_ES they show the message with wrong encoding!
            "Die Verbindung wurde geschlossen",
            "The connection has been closed",
            "Connection object is closed",
            "Server is in script upgrade mode. Only administrator can connect at this time",
            "The driver could not establish a secure connection to SQL Server by using Secure Sockets Layer (SSL) encryption",
            "the database replica is in the PRIMARY or SECONDARY role. Try the operation again later"
         });
    }

    @Override protected boolean isUniqueConstraintViolation(SQLException e)
    {
        // Both an English and a Spanish primary key message are matched. Any message containing
        // "UNIQUE KEY" also counts.
        return ExceptionUtils.messageContainsAnyOf(e, new String[]{
            "Violation of PRIMARY KEY constraint",
            // Spanish message, with wrong encoding
            "Infracci\u00c3\u00b3n de la restricci\u00c3\u00b3n PRIMARY KEY",
            "UNIQUE KEY", "Violation of UNIQUE"
        });
    }

    @Override protected boolean isForeignKeyConstraintViolation(SQLException e)
    {
        return ExceptionUtils.messageContains(e, "conflicted with the FOREIGN KEY constraint");
    }

    @Override protected boolean isFatalException(Exception e)
    {
        // Error code 9002 is checked on the innermost cause only. The message list below is
        // matched against the exception as a whole.
        if(ExceptionUtils.getDeepestCause(e) instanceof SQLException)
            if(((SQLException)ExceptionUtils.getDeepestCause(e)).getErrorCode() == 9002) return true; // Transaction log full

        return ExceptionUtils.messageContainsAnyOf(e, new String[]{
            "Login failed. The login is from an untrusted domain and cannot be used with Integrated authentication.",
            "Login failed",
            "Invalid column name",
            "Could not allocate space for object"
        } );
    }

    @Override protected boolean isUserPasswordException(SQLException e)
    {
        // Matches a narrower text than the "Login failed" entry in isFatalException, so these
        // exceptions are reported as fatal too.
        return ExceptionUtils.messageContains(e, "Login failed for user");
    }

    @Override public boolean isBlobSupported()
    {
        // Always false for this data source.
        return false;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Java's type erasure makes the cast unchecked, so the original exception is thrown
        // unchanged. The declared RuntimeException return lets callers write "throw
        // sneakyThrow(e)".
        throw (T)thrown;
    }
}

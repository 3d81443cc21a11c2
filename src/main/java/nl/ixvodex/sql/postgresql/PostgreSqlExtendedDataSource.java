/*
 * Supplies PostgreSQL connections and PostgreSQL-specific behaviour to DefaultExtendedDataSource.
 * Each new driver connection gets session settings: a UTC time zone, an idle-in-transaction
 * timeout, asynchronous commit and an application_name of the form application;host;os-user, each
 * optional setting gated on the server version read from DatabaseMetaData.
 * parseServerConnectionInfo later splits that same application_name when reading pg_stat_activity.
 * Failures are sorted into recoverable, fatal, constraint and credential errors, mostly by message
 * text. Blob reads switch the connection out of autocommit first, and getBlobInputStream runs
 * consumeBlob on a background thread that copies the blob into a pipe the caller reads from.
 */
package nl.ixvodex.sql.postgresql;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.ServerConnectionInfo;
import nl.ixvodex.sql.ServerConnectionInfos;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.IORecoverableException;
import nl.ixvodex.util.io.InterruptibleInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;

public class PostgreSqlExtendedDataSource extends DefaultExtendedDataSource {
    private static final Logger log = LogManager.getLogger();
    private static final Driver DRIVER = SqlUtils.loadDriver(PostgreSqlExtendedDataSource.class.getClassLoader(), "org.postgresql.Driver");
    /**
     * Accepted timestamp range, from 1 January of year -4713 up to one second (1000 ms) before 1
     * January of year 294276, both computed by DateUtils.getTime.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(-4713, 1, 1), DateUtils.getTime(294276, 1, 1) - 1000);
    /**
     * Joined with the application name into application_name in createNativeConnection, so both
     * fields must be set before initConnections runs.
     */
    private final String osUser;
    private final String hostName;

    public PostgreSqlExtendedDataSource(UrlUserPassword urlUserPassword,
                                        String applicationName,
                                        String osUser,
                                        String hostName,
                                        ServerTime serverTime,
                                        TableModificationTimes timeStamps,
                                        BiFunction<ExtendedConnection, String, String, Exception> updateScriptHandler,
                                        int maxConnectionCount,
                                        boolean initRequired,
                                        boolean checkModificationTimeStamps,
                                        boolean startMonitorThread,
                                        ExtendedDataSource previousDataSource
    ) throws SQLException {
        super(DRIVER,
                urlUserPassword,
                applicationName,
                updateScriptHandler,
                TriFunction.NULL,
                "PostgreSQL",
                serverTime,
                timeStamps,
                maxConnectionCount,
                initRequired,
                checkModificationTimeStamps,
                previousDataSource
        );
        this.osUser = osUser;
        this.hostName = hostName;
        // Runs after osUser and hostName are assigned, because opening connections calls
        // createNativeConnection, which reads them.
        initConnections();
        if (startMonitorThread)
            super.startMonitorThread();
        // Registration happens only once connections are initialised; if initConnections throws,
        // this data source never reaches DATA_SOURCES.
        DATA_SOURCES.add(this);
    }

    @Override
    protected PostgreSqlExtendedConnection createExtendedConnection(NativeConnection connection) throws SQLException {
        return new PostgreSqlExtendedConnection(this, connection);
    }

    @Override
    public String toNativeSql(String sql) throws Exception {
        return PostgreSqlSqlPreprocessor.INSTANCE.apply(sql);
    }

    /**
     * Opens a driver connection and configures its session. A failure in a required setting fails
     * the whole call. Optional settings, each gated on server version, only log at debug level
     * when the server rejects them.
     */
    @Override
    protected Connection createNativeConnection(long timeout, UserPassword userParts) throws SQLException {
        Properties properties = new Properties();
        properties.setProperty("prepareThreshold", "1"); // Always use a prepared statement
        userParts.addTo(properties);
        // loginTimeout is in seconds, at least 1 and capped at 10: 30000 ms gives 10, 4000 ms gives 4,
        // anything under 1000 ms gives 1.
        properties.setProperty("loginTimeout", Long.toString(Math.max(1, Math.min(10, timeout / 1000))));

        // getUrl() supplies the JDBC URL; the properties carry the credentials, prepareThreshold
        // and the login timeout.
        Connection connection = DRIVER.connect(getUrl(), properties);
        assert connection.getAutoCommit();

        // All SET commands below share this statement. Any SQLException or RuntimeException
        // escaping the block closes the connection, so a half-configured connection is never
        // returned.
        try (Statement statement = connection.createStatement()) {
            connection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
            // This has no try of its own, so a failure here aborts the connection.
            statement.executeUpdate("SET TIMEZONE TO 'UTC'");
            if (isIdleInTransactionSessionTimeSupported(connection)) {
                // Let the server end sessions that stay idle in a transaction for five minutes
                try {
                    // 5 * 60 * 1000 evaluates to 300000, the value in milliseconds.
                    statement.executeUpdate("SET idle_in_transaction_session_timeout = " + 5 * 60 * 1000);
                } catch (SQLException e) {
                    if (log.isDebugEnabled())
                        log.debug("Failed to set idle_in_transaction_session_timeout for postgresql", e);
                }
            }
            // True for 8.3 and later; with synchronous commit off, a commit returns before its WAL
            // record is flushed to disk.
            if (isSynchronousCommitParameterSupported(connection)) {
                // Try to switch off synchronous commit
                try {
                    statement.executeUpdate("SET synchronous_commit TO OFF");
                } catch (SQLException e) {
                    if (log.isDebugEnabled())
                        log.debug("Failed to switch off synchronous commit for postgresql", e);
                }
            }
            if (applicationName != null && isNewPgStatActivityTableSupported(connection)) {
                // Joined with ';' so parseServerConnectionInfo can split it back, e.g. application
                // "reports", host "ws1" and user "svc" give "reports;ws1;svc".
                String applicationInfo = applicationName + ";" + hostName + ";" + osUser;
                try {
                    // Single quotes are doubled to keep the value inside the SQL string literal,
                    // e.g. it's becomes it''s.
                    statement.executeUpdate("SET application_name TO '" + applicationInfo.replace("'", "''") + "'");
                } catch (SQLException e) {
                    if (log.isDebugEnabled())
                        log.debug("Failed to set the application name for postgresql", e);
                }
            }
        } catch (SQLException | RuntimeException e) {
            try {
                connection.close();
            } catch (SQLException closeException) {
                // A failing close is attached to the original exception instead of replacing it.
                e.addSuppressed(closeException);
            }
            throw e;
        }
        return connection;
    }

    @Override
    public Period getSupportedTimeStampPeriod() {
        return SUPPORTED_TIMESTAMP_PERIOD;
    }

    @Override
    public boolean isBlobInline() {
        return true;
    }

    @Override
    public boolean isBlobSupported() {
        return false;
    }

    @Override
    public String getTypeName() {
        return "PostgreSql";
    }

    // Warning: ServerConnectionInfos works only for versions of postgresql after 9.1.
    @Override
    public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
        // Servers older than 9.2 get null rather than an empty result, so callers must check for
        // null.
        if (!tryExecute(PostgreSqlExtendedDataSource::isNewPgStatActivityTableSupported)) {
            log.info("Server connection info is not support for postgresql versions before 9.2");
            return null;
        }
        // Read as an int and passed along as the server-wide connection limit.
        int maxConnections = getInt("SELECT setting FROM pg_settings WHERE name = 'max_connections'");
        String query =
                // Just one query to have the same server time
                "SELECT backend_start, application_name, usename, state, state_change" +
                        "[, waiting]" +
                        "[, wait_event_type]" +
                        ", query, NOW() AS now_at_server FROM pg_stat_activity";
        // Each row of pg_stat_activity becomes one ServerConnectionInfo through
        // parseServerConnectionInfo.
        ServerConnectionInfo[] connections = parse(query, res -> res.toArray(ServerConnectionInfo.clasz, Consumer.none(), () -> parseServerConnectionInfo(res)));
        return new ServerConnectionInfos(connections, maxConnections);
    }

    /**
     * Idle time is the server clock minus state_change, e.g. now_at_server 12:00:30 and
     * state_change 12:00:00 give 30000 ms. The application_name parts fill application, host and
     * OS user in that order. A name not set by this class, such as a bare "psql", yields host and
     * user "unknown", and a null name makes all three "unknown".
     */
    private static ServerConnectionInfo parseServerConnectionInfo(ExtendedResultSet results) throws SQLException {
        //noinspection deprecation
        long connectionTime = results.getTimeStampAsMillis("backend_start");
        String applicationInfo = results.getString("application_name");// Look how application name is being set in createNativeConnection
        String databaseUser = results.getString("usename");
        long serverTime = results.getTimeStampAsMillis("now_at_server");
        long stateChangeTime = results.getTimeStampAsMillis("state_change");
        ServerConnectionInfo.State state = getState(results);
        String query = results.getString("query");

        long idleTime = serverTime - stateChangeTime;
        String[] app = applicationInfo == null ? Clasz.strings.emptyArray(): TextUtils.split(applicationInfo, ';');
        String application = app.length >= 1 ? app[0] : "unknown";
        String hostName = app.length >= 2 ? app[1] : "unknown";
        String osUser = app.length >= 3 ? app[2] : "unknown";
        return new ServerConnectionInfo(connectionTime, hostName, application, databaseUser, osUser, idleTime, state, query);
    }

    /**
     * Checks run in priority order. A true waiting gives LOCKED. A state containing idle,
     * including "idle in transaction", gives IDLE. A wait_event_type containing lock in any case,
     * such as "Lock" or "LWLock", gives LOCKED. Anything else is ACTIVE. The waiting value is read
     * with false as its default.
     */
    private static ServerConnectionInfo.State getState(ExtendedResultSet results) throws SQLException {
        if (results.getBoolean("waiting", false))
            return ServerConnectionInfo.State.LOCKED;
        String state = results.getString("state");
        if (state != null && TextUtils.containsIgnoreCase(state, "idle"))
            return ServerConnectionInfo.State.IDLE;
        String waitEventType = results.getString("wait_event_type");
        return waitEventType != null && TextUtils.containsIgnoreCase(waitEventType, "lock") ? ServerConnectionInfo.State.LOCKED : ServerConnectionInfo.State.ACTIVE;
    }

    /**
     * True for 8.3 and later: 8.2 gives false, while 8.3 and 9.0 give true.
     */
    private static boolean isSynchronousCommitParameterSupported(Connection connection) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        if (metaData.getDatabaseMajorVersion() > 8)
            return true;
        if (metaData.getDatabaseMajorVersion() < 8)
            return false;
        return metaData.getDatabaseMinorVersion() >= 3;
    }

    /**
     * True for 9.2 and later: 9.1 gives false, while 9.2 and 10.0 give true.
     */
    private static boolean isNewPgStatActivityTableSupported(Connection connection) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        if (metaData.getDatabaseMajorVersion() > 9)
            return true;
        if (metaData.getDatabaseMajorVersion() < 9)
            return false;
        return metaData.getDatabaseMinorVersion() >= 2;
    }

    /**
     * True for 9.6 and later: 9.5 gives false, while 9.6 and 12 give true.
     */
    private static boolean isIdleInTransactionSessionTimeSupported(Connection connection) throws SQLException {
        DatabaseMetaData metaData = connection.getMetaData();
        if (metaData.getDatabaseMajorVersion() > 9)
            return true;
        if (metaData.getDatabaseMajorVersion() < 9)
            return false;
        return metaData.getDatabaseMinorVersion() >= 6;
    }

    /**
     * Tries the superclass rules first, then an unresolvable host anywhere in the cause chain,
     * then known message fragments, and finally a connection-level SQL state.
     */
    @Override
    public boolean isRecoverableThrowable(Throwable e) {
        if (super.isRecoverableThrowable(e))
            return true;
        if (ExceptionUtils.getDeepestCause(e) instanceof UnknownHostException)
            return true;
        if (ExceptionUtils.messageContainsAnyOf(e,
                "the database system is in recovery mode",
                "the database system is shutting down",
                "terminating connection due to administrator", // when killing sessions from the database
                "This connection has been closed",
                "The connection attempt failed",
                "terminating connection due to idle-in-transaction timeout", // see idle_in_transaction_session_timeout setting
                "The connection attempt failed",
                "Multiple ResultSets were returned",
                "canceling statement due to user" // canceled by our application
        ))
            return true;
        // SQL states are read only from e itself, not from its causes.
        if (e instanceof PSQLException) {
            String sqlState = ((PSQLException) e).getSQLState();
            if (PSQLState.CONNECTION_FAILURE.getState().equals(sqlState)) return true;
            if (PSQLState.CONNECTION_FAILURE_DURING_TRANSACTION.getState().equals(sqlState)) return true;
            if (PSQLState.CONNECTION_UNABLE_TO_CONNECT.getState().equals(sqlState)) return true;
            if (PSQLState.COMMUNICATION_ERROR.getState().equals(sqlState)) return true;
        }
        return false;
    }

    @Override
    protected boolean isFatalException(Exception e) {
        // Bad credentials and a full disk are matched by message text and reported as fatal.
        return ExceptionUtils.messageContainsAnyOf(e,
                "password authentication failed",
                "No space left on device"
        );
    }

    @Override
    protected boolean isUniqueConstraintViolation(SQLException e) {
        // Matches on the server's message text rather than on the SQL state.
        return ExceptionUtils.messageContains(e,
                "violates unique constraint"
        );
    }

    @Override
    protected boolean isForeignKeyConstraintViolation(SQLException e) {
        return ExceptionUtils.messageContains(e,
                "violates foreign key constraint"
        );
    }

    /**
     * Returns the blob as a stream that is filled while the caller reads. A copy thread runs
     * consumeBlob and writes into pipeOut, and this method blocks until that thread reports the
     * blob size, reports that no blob exists, or reports a failure. It returns null when there is
     * no blob; otherwise the returned stream reads pipeIn as the copy proceeds, and closing it
     * stops the thread.
     */
    @Override
    public <E extends Throwable> BlobInputStream getBlobInputStream(
            String sql, Consumer<ExtendedPreparedStatement, E> setParameters) throws SQLException {
        PipedInputStream pipeIn = new PipedInputStream();
        PipedOutputStream pipeOut;
        try {
            pipeOut = new PipedOutputStream(pipeIn);
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }

        // Value:
        //  >= 0        - blob size
        //  -2          - no blob
        AtomicLong blobSize = new AtomicLong(-2);
        // Starts with no permits, so the acquire below waits for the first callback. A later
        // release, such as a failure after the size was reported, is never acquired.
        Semaphore semaphore = new Semaphore(0);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = createCopyThread(sql, setParameters, pipeOut,
                throwable -> {
                    failure.set(throwable);
                    semaphore.release();
                },
                size -> {
                    blobSize.set(size);
                    semaphore.release();
                }
        );

        thread.start();
        try {
            semaphore.acquire();
            Throwable throwable = failure.get();
            if (throwable instanceof Error)
                throw (Error) throwable;
            if (throwable != null)
                throw rethrow(throwable, sql);
        } catch (InterruptedException | Interruption e) {
            // An interrupted wait stops the copy thread before the interruption is signalled.
            ThreadUtils.stop(thread);
            throw new Interruption();
        }

        // -2 is the marker the copy thread sends when the query found no blob.
        if (blobSize.get() == -2) {
            ThreadUtils.stop(thread);
            return null;
        }

        // The last lambda resolves reader errors. A failure recorded by the copy thread takes
        // precedence over the reader's own exception, and a socket read interruption becomes
        // Interruption. A SQLRecoverableException from rethrow becomes IORecoverableException, and
        // any other SQLException becomes an IOException.
        return new BlobInputStream(new InterruptibleInputStream(pipeIn), blobSize.get(), LongConsumer.NULL,
                () -> ThreadUtils.stop(thread),
                e -> {
                    Throwable throwable = ObjectUtils.defaultIfNull(failure.get(), e);
                    // Nothing is thrown when neither the copy thread nor the reader supplied an
                    // exception.
                    if (throwable == null)
                        return;
                    if (throwable instanceof Error)
                        throw (Error) throwable;
                    if (e.getMessage() != null && e.getMessage().contains("Socket read interrupted"))
                        throw new Interruption();
                    try {
                        rethrow(throwable, sql);
                    } catch (SQLRecoverableException e1) {
                        throw new IORecoverableException(e1.getMessage(), e1);
                    } catch (SQLException e1) {
                        throw new IOException(e1);
                    }
                }
        );
    }

    /**
     * The thread reports the size, or -2, before any data is written, then copies. Any Throwable,
     * including one raised mid-copy, goes to onFailure.
     */
    private <E extends Throwable> Thread createCopyThread(String sql,
                                                          Consumer<ExtendedPreparedStatement, E> setParameters,
                                                          OutputStream outputStream,
                                                          Consumer<Throwable, Error> onFailure,
                                                          LongConsumer<Error> onBlobSize) {
        return new Thread(() -> {
            try {
                consumeBlob(sql, setParameters, blobInputStream -> {
                    if (blobInputStream == null) {
                        onBlobSize.accept(-2);
                        return;
                    }
                    onBlobSize.accept(blobInputStream.getBlobSize());
                    // Writes block while the pipe's buffer is full, so the copy advances only as
                    // fast as the caller reads.
                    IOUtils.copy(blobInputStream, outputStream, new byte[1024]);
                });
            } catch (Throwable e) {
                onFailure.accept(e);
            } finally {
                // Closing the writing end of the pipe lets the reader see end of stream after the
                // last byte instead of waiting for more.
                ExceptionUtils.close(outputStream);
            }
        }, "PostgreSql.getBlobInputStream");
    }

    @Override
    protected boolean isUserPasswordException(SQLException e) {
        // Besides the listed fragments, a message such as FATAL: role "name" does not exist counts
        // as a credential problem, detected by its prefix and suffix.
        if (ExceptionUtils.messageContainsAnyOf(e,
                "The server requested password-based authentication, but no password was provided",
                "password authentication failed",
                "FATAL: no pg_hba.conf entry")
        )
            return true;
        String message = e.getMessage();
        return message != null && message.startsWith("FATAL: role ") && message.endsWith("does not exist");
    }

    /**
     * Runs on a connection from tryExecute with autocommit switched off, so the read happens
     * inside a transaction. sneakyThrow lets the checked SQLException leave the lambda. The catch
     * blocks below rethrow the caught exception itself; the generic casts are erased and only
     * satisfy the declared throws clause.
     */
    @Override
    public <T, E1 extends Throwable, E2 extends Throwable> T parseBlob(String sql,
                                                                       Consumer<ExtendedPreparedStatement, E1> getParameters,
                                                                       Function<BlobInputStream, T, E2> parseBlob)
            throws SQLException, E1, E2 {
        try {
            return tryExecute(connection -> {
                connection.setAutoCommit(false);
                try {
                    return connection.parseBlob(sql, getParameters, parseBlob);
                } catch (SQLException e) {
                    throw ExceptionUtils.sneakyThrow(e);
                }
            });
        } catch (SQLException | RuntimeException e) {
            //noinspection unchecked
            throw (E1) e;
        } catch (Exception e) {
            try {
                //noinspection unchecked
                throw (E1) e;
            } catch (ClassCastException e1) {
                //noinspection unchecked
                throw (E2) e;
            }
        } catch (Throwable e) {
            // Only throwables that are not Exceptions reach this point.
            throw (Error) e;
        }
    }

    /**
     * Follows the same flow as parseBlob but uses execute, which returns no value; autocommit is
     * also switched off first.
     */
    @Override
    public <E1 extends Throwable, E2 extends Throwable> void consumeBlob(String sql,
                                                                         Consumer<ExtendedPreparedStatement, E1> setParameters,
                                                                         Consumer<BlobInputStream, E2> consumeBlob)
            throws SQLException, E1, E2 {
        try {
            execute(connection -> {
                connection.setAutoCommit(false);
                connection.consumeBlob(sql, setParameters, consumeBlob);
            });
        } catch (SQLException | RuntimeException e) {
            //noinspection unchecked
            throw (E1) e;
        } catch (Exception e) {
            try {
                //noinspection unchecked
                throw (E1) e;
            } catch (ClassCastException e1) {
                //noinspection unchecked
                throw (E2) e;
            }
        } catch (Throwable e) {
            throw (Error) e;
        }
    }
}

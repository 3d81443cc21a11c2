/*
 * Adapts the generic pooled data source to PostgreSQL, configuring each new driver connection,
 * classifying server errors by message and SQL state, and reporting server-side connection
 * activity. Each native connection is tagged with an application_name of the form
 * "application;host;osUser", and parseServerConnectionInfo splits that value back apart when
 * pg_stat_activity is read. Several features depend on the server's major and minor version, so
 * each is checked against the connection's metadata before use. Blob streaming runs a query on a
 * separate thread and pipes the bytes to the caller, with a semaphore holding the caller back
 * until the blob size or a failure is known.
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
import nl.ixvodex.sql.DefaultExtendedConnection;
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
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.AutoCloseOnFailure;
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
     * The lower bound is January 1 of year -4713 and the upper bound is one second (1000 ms)
     * before January 1 of year 294276; getCommon then narrows this to the part shared with the
     * Firebird period, so values valid here are also valid there.
     */
    private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(
            DateUtils.getTime(-4713, 1, 1),
            DateUtils.getTime(294276, 1, 1) - 1000L)
            .getCommon(SqlUtils.FIREBIRD_SUPPORTED_TIMESTAMP_PERIOD);//Gives the common Supported Time Stamp Period for Firebird and Postgre

    /**
     * Stored for the third field of the application_name that init sets on every new connection.
     */
    private final String osUser;
    private final String hostName;

    public PostgreSqlExtendedDataSource(UrlUserPassword connectInfo,
                                        String name,
                                        String osUser,
                                        String hostName,
                                        ServerTime serverTime,
                                        TableModificationTimes tableModificationTimes,
                                        BiFunction<ExtendedConnection, String, String, Exception> results2file,
                                        int connectionPoolSize,
                                        boolean doDatabaseMaintenance,
                                        boolean clearCacheOnDdlOperation,
                                        boolean autoMonitorStartStop,
                                        ExtendedDataSource maintenanceDataSource) throws SQLException {
        // The name has its accents stripped before it reaches the superclass.
        super(DRIVER, connectInfo, TextUtils.stripAccents(name), results2file, TriFunction.NULL, "PostgreSQL", serverTime, tableModificationTimes, connectionPoolSize, doDatabaseMaintenance, clearCacheOnDdlOperation, maintenanceDataSource);
        this.osUser = osUser;
        this.hostName = hostName;

        // Connections are initialized before the optional monitor thread starts, so the monitor
        // never sees an empty pool.
        initConnections();
        if (autoMonitorStartStop) super.startMonitorThread();
        DATA_SOURCES.add(this);//Only here, this data source is fully initialized and ready to be monitored
    }

    @Override
    protected PostgreSqlExtendedConnection createExtendedConnection(NativeConnection nativeConnection) throws SQLException {
        return new PostgreSqlExtendedConnection(this, nativeConnection);
    }

    @Override
    public String toNativeSql(String sql) throws Exception {
        return PostgreSqlSqlPreprocessor.INSTANCE.apply(sql);
    }

    @Override
    protected Connection createNativeConnection(Timeout timeout, UserPassword userPassword) throws SQLException {
        final Properties props = new Properties();
        // A threshold of 1 makes the driver use a server-side prepared statement from the first
        // execution instead of after several.
        props.setProperty("prepareThreshold", "1");//prepare immediately
        props.setProperty("loggerLevel", "OFF");
        userPassword.addTo(props);
        // Integer division truncates the remaining time to whole seconds, capped at 10: 4500 ms
        // left gives "4", 60000 ms gives "10", and anything under 1000 ms gives "0".
        props.setProperty("loginTimeout", Long.toString(Math.min(10L, timeout.getTimeLeftMillis() / 1000L)));
        // init runs inside markSuccessful within the try-with-resources, so an exception from init
        // leaves the wrapper responsible for the half-configured connection instead of returning
        // it.
        try (AutoCloseOnFailure acof = new AutoCloseOnFailure(DRIVER.connect(getUrl(), props))) {
            return (Connection) acof.markSuccessful(c -> init((Connection) c));
        }
    }

    private void init(Connection connection) throws SQLException {
        // Holdability is set while the connection is still in auto-commit mode, and open cursors
        // are closed at each commit.
        assert connection.getAutoCommit();
        connection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
        try (Statement statement = connection.createStatement()) {
            // Fixing the session time zone to UTC keeps timestamp conversion the same whatever the
            // server's configured zone.
            statement.executeUpdate("SET TIMEZONE TO 'UTC'");

            // This setting exists only from 9.6; failures are logged and ignored so that a refused
            // parameter does not block the connection. The value is in milliseconds, so 300000 is
            // five minutes.
            if (isIdleInTransactionSessionTimeSupported(connection)) {
                try {
                    statement.executeUpdate("SET idle_in_transaction_session_timeout = 300000");
                } catch (SQLException e) {
                    log.debug("Failed to set idle_in_transaction_session_timeout for postgresql %s", e);
                }
            }

            // Joined with ';' as separator; parseServerConnectionInfo relies on this order, for
            // example "app;host1;bob" gives application "app", remote server "host1" and OS user
            // "bob". The setting is skipped before 9.2 or when applicationName is null.
            if (applicationName != null && isNewPgStatActivityTableSupported(connection)) {
                final String value = applicationName + ';' +
                        hostName + ';' +
                        osUser;
                try {
                    // quotes in the value are doubled to keep the string literal intact
                    statement.executeUpdate("SET application_name TO '" + value.replace("'", "''") + "'");
                } catch (SQLException e) {
                    log.debug("Failed to set the application name for postgresql %s", e);
                }

            }
        }
    }

    @Override
    protected void beforeCommit(DefaultExtendedConnection connection) throws SQLException {
        // SET LOCAL lasts only for the current transaction, letting this commit return before its
        // WAL write is flushed to disk. Recoverable and fatal errors are rethrown so the caller's
        // retry or abort logic still sees them; any other failure is logged and the commit goes
        // ahead.
        if (isSynchronousCommitParameterSupported(connection.getNativeConnection())) {
            try {
                connection.execute("SET LOCAL synchronous_commit TO OFF", Consumer.none());
            } catch (SQLException e) {
                if (isRecoverableThrowable(e)) throw e;
                if (isFatalException(e)) throw e;
                log.debug("Failed to switch off synchronous commit for postgresql %s", e);
            }
        }
        super.beforeCommit(connection);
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

    @Override
    public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
        // Before 9.2 the method returns null rather than an empty result, so callers must handle
        // null.
        if (!tryExecute(PostgreSqlExtendedDataSource::isNewPgStatActivityTableSupported)) {
            log.info("Server connection info is not support for postgresql versions before 9.2");
            return null;
        }

        // The max_connections setting is read separately and passed alongside the per-connection
        // rows.
        final int maxConnections = getInt("SELECT setting FROM pg_settings WHERE name = 'max_connections'");
        final ServerConnectionInfo[] connectionsInfo = parse(
                "SELECT backend_start, datname, application_name, usename, state, state_change[, waiting][, wait_event_type], query, NOW() AS now_at_server FROM pg_stat_activity",
                rs -> rs.toArray(
                        ServerConnectionInfo.clasz,
                        Consumer.none(),
                        () -> {
                            try {
                                // sneakyThrow passes the checked SQLException out of a supplier
                                // that cannot declare it, so it still reaches this method's caller
                                // as an SQLException.
                                return parseServerConnectionInfo(rs);
                            } catch (SQLException e) {
                                throw ExceptionUtils.<RuntimeException>sneakyThrow(e);
                            }
                        }
                ));

        return new ServerConnectionInfos(connectionsInfo, maxConnections);
    }

    private static ServerConnectionInfo parseServerConnectionInfo(ExtendedResultSet rs) throws SQLException {
        final long connectionStartedAt = rs.getTimeStampAsMillis("backend_start");
        final String applicationInfo = rs.getString("application_name");
        final String username = rs.getString("usename");
        final long serverNow = rs.getTimeStampAsMillis("now_at_server");
        final long stateChangeTime = rs.getTimeStampAsMillis("state_change");
        final String database = rs.getString("datname");
        final ServerConnectionInfo.State state = getState(rs);
        final String query = rs.getString("query");
        // Both timestamps come from the server clock, so the state age does not depend on any
        // clock difference between client and server.
        final long stateAge = serverNow - stateChangeTime;

        // A null application_name gives an empty array, and every missing field becomes "unknown";
        // "app" alone yields application "app" with remote server and OS user both "unknown".
        final String[] parts = applicationInfo == null ? Clasz.strings.emptyArray() : TextUtils.split(applicationInfo, ';');
        final String application = parts.length >= 1 ? parts[0] : "unknown";
        final String remoteServer = parts.length >= 2 ? parts[1] : "unknown";
        final String osUser = parts.length >= 3 ? parts[2] : "unknown";

        return new ServerConnectionInfo(connectionStartedAt, remoteServer, database, application, username, osUser, stateAge, state, query);
    }

    /**
     * Checks run in a fixed order: a true waiting flag means LOCKED, a state containing "idle"
     * (which also matches "idle in transaction") means IDLE, a wait_event_type containing "lock"
     * means LOCKED, and anything else is ACTIVE. A missing waiting column reads as false.
     */
    private static ServerConnectionInfo.State getState(ExtendedResultSet rs) throws SQLException {
        if (rs.getBoolean("waiting", false))
            return ServerConnectionInfo.State.LOCKED;

        final String state = rs.getString("state");
        if (state != null && TextUtils.containsIgnoreCase(state, "idle"))
            return ServerConnectionInfo.State.IDLE;

        final String waitEvent = rs.getString("wait_event_type");
        if (waitEvent != null && TextUtils.containsIgnoreCase(waitEvent, "lock"))
            return ServerConnectionInfo.State.LOCKED;

        return ServerConnectionInfo.State.ACTIVE;
    }

    /**
     * True from 8.3: version 8.2 gives false, 8.3 gives true and 10.x gives true regardless of the
     * minor number.
     */
    private static boolean isSynchronousCommitParameterSupported(Connection connection) throws SQLException {
        DatabaseMetaData md = connection.getMetaData();
        if (md.getDatabaseMajorVersion() > 8) return true;
        if (md.getDatabaseMajorVersion() < 8) return false;
        return md.getDatabaseMinorVersion() >= 3;
    }

    /**
     * True from 9.2 onward, using the same major-then-minor comparison as the other version
     * checks.
     */
    private static boolean isNewPgStatActivityTableSupported(Connection connection) throws SQLException {
        DatabaseMetaData md = connection.getMetaData();
        if (md.getDatabaseMajorVersion() > 9) return true;
        if (md.getDatabaseMajorVersion() < 9) return false;
        return md.getDatabaseMinorVersion() >= 2;
    }

    /**
     * True from 9.6 onward.
     */
    private static boolean isIdleInTransactionSessionTimeSupported(Connection connection) throws SQLException {
        DatabaseMetaData md = connection.getMetaData();
        if (md.getDatabaseMajorVersion() > 9) return true;
        if (md.getDatabaseMajorVersion() < 9) return false;
        return md.getDatabaseMinorVersion() >= 6;
    }

    @Override
    public boolean isRecoverableThrowable(Throwable throwable) {
        // A throwable counts as recoverable if the superclass accepts it, if its deepest cause is
        // an UnknownHostException, if its message contains one of the listed texts, or if it is a
        // PSQLException with one of the connection-related SQL states. Only the last test needs
        // the driver's exception type.
        if (super.isRecoverableThrowable(throwable)) return true;
        if (ExceptionUtils.getDeepestCause(throwable) instanceof UnknownHostException) return true;
        if (ExceptionUtils.messageContainsAnyOf(throwable, "the database system is in recovery mode",
                "the database system is shutting down",
                "terminating connection due to administrator",
                "This connection has been closed",
                "The connection attempt failed",
                "terminating connection due to idle-in-transaction timeout",
                "The connection attempt failed",
                "Socket Connection reset",
                "deadlock detected",
                "canceling statement due to user"
        )) return true;

        if (!(throwable instanceof PSQLException)) return false;
        final String state = ((PSQLException) throwable).getSQLState();
        if (TextUtils.equals(state, PSQLState.CONNECTION_FAILURE.getState())) return true;
        if (TextUtils.equals(state, PSQLState.CONNECTION_FAILURE_DURING_TRANSACTION.getState())) return true;
        if (TextUtils.equals(state, PSQLState.CONNECTION_UNABLE_TO_CONNECT.getState())) return true;
        if (TextUtils.equals(state, PSQLState.COMMUNICATION_ERROR.getState())) return true;
        return false;
    }

    @Override
    protected boolean isFatalException(Exception e) {
        return ExceptionUtils.messageContainsAnyOf(e,
                "password authentication failed",
                "[42703]",
                "password authentication failed",
                "No space left on device");
    }

    @Override
    protected boolean isUniqueConstraintViolation(SQLException e) {
        return ExceptionUtils.messageContains(e, "violates unique constraint");
    }

    @Override
    protected boolean isForeignKeyConstraintViolation(SQLException e) {
        return ExceptionUtils.messageContains(e, "violates foreign key constraint");
    }

    @Override
    public <E extends Throwable>
    BlobInputStream getBlobInputStream(String sql, Consumer<ExtendedPreparedStatement, E> binder) throws SQLException {
        // The copy thread writes into the output end of this pipe while the caller reads from the
        // input end, so a writer that fills the pipe's buffer blocks until the reader consumes
        // data.
        final PipedInputStream inputStream = ObjectUtils.ignoreCloseable(new PipedInputStream());
        final PipedOutputStream outputStream = ObjectUtils.ignoreCloseable(getPipedOutputStream(inputStream));
        // -2 means no size has been reported; the copy thread also reports -2 when the query
        // returns no blob.
        final AtomicLong blobSize = new AtomicLong(-2);//set to the non valid value as default value
        // Starts with no permits, so acquire blocks until the copy thread either reports a size or
        // records an error, whichever comes first.
        final Semaphore semaphore = new Semaphore(0);
        final AtomicReference<Throwable> t = new AtomicReference<>();

        final Thread thread = createCopyThread(sql, binder, outputStream,
                e -> {
                    t.set(e);
                    semaphore.release();
                },
                size -> {
                    blobSize.set(size);
                    semaphore.release();
                });
        thread.start();
        ThreadUtils.acquire(semaphore);

        // Only a failure that happens before the size is known is thrown here; a later one is
        // stored in t and picked up by the stream's error handler.
        final Throwable blockingException = t.get();
        if (blockingException instanceof Error) throw (Error) blockingException;
        if (blockingException != null) throw rethrow(blockingException, sql, null);

        // A null blob leaves the size at -2, so the copy thread is stopped and the caller gets
        // null instead of an empty stream.
        if (blobSize.get() == -2) {
            ThreadUtils.stop(thread);
            return null;
        }

        return new BlobInputStream(
                new InterruptibleInputStream(inputStream),
                blobSize.get(),
                LongConsumer.NULL,
                () -> ThreadUtils.stop(thread),
                e -> {
                    // An error recorded by the copy thread takes precedence over the one passed
                    // in. Recoverable SQL errors are turned into IORecoverableException and all
                    // other SQL errors into IOException, so readers of the stream see only IO
                    // exceptions.
                    final Throwable throwable = ObjectUtils.defaultIfNull(t.get(), e);
                    if (throwable == null) return;
                    if (throwable instanceof Error) throw (Error) throwable;
                    try {
                        rethrow(throwable, sql, null);
                    } catch (SQLRecoverableException rr) {
                        throw new IORecoverableException(rr.getMessage(), rr);
                    } catch (SQLException rr) {
                        throw new IOException(rr);
                    }
                });
    }

    /**
     * Connecting the two pipe ends can throw IOException; it is rethrown as SQLException to match
     * the caller's signature.
     */
    private static PipedOutputStream getPipedOutputStream(PipedInputStream pis) throws SQLException {
        try {
            return new PipedOutputStream(pis);
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    private <E extends Throwable>
    Thread createCopyThread(String sql, Consumer<ExtendedPreparedStatement, E> binder, OutputStream outputStream, Consumer<Throwable, Error> onError, LongConsumer<Error> blobSize) {
        return ThreadUtils.newThread(
                () -> {
                    try {
                        consumeBlob(sql, binder,
                                blob -> {
                                    if (blob == null) {
                                        blobSize.accept(-2L);
                                    } else {
                                        blobSize.accept(blob.getBlobSize());
                                        // Copies through a 1024-byte buffer into the pipe.
                                        IOUtils.copy(blob, outputStream, new byte[1024]);
                                    }
                                });
                    } catch (Throwable e) {
                        onError.accept(e);
                    } finally {
                        // Closing the output end in finally signals end-of-stream to the reader
                        // even when the query or the copy fails.
                        ExceptionUtils.close(outputStream);
                    }
                },
                "PostgreSql.getBlobInputStream");
    }

    @Override
    protected boolean isUserPasswordException(SQLException e) {
        // SQL state 28000 is the standard invalid-authorization class. The final test matches
        // messages such as "FATAL: role bob does not exist", where only the prefix and suffix are
        // fixed.
        if (TextUtils.equals(e.getSQLState(), "28000")) return true;
        if (ExceptionUtils.messageContainsAnyOf(e,
                "The server requested password-based authentication, but no password was provided",
                "password authentication failed",
                "FATAL: no pg_hba.conf entry")) {
            return true;
        }
        final String message = e.getMessage();
        return message != null && message.startsWith("FATAL: role ") && message.endsWith("does not exist");
    }

    @Override
    public <T, E1 extends Throwable, E2 extends Throwable>
    T parseBlob(String sql, Consumer<ExtendedPreparedStatement, E1> binder, Function<BlobInputStream, T, E2> parser) throws SQLException, E1, E2 {
        return tryExecute(connection -> {
            final ExtendedConnection ec = (ExtendedConnection) connection;
            // Auto-commit is switched off on the borrowed connection so the blob is read inside a
            // transaction.
            ec.setAutoCommit(false);
            try {
                return ec.parseBlob(sql, binder, parser);
            } catch (SQLException e) {
                throw ExceptionUtils.<RuntimeException>sneakyThrow(e);//SQLException will be thrown
            }
        });
    }

    @Override
    public <E1 extends Throwable, E2 extends Throwable>
    void consumeBlob(String sql, Consumer<ExtendedPreparedStatement, E1> binder, Consumer<BlobInputStream, E2> blobConsumer) throws SQLException, E1, E2 {
        execute(connection -> {
            final ExtendedConnection ec = (ExtendedConnection) connection;
            // Same transaction setup as parseBlob; getBlobInputStream calls this method from its
            // copy thread, so the blob is read on that thread's connection.
            ec.setAutoCommit(false);
            ec.consumeBlob(sql, binder, blobConsumer);
        });
    }

}

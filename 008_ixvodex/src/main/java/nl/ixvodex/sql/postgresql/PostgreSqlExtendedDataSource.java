/*
 * Connects the pooled data source of the superclass to PostgreSQL: it opens driver connections and
 * sets up each session, lists the sessions on the server, sorts driver exceptions into
 * recoverable, fatal, constraint and credential errors, and streams bytea values. The session name
 * written at connect time as application;host;osUser is split again when server connections are
 * listed. Blobs are copied by a background thread into a pipe, and a semaphore keeps the caller
 * waiting until that thread has reported either a length or an error. The constructor sets osUser
 * and hostName before initConnections, and createNativeConnection reads both fields.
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
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.IORecoverableException;
import nl.ixvodex.util.io.InterruptibleInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;

public class PostgreSqlExtendedDataSource extends DefaultExtendedDataSource {
	private static final Logger log = LogManager.getLogger();

	/**
	 * The driver is loaded once per class loader and shared by every instance, both for connecting
	 * and for the connection timeout property below.
	 */
	private static final Driver DRIVER = SqlUtils.loadDriver(PostgreSqlExtendedDataSource.class.getClassLoader(), "org.postgresql.Driver");
	private static final Period SUPPORTED_TIMESTAMP_PERIOD;

	static {
		// The range runs from 1 January of year -4713 to one second (1000 ms) before 1 January of
		// year 294276, so the upper bound is the last whole second before that date.
		SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(-4713, 1, 1), DateUtils.getTime(294276, 1, 1) - 1000);
	}

	/**
	 * Both values are joined into the session's application_name so they can be read back from
	 * pg_stat_activity.
	 */
	private final String osUser, hostName;

	public PostgreSqlExtendedDataSource(final UrlUserPassword urlUserPassword,
	                                    final String applicationName,
	                                    final String osUser,
	                                    final String hostName,
	                                    final ServerTime serverTime,
	                                    final TableModificationTimes tableModificationTimes,
	                                    final BiFunction<ExtendedConnection, String, String, Exception> errorFactory,
	                                    final int maxConnectionCount,
	                                    final boolean asynchronous,
	                                    final boolean statistics,
	                                    final boolean startMonitorThread,
	                                    final ExtendedDataSource parentDataSource) throws SQLException {

		super(DRIVER, urlUserPassword, applicationName, errorFactory, TriFunction.NULL, "PostgreSQL", serverTime,
				tableModificationTimes, maxConnectionCount, asynchronous, statistics, parentDataSource);

		this.osUser = osUser;
		this.hostName = hostName;
		initConnections();
		// The monitor thread is started only after initConnections, so it never sees a pool with
		// no connections set up.
		if (startMonitorThread) super.startMonitorThread();
		DATA_SOURCES.add(this);
	}

	@Override
	protected PostgreSqlExtendedConnection createExtendedConnection(final NativeConnection nativeConn) throws SQLException {
		return new PostgreSqlExtendedConnection(this, nativeConn);
	}

	@Override
	public String toNativeSql(String sql) throws Exception {
		return PostgreSqlSqlPreprocessor.INSTANCE.apply(sql);
	}

	@Override
	protected Connection createNativeConnection(final long timeout, final UserPassword userPassword) throws SQLException {
		final Properties props = new Properties();
		// With a threshold of 1 the PostgreSQL JDBC driver switches to a server-side prepared
		// statement on the first execution of a statement rather than after several.
		props.setProperty("prepareThreshold", "1");
		userPassword.addTo(props);
		// The timeout is given in milliseconds and the driver expects whole seconds, capped at 10;
		// for example 25000 ms gives 10 and 4500 ms gives 4.
		final long timeoutSeconds = Math.min(10L, timeout / 1000L);
		props.setProperty("loginTimeout", Long.toString(timeoutSeconds));
		final Connection connection = DRIVER.connect(getUrl(), props);
		assert connection.getAutoCommit();

		try (final Statement statement = connection.createStatement()) {
			// Result sets are closed at commit, so callers must read them before the transaction
			// ends.
			connection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
			// Every session runs in UTC, so server-side timestamps and NOW() do not depend on the
			// server's time zone setting.
			statement.executeUpdate("SET TIMEZONE TO 'UTC'");
			// Each optional setting depends on the server version and is tried on its own; a
			// failure is only logged, so the connection is still returned without that setting.
			if (isIdleInTransactionSessionTimeSupported(connection))
				try {
					statement.executeUpdate("SET idle_in_transaction_session_timeout = 300000"); // 5 minutes
				} catch (final SQLException e) {
					if (log.isDebugEnabled()) log.debug("Failed to set idle_in_transaction_session_timeout for postgresql", e);
				}

			if (isSynchronousCommitParameterSupported(connection))
				try {
					// With synchronous_commit off, PostgreSQL reports a commit as done before its
					// WAL record has been flushed to disk.
					statement.executeUpdate("SET synchronous_commit TO OFF");
				} catch (final SQLException e) {
					if (log.isDebugEnabled()) log.debug("Failed to switch off synchronous commit for postgresql", e);
				}

			if (applicationName != null && isNewPgStatActivityTableSupported(connection)) {
				// For example application "app", host "host1" and OS user "user1" give
				// "app;host1;user1", which parseServerConnectionInfo splits at the semicolons.
				final String applicationNameWithHost = applicationName + ';' + hostName + ';' + osUser;
				try {
					// quotes are doubled so the value stays inside the SQL string literal
					statement.executeUpdate("SET application_name TO '" + applicationNameWithHost.replace("'", "''") + "'");
				} catch (final SQLException e) {
					if (log.isDebugEnabled()) log.debug("Failed to set the application name for postgresql", e);
				}
			}
		} catch (final SQLException | RuntimeException e) {
			// A connection whose setup fails is closed before the error is rethrown, so it does
			// not stay open; a failure while closing is attached as suppressed and does not
			// replace the setup error.
			try {
				connection.close();
			} catch (final SQLException closeError) {
				e.addSuppressed(closeError);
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

	@Override
	public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
		// Returns null, not an empty result, when the server is older than 9.2, so callers must
		// handle null.
		if (!tryExecute(PostgreSqlExtendedDataSource::isNewPgStatActivityTableSupported)) {
			log.info("Server connection info is not support for postgresql versions before 9.2");
			return null;
		}

		// The server's connection limit is returned along with the list, so the number of sessions
		// in use can be set against it.
		final int maxConnections = getInt("SELECT setting FROM pg_settings WHERE name = 'max_connections'");

		// NOW() is selected in the same query so each duration is measured on the server clock
		// only, with no skew between client and server clocks.
		final ServerConnectionInfo[] infos = parse("SELECT backend_start, datname, application_name, usename, state, state_change[, waiting][, wait_event_type], query, NOW() AS now_at_server FROM pg_stat_activity",
				rs -> {
					final ExtendedResultSet myRs = (ExtendedResultSet)rs;
					return myRs.toArray(ServerConnectionInfo.clasz, Consumer.none(), () -> {
						try {
							return parseServerConnectionInfo(myRs);
						} catch (final Throwable t) {
							// Checked exceptions from parsing cannot pass through the supplier
							// lambda, so they are thrown through it unchanged, without a wrapper.
							throw throwUnchecked(t);
						}
					});
				});
		return new ServerConnectionInfos(infos, maxConnections);
	}

	// Rethrows a checked throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(final Throwable t) throws T {
		// T is inferred as an unchecked type at the call site, so the compiler accepts throwing
		// any Throwable; the method never returns, and its return type only lets callers write
		// throw in front of the call.
		throw (T)t;
	}

	private static ServerConnectionInfo parseServerConnectionInfo(final ExtendedResultSet rs) throws SQLException {
		final long connectedAt = rs.getTimeStampAsMillis("backend_start");
		final String host;
		final String applicationNameWithHost = rs.getString("application_name");
		final String username = rs.getString("usename");
		final long now = rs.getTimeStampAsMillis("now_at_server");
		final long stateChangedAt = rs.getTimeStampAsMillis("state_change");
		final String databaseName = rs.getString("datname");
		final ServerConnectionInfo.State state = getState(rs);
		final long durationMillis;
		final String sql = rs.getString("query");

		// For example a state_change of 10:00:00 and a server time of 10:00:05 give 5000 ms in the
		// current state.
		durationMillis = now - stateChangedAt;

		// Missing parts become "unknown": a name of "app" alone gives application "app" with host
		// and OS user "unknown", and a null name makes all three "unknown".
		final String[] split = applicationNameWithHost == null ? Clasz.strings.emptyArray() : TextUtils.split(applicationNameWithHost, ';');

		final String application = split.length >= 1 ? split[0] : "unknown";
		host = split.length >= 2 ? split[1] : "unknown";
		final String osUser = split.length >= 3 ? split[2] : "unknown";

		return new ServerConnectionInfo(connectedAt, host, databaseName, application, username, osUser, durationMillis,
				state, sql);
	}

	private static ServerConnectionInfo.State getState(final ExtendedResultSet rs) throws SQLException {
		// The checks run in a set order: a true waiting column means LOCKED; otherwise a state
		// containing "idle" (which also matches "idle in transaction") means IDLE; then a
		// wait_event_type containing "lock" means LOCKED; anything else is ACTIVE.
		if (rs.getBoolean("waiting", false))
			return ServerConnectionInfo.State.LOCKED;
		else {
			final String stateString = rs.getString("state");
			if (stateString != null && TextUtils.containsIgnoreCase(stateString, "idle"))
				return ServerConnectionInfo.State.IDLE;
			final String waitEventType = rs.getString("wait_event_type");
			if (waitEventType != null && TextUtils.containsIgnoreCase(waitEventType, "lock"))
				return ServerConnectionInfo.State.LOCKED;
			return ServerConnectionInfo.State.ACTIVE;
		}
	}

	/**
	 * Each version check follows the same pattern: a higher major version passes, a lower one
	 * fails, and the same major version compares the minor number; here 8.2 fails, 8.3 passes and
	 * 10.0 passes because its major is above 8.
	 */
	private static boolean isSynchronousCommitParameterSupported(final Connection connection) throws SQLException {
		final DatabaseMetaData metaData = connection.getMetaData();
		if (metaData.getDatabaseMajorVersion() > 8)
			return true;
		if (metaData.getDatabaseMajorVersion() < 8)
			return false;

		return metaData.getDatabaseMinorVersion() >= 3;
	}

	/**
	 * Needs 9.2 or later: 9.1 fails, 9.2 passes and any major above 9 passes.
	 */
	private static boolean isNewPgStatActivityTableSupported(final Connection connection) throws SQLException {
		final DatabaseMetaData metaData = connection.getMetaData();
		if (metaData.getDatabaseMajorVersion() > 9)
			return true;
		if (metaData.getDatabaseMajorVersion() < 9)
			return false;

		return metaData.getDatabaseMinorVersion() >= 2;
	}

	/**
	 * Needs 9.6 or later: 9.5 fails, 9.6 passes and any major above 9 passes.
	 */
	private static boolean isIdleInTransactionSessionTimeSupported(final Connection connection) throws SQLException {
		final DatabaseMetaData metaData = connection.getMetaData();
		if (metaData.getDatabaseMajorVersion() > 9)
			return true;
		if (metaData.getDatabaseMajorVersion() < 9)
			return false;

		return metaData.getDatabaseMinorVersion() >= 6;
	}

	@Override
	public boolean isRecoverableThrowable(Throwable t) {
		if (super.isRecoverableThrowable(t))
			return true;
		if (ExceptionUtils.getDeepestCause(t) instanceof UnknownHostException)
			return true;
		if (ExceptionUtils.messageContainsAnyOf(t,
				"the database system is in recovery mode",
				"the database system is shutting down",
				"terminating connection due to administrator",
				"This connection has been closed",
				"The connection attempt failed",
				"terminating connection due to idle-in-transaction timeout",
				"The connection attempt failed",
				"canceling statement due to user"
		)) return true;

		// Only the outer throwable's SQL state is checked here; a PSQLException nested as a cause
		// is not examined by this step.
		if (!(t instanceof PSQLException)) return false;
		final PSQLException e = (PSQLException)t;
		final String sqlState = e.getSQLState();
		if (PSQLState.CONNECTION_FAILURE.getState().equals(sqlState))
			return true;
		if (PSQLState.CONNECTION_FAILURE_DURING_TRANSACTION.getState().equals(sqlState))
			return true;
		if (PSQLState.CONNECTION_UNABLE_TO_CONNECT.getState().equals(sqlState))
			return true;
		if (PSQLState.COMMUNICATION_ERROR.getState().equals(sqlState))
			return true;
		return false;
	}

	@Override
	protected boolean isFatalException(Exception e) {
		// Matching is done on message text, so a match anywhere in the message makes the exception
		// fatal.
		return ExceptionUtils.messageContainsAnyOf(e,
				"password authentication failed",
				"[42703]",
				"password authentication failed",
				"No space left on device");
	}

	@Override
	protected boolean isUniqueConstraintViolation(final SQLException e) {
		return ExceptionUtils.messageContains(e, "violates unique constraint");
	}

	@Override
	protected boolean isForeignKeyConstraintViolation(final SQLException e) {
		return ExceptionUtils.messageContains(e, "violates foreign key constraint");
	}

	@Override
	public <E extends Throwable> BlobInputStream getBlobInputStream(final String sql,
	                                                                final Consumer<ExtendedPreparedStatement, E> parametrizer) throws SQLException {
		// The pipe is the link between the copy thread, which writes, and the returned stream,
		// which reads; writes block while the pipe's buffer is full, so the copy keeps pace with
		// the reader.
		final PipedInputStream in = new PipedInputStream();
		final PipedOutputStream out;
		try {
			out = new PipedOutputStream(in);
		} catch (final IOException e) {
			throw new SQLException(e.getMessage(), e);
		}
		final AtomicLong outputLength = new AtomicLong(-2); // Initialize to value that is always smaller than sizes coming from the database
		// The semaphore starts with no permits, so acquire waits until the copy thread has called
		// one of the two callbacks once.
		final Semaphore semaphore = new Semaphore(0);
		final AtomicReference<Throwable> error = new AtomicReference<>();

		final Thread copyThread = createCopyThread(sql, parametrizer, out,
				t -> {
					error.set(t);
					semaphore.release();
				}, s -> {
					outputLength.set(s);
					semaphore.release();
				});
		copyThread.start();
		// Wait until the length available in the input stream
		try {
			// Only the first release is awaited; an error that occurs after the length has been
			// reported is picked up later by the returned stream's exception handler through the
			// same error reference.
			semaphore.acquire();
			final Throwable t = error.get();
			if (t instanceof Error) throw (Error)t;
			if (t != null)
				throw rethrow(t, sql, null);
		} catch (InterruptedException | Interruption e) {
			// On interruption the copy thread is stopped, so it cannot go on writing into a pipe
			// that nobody reads.
			ThreadUtils.stop(new Thread[]{copyThread});
			throw new Interruption();
		}
		// A length still at -2 means no row or a null value was found, and the method then returns
		// null rather than an empty stream.
		if (outputLength.get() == -2) {
			ThreadUtils.stop(new Thread[]{copyThread});
			return null;
		}
		// Closing the returned stream stops the copy thread, and reading does not log progress,
		// because the copy thread's own stream already does that.
		return new BlobInputStream(new InterruptibleInputStream(in), outputLength.get(), LongConsumer.NULL, () -> ThreadUtils.stop(new Thread[]{copyThread}),
				e -> {
					// An error recorded by the copy thread takes precedence over the read
					// exception, since a failed copier usually shows up on the reader's side only
					// as a broken pipe.
					final Throwable mappedError = ObjectUtils.defaultIfNull(error.get(), e);
					if (mappedError == null) return;
					if (mappedError instanceof Error) throw (Error)mappedError;
					if (e.getMessage() != null && e.getMessage().contains("Socket read interrupted"))
						throw new Interruption();
					// The SQL mapping is turned into I/O exceptions so the stream's read methods
					// can throw it, keeping recoverable errors recoverable.
					try {
						rethrow(mappedError, sql, null);
					} catch (final SQLRecoverableException recoverableException) {
						throw new IORecoverableException(recoverableException.getMessage(), recoverableException);
					} catch (final SQLException sqlException) {
						throw new IOException(sqlException);
					}
				});
	}

	private <E extends Throwable> Thread createCopyThread(final String sql,
	                                                      final Consumer<ExtendedPreparedStatement, E> parametrizer,
	                                                      final OutputStream outputStream,
	                                                      final Consumer<Throwable, Error> errorConsumer,
	                                                      final LongConsumer<Error> lengthSupplier) {
		return new Thread(() -> {
			try {
				// The blob is read by consumeBlob on this thread, so the database read runs apart
				// from the caller that reads the pipe.
				consumeBlob(sql, parametrizer,
						blobInputStream -> {
							if (blobInputStream == null) {
								// -2 is the same value the caller starts with, so after the
								// release it can tell a missing value from a real length.
								lengthSupplier.accept(-2);
								return;
							}
							lengthSupplier.accept(blobInputStream.getBlobSize());
							// The length is sent before copying starts, so the caller is released
							// as soon as the size is known and not after the whole copy.
							IOUtils.copy(blobInputStream, outputStream, new byte[1024]);
						});
			} catch (final Throwable t) {
				errorConsumer.accept(t);
			} finally {
				// The output is closed even after a failure, so the reader reaches end of stream
				// and does not block forever.
				ExceptionUtils.close(outputStream);
			}
		}, "PostgreSql.getBlobInputStream");
	}

	@Override
	protected boolean isUserPasswordException(final SQLException e) {
		// Credential failures are recognized by message text; a message that starts with "FATAL:
		// role " and ends with "does not exist" also counts as one, covering an unknown user name.
		if (ExceptionUtils.messageContainsAnyOf(e,
				"The server requested password-based authentication, but no password was provided",
				"password authentication failed", "FATAL: no pg_hba.conf entry"))
			return true;
		final String message = e.getMessage();
		return (message != null && message.startsWith("FATAL: role ") && message.endsWith("does not exist"));
	}
}

/*
 * Adapts the shared extended data source to a PostgreSQL server. Connections are opened through
 * the driver with a login timeout taken from the caller's remaining time, then each session is
 * prepared (UTC time zone, idle-in-transaction timeout, composite application name) before the
 * base class wraps it in a PostgreSqlExtendedConnection. Version checks read the server's major
 * and minor version from connection metadata, so each session option is only sent to servers that
 * accept it. Error classification feeds the base class by matching message fragments and SQL
 * states. Blob reads run with auto-commit off on a separate thread that pipes bytes to the caller,
 * with a semaphore handing over the blob size or a failure first.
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

public class PostgreSqlExtendedDataSource extends DefaultExtendedDataSource
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Loaded once through this class's own class loader and shared by the superclass and
	 * createNativeConnection.
	 */
	private static final Driver DRIVER =
			SqlUtils.loadDriver( PostgreSqlExtendedDataSource.class.getClassLoader(), "org.postgresql.Driver" );

	/**
	 * The server's timestamp range, from year -4713 to one second before year 294276, narrowed by
	 * getCommon to the part it shares with SqlUtils.FIREBIRD_SUPPORTED_TIMESTAMP_PERIOD, so only
	 * instants valid in both ranges are reported as supported.
	 */
	private static final Period SUPPORTED_TIMESTAMP_PERIOD =
			new Period( DateUtils.getTime( -4713, 1, 1 ), DateUtils.getTime( 294276, 1, 1 ) - 1000L )
					.getCommon( SqlUtils.FIREBIRD_SUPPORTED_TIMESTAMP_PERIOD );

	/**
	 * Optional; init treats null as an empty string, and both values only end up inside the
	 * session's application_name.
	 */
	private final String osUser;
	private final String hostName;

	public PostgreSqlExtendedDataSource(final UrlUserPassword urlUser, final String name, final String osUser,
										final String hostName, final ServerTime serverTime,
										final TableModificationTimes modificationTimes,
	                                    final BiFunction<ExtendedConnection, String, String, Exception> userFunctionRollback,
	                                    final int maxConnections, final boolean closeExistingOnFailure,
	                                    final boolean lazy, final boolean startMonitorThread,
	                                    final ExtendedDataSource parent) throws SQLException
	{
		// The name is passed up with its accents stripped, together with TriFunction.NULL.
		super( DRIVER, urlUser, TextUtils.stripAccents( name ), userFunctionRollback, TriFunction.NULL,
				"PostgreSQL", serverTime, modificationTimes,
				maxConnections, closeExistingOnFailure, lazy, parent );

		this.osUser = osUser;
		this.hostName = hostName;

		// Runs after osUser and hostName are assigned; the instance is added to DATA_SOURCES last,
		// so only when no earlier step has thrown.
		initConnections();
		if ( startMonitorThread ) super.startMonitorThread();
		DATA_SOURCES.add( this );
	}

	@Override
	protected PostgreSqlExtendedConnection createExtendedConnection( final NativeConnection nativeConnection ) throws SQLException
	{
		return new PostgreSqlExtendedConnection( this, nativeConnection );
	}

	@Override
	public String toNativeSql( final String sql ) throws Exception
	{
		// SQL rewriting is delegated to the shared PostgreSqlSqlPreprocessor singleton.
		return PostgreSqlSqlPreprocessor.INSTANCE.apply( sql );
	}

	@Override
	protected Connection createNativeConnection( final Timeout timeout, final UserPassword userPassword ) throws SQLException
	{
		final Properties properties = new Properties();
		// A threshold of 1 makes the driver switch to a server-side prepared statement from the
		// first execution; driver logging is turned off and the credentials are added by
		// userPassword.
		properties.setProperty( "prepareThreshold", "1" );
		properties.setProperty( "loggerLevel", "OFF" );
		userPassword.addTo( properties );

		// Set Property to timeout. Unfortunately, jdbc drivers only have a t least one second granularity for this option.
		final long millis = timeout.getTimeLeftMillis();
		// Whole seconds, at least 1 and capped at 10: 25,000 ms left gives 10, and 4,500 ms gives 4.
		properties.setProperty( "loginTimeout", Long.toString( Math.max( 1, Math.min( 10, millis / 1000 ) ) ) );

		// If init throws, try-with-resources closes the freshly opened connection so it is not
		// leaked; only a marked-successful connection is returned to the caller.
		try( final AutoCloseOnFailure close = new AutoCloseOnFailure( DRIVER.connect( getUrl(), properties ) ) )
		{
			return (Connection) close.markSuccessful( connection1 -> init( (Connection) connection1 ) );
		}
	}

	/**
	 * Expects a fresh connection still in auto-commit mode (asserted), so each SET below applies
	 * to the whole session at once; cursors are closed at commit.
	 */
	private void init( final Connection c ) throws SQLException
	{
		assert c.getAutoCommit();
		c.setHoldability( ResultSet.CLOSE_CURSORS_AT_COMMIT );

		try( final Statement s = c.createStatement() )
		{
			// Makes the server interpret and render timestamps in UTC, whatever its configured
			// time zone.
			s.executeUpdate( "SET TIMEZONE TO 'UTC'" );

			// Sent only to 9.6 or newer; 300000 ms ends a session that stays idle inside an open
			// transaction for five minutes. A failure is only logged because the setting is
			// optional.
			if ( isIdleInTransactionSessionTimeSupported( c ) )
			{
				try { s.executeUpdate( "SET idle_in_transaction_session_timeout = 300000" ); }
				catch( final SQLException e ) { log.debug( "Failed to set idle_in_transaction_session_timeout for postgresql %s", e ); }
			}

			// Sent only when an application name is set and the server is 9.2 or newer. The value
			// is "app;host;osUser", and only the host is cut to stay within 63 characters: app
			// "Shop" (4) and user "bob" (3) leave 63-4-1-3-1 = 54 characters for the host; when
			// name and user already use up the budget, the max with 0 drops the host entirely.
			if ( applicationName != null && isNewPgStatActivityTableSupported( c ) )
			{
				final String osUser = TextUtils.defaultIfNull( this.osUser, "" );
				final String hostName = TextUtils.defaultIfNull( this.hostName, "" );
				int maxLength = 63 - applicationName.length() - 1 - osUser.length() - 1;
				maxLength = Math.max( 0, maxLength );
				final String otherInfo = TextUtils.left( hostName, maxLength );
				final String fullApplicationName = applicationName + ";" + otherInfo + ";" + osUser;

				// Quotes are doubled so the name stays inside the SQL string literal
				try { s.executeUpdate( "SET application_name TO '" + fullApplicationName.replace( "'", "''" ) + "'" ); }
				catch( final SQLException e ) { log.debug( "Failed to set the application name for postgresql %s", e ); }
			}
		}
	}

	@Override
	protected void beforeCommit( final DefaultExtendedConnection connection ) throws SQLException
	{
		// Needs 8.3 or newer. SET LOCAL lasts only until the current transaction ends, so the
		// following commit returns without waiting for its WAL flush and nothing has to be reset.
		// Recoverable and fatal errors are rethrown so the caller can react; any other failure is
		// only logged and the commit goes ahead.
		if ( isSynchronousCommitParameterSupported( connection.getNativeConnection() ) )
		{
			// Transaction based, does not need to be rolled back
			try { connection.execute( "SET LOCAL synchronous_commit TO OFF", statement -> {} ); }
			catch( final SQLException e )
			{
				if ( isRecoverableThrowable( e ) ) throw e;
				if ( isFatalException( e ) ) throw e;
				log.debug( "Failed to switch off synchronous commit for postgresql %s", e );
			}
		}

		// The base class's own commit preparation runs after the setting has been applied.
		super.beforeCommit( connection );
	}

	/**
	 * Both checks match fragments of the server's error text rather than SQL states.
	 */
	@Override protected boolean isUniqueConstraintViolation( final SQLException e ) { return ExceptionUtils.messageContains( e, "violates unique constraint" ); }
	@Override protected boolean isForeignKeyConstraintViolation( final SQLException e ) { return ExceptionUtils.messageContains( e, "violates foreign key constraint" ); }

	@Override
	public Period getSupportedTimeStampPeriod() { return SUPPORTED_TIMESTAMP_PERIOD; }

	@Override public boolean isBlobInline() { return true; }
	@Override public boolean isBlobSupported() { return false; }

	@Override public String getTypeName() { return "PostgreSql"; }

	@Override
	public ServerConnectionInfos getServerConnectionsInfos() throws SQLException
	{
		// Servers older than 9.2 get null instead of data, because pg_stat_activity there lacks
		// the state and query columns read below.
		if ( !tryExecute( connection -> isNewPgStatActivityTableSupported( connection ) ) )
		{
			log.info( "Server connection info is not support for postgresql versions before 9.2" );
			return null;
		}

		final int maxConnections = SqlUtils.class == null ? 0 : getInt( "SELECT setting FROM pg_settings WHERE name = 'max_connections'" );
		// NOW() is selected in the same statement as the activity rows, so each state-change age
		// is measured against the server clock, not the local one; parseServerConnectionInfo
		// converts each row.
		final ServerConnectionInfo[] infos = parse( "SELECT backend_start, datname, application_name, usename, state, state_change[, waiting][, wait_event_type], query, NOW() AS now_at_server FROM pg_stat_activity",
				set -> set.toArray( ServerConnectionInfo.clasz, Consumer.none(), () -> parseServerConnectionInfo( set ) ) );
		return new ServerConnectionInfos( infos, maxConnections );
	}

	/**
	 * Reverses the application_name layout written by init: the value is split on ';' and missing
	 * parts become "unknown", so "Shop;pc1" yields host pc1 and OS user unknown, and a null value
	 * yields "unknown" for all three. stateChange holds the milliseconds since the last state
	 * change, e.g. now_at_server 10:00:05 and state_change 10:00:00 give 5000.
	 */
	private static ServerConnectionInfo parseServerConnectionInfo( final ExtendedResultSet set ) throws SQLException
	{
		final long backendStart = set.getTimeStampAsMillis( "backend_start" );
		final String firebirdInfo = set.getString( "application_name" );
		final String serverUser = set.getString( "usename" );
		final long nowAtServer = set.getTimeStampAsMillis( "now_at_server" );
		final long stateChange2 = set.getTimeStampAsMillis( "state_change" );
		final String databaseName = set.getString( "datname" );
		final ServerConnectionInfo.State state = getState( set );
		final String query = set.getString( "query" );
		final long stateChange = nowAtServer - stateChange2;
		final String[] firebirdInfoArray = firebirdInfo == null ? Clasz.strings.emptyArray() : TextUtils.split( firebirdInfo, ';' );
		final String applicationName = firebirdInfoArray.length >= 1 ? firebirdInfoArray[0] : "unknown";
		final String machineName = firebirdInfoArray.length >= 2 ? firebirdInfoArray[1] : "unknown";
		final String osUser = firebirdInfoArray.length >= 3 ? firebirdInfoArray[2] : "unknown";

		return new ServerConnectionInfo( backendStart, machineName, databaseName, applicationName, serverUser,
				osUser, stateChange, state, query );
	}

	/**
	 * Checked in order: a true waiting flag (false when the value is absent), a state containing
	 * "idle" (which also matches "idle in transaction"), then a wait_event_type containing "lock";
	 * anything else counts as ACTIVE.
	 */
	private static ServerConnectionInfo.State getState( final ExtendedResultSet set ) throws SQLException
	{
		if ( set.getBoolean( "waiting", false ) ) return ServerConnectionInfo.State.LOCKED;
		final String state = set.getString( "state" );
		if ( state != null && TextUtils.containsIgnoreCase( state, "idle" ) ) return ServerConnectionInfo.State.IDLE;
		final String event = set.getString( "wait_event_type" );
		if ( event != null && TextUtils.containsIgnoreCase( event, "lock" ) ) return ServerConnectionInfo.State.LOCKED;
		return ServerConnectionInfo.State.ACTIVE;
	}

	/**
	 * True for 8.3 and later: a major version above 8, or major 8 with minor at least 3; 8.2 gives
	 * false and 10.0 gives true. The two helpers below follow the same pattern for 9.2 and 9.6.
	 */
	private static boolean isSynchronousCommitParameterSupported( final Connection c ) throws SQLException
	{
		final DatabaseMetaData metaData = c.getMetaData();
		if ( metaData.getDatabaseMajorVersion() > 8 ) return true;
		if ( metaData.getDatabaseMajorVersion() < 8 ) return false;
		return metaData.getDatabaseMinorVersion() >= 3;
	}

	private static boolean isNewPgStatActivityTableSupported( final Connection c ) throws SQLException
	{
		final DatabaseMetaData metaData = c.getMetaData();
		if ( metaData.getDatabaseMajorVersion() > 9 ) return true;
		if ( metaData.getDatabaseMajorVersion() < 9 ) return false;
		return metaData.getDatabaseMinorVersion() >= 2;
	}

	private static boolean isIdleInTransactionSessionTimeSupported( final Connection c ) throws SQLException
	{
		final DatabaseMetaData metaData = c.getMetaData();
		if ( metaData.getDatabaseMajorVersion() > 9 ) return true;
		if ( metaData.getDatabaseMajorVersion() < 9 ) return false;
		return metaData.getDatabaseMinorVersion() >= 6;
	}

	/**
	 * Extends the base check with an UnknownHostException as the deepest cause, any of the listed
	 * message fragments (recovery or shutdown, administrator termination, closed or failed
	 * connections, idle-in-transaction timeout, reset sockets, deadlocks, user cancellation), or
	 * one of four connection or communication SQL states.
	 */
	@Override
	public boolean isRecoverableThrowable( final Throwable e )
	{
		if ( super.isRecoverableThrowable( e ) ) return true;
		if ( ExceptionUtils.getDeepestCause( e ) instanceof UnknownHostException ) return true;

		final String[] knownProblemStrings = { "the database system is in recovery mode",
				"the database system is shutting down", "terminating connection due to administrator",
				"This connection has been closed", "The connection attempt failed",
				"terminating connection due to idle-in-transaction timeout", "The connection attempt failed",
				"Socket Connection reset", "deadlock detected", "canceling statement due to user" };
		if ( ExceptionUtils.messageContainsAnyOf( e, knownProblemStrings ) ) return true;
		// The SQL state checks below apply only to the driver's own exception type; any other
		// throwable without a matching message is not recoverable.
		if ( !( e instanceof PSQLException ) ) return false;

		final PSQLException e2 = (PSQLException) e;
		final String sqlState = e2.getSQLState();
		if ( PSQLState.CONNECTION_FAILURE.getState().equals( sqlState ) ) return true;
		if ( PSQLState.CONNECTION_FAILURE_DURING_TRANSACTION.getState().equals( sqlState ) ) return true;
		if ( PSQLState.CONNECTION_UNABLE_TO_CONNECT.getState().equals( sqlState ) ) return true;
		return PSQLState.COMMUNICATION_ERROR.getState().equals( sqlState );
	}

	@Override
	protected boolean isFatalException( final Exception e )
	{
		// Authentication failures, a "[42703]" tag in the message or a full disk count as fatal;
		// beforeCommit rethrows these instead of only logging them.
		return ExceptionUtils.messageContainsAnyOf( e, "password authentication failed", "[42703]",
				"password authentication failed", "No space left on device" );
	}

	@Override
	public <E extends Throwable> BlobInputStream getBlobInputStream( final String blobSql,
	                                                                final Consumer<ExtendedPreparedStatement, E> parameterSetter )
			throws SQLException
	{
		final PipedInputStream pis = ObjectUtils.ignoreCloseable( new PipedInputStream() );
		final PipedOutputStream pos = ObjectUtils.ignoreCloseable( getPipedOutputStream( pis ) );
		// -2 is the marker for "no blob": it is both the starting value and what the copy thread
		// reports when the query finds none.
		final AtomicLong blobSize = new AtomicLong( -2 );
		// Starts with no permits; the first of the two callbacks to fire releases one and wakes
		// this thread.
		final Semaphore acquire = new Semaphore( 0 );
		final AtomicReference<Throwable> error = new AtomicReference<>();

		// Create new thread because of Piped streams limitations
		final Thread thread = createCopyThread( blobSql, parameterSetter, pos,
				throwable -> {
					error.set( throwable );
					acquire.release();
				},
				value -> {
					blobSize.set( value );
					acquire.release();
				} );
		thread.start();
		// Blocks until the copy thread reports either a size or a failure. The size is reported
		// before copying starts, so the caller receives the stream while bytes are still being
		// written into the pipe.
		ThreadUtils.acquire( acquire );

		final Throwable throwable = error.get();
		if ( throwable instanceof Error ) throw (Error) throwable;
		// Errors propagate unchanged; any other throwable is converted by rethrow with the blob
		// SQL for context.
		if ( throwable != null ) throw rethrow( throwable, blobSql, null );

		// The copy thread found no blob, so it is stopped and the caller receives null instead of
		// a stream.
		if ( blobSize.get() == -2 )
		{
			// No blob was read
			ThreadUtils.stop( thread );
			return null;
		}

		// Reads from the pipe can be interrupted, and closing the stream stops the copy thread.
		// The last callback prefers a failure recorded by the copy thread over the exception it is
		// given: Errors pass through, an SQLRecoverableException becomes an
		// IORecoverableException, other SQLExceptions become IOException, and with neither present
		// it returns quietly.
		return new BlobInputStream( new InterruptibleInputStream( pis ), blobSize.get(), LongConsumer.NULL,
				() -> ThreadUtils.stop( thread ), e -> {
			final Throwable throwable1 = ObjectUtils.defaultIfNull( error.get(), e );
			if ( throwable1 == null ) return;

			if ( throwable1 instanceof Error ) throw (Error) throwable1;
			try { rethrow( throwable1, blobSql, null ); }
			catch ( final SQLRecoverableException e1 ) { throw new IORecoverableException( e1.getMessage(), e1 ); }
			catch ( final SQLException e1 ) { throw new IOException( e1 ); }
		} );
	}

	private static PipedOutputStream getPipedOutputStream( final PipedInputStream pis ) throws SQLException
	{
		// Connecting the pipe can only fail with IOException, which is wrapped to fit the
		// SQLException signature.
		try { return new PipedOutputStream( pis ); }
		catch ( final IOException e )
		{
			throw new SQLException( e.getMessage(), e );
		}
	}

	/**
	 * Builds but does not start the thread. Its body runs consumeBlob in its own transaction,
	 * reports the size (or -2) through onBlobSize, then copies the blob into pos in 1024-byte
	 * chunks. Any throwable goes to onError, and pos is closed in finally so the reader reaches
	 * end of stream even after a failure.
	 */
	private <E extends Throwable> Thread createCopyThread( final String blobSql,
	                                                      final Consumer<ExtendedPreparedStatement, E> parameterSetter,
	                                                      final OutputStream pos, final Consumer<Throwable, Error> onError,
	                                                      final LongConsumer<Error> onBlobSize )
	{
		final Thread thread = ThreadUtils.newThread( () ->
		{
			try
			{
				consumeBlob( blobSql, parameterSetter, blobInputStream ->
				{
					if ( blobInputStream == null )
					{
						// No blob was read
						onBlobSize.accept( -2 );
						return;
					}

					onBlobSize.accept( blobInputStream.getBlobSize() );
					IOUtils.copy( blobInputStream, pos, new byte[1024] );
				} );
			}
			catch ( final Throwable throwable ) { onError.accept( throwable ); }
			finally { ExceptionUtils.close( pos ); }
		}, "PostgreSql.getBlobInputStream" );

		return thread;
	}

	@Override
	protected boolean isUserPasswordException( final SQLException e )
	{
		// SQL state 28000, known authentication messages, or a "FATAL: role ... does not exist"
		// message count as a credential problem.
		if ( TextUtils.equals( e.getSQLState(), "28000" ) ) return true;
		if ( ExceptionUtils.messageContainsAnyOf( e, "The server requested password-based authentication, but no password was provided",
                "password authentication failed", "FATAL: no pg_hba.conf entry" ) ) return true;
		final String message = e.getMessage();
		return message != null && message.startsWith( "FATAL: role " ) && message.endsWith( "does not exist" );
	}

	@Override
	public <T, E1 extends Throwable, E2 extends Throwable> T parseBlob( final String blobSql,
	                                                                   final Consumer<ExtendedPreparedStatement, E1> parameterSetter,
	                                                                   final Function<BlobInputStream, T, E2> objectParser )
			throws SQLException, E1, E2
	{
		// Runs through tryExecute with auto-commit switched off before the blob is read; an
		// SQLException is sneaky-thrown so it leaves the lambda unchanged despite the lambda's
		// declared exception types.
		return tryExecute( connection1 ->
		{
			connection1.setAutoCommit( false );
			try { return connection1.parseBlob( blobSql, parameterSetter, objectParser ); }
			catch ( final SQLException e ) { throw ExceptionUtils.sneakyThrow( e ); }
		} );
	}

	@Override
	public <E1 extends Throwable, E2 extends Throwable> void consumeBlob( final String blobSql,
	                                                                      final Consumer<ExtendedPreparedStatement, E1> parameterSetter,
	                                                                      final Consumer<BlobInputStream, E2> blobConsumer )
			throws SQLException, E1, E2
	{
		// Same pattern as parseBlob, but through execute and without a result.
		execute( connection1 ->
		{
			connection1.setAutoCommit( false );
			connection1.consumeBlob( blobSql, parameterSetter, blobConsumer );
		} );
	}
}

/*
 * Pools connection wrappers for one JDBC url. getConnection takes a free wrapper or makes a new
 * one, gives it a live native connection from DriverManager and records it as issued.
 * poolConnection closes the native connection and moves the wrapper back to the free list. close
 * logs any wrappers still issued, then commits and closes every native connection. The two lists
 * are guarded by locking on each list itself, and a cache of column labels per SQL text is shared
 * by all connections.
 */
package nl.ixvodex.util.sql;

import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ProgressListener;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

/**
 * Default implementation for all DataSource implementations. No
 * Randomly closing connections by the Java Garbage Collector is
 * implemented in the class.
 */
public class DefaultExtendedDataSource implements ExtendedDataSource {
	private final static Logger log = Logger.getLogger( DefaultExtendedDataSource.class );

	/**
	 * Read once per instance; only "true", ignoring case, turns it on. When on, each issued
	 * connection keeps the stack trace of its getConnection call, and unclosed-connection logging
	 * prints it.
	 */
	protected final boolean logUnclosedConnectionStackTrace = 
			System.getProperty( "extendedDataSource.logUnclosedConnectionStackTrace", "false" )
			.equalsIgnoreCase( "true" );

	/* Indicates if some free connections are in a native transaction. When set, the
	 endAllTransactionsAsSoonAsPossible method commits the free connections and resets this flag. */
	protected AtomicBoolean freeNativeConnectionsInTransaction = new AtomicBoolean( false );

	/**
	 * Wrappers ready for reuse, oldest first; their native connection is closed while they wait
	 * here.
	 */
	protected final List<DefaultExtendedConnection> freeConnections = new LinkedList<DefaultExtendedConnection>();
	/**
	 * Set each time getConnection issues a connection; endAllTransactionsAsSoonAsPossible clears
	 * it and notifies the issued connections only while it was set.
	 */
	protected AtomicBoolean unnotifiedAfterInsertOrUpdateIssuedConnections = new AtomicBoolean( false );
	/**
	 * Wrappers handed out and not yet pooled again; close empties it.
	 */
	protected final List<DefaultExtendedConnection> issuedConnections = new LinkedList<DefaultExtendedConnection>();
	/**
	 * Keyed by the SQL text of the statement, so every result set of the same query shares one
	 * lookup table.
	 */
	private final ConcurrentMap<String,ResultSetColumnNames> resultSetColumnsNamesMap =
			new ConcurrentHashMap<String,ResultSetColumnNames>();

	private final String url;
	private final String databaseTypeName;
	private SqlPreprocessor sqlPreprocessor;

	/**
	 * Once close sets this, getConnection refuses every later request; nothing here resets it.
	 */
	protected boolean closed = false;
	/**
	 * Never null: the setter rejects null, and the start value is the NONE listener.
	 */
	private ExecuteUpdateListener executeUpdateListener = ExecuteUpdateListener.NONE;
	private SqlFormat sqlFormat;

	/**
	 * Defaults for subclasses to change; in this class only the getters below read them.
	 */
	protected Charset charSet = null;
	protected TimeZone timeZone;
	protected boolean roundTimeToSeconds = true;
	protected boolean datesSupported = false;
	protected boolean timesSupported = false;
	protected boolean storeClobsAsBlobs = false;
	protected boolean storeBooleansAsInts = false;

	/**
	 * All five arguments are required; a null one throws IllegalArgumentException before any field
	 * is set.
	 */
	public DefaultExtendedDataSource(
		final String url, final SqlPreprocessor sqlPreprocessor, final SqlFormat sqlFormat, final String databaseTypeName,
		TimeZone timeZone )
	{
		if( url == null ) throw new IllegalArgumentException( "url == null" );
		if( sqlPreprocessor == null ) throw new IllegalArgumentException( "sqlPreprocessor == null" );
		if( sqlFormat == null ) throw new IllegalArgumentException( "sqlFormat == null" );
		if( databaseTypeName == null ) throw new IllegalArgumentException( "databaseTypeName == null" );
		if( timeZone == null ) throw new IllegalArgumentException( "timeZone == null" );
		this.url = url;
		this.sqlPreprocessor = sqlPreprocessor;
		this.sqlFormat = sqlFormat;
		this.databaseTypeName = databaseTypeName;
		this.timeZone = timeZone;
	}

	/**
	 * isCompacting is checked as well as closed, so a subclass that compacts can refuse
	 * connections while it does.
	 */
	@Override
	public ExtendedConnection getConnection() throws SQLException {
		if( closed ) throw new SQLException( "dataSource is closed " + this );
		if( isCompacting() ) throw new SQLException( "database is compacting " + this );

		DefaultExtendedConnection res = null;
		// Reuses the oldest free wrapper; the lock is held only for the removal, not while the
		// native connection is opened.
		synchronized( freeConnections ) {
			if( !freeConnections.isEmpty() )
				res = freeConnections.remove( 0 );
		}
		if( res == null ) {
			res = createExtendedConnection();
		} else {
			res.reopenNativeConnection();
		}

		// Whichever way the wrapper was obtained, one that still has no native connection, or only
		// the closed placeholder, gets a new one from the driver.
		if( res.getNativeConnection() == null || res.getNativeConnection() == ClosedConnection.INSTANCE ) {
			final Connection nativeConnection = createNativeConnection();
			res.setNativeConnection( nativeConnection );
		}
		if( logUnclosedConnectionStackTrace ) res.setStackTrace( Thread.currentThread().getStackTrace() );
		// The flag is set under the same lock as the add, so endAllTransactionsAsSoonAsPossible
		// sees the new connection when it sees the flag.
		synchronized( issuedConnections ) {
			issuedConnections.add( res );
			unnotifiedAfterInsertOrUpdateIssuedConnections.set( true );
		}
		return res;
	}

	protected DefaultExtendedConnection createExtendedConnection() throws SQLException {
		return new DefaultExtendedConnection( this );
	}

	/**
	 * Connects with the url alone; no user name or password is passed.
	 */
	protected Connection createNativeConnection() throws SQLException {
		final Connection nativeConnection = DriverManager.getConnection( url );
		return nativeConnection;
	}

	/**
	 * The native connection is closed first, then the wrapper leaves the issued list and joins the
	 * free list. Between the two locked blocks it is in neither list, so close at that moment
	 * neither logs nor closes it.
	 */
	protected void poolConnection( DefaultExtendedConnection connection ) {
		/* The native connection is closed while the connection is pooled and reopened when it is issued again. */
		connection.closeNativeConnection();
		synchronized( issuedConnections ) {
			issuedConnections.remove( connection );
		}
		synchronized( freeConnections ) {
			freeConnections.add( connection );
		}
	}

	/**
	 * getAndSet(false) lets only one of several concurrent callers do the work for each time a
	 * flag was set. Committing a free connection throws out of the loop, leaving the rest of that
	 * list uncommitted.
	 */
	protected void endAllTransactionsAsSoonAsPossible() throws SQLException {
		/* Commits the native connections of the free connections that are in a transaction and calls
		 afterInsertOrUpdate on all issued connections.
		*/
		if( freeNativeConnectionsInTransaction.getAndSet( false ) ) {
			synchronized( freeConnections ) {
				for( DefaultExtendedConnection connection : freeConnections ) {
					connection.getOpenNativeConnection().commit();
				}
			}
		}
		if( unnotifiedAfterInsertOrUpdateIssuedConnections.getAndSet( false ) ) {
			synchronized( issuedConnections ) {
				for( DefaultExtendedConnection issuedConnection : issuedConnections ) {
					issuedConnection.afterInsertOrUpdate();
				}
			}
		}
	}

	@Override
	public Connection getConnection( final String username, final String password ) throws SQLException {
		// Only the url given to the constructor is used, so per-call credentials are rejected.
		throw new UnsupportedOperationException(); // Do not allow user credentials
	}

	@Override
	public void close() throws SQLException {
		// A second close is a no-op apart from a debug message.
		if( closed ) {
			if( log.isDebugEnabled() ) {
				log.debug( "Close command skipped, data source is already closed " + url );
			}
			return;
		}
		if( log.isDebugEnabled() ) {
			log.debug( "Close data source " + url );
		}
		// Set before teardown so that getConnection fails fast while the native connections are
		// being closed.
		closed = true;
		// Logged before the issued list is cleared, so the count names the connections that
		// callers never handed back.
		logErrorsForUnclosedConnections();
		closeNativeConnections();
		synchronized( issuedConnections ) {
			issuedConnections.clear();
		}
	}

	/**
	 * Issued wrappers are switched to the closed placeholder before their native connection is
	 * closed, so a caller that still holds one cannot reach the closed native connection. Free
	 * wrappers are closed and dropped.
	 */
	protected void closeNativeConnections() throws SQLException {
		synchronized( issuedConnections ) {
			for( DefaultExtendedConnection connection : issuedConnections ) {
				// The issued connection is put in a 'closed' state and only its native connection is committed and closed.
				Connection nativeConnection = connection.getOpenNativeConnection();
				connection.setNativeConnection( ClosedConnection.INSTANCE );
				closeNativeConnection( nativeConnection );
			}
		}
		synchronized( freeConnections ) {
			for( DefaultExtendedConnection connection : freeConnections ) {
				Connection nativeConnection = connection.getOpenNativeConnection();
				closeNativeConnection( nativeConnection );
			}
			freeConnections.clear();
		}
	}

	/**
	 * Commit and close are tried separately and each failure is only logged, so one broken
	 * connection does not stop the others from being closed.
	 */
	protected void closeNativeConnection( final Connection connection ) {
		// A pooled connection holds the closed placeholder; its native connection is closed already.
		if( connection == ClosedConnection.INSTANCE ) return;
		try {
			connection.commit();
		} catch( Exception e ) {
			log.error( "Datasource.Error: Error committing transaction " + ExceptionUtils.getMessage( e ) + '\n' + url, e );
		}
		try {
			connection.close();
		} catch( SQLException e ) {
			log.error( "Datasource.Error: Error closing connection " + ExceptionUtils.getMessage( e ) + '\n' + url, e );
		}
	}

	/**
	 * The unlocked emptiness check skips the lock when nothing is issued.
	 */
	protected void logErrorsForUnclosedConnections() {
		if( issuedConnections.isEmpty() )
		{
			return;
		}

		synchronized( issuedConnections ) {

			// Created only to carry the stack of the close call into the log entry.
			final Exception e = new Exception();
			e.fillInStackTrace();
			if( !logUnclosedConnectionStackTrace ) {
				log.error( issuedConnections.size() + " JDBC connections not closed, to find cause add -D" +
				           "extendedDataSource.logUnclosedConnectionStackTrace=true to JRE arguments", e );
			} else {
				log.error( issuedConnections.size() + " JDBC connections not closed", e );
			}

			for( DefaultExtendedConnection connection : issuedConnections ) {
				connection.logErrorsForUnclosedStatements();
				StackTraceElement[] stackTraceElements = connection.getStackTrace();
				// Null when the system property is off, since getConnection then records no trace.
				if( stackTraceElements == null ) continue;
				log.error( "Connections not closed by:\nat " + TextUtils.join( stackTraceElements, "\n  at " ) );
			}
		}
	}

	@Override
	public void createDatabase() throws SQLException {
		throw new UnsupportedOperationException( "Not implemented" );
	}

	/**
	 * The database at the url is assumed to exist; there is no check.
	 */
	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public void deleteDatabase() throws SQLException {
		throw new UnsupportedOperationException( "deleteDatabase" );
	}

	@Override
	public boolean isReusingDiskSpaceDeletedRows() {
		return true;
	}

	@Override
	public SqlPreprocessor getSqlPreprocessor() {
		return sqlPreprocessor;
	}

	@Override
	public String getDatabaseTypeName() {
		return databaseTypeName;
	}

	@Override
	public void setSqlPreprocessor( SqlPreprocessor sqlPreprocessor ) {
		this.sqlPreprocessor = sqlPreprocessor;
	}

	/**
	 * Compaction is a no-op here, and isCompacting below always returns false.
	 */
	@Override
	public void compact() throws SQLException {

	}

	@Override
	public void compact( final ProgressListener progressListener ) throws SQLException {

	}

	@Override
	public boolean isCompactOnClose() throws SQLException {
		return false;
	}

	@Override
	public void compactOnClose() throws SQLException {

	}

	@Override
	public void waitForCompactingFinished() throws SQLException {

	}

	@Override
	public boolean isCompacting() {
		return false;
	}

	@Override
	public long getSize() {
		// No size is measured, and getMaxSize sets no limit.
		return 0;
	}

	@Override
	public long getMaxSize() { return Long.MAX_VALUE; }

	@Override
	public SqlFormat getSqlValueFormat() {
		return sqlFormat;
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		throw new UnsupportedOperationException( "Not implemented" );
	}

	@Override
	public void setLogWriter( final PrintWriter out ) throws SQLException {
		throw new UnsupportedOperationException( "Not implemented" );
	}

	@Override
	public void setLoginTimeout( final int seconds ) throws SQLException {
		throw new UnsupportedOperationException( "Not implemented" );
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		throw new UnsupportedOperationException( "Not implemented" );
	}

	@Override
	public <T> T unwrap( final Class<T> iface ) throws SQLException {
		throw new UnsupportedOperationException( "Not implemented" );
	}

	@Override
	public boolean isWrapperFor( final Class<?> iface ) throws SQLException {
		throw new UnsupportedOperationException( "Not implemented" );
	}

	@Override
	public ExecuteUpdateListener getExecuteUpdateListener() {
		return executeUpdateListener;
	}

	@Override
	public void setExecuteUpdateListener( final ExecuteUpdateListener executeUpdateListener ) {
		if( executeUpdateListener == null ) throw new IllegalArgumentException( "executeUpdateListener == null" );
		this.executeUpdateListener = executeUpdateListener;
	}

	@Override
	public boolean isBlobHandleSupported() {
		return false;
	}

	@Override
	public long getBlobSize( final long blobHandle ) throws SQLException {
		throw new UnsupportedOperationException( "Not implemented" );
	}

	@Override
	public InputStream getBlobInputStream( final long blobHandle ) throws SQLException {
		throw new UnsupportedOperationException( "Not implemented" );
	}

	/**
	 * Two threads may both build a ResultSetColumnNames for the same SQL; putIfAbsent keeps the
	 * first one stored, and both threads return that one. For example, thread A stores its table,
	 * then thread B gets A's table back as existing and returns it, dropping its own.
	 */
	protected ResultSetColumnNames getResultSetColumnNames( ExtendedResultSet resultSet ) throws SQLException {
		final String sql = resultSet.getStatement().getSql();
		ResultSetColumnNames res = resultSetColumnsNamesMap.get( sql );
		if( res != null ) return res;
		res = new ResultSetColumnNames( resultSet );
		final ResultSetColumnNames existing = resultSetColumnsNamesMap.putIfAbsent( sql, res );
		if( existing != null ) return existing;
		return res;
	}

	@Override
	public TimeZone getTimeZone() {
		return timeZone;
	}

	@Override
	public Period getSupportedTimeStampPeriod() {
		return Period.ANY_TIME;
	}

	@Override
	public String getUrl() { return url; }

	public Charset getCharSet() {
		return charSet;
	}

	public boolean isRoundTimeToSeconds() {
		return roundTimeToSeconds;
	}

	public boolean isDatesSupported() {
		return datesSupported;
	}

	public boolean isTimesSupported() {
		return timesSupported;
	}

	public boolean isStoreClobsAsBlobs() {
		return storeClobsAsBlobs;
	}

	public boolean isStoreBooleansAsInts() {
		return storeBooleansAsInts;
	}

	@Override
	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException("getParentLogger");
	}

	/**
	 * The url is also what error messages such as the one in getConnection print for this data
	 * source.
	 */
	@Override
	public String toString() {
		return url;
	}
}

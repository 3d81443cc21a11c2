/*
 * Serves as the pooled connection wrapper of DefaultExtendedDataSource and follows a fixed
 * lifecycle. The data source builds it or takes it from its free list, calls
 * reopenNativeConnection, then calls setNativeConnection when the held connection is null or the
 * ClosedConnection placeholder. Statements come from getExtendedStatement and stay in
 * openStatements until statementClosed or closeStatements removes them. close closes those
 * statements, may commit, sets closed and hands the wrapper to poolConnection, which calls
 * closeNativeConnection. Most JDBC calls are passed straight to the held native connection.
 */
package nl.ixvodex.util.sql;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Pooled connection of a DefaultExtendedDataSource. It wraps a native connection, which is closed
 * while the connection is in the pool and replaced when it is issued again. Statements are
 * created through createExtendedStatement, so database specific subclasses can add behaviour.
 */
public class DefaultExtendedConnection implements ExtendedConnection {
	private static final Logger log = Logger.getLogger(DefaultExtendedConnection.class);

	/**
	 * Final and checked for null in the constructor, so every wrapper belongs to exactly one data
	 * source for its whole life.
	 */
	protected final DefaultExtendedDataSource dataSource;
	/**
	 * Null until the data source's getConnection first sets it, and ClosedConnection.INSTANCE
	 * while pooled. Volatile because pooling and data source close can swap it from another
	 * thread.
	 */
	private volatile Connection nativeConnection = null;
	/**
	 * Guarded by synchronizing on the list itself, the same lock in getExtendedStatement,
	 * statementClosed, closeStatements and logErrorsForUnclosedStatements.
	 */
	private final List<DefaultExtendedStatement> openStatements = new ArrayList<DefaultExtendedStatement>();
	/**
	 * Stays null unless the data source records the getConnection stack, which it does only when
	 * logUnclosedConnectionStackTrace is on.
	 */
	private StackTraceElement[] stackTrace = null;
	/**
	 * Checked only by checkClosed and close; the delegating methods below ignore it.
	 */
	private boolean closed = false;
	/**
	 * Set by afterInsertOrUpdate: the data source asks this connection to end its native
	 * transaction as soon as possible, which happens when it is closed.
	 */
	private volatile boolean endTransactionRequested = false;

	/**
	 * Opens no native connection; getConnection sees the null and supplies one through
	 * setNativeConnection.
	 */
	public DefaultExtendedConnection(final DefaultExtendedDataSource dataSource) throws SQLException {
		if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
		this.dataSource = dataSource;
	}

	@Override
	public DefaultExtendedDataSource getDataSource() {
		return dataSource;
	}

	@Override
	public Connection getNativeConnection() {
		return nativeConnection;
	}

	protected void setNativeConnection(final Connection nativeConnection) throws SQLException {
		// The previous connection is overwritten without being closed, so callers close it first
		// or replace only null or the placeholder.
		this.nativeConnection = nativeConnection;
	}

	/**
	 * The native connection, without checking whether this connection is closed; the data source
	 * uses it to commit and close pooled connections.
	 */
	protected Connection getOpenNativeConnection() {
		// Every delegating method below goes through here, so after pooling they reach the
		// ClosedConnection placeholder, not a live connection.
		return nativeConnection;
	}

	/** Called when the data source issues this pooled connection again. */
	protected void reopenNativeConnection() throws SQLException {
		// Only the flags are reset; the native connection is still the placeholder here, and
		// getConnection replaces it right after this call.
		closed = false;
		// A request from the previous use must not force a commit on the new user's close.
		endTransactionRequested = false;
	}

	/**
	 * Closes the open statements and commits and closes the native connection, which is replaced
	 * by ClosedConnection.INSTANCE until the connection is issued again.
	 */
	protected void closeNativeConnection() {
		// Statements are closed first, while their native connection is still open.
		closeStatements();
		final Connection nc = nativeConnection;
		// The placeholder goes in before the old connection is closed, so other threads reading
		// the volatile field never get a connection being closed.
		nativeConnection = ClosedConnection.INSTANCE;
		// Skips null (never issued) and the placeholder (already pooled), so a repeated call does
		// not commit or close twice; the data source commits and closes, logging failures.
		if (nc != null && nc != ClosedConnection.INSTANCE) dataSource.closeNativeConnection(nc);
	}

	protected void afterInsertOrUpdate() {
		// Only records the request. The commit happens in close, and only if autocommit is off at
		// that time.
		endTransactionRequested = true;
	}

	protected DefaultExtendedStatement createExtendedStatement(final StatementKey key) throws SQLException {
		// Hook for subclasses; the result must implement both ExtendedStatement and
		// ExtendedPreparedStatement, since both statement factories return it.
		return new DefaultExtendedStatement(this, key);
	}

	private DefaultExtendedStatement getExtendedStatement(final StatementKey key) throws SQLException {
		// A closed wrapper refuses new statements, though it still answers the delegated calls.
		checkClosed();
		// Created outside the lock so a slow subclass factory does not block statementClosed on
		// other threads.
		final DefaultExtendedStatement res = createExtendedStatement(key);
		synchronized (openStatements) {
			openStatements.add(res);
		}
		return res;
	}

	void statementClosed(final DefaultExtendedStatement statement) {
		synchronized (openStatements) {
			// Removing a statement that is not in the list does nothing, so a second close of a
			// statement is harmless.
			openStatements.remove(statement);
		}
	}

	private void closeStatements() {
		final DefaultExtendedStatement[] statements;
		synchronized (openStatements) {
			// The list is copied and emptied under the lock, then the statements are closed
			// without it. The loop works on the copy, so a statement that removes itself while
			// closing does not disturb it.
			statements = openStatements.toArray(new DefaultExtendedStatement[openStatements.size()]);
			openStatements.clear();
		}
		for (DefaultExtendedStatement statement : statements) {
			try {
				statement.close();
			} catch (SQLException e) {
				// A failing statement is logged and the loop goes on, so one error does not leave
				// the rest open.
				log.error("Error closing statement " + statement.getSql(), e);
			}
		}
	}

	private void checkClosed() throws SQLException {
		// Thrown only from getExtendedStatement.
		if (closed) throw new SQLException("Connection is closed " + dataSource);
	}

	/**
	 * Called by the data source when it closes, to name the SQL of each statement still open on an
	 * unclosed connection.
	 */
	protected void logErrorsForUnclosedStatements() {
		synchronized (openStatements) {
			for (DefaultExtendedStatement statement : openStatements) {
				log.error("Statement not closed: " + statement.getSql());
			}
		}
	}

	protected void setStackTrace(final StackTraceElement[] stackTrace) {
		this.stackTrace = stackTrace;
	}

	protected StackTraceElement[] getStackTrace() {
		return stackTrace;
	}

	@Override
	public ExtendedStatement createStatement() throws SQLException {
		return getExtendedStatement(new StatementKey(0, null, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, -1, -1, null, null));
	}

	@Override
	public ExtendedStatement createStatement(final int resultSetType, final int resultSetConcurrency) throws SQLException {
		return getExtendedStatement(new StatementKey(1, null, resultSetType, resultSetConcurrency, -1, -1, null, null));
	}

	@Override
	public ExtendedStatement createStatement(final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws SQLException {
		return getExtendedStatement(new StatementKey(2, null, resultSetType, resultSetConcurrency, resultSetHoldability, -1, null, null));
	}

	@Override
	public ExtendedPreparedStatement prepareStatement(final String sql) throws SQLException {
		return getExtendedStatement(new StatementKey(0, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, -1, -1, null, null));
	}

	@Override
	public ExtendedPreparedStatement prepareStatement(final String sql, final int autoGeneratedKeys) throws SQLException {
		return getExtendedStatement(new StatementKey(1, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, -1, autoGeneratedKeys, null, null));
	}

	@Override
	public ExtendedPreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency) throws SQLException {
		return getExtendedStatement(new StatementKey(2, sql, resultSetType, resultSetConcurrency, -1, -1, null, null));
	}

	@Override
	public ExtendedPreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws SQLException {
		return getExtendedStatement(new StatementKey(3, sql, resultSetType, resultSetConcurrency, resultSetHoldability, -1, null, null));
	}

	@Override
	public ExtendedPreparedStatement prepareStatement(final String sql, final int[] columnIndexes) throws SQLException {
		return getExtendedStatement(new StatementKey(4, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, -1, -1, columnIndexes, null));
	}

	@Override
	public ExtendedPreparedStatement prepareStatement(final String sql, final String[] columnNames) throws SQLException {
		return getExtendedStatement(new StatementKey(5, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, -1, -1, null, columnNames));
	}

	@Override
	public String nativeSQL(final String sql) throws SQLException {
		// The SQL passes through the data source's SqlPreprocessor before the driver translates
		// it, the same text a statement would run.
		return getOpenNativeConnection().nativeSQL(dataSource.getSqlPreprocessor().process(sql));
	}

	@Override
	public long getBlobSize(final long blobHandle) throws SQLException {
		// Always throws here, in line with the data source's isBlobHandleSupported returning
		// false; subclasses override to support handles.
		throw new UnsupportedOperationException("Blob handles are not supported by " + dataSource.getDatabaseTypeName());
	}

	@Override
	public InputStream getBlobInputStream(final long blobHandle) throws SQLException {
		throw new UnsupportedOperationException("Blob handles are not supported by " + dataSource.getDatabaseTypeName());
	}

	/** Returns the connection to the pool of its data source; the native transaction is committed first when the data source asked for it. */
	@Override
	public void close() throws SQLException {
		// A second close returns at once, so the wrapper is never pooled twice.
		if (closed) return;
		// Statements close before the commit and before poolConnection.
		closeStatements();
		try {
			// Example: afterInsertOrUpdate set and autocommit false, so this commits. With
			// autocommit true, or no request, no commit happens here, though the data source's
			// closeNativeConnection still commits before closing.
			if (endTransactionRequested && !getOpenNativeConnection().getAutoCommit()) getOpenNativeConnection().commit();
		} finally {
			// In finally, so a failing commit still marks the wrapper closed and pools it; the
			// SQLException then reaches the caller.
			closed = true;
			dataSource.poolConnection(this);
		}
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Reports the wrapper's flag, not the native state, so a pooled wrapper reads as closed
		// even though its wrapper object is reused later.
		return closed;
	}

	@Override
	public String toString() {
		return "connection " + dataSource;
	}

	// ---- delegated to the native object ----

	@Override
	public void abort(java.util.concurrent.Executor executor) throws java.sql.SQLException {
		// None of these delegates check closed, so after close they act on the placeholder.
		getOpenNativeConnection().abort(executor);
	}

	@Override
	public void clearWarnings() throws java.sql.SQLException {
		getOpenNativeConnection().clearWarnings();
	}

	@Override
	public void commit() throws java.sql.SQLException {
		getOpenNativeConnection().commit();
	}

	@Override
	public java.sql.Array createArrayOf(String typeName, Object[] elements) throws java.sql.SQLException {
		return getOpenNativeConnection().createArrayOf(typeName, elements);
	}

	@Override
	public java.sql.Blob createBlob() throws java.sql.SQLException {
		return getOpenNativeConnection().createBlob();
	}

	@Override
	public java.sql.Clob createClob() throws java.sql.SQLException {
		return getOpenNativeConnection().createClob();
	}

	@Override
	public java.sql.NClob createNClob() throws java.sql.SQLException {
		return getOpenNativeConnection().createNClob();
	}

	@Override
	public java.sql.SQLXML createSQLXML() throws java.sql.SQLException {
		return getOpenNativeConnection().createSQLXML();
	}

	@Override
	public java.sql.Struct createStruct(String typeName, Object[] attributes) throws java.sql.SQLException {
		return getOpenNativeConnection().createStruct(typeName, attributes);
	}

	@Override
	public boolean getAutoCommit() throws java.sql.SQLException {
		return getOpenNativeConnection().getAutoCommit();
	}

	@Override
	public String getCatalog() throws java.sql.SQLException {
		return getOpenNativeConnection().getCatalog();
	}

	@Override
	public java.util.Properties getClientInfo() throws java.sql.SQLException {
		return getOpenNativeConnection().getClientInfo();
	}

	@Override
	public String getClientInfo(String name) throws java.sql.SQLException {
		return getOpenNativeConnection().getClientInfo(name);
	}

	@Override
	public int getHoldability() throws java.sql.SQLException {
		return getOpenNativeConnection().getHoldability();
	}

	@Override
	public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
		return getOpenNativeConnection().getMetaData();
	}

	@Override
	public int getNetworkTimeout() throws java.sql.SQLException {
		return getOpenNativeConnection().getNetworkTimeout();
	}

	@Override
	public String getSchema() throws java.sql.SQLException {
		return getOpenNativeConnection().getSchema();
	}

	@Override
	public int getTransactionIsolation() throws java.sql.SQLException {
		return getOpenNativeConnection().getTransactionIsolation();
	}

	@Override
	public java.util.Map<String, Class<?>> getTypeMap() throws java.sql.SQLException {
		return getOpenNativeConnection().getTypeMap();
	}

	@Override
	public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
		return getOpenNativeConnection().getWarnings();
	}

	@Override
	public boolean isReadOnly() throws java.sql.SQLException {
		return getOpenNativeConnection().isReadOnly();
	}

	@Override
	public boolean isValid(int timeout) throws java.sql.SQLException {
		return getOpenNativeConnection().isValid(timeout);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
		// Answers for the native connection, not for this wrapper type.
		return getOpenNativeConnection().isWrapperFor(iface);
	}

	@Override
	public java.sql.CallableStatement prepareCall(String sql) throws java.sql.SQLException {
		// Callable statements come straight from the driver. They are not in openStatements, so
		// close does not close them, and their SQL skips the preprocessor.
		return getOpenNativeConnection().prepareCall(sql);
	}

	@Override
	public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
		return getOpenNativeConnection().prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	@Override
	public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
		return getOpenNativeConnection().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	@Override
	public void releaseSavepoint(java.sql.Savepoint savepoint) throws java.sql.SQLException {
		getOpenNativeConnection().releaseSavepoint(savepoint);
	}

	@Override
	public void rollback() throws java.sql.SQLException {
		getOpenNativeConnection().rollback();
	}

	@Override
	public void rollback(java.sql.Savepoint savepoint) throws java.sql.SQLException {
		getOpenNativeConnection().rollback(savepoint);
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws java.sql.SQLException {
		// The setting decides whether close commits a requested transaction.
		getOpenNativeConnection().setAutoCommit(autoCommit);
	}

	@Override
	public void setCatalog(String catalog) throws java.sql.SQLException {
		getOpenNativeConnection().setCatalog(catalog);
	}

	@Override
	public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
		// Declares only SQLClientInfoException, as Connection does, so no other checked exception
		// can pass through.
		getOpenNativeConnection().setClientInfo(properties);
	}

	@Override
	public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
		getOpenNativeConnection().setClientInfo(name, value);
	}

	@Override
	public void setHoldability(int holdability) throws java.sql.SQLException {
		getOpenNativeConnection().setHoldability(holdability);
	}

	@Override
	public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws java.sql.SQLException {
		getOpenNativeConnection().setNetworkTimeout(executor, milliseconds);
	}

	@Override
	public void setReadOnly(boolean readOnly) throws java.sql.SQLException {
		getOpenNativeConnection().setReadOnly(readOnly);
	}

	@Override
	public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
		return getOpenNativeConnection().setSavepoint();
	}

	@Override
	public java.sql.Savepoint setSavepoint(String name) throws java.sql.SQLException {
		return getOpenNativeConnection().setSavepoint(name);
	}

	@Override
	public void setSchema(String schema) throws java.sql.SQLException {
		getOpenNativeConnection().setSchema(schema);
	}

	@Override
	public void setTransactionIsolation(int level) throws java.sql.SQLException {
		getOpenNativeConnection().setTransactionIsolation(level);
	}

	@Override
	public void setTypeMap(java.util.Map<String, Class<?>> map) throws java.sql.SQLException {
		getOpenNativeConnection().setTypeMap(map);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
		// Unwraps the native connection, so it can return the driver object itself, which bypasses
		// this wrapper's statement tracking.
		return getOpenNativeConnection().unwrap(iface);
	}
}

/*
 * Base ExtendedConnection that wraps a native JDBC Connection and passes most calls straight
 * through to it. A subclass installs the native connection with setConnection, which raises a
 * class-wide open-connection counter. close puts ClosedConnection.INSTANCE back and lowers that
 * counter. Prepared statements are pooled by StatementKey: prepareStatement takes a matching
 * pooled statement and reopens it, or else creates one through the factory with a listener that
 * hands it back to the pool on close. While transactionsIgnored is set, the transaction calls
 * return without reaching the native connection. SQL for nativeSQL and prepareCall passes through
 * the SqlPreprocessor first.
 */
package nl.ixvodex.util.sql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class DefaultConnectionPlus implements ExtendedConnection {
	/**
	 * Property key whose value names the DatabaseDriver class;
	 * DatabaseManager.createConnection(Properties) reads the same literal key.
	 */
	public static final String DRIVER_PROPERTY = "driver";

	/**
	 * Shared by all instances and read or changed only while holding the
	 * DefaultConnectionPlus.class lock.
	 */
	private static int numberOfOpenConnections = 0;

	/**
	 * Statements created through the factory get this listener, so closing one returns it to this
	 * connection's pool instead of releasing it.
	 */
	private PreparedStatementFactory.CloseEventListener closeEventListener = new PreparedStatementFactory.CloseEventListener() {
		public void afterClose(StatementKey key, PreparedStatement preparedStatement) throws SQLException {
			DefaultConnectionPlus.this.poolPreparedStatement(key, preparedStatement);
		}
	};

	/**
	 * Starts as ExecuteUpdateListener.NONE rather than null, so callers of the getter always
	 * receive a listener unless null is set explicitly.
	 */
	private ExecuteUpdateListener executeUpdateListener = ExecuteUpdateListener.NONE;

	/**
	 * Once the pool holds more than 200 entries, every pooled statement is closed permanently and
	 * the pool emptied before the new one is added; with 201 entries the pool drops to 1. If an
	 * equal key is already pooled, put replaces it and the older statement is closed permanently,
	 * so each key keeps at most one pooled statement.
	 */
	private synchronized void poolPreparedStatement(StatementKey key, PreparedStatement preparedStatement) throws SQLException {
		if (preparedStatementPool.size() > 200) {
			clearPreparedStatementPool();
		}
		DefaultPreparedStatement s = (DefaultPreparedStatement) preparedStatementPool.put(key, preparedStatement);
		if (s != null) {
			s.closePermanent();
		}
	}

	/**
	 * The values are copied before clear so that closePermanent runs on a snapshot while the map
	 * is already empty. Every pooled value must be a DefaultPreparedStatement for the typed
	 * toArray to succeed.
	 */
	private void clearPreparedStatementPool() throws SQLException {
		Collection values = preparedStatementPool.values();
		DefaultPreparedStatement[] statements = (DefaultPreparedStatement[]) values.toArray(new DefaultPreparedStatement[values.size()]);
		preparedStatementPool.clear();
		for (int i = 0; i < statements.length; i++) {
			statements[i].closePermanent();
		}
	}

	public static int getNumberOfOpenConnections() {
		synchronized (DefaultConnectionPlus.class) {
			return numberOfOpenConnections;
		}
	}

	/**
	 * Package-private; setConnection passes +1 and close passes -1.
	 */
	static void modifyNumberOfOpenConnections(int delta) {
		synchronized (DefaultConnectionPlus.class) {
			numberOfOpenConnections += delta;
		}
	}

	/**
	 * Starts as the ClosedConnection placeholder rather than null, so delegating calls made before
	 * setConnection go to that placeholder. close tests identity with it to spot an already closed
	 * connection.
	 */
	private Connection connection = ClosedConnection.INSTANCE;
	private final ResultSetPlusFactory resultSetPlusFactory;
	private final PreparedStatementFactory preparedStatementFactory;
	private final DefaultStatement.Factory statementFactory;
	private SqlPreprocessor sqlPreprocessor;
	private boolean transactionsIgnored = false;

	/**
	 * Raw map from StatementKey to an idle pooled statement; it is touched only while holding this
	 * object's lock.
	 */
	private Map preparedStatementPool = new HashMap();

	protected DefaultConnectionPlus(ResultSetPlusFactory resultSetPlusFactory, PreparedStatementFactory preparedStatementFactory, DefaultStatement.Factory statementFactory, SqlPreprocessor sqlPreprocessor) {
		this.resultSetPlusFactory = resultSetPlusFactory;
		this.preparedStatementFactory = preparedStatementFactory;
		this.statementFactory = statementFactory;
		this.sqlPreprocessor = sqlPreprocessor;
	}

	public Connection getNativeConnection() {
		return connection;
	}

	/**
	 * Every call counts one more open connection, and only a close that finds a non-placeholder
	 * connection counts one down.
	 */
	protected void setConnection(Connection connection) {
		this.connection = connection;
		modifyNumberOfOpenConnections(+1);
	}

	/**
	 * An SQLException from isClosed is reported as not connected.
	 */
	public boolean isConnected() {
		try {
			return !connection.isClosed();
		}
		catch (SQLException e) {
			return false;
		}
	}

	public int getHoldability() throws SQLException {
		return connection.getHoldability();
	}

	public int getTransactionIsolation() throws SQLException {
		return connection.getTransactionIsolation();
	}

	public void clearWarnings() throws SQLException {
		connection.clearWarnings();
	}

	/**
	 * A second close finds the placeholder and returns, so the counter is lowered only once. The
	 * field is swapped before the native close, so this object counts as closed even if the native
	 * close throws.
	 */
	public synchronized void close() throws SQLException {
		if (connection == ClosedConnection.INSTANCE)
			return;
		modifyNumberOfOpenConnections(-1);

		Connection nativeConnection = connection;
		connection = ClosedConnection.INSTANCE;
		nativeConnection.close();
	}

	/**
	 * While transactionsIgnored is set, commit and the other transaction methods below return
	 * early and leave the native connection untouched.
	 */
	public void commit() throws SQLException {
		if (transactionsIgnored)
			return;

		connection.commit();
	}

	public void rollback() throws SQLException {
		if (transactionsIgnored)
			return;

		connection.rollback();
	}

	public boolean getAutoCommit() throws SQLException {
		return connection.getAutoCommit();
	}

	public synchronized boolean isClosed() throws SQLException {
		return connection.isClosed();
	}

	public boolean isReadOnly() throws SQLException {
		return connection.isReadOnly();
	}

	public void setHoldability(int holdability) throws SQLException {
		if (transactionsIgnored)
			return;

		connection.setHoldability(holdability);
	}

	public void setTransactionIsolation(int level) throws SQLException {
		if (transactionsIgnored)
			return;

		connection.setTransactionIsolation(level);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		if (transactionsIgnored)
			return;

		connection.setAutoCommit(autoCommit);
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		connection.setReadOnly(readOnly);
	}

	public String getCatalog() throws SQLException {
		return connection.getCatalog();
	}

	public void setCatalog(String catalog) throws SQLException {
		connection.setCatalog(catalog);
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return connection.getMetaData();
	}

	public SQLWarning getWarnings() throws SQLException {
		return connection.getWarnings();
	}

	/**
	 * Returns null while transactions are ignored; releaseSavepoint and rollback(Savepoint) return
	 * early in that mode, so the null never reaches the native connection.
	 */
	public Savepoint setSavepoint() throws SQLException {
		if (transactionsIgnored)
			return null;

		return connection.setSavepoint();
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		if (transactionsIgnored)
			return;

		connection.releaseSavepoint(savepoint);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		if (transactionsIgnored)
			return;

		connection.rollback(savepoint);
	}

	/**
	 * Plain statements are not pooled. The first StatementKey argument tells the overloads apart,
	 * and -1 or null marks an option that was not given.
	 */
	public ExtendedStatement createStatement() throws SQLException {
		return statementFactory.create(this, new StatementKey(0,null, -1, -1, -1, -1, null, null));
	}

	public ExtendedStatement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return statementFactory.create(this, new StatementKey(1, null, resultSetType, resultSetConcurrency, -1, -1, null, null));
	}

	public ExtendedStatement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return statementFactory.create(this, new StatementKey(2, null, resultSetType, resultSetConcurrency, resultSetHoldability, -1, null, null));
	}

	public Map getTypeMap() throws SQLException {
		return connection.getTypeMap();
	}

	public void setTypeMap(Map map) throws SQLException {
		connection.setTypeMap(map);
	}

	/**
	 * The preprocessor rewrites the SQL before the native connection translates it.
	 */
	public String nativeSQL(String sql) throws SQLException {
		sql = sqlPreprocessor.process(sql);
		return connection.nativeSQL(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		sql = sqlPreprocessor.process(sql);
		return connection.prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		sql = sqlPreprocessor.process(sql);
		return connection.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		sql = sqlPreprocessor.process(sql);
		return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public synchronized ExtendedPreparedStatement prepareStatement(String sql) throws SQLException {
		return prepareStatement(new StatementKey(0,sql, -1, -1, -1, -1, null, null));
	}

	/**
	 * remove takes the statement out of the pool, so two callers never share one pooled instance,
	 * and reopen readies it for reuse. Only the pool access is locked; creating a new statement
	 * through the factory happens outside the lock.
	 */
	private ExtendedPreparedStatement prepareStatement(StatementKey key) throws SQLException {
		synchronized (this) {
			DefaultPreparedStatement preparedStatement = (DefaultPreparedStatement) preparedStatementPool.remove(key);
			if (preparedStatement != null) {
				preparedStatement.reopen();
				return preparedStatement;
			}
		}
		return preparedStatementFactory.create(this, closeEventListener, key);
	}

	/**
	 * Each overload passes its own first key argument, so the same SQL prepared through different
	 * overloads gets separate pool entries.
	 */
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return prepareStatement(new StatementKey(1,sql, -1, -1, -1, autoGeneratedKeys, null, null));
	}

	public ExtendedPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return prepareStatement(new StatementKey(2,sql, resultSetType, resultSetConcurrency, -1, -1, null, null));
	}

	public ExtendedPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int holdability) throws SQLException {
		return prepareStatement(new StatementKey(3,sql, resultSetType, resultSetConcurrency, holdability, -1, null, null));
	}

	public ExtendedPreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		return prepareStatement(new StatementKey(4,sql, -1, -1, -1, -1, columnIndexes, null));
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		if (transactionsIgnored)
			return null;

		return connection.setSavepoint(name);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		return prepareStatement(new StatementKey(5,sql, -1, -1, -1, -1, null, columnNames));
	}

	public SqlPreprocessor getSqlPreprocessor() {
		return sqlPreprocessor;
	}

	public void setSqlPreprocessor(SqlPreprocessor sqlPreprocessor) {
		this.sqlPreprocessor = sqlPreprocessor;
	}

	/**
	 * Defaults for a database without compacting, size accounting or blob handles: the compaction
	 * hooks do nothing, getSize gives 0 and getMaxSize gives Long.MAX_VALUE as "no limit".
	 */
	public void compact() throws SQLException {
	}

	public boolean isCompactOnClose() throws SQLException {
		return false;
	}

	public void compactOnClose() throws SQLException {
	}

	public long getSize() {
		return 0;
	}

	public long getMaxSize() {
		return Long.MAX_VALUE;
	}

	public boolean isTransactionsIgnored() {
		return transactionsIgnored;
	}

	public void setTransactionsIgnored(boolean transactionsIgnored) {
		this.transactionsIgnored = transactionsIgnored;
	}

	public boolean isBlobHandleSupported() {
		return false;
	}

	public byte[] getBlobBytes(long blobHandle) throws SQLException {
		// The message names the database type through getDatabaseTypeName, which this class leaves
		// to the concrete subclass.
		throw new UnsupportedOperationException("blob handles not supported for " + getDatabaseTypeName());
	}

	public void waitForCompactingFinished() throws SQLException {
	}

	public boolean isCompacting() {
		return false;
	}

	public ExecuteUpdateListener getExecuteUpdateListener() {
		return executeUpdateListener;
	}

	public void setExecuteUpdateListener(ExecuteUpdateListener executeUpdateListener) {
		this.executeUpdateListener = executeUpdateListener;
	}

	/**
	 * Package-private accessor for the result set factory given to the constructor.
	 */
	ResultSetPlusFactory getResultSetPlusFactory() {
		return resultSetPlusFactory;
	}
}

/*
 * Wraps one pooled native JDBC connection (held in nativeConnection) and adds a per-connection
 * statement pool, transaction bookkeeping and uniform error translation. Statement requests build
 * a StatementKey and go through getExtendedStatement, which reuses a free pooled NativeStatement
 * or creates and pools a new one. Calls that execute SQL are bracketed by beforeExecute and
 * afterExecute, which check the owning thread, may start a transaction and record a heartbeat.
 * Writes are tracked in modifiedTables and alteredTables and consumed by commit, which notifies
 * the data source and table modification times. Nearly every delegated JDBC call sends its
 * failures through rethrow, which marks the connection dead on recoverable failures.
 */
package nl.ixvodex.sql;

import java.io.IOException;
import java.io.Reader;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.IORecoverableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Created only through the protected constructor with a data source and a NativeConnection.
 * isClosed and commit treat the connection as closed once nativeConnection equals
 * NativeConnection.CLOSED, and most other methods reach the JDBC connection through that same
 * field.
 */
public class DefaultExtendedConnection implements ExtendedConnection {

    public final static Clasz<DefaultExtendedConnection> clasz = Clasz.get(DefaultExtendedConnection.class);
    private static final Logger log = LogManager.getLogger();
    /**
     * Captured at construction only when the data source has logUnclosedConnectionStackTrace set;
     * otherwise null, so any reader must handle null.
     */
    final StackTraceElement[] stackTrace;

    /**
     * Per-connection state shared with the statements: the JDBC connection, the auto-commit flag,
     * the statement pool, the owning thread, the deadly exception and the heartbeat time are all
     * read and written through this field.
     */
    protected NativeConnection nativeConnection;
    /**
     * Lazily created by afterInsertOrUpdate; null means no table was written in the current
     * transaction, and commit uses that to skip the server commit.
     */
    protected Set<String> modifiedTables = null;

    /**
     * Filled by afterTableAltered; after a successful commit each name is passed to
     * dataSource.afterTableAltered.
     */
    private Set<String> alteredTables = null;

    /**
     * Incremented for every statement handed out by getExtendedStatement; close and
     * getIssuedStatements use a zero value to skip scanning the pool.
     */
    final AtomicInteger issuedStatementCount = new AtomicInteger();

    protected final DefaultExtendedDataSource dataSource;

    final ElapsedTime elapsedTime = ElapsedTime.start();

    /**
     * Long.MIN_VALUE means not yet known for the current transaction; getTransactionStartTime
     * fills it lazily and commit and rollback reset it to the sentinel.
     */
    private long transactionStartTime = Long.MIN_VALUE;

    /**
     * One-way flag: it is set by makeWritableDespiteMarkedReadOnly and no method here clears it.
     */
    private boolean markedWritableDespiteMarkedReadOnly = false;
    /**
     * When true, beforeExecute skips its check that the caller is the thread that owns the native
     * connection.
     */
    private boolean allowAccessByNonCreatorThread = false;

    /**
     * Remembered from the latest prepareStatement(String) that carried a sequence name, and passed
     * to dataSource.rethrow with every translated failure.
     */
    private String lastUsedSequence = null;

    /**
     * Both arguments are required non-null; the stack trace, when taken, is the constructing
     * thread's stack at this point.
     */
    protected DefaultExtendedConnection(final DefaultExtendedDataSource dataSource, final NativeConnection nativeConnection) throws SQLException {
        Arguments.require.notNull(dataSource).notNull(nativeConnection);
        this.dataSource = dataSource;
        this.nativeConnection = nativeConnection;
        this.stackTrace = dataSource.logUnclosedConnectionStackTrace ? Thread.currentThread().getStackTrace() : null;
    }

    /**
     * There is no matching method to undo this, so the mark lasts for the life of this wrapper.
     */
    public final void makeWritableDespiteMarkedReadOnly() {
        markedWritableDespiteMarkedReadOnly = true;
    }

    final boolean isMarkedWritableDespiteMarkedReadOnly() {
        return markedWritableDespiteMarkedReadOnly;
    }

    /**
     * After this call, any thread may execute statements on this connection; the flag is never
     * reset here.
     */
    public final void markAllowAccessByNonCreatorThread() {
        allowAccessByNonCreatorThread = true;
    }

    /**
     * This method tries to get a NativeStatement from the connection's statement pool for the statement parameters given.
     * If the statement pool contains such NativeStatement then it takes it from the pool, sets it as 'issued', updates "lastUsed" and returns it.
     * If requested a NativeStatement with specific parameters is not present in the statement pool, then a new NativeStatement is created
     * and added to the connection's statement pool.
     * The new NativeStatement is also set as 'issued', updates "lastUsed" and has NOT been closed at this point.
     *
     * @param key the StatementKey which holds the parameters of the statement
     * @throws SQLException because a new native statement can not be created (with specific parameters) when connection is closed.
     */
    private DefaultExtendedStatement getExtendedStatement(StatementKey key) throws SQLException {
        // Checked before the pool is touched, so a closed connection never creates or issues a
        // native statement.
        if (isClosed()) {
            throw new SQLException("connection is closed");
        }

        // first close the statements that are pending to be closed
        nativeConnection.closePendingToCloseStatements();

        // try to get from pool first
        DefaultExtendedStatement.NativeStatement statement;
        // The lookup and the issued flag are set under one lock on the pool, so two callers can
        // never claim the same free pooled statement.
        synchronized (nativeConnection.pooledAndIssuedStatements) {
            // The match function accepts only a pooled statement whose key is equal and that is
            // not currently issued, so two open statements with the same SQL each get their own
            // native statement.
            statement = nativeConnection.pooledAndIssuedStatements.get(key.hashCode(), key, (existing, candidate) -> ((DefaultExtendedStatement.NativeStatement) existing).keyEqualsAndNotIssued((StatementKey) candidate));
            if (statement != null) {
                statement.issued = true;
            }
        }

        // no native statement in pool
        // then create a new native statement for the parameters
        if (statement == null) {
            // Room is made before a new statement is created, using the pool size limit (50 unless
            // a subclass overrides getStatementPoolSize).
            nativeConnection.removeLongestNotUsedPreparedStatementWhenPoolFull(getStatementPoolSize());
            statement = createNativeStatement(key);
            // Marked issued before it is added to the pool, so it is never visible there as a free
            // statement.
            statement.issued = true;
            synchronized (nativeConnection.pooledAndIssuedStatements) {
                nativeConnection.pooledAndIssuedStatements.add(statement);
            }
        }
        // Stamps the statement with the next value of a counter shared by all NativeStatements, so
        // a larger stamp means it was handed out more recently.
        statement.lastUsed = DefaultExtendedStatement.NativeStatement.LAST_USED.getAndIncrement();

        // create new extended statement with the just obtained native statement
        DefaultExtendedStatement extendedStatement = createExtendedStatement(statement);

        // Assertions run only with -ea; they check that the new wrapper is open and is built on
        // this connection's JDBC connection.
        assert nativeConnection.connection == ObjectUtils.ignoreCloseable(extendedStatement.n.nativeStatement.getConnection());
        assert !extendedStatement.isClosed();

        issuedStatementCount.incrementAndGet();

        // Back link from the pooled native statement to its current wrapper, read by
        // getIssuedStatements.
        statement.issuedStatement = extendedStatement;

        return extendedStatement;
    }

    /**
     * Upper bound passed to the pool eviction step in getExtendedStatement; subclasses may return
     * a different size.
     */
    protected int getStatementPoolSize() {
        return 50;
    }

    /**
     * This default implementation of createNativeStatement creates a new NativeStatement for the given key
     * on this connection.
     *
     * @param key the StatementKey used to (re)create a PreparedStatement from
     * @return the prepared (native) statement
     * @throws SQLException when unable to prepare the statement using the connection
     */
    protected DefaultExtendedStatement.NativeStatement createNativeStatement(StatementKey key) throws SQLException {
        // Overridable factory; subclasses can build a different NativeStatement for a key.
        return new DefaultExtendedStatement.NativeStatement(this, key);
    }

    /**
     * Duplicate names are stored once and the order of first write is kept; commit later passes
     * these names to the table modification times.
     */
    void afterInsertOrUpdate(String tableName) {
        if (modifiedTables == null) {
            modifiedTables = new LinkedHashSet<>();
        }
        modifiedTables.add(tableName);
    }

    /**
     * Same lazy, de-duplicating set as modifiedTables, but kept separately so commit can call the
     * data source's afterTableAltered hook for each name.
     */
    void afterTableAltered(String tableName) {
        if (alteredTables == null) {
            alteredTables = new LinkedHashSet<>();
        }
        alteredTables.add(tableName);
    }

    /**
     * This default implementation of createExtendedStatement creates and returns a new ExtendedStatement
     * (e.g. preparedStatement).
     *
     * @param nativeStatement NativeStatement to create the extended statement for (e.g. extended preparedStatement)
     * @return an extended (e.g. preparedStatement) created for the given NativeStatement
     * @throws SQLException when unable to create the extended statement
     */
    protected DefaultExtendedStatement createExtendedStatement(DefaultExtendedStatement.NativeStatement nativeStatement) throws SQLException {
        // Overridable factory for the wrapper handed to callers around a pooled native statement.
        return new DefaultExtendedStatement(this, nativeStatement);
    }

    @Override
    public ElapsedTime getElapsedTime() {
        return elapsedTime;
    }

    /**
     * The returned JDBC connection bypasses this wrapper's pooling, thread check and error
     * translation.
     */
    public Connection getNativeConnection() {
        return nativeConnection.connection;
    }

    @Override
    public int getHoldability() throws SQLException {
        return nativeConnection.connection.getHoldability();
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        try {
            return nativeConnection.connection.getTransactionIsolation();
        } catch (Throwable e) {
            // rethrow always throws; writing throw rethrow(e) lets the compiler see that this
            // branch ends.
            throw rethrow(e);
        }
    }

    @Override
    public void clearWarnings() throws SQLException {
        try {
            nativeConnection.connection.clearWarnings();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Close the ExtendedConnection and set auto commit to true
     *
     */
    @Override
    public void close() {
        // A second close does nothing because the native connection has already been replaced by
        // the CLOSED marker.
        if (nativeConnection == NativeConnection.CLOSED)
            return;

        // Statements still issued are closed here. When the owning thread closes the connection,
        // each of them is also logged as an error.
        if (issuedStatementCount.get() != 0) {
            // Each still-issued statement is closed; the error is logged only when the owning
            // thread is the one closing.
            for (final ExtendedStatement statement : getIssuedStatements()) {
                if (nativeConnection.thread == Thread.currentThread())
                    // if the current thread is the thread of the connection then log error
                    log.error("JDBC Statement is not closed %s", statement);
                // close the statement nevertheless
                statement.close();
            }
        }

        // if monitor thread is started then hand the connection directly to the data source
        if (dataSource.isMonitorThreadStarted()) {
            // With the monitor thread running, the connection goes straight to the data source,
            // skipping the pending-statement cleanup and the auto-commit reset below.
            dataSource.closeConnection(this);
            return;
        }
        try {
            nativeConnection.closePendingToCloseStatements();
            // setAutoCommit(true) goes through rollback, so any uncommitted work is discarded
            // before the connection is returned.
            setAutoCommit(true);
        } catch (Exception e) {
            // Only the first failure is kept; storing it marks the native connection dead for
            // later users.
            if (nativeConnection.deadlyException == null) {
                log.error(e);
                nativeConnection.deadlyException = e;
            }
        } finally {
            // In the finally block, so the connection is handed back to the data source even when
            // cleanup fails.
            dataSource.closeConnection(this);
        }
    }

    /**
     * @return SqlStatements that are issued, but not yet closed
     */
    public ExtendedStatement[] getIssuedStatements() {
        // Fast path: with no issued statements the pool is not locked or scanned.
        if (issuedStatementCount.get() == 0)
            return ExtendedStatement.clasz.emptyArray();
        synchronized (nativeConnection.pooledAndIssuedStatements) {
            // Under the pool lock, maps each pooled NativeStatement to its issuedStatement
            // wrapper.
            return ExtendedStatement.clasz.newArrayFromMapped(nativeConnection.pooledAndIssuedStatements, nativeStatement -> ((DefaultExtendedStatement.NativeStatement) nativeStatement).issuedStatement);
        }
    }

    @Override
    public void commit() throws SQLException {
        // An explicitly closed connection refuses to commit instead of silently returning.
        if (nativeConnection == NativeConnection.CLOSED) {
            throw new SQLException("Connection is closed by programmer");
        }
        // In auto-commit mode there is no open transaction, so there is nothing to commit.
        if (nativeConnection.autoCommit) {
            return;
        }

        ThreadUtils.checkInterrupted();
        // With no recorded writes, the transaction is ended through setAutoCommit(true), which
        // rolls back; for example, a transaction that ran only SELECTs never sends a server
        // commit.
        if (modifiedTables == null && alteredTables == null) {
            setAutoCommit(true);
            return;
        }

        // A dead connection fails before any tracking state is cleared, so the caller can see what
        // was pending.
        if (nativeConnection.isDead()) {
            throw new SQLRecoverableException();
        }
        // Set for the duration of commit and always cleared in finally, even when commit fails.
        nativeConnection.committingOrRollbacking = true;
        try {
            // The tracked sets are snapshotted and cleared before the native commit, so the next
            // transaction starts with empty tracking even if this commit throws.
            String[] tables = Clasz.strings.newArrayFrom(modifiedTables);
            Set<String> alteredTables = this.alteredTables;
            modifiedTables = null;
            this.alteredTables = null;
            nativeConnection.commitOccurredLocallyOnOtherConnection = false;

            // Table times are touched only when tables were modified and the data source supplies
            // a TableModificationTimes.
            TableModificationTimes tableModificationTimes = dataSource.getTableModificationTimes();
            if (tables.length > 0 && tableModificationTimes != null)
                tableModificationTimes.touchTableModificationTimes(this, tables);

            dataSource.beforeCommit(this);
            // Captured before it is reset below, so afterCommit receives the start time of the
            // transaction that just committed.
            final long transactionStartTime = this.transactionStartTime;
            nativeConnection.connection.commit();
            // Auto-commit is restored on the JDBC connection first and on the cached flag second,
            // so a failure leaves the flag still false.
            dataSource.setNativeAutoCommit(nativeConnection.connection, true);
            nativeConnection.autoCommit = true;
            this.transactionStartTime = Long.MIN_VALUE;
            if (tables.length > 0 && tableModificationTimes != null)
                tableModificationTimes.afterCommit(transactionStartTime, tables);

            // Altered-table hooks run only after the native commit succeeded.
            if (alteredTables != null)
                alteredTables.forEach((Consumer<? super String>) dataSource::afterTableAltered);

            dataSource.afterCommit(this);
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            nativeConnection.committingOrRollbacking = false;
        }
    }

    @Override
    public final void rollback() throws SQLException {
        // Nothing to roll back outside a transaction.
        if (nativeConnection.autoCommit) {
            return;
        }
        // Recorded writes are dropped before the server rollback, so a failing rollback still
        // leaves nothing for a later commit to report.
        modifiedTables = null;
        nativeConnection.commitOccurredLocallyOnOtherConnection = false;
        nativeConnection.committingOrRollbacking = true;
        try {
            // Rolls back first, then restores auto-commit, matching the order used by commit.
            nativeConnection.connection.rollback();
            dataSource.setNativeAutoCommit(nativeConnection.connection, true);
            nativeConnection.autoCommit = true;
            transactionStartTime = Long.MIN_VALUE;
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            nativeConnection.committingOrRollbacking = false;
        }
    }

    @Override
    public final boolean getAutoCommit() {
        return nativeConnection.autoCommit;
    }

    @Override
    public final boolean isClosed() {
        return nativeConnection == NativeConnection.CLOSED;
    }

    @Override
    public final boolean isReadOnly() throws SQLException {
        try {
            return nativeConnection.connection.isReadOnly();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setHoldability(int holdability) {
    }

    @Override
    public final void setTransactionIsolation(int level) throws SQLException {
        try {
            nativeConnection.connection.setTransactionIsolation(level);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void setAutoCommit(boolean autoCommit) throws SQLException {
        // No work if the mode is unchanged.
        if (nativeConnection.autoCommit == autoCommit)
            return;

        // Switching auto-commit on goes through rollback, so uncommitted work is discarded rather
        // than committed; commit must be called first to keep it.
        if (autoCommit) {
            rollback();
            return;
        }

        try {
            // The JDBC connection is switched first; the cached flag changes only if that
            // succeeds.
            dataSource.setNativeAutoCommit(nativeConnection.connection, false);
            nativeConnection.autoCommit = false;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            nativeConnection.connection.setReadOnly(readOnly);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public String getCatalog() throws SQLException {
        try {
            return nativeConnection.connection.getCatalog();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void setCatalog(String catalog) throws SQLException {
        try {
            nativeConnection.connection.setCatalog(catalog);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final DatabaseMetaData getMetaData() throws SQLException {
        // An interrupted thread fails here before metadata is fetched.
        ThreadUtils.checkInterrupted();
        try {
            return nativeConnection.connection.getMetaData();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final SQLWarning getWarnings() throws SQLException {
        try {
            return nativeConnection.connection.getWarnings();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final Savepoint setSavepoint() throws SQLException {
        try {
            return nativeConnection.connection.setSavepoint();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            nativeConnection.connection.releaseSavepoint(savepoint);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void rollback(Savepoint savepoint) throws SQLException {
        try {
            nativeConnection.connection.rollback(savepoint);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final ExtendedStatement createStatement() throws SQLException {
        try {
            // The leading number differs per overload and together with the other key fields
            // selects the pooled statement; -1 and null mark parameters that were not given.
            return getExtendedStatement(new StatementKey(0, null, -1, -1, -1, -1, null, null));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final ExtendedStatement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // Overloads without a holdability argument pass CLOSE_CURSORS_AT_COMMIT so only the type
        // and concurrency checks can reject.
        validateArguments(resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
        try {
            return getExtendedStatement(new StatementKey(1, null, resultSetType, resultSetConcurrency, -1, -1, null, null));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public FastBufferedInputStream getBlobInputStream(long idDst, nl.ixvodex.util.function.Runnable<SQLException> postProcessor) throws SQLException{
        // This base implementation does not support reading a blob by id.
        throw new UnsupportedOperationException("Not implemented");
    }

    public <E extends Throwable> FastBufferedInputStream getBlobInputStream(final String sql, final nl.ixvodex.util.function.Consumer<ExtendedPreparedStatement, E> consumer) throws SQLException, E {
        // Uses a no-op runnable as the cleanup step.
        return getBlobInputStream(sql, consumer, nl.ixvodex.util.function.Runnable.none());
    }

    public <E extends Throwable> FastBufferedInputStream getBlobInputStream(final String sql, final nl.ixvodex.util.function.Consumer<ExtendedPreparedStatement, E> consumer, final nl.ixvodex.util.function.Runnable<SQLException> runnable) throws SQLException, E {
        // The cleanup runnable and the prepared statement are wrapped so that only the path
        // returning a stream marks them successful; the returned stream's close callback then
        // closes them.
        try (AutoCloseOnFailure closer = new AutoCloseOnFailure(runnable::run); AutoCloseOnFailure statement = new AutoCloseOnFailure(prepareStatement(sql))) {
            // The consumer binds the query parameters before execution.
            consumer.accept((ExtendedPreparedStatement) statement.get());
            ((DefaultExtendedStatement) statement.get()).setFetchSize(0);
            try (AutoCloseOnFailure resultSet = new AutoCloseOnFailure(((DefaultExtendedStatement) statement.get()).executeQuery())) {
                if (!((DefaultExtendedResultSet) resultSet.get()).isClosed()) {
                    // The stream is read from column 1, so a query with any other column count is
                    // rejected.
                    if (((DefaultExtendedResultSet) resultSet.get()).getColumnCount() != 1) {
                        throw new IllegalStateException("Query should only contain one column " + ((DefaultExtendedStatement) statement.get()).getSqlWithParameters());
                    }
                }
                // No matching row returns null.
                if (!((DefaultExtendedResultSet) resultSet.get()).next()) {
                    return null;
                }
                // The result set and prepared statement are closed when the returned stream is closed.
                @SuppressWarnings("resource")
                FastBufferedInputStream stream = (FastBufferedInputStream) closer.markSuccessful(statement.markSuccessful(resultSet.markSuccessful(((DefaultExtendedResultSet) resultSet.get()).getBinaryStream(1, () -> {
                    // On close, a second row is logged as an error; the finally block then closes
                    // the result set and statement and runs the cleanup even if the check throws.
                    try {
                        if (!((DefaultExtendedResultSet) resultSet.get()).isClosed()) {
                            if (((DefaultExtendedResultSet) resultSet.get()).next()) {
                                log.error("Multiple rows returned%n%s", ((DefaultExtendedStatement) statement.get()).getSqlWithParameters());
                            }
                        }
                    } finally {
                        ExceptionUtils.close(resultSet.get());
                        ExceptionUtils.close(statement.get());
                        ExceptionUtils.run(runnable);
                    }
                }))));
                return stream;
            }
        }
    }

    @Override
    public final <E extends Throwable> Reader getClobReader(final String sql, final nl.ixvodex.util.function.Consumer<ExtendedPreparedStatement, E> consumer)
            throws SQLException, E {
        return getClobReader(sql, consumer, nl.ixvodex.util.function.Runnable.none());
    }

    public <E extends Throwable> Reader getClobReader(final String sql, final nl.ixvodex.util.function.Consumer<ExtendedPreparedStatement, E> consumer, final nl.ixvodex.util.function.Runnable<SQLException> runnable)
            throws SQLException, E {
        // Same ownership scheme as getBlobInputStream: the runnable and statement are released
        // only if a reader is returned.
        try (AutoCloseOnFailure closer = new AutoCloseOnFailure(runnable::run); AutoCloseOnFailure statement = new AutoCloseOnFailure(prepareStatement(sql))) {
            consumer.accept((ExtendedPreparedStatement) statement.get());
            ((DefaultExtendedStatement) statement.get()).setFetchSize(0);
            try (AutoCloseOnFailure resultSet = new AutoCloseOnFailure(((DefaultExtendedStatement) statement.get()).executeQuery())) {
                // Exactly one column is required because the reader is taken from column 1.
                if (((DefaultExtendedResultSet) resultSet.get()).getColumnCount() != 1) {
                    throw new IllegalStateException("Query should only contain one column " + ((DefaultExtendedStatement) statement.get()).getSqlWithParameters());
                }
                // No matching row returns null.
                if (!((DefaultExtendedResultSet) resultSet.get()).next()) {
                    return null;
                }
                // The result set, statement and runnable are handled when the returned reader is closed.
                @SuppressWarnings("resource")
                Reader stream = (Reader) closer.markSuccessful(statement.markSuccessful(resultSet.markSuccessful(
                        ((DefaultExtendedResultSet) resultSet.get()).getCharacterStream(1, () -> {
                            // On close of the reader, an extra row is logged, then the result set,
                            // statement and runnable are handled in finally.
                            try {
                                if (!((DefaultExtendedResultSet) resultSet.get()).isClosed()) {
                                    if (((DefaultExtendedResultSet) resultSet.get()).next()) {
                                        log.error("Multiple rows returned%n%s", ((DefaultExtendedStatement) statement.get()).getSqlWithParameters());
                                    }
                                }
                            } finally {
                                ExceptionUtils.close(resultSet.get());
                                ExceptionUtils.close(statement.get());
                                ExceptionUtils.run(runnable);
                            }
                        }))));
                return stream;
            }
        }
    }

    @Override
    public ExtendedStatement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // All three settings are validated before a statement is looked up.
        validateArguments(resultSetType, resultSetConcurrency, resultSetHoldability);
        try {
            return getExtendedStatement(new StatementKey(2, null, resultSetType, resultSetConcurrency, resultSetHoldability, -1, null, null));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return nativeConnection.connection.getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        nativeConnection.connection.setTypeMap(map);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        Arguments.require.notNull(sql);
        try {
            // The data source preprocessor sees the SQL first, then toNativeSql translates the
            // result; only the translated text reaches the JDBC connection.
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            return nativeConnection.connection.nativeSQL(sql);
        } catch (Throwable e) {
            // The SQL passed on is whatever the variable holds at the time of failure, possibly
            // already rewritten.
            throw rethrow(e, sql);
        }
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        Arguments.require.notNull(sql);
        try {
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            // Callable statements come straight from the JDBC connection and are not pooled or
            // wrapped.
            return nativeConnection.connection.prepareCall(sql);
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        Arguments.require.notNull(sql);
        validateArguments(resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
        try {
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            return nativeConnection.connection.prepareCall(sql, resultSetType, resultSetConcurrency);
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        Arguments.require.notNull(sql);
        validateArguments(resultSetType, resultSetConcurrency, resultSetHoldability);
        try {
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            return nativeConnection.connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public final DefaultExtendedStatement prepareStatement(final String sql) throws SQLException {
        Arguments.require.notNull(sql);
        try {
            // Plain prepared statements use the same pooled path as every other prepareStatement
            // overload.
            DefaultExtendedStatement extendedStatement = getExtendedStatement(new StatementKey(0, sql, -1, -1, -1, -1, null, null));
            // Only this overload records the sequence name for later error translation.
            if ( extendedStatement.n.sequenceName != null )
                lastUsedSequence = extendedStatement.n.sequenceName;
            return extendedStatement;
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public final PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        Arguments.require.notNull(sql);
        try {
            return getExtendedStatement(new StatementKey(1, sql, -1, -1, -1, autoGeneratedKeys, null, null));
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public final ExtendedPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        Arguments.require.notNull(sql);
        validateArguments(resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
        try {
            return getExtendedStatement(new StatementKey(2, sql, resultSetType, resultSetConcurrency, -1, -1, null, null));
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public final ExtendedPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        Arguments.require.notNull(sql);
        validateArguments(resultSetType, resultSetConcurrency, resultSetHoldability);
        try {
            return getExtendedStatement(new StatementKey(3, sql, resultSetType, resultSetConcurrency, resultSetHoldability, -1, null, null));
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public final ExtendedPreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        Arguments.require.notNull(sql);
        try {
            // The column index array is part of the pool key.
            return getExtendedStatement(new StatementKey(4, sql, -1, -1, -1, -1, columnIndexes, null));
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public final Savepoint setSavepoint(String name) throws SQLException {
        try {
            return nativeConnection.connection.setSavepoint(name);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        Arguments.require.notNull(sql);
        try {
            return getExtendedStatement(new StatementKey(5, sql, -1, -1, -1, -1, null, columnNames));
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public final Clob createClob() throws SQLException {
        // Each large-object and array factory first turns auto-commit off, so the created object
        // lives in a transaction that must be committed or rolled back.
        setAutoCommit(false);
        try {
            return nativeConnection.connection.createClob();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final Blob createBlob() throws SQLException {
        setAutoCommit(false);
        try {
            return nativeConnection.connection.createBlob();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final NClob createNClob() throws SQLException {
        setAutoCommit(false);
        try {
            return nativeConnection.connection.createNClob();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final SQLXML createSQLXML() throws SQLException {
        setAutoCommit(false);
        try {
            return nativeConnection.connection.createSQLXML();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final boolean isValid(int timeout) throws SQLException {
        try {
            return nativeConnection.connection.isValid(timeout);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void setClientInfo(String name, String value) throws SQLClientInfoException {
        // Client info setters pass failures through unchanged instead of through rethrow.
        nativeConnection.connection.setClientInfo(name, value);
    }

    @Override
    public final void setClientInfo(Properties properties) throws SQLClientInfoException {
        nativeConnection.connection.setClientInfo(properties);
    }

    @Override
    public final String getClientInfo(String name) throws SQLException {
        try {
            return nativeConnection.connection.getClientInfo(name);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final Properties getClientInfo() throws SQLException {
        try {
            return nativeConnection.connection.getClientInfo();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        setAutoCommit(false);
        try {
            return nativeConnection.connection.createArrayOf(typeName, elements);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        setAutoCommit(false);
        try {
            return nativeConnection.connection.createStruct(typeName, attributes);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final <T> T unwrap(Class<T> iface) throws SQLException {
        try {
            return nativeConnection.connection.unwrap(iface);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final boolean isWrapperFor(Class<?> iface) throws SQLException {
        try {
            return nativeConnection.connection.isWrapperFor(iface);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final DefaultExtendedDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public final long getTransactionStartTime() {
        final long transactionStartTime = this.transactionStartTime;
        // A value already fetched in this transaction is returned unchanged.
        if (transactionStartTime != Long.MIN_VALUE)
            return transactionStartTime;
        // The first call in a transaction asks the data source for the server time and caches it;
        // for example, three calls in one transaction return the same value until commit or
        // rollback resets it.
        final long serverTime = dataSource.getServerTime().get();
        this.transactionStartTime = serverTime;
        return serverTime;
    }

    @Override
    public final void setSchema(String schema) throws SQLException {
        try {
            nativeConnection.connection.setSchema(schema);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public String getSchema() throws SQLException {
        try {
            return nativeConnection.connection.getSchema();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void abort(Executor executor) throws SQLException {
        try {
            nativeConnection.connection.abort(executor);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        try {
            nativeConnection.connection.setNetworkTimeout(executor, milliseconds);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final int getNetworkTimeout() {
        // Reports the native connection's queryTimeoutMillis narrowed to int.
        return (int) nativeConnection.queryTimeoutMillis;
    }

    @Override
    public final String toString() {
        return dataSource.toString();
    }

    /**
     * Called around statement execution; steps run in order: interrupt check, thread check,
     * optional transaction start, heartbeat, then recording the running statement.
     */
    final void beforeExecute(final DefaultExtendedStatement runningStatement, final boolean beginTransaction) throws SQLException {
        ThreadUtils.checkInterrupted();

        // Throws IllegalStateException when another thread uses the connection, unless
        // markAllowAccessByNonCreatorThread was called.
        ExceptionUtils.illegalStateWhen(!allowAccessByNonCreatorThread && nativeConnection.thread != Thread.currentThread(), "Connection may only be used by a single thread %s %s", nativeConnection.thread, Thread.currentThread());

        // Statements that begin a transaction switch auto-commit off here, before the statement
        // runs.
        if (beginTransaction)
            setAutoCommit(false);

        doHeartbeat();
        nativeConnection.runningStatement = runningStatement;
    }

    final void afterExecute() {
        // Records a heartbeat after execution and clears the running statement set by
        // beforeExecute.
        doHeartbeat();
        nativeConnection.runningStatement = null;
    }

	public final void markDead(final Throwable deadlyException) {
		// A null cause is rejected so a dead mark always carries its reason.
		Arguments.require.notNull(deadlyException);
        nativeConnection.deadlyException = deadlyException;
    }

	public final boolean isDead() {
        return nativeConnection.isDead();
    }

	protected final SQLException rethrow(final Throwable e) throws SQLException {
        throw rethrow(e, null);
    }

	/**
	 * dataSource.rethrow builds the exception to throw from the failure, the SQL and the last
	 * sequence; if that is a ThreadDeath or SQLRecoverableException, the connection is marked dead
	 * before it propagates. The declared return value is never produced.
	 */
	final SQLException rethrow(final Throwable e, final String sql) throws SQLException {
        try {
            throw dataSource.rethrow(e, sql, lastUsedSequence);
        } catch (ThreadDeath | SQLRecoverableException e1) {
            markDead(e1);
            throw e1;
        }
    }

	/**
	 * Runs a cleanup action and contains its failure: an Interruption re-sets the thread's
	 * interrupt flag, a recoverable failure is dropped (rethrow has already marked the connection
	 * dead), and any other Exception is logged.
	 */
	public final void onClose(final nl.ixvodex.util.function.Runnable<Exception> runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            try {
                rethrow(e);
            } catch (Interruption interruption) {
                ThreadUtils.interrupt(Thread.currentThread());
            } catch (SQLRecoverableException e1) {
                // ignore
            } catch (Exception e1) {
                log.error(e);
            }
        }
    }

	public final <T, E extends Throwable> T parse(final String sql, final Function<ExtendedResultSet, T, E> function) throws SQLException, E {
        // Statement and result set close in reverse order when the function returns or throws.
        try (ExtendedPreparedStatement statement = prepareStatement(sql);
                ExtendedResultSet set = statement.executeQuery()) {
            return function.apply(set);
        }
    }

	public final <T, E1 extends Throwable, E2 extends Throwable> T parse(final String sql, final nl.ixvodex.util.function.Consumer<ExtendedPreparedStatement, E1> consumer,
                                                                         final Function<ExtendedResultSet, T, E2> function) throws SQLException, E1, E2 {
        try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
            // The consumer binds parameters before the query runs.
            consumer.accept(statement);
            try (ExtendedResultSet set = statement.executeQuery()) {
                return function.apply(set);
            }
        }
    }

    @Override
    public final <T, E extends Throwable> T parseSingleRow(final String sql, final Function<ExtendedResultSet, T, E> function, final T defaultValue)
            throws SQLException, E {
        // Zero rows or a null mapped value yields defaultValue; a second row raises SQLException
        // after the function has already run on the first. For example, one row mapped to null
        // returns defaultValue.
        try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
            statement.setFetchSize(0);
            try (ExtendedResultSet set = statement.executeQuery()) {
                final T value;
                if (!set.next())
                    return defaultValue;
                value = function.apply(set);
                if (set.next())
                    throw new SQLException(statement + " contains multiple rows");
                if (value == null)
                    return defaultValue;
                return value;
            }
        }
    }

    @Override
    public final <T, E1 extends Throwable, E2 extends Throwable> T parseSingleRow(final String sql, final nl.ixvodex.util.function.Consumer<ExtendedPreparedStatement, E1> consumer,
                                                                                  final Function<ExtendedResultSet, T, E2> function, final T defaultValue) throws SQLException, E1, E2 {
        try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
            // Parameters are bound before the fetch size is set and the query runs; row handling
            // matches the overload above.
            consumer.accept(statement);
            statement.setFetchSize(0);
            try (ExtendedResultSet set = statement.executeQuery()) {
                final T value;
                if (!set.next())
                    return defaultValue;
                value = function.apply(set);
                if (set.next())
                    throw new SQLException(statement + " contains multiple rows");
                if (value == null)
                    return defaultValue;
                return value;
            }
        }
    }

    @Override
    public final <E extends Throwable> void execute(final String sql, final nl.ixvodex.util.function.Consumer<ExtendedPreparedStatement, E> consumer)
            throws SQLException, E {
        // The consumer both binds and executes; the statement is closed afterwards.
        try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
            consumer.accept(statement);
        }
    }

    @Override
    public final void commit(final String sql) throws SQLException {
        // The update runs on a plain pooled statement, then commit applies its usual rule: the
        // server commit only happens if the execution recorded a modified or altered table,
        // otherwise the transaction ends through rollback.
        try (ExtendedStatement statement = createStatement()) {
            statement.executeUpdate(sql);
            commit();
        }
    }

    public final <T, E extends Throwable> T tryExecute(final String sql, final Function<ExtendedPreparedStatement, T, E> function) throws SQLException,
            E {
        // The function's result is returned after the statement is closed.
        try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
            return function.apply(statement);
        }
    }

    @Override
    public final <E1 extends Throwable, E2 extends Throwable> void executeQuery(final String sql, final nl.ixvodex.util.function.Consumer<ExtendedPreparedStatement, E1> consumer,
                                                                                final nl.ixvodex.util.function.Consumer<ExtendedResultSet, E2> consumer1) throws SQLException, E1, E2 {
        try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
            // The first consumer binds parameters, the second reads the result set.
            consumer.accept(statement);
            try (ExtendedResultSet set = statement.executeQuery()) {
                consumer1.accept(set);
            }
        }
    }

    @Override
    public final <E extends Throwable> void executeQuery(final String sql, final nl.ixvodex.util.function.Consumer<ExtendedResultSet, E> consumer) throws SQLException, E {
        try (ExtendedPreparedStatement statement = prepareStatement(sql);
                ExtendedResultSet set = statement.executeQuery()) {
            consumer.accept(set);
        }
    }

    @Override
    public final <E1 extends Throwable, E2 extends Throwable> void upsert(final String selectSql, final Predicate<ExtendedPreparedStatement, E1> predicate,
                                                                          final String insertSql, final nl.ixvodex.util.function.Consumer<ExtendedPreparedStatement, E2> consumer) throws SQLException, E1, E2 {
        // If the select predicate reports the row already exists, nothing is inserted.
        try (ExtendedPreparedStatement statement = prepareStatement(selectSql)) {
            if (predicate.test(statement))
                return;
        }
        try (ExtendedPreparedStatement statement = prepareStatement(insertSql)) {
            // A unique-key violation means another writer inserted first; the select is re-run and
            // only a still-missing row is an error. For example, two concurrent upserts of one
            // key: the loser's insert fails, its second select finds the row and it returns
            // normally.
            consumer.accept(statement);
        } catch (SQLUniqueConstraintViolationException e) {
            try (ExtendedPreparedStatement statement = prepareStatement(selectSql)) {
                if (!predicate.test(statement))
                    throw new SQLException("upsert error\n" + selectSql + '\n' + insertSql);
            }
        }
    }

    public final FastDateFormat getDateFormat(final String pattern) {
        // Formats are obtained from the native connection, so they belong to its state rather than
        // this wrapper's.
        return nativeConnection.getDateFormat(pattern);
    }

    public final FastGregorianCalendar getCalendar() {
        return ObjectUtils.unsafe(nativeConnection.calendar);
    }

    protected final void doHeartbeat() {
        // Replaces the last heartbeat time with a fresh start; called around execution and on each
        // blob read.
        this.nativeConnection.lastHeartbeatElapsedTime = ElapsedTime.start();
    }

    public final void inputStreamExceptionConsumer(final Throwable e) throws IOException {
        // Checks in order: thread interruption, an Interruption anywhere as deepest cause (exact
        // class only), then recoverable failures; anything else returns normally and is left to
        // the caller.
        ThreadUtils.checkInterrupted();
        if (ExceptionUtils.getDeepestCause(e).getClass() == Interruption.class)
            throw new Interruption();
        if (e instanceof Exception) {
            if (dataSource.isRecoverableThrowable((Exception) e)) {
                // A recoverable failure marks the connection dead and is rethrown as an
                // IORecoverableException so stream readers see an IOException.
                markDead((Exception) e);
                throw new IORecoverableException(e.getMessage(), e);
            }
        }
    }

    private static void validateArguments(int resultSetType, int resultSetConcurrency, int resultSetHoldability) {
        // Only forward-only, non-updatable, close-at-commit cursors are supported; for example
        // TYPE_SCROLL_INSENSITIVE is rejected while CONCUR_READ_ONLY passes.
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY)
            throw new UnsupportedOperationException("resultSetType != ResultSet.TYPE_FORWARD_ONLY");
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE)
            throw new UnsupportedOperationException("resultSetConcurrency ==ResultSet.CONCUR_UPDATABLE");
        if (resultSetHoldability == ResultSet.HOLD_CURSORS_OVER_COMMIT)
            throw new UnsupportedOperationException("resultSetHoldability == ResultSet.HOLD_CURSORS_OVER_COMMIT");
    }

    protected final void logReadFromBlobHandle(long bytesRead) {
        doHeartbeat();
        // A read result of -1 marks end of stream and clears the reading flag without logging; for
        // example a read of 4096 bytes sets the flag and logs 4096 to the read monitor.
        if (bytesRead == -1) { // EOS
            nativeConnection.blobStreamReading = false;
        } else {
            nativeConnection.blobStreamReading = true;
            dataSource.getReadMonitor().logBytes(bytesRead);
        }
    }

}

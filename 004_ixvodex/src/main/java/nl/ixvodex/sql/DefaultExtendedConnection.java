/*
 * Wraps a pooled JDBC connection held in a shared NativeConnection, handing out statement wrappers
 * and managing transactions and error handling around it. Statements come from
 * getExtendedStatement, which reuses free native prepared statements keyed by StatementKey and
 * tracks each wrapper in issuedStatements until poolStatement queues its native statement for
 * closing. Auto-commit is switched off lazily, by beforeExecute or by the LOB and array factories,
 * and commit or rollback switch it back on. Tables recorded by afterInsertOrUpdate and
 * afterTableAltered are reported to the data source on commit. Every driver failure passes through
 * rethrow, which marks the connection dead on recoverable errors.
 */
package nl.ixvodex.sql;

import java.io.IOException;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;

import nl.ixvodex.sql.firebird.FirebirdExtendedConnection;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.function.Runnable;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.IORecoverableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultExtendedConnection implements ExtendedConnection {
    public static final Clasz<DefaultExtendedConnection> clasz = Clasz.get(DefaultExtendedConnection.class);

    private static final Logger log = LogManager.getLogger();

    // shared among all statements
    protected NativeConnection nativeConnection;

    /**
     * Creation call stack, captured only when the data source's logUnclosedConnectionStackTrace
     * flag is set at construction; otherwise null.
     */
    final StackTraceElement[] stackTrace;

    // Input:
    // - {@link #afterInsertOrUpdate(String)}
    // Output:
    // - {@link #commit()}
    protected Set<String> modifiedTables = null;
    /**
     * Tables whose structure changed in the current transaction, filled by afterTableAltered;
     * commit passes each one to dataSource.afterTableAltered, and rollback discards them. Null
     * means none recorded.
     */
    private Set<String> alteredTables = null;
    long tableTouchedTransactionTime = Long.MIN_VALUE;

    /**
     * Wrappers handed out by getExtendedStatement and not yet pooled; every mutation synchronizes
     * on the list itself.
     */
    protected final List<DefaultExtendedStatement> issuedStatements = new LinkedList<>();
    private final DefaultExtendedDataSource dataSource;
    final ElapsedTime elapsedTime = ElapsedTime.start();

    /**
     * Long.MIN_VALUE marks that no server time has been fetched yet; getTransactionStartTime fills
     * it on first use.
     */
    private long transactionStartTime = Long.MIN_VALUE;
    /**
     * Set by makeWritableDespiteMarkedReadOnly and never cleared in this class; package callers
     * read it through isMarkedWritableDespiteMarkedReadOnly.
     */
    private boolean markedWritableDespiteMarkedReadOnly = false;
    /**
     * Set by both rethrow overloads and markExceptionOccurred; read through isExceptionOccurred.
     */
    private boolean exceptionOccurred = false;

    /**
     * Sequence name taken from the last SQL prepared with the "SELECT NEXT VALUE FOR " prefix;
     * passed to dataSource.rethrow as context for translating errors.
     */
    private String lastUsedSequence = null;

    /**
     * Removes the wrapper from the issued list and queues its native statement on the shared
     * native connection. The actual close happens later, in closePendingToCloseStatements at the
     * next getExtendedStatement or close.
     */
    protected void poolStatement(DefaultExtendedStatement statement) {
        synchronized (issuedStatements) {
            issuedStatements.remove(statement);
        }
        nativeConnection.pendingToCloseStatements.add(statement.n);
    }

    protected DefaultExtendedConnection(
            DefaultExtendedDataSource dataSource,
            NativeConnection nativeConnection
    ) throws SQLException {
        Arguments.require.notNull(dataSource).notNull(nativeConnection);

        this.dataSource = dataSource;
        this.nativeConnection = nativeConnection;

        // The Firebird subclass expects the native connection to arrive with auto-commit off, and
        // every other connection with it on. The assert is evaluated only when assertions are
        // enabled.
        final boolean autoCommit = !(this instanceof FirebirdExtendedConnection);
        try {
            assert this.nativeConnection.connection.getAutoCommit() == autoCommit;
        } catch (Exception e) {
            // A failure to read auto-commit goes straight to the data source's translation, with
            // no SQL and no sequence, because the instance is not fully built yet.
            throw dataSource.rethrow(e, null, null);
        }

        boolean logUnclosedConnectionStackTrace = dataSource.logUnclosedConnectionStackTrace;
        stackTrace = logUnclosedConnectionStackTrace ? Thread.currentThread().getStackTrace() : null;
    }

    public void makeWritableDespiteMarkedReadOnly() {
        this.markedWritableDespiteMarkedReadOnly = true;
    }

    boolean isMarkedWritableDespiteMarkedReadOnly() {
        return markedWritableDespiteMarkedReadOnly;
    }

    /**
     * Fails fast on a closed connection, then closes the native statements queued by poolStatement
     * before a new one is taken.
     */
    private DefaultExtendedStatement getExtendedStatement(StatementKey key) throws SQLException {
        if (isClosed()) throw new SQLException("connection is closed");
        nativeConnection.closePendingToCloseStatements();

        final DefaultExtendedStatement statement;
        // A null SQL means a plain Statement, which is never pooled and always gets a fresh native
        // statement. Prepared SQL first tries the free pool.
        if (key.sql == null) {
            statement = createExtendedStatement(createNativeStatement(key));
        } else {
            DefaultExtendedStatement.NativeStatement n;
            synchronized (nativeConnection.freePreparedStatements) {
                // The match is on the whole key, not only the SQL, so the same SQL with different
                // result-set options gets a separate native statement. Removing the entry keeps
                // one native statement from backing two live wrappers at once.
                n = nativeConnection.freePreparedStatements.remove(key);
            }
            if (n == null) n = createNativeStatement(key);
            statement = createExtendedStatement(n);
        }
        // Asserts that the reused or new native statement belongs to this connection's driver
        // connection.
        assert nativeConnection.connection == ObjectUtils.ignoreCloseable(statement.n.nativeStatement.getConnection());
        synchronized (issuedStatements) {
            issuedStatements.add(statement);
        }

        assert !statement.isClosed();
        return statement;
    }

    /**
     * Protected factory; a subclass can override it to build its own native statement type for a
     * key.
     */
    protected DefaultExtendedStatement.NativeStatement createNativeStatement(StatementKey key) throws SQLException {
        return new DefaultExtendedStatement.NativeStatement(this, key);
    }

    /**
     * The set is created lazily, so null means no write since the last commit or rollback.
     * LinkedHashSet drops duplicates and keeps first-touch order: updates to A, B, A record [A,
     * B].
     */
    void afterInsertOrUpdate(String table) {
        if (modifiedTables == null) modifiedTables = new LinkedHashSet<>();
        modifiedTables.add(table);
    }

    void afterTableAltered(String table) {
        if (alteredTables == null) alteredTables = new LinkedHashSet<>();
        alteredTables.add(table);
    }

    /**
     * Protected factory paired with createNativeStatement; a subclass can override it to return
     * its own wrapper type.
     */
    protected DefaultExtendedStatement createExtendedStatement(DefaultExtendedStatement.NativeStatement
                                                                       nativeStatement) throws SQLException {
        return new DefaultExtendedStatement(this, nativeStatement);
    }

    @Override
    public ElapsedTime getElapsedTime() {
        return elapsedTime;
    }

    @Override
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

    @Override
    public void close() {
        // Repeated calls return at once after the native connection has been replaced by the
        // CLOSED sentinel.
        if (nativeConnection == NativeConnection.CLOSED) return;

        // Logged before the loop below, which empties the list as each statement closes.
        logErrorsForUnclosedStatements();

        synchronized (issuedStatements) {
            // issuedStatements[i].close() removes issuedStatements[i] from issuedStatements[] -> synchronize
            for (DefaultExtendedStatement statement : (DefaultExtendedStatement[]) DefaultExtendedStatement.clasz.newArrayFrom(issuedStatements))
                statement.close();
        }

        // In this branch the local rollback and the auto-commit reset below are skipped entirely.
        if (dataSource.isMonitorThreadStarted()) {
            // Let our monitor thread rollback and close native connection
            dataSource.closeConnection(this);
            return;
        }

        // else:  connection can be closed properly, so now we can rollback.
        try {
            try {
                nativeConnection.closePendingToCloseStatements();
                // A rollback is needed only while a transaction is open. A recoverable failure
                // inside rollback has already marked the connection dead through rethrow before it
                // is ignored here.
                if (!nativeConnection.autoCommit) {
                    try {
                        this.rollback(); // revert current transaction, when present
                    } catch (SQLException ignored) {
                        // ignored
                    }
                }
            } catch (Exception ex) {
                log.error(ex);
            } finally {
                try {
                    // Sits in finally so auto-commit is restored even when the rollback path
                    // threw. After a successful rollback the mode is already on, so this call
                    // returns without touching the driver.
                    setAutoCommit(true);
                } catch (SQLRecoverableException ex) {
                    // Records the recoverable failure as the native connection's deadly exception,
                    // so the data source sees the connection as dead when it receives it below.
                    nativeConnection.deadlyException = ex;
                } catch (Exception ex) {
                    log.error(ex);
                }
            }
        } finally {
            // Runs on every path, so the connection is always handed back to the data source
            // whatever happened above.
            dataSource.closeConnection(this);
        }
    }

    private void logErrorsForUnclosedStatements() {
        // This unsynchronized emptiness check only skips taking the lock in the common case of no
        // leaked statements.
        if (issuedStatements.isEmpty()) return;
        synchronized (issuedStatements) {
            for (DefaultExtendedStatement stmt : issuedStatements) {
                // The stack is null when capture was off. Otherwise each frame is printed on its
                // own line prefixed with "at".
                String stack = stmt.getStackTrace() == null ? "" : "\nat " + TextUtils.join(stmt.getStackTrace(), "\n  at ");
                log.error("JDBC Statement is not closed " + stmt + " " + stack);
            }
        }
    }

    /**
     * Returns a snapshot array, so callers can iterate it while statements are closed.
     */
    public ExtendedStatement[] getIssuedStatements() {
        return (ExtendedStatement[]) ExtendedStatement.clasz.newArrayFrom(issuedStatements);
    }

    @Override
    public void commit() throws SQLException {
        // In auto-commit mode there is no open transaction and nothing to do.
        if (nativeConnection.autoCommit) return;
        // Checks for thread interruption before any commit work starts.
        ThreadUtils.checkInterrupted();
        // A transaction that recorded no writes is ended by switching auto-commit back on, with no
        // explicit native commit and no data-source notifications.
        if (modifiedTables == null && alteredTables == null) {
            setAutoCommit(true);
            return;
        }
        // Refuses to commit on a connection already marked dead, so callers see a recoverable
        // failure instead of a driver error.
        if (nativeConnection != NativeConnection.CLOSED && nativeConnection.isDead()) throw new SQLRecoverableException();
        try {
            String[] tables = Clasz.strings.newArrayFrom(modifiedTables);
            Clasz.longs.newArray(tables.length);
            // Both sets are detached and the fields cleared before the native commit. If the
            // commit throws, the recorded tables are not kept on this connection.
            Set<String> alteredTables = this.alteredTables;
            modifiedTables = null;
            this.alteredTables = null;
            nativeConnection.commitOccurredLocallyOnOtherConnection = false;
            // The modification times are touched through this connection before the native commit.
            // afterCommit runs only once the commit has succeeded.
            TableModificationTimes tableModificationTimes = dataSource.getTableModificationTimes();
            if (tables.length > 0 && tableModificationTimes != null)
                tableModificationTimes.touchTableModificationTimes(this, tables);
            dataSource.beforeCommit(this);
            // Captured before the commit. If getTransactionStartTime was never called, the value
            // handed to afterCommit is Long.MIN_VALUE.
            long transactionStartTime = this.transactionStartTime;
            nativeConnection.connection.commit();
            setAutoCommit(true);
            if (tables.length > 0 && tableModificationTimes != null)
                tableModificationTimes.afterCommit(transactionStartTime, tables);
            // Altered tables are announced to the data source only after a successful commit.
            if (alteredTables != null) alteredTables.forEach(dataSource::afterTableAltered);
            dataSource.afterCommit(this);
        } catch (Throwable e) {
            // Any failure, including an interruption, is translated by rethrow, which may mark the
            // connection dead.
            throw rethrow(e, null);
        }
    }

    @Override
    public void rollback() throws SQLException {
        // No-op in auto-commit mode. Otherwise the recorded modified and altered tables are
        // discarded and auto-commit is switched back on after the native rollback.
        if (nativeConnection.autoCommit) return;
        modifiedTables = null;
        alteredTables = null;
        // Recorded state is cleared before the dead check, so a dead connection still forgets its
        // pending tables.
        nativeConnection.commitOccurredLocallyOnOtherConnection = false;
        if (nativeConnection != NativeConnection.CLOSED && nativeConnection.isDead()) throw new SQLRecoverableException();
        try {
            nativeConnection.connection.rollback();
            setAutoCommit(true);
        } catch (Throwable x) {
            throw rethrow(x, null);
        }
    }

    @Override
    public boolean getAutoCommit() {
        return nativeConnection.autoCommit;
    }

    @Override
    public boolean isClosed() {
        return nativeConnection == NativeConnection.CLOSED;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        try {
            return nativeConnection.connection.isReadOnly();
        } catch (Throwable x) {
            throw rethrow(x, null);
        }
    }

    @Override
    public void setHoldability(int holdability) {
        // holdability is deliberately ignored
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        try {
            nativeConnection.connection.setTransactionIsolation(level);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // An unchanged mode causes no driver call. The cached flag is updated only after the data
        // source has set the native mode, so a failure leaves the old cached value.
        if (nativeConnection.autoCommit == autoCommit) return;
        try {
            dataSource.setNativeAutoCommit(nativeConnection.connection, autoCommit);
            nativeConnection.autoCommit = autoCommit;
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            nativeConnection.connection.setReadOnly(readOnly);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public String getCatalog() throws SQLException {
        try {
            return nativeConnection.connection.getCatalog();
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        try {
            nativeConnection.connection.setCatalog(catalog);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        ThreadUtils.checkInterrupted();
        try {
            return nativeConnection.connection.getMetaData();
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        try {
            return nativeConnection.connection.getWarnings();
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        try {
            return nativeConnection.connection.setSavepoint();
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            nativeConnection.connection.releaseSavepoint(savepoint);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            nativeConnection.connection.rollback(savepoint);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public ExtendedStatement createStatement() throws SQLException {
        try {
            // The key's SQL is null, so getExtendedStatement builds a fresh native statement
            // instead of using the prepared-statement pool.
            return getExtendedStatement(new StatementKey(0, null, -1, -1, -1, -1, null, null));
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public ExtendedStatement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // Updatable result sets are rejected before any statement is created. The unchecked
        // exception bypasses rethrow and leaves the exception flag unset.
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) throw new UnsupportedOperationException("ResultSet" +
                ".CONCUR_UPDATABLE");
        try {
            return getExtendedStatement(new StatementKey(1, null, resultSetType, resultSetConcurrency, -1, -1, null,
                    null));
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public BlobInputStream getBlobInputStream(long blobId, Runnable<SQLException> finisher) throws SQLException {
        throw new UnsupportedOperationException("Not implemented");
    }

    @SuppressWarnings("resource")
    @Override
    public <E extends Throwable> BlobInputStream getBlobInputStream(String sqlQuery, Consumer<ExtendedPreparedStatement,
            E> arguments) throws SQLException, E {
        // Delegates with a finisher that does nothing.
        return getBlobInputStream(sqlQuery, arguments, Runnable.none());
    }

    @SuppressWarnings("resource")
    public <E extends Throwable> BlobInputStream getBlobInputStream(String sqlQuery, Consumer<ExtendedPreparedStatement,
            E> arguments, Runnable<SQLException> finisher) throws SQLException, E {
        // The statement and the result set are each wrapped. Once markSuccessful hands them to the
        // returned stream, the stream's end-of-read callback becomes responsible for closing them.
        try (AutoCloseOnFailure st = new AutoCloseOnFailure(prepareStatement(sqlQuery))) {
            arguments.accept((ExtendedPreparedStatement) st.get());
            try (AutoCloseOnFailure rs = new AutoCloseOnFailure(((DefaultExtendedStatement) st.get()).executeQuery())) {
                // The single-column check is skipped when the result set is already closed. More
                // than one column throws, with the SQL and its bound parameters in the message.
                if (!((DefaultExtendedResultSet) rs.get()).isClosed() && ((DefaultExtendedResultSet) rs.get()).getMetaData().getColumnCount() != 1)
                    throw new IllegalStateException("Query should only contain one column " + ((DefaultExtendedStatement) st.get())
                                                                                                .getSqlWithParameters());
                if (((DefaultExtendedResultSet) rs.get()).next())
                    return (BlobInputStream) st.markSuccessful((BlobInputStream) rs.markSuccessful(((DefaultExtendedResultSet) rs.get()).getBinaryStream(1, () -> {
                        try {
                            try {
                                if (!((DefaultExtendedResultSet) rs.get()).isClosed() && ((DefaultExtendedResultSet) rs.get()).next())
                                    log.error("Multiple rows returned\n{}", ((DefaultExtendedStatement) st.get()).getSqlWithParameters());
                            } finally {
                                ExceptionUtils.close(rs.get());
                                ExceptionUtils.close(st.get());
                                ExceptionUtils.run(finisher);
                            }
                        } catch (Throwable t) {
                            // sneakyThrow lets checked exceptions from the cleanup escape the
                            // callback lambda unchanged.
                            throw sneakyThrow(t);
                        }
                    })));
                // An empty result yields null instead of a stream.
                return null;
            }
        }
    }

    @SuppressWarnings("resource")
    @Override
    public <E extends Throwable> ClobReader getClobReader(String sqlQuery,
                                                          Consumer<ExtendedPreparedStatement, E> arguments)
            throws SQLException, E {
        return getClobReader(sqlQuery, arguments, Runnable.none());
    }

    @SuppressWarnings("resource")
    public <E extends Throwable> ClobReader getClobReader(String sqlQuery,
            Consumer<ExtendedPreparedStatement, E> arguments,
            Runnable<SQLException> finisher) throws SQLException, E {
        // Unlike the blob variant, the finisher is wrapped here as well, so it is part of the
        // resources released along with the statement and result set.
        try (AutoCloseOnFailure fin = new AutoCloseOnFailure(finisher::run)) {
            try (AutoCloseOnFailure st = new AutoCloseOnFailure(prepareStatement(sqlQuery))) {
                arguments.accept((ExtendedPreparedStatement) st.get());
                try (AutoCloseOnFailure rs = new AutoCloseOnFailure(((DefaultExtendedStatement) st.get()).executeQuery())) {
                    // This variant checks the column count without first testing whether the
                    // result set is closed.
                    if (((DefaultExtendedResultSet) rs.get()).getMetaData().getColumnCount() != 1)
                        throw new IllegalStateException("Query should only contain one column " + ((DefaultExtendedStatement) st.get()).getSqlWithParameters());
                    if (((DefaultExtendedResultSet) rs.get()).next())
                        return (ClobReader) fin.markSuccessful((ClobReader) st.markSuccessful((ClobReader) rs.markSuccessful(((DefaultExtendedResultSet) rs.get()).getCharacterStream(1, () -> {
                            try {
                                try {
                                    if (!((DefaultExtendedResultSet) rs.get()).isClosed() && ((DefaultExtendedResultSet) rs.get()).next())
                                        log.error("Multiple rows returned\n{}", ((DefaultExtendedStatement) st.get()).getSqlWithParameters());
                                } finally {
                                    ExceptionUtils.close(rs.get());
                                    ExceptionUtils.close(st.get());
                                    ExceptionUtils.run(finisher);
                                }
                            } catch (Throwable t) {
                                throw sneakyThrow(t);
                            }
                        }))));
                    // No row yields null.
                    return null;
                }
            }
        }
    }

    @Override
    public ExtendedStatement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE)
            throw new UnsupportedOperationException("ResultSet.CONCUR_UPDATABLE");
        try {
            return getExtendedStatement(new StatementKey(2, null, resultSetType, resultSetConcurrency,
                    resultSetHoldability, -1, null, null));
        } catch (Throwable x) {
            throw rethrow(x);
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
        try {
            // The SQL is preprocessed with this connection, then converted to the database dialect
            // before reaching the driver. Error messages carry the converted text, because sql is
            // reassigned.
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            return nativeConnection.connection.nativeSQL(sql);
        } catch (Throwable x) {
            throw rethrow(x, sql);
        }
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            // The driver's callable statement is returned directly; it is neither tracked in
            // issuedStatements nor pooled.
            return nativeConnection.connection.prepareCall(sql);
        } catch (Throwable x) {
            throw rethrow(x, sql);
        }
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            return nativeConnection.connection.prepareCall(sql, resultSetType, resultSetConcurrency);
        } catch (Throwable x) {
            throw rethrow(x, sql);
        }
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                                         int resultSetHoldability) throws SQLException {
        try {
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            return nativeConnection.connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (Throwable x) {
            throw rethrow(x, sql);
        }
    }

    @Override
    public DefaultExtendedStatement prepareStatement(String sql) throws SQLException {
        try {
            // The match is exact and case-sensitive: "SELECT NEXT VALUE FOR ORDER_SEQ" stores
            // "ORDER_SEQ". Only this overload records the sequence.
            if (sql.startsWith("SELECT NEXT VALUE FOR ")) {
                lastUsedSequence = sql.substring("SELECT NEXT VALUE FOR ".length());
            }
            // Goes through the same pooled path as the other overloads, so a pooled native
            // statement with an equal key is reused.
            return getExtendedStatement(new StatementKey(0, sql, -1, -1, -1, -1, null, null));
        } catch (Throwable x) {
            throw rethrow(x, sql);
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return getExtendedStatement(new StatementKey(1, sql, -1, -1, -1, autoGeneratedKeys, null, null));
        } catch (Throwable x) {
            throw rethrow(x, sql);
        }
    }

    @Override
    public ExtendedPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE)
            throw new UnsupportedOperationException("ResultSet.CONCUR_UPDATABLE");
        try {
            return getExtendedStatement(new StatementKey(2, sql, resultSetType, resultSetConcurrency, -1, -1, null, null));
        } catch (Throwable x) {
            throw rethrow(x, sql);
        }
    }

    @Override
    public ExtendedPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
                                                      int resultSetHoldability)
            throws SQLException {
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE)
            throw new UnsupportedOperationException("ResultSet.CONCUR_UPDATABLE");
        try {
            return getExtendedStatement(new StatementKey(3, sql, resultSetType, resultSetConcurrency, resultSetHoldability,
                    -1, null, null));
        } catch (Throwable x) {
            throw rethrow(x, sql);
        }
    }

    @Override
    public ExtendedPreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        try {
            return getExtendedStatement(new StatementKey(4, sql, -1, -1, -1, -1, columnIndexes, null));
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        try {
            return nativeConnection.connection.setSavepoint(name);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        try {
            return getExtendedStatement(new StatementKey(5, sql, -1, -1, -1, -1, null, columnNames));
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public Clob createClob() throws SQLException {
        // Opens a transaction first, so the LOB is created inside a transaction that a later
        // commit or rollback ends. The same holds for the other create methods below that call
        // setAutoCommit(false).
        setAutoCommit(false);
        try {
            return nativeConnection.connection.createClob();
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public Blob createBlob() throws SQLException {
        setAutoCommit(false);
        try {
            return nativeConnection.connection.createBlob();
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public NClob createNClob() throws SQLException {
        setAutoCommit(false);
        try {
            return nativeConnection.connection.createNClob();
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        setAutoCommit(false);
        try {
            return nativeConnection.connection.createSQLXML();
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        try {
            return nativeConnection.connection.isValid(timeout);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // Unlike most delegations here, the client-info setters pass driver failures through
        // without rethrow, so they neither set the exception flag nor mark the connection dead.
        nativeConnection.connection.setClientInfo(name, value);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        nativeConnection.connection.setClientInfo(properties);
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        try {
            return nativeConnection.connection.getClientInfo(name);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        try {
            return nativeConnection.connection.getClientInfo();
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        setAutoCommit(false);
        try {
            return nativeConnection.connection.createArrayOf(typeName, elements);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        setAutoCommit(false);
        try {
            return nativeConnection.connection.createStruct(typeName, attributes);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        try {
            return nativeConnection.connection.unwrap(iface);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        try {
            return nativeConnection.connection.isWrapperFor(iface);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public DefaultExtendedDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public long getTransactionStartTime() {
        // The server time is fetched once and cached; later calls return the cached value.
        if (transactionStartTime != Long.MIN_VALUE)
            return transactionStartTime;
        else
            return (transactionStartTime = dataSource.getServerTime().get());
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        try {
            nativeConnection.connection.setSchema(schema);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public String getSchema() throws SQLException {
        try {
            return nativeConnection.connection.getSchema();
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        try {
            nativeConnection.connection.abort(executor);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        try {
            nativeConnection.connection.setNetworkTimeout(executor, milliseconds);
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public int getNetworkTimeout() {
        // Reported from the native connection's queryTimeoutMillis instead of being asked of the
        // driver. The long is narrowed to int.
        return (int) nativeConnection.queryTimeoutMillis;
    }

    @Override
    public String toString() {
        return dataSource.toString();
    }

    // Internal methods invoked by statements

    void beforeExecute(DefaultExtendedStatement runningStatement, boolean startTransaction) throws SQLException {
        // Auto-commit is switched off before anything else. If that fails, the heartbeat and the
        // running-statement mark are never set.
        if (startTransaction)
            setAutoCommit(false);
        doHeartbeat();
        // The shared native connection records which statement is executing; afterExecute clears
        // it.
        nativeConnection.runningStatement = runningStatement;
    }

    void afterExecute() {
        doHeartbeat();
        nativeConnection.runningStatement = null;
    }

    public void markDead(Throwable deadlyException) {
        // isDead delegates to the native connection, whose deadly exception this sets.
        nativeConnection.deadlyException = deadlyException;
    }

    public boolean isDead() {
        return nativeConnection.isDead();
    }

    /**
     * Declared to return an exception so callers can write throw rethrow(x) for flow analysis. It
     * never returns normally.
     */
    protected SQLException rethrow(Throwable x) throws SQLException {
        throw rethrow(x, null);
    }

    void markExceptionOccurred() {
        exceptionOccurred = true;
    }

    SQLException rethrow(Throwable x, String sql) throws SQLException {
        exceptionOccurred = true;
        try {
            // The data source translates the throwable, using the SQL and the last sequence as
            // context. Whatever it throws or returns is thrown from here.
            throw dataSource.rethrow(x, sql, lastUsedSequence);
        } catch (ThreadDeath | SQLRecoverableException tdOrSqlRe) {
            // ThreadDeath and recoverable SQL errors mark the shared native connection dead before
            // propagating. Every other translated exception leaves it usable.
            markDead(tdOrSqlRe);
            throw tdOrSqlRe;
        }
    }

    // Runs the given action; an interruption re-interrupts the current thread, a recoverable exception
    // only marks this connection dead, any other exception is logged
    public void onClose(Runnable<Exception> action) {
        try {
            action.run();
        } catch (Exception e) {
            try {
                // Routes the failure through rethrow so a recoverable error marks the connection
                // dead, as the catches below expect.
                throw rethrow(e, null);
            } catch (Interruption t) {
                ThreadUtils.interrupt(Thread.currentThread());
            } catch (SQLRecoverableException e1) {
                // nothing to do: connection is already marked dead and needs no further action
            } catch (Exception e1) {
                // Logs the original exception, not the translated one.
                log.error(e);
            }
        }
    }

    @Override
    public <T, E extends Throwable> T parse(String sql, Function<ExtendedResultSet, T, E> mapper) throws SQLException, E {
        // Both resources are closed in reverse order after the mapper returns. The mapper receives
        // the result set before any call to next.
        try (ExtendedPreparedStatement ps = prepareStatement(sql); ExtendedResultSet rs = ps.executeQuery()) {
            return mapper.apply(rs);
        }
    }

    @Override
    public <T, E1 extends Throwable, E2 extends Throwable> T parse(String sql,
                                                                   Consumer<ExtendedPreparedStatement, E1> arguments,
                                                                   Function<ExtendedResultSet, T, E2> mapper)
            throws SQLException, E1, E2 {
        try (ExtendedPreparedStatement ps = prepareStatement(sql)) {
            arguments.accept(ps);
            try (ExtendedResultSet rs = ps.executeQuery()) {
                return mapper.apply(rs);
            }
        }
    }

    @Override
    public <T, E extends Throwable> T parseSingleRow(String sql, Function<ExtendedResultSet, T, E> mapper,
                                                     T defaultValue) throws SQLException, E {
        try (ExtendedPreparedStatement ps = prepareStatement(sql)) {
            // Fetch size 1 is only a hint to the driver. A second row is still detected below.
            ps.setFetchSize(1);
            try (ExtendedResultSet rs = ps.executeQuery()) {
                // No row gives defaultValue. A mapper that returns null also gives defaultValue,
                // and a second row throws, so the result is never null unless defaultValue is
                // null.
                if (!rs.next()) return defaultValue;
                final T result = mapper.apply(rs);
                if (rs.next()) throw new SQLException(ps + " contains multiple rows");
                return result == null ? defaultValue : result;
            }
        }
    }

    @Override
    public <T, E1 extends Throwable, E2 extends Throwable> T parseSingleRow(String sql, Consumer<ExtendedPreparedStatement,
            E1> arguments, Function<ExtendedResultSet, T, E2> mapper, T defaultValue) throws SQLException, E1, E2 {
        try (ExtendedPreparedStatement ps = prepareStatement(sql)) {
            arguments.accept(ps);
            // Parameters are bound before the fetch-size hint and the query.
            ps.setFetchSize(1);
            try (ExtendedResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return defaultValue;
                final T result = mapper.apply(rs);
                if (rs.next()) throw new SQLException(ps + " contains multiple rows");
                return result == null ? defaultValue : result;
            }
        }
    }

    @Override
    public <E extends Throwable> void execute(String sql, Consumer<ExtendedPreparedStatement, E> arguments)
            throws SQLException, E {
        // Only prepares the statement. The consumer must bind and execute it itself; the statement
        // is closed afterward.
        try (ExtendedPreparedStatement ps = prepareStatement(sql)) {
            arguments.accept(ps);
        }
    }

    @Override
    public void commit(String sql) throws SQLException {
        // The update runs through a plain, unpooled statement. commit is called before that
        // statement is closed.
        try (ExtendedStatement stmt = createStatement()) {
            stmt.executeUpdate(sql);
            commit();
        }
    }

    @Override
    public <T, E extends Throwable> T tryExecute(String sql, Function<ExtendedPreparedStatement, T, E> arguments)
            throws SQLException, E {
        // The function's result is returned after the statement is closed.
        try (ExtendedPreparedStatement ps = prepareStatement(sql)) {
            return arguments.apply(ps);
        }
    }

    @Override
    public <E extends Throwable> void executeQuery(String sql, Consumer<ExtendedPreparedStatement, E> arguments,
                                                   Consumer<ExtendedResultSet, E> consumer) throws SQLException, E {
        try (ExtendedPreparedStatement ps = prepareStatement(sql)) {
            arguments.accept(ps);
            try (ExtendedResultSet rs = ps.executeQuery()) {
                consumer.accept(rs);
            }
        }
    }

    @Override
    public <E extends Throwable> void executeQuery(String sql, Consumer<ExtendedResultSet, E> consumer) throws SQLException, E {
        try (ExtendedPreparedStatement ps = prepareStatement(sql); ExtendedResultSet rs = ps.executeQuery()) {
            consumer.accept(rs);
        }
    }

    @Override
    public <E1 extends Throwable, E2 extends Throwable> void upsert(String selectSql, Predicate<ExtendedPreparedStatement, E1> predicate, String insertSql, Consumer<ExtendedPreparedStatement, E2> arguments) throws SQLException, E1, E2 {
        try (ExtendedPreparedStatement ps = prepareStatement(selectSql)) {
            // The select runs first. A true predicate means the row already exists, and nothing is
            // inserted.
            if (predicate.test(ps)) return;
        }

        // Only a unique-constraint violation is handled. Any other insert failure propagates
        // unchanged.
        try {
            try (ExtendedPreparedStatement ps = prepareStatement(insertSql)) {
                arguments.accept(ps);
            }
        } catch (SQLUniqueConstraintViolationException uniqueViolation) {
            // check if it was this statement, or concurrent statement which inserted that data
            try (ExtendedPreparedStatement ps = prepareStatement(selectSql)) {
                // A row found on the second select counts as success. Otherwise the violation came
                // from different data, and both SQL texts are reported.
                if (predicate.test(ps)) return;
                throw new SQLException("upsert error\n" + selectSql + '\n' + insertSql);
            }
        }
    }

    boolean isExceptionOccurred() {
        return exceptionOccurred;
    }

    public FastDateFormat getDateFormat(String format) {
        // Date formats and the calendar belong to the shared native connection, not to this
        // wrapper.
        return nativeConnection.getDateFormat(format);
    }

    public FastGregorianCalendar getCalendar() {
        return nativeConnection.calendar;
    }

    protected void doHeartbeat() {
        // Stamps a fresh elapsed-time start on the native connection; called around every
        // statement execution.
        nativeConnection.lastHeartbeatElapsedTime = ElapsedTime.start();
    }

    public void inputStreamExceptionConsumer(Throwable x) throws IOException {
        // Checks for thread interruption before the throwable is inspected.
        ThreadUtils.checkInterrupted();
        // Errors and other non-Exception throwables are ignored here and left to the caller.
        if (!(x instanceof Exception)) return;
        Exception e = (Exception) x;

        // Recoverable failures mark the connection dead and resurface as IORecoverableException,
        // so stream readers see an IOException. Other exceptions return normally for the caller to
        // handle.
        if (dataSource.isRecoverableThrowable(e)) {
            markDead(e);
            throw new IORecoverableException(x.getMessage(), x);
        }
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so a checked exception passes without a
        // throws clause. The return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}

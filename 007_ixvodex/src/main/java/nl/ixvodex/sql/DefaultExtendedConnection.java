/*
 * Wraps a pooled JDBC connection (a NativeConnection owned by a DefaultExtendedDataSource) and
 * routes every JDBC call through it, turning driver failures into the data source's exceptions via
 * rethrow. Statements come from getExtendedStatement, which reuses prepared statements parked per
 * StatementKey in the NativeConnection's free map; poolStatement parks them again, and
 * issuedStatements tracks those still open. Writes are recorded per table (afterInsertOrUpdate,
 * afterTableAltered), and commit reports those tables to the data source. close() closes leaked
 * statements, rolls back unfinished work, restores auto-commit and hands the connection back to
 * the data source. Helpers such as parse, parseSingleRow, upsert and the blob/clob readers
 * prepare, run and close statements for the caller.
 */
package nl.ixvodex.sql;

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
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds per-lease transaction state (tracked tables, transaction start time, error and update
 * flags) on top of a NativeConnection that may outlive this wrapper; the NativeConnection fields
 * it reads and writes (dead, runningStatement, running times, the free statement map) are
 * therefore shared with whatever else the data source does with that connection.
 */
@SuppressWarnings("ProtectedField")
public class DefaultExtendedConnection implements ExtendedConnection {

    /**
     * Clasz handle for this class, created once when the class loads.
     */
    public static final Clasz<DefaultExtendedConnection> clasz = Clasz.get(DefaultExtendedConnection.class);

    private static final Logger log = LogManager.getLogger();

    /**
     * Stack of the thread that leased the connection, captured only when the data source has
     * logUnclosedConnectionStackTrace set; otherwise null.
     */
    final StackTraceElement[] stackTrace;

    /**
     * Compared by identity with NativeConnection.CLOSED to decide whether this wrapper is closed.
     */
    protected NativeConnection nativeConnection;
    /**
     * Tables written in the current transaction; null means none, and the LinkedHashSet keeps
     * first-write order and drops repeats, so writing table A twice then B yields [A, B].
     */
    protected Set<String> modifiedTables = null;
    private Set<String> alteredTables = null;
    /**
     * Set by beforeExecute and cleared by afterExecute, commit and rollback.
     */
    private boolean executionInProgress = false;

    /**
     * Transaction start time recorded by commit the first time the data source returns a real
     * modification time; Long.MIN_VALUE until then.
     */
    long tableTouchedTransactionTime = Long.MIN_VALUE;

    /**
     * Statements handed out and not yet returned through poolStatement; every access is
     * synchronized on the list itself.
     */
    protected final List<DefaultExtendedStatement> issuedStatements = new LinkedList<>();
    private final DefaultExtendedDataSource dataSource;
    /**
     * Last value returned by ThreadUtils.checkInterrupted, fed back to it on the next
     * checkInterrupted call.
     */
    private long lastCheckInterruptedNanoTime = Long.MIN_VALUE;
    /**
     * System.nanoTime at construction, so it only supports elapsed-time comparisons, not
     * wall-clock dates.
     */
    final long issuedTime;
    /**
     * Cached server time for the current transaction; Long.MIN_VALUE means it must be fetched
     * again, which commit forces by resetting it.
     */
    private long transactionStartTime = Long.MIN_VALUE;

    /**
     * True once a transactional statement ran or a LOB, array or struct was created; close() then
     * rolls back so uncommitted work does not leak into the next lease.
     */
    private boolean updateTransactionStarted = false;
    private boolean markedWritableDespiteMarkedReadOnly = false;
    /**
     * Set by rethrow and markExceptionOccurred; no method of this class sets it back to false, so
     * once set every later close() issues a rollback.
     */
    private boolean exceptionOccurred = false;

    /**
     * Mirror of the last auto-commit value sent to the driver, starting at true like a fresh JDBC
     * connection, so setAutoCommit can skip redundant driver calls.
     */
    @SuppressWarnings("FieldCanBeLocal")
    protected boolean autoCommit = true;

    /**
     * Removes the statement from issuedStatements, then closes it if it carries no prepared SQL,
     * or parks its n object in the free map under its key. When that key already held an entry,
     * put returns the old one and it is closed, so at most one free prepared statement remains per
     * key.
     */
    protected void poolStatement(final DefaultExtendedStatement statement) {
        synchronized (issuedStatements) {
            issuedStatements.remove(statement);
        }
        if (statement.n.preparedSql == null) {
            statement.n.close();
        } else {
            final DefaultExtendedStatement.NativeStatement replaced;
            synchronized (nativeConnection.freePreparedStatements) {
                replaced = nativeConnection.freePreparedStatements.put(statement.n.key, statement.n);
            }
            if (replaced != null) {
                replaced.close();
            }
        }
    }

    /**
     * Both arguments must be non-null; the stack trace is taken here, on the leasing thread, so an
     * unclosed-connection report points at the caller that obtained it.
     */
    protected DefaultExtendedConnection(final DefaultExtendedDataSource dataSource, final NativeConnection nativeConnection) {
        Arguments.require
                .notNull(dataSource)
                .notNull(nativeConnection);
        this.dataSource = dataSource;
        this.nativeConnection = nativeConnection;
        this.stackTrace = dataSource.logUnclosedConnectionStackTrace ? Thread.currentThread().getStackTrace() : null;
        issuedTime = System.nanoTime();
    }

    /**
     * Only sets a flag for package code that reads isMarkedWritableDespiteMarkedReadOnly; nothing
     * in this class changes the driver's read-only state because of it.
     */
    public void makeWritableDespiteMarkedReadOnly() {
        markedWritableDespiteMarkedReadOnly = true;
    }

    boolean isMarkedWritableDespiteMarkedReadOnly() {
        return markedWritableDespiteMarkedReadOnly;
    }

    /**
     * Fails fast on a closed wrapper. Keys without SQL always get a new native statement; keys
     * with SQL take a parked one from the free map, and removing it under the lock means two
     * callers can never receive the same one. The result is registered in issuedStatements so
     * close() can find it if the caller never closes it.
     */
    private DefaultExtendedStatement getExtendedStatement(final StatementKey key) throws SQLException {
        if (isClosed()) {
            throw new SQLException("connection is closed");
        }
        final DefaultExtendedStatement statement;
        if (key.sql == null) {
            statement = createExtendedStatement(createNativeStatement(key));
        } else {
            DefaultExtendedStatement.NativeStatement nativeStatement;
            synchronized (nativeConnection.freePreparedStatements) {
                nativeStatement = nativeConnection.freePreparedStatements.remove(key);
            }
            if (nativeStatement == null) {
                nativeStatement = createNativeStatement(key);
            }
            statement = createExtendedStatement(nativeStatement);
        }
        //noinspection AssertWithSideEffects
        assert nativeConnection.connection == statement.n.nativeStatement.getConnection();
        synchronized (issuedStatements) {
            issuedStatements.add(statement);
        }
        assert !statement.isClosed();
        return statement;
    }

    protected DefaultExtendedStatement.NativeStatement createNativeStatement(final StatementKey key) throws SQLException {
        return new DefaultExtendedStatement.NativeStatement(this, key);
    }

    /**
     * Called by package code after a write so that commit knows which tables to report; the set is
     * created on the first write.
     */
    void afterInsertOrUpdate(final String table) {
        if (modifiedTables == null) {
            modifiedTables = new LinkedHashSet<>();
        }
        modifiedTables.add(table);
    }

    /**
     * Same lazy set pattern as afterInsertOrUpdate; commit passes these tables to
     * dataSource.afterTableAltered after the driver commit.
     */
    void afterTableAltered(final String table) {
        if (alteredTables == null) {
            alteredTables = new LinkedHashSet<>();
        }
        alteredTables.add(table);
    }

    /**
     * Protected factory, together with createNativeStatement, so subclasses can substitute their
     * own statement types.
     */
    protected DefaultExtendedStatement createExtendedStatement(final DefaultExtendedStatement.NativeStatement statement) throws SQLException {
        return new DefaultExtendedStatement(this, statement);
    }

    /**
     * Gives the raw driver connection; work done on it bypasses table tracking and statement
     * bookkeeping.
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
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void clearWarnings() throws SQLException {
        try {
            nativeConnection.connection.clearWarnings();
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Idempotent: a wrapper already set to CLOSED returns at once. Leaked statements are logged
     * and closed first, then any transaction marked by updateTransactionStarted or
     * exceptionOccurred is rolled back, with rollback failures ignored. The finally block always
     * resets auto-commit to true (a recoverable failure there marks the native connection dead)
     * and always returns this wrapper to the data source, even if earlier steps threw.
     */
    @Override
    public void close() {
        if (nativeConnection == NativeConnection.CLOSED) {
            return;
        }
        try {
            logErrorsForUnclosedStatements();
            synchronized (issuedStatements) {
                issuedStatements.forEach(DefaultExtendedStatement::close);
                issuedStatements.clear();
            }
            if (updateTransactionStarted || exceptionOccurred) {
                try {
                    rollback();
                } catch (final SQLException ignored) {
                }
            }
        } catch (final Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            try {
                setAutoCommit(true);
            } catch (final SQLRecoverableException e) {
                nativeConnection.dead = true;
            } catch (final SQLException e) {
                log.error(e.getMessage(), e);
            }
            dataSource.closeConnection(this);
        }
    }

    /**
     * The stack trace of each statement, when it has one, is appended as "\nat " followed by its
     * frames joined with "\n  at ", giving one frame per line.
     */
    private void logErrorsForUnclosedStatements() {
        if (issuedStatements.isEmpty()) {
            return;
        }
        synchronized (issuedStatements) {
            for (final DefaultExtendedStatement statement : issuedStatements) {
                final String s = statement.getStackTrace() == null ? "" :
                        "\nat " + TextUtils.join(statement.getStackTrace(), "\n  at ");
                log.error("JDBC Statement is not closed " + statement + " " + s);
            }
        }
    }

    /**
     * Starts by checking interruption and resetting the transaction start time, so the next
     * transaction reads a new server time. A transaction with no recorded table changes returns
     * before the dead check and without calling the driver's commit. Otherwise the tracked sets
     * are taken and cleared before any callback runs, each table's modification time is touched,
     * the driver commits only when auto-commit is off, and the data source is told about each
     * table with its time, each altered table, and finally this connection.
     */
    @Override
    public void commit() throws SQLException {
        checkInterrupted();
        transactionStartTime = Long.MIN_VALUE;
        if (modifiedTables == null && alteredTables == null) {
            return;
        }
        if (nativeConnection != NativeConnection.CLOSED && nativeConnection.dead) {
            throw new SQLRecoverableException();
        }
        try {
            // Snapshots the modified tables into an array so the per-table times in times[] line
            // up by index with tables[] for the afterCommit loop.
            final String[] tables = Clasz.strings.newArrayFrom(modifiedTables);
            final long[] times = Clasz.longs.newArray(tables.length);
            final Set<String> t = alteredTables;
            modifiedTables = null;
            alteredTables = null;
            nativeConnection.commitOccurredLocallyOnOtherConnection = false;
            executionInProgress = false;
            for (int i = 0; i < tables.length; i++) {
                final long time = dataSource.touchTableModificationTime(this, tables[i]);
                times[i] = time;
                // Because transactionStartTime was reset above, this getTransactionStartTime call
                // asks the data source for the current server time; only the first table whose
                // touch returns a real time (not Long.MIN_VALUE) sets the field.
                if (time != Long.MIN_VALUE && tableTouchedTransactionTime == Long.MIN_VALUE) {
                    tableTouchedTransactionTime = getTransactionStartTime();
                }
            }
            // In auto-commit mode the driver has already committed each statement, so an explicit
            // commit is only needed when auto-commit is off.
            if (!autoCommit) {
                nativeConnection.connection.commit();
            }
            // Leaves the connection in manual-commit mode after a commit, so the next statements
            // again run in one transaction until commit or rollback.
            setAutoCommit(false);
            updateTransactionStarted = false;
            for (int i = 0; i < tables.length; i++) {
                dataSource.afterCommit(tables[i], times[i]);
            }
            if (t != null) {
                t.forEach(dataSource::afterTableAltered);
            }
            dataSource.afterCommit(this);
        } catch (final Throwable t) {
            throw rethrow(t, null);
        }
    }

    /**
     * Tracking state is cleared before the dead check, so even a dead connection forgets its
     * modified tables. The driver is asked for its own auto-commit state instead of the cached
     * field, and rollback is issued only when the driver is not in auto-commit; auto-commit ends
     * up off either way.
     */
    @Override
    public void rollback() throws SQLException {
        modifiedTables = null;
        nativeConnection.commitOccurredLocallyOnOtherConnection = false;
        executionInProgress = false;
        updateTransactionStarted = false;
        if (nativeConnection != NativeConnection.CLOSED && nativeConnection.dead) {
            throw new SQLRecoverableException();
        }
        try {
            if (!nativeConnection.connection.getAutoCommit()) {
                nativeConnection.connection.rollback();
            }
            setAutoCommit(false);
        } catch (final Throwable t) {
            throw rethrow(t, null);
        }
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    @Override
    public boolean isClosed() {
        return nativeConnection == NativeConnection.CLOSED;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        try {
            return nativeConnection.connection.isReadOnly();
        } catch (final Throwable t) {
            throw rethrow(t, null);
        }
    }

    @Override
    public void setHoldability(final int holdability) {
    }

    @Override
    public void setTransactionIsolation(final int transactionIsolation) throws SQLException {
        try {
            nativeConnection.connection.setTransactionIsolation(transactionIsolation);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The cached value short-circuits repeat calls, so toggling to the current value never reaches
     * the driver.
     */
    @Override
    public void setAutoCommit(final boolean autoCommit) throws SQLException {
        if (this.autoCommit == autoCommit) {
            return;
        }
        this.autoCommit = autoCommit;
        try {
            nativeConnection.connection.setAutoCommit(autoCommit);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void setReadOnly(final boolean readOnly) throws SQLException {
        try {
            nativeConnection.connection.setReadOnly(readOnly);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String getCatalog() throws SQLException {
        try {
            return nativeConnection.connection.getCatalog();
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void setCatalog(final String catalog) throws SQLException {
        try {
            nativeConnection.connection.setCatalog(catalog);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        checkInterrupted();
        try {
            return nativeConnection.connection.getMetaData();
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        try {
            return nativeConnection.connection.getWarnings();
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        try {
            return nativeConnection.connection.setSavepoint();
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void releaseSavepoint(final Savepoint savepoint) throws SQLException {
        try {
            nativeConnection.connection.releaseSavepoint(savepoint);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void rollback(final Savepoint savepoint) throws SQLException {
        try {
            nativeConnection.connection.rollback(savepoint);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * StatementKey takes the overload number first (0 to 5 across these overloads) and -1 for
     * every unset int option; a null SQL here makes getExtendedStatement build a fresh statement
     * that poolStatement later closes instead of parking.
     */
    @Override
    public ExtendedStatement createStatement() throws SQLException {
        try {
            return getExtendedStatement(new StatementKey(0, null, -1, -1, -1, -1, null, null));
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Updatable result sets are refused with an UnsupportedOperationException before any statement
     * is made; the same check guards the other overloads that take a concurrency.
     */
    @Override
    public ExtendedStatement createStatement(final int resultSetType, final int resultSetConcurrency) throws SQLException {
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
            throw new UnsupportedOperationException("ResultSet.CONCUR_UPDATABLE");
        }
        try {
            return getExtendedStatement(new StatementKey(1, null, resultSetType, resultSetConcurrency, -1, -1, null, null));
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public BlobInputStream getBlobInputStream(final long blobId, final nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Delegates with a no-op close callback.
     */
    public <E extends Throwable> BlobInputStream getBlobInputStream(final String sql, final Consumer<ExtendedPreparedStatement, E> ps) throws SQLException, E {
        return getBlobInputStream(sql, ps, nl.ixvodex.util.function.Runnable.none());
    }

    /**
     * Runs a one-column query and hands back its first row as a stream that owns the result set
     * and statement: closing the stream logs an error if more rows exist, then closes both and
     * runs onClose. No row returns null; a column count other than one throws
     * IllegalStateException. On either of those or any failure before the stream exists, the
     * finally blocks see blobInputStream still null and close the result set and statement here.
     */
    public <E extends Throwable> BlobInputStream getBlobInputStream(final String sql, final Consumer<ExtendedPreparedStatement, E> ps, final nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException, E {
        BlobInputStream blobInputStream = null;
        final DefaultExtendedStatement statement = prepareStatement(sql);
        try {
            ps.accept(statement);
            final DefaultExtendedResultSet rs = statement.executeQuery();
            try {
                if (rs.getMetaData().getColumnCount() != 1) {
                    throw new IllegalStateException("Query should only contain one column " + statement.getSqlWithParameters());
                }
                if (!rs.next()) {
                    return null;
                }
                // From here on the stream's close callback is responsible for the result set and
                // statement, which is why the finally blocks skip closing once blobInputStream is
                // set.
                blobInputStream = rs.getBinaryStream(1, () -> {
                    try {
                        if (rs.next()) {
                            log.error("Multiple rows returned\n" + statement.getSqlWithParameters());
                        }
                    } finally {
                        ExceptionUtils.close(rs);
                        ExceptionUtils.close(statement);
                        ExceptionUtils.run(onClose);
                    }
                });
                return blobInputStream;
            } finally {
                if (blobInputStream == null) {
                    ExceptionUtils.close(rs);
                }
            }
        } finally {
            if (blobInputStream == null) {
                ExceptionUtils.close(statement);
            }
        }
    }

    /**
     * Delegates with a no-op close callback.
     */
    public <E extends Throwable> ClobReader getClobReader(final String sql, final Consumer<ExtendedPreparedStatement, E> ps) throws SQLException, E {
        return getClobReader(sql, ps, nl.ixvodex.util.function.Runnable.none());
    }

    /**
     * Character-stream twin of getBlobInputStream with the same ownership rules: the returned
     * reader closes the result set and statement and runs onClose when closed, while a missing
     * row, a wrong column count or an early failure closes them here.
     */
    public <E extends Throwable> ClobReader getClobReader(final String sql, final Consumer<ExtendedPreparedStatement, E> ps, final nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException, E {
        ClobReader clobReader = null;
        final DefaultExtendedStatement statement = prepareStatement(sql);
        try {
            ps.accept(statement);
            final DefaultExtendedResultSet rs = statement.executeQuery();
            try {
                if (rs.getMetaData().getColumnCount() != 1) {
                    throw new IllegalStateException("Query should only contain one column " + statement.getSqlWithParameters());
                }
                if (!rs.next()) {
                    return null;
                }
                clobReader = rs.getCharacterStream(1, () -> {
                    try {
                        if (rs.next()) {
                            log.error("Multiple rows returned\n" + statement.getSqlWithParameters());
                        }
                    } finally {
                        ExceptionUtils.close(rs);
                        ExceptionUtils.close(statement);
                        ExceptionUtils.run(onClose);
                    }
                });
                return clobReader;
            } finally {
                if (clobReader == null) {
                    ExceptionUtils.close(rs);
                }
            }
        } finally {
            if (clobReader == null) {
                ExceptionUtils.close(statement);
            }
        }
    }

    @Override
    public ExtendedStatement createStatement(final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws SQLException {
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
            throw new UnsupportedOperationException("ResultSet.CONCUR_UPDATABLE");
        }
        try {
            return getExtendedStatement(new StatementKey(2, null, resultSetType, resultSetConcurrency, resultSetHoldability, -1, null, null));
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return nativeConnection.connection.getTypeMap();
    }

    @Override
    public void setTypeMap(final Map<String, Class<?>> map) throws SQLException {
        nativeConnection.connection.setTypeMap(map);
    }

    /**
     * The SQL passes through the data source's preprocessor and then toNativeSql before the driver
     * sees it; the rethrow in the catch reports whatever value sql held when the failure occurred.
     */
    @Override
    public String nativeSQL(String sql) throws SQLException {
        try {
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            return nativeConnection.connection.nativeSQL(sql);
        } catch (final Throwable t) {
            throw rethrow(t, sql);
        }
    }

    /**
     * Returns the driver's own CallableStatement after the same SQL rewriting as nativeSQL; it is
     * not added to issuedStatements, so close() does not close it.
     */
    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            return nativeConnection.connection.prepareCall(sql);
        } catch (final Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public CallableStatement prepareCall(String sql, final int resultSetType, final int resultSetConcurrency) throws SQLException {
        try {
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            return nativeConnection.connection.prepareCall(sql, resultSetType, resultSetConcurrency);
        } catch (final Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public CallableStatement prepareCall(String sql, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws SQLException {
        try {
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            return nativeConnection.connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (final Throwable t) {
            throw rethrow(t, sql);
        }
    }

    /**
     * Keys with SQL are eligible for reuse: a statement closed back through poolStatement can be
     * handed out again by a later call whose key matches in the free map.
     */
    @Override
    public DefaultExtendedStatement prepareStatement(final String sql) throws SQLException {
        try {
            return getExtendedStatement(new StatementKey(0, sql, -1, -1, -1, -1, null, null));
        } catch (final Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public PreparedStatement prepareStatement(final String sql, final int autoGeneratedKeys) throws SQLException {
        try {
            return getExtendedStatement(new StatementKey(1, sql, -1, -1, -1, autoGeneratedKeys, null, null));
        } catch (final Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public ExtendedPreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency) throws SQLException {
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
            throw new UnsupportedOperationException("ResultSet.CONCUR_UPDATABLE");
        }
        try {
            return getExtendedStatement(new StatementKey(2, sql, resultSetType, resultSetConcurrency, -1, -1, null, null));
        } catch (final Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public ExtendedPreparedStatement prepareStatement(final String sql, final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability) throws SQLException {
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
            throw new UnsupportedOperationException("ResultSet.CONCUR_UPDATABLE");
        }
        try {
            return getExtendedStatement(new StatementKey(3, sql, resultSetType, resultSetConcurrency, resultSetHoldability, -1, null, null));
        } catch (final Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public ExtendedPreparedStatement prepareStatement(final String sql, final int[] columnIndexes) throws SQLException {
        try {
            return getExtendedStatement(new StatementKey(4, sql, -1, -1, -1, -1, columnIndexes, null));
        } catch (final Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public Savepoint setSavepoint(final String name) throws SQLException {
        try {
            return nativeConnection.connection.setSavepoint(name);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public PreparedStatement prepareStatement(final String sql, final String[] columnNames) throws SQLException {
        try {
            return getExtendedStatement(new StatementKey(5, sql, -1, -1, -1, -1, null, columnNames));
        } catch (final Throwable t) {
            throw rethrow(t, sql);
        }
    }

    /**
     * Creating a LOB counts as an update, so close() will roll back if the transaction is never
     * committed; the array and struct factories below follow the same rule.
     */
    @Override
    public Clob createClob() throws SQLException {
        updateTransactionStarted = true;
        try {
            return nativeConnection.connection.createClob();
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Blob createBlob() throws SQLException {
        updateTransactionStarted = true;
        try {
            return nativeConnection.connection.createBlob();
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public NClob createNClob() throws SQLException {
        updateTransactionStarted = true;
        try {
            return nativeConnection.connection.createNClob();
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        updateTransactionStarted = true;
        try {
            return nativeConnection.connection.createSQLXML();
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public boolean isValid(final int timeout) throws SQLException {
        try {
            return nativeConnection.connection.isValid(timeout);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void setClientInfo(final String name, final String value) throws SQLClientInfoException {
        nativeConnection.connection.setClientInfo(name, value);
    }

    @Override
    public void setClientInfo(final Properties properties) throws SQLClientInfoException {
        nativeConnection.connection.setClientInfo(properties);
    }

    @Override
    public String getClientInfo(final String name) throws SQLException {
        try {
            return nativeConnection.connection.getClientInfo(name);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        try {
            return nativeConnection.connection.getClientInfo();
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Array createArrayOf(final String typeName, final Object[] elements) throws SQLException {
        updateTransactionStarted = true;
        try {
            return nativeConnection.connection.createArrayOf(typeName, elements);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Struct createStruct(final String typeName, final Object[] attributes) throws SQLException {
        updateTransactionStarted = true;
        try {
            return nativeConnection.connection.createStruct(typeName, attributes);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public <T> T unwrap(final Class<T> iface) throws SQLException {
        try {
            return nativeConnection.connection.unwrap(iface);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public boolean isWrapperFor(final Class<?> iface) throws SQLException {
        try {
            return nativeConnection.connection.isWrapperFor(iface);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public DefaultExtendedDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Lazily fetches the server time once per transaction, using Long.MIN_VALUE as the unset
     * marker; for example two calls in one transaction return the same value, and after commit
     * resets the field the next call fetches anew.
     */
    @Override
    public long getTransactionStartTime() throws SQLException {
        final long t = transactionStartTime;
        if (t != Long.MIN_VALUE) {
            return t;
        }
        final long currentTime = dataSource.getCurrentServerTime();
        transactionStartTime = currentTime;
        return currentTime;
    }

    @Override
    public void setSchema(final String currentSchema) throws SQLException {
        try {
            nativeConnection.connection.setSchema(currentSchema);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String getSchema() throws SQLException {
        try {
            return nativeConnection.connection.getSchema();
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void abort(final Executor executor) throws SQLException {
        try {
            nativeConnection.connection.abort(executor);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void setNetworkTimeout(final Executor executor, final int milliseconds) throws SQLException {
        try {
            nativeConnection.connection.setNetworkTimeout(executor, milliseconds);
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Reports the NativeConnection's query timeout, narrowed from long to int by a plain cast,
     * rather than asking the driver.
     */
    @Override
    public int getNetworkTimeout() {
        return (int) nativeConnection.queryTimeoutMillis;
    }

    @Override
    public String toString() {
        return dataSource.toString();
    }

    /**
     * Transactional statements set updateTransactionStarted and switch auto-commit off, so they
     * run inside a transaction that must be committed or is rolled back on close(). The start time
     * and running statement are stored on the NativeConnection, where afterExecute clears the
     * statement again.
     */
    void beforeExecute(final DefaultExtendedStatement runningStatement, final boolean transactional) throws SQLException {
        executionInProgress = true;
        if (transactional) {
            updateTransactionStarted = true;
        }
        if (transactional) {
            setAutoCommit(false);
        }
        nativeConnection.startRunningTime = System.currentTimeMillis();
        nativeConnection.runningStatement = runningStatement;
    }

    /**
     * For a non-embedded data source the finish time is also stored as the connection's tested
     * time; the running statement is cleared in every case.
     */
    void afterExecute() {
        executionInProgress = false;
        final long currentTimeMillis = System.currentTimeMillis();
        if (!dataSource.isEmbedded()) {
            nativeConnection.testedTime.set(currentTimeMillis);
        }
        nativeConnection.stopRunningTime = currentTimeMillis;
        nativeConnection.runningStatement = null;
    }

    public void markDead() {
        nativeConnection.dead = true;
    }

    public boolean isDead() {
        return nativeConnection.dead;
    }

    /**
     * Stores the value ThreadUtils.checkInterrupted returns so the next call passes it back in.
     */
    public void checkInterrupted() {
        lastCheckInterruptedNanoTime = ThreadUtils.checkInterrupted(lastCheckInterruptedNanoTime);
    }

    /**
     * Declared to return SQLException so callers can write throw rethrow(t) and the compiler sees
     * the branch end; it actually always throws.
     */
    protected SQLException rethrow(final Throwable t) throws SQLException {
        throw rethrow(t, null);
    }

    void markExceptionOccurred() {
        exceptionOccurred = true;
    }

    /**
     * Marks that an exception occurred, then throws whatever the data source turns t into; a
     * recoverable result also marks the native connection dead before it propagates.
     */
    SQLException rethrow(final Throwable t, final String sql) throws SQLException {
        exceptionOccurred = true;
        try {
            throw dataSource.rethrow(t, sql);
        } catch (final SQLRecoverableException ex) {
            markDead();
            throw ex;
        }
    }

    /**
     * Runs a cleanup task without letting it throw: the failure goes through rethrow, so it is
     * recorded and can mark the connection dead. An Interruption outcome restores the thread's
     * interrupt flag, a recoverable one is dropped, and anything else is logged using the task's
     * original exception.
     */
    public void onClose(final nl.ixvodex.util.function.Runnable<Exception> task) {
        try {
            task.run();
        } catch (final Exception e) {
            try {
                throw rethrow(e, null);
            } catch (final Interruption ex) {
                Thread.currentThread().interrupt();
            } catch (final SQLRecoverableException ex) {
                // ignore
            } catch (final Exception ex) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Both resources close in reverse order, result set first, whether the parser returns or
     * throws.
     */
    @Override
    public <T, E extends Throwable> T parse(final String sql, final Function<ExtendedResultSet, T, E> parser) throws SQLException, E {
        try (ExtendedPreparedStatement ps = prepareStatement(sql); ExtendedResultSet rs = ps.executeQuery()) {
            return parser.apply(rs);
        }
    }

    @Override
    public <T, E1 extends Throwable, E2 extends Throwable> T parse(final String sql, final Consumer<ExtendedPreparedStatement, E1> ps, final Function<ExtendedResultSet, T, E2> f) throws SQLException, E1, E2 {
        try (ExtendedPreparedStatement ep = prepareStatement(sql)) {
            ps.accept(ep);
            try (ExtendedResultSet rs = ep.executeQuery()) {
                return f.apply(rs);
            }
        }
    }

    /**
     * Fetch size 1 limits how many rows the driver fetches at a time. No row returns defaultValue,
     * a second row throws SQLException, and a null from the parser is also replaced by
     * defaultValue; for example a query yielding one row parsed to null returns defaultValue.
     */
    @Override
    public <T, E extends Throwable> T parseSingleRow(final String sql, final Function<ExtendedResultSet, T, E> parser, final T defaultValue) throws SQLException, E {
        try (ExtendedPreparedStatement ps = prepareStatement(sql)) {
            ps.setFetchSize(1);
            try (ExtendedResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return defaultValue;
                }
                final T result = parser.apply(rs);
                if (rs.next()) {
                    throw new SQLException(ps + " contains multiple rows");
                }
                return result == null ? defaultValue : result;
            }
        }
    }

    /**
     * Same as the other parseSingleRow, but the caller's consumer sets parameters first, before
     * the fetch size is applied and the query runs.
     */
    @Override
    public <T, E1 extends Throwable, E2 extends Throwable> T parseSingleRow(final String sql, final Consumer<ExtendedPreparedStatement, E1> statement, final Function<ExtendedResultSet, T, E2> parser, final T defaultValue) throws SQLException, E1, E2 {
        try (ExtendedPreparedStatement ps = prepareStatement(sql)) {
            statement.accept(ps);
            ps.setFetchSize(1);
            try (ExtendedResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return defaultValue;
                }
                final T result = parser.apply(rs);
                if (rs.next()) {
                    throw new SQLException(ps + " contains multiple rows");
                }
                return result == null ? defaultValue : result;
            }
        }
    }

    /**
     * Only prepares the statement and hands it to the consumer, which must execute it; the
     * statement is closed afterwards.
     */
    @Override
    public <E extends Throwable> void execute(final String sql, final Consumer<ExtendedPreparedStatement, E> ps) throws SQLException, E {
        try (ExtendedPreparedStatement ep = prepareStatement(sql)) {
            ps.accept(ep);
        }
    }

    /**
     * Runs one SQL command through a plain statement and then commits through commit(), so the
     * commit-time table reporting applies.
     */
    @Override
    public void commit(final String sqlCommand) throws SQLException {
        try (ExtendedStatement ps = createStatement()) {
            ps.executeUpdate(sqlCommand);
            commit();
        }
    }

    @Override
    public <T, E extends Throwable> T tryExecute(final String sql, final Function<ExtendedPreparedStatement, T, E> ps) throws SQLException, E {
        try (ExtendedPreparedStatement ep = prepareStatement(sql)) {
            return ps.apply(ep);
        }
    }

    @Override
    public <E extends Throwable> void executeQuery(String sql, Consumer<ExtendedPreparedStatement, E> ps, Consumer<ExtendedResultSet, E> rs) throws SQLException, E {
        try (ExtendedPreparedStatement ep = prepareStatement(sql)) {
            ps.accept(ep);
            try (ExtendedResultSet rs0 = ep.executeQuery()) {
                rs.accept(rs0);
            }
        }
    }

    @Override
    public <E extends Throwable> void executeQuery(String sql, Consumer<ExtendedResultSet, E> rs) throws SQLException, E {
        try (ExtendedPreparedStatement ps = prepareStatement(sql); ExtendedResultSet rs0 = ps.executeQuery()) {
            rs.accept(rs0);
        }
    }

    /**
     * The check predicate returning true means the row exists and nothing is inserted. Otherwise
     * the insert runs; if it violates a unique constraint the check runs again and returns if it
     * now passes, else an SQLException naming both statements is thrown. Other insert failures
     * propagate unchanged.
     */
    @Override
    public <E1 extends Throwable, E2 extends Throwable> void upsert(String check, Predicate<ExtendedPreparedStatement, E1> test, String insert, Consumer<ExtendedPreparedStatement, E2> setData) throws SQLException, E1, E2 {
        try (ExtendedPreparedStatement ps = prepareStatement(check)) {
            if (test.test(ps)) {
                return;
            }
        }
        try {
            try (ExtendedPreparedStatement ps = prepareStatement(insert)) {
                setData.accept(ps);
            }
        } catch (final SQLUniqueConstraintViolationException ignored) {
            try (ExtendedPreparedStatement ps = prepareStatement(check)) {
                if (test.test(ps)) {
                    return;
                }
            }
            throw new SQLException("upsert error\n" + check + "\n" + insert);
        }
    }

    boolean isExceptionOccurred() {
        return exceptionOccurred;
    }

    /**
     * Date formats and the calendar come from the NativeConnection, so they are shared by every
     * wrapper leased on the same native connection.
     */
    public FastDateFormat getDateFormat(String pattern) {
        return nativeConnection.getDateFormat(pattern);
    }

    public Calendar getCalendar() {
        return nativeConnection.calendar;
    }

    /**
     * Sets the stop time to now without clearing the running statement, unlike afterExecute.
     */
    public void touchStopRunningTime() {
        nativeConnection.stopRunningTime = System.currentTimeMillis();
    }
}

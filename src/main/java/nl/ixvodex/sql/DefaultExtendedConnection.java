/*
 * Wraps one pooled native JDBC connection so that statements, transactions and failures pass
 * through its data source. Statements come from getExtendedStatement, which reuses idle prepared
 * statements from the native connection's free map by StatementKey and records each one it hands
 * out. poolStatement returns a statement's native part to that map, or closes it. Written and
 * altered table names gathered through afterInsertOrUpdate and afterTableAltered drive commit's
 * touch and notify steps. Failures go through rethrow, which flags the connection and marks it
 * dead on recoverable errors; close closes leftover statements, rolls back unfinished work and
 * hands the connection back to the data source.
 */
package nl.ixvodex.sql;

import nl.ixvodex.util.sql.StatementKey;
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
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.function.Predicate;

import org.apache.log4j.Logger;
import nl.ixvodex.util.Interruption;

public class DefaultExtendedConnection implements ExtendedConnection {
    /**
     * Type handle for this class, built from its array constructor.
     */
    public static final Clasz<DefaultExtendedConnection> clasz = Clasz.get(DefaultExtendedConnection[]::new);

    private static final Logger log = Logger.getLogger(DefaultExtendedConnection.class);

    /**
     * Underlying pooled connection. isClosed and close compare it by identity with
     * NativeConnection.CLOSED to decide whether this wrapper is closed.
     */
    protected NativeConnection nativeConnection;
    /**
     * Names of tables written in the current transaction, in first-write order and without
     * duplicates. It stays null while nothing was written, which lets commit return early; commit
     * and rollback set it back to null.
     */
    protected Set<String> modifiedTables = null;
    /**
     * Names of tables altered in the current transaction, null when none. commit hands each one to
     * dataSource.afterTableAltered after the native commit; rollback discards them.
     */
    private Set<String> alteredTables = null;
    /**
     * Set by beforeExecute and cleared by afterExecute, commit and rollback.
     */
    private boolean executionInProgress = false;
    /**
     * Long.MIN_VALUE until the first commit that touches a table, which stores the transaction
     * start time there; this class does not reset it afterwards.
     */
    long tableTouchedTransactionTime = Long.MIN_VALUE;
    /**
     * Statements handed out and not yet returned through poolStatement. Every access except the
     * fast empty check in logErrorsForUnclosedStatements synchronizes on the list itself.
     */
    protected final List<DefaultExtendedStatement> issuedStatements = new LinkedList<>();
    private final DefaultExtendedDataSource dataSource;
    /**
     * Passed to ThreadUtils.checkInterrupted on each check and replaced by the value it returns.
     */
    private long lastCheckInterruptedNanoTime = Long.MIN_VALUE;
    /**
     * System.nanoTime at creation, so it is only meaningful as the start of a measured duration,
     * not as a clock time.
     */
    final long issuedTime;
    /**
     * Creation stack, captured only when the data source asks for unclosed-connection stack
     * traces; otherwise null, which saves the cost of the capture.
     */
    final StackTraceElement[] stackTrace;
    /**
     * Cached server time of the current transaction, or Long.MIN_VALUE when not read yet; see
     * getTransactionStartTime.
     */
    private long transactionStartTime = Long.MIN_VALUE;
    /**
     * True once an update has run or a LOB, XML, array or struct was created. close rolls back
     * while it is set, and beforeExecute does not roll back an idle transaction that has it.
     */
    private boolean updateTransactionStarted = false;
    /**
     * Set only by makeWritableDespiteMarkedReadOnly and never cleared in this class.
     */
    private boolean markedWritableDespiteMarkedReadOnly = false;
    /**
     * Open result set count. beforeExecute only rolls back an idle read transaction when this is
     * zero, so a result set still being read keeps its transaction.
     */
    int openResultSetCount = 0;

    /**
     * Takes a statement back from use. Plain statements, which have no prepared SQL, are closed
     * because they cannot be found again by SQL. Prepared ones go into the free map under their
     * key. A native statement already stored under that key is displaced and closed, so at most
     * one idle statement per key stays open.
     */
    protected void poolStatement(DefaultExtendedStatement extStatement) {
        synchronized (issuedStatements) {
            issuedStatements.remove(extStatement);
        }
        if (extStatement.n.preparedSql == null) {
            extStatement.n.close();
            return;
        }
        DefaultExtendedStatement.NativeStatement enclosedStatement;
        // The free map belongs to the native connection, so it is locked on its own monitor rather
        // than this wrapper's.
        synchronized (nativeConnection.freePreparedStatements) {
            enclosedStatement = nativeConnection.freePreparedStatements.put(extStatement.n.key, extStatement.n);
        }
        // The displaced statement is closed after the lock is released, so the lock is not held
        // during a driver call.
        if (enclosedStatement != null) {
            enclosedStatement.close();
        }
    }

    /**
     * dataSource must not be null; nativeConnection is stored without a check.
     */
    protected DefaultExtendedConnection(DefaultExtendedDataSource dataSource, NativeConnection nativeConnection) {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        this.nativeConnection = nativeConnection;
        stackTrace = dataSource.logUnclosedConnectionStackTrace ? Thread.currentThread().getStackTrace() : null;
        issuedTime = System.nanoTime();
    }

    public void makeWritableDespiteMarkedReadOnly() {
        markedWritableDespiteMarkedReadOnly = true;
    }

    boolean isMarkedWritableDespiteMarkedReadOnly() {
        return markedWritableDespiteMarkedReadOnly;
    }

    /**
     * Builds the wrapper for a key. A key without SQL, as createStatement makes, always gets a new
     * native statement. A key with SQL first removes a matching idle native statement from the
     * free map, so no two wrappers share it, and only creates one on a miss. Every wrapper
     * returned is recorded in issuedStatements.
     */
    private DefaultExtendedStatement getExtendedStatement(StatementKey key) throws SQLException {
        // Checked first so that a closed wrapper neither takes statements from the free map nor
        // creates new ones.
        if (isClosed()) throw new SQLException("connection is closed");
        DefaultExtendedStatement extStatement;
        if (key.sql == null)
            extStatement = createExtendedStatement(createNativeStatement(key));
        else {
            DefaultExtendedStatement.NativeStatement enclosedStatement;
            synchronized (nativeConnection.freePreparedStatements) {
                enclosedStatement = nativeConnection.freePreparedStatements.remove(key);
            }
            if (enclosedStatement == null) enclosedStatement = createNativeStatement(key);
            extStatement = createExtendedStatement(enclosedStatement);

        }
        // Runs only with assertions enabled. It checks that a reused native statement belongs to
        // this wrapper's JDBC connection.
        assert nativeConnection.connection == extStatement.n.nativeStatement.getConnection();
        synchronized (issuedStatements) {
            issuedStatements.add(extStatement);
        }
        assert !extStatement.isClosed();
        return extStatement;
    }

    /**
     * Factory hook that a subclass can override to supply its own native statement type.
     */
    protected DefaultExtendedStatement.NativeStatement createNativeStatement(StatementKey key) throws SQLException {
        return new DefaultExtendedStatement.NativeStatement(this, key);
    }

    /**
     * The set is created on first write, so a transaction with no writes leaves it null and commit
     * skips its whole write path. Example: writes to A, B and then A again give the set [A, B].
     */
    void afterInsertOrUpdate(String tableName) {
        if (modifiedTables == null) modifiedTables = new LinkedHashSet<>();
        modifiedTables.add(tableName);
    }

    /**
     * Same lazy set as afterInsertOrUpdate, for tables whose structure changed.
     */
    void afterTableAltered(String tableName) {
        if (alteredTables == null) alteredTables = new LinkedHashSet<>();
        alteredTables.add(tableName);
    }

    /**
     * Factory hook that a subclass can override to supply its own statement wrapper.
     */
    protected DefaultExtendedStatement createExtendedStatement(DefaultExtendedStatement.NativeStatement nativeStatement) throws SQLException {
        return new DefaultExtendedStatement(this, nativeStatement);
    }

    @Override
    public Connection getNativeConnection() {
        // Returns the raw JDBC connection. Work done on it bypasses statement tracking, table
        // tracking and error mapping.
        return nativeConnection.connection;
    }

    @Override
    public int getHoldability() throws SQLException {
        // Delegates without rethrow, so a failure here neither sets exceptionOccurred nor marks
        // the connection dead.
        return nativeConnection.connection.getHoldability();
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        try {
            return nativeConnection.connection.getTransactionIsolation();
        } catch (Throwable t) {
            // rethrow never returns normally. The throw keyword here only lets the method end
            // without a return value.
            throw rethrow(t);
        }
    }

    @Override
    public void clearWarnings() throws SQLException {
        try {
            nativeConnection.connection.clearWarnings();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void close() {
        // Repeated calls return here, so the steps below run once per connection.
        if (nativeConnection == NativeConnection.CLOSED) return;
        try {
            // Each statement still issued is logged as an error before it is closed.
            logErrorsForUnclosedStatements();
            synchronized (issuedStatements) {
                issuedStatements.forEach(DefaultExtendedStatement::close);
                // The list is emptied once every issued statement has been closed.
                issuedStatements.clear();
            }
            // Unfinished writes and any earlier failure both lead to a rollback. Its errors are
            // swallowed so that they are not logged as close failures; the finally block returns
            // the connection in every case.
            if (updateTransactionStarted || exceptionOccurred) try {
                rollback();
            } catch (SQLException e) {
                // ignore
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            dataSource.closeConnection(this);
        }
    }

    /**
     * Logs one error per statement still issued, adding that statement's creation stack when it
     * has one.
     */
    private void logErrorsForUnclosedStatements() {
        // Unsynchronized fast path for the usual case of no leftover statements.
        if (issuedStatements.isEmpty()) return;
        synchronized (issuedStatements) {
            for (DefaultExtendedStatement extendedStatement : issuedStatements) {
                // Example: a stack of frames f1 and f2 yields "\nat f1\n  at f2"; without a stack
                // the suffix is empty.
                String stackTrace = extendedStatement.getStackTrace() == null ? "" : "\nat " + TextUtils.join(extendedStatement.getStackTrace(), "\n  at ");
                log.error("JDBC Statement is not closed " + extendedStatement + ' ' + stackTrace);
            }
        }
    }

    /**
     * When nothing was written or altered, commit only resets the cached start time and returns
     * without a native commit. Otherwise it fires before-commit and touches each written table's
     * modification time. It then commits natively when autocommit is off and calls afterCommit for
     * each table with its touch time, afterTableAltered for each altered table, and finally
     * afterCommit(this).
     */
    @Override
    public void commit() throws SQLException {
        checkInterrupted();
        transactionStartTime = Long.MIN_VALUE;
        if (modifiedTables == null && alteredTables == null) return;
        // A closed wrapper skips this check. A dead one throws before any listener is fired.
        if (nativeConnection != NativeConnection.CLOSED)
            if (nativeConnection.dead)
                throw new SQLRecoverableException();
        dataSource.fireBeforeCommit(nativeConnection.thread);
        try {
            String[] tableNamesWritesTouchedFor = Clasz.strings.newArrayFrom(modifiedTables);
            long[] touchTimes = Clasz.longs.newArray(tableNamesWritesTouchedFor.length);
            // A local copy is needed because the field is cleared below, before the altered tables
            // are reported after the commit.
            Set<String> alteredTables = this.alteredTables;
            // Tracking state is cleared before the touch and commit steps. If one of them fails,
            // the table names are already gone and are not carried into the next transaction.
            modifiedTables = null;
            this.alteredTables = null;
            nativeConnection.commitOccurredLocallyOnOtherConnection = false;
            executionInProgress = false;
            for (int i = 0; i < tableNamesWritesTouchedFor.length; i++) {
                // touchTimes[i] pairs with tableNamesWritesTouchedFor[i] so that afterCommit later
                // receives each table's own time.
                touchTimes[i] = dataSource.touchTableModificationTime(this, tableNamesWritesTouchedFor[i]);
                // transactionStartTime was reset at the top of commit, so this reads a fresh
                // server time through getTransactionStartTime.
                if (tableTouchedTransactionTime == Long.MIN_VALUE) tableTouchedTransactionTime = getTransactionStartTime();
            }
            if (!getAutoCommit()) {
                nativeConnection.connection.commit();
                // YEAR3000 marks the native connection as having no open transaction. The next
                // beforeExecute replaces it with the current time.
                nativeConnection.transactionStartTime = DateUtils.YEAR3000;
            }
            // Cleared only after the native commit succeeded. A failing commit leaves the flag
            // set, so close will still roll back.
            updateTransactionStarted = false;
            for (int i = 0; i < tableNamesWritesTouchedFor.length; i++)
                dataSource.afterCommit(tableNamesWritesTouchedFor[i], touchTimes[i]);
            if (alteredTables != null) alteredTables.forEach(dataSource::afterTableAltered);
            dataSource.afterCommit(this);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void rollback() throws SQLException {
        modifiedTables = null;
        alteredTables = null;
        nativeConnection.commitOccurredLocallyOnOtherConnection = false;
        executionInProgress = false;
        updateTransactionStarted = false;
        transactionStartTime = Long.MIN_VALUE;
        if (nativeConnection != NativeConnection.CLOSED)
            if (nativeConnection.dead)
                throw new SQLRecoverableException();
        try {
            if (!getAutoCommit()) {
                nativeConnection.connection.rollback();
                nativeConnection.transactionStartTime = DateUtils.YEAR3000;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        try {
            return nativeConnection.connection.getAutoCommit();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public boolean isClosed() {
        // An identity test against the shared closed marker; no driver call is made.
        return nativeConnection == NativeConnection.CLOSED;
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        try {
            return nativeConnection.connection.isReadOnly();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void setHoldability(int holdability) {
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        try {
            nativeConnection.connection.setTransactionIsolation(level);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            nativeConnection.connection.setAutoCommit(autoCommit);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            nativeConnection.connection.setReadOnly(readOnly);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String getCatalog() throws SQLException {
        try {
            return nativeConnection.connection.getCatalog();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        try {
            nativeConnection.connection.setCatalog(catalog);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        checkInterrupted();
        try {
            return nativeConnection.connection.getMetaData();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        try {
            return nativeConnection.connection.getWarnings();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        try {
            return nativeConnection.connection.setSavepoint();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            nativeConnection.connection.releaseSavepoint(savepoint);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            nativeConnection.connection.rollback(savepoint);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public ExtendedStatement createStatement() throws SQLException {
        try {
            // The first argument tells the key which overload made it. -1 and null fill the
            // parameters that overload lacks.
            return getExtendedStatement(new StatementKey(0, null, -1, -1, -1, -1, null, null));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public ExtendedStatement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // Updatable result sets are refused before any statement is created. The exception
        // bypasses rethrow, so it does not set exceptionOccurred.
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) throw new UnsupportedOperationException("ResultSet.CONCUR_UPDATABLE");
        try {
            return getExtendedStatement(new StatementKey(1, null, resultSetType, resultSetConcurrency, -1, -1, null, null));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public BlobInputStream getBlobInputStream(long blobId, nl.ixvodex.util.function.Runnable<SQLException> afterClose) throws SQLException {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Streams the blob the query selects on this connection. The statement is closed, and then
     * onClose runs, when the stream is closed; on failure the statement is closed at once.
     */
    public <E extends Throwable> BlobInputStream getBlobInputStream(String sql, nl.ixvodex.util.function.Consumer<ExtendedPreparedStatement, E> parameterSetter, nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException, E {
        // The statement comes through the normal pooled path.
        final ExtendedPreparedStatement preparedStatement = prepareStatement(sql);
        boolean success = false;
        try {
            parameterSetter.accept(preparedStatement);
            BlobInputStream res = preparedStatement.getBlobInputStream(() -> {
                preparedStatement.close();
                onClose.run();
            });
            success = true;
            return res;
        } finally {
            // On success the stream's close action owns the statement. Only a failure in
            // parameterSetter or in opening the stream closes it here, and the original exception
            // still propagates.
            if (!success) preparedStatement.close();
        }
    }

    @Override
    public ExtendedStatement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) throw new UnsupportedOperationException("ResultSet.CONCUR_UPDATABLE");
        try {
            return getExtendedStatement(new StatementKey(2, null, resultSetType, resultSetConcurrency, resultSetHoldability, -1, null, null));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        // Type map calls go straight to the driver without rethrow, so their failures are not
        // mapped.
        return nativeConnection.connection.getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> typeMap) throws SQLException {
        nativeConnection.connection.setTypeMap(typeMap);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        try {
            // The SQL passes through the data source's preprocessor, then its native translation,
            // and then the driver. rethrow receives whichever text was reached: if toNativeSql
            // fails, the preprocessed text is reported.
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            return nativeConnection.connection.nativeSQL(sql);
        } catch (Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            sql = dataSource.getSqlPreprocessor().apply(this, sql);
            sql = dataSource.toNativeSql(sql);
            // Returns the driver's own CallableStatement. It is not recorded in issuedStatements
            // or pooled, so close does not close it.
            return nativeConnection.connection.prepareCall(sql);
        } catch (Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public CallableStatement prepareCall(String callText, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            callText = dataSource.getSqlPreprocessor().apply(this, callText);
            callText = dataSource.toNativeSql(callText);
            return nativeConnection.connection.prepareCall(callText, resultSetType, resultSetConcurrency);
        } catch (Throwable t) {
            throw rethrow(t, callText);
        }
    }

    @Override
    public CallableStatement prepareCall(String callText, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            callText = dataSource.getSqlPreprocessor().apply(this, callText);
            callText = dataSource.toNativeSql(callText);
            return nativeConnection.connection.prepareCall(callText, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (Throwable t) {
            throw rethrow(t, callText);
        }
    }

    @Override
    public DefaultExtendedStatement prepareStatement(String sql) throws SQLException {
        try {
            // Returns the concrete wrapper type. Repeated calls with the same SQL can reuse an
            // idle native statement from the free map.
            return getExtendedStatement(new StatementKey(0, sql, -1, -1, -1, -1, null, null));
        } catch (Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return getExtendedStatement(new StatementKey(1, sql, -1, -1, -1, autoGeneratedKeys, null, null));
        } catch (Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public ExtendedPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) throw new UnsupportedOperationException("ResultSet.CONCUR_UPDATABLE");
        try {
            return getExtendedStatement(new StatementKey(2, sql, resultSetType, resultSetConcurrency, -1, -1, null, null));
        } catch (Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public ExtendedPreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) throw new UnsupportedOperationException("ResultSet.CONCUR_UPDATABLE");
        try {
            return getExtendedStatement(new StatementKey(3, sql, resultSetType, resultSetConcurrency, resultSetHoldability, -1, null, null));
        } catch (Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public ExtendedPreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        try {
            // The column index array becomes part of the key.
            return getExtendedStatement(new StatementKey(4, sql, -1, -1, -1, -1, columnIndexes, null));
        } catch (Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        try {
            return nativeConnection.connection.setSavepoint(name);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        try {
            // The column name array becomes part of the key.
            return getExtendedStatement(new StatementKey(5, sql, -1, -1, -1, -1, null, columnNames));
        } catch (Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public Clob createClob() throws SQLException {
        // The flag is set before the driver call, so even a failed creation makes close roll back.
        // The same holds for the other create methods.
        updateTransactionStarted = true;
        try {
            return nativeConnection.connection.createClob();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Blob createBlob() throws SQLException {
        updateTransactionStarted = true;
        try {
            return nativeConnection.connection.createBlob();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public NClob createNClob() throws SQLException {
        updateTransactionStarted = true;
        try {
            return nativeConnection.connection.createNClob();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        updateTransactionStarted = true;
        try {
            return nativeConnection.connection.createSQLXML();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        try {
            return nativeConnection.connection.isValid(timeout);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // Client info setters call the driver directly. SQLClientInfoException reaches the caller
        // unmapped.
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
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        try {
            return nativeConnection.connection.getClientInfo();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        updateTransactionStarted = true;
        try {
            return nativeConnection.connection.createArrayOf(typeName, elements);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        updateTransactionStarted = true;
        try {
            return nativeConnection.connection.createStruct(typeName, attributes);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        try {
            return nativeConnection.connection.unwrap(iface);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        try {
            return nativeConnection.connection.isWrapperFor(iface);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public DefaultExtendedDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Long.MIN_VALUE means not fetched yet. The server time is read at most once per transaction
     * and is reset by commit() and rollback().
     */
    @Override
    public long getTransactionStartTime() throws SQLException {
        final long tt = transactionStartTime;
        if (tt != Long.MIN_VALUE) return tt;
        long serverTime = dataSource.getCurrentServerTime();
        transactionStartTime = serverTime;
        return serverTime;
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        try {
            nativeConnection.connection.setSchema(schema);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String getSchema() throws SQLException {
        try {
            return nativeConnection.connection.getSchema();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        try {
            nativeConnection.connection.abort(executor);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        try {
            nativeConnection.connection.setNetworkTimeout(executor, milliseconds);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public int getNetworkTimeout() {
        // Reports the native connection's query timeout cast to int instead of asking the driver.
        // Values beyond the int range wrap.
        return (int) nativeConnection.queryTimeoutMillis;
    }

    @Override
    public String toString() {
        // The data source's text, which also appears in parseSingleRow's multiple-row error.
        return dataSource.toString();
    }

    /**
     * Stamps the native transaction start on the first execution after a commit or rollback. If a
     * transaction without writes or open result sets started more than 1000 ms earlier, it is
     * rolled back first. Example: a read started at t, followed by another read at t+1500 ms,
     * triggers that rollback. The running statement and its start time are recorded last.
     */
    void beforeExecute(DefaultExtendedStatement issuedStatement, boolean executeUpdate) throws SQLException {
        executionInProgress = true;
        if (executeUpdate) updateTransactionStarted = true;
        if (nativeConnection.transactionStartTime == DateUtils.YEAR3000)
            nativeConnection.transactionStartTime = System.currentTimeMillis();
        else if (!updateTransactionStarted && openResultSetCount == 0 && System.currentTimeMillis() - nativeConnection.transactionStartTime > 1000)
            rollback();
        // Wall-clock start of this execution, together with runningStatement below.
        nativeConnection.startRunningTime = System.currentTimeMillis();
        nativeConnection.runningStatement = issuedStatement;
    }

    /**
     * Clears the running markers and records the stop time. The tested time is updated only for
     * non-embedded data sources. The data source is told the query finished on the native
     * connection's thread.
     */
    void afterExecute() {
        executionInProgress = false;
        final long now = System.currentTimeMillis();
        if (!dataSource.isEmbedded()) nativeConnection.testedTime.set(now);
        nativeConnection.stopRunningTime = now;
        nativeConnection.runningStatement = null;
        dataSource.fireQueryFinished(nativeConnection.thread);
    }

    /**
     * The flag lives on the native connection, not on this wrapper. Afterwards commit and rollback
     * throw SQLRecoverableException.
     */
    public void markDead() {
        nativeConnection.dead = true;
    }

    public boolean isDead() {
        return nativeConnection.dead;
    }

    public void checkInterrupted() {
        lastCheckInterruptedNanoTime = ThreadUtils.checkInterrupted(lastCheckInterruptedNanoTime);
    }

    /**
     * Maps a failure without SQL text for the message.
     */
    protected SQLException rethrow(Throwable t) throws SQLException {
        throw rethrow(t, null);
    }

    /**
     * Maps read failures of a blob stream of this connection as DefaultExtendedResultSet does:
     * interruption and recoverable failures are thrown, anything else returns for the caller.
     */
    public void inputStreamExceptionConsumer(Throwable e) throws java.io.IOException {
        if (!(e instanceof Exception)) return;
        Exception exception = (Exception) e;
        // Interruption is tested first, so an exception that counts both as an interruption and as
        // recoverable becomes an Interruption.
        if (dataSource.isInterruptedException(exception))
            throw new Interruption();
        if (dataSource.isRecoverableException(exception))
            throw new nl.ixvodex.util.io.IORecoverableException(e.getMessage(), e);
    }

    /**
     * Set by every rethrow and by markExceptionOccurred and never cleared here. Once set, close
     * rolls back.
     */
    private boolean exceptionOccurred = false;

    void markExceptionOccurred() {
        exceptionOccurred = true;
    }

    /**
     * Every mapped failure sets exceptionOccurred. When the data source maps the failure to
     * SQLRecoverableException, the connection is also marked dead before that exception
     * propagates. Any other exception passes through unchanged.
     */
    SQLException rethrow(Throwable t, String callText) throws SQLException {
        exceptionOccurred = true;
        try {
            throw dataSource.rethrow(t, callText);
        } catch (SQLRecoverableException e) {
            markDead();
            throw e;
        }
    }

    @Override
    public <T, E extends Throwable> T parse(String sql, Function<ExtendedResultSet, T, E> rowMapper) throws SQLException, E {
        // Both resources are closed in reverse order even when rowMapper throws; rowMapper does
        // its own row iteration.
        try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
            try (ExtendedResultSet rs = statement.executeQuery()) {
                return rowMapper.apply(rs);
            }
        }
    }

    @Override
    public <T, E1 extends Throwable, E2 extends Throwable>
    T parse(String sql, Consumer<ExtendedPreparedStatement, E1> consumer, Function<ExtendedResultSet, T, E2> rowMapper) throws SQLException, E1, E2 {
        try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
            // Parameters are bound before executeQuery runs.
            consumer.accept(statement);
            try (ExtendedResultSet rs = statement.executeQuery()) {
                return rowMapper.apply(rs);
            }
        }
    }

    @Override
    public <T, E extends Throwable> T parseSingleRow(String sql, Function<ExtendedResultSet, T, E> rowMapper, T defaultValue) throws SQLException, E {
        try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
            // Fetch size 1 asks the driver for one row at a time. The second next() only checks
            // for an extra row. Examples: zero rows give defaultValue; one row mapped to null
            // gives defaultValue; two rows throw an SQLException.
            statement.setFetchSize(1);
            try (ExtendedResultSet rs = statement.executeQuery()) {
                if (!rs.next()) return defaultValue;
                T result = rowMapper.apply(rs);
                if (rs.next()) throw new SQLException(this + " contains multiple rows");
                return result != null ? result : defaultValue;
            }
        }
    }

    @Override
    public <T, E1 extends Throwable, E2 extends Throwable>
    T parseSingleRow(String sql, Consumer<ExtendedPreparedStatement, E1> consumer, Function<ExtendedResultSet, T, E2> rowMapper, T defaultValue) throws SQLException, E1, E2 {
        try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
            consumer.accept(statement);
            // Set after the consumer runs, so this fetch size replaces any the consumer chose.
            statement.setFetchSize(1);
            try (ExtendedResultSet rs = statement.executeQuery()) {
                if (!rs.next()) return defaultValue;
                T result = rowMapper.apply(rs);
                if (rs.next()) throw new SQLException(this + " contains multiple rows");
                return result != null ? result : defaultValue;
            }
        }
    }

    @Override
    public <E extends Throwable>
    void execute(String sql, Consumer<ExtendedPreparedStatement, E> parameterSetter) throws SQLException, E {
        // The statement is only passed to parameterSetter and then closed. Nothing runs unless
        // parameterSetter executes it.
        try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
            parameterSetter.accept(statement);
        }
    }

    @Override
    public void commit(String sql) throws SQLException {
        // Uses a plain statement, so it is closed rather than kept in the free map. If
        // executeUpdate throws, commit is not reached.
        try (ExtendedStatement statement = createStatement()) {
            statement.executeUpdate(sql);
            commit();
        }
    }

    @Override
    public <T, E extends Throwable>
    T tryExecute(String sql, Function<ExtendedPreparedStatement, T, E> function) throws SQLException, E {
        // The statement is closed before the value is returned, so function should not return
        // anything that needs the statement open.
        try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
            return function.apply(statement);
        }
    }

    @Override
    public <E extends Throwable>
    void executeQuery(String sql, Consumer<ExtendedPreparedStatement, E> parameterSetter, Consumer<ExtendedResultSet, E> resultConsumer) throws SQLException, E {
        try (ExtendedPreparedStatement statement = prepareStatement(sql)) {
            parameterSetter.accept(statement);
            try (ExtendedResultSet rs = statement.executeQuery()) {
                resultConsumer.accept(rs);
            }
        }
    }

    @Override
    public <E extends Throwable>
    void executeQuery(String sql, Consumer<ExtendedResultSet, E> resultConsumer) throws SQLException, E {
        // Both resources sit in one try header, so the result set closes before the statement.
        try (ExtendedPreparedStatement statement = prepareStatement(sql);
             ExtendedResultSet rs = statement.executeQuery()) {
            resultConsumer.accept(rs);
        }
    }

    /**
     * The check predicate returns true when no insert is needed. If it returns false, the upsert
     * runs. A unique-constraint violation makes the check run again, and a second false throws an
     * SQLException naming both SQL texts. Other exceptions propagate unchanged.
     */
    @Override
    public <E1 extends Throwable, E2 extends Throwable>
    void upsert(String checkIfInsertRequired, Predicate<ExtendedPreparedStatement, E1> checkIfInsertRequiredParameterSetter,
                String upsertClause, Consumer<ExtendedPreparedStatement, E2> upsertParameterSetter) throws SQLException, E1, E2 {
        try (ExtendedPreparedStatement statement = prepareStatement(checkIfInsertRequired)) {
            // The return still closes the check statement before leaving.
            if (checkIfInsertRequiredParameterSetter.test(statement)) return;
        }
        try (ExtendedPreparedStatement statement = prepareStatement(upsertClause)) {
            upsertParameterSetter.accept(statement);
        } catch (SQLUniqueConstraintViolationException e) {
            // another connection inserted the row concurrently; the check must now succeed
            try (ExtendedPreparedStatement statement = prepareStatement(checkIfInsertRequired)) {
                if (!checkIfInsertRequiredParameterSetter.test(statement))
                    throw new SQLException("upsert error\n" + checkIfInsertRequired + '\n' + upsertClause);
            }
        }
    }

    boolean isExceptionOccurred() {
        return exceptionOccurred;
    }

    public FastDateFormat getDateFormat(String formatStr) {
        return nativeConnection.getDateFormat(formatStr);
    }

    public Calendar getCalendar() {
        // Returns the native connection's own Calendar field, not a copy.
        return nativeConnection.calendar;
    }

    public void touchStopRunningTime() {
        // Sets the stop time to now without clearing runningStatement.
        nativeConnection.stopRunningTime = System.currentTimeMillis();
    }

    /**
     * (for HyperExtendedConnection's blob streams): runs a close
     * action; an interruption interrupts the thread again, a lost connection needs nothing more
     * (it is marked dead already), any other failure is logged.
     */
    public void onClose(final nl.ixvodex.util.function.Runnable<Exception> task) {
        try {
            task.run();
        } catch (final Exception e) {
            try {
                // Mapping through rethrow sets exceptionOccurred, so a failed close action also
                // makes close roll back.
                throw rethrow(e, null);
            } catch (final Interruption ex) {
                Thread.currentThread().interrupt();
            } catch (final SQLRecoverableException ex) {
                // ignore
            } catch (final Exception ex) {
                // The original exception is logged, not the mapped one.
                log.error(e.getMessage(), e);
            }
        }
    }
}

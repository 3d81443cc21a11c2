/*
 * Wraps one JDBC statement, prepared or unprepared, and adds sql rewriting, a read-only guard,
 * shadow copies of bound parameters for logging, batch size tracking, timing of writes and
 * table-change notices to the owning connection. Prepared sql is rewritten once when the inner
 * NativeStatement is built; unprepared sql is rewritten on every call through preprocessSql. State
 * that outlives one use (the driver statement, parameter shadows, cached metadata, batch counters,
 * timer) lives in NativeStatement, while the outer object keeps per-use state such as the closed
 * flag, the open result set and the requested fetch size and max rows. Each execution calls the
 * connection's beforeExecute hook first; reads also call afterExecute in a finally block. A result
 * set from a previous call should be closed before the next call, and close() reports a summary
 * and hands the object to the connection's poolStatement.
 */
package nl.ixvodex.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.IntPredicate;
import nl.ixvodex.util.function.Runnable;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static nl.ixvodex.sql.SqlUtils.isBinaryColumn;
import static nl.ixvodex.sql.SqlUtils.isIntegerColumn;
import static nl.ixvodex.sql.SqlUtils.isNumericColumn;
import static nl.ixvodex.sql.SqlUtils.isTextColumn;
import static nl.ixvodex.sql.SqlUtils.isTimestampColumn;
import static nl.ixvodex.util.ObjectUtils.ignoreCloseable;
import static nl.ixvodex.util.ObjectUtils.unsafe;

/**
 * Two layers: this object is the handle a caller uses and closes, while n carries the driver
 * statement and everything worth keeping for reuse. The constructor resets only n's timing and
 * write counters, so parameters, batch counters, cached metadata and the fetch size and max rows
 * last sent to the driver carry over from any earlier handle that used the same n.
 */
public class DefaultExtendedStatement
implements ExtendedPreparedStatement, ExtendedStatement {

    private final static Logger log = LogManager.getLogger();

    /**
     * Used for the data source lookup, the before and after execute hooks, exception conversion,
     * table-change notices and, in close(), pooling of this statement.
     */
    protected final DefaultExtendedConnection connection;
    /**
     * Shared inner state; every setter and execute method reads and writes its arrays and counters
     * instead of fields of this class.
     */
    public final NativeStatement n;

    /**
     * Set only by close(). Afterwards getNativeUnpreparedStatement returns
     * ClosedStatement.INSTANCE, getNativePreparedStatement throws SQLException and checkClosed
     * throws IllegalStateException.
     */
    private boolean closed = false;

    /**
     * The wrapper last returned by getExtendedResultSet that has not yet reported its close
     * through onResultSetClosed; at most one is tracked, and checkClosed and close() close it with
     * an error log when it is still open.
     */
    private DefaultExtendedResultSet currentResultSet = null;
    /**
     * Volatile so that a value written by markInterrupted is visible to the thread that later runs
     * rethrow; once true, every rethrow raises Interruption instead of an SQLException.
     */
    private volatile boolean interrupted = false;

    /**
     * Values requested by the caller; they reach the driver only in updateFetchSize and
     * updateMaxRows, which compare them with the copies kept in n.
     */
    private int fetchSize = 0;
    private int maxRows = 0;
    private StackTraceElement[] stackTrace = null;

    /**
     * Holds the driver statement together with the sql forms, parameter shadows, batch counters
     * and timing that are kept when the outer wrapper is pooled. The constructor picks the
     * unprepared path when key.sql is null and the prepared path otherwise.
     */
    public static final class NativeStatement {

        public final static Clasz<NativeStatement> clasz = Clasz.get(NativeStatement.class);

        public final Statement nativeStatement; // either PreparedStatement or (unprepared) Statement

        /**
         * Receives the recorded length of every parameter set through setParameter; the primitive
         * setters write the shadows directly and do not report to it.
         */
        private final SpeedMonitor writeMonitor;
        /**
         * Null for an unprepared statement; otherwise the same object as nativeStatement, kept
         * with its PreparedStatement type so callers need no cast.
         */
        private final PreparedStatement nativePreparedStatement;

        private final String preparedNativeSql; // the sql that was used to construct the PreparedStatement
        final String preparedSql;  // the extended Sql that was passed by the user,
        // but with optional named inserter changed to normal '?' without names
        // and with the insert part added

        private final String tableName; // the table name of the sql statement
        private final Names parameterNames; // parameterNames[2] and parameterLengths[2] and parameterObjects[2] refer to Sql ? with index 3 etc.
        /**
         * Filled as a side output while optional columns are removed from the sql; passed into
         * every Recycled built for result sets of this statement and empty for unprepared
         * statements.
         */
        private final String[] removedSelectColumns;

        /**
         * Chooses the driver constructor overload through constructorType, and through key.sql
         * being null or not decides whether getNativeStatement treats this as prepared.
         */
        public final StatementKey key;

        /**
         * Cached metadata for result sets of a prepared statement, built once by getMetaData or by
         * the first getExtendedResultSet and reused for every later result set of the same sql.
         */
        private DefaultExtendedResultSet.Recycled recycled = null;
        
        /**
         * Parallel shadow arrays indexed by parameterIndex - 1 and sized by the number of '?' in
         * the native sql; all are null for an unprepared statement. Integer and timestamp values
         * go to parameterLongs, floating values to parameterDoubles and everything else to
         * parameterObjects, while a length of 0 marks the parameter as NULL for
         * getParameterAsString.
         */
        public final Object[] parameterObjects;
        public final long[] parameterLongs;
        private final double[] parameterDoubles;
        public final long[] parameterLengths;
        public final int[] parameterTypes;

        /**
         * Closed and cleared at the start of every beforeExecute and beforeExecuteQuery, so an
         * assigned result set is released no later than the next execution.
         */
        ResultSet pendingToCloseResultSet = null;

        /**
         * Set through setCleanupBeforePoolingRunnable so that it stays with the pooled state
         * rather than with a single wrapper.
         */
        Runnable<Error> cleanupBeforePoolingRunnable = null;

        /**
         * The fetch size and max rows last sent to the driver statement. Both start at 0 like the
         * wrapper's fields, so no driver call is made until a caller asks for a different value.
         */
        private int fetchSize = 0;
        private int maxRows = 0;

        /**
         * Grow in addBatch and are reset by clearBatch and by a successful executeBatch;
         * executeBatchWhenBufferFull compares them against 100 rows and 1 MiB.
         */
        private long batchMemorySize = 0L;
        private int batchRowCount = 0;
        /**
         * Restarted by reset, beforeExecute and beforeExecuteQuery, and read in
         * afterInsertOrUpdate, so each write adds the time since its own before-hook to the total.
         */
        ElapsedTime executionElapsedTime = ElapsedTime.start();

        /**
         * Feed the summary logged by close(); reset to 0 whenever a new wrapper takes over this
         * state.
         */
        private int insertAndUpdateCount = 0;
        private int affectedRowCount = 0;

        /**
         * Running sum of write durations in nanoseconds, turned into rounded milliseconds by
         * close().
         */
        private long totalExecuteInsertAndUpdateNano = 0L;

        /**
         * On the prepared path the user sql is run through the data source preprocessor, optional
         * columns that do not exist are removed, a missing insert values part is added, parameter
         * names and the table name are derived, and the result is turned into native sql before
         * the driver prepares it. An SQLRecoverableException passes through unchanged, any other
         * SQLException is replaced by one whose message adds the sql on a new line, and any other
         * Throwable is wrapped the same way with the original as cause.
         */
        protected NativeStatement(DefaultExtendedConnection connection, StatementKey key) throws SQLException {
            this.key = key;
            this.writeMonitor = connection.getDataSource().getWriteMonitor();
            // Unprepared path: no sql is known yet, so the parameter arrays stay null and every
            // sql string is handled later by preprocessSql.
            if (key.sql == null) {
                preparedSql = null;
                this.preparedNativeSql = null;
                this.parameterNames = null;
                this.removedSelectColumns = Clasz.strings.emptyArray();
                this.nativeStatement = createNativeUnpreparedStatement(connection.nativeConnection.connection, key);
                tableName = null;
                nativePreparedStatement = null;
                parameterObjects = null;
                parameterLongs = null;
                parameterDoubles = null;
                parameterLengths = null;
                parameterTypes = null;
            } else {
                String sql = key.sql;
                try {
                    // Collect the names and removed columns reported by
                    // removeNonExistingOptionalColumns while it rewrites the sql.
                    ArrayBuilder namesBuilder = Clasz.strings.newArrayBuilder();
                    ArrayBuilder removedColumnsBuilder = Clasz.strings.newArrayBuilder();
                    final DefaultExtendedDataSource source = (DefaultExtendedDataSource) ignoreCloseable(connection.getDataSource());
                    // Nested calls run from the inside out: the preprocessor output is what the
                    // optional-column check works on, and the insert values part is added to the
                    // already trimmed sql. The sql variable is reassigned so the catch blocks
                    // below report the latest form that was reached.
                    sql = SqlUtils.addInsertValuesPartWhenMissing(SqlUtils.removeNonExistingOptionalColumns(source.getSqlPreprocessor().apply(connection, key.sql), source, namesBuilder, removedColumnsBuilder));
                    this.preparedSql = sql;
                    this.removedSelectColumns = (String[]) removedColumnsBuilder.build();
                    this.parameterNames = new Names(SqlUtils.getParameterNames(preparedSql), (String[]) namesBuilder.build(), preparedSql);
                    // Derived from the caller's key.sql, not from the rewritten text, so it names
                    // the table the caller wrote.
                    tableName = SqlUtils.getSqlStatementTableName(key.sql);
                    this.preparedNativeSql = source.toNativeSql(preparedSql);
                    nativePreparedStatement = createNativePreparedStatement(connection.nativeConnection.connection, key, preparedNativeSql);
                } catch (SQLRecoverableException e) { // do not rethrow as SQLException
                    throw e;
                } catch (SQLException e) {
                    // Replacement carries the driver message followed by the sql on the next line,
                    // so failures in prepare can be matched to their statement text.
                    throw new SQLException(e.getMessage() + "\n" + sql);
                } catch (Throwable e) {
                    throw new SQLException(e.getMessage() + "\n" + sql, e);
                }
                this.nativeStatement = nativePreparedStatement;
                // Counted on the native sql because that is the text the driver binds against; for
                // example "INSERT INTO t (a, b) VALUES (?, ?)" gives n = 2, so every shadow array
                // has two slots for parameter indexes 1 and 2.
                int n = TextUtils.countChar(preparedNativeSql, '?');
                // Shared empty arrays are used when there are no parameters, avoiding an
                // allocation for every parameterless prepared statement.
                this.parameterObjects = n == 0 ? Clasz.objects.emptyArray() : new Object[n];
                this.parameterLongs = n == 0 ? Clasz.longs.emptyArray() : new long[n];
                this.parameterDoubles = n == 0 ? Clasz.doubles.emptyArray() : new double[n];
                this.parameterLengths = n == 0 ? Clasz.longs.emptyArray() : new long[n];
                this.parameterTypes = Clasz.ints.newArray(n);
            }
        }

        /**
         * Called from the wrapper constructor so each new use starts its timing and its counts for
         * the close() summary at zero; parameters, batch counters and cached metadata are left as
         * they are.
         */
        private void reset() throws SQLException {
            this.executionElapsedTime = ElapsedTime.start();
            this.totalExecuteInsertAndUpdateNano = 0L;
            insertAndUpdateCount = 0;
            affectedRowCount = 0;
        }

        /**
         * Skips the driver call when nothing was batched, and otherwise clears the driver batch
         * and both size counters together.
         */
        void clearBatch() throws SQLException {
            if (this.batchRowCount == 0) {
                return;
            } else {
                nativeStatement.clearBatch();
                this.batchRowCount = 0;
                this.batchMemorySize = 0L;
            }
        }

        /**
         * Returns at once for an unprepared statement or one without parameters. Only objects and
         * lengths are cleared; stale longs, doubles and types remain, but getParameterAsString
         * treats a length of 0 as NULL before looking at them.
         */
        void clearParameters() throws SQLException {
            if (parameterLengths == null || parameterLengths.length == 0)
            {
                return;
            }
            nativePreparedStatement.clearParameters();
            Arrays.fill(parameterObjects, null); // in case some parameters were in streams, to avoid dependency
            Arrays.fill(parameterLengths, 0L);
        }

        /**
         * Closes the result set assigned for deferred closing and clears the field so a second
         * call does nothing.
         */
        void closePendingToCloseResultSet() throws SQLException {
            if (pendingToCloseResultSet == null) {
                return;
            }
            pendingToCloseResultSet.close();
            pendingToCloseResultSet = null;
        }

        /**
         * Failures while closing the driver statement are logged at debug level and not thrown to
         * the caller.
         */
        void close() {
            try { nativeStatement.close(); } catch (Exception e) { log.debug(e); }
        }
    }

    /**
     * Resets n before storing it so that timing and write counts start fresh for this handle while
     * the prepared driver statement is reused.
     */
    public DefaultExtendedStatement(DefaultExtendedConnection connection, NativeStatement n) throws SQLException {
        this.connection = connection;
        n.reset();
        this.n = n;
    }

    /**
     * Factory that subclasses can override to return their own result set type; the recycled
     * metadata is passed through unchanged.
     */
    protected DefaultExtendedResultSet createExtendedResultSet(ResultSet r, DefaultExtendedResultSet.Recycled recycled) throws SQLException {
        return new DefaultExtendedResultSet(this, r, recycled );
    }

    /**
     * Dispatches on key.sql: null means unprepared, so closed-statement handling differs between
     * the two branches.
     */
    protected Statement getNativeStatement() throws SQLException {
        return n.key.sql == null ? getNativeUnpreparedStatement() : getNativePreparedStatement();
    }

    /**
     * Rejects use on a prepared statement, then returns the ClosedStatement.INSTANCE placeholder
     * instead of the driver statement when this wrapper or its connection is closed.
     */
    protected Statement getNativeUnpreparedStatement() throws SQLException {
        if (n.preparedSql != null) throw new UnsupportedOperationException("Do not specify a sql string for a prepared statement");
        if (closed) return ClosedStatement.INSTANCE;
        if (connection.isClosed()) return ClosedStatement.INSTANCE;
        return n.nativeStatement;
    }

    /**
     * Unlike the unprepared variant this throws when closed. The assertion checks, when assertions
     * are on, that the driver statement still belongs to the connection's current native
     * connection unless the connection is closed.
     */
    protected PreparedStatement getNativePreparedStatement() throws SQLException {
        if (n.preparedSql == null) throw new UnsupportedOperationException("This is not a prepared statement");
        if (closed) throw new SQLException("Statement is closed " + n.preparedSql);
        assert ignoreCloseable(n.nativePreparedStatement.getConnection()) == ignoreCloseable(connection.getNativeConnection()) || connection.isClosed();
        return n.nativePreparedStatement;
    }

    /**
     * Besides rejecting a closed statement with IllegalStateException, this closes a result set
     * the caller left open, logging it as an error. The assertion relies on that close calling
     * back onResultSetClosed, the only shown code that clears currentResultSet.
     */
    protected void checkClosed() throws SQLException {
        if (closed)
            throw new IllegalStateException("Statement is closed");
        if (currentResultSet == null)
            return;
        log.error("ResultSet returned by previous call to preparedStatement.executeQuery should be closed before resetting parameters or calling executeQuery again:" + n.preparedSql);
        currentResultSet.close();
        assert currentResultSet == null;
    }

    /**
     * constructorType selects the prepareStatement overload, and the key must carry the fields
     * that overload needs; for example type 3 uses result set type, concurrency and holdability.
     */
    static PreparedStatement createNativePreparedStatement(Connection connection, StatementKey key, String preparedNativeSql) throws SQLException {
        switch (key.constructorType) {
        case 0:
            return  connection.prepareStatement(preparedNativeSql);
        case 1:
            return  connection.prepareStatement(preparedNativeSql, key.autoGeneratedKeys);
        case 2:
            return  connection.prepareStatement(preparedNativeSql, key.resultSetType, key.resultSetConcurrency);
        case 3:
            return  connection.prepareStatement(preparedNativeSql, key.resultSetType, key.resultSetConcurrency, key.resultSetHoldability);
        case 4:
            return  connection.prepareStatement(preparedNativeSql, key.columnIndexes);
        case 5:
            return  connection.prepareStatement(preparedNativeSql, key.columnNames);
        default:
            throw new RuntimeException("Unknown constructor type:" + key.constructorType);
        }
    }

    static Statement createNativeUnpreparedStatement(Connection connection, StatementKey key) throws SQLException {
        switch (key.constructorType) {
        case 0:
            return  connection.createStatement();
        case 1:
            return  connection.createStatement(key.resultSetType, key.resultSetConcurrency);
        case 2:
            return  connection.createStatement(key.resultSetType, key.resultSetConcurrency, key.resultSetHoldability);
        default:
            throw new RuntimeException("Unknown constructor type:" + key.constructorType);
        }
    }

    // ------------------------------------------------------------------------
    // JDBC functions wrapped with DefaultExtendedConnection
    // ------------------------------------------------------------------------

    @Override
    public int executeUpdate() throws SQLException {
        // Order of steps: the read-only guard and interrupt check run before anything is touched,
        // lastSql is recorded for diagnostics, beforeExecute starts the timer, and only after the
        // driver call returns are counts and table notices updated, so a failed update leaves the
        // counters unchanged.
        checkWritable();
        ThreadUtils.checkInterrupted();
        try {
            connection.nativeConnection.lastSql = n.preparedSql;
            beforeExecute();
            int result = getNativePreparedStatement().executeUpdate();
            // An update count of 0 is not a success, so no insert or update notice is sent for it
            // unless the sql starts with CREATE TABLE.
            afterInsertOrUpdate(isUpdateSuccessful(result));
            n.affectedRowCount += result;
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void addBatch() throws SQLException {
        // Parameter lengths are summed into batchMemorySize only after the driver accepted the
        // row, because rethrow always throws. For example, an int (length 4) and an 11-character
        // string add 15 to batchMemorySize and 1 to batchRowCount.
        checkWritable();
        ThreadUtils.checkInterrupted();
        try {
            beforeExecute();
            getNativePreparedStatement().addBatch();
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            afterExecute();
        }
        n.batchMemorySize += LongArrayUtils.sum(n.parameterLengths);
        n.batchRowCount++;
    }

    @Override
    public void clearParameters() throws SQLException {
        // The call to getNativePreparedStatement is made only for its checks: it throws for an
        // unprepared or closed statement before any state is cleared. beforeExecuteQuery then
        // closes any pending result set and pushes fetch size and max rows.
        checkClosed();
        getNativePreparedStatement();
        try {
            beforeExecuteQuery();
            n.clearParameters();
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            afterExecute();
        }
    }

    @Override
    public boolean execute() throws SQLException {
        // When the driver reports a result set (true) the call is treated as a read and nothing is
        // counted; otherwise the update count decides whether the table is reported as changed.
        // affectedRowCount is not updated on this path.
        checkWritable();
        ThreadUtils.checkInterrupted();
        connection.nativeConnection.lastSql = n.preparedSql;
        try {
            beforeExecute();
            boolean result = getNativePreparedStatement().execute();
            if (!result) {
                afterInsertOrUpdate(isUpdateSuccessful(getUpdateCount()));
            }
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The primitive setters share one pattern: check state, bind on the driver, then write the
     * shadow value directly, with the byte width of the Java type as length. They bypass
     * setParameter, so writeMonitor does not receive these lengths.
     */
    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setByte(parameterIndex, x);
        n.parameterLongs[parameterIndex-1] = x;
        n.parameterLengths[parameterIndex-1] = 1;
        n.parameterTypes[parameterIndex-1] = Types.SMALLINT;
    }

    /**
     * Floating values are kept in parameterDoubles; getParameterAsString reads them only when the
     * recorded type is numeric and no object is stored in that slot.
     */
    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setDouble(parameterIndex, x);
        n.parameterDoubles[parameterIndex-1] = x;
        n.parameterLengths[parameterIndex-1] = 8;
        n.parameterTypes[parameterIndex-1] = Types.DOUBLE;
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setFloat(parameterIndex, x);
        n.parameterDoubles[parameterIndex -1] = x;
        n.parameterLengths[parameterIndex-1] = 4;
        n.parameterTypes[parameterIndex-1] = Types.FLOAT;
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setInt(parameterIndex, x);
        n.parameterLongs[parameterIndex-1] = x;
        n.parameterLengths[parameterIndex-1] = 4;
        n.parameterTypes[parameterIndex-1] = Types.INTEGER;
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNull(parameterIndex, sqlType);
        n.parameterObjects[parameterIndex - 1] = null;
        n.parameterLengths[parameterIndex-1] = 0;
        n.parameterTypes[parameterIndex-1] = sqlType;
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setLong(parameterIndex, x);
        n.parameterLongs[parameterIndex-1] = x;
        n.parameterLengths[parameterIndex-1] = 8;
        n.parameterTypes[parameterIndex-1] = Types.BIGINT;
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setShort(parameterIndex, x);
        n.parameterLongs[parameterIndex-1] = x;
        n.parameterLengths[parameterIndex-1] = 2;
        n.parameterTypes[parameterIndex-1] = Types.INTEGER;
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBoolean(parameterIndex, x);
        // Boolean.TRUE and Boolean.FALSE constants are stored so no new Boolean object is created
        // for each call.
        setParameter(parameterIndex, x ? Boolean.TRUE : Boolean.FALSE, 1L, Types.BOOLEAN);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBytes(parameterIndex, x);
        // The array length is the recorded size, so addBatch counts its bytes toward the 1 MiB
        // batch threshold; null records length 0 and prints as NULL.
        setParameter(parameterIndex, x, x == null? 0L : x.length, Types.LONGVARBINARY);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setAsciiStream(parameterIndex, x, length);
        // The stream object itself is kept in parameterObjects until clearParameters or a later
        // setter replaces it.
        setParameter(parameterIndex, x, length, Types.LONGVARCHAR);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBinaryStream(parameterIndex, x, length);
        setParameter(parameterIndex, x, length, Types.LONGVARBINARY);
    }

    @Override @Deprecated
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setUnicodeStream(parameterIndex, x, length);
        setParameter(parameterIndex, x, length, Types.LONGVARCHAR);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setCharacterStream(parameterIndex, reader, length);
        setParameter(parameterIndex, reader, length, Types.LONGVARCHAR);
    }

    /**
     * Common Java types are routed to their typed setters so their shadows land in the primitive
     * arrays and are printed readably; a Timestamp also passes the supported-period check in
     * setTimestamp. Anything else is bound as is and recorded with length 0 and type OTHER, so
     * getSqlWithParameters shows it as NULL.
     */
    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        if (x instanceof Timestamp) {
            setTimestamp(parameterIndex, (Timestamp)x);
            return;
        } else if (x instanceof Integer) {
            setInt(parameterIndex, (Integer) x);
        } else if (x instanceof Long) {
            setLong(parameterIndex, (Long) x);
        } else if (x instanceof Double) {
            setDouble(parameterIndex, (Double) x);
        } else if (x instanceof Float) {
            setFloat(parameterIndex, (Float) x);
        } else if (x instanceof String) {
            setString(parameterIndex, (String) x);
        } else {
            checkClosed();
            getNativePreparedStatement().setObject(parameterIndex, x);
            setParameter(parameterIndex, x, 0L, Types.OTHER);
        }
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        // Only a Timestamp with target TIMESTAMP takes the checked timestamp path; any other
        // pairing goes to the driver's typed setObject.
        if (x instanceof Timestamp && targetSqlType == Types.TIMESTAMP) {
            setTimestamp(parameterIndex, (Timestamp)x);
        } else {
            checkClosed();
            getNativePreparedStatement().setObject(parameterIndex, x, targetSqlType);
            setParameter(parameterIndex, x, 0L, targetSqlType);
        }
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setObject(parameterIndex, x, targetSqlType, scaleOrLength);
        setParameter(parameterIndex, x, 0L, targetSqlType);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setAsciiStream(parameterIndex, x, length);
        setParameter(parameterIndex, x, length, Types.LONGVARCHAR);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        // Lengths that fit in an int use the int overload; for example a length of 5000 calls
        // setBinaryStream(index, x, 5000), and only lengths above Integer.MAX_VALUE use the
        // driver's long overload directly.
        if (length > Integer.MAX_VALUE) {
            checkClosed();
            getNativePreparedStatement().setBinaryStream(parameterIndex, x, length);
            setParameter(parameterIndex, x, length, Types.LONGVARBINARY);
        } else {
            setBinaryStream(parameterIndex, x, (int)length);
        }
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        if (length > Integer.MAX_VALUE) {
            checkClosed();
            getNativePreparedStatement().setCharacterStream(parameterIndex, reader, length);
            setParameter(parameterIndex, reader, length, Types.LONGVARCHAR);
        } else {
            setCharacterStream(parameterIndex, reader, (int)length);
        }
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setAsciiStream(parameterIndex, x);
        setParameter(parameterIndex, x, 0L, Types.LONGVARCHAR);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        // pass the length along when the stream knows it
        if (x instanceof BlobInputStream && ((BlobInputStream)x).getBlobSize() != -1L) {
            // A BlobInputStream reporting -1 does not know its size, so it falls through to the
            // length-less overload; with a known size the length is recorded and counted in batch
            // memory.
            setBinaryStream(parameterIndex, x, ((BlobInputStream)x).getBlobSize());
        } else if (x instanceof ChunkedByteArrayInputStream) {
            // A ChunkedByteArrayInputStream reports its size, so the length is recorded as with an
            // explicit length argument.
            setBinaryStream(parameterIndex, x, ((ChunkedByteArrayInputStream)x).size());
        } else {
            checkClosed();
            getNativePreparedStatement().setBinaryStream(parameterIndex, x);
            setParameter(parameterIndex, x, 0L, Types.LONGVARBINARY);
        }
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setCharacterStream(parameterIndex, reader);
        setParameter(parameterIndex, reader, 0L, Types.LONGVARCHAR);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNCharacterStream(parameterIndex, value);
        // The overloads without a length record 0, so such streams neither add to batchMemorySize
        // nor print as anything but NULL.
        setParameter(parameterIndex, value, 0L, Types.LONGVARCHAR);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setClob(parameterIndex, reader);
        setParameter(parameterIndex, reader, 0L, Types.CLOB);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBlob(parameterIndex, inputStream);
        setParameter(parameterIndex, inputStream, 0L, Types.BLOB);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNClob(parameterIndex, reader);
        setParameter(parameterIndex, reader, 0L, Types.NCLOB);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNull(parameterIndex, sqlType, typeName);
        setParameter(parameterIndex, null, 0L, sqlType);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setString(parameterIndex, x);
        setParameter(parameterIndex, x, x == null ? 0L : x.length(), Types.VARCHAR);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBigDecimal(parameterIndex, x);
        // A fixed length of 8 is recorded for any BigDecimal, including null, regardless of its
        // precision.
        setParameter(parameterIndex, x, 8L, Types.DECIMAL);
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setURL(parameterIndex, x);
        // The recorded length is that of the URL's text form.
        setParameter(parameterIndex, x, x == null ? 0L : x.toString().length(), Types.VARCHAR);
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setArray(parameterIndex, x);
        setParameter(parameterIndex, x, 0L, Types.OTHER);
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBlob(parameterIndex, x);
        // For a Blob the recorded length is taken from Blob.length(), which asks the driver's Blob
        // object for its size.
        setParameter(parameterIndex, x, x == null ? 0L : x.length(), Types.BLOB);
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setClob(parameterIndex, x);
        setParameter(parameterIndex, x, x == null ? 0L : x.length(), Types.CLOB);
    }

    /**
     * Final so subclasses cannot enable dates; the Calendar overload below calls this method and
     * therefore throws too.
     */
    @Override
    public final void setDate(int parameterIndex, Date x) throws SQLException {
        throw new UnsupportedOperationException("Dates not supported, use setTimeStamp");
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return getNativePreparedStatement().getParameterMetaData();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        // Records a fixed length of 8 and type ROWID for the bound row id.
        getNativePreparedStatement().setRowId(parameterIndex, x);
        setParameter(parameterIndex, x, 8L, Types.ROWID);
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNString(parameterIndex, value);
        setParameter(parameterIndex, value, 8L, Types.NVARCHAR);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNCharacterStream(parameterIndex, value, length);
        setParameter(parameterIndex, value, 8L, Types.NVARCHAR);
    }

    @Override
    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNClob(parameterIndex, x);
        setParameter(parameterIndex, x, x == null ? 0L : x.length(), Types.NCLOB);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setClob(parameterIndex, reader, length);
        setParameter(parameterIndex, reader, length, Types.CLOB);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBlob(parameterIndex, inputStream, length);
        setParameter(parameterIndex, inputStream, length, Types.BLOB);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNClob(parameterIndex, reader, length);
        setParameter(parameterIndex, reader, length, Types.NCLOB);
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setSQLXML(parameterIndex, xmlObject);
        setParameter(parameterIndex, xmlObject, 0L, Types.OTHER);
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setRef(parameterIndex, x);
        setParameter(parameterIndex, x, 0L, Types.REF);
    }

    /**
     * afterExecute runs in finally on success and failure alike. The previous wrapper, if still
     * open, is closed with an error log by checkClosed inside getExtendedResultSet, after the new
     * query has already run.
     */
    @Override
    public DefaultExtendedResultSet executeQuery() throws SQLException {
        ThreadUtils.checkInterrupted();
        try {
            PreparedStatement stm = getNativePreparedStatement();
            connection.nativeConnection.lastSql = n.preparedSql;
            beforeExecuteQuery();
            return getExtendedResultSet(stm.executeQuery(), n.preparedSql);
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            afterExecute();
        }
    }

    @Override
    public MemoryResultSetMetaData getMetaData() throws SQLException {
        // A cached Recycled from an earlier call or result set is returned without asking the
        // driver.
        if (n.recycled != null)
            return n.recycled.resultSetMetaData;
        try {
            beforeExecuteQuery();
            ResultSetMetaData m = getNativePreparedStatement().getMetaData();
            final DefaultExtendedDataSource source = (DefaultExtendedDataSource) ignoreCloseable(connection.getDataSource());
            MemoryResultSetMetaData result;
            // Some drivers return null from getMetaData on a prepared statement, so the metadata
            // is taken from a result set of a rewritten query that returns no rows.
            if (m == null) {
                // no metadata from the driver, obtain it by executing a variant of the sql that returns no rows
                result = connection.parse(getNoRowsSql(), r -> r.getMetaData());
            } else {
                result = new MemoryResultSetMetaData(m, IntPredicate.all(), n.tableName, source.getOverrulingSqlTypes());
            }
            // Caching here means later executeQuery calls reuse this metadata rather than building
            // it from each driver result set.
            n.recycled = new DefaultExtendedResultSet.Recycled(source, result, n.removedSelectColumns, n.preparedSql);
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            afterExecute();
        }
    }

    /**
     * Cuts the sql at the first upper-case WHERE, which also drops anything after it such as ORDER
     * BY, then appends a false condition. For example "SELECT a FROM t WHERE id = ?" becomes
     * "SELECT a FROM t  WHERE 1=2", and "SELECT a FROM t" becomes "SELECT a FROM t WHERE 1=2".
     */
    private String getNoRowsSql() {
        String sql = n.preparedSql;
        int i = sql.indexOf("WHERE");
        if (i != -1) {
            sql = sql.substring(0, i); //remove all statements after WHERE (parameters)
        }
        return sql + " WHERE 1=2"; // WHERE part of the sql so that no rows are returned
    }

    @Override
    public final void setTime(int parameterIndex, Time x) throws SQLException {
        throw new UnsupportedOperationException("Times not supported, use setTimestamp");
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        // A null timestamp becomes a typed NULL so that the period check below never sees null.
        if (x == null) {
            setNull(parameterIndex, Types.TIMESTAMP);
            return;
        }
        // The range check runs before checkClosed, so an out-of-range value is rejected even on a
        // closed statement.
        if (!((DefaultExtendedDataSource) ignoreCloseable(connection.getDataSource())).getSupportedTimeStampPeriod().contains(x)) {
            throw new SQLException(x + " not supported");
        }
        checkClosed();
        try {
            setNativeTimestamp(parameterIndex, x);
            // Shadows are written only after the driver accepted the value; the epoch milliseconds
            // stored in parameterLongs are what getParameterAsString formats with DateUtils.
            n.parameterTypes[parameterIndex-1] = Types.TIMESTAMP;
            n.parameterLengths[parameterIndex - 1 ] = 8;
            n.parameterLongs[parameterIndex - 1] = x.getTime();
        } catch (Throwable e) {
            SQLException sqlException = rethrow(e);
            if (sqlException instanceof SQLRecoverableException)
            {
              throw sqlException;
            }
            else if (sqlException instanceof SQLUniqueConstraintViolationException)
            {
                throw sqlException;
            }
            else
            {
                throw new SQLException(String.format("Error setting timestamp parameter  %d with %tc %s", parameterIndex, x.getTime(), ExceptionUtils.getMessage(e)), e);
            }
        }
    }

    /**
     * Protected hook that binds with the connection's calendar, so every timestamp is interpreted
     * in that calendar's time zone; subclasses can change how the value reaches the driver.
     */
    protected void setNativeTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        getNativePreparedStatement().setTimestamp(parameterIndex, x, connection.getCalendar());
    }

    /**
     * The caller's calendar is ignored and the call ends in the unsupported setDate.
     */
    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        setDate(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        setTime(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        // The caller's calendar is ignored; the checked setTimestamp binds with the connection's
        // calendar instead.
        setTimestamp(parameterIndex, x);
    }

    // ------------------------------------------------------------------------
    // Statement
    // JDBC functions delegated to the wrapped statement
    // ------------------------------------------------------------------------

    @Override
    public int getFetchDirection() throws SQLException {
        // Delegating methods share one pattern: they go through getNativeStatement, so a closed
        // unprepared statement answers from ClosedStatement.INSTANCE, a closed prepared one
        // throws, and any failure is converted by rethrow with the sql and its current parameters.
        try {
            return getNativeStatement().getFetchDirection();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getFetchSize() throws SQLException {
        try {
            return getNativeStatement().getFetchSize();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        try {
            return getNativeStatement().getMaxFieldSize();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getMaxRows() throws SQLException {
        try {
            return getNativeStatement().getMaxRows();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        try {
            return getNativeStatement().getQueryTimeout();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        try {
            return getNativeStatement().getResultSetConcurrency();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        try {
            return getNativeStatement().getResultSetHoldability();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getResultSetType() throws SQLException {
        try {
            return getNativeStatement().getResultSetType();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getUpdateCount() throws SQLException {
        try {
            // Also used by execute() to decide whether a prepared write changed rows.
            return getNativeStatement().getUpdateCount();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Only ever sets the flag; nothing shown clears it, so the rest of this handle's life raises
     * Interruption from rethrow.
     */
    void markInterrupted() {
        this.interrupted = true;
    }

    boolean isInterrupted() {
        return interrupted;
    }

    @Override
    public void cancel() throws SQLException {
        try {
            // Goes through getNativeStatement, so on a closed prepared statement the SQLException
            // is raised before the driver could be reached.
            getNativeStatement().cancel();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void clearBatch() throws SQLException {
        // n.clearBatch skips the driver when no rows are pending.
        checkClosed();
        try {
            n.clearBatch();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void clearWarnings() throws SQLException {
        try {
            getNativeStatement().clearWarnings();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns early when already closed, so a second close neither logs again nor hands the
     * statement to the pool twice. The closed flag is set before the summary and before
     * poolStatement, so calls made during pooling see a closed handle.
     */
    @Override
    public void close() {
        if (closed) return;
        if (currentResultSet != null) {
            log.error("ResultSet should be closed before closing the statement:" + n.preparedSql);
            currentResultSet.close();
            assert currentResultSet == null;
        }
        closed = true;
        // Nanoseconds go to microseconds first, then half a millisecond is added before dividing;
        // for example 1,499,999 ns gives (1499 + 500) / 1000 = 1 ms and 1,500,000 ns gives (1500 +
        // 500) / 1000 = 2 ms.
        long insertAndUpdateDurationMillis = (n.totalExecuteInsertAndUpdateNano / 1000 + 500) / 1000; // round to millis without long overflow
        DefaultExtendedDataSource source = (DefaultExtendedDataSource) ignoreCloseable(connection.getDataSource());
        // Logged only when there were writes and either debug logging is on or the total time
        // reached the data source's threshold.
        if(n.insertAndUpdateCount>0 && ( log.isDebugEnabled() || insertAndUpdateDurationMillis >= source.getLogQueryMinimalExecutionMillis())) {
            String message;
            // Prefixes "remote " when the data source is not its own local source.
            String localOrRemote = source == source.getLocal() ? "" : "remote ";
            if (n.nativePreparedStatement != null) {
                // For a prepared statement the message includes the sql with the parameter values
                // last bound, which in a batch are those of the last row added.
                message = localOrRemote + "Executed " + n.insertAndUpdateCount + " statements affected " + n.affectedRowCount + " rows in " + insertAndUpdateDurationMillis + " ms for sql " + getSqlWithParameters();
            } else {
                message = localOrRemote + "Executed " + n.insertAndUpdateCount + " statements affected " + n.affectedRowCount + " rows";
            }
            // Slow statements go to info level with the thread name; the rest go to debug.
            if (insertAndUpdateDurationMillis >= source.getLogQueryMinimalExecutionMillis()) {
                log.info(Thread.currentThread().getName() + " " + message);
            } else {
                log.debug(message);
            }
        }
        connection.poolStatement(this);
     }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        try {
            getNativeStatement().setPoolable(poolable);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean isPoolable() throws SQLException {
        try {
            return getNativeStatement().isPoolable();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        try {
            getNativeStatement().closeOnCompletion();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        try {
            return getNativeStatement().isCloseOnCompletion();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        try {
            return getNativeStatement().unwrap(iface);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        try {
            return getNativeStatement().isWrapperFor(iface);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        try {
            return getNativeStatement().getMoreResults();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // ------------------------------------------------------------------------

    private static boolean isUpdateSuccessful(int updateCount)
    {
        // A positive count or Statement.SUCCESS_NO_INFO counts as success; 0 and negative codes
        // such as Statement.EXECUTE_FAILED do not.
        return  updateCount>0 || (updateCount==Statement.SUCCESS_NO_INFO);
    }

    /**
     * True as soon as one batched row reports success, so a batch in which only one row changed
     * still triggers the insert or update notice.
     */
    private static boolean isAnyUpdateSuccessful(int[] updateCounts)
    {
        for (int updateCount : updateCounts)
        {
            if (isUpdateSuccessful(updateCount))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int[] executeBatch() throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        // An empty batch returns an empty array before checkClosed and without calling the driver,
        // so a closed statement with nothing batched does not fail here.
        if (n.batchRowCount == 0) {
            return Clasz.ints.emptyArray();
        }
        checkClosed();
        try {
            beforeExecute();
            // Goes through getNativeStatement, so the same method serves rows added with
            // addBatch() and sql added with addBatch(String).
            int[] result = getNativeStatement().executeBatch();
            if (result != null)
            {
                afterInsertOrUpdate(isAnyUpdateSuccessful(result));
            }
            if (result != null)
            {
                // Each batched row counts as one executed statement in the close() summary;
                // afterInsertOrUpdate above already counted one of them.
                n.insertAndUpdateCount += result.length - 1;
            }
            if (result != null)
            {
                // For example {3, -2} sums to 1 and adds 1, while {-2, -2} sums to -4 and adds 0.
                n.affectedRowCount += Math.max(0, IntArrayUtils.sum(result)); // if all SUCCESS_NO_INFO, do not want to add negative integers
            }
            // Counters are reset only after the driver call succeeded; after a failure they still
            // describe the rows that were pending.
            n.batchRowCount = 0;
            n.batchMemorySize = 0L;
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        checkClosed();
        try {
            // Unlike fetch size and max rows, the direction is passed to the driver at once.
            getNativeStatement().setFetchDirection(direction);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The value is only stored here. The native statement is updated just before the next query is
     * executed, and only when the value differs from the one last passed to the native statement.
     *
     * @param rows the number of rows to fetch
     * @throws SQLException in case something went wrong
     */
    @Override
    public final void setFetchSize(int rows) throws SQLException {
        this.fetchSize = rows;
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        checkClosed();
        try {
            getNativeStatement().setMaxFieldSize(max);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final void setMaxRows(int max) throws SQLException {
        // Stored like the fetch size and sent only by updateMaxRows, which only beforeExecuteQuery
        // calls, so execute and executeUpdate run with whatever value the driver last received.
        this.maxRows = max;
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        checkClosed();
        try {
            getNativeStatement().setQueryTimeout(seconds);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        try {
            return getNativeStatement().getMoreResults(current);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        try {
            getNativeStatement().setEscapeProcessing(enable);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }


    // ------------------------------------------------------------------------
    // Unprepared statements
    // ------------------------------------------------------------------------
    @Override
    public int executeUpdate(String sql) throws SQLException {
        // The finally block counts the statement and reports the table even when execution fails;
        // it sees the rewritten sql once preprocessSql has returned and the caller's text if
        // rewriting itself failed.
        checkWritable();
        ThreadUtils.checkInterrupted();
        try {
            beforeExecute();
            // Rewriting happens after beforeExecute, so its time is included in the measured
            // duration.
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            int result = getNativeUnpreparedStatement().executeUpdate(sql);
            n.affectedRowCount += result;
            return result;
        } catch (Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        // Only the row count grows; batchMemorySize is unchanged, so executeBatchWhenBufferFull
        // triggers for sql batches at 100 rows. No read-only guard is applied until executeBatch
        // runs.
        try {
            getNativeUnpreparedStatement().addBatch(preprocessSql(sql));
            n.batchRowCount++;
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        try {
            getNativeStatement().setCursorName(name);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            if (TextUtils.countChar(sql, ';') > 1) { // multiple statements, each terminated by a semicolon, are executed one by one
                String[] split = TextUtils.split(sql, ';');
                boolean result = false;
                // Only split elements before the last one are executed, and the result is true if
                // any of them reported a result set.
                for (int i = 0; i < split.length - 1; i++) {
                    result |= getNativeUnpreparedStatement().execute(split[i]); //executing more than one execute will overwrite the previous statements ResultSet
                }
                return result;
            }
            // A single statement, or text with one semicolon, is passed to the driver as it
            // stands.
            return getNativeUnpreparedStatement().execute(sql);
        } catch (Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            int result = getNativeUnpreparedStatement().executeUpdate(sql, autoGeneratedKeys);
            n.affectedRowCount += result;
            return result;
        } catch (Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        // Same flow as execute(String) without the semicolon splitting.
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            return getNativeUnpreparedStatement().execute(sql, autoGeneratedKeys);
        } catch (Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        // Same flow as executeUpdate(String), with the column indexes for generated keys passed to
        // the driver.
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            int result = getNativeUnpreparedStatement().executeUpdate(sql, columnIndexes);
            n.affectedRowCount += result;
            return result;
        } catch (Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        // Same flow as executeUpdate(String), with the column names for generated keys passed to
        // the driver.
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            int result = getNativeUnpreparedStatement().executeUpdate(sql, columnNames);
            n.affectedRowCount += result;
            return result;
        } catch (Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        // Same flow as execute(String, int), with column indexes instead of a flag.
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            return getNativeUnpreparedStatement().execute(sql, columnIndexes);
        } catch (Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public DefaultExtendedConnection getConnection() {
        return connection;
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        // The keys are wrapped like a query result and become currentResultSet, so they too must
        // be closed before the next execution on this statement.
        try {
            beforeExecute();
            return getExtendedResultSet(getNativeStatement().getGeneratedKeys(), n.preparedSql);
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            afterExecute();
        }
    }

    /**
     * Runs checkClosed first, which closes a result set still open from an earlier call. Without
     * cached metadata it builds a Recycled from the driver's metadata, taking the table name from
     * the sql when the statement itself has none, and caches it only for prepared statements,
     * since unprepared sql can differ on every call.
     */
    private DefaultExtendedResultSet getExtendedResultSet(ResultSet resultSet, String sql) throws SQLException {
        checkClosed();
        DefaultExtendedResultSet.Recycled recycled = n.recycled;
        if (recycled == null) {
            String tableName = n.tableName;
            if (tableName == null && sql != null) {
                tableName = SqlUtils.getSqlStatementTableName(sql);
            }
            final DefaultExtendedDataSource source = (DefaultExtendedDataSource) ignoreCloseable(connection.getDataSource());
            MemoryResultSetMetaData metaData = new MemoryResultSetMetaData(resultSet.getMetaData(), i -> true, tableName, source.getOverrulingSqlTypes());
            recycled = new DefaultExtendedResultSet.Recycled(source, metaData, n.removedSelectColumns, sql);
            if (n.preparedSql != null) {
                n.recycled = recycled;
            }
        }
        DefaultExtendedResultSet result = createExtendedResultSet(resultSet, recycled);
        // Recorded so that checkClosed and close() can find a result set the caller forgot to
        // close.
        currentResultSet = result;
        return result;
    }

    /**
     * Callback from the result set wrapper when it closes; the assertion checks that only the
     * tracked result set reports itself.
     */
    void onResultSetClosed(DefaultExtendedResultSet extendedResultSet) {
        assert currentResultSet == extendedResultSet;
        currentResultSet = null;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        try {
            // Wraps the driver's current result set with the same metadata and tracking as
            // executeQuery, passing the prepared sql or null for an unprepared statement.
            return getExtendedResultSet(getNativeStatement().getResultSet(), n.preparedSql);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        try {
            return getNativeStatement().getWarnings();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        // Same flow as execute(String, int), with column names instead of a flag.
        checkWritable();
        ThreadUtils.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            return getNativeUnpreparedStatement().execute(sql, columnNames);
        } catch (Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public DefaultExtendedResultSet executeQuery(String sql) throws SQLException {
        // Unlike the write methods there is no read-only guard, and afterExecute runs in finally
        // rather than a write being counted.
        ThreadUtils.checkInterrupted();
        try {
            beforeExecuteQuery();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            return getExtendedResultSet(getNativeUnpreparedStatement().executeQuery(sql), sql);
        } catch (Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterExecute();
        }
    }

    /**
     * Exposes the key that chose the driver constructor and sql.
     */
    protected StatementKey getKey() {
        return n.key;
    }

    // ------------------------------------------------------------------------
    // Batch functions
    // ------------------------------------------------------------------------

    /**
     * Executes the current statement when the buffer is full, to avoid out-of-memory failures.
     * If the buffer is not full, nothing (null) is returned.
     */
    @Override
    public int[] executeBatchWhenBufferFull() throws SQLException {
        ThreadUtils.checkInterrupted();
        // Both limits must be below threshold to skip: 99 rows with 2 MB executes, 100 rows of 10
        // bytes executes, 50 rows with 500 KB returns null. 1024*1024 is 1,048,576 bytes.
        if (n.batchRowCount < 100 && n.batchMemorySize < 1024*1024)
        {
            return null;
        }
        else
        {
            return executeBatch();
        }
    }

    /**
     * The index is one-based like the JDBC setters.
     */
    private long getParameterLength(int parameterIndex) {
        return n.parameterLengths[parameterIndex - 1];
    }

    /**
     * Looks up the index by name through findParameter and returns the length recorded for it.
     */
    public long getParameterLength(String name) throws SQLException {
        return getParameterLength(findParameter(name));
    }

    /**
     * Routed through setBytes, so the value is recorded as LONGVARBINARY with the array length.
     */
    public void setBlob(int parameterIndex, byte[] x) throws SQLException {
        setBytes(parameterIndex, x);
    }


    // ------------------------------------------------------------------------
    // Object
    // ------------------------------------------------------------------------

    @Override
    public String getSql() {
        // Null for an unprepared statement, since its sql is only given per call.
        return n.preparedSql;
    }

    // For logging etc, replace in sql all the '?' with the parameter values
    protected String getSqlWithParameters() {
        // Walks each '?' in turn, with p the position of the previous one, copying the text
        // between them and inserting the next parameter in brackets; for example "a = ? AND b = ?"
        // with 5 and "x" bound becomes "a = [5] AND b = [x]".
        String s = n.preparedSql;
        // Unprepared statements and statements without parameters return the prepared sql
        // unchanged, which is null for the unprepared case.
        if (n.parameterTypes == null || n.parameterTypes.length == 0)
        {
            return s;
        }
        StringBuilder b = new StringBuilder(s.length());
        int i = 0;
        int p = -1;
        int q;
        while ( (q = s.indexOf('?', p+1)) != -1)
        {
            b.append(s, p + 1, q);
            b.append('[').append(getParameterAsString(i++)).append(']');
            p = q;
        }
        // Appends the text after the last '?', or the whole string when there was none.
        b.append(s, p + 1, s.length());
        return b.toString();
    }

    /**
     * The text actually prepared on the driver, after preprocessing and native conversion; null
     * for unprepared statements.
     */
    public String getNativeSql() {
        return n.preparedNativeSql;
    }

    @Override
    public String getTableName() {
        return n.tableName;
    }

    /**
     * Applies the preprocessor, adds a missing insert values part and converts to native sql;
     * unlike the prepared path, optional columns are not checked. Any failure is converted with
     * the caller's sql for the message.
     */
    private String preprocessSql(final String sql) throws SQLException {
        Arguments.require.notNull(sql);
        if (n.preparedSql != null) {
            throw new UnsupportedOperationException("Do not specify a sql string for a prepared statement");
        }
        try {
            final DefaultExtendedDataSource source = (DefaultExtendedDataSource) ignoreCloseable(connection.getDataSource());
            return source.toNativeSql(SqlUtils.addInsertValuesPartWhenMissing(source.getSqlPreprocessor().apply(connection, sql)));
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public String toString() {
        // Prepared statements show their sql with current parameter values, so log lines that
        // print this object carry the bound data.
        if (n.preparedSql == null) {
            return "unprepared statement";
        } else {
            return getSqlWithParameters();
        }
    }

    protected StackTraceElement[] getStackTrace() {
        return unsafe(stackTrace);
    }

    /**
     * A connection marked writable despite a read-only mark bypasses the check; otherwise a
     * read-only data source makes every write method fail before any driver call or interrupt
     * check.
     */
    protected void checkWritable() {
        if (connection.isMarkedWritableDespiteMarkedReadOnly()) return;
        final DefaultExtendedDataSource source = (DefaultExtendedDataSource) ignoreCloseable(connection.getDataSource());
        if (!source.isReadOnly()) return;
        throw new IllegalStateException(source + " is read-only");
    }

    @Override
    public void setTimestamp(int parameterIndex, long x) throws SQLException {
        // Long.MIN_VALUE and Long.MAX_VALUE are treated as no value and bound as a TIMESTAMP NULL;
        // any other number is epoch milliseconds.
        if (x == Long.MIN_VALUE || x == Long.MAX_VALUE) {
            setTimestamp(parameterIndex, null);
        } else {
            setTimestamp(parameterIndex, new Timestamp(x));
        }
    }

    @Override
    public int findParameter(String name) throws SQLException {
        // Delegates to the Names built in the NativeStatement constructor.
        return n.parameterNames.find(name);
    }

    @Override
    public UnmodifiableList<String> getParameterNames() {
        // Returns n.parameterNames through an unchecked cast, which is null for an unprepared
        // statement.
        return (UnmodifiableList) n.parameterNames;
    }

    /**
     * Single place for object-valued parameters: stores value, length and type at index - 1 and
     * reports the length to the write monitor. The assertion rejects negative lengths when
     * assertions are enabled.
     */
    private void setParameter(int parameterIndex, Object object, long parameterLength, int parameterType) {
        assert parameterLength >= 0L;
        final int i = parameterIndex -1;
        n.parameterObjects[i] = object;
        n.parameterLengths[i] = parameterLength;
        n.parameterTypes[i] = parameterType;
        n.writeMonitor.logBytes(parameterLength);
    }

    /**
     * Tests run in a fixed order: length 0 first, so setString(1, "") also prints NULL, then a
     * stored object, then the type decides whether the long, timestamp or double shadow is shown.
     * Binary and text types without an object print only their size, and an unknown type returns
     * null, which StringBuilder.append writes as "null".
     */
    private String getParameterAsString(int i) {
        int type = n.parameterTypes[i];
        if (n.parameterLengths[i] == 0) {
            return "NULL";
        } else if (n.parameterObjects[i] != null) {
            return toString(n.parameterObjects[i]);
        } else if (isIntegerColumn(type)) {
            return Long.toString(n.parameterLongs[i]);
        } else if (isTimestampColumn(type)) {
            return DateUtils.toString(n.parameterLongs[i]);
        } else if (isNumericColumn(type)) {
            return Double.toString(n.parameterDoubles[i]);
        } else if (isBinaryColumn(type)) {
            return "bytes[" + n.parameterLengths[i] + "]";
        } else if (isTextColumn(type)) {
            return "chars[" + n.parameterLengths[i] + "]";
        } else {
            return null;
        }
    }

    /**
     * Byte arrays and blobs are summarised rather than printed, and longer text is cut to 50
     * characters plus "..."; for example a 60-character string prints its first 50 characters
     * followed by "...".
     */
    private static String toString(Object o) {
        if (o instanceof byte[]) {
            return "byte[]";
        } else if (o instanceof Blob) {
            return "blob";
        }

        String s = o.toString();
        return s.length() <= 50 ? s : (TextUtils.left(s, 50) + "...");
    }

    /**
     * Read-path preparation: release any pending result set, tell the connection this is a read
     * (false), restart the timer, and only then push max rows and fetch size so the query runs
     * with them.
     */
    private void beforeExecuteQuery() throws SQLException {
        n.closePendingToCloseResultSet();
        connection.beforeExecute(this, false);
        n.executionElapsedTime = ElapsedTime.start();
        updateMaxRows();
        updateFetchSize();
    }

    private void updateMaxRows() throws SQLException {
        // Because n outlives each wrapper, a new wrapper starting at 0 after an earlier one set 10
        // sends 0 on its first query, returning the driver to its default.
        if(this.maxRows==n.maxRows) return;
        n.maxRows = this.maxRows;
        n.nativeStatement.setMaxRows(this.maxRows);
    }

    private void updateFetchSize() throws SQLException {
        // Same comparison as updateMaxRows; setFetchSize(500) followed by three queries results in
        // a single driver call.
        if(this.fetchSize==n.fetchSize) return;
        n.fetchSize = this.fetchSize;
        n.nativeStatement.setFetchSize(this.fetchSize);
    }

    /**
     * Write-path preparation: same as beforeExecuteQuery but with the write flag set and without
     * pushing fetch size or max rows.
     */
    protected void beforeExecute() throws SQLException {
        n.closePendingToCloseResultSet();
        connection.beforeExecute(this, true);
        n.executionElapsedTime = ElapsedTime.start();
    }

    /**
     * Paired with beforeExecuteQuery on the read paths and with beforeExecute in addBatch and
     * getGeneratedKeys.
     */
    private void afterExecute() {
        connection.afterExecute();
    }

    /**
     * Counts the statement, adds its duration, then inspects the start of the sql text,
     * case-sensitively, for DDL. "CREATE TABLE foo (id INT)" reports foo as altered, "DROP TABLE
     * foo" reports foo, "ALTER TABLE foo ADD c INT" reports foo, and "CREATE TABLE foo AS SELECT
     * 1" has no '(' and reports foo through the third branch. Other sql is reported as an insert
     * or update on the table parsed from it, whether or not it changed rows.
     */
    private void afterInsertOrUpdate(String sql) {
        n.insertAndUpdateCount++;
        n.totalExecuteInsertAndUpdateNano += n.executionElapsedTime.toNanos();
        if (sql.startsWith("CREATE TABLE") && sql.indexOf('(') != -1)
            connection.afterTableAltered(sql.substring(sql.indexOf("TABLE") + "TABLE".length(), sql.indexOf('(')).trim());
        else if(sql.startsWith("DROP TABLE"))
            connection.afterTableAltered(sql.substring(sql.indexOf("TABLE") + "TABLE".length()).trim());
        else if(sql.startsWith("ALTER TABLE") || sql.startsWith("CREATE TABLE")) {
            String rest = sql.substring(sql.indexOf("TABLE") + "TABLE".length()).trim();
            int space = rest.indexOf(' ');
            connection.afterTableAltered((space == -1 ? rest : rest.substring(0, space)).trim());
        }
        else
            connection.afterInsertOrUpdate(SqlUtils.getSqlStatementTableName(sql));
    }

    /**
     * Prepared variant: uses the table name derived when the statement was built; CREATE TABLE
     * always reports an alteration, and other sql is reported only when the driver signalled
     * success.
     */
    private void afterInsertOrUpdate(boolean successful) {
        n.insertAndUpdateCount++;
        n.totalExecuteInsertAndUpdateNano += n.executionElapsedTime.toNanos();
        if (n.preparedSql.startsWith("CREATE TABLE"))
            connection.afterTableAltered(n.tableName);
        else if (successful)
            connection.afterInsertOrUpdate(n.tableName);
    }

    /**
     * Never returns normally: the interrupted flag turns any failure into Interruption, and
     * otherwise the connection's converted exception is thrown with the sql and current parameter
     * values. The SQLException return type lets callers write throw rethrow(e) so the compiler
     * sees the branch end.
     */
    protected SQLException rethrow(Throwable e) throws SQLException {
        if (interrupted) throw new Interruption();
        throw connection.rethrow(e, getSqlWithParameters());
    }

    /**
     * Variant for unprepared calls, where the per-call sql is the context instead of the prepared
     * sql with parameters.
     */
    protected SQLException rethrow(Throwable e, String sql) throws SQLException {
        if (interrupted) throw new Interruption();
        throw connection.rethrow(e, sql);
    }

    /**
     * Stored in n rather than in this wrapper so the runnable stays with the pooled driver
     * statement.
     */
    protected void setCleanupBeforePoolingRunnable(Runnable<Error> clean) {
        n.cleanupBeforePoolingRunnable = clean;
    }
}

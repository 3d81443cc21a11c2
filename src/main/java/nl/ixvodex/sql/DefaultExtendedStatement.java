/*
 * Wraps a JDBC Statement or PreparedStatement and adds SQL rewriting, a shadow copy of each bound
 * parameter for logging, batch buffering, execution statistics and pooling on close. The nested
 * NativeStatement owns the native statement, the rewritten SQL and the parameter and counter
 * arrays, and is handed to each new wrapper, whose constructor resets its timing counters. A
 * statement is prepared when its key carries SQL: that SQL is rewritten once, when the
 * NativeStatement is built, whereas an unprepared statement rewrites every SQL string passed to
 * its execute methods. Each execution method calls beforeExecute or beforeExecuteQuery, then the
 * native call, then an after hook on the connection, and sends every failure through rethrow.
 * close logs the statistics, clears the batch, result set and parameters, restores changed limits
 * and hands the wrapper to connection.poolStatement.
 */
package nl.ixvodex.sql;

import nl.ixvodex.util.sql.StatementKey;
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
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLRecoverableException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import nl.ixvodex.sql.DefaultExtendedResultSet.Recycled;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.sql.ClosedPreparedStatement;
import nl.ixvodex.util.sql.ClosedStatement;

import org.apache.log4j.Logger;

/**
 * Serves as both the prepared and the plain statement type, and each method checks which kind the
 * shared NativeStatement holds.
 */
public class DefaultExtendedStatement implements ExtendedPreparedStatement, ExtendedStatement {
    private static final Logger log = Logger.getLogger(DefaultExtendedStatement.class);

    /**
     * The wrapping connection, used for the before and after hooks, data source settings, dead and
     * interrupted state, and translating exceptions.
     */
    protected final DefaultExtendedConnection connection;
    /**
     * The state that outlives this wrapper. Execution counters and the cached metadata are written
     * into it, not into the wrapper.
     */
    public final NativeStatement n;

    /**
     * Holds one native statement together with everything derived from its key. Its final fields
     * are fixed at construction, and the mutable counters below are shared by every wrapper built
     * on it.
     */
    public static final class NativeStatement {
        public final Statement nativeStatement;
        private final PreparedStatement nativePreparedStatement;
        private final String preparedNativeSql;
        /**
         * Null marks an unprepared statement. getNativeUnpreparedStatement and preprocessSql
         * refuse to run when it is set, and getNativePreparedStatement refuses when it is null.
         */
        final String preparedSql;
        private final String tableName;
        private final Names parameterNames;
        /**
         * Columns that removeNonExistingOptionalColumns dropped from the SQL. They are passed on
         * to each Recycled built for this statement.
         */
        private final String[] removedSelectColumns;
        public final StatementKey key;
        /**
         * Reused by setTimestamp(int, long), so that call allocates no new Timestamp. The same
         * instance is handed to the driver on every call.
         */
        public final Timestamp tempTimestamp = new Timestamp(0L);
        /**
         * Cached result set metadata. It stays null until getMetaData runs, or until the first
         * result set of a prepared statement is wrapped.
         */
        private Recycled recycled = null;
        /**
         * The parameter arrays are parallel and indexed by JDBC parameter index minus one, and all
         * are null for an unprepared statement. Integral and timestamp values go to
         * parameterLongs, float and double to parameterDoubles, and other values to
         * parameterObjects. parameterLengths holds a size estimate that feeds batchMemorySize, and
         * a zero there makes the value log as NULL.
         */
        public final Object[] parameterObjects;
        public final long[] parameterLongs;
        private final double[] parameterDoubles;
        public final long[] parameterLengths;
        public final int[] parameterTypes;

        /**
         * Batch counters read by executeBatchWhenBufferFull. Only executeBatch and clearBatch zero
         * them, not reset.
         */
        private long batchMemorySize = 0;
        private int batchRowCount = 0;
        /**
         * Set by beforeExecute and beforeExecuteQuery. afterInsertOrUpdate subtracts it from the
         * current time to add to totalExecuteInsertAndUpdateNano.
         */
        private long executionStartTimeNanos = Long.MIN_VALUE;
        /**
         * Per-wrapper statistics that close reports. reset zeroes them when a new wrapper takes
         * over this state.
         */
        private int insertAndUpdateCount = 0;
        private int affectedRowCount = 0;
        private long totalExecuteInsertAndUpdateNano = 0;

        protected NativeStatement(final DefaultExtendedConnection connection, final StatementKey key) throws SQLException {
            this.key = key;

            // With no SQL the native object is a plain Statement. The parameter arrays stay null,
            // and the parameter setters are not usable in this mode.
            if (key.sql == null) {
                preparedSql = null;
                preparedNativeSql = null;
                parameterNames = null;
                removedSelectColumns = Clasz.strings.emptyArray();
                // The key's constructorType is read with the numbering of
                // createNativeUnpreparedStatement here, which differs from the prepared numbering.
                nativeStatement = createNativeUnpreparedStatement(connection.nativeConnection.connection,key);
                tableName = null;
                nativePreparedStatement = null;
                parameterObjects = null;
                parameterLongs = null;
                parameterDoubles = null;
                parameterLengths = null;
                parameterTypes = null;
            } else {
                // sql starts as the caller's SQL, so if the first rewrite step fails, the error
                // message shows the original text.
                String sql = key.sql;
                try {
                    // Output lists that removeNonExistingOptionalColumns fills with the parameter
                    // names and columns it removed.
                    final ArrayList<String> removedParameterNames = new ArrayList<String>();
                    final ArrayList<String> removedColumns = new ArrayList<String>();
                    // The order matters: the data source preprocessor runs first, then the
                    // optional column removal on its output, then the missing VALUES part is added
                    // to INSERTs.
                    sql = SqlUtils.addInsertValuesPartWhenMissing(SqlUtils.removeNonExistingOptionalColumns(connection.getDataSource().getSqlPreprocessor().apply(connection, key.sql), connection.getDataSource(), removedParameterNames, removedColumns));
                    preparedSql = sql;
                    removedSelectColumns = Clasz.strings.newArrayFrom(removedColumns);
                    // Names gets the parameter names still present in the rewritten SQL, plus the
                    // names removed with optional columns.
                    parameterNames = new Names(
                            SqlUtils.getParameterNames(preparedSql),
                            Clasz.strings.newArrayFrom(removedParameterNames),
                            preparedSql);
                    // The table name is taken from the unrewritten key SQL.
                    tableName = SqlUtils.getSqlStatementTableName(key.sql);
                    // The native statement is prepared from the data source's native form of the
                    // SQL, while preparedSql keeps the rewritten portable form used for logging.
                    preparedNativeSql = connection.getDataSource().toNativeSql(preparedSql);
                    nativePreparedStatement = createNativePreparedStatement(connection.nativeConnection.connection,key, preparedNativeSql);
                } catch (final SQLRecoverableException e) {
                    throw e;
                } catch (SQLException e) {
                    // Other SQL errors are rewrapped with the SQL appended after a newline,
                    // keeping the SQL state and vendor error code and the original as cause.
                    throw new SQLException(e.getMessage() + '\n' + sql, e.getSQLState(), e.getErrorCode(), e);
                } catch (final Throwable e) {
                    // Any non-SQL failure from the rewrite steps becomes an SQLException that
                    // carries the SQL text.
                    throw new SQLException(e.getMessage() + '\n' + sql, e);
                }
                // nativeStatement aliases the prepared statement, so close and the generic
                // Statement getters work the same way for both kinds.
                nativeStatement = nativePreparedStatement;
                // The array size is the number of '?' characters in the native SQL. For example,
                // "INSERT INTO t (a, b) VALUES (?, ?)" gives arrays of length 2, and zero uses the
                // shared empty arrays.
                final int countChar = TextUtils.countChar(preparedNativeSql, '?');
                parameterObjects = countChar == 0 ? Clasz.objects.emptyArray() : new Object[countChar];
                parameterLongs = countChar == 0 ? Clasz.longs.emptyArray() : new long[countChar];
                parameterDoubles = countChar == 0 ? Clasz.doubles.emptyArray() : new double[countChar];
                parameterLengths = countChar == 0 ? Clasz.longs.emptyArray() : new long[countChar];
                parameterTypes = Clasz.ints.newArray(countChar);
            }
        }

        /**
         * Clears only the timing and affected-row statistics. Batch counters, bound parameter
         * shadows and the recycled metadata carry over to the next wrapper.
         */
        private void reset() throws SQLException {
            executionStartTimeNanos = Long.MIN_VALUE;
            totalExecuteInsertAndUpdateNano = 0;
            insertAndUpdateCount = 0;
            affectedRowCount = 0;
         }

        /**
         * Closing failures are logged only at debug level. An interruption cause re-sets the
         * thread's interrupt flag so it is not lost.
         */
        void close() {
            try {
                nativeStatement.close();
            } catch (Exception e) {
                if (ExceptionUtils.isInterruption(e))
                    Thread.currentThread().interrupt();
                if (log.isDebugEnabled())
                    log.debug(e.getMessage(), e);
            }
        }
    }

    /**
     * Set only in the finally of close. Once true, prepared access throws, unprepared access
     * returns ClosedStatement.INSTANCE, and checkClosed throws.
     */
    private boolean closed = false;
    /**
     * The one result set this wrapper handed out that is still open. checkClosed closes it, and
     * onResultSetClosed clears it.
     */
    private DefaultExtendedResultSet currentResultSet = null;
    /**
     * Volatile, so a flag set through markInterrupted from another thread is seen here. While set,
     * rethrow turns every failure into an Interruption, and close re-sets the thread's interrupt
     * flag.
     */
    private volatile boolean interrupted = false;
    /**
     * -1 means the value was never changed through this wrapper. The first setFetchSize or
     * setMaxRows records the native value so close can restore it.
     */
    private int oldFetchSize = -1;
    private int oldMaxRows = -1;
    /**
     * Only stored and returned through setStackTrace and getStackTrace.
     */
    private StackTraceElement[] stackTrace = null;

    /**
     * reset runs before the state is attached, so statistics from the previous wrapper on the same
     * NativeStatement are not counted again.
     */
    public DefaultExtendedStatement(final DefaultExtendedConnection connection, final NativeStatement state) throws SQLException {
        this.connection = connection;
        state.reset();
        this.n = state;
    }

    /**
     * Factory for result set wrappers. A subclass can override it to return its own result set
     * type.
     */
    protected DefaultExtendedResultSet createExtendedResultSet(ResultSet rs,final Recycled recycled) throws SQLException {
        return new DefaultExtendedResultSet(this, rs,recycled);
    }

    /**
     * Picks the native statement by kind. The prepared path throws when closed, and the unprepared
     * path returns a closed placeholder.
     */
    protected Statement getNativeStatement() throws SQLException {
        return n.key.sql == null ? getNativeUnpreparedStatement() : getNativePreparedStatement();
    }

    /**
     * For a plain statement on a closed wrapper or connection, this returns the shared
     * ClosedStatement.INSTANCE instead of throwing.
     */
    protected Statement getNativeUnpreparedStatement() throws SQLException {
        if(n.preparedSql != null) throw new UnsupportedOperationException("Do not specify a sql string for a prepared statement");
        if (closed) return ClosedStatement.INSTANCE;
        if (connection.isClosed()) return ClosedStatement.INSTANCE;
        return n.nativeStatement;
    }

    protected PreparedStatement getNativePreparedStatement() throws SQLException {
        if (n.preparedSql == null)
            throw new UnsupportedOperationException("This is not a prepared statement");
        // The SQLException message carries the SQL, so the closed statement can be identified in
        // logs.
        if (closed)
            throw new SQLException("Statement is closed "+n.preparedSql);
        // Checked only when assertions are enabled. The native statement must still belong to the
        // connection's current native connection.
        assert n.nativePreparedStatement.getConnection() == connection.getNativeConnection();
        return n.nativePreparedStatement;
    }

    /**
     * Throws IllegalStateException rather than SQLException when this wrapper is closed. A result
     * set left open is logged as an error and closed, so every setter and execution starts without
     * a live cursor.
     */
    protected void checkClosed() throws SQLException {
        if (closed) throw new IllegalStateException("Statement is closed");
        if (currentResultSet == null) return;
        log.error("ResultSet returned by previous call to preparedStatement.executeQuery should be closed before resetting parameters or calling executeQuery again:"+n.preparedSql);
        currentResultSet.close();
    }

     static PreparedStatement createNativePreparedStatement(final Connection connection, final StatementKey key, final String nativeSql) throws SQLException {
        switch (key.constructorType) {
            case 0:
                return connection.prepareStatement(nativeSql);
            case 1:
                return connection.prepareStatement(nativeSql, key.autoGeneratedKeys);
            case 2:
                return connection.prepareStatement(nativeSql, key.resultSetType, key.resultSetConcurrency);
            case 3:
                return connection.prepareStatement(nativeSql, key.resultSetType, key.resultSetConcurrency, key.resultSetHoldability);
            case 4:
                return connection.prepareStatement(nativeSql, key.columnIndexes);
            case 5:
                return connection.prepareStatement(nativeSql, key.columnNames);
            default:
                throw new RuntimeException("Unknown constructor type:" + key.constructorType);
        }
    }

    /**
     * Uses its own numbering: 0 for plain, 1 for type and concurrency, 2 for type, concurrency and
     * holdability. Code 1 therefore means something different here than for prepared statements.
     */
    static Statement createNativeUnpreparedStatement(final Connection nativeConnection, final StatementKey key) throws SQLException {
        switch (key.constructorType) {
            case 0:
                return  nativeConnection.createStatement();
            case 1:
                return nativeConnection.createStatement(key.resultSetType, key.resultSetConcurrency);
            case 2:
                return  nativeConnection.createStatement(key.resultSetType, key.resultSetConcurrency, key.resultSetHoldability);
            default:
                throw new RuntimeException("Unknown constructor type:" + key.constructorType);
        }
    }

    // ExtendedPreparedStatement implementations

    @Override
    public int executeUpdate() throws SQLException {
        // Writes are refused on a read-only data source, and a pending connection interruption is
        // raised before any native work starts.
        checkWritable();
        connection.checkInterrupted();
        try {
            // lastSql is recorded before the call, so the connection knows the SQL being run even
            // if the call fails.
            connection.nativeConnection.lastSql = n.preparedSql;
            beforeExecute();
            int r = getNativePreparedStatement().executeUpdate();
            // The update is recorded as a write for the table only when the count is positive or
            // SUCCESS_NO_INFO. A count of 0 still adds to the statistics but not to the table
            // notification.
            afterInsertOrUpdate(isUpdateSuccessful(r));
            n.affectedRowCount += r;
            return r;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void addBatch() throws SQLException {
        // Goes through the same writable and interruption checks and before hook as an execution,
        // and afterExecute always follows.
        checkWritable();
        connection.checkInterrupted();
        try {
            beforeExecute();
            getNativePreparedStatement().addBatch();
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            afterExecute();
        }
        // Sizes are added only after the native addBatch succeeds. For example, setInt (4) and
        // setString("abc") (3) add 7 bytes to batchMemorySize.
        n.batchMemorySize += LongArrayUtils.sum(n.parameterLengths);
        n.batchRowCount++;
    }

    @Override
    public void clearParameters() throws SQLException {
        // Runs the connection hook with the non-writing flag, the same path a query uses.
        checkClosed();
        try {
            beforeExecuteQuery();
            getNativePreparedStatement().clearParameters();
        } catch (final Throwable e) {
            throw rethrow(e);
        } finally {
            afterExecute();
        }
        // Only objects and lengths are cleared. A zero length alone makes getParameterAsString
        // print NULL, whatever values remain in the long and double arrays.
        Arrays.fill(n.parameterObjects, null);
        Arrays.fill(n.parameterLengths, 0);
    }

    @Override
    public boolean execute() throws SQLException {
        checkWritable();
        connection.checkInterrupted();
        connection.nativeConnection.lastSql = n.preparedSql;
        try {
            beforeExecute();
            boolean r = getNativePreparedStatement().execute();
            // A false result means the statement produced an update count and no result set, so
            // the count is fetched and recorded as an insert or update.
            if (!r) afterInsertOrUpdate(isUpdateSuccessful(getUpdateCount()));
            return r;
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setByte(parameterIndex, x);
        // Primitive setters write the value into parameterLongs or parameterDoubles and leave the
        // parameterObjects slot untouched. The length is the value's byte width, here 1.
        n.parameterLongs[parameterIndex - 1] = x;
        n.parameterLengths[parameterIndex - 1] = 1;
        n.parameterTypes[parameterIndex - 1] = Types.SMALLINT;
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setDouble(parameterIndex, x);
        // Doubles use 8 bytes and floats 4 for the batch memory estimate.
        n.parameterDoubles[parameterIndex - 1] = x;
        n.parameterLengths[parameterIndex - 1] = 8;
        n.parameterTypes[parameterIndex - 1] = Types.DOUBLE;
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setFloat(parameterIndex, x);
        n.parameterDoubles[parameterIndex - 1] = x;
        n.parameterLengths[parameterIndex - 1] = 4;
        n.parameterTypes[parameterIndex - 1] = Types.FLOAT;
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setInt(parameterIndex, x);
        n.parameterLongs[parameterIndex - 1] = x;
        n.parameterLengths[parameterIndex - 1] = 4;
        n.parameterTypes[parameterIndex - 1] = Types.INTEGER;
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNull(parameterIndex, sqlType);
        n.parameterObjects[parameterIndex - 1] = null;
        n.parameterLengths[parameterIndex - 1] = 0;
        n.parameterTypes[parameterIndex - 1] = sqlType;
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setLong(parameterIndex, x);
        n.parameterLongs[parameterIndex - 1] = x;
        n.parameterLengths[parameterIndex - 1] = 8;
        n.parameterTypes[parameterIndex - 1] = Types.BIGINT;
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setShort(parameterIndex, x);
        n.parameterLongs[parameterIndex - 1] = x;
        // Shorts are tagged INTEGER with length 2, while bytes are tagged SMALLINT.
        n.parameterLengths[parameterIndex - 1] = 2;
        n.parameterTypes[parameterIndex - 1] = Types.INTEGER;
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBoolean(parameterIndex, x);
        // Booleans are kept as boxed objects with length 1, so they log through toString as true
        // or false.
        setParameter(parameterIndex,x ?Boolean.TRUE:Boolean.FALSE, 1, Types.BOOLEAN);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBytes(parameterIndex, x);
        // The length is the array size, and a null array gives 0, which logs as NULL.
        setParameter(parameterIndex, x,x == null ? 0 : x.length, Types.LONGVARBINARY);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setAsciiStream(parameterIndex, x, length);
        setParameter(parameterIndex, x, length, Types.LONGVARCHAR);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBinaryStream(parameterIndex, x, length);
        setParameter(parameterIndex, x,length, Types.LONGVARBINARY);
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setUnicodeStream(parameterIndex, x, length);
        setParameter(parameterIndex, x, length, Types.LONGVARCHAR);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setCharacterStream(parameterIndex, x, length);
        setParameter(parameterIndex, x, length, Types.LONGVARCHAR);
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        // Timestamps are routed to setTimestamp, which checks the supported range and applies the
        // connection's calendar.
        if (x instanceof Timestamp) {
            setTimestamp(parameterIndex, (Timestamp) x);
            return;
        }
        checkClosed();
        getNativePreparedStatement().setObject(parameterIndex, x);
        // Generic objects are recorded with length 0, so they add nothing to batchMemorySize and
        // log as NULL in getSqlWithParameters.
        setParameter(parameterIndex, x,0, Types.OTHER);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        // Timestamps are rerouted only when the target type is TIMESTAMP. Any other target type
        // goes straight to the driver.
        if ((x instanceof Timestamp) && targetSqlType == Types.TIMESTAMP) {
            setTimestamp(parameterIndex, (Timestamp) x);
            return;
        }
        checkClosed();
        getNativePreparedStatement().setObject(parameterIndex, x, targetSqlType);
        setParameter(parameterIndex, x,0, targetSqlType);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        // This overload never reroutes timestamps, so the range check and calendar are skipped
        // here.
        checkClosed();
        getNativePreparedStatement().setObject(parameterIndex, x, targetSqlType, scaleOrLength);
        setParameter(parameterIndex, x,0, targetSqlType);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setAsciiStream(parameterIndex, x, length);
        setParameter(parameterIndex, x,length, Types.LONGVARCHAR);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        // Lengths up to Integer.MAX_VALUE are passed to the int overload. For example, 1000 is
        // bound through setBinaryStream(int, InputStream, int).
        if (length <= Integer.MAX_VALUE) {
            setBinaryStream(parameterIndex, x, (int) length);
            return;
        }
        checkClosed();
        getNativePreparedStatement().setBinaryStream(parameterIndex, x, length);
        setParameter(parameterIndex, x,length, Types.LONGVARBINARY);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        // The same narrowing as setBinaryStream: lengths that fit an int use the int overload.
        if (length <= Integer.MAX_VALUE) {
            setCharacterStream(parameterIndex, x, (int) length);
            return;
        }

        checkClosed();
        getNativePreparedStatement().setCharacterStream(parameterIndex, x, length);
        setParameter(parameterIndex, x, length, Types.LONGVARCHAR);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        // Streams without a known length record 0. That adds nothing to the batch size and makes
        // the parameter log as NULL.
        checkClosed();
        getNativePreparedStatement().setAsciiStream(parameterIndex, x);
        setParameter(parameterIndex, x,0, Types.LONGVARCHAR);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBinaryStream(parameterIndex, x);
        setParameter(parameterIndex, x, 0, Types.LONGVARBINARY);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setCharacterStream(parameterIndex, x);
        setParameter(parameterIndex, x, 0, Types.LONGVARCHAR);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNCharacterStream(parameterIndex, x);
        setParameter(parameterIndex, x, 0, Types.LONGVARCHAR);
    }

    @Override
    public void setClob(int parameterIndex, Reader x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setClob(parameterIndex, x);
        setParameter(parameterIndex, x, 0, Types.CLOB);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBlob(parameterIndex, x);
        setParameter(parameterIndex, x, 0, Types.BLOB);
    }

    @Override
    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNClob(parameterIndex, x);
        setParameter(parameterIndex, x, 0, Types.NCLOB);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNull(parameterIndex, sqlType, typeName);
        // Records a null object with length 0 and the given SQL type, the same as the two-argument
        // setNull.
        setParameter(parameterIndex, null, 0, sqlType);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setString(parameterIndex, x);
        // The length is the character count, so "abc" records 3. Null records 0 and logs as NULL.
        setParameter(parameterIndex, x, x == null ? 0 : x.length(), Types.VARCHAR);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBigDecimal(parameterIndex, x);
        // Decimals count a fixed 8 bytes whatever their precision.
        setParameter(parameterIndex,x,x == null ? 0 : 8, Types.DECIMAL);
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setURL(parameterIndex, x);
        // The length is the URL's string length.
        setParameter(parameterIndex,x, x==null?0:x.toString().length(), Types.VARCHAR);
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setArray(parameterIndex, x);
        setParameter(parameterIndex, x,0, Types.OTHER);
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBlob(parameterIndex, x);
        // Blob and Clob lengths come from their length() calls, which can involve the driver.
        setParameter(parameterIndex, x,x==null?0:x.length(), Types.BLOB);
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setClob(parameterIndex, x);
        setParameter(parameterIndex, x,x==null?0:x.length(), Types.CLOB);
    }

    /**
     * Final, so subclasses cannot re-enable it. Both the date overloads and the time overloads
     * throw and point callers to setTimestamp.
     */
    @Override final
    public void setDate(int parameterIndex, Date x) throws SQLException {
        throw new UnsupportedOperationException("Dates not supported, use setTimeStamp");
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        // Passes through to the driver without rethrow or any before and after hooks.
        return getNativePreparedStatement().getParameterMetaData();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        getNativePreparedStatement().setRowId(parameterIndex, x);
        // Row ids record a fixed length of 8.
        setParameter(parameterIndex, x,8, Types.ROWID);
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNString(parameterIndex, value);
        // National strings record a fixed 8 regardless of content, so even a null value does not
        // log as NULL.
        setParameter(parameterIndex, value,8, Types.NVARCHAR);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNCharacterStream(parameterIndex, value, length);
        setParameter(parameterIndex, value,8, Types.NVARCHAR);
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNClob(parameterIndex, value);
        setParameter(parameterIndex, value,value==null?0:value.length(), Types.NCLOB);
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
        setParameter(parameterIndex, xmlObject,0, Types.OTHER);
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setRef(parameterIndex, x);
        setParameter(parameterIndex, x,0, Types.REF);
    }

    @Override
    public DefaultExtendedResultSet executeQuery()  throws SQLException {
        connection.checkInterrupted();
        try {
            // The prepared statement is fetched before lastSql is set, so a closed statement
            // throws without changing lastSql.
            PreparedStatement preparedStatement = getNativePreparedStatement();
            connection.nativeConnection.lastSql = n.preparedSql;
            beforeExecuteQuery();
            // getExtendedResultSet calls checkClosed, which closes any result set still open from
            // the previous query before the new one is registered.
            return getExtendedResultSet(preparedStatement.executeQuery(), n.preparedSql);
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            // afterExecute runs when this call returns, not when the returned result set is
            // closed.
            afterExecute();
        }
    }

    @Override
    public BlobInputStream getBlobInputStream(nl.ixvodex.util.function.Runnable<SQLException> closeRunnable)throws SQLException {

        // Returns a stream over the single column of the first row. The stream's close callback
        // checks for extra rows, closes the result set and runs closeRunnable.
        BlobInputStream result = null;
        final DefaultExtendedResultSet resultSet = executeQuery();
        try {
            // The query must select exactly one column. Otherwise IllegalStateException is thrown
            // and the finally block cleans up.
            if (resultSet.getMetaData().getColumnCount() != 1)
                throw new IllegalStateException("Query should only contain one column " + getSql());

            if (!resultSet.next()) return null;
            result = resultSet.getBinaryStream(1,()->{
                try {
                    try {
                        // An extra row is only logged, together with the bound parameters, and the
                        // first row's value is still returned.
                        if (resultSet.next()) log.error("Multiple rows returned\n" + getSqlWithParameters());
                    } finally {
                        ExceptionUtils.close(resultSet);
                        ExceptionUtils.run(closeRunnable);
                    }
                } catch (Throwable t) {
                    // Checked exceptions from closing are rethrown through the callback without
                    // being wrapped.
                    throw sneakyThrow(t);
                }
            });
            return result;

        } finally {
            // The result set is closed, and the close action run, here only when no stream was
            // handed out: on an exception, or when there was no row. Otherwise the stream owns it.
            if (result == null) {
                ExceptionUtils.close(resultSet);
                closeRunnable.run();
            }
        }
    }

    @Override
    public Reader getClobReader(nl.ixvodex.util.function.Runnable<SQLException> closeRunnable)throws SQLException {

        // Works like getBlobInputStream, but returns a character reader over the single column of
        // the first row.
        ClobReader result = null;
        final DefaultExtendedResultSet resultSet = executeQuery();
        try {
            if (resultSet.getMetaData().getColumnCount() != 1)
                throw new IllegalStateException("Query should only contain one column " + getSql());

            if (!resultSet.next()) return null;
            result = resultSet.getCharacterStream(1, () -> {
                try {
                    try {
                        // As with the blob stream, a second row is logged as an error and never
                        // thrown.
                        if (resultSet.next()) log.error("Multiple rows returned\n" + getSqlWithParameters());
                    } finally {
                        ExceptionUtils.close(resultSet);
                        ExceptionUtils.run(closeRunnable);
                    }
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            });
            return result;

        } finally {
            // Without a reader (no row, or a NULL value) nobody can close it, so the statement's
            // close action runs here.
            if (result == null) {
                ExceptionUtils.close(resultSet);
                closeRunnable.run();
            }
        }
    }

    @Override
    public MemoryResultSetMetaData getMetaData() throws SQLException {
        // Metadata is cached in the NativeStatement, so later wrappers on the same state skip the
        // driver call.
        final Recycled recycled = n.recycled;
        if (recycled != null) return recycled.resultSetMetaData;

        try {
            // Runs the connection hooks as a read, with afterExecute in finally.
            beforeExecuteQuery();
            final ResultSetMetaData nativeResultSetMetaData = getNativePreparedStatement().getMetaData();
            // Some drivers return null before execution. In that case a query built by
            // getNoRowsSql is parsed to read the metadata.
            final MemoryResultSetMetaData newResultSetMetaData = nativeResultSetMetaData == null ? connection.parse(getNoRowsSql(), rs -> rs.getMetaData()) : new MemoryResultSetMetaData(nativeResultSetMetaData);
            // The cached Recycled also keeps the removed columns and the SQL, so later result sets
            // use it instead of reading native metadata.
            n.recycled = new Recycled(connection.getDataSource(), newResultSetMetaData, n.removedSelectColumns, n.preparedSql);
            return newResultSetMetaData;
        } catch (Throwable t) {
            throw rethrow(t);
        } finally {
            afterExecute();
        }
    }

    /**
     * Builds a query that returns no rows. Text from WHERE onward is cut off, which also drops the
     * parameter markers. For example, "SELECT a FROM t WHERE b=?" becomes "SELECT a FROM t  WHERE
     * 1=2", and "SELECT a FROM t ORDER BY a" becomes "SELECT a FROM t  WHERE 1=2 ORDER BY a".
     * Matching is case-sensitive.
     */
    private String getNoRowsSql() {
        String s = n.preparedSql;
        int i = s.indexOf("WHERE");
        if (i != -1) s = s.substring(0, i);
        else {
            int end = s.indexOf("GROUP BY");
            if (end == -1) end = s.indexOf("ORDER BY");
            if (end != -1) return s.substring(0, end) + " WHERE 1=2 " + s.substring(end);
        }
        return s + " WHERE 1=2";
    }

    @Override final
    public void setTime(int parameterIndex, Time x) throws SQLException {
        throw new UnsupportedOperationException("Times not supported, use setTimestamp");
    }

    @Override
    public void setTimestamp(final int parameterIndex, final Timestamp x) throws SQLException {

        // A null timestamp becomes setNull with TIMESTAMP, so it records length 0 and logs as
        // NULL.
        if (x == null) {
            setNull(parameterIndex, Types.TIMESTAMP);
            return;
        }

        // The range check runs before checkClosed, so an unsupported value throws SQLException
        // even on a closed statement.
        if (!connection.getDataSource().getSupportedTimeStampPeriod().contains(x))
            throw new SQLException(x+" not supported");

        checkClosed();
        try {
            // The shadow slots are written only after the native call succeeds. The epoch
            // milliseconds are stored in parameterLongs with length 8.
            setNativeTimestamp(parameterIndex, x);
            n.parameterTypes[parameterIndex - 1] = Types.TIMESTAMP;
            n.parameterLengths[parameterIndex - 1] = 8;
            n.parameterLongs[parameterIndex - 1] = x.getTime();
        } catch (final Throwable e) {
            final SQLException exception = rethrow(e);
            if (exception instanceof SQLRecoverableException) throw exception;
            if (exception instanceof SQLUniqueConstraintViolationException) throw exception;
            throw new SQLException("Error setting timestamp parameter  "+parameterIndex+" with "+ DateUtils.toString(x.getTime())+' '+ExceptionUtils.getMessage(e),e);
        }
    }

    /**
     * Overridable binding step. The default passes the connection's calendar to the driver.
     */
    protected void setNativeTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        getNativePreparedStatement().setTimestamp(parameterIndex, x, connection.getCalendar());
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        // Delegates to setDate, which always throws, so the calendar never matters.
        setDate(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        setTime(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        // The given calendar is ignored, and setNativeTimestamp binds with the connection's
        // calendar instead.
        setTimestamp(parameterIndex, x);
    }


    // regular Statement

    @Override
    public int getFetchDirection() throws SQLException {
        // Like the other plain pass-through methods below, this works on either kind of native
        // statement and sends failures through rethrow, which turns them into an Interruption once
        // the wrapper is marked interrupted.
        try {
            return getNativeStatement().getFetchDirection();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getFetchSize() throws SQLException {
        try {
            return getNativeStatement().getFetchSize();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        try {
            return getNativeStatement().getMaxFieldSize();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getMaxRows() throws SQLException {
        try {
            return getNativeStatement().getMaxRows();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        try {
            return getNativeStatement().getQueryTimeout();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        try {
            return getNativeStatement().getResultSetConcurrency();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        try {
            return getNativeStatement().getResultSetHoldability();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getResultSetType() throws SQLException {
        try {
            return getNativeStatement().getResultSetType();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getUpdateCount() throws SQLException {
        try {
            return getNativeStatement().getUpdateCount();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Sets the flag that rethrow and close check.
     */
    void markInterrupted() {
        this.interrupted = true;
    }

    @Override
    public void cancel() throws SQLException {
        try {
            getNativeStatement().cancel();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void clearBatch() throws SQLException {
        checkClosed();
        // Skips the native call when nothing was batched through this state.
        if (n.batchRowCount == 0)
            return;
        try {
            getNativeStatement().clearBatch();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
        // Counters are zeroed only after the native clear succeeds.
        n.batchRowCount = 0;
        n.batchMemorySize = 0;
    }

    @Override
    public void clearWarnings() throws SQLException {
        try {
            getNativeStatement().clearWarnings();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void close() {
        // Repeated calls do nothing, so the statement is pooled only once per wrapper.
        if (closed) return;

        // Rounds nanoseconds to the nearest millisecond. For example, 2,499,999 ns gives 2499 µs,
        // plus 500 makes 2999, divided by 1000 gives 2 ms; 2,500,000 ns gives 3 ms.
        final long executionMillis = (n.totalExecuteInsertAndUpdateNano / 1000 + 500) / 1000;
        // Writes are summarized only if any ran, either at debug level or when their total time
        // reaches the data source's threshold.
        if (n.insertAndUpdateCount > 0 && (log.isDebugEnabled() || executionMillis >= connection.getDataSource().getLogQueryMinimalExecutionMillis())) {
            String text;
            if (n.nativePreparedStatement != null)
                text = "Executed " + n.insertAndUpdateCount + " statements affected " + n.affectedRowCount + " rows in " + executionMillis + " ms for sql " + getSqlWithParameters();
            else
                text = "Executed "+n.insertAndUpdateCount+" statements affected "+n.affectedRowCount+" rows";
            // Slow statements are logged at info with the thread name, and others only at debug.
            if (executionMillis >= connection.getDataSource().getLogQueryMinimalExecutionMillis())
                log.info(Thread.currentThread().getName()+' '+text);
            else
                log.debug(text);
        }
        try {
            // On a dead connection the cleanup is skipped, but the finally block still marks this
            // closed and pools it.
            if (connection.isDead()) return;
            // clearBatch and clearParameters both call checkClosed, so they must run before closed
            // is set in the finally block.
            if (n.batchRowCount > 0) clearBatch();
            // Skipped when the native statement is the closed placeholder.
            if (n.nativeStatement != ClosedPreparedStatement.INSTANCE) {
                // Resets the row limit to unlimited. If setMaxRows was called, resetMaxRows in the
                // finally block then restores the recorded value.
                if (n.nativeStatement != null) n.nativeStatement.setMaxRows(0);
                if (currentResultSet != null) currentResultSet.close();
                // Unprepared statements have null parameter arrays, so their parameters are never
                // cleared.
                if (n.parameterLengths != null && n.parameterLengths.length > 0) clearParameters();
            }
        } catch (final SQLNonTransientConnectionException e) {
            connection.markDead();
            connection.markExceptionOccurred();
        } catch (final SQLRecoverableException e) {
            // A recoverable failure caused at its root by an interruption marks this wrapper
            // interrupted instead of killing the connection. Any other recoverable failure marks
            // the connection dead.
            if (ExceptionUtils.isInterruption(ExceptionUtils.getDeepestCause(e)))
                interrupted = true;
            if (!interrupted)
                connection.markDead();
            connection.markExceptionOccurred();
        } catch (final Interruption interruption) {
            if (log.isDebugEnabled()) log.debug(interruption.getMessage(), interruption);
            connection.markExceptionOccurred();
            interrupted = true;
        } catch (final Error error) {
            connection.markExceptionOccurred();
            throw error;
        } catch (final Exception exception) {
            // Any other exception is treated as a broken connection.
            if (log.isDebugEnabled()) log.debug(exception.getMessage(), exception);
            connection.markDead();
            connection.markExceptionOccurred();
        } finally {
            // Runs on every path, including a dead connection and a thrown Error.
            closed = true;
            resetFetchSize();
            resetMaxRows();
            // Do the pooling
            connection.poolStatement(this);
            // Restores the thread's interrupt status after pooling, when an interruption was seen
            // here or earlier.
            if (interrupted) Thread.currentThread().interrupt();
        }
    }

    /**
     * Reads the native fields directly, because closed is already true and
     * getNativePreparedStatement would throw. Failures are only logged.
     */
    private void resetMaxRows() {
        if (oldMaxRows == -1) return;
        try {
            (n.preparedSql == null ? n.nativeStatement : n.nativePreparedStatement).setMaxRows(oldMaxRows);
        } catch (final SQLException exception) {
            log.error(exception.getMessage(), exception);
        }
    }

    /**
     * The same pattern as resetMaxRows, for the fetch size.
     */
    private void resetFetchSize() {
        if (oldFetchSize == -1) return;
        try {
            (n.preparedSql == null ? n.nativeStatement : n.nativePreparedStatement).setFetchSize(oldFetchSize);
        } catch (final SQLException exception) {
            log.error(exception.getMessage(), exception);
        }
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        try {
            getNativeStatement().setPoolable(poolable);
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean isPoolable() throws SQLException {
        try {
            return getNativeStatement().isPoolable();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        try {
            getNativeStatement().closeOnCompletion();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        try {
            return getNativeStatement().isCloseOnCompletion();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        try {
            // Unwrapping goes to the native statement, so this wrapper itself is never returned.
            return getNativeStatement().unwrap(iface);
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        try {
            return getNativeStatement().isWrapperFor(iface);
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        try {
            return getNativeStatement().getMoreResults();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * SUCCESS_NO_INFO (-2) counts as success, while 0 and EXECUTE_FAILED (-3) do not.
     */
    private static boolean isUpdateSuccessful(final int updateCount) {
        return updateCount > 0 || updateCount == SUCCESS_NO_INFO;
    }

    /**
     * True when at least one batch entry succeeded. An empty array gives false.
     */
    private static boolean isAnyUpdateSuccessful(final int[] updateCounts) {
        for (final int updateCount : updateCounts)
            if (isUpdateSuccessful(updateCount))
                return true;
        return false;
    }

    @Override
    public int[] executeBatch() throws SQLException {
        checkWritable();
        connection.checkInterrupted();
        // An empty batch returns an empty array before checkClosed, so even a closed statement
        // returns it without error.
        if (this.n.batchRowCount == 0)
            return Clasz.ints.emptyArray();
        checkClosed();
        try {
            beforeExecute();
            int[] nativeExecuteBatch = getNativeStatement().executeBatch();
            // With at least one successful entry, the whole batch notifies the connection about
            // the table once.
            if (nativeExecuteBatch != null) afterInsertOrUpdate(isAnyUpdateSuccessful(nativeExecuteBatch));
            // afterInsertOrUpdate already added 1, so length − 1 makes each entry count once. For
            // example, three entries give 1 + 2 = 3.
            if (nativeExecuteBatch != null) n.insertAndUpdateCount += nativeExecuteBatch.length - 1;
            // Adds to the affected count. Negative sums, which can arise from SUCCESS_NO_INFO (-2)
            // entries, are clamped to 0. For example, [1, -2] sums to -1 and adds 0.
            if (nativeExecuteBatch != null) n.affectedRowCount += Math.max(0, IntArrayUtils.sum(nativeExecuteBatch));
            // The batch counters are zeroed only after a successful native executeBatch.
            this.n.batchRowCount = 0;
            this.n.batchMemorySize = 0;
            return nativeExecuteBatch;
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setFetchDirection(final int direction) throws SQLException {
        checkClosed();
        try {
            getNativeStatement().setFetchDirection(direction);
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setFetchSize(final int rows) throws SQLException {
        checkClosed();
        try {
            final Statement statement = getNativeStatement();
            // Only the first change records the original value, so several calls still restore the
            // value from before the first one.
            if (oldFetchSize == -1) oldFetchSize = statement.getFetchSize();
            statement.setFetchSize(rows);
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setMaxFieldSize(final int max) throws SQLException {
        checkClosed();
        try {
            getNativeStatement().setMaxFieldSize(max);
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setMaxRows(final int max) throws SQLException {
        checkClosed();
        try {
            final Statement statement = getNativeStatement();
            // Records the original row limit the first time, for resetMaxRows to restore at close.
            if (oldMaxRows == -1) oldMaxRows = statement.getMaxRows();
            statement.setMaxRows(max);
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setQueryTimeout(final int seconds) throws SQLException {
        checkClosed();
        try {
            getNativeStatement().setQueryTimeout(seconds);
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean getMoreResults(final int current) throws SQLException {
        try {
            return getNativeStatement().getMoreResults(current);
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setEscapeProcessing(final boolean enable) throws SQLException {
        try {
            getNativeStatement().setEscapeProcessing(enable);
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        checkWritable();
        connection.checkInterrupted();
        try {
            beforeExecute();
            // The parameter variable is replaced by the rewritten SQL, so errors and the after
            // hook see the form that was actually sent.
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            final int updateCount = getNativeUnpreparedStatement().executeUpdate(sql);
            n.affectedRowCount += updateCount;
            return updateCount;
        } catch (final Throwable e) {
            throw rethrow(e, sql);
        } finally {
            // Runs on failure too, so a failed statement is still counted and can still notify the
            // connection about its table.
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public void addBatch(final String sql) throws SQLException {
        try {
            getNativeUnpreparedStatement().addBatch(preprocessSql(sql));
            n.batchRowCount++;
        } catch (final Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public void setCursorName(final String name) throws SQLException {
        try {
            getNativeStatement().setCursorName(name);
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        checkWritable();

        connection.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;

            // Multiple statements separated by ';' are executed one by one
            if (TextUtils.countChar(sql, ';') > 1) {
                boolean r = false;
                final String[] split = TextUtils.split(sql, ';');
                for (int i = 0; i < split.length; i++)
                    if (!split[i].trim().isEmpty())
                        r |= getNativeUnpreparedStatement().execute(split[i]);
                return r;
            } else {
                return getNativeUnpreparedStatement().execute(sql);
            }
        } catch (final Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        checkWritable();
        connection.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            final int updateCount = getNativeUnpreparedStatement().executeUpdate(sql, autoGeneratedKeys);
            n.affectedRowCount += updateCount;
            return updateCount;
        } catch (final Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        checkWritable();
        connection.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            return getNativeUnpreparedStatement().execute(sql, autoGeneratedKeys);
        } catch (final Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        checkWritable();
        connection.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            final int updateCount = getNativeUnpreparedStatement().executeUpdate(sql, columnIndexes);
            n.affectedRowCount += updateCount;
            return updateCount;
        } catch (final Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        checkWritable();
        connection.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            final int updateCount = getNativeUnpreparedStatement().executeUpdate(sql, columnNames);
            n.affectedRowCount += updateCount;
            return updateCount;
        } catch (final Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        checkWritable();
        connection.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            return getNativeUnpreparedStatement().execute(sql, columnIndexes);
        } catch (final Throwable e) {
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
        try {
            // Runs the connection hook as a write and wraps the keys like a query result, making
            // them the current result set.
            beforeExecute();
            return getExtendedResultSet(getNativeStatement().getGeneratedKeys(), n.preparedSql);
        } catch (final Throwable e) {
            throw rethrow(e);
        } finally {
            afterExecute();
        }
    }

    /**
     * checkClosed first closes any result set that is still open. Metadata is read from the driver
     * only when nothing is cached.
     */
    private DefaultExtendedResultSet getExtendedResultSet(final ResultSet rs, String sql) throws SQLException {
        checkClosed();
        Recycled r = n.recycled;
        if (r == null) {
            r = new Recycled(connection.getDataSource(), new MemoryResultSetMetaData(rs.getMetaData()), n.removedSelectColumns, sql);
            // Only prepared statements cache the metadata, because an unprepared statement's SQL
            // can differ on each call.
            if (n.preparedSql!=null) n.recycled = r;
        }
        final DefaultExtendedResultSet result = createExtendedResultSet(rs,r);
        // Registered so that the next checkClosed or close can close it if the caller does not.
        currentResultSet = result;
        return result;
    }

    /**
     * Clears the slot only for the registered instance, so closing an older result set leaves a
     * newer one tracked.
     */
    void onResultSetClosed(final DefaultExtendedResultSet resultSet) {
        if (currentResultSet == resultSet) currentResultSet = null;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        try {
            final ResultSet nativeResultSet = getNativeStatement().getResultSet();
            // Null from the driver, meaning no current result set, is returned as is and not
            // wrapped.
            if (nativeResultSet == null) return null;
            return getExtendedResultSet(nativeResultSet, n.preparedSql);
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        try {
            return getNativeStatement().getWarnings();
        } catch (final Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        checkWritable();
        connection.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            return getNativeUnpreparedStatement().execute(sql, columnNames);
        } catch (final Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public DefaultExtendedResultSet executeQuery(String sql) throws SQLException {
        connection.checkInterrupted();
        try {
            beforeExecuteQuery();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            return getExtendedResultSet(getNativeUnpreparedStatement().executeQuery(sql), sql);
        } catch (final Throwable e) {
            throw rethrow(e, sql);
        } finally {
            afterExecute();
        }
    }

    protected StatementKey getKey() {
        return n.key;
    }

    @Override
    public int[] executeBatchWhenBufferFull() throws SQLException {
        connection.checkInterrupted();
        // Flushes once 100 rows or 1 MiB (1,048,576 bytes of estimated length) are reached. For
        // example, 99 small rows return null, and the 100th row triggers executeBatch. Below both
        // limits it returns null.
        if (n.batchRowCount < 100 && n.batchMemorySize < 1024 * 1024) return null;
        return executeBatch();
    }

    /**
     * Takes a 1-based JDBC index.
     */
    private long getParameterLength(int parameterIndex) {
        return n.parameterLengths[parameterIndex - 1];
    }

    /**
     * Resolves the name through findParameter first. Its resulting index is used as the 1-based
     * JDBC index.
     */
    public long getParameterLength(String parameterName) throws SQLException {
        return getParameterLength(findParameter(parameterName));
    }

    /**
     * Binds through setBytes, so it is recorded as LONGVARBINARY.
     */
    public void setBlob(int parameterIndex, byte[] x) throws SQLException {
        setBytes(parameterIndex, x);
    }

    @Override
    public String getSql() {
        return n.preparedSql;
    }

    /**
     * Replaces each '?' in the rewritten SQL with the logged form of the matching parameter in
     * brackets. For example, "UPDATE t SET a=? WHERE b=?" after setString(1, "x") and setNull(2,
     * …) gives "UPDATE t SET a=[x] WHERE b=[NULL]".
     */
    protected String getSqlWithParameters() {
        final String preparedSql = n.preparedSql;
        if (n.parameterTypes == null || n.parameterTypes.length == 0) return preparedSql;
        final StringBuilder result = new StringBuilder(preparedSql.length());
        int index = -1;
        int parameterIndex = 0;
        int lastIndex = -1;
        // Each pass copies the text since the previous '?' and then appends the next parameter,
        // counting from index 0.
        while ((index = preparedSql.indexOf('?', lastIndex + 1)) != -1) {
            result.append(preparedSql, lastIndex + 1, index);
            result.append('[').append(getParameterAsString(parameterIndex++)).append(']');
            lastIndex = index;
        }
        // Appends the text after the last '?', or the whole SQL when it has none.
        result.append(preparedSql, lastIndex + 1, preparedSql.length());
        return result.toString();
    }

    public String getNativeSql() {
        return n.preparedNativeSql;
    }

    @Override
    public String getTableName() {
        return n.tableName;
    }

    /**
     * Applies the same chain as the constructor, without the optional column removal, and converts
     * the result to native SQL. Prepared statements reject it, and a null sql is refused.
     */
    private String preprocessSql(String sql) throws SQLException {
        Arguments.require.notNull(sql);
        if (n.preparedSql != null) throw new UnsupportedOperationException("Do not specify a sql string for a prepared statement");
        try {
            final DefaultExtendedDataSource dataSource = connection.getDataSource();
            return dataSource.toNativeSql(SqlUtils.addInsertValuesPartWhenMissing(dataSource.getSqlPreprocessor().apply(connection, sql)));
        } catch (final Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public String toString() {
        // Unprepared statements have no fixed SQL to show.
        if (n.preparedSql == null) return "unprepared statement";
        return getSqlWithParameters();
    }

    void setStackTrace(StackTraceElement[] stackTrace) {
        this.stackTrace = stackTrace;
    }

    protected StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    protected void checkWritable() {
        // A connection marked writable overrides a read-only data source. Otherwise a read-only
        // source throws IllegalStateException.
        if (connection.isMarkedWritableDespiteMarkedReadOnly()) return;
        if (connection.getDataSource().isReadOnly()) throw new IllegalStateException(connection.getDataSource() + " is read-only");
    }

    @Override
    public void setTimestamp(int parameterIndex, long timeInMillisInGmt) throws SQLException {
        // Long.MIN_VALUE is the null marker and binds NULL.
        if (timeInMillisInGmt == Long.MIN_VALUE)
            setTimestamp(parameterIndex, (Timestamp) null);
        else {
            // Reuses the NativeStatement's Timestamp instead of allocating one on each call.
            n.tempTimestamp.setTime(timeInMillisInGmt);
            setTimestamp(parameterIndex, n.tempTimestamp);
        }
    }

    @Override
    public int findParameter(final String parameterName) throws SQLException {
        // Name lookup goes to Names, which also knows the names removed with optional columns.
        return n.parameterNames.find(parameterName);
    }

    @Override
    public UnmodifiableList<String> getParameterNames() {
        return n.parameterNames;
    }

    private void setParameter(final int parameterIndex, final Object parameter, final long length, final int sqlType) {
        // The length must not be negative. This is checked only when assertions are enabled.
        assert length >= 0;
        n.parameterObjects[parameterIndex - 1] = parameter;
        n.parameterLengths[parameterIndex - 1] = length;
        n.parameterTypes[parameterIndex - 1] = sqlType;
    }

    /**
     * Takes a 0-based index, unlike the setters. The checks run in order, so a zero length wins
     * over any stored value.
     */
    private String getParameterAsString(final int parameterIndex) {
        final int type = n.parameterTypes[parameterIndex];

        if (n.parameterLengths[parameterIndex] == 0) return "NULL";
        // A non-null object is printed through the static toString, which shortens long values.
        if (n.parameterObjects[parameterIndex] != null) return toString(n.parameterObjects[parameterIndex]);
        if (SqlUtils.isIntegerColumn(type)) return Long.toString(n.parameterLongs[parameterIndex]);
        if (SqlUtils.isTimestampColumn(type)) return DateUtils.toString(n.parameterLongs[parameterIndex]);
        if (SqlUtils.isNumericColumn(type)) return Double.toString(n.parameterDoubles[parameterIndex]);
        if (SqlUtils.isBinaryColumn(type)) return "byes[" + n.parameterLengths[parameterIndex] + ']';
        if (SqlUtils.isTextColumn(type)) return "chars[" + n.parameterLengths[parameterIndex] + ']';
        // Returns null when the type matches no known category, and the StringBuilder then prints
        // "null".
        return null;
    }

    /**
     * byte[] and Blob print only their kind. Strings longer than 50 characters are cut to 50 and
     * marked with "...", so a 60-character value shows 50 characters followed by "...".
     */
    private static String toString(Object object) {
        if (object instanceof byte[]) return "byte[]";
        if (object instanceof Blob) return "blob";
        final String string = object.toString();
        if (string.length() <= 50) return string;
        return TextUtils.left(string, 50) + "...";
    }

    /**
     * The false flag marks a read for the connection. The start time is taken after the hook, so
     * time spent in the hook is not counted.
     */
    private void beforeExecuteQuery() throws SQLException {
        connection.beforeExecute(this, false);
        n.executionStartTimeNanos = System.nanoTime();
    }

    /**
     * The true flag marks a write. It is protected so subclasses can run it around their own
     * executions.
     */
    protected void beforeExecute() throws SQLException {
        connection.beforeExecute(this, true);
        n.executionStartTimeNanos = System.nanoTime();
    }

    private void afterExecute() {
        connection.afterExecute();
    }

    /**
     * Detects DDL by a case-sensitive prefix and reports the affected table. For example, "CREATE
     * TABLE foo (a INT)" gives foo; without a '(' the first word is used, so "CREATE TABLE foo AS
     * …" also gives foo. "DROP TABLE foo" gives foo, and "ALTER TABLE foo ADD c INT" gives foo.
     * Anything else is reported as an insert or update on the parsed table name.
     */
    private void afterInsertOrUpdate(final String sql) {
        n.insertAndUpdateCount++;
        n.totalExecuteInsertAndUpdateNano += System.nanoTime() - n.executionStartTimeNanos;
        if (sql.startsWith("CREATE TABLE")) {
            final int paren = sql.indexOf('(');
            final String created = sql.substring(sql.indexOf("TABLE") + "TABLE".length(), paren == -1 ? sql.length() : paren).trim();
            final int end = paren == -1 ? created.indexOf(' ') : -1;
            connection.afterTableAltered(end == -1 ? created : created.substring(0, end));
        } else if (sql.startsWith("DROP TABLE"))
            connection.afterTableAltered(sql.substring(sql.indexOf("TABLE") + "TABLE".length()).trim());
        else if (sql.startsWith("ALTER TABLE")) {
            final String altered = sql.substring(sql.indexOf("TABLE") + "TABLE".length()).trim();
            final int end = altered.indexOf(' ');
            connection.afterTableAltered((end == -1 ? altered : altered.substring(0, end)).trim());
        } else
            connection.afterInsertOrUpdate(SqlUtils.getSqlStatementTableName(sql));
    }

    /**
     * Used by prepared executions. CREATE TABLE always reports a table change, and other
     * statements notify only when some row counted as updated.
     */
    private void afterInsertOrUpdate(final boolean updateCountSuccessful) {
        n.insertAndUpdateCount++;
        n.totalExecuteInsertAndUpdateNano += System.nanoTime() - n.executionStartTimeNanos;
        if (n.preparedSql != null && n.preparedSql.startsWith("CREATE TABLE"))
            connection.afterTableAltered(n.tableName);
        else if (updateCountSuccessful)
            connection.afterInsertOrUpdate(n.tableName);
    }

    /**
     * Lets package code see when the current execution started.
     */
    long getExecutionStartTimeNanos() {
        return n.executionStartTimeNanos;
    }

    /**
     * Always throws: an Interruption once the wrapper is marked interrupted, otherwise the
     * connection's translated exception with the SQL and bound parameters. The return type lets
     * callers write "throw rethrow(e)".
     */
    protected SQLException rethrow(Throwable e) throws SQLException {
        if (interrupted) throw new Interruption();
        throw getConnection().rethrow(e, getSqlWithParameters());
    }

    /**
     * The same as rethrow(Throwable), but the given SQL text goes into the message in place of the
     * prepared SQL and parameters.
     */
    protected SQLException rethrow(Throwable e, String sql) throws SQLException {
        if (interrupted) throw new Interruption();
        throw getConnection().rethrow(e, sql);
    }

    // Throws a checked exception from a lambda without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable, checked or not, leaves the method unchanged
        // and unwrapped.
        throw (T) thrown;
    }
}

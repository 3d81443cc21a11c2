/*
 * Wraps one JDBC statement, prepared or plain, held in `n`, and serves both the
 * ExtendedPreparedStatement and ExtendedStatement interfaces from one object. Every parameter
 * setter forwards to the driver and then mirrors the value, a length estimate and a java.sql.Types
 * code into n's per-parameter arrays. Those arrays feed getSqlWithParameters for logging and error
 * messages, and addBatch's memory estimate. Executions follow a fixed order: writability and
 * thread-interrupt checks, then beforeExecute or beforeExecuteQuery, the driver call, counters and
 * table-change notifications to the connection, and connection.afterExecute in a finally block.
 * Column names and types of results are cached in DefaultExtendedResultSet.Recycled objects shared
 * through the data source, and close() hands `n` back to the connection's pending-close list
 * rather than closing the driver statement here.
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
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLRecoverableException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.IntPredicate;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Which role an instance plays is decided per call from n.key.sql and n.preparedSql. Methods that
 * take a SQL string reject a prepared instance, and prepared-only methods reject an unprepared
 * one, in both cases with UnsupportedOperationException.
 */
public class DefaultExtendedStatement implements ExtendedPreparedStatement, ExtendedStatement {
    private static final Logger log = LogManager.getLogger();
    public static final Clasz<DefaultExtendedStatement> clasz = Clasz.get(DefaultExtendedStatement.class);

    /**
     * Owning connection: it receives the before and after execute callbacks, the table and row
     * change notifications and all error wrapping through rethrow. Its closed state also makes
     * getNativeUnpreparedStatement return ClosedStatement.INSTANCE.
     */
    protected final DefaultExtendedConnection connection;
    /**
     * Every driver call and every piece of bookkeeping in this class goes through n: the driver
     * statements, the SQL text and key, the parameter arrays, batch and execution counters, cached
     * Recycled column info and the elapsed-time timer. close() queues n on the connection rather
     * than dropping it.
     */
    public final NativeStatement n;

    /**
     * Set once by close() and never reset. After that, prepared access throws SQLException,
     * unprepared access yields ClosedStatement.INSTANCE and checkClosed throws
     * IllegalStateException.
     */
    private boolean closed = false;
    /**
     * The single result set handed out by getExtendedResultSet that has not been closed yet;
     * onResultSetClosed clears it. If it is still set when parameters change, a new execution
     * starts or the statement closes, that is logged as an error and the result set is
     * force-closed.
     */
    private DefaultExtendedResultSet currentResultSet = null;
    /**
     * Volatile so that a flag set by markInterrupted on another thread is seen by rethrow on the
     * executing thread. Once set, every rethrow throws Interruption instead of a wrapped
     * SQLException.
     */
    private volatile boolean interrupted = false;
    /**
     * Requested fetch size, kept here and pushed to n.nativeStatement lazily by updateFetchSize.
     * That happens only before queries, and only when the value differs from n.fetchSize.
     */
    private int fetchSize = 0;
    /**
     * Requested row limit, pushed to n.nativeStatement by updateMaxRows before queries. Zero, the
     * initial value, causes no driver call while n.maxRows is also zero.
     */
    private int maxRows = 0;

    /**
     * n.reset() runs before n is stored. fetchSize is seeded from n.fetchSize, so updateFetchSize
     * finds no difference and makes no driver call until setFetchSize changes the value.
     */
    public DefaultExtendedStatement(DefaultExtendedConnection c, NativeStatement n) throws SQLException {
        this.connection = c;
        n.reset();
        this.n = n;
        this.fetchSize = n.fetchSize;
    }

    /**
     * Overridable factory called only from getExtendedResultSet, after the Recycled column info
     * has been looked up or interned. An override can return a subclass without repeating that
     * lookup.
     */
    protected DefaultExtendedResultSet createExtendedResultSet(ResultSet rs,
                                                               DefaultExtendedResultSet.Recycled recycled) throws SQLException {
        return new DefaultExtendedResultSet(this, rs, recycled);
    }

    /**
     * A null n.key.sql selects the plain statement and anything else the prepared one. This is
     * used by the pass-through getters and setters that apply to both kinds.
     */
    protected final Statement getNativeStatement() throws SQLException {
        return n.key.sql == null ? getNativeUnpreparedStatement() : getNativePreparedStatement();
    }

    /**
     * The prepared check comes first, so calling a plain-SQL method on a prepared instance is
     * reported even after close. On a closed statement or closed connection the driver statement
     * is replaced by ClosedStatement.INSTANCE rather than throwing here.
     */
    private Statement getNativeUnpreparedStatement() {
        if (n.preparedSql != null) throw new UnsupportedOperationException("Do not specify a sql string for a prepared statement");
        if (closed) return ClosedStatement.INSTANCE;
        if (connection.isClosed()) return ClosedStatement.INSTANCE;
        return n.nativeStatement;
    }

    /**
     * @return the native prepared statement this statement is wrapping
     * @throws UnsupportedOperationException if this statements wraps a unprepared statement
     * @throws SQLException                  if the statement is closed
     */
    public final PreparedStatement getNativePreparedStatement() throws SQLException {
        // Unlike the unprepared variant, a closed statement throws SQLException naming the
        // prepared SQL. The assert, active only with -ea, checks that the driver statement belongs
        // to the same native connection unless the connection is closed.
        if (n.preparedSql == null)
            throw new UnsupportedOperationException("This is not a prepared statement");
        if (closed)
            throw new SQLException("Statement is closed " + n.preparedSql);
        assert ObjectUtils.ignoreCloseable(n.nativePreparedStatement.getConnection()) == ObjectUtils.ignoreCloseable(connection.getNativeConnection()) || connection.isClosed();
        return n.nativePreparedStatement;
    }

    /**
     * Called first by every parameter setter and before several executions. Besides rejecting a
     * closed statement, it closes a result set the caller left open. The assert relies on that
     * close reaching onResultSetClosed, which clears currentResultSet.
     */
    protected final void checkClosed() throws SQLException {
        if (closed)
            throw new IllegalStateException("Statement is closed");
        if (currentResultSet == null) return;
        log.error("ResultSet returned by previous call to preparedStatement.executeQuery should be closed before resetting parameters or calling executeQuery again" + ':' + n.preparedSql);
        currentResultSet.close();
        assert currentResultSet == null;
    }

    private static PreparedStatement createNativePreparedStatement(Connection nativeConnection, StatementKey key, String sql) throws SQLException {
        switch (key.constructorType) {
            case 0: // no arguments
                return nativeConnection.prepareStatement(sql);
            case 1: // autoGeneratedKeys
                return nativeConnection.prepareStatement(sql, key.autoGeneratedKeys);
            case 2: // resultSetType, resultSetConcurrency
                return nativeConnection.prepareStatement(sql, key.resultSetType, key.resultSetConcurrency);
            case 3: // resultSetType, resultSetConcurrency, resultSetHoldability
                return nativeConnection.prepareStatement(sql, key.resultSetType, key.resultSetConcurrency, key.resultSetHoldability);
            case 4: // columnIndexes
                return nativeConnection.prepareStatement(sql, key.columnIndexes);
            case 5: // columnNames
                return nativeConnection.prepareStatement(sql, key.columnNames);
            default:
                throw new RuntimeException("Unknown constructor type:" + key.constructorType);
        }
    }

    private static Statement createNativeUnpreparedStatement(Connection nativeConnection, StatementKey key) throws SQLException {
        switch (key.constructorType) {
            case 0: // no arguments
                return nativeConnection.createStatement();
            case 1: // resultSetType, resultSetConcurrency
                return nativeConnection.createStatement(key.resultSetType, key.resultSetConcurrency);
            case 2: // resultSetType, resultSetConcurrency, resultSetHoldability
                return nativeConnection.createStatement(key.resultSetType, key.resultSetConcurrency, key.resultSetHoldability);
            default:
                throw new RuntimeException("Unknown constructor type:" + key.constructorType);
        }
    }

    /**
     * checkWritable and the interrupt check run before the try, so their exceptions escape
     * unwrapped and afterExecute is not called for them. Once inside the try, afterExecute runs in
     * the finally block whether or not the driver call succeeds.
     */
    @Override
    public int executeUpdate() throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        int count;
        try {
            connection.nativeConnection.lastSql = n.preparedSql;
            beforeExecute();
            count = getNativePreparedStatement().executeUpdate();
            // A count above zero or SUCCESS_NO_INFO notifies the connection that n.tableName
            // changed. The insert and update counter and the timing are updated whatever the count
            // is.
            afterInsertOrUpdate(isUpdateSuccessful(count));
            // Added only after the driver call returns, so a failed update leaves
            // n.affectedRowCount unchanged.
            n.affectedRowCount += count;
        } catch (Throwable t) {
            throw rethrow(t);
        } finally {
            afterExecute();
        }
        return count;
    }

    @Override
    public final void addBatch() throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        try {
            beforeExecute();
            getNativePreparedStatement().addBatch();
        } catch (Throwable t) {
            throw rethrow(t);
        } finally {
            afterExecute();
        }
        // The batch size estimate sums the recorded lengths of the current parameters. For
        // example, an int (4) and a 10-char string (10) add 14. executeBatchWhenBufferFull
        // compares the total against 1 MiB. Neither counter moves if the driver's addBatch throws.
        n.batchMemorySize += LongArrayUtils.sum(n.parameterLengths);
        n.batchRowCount++;
    }

    @Override
    public final void clearParameters() throws SQLException {
        checkClosed();
        // Called only for its checks: it throws UnsupportedOperationException on a plain statement
        // or SQLException when closed, before any state is touched.
        getNativePreparedStatement();
        try {
            // beforeExecuteQuery, not beforeExecute, so the connection is told this is a
            // non-writing step, and pending max-rows and fetch-size values are pushed first.
            beforeExecuteQuery();
            n.clearParameters();
        } catch (Throwable t) {
            throw rethrow(t);
        } finally {
            afterExecute();
        }
    }

    @Override
    public boolean execute() throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        connection.nativeConnection.lastSql = n.preparedSql;
        try {
            try {
                beforeExecute();
                boolean resultSet = getNativePreparedStatement().execute();
                // When the first result is an update count, getUpdateCount asks the driver for it
                // to decide whether the connection should be told n.tableName changed. A result
                // set skips all insert and update bookkeeping.
                if (!resultSet) afterInsertOrUpdate(isUpdateSuccessful(getUpdateCount()));
                return resultSet;
            } catch (Throwable t) {
                throw rethrow(t);
            }
        } finally {
            afterExecute();
        }
    }

    /**
     * Like the other primitive setters, this writes straight into n's arrays at index - 1, so JDBC
     * index 1 is slot 0. It does not go through setParameter, so n.writeMonitor does not see these
     * bytes. The driver call comes first, so a rejected index throws before anything is recorded.
     */
    @Override
    public final void setByte(int index, byte x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setByte(index, x);
        n.parameterLongs[index - 1] = x;
        n.parameterLengths[index - 1] = 1;
        n.parameterTypes[index - 1] = Types.SMALLINT;
    }

    /**
     * Doubles and floats share n.parameterDoubles. The recorded length, 8 here and 4 for setFloat,
     * is what addBatch sums and what getParameterAsString tests against zero.
     */
    @Override
    public final void setDouble(int index, double x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setDouble(index, x);
        n.parameterDoubles[index - 1] = x;
        n.parameterLengths[index - 1] = 8;
        n.parameterTypes[index - 1] = Types.DOUBLE;
    }

    @Override
    public final void setFloat(int index, float x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setFloat(index, x);
        n.parameterDoubles[index - 1] = x;
        n.parameterLengths[index - 1] = 4;
        n.parameterTypes[index - 1] = Types.FLOAT;
    }

    @Override
    public final void setInt(int index, int x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setInt(index, x);
        n.parameterLongs[index - 1] = x;
        n.parameterLengths[index - 1] = 4;
        n.parameterTypes[index - 1] = Types.INTEGER;
    }

    /**
     * Length 0 is what getParameterAsString renders as NULL. The given SQL type is still recorded,
     * so the slot keeps a type even though its object is cleared.
     */
    @Override
    public final void setNull(int index, int sqlType) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNull(index, sqlType);
        n.parameterObjects[index - 1] = null;
        n.parameterLengths[index - 1] = 0;
        n.parameterTypes[index - 1] = sqlType;
    }

    @Override
    public void setLong(int index, long x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setLong(index, x);
        n.parameterLongs[index - 1] = x;
        n.parameterLengths[index - 1] = 8;
        n.parameterTypes[index - 1] = Types.BIGINT;
    }

    @Override
    public final void setShort(int index, short x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setShort(index, x);
        n.parameterLongs[index - 1] = x;
        n.parameterLengths[index - 1] = 2;
        n.parameterTypes[index - 1] = Types.INTEGER;
    }

    /**
     * The value is stored as one of the two shared Boolean constants with length 1, so
     * getParameterAsString prints it via toString as true or false.
     */
    @Override
    public final void setBoolean(int index, boolean x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBoolean(index, x);
        setParameter(index, x ? Boolean.TRUE : Boolean.FALSE, 1, Types.BOOLEAN);
    }

    /**
     * A null array is recorded with length 0 and so logs as NULL. Otherwise the array length
     * counts toward the batch memory estimate.
     */
    @Override
    public final void setBytes(int index, byte[] x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBytes(index, x);
        setParameter(index, x, x == null ? 0 : x.length, Types.LONGVARBINARY);
    }

    /**
     * The declared length is recorded as given, not measured from the stream.
     */
    @Override
    public final void setAsciiStream(int index, InputStream x, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setAsciiStream(index, x, length);
        setParameter(index, x, length, Types.LONGVARCHAR);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBinaryStream(int index, InputStream x, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBinaryStream(index, x, length);
        setParameter(index, x, length, Types.LONGVARBINARY);
    }

    @Deprecated
    @Override
    public final void setUnicodeStream(int index, InputStream x, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setUnicodeStream(index, x, length);
        setParameter(index, x, length, Types.LONGVARCHAR);
    }

    @Override
    public void setCharacterStream(int index, Reader reader, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setCharacterStream(index, reader, length);
        setParameter(index, reader, length, Types.LONGVARCHAR);
    }

    /**
     * Boxed values of the listed types are routed to their typed setters. Those setters record
     * primitive slots and exact lengths, and timestamps get the range check and the connection
     * calendar. An Integer 7, for example, ends up in setInt and is logged as 7.
     */
    @Override
    public final void setObject(int index, Object value) throws SQLException {
        if (value instanceof Timestamp) {
            setTimestamp(index, (Timestamp)value);
            return;
        }
        if (value instanceof Integer) {
            setInt(index, (Integer)value);
            return;
        }
        if (value instanceof Long) {
            setLong(index, (Long)value);
            return;
        }
        if (value instanceof Double) {
            setDouble(index, (Double)value);
            return;
        }
        if (value instanceof Float) {
            setFloat(index, (Float)value);
            return;
        }
        if (value instanceof String) {
            setString(index, (String)value);
            return;
        }
        // Any other value, including null, goes to the driver unchanged and is recorded with
        // length 0 and Types.OTHER. This checkClosed is reached only on this path, because the
        // typed setters run their own.
        checkClosed();
        getNativePreparedStatement().setObject(index, value);
        setParameter(index, value, 0, Types.OTHER);
    }

    @Override
    public final void setObject(int index, Object value, int type) throws SQLException {
        // Only a Timestamp paired with Types.TIMESTAMP is redirected. An Integer with
        // Types.INTEGER, for instance, still goes to the driver's setObject and is recorded with
        // length 0.
        if (value instanceof Timestamp && type == Types.TIMESTAMP) {
            setTimestamp(index, (Timestamp)value);
            return;
        }
        checkClosed();
        getNativePreparedStatement().setObject(index, value, type);
        setParameter(index, value, 0, type);
    }

    @Override
    public final void setObject(int index, Object value, int type, int scale) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setObject(index, value, type, scale);
        setParameter(index, value, 0, type);
    }

    @Override
    public final void setAsciiStream(int index, InputStream x, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setAsciiStream(index, x, length);
        setParameter(index, x, length, Types.LONGVARCHAR);
    }

    /**
     * Lengths that fit in an int are routed to the int overload, which a subclass may override.
     * Only lengths above Integer.MAX_VALUE reach the driver's long-length call here.
     */
    @Override
    public final void setBinaryStream(int index, InputStream x, long length) throws SQLException {
        if (length <= Integer.MAX_VALUE) {
            setBinaryStream(index, x, (int)length);
            return;
        }
        checkClosed();
        getNativePreparedStatement().setBinaryStream(index, x, length);
        setParameter(index, x, length, Types.LONGVARBINARY);
    }

    @Override
    public final void setCharacterStream(int index, Reader reader, long length) throws SQLException {
        if (length <= Integer.MAX_VALUE) {
            setCharacterStream(index, reader, (int)length);
            return;
        }
        checkClosed();
        getNativePreparedStatement().setCharacterStream(index, reader, length);
        setParameter(index, reader, length, Types.LONGVARCHAR);
    }

    @Override
    public final void setAsciiStream(int index, InputStream x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setAsciiStream(index, x);
        setParameter(index, x, 0, Types.LONGVARCHAR);
    }

    /**
     * When the stream is a FastBufferedInputStream with a known size, the sized overload is used
     * so the real length is recorded. A size of 4096, for example, reaches the int overload and
     * records 4096. An unknown size of -1 records length 0.
     */
    @Override
    public void setBinaryStream(int index, InputStream x) throws SQLException {
        if (x instanceof FastBufferedInputStream && ((FastBufferedInputStream)x).size() != -1) {
            setBinaryStream(index, x, ((FastBufferedInputStream)x).size());
            return;
        }
        checkClosed();
        getNativePreparedStatement().setBinaryStream(index, x);
        setParameter(index, x, 0, Types.LONGVARBINARY);
    }

    @Override
    public void setCharacterStream(int index, Reader reader) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setCharacterStream(index, reader);
        setParameter(index, reader, 0, Types.LONGVARCHAR);
    }

    @Override
    public final void setNCharacterStream(int index, Reader value) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNCharacterStream(index, value);
        setParameter(index, value, 0, Types.LONGVARCHAR);
    }

    @Override
    public void setClob(int index, Reader reader) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setClob(index, reader);
        setParameter(index, reader, 0, Types.CLOB);
    }

    @Override
    public final void setBlob(int index, InputStream inputStream) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBlob(index, inputStream);
        setParameter(index, inputStream, 0, Types.BLOB);
    }

    @Override
    public final void setNClob(int index, Reader reader) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNClob(index, reader);
        setParameter(index, reader, 0, Types.NCLOB);
    }

    @Override
    public final void setNull(int index, int type, String typeName) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNull(index, type, typeName);
        setParameter(index, null, 0, type);
    }

    /**
     * The recorded length is the char count, so "abc" records 3, and a null string records 0 and
     * logs as NULL.
     */
    @Override
    public void setString(int index, String x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setString(index, x);
        setParameter(index, x, x == null ? 0 : x.length(), Types.VARCHAR);
    }

    /**
     * A fixed estimate of 8 is recorded regardless of precision.
     */
    @Override
    public final void setBigDecimal(int index, BigDecimal x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBigDecimal(index, x);
        setParameter(index, x, 8, Types.DECIMAL);
    }

    /**
     * The length is that of the URL's text form, so a null URL records 0.
     */
    @Override
    public final void setURL(int index, URL x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setURL(index, x);
        setParameter(index, x, x == null ? 0 : x.toString().length(), Types.VARCHAR);
    }

    @Override
    public final void setArray(int i, Array x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setArray(i, x);
        setParameter(i, x, 0, Types.OTHER);
    }

    /**
     * x.length() is asked of the Blob object itself and recorded as the long byte count.
     */
    @Override
    public final void setBlob(int i, Blob x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBlob(i, x);
        setParameter(i, x, x == null ? 0 : x.length(), Types.BLOB);
    }

    @Override
    public final void setClob(int i, Clob x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setClob(i, x);
        setParameter(i, x, x == null ? 0 : x.length(), Types.CLOB);
    }

    /**
     * Dates and times are rejected outright. Callers must pass a Timestamp, which goes through the
     * range check and the connection calendar.
     */
    @Override
    public final void setDate(int index, Date value) throws SQLException {
        throw new UnsupportedOperationException("Dates not supported, use setTimeStamp");
    }

    @Override
    public final ParameterMetaData getParameterMetaData() throws SQLException {
        return getNativePreparedStatement().getParameterMetaData();
    }

    @Override
    public final void setRowId(int i, RowId x) throws SQLException {
        getNativePreparedStatement().setRowId(i, x);
        setParameter(i, x, 8, Types.ROWID);
    }

    @Override
    public final void setNString(int i, String value) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNString(i, value);
        setParameter(i, value, 8, Types.NVARCHAR);
    }

    @Override
    public final void setNCharacterStream(int i, Reader value, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNCharacterStream(i, value, length);
        setParameter(i, value, 8, Types.NVARCHAR);
    }

    @Override
    public final void setNClob(int i, NClob value) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNClob(i, value);
        setParameter(i, value, value == null ? 0 : value.length(), Types.NCLOB);
    }

    @Override
    public final void setClob(int i, Reader reader, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setClob(i, reader, length);
        setParameter(i, reader, length, Types.CLOB);
    }

    @Override
    public final void setBlob(int i, InputStream inputStream, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBlob(i, inputStream, length);
        setParameter(i, inputStream, length, Types.BLOB);
    }

    @Override
    public final void setNClob(int i, Reader reader, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNClob(i, reader, length);
        setParameter(i, reader, length, Types.NCLOB);
    }

    @Override
    public final void setSQLXML(int i, SQLXML x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setSQLXML(i, x);
        setParameter(i, x, 0, Types.OTHER);
    }

    @Override
    public final void setRef(int i, Ref x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setRef(i, x);
        setParameter(i, x, 0, Types.REF);
    }

    /**
     * Writability is not checked, so queries run on read-only data sources. The SQL is stored in
     * lastSql before beforeExecuteQuery, so it is already set if that callback throws.
     */
    @Override
    public DefaultExtendedResultSet executeQuery() throws SQLException {
        ThreadUtils.checkInterrupted();
        try {
            final PreparedStatement pps = getNativePreparedStatement();
            connection.nativeConnection.lastSql = n.preparedSql;
            beforeExecuteQuery();
            // The native result set is held by AutoCloseOnFailure while the extended wrapper is
            // built. markSuccessful is reached only once getExtendedResultSet has returned, so the
            // wrapped result set is handed out only after the lookup and checkClosed have
            // completed.
            try (AutoCloseOnFailure acof = new AutoCloseOnFailure(pps.executeQuery())) {
                ResultSet rs = (ResultSet) acof.get();
                DefaultExtendedResultSet extendedResultSet = getExtendedResultSet(rs, n.preparedSql);
                return (DefaultExtendedResultSet)acof.markSuccessful(extendedResultSet);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        } finally {
            afterExecute();
        }
    }

    @Override
    public final MemoryResultSetMetaData getMetaData() throws SQLException {
        // Column info is looked up first in n.recycled, then in the data source under the native
        // SQL text. A hit found in the data source is remembered on n for later calls.
        DefaultExtendedResultSet.Recycled recycled = n.recycled;
        if (recycled == null) {
            recycled = getConnection().getDataSource().getRecycled(n.preparedNativeSql);
            if (recycled != null) n.recycled = recycled;
        }

        // A cached MemoryResultSetMetaData is returned without any driver call or execution
        // callbacks.
        if (recycled != null && recycled.resultSetMetaData != null)
            return recycled.resultSetMetaData;

        try {
            beforeExecuteQuery();
            ResultSetMetaData m = getNativePreparedStatement().getMetaData();
            DefaultExtendedDataSource defaultExtendedDataSource = (DefaultExtendedDataSource)
                    ObjectUtils.ignoreCloseable(connection.getDataSource());
            // Some drivers return null metadata before execution. In that case the metadata comes
            // from running getNoRowsSql, a variant of the query that yields no rows, through
            // connection.parse.
            if (m == null)
                return connection.parse(getNoRowsSql(), ExtendedResultSet::getMetaData);
            // The driver metadata is copied into MemoryResultSetMetaData along with n.tableName
            // and the data source's overruling SQL types, so the copy can be cached and reused.
            MemoryResultSetMetaData metaData = new MemoryResultSetMetaData(m, IntPredicate.all(), n.tableName, defaultExtendedDataSource.getOverrulingSqlTypes());
            if (recycled == null) {
                Names names = new Names(getColumnNames(metaData), n.removedSelectColumns, n.preparedSql);
                recycled = getConnection().getDataSource().internRecycled(
                        n.preparedSql,
                        new DefaultExtendedResultSet.Recycled(
                                defaultExtendedDataSource,  names, getColumnTypes(metaData)));
                n.recycled = recycled;
            }
            // Storing the copy on the Recycled object lets later calls return at the cache check
            // without touching the driver.
            recycled.resultSetMetaData = metaData;
            return metaData;
        } catch (Throwable t) {
            throw rethrow(t);
        } finally {
            afterExecute();
        }
    }

    /**
     * Uses the same lookup as getMetaData, but any Recycled hit is enough here because names are
     * always present on it.
     */
    @Override
    public final Names getColumnNames() throws SQLException {
        DefaultExtendedResultSet.Recycled recycled = n.recycled;
        if (recycled == null) {
            recycled = getConnection().getDataSource().getRecycled(n.preparedNativeSql);
            if (recycled != null) n.recycled = recycled;
        }

        if (recycled != null)
            return recycled.getColumnNames();

        try {
            beforeExecuteQuery();
            ResultSetMetaData m = getNativePreparedStatement().getMetaData();
            DefaultExtendedDataSource defaultExtendedDataSource = (DefaultExtendedDataSource)
                    ObjectUtils.ignoreCloseable(connection.getDataSource());
            // When the driver has no metadata before execution, the no-rows variant of the query
            // is run to obtain it.
            if (m == null) m = connection.parse(getNoRowsSql(), ResultSet::getMetaData);
            Names names = new Names(getColumnNames(m), n.removedSelectColumns, n.preparedSql);
            int[] types = getColumnTypes(m);
            n.recycled = getConnection().getDataSource().internRecycled(n.preparedNativeSql, new DefaultExtendedResultSet.Recycled(
                    defaultExtendedDataSource, names, types));
            return names;
        } catch (Throwable t) {
            throw rethrow(t);
        } finally {
            afterExecute();
        }
    }

    /**
     * Cuts the SQL at its first "WHERE" and appends an always-false condition, so the query yields
     * columns but no rows and no parameters. "SELECT a FROM t WHERE b=?" becomes "SELECT a FROM t
     * WHERE 1=2". Without a WHERE, the condition is simply appended.
     */
    private String getNoRowsSql() {
        String sql = n.preparedSql;
        int i = sql.indexOf("WHERE");
        if (i != -1)
            sql = sql.substring(0, i);
        return sql + " WHERE 1=2";
    }

    @Override
    public final void setTime(int index, Time value) throws SQLException {
        throw new UnsupportedOperationException("Times not supported, use setTimestamp");
    }

    @Override
    public void setTimestamp(int index, Timestamp value) throws SQLException {
        // A null timestamp becomes setNull with Types.TIMESTAMP, so it is recorded with length 0
        // and logs as NULL.
        if (value == null) {
            setNull(index, Types.TIMESTAMP);
            return;
        }
        // The range check comes before checkClosed. An out-of-range value is rejected with
        // SQLException even on a closed statement.
        if (!Period.MAX_DATABASE_PERIOD.contains(value))
            throw new SQLException(value + " not supported");
        checkClosed();
        try {
            setNativeTimestamp(index, value);
            // The value is kept as epoch milliseconds in n.parameterLongs, which
            // getParameterAsString formats with DateUtils.
            n.parameterTypes[index - 1] = Types.TIMESTAMP;
            n.parameterLengths[index - 1] = 8;
            n.parameterLongs[index - 1] = value.getTime();
        } catch (Interruption | ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            SQLException r = rethrow(t);
            if (r instanceof SQLRecoverableException)
                throw r;
            if (r instanceof SQLUniqueConstraintViolationException)
                throw r;
            throw new SQLException(
                    String.format("Error setting timestamp parameter  %d with %tc %s",
                            index, value.getTime(), ExceptionUtils.getMessage(t)),
                    t);
        }
    }

    /**
     * Protected hook for the driver call. It always binds with connection.getCalendar(), which is
     * why the Calendar overloads can ignore their argument.
     */
    protected void setNativeTimestamp(int index, Timestamp value) throws SQLException {
        getNativePreparedStatement().setTimestamp(index, value, connection.getCalendar());
    }

    /**
     * Delegates, so it throws UnsupportedOperationException just like setDate without a calendar.
     */
    @Override
    public final void setDate(int index, Date value, Calendar calendar) throws SQLException {
        setDate(index, value);
    }

    @Override
    public final void setTime(int index, Time value, Calendar calendar) throws SQLException {
        setTime(index, value);
    }

    /**
     * The calendar argument is ignored; the connection's calendar is used through
     * setNativeTimestamp.
     */
    @Override
    public final void setTimestamp(int index, Timestamp value, Calendar calendar) throws SQLException {
        setTimestamp(index, value);
    }

    @Override
    public final int getFetchDirection() throws SQLException {
        try {
            return getNativeStatement().getFetchDirection();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the locally requested value, which may not reach the driver until the next query
     * runs updateFetchSize.
     */
    @Override
    public final int getFetchSize() throws SQLException {
        return fetchSize;
    }

    @Override
    public final int getMaxFieldSize() throws SQLException {
        try {
            return getNativeStatement().getMaxFieldSize();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Reads the driver's current value. That reflects setMaxRows only after a query has run
     * updateMaxRows.
     */
    @Override
    public final int getMaxRows() throws SQLException {
        try {
            return getNativeStatement().getMaxRows();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final int getQueryTimeout() throws SQLException {
        try {
            return getNativeStatement().getQueryTimeout();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final int getResultSetConcurrency() throws SQLException {
        try {
            return getNativeStatement().getResultSetConcurrency();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final int getResultSetHoldability() throws SQLException {
        try {
            return getNativeStatement().getResultSetHoldability();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final int getResultSetType() throws SQLException {
        try {
            return getNativeStatement().getResultSetType();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final int getUpdateCount() throws SQLException {
        try {
            return getNativeStatement().getUpdateCount();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Package-private. After this is called, failures passed to rethrow in any method surface as
     * Interruption.
     */
    final void markInterrupted() {
        this.interrupted = true;
    }

    final boolean isInterrupted() {
        return interrupted;
    }

    /**
     * No checkClosed here. On a closed plain statement the call lands on ClosedStatement.INSTANCE,
     * and on a closed prepared one the SQLException passes through rethrow.
     */
    @Override
    public final void cancel() throws SQLException {
        try {
            getNativeStatement().cancel();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void clearBatch() throws SQLException {
        // checkClosed also closes any open result set before the batch is cleared.
        checkClosed();
        try {
            n.clearBatch();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final void clearWarnings() throws SQLException {
        try {
            getNativeStatement().clearWarnings();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void close() {
        // Repeated calls return at once, so close is idempotent.
        if (closed) return;
        if (currentResultSet != null) {
            log.error("ResultSet should be closed before closing the statement" + ':' + n.preparedSql);
            currentResultSet.close();
            assert currentResultSet == null;
        }
        closed = true;
        // Converts nanoseconds to milliseconds, rounding at the microsecond step. For example,
        // 2,600,000 ns becomes 2600 µs, then (2600 + 500) / 1000 = 3 ms.
        long elapsedMillis = (n.totalExecuteInsertAndUpdateNano / 1000 + 500) / 1000;
        DefaultExtendedDataSource defaultDataSource = (DefaultExtendedDataSource) ObjectUtils.ignoreCloseable(connection.getDataSource());
        // A summary is written only if at least one insert or update ran, and either debug logging
        // is on or the total time reaches the data source's minimum. Slow runs go to info with the
        // thread name, and the rest go to debug.
        if (n.insertAndUpdateCount > 0 && (log.isDebugEnabled() || elapsedMillis >= defaultDataSource.getLogQueryMinimalExecutionMillis())) {
            // The prefix "remote " is added when the statement's data source is not the object
            // returned by its getLocal().
            String scope = defaultDataSource == defaultDataSource.getLocal() ? "" : "remote ";
            String s;
            // Prepared statements include the SQL with the last bound parameters. Plain statements
            // report only the counts, since they have no single SQL text.
            if (n.nativePreparedStatement != null) {
                s = scope+"Executed " + n.insertAndUpdateCount + " statements affected " + n.affectedRowCount + " rows in "
                        + elapsedMillis + " ms for sql " + getSqlWithParameters();
            } else {
                s = scope+"Executed " + n.insertAndUpdateCount + " statements affected " + n.affectedRowCount + " rows";
            }
            if (elapsedMillis >= defaultDataSource.getLogQueryMinimalExecutionMillis()) log.info(Thread.currentThread().getName() + ' ' + s);
            else log.debug(s);
        }
        // The driver statement is not closed here. n is queued on
        // connection.nativeConnection.pendingToCloseStatements, and its issued markers are cleared
        // so the connection no longer counts it as handed out.
        connection.issuedStatementCount.decrementAndGet();
        connection.nativeConnection.pendingToCloseStatements.add(n);
        n.issuedStatement = null;
        n.issued = false;
    }

    @Override
    public final boolean isClosed() {
        return closed;
    }

    @Override
    public final void setPoolable(boolean poolable) throws SQLException {
        try {
            getNativeStatement().setPoolable(poolable);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final boolean isPoolable() throws SQLException {
        try {
            return getNativeStatement().isPoolable();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final void closeOnCompletion() throws SQLException {
        try {
            getNativeStatement().closeOnCompletion();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final boolean isCloseOnCompletion() throws SQLException {
        try {
            return getNativeStatement().isCloseOnCompletion();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final <T> T unwrap(Class<T> type) throws SQLException {
        try {
            return getNativeStatement().unwrap(type);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final boolean isWrapperFor(Class<?> type) throws SQLException {
        try {
            return getNativeStatement().isWrapperFor(type);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final boolean getMoreResults() throws SQLException {
        try {
            return getNativeStatement().getMoreResults();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Counts above zero and Statement.SUCCESS_NO_INFO (-2) count as success. Zero rows and
     * EXECUTE_FAILED (-3) do not.
     */
    private static boolean isUpdateSuccessful(int updateCount) {
        return updateCount > 0 || updateCount == Statement.SUCCESS_NO_INFO;
    }

    /**
     * True as soon as one entry succeeds. An empty array returns false.
     */
    private static boolean isAnyUpdateSuccessful(int[] updateCounts) {
        for (int updateCount : updateCounts)
            if (isUpdateSuccessful(updateCount)) return true;
        return false;
    }

    @Override
    public int[] executeBatch() throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        // An empty batch returns an empty array without calling the driver. This happens before
        // checkClosed, so it works even on a closed statement.
        if (n.batchRowCount == 0) {
            return Clasz.ints.emptyArray();
        }
        checkClosed();
        try {
            beforeExecute();
            int[] result = getNativeStatement().executeBatch();
            if (result != null)
                afterInsertOrUpdate(isAnyUpdateSuccessful(result));
            if (result != null)
                n.insertAndUpdateCount += result.length;
            // Negative status codes can drive the sum below zero, so it is clamped. [-2, -2] sums
            // to -4 and adds 0.
            if (result != null)
                n.affectedRowCount += Math.max(0, IntArrayUtils.sum(result));
            // The counters are reset only after the driver returns. If executeBatch throws, they
            // keep their values.
            n.batchRowCount = 0;
            n.batchMemorySize = 0;
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        } finally {
            afterExecute();
        }
    }

    @Override
    public final void setFetchDirection(int direction) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Only stored, with no checkClosed and no driver call. beforeExecuteQuery applies it.
     */
    @Override
    public final void setFetchSize(int rows) throws SQLException {
        this.fetchSize = rows;
    }

    @Override
    public final void setMaxFieldSize(int max) throws SQLException {
        checkClosed();
        try {
            getNativeStatement().setMaxFieldSize(max);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Only stored. updateMaxRows pushes it before the next query.
     */
    @Override
    public final void setMaxRows(int max) throws SQLException {
        this.maxRows = max;
    }

    @Override
    public final void setQueryTimeout(int seconds) throws SQLException {
        checkClosed();
        try {
            getNativeStatement().setQueryTimeout(seconds);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final boolean getMoreResults(int current) throws SQLException {
        try {
            return getNativeStatement().getMoreResults(current);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final void setEscapeProcessing(boolean enable) throws SQLException {
        try {
            getNativeStatement().setEscapeProcessing(enable);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final int executeUpdate(String sql) throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        int count;
        try {
            beforeExecute();
            // beforeExecute runs before preprocessing, so the connection callback and the timer
            // start even if preprocessSql rejects the SQL.
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            count = getNativeUnpreparedStatement().executeUpdate(sql);
            n.affectedRowCount += count;
        } catch (Throwable t) {
            throw rethrow(t, sql);
        } finally {
            // Runs in the finally block, so it also runs when the driver call fails. It calls
            // afterExecute itself, which the prepared paths leave to their own finally blocks.
            afterInsertOrUpdate(sql);
        }
        return count;
    }

    @Override
    public final void addBatch(String sql) throws SQLException {
        try {
            // No writability check is made here; it happens when executeBatch runs. batchRowCount
            // grows only after the driver accepts the SQL, and batchMemorySize is untouched, so
            // only the 100-row limit applies in executeBatchWhenBufferFull.
            getNativeUnpreparedStatement().addBatch(preprocessSql(sql));
            n.batchRowCount++;
        } catch (Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public final void setCursorName(String name) throws SQLException {
        try {
            getNativeStatement().setCursorName(name);
        } catch (Throwable t) {
            throw rethrow(t);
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
            // The script is split only when it holds more than one ';'. "A;B;" runs A and then B,
            // and blank pieces are skipped. The result is true if any piece produced a result set.
            // A single statement with one trailing ';' goes to the driver whole.
            if (TextUtils.countChar(sql, ';') > 1) {
                String[] sqls = TextUtils.split(sql, ';');
                boolean result = false;
                for (int i = 0; i < sqls.length; i++)
                    if (!sqls[i].trim().isEmpty())
                        result |= getNativeUnpreparedStatement().execute(sqls[i]);
                return result;
            } else
                return getNativeUnpreparedStatement().execute(sql);
        } catch (Throwable t) {
            throw rethrow(t, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    /**
     * Follows the same sequence as executeUpdate(String), and also adds the count to
     * n.affectedRowCount before returning.
     */
    @Override
    public final int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            int count = getNativeUnpreparedStatement().executeUpdate(sql, autoGeneratedKeys);
            n.affectedRowCount += count;
            return count;
        } catch (Throwable t) {
            throw rethrow(t, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public final boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            return getNativeUnpreparedStatement().execute(sql, autoGeneratedKeys);
        } catch (Throwable t) {
            throw rethrow(t, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public final int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            int count = getNativeUnpreparedStatement().executeUpdate(sql, columnIndexes);
            n.affectedRowCount += count;
            return count;
        } catch (Throwable t) {
            throw rethrow(t, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public final int executeUpdate(String sql, String[] columnNames) throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            int count = getNativeUnpreparedStatement().executeUpdate(sql, columnNames);
            n.affectedRowCount += count;
            return count;
        } catch (Throwable t) {
            throw rethrow(t, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            return getNativeUnpreparedStatement().execute(sql, columnIndexes);
        } catch (Throwable t) {
            throw rethrow(t, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public DefaultExtendedConnection getConnection() {
        return connection;
    }

    /**
     * The keys come back through getExtendedResultSet, so they become currentResultSet and must be
     * closed before the next execution or parameter change.
     */
    @Override
    public final ResultSet getGeneratedKeys() throws SQLException {
        try {
            beforeExecute();
            ResultSet generatedKeysResultSet = getNativeStatement().getGeneratedKeys();
            return getExtendedResultSet(generatedKeysResultSet, n.preparedSql);
        } catch (Throwable t) {
            throw rethrow(t);
        } finally {
            afterExecute();
        }
    }

    private DefaultExtendedResultSet getExtendedResultSet(ResultSet rs, String sql) throws SQLException {
        // Closes any previous result set first, so at most one result set per statement is tracked
        // as open.
        checkClosed();
        DefaultExtendedResultSet.Recycled recycled = n.recycled;
        if (recycled == null) {
            recycled = getConnection().getDataSource().getRecycled(sql);
            if (recycled != null) n.recycled = recycled;
        }
        if (recycled == null) {
            DefaultExtendedDataSource defaultExtendedDataSource = (DefaultExtendedDataSource)
                    ObjectUtils.ignoreCloseable(connection.getDataSource());
            // Column names and types are read from the live result set's metadata and interned in
            // the data source under this SQL text, so later statements with the same SQL reuse
            // them.
            Names names = new Names(getColumnNames(rs), n.removedSelectColumns, sql);
            recycled = getConnection().getDataSource().internRecycled(
                    sql, new DefaultExtendedResultSet.Recycled(
                            defaultExtendedDataSource, names, getColumnTypes(rs)));
            n.recycled = recycled;
        }
        DefaultExtendedResultSet extendedResultSet = createExtendedResultSet(rs, recycled);
        // Recorded so that checkClosed and close can detect and close it if the caller forgets to.
        this.currentResultSet = extendedResultSet;
        return extendedResultSet;
    }

    final void onResultSetClosed(DefaultExtendedResultSet rs) {
        // The assert, active only with -ea, requires the closing result set to be the one this
        // statement tracks.
        assert currentResultSet == rs;
        currentResultSet = null;
    }

    @Override
    public final ResultSet getResultSet() throws SQLException {
        try {
            return getExtendedResultSet(getNativeStatement().getResultSet(), n.preparedSql);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public DefaultExtendedResultSet getCurrentResultSet() {
        return currentResultSet;
    }

    @Override
    public final SQLWarning getWarnings() throws SQLException {
        try {
            return getNativeStatement().getWarnings();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public final boolean execute(String sql, String[] columnNames) throws SQLException {
        checkWritable();
        ThreadUtils.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            return getNativeUnpreparedStatement().execute(sql, columnNames);
        } catch (Throwable t) {
            throw rethrow(t, sql);
        } finally {
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public DefaultExtendedResultSet executeQuery(String sql) throws SQLException {
        ThreadUtils.checkInterrupted();
        try {
            beforeExecuteQuery();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            // Clearing n.recycled makes the column lookup use this query's SQL text, not cached
            // info from a previous query on the same statement.
            n.recycled = null;
            return getExtendedResultSet(getNativeUnpreparedStatement().executeQuery(sql), sql);
        } catch (Throwable t) {
            throw rethrow(t, sql);
        } finally {
            afterExecute();
        }
    }

    protected final StatementKey getKey() {
        return n.key;
    }

    // convenience methods

    @Override
    public final int[] executeBatchWhenBufferFull() throws SQLException {
        // Executes the batch once it holds at least 100 rows or its estimated size reaches 1 MiB
        // (1,048,576). Otherwise it returns null, so null means nothing was executed yet.
        ThreadUtils.checkInterrupted();
        return n.batchRowCount >= 100 || n.batchMemorySize >= 1024 * 1024 ? executeBatch() : null;
    }

    /**
     * Delegates to setBytes, so the value is recorded as LONGVARBINARY with the array length.
     */
    public void setBlob(int parameter, byte[] value) throws SQLException {
        setBytes(parameter, value);
    }

    public final String getSql() {
        return n.preparedSql;
    }

    /**
     * Replaces each '?' with the bracketed text of the next parameter slot. With an int 5 and the
     * string "x", "UPDATE t SET a=? WHERE b=?" becomes "UPDATE t SET a=[5] WHERE b=[x]". With no
     * parameter slots the SQL is returned as is.
     */
    final String getSqlWithParameters() {
        String sql = n.preparedSql;
        if (n.parameterTypes != null && n.parameterTypes.length != 0) {
            StringBuilder sb = new StringBuilder(sql.length());
            int p = 0;
            int start = -1;
            int i;
            while ((i = sql.indexOf('?', start + 1)) != -1) {
                sb.append(sql, start + 1, i);
                sb.append('[');
                sb.append(getParameterAsString(p++));
                sb.append(']');
                start = i;
            }
            sb.append(sql, start + 1, sql.length());
            return sb.toString();
        } else
            return sql;
    }

    public final String getNativeSql() {
        return n.preparedNativeSql;
    }

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// private implementation details
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @return the name of the table this statement applies to
     */
    @Override
    final public String getTableName() {
        return n.tableName;
    }

    /**
     * Runs only for plain-statement SQL. The data source's SQL preprocessor goes first, then
     * SqlUtils.addInsertValuesPartWhenMissing, then toNativeSql. Any failure passes through
     * rethrow with the original SQL.
     */
    @SuppressWarnings("ConstantConditions")
    private String preprocessSql(String sql) throws SQLException {
        Arguments.require.notNull(sql);
        if (n.preparedSql != null)
            throw new UnsupportedOperationException("Do not specify a sql string for a prepared statement");
        try {
            DefaultExtendedDataSource defaultDataSource = (DefaultExtendedDataSource)
                    ObjectUtils.ignoreCloseable(connection.getDataSource());
            return defaultDataSource.toNativeSql(SqlUtils.addInsertValuesPartWhenMissing((String)
                    defaultDataSource.getSqlPreprocessor().apply(connection,sql)));
        } catch (Throwable t) {
            throw rethrow(t, sql);
        }
    }

    @Override
    public final String toString() {
        // Plain statements have no stored SQL, so they report a fixed text instead of rendering
        // parameters.
        if (n.preparedSql == null) return "unprepared statement";
        return getSqlWithParameters();
    }

    private void checkWritable() {
        // A connection marked writable despite a read-only mark skips the check entirely.
        // Otherwise a read-only data source makes every writing call fail with
        // IllegalStateException.
        if (connection.isMarkedWritableDespiteMarkedReadOnly()) return;
        DefaultExtendedDataSource defaultDataSource = (DefaultExtendedDataSource)
                ObjectUtils.ignoreCloseable(connection.getDataSource());
        if (defaultDataSource.isReadOnly())
            throw new IllegalStateException(defaultDataSource + " is read-only");
    }
    @Override
    public void setTimestamp(int index, long value) throws SQLException {
        // Long.MIN_VALUE and Long.MAX_VALUE mean no value and are bound as a null timestamp. Any
        // other value is treated as epoch milliseconds.
        if (value == Long.MIN_VALUE || value == Long.MAX_VALUE)
            setTimestamp(index, (Timestamp)null);
        else
            setTimestamp(index, new Timestamp(value));
    }

    @Override
    public final int findParameter(String name) throws SQLException {
        Names nms = n.parameterNames;
        // n.parameterNames is null for plain statements, which makes this throw
        // IllegalStateException.
        ExceptionUtils.illegalStateWhen(nms == null, "findParameter only supported for prepared statements");
        return nms.find(name);
    }

    @Override
    public final UnmodifiableList<String> getParameterNames() {
        return (UnmodifiableList<String>) n.parameterNames;
    }

    private void setParameter(int index, Object value, long length, int type) {
        // The assert holds only with -ea. Unlike the primitive setters, this also reports the
        // length to n.writeMonitor.
        assert length >= 0;
        // Converts the 1-based JDBC index to the 0-based array slot.
        index--;
        n.parameterObjects[index] = value;
        n.parameterLengths[index] = length;
        n.parameterTypes[index] = type;
        n.writeMonitor.logBytes(length);
    }

    private String getParameterAsString(int index) {
        // The checks run in order: length 0 gives "NULL" first, then a stored object, then the
        // primitive slot chosen by type family. Integers are printed as longs, timestamps via
        // DateUtils, other numerics as doubles, and binary or text as a size such as chars[12]. A
        // type that matches none of these renders as null.
        int type = n.parameterTypes[index];
        if (n.parameterLengths[index] == 0) return "NULL";
        if (n.parameterObjects[index] != null) return toString(n.parameterObjects[index]);
        if (SqlUtils.isIntegerColumn(type)) return Long.toString(n.parameterLongs[index]);
        if (SqlUtils.isTimestampColumn(type)) return DateUtils.toString(n.parameterLongs[index]);
        if (SqlUtils.isNumericColumn(type)) return Double.toString(n.parameterDoubles[index]);
        if (SqlUtils.isBinaryColumn(type)) return "bytes[" + n.parameterLengths[index] + ']';
        if (SqlUtils.isTextColumn(type)) return "chars[" + n.parameterLengths[index] + ']';
        return null;
    }

    private static String toString(Object obj) {
        // Byte arrays and Blobs print only their kind. Other text longer than 50 chars is cut to
        // 50 and followed by "...".
        if (obj instanceof byte[]) return "byte[]";
        if (obj instanceof Blob) return "blob";
        String s = obj.toString();
        return s.length() <= 50 ? s : TextUtils.left(s, 50) + "...";
    }

    // call backs

    private void beforeExecuteQuery() throws SQLException {
        // Pending result sets are closed and the connection is told this is a non-writing
        // execution before the timer starts. The max-rows and fetch-size values are pushed last,
        // just before the driver call.
        n.closePendingToCloseResultSet();
        connection.beforeExecute(this, false);
        n.executionElapsedTime = ElapsedTime.start();
        updateMaxRows();
        updateFetchSize();
    }

    private void updateMaxRows() throws SQLException {
        // The driver is called only when the requested value differs from the one last applied to
        // n.
        if (maxRows == n.maxRows) return;
        n.maxRows = maxRows;
        n.nativeStatement.setMaxRows(maxRows);
    }

    private void updateFetchSize() throws SQLException {
        // The driver is called only when the requested value differs from the one last applied to
        // n.
        if (fetchSize == n.fetchSize) return;
        n.fetchSize = fetchSize;
        n.nativeStatement.setFetchSize(fetchSize);
    }

    private void beforeExecute() throws SQLException {
        // Same as beforeExecuteQuery but reports a writing execution to the connection and does
        // not push max rows or fetch size.
        n.closePendingToCloseResultSet();
        connection.beforeExecute(this, true);
        n.executionElapsedTime = ElapsedTime.start();
    }

    private void afterExecute() {
        connection.afterExecute();
    }

    /**
     * Used by the plain-SQL paths. It finishes the execution, counts it and adds the time since
     * beforeExecute. Then it tells the connection which table was altered or changed, judged from
     * the leading keywords of the SQL text.
     */
    private void afterInsertOrUpdate(String sql) {
        afterExecute();
        n.insertAndUpdateCount++;
        n.totalExecuteInsertAndUpdateNano += n.executionElapsedTime.toNanos();
        // SQL starting with "EXEC" is counted and timed, but no table notification follows.
        if (sql.startsWith("EXEC"))
            return; // stored procedure calls are not tracked

            // The name is taken between "TABLE" and the first '('. "CREATE TABLE orders (id INT)"
            // yields "orders".
            if (sql.startsWith("CREATE TABLE")) {
                connection.afterTableAltered(sql.substring(sql.indexOf("TABLE") + "TABLE".length(), sql.indexOf('(')).trim());
                return;
            }
            // Everything after "TABLE" is the name. "DROP TABLE orders" yields "orders".
            if (sql.startsWith("DROP TABLE")) {
                connection.afterTableAltered(sql.substring(sql.indexOf("TABLE") + "TABLE".length()).trim());
                return;
            }
            // The name runs from after "TABLE " to the next space. "ALTER TABLE orders ADD x INT"
            // yields "orders".
            if (sql.startsWith("ALTER TABLE")) {
                int t = sql.indexOf("TABLE") + "TABLE ".length();
                String table = sql.substring(t, sql.indexOf(' ', t)).trim();
                connection.afterTableAltered(table);
                return;
            }

            // Any other statement has its table name taken by SqlUtils and is reported as a row
            // change.
            String tableName = SqlUtils.getSqlStatementTableName(sql);
            connection.afterInsertOrUpdate(tableName);
    }

    /**
     * Used by the prepared paths, which call afterExecute in their own finally blocks. A CREATE
     * TABLE is reported as a table alteration regardless of success. Other statements notify the
     * connection only when success is true.
     */
    private void afterInsertOrUpdate(boolean success) {
        n.insertAndUpdateCount++;
        n.totalExecuteInsertAndUpdateNano += n.executionElapsedTime.toNanos();
        if (n.preparedSql != null && n.preparedSql.startsWith("CREATE TABLE")) {
            connection.afterTableAltered(n.tableName);
            return;
        }
        if (success)
            connection.afterInsertOrUpdate(n.tableName);
    }

    /**
     * Never returns normally: it throws either Interruption or whatever connection.rethrow yields.
     * The SQLException return type lets callers write "throw rethrow(t)" so the compiler sees
     * every path end.
     */
    protected final SQLException rethrow(Throwable t) throws SQLException {
        if (interrupted) throw new Interruption();
        throw connection.rethrow(t, getSqlWithParameters());
    }

    /**
     * Same as the one-argument form, but the given SQL text goes into the message. Plain
     * statements use it because they have no stored SQL to render.
     */
    protected final SQLException rethrow(Throwable t, String sql) throws SQLException {
        if (interrupted) throw new Interruption();
        throw connection.rethrow(t, sql);
    }

    protected final void setCleanupBeforePoolingRunnable(nl.ixvodex.util.function.Runnable<Error> r) {
        n.cleanupBeforePoolingRunnable = r;
    }

    protected String[] getColumnNames(ResultSet rs) throws SQLException {
        return getColumnNames(rs.getMetaData());
    }

    /**
     * The column label is preferred and the name is used when the label is null. Anything from the
     * first '#' on is stripped, so "amount#2" becomes "amount".
     */
    private static String[] getColumnNames(ResultSetMetaData md) throws SQLException {
        String[] columnNames = new String[md.getColumnCount()];
        for (int i = 0; i < columnNames.length; i++) {
            String columnName = md.getColumnLabel(i + 1);
            if (columnName == null)
                columnName = md.getColumnName(i + 1);
            else {
                int n = columnName.indexOf('#');
                if (n != -1)
                    columnName = columnName.substring(0, n); // strip #...
            }
            columnNames[i] = columnName;
        }
        return columnNames;
    }

    protected int[] getColumnTypes(ResultSet rs) throws SQLException {
        return getColumnTypes(rs.getMetaData());
    }

    /**
     * Collects the java.sql.Types code of each column in order, with JDBC column i + 1 stored at
     * index i.
     */
    private static int[] getColumnTypes(ResultSetMetaData md) throws SQLException {
        int[] columnTypes = new int[md.getColumnCount()];
        for (int i = 0; i < columnTypes.length; i++)
            columnTypes[i] = md.getColumnType(i + 1);
        return columnTypes;
    }
}

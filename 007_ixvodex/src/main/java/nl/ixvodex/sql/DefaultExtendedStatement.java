/*
 * Wraps a driver statement, prepared or plain, so that each call passes through its
 * DefaultExtendedConnection: writes are checked against read-only data sources, failures are
 * translated by rethrow, and executed statements report their table to the connection. The inner
 * NativeStatement holds the driver handle, the preprocessed SQL, a copy of every bound value with
 * its length and SQL type, and execution statistics. Setters bind on the driver first and then
 * record that copy, which sizes batches and prints readable SQL. Query results are wrapped with
 * cached metadata, one at a time, and close restores driver settings before calling poolStatement.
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
import java.util.Collection;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.IntPredicate;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultExtendedStatement implements ExtendedPreparedStatement, ExtendedStatement {
    private static final Logger log = LogManager.getLogger();
    protected final DefaultExtendedConnection connection;
    /**
     * Driver-side state shared with the rest of the package; the constructor takes it in and
     * resets its statistics, and every call in this class reads or updates it directly.
     */
    public final NativeStatement n;
    /**
     * Set only in the finally block of close. checkClosed and getNativePreparedStatement refuse
     * work once it is true, while getNativeUnpreparedStatement answers with
     * ClosedStatement.INSTANCE instead.
     */
    private boolean closed = false;
    /**
     * The wrapper last returned by getExtendedResultSet, cleared by onResultSetClosed; checkClosed
     * closes it if it is still open when the statement is reused, so at most one is open per
     * statement.
     */
    private DefaultExtendedResultSet currentResultSet = null;
    /**
     * Volatile so that a markInterrupted call from another thread is seen here; once true, rethrow
     * throws Interruption for every failure and close sets the thread's interrupt flag again.
     */
    private volatile boolean interrupted = false;
    /**
     * Driver values saved by the first setFetchSize or setMaxRows call; -1 means the value was
     * never changed, so close has nothing to restore.
     */
    private int oldFetchSize = -1;
    private int oldMaxRows = -1;
    /**
     * Stored by setStackTrace and handed back by getStackTrace; nothing else in this class reads
     * it.
     */
    private StackTraceElement[] stackTrace = null;

    /**
     * Resetting the state first means close logs only the statements run through this wrapper, not
     * counts and times left over from an earlier wrapper that used the same NativeStatement.
     */
    public DefaultExtendedStatement(DefaultExtendedConnection connection, NativeStatement state) throws SQLException {
        this.connection = connection;
        state.reset();
        this.n = state;
    }

    /**
     * Factory hook so subclasses can supply their own result set type; getExtendedResultSet is its
     * only caller here.
     */
    protected DefaultExtendedResultSet createExtendedResultSet(ResultSet nativeResultSet, DefaultExtendedResultSet.Recycled recycled) throws SQLException {
        return new DefaultExtendedResultSet(this, nativeResultSet, recycled);
    }

    /**
     * A key without SQL marks a plain statement and a key with SQL a prepared one, so the generic
     * getters and setters below work for both kinds through this one choice.
     */
    protected Statement getNativeStatement() throws SQLException {
        return n.key.sql == null ? getNativeUnpreparedStatement() : getNativePreparedStatement();
    }

    /**
     * Plain-statement path: it refuses prepared statements, and once this wrapper or its
     * connection is closed it returns the shared ClosedStatement.INSTANCE rather than the driver
     * statement.
     */
    protected Statement getNativeUnpreparedStatement() throws SQLException {
        if (n.preparedSql != null)
            throw new UnsupportedOperationException("Do not specify a sql string for a prepared statement");
        if (closed)
            return ClosedStatement.INSTANCE;
        if (connection.isClosed())
            return ClosedStatement.INSTANCE;
        return n.nativeStatement;
    }

    /**
     * Unlike the plain path, a closed prepared statement throws an SQLException that names its
     * SQL, so no setter can reach the driver after close.
     */
    protected PreparedStatement getNativePreparedStatement() throws SQLException {
        if (n.preparedSql == null)
            throw new UnsupportedOperationException("This is not a prepared statement");
        if (closed)
            throw new SQLException("Statement is closed " + n.preparedSql);
        // The driver statement must belong to the connection's current native connection; only a
        // closed connection is exempt from this check.
        assert n.nativePreparedStatement.getConnection() == connection.getNativeConnection() || connection.isClosed();
        return n.nativePreparedStatement;
    }

    /**
     * Guards every setter and every reuse. A closed statement raises IllegalStateException, not
     * SQLException, and a result set left open by a previous query is logged as an error and
     * closed, which also clears currentResultSet through onResultSetClosed.
     */
    protected void checkClosed() throws SQLException {
        if (closed)
            throw new IllegalStateException("Statement is closed");
        if (currentResultSet != null) {
            log.error("ResultSet returned by previous call to preparedStatement.executeQuery should be closed before resetting parameters or calling executeQuery again:" + n.preparedSql);
            currentResultSet.close();
        }
    }

    static PreparedStatement createNativePreparedStatement(Connection nativeConnection, StatementKey key, String preparedNativeSql) throws SQLException {
        switch (key.constructorType) {
            case 0:
                return nativeConnection.prepareStatement(preparedNativeSql);
            case 1:
                return nativeConnection.prepareStatement(preparedNativeSql, key.autoGeneratedKeys);
            case 2:
                return nativeConnection.prepareStatement(preparedNativeSql, key.resultSetType, key.resultSetConcurrency);
            case 3:
                return nativeConnection.prepareStatement(preparedNativeSql, key.resultSetType, key.resultSetConcurrency, key.resultSetHoldability);
            case 4:
                return nativeConnection.prepareStatement(preparedNativeSql, key.columnIndexes);
            case 5:
                return nativeConnection.prepareStatement(preparedNativeSql, key.columnNames);
            default:
                throw new RuntimeException("Unknown constructor type:" + key.constructorType);
        }
    }

    /**
     * The plain-statement numbering differs from the prepared one: here 1 means type and
     * concurrency and 2 adds holdability, so the same constructorType selects different overloads
     * on the two paths.
     */
    static Statement createNativeUnpreparedStatement(Connection nativeConnection, StatementKey key) throws SQLException {
        switch (key.constructorType) {
            case 0:
                return nativeConnection.createStatement();
            case 1:
                return nativeConnection.createStatement(key.resultSetType, key.resultSetConcurrency);
            case 2:
                return nativeConnection.createStatement(key.resultSetType, key.resultSetConcurrency, key.resultSetHoldability);
            default:
                throw new RuntimeException("Unknown constructor type:" + key.constructorType);
        }
    }

    @Override
    public int executeUpdate() throws SQLException {
        checkWritable();
        connection.checkInterrupted();
        try {
            // The SQL is recorded on the native connection before running, so the connection can
            // report what was executed last even if the driver call fails.
            connection.nativeConnection.lastSql = n.preparedSql;
            // Registers the write with the connection and starts the timer that
            // afterInsertOrUpdate adds to totalExecuteInsertAndUpdateNano.
            beforeExecute();
            int updateCount = getNativePreparedStatement().executeUpdate();
            // Only a positive count or SUCCESS_NO_INFO notifies the connection of a changed table,
            // so an update that matched no rows is still counted and timed but not announced.
            afterInsertOrUpdate(isUpdateSuccessful(updateCount));
            n.affectedRowCount += updateCount;
            return updateCount;
        } catch (Throwable e) {
            // rethrow always throws; its SQLException return type only lets callers write throw
            // rethrow(e) so the compiler sees this path end.
            throw rethrow(e);
        }
    }

    @Override
    public void addBatch() throws SQLException {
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
        // The batch size estimate adds each parameter's recorded length: a row holding an int (4)
        // and a ten-character string (10) adds 14, and executeBatchWhenBufferFull compares the
        // running total with 1 MiB. Nothing is added when addBatch failed, because rethrow has
        // already thrown.
        n.batchMemorySize += LongArrayUtils.sum(n.parameterLengths);
        n.batchRowCount++;
    }

    @Override
    public void clearParameters() throws SQLException {
        // checkClosed also closes any result set still open from the previous query before the
        // parameters are cleared.
        checkClosed();
        try {
            // Registered with the connection as a non-writing call, so clearing parameters needs
            // no write permission.
            beforeExecuteQuery();
            getNativePreparedStatement().clearParameters();
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            afterExecute();
        }
        // Only the objects and lengths are cleared; a zero length is what getParameterAsString
        // prints as NULL, so cleared slots log as NULL even though their old types and primitive
        // copies remain.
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
            boolean hasResultSet = getNativePreparedStatement().execute();
            // The update count is read only when no result set came back, since JDBC reports -1
            // from getUpdateCount while the current result is a result set.
            if (!hasResultSet)
                afterInsertOrUpdate(isUpdateSuccessful(getUpdateCount()));
            return hasResultSet;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setByte(parameterIndex, x);
        // Primitive setters keep their value in parameterLongs or parameterDoubles rather than
        // parameterObjects, and record the value's byte size as its length for batch sizing.
        n.parameterLongs[parameterIndex - 1] = x;
        n.parameterLengths[parameterIndex - 1] = 1;
        n.parameterTypes[parameterIndex - 1] = Types.SMALLINT;
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setDouble(parameterIndex, x);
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
        // A null parameter is recorded with length 0, which getParameterAsString prints as NULL.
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
        n.parameterLengths[parameterIndex - 1] = 2;
        n.parameterTypes[parameterIndex - 1] = Types.INTEGER;
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBoolean(parameterIndex, x);
        // Booleans are stored as the shared Boolean constants with a length of 1 byte.
        setParameter(parameterIndex, x ? Boolean.TRUE : Boolean.FALSE, 1, Types.BOOLEAN);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBytes(parameterIndex, x);
        // A null array is recorded with length 0, so it adds nothing to the batch estimate and
        // prints as NULL.
        setParameter(parameterIndex, x, x == null ? 0 : x.length, Types.LONGVARBINARY);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setAsciiStream(parameterIndex, x, length);
        // Streams recorded with length 0 add nothing to the batch estimate and print as NULL in
        // getSqlWithParameters.
        setParameter(parameterIndex, x, 0, Types.LONGVARCHAR);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBinaryStream(parameterIndex, x, length);
        setParameter(parameterIndex, x, length, Types.LONGVARBINARY);
    }

    @Override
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

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        // Common value types go to their typed setter so that the recorded SQL type, length and
        // primitive copy match the value; a Timestamp also gets the data source's range check and
        // the connection calendar.
        if (x instanceof Timestamp) {
            setTimestamp(parameterIndex, (Timestamp) x);
            return;
        }
        if (x instanceof Integer) {
            setInt(parameterIndex, (Integer) x);
            return;
        }
        if (x instanceof Long) {
            setLong(parameterIndex, (Long) x);
            return;
        }
        if (x instanceof Double) {
            setDouble(parameterIndex, (Double) x);
            return;
        }
        if (x instanceof Float) {
            setFloat(parameterIndex, (Float) x);
            return;
        }
        if (x instanceof String) {
            setString(parameterIndex, (String) x);
            return;
        }
        // Everything else, null included, is bound as it is and recorded as Types.OTHER with
        // length 0.
        checkClosed();
        getNativePreparedStatement().setObject(parameterIndex, x);
        setParameter(parameterIndex, x, 0, Types.OTHER);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        // Only a Timestamp bound as TIMESTAMP is rerouted to setTimestamp; every other pairing
        // goes to the driver with the caller's target type.
        if (x instanceof Timestamp && targetSqlType == Types.TIMESTAMP) {
            setTimestamp(parameterIndex, (Timestamp) x);
            return;
        }
        checkClosed();
        getNativePreparedStatement().setObject(parameterIndex, x, targetSqlType);
        setParameter(parameterIndex, x, 0, targetSqlType);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setObject(parameterIndex, x, targetSqlType, scaleOrLength);
        setParameter(parameterIndex, x, 0, targetSqlType);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setAsciiStream(parameterIndex, x, length);
        setParameter(parameterIndex, x, length, Types.LONGVARCHAR);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        // Lengths that fit an int reuse the int overload, so only streams longer than
        // Integer.MAX_VALUE bytes reach the driver's long variant.
        if (length <= Integer.MAX_VALUE) {
            setBinaryStream(parameterIndex, x, (int) length);
            return;
        }
        checkClosed();
        getNativePreparedStatement().setBinaryStream(parameterIndex, x, length);
        setParameter(parameterIndex, x, length, Types.LONGVARBINARY);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        // Same split as for binary streams: lengths up to Integer.MAX_VALUE go through the int
        // overload.
        if (length <= Integer.MAX_VALUE) {
            setCharacterStream(parameterIndex, reader, (int) length);
            return;
        }
        checkClosed();
        getNativePreparedStatement().setCharacterStream(parameterIndex, reader, length);
        setParameter(parameterIndex, reader, length, Types.LONGVARCHAR);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setAsciiStream(parameterIndex, x);
        setParameter(parameterIndex, x, 0, Types.LONGVARCHAR);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        // check for BlobInputStream with known size
        if (x instanceof BlobInputStream && ((BlobInputStream) x).getBlobSize() != -1) {
            // The known size is passed to the long overload, which in turn uses the int overload
            // when the size fits, so the recorded length is the stream's real size.
            setBinaryStream(parameterIndex, x, ((BlobInputStream) x).getBlobSize());
            return;
        }
        // A chunked in-memory stream knows its size, so it takes the same sized path.
        if (x instanceof ChunkedByteArrayInputStream) {
            setBinaryStream(parameterIndex, x, ((ChunkedByteArrayInputStream) x).size());
            return;
        }
        // Streams of unknown length are recorded with length 0.
        checkClosed();
        getNativePreparedStatement().setBinaryStream(parameterIndex, x);
        setParameter(parameterIndex, x, 0, Types.LONGVARBINARY);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setCharacterStream(parameterIndex, reader);
        setParameter(parameterIndex, reader, 0, Types.LONGVARCHAR);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNCharacterStream(parameterIndex, value);
        setParameter(parameterIndex, value, 0, Types.LONGVARCHAR);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setClob(parameterIndex, reader);
        setParameter(parameterIndex, reader, 0, Types.CLOB);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBlob(parameterIndex, inputStream);
        setParameter(parameterIndex, inputStream, 0, Types.BLOB);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNClob(parameterIndex, reader);
        setParameter(parameterIndex, reader, 0, Types.NCLOB);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNull(parameterIndex, sqlType, typeName);
        setParameter(parameterIndex, null, 0, sqlType);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setString(parameterIndex, x);
        // The length is the char count, so a ten-character string adds 10 to the batch estimate
        // whatever its encoding.
        setParameter(parameterIndex, x, x == null ? 0 : x.length(), Types.VARCHAR);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBigDecimal(parameterIndex, x);
        // A non-null decimal counts as 8 bytes whatever its precision.
        setParameter(parameterIndex, x, x == null ? 0 : 8, Types.DECIMAL);
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setURL(parameterIndex, x);
        // A URL is sized by the length of its string form.
        setParameter(parameterIndex, x, x == null ? 0 : x.toString().length(), Types.VARCHAR);
    }

    @Override
    public void setArray(int parameterIndex, java.sql.Array x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setArray(parameterIndex, x);
        setParameter(parameterIndex, x, 0, Types.OTHER);
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setBlob(parameterIndex, x);
        // The Blob and Clob lengths come from the LOB's own length() call, whose SQLException
        // propagates to the caller after the value has already been bound.
        setParameter(parameterIndex, x, x == null ? 0 : x.length(), Types.BLOB);
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setClob(parameterIndex, x);
        setParameter(parameterIndex, x, x == null ? 0 : x.length(), Types.CLOB);
    }

    @Override
    public final void setDate(int parameterIndex, Date x) throws SQLException {
        // Dates are refused so that callers bind a Timestamp, which goes through the range check
        // and the connection calendar.
        throw new UnsupportedOperationException("Dates not supported, use setTimeStamp");
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return getNativePreparedStatement().getParameterMetaData();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        getNativePreparedStatement().setRowId(parameterIndex, x);
        setParameter(parameterIndex, x, 8, Types.ROWID);
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNString(parameterIndex, value);
        setParameter(parameterIndex, value, 8, Types.NVARCHAR);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNCharacterStream(parameterIndex, value, length);
        setParameter(parameterIndex, value, 8, Types.NVARCHAR);
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setNClob(parameterIndex, value);
        setParameter(parameterIndex, value, value == null ? 0 : value.length(), Types.NCLOB);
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
        setParameter(parameterIndex, xmlObject, 0, Types.OTHER);
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        checkClosed();
        getNativePreparedStatement().setRef(parameterIndex, x);
        setParameter(parameterIndex, x, 0, Types.REF);
    }

    @Override
    public DefaultExtendedResultSet executeQuery() throws SQLException {
        // Interruption is checked before the driver is touched, so an interrupted connection never
        // starts the query.
        connection.checkInterrupted();
        try {
            PreparedStatement statement = getNativePreparedStatement();
            connection.nativeConnection.lastSql = n.preparedSql;
            // Queries register with the connection as non-writing, which is also why no
            // checkWritable call guards them.
            beforeExecuteQuery();
            // The driver result set is wrapped with cached metadata and becomes currentResultSet
            // until it is closed.
            return getExtendedResultSet(statement.executeQuery(), n.preparedSql);
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            // afterExecute runs in finally, so the connection is told the call ended even when the
            // query fails.
            afterExecute();
        }
    }

    @Override
    public MemoryResultSetMetaData getMetaData() throws SQLException {
        // Metadata cached by an earlier query or metadata call is returned without contacting the
        // driver.
        DefaultExtendedResultSet.Recycled recycled = n.recycled;
        if (recycled != null)
            return recycled.resultSetMetaData;
        try {
            beforeExecuteQuery();
            ResultSetMetaData nativeResultSetMetaData = getNativePreparedStatement().getMetaData();
            MemoryResultSetMetaData resultSetMetaData;
            if (nativeResultSetMetaData == null)
                // the driver gives no meta data for the statement, so query it with a statement that returns no rows
                resultSetMetaData = connection.parse(getNoRowsSql(), ResultSet::getMetaData);
            else
                resultSetMetaData = new MemoryResultSetMetaData(nativeResultSetMetaData, IntPredicate.ALL, n.tableName, connection.getDataSource().getOverrulingSqlTypes());
            // cache it
            n.recycled = new DefaultExtendedResultSet.Recycled(connection.getDataSource(), resultSetMetaData, n.removedSelectColumns, n.preparedSql);
            return resultSetMetaData;
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            afterExecute();
        }
    }

    /**
     * Builds a query with the same columns that returns no rows, matching upper-case keywords
     * literally. With WHERE, everything from WHERE on is dropped: SELECT a FROM t WHERE x=? ORDER
     * BY a becomes SELECT a FROM t  WHERE 1=2. Without WHERE, the condition goes before GROUP BY,
     * or else before ORDER BY: SELECT a FROM t ORDER BY a becomes SELECT a FROM t  WHERE 1=2 ORDER
     * BY a. With none of these, the condition is appended.
     */
    private String getNoRowsSql() {
        String sql = n.preparedSql;
        int whereIndex = sql.indexOf("WHERE");
        // Cutting at WHERE also removes the placeholders in the condition, so the no-rows query
        // can be parsed without bound values.
        if (whereIndex != -1)
            sql = sql.substring(0, whereIndex);
        else {
            int endIndex = sql.indexOf("GROUP BY");
            if (endIndex == -1)
                endIndex = sql.indexOf("ORDER BY");
            if (endIndex != -1)
                return sql.substring(0, endIndex) + " WHERE 1=2 " + sql.substring(endIndex);
        }
        return sql + " WHERE 1=2";
    }

    @Override
    public final void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
        throw new UnsupportedOperationException("Times not supported, use setTimestamp");
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        // A null timestamp becomes setNull with Types.TIMESTAMP and skips the range check.
        if (x == null) {
            setNull(parameterIndex, Types.TIMESTAMP);
            return;
        }
        // Values outside the data source's supported period are refused before anything is bound
        // on the driver.
        if (!connection.getDataSource().getSupportedTimeStampPeriod().contains(x))
            throw new SQLException(x + " not supported");
        checkClosed();
        try {
            // Binding goes through setNativeTimestamp so subclasses can change how the driver
            // receives the value; the slot is recorded only after binding succeeded.
            setNativeTimestamp(parameterIndex, x);
            n.parameterTypes[parameterIndex - 1] = Types.TIMESTAMP;
            n.parameterLengths[parameterIndex - 1] = 8;
            // The epoch milliseconds go into parameterLongs, and getParameterAsString formats them
            // back through DateUtils.
            n.parameterLongs[parameterIndex - 1] = x.getTime();
        } catch (Throwable e) {
            SQLException sqlException = rethrow(e);
            if (sqlException instanceof SQLRecoverableException)
                throw sqlException;
            if ((Object) sqlException instanceof SQLUniqueConstraintViolationException)
                throw sqlException;
            throw new SQLException("Error setting timestamp parameter  " + parameterIndex + " with " + DateUtils.toString(x.getTime()) + " " + ExceptionUtils.getMessage(e), e);
        }
    }

    protected void setNativeTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        // The connection's calendar is always used, which is why the Calendar overloads below
        // ignore the calendar they are given.
        getNativePreparedStatement().setTimestamp(parameterIndex, x, connection.getCalendar());
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        // The calendar is dropped and the call forwards to the one-argument form, which throws for
        // dates just as for times.
        setDate(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws SQLException {
        setTime(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        // The given calendar is ignored; setNativeTimestamp supplies the connection's own calendar
        // instead.
        setTimestamp(parameterIndex, x);
    }

    @Override
    public int getFetchDirection() throws SQLException {
        try {
            // Plain getters like this one forward to whichever driver statement applies; after
            // close, the plain path answers from ClosedStatement.INSTANCE while the prepared path
            // throws.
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
            return getNativeStatement().getUpdateCount();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Package-private flag setter; once it is called, rethrow throws Interruption for every later
     * failure and close interrupts the calling thread again.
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
            // Cancel has no closed check and no execute bookkeeping; JDBC intends cancel to be
            // callable while another thread is running the statement.
            getNativeStatement().cancel();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void clearBatch() throws SQLException {
        checkClosed();
        // With nothing batched the driver is not called; the counters are reset only after the
        // driver has cleared its batch.
        if (n.batchRowCount == 0)
            return;
        try {
            getNativeStatement().clearBatch();
        } catch (Throwable e) {
            throw rethrow(e);
        }
        n.batchRowCount = 0;
        n.batchMemorySize = 0;
    }

    @Override
    public void clearWarnings() throws SQLException {
        try {
            getNativeStatement().clearWarnings();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void close() {
        if (closed)
            return;
        // Nanoseconds become microseconds and are then rounded to the nearest millisecond:
        // 1,499,999 ns gives (1499 + 500) / 1000 = 1 ms, and 1,500,000 ns gives (1500 + 500) /
        // 1000 = 2 ms.
        long millis = (n.totalExecuteInsertAndUpdateNano / 1000 + 500) / 1000; // round to nearest millis
        // Statistics are logged only if this wrapper ran at least one insert, update or DDL
        // statement, and then only in debug mode or when the total time reaches the data source's
        // slow-query threshold.
        if (n.insertAndUpdateCount > 0 && (log.isDebugEnabled() || millis >= connection.getDataSource().getLogQueryMinimalExecutionMillis())) {
            DefaultExtendedDataSource dataSource = connection.getDataSource();
            // The prefix remote is added when the data source is not its own local instance.
            String locality = dataSource == dataSource.getLocal() ? "" : "remote ";
            String msg;
            // A plain statement has no single SQL to show, so its message leaves out both the SQL
            // and the time.
            if (n.nativePreparedStatement != null) {
                msg = locality + "Executed " + n.insertAndUpdateCount + " statements affected " + n.affectedRowCount + " rows in " + millis + " ms for sql " + getSqlWithParameters();
            } else {
                msg = locality + "Executed " + n.insertAndUpdateCount + " statements affected " + n.affectedRowCount + " rows";
            }
            // Slow runs are logged at info level with the thread name; faster ones only at debug
            // level.
            if (millis >= connection.getDataSource().getLogQueryMinimalExecutionMillis())
                log.info(Thread.currentThread().getName() + " " + msg);
            else
                log.debug(msg);
        }
        try {
            // A dead connection gets no cleanup calls; the finally block still marks the statement
            // closed and pools it.
            if (connection.isDead())
                return;
            // clearBatch and clearParameters call checkClosed, so all cleanup must happen before
            // closed is set in the finally block, or it would throw IllegalStateException.
            if (n.batchRowCount > 0)
                clearBatch();
            if (n.nativeStatement != ClosedPreparedStatement.INSTANCE) {
                // Max rows is first forced to 0, which means no limit in JDBC, and then
                // resetMaxRows puts back any value saved by setMaxRows.
                if (n.nativeStatement != null)
                    n.nativeStatement.setMaxRows(0);
                if (currentResultSet != null)
                    currentResultSet.close();
                // Parameters are cleared only when the statement has placeholders, so no value
                // bound through this wrapper stays on the driver statement.
                if (n.parameterLengths != null && n.parameterLengths.length > 0)
                    clearParameters();
                resetFetchSize();
                resetMaxRows();
            }
        } catch (SQLNonTransientConnectionException e) {
            // A non-transient connection error means the connection can't be used again, so it is
            // marked dead as well as failed.
            connection.markDead();
            connection.markExceptionOccurred();
        } catch (SQLRecoverableException e) {
            // A recoverable error whose deepest cause is an interruption marks this statement
            // interrupted and keeps the connection alive; any other recoverable error marks the
            // connection dead.
            if (ExceptionUtils.isInterruption(ExceptionUtils.getDeepestCause(e)))
                interrupted = true;
            if (!interrupted)
                connection.markDead();
            connection.markExceptionOccurred();
        } catch (nl.ixvodex.util.Interruption e) {
            // An Interruption leaves the connection alive but records the exception and the
            // interrupt, which the finally block restores on the thread.
            if (log.isDebugEnabled())
                log.debug(e.getMessage(), e);
            connection.markExceptionOccurred();
            interrupted = true;
        } catch (Error e) {
            // don't mark as dead
            connection.markExceptionOccurred();
            throw e;
        } catch (Exception e) {
            // Any other exception is logged at debug level and treated as a dead connection; close
            // never passes it on to the caller.
            if (log.isDebugEnabled())
                log.debug(e.getMessage(), e);
            connection.markDead();
            connection.markExceptionOccurred();
        } finally {
            // Runs on every path: the wrapper is closed and passed to poolStatement, and an
            // interruption seen here is restored on the thread because the exception that carried
            // it was swallowed.
            closed = true;
            connection.poolStatement(this);
            if (interrupted)
                Thread.currentThread().interrupt();
        }
    }

    /**
     * Restores the max rows saved by the first setMaxRows call; -1 means it was never changed. For
     * a prepared statement the prepared handle is used, which is the same object as
     * nativeStatement.
     */
    private void resetMaxRows() throws SQLException {
        if (oldMaxRows == -1)
            return;
        try {
            (n.preparedSql == null ? n.nativeStatement : n.nativePreparedStatement).setMaxRows(oldMaxRows);
        } catch (SQLException e) {
            throw rethrow(e);
        }
    }

    /**
     * Restores the fetch size saved by the first setFetchSize call, in the same way as
     * resetMaxRows.
     */
    private void resetFetchSize() throws SQLException {
        if (oldFetchSize == -1)
            return;
        try {
            (n.preparedSql == null ? n.nativeStatement : n.nativePreparedStatement).setFetchSize(oldFetchSize);
        } catch (SQLException e) {
            throw rethrow(e);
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

    /**
     * SUCCESS_NO_INFO is -2; a zero count and EXECUTE_FAILED (-3) both count as unsuccessful.
     */
    private static boolean isUpdateSuccessful(int count) {
        // a statement that succeeded without a known row count also counts as successful
        return count > 0 || count == Statement.SUCCESS_NO_INFO;
    }

    /**
     * A single successful entry is enough for the whole batch to be reported as a table change.
     */
    private static boolean isAnyUpdateSuccessful(int[] counts) {
        for (int count : counts)
            if (isUpdateSuccessful(count))
                return true;
        return false;
    }

    @Override
    public int[] executeBatch() throws SQLException {
        checkWritable();
        connection.checkInterrupted();
        // An empty batch returns an empty array at once, without the closed check, the driver call
        // or any statistics.
        if (n.batchRowCount == 0)
            return Clasz.ints.emptyArray();

        checkClosed();
        try {
            beforeExecute();
            // getNativeStatement serves both kinds, since plain statements also batch through
            // addBatch(String).
            int[] updateCounts = getNativeStatement().executeBatch();
            if (updateCounts != null)
                afterInsertOrUpdate(isAnyUpdateSuccessful(updateCounts));
            // afterInsertOrUpdate has already added one to insertAndUpdateCount, so adding length
            // - 1 makes a batch of 5 rows count as 5 statements. A null result from the driver
            // skips both steps.
            if (updateCounts != null)
                n.insertAndUpdateCount += updateCounts.length - 1;
            // The sum of the counts is added to affectedRowCount and is clamped at zero, because JDBC
            // count codes can be negative: {-2, -2} sums to -4 and adds 0.
            if (updateCounts != null)
                n.affectedRowCount += Math.max(0, IntArrayUtils.sum(updateCounts));
            // The counters reset only after a successful run; when the driver fails they still
            // describe the pending batch.
            n.batchRowCount = 0;
            n.batchMemorySize = 0;
            return updateCounts;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        checkClosed();
        try {
            getNativeStatement().setFetchDirection(direction);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        checkClosed();
        try {
            Statement nativeStatement = getNativeStatement();
            // Only the first change saves the driver's original value, so after repeated calls
            // close still restores the value from before the first one.
            if (oldFetchSize == -1)
                oldFetchSize = nativeStatement.getFetchSize();
            nativeStatement.setFetchSize(rows);
        } catch (Throwable e) {
            throw rethrow(e);
        }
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
    public void setMaxRows(int rows) throws SQLException {
        checkClosed();
        try {
            Statement nativeStatement = getNativeStatement();
            // As with fetch size, only the first call saves the original for resetMaxRows.
            if (oldMaxRows == -1)
                oldMaxRows = nativeStatement.getMaxRows();
            nativeStatement.setMaxRows(rows);
        } catch (Throwable e) {
            throw rethrow(e);
        }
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

    @Override
    public int executeUpdate(String sql) throws SQLException {
        checkWritable();
        connection.checkInterrupted();
        try {
            beforeExecute();
            // Preprocessing runs before the SQL is recorded, so lastSql and error messages show
            // the rewritten, driver-specific text.
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            int updateCount = getNativeUnpreparedStatement().executeUpdate(sql);
            // Plain statements add to affectedRowCount without the isUpdateSuccessful test; their
            // table notice comes from the SQL text in afterInsertOrUpdate(String).
            n.affectedRowCount += updateCount;
            return updateCount;
        } catch (Throwable e) {
            throw rethrow(e, sql);
        } finally {
            // In finally, so the statement is counted and its table announced even when execution
            // failed; if preprocessing failed, the caller's raw SQL is parsed instead.
            afterInsertOrUpdate(sql);
        }
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        try {
            // Plain batch entries raise batchRowCount but add nothing to batchMemorySize, so for
            // them only the 100-row limit in executeBatchWhenBufferFull applies.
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
        connection.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            // more than one statement in the string: execute them one by one, the part after the last ';' is skipped
            if ((TextUtils.countChar(sql, ';') > 1)) {
                String[] queries = TextUtils.split(sql, ';');
                // The result is true if any executed piece produced a result set. A string with
                // exactly one ';' is not split and goes to the driver whole.
                boolean hasResultSet = false;
                for (int i = 0; i < queries.length - 1; i++)
                    hasResultSet |= getNativeUnpreparedStatement().execute(queries[i]);
                return hasResultSet;
            } else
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
        connection.checkInterrupted();
        try {
            beforeExecute();
            sql = preprocessSql(sql);
            connection.nativeConnection.lastSql = sql;
            int updateCount = getNativeUnpreparedStatement().executeUpdate(sql, autoGeneratedKeys);
            n.affectedRowCount += updateCount;
            return updateCount;
        } catch (Throwable e) {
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
        } catch (Throwable e) {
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
            int updateCount = getNativeUnpreparedStatement().executeUpdate(sql, columnIndexes);
            n.affectedRowCount += updateCount;
            return updateCount;
        } catch (Throwable e) {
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
            int updateCount = getNativeUnpreparedStatement().executeUpdate(sql, columnNames);
            n.affectedRowCount += updateCount;
            return updateCount;
        } catch (Throwable e) {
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
        try {
            beforeExecute();
            // Generated keys are wrapped like a query result and become currentResultSet, so they
            // should be closed before the next query on this statement.
            return getExtendedResultSet(getNativeStatement().getGeneratedKeys(), n.preparedSql);
        } catch (Throwable e) {
            throw rethrow(e);
        } finally {
            afterExecute();
        }
    }

    /**
     * checkClosed here closes any previous result set before a new one is registered. Without
     * cached metadata, column metadata is built from the driver result set, with the table name
     * taken from the statement or else parsed from the SQL.
     */
    private DefaultExtendedResultSet getExtendedResultSet(ResultSet nativeResultSet, String sql) throws SQLException {
        checkClosed();
        DefaultExtendedResultSet.Recycled recycled = n.recycled;
        if (recycled == null) {
            String tabelName = n.tableName;
            if (tabelName == null && sql != null)
                tabelName = SqlUtils.getSqlStatementTableName(sql);
            recycled = new DefaultExtendedResultSet.Recycled(
                    connection.getDataSource(),
                    new MemoryResultSetMetaData(nativeResultSet.getMetaData(), c -> true, tabelName, connection.getDataSource().getOverrulingSqlTypes()),
                    n.removedSelectColumns,
                    sql);
            // Only prepared statements keep the metadata, because a plain statement may run
            // different SQL on its next execution.
            if (n.preparedSql != null)
                n.recycled = recycled;
        }
        DefaultExtendedResultSet resultSet = currentResultSet = createExtendedResultSet(nativeResultSet, recycled);
        return resultSet;
    }

    void onResultSetClosed(DefaultExtendedResultSet resultSet) {
        // Only the current result set is forgotten; closing an older wrapper leaves a newer one
        // registered.
        if (currentResultSet == resultSet)
            currentResultSet = null;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        try {
            ResultSet nativeResultSet = getNativeStatement().getResultSet();
            // A null from the driver, meaning there is no current result set, is passed on
            // unwrapped.
            if (nativeResultSet == null)
                return null;
            return getExtendedResultSet(nativeResultSet, n.preparedSql);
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
        checkWritable();
        connection.checkInterrupted();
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
        connection.checkInterrupted();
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

    protected StatementKey getKey() {
        return n.key;
    }

    @Override
    public int[] executeBatchWhenBufferFull() throws SQLException {
        connection.checkInterrupted();
        // Flushes at 100 batched rows or 1,048,576 bytes of recorded parameter lengths, whichever
        // comes first; otherwise it returns null rather than an empty array, so callers can tell
        // that nothing ran.
        if (n.batchRowCount >= 100 || n.batchMemorySize >= 1024 * 1024)
            return executeBatch();
        return null;
    }

    /**
     * Takes a 1-based JDBC index and reads slot index - 1; getParameterLength(String) passes
     * findParameter's result straight in.
     */
    private long getParameterLength(int parameterIndex) {
        return n.parameterLengths[parameterIndex - 1];
    }

    public long getParameterLength(String parameterName) throws SQLException {
        return getParameterLength(findParameter(parameterName));
    }

    public void setBlob(int parameterIndex, byte[] value) throws SQLException {
        setBytes(parameterIndex, value);
    }

    @Override
    public String getSql() {
        return n.preparedSql;
    }

    /**
     * Every '?' is replaced, left to right, by its recorded value in brackets: UPDATE t SET a=?
     * WHERE id=? with the string x and the int 7 gives UPDATE t SET a=[x] WHERE id=[7]. Without
     * parameter types, as for a plain statement, preparedSql is returned unchanged.
     */
    protected String getSqlWithParameters() {
        String sql = n.preparedSql;
        if (n.parameterTypes == null || n.parameterTypes.length == 0)
            return sql;
        StringBuilder sqlBuffer = new StringBuilder(sql.length());
        int lastParAt = -1;
        int placeHolderIndex = 0;
        int parAt;
        while ((parAt = sql.indexOf('?', lastParAt + 1)) != -1) {
            sqlBuffer.append(sql, lastParAt + 1, parAt);
            lastParAt = parAt;
            sqlBuffer.append('[').append(getParameterAsString(placeHolderIndex++)).append(']');
        }
        sqlBuffer.append(sql, lastParAt + 1, sql.length());
        return sqlBuffer.toString();
    }

    public String getNativeSql() {
        return n.preparedNativeSql;
    }

    @Override
    public String getTableName() {
        return n.tableName;
    }

    /**
     * Plain-statement SQL goes through the same pipeline as prepared SQL except optional-column
     * removal: the data source's preprocessor, then addInsertValuesPartWhenMissing, then
     * translation to native SQL.
     */
    private String preprocessSql(String sql) throws SQLException {
        Arguments.require.notNull(sql);
        if (n.preparedSql != null)
            throw new UnsupportedOperationException("Do not specify a sql string for a prepared statement");
        try {
            DefaultExtendedDataSource ds = connection.getDataSource();
            return ds.toNativeSql(SqlUtils.addInsertValuesPartWhenMissing(ds.getSqlPreprocessor().apply(connection, sql)));
        } catch (Throwable e) {
            throw rethrow(e, sql);
        }
    }

    @Override
    public String toString() {
        if (n.preparedSql == null)
            return "unprepared statement";
        return getSqlWithParameters();
    }

    void setStackTrace(StackTraceElement[] statementStackTrace) {
        stackTrace = statementStackTrace;
    }

    protected StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    /**
     * A connection marked writable overrides a read-only data source; otherwise writes on a
     * read-only source throw IllegalStateException before the driver is touched.
     */
    protected void checkWritable() {
        if (connection.isMarkedWritableDespiteMarkedReadOnly())
            return;
        if (connection.getDataSource().isReadOnly())
            throw new IllegalStateException(connection.getDataSource() + " is read-only");
    }

    @Override
    public void setTimestamp(int parameterIndex, long timestampMillis) throws SQLException {
        if (timestampMillis == Long.MIN_VALUE) // Long.MIN_VALUE stands for null
            setTimestamp(parameterIndex, null);
        else
            setTimestamp(parameterIndex, new Timestamp(timestampMillis));
    }

    @Override
    public int findParameter(String name) throws SQLException {
        return n.parameterNames.find(name);
    }

    @Override
    public UnmodifiableList<String> getParameterNames() {
        return (UnmodifiableList) n.parameterNames;
    }

    /**
     * Object-valued setters all end here after binding on the driver; the assert rejects negative
     * lengths when assertions are enabled.
     */
    private void setParameter(int parameterIndex, Object value, long length, int sqlType) {
        assert length >= 0;
        int i = parameterIndex - 1;
        n.parameterObjects[i] = value;
        n.parameterLengths[i] = length;
        n.parameterTypes[i] = sqlType;
    }

    /**
     * Takes a 0-based slot. A zero length wins over everything, so null and length-less values
     * print NULL; next comes a stored object, then the primitive copy chosen by SQL type. A type
     * in no group yields null, which StringBuilder appends as the text null.
     */
    private String getParameterAsString(int parameterIndex) {
        int sqlType = n.parameterTypes[parameterIndex];
        if (n.parameterLengths[parameterIndex] == 0)
            return "NULL";
        else if (n.parameterObjects[parameterIndex] != null)
            return toString(n.parameterObjects[parameterIndex]);
        else if (SqlUtils.isIntegerColumn(sqlType))
            return Long.toString(n.parameterLongs[parameterIndex]);
        else if (SqlUtils.isTimestampColumn(sqlType))
            return DateUtils.toString(n.parameterLongs[parameterIndex]);
        else if (SqlUtils.isNumericColumn(sqlType))
            return Double.toString(n.parameterDoubles[parameterIndex]);
        else if (SqlUtils.isBinaryColumn(sqlType))
            return "bytes[" + n.parameterLengths[parameterIndex] + "]";
        else if (SqlUtils.isTextColumn(sqlType))
            return "chars[" + n.parameterLengths[parameterIndex] + "]";
        else
            return null;
    }

    /**
     * Binary values are never printed; any other value's text is cut to 50 characters plus ..., so
     * a 60-character string shows only its first 50.
     */
    private static String toString(Object value) {
        if (value instanceof byte[])
            return "byte[]";
        else if (value instanceof Blob)
            return "blob";
        String s = value.toString();
        if (s.length() <= 50)
            return s;
        return TextUtils.left(s, 50) + "...";
    }

    /**
     * The flag tells the connection whether the call writes: queries and metadata calls pass
     * false, updates and batches true. Both variants record the start time used by the statistics.
     */
    private void beforeExecuteQuery() throws SQLException {
        connection.beforeExecute(this, false);
        n.executionStartTimeNanos = System.nanoTime();
    }

    protected void beforeExecute() throws SQLException {
        connection.beforeExecute(this, true);
        n.executionStartTimeNanos = System.nanoTime();
    }

    private void afterExecute() {
        connection.afterExecute();
    }

    /**
     * Counts and times a plain-statement execution and tells the connection which table it
     * touched, matching the upper-case prefix literally. CREATE TABLE foo (id INT) gives foo, and
     * without a parenthesis the name ends at the first space, so CREATE TABLE foo AS SELECT gives
     * foo. DROP TABLE foo and ALTER TABLE foo ADD c INT both give foo. Any other SQL is reported
     * as an insert or update on the table SqlUtils finds.
     */
    private void afterInsertOrUpdate(String sql) {
        n.insertAndUpdateCount++;
        // beforeExecute set the start time before preprocessing, so for plain statements the
        // measured time includes rewriting the SQL as well as the driver call.
        n.totalExecuteInsertAndUpdateNano += (System.nanoTime() - n.executionStartTimeNanos);
        if (sql.startsWith("CREATE TABLE")) {
            int parenIndex = sql.indexOf('(');
            String rest = sql.substring(sql.indexOf("TABLE") + "TABLE".length(), parenIndex == -1 ? sql.length() : parenIndex).trim();
            int spaceIndex = parenIndex == -1 ? rest.indexOf(' ') : -1;
            connection.afterTableAltered(spaceIndex == -1 ? rest : rest.substring(0, spaceIndex));
        } else if (sql.startsWith("DROP TABLE")) {
            connection.afterTableAltered(sql.substring(sql.indexOf("TABLE") + "TABLE".length()).trim());
        } else if (sql.startsWith("ALTER TABLE")) {
            String rest = sql.substring(sql.indexOf("TABLE") + "TABLE".length()).trim();
            int spaceIndex = rest.indexOf(' ');
            String tableName = spaceIndex == -1 ? rest : rest.substring(0, spaceIndex);
            connection.afterTableAltered(tableName.trim());
        } else {
            connection.afterInsertOrUpdate(SqlUtils.getSqlStatementTableName(sql));
        }
    }

    /**
     * Prepared counterpart: CREATE TABLE is reported as an altered table whatever the count, and
     * any other statement notifies the connection only when success is true, using the table name
     * parsed at preparation.
     */
    private void afterInsertOrUpdate(boolean success) {
        n.insertAndUpdateCount++;
        n.totalExecuteInsertAndUpdateNano += (System.nanoTime() - n.executionStartTimeNanos);
        if (n.preparedSql != null && n.preparedSql.startsWith("CREATE TABLE")) {
            connection.afterTableAltered(n.tableName);
        } else if (success) {
            connection.afterInsertOrUpdate(n.tableName);
        }
    }

    long getExecutionStartTimeNanos() {
        return n.executionStartTimeNanos;
    }

    /**
     * An interrupted statement throws Interruption instead of the driver error; otherwise the
     * connection builds the SQLException, given the SQL with its bound values for context. The
     * two-argument form passes the given SQL instead.
     */
    protected SQLException rethrow(Throwable e) throws SQLException {
        if (interrupted)
            throw new nl.ixvodex.util.Interruption();
        throw getConnection().rethrow(e, getSqlWithParameters());
    }

    protected SQLException rethrow(Throwable e, String sql) throws SQLException {
        if (interrupted)
            throw new nl.ixvodex.util.Interruption();
        throw getConnection().rethrow(e, sql);
    }

    @Override
    public ExtendedResultSet executeQuery_2(String sql) throws SQLException {
        return executeQuery(sql);
    }

    /**
     * Driver-side state of one statement: the driver handle, the rewritten SQL, the parameter
     * slots and the execution statistics. The outer class reads and writes its private fields
     * directly.
     */
    public static final class NativeStatement {
        public final Statement nativeStatement;
        private final PreparedStatement nativePreparedStatement;
        private final String preparedNativeSql;
        final String preparedSql;
        private final String tableName;
        private final Names parameterNames;
        /**
         * Select columns dropped by SqlUtils.removeNonExistingOptionalColumns, passed on to the
         * Recycled metadata of every result set.
         */
        private final String[] removedSelectColumns;
        public final StatementKey key;
        /**
         * Metadata cache filled by getMetaData or by the first prepared query, and shared by later
         * result sets.
         */
        private DefaultExtendedResultSet.Recycled recycled = null;

        /**
         * Per-placeholder slots indexed from 0: object setters fill parameterObjects, primitive
         * setters the long or double arrays, and every setter the length and type.
         */
        public final Object[] parameterObjects;
        public final long[] parameterLongs; // TIMESTAMP (in ms) and integer values
        private final double[] parameterDoubles;
        /**
         * The size each setter recorded, for example 4 for an int, the char count for setString, 8
         * for a decimal, and 0 for null and for many streams.
         */
        public final long[] parameterLengths;
        public final int[] parameterTypes;


        // execution statistics
        private long batchMemorySize = 0;
        /**
         * Rows and estimated bytes waiting in the current batch, reset by executeBatch and
         * clearBatch.
         */
        private int batchRowCount = 0;
        /**
         * Long.MIN_VALUE until the first beforeExecute or beforeExecuteQuery records a start time.
         */
        private long executionStartTimeNanos = Long.MIN_VALUE;
        private int insertAndUpdateCount = 0;
        private int affectedRowCount = 0;
        private long totalExecuteInsertAndUpdateNano = 0;

        protected NativeStatement(DefaultExtendedConnection connection, StatementKey key) throws SQLException {
            this.key = key;
            // A key without SQL builds a plain statement with null parameter arrays, so parameter
            // setters can't be used on it and getNativePreparedStatement refuses it.
            if (key.sql == null) {
                // this is statement, not a prepared statement
                preparedSql = null;
                preparedNativeSql = null;
                parameterNames = null;
                removedSelectColumns = Clasz.strings.emptyArray();
                nativeStatement = DefaultExtendedStatement.createNativeUnpreparedStatement(connection.nativeConnection.connection, key);
                tableName = null;
                nativePreparedStatement = null;
                parameterObjects = null;
                parameterLongs = null;
                parameterDoubles = null;
                parameterLengths = null;
                parameterTypes = null;
            } else {
                // create native prepared statement
                // we first rewrite some non-vendor specific sql constructs
                String actualSqlStatement = key.sql;
                try {
                    Collection<String> parameterNames = new ArrayList<>();
                    Collection<String> removedColumnNamesFromSelect = new ArrayList<>();

                    // first remove any optional columns
                    String sqlWithoutExtraOptionalColumns = SqlUtils.removeNonExistingOptionalColumns(
                            connection.getDataSource().getSqlPreprocessor().apply(connection, key.sql),
                            connection.getDataSource(), parameterNames, removedColumnNamesFromSelect);

                    // then addInsertValuesPartWhenMissing
                    sqlWithoutExtraOptionalColumns = SqlUtils.addInsertValuesPartWhenMissing(sqlWithoutExtraOptionalColumns);

                    // Kept in actualSqlStatement so that error messages show the rewritten SQL
                    // once rewriting has got this far, and the caller's SQL before that.
                    actualSqlStatement = sqlWithoutExtraOptionalColumns;

                    preparedSql = sqlWithoutExtraOptionalColumns;
                    this.removedSelectColumns = Clasz.strings.newArrayFrom(removedColumnNamesFromSelect);
                    this.parameterNames = new Names(SqlUtils.getParameterNames(preparedSql), Clasz.strings.newArrayFrom(parameterNames), preparedSql);
                    //noinspection ConstantConditions
                    this.tableName = SqlUtils.getSqlStatementTableName(key.sql);
                    this.preparedNativeSql = connection.getDataSource().toNativeSql(preparedSql);
                    this.nativePreparedStatement = createNativePreparedStatement(connection.nativeConnection.connection, key, preparedNativeSql);
                } catch (SQLRecoverableException e) {
                    throw e;
                } catch (SQLException e) {
                    throw new SQLException(e.getMessage() + "\n" + actualSqlStatement);
                } catch (Throwable e) {
                    throw new SQLException(e.getMessage() + "\n" + actualSqlStatement, e);
                }
                nativeStatement = nativePreparedStatement;
                //noinspection ConstantConditions
                int parameterCount = TextUtils.countChar(preparedNativeSql, '?');
                this.parameterObjects = parameterCount == 0 ? Clasz.objects.emptyArray() : new Object[parameterCount];
                this.parameterLongs = parameterCount == 0 ? Clasz.longs.emptyArray() : new long[parameterCount];
                this.parameterDoubles = parameterCount == 0 ? Clasz.doubles.emptyArray() : new double[parameterCount];
                this.parameterLengths = parameterCount == 0 ? Clasz.longs.emptyArray() : new long[parameterCount];
                this.parameterTypes = Clasz.ints.newArray(parameterCount);
            }
        }

        /**
         * Clears the timing and counters that close logs; the batch counters are left to
         * clearBatch and executeBatch.
         */
        private void reset() throws SQLException {
            executionStartTimeNanos = Long.MIN_VALUE;
            totalExecuteInsertAndUpdateNano = 0;
            insertAndUpdateCount = 0;
            affectedRowCount = 0;
        }

        /**
         * Closes the driver statement and logs any failure at debug level only; an interruption is
         * restored on the thread because the exception itself is swallowed.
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

}

/*
 * Wraps a driver ResultSet, forwards each JDBC call to it and routes most driver failures through
 * the owning statement's rethrow so errors come out as the statement translates them. While a
 * caller reads rows, it records which column indices were read in a bit mask, counts rows from
 * next(), and keeps an estimate of bytes read that it reports in batches to the read monitor held
 * in the shared Recycled object. The flag wasNullValid ties wasNull() to a preceding getter on the
 * current row, so a getter must come before wasNull(). close() is meant to run once: it swaps in a
 * closed placeholder, warns about selected but unread columns, logs timing and throughput for slow
 * or debug-logged queries, closes the driver result set and tells the statement. Metadata and
 * column names come from Recycled, not from the driver, and date and time getters other than
 * timestamps are refused.
 */
package nl.ixvodex.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.IORecoverableException;
import nl.ixvodex.util.sql.ClosedResultSet;

import org.apache.log4j.Logger;

/**
 * Read-only result set over a driver ResultSet, sharing connection-level bookkeeping with its
 * DefaultExtendedConnection and metadata with its DefaultExtendedStatement through Recycled.
 */
public class DefaultExtendedResultSet implements ReadOnlyResultSet {
    private static final Logger log = Logger.getLogger(DefaultExtendedResultSet.class);
    /**
     * error() logs while errorCount is at most this value and counts after logging, so errors 0 to
     * 10 are logged, 11 in all, then one stop message is written and later errors are dropped.
     */
    private static final int MAX_ERROR_LOGS = 10;

    protected final DefaultExtendedConnection connection;
    protected final DefaultExtendedStatement statement;
    protected final Recycled r;
    /**
     * Set to ClosedResultSet.INSTANCE by close(); isClosed() and close() detect the closed state
     * by identity with that instance.
     */
    protected ResultSet nativeResultSet;
    /**
     * Set to true by column getters and to false by next, previous, absolute and relative;
     * wasNull() throws while it is false.
     */
    protected boolean wasNullValid = false;
    /**
     * Loaded lazily by the first logged error(); an empty array after a failed lookup keeps the
     * lookup from being retried.
     */
    private String[] primaryKeyColumnNames = null;
    private int errorCount = 0;
    /**
     * Incremented by every next() that returns true, so it is the number of rows reached, used by
     * close() for logging and for logQueryNanos.
     */
    private int rowCount = 0;
    /**
     * Running estimate of all bytes read, used for the throughput line written by close() and
     * returned by getBytesRead().
     */
    private long totalBytesRead = 0;
    /**
     * Bytes counted but not yet handed to the read monitor; logBytes flushes it once it reaches
     * 1000 and close() flushes the remainder.
     */
    private int bytesRead = 0;
    // Debug logging
    private long debugNextRowNanoTime = Long.MIN_VALUE;
    /**
     * Bit i set means column i was read by some getter; only indices 1 to 62 are recorded.
     */
    private long usedColumns = 0;

    protected DefaultExtendedResultSet(DefaultExtendedStatement statement, ResultSet resultSet, Recycled r) {
        this.r = r;
        nativeResultSet = resultSet;
        this.statement = statement;
        this.connection = statement.getConnection();
        // Matched by the single decrement in close(), so the connection can count result sets that
        // are still open.
        connection.openResultSetCount++;
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        // Counts an estimated one byte for a boolean; the estimates here are not the driver's real
        // transfer sizes.
        logBytes(1);
        markColumnUsed(columnIndex);
        wasNullValid = true;
        return nativeResultSet.getBoolean(columnIndex);
    }

    @Override
    public void markColumnUsed(int columnIndex) throws SQLException {
        // Indices below 1 and from 63 up are ignored, so reading column 70 never shows up in the
        // mask and is never reported as unused.
        if (columnIndex < 1) return;
        if (columnIndex >= 63) return;
        // Marking is an OR, so reading a column twice leaves the mask unchanged; column 3 sets the
        // bit with value 8.
        usedColumns |= 1L << (long) columnIndex;
    }

    //--------------------------- Overridden methods --------------------------------------------

    @Override
    public boolean wasNull() throws SQLException {
        // Guards against asking about a null before any value of the current row was read, which
        // would report on a stale or missing value.
        if (!wasNullValid)
            throw new SQLException("Call resultSet.get.. before calling resultSet.wasNull()");
        try {
            return nativeResultSet.wasNull();
        } catch (Throwable e) {
            // Translation is delegated to the statement, which decides what is returned or thrown.
            throw rethrow(e);
        }
    }

    @Override
    public int getRow() throws SQLException {
        try {
            return nativeResultSet.getRow();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getConcurrency() throws SQLException {
        try {
            return nativeResultSet.getConcurrency();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getFetchSize() throws SQLException {
        try {
            return nativeResultSet.getFetchSize();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getRef(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final Date getDate(int columnIndex) {
        // Final and throwing so no subclass or caller can read java.sql.Date values; timestamps
        // read with the connection calendar are the only date path.
        throw new UnsupportedOperationException("Dates not supported, use getTimestamp(asMillis)");
    }

    @Override
    public final Date getDate(int columnIndex, Calendar calendar) throws SQLException {
        throw new UnsupportedOperationException("Dates not supported, use getTimestamp(asMillis)");
    }

    @Override
    public DefaultExtendedStatement getStatement() {
        return statement;
    }

    @Override
    public boolean isFirst() throws SQLException {
        try {
            return nativeResultSet.isFirst();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean previous() throws SQLException {
        wasNullValid = false;
        try {
            return nativeResultSet.previous();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        logBytes(8);
        markColumnUsed(columnIndex);
        wasNullValid = true;
        try {
            return nativeResultSet.getLong(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        // Passes a no-op close action so the returned reader needs no callback.
        return getCharacterStream(columnIndex, nl.ixvodex.util.function.Runnable.none());
    }

    public ClobReader getCharacterStream(int columnIndex, nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            Reader reader = nativeResultSet.getCharacterStream(columnIndex);
            if (reader == null) return null;
            // The wrapping reader reports the characters it delivers to logBytes, so streamed text
            // counts toward the byte totals.
            return new ClobReader(reader, this::logBytes, onClose);
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean absolute(final int row) throws SQLException {
        wasNullValid = false;
        try {
            return nativeResultSet.absolute(row);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean first() throws SQLException {
        try {
            return nativeResultSet.first();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        try {
            return nativeResultSet.getWarnings();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public BlobInputStream getBinaryStream(int columnIndex) throws SQLException {
        return getBinaryStream(columnIndex, null);
    }

    public BlobInputStream getBinaryStream(int columnIndex, nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            // BLOB columns are read through getBlob so the blob can be freed when the stream is closed
            int columnType = r.resultSetMetaData.getColumnType(columnIndex);
            // For BLOB columns the Blob object is kept so its length is known and it can be freed
            // when the stream closes.
            if (columnType == Types.BLOB) {
                Blob blob = getBlob(columnIndex);
                if (blob == null) return null;
                InputStream is = blob.getBinaryStream();
                // Closing the stream frees the blob before running onClose; I/O failures are
                // handed to rethrowIOException to be turned into interruption or recoverable
                // exceptions.
                return new BlobInputStream(is, blob.length(), this::logBytesAndTouchStopRunningTime,
                        () -> {
                            ExceptionUtils.close(blob::free);
                            ExceptionUtils.run(onClose);
                        },
                        this::rethrowIOException);
            }
            InputStream is = nativeResultSet.getBinaryStream(columnIndex);
            if (is == null) return null;
            // Non-BLOB streams have no known length, so Long.MAX_VALUE is passed, and
            // Consumer.none() leaves their I/O errors untranslated.
            return new BlobInputStream(is, Long.MAX_VALUE,
                    this::logBytesAndTouchStopRunningTime,
                    () -> ExceptionUtils.run(onClose),
                    Consumer.none());
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    /**
     * Only throws for an Exception the data source classifies as an interruption, checked first,
     * or as recoverable; other exceptions and any non-Exception Throwable return normally.
     */
    protected void rethrowIOException(Throwable e) throws IOException {
        if (!(e instanceof Exception)) return;
        Exception exception = (Exception) e;
        if (connection.getDataSource().isInterruptedException(exception))
            throw new Interruption();
        if (connection.getDataSource().isRecoverableException(exception))
            throw new IORecoverableException(e.getMessage(), e);
    }

    @Override
    public final Time getTime(int columnIndex) throws SQLException {
        throw new UnsupportedOperationException("Times not supported, use getTimestamp(asMillis)");
    }

    @Override
    public final Time getTime(int columnIndex, Calendar cal) throws SQLException {
        throw new UnsupportedOperationException("Times not supported, use getTimestamp(asMillis)");
    }

    @Override
    public String getCursorName() throws SQLException {
        try {
            return nativeResultSet.getCursorName();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean last() throws SQLException {
        try {
            return nativeResultSet.last();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        wasNullValid = true;
        logBytes(8);
        markColumnUsed(columnIndex);
        // Timestamps are always read with the connection's calendar
        try {
            // Reads with the connection's calendar so every timestamp in this result set is
            // interpreted in the same zone.
            return nativeResultSet.getTimestamp(columnIndex, connection.getCalendar());
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        // The given calendar is ignored, the connection's calendar is used instead
        try {
            return getTimestamp(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        try {
            // The label is resolved through the cached column names, then the calendar is ignored
            // as in the index overload.
            return getTimestamp(findColumn(columnLabel), cal);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void beforeFirst() throws SQLException {
        try {
            nativeResultSet.beforeFirst();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getFetchDirection() throws SQLException {
        try {
            return nativeResultSet.getFetchDirection();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        try {
            nativeResultSet.setFetchDirection(direction);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        try {
            return nativeResultSet.rowDeleted();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        wasNullValid = true;
        logBytes(8);
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getBigDecimal(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        wasNullValid = true;
        logBytes(8);
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getBigDecimal(columnIndex, scale);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getURL(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        try {
            return nativeResultSet.isAfterLast();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        wasNullValid = true;
        logBytes(2);
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getShort(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void clearWarnings() throws SQLException {
        try {
            nativeResultSet.clearWarnings();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getBlob(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void refreshRow() throws SQLException {
        try {
            nativeResultSet.refreshRow();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        wasNullValid = true;
        logBytes(8);
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getRowId(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getHoldability() throws SQLException {
        try {
            return nativeResultSet.getHoldability();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void close() {
        // The driver result set is captured before it is replaced, so it can still be closed after
        // the bookkeeping below.
        final ResultSet jdbcResultSet = nativeResultSet;
        // A second close() returns here, so openResultSetCount is decremented and the statement
        // notified only once.
        if (nativeResultSet == ClosedResultSet.INSTANCE) return;
        connection.openResultSetCount--;
        nativeResultSet = ClosedResultSet.INSTANCE;

        // Done before the counters are reset, while the column mask still reflects this result
        // set's reads.
        logWarningUnusedColumns();

        // Time runs from the statement's execution start, so it includes both query execution and
        // fetching all rows.
        long executionNanos = System.nanoTime() - statement.getExecutionStartTimeNanos();
        // Clamped to 1 so the throughput division below never divides by zero.
        if (executionNanos <= 0) executionNanos = 1;
        connection.getDataSource().logQueryNanos(executionNanos, rowCount);
        // Rounds nanoseconds to the nearest millisecond via microseconds: 1,499,999 ns gives 1499
        // + 500 = 1999, so 1 ms, while 1,500,000 ns gives 2000, so 2 ms.
        long executionMillis = (executionNanos / 1000 + 500) / 1000;
        // Logs only when debug is on or the query took at least the data source's threshold, and
        // never for SQL without text or SQL containing WHERE 1 = 2.
        if ((log.isDebugEnabled() || executionMillis >= connection.getDataSource().getLogQueryMinimalExecutionMillis()) &&
                statement.getSql() != null &&
                !statement.getSql().contains("WHERE 1 = 2")) {
            String logText;
            if (rowCount == 0)
                logText = "no rows found in " + executionMillis + " ms for sql " + statement.getSqlWithParameters();
            else logText = rowCount + " rows (" + ByteSize.toString(totalBytesRead) + ") in " + executionMillis + " ms " + ByteSize.toString(totalBytesRead * 1000 * 1000 * 1000 / executionNanos) + "/s for sql " + statement.getSqlWithParameters();
            // Slow queries go to info with the thread name; faster ones reach here only with debug
            // on and go to debug.
            if (executionMillis >= connection.getDataSource().getLogQueryMinimalExecutionMillis())
                log.info(Thread.currentThread().getName() + ' ' + logText);
            else log.debug(logText);
        }

        // Flushes the byte count below the 1000-byte batch size so the monitor receives every
        // counted byte.
        if (bytesRead > 0) r.bytesLogger.logBytes(bytesRead);
        bytesRead = 0;
        totalBytesRead = 0;
        errorCount = 0;
        // A failed driver close marks the connection dead; the failure is logged at debug level
        // only if the connection was not dead already.
        try {
            jdbcResultSet.close();
        } catch (Exception e) {
            if (!connection.isDead() && log.isDebugEnabled())
                log.debug(e.getMessage(), e);
            connection.markDead();
        }
        // The statement is told last, after the driver result set is closed.
        statement.onResultSetClosed(this);
    }

    private void logWarningUnusedColumns() {
        // No warning after a connection-level exception, and none when no column at all was
        // marked.
        if (connection.isExceptionOccurred()) return;
        if (usedColumns == 0) return;
        MemoryResultSetMetaData resultSetMetaData = r.resultSetMetaData;
        List<String> notUsedColumnNames = null;
        int columnCount = resultSetMetaData.getColumnCount();
        // Column indices are 1-based, only columns below 63 are tracked
        final int maxCount = Math.min(63, columnCount + 1);
        for (int columnIndex = 1; columnIndex < maxCount; columnIndex++) {
            if ((usedColumns & (1L << (long) columnIndex)) == 0) {
                if (notUsedColumnNames == null) notUsedColumnNames = new ArrayList<>();
                notUsedColumnNames.add(resultSetMetaData.getColumnLabel(columnIndex));
            }
        }
        if (notUsedColumnNames == null) return;
        // The labels come from the cached metadata; toString() names the SQL in the warning.
        log.warn("Inefficient sql. Remove not used " + TextUtils.join(notUsedColumnNames, ',') + " from " + this);
    }

    @Override
    public boolean rowInserted() throws SQLException {
        try {
            return nativeResultSet.rowInserted();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getClob(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getType() throws SQLException {
        try {
            return nativeResultSet.getType();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean next() throws SQLException {
        // An interrupt is checked before moving the cursor, and the connection's stop-running time
        // is set to the current wall-clock milliseconds.
        connection.checkInterrupted();
        connection.nativeConnection.stopRunningTime = System.currentTimeMillis();
        wasNullValid = false;
        try {
            boolean result = nativeResultSet.next();
            // Only a true result counts, so the final false call leaves rowCount equal to the rows
            // returned.
            if (result) rowCount++;

            // Debug logging
            if (!log.isDebugEnabled()) return result;
            // The rest is debug progress logging and skips SQL without text or containing WHERE 1
            // = 2, like close().
            if (statement.getSql() == null) return result;
            if (statement.getSql().contains("WHERE 1 = 2")) return result;
            // The first eligible call only starts the clock, so progress lines begin no sooner
            // than 5 seconds later.
            if (debugNextRowNanoTime == Long.MIN_VALUE) {
                debugNextRowNanoTime = System.nanoTime();
                return result;
            }
            // At most one progress line per 5 seconds; the elapsed time shown runs from statement
            // execution start.
            if (System.nanoTime() - debugNextRowNanoTime > ((long) 5) * 1000 * 1000 * 1000) {
                long nanos = System.nanoTime() - statement.getExecutionStartTimeNanos();
                log.debug(rowCount + " rows read so far in " + nanos / 1000 / 1000 + " ms for sql " + statement.getSqlWithParameters());
                debugNextRowNanoTime = System.nanoTime();
            }
            return result;
        } catch (Exception e) {
            // Translated by the statement directly, the same target rethrow() uses.
            throw statement.rethrow(e);
        }
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        logBytes(4);
        markColumnUsed(columnIndex);
        wasNullValid = true;
        try {
            return nativeResultSet.getInt(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public MemoryResultSetMetaData getMetaData() throws SQLException {
        // Returns the cached metadata shared through Recycled without asking the driver.
        return r.resultSetMetaData;
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        try {
            return nativeResultSet.rowUpdated();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getArray(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getByte(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getAsciiStream(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        logBytes(8);
        markColumnUsed(columnIndex);
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getDouble(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public long getTimeStampAsMillis(int columnIndex) throws SQLException {
        // Long.MIN_VALUE is returned for a NULL timestamp.
        return getTimeStampAsMillis(columnIndex, Long.MIN_VALUE);
    }

    //--------------------------- Added methods --------------------------------------------

    @Override
    public long getTimeStampAsMillis(int columnIndex, long nullValue) throws SQLException {
        // Goes through getTimestamp, so the connection calendar applies and the column is marked
        // and counted.
        Timestamp timestamp = getTimestamp(columnIndex);
        if (timestamp == null) return nullValue;
        return timestamp.getTime();
    }

    public byte getByte(int columnIndex, byte nullValue) throws SQLException {
        byte value = getByte(columnIndex);
        // wasNull() is only asked when the value is 0, the value a driver returns for NULL: NULL
        // gives 0 with wasNull true and so nullValue, while a stored 0 gives 0.
        if (value != 0 || !wasNull()) return value;
        return nullValue;
    }

    public short getShort(int columnIndex, short nullValue) throws SQLException {
        short value = getShort(columnIndex);
        if (value != 0 || !wasNull()) return value;
        return nullValue;
    }

    @Override
    public int getInt(int columnIndex, int nullValue) throws SQLException {
        int value = getInt(columnIndex);
        if (value != 0 || !wasNull()) return value;
        return nullValue;
    }

    @Override
    public long getLong(int columnIndex, long nullValue) throws SQLException {
        long value = getLong(columnIndex);
        if (value != 0 || !wasNull()) return value;
        return nullValue;
    }

    public float getFloat(int columnIndex, float nullValue) throws SQLException {
        float value = getFloat(columnIndex);
        // The same test works for floats, and -0f compares equal to 0f, so it also triggers the
        // wasNull check.
        if (value != 0f || !wasNull()) return value;
        return nullValue;
    }

    @Override
    public double getDouble(int columnIndex, double nullValue) throws SQLException {
        double value = getDouble(columnIndex);
        if (value != 0d || !wasNull()) return value;
        return nullValue;
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        try {
            return nativeResultSet.isBeforeFirst();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void afterLast() throws SQLException {
        try {
            nativeResultSet.afterLast();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getUnicodeStream(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            byte[] bytes = nativeResultSet.getBytes(columnIndex);
            // The estimate uses getLobSize, so a null array still counts 8 bytes.
            logBytes(getLobSize(bytes == null ? 0 : bytes.length));
            return bytes;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getFloat(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getObject(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getObject(columnIndex, map);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        try {
            nativeResultSet.setFetchSize(rows);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean isLast() throws SQLException {
        try {
            return nativeResultSet.isLast();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        String s;
        try {
            s = nativeResultSet.getString(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
        // One byte is counted even for NULL, then the string length: "abc" counts 1 + 3 = 4.
        logBytes(1);
        if (s == null) return null;
        logBytes(s.length());
        return s;
    }

    @Override
    public final int findColumn(String columnLabel) throws SQLException {
        Arguments.require.notNull(columnLabel);
        // Resolved through the cached column names, not the driver.
        return r.columnNames.find(columnLabel);
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        wasNullValid = false;
        try {
            return nativeResultSet.relative(rows);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final boolean isBlobHandleSupported() throws SQLException {
        return connection.getDataSource().isBlobHandleSupported();
    }

    public long getBlobHandle(int columnIndex) throws SQLException {
        // Always throws at this level; the message names the database type reported by the data
        // source.
        throw new UnsupportedOperationException("blob handles not supported for " + connection.getDataSource().getDatabaseTypeName());
    }

    @Override
    public boolean isClosed() throws SQLException {
        return nativeResultSet == ClosedResultSet.INSTANCE;
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getNClob(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        // This getter calls the driver without rethrow, so driver exceptions pass through as
        // thrown.
        return nativeResultSet.getSQLXML(columnIndex);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getNString(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getNCharacterStream(columnIndex);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        wasNullValid = true;
        markColumnUsed(columnIndex);
        try {
            return nativeResultSet.getObject(columnIndex, type);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public <T> T unwrap(Class<T> type) throws SQLException {
        try {
            return nativeResultSet.unwrap(type);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public boolean isWrapperFor(Class<?> type) throws SQLException {
        try {
            return nativeResultSet.isWrapperFor(type);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    //------------------------------- Getters -----------------------------------------

    public DefaultExtendedConnection getConnection() {
        return connection;
    }

    /**
     * Gives subclasses the current driver result set, which is ClosedResultSet.INSTANCE after
     * close().
     */
    protected final ResultSet getNativeResultSet() {
        return nativeResultSet;
    }

    // Utility method to log exceptions while directly reading the result set
    @Override
    public void error(Throwable e) throws SQLRecoverableException {
        // Interruptions and recoverable SQL exceptions propagate to the caller instead of being
        // logged; an InterruptedException becomes an Interruption.
        if (e instanceof Interruption) throw (Interruption) e;
        if (e instanceof InterruptedException) throw new Interruption();
        if (e instanceof SQLRecoverableException) throw (SQLRecoverableException) e;
        if (errorCount > MAX_ERROR_LOGS) return;

        if (primaryKeyColumnNames == null) {
            try {
                // The primary key is looked up for the table of column 1, so rows are identified
                // by that table's key.
                primaryKeyColumnNames = SqlUtils.getPrimaryKeys(connection, getMetaData().getTableName(1));
            } catch (Exception e1) {
                primaryKeyColumnNames = Clasz.strings.emptyArray();
            }
        }
        StringBuilder primaryKeyValues = new StringBuilder(20);
        for (String primaryKey : primaryKeyColumnNames) {
            primaryKeyValues.append(", primary key ");
            // Try if we can read the value for the primary key
            try {
                // getObject by label marks and reads the key column; if that or toString fails,
                // the ", primary key " prefix stays without a value.
                String val = getObject(primaryKey).toString();
                primaryKeyValues.append(primaryKey).append('=').append(val).append(' ');
            } catch (Exception e2) {
                // Value not readable, only the label is logged
            }
        }
        // The message includes the SQL with parameters and whatever key values were readable for
        // the current row.
        log.error(ExceptionUtils.getMessage(e) + " while reading result set " + statement.getSqlWithParameters() + " for row " + primaryKeyValues, e);
        errorCount++;
        if (errorCount > MAX_ERROR_LOGS) log.error("Stop logging result set errors, too many errors");
    }

    public long getBytesRead() {
        return totalBytesRead;
    }

    protected final void logBytesAndTouchStopRunningTime(long n) {
        // Used by binary streams, so every chunk read refreshes the connection's stop-running time
        // before being counted.
        connection.touchStopRunningTime();
        logBytes(n);
    }

    protected final void logBytes(long n) {
        // Without a read monitor nothing is counted, so getBytesRead() then stays 0.
        if (r.bytesLogger == null) return;
        totalBytesRead += n;

        bytesRead += n;
        // Reports in batches of at least 1000: adding 600 then 500 reports 1100 at once and resets
        // the pending count to 0.
        if (bytesRead < 1000) return;
        r.bytesLogger.logBytes(bytesRead);
        bytesRead = 0;
    }

    private static int getLobSize(int n) {
        // Number of bytes counted for a lob of the given length
        if (n == 0) return 8;
        // Small values get a 50 plus 8 byte overhead: 10 bytes count 68.
        if (n < 100) return 50 + 8 + n;
        // Medium values count one and a half times plus 8: 1000 bytes count 1508.
        if (n < 4096) return 8 + n * 3 / 2;
        final int blockSize = 4096;
        // Large values are rounded up to whole 4096-byte blocks plus 8: 5000 bytes count 8200, and
        // exactly 8192 also counts 8200.
        return 8 + (n % blockSize == 0 ? n / blockSize : n / blockSize + 1) * blockSize;
    }

    Names getColumnNames() {
        return r.columnNames;
    }

    protected SQLException rethrow(Throwable e) throws SQLException {
        // Protected so subclasses can change how driver failures are translated for this result
        // set.
        return statement.rethrow(e);
    }

    @Override
    public String toString() {
        // Falls back to the SQL held by the column names when the statement has no SQL with
        // parameters.
        return TextUtils.defaultIfNull(statement.getSqlWithParameters(), getColumnNames().getSql());
    }

    /**
     * (for DefaultExtendedStatement, which keeps one per prepared SQL): what the result
     * sets of one statement share, the metadata, the column names (the removed optional select
     * columns as optional names) and the data source's read monitor.
     */
    public static final class Recycled {
        /**
         * Shared by all result sets of the statement; getMetaData() returns it directly.
         */
        final MemoryResultSetMetaData resultSetMetaData;
        /**
         * Backs findColumn and toString's fallback SQL.
         */
        final Names columnNames;
        /**
         * May be null, in which case logBytes counts nothing.
         */
        final SpeedMonitor bytesLogger;

        public Recycled(DefaultExtendedDataSource dataSource, MemoryResultSetMetaData resultSetMetaData, String[] removedSelectColumns, String sql) throws SQLException {
            this.resultSetMetaData = resultSetMetaData;
            // Built once per Recycled, from the metadata, the removed select columns and the SQL.
            this.columnNames = new Names(resultSetMetaData, removedSelectColumns, sql);
            this.bytesLogger = dataSource.getReadMonitor();
        }
    }
}

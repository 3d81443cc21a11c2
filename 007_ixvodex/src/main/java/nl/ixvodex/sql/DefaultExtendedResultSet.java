/*
 * Wraps a JDBC result set so that every read goes through the native one while this class records
 * which columns were read, estimates the bytes fetched, counts rows and sends failures through the
 * owning statement's rethrow. The column getters set wasNullValid and mark a bit in usedColumns,
 * and wasNull refuses to answer until one of them has run. Byte estimates build up in bytesRead
 * and are passed to the read monitor in batches. close swaps in ClosedResultSet.INSTANCE, warns
 * about columns never read, logs timing and throughput, flushes any leftover bytes, closes the
 * native set and then notifies the statement. Date and Time getters are refused; timestamps are
 * always read with the connection's calendar.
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
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.IORecoverableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultExtendedResultSet implements ReadOnlyResultSet {

  private static final Logger log = LogManager.getLogger();

  /**
   * error() checks this limit before it increments errorCount, so errors are logged while
   * errorCount is 0 through 10. That is 11 messages, followed by one "stop logging" line when the
   * count reaches 11.
   */
  private static final int MAX_ERROR_LOGS = 10;

  protected final DefaultExtendedConnection connection;
  protected final DefaultExtendedStatement statement;
  /**
   * Source of the cached metadata, the column names and the read monitor that this class uses
   * instead of asking the native result set.
   */
  protected final Recycled r;
  /**
   * Replaced by ClosedResultSet.INSTANCE on close; isClosed and close compare against that
   * instance by identity, so later calls go to the closed placeholder.
   */
  protected ResultSet nativeResultSet;
  /**
   * Set to true by the column getters and to false by next, previous, absolute and relative;
   * wasNull throws while it is false.
   */
  protected boolean wasNullValid = false;
  /**
   * Loaded lazily by error(); set to an empty array if the lookup fails, so the lookup is not
   * retried for each error.
   */
  private String[] primaryKeyColumnNames = null;
  private int errorCount = 0;

  /**
   * Counts only the next() calls that returned true; close uses it in the log message and in
   * logQueryNanos.
   */
  private int rowCount = 0;
  /**
   * Total of the estimated bytes since the last close. bytesRead is the part not yet passed to the
   * read monitor, flushed once it reaches 1000.
   */
  private long totalBytesRead = 0;
  private int bytesRead = 0;
  /**
   * Long.MIN_VALUE means the debug progress timer in next() has not started yet.
   */
  private long debugNextRowNanoTime = Long.MIN_VALUE;


  /**
   * Used columns, 1-based index into bits
   */
  private long usedColumns = 0;


  protected DefaultExtendedResultSet(final DefaultExtendedStatement statement, final ResultSet nativeResultSet, final Recycled r) {
    this.r = r;
    this.nativeResultSet = nativeResultSet;
    this.statement = statement;
    // The connection is taken from the statement, so both always refer to the same connection.
    this.connection = statement.getConnection();
  }

  @Override
  public boolean getBoolean(final int columnIndex) throws SQLException {
    // A boolean is counted as an estimated 1 byte.
    logBytes(1);
    markColumnUsed(columnIndex);
    wasNullValid = true;
    return nativeResultSet.getBoolean(columnIndex);
  }

  @Override
  public void markColumnUsed(final int columnIndex) throws SQLException {
    // Only columns 1 to 63 are tracked because a long has 64 bits and bit 0 is left unused; other
    // indexes are silently ignored. Column 3, for example, sets the bit with value 8.
    if (columnIndex < 1) return;
    if (columnIndex > 63) return;
    usedColumns |= 1L << columnIndex;
  }

  @Override
  public boolean wasNull() throws SQLException {
    // A null check is only meaningful after a getter on the current row, so the call is rejected
    // otherwise.
    if (!wasNullValid)
      throw new SQLException("Call resultSet.get.. before calling resultSet.wasNull()");
    try {
      return nativeResultSet.wasNull();
    } catch (final Throwable throwable) {
      // rethrow returns the exception chosen by the statement, and it is thrown here; all
      // delegating methods follow this pattern.
      throw rethrow(throwable);
    }
  }

  @Override
  public int getRow() throws SQLException {
    try {
      return nativeResultSet.getRow();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public int getConcurrency() throws SQLException {
    try {
      return nativeResultSet.getConcurrency();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public int getFetchSize() throws SQLException {
    try {
      return nativeResultSet.getFetchSize();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Ref getRef(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getRef(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /**
   * Database independent date support is not implemented, use getTimestamp instead.
   */
  @Override
  public final Date getDate(final int columnIndex) {
    throw new UnsupportedOperationException("Dates not supported, use getTimestamp(asMillis)");
  }

  @Override
  public final Date getDate(final int columnIndex, final Calendar cal) throws SQLException {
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
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public boolean previous() throws SQLException {
    wasNullValid = false;
    try {
      return nativeResultSet.previous();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public long getLong(final int columnIndex) throws SQLException {
    logBytes(8);
    markColumnUsed(columnIndex);
    wasNullValid = true;
    try {
      return nativeResultSet.getLong(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Reader getCharacterStream(final int columnIndex) throws SQLException {
    // Delegates with a no-op close action, so the returned reader still reports the characters it
    // reads through logBytes.
    return getCharacterStream(columnIndex, nl.ixvodex.util.function.Runnable.none());
  }

  public ClobReader getCharacterStream(final int columnIndex, final nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      final Reader reader = nativeResultSet.getCharacterStream(columnIndex);
      // A SQL NULL gives a null reader, which is returned as-is instead of being wrapped.
      if (reader == null)
        return null;
      // The ClobReader reports what it reads through logBytes and runs onClose when it is closed.
      return new ClobReader(reader, this::logBytes, onClose);
    } catch (final Exception exception) {
      throw rethrow(exception);
    }
  }

  @Override
  public boolean absolute(final int row) throws SQLException {
    wasNullValid = false;
    try {
      return nativeResultSet.absolute(row);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public boolean first() throws SQLException {
    try {
      return nativeResultSet.first();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    try {
      return nativeResultSet.getWarnings();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public BlobInputStream getBinaryStream(final int columnIndex) throws SQLException {
    return getBinaryStream(columnIndex, nl.ixvodex.util.function.Runnable.NONE);
  }

  public BlobInputStream getBinaryStream(final int columnIndex, final nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      // The column type comes from the cached metadata. For a BLOB, the stream is wrapped with the
      // blob's known length; on close, blob.free and the caller's onClose are handed to
      // connection.onClose instead of being run directly. Stream errors are passed through
      // rethrowIOException.
      if (r.resultSetMetaData.getColumnType(columnIndex) == Types.BLOB) {
        final Blob blob = getBlob(columnIndex);
        if (blob == null) return null;
        final InputStream inputStream = blob.getBinaryStream();
        return new BlobInputStream(
                inputStream,
                blob.length(),
                this::logBytesAndTouchStopRunningTime,
                () -> {
                  connection.onClose(blob::free);
                  connection.onClose(onClose::run);
                },
                throwable -> rethrowIOException(throwable)
        );
      }
      // Any other column type is wrapped with length -1, meaning unknown, and with a no-op error
      // consumer, so its stream errors are not translated.
      InputStream binaryStream = nativeResultSet.getBinaryStream(columnIndex);
      return binaryStream == null
              ? null
              : new BlobInputStream(
              binaryStream,
              -1L,
              this::logBytesAndTouchStopRunningTime,
              () -> connection.onClose(onClose::run),
              Consumer.NONE
      );
    } catch (final Exception exception) {
      throw rethrow(exception);
    }
  }


  /**
   * Non-Exception throwables and errors that are neither interruptions nor recoverable return
   * normally, which leaves the handling to the caller. A recoverable error marks the connection
   * dead before it is rethrown as IORecoverableException.
   */
  protected void rethrowIOException(final Throwable throwable) throws IOException {
    if (!(throwable instanceof Exception))
      return;
    final Exception exception = (Exception) throwable;
    if (connection.getDataSource().isInterruptedException(exception))
      throw new Interruption();
    if (connection.getDataSource().isRecoverableThrowable(exception)) {
      connection.markDead();
      throw new IORecoverableException(throwable.getMessage(), throwable);
    }
  }


  /**
   * Database independent time support is not implemented, use getTimestamp instead.
   */
  @Override
  public final Time getTime(final int columnIndex) throws SQLException {
    throw new UnsupportedOperationException("Times not supported, use getTimestamp(asMillis)");
  }

  @Override
  public final Time getTime(final int columnIndex, final Calendar cal) throws SQLException {
    throw new UnsupportedOperationException("Times not supported, use getTimestamp(asMillis)");
  }

  @Override
  public String getCursorName() throws SQLException {
    try {
      return nativeResultSet.getCursorName();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }


  @Override
  public boolean last() throws SQLException {
    try {
      return nativeResultSet.last();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }


  @Override
  public Timestamp getTimestamp(final int columnIndex) throws SQLException {
    wasNullValid = true;
    logBytes(8);
    markColumnUsed(columnIndex);
    try {
      // The connection's calendar is always used, so every timestamp is read in one fixed time
      // zone.
      return nativeResultSet.getTimestamp(columnIndex, connection.getCalendar());
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Timestamp getTimestamp(final int columnIndex, final Calendar cal) throws SQLException {
    try {
      // The given calendar is ignored; the result is the same as getTimestamp(columnIndex).
      return getTimestamp(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public final Timestamp getTimestamp(final String columnLabel, final Calendar cal) throws SQLException {
    try {
      // The label is resolved through the cached column names, not the native result set.
      return getTimestamp(findColumn(columnLabel), cal);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public void beforeFirst() throws SQLException {
    try {
      nativeResultSet.beforeFirst();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public int getFetchDirection() throws SQLException {
    try {
      return nativeResultSet.getFetchDirection();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public void setFetchDirection(final int direction) throws SQLException {
    try {
      nativeResultSet.setFetchDirection(direction);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public boolean rowDeleted() throws SQLException {
    try {
      return nativeResultSet.rowDeleted();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public BigDecimal getBigDecimal(final int columnIndex) throws SQLException {
    wasNullValid = true;
    logBytes(8);
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getBigDecimal(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public BigDecimal getBigDecimal(final int columnIndex, final int scale) throws SQLException {
    wasNullValid = true;
    logBytes(8);
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getBigDecimal(columnIndex, scale);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public URL getURL(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getURL(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public boolean isAfterLast() throws SQLException {
    try {
      return nativeResultSet.isAfterLast();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public short getShort(final int columnIndex) throws SQLException {
    wasNullValid = true;
    logBytes(2);
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getShort(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public void clearWarnings() throws SQLException {
    try {
      nativeResultSet.clearWarnings();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Blob getBlob(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      // No bytes are counted here; blob bytes are only counted when read through getBinaryStream's
      // wrapper.
      return nativeResultSet.getBlob(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public void refreshRow() throws SQLException {
    try {
      nativeResultSet.refreshRow();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public RowId getRowId(final int columnIndex) throws SQLException {
    wasNullValid = true;
    logBytes(8);
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getRowId(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public int getHoldability() throws SQLException {
    try {
      return nativeResultSet.getHoldability();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }


  @Override
  public void close() {
    // The native set is captured before the swap, so a second close returns early at the identity
    // check and the native set is closed only once.
    final ResultSet resultSet = this.nativeResultSet;
    if (this.nativeResultSet == ClosedResultSet.INSTANCE) return;
    this.nativeResultSet = ClosedResultSet.INSTANCE;

    // The warning is built before the close, while r's metadata is still being used for this
    // query.
    logWarningUnusedColumns();

    // Measured from the statement's execution start, so the time covers both execution and
    // fetching. Clamping to 1 keeps the throughput division below from dividing by zero.
    long queryNanos = System.nanoTime() - statement.getExecutionStartTimeNanos();
    if (queryNanos <= 0) queryNanos = 1;
    connection.getDataSource().logQueryNanos(queryNanos, rowCount);
    // Converts nanoseconds to rounded milliseconds. 1,499,999 ns becomes 1499 µs, then (1499 +
    // 500) / 1000 = 1 ms. 1,500,000 ns becomes (1500 + 500) / 1000 = 2 ms.
    final long queryMillis = (queryNanos / 1000L + 500L) / 1000L;
    // The message is logged when debug is on or the query reached the slow threshold. Statements
    // without SQL text, or whose SQL contains "WHERE 1 = 2", are skipped.
    if ((log.isDebugEnabled() || queryMillis >= connection.getDataSource().getLogQueryMinimalExecutionMillis()) && statement.getSql() != null && !statement.getSql().contains("WHERE 1 = 2")) {
      final DefaultExtendedDataSource dataSource = connection.getDataSource();
      // The "remote " prefix is added when the connection's data source is not its own local data
      // source.
      final String remote = dataSource != dataSource.getLocal() ? "remote " : "";
      final String message;
      if (rowCount == 0)
        message = remote + "no rows found in " + queryMillis + " ms for sql " + statement.getSqlWithParameters();
      else
        message = remote + rowCount + " rows (" + ByteSize.toString(totalBytesRead) + ") in " + queryMillis + " ms " + ByteSize.toString(totalBytesRead * 1000L * 1000L * 1000L / queryNanos) + "/s for sql " + statement.getSqlWithParameters();
      // Slow queries are logged at info level with the thread name; faster ones only reach the
      // debug log.
      if (queryMillis >= connection.getDataSource().getLogQueryMinimalExecutionMillis())
        log.info(Thread.currentThread().getName() + " " + message);
      else
        log.debug(message);
    }

    // Flushes the remainder below the 1000-byte batch threshold used in logBytes.
    if (bytesRead > 0)
      r.readMonitor.logBytes(bytesRead);

    // Resetting the counters means getBytesRead returns 0 after close.
    bytesRead = 0;
    totalBytesRead = 0;

    errorCount = 0;
    try {
      // A failing close marks the connection dead. The failure is logged at debug level only if
      // the connection was not already dead.
      resultSet.close();
    } catch (final Exception exception) {
      if (!connection.isDead() && log.isDebugEnabled())
        log.debug(exception.getMessage(), exception);
      connection.markDead();
    }

    // The statement is notified last, after this result set already reports itself as closed.
    statement.onResultSetClosed(this);
  }

  private void logWarningUnusedColumns() {
    // No warning is given after a connection exception, or when no column was read at all.
    if (connection.isExceptionOccurred()) return;
    if (usedColumns == 0) return;
    final MemoryResultSetMetaData metaData = r.resultSetMetaData;
    List<String> summary = null;
    // Only the first 63 columns are checked, matching the bits that markColumnUsed can set.
    final int columns = Math.min(63, metaData.getColumnCount());
    for (int i = 1; i <= columns; i++)
      if ((usedColumns & 1L << i) == 0) {
        if (summary == null)  summary = new ArrayList<>();
        summary.add(metaData.getColumnLabel(i));
      }
    if (summary == null) return;
    // The column labels are joined with commas, and the query is identified through toString.
    log.warn("Inefficient sql. Remove not used " + TextUtils.join(summary, ',') + " from " + this);
  }

  @Override
  public boolean rowInserted() throws SQLException {
    try {
      return nativeResultSet.rowInserted();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Clob getClob(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getClob(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public int getType() throws SQLException {
    try {
      return nativeResultSet.getType();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public boolean next() throws SQLException {
    // Interruption is checked before each fetch, and the native connection's stopRunningTime is
    // stamped with the current wall-clock time.
    connection.checkInterrupted();
    connection.nativeConnection.stopRunningTime = System.currentTimeMillis();
    wasNullValid = false;
    try {
      final boolean next = nativeResultSet.next();
      if (next)
        rowCount++;
      if (log.isDebugEnabled() && statement.getSql() != null && !statement.getSql().contains("WHERE 1 = 2")) {
        // On the first debug-enabled call the timer is only started. After that, a progress line
        // is logged at the first call once more than 5 seconds have passed, and the timer
        // restarts.
        if (debugNextRowNanoTime == Long.MIN_VALUE)
          debugNextRowNanoTime = System.nanoTime();
        else if (System.nanoTime() - debugNextRowNanoTime > 5000000000L) {
          final long queryNanos = System.nanoTime() - statement.getExecutionStartTimeNanos();
          log.debug(rowCount + " rows read so far in " + queryNanos / 1000L / 1000L + " ms for sql " + statement.getSqlWithParameters());
          debugNextRowNanoTime = System.nanoTime();
        }
      }
      return next;
    } catch (final Exception exception) {
      // Goes straight to statement.rethrow, which is the same path rethrow() takes.
      throw statement.rethrow(exception);
    }
  }

  @Override
  public int getInt(final int columnIndex) throws SQLException {
    logBytes(4);
    markColumnUsed(columnIndex);
    wasNullValid = true;
    try {
      return nativeResultSet.getInt(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    // Returns the cached metadata from r without asking the native result set.
    return r.resultSetMetaData;
  }

  @Override
  public boolean rowUpdated() throws SQLException {
    try {
      return nativeResultSet.rowUpdated();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Array getArray(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getArray(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public byte getByte(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getByte(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public InputStream getAsciiStream(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getAsciiStream(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public double getDouble(final int columnIndex) throws SQLException {
    logBytes(8);
    markColumnUsed(columnIndex);
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getDouble(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public long getTimeStampAsMillis(final int columnIndex) throws SQLException {
    // Long.MIN_VALUE is the result when the column is SQL NULL.
    return getTimeStampAsMillis(columnIndex, Long.MIN_VALUE);
  }

  @Override
  public long getTimeStampAsMillis(final int columnIndex, final long defaultValue) throws SQLException {
    // getTimestamp sets wasNullValid, so callers can still use wasNull afterwards.
    Timestamp timestamp = getTimestamp(columnIndex);
    if (timestamp == null)
      return defaultValue;
    return timestamp.getTime();
  }

  public byte getByte(final int columnIndex, final byte defaultValue) throws SQLException {
    final byte value = getByte(columnIndex);
    // JDBC returns 0 for SQL NULL, so wasNull is only consulted when the value is 0. A NULL column
    // gives 0 and wasNull true, so defaultValue is returned; a stored 0 gives wasNull false, so 0
    // is returned. The same rule applies to the overloads below.
    return value != 0 || !wasNull() ? value : defaultValue;
  }

  public short getShort(final int columnIndex, final short defaultValue) throws SQLException {
    final short value = getShort(columnIndex);
    return value != 0 || !wasNull() ? value : defaultValue;
  }

  @Override
  public int getInt(final int columnIndex, final int defaultValue) throws SQLException {
    final int value = getInt(columnIndex);
    return value != 0 || !wasNull() ? value : defaultValue;
  }

  @Override
  public long getLong(final int columnIndex, final long defaultValue) throws SQLException {
    final long value = getLong(columnIndex);
    return value != 0 || !wasNull() ? value : defaultValue;
  }

  public float getFloat(final int columnIndex, final float defaultValue) throws SQLException {
    final float value = getFloat(columnIndex);
    return value != 0 || !wasNull() ? value : defaultValue;
  }

  @Override
  public double getDouble(final int columnIndex, final double defaultValue) throws SQLException {
    final double value = getDouble(columnIndex);
    return value != 0 || !wasNull() ? value : defaultValue;
  }


  @Override
  public boolean isBeforeFirst() throws SQLException {
    try {
      return nativeResultSet.isBeforeFirst();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public void afterLast() throws SQLException {
    try {
      nativeResultSet.afterLast();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public InputStream getUnicodeStream(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getUnicodeStream(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public byte[] getBytes(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      final byte[] bytes = nativeResultSet.getBytes(columnIndex);
      // Counts an estimated storage size, not the raw length. A null or empty value counts as 8
      // bytes.
      logBytes(getLobSize(bytes == null ? 0 : bytes.length));
      return bytes;
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public float getFloat(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getFloat(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Object getObject(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getObject(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Object getObject(final int columnIndex, final Map<String, Class<?>> map) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getObject(columnIndex, map);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public void setFetchSize(final int rows) throws SQLException {
    try {
      nativeResultSet.setFetchSize(rows);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public boolean isLast() throws SQLException {
    try {
      return nativeResultSet.isLast();
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public String getString(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    final String string;
    try {
      string = nativeResultSet.getString(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
    // One byte is counted for the null indicator even for NULL, plus one per char of a non-null
    // string.
    logBytes(1);
    if (string == null) return null;
    logBytes(string.length());
    return string;
  }

  @Override
  public final int findColumn(final String columnLabel) throws SQLException {
    // A null label is rejected before the lookup. The index comes from the cached column names.
    Arguments.require.notNull(columnLabel);
    return r.columnNames.find(columnLabel);
  }

  @Override
  public boolean relative(final int rows) throws SQLException {
    wasNullValid = false;
    try {
      return nativeResultSet.relative(rows);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }


  @Override
  public final boolean isBlobHandleSupported() throws SQLException {
    // Support is decided by the data source, not by the native driver.
    return connection.getDataSource().isBlobHandleSupported();
  }

  public long getBlobHandle(final int columnIndex) throws SQLException {
    // Always throws here; the message names the database type.
    throw new UnsupportedOperationException("blob handles not supported for " + connection.getDataSource().getDatabaseTypeName());

  }

  @Override
  public boolean isClosed() throws SQLException {
    // Closed exactly when close has swapped in the placeholder instance.
    return nativeResultSet == ClosedResultSet.INSTANCE;
  }

  @Override
  public NClob getNClob(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getNClob(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public SQLXML getSQLXML(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    return nativeResultSet.getSQLXML(columnIndex);
  }

  @Override
  public String getNString(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getNString(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public Reader getNCharacterStream(final int columnIndex) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getNCharacterStream(columnIndex);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public <T> T getObject(final int columnIndex, final Class<T> type) throws SQLException {
    wasNullValid = true;
    markColumnUsed(columnIndex);
    try {
      return nativeResultSet.getObject(columnIndex, type);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public <T> T unwrap(final Class<T> iface) throws SQLException {
    try {
      return nativeResultSet.unwrap(iface);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public boolean isWrapperFor(final Class<?> iface) throws SQLException {
    try {
      return nativeResultSet.isWrapperFor(iface);
    } catch (final Throwable throwable) {
      throw rethrow(throwable);
    }
  }


  public DefaultExtendedConnection getConnection() {
    return connection;
  }

  public final ResultSet getNativeResultSet() {
    // After close this returns ClosedResultSet.INSTANCE, not the original native set.
    return nativeResultSet;
  }

  @Override
  public void error(final Throwable throwable) throws SQLRecoverableException {
    // Interruptions and recoverable SQL errors are rethrown rather than logged; an
    // InterruptedException is turned into an Interruption.
    if (throwable instanceof Interruption)
      throw (Interruption) throwable;
    if (throwable instanceof InterruptedException)
      throw new Interruption();
    if (throwable instanceof SQLRecoverableException)
      throw (SQLRecoverableException) throwable;
    if (errorCount > MAX_ERROR_LOGS) return;
    if (primaryKeyColumnNames == null) {
      try {
        // Primary keys are looked up for the table of column 1 only.
        primaryKeyColumnNames = SqlUtils.getPrimaryKeys(connection, getMetaData().getTableName(1));
      } catch (final Exception exception) {
        primaryKeyColumnNames = Clasz.strings.emptyArray();
      }
    }
    StringBuilder sb = new StringBuilder(20);
    // Each key adds ", primary key ". If the value cannot be read, the exception is swallowed and
    // only that prefix remains for the key.
    for (final String columnName : primaryKeyColumnNames) {
      sb.append(", primary key ");
      try {
        sb.append(columnName + "=" + getObject(columnName).toString() + " ");
      } catch (final Exception ignored) {
      }
    }
    log.error(ExceptionUtils.getMessage(throwable) + " while reading result set " + statement.getSqlWithParameters() + " for row " + sb, throwable);
    errorCount++;
    // Once the limit is passed, the stop notice is logged once; after that the check above returns
    // before any logging.
    if (errorCount <= MAX_ERROR_LOGS) return;
    log.error("Stop logging result set errors, too many errors");
  }

  /**
   * @return total number of bytes read since this result set was last closed
   */
  public long getBytesRead() {
    return totalBytesRead;
  }

  /**
   * Logs the number of read bytes and touches the stop running time of the connection.
   */
  protected final void logBytesAndTouchStopRunningTime(final long numberOfBytes) {
    // The connection's running time is touched first, so stream reads also count as activity.
    connection.touchStopRunningTime();
    logBytes(numberOfBytes);
  }

  protected final void logBytes(final long numberOfBytes) {
    // Without a read monitor nothing is counted at all, so totalBytesRead also stays 0.
    if (r.readMonitor == null) return;
    totalBytesRead += numberOfBytes;
    bytesRead += (int) numberOfBytes;
    // Bytes are passed to the monitor in batches of at least 1000. For example, three 400-byte
    // reads flush 1200 bytes on the third.
    if (bytesRead < 1000) return;
    r.readMonitor.logBytes(bytesRead);
    bytesRead = 0;
  }

  /**
   * Estimates the stored size of a binary value with an 8-byte header. 0 gives 8, 50 gives 50 + 50
   * + 8 = 108, and 1000 gives 1500 + 8 = 1508. From 4096 up it rounds to whole 4K pages: 4096
   * gives 4104 and 5000 gives 8192 + 8 = 8200.
   */
  private static int getLobSize(final int length) {
    final int headerSize = 8;
    if (length == 0)
      return headerSize;
    if (length < 100)
      return length + 50 + headerSize;
    if (length < 1024 * 4)
      return length * 3 / 2 + headerSize;
    final int pageSize = 1024 * 4; // 4k page
    return (length % pageSize == 0 ? length / pageSize : length / pageSize + 1) * pageSize + headerSize;
  }

  Names getColumnNames() {
    return r.columnNames;
  }


  /**
   * Returns the exception rather than throwing it, so callers can write "throw rethrow(...)" and
   * the compiler sees that the method ends. The statement decides which exception type is used.
   */
  protected SQLException rethrow(final Throwable throwable) throws SQLException {
    return statement.rethrow(throwable);
  }

  @Override
  public String toString() {
    // The SQL with its parameters, falling back to the SQL stored with the column names when that
    // is null.
    return TextUtils.defaultIfNull(statement.getSqlWithParameters(), getColumnNames().getSql());
  }
}

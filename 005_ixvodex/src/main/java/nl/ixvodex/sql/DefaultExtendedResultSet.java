/*
 * Wraps a driver ResultSet for a DefaultExtendedStatement, forwarding each JDBC call and turning
 * any failure into an SQLException through the statement's rethrow. Along the way, getters add
 * estimated byte counts that are handed to the shared read monitor in batches, record which
 * columns were read so close can warn about selected but unused ones, and arm wasNull only after a
 * value has been fetched. Rows are counted in next, which also checks for thread interruption and
 * sends a connection heartbeat before each advance. The call order is next, then getters, then
 * close; close does not close the driver result set itself but logs timing and volume and passes
 * the native set to the statement through its pendingToCloseResultSet field.
 */
package nl.ixvodex.sql;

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
import java.util.Calendar;
import java.util.Map;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Scheduler;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Runnable;
import nl.ixvodex.util.io.AutoCloseOnFailure;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultExtendedResultSet implements ReadOnlyResultSet {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Cap on logged row errors in error(); since the check happens before the count is raised,
	 * eleven errors get logged before logging stops.
	 */
	private static final int MAX_ERROR_LOGS = 10;
	protected final DefaultExtendedConnection connection;
	protected final DefaultExtendedStatement statement;
	/**
	 * Per-statement shared helpers: cached metadata, column names and the read monitor that
	 * receives byte counts.
	 */
	protected final Recycled r;
	/**
	 * Replaced by ClosedResultSet.INSTANCE in close, which is how isClosed and repeated close
	 * calls tell that the set is closed.
	 */
	protected ResultSet nativeResultSet;
	protected boolean wasNullValid = false;  // is rs.wasNull() possible?
	/**
	 * Looked up lazily by the first error() call; an empty array means the lookup failed and rows
	 * are logged without key values.
	 */
	private String[] primaryKeyColumnNames = null;
	private int errorCount = 0;
	private int rowCount = 0;
	/**
	 * totalBytesRead is the estimate for the whole result set, while bytesRead holds only the part
	 * not yet handed to r.readMonitor.
	 */
	private long totalBytesRead = 0;
	private int bytesRead = 0;
	/**
	 * Throttles the progress message that next writes at debug level, so only calls that fall due
	 * actually log.
	 */
	private final Scheduler debugLogScheduler = new Scheduler(5000L);

	protected DefaultExtendedResultSet(final DefaultExtendedStatement statement, final ResultSet nativeResultSet, final Recycled r) {
		this.r = r;
		this.nativeResultSet = nativeResultSet;
		this.statement = statement;
		// The statement must not already hold a native result set waiting to be closed when a new
		// wrapper is made on it.
		assert statement.n.pendingToCloseResultSet == null;
		connection = statement.getConnection();
	}

	public boolean getBoolean(final int columnIndex) throws SQLException {
		// The byte counts passed to logBytes are size estimates for monitoring, not the bytes the
		// driver really transferred.
		logBytes(1);  // count as one byte is good enough
		markColumnUsed(columnIndex);
		wasNullValid = true;
		return nativeResultSet.getBoolean(columnIndex);
	}

	/**
	 * Sets bit columnIndex of usedColumns, so column 3 sets bit value 8; bit 0 is never used and
	 * columns above 63 go untracked.
	 */
	public void markColumnUsed(final int columnIndex) throws SQLException {
		if (columnIndex < 1)
			return;  // to match 1-based index
		if (columnIndex > 63)
			return;  // bit mask only holds columns up to 63

		usedColumns |= (1L << columnIndex);
	}

	public boolean wasNull() throws SQLException {
		// wasNull is allowed only after a getter has run on the current row; cursor moves such as
		// next, previous, absolute and relative disarm it again.
		if (!wasNullValid)
			throw new SQLException("Call resultSet.get.. before calling resultSet.wasNull()");
		try {
			return nativeResultSet.wasNull();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	public int getRow() throws SQLException {
		try {
			return nativeResultSet.getRow();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public int getConcurrency() throws SQLException {
		try {
			return nativeResultSet.getConcurrency();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public int getFetchSize() throws SQLException {
		try {
			return nativeResultSet.getFetchSize();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public Ref getRef(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getRef(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	/**
	 * Date and Time getters are final and always throw; callers read such columns through
	 * getTimestamp or getTimeStampAsMillis instead.
	 */
	public final Date getDate(final int columnIndex) {
		throw new UnsupportedOperationException("Dates not supported, use getTimestamp(asMillis)");
	}
	public final Date getDate(final int columnIndex, final Calendar calendar) throws SQLException {
		throw new UnsupportedOperationException("Dates not supported, use getTimestamp(asMillis)");
	}
	public DefaultExtendedStatement getStatement() {
		return statement;
	}
	public boolean isFirst() throws SQLException {
		try {
			return nativeResultSet.isFirst();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public boolean previous() throws SQLException {
		wasNullValid = false;
		try {
			return nativeResultSet.previous();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	public long getLong(final int columnIndex) throws SQLException {
		logBytes(8);
		markColumnUsed(columnIndex);
		wasNullValid = true;
		try {
			return nativeResultSet.getLong(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public Reader getCharacterStream(final int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex, Runnable.none());
	}
	/**
	 * The runnable and the driver reader are each held by an AutoCloseOnFailure and marked
	 * successful only once the ClobReader exists, so their cleanup passes to the reader; when the
	 * column is null, null is returned and neither wrapper is marked.
	 */
	public ClobReader getCharacterStream(final int columnIndex, final Runnable<SQLException> runnable) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			try (AutoCloseOnFailure ignored = new AutoCloseOnFailure(runnable::run)) {
				try (AutoCloseOnFailure stream = new AutoCloseOnFailure(nativeResultSet.getCharacterStream(columnIndex))) {
					// ClobReader receives logBytes so characters read through it are counted like
					// other column data.
					return stream.isNull() ? null : ignored.markSuccessful(stream.markSuccessful(new ClobReader(
							stream.get(),
							this::logBytes,
							runnable)));
				}
			}
		} catch (final Exception e) {
			throw rethrow(e);
		}
	}

	public boolean absolute(final int row) throws SQLException {
		wasNullValid = false;
		try {
			return nativeResultSet.absolute(row);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public boolean first() throws SQLException {
		try {
			return nativeResultSet.first();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public SQLWarning getWarnings() throws SQLException {
		try {
			return nativeResultSet.getWarnings();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	/** Returned stream is valid while the database driver is able to read from it.
	 *  Closing the stream is recommended to release it.
	 */
	public BlobInputStream getBinaryStream(final int columnIndex) throws SQLException {
		return getBinaryStream(columnIndex, Runnable.none());
	}
	/**
	 * Returns null for a null column; otherwise the returned stream reports bytes read with a
	 * heartbeat, and its close callback registers cleanup with connection.onClose.
	 */
	public BlobInputStream getBinaryStream(final int columnIndex, final Runnable<SQLException> runnable) throws SQLException {
		try (AutoCloseOnFailure ignored = new AutoCloseOnFailure(runnable::run)) {
			wasNullValid = true;
			markColumnUsed(columnIndex);

			// BLOB columns are read through a Blob so the stream knows its length and the Blob can
			// be freed later; other column types use the driver's binary stream directly.
			if (r.resultSetMetaData.getColumnType(columnIndex) == Types.BLOB) {
				final Blob blob = getBlob(columnIndex);
				if (blob == null)
					return null;
				try (AutoCloseOnFailure blobStream = new AutoCloseOnFailure(blob.getBinaryStream())) {
					return ignored.markSuccessful(blobStream.markSuccessful(new BlobInputStream(
							blobStream.get(),
							blob.length(),
							this::logBytesAndDoHeartbeat,
							() -> {
								// blob.free and the caller's runnable are both registered through
								// connection.onClose rather than run right away.
								connection.onClose(blob::free);
								connection.onClose(runnable::run);
							},
							connection::inputStreamExceptionConsumer)));
				}
			} else {
				try (AutoCloseOnFailure stream = new AutoCloseOnFailure(nativeResultSet.getBinaryStream(columnIndex))) {
					return stream.isNull() ? null : ignored.markSuccessful(stream.markSuccessful(new BlobInputStream(
							stream.get(),
							-1,
							this::logBytesAndDoHeartbeat,
							() -> connection.onClose(runnable::run),
							Consumer.none())));
				}
			}
		} catch (final Exception e) {
			throw rethrow(e);
		}
	}

	public final Time getTime(final int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Times not supported, use getTimestamp(asMillis)");
	}
	public final Time getTime(final int columnIndex, final Calendar calendar) throws SQLException {
		throw new UnsupportedOperationException("Times not supported, use getTimestamp(asMillis)");
	}
	public String getCursorName() throws SQLException {
		try {
			return nativeResultSet.getCursorName();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public boolean last() throws SQLException {
		try {
			return nativeResultSet.last();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	public Timestamp getTimestamp(final int columnIndex) throws SQLException {
		wasNullValid = true;
		logBytes(8);
		markColumnUsed(columnIndex);
		try {
			// Timestamps are always read with the connection's calendar.
			return nativeResultSet.getTimestamp(columnIndex, connection.getCalendar());
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public Timestamp getTimestamp(final int columnIndex, final Calendar calendar) throws SQLException {
		try {
			// Delegates to getTimestamp(columnIndex), so the calendar argument has no effect and
			// the connection's calendar is used.
			return getTimestamp(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public final Timestamp getTimestamp(final String columnName, final Calendar calendar) throws SQLException {
		try {
			return getTimestamp(findColumn(columnName), calendar);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public void beforeFirst() throws SQLException {
		try {
			nativeResultSet.beforeFirst();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public int getFetchDirection() throws SQLException {
		try {
			return nativeResultSet.getFetchDirection();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public void setFetchDirection(final int direction) throws SQLException {
		try {
			nativeResultSet.setFetchDirection(direction);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public boolean rowDeleted() throws SQLException {
		try {
			return nativeResultSet.rowDeleted();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public BigDecimal getBigDecimal(final int columnIndex) throws SQLException {
		wasNullValid = true;
		logBytes(8);
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getBigDecimal(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public BigDecimal getBigDecimal(final int columnIndex, final int scale) throws SQLException {
		wasNullValid = true;
		logBytes(8);
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getBigDecimal(columnIndex, scale);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	public URL getURL(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getURL(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public boolean isAfterLast() throws SQLException {
		try {
			return nativeResultSet.isAfterLast();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public short getShort(final int columnIndex) throws SQLException {
		wasNullValid = true;
		logBytes(2);
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getShort(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public void clearWarnings() throws SQLException {
		try {
			nativeResultSet.clearWarnings();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public Blob getBlob(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getBlob(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public void refreshRow() throws SQLException {
		try {
			nativeResultSet.refreshRow();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public RowId getRowId(final int columnIndex) throws SQLException {
		wasNullValid = true;
		logBytes(8);
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getRowId(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public int getHoldability() throws SQLException {
		try {
			return nativeResultSet.getHoldability();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Safe to call more than once: the first call swaps in the closed sentinel before doing any
	 * logging work, so a later call, even after an exception here, returns at once.
	 */
	public void close() {
		// Keeps the driver result set so it can be handed to the statement after the field has
		// been replaced.
		final ResultSet nativeResultSet = this.nativeResultSet;  // to assert
		if (this.nativeResultSet == ClosedResultSet.INSTANCE)
			return;

		this.nativeResultSet = ClosedResultSet.INSTANCE;  // prevent second closing when exception in first close

		logWarningUnusedColumns();

		// ObjectUtils.ignoreCloseable returns the data source without a try-with-resources, as in
		// the other data source lookups in this class.
		final DefaultExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
		dataSource.logQueryTime(statement.n.executionElapsedTime, rowCount);

		// check if to warn about query execution time (if enabled by configuration)
		final long ms = statement.n.executionElapsedTime.toMillis();
		// Logs when debug is on or the query reached the configured threshold; statements whose
		// SQL contains "WHERE 1 = 2" are skipped.
		if ((log.isDebugEnabled() || ms >= dataSource.getLogQueryMinimalExecutionMillis()) &&
				statement.getSql() != null && !statement.getSql().contains("WHERE 1 = 2")) {
			// The prefix "remote " is added when the data source is not its own local instance.
			final String src = (dataSource == dataSource.getLocal()) ? "" : "remote ";
			final String msg = rowCount == 0 ?
					src + "no rows found in " + ms + " ms for sql " + statement.getSqlWithParameters() :
					src + String.format("%d rows (%s) in %d ms %s for sql %s", rowCount, ByteSize.toStringLazy(totalBytesRead), ms, ByteSize.formatSpeed(totalBytesRead, statement.n.executionElapsedTime), statement.getSqlWithParameters());
			// Slow queries go to info with the thread name; faster ones reach this point only with
			// debug enabled and are logged at debug.
			if (ms >= dataSource.getLogQueryMinimalExecutionMillis())
				log.info(Thread.currentThread().getName() + " " + msg);
			else
				log.debug(msg);
		}

		// Flushes the remainder under the 1000-byte batch size that logBytes has not yet reported.
		if (bytesRead > 0)
			r.readMonitor.logBytes(bytesRead);
		bytesRead = 0;
		totalBytesRead = 0;

		errorCount = 0;
		assert statement.n.pendingToCloseResultSet == null || statement.n.pendingToCloseResultSet == nativeResultSet;
		// The statement takes over the driver result set and closes it itself; onResultSetClosed
		// then tells the statement this wrapper is done.
		statement.n.pendingToCloseResultSet = nativeResultSet;  // pass this to statement instead of executing nativeResultSet.close()
		statement.onResultSetClosed(this);
	}

	private long usedColumns = 0;

	/**
	 * Warns with the labels of columns 1 to 63 that no getter read, naming this result set by its
	 * SQL through toString.
	 */
	private void logWarningUnusedColumns() {
		if (rowCount == 0)
			return; // all columns not used if result set is empty

		// After a connection exception the usage bits may be incomplete, so no warning is given.
		if (connection.isExceptionOccurred())
			return;  // don't log on corrupted result set

		// Zero means no getter taking a column index ran, so there is nothing to compare.
		if (usedColumns == 0)
			return; // no column usage tracked

		final MemoryResultSetMetaData md = r.resultSetMetaData;
		StringJoiner unusedColumns = null;
		// The loop stops at 63 to match the bits markColumnUsed can set; for 5 columns where only
		// bits 1, 2 and 4 are set, the labels of columns 3 and 5 are listed.
		for (int i = 1, IMax = Math.min(63, md.getColumnCount()); i <= IMax; i++)
			if ((usedColumns & (1L << i)) == 0) {
				if (unusedColumns == null)
					unusedColumns = StringJoiner.newSkipMissing(",");
				unusedColumns.add(md.getColumnLabel(i));
			}

		if (unusedColumns == null)
			return; // all columns used;

		log.warn("Inefficient sql. Remove not used %s from %s", unusedColumns, this);
	}


	public boolean rowInserted() throws SQLException {
		try {
			return nativeResultSet.rowInserted();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public Clob getClob(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getClob(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public int getType() throws SQLException {
		try {
			return nativeResultSet.getType();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	/**
	 * Order matters: the interrupt check and heartbeat come before the driver call, and wasNull is
	 * disarmed because the row is about to change.
	 */
	public boolean next() throws SQLException {
		ThreadUtils.checkInterrupted();
		connection.doHeartbeat();
		wasNullValid = false;
		try {
			final boolean hasRow = nativeResultSet.next();
			if (hasRow)
				rowCount++;
			// The same "WHERE 1 = 2" filter as in close keeps these statements out of the progress
			// log.
			if (log.isDebugEnabled() && statement.getSql() != null && !statement.getSql().contains("WHERE 1 = 2"))
				debugLogScheduler.runIfDue(() -> log.debug("%d rows read so far in %s for sql %s", rowCount, statement.n.executionElapsedTime, statement.getSqlWithParameters()));
			// When the driver reports no further row, the data source's afterQueryFinished is
			// called with this wrapper before false is returned.
			if (!hasRow)
				((DefaultExtendedDataSource)ObjectUtils.ignoreCloseable(statement.connection.getDataSource())).afterQueryFinished(this);
			return hasRow;
		} catch (final Exception e) {
			// Failures here go straight to statement.rethrow rather than through this class's
			// overridable rethrow.
			throw statement.rethrow(e);
		}
	}

	public int getInt(final int columnIndex) throws SQLException {
		logBytes(4);
		markColumnUsed(columnIndex);
		wasNullValid = true;
		try {
			return nativeResultSet.getInt(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public ResultSetMetaData getMetaData() throws SQLException {
		return r.resultSetMetaData;
	}
	public boolean rowUpdated() throws SQLException {
		try {
			return nativeResultSet.rowUpdated();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public Array getArray(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getArray(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	public byte getByte(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getByte(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public InputStream getAsciiStream(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getAsciiStream(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	public double getDouble(final int columnIndex) throws SQLException {
		logBytes(8);
		markColumnUsed(columnIndex);
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getDouble(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	/** return milliseconds or Long.MIN_VALUE if database contains null */
	public long getTimeStampAsMillis(final int columnIndex) throws SQLException {
		return getTimeStampAsMillis(columnIndex, Long.MIN_VALUE);
	}

	/** return milliseconds or default value if database contains null */
	public long getTimeStampAsMillis(final int columnIndex, final long defaultValue) throws SQLException {
		final Timestamp t = getTimestamp(columnIndex);
		return t == null ? defaultValue : t.getTime();
	}

	public byte getByte(final int columnIndex, final byte defaultValue) throws SQLException {
		// wasNull is only consulted when the value is 0, since JDBC returns 0 for SQL NULL, so a
		// stored 0 still comes back as 0; for example a NULL column with defaultValue 7 returns 7.
		final byte r = getByte(columnIndex);
		return r == 0 && wasNull() ? defaultValue : r;
	}
	public short getShort(final int columnIndex, final short defaultValue) throws SQLException {
		final short r = getShort(columnIndex);
		return r == 0 && wasNull() ? defaultValue : r;
	}
	public int getInt(final int columnIndex, final int defaultValue) throws SQLException {
		final int r = getInt(columnIndex);
		return r == 0 && wasNull() ? defaultValue : r;
	}
	public long getLong(final int columnIndex, final long defaultValue) throws SQLException {
		final long r = getLong(columnIndex);
		return r == 0 && wasNull() ? defaultValue : r;
	}
	public float getFloat(final int columnIndex, final float defaultValue) throws SQLException {
		final float r = getFloat(columnIndex);
		return r == 0 && wasNull() ? defaultValue : r;
	}
	public double getDouble(final int columnIndex, final double defaultValue) throws SQLException {
		final double r = getDouble(columnIndex);
		return r == 0 && wasNull() ? defaultValue : r;
	}

	public boolean isBeforeFirst() throws SQLException {
		try {
			return nativeResultSet.isBeforeFirst();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}


	public void afterLast() throws SQLException {
		try {
			nativeResultSet.afterLast();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public InputStream getUnicodeStream(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getUnicodeStream(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public byte[] getBytes(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			// The byte count is estimated with getLobSize from the array length, and a null array
			// counts as size 0.
			final byte[] r = nativeResultSet.getBytes(columnIndex);
			final int size = r == null ? 0 : r.length;
			logBytes(getLobSize(size));
			return r;
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	public float getFloat(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getFloat(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public Object getObject(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getObject(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public Object getObject(final int columnIndex, final Map<String, Class<?>> map) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getObject(columnIndex, map);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public void setFetchSize(final int rows) throws SQLException {
		try {
			nativeResultSet.setFetchSize(rows);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public boolean isLast() throws SQLException {
		try {
			return nativeResultSet.isLast();
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public String getString(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		final String r;
		try {
			r = nativeResultSet.getString(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
		// One byte is counted for every call, null included, and the string length in chars is
		// added for non-null values; "abc" counts 4 in all.
		logBytes(1);

		if (r == null)
			return null;
		logBytes(r.length());
		return r;
	}
	/**
	 * Looks the name up in the cached column names rather than asking the driver; a null name is
	 * rejected first.
	 */
	public final int findColumn(final String columnName) throws SQLException {
		Arguments.require.notNull(columnName);
		return r.columnNames.find(columnName);
	}
	public boolean relative(final int rows) throws SQLException {
		wasNullValid = false;
		try {
			return nativeResultSet.relative(rows);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Blob handle support is decided by the data source; getBlobHandle always throws
	 * UnsupportedOperationException.
	 */
	public final boolean isBlobHandleSupported() throws SQLException {
		return ObjectUtils.<DefaultExtendedDataSource>ignoreCloseable(connection.getDataSource()).isBlobHandleSupported();
	}

	public long getBlobHandle(final int columnIndex) throws SQLException {
		final DefaultExtendedDataSource dataSource = ObjectUtils.ignoreCloseable(connection.getDataSource());
		throw new UnsupportedOperationException("blob handles not supported for " + dataSource.getDatabaseTypeName());
	}

	public boolean isClosed() throws SQLException {
		return nativeResultSet == ClosedResultSet.INSTANCE;
	}

	public NClob getNClob(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getNClob(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	public SQLXML getSQLXML(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		return nativeResultSet.getSQLXML(columnIndex);
	}

	public String getNString(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getNString(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	public Reader getNCharacterStream(final int columnIndex) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getNCharacterStream(columnIndex);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}
	public <T> T getObject(final int columnIndex, final Class<T> type) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			return nativeResultSet.getObject(columnIndex, type);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	public <T> T unwrap(final Class<T> aClass) throws SQLException {
		try {
			return nativeResultSet.unwrap(aClass);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	public boolean isWrapperFor(final Class<?> aClass) throws SQLException {
		try {
			return nativeResultSet.isWrapperFor(aClass);
		} catch (final Throwable e) {
			throw rethrow(e);
		}
	}

	public DefaultExtendedConnection getConnection() {
		return connection;
	}

	protected final ResultSet getNativeResultSet() {
		return nativeResultSet;
	}

	/**
	 * Interruptions and SQLRecoverableException are rethrown; any other error is only logged and
	 * the method returns, so the caller can go on with the next row.
	 */
	public void error(Throwable e) throws SQLRecoverableException {
		// Checking for interruption first keeps a pending interrupt from being turned into just an
		// error log.
		ThreadUtils.checkInterrupted();
		if (e instanceof Interruption)
			throw (Interruption)e;

		if (e instanceof SQLRecoverableException) {
			throw (SQLRecoverableException)e;
		}
		if (errorCount > MAX_ERROR_LOGS)
			return;  // don't log too many errors

		if (primaryKeyColumnNames == null)
			try {
				// Primary keys are looked up once, for the table of column 1, and kept for later
				// calls.
				primaryKeyColumnNames = SqlUtils.getPrimaryKeys(connection, getMetaData().getTableName(1));
			} catch (final Exception e2) {
				primaryKeyColumnNames = Clasz.strings.emptyArray();
			}

		final StringBuilder keyValues = new StringBuilder(20);
		for (final String columnName : primaryKeyColumnNames) {
			keyValues.append(", primary key ");
			try {
				// A failure while reading a key value is ignored, so the error log is still
				// written with whatever keys could be read.
				keyValues.append(columnName + "=" + getObject(columnName).toString() + " ");
			} catch (final Exception e2) {
				// pass -- already inside exception
			}
		}
		// Each log line carries the error, the SQL with its parameters and the primary key values
		// of the current row.
		log.error("%s while reading result set %s for row %s", e,statement.getSqlWithParameters(), keyValues);
		if (++errorCount > MAX_ERROR_LOGS)
			log.error("Stop logging result set errors, too many errors");
	}

	public long getBytesRead() {
		return totalBytesRead;
	}

	/**
	 * Used by the BlobInputStream callbacks so that long binary reads keep sending connection
	 * heartbeats while bytes are counted.
	 */
	protected final void logBytesAndDoHeartbeat(final long bytes) {
		connection.doHeartbeat();
		logBytes(bytes);
	}

	/**
	 * With no read monitor nothing is counted, so getBytesRead stays 0; otherwise counts are
	 * batched, for example 125 getLong calls at 8 bytes reach 1000 and are reported together.
	 */
	protected final void logBytes(final long bytes) {
		if (r.readMonitor == null)
			return;
		totalBytesRead += bytes;
		bytesRead += bytes;
		if (bytesRead < 1000)
			return;
		r.readMonitor.logBytes(bytesRead);
		bytesRead = 0;
	}

	/**
	 * Estimates the number of bytes read from the database for a lob of the given size.
	 * Larger lobs are rounded up to whole blocks of 4096 bytes.
	 */
	private static int getLobSize(final int size) {
		// Estimates: 0 bytes counts 8, 50 counts 108, 1000 counts 1508, 4096 counts 4104, and 5000
		// rounds up to two 4096-byte blocks plus 8, which is 8200.
		if (size == 0)
			return 8;
		else if (size < 100)
			return size + 58;
		else if(size < 4096)
			return size * 3 / 2 + 8;
		else
			return (size % 4096 == 0 ? size / 4096 : size / 4096 + 1) * 4096 + 8;
	}

	Names getColumnNames() {
		return r.columnNames;
	}

	/**
	 * Returns the exception instead of throwing it, so every caller writes throw rethrow(e) and
	 * the compiler sees that the method ends there; subclasses may override it.
	 */
	protected SQLException rethrow(final Throwable e) throws SQLException {
		return statement.rethrow(e);
	}

	@Override
	public String toString() {
		// Uses the SQL with its parameters when the statement has it, and otherwise the SQL kept
		// with the cached column names.
		return TextUtils.defaultIfNull(statement.getSqlWithParameters(), getColumnNames().getSql());
	}
}

/*
 * Wraps the native JDBC result set of a DefaultExtendedStatement's last query and adds typed
 * readers and writers on top of it. Values read from the native result set set wasNullValid, so
 * wasNull forwards to the native result set; values this class computes itself record their null
 * state through setWasNull instead. getTimestamp(int) reads with a Calendar in the data source's
 * time zone, and updateTimestamp shifts an instant to wall-clock time in that zone before writing.
 * Column labels in the extended methods are resolved by findColumn, which tries the data source's
 * column-name cache before the native lookup. Everything else is forwarded unchanged to the native
 * result set.
 */
package nl.ixvodex.util.sql;

import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Result set of a DefaultExtendedStatement, wrapping the native result set of its last query.
 * Time stamps are read in the time zone of the data source; the added methods give defaults for
 * NULL, blobs as bytes and clobs as strings.
 */
public class DefaultExtendedResultSet implements ExtendedResultSet {
	/**
	 * Logger that error writes row-processing failures to.
	 */
	private static final Logger log = Logger.getLogger(DefaultExtendedResultSet.class);

	/**
	 * Statement that produced this result set. Its sql decides whether findColumn may use the
	 * cached column names, and error names that sql in its log line.
	 */
	protected final DefaultExtendedStatement statement;
	/**
	 * Connection of the statement, cast in the constructor. It supplies the data source that
	 * decides the time zone, whether blob handles are supported and whether clobs are stored as
	 * blobs.
	 */
	protected final DefaultExtendedConnection connection;
	/**
	 * Native result set that every read, write and cursor move goes to. It is set in the
	 * constructor through setNativeResultSet and closed by close.
	 */
	protected ResultSet nativeResultSet;
	/**
	 * True when the last value was read from the native result set, so wasNull asks it; false when
	 * this class answered the read itself (wasNull then returns the value it recorded).
	 */
	protected boolean wasNullValid = false;
	/**
	 * Null state recorded by setWasNull. It is consulted only while wasNullValid is false. It
	 * starts false, so wasNull returns false before any column is read.
	 */
	private boolean wasNull = false;
	/** Raw offset of the time zone of the data source, for drivers that store local times. */
	protected final int timeZoneRawOffset;
	/**
	 * Calendar in the data source's time zone, built once. It is passed to the native getTimestamp
	 * on every getTimestamp(int) call, and updateTimestamp takes the zone for its conversion from
	 * it.
	 */
	private final Calendar calendar;
	/**
	 * Column names for findColumn. They are null until the first label lookup, which fetches them
	 * from the data source; they are then kept for the life of this result set.
	 */
	private ResultSetColumnNames columnNames = null;
	/**
	 * Set by the first close, so later calls return at once. isClosed reports this flag rather
	 * than asking the native result set.
	 */
	private boolean closed = false;

	/**
	 * The statement must already have run its query, because the native result set is taken from
	 * statement.getLastNativeResultSet(). getConnection() must return a DefaultExtendedConnection,
	 * or the cast throws ClassCastException.
	 */
	public DefaultExtendedResultSet(final DefaultExtendedStatement statement) throws SQLException {
		this.statement = statement;
		this.connection = (DefaultExtendedConnection) statement.getConnection();
		// The data source's time zone is read only here, so later changes to it do not reach this
		// result set.
		final TimeZone timeZone = connection.getDataSource().getTimeZone();
		this.timeZoneRawOffset = timeZone.getRawOffset();
		this.calendar = Calendar.getInstance(timeZone);
		// This goes through the overridable setter. A subclass that overrides setNativeResultSet
		// therefore sees the call during construction, before its own field initializers have run.
		setNativeResultSet(statement.getLastNativeResultSet());
	}

	/**
	 * Replaces the result set that all forwarded calls use. It neither closes the previous one nor
	 * resets wasNullValid.
	 */
	protected void setNativeResultSet(final ResultSet nativeResultSet) {
		this.nativeResultSet = nativeResultSet;
	}

	/**
	 * Gives subclasses the wrapped result set, for calls this class does not forward itself.
	 */
	protected ResultSet getNativeResultSet() {
		return nativeResultSet;
	}

	@Override
	public ExtendedStatement getStatement() throws SQLException {
		// Returns the extended wrapper that created this result set, not the native statement.
		return statement;
	}

	/**
	 * Answers from the native result set after any read that set wasNullValid, and from the
	 * recorded flag otherwise. For example, after getInt on a NULL column the native wasNull is
	 * asked. After a subclass calls setWasNull(true), the answer is true without touching the
	 * native result set.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		return wasNullValid ? nativeResultSet.wasNull() : wasNull;
	}

	/** Records the null state of a value this class produced itself. */
	protected void setWasNull(final boolean wasNull) {
		// Clearing wasNullValid first makes the next wasNull return the flag recorded here. That
		// lasts until another native read sets wasNullValid again.
		this.wasNullValid = false;
		this.wasNull = wasNull;
	}

	/** Column labels are looked up through the names the data source caches per sql. */
	@Override
	public int findColumn(final String columnLabel) throws SQLException {
		// Without sql the cache cannot be used, so the lookup goes straight to the native
		// findColumn.
		if (statement.getSql() != null) {
			// Fetched lazily, once per result set; this result set is passed to the data source on
			// the first label lookup only.
			if (columnNames == null) columnNames = connection.getDataSource().getResultSetColumnNames(this);
			// find returns -1 for an unknown label. That case falls through to the native
			// findColumn, which throws SQLException if the label is unknown there as well.
			final int index = columnNames.find(columnLabel);
			if (index != -1) return index;
		}
		return nativeResultSet.findColumn(columnLabel);
	}

	@Override
	public Timestamp getTimestamp(final int columnIndex) throws SQLException {
		// This is a native read, so wasNull must ask the native result set afterwards.
		wasNullValid = true;
		// The data source calendar tells the driver which zone the stored wall-clock time belongs
		// to. The returned instant therefore does not depend on the JVM default zone.
		return nativeResultSet.getTimestamp(columnIndex, calendar);
	}

	@Override
	public Timestamp getTimestamp(final String columnLabel) throws SQLException {
		// The label is resolved here instead of calling the native label getter. That keeps the
		// data source calendar and the cached column names in use.
		return getTimestamp(findColumn(columnLabel));
	}

	@Override
	public void updateTimestamp(final int columnIndex, final Timestamp x) throws SQLException {
		// NULL is written with updateNull because the conversion needs an instant. Otherwise the
		// instant becomes wall-clock time in the data source zone, and Timestamp.valueOf builds a
		// Timestamp whose fields show that time in the JVM zone. Example: 12:00 UTC with a data
		// source at UTC+2 gives local 14:00, so the driver writes 14:00. getTimestamp(int) reads
		// that back through the calendar as 12:00 UTC.
		if (x == null)
			nativeResultSet.updateNull(columnIndex);
		else
			nativeResultSet.updateTimestamp(columnIndex, Timestamp.valueOf(LocalDateTime.ofInstant(x.toInstant(), calendar.getTimeZone().toZoneId())));
	}

	@Override
	public void updateTimestamp(final String columnLabel, final Timestamp x) throws SQLException {
		// Resolving the label through findColumn gives the same zone conversion as the index
		// variant.
		updateTimestamp(findColumn(columnLabel), x);
	}

	/** Long.MIN_VALUE writes NULL. */
	@Override
	public void updateTimestamp(final int columnIndex, final long millis) throws SQLException {
		// Pairs with getTimeStampAsMillis, whose default is Long.MIN_VALUE, so a NULL that is read
		// and written back stays NULL. Any other value, including 0, is written as that instant.
		updateTimestamp(columnIndex, millis == Long.MIN_VALUE ? null : new Timestamp(millis));
	}

	@Override
	public void updateTimestamp(final String columnLabel, final long millis) throws SQLException {
		// The label goes through findColumn first, then takes the same Long.MIN_VALUE test as the
		// index variant.
		updateTimestamp(findColumn(columnLabel), millis);
	}

	/** Long.MIN_VALUE for NULL. */
	@Override
	public long getTimeStampAsMillis(final int columnIndex) throws SQLException {
		// Uses the two-argument variant, so NULL is detected by the same null check on the
		// Timestamp.
		return getTimeStampAsMillis(columnIndex, Long.MIN_VALUE);
	}

	@Override
	public long getTimeStampAsMillis(final int columnIndex, final long defaultValue) throws SQLException {
		// getTimestamp sets wasNullValid, so wasNull afterwards reports this column's native null
		// state.
		final Timestamp timestamp = getTimestamp(columnIndex);
		// A NULL column gives a null Timestamp, which maps to the caller's default. Otherwise the
		// result is the epoch milliseconds of the instant read in the data source zone.
		if (timestamp == null) return defaultValue;
		return timestamp.getTime();
	}

	@Override
	public long getTimeStampAsMillis(final String columnLabel) throws SQLException {
		// The label is resolved once, then the Long.MIN_VALUE default of the index variant
		// applies.
		return getTimeStampAsMillis(findColumn(columnLabel));
	}

	@Override
	public long getTimeStampAsMillis(final String columnLabel, final long defaultValue) throws SQLException {
		// The label is resolved once, then the caller's default applies exactly as in the index
		// variant.
		return getTimeStampAsMillis(findColumn(columnLabel), defaultValue);
	}

	@Override
	public byte getByte(final int columnIndex, final byte defaultValue) throws SQLException {
		// The plain getter returns 0 for NULL, so wasNull is asked only when the value is 0; a
		// nonzero value cannot be NULL. Example: a stored 0 returns 0 because wasNull is false,
		// while a stored NULL returns defaultValue.
		final byte value = getByte(columnIndex);
		if (value != 0 || !wasNull()) return value;
		return defaultValue;
	}

	@Override
	public byte getByte(final String columnLabel, final byte defaultValue) throws SQLException {
		// The label is resolved through findColumn, so the cached column names apply before the
		// zero-then-wasNull test.
		return getByte(findColumn(columnLabel), defaultValue);
	}

	@Override
	public short getShort(final int columnIndex, final short defaultValue) throws SQLException {
		// This uses the same zero-then-wasNull test as getByte, so only a 0 result costs the extra
		// wasNull call.
		final short value = getShort(columnIndex);
		if (value != 0 || !wasNull()) return value;
		return defaultValue;
	}

	@Override
	public short getShort(final String columnLabel, final short defaultValue) throws SQLException {
		return getShort(findColumn(columnLabel), defaultValue);
	}

	@Override
	public int getInt(final int columnIndex, final int defaultValue) throws SQLException {
		// Example: getInt(i, -1) on a NULL column gets 0 from the native getter, wasNull is true,
		// so the result is -1. A stored 0 returns 0.
		final int value = getInt(columnIndex);
		if (value != 0 || !wasNull()) return value;
		return defaultValue;
	}

	@Override
	public int getInt(final String columnLabel, final int defaultValue) throws SQLException {
		return getInt(findColumn(columnLabel), defaultValue);
	}

	@Override
	public long getLong(final int columnIndex, final long defaultValue) throws SQLException {
		// This is the same test as the int variant, and the default can be any long, including
		// Long.MIN_VALUE.
		final long value = getLong(columnIndex);
		if (value != 0 || !wasNull()) return value;
		return defaultValue;
	}

	@Override
	public long getLong(final String columnLabel, final long defaultValue) throws SQLException {
		return getLong(findColumn(columnLabel), defaultValue);
	}

	@Override
	public float getFloat(final int columnIndex, final float defaultValue) throws SQLException {
		// -0.0f compares equal to 0, so it also goes through wasNull; a stored -0.0f is not NULL
		// and comes back unchanged. NaN differs from 0 and returns at once.
		final float value = getFloat(columnIndex);
		if (value != 0 || !wasNull()) return value;
		return defaultValue;
	}

	@Override
	public float getFloat(final String columnLabel, final float defaultValue) throws SQLException {
		return getFloat(findColumn(columnLabel), defaultValue);
	}

	@Override
	public double getDouble(final int columnIndex, final double defaultValue) throws SQLException {
		// The floating-point cases behave as in getFloat: -0.0 checks wasNull and NaN returns
		// directly.
		final double value = getDouble(columnIndex);
		if (value != 0 || !wasNull()) return value;
		return defaultValue;
	}

	@Override
	public double getDouble(final String columnLabel, final double defaultValue) throws SQLException {
		return getDouble(findColumn(columnLabel), defaultValue);
	}

	@Override
	public byte[] getBlobAsBytes(final int columnIndex) throws SQLException {
		// This is a native getBytes read, so wasNull forwards to the native result set. The whole
		// value is loaded into memory.
		wasNullValid = true;
		return nativeResultSet.getBytes(columnIndex);
	}

	@Override
	public byte[] getBlobAsBytes(final String columnLabel) throws SQLException {
		return getBlobAsBytes(findColumn(columnLabel));
	}

	@Override
	public boolean isBlobHandleSupported() throws SQLException {
		// The answer comes from the connection, while getBlobHandle in this class throws for every
		// column.
		return connection.isBlobHandleSupported();
	}

	@Override
	public long getBlobHandle(final int columnIndex) throws SQLException {
		// The exception is an unchecked UnsupportedOperationException, not an SQLException, and
		// its message names the database type reported by the data source.
		throw new UnsupportedOperationException("Blob handles are not supported by " + connection.getDataSource().getDatabaseTypeName());
	}

	@Override
	public long getBlobHandle(final String columnLabel) throws SQLException {
		// The label is resolved first, so an unknown label fails with findColumn's error before
		// the unsupported handle is reached.
		return getBlobHandle(findColumn(columnLabel));
	}

	/** The length of the blob, 0 for NULL. */
	@Override
	public long getBlobSize(final int columnIndex) throws SQLException {
		// The full value is read just to measure it. Example: a 3-byte blob gives 3. NULL and an
		// empty blob both give 0, and wasNull tells them apart.
		final byte[] bytes = getBlobAsBytes(columnIndex);
		return bytes == null ? 0 : bytes.length;
	}

	@Override
	public long getBlobSize(final String columnLabel) throws SQLException {
		return getBlobSize(findColumn(columnLabel));
	}

	@Override
	public void updateBlobWithBytes(final int columnIndex, final byte[] bytes) throws SQLException {
		// Both branches go through this class's updateNull and updateBytes, so overrides of those
		// methods also apply here.
		if (bytes == null)
			updateNull(columnIndex);
		else
			updateBytes(columnIndex, bytes);
	}

	@Override
	public void updateBlobWithBytes(final String columnLabel, final byte[] bytes) throws SQLException {
		updateBlobWithBytes(findColumn(columnLabel), bytes);
	}

	/** Clobs stored as blobs (see the data source) are UTF-8 bytes. */
	@Override
	public String getClobAsString(final int columnIndex) throws SQLException {
		// The data source flag selects the storage: either a plain string column, or a blob
		// holding UTF-8 bytes.
		if (!connection.getDataSource().isStoreClobsAsBlobs()) {
			// This is a native getString read, so wasNull forwards to the native result set.
			wasNullValid = true;
			return nativeResultSet.getString(columnIndex);
		}
		// getBlobAsBytes sets wasNullValid, and a NULL blob returns null rather than an empty
		// string. Example: five ASCII characters are five bytes, while é takes two.
		final byte[] bytes = getBlobAsBytes(columnIndex);
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	@Override
	public String getClobAsString(final String columnLabel) throws SQLException {
		return getClobAsString(findColumn(columnLabel));
	}

	@Override
	public void updateClobWithString(final int columnIndex, final String string) throws SQLException {
		// This branch must match the one in getClobAsString, so that a value written here reads
		// back the same way.
		if (!connection.getDataSource().isStoreClobsAsBlobs()) {
			if (string == null)
				updateNull(columnIndex);
			else
				updateString(columnIndex, string);
			return;
		}
		// UTF-8 encoding mirrors the decoding in getClobAsString, and a null string becomes NULL
		// through updateBlobWithBytes.
		updateBlobWithBytes(columnIndex, string == null ? null : string.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void updateClobWithString(final String columnLabel, final String string) throws SQLException {
		updateClobWithString(findColumn(columnLabel), string);
	}

	/** Logs a failure while processing the current row, with the sql of the statement. */
	@Override
	public void error(final Throwable exception) {
		// Only logs, at error level with the stack trace, and does not rethrow; control returns to
		// the caller.
		log.error("Error reading row of " + statement.getSql() + ": " + exception.getMessage(), exception);
	}

	@Override
	public void close() throws SQLException {
		// Repeated calls do nothing. The flag is set before the native close, so if that close
		// throws, this result set still reports closed and later calls do not retry.
		if (closed) return;
		closed = true;
		nativeResultSet.close();
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Reflects only close on this wrapper. Closing the native result set by any other route
		// does not change it.
		return closed;
	}

	// ---- delegated to the native object ----

	@Override
	public boolean absolute(int row) throws java.sql.SQLException {
		// The cursor moves and metadata calls below are forwarded unchanged and leave wasNullValid
		// as it was.
		return nativeResultSet.absolute(row);
	}

	@Override
	public void afterLast() throws java.sql.SQLException {
		// Like absolute, this leaves wasNullValid and the recorded null flag untouched.
		nativeResultSet.afterLast();
	}

	@Override
	public void beforeFirst() throws java.sql.SQLException {
		nativeResultSet.beforeFirst();
	}

	@Override
	public void cancelRowUpdates() throws java.sql.SQLException {
		nativeResultSet.cancelRowUpdates();
	}

	@Override
	public void clearWarnings() throws java.sql.SQLException {
		nativeResultSet.clearWarnings();
	}

	@Override
	public void deleteRow() throws java.sql.SQLException {
		nativeResultSet.deleteRow();
	}

	@Override
	public boolean first() throws java.sql.SQLException {
		return nativeResultSet.first();
	}

	@Override
	public java.sql.Array getArray(String columnLabel) throws java.sql.SQLException {
		// Every value getter below sets wasNullValid before the native call, so wasNull forwards
		// to the native result set for that value. The label variants pass the label straight to
		// the native result set, without findColumn's cached names.
		wasNullValid = true;
		return nativeResultSet.getArray(columnLabel);
	}

	@Override
	public java.sql.Array getArray(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getArray(columnIndex);
	}

	@Override
	public java.io.InputStream getAsciiStream(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getAsciiStream(columnLabel);
	}

	@Override
	public java.io.InputStream getAsciiStream(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getAsciiStream(columnIndex);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		// The label goes directly to the native result set; only the extended methods above
		// resolve labels through findColumn.
		return nativeResultSet.getBigDecimal(columnLabel);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(String columnLabel, int scale) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBigDecimal(columnLabel, scale);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBigDecimal(columnIndex);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBigDecimal(columnIndex, scale);
	}

	@Override
	public java.io.InputStream getBinaryStream(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBinaryStream(columnLabel);
	}

	@Override
	public java.io.InputStream getBinaryStream(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBinaryStream(columnIndex);
	}

	@Override
	public java.sql.Blob getBlob(String columnLabel) throws java.sql.SQLException {
		// Returns the driver's Blob object; getBlobAsBytes reads the same column as a byte array
		// instead.
		wasNullValid = true;
		return nativeResultSet.getBlob(columnLabel);
	}

	@Override
	public java.sql.Blob getBlob(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBlob(columnIndex);
	}

	@Override
	public boolean getBoolean(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		// Like the other primitive getters, this gives false for NULL, and only wasNull tells the
		// two apart.
		return nativeResultSet.getBoolean(columnLabel);
	}

	@Override
	public boolean getBoolean(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBoolean(columnIndex);
	}

	@Override
	public byte getByte(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getByte(columnLabel);
	}

	@Override
	public byte getByte(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getByte(columnIndex);
	}

	@Override
	public byte[] getBytes(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBytes(columnLabel);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBytes(columnIndex);
	}

	@Override
	public java.io.Reader getCharacterStream(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getCharacterStream(columnLabel);
	}

	@Override
	public java.io.Reader getCharacterStream(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getCharacterStream(columnIndex);
	}

	@Override
	public java.sql.Clob getClob(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		// Reads the native clob directly, without the storeClobsAsBlobs choice that
		// getClobAsString makes.
		return nativeResultSet.getClob(columnLabel);
	}

	@Override
	public java.sql.Clob getClob(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getClob(columnIndex);
	}

	@Override
	public int getConcurrency() throws java.sql.SQLException {
		return nativeResultSet.getConcurrency();
	}

	@Override
	public String getCursorName() throws java.sql.SQLException {
		return nativeResultSet.getCursorName();
	}

	@Override
	public java.sql.Date getDate(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		// Dates are read without the data source calendar unless the caller passes one.
		return nativeResultSet.getDate(columnLabel);
	}

	@Override
	public java.sql.Date getDate(String columnLabel, java.util.Calendar cal) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getDate(columnLabel, cal);
	}

	@Override
	public java.sql.Date getDate(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getDate(columnIndex);
	}

	@Override
	public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getDate(columnIndex, cal);
	}

	@Override
	public double getDouble(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		// Returns 0 for NULL. getDouble(int, double) builds its default on this zero result.
		return nativeResultSet.getDouble(columnLabel);
	}

	@Override
	public double getDouble(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getDouble(columnIndex);
	}

	@Override
	public int getFetchDirection() throws java.sql.SQLException {
		return nativeResultSet.getFetchDirection();
	}

	@Override
	public int getFetchSize() throws java.sql.SQLException {
		return nativeResultSet.getFetchSize();
	}

	@Override
	public float getFloat(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getFloat(columnLabel);
	}

	@Override
	public float getFloat(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getFloat(columnIndex);
	}

	@Override
	public int getHoldability() throws java.sql.SQLException {
		return nativeResultSet.getHoldability();
	}

	@Override
	public int getInt(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getInt(columnLabel);
	}

	@Override
	public int getInt(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		// getInt(int, int) calls this, so the flag set here is what its wasNull check reads.
		return nativeResultSet.getInt(columnIndex);
	}

	@Override
	public long getLong(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getLong(columnLabel);
	}

	@Override
	public long getLong(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getLong(columnIndex);
	}

	@Override
	public java.sql.ResultSetMetaData getMetaData() throws java.sql.SQLException {
		// Column metadata comes straight from the native result set; findColumn's cached names are
		// kept separately.
		return nativeResultSet.getMetaData();
	}

	@Override
	public java.io.Reader getNCharacterStream(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getNCharacterStream(columnLabel);
	}

	@Override
	public java.io.Reader getNCharacterStream(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getNCharacterStream(columnIndex);
	}

	@Override
	public java.sql.NClob getNClob(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getNClob(columnLabel);
	}

	@Override
	public java.sql.NClob getNClob(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getNClob(columnIndex);
	}

	@Override
	public String getNString(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getNString(columnLabel);
	}

	@Override
	public String getNString(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getNString(columnIndex);
	}

	@Override
	public Object getObject(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		// Time stamps read through getObject do not pass through the data source calendar.
		return nativeResultSet.getObject(columnLabel);
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getObject(columnLabel, type);
	}

	@Override
	public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getObject(columnLabel, map);
	}

	@Override
	public Object getObject(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getObject(columnIndex);
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getObject(columnIndex, type);
	}

	@Override
	public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getObject(columnIndex, map);
	}

	@Override
	public java.sql.Ref getRef(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getRef(columnLabel);
	}

	@Override
	public java.sql.Ref getRef(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getRef(columnIndex);
	}

	@Override
	public int getRow() throws java.sql.SQLException {
		return nativeResultSet.getRow();
	}

	@Override
	public java.sql.RowId getRowId(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getRowId(columnLabel);
	}

	@Override
	public java.sql.RowId getRowId(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getRowId(columnIndex);
	}

	@Override
	public java.sql.SQLXML getSQLXML(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getSQLXML(columnLabel);
	}

	@Override
	public java.sql.SQLXML getSQLXML(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getSQLXML(columnIndex);
	}

	@Override
	public short getShort(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getShort(columnLabel);
	}

	@Override
	public short getShort(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getShort(columnIndex);
	}

	@Override
	public String getString(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		// This is a plain native string read. getClobAsString is the variant that follows the
		// storeClobsAsBlobs setting.
		return nativeResultSet.getString(columnLabel);
	}

	@Override
	public String getString(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getString(columnIndex);
	}

	@Override
	public java.sql.Time getTime(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getTime(columnLabel);
	}

	@Override
	public java.sql.Time getTime(String columnLabel, java.util.Calendar cal) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getTime(columnLabel, cal);
	}

	@Override
	public java.sql.Time getTime(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		// Times are read without the data source calendar unless the caller passes one, unlike
		// getTimestamp(int).
		return nativeResultSet.getTime(columnIndex);
	}

	@Override
	public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getTime(columnIndex, cal);
	}

	@Override
	public java.sql.Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws java.sql.SQLException {
		wasNullValid = true;
		// The caller's calendar is used instead of the data source one, and the label goes
		// straight to the native result set.
		return nativeResultSet.getTimestamp(columnLabel, cal);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws java.sql.SQLException {
		wasNullValid = true;
		// This is the same native call as getTimestamp(int), except that the caller's calendar
		// replaces the data source calendar.
		return nativeResultSet.getTimestamp(columnIndex, cal);
	}

	@Override
	public int getType() throws java.sql.SQLException {
		return nativeResultSet.getType();
	}

	@Override
	public java.net.URL getURL(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getURL(columnLabel);
	}

	@Override
	public java.net.URL getURL(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getURL(columnIndex);
	}

	@Override
	public java.io.InputStream getUnicodeStream(String columnLabel) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getUnicodeStream(columnLabel);
	}

	@Override
	public java.io.InputStream getUnicodeStream(int columnIndex) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getUnicodeStream(columnIndex);
	}

	@Override
	public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
		return nativeResultSet.getWarnings();
	}

	@Override
	public void insertRow() throws java.sql.SQLException {
		// Inserts the row built after moveToInsertRow. The typed update helpers above write into
		// that row as well, since they forward to the native update methods.
		nativeResultSet.insertRow();
	}

	@Override
	public boolean isAfterLast() throws java.sql.SQLException {
		return nativeResultSet.isAfterLast();
	}

	@Override
	public boolean isBeforeFirst() throws java.sql.SQLException {
		return nativeResultSet.isBeforeFirst();
	}

	@Override
	public boolean isFirst() throws java.sql.SQLException {
		return nativeResultSet.isFirst();
	}

	@Override
	public boolean isLast() throws java.sql.SQLException {
		return nativeResultSet.isLast();
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
		// The question is answered by the native result set, so this wrapper's own types are not
		// considered; unwrap likewise returns from the native result set.
		return nativeResultSet.isWrapperFor(iface);
	}

	@Override
	public boolean last() throws java.sql.SQLException {
		return nativeResultSet.last();
	}

	@Override
	public void moveToCurrentRow() throws java.sql.SQLException {
		nativeResultSet.moveToCurrentRow();
	}

	@Override
	public void moveToInsertRow() throws java.sql.SQLException {
		nativeResultSet.moveToInsertRow();
	}

	@Override
	public boolean next() throws java.sql.SQLException {
		// Moving to another row resets neither wasNullValid nor the recorded null flag.
		return nativeResultSet.next();
	}

	@Override
	public boolean previous() throws java.sql.SQLException {
		return nativeResultSet.previous();
	}

	@Override
	public void refreshRow() throws java.sql.SQLException {
		nativeResultSet.refreshRow();
	}

	@Override
	public boolean relative(int rows) throws java.sql.SQLException {
		return nativeResultSet.relative(rows);
	}

	@Override
	public boolean rowDeleted() throws java.sql.SQLException {
		return nativeResultSet.rowDeleted();
	}

	@Override
	public boolean rowInserted() throws java.sql.SQLException {
		return nativeResultSet.rowInserted();
	}

	@Override
	public boolean rowUpdated() throws java.sql.SQLException {
		return nativeResultSet.rowUpdated();
	}

	@Override
	public void setFetchDirection(int direction) throws java.sql.SQLException {
		nativeResultSet.setFetchDirection(direction);
	}

	@Override
	public void setFetchSize(int rows) throws java.sql.SQLException {
		nativeResultSet.setFetchSize(rows);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
		// The object comes from the native result set, so the wrapper with its calendar and column
		// cache is bypassed.
		return nativeResultSet.unwrap(iface);
	}

	@Override
	public void updateArray(String columnLabel, java.sql.Array x) throws java.sql.SQLException {
		// The update methods below are forwarded unchanged. Unlike updateTimestamp, none of them
		// shifts time zones or resolves labels through findColumn.
		nativeResultSet.updateArray(columnLabel, x);
	}

	@Override
	public void updateArray(int columnIndex, java.sql.Array x) throws java.sql.SQLException {
		nativeResultSet.updateArray(columnIndex, x);
	}

	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws java.sql.SQLException {
		nativeResultSet.updateAsciiStream(columnLabel, x);
	}

	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws java.sql.SQLException {
		nativeResultSet.updateAsciiStream(columnLabel, x, length);
	}

	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws java.sql.SQLException {
		nativeResultSet.updateAsciiStream(columnLabel, x, length);
	}

	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws java.sql.SQLException {
		nativeResultSet.updateAsciiStream(columnIndex, x);
	}

	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
		nativeResultSet.updateAsciiStream(columnIndex, x, length);
	}

	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
		nativeResultSet.updateAsciiStream(columnIndex, x, length);
	}

	@Override
	public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws java.sql.SQLException {
		nativeResultSet.updateBigDecimal(columnLabel, x);
	}

	@Override
	public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws java.sql.SQLException {
		nativeResultSet.updateBigDecimal(columnIndex, x);
	}

	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws java.sql.SQLException {
		nativeResultSet.updateBinaryStream(columnLabel, x);
	}

	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws java.sql.SQLException {
		nativeResultSet.updateBinaryStream(columnLabel, x, length);
	}

	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws java.sql.SQLException {
		nativeResultSet.updateBinaryStream(columnLabel, x, length);
	}

	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws java.sql.SQLException {
		nativeResultSet.updateBinaryStream(columnIndex, x);
	}

	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws java.sql.SQLException {
		nativeResultSet.updateBinaryStream(columnIndex, x, length);
	}

	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws java.sql.SQLException {
		nativeResultSet.updateBinaryStream(columnIndex, x, length);
	}

	@Override
	public void updateBlob(String columnLabel, java.sql.Blob x) throws java.sql.SQLException {
		nativeResultSet.updateBlob(columnLabel, x);
	}

	@Override
	public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws java.sql.SQLException {
		nativeResultSet.updateBlob(columnLabel, inputStream);
	}

	@Override
	public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
		nativeResultSet.updateBlob(columnLabel, inputStream, length);
	}

	@Override
	public void updateBlob(int columnIndex, java.sql.Blob x) throws java.sql.SQLException {
		nativeResultSet.updateBlob(columnIndex, x);
	}

	@Override
	public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws java.sql.SQLException {
		nativeResultSet.updateBlob(columnIndex, inputStream);
	}

	@Override
	public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws java.sql.SQLException {
		nativeResultSet.updateBlob(columnIndex, inputStream, length);
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x) throws java.sql.SQLException {
		nativeResultSet.updateBoolean(columnLabel, x);
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws java.sql.SQLException {
		nativeResultSet.updateBoolean(columnIndex, x);
	}

	@Override
	public void updateByte(String columnLabel, byte x) throws java.sql.SQLException {
		nativeResultSet.updateByte(columnLabel, x);
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws java.sql.SQLException {
		nativeResultSet.updateByte(columnIndex, x);
	}

	@Override
	public void updateBytes(String columnLabel, byte[] x) throws java.sql.SQLException {
		nativeResultSet.updateBytes(columnLabel, x);
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws java.sql.SQLException {
		// updateBlobWithBytes calls this for non-null bytes, so an override here changes that path
		// too.
		nativeResultSet.updateBytes(columnIndex, x);
	}

	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
		nativeResultSet.updateCharacterStream(columnLabel, reader);
	}

	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws java.sql.SQLException {
		nativeResultSet.updateCharacterStream(columnLabel, reader, length);
	}

	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
		nativeResultSet.updateCharacterStream(columnLabel, reader, length);
	}

	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader x) throws java.sql.SQLException {
		nativeResultSet.updateCharacterStream(columnIndex, x);
	}

	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws java.sql.SQLException {
		nativeResultSet.updateCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException {
		nativeResultSet.updateCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateClob(String columnLabel, java.sql.Clob x) throws java.sql.SQLException {
		nativeResultSet.updateClob(columnLabel, x);
	}

	@Override
	public void updateClob(String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
		nativeResultSet.updateClob(columnLabel, reader);
	}

	@Override
	public void updateClob(String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
		nativeResultSet.updateClob(columnLabel, reader, length);
	}

	@Override
	public void updateClob(int columnIndex, java.sql.Clob x) throws java.sql.SQLException {
		nativeResultSet.updateClob(columnIndex, x);
	}

	@Override
	public void updateClob(int columnIndex, java.io.Reader reader) throws java.sql.SQLException {
		nativeResultSet.updateClob(columnIndex, reader);
	}

	@Override
	public void updateClob(int columnIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
		nativeResultSet.updateClob(columnIndex, reader, length);
	}

	@Override
	public void updateDate(String columnLabel, java.sql.Date x) throws java.sql.SQLException {
		nativeResultSet.updateDate(columnLabel, x);
	}

	@Override
	public void updateDate(int columnIndex, java.sql.Date x) throws java.sql.SQLException {
		// Dates are written without the zone shift that updateTimestamp applies.
		nativeResultSet.updateDate(columnIndex, x);
	}

	@Override
	public void updateDouble(String columnLabel, double x) throws java.sql.SQLException {
		nativeResultSet.updateDouble(columnLabel, x);
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws java.sql.SQLException {
		nativeResultSet.updateDouble(columnIndex, x);
	}

	@Override
	public void updateFloat(String columnLabel, float x) throws java.sql.SQLException {
		nativeResultSet.updateFloat(columnLabel, x);
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws java.sql.SQLException {
		nativeResultSet.updateFloat(columnIndex, x);
	}

	@Override
	public void updateInt(String columnLabel, int x) throws java.sql.SQLException {
		nativeResultSet.updateInt(columnLabel, x);
	}

	@Override
	public void updateInt(int columnIndex, int x) throws java.sql.SQLException {
		nativeResultSet.updateInt(columnIndex, x);
	}

	@Override
	public void updateLong(String columnLabel, long x) throws java.sql.SQLException {
		nativeResultSet.updateLong(columnLabel, x);
	}

	@Override
	public void updateLong(int columnIndex, long x) throws java.sql.SQLException {
		nativeResultSet.updateLong(columnIndex, x);
	}

	@Override
	public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
		nativeResultSet.updateNCharacterStream(columnLabel, reader);
	}

	@Override
	public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
		nativeResultSet.updateNCharacterStream(columnLabel, reader, length);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws java.sql.SQLException {
		nativeResultSet.updateNCharacterStream(columnIndex, x);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws java.sql.SQLException {
		nativeResultSet.updateNCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateNClob(String columnLabel, java.sql.NClob nClob) throws java.sql.SQLException {
		nativeResultSet.updateNClob(columnLabel, nClob);
	}

	@Override
	public void updateNClob(String columnLabel, java.io.Reader reader) throws java.sql.SQLException {
		nativeResultSet.updateNClob(columnLabel, reader);
	}

	@Override
	public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws java.sql.SQLException {
		nativeResultSet.updateNClob(columnLabel, reader, length);
	}

	@Override
	public void updateNClob(int columnIndex, java.sql.NClob nClob) throws java.sql.SQLException {
		nativeResultSet.updateNClob(columnIndex, nClob);
	}

	@Override
	public void updateNClob(int columnIndex, java.io.Reader reader) throws java.sql.SQLException {
		nativeResultSet.updateNClob(columnIndex, reader);
	}

	@Override
	public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws java.sql.SQLException {
		nativeResultSet.updateNClob(columnIndex, reader, length);
	}

	@Override
	public void updateNString(String columnLabel, String nString) throws java.sql.SQLException {
		nativeResultSet.updateNString(columnLabel, nString);
	}

	@Override
	public void updateNString(int columnIndex, String nString) throws java.sql.SQLException {
		nativeResultSet.updateNString(columnIndex, nString);
	}

	@Override
	public void updateNull(String columnLabel) throws java.sql.SQLException {
		nativeResultSet.updateNull(columnLabel);
	}

	@Override
	public void updateNull(int columnIndex) throws java.sql.SQLException {
		// updateBlobWithBytes and updateClobWithString call this method, while updateTimestamp
		// calls the native updateNull directly.
		nativeResultSet.updateNull(columnIndex);
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws java.sql.SQLException {
		nativeResultSet.updateObject(columnLabel, x);
	}

	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws java.sql.SQLException {
		nativeResultSet.updateObject(columnLabel, x, scaleOrLength);
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws java.sql.SQLException {
		nativeResultSet.updateObject(columnIndex, x);
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws java.sql.SQLException {
		nativeResultSet.updateObject(columnIndex, x, scaleOrLength);
	}

	@Override
	public void updateRef(String columnLabel, java.sql.Ref x) throws java.sql.SQLException {
		nativeResultSet.updateRef(columnLabel, x);
	}

	@Override
	public void updateRef(int columnIndex, java.sql.Ref x) throws java.sql.SQLException {
		nativeResultSet.updateRef(columnIndex, x);
	}

	@Override
	public void updateRow() throws java.sql.SQLException {
		// Pending column updates reach the database only when the native updateRow or insertRow
		// runs. That includes the zone-shifted time stamps and the UTF-8 clob bytes written above.
		nativeResultSet.updateRow();
	}

	@Override
	public void updateRowId(String columnLabel, java.sql.RowId x) throws java.sql.SQLException {
		nativeResultSet.updateRowId(columnLabel, x);
	}

	@Override
	public void updateRowId(int columnIndex, java.sql.RowId x) throws java.sql.SQLException {
		nativeResultSet.updateRowId(columnIndex, x);
	}

	@Override
	public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
		nativeResultSet.updateSQLXML(columnLabel, xmlObject);
	}

	@Override
	public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws java.sql.SQLException {
		nativeResultSet.updateSQLXML(columnIndex, xmlObject);
	}

	@Override
	public void updateShort(String columnLabel, short x) throws java.sql.SQLException {
		nativeResultSet.updateShort(columnLabel, x);
	}

	@Override
	public void updateShort(int columnIndex, short x) throws java.sql.SQLException {
		nativeResultSet.updateShort(columnIndex, x);
	}

	@Override
	public void updateString(String columnLabel, String x) throws java.sql.SQLException {
		nativeResultSet.updateString(columnLabel, x);
	}

	@Override
	public void updateString(int columnIndex, String x) throws java.sql.SQLException {
		// updateClobWithString calls this for non-null strings when clobs are not stored as blobs.
		nativeResultSet.updateString(columnIndex, x);
	}

	@Override
	public void updateTime(String columnLabel, java.sql.Time x) throws java.sql.SQLException {
		nativeResultSet.updateTime(columnLabel, x);
	}

	@Override
	public void updateTime(int columnIndex, java.sql.Time x) throws java.sql.SQLException {
		// Times are written as given, without the zone shift that updateTimestamp applies.
		nativeResultSet.updateTime(columnIndex, x);
	}
}

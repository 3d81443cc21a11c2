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
	private static final Logger log = Logger.getLogger(DefaultExtendedResultSet.class);

	protected final DefaultExtendedStatement statement;
	protected final DefaultExtendedConnection connection;
	protected ResultSet nativeResultSet;
	/**
	 * True when the last value was read from the native result set, so wasNull asks it; false when
	 * this class answered the read itself (wasNull then returns the value it recorded).
	 */
	protected boolean wasNullValid = false;
	private boolean wasNull = false;
	/** Raw offset of the time zone of the data source, for drivers that store local times. */
	protected final int timeZoneRawOffset;
	private final Calendar calendar;
	private ResultSetColumnNames columnNames = null;
	private boolean closed = false;

	public DefaultExtendedResultSet(final DefaultExtendedStatement statement) throws SQLException {
		this.statement = statement;
		this.connection = (DefaultExtendedConnection) statement.getConnection();
		final TimeZone timeZone = connection.getDataSource().getTimeZone();
		this.timeZoneRawOffset = timeZone.getRawOffset();
		this.calendar = Calendar.getInstance(timeZone);
		setNativeResultSet(statement.getLastNativeResultSet());
	}

	protected void setNativeResultSet(final ResultSet nativeResultSet) {
		this.nativeResultSet = nativeResultSet;
	}

	protected ResultSet getNativeResultSet() {
		return nativeResultSet;
	}

	@Override
	public ExtendedStatement getStatement() throws SQLException {
		return statement;
	}

	@Override
	public boolean wasNull() throws SQLException {
		return wasNullValid ? nativeResultSet.wasNull() : wasNull;
	}

	/** Records the null state of a value this class produced itself. */
	protected void setWasNull(final boolean wasNull) {
		this.wasNullValid = false;
		this.wasNull = wasNull;
	}

	/** Column labels are looked up through the names the data source caches per sql. */
	@Override
	public int findColumn(final String columnLabel) throws SQLException {
		if (statement.getSql() != null) {
			if (columnNames == null) columnNames = connection.getDataSource().getResultSetColumnNames(this);
			final int index = columnNames.find(columnLabel);
			if (index != -1) return index;
		}
		return nativeResultSet.findColumn(columnLabel);
	}

	@Override
	public Timestamp getTimestamp(final int columnIndex) throws SQLException {
		wasNullValid = true;
		return nativeResultSet.getTimestamp(columnIndex, calendar);
	}

	@Override
	public Timestamp getTimestamp(final String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	@Override
	public void updateTimestamp(final int columnIndex, final Timestamp x) throws SQLException {
		if (x == null)
			nativeResultSet.updateNull(columnIndex);
		else
			nativeResultSet.updateTimestamp(columnIndex, Timestamp.valueOf(LocalDateTime.ofInstant(x.toInstant(), calendar.getTimeZone().toZoneId())));
	}

	@Override
	public void updateTimestamp(final String columnLabel, final Timestamp x) throws SQLException {
		updateTimestamp(findColumn(columnLabel), x);
	}

	/** Long.MIN_VALUE writes NULL. */
	@Override
	public void updateTimestamp(final int columnIndex, final long millis) throws SQLException {
		updateTimestamp(columnIndex, millis == Long.MIN_VALUE ? null : new Timestamp(millis));
	}

	@Override
	public void updateTimestamp(final String columnLabel, final long millis) throws SQLException {
		updateTimestamp(findColumn(columnLabel), millis);
	}

	/** Long.MIN_VALUE for NULL. */
	@Override
	public long getTimeStampAsMillis(final int columnIndex) throws SQLException {
		return getTimeStampAsMillis(columnIndex, Long.MIN_VALUE);
	}

	@Override
	public long getTimeStampAsMillis(final int columnIndex, final long defaultValue) throws SQLException {
		final Timestamp timestamp = getTimestamp(columnIndex);
		if (timestamp == null) return defaultValue;
		return timestamp.getTime();
	}

	@Override
	public long getTimeStampAsMillis(final String columnLabel) throws SQLException {
		return getTimeStampAsMillis(findColumn(columnLabel));
	}

	@Override
	public long getTimeStampAsMillis(final String columnLabel, final long defaultValue) throws SQLException {
		return getTimeStampAsMillis(findColumn(columnLabel), defaultValue);
	}

	@Override
	public byte getByte(final int columnIndex, final byte defaultValue) throws SQLException {
		final byte value = getByte(columnIndex);
		if (value != 0 || !wasNull()) return value;
		return defaultValue;
	}

	@Override
	public byte getByte(final String columnLabel, final byte defaultValue) throws SQLException {
		return getByte(findColumn(columnLabel), defaultValue);
	}

	@Override
	public short getShort(final int columnIndex, final short defaultValue) throws SQLException {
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
		wasNullValid = true;
		return nativeResultSet.getBytes(columnIndex);
	}

	@Override
	public byte[] getBlobAsBytes(final String columnLabel) throws SQLException {
		return getBlobAsBytes(findColumn(columnLabel));
	}

	@Override
	public boolean isBlobHandleSupported() throws SQLException {
		return connection.isBlobHandleSupported();
	}

	@Override
	public long getBlobHandle(final int columnIndex) throws SQLException {
		throw new UnsupportedOperationException("Blob handles are not supported by " + connection.getDataSource().getDatabaseTypeName());
	}

	@Override
	public long getBlobHandle(final String columnLabel) throws SQLException {
		return getBlobHandle(findColumn(columnLabel));
	}

	/** The length of the blob, 0 for NULL. */
	@Override
	public long getBlobSize(final int columnIndex) throws SQLException {
		final byte[] bytes = getBlobAsBytes(columnIndex);
		return bytes == null ? 0 : bytes.length;
	}

	@Override
	public long getBlobSize(final String columnLabel) throws SQLException {
		return getBlobSize(findColumn(columnLabel));
	}

	@Override
	public void updateBlobWithBytes(final int columnIndex, final byte[] bytes) throws SQLException {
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
		if (!connection.getDataSource().isStoreClobsAsBlobs()) {
			wasNullValid = true;
			return nativeResultSet.getString(columnIndex);
		}
		final byte[] bytes = getBlobAsBytes(columnIndex);
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	@Override
	public String getClobAsString(final String columnLabel) throws SQLException {
		return getClobAsString(findColumn(columnLabel));
	}

	@Override
	public void updateClobWithString(final int columnIndex, final String string) throws SQLException {
		if (!connection.getDataSource().isStoreClobsAsBlobs()) {
			if (string == null)
				updateNull(columnIndex);
			else
				updateString(columnIndex, string);
			return;
		}
		updateBlobWithBytes(columnIndex, string == null ? null : string.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void updateClobWithString(final String columnLabel, final String string) throws SQLException {
		updateClobWithString(findColumn(columnLabel), string);
	}

	/** Logs a failure while processing the current row, with the sql of the statement. */
	@Override
	public void error(final Throwable exception) {
		log.error("Error reading row of " + statement.getSql() + ": " + exception.getMessage(), exception);
	}

	@Override
	public void close() throws SQLException {
		if (closed) return;
		closed = true;
		nativeResultSet.close();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	// ---- delegated to the native object ----

	@Override
	public boolean absolute(int p0) throws java.sql.SQLException {
		return nativeResultSet.absolute(p0);
	}

	@Override
	public void afterLast() throws java.sql.SQLException {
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
	public java.sql.Array getArray(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getArray(p0);
	}

	@Override
	public java.sql.Array getArray(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getArray(p0);
	}

	@Override
	public java.io.InputStream getAsciiStream(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getAsciiStream(p0);
	}

	@Override
	public java.io.InputStream getAsciiStream(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getAsciiStream(p0);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBigDecimal(p0);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(java.lang.String p0, int p1) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBigDecimal(p0, p1);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBigDecimal(p0);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(int p0, int p1) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBigDecimal(p0, p1);
	}

	@Override
	public java.io.InputStream getBinaryStream(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBinaryStream(p0);
	}

	@Override
	public java.io.InputStream getBinaryStream(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBinaryStream(p0);
	}

	@Override
	public java.sql.Blob getBlob(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBlob(p0);
	}

	@Override
	public java.sql.Blob getBlob(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBlob(p0);
	}

	@Override
	public boolean getBoolean(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBoolean(p0);
	}

	@Override
	public boolean getBoolean(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBoolean(p0);
	}

	@Override
	public byte getByte(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getByte(p0);
	}

	@Override
	public byte getByte(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getByte(p0);
	}

	@Override
	public byte[] getBytes(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBytes(p0);
	}

	@Override
	public byte[] getBytes(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getBytes(p0);
	}

	@Override
	public java.io.Reader getCharacterStream(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getCharacterStream(p0);
	}

	@Override
	public java.io.Reader getCharacterStream(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getCharacterStream(p0);
	}

	@Override
	public java.sql.Clob getClob(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getClob(p0);
	}

	@Override
	public java.sql.Clob getClob(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getClob(p0);
	}

	@Override
	public int getConcurrency() throws java.sql.SQLException {
		return nativeResultSet.getConcurrency();
	}

	@Override
	public java.lang.String getCursorName() throws java.sql.SQLException {
		return nativeResultSet.getCursorName();
	}

	@Override
	public java.sql.Date getDate(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getDate(p0);
	}

	@Override
	public java.sql.Date getDate(java.lang.String p0, java.util.Calendar p1) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getDate(p0, p1);
	}

	@Override
	public java.sql.Date getDate(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getDate(p0);
	}

	@Override
	public java.sql.Date getDate(int p0, java.util.Calendar p1) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getDate(p0, p1);
	}

	@Override
	public double getDouble(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getDouble(p0);
	}

	@Override
	public double getDouble(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getDouble(p0);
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
	public float getFloat(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getFloat(p0);
	}

	@Override
	public float getFloat(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getFloat(p0);
	}

	@Override
	public int getHoldability() throws java.sql.SQLException {
		return nativeResultSet.getHoldability();
	}

	@Override
	public int getInt(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getInt(p0);
	}

	@Override
	public int getInt(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getInt(p0);
	}

	@Override
	public long getLong(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getLong(p0);
	}

	@Override
	public long getLong(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getLong(p0);
	}

	@Override
	public java.sql.ResultSetMetaData getMetaData() throws java.sql.SQLException {
		return nativeResultSet.getMetaData();
	}

	@Override
	public java.io.Reader getNCharacterStream(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getNCharacterStream(p0);
	}

	@Override
	public java.io.Reader getNCharacterStream(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getNCharacterStream(p0);
	}

	@Override
	public java.sql.NClob getNClob(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getNClob(p0);
	}

	@Override
	public java.sql.NClob getNClob(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getNClob(p0);
	}

	@Override
	public java.lang.String getNString(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getNString(p0);
	}

	@Override
	public java.lang.String getNString(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getNString(p0);
	}

	@Override
	public java.lang.Object getObject(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getObject(p0);
	}

	@Override
	public <T> T getObject(java.lang.String p0, java.lang.Class<T> p1) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getObject(p0, p1);
	}

	@Override
	public java.lang.Object getObject(java.lang.String p0, java.util.Map<java.lang.String, java.lang.Class<?>> p1) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getObject(p0, p1);
	}

	@Override
	public java.lang.Object getObject(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getObject(p0);
	}

	@Override
	public <T> T getObject(int p0, java.lang.Class<T> p1) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getObject(p0, p1);
	}

	@Override
	public java.lang.Object getObject(int p0, java.util.Map<java.lang.String, java.lang.Class<?>> p1) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getObject(p0, p1);
	}

	@Override
	public java.sql.Ref getRef(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getRef(p0);
	}

	@Override
	public java.sql.Ref getRef(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getRef(p0);
	}

	@Override
	public int getRow() throws java.sql.SQLException {
		return nativeResultSet.getRow();
	}

	@Override
	public java.sql.RowId getRowId(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getRowId(p0);
	}

	@Override
	public java.sql.RowId getRowId(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getRowId(p0);
	}

	@Override
	public java.sql.SQLXML getSQLXML(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getSQLXML(p0);
	}

	@Override
	public java.sql.SQLXML getSQLXML(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getSQLXML(p0);
	}

	@Override
	public short getShort(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getShort(p0);
	}

	@Override
	public short getShort(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getShort(p0);
	}

	@Override
	public java.lang.String getString(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getString(p0);
	}

	@Override
	public java.lang.String getString(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getString(p0);
	}

	@Override
	public java.sql.Time getTime(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getTime(p0);
	}

	@Override
	public java.sql.Time getTime(java.lang.String p0, java.util.Calendar p1) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getTime(p0, p1);
	}

	@Override
	public java.sql.Time getTime(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getTime(p0);
	}

	@Override
	public java.sql.Time getTime(int p0, java.util.Calendar p1) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getTime(p0, p1);
	}

	@Override
	public java.sql.Timestamp getTimestamp(java.lang.String p0, java.util.Calendar p1) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getTimestamp(p0, p1);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int p0, java.util.Calendar p1) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getTimestamp(p0, p1);
	}

	@Override
	public int getType() throws java.sql.SQLException {
		return nativeResultSet.getType();
	}

	@Override
	public java.net.URL getURL(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getURL(p0);
	}

	@Override
	public java.net.URL getURL(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getURL(p0);
	}

	@Override
	public java.io.InputStream getUnicodeStream(java.lang.String p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getUnicodeStream(p0);
	}

	@Override
	public java.io.InputStream getUnicodeStream(int p0) throws java.sql.SQLException {
		wasNullValid = true;
		return nativeResultSet.getUnicodeStream(p0);
	}

	@Override
	public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
		return nativeResultSet.getWarnings();
	}

	@Override
	public void insertRow() throws java.sql.SQLException {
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
	public boolean isWrapperFor(java.lang.Class<?> p0) throws java.sql.SQLException {
		return nativeResultSet.isWrapperFor(p0);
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
	public boolean relative(int p0) throws java.sql.SQLException {
		return nativeResultSet.relative(p0);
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
	public void setFetchDirection(int p0) throws java.sql.SQLException {
		nativeResultSet.setFetchDirection(p0);
	}

	@Override
	public void setFetchSize(int p0) throws java.sql.SQLException {
		nativeResultSet.setFetchSize(p0);
	}

	@Override
	public <T> T unwrap(java.lang.Class<T> p0) throws java.sql.SQLException {
		return nativeResultSet.unwrap(p0);
	}

	@Override
	public void updateArray(java.lang.String p0, java.sql.Array p1) throws java.sql.SQLException {
		nativeResultSet.updateArray(p0, p1);
	}

	@Override
	public void updateArray(int p0, java.sql.Array p1) throws java.sql.SQLException {
		nativeResultSet.updateArray(p0, p1);
	}

	@Override
	public void updateAsciiStream(java.lang.String p0, java.io.InputStream p1) throws java.sql.SQLException {
		nativeResultSet.updateAsciiStream(p0, p1);
	}

	@Override
	public void updateAsciiStream(java.lang.String p0, java.io.InputStream p1, int p2) throws java.sql.SQLException {
		nativeResultSet.updateAsciiStream(p0, p1, p2);
	}

	@Override
	public void updateAsciiStream(java.lang.String p0, java.io.InputStream p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateAsciiStream(p0, p1, p2);
	}

	@Override
	public void updateAsciiStream(int p0, java.io.InputStream p1) throws java.sql.SQLException {
		nativeResultSet.updateAsciiStream(p0, p1);
	}

	@Override
	public void updateAsciiStream(int p0, java.io.InputStream p1, int p2) throws java.sql.SQLException {
		nativeResultSet.updateAsciiStream(p0, p1, p2);
	}

	@Override
	public void updateAsciiStream(int p0, java.io.InputStream p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateAsciiStream(p0, p1, p2);
	}

	@Override
	public void updateBigDecimal(java.lang.String p0, java.math.BigDecimal p1) throws java.sql.SQLException {
		nativeResultSet.updateBigDecimal(p0, p1);
	}

	@Override
	public void updateBigDecimal(int p0, java.math.BigDecimal p1) throws java.sql.SQLException {
		nativeResultSet.updateBigDecimal(p0, p1);
	}

	@Override
	public void updateBinaryStream(java.lang.String p0, java.io.InputStream p1) throws java.sql.SQLException {
		nativeResultSet.updateBinaryStream(p0, p1);
	}

	@Override
	public void updateBinaryStream(java.lang.String p0, java.io.InputStream p1, int p2) throws java.sql.SQLException {
		nativeResultSet.updateBinaryStream(p0, p1, p2);
	}

	@Override
	public void updateBinaryStream(java.lang.String p0, java.io.InputStream p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateBinaryStream(p0, p1, p2);
	}

	@Override
	public void updateBinaryStream(int p0, java.io.InputStream p1) throws java.sql.SQLException {
		nativeResultSet.updateBinaryStream(p0, p1);
	}

	@Override
	public void updateBinaryStream(int p0, java.io.InputStream p1, int p2) throws java.sql.SQLException {
		nativeResultSet.updateBinaryStream(p0, p1, p2);
	}

	@Override
	public void updateBinaryStream(int p0, java.io.InputStream p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateBinaryStream(p0, p1, p2);
	}

	@Override
	public void updateBlob(java.lang.String p0, java.sql.Blob p1) throws java.sql.SQLException {
		nativeResultSet.updateBlob(p0, p1);
	}

	@Override
	public void updateBlob(java.lang.String p0, java.io.InputStream p1) throws java.sql.SQLException {
		nativeResultSet.updateBlob(p0, p1);
	}

	@Override
	public void updateBlob(java.lang.String p0, java.io.InputStream p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateBlob(p0, p1, p2);
	}

	@Override
	public void updateBlob(int p0, java.sql.Blob p1) throws java.sql.SQLException {
		nativeResultSet.updateBlob(p0, p1);
	}

	@Override
	public void updateBlob(int p0, java.io.InputStream p1) throws java.sql.SQLException {
		nativeResultSet.updateBlob(p0, p1);
	}

	@Override
	public void updateBlob(int p0, java.io.InputStream p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateBlob(p0, p1, p2);
	}

	@Override
	public void updateBoolean(java.lang.String p0, boolean p1) throws java.sql.SQLException {
		nativeResultSet.updateBoolean(p0, p1);
	}

	@Override
	public void updateBoolean(int p0, boolean p1) throws java.sql.SQLException {
		nativeResultSet.updateBoolean(p0, p1);
	}

	@Override
	public void updateByte(java.lang.String p0, byte p1) throws java.sql.SQLException {
		nativeResultSet.updateByte(p0, p1);
	}

	@Override
	public void updateByte(int p0, byte p1) throws java.sql.SQLException {
		nativeResultSet.updateByte(p0, p1);
	}

	@Override
	public void updateBytes(java.lang.String p0, byte[] p1) throws java.sql.SQLException {
		nativeResultSet.updateBytes(p0, p1);
	}

	@Override
	public void updateBytes(int p0, byte[] p1) throws java.sql.SQLException {
		nativeResultSet.updateBytes(p0, p1);
	}

	@Override
	public void updateCharacterStream(java.lang.String p0, java.io.Reader p1) throws java.sql.SQLException {
		nativeResultSet.updateCharacterStream(p0, p1);
	}

	@Override
	public void updateCharacterStream(java.lang.String p0, java.io.Reader p1, int p2) throws java.sql.SQLException {
		nativeResultSet.updateCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateCharacterStream(java.lang.String p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateCharacterStream(int p0, java.io.Reader p1) throws java.sql.SQLException {
		nativeResultSet.updateCharacterStream(p0, p1);
	}

	@Override
	public void updateCharacterStream(int p0, java.io.Reader p1, int p2) throws java.sql.SQLException {
		nativeResultSet.updateCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateCharacterStream(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateClob(java.lang.String p0, java.sql.Clob p1) throws java.sql.SQLException {
		nativeResultSet.updateClob(p0, p1);
	}

	@Override
	public void updateClob(java.lang.String p0, java.io.Reader p1) throws java.sql.SQLException {
		nativeResultSet.updateClob(p0, p1);
	}

	@Override
	public void updateClob(java.lang.String p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateClob(p0, p1, p2);
	}

	@Override
	public void updateClob(int p0, java.sql.Clob p1) throws java.sql.SQLException {
		nativeResultSet.updateClob(p0, p1);
	}

	@Override
	public void updateClob(int p0, java.io.Reader p1) throws java.sql.SQLException {
		nativeResultSet.updateClob(p0, p1);
	}

	@Override
	public void updateClob(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateClob(p0, p1, p2);
	}

	@Override
	public void updateDate(java.lang.String p0, java.sql.Date p1) throws java.sql.SQLException {
		nativeResultSet.updateDate(p0, p1);
	}

	@Override
	public void updateDate(int p0, java.sql.Date p1) throws java.sql.SQLException {
		nativeResultSet.updateDate(p0, p1);
	}

	@Override
	public void updateDouble(java.lang.String p0, double p1) throws java.sql.SQLException {
		nativeResultSet.updateDouble(p0, p1);
	}

	@Override
	public void updateDouble(int p0, double p1) throws java.sql.SQLException {
		nativeResultSet.updateDouble(p0, p1);
	}

	@Override
	public void updateFloat(java.lang.String p0, float p1) throws java.sql.SQLException {
		nativeResultSet.updateFloat(p0, p1);
	}

	@Override
	public void updateFloat(int p0, float p1) throws java.sql.SQLException {
		nativeResultSet.updateFloat(p0, p1);
	}

	@Override
	public void updateInt(java.lang.String p0, int p1) throws java.sql.SQLException {
		nativeResultSet.updateInt(p0, p1);
	}

	@Override
	public void updateInt(int p0, int p1) throws java.sql.SQLException {
		nativeResultSet.updateInt(p0, p1);
	}

	@Override
	public void updateLong(java.lang.String p0, long p1) throws java.sql.SQLException {
		nativeResultSet.updateLong(p0, p1);
	}

	@Override
	public void updateLong(int p0, long p1) throws java.sql.SQLException {
		nativeResultSet.updateLong(p0, p1);
	}

	@Override
	public void updateNCharacterStream(java.lang.String p0, java.io.Reader p1) throws java.sql.SQLException {
		nativeResultSet.updateNCharacterStream(p0, p1);
	}

	@Override
	public void updateNCharacterStream(java.lang.String p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateNCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateNCharacterStream(int p0, java.io.Reader p1) throws java.sql.SQLException {
		nativeResultSet.updateNCharacterStream(p0, p1);
	}

	@Override
	public void updateNCharacterStream(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateNCharacterStream(p0, p1, p2);
	}

	@Override
	public void updateNClob(java.lang.String p0, java.sql.NClob p1) throws java.sql.SQLException {
		nativeResultSet.updateNClob(p0, p1);
	}

	@Override
	public void updateNClob(java.lang.String p0, java.io.Reader p1) throws java.sql.SQLException {
		nativeResultSet.updateNClob(p0, p1);
	}

	@Override
	public void updateNClob(java.lang.String p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateNClob(p0, p1, p2);
	}

	@Override
	public void updateNClob(int p0, java.sql.NClob p1) throws java.sql.SQLException {
		nativeResultSet.updateNClob(p0, p1);
	}

	@Override
	public void updateNClob(int p0, java.io.Reader p1) throws java.sql.SQLException {
		nativeResultSet.updateNClob(p0, p1);
	}

	@Override
	public void updateNClob(int p0, java.io.Reader p1, long p2) throws java.sql.SQLException {
		nativeResultSet.updateNClob(p0, p1, p2);
	}

	@Override
	public void updateNString(java.lang.String p0, java.lang.String p1) throws java.sql.SQLException {
		nativeResultSet.updateNString(p0, p1);
	}

	@Override
	public void updateNString(int p0, java.lang.String p1) throws java.sql.SQLException {
		nativeResultSet.updateNString(p0, p1);
	}

	@Override
	public void updateNull(java.lang.String p0) throws java.sql.SQLException {
		nativeResultSet.updateNull(p0);
	}

	@Override
	public void updateNull(int p0) throws java.sql.SQLException {
		nativeResultSet.updateNull(p0);
	}

	@Override
	public void updateObject(java.lang.String p0, java.lang.Object p1) throws java.sql.SQLException {
		nativeResultSet.updateObject(p0, p1);
	}

	@Override
	public void updateObject(java.lang.String p0, java.lang.Object p1, int p2) throws java.sql.SQLException {
		nativeResultSet.updateObject(p0, p1, p2);
	}

	@Override
	public void updateObject(int p0, java.lang.Object p1) throws java.sql.SQLException {
		nativeResultSet.updateObject(p0, p1);
	}

	@Override
	public void updateObject(int p0, java.lang.Object p1, int p2) throws java.sql.SQLException {
		nativeResultSet.updateObject(p0, p1, p2);
	}

	@Override
	public void updateRef(java.lang.String p0, java.sql.Ref p1) throws java.sql.SQLException {
		nativeResultSet.updateRef(p0, p1);
	}

	@Override
	public void updateRef(int p0, java.sql.Ref p1) throws java.sql.SQLException {
		nativeResultSet.updateRef(p0, p1);
	}

	@Override
	public void updateRow() throws java.sql.SQLException {
		nativeResultSet.updateRow();
	}

	@Override
	public void updateRowId(java.lang.String p0, java.sql.RowId p1) throws java.sql.SQLException {
		nativeResultSet.updateRowId(p0, p1);
	}

	@Override
	public void updateRowId(int p0, java.sql.RowId p1) throws java.sql.SQLException {
		nativeResultSet.updateRowId(p0, p1);
	}

	@Override
	public void updateSQLXML(java.lang.String p0, java.sql.SQLXML p1) throws java.sql.SQLException {
		nativeResultSet.updateSQLXML(p0, p1);
	}

	@Override
	public void updateSQLXML(int p0, java.sql.SQLXML p1) throws java.sql.SQLException {
		nativeResultSet.updateSQLXML(p0, p1);
	}

	@Override
	public void updateShort(java.lang.String p0, short p1) throws java.sql.SQLException {
		nativeResultSet.updateShort(p0, p1);
	}

	@Override
	public void updateShort(int p0, short p1) throws java.sql.SQLException {
		nativeResultSet.updateShort(p0, p1);
	}

	@Override
	public void updateString(java.lang.String p0, java.lang.String p1) throws java.sql.SQLException {
		nativeResultSet.updateString(p0, p1);
	}

	@Override
	public void updateString(int p0, java.lang.String p1) throws java.sql.SQLException {
		nativeResultSet.updateString(p0, p1);
	}

	@Override
	public void updateTime(java.lang.String p0, java.sql.Time p1) throws java.sql.SQLException {
		nativeResultSet.updateTime(p0, p1);
	}

	@Override
	public void updateTime(int p0, java.sql.Time p1) throws java.sql.SQLException {
		nativeResultSet.updateTime(p0, p1);
	}
}

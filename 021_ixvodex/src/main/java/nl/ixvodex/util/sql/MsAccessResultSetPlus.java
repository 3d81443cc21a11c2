/*
 * Adapts an ADO-backed MS Access result set to the project's extended result set. CLOB values are
 * written as UTF-16LE bytes and BLOB values as raw bytes. Timestamps are stored as COM date
 * doubles in the configured zone's local time, converted by getDoubleFromMillis and
 * getMillisFromDouble. Timestamp reads and writes first try that double conversion on the native
 * result set, and fall back to the superclass conversion when the driver throws SQLException. Null
 * values are written with updateNull, where a long timestamp of Long.MIN_VALUE stands for null.
 * Navigation, row writes and close yield the thread, and close ignores a runtime exception whose
 * message contains "ComPtr is 0".
 */
package nl.ixvodex.util.sql;

import com.inzoom.adojni.ComException;
import com.inzoom.jdbcado.JdbcAdoPackageScopeAccessor;

import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;

/**
 * MS Access result set backed by AdoJNI.
 */
public class MsAccessResultSetPlus extends DefaultResultSetPlus implements
		ExtendedResultSet {
	/**
	 * Reused for every CLOB write. CharsetEncoder.encode(CharBuffer) resets the encoder itself, so
	 * each call starts from a fresh state.
	 */
	private final CharsetEncoder charsetEncoder = Charset.forName("UTF-16LE")
			.newEncoder();
	/**
	 * Taken once from the zone's raw offset, which leaves out daylight saving. For a zone one hour
	 * east of UTC it is 3600000 ms all year.
	 */
	private final long timeZoneRawOffset;
	/**
	 * Field initializers run after the superclass constructor, so this reads the native result set
	 * the superclass holds by then; setNativeResultSet keeps it current afterwards.
	 */
	private ResultSet resultSet = super.getNativeResultSet();

	MsAccessResultSetPlus(final ResultSet resultSet, final Statement statement,
			final ExtendedConnection connection, final TimeZone timeZone) {
		super(resultSet, statement, connection, timeZone);
		this.timeZoneRawOffset = timeZone.getRawOffset();
	}

	// keeps the cached native result set in sync with the superclass
	@Override
	void setNativeResultSet(final ResultSet nativeResultSet) {
		// The superclass keeps its own copy, so both must change together or the overrides here
		// would work on a stale result set.
		this.resultSet = nativeResultSet;
		super.setNativeResultSet(nativeResultSet);
	}

	@Override
	public String getClobAsString(final String columnName) throws SQLException {
		return resultSet.getString(columnName);
	}

	@Override
	public String getClobAsString(final int columnIndex) throws SQLException {
		return resultSet.getString(columnIndex);
	}

	@Override
	public void updateClobWithString(final String columnName, final String value)
			throws SQLException {
		// A null string clears the column instead of being encoded.
		if (value == null) {
			resultSet.updateNull(columnName);
			return;
		}
		final byte[] bytes;
		try {
			// UTF-16LE uses two bytes per character, low byte first, so "AB" becomes the four
			// bytes 0x41 0x00 0x42 0x00.
			bytes = charsetEncoder.encode(CharBuffer.wrap(value)).array();
		} catch (final CharacterCodingException e) {
			throw new SQLException(e.getMessage() + ":" + columnName + ":"
					+ value);
		}
		// Goes through this object's updateBytes rather than calling the native result set
		// directly.
		updateBytes(columnName, bytes);
	}

	@Override
	public void updateClobWithString(final int columnIndex, final String value)
			throws SQLException {
		if (value == null) {
			resultSet.updateNull(columnIndex);
			return;
		}
		final byte[] bytes;
		try {
			bytes = charsetEncoder.encode(CharBuffer.wrap(value)).array();
		} catch (final CharacterCodingException e) {
			throw new SQLException(e.getMessage() + ":" + columnIndex + ":"
					+ value);
		}
		updateBytes(columnIndex, bytes);
	}

	@Override
	public void updateBlobWithBytes(final String columnName, final byte[] value)
			throws SQLException {
		// Bytes pass through unchanged; only null gets special handling.
		if (value == null) {
			resultSet.updateNull(columnName);
		} else {
			resultSet.updateBytes(columnName, value);
		}
	}

	@Override
	public void updateBlobWithBytes(final int columnIndex, final byte[] value)
			throws SQLException {
		if (value == null) {
			resultSet.updateNull(columnIndex);
		} else {
			resultSet.updateBytes(columnIndex, value);
		}
	}

	/**
	 * Every result set made by this factory captures the same zone, so all of them convert
	 * timestamps with one raw offset.
	 */
	public static ResultSetPlusFactory getFactory(final TimeZone timeZone) {
		return new ResultSetPlusFactory() {
			public DefaultResultSetPlus create(ExtendedConnection connection,
					ResultSet resultSet, Statement statement) {
				return new MsAccessResultSetPlus(resultSet, statement,
						connection, timeZone);
			}
		};
	}

	@Override
	public void updateTimestamp(int columnIndex, long time) throws SQLException {
		// Long.MIN_VALUE is the null marker for millisecond timestamps.
		if (time == Long.MIN_VALUE) {
			resultSet.updateNull(columnIndex);
			return;
		}
		try {
			// With a raw offset of 3600000, time 0 (UTC midnight) is handed to the COM conversion
			// as 3600000, which is 01:00 local time.
			resultSet.updateDouble(columnIndex, getDoubleFromMillis(time));
			return;
		} catch (SQLException e) {
			// If the column rejects a double, the superclass writes the value by its own
			// conversion.
			super.updateTimestamp(columnIndex, time);
			return;
		}
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		if (x == null) {
			resultSet.updateNull(columnIndex);
			return;
		}
		try {
			resultSet.updateDouble(columnIndex, getDoubleFromMillis(x.getTime()));
			return;
		} catch (SQLException e) {
			super.updateTimestamp(columnIndex, x);
			return;
		}
	}

	@Override
	public void updateTimestamp(String columnName, long time)
			throws SQLException {
		if (time == Long.MIN_VALUE) {
			resultSet.updateNull(columnName);
			return;
		}
		try {
			resultSet.updateDouble(columnName, getDoubleFromMillis(time));
			return;
		} catch (SQLException e) {
			super.updateTimestamp(columnName, time);
			return;
		}
	}

	@Override
	public void updateTimestamp(String columnName, Timestamp x)
			throws SQLException {
		if (x == null) {
			resultSet.updateNull(columnName);
			return;
		}
		try {
			resultSet.updateDouble(columnName, getDoubleFromMillis(x.getTime()));
			return;
		} catch (SQLException e) {
			super.updateTimestamp(columnName, x);
			return;
		}
	}

	@Override
	public byte[] getBlobAsBytes(int columnIndex) throws SQLException {
		try {
			return super.getBlobAsBytes(columnIndex);
		} catch (ComException e) {
			// Unlike cancelInsertRow, only the COM message is kept, not the exception as cause.
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		try {
			// getDouble returns 0 for SQL NULL, so wasNull must be checked right after it, before
			// any other column is read.
			final double d = resultSet.getDouble(columnIndex);
			if (resultSet.wasNull()) {
				return null;
			}
			return new Timestamp(getMillisFromDouble(d));
		} catch (SQLException e) {
			// fall back to the default conversion
			return super.getTimestamp(columnIndex);
		}
	}

	@Override
	public Timestamp getTimestamp(String columnName) throws SQLException {
		try {
			final double d = resultSet.getDouble(columnName);
			if (resultSet.wasNull()) {
				return null;
			}
			return new Timestamp(getMillisFromDouble(d));
		} catch (SQLException e) {
			// fall back to the default conversion
			return super.getTimestamp(columnName);
		}
	}

	@Override
	public long getTimeStampAsMillis(int columnIndex, long defaultTime)
			throws SQLException {
		try {
			final double d = resultSet.getDouble(columnIndex);
			// Checking d == 0 first skips the wasNull call for any non-zero value, since only 0
			// can come from a NULL column.
			if (d == 0 && resultSet.wasNull()) {
				return defaultTime;
			}
			return getMillisFromDouble(d);
		} catch (SQLException e) {
			// fall back to the default conversion
			return super.getTimeStampAsMillis(columnIndex, defaultTime);
		}
	}

	@Override
	public long getTimeStampAsMillis(String columnName, long defaultTime)
			throws SQLException {
		try {
			final double d = resultSet.getDouble(columnName);
			if (d == 0 && resultSet.wasNull()) {
				return defaultTime;
			}
			return getMillisFromDouble(d);
		} catch (SQLException e) {
			// fall back to the default conversion
			return super.getTimeStampAsMillis(columnName, defaultTime);
		}
	}

	/**
	 * Inverse of getDoubleFromMillis: with offset 3600000, a stored value meaning 01:00 local time
	 * comes back as the milliseconds of 00:00 UTC.
	 */
	public long getMillisFromDouble(final double d) {
		// Subtract the raw time zone offset, the stored value is in local time.
		return DateUtils.toTimeFromMicrsoftComDate(d) - timeZoneRawOffset;
	}

	public double getDoubleFromMillis(final long millis) {
		// Add the raw time zone offset, the stored value is in local time.
		return DateUtils.toMicrosoftComDateTime(millis + timeZoneRawOffset);
	}

	/**
	 * Cancels the pending change on the ADO recordset behind the native result set. A COM failure
	 * is rethrown as SQLException with the COM exception attached as cause.
	 */
	void cancelInsertRow() throws SQLException {
		try {
			JdbcAdoPackageScopeAccessor.getRecordSet(getNativeResultSet()).cancel();
		} catch (ComException e) {
			SQLException ex = new SQLException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}
	
	@Override
	public boolean next() throws SQLException {
		Thread.yield(); // give other threads a chance to run
		boolean res = super.next();
		Thread.yield();
		return res;
	}

	@Override
	public void insertRow() throws SQLException {
		super.insertRow();
		Thread.yield();
		
	}
	@Override
	public void updateRow() throws SQLException {
		super.updateRow();
		Thread.yield();
	}

	@Override
	public void close() throws SQLException {
		try {
			super.close();
		} catch (RuntimeException e) {
			// Only runtime exceptions whose message mentions "ComPtr is 0" are swallowed. A null
			// or any other message is rethrown as SQLException with the original as cause.
			if (e.getMessage() == null || !e.getMessage().contains("ComPtr is 0"))
				{
				SQLException ex = new SQLException(e.getMessage());
				ex.initCause(e);
				throw ex;
			}
		}
		Thread.yield();
	}
}

/*
 * Adapts the generic result set to the Access ADO driver. Timestamps are read and written as
 * Microsoft COM date doubles shifted by the time zone's raw offset, with the inherited conversion
 * as fallback when the driver rejects doubles. Character data is written as UTF-16LE bytes,
 * character and binary streams are fully buffered in memory, and NULL numbers read as NaN. next,
 * insertRow, updateRow and close yield the thread around driver calls. An error containing "ComPtr
 * is 0" is treated as a lost native handle rather than a dead connection.
 */
package nl.ixvodex.fews.system.data.jdbc.msaccess;

import com.inzoom.adojni.ComException;
import com.inzoom.jdbcado.JdbcAdoPackageScopeAccessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.util.Date;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.io.InterruptibleInputStream;
import nl.ixvodex.util.sql.DefaultExtendedResultSet;

public class MsAccessExtendedResultSet extends DefaultExtendedResultSet {

	/**
	 * Encoder for text written through updateCharacterStream; CharsetEncoder keeps state, so each
	 * result set has its own.
	 */
	private final CharsetEncoder charsetEncoder = Charset.forName("UTF-16LE").newEncoder();

	/**
	 * Scratch buffer handed to IOUtils.toString when draining a Reader.
	 */
	private final char[] buffer = new char[1024];
	
	MsAccessExtendedResultSet(MsAccessExtendedStatement statement) {
		super(statement);
	}

	@Override
	protected void setNativeResultSet(ResultSet aNativeResultSet) throws SQLException {
		super.setNativeResultSet(aNativeResultSet);
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		final byte[] bytes;
		try {
			// The whole Reader is read into a String, encoded to UTF-16LE at two bytes per char
			// and stored through updateBytes. On failure the message gets the column index
			// appended, for example "message:3".
			bytes = charsetEncoder.encode(CharBuffer.wrap(IOUtils.toString(x,buffer))).array();
		} catch (Exception e) {
			throw new SQLException(ExceptionUtils.getMessage(e) + ':' + columnIndex, e);
		}
		updateBytes(columnIndex, bytes);
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream value) throws SQLException {
		// A null stream writes SQL NULL; otherwise the whole stream is read into memory before the
		// update.
		if (value == null) {
			nativeResultSet.updateNull(columnIndex);
		} else {
			try {
				nativeResultSet.updateBytes(columnIndex, IOUtils.readBytes(value));
			} catch (IOException e) {
				throw new SQLException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Writes the time as a Microsoft COM date value, falling back to the default implementation
	 * when the native result set rejects a double.
	 */
	@Override
	public void updateTimestamp(int columnIndex, long time) throws SQLException {
		// Long.MIN_VALUE is the null sentinel and skips the range check; any other time outside
		// the data source's supported period fails before anything is written.
		if (time != Long.MIN_VALUE && !getConnection().getDataSource().getSupportedTimeStampPeriod().contains(time))
				throw new SQLException(new Date(time) + " not supported");
		if (time == Long.MIN_VALUE) {
			nativeResultSet.updateNull(columnIndex);
			return;
		}
		try {
			// If the driver rejects a double for this column, the inherited timestamp conversion
			// is tried instead.
			nativeResultSet.updateDouble(columnIndex, getDoubleFromMillis(time));
		} catch (SQLException e) {
			super.updateTimestamp(columnIndex, time);
		}
	}

	/**
	 * Writes the time as a Microsoft COM date value, falling back to the default implementation
	 * when the native result set rejects a double.
	 */
	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		if (x == null) {
			nativeResultSet.updateNull(columnIndex);
			return;
		}
		try {
			nativeResultSet.updateDouble(columnIndex, getDoubleFromMillis(x.getTime()));
		} catch (SQLException e) {
			super.updateTimestamp(columnIndex, x);
		}
	}
	
	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		// A null string becomes an explicit updateNull rather than reaching the inherited
		// updateString.
		if (x == null) super.updateNull(columnIndex);
		else super.updateString(columnIndex, x);
	}

	/**
	 * Reads the time as a Microsoft COM date value, falling back to the default implementation
	 * when the native result set cannot return a double.
	 */
	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		try {
			// Marks the wasNull state valid and counts 8 bytes, the size of the fetched double.
			// wasNull is checked after getDouble because JDBC reports it only for the last column
			// read.
			wasNullValid = true;
			final double d = nativeResultSet.getDouble(columnIndex);
			logBytes(8);
			if (nativeResultSet.wasNull()) return null;
			return new Timestamp(getMillisFromDouble(d));
		} catch (SQLException e) {
			return super.getTimestamp(columnIndex);
		}
	}

	/**
	 * Reads the time as a Microsoft COM date value, falling back to the default implementation
	 * when the native result set cannot return a double.
	 */
	@Override
	public long getTimeStampAsMillis(int columnIndex, long defaultTime) throws SQLException {
		try {
			wasNullValid = true;
			final double d = nativeResultSet.getDouble(columnIndex);
			logBytes(8);
			// JDBC getDouble returns 0 for NULL, so wasNull is consulted only when d is 0; a NULL
			// column yields defaultTime.
			if (d == 0 && nativeResultSet.wasNull()) return defaultTime;
			return getMillisFromDouble(d);
		} catch (SQLException e) {
			wasNullValid = true;
			return super.getTimeStampAsMillis(columnIndex, defaultTime);
		}
	}

	/** Converts a Microsoft COM date to millis, corrected for the raw time zone offset. */
	private long getMillisFromDouble(double d) {
		// Inverse of getDoubleFromMillis. With a raw offset of 3600000 ms (UTC+1), time t is
		// written as the COM date of t + 3600000 and read back minus 3600000, giving t again.
		return DateUtils.toTimeFromMicrosoftComDate(d)- timeZoneRawOffset;
	}

	private double getDoubleFromMillis(long millis) {
		return DateUtils.toMicrosoftComDateTime(millis + timeZoneRawOffset);
	}

	/**
	 * Cancels pending changes on the underlying ADO recordset, reached through a package-scope
	 * accessor of the driver; COM errors become SQLException.
	 */
	void cancelInsertRow() throws SQLException {
		try {
			JdbcAdoPackageScopeAccessor.getRecordSet(getNativeResultSet()).cancel();
		} catch (ComException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	@Override
	public boolean next() throws SQLException {
		try {
			// Yields before and after each row fetch so other threads can run between driver
			// calls.
			Thread.yield();
			final boolean res = super.next();
			Thread.yield();
			return res;
		} catch (Exception e) {
			// A message containing ": ComPtr is 0" becomes SQLRecoverableException, so callers can
			// tell a lost native handle apart; other SQLExceptions pass through and anything else
			// is wrapped.
			if (e.getMessage() != null && e.getMessage().contains(": ComPtr is 0"))
				throw new SQLRecoverableException("ComPtr is 0", e);
			if (e instanceof SQLException) throw (SQLException) e;
			throw new SQLException(e.getMessage(), e);
		}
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
	public void close() {
		try {
			super.close();
		} catch (RuntimeException e) {
			// Close failures are swallowed. A RuntimeException without "ComPtr is 0" in its
			// message also marks the connection dead, while that message leaves the connection
			// alive.
			if (e.getMessage() == null || !e.getMessage().contains("ComPtr is 0"))
				this.getConnection().markDead();
		}
		Thread.yield();
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		logBytes(8);
		final Object res = super.getObject(columnIndex);
		// The value is read through getObject. A NULL column reads as NaN instead of the JDBC
		// default 0, so callers can tell missing from zero; non-numeric values are rejected.
		if (res == null) return Double.NaN;
		if (!(res instanceof Number)) throw new SQLException("Not a number column " + columnIndex);
		return ((Number)res).doubleValue();
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		// Same NULL and type handling as getDouble, counting 4 bytes.
		logBytes(4);
		final Object res = super.getObject(columnIndex);
		if (res == null) return Float.NaN;
		if (!(res instanceof Number)) throw new SQLException("Not a number column " + columnIndex);
		return ((Number)res).floatValue();
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		// Reads the whole value as a String; a NULL column gives a null Reader.
		String res = getString(columnIndex);
		if (res == null) return null;
		return new StringReader(res);
	}
	
	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		// The whole value is loaded and counted once before wrapping, and the wrapper receives the
		// connection's last interrupt-check time.
		final byte[] bytes = getBytes(columnIndex);
		if (bytes == null) return null;
		logBytes(bytes.length);
		return new InterruptibleInputStream(
			new ByteArrayInputStream(bytes), connection.getLastCheckInterruptedNanoTime());
	}

}

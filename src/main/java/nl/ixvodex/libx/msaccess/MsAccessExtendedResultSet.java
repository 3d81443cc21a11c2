/*
 * Result set for MS Access over the ADO JDBC bridge that reads and writes timestamps as COM date
 * doubles shifted by the time zone's raw offset. When the double access fails, it falls back to
 * the superclass. Clob strings are written as UTF-16LE bytes, SQL nulls in getDouble and getFloat
 * come back as NaN, and COM exceptions become SQLExceptions. The thread yields around row
 * navigation, row writes and close.
 */
package nl.ixvodex.libx.msaccess;

import com.inzoom.adojni.ComException;
import com.inzoom.jdbcado.JdbcAdoPackageScopeAccessor;

import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.sql.DefaultExtendedResultSet;

public class MsAccessExtendedResultSet extends DefaultExtendedResultSet {
	/**
	 * One encoder per result set, since a CharsetEncoder keeps state and must not be shared
	 * between threads.
	 */
	private final CharsetEncoder charsetEncoder = Charset.forName("UTF-16LE").newEncoder();

	MsAccessExtendedResultSet(MsAccessExtendedStatement statement) throws SQLException {
		super(statement);
	}

	protected void setNativeResultSet(ResultSet nativeResultSet) {
		super.setNativeResultSet(nativeResultSet);
	}

	public String getClobAsString(int columnIndex) throws SQLException {
		wasNullValid = true;
		return nativeResultSet.getString(columnIndex);
	}

	/**
	 * A null value writes SQL NULL; otherwise each char becomes two bytes, low byte first, so "A"
	 * gives 0x41 0x00, and the bytes are written through updateBytes.
	 */
	public void updateClobWithString(int columnIndex, String value) throws SQLException {
		if (value == null) {
			nativeResultSet.updateNull(columnIndex);
			return;
		}
		// stored as UTF-16LE bytes
		byte[] bytes;
		try {
			bytes = charsetEncoder.encode(CharBuffer.wrap(value)).array();
		} catch (CharacterCodingException e) {
			throw new SQLException(ExceptionUtils.getMessage(e) + ':' + columnIndex + ':' + value, e);
		}
		updateBytes(columnIndex, bytes);
	}

	public void updateBlobWithBytes(int columnIndex, byte[] value) throws SQLException {
		if (value == null)
			nativeResultSet.updateNull(columnIndex);
		else
			nativeResultSet.updateBytes(columnIndex, value);
	}

	/**
	 * Long.MIN_VALUE stands for no time and writes NULL; otherwise the millis plus the raw offset
	 * become a COM date double, and the superclass method is used if the driver rejects the
	 * double.
	 */
	public void updateTimestamp(int columnIndex, long time) throws SQLException {
		if (time == Long.MIN_VALUE)
			nativeResultSet.updateNull(columnIndex);
		else {
			try {
				nativeResultSet.updateDouble(columnIndex, getDoubleFromMillis(time));
			} catch (SQLException x) {
				super.updateTimestamp(columnIndex, time);
			}
		}
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		if (x == null)
			nativeResultSet.updateNull(columnIndex);
		else {
			try {
				nativeResultSet.updateDouble(columnIndex, getDoubleFromMillis(x.getTime()));
			} catch (SQLException e) {
				super.updateTimestamp(columnIndex, x);
			}
		}
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		if (x == null)
			super.updateNull(columnIndex);
		else
			super.updateString(columnIndex, x);
	}

	public byte[] getBlobAsBytes(int columnIndex) throws SQLException {
		try {
			return super.getBlobAsBytes(columnIndex);
		} catch (ComException x) {
			throw new SQLException(x);
		}
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		try {
			wasNullValid = true;
			// The native value is read as a COM date double; a NULL column gives null, and a
			// driver error falls back to the superclass.
			double d = nativeResultSet.getDouble(columnIndex);
			if (nativeResultSet.wasNull())
				return null;
			return new Timestamp(getMillisFromDouble(d));
		} catch (SQLException x) {
			return super.getTimestamp(columnIndex);
		}
	}

	@Override
	public long getTimeStampAsMillis(int columnIndex, long defaultTime) throws SQLException {
		try {
			wasNullValid = true;
			double d = nativeResultSet.getDouble(columnIndex);
			// Only a zero double can stand for NULL, so wasNull is checked just then, and a NULL
			// yields defaultTime.
			if (d == 0.0 && nativeResultSet.wasNull())
				return defaultTime;
			return getMillisFromDouble(d);
		} catch (SQLException x) {
			wasNullValid = true;
			return super.getTimeStampAsMillis(columnIndex, defaultTime);
		}
	}

	/**
	 * Reading subtracts timeZoneRawOffset and getDoubleFromMillis adds it; only the raw offset is
	 * used, so daylight saving is not applied.
	 */
	private long getMillisFromDouble(double d) {
		return DateUtils.toTimeFromMicrosoftComDate(d) - timeZoneRawOffset;
	}

	private double getDoubleFromMillis(long millis) {
		return DateUtils.toMicrosoftComDateTime(millis + timeZoneRawOffset);
	}

	/**
	 * Reaches the underlying ADO recordset through the package-scope accessor to cancel a pending
	 * insert; COM errors become SQLExceptions.
	 */
	void cancelInsertRow() throws SQLException {
		try {
			JdbcAdoPackageScopeAccessor.getRecordSet(getNativeResultSet()).cancel();
		} catch (ComException x) {
			throw new SQLException(x.getMessage(), x);
		}
	}

	@Override
	public boolean next() throws SQLException {
		// Yields before and after each fetch to give other threads a turn around the native call.
		Thread.yield();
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
			// Only a RuntimeException whose message contains "ComPtr is 0" is ignored; all others,
			// including ones with a null message, are rethrown as SQLException.
			super.close();
		} catch (RuntimeException x) {
			// an already released COM pointer is ignored
			if (x.getMessage() == null || !x.getMessage().contains("ComPtr is 0"))
				throw new SQLException(x.getMessage(), x);
		}
		Thread.yield();
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		// Reads through getObject so that a NULL gives NaN instead of the 0 a plain getDouble
		// gives, and a non-numeric value is rejected.
		Object res = super.getObject(columnIndex);
		if (res == null)
			return Double.NaN;
		if (!(res instanceof Number))
			throw new SQLException("Not a number column " + columnIndex);
		return ((Number) res).doubleValue();
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		Object res = super.getObject(columnIndex);
		if (res == null)
			return Float.NaN;
		if (!(res instanceof Number))
			throw new SQLException("Not a number column " + columnIndex);
		return ((Number) res).floatValue();
	}

}

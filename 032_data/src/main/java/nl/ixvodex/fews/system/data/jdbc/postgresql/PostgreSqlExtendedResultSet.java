/*
 * Reads timestamps and doubles from PostgreSQL result sets, choosing a path for each column's wire
 * format. The driver's private fields array is read by reflection to learn that format. Text
 * columns are parsed straight from the raw bytes, timestamps with the connection's date format and
 * doubles with TextUtils.parseDouble. Binary columns, and every column when reflection fails, go
 * through the native getters.
 */
package nl.ixvodex.fews.system.data.jdbc.postgresql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.DefaultExtendedResultSet;

import org.postgresql.core.Field;
import org.postgresql.jdbc2.AbstractJdbc2ResultSet;

public class PostgreSqlExtendedResultSet extends DefaultExtendedResultSet {
	private final PostgreSqlExtendedConnection connection;
	private Field[] fields = null;

	public PostgreSqlExtendedResultSet(final PostgreSqlExtendedStatement statement) {
		super(statement);
		connection = statement.getConnection();
	}

	protected void setNativeResultSet(final ResultSet nativeResultSet) throws SQLException {
		super.setNativeResultSet(nativeResultSet);
		try {
			// Any reflection failure, such as a driver whose result set lacks this field, leaves
			// fields null and sends every read down the native path.
			final java.lang.reflect.Field field = AbstractJdbc2ResultSet.class.getDeclaredField("fields");
			field.setAccessible(true);
			fields = (Field[]) field.get(nativeResultSet);
		} catch (final Exception e) {
			fields = null;
		}
	}

	public Timestamp getTimestamp(final int columnIndex) throws SQLException {
		// Long.MIN_VALUE is the NULL marker here and maps to a null Timestamp.
		final long res = getTimeStampAsMillis(columnIndex, Long.MIN_VALUE);
		return (res == Long.MIN_VALUE) ? null : new Timestamp(res);
	}

	public long getTimeStampAsMillis(final int columnIndex, final long defaultValue) throws SQLException {
		// columnIndex is 1-based, hence columnIndex - 1. Format 1 is binary; columns beyond the
		// array fall back to the native getter.
		final boolean textFormat = (fields != null) && (columnIndex <= fields.length) &&
				(fields[columnIndex - 1].getFormat() != 1);
		if (!textFormat) {
			final Timestamp res = nativeResultSet.getTimestamp(columnIndex, calendar);
			// A binary timestamp is counted as 8 bytes.
			logBytes(8);
			return (res == null) ? defaultValue : res.getTime();
		}
		final byte[] text = getBytes(columnIndex);
		if (text == null) return defaultValue;
		logBytes(text.length);
		try {
		    return connection.getDateFormat().parseToMillis(text, 0, text.length);
		} catch (final ParseException e) {
			throw new SQLException("Can not parse " + new String(text));
		}
	}

	/**
	 * NULL columns give NaN, which stays NaN as a float.
	 */
	public float getFloat(final int columnIndex) throws SQLException {
		return (float) getDouble(columnIndex);
	}

	public float getFloat(final int columnIndex, final float defaultValue) throws SQLException {
		return (float) getDouble(columnIndex, defaultValue);
	}

	public double getDouble(final int columnIndex) throws SQLException {
		return getDouble(columnIndex, Double.NaN);
	}

	public double getDouble(final int columnIndex, final double defaultValue) throws SQLException {
		final boolean textFormat = (fields != null) && (columnIndex <= fields.length) &&
				(fields[columnIndex - 1].getFormat() != 1);
		if (!textFormat) {
			final double res = nativeResultSet.getDouble(columnIndex);
			logBytes(8);
			// JDBC returns 0.0 for NULL, so wasNull decides between the value and defaultValue.
			return nativeResultSet.wasNull() ? defaultValue : res;
		}
		final byte[] text = getBytes(columnIndex);
		if (text == null) return defaultValue;
		try {
			logBytes(text.length);
			// The text always uses '.' as the decimal separator, whatever the default locale.
			return TextUtils.parseDouble(text, 0, text.length, '.');
		} catch (final NumberFormatException e) {
			throw new SQLException("Can not parse " + new String(text));
		}
	}
}

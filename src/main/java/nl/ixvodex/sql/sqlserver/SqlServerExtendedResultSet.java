/*
 * Reads SQL Server result columns through the jTDS result set, taking timestamps from the driver's
 * raw column value rather than its own conversion. getTimestamp always goes through
 * getTimeStampAsMillis, and getObject does so for TIMESTAMP columns, so they share its null
 * handling and string parsing. next() turns "Rerun the transaction" failures into
 * SQLRecoverableException. getBinaryStream wraps either a Blob or the column's stream in a
 * BlobInputStream that logs the bytes read.
 */
package nl.ixvodex.sql.sqlserver;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;

import net.sourceforge.jtds.jdbc.DateTime;
import net.sourceforge.jtds.jdbc.JtdsResultSet;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedResultSet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.function.Consumer;

public class SqlServerExtendedResultSet extends DefaultExtendedResultSet {
	/**
	 * JtdsResultSet.getColumn is not public, so it is looked up once and made accessible; if it is
	 * missing, class initialisation fails with a RuntimeException.
	 */
	private final static Method GET_COLUMN_METHOD;

	static {
		try {
			GET_COLUMN_METHOD = JtdsResultSet.class.getDeclaredMethod("getColumn", int.class);
			GET_COLUMN_METHOD.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	public SqlServerExtendedResultSet(SqlServerExtendedStatement statement, ResultSet resultSet, Recycled recycled) {
		super(statement, resultSet, recycled);
	}

	@Override
	public long getTimeStampAsMillis(int columnIndex, long nullOrInvalidValue) throws SQLException {
		markColumnUsed(columnIndex);

		Object value;
		try {
			// Fetches the value the driver holds for the column before any conversion, so both
			// DateTime objects and strings arrive unchanged.
			value = GET_COLUMN_METHOD.invoke(getNativeResultSet(), columnIndex);
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}

		// Counts 8 bytes for the read, whatever the stored type.
		logBytes(8);
		// SQL NULL yields the caller's fallback, for example Long.MIN_VALUE when called from
		// getTimestamp.
		if (value == null) {
			wasNullValid = true;
			return nullOrInvalidValue;
		}
		wasNullValid = true;

		// SqlServer does not support TIMESTAMP type. VC- fields are typically used to store times
		// Millis may have higher decimal resolution
		if (value instanceof String) {
			try {
				// Strings have to match the pattern yyyy-MM-dd HH:mm:ss.SSS in the connection's
				// date format; any other text is rejected as not a timestamp column.
				return connection.getDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parseToMillis((String) value);
			} catch (ParseException e) {
				throw new SQLException("Not a time stamp column " + columnIndex + ' ' + value);
			}
		}

		// Convert the raw jTDS DateTime ourselves instead of using the driver's timestamp conversion
		if (!(value instanceof DateTime)) throw new SQLException("Not a time stamp column " + columnIndex);
		// Any value that is neither a String nor a DateTime was rejected above.
		return SqlServerDateTimeUtils.getTime((DateTime) value);
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		// TIMESTAMP columns return the Timestamp built by getTimestamp instead of the driver's
		// object.
		if (getMetaData().getColumnType(columnIndex) == Types.TIMESTAMP) return getTimestamp(columnIndex);
		else return super.getObject(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		long time = getTimeStampAsMillis(columnIndex, Long.MIN_VALUE);
		// Long.MIN_VALUE is the null marker passed above and maps back to a null Timestamp.
		return time == Long.MIN_VALUE ? null : new Timestamp(time);
	}

	@Override
	public boolean next() throws SQLException {
		try {
			return super.next();
		} catch (SQLException e) {
			if (e.getMessage() == null) throw e;
			// Only this message becomes recoverable; every other failure, including one with a
			// null message, is rethrown unchanged.
			if (e.getMessage().contains("Rerun the transaction")) throw new SQLRecoverableException(e);
			throw e;
		}
	}

	@Override
	public BlobInputStream getBinaryStream(int columnIndex, nl.ixvodex.util.function.Runnable<SQLException> endOfBlobRunnable) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			// A BLOB stream is bounded by blob.length() and forwards IO errors to
			// rethrowIOException; other types have no known length, so Long.MAX_VALUE is passed
			// and no error handler is attached.
			if (getMetaData().getColumnType(columnIndex) == Types.BLOB) {
				Blob blob = getBlob(columnIndex);
				if (blob == null) return null;
				InputStream in = blob.getBinaryStream(); // Does not call getXYZ so no need to mark column used
				return new BlobInputStream(in, blob.length(), this::logBytesAndTouchStopRunningTime, () -> ExceptionUtils.run(endOfBlobRunnable), t -> rethrowIOException(t));
			} else {
				InputStream in = nativeResultSet.getBinaryStream(columnIndex); // Does not call getXYZ so no need to mark column used
				if (in == null) return null;
				return new BlobInputStream(in, Long.MAX_VALUE, this::logBytesAndTouchStopRunningTime, () -> ExceptionUtils.run(endOfBlobRunnable), Consumer.none());
			}
		} catch (Exception e) {
			// Every failure in either branch, checked or not, goes through rethrow.
			throw rethrow(e);
		}
	}
}

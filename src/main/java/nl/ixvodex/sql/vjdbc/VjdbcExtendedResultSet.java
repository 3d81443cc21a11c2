/*
 * Result set for VJDBC that overrides timestamp, binary and character column access. Each accessor
 * marks the column used and sets wasNullValid. BLOB and CLOB columns are read through Blob and
 * Clob objects, other column types through the native stream or reader, and every returned stream
 * or reader logs bytes read through logBytesAndTouchStopRunningTime.
 */
package nl.ixvodex.sql.vjdbc;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ClobReader;
import nl.ixvodex.sql.DefaultExtendedResultSet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.function.Consumer;

public class VjdbcExtendedResultSet extends DefaultExtendedResultSet {

	VjdbcExtendedResultSet(final VjdbcExtendedStatement parentStatement, final ResultSet nativeResultSet, Recycled recycled) {
		super(parentStatement, nativeResultSet, recycled);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		markColumnUsed(columnIndex);
		// A timestamp is counted as a fixed 8 bytes, whether or not the value is null.
		logBytes(8);
		wasNullValid = true;
		return nativeResultSet.getTimestamp(columnIndex);
	}

	@Override
	public BlobInputStream getBinaryStream(final int columnIndex, final nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);
		try {
			// For BLOB columns the exact length is known from the Blob; other types get
			// Long.MAX_VALUE because their length is unknown.
			if (getMetaData().getColumnType(columnIndex) == Types.BLOB) {
				final Blob blob = getBlob(columnIndex);
				if (blob == null) return null;

				final long length = blob.length();
				return new BlobInputStream(
					blob.getBinaryStream(),
					length,
					this::logBytesAndTouchStopRunningTime,
					() -> connection.onClose(onClose::run),
					connection::inputStreamExceptionConsumer);
			} else {
				final InputStream inputStream = nativeResultSet.getBinaryStream(columnIndex);
				if (inputStream == null) return null;
				return new BlobInputStream(
					inputStream,
					Long.MAX_VALUE,
					this::logBytesAndTouchStopRunningTime,
					() -> connection.onClose(onClose::run),
					Consumer.NONE);
			}

		} catch (Exception e) {
			// Any failure, including from metadata lookup, goes through rethrow.
			throw rethrow(e);
		}
	}

	@Override
	public ClobReader getCharacterStream(final int columnIndex, final nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException {
		wasNullValid = true;
		markColumnUsed(columnIndex);

		try {
			if (getMetaData().getColumnType(columnIndex) == Types.CLOB) {
				final Clob clob = getClob(columnIndex);
				if (clob == null) return null;

				// For CLOB columns onClose is run through ExceptionUtils.run, while other columns
				// pass onClose to ClobReader directly.
				return new ClobReader(
					clob.getCharacterStream(),
					this::logBytesAndTouchStopRunningTime,
					() -> ExceptionUtils.run(onClose));
			} else {
				final Reader reader = nativeResultSet.getCharacterStream(columnIndex);
				if (reader == null) return null;

				return new ClobReader(reader, this::logBytesAndTouchStopRunningTime, onClose);
			}

		} catch (Exception e) {
			throw rethrow(e);
		}
	}
}

/*
 * Adds Oracle driver handling to the default extended result set. Streamed LOB updates go through
 * temporary CLOB and BLOB objects. LOB reads go through counting streams that report volume to
 * logBytes. Oracle TIMESTAMP values are turned into epoch millis from their raw bytes. Each
 * temporary LOB from an update stays in resources until close frees it, so it is released only if
 * close is called after the update.
 */
package nl.ixvodex.fews.system.data.jdbc.oracle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.sql.DefaultExtendedResultSet;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPTZ;

public final class OracleExtendedResultSet extends DefaultExtendedResultSet {
	/**
	 * Temporary CLOBs and BLOBs passed to the native result set; they must outlive the update call
	 * and are freed only in close.
	 */
	private final ArrayList resources = new ArrayList();
	/**
	 * Copy buffer reused by every updateCharacterStream call; the BLOB path allocates its own byte
	 * array per call.
	 */
	private final char[] buffer = new char[1024];

	public OracleExtendedResultSet(OracleExtendedStatement statement) {
		super(statement);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		// The shared calendar is passed to TIMESTAMPTZ, so its zone goes with the stored value.
		final TIMESTAMPTZ ts = new TIMESTAMPTZ(getConnection().getNativeConnection(), x, calendar);
		((OracleResultSet)getNativeResultSet()).updateOracleObject(columnIndex, ts);
	}

	public void updateCharacterStream(final int columnIndex, final Reader x) throws SQLException {
		// The reader is copied fully into a temporary CLOB before the row is touched; on an IO
		// failure the CLOB is freed and the error is rethrown as SQLException, so nothing is left
		// registered.
		final CLOB clob = CLOB.createTemporary(getConnection().getNativeConnection(), true, 1);
		try
		{ try (Writer writer = clob.getCharacterOutputStream(0L)) { IOUtils.copy(x, writer, buffer); } }
		catch (IOException e) {
			try { clob.freeTemporary(); } catch (SQLException ignore) { }
			throw new SQLException(e.getMessage(), e);
		}
		getNativeResultSet().updateClob(columnIndex, clob);
		// Registered only after a successful update, so close frees exactly the LOBs the row
		// received.
		resources.add(clob);
	}

	@Override public void updateClob(final int columnIndex, final Clob x) throws SQLException {
		// Only stream-based LOB updates are handled here; ready-made Clob and Blob values are
		// rejected.
		throw new UnsupportedOperationException();
	}

	@Override public void updateBlob(final int columnIndex, final Blob x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override public void updateBinaryStream(final int columnIndex, final InputStream x) throws SQLException {
		super.updateBinaryStream(columnIndex, x);
		final BLOB aBlob = writeBlob(x);
		((OracleResultSet) getNativeResultSet()).updateBLOB(columnIndex, aBlob);
		resources.add(aBlob);
	}

	private BLOB writeBlob(final InputStream inputStream) throws SQLException {
		// Same copy-then-free-on-failure pattern as the CLOB path, so a failed write leaves no
		// temporary behind.
		final BLOB aBlob = BLOB.createTemporary(getConnection().getNativeConnection(), true, 1);
		try
		{ try (OutputStream aStream = aBlob.getBinaryOutputStream(0L)) { IOUtils.copy(inputStream, aStream, new byte[1024]); } }
		catch (IOException e) {
			try { aBlob.freeTemporary(); } catch (SQLException ignore) { }
			throw new SQLException("Couldn't write to BLOB: "+ ExceptionUtils.getMessage(e), e);
		}
		return aBlob;
	}

	@Override
	public void close() {
		for (Object resource : resources) {
			if (resource instanceof CLOB) {
				try { ((CLOB)resource).freeTemporary(); } catch (SQLException ignore) { }
			} else if (resource instanceof BLOB) {
				try { ((BLOB)resource).freeTemporary(); } catch (SQLException ignore) { }
			} else {
				// Only CLOBs and BLOBs are ever added, so this branch fires only with assertions
				// enabled and a foreign object present.
				assert false : "Unknown type of resource!! " + resource.getClass();
			}
		}
		// Cleared before super.close, so a second close does not free the same temporaries again.
		resources.clear();
		super.close();
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		wasNullValid = true;
		Clob clob = getNativeResultSet().getClob(columnIndex);
		if (clob == null) return null;
		// Returns null for SQL NULL; otherwise each running length read is passed to logBytes,
		// narrowed to int.
		return new CountingReader(clob.getCharacterStream()) {
			@Override protected long update(long length, boolean own) {
				logBytes((int) length);
				return length;
			}
			@Override protected String getDescription() { return "Oracle CLOB"; }
		};
	}

	@Override
	public boolean next() throws SQLException {
		try {
			return super.next();
		} catch (SQLException e) {
			String message = e.getMessage();
			// Dutch driver message for an invalid handle; the connection can be re-established
			if (message != null && message.contains("De ingang is ongeldig")) {
				// Wrapping as SQLRecoverableException lets callers tell a lost handle apart; every
				// other failure is rethrown unchanged.
				throw new SQLRecoverableException(e.getMessage(), e);
			} else {
				throw e;
			}
		}
	}

	@Override
	public InputStream getBinaryStream(final int columnIndex) throws SQLException {
		final Blob blob = super.getBlob(columnIndex);
		if (blob == null) return null;
		return new CountingInputStream(blob.getBinaryStream(), connection.getLastCheckInterruptedNanoTime()) {
			@Override protected long update(final long totalBytesRead, final boolean allReadBytesConsumed) {
				logBytes((int) totalBytesRead);
				return totalBytesRead;
			}

			@Override protected String getDescription() { return "Oracle BLOB"; }
		};
	}

	@Override public long getTimeStampAsMillis(final int columnIndex, long defaultTime) throws SQLException {
		final Object obj = getObject(columnIndex);
		// Null yields the caller's default; a Date or any other non-TIMESTAMP value is converted
		// directly and counted as 8 bytes.
		if (obj == null) return defaultTime;
		else if (obj instanceof Date) {
			logBytes(8);
			return ((Date)obj).getTime();
		}
		else if (!(obj instanceof TIMESTAMP)) {
			logBytes(8);
			Timestamp res = super.getNativeResultSet().getTimestamp(columnIndex);
			if (res == null) return defaultTime;
			return res.getTime();
		}
		final TIMESTAMP timestamp = (TIMESTAMP)obj;
		final byte[] bytes = timestamp.getBytes();
		logBytes(bytes.length);
		// Oracle internal format: century and year in excess-100, hour/minute/second stored plus one
		final Calendar calendar = this.calendar;
		calendar.set(Calendar.YEAR, ((bytes[0] & 0xff) - 100) * 100 + (bytes[1] & 0xff) - 100);
		calendar.set(Calendar.MONTH, (bytes[2] & 0xff) - 1);
		calendar.set(Calendar.DATE, bytes[3] & 0xff);
		calendar.set(Calendar.HOUR_OF_DAY, (bytes[4] & 0xff) - 1);
		calendar.set(Calendar.MINUTE, (bytes[5] & 0xff) - 1);
		calendar.set(Calendar.SECOND, (bytes[6] & 0xff) - 1);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}

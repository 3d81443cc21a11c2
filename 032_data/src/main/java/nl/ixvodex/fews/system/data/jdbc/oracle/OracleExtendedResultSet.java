/*
 * Extends the shared result set with Oracle-specific updates and reads. Timestamp updates go
 * through TIMESTAMPTZ, and character and binary stream updates are copied into temporary CLOB and
 * BLOB objects. Those objects are collected in a list and freed when the result set closes.
 * Streamed reads are wrapped so every chunk read is passed to logBytes. Raw Oracle TIMESTAMP
 * values are converted to milliseconds using the inherited calendar. An invalid-handle message
 * from next() is turned into SQLRecoverableException.
 */
package nl.ixvodex.fews.system.data.jdbc.oracle;

import java.io.BufferedReader;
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
import nl.ixvodex.util.io.InterruptibleInputStream;
import nl.ixvodex.util.sql.DefaultExtendedResultSet;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPTZ;

public final class OracleExtendedResultSet extends DefaultExtendedResultSet {
    /**
     * Holds every temporary CLOB and BLOB created by the update methods; close frees them and then
     * empties the list.
     */
    private final ArrayList resources = new ArrayList();
    /**
     * A single character buffer reused by each updateCharacterStream copy.
     */
    private final char[] buffer = new char[1024];

    public OracleExtendedResultSet(OracleExtendedStatement statement) {
        super(statement);
    }

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		// The value is written as TIMESTAMPTZ built with the inherited calendar, so that
		// calendar's time zone goes with the stored value.
		TIMESTAMPTZ ts = new TIMESTAMPTZ(getConnection().getNativeConnection(), x, calendar);
        ((OracleResultSet)getNativeResultSet()).updateOracleObject(columnIndex, ts);
    }

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        CLOB clob = CLOB.createTemporary(getConnection().getNativeConnection(), true, 1);
        try {
            // The writer is closed before updateClob so all copied characters have been written
            // into the CLOB when it is attached.
            try (Writer writer = clob.getCharacterOutputStream(0L)) {
                IOUtils.copy(x, writer, buffer);
            }
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
        getNativeResultSet().updateClob(columnIndex, clob);
        // Registered only after a successful update; if the copy fails with an IOException, the
        // temporary CLOB is not added to the list.
        resources.add(clob);
    }

    /**
     * Only the stream variants are supported for LOB columns; passing Clob or Blob objects throws.
     */
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw new UnsupportedOperationException();
    }
	
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw new UnsupportedOperationException();
    }
	
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		super.updateBinaryStream(columnIndex, x);
		BLOB aBlob = writeBlob(x);
		((OracleResultSet) getNativeResultSet()).updateBLOB(columnIndex, aBlob);
		resources.add(aBlob);
	}
	
	/**
	 * Creates a temporary BLOB, copies the stream into it in 1024-byte chunks, and closes the
	 * output stream before returning. An IOException becomes an SQLException that carries the
	 * message.
	 */
	private BLOB writeBlob(InputStream inputStream) throws SQLException {
		BLOB aBlob = BLOB.createTemporary(getConnection().getNativeConnection(), true, 1);
		try {
			try (OutputStream aStream = aBlob.getBinaryOutputStream(0L)) {
				IOUtils.copy(inputStream, aStream, new byte[1024]);
			}
		} catch (IOException e) {
			throw new SQLException("Couldn't write to BLOB: " + ExceptionUtils.getMessage(e), e);
		}
		return aBlob;
	}

	/**
	 * Failures while freeing are ignored so every resource still gets its turn. Clearing the list
	 * means a second close does not free the same LOBs twice.
	 */
	@Override public void close() {
        for (Object resource : resources) {
            if (resource instanceof CLOB) {
                try {
                    ((CLOB) resource).freeTemporary();
                } catch (SQLException e) {
                    // ignored
                }
            } else if (resource instanceof BLOB) {
                try {
                    ((BLOB) resource).freeTemporary();
                } catch (SQLException e) {
                    // ignored
                }
            } else {
                assert false: "Unknown type of resource!! " + resource.getClass();
            }
        }
        resources.clear();

        super.close();
    }

    // counts the characters read for logging
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        wasNullValid = true;
        Clob clob = getNativeResultSet().getClob(columnIndex);
        if (clob == null) return null;

        // The wrapper reports character counts, not byte counts, to logBytes.
        return new BufferedReader(clob.getCharacterStream()) {
            @Override public int read(char[] buffer, int offset, int length) throws IOException {
                final int res = super.read(buffer, offset, length);
                // End of stream (-1) and zero-length reads are not logged.
                if (res > 0) logBytes(res);
                return res;
            }
        };
    }

    @Override public boolean next() throws SQLException {
        try {
            return super.next();
        } catch (SQLException e) {
            String message = e.getMessage();
            // Only a driver message containing exactly this text is rethrown as
            // SQLRecoverableException; any other failure passes through unchanged.
            if (message != null && message.contains("De ingang is ongeldig"))
                throw new SQLRecoverableException(e.getMessage(), e);
            else
                throw e;
        }
    }

    @Override public InputStream getBinaryStream(int columnIndex) throws SQLException {
        final Blob blob = super.getBlob(columnIndex);
        if (blob == null)
            return null;
        else
            return new InterruptibleInputStream(blob.getBinaryStream(), connection.getLastCheckInterruptedNanoTime()) {
                 @Override public int read(byte[] b, int off, int len) throws IOException {
                     final int res = super.read(b, off, len);
                     if (res > 0) logBytes(res);
                     return res;
                 }
             };
    }

    /**
     * For a raw TIMESTAMP, fields are taken from its bytes: year = (b0-100)*100 + b1-100, month =
     * b2-1 (zero-based), day = b3, and hour, minute and second = b4..b6 minus 1. For example,
     * 120,124,5,17,11,31,1 gives 2024, May 17, 10:30:00. Fractional seconds are dropped, and the
     * shared calendar's time zone applies.
     */
    @Override public long getTimeStampAsMillis(int columnIndex, long defaultTime) throws SQLException {
        Object obj = getObject(columnIndex);
        if (obj == null)
            return defaultTime;
        else if (obj instanceof Date)
            return ((Date)obj).getTime();
        else if (obj instanceof TIMESTAMP) {
            TIMESTAMP ts = (TIMESTAMP) obj;
            byte[] bytes = ts.getBytes();
            logBytes(bytes.length);
            Calendar calendar = this.calendar;
            calendar.set(Calendar.YEAR, ((bytes[0] & 0xff) - 100) * 100 + (bytes[1] & 0xff) - 100);
            calendar.set(Calendar.MONTH, (bytes[2] & 0xff) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, bytes[3] & 0xff);
            calendar.set(Calendar.HOUR_OF_DAY, (bytes[4] & 0xff) - 1);
            calendar.set(Calendar.MINUTE, (bytes[5] & 0xff) - 1);
            calendar.set(Calendar.SECOND, (bytes[6] & 0xff) - 1);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTimeInMillis();
        } else
            return super.getTimeStampAsMillis(columnIndex);
    }
}

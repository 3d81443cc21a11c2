/*
 * Extends the default result set with Oracle-specific LOB and timestamp handling on top of the
 * native Oracle result set. Each CLOB or BLOB write creates a temporary LOB on the native
 * connection, fills it and stores it in the row. The LOB is also kept in a list so close can free
 * it before the superclass closes. Reads fetch the LOB and copy it fully into a char or byte
 * array. Timestamps are written as TIMESTAMP when no storage zone was given and as TIMESTAMPTZ in
 * that zone otherwise, and several name-based or object-based update methods throw
 * UnsupportedOperationException.
 */
package nl.ixvodex.util.sql;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPTZ;

public class OracleResultSetPlus extends DefaultResultSetPlus {
    /**
     * Native connection taken from the wrapper, needed to create temporary LOBs and TIMESTAMPTZ
     * values.
     */
    private Connection oracleConnection;
    /**
     * Holds the temporary CLOB and BLOB objects written by this result set; close frees each one
     * and clears the list.
     */
    private ArrayList resources;
    /**
     * Null selects plain TIMESTAMP writes; otherwise a calendar in the storage zone used to build
     * TIMESTAMPTZ values.
     */
    private final Calendar calendarUsedForStorage;
    
    public OracleResultSetPlus(final ExtendedConnection connection, final ResultSet resultSet,
            final Statement statement, final Charset charset) {
        super(resultSet, statement, connection, true, true, charset);
        calendarUsedForStorage = null;
        oracleConnection = connection.getNativeConnection();
        resources = new ArrayList();
    }

    public OracleResultSetPlus(final ExtendedConnection connection, final ResultSet resultSet, final Statement statement, final Charset charset, final TimeZone timeZoneUsedForStorage) {
        super(resultSet, statement, connection, true, true, charset, timeZoneUsedForStorage);
        oracleConnection = connection.getNativeConnection();
        resources = new ArrayList();
        // Created once and shared by every timestamp write on this result set.
        calendarUsedForStorage = new GregorianCalendar(timeZoneUsedForStorage);       
    }


    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        // The constructor used fixes the branch: with no zone the value becomes a TIMESTAMP, with
        // a zone a TIMESTAMPTZ built from the native connection and the storage calendar.
        if (calendarUsedForStorage == null){
        TIMESTAMP ts = new TIMESTAMP(x);
        ((OracleResultSet) this.getNativeResultSet()).updateOracleObject(
                columnIndex, ts);            
        }
        else{
            TIMESTAMPTZ ts = new TIMESTAMPTZ(oracleConnection, x, calendarUsedForStorage);
            ((OracleResultSet) this.getNativeResultSet()).updateOracleObject(
                    columnIndex, ts);                
        }
    }

    @Override
    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        if (calendarUsedForStorage == null){
            TIMESTAMP ts = new TIMESTAMP(x);
            ((OracleResultSet) this.getNativeResultSet()).updateOracleObject(
                    columnName, ts);            
            }
            else{
                TIMESTAMPTZ ts = new TIMESTAMPTZ(oracleConnection, x, calendarUsedForStorage);
                ((OracleResultSet) this.getNativeResultSet()).updateOracleObject(
                        columnName, ts);                
            }
    }

    @Override
    public void updateTimestamp(int columnIndex, long time) throws SQLException {
        // The milliseconds are wrapped in a Timestamp so both overloads share the zone handling
        // above.
        updateTimestamp(columnIndex, new java.sql.Timestamp(time));
    }
    
    @Override
    public void updateTimestamp(String columnName, long time) throws SQLException {
        updateTimestamp(columnName, new java.sql.Timestamp(time));
    }

    
    @Override
	public void updateClobWithString(int columnIndex, String value) throws SQLException {
		// Only the column-index form is supported. The CLOB is created on the native connection,
		// filled through a writer from position 0, then stored in the row.
		CLOB clob = CLOB.createTemporary(oracleConnection, true, 1);
        try {
            Writer writer = clob.getCharacterOutputStream(0L);
            try {
            	writer.write(value);
            }
            finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new SQLException("Couldn't write '" + value + "' to BLOB");
        }
        getNativeResultSet().updateClob(columnIndex, clob);
        // Kept until close so the temporary CLOB outlives the row update that refers to it.
        resources.add(clob);
	}

	@Override
	public void updateClob(String columnName, Clob x) throws SQLException {
		// Object-based LOB updates are not supported; callers use updateClobWithString or
		// updateBlobWithBytes by column index.
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateClobWithString(String columnName, String value) throws SQLException {
		// Name-based CLOB writes are not supported here.
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateBlob(String columnName, Blob x) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateBlobWithBytes(int columnIndex, byte[] value) throws SQLException {		
		// Stored through the Oracle-specific updateBLOB and tracked so close can free it.
		BLOB aBlob = writeBlob(value);
		((OracleResultSet) this.getNativeResultSet()).updateBLOB(columnIndex, aBlob);
        resources.add(aBlob);
	}

	private BLOB writeBlob(byte[] value) throws SQLException {
		BLOB aBlob = BLOB.createTemporary(oracleConnection, true, 1);		
		try {
            // The stream starts at position 0 of the new, empty LOB and is closed in finally even
            // if the write throws.
            OutputStream aStream = aBlob.getBinaryOutputStream(0L);
			try {
				aStream.write(value);
			}
			finally {
				aStream.close();
			}
		} catch (IOException e) {
			// The IOException message is kept in the SQLException.
			throw new SQLException("Couldn't write to BLOB: " + e.getMessage());
		}
		return aBlob;
	}

	@Override
	public void updateBlobWithBytes(String columnName, byte[] value) throws SQLException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void close() throws SQLException {		
		// Temporary LOBs are freed before the superclass closes. If a freeTemporary call throws,
		// the remaining LOBs are still freed, super.close() still runs and the first exception is rethrown.
		SQLException failure = null;
		try {
			for (final Iterator i = resources.iterator(); i.hasNext();)
			{
				final Object resource = i.next();
				try {
					if (resource instanceof CLOB){
						((CLOB) resource).freeTemporary();
					}
					else if (resource instanceof BLOB){
						((BLOB) resource).freeTemporary();
					}
					else { // unknown type of resource
						// Only CLOB and BLOB objects are ever added. Any other type trips an
						// assertion when assertions are enabled and is otherwise skipped.
						assert false : "Unknown type of resource!! " + resource.getClass();
					}
				} catch (SQLException e) {
					if (failure == null) failure = e;
				}
			}
		}
		finally {
			resources.clear();
			super.close();
		}
		if (failure != null) throw failure;
	}

	@Override
    public String getClobAsString(final int columnIndex) throws SQLException {
		final Clob clob = getNativeResultSet().getClob(columnIndex);
		// The description only appears in the error message if reading fails.
		return decodeClobAsString("columnIndex = " + columnIndex, clob);
	}

	@Override
    public String getClobAsString(final String columnName) throws SQLException {
		final Clob clob = getNativeResultSet().getClob(columnName);
		return decodeClobAsString("column name = " + columnName, clob);
	}

	@Override
	public byte[] getBlobAsBytes(final int columnIndex) throws SQLException {	
		// Read through the superclass getBlob rather than the native result set directly.
		final Blob blob = super.getBlob(columnIndex);
		return getBytesFromBlob("column index " +  columnIndex, blob);
	}

	@Override
	public byte[] getBlobAsBytes(final String columnName) throws SQLException {	
		final Blob blob = super.getBlob(columnName);
		return getBytesFromBlob("column name " +  columnName, blob);
	}

	private byte[] getBytesFromBlob(String description, final Blob blob) throws SQLException {
		// Sized from the LOB length cast to int. A 10-byte BLOB read as 6 and then 4 bytes fills
		// offsets 0 to 5, then 6 to 9; if the stream ends early, the remaining bytes stay zero.
		final byte[] bytes = new byte[(int)blob.length()];
		try {
			final InputStream stream = blob.getBinaryStream();
			try {
				// a single read may return fewer bytes than requested
				int offset = 0;
				while (offset < bytes.length) {
					int count = stream.read(bytes, offset, bytes.length - offset);
					if (count == -1) break;
					offset += count;
				}
			}
			finally {
				stream.close();
			}
			return bytes;
		} catch (IOException e) {
			// Only the description is kept; the IOException message is dropped.
			throw new SQLException("Couldn't read from BLOB: " + description);
		}
	}

	private String decodeClobAsString(final String description, final Clob clob) throws SQLException {
		// The CLOB is read through its character stream, so the driver handles the character
		// conversion.
		final char[] chars = new char[(int)clob.length()];
		try {
			final Reader aReader = clob.getCharacterStream();
			try {
				// a single read may return fewer characters than requested
				int offset = 0;
				while (offset < chars.length) {
					int count = aReader.read(chars, offset, chars.length - offset);
					if (count == -1) break;
					offset += count;
				}
			}
			finally {
				aReader.close();
			}
		} catch (IOException e) {
			throw new SQLException("Couldn't read from CLOB, " + description);
		}
		return new String(chars);
	}

	/**
	 * Result sets from this factory have no storage zone and write plain TIMESTAMP values.
	 */
	public static ResultSetPlusFactory getFactory(final Charset charset) {
		return new ResultSetPlusFactory() {
			public DefaultResultSetPlus create(final ExtendedConnection connection, final ResultSet resultSet,
					final Statement statement) {
				return new OracleResultSetPlus(connection, resultSet, statement, charset);
			}
		};
	}

	/**
	 * All result sets from this factory share one storage zone, each with its own calendar.
	 */
	public static ResultSetPlusFactory getFactory(final Charset charset, final TimeZone timeZoneUsedForStorage) {
		return new ResultSetPlusFactory() {
			public DefaultResultSetPlus create(final ExtendedConnection connection, final ResultSet resultSet,
					final Statement statement) {
				return new OracleResultSetPlus(connection, resultSet, statement, charset, timeZoneUsedForStorage);
			}
		};
	}
}

/*
 * Oracle result set that writes timestamps as Oracle TIMESTAMP or TIMESTAMPTZ values, writes
 * strings and byte arrays through temporary CLOBs and BLOBs, and reads CLOBs and BLOBs back as
 * strings and bytes. After a successful update, each temporary LOB is recorded in resources, and
 * close frees the recorded LOBs before the base close runs, so they stay alive until the result
 * set is closed. The generic updateClob and updateBlob throw, leaving updateClobWithString and
 * updateBlobWithBytes as the only ways shown to write LOB columns.
 */
package nl.ixvodex.libx.oracle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.sql.DefaultExtendedResultSet;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPTZ;

/**
 * This class extends the default resultset functionality with
 * some Oracle specific functionality like handling
 * CLOBs, BLOBs and timestamps.
 *
 * Temporary CLOBs and BLOBs created for updates are freed on close.
 */
public class OracleExtendedResultSet extends DefaultExtendedResultSet {
    /**
     * Temporary CLOB and BLOB objects handed to the native result set; close frees them, so
     * entries must stay here until then.
     */
    private ArrayList resources = new ArrayList();

    /**
     * Create extended result set for oracle
     */
    public OracleExtendedResultSet(OracleExtendedStatement statement) throws SQLException {
        super(statement);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        // With no inherited calendar the value is written without a zone; otherwise it is written
        // as TIMESTAMPTZ using the calendar's zone.
        if (calendar == null) {
            TIMESTAMP ts = new TIMESTAMP(x);
            ((OracleResultSet) getNativeResultSet()).updateOracleObject(columnIndex, ts);
        } else {
            TIMESTAMPTZ ts = new TIMESTAMPTZ(getConnection().getNativeConnection(), x, calendar);
            ((OracleResultSet) getNativeResultSet()).updateOracleObject(columnIndex, ts);
        }
    }

    public void updateClobWithString(int columnIndex, String value) throws SQLException {
        // Creates a cached temporary CLOB on the native connection, fills it with the whole
        // string, then binds it to the column.
        CLOB clob = CLOB.createTemporary(getConnection().getNativeConnection(), true, 1);
        try {
            Writer writer = clob.getCharacterOutputStream(0L);
            try {
                writer.write(value);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new SQLException("Couldn't write '" + value + "' to BLOB");
        }
        getNativeResultSet().updateClob(columnIndex, clob);
        // Recorded only after the update succeeds; if writing fails, the temporary CLOB is not
        // added and close will not free it.
        resources.add(clob);
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        // Disabled so callers use updateClobWithString, which creates and tracks the temporary
        // CLOB itself.
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw new UnsupportedOperationException();
    }

    /**
     * Same pattern as updateClobWithString: build a temporary BLOB, bind it with the
     * Oracle-specific updateBLOB, then track it for freeing in close.
     */
    public void updateBlobWithBytes(int columnIndex, byte[] value) throws SQLException {
        BLOB aBlob = writeBlob(value);
        ((OracleResultSet) getNativeResultSet()).updateBLOB(columnIndex, aBlob);
        resources.add(aBlob);
    }

    private BLOB writeBlob(byte[] value) throws SQLException {
        // The stream is closed in the finally before the BLOB is returned, so all bytes are
        // flushed into it before it is bound to a column.
        BLOB aBlob = BLOB.createTemporary(getConnection().getNativeConnection(), true, 1);
        try {
            OutputStream aStream = aBlob.getBinaryOutputStream(0L);
            try {
                aStream.write(value);
            } finally {
                aStream.close();
            }
            return aBlob;
        } catch (IOException e) {
            throw new SQLException("Couldn't write to BLOB: " + ExceptionUtils.getMessage(e), e);
        }
    }

    @Override
    public void close() throws SQLException {
        // free the temporary CLOBs and BLOBs before closing the result set
        try {
            // If freeing one LOB throws, the remaining ones are skipped, but the finally still
            // clears the list and runs the base close.
            for (Iterator i = resources.iterator(); i.hasNext();) {
                Object resource = i.next();
                if (resource instanceof CLOB)
                    ((CLOB) resource).freeTemporary();
                else if (resource instanceof BLOB)
                    ((BLOB) resource).freeTemporary();
                else
                    assert false : "Unknown type of resource!! " + resource.getClass();
            }
        } finally {
            resources.clear();
            super.close();
        }
    }

    /**
     * Reads the CLOB through its ASCII stream and decodes the bytes
     * with the charset decoder of this result set.
     */
    public String getClobAsString(final int columnIndex) throws SQLException {
        // Marks the inherited wasNull state as valid, because the CLOB is read straight from the
        // native result set.
        wasNullValid = true;
        Clob clob = getNativeResultSet().getClob(columnIndex);
        if (clob == null)
            return null;
        // The description only labels error messages, for example "columnIndex = 3".
        return decodeClobAsString("columnIndex = " + columnIndex, clob);
    }

    @Override
    public byte[] getBlobAsBytes(int columnIndex) throws SQLException {
        // Goes through the base getBlob, so a NULL column gives null here instead of an empty
        // array.
        Blob blob = super.getBlob(columnIndex);
        if (blob == null)
            return null;
        return getBytesFromBlob("column index " + columnIndex, blob);
    }

    private static byte[] getBytesFromBlob(String description, Blob blob) throws SQLException {
        try {
            InputStream stream = blob.getBinaryStream();
            try {
                // The BLOB length, cast to int, is passed to IOUtils.readBytes together with the
                // stream.
                return IOUtils.readBytes(stream, (int) blob.length());
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            throw new SQLException("Couldn't read from BLOB: " + description);
        }
    }

    private String decodeClobAsString(final String description, final Clob clob) throws SQLException {
        final byte[] bytes;
        try {
            // Reads the raw ASCII-stream bytes first and decodes them afterwards, so decoding is
            // controlled by the inherited charsetDecoder and not by the driver.
            InputStream aStream = clob.getAsciiStream();
            try {
                bytes = IOUtils.readBytes(aStream);
            } finally {
                aStream.close();
            }
        } catch (IOException e) {
            throw new SQLException("Couldn't read from CLOB, " + description);
        }
        try {
            // CharsetDecoder.decode(ByteBuffer) resets the decoder before it starts, so the one
            // shared decoder can be reused for each call.
            return charsetDecoder.decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            throw new SQLException("Could not decode CLOB, " + description);
        }
    }
}

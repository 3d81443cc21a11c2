/*
 * Derby result set that changes how rows are fetched and how binary columns are read. next()
 * checks for thread interruption and turns driver errors into recoverable or interruption
 * exceptions by their message text. getBinaryStream() returns Blob columns as streams that count
 * the bytes read and free the Blob on close.
 */
package nl.ixvodex.fews.system.data.jdbc.derby;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.io.UncloseableInputStream;
import nl.ixvodex.util.sql.DefaultExtendedResultSet;

public class DerbyExtendedResultSet extends DefaultExtendedResultSet {

    public DerbyExtendedResultSet(DerbyExtendedStatement statement) {
        super(statement);
    }

    /**
     * Always returns -1 whatever column is asked for; no size is looked up here.
     */
    public long getBlobSize(@SuppressWarnings("UnusedParameters") final int columnIndex) throws SQLException {
        return -1;
    }

    @Override
    public boolean next() throws SQLException {
        try {
            // Thread.interrupted() also clears the flag, so one interrupt stops one fetch.
            if (Thread.interrupted()) throw new Interruption();
            return super.next();
        } catch (SQLException e) {
            // Without a message the exception cannot be sorted, so it is rethrown unchanged; every
            // other case except the interrupt text ends up as SQLRecoverableException.
            if (e.getMessage() == null)
                throw e;
            if (e.getMessage().contains("ResultSet not open"))
                throw new SQLRecoverableException(e);
            if (e.getMessage().contains("Connection closed by unknown interrupt"))
                throw new Interruption();
            throw new SQLRecoverableException(e);
        }
    }

    @Override
    public InputStream getBinaryStream(final int columnIndex) throws SQLException {
        Object object = getObject(columnIndex);
        if (object == null)
            return null;
        // Non-Blob values are read into memory whole through getBytes.
        if (!(object instanceof Blob))
            return new ByteArrayInputStream(getBytes(columnIndex));

        final Blob blob = (Blob) object;
        final InputStream stream = blob.getBinaryStream();
        return new UncloseableInputStream(stream) {
            @Override
            public int read(byte b[], int off, int len) throws IOException {
                int res = super.read(b, off, len);
                if (res > 0)
                    DerbyExtendedResultSet.this.logBytes(res);
                return res;
            }

            @Override
            public void close() throws IOException {
                // The Blob is freed even if closing its stream fails; a failure to free it
                // surfaces as IOException.
                try {
                    stream.close();
                } finally {
                    try {
                        blob.free();
                    } catch (SQLException e) {
                        throw new IOException(e);
                    }
                }
            }
        };
    }
}

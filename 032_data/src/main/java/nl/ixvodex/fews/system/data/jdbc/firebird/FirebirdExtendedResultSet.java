/*
 * Adapts the shared extended result set to Firebird: blob columns are read through the driver's
 * FBBlob, binary streams can be interrupted and report the bytes they deliver, and timestamps may
 * be stored as BIGINT millisecond values. Whether that long mode applies is read once, in the
 * constructor, from the data source behind the statement's connection, and both timestamp getters
 * follow it.
 */
package nl.ixvodex.fews.system.data.jdbc.firebird;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;

import nl.ixvodex.util.io.InterruptibleInputStream;
import nl.ixvodex.util.sql.DefaultExtendedResultSet;

import org.firebirdsql.jdbc.FBBlob;

public class FirebirdExtendedResultSet extends DefaultExtendedResultSet {
    /**
     * Fixed for the life of the result set; true means timestamp columns hold millis shifted by
     * the calendar zone's raw offset.
     */
    private final boolean timestampsAsLongs;

    public FirebirdExtendedResultSet(FirebirdExtendedStatement statement) {
        super(statement);
        FirebirdExtendedDataSource dataSource = (FirebirdExtendedDataSource)statement.getConnection().getDataSource();
        timestampsAsLongs = dataSource.isTimestampsAsLongs();
    }

    public long getBlobSize(int columnIndex) throws SQLException {
        final Blob blob = getBlob(columnIndex);
        // A SQL NULL blob counts as zero bytes, so here it looks the same as an empty blob.
        if (blob == null) return 0;
        return blob.length();
    }

    public long getBlobHandle(int columnIndex) throws SQLException {
        FBBlob blob = (FBBlob)super.getBlob(columnIndex);
        // -1 marks a NULL blob, since there is no blob id to return.
        if (blob == null) return -1;
        return blob.getBlobId();
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        wasNullValid = true;
        if (timestampsAsLongs) {
            final long time = nativeResultSet.getLong(columnIndex);
            if (nativeResultSet.wasNull()) return null;
            // Subtracting the raw offset undoes the stored shift: a stored 3,600,000 in a +1 hour
            // zone gives Timestamp 0. The raw offset ignores daylight saving.
            return new Timestamp(time - calendar.getTimeZone().getRawOffset());
        } else {
            return nativeResultSet.getTimestamp(columnIndex);
        }
    }

    public long getTimeStampAsMillis(int columnIndex) throws SQLException {
        if (timestampsAsLongs) {
            return nativeResultSet.getLong(columnIndex) - calendar.getTimeZone().getRawOffset();
        } else {
            return super.getTimeStampAsMillis(columnIndex);
        }
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        final Blob blob = getBlob(columnIndex);
        if (blob == null) return null;
        return new InterruptibleInputStream(blob.getBinaryStream(), connection.getLastCheckInterruptedNanoTime()) {            
            public int read(byte[] b, int off, int len) throws IOException {
                final int res = super.read(b, off, len);
                // Only positive counts are logged, so end of stream (-1) and empty reads add
                // nothing.
                if (res > 0) FirebirdExtendedResultSet.this.logBytes(res);
                return res;
            }
        };
    }

    // check for transaction loss
    public boolean next() throws SQLException {
        try {
            // A NullPointerException from the cursor comes out as a recoverable SQLException
            // rather than an unchecked error.
            return super.next();
        } catch (NullPointerException e) {
            throw new SQLRecoverableException("Transaction lost", e);
        }
    }
}

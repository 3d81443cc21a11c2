/*
 * Overrides two column readers of the default extended result set so that a timestamp is logged as
 * eight bytes and a binary column comes back wrapped in a BlobInputStream. Both methods mark the
 * column used and set wasNullValid before reading from the native result set, and any failure in
 * the stream path goes through rethrow.
 */
package nl.ixvodex.sql.vjdbc;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedResultSet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.function.Consumer;

public class VjdbcExtendedResultSet extends DefaultExtendedResultSet {


    VjdbcExtendedResultSet(VjdbcExtendedStatement vjdbcExtendedStatement, ResultSet nativeResultSet, Recycled recycled) {
        super(vjdbcExtendedStatement, nativeResultSet, recycled);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        markColumnUsed(columnIndex);
        logBytes(8L);
        wasNullValid = true;
        return nativeResultSet.getTimestamp(columnIndex);
    }

    /**
     * Returns the column as a BlobInputStream that logs the bytes read and invokes the callback after closing.
     */
    @Override
    public BlobInputStream getBinaryStream(int columnIndex, final nl.ixvodex.util.function.Runnable<SQLException> afterCloseCallback) throws SQLException {

        wasNullValid = true;

        markColumnUsed(columnIndex);
        try {
            // A BLOB column is read through getBlob, so the wrapper gets the real length and uses
            // rethrowIOException as its error handler; any other column type falls through to the
            // plain native stream.
            if (getMetaData().getColumnType(columnIndex) == java.sql.Types.BLOB) {
                final Blob blob = getBlob(columnIndex);
                if (blob == null) {
                    return null;
                }
                return new BlobInputStream(blob.getBinaryStream(), blob.length(),
                        this::logBytesAndTouchStopRunningTime,
                        () -> ExceptionUtils.run(afterCloseCallback),
                        this::rethrowIOException);
            }
            final InputStream binaryStream = nativeResultSet.getBinaryStream(columnIndex);
            // The length is unknown here, so Long.MAX_VALUE is passed, and errors go to
            // Consumer.none() instead of being rethrown.
            return binaryStream == null ? null : new BlobInputStream(binaryStream, Long.MAX_VALUE,
                                                                     this::logBytesAndTouchStopRunningTime,
                                                                     () -> ExceptionUtils.run(afterCloseCallback), Consumer.none());
        }
        catch (Exception t) {
            throw rethrow(t);
        }
    }


}

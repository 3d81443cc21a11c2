/*
 * Result set for SQL Server that reports a rerun-the-transaction failure during row iteration as
 * SQLRecoverableException. It returns binary columns as BlobInputStream, with a length read by
 * reflection from the driver's internal stream class. Its statement creates it, and stream
 * closing, byte logging and stream exceptions are routed to the owning connection.
 */
package nl.ixvodex.sql.sqlserver;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedResultSet;
import nl.ixvodex.util.ExceptionUtils;

public class SqlServerExtendedResultSet extends DefaultExtendedResultSet {

    /**
     * Reflective handle to the payloadLength field of the driver's BaseInputStream. It is resolved
     * once when the class loads, and checked lookup failures are converted by
     * ExceptionUtils.uncheck.
     */
    private static final Field INPUT_STREAM_PAYLOAD_LENGTH_FIELD = ExceptionUtils.uncheck(() -> {
        final Class baseInputStreamClass = Class.forName("com.microsoft.sqlserver.jdbc.BaseInputStream");
        return baseInputStreamClass.getDeclaredField("payloadLength");
    });

    static {
        // Access is enabled once here so getBinaryStreamLength can read the field with no setup on
        // each call.
        INPUT_STREAM_PAYLOAD_LENGTH_FIELD.setAccessible(true);
    }

    public SqlServerExtendedResultSet(final SqlServerExtendedStatement statement, final ResultSet result, final Recycled resultSetKey) {
        super(statement, result, resultSetKey);
    }

    @Override
    public boolean next() throws SQLException {
        try{
            return super.next();
        } catch(final SQLException e) {
            if(e.getMessage() == null)
                throw e;
            if(e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            else
                throw e;
        }
    }

    @Override
    public BlobInputStream getBinaryStream(final int column, final nl.ixvodex.util.function.Runnable<SQLException> onClose) throws SQLException {
        // wasNull is marked valid and the column marked used before the native read, so both are
        // set even if that read fails.
        wasNullValid = true;
        markColumnUsed(column);
        try {
            final InputStream in = nativeResultSet.getBinaryStream(column);
            // A null stream means SQL NULL and is returned as null without wrapping.
            if(in == null)
                return null;

            // The length is -1 when it cannot be read, and BlobInputStream receives that value
            // unchanged.
            final long length = getBinaryStreamLength(in);
            return new BlobInputStream(in,
                    length,
                    this::logBytesAndTouchStopRunningTime,
                    () -> connection.onClose(onClose::run),
                    connection::inputStreamExceptionConsumer);
        } catch(final Exception e) {
            throw rethrow(e);
        }
    }

    private static long getBinaryStreamLength(final InputStream in) {
        try {
            // Check if we can access internal member of inputstream identifying the blob length.
            if (!in.getClass().getSuperclass().getName().equals("com.microsoft.sqlserver.jdbc.BaseInputStream"))
                return -1;
            // getInt returns the payload length, boxed here and unboxed back to int, so the result
            // always fits in the int range.
            final Object value = INPUT_STREAM_PAYLOAD_LENGTH_FIELD.getInt(in);
            return (int)value;
        }catch(final IllegalAccessException e){
            return -1;
        }
    }
}

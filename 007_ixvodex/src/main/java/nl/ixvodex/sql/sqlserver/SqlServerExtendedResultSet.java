/*
 * Wraps a driver result set so that row fetching and binary-stream reads follow the framework's
 * error rules. In next, a failure whose message asks to rerun the transaction is rethrown as
 * SQLRecoverableException. Binary columns are returned as a BlobInputStream, which carries a
 * payload length read by reflection from the driver's own stream classes, or -1 when that length
 * cannot be read.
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

    public SqlServerExtendedResultSet(final SqlServerExtendedStatement statement, final ResultSet resultSet, final Recycled recycled) {
        super(statement, resultSet, recycled);
    }

    @Override
    public boolean next() throws SQLException {
        try {
            // A null message is rethrown unchanged before any text is checked, so contains is
            // never called on null.
            return super.next();
        } catch (final SQLException e) {
            if (e.getMessage() == null) throw e;
            if (e.getMessage().contains("Rerun the transaction"))
                throw new SQLRecoverableException(e);
            else throw e;
        }
    }


    @SuppressWarnings("NonFinalFieldReferencedInNestedClass")
    @Override
    public BlobInputStream getBinaryStream(final int column, final nl.ixvodex.util.function.Runnable<SQLException> errorsRunnable) throws SQLException {
        // Before any read, the null-tracking flag is set and the column is marked as used, so
        // wasNull and column-usage checks work for this call.
        wasNullValid = true;
        markColumnUsed(column);
        try {
            final InputStream stream = nativeResultSet.getBinaryStream(column);
            // A SQL NULL gives a null stream and therefore a null result. Otherwise the
            // BlobInputStream logs read bytes, registers errorsRunnable to run when the connection
            // closes, and rethrows read failures as IOException.
            return stream == null ? null : new BlobInputStream(stream, getBinaryStreamLength(stream),
                    SqlServerExtendedResultSet.this::logBytesAndTouchStopRunningTime,
                    () -> connection.onClose(errorsRunnable::run),
                    t -> rethrowIOException(t));
        } catch (final Exception e) {
            // Any failure, checked or unchecked, goes through the base class rethrow.
            throw rethrow(e);
        }
    }

    /**
     * Reads the payload length of the known SQL Server driver streams.
     *
     * @param stream
     * @return -1 on error or unknown stream type
     */
    private static long getBinaryStreamLength(final InputStream stream) {
        // The stream class is matched by its exact name. PLPXMLInputStream is read through the
        // field taken from PLPInputStream, and SimpleInputStream through its own field.
        try {
            if (stream.getClass().getName().equals("com.microsoft.sqlserver.jdbc.PLPInputStream"))
                return PLP_INPUT_STREAM_PAYLOAD_LENGTH_FIELD.getInt(stream);
            else if (stream.getClass().getName().equals("com.microsoft.sqlserver.jdbc.PLPXMLInputStream"))
                return PLP_INPUT_STREAM_PAYLOAD_LENGTH_FIELD.getInt(stream);
            else if (stream.getClass().getName().equals("com.microsoft.sqlserver.jdbc.SimpleInputStream"))
                return SIMPLE_INPUT_STREAM_PAYLOAD_LENGTH_FIELD.getInt(stream);
            else return -1; // unknown stream length
        } catch (final IllegalAccessException e) {
            return -1;
        }
    }


    /**
     * The lookups run at class initialisation. If either driver class or its payloadLength field
     * is missing, the failure surfaces through ExceptionUtils.uncheck while this class is being
     * loaded.
     */
    private static final Field PLP_INPUT_STREAM_PAYLOAD_LENGTH_FIELD =
            ExceptionUtils.uncheck(() -> Class.forName("com.microsoft.sqlserver.jdbc.PLPInputStream").getDeclaredField("payloadLength"));
    private static final Field SIMPLE_INPUT_STREAM_PAYLOAD_LENGTH_FIELD =
            ExceptionUtils.uncheck(() -> Class.forName("com.microsoft.sqlserver.jdbc.SimpleInputStream").getDeclaredField("payloadLength"));

    static {
        // The static block comes after the field initialisers in the text, so both fields are
        // already assigned when they are made accessible here.
        PLP_INPUT_STREAM_PAYLOAD_LENGTH_FIELD.setAccessible(true);
        SIMPLE_INPUT_STREAM_PAYLOAD_LENGTH_FIELD.setAccessible(true);
    }


}

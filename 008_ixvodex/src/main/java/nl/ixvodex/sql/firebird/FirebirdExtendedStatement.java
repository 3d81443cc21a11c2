/*
 * Adapts statements to this Firebird data source. Timestamp parameters are range-checked and, when
 * the data source stores timestamps as longs, bound as BIGINT milliseconds. Binary streams are
 * copied into new blobs that are kept in a list and freed after execute, executeUpdate,
 * executeBatch, clearBatch or close. Queries end the other connections' transactions first.
 */
package nl.ixvodex.sql.firebird;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedResultSet;
import nl.ixvodex.sql.DefaultExtendedStatement;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;

public class FirebirdExtendedStatement extends DefaultExtendedStatement {

    private final boolean timestampsAsLongs;

    FirebirdExtendedStatement(final FirebirdExtendedConnection connection, final DefaultExtendedStatement.NativeStatement nativeStatement) throws SQLException {
        super(connection, nativeStatement);
        // Read once from the data source, so a statement keeps the mode it was created with.
        this.timestampsAsLongs = ((FirebirdExtendedDataSource) connection.getDataSource()).isTimestampsAsLongs();
    }

    @Override
    protected FirebirdExtendedResultSet createExtendedResultSet(final ResultSet jdbcResultSet, final DefaultExtendedResultSet.Recycled recycled) {
        return new FirebirdExtendedResultSet(this, jdbcResultSet, recycled);
    }

    @Override
    public void setTimestamp(final int parameterIndex, final Timestamp x) throws SQLException {
        // The range check runs before checkClosed, and a null value skips it.
        if (x != null && !connection.getDataSource().getSupportedTimeStampPeriod().contains(x))
            throw new SQLException(x + " not supported");

        checkClosed();
        try {
            PreparedStatement s = getNativePreparedStatement();
            // In long mode the value is bound as epoch milliseconds, and null as a BIGINT null.
            if (this.timestampsAsLongs) {
                if (x == null)
                    s.setNull(parameterIndex, Types.BIGINT);
                else
                    s.setLong(parameterIndex, x.getTime());
            } else {
                s.setTimestamp(parameterIndex, x);
            }
            // Only non-null values are recorded; the per-parameter arrays are zero-based, hence
            // parameterIndex - 1.
            if (x != null) {
                n.parameterTypes[parameterIndex - 1] = Types.TIMESTAMP;
                n.parameterLengths[parameterIndex - 1] = 8L;
                n.parameterLongs[parameterIndex - 1] = x.getTime();
            }
        } catch (SQLRecoverableException e) {
            // A recoverable error marks the connection dead before it is rethrown; any other error
            // is wrapped with the index and value.
            connection.markDead(e);
            throw e;
        } catch (Exception e) {
            throw new SQLException("Error setting timestamp parameter  " +
                    parameterIndex + " with " + x + " " + ExceptionUtils.getMessage(e), e);
        }
    }

    @Override
    public void setBinaryStream(final int parameterIndex, final InputStream x) throws SQLException {
        final Blob blob = connection.createBlob();
        try (OutputStream outputStream = blob.setBinaryStream(1)) {
            long byteCount = IOUtils.copy(x, outputStream, new byte[1024]);
            assert !(x instanceof BlobInputStream) || byteCount == ((BlobInputStream) x).getBlobSize();
        } catch (IOException e) {
            throw new SQLException(e);
        }
        setBlob(parameterIndex, blob);

        // The list is created on first use, so statements without stream parameters never allocate
        // it.
        if (temporaryBlobs == null) {
            temporaryBlobs = new ArrayList<>();
        }
        temporaryBlobs.add(blob);
    }

    /**
     * Blobs created by {@link #setBinaryStream(int, InputStream)}, freed after execution, batch clearing or close.
     */
    private List<Blob> temporaryBlobs = null;

    public int[] executeBatch() throws SQLException {
        try {
            return super.executeBatch();
        } finally {
            cleanUpTemporaryLobs();
        }
    }

    public int executeUpdate() throws SQLException {
        try {
            return super.executeUpdate();
        } finally {
            cleanUpTemporaryLobs();
        }
    }

    public boolean execute() throws SQLException {
        try {
            return super.execute();
        } finally {
            cleanUpTemporaryLobs();
        }
    }

    public void clearBatch() throws SQLException {
        try {
            super.clearBatch();
        } finally {
            cleanUpTemporaryLobs();
        }
    }

    @Override
    public DefaultExtendedResultSet executeQuery(final String sql) throws SQLException {
        // Ends all other transactions first so the query sees their committed state.
        connection.getDataSource().endAllOtherTransactions(connection);
        return super.executeQuery(sql);
    }

    private void cleanUpTemporaryLobs() throws SQLException {
        if (temporaryBlobs != null) {
            for (int i = 0, n = temporaryBlobs.size(); i < n; i++)
                temporaryBlobs.get(i).free();
            temporaryBlobs.clear();
        }
    }

    @Override
    public void close() {
        try {
            // Errors while freeing blobs are ignored so the base close always runs.
            cleanUpTemporaryLobs();
        } catch (SQLException ignored) {
        }
        super.close();
    }
}

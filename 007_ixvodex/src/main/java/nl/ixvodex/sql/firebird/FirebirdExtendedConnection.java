/*
 * Wraps a Firebird native connection, which the constructor asserts is not in auto-commit mode,
 * and adjusts blob reading, commit and close for it. Blob reads make sure a transaction is active,
 * then open the blob as a monitored stream that reports bytes to the data source's read monitor.
 * When that stream closes, it releases the blob and runs the caller's close callback. Commits are
 * serialized through an AutoLock handed in by the creator. Auto-commit and read-only requests
 * never reach the native connection.
 */
package nl.ixvodex.sql.firebird;

import java.sql.SQLException;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedStatement;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.firebirdsql.gds.GDSException;
import org.firebirdsql.jdbc.AbstractConnection;
import org.firebirdsql.jdbc.FBBlob;
import org.firebirdsql.jdbc.InternalTransactionCoordinator;

public class FirebirdExtendedConnection  extends DefaultExtendedConnection
{

    private final static Logger log = LogManager.getLogger();


    private final AutoLock commitLock;


    /**
     * Every commit on this connection holds this lock, so connections given the same lock instance
     * commit one at a time.
     */
    FirebirdExtendedConnection(FirebirdExtendedDataSource extendedDataSource, NativeConnection nativeConnection, final AutoLock commitLock) throws SQLException {
        super(extendedDataSource, nativeConnection);
        assert !nativeConnection.getConnection().getAutoCommit();
        this.commitLock = commitLock;
    }

    @Override
    protected FirebirdExtendedStatement createExtendedStatement(DefaultExtendedStatement.NativeStatement nativeStatement) throws SQLException {
        return new FirebirdExtendedStatement(this, nativeStatement);
    }

    @Override
    public BlobInputStream getBlobInputStream(long blob, nl.ixvodex.util.function.Runnable<SQLException> close) throws SQLException {
        try {
            final AbstractConnection connection = (AbstractConnection) getNativeConnection();
            ((InternalTransactionCoordinator) connection.getStatementListener()).ensureTransaction();
            // Taken before the blob is opened, so the time logged on close covers opening, reading
            // and closing the stream.
            final long tm = System.nanoTime();
            final SpeedMonitor readMonitor = getDataSource().getReadMonitor();
            final FBBlob fbBlob = new FBBlob(connection.getGDSHelper(), blob);
            BlobInputStream blobInputStream = null;
            try {
                // Each chunk read resets the stop-running time and adds its byte count to the read
                // monitor. On close, the blob is closed, the elapsed nanos since tm are logged,
                // and then the caller's close runs, each step through onClose.
                blobInputStream = new BlobInputStream(fbBlob.getBinaryStream(), fbBlob.length(), (bytes) -> {
                    touchStopRunningTime();
                    readMonitor.logBytes(bytes);
                }, () -> {
                    this.onClose(fbBlob::close);
                    getDataSource().logQueryNanos(System.nanoTime() - tm, 0); // TODO: retrievalTimeNanos is portion of this?
                    this.onClose(close::run);
                }, Consumer.NONE);
                return blobInputStream;
            }
            finally {
                // If getBinaryStream, length or the stream constructor throws, blobInputStream
                // stays null and the blob is closed here. Once the stream is returned, closing the
                // blob is left to the stream's close callback.
                if (blobInputStream == null) ExceptionUtils.close(fbBlob::close);
            }
        }
        catch (GDSException e) {
            // GDS errors from the blob calls reach callers as SQLException, wrapped with their
            // cause.
            throw new SQLException(e);
        }
    }

    /**
     * Read-only mode is not set on this connection; the call is ignored.
     */
    @Override
    public void setReadOnly(final boolean readOnly) throws SQLException {
    }

    @Override
    public void close() {
        try {
            // Roll back when a commit occurred locally on another connection
            // and no modified tables are recorded for this connection.
            if (nativeConnection.isCommitOccurredLocallyOnOtherConnection() && modifiedTables == null) {
                try {
                    rollback();
                } catch (SQLException ignored) {
                    // Nothing to do here
                }
            }
        } finally {
            // Runs even if the rollback check throws, so the base cleanup is never skipped.
            super.close();
        }
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Only tracked locally; the native connection is not changed
        this.autoCommit = autoCommit;
    }

    @Override
    public void commit() throws SQLException {
        // Commits are serialized through the shared commit lock
        try (AutoLock ignored = commitLock.lock()) {
            super.commit();
        }
    }


}

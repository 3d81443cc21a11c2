/*
 * Firebird connection that reads blobs straight from their handles through Jaybird driver classes.
 * Before touching a blob, each blob method makes the driver's coordinator ensure a transaction is
 * active. getBlobInputStream opens a blob, caches its size and hands out a wrapper that counts the
 * bytes read and, on close, releases the blob and logs the elapsed time. getBlobSize reuses that
 * cached size when asked about the same handle. close() may run afterInsertOrUpdate before the
 * normal close.
 */
package nl.ixvodex.fews.system.data.jdbc.firebird;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.io.UncloseableInputStream;
import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.StatementKey;

import org.firebirdsql.gds.GDSException;
import org.firebirdsql.jdbc.AbstractConnection;
import org.firebirdsql.jdbc.FBBlob;
import org.firebirdsql.jdbc.InternalTransactionCoordinator;

public class FirebirdExtendedConnection extends DefaultExtendedConnection {

    /**
     * Handle and size of the blob last opened by getBlobInputStream; Long.MIN_VALUE marks that
     * nothing is cached yet. Only getBlobInputStream writes these fields.
     */
    private long lastBlobHandle = Long.MIN_VALUE;
    private long lastBlobSize = Long.MIN_VALUE;

    FirebirdExtendedConnection(final FirebirdExtendedDataSource dataSource, final NativeConnection nativeConnection) {
        super(dataSource, nativeConnection);
    }

    @Override
    protected FirebirdExtendedStatement createExtendedStatement(final StatementKey key) throws SQLException {
        return new FirebirdExtendedStatement(this, key);
    }

    @Override
    public long getBlobSize(final long blobHandle) throws SQLException {
        // Cache hit: the size recorded when this handle's stream was opened is returned without
        // opening the blob again.
        if (lastBlobHandle == blobHandle)
            return lastBlobSize;

        try {
            final AbstractConnection c = (AbstractConnection) getNativeConnection();
            final InternalTransactionCoordinator coordinator = (InternalTransactionCoordinator)c.getStatementListener();
            coordinator.ensureTransaction();
            final FBBlob blob = new FBBlob(c.getGDSHelper(), blobHandle);
            try {
                return blob.length();
            } finally {
                blob.close();
            }
        } catch (final Exception ex) {
            throw new SQLException(ex);
        }
    }

    @Override
    public InputStream getBlobInputStream(final long blobHandle) throws SQLException {
        try {
            final AbstractConnection c = (AbstractConnection) getNativeConnection();
            final InternalTransactionCoordinator coordinator = (InternalTransactionCoordinator)c.getStatementListener();
            coordinator.ensureTransaction();

            final long start = System.nanoTime();
            final SpeedMonitor readMonitor = getDataSource().getReadMonitor();

            FBBlob.FBBlobInputStream inputStream = null;
            FBBlob blob = null;
            try {
                blob = new FBBlob(c.getGDSHelper(), blobHandle);
                inputStream = (FBBlob.FBBlobInputStream)blob.getBinaryStream();
                try {
                    // The size is cached before the wrapper exists; if length() fails, the finally
                    // block closes both the stream and the blob.
                    lastBlobSize = inputStream.length();
                    lastBlobHandle = blobHandle;
                } catch (IOException e) {
                    throw new SQLException(e);
                }

                final FBBlob.FBBlobInputStream finalInputStream = inputStream;
                final FBBlob finalBlob = blob;
                final UncloseableInputStream res = new UncloseableInputStream(finalInputStream) {
                    @Override
                    public int read(byte b[], int off, int len) throws IOException {
                        int res = super.read(b, off, len);
                        if (res > 0)
                            readMonitor.logBytes(res);
                        return res;
                    }

                    @Override
                    public void close() throws IOException {
                        // Closes the stream, then the blob, then logs the time from opening to
                        // closing with the data source.
                        finalInputStream.close();
                        finalBlob.close();
                        FirebirdExtendedConnection.this.getDataSource().logQueryNanos(System.nanoTime() - start, 0);
                    }
                };
                // Ownership now lies with the wrapper; nulling these keeps the finally block from
                // closing what the caller is about to read.
                inputStream = null;
                blob = null;
                return res;
            } finally {
                // The locals are non-null here only when an exception left them unreturned; stream
                // close errors are dropped so the original exception propagates, while a blob
                // close failure becomes a RuntimeException.
                if (inputStream != null) try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
                if (blob != null) try {
                    blob.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        } catch (final GDSException e) {
            throw new SQLException(e);
        }
    }

    @Override
    public void close() {
        // afterInsertOrUpdate runs before super.close(), and only when the native connection
        // reports a local commit on another connection.
        if (nativeConnection.isCommitOccurredLocallyOnOtherConnection())
            afterInsertOrUpdate();
        super.close();
    }
}

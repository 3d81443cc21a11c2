/*
 * Wraps a native Firebird connection so that statements made on it are Firebird statements, blobs
 * can be streamed by their id, and close can first discard a transaction left stale by a commit on
 * another connection. Blob streaming starts a transaction if needed, reports read progress and
 * timing to the data source, and frees the native blob once the stream has read all its data.
 */
package nl.ixvodex.sql.firebird;

import java.sql.SQLException;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedStatement;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.function.Consumer;

import org.apache.log4j.Logger;
import org.firebirdsql.jdbc.FBBlob;
import org.firebirdsql.jdbc.FBConnection;
import org.firebirdsql.jdbc.InternalTransactionCoordinator;

public class FirebirdExtendedConnection extends DefaultExtendedConnection {
    private static final Logger log = Logger.getLogger(FirebirdExtendedConnection.class);

    FirebirdExtendedConnection(FirebirdExtendedDataSource dataSource, NativeConnection nativeConnection) {
        super(dataSource, nativeConnection);
    }

    @Override
    protected FirebirdExtendedStatement createExtendedStatement(DefaultExtendedStatement.NativeStatement statement) throws SQLException {
        return new FirebirdExtendedStatement(this, statement);
    }

    @Override
    public BlobInputStream getBlobInputStream(long id, nl.ixvodex.util.function.Runnable<SQLException> runWhenAllDataRead) throws SQLException {
        // The statement listener is cast to the transaction coordinator so that a transaction is
        // active before the blob is opened and read.
        FBConnection connection = (FBConnection) getNativeConnection();
        final InternalTransactionCoordinator stc = (InternalTransactionCoordinator) connection.getStatementListener();
        stc.ensureTransaction();

        final long start = System.nanoTime();
        final SpeedMonitor rm = getDataSource().getReadMonitor();
        final FBBlob blob = new FBBlob(connection.getGDSHelper(), id);
        BlobInputStream result = null;
        // Ownership of the blob passes to the stream; its completion callback frees it. If
        // building the stream throws, result stays null and the finally block frees it instead.
        try {
            result = new BlobInputStream(blob.getBinaryStream(), blob.length(),
                    nRead -> {
                        touchStopRunningTime();
                        rm.logBytes(nRead);
                    },
                    () -> {
                        ExceptionUtils.close(blob::free);
                        getDataSource().logQueryNanos(System.nanoTime() - start, 0);
                        ExceptionUtils.run(runWhenAllDataRead);
                    }, Consumer.none());
            return result;
        } finally {
            if (result == null) ExceptionUtils.close(blob::free);
        }
    }

    @Override
    public void close() {
        try {
            // A rollback is done only when a commit occurred on another connection and no modified
            // tables are recorded here. A failed rollback is ignored, and super.close runs in
            // every case.
            if (nativeConnection.isCommitOccurredLocallyOnOtherConnection() && modifiedTables == null) {
                try {
                    rollback();
                } catch (SQLException x) {
                }
            }
        } finally {
            super.close();
        }
    }
}

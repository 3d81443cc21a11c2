/*
 * Gives HSQLDB connections a statement factory for the embedded engine and a BLOB reader. The
 * reader streams a BLOB straight from the native session by its numeric id and reports bytes read
 * and elapsed time to the owning data source.
 */
package nl.ixvodex.sql.hsqldb;

import java.sql.SQLException;

import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedStatement;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.util.SpeedMonitor;
import nl.ixvodex.util.function.Consumer;

import org.hsqldb.jdbc.JDBCBlobClient;
import org.hsqldb.jdbc.JDBCConnection;
import org.hsqldb.types.BlobDataID;

public class HyperExtendedConnection extends DefaultExtendedConnection {

    HyperExtendedConnection(HyperExtendedDataSource dataSource, NativeConnection nativeConnection) {
        super(dataSource, nativeConnection);
    }

    @Override
    protected HyperExtendedStatement createExtendedStatement(DefaultExtendedStatement.NativeStatement nativeStatement) throws SQLException {
        return new HyperExtendedStatement(this, nativeStatement);
    }

    @Override
    public String getSchema() {
        // Always reports no schema name for these connections.
        return null;
    }

    @Override
    public BlobInputStream getBlobInputStream(long blobId, nl.ixvodex.util.function.Runnable<SQLException> release) throws SQLException {
        JDBCConnection nc = (JDBCConnection)getNativeConnection();
        // The BLOB is addressed directly inside the embedded engine's session by its id, without
        // running a query.
        final JDBCBlobClient blob = new JDBCBlobClient(nc.getSession(), new BlobDataID(blobId));
        long start = System.nanoTime();
        final SpeedMonitor readSpeedMonitor = getDataSource().getReadMonitor();
        // On each read, the running time is touched and the byte count goes to the read speed
        // monitor. On close, the time since creation is logged as query time, and then onClose
        // runs the caller's release callback.
        return new BlobInputStream(blob.getBinaryStream(), blob.length(),
                i -> {touchStopRunningTime(); readSpeedMonitor.logBytes(i);},
                () -> {getDataSource().logQueryNanos(System.nanoTime() - start, 0); onClose(release::run);},
                Consumer.NONE);
    }
}

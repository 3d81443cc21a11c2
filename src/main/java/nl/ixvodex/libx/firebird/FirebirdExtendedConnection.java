package nl.ixvodex.libx.firebird;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

import nl.ixvodex.util.io.UncloseableInputStream;
import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.StatementKey;

import org.firebirdsql.jdbc.FBBlob;
import org.firebirdsql.jdbc.FBBlobInputStream;
import org.firebirdsql.jdbc.FBConnection;
import org.firebirdsql.jdbc.FBSQLException;
import org.firebirdsql.jdbc.InternalTransactionCoordinator;

/**
 * FirebirdExtendedConnection augments the DefaultExtendedConnection class with required
 * functionality unique for Firebird.
 */
public class FirebirdExtendedConnection extends DefaultExtendedConnection {
	/**
	 * Cache of the last size read by getBlobInputStream; getBlobSize only reads it. Long.MIN_VALUE
	 * means nothing is cached yet, so the first call always goes to the database unless that
	 * handle is passed.
	 */
	private long lastBlobHandle = Long.MIN_VALUE;
	private long lastBlobSize = Long.MIN_VALUE;

	FirebirdExtendedConnection(final FirebirdExtendedDataSource dataSource) throws SQLException {
		super(dataSource);
	}

	protected FirebirdExtendedStatement createExtendedStatement(final StatementKey key) throws SQLException {
		return new FirebirdExtendedStatement(this, key);
	}

	/**
	 * Overridden so that FirebirdExtendedDataSource, in this package, can swap the native
	 * connection during compact().
	 */
	protected void setNativeConnection(final Connection nativeConnection) throws SQLException {
		super.setNativeConnection(nativeConnection);
	}

	/**
	 * Overridden for the same reason: compact() closes the native connections of free pooled
	 * connections through it.
	 */
	protected Connection getOpenNativeConnection() {
		return super.getOpenNativeConnection();
	}

	/**
	 * Gets the size of the BLOB with the specified identification.
	 *
	 * @param blobHandle BLOB identification.
	 * @return The size of the BLOB in bytes.
	 * @throws java.sql.SQLException
	 */
	public long getBlobSize(final long blobHandle) throws SQLException {
		// For performance reasons we check if the size is requested for the same BLOB
		// for which the size has been requested last time.
		if (lastBlobHandle == blobHandle)
			return lastBlobSize;

		try {
			final FBConnection c = (FBConnection) getNativeConnection();
			final InternalTransactionCoordinator coordinator = (InternalTransactionCoordinator) c.getStatementListener();
			// Starts a transaction if none is active, before the BLOB is opened through the GDS
			// helper.
			coordinator.ensureTransaction();

			final FBBlob blob = new FBBlob(c.getGDSHelper(), blobHandle);
			return blob.length();
		}
		catch (Exception ex) {
			// Every failure is wrapped, including a native connection that is not a Jaybird
			// FBConnection.
			throw new FBSQLException(ex);
		}
	}

	/**
	 * Gets the BLOB reader for the BLOB with the specified identification.
	 *
	 * @param blobHandle BLOB identification.
	 * @return The BLOB reader.
	 * @throws java.sql.SQLException
	 */
	public InputStream getBlobInputStream(final long blobHandle) throws SQLException {
		final FBConnection c = (FBConnection) getNativeConnection();
		final InternalTransactionCoordinator coordinator = (InternalTransactionCoordinator) c.getStatementListener();
		coordinator.ensureTransaction();

		final FBBlob blob = new FBBlob(c.getGDSHelper(), blobHandle);
		final FBBlobInputStream res = (FBBlobInputStream) blob.getBinaryStream();
        try{
            lastBlobSize = res.length();
        }catch (IOException e) {
            try { res.close(); } catch (IOException ignored) { }
            try { blob.free(); } catch (SQLException ignored) { }
            throw new SQLException(e);
        }
		lastBlobHandle = blobHandle;
		// Closing the returned stream closes both the binary stream and the BLOB.
		return new UncloseableInputStream(res) {
			public void close() throws IOException {
				res.close();
				try {
					blob.free();
				} catch (SQLException e) {
					throw new IOException(e.getMessage(), e);
				}
			}
		};
	}


}

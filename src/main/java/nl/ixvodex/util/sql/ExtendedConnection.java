package nl.ixvodex.util.sql;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Extended java sql connection interface
 */
public interface ExtendedConnection extends java.sql.Connection {

	/**
	 * Gets the native connection wrapped by this connection
	 * 
	 * @return the native connection
	 */
	public Connection getNativeConnection();

	/**
	 * These overrides narrow the return types to the Extended interfaces so callers need no casts.
	 */
	public ExtendedPreparedStatement prepareStatement( final String sql ) throws SQLException;

	public ExtendedPreparedStatement prepareStatement(
		final String sql, final int resultSetType, final int resultSetConcurrency )
		throws SQLException;

	public ExtendedStatement createStatement() throws SQLException;

	public ExtendedStatement createStatement(
		final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability )
		throws SQLException;

	public ExtendedStatement createStatement(
		final int resultSetType, final int resultSetConcurrency )
		throws SQLException;

	/**
	 * Blob handle access. DefaultExtendedDataSource reports no handle support and throws for these
	 * calls.
	 */
	long getBlobSize( long blobHandle ) throws SQLException;
	
	InputStream getBlobInputStream( long blobHandle ) throws SQLException;

	/** Whether blobs can be read by handle (getBlobInputStream(long)); as the data source says. */
	default boolean isBlobHandleSupported() {
		return getDataSource().isBlobHandleSupported();
	}

	/** Reads the whole blob with the given handle. */
	default byte[] getBlobBytes( long blobHandle ) throws SQLException {
		try( InputStream in = getBlobInputStream( blobHandle ) ) {
			return in.readAllBytes();
		} catch( java.io.IOException e ) {
			throw new SQLException( e.getMessage(), e );
		}
	}
	
	/** Get the data source that created this connection */
	public ExtendedDataSource getDataSource();

	/** The database type name of the data source that created this connection (SqlScript's #iftablemissinganddatabasetype) */
	default String getDatabaseTypeName() {
		return getDataSource().getDatabaseTypeName();
	}
}

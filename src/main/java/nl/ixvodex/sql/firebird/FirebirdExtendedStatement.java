/*
 * Wraps a Firebird prepared statement so it matches the data source's settings. It checks and maps
 * timestamp parameters to the chosen storage, BIGINT milliseconds or native timestamps. Binary
 * streams become temporary blobs that are freed after every execute, batch execute, batch clear
 * and close. Fetch size is skipped for SQL that mentions UPDATE or INSERT. Each query first ends
 * the transactions held by the data source's other connections.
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
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;

public class FirebirdExtendedStatement extends DefaultExtendedStatement
{
	private final boolean timestampsAsLongs;
	/**
	 * Created on the first streamed parameter; it holds the blobs created by setBinaryStream until
	 * the next execute, clear or close frees them.
	 */
	private List<Blob> temporaryBlobs = null;

	//************************************************************************************************

	FirebirdExtendedStatement(final FirebirdExtendedConnection connection, final DefaultExtendedStatement.NativeStatement statement) throws SQLException
	{
		super(connection, statement);
		timestampsAsLongs = ((FirebirdExtendedDataSource) connection.getDataSource()).isTimestampsAsLongs();
	}

	@Override
	protected FirebirdExtendedResultSet createExtendedResultSet(final ResultSet resultSet, final DefaultExtendedResultSet.Recycled recycled)
	{
		return new FirebirdExtendedResultSet(this, resultSet, recycled);
	}

	//************************************************************************************************

	@Override
	public void setFetchSize(final int rows) throws SQLException
	{
		final String sql = getSql();
		if (sql != null && TextUtils.containsIgnoreCase(sql, "UPDATE"))
			return;
		if (sql != null && TextUtils.containsIgnoreCase(sql, "INSERT"))
			return;
		super.setFetchSize(rows);
	}

	//-------------------------------------------------------------------------------------------------------

	@Override
	public void setTimestamp(final int parameterIndex, final Timestamp timestamp) throws SQLException
	{
		// The range check runs before the closed check, so an out-of-range value is rejected even
		// on a closed statement.
		if (timestamp != null && !connection.getDataSource().getSupportedTimeStampPeriod().contains(timestamp))
			throw new SQLException(timestamp + " not supported");
		checkClosed();
		try
		{
			final PreparedStatement nativePreparedStatement = getNativePreparedStatement();
			if (timestampsAsLongs)
			{
				if (timestamp == null)
					nativePreparedStatement.setNull(parameterIndex, Types.BIGINT);
				else
					nativePreparedStatement.setLong(parameterIndex, timestamp.getTime());
			}
			else
				nativePreparedStatement.setTimestamp(parameterIndex, timestamp);
			// Only non-null values are recorded in the parameter arrays at the zero-based index,
			// with type TIMESTAMP, 8 bytes and the millisecond value; parameter 1 fills slot 0.
			if (timestamp != null)
			{
				n.parameterTypes[parameterIndex - 1] = Types.TIMESTAMP;
				n.parameterLengths[parameterIndex - 1] = Long.BYTES;
				n.parameterLongs[parameterIndex - 1] = timestamp.getTime();
			}
		}
		catch (final SQLRecoverableException e)
		{
			connection.markDead();
			throw e;
		}
		catch (final Exception e)
		{
			throw new SQLException("Error setting timestamp parameter  " + parameterIndex + " with " + timestamp + " " + ExceptionUtils.getMessage(e), e);
		}
	}

	//************************************************************************************************

	@Override
	public void setBinaryStream(final int parameterIndex, final InputStream stream) throws SQLException
	{
		final Blob blob = connection.createBlob();
		try (OutputStream output = blob.setBinaryStream(1))
		{
			final long copy = IOUtils.copy(stream, output, new byte[1 << 10]);
			assert !(stream instanceof BlobInputStream) || copy == ((BlobInputStream) stream).getBlobSize();
		}
		catch (final IOException e)
		{
			final SQLException exception = new SQLException(e);
			try
			{
				blob.free();
			}
			catch (final SQLException f)
			{
				exception.addSuppressed(f);
			}
			throw exception;
		}
		setBlob(parameterIndex, blob);
		// Remove blob when finished
		if (temporaryBlobs == null)
			temporaryBlobs = new ArrayList<>();
		temporaryBlobs.add(blob);
	}

	@Override
	public int[] executeBatch() throws SQLException
	{
		try
		{
			return super.executeBatch();
		}
		finally
		{
			cleanUpTemporaryLobs();
		}
	}

	@Override
	public int executeUpdate() throws SQLException
	{
		try
		{
			return super.executeUpdate();
		}
		finally
		{
			cleanUpTemporaryLobs();
		}
	}

	@Override
	public boolean execute() throws SQLException
	{
		try
		{
			return super.execute();
		}
		finally
		{
			cleanUpTemporaryLobs();
		}
	}

	@Override
	public void clearBatch() throws SQLException
	{
		try
		{
			super.clearBatch();
		}
		finally
		{
			cleanUpTemporaryLobs();
		}
	}

	@Override
	public DefaultExtendedResultSet executeQuery(final String sql) throws SQLException
	{
		// Ends the other connections' open transactions before the query runs.
		connection.getDataSource().endAllOtherTransactions(connection);
		return super.executeQuery(sql);
	}

	/**
	 * Frees every recorded blob and empties the list; a null list means no stream parameter was
	 * ever bound.
	 */
	private void cleanUpTemporaryLobs() throws SQLException
	{
		if (temporaryBlobs != null)
		{
			final int size = temporaryBlobs.size();
			for (int i = 0; i < size; i++)
				temporaryBlobs.get(i).free();
			temporaryBlobs.clear();
		}
	}

	/**
	 * Blob cleanup errors are ignored so the base close always runs.
	 */
	@Override
	public void close()
	{
		try
		{
			cleanUpTemporaryLobs();
		}
		catch (final SQLException e)
		{
			// ignore
		}
		super.close();
	}

	@Override
	public ExtendedResultSet executeQuery_2(String sql) throws SQLException 
	{
		return executeQuery(sql);
	}
}

/*
 * Reads result columns from Firebird statements and handles timestamps, blob handles and driver
 * failures in a Firebird-specific way. The timestampsAsLongs flag is copied from the owning data
 * source at construction. When it is set, timestamp columns hold BIGINT milliseconds instead of
 * native timestamps. An unexpected NullPointerException from the driver during row fetching is
 * turned into a recoverable SQL error.
 */
package nl.ixvodex.sql.firebird;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;

import nl.ixvodex.sql.DefaultExtendedResultSet;
import nl.ixvodex.util.TextUtils;

import org.firebirdsql.jdbc.FBBlob;

public class FirebirdExtendedResultSet extends DefaultExtendedResultSet
{

	private final boolean timestampsAsLongs;

	//*****************************************************************************************************

	FirebirdExtendedResultSet(final FirebirdExtendedStatement statement, final ResultSet resultSet, final Recycled recycled)
	{
		super(statement, resultSet, recycled);
		timestampsAsLongs = ((FirebirdExtendedDataSource) statement.getConnection().getDataSource()).isTimestampsAsLongs();
	}

	//*****************************************************************************************************

	@Override
	public long getBlobHandle(final int columnIndex) throws SQLException
	{
		logBytes(Long.BYTES);
		markColumnUsed(columnIndex);
		final FBBlob blob = (FBBlob) super.getBlob(columnIndex);
		if (blob == null)
			return -1;
		return blob.getBlobId();
	}

	//-------------------------------------------------------------------------------------------------

	@Override
	public Timestamp getTimestamp(final int columnIndex) throws SQLException
	{
		wasNullValid = true;
		logBytes(Long.BYTES);
		markColumnUsed(columnIndex);
		// In long mode the column is read as milliseconds; wasNull distinguishes NULL from a
		// stored 0.
		if (timestampsAsLongs)
		{
			final long value = nativeResultSet.getLong(columnIndex);
			if (nativeResultSet.wasNull())
				return null;
			return new Timestamp(value);
		}
		final Timestamp timestamp = nativeResultSet.getTimestamp(columnIndex);
		if (TextUtils.equals(getMetaData().getColumnLabel(columnIndex), "DATABASETIME") && statement.getSql() != null && statement.getSql().contains("CURRENT_TIMESTAMP"))
			return timestamp; // database time query answered with the server's value
		return timestamp;
	}

	@Override
	public long getTimeStampAsMillis(final int columnIndex) throws SQLException
	{
		// In long mode the raw stored milliseconds are returned without building a Timestamp.
		// Callers check wasNull to tell NULL from 0.
		if (timestampsAsLongs)
		{
			wasNullValid = true;
			logBytes(Long.BYTES);
			markColumnUsed(columnIndex);
			return nativeResultSet.getLong(columnIndex);
		}
		return super.getTimeStampAsMillis(columnIndex);
	}

	@Override
	public boolean next() throws SQLException
	{
		try
		{
			return super.next();
		}
		catch (final NullPointerException e)
		{
			// a NullPointerException from the driver is reported as a lost transaction
			throw new SQLRecoverableException("Transaction lost", e);
		}
	}
}

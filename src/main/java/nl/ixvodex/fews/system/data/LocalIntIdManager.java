/*
 * Hands out integer LocalIntId values in increasing order, starting one past the highest id
 * already stored. reset seeds the counter from the database: on Firebird it reads the
 * GEN_localIntId generator and any rows above it, and elsewhere it takes MAX over TimeSeries.
 * After that, creating and freeing ids happens only in memory. On Firebird, close writes the
 * counter back into the generator so the next run starts from it.
 */
package nl.ixvodex.fews.system.data;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;

public class LocalIntIdManager
{
	private final ExtendedDataSource dataSource;
	private final SynchInsertIntoTimeSeriesManipulator synchInsertIntoTimeSeriesManipulator;

	/**
	 * Next id to hand out. It is volatile because reset, close and the getter read or write it
	 * outside the synchronized methods.
	 */
	private volatile int newLocalIntId = -1;

	public LocalIntIdManager( ExtendedDataSource dataSource ) throws SQLException
	{
		if( dataSource == null ) throw new IllegalArgumentException( "connection == null" );
		this.dataSource = dataSource;
		synchInsertIntoTimeSeriesManipulator = new SynchInsertIntoTimeSeriesManipulator( dataSource, this );
		reset();
	}

	public synchronized int createLocalIntId()
	{
		return newLocalIntId++;
	}

	/**
	 * Only the most recently created id can be given back. With the counter at 8, freeing 7 sets
	 * it to 7, while freeing 5 does nothing, so older ids are never reused.
	 */
	public synchronized void freeLocalIntId( int localIntId )
	{
		if( newLocalIntId != localIntId + 1 )
			return;
		--newLocalIntId;
	}

	public void reset() throws SQLException
	{
		// The match ignores case, so any type name containing "firebird" takes the generator path.
		if( TextUtils.containsIgnoreCase( dataSource.getDatabaseTypeName(), "firebird" ) )
			newLocalIntId = getFirebirdMaxLocalIntId() + 1;
        else
			newLocalIntId = getMsAccessMaxLocalIntId() + 1;
    }

	public void close() throws SQLException
	{
		synchInsertIntoTimeSeriesManipulator.close();
		if( !TextUtils.containsIgnoreCase( dataSource.getDatabaseTypeName(), "firebird" ) )
			return;
		
		final ExtendedConnection connection = dataSource.getConnection();
		try
		{
			final Statement statement = connection.createStatement();
			try
			{
				statement.execute( "SET GENERATOR GEN_localIntId TO " + newLocalIntId );
			}
			finally
			{
				statement.close();
			}
		}
		finally
		{
			connection.close();
		}
	}

	private int getMsAccessMaxLocalIntId() throws SQLException
	{
		final ExtendedConnection connection = dataSource.getConnection();
		try
		{
			final Statement statement = connection.createStatement();
			try
			{
				final ResultSet resultSet = statement.executeQuery( "SELECT MAX(LocalIntId) FROM TimeSeries" );
				try
				{
					final boolean successFul = resultSet.next();
					if( !successFul )
						throw new SQLException( "SELECT MAX(LocalIntId) FROM TimeSeries" );
					final int res = resultSet.getInt( 1 );
					// An empty TimeSeries gives NULL, which becomes -1 so reset starts ids at 0.
					return resultSet.wasNull() ? -1 : res;
				}
				finally
				{
					resultSet.close();
				}
			}
			finally
			{
				statement.close();
			}
		}
		finally
		{
			connection.close();
		}
	}

	private int getFirebirdMaxLocalIntId() throws SQLException
	{
		final ExtendedConnection connection = dataSource.getConnection();
		try
		{
			final Statement statement = connection.createStatement();
			try
			{
				// GEN_ID with an increment of 0 reads the generator's current value without
				// advancing it.
				final ResultSet generatorResultSet = statement.executeQuery( "SELECT GEN_ID(GEN_localIntId, 0) FROM RDB$DATABASE" );
				final int newLocalIntId;
				try
				{
					final boolean successFul = generatorResultSet.next();
					newLocalIntId = generatorResultSet.getInt( 1 );
					if( !successFul )
						throw new SQLException( "SELECT GEN_ID(GEN_localIntId, 0) FROM RDB$DATABASE" );
				}
				finally
				{
					generatorResultSet.close();
				}

				// The generator is only written back on close, so rows can hold ids at or above
				// its value; taking their maximum keeps new ids past them.
				final ResultSet resultSet = statement.executeQuery( "SELECT MAX(LocalIntId) FROM TimeSeries " +
						"WHERE LocalIntId >= " + newLocalIntId );
				try
				{
					final boolean successFul = resultSet.next();
					if( !successFul )
						throw new SQLException( "SELECT MAX(LocalIntId) FROM TimeSeries " +
								"WHERE LocalIntId >= " + newLocalIntId );
					final int res = resultSet.getInt( 1 );
					// With no such rows this returns the generator minus one, so generator 50
					// gives 49 and reset restarts the counter at 50.
					return resultSet.wasNull() ? newLocalIntId - 1 : res;
				}
				finally
				{
					resultSet.close();
				}
			}
			finally
			{
				statement.close();
			}
		}
		finally
		{
			connection.close();
		}
	}

	public int getNewLocalIntId()
	{
		return newLocalIntId;
	}

	public SynchInsertIntoTimeSeriesManipulator getSynchInsertIntoTimeSeriesManipulator()
	{
		return synchInsertIntoTimeSeriesManipulator;
	}
}

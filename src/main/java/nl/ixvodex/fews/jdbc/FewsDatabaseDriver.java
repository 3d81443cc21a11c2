/*
 * A JDBC driver that hands out connections to the embedded local database behind the data source
 * given to setDataSource. Loading the class registers one instance with DriverManager.
 * setDataSource must then be called before connect, which builds a fresh single-connection data
 * source for the same database files on every call. Each returned connection stays in a concurrent
 * set until its close method shuts down both the connection and its own data source, and
 * getClientConnectionCount reports how many remain.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.UncloseableConnection;
import nl.ixvodex.sql.derby.DerbyExtendedDataSource;
import nl.ixvodex.sql.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

public class FewsDatabaseDriver implements Driver
{
	/**
	 * Holds connections that have been handed out and not yet closed; the concurrent set lets
	 * connect and close run on different threads.
	 */
	private static final Set<ExtendedConnection> CONNECTIONS = Collections.newSetFromMap(new ConcurrentHashMap<>());
	private static ExtendedDataSource dataSource;

	static
	{
		try
		{
			// A registration failure is rethrown unchecked, which makes class initialisation fail.
			DriverManager.registerDriver(new FewsDatabaseDriver());
		}
		catch(SQLException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void setDataSource(ExtendedDataSource dataSource)
	{
		Arguments.require.notNull(dataSource);
		FewsDatabaseDriver.dataSource = dataSource;
	}

	public Connection connect(String jdbc, Properties properties) throws SQLException
	{
		// Returning null for a URL this driver does not accept follows the java.sql.Driver
		// contract and lets DriverManager try other drivers; the properties argument is not read.
		if(!acceptsURL(jdbc)) return null;
		final ExtendedDataSource newDataSource = createDataSource();
		ExtendedConnection opened = null;
		try
		{
			opened = newDataSource.getConnection();
		}
		finally
		{
			// If getConnection throws, opened stays null and the new data source is closed before
			// the exception propagates.
			if(opened == null) newDataSource.close();
		}
		final ExtendedConnection connection = opened;
		CONNECTIONS.add(connection);
		return new UncloseableConnection(connection)
		{
			@Override
			public void close()
			{
				// The data source is read from the connection before the connection is closed and
				// is then closed itself, so each connection releases the data source that was
				// built for it.
				ExtendedDataSource dataSource = connection.getDataSource();
				connection.close();
				dataSource.close();
				CONNECTIONS.remove(connection);
			}
		};
	}

	private static ExtendedDataSource createDataSource() throws SQLException
	{
		// Only embedded local stores are accepted. The class checks use exact equality, so a
		// subclass of a supported data source type also ends in the final exception.
		if(!dataSource.getLocal().isEmbedded())
			throw new SQLException("No local datastore used for "+ FewsInstance.getName());
		else if(dataSource.getClass() == FirebirdExtendedDataSource.class)
		{
			FirebirdExtendedDataSource dataSource = (FirebirdExtendedDataSource) FewsDatabaseDriver.dataSource;
			// Each branch copies only the database location and, for Firebird, the timestamp
			// setting, with one connection, no event dispatch thread connections and no database
			// creation.
			return new FirebirdExtendedDataSource.Builder()
					.setAllowEventDispatchThreadConnection(false)
					.setConnectionCount(1)
					.setCreateIfNotExist(false)
					.setFdb(dataSource.getFdb())
					.setTimestampsAsLongs(dataSource.isTimestampsAsLongs())
					.create();
		}
		else if(dataSource.getClass() == DerbyExtendedDataSource.class)
		{
			DerbyExtendedDataSource dataSource = (DerbyExtendedDataSource) FewsDatabaseDriver.dataSource;
			return new DerbyExtendedDataSource.Builder()
					.setAllowEventDispatchThreadConnection(false)
					.setConnectionCount(1)
					.setCreateIfNotExist(false)
					.setDir(dataSource.getDir())
					.create();
		}
		else if(dataSource.getClass() == HyperExtendedDataSource.class)
		{
			HyperExtendedDataSource dataSource = (HyperExtendedDataSource) FewsDatabaseDriver.dataSource;
			return new HyperExtendedDataSource.Builder()
					.setAllowEventDispatchThreadConnection(false)
					.setConnectionCount(1)
					.setDir(dataSource.getFile())
					.setCreateIfNotExist(false)
					.create();
		}
		throw new SQLException("Unsupported vjdbc local datastore format  "+dataSource);
	}

	public boolean acceptsURL(String jdbc)
	{
		return jdbc.equals("jdbc:fewsDatabase");
	}

	public DriverPropertyInfo[] getPropertyInfo(String s, Properties properties)
	{
		return Clasz.driverPropertyInfos.emptyArray();
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return true;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("Not implemented");
	}

	public static int getClientConnectionCount()
	{
		return CONNECTIONS.size();
	}
}

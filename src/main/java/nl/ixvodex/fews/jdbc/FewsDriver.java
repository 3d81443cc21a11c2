package nl.ixvodex.fews.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver of the "FewsDataStore" connection that FewsJdbcServer serves through vjdbc: each
 * connect opens a FewsConnection on the data store of the running instance
 * (FewsInstance.setDataStore must have run). The url cannot choose another store, so any url is
 * taken. The server loads the driver by its class name; it is not registered with DriverManager.
 */
public class FewsDriver implements Driver
{
	public Connection connect(String url, Properties info) throws SQLException
	{
		return new FewsConnection();
	}

	public boolean acceptsURL(String url) throws SQLException
	{
		return true;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		return new DriverPropertyInfo[0];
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
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}

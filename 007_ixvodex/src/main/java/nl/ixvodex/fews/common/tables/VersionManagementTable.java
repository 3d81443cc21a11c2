/*
 * Reads the current schema version from the VersionManagement table's CURRENT_SCHEMA row.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.sql.ExtendedDataSource;

public class VersionManagementTable
{
	private final ExtendedDataSource dataSource;

	public VersionManagementTable(final ExtendedDataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	public String getSchemaVersion() throws SQLException
	{
		// The one-element array lets the callback pass a value back; the method returns null when
		// no row exists, and only the first row is read.
		final String[] result = new String[1];
		dataSource.getLocal().executeQuery("SELECT versionId FROM VersionManagement WHERE componentId = 'CURRENT_SCHEMA'", rs -> {
			if (rs.next()) result[0] = rs.getString("versionId");
		});
		return result[0];
	}
}

/*
 * Writes and reads the running software version, stored in the VersionRunning row whose
 * componentId is MC_SOFTWARE_VERSION.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;

public class VersionRunningTable
{
	private final ExtendedDataSource dataSource;

	public VersionRunningTable(final ExtendedDataSource dataSource)
	{
		this.dataSource = dataSource;
	}

	public void setSoftwareVersion(final String versionId) throws SQLException
	{
		// Hands the data source an UPDATE of the existing row and an INSERT that creates it. The
		// UPDATE callback returns the result of tryCommitExecuteUpdate.
		dataSource.upsert("UPDATE VersionRunning"
				+ " SET versionId = ?"
				+ " WHERE componentId = 'MC_SOFTWARE_VERSION'"
			, ps -> {
				ps.setString("versionId", versionId);
				return FewsSqlUtils.tryCommitExecuteUpdate(ps);
			}, "INSERT INTO VersionRunning (componentId, versionId)"
			, ps -> {
				ps.setString("componentId", "MC_SOFTWARE_VERSION");
				ps.setString("versionId", versionId);
				FewsSqlUtils.commitInsert(ps);
			}
		);
	}

	public String getSoftwareVersion() throws SQLException
	{
		// The one-element array carries the value out of the callback; the result is null when the
		// row is absent.
		final String[] result = new String[1];
		dataSource.getLocal().executeQuery("SELECT versionId FROM VersionRunning WHERE componentId = 'MC_SOFTWARE_VERSION'", rs -> {
			if (rs.next()) result[0] = rs.getString("versionId");
		});
		return result[0];
	}
}

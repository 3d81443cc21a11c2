/*
 * Writes and reads the running software version, which is stored in the VersionRunning row whose
 * componentId is MC_SOFTWARE_VERSION.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;

public final class VersionRunningTable {
    private final ExtendedDataSource dataSource;

    public VersionRunningTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setSoftwareVersion(String version) throws SQLException {
        // The update callback hands the result of tryCommitExecuteUpdate back to the upsert. The
        // insert callback sets both columns, because a new row still needs its componentId.
        dataSource.upsert("UPDATE VersionRunning SET versionId = ? WHERE componentId = 'MC_SOFTWARE_VERSION'", statement -> {
            statement.setString("versionId", version);
            return FewsSqlUtils.tryCommitExecuteUpdate(statement);
        }, "INSERT INTO VersionRunning (componentId, versionId)", statement -> {
            statement.setString("componentId", "MC_SOFTWARE_VERSION");
            statement.setString("versionId", version);
            FewsSqlUtils.commitInsert(statement);
        });
    }

    public String getSoftwareVersion() throws SQLException {
        // A one-element array lets the lambda pass the value out. It stays null when no row
        // matches, and only the first row is read.
        final String[] versions = new String[1];
        dataSource.getLocal().executeQuery("SELECT versionId FROM VersionRunning WHERE componentId = 'MC_SOFTWARE_VERSION'", resultSet -> {
            if (resultSet.next()) {
                versions[0] = resultSet.getString("versionId");
            }
        });
        return versions[0];
    }

}

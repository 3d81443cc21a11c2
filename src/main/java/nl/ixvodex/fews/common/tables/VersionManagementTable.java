/*
 * Reads the current schema version from the VersionManagement row whose componentId is
 * CURRENT_SCHEMA.
 */
package nl.ixvodex.fews.common.tables;

import java.sql.SQLException;

import nl.ixvodex.sql.ExtendedDataSource;

public final class VersionManagementTable {
    private final ExtendedDataSource dataSource;

    public VersionManagementTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getSchemaVersion() throws SQLException {
        final String[] versions = new String[1];
        dataSource.getLocal().executeQuery("SELECT versionId FROM VersionManagement WHERE componentId = 'CURRENT_SCHEMA'", resultSet -> {
            if (resultSet.next()) {
                versions[0] = resultSet.getString("versionId");
            }
        });
        // Only the first matching row is read, and null is returned when no row matches.
        return versions[0];
    }

}

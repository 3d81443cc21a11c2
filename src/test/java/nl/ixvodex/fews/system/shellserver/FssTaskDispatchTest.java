package nl.ixvodex.fews.system.shellserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import nl.ixvodex.fews.common.configupload.ConfigRevisionFromZipLoader;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The region configuration uploaded into a new MC database as the config manager's "import
 * config.zip as root" does (ConfigRevisionFromZipLoader.processImportFilesNoGUI on the unzipped
 * Config folder): its files in the config tables and a new ConfigRevisionSets row.
 */
class FssTaskDispatchTest {
    @TempDir
    Path dir;

    @Test
    void theRegionConfigIsUploadedAndTheMcHandsItsTaskToTheShell() throws Exception {
        try (McTestDatabase database = new McTestDatabase()) {
            try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
                FewsSqlUtils.setMcId(connection, "MC00");
            }
            McTestDatabase.writeClientConfig(dir, database.server.getUrl());
            assertEquals(0, McProgram.run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml").exitCode);

            try (ExtendedDataSource dataSource = database.openDataSource()) {
                String[] errors = ConfigRevisionFromZipLoader.processImportFilesNoGUI(Path.of("src/test/resources/explorer/region").toFile(),
                        "config.zip", new DatabaseRevisionManager(dataSource), "MC00", dataSource, "test");
                assertEquals(List.of(), List.of(errors));
            }
            assertEquals("1", query(database, "SELECT count(*) FROM ConfigRevisionSets"));
            assertEquals("ImportObserved", query(database, "SELECT workflowId FROM WorkflowFiles WHERE workflowId = 'ImportObserved' AND synchLevel <> 0"));
        }
    }

    private static String query(McTestDatabase database, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}

package nl.ixvodex.fews.system.workflowrunner;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * For the tests of workflows of the example region: each test works on its own copy of the region, runs workflows
 * as WorkflowRunnerImportTest runs them (WorkflowRunner.runWorkflow in a child JVM) and reads the local Derby store.
 */
abstract class WorkflowTestSupport {
    @TempDir
    Path tempDir;

    File regionDir;

    String run(String workflowId, String... jvmArguments) throws Exception {
        WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
        runner.tempDir = tempDir;
        return runner.run(regionDir, workflowId, jvmArguments);
    }

    @BeforeEach
    void copyRegion() throws Exception {
        regionDir = new File(tempDir.toFile(), "region");
        WorkflowRunnerImportTest.copyRegion(regionDir);
    }

    /** The rows of a query on the local store, their columns separated by a space. */
    List<String> query(String sql) throws Exception {
        File store = new File(regionDir, "localDataStore/local.derby");
        System.setProperty("derby.stream.error.file", new File(tempDir.toFile(), "derby.log").getPath());
        List<String> res = new ArrayList<String>();
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + store.getPath())) {
            ResultSet resultSet = connection.createStatement().executeQuery(sql);
            while (resultSet.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) row.append(i == 1 ? "" : " ").append(resultSet.getString(i));
                res.add(row.toString());
            }
        } finally {
            try {
                DriverManager.getConnection("jdbc:derby:" + store.getPath() + ";shutdown=true");
            } catch (java.sql.SQLException e) {
                // a shut down database reports itself with an SQLException
            }
        }
        return res;
    }
}

package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Workflows of the example region with the general adapter and other import types, run as
 * WorkflowRunnerImportTest runs them (WorkflowRunner.runWorkflow in a child JVM); the test reads the
 * local Derby store afterwards.
 */
class WorkflowModulesTest {
    @TempDir
    Path tempDir;

    private File regionDir;

    private String run(String workflowId) throws Exception {
        WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
        runner.tempDir = tempDir;
        regionDir = new File(tempDir.toFile(), "region");
        return runner.run(regionDir, workflowId);
    }

    /** The rows of a query on the local store, their columns separated by a space. */
    private List<String> query(String sql) throws Exception {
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

    /**
     * ImportRunCommonAdapter: the general adapter exports the imported H.obs as PI, runs the common
     * adapter's pre-adapter (Java), the model (a shell script, Q = 10 H) and the post-adapter, and
     * imports the post-adapter's PI output as Q.obs.
     */
    @Test
    void generalAdapterRunsTheCommonAdapterAndImportsItsOutput() throws Exception {
        String out = run("ImportRunCommonAdapter");
        Path module = regionDir.toPath().resolve("Modules/CommonAdapter");
        String exported = Files.readString(module.resolve("import/input.xml"));
        assertTrue(exported.contains("<locationId>H-1003</locationId>") && exported.contains("value=\"1.45\""), exported + out);
        assertTrue(Files.readAllLines(module.resolve("work/model_out.txt")).contains("202601100500 14.5 11 6.5"), out);
        String output = Files.readString(module.resolve("export/output.xml"));
        assertTrue(output.contains("<parameterId>Q.obs</parameterId>") && output.contains("time=\"05:00:00\" value=\"14.5\""), output);

        List<String> rows = query("SELECT moduleInstanceId, parameterId, locationId FROM TimeSeries WHERE moduleInstanceId = 'RunCommonAdapter'");
        assertEquals(List.of("RunCommonAdapter Q.obs $H-100#1#2#3"), rows, out);
    }
}

package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The forecast mixer display (explorer task "Forecast Mixer") of the example region, in the docking explorer at system time
 * 01:00: with filter "Forecasts" selected, its mixing "Water level" weighs the imported forecast of Town bridge (H.for,
 * forecast 00:00) 100 % at 01:00-05:00, and "Generate temporary mixed time series" stores the mix as H.for of module instance
 * ForecastMixer at H-1002, written by a new IFD task run of the task "forecast mixer", which the time series display shows.
 */
class ExplorerForecastMixerTest extends ExplorerTestSupport {

    @Test
    void generatedMixIsStoredAsAForecastMixerRun() throws Exception {
        Path region = copyRegion();
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\nT0=2026-01-10 01:00:00\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        // the forecast at T0 2026-01-10 00:00
        Files.createDirectories(region.resolve("ColdStates"));
        Process run = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "nl.ixvodex.fews.system.workflowrunner.WorkflowRunnerImportTest",
                region.toString(), "ImportForecastCheckThresholds", "1768003200000").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, run.waitFor());
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Forecast Mixer"));
        // filter "Forecasts", then the mixer's button "Generate temporary mixed time series"
        type("CLICK:70,184");
        Thread.sleep(2000);
        type("CLICK:231,148");
        Thread.sleep(4000);
        // the time series display of Town bridge, Water level forecast: the mix is drawn as the second (red) line
        String colors = type("CLICK:60,275", "CLICK:80,351", "CLICK:60,35", "COLORS");
        assertTrue(Integer.parseInt(colors.split(" ")[0]) > 0, colors);
        // the mixer flushed its run: the store holds it before the explorer closes its data store
        process.destroyForcibly();
        process.waitFor();

        List<String> rows = new ArrayList<>();
        System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
        String url = "jdbc:derby:" + region.resolve("localDataStore/local.derby");
        try (Connection connection = DriverManager.getConnection(url);
             ResultSet resultSet = connection.createStatement().executeQuery("SELECT t.parameterId, t.locationId, k.workflowId, s.taskRunType"
                     + " FROM TimeSeries t, ModuleInstanceRuns m, TaskRuns r, Tasks k, SystemActivities s WHERE t.moduleInstanceId = 'ForecastMixer'"
                     + " AND m.moduleInstanceId = t.moduleInstanceId AND r.taskRunId = m.taskRunId AND k.taskId = r.taskId AND s.taskRunId = r.taskRunId")) {
            while (resultSet.next()) rows.add(resultSet.getString(1) + ' ' + resultSet.getString(2) + ' ' + resultSet.getString(3) + ' ' + resultSet.getString(4));
        } finally {
            try {
                DriverManager.getConnection(url + ";shutdown=true");
            } catch (java.sql.SQLException e) {
                // a shut down database reports itself with an SQLException
            }
        }
        assertEquals(List.of("H.for H-1002 forecast mixer IFD"), rows);
    }
}

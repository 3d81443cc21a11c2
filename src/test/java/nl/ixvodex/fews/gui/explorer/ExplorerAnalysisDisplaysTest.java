package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The analysis displays of the example region, opened from their explorer tasks in the Tools menu:
 * system monitor (x 369), objective analyzer (x 525), sensor net (x 664), calibration (x 776).
 */
class ExplorerAnalysisDisplaysTest extends ExplorerTestSupport {
    private Path started() throws Exception {
        Path region = copyRegion();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        return region;
    }

    @Test
    void systemMonitorPostsAMessageOnItsBulletinBoard() throws Exception {
        Path region = started();
        // the task, the tab "Bulletin board", Add, the message text "OK", Apply
        type(toolsMenuTask(13));
        type("CLICK:377,257", "CLICK:1043,662", "CLICK:640,530", "SHIFT+O", "SHIFT+K", "CLICK:600,611");
        String log = waitFor(region.resolve("log.txt"), text -> text.contains("BulletinBoardPanel - Manual.Info: "));
        assertTrue(log.matches("(?s).*Manual\\.Info: [^\\n]*:OK\\r?\\n.*"), log);
    }

    @Test
    void bulletinBoardRefusesAnEmptyMessage() throws Exception {
        Path region = started();
        // Apply without text: the dialog says no text was entered (OK closes it); nothing is posted
        type(toolsMenuTask(13));
        type("CLICK:377,257", "CLICK:1043,662", "CLICK:600,611", "ENTER", "CLICK:695,611");
        Thread.sleep(2000);
        assertFalse(waitFor(region.resolve("log.txt"), text -> true).contains("Manual.Info"));
    }

    @Test
    void objectiveAnalyzerChartsTheWaterLevelAndItsMeanTrend() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // H-1001 (blue) and the running mean towards its trend (green) of the set in ObjectiveAnalyzerDisplay.xml
        type(toolsMenuTask(14));
        String[] counts = type("COLORS").split(" ");
        assertTrue(Integer.parseInt(counts[1]) > 50 && Integer.parseInt(counts[2]) > 50, "blue, green pixels: " + String.join(" ", counts));
        assertFalse(waitFor(region.resolve("log.txt"), text -> true).contains(" ERROR "));
    }

    @Test
    void objectiveAnalyzerWithoutItsConfigurationReportsIt() throws Exception {
        Path region = copyRegion();
        Files.delete(region.resolve("Config/DisplayConfigFiles/ObjectiveAnalyzerDisplay.xml"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask(14));
        String log = waitFor(region.resolve("log.txt"), text -> text.contains("ObjectiveAnalyzerDisplay - "));
        assertTrue(log.contains("Cannot get display config. file for the display instance Id 'ObjectiveAnalyzerDisplay'"), log);
    }

    @Test
    void sensorNetOpensNoCameraForARegionWithoutCameraParameters() throws Exception {
        Path region = started();
        type("CLICK:69,68", "CLICK:60,200", "CONTROL+A", "CLICK:86,376");
        type(toolsMenuTask(15));
        Thread.sleep(2000);
        String log = waitFor(region.resolve("log.txt"), text -> true);
        assertFalse(log.contains(" ERROR "), log);
    }

    @Test
    void calibrationRefusesARunWithoutItsObservedAndSimulatedSeries() throws Exception {
        Path region = started();
        // the display lists the region's workflows and series; Run says the module instance Import observed has no
        // parameter file (ENTER closes that message), no run starts
        type(toolsMenuTask(16));
        type("CLICK:542,770", "ENTER");
        Thread.sleep(2000);
        String log = waitFor(region.resolve("log.txt"), text -> true);
        assertFalse(log.contains(" ERROR ") || log.contains("calibration started"), log);
        assertTrue(process.isAlive());
    }

    @Test
    void calibrationFitsTheFactorOfTheCalibrationModel() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "RunCalibrationModel");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // the last workflow and its last module instance (RunCalibrationModel, factor 5 in its parameter file), start
        // 00:00, hourly; observed: ImportCalibrationObserved (Q = 10 H), simulated: RunCalibrationModel, both at H-1001,
        // group Discharge (Q.obs); Adjust the factor; at most 10 iterations; Run (DUD)
        type(toolsMenuTask("Calibration"));
        type("CLICK:627,289", "END", "ENTER", "CLICK:627,339", "END", "ENTER", "CLICK:387,401", "CONTROL+A");
        type("2026-01-10 00:00:00".chars().mapToObj(c -> c == '-' ? "MINUS" : c == ' ' ? "SPACE" : c == ':' ? "SHIFT+SEMICOLON" : String.valueOf((char) c)).toArray(String[]::new));
        type("TAB", "CLICK:360,450", "UP", "ENTER", "CLICK:496,503", "END", "UP", "ENTER", "CLICK:909,503", "END", "ENTER",
                "CLICK:413,579", "DOWN", "ENTER", "CLICK:828,579", "DOWN", "ENTER", "CLICK:440,219", "CLICK:1020,315",
                "CLICK:569,219", "CLICK:564,414", "CONTROL+A", "1", "0", "TAB", "CLICK:542,770");
        String report = waitFor(region.resolve("calibration.log"), text -> text.contains("Calibration completed"));
        String fitted = report.substring(report.lastIndexOf("level= ") + 7).split("\\s")[0];
        assertEquals(10, Double.parseDouble(fitted), 0.01, report);
    }
}

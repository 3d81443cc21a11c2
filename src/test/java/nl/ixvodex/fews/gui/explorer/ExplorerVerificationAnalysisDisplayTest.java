package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/**
 * The verification analysis display (explorer task "Verification Analysis", Tools menu) on the forecast of 00:00
 * (ImportForecastCheckThresholds, H.for): its data tab "Forecasts" counts six forecast values per location, none
 * verified (no value properties), and lists the values of the selected location, one row per prediction time.
 * Its tab "Flood Periods" lists the flood periods of the selected topology node's area, as the flood periods module
 * made them from the observed series, creates one and saves an edited one.
 */
class ExplorerVerificationAnalysisDisplayTest extends ExplorerTestSupport {
    @Test
    void dataTabListsTheForecastsOfTheSelectedLocation() throws Exception {
        Path region = copyRegion();
        Files.createDirectories(region.resolve("ColdStates"));
        Process run = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "nl.ixvodex.fews.system.workflowrunner.WorkflowRunnerImportTest",
                region.toString(), "ImportForecastCheckThresholds", "1768003200000").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, run.waitFor());
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Verification Analysis"));
        Thread.sleep(5000);
        type("CLICK:400,290", "CONTROL+A", "CONTROL+C");
        String locations = clipboard();
        assertEquals(3, locations.trim().split("\n").length, locations);
        assertTrue(locations.contains("Town bridge\t6\t0"), locations);
        // the first location only, then its forecast values
        type("CLICK:400,290");
        Thread.sleep(1000);
        type("CLICK:313,564", "CONTROL+A", "CONTROL+C");
        String values = clipboard();
        assertEquals(6, values.trim().split("\n").length, values);
        // forecast time, prediction time (millis), forecast value: the forecast of 00:00 for 00:00 and 05:00
        assertTrue(values.contains("Town bridge\t1768003200000\t1768003200000\t0.85"), values);
        assertTrue(values.contains("Town bridge\t1768003200000\t1768021200000\t1.06"), values);
        assertTrue(!Files.readString(region.resolve("log.txt")).contains("ERROR"), "error in log");
    }

    @Test
    void floodPeriodsTabListsCreatesAndEditsPeriodsOfTheArea() throws Exception {
        Path region = copyRegion();
        // the display follows the chosen topology node (docking explorer)
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        // H.obs at Town bridge crosses Alert at 03:00: a flood period of area Valley, 03:00-15:00
        runWorkflow(region, "ImportFloodPeriods");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // node "Example region" (area Valley), then the display, its tab Flood Periods and the period's row
        type(toolsMenuTask("Topology"));
        type("CLICK:290,178");
        type(toolsMenuTask("Verification Analysis"));
        Thread.sleep(3000);
        type("CLICK:354,180", "CLICK:240,220", "CONTROL+A", "CONTROL+C");
        String periods = clipboard();
        assertEquals(1, periods.trim().split("\n").length, periods);
        assertTrue(periods.startsWith("Valley\t") && periods.contains("Jan 10 03:00:00") && periods.contains("Jan 10 15:00:00")
                && periods.endsWith("\tProvisional"), periods);
        // Create Flood Period, OK: a provisional period of the node's area from a day before the system time to it,
        // listed second (newest start first)
        type("CLICK:421,332", "CLICK:527,501", "CLICK:240,236", "CONTROL+C");
        periods = clipboard();
        assertTrue(periods.startsWith("Valley\t") && periods.contains("Jan 09 05:00:00") && periods.endsWith("\tProvisional"), periods);
        // the first period: Edit, status Approved, Save: written to the store, listed again
        type("CLICK:240,220", "CLICK:625,332", "CLICK:768,390", "CLICK:757,427", "CLICK:831,332", "CLICK:240,220", "CONTROL+C");
        periods = clipboard();
        assertTrue(periods.contains("Jan 10 03:00:00") && periods.endsWith("\tApproved"), periods);
        assertTrue(!Files.readString(region.resolve("log.txt")).contains("ERROR"), "error in log");
    }
}

package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The threshold skill score display (explorer task "Threshold Skill Score") on the example region: the observed crossing of
 * the alert level at Town bridge (ImportCheckThresholds, 03:00) is matched with the crossing that the forecast of 00:00
 * (ImportForecastCheckThresholds, H.for, 04:00) predicts.
 */
class ThresholdSkillScoreTest extends ExplorerTestSupport {

    @Test
    void observedCrossingIsMatchedWithTheForecastCrossing() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportCheckThresholds");
        // the forecast at T0 2026-01-10 00:00
        Process run = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "nl.ixvodex.fews.system.workflowrunner.WorkflowRunnerImportTest",
                region.toString(), "ImportForecastCheckThresholds", "1768003200000").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, run.waitFor());
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask(21));
        Thread.sleep(4000);
        // the group "Observed levels", the threshold "Alert level", then the first row of the matching table
        type("CLICK:78,54", "CLICK:50,512", "CLICK:300,98", "CONTROL+A", "CONTROL+C");
        String rows = clipboard();
        assertEquals(1, rows.trim().split("\n").length, rows);
        String[] cells = rows.trim().split("\t");
        assertEquals("Town bridge", cells[0], rows);
        assertEquals("Alert level", cells[1], rows);
        assertEquals("H.obs", cells[2], rows);
        assertEquals("H.for", cells[4], rows);
        // observed 03:00 minus forecast 04:00
        assertEquals("-3600000", cells[6], rows);
    }
}

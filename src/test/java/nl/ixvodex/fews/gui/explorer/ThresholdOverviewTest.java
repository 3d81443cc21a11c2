package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The threshold overview (explorer task "Threshold Overview") on the example region: its crossing counts tab counts, per
 * location and relative period, the series of the task run of ImportCheckThresholds by the highest threshold they reach;
 * the counts are exported with the display's Export button (file chooser in the region directory).
 */
class ThresholdOverviewTest extends ExplorerTestSupport {

    @Test
    void crossingCountsOfTheObservedLevels() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportCheckThresholds");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask(22));
        Thread.sleep(4000);
        // the task run, Open, Export, file name "counts"
        type("CLICK:209,79", "CLICK:1209,65", "CLICK:1030,928", "C", "O", "U", "N", "T", "S", "ENTER");
        String counts = waitFor(region.resolve("counts.csv"), text -> text.contains("H-1003"));
        // Upper weir and Town bridge reach the alert level (0.98 m) in the last 12 hours, River mouth stays below it
        assertTrue(counts.contains("Period '-12 hour to 0'\nSite id,Site name,All Clear,Alert level,\n"
                + "H-1001,Upper weir,-,1,\nH-1002,Town bridge,-,1,\nH-1003,River mouth,1,-,\n"), counts);
    }
}

package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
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

    /** The overview's other form (ThresholdOverviewTabs.xml: tabs 1-4): its tab 3 lists the crossings of the selected set. */
    @Test
    void crossingsTabOfTheTabsForm() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportCheckThresholds");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Threshold Overview Tabs"));
        Thread.sleep(4000);
        // the task run, Open, the set "allSets" in tab 1, tab 3 ("Crossings"), its rows to the clipboard
        type("CLICK:209,79", "CLICK:1209,65", "CLICK:60,221", "CLICK:296,180", "CLICK:400,223", "CONTROL+A", "CONTROL+C");
        String rows = clipboard();
        assertTrue(rows.contains("H-1002\tTown bridge\tSat Jan 10 03:00:00 GMT 2026\tWater level observed\t1.0\t0.98\tAlert level"), rows);
        assertTrue(rows.split("\n").length == 9 && !rows.contains("H-1003"), rows);
    }

    /** Without its display configuration the overview still opens, with placeholder tabs and the failure in red in its status bar. */
    @Test
    void withoutItsConfigurationTheOverviewOpensAndReportsIt() throws Exception {
        Path region = copyRegion();
        Files.delete(region.resolve("Config/DisplayConfigFiles/ThresholdOverviewDisplay.xml"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask(22));
        type("WAIT:10,945,500,975,FF0000");
        String log = waitFor(region.resolve("log.txt"), text -> text.contains("ThresholdOverviewDisplay - "));
        assertTrue(log.contains("Cannot get display config. file for the display instance Id 'ThresholdOverviewDisplay'"), log);
    }
}

package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The predefined dashboard "Overview" of the example region (dashboards.ini in the region directory: a map and the threshold
 * events viewer side by side), opened from the explorer's Dashboards menu; its displays run in the dashboard's internal frames.
 */
class ExplorerDashboardTest extends ExplorerTestSupport {
    @Test
    void dashboardShowsItsDisplaysInFramesAndTheExplorerGoesOn() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportCheckThresholds");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // Dashboards menu, "Overview"; the threshold events frame at the right of the map frame: its rows
        type("CLICK:136,9", "CLICK:125,54");
        Thread.sleep(3000);
        type("CLICK:710,311", "CONTROL+A", "CONTROL+C");
        String rows = clipboard();
        assertTrue(rows.startsWith("Alert\tImportObserved\tH-1002\tTown bridge\tH.obs\t"), rows);
        // back in the explorer's window: filter "Observed", its locations
        type("CLICK:69,68", "CLICK:60,190", "CONTROL+A", "CONTROL+C");
        assertEquals("River mouth\nTown bridge\nUpper weir", clipboard().trim());
    }
}

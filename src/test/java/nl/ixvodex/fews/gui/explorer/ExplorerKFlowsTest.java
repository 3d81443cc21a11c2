package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The KFlows display (explorer task "KFlows", KFlows.xml) on the imported observed levels of 2026-01-10 00:00-05:00.
 */
class ExplorerKFlowsTest extends ExplorerTestSupport {
    @Test
    void meansTableHoldsTheWaterDayMeansOfTheObservedLevels() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // the Means tab, the row of water day 2026-01-10, copy
        type(toolsMenuTask("KFlows"));
        type("CLICK:376,71", "CLICK:381,282", "CONTROL+C");
        String copied = clipboard();
        // means of the six hourly values and their share of the 25 times of the water day (00:00 to 00:00, both included)
        assertTrue(copied.matches("(?s).*2026-01-10 ?\\t1\\.325\\t24\\t0\\.975\\t24\\t0\\.525\\t24.*"), copied);
        assertFalse(waitFor(region.resolve("log.txt"), text -> true).contains(" ERROR "));
    }
}

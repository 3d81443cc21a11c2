package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Displays of the example region's workflows, opened from their explorer tasks in the Tools menu: the workflow
 * navigator (25).
 */
class ExplorerWorkflowDisplaysTest extends ExplorerTestSupport {
    @Test
    void workflowNavigatorShowsTheSeriesTheImportReads() throws Exception {
        Path region = copyRegion();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask(25));
        waitFor(region.resolve("log.txt"), text -> text.contains("Loading  Workflow Tree finished"));
        // workflow ImportObserved, its module instance, the module's process, the series set it imports
        type("CLICK:380,230", "RIGHT", "DOWN", "RIGHT", "DOWN", "RIGHT", "DOWN", "CONTROL+C");
        assertEquals("Water level observed (H.obs);Upper weir (H-1001)...;ImportObserved ('name=Import observed');"
                + "equidistant 3600s (input timeseries)", clipboard().trim());
    }
}

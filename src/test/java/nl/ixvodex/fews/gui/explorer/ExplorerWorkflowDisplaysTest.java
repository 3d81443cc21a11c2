package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/**
 * Displays of the example region's workflows and nodes, opened from their explorer tasks in the Tools menu: the
 * workflow navigator (25), the forecaster aids (26) with their documents (27), the custom plugin frame (28).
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

    @Test
    void forecasterAidsOfTheChosenNodeShowTheirDocument() throws Exception {
        Path region = copyRegion();
        // the explorer hands the chosen topology node to docked displays only
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // node "Observed levels" in the topology; the documents, then the aids of the node (Information/Observed)
        type(toolsMenuTask(23));
        type("CLICK:311,197");
        type(toolsMenuTask(27));
        type(toolsMenuTask(26));
        type("CLICK:272,143", "CLICK:500,300", "CONTROL+A", "CONTROL+C");
        assertEquals("Observed levels\nThe water levels at Upper weir, Town bridge and River mouth are imported hourly (ImportObserved).",
                clipboard().trim());
    }

    @Test
    void customPluginFrameShowsAnEmptyFrame() throws Exception {
        Path region = copyRegion();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // the explorer's menu, toolbar and filter tree are under the top left corner, then the frame (400 x 400) covers it
        assertNotEquals("1", onDisplay(Colours.class));
        type(toolsMenuTask(28));
        assertEquals("1", onDisplay(Colours.class));
    }

    /** Prints the number of colours on the screen's top left 400 x 400 pixels. */
    public static final class Colours {
        public static void main(String[] args) throws Exception {
            java.awt.image.BufferedImage screen = new java.awt.Robot().createScreenCapture(new java.awt.Rectangle(0, 0, 400, 400));
            java.util.Set<Integer> colours = new java.util.HashSet<>();
            for (int x = 0; x < 400; x++)
                for (int y = 0; y < 400; y++) colours.add(screen.getRGB(x, y));
            System.out.print(colours.size());
        }
    }
}

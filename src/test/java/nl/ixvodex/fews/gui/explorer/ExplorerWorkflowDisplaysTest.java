package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/**
 * Displays of the example region's workflows and nodes, opened from their explorer tasks in the Tools menu: the
 * workflow navigator (25), the forecaster aids (26) with their documents (27), the custom plugin frame (28); the chart
 * layer of the map.
 */
class ExplorerWorkflowDisplaysTest extends ExplorerTestSupport {
    @Test
    void workflowNavigatorShowsTheSeriesTheImportReads() throws Exception {
        Path region = copyRegion();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Workflow Navigator"));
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
        type(toolsMenuTask("Documents"));
        type(toolsMenuTask("Forecaster Aids"));
        type("CLICK:272,143", "CLICK:500,300", "CONTROL+A", "CONTROL+C");
        assertEquals("Observed levels\nThe water levels at Upper weir, Town bridge and River mouth are imported hourly (ImportObserved).",
                clipboard().trim());
        // the Topology tab: node "Upper weir" stays chosen; the Forecaster Aids tab: its list is blank (no Information/UpperWeir)
        type("CLICK:316,535", "CLICK:296,217", "CONTROL+C");
        assertEquals("Upper weir", clipboard().trim());
        type("CLICK:524,535");
        assertEquals("1", onDisplay(Colours.class, "210", "140", "600", "300").split(" ")[0]);
    }

    @Test
    void customPluginFrameShowsAnEmptyFrame() throws Exception {
        Path region = copyRegion();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // the explorer's menu, toolbar and filter tree are under the top left corner, then the frame (400 x 400) covers it
        assertNotEquals("1", onDisplay(Colours.class, "0", "0", "400", "400").split(" ")[0]);
        type(toolsMenuTask("Custom Plugin Frame"));
        assertEquals("1", onDisplay(Colours.class, "0", "0", "400", "400").split(" ")[0]);
    }

    @Test
    void chartLayerDrawsTheObservedLevelOnTheMap() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        // the layer of the map (the example region's map has none: its blue line would meet the chart tests' colour counts)
        Path explorer = region.resolve("Config/SystemConfigFiles/Explorer.xml");
        Files.writeString(explorer, Files.readString(explorer).replace("</esriShapeLayer>", "</esriShapeLayer><layer id=\"charts\" name=\"Charts\">"
                + "<className>nl.ixvodex.fews.gui.plugin.chartlayer.ChartLayer</className>"
                + "<properties><string key=\"displayInstanceId\" value=\"ChartLayer\"/></properties></layer>"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(5000);
        // the chart of Config/DisplayConfigFiles/ChartLayer.xml at Upper weir (H-1001): its blue line of the water level
        int blue = Integer.parseInt(onDisplay(Colours.class, "210", "60", "730", "650").split(" ")[1]);
        assertTrue(blue > 50, "blue pixels " + blue);
    }

    /** Prints the number of colours and the number of blue (0000FF) pixels of the screen's rectangle x y width height. */
    public static final class Colours {
        public static void main(String[] args) throws Exception {
            int[] r = java.util.Arrays.stream(args).mapToInt(Integer::parseInt).toArray();
            java.awt.image.BufferedImage screen = new java.awt.Robot().createScreenCapture(new java.awt.Rectangle(r[0], r[1], r[2], r[3]));
            java.util.Set<Integer> colours = new java.util.HashSet<>();
            int blue = 0;
            for (int x = 0; x < r[2]; x++)
                for (int y = 0; y < r[3]; y++) {
                    colours.add(screen.getRGB(x, y));
                    if ((screen.getRGB(x, y) & 0xFFFFFF) == 0x0000FF) blue++;
                }
            System.out.print(colours.size() + " " + blue);
        }
    }
}

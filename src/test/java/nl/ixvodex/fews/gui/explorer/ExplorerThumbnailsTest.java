package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/** The explorer's display thumbnails: the plots of the display group of the node chosen in the topology panel. */
class ExplorerThumbnailsTest extends ExplorerTestSupport {

    @Test
    void thumbnailsShowThePlotsOfTheChosenTopologyNode() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        // the explorer hands a chosen segment to its displays when they are docked: docking on, with an empty window layout
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // the explorer tasks "Thumbnails" and "Topology" (docked as tabs); before a node is chosen no plot is drawn
        type(toolsMenuTask(8));
        type(toolsMenuTask(17));
        type("CLICK:324,535");
        assertEquals("0", onDisplay(Lines.class, "0"));
        // the node "Observed levels" in the topology tree, then the thumbnails' tab: the Upper weir plot's blue line
        type("CLICK:418,535", "CLICK:311,171", "CLICK:324,535");
        int blue = Integer.parseInt(onDisplay(Lines.class, "1"));
        assertTrue(blue > 100, "blue line pixels " + blue);
    }

    /** Counts the pixels of the thumbnails' series colour (blue) in the display area, waiting up to 30 s for at least the given number. */
    public static final class Lines {
        public static void main(String[] args) throws Exception {
            Robot robot = new Robot();
            int count = 0;
            for (int i = 0; i < 60; i++, Thread.sleep(500)) {
                BufferedImage image = robot.createScreenCapture(new Rectangle(200, 140, 720, 370));
                count = 0;
                for (int x = 0; x < image.getWidth(); x++)
                    for (int y = 0; y < image.getHeight(); y++) if ((image.getRGB(x, y) & 0xFFFFFF) == 0x0000FF) count++;
                if (count >= Integer.parseInt(args[0]) && (count > 0 || i >= 10)) break;
            }
            System.out.println(count);
        }
    }
}

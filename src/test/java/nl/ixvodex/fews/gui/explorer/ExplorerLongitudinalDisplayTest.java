package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The longitudinal display (explorer task "Longitudinal Display", Tools menu): the water level profile along the
 * branch River (H-1001, H-1002, H-1003 at 0, 12 and 30 km) imported by the workflow ImportProfiles, stepped in time.
 * Its configuration file is added to the region copy only: the configuration upload refuses longitudinalDisplay.xsd
 * (CastorUtils: no longer supported), so the example region itself must not hold it.
 */
class ExplorerLongitudinalDisplayTest extends ExplorerTestSupport {
    @Test
    void profileLineStepsUpTheRisingLevels() throws Exception {
        Path region = copyRegion();
        Files.copy(Path.of("src/test/resources/explorer/longitudinal/LongitudinalDisplay.xml"),
                region.resolve("Config/DisplayConfigFiles/LongitudinalDisplay.xml"));
        runWorkflow(region, "ImportProfiles");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Longitudinal Display"));
        // shortcuts tree: group Valley, its display Valley river
        type("CLICK:96,137", "RIGHT", "DOWN");
        // the first frame (2026-01-09 23:00, six hours before T0) has no profile: no blue line in the chart
        assertEquals("0", onDisplay(BlueLine.class).split(" ")[0]);
        // step forward: 01-10 00:00 (1.20 .. 0.40 m, under the minimum's green line), 01:00 (1.25 .. 0.45 m), then
        // 02:00 (1.30 .. 0.50 m), higher on the screen
        type("CLICK:172,86", "CLICK:172,86");
        String[] first = onDisplay(BlueLine.class).split(" ");
        type("CLICK:172,86");
        String[] second = onDisplay(BlueLine.class).split(" ");
        assertTrue(Integer.parseInt(first[0]) > 500, "blue pixels " + first[0]);
        assertTrue(Integer.parseInt(second[1]) < Integer.parseInt(first[1]), first[1] + " " + second[1]);
    }

    /** Prints the number of the profile's blue pixels in the chart's plot area and their mean y. */
    public static final class BlueLine {
        public static void main(String[] args) throws Exception {
            java.awt.image.BufferedImage screen = new java.awt.Robot().createScreenCapture(new java.awt.Rectangle(295, 105, 940, 720));
            int blue = 0;
            long y = 0;
            for (int i = 0; i < screen.getWidth(); i++)
                for (int j = 0; j < screen.getHeight(); j++)
                    if ((screen.getRGB(i, j) & 0xFFFFFF) == 0x0000FF) {
                        blue++;
                        y += j;
                    }
            System.out.print(blue + " " + (blue == 0 ? 0 : y / blue));
        }
    }
}

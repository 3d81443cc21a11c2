package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The map of the explorer without docking (as a new user starts it): drawn to its end, then the selected filter's location icons. */
class ExplorerMapTest extends ExplorerTestSupport {

    @Test
    void mapIsDrawnAndShowsTheLocationIconsOfTheSelectedFilter() throws Exception {
        Path region = copyRegion();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        // the region's outline (black) in the map, and no "DRAWING..." left at the map's lower right once it is drawn
        int outline = Integer.parseInt(onDisplay(Pixels.class, "210,55,730,600", "000000", "1000"));
        assertTrue(outline >= 1000, "outline pixels " + outline);
        assertEquals("0", onDisplay(Pixels.class, "850,690,92,22", "000000", "0"));
        // the filter "Observed": its three locations as green icons
        type("CLICK:69,68");
        int icons = Integer.parseInt(onDisplay(Pixels.class, "210,55,730,630", "00FF00", "300"));
        assertTrue(icons >= 300, "location icon pixels " + icons);
    }

    /** Counts the pixels of a colour (hex) in a screen rectangle (x,y,w,h), waiting up to 30 s for at least the given number (5 s for none). */
    public static final class Pixels {
        public static void main(String[] args) throws Exception {
            String[] r = args[0].split(",");
            int rgb = Integer.parseInt(args[1], 16);
            int min = Integer.parseInt(args[2]);
            Robot robot = new Robot();
            int count = 0;
            for (int i = 0; i < 60; i++, Thread.sleep(500)) {
                BufferedImage image = robot.createScreenCapture(new Rectangle(Integer.parseInt(r[0]), Integer.parseInt(r[1]), Integer.parseInt(r[2]), Integer.parseInt(r[3])));
                count = 0;
                for (int x = 0; x < image.getWidth(); x++)
                    for (int y = 0; y < image.getHeight(); y++) if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) count++;
                if (min > 0 ? count >= min : i >= 10) break;
            }
            System.out.println(count);
        }
    }
}

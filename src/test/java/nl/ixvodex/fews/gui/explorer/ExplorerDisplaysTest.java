package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The explorer's spatial display (the imported rainfall grid), its map display and the grid import they show. */
class ExplorerDisplaysTest extends ExplorerTestSupport {
    private static final String YELLOW = "FFFF00", BLUE = "0000FF";

    @Test
    void spatialDisplayShowsTheGridWithItsLegendAndStepsThroughTime() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportGrid");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // the explorer task "Spatial Display", then the plot group and its plot in the display's tree
        type(toolsMenuTask(6));
        onDisplay(Screen.class, "HAS:250,680,460,820," + YELLOW + "," + BLUE);
        type("CLICK:270,256", "CLICK:340,276");
        // T0 05:00: the top grid row holds 5 6 7 0 1 2 3 4 (classes yellow 0 to blue 7)
        List<String> row = Arrays.asList(onDisplay(Screen.class, "ROW:480,250,1010,800").split(" "));
        assertEquals(8, row.size(), "top row " + row);
        assertEquals(2, row.indexOf(BLUE), "top row " + row);
        assertEquals(3, row.indexOf(YELLOW), "top row " + row);
        // a step of the time navigator shows another time: the row shifts
        type("CLICK:614,235");
        List<String> stepped = Arrays.asList(onDisplay(Screen.class, "ROW:480,250,1010,800", String.join(" ", row)).split(" "));
        assertEquals(8, stepped.size(), "top row " + stepped);
        assertNotEquals(row, stepped);
        assertTrue(!waitFor(region.resolve("log.txt"), text -> true).contains("ExplorerPluginLauncher"));
    }

    @Test
    void mapDisplayShowsTheRegionsLocationsOverItsMap() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // the filter Observed, then the explorer task "Map Display": three location icons (green), the explorer's extent (red)
        type("CLICK:69,68");
        type(toolsMenuTask(7));
        String[] counts = onDisplay(Screen.class, "HAS:345,245,935,805,00FF00,FF0000").split(" ");
        assertTrue(Integer.parseInt(counts[0]) > 3 * 50, "location icon pixels " + counts[0]);
    }

    @Test
    void gridFileWithoutATimeInItsNameGoesToTheFailedFolder() throws Exception {
        Path region = copyRegion();
        Files.createDirectories(region.resolve("Import/Failed"));
        Files.copy(region.resolve("Import/Grid/P.grid_20260110000000.asc"), region.resolve("Import/Grid/P.grid_2026-01-10.asc"));
        runWorkflow(region, "ImportGrid");
        assertTrue(Files.exists(region.resolve("Import/Failed/P.grid_2026-01-10.asc")));
        try (var left = Files.list(region.resolve("Import/Grid"))) {
            assertEquals(0, left.count());
        }
    }

    /**
     * Looks at the screen: "HAS:x0,y0,x1,y1,RRGGBB,..." waits until the box shows each colour and prints their pixel counts;
     * "ROW:x0,y0,x1,y1" waits for the top row of the grid in the box (one other than a
     * given row) and prints the colours of its cells from left to right.
     */
    public static final class Screen {
        public static void main(String[] args) throws Exception {
            Robot robot = new Robot();
            String[] a = args[0].substring(4).split(",");
            Rectangle box = new Rectangle(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]) - Integer.parseInt(a[0]), Integer.parseInt(a[3]) - Integer.parseInt(a[1]));
            String result = "";
            for (int i = 0; i < 60; i++, Thread.sleep(500)) {
                BufferedImage image = robot.createScreenCapture(box);
                result = args[0].startsWith("HAS:") ? counts(image, Arrays.copyOfRange(a, 4, a.length)) : topRow(image);
                if (result != null && (args.length == 1 || !result.equals(args[1]))) break;
            }
            System.out.println(result);
        }

        private static String counts(BufferedImage image, String[] colors) {
            StringBuilder res = new StringBuilder();
            for (String color : colors) {
                int rgb = Integer.parseInt(color, 16), count = 0;
                for (int x = 0; x < image.getWidth(); x++)
                    for (int y = 0; y < image.getHeight(); y++) if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) count++;
                if (count == 0) return null;
                res.append(res.length() == 0 ? "" : " ").append(count);
            }
            return res.toString();
        }

        private static String topRow(BufferedImage image) {
            // the grid's top row is the first that shows the classes 0 (yellow) or 7 (blue) in 8 cells; a cell is a run of at least 10 pixels
            for (int y = 0; y < image.getHeight() - 5; y++)
                for (int x = 0; x < image.getWidth(); x++) {
                    int first = image.getRGB(x, y) & 0xFFFFFF;
                    if (first != 0xFFFF00 && first != 0x0000FF) continue;
                    List<String> row = new ArrayList<>();
                    for (int xx = 0, run = 0; xx < image.getWidth(); xx++) {
                        int rgb = image.getRGB(xx, y + 5) & 0xFFFFFF;
                        run = xx > 0 && rgb == (image.getRGB(xx - 1, y + 5) & 0xFFFFFF) ? run + 1 : 1;
                        String color = String.format("%06X", rgb);
                        if (run == 10 && colored(rgb)) row.add(color);
                    }
                    if (row.size() >= 8) return String.join(" ", row);
                    break;
                }
            return null;
        }

        private static boolean colored(int rgb) {
            int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
            return r != g || g != b;
        }
    }
}

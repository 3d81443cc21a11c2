package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/** The attribute panels select the explorer's locations by a location attribute value. */
class ExplorerAttributesTest extends ExplorerTestSupport {

    /** Prints, for the rows of the location list (River mouth, Town bridge, Upper weir), whether each is selected. */
    public static final class SelectedLocationRows {
        public static void main(String[] args) throws Exception {
            BufferedImage screen = new Robot().createScreenCapture(new Rectangle(0, 0, 200, 320));
            StringBuilder rows = new StringBuilder();
            for (int y : new int[] {259, 275, 291}) {
                boolean selected = false;
                for (int x = 20; x < 120; x++) selected |= (screen.getRGB(x, y) & 0xFFFFFF) == 0xB8CFE5;
                rows.append(selected ? 'x' : '-');
            }
            System.out.println(rows);
        }
    }

    /** Opens the task in the docking explorer (the panels follow the explorer's selection there), chooses filter "Observed". */
    private void open(String task) throws Exception {
        Path region = copyRegion();
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask(task));
        type("CLICK:70,148");
    }

    @Test
    void areaValleySelectsItsLocations() throws Exception {
        open("Attributes");
        // open attribute "area", tick "Valley"
        type("CLICK:216,162", "CLICK:257,194");
        Thread.sleep(2000);
        assertEquals("-xx", onDisplay(SelectedLocationRows.class));
    }

    @Test
    void attributeFilterAreaCoastSelectsRiverMouth() throws Exception {
        open("Attribute Filter");
        // open attribute "area", tick "Coast"
        type("CLICK:216,163", "CLICK:257,182");
        Thread.sleep(2000);
        assertEquals("x--", onDisplay(SelectedLocationRows.class));
    }
}

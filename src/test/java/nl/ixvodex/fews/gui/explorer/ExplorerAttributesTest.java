package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/** The attribute panel selects the explorer's locations by a location attribute value. */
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

    @Test
    void areaValleySelectsItsLocations() throws Exception {
        Path region = copyRegion();
        // the panel follows the explorer's selection (docking explorer)
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Attributes"));
        // filter "Observed"; in the panel: open attribute "area", tick "Valley"
        type("CLICK:70,148", "CLICK:216,162", "CLICK:257,194");
        Thread.sleep(2000);
        assertEquals("-xx", onDisplay(SelectedLocationRows.class));
    }
}

package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The PRTF display of the example region (Prtf.xml, its module data set Prtf.zip and id map Prtf.xml), opened from its
 * explorer task in the Tools menu.
 */
class ExplorerPrtfDisplayTest extends ExplorerTestSupport {
    /** Waits until the screen shows more than args[1] pixels of colour args[0] (hex RGB) and prints their count. */
    public static final class Pixels {
        public static void main(String[] args) throws Exception {
            int rgb = Integer.parseInt(args[0], 16);
            int count = 0;
            for (int i = 0; i < 60 && count <= Integer.parseInt(args[1]); i++) {
                Thread.sleep(500);
                BufferedImage screen = new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
                count = 0;
                for (int x = 0; x < screen.getWidth(); x++)
                    for (int y = 0; y < screen.getHeight(); y++) if ((screen.getRGB(x, y) & 0xFFFFFF) == rgb) count++;
            }
            System.out.println(count);
        }
    }

    @Test
    void prtfShowsTheSiteOfItsModuleDataSetWithItsLevelsAndTunesItsTransferFunction() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("PRTF"));
        // the site PRTF1 of the data set, mapped to H-1001 "Upper weir": its model, and its levels charted (blue)
        type("CLICK:334,125", "CLICK:312,161");
        int levels = Integer.parseInt(onDisplay(Pixels.class, "0000FF", "100"));
        assertTrue(levels > 100, "blue pixels: " + levels);
        // Tune: the impulse response of the model's transfer function, modified for its time to peak (filled)
        type("CLICK:737,947");
        int response = Integer.parseInt(onDisplay(Pixels.class, "5555FF", "50000"));
        assertTrue(response > 50000, "transfer function pixels: " + response);
        assertFalse(waitFor(region.resolve("log.txt"), text -> true).contains(" ERROR "));
    }
}

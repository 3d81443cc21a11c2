package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The gate (slide) display of the example region, Tools > Gate Display (SlideDisplay, arguments "Gates UpperWeir ;
 * Gates UpperWeirLevel"): the slide table of display group Gates / UpperWeir (the gate state of the upper weir, empty,
 * editable, beside its observed level) and the slide properties of ModuleParFiles/UpperWeir.xml (opens to 1, 20
 * minutes up or down).
 */
class ExplorerGateDisplayTest extends ExplorerTestSupport {
    @Test
    void selectedPeriodOpensTheGateInTheSlideDialog() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Gate Display"));
        Thread.sleep(5000);
        assertEquals("0", onDisplay(GateLine.class));
        // the gate cells of 2026-01-10 01:00 .. 03:00 selected: the slide dialog opens the gate at 01:00 and closes it at
        // 03:00; OK writes the slide's moves into the gate series (01:00 0, 01:20 1, 03:00 1, 03:20 0)
        onDisplay(Drag.class, "841", "505", "841", "537");
        type("CLICK:628,583");
        assertTrue(Integer.parseInt(onDisplay(GateLine.class)) > 50);
    }

    /** Drags the mouse with the left button pressed from x1,y1 to x2,y2. */
    public static final class Drag {
        public static void main(String[] args) throws Exception {
            Robot robot = new Robot();
            robot.mouseMove(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            Thread.sleep(300);
            robot.mouseMove(Integer.parseInt(args[2]), Integer.parseInt(args[3]));
            Thread.sleep(300);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            Thread.sleep(2000);
        }
    }

    /** Prints the number of the gate line's blue pixels in the gate's subplot of the chart below the table. */
    public static final class GateLine {
        public static void main(String[] args) throws Exception {
            BufferedImage screen = new Robot().createScreenCapture(new Rectangle(720, 665, 130, 48));
            int blue = 0;
            for (int x = 0; x < screen.getWidth(); x++)
                for (int y = 0; y < screen.getHeight(); y++)
                    if ((screen.getRGB(x, y) & 0xFFFFFF) == 0x0000FF) blue++;
            System.out.print(blue);
        }
    }
}

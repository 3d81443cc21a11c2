package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The predefined dashboard "Overview" of the example region (dashboards.ini in the region directory: a map and the threshold
 * events viewer side by side), opened from the explorer's Dashboards menu; its displays run in the dashboard's internal frames.
 */
class ExplorerDashboardTest extends ExplorerTestSupport {
    @Test
    void dashboardShowsItsDisplaysInFramesAndTheExplorerGoesOn() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportCheckThresholds");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // Dashboards menu, "Overview"; the threshold events frame at the right of the map frame: its rows
        type("CLICK:136,9", "CLICK:125,54");
        Thread.sleep(3000);
        type("CLICK:710,311", "CONTROL+A", "CONTROL+C");
        String rows = clipboard();
        assertTrue(rows.startsWith("Alert\tImportObserved\tH-1002\tTown bridge\tH.obs\t"), rows);
        // back in the explorer's window: filter "Observed", its locations
        type("CLICK:69,68", "CLICK:60,190", "CONTROL+A", "CONTROL+C");
        assertEquals("River mouth\nTown bridge\nUpper weir", clipboard().trim());
    }

    /** A dashboards.ini section named like a dashboard but without its number ("Dashboard_notes") is no dashboard: the explorer starts. */
    @Test
    void sectionWithoutDashboardNumberIsSkipped() throws Exception {
        Path region = copyRegion();
        Files.writeString(region.resolve("dashboards.ini"), "\n[Dashboard_notes]\nname=Notes\n", StandardOpenOption.APPEND);
        start(region);
        String log = waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished") || text.contains("NumberFormatException"));
        assertTrue(log.contains("Application.Startup.Finished"), log);
    }

    /**
     * A user's new dashboard gets the docked time series display through its tab's popup menu "Add to dashboard": the
     * dashboard shows the copy's chart and the user settings keep it as the dashboard's first frame.
     */
    @Test
    void dockedDisplayIsAddedToTheNewDashboard() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // Dashboards, "New dashboard" titled "mine" (docked as a tab); filter "Observed", its locations, the parameter, "Time Series"
        type("CLICK:136,9", "CLICK:150,31", "M", "I", "N", "E", "ENTER");
        type("CLICK:69,144", "CLICK:60,262", "CONTROL+A", "CLICK:86,351", "CLICK:60,36");
        // the popup menu of the tab "Time Series": "Add to dashboard"; the dashboard's tab comes to the front with the copy
        onDisplay(RightClick.class, "398", "534");
        String colors = type("CLICK:460,545", "COLORS");
        for (String pixels : colors.split(" ")) assertTrue(Integer.parseInt(pixels) > 0, "red, blue, green pixels: " + colors);
        // File, Exit, OK: the user settings keep the frame
        type("CLICK:17,9", "CLICK:19,115", "ENTER");
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        String settings = Files.readString(region.resolve("user_settings.ini"));
        assertTrue(settings.matches("(?s).*\\[Dashboard_\\d+_0\\]\\s*class=nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog\\s.*"), settings);
        assertTrue(settings.contains("name=mine"), settings);
    }

    /** Right-clicks at x,y on the display it runs on. */
    public static final class RightClick {
        public static void main(String[] args) throws Exception {
            Robot robot = new Robot();
            robot.mouseMove(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
            robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
            Thread.sleep(1500);
        }
    }
}

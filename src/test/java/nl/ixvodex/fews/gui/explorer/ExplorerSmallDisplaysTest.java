package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The small displays of the example region, opened from their explorer tasks in the Tools menu: double mass (17),
 * run info logger (18), trend (19), interval statistics (20), time series lister.
 */
class ExplorerSmallDisplaysTest extends ExplorerTestSupport {
    private Path started(boolean observed) throws Exception {
        Path region = copyRegion();
        if (observed) runWorkflow(region, "ImportObserved");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        return region;
    }

    @Test
    void doubleMassDisplayOpens() throws Exception {
        Path region = started(false);
        type(toolsMenuTask(17));
        Thread.sleep(2000);
        assertFalse(waitFor(region.resolve("log.txt"), text -> true).contains(" ERROR "));
        assertTrue(process.isAlive());
    }

    @Test
    void runInfoLoggerAsksForASegment() throws Exception {
        started(false);
        // the region has no topology: the logger shows its text for no selected segment
        type(toolsMenuTask(18));
        type("CLICK:600,400", "CONTROL+A", "CONTROL+C");
        assertEquals("Select a segment to display latest run information.", clipboard().trim());
    }

    @Test
    void trendDisplayListsTheChangeOfTheObservedLevels() throws Exception {
        started(true);
        // the group "Water levels" of TrendDisplay.xml; latest value at T0, the value 3 hours before, the difference,
        // the rate per hour and the hours till the Alert threshold (0.98 m) is reached
        type(toolsMenuTask(19));
        type("CLICK:95,54", "CLICK:400,87", "CONTROL+A", "CONTROL+C");
        String[] rows = clipboard().trim().split("\\R");
        assertEquals(3, rows.length, String.join("\n", rows));
        assertTrue(rows[2].matches("H-1003\tRiver mouth\tWater level observed\t0\\.65\t0\\.5\t0\\.1499\\d*\t0\\.0499\\d*\t7\\.0"), rows[2]);
        assertTrue(rows[0].startsWith("H-1001\tUpper weir\tWater level observed\t1.45\t1.3\t") && rows[0].endsWith("\t0.0"), rows[0]);
    }

    @Test
    void trendDisplayWithoutItsConfigurationReportsIt() throws Exception {
        Path region = copyRegion();
        java.nio.file.Files.delete(region.resolve("Config/DisplayConfigFiles/TrendDisplay.xml"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask(19));
        String log = waitFor(region.resolve("log.txt"), text -> text.contains("TrendDisplay - "));
        assertTrue(log.contains("Cannot get display config. file for the display instance Id 'TrendDisplay'"), log);
        assertTrue(process.isAlive());
    }

    @Test
    void intervalStatisticsPerCalendarDayOfTheSelectedSeries() throws Exception {
        started(true);
        // the observed levels selected in the explorer; interval "Calendar day", statistics number of values, minimum,
        // maximum, Apply: a row per series and statistic, a column per day of the last week (10-01-2026 the last)
        type("CLICK:69,68", "CLICK:60,200", "CONTROL+A", "CLICK:86,376");
        type(toolsMenuTask(20));
        type("CLICK:858,226", "DOWN", "ENTER", "CLICK:688,256", "CLICK:688,555", "CLICK:688,578", "CLICK:724,703");
        Thread.sleep(3000);
        type("CLICK:418,776", "CONTROL+A", "CONTROL+C");
        String rows = clipboard();
        assertEquals(9, rows.trim().split("\\R").length, rows);
        assertTrue(rows.contains("\tRiver mouth\t") && rows.contains("\tNumber of values\t0\t0\t0\t0\t0\t0\t0\t6"), rows);
        assertTrue(rows.matches("(?s).*\tRiver mouth\t[^\n]*\tMinimum\t\t\t\t\t\t\t\t0\\.400\\R.*"), rows);
        assertTrue(rows.matches("(?s).*\tUpper weir\t[^\n]*\tMaximum\t\t\t\t\t\t\t\t1\\.450(\\R.*)?"), rows);
    }

    @Test
    void timeSeriesListerListsTheSelectedSeries() throws Exception {
        started(true);
        // the observed levels selected in the explorer: a row per location's series
        type("CLICK:69,68", "CLICK:60,200", "CONTROL+A", "CLICK:86,376");
        type(toolsMenuTask("Time Series Lister"));
        type("CLICK:520,267", "CONTROL+A", "CONTROL+C");
        String[] rows = clipboard().trim().split("\\R");
        assertEquals(3, rows.length, String.join("\n", rows));
        assertTrue(rows[0].contains("\tH-1003\tRiver mouth\t") && rows[2].contains("\tH-1001\tUpper weir\t"), rows[0] + "\n" + rows[2]);
    }
}

package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The table displays of the example region, opened from their explorer tasks in the Tools menu: the time series
 * table display (25).
 */
class ExplorerTableDisplaysTest extends ExplorerTestSupport {
    private Path started() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        return region;
    }

    @Test
    void timeSeriesTableDisplayShowsTheObservedLevelsPerHour() throws Exception {
        started();
        // TimeSeriesTableDisplay.xml: the observed levels of the last 3 hours before T0 (02:00 to 05:00), a row per
        // location sorted by name, a column per hour
        type(toolsMenuTask("Time Series Table Display"));
        Thread.sleep(3000);
        type("CLICK:543,430", "CONTROL+A", "CONTROL+C");
        assertEquals("River mouth\t0.500\t0.550\t0.600\t0.650\nTown bridge\t0.950\t1.000\t1.050\t1.100\n"
                + "Upper weir\t1.300\t1.350\t1.400\t1.450", clipboard().trim().replace("\r", ""));
    }
}

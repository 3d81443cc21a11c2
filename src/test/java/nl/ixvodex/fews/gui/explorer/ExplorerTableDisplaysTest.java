package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The table displays of the example region, opened from their explorer tasks in the Tools menu: the time series
 * table display (25).
 */
class ExplorerTableDisplaysTest extends ExplorerTestSupport {
    private Path started() throws Exception {
        return started(copyRegion());
    }

    private Path started(Path region) throws Exception {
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

    @Test
    void aColumnOfFewerHoursShowsItsValuesUnderTheirOwnHours() throws Exception {
        // a second column "Last": the same levels of the last hour only (04:00 and 05:00)
        Path region = copyRegion();
        Path config = region.resolve("Config/DisplayConfigFiles/TimeSeriesTableDisplay.xml");
        String xml = Files.readString(config);
        String variable = xml.substring(xml.indexOf("<variable>"), xml.indexOf("</variable>") + 11);
        Files.writeString(config, xml.replace(variable, variable + variable.replace(">H<", ">L<").replace("start=\"-3\"", "start=\"-1\""))
                .replace("name=\"Level\"/>", "name=\"Level\"/><column variableId=\"L\" name=\"Last\"/>"));
        started(region);
        type(toolsMenuTask("Time Series Table Display"));
        Thread.sleep(3000);
        type("CLICK:543,430", "CONTROL+A", "CONTROL+C");
        // per hour the cells Level and Last: Last only at 04:00 and 05:00
        String rows = clipboard().replace("\r", "");
        assertTrue(rows.startsWith("River mouth\t0.500\t\t0.550\t\t0.600\t0.600\t0.650\t0.650"), rows);
    }
}

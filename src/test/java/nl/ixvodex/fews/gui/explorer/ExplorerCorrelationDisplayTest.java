package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The correlation display (explorer task "Correlation", Tools menu): the events of the correlation event sets
 * (H.obs of Town bridge H-1002 as forecast, Upper weir H-1001 as support, one hour apart) fitted with the default
 * linear equation; its report is written to correlation.log in the region. The event sets and travel times
 * descriptor files are added to the region copy only: the configuration upload refuses their schemas
 * (CastorUtils: obsolete), while the region configuration reads them.
 */
class ExplorerCorrelationDisplayTest extends ExplorerTestSupport {
    @Test
    void scatterPlotFitsTheEventsAndReportsThem() throws Exception {
        Path region = copyRegion();
        for (String file : new String[] {"CorrelationEventSetsDescriptors.xml", "TravelTimesDescriptors.xml"})
            Files.copy(Path.of("src/test/resources/explorer/correlation", file), region.resolve("Config/RegionConfigFiles/" + file));
        runWorkflow(region, "ImportObserved");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Correlation"));
        // the scatter plot tab computes the correlation, then "Show report"
        type("ALT+S");
        Thread.sleep(3000);
        type("ALT+R");
        // the levels of Town bridge are those of Upper weir minus 0.35 m
        String report = waitFor(region.resolve("correlation.log"), text -> text.contains("2026-01-10 05:00"));
        assertTrue(report.contains("Equation: DATA FIT f(x) = -0.35 + 1 * x"), report);
        assertTrue(report.contains("2026-01-10 00:00, 000.850, 001.200, 01:00"), report);
    }
}

package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The threshold displays on the example region: the workflow ImportCheckThresholds imports the observed levels and runs the
 * threshold module, whose events the explorer task "Threshold Events" lists; the table's rows are copied (select all, copy)
 * and read from the clipboard. The map shows the locations above the alert level with the region's warning level icon.
 */
class ThresholdDisplaysTest extends ExplorerTestSupport {
    /** Starts the explorer after the workflow. */
    private void startAfterWorkflow(Path region) throws Exception {
        runWorkflow(region, "ImportCheckThresholds");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
    }

    /** Opens the threshold events viewer (task 9 of the Tools menu), copies its rows. */
    private String thresholdEventRows() throws Exception {
        type(toolsMenuTask(9));
        type("CLICK:300,253", "CONTROL+A", "CONTROL+C");
        return clipboard();
    }

    @Test
    void thresholdEventsViewerListsTheCrossingOfTheAlertLevel() throws Exception {
        Path region = copyRegion();
        startAfterWorkflow(region);
        // the filter "Observed": Upper weir and Town bridge above the alert level show the icon of warning level 1 (red)
        type("CLICK:69,68");
        int icons = Integer.parseInt(onDisplay(ExplorerMapTest.Pixels.class, "210,55,730,630", "FF0000", "300"));
        assertTrue(icons >= 300, "warning icon pixels " + icons);
        assertTrue(!Files.readString(region.resolve("log.txt")).contains("Can not find warning icon"));
        String rows = thresholdEventRows();
        // only the Town bridge series rises through the alert level (0.98 m): between 02:00 (0.95) and 03:00 (1.00)
        assertEquals(1, rows.trim().split("\n").length, rows);
        assertTrue(rows.startsWith("Alert\tImportObserved\tH-1002\tTown bridge\tH.obs\t"), rows);
        assertTrue(rows.contains("\t2026-01-10 03:00:00\t") && rows.contains("Level Up"), rows);
    }

    @Test
    void withAnEmptyThresholdSetTheViewerListsNoEvents() throws Exception {
        Path region = copyRegion();
        Path valueSets = region.resolve("Config/RegionConfigFiles/ThresholdValueSets.xml");
        Files.writeString(valueSets, Files.readString(valueSets).replaceAll("(?s)<thresholdValueSet .*</thresholdValueSet>", ""));
        startAfterWorkflow(region);
        assertEquals("", thresholdEventRows().trim());
        String log = Files.readString(region.resolve("log.txt"));
        assertTrue(!log.contains("thresholdeventsviewer"), log);
    }
}

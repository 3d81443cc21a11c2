package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/** The modifiers display: a modifier made on the region's observed levels is applied in the time series display and kept in the data store. */
class ExplorerModifiersDisplayTest extends ExplorerTestSupport {

    @Test
    void addModifierIsAppliedInTheTimeSeriesTable() throws Exception {
        Path region = startOnObservedLevels();
        // Create Mod, Change values, H.obs
        type("CLICK:264,315", "CLICK:270,345", "CLICK:362,345");
        Thread.sleep(3000);
        // operation Add, value 0.5, Apply (the table of modifiers folded away first)
        type("CLICK:679,506", "CLICK:440,528", "CLICK:209,338", "CLICK:831,306", "CONTROL+A", "0", "PERIOD", "5", "TAB", "CLICK:788,266");
        // with no series selected in the explorer the editor still shows the modified series (table heads, chart lines)
        for (String count : type("COLORS").split(" ")) assertTrue(Integer.parseInt(count) > 0, "no red, blue or green series in the editor");
        // the topology's Run server writes the node's modifiers to the data store before the run
        type("CLICK:315,534", "CLICK:288,148");
        waitFor(region.resolve("log.txt"), text -> text.contains("Modifers are flushed to the database"));
        String table = observedLevels();
        assertTrue(table.contains("0.9") && table.contains("1.15"), table);
        // after a restart the modifier is read from the data store and still applied
        process.destroy();
        process.waitFor();
        Files.delete(region.resolve("log.txt"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        table = observedLevels();
        assertTrue(table.contains("0.9") && table.contains("1.15"), table);
    }

    @Test
    void missingValueEnumerationAndStateModifiers() throws Exception {
        Path region = startOnObservedLevels();
        // Create Mod, Missing values, H.obs, Apply: the observed levels are all missing
        type("CLICK:264,315", "CLICK:270,364", "CLICK:362,364", "CLICK:788,466");
        String table = observedLevels();
        assertTrue(table.contains("2026-01-10") && !table.contains("0.4"), table);
        // delete it (Modifiers tab, row, Ctrl+D, Yes): the observed levels again
        type("CLICK:401,535", "CLICK:300,161", "CONTROL+D", "ENTER");
        // the time series table's tab (the task opens no second table)
        type("CLICK:519,535");
        Thread.sleep(3000);
        type("CLICK:397,433", "CONTROL+A", "CONTROL+C");
        table = clipboard();
        assertTrue(table.contains("0.4") && table.contains("0.65"), table);
        // Create Mod, Gate setting, item "Open" (value 2), Apply
        type("CLICK:401,535", "CLICK:264,315", "CLICK:270,383", "CLICK:402,506", "CLICK:378,562", "CLICK:788,466");
        // Create Mod, Level state (River mouth), the table folded away, edit time 2026-01-10 03:00:00, value 2000 above
        // the slider's maximum is refused on Enter (1000, the message closed with a second Enter), Apply
        type("CLICK:264,315", "CLICK:270,421", "CLICK:209,338", "CLICK:393,228", "CONTROL+A", "2", "0", "2", "6", "MINUS", "0", "1",
                "MINUS", "1", "0", "SPACE", "0", "3", "SHIFT+SEMICOLON", "0", "0", "SHIFT+SEMICOLON", "0", "0", "ENTER");
        type("CLICK:365,457", "CONTROL+A", "2", "0", "0", "0", "ENTER", "ENTER", "CLICK:788,266");
        type("CLICK:519,535");
        Thread.sleep(3000);
        type("CLICK:397,433", "CONTROL+A", "CONTROL+C");
        table = clipboard();
        assertTrue(table.contains("1000.0") && table.contains("2.0"), table);
        // Run server keeps them in the data store
        type("CLICK:315,534", "CLICK:288,148");
        waitFor(region.resolve("log.txt"), text -> text.contains("Modifers are flushed to the database"));
        process.destroy();
        process.waitFor();
        Files.delete(region.resolve("log.txt"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        table = observedLevels();
        assertTrue(table.contains("2.0") && !table.contains("0.4"), table);
    }

    @Test
    void markUnreliableModifierFlagsTheObservedLevels() throws Exception {
        startOnObservedLevels();
        // Create Mod, Mark unreliable (operation fixed to Ignore timeseries), Apply
        type("CLICK:264,315", "CLICK:270,459", "CLICK:788,466");
        // the time series table (filter Observed, all locations) shows the unreliable values in yellow cells
        type("CLICK:70,144", "CLICK:60,266", "CONTROL+A", "CLICK:80,349");
        type(toolsMenuTask(1));
        int yellow = Integer.parseInt(onDisplay(ExplorerPrtfDisplayTest.Pixels.class, "FFFF00", "5000"));
        assertTrue(yellow > 5000, "yellow pixels: " + yellow);
    }

    @Test
    void deletingOneOfTwoModifiersShowsTheOther() throws Exception {
        Path region = startOnObservedLevels();
        // Create Mod, Mark unreliable, Apply; Create Mod, Missing values, H.obs, Apply
        type("CLICK:264,315", "CLICK:270,459", "CLICK:788,466");
        type("CLICK:264,315", "CLICK:270,364", "CLICK:362,364", "CLICK:788,466");
        // delete the new one (first row, Ctrl+D, Yes): the table selects the other and its editor opens its time series
        type("CLICK:300,161", "CONTROL+D", "ENTER");
        Thread.sleep(3000);
        String log = Files.readString(region.resolve("log.txt"));
        assertTrue(!log.contains("ClassCastException"), log);
    }

    /** Starts the docking explorer on the imported observed levels, with topology node "Observed levels" chosen and the modifiers display open. */
    private Path startOnObservedLevels() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        // the display takes its series from the workflow of the chosen topology node (docking explorer, as the thumbnails)
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        Path topology = region.resolve("Config/RegionConfigFiles/Topology.xml");
        Files.writeString(topology, Files.readString(topology).replace("<node id=\"Observed\" name=\"Observed levels\"/>",
                "<node id=\"Observed\" name=\"Observed levels\"><workflowId>ImportObserved</workflowId><localRun>false</localRun></node>"));
        // without the display groups: their read-only set of the same series would be modified twice
        Files.delete(region.resolve("Config/SystemConfigFiles/DisplayGroups.xml"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Topology"));
        type("CLICK:311,197");
        type(toolsMenuTask("Modifiers"));
        return region;
    }

    /** The observed levels in the time series table (filter Observed, all locations) as copied to the clipboard. */
    private String observedLevels() throws Exception {
        // the observed levels in the time series table: River mouth 0.40 .. 0.65 shows 0.5 higher
        type("CLICK:70,144", "CLICK:60,266", "CONTROL+A", "CLICK:80,349");
        type(toolsMenuTask(1));
        Thread.sleep(3000);
        type("CLICK:397,433", "CONTROL+A", "CONTROL+C");
        return clipboard();
    }
}

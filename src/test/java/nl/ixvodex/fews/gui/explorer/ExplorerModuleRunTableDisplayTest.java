package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/**
 * The module run table display (explorer task "Module Run Table", Tools menu) after the workflow ImportModuleRunTable:
 * its general adapter imports Modules/ModuleRunTable/gates.csv (';' separated, decimal commas) as the module run table
 * "Gate settings" of the run. Without a topology (Topology.xml removed from the copy: the explorer hands the chosen
 * topology node to docked displays only) the display lists the current runs with tables and shows the first table.
 */
class ExplorerModuleRunTableDisplayTest extends ExplorerTestSupport {
    @Test
    void showsTheRowsOfTheImportedTable() throws Exception {
        Path region = copyRegion();
        Files.delete(region.resolve("Config/RegionConfigFiles/Topology.xml"));
        runWorkflow(region, "ImportModuleRunTable");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Module Run Table"));
        Thread.sleep(3000);
        // the first row of the table below the run list, then all rows to the clipboard
        type("CLICK:313,371", "CONTROL+A", "CONTROL+C");
        assertEquals("2026-01-10 00:00:00\tG1\t0.25\t1.5\ttrue\n"
                + "2026-01-10 03:00:00\tG1\t0.5\t1.75\ttrue\n"
                + "2026-01-10 06:00:00\tG2\t0.0\t1.25\tfalse", clipboard());
    }

    /** A value of the double column Opening that does not parse ("n/a") is missing: shown empty, as an empty cell is. */
    @Test
    void unparseableDoubleIsShownAsMissing() throws Exception {
        Path region = copyRegion();
        Files.delete(region.resolve("Config/RegionConfigFiles/Topology.xml"));
        Path csv = region.resolve("Modules/ModuleRunTable/gates.csv");
        Files.writeString(csv, Files.readString(csv).replace("G1;0,25;", "G1;n/a;"));
        runWorkflow(region, "ImportModuleRunTable");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Module Run Table"));
        Thread.sleep(3000);
        type("CLICK:313,371", "CONTROL+A", "CONTROL+C");
        assertEquals("2026-01-10 00:00:00\tG1\t\t1.5\ttrue", clipboard().split("\n")[0]);
    }

    /**
     * With a topology the display follows the chosen node (docking explorer). The node "Observed levels" has no
     * workflow: no runs are listed and nothing is logged (the workflow scan threw a NullPointerException before).
     */
    @Test
    void topologyNodeWithoutWorkflowListsNoRuns() throws Exception {
        Path region = copyRegion();
        Files.createDirectories(region.resolve("ColdStates"));
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Topology"));
        type(toolsMenuTask("Module Run Table"));
        // tab Topology, node "Observed levels", tab Module Run Table
        type("CLICK:315,534", "CLICK:311,195", "CLICK:431,534");
        Thread.sleep(3000);
        String log = Files.readString(region.resolve("log.txt"), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertFalse(log.contains(" ERROR "), log);
    }
}

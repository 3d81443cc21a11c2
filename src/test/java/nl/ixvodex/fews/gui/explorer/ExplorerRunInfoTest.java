package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;

/** The run info panel lists the current run of the workflow of the chosen topology node. */
class ExplorerRunInfoTest extends ExplorerTestSupport {

    @Test
    void runOfTheNodesWorkflowIsListed() throws Exception {
        Path region = copyRegion();
        // the error model writes simulated series: its module instance run is current
        runWorkflow(region, "ImportErrorModel");
        // the panel follows the chosen topology node (docking explorer)
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        Path topology = region.resolve("Config/RegionConfigFiles/Topology.xml");
        Files.writeString(topology, Files.readString(topology).replace("<node id=\"Observed\" name=\"Observed levels\"/>",
                "<node id=\"Observed\" name=\"Observed levels\"><workflowId>ImportErrorModel</workflowId></node>"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Topology"));
        type(toolsMenuTask("Run Info"));
        // tab Topology, node "Observed levels", tab Run Info; then the table's rows copied
        type("CLICK:315,534", "CLICK:311,195", "CLICK:397,534");
        Thread.sleep(3000);
        type("CLICK:278,161", "CONTROL+A", "CONTROL+C");
        String rows = clipboard();
        assertTrue(rows.startsWith("2026-01-10 06:00:00\t") && rows.contains("\tImport, transform and update the mean level with the error model"), rows);
    }
}

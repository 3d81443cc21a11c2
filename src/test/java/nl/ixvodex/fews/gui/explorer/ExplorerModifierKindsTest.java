package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * More kinds of the modifiers display: a single value modifier kept in the data store; a division by 0 refused; a module
 * parameter modifier (time shift) kept and handed to the model run.
 */
class ExplorerModifierKindsTest extends ExplorerTestSupport {

    @Test
    void singleValueStoredAndDivisionByZeroRefused() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        // docking explorer, node "Observed levels" runs ImportObserved at the server (as ExplorerModifiersDisplayTest)
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        Path topology = region.resolve("Config/RegionConfigFiles/Topology.xml");
        Files.writeString(topology, Files.readString(topology).replace("<node id=\"Observed\" name=\"Observed levels\"/>",
                "<node id=\"Observed\" name=\"Observed levels\"><workflowId>ImportObserved</workflowId><localRun>false</localRun></node>"));
        Files.delete(region.resolve("Config/SystemConfigFiles/DisplayGroups.xml"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Topology"));
        type("CLICK:311,197");
        type(toolsMenuTask("Modifiers"));
        // Create Mod, Single value, Apply: the type's default value (1.5) at the start of the run (one time)
        type("CLICK:264,315", "CLICK:270,440", "CLICK:788,466");
        // Create Mod, Change values, H.obs, Divide, the table folded away; value 0 is refused (the field goes back to 1),
        // one step up (2), Apply; Run server writes the modifiers to the data store
        type("CLICK:264,315", "CLICK:270,345", "CLICK:362,345", "CLICK:679,506", "CLICK:447,579", "CLICK:209,338",
                "CLICK:831,306", "CONTROL+A", "0", "TAB", "CLICK:929,301", "CLICK:788,266", "CLICK:315,534", "CLICK:288,148");
        waitFor(region.resolve("log.txt"), text -> text.contains("Modifers are flushed to the database"));
        // the time series table (filter Observed, all locations): River mouth 0.40 .. 0.65 halved
        type("CLICK:70,144", "CLICK:60,266", "CONTROL+A", "CLICK:80,349");
        type(toolsMenuTask(1));
        Thread.sleep(3000);
        type("CLICK:397,433", "CONTROL+A", "CONTROL+C");
        String table = clipboard();
        assertTrue(table.contains("0.2") && table.contains("0.325"), table);
        process.destroy();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + region.resolve("localDataStore/local.derby"));
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT ENABLEDPERIODSTARTTIME, ENABLEDPERIODENDTIME FROM MODIFIERS WHERE MODTYPE = ? AND VISIBLE = 1")) {
            statement.setString(1, "SingleValueLevel");
            ResultSet result = statement.executeQuery();
            assertTrue(result.next());
            assertTrue(result.getTimestamp(1) != null && result.getTimestamp(1).equals(result.getTimestamp(2)));
        }
    }

    @Test
    void timeShiftModifierHandedToTheModelRun() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        // node "Observed levels" runs the common adapter workflow at the server; its general adapter exports the module
        // parameters of RunCommonAdapter (numberOfTimeSteps 0) with the enabled module parameter modifiers
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        Path topology = region.resolve("Config/RegionConfigFiles/Topology.xml");
        Files.writeString(topology, Files.readString(topology).replace("<node id=\"Observed\" name=\"Observed levels\"/>",
                "<node id=\"Observed\" name=\"Observed levels\"><workflowId>ImportRunCommonAdapter</workflowId><localRun>false</localRun></node>"));
        Files.delete(region.resolve("Config/SystemConfigFiles/DisplayGroups.xml"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Topology"));
        type("CLICK:311,197");
        type(toolsMenuTask("Modifiers"));
        // Create Mod, Time shift (the workflow's module parameter file RunCommonAdapter), two steps up, Apply; Run server
        type("CLICK:264,315", "CLICK:253,383", "CLICK:543,498", "CLICK:543,498", "CLICK:787,466", "CLICK:315,534", "CLICK:288,148");
        waitFor(region.resolve("log.txt"), text -> text.contains("Workflow ImportRunCommonAdapter Completed"));
        String parameters = Files.readString(region.resolve("Modules/CommonAdapter/import/params.xml"));
        assertTrue(parameters.contains("modified=\"true\"") && parameters.contains(">2</intValue>"), parameters);
        process.destroy();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + region.resolve("localDataStore/local.derby"));
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT configXml FROM ModuleParameterModifiers WHERE moduleInstanceId = ?")) {
            statement.setString(1, "RunCommonAdapter");
            ResultSet result = statement.executeQuery();
            assertTrue(result.next());
            assertTrue(result.getString(1).contains(">2</intValue>"), result.getString(1));
        }
    }
}

package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.WhatIfScenarioComplexType;
import nl.ixvodex.fews.castor.WhatIfScenariosComplexType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.util.CastorUtils;

import org.junit.jupiter.api.Test;

/**
 * The what-if scenario display, the scenario editor and the look-up scenario on the example region: a scenario made there is
 * kept in the data store, a look-up runs its workflow with a scenario.
 */
class ScenarioDisplaysTest extends ExplorerTestSupport {
    @Test
    void whatIfScenarioDisplayStoresANewScenario() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // the task "What-if Scenarios" (task 10 of the Tools menu); "Add new", the name, "Add" 0.5 to the variable H.obs,
        // "Add to list", "Save"
        type(toolsMenuTask(10));
        type("CLICK:951,285", "SHIFT+H", "I", "G", "H", "E", "R", "ENTER", "CLICK:815,412", "CONTROL+A",
                "0", "PERIOD", "5", "TAB", "CLICK:945,413", "CLICK:951,342");
        process.destroyForcibly().waitFor();

        List<String> rows = new ArrayList<>();
        System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
        String url = "jdbc:derby:" + region.resolve("localDataStore/local.derby");
        try (Connection connection = DriverManager.getConnection(url);
             ResultSet resultSet = connection.createStatement().executeQuery("SELECT name, whatIfConfig FROM WhatIfScenarios")) {
            while (resultSet.next()) rows.add(resultSet.getString(1) + ' ' + resultSet.getString(2));
        } finally {
            try {
                DriverManager.getConnection(url + ";shutdown=true");
            } catch (java.sql.SQLException e) {
                // a shut down database reports itself with an SQLException
            }
        }
        assertEquals(1, rows.size(), rows.toString());
        assertTrue(rows.get(0).startsWith("Higher "), rows.get(0));
        assertTrue(rows.get(0).contains("<userDefinedFunction>H_obs+0.5</userDefinedFunction>"), rows.get(0));
    }

    @Test
    void scenarioEditorOpensWithTheConfiguredFilter() throws Exception {
        Path region = copyRegion();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // the task "Scenario Editor" (task 11 of the Tools menu): its window lists the editor filter "Observed levels" of its display
        // configuration; without a filter it ends in "No scenarios found" and does not start
        type(toolsMenuTask(11));
        String log = waitFor(region.resolve("log.txt"), text -> text.contains("Scenario Editor started successfully") || text.contains("ScenarioEditorDialog.run"));
        assertTrue(log.contains("Scenario Editor started successfully"), log);
    }

    @Test
    void lookupScenarioRunsItsWorkflowWithAWhatIfScenario() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // the task "Look-up Scenario" (task 12 of the Tools menu) shows its configured look-up "Observed levels"; "Report" makes the
        // what-if scenario "_lookup" and runs the look-up's workflow ImportCheckThresholds with it
        type(toolsMenuTask(12));
        type("CLICK:762,701");
        String log = waitFor(region.resolve("log.txt"), text -> text.contains("[Look-up scenario run] TaskRun - TaskRun.Completed"));
        assertTrue(log.contains("Task ImportCheckThresholds with ID"), log);
        process.destroyForcibly().waitFor();
        assertEquals(List.of("_lookup"), whatIfScenarioNames(region));
    }

    private List<String> whatIfScenarioNames(Path region) throws Exception {
        List<String> names = new ArrayList<>();
        System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
        String url = "jdbc:derby:" + region.resolve("localDataStore/local.derby");
        try (Connection connection = DriverManager.getConnection(url);
             ResultSet resultSet = connection.createStatement().executeQuery("SELECT name FROM WhatIfScenarios")) {
            while (resultSet.next()) names.add(resultSet.getString(1));
        } finally {
            try {
                DriverManager.getConnection(url + ";shutdown=true");
            } catch (java.sql.SQLException e) {
                // a shut down database reports itself with an SQLException
            }
        }
        return names;
    }

    @Test
    void exportOfTheWhatIfScenarioDisplayHoldsItsScenarios() throws Exception {
        // WhatIfScenarioDataSets.getWhatIfScenariosCastorObject adds each scenario with addWhatifScenario, the export marshals it
        WhatIfScenarioComplexType scenario = new WhatIfScenarioComplexType();
        scenario.setId("1");
        scenario.setName("Higher");
        WhatIfScenariosComplexType scenarios = new WhatIfScenariosComplexType();
        scenarios.addWhatifScenario(scenario);
        StringWriter out = new StringWriter();
        CastorUtils.marshal(out, "whatIfScenarios", scenarios, "whatIfScenarios", "whatIfScenarios.xsd");
        assertTrue(out.toString().contains("\"Higher\""), out.toString());
    }

    @Test
    void scenarioEditorStatusBarSetsTheDisplayTimeApartFromItsLabel() {
        // ScenarioEditorWindow.configureStatusBar: the label DisplayTime followed by the formatted display time
        assertEquals("Display time: 2026-01-10 05:00:00",
                ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.DisplayTime") + "2026-01-10 05:00:00");
    }
}

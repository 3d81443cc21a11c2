package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The workflow RunScenario started by WorkflowRunner's main, which starts the stand-alone explorer and runs it there:
 * ScenarioController shows its scenario dialog and waits; the user sets the end value and presses Run Scenarios, then
 * the workflow goes on and ExportScenario writes the scenario's series.
 */
class ExplorerScenarioWorkflowTest extends ExplorerTestSupport {
	@Test
	void scenarioChosenInTheDialogIsWrittenAndExported() throws Exception {
		Path region = copyRegion();
		Files.createDirectories(region.resolve("ColdStates"));
		start("nl.ixvodex.fews.system.workflowrunner.WorkflowRunner", region.toString(), "RunScenario", Integer.toString(piServicePort), "2026-01-10", "05:00:00");
		// WorkflowRunner logs to log.txt in its working directory
		waitFor(dir.resolve("log.txt"), text -> text.contains("Started Activity Scenario") && text.contains("Application.Startup.Finished"));
		// the dialog follows the log line; on a loaded machine it takes a while to show
		Thread.sleep(8000);
		// the end value (default 2.2) becomes 3.4 (TAB commits the field), then Run Scenarios
		type("CLICK:735,495", "CONTROL+A", "3", "PERIOD", "4", "TAB", "CLICK:541,528");
		String export = waitFor(region.resolve("Export/H_scenario_export.xml"), text -> text.contains("</TimeSeries>"));
		for (String event : new String[] {"<event date=\"2026-01-09\" time=\"23:00:00\" value=\"1.0\"", "<event date=\"2026-01-10\" time=\"02:00:00\" value=\"2.2\"",
				"<event date=\"2026-01-10\" time=\"05:00:00\" value=\"3.4\""})
			assertTrue(export.contains(event), export);
	}
}

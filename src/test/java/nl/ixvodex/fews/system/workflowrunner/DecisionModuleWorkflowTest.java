package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The decision module in the workflow DecisionGate of the example region, run as WorkflowRunnerImportTest runs
 * workflows (WorkflowRunner.runWorkflow in a child JVM).
 */
class DecisionModuleWorkflowTest extends WorkflowTestSupport {
	/** The region after ImportObserved on the unchanged region (kept once for this class: several methods start from it). */
	private static File imported;

	/** Runs ImportObserved on the unchanged region: the first method on its copy (keeping a copy of the region after it), the later ones copy that. */
	private void importObserved() throws Exception {
		if (imported != null) {
			FileUtils.deleteDirectory(regionDir);
			FileUtils.copyDirectory(imported, regionDir);
			return;
		}
		run("ImportObserved");
		File after = Files.createTempDirectory("DecisionModuleWorkflowTest").toFile();
		FileUtils.copyDirectory(regionDir, after);
		imported = after;
	}

	@AfterAll
	static void deleteImported() throws Exception {
		if (imported != null) FileUtils.deleteDirectory(imported);
		// a failed method runs once more after the class (surefire): it then imports afresh
		imported = null;
	}

	/**
	 * After ImportObserved the gate starts closed (0); the critical condition H.obs at H-1001 above 1.32 holds from
	 * 03:00 (1.35), so the decision OpenAtHighWater sets the gate state to open (1) from then on; ExportGateState
	 * writes the decided series.
	 */
	@Test
	void highWaterOpensTheGate() throws Exception {
		importObserved();
		String out = run("DecisionGate");
		assertEquals(List.of("A", "A"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
		String xml = Files.readString(regionDir.toPath().resolve("Export/Gate_state_export.xml"));
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"02:00:00\" value=\"0.0\" flag=\"0\"/>"), xml);
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"03:00:00\" value=\"1.0\" flag=\"0\"/>"), xml);
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"04:00:00\" value=\"1.0\" flag=\"0\"/>"), xml);
	}

	/**
	 * With the condition rule alwaysTrue(HighWater) and HighWater at H1 above 1.0, which holds at every observed time,
	 * the decision fires: the gate is open at 02:00 already (with isTrue at 1.32 it opens at 03:00).
	 */
	@Test
	void alwaysTrueRuleHoldingAtEveryTimeOpensTheGate() throws Exception {
		importObserved();
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/DecisionGate.xml");
		String before = Files.readString(config);
		String after = before.replace("<rule value=\"1.32\">", "<rule value=\"1.0\">")
				.replace("<conditionRules>\n\t\t\t\t<isTrue>HighWater</isTrue>", "<conditionRules>\n\t\t\t\t<alwaysTrue>HighWater</alwaysTrue>");
		assertTrue(after.contains("<alwaysTrue>HighWater</alwaysTrue>") && after.contains("<rule value=\"1.0\">"), after);
		Files.writeString(config, after);
		String out = run("DecisionGate");
		String xml = Files.readString(regionDir.toPath().resolve("Export/Gate_state_export.xml"));
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"02:00:00\" value=\"1.0\" flag=\"0\"/>"), out + xml);
	}

	/**
	 * DecisionGateGroup: the critical condition is the rule group (H1 gt 1.27 and H1 lt 1.32), which holds at 02:00
	 * (1.30) only, so the gate opens an hour earlier than in DecisionGate.
	 */
	@Test
	void ruleGroupOpensTheGate() throws Exception {
		importObserved();
		String out = run("DecisionGateGroup");
		String xml = Files.readString(regionDir.toPath().resolve("Export/Gate_state_export.xml"));
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"01:00:00\" value=\"0.0\" flag=\"0\"/>"), out + xml);
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"02:00:00\" value=\"1.0\" flag=\"0\"/>"), out + xml);
	}
}

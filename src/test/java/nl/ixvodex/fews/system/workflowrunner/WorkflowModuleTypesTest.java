package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * Module types of issue 17 in workflows of the example region, run as WorkflowRunnerImportTest runs them
 * (WorkflowRunner.runWorkflow in a child JVM).
 */
class WorkflowModuleTypesTest extends WorkflowTestSupport {
	/**
	 * Revalidate: a validation rule set (hard max 1.3 m at the three level gauges) added after the import; the
	 * revalidation module reads the stored levels and writes them again with the rules, the export after it shows the
	 * three levels of H-1001 above 1.3 (03:00-05:00) unreliable (PI 6).
	 */
	@Test
	void revalidationFlagsStoredLevelsWithTheCurrentRules() throws Exception {
		run("ImportObserved");
		Files.copy(Path.of("src/test/resources/workflowmodules/ValidationRuleSets.xml"), regionDir.toPath().resolve("Config/RegionConfigFiles/ValidationRuleSets.xml"));
		String out = run("Revalidate");
		String xml = Files.readString(regionDir.toPath().resolve("Export/H_obs_export.xml"));
		assertEquals(3, xml.split("flag=\"6\"").length - 1, xml + out);
		assertTrue(xml.contains("time=\"03:00:00\" value=\"1.35\" flag=\"6\""), xml);
	}
}

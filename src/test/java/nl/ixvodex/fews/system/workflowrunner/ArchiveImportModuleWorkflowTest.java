package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The archive import module in the workflow ImportArchiveObserved of the example region, run as
 * WorkflowRunnerImportTest runs workflows (WorkflowRunner.runWorkflow in a child JVM).
 */
class ArchiveImportModuleWorkflowTest extends WorkflowTestSupport {
	/**
	 * The module reads the observed dataset of the open archive folder Import/OpenArchive/observed (metaData.xml and
	 * the NetCDF file it lists) into the fresh store; ExportObserved then writes the imported H.obs series as PI.
	 */
	@Test
	void observedArchiveIsImported() throws Exception {
		String out = run("ImportArchiveObserved");
		assertEquals(List.of("A"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
		String xml = Files.readString(regionDir.toPath().resolve("Export/H_obs_export.xml"));
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"01:00:00\" value=\"2.01\" flag=\"0\"/>"), out + xml);
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"05:00:00\" value=\"2.25\" flag=\"0\"/>"), out + xml);
	}
}

package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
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

	/**
	 * The module reads the historical event of Import/OpenArchive/historicalEvents (the event file and the NetCDF dataset
	 * in the folder named after it) into the fresh store: a HistoricalEvents row and the event's H.obs series of its
	 * locations (H-1001, H-1002) over the event period, as historical event series. The same event, no longer active, in
	 * a second run (a new JVM, which reads the stored event back) hides the stored event.
	 */
	@Test
	void historicalEventIsImportedAndHiddenWhenInactive() throws Exception {
		Path eventFile = regionDir.toPath().resolve("Import/OpenArchive/historicalEvents/region_Flood2026.xml");
		String event = Files.readString(eventFile);
		String out = run("ImportArchiveHistoricalEvents");
		assertEquals(List.of("A"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
		assertEquals(List.of("Flood2026 January flood 2026-01-10 01:00:00.0 2026-01-10 04:00:00.0 2026-01-10 05:00:00.0 1"),
				query("SELECT eventId, name, beginTime, endTime, creationTime, visible FROM HistoricalEvents"), out);
		String xml = query("SELECT CAST(eventXml AS VARCHAR(2000)) FROM HistoricalEvents").get(0);
		assertTrue(xml.contains("<parameterId>H.obs</parameterId><locationId>H-1001</locationId><locationId>H-1002</locationId></historicalEvent>"), xml);
		assertEquals(List.of("H.obs 5 equidistant 3600s 2026-01-10 01:00:00.0 2026-01-10 04:00:00.0"),
				query("SELECT parameterId, timeSeriesType, timeStepId, beginTime, endTime FROM TimeSeries"), out);

		Files.writeString(eventFile, event.replace("active=\"true\"", "active=\"false\""));
		out = run("ImportArchiveHistoricalEvents");
		assertEquals(List.of("Flood2026 0"), query("SELECT eventId, visible FROM HistoricalEvents"), out);
	}
}

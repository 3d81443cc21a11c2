package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The workflow ImportSamples of the example region reads the water quality samples of Import/Samples (WQCSV) into
 * the local store: the series of one sample are stored together, under its sample id, as sample series.
 */
class SamplesImportWorkflowTest extends WorkflowTestSupport {
	@Test
	void everySampleIsStoredUnderItsSampleId() throws Exception {
		String out = run("ImportSamples");
		List<String> rows = query("SELECT sampleId, locationId, parameterId, valueType, beginTime FROM TimeSeries ORDER BY sampleId");
		assertEquals(List.of(
				"WQ-0901 H-1001 @Cl.sample@O2.sample 4 2026-01-09 19:30:00.0",
				"WQ-0902 H-1002 @Cl.sample@O2.sample 4 2026-01-09 21:15:00.0",
				"WQ-1001 H-1001 @Cl.sample@O2.sample 4 2026-01-10 03:45:00.0"), rows, out);
	}
}

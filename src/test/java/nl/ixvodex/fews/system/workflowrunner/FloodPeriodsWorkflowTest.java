package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The flood periods module in the workflow ImportFloodPeriods of the example region, run as WorkflowRunnerImportTest
 * runs workflows; the test reads the flood periods from the local Derby store.
 */
class FloodPeriodsWorkflowTest extends WorkflowTestSupport {
	/**
	 * H.obs at H-1002 (area Valley) crosses the Alert level (0.98) at 03:00: a flood period of Valley from 03:00 with
	 * the initial length of 12 hours. A second run reads that open period back and adds none.
	 */
	@Test
	void thresholdCrossingOpensOneFloodPeriodOfTheArea() throws Exception {
		String sql = "SELECT areaId, beginTime, endTime, eventLocationId, eventThresholdId FROM FloodPeriods";
		List<String> period = List.of("Valley 2026-01-10 03:00:00.0 2026-01-10 15:00:00.0 H-1002 Alert");
		String out = run("ImportFloodPeriods");
		assertEquals(period, query(sql), out);
		out = run("ImportFloodPeriods");
		assertEquals(period, query(sql), out);
	}
}

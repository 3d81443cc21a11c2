package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The flood periods module in the workflow ImportFloodPeriods of the example region, run as WorkflowRunnerImportTest
 * runs workflows; the test reads the flood periods from the local Derby store.
 */
class FloodPeriodsWorkflowTest extends WorkflowTestSupport {
	/**
	 * H.obs at H-1002 (area Valley) crosses the Alert level (0.98) at 03:00: a flood period of Valley from 03:00 with
	 * the initial length of 12 hours. A second run reads that open period back and adds none. H-1002 has a second
	 * attribute after its area: a location with several attributes loads and its area is still found.
	 */
	@Test
	void thresholdCrossingOpensOneFloodPeriodOfTheArea() throws Exception {
		Path locations = regionDir.toPath().resolve("Config/RegionConfigFiles/Locations 1.00 default.xml");
		String area = "<textAttribute:area xmlns:textAttribute=\"http://www.ixvodex.nl/fews/textAttribute\">Valley</textAttribute:area>\n\t</location>\n\t<location id=\"H-1003\"";
		String before = Files.readString(locations);
		String after = before.replace(area, area.replace("\n\t</location>",
				"\n\t\t<textAttribute:basin xmlns:textAttribute=\"http://www.ixvodex.nl/fews/textAttribute\">Upper</textAttribute:basin>\n\t</location>"));
		assertNotEquals(before, after);
		Files.writeString(locations, after);
		String sql = "SELECT areaId, beginTime, endTime, eventLocationId, eventThresholdId FROM FloodPeriods";
		List<String> period = List.of("Valley 2026-01-10 03:00:00.0 2026-01-10 15:00:00.0 H-1002 Alert");
		String out = run("ImportFloodPeriods");
		assertEquals(period, query(sql), out);
		out = run("ImportFloodPeriods");
		assertEquals(period, query(sql), out);
	}
}

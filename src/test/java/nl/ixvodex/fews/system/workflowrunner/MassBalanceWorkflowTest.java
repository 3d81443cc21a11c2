package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The mass balance module in the workflow ImportMassBalance of the example region, run as WorkflowRunnerImportTest runs
 * workflows: the flux grids through the top and the bottom of layer 1 (Import/Balance, 3 x 2 cells) are imported,
 * MassBalance sums bottom - top over the cells of the grid that lie at least half in the polygon of Balance-1 and
 * ExportBalance writes the result.
 */
class MassBalanceWorkflowTest extends WorkflowTestSupport {
	/** Two cells lie in the polygon (the others at most a quarter): (4 - 1) + (6 - 2) = 7 at 00:00, 0.5 + 1 = 1.5 at 01:00. */
	@Test
	void netVerticalFluxOfTheCellsInThePolygon() throws Exception {
		String out = run("ImportMassBalance");
		String xml = Files.readString(regionDir.toPath().resolve("Export/Qv_net_export.xml"));
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"00:00:00\" value=\"7.0\" flag=\"0\"/>"), xml + out);
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"01:00:00\" value=\"1.5\" flag=\"0\"/>"), xml + out);
	}

	/** Storage change from the water table Qv.top (1 + 2 = 3 at 00:00, 1 + 1 = 2 at 01:00), read from 23:00 where no grid is: the first present step gives 0. */
	@Test
	void storageChangeOfTheFirstPresentStepIsZero() throws Exception {
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/MassBalance.xml");
		String xml = Files.readString(config);
		String set = "<moduleInstanceId>%s</moduleInstanceId><valueType>%s</valueType><parameterId>%s</parameterId><locationId>%s</locationId>"
				+ "<timeSeriesType>external historical</timeSeriesType><timeStep unit=\"hour\"/><relativeViewPeriod unit=\"hour\" start=\"%d\" end=\"0\"/><readWriteMode>%s</readWriteMode>";
		Files.writeString(config, xml.substring(0, xml.indexOf("<verticalFlux>")) + "<storageChange><multiplyByCellSize>false</multiplyByCellSize>"
				+ "<outputTimeSeriesSet>" + String.format(set, "MassBalance", "scalar", "Qv.net", "Balance-1", -6, "add originals") + "</outputTimeSeriesSet>"
				+ "<waterTableChangeTimeSeriesSet>" + String.format(set, "ImportBalanceGrids", "grid", "Qv.top", "Balance-grid", -7, "read only") + "</waterTableChangeTimeSeriesSet>"
				+ "</storageChange></massBalance>");
		String out = run("ImportMassBalance");
		xml = Files.readString(regionDir.toPath().resolve("Export/Qv_net_export.xml"));
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"00:00:00\" value=\"0.0\" flag=\"0\"/>"), xml + out);
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"01:00:00\" value=\"-1.0\" flag=\"0\"/>"), xml + out);
	}
}

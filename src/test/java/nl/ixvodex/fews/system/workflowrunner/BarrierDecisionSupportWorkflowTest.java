package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The barrier decision support module in the workflow NevaBarrier of the example region, run as WorkflowRunnerImportTest
 * runs workflows: NevaImport imports Import/Neva/neva.xml (the level forecast at the set point H-1002 from time zero
 * 06:00, the gate's closing and opening sequences and its service state at H-1003), NevaBarrier writes the gate
 * operations (Gate.state, 1 open, 0 closed) and NevaExport exports them to Export/Neva_gate_export.xml.
 */
class BarrierDecisionSupportWorkflowTest extends WorkflowTestSupport {
	/**
	 * The forecast level reaches the action level (1.3) at 09:00 and the closure level (1.5) at 10:00: the gate stays
	 * open up to 09:00, closes in the hour of its closing sequence and stays closed to the end of the forecast.
	 */
	@Test
	void actionLevelBeforeAFloodClosesTheGate() throws Exception {
		String out = run("NevaBarrier");
		String xml = Files.readString(regionDir.toPath().resolve("Export/Neva_gate_export.xml"));
		assertTrue(xml.contains("time=\"09:00:00\" value=\"1.0\""), xml + out);
		assertTrue(xml.contains("time=\"10:00:00\" value=\"0.0\""), xml);
		assertTrue(xml.contains("time=\"18:00:00\" value=\"0.0\""), xml);
		assertEquals("A", query("SELECT taskRunCompletionStatus FROM TaskRunCompletions").get(0), out);
	}

	/** A gate out of service (first in-service value 0) gets no closure: it is written open over the whole forecast. */
	@Test
	void gateOutOfServiceStaysOpen() throws Exception {
		Path input = regionDir.toPath().resolve("Import/Neva/neva.xml");
		String before = Files.readString(input);
		String after = before.replace("<parameterId>GATE.inservice</parameterId>", "<parameterId>GATE.inservice</parameterId><!-- out -->")
				.replaceFirst("(<!-- out -->(?s:.*?)value=\")1\"", "$10\"");
		assertNotEquals(before, after);
		Files.writeString(input, after);
		String out = run("NevaBarrier");
		String xml = Files.readString(regionDir.toPath().resolve("Export/Neva_gate_export.xml"));
		assertTrue(xml.contains("time=\"10:00:00\" value=\"1.0\""), xml + out);
		assertTrue(!xml.contains("value=\"0.0\""), xml);
	}

	/**
	 * The level reaches the closure level (1.5) only at 09:00, the first hour of the action-level period (09:00 to 13:00):
	 * the one-hour flood lies within that period, so the gate closes as in the forecast with a longer flood.
	 */
	@Test
	void oneHourFloodAtTheStartOfTheActionLevelPeriodClosesTheGate() throws Exception {
		Path input = regionDir.toPath().resolve("Import/Neva/neva.xml");
		String before = Files.readString(input);
		String after = before.replace("time=\"09:00:00\" value=\"1.4\"", "time=\"09:00:00\" value=\"1.6\"")
				.replace("time=\"10:00:00\" value=\"1.6\"", "time=\"10:00:00\" value=\"1.4\"")
				.replace("time=\"11:00:00\" value=\"1.7\"", "time=\"11:00:00\" value=\"1.4\"")
				.replace("time=\"12:00:00\" value=\"1.6\"", "time=\"12:00:00\" value=\"1.4\"");
		assertNotEquals(before, after);
		Files.writeString(input, after);
		String out = run("NevaBarrier");
		String xml = Files.readString(regionDir.toPath().resolve("Export/Neva_gate_export.xml"));
		assertTrue(xml.contains("time=\"10:00:00\" value=\"0.0\""), xml + out);
		assertTrue(xml.contains("time=\"18:00:00\" value=\"0.0\""), xml);
	}
}

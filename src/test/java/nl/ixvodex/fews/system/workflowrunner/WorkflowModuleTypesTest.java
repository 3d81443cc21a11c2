package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import nl.ixvodex.lib.pcraster.PCRasterTestLibs;

import org.junit.jupiter.api.Test;

/**
 * The revalidation and PCRaster transformation module types in workflows of the example region, run as WorkflowRunnerImportTest runs them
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

	/**
	 * PcrTransformRainfall: the PCRaster transformation of the imported rainfall grid (P2 = P * 2) runs through the
	 * stand-in engine (stubs/native/pcraster_model_engine.c in the region's Modules/pcraster/lib), which interprets no
	 * model text and leaves the buffers as given. The script the module hands on (in its debug log) has the area map of
	 * Grid-1, P as memory input 0, P2 as memory output 1, six time steps and the model text; the output grid series
	 * is stored at the six times of the input (its values are the missing values the module put in the buffer).
	 */
	@Test
	void pcrTransformationHandsTheScriptOnAndStoresTheOutputGrids() throws Exception {
		run("ImportGrid");
		PCRasterTestLibs.installLib(regionDir.toPath().resolve("Modules/pcraster/lib"));
		Path log4j = tempDir.resolve("log4j.properties");
		Files.writeString(log4j, "log4j.rootLogger=INFO, C\nlog4j.appender.C=org.apache.log4j.ConsoleAppender\nlog4j.appender.C.layout=org.apache.log4j.PatternLayout\n"
				+ "log4j.logger.nl.ixvodex.fews.system.plugin.transformation.PcrTransformationController=DEBUG\n");
		String out = run("PcrTransformRainfall", "-Dlog4j.configuration=" + log4j.toUri());
		String script = out.substring(out.indexOf("<pcr:script"), out.indexOf("</pcr:script>"));
		for (String part : new String[] {"<pcr:nrRows>6</pcr:nrRows>", "<pcr:nrCols>8</pcr:nrCols>", "<pcr:cellSize>0.04</pcr:cellSize>",
				"<pcr:definition name=\"P\">", "<pcr:scriptInput>", "<pcr:memoryExchange>0</pcr:memoryExchange>", "<pcr:definition name=\"P2\">",
				"<pcr:scriptOutput>", "<pcr:memoryExchange>1</pcr:memoryExchange>", "<pcr:end>6</pcr:end>", "dynamic \nP2 = P * 2;</pcr:textModel>"})
			assertTrue(script.contains(part), part + " in\n" + script);
		assertEquals(List.of("P.grid Grid-1 2026-01-10 00:00:00.0 2026-01-10 05:00:00.0"),
				query("SELECT parameterId, locationId, beginTime, endTime FROM TimeSeries WHERE moduleInstanceId = 'PcrTransformRainfall'"), out);
	}

	/**
	 * A configuration mistake: the area map names a location without a grid (the level gauge H-1001); the task run
	 * fails with the module's message in its log entries.
	 */
	@Test
	void pcrTransformationWithAnAreaMapLocationWithoutGridFails() throws Exception {
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/PcrTransformRainfall.xml");
		Files.writeString(config, Files.readString(config).replaceFirst("<locationId>Grid-1</locationId>", "<locationId>H-1001</locationId>"));
		Path log4j = tempDir.resolve("log4j.properties");
		Files.writeString(log4j, "log4j.rootLogger=INFO, T\nlog4j.appender.T=nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender\n");
		String out = run("PcrTransformRainfall", "-Dlog4j.configuration=" + log4j.toUri());
		assertEquals(List.of("F"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
		List<String> log = query("SELECT logMessage FROM LogEntries");
		assertTrue(log.toString().contains("AreaMap : No GridDefinition found for Location id H-1001 , Check configuration."), log + out);
	}
}

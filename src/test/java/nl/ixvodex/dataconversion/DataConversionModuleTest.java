/*
 * Copies the explorer region from the test class path into a temporary folder and moves its
 * observed file into Incoming as two files that differ in one date string. The module then runs in
 * a child JVM with key=value arguments. Tests check log.txt, which files remain, the import status
 * CSV and the exit status. The systemtime argument fixes the module's clock for repeatable runs.
 */
package nl.ixvodex.dataconversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data conversion module on a copy of the explorer test region: a loop copies the files of
 * Incoming one by one into Import/Observed and runs the ImportObserved workflow on each, then the
 * import status is written.
 */
class DataConversionModuleTest {
	@TempDir
	Path dir;

	private Path region() throws Exception {
		// Path.of on a resource URI only works while the resources are plain files, not inside a
		// jar.
		Path source = Path.of(DataConversionModuleTest.class.getResource("/explorer/region").toURI());
		Path region = dir.resolve("region");
		try (Stream<Path> files = Files.walk(source)) {
			// Files.walk returns each folder before its contents, so folders exist before files
			// are copied into them. The Iterable cast allows a for-each loop, whose Files.copy may
			// throw IOException where a lambda could not.
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = region.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) Files.createDirectories(target);
				else Files.copy(file, target);
			}
		}
		Files.createDirectories(region.resolve("ColdStates"));
		Path incoming = Files.createDirectories(region.resolve("Incoming"));
		// Moves H_obs.xml out of Import/Observed and into Incoming. A second copy with one date
		// string replaced gives the loop two different files to import.
		String observed = Files.readString(region.resolve("Import/Observed/H_obs.xml"));
		Files.delete(region.resolve("Import/Observed/H_obs.xml"));
		Files.writeString(incoming.resolve("H_obs.xml"), observed);
		Files.writeString(incoming.resolve("H_obs2.xml"), observed.replace("2026-01-10", "2026-01-11"));
		// The configuration is copied into the region root; the configfile argument names it
		// relative to that root.
		Files.copy(Path.of(DataConversionModuleTest.class.getResource("/dataconversion/DataConversion.xml").toURI()), region.resolve("DataConversion.xml"));
		return region;
	}

	/**
	 * Returns the exit status instead of asserting it, so tests can expect 1 or 255; the output
	 * goes into out for messages.
	 */
	private int run(StringBuilder out, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				DataConversionModule.class.getName()));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		out.append(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		return p.waitFor();
	}

	@Test
	void loopImportsEachIncomingFileAndWritesTheImportStatus() throws Exception {
		Path region = region();
		StringBuilder out = new StringBuilder();
		assertEquals(0, run(out, "regionpath=" + region, "configfile=DataConversion.xml", "systemtime=2026-01-11 06:00:00+0000"), out.toString());
		String log = Files.readString(region.resolve("log.txt"));
		// Split with limit -1 keeps trailing empty parts, so the number of parts minus one is the
		// number of occurrences: 2, one per incoming file.
		assertEquals(2, log.split("ActivityCompleted:  WorkflowFiles/ImportObserved.xml", -1).length - 1, log);
		// Every file copied into Import/Observed must have been consumed by its import.
		try (Stream<Path> left = Files.list(region.resolve("Import/Observed"))) {
			assertEquals(0, left.count());
		}
		String[] status = Files.readString(region.resolve("ImportStatus/Observed.csv")).split("\n");
		// status[0] is the header, and status[1] the first data row: source none, Observed, any
		// time, either file name, then 1,0.
		assertTrue(status[1].matches("none,Observed,.*,H_obs2?\\.xml,1,0"), status[1]);
	}

	@Test
	void loopWithDynamicDestinationEndsAfterTheLastFile() throws Exception {
		Path region = region();
		Path config = region.resolve("DataConversion.xml");
		// Inserts a loop that moves each Incoming file to Done/$CURRENT_FILE$ before
		// importStatusActivity. The search text starts with two tabs, so it must match the
		// configuration's indentation exactly, or nothing is inserted.
		Files.writeString(config, Files.readString(config).replace("		<importStatusActivity", """
				<runInLoopActivityRunner id="Archive">
					<activities>
						<moveActivity id="MoveIncoming">
							<srcFilePath>$REGION_HOME$/Incoming/*.xml</srcFilePath>
							<destFilePath>$REGION_HOME$/Done/$CURRENT_FILE$</destFilePath>
						</moveActivity>
					</activities>
				</runInLoopActivityRunner>
				<importStatusActivity"""));
		StringBuilder out = new StringBuilder();
		assertEquals(0, run(out, "regionpath=" + region, "configfile=DataConversion.xml", "systemtime=2026-01-11 06:00:00+0000"), out.toString());
		// The move loop must empty Incoming and then stop once no file is left.
		try (Stream<Path> left = Files.list(region.resolve("Incoming"))) {
			assertEquals(0, left.count());
		}
		String log = Files.readString(region.resolve("log.txt"));
		// Looks for the error text exactly as the module writes it to the log.
		assertFalse(log.contains("Error running activiy Archive"), log);
	}

	/** ReportToStore builds its charts' display options, whose texts come from the message bundles. */
	@Test
	void reportWorkflowRunsToItsEnd() throws Exception {
		Path region = region();
		StringBuilder out = new StringBuilder();
		// workflowid replaces configfile, running a single workflow instead of the configured
		// loop.
		assertEquals(0, run(out, "regionpath=" + region, "workflowid=ImportStoreReport", "systemtime=2026-01-10 06:00:00+0000"), out.toString());
		String log = Files.readString(region.resolve("log.txt"));
		assertTrue(log.contains("ActivityCompleted:  WorkflowFiles/ImportStoreReport.xml"), log);
	}

	@Test
	void unknownWorkflowIsLoggedAndMissingRegionIsRefused() throws Exception {
		Path region = region();
		StringBuilder out = new StringBuilder();
		// An unknown workflow id is only logged; the run still exits with 0.
		assertEquals(0, run(out, "regionpath=" + region, "workflowid=NoSuchWorkflow"), out.toString());
		assertTrue(Files.readString(region.resolve("log.txt")).contains("Unknown workflow id provided: NoSuchWorkflow"));
		out.setLength(0);
		// Without regionpath there is no region for a log, so the message goes to the console and
		// the exit status is 255.
		assertEquals(255, run(out, "workflowid=ImportObserved"), out.toString());
		assertTrue(out.toString().contains("Argument 'regionpath' not available!"), out.toString());
	}

	@Test
	void missingConfigFileEndsWithAnErrorStatus() throws Exception {
		Path region = region();
		StringBuilder out = new StringBuilder();
		// A missing configuration file ends with exit status 1 and is logged in the region's
		// log.txt.
		assertEquals(1, run(out, "regionpath=" + region, "configfile=NoSuchDataConversion.xml"), out.toString());
		assertTrue(Files.readString(region.resolve("log.txt")).contains("Can not find config file"));
	}
}

package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.stream.Stream;

import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.workflowtestrun.WorkflowActivity;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.junit.jupiter.api.Test;

/**
 * The archive export module in the workflow ExportArchiveObserved of the example region, and the round trip: the
 * open-archive dataset it writes is read by ImportArchiveObserved in a fresh copy of the region.
 */
class ArchiveExportModuleWorkflowTest extends WorkflowTestSupport {
	/** The netCDF-4 archive files are written through the host's netCDF C library (Debian package libnetcdf19). */
	private static final Path NETCDF_LIBRARY = Path.of("/usr/lib/x86_64-linux-gnu/libnetcdf.so.19");

	/**
	 * ImportObserved stores H.obs of 2026-01-10; the export module writes that day as metaData.xml and
	 * observed_scalar_1_hour.nc; the fresh copy imports them and ExportObserved writes ImportObserved's values as PI
	 * (not those of the region's prepared archive dataset).
	 */
	@Test
	void observedSeriesMakeTheRoundTrip() throws Exception {
		Path nativeDir = Files.createDirectories(tempDir.resolve("native"));
		Files.createSymbolicLink(nativeDir.resolve(System.mapLibraryName("netcdf")), NETCDF_LIBRARY);
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.xml/com.sun.org.apache.xerces.internal.jaxp.validation=ALL-UNNAMED",
				"-Djava.library.path=" + nativeDir, "-cp", System.getProperty("java.class.path"),
				ArchiveExportModuleWorkflowTest.class.getName(), regionDir.getPath(), "ExportArchiveObserved")
				.directory(tempDir.toFile()).redirectErrorStream(true).redirectOutput(tempDir.resolve("export.out").toFile()).start();
		assertEquals(0, process.waitFor(), Files.readString(tempDir.resolve("export.out")));
		assertEquals(List.of("A"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), Files.readString(tempDir.resolve("export.out")));
		Path dataset = regionDir.toPath().resolve("Archive/OpenArchive/2026/01/example/10/observed");
		assertTrue(Files.exists(dataset.resolve("metaData.xml")) && Files.exists(dataset.resolve("observed_scalar_1_hour.nc")), Files.readString(tempDir.resolve("export.out")));

		File fresh = new File(tempDir.toFile(), "fresh");
		WorkflowRunnerImportTest.copyRegion(fresh);
		Path importFolder = fresh.toPath().resolve("Import/OpenArchive/observed");
		try (Stream<Path> paths = Files.walk(importFolder)) {
			paths.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
		}
		Files.createDirectories(importFolder.resolve("2026/01/10"));
		for (String name : new String[]{"metaData.xml", "observed_scalar_1_hour.nc"}) Files.copy(dataset.resolve(name), importFolder.resolve("2026/01/10").resolve(name));
		WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
		runner.tempDir = tempDir;
		String out = runner.run(fresh, "ImportArchiveObserved");
		String xml = Files.readString(fresh.toPath().resolve("Export/H_obs_export.xml"));
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"01:00:00\" value=\"1.25\" flag=\"0\"/>"), out + xml);
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"05:00:00\" value=\"1.45\" flag=\"0\"/>"), out + xml);
		assertFalse(xml.contains("value=\"2.01\""), out + xml);
	}

	/**
	 * Child JVM: region dir, workflow id. Runs the workflow as WorkflowRunner runs it locally (WorkflowActivity, with
	 * its cold state at time zero) at time zero 2026-01-11 00:00: the observed export writes the configured day before.
	 */
	public static void main(String[] args) throws Exception {
		try {
			FewsInstance.init(args[0], null, false);
			MessageResourceBundle.initLocale(false);
			ExtendedDataSource dataSource = FewsInstance.createDataSource();
			FewsInstance.setLocalDatabase(dataSource);
			LocalIntIdManager localIntIdManager = new LocalIntIdManager(dataSource);
			FewsInstance.setLocalIntIdManager(localIntIdManager);
			DataStore dataStore = new DataStore(new File(FewsInstance.getRegionDir(), "Config"), new File(FewsInstance.getRegionDir(), "ColdStates"),
					dataSource, FewsInstance.getLocalDataStoreDir(), localIntIdManager);
			SystemActivityDescriptor descriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.SO);
			new WorkflowActivity(dataStore, args[1], Instant.parse("2026-01-11T00:00:00Z").toEpochMilli(), descriptor).run();
			dataStore.close();
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}
}

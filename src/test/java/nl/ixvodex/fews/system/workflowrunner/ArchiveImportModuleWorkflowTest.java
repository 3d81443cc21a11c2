package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The archive import module in the workflows ImportArchiveObserved and ImportArchiveForecast of the example region, run as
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

	/**
	 * An event file named otherwise than areaId_eventId (flood.xml for event Flood2026 of area region) is imported from
	 * the folder named after it, and that folder moves with the file into the configured backup folder.
	 */
	@Test
	void historicalEventFolderMovesToBackupFolder() throws Exception {
		Path events = regionDir.toPath().resolve("Import/OpenArchive/historicalEvents");
		Files.move(events.resolve("region_Flood2026.xml"), events.resolve("flood.xml"));
		Files.move(events.resolve("region_Flood2026"), events.resolve("flood"));
		Path backup = Files.createDirectories(regionDir.toPath().resolve("Import/OpenArchive/historicalEventsBackup"));
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ImportArchiveHistoricalEvents.xml");
		Files.writeString(config, Files.readString(config).replace("</importFolder>",
				"</importFolder>\n\t\t<backupFolder>$REGION_HOME$/Import/OpenArchive/historicalEventsBackup</backupFolder>"));
		String out = run("ImportArchiveHistoricalEvents");
		assertEquals(List.of("Flood2026 1"), query("SELECT eventId, visible FROM HistoricalEvents"), out);
		assertTrue(Files.exists(backup.resolve("flood.xml")), out);
		assertTrue(Files.exists(backup.resolve("flood/observed_scalar_1_hour.nc")), out);
	}

	/**
	 * The barrier forecast run that ExportArchiveForecast writes to its simulated folder (gate_state.nc, runInfo.xml,
	 * metaData.xml) is read back by ImportArchiveForecast in a fresh copy of the region: the run is stored as an
	 * archive import task run under its own id and workflow, completed, holding the same Gate.state series (module
	 * instance, location, type, values) and the same warm state of RunCommonAdapter (the state the general adapter
	 * saved in the run, exported to modulestates). ImportObserved runs first on the exporting copy so that the
	 * forecast's id (3_0) is not the id the fresh copy gives its own first run (1_0).
	 */
	@Test
	void forecastRunIsImportedFromItsSimulatedFolder() throws Exception {
		Path nativeDir = Files.createDirectories(tempDir.resolve("native"));
		Files.createSymbolicLink(nativeDir.resolve(System.mapLibraryName("netcdf")), Path.of("/usr/lib/x86_64-linux-gnu/libnetcdf.so.19"));
		importObserved();
		String out = run("ExportArchiveForecast", "-Djava.library.path=" + nativeDir);
		String sql = "SELECT moduleInstanceId, parameterId, locationId, timeSeriesType, creatorTaskRunId, blob FROM TimeSeries WHERE parameterId = 'Gate.state'";
		List<String> exported = query(sql);
		assertEquals(1, exported.size(), out);
		String states = "SELECT taskRunId, moduleInstanceId, stateTime, blob FROM WarmStates";
		List<String> exportedStates = query(states);
		assertEquals(1, exportedStates.size(), out);
		Path archive = regionDir.toPath().resolve("Archive/OpenArchive");

		File fresh = new File(tempDir.toFile(), "fresh");
		WorkflowRunnerImportTest.copyRegion(fresh);
		Path importFolder = fresh.toPath().resolve("Import/OpenArchive/simulated");
		try (Stream<Path> paths = Files.walk(archive.resolve("2026/01/example/10/simulated"))) {
			for (Path path : paths.toList()) {
				Path target = importFolder.resolve(archive.relativize(path).toString());
				if (Files.isDirectory(path)) Files.createDirectories(target);
				else Files.copy(path, target);
			}
		}
		regionDir = fresh;
		out = run("ImportArchiveForecast", "-Djava.library.path=" + nativeDir);
		List<String> imported = query(sql);
		assertEquals(1, imported.size(), out);
		assertEquals(exportedStates, query(states), out);
		// the netCDF holds no flags: the blobs agree in length and in the 13 values (last 52 bytes)
		String[] exportedRow = exported.get(0).split(" "), importedRow = imported.get(0).split(" ");
		assertEquals(List.of(exportedRow).subList(0, 5), List.of(importedRow).subList(0, 5), out);
		String exportedBlob = exportedRow[5], importedBlob = importedRow[5];
		assertEquals(exportedBlob.length(), importedBlob.length(), out);
		assertEquals(exportedBlob.substring(exportedBlob.length() - 104), importedBlob.substring(importedBlob.length() - 104), out);
		String taskRunId = exportedRow[4];
		assertEquals(List.of("ExportArchiveForecast A ARCHIVE_IMPORT"), query("SELECT t.workflowId, c.taskRunCompletionStatus, s.taskRunType FROM TaskRuns r JOIN Tasks t ON r.taskId = t.taskId"
				+ " JOIN TaskRunCompletions c ON c.taskRunId = r.taskRunId JOIN SystemActivities s ON s.taskRunId = r.taskRunId WHERE r.taskRunId = '" + taskRunId + "'"), out);
	}

	/**
	 * The constant value modifier (2.5 on H.obs of H-1003, 2026-01-10 00:00..06:00) that ExportArchiveForecast writes to
	 * modifiers/modifiers.xml of the run's simulated folder is imported by ImportArchiveForecast in a fresh copy of the
	 * region: the same descriptor (archived activity and id, name, type, user, period, creation time) with its series
	 * blob; ImportExportObserved there then exports H-1003 as 2.5 over the modifier's period. The same run carries the
	 * two Change values kinds, a time value modifier (H-1001 03:00 3.5) and a transformation (H-1002 plus 1.0), and a
	 * quality modifier (H-1002 unreliable, flag 6). A module parameter modifier added to the run's modifiers file is
	 * stored with its parameter group, a rating curve table modifier as a modifier series of the location's rating curve.
	 */
	@Test
	void forecastRunModifierIsImported() throws Exception {
		importObserved();
		ArchiveExportModuleWorkflowTest exporter = new ArchiveExportModuleWorkflowTest();
		exporter.tempDir = tempDir;
		exporter.regionDir = regionDir;
		exporter.time0 = "2026-01-10T06:00:00Z";
		exporter.modifier = "2.5";
		exporter.moreModifiers = true;
		String out = exporter.export("ExportArchiveForecast");
		String sql = "SELECT m.taskRunId, m.modifierId, name, modType, userId, enabledPeriodStartTime, enabledPeriodEndTime, m.creationTime, visible, t.parameterId, t.locationId"
				+ " FROM Modifiers m JOIN TimeSeries t ON t.creatorTaskRunId = m.taskRunId AND t.modifierId = m.modifierId ORDER BY m.modifierId";
		List<String> exported = query(sql);
		Path archive = regionDir.toPath().resolve("Archive/OpenArchive/2026/01/example/10/simulated");
		regionDir = new File(tempDir.toFile(), "fresh");
		WorkflowRunnerImportTest.copyRegion(regionDir);
		Path importFolder = regionDir.toPath().resolve("Import/OpenArchive/simulated");
		try (Stream<Path> paths = Files.walk(archive)) {
			for (Path path : paths.toList()) Files.copy(path, importFolder.resolve(archive.relativize(path).toString()));
		}
		// and a module parameter modifier and a rating curve table of H-1001 (kinds of the fresh copy's modifier types; the
		// copy has the region's rating curve of H-1001 as region config) in the run's modifiers file
		Path types = regionDir.toPath().resolve("Config/RegionConfigFiles/ModifierTypes.xml");
		Files.writeString(types, Files.readString(types).replace("</modifierTypes>", "<moduleParameterModifier id=\"ModuleParameter\" name=\"Module parameters\"/></modifierTypes>")
				.replace("</ratingCurveModifiers>", "<tableRatingCurveModifier id=\"RatingCurveTable\" name=\"Rating curve table\"/></ratingCurveModifiers>"));
		Files.copy(Path.of("src/test/resources/explorer/RatingCurves.xml"), regionDir.toPath().resolve("Config/RegionConfigFiles/RatingCurves.xml"));
		Path modifiers;
		try (Stream<Path> paths = Files.walk(importFolder)) {
			modifiers = paths.filter(path -> path.endsWith("modifiers.xml")).findFirst().orElseThrow();
		}
		Files.writeString(modifiers, Files.readString(modifiers).replace("</Modifiers>", "<modifier><name>Gate parameters</name><modifierType>ModuleParameter</modifierType>"
				+ "<modifierId>7</modifierId><systemActivityDescriptorId>1</systemActivityDescriptorId><creationTime date=\"2026-01-10\" time=\"05:00:00\"/>"
				+ "<startTime date=\"2026-01-10\" time=\"00:00:00\"/><endTime date=\"2026-01-10\" time=\"06:00:00\"/><userId>forecaster</userId><enabled>true</enabled>"
				+ "<moduleParameterModifier><moduleParameterFile>NevaBarrierParameters</moduleParameterFile><modifierParametersGroup id=\"gate\">"
				+ "<parameter id=\"openLevel\"><dblValue>1.75</dblValue></parameter></modifierParametersGroup></moduleParameterModifier></modifier>"
				+ "<modifier><name>Table H-1001</name><modifierType>RatingCurveTable</modifierType><modifierId>8</modifierId><systemActivityDescriptorId>1</systemActivityDescriptorId>"
				+ "<creationTime date=\"2026-01-10\" time=\"05:00:00\"/><startTime date=\"2026-01-10\" time=\"00:00:00\"/><endTime date=\"2026-01-10\" time=\"06:00:00\"/>"
				+ "<userId>forecaster</userId><enabled>true</enabled><tableRatingCurveModifier><locationId>H-1001</locationId><ratingCurveComment>gauged 2026</ratingCurveComment>"
				+ "<stageDischarge stage=\"1.0\" discharge=\"12.0\"/><stageDischarge stage=\"2.0\" discharge=\"40.0\"/></tableRatingCurveModifier></modifier></Modifiers>"));
		out = run("ImportArchiveForecast", "-Djava.library.path=" + tempDir.resolve("native"));
		assertEquals(4, exported.size(), out);
		List<String> imported = query(sql);
		assertEquals(exported, imported.subList(0, 4), out);
		// the rating curve table: a modifier series of H-1001's rating curve (no parameter)
		assertTrue(imported.size() == 5 && imported.get(4).contains(" 8 Table H-1001 RatingCurveTable forecaster ") && imported.get(4).endsWith(" null H-1001"), imported + out);
		List<String> parameters = query("SELECT modifierId, moduleInstanceId, CAST(configXml AS VARCHAR(2000)) FROM ModuleParameterModifiers");
		assertEquals(1, parameters.size(), out);
		assertTrue(parameters.get(0).startsWith("7 NevaBarrierParameters ") && parameters.get(0).contains("<group id=\"gate\"><parameter id=\"openLevel\"><dblValue>1.75</dblValue></parameter></group>"), parameters.get(0));
		run("ImportExportObserved");
		String xml = Files.readString(regionDir.toPath().resolve("Export/H_obs_export.xml"));
		assertTrue(xml.substring(xml.indexOf("H-1001"), xml.indexOf("H-1002")).contains("<event date=\"2026-01-10\" time=\"03:00:00\" value=\"3.5\" flag=\"0\"/>"), xml);
		assertTrue(xml.substring(xml.indexOf("H-1002"), xml.indexOf("H-1003")).contains("<event date=\"2026-01-10\" time=\"03:00:00\" value=\"2.0\" flag=\"6\"/>"), xml);
		assertTrue(xml.substring(xml.indexOf("H-1003")).contains("<event date=\"2026-01-10\" time=\"03:00:00\" value=\"2.5\" flag=\"0\"/>"), xml);
	}

	/** The region after ImportObserved, the first run of the forecast methods: made once, each of them works on its own copy. */
	private static Path observedRegion;

	/** Runs ImportObserved on the region copy, or puts a copy of the region it left in place of the fresh copy. */
	private void importObserved() throws Exception {
		if (observedRegion == null) {
			run("ImportObserved");
			Path region = Files.createTempDirectory("observedRegion");
			Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(region)));
			copy(regionDir.toPath(), region.resolve("region"));
			observedRegion = region.resolve("region");
			return;
		}
		delete(regionDir.toPath());
		copy(observedRegion, regionDir.toPath());
	}

	private static void copy(Path source, Path target) throws Exception {
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : paths.toList()) Files.copy(path, target.resolve(source.relativize(path).toString()));
		}
	}

	private static void delete(Path dir) {
		try (Stream<Path> paths = Files.walk(dir)) {
			paths.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
		} catch (java.io.IOException e) {
			// left in the temp folder
		}
	}
}

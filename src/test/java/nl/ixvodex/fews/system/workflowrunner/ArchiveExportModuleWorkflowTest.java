package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.common.logging.LogEntry;
import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.LocalIntIdManager;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.workflowtestrun.WorkflowActivity;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.Quality;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;

/**
 * The archive export module in the workflows ExportArchiveObserved, ExportArchiveExternalForecast, ExportArchiveMessages, ExportArchiveRatingCurves, ExportArchiveConfig, ExportArchiveProducts and ExportArchiveForecast of the example region,
 * and the round trips: what it writes to the open archive is read by ImportArchiveObserved / ImportArchiveExternalForecast /
 * ImportArchiveMessages / ImportArchiveRatingCurves in a fresh copy of the region.
 */
class ArchiveExportModuleWorkflowTest extends WorkflowTestSupport {
	/** The netCDF-4 archive files are written through the host's netCDF C library (Debian package libnetcdf19). */
	private static final Path NETCDF_LIBRARY = Path.of("/usr/lib/x86_64-linux-gnu/libnetcdf.so.19");
	/** Time zero of the child JVM's next run (an instant); null: 2026-01-11 00:00. */
	String time0 = null;
	/** Value of the constant value modifier the child JVM stores before its run (see main); null: none. */
	String modifier = null;

	/** With the modifier: also a time value, a transformation and a quality modifier (see main). */
	boolean moreModifiers = false;
	/** URL of an MC database on PostgreSQL the child JVM's store gets as central data source (as a forecasting shell sets it); null: none. */
	private String central = null;

	/**
	 * ImportObserved stores H.obs of 2026-01-10; the export module writes that day as metaData.xml and
	 * observed_scalar_1_hour.nc and verifies the file; the fresh copy imports them and ExportObserved writes ImportObserved's values as PI
	 * (not those of the region's prepared archive dataset).
	 */
	@Test
	void observedSeriesMakeTheRoundTrip() throws Exception {
		verify("ExportArchiveObserved");
		String out = export("ExportArchiveObserved");
		Path dataset = regionDir.toPath().resolve("Archive/OpenArchive/2026/01/example/10/observed");
		assertTrue(Files.exists(dataset.resolve("metaData.xml")) && Files.exists(dataset.resolve("observed_scalar_1_hour.nc")), out);
		// verifyExportedTimeSeries: the day is read back into a temporary local store and compared (the temporary
		// store closes before its data source, else the verification ends in an error)
		assertTrue(out.contains("Verifying file " + dataset.resolve("observed_scalar_1_hour.nc")), out);
		assertFalse(out.contains("An error occurred when verifying"), out);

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
		out = runner.run(fresh, "ImportArchiveObserved");
		String xml = Files.readString(fresh.toPath().resolve("Export/H_obs_export.xml"));
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"01:00:00\" value=\"1.25\" flag=\"0\"/>"), out + xml);
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"05:00:00\" value=\"1.45\" flag=\"0\"/>"), out + xml);
		assertFalse(xml.contains("value=\"2.01\""), out + xml);
	}

	/** Month periods start at whole months, also when the period start has seconds. */
	@Test
	void monthPeriodsStartOnWholeMonthsWhenThePeriodStartHasSeconds() {
		Period[] months = nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils.createMonthPeriods(
				new Period(Instant.parse("2025-01-10T00:00:30.500Z").toEpochMilli(), Instant.parse("2025-04-01T00:00:00Z").toEpochMilli()));
		assertEquals(Instant.parse("2025-01-01T00:00:00Z").toEpochMilli(), months[0].getStartTime());
		assertEquals(Instant.parse("2025-02-01T00:00:00Z").toEpochMilli() - 1, months[0].getEndTime());
	}

	/**
	 * A rolling barrel run first in the same JVM (as in the explorer) sets java.library.path to "." and "./build/lib",
	 * the second not below the working folder; the export still loads the netCDF library and writes the day.
	 */
	@Test
	void observedSeriesAreExportedAfterARollingBarrel() throws Exception {
		String out = export("RollingBarrel,ExportArchiveObserved");
		assertTrue(Files.exists(regionDir.toPath().resolve("Archive/OpenArchive/2026/01/example/10/observed/observed_scalar_1_hour.nc")), out);
	}

	/**
	 * A forecaster note of area example on 2026-01-10 is written by ExportArchiveMessages (day before time zero) to
	 * the day's messages folder of the archive, not also to LogMessages.txt there (the log messages activity, area example, level warn),
	 * which holds a bulletin board note of that day (plain text, no area); ImportArchiveMessages stores each once in a fresh copy of
	 * the region from the whole messages folder.
	 */
	@Test
	void forecasterNotesMakeTheRoundTrip() throws Exception {
		String out = export("ExportArchiveMessages", "Dike inspection at Town bridge", "Pump station Oost out of order");
		Path notes = regionDir.toPath().resolve("Archive/OpenArchive/2026/01/example/10/messages/ForecasterNotes.txt");
		assertTrue(Files.exists(notes), out);
		assertTrue(Files.readString(notes).contains("\tforecaster\t\texample\t\t1768046400000\tDike inspection at Town bridge"), Files.readString(notes));
		assertFalse(Files.readString(notes).contains("Pump station"), Files.readString(notes));
		String logMessages = Files.readString(notes.resolveSibling("LogMessages.txt"));
		assertTrue(logMessages.contains("forecaster:Pump station Oost out of order") && !logMessages.contains("Dike inspection"), logMessages);

		File fresh = new File(tempDir.toFile(), "fresh");
		WorkflowRunnerImportTest.copyRegion(fresh);
		Files.createDirectories(fresh.toPath().resolve("Import/OpenArchive/messages/2026/01/10"));
		try (Stream<Path> files = Files.list(notes.getParent())) {
			for (Path file : files.toList()) Files.copy(file, fresh.toPath().resolve("Import/OpenArchive/messages/2026/01/10").resolve(file.getFileName()));
		}
		WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
		runner.tempDir = tempDir;
		out = runner.run(fresh, "ImportArchiveMessages");
		regionDir = fresh;
		List<String> messages = query("SELECT logMessage FROM LogEntries WHERE logMessage LIKE '%Dike inspection%'");
		assertEquals(1, messages.size(), out);
		assertTrue(messages.get(0).contains("forecaster") && messages.get(0).contains("example"), messages.get(0));
		assertEquals(1, query("SELECT logMessage FROM LogEntries WHERE logMessage LIKE '%Pump station Oost out of order%'").size(), out);
	}

	/**
	 * A note without an event time is written with an empty EventTime column (as ExportArchiveMessages writes it);
	 * ImportArchiveMessages stores it all the same.
	 */
	@Test
	void noteWithoutEventTimeIsImported() throws Exception {
		long time = Instant.parse("2026-01-10T12:00:00Z").toEpochMilli();
		nl.ixvodex.fews.system.plugin.archiveexportmodule.messages.ForecasterNoteWriter.write(new LogEntry[]{new LogEntry.Builder().setId(1)
				.setDecoratedTaskRunId("0_1").setSynchLevel(5).setLevel(Level.WARN).setCreationTime(time).setExpiryTime(time + 365L * 24 * 3600 * 1000).setEventCode("Manual.Note")
				.setUserId("forecaster").setAreaId("example").setMessage("Gauge H-1002 cleaned").build()}, new File(regionDir, "Import/OpenArchive/messages/2026/01/10"));
		String out = run("ImportArchiveMessages");
		assertEquals(1, query("SELECT logMessage FROM LogEntries WHERE logMessage LIKE '%Gauge H-1002 cleaned%'").size(), out);
	}

	/** ImportArchiveMessages stores a note with the creation time of the file, not the time of the import. */
	@Test
	void noteKeepsItsCreationTime() throws Exception {
		long time = Instant.parse("2026-01-10T12:00:00Z").toEpochMilli();
		nl.ixvodex.fews.system.plugin.archiveexportmodule.messages.ForecasterNoteWriter.write(new LogEntry[]{new LogEntry.Builder().setId(1)
				.setDecoratedTaskRunId("0_1").setSynchLevel(5).setLevel(Level.WARN).setCreationTime(time).setExpiryTime(time + 365L * 24 * 3600 * 1000).setEventCode("Manual.Note")
				.setUserId("forecaster").setAreaId("example").setEventTime(time).setMessage("Gauge H-1002 cleaned").build()}, new File(regionDir, "Import/OpenArchive/messages/2026/01/10"));
		String out = run("ImportArchiveMessages");
		assertEquals(List.of("2026-01-10 12:00:00.0"), query("SELECT logCreationTime FROM LogEntries WHERE logMessage LIKE '%Gauge H-1002 cleaned%'"), out);
	}

	/**
	 * ImportForecast stores the H.for forecast of 2026-01-10 00:00 (H-1002); ExportArchiveExternalForecast writes it,
	 * with its metaData.xml, to that forecast's folder of the archive; ImportArchiveExternalForecast stores it in a
	 * fresh copy of the region as it was stored, with its forecast time (which the import takes from the file).
	 */
	@Test
	void externalForecastIsWrittenToItsForecastFolder() throws Exception {
		verify("ExportArchiveExternalForecast");
		String out = export("ExportArchiveExternalForecast");
		Path dataset = regionDir.toPath().resolve("Archive/OpenArchive/2026/01/example/10/external_forecasts/ImportForecast_000000");
		// verifyExportedTimeSeries: a difference would fail the task run (export asserts it completed)
		assertTrue(out.contains("Verifying file " + dataset.resolve("forecast_scalar_1_hour.nc")), out);
		assertTrue(Files.exists(dataset.resolve("forecast_scalar_1_hour.nc")), out);
		String metaData = Files.readString(dataset.resolve("metaData.xml"));
		assertTrue(metaData.contains("<externalForecastTime date=\"2026-01-10\" time=\"00:00:00\"/>"), metaData);
		assertTrue(metaData.contains("<endTime date=\"2026-01-10\" time=\"05:00:00\"/>") && metaData.contains(">H-1002<"), metaData);

		String sql = "SELECT moduleInstanceId, parameterId, locationId, externalForecastingStartTime, blob FROM TimeSeries";
		List<String> exported = query(sql);
		File fresh = new File(tempDir.toFile(), "fresh");
		WorkflowRunnerImportTest.copyRegion(fresh);
		Path importFolder = Files.createDirectories(fresh.toPath().resolve("Import/OpenArchive/externalForecasts/ImportForecast_000000"));
		for (String name : new String[]{"metaData.xml", "forecast_scalar_1_hour.nc"}) Files.copy(dataset.resolve(name), importFolder.resolve(name));
		WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
		runner.tempDir = tempDir;
		out = runner.run(fresh, "ImportArchiveExternalForecast", "-Djava.library.path=" + tempDir.resolve("native"));
		regionDir = fresh;
		List<String> imported = query(sql);
		assertTrue(imported.size() == 1 && imported.get(0).startsWith("ImportForecast H.for H-1002 2026-01-10 00:00:00.0 "), imported + out);
		assertEquals(exported, imported, out);
	}

	/** Sets verifyExportedTimeSeries in the general section of the module config of the region copy. */
	private void verify(String moduleInstanceId) throws Exception {
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/" + moduleInstanceId + ".xml");
		Files.writeString(config, Files.readString(config).replace("</idMapId>", "</idMapId><verifyExportedTimeSeries>true</verifyExportedTimeSeries>"));
	}

	/**
	 * The region after its first ExportArchiveRatingCurves (the region's rating curve of H-1001, RatingCurves.xml beside
	 * the region, put in as region config), the run's output and the time it ended: made once for the methods that
	 * start from that export; each method works on its own copy (in place of its fresh regionDir).
	 */
	private static Path ratingCurvesRegion;
	private static String ratingCurvesOut;
	private static long ratingCurvesExported;

	private String exportRatingCurves() throws Exception {
		if (ratingCurvesRegion == null) {
			Files.copy(Path.of("src/test/resources/explorer/RatingCurves.xml"), regionDir.toPath().resolve("Config/RegionConfigFiles/RatingCurves.xml"));
			String out = export("ExportArchiveRatingCurves");
			ratingCurvesExported = System.currentTimeMillis();
			Path region = Files.createTempDirectory("ratingCurvesRegion");
			Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(region)));
			copy(regionDir.toPath(), region.resolve("region"));
			ratingCurvesOut = out;
			ratingCurvesRegion = region.resolve("region");
			return out;
		}
		delete(regionDir.toPath());
		copy(ratingCurvesRegion, regionDir.toPath());
		return ratingCurvesOut;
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

	/** Runs the child JVM below on the region copy; returns its output once its task run completed. */
	String export(String... args) throws Exception {
		Path nativeDir = tempDir.resolve("native");
		if (!Files.exists(nativeDir)) {
			Files.createDirectories(nativeDir);
			Files.createSymbolicLink(nativeDir.resolve(System.mapLibraryName("netcdf")), NETCDF_LIBRARY);
		}
		List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.xml/com.sun.org.apache.xerces.internal.jaxp.validation=ALL-UNNAMED",
				"-Djava.library.path=" + nativeDir, "-cp", System.getProperty("java.class.path"),
				ArchiveExportModuleWorkflowTest.class.getName(), regionDir.getPath()));
		if (time0 != null) command.add(1, "-Dtime0=" + time0);
		if (central != null) command.addAll(1, List.of("-Dcentral=" + central, "-Dlog4j.configuration=nl/ixvodex/fews/system/workflowtestrun/Log4jConfig.xml", "-Dlog.file.path=" + tempDir.resolve("export.log")));
		if (modifier != null) command.add(1, "-Dmodifier=" + modifier);
		if (moreModifiers) command.add(1, "-DmoreModifiers=true");
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).directory(tempDir.toFile()).redirectErrorStream(true)
				.redirectOutput(tempDir.resolve("export.out").toFile()).start();
		String out = process.waitFor() + "\n" + Files.readString(tempDir.resolve("export.out"));
		assertTrue(out.startsWith("0\n"), out);
		assertEquals(List.of("A"), query("SELECT DISTINCT taskRunCompletionStatus FROM TaskRunCompletions"), out);
		return out;
	}

	/**
	 * Child JVM: region dir, workflow id (or ids separated by commas, run in turn)[, text of a forecaster note (area example, 2026-01-10 12:00) stored first[, text of a bulletin board note of that time]]. Runs the workflow as WorkflowRunner runs it locally (WorkflowActivity, with
	 * its cold state at time zero) at time zero 2026-01-11 00:00 (or the instant of the property time0): the observed export writes the configured day before.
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
			if (System.getProperty("central") != null)
				dataStore.setCentralDataSource(McTestDatabase.openDataSource(System.getProperty("central")));
			SystemActivityDescriptor descriptor = dataStore.getRuns().getSystemActivityDescriptors().add(SystemActivityType.SO);
			if (args.length > 2) {
				try (nl.ixvodex.sql.ExtendedDataSource notes = dataStore.createLocalSqlDataSource()) {
					long time = Instant.parse("2026-01-10T12:00:00Z").toEpochMilli();
					new LogEntriesTable(notes).addAll(new LogEntry[]{new LogEntry.Builder().setDecoratedTaskRunId(descriptor.getId())
							.setSynchLevel(5).setLevel(Level.WARN).setCreationTime(time).setExpiryTime(time + 365L * 24 * 3600 * 1000).setEventCode("Manual.Note")
							.setUserId("forecaster").setAreaId("example").setEventTime(time).setMessage(args[2]).build()});
					// a bulletin board note as BulletinBoardPanel.logMessage logs it: plain text, no area
					if (args.length > 3) new LogEntriesTable(notes).addAll(new LogEntry[]{new LogEntry.Builder().setDecoratedTaskRunId(descriptor.getId())
							.setSynchLevel(5).setLevel(Level.WARN).setCreationTime(time).setExpiryTime(time + 365L * 24 * 3600 * 1000).setEventCode("Manual.Warning")
							.setMessage("forecaster:" + args[3]).build()});
				}
			}
			if (System.getProperty("modifier") != null) {
				// A constant value modifier (region type ConstantValue) on H.obs of H-1003, 2026-01-10 00:00..06:00, saved as the
				// explorer's "Run server" saves it: visible and enabled, pending for save, data store flushed.
				Period period = new Period(Instant.parse("2026-01-10T00:00:00Z").toEpochMilli(), Instant.parse("2026-01-10T06:00:00Z").toEpochMilli());
				ModifierDescriptor modifier = dataStore.getRuns().getModifierDescriptors().addCancelableInvisible(descriptor, "ConstantValue");
				modifier.setName("Level H-1003");
				modifier.setUserId("forecaster");
				modifier.setEnabledPeriod(period);
				modifier.setEnabled(true);
				modifier.setVisible(true);
				TimeSeriesSet set = TimeSeriesSet.createFromCastor(TimeSeriesSetComplexType.unmarshalTimeSeriesSetComplexType(new StringReader(
						"<timeSeriesSet xmlns=\"http://www.ixvodex.nl/fews\"><moduleInstanceId>ImportObserved</moduleInstanceId><valueType>scalar</valueType>"
						+ "<parameterId>H.obs</parameterId><locationId>H-1003</locationId><timeSeriesType>external historical</timeSeriesType>"
						+ "<timeStep unit=\"hour\"/><readWriteMode>read only</readWriteMode></timeSeriesSet>")), dataStore.getConfig().getDefaultRegionConfig(), TimeZoneUtils.GMT);
				dataStore.getRuns().getTimeSeriesBlobs().addModifier(modifier, TaskRunDescriptor.NONE, new TimeSeriesSets(set),
						new ConstantValueTimeSeriesModifier(period, Float.parseFloat(System.getProperty("modifier"))), false);
				dataStore.getRuns().getModifierDescriptors().markPendingForSave(new ModifierDescriptor[]{modifier});
				if (System.getProperty("moreModifiers") != null) {
					// Change values (region type ValueChange) as the display's editors make them: H-1001 edited in the table
					// (time value: 02:00 3.0, 03:00 3.5) and H-1002 Add 1.0 (transformation); Mark unreliable (region type
					// MarkUnreliableObs, quality) on H-1002; same period.
					ModifierDescriptor timeValue = dataStore.getRuns().getModifierDescriptors().addCancelableInvisible(descriptor, "ValueChange");
					ModifierDescriptor transformation = dataStore.getRuns().getModifierDescriptors().addCancelableInvisible(descriptor, "ValueChange");
					ModifierDescriptor quality = dataStore.getRuns().getModifierDescriptors().addCancelableInvisible(descriptor, "MarkUnreliableObs");
					for (ModifierDescriptor more : new ModifierDescriptor[]{timeValue, transformation, quality}) {
						more.setName(more == timeValue ? "Table H-1001" : more == transformation ? "Add H-1002" : "Unreliable H-1002");
						more.setUserId("forecaster");
						more.setEnabledPeriod(period);
						more.setEnabled(true);
						more.setVisible(true);
					}
					TimeSeriesSet set1 = TimeSeriesSet.createFromCastor(TimeSeriesSetComplexType.unmarshalTimeSeriesSetComplexType(new StringReader(
							"<timeSeriesSet xmlns=\"http://www.ixvodex.nl/fews\"><moduleInstanceId>ImportObserved</moduleInstanceId><valueType>scalar</valueType>"
							+ "<parameterId>H.obs</parameterId><locationId>H-1001</locationId><timeSeriesType>external historical</timeSeriesType>"
							+ "<timeStep unit=\"hour\"/><readWriteMode>read only</readWriteMode></timeSeriesSet>")), dataStore.getConfig().getDefaultRegionConfig(), TimeZoneUtils.GMT);
					TimeSeriesSet set2 = TimeSeriesSet.createFromCastor(TimeSeriesSetComplexType.unmarshalTimeSeriesSetComplexType(new StringReader(
							"<timeSeriesSet xmlns=\"http://www.ixvodex.nl/fews\"><moduleInstanceId>ImportObserved</moduleInstanceId><valueType>scalar</valueType>"
							+ "<parameterId>H.obs</parameterId><locationId>H-1002</locationId><timeSeriesType>external historical</timeSeriesType>"
							+ "<timeStep unit=\"hour\"/><readWriteMode>read only</readWriteMode></timeSeriesSet>")), dataStore.getConfig().getDefaultRegionConfig(), TimeZoneUtils.GMT);
					TimeSeriesArray array = new TimeSeriesArray(dataStore.createTimeSeriesView(descriptor, period.getEndTime()).createTimeSeriesHeader(set1), set1.getTimeStep());
					array.putValue(Instant.parse("2026-01-10T02:00:00Z").toEpochMilli(), 3.0f);
					array.putValue(Instant.parse("2026-01-10T03:00:00Z").toEpochMilli(), 3.5f);
					dataStore.getRuns().getTimeSeriesBlobs().addModifier(timeValue, TaskRunDescriptor.NONE, new TimeSeriesSets(set1),
							new TimeValueTimeSeriesModifier(array), false);
					dataStore.getRuns().getTimeSeriesBlobs().addModifier(transformation, TaskRunDescriptor.NONE, new TimeSeriesSets(set2),
							new TransformationTimeSeriesModifier(period, 0, 1, 1, 1.0f), false);
					dataStore.getRuns().getTimeSeriesBlobs().addModifier(quality, TaskRunDescriptor.NONE, new TimeSeriesSets(set2),
							new QualityTimeSeriesModifier(period, Quality.UNRELIABLE), false);
					dataStore.getRuns().getModifierDescriptors().markPendingForSave(new ModifierDescriptor[]{timeValue, transformation, quality});
				}
				dataStore.flush();
			}
			for (String workflowId : args[1].split(","))
				new WorkflowActivity(dataStore, workflowId, Instant.parse(System.getProperty("time0", "2026-01-11T00:00:00Z")).toEpochMilli(), descriptor).run();
			dataStore.close();
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}

	/**
	 * The region's rating curve of H-1001 (RatingCurves.xml beside the region, put in as region config) is written by
	 * ExportArchiveRatingCurves as a PI rating curves file with its metaData.xml to the area's rating curves folder;
	 * ImportArchiveRatingCurves stores it in a fresh copy of the region (no rating curves of its own).
	 */
	@Test
	void ratingCurvesMakeTheRoundTrip() throws Exception {
		String out = exportRatingCurves();
		Path folder = regionDir.toPath().resolve("Archive/OpenArchive/ratingcurves/example");
		String curves = Files.readString(folder.resolve("RatingCurves.xml"));
		assertTrue(curves.contains("<locationId>H-1001</locationId>") && curves.contains("<row stage=\"1.5\" discharge=\"25.0\"/>"), out + curves);
		assertFalse(curves.contains("H-1002"), curves);
		assertTrue(Files.readString(folder.resolve("metaData.xml")).contains("<relativeFilePath>RatingCurves.xml</relativeFilePath><areaId>example</areaId>"), out);

		File fresh = new File(tempDir.toFile(), "fresh");
		WorkflowRunnerImportTest.copyRegion(fresh);
		Path importFolder = fresh.toPath().resolve("Import/OpenArchive/ratingCurves/example");
		Files.createDirectories(importFolder);
		for (String name : new String[]{"metaData.xml", "RatingCurves.xml"}) Files.copy(folder.resolve(name), importFolder.resolve(name));
		WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
		runner.tempDir = tempDir;
		out = runner.run(fresh, "ImportArchiveRatingCurves");
		regionDir = fresh;
		assertEquals(List.of("H-1001 5 2025-01-01 00:00:00.0"), query("SELECT locationId, valueType, beginTime FROM TimeSeries"), out);
	}

	/**
	 * ExportArchiveConfig writes the active configuration as one zip (a revision named after the region and the export
	 * time, the store has no uploaded revision) with its metaData.xml to the area's config folder of the archive.
	 */
	@Test
	void currentConfigIsWrittenAsZipWithItsMetaData() throws Exception {
		String out = export("ExportArchiveConfig");
		List<Path> zips;
		try (Stream<Path> paths = Files.walk(regionDir.toPath().resolve("Archive/OpenArchive/config/example"))) {
			zips = paths.filter(path -> path.toString().endsWith(".zip")).toList();
		}
		assertEquals(1, zips.size(), out);
		Path zip = zips.get(0);
		assertTrue(Files.isRegularFile(zip), zip.toString());
		try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(zip.toFile())) {
			assertTrue(zipFile.getEntry("ModuleConfigFiles/ExportArchiveConfig.xml") != null, zip.toString());
			assertTrue(zipFile.getEntry("RegionConfigFiles/WorkflowDescriptors.xml") != null, zip.toString());
		}
		String revisionId = zip.getFileName().toString().replace(".zip", "");
		String metaData = Files.readString(zip.resolveSibling("metaData.xml"));
		assertTrue(metaData.contains("<relativeFilePath>" + revisionId + ".zip</relativeFilePath><revisionId>" + revisionId
				+ "</revisionId><areaId>example</areaId><creationTime "), metaData);
	}

	/**
	 * ExportArchiveProducts archives the PI file that ExportObserved wrote, once as the listed source file and once
	 * zipped from a wildcard source, with one metaData.xml for both, in the product folder of the export time; and the
	 * barrier report of Import/Products, whose name ends with its time (yyyyMMddHHmm), in the product folder of that time.
	 */
	@Test
	void productsAreCopiedAndZippedWithOneMetaData() throws Exception {
		String out = export("ExportArchiveProducts");
		List<Path> metaDataFiles;
		try (Stream<Path> paths = Files.walk(regionDir.toPath().resolve("Archive"))) {
			metaDataFiles = paths.filter(path -> path.toString().contains("/example/") && path.endsWith("metaData.xml")).sorted().toList();
		}
		assertEquals(2, metaDataFiles.size(), out);
		// the product of the import folder: moved to the product folder of the time its name ends with
		Path reports = regionDir.toPath().resolve("Archive/2026/01/example/10/product/BarrierReports_20260110060000");
		assertEquals(reports.resolve("metaData.xml"), metaDataFiles.get(0), out);
		assertTrue(Files.readString(reports.resolve("barrier_report_202601100600.txt")).startsWith("Barrier report"), out);
		assertFalse(Files.exists(regionDir.toPath().resolve("Import/Products/barrier_report_202601100600.txt")), out);
		assertTrue(Files.readString(reports.resolve("metaData.xml")).contains("<areaId>example</areaId><sourceId>BarrierReports</sourceId><creationTime date=\"2026-01-10\" time=\"06:00:00\"/>"
				+ "<products><relativeFilePath>barrier_report_202601100600.txt</relativeFilePath></products>"), out);
		Path folder = metaDataFiles.get(1).getParent();
		assertTrue(folder.getFileName().toString().startsWith("ExportObserved_") && folder.getParent().endsWith("product"), folder.toString());
		assertEquals(Files.readString(regionDir.toPath().resolve("Export/H_obs_export.xml")), Files.readString(folder.resolve("H_obs_export.xml")));
		try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(folder.resolve("zipped/observed.zip").toFile())) {
			assertTrue(zipFile.getEntry("H_obs_export.xml") != null, out);
		}
		String metaData = Files.readString(folder.resolve("metaData.xml"));
		assertTrue(metaData.contains("<areaId>example</areaId><sourceId>ExportObserved</sourceId>")
				&& metaData.contains("<products><relativeFilePath>H_obs_export.xml</relativeFilePath><relativeFilePath>zipped/observed.zip</relativeFilePath></products>"), metaData);
	}

	/**
	 * With a relativePeriod ExportArchiveRatingCurves writes only the curves saved locally within it: H-1001 (region
	 * config, stored by the first export) lies before the period, H-1002 (stored by ImportArchiveRatingCurves later)
	 * inside it. The period is given in seconds from time zero 2026-01-11 and starts between the two saves.
	 */
	@Test
	void ratingCurvesSavedWithinTheRelativePeriodAreExported() throws Exception {
		Path curves = Path.of("src/test/resources/explorer/RatingCurves.xml");
		exportRatingCurves();
		Path folder = regionDir.toPath().resolve("Archive/OpenArchive/ratingcurves/example");
		for (String name : new String[]{"metaData.xml", "RatingCurves.xml"}) Files.delete(folder.resolve(name));
		// the period starts in a later second than the first export's saves, and the import saves after its start
		while (System.currentTimeMillis() < ratingCurvesExported + 1100) Thread.sleep(20);
		long start = System.currentTimeMillis() / 1000 + 1 - Instant.parse("2026-01-11T00:00:00Z").getEpochSecond();
		while (System.currentTimeMillis() < (start + 1 + Instant.parse("2026-01-11T00:00:00Z").getEpochSecond()) * 1000 + 100) Thread.sleep(20);
		Path importFolder = Files.createDirectories(regionDir.toPath().resolve("Import/OpenArchive/ratingCurves/example"));
		Files.writeString(importFolder.resolve("RatingCurves.xml"), Files.readString(curves).replace("H-1001", "H-1002"));
		run("ImportArchiveRatingCurves");
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ExportArchiveRatingCurves.xml");
		Files.writeString(config, Files.readString(config).replace("</archiveFolder>",
				"</archiveFolder><relativePeriod unit=\"second\" start=\"" + start + "\" end=\"" + (start + 86400) + "\"/>"));
		String out = export("ExportArchiveRatingCurves");
		String xml = Files.readString(folder.resolve("RatingCurves.xml"));
		assertTrue(xml.contains("<locationId>H-1002</locationId>") && !xml.contains("H-1001"), out + xml);
		assertFalse(Files.exists(folder.resolve("metaData.xml")), out);
	}

	/**
	 * The barrier forecast run (NevaImport, NevaBarrier at time zero 2026-01-10 06:00, then ImportObserved and ReportToStore
	 * store a report) is written by ExportArchiveForecast to its simulated folder: the gate operations (Gate.state as
	 * gate_state: open 1 up to 09:00, closed 0 from 10:00) as netCDF, the report as zip in the configured reports sub
	 * folder, the run's runInfo.xml and a metaData.xml that lists both.
	 */
	@Test
	void forecastRunIsWrittenToItsSimulatedFolder() throws Exception {
		Path nativeDir = Files.createDirectories(tempDir.resolve("native"));
		Files.createSymbolicLink(nativeDir.resolve(System.mapLibraryName("netcdf")), NETCDF_LIBRARY);
		String out = run("ExportArchiveForecast", "-Djava.library.path=" + nativeDir);
		assertEquals(List.of("A"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
		List<Path> metaDataFiles;
		try (Stream<Path> paths = Files.walk(regionDir.toPath().resolve("Archive/OpenArchive/2026/01/example/10/simulated"))) {
			metaDataFiles = paths.filter(path -> path.endsWith("metaData.xml")).toList();
		}
		assertEquals(1, metaDataFiles.size(), out);
		Path folder = metaDataFiles.get(0).getParent();
		assertTrue(folder.getFileName().toString().startsWith("ExportArchiveForecast_20260110060000_"), folder.toString());
		String metaData = Files.readString(folder.resolve("metaData.xml"));
		assertTrue(metaData.contains("<runInfo><relativeFilePath>runInfo.xml</relativeFilePath></runInfo><areaId>example</areaId><sourceId>NevaBarrier</sourceId>")
				&& metaData.contains("<timeSeriesType>simulated</timeSeriesType><netcdf><relativeFilePath>timeseries/gate_state.nc</relativeFilePath><valueType>scalar</valueType>"
				+ "<startTime date=\"2026-01-10\" time=\"06:00:00\"/><endTime date=\"2026-01-10\" time=\"18:00:00\"/>") && metaData.contains(">H-1003<"), metaData);
		assertTrue(metaData.contains("<reports><relativeFilePath>reports/observed/ReportToStore_0.zip</relativeFilePath></reports>"), metaData);
		try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(folder.resolve("reports/observed/ReportToStore_0.zip").toFile())) {
			assertTrue(zipFile.getEntry("observed.html") != null, out);
		}
		String runInfo = Files.readString(folder.resolve("runInfo.xml"));
		assertTrue(runInfo.contains("<workflowId>ExportArchiveForecast</workflowId><time0 date=\"2026-01-10\" time=\"06:00:00\"/>"), runInfo);
		try (ucar.nc2.NetcdfFile file = ucar.nc2.NetcdfFile.open(folder.resolve("timeseries/gate_state.nc").toString())) {
			float[] gate = (float[]) file.findVariable("gate_state").read().copyTo1DJavaArray();
			assertEquals(13, gate.length);
			assertEquals(1f, gate[3]);
			assertEquals(0f, gate[4]);
		}
	}

	/**
	 * A constant value modifier (2.5 on H.obs of H-1003, 2026-01-10 00:00..06:00) stored before the run is read by
	 * ReportToStore in ExportArchiveForecast (time zero 2026-01-10 06:00); the export writes it as PI modifiers file
	 * modifiers/modifiers.xml of the simulated folder and lists that file in metaData.xml.
	 */
	@Test
	void forecastRunIsWrittenWithItsModifier() throws Exception {
		time0 = "2026-01-10T06:00:00Z";
		modifier = "2.5";
		String out = export("ExportArchiveForecast");
		List<Path> metaDataFiles;
		try (Stream<Path> paths = Files.walk(regionDir.toPath().resolve("Archive/OpenArchive/2026/01/example/10/simulated"))) {
			metaDataFiles = paths.filter(path -> path.endsWith("metaData.xml")).toList();
		}
		assertEquals(1, metaDataFiles.size(), out);
		Path folder = metaDataFiles.get(0).getParent();
		String metaData = Files.readString(folder.resolve("metaData.xml"));
		assertTrue(metaData.contains("modifiers/modifiers.xml"), metaData);
		// castor writes the PI namespace on every element through the stream writer: left out here
		String modifiers = Files.readString(folder.resolve("modifiers/modifiers.xml")).replaceAll(" xmlns(:xsi)?=\"[^\"]*\"", "").replaceAll(">\\s+<", "><");
		assertTrue(modifiers.contains("<name>Level H-1003</name>") && modifiers.contains("<modifierType>ConstantValue</modifierType>")
				&& modifiers.contains("<userId>forecaster</userId>"), modifiers);
		assertTrue(modifiers.contains("<constantValueTimeSeriesModifier><timeSeriesSet><moduleInstanceId>ImportObserved</moduleInstanceId><parameterId>H.obs</parameterId>"
				+ "<locationId>H-1003</locationId><timeSeriesType>external historical</timeSeriesType><timeStep unit=\"hour\"></timeStep><ensembleId>main</ensembleId>"
				+ "</timeSeriesSet><startTime date=\"2026-01-10\" time=\"00:00:00\"></startTime><endTime date=\"2026-01-10\" time=\"06:00:00\"></endTime>"
				+ "<value>2.5</value></constantValueTimeSeriesModifier>"), modifiers);
	}

	/**
	 * ExportArchiveObserved writes the days 2026-01-09 (time zero 2026-01-10; the PI file of that day is H.obs of the
	 * region shifted one day back) and 2026-01-10; the catalogue (stand-in on localhost) lists both data sets;
	 * AmalgamateArchiveObserved merges them into the month folder of January: one netCDF file with the values of both
	 * days and its metaData.xml; each daily folder keeps only backup.zip with its file and metadata.
	 */
	@Test
	void dailyObservedDataSetsAreAmalgamatedIntoTheMonth() throws Exception {
		Path observed = regionDir.toPath().resolve("Import/Observed");
		Files.writeString(observed.resolve("H_obs_09.xml"), Files.readString(observed.resolve("H_obs.xml")).replace("2026-01-10", "2026-01-09"));
		time0 = "2026-01-10T00:00:00Z";
		export("ExportArchiveObserved");
		time0 = null;
		export("ExportArchiveObserved");
		Path archive = regionDir.toPath().resolve("Archive/OpenArchive");
		Path catalogue = Files.createDirectories(tempDir.resolve("catalogue/observedmetadata/search"));
		for (String day : new String[]{"09", "10"}) {
			long start = Instant.parse("2026-01-" + day + "T00:00:00Z").toEpochMilli();
			String dataSet = "2026/01/example/" + day + "/observed/";
			assertTrue(Files.exists(archive.resolve(dataSet + "observed_scalar_1_hour.nc")), dataSet);
			Files.writeString(catalogue.resolve(day + ".json"), "{\"areaId\":\"example\",\"relativePathMetaDataFile\":\"" + dataSet + "metaData.xml\",\"relativePathNetcdfFile\":\""
					+ dataSet + "observed_scalar_1_hour.nc\",\"startTime\":" + start + ",\"endTime\":" + (start + 23 * 3600000L) + ",\"creationTime\":" + start + "}");
		}
		com.sun.net.httpserver.HttpServer server = nl.ixvodex.archive.catalogueserver.ArchiveCatalogueServer.start(tempDir.resolve("catalogue").toFile(), 0);
		String out;
		try {
			Files.writeString(regionDir.toPath().resolve("Config/SystemConfigFiles/Archives.xml"), Files.readString(Path.of("src/test/resources/explorer/archive/Archives.xml"))
					.replace("localhost:8199/elasticsearch", "localhost:" + server.getAddress().getPort() + "/elasticsearch"));
			out = export("AmalgamateArchiveObserved");
		} finally {
			server.stop(0);
		}
		Path month = archive.resolve("2026/01/example/observed");
		String metaData = Files.readString(month.resolve("metaData.xml"));
		assertTrue(metaData.contains("<startTime date=\"2026-01-01\" time=\"00:00:00\"/><endTime date=\"2026-01-31\" time=\"23:00:00\"/>"), metaData + out);
		try (ucar.nc2.dataset.NetcdfDataset file = ucar.nc2.dataset.NetcdfDataset.openDataset(month.resolve("observed_scalar_1_hour.nc").toString())) {
			ucar.nc2.Variable time = file.findVariable("time");
			double[] times = (double[]) time.read().get1DJavaArray(double.class);
			float[] values = (float[]) file.findVariable("water_level").read().get1DJavaArray(float.class);
			int stations = values.length / times.length;
			List<String> days = new ArrayList<>();
			int present = 0;
			for (int i = 0; i < values.length; i++) {
				if (Float.isNaN(values[i])) continue;
				present++;
				String day = ucar.nc2.time.CalendarDateUnit.of(null, time.findAttribute("units").getStringValue()).makeCalendarDate(times[i / stations]).toString().substring(0, 10);
				if (!days.contains(day)) days.add(day);
			}
			assertEquals(List.of("2026-01-09", "2026-01-10"), days, out);
			assertEquals(2 * 6 * 3, present, out);
		}
		for (String day : new String[]{"09", "10"}) {
			Path daily = archive.resolve("2026/01/example/" + day + "/observed");
			assertFalse(Files.exists(daily.resolve("observed_scalar_1_hour.nc")) || Files.exists(daily.resolve("metaData.xml")), out);
			try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(daily.resolve("backup.zip").toFile())) {
				assertTrue(zipFile.getEntry("observed_scalar_1_hour.nc") != null && zipFile.getEntry("metaData.xml") != null, out);
			}
		}
	}

	/**
	 * ExportArchiveSnapShot replicates the store's central database (an MC database on PostgreSQL, as a forecasting
	 * shell has it) into an embedded Firebird database local.fdb in the area's snapshot folder of the export day, with
	 * its metaData.xml and the pointer file of the last export for the next (incremental) run.
	 */
	@Test
	void centralDatabaseIsExportedAsFirebirdSnapShot() throws Exception {
		try (McTestDatabase database = new McTestDatabase()) {
			try (nl.ixvodex.sql.ExtendedDataSource mc = database.openDataSource()) {
				mc.commit("INSERT INTO Users (mcId, entryId, userName) VALUES ('MC00', 1, 'snapShotUser')");
			}
			central = database.server.getUrl();
			String out = export("ExportArchiveSnapShot");
			Path archive = regionDir.toPath().resolve("Archive/OpenArchive/snapshots");
			Path fdb = Path.of(Files.readString(archive.resolve("lastExportedSnapshotPath_example.txt")));
			// <year>/<month>/example/<day>/snapshot of the export's (wall-clock) time
			Path relative = archive.relativize(fdb);
			assertTrue(relative.getNameCount() == 6 && relative.getName(2).toString().equals("example") && relative.endsWith("snapshot/local.fdb"), fdb + out);
			try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:firebirdsql:embedded:" + fdb, "SYSDBA", "masterkey");
				 java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT userName FROM Users")) {
				assertTrue(rs.next() && rs.getString(1).equals("snapShotUser"), out);
			}
			String metaData = Files.readString(fdb.resolveSibling("metaData.xml"));
			assertTrue(metaData.contains("<snapShot><relativeFilePath>local.fdb</relativeFilePath><areaId>example</areaId><creationTime "), metaData);

			// the next run updates the last snapshot (its schema through update_iso.sql) and replicates onto it
			try (nl.ixvodex.sql.ExtendedDataSource mc = database.openDataSource()) {
				mc.commit("INSERT INTO Users (mcId, entryId, userName) VALUES ('MC00', 2, 'laterUser')");
			}
			out = export("ExportArchiveSnapShot");
			assertTrue(out.contains("as base for new snapshot") && !out.contains("from scratch"), out);
			fdb = Path.of(Files.readString(archive.resolve("lastExportedSnapshotPath_example.txt")));
			try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:firebirdsql:embedded:" + fdb, "SYSDBA", "masterkey");
				 java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT userName FROM Users ORDER BY entryId")) {
				assertTrue(rs.next() && rs.getString(1).equals("snapShotUser") && rs.next() && rs.getString(1).equals("laterUser"), out);
			}
		} finally {
			central = null;
		}
	}
}

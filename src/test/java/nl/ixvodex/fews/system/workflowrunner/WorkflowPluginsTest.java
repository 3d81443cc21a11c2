package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Workflows of the example region with the workflow plug-ins (store maintenance, archives, EA XML), each from its module
 * configuration, run as WorkflowRunnerImportTest runs them; the tests read the local Derby store and the written files.
 */
class WorkflowPluginsTest extends WorkflowTestSupport {
	/** The region after ImportObserved on the unchanged region (kept once for this class: several methods start from it). */
	private static File imported;

	/** Runs ImportObserved on the unchanged region: the first method on its copy (keeping a copy of the region after it), the later ones copy that. */
	private void importObserved() throws Exception {
		if (imported != null) {
			FileUtils.deleteDirectory(regionDir);
			FileUtils.copyDirectory(imported, regionDir);
			return;
		}
		run("ImportObserved");
		File after = Files.createTempDirectory("WorkflowPluginsTest").toFile();
		FileUtils.copyDirectory(regionDir, after);
		imported = after;
	}

	@AfterAll
	static void deleteImported() throws Exception {
		if (imported != null) FileUtils.deleteDirectory(imported);
		// a failed method runs once more after the class (surefire): it then imports afresh
		imported = null;
	}

	/** PurgeMarkedRecords: a pending expiry update of the import's task run sets the expiry time of its run and series. */
	@Test
	void markedRecordManagerAppliesPendingExpiryUpdates() throws Exception {
		importObserved();
		update("INSERT INTO RecordsPendingUpdateExpiry (pendingUpdateExpiryId, taskRunId, taskId, newExpiryTime, timeSeriesType, creationTime, localAvailableTime)"
				+ " VALUES ('u1', '1_0', '1_0', TIMESTAMP('2030-01-01 00:00:00'), 0, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
		String out = run("PurgeMarkedRecords");
		assertEquals(List.of("2030-01-01 00:00:00.0"), query("SELECT expiryTime FROM TimeSeries"), out);
		assertEquals(List.of("2030-01-01 00:00:00.0"), query("SELECT expiryTime FROM TaskRuns WHERE taskRunId = '1_0'"), out);
	}

	/**
	 * UpdateOpenDatabase (ExternalConfigTablesUpdate) outside a shell: no open database is configured (the store's
	 * ExternalTables is NONE), the task run fails with the module's message in its log entries.
	 */
	@Test
	void externalConfigTablesUpdateWithoutOpenDatabaseFails() throws Exception {
		java.nio.file.Path log4j = tempDir.resolve("log4j.properties");
		Files.writeString(log4j, "log4j.rootLogger=INFO, T\nlog4j.appender.T=nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender\n");
		String out = run("UpdateOpenDatabase", "-Dlog4j.configuration=" + log4j.toUri());
		assertEquals(List.of("F"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
		List<String> log = query("SELECT logMessage FROM LogEntries");
		assertTrue(log.toString().contains("Plugin 'UpdateOpenDatabase' failed, message was: 'Exception Can not update external config tables,"
				+ " external tables are missing in clientConfig.xml"), log + out);
	}

	/** RepairAndDefrag compacts the store and records the compaction's times and sizes. */
	@Test
	void repairAndDefragRecordsTheCompaction() throws Exception {
		String out = run("RepairAndDefrag");
		assertEquals(List.of("1"), query("SELECT count(*) FROM LastDatabaseCompact"), out);
	}

	/**
	 * RebuildCache (after ImportObserved): DeleteAndRebuildCacheFiles deletes the time series cache files and rebuilds
	 * them and the store's admin from the database; the workflow's next activity, ExportObserved, still reads the series.
	 */
	@Test
	void rebuiltCacheStillServesTheStoredSeries() throws Exception {
		importObserved();
		String out = run("RebuildCache");
		String xml = Files.readString(regionDir.toPath().resolve("Export/H_obs_export.xml"));
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"05:00:00\" value=\"1.45\" flag=\"0\"/>"), xml + out);
		assertEquals(List.of("A", "A"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
	}

	/** MarkedRecordManager: the obsolete module only logs which files to edit; a workflow that still lists it completes. */
	@Test
	void obsoleteMarkedRecordManagerCompletes() throws Exception {
		String out = run("MarkedRecordManager");
		assertEquals(List.of("A"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
	}

	/** ArchiveThresholdEvents (after ImportCheckThresholds): the archive holds the one external threshold event. */
	@Test
	void thresholdEventsArchiverWritesTheEvents() throws Exception {
		run("ImportCheckThresholds");
		String out = run("ArchiveThresholdEvents");
		String manifest = manifest("ThresholdEvents_", out);
		assertTrue(manifest.contains("<crossings eventsExternal=\"1\" eventsSimulated=\"0\">"), manifest);
	}

	/**
	 * ImportCheckExportThresholds: the threshold check logs the issued alert (Alert.Up, Town bridge 03:00) to the task
	 * run's log entries (log4j with the store's log table appender, as the shell configures it); ThresholdExport reads
	 * the entry, finds its stored event, writes the file from the template and marks the event exported at T0.
	 */
	@Test
	void thresholdExportWritesTheLoggedCrossing() throws Exception {
		java.nio.file.Path log4j = tempDir.resolve("log4j.properties");
		Files.writeString(log4j, "log4j.rootLogger=INFO, T\nlog4j.appender.T=nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender\n");
		String out = run("ImportCheckExportThresholds", "-Dlog4j.configuration=" + log4j.toUri());
		java.nio.file.Path file = regionDir.toPath().resolve("Export/Thresholds/202601100600H-1002_Alert.txt");
		assertTrue(Files.exists(file), out);
		// a level event keeps no value of its own: the VALUE tag stays empty
		assertEquals("H-1002-Alert from ExampleRegion\nAlert level (Alert) above at H-1002 (Town bridge)\n"
				+ "crossing time 2026-01-10 03:00, threshold value 0.98, value ", Files.readString(file), out);
		assertEquals(List.of("2026-01-10 06:00:00.0"), query("SELECT exportTime FROM ThresholdEvents"), out);
	}

	/**
	 * ArchiveForecasts (after the forecast workflow ForecastImportObserved): an archive per forecast run, with the series
	 * the run wrote; ImportForecastArchives (ArchiveImportWorkflowPlugin) on a fresh copy imports it into that store.
	 * PurgeMarkedRecords runs first so the forecast run is 3_0: the import's own run on the fresh copy is 1_0, and an
	 * archived run id the store already knows is refused.
	 */
	@Test
	void forecastArchiverWritesTheForecastRunThatTheArchiveImportStores() throws Exception {
		run("PurgeMarkedRecords");
		run("ForecastImportObserved");
		String out = run("ArchiveForecasts");
		String manifest = manifest("3_0_ForecastImportObserved_202601100600", out);
		assertTrue(manifest.contains("time0=\"2026-01-10T06:00:00.000Z\" workflowId=\"ForecastImportObserved\""), manifest);

		File archive = new File(regionDir, "Archive").listFiles((dir, name) -> name.startsWith("3_0_"))[0];
		regionDir = new File(tempDir.toFile(), "importing");
		WorkflowRunnerImportTest.copyRegion(regionDir);
		File copied = new File(regionDir, "Archive/" + archive.getName());
		FileUtils.copyFile(archive, copied);
		out = run("ImportForecastArchives");
		assertTrue(!copied.exists(), out);
		assertEquals(List.of("3_0 ImportObserved H.obs 2026-01-10 00:00:00.0 2026-01-10 05:00:00.0 1.45"),
				query("SELECT taskRunId, moduleInstanceId, parameterId, beginTime, endTime, \"maxValue\" FROM TimeSeries"), out);
	}

	/** ImportExportEa: EaExport writes the imported H.obs of H-1001 and H-1002 as EA XML (Export/H_obs_<time>.xml). */
	@Test
	void eaExportWritesTheSeries() throws Exception {
		String out = run("ImportExportEa");
		File[] files = new File(regionDir, "Export").listFiles((dir, name) -> name.startsWith("H_obs_"));
		assertEquals(1, files.length, out);
		String xml = Files.readString(files[0].toPath());
		assertTrue(xml.contains("<Station stationReference=\"H-1002\" stationName=\"Town bridge\">"), xml);
		assertTrue(xml.contains("<Value date=\"2026-01-10\" time=\"05:00:00\">1.450</Value>"), xml);
	}

	/** ImportEa: EaImport stores the EA XML of Import/Ea (Q.obs at H-1003, 00:00-02:00) and removes the file. */
	@Test
	void eaImportStoresTheSeries() throws Exception {
		String out = run("ImportEa");
		assertEquals(0, new File(regionDir, "Import/Ea").list().length, out);
		assertEquals(List.of("ImportEa Q.obs H-1003 2026-01-10 00:00:00.0 2026-01-10 02:00:00.0 6.9"),
				query("SELECT moduleInstanceId, parameterId, locationId, beginTime, endTime, \"maxValue\" FROM TimeSeries"), out);
	}

	/** ImportEa with a subfolder in the import folder: the subfolder is no input, it stays and the file is stored. */
	@Test
	void eaImportLeavesASubfolder() throws Exception {
		File subfolder = new File(regionDir, "Import/Ea/backup");
		assertTrue(subfolder.mkdir());
		String out = run("ImportEa");
		assertTrue(subfolder.isDirectory(), out);
		assertEquals(List.of("ImportEa Q.obs H-1003 2026-01-10 00:00:00.0 2026-01-10 02:00:00.0 6.9"),
				query("SELECT moduleInstanceId, parameterId, locationId, beginTime, endTime, \"maxValue\" FROM TimeSeries"), out);
	}

	/** ImportEa of a zip as java.util.zip writes it (entry sizes unknown in the local header): its entry is stored too. */
	@Test
	void eaImportStoresTheSeriesOfAZip() throws Exception {
		File xml = new File(regionDir, "Import/Ea/Q_obs.xml");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(regionDir, "Import/Ea/Q_obs.zip")))) {
			zip.putNextEntry(new ZipEntry("Q_obs.xml"));
			zip.write(Files.readAllBytes(xml.toPath()));
		}
		Files.delete(xml.toPath());
		String out = run("ImportEa");
		assertEquals(List.of("ImportEa Q.obs H-1003 2026-01-10 00:00:00.0 2026-01-10 02:00:00.0 6.9"),
				query("SELECT moduleInstanceId, parameterId, locationId, beginTime, endTime, \"maxValue\" FROM TimeSeries"), out);
	}

	/** ImportTransformSets: TransformationController's arithmetic function Q = 10 * H writes Q.obs at H-1001. */
	@Test
	void transformationSetComputesItsOutput() throws Exception {
		String out = run("ImportTransformSets");
		assertEquals(List.of("Q.obs H-1001 2026-01-10 00:00:00.0 2026-01-10 05:00:00.0 14.5"),
				query("SELECT parameterId, locationId, beginTime, endTime, \"maxValue\" FROM TimeSeries WHERE moduleInstanceId = 'TransformSets'"), out);
	}

	/**
	 * ImportLookup: LookUpController looks up Q.obs from H.obs at H-1001..H-1003 in a table (H 0, 1, 1.5 m to Q 0, 10,
	 * 20, linear), sets Gate.state by two critical conditions (1 above 1.3 m, 0 up to it) and looks up Q.sim in a
	 * two-dimensional table of H (rows 0, 1, 1.5 m) and the tailwater H at H-1003 (columns 0, 0.5, 1 m), bilinear; the
	 * export after it writes all three.
	 */
	@Test
	void lookupSetsWriteTheTableAndConditionValues() throws Exception {
		String out = run("ImportLookup");
		List<String> series = new java.util.ArrayList<String>();
		for (String block : Files.readString(regionDir.toPath().resolve("Export/Lookup_export.xml")).split("<series>")) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("<locationId>(.*)</locationId>\\s*<parameterId>(.*)</parameterId>|value=\"([^\"]*)\"").matcher(block);
			StringBuilder row = new StringBuilder();
			while (m.find()) row.append(m.group(3) == null ? m.group(2) + " " + m.group(1) + ":" : String.format(java.util.Locale.ROOT, " %.1f", Float.parseFloat(m.group(3))));
			if (row.length() > 0) series.add(row.toString());
		}
		assertEquals(List.of("Q.obs H-1001: 14.0 15.0 16.0 17.0 18.0 19.0", "Q.obs H-1002: 8.5 9.0 9.5 10.0 11.0 12.0",
				"Q.obs H-1003: 4.0 4.5 5.0 5.5 6.0 6.5", "Gate.state H-1001: 0.0 0.0 0.0 1.0 1.0 1.0",
				"Gate.state H-1002: 0.0 0.0 0.0 0.0 0.0 0.0", "Gate.state H-1003: 0.0 0.0 0.0 0.0 0.0 0.0",
				"Q.sim H-1001: 10.8 11.4 12.0 12.4 12.8 13.2", "Q.sim H-1002: 5.8 5.8 5.7 5.4 5.8 6.2",
				"Q.sim H-1003: 2.7 2.9 3.0 3.0 2.9 2.7"), series, out);
	}

	/** A table lookup whose lookUpVariableId names no input variable (here the parameter of the input named H) fails the task run. */
	@Test
	void lookupVariableNamingNoInputFailsTheTaskRun() throws Exception {
		java.nio.file.Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/LookupObserved.xml");
		Files.writeString(config, Files.readString(config).replace("<lookUpVariableId>H</", "<lookUpVariableId>H.obs</"));
		java.nio.file.Path log4j = tempDir.resolve("log4j.properties");
		Files.writeString(log4j, "log4j.rootLogger=INFO, T\nlog4j.appender.T=nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender\n");
		String out = run("ImportLookup", "-Dlog4j.configuration=" + log4j.toUri());
		assertEquals(List.of("F"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
		List<String> log = query("SELECT logMessage FROM LogEntries");
		assertTrue(log.toString().contains("Plugin 'LookupObserved' failed, message was: 'Workflow plugin Input Series does not contain limit variable ID H.obs"), log + out);
	}

	/** ImportFillObserved: InterpolationController fills H-1001 to two hours after time zero with the default value 9.99. */
	@Test
	void interpolationFillsTheMissingValues() throws Exception {
		String out = run("ImportFillObserved");
		assertEquals(List.of("H.obs H-1001 2026-01-10 00:00:00.0 2026-01-10 08:00:00.0 9.99"),
				query("SELECT parameterId, locationId, beginTime, endTime, \"maxValue\" FROM TimeSeries WHERE moduleInstanceId = 'FillObserved'"), out);
	}

	/** ImportFillObserved with extrapolatetobase and a gap length but no window: the last value 1.45 is carried to 08:00. */
	@Test
	void extrapolateToBaseWithGapLengthCarriesTheLastValue() throws Exception {
		java.nio.file.Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/FillObserved.xml");
		Files.writeString(config, Files.readString(config).replaceFirst("(?s)<serialInterpolation>.*</serialInterpolation>",
				"<serialInterpolation><serialInterpolationOption>extrapolatetobase</serialInterpolationOption><gapLength>5</gapLength></serialInterpolation>"));
		String out = run("ImportFillObserved");
		assertEquals(List.of("H.obs H-1001 2026-01-10 00:00:00.0 2026-01-10 08:00:00.0 1.45"),
				query("SELECT parameterId, locationId, beginTime, endTime, \"maxValue\" FROM TimeSeries WHERE moduleInstanceId = 'FillObserved'"), out);
	}

	/**
	 * ImportExportRdbms: RdbmsExport writes the parameters, locations, filter and the series of the filter Observed
	 * with their values into the tables of a database (here Derby, tables made as a user makes them).
	 */
	@Test
	void rdbmsExportWritesTheSeriesToTheDatabase() throws Exception {
		String target = "jdbc:derby:" + new File(regionDir, "Export/rdbms").getPath();
		try (Connection connection = DriverManager.getConnection(target + ";create=true")) {
			for (String table : List.of("parameter (pkey INTEGER GENERATED ALWAYS AS IDENTITY, id VARCHAR(64), name VARCHAR(255), shortname VARCHAR(255), unit VARCHAR(64), parametertype VARCHAR(64), parametergroup VARCHAR(64))",
					"location (lkey INTEGER GENERATED ALWAYS AS IDENTITY, id VARCHAR(64), name VARCHAR(255), parentid VARCHAR(64), description VARCHAR(255), shortname VARCHAR(255), tooltiptext VARCHAR(255), x VARCHAR(32), y VARCHAR(32), z VARCHAR(32), longitude VARCHAR(32), latitude VARCHAR(32))",
					"filter (fkey INTEGER GENERATED ALWAYS AS IDENTITY, id VARCHAR(64), name VARCHAR(255), description VARCHAR(255), issubfilter INTEGER, parentfkey INTEGER, isendnode INTEGER)",
					"timeserie (tkey INTEGER GENERATED ALWAYS AS IDENTITY, moduleinstanceid VARCHAR(64), timestep VARCHAR(64), filterkey INTEGER, locationkey INTEGER, parameterkey INTEGER)",
					"timeseriedata (tkey INTEGER, tsd_time TIMESTAMP, tsd_value DOUBLE, tsd_flag INTEGER, tsd_detection VARCHAR(8), tsd_comments VARCHAR(255))"))
				connection.createStatement().execute("CREATE TABLE fews." + table);
		}
		try {
			DriverManager.getConnection(target + ";shutdown=true");
		} catch (java.sql.SQLException e) {
			// a shut down database reports itself with an SQLException
		}
		String out = run("ImportExportRdbms");
		try (Connection connection = DriverManager.getConnection(target)) {
			ResultSet rows = connection.createStatement().executeQuery("SELECT count(*), max(tsd_value) FROM fews.timeseriedata d JOIN fews.timeserie s ON s.tkey = d.tkey"
					+ " JOIN fews.location l ON l.lkey = s.locationkey WHERE l.id = 'H-1001' AND s.moduleinstanceid = 'ImportObserved'");
			assertTrue(rows.next(), out);
			assertEquals("6 1.45", rows.getInt(1) + " " + (float) rows.getDouble(2), out);
		}
	}

	/**
	 * ImportEstimateRunCommonAdapter: ForecastLengthEstimator sets the run's last observation time to the last H.obs of
	 * H-1001 (05:00); the general adapter after it writes that time into the run file (without it the file has none).
	 */
	@Test
	void forecastLengthEstimatorSetsTheLastObservationTime() throws Exception {
		String out = run("ImportEstimateRunCommonAdapter");
		String runFile = Files.readString(regionDir.toPath().resolve("Modules/CommonAdapter/import/run_info.xml"));
		assertTrue(runFile.contains("<lastObservationDateTime date=\"2026-01-10\" time=\"05:00:00\""), runFile + out);
	}

	/**
	 * ImportStoreReport then ExportReports: the report module stores its report in the data store
	 * (sendToLocalFileSystem false), ReportExportController writes the current reports to ReportExport/current/forecast_<now>.
	 */
	@Test
	void reportExportWritesTheCurrentReports() throws Exception {
		run("ImportStoreReport");
		String out = run("ExportReports");
		File[] exports = new File(regionDir, "ReportExport/current").listFiles((dir, name) -> name.startsWith("forecast_"));
		assertEquals(1, exports.length, out);
		assertTrue(Files.readString(exports[0].toPath().resolve("observed.html")).contains("1.45"), out);
	}

	/**
	 * ExportReports keeps numberCurrentForecasts (2) current exports: of three older ones left from a higher limit, the
	 * two oldest are removed, the newest stays beside the new export.
	 */
	@Test
	void reportExportRemovesEveryExportBeyondTheLimit() throws Exception {
		run("ImportStoreReport");
		for (String time : new String[] {"202501010000", "202501020000", "202501030000"})
			Files.createDirectories(regionDir.toPath().resolve("ReportExport/current/forecast_" + time));
		String out = run("ExportReports");
		String[] exports = new File(regionDir, "ReportExport/current").list((dir, name) -> name.startsWith("forecast_"));
		Arrays.sort(exports);
		assertEquals(2, exports.length, Arrays.toString(exports) + out);
		assertEquals("forecast_202501030000", exports[0], out);
	}

	/** Zipped current exports carry the task type indicator before ".zip" (forecast_<time>_A.zip); beyond the limit they are removed too. */
	@Test
	void reportExportRemovesZippedExportsBeyondTheLimit() throws Exception {
		run("ImportStoreReport");
		for (String time : new String[] {"202501010000", "202501020000", "202501030000"})
			Files.createDirectories(regionDir.toPath().resolve("ReportExport/current")).resolve("forecast_" + time + "_A.zip").toFile().createNewFile();
		String out = run("ExportReports");
		String[] exports = new File(regionDir, "ReportExport/current").list((dir, name) -> name.startsWith("forecast_"));
		Arrays.sort(exports);
		assertEquals(2, exports.length, Arrays.toString(exports) + out);
		assertEquals("forecast_202501030000_A.zip", exports[0], out);
	}

	/**
	 * CheckModelStatus: ContentUpdateChecker logs the first line of Import/Status/model_status.txt with its event code;
	 * content that the LogEntries table already holds for the event code (as a shell's log table keeps it) is not
	 * logged again. The event line is a log4j 2 INFO line, which this JVM prints only when asked (-Dlog4j2.level).
	 */
	@Test
	void contentUpdateCheckerLogsNewContentOnce() throws Exception {
		String line = "ModelStatus.Changed: Model status changed to $$model run of 2026-01-10 05:00 completed";
		String out = run("CheckModelStatus", "-Dlog4j2.level=INFO");
		assertTrue(out.contains("INFO " + line) && out.contains("Workflow.ActivityCompleted"), out);
		update("INSERT INTO LogEntries (taskRunId, logEntryId, logCreationTime, logLevel, logType, logMessage, eventCode)"
				+ " VALUES ('1_0', 1, CURRENT_TIMESTAMP, 20000, 0, '" + line + "', 'ModelStatus.Changed')");
		out = run("CheckModelStatus", "-Dlog4j2.level=INFO");
		assertTrue(!out.contains(line) && out.contains("Workflow.ActivityCompleted"), out);
	}

	private String manifest(String prefix, String out) throws Exception {
		File[] archives = new File(regionDir, "Archive").listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".zip"));
		assertEquals(1, archives.length, out);
		try (ZipFile zip = new ZipFile(archives[0])) {
			return new String(zip.getInputStream(zip.getEntry("ArchiveManifest.xml")).readAllBytes(), "UTF-8");
		}
	}

	private void update(String sql) throws Exception {
		File store = new File(regionDir, "localDataStore/local.derby");
		try (Connection connection = DriverManager.getConnection("jdbc:derby:" + store.getPath())) {
			assertEquals(1, connection.createStatement().executeUpdate(sql));
		} finally {
			try {
				DriverManager.getConnection("jdbc:derby:" + store.getPath() + ";shutdown=true");
			} catch (java.sql.SQLException e) {
				// a shut down database reports itself with an SQLException
			}
		}
	}

	/** The amalgamate windows cover the last, partly filled window of the data too (a period inside one window gets that window). */
	@Test
	void amalgamateFixedPeriodsCoverTheLastWindow() {
		nl.ixvodex.util.Period[] periods = nl.ixvodex.fews.system.plugin.amalgamate.DeprecatedAmalgamateModule.getFixedPeriods(new nl.ixvodex.util.Period(1000, 2500), 0, 1000);
		assertEquals(2, periods.length);
		assertEquals(new nl.ixvodex.util.Period(2000, 3000), periods[1]);
		periods = nl.ixvodex.fews.system.plugin.amalgamate.DeprecatedAmalgamateModule.getFixedPeriods(new nl.ixvodex.util.Period(1200, 1500), 0, 1000);
		assertEquals(List.of(new nl.ixvodex.util.Period(1000, 2000)), Arrays.asList(periods));
	}
}

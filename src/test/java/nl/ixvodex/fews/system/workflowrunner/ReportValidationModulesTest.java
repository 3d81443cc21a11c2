package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The report and secondary validation modules in workflows of the example region, run as
 * WorkflowRunnerImportTest runs them (WorkflowRunner.runWorkflow in a child JVM).
 */
class ReportValidationModulesTest extends WorkflowTestSupport {
	/** The region after the runs on the unchanged region that several methods start from (kept once for this class), and the output of the last run. */
	private static final Map<String, File> regionsAfter = new HashMap<String, File>();
	private static final Map<String, String> outputs = new HashMap<String, String>();

	/**
	 * Runs the workflows one after the other on the unchanged region; the first method that asks runs them on its copy
	 * and keeps a copy of the region after them, the later ones copy that into their region. Returns the last run's output.
	 */
	private String runOnce(String... workflowIds) throws Exception {
		String key = String.join(" ", workflowIds);
		File after = regionsAfter.get(key);
		if (after != null) {
			FileUtils.deleteDirectory(regionDir);
			FileUtils.copyDirectory(after, regionDir);
			return outputs.get(key);
		}
		if (workflowIds.length > 1) runOnce(java.util.Arrays.copyOf(workflowIds, workflowIds.length - 1));
		String out = run(workflowIds[workflowIds.length - 1]);
		after = Files.createTempDirectory("ReportValidationModulesTest").toFile();
		FileUtils.copyDirectory(regionDir, after);
		regionsAfter.put(key, after);
		outputs.put(key, out);
		return out;
	}

	@AfterAll
	static void deleteRegionsAfter() throws Exception {
		for (File after : regionsAfter.values()) FileUtils.deleteDirectory(after);
		// a failed method runs once more after the class (surefire): it then makes its runs afresh
		regionsAfter.clear();
		outputs.clear();
	}

	/**
	 * ImportReport: the report module fills the template ObservedReport.html with the maximum of H.obs and its time,
	 * a chart (PNG) and a table of the three locations per hour.
	 */
	@Test
	void reportWritesHtmlWithChartAndTable() throws Exception {
		String out = run("ImportReport");
		Path reports = regionDir.toPath().resolve("Reports");
		String html = Files.readString(reports.resolve("observed.html"));
		assertTrue(html.contains("Highest level at the upper weir: 1.45 m at 2026-01-10 05:00 GMT"), html + out);
		assertTrue(html.contains("<img src=\"chart00.png\""), html);
		assertTrue(html.contains("<tr><th>Time (GMT)</th><th>Upper weir</th><th>Town bridge</th><th>River mouth</th></tr>"), html);
		assertTrue(html.contains("<tr><td>2026-01-10 05:00</td><td>1.45</td><td>1.10</td><td>0.65</td></tr>"), html);
		assertTrue(Files.size(reports.resolve("chart00.png")) > 1000, out);
	}

	/**
	 * Without sendToLocalFileSystem the report (HTML and chart under the reports sub dir) is zipped into the store's
	 * Reports table instead of the reports folder.
	 */
	@Test
	void reportWithoutLocalFileSystemIsZippedIntoTheStore() throws Exception {
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ReportObserved.xml");
		Files.writeString(config, Files.readString(config).replace("<sendToLocalFileSystem>true", "<sendToLocalFileSystem>false")
				.replace("</reportsRootDir>", "</reportsRootDir>\n\t\t<reportsRootSubDir>daily</reportsRootSubDir>"));
		String out = run("ImportReport");
		assertFalse(Files.exists(regionDir.toPath().resolve("Reports")), out);
		List<String> entries = new ArrayList<String>();
		String html = null;
		File store = new File(regionDir, "localDataStore/local.derby");
		try (Connection connection = DriverManager.getConnection("jdbc:derby:" + store.getPath())) {
			ResultSet resultSet = connection.createStatement().executeQuery("SELECT blob FROM Reports WHERE moduleInstanceId = 'ReportObserved'");
			assertTrue(resultSet.next(), out);
			try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(resultSet.getBinaryStream(1))) {
				for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
					entries.add(entry.getName());
					if (entry.getName().endsWith(".html")) html = new String(zip.readAllBytes(), "UTF-8");
				}
			}
		} finally {
			try {
				DriverManager.getConnection("jdbc:derby:" + store.getPath() + ";shutdown=true");
			} catch (java.sql.SQLException e) {
				// a shut down database reports itself with an SQLException
			}
		}
		assertEquals(List.of("daily/chart00.png", "daily/observed.html"), entries, out);
		assertTrue(html.contains("<td>2026-01-10 05:00</td><td>1.45</td>"), html);
	}

	/** A template that asks for a table the report does not make fails the task run. */
	@Test
	void templateWithAnUnknownTableFailsTheTaskRun() throws Exception {
		Path template = regionDir.toPath().resolve("Config/ReportTemplateFiles/ObservedReport.html");
		Files.writeString(template, Files.readString(template).replace("$TABLE(levelsTable)$", "$TABLE(flowsTable)$"));
		String out = run("ImportReport");
		assertEquals(List.of("F"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
	}

	/**
	 * ImportValidate: the secondary validation flags the level above 1.4 (H-1001 at 05:00) doubtful in the
	 * stored series; the export after it writes the flag (PI 3: doubtful), the other values stay reliable (0).
	 */
	@Test
	void seriesComparisonCheckFlagsHighLevelsDoubtful() throws Exception {
		String out = run("ImportValidate");
		String xml = Files.readString(regionDir.toPath().resolve("Export/H_obs_export.xml"));
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"05:00:00\" value=\"1.45\" flag=\"3\"/>"), xml + out);
		assertTrue(xml.contains("<event date=\"2026-01-10\" time=\"04:00:00\" value=\"1.4\" flag=\"0\"/>"), xml);
		assertEquals(1, xml.split("flag=\"3\"").length - 1, xml);
	}

	/** Output flag unreliable (castor type 0, as the checks read it) flags the values unreliable (PI 6), not doubtful. */
	@Test
	void outputFlagUnreliableFlagsUnreliable() throws Exception {
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ValidateObserved.xml");
		Files.writeString(config, Files.readString(config).replace("H .gt. 1.4", "H .gt. 1.0").replace("<outputFlag>doubtful", "<outputFlag>unreliable"));
		String out = run("ImportValidate");
		String xml = Files.readString(regionDir.toPath().resolve("Export/H_obs_export.xml"));
		// H-1001 from 00:00 (1.2), H-1002 from 04:00 (1.05)
		assertEquals(8, xml.split("flag=\"6\"").length - 1, xml + out);
		assertFalse(xml.contains("flag=\"3\""), xml);
	}

	/**
	 * A minimum-number-of-non-missing-values check at log level ERROR stops the validation: each location has 6 levels
	 * in the 7 hours up to time zero (06:00 is missing), 7 are required; the task run fails before the export.
	 */
	@Test
	void tooFewLevelsFailTheValidation() throws Exception {
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ValidateObserved.xml");
		Files.writeString(config, Files.readString(config).replace("	<seriesComparisonCheck id=", """
					<minNonMissingValuesCheck id="EnoughLevels">
						<variable>
							<variableId>H</variableId>
						</variable>
						<checkRelativePeriod unit="hour" start="-6" end="0"/>
						<minNumberOfValues>7</minNumberOfValues>
						<logLevel>ERROR</logLevel>
						<logEventCode>SecondaryValidation.TooFewLevels</logEventCode>
						<logMessage>too few levels at %HEADER%</logMessage>
					</minNonMissingValuesCheck>
					<seriesComparisonCheck id=""".stripIndent().replace("\n<", "\n\t<")));
		String out = run("ImportValidate");
		assertEquals(List.of("F"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
		assertFalse(Files.exists(regionDir.toPath().resolve("Export/H_obs_export.xml")), out);
		// with 6 required the check passes and the workflow goes on to flag and export (the import file again in place)
		Files.writeString(config, Files.readString(config).replace("<minNumberOfValues>7<", "<minNumberOfValues>6<"));
		Files.copy(Path.of("src/test/resources/explorer/region/Import/Observed/H_obs.xml"), regionDir.toPath().resolve("Import/Observed/H_obs.xml"));
		out = run("ImportValidate");
		assertTrue(Files.readString(regionDir.toPath().resolve("Export/H_obs_export.xml")).contains("value=\"1.45\" flag=\"3\""), out);
	}

	/** An expression that is no comparison fails the check and the task run; nothing is flagged. */
	@Test
	void expressionWithoutComparisonFailsTheTaskRun() throws Exception {
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ValidateObserved.xml");
		Files.writeString(config, Files.readString(config).replace("H .gt. 1.4", "H - 1.4"));
		String out = run("ImportValidate");
		assertEquals(List.of("F"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
		assertFalse(Files.exists(regionDir.toPath().resolve("Export/H_obs_export.xml")), out);
	}

	/**
	 * ImportValidateChecks: the series comparison flags the upstream level above 1.4 (H-1001 at 05:00) doubtful, the
	 * flags comparison check carries that flag to the downstream levels (H-1002, H-1003) at the same time.
	 */
	@Test
	void flagsComparisonCheckCarriesTheUpstreamFlagDownstream() throws Exception {
		String out = runOnce("ImportValidateChecks");
		String xml = Files.readString(regionDir.toPath().resolve("Export/H_obs_export.xml"));
		assertEquals(List.of("1.45", "1.1", "0.65"), List.of(xml.split("time=\"05:00:00\" value=\"")).stream().skip(1)
				.filter(event -> event.contains("flag=\"3\"")).map(event -> event.substring(0, event.indexOf('"'))).toList(), xml + out);
		assertTrue(xml.contains("time=\"04:00:00\" value=\"1.05\" flag=\"0\""), xml);
	}

	/**
	 * ImportValidateChecks: the spatial homogeneity check estimates each level from the two other locations (inverse
	 * distance squared); only the river mouth (H-1003) lies more than 0.5 m from its estimate (0.54 m every hour) and is
	 * flagged doubtful at every hour, the two others (0.42 and 0.06 m) are not.
	 */
	@Test
	void spatialHomogeneityCheckFlagsTheOddLocationDoubtful() throws Exception {
		String out = runOnce("ImportValidateChecks");
		String xml = Files.readString(regionDir.toPath().resolve("Export/H_obs_export.xml"));
		assertTrue(xml.contains("time=\"00:00:00\" value=\"0.4\" flag=\"3\""), xml + out);
		assertTrue(xml.contains("time=\"04:00:00\" value=\"0.6\" flag=\"3\""), xml);
		assertTrue(xml.contains("time=\"00:00:00\" value=\"1.2\" flag=\"0\""), xml);
		assertEquals(8, xml.split("flag=\"3\"").length - 1, xml);
	}

	/**
	 * The same check with only the downstream levels (H-1002, H-1003) as its output, all three as its input: each
	 * output level is compared with its own estimate, so again only the river mouth is flagged doubtful.
	 */
	@Test
	void spatialHomogeneityCheckComparesEachOutputLocationWithItsOwnEstimate() throws Exception {
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ValidateChecks.xml");
		Files.writeString(config, Files.readString(config).replace("<outputVariableId>Hall</outputVariableId>", "<outputVariableId>Hdown</outputVariableId>"));
		String out = run("ImportValidateChecks");
		String xml = Files.readString(regionDir.toPath().resolve("Export/H_obs_export.xml"));
		assertTrue(xml.contains("time=\"00:00:00\" value=\"0.4\" flag=\"3\""), xml + out);
		assertTrue(xml.contains("time=\"04:00:00\" value=\"0.6\" flag=\"3\""), xml);
		assertEquals(8, xml.split("flag=\"3\"").length - 1, xml);
	}

	/**
	 * ImportValidateChecks with six more upstream levels the evening before (18:00-23:00, 0.9 rising by 0.05 an hour):
	 * the Mann-Kendall check sees 12 rising levels over its 12 hours, a drift of 0.6 m above the maximum drift 0.3, and
	 * flags the upstream levels unreliable (PI 6). With the region's 6 levels alone it skips the test (under 10 values).
	 */
	@Test
	void mannKendallCheckFlagsARisingTrendUnreliable() throws Exception {
		StringBuilder events = new StringBuilder();
		for (int hour = 18; hour < 24; hour++) events.append("<event date=\"2026-01-09\" time=\"" + hour + ":00:00\" value=\"" + (0.9 + (hour - 18) * 0.05) + "\" flag=\"0\"/>");
		Files.writeString(regionDir.toPath().resolve("Import/Observed/H_obs_evening.xml"), "<TimeSeries xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.5\"><timeZone>0.0</timeZone><series><header>"
				+ "<type>instantaneous</type><locationId>H-1001</locationId><parameterId>H.obs</parameterId><timeStep unit=\"second\" multiplier=\"3600\"/>"
				+ "<startDate date=\"2026-01-09\" time=\"18:00:00\"/><endDate date=\"2026-01-09\" time=\"23:00:00\"/><missVal>-999.0</missVal><units>m</units></header>" + events + "</series></TimeSeries>");
		String out = run("ImportValidateChecks");
		String xml = Files.readString(regionDir.toPath().resolve("Export/H_obs_export.xml"));
		assertEquals(6, xml.split("flag=\"6\"").length - 1, xml + out);
		assertTrue(xml.contains("time=\"00:00:00\" value=\"1.2\" flag=\"6\""), xml);
		assertTrue(xml.contains("time=\"05:00:00\" value=\"1.45\" flag=\"6\""), xml);
	}

	/** A Mann-Kendall threshold with a confidence coefficient outside [0, 1] fails the task run before the export. */
	@Test
	void mannKendallConfidenceCoefficientAboveOneFailsTheTaskRun() throws Exception {
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ValidateChecks.xml");
		Files.writeString(config, Files.readString(config).replace("<maximumDrift>0.3</maximumDrift>", "<confidenceCoefficient>1.5</confidenceCoefficient>"));
		String out = run("ImportValidateChecks");
		assertEquals(List.of("F"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
		assertFalse(Files.exists(regionDir.toPath().resolve("Export/H_obs_export.xml")), out);
	}

	/**
	 * Compact: CompactCacheFiles rewrites the store's time series row cache with the series that have not expired;
	 * an imported series whose expiry time lies in the past (set back in the store) is left out.
	 */
	@Test
	void compactLeavesExpiredSeriesOutOfTheRowCache() throws Exception {
		runOnce("ImportObserved");
		run("Compact");
		long withSeries = Files.size(regionDir.toPath().resolve("localDataStore/timeSeries_rowCache.cbin"));

		regionDir = new File(tempDir.toFile(), "expired");
		runOnce("ImportObserved");
		File store = new File(regionDir, "localDataStore/local.derby");
		try (Connection connection = DriverManager.getConnection("jdbc:derby:" + store.getPath())) {
			assertEquals(1, connection.createStatement().executeUpdate("UPDATE TimeSeries SET expiryTime = TIMESTAMP('2026-01-11 00:00:00')"));
		} finally {
			try {
				DriverManager.getConnection("jdbc:derby:" + store.getPath() + ";shutdown=true");
			} catch (java.sql.SQLException e) {
				// a shut down database reports itself with an SQLException
			}
		}
		// the closed store's row cache still holds the old expiry: without its pool cache the next start rebuilds it from the table
		Files.delete(regionDir.toPath().resolve("localDataStore/timeSeries_poolCache.cbin"));
		String out = run("Compact");
		long expired = Files.size(regionDir.toPath().resolve("localDataStore/timeSeries_rowCache.cbin"));
		assertTrue(expired < withSeries, expired + " " + withSeries + out);
		assertEquals(List.of("A", "A"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
	}

	/**
	 * ArchiveObserved (after ImportObserved): the time series archiver writes Archive/TimeSeries_<time>.zip with the
	 * manifest (module instance ImportObserved, the day before time zero) and the series records of the store.
	 */
	@Test
	void archiverWritesTheTimeSeriesArchive() throws Exception {
		String out = runOnce("ImportObserved", "ArchiveObserved");
		File[] archives = new File(regionDir, "Archive").listFiles((dir, name) -> name.startsWith("TimeSeries_") && name.endsWith(".zip"));
		assertEquals(1, archives.length, out);
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(archives[0])) {
			String manifest = new String(zip.getInputStream(zip.getEntry("ArchiveManifest.xml")).readAllBytes(), "UTF-8");
			assertTrue(manifest.contains("<external externalDataType=\"ImportObserved\">"), manifest);
			assertTrue(manifest.contains("endDate=\"2026-01-10T06:00:00.000Z\" startDate=\"2026-01-09T06:00:00.000Z\""), manifest);
			assertTrue(zip.getEntry("timeseries").getSize() > 0, out);
		}
	}

	/**
	 * ImportArchive on a fresh copy of the region (without its observed PI file): the archiver's import puts the series
	 * of the archive that ArchiveObserved wrote into the store and deletes the zip; ImportExportObserved (nothing to
	 * import) then exports the archived H.obs.
	 */
	@Test
	void archiveImportStoresTheArchivedSeries() throws Exception {
		runOnce("ImportObserved", "ArchiveObserved");
		File archive = new File(regionDir, "Archive").listFiles((dir, name) -> name.endsWith(".zip"))[0];
		regionDir = new File(tempDir.toFile(), "fresh");
		WorkflowRunnerImportTest.copyRegion(regionDir);
		Files.delete(regionDir.toPath().resolve("Import/Observed/H_obs.xml"));
		Path copy = Files.copy(archive.toPath(), regionDir.toPath().resolve("Archive").resolve(archive.getName()));
		String out = run("ImportArchive");
		assertFalse(Files.exists(copy), out);
		String[] row = query("SELECT moduleInstanceId, blobSize FROM TimeSeries").get(0).split(" ");
		assertEquals("ImportObserved", row[0], out);
		assertTrue(Integer.parseInt(row[1]) > 1, out);
		out = run("ImportExportObserved");
		String pi = Files.readString(regionDir.toPath().resolve("Export/H_obs_export.xml"));
		assertTrue(pi.contains("<event date=\"2026-01-10\" time=\"05:00:00\" value=\"1.45\" flag=\"0\"/>"), pi + out);
	}

	/**
	 * ImportObserved without H-1003, then one that holds H-1003 00:00-05:00 and H-1001 06:00-08:00: the second stores one row
	 * of series of different periods (no common flag): ArchiveObserved archives it beside the first run's row, and ImportArchive on
	 * a fresh copy of the region stores both.
	 */
	@Test
	void rowOfSeriesOfDifferentPeriodsIsArchived() throws Exception {
		Path piFile = regionDir.toPath().resolve("Import/Observed/H_obs.xml");
		String observed = Files.readString(piFile);
		Files.writeString(piFile, observed.replaceFirst("(?s)<series>\\s*<header>\\s*<type>instantaneous</type>\\s*<locationId>H-1003<.*?</series>", ""));
		run("ImportObserved");
		Files.writeString(piFile, observed.replaceFirst("(?s)<series>\\s*<header>\\s*<type>instantaneous</type>\\s*<locationId>H-1002<.*?</series>", "")
				.replaceFirst("time=\"00:00:00\"/>", "time=\"06:00:00\"/>").replaceFirst("time=\"05:00:00\"/>", "time=\"08:00:00\"/>")
				.replaceFirst("(?s)<event date=\"2026-01-10\" time=\"00:00:00\" value=\"1.20\".*?value=\"1.45\" flag=\"0\"/>",
						"<event date=\"2026-01-10\" time=\"06:00:00\" value=\"1.50\" flag=\"0\"/><event date=\"2026-01-10\" time=\"07:00:00\" value=\"1.55\" flag=\"0\"/>"
						+ "<event date=\"2026-01-10\" time=\"08:00:00\" value=\"1.60\" flag=\"0\"/>"));
		run("ImportObserved");
		String out = run("ArchiveObserved");
		File archive = new File(regionDir, "Archive").listFiles((dir, name) -> name.endsWith(".zip"))[0];
		regionDir = new File(tempDir.toFile(), "fresh");
		WorkflowRunnerImportTest.copyRegion(regionDir);
		Files.delete(regionDir.toPath().resolve("Import/Observed/H_obs.xml"));
		Files.copy(archive.toPath(), regionDir.toPath().resolve("Archive").resolve(archive.getName()));
		out += run("ImportArchive");
		assertEquals(2, query("SELECT blobSize FROM TimeSeries").size(), out);
	}

	/**
	 * Module TimeSeriesArchiver with class DeprecatedArchiver: ArchiveObserved is handed to the time series archiver
	 * (the zip is written); on a fresh region an import run of archive type LogEntriesArchive (LogEntriesArchiver)
	 * imports that zip and deletes it.
	 */
	@Test
	void deprecatedArchiverHandsTheRunToTheArchiverOfItsType() throws Exception {
		useDeprecatedArchiver();
		run("ImportObserved");
		String out = run("ArchiveObserved");
		File[] archives = new File(regionDir, "Archive").listFiles((dir, name) -> name.startsWith("TimeSeries_") && name.endsWith(".zip"));
		assertEquals(1, archives.length, out);
		regionDir = new File(tempDir.toFile(), "fresh");
		WorkflowRunnerImportTest.copyRegion(regionDir);
		useDeprecatedArchiver();
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ImportArchive.xml");
		Files.writeString(config, Files.readString(config).replace(">TimeSeriesArchive<", ">LogEntriesArchive<"));
		Path copy = Files.copy(archives[0].toPath(), regionDir.toPath().resolve("Archive").resolve(archives[0].getName()));
		out = run("ImportArchive");
		assertFalse(Files.exists(copy), out);
		assertEquals("ImportObserved", query("SELECT moduleInstanceId FROM TimeSeries").get(0), out);
	}

	private void useDeprecatedArchiver() throws Exception {
		Path modules = regionDir.toPath().resolve("Config/SystemConfigFiles/ModuleDescriptors.xml");
		Files.writeString(modules, Files.readString(modules).replace("archive.TimeSeriesArchiver<", "archive.DeprecatedArchiver<"));
	}

	/**
	 * AmalgamateObserved (module class AmalgamateModule, which ModuleDescriptor hands to DeprecatedAmalgamateModule): two
	 * imported rows of H-1001 on 2026-01-09 (00:00-05:00 and 06:00-11:00) are written again as one row of 00:00-11:00.
	 */
	@Test
	void amalgamateMergesTheRowsOfADay() throws Exception {
		importTwoRowsOfADay("ImportObserved");
		String out = run("AmalgamateObserved");
		List<String> rows = query("SELECT beginTime, endTime FROM TimeSeries WHERE locationId = 'H-1001' ORDER BY localIntId");
		assertTrue(rows.get(rows.size() - 1).equals("2026-01-09 00:00:00.0 2026-01-09 11:00:00.0"), rows + out);
	}

	/** Imports H-1001 of 2026-01-09 with the workflow in two runs: 00:00-05:00, then 06:00-11:00. */
	private void importTwoRowsOfADay(String workflowId) throws Exception {
		Path observed = regionDir.toPath().resolve("Import/Observed");
		String pi = Files.readString(observed.resolve("H_obs.xml"));
		String head = pi.substring(0, pi.indexOf("<series>")), tail = "</TimeSeries>\n";
		String series = pi.substring(pi.indexOf("<series>"), pi.indexOf("</series>") + 9).replace("2026-01-10", "2026-01-09");
		Files.delete(observed.resolve("H_obs.xml"));
		Files.writeString(observed.resolve("night.xml"), head + series + tail);
		run(workflowId);
		Files.writeString(observed.resolve("morning.xml"), head + java.util.regex.Pattern.compile("time=\"0(\\d)")
				.matcher(series).replaceAll(m -> String.format("time=\"%02d", Integer.parseInt(m.group(1)) + 6)) + tail);
		run(workflowId);
	}

	/**
	 * ImportAmalgamateObserved (ImportAmalgamate, import runs at least one second old of the non-forecast workflow
	 * ImportObservedToMerge): the rows of the two import runs are written as one row of the amalgamate run, the import
	 * runs are marked for expiry and the rolling barrel removes them with their rows.
	 */
	@Test
	void importAmalgamateMergesTheImportRunsAndExpiresThem() throws Exception {
		importTwoRowsOfADay("ImportObservedToMerge");
		String out = run("ImportAmalgamateObserved");
		assertEquals(List.of("ImportAmalgamateObserved 2026-01-09 00:00:00.0 2026-01-09 11:00:00.0"), query("SELECT t.workflowId, s.beginTime, s.endTime"
				+ " FROM TimeSeries s LEFT JOIN TaskRuns r ON s.creatorTaskRunId = r.taskRunId LEFT JOIN Tasks t ON r.taskId = t.taskId WHERE s.locationId = 'H-1001'"), out);
		assertEquals(List.of("ImportAmalgamateObserved A"), query("SELECT t.workflowId, c.taskRunCompletionStatus FROM TaskRuns r"
				+ " JOIN Tasks t ON r.taskId = t.taskId JOIN TaskRunCompletions c ON c.taskRunId = r.taskRunId"), out);
	}

	/** ImportAmalgamate amalgamates no forecast workflow: listing ImportObserved (a forecast workflow as the region writes it) fails the task run. */
	@Test
	void importAmalgamateOfAForecastWorkflowFailsTheTaskRun() throws Exception {
		Path config = regionDir.toPath().resolve("Config/ModuleConfigFiles/ImportAmalgamateObserved.xml");
		Files.writeString(config, Files.readString(config).replace(">ImportObservedToMerge<", ">ImportObserved<"));
		Path log4j = tempDir.resolve("log4j.properties");
		Files.writeString(log4j, "log4j.rootLogger=INFO, T\nlog4j.appender.T=nl.ixvodex.fews.system.data.tables.LogEntriesTableLogAppender\n");
		String out = run("ImportAmalgamateObserved", "-Dlog4j.configuration=" + log4j.toUri());
		assertEquals(List.of("F"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
		List<String> log = query("SELECT logMessage FROM LogEntries");
		assertTrue(log.toString().contains("Do not list forecast workflows ImportObserved"), log + out);
	}

	/**
	 * SimulatePerformance: the common adapter simulates Q (10 H) at H-1001, the CSV import brings the observed Q
	 * (12.0, 12.5, 13.1 at 00:00-02:00); the performance indicator stores their mean square error at time zero:
	 * (0 + 0 + 0.1^2) / 3, the hours without an observation left out.
	 */
	@Test
	void performanceIndicatorStoresTheMeanSquareError() throws Exception {
		String out = run("SimulatePerformance");
		List<String> rows = query("SELECT parameterId, locationId, endTime, \"maxValue\" FROM TimeSeries WHERE moduleInstanceId = 'PerformanceQ'");
		assertEquals(1, rows.size(), out);
		String[] row = rows.get(0).split(" ");
		assertEquals(List.of("Q.mse", "H-1001", "2026-01-10", "06:00:00.0"), List.of(row).subList(0, 4), out);
		assertEquals(0.01 / 3, Double.parseDouble(row[4]), 1e-6, out);
	}
}

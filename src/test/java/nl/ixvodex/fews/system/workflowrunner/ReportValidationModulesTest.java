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
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report and secondary validation modules in workflows of the example region, run as
 * WorkflowRunnerImportTest runs them (WorkflowRunner.runWorkflow in a child JVM).
 */
class ReportValidationModulesTest {
	@TempDir
	Path tempDir;

	private File regionDir;

	private String run(String workflowId) throws Exception {
		WorkflowRunnerImportTest runner = new WorkflowRunnerImportTest();
		runner.tempDir = tempDir;
		return runner.run(regionDir, workflowId);
	}

	@BeforeEach
	void copyRegion() throws Exception {
		regionDir = new File(tempDir.toFile(), "region");
		WorkflowRunnerImportTest.copyRegion(regionDir);
	}

	/** The rows of a query on the local store, their columns separated by a space. */
	private List<String> query(String sql) throws Exception {
		File store = new File(regionDir, "localDataStore/local.derby");
		System.setProperty("derby.stream.error.file", new File(tempDir.toFile(), "derby.log").getPath());
		List<String> res = new ArrayList<String>();
		try (Connection connection = DriverManager.getConnection("jdbc:derby:" + store.getPath())) {
			ResultSet resultSet = connection.createStatement().executeQuery(sql);
			while (resultSet.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) row.append(i == 1 ? "" : " ").append(resultSet.getString(i));
				res.add(row.toString());
			}
		} finally {
			try {
				DriverManager.getConnection("jdbc:derby:" + store.getPath() + ";shutdown=true");
			} catch (java.sql.SQLException e) {
				// a shut down database reports itself with an SQLException
			}
		}
		return res;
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

	/** A template that asks for a table the report does not make fails the task run. */
	@Test
	void templateWithAnUnknownTableFailsTheTaskRun() throws Exception {
		Path template = regionDir.toPath().resolve("Config/ReportTemplateFiles/ObservedReport.html");
		Files.writeString(template, Files.readString(template).replace("$TABLE(levelsTable)$", "$TABLE(flowsTable)$"));
		String out = run("ImportReport");
		assertEquals(List.of("F"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
	}
}

package nl.ixvodex.fews.system.workflowrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

import nl.ixvodex.fews.pi.PiRunFileReader;

/**
 * Workflows of the example region with the general adapter and other import types, run as
 * WorkflowRunnerImportTest runs them (WorkflowRunner.runWorkflow in a child JVM); the test reads the
 * local Derby store afterwards.
 */
class WorkflowModulesTest extends WorkflowTestSupport {
    /**
     * ImportRunCommonAdapter: the general adapter exports the imported H.obs and a run file as PI, runs the common
     * adapter's pre-adapter (Java), the model (a shell script, Q = 10 H) and the post-adapter, and
     * imports the post-adapter's PI output as Q.obs.
     */
    @Test
    void generalAdapterRunsTheCommonAdapterAndImportsItsOutput() throws Exception {
        String out = run("ImportRunCommonAdapter");
        Path module = regionDir.toPath().resolve("Modules/CommonAdapter");
        String exported = Files.readString(module.resolve("import/input.xml"));
        assertTrue(exported.contains("<locationId>H-1003</locationId>") && exported.contains("value=\"1.45\""), exported + out);
        // the PI run file, as an adapter reads it
        PiRunFileReader runFile = new PiRunFileReader(module.resolve("import/run_info.xml").toFile());
        assertEquals(Instant.parse("2026-01-10T06:00:00Z").toEpochMilli(), runFile.getTime0().getTime(), out);
        assertEquals(Instant.parse("2026-01-10T00:00:00Z").toEpochMilli(), runFile.getStartDateTime().getTime(), out);
        assertEquals(List.of(module.resolve("export/output.xml").toFile().getCanonicalFile()), runFile.getOutputTimeSeriesFiles(), out);
        assertEquals("Q = 10 H", runFile.getStringProperty("model"), out);
        assertEquals(3, runFile.getIntProperty("columns", 0), out);
        assertTrue(Files.readAllLines(module.resolve("work/model_out.txt")).contains("202601100500 14.5 11 6.5"), out);
        String output = Files.readString(module.resolve("export/output.xml"));
        assertTrue(output.contains("<parameterId>Q.obs</parameterId>") && output.contains("time=\"05:00:00\" value=\"14.5\""), output);

        List<String> rows = query("SELECT moduleInstanceId, parameterId, locationId, \"maxValue\" FROM TimeSeries WHERE moduleInstanceId = 'RunCommonAdapter'");
        assertEquals(List.of("RunCommonAdapter Q.obs $H-100#1#2#3 14.5"), rows, out);
    }

    /**
     * A model that ends with a non-zero exit code fails the general adapter: the post-adapter and the
     * import do not run, the work folder is zipped into the dump folder and the task run is failed.
     */
    @Test
    void failingModelFailsTheTaskRun() throws Exception {
        Files.writeString(regionDir.toPath().resolve("Modules/CommonAdapter/model.sh"), "exit 3\n");
        String out = run("ImportRunCommonAdapter");
        assertFalse(Files.exists(regionDir.toPath().resolve("Modules/CommonAdapter/export/output.xml")), out);
        File[] dumps = new File(regionDir, "Modules/dump").listFiles();
        assertTrue(dumps != null && dumps.length == 1 && dumps[0].getName().startsWith("RunCommonAdapter_work_"), out);
        assertEquals(List.of("ImportObserved"), query("SELECT moduleInstanceId FROM TimeSeries"), out);
        assertEquals(List.of("F"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
    }

    /**
     * ImportCsvZrxp: one import module instance with two imports, KNMI CSV (station, date, time, value;
     * the parameter comes from the time series set) and WISKI ZRXP (RINVAL marks missing values).
     */
    @Test
    void csvAndZrxpImportsStoreTheirSeries() throws Exception {
        String out = run("ImportCsvZrxp");
        assertFalse(new File(regionDir, "Import/Csv/Q_obs.csv").exists(), out);
        assertFalse(new File(regionDir, "Import/Zrxp/Q_obs.zrx").exists(), out);
        // both hourly imports are stored together: the CSV's H-1001 and H-1002, the ZRXP's H-1003 from the day
        // before to 03:00; the daily ZRXP (ZrxpDay) is a series of its own
        assertEquals(List.of("ImportCsvZrxp Q.obs $H-100#1#2#3 2026-01-09 00:00:00.0 2026-01-10 03:00:00.0 13.1",
                        "ImportCsvZrxp Q.obs H-1003 2026-01-10 00:00:00.0 2026-01-10 00:00:00.0 2.0"),
                query("SELECT moduleInstanceId, parameterId, locationId, beginTime, endTime, \"maxValue\" FROM TimeSeries"), out);
        // A: fully successful and approved (the runner makes the run current)
        assertEquals(List.of("A"), query("SELECT taskRunCompletionStatus FROM TaskRunCompletions"), out);
    }

    /**
     * A CSV line whose date does not match is skipped with a warning; the other lines of that file are
     * stored and the file goes to the Failed folder, the other files of the folder are imported as usual.
     */
    @Test
    void csvLineWithABadDateIsSkippedAndItsFileFails() throws Exception {
        Files.createDirectories(regionDir.toPath().resolve("Import/Failed"));
        Files.writeString(regionDir.toPath().resolve("Import/Csv/bad.csv"),
                "H-1002,20260110,0300,99.0\nH-1002,2026-01-10,0400,12.5\nH-1002,20260110,0500,98.0\n");
        String out = run("ImportCsvZrxp");
        assertTrue(new File(regionDir, "Import/Failed/bad.csv").exists(), out);
        assertFalse(new File(regionDir, "Import/Csv/Q_obs.csv").exists(), out);
        assertEquals(List.of("2026-01-09 00:00:00.0 2026-01-10 05:00:00.0 99.0", "2026-01-10 00:00:00.0 2026-01-10 00:00:00.0 2.0"),
                query("SELECT beginTime, endTime, \"maxValue\" FROM TimeSeries"), out);
    }

    /** ImportExportCsv: the export module writes the imported H.obs as CSV (a location row, a parameter row, a row per time). */
    @Test
    void exportWritesCsv() throws Exception {
        String out = run("ImportExportCsv");
        List<String> lines = Files.readAllLines(regionDir.toPath().resolve("Export/H_obs_export.csv"));
        assertEquals(List.of(",H-1001,H-1002,H-1003", ",H.obs,H.obs,H.obs", "2026-01-10 00:00:00,1.2,0.85,0.4"), lines.subList(0, 3), out);
        assertEquals("2026-01-10 05:00:00,1.45,1.1,0.65", lines.get(7), out);
    }
}

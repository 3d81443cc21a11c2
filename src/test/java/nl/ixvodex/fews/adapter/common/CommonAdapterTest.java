/*
 * Builds a model root with work, import and export directories, the shared configuration file and
 * a PI input, then drives PreCommonAdapter and PostCommonAdapter through main with the root and
 * the config file name. The pre-adapter writes its column file in work; the post-adapter reads a
 * column file from work and writes PI output and diagnostics to export. Tests that need more write
 * the model output or log, or edit the config, before calling main.
 */
package nl.ixvodex.fews.adapter.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The common adapter from its main classes: PI time series to the model's column file (pre) and
 * the model's column file to PI time series (post), in the configured time zone (+01:00).
 */
class CommonAdapterTest {
    @TempDir
    Path root;

    @BeforeEach
    void layOutModel() throws Exception {
        // The directories are created first, because Files.copy does not create missing parent
        // directories.
        for (String dir : new String[]{"work", "import", "export"}) Files.createDirectories(root.resolve(dir));
        Path source = Paths.get(getClass().getResource("/adapters/common").toURI());
        Files.copy(source.resolve("config.xml"), root.resolve("config.xml"));
        Files.copy(source.resolve("input.xml"), root.resolve("import/input.xml"));
    }

    private String[] args() {
        return new String[]{root.toString(), "config.xml"};
    }

    @Test
    void preAdapterWritesTheModelColumnFile() throws Exception {
        PreCommonAdapter.main(args());

        List<String> lines = Files.readAllLines(root.resolve("work/model_in.txt"));
        // Each location and each parameter is followed by a space, including the last one.
        assertEquals("#Locations: L1 L2 ", lines.get(0));
        assertEquals("#Date Column: <Q> <H> ", lines.get(1));
        // Two header lines plus three data rows.
        assertEquals(5, lines.size(), lines.toString());
        // Columns are split on runs of spaces, so the column widths do not matter.
        assertEquals(List.of("202001010100", "1.5", "7.0"), List.of(lines.get(2).trim().split(" +")));
        // The missing H value at the second time is written as -999.0.
        assertEquals(List.of("202001010200", "2.5", "-999.0"), List.of(lines.get(3).trim().split(" +")));
    }

    @Test
    void postAdapterWritesPiTimeSeriesWithTheConfiguredTimeStep() throws Exception {
        // Model output for one location and one parameter, with -999 at the second time.
        Files.write(root.resolve("work/model_out.txt"), List.of(
                "#Locations: L1", "#Date Column: <Q>", "202001010100 4.0", "202001010200 -999", "202001010300 6.0"));

        PostCommonAdapter.main(args());

        String pi = Files.readString(root.resolve("export/output.xml"));
        assertTrue(pi.contains("<locationId>L1</locationId>") && pi.contains("<parameterId>Q</parameterId>"), pi);
        // The configured time step is written as 3600 seconds.
        assertTrue(pi.contains("<timeStep unit=\"second\" multiplier=\"3600\"/>"), pi);
        // Each PI time is one hour earlier than the column time: 01:00 in the column file becomes
        // 00:00 here.
        assertTrue(pi.contains("date=\"2020-01-01\" time=\"00:00:00\" value=\"4.0\""), pi);
        assertTrue(pi.contains("date=\"2020-01-01\" time=\"02:00:00\" value=\"6.0\""), pi);
    }

    @Test
    void fatalModuleLogLineFailsWithItsOwnMessage() throws Exception {
        // A moduleLogFile element is inserted just before timeStep, so the config names model.log
        // in work.
        Files.writeString(root.resolve("config.xml"), Files.readString(root.resolve("config.xml"))
                .replace("<timeStep unit", "<moduleLogFile>model.log</moduleLogFile>\n      <timeStep unit"));
        // Level and message are separated by a tab. The FATAL line fails the run; the INFO line
        // and the bare WARN line do not.
        Files.write(root.resolve("work/model.log"), List.of("INFO\tModel started", "WARN", "FATAL\tModel crashed"));

        assertThrows(Exception.class, () -> PostCommonAdapter.main(args()));
        String diag = Files.readString(root.resolve("export/diag.xml"));
        // The fatal message reaches the diagnostics at level 1, prefixed with "Adapter".
        assertTrue(diag.contains("level=\"1\" description=\"Adapter Model crashed\""), diag);
    }

    @Test
    void missingModelOutputFailsAndIsLogged() throws Exception {
        // No model output was written in this test, so the post-adapter has no input file.
        assertThrows(Exception.class, () -> PostCommonAdapter.main(args()));
        assertTrue(Files.readString(root.resolve("export/diag.xml")).contains("Input adapter file does not exist"));
    }
}

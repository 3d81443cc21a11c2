/*
 * Runs the alarm model post-adapter in a temporary directory that setUp rebuilds for each test.
 * setUp copies the branch file, points the run file template at that copy, writes a model log with
 * no error in it, and writes two binary result files with writeHis. The main-class tests call
 * AlarmModelPostAdapter.main with the run file path, then check the failure it ends in and which
 * output files exist. The HisParser tests read the DOT file directly, so they need no native
 * library. A test that needs a different input overwrites that one file before the call.
 */
package nl.ixvodex.fews.adapter.AlarmModelAdapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * AlarmModelPostAdapter from its main class: it checks the model log DBAM.ERC, then writes the
 * longitudinal profiles of DBAM.AOT through the native DelftIO library (Windows only; elsewhere
 * its wrapper refuses), then the series of DBAM.DOT through the pure-Java HisParser.
 */
class AlarmModelPostAdapterTest {
    /**
     * Fourth header line of every written result file, from which the parser takes T0 and the time
     * unit. With a unit of 3600 s, a record whose integer time is n lies n hours after T0.
     */
    private static final String D_BAM_T0 = "T0: 2020.03.01 05.00:00  (scu=    3600s)";
    private static final long T0 = 1583038800000L; // 2020-03-01 05:00 GMT
    /**
     * Milliseconds in one hour, matching the 3600 s unit in D_BAM_T0, so expected times are T0
     * plus whole multiples of it.
     */
    private static final long HOUR = 3600000L;

    /**
     * JUnit makes a fresh directory for each test, so one test's outputs never become another
     * test's inputs.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        // The branch file is copied before the run file is written, because the run file refers to
        // the copy by its absolute path.
        Files.copy(getClass().getResourceAsStream("/adapters/alarmmodel/branches.xml"), dir.resolve("branches.xml"));
        String run = new String(getClass().getResourceAsStream("/adapters/alarmmodel/postrun.xml").readAllBytes(), StandardCharsets.UTF_8);
        // The BRANCH_FILE placeholder is replaced with the absolute path of the copy, so the run
        // file works wherever the temporary directory lies.
        Files.writeString(dir.resolve("run.xml"), run.replace("BRANCH_FILE", dir.resolve("branches.xml").toString()));
        // This log has no error line, so the log check passes. errorInModelLogFailsTheRun
        // overwrites it with one that has an error, and missingModelLogEndsInTheAdaptersError
        // deletes it.
        Files.writeString(dir.resolve("DBAM.ERC"), "D-BAM run\r\nNormal end\r\n");
        // one parameter at the two branch points, two hourly records
        writeHis(dir.resolve("DBAM.AOT"), D_BAM_T0, new String[]{"Concentration"}, new String[]{"Lobith", "Nijmegen"},
                new float[][]{{1f, 0f}, {2f, 0.5f}});
        // two parameters at two locations, the parameters of a location side by side
        writeHis(dir.resolve("DBAM.DOT"), D_BAM_T0, new String[]{"Concentration", "Mass"}, new String[]{"Lobith", "Nijmegen"},
                new float[][]{{1f, 10f, 0f, 0f}, {2f, 20f, 0.5f, 5f}});
    }

    /**
     * The run file path is the only argument main receives.
     */
    private String[] args() {
        return new String[]{dir.resolve("run.xml").toString()};
    }

    @Test
    void profilesGoToTheWindowsOnlyDelftIOLibrary() throws Exception {
        // On a machine that is not Windows, the profile step cannot link its native library, and
        // the error reaches the test wrapped in other throwables. The loop below walks to the
        // innermost cause, whose message names the running OS.
        Throwable e = assertThrows(LinkageError.class, () -> AlarmModelPostAdapter.main(args()));
        while (e.getCause() != null) e = e.getCause();
        assertTrue(e.getMessage().contains("Not implemented for " + System.getProperty("os.name")), e.getMessage());
        // The diagnostics file still holds the start message although main threw.
        assertTrue(Files.readString(dir.resolve("diag.xml")).contains("AlarmModelPostAdapter started"));
        // Once the profile step has failed, spill.xml is never written.
        assertFalse(Files.exists(dir.resolve("spill.xml")));
    }

    @Test
    void errorInModelLogFailsTheRun() throws Exception {
        // The log now contains a line starting with ERROR, which the log check must reject.
        Files.writeString(dir.resolve("DBAM.ERC"), "D-BAM run\r\nERROR: no flow at Lobith\r\n");

        Exception e = assertThrows(Exception.class, () -> AlarmModelPostAdapter.main(args()));
        assertTrue(e.getMessage().startsWith("Errors found in "), e.getMessage());
        // The message ends with the log text without its final line break: the log is written with
        // a trailing CRLF, but the expected text stops at the last word.
        assertTrue(e.getMessage().endsWith("D-BAM run\r\nERROR: no flow at Lobith"), e.getMessage());
        assertTrue(Files.readString(dir.resolve("diag.xml")).contains("AlarmModelPostAdapter started"));
    }

    @Test
    void missingModelLogEndsInTheAdaptersError() throws Exception {
        Files.delete(dir.resolve("DBAM.ERC"));

        Exception e = assertThrows(Exception.class, () -> AlarmModelPostAdapter.main(args()));
        assertTrue(e.getMessage().startsWith("Expected log file ") && e.getMessage().endsWith("DBAM.ERC missing"), e.getMessage());
        // Neither output exists, so the run stops at the log check before writing anything.
        assertFalse(Files.exists(dir.resolve("profiles.xml")) || Files.exists(dir.resolve("spill.xml")));
    }

    @Test
    void hisParserReadsTheDotSeries() throws Exception {
        TimeSeriesArrays series = HisParser.readHisFile(dir.resolve("DBAM.DOT").toFile());

        // The file holds two parameters at two locations, so the parser yields 2 × 2 = 4 series.
        assertEquals(4, series.size());
        // The series are ordered parameter by parameter, while the file holds a location's
        // parameters side by side. So series 2 is Mass at Lobith, read from record slot 0 × 2 + 1
        // = 1, which is 20 in the second record. Series 1 is Concentration at Nijmegen, read from
        // slot 1 × 2 + 0 = 2, which is 0.5.
        TimeSeriesArray mass = series.get(2);
        assertEquals("Lobith", mass.getHeader().getLocationId());
        assertEquals("Mass", mass.getHeader().getParameterId());
        // Records carry times 1 and 2 in units of 3600 s, so they land at T0 + 1 h and T0 + 2 h.
        assertEquals(T0 + HOUR, mass.getTime(0));
        assertEquals(T0 + 2 * HOUR, mass.getTime(1));
        assertEquals(20f, mass.getValue(1));
        assertEquals(0.5f, series.get(1).getValue(1));
    }

    @Test
    void hisParserRefusesAFileWithoutT0() throws Exception {
        // The same layout with a fourth header line that holds no T0; the parser must refuse the
        // whole file on that alone.
        writeHis(dir.resolve("DBAM.DOT"), "Written by another program, without T0.", new String[]{"Mass"}, new String[]{"Lobith"},
                new float[][]{{1f}});

        Exception e = assertThrows(Exception.class, () -> HisParser.readHisFile(dir.resolve("DBAM.DOT").toFile()));
        assertEquals("Not a his file", e.getMessage());
    }

    /**
     * HIS layout: four 40-character text lines (the fourth holds T0 and the time unit), parameter
     * and location counts, 20-character parameter names, location number and 20-character name,
     * then per record an int time in units and the values, little-endian.
     */
    private static void writeHis(Path file, String t0Line, String[] pars, String[] locs, float[][] records) throws IOException {
        // The buffer size is exact: 160 bytes for four 40-character lines, 8 for the two counts,
        // 20 per parameter name, 24 per location (an int plus 20 characters), and per record 4
        // bytes of time plus 4 per value. For the DOT file that gives 160 + 8 + 40 + 48 + 2 × 20 =
        // 296. Each record must therefore hold exactly pars × locs values, or the buffer overflows
        // or leaves zero bytes at the end.
        ByteBuffer buffer = ByteBuffer.allocate(160 + 8 + pars.length * 20 + locs.length * 24 + records.length * (4 + 4 * pars.length * locs.length))
                .order(ByteOrder.LITTLE_ENDIAN);
        // Only the fourth line varies between tests; the first three are fixed text that fills the
        // header.
        for (String line : new String[]{"D-BAM", "alarm model", "test", t0Line}) text(buffer, line, 40);
        buffer.putInt(pars.length).putInt(locs.length);
        for (String par : pars) text(buffer, par, 20);
        for (int i = 0; i < locs.length; i++) {
            // Location numbers are written 1-based ahead of each name.
            buffer.putInt(i + 1);
            text(buffer, locs[i], 20);
        }
        for (int t = 0; t < records.length; t++) {
            // Record t is stamped t + 1, so the first record lies one time unit after T0, not at
            // T0.
            buffer.putInt(t + 1);
            for (float value : records[t]) buffer.putFloat(value);
        }
        Files.write(file, buffer.array());
    }

    /**
     * The format pads the text with spaces on the right but never cuts it, so text longer than the
     * length would shift every later field. US_ASCII gives one byte per character.
     */
    private static void text(ByteBuffer buffer, String text, int length) {
        buffer.put(String.format("%-" + length + "s", text).getBytes(StandardCharsets.US_ASCII));
    }
}

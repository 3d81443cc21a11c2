/*
 * Runs Delft3DPreAdapter.main end to end in a per-test temporary directory and checks the files it
 * writes, or, for bad input, the exception and the message in diagnostics/delft3dpreadapter.xml.
 * setUp builds the input, model, state, work and diagnostics layout and copies each resource into
 * it, so every test starts from the same templates and may edit them first. Two configurations are
 * exercised. flow.xml fills the mdf, bct and wind.dat files from PI series and map stacks and
 * copies the restart state. waq.xml also needs the grid file from writeLgrid and writes segment
 * functions as binary records, with dates that depend on the default time zone.
 */
package nl.ixvodex.fews.adapter.delft3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Delft3DPreAdapterTest {
    /**
     * JUnit creates a new directory for each test, so template edits made by one test never reach
     * another.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() throws Exception {
        // Every resource a run reads must be listed here; a name without a resource makes
        // getResourceAsStream return null and setUp fail.
        String[] files = {"flow.xml", "input/timeseries.xml", "input/map_wind.xml", "input/wind0000.asc", "input/wind0001.asc",
                "waq.xml", "model/run.mdf", "model/run.bct", "model/run.inp", "model/grid.grd", "stateInput/export_states.xml", "stateInput/tri-rst.warm"};
        // stateOutput, work and diagnostics start empty and are where the assertions look for the
        // adapter's output.
        for (String name : new String[]{"input", "model", "stateInput", "stateOutput", "work", "diagnostics"})
            Files.createDirectories(dir.resolve(name));
        for (String name : files) {
            String text = new String(getClass().getResourceAsStream("/adapters/delft3d/" + name).readAllBytes(), "UTF-8");
            // Templates refer to absolute paths through @DIR@, so they are rewritten to point into
            // this test's directory.
            Files.writeString(dir.resolve(name), text.replace("@DIR@", dir.toString()));
        }
    }

    @Test
    void flowPreAdapterFillsTemplatesFromPi() throws Exception {
        // Arguments are the root directory followed by the configuration file.
        Delft3DPreAdapter.main(new String[]{dir.toString(), dir.resolve("flow.xml").toString()});

        String mdf = Files.readString(dir.resolve("work/run.mdf"));
        // The mdf gets Tstop and Flrst of 120.0 and a wind file reference, and the bct table below
        // has three records at 0, 60 and 120 matching that period.
        assertTrue(mdf.contains("Tstart = 0.0\nTstop  = 120.0\nFlrst  = 120.0\nFilwnd = #wind.dat#"), mdf);
        assertEquals("table-name 'Boundary B1'\nrecords-in-table 3\n0.0 10.0\n60.0 12.5\n120.0 15.0\n",
                Files.readString(dir.resolve("work/run.bct")));
        String wind = Files.readString(dir.resolve("work/wind.dat"));
        assertTrue(wind.startsWith("/* gridfile = grid.grd"), wind);
        // The last time block of the wind file holds the 2-row grid of wind0001.asc, as the edit
        // of "2.0 3.5" in a later test shows.
        assertTrue(wind.endsWith("/* TIME (HRS) 1.0 (2020-01-01 01:00:00)\n2.0 3.5\n4.0 -999\n"), wind);
        assertEquals("1577844000000", Files.readString(dir.resolve("stateOutput/endperiod.txt")));
        // The restart file from stateInput is copied both into work under the run name and back
        // into stateOutput.
        assertEquals("restart\n", Files.readString(dir.resolve("work/tri-rst.run.rst")));
        assertEquals("restart\n", Files.readString(dir.resolve("stateOutput/tri-rst.warm")));
    }

    @Test
    void templateWithNonAsciiTextIsCopiedWithoutPadding() throws Exception {
        // A line with accented characters is prepended; the end check on 57 shows the copy gains
        // no extra trailing characters from the multi-byte text.
        Files.writeString(dir.resolve("model/run.mdf"), "* Débit à l'amont\n" + Files.readString(dir.resolve("model/run.mdf")));

        Delft3DPreAdapter.main(new String[]{dir.toString(), dir.resolve("flow.xml").toString()});

        String mdf = Files.readString(dir.resolve("work/run.mdf"));
        assertTrue(mdf.startsWith("* Débit à l'amont\n") && mdf.endsWith("Filwnd = #wind.dat#\n"), mdf);
    }

    @Test
    void mapStackWithAUnitButNoCommentIsWritten() throws Exception {
        // Adding ",m/s" gives the template's wind map stack reference a unit without a comment.
        Files.writeString(dir.resolve("model/run.mdf"), Files.readString(dir.resolve("model/run.mdf")).replace("wind)", "wind,m/s)"));

        Delft3DPreAdapter.main(new String[]{dir.toString(), dir.resolve("flow.xml").toString()});

        String wind = Files.readString(dir.resolve("work/wind.dat"));
        assertTrue(wind.startsWith("/* gridfile = grid.grd"), wind);
        assertTrue(wind.endsWith("2.0 3.5\n4.0 -999\n"), wind);
    }

    @Test
    void waqPreAdapterWritesSegmentFunctionsFromAsciiGrids() throws Exception {
        // The WAQ run also reads model/grid.lga, which is written here as binary.
        writeLgrid();

        // WAQ writes its T0 and table dates in the default time zone
        TimeZone defaultZone = TimeZone.getDefault();
        // The original zone is restored in finally so later tests see the JVM default again.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try {
            Delft3DPreAdapter.main(new String[]{dir.toString(), dir.resolve("waq.xml").toString()});
        } finally {
            TimeZone.setDefault(defaultZone);
        }

        String inp = Files.readString(dir.resolve("work/run.inp"));
        // Table rows carry dates as yyyy/MM/dd-HH:mm:ss in GMT, each followed by the value.
        assertTrue(inp.contains("2020/01/01-01:00:00 12.5\n2020/01/01-02:00:00 15.0"), inp);
        assertTrue(inp.contains("BINARY_FILE '" + dir.resolve("work/wind.bin") + "'"), inp);
        // wind.bin is little-endian: each record is an int time and one float per cell, 4 + 3 * 4
        // = 16 bytes, and there are two records.
        ByteBuffer bin = ByteBuffer.wrap(Files.readAllBytes(dir.resolve("work/wind.bin"))).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(2 * 16, bin.remaining());
        assertEquals(0, bin.getInt());
        // The three floats are the values of the three numbered cells at the first time.
        assertEquals(1.0f, bin.getFloat());
        assertEquals(2.5f, bin.getFloat());
        assertEquals(3.0f, bin.getFloat());
        assertEquals(3600, bin.getInt());
        assertEquals(2.0f, bin.getFloat());
        // wind.map holds a 188-byte part ahead of the same 32 bytes of records.
        assertEquals(188 + 2 * 16, Files.size(dir.resolve("work/wind.map")));
        assertEquals("restart\n", Files.readString(dir.resolve("work/run.ini")));
    }

    @Test
    void waqTemplateWithIndentedT0LineIsRead() throws Exception {
        writeLgrid();
        // Indenting the T0 line must not change the times, so the records still start at 0 and
        // 3600.
        Files.writeString(dir.resolve("model/run.inp"), Files.readString(dir.resolve("model/run.inp")).replace("'T0:", "  'T0:"));

        TimeZone defaultZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try {
            Delft3DPreAdapter.main(new String[]{dir.toString(), dir.resolve("waq.xml").toString()});
        } finally {
            TimeZone.setDefault(defaultZone);
        }

        ByteBuffer bin = ByteBuffer.wrap(Files.readAllBytes(dir.resolve("work/wind.bin"))).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0, bin.getInt());
        // Absolute index 16 is the start of the second record, skipping the first record's 16
        // bytes.
        assertEquals(3600, bin.getInt(16));
    }

    @Test
    void asciiGridWithTooFewValuesFailsTheWaqRun() throws Exception {
        writeLgrid();
        // Trimming and then removing the last token drops one value, so the grid holds fewer
        // values than ncols times nrows.
        Files.writeString(dir.resolve("input/wind0001.asc"), Files.readString(dir.resolve("input/wind0001.asc")).trim().replaceAll("\\S+$", ""));

        assertThrows(Exception.class, () -> Delft3DPreAdapter.main(new String[]{dir.toString(), dir.resolve("waq.xml").toString()}));
        String diag = Files.readString(dir.resolve("diagnostics/delft3dpreadapter.xml"));
        assertTrue(diag.contains("Less values in ascii grid file than specified in header"), diag);
    }

    @Test
    void waqPreAdapterReadsAGridRowAsLongAsTheLineBuffer() throws Exception {
        writeLgrid();
        // "2.0 3.5000" fills the parser's first line buffer of 10 characters
        Files.writeString(dir.resolve("input/wind0001.asc"), Files.readString(dir.resolve("input/wind0001.asc")).replace("2.0 3.5", "2.0 3.5000"));

        Delft3DPreAdapter.main(new String[]{dir.toString(), dir.resolve("waq.xml").toString()});

        ByteBuffer bin = ByteBuffer.wrap(Files.readAllBytes(dir.resolve("work/wind.bin"))).order(ByteOrder.LITTLE_ENDIAN);
        // Byte 24 is the second cell of the second record: 16 bytes of record one, 4 for the time,
        // 4 for the first cell.
        assertEquals(3.5f, bin.getFloat(24));
    }

    /** lgrid: 2 x 2 columns and rows, 3 cells in 1 layer, 3 skipped ints, then the cell number of each grid cell */
    private void writeLgrid() throws Exception {
        // 11 ints of 4 bytes; the last four, 1, 2, 3 and 0, number three of the four cells,
        // matching the three floats per record in wind.bin.
        ByteBuffer lgrid = ByteBuffer.allocate(11 * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : new int[]{2, 2, 3, 1, 0, 0, 0, 1, 2, 3, 0}) lgrid.putInt(value);
        Files.write(dir.resolve("model/grid.lga"), lgrid.array());
    }

    @Test
    void unreadableOrMissingMapStackDescriptionFailsTheRun() throws Exception {
        String[] args = {dir.toString(), dir.resolve("flow.xml").toString()};
        // The mapStack element is never closed, so the description cannot be parsed.
        Files.writeString(dir.resolve("input/map_wind.xml"), "<mapStacks xmlns=\"http://www.ixvodex.nl/fews/PI\"><mapStack>");
        assertThrows(Exception.class, () -> Delft3DPreAdapter.main(args));
        String diag = Files.readString(dir.resolve("diagnostics/delft3dpreadapter.xml"));
        assertTrue(diag.contains("Could not read description of mapstacks for wind"), diag);

        // With the file gone, the message names the missing path instead.
        Files.delete(dir.resolve("input/map_wind.xml"));
        assertThrows(Exception.class, () -> Delft3DPreAdapter.main(args));
        diag = Files.readString(dir.resolve("diagnostics/delft3dpreadapter.xml"));
        assertTrue(diag.contains("Config file does not exist: " + dir.resolve("input/map_wind.xml")), diag);
    }

    @Test
    void missingTimeSeriesFileEndsInConfigurationError() throws Exception {
        Files.delete(dir.resolve("input/timeseries.xml"));
        assertThrows(Exception.class, () -> Delft3DPreAdapter.main(new String[]{dir.toString(), dir.resolve("flow.xml").toString()}));
        String diag = Files.readString(dir.resolve("diagnostics/delft3dpreadapter.xml"));
        assertTrue(diag.contains("File with information on timeseries"), diag);
    }

    @Test
    void unknownSteeringSeriesStopsBeforeWriting() throws Exception {
        // H/B9 is not in the PI series, so the run must fail before writing any template, as
        // checked on 173.
        Files.writeString(dir.resolve("flow.xml"), Files.readString(dir.resolve("flow.xml")).replace("Q/B1", "H/B9"));
        assertThrows(Exception.class, () -> Delft3DPreAdapter.main(new String[]{dir.toString(), dir.resolve("flow.xml").toString()}));
        assertTrue(Files.readString(dir.resolve("diagnostics/delft3dpreadapter.xml")).contains("Steering timeseries not found. Expected: H/B9"));
        assertTrue(Files.notExists(dir.resolve("work/run.mdf")));
    }
}

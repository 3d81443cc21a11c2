/*
 * Copies a model database, its data file, a state data file, configs and PI boundary series from
 * resources into a temporary root. It adds a node table, a sequence file, a state descriptor and
 * an old diagnostics file, then runs the pre-adapter's main with either config. The checks read
 * the work copy of the database and the state file as text, one tab-separated record per line as
 * built by values, and compare against the untouched module copy. Failed runs are checked through
 * diagnostics/presobekmodeladapter.xml, and once through export/diagnostics.xml.
 */
package nl.ixvodex.fews.adapter.sobek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PreSobekModelAdapter from its main class: it copies the model database and its tables from the
 * module folder into the work folder, reads the PI boundary series, writes them and the run period
 * into the copied NEFIS model database, and the start time into the state's NEFIS data file. The
 * NEFIS files are in the layout of the native stand-ins (stubs/native/nefis.c, and nefis5.c for
 * useNefis4), found on jna.library.path.
 */
class PreSobekModelAdapterTest {
    @TempDir
    Path root;

    @BeforeEach
    void layOutModel() throws Exception {
        for (String dir : new String[]{"config", "module", "work", "import", "export", "state"}) Files.createDirectories(root.resolve(dir));
        Path source = Paths.get(getClass().getResource("/sobek-pre").toURI());
        // REPLACE_EXISTING lets layOutModel run again over its own files, as the failure test
        // does.
        for (String file : new String[]{"config.xml", "config-nefis4.xml", "import/boundaries.xml", "module/model.mda", "module/model.mdf", "state/model.rda", "state/model.rdf"})
            Files.copy(source.resolve(file), root.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        // Each node line holds the number in 19 columns and then the name in 40; the table lists
        // only N1 and N2.
        Files.write(root.resolve("module/node.tbl"), List.of(String.format("%-19s%-40s", 1, "N1"), String.format("%-19s%-40s", 2, "N2")));
        Files.write(root.resolve("module/parsen.seq"), List.of("$trigger"));
        // Both locations are absolute paths to the state data file under state, which is where the
        // start time is written.
        Files.write(root.resolve("import/state.xml"), List.of("<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
                "<State xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.2\">",
                "  <stateId>warm</stateId>", "  <timeZone>0.0</timeZone>", "  <dateTime date=\"2010-01-01\" time=\"00:00:00\"/>",
                "  <stateLoc type=\"file\">", "    <readLocation>" + root.resolve("state/model.rda") + "</readLocation>",
                "    <writeLocation>" + root.resolve("state/model.rda") + "</writeLocation>", "  </stateLoc>", "</State>"));
        // Text from an earlier run, which the first test expects to be gone afterwards.
        Files.write(root.resolve("export/diagnostics.xml"), List.of("from an earlier run"));
    }

    private String[] args() {
        return new String[]{root.toString(), "config.xml"};
    }

    @Test
    void seriesAndRunPeriodAreWrittenIntoTheCopiedModelDatabaseAndStartTimeIntoTheState() throws Exception {
        PreSobekModelAdapter.main(args());
        assertModelDatabaseAndStateWritten();

        // the diagnostics of an earlier run are replaced
        assertFalse(Files.readString(root.resolve("export/diagnostics.xml")).contains("from an earlier run"));
    }

    @Test
    void withUseNefis4TheSameFilesAreWrittenThroughTheNefis4Classes() throws Exception {
        // Same layout and checks; only the config, which names useNefis4, differs.
        PreSobekModelAdapter.main(new String[]{root.toString(), "config-nefis4.xml"});
        assertModelDatabaseAndStateWritten();
    }

    @Test
    void runStartTenMinutesBeforeTheHourIsReadBackInItsOwnHour() throws Exception {
        // Opens the module copy directly, without the adapter.
        MdaFile4 mda = new MdaFile4(root.resolve("module/model.mda").toFile());
        // 1262357400000 ms is 53,400 s after 2010-01-01 00:00, so 14:50.
        Date start = new Date(1262357400000L); // 2010-01-01 14:50 GMT
        mda.setTimePars(start, 1200);
        // The start read back must equal the start written, not be moved into another hour.
        assertEquals(start.getTime(), mda.getRunPeriod().getStartTime());
        mda.close();
    }

    private void assertModelDatabaseAndStateWritten() throws IOException {
        // Sorted names must be exactly the database pair and the two tables.
        assertEquals(List.of("model.mda", "model.mdf", "node.tbl", "parsen.seq"), list(root.resolve("work")));
        List<String> mda = Files.readAllLines(root.resolve("work/model.mda"));
        // run from 2010-01-01 00:00 GMT, two hours at the model's 600 s step
        assertTrue(mda.contains(values("AR-GROUP", "FLWRUN", 2010, 101, 0, 0, 12, 600)), mda.toString());
        // N1 (H) fills table 1, N2 (Q) table 2: times in s, then values; lengths now 3
        assertTrue(mda.contains(values("AR-GROUP", "TABLE", 0, 3600, 7200, 0, 1.5, 1.6, 1.7, 0, 0, 3600, 7200, 0, 10, 11, 12, 0)), mda.toString());
        assertTrue(mda.contains(values("AI-GROUP", "NTAB", 3, 1, 5, 0, 3, 9, 13, 0)), mda.toString());
        // the model database in the module folder stays as it was
        assertTrue(Files.readAllLines(root.resolve("module/model.mda")).contains(values("AR-GROUP", "FLWRUN", 2000, 101, 0, 0, 1, 600)));
        // The state's start date 2010-01-01 is stored as 20100101, followed by time 0.
        assertTrue(Files.readAllLines(root.resolve("state/model.rda")).contains(values("FLOW-RES-GROUP", "ISTEP", 20100101, 0)));
        assertTrue(Files.readString(root.resolve("presobekmodeladapter.log")).contains("Completed Sobek Adapter Preprocessor run"));
    }

    @Test
    void missingModelDatabaseOrSeriesEndInTheAdaptersError() throws Exception {
        Files.delete(root.resolve("module/model.mda"));
        Exception e = assertThrows(Exception.class, () -> PreSobekModelAdapter.main(args()));
        assertEquals("PreSobekModelAdapter failed", e.getMessage());
        assertTrue(diagnostics().contains("Mda file does not exist in model directory"), diagnostics());

        // Restores the database, so the next failure comes only from the missing series.
        layOutModel();
        Files.delete(root.resolve("import/boundaries.xml"));
        assertThrows(Exception.class, () -> PreSobekModelAdapter.main(args()));
        assertTrue(diagnostics().contains("No TimeSeries to load"), diagnostics());
        // The same message also reaches the exported diagnostics file.
        assertTrue(Files.readString(root.resolve("export/diagnostics.xml")).contains("No TimeSeries to load"));
    }

    @Test
    void seriesForALocationNotInTheModelFailsTheRun() throws Exception {
        Path boundaries = root.resolve("import/boundaries.xml");
        // N9 is not in node.tbl, which lists only N1 and N2.
        Files.writeString(boundaries, Files.readString(boundaries).replace("<locationId>N1</locationId>", "<locationId>N9</locationId>"));
        Exception e = assertThrows(Exception.class, () -> PreSobekModelAdapter.main(args()));
        assertEquals("PreSobekModelAdapter failed", e.getMessage());
        assertTrue(diagnostics().contains("N9 not found"), diagnostics());
    }

    /** A record of cell 1 of an element in the stand-in's NEFIS data file layout. */
    private static String values(String group, String element, Number... values) {
        // The cell is always 1; each value follows a tab, in the order given.
        StringBuilder line = new StringBuilder("V\t" + group + "\t" + element + "\t1");
        for (Number value : values) line.append('\t').append(value);
        return line.toString();
    }

    private String diagnostics() throws IOException {
        return new String(Files.readAllBytes(root.resolve("diagnostics/presobekmodeladapter.xml")), StandardCharsets.UTF_8);
    }

    private static List<String> list(Path dir) throws IOException {
        try (var files = Files.list(dir)) {
            // Sorting makes the comparison independent of the order the file system lists in.
            return files.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }
}

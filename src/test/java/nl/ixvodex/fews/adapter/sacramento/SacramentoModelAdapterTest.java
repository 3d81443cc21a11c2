/*
 * Lays out a model folder in a temporary root: config and PI input from resources, a state file in
 * work and a PI state descriptor in import. It then runs the pre- and post-adapter mains with the
 * root and the config name. The pre-adapter's sac.in and the post-adapter's PI output and exported
 * descriptor are read back value by value. The last test breaks one input at a time and checks the
 * message each failed run leaves in export/diagnostics.xml.
 */
package nl.ixvodex.fews.adapter.sacramento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * The Sacramento pre- and post-adapter from their main classes: PI input to the model's space
 * separated input file, the model's output file to PI time series and the state descriptor.
 */
class SacramentoModelAdapterTest {
    private static final long T0 = 1262304000000L; // 2010-01-01 00:00 GMT
    /**
     * One hour in milliseconds, used for the six-hour steps of the model output.
     */
    private static final long HOUR = 3600000L;

    @TempDir
    Path root;

    @BeforeEach
    void layOutModel() throws Exception {
        for (String dir : new String[]{"work", "import", "export"}) Files.createDirectories(root.resolve(dir));
        Path source = Paths.get(getClass().getResource("/sacramento").toURI());
        Files.copy(source.resolve("config.xml"), root.resolve("config.xml"));
        Files.copy(source.resolve("import/input.xml"), root.resolve("import/input.xml"));
        // The descriptor's read and write locations point at this file; the last test deletes it
        // to make the pre-adapter fail.
        Files.write(root.resolve("work/sac.state"), List.of("state"));
        // the pre-adapter checks the read location as it stands, so it is given absolute
        Files.write(root.resolve("import/state.xml"), List.of(
                "<State xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.2\"><stateId>warm</stateId>",
                "<timeZone>0.0</timeZone><dateTime date=\"2010-01-01\" time=\"00:00:00\"/>",
                "<stateLoc type=\"file\"><readLocation>" + root.resolve("work/sac.state") + "</readLocation>",
                "<writeLocation>" + root.resolve("work/sac.state") + "</writeLocation></stateLoc></State>"));
    }

    private String[] args() {
        return new String[]{root.toString(), "config.xml"};
    }

    @Test
    void preAdapterWritesTheModelInputFile() throws Exception {
        PreSacramentoModelAdapter.main(args());

        List<String> lines = Files.readAllLines(root.resolve("work/sac.in"));
        // The second and third lines are the 01:00 and 02:00 rows.
        assertEquals(3, lines.size());
        String[] row = lines.get(1).split(" ");
        // date and time, then 40 value columns: P in column 1, E in column 3, the others missing
        assertEquals(42, row.length);
        assertEquals("01/01/2010", row[0]);
        assertEquals("01:00", row[1]);
        // row[2] is value column 1, so P is missing at 01:00, while E in row[4] is 0.2.
        assertEquals("-999.0", row[2]);
        assertEquals("-999.0", row[3]);
        assertEquals("0.2", row[4]);
        assertEquals("-999.0", row[41]);
        // At 02:00 P holds 2.25, column 2 is missing and E holds 0.3.
        assertTrue(lines.get(2).startsWith("01/01/2010 02:00 2.25 -999.0 0.3 "), lines.get(2));
    }

    @Test
    void postAdapterTurnsTheModelOutputIntoPiTimeSeries() throws Exception {
        // Each row is date, time, then the values read back as Q and SM at Creek; the -999 in the
        // second row is the SM value.
        Files.write(root.resolve("work/sac.out"), List.of(
                "01/01/2010 00:00 12.5 0.30",
                "01/01/2010 06:00 14.0 -999",
                "01/01/2010 12:00 13.25 0.35"));
        PostSacramentoModelAdapter.main(args());

        TimeSeriesArrays arrays = new PiTimeSeriesReader(root.resolve("export/output.xml").toFile()).read();
        assertEquals(2, arrays.size());
        TimeSeriesArray q = arrays.get(0);
        assertEquals("Q", q.getHeader().getParameterId());
        assertEquals("Creek", q.getHeader().getLocationId());
        assertEquals(3, q.size());
        // The second row is at 06:00, six hours after T0.
        assertEquals(T0 + 6 * HOUR, q.getTime(1));
        assertEquals(13.25f, q.getValue(2));
        TimeSeriesArray sm = arrays.get(1);
        assertEquals("SM", sm.getHeader().getParameterId());
        // The -999 read from the model file becomes NaN in the PI series.
        assertTrue(Float.isNaN(sm.getValue(1)));
        assertEquals(0.35f, sm.getValue(2));

        // The exported descriptor keeps the stateId given in import/state.xml.
        PiStateDescriptor state = PiStateDescriptor.readFrom(root.resolve("export/state.xml").toFile(), TimeZoneUtils.GMT);
        assertEquals("warm", state.getId());
        // Its time is that of the last output row, 12:00.
        assertTrue(Files.readString(root.resolve("export/state.xml")).contains("date=\"2010-01-01\" time=\"12:00:00\""));
    }

    @Test
    void missingFilesAndShortRowsEndInTheAdaptersError() throws Exception {
        Files.delete(root.resolve("work/sac.state"));
        assertThrows(Exception.class, () -> PreSacramentoModelAdapter.main(args()));
        assertTrue(diagnostics().contains("Input state file does not exist"), diagnostics());

        // Now both the import series and the state file are gone; the message checked is the one
        // for the series.
        Files.delete(root.resolve("import/input.xml"));
        Exception e = assertThrows(Exception.class, () -> PreSacramentoModelAdapter.main(args()));
        assertEquals("PreSacramentoModelAdapter failed", e.getMessage());
        assertTrue(diagnostics().contains("Can not find import timeseries file"), diagnostics());

        // No sac.out exists in this test, so the post-adapter fails on its input file.
        e = assertThrows(Exception.class, () -> PostSacramentoModelAdapter.main(args()));
        assertEquals("PostSacramentoModelAdapter failed", e.getMessage());
        assertTrue(diagnostics().contains("Input adapter file does not exist"), diagnostics());

        // A row with date, time and one value has three columns, one short of the four required.
        Files.write(root.resolve("work/sac.out"), List.of("01/01/2010 00:00 12.5"));
        assertThrows(Exception.class, () -> PostSacramentoModelAdapter.main(args()));
        assertTrue(diagnostics().contains("4 columns required"), diagnostics());
    }

    private String diagnostics() throws IOException {
        return new String(Files.readAllBytes(root.resolve("export/diagnostics.xml")), StandardCharsets.UTF_8);
    }
}

/*
 * Builds a model folder in a temporary root from resources, adding a return file, a one-byte state
 * file and a binary HIS file made by writeHis. It then runs the post-adapter's main with the root
 * and the config name. The first test reads the exported PI series and state descriptor back. The
 * second breaks one input per run (a failing return code, no return file, a HIS file with no date,
 * a missing state file) and checks the message in diagnostics/postsobekmodeladapter.xml after
 * each.
 */
package nl.ixvodex.fews.adapter.sobek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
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
 * PostSobekModelAdapter from its main class: the model's HIS results in the work folder become PI
 * time series in the export folder, and the state descriptor is written there with the end time.
 */
class PostSobekModelAdapterTest {
    private static final long T0 = 1262304000000L; // 2010-01-01 00:00 GMT
    private static final long HOUR = 3600000L;

    @TempDir
    Path root;

    @BeforeEach
    void layOutModel() throws Exception {
        for (String dir : new String[]{"config", "module", "work", "import", "export"}) Files.createDirectories(root.resolve(dir));
        Path source = Paths.get(getClass().getResource("/sobek").toURI());
        // REPLACE_EXISTING lets layOutModel run a second time over its own files, as the failure
        // test does.
        Files.copy(source.resolve("config.xml"), root.resolve("config.xml"), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(source.resolve("import/state.xml"), root.resolve("import/state.xml"), StandardCopyOption.REPLACE_EXISTING);
        // One byte is enough, because the state's write location only has to exist.
        Files.write(root.resolve("work/nefis.out"), new byte[]{1});
        // A blank line followed by a padded zero is read as a successful run.
        Files.write(root.resolve("work/return.txt"), List.of("", " 0"));
        // two parameters at two calculation points, three hourly records
        writeHis(root.resolve("work/calcpnt.his"), new String[]{"Waterlevel", "Discharge"}, new String[]{"P1", "P2"},
                new float[][]{{1.5f, 10f, 1.7f, 12f}, {1.6f, 11f, 1.8f, 13f}, {1.4f, 9f, 1.9f, 14f}});
    }

    private String[] args() {
        return new String[]{root.toString(), "config.xml"};
    }

    @Test
    void hisResultsBecomePiTimeSeriesAndStateDescriptor() throws Exception {
        PostSobekModelAdapter.main(args());

        TimeSeriesArrays arrays = new PiTimeSeriesReader(root.resolve("export/calcpnt.xml").toFile()).read();
        // Two parameters at two locations give four series.
        assertEquals(4, arrays.size());
        TimeSeriesArray q2 = find(arrays, "P2", "Discharge");
        assertEquals(3, q2.size());
        assertEquals(T0, q2.getTime(0));
        // Times count in scu units of 3600 s, so record 2 falls at T0 plus two hours.
        assertEquals(T0 + 2 * HOUR, q2.getTime(2));
        // Record 1 is {1.6, 11, 1.8, 13}, and P2's Discharge is its fourth value, 13.
        assertEquals(13f, q2.getValue(1));
        assertEquals(1.4f, find(arrays, "P1", "Waterlevel").getValue(2));

        PiStateDescriptor state = PiStateDescriptor.readFrom(root.resolve("export/state.xml").toFile(), TimeZoneUtils.GMT);
        assertEquals("warm", state.getId());
        // The write location stays relative, as the state file gives it.
        assertEquals("work/nefis.out", state.getLocation(0).getWriteLocation().getPath());
        // The descriptor's time is that of the last record, T0 plus two hours.
        assertTrue(Files.readString(root.resolve("export/state.xml")).contains("date=\"2010-01-01\" time=\"02:00:00\""));
    }

    @Test
    void failedModelRunBrokenHisFileOrMissingStateLocationEndInTheAdaptersError() throws Exception {
        // A nonzero code fails the run on its own, even though the HIS output is good.
        Files.write(root.resolve("work/return.txt"), List.of("3"));
        Exception e = assertThrows(Exception.class, () -> PostSobekModelAdapter.main(args()));
        assertEquals("PostSobekModelAdapter failed", e.getMessage());
        assertTrue(diagnostics().contains("Sobek run failed with return code 3"), diagnostics());

        Files.delete(root.resolve("work/return.txt"));
        assertThrows(Exception.class, () -> PostSobekModelAdapter.main(args()));
        assertTrue(diagnostics().contains("Return file does not exist"), diagnostics());

        // A good return file again, so the next failure can only come from the HIS file.
        Files.write(root.resolve("work/return.txt"), List.of("0"));
        // a T0 line that holds no date
        Files.write(root.resolve("work/calcpnt.his"), String.format("%-120s%-40s", "SOBEK", "T0: yesterday morning  (scu=    3600s)").getBytes(StandardCharsets.US_ASCII));
        assertThrows(Exception.class, () -> PostSobekModelAdapter.main(args()));
        assertTrue(diagnostics().contains("Not a his file"), diagnostics());

        // Restores every file, so the deleted state file is the only cause of the last failure.
        layOutModel();
        Files.delete(root.resolve("work/nefis.out"));
        assertThrows(Exception.class, () -> PostSobekModelAdapter.main(args()));
        assertTrue(diagnostics().contains("Output state location (file) does not exist for state id: warm"), diagnostics());
    }

    private String diagnostics() throws IOException {
        return new String(Files.readAllBytes(root.resolve("diagnostics/postsobekmodeladapter.xml")), StandardCharsets.UTF_8);
    }

    private static TimeSeriesArray find(TimeSeriesArrays arrays, String location, String parameter) {
        for (int i = 0; i < arrays.size(); i++) {
            TimeSeriesArray array = arrays.get(i);
            if (array.getHeader().getLocationId().equals(location) && array.getHeader().getParameterId().equals(parameter)) return array;
        }
        // The message names the location and parameter pair that no series matched.
        throw new AssertionError(location + "/" + parameter);
    }

    /**
     * HIS layout: four 40-character text lines (the fourth holds T0 and the time unit), parameter
     * and location counts, 20-character parameter names, location number and 20-character name,
     * then per record an int time in units and the values, parameters of a location adjacent.
     */
    private static void writeHis(Path file, String[] pars, String[] locs, float[][] records) throws IOException {
        // Each location takes 24 bytes (an int and 20 characters). For 2 parameters, 2 locations
        // and 3 records the total is 160 + 8 + 40 + 48 + 3 × 20 = 316, so array() returns exactly
        // the file.
        ByteBuffer buffer = ByteBuffer.allocate(160 + 8 + pars.length * 20 + locs.length * 24 + records.length * (4 + 4 * pars.length * locs.length))
                .order(ByteOrder.LITTLE_ENDIAN);
        for (String line : new String[]{"SOBEK", "calculation points", "test", "T0: 2010.01.01 00:00:00  (scu=    3600s)"}) text(buffer, line, 40);
        buffer.putInt(pars.length).putInt(locs.length);
        for (String par : pars) text(buffer, par, 20);
        for (int i = 0; i < locs.length; i++) {
            // Location numbers start at 1.
            buffer.putInt(i + 1);
            text(buffer, locs[i], 20);
        }
        for (int t = 0; t < records.length; t++) {
            // The time is the record index in units, so records are one unit apart.
            buffer.putInt(t);
            // Values are written in the order given, so each record must hold pars.length ×
            // locs.length values, grouped by location.
            for (float value : records[t]) buffer.putFloat(value);
        }
        Files.write(file, buffer.array());
    }

    private static void text(ByteBuffer buffer, String text, int length) {
        // Pads with spaces to the given length; a longer text is not cut and would shift every
        // field after it.
        buffer.put(String.format("%-" + length + "s", text).getBytes(StandardCharsets.US_ASCII));
    }
}

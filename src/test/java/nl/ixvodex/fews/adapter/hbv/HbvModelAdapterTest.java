/*
 * Runs the HBV pre- and post-adapters end to end by calling their main methods against a copy of
 * the test district in a temporary root. Every test first copies the resources. The pre-adapter
 * must run before the post-adapter, because the post-adapter reads the run files (res.par,
 * res.key) that the pre-adapter writes. Between the two runs the test writes res.dat itself in
 * place of the model. Model data files are little-endian 4-byte floats, handled by the two helpers
 * at the end. Failure tests expect main to throw a fixed message and to put the reason into an XML
 * file under diagnostics.
 */
package nl.ixvodex.fews.adapter.hbv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.fews.pi.PiStateDescriptorReader;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * The HBV pre- and post-adapter run from their main classes on a small district
 * (src/test/resources/hbv): PI input to model input files, model results to PI output.
 */
class HbvModelAdapterTest {
    private static final long T0 = 1262304000000L; // 2010-01-01 00:00 GMT
    private static final long HOUR = 3600000L;

    @TempDir
    Path root;

    /**
     * Files.walk yields each directory before its contents, so every folder is created before
     * files are copied into it. REPLACE_EXISTING lets the failure test call this a second time
     * over an already filled root. The district directory is created at the end in any case, and
     * createDirectories leaves it as it is when it already exists.
     */
    private void copyDistrict() throws Exception {
        Path source = Paths.get(getClass().getResource("/hbv").toURI());
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path goes through toString because the resource path may belong to
                // another file system, for example inside a jar, and resolving a Path from another
                // provider would throw.
                Path target = root.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.createDirectories(root.resolve("district"));
    }

    /**
     * The root directory and a configuration file name relative to it, the two arguments both
     * adapter mains take in these tests.
     */
    private String[] args() {
        return new String[]{root.toString(), "config.xml"};
    }

    @Test
    void preAdapterWritesModelInputFromPiInput() throws Exception {
        copyDistrict();
        PreHbvModelAdapter.main(args());

        Path district = root.resolve("district");
        // first value of each series left out; missing -999 stays -999; columns P, T per row
        assertArrayEquals(new float[]{1.5f, -0.5f, -999f, 0.5f, 2.25f, 1.0f}, readFloats(district.resolve("ptq.dat").toFile()));
        // The .par lines are start, end, steps per day and a final flag: an hourly step gives
        // 86400000 / 3600000 = 24.
        assertEquals(List.of("2010 01 01 00", "2010 01 01 03", "24", "0"), Files.readAllLines(district.resolve("ptq.par")));
        // The results file is given the same period and step as the model inputs.
        assertEquals(Files.readAllLines(district.resolve("ptq.par")), Files.readAllLines(district.resolve("res.par")));
        // The district key files must match the adapter's templates line for line.
        assertEquals(Files.readAllLines(root.resolve("adapter/input.key")), Files.readAllLines(district.resolve("ptq.key")));
        assertEquals(Files.readAllLines(root.resolve("adapter/output.key")), Files.readAllLines(district.resolve("res.key")));
        // The info.par template's tags are filled from the configuration, which gives "off" for
        // both; an unknown tag fails the run, as shown in the last test.
        assertEquals(List.of("dam check: off", "dam flow: off"), Files.readAllLines(district.resolve("info.par")));
        // Dates in this key file are not zero-padded, unlike the .par lines.
        assertEquals(List.of("from 2010 1 1 0", "to 2010 1 1 3"), Files.readAllLines(district.resolve("ptqw.key")));
        assertEquals(List.of("run sim"), Files.readAllLines(district.resolve("seq.par")));
    }

    @Test
    void preAdapterRemovesTheModelLogsOfAnEarlierRun() throws Exception {
        copyDistrict();
        // A log left over from a previous run must be gone after the pre-adapter has run.
        Files.writeString(root.resolve("district/hbv.log"), "earlier run");
        PreHbvModelAdapter.main(args());
        assertFalse(Files.exists(root.resolve("district/hbv.log")));
    }

    @Test
    void postAdapterTurnsModelResultsIntoPiTimeSeries() throws Exception {
        copyDistrict();
        PreHbvModelAdapter.main(args());
        // the model's results: columns Vik-Q and Vik-SM for 01:00, 02:00 and 03:00
        writeFloats(root.resolve("district/res.dat").toFile(), 10f, 0.3f, 12.5f, -999f, 11f, 0.35f);

        PostHbvModelAdapter.main(args());

        PiTimeSeriesReader reader = new PiTimeSeriesReader(root.resolve("adapter/output.xml").toFile());
        TimeSeriesArrays arrays = reader.read();
        // The post-adapter returns one series per column of the results file.
        assertEquals(2, arrays.size());
        TimeSeriesArray q = arrays.get(0);
        assertEquals("Vik", q.getHeader().getLocationId());
        assertEquals("Q", q.getHeader().getParameterId());
        assertEquals(3, q.size());
        // Results start one step after the period start T0, matching the dropped first input
        // value, so the three rows fall at 01:00, 02:00 and 03:00.
        assertEquals(T0 + HOUR, q.getTime(0));
        assertEquals(T0 + 3 * HOUR, q.getTime(2));
        assertEquals(12.5f, q.getValue(1));
        assertEquals(Flag.Bytes.ORIGINAL_RELIABLE, q.getFlag(1));
        TimeSeriesArray sm = arrays.get(1);
        assertEquals("SM", sm.getHeader().getParameterId());
        // The -999 missing value read from res.dat comes back as NaN.
        assertTrue(Float.isNaN(sm.getValue(1)));
        assertEquals(0.35f, sm.getValue(2));
    }

    @Test
    void postAdapterReadsTheSixHourlyStepThePreAdapterWrote() throws Exception {
        copyDistrict();
        Path input = root.resolve("adapter/input.xml");
        // Changes the input step from 3600 to 21600 seconds and moves the three times to 06:00,
        // 12:00 and 18:00, so the same values lie six hours apart.
        Files.writeString(input, Files.readString(input).replace("\"3600\"", "\"21600\"").replace("01:00:00", "06:00:00")
                .replace("02:00:00", "12:00:00").replace("03:00:00", "18:00:00"));
        PreHbvModelAdapter.main(args());
        // With a six-hour step, steps per day become 24 / 6 = 4.
        assertEquals("4", Files.readAllLines(root.resolve("district/res.par")).get(2));
        writeFloats(root.resolve("district/res.dat").toFile(), 10f, 0.3f, 12.5f, -999f, 11f, 0.35f);

        PostHbvModelAdapter.main(args());

        TimeSeriesArray q = new PiTimeSeriesReader(root.resolve("adapter/output.xml").toFile()).read().get(0);
        assertEquals(3, q.size());
        // The post-adapter takes its step from res.par, so the three rows land at T0 + 6 h, T0 +
        // 12 h and T0 + 18 h.
        assertEquals(T0 + 6 * HOUR, q.getTime(0));
        assertEquals(T0 + 18 * HOUR, q.getTime(2));
    }

    @Test
    void warmStateGoesToTheModelAndBackWithTheRunEndTime() throws Exception {
        copyDistrict();
        Path states = Files.createDirectories(root.resolve("states"));
        // Builds the warm state zip that the pre-adapter unpacks into the district, with its entry
        // path (sub/instate.dat) kept.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(states.resolve("in.zip").toFile()))) {
            zip.putNextEntry(new ZipEntry("sub/instate.dat"));
            zip.write("'state'\n'year' 2009\n'month' 12\n'day' 31\n'hour' 0\n 1.0 2.0\n".getBytes(StandardCharsets.US_ASCII));
        }
        // A PI state descriptor with the zip to read and the zip the post-adapter must write; the
        // post-adapter also rewrites this file.
        Files.write(root.resolve("adapter/state.xml"), List.of(
                "<State xmlns=\"http://www.ixvodex.nl/fews/PI\" version=\"1.2\">",
                "<stateId>warm</stateId><timeZone>0.0</timeZone><dateTime date=\"2009-12-31\" time=\"00:00:00\"/>",
                "<stateLoc type=\"file\"><readLocation>" + states.resolve("in.zip") + "</readLocation>",
                "<writeLocation>" + states.resolve("out.zip") + "</writeLocation></stateLoc></State>"));
        String[] args = {root.toString(), "config-state.xml"};

        PreHbvModelAdapter.main(args);
        // The state file's content from the zip has been unpacked into the district.
        assertTrue(Files.readAllLines(root.resolve("district/sub/instate.dat")).contains(" 1.0 2.0"));
        writeFloats(root.resolve("district/res.dat").toFile(), 10f, 0.3f, 12.5f, -999f, 11f, 0.35f);
        PostHbvModelAdapter.main(args);

        // The post-adapter packs the district's state file back under the same entry name into the
        // write location.
        try (ZipFile zip = new ZipFile(states.resolve("out.zip").toFile())) {
            assertTrue(zip.getEntry("sub/instate.dat") != null);
        }
        PiStateDescriptorReader state = new PiStateDescriptorReader(root.resolve("adapter/state.xml").toFile());
        assertEquals("warm", state.getStateId());
        // The state time moves from 2009-12-31 to the run end, T0 + 3 h.
        assertEquals(T0 + 3 * HOUR, state.getStateTime().getTime());
    }

    @Test
    void missingOrShortFilesEndInTheAdaptersError() throws Exception {
        copyDistrict();
        Files.delete(root.resolve("adapter/input.xml"));
        Exception e = assertThrows(Exception.class, () -> PreHbvModelAdapter.main(args()));
        assertEquals("PreHbvModelAdapter failed", e.getMessage());
        // Each adapter writes its reason into its own file under root/diagnostics.
        assertTrue(diagnostics("prehbvmodeladapter.xml").contains("TimeSeries Input File does not exist"));

        // A configuration that lacks the required directories element fails its validation.
        Files.write(root.resolve("broken.xml"), List.of("<hbvModel xmlns=\"http://www.ixvodex.nl/fews\"><description/></hbvModel>"));
        assertThrows(Exception.class, () -> PreHbvModelAdapter.main(new String[]{root.toString(), "broken.xml"}));
        assertTrue(diagnostics("prehbvmodeladapter.xml").contains("'directories') is a required field"));

        // Copying the resources again restores input.xml, which was deleted above.
        copyDistrict();
        PreHbvModelAdapter.main(args());
        // Only one row of two floats, while the three times and two columns need six floats.
        writeFloats(root.resolve("district/res.dat").toFile(), 10f, 0.3f);
        e = assertThrows(Exception.class, () -> PostHbvModelAdapter.main(args()));
        assertEquals("PostHbvModelAdapter failed", e.getMessage());
        assertTrue(diagnostics("posthbvmodeladapter.xml").contains("incorrect length"));

        e = assertThrows(Exception.class, () -> PostHbvModelAdapter.main(new String[]{root.toString(), "missing.xml"}));
        assertEquals("PostHbvModelAdapter failed", e.getMessage());
        assertTrue(diagnostics("posthbvmodeladapter.xml").contains("Configuration file does not exist"));
    }

    @Test
    void unknownTagInTheInfoParTemplateEndsInTheAdaptersError() throws Exception {
        copyDistrict();
        // $damcheck$ is a tag the adapter knows, while $snow$ is not.
        Files.write(root.resolve("adapter/info.par"), List.of("dam check: $damcheck$", "snow: $snow$"));

        Exception e = assertThrows(Exception.class, () -> PreHbvModelAdapter.main(args()));
        assertEquals("PreHbvModelAdapter failed", e.getMessage());
        String diagnostics = diagnostics("prehbvmodeladapter.xml");
        assertTrue(diagnostics.contains("Unknown tag") && diagnostics.contains("snow"), diagnostics);
    }

    private String diagnostics(String name) throws IOException {
        return new String(Files.readAllBytes(root.resolve("diagnostics").resolve(name)), StandardCharsets.UTF_8);
    }

    /**
     * Any trailing bytes beyond a whole multiple of four are dropped by the integer division.
     */
    private static float[] readFloats(File file) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        float[] res = new float[buffer.remaining() / 4];
        for (int i = 0; i < res.length; i++) res[i] = buffer.getFloat();
        return res;
    }

    /**
     * The file is overwritten, not appended to.
     */
    private static void writeFloats(File file, float... values) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (float value : values) buffer.putFloat(value);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write(buffer.array());
        }
    }
}

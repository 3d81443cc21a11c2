/*
 * Runs BmaPreAdapter and BmaPostAdapter through their main methods on a copy of the test case tree
 * in a temporary directory, then reads back the CSV, the count file and the PI output they write.
 * The pre-adapter gets the case directory, the CSV name, time zero as yyyyMMddHHmm, a lead time in
 * minutes, the parameter file and the count file name, and optionally a data-step option with its
 * step. The post-adapter gets the case directory, input and output subdirectories, time zero, a
 * further number and the parameter file. Every test calls copyCase first and may then overwrite
 * one file before the run.
 */
package nl.ixvodex.fews.adapter.bma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * The BMA pre- and post-adapter run from their main classes on a small case
 * (src/test/resources/bma): an observed and two forecast PI series of one gauge.
 */
class BmaAdaptersTest {

    @TempDir
    Path bmaDir;

    /**
     * Copies the resource tree into bmaDir. Files.walk visits each directory before its entries,
     * so each target directory exists before its files are copied.
     */
    private void copyCase() throws Exception {
        Path source = Paths.get(getClass().getResource("/bma").toURI());
        try (Stream<Path> paths = Files.walk(source)) {
            // Casting the method reference to Iterable lets a plain for-each loop run over the
            // stream, so Files.copy can throw its checked IOException straight out of the method.
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved as a string, so source and target need not share a
                // file system provider.
                Path target = bmaDir.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private String[] preArgs() {
        // The case directory, output CSV, time zero, a lead time of 1440 minutes (one day), the
        // parameter file and the count file.
        return new String[]{bmaDir.toString(), "bmainput.csv", "201001040000", "1440", "parameters.txt", "nrforecast.txt"};
    }

    @Test
    void preAdapterWritesTheBmaInputFile() throws Exception {
        copyCase();
        BmaPreAdapter.main(preArgs());

        // forecasts valid one day (the lead time) after their forecast time; the forecast row after
        // time zero has no observation yet
        assertEquals(List.of(
                "fcA_Q,fcB_Q, OBS, TIME",
                "NA,NA,10.0,2010010100",
                "11.5,12.5,12.0,2010010200",
                "13.0,15.0,14.0,2010010300",
                "15.0,17.0,16.0,2010010400",
                "17.0,19.0,10000000,2010010500"), Files.readAllLines(bmaDir.resolve("bmainput.csv")));
        // The count file holds a single line with 3. Three of the five data rows above have both
        // forecasts and an observation.
        assertEquals(List.of("3"), Files.readAllLines(bmaDir.resolve("nrforecast.txt")));
    }

    @Test
    void observedParameterIsLeftOutOfEveryRow() throws Exception {
        copyCase();
        // The observed series is listed between the two forecasts, yet the header and rows come
        // out as in the default case, so that entry is dropped.
        Files.writeString(bmaDir.resolve("parameters.txt"), "fcA_Q\nobs_Q.obs\nfcB_Q\n");
        BmaPreAdapter.main(preArgs());

        List<String> rows = Files.readAllLines(bmaDir.resolve("bmainput.csv"));
        assertEquals("fcA_Q,fcB_Q, OBS, TIME", rows.get(0));
        assertEquals("11.5,12.5,12.0,2010010200", rows.get(2));
    }

    @Test
    void blankLineInTheParameterFileIsSkipped() throws Exception {
        copyCase();
        // A blank line between the two forecast parameters gives the same header and rows as
        // without it.
        Files.writeString(bmaDir.resolve("parameters.txt"), "fcA_Q\n\nfcB_Q\n");
        BmaPreAdapter.main(preArgs());

        List<String> rows = Files.readAllLines(bmaDir.resolve("bmainput.csv"));
        assertEquals("fcA_Q,fcB_Q, OBS, TIME", rows.get(0));
        assertEquals("11.5,12.5,12.0,2010010200", rows.get(2));
    }

    @Test
    void dataStepOptionTwoWritesOneRowPerDataStep() throws Exception {
        copyCase();
        // Option 2 with a step of 2880 minutes, that is two days, adds the data-step arguments to
        // the six default ones.
        String[] args = {bmaDir.toString(), "bmainput.csv", "201001040000", "1440", "parameters.txt", "nrforecast.txt", "2", "2880"};
        BmaPreAdapter.main(args);

        // the estimation rows run two days apart through the observed period 1 - 4 January
        List<String> rows = Files.readAllLines(bmaDir.resolve("bmainput.csv"));
        // Only the time, taken after the last comma of each row, is compared; the header row is
        // skipped.
        assertEquals(List.of("2010010100", "2010010300", "2010010600"), rows.subList(1, rows.size()).stream()
                .map(row -> row.substring(row.lastIndexOf(',') + 1)).toList());
    }

    @Test
    void postAdapterWritesTheBmaResultsAsPi() throws Exception {
        copyCase();
        // Reads the PI series from piInputTimeSeries and writes bmaOutput/bmaoutputPi.xml, with
        // time zero at the start of the second day.
        BmaPostAdapter.main(new String[]{bmaDir.toString(), "piInputTimeSeries", "bmaOutput", "201001020000", "1", "parameters.txt"});

        TimeSeriesArrays arrays = new PiTimeSeriesReader(bmaDir.resolve("bmaOutput/bmaoutputPi.xml").toFile()).read();
        // Six series: the BMA mean first, BMA_10 second and BMA_90 last.
        assertEquals(6, arrays.size());
        TimeSeriesArray bma = arrays.get(0);
        assertEquals("BMA", bma.getHeader().getParameterId());
        assertEquals(1262390400000L, bma.getTime(0)); // 2010-01-02 00:00 GMT
        // (11.5 * 1.0 + 0.0) * 0.75 + (12.5 * 0.5 + 1.0) * 0.25, quantiles at -1.2816 and 1.2816 sigma (2.0)
        assertEquals(10.4375f, bma.getValue(0), 1e-5f);
        assertEquals("BMA_10", arrays.get(1).getHeader().getParameterId());
        // BMA_10 is 10.4375 - 1.2816 × 2.0 = 7.8743, and BMA_90 below is 10.4375 + 2.5632 =
        // 13.0007.
        assertEquals(7.8743f, arrays.get(1).getValue(0), 1e-5f);
        assertEquals("BMA_90", arrays.get(5).getHeader().getParameterId());
        assertEquals(13.0007f, arrays.get(5).getValue(0), 1e-5f);
    }

    @Test
    void missingInputDirEndsInTheAdaptersError() throws Exception {
        copyCase();
        // The directory is emptied first, because Files.delete fails on a directory that still has
        // entries.
        try (Stream<Path> paths = Files.list(bmaDir.resolve("piInputTimeSeries"))) {
            for (Path path : (Iterable<Path>) paths::iterator) Files.delete(path);
        }
        Files.delete(bmaDir.resolve("piInputTimeSeries"));

        // The pre-adapter both throws the IOException and writes the same message to its
        // diagnostics file.
        IOException e = assertThrows(IOException.class, () -> BmaPreAdapter.main(preArgs()));
        assertTrue(e.getMessage().startsWith("Can not find"));
        assertTrue(new String(Files.readAllBytes(bmaDir.resolve("piDiagnostic.xml")), StandardCharsets.UTF_8)
                .contains("Can not find"));

        // With the weights and bias files gone and bmaOutput given as the input directory, the
        // post-adapter fails with a message ending in "is empty". It logs that to its own
        // diagnostics file, separate from the pre-adapter's.
        Files.delete(bmaDir.resolve("bmaOutput/weights0.wie"));
        Files.delete(bmaDir.resolve("bmaOutput/bias0.bia"));
        Exception post = assertThrows(Exception.class, () -> BmaPostAdapter.main(
                new String[]{bmaDir.toString(), "bmaOutput", "bmaOutput", "201001020000", "1", "parameters.txt"}));
        assertTrue(post.getMessage().endsWith("is empty"));
        assertTrue(new String(Files.readAllBytes(bmaDir.resolve("piDiagnosticPost.xml")), StandardCharsets.UTF_8)
                .contains("is empty"));
    }
}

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

/**
 * The BMA pre- and post-adapter run from their main classes on a small case
 * (src/test/resources/bma): an observed and two forecast PI series of one gauge.
 */
class BmaAdaptersTest {

    @TempDir
    Path bmaDir;

    private void copyCase() throws Exception {
        Path source = Paths.get(getClass().getResource("/bma").toURI());
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = bmaDir.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private String[] preArgs() {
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
        assertEquals(List.of("3"), Files.readAllLines(bmaDir.resolve("nrforecast.txt")));
    }

    @Test
    void missingInputDirEndsInTheAdaptersError() throws Exception {
        copyCase();
        try (Stream<Path> paths = Files.list(bmaDir.resolve("piInputTimeSeries"))) {
            for (Path path : (Iterable<Path>) paths::iterator) Files.delete(path);
        }
        Files.delete(bmaDir.resolve("piInputTimeSeries"));

        IOException e = assertThrows(IOException.class, () -> BmaPreAdapter.main(preArgs()));
        assertTrue(e.getMessage().startsWith("Can not find"));
        assertTrue(new String(Files.readAllBytes(bmaDir.resolve("piDiagnostic.xml")), StandardCharsets.UTF_8)
                .contains("Can not find"));
    }
}

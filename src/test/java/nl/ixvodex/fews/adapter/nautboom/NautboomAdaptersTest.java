/*
 * Tests the Nautboom pre- and post-adapters, each taking input, output and diagnostics directories
 * as its three arguments. The pre-adapter empties the output directory and writes each PI series
 * as a NOOS text file. The post-adapter turns the NOOS files in noos.tgz into one PI file and
 * moves the gzipped netCDF file to the output under a name without its numeric suffix. A missing
 * input directory makes both mains throw an IOException.
 */
package nl.ixvodex.fews.adapter.nautboom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NautboomAdaptersTest {
    @TempDir
    Path dir;

    private File inputDir;
    private File outputDir;
    private File diagnosticDir;

    @BeforeEach
    void setUp() throws Exception {
        inputDir = Files.createDirectory(dir.resolve("input")).toFile();
        outputDir = Files.createDirectory(dir.resolve("output")).toFile();
        diagnosticDir = Files.createDirectory(dir.resolve("diag")).toFile();
    }

    @Test
    void preAdapterWritesPiSeriesAsNoosFiles() throws Exception {
        Files.copy(getClass().getResourceAsStream("/adapters/wtz/input.xml"), inputDir.toPath().resolve("input.xml"));
        // A file from an earlier run that the pre-adapter must delete.
        Files.writeString(outputDir.toPath().resolve("old.txt"), "previous run");

        NautboomPreAdapter.main(new String[]{inputDir.getPath(), outputDir.getPath(), diagnosticDir.getPath()});

        assertFalse(new File(outputDir, "old.txt").exists());
        List<String> noos = Files.readAllLines(outputDir.toPath().resolve("HOEKVHLD_H.astro.txt"));
        // Index 10 is the 00:00 row and index 12 the 02:00 row; the ten lines before them are not
        // data. Each row is a yyyyMMddHHmm time followed by the value.
        assertEquals("202001010000 0.5", noos.get(10));
        assertEquals("202001010200 1.0", noos.get(12));
        assertTrue(new File(diagnosticDir, "piDiagnostic.xml").exists());
    }

    @Test
    void postAdapterWritesNoosArchiveAsPiAndMovesNetcdf() throws Exception {
        Files.copy(getClass().getResourceAsStream("/adapters/wtz/noos.tgz"), inputDir.toPath().resolve("noos.tgz"));
        Files.writeString(inputDir.toPath().resolve("waves_01.nc.gz"), "netcdf");

        NautboomPostAdapter.main(new String[]{inputDir.getPath(), outputDir.getPath(), diagnosticDir.getPath()});

        String pi = Files.readString(outputDir.toPath().resolve("nautboom.xml"));
        assertTrue(pi.contains("<locationId>HOEKVHLD</locationId>"), pi);
        assertTrue(pi.contains("value=\"0.75\""), pi);
        // The file is moved, not copied, so it is gone from the input directory.
        assertTrue(new File(outputDir, "waves.nc.gz").exists());
        assertFalse(new File(inputDir, "waves_01.nc.gz").exists());
    }

    @Test
    void postAdapterWithoutInputDirIsReported() {
        IOException e = assertThrows(IOException.class, () -> NautboomPostAdapter.main(new String[]{
                dir.resolve("none").toString(), outputDir.getPath(), diagnosticDir.getPath()}));
        assertTrue(e.getMessage().startsWith("Can not find"));
        // Nothing is written before the missing directory is reported.
        assertFalse(new File(outputDir, "nautboom.xml").exists());
    }

    @Test
    void missingInputDirIsReported() {
        IOException e = assertThrows(IOException.class, () -> NautboomPreAdapter.main(new String[]{
                dir.resolve("none").toString(), outputDir.getPath(), diagnosticDir.getPath()}));
        assertTrue(e.getMessage().startsWith("Can not find"));
    }
}

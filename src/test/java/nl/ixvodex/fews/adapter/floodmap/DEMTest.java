package nl.ixvodex.fews.adapter.floodmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DEM's main reads dem_SK.asc from the working directory and writes it back as sample.out.asc, so
 * it runs in a child JVM started in a temporary directory.
 */
class DEMTest {
    @TempDir
    Path dir;

    private String runMain() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), DEM.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), out);
        return out;
    }

    @Test
    void mainRewritesAsciiGrid() throws Exception {
        Files.copy(getClass().getResourceAsStream("/adapters/floodmap/dem_SK.asc"), dir.resolve("dem_SK.asc"));
        String out = runMain();
        assertTrue(out.contains("DEM: rows, columns:  2, 3 -- 6"), out);
        // the grid is kept with cell centres inside, so the corners come back unchanged
        assertEquals(List.of("NCOLS 3", "NROWS 2", "XLLCORNER 1000.0", "YLLCORNER 2000.0", "CELLSIZE 10.0",
                "NODATA_VALUE -9999.0", "1.0 2.0 3.0 ", "4.0 -9999.0 6.5 "), Files.readAllLines(dir.resolve("sample.out.asc")));
    }

    @Test
    void badHeaderIsReported() throws Exception {
        Files.writeString(dir.resolve("dem_SK.asc"), "COLUMNS 3\n");
        String out = runMain();
        assertTrue(out.contains("Format error in line 1 of file dem_SK.asc"), out);
    }
}

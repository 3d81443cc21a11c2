/*
 * Tests DEM both as a program and as an object. runMain starts DEM's main in a child JVM with the
 * temp directory as working directory, merges its error output into standard output and requires
 * exit code 0; the tests then check that output and sample.out.asc. grid writes an all-ones ASCII
 * grid with cell centres from 1005, 2005 and cellsize 10, then loads it as a DEM. The in-process
 * tests edit that grid with setdata before calling advancingFront, clipByPolygon or saveBil.
 */
package nl.ixvodex.fews.adapter.floodmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DEM's main class reads dem_SK.asc from the working directory and writes it back as sample.out.asc.
 */
class DemTest {
    /**
     * Prefers the class path Maven Surefire passes for tests and falls back to the JVM's own when
     * that property is absent.
     */
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    /**
     * Uses the launcher of the running JVM, so the child runs on the same Java.
     */
    private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    @TempDir
    Path dir;

    private String runMain() throws Exception {
        Process p = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, DEM.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The captured output becomes the failure message if the exit code is not 0.
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void mainWritesTheGridBackWithCornerCoordinates() throws Exception {
        // 6 x 5 grid: spans more than one quadtree block, with nodata cells
        Files.write(dir.resolve("dem_SK.asc"), List.of(
                "ncols 6", "nrows 5", "xllcenter 1005", "yllcenter 2005", "cellsize 10", "NODATA_value -9999",
                "1 2 3 4 5 6",
                "7 -9999 9 10 11 12",
                "13 14 15 16 17 18",
                "19 20 21 22 -9999 24",
                "25 26 27 28 29 30.5"));
        String out = runMain();
        // 30 is the cell count, 5 rows times 6 columns.
        assertTrue(out.contains("DEM: rows, columns:  5, 6 -- 30"), out);

        List<String> lines = Files.readAllLines(dir.resolve("sample.out.asc"));
        // Centres become corners by half a cell: 1005 - 10 / 2 = 1000 and 2005 - 5 = 2000; values
        // are written as floats.
        assertEquals(List.of("NCOLS 6", "NROWS 5", "XLLCORNER 1000.0", "YLLCORNER 2000.0", "CELLSIZE 10.0", "NODATA_VALUE -9999.0"),
                lines.subList(0, 6));
        assertEquals("1.0 2.0 3.0 4.0 5.0 6.0", lines.get(6).trim());
        assertEquals("7.0 -9999.0 9.0 10.0 11.0 12.0", lines.get(7).trim());
        assertEquals("19.0 20.0 21.0 22.0 -9999.0 24.0", lines.get(9).trim());
        // 30.5 is written unrounded.
        assertEquals("25.0 26.0 27.0 28.0 29.0 30.5", lines.get(10).trim());
    }

    @Test
    void wrongHeaderIsReportedAndLeavesAnEmptyGrid() throws Exception {
        // The second header line reads "rows" instead of "nrows".
        Files.write(dir.resolve("dem_SK.asc"), List.of("ncols 2", "rows 2"));
        String out = runMain();
        assertTrue(out.contains("Format error in line 2 of file dem_SK.asc"), out);
        // The output file is still written, with an empty grid of 0 rows.
        assertEquals("NROWS 0", Files.readAllLines(dir.resolve("sample.out.asc")).get(1));
    }

    private DEM grid(int rows, int cols) throws Exception {
        List<String> lines = new ArrayList<>(List.of("ncols " + cols, "nrows " + rows, "xllcenter 1005", "yllcenter 2005", "cellsize 10", "NODATA_value -9999"));
        for (int j = 0; j < rows; j++)
            lines.add(String.join(" ", Collections.nCopies(cols, "1")));
        Files.write(dir.resolve("grid.asc"), lines);
        return new DEM(dir.resolve("grid.asc").toString());
    }

    @Test
    void frontStartingFromMoreThanTenThousandCellsSpreads() throws Exception {
        // 101 x 101 = 10201 cells, above the ten thousand of the test name.
        DEM dem = grid(101, 101);
        dem.setdata(50, 50, -1f);
        dem.advancingFront(1f);
        assertEquals(2f, dem.getdata(50, 50));
    }

    @Test
    void clipClearsCellsOutsideThePolygonBehindANodataBorder() throws Exception {
        DEM dem = grid(7, 7);
        // A ring of nodata cells along rows and columns 0 and 6 surrounds the inner 5 x 5 block.
        for (int k = 0; k < 7; k++) {
            dem.setdata(0, k, -9999f);
            dem.setdata(6, k, -9999f);
            dem.setdata(k, 0, -9999f);
            dem.setdata(k, 6, -9999f);
        }
        // square on the cell centres of rows and columns 2 to 4
        PolygonDem square = new PolygonDem();
        // Column centres are at 1005 + 10 * c, so 1025 to 1045 covers columns 2 to 4; the rows are
        // covered the same way.
        square.x = new double[]{1025, 1045, 1045, 1025, 1025};
        square.y = new double[]{2025, 2025, 2045, 2045, 2025};
        // Five points close the ring by repeating the first one.
        square.nPoint = 5;
        dem.clipByPolygon(square);
        // Cells (1,1) and (5,3) lie inside the nodata border but outside the square, so they are
        // cleared to nodata.
        assertEquals(-9999f, dem.getdata(1, 1));
        assertEquals(-9999f, dem.getdata(5, 3));
        assertEquals(1f, dem.getdata(2, 2));
        assertEquals(1f, dem.getdata(3, 3));
    }

    @Test
    void bilHeaderGivesTheCentreOfTheUpperLeftCell() throws Exception {
        grid(5, 6).saveBil(dir.toString(), "grid", "loc", "H", "hour", "1", "2020-01-01", "00:00:00", "2020-01-01", "01:00:00", "RD");
        List<String> header = Files.readAllLines(dir.resolve("grid.hdr"));
        // ULXMAP is the first column's centre 1005, and ULYMAP is the top row's centre 2005 + (5 -
        // 1) * 10 = 2045.
        assertTrue(header.contains("ULXMAP 1005.0") && header.contains("ULYMAP 2045.0"), header.toString());
    }
}

/*
 * Checks that PcRasterParser, called through CoverageUtils.read, refuses two broken inputs: 300
 * zero bytes without the CSF signature, and a map written by PcRasterSerializer whose last four
 * bytes have been cut off. In both cases the failure is an IOException with a message that says
 * what is wrong.
 */
package nl.ixvodex.fews.pi;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.CoverageUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PcRasterParserTest {
    @TempDir
    Path dir;

    @Test
    void fileWithoutCsfSignatureIsRefused() throws Exception {
        Path file = dir.resolve("dem.map");
        Files.write(file, new byte[300]);
        IOException e = assertThrows(IOException.class, () -> CoverageUtils.read(file.toFile(), new PcRasterParser(), GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936));
        assertTrue(e.getMessage().contains("is no PCRaster map"), e.getMessage());
    }

    @Test
    void truncatedMapIsRefused() throws Exception {
        GeoDatum datum = GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936;
        // The six values given next fill a grid that is three cells by two.
        Coverage coverage = new Coverage(RegularGridGeometry.create(datum, datum.createXYZ(5, 25, 0), 10, 10, 3, 2));
        coverage.putValues(new float[]{1, 2, 3, 4, 5, 6});
        Path file = dir.resolve("dem.map");
        CoverageUtils.write(file.toFile(), coverage, new PcRasterSerializer(), Float.NaN);
        byte[] bytes = Files.readAllBytes(file);
        // Cutting four bytes off the end leaves the parser short of data before the map is
        // complete.
        Files.write(file, Arrays.copyOf(bytes, bytes.length - 4));
        IOException e = assertThrows(IOException.class, () -> CoverageUtils.read(file.toFile(), new PcRasterParser(), datum));
        // The end-of-file error may be thrown directly or wrapped as the cause of another
        // IOException.
        assertTrue(e instanceof EOFException || e.getCause() instanceof EOFException, e.toString());
        assertTrue(e.getMessage().contains("truncated"), e.getMessage());
    }
}

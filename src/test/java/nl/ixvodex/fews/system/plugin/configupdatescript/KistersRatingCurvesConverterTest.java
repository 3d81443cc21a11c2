/*
 * Runs KistersRatingCurvesConverter.main on a copy of a test resource and checks the rating-curve
 * XML it writes into the output directory under the input file's name. The checks cover the curve
 * id, location, curve type and number of table rows, and that a curve whose name holds the letters
 * INF keeps that name.
 */
package nl.ixvodex.fews.system.plugin.configupdatescript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KistersRatingCurvesConverterTest {

    /**
     * JUnit gives each test method a fresh temporary directory, so both tests can create their own
     * out directory without clashing.
     */
    @TempDir
    Path dir;

    @Test
    void activeVersionOfAStationBecomesARatingCurve() throws Exception {
        Path input = dir.resolve("ratingcurve.xml");
        Files.copy(Path.of("src/test/resources/kisters/ratingcurve.xml"), input);
        // The output directory must exist before main runs, and createDirectory fails if it
        // already does.
        Path output = Files.createDirectory(dir.resolve("out"));

        KistersRatingCurvesConverter.main(new String[]{input.toString(), output.toString()});

        String curves = Files.readString(output.resolve("ratingcurve.xml"));
        // ratingCurveId is taken from the station's Name attribute, RC1 in the resource, as the
        // second test shows by renaming it.
        assertTrue(curves.contains("ratingCurveId=\"RC1\""), curves);
        assertTrue(curves.contains("<locationId>H-1001</locationId>"), curves);
        assertTrue(curves.contains("<ratingCurveType>levelToFlow</ratingCurveType>"), curves);
        // the point without Y is skipped
        assertEquals(2, curves.split("<ratingCurveTableRecord>").length - 1, curves);
    }

    /** An rc name holding the letters INF keeps them: only an infinite value is read as 1e9. */
    @Test
    void rcNameWithTheLettersOfInfinityIsKept() throws Exception {
        Path input = dir.resolve("ratingcurve.xml");
        // Only Name="RC1" is rewritten to INFLOW; the rest of the file stays as in the first test.
        Files.writeString(input, Files.readString(Path.of("src/test/resources/kisters/ratingcurve.xml")).replace("Name=\"RC1\"", "Name=\"INFLOW\""));
        Path output = Files.createDirectory(dir.resolve("out"));

        KistersRatingCurvesConverter.main(new String[]{input.toString(), output.toString()});

        String curves = Files.readString(output.resolve("ratingcurve.xml"));
        assertTrue(curves.contains("ratingCurveId=\"INFLOW\""), curves);
    }
}

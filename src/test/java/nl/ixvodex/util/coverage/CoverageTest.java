package nl.ixvodex.util.coverage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.junit.jupiter.api.Test;

class CoverageTest {

    private static RegularGridGeometry grid() {
        // 2 rows x 3 cols of 1000 m, first cell centre at the top left
        return RegularGridGeometry.create(GeoDatum.RIJKS_DRIEHOEKSTELSEL, GeoDatum.RIJKS_DRIEHOEKSTELSEL.createXYZ(100500, 400500, 0), 1000, 1000, 2, 3);
    }

    /**
     * Values stored at a resolution come back within half a step, missing stays missing, and the
     * marshalled form reads back to the same values.
     */
    @Test
    void valuesAtResolutionSurviveCompressionAndMarshalling() throws Exception {
        Geometry geometry = grid();
        float[] values = {1.234f, -2.5f, Float.NaN, 100.0f, 0.004f, 7.777f};
        Coverage coverage = new Coverage(geometry);
        coverage.putValues(values, 0.01f);
        assertTrue(coverage.getNumberType().isInteger());
        assertEquals(-2.5f, coverage.getMinValue(), 0.005f);
        assertEquals(100.0f, coverage.getMaxValue(), 0.005f);

        float[] read = new float[6];
        coverage.read(read);
        assertArrayEquals(values, read, 0.0051f);
        assertTrue(Float.isNaN(read[2]));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        coverage.marshall(new DataOutputStream(bytes), null, true);
        Coverage copy = Coverage.unmarshall(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null, null);
        float[] copyValues = new float[6];
        copy.read(copyValues);
        assertArrayEquals(read, copyValues, 0f);
        assertEquals(geometry, copy.getGeometry());
    }

    /**
     * Adding a constant to a coverage whose values were read once with instant compression off
     * (so the decoded values are kept) moves the values read.
     */
    @Test
    void addingAConstantMovesKeptDecodedValues() throws Exception {
        Coverage coverage = new Coverage(grid());
        coverage.putValues(new float[]{1, 2, 3, 4, 5, 6}, 0.1f);
        coverage.setInstantCompressionEnabled(false);
        float[] read = new float[6];
        coverage.read(read);
        coverage.put(TwoArgFloatMathFunctions.ADD, coverage, 10f);
        coverage.read(read);
        assertArrayEquals(new float[]{11, 12, 13, 14, 15, 16}, read, 1e-4f);
    }

    @Test
    void equalGridsAreOneGeometry() {
        // SimpleTimeSeriesContentHandler compares a value's geometry with the required one
        assertEquals(grid(), grid());
        assertEquals(2, grid().getRows());
        assertEquals(4, grid().getCellIndex(grid().getCellCenter(4)));
    }

    /**
     * A closest-distance map picks, for every target point, the grid cell it lies in; points
     * outside the grid get no value.
     */
    @Test
    void gridValuesAtPoints() throws Exception {
        Geometry geometry = grid();
        Coverage coverage = new Coverage(geometry);
        coverage.putValues(new float[]{1, 2, 3, 4, 5, 6}, 0.1f);

        GeoDatum rd = GeoDatum.RIJKS_DRIEHOEKSTELSEL;
        GeoPoint[] points = {rd.createXYZ(102900, 399100, Double.NaN), rd.createXYZ(100100, 400900, Double.NaN), rd.createXYZ(110000, 400000, Double.NaN)};
        Geometry pointsGeometry = new PointsGeometry(points);
        Coverage atPoints = coverage.create(pointsGeometry, geometry.getClosestDistanceIndexMap(pointsGeometry, Double.POSITIVE_INFINITY));
        float[] values = new float[3];
        atPoints.read(values);
        assertEquals(6f, values[0], 1e-4);
        assertEquals(1f, values[1], 1e-4);
        assertTrue(Float.isNaN(values[2]));
    }

    @Test
    void sizeNamesAreTheTypesOfThatSize() {
        assertEquals(1, NumberType.INT1.getSize());
        assertEquals(3, NumberType.UINT3.getSize());
        assertTrue(NumberType.REAL4.isReal());
    }

    @Test
    void fortyBitValuesFitInt40() {
        assertEquals(NumberType.INT40, NumberType.getBestSuitableIntType(NumberType.SIGNED_INTEGER_TYPES, -(1L << 38), 1L << 38));
    }
}

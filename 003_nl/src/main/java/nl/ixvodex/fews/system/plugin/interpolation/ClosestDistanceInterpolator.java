/*
 * Maps values from input time series onto output locations or grid cells, one time step at a time.
 * The public entry point checks its inputs, collects every input time and sends each coverage
 * output array through the per-time loop on its own. For each time the loop resolves the input and
 * output geometries and reuses the previous index map when both geometries are the same objects.
 * It then pushes the input values through the map, optionally multiplies each by the output cell
 * area, clamps them to a minimum and stores them in the output arrays. The type code chooses the
 * map: closest point, inverse distance, or area sum or average.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.coverage.AreaIndexMapFactory;
import nl.ixvodex.util.coverage.ClosestDistanceIndexMapFactory;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.InverseDistanceIndexMapFactory;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClosestDistanceInterpolator {

    /**
     * Type codes for the type argument; getIndexMap turns each into an index map and rejects any
     * other value with IllegalArgumentException.
     */
    public static final int CLOSEST_DISTANCE = 0;
    public static final int INVERSE_DISTANCE = 1;
    public static final int AVERAGE = 2;
    public static final int SUM = 3;
    public static final int INPUT_AVERAGE_TIMES_OUTPUT_AREA = 4;

    private static final Logger log = LogManager.getLogger();

    private ClosestDistanceInterpolator() {
    }

    public static void interpolate(final TimeSeriesArrays inputArrays, final Geometry inputGeometry,
            final TimeSeriesArrays outputArrays, final Geometry outputGeometry,
            final int type, final boolean skipNaN, final float minimumValue, final double maxDistance, final int maxNrOfPoints, final double power) {
        // Inputs must all be scalars or all be coverages, and a coverage input must be a single
        // array; outputs must be non-null and non-empty.
        Arguments.require.notNull(inputArrays).not(inputArrays.isEmpty()).notNull(outputArrays).not(outputArrays.isEmpty())
               .not(inputArrays.containsScalarsAndCoverages()).not(inputArrays.containsCoverages() && inputArrays.size() > 1);

        final long[] times = inputArrays.toAllTimesArray();
        // With no input times there is nothing to map, and the output arrays are left unchanged.
        if (times.length== 0) {
            return;
        }

        // If every input value is missing the method returns without writing anything, so outputs
        // keep their earlier contents rather than becoming missing.
        if (!inputArrays.containsArrayWithNonMissingValue()) {
            return;
        }

        // Scalar outputs, or a single output array, go through one call. Several coverage outputs
        // are each wrapped on their own, so getGeometry reads that array's coverage geometry and
        // putValues sees exactly one array.
        if (outputArrays.containsScalars() || outputArrays.size() == 1) {
            interpolate(times, inputArrays, inputGeometry, outputArrays, outputGeometry, type, skipNaN, minimumValue, maxDistance, maxNrOfPoints, power);
        }
        else {
            final int size = outputArrays.size();
            for (int i = 0; i < size; i++) {
                interpolate(times, inputArrays, inputGeometry, new TimeSeriesArrays(outputArrays.get(i)), outputGeometry, type,  skipNaN, minimumValue, maxDistance, maxNrOfPoints, power);
            }
        }
    }

    private static void interpolate(final long[] times, final TimeSeriesArrays inputArrays, final Geometry inputGeometry,
            final TimeSeriesArrays outputArrays, final Geometry outputGeometry,
            final int type, final boolean skipNaN, final float minimumValue, final double maxDistance, final int maxNrOfPoints, final double power) {

        // Both buffers start empty and are only reallocated when a geometry's size differs from
        // the buffer length, so equal-size time steps reuse them.
        float[] inputValues = Clasz.floats.emptyArray();
        float[] outputValues = Clasz.floats.emptyArray();

        // Geometry and map from the previous handled time step, used to skip rebuilding the index
        // map.
        Geometry lastInputGeometry = null;
        Geometry lastOutputGeometry = null;
        IndexMap lastIndexMap = null;

        IndexMap indexMap;
        final boolean timesEqualsForAll = inputArrays.timesEqualsForAll();
        assert !inputArrays.containsScalarsAndCoverages();
        final boolean containsScalars = inputArrays.containsScalars();
        // Limits the missing-geometry error to one log entry per call, however many time steps
        // lack a geometry.
        boolean errorLogged = false;

        for (int i = 0; i < times.length; i ++) {
            final long time = times[i];
            final Geometry inputArrayGeometry = getGeometry(inputArrays, time, inputGeometry);
            final Geometry outputArrayGeometry = getGeometry(outputArrays, time, outputGeometry);
            // Without either geometry, the output for this time becomes missing and the cached map
            // is kept for later steps.
            if (inputArrayGeometry == null || outputArrayGeometry == null) {
                outputArrays.putMissing(time);
                if (outputArrayGeometry == null && !errorLogged) {
                    log.error("Config.Error: Grid Geometry of timeSeries {} hasn't been set. Has the grid geometry been specified correctly?", outputArrays.get(0).getHeader());
                    errorLogged = true;
                }
                continue;
            }
            // Reference comparison, so equal but distinct geometry objects still cause a new index
            // map to be built.
            if (lastInputGeometry == inputArrayGeometry && lastOutputGeometry == outputArrayGeometry) {
                indexMap = lastIndexMap;
            }
            else {
                indexMap = getIndexMap(inputArrayGeometry, outputArrayGeometry, type,
                        skipNaN, maxDistance, maxNrOfPoints, power);
            }

            if (outputValues.length != outputArrayGeometry.size()) {
                outputValues = new float[outputArrayGeometry.size()];
            }

            if (containsScalars) {
                if (inputValues.length != inputArrayGeometry.size()) {
                    inputValues = new float[inputArrayGeometry.size()];
                }
                // Scalar inputs are first read into inputValues, sized by the input geometry, and
                // then mapped into outputValues through the index map.
                inputArrays.readReliablesAndDoubtfuls(time, inputValues, timesEqualsForAll);
                indexMap.copy(inputValues, outputValues);
            }
            else {
                // Coverage input is read through the index map straight into outputValues, with no
                // intermediate input buffer.
                readCoverageValues(inputArrays, time, indexMap, outputValues);
            }
            // The area-average map yields a per-cell mean, and this turns it into a total for the
            // output cell; for example a mean of 2.0 on a cell of area 50 becomes 100.0.
            if (type == INPUT_AVERAGE_TIMES_OUTPUT_AREA) {
            	for (int valueIndex=0; valueIndex<outputValues.length; ++valueIndex) {
            		float outputValue = outputValues[valueIndex];
            		outputValue *= outputArrayGeometry.getArea(valueIndex);
            		outputValues[valueIndex] = outputValue;
            	}
            }
            // Negative infinity means no minimum was set. NaN values are never raised, because NaN
            // < minimum is false.
            if (minimumValue != Float.NEGATIVE_INFINITY) {
                truncateValues(outputValues, minimumValue);
            }
            putValues(outputArrays, time, outputValues, outputArrayGeometry);
            // Updated only after a step has been stored, so a skipped step never replaces the
            // cached map.
            lastInputGeometry = inputArrayGeometry;
            lastOutputGeometry = outputArrayGeometry;
            lastIndexMap = indexMap;
        }
    }

    private static void truncateValues(final float[] outputValues, final float minimumValue) {
        for (int i = 0; i < outputValues.length; i++) {
            if (outputValues[i] < minimumValue) {
                outputValues[i] = minimumValue;
            }
        }
    }

    /**
     * An explicit geometry always wins. Otherwise the first array's coverage geometry at this time
     * is used, and the array's required geometry is the fallback when the time or its coverage is
     * absent.
     */
    private static Geometry getGeometry(final TimeSeriesArrays inputArrays, final long time, final Geometry outputGeometry) {
        if (outputGeometry != null) {
            return outputGeometry;
        }
        final TimeSeriesArray inputTimeSeriesArray = inputArrays.get(0);
        final int index = inputTimeSeriesArray.indexOfTime(time);
        if (index == -1) {
            return inputTimeSeriesArray.getRequiredGeometry();
        }
        final Coverage coverage = inputTimeSeriesArray.getCoverage(index);
        if (coverage == null) {
            return inputTimeSeriesArray.getRequiredGeometry();
        }
        return coverage.getGeometry();
    }

    /**
     * Time steps without a coverage are filled with NaN, which putValues stores as a missing value
     * for the whole grid.
     */
    private static void readCoverageValues(final TimeSeriesArrays inputArrays, final long time, final IndexMap indexMap, final float[] outputValues) {
        final TimeSeriesArray inputTimeSeriesArray = inputArrays.get(0);
        final int index = inputTimeSeriesArray.indexOfTime(time);
        if (index == -1) {
            Arrays.fill(outputValues, Float.NaN);
            return;
        }
        final Coverage coverage = inputTimeSeriesArray.getCoverage(index);
        if (coverage == null) {
            Arrays.fill(outputValues, Float.NaN);
            return;
        }
        try {
            coverage.read(outputValues, indexMap);
        }
        catch (IOException e) {
            // The read failure is rethrown unchecked because the calling chain declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    private static IndexMap getIndexMap(final Geometry inputGeometry, final Geometry outputGeometry,
            final int type, final boolean skipNaN, final double maxDistance, final int maxNrOfPoints, final double power) {
        IndexMap indexMap;

        if (type == CLOSEST_DISTANCE) {
            indexMap = ClosestDistanceIndexMapFactory.create(inputGeometry, outputGeometry, maxDistance,
                inputGeometry.getGeoDatum());
        }
        else if (type == INVERSE_DISTANCE) {
            indexMap = InverseDistanceIndexMapFactory.create(inputGeometry, outputGeometry, maxNrOfPoints, 0, false,
                maxDistance, inputGeometry.getGeoDatum(), power, 1, 1, 0, false);
        }
        else if (type == SUM) {
            indexMap = AreaIndexMapFactory.create(inputGeometry, outputGeometry, AreaIndexMapFactory.Type.SUM);
        }
        else if (type == AVERAGE || type == INPUT_AVERAGE_TIMES_OUTPUT_AREA) {
            indexMap = AreaIndexMapFactory.create(inputGeometry, outputGeometry, AreaIndexMapFactory.Type.AVERAGE);
        }
        else {
            throw new IllegalArgumentException("invalid type " + type);
        }
        // Wraps the map so that NaN inputs are skipped instead of propagated.
        if (skipNaN) {
            indexMap = indexMap.getSkipNaN();
        }
        return indexMap;
    }

    /**
     * Writes one time step's mapped values; scalar and coverage outputs are never mixed here.
     */
    private static void putValues(final TimeSeriesArrays outputArrays, final long time,
            final float[] outputValues, final Geometry outputGeometry) {
        assert !outputArrays.containsScalarsAndCoverages();
        if (outputArrays.containsScalars()) {
            assert outputArrays.size() >= 1;
            final int size = outputArrays.size();
            for (int i = 0; i < size; i++) {
                final TimeSeriesArray timeSeriesArray = outputArrays.get(i);
                // Output array i takes outputValues[i], so the order of the output geometry must
                // match the order of the output arrays.
                timeSeriesArray.putValue(time, outputValues[i]);
            }
        }
        else {
            assert outputArrays.size() == 1;
            final TimeSeriesArray timeSeriesArray = outputArrays.get(0);
            // A grid that came out all NaN is stored as a missing time step rather than as a grid
            // full of NaN.
            if (FloatArrayUtils.containsNonNaN(outputValues)) {
                timeSeriesArray.putValue(time, outputValues, outputGeometry);
            }
            else {
                timeSeriesArray.putMissingValue(time);
            }
        }
    }

}

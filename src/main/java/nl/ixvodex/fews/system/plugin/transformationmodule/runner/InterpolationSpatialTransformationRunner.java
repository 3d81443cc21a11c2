/*
 * Interpolates values spatially from input series to output series at each output time. The input
 * is either scalar series at locations or grid coverages; the output is either scalar series at
 * locations or exactly one grid series. runTransformation validates the time steps and this
 * input/output mix. It fixes the geometries up front where it can: points or polygons of the
 * locations at the run start time, or the required grid geometry of the output. It then derives
 * the times to process and calls interpolate. For each time, interpolate asks the function for an
 * index map from the source geometry to the destination geometry, reuses that map while both
 * geometries stay the same objects, maps the source values into a NaN-filled buffer and writes the
 * buffer to the outputs.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InputValuesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class InterpolationSpatialTransformationRunner implements TransformationRunner {
    /**
     * Set at the start of every run and read by interpolate, so interpolate always uses the
     * function passed to the latest call.
     */
    private Function function;

    @Override
    public void runTransformation(
            TimeSeriesArray limitVariable,
            TimeSeriesArray[] input,
            TimeSeriesArray[] output,
            CoefficientSetReader reader,
            Function function, Period runPeriod, int configuredOutputFlagIndicator,
            InputVariable[] inputVariables,
            OutputVariable[] outputVariables, final TaskRunDescriptor taskRunDescriptor) throws Exception {
        if (!(function instanceof InterpolationSpatialFunction))
            throw new IllegalArgumentException("InterpolationSpatialTransformationRunner can only handle functions that implement InterpolationSpatialFunction.");

        this.function = function;

        // Every output series must share the time step of the first one; an empty output array
        // passes.
        validateTimeSteps(output);

        final TimeSeriesArrays inputTimeSeriesArrays = new TimeSeriesArrays(input);
        final TimeSeriesArrays outputTimeSeriesArrays = new TimeSeriesArrays(output);

        validateInputAndOutput(inputTimeSeriesArrays, outputTimeSeriesArrays);

        final Geometry inputGeometry;
        // With input coverages the source geometry stays null, so interpolate takes the geometry
        // of each coverage at each time instead.
        if (inputTimeSeriesArrays.containsCoverages()) inputGeometry = null;
        else {
            if (((InterpolationSpatialFunction) function).isPolygonsRequiredForInputGeometry())
                inputGeometry = getPolygonsGeometry(getLocations(input), runPeriod.getStartTime());
            else
                inputGeometry = getLocations(input).getPointsGeometry(runPeriod.getStartTime());
        }
        final Geometry outputGeometry;
        // Validation guarantees a single grid output here, so its required geometry is used as the
        // fixed destination for all times.
        if (outputTimeSeriesArrays.containsCoverages())
            outputGeometry = outputTimeSeriesArrays.get(0).getRequiredGeometry();
        else {
            if (((InterpolationSpatialFunction) function).isPolygonsRequiredForOutputGeometry())
                outputGeometry = getPolygonsGeometry(getLocations(output), runPeriod.getStartTime());
            else
                outputGeometry = getLocations(output).getPointsGeometry(runPeriod.getStartTime());
        }

        // An empty set of times means there is nothing to interpolate, and the outputs stay
        // untouched.
        final long[] times = createOutputTimes(inputTimeSeriesArrays, outputTimeSeriesArrays);
        if (times.length <= 0)
            return;

        // When every input value is missing, the outputs are left as they are rather than being
        // filled with missing values.
        if (!inputTimeSeriesArrays.containsArrayWithNoneMissingValue())
            // Optimization: If all inputs are empty we can skip interpolation.
            return;

        // Interpolation runs only when the output is scalar series or a single series.
        if (outputTimeSeriesArrays.containsScalars() || outputTimeSeriesArrays.size() == 1) interpolate(
                times,
                inputTimeSeriesArrays,
                inputGeometry,
                outputTimeSeriesArrays,
                outputGeometry);
    }

    /**
     * If at least one output is regular, the result is all output times. Only when every output is
     * irregular are the input times used. For example, an hourly output and an irregular output
     * give the hourly output's times.
     */
    private long[] createOutputTimes(TimeSeriesArrays inputTimeSeriesArrays, TimeSeriesArrays outputTimeSeriesArrays) {
        boolean allOutputIrregular = true;
        for (int n = 0; n < outputTimeSeriesArrays.size(); n++)
            if (outputTimeSeriesArrays.get(n).getTimeStep().isRegular()) {
                allOutputIrregular = false;
                break;
            }

        if (!allOutputIrregular) // sample output times
            return outputTimeSeriesArrays.toAllTimesArray();
        else // For irregular output time series the input times are used as is.
            return inputTimeSeriesArrays.toAllTimesArray();
    }

    /**
     * Gives the shift from a position in times to the series index at the first time both contain.
     * For example, if times[0] is missing from the series and times[1] sits at index 6, the result
     * is 6 - 1 = 5. Integer.MAX_VALUE means the two share no time at all.
     */
    private int calculateOffset(TimeSeriesArray timeSeriesArray, long[] times) {
        for (int i = 0; i < times.length; i++) {
            int index = timeSeriesArray.indexOfTime(times[i]);
            if (index != -1)
                return index - i;
        }
        return Integer.MAX_VALUE;
    }

    private void interpolate(
            long[] times,
            TimeSeriesArrays srcTimeSeries, Geometry overrulingSrcGeometry,
            TimeSeriesArrays dstTimeSeries, Geometry overrulingDstGeometry)
            throws Exception {
        // The buffers are reused across time steps and reallocated only when a geometry's size
        // changes.
        float[] srcBuffer = FloatArrayUtils.EMPTY_ARRAY;
        float[] dstBuffer = FloatArrayUtils.EMPTY_ARRAY;
        Geometry previousSrcGeometry = null;
        Geometry previousDstGeometry = null;
        IndexMap previousIndexMap = null;

        // When all sources share the same times, a single index offset can address every series at
        // once.
        boolean timesEqualsForAll = srcTimeSeries.timesEqualsForAll();
        if (times.length == 0) return;
        // The offset is derived from the first source series only; with no shared time,
        // interpolate writes nothing at all.
        final int offset = calculateOffset(srcTimeSeries.get(0), times);
        if (offset == Integer.MAX_VALUE) return;

        assert !srcTimeSeries.containsScalarsAndCoverages();
        boolean scalars = srcTimeSeries.containsScalars();

        try {
            // An init failure is rethrown unchecked, wrapped in a RuntimeException.
            function.init();
        } catch (WorkflowPluginException e) {
            throw new RuntimeException(e);
        }

        for (int i = 0; i < times.length; i++) {
            final long time = times[i];
            final Geometry srcGeometry = getGeometry(srcTimeSeries, time, overrulingSrcGeometry);
            final Geometry dstGeometry = getGeometry(dstTimeSeries, time, overrulingDstGeometry);

            // Without a source or destination geometry at this time, the destination gets a
            // missing value there.
            if (srcGeometry == null || dstGeometry == null)
                dstTimeSeries.putMissing(time);
            else {
                final IndexMap indexMap;
                if (dstBuffer.length != dstGeometry.size())
                    dstBuffer = new float[dstGeometry.size()];

                // Destination cells that the index map does not reach stay NaN.
                Arrays.fill(dstBuffer, Float.NaN);

                if (scalars) {
                    if (srcBuffer.length != srcGeometry.size())
                        srcBuffer = new float[srcGeometry.size()];

                    // Fast path: read by index when i + offset is in range and the first series
                    // really holds this time at that index; otherwise fall back to a lookup by
                    // time.
                    if (timesEqualsForAll && i + offset >= 0 && i + offset < srcTimeSeries.size()
                            && srcTimeSeries.get(0).indexOfTime(time) == i + offset)
                        srcTimeSeries.read(i + offset, srcBuffer);
                    else
                        srcTimeSeries.read(time, srcBuffer);

                    // Functions that consume input values get a fresh index map every step,
                    // because the map may depend on the values. Other functions reuse the previous
                    // map when both geometries are the identical objects, compared with ==.
                    if (function instanceof InputValuesConsumer) {
                        ((InputValuesConsumer) function).setInputValues(srcBuffer);
                        indexMap = ((InterpolationSpatialFunction) function).createIndexMap(srcGeometry, dstGeometry);

                    } else if (previousSrcGeometry == srcGeometry && previousDstGeometry == dstGeometry)
                        indexMap = previousIndexMap;
                    else
                        indexMap = ((InterpolationSpatialFunction) function).createIndexMap(srcGeometry, dstGeometry);

                    indexMap.copy(srcBuffer, dstBuffer);
                } else {
                    // For a value-consuming function the whole coverage is read first to feed the
                    // function, and it is read again through the index map below.
                    if (function instanceof InputValuesConsumer) {
                        if (srcBuffer.length != srcGeometry.size())
                            srcBuffer = new float[srcGeometry.size()];
                        readCoverageValues(srcTimeSeries, time, srcBuffer);
                        ((InputValuesConsumer) function).setInputValues(srcBuffer);
                        indexMap = ((InterpolationSpatialFunction) function).createIndexMap(srcGeometry, dstGeometry);

                    } else if (previousSrcGeometry == srcGeometry && previousDstGeometry == dstGeometry)
                        indexMap = previousIndexMap;
                    else
                        indexMap = ((InterpolationSpatialFunction) function).createIndexMap(srcGeometry, dstGeometry);

                    readCoverageValues(srcTimeSeries, time, indexMap, dstBuffer);
                }

                // The geometries and map are remembered only after a successful step; steps that
                // put missing values do not change what is cached.
                putValues(dstTimeSeries, time, dstBuffer, dstGeometry);

                previousSrcGeometry = srcGeometry;
                previousDstGeometry = dstGeometry;
                previousIndexMap = indexMap;
            }
        }
    }

    /**
     * Scalar series receive values[n] for series n, so the buffer must be at least as long as the
     * number of series. For a grid, infinities become NaN and an all-NaN result is stored as a
     * missing value instead of a coverage.
     */
    private static void putValues(TimeSeriesArrays timeSeriesArrays, long time, float[] values, Geometry geometry) {
        assert !timeSeriesArrays.containsScalarsAndCoverages();
        if (timeSeriesArrays.containsScalars()) {
            assert timeSeriesArrays.size() >= 1;
            for (int n = 0, size = timeSeriesArrays.size(); n < size; n++) {
                final TimeSeriesArray array = timeSeriesArrays.get(n);
                array.putValue(time, values[n]);
            }
        } else {
            assert timeSeriesArrays.size() == 1;
            final TimeSeriesArray timeSeriesGridArray = timeSeriesArrays.get(0);

            FloatArrayUtils.replaceInfinity(values, Float.NaN);

            if (FloatArrayUtils.containsNonNaN(values)) timeSeriesGridArray.putValue(time, values, geometry);
            else timeSeriesGridArray.putMissingValue(time);
        }
    }

    /**
     * Reads the coverage at this time through the index map straight into the destination buffer.
     * A missing time or a null coverage yields an all-NaN buffer, and an IOException is wrapped in
     * a WorkflowPluginException.
     */
    private static void readCoverageValues(TimeSeriesArrays timeSeriesArrays, long time, IndexMap indexMap, float[] buffer) throws WorkflowPluginException {
        final TimeSeriesArray timeSeriesGridArray = timeSeriesArrays.get(0);
        final int index = timeSeriesGridArray.indexOfTime(time);
        if (index == -1) Arrays.fill(buffer, Float.NaN);
        else {
            final Coverage value = timeSeriesGridArray.getCoverage(index);
            if (value == null) Arrays.fill(buffer, Float.NaN);
            else try {
                value.read(buffer, indexMap);
            } catch (IOException e) {
                throw new WorkflowPluginException("IOException while reading values from coverage in InterpolationSpatialTransformationRunner.", e);
            }
        }
    }

    /**
     * Same lookup as the mapped read, but it copies the coverage's raw values into the buffer in
     * source geometry order.
     */
    private static void readCoverageValues(TimeSeriesArrays timeSeriesArrays, long time, float[] buffer) throws WorkflowPluginException {
        final TimeSeriesArray timeSeriesGridArray = timeSeriesArrays.get(0);
        final int index = timeSeriesGridArray.indexOfTime(time);
        if (index == -1) Arrays.fill(buffer, Float.NaN);
        else {
            final Coverage value = timeSeriesGridArray.getCoverage(index);
            if (value == null) Arrays.fill(buffer, Float.NaN);
            else try {
                value.read(buffer);
            } catch (IOException e) {
                throw new WorkflowPluginException("IOException while reading values from coverage in InterpolationSpatialTransformationRunner.", e);
            }
        }
    }

    /**
     * An overruling geometry always wins. Otherwise the result is the geometry of the first
     * series' coverage at this time, falling back to its required geometry when that time or
     * coverage is absent.
     */
    private static Geometry getGeometry(TimeSeriesArrays timeSeriesArrays, long time, Geometry overrulingGeometry) {
        if (overrulingGeometry != null) return overrulingGeometry;
        final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
        final int index = timeSeriesArray.indexOfTime(time);
        if (index == -1) return timeSeriesArray.getRequiredGeometry();
        else {
            final TimeSeriesArray timeSeriesGridArray = timeSeriesArray;
            final Coverage coverage = timeSeriesGridArray.getCoverage(index);
            if (coverage == null) return timeSeriesArray.getRequiredGeometry();
            else return coverage.getGeometry();
        }
    }

    private static void validateTimeSteps(TimeSeriesArray[] output) throws WorkflowPluginException {
        for (int n = 0; n < output.length; n++) {
            final TimeSeriesArray timeSeriesArray = output[n];
            if (!timeSeriesArray.getTimeStep().equals(output[0].getTimeStep()))
                throw new WorkflowPluginException("Invalid configuration: this transformation can only handle multiple output series with the same timeSteps.");
        }
    }

    /**
     * Input must not mix scalars and grids. Output must not mix them either, and may hold at most
     * one grid series.
     */
    private void validateInputAndOutput(TimeSeriesArrays inputTimeSeriesArrays, TimeSeriesArrays outputTimeSeriesArrays) throws WorkflowPluginException {
        if (inputTimeSeriesArrays.containsScalarsAndCoverages())
            throw new WorkflowPluginException("Input should be either multiple scalar time series or multiple grid time series, not a combination of scalar and grid time series.");
        if (outputTimeSeriesArrays.containsScalarsAndCoverages()
                || outputTimeSeriesArrays.containsCoverages() && outputTimeSeriesArrays.size() > 1)
            throw new WorkflowPluginException("Output should be either multiple scalar time series or one grid time series.");
    }


    /**
     * Geometry valid at the given time, in the geo datum of the first location (WGS 1984 when
     * there are no locations).
     */
    private static Geometry getPolygonsGeometry(Locations locations, long time) {
        return locations.getPolygonsGeometry(locations.isEmpty() ? GeoDatum.WGS_1984 : locations.getFirst().getGeoPoint(time).getGeoDatum(), time);
    }

    /**
     * No arrays give Locations.NONE and one array gives its own location. Several arrays reuse the
     * time series set's locations when they match one to one, otherwise a list is built from each
     * header; every header is cast to FewsTimeSeriesHeader.
     */
    private static Locations getLocations(TimeSeriesArray[] arrays) {
        if (arrays.length == 0) return Locations.NONE;
        final FewsTimeSeriesHeader firstHeader = (FewsTimeSeriesHeader) arrays[0].getHeader();
        if (arrays.length == 1)
            return firstHeader.getLocation().asList();
        else {
            final Locations res = firstHeader.getTimeSeriesSet().getLocations();
            if (locationsEquals(arrays, res))
                return res;
            else {
                Location[] locations = new Location[arrays.length];
                for (int i = 0; i < arrays.length; i++) {
                    final TimeSeriesArray timeSeriesArray = arrays[i];
                    final FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                    locations[i] = fewsTimeSeriesHeader.getLocation();
                }
                return LocationUtils.asList(locations);
            }
        }
    }

    /**
     * The match is by object identity and position, so the same locations in another order count
     * as different.
     */
    private static boolean locationsEquals(TimeSeriesArray[] arrays, Locations locations) {
        if (arrays.length != locations.size()) return false;
        for (int i = 0; i < arrays.length; i++) {
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) arrays[i].getHeader();
            if (header.getLocation() != locations.get(i)) return false;
        }
        return true;
    }
}

/*
 * Spatially interpolates time series between scalar locations and grids, either creating output
 * series from input series or filling gaps in the input series themselves. Both public entry
 * points validate the arrays and options, open debug files according to the options' debug level,
 * and close them in a finally block. The work is split by input/output type, with multi-geometry
 * grids split into one array per grid definition, and always ends in privateSeriesCreation or
 * seriesFillingUsingFortranDll. These build x/y/z coordinate arrays in one chosen geodatum, cut
 * the time axis into blocks of about 10 MiB, pack values point-major into float arrays, call
 * SpatialInterpolationFortranDll.interpolate and write the results back.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.EditableGeoPoint;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Holds only static members; the private constructor below prevents instances.
 */
public class SpatialInterpolator {
    /**
     * Debug writers opened only when debugLevel exceeds 2; as static fields they are shared by
     * every call in the JVM.
     */
    private static PrintWriter printWriterInput = null;
    private static PrintWriter printWriterOutput = null;
    /**
     * Overwritten from the options at the start of each public entry point, before
     * intializeLogFiles reads it, so the matching closeLogFiles sees the same level.
     */
    private static int debugLevel = 0;

    private SpatialInterpolator() {
    }

    /**
     * Creates fresh files in the working directory, deleting earlier ones first; an exception
     * while opening is swallowed, and closeLogFiles checks each writer for null before closing.
     */
    private static void intializeLogFiles() {
        if (debugLevel > 2) {
            // Delete input file if it exists
            File inputFile = new File("interpolationInput.dat");
            if (inputFile.exists()) inputFile.delete();
            try {
                printWriterInput = new PrintWriter(new BufferedWriter(new FileWriter(inputFile)));
            } catch (Exception e) { }

            // Delete output file if it exists
            File outputFile = new File("interpolationOutput.dat");
            if (outputFile.exists()) outputFile.delete();
            try {
                printWriterOutput = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
            } catch (Exception e) { }
        }
    }

    private static void closeLogFiles() {
        if (debugLevel > 2) {
            if (printWriterInput != null) printWriterInput.close();
            if (printWriterOutput != null) printWriterOutput.close();
        }
    }

    /**
     * Validates the inputs, selects basin data for type 21, gives all output series the earliest
     * input forecast time and dispatches on the scalar/grid combination, returning that path's
     * code. Every argument check runs before the log files are opened, so invalid input throws
     * without touching them.
     */
    public static int seriesCreation(TimeSeriesArrays arrays, TimeSeriesArrays outputArrays,
                                     SpatialInterpolationOptions options, Geometry geometry, BasinData[] basinDatas, long time) throws Exception {

        if (arrays == null) throw new IllegalArgumentException("inputTimeSeriesArrays == null");
        if (arrays.size() == 0) throw new IllegalArgumentException("inputTimeSeriesArrays.size() == 0");
        if (arrays.getHeaderClass() != FewsTimeSeriesHeader.class) throw new IllegalArgumentException("inputTimeSeriesArrays.getKeyClass() != FewsTimeSeriesHeader.class");
        if (outputArrays == null) throw new IllegalArgumentException("outputTimeSeriesArrays == null");
        if (outputArrays.size() == 0) throw new IllegalArgumentException("inputTimeSeriesArrays.size() == 0");
        if (outputArrays.getHeaderClass() != FewsTimeSeriesHeader.class) throw new IllegalArgumentException("outputTimeSeriesArrays.getKeyClass() != FewsTimeSeriesHeader.class");
        if (options == null) throw new IllegalArgumentException("interpolationOptions == null");
        // Index 3 of the interpolation options selects the mode: 2 is series creation here, and
        // seriesFilling requires 1.
        if (options.getInterpolationOptions()[3] != 2.0F) throw new IllegalArgumentException("interpolationOptions.getInterpolationOptions()[3] != series generation (2)");
        if (arrays.containsScalarsAndCoverages()) throw new IllegalArgumentException("inputTimeSeriesArrays.containsScalarsAndCoverages()");
        if (outputArrays.containsScalarsAndCoverages()) throw new IllegalArgumentException("outputTimeSeriesArrays.containsScalarsAndCoverages()");
        // Mixed input and output types are allowed only when one side holds a single series, for
        // example one grid input with many scalar outputs.
        if (arrays.size() > 1 && outputArrays.size() > 1 && arrays.containsScalars() != outputArrays.containsScalars())
            throw new IllegalArgumentException("Input type and output type should be the same when there are multiple input and multiple output series");

        // Grid output without a caller-supplied geometry needs every output array to carry its own
        // required geometry.
        if (!outputArrays.containsScalars() && geometry == null) {
            int size = outputArrays.size();
            for (int i = 0; i < size; i++) {
                TimeSeriesArray array = outputArrays.get(i);
                if (array.getRequiredGeometry() == null)
                    throw new IllegalArgumentException("The output grid should be defined when generating grids\n" + array.getHeader());
            }
        }

        // Types other than 21 keep this empty basin data, whose values are still passed to the
        // native call.
        BasinData basindata = BasinData.getEmptyInstance();
        // interpolation type 21: grid cell averaging
        if (options.getInterpolationOptions()[4] == 21.0F) {
            if (basinDatas == null) throw new Exception("For Grid Cell Averaging (Interpolation Type 21) basinGroups should be defined.");
            if (arrays.containsScalars()) throw new IllegalArgumentException("For Grid Cell Interpolation Method Input type should be 'Grid' timeseries");
            if (arrays.size() > 1) throw new IllegalArgumentException("For Grid Cell Interpolation Method multiple Grid TimeSeries as input is not allowed");

            // getBasinData throws when no basin group matches the grid's location id;
            // loadBasinData then hands the grid's column and row counts to the options.
            basindata = getBasinData(arrays, basinDatas);
            options.loadBasinData(basindata.getNrCols(), basindata.getNrRows());
        }
        
        // Must be set before intializeLogFiles, which decides from it whether to open files.
        debugLevel = options.getDebugLevel();
        intializeLogFiles();
        try {

        // output series get the earliest forecast time of the input series
        long earliestForecastTime = arrays.getEarliestForecastTime();
        int size = outputArrays.size();
        for (int i = 0; i < size; i++) {
            outputArrays.get(i).setForecastTime(earliestForecastTime);
        }
        // Grid-to-grid work pairs input i with output i, so the counts must match.
        if (arrays.containsCoverages() && outputArrays.containsCoverages() && arrays.size() != outputArrays.size())
            throw new Exception("Number of input and output series should be the same when there are grids used as input and as output");

        int errorNumber;
        // The first three branches cover scalar-scalar, grid-grid and grid-scalar; the else branch
        // is therefore scalar input with grid output, as the assert records.
        if (arrays.containsScalars() && outputArrays.containsScalars())
            errorNumber = seriesCreationScalarsToScalars(arrays, outputArrays, options, basindata); // input scalar and output scalar
        else if (arrays.containsCoverages() && outputArrays.containsCoverages())
            errorNumber = seriesCreationGridsToGrids(arrays, outputArrays, options, geometry, basindata, time); // input grid and output grid
        else if (arrays.containsCoverages() && outputArrays.containsScalars())
            errorNumber = seriesCreationGridToScalars(arrays, outputArrays, options, basindata); //input grid and output scalar
        else {
            assert arrays.containsScalars() && outputArrays.containsCoverages();
            errorNumber = seriesCreationScalarsToGrid(arrays, outputArrays, options, geometry, basindata, time); // input scalar and output grid


        }
        return errorNumber;
        } finally {
            closeLogFiles();
        }
    }

    /**
     * Fills gaps in the input data, input and output series are the same.
     */
    public static int seriesFilling(TimeSeriesArrays arrays, SpatialInterpolationOptions options) throws Exception { // filling
        if (arrays == null) throw new IllegalArgumentException("inputTimeSeriesArrays == null");
        if (arrays.size() == 0) throw new IllegalArgumentException("inputTimeSeriesArrays.size() == 0");
        if (arrays.getHeaderClass() != FewsTimeSeriesHeader.class) throw new IllegalArgumentException("timeSeriesArrays.getKeyClass() != FewsTimeSeriesHeader.class");
        if (options == null) throw new IllegalArgumentException("interpolationOptions == null");
        if (options.getInterpolationOptions()[3] != 1.0F) throw new IllegalArgumentException("interpolationOptions.getInterpolationOptions()[3] != series filling (1)");
        if (arrays.containsScalarsAndCoverages()) throw new IllegalArgumentException("timeSeriesArrays.containsScalarsAndCoverages()");
        // Type 21 needs basin data, which only seriesCreation loads.
        if (options.getInterpolationOptions()[4] == 21.0F) throw new IllegalArgumentException("For Grid Cell Interpolation Method Use Interpolation method of 'Series Creation");
        debugLevel = options.getDebugLevel();
        intializeLogFiles();
        try {
        assert arrays.size() > 0;
        // Returns from inside the try, so the finally still closes the log files.
        if (arrays.containsScalars()) return seriesFillingUsingFortranDll(arrays, options, null, BasinData.getEmptyInstance()); // scalar time series

        int returnCode = 0; // NO_ERROR
        int size = arrays.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesArray array = arrays.get(i);
            if (array.containsReliableOrDoubtfulValue()) {
                // Each part has a single geometry because coordinates are built once per geometry.
                TimeSeriesArrays gridArrays = Utils.ensureOneGridDefinitionPerGridArray(array);
                int cnt = gridArrays.size();
                for (int gi = 0; gi < cnt; gi++) {
                    TimeSeriesArray gridArray = gridArrays.get(gi);
                    Geometry gridGeometry = gridArray.getFirstGeometryDefinition();
                    assert gridGeometry != null;
                    returnCode = seriesFillingUsingFortranDll(new TimeSeriesArrays(gridArray), options, gridGeometry, BasinData.getEmptyInstance()); // grid time series
                }
            }
        }
        return returnCode;
        } finally {
            closeLogFiles();
        }
    }

    // scalars to scalars
    private static int seriesCreationScalarsToScalars(TimeSeriesArrays arrays, TimeSeriesArrays outputArrays,
                                                      SpatialInterpolationOptions options, BasinData basindata) throws Exception {
        // Null geometries mark both sides as scalar for getPointCount and copyPointCoors.
        return privateSeriesCreation(arrays, outputArrays, options, null, null, basindata);
    }

    // input grid and output scalars
    private static int seriesCreationGridToScalars(TimeSeriesArrays arrays, TimeSeriesArrays outputArrays,
                                                   SpatialInterpolationOptions options, BasinData basindata) throws Exception {
        // Only the first input array is used; the assert records that one grid array is expected.
        assert arrays.size() == 1;
        return seriesCreationGridToScalars(arrays.get(0), outputArrays, options, basindata);
    }

    /**
     * Without a reliable or doubtful value the outputs get missing values at the grid's times and
     * 0 is returned. Otherwise every single-geometry part is interpolated into the same output
     * scalar series and the first nonzero code is returned.
     */
    private static int seriesCreationGridToScalars(TimeSeriesArray gridArray, TimeSeriesArrays outputArrays,
                                                   SpatialInterpolationOptions options, BasinData basindata) throws Exception {
        if (!gridArray.containsReliableOrDoubtfulValue()) {
            // no values to interpolate from, create series with missing values
            Utils.fillTimeSeriesFloatArraysWithMissings(gridArray.toTimesArray(), outputArrays);
            return 0; // NO_ERROR
        }

        TimeSeriesArrays sourceGridArrays = Utils.ensureOneGridDefinitionPerGridArray(gridArray);
        int returnCode = 0; // NO_ERROR
        int size = sourceGridArrays.size();
        for (int s = 0; s < size; s++) {
            TimeSeriesArray sourceGridArray = sourceGridArrays.get(s);
            Geometry geometry = sourceGridArray.getFirstGeometryDefinition();
            assert geometry != null;
            int code = privateSeriesCreation(new TimeSeriesArrays(sourceGridArray), outputArrays, options, geometry, null, basindata);
            // Keeps the first nonzero code: part codes 0, 3, 5 give 3.
            if (returnCode == 0) returnCode = code;
        } // for all grid arrays
        return returnCode;
    } // seriesCreationGridToScalars()

    // input scalars and output grid
    private static int seriesCreationScalarsToGrid(TimeSeriesArrays arrays, TimeSeriesArrays outputArrays,
                                                   SpatialInterpolationOptions options, Geometry geometry, BasinData basindata, long time) throws Exception {

        assert arrays.size() >= 1;
        assert outputArrays.size() == 1;

        Geometry inputGeometry = null;

        // Use the Geometry passed by the caller when available;
        // otherwise use the Geometry as indicated in the output time series' header.
        final Geometry outputGeometry;
        if (geometry != null) {
            outputGeometry = geometry;
        } else {
            outputGeometry = ((FewsTimeSeriesHeader) outputArrays.get(0).getHeader()).getLocation().getGridGeometry(time);
        }

        return privateSeriesCreation(arrays, outputArrays, options, inputGeometry, outputGeometry, basindata);
    }

    /**
     * Interpolates each input grid into its paired output grid, all on one output geometry taken
     * from the caller or from the first output header's location at the given time.
     */
    private static int seriesCreationGridsToGrids(TimeSeriesArrays arrays, TimeSeriesArrays outputArrays,
                                                  SpatialInterpolationOptions options, Geometry geometry, BasinData basindata, long time) throws Exception {

        assert arrays.size() == outputArrays.size();
        Geometry outputGeometry;
        if (geometry != null) {
            outputGeometry = geometry;
        } else {
            outputGeometry = ((FewsTimeSeriesHeader) outputArrays.get(0).getHeader()).getLocation().getGridGeometry(time);
            assert outputGeometry.size() > 1;
        }

        int returnCode = 0; // NO_ERROR
        int size = arrays.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesArray array = arrays.get(i);
            TimeSeriesArray outputArray = outputArrays.get(i);
            // With no usable input values the output is filled with missing values on the output
            // geometry at the input's times.
            if (!array.containsReliableOrDoubtfulValue()) {
                Utils.fillGridArrayWithMissings(array.toTimesArray(), outputArray, outputGeometry);
            } else {

                TimeSeriesArrays sourceGridArrays = Utils.ensureOneGridDefinitionPerGridArray(array);
                int cnt = sourceGridArrays.size();
                for (int gi = 0; gi < cnt; gi++) {
                    TimeSeriesArray sourceGridArray = sourceGridArrays.get(gi);
                    Geometry sourceGeometry = sourceGridArray.getFirstGeometryDefinition();
                    assert sourceGeometry != null;
                    // Matching geometry needs no interpolation, so putAll copies the input array's
                    // values into the output.
                    if (sourceGeometry.equals(outputGeometry)) {
                        outputArray.putAll(array);
                    } else {
                        int code = privateSeriesCreation(new TimeSeriesArrays(sourceGridArray), new TimeSeriesArrays(outputArray), options, sourceGeometry, outputGeometry, basindata);
                        // The returned code is the one from the last interpolated part.
                        returnCode = code;
                    }
                } // for all grid arrays
            }
        } // all arrays
        return returnCode;
    } // seriesCreationGridsToGrids()

    /**
     * When geometry == null , scalars to scalars is used. Otherwise the geometry is used as input coordinates.
     */
    private static int seriesFillingUsingFortranDll(TimeSeriesArrays arrays, SpatialInterpolationOptions options,
                                                    Geometry geometry, BasinData basindata) throws Exception {
        assert arrays.size() > 0;
        assert options.getInterpolationOptions()[3] == 1.0F;
        assert !arrays.containsScalarsAndCoverages();
        assert arrays.containsScalars() || geometry != null;

        int nInputPoints = getPointCount(arrays, geometry);
        assert nInputPoints > 0;

        float[] inputCoors = new float[3 * nInputPoints];

        final GeoDatum geoDatum;
        // The same arrays and geometry are passed as both sides, which doubles every count and
        // leaves the winning datum unchanged.
        if (options.isWGS84Required()) {
            geoDatum = GeoDatum.WGS_1984;
        } else {
            geoDatum = getMostCommonGeoDatum(arrays, geometry, arrays, geometry);
        }
        options.setGeoDatum(geoDatum);

        copyPointCoors(arrays, geometry, inputCoors, geoDatum);
        final long availableBlockBytes = 10 * 1024 * 1024;
        // Block length in time steps from the input point count: 1000 points use 4 × 1000 = 4000
        // bytes per step, so 10485760 / 4000 gives 2621 steps per block; Math.max keeps at least
        // one step for very large point counts.
        int outputBlockInterval = (int) Math.max(1, availableBlockBytes / (Float.SIZE / 8 * nInputPoints));

        long[] times = arrays.getValueSourceFlagSourceColumnNotSetTimes();
        long[][] tss = LongArrayUtils.split(times, outputBlockInterval);

        float[] inputData = null;
        float[] outputData = null;

        int returnCode = 0; // NO_ERROR
        for (int ti = 0; ti < tss.length; ti++) {
            long[] outputTimes = tss[ti];

            // Both arrays are reallocated only when the block length changes, as for a shorter
            // last block.
            if (inputData == null || inputData.length != nInputPoints * outputTimes.length) {
                inputData = new float[nInputPoints * outputTimes.length];
                outputData = new float[nInputPoints * outputTimes.length];
            }

            copyTimeSeriesArraysToDataBlock(arrays, inputData, outputTimes);

            returnCode = SpatialInterpolationFortranDll.interpolate(outputTimes.length, nInputPoints, nInputPoints,
                    inputData, inputCoors, outputData, inputCoors,
                    options.getInterpolationOptions(), options.getDistanceParameters(), options.getDebugLevel(), options.getDebugFile(), options.getCoordFile(), basindata.getNumBasins(),
                    basindata.getBasinCenterPoints(), basindata.getBasinCellsPosition(), basindata.getTotalNumCellPoints(), basindata.getCellPoints());

            // The same times array is passed twice, so every time in the block has a value to
            // write.
            copyDataBlockToTimeSeriesArrays(outputData, outputTimes, outputTimes, arrays, geometry);
        } // for all blocks
        return returnCode;
    } // seriesFillingUsingFortranDll()

    /**
     * Scalar sides count one per series at its location's datum; grid sides count geometry.size()
     * cells at the grid's datum. Example: 3 stations in datum A against a 100 × 100 grid in datum
     * B gives A=3, B=10000, so B wins. With nothing counted the result is WGS_1984.
     */
    private static GeoDatum getMostCommonGeoDatum(TimeSeriesArrays arrays, Geometry geometry, TimeSeriesArrays outputArrays, Geometry outputGeometry) {
        @SuppressWarnings({"unchecked"}) ObjectCounter<GeoDatum> counter = GeoDatum.clasz.<GeoDatum>newCounter(1);
        if (geometry == null) {
            count(arrays, counter);
        } else {
            counter.increment(geometry.getGeoDatum(), geometry.size());
        }
        if (outputGeometry == null) {
            count(outputArrays, counter);
        } else {
            counter.increment(outputGeometry.getGeoDatum(), outputGeometry.size());
        }
        GeoDatum geoDatum = counter.getHighestCounted();
        if (geoDatum == null) {
            return GeoDatum.WGS_1984;
        } else {
            return geoDatum;
        }
    }

    private static void count(TimeSeriesArrays arrays, ObjectCounter<GeoDatum> counter) {
        int size = arrays.size();
        for (int i = 0; i < size; i++) {
            // Looks up the point at time Long.MAX_VALUE, the same lookup
            // copyTimeSeriesFloatArraysLocationCoors uses, so the counted datum matches the
            // coordinates later converted.
            counter.increment(((FewsTimeSeriesHeader) arrays.get(i).getHeader()).getLocation().getGeoPoint(Long.MAX_VALUE).getGeoDatum());
        }
    }

    /**
     * Builds input and output coordinates once, then per time block keeps the times with usable
     * input, packs those values, calls the native interpolation and writes the results. Block
     * times without usable input become missing values in the output.
     */
    public static int privateSeriesCreation(TimeSeriesArrays arrays, TimeSeriesArrays outputArrays,
                                            SpatialInterpolationOptions options,
                                            Geometry geometry, // input grid geometry or null when scalar input
                                            Geometry outputGeometry, // output grid geometry or null when scalar output
                                            BasinData basindata) throws Exception {
        assert options.getInterpolationOption(3) == 2.0F;
        assert arrays.size() > 0;
        assert outputArrays.size() > 0;
        // Scalars count one point per series; grids count unmasked cells.
        final int nInputPoints = getPointCount(arrays, geometry);
        assert nInputPoints > 0;
        final int nOutputPoints = getPointCount(outputArrays, outputGeometry);
        assert nOutputPoints > 0;
        float[] inputCoors = new float[3 * nInputPoints];
        float[] outputCoors = new float[3 * nOutputPoints];

        final GeoDatum geoDatum;
        if (options.isWGS84Required()) {
            geoDatum = GeoDatum.WGS_1984;
        } else {
            geoDatum = getMostCommonGeoDatum(arrays, geometry, outputArrays, outputGeometry);
        }
        options.setGeoDatum(geoDatum);

        copyPointCoors(arrays, geometry, inputCoors, geoDatum);
        copyPointCoors(outputArrays, outputGeometry, outputCoors, geoDatum);

        final long availableBlockBytes = 10 * 1024 * 1024;
        // Sized so input and output data together stay within 10 MiB: 100 input and 900 output
        // points use 4 × 1000 = 4000 bytes per step, giving 10485760 / 4000 = 2621 steps per
        // block.
        int outputBlockInterval = (int) Math.max(1, availableBlockBytes / (Float.SIZE / 8 * (nInputPoints + nOutputPoints)));

        long[] times = arrays.getValueSourceFlagSourceColumnNotSetTimes();
        long[][] tss = LongArrayUtils.split(times, outputBlockInterval);

        float[] inputData = null;
        float[] outputData = null;

        int returnCode = 0; // NO_ERROR
        for (int ti = 0; ti < tss.length; ti++) {
            long[] blockTimes = tss[ti];
            // Keeps the block times that remainReliableOrDoubtfulAvailableTimes returns; only
            // these are packed and sent to the native call.
            long[] outputTimes = arrays.remainReliableOrDoubtfulAvailableTimes(blockTimes);
            assert outputTimes.length <= blockTimes.length;

            // Sized to the filtered time count, which can differ between blocks, so each array is
            // reallocated only when its length changes.
            if (inputData == null || inputData.length != nInputPoints * outputTimes.length)
                inputData = new float[nInputPoints * outputTimes.length];
            if (outputData == null || outputData.length != nOutputPoints * outputTimes.length)
                outputData = new float[nOutputPoints * outputTimes.length];

            copyTimeSeriesArraysToDataBlock(arrays, inputData, outputTimes);

            // Lets a cancelled thread stop between blocks before the next native call.
            ThreadUtils.checkInterrupted();
            returnCode = SpatialInterpolationFortranDll.interpolate(outputTimes.length, nInputPoints, nOutputPoints,
                    inputData, inputCoors, outputData, outputCoors,
                    options.getInterpolationOptions(), options.getDistanceParameters(), options.getDebugLevel(), options.getDebugFile(), options.getCoordFile(),
                    basindata.getNumBasins(), basindata.getBasinCenterPoints(), basindata.getBasinCellsPosition(), basindata.getTotalNumCellPoints(), basindata.getCellPoints());
            assert returnCode == 0;

            // The filtered times are the times that carry values and the full block times are the
            // times to write; block times without a value get missing values.
            copyDataBlockToTimeSeriesArrays(outputData, outputTimes, blockTimes, outputArrays, outputGeometry);
        } // for all blocks

        return returnCode;
    } // privateSeriesCreation()

    /**
     * Scalars give one point per series; a grid gives its mask size when masked, else its cell
     * count, and 0 when no geometry is known.
     */
    private static int getPointCount(TimeSeriesArrays arrays, Geometry geometry) {
        assert !arrays.containsScalarsAndCoverages();
        if (arrays.containsScalars()) {
            return arrays.size();
        } else {
            assert arrays.size() == 1;
            if (geometry == null) {
                return 0;
            }

            IndexMap mask = geometry.getMask();
            if (mask != null) {
                return mask.size();
            }

            return geometry.size();
        }
    }

    /**
     * Writes three floats per point (x, y, z), as many points as getPointCount reports.
     */
    private static void copyPointCoors(TimeSeriesArrays arrays, Geometry geometry, float[] coors, GeoDatum geoDatum) {
        assert coors.length == 3 * getPointCount(arrays, geometry);
        assert !arrays.containsScalarsAndCoverages();
        if (arrays.containsScalars()) {
            copyTimeSeriesFloatArraysLocationCoors(arrays, coors, geoDatum);
        } else {
            assert arrays.size() == 1;
            assert geometry != null;
            copyGridCellCenterCoors(geometry, coors, geoDatum);
        }

    }

    /**
     * One triple per series in series order, the same order copyTimeSeriesFloatArraysToDataBlock
     * uses for value rows; a NaN z is stored as 0.
     */
    private static void copyTimeSeriesFloatArraysLocationCoors(TimeSeriesArrays arrays, float[] coors, GeoDatum geoDatum) {
        assert !arrays.containsCoverages();
        int coorIndex = 0;
        EditableGeoPoint point = null;
        int size = arrays.size();
        for (int i = 0; i < size; i++) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) arrays.get(i).getHeader();
            assert header != null;
            GeoPoint v = header.getLocation().getGeoPoint(Long.MAX_VALUE);
            assert v != null;
            GeoPoint converted = convert(v, geoDatum, point);
            assert converted != null;
            coors[coorIndex++] = (float) converted.getX();
            coors[coorIndex++] = (float) converted.getY();
            double z = converted.getZ();
            if (Double.isNaN(z)) z = 0.0;
            coors[coorIndex++] = (float) z;
            // keep a newly created editable point for reuse
            if (converted != v && converted != point) point = (EditableGeoPoint) converted;
        }
    }

    /**
     * Returns v itself when its datum already matches. Otherwise it reuses outputPoint if that is
     * in the target datum, else creates one, and sets it from v's latitude, longitude and z. The
     * returned point is overwritten by the next call, so callers read its values first.
     */
    private static GeoPoint convert(GeoPoint v, GeoDatum geoDatum, EditableGeoPoint outputPoint) {
        if (v.getGeoDatum() == geoDatum) {
            return v;
        } else if (outputPoint == null || outputPoint.getGeoDatum() != geoDatum) {
            outputPoint = geoDatum.createEditablePoint();
        }
        outputPoint.setLatLongZ(v.getLatitude(), v.getLongitude(), v.getZ());
        return outputPoint;
    }

    // coors - per cell (x, y, z or 0), cells without x are skipped
    private static void copyGridCellCenterCoors(Geometry geometry, float[] coors, GeoDatum geoDatum) {
        assert coors.length == 3 * geometry.size() || geometry.getMask() != null;

        if (geometry.getGeoDatum() == geoDatum) {
            int coorIndex = 0;

            int gridSize = geometry.size();
            for (int i = 0; i < gridSize; i++) {
                double x = geometry.getX(i);
                if (Double.isNaN(x)) continue;

                double y = geometry.getY(i);
                assert !Double.isNaN(y);
                double z = geometry.getZ(i);
                if (Double.isNaN(z)) z = 0.0;
                coors[coorIndex++] = (float) x;
                coors[coorIndex++] = (float) y;
                coors[coorIndex++] = (float) z;
            }
            assert coorIndex == coors.length;
        } else {
            // Each cell centre is set on a point in the grid's datum and copied into a point of
            // the target datum, whose x, y and z are stored; both points are reused for all cells.
            EditableGeoPoint inputPoint = geometry.getGeoDatum().createEditablePoint();
            EditableGeoPoint outputPoint = geoDatum.createEditablePoint();

            int coorIndex = 0;
            int gridSize = geometry.size();
            for (int i = 0; i < gridSize; i++) {
                double x = geometry.getX(i);
                if (Double.isNaN(x)) continue;

                double y = geometry.getY(i);
                assert !Double.isNaN(y);
                double z = geometry.getZ(i);
                if (Double.isNaN(z)) z = 0.0;

                inputPoint.setXYZ(x, y, z);
                outputPoint.copyFrom(inputPoint);

                coors[coorIndex++] = (float) outputPoint.getX();
                coors[coorIndex++] = (float) outputPoint.getY();
                coors[coorIndex++] = (float) outputPoint.getZ();
            }
            assert coorIndex == coors.length;
        }
    }

    /**
     * Picks the scalar or grid packing from the type of the first array.
     */
    private static void copyTimeSeriesArraysToDataBlock(TimeSeriesArrays arrays, float[] values, long[] times) throws Exception {
        if (arrays.get(0).isScalar()) {
            copyTimeSeriesFloatArraysToDataBlock(arrays, values, times);
        } else {
            assert arrays.get(0).isCoverage();
            assert arrays.size() == 1;
            copyTimeSeriesGridArrayToDataBlock(arrays.get(0), values, times);
        }
    }

    /**
     * Point-major layout, values[i * times.length + t]: with 2 series and 3 times, series 0 fills
     * 0..2 and series 1 fills 3..5. A time absent from a series or marked unreliable is stored as
     * NaN.
     */
    private static void copyTimeSeriesFloatArraysToDataBlock(TimeSeriesArrays arrays, float[] values, long[] times) {
        assert values.length == arrays.size() * times.length;
        int index = 0;
        int size = arrays.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesArray array = arrays.get(i);
            for (int t = 0; t < times.length; t++) {
                int sourceTimeIndex = array.indexOfTime(times[t]);
                float value;
                if (sourceTimeIndex == -1) {
                    value = Float.NaN;
                } else if (array.isValueUnreliable(sourceTimeIndex)) {
                    value = Float.NaN;
                } else {
                    value = array.getValue(sourceTimeIndex);
                }
                values[index++] = value;
            }
        }
    }

    //values - cellindex - (t1, t2, t3,...)
    private static void copyTimeSeriesGridArrayToDataBlock(TimeSeriesArray array, float[] values, long[] times) throws Exception {
        Geometry geometry = array.getFirstGeometryDefinition();
        assert geometry != null;

        IndexMap mask = geometry.getMask();
        int unmaskedCellsSize = mask == null ? geometry.size() : mask.size();
        assert values.length == times.length * unmaskedCellsSize;

        float[] blockValues = new float[unmaskedCellsSize];
        float[] maskedBlockValues = mask == null ? null : new float[geometry.size()];
        int timeSize = times.length;
        for (int t = 0; t < timeSize; t++) {
            int sourceTimeIndex = array.indexOfTime(times[t]);
            if (sourceTimeIndex == -1 || array.isValueUnreliable(sourceTimeIndex)) {
                for (int s = 0; s < blockValues.length; s++) {
                    values[s * timeSize + t] = Float.NaN;
                }
            } else {
                Coverage sourceCoverage = array.getCoverage(sourceTimeIndex);
                assert sourceCoverage != null;
                assert sourceCoverage.getGeometry().equals(geometry);
                try {
                    if (mask == null) {
                        sourceCoverage.read(blockValues);
                    } else {
                        sourceCoverage.read(maskedBlockValues);
                        // With a mask the full grid is read first and the inverse mapping packs it
                        // into mask.size() entries.
                        mask.getInverse().copy(maskedBlockValues, blockValues);
                    }
                } catch (IOException e) { throw new Exception(e.getMessage(), e); }

                for (int s = 0; s < blockValues.length; s++) {
                    values[s * timeSize + t] = blockValues[s];
                }
            }
        }
    }

    /**
     * Here blockTimes are the times that carry values and outputTimes the times to write; the
     * asserts tie the value count to blockTimes and the point count.
     */
    private static void copyDataBlockToTimeSeriesArrays(float[] values, long[] blockTimes, long[] outputTimes, TimeSeriesArrays arrays, Geometry geometry) {
        assert values.length == blockTimes.length * getPointCount(arrays, geometry);
        assert !arrays.containsScalarsAndCoverages();
        if (arrays.containsScalars()) {
            assert blockTimes.length == 0 || arrays.size() == values.length / blockTimes.length;
            copyDataBlockToTimeSeriesFloatArrays(values, blockTimes, outputTimes, arrays);
        } else {
            assert arrays.get(0).isCoverage();
            assert arrays.size() == 1;
            TimeSeriesArray outputArray = arrays.get(0);
            assert outputArray != null;
            copyDataBlockToTimeSeriesGridArray(values, blockTimes, outputTimes, outputArray, geometry);
        }
    }

    /**
     * Walks outputTimes and blockTimes together, both ascending with blockTimes a subset. Example:
     * output [t0, t1, t2] and block [t0, t2]: t0 takes the next value, t1 gets a missing value and
     * t2 takes the next value. Times rejected by the series' time step are skipped.
     */
    private static void copyDataBlockToTimeSeriesFloatArrays(float[] values, long[] blockTimes, long[] outputTimes, TimeSeriesArrays arrays) {
        assert values.length == arrays.size() * blockTimes.length;
        int index = 0;
        int size = arrays.size();
        for (int i = 0; i < size; i++) {
            TimeSeriesArray array = arrays.get(i);
            // Capacity is set to the number of times that carry values.
            array.setInitialCapacity(blockTimes.length);
            TimeStep timeStep = array.getTimeStep();
            int bt = 0;
            for (int ot = 0; ot < outputTimes.length; ot++) {
                long outputTime = outputTimes[ot];
                long blockTime = bt < blockTimes.length ? blockTimes[bt] : Long.MAX_VALUE;
                assert outputTime <= blockTime;
                if (outputTime == blockTime) bt++;
                if (timeStep.isValidTime(outputTime)) {
                    if (outputTime != blockTime) {
                        array.putMissingValue(outputTime);
                    } else {
                        array.putValue(blockTime, values[index++]);
                    }
                }
            }
        }
    }

    //values - cellindex - (t1, t2, t3,...)
    private static final ThreadLocalCache<float[]> BUFFER = new ThreadLocalCache<float[]>();
    private static final ThreadLocalCache<float[]> MASK_BUFFER = new ThreadLocalCache<float[]>();

    /**
     * Writes one grid per output time: missing at times with no value, the block's column of
     * values otherwise. Equidistant steps are tested by offset from the first valid output time.
     */
    private static void copyDataBlockToTimeSeriesGridArray(float[] values, long[] blockTimes, long[] outputTimes, TimeSeriesArray array, Geometry geometry) {
        if (outputTimes.length == 0) return;

        IndexMap mask = geometry.getMask();

        int unmaskedCellsSize = mask == null ? geometry.size() : mask.size();
        assert values.length == unmaskedCellsSize * blockTimes.length;
        array.setInitialCapacity(blockTimes.length);
        float[] unmaskedBuffer = get(BUFFER, unmaskedCellsSize);
        float[] maskedBuffer = mask == null ? null : get(MASK_BUFFER, geometry.size());

        // Default offset; replaced below by the first time the time step accepts.
        long outputTimeOffset = outputTimes[0];
        TimeStep timeStep = array.getTimeStep();
        long minimumStepMillis = timeStep.isEquidistantMillis() ? timeStep.getMinimumStepMillis() : 0L;
        // Steps are counted from the first valid output time; without one, isValidTime decides.
        int vi = 0;
        while (vi < outputTimes.length && !timeStep.isValidTime(outputTimes[vi])) vi++;
        // When no time is valid, minimumStepMillis becomes 0, so every time falls back to
        // isValidTime, which has already rejected them all, and nothing is written.
        if (vi < outputTimes.length) outputTimeOffset = outputTimes[vi]; else minimumStepMillis = 0L;
        int bt = 0;
        for (long outputTime : outputTimes) {
            long blockTime = bt < blockTimes.length ? blockTimes[bt] : Long.MAX_VALUE;
            assert outputTime <= blockTime;
            if (outputTime == blockTime) bt++;
            // For equidistant steps, a time is valid when its offset from the first valid output time is
            // a whole number of steps. Example: with a one-hour step starting at 00:00, 01:00 is
            // written and 00:30 is skipped.
            if (minimumStepMillis == 0L ? timeStep.isValidTime(outputTime) : (outputTime - outputTimeOffset) % minimumStepMillis == 0L) {
                if (outputTime != blockTime) {
                    array.putMissingValue(outputTime);
                } else {
                    // bt has already been advanced past the matching block time, so
                    // copyDataBlockToBuffer reads column bt - 1.
                    copyDataBlockToBuffer(values, unmaskedBuffer, blockTimes.length, bt);
                    if (mask == null) {
                        array.putValue(outputTime, unmaskedBuffer, geometry);
                    } else {
                        // The mask spreads the unmasked values back over the full grid before
                        // storing.
                        mask.copy(unmaskedBuffer, maskedBuffer);
                        array.putValue(outputTime, maskedBuffer, geometry);
                    }
                }
            }
        }
    }

    /**
     * Gathers one time column: with times = 3 and t = 2, cell i is read from values[i * 3 + 1],
     * since t is one past the column index.
     */
    private static void copyDataBlockToBuffer(float[] values, float[] buffer, int times, int t) {
        for (int i = 0; i < buffer.length; i++) buffer[i] = values[i * times + t - 1];
    }

    /**
     * Reuses this thread's cached array when its length matches, else allocates and caches a new
     * one with its memory size.
     */
    private static float[] get(ThreadLocalCache<float[]> cache, int size) {
        float[] array = cache.get();
        if (array == null || array.length != size) {
            array = new float[size];
            cache.set(array, MemorySizeUtils.sizeOf(array));
        }
        return array;
    }

    /**
     * Returns the first basin data whose grid location id equals the location id of the first
     * input series, throwing when none match.
     */
    private static BasinData getBasinData(TimeSeriesArrays arrays, BasinData[] basinDatas) throws Exception {
        Location gridLocation = ((FewsTimeSeriesHeader) arrays.get(0).getHeader()).getLocation();
        BasinData basindata = BasinData.getEmptyInstance();
        for (int i = 0; i < basinDatas.length; i++) {
            if (gridLocation.getId().equals(basinDatas[i].getGridLocationId())) {
                basindata = basinDatas[i];
                break;
            }
        }
        // Compared by reference with the empty instance, so it is true only while no match was
        // assigned.
        if (basindata == BasinData.getEmptyInstance())
            throw new Exception("For Grid Cell Averaging (Interpolation Type 21) no basinGroup found with Grid Id " + gridLocation.getId());
        return basindata;
    }
}

/*
 * Computes one output value per time step from three inputs by looking them up in a
 * three-dimensional table and interpolating linearly between table points; the table is read
 * through a dBase reader from the configured file. setCoefficientSet must run before
 * setConfigFile, because setConfigFile builds the cube at once from the column names and unit
 * conversions that setCoefficientSet stores. The circular maxima from setFunctionComplexType only
 * reach the cube if they are set before that build, and the conversions registry is consulted in
 * setCoefficientSet, so it has to be set earlier for conversions to be found. Each calculate call
 * wraps circular inputs, rejects NaN inputs and out-of-range values on linear axes, gathers the
 * surrounding grid points from the cube and combines them by successive one-axis interpolations.
 * Counters updated by calculate are reported by logStatistics.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.ThreeDimensionalLookupCoefficientSetComplexType;
import nl.ixvodex.fews.castor.ThreeDimensionalLookupCoefficientSetComplexTypeSequence;
import nl.ixvodex.fews.castor.ThreeDimensionalLookupComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.ConfigUnitConversionsConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CsvFileConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.LogStatisticProvider;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreeDimensionalLookupFunction implements Calculation, CoefficientSetConsumer, ConfigUnitConversionsConsumer, CsvFileConsumer, FunctionComplexTypeConsumer, LogStatisticProvider {
    private static final Logger log = LogManager.getLogger();

    /**
     * Bound time-series variables: calculate reads value from the three inputs and writes value of
     * output, and setCoefficientSet reads each header unit, so they must be bound before it runs.
     */
    @Input
    Variable input1 = null;
    @Input
    Variable input2 = null;
    @Input
    Variable input3 = null;
    @Output
    Variable output = null;

    /**
     * Name returned by getCsvFileName and used in the open-failure message; the cube itself is
     * read through configFile.
     */
    private String csvFileName = null;
    /**
     * Table column names for each axis and for the output, set by setCoefficientSet and read by
     * createCube and the debug messages.
     */
    private String input1ColumnName = null;
    private String input2ColumnName = null;
    private String input3ColumnName = null;
    private String outputColumnName = null;

    /**
     * Conversions from the table's units to the series units, applied to each table row in
     * createCube; null means values are used as read.
     */
    private UnitConversion input1Conversion = null;
    private UnitConversion input2Conversion = null;
    private UnitConversion input3Conversion = null;
    private UnitConversion outputConversion = null;
    /**
     * Registry consulted by getUnitConversion; while it is null, every differing unit logs an
     * error and goes unconverted.
     */
    private UnitConversions configUnitConversions = null;

    private ConfigFile configFile = null;
    /**
     * Built on each setConfigFile call; calculate dereferences it, so a config file must be given
     * before the first step.
     */
    private Cube cube = null;

    /**
     * Per-step counters for logStatistics; the interpolation count is not stored but derived from
     * these four.
     */
    private int allTimeSteps = 0;
    private int missingInputValue = 0;
    private int exactMatchFound = 0;
    private int noMatchFound = 0;
    /**
     * Identifiers used only in log messages; they stay empty unless setFunctionAttributes supplies
     * them.
     */
    private String functionId = "";
    private String locationId = "";
    private String paramId = "";

    /**
     * Period of each axis and of the output; NaN marks a linear axis, while any other value makes
     * values wrap into [0, max) and lets lookups cross from the last grid value to the first.
     */
    private float maxCircValueInputX = Float.NaN;
    private float maxCircValueInputY = Float.NaN;
    private float maxCircValueInputZ = Float.NaN;
    private float maxCircValueOutput = Float.NaN;


    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        // A null type is rejected here, and any type other than the three-dimensional lookup type
        // fails in the cast below.
        if (functionComplexType == null)
            throw new IllegalArgumentException("ThreeDimensionalLookupComplexType is null.");
        ThreeDimensionalLookupComplexType threeDimensionalLookupComplexType = (ThreeDimensionalLookupComplexType) functionComplexType;
        // Maxima left unset keep their NaN default, so the matching axis stays linear.
        if (threeDimensionalLookupComplexType.hasMaxCircValueInput1())
            maxCircValueInputX = threeDimensionalLookupComplexType.getMaxCircValueInput1();
        if (threeDimensionalLookupComplexType.hasMaxCircValueInput2())
            maxCircValueInputY = threeDimensionalLookupComplexType.getMaxCircValueInput2();
        if (threeDimensionalLookupComplexType.hasMaxCircValueInput3())
            maxCircValueInputZ = threeDimensionalLookupComplexType.getMaxCircValueInput3();
        if (threeDimensionalLookupComplexType.hasMaxCircValueOutput())
            maxCircValueOutput = threeDimensionalLookupComplexType.getMaxCircValueOutput();

    }

    @Override
    public String getCsvFileName() {
        return csvFileName;
    }

    @Override
    public void setConfigUnitConversionsConsumer(UnitConversions configUnitConversions) {
        this.configUnitConversions = configUnitConversions;
    }

    @Override
    public void setConfigFile(ConfigFile configFile) {
        // Building the cube here means the column names and unit conversions from
        // setCoefficientSet must already be in place; a second call rebuilds the cube from
        // scratch.
        this.configFile = configFile;
        createCube();
    }

    @Override
    public void setFunctionAttributes(String id, List<String> internalLocIds, List<String> internalParamIds) {
        // Only the first location and parameter ids are kept; a null or empty list leaves the
        // previous value.
        if (id != null)
            functionId = id;
        if (internalLocIds != null && !internalLocIds.isEmpty())
            locationId = internalLocIds.get(0);
        if (internalParamIds != null && !internalParamIds.isEmpty())
            paramId = internalParamIds.get(0);
    }

    @Override
    public void logStatistics() {
        // The whole report is skipped unless debug logging is on.
        if (!log.isDebugEnabled())
            return;
        // Interpolated steps are what remains after exact matches, failures and missing inputs:
        // 100 steps with 60 exact, 5 no-match and 3 missing report 32 interpolated.
        String loggingString = String.format("For location %s and parameter %s The Three Dimensional Lookup Function %s processed input time series of %s time steps. \nExact matches were found for %s steps. Interpolation was used for %s steps. \nFor %s time steps no solution was found, and default missing value was set (NaN). \n", locationId, paramId, functionId, allTimeSteps, exactMatchFound, allTimeSteps - exactMatchFound - noMatchFound - missingInputValue, noMatchFound);
        if (missingInputValue != 0)
            loggingString += String.format("For %s time steps one or more input values were missing, match could not be found.", missingInputValue);
        log.debug(loggingString);
    }

    @Override
    public void calculate() throws Exception {
        // Counted before any early return, so every call appears in the total used by
        // logStatistics.
        allTimeSteps++;

        // A NaN on any input ends the step without writing output.value.
        if (Float.isNaN(input1.value) || Float.isNaN(input2.value) || Float.isNaN(input3.value)) {
            missingInputValue++;
            if (log.isDebugEnabled())
                log.debug(String.format("For location %s and parameter %s there were missing values for timestep %s. InputValue1: %s,  InputValue2: %s,  InputValue1: %s.", locationId, paramId, allTimeSteps, input1.value, input2.value, input3.value));
            return;
        }

        // Inputs are wrapped the same way table values were in createCube, so with a period of 360
        // an input of 370 is looked up as 10; the wrapped value is written back into the input
        // variable itself, and on a linear axis it is unchanged.
        input1.value = checkForCircularValue(input1.value, maxCircValueInputX);
        input2.value = checkForCircularValue(input2.value, maxCircValueInputY);
        input3.value = checkForCircularValue(input3.value, maxCircValueInputZ);

        // Only linear axes are checked: a circular axis outside the table's span is handled by
        // wrapping between the last and first grid values. Passing this check also ensures that on
        // a linear axis the grid has a value on either side of the input, which getFloats relies
        // on.
        if ((cube.xExtrapolationNeeded(input1.value) && Float.isNaN(maxCircValueInputX)) || (cube.yExtrapolationNeeded(input2.value) && Float.isNaN(maxCircValueInputY)) || (cube.zExtrapolationNeeded(input3.value) && Float.isNaN(maxCircValueInputZ))) {
            if (log.isDebugEnabled())
                log.debug(String.format("For location %s and parameter %s extrapolation is needed for timestep %s, inputValue1:%s %s, inputValue2: %s %s, inputValue3: %s %s, but extrapolation is not supported.", locationId, paramId, allTimeSteps, input1ColumnName, input1.value, input2ColumnName, input2.value, input3ColumnName, input3.value));
            noMatchFound++;
            return;
        }

        // Each flag is true when the input is not exactly a grid value; the closest points are
        // gathered from the same inputs, so flags and point count normally agree.
        calculateInterpolation(cube.xInterpolationNeeded(input1.value), cube.yInterpolationNeeded(input2.value), cube.zInterpolationNeeded(input3.value), cube.getClosestCubePoints(input1.value, input2.value, input3.value));
    }

    /**
     * Chooses the case by which axes need interpolating and checks that the expected 1, 2, 4 or 8
     * corner points were found; a corner neither in the table nor derivable by
     * interpolateMissingPoint shortens the list and sends the step to the final no-match branch.
     * The list order comes from getClosestCubePoints, with x varying fastest, then y, then z.
     */
    private void calculateInterpolation(boolean xInterpolation, boolean yInterpolation, boolean zInterpolation, List<CubePoint> closestCubePoints) {
        if (!xInterpolation && !yInterpolation && !zInterpolation && closestCubePoints.size() == 1) {
            // Only this branch counts as an exact match; every other successful branch is counted
            // as an interpolation in logStatistics.
            output.value = closestCubePoints.get(0).output;
            exactMatchFound++;
        } else if (xInterpolation && !yInterpolation && !zInterpolation && closestCubePoints.size() == 2) {
            output.value = cube.interpolateX(closestCubePoints.get(0), closestCubePoints.get(1), input1.value).output;
        } else if (!xInterpolation && yInterpolation && !zInterpolation && closestCubePoints.size() == 2) {
            output.value = cube.interpolateY(closestCubePoints.get(0), closestCubePoints.get(1), input2.value).output;
        } else if (!xInterpolation && !yInterpolation && zInterpolation && closestCubePoints.size() == 2) {
            output.value = cube.interpolateZ(closestCubePoints.get(0), closestCubePoints.get(1), input3.value).output;
        } else if (xInterpolation && yInterpolation && !zInterpolation && closestCubePoints.size() == 4) {
            // Points 0 and 1 share the lower y value and points 2 and 3 the upper one, so each
            // pair is first collapsed along x and the two results are then combined along y.
            CubePoint interpolatedPoint1 = cube.interpolateX(closestCubePoints.get(0), closestCubePoints.get(1), input1.value);
            CubePoint interpolatedPoint2 = cube.interpolateX(closestCubePoints.get(2), closestCubePoints.get(3), input1.value);
            output.value = cube.interpolateY(interpolatedPoint1, interpolatedPoint2, input2.value).output;
        } else if (xInterpolation && !yInterpolation && zInterpolation && closestCubePoints.size() == 4) {
            // With y fixed, the list holds the lower-z pair and then the upper-z pair, each
            // ordered by x.
            CubePoint interpolatedPoint1 = cube.interpolateX(closestCubePoints.get(0), closestCubePoints.get(1), input1.value);
            CubePoint interpolatedPoint2 = cube.interpolateX(closestCubePoints.get(2), closestCubePoints.get(3), input1.value);
            output.value = cube.interpolateZ(interpolatedPoint1, interpolatedPoint2, input3.value).output;
        } else if (!xInterpolation && yInterpolation && zInterpolation && closestCubePoints.size() == 4) {
            // With x fixed, the list holds the lower-z pair and then the upper-z pair, each
            // ordered by y.
            CubePoint interpolatedPoint1 = cube.interpolateY(closestCubePoints.get(0), closestCubePoints.get(1), input2.value);
            CubePoint interpolatedPoint2 = cube.interpolateY(closestCubePoints.get(2), closestCubePoints.get(3), input2.value);
            output.value = cube.interpolateZ(interpolatedPoint1, interpolatedPoint2, input3.value).output;
        } else if (xInterpolation && yInterpolation && zInterpolation && closestCubePoints.size() == 8) {
            // The first four points form the lower z plane and the last four the upper one; each
            // plane is reduced by x and then y, and the two plane results are combined along z.
            CubePoint interpolatedPoint1 = cube.interpolateX(closestCubePoints.get(0), closestCubePoints.get(1), input1.value);
            CubePoint interpolatedPoint2 = cube.interpolateX(closestCubePoints.get(2), closestCubePoints.get(3), input1.value);
            CubePoint interpolatedPoint3 = cube.interpolateY(interpolatedPoint1, interpolatedPoint2, input2.value);

            CubePoint interpolatedPoint4 = cube.interpolateX(closestCubePoints.get(4), closestCubePoints.get(5), input1.value);
            CubePoint interpolatedPoint5 = cube.interpolateX(closestCubePoints.get(6), closestCubePoints.get(7), input1.value);
            CubePoint interpolatedPoint6 = cube.interpolateY(interpolatedPoint4, interpolatedPoint5, input2.value);

            output.value = cube.interpolateZ(interpolatedPoint3, interpolatedPoint6, input3.value).output;
        } else {
            // output.value is not written on this path.
            noMatchFound++;
            if (log.isDebugEnabled())
                log.debug(String.format(" For location %s and parameter %s too many data point are missing to interpolate for %s  %s  %s  %s  %s  %s ", locationId, paramId, input1ColumnName, input1.value, input2ColumnName, input2.value, input3ColumnName, input3.value));
        }
    }

    @Override
    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSetBaseComplexType) throws Exception {

        // The cast expects the three-dimensional lookup coefficient set; conversions are resolved
        // here from each table unit to the matching variable's header unit, so
        // configUnitConversions and the bound variables must already be set.
        ThreeDimensionalLookupCoefficientSetComplexTypeSequence coefficientSetSequence = ((ThreeDimensionalLookupCoefficientSetComplexType) coefficientSetBaseComplexType).getThreeDimensionalLookupCoefficientSetComplexTypeSequence();
        csvFileName = coefficientSetSequence.getCsvFile();

        String input1ConfigUnit = coefficientSetSequence.getInput1Unit();
        String input2ConfigUnit = coefficientSetSequence.getInput2Unit();
        String input3ConfigUnit = coefficientSetSequence.getInput3Unit();
        String outputConfigUnit = coefficientSetSequence.getOutputUnit();

        // A null result means createCube applies no conversion for that column, either because the
        // units match or because no converter was found.
        input1Conversion = getUnitConversion(input1ConfigUnit, input1.header.getUnit());
        input2Conversion = getUnitConversion(input2ConfigUnit, input2.header.getUnit());
        input3Conversion = getUnitConversion(input3ConfigUnit, input3.header.getUnit());
        outputConversion = getUnitConversion(outputConfigUnit, output.header.getUnit());

        input1ColumnName = coefficientSetSequence.getInput1Column();
        input2ColumnName = coefficientSetSequence.getInput2Column();
        input3ColumnName = coefficientSetSequence.getInput3Column();
        outputColumnName = coefficientSetSequence.getOutputColumn();
    }

    private void createCube() {
        // Reads the table with the platform default charset and the GMT time zone;
        // try-with-resources closes the reader even when the cube build throws.
        try (DBaseFileReader reader = configFile.createDBaseFileReader(Charset.defaultCharset(), TimeZoneUtils.GMT)) {
            // Columns are looked up once by name and reused for every row.
            DBaseColumn y = reader.getColumn(input2ColumnName);
            DBaseColumn z = reader.getColumn(input3ColumnName);
            DBaseColumn o = reader.getColumn(outputColumnName);
            DBaseColumn x = reader.getColumn(input1ColumnName);

            // Sorted sets give each axis its distinct grid values in ascending order, which the
            // range checks and the lower/higher neighbour lookups in Cube depend on.
            TreeSet<Float> xValues = new TreeSet<>();
            TreeSet<Float> yValues = new TreeSet<>();
            TreeSet<Float> zValues = new TreeSet<>();

            HashMap<TripleKey, CubePoint> points = new HashMap<>();

            while (reader.next()) {
                float xValue = reader.getFloat(x);
                float yValue = reader.getFloat(y);
                float zValue = reader.getFloat(z);
                float oValue = reader.getFloat(o);
                // Rows with any NaN are dropped, which also keeps the NaN check in CubePoint from
                // throwing.
                if (Float.isNaN(xValue) || Float.isNaN(yValue) || Float.isNaN(zValue) || Float.isNaN(oValue)) {
                    continue;
                }
                // Conversions run before wrapping, so the period applies to values already in the
                // series units.
                if (input1Conversion != null)
                    xValue = input1Conversion.convert(xValue);
                if (input2Conversion != null)
                    yValue = input2Conversion.convert(yValue);
                if (input3Conversion != null)
                    zValue = input3Conversion.convert(zValue);
                if (outputConversion != null)
                    oValue = outputConversion.convert(oValue);

                // Table values are wrapped like the inputs in calculate so both compare on the
                // same range; with a period of 360 a row at -30 is stored at 330.
                xValue = checkForCircularValue(xValue, maxCircValueInputX);
                yValue = checkForCircularValue(yValue, maxCircValueInputY);
                zValue = checkForCircularValue(zValue, maxCircValueInputZ);
                oValue = checkForCircularValue(oValue, maxCircValueOutput);

                xValues.add(xValue);
                yValues.add(yValue);
                zValues.add(zValue);
                // Rows that land on the same converted, wrapped triple replace earlier ones: the
                // last row read wins, and the overwrite is logged at debug level.
                CubePoint oldPoint = points.put(new TripleKey(xValue, yValue, zValue), new CubePoint(xValue, yValue, zValue, oValue));
                if (log.isDebugEnabled() && oldPoint != null)
                    log.debug(String.format("Point %s  %s  %s  %s   is overwritten by point : %s  %s  %s  %s ", oldPoint.x, oldPoint.y, oldPoint.z, oldPoint.output, xValue, yValue, zValue, oValue));
            }
            // The Cube constructor throws if no usable row was read.
            cube = new Cube(xValues, yValues, zValues, points, maxCircValueInputX, maxCircValueInputY, maxCircValueInputZ, maxCircValueOutput);

        } catch (IOException e) {
            // Any read failure surfaces as an IllegalArgumentException naming the file, after the
            // stack is logged.
            log.error(e.getStackTrace());
            throw new IllegalArgumentException(String.format("Failed to open data source file: %s", csvFileName));
        }
    }

    /**
     * One table point; the constructor refuses null or NaN coordinates and output, so every stored
     * or interpolated point is fully defined.
     */
    private final static class CubePoint {
        private final Float x;
        private final Float y;
        private final Float z;
        private final Float output;

        private CubePoint(Float x, Float y, Float z, Float output) {
            if (x == null || y == null || z == null || output == null || Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(z) || Float.isNaN(output))
                throw new IllegalArgumentException("Input and output values may not be null or N.a.N.");
            this.x = x;
            this.y = y;
            this.z = z;
            this.output = output;
        }
    }

    /**
     * Holds the sorted grid values of each axis and a map of points keyed by coordinate triple;
     * the map is the only mutable state and grows as getClosestCubePoints stores derived corners.
     * The axes span every x, y, z combination, but the map may hold only some of them.
     */
    private final static class Cube {
        private final TreeSet<Float> xValues;
        private final TreeSet<Float> yValues;
        private final TreeSet<Float> zValues;
        private final HashMap<TripleKey, CubePoint> points;

        private final Float maxCircValueInputX;
        private final Float maxCircValueInputY;
        private final Float maxCircValueInputZ;
        private final Float maxCircValueOutput;

        private Cube(TreeSet<Float> xValues, TreeSet<Float> yValues, TreeSet<Float> zValues, HashMap<TripleKey, CubePoint> points, Float maxCircValueInputX, Float maxCircValueInputY, Float maxCircValueInputZ, Float maxCircValueOutput) {
            // Empty axes or an empty map are rejected, so first() and last() on the axis sets
            // cannot fail later.
            if (xValues == null || yValues == null || zValues == null || points == null || xValues.isEmpty() || yValues.isEmpty() || zValues.isEmpty() || points.isEmpty())
                throw new IllegalArgumentException("No data found to build data cube.");

            this.xValues = xValues;
            this.yValues = yValues;
            this.zValues = zValues;
            this.points = points;

            this.maxCircValueOutput = maxCircValueOutput;
            this.maxCircValueInputX = maxCircValueInputX;
            this.maxCircValueInputY = maxCircValueInputY;
            this.maxCircValueInputZ = maxCircValueInputZ;
        }

        /**
         * True when the value lies outside [first, last]; a value equal to either end needs no
         * extrapolation.
         */
        private boolean xExtrapolationNeeded(Float x) {
            return xValues.last() < x || xValues.first() > x;
        }

        private boolean yExtrapolationNeeded(Float y) {
            return yValues.last() < y || yValues.first() > y;
        }

        private boolean zExtrapolationNeeded(Float z) {
            return zValues.last() < z || zValues.first() > z;
        }

        /**
         * Exact float match against the grid values; any difference, however small, selects
         * interpolation.
         */
        private boolean xInterpolationNeeded(float x) {
            return !xValues.contains(x);
        }

        private boolean yInterpolationNeeded(float y) {
            return !yValues.contains(y);
        }

        private boolean zInterpolationNeeded(float z) {
            return !zValues.contains(z);
        }

        /**
         * Builds every combination of the one or two candidate values per axis, looping z
         * outermost and x innermost so calculateInterpolation can pair consecutive points. A
         * combination missing from the table is derived by interpolateMissingPoint and stored in
         * points, so later calls find it directly; if it cannot be derived it is left out,
         * shortening the list.
         */
        private List<CubePoint> getClosestCubePoints(float x, float y, float z) {
            List<CubePoint> closestPoints = new ArrayList<>();

            List<Float> allelligibleX = getFloats(x, xValues, maxCircValueInputX);
            List<Float> allelligibleY = getFloats(y, yValues, maxCircValueInputY);
            List<Float> allelligibleZ = getFloats(z, zValues, maxCircValueInputZ);

            allelligibleZ.forEach(zValue -> {
                allelligibleY.forEach(yValue -> {
                    allelligibleX.forEach(xValue -> {
                        CubePoint point = points.get(new TripleKey(xValue, yValue, zValue));
                        if (point != null)
                            closestPoints.add(point);
                        else {
                            CubePoint interpolatedPoint = interpolateMissingPoint(xValue, yValue, zValue);
                            if (interpolatedPoint != null) {
                                points.put(new TripleKey(xValue, yValue, zValue), interpolatedPoint);
                                closestPoints.add(interpolatedPoint);
                            }
                        }
                    });
                });
            });
            return closestPoints;
        }

        /**
         * Returns the grid values bracketing listItem: the value itself when it is on the grid,
         * otherwise its lower and higher neighbours. On a circular axis a value past either end is
         * bracketed by the last and first grid values, so a grid of 10 to 350 with period 360
         * gives (350, 10) both for 355 and for 5.
         */
        private static List<Float> getFloats(float listItem, TreeSet<Float> values, Float maxCircValue) {
            if (!Float.isNaN(maxCircValue) && listItem > values.last())
                return Arrays.asList(values.lower(listItem), values.first());
            else if (!Float.isNaN(maxCircValue) && listItem < values.first())
                return Arrays.asList(values.last(), values.higher(listItem));
            if (values.contains(listItem)) {
                return Collections.singletonList(listItem);
            } else {
                return Arrays.asList(values.lower(listItem), values.higher(listItem));
            }
        }

        /**
         * Derives a grid corner absent from the map from its two neighbours along x, then y, then
         * z, using the first axis where both neighbours are already in the map, and returns null
         * when no axis has both. The requested coordinates come from getFloats and are grid
         * values, so lower and higher give the adjacent grid values.
         */
        private CubePoint interpolateMissingPoint(final Float x, final Float y, final Float z) {

            CubePoint pointX0 = null;
            CubePoint pointX1 = null;
            // On a circular axis a corner at or beyond the last grid value is bracketed by its
            // lower neighbour and the first grid value, wrapping around the period.
            if (!Float.isNaN(maxCircValueInputX) && x >= xValues.last()) {
                pointX1 = points.get(new TripleKey(xValues.first(), y, z));
                pointX0 = points.get(new TripleKey(xValues.lower(x), y, z));

            } else if (!Float.isNaN(maxCircValueInputX) && x <= xValues.first()) {
                // At or below the first grid value, the last grid value acts as the lower
                // neighbour across the wrap.
                pointX0 = points.get(new TripleKey(xValues.last(), y, z));
                pointX1 = points.get(new TripleKey(xValues.higher(x), y, z));
            } else {
                pointX0 = points.get(new TripleKey(xValues.lower(x), y, z));
                pointX1 = points.get(new TripleKey(xValues.higher(x), y, z));
            }
            // Uses x when both neighbours exist; otherwise falls through to try y and then z.
            if (pointX0 != null && pointX1 != null)
                return interpolateX(pointX0, pointX1, x);

            CubePoint pointY0 = null;
            CubePoint pointY1 = null;

            if (!Float.isNaN(maxCircValueInputY) && y >= yValues.last()) {
                pointY1 = points.get(new TripleKey(x, yValues.first(), z));
                pointY0 = points.get(new TripleKey(x, yValues.lower(y), z));
            } else if (!Float.isNaN(maxCircValueInputY) && y <= yValues.first()) {
                pointY0 = points.get(new TripleKey(x, yValues.last(), z));
                pointY1 = points.get(new TripleKey(x, yValues.higher(y), z));
            } else {
                pointY0 = points.get(new TripleKey(x, yValues.lower(y), z));
                pointY1 = points.get(new TripleKey(x, yValues.higher(y), z));
            }
            if (pointY0 != null && pointY1 != null)
                return interpolateY(pointY0, pointY1, y);

            CubePoint pointZ0 = null;
            CubePoint pointZ1 = null;

            if (!Float.isNaN(maxCircValueInputZ) && z >= zValues.last()) {
                pointZ1 = points.get(new TripleKey(x, y, zValues.first()));
                pointZ0 = points.get(new TripleKey(x, y, zValues.lower(z)));
            } else if (!Float.isNaN(maxCircValueInputZ) && z <= zValues.first()) {
                pointZ0 = points.get(new TripleKey(x, y, zValues.last()));
                pointZ1 = points.get(new TripleKey(x, y, zValues.higher(z)));
            } else {
                pointZ0 = points.get(new TripleKey(x, y, zValues.lower(z)));
                pointZ1 = points.get(new TripleKey(x, y, zValues.higher(z)));
            }
            if (pointZ0 != null && pointZ1 != null)
                return interpolateZ(pointZ0, pointZ1, z);
            // No axis offered two stored neighbours, so the corner stays missing.
            return null;
        }

        /**
         * Interpolates the output along x between two points that share y and z; on a circular
         * output the first output may be shifted by one period so the result follows the shorter
         * way round, and the result is wrapped back into range. The returned point keeps the
         * shared y and z.
         */
        private CubePoint interpolateX(CubePoint pointX0, CubePoint pointX1, float x) {
            // Points with equal x would divide by zero in interpolate, and differing y or z would
            // mix unrelated table lines, so both are refused.
            if (!xInterpolationPossible(pointX0, pointX1))
                throw new IllegalArgumentException("To execute an X-interpolation the y and z values of the two points need to be the same, the X points need to be different.");
            float output0 = checkForCircularOutput(pointX0, pointX1, maxCircValueOutput);
            float interpolatedOutput;
            if (Float.isNaN(maxCircValueInputX)) {
                interpolatedOutput = interpolate(output0, pointX1.output, pointX0.x, pointX1.x, x);
            } else {
                interpolatedOutput = circularInterpolate(output0, pointX1.output, pointX0.x, pointX1.x, x, maxCircValueInputX);
            }
            interpolatedOutput = checkForCircularValue(interpolatedOutput, maxCircValueOutput);
            return new CubePoint(x, pointX0.y, pointX0.z, interpolatedOutput);
        }

        /**
         * Works as interpolateX but along y, keeping the shared x and z.
         */
        private CubePoint interpolateY(CubePoint pointY0, CubePoint pointY1, float y) {
            if (!yInterpolationPossible(pointY0, pointY1))
                throw new IllegalArgumentException("To execute an Y-interpolation the x and z values of the two points need to be the same, the y points need to be different.");
            float output0 = checkForCircularOutput(pointY0, pointY1, maxCircValueOutput);
            float interpolatedOutput;
            if (Float.isNaN(maxCircValueInputY)) {
                interpolatedOutput = interpolate(output0, pointY1.output, pointY0.y, pointY1.y, y);
            } else {
                interpolatedOutput = circularInterpolate(output0, pointY1.output, pointY0.y, pointY1.y, y, maxCircValueInputY);
            }
            interpolatedOutput = checkForCircularValue(interpolatedOutput, maxCircValueOutput);
            return new CubePoint(pointY0.x, y, pointY0.z, interpolatedOutput);
        }

        /**
         * Works as interpolateX but along z, keeping the shared x and y.
         */
        private CubePoint interpolateZ(CubePoint pointZ0, CubePoint pointZ1, float z) {
            if (!zInterpolationPossible(pointZ0, pointZ1))
                throw new IllegalArgumentException("To execute an Z-interpolation the y and z values of the two points need to be the same, the x points need to be different.");
            float output0 = checkForCircularOutput(pointZ0, pointZ1, maxCircValueOutput);
            float interpolatedOutput;
            if (Float.isNaN(maxCircValueInputZ)) {
                interpolatedOutput = interpolate(output0, pointZ1.output, pointZ0.z, pointZ1.z, z);
            } else {
                interpolatedOutput = circularInterpolate(output0, pointZ1.output, pointZ0.z, pointZ1.z, z, maxCircValueInputZ);
            }
            interpolatedOutput = checkForCircularValue(interpolatedOutput, maxCircValueOutput);
            return new CubePoint(pointZ0.x, pointZ0.y, z, interpolatedOutput);
        }
    }

    /**
     * Linear interpolation measured from position1: the result is value1 at position1 and value0
     * at position0, so values 2 and 4 at positions 10 and 20 give 3 at 15. Callers ensure the two
     * positions differ.
     */
    private static float interpolate(float value0, float value1, float position0, float position1, float newPosition) {
        return (float) (value1 + (double) ((newPosition - position1)/(position0- position1)) * (value0 - value1));
    }

    /**
     * When the positions are more than half a period apart and the new position lies beyond both,
     * one end is shifted by the period so the interval crosses the wrap: with period 360,
     * positions 350 and 10 and new position 355, position1 becomes 370 and the result is value1 +
     * 0.75 * (value0 - value1). A new position below both shifts position0 down instead; otherwise
     * plain linear interpolation is used.
     */
    private static float circularInterpolate(float value0, float value1, float position0, float position1, float newPosition, float maxCircValue) {
        if (Math.abs(position0 - position1) <= maxCircValue / 2F)
            return interpolate(value0, value1, position0, position1, newPosition);
        else if (newPosition > position0 && newPosition > position1)
            return interpolate(value0, value1, position0, position1 + maxCircValue, newPosition);
        else if (newPosition < position0 && newPosition < position1)
            return interpolate(value0, value1, position0 - maxCircValue, position1, newPosition);
        else
            return interpolate(value0, value1, position0, position1, newPosition);
    }

    /**
     * Compares boxed Floats with equals, so coordinates must match exactly, as they do for points
     * taken from the same grid.
     */
    private static boolean xInterpolationPossible(CubePoint pointX0, CubePoint pointX1) {
        return !pointX0.x.equals(pointX1.x) && pointX0.y.equals(pointX1.y) && pointX0.z.equals(pointX1.z);
    }

    private static boolean yInterpolationPossible(CubePoint pointY0, CubePoint pointY1) {
        return !pointY0.y.equals(pointY1.y) && pointY0.x.equals(pointY1.x) && pointY0.z.equals(pointY1.z);
    }

    private static boolean zInterpolationPossible(CubePoint pointZ0, CubePoint pointZ1) {
        return !pointZ0.z.equals(pointZ1.z) && pointZ0.x.equals(pointZ1.x) && pointZ0.y.equals(pointZ1.y);
    }

    // Wraps the value into [0, maxCircValue) when a circular maximum is configured.
    private static float checkForCircularValue(float inputValue, Float maxCircValue) {
        // With period 360, 370 has factor 1 and becomes 10, and -30 has factor -1 and becomes 330;
        // values already in range, or any value on a linear axis, pass through unchanged.
        if (Double.isNaN(maxCircValue) || (inputValue >= 0 && inputValue < maxCircValue))
            return inputValue;
        // A value equal to the period maps to zero, the start of the range.
        if (inputValue == maxCircValue)
            return 0F;
        int factor = (int) Math.floor(inputValue / maxCircValue);
        return inputValue - (maxCircValue * factor);
    }

    /**
     * Returns point0's output, moved by one period toward point1's output when the two differ by
     * at least half a period: with period 360, outputs 350 and 10 give -10, so a result midway
     * stays 0 while a quarter of the way from point0 gives -5, which checkForCircularValue turns
     * into 355.
     */
    private static float checkForCircularOutput(CubePoint point0, CubePoint point1, Float maxCircValue) {
        float output0;
        if (Float.isNaN(maxCircValue) || Math.abs(point1.output - point0.output) < maxCircValue / 2F)
            output0 = point0.output;
        else if (point0.output < point1.output)
            output0 = point0.output + maxCircValue;
        else
            output0 = point0.output - maxCircValue;
        return output0;
    }

    /**
     * Returns the converter from the table's unit to the series unit, or null for no conversion
     * when no table unit is configured, the units match, no registry is set, or the registry has
     * no such converter. The last two cases log a configuration error but do not stop the build.
     */
    private UnitConversion getUnitConversion(String configUnit, String unit) {
        if (configUnit == null || TextUtils.equals(configUnit, unit))
            return null;
        if (configUnitConversions == null) {
            log.error("Config.Error: Specify config units in parameters.xml when units in loop up tables are different from parameters");
            return null;
        }
        UnitConversion unitConvertor = configUnitConversions.getExistingUnitConverter(configUnit, unit);
        if (unitConvertor == null){
            log.error("Config.Error: No unit conversion found from " + configUnit + " to " + unit + " in " + configUnitConversions.getConfigFile());
            return null;
        }
        return unitConvertor;
    }
}

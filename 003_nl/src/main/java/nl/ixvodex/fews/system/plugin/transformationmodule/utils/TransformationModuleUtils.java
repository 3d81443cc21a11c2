/*
 * Static helpers shared by the transformation module: they build grid geometries and split run
 * periods, clamp or trim output arrays, remove trend deviations from an input series against a
 * model series, turn configuration strings and enum codes into statistics types and flag
 * indicators, and merge value flags and comments. Several helpers find Input and Output annotated
 * fields on a Function by reflection, using concurrent per-class caches of fields (superclass
 * fields included) and of choice-object methods. determineFunctionType reads those fields to pick
 * a FunctionType, and createTransformationRunner maps that type to a runner. The runTransformation
 * overloads inject data or Variables into the function's fields, choose the runner and hand it the
 * arrays. The interpolate family does table lookups on paired hs/qs arrays, linear or log-log,
 * with optional offsets.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.FunctionChoiceGroup;
import nl.ixvodex.fews.castor.OutputGeometryComplexType;
import nl.ixvodex.fews.castor.RangeConditionComplexType;
import nl.ixvodex.fews.castor.RangeDependentTransformationComplexType;
import nl.ixvodex.fews.castor.VariableDefinitionComplexType;
import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsReliabilityEnumStringType;
import nl.ixvodex.fews.castor.types.StatisticsSerialCountFlagsValidationRuleEnumStringType;
import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata.DefaultInputDataInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata.OutputDataInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.performanceindicators.ValuePairsStatisticsType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge.LookupTableOffset;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.TruncateGapAtStartOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialNativeFortranFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputTimeIndicator;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.TransformationPeriodCondition;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.BackwardCompatibilityTransformationRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.InterpolationSpatialNativeFortranRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.InterpolationSpatialTransformationRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.MultipleTimeTransformationRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.SingleTimeMultiValueTransformationRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.SingleTimeTransformationRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.TransformationRunner;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.libx.jep.CommandUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArraySegmentIterator;
import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TwoArgFloatMathFunctions;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesFillers;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.nfunk.jep.ParseException;

/**
 * Final class with a private constructor, so it is used only through its static methods; its only
 * shared state is the two reflection caches.
 */
public final class TransformationModuleUtils {

    private static final Logger log = LogManager.getLogger();

    /**
     * Placed between distinct comments when createOutputCommentsFromInput merges them, e.g. "a"
     * and "b" become "a, b".
     */
    private static  final String COMMENT_SEPARATOR = ", ";
    // value meaning that no minimum or maximum value is configured
    private static final float annotationDefaultValueFloat = -999.99f;
    /**
     * Caches the declared methods of each choice class so loadCastorChoiceObject does the
     * reflective lookup once per class; shared across threads, so the stored arrays must not be
     * modified.
     */
    private static final ConcurrentMap<Class<?>, Method[]> functionChoiceCache = new ConcurrentHashMap<Class<?>, Method[]>();
    /**
     * Caches, per Function class, the fields of the class and all its superclasses as built by
     * getAllFields; callers get the cached array itself, so they must not write into it.
     */
    private static final ConcurrentMap<Class<?>, Field[]> declaredFieldCache = new ConcurrentHashMap<Class<?>, Field[]>();

    /**
     * Not meant to be instantiated.
     */
    private TransformationModuleUtils() {
    }

    /**
     * Builds a WGS 1984 regular grid from the configured bounds and cell sizes; the grid is
     * anchored at the top-left corner (xmin, ymax) and extends right and down.
     */
    public static Geometry createOutputGeometry(OutputGeometryComplexType outputGeometry) {

        // All six values are configuration strings; Double.parseDouble throws
        // NumberFormatException on bad text and NullPointerException on null, and neither is
        // caught here.
        double xmin = Double.parseDouble(outputGeometry.getXMin());
        double ymin = Double.parseDouble(outputGeometry.getYMin());
        double xmax = Double.parseDouble(outputGeometry.getXMax());
        double ymax = Double.parseDouble(outputGeometry.getYMax());
        double xCellSize = Double.parseDouble(outputGeometry.getXCellSize());
        double yCellSize = Double.parseDouble(outputGeometry.getYCellSize());

        // Calculate cols and rows
        int columnCount = (int) ((xmax - xmin) / xCellSize) + 1;
        // Each count truncates the quotient and adds one, so both extremes become cell positions:
        // xmin 0, xmax 10, cell 2 gives 10/2+1 = 6 columns, while xmax 9 gives (int)4.5+1 = 5. A
        // zero cell size yields an infinite quotient that the int cast clamps, so sizes must be
        // positive.
        int rowCount = (int) ((ymax - ymin) / yCellSize) + 1;

        // The anchor point uses ymax, not ymin, because rows are counted downward from the top
        // edge; z is fixed at 0.
        GeoPoint leftTopCoordinates = GeoDatum.WGS_1984.createXYZ(xmin,ymax,0);

        // geometry coordinates are defined relative to the centre of the cell
        // here there seem to be defined relative to the upper left

        return RegularGridGeometry.create(GeoDatum.WGS_1984,leftTopCoordinates,
                xCellSize, yCellSize, rowCount, columnCount);
    }

    /**
     * Creates output period on basis of splitTimes
     *
     * @param outputPeriodStartTime
     * @param outputPeriodEndTime
     * @param splitTimes
     * @return
     */
    public static Period[] createPeriods(long outputPeriodStartTime, long outputPeriodEndTime, long[] splitTimes) {
        ArrayList<Period> periods = new ArrayList<Period>();
        long periodStartTime = outputPeriodStartTime;
        // Walks the split times in the given order and closes the current period one millisecond
        // before each accepted split. Example: start 0, end 100, splits {0, 40, 70, 150}: 0 equals
        // the start and is skipped, 40 gives [0,39], 70 gives [40,69], 150 lies past the end and
        // is skipped, and the tail adds [70,100].
        for (long splitPeriodStartTime : splitTimes) {
            // A split is accepted only if it lies strictly after the current start and not after
            // the end; this drops duplicates and out-of-range times, and because earlier splits
            // move the start forward, the input is expected sorted ascending, since a smaller time
            // that follows a larger one is ignored.
            if (splitPeriodStartTime != periodStartTime && splitPeriodStartTime >= periodStartTime && splitPeriodStartTime <= outputPeriodEndTime) {
                periods.add(new Period(periodStartTime, splitPeriodStartTime - 1));
                periodStartTime = splitPeriodStartTime;
            }
        }
        // The remainder from the last accepted split to the end is always added, so an empty split
        // array gives one period covering the whole range.
        periods.add(Period.create(periodStartTime, outputPeriodEndTime));

        return periods.toArray(new Period[periods.size()]);
    }

    /**
     * Like createPeriods, but each period starts on a valid time of outputTimeStep and ends on the
     * step before the split, so pieces hold whole output steps. Example with an hourly step, range
     * 00:30 to 05:00 and split 03:00: the first period is [01:00, 02:00] and the tail is [03:00,
     * 05:00].
     */
    public static Period[] createTimeStepAlignedPeriods(long outputPeriodStartTime, long outputPeriodEndTime, long[] splitTimes,
                                                        TimeStep outputTimeStep) {
        Arguments.require.notNull(outputTimeStep);
        ArrayList<Period> periods = new ArrayList<Period>();
        long periodStartTime = outputPeriodStartTime;
        for (long splitPeriodStartTime : splitTimes) {
            if (splitPeriodStartTime != periodStartTime && splitPeriodStartTime >= periodStartTime && splitPeriodStartTime <= outputPeriodEndTime) {
                // previousTime of the split is the last output time of the current piece, so the
                // split time itself belongs to the next piece.
                long periodEndTime = outputTimeStep.previousTime(splitPeriodStartTime);
                // An unaligned start moves forward to the next valid step so the period never
                // begins between steps.
                long startTime = (outputTimeStep.isValidTime(periodStartTime)) ? periodStartTime : outputTimeStep.nextTime(periodStartTime);
                // Pieces too short to hold two distinct aligned times are not added, and then the
                // current start is not moved, so the skipped span is merged into the next piece.
                if (startTime < periodEndTime) {
                    periods.add(new Period(startTime, periodEndTime));
                    periodStartTime = splitPeriodStartTime;
                }
            }
        }
        // The tail gets the same start alignment; it is dropped when the aligned start is not
        // before the end, so the result can be empty.
        long startTime = (outputTimeStep.isValidTime(periodStartTime)) ? periodStartTime : outputTimeStep.nextTime(periodStartTime);
        if (startTime < outputPeriodEndTime) {
            periods.add(new Period(startTime, outputPeriodEndTime));
        }

        return periods.toArray(new Period[periods.size()]);
    }

    /**
     * Indexes the configured variable definitions by id for lookup by name; the map keeps
     * configuration order only in so far as each id is unique.
     */
    public static Map<String, VariableDefinitionComplexType> getVariableDefinitionsMap(VariableDefinitionComplexType[] variableDefinitions) throws Exception {
        Map<String, VariableDefinitionComplexType> variableDefinitionsMap = new HashMap<String, VariableDefinitionComplexType>();
        for (VariableDefinitionComplexType variableDefinition : variableDefinitions) {
            String variableId = variableDefinition.getVariableId();
            // put returns the earlier entry for a repeated id, which turns a duplicate into a
            // configuration error naming that id instead of silently replacing the first
            // definition.
            if (variableDefinitionsMap.put(variableId, variableDefinition) != null)
                throw ConfigFile.NONE.error("multiple variables defined with id '%s' in configuration.", variableId);
        }
        return variableDefinitionsMap;
    }

    /**
     * Does the truncation of the output only if there is one output time series. After the truncation
     * the filtered timeseries might be empty and also there might be part of the input which is missing
     * and has a completed flag (as this is missing at not default value, but should definitely be truncated).
     *
     * @param function
     * @param outputArrays
     */
    public static void truncateGapAtStartOutputFunction(Function function, TimeSeriesArray[] outputArrays, TimeSeriesArray[] inputArrays) {
        if (outputArrays.length != 1) { // if more than we don't know which location should be truncated
            return;
        }
        if (!(function instanceof TruncateGapAtStartOutputFunction)) {
            return;
        }
        // Long.MIN_VALUE is the sentinel for "no new start time determined", in which case the
        // output is left alone.
        long newStartTime = ((TruncateGapAtStartOutputFunction) function).getNewStartTime();
        if (newStartTime == Long.MIN_VALUE) {
            return;
        }
        // The last output index strictly before the new start; -1 means nothing lies before it and
        // so nothing needs trimming.
        int removeIndex = outputArrays[0].lastIndexBeforeTime(newStartTime);
        if (removeIndex == -1) {
            return;
        }
        // Trimming happens only if every input value up to that output time is missing and carries
        // a completed flag, so real data in the leading gap blocks the truncation.
        if (!isCompletedMissing(inputArrays, outputArrays[0].getTime(removeIndex))) {
            return;
        }
        int arrayCount = outputArrays.length;
        // outputArrays holds exactly one array at this point, so this loop runs once; subArray
        // replaces the array in the caller's array slot rather than changing it in place.
        for (int i = 0; i < arrayCount; ++i) {
            TimeSeriesArray outputArray = outputArrays[i];
            // An output that already starts at the new start time keeps its instance.
            if (outputArray.getStartTime() != newStartTime) {
                outputArrays[i] = outputArray.subArray(new Period(newStartTime, outputArray.getEndTime()));
            }
        }
    }

    /**
     * Returns true only if, for every input, all values strictly before endTime are missing and
     * have a completed flag. An input with no value before endTime returns false at once; an empty
     * inputs array returns true.
     */
    private static boolean isCompletedMissing(TimeSeriesArray[] inputArrays, long endTime) {
        for (TimeSeriesArray inputArray : inputArrays) {
            int endIndex = inputArray.lastIndexBeforeTime(endTime);
            if (endIndex == -1) {
                return false;
            }
            for (int i = 0; i <= endIndex; ++i) {
                byte flag = inputArray.getFlag(i);
                if (!inputArray.isMissingValue(i) || !TimeSeriesArray.isCompleted(flag)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Truncates output resulting from the transformation to the maximum or minimum defined in the configuration file.
     * A TimeSeriesArray can contain scalars, coverages or scalar maps; for coverages and scalar maps every value is truncated.
     * If neither a max nor a min value is given nothing will happen.
     * The flag of the truncated value will be left as it is and will not be overruled.
     *
     * @param function
     * @param outputArrays
     */
    public static void truncateOutputWithMaxMinValue(Function function, TimeSeriesArray[] outputArrays) throws Exception {
        // Only functions implementing TruncateOutputFunction carry min and max bounds; all others
        // are a no-op.
        if (!(function instanceof TruncateOutputFunction)) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("Output will be truncated");
        }

        // Each bound equal to annotationDefaultValueFloat means that bound is not configured, so
        // either bound can be applied alone.
        float minValue = ((TruncateOutputFunction) function).getMinValue();
        if (log.isDebugEnabled()) {
            log.debug("Minimum value is " + minValue);
        }
        float maxValue = ((TruncateOutputFunction) function).getMaxValue();
        if (log.isDebugEnabled()) {
            log.debug("Maximum value is " + maxValue);
        }
        // With both bounds unset there is nothing to clamp, so the arrays are not touched or
        // flushed.
        if (Float.compare(minValue, annotationDefaultValueFloat) == 0 && Float.compare(maxValue, annotationDefaultValueFloat) == 0) {
            return;
        }

        for (TimeSeriesArray outputArray : outputArrays) {
            if (outputArray.isScalar()) {
                for (int i = 0; i < outputArray.size(); i++) {
                    float value = outputArray.getValue(i);
                    byte flag = outputArray.getFlag(i);
                    // Clamps one scalar; with min 0 and max 10 a value -3 becomes 0 and 12 becomes
                    // 10. A missing value (NaN) fails both comparisons and stays missing.
                    if (value < minValue && minValue != annotationDefaultValueFloat) {
                        outputArray.setValue(i, minValue);
                        // Writing back the flag read before setValue keeps the value's original
                        // flag, as the method promises, whatever setValue does to it.
                        outputArray.setFlag(i, flag);
                    }
                    if (value > maxValue && maxValue != annotationDefaultValueFloat) {
                        outputArray.setValue(i, maxValue);
                        outputArray.setFlag(i, flag);
                    }
                }
            } else if (outputArray.isCoverage()) {
                for (int i = 0; i < outputArray.size(); i++) {
                    Coverage coverage = outputArray.getCoverage(i);
                    if (coverage != null) {
                        // The buffer is sized from the coverage's own geometry so read fills it
                        // with every cell; null coverages at a time step are skipped.
                        float[] buffer = new float[coverage.getGeometry().size()];
                        try {
                            coverage.read(buffer);
                        } catch (IOException e) {
                            throw new Exception("Error while trying to read buffer, in function truncateOutput");
                        }
                        // Clamps every cell with the same min/max rules as the scalar branch.
                        truncateValues(buffer, minValue, maxValue);
                        byte flag = outputArray.getFlag(i);
                        // The clamped buffer is written back with the unchanged geometry, then the
                        // saved flag is restored and the array flushed so the new cell values are
                        // persisted.
                        outputArray.setValue(i, buffer, coverage.getGeometry());
                        outputArray.setFlag(i, flag);
                        // Flush is called after each changed time step, not once per array.
                        outputArray.flush();
                    }
                }
            } else {
                // Anything neither scalar nor coverage is expected to be a scalar map; with
                // assertions off other types would reach getScalarMap.
                assert outputArray.isScalarMap();
                for (int i = 0; i < outputArray.size(); i++) {
                    ScalarMap scalarMap = outputArray.getScalarMap(i);
                    if (scalarMap != null) {
                        // The map's values are read into a buffer, clamped and put back into the
                        // same Floats object before the map is set again on the array.
                        Floats values = scalarMap.getValues();
                        float[] buffer = new float[values.size()];
                        try {
                            values.read(buffer);
                        } catch (IOException e) {
                            throw new Exception("Error while trying to read buffer, in function truncateOutput");
                        }
                        truncateValues(buffer, minValue, maxValue);
                        values.putValues(buffer);
                        byte flag = outputArray.getFlag(i);
                        outputArray.setValue(i, scalarMap);
                        outputArray.setFlag(i, flag);
                        outputArray.flush();
                    }
                }
            }
        }

    }

    /**
     * Applies the configured bounds to each element in place; the max check runs after the min
     * check, so if min exceeds max a low value ends at max.
     */
    private static void truncateValues(float[] buffer, float minValue, float maxValue) {
        for (int j = 0; j < buffer.length; ++j) {
            if (buffer[j] < minValue && minValue != annotationDefaultValueFloat) {
                buffer[j] = minValue;
            }
            if (buffer[j] > maxValue && maxValue != annotationDefaultValueFloat) {
                buffer[j] = maxValue;

            }
        }
    }

    /**
     * Values of inputTimeSeriesArray given within the period are changed. Missing values are not changed.
     *
     * @param inputTimeSeriesArray
     * @param modelTimeSeriesArray
     * @param period
     * @return true when changes applied on inputTimeSeriesArray
     */
    public static boolean undoTrendDeviance(TimeSeriesArray inputTimeSeriesArray, TimeSeriesArray modelTimeSeriesArray, Period period) {
        // Each precondition fails fast with IllegalArgumentException before any array is changed.
        if (inputTimeSeriesArray == null) {
            throw new IllegalArgumentException("array == null");
        }
        if (modelTimeSeriesArray == null) {
            throw new IllegalArgumentException("calibrationArray == null");
        }
        if (period == null) {
            throw new IllegalArgumentException("period == null");
        }
        // The deviance arithmetic works on single floats per time, so coverages and scalar maps
        // are rejected.
        if (!inputTimeSeriesArray.isScalar() || !modelTimeSeriesArray.isScalar()) {
            throw new IllegalArgumentException("Both arrays should be scalar");
        }
        // An equidistant input step is needed because the model is mapped onto that step and the
        // weights assume evenly spaced indices.
        if (inputTimeSeriesArray.getTimeStep() == IrregularTimeStep.INSTANCE){
            throw new IllegalArgumentException("array to calibrate should have equidistant timestep");
        }
        // The cast below uses FewsTimeSeriesHeader.createCopyNewTimeStep to give the mapped model
        // a header with the input's step.
        if (!(modelTimeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader)){
            throw new IllegalArgumentException("calibrationArray should have FewsTimeSeriesHeader");
        }
        // With no usable model values there is nothing to correct toward, so false is returned and
        // the input stays as it is.
        if (modelTimeSeriesArray.isEmpty() || !modelTimeSeriesArray.containsNonMissingValue()) {
            return false;
        }

        // Moves every model value to the nearest time on the input's step so model and input share
        // time indices for the subtraction and the weight lookup.
        TimeSeriesArray copyModel = TimeSeriesUtils.mapToNearestTime(modelTimeSeriesArray,
                ((FewsTimeSeriesHeader) modelTimeSeriesArray.getHeader()).createCopyNewTimeStep(inputTimeSeriesArray.getTimeStep()),
                inputTimeSeriesArray.getTimeStep(), true);

        // Weights are built from the mapped model before the deviances are filled, so they reflect
        // where the model really has values.
        TimeSeriesArray copyModelWeights = createWeightArray(copyModel);
        // Gives the deviance of model from input at each shared time; times where either side is
        // missing become gaps to be filled next.
        TimeSeriesArray deviancesFromInput = substract(copyModel, inputTimeSeriesArray);

        // Interpolate and extend in future and past using last deviance values
        TimeSeriesArrayFiller futureExtendFiller = TimeSeriesFillers.createFirstNonGapValueBlockFiller(Integer.MAX_VALUE);
        // The iterator combines time segments with missing segments so the filler sees each gap,
        // including those at the two ends of the array.
        ArraySegmentIterator futureExtendIterator = createIterator(true, deviancesFromInput, deviancesFromInput.toTimesArray());
        // Fills gaps in the deviance array in place by blocks; Integer.MAX_VALUE lets a gap of any
        // length be filled.
        boolean isFilled = TimeSeriesUtils.fill(deviancesFromInput, futureExtendIterator, futureExtendFiller);

        if (!isFilled) {
            return false;
        }

        // Adds weighted deviances to the input inside the requested period only; the result tells
        // the caller whether any value moved.
        boolean changed = undoTrend(inputTimeSeriesArray, deviancesFromInput, copyModelWeights, period);
        return changed;
    }

    /**
     * With extendBoundaries the times iterator is intersected with the missing-value iterator so
     * only missing stretches are handed to a filler; without it every time segment is returned.
     */
    private static ArraySegmentIterator createIterator(boolean extendBoundaries, TimeSeriesArray array, long[] sortedValidTimes) {
        ArraySegmentIterator arraySegmentIterator;
        if (extendBoundaries) {
            ArraySegmentIterator timesIterator = TimeSeriesUtils.createTimesIterator(array, sortedValidTimes);
            ArraySegmentIterator missingIterator = TimeSeriesUtils.createMissingIterator(array);
            arraySegmentIterator = ArraySegmentIteratorUtils.createSharedSegmentIterator(timesIterator, missingIterator);
        } else {
            arraySegmentIterator = TimeSeriesUtils.createTimesIterator(array, sortedValidTimes);
        }
        return arraySegmentIterator;
    }


    /**
     * Computes the element-wise difference model minus input through the Jep command helper,
     * giving a new array.
     */
    private static TimeSeriesArray substract(TimeSeriesArray modelTimeSeriesArray, TimeSeriesArray inputTimeSeriesArray) {
        TimeSeriesArray result;
        try {
            // ParseException is the only failure handled; the error is logged and the caller
            // continues with the mapped model array as its deviance array.
            result = (TimeSeriesArray) CommandUtils.run(TwoArgFloatMathFunctions.SUBTRACT, modelTimeSeriesArray, inputTimeSeriesArray, null);
            return result;
        } catch (ParseException e) {
            log.error(e);
            // return the model array if an exception occurs
            return modelTimeSeriesArray;
        }
    }

    /**
     * Undo trend for the array for the period
     *
     * @param inputTimeSeriesArray
     * @param extrapolatedModelInputDeviances
     * @param modelWeights
     * @param period
     * @return <code>true</code> when changes applied on the inputArray
     */
    private static boolean undoTrend(TimeSeriesArray inputTimeSeriesArray, TimeSeriesArray extrapolatedModelInputDeviances,
                                     TimeSeriesArray modelWeights, Period period) {
        // Set once any value is changed; stays false if every time is skipped or every change is
        // within resolution.
        boolean changes = false;
        // Only the input's own times inside the period are visited, so timeIndex below is always
        // found.
        for (long time : inputTimeSeriesArray.toTimesArray(period)) {
            // Deviance and weight arrays are looked up by time, as they may not share the input's
            // index range.
            int timeIndex = inputTimeSeriesArray.indexOfTime(time);
            int deviationIndex = extrapolatedModelInputDeviances.indexOfTime(time);
            int weightIndex = modelWeights.indexOfTime(time);
            // no operation when no value available
            if (deviationIndex == -1 || weightIndex == -1) {
                continue;
            }

            // no operation when no deviation or weight available
            if (Float.isNaN(extrapolatedModelInputDeviances.getValue(deviationIndex))
                    || Float.isNaN(modelWeights.getValue(weightIndex))) {
                continue;
            }

            // no operation when missing value
            float inputValue = inputTimeSeriesArray.getValue(timeIndex);
            if (Float.isNaN(inputValue)) {
                continue;
            }

            // change value if deviance > resolution
            float changeValue = extrapolatedModelInputDeviances.getValue(deviationIndex) * modelWeights.getValue(weightIndex);
            // Changes smaller than the input's default value resolution are ignored to avoid
            // rewriting values with noise. Example: deviance 0.5 and weight 0.5 add 0.25 to the
            // input value.
            if (!MathUtils.almostEquals(Math.abs(changeValue), 0f, inputTimeSeriesArray.getDefaultValueResolution())) {
                inputTimeSeriesArray.setValue(timeIndex, inputValue + changeValue);
                changes = true;
            }
        }
        return changes;
    }

    /**
     * Creates an array of weights that increase linearly within every gap, reaching 1 at the next non-missing value.
     *
     * @param modelArray calibrating array
     * @return weight array
     */
    private static TimeSeriesArray createWeightArray(TimeSeriesArray modelArray) {
        // Accepts only non-null, equidistant arrays because weights are assigned by index, not by
        // elapsed time.
        if (modelArray == null) {
            throw new IllegalArgumentException("array == null");
        }
        if (!modelArray.getTimeStep().isEquidistantMillis()) {
            throw new IllegalStateException("TimeSeriesArray must be equidistant");
        }
        // The weight array is a separate scalar array with no header and the same step as the
        // model, so times line up index for index.
        TimeSeriesArray weightArray = new TimeSeriesArray(TimeSeriesArray.Type.SCALAR, TimeSeriesHeader.NONE, modelArray.getTimeStep());
        if (modelArray.isEmpty()) {
            return weightArray;
        }
        // Sizes the weight array to the model's period before values are set by index.
        weightArray.ensurePeriod(modelArray.getPeriod());
        int regionSize = 0;
        // The index of the next model value that is not missing bounds the current region, and
        // weights climb toward 1 at that index.
        int firstIndexAfterGap = modelArray.indexOfNonMissing(0);
        // For the first region the denominator counts all indices from 0 to the first non-missing
        // value inclusive.
        float denominator = firstIndexAfterGap + 1;
        int arraySize = modelArray.size();
        for (int i = 0; i < arraySize; ++i) {
            ++regionSize;
            // Example with model [NaN, NaN, 5, NaN, 7, 8]: the first region has denominator 3,
            // giving 1/3, 2/3, 1; the next has denominator 2, giving 1/2, 1; the last gives 1.
            weightArray.setValue(i, regionSize / denominator);
            // On reaching the non-missing index the region restarts after it; the bound check
            // stops a search past the last index.
            if (i == firstIndexAfterGap && i < arraySize - 1) {
                regionSize = 0;
                firstIndexAfterGap = modelArray.indexOfNonMissing(i + 1);
                // The new denominator is the distance from the current index to the next
                // non-missing one, so the weight there is exactly 1.
                denominator = firstIndexAfterGap - i;
            }
        }
        return weightArray;
    }

    /**
     * Returns the extension of the relative view period of the input in milliseconds: the constant length, or the
     * configured number of time steps times the largest regular input time step
     * @param function the function object of which the annotated fields will be determined
     * @param timeSeriesHeaders the headers of the input time series
     * @return the extension in milliseconds
     */
    public static long determineExtensionRelativeViewPeriodInput(Function function,  TimeSeriesHeader[] timeSeriesHeaders) throws Exception {
        // Constant-length functions compute the extension themselves from the headers.
        if (function instanceof ExtendViewPeriodWithConstantLengthFunction) {
            ExtendViewPeriodWithConstantLengthFunction explanation = (ExtendViewPeriodWithConstantLengthFunction) function;
            return explanation.getAbsoluteExtensionViewPeriod(timeSeriesHeaders);
        }

        // Step-based extension multiplies the configured step count by the largest regular input
        // step; the headers must be FewsTimeSeriesHeader instances, or the cast fails.
        if (function instanceof ExtendViewPeriodWithTimeStepFunction) {
            long maxTimeStep = 0;
            for (TimeSeriesHeader timeSeriesHeader : timeSeriesHeaders) {
                FewsTimeSeriesHeader seriesHeader = (FewsTimeSeriesHeader)timeSeriesHeader;
                // Irregular steps are skipped, and Long.MAX_VALUE is excluded as a maximum step
                // length, so they add nothing.
                if (seriesHeader.getTimeStep().isRegular()) {
                    long timeStepMillis = seriesHeader.getTimeStep().getMaximumStepMillis();
                    if (timeStepMillis != Long.MAX_VALUE && timeStepMillis > maxTimeStep) {
                        maxTimeStep = timeStepMillis;
                    }
                }
            }
            // Example: 3 time steps with hourly and 15-minute inputs gives 3 × 3,600,000 =
            // 10,800,000 ms. If no input has a regular step the product is 0.
            return ((ExtendViewPeriodWithTimeStepFunction) function).getNumberOfTimeSteps() * maxTimeStep;
        }
        // Functions of neither kind do not extend the view period.
        return 0;
    }

    /**
     * Case-insensitive mapping of the configured name to a value-pair statistic; any other name,
     * including an empty string, throws IllegalArgumentException.
     */
    public static ValuePairsStatisticsType determineValuePairsStatisticsType(String valuePairsStatisticsTypeString) {
        ValuePairsStatisticsType valuePairsStatisticsType;
        if (valuePairsStatisticsTypeString.equalsIgnoreCase("bias")) {
            valuePairsStatisticsType = ValuePairsStatisticsType.BIAS;
        } else if (valuePairsStatisticsTypeString.equalsIgnoreCase("rootMeanSquareError")) {
            valuePairsStatisticsType = ValuePairsStatisticsType.ROOT_MEAN_SQUARE_ERROR;
        } else {
            throw new IllegalArgumentException("Unknown ValuePairsStatisticsType " + valuePairsStatisticsTypeString);
        }
        return valuePairsStatisticsType;
    }

    // todo make enum out of this for the function list
    public static StatisticsType determineStatisticsType(String statisticsType) throws Exception {
        // Case-insensitive mapping from configuration names; each name maps to one StatisticsType
        // and an unknown name throws.
        StatisticsType type;
        if (statisticsType.equalsIgnoreCase("Sum")) {
            type = StatisticsType.SUM;
        } else if (statisticsType.equalsIgnoreCase("Max")) {
            type = StatisticsType.MAX;
        } else if (statisticsType.equalsIgnoreCase("Count")) {
            type = StatisticsType.COUNT;
        } else if (statisticsType.equalsIgnoreCase("countFlags")) {
            type = StatisticsType.COUNT_FLAGS;
        } else if (statisticsType.equalsIgnoreCase("kurtosis")) {
            type = StatisticsType.KURTOSIS;
        } else if (statisticsType.equalsIgnoreCase("mean")) {
            type = StatisticsType.MEAN;
        } else if (statisticsType.equalsIgnoreCase("median")) {
            type = StatisticsType.MEDIAN;
        } else if (statisticsType.equalsIgnoreCase("min")) {
            type = StatisticsType.MIN;
        } else if (statisticsType.equalsIgnoreCase("skewness")) {
            type = StatisticsType.SKEWNESS;
        } else if (statisticsType.equalsIgnoreCase("standardDeviation")) {
            type = StatisticsType.STANDARD_DEVIATION;
        } else if (statisticsType.equalsIgnoreCase("percentileExceedence")) {
            type = StatisticsType.PERCENTILE_EXCEEDENCE;
        }  else if (statisticsType.equalsIgnoreCase("percentileNonExceedence")) {
            type = StatisticsType.PERCENTILE_NON_EXCEEDENCE;
        } else if (statisticsType.equalsIgnoreCase("quartile")) {
            type = StatisticsType.QUARTILE;
        } else if (statisticsType.equalsIgnoreCase("rootMeanSquareError")) {
            // The configuration name rootMeanSquareError maps to RMSQ here, while
            // determineValuePairsStatisticsType maps the same name to ROOT_MEAN_SQUARE_ERROR.
            type = StatisticsType.RMSQ;
        } else if (statisticsType.equalsIgnoreCase("rsquared")) {
            type = StatisticsType.RSQUARED;
        } else if (statisticsType.equalsIgnoreCase("variance")) {
            type = StatisticsType.VARIANCE;
        } else if (statisticsType.equalsIgnoreCase("geometricMean")) {
            type = StatisticsType.GEOMETRICMEAN;
        } else {
            throw new Exception("Unknown statistics type: " + statisticsType);
        }
        return type;
    }

    /**
     * Shifts the Castor type code down by one: 0 gives -1, 1 gives 0, up to 4 giving 3; any other
     * code throws IllegalArgumentException.
     */
    public static int convertFromCastorReliability(StatisticsSerialCountFlagsReliabilityEnumStringType valueReliabilityType){
        switch (valueReliabilityType.getType()) {
            case 0:
                return -1;
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                throw new IllegalArgumentException("Unknown reliability " + valueReliabilityType);
        }
    }

    /**
     * It is assumed that that value for StatisticsSerialCountFlagsValidationRuleEnumString have the same order as Flag,
     * as we can't use the index of Flag directly as one of the types is -1 (In Flag this does not exist)
     * @param validationRule the value to convert
     * @return converted value
     */
    public static int convertFromCastorValidationRule(StatisticsSerialCountFlagsValidationRuleEnumStringType validationRule){
        // Codes 1–2 and 4–12 map to the code minus one, 14–17 to the code minus two, 13 to 19, and
        // 0 to -1; code 3 and any other value fall to the default and throw.
        switch (validationRule.getType()) {
            case 0:
                return -1;
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 6;
            case 8:
                return 7;
            case 9:
                return 8;
            case 10:
                return 9;
            case 11:
                return 10;
            case 12:
                return 11;
            case 13:
                return 19;
            case 14:
                return 12;
            case 15:
                return 13;
            case 16:
                return 14;
            case 17:
                return 15;
            default:
                throw new IllegalArgumentException("Unknown validation rule " + validationRule);
        }
    }

    /**
     * Returns the index unchanged when it lies within [0, maxIndex]; the condition string is
     * consulted only otherwise. A NaN index fails both comparisons and is treated as out of range.
     */
    public static float adjustIndexForOutOfRangeCondition(float index, int maxIndex, String outOfRangeCondition) throws Exception {
        // Comparisons are inclusive, so an index exactly equal to 0 or maxIndex counts as in
        // range.
        if (!(index <= maxIndex && index >= 0)) {
            if (log.isDebugEnabled()) {
                log.debug("index is out of range");
            }
            if (outOfRangeCondition.equals("notAllowed")) {
                if (log.isDebugEnabled()) {
                    log.debug("Extrapolation is not allowed, output will be set to a missing value");
                }
                return Float.NaN;
            } else if (outOfRangeCondition.equals("maxmin")) {
                if (index < 0) {
                    if (log.isDebugEnabled()) {
                        log.debug("index is out of range setting the index to the min index");
                    }
                    return 0f;
                }
                if (log.isDebugEnabled()) {
                    log.debug("index is out of range setting the index to the max index");
                }
                return (float) maxIndex;
            } else if (outOfRangeCondition.equals("extrapolate")) {
                if (log.isDebugEnabled()) {
                    log.debug("Extrapolation is needed to get the output-value");
                }
            } else {
                // The condition names are compared case-sensitively, so any other spelling throws.
                throw new Exception("Unkown extrapolation option " + outOfRangeCondition + " detected");
            }
        }
        return index;
    }

    /**
     * Returns the indices 0 to length-1 as floats, e.g. length 3 gives {0, 1, 2}, for use as
     * positions in index-based interpolation.
     */
    public static float[] createIndexArray(int length) {
        float[] indices = new float[length];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = (float) i;
        }
        return indices;
    }

    /**
     * Copies values and flags from source onto target; target times with no exact match in source
     * are left untouched.
     */
    public static void overwriteValuesInTargetWithValuesFromSource(TimeSeriesArray source, TimeSeriesArray target) {
        // Copying an array onto itself is a no-op.
        if (target == source) {
            return;
        }
        // With equal steps one bulk put covers the whole target period.
        if (source.getTimeStep().equals(target.getTimeStep())){
            target.put(source, target.getPeriod());
        } else {
            // With different steps each target time is looked up exactly in source; flags are
            // copied along with the values.
            for (int i = 0; i < target.size(); i++) {
                int index = source.indexOfTime(target.getTime(i));
                if (index != -1) {
                    target.copyFrom(source, index, i);
                    target.setFlag(i, source.getFlag(index));
                }
            }
        }
    }

    /**
     * Aggregation requires the output step to be at least as long as the input step; irregular
     * input steps are not checked.
     */
    public static void validateAggregationTimeSteps(TimeStep inputTimeStep, TimeStep outputTimeStep, long firstInputTime) throws Exception {
        if (!inputTimeStep.isRegular()){
            return;
        }// check if transformation can be started, only for regular timesteps
        // The comparison is made at the first input time, which matters for steps of varying
        // length such as months.
        boolean isAggregationTransformation = TransformationModuleUtils.isTimeStepALargeThanTimeStepB(outputTimeStep, inputTimeStep, firstInputTime);
        if (!isAggregationTransformation) {
            throw new Exception("The time step of the output should be larger than the time step of the input, transformation will not start");
        }
    }

    /**
     * Aligns time to each step, then compares the length of the next step of each. Example at
     * 00:30 with A daily and B hourly: A spans 24 h from the next midnight, B spans 1 h from
     * 01:00, so true. Equal lengths also return true.
     */
    public static boolean isTimeStepALargeThanTimeStepB(TimeStep inputTimeStepA, TimeStep inputTimeStepB, long time) {
        long nextTimeA = inputTimeStepA.isValidTime(time) ? time : inputTimeStepA.nextTime(time);
        long nextTimeB = inputTimeStepB.isValidTime(time) ? time : inputTimeStepB.nextTime(time);
        return inputTimeStepA.nextTime(nextTimeA) - nextTimeA >= inputTimeStepB.nextTime(nextTimeB) - nextTimeB;
    }


    /**
     * Fills derivationValues with first differences, derivationValues[i] = value[i+1] - value[i];
     * values 1, 3, 2 give 2, -1. The caller's array must hold at least size-1 entries.
     */
    public static void calculateDerivative(TimeSeriesArray inputArray, float[] derivationValues) {
        long endTime = inputArray.getEndTime();
        // The index of the end time is the last index of the array, so differences are computed
        // for every adjacent pair.
        int index = inputArray.indexOfTime(endTime);

        // Missing values make the corresponding differences NaN, which then fail every comparison
        // in isTidalLow and isTidalHigh.
        for (int i = 0; i < index; i++) {
            derivationValues[i] = inputArray.getValue(i + 1) - inputArray.getValue(i);
        }
    }

    /**
     * Expects the four differences around a time as built by createDerivativeArray: falling into
     * the time (elements 0 and 1 not positive, 1 strictly negative) and rising out of it (2 and 3
     * not negative) marks a local minimum. Example {-1, -2, 1, 0.5} is true.
     */
    public static boolean isTidalLow(float[] derivativeValues) {
        assert derivativeValues.length == 4;
        // The strict test on element 1 requires a real drop into the time, so a flat stretch is
        // not reported as a low.
        return derivativeValues[3] >= 0 && derivativeValues[2] >= 0
                && derivativeValues[1] < 0 && derivativeValues[0] <= 0;
    }

    /**
     * Mirror image of isTidalLow: rising into the time and falling out of it marks a local
     * maximum, e.g. {1, 2, -1, -0.5} is true.
     */
    public static boolean isTidalHigh(float[] derivativeValues) {
        assert derivativeValues.length == 4;
        return derivativeValues[3] <= 0 && derivativeValues[2] <= 0
                && derivativeValues[1] > 0 && derivativeValues[0] >= 0;
    }

    /**
     * Returns the four differences around currentTime, two before and two after, or null when the
     * time is too close to either end of the arrays.
     */
    public static float[] createDerivativeArray(long currentTime, long[] times, float[] derivation, int startIndex) {
        // Searches times from startIndex onward, so callers can resume from an earlier position in
        // a sorted times array.
        int index = LongArrayUtils.binarySearch(times, startIndex, times.length, currentTime);
        // Index 2 is the first position with two differences before it; above derivation.length -
        // 2 there would not be two after it.
        if (index < 2 || index > derivation.length - 2) {
            return null;
        }

        float[] derivativeArray = new float[4];
        // Copies derivation[index-2] to derivation[index+1]; elements 1 and 2 are the differences
        // value[index]-value[index-1] and value[index+1]-value[index] on either side of the time.
        System.arraycopy(derivation, index - 2, derivativeArray, 0, 4);

        return derivativeArray;
    }

    
    /**
     Make sure the period is compatible with the timestep. Adjust the period in such a way that it fits
     with the time step. First change the start time to a valid time, adjust the end time accordingly.
     After changing the start time, if the end time is bigger than the start time, the end time is set to match or should be previous.
     \**************************************************************************************************************/
    public static Period createValidPeriod(TimeStep step, Period period, boolean isTimeStepIncludedInFunction) {
        // With the step included in the function the end is moved back one millisecond, so a step
        // time equal to the end is excluded.
        long endTime = period.getEndTime();
        if (isTimeStepIncludedInFunction) {
            --endTime;
        }
        // Only regular steps are corrected; for irregular steps the period passes through
        // unchanged.
        long correctedStartTime = !step.isValidTime(period.getStartTime()) && step.isRegular()
                ? step.nextTime(period.getStartTime())
                : period.getStartTime();
        // Example with an hourly step, period 00:30 to 03:00 and the step included: end
        // 02:59:59.999 moves back to 02:00 and start forward to 01:00, giving [01:00, 02:00].
        long correctedEndTime = !step.isValidTime(endTime) && step.isRegular() ? step.previousTime(endTime) : endTime;
        // If alignment crosses start past end, e.g. 00:10 to 00:50 hourly, there is no valid time
        // and NEVER is returned.
        if (correctedStartTime > correctedEndTime) {
            return Period.NEVER;
        }
        // Returns the same instance when nothing changed, so callers can compare by identity.
        if (period.equals(correctedStartTime, correctedEndTime)) {
            return period;
        }
        return new Period(correctedStartTime, correctedEndTime);
    }

    /**
     * Finds the field to bind for a parameter: the single matching field if there is one,
     * otherwise the one named like parameterId ignoring case, otherwise, with exactly two
     * candidates, the one named inputOrOutputNames; null if none fits.
     */
    public static Field retrieveField(Function function, String parameterId, Class clasz, Class clasz2, Class annotationClass, String inputOrOutputNames) {
        ArrayList<Field> fields = retrieveAllMatchingFields(function, clasz, clasz2, annotationClass);

        // With only one annotated candidate the name is not checked at all.
        if (fields.size() == 1) {
            Field field = fields.get(0);
            field.setAccessible(true);
            return field;
        }

        // Name matching lower-cases both sides, so parameterId "InputA" matches a field inputA.
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (field.getName().toLowerCase().equals(parameterId.toLowerCase())) {
                field.setAccessible(true);
                return field;
            }
        }

        // Here the field name is lower-cased but inputOrOutputNames is not, so that argument must
        // already be lower case to match.
        if (fields.size() == 2) {//disaggregation
            for (int i = 0; i < fields.size(); i++) {
                if (fields.get(i).getName().toLowerCase().equals(inputOrOutputNames)) {
                    Field field = fields.get(i);
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Returns the fields declared as Variable or Variable[] and annotated Input, superclass fields
     * included.
     */
    private static ArrayList<Field> retrieveAllInputVariableFields(Function function) {
        return retrieveAllMatchingFields(function, Variable.class, Variable[].class, Input.class);
    }

    /**
     * Types are compared with ==, so a field whose type is a subclass of clasz is not matched;
     * annotationClass must have runtime retention for getAnnotation to see it.
     */
    public static ArrayList<Field> retrieveAllMatchingFields(Object function, Class<?> clasz, Class<?> clasz2, Class annotationClass) {
        ArrayList<Field> fields = new ArrayList<Field>();
        Field[] declaredFields =  getDeclaredFieldsFromCache(function);
        for (Field declaredField : declaredFields) {
            // clasz2 allows the single and the array form of a type to be accepted in one call.
            boolean areVariablesInputOrOutput = declaredField.getType() == clasz || declaredField.getType() == clasz2;

            if (areVariablesInputOrOutput && declaredField.getAnnotation(annotationClass) != null) {
                fields.add(declaredField);
            }
        }
        return fields;
    }

    /**
     * Unlike retrieveAllMatchingFields this reads only the class's own declared fields, skipping
     * superclasses and the cache, and accepts only single Variable fields.
     */
    private static ArrayList<Field> retrieveAllOutputFields(Function function) {
        ArrayList<Field> fields = new ArrayList<Field>();
        // Every declared field is made accessible, not only the matching ones.
        Field[] declaredFields =  function.getClass().getDeclaredFields();
        for (Field declaredField : declaredFields) {
            declaredField.setAccessible(true);
            if (declaredField.getType() == Variable.class && declaredField.getAnnotation(Output.class) != null) {
                fields.add(declaredField);
            }
        }
        return fields;
    }

    /**
     * Collects the declared fields of type and then recursively of each superclass up to Object,
     * so subclass fields come first in the list.
     */
    private static List<Field> getAllFields(List<Field> fields, Class<?> type) {
        Collections.addAll(fields, type.getDeclaredFields());

        // Object has no superclass, which ends the recursion.
        if (type.getSuperclass() != null) {
            fields = getAllFields(fields, type.getSuperclass());
        }

        return fields;
    }

    /**
     * Returns null rather than an empty array when the whole hierarchy declares no field;
     * getDeclaredFieldsFromCache turns that into an empty array.
     */
    private static Field[] getAllFields(Object object) {
        List<Field> fields = getAllFields(new ArrayList<Field>(), object.getClass());
        if (fields.isEmpty()) {
            return null;
        }
        Field[] fieldArray = new Field[fields.size()];
        int i = 0;
        for(Field f : fields) {
            fieldArray[i++] = f;
        }
        return fieldArray;
    }

    /**
     * Looks up or builds the field array for the object's class; two threads may both build it,
     * and the later put stores an equivalent array.
     */
    private static Field[] getDeclaredFieldsFromCache(Object function) {
        Field[] declaredFields = declaredFieldCache.get(function.getClass());
        if (declaredFields == null) {
            declaredFields = getAllFields(function);
            // Classes without fields get a shared empty array and are not cached, so they are
            // rescanned on each call.
            if (declaredFields == null) {
                return Clasz.fields.emptyArray();
            }
            declaredFieldCache.put(function.getClass(), declaredFields);
        }
        return declaredFields;
    }

    /**
     * Finds the first field, in subclass-first order and regardless of annotation, whose name
     * equals outputTimeSeriesId ignoring case; null if none.
     */
    public static Field retrieveVariableField(String outputTimeSeriesId, Function function) {
        Field field =  null;
        // getDeclaredFieldsFromCache already stores the array, so the put below stores it once
        // more under the same key.
        Field[] declaredFields = declaredFieldCache.get(function.getClass());
        if (declaredFields == null) {
            declaredFields = getDeclaredFieldsFromCache(function);
            declaredFieldCache.put(function.getClass(), declaredFields);
        }
        for (Field declaredField : declaredFields) {
            // The first case-insensitive match wins, so a subclass field hides a superclass field
            // with the same name.
            if (declaredField.getName().equalsIgnoreCase(outputTimeSeriesId)) {
                field = declaredField;
                field.setAccessible(true);
                break;
            }
        }
        return field;
    }

    /**
     * Stores variable into the function's field; an IllegalAccessException becomes a generic
     * Exception without the cause.
     */
    private static void setVariableFields(Field field, Function function, Variable variable) throws Exception {
        try {
            field.setAccessible(true);
            field.set(function, variable);
        } catch (IllegalAccessException e) {
            throw new Exception("Error while trying to set variable for function");
        }
    }

    /**
     * Gives the configuration element to functions that consume it before delegating, so the
     * function sees its configuration before data is injected.
     */
    public static void runTransformation(TimeSeriesArray[] inputArrays, String[] inputVariableIds,
                                         Function function, String[] outputVariableIds,
                                         TimeSeriesArray[] outputArrays, FunctionBaseComplexType functionBaseComplexType, CoefficientSetReader coefficientSetReader) throws Exception {
        if (function instanceof FunctionComplexTypeConsumer) {
            ((FunctionComplexTypeConsumer) function).setFunctionComplexType(functionBaseComplexType);
        }
        runTransformation(inputArrays, inputVariableIds, function, outputVariableIds, outputArrays, coefficientSetReader);
    }

    /**
     * Runs a function over plain arrays: it wraps each input, picks a runner from the function
     * type, injects input and output data into the function's fields and then runs it.
     */
    public static void runTransformation(TimeSeriesArray[] inputArrays, String[] inputVariableIds,
                                         Function function, String[] outputVariableIds,
                                         TimeSeriesArray[] outputArrays, CoefficientSetReader coefficientSetReader) throws Exception {
        TimeSeriesArrays[] inputTimeSeriesArrays;
        int[] inputVariableIndices;
        // With one id per array each input binds to the variable at the same position.
        if (inputArrays.length == inputVariableIds.length) {
            inputVariableIndices = new int[inputArrays.length];
            inputTimeSeriesArrays = new TimeSeriesArrays[inputArrays.length];
            for (int i = 0; i < inputArrays.length; i++) {
                inputVariableIndices[i] = i;
                inputTimeSeriesArrays[i] = new TimeSeriesArrays(inputArrays[i]);
            }
        } else {
            // Otherwise a single variable id spans several arrays; the one index stays 0, so all
            // arrays map to that variable.
            assert inputVariableIds.length == 1 && inputArrays.length > 1;
            inputVariableIndices = new int[1];
            inputTimeSeriesArrays = new TimeSeriesArrays[inputArrays.length];
            for (int i = 0; i < inputArrays.length; i++) {
                inputTimeSeriesArrays[i] = new TimeSeriesArrays(inputArrays[i]);
            }
        }

        // The function type must be known before the runner is built, as it decides the runner
        // class.
        FunctionType functionType = TransformationModuleUtils.determineFunctionType(function);
        TransformationRunner transformationRunner = TransformationModuleUtils.createTransformationRunner(functionType, inputArrays, outputArrays);

        // Input data is injected into the function's fields before the runner starts; the injector
        // also builds the Variables handed to the runner below.
        DefaultInputDataInjector inputData = new DefaultInputDataInjector(inputArrays, inputVariableIndices, inputVariableIds, function);
        inputData.injectData();

        // The output injector gets Period.NEVER as its period here.
        OutputDataInjector outputData = new OutputDataInjector(outputArrays, outputVariableIds, function, Period.NEVER);
        outputData.injectData();

        // Single-time and aggregation runners need an explicit output period, taken from the first
        // output array; other runners get null and work from the arrays themselves.
        boolean useOutputArraysPeriod = functionType == FunctionType.SINGLE_TIME || functionType == FunctionType.AGGREGATION;
        Period outputArraysPeriod = null;
        if (useOutputArraysPeriod) {
            outputArraysPeriod = new Period(outputArrays[0].getStartTime(), outputArrays[0].getEndTime());
        }
        // todo does not support defaultValueTypeConsumer
        transformationRunner.runTransformation(null, inputTimeSeriesArrays, outputArrays, coefficientSetReader,
                function, outputArraysPeriod, 0, inputData.getInputVariables(), outputData.getOutputVariables(), null, null, null, null, null);
    }

    //todo test with multiple empty and multiple filled comments and appended comments and empty locations and one location and multiple locations etc.
    public static void copyComment(TimeSeriesArray<?> [] inputArrays, int[] inputIndices, TimeSeriesArray<?> targetArray, int targetIndex) {
        // With a single input the comment at its index is copied as is; an index of -1 or beyond
        // the array's size means no source value and nothing is copied.
        if (inputArrays.length == 1) {
            int sourceIndex = inputIndices[0];
            if (sourceIndex == -1) {
                return;
            }
            TimeSeriesArray sourceArray = inputArrays[0];
            if (sourceIndex >= sourceArray.size()) {
                return;
            }
            // Copies the comment reference from the source array position rather than a string.
            targetArray.setComment(targetIndex, sourceArray, sourceIndex);
            return;
        }

        // Scans inputs that have a comment at their index, comparing long hashes so equal comments
        // are detected without comparing strings.
        boolean allTheSame = true;
        TimeSeriesArray lastSourceArray = null;
        // A hash of zero stands for "no comment seen yet", so the first comment found is never
        // compared.
        long lastCommentHash = 0;
        int lastSourceIndex = -1;
        for (int i = 0; i < inputArrays.length; i++) {
            TimeSeriesArray sourceArray = inputArrays[i];
            int index = inputIndices[i];
            // Indices of -1, indices past the end and positions without a comment are skipped.
            if (index != -1 && index < sourceArray.size() && sourceArray.hasComment(index)) {
                long commentHash = sourceArray.getCommentLongHash(index);
                // The scan stops at the first hash that differs from the previous one.
                if (lastCommentHash != 0) {
                    if (lastCommentHash != commentHash) {
                        allTheSame = false;
                        break;
                    }
                }
                lastCommentHash = commentHash;
                lastSourceArray = sourceArray;
                lastSourceIndex = index;
            }
        }
        // No input had a comment, so the target is left unchanged.
        if (lastSourceArray == null) {
            return;
        }
        // Also taken when exactly one input had a comment, which is then copied.
        if (allTheSame) { // copy comment which is the same
            targetArray.setComment(targetIndex, lastSourceArray, lastSourceIndex);
            return;
        }
        // Differing comments are merged into one text instead of copying any single one.
        StringBuffer sb = new StringBuffer(10);
        createOutputCommentsFromInput(sb, inputArrays, inputIndices);

        // An empty merge result leaves the target's comment untouched.
        if (sb.length() > 0) {
            targetArray.setComment(targetIndex, sb.toString());
        }
    }

    /**
     * Appends the distinct non-empty comments of the inputs in input order, separated by ", ".
     * Returns the index of the input that gave the only comment, or -1 once a second comment is
     * appended or when there is none.
     */
    private static int createOutputCommentsFromInput(StringBuffer sb, TimeSeriesArray[] inputArrays, int[] inputIndices) {
        int index = -1;
        for (int i = 0; i < inputArrays.length; i++) {
            int inputIndex = inputIndices[i];
            if (inputIndex != -1 && inputArrays[i].size() > inputIndex) {
                String comment = inputArrays[i].getComment(inputIndex);
                if (comment != null && !comment.isEmpty()) {
                    if (sb.length() > 0) {
                        // A comment already contained in the text, even as a substring, is
                        // skipped: "a", "b", "a" gives "a, b".
                        if (!sb.toString().contains(comment)) {
                            // More than one source contributes now, so no single source index can
                            // be reported.
                            index = -1;
                            sb.append(COMMENT_SEPARATOR);
                            sb.append(comment);
                        }
                    } else {
                        // The first comment found fixes the candidate source index.
                        index = i;
                        sb.append(comment);
                    }
                }
            }
        }
        return index;
    }

    /**
     * Before delegating, hands time zero and the input array's period to functions that consume
     * them, so they read these values during the run.
     */
    public static void runTransformation(TimeSeriesArray inputArray,
                                         Function function,
                                         TimeSeriesArray outputTimeSeriesArray,
                                         long time0) throws Exception {
        // Each consumer interface is checked separately, so one function may receive all three
        // values.
        if (function instanceof TimeZeroConsumer) {
            ((TimeZeroConsumer) function).setTimeZero(time0);
        }
        if (function instanceof TransformationRunPeriodConsumer) {
            ((TransformationRunPeriodConsumer) function).setTransformationRunPeriod(inputArray.getPeriod());
        }
        if (function instanceof PeriodConsumer) {
            ((PeriodConsumer) function).setPeriod(inputArray.getPeriod());
        }
        runTransformation(inputArray, function, outputTimeSeriesArray);
    }

    /**
     * Wraps one input and one output array so the general runTransformation can be used; no
     * coefficient reader is passed.
     */
    public static void runTransformation(TimeSeriesArray inputArray,
                                         Function function,
                                         TimeSeriesArray outputTimeSeriesArray) throws Exception {
        TimeSeriesArray[] inputArrays = new TimeSeriesArray[1];
        inputArrays[0] = inputArray;
        TimeSeriesArray[] outputArrays = new TimeSeriesArray[1];
        outputArrays[0] = outputTimeSeriesArray;
        String[] inputVariableIds = new String[1];
        // The variable ids given to the injectors are fixed to "input" and "output".
        inputVariableIds[0] = "input";
        String[] outputVariableIds = new String[1];
        outputVariableIds[0] = "output";

        runTransformation(inputArrays, inputVariableIds, function, outputVariableIds, outputArrays, null);
    }

    /**
     * Pre-fills the output with a missing value at each regular step from the period start to its
     * end inclusive; an irregular step leaves the array empty.
     */
    private static void setTimeSteps(Period period, TimeSeriesArray timeSeriesArray) {
        // put a missing value at every regular time step in the period
        if (!timeSeriesArray.getTimeStep().isRegular()){
            return;
        }
        long time = period.getStartTime();
        // nextTime moves from step to step starting at the period start, so the start is expected
        // to be a valid time of the step.
        while (time <= period.getEndTime()) {
            timeSeriesArray.putOriginal(time, Float.NaN);
            time = timeSeriesArray.getTimeStep().nextTime(time);
        }
    }

    /**
     * Runs a function on one input over a period on transformationTimeStep and returns a new
     * output array holding a step for each time in that period.
     */
    public static TimeSeriesArray runTransformation(TimeSeriesArray inputTimeSeriesArray,
                                                    Function function,
                                                    TimeStep transformationTimeStep,
                                                    Period period) throws Exception {
        // The start snaps to the nearest valid time, which can be before the requested start; the
        // end snaps back. Hourly, 00:20 to 05:40 gives 00:00 to 05:00.
        long timeStepCorrectedStartTime = transformationTimeStep.isValidTime(period.getStartTime()) ? period.getStartTime() :
                transformationTimeStep.nearestTime(period.getStartTime());
        // The end never moves past the requested end, so no output step lies beyond it.
        long timeStepCorrectedEndTime = transformationTimeStep.isValidTime(period.getEndTime()) ? period.getEndTime() :
                transformationTimeStep.previousTime(period.getEndTime());

        period = new Period(timeStepCorrectedStartTime, timeStepCorrectedEndTime);
        TimeSeriesArray outputTimeSeriesArray = new TimeSeriesArray(TimeSeriesHeader.NONE, transformationTimeStep);
        // Creating the steps first gives the runner a slot for every output time.
        setTimeSteps(period, outputTimeSeriesArray);

        // determine function type
        FunctionType functionType = TransformationModuleUtils.determineFunctionType(function);
        Variable[] inputVariables = new Variable[1];
        Variable inputVariable = new Variable();

        // get all variable fields in the function
        ArrayList<Field> inputFields = TransformationModuleUtils.retrieveAllInputVariableFields(function);
        // Binds a fresh Variable to the first field returned; the function must declare at least
        // one Input Variable field or get(0) throws.
        Field inputField = inputFields.get(0);
        TransformationModuleUtils.setVariableFields(inputField, function, inputVariable);
        // The first single Variable field annotated Output receives the output Variable; one must
        // exist.
        ArrayList<Field> outputFields = TransformationModuleUtils.retrieveAllOutputFields(function);
        Variable[] outputVariables = new Variable[1];

        Variable outputVariable = new Variable();
        // setVariableFields makes the field accessible itself, so the accessibility set by
        // retrieveAllOutputFields is not relied on.
        setVariableFields(outputFields.get(0), function, outputVariable);

        inputVariables[0] = inputVariable;
        inputVariable.header = inputTimeSeriesArray.getHeader();

        DefaultTimeSeriesHeader outputHeader = new DefaultTimeSeriesHeader();
        outputHeader.setTimeStep(transformationTimeStep);
        // The output header carries the transformation step and no aggregation period, since the
        // output is built here rather than read from configuration.
        outputHeader.setAggregationPeriod(RelativePeriod.NEVER);
        outputVariable.header = outputHeader;

        outputVariables[0] = outputVariable;

        TimeSeriesArrays[] inputArrays = new TimeSeriesArrays[1];
        inputArrays[0] = new TimeSeriesArrays(inputTimeSeriesArray);
        TimeSeriesArray[] outputArrays = new TimeSeriesArray[1];
        outputArrays[0] = outputTimeSeriesArray;
        // create TransformationRunner and run calculation
        TransformationRunner transformationRunner = TransformationModuleUtils.createTransformationRunner(functionType, new TimeSeriesArray[]{inputTimeSeriesArray}, outputArrays);

        // todo does not support defaultValueTypeConsumer for output variables
        transformationRunner.runTransformation(null, inputArrays, outputArrays, null, function, period, 0, inputVariables, outputVariables, null, null, null, null, null);

        return outputTimeSeriesArray;
    }

    /**
     * Flattens the groups into one array, keeping group order and the order within each group.
     */
    public static TimeSeriesArray[] toSingleList(TimeSeriesArrays[] inputTimeSeriesArrays) {
        List<TimeSeriesArray> timeSeriesArrayList = new ArrayList<TimeSeriesArray>();
        for (TimeSeriesArrays timeSeriesArrays : inputTimeSeriesArrays) {
            for (int i = 0; i < timeSeriesArrays.size(); i++) {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                timeSeriesArrayList.add(timeSeriesArray);

            }

        }
        return timeSeriesArrayList.toArray(new TimeSeriesArray[timeSeriesArrayList.size()]);
    }

    /**
     * Every array must share the first array's step; with fewer than two arrays nothing is
     * checked.
     */
    public static void validateTimeSteps(TimeSeriesArray[] inputArrays) throws Exception {
        for (int i = 1; i < inputArrays.length; i++) {
            TimeStep inputTimeStep = inputArrays[i].getTimeStep();
            if (!inputTimeStep.equals(inputArrays[0].getTimeStep())) {
                throw new Exception("Invalid configuration: variable timeStep " + inputTimeStep +
                        " does not equal variable timeStep " + inputArrays[0].getTimeStep() + ".");
            }
        }
    }

    /**
     * Calls a public no-argument getOutputValueFlag if the object has one and returns null
     * otherwise; a return value of another type gives ClassCastException.
     */
    public static FlagEnumStringType retrieveOutputValueFlag(Object transformObject) throws Exception {
        return (FlagEnumStringType) invokeMethodWithoutArgs(transformObject, "getOutputValueFlag", false);
    }

    /**
     * For each input, adds its times inside the period to the irregular output array so the output
     * has a slot at each input time.
     */
    public static void insertTimeValuesForIrregularTimeStepOutput(TimeSeriesArray[] inputArrays, Period period, TimeSeriesArray outputTimeSeriesArray) {
        for (TimeSeriesArray inputArray : inputArrays) {
            int startIndex = inputArray.firstIndexAfterOrAtTime(period.getStartTime());
            int endIndex = inputArray.lastIndexBeforeOrAtTime(period.getEndTime());
            // An input with no time at or before the period end adds nothing.
            if (endIndex != -1) {
                if (startIndex == -1) {
                    startIndex = 0;
                }
                // The count is at least 0, so an index pair out of order adds no times instead of
                // a negative count.
                outputTimeSeriesArray.ensureTimes(inputArray, startIndex, Math.max(0, endIndex - startIndex + 1));
            }
        }
    }

    /**
     * Returns 2 if any input has an unreliable value at exactly inputTime, else 1 if any has a
     * doubtful one, else 0; arrays without that time are ignored.
     */
    public static int determineFlagIndicatorFromArrays(TimeSeriesArray[] inputArrays, long inputTime) {
        boolean isUnreliable = false;
        boolean isDoubtful = false;

        for (TimeSeriesArray inputArray : inputArrays) {
            int inputIndex = inputArray.indexOfTime(inputTime);
            if (inputIndex != -1) {
                boolean unreliable = inputArray.isValueUnreliable( inputIndex );
                boolean doubtful = inputArray.isValueDoubtful( inputIndex );
                if (unreliable) {
                    isUnreliable = true;
                }
                if (doubtful) {
                    isDoubtful = true;
                }
            }
        }
        // Unreliable takes precedence over doubtful, matching the ranking used by
        // overruleValueFlags.
        if (isUnreliable){
            return 2;
        } else {
            if (isDoubtful){
                return 1;
            }
        }
        return 0;
    }

    /**
     * Maps the configured output value flag to the same 0/1/2 scale: null gives 0, the DOUBTFUL
     * text 1, the UNRELIABLE text 2; matching is exact and case-sensitive.
     */
    public static int determineConfiguredFlagIndicator(String valueFlag) throws Exception {
        int configuredFlagIndicator;
        if (valueFlag == null) {
            configuredFlagIndicator = 0;
        } else {
            if (valueFlag.equals(FlagEnumStringType.DOUBTFUL.toString())) {
                configuredFlagIndicator = 1;
            } else if (valueFlag.equals( FlagEnumStringType.UNRELIABLE.toString() )) {
                configuredFlagIndicator = 2;
            } else {
                throw new Exception("OutputValueFlag '" + valueFlag + "' is unknown.");
            }
        }
        return configuredFlagIndicator;
    }

    /**
     * Applies a 0/1/2 indicator to every value of outputArray: 0 changes nothing, 1 downgrades
     * reliable values to doubtful, 2 makes all values unreliable.
     */
    public static void overruleValueFlags(TimeSeriesArray outputArray, int valueFlagIndicator) throws Exception {
        switch (valueFlagIndicator) {
            case 0:
                //Do nothing.
                break;
            case 1:
                for (int i = 0; i < outputArray.size(); i++) {
                    // Only reliable values become doubtful; values already doubtful or unreliable
                    // keep their flag, so the indicator never improves a flag.
                    if (outputArray.isValueReliable( i )) {
                        outputArray.setValueDoubtful( i );
                    }
                }
                break;
            case 2:
                // The whole index range 0 to size-1 is made unreliable whatever each value's
                // current reliability.
                outputArray.setValuesUnreliable(0, outputArray.size()-1);
                break;
            default:
                throw new Exception("ValueFlagIndicator '" + valueFlagIndicator + "' is unknown.");
        }
    }

    /**
     * Looks the method up with getMethod, so it must be public, may be inherited and must take no
     * arguments.
     */
    public static Object invokeMethodWithoutArgs(Object object, String methodName, boolean notNullCheck) throws Exception {
        Object result;
        try {
            // The lookup is repeated on every call, with no caching.
            result = object.getClass().getMethod(methodName).invoke(object);
        } catch (NoSuchMethodException e) {
            // A missing method returns null unless notNullCheck asks for an exception; failures
            // raised by the method itself are always wrapped with their cause.
            if (notNullCheck) {
                throw new Exception("Method " + methodName + " does not exist in object " + object.getClass().getSimpleName(), e);
            }
            return null;
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new Exception("Error while trying to invoke method: " + methodName, e);
        }
        return result;
    }

    /**
     * Same as the named variant but with a Method already looked up, so no name lookup is done.
     */
    public static Object invokeMethodWithoutArgs(Object object, Method method) throws Exception {
        try {
            return method.invoke(object);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new Exception(e);
        }
    }

    /**
     * Both failure kinds produce the same message listing method, class and arguments, with the
     * original exception as cause.
     */
    public static Object invokeMethodWithArguments(Object object, Method method, Object... arguments) throws Exception {
        Object result;
        try {
            result = method.invoke(object, arguments);
        } catch (InvocationTargetException e) {
            throw new Exception("Error while trying to invoke method " + method.getName() + " on object " + object.getClass().getSimpleName() + " with arguments " + Arrays.asList(arguments) + ".", e);
        } catch (IllegalAccessException e) {
            throw new Exception("Error while trying to invoke method " + method.getName() + " on object " + object.getClass().getSimpleName() + " with arguments " + Arrays.asList(arguments) + ".", e);
        }
        return result;
    }

    /**
     * Checks for a public method with exactly these parameter types, inherited ones included;
     * nothing is invoked.
     */
    public static boolean objectHasMethod(Object object, String methodName, Class<?>... parameters) {
        try {
            object.getClass().getMethod(methodName, parameters);
        } catch (NoSuchMethodException e) {
            return false;
        }
        return true;
    }

    /**
     * Like objectHasMethod but returns the Method and throws, with the parameter types in the
     * message, when it is absent.
     */
    public static Method getMethodForClass(Class<?> clasz, String methodName, Class<?>... parameters) throws Exception {
        Method method;
        try {
            method = clasz.getMethod(methodName, parameters);
        } catch (NoSuchMethodException e) {
            throw new Exception("Method " + methodName + " with parameter types " + Arrays.asList(parameters) + " does not exist in Class " + clasz.getSimpleName(), e);
        }
        return method;
    }

    /**
     * Uses Class.newInstance, so the class needs an accessible no-argument constructor;
     * instantiation and access failures are wrapped with the class name.
     */
    public static Object createNewInstanceForClass(Class<?> clasz) throws Exception {
        Object result;
        try {
            result = clasz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new Exception("Error while instantiating class " + clasz.getSimpleName() + ".", e);
        }
        return result;
    }

    /**
     * Compares every ordered pair of distinct conditions and returns true at the first overlap; an
     * empty or single-element list gives false.
     */
    public static boolean hasOverlap(ArrayList<TransformationPeriodCondition> transformationPeriodConditions) {
        for (int i = 0; i < transformationPeriodConditions.size(); i++) {
            TransformationPeriodCondition periodCondition = transformationPeriodConditions.get(i);
            for (int j = 0; j < transformationPeriodConditions.size(); j++) {
                TransformationPeriodCondition compareCondition = transformationPeriodConditions.get(j);
                // Both orders of each pair are tested, so a one-sided isOverLap still detects the
                // overlap.
                if (j != i && periodCondition.isOverLap(compareCondition)) {
                    return true;
                }
            }
        }
        return false;
    }

     /**
      * Returns the first non-empty Object[] produced by a public no-argument getter of the object,
      * which is taken to be its coefficient set.
      */
     public static Object getCoefficientSet(Object coefficientObject) throws Exception {
        try {
            for (Method method : coefficientObject.getClass().getMethods()) {
                // Methods with parameters are skipped because they are invoked with no arguments.
                if (method.getParameterTypes().length > 0) {
                    continue;
                }
                // getMethods does not return methods in a fixed order, so if several getters
                // return non-empty arrays the one picked is not fixed.
                if (method.getName().startsWith("get")) {
                    Object obj = method.invoke(coefficientObject);
                    // Primitive arrays are not Object[] and are skipped, as are empty arrays.
                    if (obj != null && obj instanceof Object[]) {
                        if (((Object[]) obj).length > 0) {
                            return obj;
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }
        // Reached when no getter returned a non-empty array.
        throw new Exception("Coefficient object not loaded with reflection");
    }

    /**
     * Returns the first non-null child of the choice group in this fixed order, wrapped with a
     * type name; only one child is expected to be set.
     */
    public static CastorObject loadCastorGroupChoiceObject(FunctionChoiceGroup choiceGroup) throws Exception {
        if (choiceGroup.getRegression() != null) {
            return new CastorObject(choiceGroup.getRegression(), "Regression");
        } else if (choiceGroup.getUser() != null) {
            return new CastorObject(choiceGroup.getUser(), "User");
        } else if (choiceGroup.getSample() != null) {
            return new CastorObject(choiceGroup.getSample(), "Sample");
        } else if (choiceGroup.getTimeShift() != null) {
            return new CastorObject(choiceGroup.getTimeShift(), "TimeShift");
        } else if (choiceGroup.getStructure() != null) {
            return new CastorObject(choiceGroup.getStructure(), "Structure");
        } else if (choiceGroup.getStatisticsEnsemble() != null) {
            // Several names differ from their getters, e.g. StatisticalEnsemble and, further on,
            // DeAccumulation, so code matching on the name must use these strings.
            return new CastorObject(choiceGroup.getStatisticsEnsemble(), "StatisticalEnsemble");
        } else if (choiceGroup.getStatisticsChildrenLocations() != null) {
            return new CastorObject(choiceGroup.getStatisticsChildrenLocations(), "StatisticalChildrenLocation");
        } else if (choiceGroup.getStatisticsRelatedLocations() != null) {
            return new CastorObject(choiceGroup.getStatisticsRelatedLocations(), "StatisticalRelatedLocations");
        } else if (choiceGroup.getStatisticsSummary() != null) {
            return new CastorObject(choiceGroup.getStatisticsSummary(), "StatisticalSummary");
        } else if (choiceGroup.getStatisticsSerial() != null) {
            return new CastorObject(choiceGroup.getStatisticsSerial(), "StatisticsSerial");
        } else if (choiceGroup.getStatisticsPeriodic() != null) {
            return new CastorObject(choiceGroup.getStatisticsPeriodic(), "StatisticsPeriodic");
        } else if (choiceGroup.getStageDischarge() != null) {
            return new CastorObject(choiceGroup.getStageDischarge(), "StageDischarge");
        } else if (choiceGroup.getSelection() != null) {
            return new CastorObject(choiceGroup.getSelection(), "Selection");
        } else if (choiceGroup.getReview() != null) {
            return new CastorObject(choiceGroup.getReview(), "Review");
        } else if (choiceGroup.getPerformanceIndicatorsLeadTimeAccuracy() != null) {
            return new CastorObject(choiceGroup.getPerformanceIndicatorsLeadTimeAccuracy(), "PerformanceIndicatorsLeadTimeAccuracy");
        } else if (choiceGroup.getProfile() != null) {
            return new CastorObject(choiceGroup.getProfile(), "Profile");
        } else if (choiceGroup.getPrecipitation() != null) {
            return new CastorObject(choiceGroup.getPrecipitation(), "Precipitation");
        } else if (choiceGroup.getMoisture() != null) {
            return new CastorObject(choiceGroup.getMoisture(), "Moisture");
        } else if (choiceGroup.getMerge() != null) {
            return new CastorObject(choiceGroup.getMerge(), "Merge");
        } else if (choiceGroup.getLookup() != null) {
            return new CastorObject(choiceGroup.getLookup(), "Lookup");
        } else if (choiceGroup.getInterpolationSpatial() != null) {
            return new CastorObject(choiceGroup.getInterpolationSpatial(), "InterpolationSpatial");
        } else if (choiceGroup.getInterpolationSerial() != null) {
            return new CastorObject(choiceGroup.getInterpolationSerial(), "InterpolationSerial");
        } else if (choiceGroup.getFilter() != null) {
            return new CastorObject(choiceGroup.getFilter(), "Filter");
        } else if (choiceGroup.getDischargeStage() != null) {
            return new CastorObject(choiceGroup.getDischargeStage(), "DischargeStage");
        } else if (choiceGroup.getDisaggregation() != null) {
            return new CastorObject(choiceGroup.getDisaggregation(), "Disaggregation");
        } else if (choiceGroup.getRotation() != null) {
            return new CastorObject(choiceGroup.getRotation(), "Rotation");
        } else if (choiceGroup.getConditional() != null) {
            return new CastorObject(choiceGroup.getConditional(), "Conditional");
        } else if (choiceGroup.getAltitude() != null) {
            return new CastorObject(choiceGroup.getAltitude(), "Altitude");
        } else if (choiceGroup.getAggregation() != null) {
            return new CastorObject(choiceGroup.getAggregation(), "Aggregation");
        } else if (choiceGroup.getAdjust() != null) {
            return new CastorObject(choiceGroup.getAdjust(), "Adjust");
        } else if (choiceGroup.getCustom() != null) {
            return new CastorObject(choiceGroup.getCustom(), "Custom");
        } else if (choiceGroup.getEvents() != null) {
            return new CastorObject(choiceGroup.getEvents(), "Events");
        } else if (choiceGroup.getAccumulation() != null) {
            return new CastorObject(choiceGroup.getAccumulation(), "Accumulation");
        } else if (choiceGroup.getGenerationEnsemble() != null) {
            return new CastorObject(choiceGroup.getGenerationEnsemble(), "GenerationEnsemble");
        } else if (choiceGroup.getDeaccumulation() != null) {
            return new CastorObject(choiceGroup.getDeaccumulation(), "DeAccumulation");
        } else if (choiceGroup.getGeneration() != null) {
            return new CastorObject(choiceGroup.getGeneration(), "Generation");
        } else if (choiceGroup.getGradient() != null) {
            return new CastorObject(choiceGroup.getGradient(), "Gradient");
        } else if (choiceGroup.getStatisticsSameAttributeValue() != null) {
            return new CastorObject(choiceGroup.getStatisticsSameAttributeValue(), "StatisticalSameAttributeValue");
        } else if (choiceGroup.getMultipleLocationAttributes() != null) {
            return new CastorObject(choiceGroup.getMultipleLocationAttributes(), "MultipleLocationAttributes");
        } else if (choiceGroup.getStatisticsValueProperties() != null) {
            return new CastorObject(choiceGroup.getStatisticsValueProperties(), "StatisticsValueProperties");
        } else if (choiceGroup.getWave() != null) {
            return new CastorObject(choiceGroup.getWave(), "Wave");
        } else if (choiceGroup.getStatisticsVerticalLayers() != null) {
            return new CastorObject(choiceGroup.getStatisticsVerticalLayers(), "StatisticsVerticalLayers");
        } else {
            // Reached when no child is set, including any choice added to the group but not to
            // this chain.
            throw new Exception("Function group is not defined, add definition to load method in TransformationModuleUtils");
        }
    }

    /**
     * Reflective counterpart of loadCastorGroupChoiceObject: returns the first getter of the
     * choice object's class whose result is non-null, named after the getter without its "get"
     * prefix.
     */
    public static CastorObject loadCastorChoiceObject(Object choiceObject) throws Exception {
        try {
            Class<?> choiceClass = choiceObject.getClass();
            // Only methods declared by the class itself are used; they are cached per class in
            // functionChoiceCache.
            Method[] methods = functionChoiceCache.get(choiceClass);

            if (methods == null) {
                methods = choiceClass.getDeclaredMethods();
                functionChoiceCache.put(choiceClass, methods);
            }

            for (Method method : methods) {
                // Any declared method whose name begins with get is invoked with no arguments; its
                // failure is caught below and rethrown.
                if (!method.getName().startsWith("get") || method.getReturnType() == null) {
                    continue;
                }
                Object obj = method.invoke(choiceObject);
                if (obj == null) {
                    continue;
                }
                String methodName = method.getName();
                // Dropping the first three characters turns getLookup into Lookup.
                methodName = methodName.substring(3);
                return new CastorObject(obj, methodName);
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }
        throw new Exception("Choice object not loaded with reflection");
    }

    /**
     * Groups range limits by limit variable id, keeping configuration order within each list; an
     * id used twice gets two Limits in its list.
     */
    public static Map<String, ArrayList<Limits>> createFunctionRangeMap(RangeDependentTransformationComplexType castorRangeDependentTransformation) {

        Map<String, ArrayList<Limits>> rangeMap = new HashMap<String, ArrayList<Limits>>();
        for (RangeConditionComplexType castorRange : castorRangeDependentTransformation.getRange()) {
            float lowerLimit;
            float upperLimit;
            String limitVariableId = castorRange.getLimitVariableId();
            try {
                lowerLimit = Float.parseFloat(castorRange.getLowerLimit());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(String.format("Config.Error: Invalid value for lower limit in range transformation: %s", castorRange.getLowerLimit()));
            }
            try {
                upperLimit = Float.parseFloat(castorRange.getUpperLimit());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(String.format("Config.Error: Invalid value for upper limit in range transformation: %s", castorRange.getUpperLimit()));
            }
            Limits limits = new Limits(lowerLimit, upperLimit);
            // Reuses the list already stored for the id so ranges accumulate; the put below then
            // stores the same list again.
            ArrayList<Limits> limitsList = rangeMap.get(limitVariableId) != null ?
                    rangeMap.get(limitVariableId) : new ArrayList<Limits>();

            limitsList.add(limits);
            rangeMap.put(limitVariableId, limitsList);
        }

        return rangeMap;
    }

    /**
     * Order matters: native Fortran spatial functions are checked before other spatial functions,
     * and both before the Calculation requirement, so a class implementing both interfaces takes
     * the first match.
     */
    public static FunctionType determineFunctionType(Function function) {

        // Spatial interpolation types are decided by interface alone, without looking at fields.
        if (function instanceof InterpolationSpatialNativeFortranFunction ){
            return FunctionType.SPATIAL_NATIVE_FORTRAN;
        }

        if ( function instanceof InterpolationSpatialFunction){
            return FunctionType.INTERPOLATION_SPATIAL;
        }

        // Every non-spatial function must implement Calculation; otherwise this throws
        // IllegalArgumentException.
        if (!(function instanceof Calculation)) {
            throw new IllegalArgumentException("Function '" + function + "' does not implement the Calculation or the InterpolationSpatialFunction interface.");
        }

        // Function types which should be treated as multiple time to single time
        if (function instanceof Aggregation) {
            return FunctionType.AGGREGATION;
        }

        // Function types which determine the type by its fields if multiple time to single time, single time to multiple time or multiple time to multiple time.
        boolean isMultipleTimeInput = false;
        boolean isMultipleTimeOutput = false;
        // Scans the fields of the whole class hierarchy: an Input or Output field of type
        // TimeSeriesArray or TimeSeriesArray[] means that side handles whole series rather than
        // single time values.
        Field[] fields =  getDeclaredFieldsFromCache(function);
        for (Field field : fields) {
            if (field.getAnnotation(Input.class) != null) {
                if (field.getType() == TimeSeriesArray.class) {
                    isMultipleTimeInput = true;
                }
                if (field.getType() == TimeSeriesArray[].class) {
                    isMultipleTimeInput = true;
                }
            }
            if (field.getAnnotation(Output.class) != null) {
                if (field.getType() == TimeSeriesArray.class) {
                    isMultipleTimeOutput = true;
                }
                if (field.getType() == TimeSeriesArray[].class) {
                    isMultipleTimeOutput = true;
                }
            }
        }

        FunctionType functionType;
        // Multiple-time output wins over input: a function with series on both sides, or only on
        // the output side, is MULTIPLE_TIME_TO_MULTIPLE_TIME; series only on input gives
        // MULTIPLE_TIME_TO_SINGLE_TIME; neither gives SINGLE_TIME.
        if (isMultipleTimeOutput) {
            functionType = FunctionType.MULTIPLE_TIME_TO_MULTIPLE_TIME;
        } else if (isMultipleTimeInput) {
            functionType = FunctionType.MULTIPLE_TIME_TO_SINGLE_TIME;
        } else {
            functionType = FunctionType.SINGLE_TIME;
        }

        return functionType;
    }

    /**
     * Creates a new runner for each call; the arrays are used only for the single-time case.
     */
    public static TransformationRunner createTransformationRunner(FunctionType functionType, TimeSeriesArray[] inputArray, TimeSeriesArray[] outputArrays) {

        TransformationRunner result;
        switch (functionType) {
            case SINGLE_TIME :
                TimeSeriesArray.Type timeSeriesArrayType = getTimeSeriesValueType(inputArray, outputArrays);
                TimeSeriesArray.Type firstOutputTypeSeriesType = getFirstOutputTimeSeriesValueType(outputArrays);
                // Scalar data (from the first input, or the first output if there is no input)
                // with a first output that is not a scalar map gets the scalar runner; coverages
                // and scalar maps get the multi-value runner.
                if (timeSeriesArrayType == TimeSeriesArray.Type.SCALAR && firstOutputTypeSeriesType != TimeSeriesArray.Type.SCALAR_MAP) {
                    result = new SingleTimeTransformationRunner();
                } else {
                    result = new SingleTimeMultiValueTransformationRunner();
                }
                break;
            // Aggregation functions are run like any multiple-time to single-time function.
            case AGGREGATION :
            case MULTIPLE_TIME_TO_SINGLE_TIME :
                result = new MultipleTimeTransformationRunner();
                break;
            case MULTIPLE_TIME_TO_MULTIPLE_TIME :
                result = new BackwardCompatibilityTransformationRunner();
                break;
            case SPATIAL_NATIVE_FORTRAN :
                result = new InterpolationSpatialNativeFortranRunner();
                break;
            case INTERPOLATION_SPATIAL :
                result = new InterpolationSpatialTransformationRunner();
                break;
            default:
                throw new IllegalArgumentException("Can not find suitable transformation runner for " + functionType);
        }
        return result;
    }

    /**
     * Picks the input index for targetTime by the configured rule, e.g. times 0, 10, 20 with
     * target 15: PREVIOUS gives 1, NEXT 2, MATCH_OR_MISSING -1.
     */
    static int getIndexUsingTimeIndicator(SingleTimeInputTimeIndicator.Type indicator, TimeSeriesArray array, long targetTime) {
        switch (indicator) {
            case CLOSEST:
                return array.closestIndexOfTime(targetTime);
            case PREVIOUS:
                return array.lastIndexBeforeTime(targetTime);
            case MATCH_OR_PREVIOUS:
                return array.lastIndexBeforeOrAtTime(targetTime);
            case MATCH_OR_MISSING:
                return array.indexOfTime(targetTime);
            case MATCH_OR_NEXT:
                return array.firstIndexAfterOrAtTime(targetTime);
            case NEXT:
                return array.firstIndexAfterTime(targetTime);
            default:
                throw new IllegalArgumentException("SingleTimeInputPeriodIndicator '" + indicator + "' is unknown.");
        }
    }

    /**
     * Builds the flag for an output value: DELETED when the input is missing and its origin is not
     * propagated, otherwise missingFlag (or ORIGINAL_RELIABLE when it is null) with reliability
     * raised to the indicator.
     */
    public static Flag createOutputFlag(Flag missingFlag, int reliabilityFlagIndicator, boolean isInputMissing, boolean propagateOrigin) throws Exception {
        // Example: input missing, propagateOrigin false gives DELETED; input present, missingFlag
        // null and indicator 1 gives the doubtful form of ORIGINAL_RELIABLE.
        if (!isInputMissing || propagateOrigin) {
            Flag startingFlag;
            if (missingFlag != null) {
                startingFlag = missingFlag;
            } else {
                startingFlag = Flag.ORIGINAL_RELIABLE;
            }
            return overruleFlagReliability(startingFlag, reliabilityFlagIndicator);
        } else {
            return Flag.DELETED;
        }
    }

    /**
     * Only makes a flag worse: an indicator of 1 turns a reliable flag doubtful, but an unreliable
     * flag (rank 2) is returned unchanged.
     */
    private static Flag overruleFlagReliability(Flag flag, int reliabilityFlagIndicator) throws Exception {
        // The switch runs only when the indicator ranks above the flag's current reliability.
        if (reliabilityFlagIndicator > determineReliabilityIndicatorFromFlag( flag )) {
            switch (reliabilityFlagIndicator) {
                case 0: {
                    //Do nothing.
                    break;
                }
                case 1: {
                    flag = flag.toDoubtful();
                    break;
                }
                case 2: {
                    flag = flag.toUnreliable();
                    break;
                }
                default: {
                    throw new Exception("Flag reliability indicator '" + reliabilityFlagIndicator + "' is unknown.");
                }
            }
        }
        return flag;
    }

    /**
     * DO NOT USE: DEPRICATED: To be replaced by using coverage and methods from className Coverage.
     * In this case a coverage is given with missing values from which we want to determine the flag
     * The value fag will be decided by the highest flag of the non missing values, on equal priority - unreliable - doubtful - reliabe
     * if all values are missing the resulting flag will be missing
     *
     * @param coverageValues
     * @param coverageFlags
     * @return
     */
    public static byte determineFlagForMultipleValues(float[] coverageValues, byte[] coverageFlags) throws Exception {
        // Values and flags are parallel arrays of equal length, one entry per coverage cell.
        if (coverageValues == null) {
            throw new IllegalArgumentException("coverageValues is null.");
        }
        if (coverageFlags == null) {
            throw new IllegalArgumentException("coverageFlags is null.");
        }
        if (coverageValues.length != coverageFlags.length) {
            throw new IllegalArgumentException("coverageValues and coverageFlags should have the same length.");
        }

        // Missing cells (NaN) are ignored entirely; all three flags start true and are cleared by
        // the first cell that breaks them.
        boolean allMissing = true;
        boolean allDeleted = true;
        boolean allCompleted = true;
        int maxReliabilityFlagIndicator = 0;
        int maxOriginIndicator = 0;

        for (int i = 0; i < coverageFlags.length; i++) {
            if (!Float.isNaN(coverageValues[i])) {
                allMissing = false;
                byte flag = coverageFlags[i];
                // A flag byte of -1 clears nothing but allMissing, so such cells count toward
                // allDeleted.
                if (flag != -1) {
                    allDeleted = false;
                    // Cells with byte 9 count toward allCompleted and are left out of the origin
                    // and reliability maxima.
                    if (flag != 9) {
                        allCompleted = false;
                        int reliabilityFlagIndicator = determineReliabilityIndicatorFromFlag(Flag.get(flag));
                        if (reliabilityFlagIndicator > maxReliabilityFlagIndicator) {
                            maxReliabilityFlagIndicator = reliabilityFlagIndicator;
                        }
                        int originFlagIndicator = determineOriginIndicatorFromFlag(Flag.get(flag));
                        if (originFlagIndicator > maxOriginIndicator) {
                            maxOriginIndicator = originFlagIndicator;
                        }
                    }
                }
            }
        }

        byte returnFlag;

        // The checks run in this order, so an empty array or all-NaN values give 9 before the
        // deleted test is reached.
        if (allMissing) {
            returnFlag = 9;
        } else if (allDeleted) {
            returnFlag = -1;
        } else if (allCompleted) {
            returnFlag = 9;
        } else {
            // Otherwise the worst origin and worst reliability over the cells form the result:
            // ORIGINAL_RELIABLE and CORRECTED_DOUBTFUL cells give origin 2 and reliability 1, i.e.
            // CORRECTED_DOUBTFUL.
            returnFlag = createFlagFromFlagIndicators(maxOriginIndicator, maxReliabilityFlagIndicator).toByte();
        }

        return returnFlag;
    }

    /**
     * Gets the combined flag of both flags, or ORIGINAL_MISSING when either flag is ORIGINAL_MISSING.
     * @param flag1
     * @param flag2
     * @return
     * @throws Exception
     */
    public static Flag getCombinedFlag(Flag flag1, Flag flag2) throws Exception {
        // ORIGINAL_MISSING wins over any other flag before ranks are combined.
        if (flag1 == Flag.ORIGINAL_MISSING || flag2 == Flag.ORIGINAL_MISSING){
            return Flag.ORIGINAL_MISSING;
        }
        // Takes the worse origin and the worse reliability separately: ORIGINAL_DOUBTFUL with
        // COMPLETED_RELIABLE gives COMPLETED_DOUBTFUL.
        int combinedOriginFlagValue = Math.max(determineOriginIndicatorFromFlag(flag1),
                determineOriginIndicatorFromFlag(flag2));
        int combinedReliabilityFlagValue = Math.max(determineReliabilityIndicatorFromFlag(flag1),
                determineReliabilityIndicatorFromFlag(flag2));

        return createFlagFromFlagIndicators(combinedOriginFlagValue, combinedReliabilityFlagValue);
    }

    /**
     * Ranks origin as original 0, completed 1, corrected 2, so a higher number is the more
     * processed value; other flags throw.
     */
    private static int determineOriginIndicatorFromFlag(Flag flag) {
        assert flag != Flag.DELETED;
        if (flag.isOriginal()) {
            return 0;
        } else if (flag.isCompleted()) {
            return 1;
        } else if (flag.isCorrected()) {
            return 2;
        } else {
            throw new IllegalArgumentException("Flag '" + flag + "' is unknown.");
        }
    }

    /**
     * Ranks reliability as reliable 0, doubtful 1, unreliable 2; this is the scale used by the
     * flag indicators in this file.
     */
    private static int determineReliabilityIndicatorFromFlag(Flag flag) {
        if (flag.isReliable()) {
            return 0;
        } else if (flag.isDoubtful()) {
            return 1;
        } else if (flag.isUnreliable()) {
            return 2;
        } else {
            throw new IllegalArgumentException("Flag '" + flag + "' is unknown.");
        }
    }

    /**
     * Inverse of the two ranking methods: origin selects the row and reliability the column of a 3
     * by 3 table of flags; any other number throws.
     */
    private static Flag createFlagFromFlagIndicators(int originFlagIndicator, int reliabilityFlagIndicator) throws Exception {
        Flag outputFlag;
        switch (originFlagIndicator) {
            case 0: {
                switch (reliabilityFlagIndicator) {
                    case 0: {
                        outputFlag = Flag.ORIGINAL_RELIABLE;
                        break;
                    }
                    case 1: {
                        outputFlag = Flag.ORIGINAL_DOUBTFUL;
                        break;
                    }
                    case 2: {
                        outputFlag = Flag.ORIGINAL_UNRELIABLE;
                        break;
                    }
                    default: {
                        throw new Exception("Flag reliability indicator '" + reliabilityFlagIndicator + "' is unknown.");
                    }
                }
                break;
            }
            case 1: {
                switch (reliabilityFlagIndicator) {
                    case 0: {
                        outputFlag = Flag.COMPLETED_RELIABLE;
                        break;
                    }
                    case 1: {
                        outputFlag = Flag.COMPLETED_DOUBTFUL;
                        break;
                    }
                    case 2: {
                        outputFlag = Flag.COMPLETED_UNRELIABLE;
                        break;
                    }
                    default: {
                        throw new Exception("Flag reliability indicator '" + reliabilityFlagIndicator + "' is unknown.");
                    }
                }
                break;
            }
            case 2: {
                switch (reliabilityFlagIndicator) {
                    case 0: {
                        outputFlag = Flag.CORRECTED_RELIABLE;
                        break;
                    }
                    case 1: {
                        outputFlag = Flag.CORRECTED_DOUBTFUL;
                        break;
                    }
                    case 2: {
                        outputFlag = Flag.CORRECTED_UNRELIABLE;
                        break;
                    }
                    default: {
                        throw new Exception("Flag reliability indicator '" + reliabilityFlagIndicator + "' is unknown.");
                    }
                }
                break;
            }
            default: {
                throw new Exception("Flag origin indicator '" + originFlagIndicator + "' is unknown.");
            }
        }
        return outputFlag;
    }

    /**
     * Overload without offsets: empty lookup offsets and minimum stage 0, with andNotAllowed given
     * by the caller.
     */
    public static float interpolate(float[] hs,
                                    float[] qs,
                                    float h,
                                    boolean extrapolation,
                                    boolean logarithmic,
                                    boolean closest,
                                    boolean andNotAllowed) {
        return  interpolate(  hs,
                qs,
                h,
                extrapolation,
                logarithmic,
                closest,
                LookupTableOffset.getEmptyLookupOffset(),
                LookupTableOffset.getEmptyLookupOffset(),
                0, andNotAllowed);
    }

    /**
     * Simplest overload: no offsets, minimum stage 0 and andNotAllowed false, so out-of-range
     * values clamp or extrapolate.
     */
    public static float interpolate(float[] hs,
                                    float[] qs,
                                    float h,
                                    boolean extrapolation,
                                    boolean logarithmic,
                                    boolean closest) {
        return  interpolate(  hs,
                qs,
                h,
                extrapolation,
                logarithmic,
                closest,
                LookupTableOffset.getEmptyLookupOffset(),
                LookupTableOffset.getEmptyLookupOffset(),
                0, false);
    }

    /**
     * Overload with offsets and minimum stage; andNotAllowed is false.
     */
    public static float interpolate(float[] hs,
                                     float[] qs,
                                     float h,
                                     boolean extrapolation,
                                     boolean logarithmic,
                                     boolean closest,
                                     LookupTableOffset locationLookupOffset,
                                     LookupTableOffset inputLookupOffset,
                                     float minimumStage) {
        return  interpolate(  hs,
                qs,
                h,
                extrapolation,
                logarithmic,
                closest,
                locationLookupOffset,
                inputLookupOffset,
                minimumStage,
                false);
    }

    /**
     * Interpolates
     * Lookup offset does not have to be applied when h (user input) is positive but can be negative or zero
     * Positive h always belongs to the positive part of the lookup table and is always compared to a lookup offset in the positive part
     * Negative h may be compared to the negative part of the lookup table
     * @param hs, stage values
     * @param qs, Q values
     * @param h, input value
     * @param extrapolation, true when allowed, else discharge equal to min upper/lower allowed
     * @param logarithmic, interpolation type
     * @param closest,
     * @param locationLookupOffset offsets from lookuptable
     * @param inputLookupOffset manual offset defined within the transformation in the user interface (can only be positive (BO)
     * @param minimumStage minimum applicable stage to support nodata value based lookup offsets
     * @return value = on basis of interpolation on hs:qs curve for stage h or h itself  (if h in hs then return related q value from qs)
     */
    public static float interpolate(float[] hs,
                                     float[] qs,
                                     float h,
                                     boolean extrapolation,
                                     boolean logarithmic,
                                     boolean closest,
                                     LookupTableOffset locationLookupOffset,
                                     LookupTableOffset inputLookupOffset,
                                     float minimumStage,
                                     boolean andNotAllowed) {
        // hs and qs are parallel columns of one table; hs must be sorted ascending for the binary
        // search.
        if (hs == null) {
            throw new IllegalArgumentException("hs == null");
        }
        if (qs == null) {
            throw new IllegalArgumentException("qs == null");
        }
        if (hs.length != qs.length) {
            throw new IllegalArgumentException("hs.length != qs.length");
        }

        // An exact stage match returns the table value directly, without applying any offset.
        int index = Arrays.binarySearch(hs,  h);
        if ( index >= 0) { // if found return the same discharge value
            return qs[index];
        }

        // Converts the negative search result to the insertion point, the index of the first stage
        // above h: for hs {1, 2, 4} and h 3 it is 2.
        index = -(index + 1); //adjust index

        double upperQ;
        double lowerQ;
        double upperH;
        double lowerH;

        // h lies below the first stage.
        if ( index == 0 ) { //the index is smaller then the minimum stage height defined
            if (log.isDebugEnabled()) {
                log.debug("index is out of range");
            }
            // andNotAllowed is tested first, so it gives a missing value even when extrapolation
            // is allowed.
            if (andNotAllowed) {
                if (log.isDebugEnabled()) {
                    log.debug("Extrapolation is not allowed, output will be set to a missing value");
                }
                return Float.NaN;
            } else if (!extrapolation) {
                if (log.isDebugEnabled()) {
                    log.debug("index is out of range setting the index to the min index");
                }
                // Without extrapolation the first table value is returned, with the input offset
                // looked up at that value added.
                return returnWithOffset( qs[index], inputLookupOffset);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Extrapolation is needed to get the output-value");
                }
                // Extrapolation below uses the line through the first two rows, so the table needs
                // at least two rows.
                upperQ = qs[index + 1];
                lowerQ = qs[index];
                upperH = hs[index + 1];
                lowerH = hs[index];
            }

        } else if (index == hs.length) {// the index is larger then the maximum stage height defined
            if (log.isDebugEnabled()) {
                log.debug("index is out of range");
            }

            // Same order of tests above the top of the table as below it.
            if (andNotAllowed) {
                if (log.isDebugEnabled()) {
                    log.debug("Extrapolation is not allowed, output will be set to a missing value");
                }
                return Float.NaN;
            } else if (!extrapolation) {
            if (log.isDebugEnabled()) {
                    log.debug("index is out of range setting the index to the max index");
                }
                // Without extrapolation the last table value plus its input offset is returned.
                return returnWithOffset( qs[index - 1], inputLookupOffset);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Extrapolation is needed to get the output-value");
                }
                // Extrapolation above uses the line through the last two rows.
                upperQ = qs[index - 1];
                lowerQ = qs[index - 2];
                upperH = hs[index - 1];
                lowerH = hs[index - 2];
            }

        } else {
            // Inside the table the two rows bracketing h are used.
            upperQ = qs[index];
            lowerQ = qs[index - 1];
            upperH = hs[index];
            lowerH = hs[index - 1];
        }

        // Closest mode returns the table value of the nearer stage without interpolating; at equal
        // distance the upper one wins.
        if (closest) {
            if (Math.abs(h - upperH) > Math.abs(h - lowerH)) {
                return returnWithOffset((float) lowerQ, inputLookupOffset); //return the lower Q value
            } else {
                return returnWithOffset((float) upperQ, inputLookupOffset); //return the upper Q value
            }
        }

        //double to prevent precision problems
        double hValue = h;
        double qValue0 = upperQ;
        double qValue1 = lowerQ;
        double hValue0 = upperH;
        double hValue1 = lowerH;
        double hDelta;


        //should be float for correct comparing, only used for comparing so type float
        //associated with h values
        float locationLookupOffsetValue = locationLookupOffset.getOffset((float)hValue);

        //associated with q values
        float inputLookupOffsetValue = inputLookupOffset.getOffset((float)hValue1);
        // The input offset looked up at the lower stage is removed from both discharges here and
        // added back to the result, so the line is fitted on unshifted values.
        qValue0 = qValue0 - inputLookupOffsetValue;
        qValue1 = qValue1 - inputLookupOffsetValue;
        // The location offset looked up at h shifts h and both stages alike, so their differences,
        // and hence the linear result, are unchanged unless the log transform is used.
        hValue = hValue - locationLookupOffsetValue;
        hValue0 = hValue0 - locationLookupOffsetValue;
        hValue1 = hValue1 - locationLookupOffsetValue;

        double n;
        if (logarithmic) {
             // Logarithms need positive stages; when a shifted stage is not positive all stages
             // are shifted by the boundary from determineOffsetNegativeStages, and h below its
             // minimum stage throws.
             if (hValue0 <= 0 || hValue1 <= 0) {
                //    for flat part in lookup table negative log(minimum "positive value" out of lut)
                float[] offsetRequired = determineOffsetNegativeStages(hs, qs, locationLookupOffset, index - 1, minimumStage);
                // Only elements 0 (shift) and 2 (minimum stage) of the returned record are read
                // here.
                float positiveNegativeBoundary = offsetRequired[0];
                // minimum h that can be used
                if (h < offsetRequired[2]) {
                    throw new IllegalArgumentException("Stage h " + h + " is below the minimum allowed level " + offsetRequired[2]);
                }
                    //        todo These are copied
                    hValue = hValue - positiveNegativeBoundary;
                    hValue0 = hValue0 - positiveNegativeBoundary;
                    hValue1 = hValue1 - positiveNegativeBoundary;

            }
            // Zero discharges become 0.0001 so their logarithms are finite.
            if (qValue0 == 0) {
                qValue0 = 0.0001;
            }
            if (qValue1 == 0){
                qValue1 = 0.0001;
            }

            // In log mode the line is fitted in log-log space, i.e. a power law: hs {1, 10} with
            // qs {1, 100} gives slope 2, so h 3 gives 9.
            qValue0 = Math.log(qValue0);
            qValue1 = Math.log(qValue1);

            // this transform of stage cannot be done for np value neg (no op log) or h zero. Log is applied to ".. part of lut.
            //todo copied
            hValue0 = Math.log(hValue0);
            hValue1 = Math.log(hValue1);
            hValue = Math.log(hValue);
        }

        // Slope of the line through the upper and lower points, e.g. hs {1, 2}, qs {10, 20} gives
        // 10.
        n = (qValue0 - qValue1) / (hValue0 - hValue1);

        // Value on the line at h: with the example above h 1.5 gives 10 + 10 × 0.5 = 15.
        hDelta = qValue1 + (n * (hValue - hValue1));

        if (logarithmic) {
            hDelta = Math.exp(hDelta);
        }

        // The input offset removed earlier is restored here.
        return (float) (hDelta + inputLookupOffsetValue);

    }

    /**
     * Adds to a table value the input offset looked up at that same value; used for the returns
     * that skip interpolation.
     */
    private static float returnWithOffset(float lutValue, LookupTableOffset inputLookupOffset) {

        return lutValue + inputLookupOffset.getOffset(lutValue);
    }

    /**
     * Builds {shift, stage, minimum stage} for log interpolation near zero flow, from the first
     * row with zero discharge if any, otherwise from the table's lowest stage.
     */
    private static float[] determineOffsetNegativeStages(float[] hs, float[] qs, LookupTableOffset locationLookupOffset, int index, float minimumStage) {
        //todo originates from LookupTable

        int zeroIndex = -1;
        // Finds the first row whose discharge is exactly zero; -1 means none.
        for (int i = 0; i < qs.length; i++) {
            if (qs[i] == 0){
                zeroIndex = i;
                break;
            }
        }

        // The offset record for the lower bracketing row; its second element being 0 means the
        // record carries no nodata value, marked NaN.
        float[] offsetRecord = locationLookupOffset.getOffsetRecord(index);
        float nodataLookupOffset = offsetRecord[0];
        if (offsetRecord[1] == 0.0){
            nodataLookupOffset = Float.NaN;
        }

        float[] requiredOffset = new float[3];

        // No zero discharge in the table.
        if (zeroIndex < 0) {
            float positiveStage = hs[0];
            // Table starting at positive stages with a positive minimum stage: no shift, and the
            // stage at near-zero flow raises the minimum stage.
            if (minimumStage > 0 && positiveStage > 0) {
                // start of  imposed lookup table includes positive stages
                // in case of extrapolation we define a relation between positive and negative lookup table
                // nodata low discharge in lookup table in schematised as correction to nodata value
                // we choose the positive stage at discharge equal almost zero indicating the positive stage < negative stage reliability
                // points at rising limb of low flow section
                requiredOffset[0]=0;
                requiredOffset[1]=stageAlmostZeroFlow(hs,qs);
                minimumStage = Math.max(minimumStage, requiredOffset[1]);
           } else {
                // substitute on "positive stage" (either with nodata value from lookup table or minimal stage > 0)
                requiredOffset[0] = -(0.01f - Math.min(minimumStage, positiveStage));
                // Otherwise the shift makes the smaller of minimum stage and first stage land at
                // 0.01 after shifting; element 1 is the lowest positive stage, or the nodata value
                // if lower.
                requiredOffset[1] = minimumApplicableStage(hs, nodataLookupOffset);
            }
            requiredOffset[2]=minimumStage;

        } else {
            // The stage at zero flow is the boundary between the positive and negative parts, and
            // the minimum stage is raised to it.
            float positiveNegativeBoundary = hs[zeroIndex];
            if (minimumStage < positiveNegativeBoundary) minimumStage = positiveNegativeBoundary;

            // A positive boundary, or one equal to the nodata value, needs no shift.
            if (positiveNegativeBoundary > 0 || (!Float.isNaN(nodataLookupOffset) && positiveNegativeBoundary == nodataLookupOffset)) {
                // start of  imposed lookup table includes positive stages
                // in case of extrapolation we define a relation between positive and negative lookup table
                // nodata low discharge in lookup table in schematised as correction to nodata value

                // H=0 if nodataStage  represents missing in the lookuptable in the schematisation
                // Two situations possible 1) zero in lut 2) zero included by offset
                // so 1) expressed as relative level  nodata level negative
                requiredOffset[0] = 0;
                requiredOffset[1] = positiveNegativeBoundary;
            }
            // Exclusive of the branch above; the shift lifts the boundary to 0.01, e.g. boundary
            // -0.5 gives shift -0.51, and h - shift then puts the boundary at 0.01. If neither
            // branch applies, shift and stage stay 0.
            if (positiveNegativeBoundary <= 0 && (Float.isNaN(nodataLookupOffset) || positiveNegativeBoundary < nodataLookupOffset)) {
                requiredOffset[0] = -(0.01f - positiveNegativeBoundary);
                requiredOffset[1] = minimumApplicableStage(hs, nodataLookupOffset);
            }
            requiredOffset[2]=minimumStage;
        }

        return requiredOffset;
    }

    /**
     * Returns the smallest positive stage, or Float.MAX_VALUE when none is positive, lowered to
     * the nodata value when one is given: hs {-1, 0.5, 2} gives 0.5.
     */
    private static float minimumApplicableStage(float[] hs, float nodataLookupOffset) {
            //Determine min stage with offset but ensure zero or nodata value is included in the minimum and maximum stage
            //        todo copied
            float minH = Float.MAX_VALUE;
            for (float h : hs) {
                if (minH > h && h > 0){
                    minH = h;
                }
            }

            // A NaN nodata value means none, so only the table's stages count.
            if (Float.isNaN(nodataLookupOffset)) {
                return minH;
            } else {
                //        todo copied
                return Math.min(minH, nodataLookupOffset);
            }
        }



    /**
     * Swaps the columns to look up the stage at discharge 0.0001, clamped to the table ends; qs
     * must be sorted ascending for this lookup.
     */
    private static float stageAlmostZeroFlow(float[] hs, float[] qs) {
        float index = interpolate(qs, hs, 0.0001f, false, false, false);
        return index;
    }

    /**
     * Check if the value type (scalar or coverage) of the input and output timeseries is the same
     *
     * @param inputArrays
     * @param outputArrays
     * @throws Exception
     */
    public static void validateScalarsOrGrids(TimeSeriesArray inputArrays, TimeSeriesArray outputArrays) throws Exception {
        // Compares only the types of the two arrays passed in.
        TimeSeriesArray.Type firstOutputValue = outputArrays.getType();
        if (inputArrays.getType() != firstOutputValue) {
            // The message names every non-scalar type coverage, scalar maps included.
            throw new Exception("Invalid configuration: input variable has type " +
                    (inputArrays.getType() == TimeSeriesArray.Type.SCALAR ? "scalar" : "coverage") +
                    " while output variable has type " +
                    (firstOutputValue == TimeSeriesArray.Type.SCALAR ? "scalar" : "coverage") +
                    ". Please make sure the input variable has the same value type (scalar or coverage) as the output variable.");
        }
    }

    /**
     * Rejects the first array that is not scalar; an empty array passes.
     */
    public static void validateScalars(TimeSeriesArray [] inputArray) throws Exception {
        for (TimeSeriesArray timeSeriesArray : inputArray) {
            if (timeSeriesArray.getType() != TimeSeriesArray.Type.SCALAR) {
                throw new Exception(("Invalid configuration: this transformation can only handle variables with value type scalar."));
            }
        }
    }

    /**
     * Rejects the first array that is not a coverage; an empty array passes.
     */
    public static void validateGrids(TimeSeriesArray [] inputArray) throws Exception {
        for (TimeSeriesArray timeSeriesArray : inputArray) {
            if (timeSeriesArray.getType() != TimeSeriesArray.Type.COVERAGE) {
                throw new Exception(("Invalid configuration: this transformation can only handle variables with value type coverage."));
            }
        }
    }

    /**
     * Null or empty gives false; all headers must be FewsTimeSeriesHeader, or the cast throws.
     */
    public static boolean containsSingleLocation(TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays == null) {
            return false;
        }
        if (timeSeriesArrays.isEmpty()) {
            return false;
        }
        // Headers are collected in array order, so the first header passed below is also element 0
        // of the collection.
        FewsTimeSeriesHeader[] fewsTimeSeriesHeaderArray = new FewsTimeSeriesHeader[timeSeriesArrays.size()];
        for (int i = 0; i < fewsTimeSeriesHeaderArray.length; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            fewsTimeSeriesHeaderArray[i] = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        }
        FewsTimeSeriesHeaders fewsTimeSeriesHeaders = new FewsTimeSeriesHeaders(fewsTimeSeriesHeaderArray);
        return containsSingleLocation((FewsTimeSeriesHeader) timeSeriesArrays.get(0).getHeader(), fewsTimeSeriesHeaders);
    }

    /**
     * Compares every header from index 1 onward with fewsTimeSeriesHeader1, which is taken to be
     * element 0; one header gives true.
     */
    public static boolean containsSingleLocation(FewsTimeSeriesHeader fewsTimeSeriesHeader1, FewsTimeSeriesHeaders fewsTimeSeriesHeaders) {
        int size = fewsTimeSeriesHeaders.size();
        for (int i = 1; i < size; i++) {//first already processed
            FewsTimeSeriesHeader fewsTimeSeriesHeader2 = fewsTimeSeriesHeaders.get(i);
            if (!fewsTimeSeriesHeader1.locationEquals(fewsTimeSeriesHeader2.getLocation())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The collection must not be empty; element 0's ensemble member is compared by equals with
     * each other header's.
     */
    public static boolean containsSingleEnsembleMember(FewsTimeSeriesHeaders fewsTimeSeriesHeaders) {
        FewsTimeSeriesHeader fewsTimeSeriesHeader1 = fewsTimeSeriesHeaders.get(0);
        int size = fewsTimeSeriesHeaders.size();
        for (int i = 1; i < size; i++) {//first already processed
            FewsTimeSeriesHeader fewsTimeSeriesHeader2 = fewsTimeSeriesHeaders.get(i);
            if (!fewsTimeSeriesHeader1.getEnsembleMember().equals(fewsTimeSeriesHeader2.getEnsembleMember())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same null and empty handling and header cast as containsSingleLocation.
     */
    public static boolean containsSingleEnsembleMember(TimeSeriesArrays timeSeriesArrays) {
        if (timeSeriesArrays == null) {
            return false;
        }
        if (timeSeriesArrays.isEmpty()) {
            return false;
        }
        FewsTimeSeriesHeader[] fewsTimeSeriesHeaderArray = new FewsTimeSeriesHeader[timeSeriesArrays.size()];
        for (int i = 0; i < fewsTimeSeriesHeaderArray.length; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            fewsTimeSeriesHeaderArray[i] = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        }
        FewsTimeSeriesHeaders fewsTimeSeriesHeaders = new FewsTimeSeriesHeaders(fewsTimeSeriesHeaderArray);
        return containsSingleEnsembleMember(fewsTimeSeriesHeaders);
    }

    /**
     * The first input decides the value type; the first output is used only when there is no
     * input, and having neither throws.
     */
    public static TimeSeriesArray.Type getTimeSeriesValueType(TimeSeriesArray[] inputArrays, TimeSeriesArray[] outputArrays) {
        TimeSeriesArray.Type timeSeriesArrayType;
        if (inputArrays != null && inputArrays.length > 0) {
            TimeSeriesArray inputArray = inputArrays[0];
            timeSeriesArrayType = inputArray.getType();
        } else if (outputArrays != null && outputArrays.length > 0) {
            timeSeriesArrayType = outputArrays[0].getType();
        } else {
            throw new IllegalStateException("transformation has no input and no output time series");
        }
        return timeSeriesArrayType;
    }

    /**
     * Only the first output counts; later outputs of another type do not change the result.
     */
    public static TimeSeriesArray.Type getFirstOutputTimeSeriesValueType(TimeSeriesArray[] outputArrays) {
        TimeSeriesArray.Type timeSeriesArrayType;
        if (outputArrays != null && outputArrays.length > 0) {
            timeSeriesArrayType = outputArrays[0].getType();
        } else {
            throw new IllegalStateException("transformation has no output time series");
        }
        return timeSeriesArrayType;
    }

    /**
     * Returns true if maxGap exceeds the maximum allowed gap for the array's location (given by locationId). The maximally allowed gap is defined by
     * the gap-function.
     * todo maybe use Period to determine maximum allowed gap
     * @param array a time series array from which the locationId is determined and used to find the gap maximum allowed gap
     * @param maxGap the gap in the time series
     * @param gapFunction the function to determine the gapsize based on locationAttributes
     * @param locations a collection with per locationId a map of attributes (based on the filter used for gapfunction)
     *                  containing for instance river catchment.
     */
    public static boolean isGapBiggerThanMax(TimeSeriesArray array, int maxGap, NumberAttributeFunction gapFunction,
                                             RegionLocations locations) {
        // Without a gap function no gap is too large.
        if (gapFunction == null) {
            return false;
        }

        // that default Long.MAX_VALUE needs to be passed forces us to the NumberLegendItem.getNumber(LocationAttributes, long)
        // method which returns NaN if no other value is found
        double targetMaximumGap = gapFunction.getNumber(locations.isEmpty() ? null : locations.get( array.getHeader().getLocationId()), Long.MAX_VALUE );

        // A NaN maximum, i.e. no value found for the location, counts as exceeded; otherwise the
        // gap must be strictly larger: with maximum 5, gap 6 is true and 5 false.
        return Double.isNaN( targetMaximumGap ) || maxGap > targetMaximumGap;
    }

    /**
     * Returns TimeSeriesArrays with timeSeriesArray for all Geometry labels (run coordinates).
     *
     * @param timeSeriesArrays an unfiltered collection of time series arrays to be filtered for missing time dependent geometries.
     * @param geometry a time dependent geometry.
     * @return a TimeSeriesArrays with timeSeriesArray for all Geometry labels (run coordinates).
     */
    public static TimeSeriesArrays filterForTimeDependentGeometry(TimeSeriesArrays timeSeriesArrays, Geometry geometry) {
        // Without a geometry or with matching sizes the input is returned unfiltered, without
        // checking labels.
        if (geometry == null) {
            return timeSeriesArrays;
        }
        // Equal size is taken to mean every label is present.
        if (timeSeriesArrays.size() == geometry.size()) {
            return timeSeriesArrays;
        }
        TimeSeriesArrays filteredTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, geometry.size());
        int size = timeSeriesArrays.size();

        // Arrays must appear in label order: each one is compared only with the next label still
        // unmatched.
        for (int i = 0; i < size; i++) {
            // Labels A, C with arrays A, B, C keep A, skip B since it is not C, then keep C and
            // return.
            String label = geometry.getLabel(filteredTimeSeriesArrays.size());
            assert label != null;
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (timeSeriesArray.getHeader().locationIdEquals(label)) {
                filteredTimeSeriesArrays.add(timeSeriesArray);
                if (filteredTimeSeriesArrays.size() == geometry.size()) {
                    return filteredTimeSeriesArrays;
                }
            }
        }

        // Reached when fewer arrays matched than the geometry has labels.
        assert filteredTimeSeriesArrays.size() == geometry.size();
        return filteredTimeSeriesArrays;
    }

    /**
     * Returns periods divided by UPDATE_DATE, RELATION_PERIOD_END, RELATION_PERIOD_START, LOCATION_RELATION_CHANGES_TIME, LOCATION_VISIBILITY_CHANGES_TIME and
     * OVERLAPPING_LOCATION.
     *
     * @param inputTimeSeriesSets an array of all TimeSeriesSets
     * @param period the transformation period
     * @param relation the task run relation
     * @param descriptor a descriptor for the task run
     * @return a list of periods divided by all time dependent changes
     */
    public static Period[] getPeriodsSplitOverTimeDependentLocationSetChanges(TimeSeriesSet[] inputTimeSeriesSets, Period period,
                                                                              LocationRelation relation, TaskRunDescriptor descriptor) {

        // Collects every time at which a location set's constraints, visibility or relations
        // change, for all input sets.
        TimeSet timeSet = new TimeSet(16);
        long end = Long.MIN_VALUE;
        long start = Long.MAX_VALUE;
        // Start and end are widened to cover the view periods, or overruling times, of all sets
        // with a location set.
        for (int i = 0; i < inputTimeSeriesSets.length; i++) {
            TimeSeriesSet inputTimeSeriesSet = inputTimeSeriesSets[i];
            LocationSet locationSet = inputTimeSeriesSet.getLocationSet();
            // Sets without a location set add no change times and leave start and end alone.
            if (locationSet != null) {
                start = getStartTimeForTimeDependentChanges(start, inputTimeSeriesSet, descriptor);
                end = getEndTimeForTimeDependentChanges(end, inputTimeSeriesSet, descriptor);

                // LOCATION_SET_CONSTRAINT_CHANGES_TIME
                locationSet.findTimeDependentConstraintChangeTimes(timeSet);

                // LOCATION_VISIBILITY_CHANGES_TIME
                locationSet.findLocationVisibilityChangeTimes(Period.ANY_TIME, timeSet);

                // Relation change times are sought only when the task or the set defines a
                // relation.
                LocationRelation[] definedLocationRelationArray = getLocationRelations(relation, inputTimeSeriesSet);
                if (definedLocationRelationArray.length != 0) {

                    // LOCATION_RELATION_START_TIME, LOCATION_RELATION_END_TIME
                    locationSet.findLocationRelationChangeTimes(period, timeSet, definedLocationRelationArray);
                }
            }
        }

        // Long.MIN_VALUE and Long.MAX_VALUE are removed so open-ended boundaries do not count as
        // changes.
        long[] timesArray = LongArrayUtils.removeAll( timeSet.toSortedArray(), Long.MIN_VALUE);
        timesArray = LongArrayUtils.removeAll( timesArray, Long.MAX_VALUE);
        // No real change time means no split, and ANY_TIME is returned rather than the requested
        // period.
        if (timesArray.length == 0) {
            return new Period[]{Period.ANY_TIME};
        }
        // Start and end still at their initial values mean no set contributed, so the requested
        // period is returned.
        if (start == Long.MAX_VALUE && end == Long.MIN_VALUE) {
            return new Period[]{period};
        }

        // Period.create may yield NEVER for these bounds, which is handled next.
        Period timeDependentPeriod = Period.create(start, end);

        // An open-ended requested period cannot be cut against NEVER, so the run is not split and
        // a configuration warning is logged.
        if (timeDependentPeriod == Period.NEVER && (!period.hasEnd()||!period.hasStart())) {
            //NEVER is not compatible with any other period. Requested? Do not split.
            log.warn("Config.Warn: Time dependent changes found without a relative view period for input or predefined transformation run period. Run period not split over time dependent location set changes or time dependent location relation changes.");
            return new Period[]{period};
        }
        // The splitting range is the overlap of the time-dependent range and the requested period.
        Period runPeriod = timeDependentPeriod.getCommon(period);
        // Only change times inside that overlap split it.
        timesArray = Clasz.longs.newArrayFromWhere( timesArray, runPeriod::contains);
        if (timesArray.length == 0) {
            return new Period[]{runPeriod};
        } else {
            // Splits at each remaining change time: range [0,100] with times 30 and 60 gives
            // [0,29], [30,59] and [60,100].
            return TransformationModuleUtils.createPeriods( runPeriod.getStartTime(), runPeriod.getEndTime(), timesArray);
        }
    }

    private static long getEndTimeForTimeDependentChanges(long end, TimeSeriesSet inputTimeSeriesSet, TaskRunDescriptor descriptor) {
        long time0 = descriptor.getTime0();
        long overulingEndTime = descriptor.getRunTime().getOverrulingEndTime(Ensemble.ONLY_MAIN);
        Period period = inputTimeSeriesSet.getRelativeViewPeriod().toPeriod(time0);
        // Long.MAX_VALUE means the task run has no overruling end; an overrulable set with one
        // uses it, otherwise the set's view period end at time zero, and the larger of that and
        // end is kept.
        boolean endOverrulable = inputTimeSeriesSet.isEndOverrulable() && overulingEndTime != Long.MAX_VALUE;
        if (endOverrulable && overulingEndTime > end)
            end = overulingEndTime;
        if (!endOverrulable && period.getEndTime() > end)
            end = period.getEndTime();
        return end;
    }

    /**
     * Mirror of the end rule: Long.MIN_VALUE means no overruling start, and the smaller start is
     * kept.
     */
    private static long getStartTimeForTimeDependentChanges(long start, TimeSeriesSet inputTimeSeriesSet, TaskRunDescriptor descriptor) {
        long time0 = descriptor.getTime0();
        long overulingStartTime = descriptor.getRunTime().getOverrulingStartTime(Ensemble.ONLY_MAIN);
        Period period = inputTimeSeriesSet.getRelativeViewPeriod().toPeriod(time0);
        boolean startOverrulable = inputTimeSeriesSet.isStartOverrulable() && overulingStartTime != Long.MIN_VALUE;
        if (startOverrulable && overulingStartTime < start)
            start = overulingStartTime;
        if (!startOverrulable && period.getStartTime() < start)
            start = period.getStartTime();
        return start;
    }

    // todo use LocationRelation list (no arrays)
    private static LocationRelation[] getLocationRelations(LocationRelation relation, TimeSeriesSet inputTimeSeriesSet) {
        // Returns the non-NONE relations, the task relation first: none, one or both.
        LocationRelation setLocationRelation = inputTimeSeriesSet.getLocationRelation();
        if (relation == LocationRelation.NONE && setLocationRelation == LocationRelation.NONE) {
            return LocationRelation.clasz.emptyArray();
        }
        if (relation == LocationRelation.NONE) {
            return new LocationRelation[]{setLocationRelation};
        }
        if (setLocationRelation == LocationRelation.NONE) {
            return new LocationRelation[]{relation};
        }
        return new LocationRelation[]{relation, setLocationRelation};
    }

    /**
     * Starts from the function's forecast search period and lets the task run overrule its start
     * or end as far as the function's flags allow.
     */
    public static Period getForecastSearchPeriod(TaskRunDescriptor taskRunDescriptor, MultipleForecastsInputFunction multipleForecastsInputFunction) {
        Period forecastSearchPeriod = multipleForecastsInputFunction.getForecastSearchPeriod();
        forecastSearchPeriod = FewsUtils.getOverruledPeriod(taskRunDescriptor, forecastSearchPeriod,
                multipleForecastsInputFunction.isStartOverrulable(), multipleForecastsInputFunction.isEndOverrulable());
        return forecastSearchPeriod;
    }

    /**
     * Checks that the table runs one way; the array must not be empty, as element 0 is read first.
     */
    public static void isAscendingOrDescending(float[] arrayValues) throws WorkflowPluginException {
        float previousEntry = arrayValues[0];
        int lessThanCount = 0;
        int moreThanCount = 0;
        // Equal neighbours add to both counts, so flat runs never break either direction.
        for (int i = 1; i < arrayValues.length; i++) {
            if (arrayValues[i] >= previousEntry) {
                lessThanCount += 1;
            }
            if (arrayValues[i] <= previousEntry) {
                moreThanCount += 1;
            }
            previousEntry = arrayValues[i];
        }
        if (lessThanCount == arrayValues.length || moreThanCount == arrayValues.length) {
            return;
        }

        // The direction with more steps wins; a tie counts as descending.
        boolean ascending = lessThanCount > moreThanCount;
        previousEntry = arrayValues[0];
        for (int i = 1; i < arrayValues.length; i++) {
            // The first step against the chosen direction throws: {1, 2, 3, 2, 5} has 3 rising and
            // 1 falling steps, so it is ascending and the drop at index 3 throws.
            if (arrayValues[i] < previousEntry && ascending) {
                logTableData(arrayValues, i);
            }
            if (arrayValues[i] > previousEntry && !ascending) {
                logTableData(arrayValues, i);
            }
            previousEntry = arrayValues[i];
        }
    }

    /**
     * Should only be used by isAscending.
     * @param arrayValues
     * @param rowIndexNotDescending
     * @throws WorkflowPluginException
     */
    private static void logTableData(float[] arrayValues, int rowIndexNotDescending) throws WorkflowPluginException {
        StringBuilder stringBuilder = new StringBuilder();
        // print 3 values before and after
        int indexStart = rowIndexNotDescending - 3;
        // The window runs from three before the offending row up to two after it, clipped to the
        // array; index 3 of {1, 2, 3, 2, 5} shows all five values.
        int indexTail = rowIndexNotDescending + 3;

        // Indices outside the array are skipped rather than stopping the loop.
        while (indexStart < indexTail) {
            if (indexStart >= 0 && indexStart < arrayValues.length) {
                stringBuilder.append(" " + arrayValues[indexStart]);
            }
            indexStart++;
        }
        // Always throws, so each call ends the check.
        throw new WorkflowPluginException("Table data is not ascending or descending:" + stringBuilder.toString());
    }

    /**
     * Keeps the non-empty arrays of each group and drops groups that end up empty, so result
     * positions no longer line up with input positions.
     */
    public static TimeSeriesArrays[] rejectEmpty(TimeSeriesArrays[] inputTimeSeries) {
        ArrayList<TimeSeriesArrays> timeSeriesArraysList = new ArrayList<TimeSeriesArrays>(inputTimeSeries.length);
        for (int i = 0; i < inputTimeSeries.length; i++) {
            // getNonEmpty returns a subset of the group; the group in the input array is not
            // changed here.
            TimeSeriesArrays subset = inputTimeSeries[i].getNonEmpty();
            if (!subset.isEmpty()) {
                timeSeriesArraysList.add( subset);
            }
        }
        return timeSeriesArraysList.toArray(new TimeSeriesArrays[timeSeriesArraysList.size()]);
    }

    /**
     * Returns the output times in the transformation period, or null when there are none, so
     * callers skip the run; at least one output array is needed for the log message.
     */
    public static long[] createTimes(TimeSeriesArray[] outputTimeSeriesArrays, Period transformationPeriod) {
        long[] outputTimes = createTimesArray(outputTimeSeriesArrays, transformationPeriod);
        // A null array and an empty array are handled alike.
        if (outputTimes == null || outputTimes.length == 0) {
            log.debug("No output times in run period for output variables for location "
                    + outputTimeSeriesArrays[0].getHeader().getLocationId()
                    + ". This can happen for non-equidistant output time series. Transformation will not run.");
            return null;
        }
        return outputTimes;
    }

    /**
     * One output uses its own times in the period; several are combined through
     * TimeSeriesArrays.getTimes.
     */
    private static long[] createTimesArray(TimeSeriesArray[] outputArrays, Period period) {
        if (outputArrays.length == 1) {
            TimeSeriesArray array = outputArrays[0];
            return array.toTimesArray(period);
        }
        return new TimeSeriesArrays(outputArrays).getTimes( period);
    }

    /**
     * Returns the size of the largest Locations entry; a String entry counts as one location,
     * other entries are ignored, and an empty list gives 0.
     */
    public static int getMaxLocations(ArrayList locationList) {
        int maxSize = 0;
        int max = locationList.size();
        for ( int i = 0; i < max; i++) {
            // The list is raw, so each entry's type is tested at run time.
            if (locationList.get( i) instanceof Locations) {
                Locations locations = (Locations)locationList.get( i);
                if( maxSize < locations.size()) {
                    maxSize = locations.size();
                }
            } else if (locationList.get( i) instanceof String) {
                // A single id never lowers a larger maximum already found.
                maxSize = Math.max(maxSize, 1);
            }
        }
        return maxSize;
    }
}

/*
 * Static helpers for a time series transformation module, grouped around four jobs: reading
 * configuration objects (variable definitions, statistics types, range limits and the one non-null
 * choice inside a castor group), finding and caching a function's InputVariable and OutputVariable
 * fields by reflection, choosing a TransformationRunner for a function and running it on given
 * arrays, and flag arithmetic that splits a flag into an origin and a reliability indicator (each
 * 0 to 2) and builds it back. The runTransformation overloads pick a runner from the function's
 * interfaces, fill the function's variables, then hand arrays, variables and period to that
 * runner. The table interpolation methods serve stage and discharge lookups with optional
 * logarithmic mode and offset tables. Two static concurrent maps keyed by class hold reflected
 * methods and fields and are shared by every caller and thread.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.FunctionChoiceGroup;
import nl.ixvodex.fews.castor.RangeConditionComplexType;
import nl.ixvodex.fews.castor.RangeDependentTransformationComplexType;
import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionDataInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.TwoDimensionalLookupFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.stagedischarge.LookupTableOffset;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialNativeFortranFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleVariableOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputPeriodIndicator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.TransformationPeriodCondition;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.BackwardCompatibilityTransformationRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.InterpolationSpatialNativeFortranRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.InterpolationSpatialTransformationRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.MultipleTimeTransformationRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.SingleTimeTransformationRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.TransformationRunner;
import nl.ixvodex.fews.util.converter.Limits;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class TransformationModuleUtils {
    /**
     * Written to only by adjustIndexForOutOfRangeCondition, and only when debug logging is
     * enabled.
     */
    private static final Logger log = Logger.getLogger(TransformationModuleUtils.class);

    /**
     * Declared methods per class, filled lazily by loadCastorChoiceObject; two threads that miss
     * at the same time both reflect and put, and the later put simply replaces the earlier array.
     */
    private static ConcurrentMap<Class<?>, Method[]> functionChoiceCache = new ConcurrentHashMap<Class<?>, Method[]>();
    /**
     * All fields of a function class including its superclasses, filled by
     * getDeclaredFieldsFromCache; the cached array is handed out as is, so callers must not write
     * into it.
     */
    private static ConcurrentMap<Class<?>, Field[]> declaredFieldCache = new ConcurrentHashMap<Class<?>, Field[]>();

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private TransformationModuleUtils() {

    }

    /**
     * The variable definitions by variable id; a variable id defined twice is a config error.
     */
    public static Map<String, nl.ixvodex.fews.castor.VariableDefinitionComplexType> getVariableDefinitionsMap(nl.ixvodex.fews.castor.VariableDefinitionComplexType[] variableDefinitions) throws Exception {
        // A plain HashMap built per call, so the result is owned by the caller and not shared.
        Map<String, nl.ixvodex.fews.castor.VariableDefinitionComplexType> variableDefinitionsMap = new HashMap<String, nl.ixvodex.fews.castor.VariableDefinitionComplexType>();
        for (nl.ixvodex.fews.castor.VariableDefinitionComplexType variableDefinition : variableDefinitions) {
            String variableId = variableDefinition.getVariableId();
            // put returns the previous mapping, so a non-null result means the id was seen before;
            // a second null id also counts as a duplicate because HashMap accepts a null key.
            if (variableDefinitionsMap.put(variableId, variableDefinition) != null)
                throw nl.ixvodex.fews.system.data.config.files.ConfigFile.NONE.error("multiple variables defined with id '%s' in configuration.", variableId);
        }
        return variableDefinitionsMap;
    }

    /**
     * The function's forecast search period, with its start and/or end overruled through the task
     * run where the function allows it.
     */
    public static nl.ixvodex.util.Period getForecastSearchPeriod(nl.ixvodex.fews.system.data.runs.TaskRunDescriptor taskRunDescriptor,
            nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction multipleForecastsInputFunction) {
        // Starts from the period configured on the function itself.
        nl.ixvodex.util.Period forecastSearchPeriod = multipleForecastsInputFunction.getForecastSearchPeriod();
        // The two booleans tell the overrule step whether the start and the end of the configured
        // period may be replaced from the task run; the returned period replaces the configured
        // one.
        forecastSearchPeriod = nl.ixvodex.fews.util.FewsUtils.getOverruledPeriod(taskRunDescriptor, forecastSearchPeriod,
                multipleForecastsInputFunction.isStartOverrulable(), multipleForecastsInputFunction.isEndOverrulable());
        return forecastSearchPeriod;
    }

    /**
     * Matching ignores case, so "SUM", "sum" and "Sum" all give SUM; a few configuration names
     * differ from the enum names, for example "percentileExceedence" gives EXCEEDENCE. An unknown
     * name throws a plain Exception and a null name throws NullPointerException at the first
     * comparison.
     */
    public static StatisticsType determineStatisticsType(String groupName) throws Exception {
        if (groupName.equalsIgnoreCase("Sum")) {
            return StatisticsType.SUM;
        } else if (groupName.equalsIgnoreCase("Max")) {
            return StatisticsType.MAX;
        } else if (groupName.equalsIgnoreCase("Count")) {
            return StatisticsType.COUNT;
        } else if (groupName.equalsIgnoreCase("kurtosis")) {
            return StatisticsType.KURTOSIS;
        } else if (groupName.equalsIgnoreCase("mean")) {
            return StatisticsType.MEAN;
        } else if (groupName.equalsIgnoreCase("median")) {
            return StatisticsType.MEDIAN;
        } else if (groupName.equalsIgnoreCase("min")) {
            return StatisticsType.MIN;
        } else if (groupName.equalsIgnoreCase("skewness")) {
            return StatisticsType.SKEWNESS;
        } else if (groupName.equalsIgnoreCase("standardDeviation")) {
            return StatisticsType.STANDARDDEVIATION;
        } else if (groupName.equalsIgnoreCase("percentileExceedence")) {
            return StatisticsType.EXCEEDENCE;
        } else if (groupName.equalsIgnoreCase("percentileNonExceedence")) {
            return StatisticsType.NONEXCEEDENCE;
        } else if (groupName.equalsIgnoreCase("quartile")) {
            return StatisticsType.QUARTILE;
        } else if (groupName.equalsIgnoreCase("rsquared")) {
            return StatisticsType.RSQUARED;
        } else if (groupName.equalsIgnoreCase("variance")) {
            return StatisticsType.VARIANCE;
        }

        throw new Exception("Unknown statistics type: " + groupName);
    }

    /**
     * Only an index above maxIndex is handled; an index below zero passes through unchanged. With
     * maxIndex 9 and index 10.5: NONE gives NaN, MAXMIN clamps to 9 and EXTRAPOLATE keeps 10.5;
     * any other method name throws, and a null method name throws NullPointerException.
     */
    public static float adjustIndexForOutOfRangeCondition(float index, int maxIndex, String extrapolationMethod) throws WorkflowPluginException {
        if (index > maxIndex) {
            if (log.isDebugEnabled())
                log.debug("index is out of range");

            if (extrapolationMethod.equals(TwoDimensionalLookupFunction.NONE)) {
                if (log.isDebugEnabled())
                    log.debug("Extrapolation is not allowed, output will be set to a missing value");
                return Float.NaN;
            } else if (extrapolationMethod.equals(TwoDimensionalLookupFunction.MAXMIN)) {
                if (log.isDebugEnabled())
                    log.debug("index is out of range setting the index to the max index");
                return maxIndex;
            } else if (extrapolationMethod.equals(TwoDimensionalLookupFunction.EXTRAPOLATE)) {
                if (log.isDebugEnabled())
                    log.debug("Extrapolation is need to get the output-value");
                return index;//extrapolation
            } else {
                throw new WorkflowPluginException("Unkown extrapolation option " + extrapolationMethod + " detected");
            }
        } else {
            return index;
        }
    }

    /**
     * Gives the positions 0, 1, ..., length - 1 as floats, for example length 3 gives {0, 1, 2};
     * length 0 gives an empty array and a negative length throws NegativeArraySizeException.
     */
    public static float[] createIndexArray(int length) {
        float[] array = new float[length];

        for (int i = 0; i < array.length; i++) {
            array[i] = i;
        }
        return array;
    }

    /**
     * For each entry in the time series array 'target', replace its value and flag with
     * the value and flag of the matching entry in the time series array 'src'.
     */
    public static void overwriteValuesInTargetWithValuesFromSource(TimeSeriesArray src, TimeSeriesArray target) {
        // Same object on both sides means there is nothing to copy, and this also keeps the array
        // from reading from itself while it writes.
        if (target == src) {
            return;
        }

        // With equal time steps the times line up, so one bulk put over the target's own period
        // does the work; otherwise each target time is looked up in src on its own.
        if (src.getTimeStep().equals(target.getTimeStep())) {
            target.put(src, target.getPeriod());
        } else {
            //loop over all values in target, to check if src has a matching time
            for (int i = 0; i < target.size(); i++) {
                // A target time that src lacks gives -1 and leaves that target entry untouched, so
                // only shared times are overwritten.
                int srcIndex = src.indexOfTime(target.getTime(i));
                if (srcIndex != -1) {
                    // The value is copied first and the flag set afterwards, so each shared entry
                    // ends up with both the value and the flag of src.
                    target.copyFrom(src, srcIndex, i);
                    target.setFlag(i, src.getFlag(srcIndex));
                }
            }
        }
    }

    /**
     * Irregular input steps have no fixed length to compare, so they skip the check; an output
     * step equal to the input step passes because the comparison accepts equal lengths.
     */
    public static void validateAggregationTimeSteps(TimeStep input, TimeStep output, long time) throws WorkflowPluginException {

        if (!input.isRegular()) {
            return;
        }

        // Note the argument order: the output step is A and the input step is B, so the call asks
        // whether the output interval is at least as long as the input interval.
        boolean validateTimeSteps = isTimeStepALargeThanTimeStepB(output, input, time);

        if (!validateTimeSteps) {
            throw new WorkflowPluginException("The time step of the output should be larger than the time step of the input, transformation will not start");
        }
    }

    /**
     * Measures one interval of each step, from its first valid time at or after time to the next
     * valid time, and compares the lengths. For an hourly A and a quarter-hourly B starting from
     * 00:07, A spans 01:00 to 02:00 and B spans 00:15 to 00:30, so B is not longer and the result
     * is true; equal lengths also give true. For steps whose interval length varies, the answer
     * depends on time.
     */
    public static boolean isTimeStepALargeThanTimeStepB(TimeStep timeStepA, TimeStep timeStepB, long time) {
        long firstTimeA = timeStepA.isValidTime(time) ? time : timeStepA.nextTime(time);
        long firstTimeB = timeStepB.isValidTime(time) ? time : timeStepB.nextTime(time);
        long secondTimeA = timeStepA.nextTime(firstTimeA);
        long secondTimeB = timeStepB.nextTime(firstTimeB);

        long lenghtA = secondTimeA - firstTimeA;
        long lenghtB = secondTimeB - firstTimeB;

        if (lenghtB > lenghtA) {
            return false;
        }
        return true;
    }


    /**
     * out[i] becomes value i + 1 minus value i, the change going forward from entry i; the loop
     * stops before the index of the end time, so out needs at least that many entries and the
     * entry at that index gets no value.
     */
    public static void calculateDerivative(TimeSeriesArray in, float[] out) {

        for (int i = 0; i < in.indexOfTime(in.getEndTime()); i++) {
            out[i] = in.getValue(i + 1) - in.getValue(i);
        }
    }

    public static boolean isTidalLow(float[] derivatives) {
        // The assert only fires when assertions are enabled; without them a shorter array throws
        // ArrayIndexOutOfBoundsException and extra entries are ignored.
        assert derivatives.length == 4;
        // With the window from createDerivativeArray, entries 0 and 1 are the changes leading into
        // the centre value and entries 2 and 3 the changes leaving it, so falling then rising
        // marks a trough: {-0.2, -0.1, 0.0, 0.3} is true. Entry 1 must be strictly negative, so a
        // flat approach does not count.
        return derivatives[3] >= 0f && derivatives[2] >= 0f && derivatives[1] < 0f && derivatives[0] <= 0f;
    }

    public static boolean isTidalHigh(float[] derivatives) {
        assert derivatives.length == 4;
        // Mirror of isTidalLow: rising into the centre value, strictly at entry 1, then falling or
        // flat afterwards marks a peak; {0.1, 0.4, -0.2, -0.3} is true.
        return derivatives[3] <= 0f && derivatives[2] <= 0f && derivatives[1] > 0f && derivatives[0] >= 0f;
    }

    public static float[] createDerivativeArray(long time, long[] times, float[] derivatives, int hintIndex) {
        // The search starts at hintIndex, so a caller stepping forward through times can pass its
        // last position and skip the part already passed.
        int pos = LongArrayUtils.binarySearch(times, hintIndex, times.length, time);


        // The window derivatives[pos - 2] to derivatives[pos + 1] must fit, so pos needs at least
        // two entries before it and one after it. With 10 derivatives, pos 8 gives entries 6 to 9
        // while pos 9 gives null; any pos below 2, a negative search result included, also gives
        // null.
        if (pos < 2 || pos > derivatives.length - 2) {
            return null;
        }

        float[] surroundingDerivatives = new float[4];

        for (int i = 0; i < 4; i++) {
            surroundingDerivatives[i] = derivatives[pos - 2 + i];
        }

        return surroundingDerivatives;

    }

    /**
     * Trims the period inward to valid times of the step. With an hourly step, 00:30 to 03:00
     * becomes 01:00 to 03:00; with skipLastTimeStep the end moves back by one time unit to just
     * before 03:00, which is no longer a valid time, so it snaps back to 02:00. Irregular steps
     * keep the raw bounds, and a period too short to hold a valid time gives Period.NEVER.
     */
    public static Period createValidPeriod(TimeStep timeStep, Period period, boolean skipLastTimeStep) {

        long endtime = period.getEndTime();

        if (skipLastTimeStep)
            endtime = endtime - 1;

        long startTime = !timeStep.isValidTime(period.getStartTime()) && timeStep.isRegular() ? timeStep.nextTime(period.getStartTime()) : period.getStartTime();
        long endTime = !timeStep.isValidTime(endtime) && timeStep.isRegular() ? timeStep.previousTime(endtime) : endtime;

        if (startTime > endTime) {
            return Period.NEVER;
        }

        return new Period(startTime, endTime);
    }


    /**
     * Copies each real header from the arrays onto the variable at the same index, so the variable
     * arrays must be at least as long as the time series arrays; arrays whose header is NONE leave
     * their variable's header unchanged. Output headers are also copied for
     * MultipleTimeMultipleArrayInputMultipleVariableOutput functions, input headers only for
     * single-time and multiple-time functions.
     */
    public static void loadHeadersInVariables(TimeSeriesArray input[], TimeSeriesArray output[], InputVariable[] inputVariables, OutputVariable[] outputVariables, Function function) {

        if (function instanceof SingleTimeFunction || function instanceof MultipleTimeFunction) {
            for (int j = 0; j < input.length; j++) {

                TimeSeriesHeader header = input[j].getHeader();
                if (!header.equals(TimeSeriesHeader.NONE)) {
                    inputVariables[j].setHeader(header);
                }
            }
        }

        if (function instanceof SingleTimeFunction || function instanceof MultipleTimeFunction || function instanceof MultipleTimeMultipleArrayInputMultipleVariableOutput) {
            for (int j = 0; j < output.length; j++) {
                TimeSeriesHeader header = output[j].getHeader();
                if (!header.equals(TimeSeriesHeader.NONE)) {
                    outputVariables[j].setHeader(header);
                }
            }
        }

    }

    /**
     * Covers fields declared as a single InputVariable and fields declared as an InputVariable
     * array.
     */
    public static ArrayList<Field> retrieveAllInputVariableFields(Function function) {
        return retrieveAllMatchingFields(function, InputVariable.class, InputVariable[].class);
    }

    /**
     * Types are compared with equals, so a field declared with a subclass of the wanted type is
     * not picked up. The result follows the cached order: fields of the concrete class first, then
     * those of each superclass.
     */
    public static ArrayList<Field> retrieveAllMatchingFields(Function function, Class<?> singleInputField, Class<?> arrayInputField) {
        ArrayList<Field> inputFields = new ArrayList<Field>();

        Field[] matchingFields = getDeclaredFieldsFromCache(function);
        Field matchingField = null;

        for (int i = 0; i < matchingFields.length; i++) {
            matchingField = matchingFields[i];

            if (matchingField.getType().equals(singleInputField) || matchingField.getType().equals(arrayInputField)) {
                inputFields.add(matchingField);
            }
        }

        if (inputFields.size() == 0) {
            System.out.println("dd");
        }

        return inputFields;
    }

    /**
     * Unlike the input lookup this reads only the concrete class's own fields, bypasses the cache
     * and matches only a single OutputVariable, not an array; every field it sees is made
     * accessible along the way.
     */
    public static ArrayList<Field> retrieveAllOutputFields(Function function) {
        ArrayList<Field> inputFields = new ArrayList<Field>();
        Field[] matchingFields = function.getClass().getDeclaredFields();
        Field matchingField = null;

        for (int i = 0; i < matchingFields.length; i++) {
            matchingField = matchingFields[i];
            matchingField.setAccessible(true);

            if (matchingField.getType().equals(OutputVariable.class))
                inputFields.add(matchingField);
        }

        return inputFields;
    }

    /**
     * hierarchically retrieve all declared fields
     * from this class and all it's ascendants.
     */
    private static List<Field> getAllFields(List<Field> fields, Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            fields.add(field);
        }

        if (type.getSuperclass() != null) {
            fields = getAllFields(fields, type.getSuperclass());
        }

        return fields;
    }

    /**
     * Returns null rather than an empty array when no field was found, which
     * getDeclaredFieldsFromCache turns into an empty array.
     */
    private static Field[] getAllFields(Function function) {
        List<Field> allFields = new ArrayList<Field>();

        allFields = getAllFields(allFields, function.getClass());

        if (allFields.size() == 0) {
            return null;
        }

        Field[] fields = new Field[allFields.size()];
        int i = 0;
        for (Field field : allFields) {
            fields[i++] = field;
        }

        return fields;
    }

    /**
     * Reflection runs only on a cache miss; a class with no fields is never stored, so it is
     * reflected again on every call.
     */
    public static Field[] getDeclaredFieldsFromCache(Function function) {

        Field[] matchingFields = declaredFieldCache.get(function.getClass());

        if (matchingFields == null) {
            matchingFields = getAllFields(function);
            if (matchingFields == null)
                return new Field[0];

            declaredFieldCache.put(function.getClass(), matchingFields);
        }

        return matchingFields;
    }


    /**
     * Names match ignoring case, and the first match in subclass-first order wins, so a subclass
     * field hides a superclass field of the same name; no match gives null.
     */
    public static Field retrieveVariableField(String id, Function function) {
        Field[] matchingFields = declaredFieldCache.get(function.getClass());

        if (matchingFields == null) {
            matchingFields = getDeclaredFieldsFromCache(function);
            declaredFieldCache.put(function.getClass(), matchingFields);
        }

        Field matchingField = null;

        for (int i = 0; i < matchingFields.length; i++) {
            Field currentField = matchingFields[i];
            if (currentField.getName().equalsIgnoreCase(id)) {
                matchingField = currentField;
                matchingField.setAccessible(true);
                break;
            }
        }

        return matchingField;
    }

    /**
     * Reads the OutputVariable object that the function instance holds in this field and stores it
     * at index; the field must hold a single OutputVariable, since another type fails the cast
     * with ClassCastException.
     */
    public static void setVariableFields(int index, Field matchingField, Function function, OutputVariable[] variables) throws WorkflowPluginException {
        try {

            matchingField.setAccessible(true);
            OutputVariable variable = (OutputVariable) matchingField.get(function);

            // An unassigned field would leave a null slot that later fails far from its cause, so
            // it stops here with the field and the function's class named.
            if (variable == null) {
                throw new WorkflowPluginException("InputVariable " + matchingField.getName() + " is not initialised in function:" + function.getClass().getSimpleName());
            }
            variables[index] = variable;
        } catch (IllegalAccessException e) {
            throw new WorkflowPluginException("Error while trying to set variable for function");
        }
    }

    /**
     * Input counterpart of the overload above: the field must hold a single, non-null
     * InputVariable, which is stored at index.
     */
    public static void setVariableFields(int index, Field matchingField, Function function, InputVariable[] variables) throws WorkflowPluginException {

        try {

            matchingField.setAccessible(true);
            InputVariable variable = (InputVariable) matchingField.get(function);

            if (variable == null) {
                throw new WorkflowPluginException("InputVariable " + matchingField.getName() + " is not initialised in function:" + function.getClass().getSimpleName());
            }
            variables[index] = variable;
        } catch (IllegalAccessException e) {
            throw new WorkflowPluginException("Error while trying to set variable for function");
        }
    }

    public static void runTransformation(TimeSeriesArray[] input, String inputIds[],
                                         Function function, String outputIds[], TimeSeriesArray[] output, FunctionBaseComplexType functionComplexType, CoefficientSetReader reader) throws Exception {

        // Only functions that accept their configuration object get it, and they get it before any
        // data is injected or the runner starts.
        if (function instanceof FunctionComplexTypeConsumer) {
            ((FunctionComplexTypeConsumer) function).setFunctionComplexType(functionComplexType);
        }
        runTransformation(input, inputIds, function, outputIds, output, reader);
    }

    public static void runTransformation(TimeSeriesArray[] input, String inputIds[],
                                         Function function, String outputIds[], TimeSeriesArray[] output, CoefficientSetReader reader) throws Exception {

        // Built from the counts: when there is one id per input it is the identity {0, 1, 2} for
        // three inputs; when the counts differ it is the single entry {0}, for example three
        // inputs with one id.
        int[] referenceCounter;

        if (input.length != inputIds.length) {
            referenceCounter = new int[1];
        } else {
            referenceCounter = new int[input.length];
            for (int i = 0; i < referenceCounter.length; i++) {
                referenceCounter[i] = i;
            }
        }

        // The runner is chosen from the function's interfaces; a function matching none throws
        // IllegalArgumentException before any data is touched.
        TransformationRunner transformationRunner = createTransformationRunner(function);

        FunctionDataInjector functionVariablesPreparator = new FunctionDataInjector(input, referenceCounter, inputIds, output, outputIds, function);
        // injectData must run before the variables are read back, since getInputVariables and
        // getOutputVariables return what it prepared.
        functionVariablesPreparator.injectData();

        // Only single-time and multiple-time functions get a period, taken from the first output's
        // start and end, so those functions need at least one output array; other functions get
        // null.
        boolean periodIsNeeded = function instanceof SingleTimeFunction || function instanceof MultipleTimeFunction;

        Period period = null;
        if (periodIsNeeded) {
            period = new Period(output[0].getStartTime(), output[0].getEndTime());
        }

        transformationRunner.runTransformation(null, input, output, reader, function, period, 0, functionVariablesPreparator.getInputVariables(), functionVariablesPreparator.getOutputVariables(), null);
    }

    /**
     * Wraps the single arrays and uses the fixed ids "input" and "output"; with one input and one
     * id the reference counter becomes {0}, and no coefficient reader is passed.
     */
    public static void runTransformation(TimeSeriesArray input, Function function, final TimeSeriesArray output) throws Exception {
        TimeSeriesArray[] inputs = new TimeSeriesArray[1];

        inputs[0] = input;

        TimeSeriesArray[] outputs = new TimeSeriesArray[1];

        outputs[0] = output;

        runTransformation(inputs, new String[]{"input"}, function, new String[]{"output"}, outputs, null);

    }

    /**
     * Places a NaN at every valid time from start to end, both ends included, so later puts land
     * on existing entries; an hourly output over 00:00 to 02:00 gets three entries. Irregular
     * steps have no times to generate and are left unchanged.
     */
    public static void setTimeSteps(Period period, TimeSeriesArray output) {

        if (!output.getTimeStep().isRegular())
            return;

        for (long time = period.getStartTime(); time <= period.getEndTime(); time = output.getTimeStep().nextTime(time)) {
            output.putOriginal(time, Float.NaN);
        }
    }

    /**
     * run the function once, with data from input and output as passed parameters.
     *
     * @param input          - Input data
     * @param function       - Function to be executed
     * @param outputTimeStep - time step of the output
     * @param period         - period for which the output is created
     * @return TimeSeriesArray containing the output
     */
    public static TimeSeriesArray runTransformation(TimeSeriesArray input, Function function, TimeStep outputTimeStep, Period period) throws Exception {

        // The start snaps to the nearest valid time, which may lie before the requested start:
        // with an hourly step 00:20 gives 00:00 while 00:40 gives 01:00. The end always snaps back
        // to the previous valid time.
        long startTime = outputTimeStep.isValidTime(period.getStartTime()) ? period.getStartTime() : outputTimeStep.nearestTime(period.getStartTime());
        long endTime = outputTimeStep.isValidTime(period.getEndTime()) ? period.getEndTime() : outputTimeStep.previousTime(period.getEndTime());
        Period correctedPeriod = new Period(startTime, endTime);

        // The output starts with a NONE header and is pre-filled with NaN over the corrected
        // period before the runner writes into it.
        TimeSeriesArray output = new TimeSeriesArray(TimeSeriesHeader.NONE, outputTimeStep);
        setTimeSteps(correctedPeriod, output);

        // create the correct transformation runner
        TransformationRunner transformationRunner = createTransformationRunner(function);

        InputVariable[] variables = new InputVariable[1];
        // The function must declare at least one input field whose value is a single
        // InputVariable; otherwise get(0) throws IndexOutOfBoundsException or the cast in
        // setVariableFields fails.
        ArrayList<Field> inputFields = retrieveAllInputVariableFields(function);
        TransformationModuleUtils.setVariableFields(0, inputFields.get(0), function, variables);

        // The first output field found is used; a function declaring none throws
        // IndexOutOfBoundsException at get(0).
        ArrayList<Field> outputFields = retrieveAllOutputFields(function);
        OutputVariable[] outputVariables = new OutputVariable[1];
        TransformationModuleUtils.setVariableFields(0, outputFields.get(0), function, outputVariables);

        // The input variable takes the header of the input array.
        variables[0].setHeader(input.getHeader());

        // The output variable gets a fresh header carrying only the output time step and no
        // aggregation period, since the output array itself was created with a NONE header.
        DefaultTimeSeriesHeader defaultTimeSeriesHeader = new DefaultTimeSeriesHeader();

        defaultTimeSeriesHeader.setTimeStep(outputTimeStep);
        defaultTimeSeriesHeader.setAggregationPeriod(RelativePeriod.NEVER);
        outputVariables[0].setHeader(defaultTimeSeriesHeader);

        // run the transformation
        transformationRunner.runTransformation(null, new TimeSeriesArray[]{input}, new TimeSeriesArray[]{output}, null, function, correctedPeriod, 0, variables, outputVariables, null);
        // The array pre-filled above, now holding whatever the runner wrote.
        return output;
    }

    /**
     * The output step must be regular; each input step, and the limit variable step when one is
     * given, must then equal it exactly.
     */
    public static void validateTimeSteps(TimeStep[] inputTimeStep, TimeStep outputTimeStep, TimeStep limitVariableTimeStep) throws WorkflowPluginException {
        if (!outputTimeStep.isRegular()) {
            throw new WorkflowPluginException("Invalid configuration: this transformation can only handle time series with an equidistant timeStep.");
        }

        for (int n = 0; n < inputTimeStep.length; n++) {
            if (!inputTimeStep[n].equals(outputTimeStep)) {
                throw new WorkflowPluginException("Invalid configuration: input variable timeStep " + inputTimeStep[n] + " does not equal output variable timeStep " + outputTimeStep + ".");
            }
        }

        if (limitVariableTimeStep != null && !limitVariableTimeStep.equals(outputTimeStep)) {
            throw new WorkflowPluginException("Invalid configuration: limit variable timeStep " + limitVariableTimeStep + " does not equal output variable timeStep " + outputTimeStep + ".");
        }
    }

    /**
     * Calls getOutputValueFlag by reflection so any configuration object can be passed; an object
     * without that method gives null because mustExist is false, and a result of another type
     * fails the cast.
     */
    public static FlagEnumStringType retrieveOutputValueFlag(Object periodDependentTransformationComplexType) throws WorkflowPluginException {
        FlagEnumStringType configuredOutputValueFlag = (FlagEnumStringType) TransformationModuleUtils.invokeMethodWithoutArgs(periodDependentTransformationComplexType, "getOutputValueFlag", false);
        return configuredOutputValueFlag;
    }

    public static void writeSingleValueToOutputArray(TimeSeriesArray input, TimeSeriesArray output, long outputTime,
                                                     int inputIndex, float value) {
        // The value goes in first so that the output time is present when its index is looked up
        // for the flag.
        output.putOriginal(outputTime, value);
        int outputIndex = output.indexOfTime(outputTime);
        // The output entry takes the flag of the input entry at inputIndex, not a flag derived
        // from the value.
        byte flag = input.getFlag(inputIndex);
        output.setFlag(outputIndex, flag);
    }

    /**
     * The new array takes a copy of the header with the new view period and a scalar or coverage
     * type from its time series set; coverages also get the geometry of the original header.
     */
    public static TimeSeriesArray createEmptyTimeSeriesArray(Function function, FewsTimeSeriesHeader fewsTimeSeriesHeader, Period period) {

        FewsTimeSeriesHeader newFewsTimeSeriesHeader = fewsTimeSeriesHeader.createCopyNewViewPeriod(period);

        boolean scalarOrSample = newFewsTimeSeriesHeader.getTimeSeriesSet().isScalarOrSample();
        TimeSeriesArray.Type type = scalarOrSample ? TimeSeriesArray.Type.SCALAR : TimeSeriesArray.Type.COVERAGE;
        TimeSeriesArray newTimeSeriesArray = new TimeSeriesArray(type, newFewsTimeSeriesHeader, newFewsTimeSeriesHeader.getTimeStep());

        if (!scalarOrSample) {
            newTimeSeriesArray.setRequiredGeometry(fewsTimeSeriesHeader.getGeometry());
        }

        // Regular arrays are pre-filled over the whole period, except for functions whose output
        // type is a single data point at the end time, whose arrays are left empty.
        if ((newTimeSeriesArray.getTimeStep().isRegular()) && !(function instanceof OutputType && ((OutputType) function).getOutputType() == OutputType.Type.SINGLE_DATA_POINT_AT_TO)) {
            newTimeSeriesArray.ensurePeriod(period);
        }

        return newTimeSeriesArray;
    }

    //create Flag Indicators

    /**
     * @return 0, 1, 2 if the flag is respectively reliable, doubtful, unreliable
     */
    public static int determineReliabilityIndicatorFromFlag(byte flag) {
        // Reliable is tested first, then doubtful, then unreliable, and the first match decides; a
        // flag matching none throws IllegalArgumentException.
        if (TimeSeriesArray.isReliable(flag)) {
            return 0;
        } else if (TimeSeriesArray.isDoubtful(flag)) {
            return 1;
        } else if (TimeSeriesArray.isUnreliable(flag)) {
            return 2;
        }

        throw new IllegalArgumentException("Flag '" + flag + "' is unknown.");
    }

    /**
     * @return 0, 1, 2 if the flag is respectively original, completed, corrected
     */
    public static int determineOriginIndicatorFromFlag(byte flag) {
        // Same pattern for the origin axis: original, then completed, then corrected, and any
        // other flag throws IllegalArgumentException.
        if (TimeSeriesArray.isOriginal(flag)) {
            return 0;
        } else if (TimeSeriesArray.isCompleted(flag)) {
            return 1;
        } else if (TimeSeriesArray.isCorrected(flag)) {
            return 2;
        }

        throw new IllegalArgumentException("Flag '" + flag + "' is unknown.");
    }

    /**
     * @return 0 if all reliable, 1 if at least one doubtful, 2 if at least one unreliable
     */
    public static int determineFlagIndicatorFromArrays(TimeSeriesArray[] timeSeriesArrays, long time) {

        boolean doubtfullFound = false;
        boolean unreliableFound = false;

        for (int i = 0; i < timeSeriesArrays.length; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays[i];

            int flagIndex = timeSeriesArray.indexOfTime(time);

            if (flagIndex != -1) {
                boolean unreliable = timeSeriesArray.isValueUnreliable(flagIndex);
                boolean doubtfull = timeSeriesArray.isValueDoubtful(flagIndex);

                if (unreliable) {
                    unreliableFound = true;
                }

                if (doubtfull) {
                    doubtfullFound = true;
                }
            }
        }

        if (unreliableFound) {
            return 2;
        } else if (doubtfullFound) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * @return DO NOT set overruling flag to RELIABLE, set to NULL instead. In that case 0 will be returned
     */
    public static int determineConfiguredFlagIndicator(String outputValueFlag) throws WorkflowPluginException {
        // A null flag means no overruling and gives 0, which is why the documentation says to
        // leave it null instead of setting RELIABLE.
        if (outputValueFlag == null) {
            return 0;
        }

        // Compared against the enum's toString form, so only those exact strings for DOUBTFUL and
        // UNRELIABLE are recognised; any other string, RELIABLE included, throws.
        if (outputValueFlag.equals(FlagEnumStringType.DOUBTFUL.toString())) {
            return 1;
        } else if (outputValueFlag.equals(FlagEnumStringType.UNRELIABLE.toString())) {
            return 2;
        }

        throw new WorkflowPluginException("OutputValueFlag '" + outputValueFlag + "' is unknown.");
    }

    /**
     * Applies an indicator from determineConfiguredFlagIndicator: 0 changes nothing, 1 downgrades
     * only reliable entries to doubtful so unreliable ones stay unreliable, and 2 marks every
     * entry from index 0 to size - 1 unreliable.
     */
    public static void overruleValueFlags(TimeSeriesArray timeSeriesArray, int overrulingValueFlagIndicator) throws WorkflowPluginException {
        switch (overrulingValueFlagIndicator) {
            case 0: {
                break;
            }

            case 1: {
                for (int index = 0; index < timeSeriesArray.size(); index++) {
                    if (timeSeriesArray.isValueReliable(index)) {
                        timeSeriesArray.setValueDoubtful(index);
                    }
                }

                break;
            }

            case 2: {
                timeSeriesArray.setValuesUnreliable(0, timeSeriesArray.size() - 1);
                break;
            }

            default: {
                throw new WorkflowPluginException("ValueFlagIndicator '" + overrulingValueFlagIndicator + "' is unknown.");
            }
        }
    }

    /**
     * getMethod finds public methods only, inherited ones included; a missing method either throws
     * or gives null depending on mustExist, while an exception thrown by the method itself is
     * always wrapped.
     */
    public static Object invokeMethodWithoutArgs(Object refObject, String name, boolean mustExist) throws WorkflowPluginException {
        try {
            Method method = refObject.getClass().getMethod(name);
            return method.invoke(refObject);
        } catch (NoSuchMethodException e) {
            if (mustExist) {
                throw new WorkflowPluginException("Method " + name + " does not exist in object " + refObject.getClass().getSimpleName(), e);
            }
            return null;
        } catch (InvocationTargetException e) {
            throw new WorkflowPluginException("Error while trying to invoke method:" + name, e);
        } catch (IllegalAccessException e) {
            throw new WorkflowPluginException("Error while trying to invoke method:" + name, e);
        }
    }

    /**
     * Takes an already resolved Method; both reflection failures are wrapped without an added
     * message.
     */
    public static Object invokeMethodWithoutArgs(Object refObject, Method method) throws WorkflowPluginException {
        try {
            return method.invoke(refObject);
        } catch (IllegalAccessException e) {
            throw new WorkflowPluginException(e);
        } catch (InvocationTargetException e) {
            throw new WorkflowPluginException(e);
        }
    }

    /**
     * The error message names the method, the object's class and the arguments, so a failing call
     * can be traced to its configuration.
     */
    public static Object invokeMethodWithArguments(Object refObject, Method method, Object... arguments) throws WorkflowPluginException {
        try {
            return method.invoke(refObject, arguments);
        } catch (InvocationTargetException e) {
            throw new WorkflowPluginException("Error while trying to invoke method " + method.getName() + " on object " + refObject.getClass().getSimpleName() + " with arguments " + Arrays.asList(arguments) + ".", e);
        } catch (IllegalAccessException e) {
            throw new WorkflowPluginException("Error while trying to invoke method " + method.getName() + " on object " + refObject.getClass().getSimpleName() + " with arguments " + Arrays.asList(arguments) + ".", e);
        }
    }

    /**
     * Only public methods with exactly these parameter types count; no parameter types looks for a
     * method without arguments.
     */
    public static boolean objectHasMethod(Object object, String methodName, Class<?>... parameterTypes) {
        try {
            object.getClass().getMethod(methodName, parameterTypes);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Resolves a public method up front and turns a missing method into a WorkflowPluginException
     * that lists the parameter types.
     */
    public static Method getMethodForClass(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws WorkflowPluginException {
        try {
            return clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new WorkflowPluginException("Method " + methodName + " with parameter types " + Arrays.asList(parameterTypes) + " does not exist in Class " + clazz.getSimpleName(), e);
        }
    }

    /**
     * Class.newInstance needs an accessible constructor without arguments; a checked exception
     * thrown by that constructor itself propagates without being wrapped.
     */
    public static Object createNewInstanceForClass(Class<?> clazz) throws WorkflowPluginException {
        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
            throw new WorkflowPluginException("Error while instantiating class " + clazz.getSimpleName() + ".", e);
        } catch (IllegalAccessException e) {
            throw new WorkflowPluginException("Error while instantiating class " + clazz.getSimpleName() + ".", e);
        }
    }

    /**
     * Every ordered pair of distinct entries is tested, so each pair is checked in both directions
     * and isOverLap need not be symmetric; n entries cost up to n * (n - 1) calls. The first
     * overlap found returns true, and fewer than two entries give false.
     */
    public static boolean hasOverlap(ArrayList<TransformationPeriodCondition> transformationPeriods) {
        for (int i = 0; i < transformationPeriods.size(); i++) {
            TransformationPeriodCondition firstTransformationPeriod = transformationPeriods.get(i);
            for (int i1 = 0; i1 < transformationPeriods.size(); i1++) {
                TransformationPeriodCondition secondTransformationPeriod = transformationPeriods.get(i1);

                if (i1 != i) {
                    if (firstTransformationPeriod.isOverLap(secondTransformationPeriod)) {
                        return true;
                    }
                }

            }
        }

        return false;
    }

    /**
     * Examines the methods of the reference object to find the get method which contains the coefficient set
     *
     * @param refObj - object containing coefficients
     * @return the first non-empty array returned by a getter without arguments
     * @throws WorkflowPluginException when no coefficient set is found or a getter fails
     */
    public static Object getCoefficientSet(Object refObj) throws WorkflowPluginException {
        // Every public getter without arguments is invoked until one returns a non-empty object
        // array; the JVM returns getMethods in no fixed order, so if several getters hold data the
        // one chosen is not fixed. An exception from any getter aborts the search and is wrapped.
        try {
            Class<?> clazz = refObj.getClass();
            Method[] methods = clazz.getMethods();

            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];

                if (method.getParameterTypes().length > 0) {
                    continue; //go to next sibling
                }

                if (!method.getName().startsWith("get")) {
                    continue; //go to next sibling
                }

                Object obj = method.invoke(refObj);

                // Primitive arrays and non-array results are skipped, and so are null results;
                // getClass, for example, returns a Class and is passed over.
                if (obj == null || !(obj instanceof Object[])) {
                    continue; //go to next sibling
                }

                //if coefficient array => method gets found
                boolean hasData = ((Object[]) obj).length > 0;

                // An empty array is treated as not loaded, so the search continues to the next
                // getter.
                if (hasData) {
                    return obj;
                }

            }
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }
        throw new WorkflowPluginException("Coefficient object not loaded with reflection");
    }

    /**
     * This function will return the object in functionChoiceGroup which is not null
     * (e.g. an aggregation or disaggregation object)
     */
    public static CastorObject loadCastorGroupChoiceObject(FunctionChoiceGroup functionChoiceGroup) throws WorkflowPluginException {
        // Getters are checked in this fixed order and the first non-null one wins; the label
        // passed with each object is written out here, not taken from the getter name, so for
        // example getStatisticsEnsemble is labelled StatisticalEnsemble.
        if (functionChoiceGroup.getUser() != null) {
            return new CastorObject(functionChoiceGroup.getUser(), "User");

        } else if (functionChoiceGroup.getSample() != null) {
            return new CastorObject(functionChoiceGroup.getSample(), "Sample");

        } else if (functionChoiceGroup.getTimeShift() != null) {
            return new CastorObject(functionChoiceGroup.getTimeShift(), "TimeShift");

        } else if (functionChoiceGroup.getStructure() != null) {
            return new CastorObject(functionChoiceGroup.getStructure(), "Structure");
        } else if (functionChoiceGroup.getStatisticsEnsemble() != null) {
            return new CastorObject(functionChoiceGroup.getStatisticsEnsemble(), "StatisticalEnsemble");

        } else if (functionChoiceGroup.getStatisticsChildrenLocations() != null) {
            return new CastorObject(functionChoiceGroup.getStatisticsChildrenLocations(), "StatisticalChildrenLocation");


        } else if (functionChoiceGroup.getStatisticsSummary() != null) {
            return new CastorObject(functionChoiceGroup.getStatisticsSummary(), "StatisticalSummary");

        } else if (functionChoiceGroup.getStatisticsSerial() != null) {
            return new CastorObject(functionChoiceGroup.getStatisticsSerial(), "StatisticsSerial");

        } else if (functionChoiceGroup.getStatisticsPeriodic() != null) {
            return new CastorObject(functionChoiceGroup.getStatisticsPeriodic(), "StatisticsPeriodic");

        } else if (functionChoiceGroup.getStageDischarge() != null) {
            return new CastorObject(functionChoiceGroup.getStageDischarge(), "StageDischarge");

        } else if (functionChoiceGroup.getSelection() != null) {
            return new CastorObject(functionChoiceGroup.getSelection(), "Selection");

        } else if (functionChoiceGroup.getReview() != null) {
            return new CastorObject(functionChoiceGroup.getReview(), "Review");

        } else if (functionChoiceGroup.getProfile() != null) {
            return new CastorObject(functionChoiceGroup.getProfile(), "Profile");

        } else if (functionChoiceGroup.getPrecipitation() != null) {
            return new CastorObject(functionChoiceGroup.getPrecipitation(), "Precipitation");

        } else if (functionChoiceGroup.getMoisture() != null) {
            return new CastorObject(functionChoiceGroup.getMoisture(), "Moisture");

        } else if (functionChoiceGroup.getMerge() != null) {
            return new CastorObject(functionChoiceGroup.getMerge(), "Merge");

        } else if (functionChoiceGroup.getLookup() != null) {
            return new CastorObject(functionChoiceGroup.getLookup(), "Lookup");

        } else if (functionChoiceGroup.getInterpolationSpatial() != null) {
            return new CastorObject(functionChoiceGroup.getInterpolationSpatial(), "InterpolationSpatial");

        } else if (functionChoiceGroup.getInterpolationSerial() != null) {
            return new CastorObject(functionChoiceGroup.getInterpolationSerial(), "InterpolationSerial");

        } else if (functionChoiceGroup.getFilter() != null) {
            return new CastorObject(functionChoiceGroup.getFilter(), "Filter");

        } else if (functionChoiceGroup.getDischargeStage() != null) {
            return new CastorObject(functionChoiceGroup.getDischargeStage(), "DischargeStage");

        } else if (functionChoiceGroup.getDisaggregation() != null) {
            return new CastorObject(functionChoiceGroup.getDisaggregation(), "Disaggregation");

        } else if (functionChoiceGroup.getConditional() != null) {
            return new CastorObject(functionChoiceGroup.getConditional(), "Conditional");

        } else if (functionChoiceGroup.getAltitude() != null) {
            return new CastorObject(functionChoiceGroup.getAltitude(), "Altitude");

        } else if (functionChoiceGroup.getAggregation() != null) {
            return new CastorObject(functionChoiceGroup.getAggregation(), "Aggregation");

        } else if (functionChoiceGroup.getAdjust() != null) {
            return new CastorObject(functionChoiceGroup.getAdjust(), "Adjust");

        } else if (functionChoiceGroup.getStatisticsMultipleTime() != null) {
            return new CastorObject(functionChoiceGroup.getStatisticsMultipleTime(), "StatisticsMultipleTime");
        }

        //If an object is added to functionChoiceGroup which is not in this list, some code must be added to this load method
        throw new WorkflowPluginException("Function group is not defined, add definition to load method in TransformationModuleUtils");
    }

    /**
     * This function will find and return the object in refObj that is not null
     *
     * @param refObj Object whose declared getters hold the choice objects (getUser etc)
     * @return Choice object
     * @throws WorkflowPluginException when no getter returns a non-null object or a getter fails
     */
    public static CastorObject loadCastorChoiceObject(Object refObj) throws WorkflowPluginException {
        // Unlike loadCastorGroupChoiceObject this finds the choice by reflection, so it works for
        // any choice class, but the JVM returns declared methods in no fixed order and a class
        // with more than one non-null getter may yield any of them.
        try {
            Class<?> clazz = refObj.getClass();

            Method[] methods = functionChoiceCache.get(clazz);

            if (methods == null) {
                methods = clazz.getDeclaredMethods();

                functionChoiceCache.put(clazz, methods);
            }

            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];

                //if its not a getter, skip the method
                if (!method.getName().startsWith("get") || method.getReturnType() == null) {
                    continue;
                }

                //invoke the method to check if it returns a non-null object, if it does we found our object
                Object obj = method.invoke(refObj);
                if (obj != null) {
                    // The label is the getter name without its "get" prefix, so getAggregation
                    // gives Aggregation.
                    String objectName = method.getName().substring(3);

                    return new CastorObject(obj, objectName);
                }
            }
        } catch (Exception e) {
            throw new WorkflowPluginException(e.getMessage(), e);
        }

        throw new WorkflowPluginException("Choice object not loaded with reflection");
    }

    /**
     * This method will create a map with the limitVariableId, and ranges
     */
    public static Map<String, ArrayList<Limits>> createFunctionRangeMap(RangeDependentTransformationComplexType function) {

        // Keys are limit variable ids; each value lists that variable's ranges in configuration
        // order.
        Map<String, ArrayList<Limits>> map = new HashMap<String, ArrayList<Limits>>();

        for (RangeConditionComplexType rangeConditionComplexType : function.getRange()) {
            String id = rangeConditionComplexType.getLimitVariableId();

            // A missing limit leaves that side open, so a range with only an upper limit of 1.5
            // becomes negative infinity to 1.5.
            float lowerLimit = Float.NEGATIVE_INFINITY;
            float upperLimit = Float.POSITIVE_INFINITY;
            // The castor class keeps the limits as text.
            if (rangeConditionComplexType.getLowerLimit() != null)
                lowerLimit = TextUtils.parseFloat(rangeConditionComplexType.getLowerLimit().trim());

            if (rangeConditionComplexType.getUpperLimit() != null)
                upperLimit = TextUtils.parseFloat(rangeConditionComplexType.getUpperLimit().trim());

            Limits range = new Limits(lowerLimit, upperLimit);

            ArrayList<Limits> list;

            // Get or create the list for this id; two ranges for the same id end up in one list,
            // for example negative infinity to 1.5 followed by 1.5 to positive infinity.
            if (map.get(id) != null) {
                list = map.get(id);
            } else {
                list = new ArrayList<Limits>();
            }
            list.add(range);

            map.put(id, list);
        }
        return map;
    }

    /**
     * The checks run in a fixed order, so a function implementing both MultipleTimeFunction and
     * SingleTimeFunction is reported as MULTIPLE_TIME; a function implementing none throws.
     */
    public static FunctionType determineFunctionType(Function function) {
        if (function instanceof MultipleTimeFunction) {
            return FunctionType.MULTIPLE_TIME;
        }

        if (function instanceof SingleTimeFunction) {
            return FunctionType.SINGLE_TIME;
        }

        if (function instanceof MultipleTimeMultipleArrayInputMultipleArrayOutput) {
            return FunctionType.MULTIPLE_TIME_MULTIPLE_ARRAY_INPUT_MULTIPLE_ARRAY_OUTPUT;
        } else if (function instanceof MultipleTimeMultipleArrayInputMultipleVariableOutput) {
            return FunctionType.MULTIPLE_TIME_MULTIPLE_ARRAY_INPUT_VARIABLE_OUTPUT;
        }

        throw new IllegalArgumentException("Function '" + function + "' does not implement a valid function type interface.");
    }

    /**
     * Order matters: a function implementing several of these interfaces gets the earliest match,
     * so the backward compatibility runner comes before all others and the native Fortran runner
     * before the single-time and spatial ones. A function implementing none throws
     * IllegalArgumentException.
     */
    public static TransformationRunner createTransformationRunner(Function function) {
        if (function instanceof MultipleTimeMultipleArrayInputMultipleArrayOutput) {
            return new BackwardCompatibilityTransformationRunner();
        }

        if (function instanceof InterpolationSpatialNativeFortranFunction) {
            return new InterpolationSpatialNativeFortranRunner();
        }

        if (function instanceof SingleTimeFunction) {
            return new SingleTimeTransformationRunner();
        }

        if (function instanceof InterpolationSpatialFunction) {
            return new InterpolationSpatialTransformationRunner();
        }

        if (function instanceof MultipleTimeFunction || function instanceof MultipleTimeMultipleArrayInputMultipleVariableOutput) {
            return new MultipleTimeTransformationRunner();
        }


        throw new IllegalArgumentException("Function '" + function + "' does not implement a valid function type interface.");
    }

    public static int getIndexUsingTimeIndicator(SingleTimeInputPeriodIndicator.Type timeIndicator, TimeSeriesArray timeSeriesArray, long time) {

        // Each indicator maps to one lookup on the array around time; which index, or what result
        // for no match, is decided by that lookup.
        switch (timeIndicator) {
            case CLOSEST: {
                return timeSeriesArray.closestIndexOfTime(time);
            }

            case PREVIOUS: {
                return timeSeriesArray.lastIndexBeforeTime(time);
            }

            case PREVIOUS_OR_MATCH: {
                return timeSeriesArray.lastIndexBeforeOrAtTime(time);
            }

            case MATCH_OR_MISSING: {
                return timeSeriesArray.indexOfTime(time);
            }

            case NEXT_OR_MATCH: {
                return timeSeriesArray.firstIndexAfterOrAtTime(time);
            }

            case NEXT: {
                return timeSeriesArray.firstIndexAfterTime(time);
            }

            default: {
                throw new IllegalArgumentException("SingleTimeInputPeriodIndicator '" + timeIndicator + "' is unknown.");
            }
        }
    }

    /**
     * A flagFromOutput of -1 is taken as the output carrying no flag of its own, so one is built
     * from the input indicator: 0, 1 and 2 give 0, 3 and 6, the same bytes
     * createFlagFromFlagIndicators gives for origin 0. For example -1 with input indicator 1 gives
     * 3, and a configured indicator of 2 then makes that unreliable.
     */
    public static byte createOutputFlag(byte flagFromOutput, int flagIndicatorFromInputs, int configuredOutputFlagIndicator) throws WorkflowPluginException {

        byte outputFlag;

        if (flagFromOutput != -1) {
            outputFlag = flagFromOutput;
        } else {
            switch (flagIndicatorFromInputs) {
                case 0: {
                    outputFlag = 0;
                    break;
                }

                case 1: {
                    outputFlag = 3;
                    break;
                }

                case 2: {
                    outputFlag = 6;
                    break;
                }

                default: {
                    throw new WorkflowPluginException("ValueFlagIndicator '" + flagIndicatorFromInputs + "' is unknown.");
                }
            }
        }

        // The configured indicator is applied last and can only lower the reliability of the flag
        // chosen above.
        outputFlag = overruleFlagReliability(outputFlag, configuredOutputFlagIndicator);

        return outputFlag;
    }

    /**
     * Overrules the reliability indicator of this flag with the overruling reliability indicator,
     * but only when the overruling indicator is more unreliable than the flag's own indicator.
     *
     * @param flag                           the flag to overrule
     * @param overrulingReliabilityIndicator 0, 1 or 2 for respectively reliable, doubtful or unreliable
     * @return the resulting flag
     * @throws WorkflowPluginException when the overruling indicator is unknown
     */
    private static byte overruleFlagReliability(byte flag, int overrulingReliabilityIndicator) throws WorkflowPluginException {
        // Throws IllegalArgumentException for a flag that is neither reliable, doubtful nor
        // unreliable.
        int flagReliabilityIndicator = determineReliabilityIndicatorFromFlag(flag);

        // Only a worse indicator changes the flag: an unreliable flag with an overruling indicator
        // of 1 stays unreliable. Because the flag's own indicator is at least 0, a negative
        // overruling value is silently ignored while 3 or more always reaches the default case and
        // throws.
        if (overrulingReliabilityIndicator > flagReliabilityIndicator) {

            switch (overrulingReliabilityIndicator) {
                case 0: {
                    break;
                }
                case 1: {
                    flag = TimeSeriesArray.toDoubtfulFlag(flag);
                    break;
                }

                case 2: {
                    flag = TimeSeriesArray.toUnreliableFlag(flag);
                    break;
                }

                default: {
                    throw new WorkflowPluginException("Flag reliability indicator '" + overrulingReliabilityIndicator + "' is unknown.");
                }
            }

        }

        return flag;
    }


    /**
     * Determine the flag for a coverage based on the flags of the single values.
     */
    public static byte determineFlagForCoverage(float[] coverageValues, byte[] coverageFlags) throws WorkflowPluginException {
        // Both arrays must be present and of equal length, one flag per value.
        if (coverageValues == null) {
            throw new IllegalArgumentException("coverageValues is null.");
        }

        if (coverageFlags == null) {
            throw new IllegalArgumentException("coverageFlags is null.");
        }

        if (coverageValues.length != coverageFlags.length) {
            throw new IllegalArgumentException("coverageValues and coverageFlags should have the same length.");
        }

        // Entries whose value is NaN are ignored entirely, entries flagged -1 count as not set and
        // entries flagged 9 count as original missing; every other entry feeds the worst origin
        // and the worst reliability seen.
        boolean allValuesNaN = true;
        boolean allFlagsNotSet = true;
        boolean allFlagsOriginalMissing = true;
        int coverageReliabilityIndicator = 0;
        int coverageOriginIndicator = 0;

        for (int n = 0; n < coverageFlags.length; n++) {
            float value = coverageValues[n];

            if (!Float.isNaN(value)) {
                allValuesNaN = false;
                byte flag = coverageFlags[n];

                if (flag != -1) {
                    allFlagsNotSet = false;

                    if (flag != 9) {
                        allFlagsOriginalMissing = false;
                        int reliabilityIndicator = determineReliabilityIndicatorFromFlag(flag);

                        if (reliabilityIndicator > coverageReliabilityIndicator) {
                            coverageReliabilityIndicator = reliabilityIndicator;
                        }

                        int originIndicator = determineOriginIndicatorFromFlag(flag);

                        if (originIndicator > coverageOriginIndicator) {
                            coverageOriginIndicator = originIndicator;
                        }
                    }
                }
            }
        }

        // The checks run in this order: no real value gives 9, and so do empty arrays, since
        // allValuesNaN starts true.
        if (allValuesNaN) {
            return 9;
        }

        // Real values that all carry no flag give -1, so the caller still sees the coverage as
        // unflagged.
        if (allFlagsNotSet) {
            return -1;
        }

        // If every set flag among real values is 9, the coverage is treated as missing as well.
        if (allFlagsOriginalMissing) {
            return 9;
        }

        // The worst of each axis is combined: one entry with origin 0 and reliability 1 and
        // another with origin 1 and reliability 0 give createFlagFromFlagIndicators(1, 1), which
        // is 5.
        return createFlagFromFlagIndicators(coverageOriginIndicator, coverageReliabilityIndicator);
    }

    /**
     * Determine the flag when two values are combined.
     * Returns worst of both flags.
     * If either value or both are missing (flag == originalMissing), the result is also a missing value and the flag is originalMissing.
     */
    public static byte getCombinedFlag(byte flag1, byte flag2) throws WorkflowPluginException {
        // Missing on either side wins before any indicator is worked out, so 9 never reaches the
        // indicator methods.
        if (flag1 == 9 || flag2 == 9) {
            return 9;
        }

        // Worst origin and worst reliability are taken separately: origin 1 with reliability 0
        // against origin 0 with reliability 2 gives indicators (1, 2) and so flag 8.
        int overrulingOriginIndicator = Math.max(determineOriginIndicatorFromFlag(flag1), determineOriginIndicatorFromFlag(flag2));
        int overrulingReliabilityIndicator = Math.max(determineReliabilityIndicatorFromFlag(flag1), determineReliabilityIndicatorFromFlag(flag2));
        return createFlagFromFlagIndicators(overrulingOriginIndicator, overrulingReliabilityIndicator);
    }

    /**
     * Create a flag from origin (original, completed or corrected) and reliability (reliable, doubtful or unreliable)
     *
     * @param originIndicator       0, 1 or 2 for respectively original, completed or corrected
     * @param reliabilityIndicator  0, 1 or 2 for respectively reliable, doubtful or unreliable
     * @return the corresponding flag
     */
    public static byte createFlagFromFlagIndicators(int originIndicator, int reliabilityIndicator) throws WorkflowPluginException {
        // The table gives reliability times 3 plus an origin part of 0, 2 or 1 for original,
        // completed or corrected: origin 1 with reliability 2 gives 2 + 6 = 8. Any indicator
        // outside 0 to 2 throws.
        switch (originIndicator) {
            case 0: {
                switch (reliabilityIndicator) {
                    case 0: {
                        return 0;
                    }
                    case 1: {
                        return 3;
                    }
                    case 2: {
                        return 6;
                    }
                    default: {
                        throw new WorkflowPluginException("Flag reliability indicator '" + reliabilityIndicator + "' is unknown.");
                    }
                }
            }
            case 1: {
                switch (reliabilityIndicator) {
                    case 0: {
                        return 2;
                    }
                    case 1: {
                        return 5;
                    }
                    case 2: {
                        return 8;
                    }
                    default: {
                        throw new WorkflowPluginException("Flag reliability indicator '" + reliabilityIndicator + "' is unknown.");
                    }
                }
            }
            case 2: {
                switch (reliabilityIndicator) {
                    case 0: {
                        return 1;
                    }
                    case 1: {
                        return 4;
                    }
                    case 2: {
                        return 7;
                    }
                    default: {
                        throw new WorkflowPluginException("Flag reliability indicator '" + reliabilityIndicator + "' is unknown.");
                    }
                }
            }
            default: {
                throw new WorkflowPluginException("Flag origin indicator '" + originIndicator + "' is unknown.");
            }
        }
    }

    /**
     * Method which executes the standard interpolation principle
     *
     * @param hs                           - array with h values
     * @param qs                           - array with q values
     * @param h                            - value for which the q value needs to be determined
     * @param allowExtrapolation           - true when extrapolation is allowed
     * @param useLogarithmicInterpolation  - true when logarithmic interpolation is wanted
     * @param searchClosestPoint           - true when nearest instead of interpolation is wanted
     * @return - q value for the respective h value
     */
    public static float interpolate(float[] hs, float[] qs,
                                    float h, boolean allowExtrapolation,
                                    boolean useLogarithmicInterpolation, boolean searchClosestPoint) {
        // Same as the full overload with empty offset tables for stage and discharge and an hMin
        // of 0.
        return interpolate(hs, qs, h, allowExtrapolation, useLogarithmicInterpolation,
                searchClosestPoint, LookupTableOffset.getEmptyLookupOffset(), LookupTableOffset.getEmptyLookupOffset(), 0);
    }

    /**
     * Method which executes the standard interpolation principle
     *
     * @param hs                           - array with h values
     * @param qs                           - array with q values
     * @param h                            - value for which the q value needs to be determined
     * @param allowExtrapolation           - true when extrapolation is allowed
     * @param useLogarithmicInterpolation  - true when logarithmic interpolation is wanted
     * @param searchClosestPoint           - true when nearest instead of interpolation is wanted
     * @param hOffsetTable                 - offset table for logarithmic interpolation for stage
     * @param qOffsetTable                 - offset table for logarithmic interpolation for discharge
     * @return - q value for the respective h value
     */
    public static float interpolate(float[] hs, float[] qs,
                                    float h, boolean allowExtrapolation,
                                    boolean useLogarithmicInterpolation, boolean searchClosestPoint,
                                    LookupTableOffset hOffsetTable, LookupTableOffset qOffsetTable) {
        // Same as the full overload with an hMin of 0.
        return interpolate(hs, qs, h, allowExtrapolation, useLogarithmicInterpolation,
                searchClosestPoint, hOffsetTable, qOffsetTable, 0);
    }

    /**
     * Method which executes the standard interpolation principle
     *
     * @param hs                           - array with h values
     * @param qs                           - array with q values
     * @param h                            - value for which the q value needs to be determined
     * @param allowExtrapolation           - true when extrapolation is allowed
     * @param useLogarithmicInterpolation  - true when logarithmic interpolation is wanted
     * @param searchClosestPoint           - true when nearest instead of interpolation is wanted
     * @param hOffsetTable                 - offset table for logarithmic interpolation for stage
     * @param qOffsetTable                 - offset table for logarithmic interpolation for discharge
     * @param hMin                         - minimum allowed stage for logarithmic interpolation
     * @return - q value for the respective h value
     */
    public static float interpolate(float[] hs, float[] qs, float h,
                                    boolean allowExtrapolation, boolean useLogarithmicInterpolation, boolean searchClosestPoint,
                                    LookupTableOffset hOffsetTable, LookupTableOffset qOffsetTable, float hMin) {

        // hs must be sorted ascending for Arrays.binarySearch, and both tables need at least two
        // points whenever extrapolation or a bracketing pair is used.
        if (hs == null) throw new IllegalArgumentException("hs == null");
        if (qs == null) throw new IllegalArgumentException("qs == null");

        if (hs.length != qs.length) {
            throw new IllegalArgumentException("hs.length != qs.length");
        }

        int i = Arrays.binarySearch(hs, h);

        //if there is an exact match return the matching q
        if (i >= 0) {
            // An exact stage match returns the table discharge as is, without applying
            // qOffsetTable, unlike the clamped and closest-point paths that add the offset. With
            // hs {1, 2, 3}, h = 2 returns qs[1].
            return qs[i];
        }

        // binarySearch returns -(insertion point) - 1 for a miss, so this recovers the index of
        // the first larger stage: h = 2.5 in {1, 2, 3} gives -3, so insertion point 2 and the
        // bracket hs[1] to hs[2].
        int insertionPoint = -(i + 1);
        double qu, ql, hu, hl;

        //outside the table bounds
        if (insertionPoint == 0) {
            if (!allowExtrapolation) {
                //still apply offset hence return with offset
                return returnWithOffset(qs[0], qOffsetTable);
            }
            //extrapolate beyond lower limit
            qu = qs[1];
            ql = qs[0];

            hu = hs[1];
            hl = hs[0];
        } else if (insertionPoint == hs.length) {
            if (!allowExtrapolation) {
                //still apply offset hence return with offset
                return returnWithOffset(qs[qs.length - 1], qOffsetTable);
            }
            //extrapolate beyond upper limit
            qu = qs[qs.length - 1];
            ql = qs[qs.length - 2];

            hu = hs[qs.length - 1];
            hl = hs[qs.length - 2];
        } else {
            qu = qs[insertionPoint];  //upper
            ql = qs[insertionPoint - 1];  //lower

            hu = hs[insertionPoint];  //upper
            hl = hs[insertionPoint - 1];  //lower
        }

        // Picks the nearer table point, with a tie going to the upper one because the test is
        // strict; with hl 1, hu 2 and h 1.5 the upper discharge is returned. Outside the table
        // with extrapolation allowed this chooses between the two outermost points.
        if (searchClosestPoint) {

            //closest point extended with offset
            if (Math.abs(h - hu) > Math.abs(h - hl)) {
                return returnWithOffset((float) ql, qOffsetTable);
            } else {
                return returnWithOffset((float) qu, qOffsetTable);
            }
        }

        double ht = h;

        //default we use stage offset
        float hoffset = hOffsetTable.getOffset((float) ht);
        float qoffset = qOffsetTable.getOffset((float) hl);

        ht = ht - hoffset;
        qu = qu - qoffset;
        ql = ql - qoffset;

        hu = hu - hoffset;
        hl = hl - hoffset;

        /* do logarithmic interpolation if wanted */
        if (useLogarithmicInterpolation) {

            //if within normal range, offset applies else if zero or negative no more offset
            if (hu <= 0 || hl <= 0) {
                float[] offsetNegativeStages = determineOffsetNegativeStages(hs, qs, hOffsetTable, insertionPoint - 1, hMin);
                hoffset = offsetNegativeStages[0];

                //stages below the minimum allowed level cannot be interpolated
                if (h < offsetNegativeStages[2])
                    throw new IllegalArgumentException("Stage h " + h + " is below the minimum allowed level " + offsetNegativeStages[2]);

                //so at lower limit and we want the smallest above zero value to become close to zero
                //therefore we shift by corresponding offset applying negative offset
                ht = ht - hoffset;
                hu = hu - hoffset;
                hl = hl - hoffset;
            }

            //a zero discharge is replaced by 0.0001 so the logarithm can be taken
            if (qu == 0)
                qu = 0.0001;
            if (ql == 0)
                ql = 0.0001;

            qu = Math.log(qu);
            ql = Math.log(ql);

            hu = Math.log(hu);
            hl = Math.log(hl);
            ht = Math.log(ht);
        }

        // A straight line between the two points, in log-log space when logarithmic. Linear: hl 1,
        // hu 2, ql 10, qu 20 and h 1.5 give slope 10 and result 15. Logarithmic: hl 1, hu 4, ql 1,
        // qu 16 and h 2 give slope ln 16 / ln 4 = 2 and result 2 ln 2, which exp turns into 4, a
        // power-law fit.
        double a = (qu - ql) / (hu - hl);
        double result = ql + a * (ht - hl);

        // apply the inverse transform if necessary
        result = useLogarithmicInterpolation ? Math.exp(result) : result;
        return (float) (result + qoffset);
    }

    /**
     * The offset is looked up with the value itself as the key.
     */
    public static float returnWithOffset(float value, LookupTableOffset lookupTableOffset) {
        return value + lookupTableOffset.getOffset(value);
    }

    /**
     * Returns three entries: the extra stage shift, a reference stage and the minimum allowed
     * stage hMin; interpolate reads only the first and the third.
     */
    private static float[] determineOffsetNegativeStages(float[] hs, float[] qs, LookupTableOffset hOffset, int record, float hMin) {

        float[] negativeOffset = new float[3];

        //check if there is a discharge zero stage in arrays
        int idxZero = -1;
        for (int i = 0; i < qs.length; i++) {
            if (qs[i] == 0) {
                idxZero = i;
                break;
            }
        }

        //retrieve offset in left table
        float[] offsetRecord = hOffset.getOffsetRecord(record);
        float hOffsetMin = offsetRecord[0];
        float offset = offsetRecord[1];

        if (offset == 0f) hOffsetMin = Float.NaN;

        //compute the offset to be applied
        if (idxZero >= 0) {
            // hMin is raised to at least the zero-flow stage, so stages below it throw in
            // interpolate.
            float hZero = hs[idxZero];

            //hard minimum
            if (hMin < hZero) hMin = hZero;

            //if stage of zero discharge is above zero or equal to hOffsetMin, no offset is applied
            if (hZero > 0 || !Float.isNaN(hOffsetMin) && hZero == hOffsetMin) {
                negativeOffset[0] = 0;
                negativeOffset[1] = hZero;

            }

            //when negatives than put offset that projects negative stages to close to zero
            //we project stages greater than zero
            if (hZero <= 0 && (Float.isNaN(hOffsetMin) || hZero < hOffsetMin)) {
                negativeOffset[0] = -(0.01f - hZero);
                negativeOffset[1] = minimumApplicableStage(hs, hOffsetMin);
            }

            negativeOffset[2] = hMin;
        } else {
            // Without a zero discharge the first table stage is the reference.
            float hOne = hs[0];

            // With hMin and the first stage both positive no shift is needed, and hMin rises to
            // the stage where the interpolated discharge is 0.0001.
            if (hMin > 0 && hOne > 0) {
                negativeOffset[0] = 0;
                negativeOffset[1] = stageAlmostZeroFlow(hs, qs);

                hMin = Math.max(hMin, negativeOffset[1]);
            } else {
                // Otherwise the lower of hMin and the first stage is shifted to 0.01: hMin 0 with
                // a first stage of -0.2 gives an offset of -0.21.
                negativeOffset[0] = -(0.01f - Math.min(hMin, hOne));
                negativeOffset[1] = minimumApplicableStage(hs, hOffsetMin);
            }

            negativeOffset[2] = hMin;
        }

        return negativeOffset;
    }

    /**
     * Gives the smallest stage above zero, capped by hOffsetMin when that is set; a table with no
     * positive stage gives Float.MAX_VALUE unless hOffsetMin is lower.
     */
    private static float minimumApplicableStage(float[] hs, float hOffsetMin) {

        float minStage = 0;

        //find smalles stage above zero
        float hMinPositive = Float.MAX_VALUE;
        for (int i = 0; i < hs.length; i++) {
            if (hMinPositive > hs[i] && hs[i] > 0) hMinPositive = hs[i];
        }


        if (!Float.isNaN(hOffsetMin)) {
            minStage = Math.min(hMinPositive, hOffsetMin);
        } else {
            minStage = hMinPositive;
        }

        return minStage;
    }

    private static float stageAlmostZeroFlow(float[] hs, float[] qs) {
        // Swaps the tables to read stage as a function of discharge at 0.0001 without
        // extrapolation, so qs must be ascending for the search to be meaningful.
        return TransformationModuleUtils.interpolate(qs, hs, 0.0001f, false, false, false);
    }

    public static long[] getTimesWithinRunPeriod(TimeSeriesArray array, Period runPeriod) {

        // Both ends of the run period are inclusive; either lookup giving -1 means there is
        // nothing to return.
        int startIndex = array.firstIndexAfterOrAtTime(runPeriod.getStartTime());
        int endIndex = array.lastIndexBeforeOrAtTime(runPeriod.getEndTime());

        if (startIndex == -1 || endIndex == -1) {
            return new long[0]; //no times, empty array
        }

        // A run period falling between two samples gives a start index one past the end index, so
        // the length is 0 and the result is empty.
        final long[] times = new long[endIndex - startIndex + 1];

        for (int n = 0; n < times.length; n++) {
            times[n] = array.getTime(startIndex + n);
        }

        return times;
    }

    /**
     * Single-array form: input and output must be both scalar or both coverage, and the message
     * names both types.
     */
    public static void validateScalarsOrGrids(TimeSeriesArray input, TimeSeriesArray output) throws WorkflowPluginException {
        TimeSeriesArray.Type outputType = output.getType();

        if (input.getType() != outputType) {
            throw new WorkflowPluginException("Invalid configuration: input variable has type " + (input.getType() == TimeSeriesArray.Type.SCALAR ? "scalar" : "coverage") + " "
                    + "while output variable has type " + (outputType == TimeSeriesArray.Type.SCALAR ? "scalar" : "coverage") + ". "
                    + "Please make sure the input variable has the same value type (scalar or coverage) as the output variable.");
        }
    }

    /**
     * Output types are checked against the first output, so at least one output array is required;
     * the inputs must then match that type and a limit variable, when given, must be scalar.
     */
    public static void validateScalarsOrGrids(TimeSeriesArray[] inputTimeSeriesArrays, TimeSeriesArray[] outputTimeSeriesArrays, TimeSeriesArray limitVariableTimeSeriesArray) throws WorkflowPluginException {
        // Validate that all output variables are of the same type (all scalar or all coverage).
        for (int i = 0; i < outputTimeSeriesArrays.length; i++) {
            TimeSeriesArray timeSeriesArray = outputTimeSeriesArrays[i];

            if (timeSeriesArray.getType() != outputTimeSeriesArrays[0].getType()) {
                throw new WorkflowPluginException("Invalid configuration: all output variables should have the same value type (scalar or coverage).");
            }
        }

        // Validate that output variables and input variables are all of the same type (all scalar or all coverage).
        TimeSeriesArray.Type outputType = outputTimeSeriesArrays[0].getType();

        for (int n = 0; n < inputTimeSeriesArrays.length; n++) {
            if (inputTimeSeriesArrays[n].getType() != outputType) {
                throw new WorkflowPluginException("Invalid configuration: input variable has type "
                        + (inputTimeSeriesArrays[n].getType() == TimeSeriesArray.Type.SCALAR ? "scalar" : "coverage") + " "
                        + "while output variables have type " + (outputType == TimeSeriesArray.Type.SCALAR ? "scalar" : "coverage") + ". "
                        + "Please make sure the input variables have the same value type (scalar or coverage) as the output variables.");
            }
        }

        // Validate that the limit variable is a scalar.
        if (limitVariableTimeSeriesArray != null && limitVariableTimeSeriesArray.getType() != TimeSeriesArray.Type.SCALAR) {
            throw new WorkflowPluginException("Invalid configuration: limit variable has type coverage. Please make sure the limit variable has value type scalar.");
        }
    }
}

/*
 * Static helpers for transformation runners. They validate input, output and limit series for
 * value type, domain parameters and time step. They build the run-period times and the coefficient
 * sets chosen from limit values, and fill Variable fields (flag, flag source, time, period length,
 * comment) from series samples, resetting them between calculations. They also write output flags,
 * flag sources and comments, and read ScalarMap domain axes. The validators throw a configuration
 * error on the first mismatch, and the methods share no state beyond the logger.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.ScalarMapAndScalarToScalarFunction;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetRangeFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputTimeIndicator;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArray.Type;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Has no instances; the private constructor and static methods keep it a pure helper holder.
 */
public final class TransformationRunnerUtils {
    private static final Logger log = LogManager.getLogger();

    private TransformationRunnerUtils() {
    }

    /**
     * Returns the times of the array that lie inside runPeriod, both ends inclusive. Example:
     * times 0, 10, 20, 30 and period 5..25 give indexFirst 1 and indexLast 2, so size 2 and the
     * result [10, 20].
     */
    public static long[] createTimesForRunPeriod(TimeSeriesArray array, Period runPeriod) {
        int indexFirst = array.firstIndexAfterOrAtTime(runPeriod.getStartTime());
        int indexLast = array.lastIndexBeforeOrAtTime(runPeriod.getEndTime());
        int size = indexLast - indexFirst + 1;

        long[] result;
        // size <= 0 covers a period that falls between two samples. Example: times 0 and 10 with
        // period 3..7 give indexFirst 1 and indexLast 0, so size 0 and an empty array.
        if (indexFirst == -1 || indexLast == -1 || size <= 0) {
            //no data in run period or run period is outside array
            result = Clasz.longs.emptyArray();
        } else {
            long[] times = array.toTimesArray();
            result = Clasz.longs.copyOfArrayRange(times, indexFirst, size);
        }
        return result;
    }

    /**
     * Picks coefficient sets for the given times, using the limit values aligned to those times
     * and the location of locationLimit. It returns null, not an empty list, both when the factory
     * finds nothing and when it fails, so callers must treat null as "stop this location".
     */
    public static ArrayList<CoefficientSet> createCoefficientSetList(long[] times,
        Period runPeriod, TimeSeriesArray limit, CoefficientSetReader coefficientSetReader, TimeSeriesArray locationLimit, TaskRunDescriptor taskRunDescriptor) throws Exception {
        // locationLimit is dereferenced unconditionally, so it must be non-null even when limit is
        // null.
        String locationId = locationLimit.getHeader().getLocationId();
        // A null limit yields a null array, which is passed on to the factory as is.
        float[] limitVariableArray = createFloatArrayWithLimitVariables(limit, runPeriod.getStartTime(), times);		
        try {
            ArrayList<CoefficientSet> coefficientSets = new CoefficientSetRangeFactory().createCoefficientSetRange(limitVariableArray,
                coefficientSetReader, times, locationId);
            if (coefficientSets == null || coefficientSets.isEmpty()){           		
                if (log.isInfoEnabled()) {
                    log.info("Transformation for validationRulesLocation " + locationLimit.getHeader().getLocationId() + " will be stopped.");
                }
                return null;   		
            }   		
            return coefficientSets;
        }catch (Exception e) {
            // The termination check comes before logging so that a cancelled run surfaces as an
            // Interruption rather than being reported as a coefficient error.
            if (taskRunDescriptor.isTerminateRequested()){
                throw new Interruption();
            }
            log.error("Error while trying to retrieve a valid coefficient set, error was %s", e);
            log.error("Transformation for validationRulesLocation " + locationLimit.getHeader().getLocationId() + " will be stopped.");
            return null;   		
        }	
    }

    /**
     * Aligns one limit value to each entry of times. For a regular step it copies times.length
     * consecutive values starting at the first limit sample at or after startTime. This assumes
     * the limit samples line up with times, which validateTimeSteps enforces by requiring equal
     * time steps.
     */
    private static float[] createFloatArrayWithLimitVariables(TimeSeriesArray limit, long startTime, long[] times) {
        if(limit == null)
            return null;
        float[] limitVariableArray;
        if (limit.getTimeStep().isRegular()) {
            int indexStart = limit.firstIndexAfterOrAtTime(startTime);
            limitVariableArray = Clasz.floats.copyOfArrayRange(limit.toFloatArray(), indexStart, times.length);
        } else {
            // For an irregular step, each time takes the latest limit value at or before it.
            // Example: limit 1.5 at t=0 and 2.5 at t=20, with times 10, 20, 30, gives 1.5, 2.5,
            // 2.5.
            limitVariableArray = new float[times.length];

            for (int i = 0; i < times.length; i++) {
                int previousLimitVariableIndex = limit.lastIndexBeforeOrAtTime(times[i]);
                // A negative index means the time precedes every limit sample; that slot gets NaN
                // instead of a value.
                if (previousLimitVariableIndex >= 0 && previousLimitVariableIndex < limit.size()){
                    limitVariableArray[i] = limit.getValue(previousLimitVariableIndex);
                }else{
                    limitVariableArray[i] = Float.NaN;
                }
            }
        }
        return limitVariableArray;
    }

    /**
     * The reference id list comes from the first output header, or the first input header when
     * output is null. Every output, and every input, must then match it exactly, element by
     * element and in order.
     */
    public static void validateDomainParameters(TimeSeriesArray input[], TimeSeriesArray output[], Function function) throws Exception {
        final String[] domainParameterIds = output != null ? getDomainParameterIds(output[0].getHeader()) : getDomainParameterIds(input[0].getHeader());

        // The loop includes output[0] itself, which trivially matches the reference.
        if (output != null) {
            for (final TimeSeriesArray tsa : output) {
                final String[] outputDomainParameterIds = getDomainParameterIds(tsa.getHeader());
                if (!StringArrayUtils.equals(outputDomainParameterIds, domainParameterIds)) {
                    throw ConfigFile.NONE.error("all output variables must have the same domain parameters in the same order.");
                }
            }
        }

        if (input == null)
            return;
        // Functions of this type are exempt from the input check; only the output consistency
        // above applies to them.
        if (function instanceof ScalarMapAndScalarToScalarFunction)
            return;

        for (final TimeSeriesArray tsa : input) {
            final String[] inputDomainParameterIds = getDomainParameterIds(tsa.getHeader());
            if (!StringArrayUtils.equals(inputDomainParameterIds, domainParameterIds)) {
                throw ConfigFile.NONE.error("input variable has domain parameters %s while output variables have domain parameters %s. Please make sure the input variables " +
                    "have the same domain parameters as the output variables in the same order.", Arrays.asList(inputDomainParameterIds), Arrays.asList(domainParameterIds));
            }
        }
    }

    /**
     * The output type is taken from output[0] and must be SCALAR or COVERAGE. All outputs and all
     * inputs must then share exactly that type, and a limit, if given, must be SCALAR. output must
     * contain at least one element.
     */
    public static void validateValueTypeScalarOrCoverage(TimeSeriesArray[] input, TimeSeriesArray[] output, TimeSeriesArray limit) throws Exception {

        final Type outputType = output[0].getType();
        if (outputType != Type.SCALAR && outputType != Type.COVERAGE) {
            throw ConfigFile.NONE.error("output variables have type %s. Please make sure the output variables have type scalar or coverage.", outputType);
        }

        for (TimeSeriesArray tsa : output) {
            if (tsa.getType() != outputType) {
                throw ConfigFile.NONE.error("all output variables should have the same type (scalar or coverage).");
            }
        }
        for (TimeSeriesArray tsa : input) {
            if (tsa.getType() != outputType) {
                throw ConfigFile.NONE.error("input variable has type %s while output variables have type %s. " +
                    "Please make sure the input variables have the same type (scalar or coverage) as the output variables.", tsa.getType(), outputType);
            }
        }
        if (limit != null && limit.getType() != Type.SCALAR) {
            throw ConfigFile.NONE.error("limit variable has type %s. Please make sure the limit variable has type scalar.", limit.getType());
        }
    }

    /**
     * A looser variant that also allows SCALAR_MAP. Here inputs need only agree among themselves,
     * not with the outputs. A null or empty input array is accepted after the limit and output
     * checks.
     */
    public static void validateValueTypeScalarCoverageOrScalarMap(TimeSeriesArray[] input, TimeSeriesArray[] output, TimeSeriesArray limit) throws Exception {
        if (limit != null && limit.getType() != Type.SCALAR) {
            throw ConfigFile.NONE.error("limit variable has type %s. Please make sure the limit variable has type Scalar.", limit.getType());
        }

        final Type outputType = output[0].getType();
        if (outputType != Type.SCALAR && outputType != Type.COVERAGE && outputType != Type.SCALAR_MAP) {
            throw ConfigFile.NONE.error("output variables have type %s. Please make sure the output variables have type Scalar, Coverage or ScalarMap.", outputType);
        }

        for (TimeSeriesArray tsa : output) {
            if (tsa.getType() != outputType) {
                throw ConfigFile.NONE.error("all output variables should have the same type (Scalar, Coverage or ScalarMap).");
            }
        }

        if (input == null || input.length <= 0)
            return;

        final Type inputType = input[0].getType();
        if (inputType != Type.SCALAR && inputType != Type.COVERAGE && inputType != Type.SCALAR_MAP) {
            throw ConfigFile.NONE.error("input variables have type %s. Please make sure the input variables have type Scalar, Coverage or ScalarMap.", inputType);
        }

        for (TimeSeriesArray tsa : input) {
            if (tsa.getType() != inputType) {
                throw ConfigFile.NONE.error("all input variables should have the same type (Scalar, Coverage or ScalarMap).");
            }
        }
    }

    /**
     * Every input and output must be SCALAR, and so must a non-null limit. Empty arrays pass, but
     * null arrays are not accepted.
     */
    public static void validateValueTypeScalar(TimeSeriesArray[] input, TimeSeriesArray[] output, TimeSeriesArray limit) throws Exception {
        for (TimeSeriesArray tsa : input) {
            if (tsa.getType() != Type.SCALAR) {
                throw ConfigFile.NONE.error("input variable has type %s. Please make sure the input variables have type scalar.", tsa.getType());
            }
        }
        for (TimeSeriesArray tsa : output) {
            if (tsa.getType() != Type.SCALAR) {
                throw ConfigFile.NONE.error("output variable has type %s. Please make sure the output variables have type scalar.", tsa.getType());
            }
        }
        if (limit != null && limit.getType() != Type.SCALAR) {
            throw ConfigFile.NONE.error("limit variable has type %s. Please make sure the limit variable has type scalar.", limit.getType());
        }
    }

    /**
     * All outputs must share output[0]'s time step, and a non-null limit must have the same step.
     * The regular branch of createFloatArrayWithLimitVariables relies on this equality for index
     * alignment.
     */
    public static void validateTimeSteps(TimeSeriesArray[] output, TimeSeriesArray limit) throws Exception {
        for (TimeSeriesArray tsa : output) {
            if (!tsa.getTimeStep().equals(output[0].getTimeStep())) {
                throw ConfigFile.NONE.error("this transformation can only handle multiple output variables that have the same timeStep.");
            }
        }
        TimeStep outputTimeStep = output[0].getTimeStep();

        if (limit != null && !limit.getTimeStep().equals(outputTimeStep)) {
            throw ConfigFile.NONE.error("limit variable timeStep '%s' does not equal output variable timeStep '%s'.", limit.getTimeStep(), outputTimeStep);
        }
    }

    /**
     * Computes the length in milliseconds of the period ending at sample index. For an irregular
     * step it is the gap to the previous sample, or Long.MIN_VALUE at index 0 as the "unknown"
     * marker. For an equidistant step it is the fixed step length. For other regular steps it is
     * the gap to the previous sample, or at index 0 the gap back to the step's previous time.
     */
    public static long determinePeriodLength(TimeSeriesArray timeSeriesArray, int index) {
        long periodMillis = 0;
        TimeStep timeStep = timeSeriesArray.getTimeStep();

        if (!timeStep.isRegular()) {
            if (index > 0) {
                // Example: irregular times 0 and 600000 give 600000 for index 1.
                periodMillis = timeSeriesArray.getTime(index) - timeSeriesArray.getTime(index - 1);
            } else {
                periodMillis = Long.MIN_VALUE;
            }
        } else if (timeStep.isEquidistantMillis()) {
            periodMillis = timeStep.getStepMillis();
        } else {
            long time = timeSeriesArray.getTime(index);
            if (index > 0) {
                periodMillis = time - timeSeriesArray.getTime(index - 1);
            } else {
                periodMillis = time - timeStep.previousTime(time);
            }
        }
        return periodMillis;
    }

    /**
     * Uses the function's input time indicator when it has one; otherwise it looks for an exact
     * time match. The result is not checked here, so callers must handle an index that does not
     * point at a sample.
     */
    public static int getInputIndex(TimeSeriesArray timeSeriesArray, Calculation function, long timeOutput) {
        int inputIndex;
        if (function instanceof SingleTimeInputTimeIndicator) {
            inputIndex = TransformationModuleUtils.getIndexUsingTimeIndicator(((SingleTimeInputTimeIndicator) function).getInputTimeIndicator(), timeSeriesArray, timeOutput);
        } else {
            inputIndex = timeSeriesArray.indexOfTime(timeOutput);
        }
        return inputIndex;
    }

    /**
     * Clears slot i of the parallel arrays to the same sentinels used elsewhere: -1 for flag and
     * flag source, Long.MIN_VALUE for times and period length, and null for the comment.
     */
    public static void resetCalculationIndependentInput(byte[] flag, byte[] flagSource, long[] time, long[] timeStepMillis, String[] comment, int i) {
        flag[i] = -1;
        flagSource[i] = -1;
        time[i] = Long.MIN_VALUE;
        timeStepMillis[i] = Long.MIN_VALUE;
        comment[i] = null;
    }

    /**
     * Fills slot i from input[i] at sample index, so index must be valid for that series. The
     * period length comes from determinePeriodLength, so it can be Long.MIN_VALUE for the first
     * irregular sample.
     */
    public static void setCalculationIndependentInput(TimeSeriesArray input[], int index, byte[] flag, byte[] flagSource, long[] time, long[] timeStepMillis,
        String[] comment, int i) {

        flag[i] = input[i].getFlag(index);
        flagSource[i] = input[i].getFlagSource(index);
        time[i] = input[i].getTime(index);
        timeStepMillis[i] = determinePeriodLength(input[i], index);
        comment[i] = input[i].getComment(index);
    }

    /**
     * Transfers the parallel arrays into the Variables slot by slot; each array must be at least
     * as long as inputVariable. A null inputVariable array is ignored.
     */
    public static void setCalculationIndependentInputVariableFields(Variable[] inputVariable, byte[] flag, byte[] flagSource, long[] time, long[] timeStepMillis, String[] comment) {
        if (inputVariable == null)
            return;
        for(int i = 0; i < inputVariable.length; i++){
            // The stored byte is turned back into a Flag through Flag.get.
            inputVariable[i].flag = Flag.get(flag[i]);
            inputVariable[i].flagSource = flagSource[i];
            inputVariable[i].time = time[i];
            inputVariable[i].timeStepMillis = timeStepMillis[i];
            inputVariable[i].comment = comment[i];
        }
    }

    /**
     * Single-variable form taking an already converted Flag instead of a byte.
     */
    public static void setCalculationIndependentInputVariableFields(Variable variable, Flag flag, byte flagSource, long time, long timeStepMillis, String comment) {
        variable.flag = flag;
        variable.flagSource = flagSource;
        variable.time = time;
        variable.timeStepMillis = timeStepMillis;
        variable.comment = comment;
    }

    /**
     * Sets time and period length for each output variable. With one output the caller's index is
     * used directly. With several outputs, timeOutput is looked up per output, since their sample
     * times can differ. output must hold at least as many series as variable.
     */
    public static void setCalculationIndependentOutputVariableFields(TimeSeriesArray[] output, Variable[] variable, int index, long timeOutput) {
        int inputIndex = -1;
        for(int i = 0; i < variable.length; i++){
            if (output.length == 1){
                inputIndex = index;
            }else{
                inputIndex = output[i].indexOfTime(timeOutput);
            }
            // When the output has no sample at timeOutput, the variable gets the Long.MIN_VALUE
            // sentinels instead of a time.
            if (inputIndex == -1){
                variable[i].time = Long.MIN_VALUE;
                variable[i].timeStepMillis = Long.MIN_VALUE;
            }else{
                variable[i].time = timeOutput;
                variable[i].timeStepMillis = determinePeriodLength(output[i], inputIndex);
            }
        }
    }

    /**
     * Clears the value-related fields before each calculation, so a function that leaves them
     * unset produces NaN or null rather than the previous step's result. Time and timeStepMillis
     * are left alone; setCalculationIndependentOutputVariableFields sets those.
     */
    public static void resetCalculationDependentOutputVariableFields(Variable[] variable){

        for(Variable currentVariable : variable){
            currentVariable.value = Float.NaN;
            currentVariable.values = null;
            currentVariable.domainAxesValues = null;
            currentVariable.flag = null;
            currentVariable.flagSource = -1;
            currentVariable.comment = null;
        }
    }

    /**
     * The flag decision is delegated to TransformationModuleUtils.createOutputFlag, which also
     * receives whether the output step is regular. The resulting Flag is stored as a byte at index
     * i.
     */
    public static void writeOutputFlag(TimeSeriesArray output, int i, Flag calculationDependentFlag, int flagHaltCondition, boolean calculationDependentFlagCondition) throws Exception {

        Flag outputFlag = TransformationModuleUtils.createOutputFlag(calculationDependentFlag, flagHaltCondition, calculationDependentFlagCondition, output.getTimeStep().isRegular());

        output.setFlag(i, outputFlag.toByte());
    }

    /**
     * -1 is the "not set" value that resetCalculationDependentOutputVariableFields assigns; in
     * that case the flag source already stored at i is left unchanged.
     */
    public static void writeOutputFlagSource(TimeSeriesArray output, int i, byte flagSource) throws Exception {
        if (flagSource != -1) {
            output.setFlagSource(i, flagSource);
        }
    }

    /**
     * The given comment is written first. When copyComments is on, the comments of the inputs at
     * the samples matching timeOutput are then passed on as well.
     */
    public static void writeOutputComment(TimeSeriesArray output, int i, long timeOutput, Calculation function, String comment, boolean copyComments, TimeSeriesArray[] input) {
        output.setComment(i, comment);
        if (copyComments) {
            copyComments(output, i, timeOutput, function, input);
        }
    }

    /**
     * Each input's index is found with getInputIndex, so comments are taken from the same samples
     * the calculation read.
     */
    private static void copyComments(TimeSeriesArray output, int i, long timeOutput, Calculation function, TimeSeriesArray[] input) {
        int[] inputIndices = new int[input.length];
        for (int j = 0; j < inputIndices.length; j++) {
            inputIndices[j] = getInputIndex(input[j], function, timeOutput);
        }
        TransformationModuleUtils.copyComment(input, inputIndices, output, i);
    }

    /**
     * Builds the ordered list of domain parameter ids from the header. Order matters because the
     * comparisons in validateDomainParameters are positional.
     */
    private static String[] getDomainParameterIds(TimeSeriesHeader header) {
        final String[] domainParameterIds = new String[header.getDomainParameterCount()];
        for (int i = 0; i < domainParameterIds.length; i++) {
            domainParameterIds[i] = header.getDomainParameterId(i);
        }

        return domainParameterIds;
    }

    /**
     * Reads each domain axis of the map into a new array, indexed [axis][position]. A read
     * IOException is rethrown as a plain Exception keeping its message and cause, and any NaN on
     * an axis rejects the whole map.
     */
    public static float[][] getDomainAxesValues(ScalarMap scalarMap) throws Exception{
        final int axisCount = scalarMap.getDomainAxisCount();
        final float[][] domainAxesValues = new float[axisCount][];
        for (int j = 0; j < axisCount; j++) {
            final Floats domainAxis = scalarMap.getDomainAxis(j);
            domainAxesValues[j] = new float[domainAxis.size()];
            try {
                domainAxis.read(domainAxesValues[j]);
            } catch (IOException e) {
                throw new Exception("Error while trying to read domain axis values. Message was: " + e.getMessage(), e);
            }

            if (FloatArrayUtils.containsNaN(domainAxesValues[j])) {
                throw new Exception("NaN not allowed in domain axis");
            }
        }
        return domainAxesValues;
    }

}

package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import java.text.NumberFormat;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.MergeSimpleCoefficientSetComplexType;
import nl.ixvodex.fews.castor.MergeSimpleComplexType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSet;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetProviderConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.NonEquidistantInputDataExtendFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

/**
 * SimpleMerge function.
 * For all time steps the values of the input time series are checked on valid values.
 * Then:
 * <ul>
 * <li>if valid values are found, the values of the input time series are merged
 * into the output time series<br>
 * <li>if no valid values are found, the output time series value at used time step
 * is not changed at all.
 * </ul>
 * This function chooses the values from the input time series in the order of the input variables.
 * <p/>
 * If the valid coefficient set requests it, the input time series are taken in reverse order.
 * <p/>
 * When fillGapConstant is configured, remaining unreliable output values are replaced with that constant.
 */
public class MergeSimpleFunction implements
                                 ExtendViewPeriodWithConstantLengthFunction,
                                 MultipleTimeMultipleArrayInputMultipleArrayOutput,
                                 FunctionComplexTypeConsumer,
                                 NonEquidistantInputDataExtendFunction,
                                 CoefficientSetProviderConsumer {
    private static final Logger log = Logger.getLogger(MergeSimpleFunction.class);
    /**
     * NaN means no fill constant is configured, and calculate then skips the final gap fill.
     */
    private float fillGapConstant = Float.NaN;
    TimeSeriesArray[] inputVariable = null;
    TimeSeriesArray indexOfUsedInput = null;
    TimeSeriesArray outputVariable = null;
    private CoefficientSetProvider coefficientSetProvider = null;

    public void init() {
        //no initialisation needed
    }

    /**
     * Only overrides the NaN default when the configuration holds a fill constant, so an absent
     * setting leaves gap filling off.
     */
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) {
        MergeSimpleComplexType mergeSimpleComplexType = (MergeSimpleComplexType)functionComplexType;
        if (mergeSimpleComplexType.hasFillGapConstant()) {
            fillGapConstant = mergeSimpleComplexType.getFillGapConstant();
        }
    }

    public void calculate() throws WorkflowPluginException {
        // Every input must have the same value type (scalar or coverage) as the output, checked
        // before anything is written, so a mixed configuration fails without touching the output.
        TimeSeriesArray.Type outputType = outputVariable.getType();
        for (int n = 0; n < inputVariable.length; n++) {
            if (inputVariable[n].getType() != outputType) {
                throw new WorkflowPluginException("Invalid configuration: input variable has type " +
                                                  (inputVariable[n].getType() == TimeSeriesArray.Type.SCALAR ? "scalar" : "coverage") +
                                                  " while output variable has type " +
                                                  (outputType == TimeSeriesArray.Type.SCALAR ? "scalar" : "coverage") + '.' +
                                                  " Please make sure the input variables have the same value type (scalar or coverage) as the output variable.");
            }

        }
        // The merge must run before the fill, because the fill replaces only the values that are
        // still unreliable after all inputs were tried.
        dataHierarchy();
        // after all input series are extracted
        if (!Float.isNaN(fillGapConstant)) {
            // replace NaN values with constant value
            TimeSeriesUtils.replaceUnreliables(outputVariable, 0, outputVariable.size(), fillGapConstant, outputVariable.getRequiredGeometry());

        }
    }

    /**
     * Times to visit. For a regular output these are the output's own times, so a loop position is
     * also an output index. For an irregular output it is every time present in any input, so
     * inputs can add new times.
     */
    private long[] createOutputTimes()
    {
        if (outputVariable.getTimeStep().isRegular())
        {
            return outputVariable.toTimesArray();
        }

        TimeSeriesArrays inputTimeSeriesArrays = new TimeSeriesArrays(inputVariable);
        return inputTimeSeriesArrays.toAllTimesArray();
    }

    /**
     * applies the data hierarchy on the time series.
     * <p>
     * For each output time the reliable input values replace unreliable output values,
     * taking the inputs in configured order so the first reliable input wins.
     */
    private void dataHierarchy() throws WorkflowPluginException
    {
        // Header is taken before the loop and used only for the debug message.
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)outputVariable.getHeader();
        int[] numberOfUsedInputValues = new int[inputVariable.length];
        long[] times = createOutputTimes();
        for (int indexOfTime = 0; indexOfTime < times.length; indexOfTime++) {
            long time = times[indexOfTime];

            // The coefficient set is looked up per time, so the input order may flip from one time
            // step to the next.
            boolean reverseOrderInputTimeSeries = reverseOrderTimeSeries(time);

            TimeSeriesArray inputTimeSeriesArray;
            //next copy all input time series.
            for (int n = 0; n < inputVariable.length; n++) {
                if (reverseOrderInputTimeSeries) {
                    inputTimeSeriesArray = inputVariable[inputVariable.length - n - 1];
                }
                else {
                    inputTimeSeriesArray = inputVariable[n];
                }
                int index = inputTimeSeriesArray.indexOfTime(time);
                if (index != -1) {
                    boolean srcUnreliable = inputTimeSeriesArray.isValueUnreliable(index);
                    // A value with flag source 1 that is not a missing value is used even when
                    // flagged unreliable. It can then fill an unreliable output value like any
                    // reliable one.
                    if (srcUnreliable && inputTimeSeriesArray.getFlagSource(index) == 1 && !inputTimeSeriesArray.isMissingValue(index)) {
                        srcUnreliable = false; //valid manually edited value
                    }

                    if (!srcUnreliable) {
                        boolean valueReplaced;
                        // Copy reliable data only
                        if (!outputVariable.getTimeStep().isRegular()) {
                            // An irregular output may not hold this time yet, so the value, flag
                            // and comment are inserted instead of replaced.
                            int outputIndexOfTime = outputVariable.indexOfTime(time);
                            if (outputIndexOfTime == -1) {
                                //time not yet present in output
                                TimeSeriesUtils.copyValueFlagComment(inputTimeSeriesArray, index, outputVariable, time);
                                valueReplaced = true;
                            }
                            else {
                                valueReplaced = TimeSeriesUtils.replaceUnreliables(inputTimeSeriesArray, index, outputVariable, outputIndexOfTime);
                            }
                        }
                        else {
                            // indexOfTime is a valid output index here only because, for a regular
                            // output, times came from outputVariable.toTimesArray().
                            valueReplaced = TimeSeriesUtils.replaceUnreliables(inputTimeSeriesArray, index, outputVariable, indexOfTime);
                        }

                        // Counts only inputs that actually changed the output. A later input at
                        // the same time finds the value already reliable, so the first reliable
                        // input in the order taken wins.
                        if (valueReplaced) {
                            numberOfUsedInputValues[reverseOrderInputTimeSeries ? inputVariable.length - n - 1 : n]++;
                            // indexOfUsedInput is optional. n + 1 is the 1-based position in the
                            // order the inputs were taken at this time.
                            if (indexOfUsedInput != null) {
                                // keep track of which input time series is used for particular value
                                indexOfUsedInput.put(time, n + 1);
                            }
                        }
                    }
                }
            }
        }
        logDebugMessage(header, numberOfUsedInputValues);
    }

    private void logDebugMessage(FewsTimeSeriesHeader header, int[] numberOfUsedInputValues) {
        if (log.isDebugEnabled()) {
            StringBuilder buffer = new StringBuilder(100);
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            for (int i = 0; i < inputVariable.length; i++) {
                // Share of the final output size, e.g. 30 used values of 120 output values gives
                // 25%. With an empty output the double division gives NaN instead of throwing.
                double percentage = (double)numberOfUsedInputValues[i] / (double)outputVariable.size() * 100;
                buffer.append(' ' + numberFormat.format(percentage) + "% of inputVariable " + i + " ; ");
            }
            log.debug("MergeSimple: time series merged for parameter '" + header.getParameter() + "' and location '" + header.getLocation() + "': " + buffer);
        }
    }

    /**
     * Retrieves the reverse order input time series from the coefficient set if its not empty.
     * Otherwise return false.
     * @param time time for which the valid coefficient set is retrieved
     * @return true if reverse order is requested otherwise false
     * @throws WorkflowPluginException when the coefficient set cannot be retrieved
     */
    private boolean reverseOrderTimeSeries(long time) throws WorkflowPluginException {
        // No valid coefficient set, or one without content, keeps the configured input order.
        CoefficientSet coefficientSet = coefficientSetProvider.retrieveValidCoefficientSet(time);
        if (coefficientSet == null) {
            return false;
        }

        CoefficientSetBaseComplexType coefficientSetBaseComplexType = coefficientSet.getCoefficientSetComplexType();
        if (coefficientSetBaseComplexType == null) {
            return false;
        }

        // The coefficient set is expected to be the merge-simple type, otherwise the cast throws
        // ClassCastException.
        MergeSimpleCoefficientSetComplexType mergeSimpleCoefficientSetComplexType = (MergeSimpleCoefficientSetComplexType)(Object)coefficientSetBaseComplexType;
        return mergeSimpleCoefficientSetComplexType.getReverseOrderInputTimeSeries();
    }

    /**
     * No extension of the input data or view period is requested, so only values inside the output
     * period are merged.
     */
    public boolean extendNonEquidistantInputData() {
        return false;
    }

    public long getAbsoluteExtentensionViewPeriod() {
        return 0L;
    }

    /**
     * Must be set before calculate, as every time step queries this provider.
     */
    public void setCoefficientSetProvider(CoefficientSetProvider coefficientSetProvider)
        throws WorkflowPluginException {
        this.coefficientSetProvider = coefficientSetProvider;
    }
}

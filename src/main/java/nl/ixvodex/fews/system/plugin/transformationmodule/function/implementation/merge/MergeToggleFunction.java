/*
 * Drops every input that has a gap longer than a configured maximum within the output's period,
 * then merges the rest with MergeSimpleFunction. setFunctionComplexType must run first, since it
 * supplies both the maximum gap length and the constant the inner merge writes into values that
 * are still unreliable. runTransformation writes the merged values and the index of the
 * contributing input into the two output arrays.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.MergeSimpleComplexType;
import nl.ixvodex.fews.castor.MergeToggleComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Toggle time series. Input time series containing a gap longer than maxGapLength
 * are left out; the remaining inputs are merged with {@link MergeSimpleFunction}.
 * <p/>
 * Remaining gaps in the merged output are filled with the fillGapConstant.
 */
public class MergeToggleFunction
        implements MultipleTimeMultipleArrayInputMultipleArrayOutput, FunctionComplexTypeConsumer {

    TimeSeriesArray[] inputVariable;
    TimeSeriesArray indexUsedInputTimeSeries;
    TimeSeriesArray mergedTimeSeries;

    private long maxGapLength;
    private float fillGapConstant;

    public void calculate() throws Exception {

        // The gap check only looks at input times inside the span of the merged output.
        Period runPeriod = new Period(mergedTimeSeries.getStartTime(), mergedTimeSeries.getEndTime());

        TimeSeriesArray[] selectedInputVariables = new TimeSeriesArray[inputVariable.length];

        //check if the input exceed the maximal maxGapLength
        for (int i = 0; i < inputVariable.length; i++) {

            if (!containsGaps(inputVariable[i], maxGapLength, runPeriod)) {
                selectedInputVariables[i] = inputVariable[i];
            }
            else {
                // A rejected input becomes an empty array with the same header instead of being
                // removed. This way each input keeps its position, and the index written to
                // indexUsedInputTimeSeries still follows the configured input order.
                TimeSeriesArray dummyArray = new TimeSeriesArray(inputVariable[i].getHeader());
                selectedInputVariables[i] = dummyArray;
            }
        }//all inputVariables checked

        Function simpleMergeFunction = new MergeSimpleFunction();
        MergeSimpleComplexType mergeSimpleComplexType = new MergeSimpleComplexType();
        mergeSimpleComplexType.setFillGapConstant(fillGapConstant);
        ((FunctionComplexTypeConsumer)simpleMergeFunction).setFunctionComplexType(mergeSimpleComplexType);

        // These ids name the fields of MergeSimpleFunction that the arrays are bound to, in the
        // same order as the arrays passed below.
        String[] outputIds = {"outputVariable", "indexOfUsedInput"};
        String[] inputIds = {"inputVariable"};

        TransformationModuleUtils.runTransformation(selectedInputVariables, inputIds, simpleMergeFunction,
                                                    outputIds, new TimeSeriesArray[] {mergedTimeSeries, indexUsedInputTimeSeries}, null);


    }

    public void init() throws WorkflowPluginException {
        //nothing todo !!
    }

    /**
     * Only NaN values count as a gap. A gap runs from its first NaN to the time of the next
     * non-NaN value, so NaN at 02:00 and 03:00 followed by a value at 04:00 is a two-hour gap,
     * which exceeds a one-hour maximum. A gap exactly as long as the maximum is allowed.
     */
    private boolean containsGaps(TimeSeriesArray timeSeriesArray, long maxLengthGap, Period period) {
        long startGap = Long.MAX_VALUE;
        boolean gapDetected = false;

        int startIndex = timeSeriesArray.firstIndexAfterOrAtTime(period.getStartTime());
        int endIndex = timeSeriesArray.lastIndexBeforeOrAtTime(period.getEndTime());

        for (int i = startIndex; i <= endIndex; i++) {
            float value = timeSeriesArray.getValue(i);

            //the begin of gap is found
            if (Float.isNaN(value) && !gapDetected) {
                startGap = timeSeriesArray.getTime(i);
                gapDetected = true;
            }

            //the end of gap is found
            if (gapDetected && !Float.isNaN(value)) {
                gapDetected = false;
                long endGap = timeSeriesArray.getTime(i);
                long gapLength = endGap - startGap;
                if (gapLength > maxLengthGap) {
                    return true;
                }
            }
        }

        //a gap still open at the end of the period is measured up to the end of the period
        if (gapDetected && period.getEndTime() - startGap > maxLengthGap) {
            return true;
        }

        return false;

    }

    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) throws Exception {
        MergeToggleComplexType mergeToggleComplexType = (MergeToggleComplexType)(Object)functionComplexType;
        // Both settings are always overwritten here; until this runs, both fields hold zero.
        fillGapConstant = mergeToggleComplexType.getFillGapConstant();
        maxGapLength = CastorUtils.createTimeSpanFromCastor(mergeToggleComplexType.getMaxGapLength());
    }
}

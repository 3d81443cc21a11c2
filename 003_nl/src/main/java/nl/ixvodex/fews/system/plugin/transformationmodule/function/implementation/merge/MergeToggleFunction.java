/*
 * Merges inputs through MergeSimpleFunction after dropping any input that has a run of NaN values
 * longer than the configured maximum gap within the merged series' period. A dropped input is
 * replaced by an empty series with its header, so it keeps its position and index number but
 * contributes no values. The merge runs in a freshly configured MergeSimpleFunction via
 * TransformationModuleUtils.runTransformation, with only the fill constant carried over.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.MergeSimpleComplexType;
import nl.ixvodex.fews.castor.MergeToggleComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class MergeToggleFunction implements UseUnreliableInputValueFunction,
        Calculation,
        FunctionComplexTypeConsumer {

    // input
    @Input TimeSeriesArray[] inputVariable = null;

    // output
    @Output TimeSeriesArray indexUsedInputTimeSeries = null;
    @Output TimeSeriesArray mergedTimeSeries = null;

    /**
     * Maximum tolerated length of a NaN run; with 0, any NaN run followed by a value disqualifies
     * the input.
     */
    private long maxGapLength = 0L;
    private float fillGapConstant = Float.NaN;

    public boolean useUnreliables() {
        return true;
    }

    public void calculate() throws Exception {
        // The gap check only looks at input values between the merged series' start and end times.
        Period period = new Period(mergedTimeSeries.getStartTime(), mergedTimeSeries.getEndTime());
        TimeSeriesArray[] tmpInput = new TimeSeriesArray[inputVariable.length];
        for (int i = 0; i < inputVariable.length; i++) {
            if (!containsGaps(inputVariable[i], maxGapLength, period))
                tmpInput[i] = inputVariable[i];
            else
                tmpInput[i] = new TimeSeriesArray(inputVariable[i].getHeader());
        }

        MergeSimpleFunction mergeSimpleFunction = new MergeSimpleFunction();
        MergeSimpleComplexType functionComplexType = new MergeSimpleComplexType();
        // A NaN constant, the default, stays NaN in MergeSimpleFunction, so no gap filling happens
        // there.
        functionComplexType.setFillGapConstant(fillGapConstant);
        mergeSimpleFunction.setFunctionComplexType(functionComplexType);

        // These ids and "inputVariable" are the names of MergeSimpleFunction's annotated fields,
        // paired by position with the series arrays passed beside them.
        String[] outputVariableIds = new String[]{"outputVariable", "indexUsedInputVariable"};
        TransformationModuleUtils.runTransformation(tmpInput,
                new String[]{"inputVariable"},
                mergeSimpleFunction,
                outputVariableIds,
                new TimeSeriesArray[]{mergedTimeSeries, indexUsedInputTimeSeries},
                null);
    }

    /**
     * A gap is measured from the first NaN of a run to the next non-NaN value; e.g. hourly NaN at
     * 01:00 and 02:00 then a value at 03:00 gives 2 h, which exceeds a 1 h maximum. A run still
     * open at the end is measured to the last time in the period, and only NaN counts as a gap,
     * not flags.
     */
    private boolean containsGaps(TimeSeriesArray series, long maxGapLength, Period period) {
        long previousTime = Long.MAX_VALUE;
        boolean inGap = false;

        int startIndex = series.firstIndexAfterOrAtTime(period.getStartTime());
        int endIndex = series.lastIndexBeforeOrAtTime(period.getEndTime());

        for (int i = startIndex; i <= endIndex; i++) {
            float value = series.getValue(i);
            if (Float.isNaN(value) && !inGap) {
                inGap = true;
                previousTime = series.getTime(i);
            }
            if (inGap && !Float.isNaN(value)) {
                inGap = false;
                if (series.getTime(i) - previousTime > maxGapLength)
                    return true;
            }
        }

        return inGap && previousTime != Long.MAX_VALUE && series.getTime(endIndex) - previousTime > maxGapLength;
    }

    public void setFunctionComplexType(FunctionBaseComplexType type) throws Exception {
        // Requires a MergeToggleComplexType; any other type makes the cast throw.
        MergeToggleComplexType toggleType = (MergeToggleComplexType) (Object) type;
        if (toggleType.hasFillGapConstant())
            fillGapConstant = toggleType.getFillGapConstant();

        // The configured gap length becomes a long span compared directly with time differences in
        // containsGaps.
        maxGapLength = CastorUtils.createTimeSpanFromCastor(toggleType.getMaxGapLength(), ConfigFile.NONE);
    }
}

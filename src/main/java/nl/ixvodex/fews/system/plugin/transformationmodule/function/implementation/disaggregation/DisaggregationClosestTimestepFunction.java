package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation;

import nl.ixvodex.fews.castor.DisaggregationClosestTimestepComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Each output time takes the value of the nearest input time. Optionally, a missing value there is
 * replaced by the nearest non-missing value within fillGapTimeSteps.
 */
public class DisaggregationClosestTimestepFunction implements Calculation, Initializable, ExtendViewPeriodWithTimeStepFunction, FunctionComplexTypeConsumer {

    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;
    protected DisaggregationClosestTimestepComplexType functionComplexType = null;

    @Override
    public void init() throws Exception {
        // This throws only when the output is neither scalar nor equidistant.
        if (!output.isScalar() && !output.getTimeStep().isRegular()) {
            throw new Exception("The Output time series for " + getClass().getSimpleName() + " transformation is invalid, it must be a scalar with equidistant time step.");
        }
        // The step size is compared only for regular input; irregular input skips this check.
        if (input.getTimeStep().isRegular() && output.getTimeStep().getStepMillis() > input.getTimeStep().getStepMillis()) {
            throw new Exception("The time step of the input should be larger than the time step of the output, transformation will be stopped");
        }
        if (functionComplexType == null) {
            throw new Exception("Input of " + getClass().getSimpleName() + " transformation is not correct. Check module file.");
        }
    }

    @Override
    public void calculate() throws Exception {
        boolean fillGaps = functionComplexType.getFillGaps();
        int fillGapTimeSteps = functionComplexType.getFillGapTimeSteps();
        // loop over time series using output series
        for (int i = 0; i < output.size(); i++) {
            long t = output.getTime(i);
            // Output times outside the input span get missing values.
            if (t >= input.getStartTime() && t <= input.getEndTime()) {
                // find first on or after
                int ton = input.firstIndexAfterOrAtTime(t);
                // first before
                int tbf = ton > 0 ? ton - 1 : 0; //we can be before start
                // check if closer to point after or before
                // if tie then choose point after.
                int n = input.getTime(ton) - t > t - input.getTime(tbf) ? tbf : ton;
                // value is changed of the best index is missing and we have to and are allowed to fill it.
                if (input.isMissingValue(n) && fillGaps) {
                    // On a distance tie the later index is chosen. For example, with inputs at 0
                    // and 10 and t = 5, the input at 10 is used.
                    n = findNearestNonMissingValue(input, n, fillGapTimeSteps);
                }
                // put value
                output.put(t, input.getValue(n));
            }
            else {
                // output is outside or aside input
                output.putMissingValue(t);
            }
        }
    }

    /**
     * Searches at most maxTimeSteps indices each way, clamped to the array ends. If both
     * directions find only missing values, it returns the starting index. Ties go to the later
     * index.
     */
    private static int findNearestNonMissingValue(TimeSeriesArray input, int and, int maxTimeSteps) {
        int amiss = and;
        int lastIndex = input.size() -1;
        // find first on or after nonmissing value
        while (input.isMissingValue(amiss) && (amiss < lastIndex) && (amiss < (and + maxTimeSteps))) {
            amiss++;
        }
        // find first before nonmissing value
        int bmiss = and;
        while (input.isMissingValue(bmiss) && (bmiss > 0) && (bmiss > (and - maxTimeSteps))) {
            bmiss--;
        }
        int best = and;
        if (!input.isMissingValue(bmiss) && !input.isMissingValue(amiss)) {
            // check if closer to non missing value before or after
            long t = input.getTime(and);
            // if tie then choose point after.
            best = input.getTime(amiss) - t > t - input.getTime(bmiss) ? bmiss : amiss;
        }
        else if (!input.isMissingValue(bmiss)) {
            best = bmiss;
        }
        else if (!input.isMissingValue(amiss)) {
            best = amiss;
        }
        // return best index
        return best;
    }


    @Override
    public void setFunctionComplexType(final FunctionBaseComplexType functionComplexType) throws Exception {
        this.functionComplexType = (DisaggregationClosestTimestepComplexType) functionComplexType;
    }


    @Override
    public int getNumberOfTimeSteps() {
        // The view is extended by the gap search width so that values outside the output period
        // can fill gaps. Without gap filling there is no extension. functionComplexType must be
        // set before this is called.
        if (functionComplexType.getFillGaps()) {
            return functionComplexType.getFillGapTimeSteps();
        }
        return 0;
    }

}

/*
 * Distributes each accumulated input value over the reference pattern samples in the same input
 * period, in proportion to each sample's share of the pattern total. addInput collects reference
 * values and times for a period until it meets the input sample at the same time, and captures
 * that input value. calculate then emits one output per collected sample, stepping an index
 * forward. A flag set by calculate lets the next addInput start a new period, and init resets all
 * shared state.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.disaggregation;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.openapi.transformationmodule.Aggregation;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.Variable;

public class DisaggregationAccumulativeReferencePatternFunction
        implements Calculation, Aggregation, Initializable {

    @Input
    Variable inputVariable = null;

    @Input
    Variable referencePatternVariable = null;

    @Output
    Variable output = null;

    /**
     * True while reference samples are being collected for the current period. It is cleared once
     * the matching input value has been captured, so later samples are ignored until a new period
     * starts.
     */
    private boolean aggregatedPeriodLinedUp = false;
    private int indexInAggregatedPeriod = 0;
    private int entriesInAggregatedPeriod = 0; //can be equal to number of entries for this period in the referenceTimeSeries. (unless it contains missing values)
    private List<Float> valuesForAggregatedPeriod = null;
    private List<Long> timesForAggregatedPeriod = null;

    private float totalForAggregatedPeriod = 0;
    private float inputValueForAggregatedPeriod = 0;
    private boolean firstAddInputAfterCalculate = true;

    @Override
    public void calculate() throws Exception {
        firstAddInputAfterCalculate = true;

        if (timesForAggregatedPeriod == null
                || timesForAggregatedPeriod.size() <= indexInAggregatedPeriod
                || valuesForAggregatedPeriod == null
                || valuesForAggregatedPeriod.size() <= indexInAggregatedPeriod)
        {
            //return NaN instead of throwing exception and stopping the transformation
            output.value = Float.NaN;
            return;
        }

        if (entriesInAggregatedPeriod == 0) {
            output.value = Float.NaN;
            return;
        }

        // Output times must follow the collected reference times in order; a mismatch stops the
        // transformation rather than pairing a value with the wrong sample.
        if (output.time != timesForAggregatedPeriod.get(indexInAggregatedPeriod)) {
            throw new Exception("Unexpected time when calculating output in transformation. Expected:" + timesForAggregatedPeriod.get(indexInAggregatedPeriod) + " but was:" + output.time);
        }

        // With a zero pattern total the proportional shares are undefined, so the current input
        // value is split evenly over the collected entries.
        if (totalForAggregatedPeriod == 0) {   //sum of the reference pattern in this period is zero
            output.value = inputVariable.value / entriesInAggregatedPeriod;
        } else {
            // Example: pattern values 1 and 3 give a total of 4; with an input of 8 the outputs
            // are 2 and 6, which sum back to the input.
            output.value = (valuesForAggregatedPeriod.get(indexInAggregatedPeriod) / totalForAggregatedPeriod) * inputValueForAggregatedPeriod;
        }

        indexInAggregatedPeriod++;
    }

    @Override
    public void startCalculation(int startValueIndex) throws Exception {
        //nothing
    }

    @Override
    public void addInput(int valueIndex) throws Exception {
        //ReferencePattern timeSeries can contain missing values. Therefore the reference timeseries can have more entries in a day than the input timeseries

        if (referencePatternVariable.time == Long.MIN_VALUE) {
            //end of the series or missing value.
            return;
        }

        // A period starts only on the first call after calculate, and only when the input and
        // reference time steps give the same previous time for this reference time.
        if (firstAddInputAfterCalculate
                && inputVariable.header.getTimeStep().previousTime(referencePatternVariable.time)
                == referencePatternVariable.header.getTimeStep().previousTime(referencePatternVariable.time)){
            //new aggregated period lined up;
            aggregatedPeriodLinedUp = true;
            indexInAggregatedPeriod = 0;
            entriesInAggregatedPeriod = 0;
            totalForAggregatedPeriod = 0;
            // entriesInAggregatedPeriod was just set to zero, so the lists are replaced whenever
            // they are null or still hold the previous period's samples.
            if (valuesForAggregatedPeriod == null || valuesForAggregatedPeriod.size() != entriesInAggregatedPeriod) {
                valuesForAggregatedPeriod = new ArrayList<>();
                timesForAggregatedPeriod = new ArrayList<>();
            }
        }

        firstAddInputAfterCalculate = false;

        if (!aggregatedPeriodLinedUp) {
            return;
        }

        entriesInAggregatedPeriod++;
        valuesForAggregatedPeriod.add(referencePatternVariable.value);
        timesForAggregatedPeriod.add(referencePatternVariable.time);
        totalForAggregatedPeriod += referencePatternVariable.value;

        // Reaching the input sample at this time closes the period, and its value becomes the
        // amount distributed over the collected samples.
        if (inputVariable.time == referencePatternVariable.time && aggregatedPeriodLinedUp) {
            inputValueForAggregatedPeriod = inputVariable.value;
            aggregatedPeriodLinedUp = false;
        }
    }

    @Override
    public long getStartTime() throws Exception {
        return output.time;
    }

    @Override
    public long getEndTime() throws Exception {
        //return time for the next aggregated period
        if (inputVariable.header.getTimeStep().isValidTime(output.time)) {
            // An output time that is itself a valid input time ends the range there; otherwise the
            // range runs to the next input time.
            return output.time;
        } else {
            return inputVariable.header.getTimeStep().nextTime(output.time);
        }
    }

    @Override
    public InputBoundary getStartBoundary() throws Exception {
        //get input value of the current input time
        return InputBoundary.MATCH_OR_NEXT;
    }

    @Override
    public InputBoundary getEndBoundary() throws Exception {
        //get input value of the next input time
        return InputBoundary.MATCH_OR_NEXT;
    }

    @Override
    public void init() throws Exception {
        aggregatedPeriodLinedUp = false;
        indexInAggregatedPeriod = 0;
        entriesInAggregatedPeriod = 0;
        valuesForAggregatedPeriod = null;
        timesForAggregatedPeriod = null;

        totalForAggregatedPeriod = 0;
        inputValueForAggregatedPeriod = 0;
        firstAddInputAfterCalculate = true;
    }
}

package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation;

import nl.ixvodex.fews.castor.AggregationInstantaneousToMeanComplexType;
import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

/**
 * This function calculates the period mean of an instantaneous input time series. The period for which the mean is 
 * calculated is based on the output time step.
 * When the first value of the aggregation period is included in the calculation, the mean is the average of the means
 * of each pair of successive input values; a pair with one missing value contributes the other value, a pair with two
 * missing values is skipped. If missing values are allowed and any input value is missing, the output value is NaN.
 * When the first value is not included, the mean is the plain average of all input values except the first one.
 * <p/>
 * For a cold state the first value of the first calculation is set equal to the second value.
 */
public class AggregationInstantaneousToMeanFunction implements MultipleTimeFunction, FunctionComplexTypeConsumer, TaskRunDescriptorConsumer {

    private InputVariable input = new InputVariable();
    private OutputVariable output = new OutputVariable();
    private long[] times = null;
    private float[] values = null;
    private int index = 0;
    private boolean allowMissingValues = true;
    private boolean includeFirstValue = true;
    private long relativeStartPeriod = Long.MAX_VALUE;
    private long relativeEndPeriod = Long.MIN_VALUE;

    private boolean coldState;
    private boolean firstTimeStep = false;

    public AggregationInstantaneousToMeanFunction() {
    }

    public void startCalculation(int nrOfCalculationSteps) throws WorkflowPluginException {
        this.times = new long[nrOfCalculationSteps];
        this.values = new float[nrOfCalculationSteps];
        // index is the number of slots, not a write position. addInput writes at the index it is
        // given, and the pair loop covers all slots.
        this.index = nrOfCalculationSteps;
    }

    public void addInput(int calculationStepIndex) {
        this.times[calculationStepIndex] = input.time;
        this.values[calculationStepIndex] = input.value;
    }

    public void calculate() {
        if (includeFirstValue)
            calculateMeanIncludingStartOfPeriod();
        else
            calculateMeanExcludingStartOfPeriod();
    }

    /**
     * Example: values [x, 2, 4, 6] give (2 + 4 + 6) / 3 = 4. NaN inputs propagate into the sum.
     */
    private void calculateMeanExcludingStartOfPeriod() {
        double sum = 0;
        for (int i = 1; i < values.length; i++) {
            sum += values[i];
        }
        output.value = (float) sum / (values.length - 1);
    }

    private void calculateMeanIncludingStartOfPeriod() {
        double mean = Double.NaN;

        // The cold-state substitution needs at least two values. Because firstTimeStep is cleared
        // right after, it only ever affects the first calculation after init.
        if (firstTimeStep && coldState) {
            values[0] = values[1];
        }
        firstTimeStep = false;
        for (int i = 0; i < index; i++) {
            // A missing value forces NaN only when missing values are allowed. When they are not
            // allowed, the pair loop below handles the missing values.
            if (Float.isNaN(values[i]) && allowMissingValues) {
                output.value = Float.NaN;
                return;
            }
        }

        int counter = 0;
        for (int i = 0; i < index - 1; i++) {
            // mean leaves NaN only once a pair is examined. With fewer than two values it stays
            // NaN, and so does the output.
            if (Double.isNaN(mean))
                mean = 0;

            if (!Float.isNaN(values[i]) && !Float.isNaN(values[i + 1])) {
                counter++;
                // Example: [2, 4, NaN, 8] gives the pairs 3, 4 (single value) and 8 (single
                // value). That is counter 3 and a result of 15 / 3 = 5.
                mean += (double) (values[i] + values[i + 1]) / 2;
            }
            else if (Float.isNaN(values[i]) && !Float.isNaN(values[i + 1])) {
                counter++;
                mean += (double) values[i + 1];
            }
            else if (!Float.isNaN(values[i]) && Float.isNaN(values[i + 1])) {
                counter++;
                mean += (double) values[i];
            }
        }
        // If every pair is skipped, counter is 0 and mean is 0, so the result is NaN.
        output.value = (float) mean / counter;
    }

    public long getStartTime() {
        if (relativeStartPeriod != Long.MAX_VALUE)
            return output.time + relativeStartPeriod;
        else
            return output.time - output.periodLength;
    }

    public long getEndTime() {
        if (relativeEndPeriod != Long.MIN_VALUE)
            return output.time + relativeEndPeriod;
        else
            return output.time;
    }

    public InputBoundary getStartBoundary() {
        return InputBoundary.MATCH_OR_NEXT;
    }

    public InputBoundary getEndBoundary() {
        return InputBoundary.MATCH_OR_PREVIOUS;
    }

    public TransformationType getTransformationType() {
        return TransformationType.AGGREGATION;
    }

    public void init() throws WorkflowPluginException {
        relativeStartPeriod = output.getHeader().getAggregationPeriod().getRelativeStartTime();
        relativeEndPeriod = output.getHeader().getAggregationPeriod().getRelativeEndTime();

        // Arms the cold-state substitution for the next calculate call.
        firstTimeStep = true;
    }

    @Override
    public void setFunctionComplexType(final FunctionBaseComplexType functionComplexType) throws Exception {
        AggregationInstantaneousToMeanComplexType aggregationInstantaneousToMeanComplexType = (AggregationInstantaneousToMeanComplexType) (functionComplexType);
        // This is true only when the element is present and set. It overrides the field default of
        // true.
        allowMissingValues = aggregationInstantaneousToMeanComplexType.hasAllowMissingValues() && aggregationInstantaneousToMeanComplexType.getAllowMissingValues();
        includeFirstValue = aggregationInstantaneousToMeanComplexType.getIncludeFirstValueOfAggregationPeriodInCalculation();
    }

    @Override
    public void setTaskRunDescriptor(final TaskRunDescriptor taskRunDescriptor) {
        // coldState is only ever set here, never cleared. Every link in the chain may be null.
        if (taskRunDescriptor.getTaskDescriptor() != null &&
                taskRunDescriptor.getTaskDescriptor().getTaskProperties() != null &&
                taskRunDescriptor.getTaskDescriptor().getTaskProperties().getStateSelection() instanceof ColdModuleInstanceStateSelection) {
            coldState = true;
        }
    }
}

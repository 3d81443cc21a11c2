package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import java.util.Arrays;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.MergeWeightedCoefficientSetComplexType;
import nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.LongArrayUtils;

import org.exolab.castor.xml.ValidationException;

/**
 * Merges 2 input time series and uses weights configured at times relative to time zero
 * to determine the weight for each time in the output.
 * <p>
 * <blockquote><pre>
 * if (inputVariable1 in) and (inputVariable2 NaN) out = inputVariable1
 * if (inputVariable1 NaN) and (inputVariable2 in) out = inputVariable2
 * if inputVariable1 and inputVariable2 NaN, out = NaN
 * else out = weight * inputVariable1 + (1 - weight) * inputVariable2
 * </pre></blockquote>
 */
@SuppressWarnings({"UnusedDeclaration"})
public class MergeWeightedFunction implements SingleTimeFunction, CoefficientSetConsumer,
                                              TaskRunDescriptorConsumer {
    private InputVariable[] inputVariable = new InputVariable[2];
    private OutputVariable outputVariable = new OutputVariable();

    private long[] times = null;
    private float[] weights = null;

    // time zero of the task run
    private long timeZero = Long.MIN_VALUE;

    // Must run before setCoefficientSet, which fixes the absolute weight times from timeZero.
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.timeZero = taskRunDescriptor.getTime0();
    }


    public void init() {
        //no initialization needed
    }

    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSet) throws WorkflowPluginException {
        // Relative times become absolute here, so later changes to timeZero do not move them.
        MergeWeightedCoefficientSetComplexType complexType = (MergeWeightedCoefficientSetComplexType)(Object)coefficientSet;

        MergeWeightedWeightTimeComplexType[] weightTimes = complexType.getWeightTime();
        times = new long[weightTimes.length];
        weights = new float[weightTimes.length];
        for (int n = 0; n < weightTimes.length; n++) {
            long relativeTime;
            try {
                relativeTime = CastorUtils.getRelativeTimeFromCastor(weightTimes[n].getRelativeTime());
            } catch (ValidationException e) {
                throw new WorkflowPluginException("Invalid relative time configured in mergeWeighted transformation coefficientSet.", e);
            }
            times[n] = timeZero + relativeTime;

            weights[n] = weightTimes[n].getWeight();
        }

        // Interpolation uses a binary search and requires ascending times. Ascending order is
        // rejected here at configuration time rather than on the first calculation.
        if (!LongArrayUtils.isAscending(times)) {
            throw new WorkflowPluginException("Relative times in mergeWeighted transformation coefficientSet not in ascending order. " +
                                              "Please change the configuration so that the relative times are in ascending order.");
        }

    }


    public void calculate() {
        // when both inputVariabels are missing values then the output is a missing values
        // and the flag is missing value
        if (Float.isNaN(inputVariable[0].value) && Float.isNaN(inputVariable[1].value)) {
            outputVariable.value = Float.NaN;
            outputVariable.flag = 9;
        }
        else if (Float.isNaN(inputVariable[0].value)) {
            outputVariable.value = inputVariable[1].value;
            outputVariable.flag = inputVariable[1].flag;
        }
        else if (Float.isNaN(inputVariable[1].value)) {
            outputVariable.value = inputVariable[0].value;
            outputVariable.flag = inputVariable[0].flag;
        }
        else {
            // Weight applies to input 0 and its complement to input 1. E.g. weight 0.6 with values
            // 10 and 20 gives 0.6*10 + 0.4*20 = 14.
            float weight = getInterpolatedValueY(times, weights, outputVariable.time);
            outputVariable.value = weight * inputVariable[0].value + (1.0f - weight) * inputVariable[1].value;

            // Flags
            // the flag is copied of the source that contributes to the result value 100%
            if(weight==1.0f)
            {
                // all value taken from inputVariable[0]
                outputVariable.flag = inputVariable[0].flag;
            }
            else if(weight==0.0f)
            {
                // all value taken from inputVariable[1]
                outputVariable.flag = inputVariable[1].flag;
            }
        }
    }

    /**
     * Returns the y value for x. If x is not found in xs, an approximation of the corresponding y value is calculated
     * using linear interpolation. If x lies before the first or after the last element of xs, the first or last
     * y value is returned.
     *
     * @throws IllegalArgumentException if xs is not an ascending array
     */
    public static float getInterpolatedValueY(long[] xs, float[] ys, long x) {
        // Weights before the first or after the last configured time are held constant instead of
        // extrapolated.
        if (xs == null) throw new IllegalArgumentException("xs == null");
        if (ys == null) throw new IllegalArgumentException("ys == null");
        if (xs.length != ys.length) throw new IllegalArgumentException("xs.length != ys.length");
        if (!LongArrayUtils.isAscending(xs)) throw new IllegalArgumentException("values in xs are not ascending");

        // A negative result from Arrays.binarySearch encodes the insertion point as
        // -(insertionPoint) - 1.
        int i = Arrays.binarySearch(xs, x);
        if (i >= 0) return ys[i];

        int insertionPoint = -(i + 1);
        if (insertionPoint == 0) return ys[0];
        if (insertionPoint == xs.length) return ys[ys.length - 1];
        long x1 = xs[insertionPoint - 1];
        long x2 = xs[insertionPoint];
        float y1 = ys[insertionPoint - 1];
        float y2 = ys[insertionPoint];
        // Linear interpolation between the neighbours. E.g. xs {0, 10}, ys {1, 0}, x 4 gives 1 +
        // 4/10 * (0 - 1) = 0.6.
        return y1 + (float) ((double) (x - x1) / (x2 - x1)) * (y2 - y1);
    }

}

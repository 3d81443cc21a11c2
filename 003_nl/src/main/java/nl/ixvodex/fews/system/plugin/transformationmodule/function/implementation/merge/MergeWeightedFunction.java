/*
 * Blends two input values into one output using a weight that changes over time. The coefficient
 * set supplies weight and relative-time pairs. These are turned into absolute times from time zero
 * and checked to be in ascending order. calculate then interpolates the weight at the output time
 * and mixes the two inputs. When one input is NaN it falls back to the other. setTimeZero has to
 * be called before setCoefficientSet, because the absolute times are fixed when the coefficient
 * set is read.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import java.util.Arrays;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.MergeWeightedCoefficientSetComplexType;
import nl.ixvodex.fews.castor.MergeWeightedWeightTimeComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetConsumer;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.Variable;

import org.exolab.castor.xml.ValidationException;

public class MergeWeightedFunction implements Calculation, CoefficientSetConsumer, TimeZeroConsumer {

    @Input Variable[] inputVariable = null;
    @Output Variable outputVariable = null;
    /**
     * Absolute times, paired index by index with weights; both arrays are filled together in
     * setCoefficientSet and have equal length.
     */
    private long[] times = null;
    private float[] weights = null;
    /**
     * Stays Long.MIN_VALUE until setTimeZero runs; it is added to each relative time only once,
     * when the coefficient set is read.
     */
    private long timeZero = Long.MIN_VALUE;

    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    public void setCoefficientSet(CoefficientSetBaseComplexType coefficientSetComplexType) throws Exception {
        MergeWeightedCoefficientSetComplexType coefficientSet = (MergeWeightedCoefficientSetComplexType) coefficientSetComplexType;
        MergeWeightedWeightTimeComplexType[] weightTimes = coefficientSet.getWeightTime();
        times = new long[weightTimes.length];
        weights = new float[weightTimes.length];
        for (int i = 0; i < weightTimes.length; i++) {
            long relTime = 0;
            try {
                relTime = CastorUtils.getRelativeTimeFromCastor(weightTimes[i].getRelativeTime(), ConfigFile.NONE);
            }
            catch (ValidationException e) {
                throw new Exception("Invalid relative time configured in mergeWeighted transformation coefficientSet.", e);
            }
            // The offset becomes absolute here, so a later setTimeZero does not move times that
            // were already stored.
            times[i] = timeZero + relTime;
            weights[i] = weightTimes[i].getWeight();
        }
		// getInterpolatedValueY binary-searches these times and rejects an unordered array on
		// every call, so a bad order is reported once here, at configuration time.
		if (!LongArrayUtils.isAscending(times)) {
            throw new Exception("Relative times in mergeWeighted transformation coefficientSet " +
                    "not in ascending order. Please change the configuration so that the relative times are in " +
                    "ascending order.");
        }
    }

    public void calculate() {
        // With both inputs missing, no blend is possible and the output is marked as originally
        // missing.
        if ((Float.isNaN(inputVariable[0].value)) && (Float.isNaN(inputVariable[1].value))) {
            outputVariable.value = Float.NaN;
            outputVariable.flag = Flag.ORIGINAL_MISSING;
            return;
        }

        if (Float.isNaN(inputVariable[0].value)) {
            outputVariable.value = inputVariable[1].value;
            outputVariable.flag = inputVariable[1].flag;
            return;
        }

        if (Float.isNaN(inputVariable[1].value)) {
            outputVariable.value = inputVariable[0].value;
            outputVariable.flag = inputVariable[0].flag;
            return;
        }

        // The weight applies to the first input and its complement to the second. For example,
        // weight 0.6 with inputs 10 and 20 gives 0.6*10 + 0.4*20 = 14.
        float coor = getInterpolatedValueY(times, weights, outputVariable.time);
        outputVariable.value = coor * inputVariable[0].value + (1.0f - coor) * inputVariable[1].value;
        // Only a weight of exactly 1 or 0 makes the result equal to one input, so only then is
        // that input's flag copied.
        if (coor == 1.0f) {
            outputVariable.flag = inputVariable[0].flag;
        }
        else if (coor == 0.0f) {
            outputVariable.flag = inputVariable[1].flag;
        }        
    }

    /**
     * Linear interpolation of ys at x over ascending xs; outside the range it holds the first or
     * last y instead of extrapolating.
     */
    public static float getInterpolatedValueY(long[] xs, float[] ys, long x) {
        if (xs == null) {
            throw new IllegalArgumentException("xs == null");
        }
        if (ys == null) {
            throw new IllegalArgumentException("ys == null");
        }
        if (xs.length != ys.length) {
            throw new IllegalArgumentException("xs.length != ys.length");
        }
        if (!LongArrayUtils.isAscending(xs)) {
            throw new IllegalArgumentException("values in xs are not ascending");
        }
        // A negative result encodes the insertion point as -(point)-1. With xs {0,10}, ys {1,0}
        // and x=4, the search gives -2, so the point is 1, a=0, b=10, fact=0.4, and the result is
        // 1 + 0.4*(0-1) = 0.6.
        int i = java.util.Arrays.binarySearch(xs, x);
        if (i >= 0) {
            return ys[i];
        }
        i = -(i + 1);
        if (i == 0) {
            return ys[0];
        }
        if (i == xs.length) {
            return ys[ys.length - 1];
        }
        final long a = xs[i - 1];
        final long b = xs[i];
        final float v1 = ys[i - 1];
        final float v2 = ys[i];
        // The division is done in double so that large long differences keep their precision
        // before the fraction is narrowed to float.
        float fact = (float) ((double) (x - a) / (double) (b - a));
        return v1 + fact * (v2 - v1);
    }
}

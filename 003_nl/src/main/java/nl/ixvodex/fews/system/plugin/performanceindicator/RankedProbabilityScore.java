/*
 * Scores an ensemble forecast against one observation. It bins every ensemble member and the
 * observation into classes bounded by the given boundaries, then builds cumulative distributions
 * for both. The squared gaps between those distributions are summed, and the sum becomes a value
 * where 1 means the two cumulative distributions agree in every class. The float-pair overload
 * treats its forecast as a one-member ensemble. getFinalIndicatorValue(float[]) averages the
 * per-pair values. The long overloads and the plain three-argument float overload only return 0.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.StatisticFunctions;

/**
 *
 * The Ranked Probability Score compares the cumulative distribution of ensemble values over a set of classes
 * with the cumulative distribution of the observed value over the same classes.
 */
public class RankedProbabilityScore extends IndicatorFunction {

    public static final String NOTIMPLEMENTED =" functionality is not implemented for RankedProbabilityScore";

    @Override
    public float getIntermediateIndicatorValue(final float value1, final float value2, final float undefined) {
        // Always 0; this overload has no class boundaries to score against.
        return 0f;
    }

    @Override
    public float getIntermediateIndicatorValue(final float forecastValue, final float observedValue, final float undefined,final Object param2) {
        // Wraps the single forecast as a one-member ensemble, so its cumulative forecast per class
        // is 0 or 1.
        return getIntermediateIndicatorValue(new float[]{forecastValue}, observedValue, undefined, param2);
    }

    @Override
    public float getIntermediateIndicatorValue(final float[] ensmValues, final float observedValue, final float undefined, final Object param2) {
        if (param2 instanceof float[]) {
            final float[] classes = (float[]) param2;
            float rps = 0f;
            final int nClasses = classes.length;
            // n boundaries give n+1 classes. For boundaries {10,20} the classes are below 10,
            // [10,20) and 20 upward.
            final float[] r5Forecast = new float[classes.length + 1];
            final float[] r5Observed = new float[classes.length + 1];
            for (int inner = 0; inner <= classes.length; inner++) {
                // A value such as NaN, or one outside the closed range from -Float.MAX_VALUE to
                // just below Float.MAX_VALUE, fails both comparisons and is counted in no class.
                float minBound = -Float.MAX_VALUE;
                if (inner > 0) {
                    minBound = classes[inner - 1];
                }
                float maxBound = Float.MAX_VALUE;
                if (inner < classes.length) {
                    maxBound = classes[inner];
                }
                //check if value is in class inclusive of lowerbound and exclusive of upperbound
                for (int i = 0; i < ensmValues.length; i++) {
                    final float ensmValue = ensmValues[i];
                    if ((minBound <= ensmValue) && (maxBound > ensmValue)) {
                        r5Forecast[inner]++;
                    }
                }
                if ((minBound <= observedValue) && (maxBound > observedValue)) {
                    r5Observed[inner]++;
                }
            }

            // Example: ensemble {5,15,25,15}, observation 12, boundaries {10,20}. The counts are
            // [1,2,1] and [0,1,0], the cumulative values 0.25/0.75/1.0 against 0/1/1, and the
            // squared gaps sum to 0.125.
            for (int outer = 0; outer <= nClasses; outer++) {
                float cumFore = 0.0f;
                float cumObs = 0.0f;
                for (int inner = 0; inner <= outer; inner++) {
                    // Counts become fractions of the ensemble size; an empty ensemble gives 0/0 =
                    // NaN here.
                    cumFore += (r5Forecast[inner] / ensmValues.length);
                    cumObs += r5Observed[inner];
                }
                rps += (float) Math.pow(cumFore - cumObs, 2);
            }
            // Normalises by the boundary count minus one. The example above gives 1 - 0.125/1 =
            // 0.875. With zero or one boundary the sum is subtracted unscaled.
            if (nClasses > 1) {
                rps = 1f - 1f / ((float) nClasses - 1) * rps;
            }
            else {
                rps = 1f - rps;
            }
            return rps;
        }else {
            // Any param2 that is not a float[], null included, is rejected.
            throw new UnsupportedOperationException(NOTIMPLEMENTED);
        }
    }

    @Override
    public float getFinalIndicatorValue(final float indicatorValue, final int count) {
        // Float division, so a count of 0 gives NaN or an infinity rather than an exception.
        return indicatorValue / (float) count;
    }

    @Override
    public float getFinalIndicatorValue(final float[] indicatorValues) {
        // Applies the statistic registered as meanSkipNaN to one segment spanning the whole array.
        return StatisticFunctions.get("meanSkipNaN").calc(indicatorValues, ArraySegmentIteratorUtils.createSingleSegmentIterator(0,indicatorValues.length));
    }


    @Override
    public long getIntermediateIndicatorValue(final long value1, final long value2) {
        return 0;
    }

    @Override
    public long getFinalIndicatorValue(final long indicatorValue, final long count) {
        return 0;
    }


}

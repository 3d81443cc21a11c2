/*
 * Computes the mean absolute error. Each pair of calculated and observed values contributes its
 * absolute difference, and the final value divides the accumulated sum by the count, or averages
 * an array while skipping NaN.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Mean Absolute Error.
 */
public class MeanAbsoluteError extends IndicatorFunction {

    static final public String NOTIMPLEMENTED = " functionality is not implemented for Mean Absolute Error ";

    @Override
    public float getIntermediateIndicatorValue(float calculated, float observation, float weight) {
        // The weight is ignored: calculated 7 and observed 4 give 3.
        return Math.abs(calculated - observation);
    }

    @Override
    public float getIntermediateIndicatorValue(float calculated, float observation, float weight, Object statisticObject) {
        return Math.abs(calculated - observation);
    }

    @Override
    public float getIntermediateIndicatorValue(float[] calculated, float observation, float weight, Object statisticObject) {
        // Ensembles of calculated values contribute nothing, whatever their values.
        return 0;
    }

    @Override
    public float getFinalIndicatorValue(float indicator, int count) {
        // Uses float division, so a sum of 8 over count 2 gives 4, while a count of 0 gives NaN or
        // infinity instead of an exception.
        return indicator / count;
    }

    @Override
    public float getFinalIndicatorValue(float[] indicator) {
        // Averages the whole array as one segment, leaving NaN entries out of the mean.
        return StatisticFunctions.get("meanSkipNaN")
                .calc(indicator, ArraySegmentIteratorUtils.createSingleSegmentIterator(0, indicator.length));
    }

    @Override
    public long getIntermediateIndicatorValue(long calculated, long reference) {
        return Math.abs(calculated - reference);
    }

    @Override
    public long getFinalIndicatorValue(long intermediate, long count) {
        // Integer division truncates, so 7 / 2 gives 3, and a count of 0 throws
        // ArithmeticException.
        return intermediate / count;
    }

    public TimeSeriesArray evaluatePrecipitationPerformanceFunction(TimeSeriesArrays calculatedTimeSeriesArrays, TimeSeriesArray referenceTimeSeriesArray, RelativePeriod period, long endTimeMillis, long startTimeMillis, float additionalCriteriaValue) {
        throw new UnsupportedOperationException("Precipitation Performance " + NOTIMPLEMENTED);
    }
}

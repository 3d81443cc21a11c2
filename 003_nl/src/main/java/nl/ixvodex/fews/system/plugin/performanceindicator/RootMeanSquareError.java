package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * In statistics and hydrology, the root mean squared error (RMSE) is a frequently used measure of the differences
 * between values (sample value or population values) predicted by a model or an estimator and the values actually
 * observed. The RMSE is dependent on the scale of the data, so RMSEs are poor indicators for the required behaviour
 * of the model and are not appropriate to compare the goodness-of-fit between seperate variables.
 * <p/>
 * For unbiased estimators, the RMSE is the square root of the variance, known as the standard deviation
 */
public class RootMeanSquareError extends IndicatorFunction {


    public static final String NOTIMPLEMENTED =" functionality is not implemented for Root Mean Square Error ";

    /**
     * This is the squared error of one pair; 'undefined' is not used. Example: forecast 3 against
     * observed 1 gives 4.
     */
    @Override
    public float getIntermediateIndicatorValue(final float forecastValue, final float observedValue,
                                               final float undefined) {
        final float val = forecastValue - observedValue;
        return val * val;
    }


    @Override
    public float getIntermediateIndicatorValue(final float forecastValue, final float observedValue,
                                               final float undefined, final Object param2) {
        final float val = forecastValue - observedValue;
        return val * val;
    }


    /**
     * This functionality is not implemented for this Indicator Function
     * @param values
     * @param undefined
     * @param param2
     */
    @Override
    public float getIntermediateIndicatorValue(final float[] values, final float observationValue, final float undefined,
                                               final Object param2) {
        // Ensemble input is not supported. It returns 0 rather than throwing.
        return 0;
    }


    /**
     * Calculates the final Value of the Indicator
     *
     * @param indicatorValue
     * @param count
     */
    @Override
    public float getFinalIndicatorValue(final float indicatorValue, final int count) {
        // This returns the mean square only. The square root is not taken here.
        return indicatorValue / (float) count;
    }

    @Override
    public float getFinalIndicatorValue(final float[] indicatorValues) {
        // NaN entries are skipped. Example: {4, NaN, 16} has mean 10, giving a root of about
        // 3.162.
        final float mean = StatisticFunctions.get("meanSkipNaN").calc(indicatorValues, ArraySegmentIteratorUtils.createSingleSegmentIterator(0,indicatorValues.length));
        // The NaN mean is returned before taking the root.
        if (Float.isNaN(mean)){
            return Float.NaN;
        }
        return (float)Math.sqrt(mean) ;
    }


    /**
     * This functionality is not implemented for this Indicator Function
     *
     */
    @Override
    public long getIntermediateIndicatorValue(final long value1, final long value2) {
        return 0;
    }


    /**
     * This functionality is not implemented for this Indicator Function
     *
     */
    @Override
    public long getFinalIndicatorValue(final long indicatorValue, final long count) {
        return 0;
    }
    @Override
    public float evaluateFunction(final float baseValue) {
        // Zero and negative inputs are returned unchanged instead of going through Math.sqrt.
        // Example: 9 gives 3.
        if (baseValue<=0) {
            return baseValue;
        }else {
            return (float) Math.sqrt(baseValue);
        }
    }

    @Override
    public Map evaluateThresholdTimingFunction( final TimeSeriesArrays calcValues, final TimeSeriesArrays obsValues,
                                                            final ArrayList intIds, final long timewindowInSeconds) {
        throw new UnsupportedOperationException("Threshold Timing Accuracy "+NOTIMPLEMENTED);
    }

    @Override
    public TimeSeriesArrays evaluateLeadTimeAccuracyFunction(final TimeSeriesArrays calcArrays, final TimeSeriesArray observedArrays,
                                                             final TimeStep timeStep, final ArrayList forecastLengthInTimeSteps,
                                                             final float fwu, final Object param2, final boolean sampled) {
        // Only the main output array and the optional sample array are kept from the parent
        // result. Any other array it holds is dropped.
        final TimeSeriesArrays leadTimeAccArrays = super.evaluateLeadTimeAccuracyFunction(calcArrays, observedArrays, timeStep, forecastLengthInTimeSteps, fwu, param2, sampled);
        final TimeSeriesArray mainResultTSA = leadTimeAccArrays.get(IndicatorFunction.outputTimeSeriesHeader);

        final TimeSeriesArrays resultArrays = new TimeSeriesArrays(mainResultTSA);

        final TimeSeriesArray sampleResultArray = leadTimeAccArrays.get(IndicatorFunction.sampleOutputTimeSeriesHeader);
        if (sampleResultArray != null) {
            resultArrays.add(sampleResultArray);
        }

        return resultArrays;
    }


    @Override
    public TimeSeriesArray evaluatePeakAccuracyFunction(final TimeSeriesArrays calcValues, final TimeSeriesArray obsValues,
                                                        final TimeSeriesArray intervals, final ArrayList forecastLengthInTimeSteps, final float fwu) {
        // The parent result is passed through assessPerformance, which takes the square root of
        // each reliable value.
        return assessPerformance(super.evaluatePeakAccuracyFunction(calcValues, obsValues, intervals, forecastLengthInTimeSteps, fwu));
    }

    /**
     * A null input gives null. Unreliable values are left out of the result. The result gets a new
     * "output" text header, not the header of the input.
     */
    private TimeSeriesArray assessPerformance(final TimeSeriesArray tsa) {
        if (tsa == null) {
            return null;
        }
        final int nrValues = tsa.size();
        final TimeSeriesArray resultArray = new TimeSeriesArray(new TextHeader("output"), tsa.getTimeStep(), nrValues);
        for (int j = 0; j < nrValues; j++) {
            if (tsa.isValueReliable(j)) {
                // A negative reliable value gives NaN here.
                final float val2 = (float) Math.sqrt(tsa.getValue(j));
                resultArray.putValue(tsa.getTime(j), val2);
            }
        }
        return resultArray;
    }


    @Override
    public TimeSeriesArray evaluatePrecipitationPerformanceFunction(final TimeSeriesArrays calcArrays,
                                                                    final TimeSeriesArray totalObsPrecipArray, final RelativePeriod timeFrame,
                                                                    final long cmlSamplingInterval, final Period cmlLookbackPeriod, final float cmlThld) {
        // The square root is applied in the same way as for peak accuracy.
        return assessPerformance(super.evaluatePrecipitationPerformanceFunction(calcArrays, totalObsPrecipArray, timeFrame, cmlSamplingInterval, cmlLookbackPeriod, cmlThld));
    }


}

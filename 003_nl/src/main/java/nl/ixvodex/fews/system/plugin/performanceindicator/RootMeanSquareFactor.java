package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * In statistics and hydrology, the root mean squared factor is frequently used measure perfromance between forecast and observed.
 *
 * Both observed and actual values taken maximum of the user defined lowflow threshold and actual value
 * to permit calculation for a negative value.
 *
 * The RMSF is interpreted as follows:
 * when RMSF = 1, there's a perfect fit
 */
public class RootMeanSquareFactor extends IndicatorFunction {

    public static final String NOTIMPLEMENTED =" functionality is not implemented for Root Mean Square Factor";

    /**
     * The third argument is the low-flow threshold. Both values are raised to at least this
     * threshold before the log ratio is taken. NaN is returned when the raised observation is not
     * positive or the log gives NaN. Example: forecast 20, observation 2, threshold 1 gives
     * log10(10) = 1, squared 1.
     */
    @Override
    public float getIntermediateIndicatorValue( final float forecastValue, final float observedValue, final float lowFlowThreshold) {
    	float retVal =  Float.NaN;
        final float fval;
        final float oval;
        fval  = Math.max(forecastValue, lowFlowThreshold);
        oval  = Math.max(observedValue, lowFlowThreshold);
        if(oval > 0) {
        	float rmsf = (float) Math.log(fval / oval);
        	if(!Float.isNaN(rmsf)) {
        		// Dividing by ln 10 turns the natural log into log10.
        		rmsf = (float) (rmsf / 2.30258); //take log base 10
            	retVal = rmsf * rmsf;
        	}
        }
        
        return retVal;
    }


    @Override
    public float getIntermediateIndicatorValue(final float forecastValue, final float observedValue,
                                               final float undefined, final Object lowFlowThreshold) {

        // The threshold must be a Number; anything else throws.
        if (lowFlowThreshold instanceof Number) {
           return getIntermediateIndicatorValue( forecastValue, observedValue, ((Number) lowFlowThreshold).floatValue());
        }else {
            throw new UnsupportedOperationException("getIntermediateIndicatorValue "+NOTIMPLEMENTED);
        }
    }


    /**
     *This functionality is not implemented for this Indicator Function
     *
     * @param values
     * @param undefined
     * @param param2
     * @return
     */
    @Override
    public float getIntermediateIndicatorValue(final float[] values, final float observationValue, final float undefined,
                                               final Object param2) {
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

        // This takes 10 to the power of the root mean. A mean of 0 gives 1, and a mean of 1 gives 10.
        return (float)Math.pow(10, Math.sqrt(indicatorValue / (float) count));
    }

    @Override
    public float getFinalIndicatorValue(final float[] indicatorValues) {
        // NaN entries are left out of both the sum and the count. A count of zero makes the
        // division give NaN or infinity.
        final float count = StatisticFunctions.get("countSkipNaN").calc(indicatorValues, ArraySegmentIteratorUtils.createSingleSegmentIterator(0,indicatorValues.length));
        final float rms = StatisticFunctions.get("sumSkipNaN").calc(indicatorValues, ArraySegmentIteratorUtils.createSingleSegmentIterator(0,indicatorValues.length)) / count;
        return (float)Math.pow(10, Math.sqrt(rms)) ;
    }


    /**
     * This functionality is not implemented for this Indicator Function
     *
     *
     */
    @Override
    public long getIntermediateIndicatorValue(final long value1, final long value2) {

        return 0;
    }


    /**
     * This functionality is not implemented for this Indicator Function
     *
     *
     */
    @Override
    public long getFinalIndicatorValue(final long indicatorValue, final long count) {

        return 0;
    }

    @Override
    public Map evaluateThresholdTimingFunction( final TimeSeriesArrays calcValues, final TimeSeriesArrays obsValues,
                                                            final ArrayList intIds, final long timewindowInSeconds) {
        throw new UnsupportedOperationException("Threshold Timing Accuracy "+NOTIMPLEMENTED);
    }
}

/*
 * Provides an IndicatorFunction that returns the square of the results of an internal
 * CorrelationCoef. evaluateFunction squares the single coefficient. The lead-time and peak
 * accuracy methods take the correlation output series and copy its reliable values, each squared,
 * into a new series headed "output". Unreliable points are left out of that new series. The scalar
 * hooks return 0, while threshold timing and precipitation throw UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class PearsonCorrelationCoef extends IndicatorFunction {
	public static final String NOTIMPLEMENTED = " functionality is not implemented for Pearson Correlation Coefficient ";
    /**
     * Every evaluation in this class delegates to this CorrelationCoef and then squares its
     * output.
     */
    CorrelationCoef correlationCoef = new CorrelationCoef();
	public PearsonCorrelationCoef() {
	}

	/**
	 * Returns 0 without using its arguments, like the other scalar hooks here.
	 */
	public float getIntermediateIndicatorValue(float sumWeighedSquaredDifference, float weigthedSquaredDifference, float dataWeigth) {
		return 0;
	}

	public float getIntermediateIndicatorValue(float calculatedValue, float observedValue, float weigthedSquaredDifference, Object unused) {
		return 0;
	}

	public float getIntermediateIndicatorValue(float[] values, float calculatedValue, float observedValue, Object unused) {
		return 0;
	}

	public float getFinalIndicatorValue(float sumSquaredError, int count) {
		return 0;
	}

	public long getIntermediateIndicatorValue(long evaluatedStatisticMillis, long elemValue) {
		return 0;
	}

	public long getFinalIndicatorValue(long evaluatedStatisticMillis,long validTimeSeriesArrays) {
		return 0;
	}
	public float getFinalIndicatorValue(float[] values) {
		return 0;
	}

	public float evaluateFunction(TimeSeriesArray calculatedTimeSeriesArray, TimeSeriesArray observedTimeSeries) {
		float result = correlationCoef.evaluateFunction(calculatedTimeSeriesArray,observedTimeSeries);
		// Squaring drops the sign, so -0.8 and 0.8 both give 0.64; a NaN coefficient stays NaN.
		return (result*result);
	}

	public float evaluateFunction(TimeSeriesArray calculatedTimeSeriesArray, TimeSeriesArray observedTimeSeries, float tolerance) {
	     // The tolerance is passed unchanged to the correlation evaluation before squaring.
	     float result = correlationCoef.evaluateFunction(calculatedTimeSeriesArray,observedTimeSeries, tolerance);
		 return (result*result);
	}
	public Map evaluateThresholdTimingFunction(TimeSeriesArrays observedTimeSeriesArrays,
			TimeSeriesArrays forecastedTimeSeriesArrays,
			ArrayList thresholdValues, long issueTime) {

		throw new UnsupportedOperationException("Threshold Timing Accuracy "+NOTIMPLEMENTED);
	}
	public TimeSeriesArrays evaluateLeadTimeAccuracyFunction(TimeSeriesArrays calculatedTimeSeriesArray,
			TimeSeriesArray observedTimeSeriesArray, TimeStep leadTimeStep, ArrayList leadTimes, float timeWindow, Object delta, boolean checkDeltaRange) {
		// get the outputTimeSerie of the Correlation Coef
		TimeSeriesArray outputSeries =  correlationCoef.evaluateLeadTimeAccuracyFunction(calculatedTimeSeriesArray, observedTimeSeriesArray,  leadTimeStep,  leadTimes,  timeWindow,  delta, checkDeltaRange).
				get(IndicatorFunction.outputTimeSeriesHeader);
		if (outputSeries == null) {
			return null;

		}
		int size = outputSeries.size();
		// The new series takes leadTimeStep rather than the time step of the correlation output;
		// the peak accuracy method below keeps the output's own step.
		TimeSeriesArray series = new TimeSeriesArray(new TextHeader("output"), leadTimeStep, size);
		for (int timeIndex=0;timeIndex < size ;timeIndex++) {
			// Points that are not reliable are not copied, so those times keep the new series'
			// initial content.
			if (outputSeries.isValueReliable(timeIndex)) {
				final float value = outputSeries.getValue(timeIndex);
				series.putValue(outputSeries.getTime(timeIndex),(value*value));
			}
		}

		// Wrapped in TimeSeriesArrays to match the lead-time return type; the peak accuracy method
		// returns the bare series instead.
		return new TimeSeriesArrays(series);
	}
	public TimeSeriesArray evaluatePeakAccuracyFunction(TimeSeriesArrays outputCalculatedTimeSeriesArray,TimeSeriesArray calculatedTimeSeries, TimeSeriesArray referenceTimeSeriesArrays, ArrayList thresholds, float timeWindow) {
		// Null from the correlation function is passed straight through as null.
		TimeSeriesArray outputSeries =  correlationCoef.evaluatePeakAccuracyFunction(outputCalculatedTimeSeriesArray, calculatedTimeSeries, referenceTimeSeriesArrays, thresholds, timeWindow);
		if (outputSeries == null) {
			return null;

		}
		int size = outputSeries.size();
		TimeSeriesArray series = new TimeSeriesArray(new TextHeader("output"), outputSeries.getTimeStep(), size);
		for (int timeIndex=0;timeIndex < size ;timeIndex++) {
			if (outputSeries.isValueReliable(timeIndex)) {
				final float value = outputSeries.getValue(timeIndex);
				series.putValue(outputSeries.getTime(timeIndex),(value*value));
			}
		}
		return series;

	}
	public TimeSeriesArray evaluatePrecipitationPerformanceFunction(TimeSeriesArrays outputCalculatedTimeSeriesArray, TimeSeriesArray referenceTimeSeries, RelativePeriod relativeLength, long startTime, long endTime, float missingValue) {
		throw new UnsupportedOperationException("Precipitation Performance "+NOTIMPLEMENTED);

	}

}

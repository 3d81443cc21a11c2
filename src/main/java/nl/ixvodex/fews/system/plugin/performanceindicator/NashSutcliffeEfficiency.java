/*
 * Computes the Nash–Sutcliffe efficiency of a calculated series against an observed series: one
 * minus the sum of squared errors divided by the sum of squared deviations of the observations
 * from their mean. evaluateFunction first calls findMean, which averages the observed values at
 * the same matched times it then loops over, so both passes use an identical set of pairs. The
 * other evaluate operations throw UnsupportedOperationException with the NOTIMPLEMENTED suffix.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public  class NashSutcliffeEfficiency extends IndicatorFunction {
	
	/**
	 * Appended to the operation name in each UnsupportedOperationException message thrown below.
	 */
	public static final String NOTIMPLEMENTED =  " functionality is not implemented for Nash Sutcliff Efficiency"; 
	@Override
	public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue){
		return 0;
	}

	@Override
	public float getIntermediateIndicatorValue(float calValue,
												float refValue,
												float additionalValue,
												Object additionalObject){
		return 0;
	}
	@Override
	public float getIntermediateIndicatorValue(float[] calValue,
												float refValue,
												float additionalValue,
												Object additionalObject){
		return 0;
	}

	@Override
	public long getIntermediateIndicatorValue(long calValue, long refValue){
		return 0;
	}

	@Override
	public float getFinalIndicatorValue(float intermediateValue, int totalCount){
		return 0;
	}
	@Override
	public long getFinalIndicatorValue(long intermediateValue, long divider){
		return 0;
	}

	/**
	 * Only times where both series hold a reliable, non-missing value count. For example, observed
	 * 1, 2, 3 and calculated 1, 2, 4 give mean 2, the numerator 0+0+1=1, the denominator
	 * 1+0+1=2, and the result 0.5.
	 */
	@Override
	public float evaluateFunction(TimeSeriesArray calculatedArray, TimeSeriesArray observedArray){
		// Null input returns NaN before any pass over the data, so findMean never receives null.
		if(observedArray== null || calculatedArray == null)
			return Float.NaN;
		int count = 0;
		float sumNumerator = 0;
		float sumDenominator = 0;
		// The mean comes only from observed values that have a usable calculated value at the same
		// time, so the denominator measures spread over the matched pairs alone; NaN here means
		// there are no matched pairs.
		float observedMean = findMean(calculatedArray, observedArray);
		if(Float.isNaN(observedMean))
			return Float.NaN;
		// The loop is driven by the calculated series, so observed times without a calculated
		// value are ignored.
		int iLength = calculatedArray.size();
		for(int iTimeCalc = 0; iTimeCalc < iLength; iTimeCalc++){
			if(! calculatedArray.isValueUnreliable(iTimeCalc) &&
				! calculatedArray.isMissingValue(iTimeCalc)){
				long time = calculatedArray.getTime(iTimeCalc);
				// A negative index means the observed series has no value at this time, and the
				// pair is skipped.
				int iTimeObs = observedArray.indexOfTime(time);
				if(iTimeObs >= 0 && 
					! observedArray.isValueUnreliable(iTimeObs) &&
					! observedArray.isMissingValue(iTimeObs)){
					count++;
					// Sums are kept in float, so long series accumulate float rounding.
					float difference  = calculatedArray.getValue(iTimeCalc) - observedArray.getValue(iTimeObs); 
					float differencewithMeanObsValue  = observedArray.getValue(iTimeObs) - observedMean;
					sumNumerator += difference* difference;
					// A pair whose observation equals the mean adds nothing to the denominator.
					if (differencewithMeanObsValue != 0 ) {
						sumDenominator += differencewithMeanObsValue * differencewithMeanObsValue;
					}
				}
			}
		}
		float value = Float.NaN;
		if(count > 0) {
			// If every matched observation equals the mean, the denominator stays 0 and the
			// result is -Infinity, or NaN (0/0) when the calculated values match exactly.
			value = ((float)1.0 - sumNumerator/sumDenominator);
		}
		return value;		
	}
	
	/**
	 * The extra criterion is ignored; the result is the same as the two-argument form.
	 */
	@Override
	public float evaluateFunction(TimeSeriesArray calculatedArray, 
									 TimeSeriesArray observedArray,
									 float additionalCriteria){
		return evaluateFunction(calculatedArray, observedArray);
	} 
	@Override
	public Map evaluateThresholdTimingFunction(TimeSeriesArrays calculatedArrays,
													TimeSeriesArrays observedArrays,
													ArrayList thresholdIds,
													long additionalValue){
		throw new UnsupportedOperationException("Threshold Timing Accuracy "+ NOTIMPLEMENTED);
	}
	@Override
	public TimeSeriesArray evaluateLeadTimeAccuracyFunction(TimeSeriesArrays calculatedArrays,
 													TimeSeriesArray observedArray,
													TimeStep timeStep,
													ArrayList times,
													float additionalCriteria,
													Object classBreaks,boolean isEnsemble){
		throw new UnsupportedOperationException("Lead Time Accuracy "+ NOTIMPLEMENTED);		
	}
	
	@Override
	public TimeSeriesArray evaluatePeakAccuracyFunction(TimeSeriesArrays calculatedArrays,
 													TimeSeriesArray observedArray,
													TimeSeriesArray referenceArray,
													ArrayList intIds,
													float additionalCriteria){
		throw new UnsupportedOperationException("Peak Accuracy "+ NOTIMPLEMENTED);		

	}

	public TimeSeriesArray evaluatePrecipitationPerformanceFunction(TimeSeriesArrays forecastArrays,
									TimeSeriesArray observedArray,
									RelativePeriod accumulationRelPeriod,
									long assessmentInterval,
									long startTime,
									float additionalValue){
		throw new UnsupportedOperationException("Precipitation Performance "+ NOTIMPLEMENTED);	
	}

	/**
	 * Applies the same pairing rules as evaluateFunction and returns NaN when no pair qualifies,
	 * e.g. observed 1, 2, 3 matched at every time gives 6/3 = 2.
	 */
	private float findMean(TimeSeriesArray calculatedArray, TimeSeriesArray observedArray){
		int count = 0;
		float sum = 0;
		int iLength = calculatedArray.size();
		for(int iTimeCalc = 0; iTimeCalc < iLength; iTimeCalc++){
			if(! calculatedArray.isValueUnreliable(iTimeCalc) &&
				! calculatedArray.isMissingValue(iTimeCalc)){
				long time = calculatedArray.getTime(iTimeCalc);
				int iTimeObs = observedArray.indexOfTime(time);

				if(iTimeObs >= 0 && 
					! observedArray.isValueUnreliable(iTimeObs) &&
					! observedArray.isMissingValue(iTimeObs)){
					count++;
					sum +=  observedArray.getValue(iTimeObs);
				}
			}
		}
		float value = Float.NaN;
		if(count > 0) {
			value = sum/count;
		}
		return value;
	}

}

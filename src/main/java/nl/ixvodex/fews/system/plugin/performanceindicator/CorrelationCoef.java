/*
 * Computes the Pearson correlation coefficient between calculated and observed time series in
 * three ways. It works over all timestamps the two series share, per lead time across a set of
 * forecasts, and per event index across forecasts using event times taken from a third series.
 * Each way gathers the count, sums, sums of squares and sum of products of the accepted pairs. It
 * then applies n·Σxy − ΣxΣy divided by sqrt(n·Σx² − (Σx)²)·sqrt(n·Σy² − (Σy)²). The single-value
 * and final-value hooks return 0, and the threshold-timing and precipitation methods throw
 * UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TextHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class CorrelationCoef extends IndicatorFunction {
	public static final String NOTIMPLEMENTED = " functionality is not implemented for Correlation Coefficient ";
    public CorrelationCoef() {
	}
	public float getIntermediateIndicatorValue(float calValue,float refValue,float doNothingToFloatFilter) {
		return 0f;
	}
	public float getIntermediateIndicatorValue(float calValue,
			float refValue, float doNothingToFloatFilter, Object doNothingToObject) {
		return 0f;
	}	
	public float getIntermediateIndicatorValue(float[] calValue,
			float refValue, float doNothingToFloatFilter, Object thresholdValue) {
		return 0f;	
	}

    public float getFinalIndicatorValue(float intermediateValue, int totalCount) {
		return 0f;
	}
	public long getIntermediateIndicatorValue(long calValue, long refValue){
		return 0;
	}
	
	public long getFinalIndicatorValue(long intermediateValue, long numDaysInCalStats) {
		return 0;
	}
	public float evaluateFunction(TimeSeriesArray calculatedArray,
			TimeSeriesArray observedArray) {
		// A null series gives 0, while series that share no usable pair give NaN.
		if(observedArray == null || calculatedArray == null)
			return 0.0f;		
		int iCount = 0;
		double obsShift = 0.0;
		double calcShift = 0.0;
		double sumofObsValues = 0.0;
		double sumofCalcValues = 0.0;
		double sumofSquareofObsValues = 0.0;
		double sumofSquareofCalcValues = 0.0;
		double sumofProductofObsandCalcValues = 0.0;

		int iLength = calculatedArray.size();
		int iTimeCalc;
		for(iTimeCalc = 0; iTimeCalc <  iLength; iTimeCalc++) {
			// Unreliable or missing calculated values are skipped before any lookup in the
			// observed series.
			if(calculatedArray.isValueUnreliable(iTimeCalc) || 
					calculatedArray.isMissingValue(iTimeCalc))continue;
			long time = calculatedArray.getTime(iTimeCalc);
			// Pairs are matched by exact timestamp, and a negative index means the observed series
			// has no value at that time.
			int iTimeObs = observedArray.indexOfTime(time);
			if(iTimeObs >= 0) {
				if(!observedArray.isValueUnreliable(iTimeObs) && 
						!observedArray.isMissingValue(iTimeObs)) {					
					double obsValue = observedArray.getValue(iTimeObs);
					double calcValue = calculatedArray.getValue(iTimeCalc);
					// Values are taken relative to the first pair; the correlation does not change.
					if(iCount == 0) {
						obsShift = obsValue;
						calcShift = calcValue;
					}
					// Keeping the sums near zero limits the precision lost when n·Σx² and (Σx)²
					// are subtracted for large, similar values.
					obsValue -= obsShift;
					calcValue -= calcShift;
					sumofCalcValues = sumofCalcValues +  calcValue;
					sumofObsValues = sumofObsValues + obsValue;
					sumofProductofObsandCalcValues =  sumofProductofObsandCalcValues + (obsValue * calcValue);
					sumofSquareofCalcValues = sumofSquareofCalcValues + (calcValue * calcValue);
					sumofSquareofObsValues = sumofSquareofObsValues + (obsValue * obsValue);
					iCount++;
				}
			}
		}		
		float value = Float.NaN;
		if(iCount > 0) {		
			// Example with pairs (1,2), (2,4) and (3,6), shifted to (0,0), (1,2) and (2,4): the
			// denominator is sqrt(15-9)·sqrt(60-36) = 12, the numerator is 30-18 = 12, and the
			// result is 1.
			float denominator = (float)(Math.sqrt((iCount * sumofSquareofObsValues) - (sumofObsValues * sumofObsValues)) *  Math.sqrt((iCount * sumofSquareofCalcValues) - (sumofCalcValues * sumofCalcValues)));
			float numerator = (float)((iCount * sumofProductofObsandCalcValues) - (sumofCalcValues * sumofObsValues)); 
			// A single pair or a constant series makes the denominator 0, and then 0/0 yields NaN.
			value = numerator/denominator;			
		}
		return value;
	}
	
	public float evaluateFunction(TimeSeriesArray calculatedArray,
			TimeSeriesArray observedArray, float doNothingToFloatFilter) {
		// The float filter is ignored, and both forms give the same result.
		return evaluateFunction(calculatedArray,observedArray);
	}
	public Map evaluateThresholdTimingFunction(TimeSeriesArrays calculatedArrays,
			TimeSeriesArrays thresholdProbabilityArray, ArrayList thresholdIds, long rangeInHours) {
		throw new UnsupportedOperationException("Threshold Timing Accuracy " + NOTIMPLEMENTED);	
	}

	

	public nl.ixvodex.util.timeseries.TimeSeriesArray evaluateLeadTimeAccuracyFunction(
			TimeSeriesArrays calculatedArrays, TimeSeriesArray referenceArray, TimeStep equiLongTimeStep, ArrayList leadStepInterval, float usePercentiles, 
			Object leadStepTimes, boolean percentileBased) {
		// A null input returns null rather than an empty output series.
		if(referenceArray == null || calculatedArrays==null)
			return null;
		// Lead times are counted in steps, so only a regular step can turn a step count into a
		// fixed time offset.
		if(!equiLongTimeStep.isRegular())
			return null;
		int iNumIntervals = leadStepInterval.size();
		TextHeader header = new TextHeader("output");		
		TimeSeriesArray outputArray = new TimeSeriesArray(header, equiLongTimeStep, iNumIntervals);
		// The start-index list runs parallel to calculatedArrays, and forecasts with a negative
		// entry are skipped below.
		ArrayList startIndexList = PerformanceIndicatorUtils.getStartTimeIndexforForecasts(calculatedArrays);
		for(int iLeadSteps = 0 ; iLeadSteps < iNumIntervals; iLeadSteps++) {
			int iCount = 0;
			float sumofObsValues = 0.0f;
			float sumofCalcValues = 0.0f;
			float sumofSquareofObsValues = 0.0f;
			float sumofSquareofCalcValues = 0.0f;
			float sumofProductofObsandCalcValues = 0.0f;		
			// Each entry is an Integer number of steps after the forecast time.
			int leadTime =  (Integer) leadStepInterval.get(iLeadSteps);
			int iNumSeries = calculatedArrays.size();
			for(int iSeries = 0; iSeries < iNumSeries; iSeries++) {
				if(((Long) startIndexList.get(iSeries)).intValue() < 0)continue;
				TimeSeriesArray calcArray = calculatedArrays.get(iSeries);
				long time0 = calcArray.getHeader().getForecastTime();
				// Example: with an hourly step and a lead of 6, the target time is the forecast
				// time plus six hours.
				long currentTime = equiLongTimeStep.nextTime(time0, leadTime);
				int iTimeCalc = calcArray.indexOfTime(currentTime);
				int iTimeObs = referenceArray.indexOfTime(currentTime);
				// A forecast counts only when both series hold a reliable, present value at that
				// exact time.
				if(iTimeCalc >= 0 && iTimeObs >= 0)
					if(!calcArray.isValueUnreliable(iTimeCalc) && !calcArray.isMissingValue(iTimeCalc)
							&& !referenceArray.isValueUnreliable(iTimeObs)&& !referenceArray.isMissingValue(iTimeObs)) {
						float obsValue = referenceArray.getValue(iTimeObs);
						float calcValue = calcArray.getValue(iTimeCalc);
						sumofCalcValues  += calcValue;
						sumofObsValues += obsValue;
						sumofProductofObsandCalcValues +=  (obsValue * calcValue);
						sumofSquareofCalcValues += (calcValue * calcValue);
						sumofSquareofObsValues += (obsValue * obsValue);
						iCount++;						
					}				
			}
			// These sums are float and unshifted, unlike the double sums in evaluateFunction.
			float value = Float.NaN;
			if(iCount > 0) {		
				float denominator = (float)(Math.sqrt((iCount * sumofSquareofObsValues) - (sumofObsValues * sumofObsValues))
						*  Math.sqrt((iCount * sumofSquareofCalcValues) - (sumofCalcValues * sumofCalcValues)));
				float numerator = (iCount * sumofProductofObsandCalcValues) - (sumofCalcValues * sumofObsValues); 
				value = numerator/denominator;
			}				
			// The output time is the lead offset counted from time zero, not an absolute date. An
			// hourly step with lead 6 gives 21,600,000 ms.
			long time = equiLongTimeStep.getStepMillis() * leadTime;
			outputArray.putValue(time,value);		
		}	
		return outputArray;
	}
	public nl.ixvodex.util.timeseries.TimeSeriesArray evaluatePeakAccuracyFunction(
			TimeSeriesArrays calculatedArrays, TimeSeriesArray referenceArray,
			TimeSeriesArray eventDetectionParameters, ArrayList numDaysList,
			float integerFilter) {
		// A null input returns null.
		if(referenceArray == null || calculatedArrays==null)
			return null;
		// The output is indexed in hours, one value per entry of numDaysList, and only the list's
		// size is used.
		TimeStep equiLongTimeStep= SimpleEquidistantTimeStep.HOUR;
		TextHeader header = new TextHeader("output");		
		int iNumIntervals = numDaysList.size();
		TimeSeriesArray outputArray = new TimeSeriesArray(header, equiLongTimeStep, iNumIntervals);
		for(int iPeak = 0; iPeak < iNumIntervals; iPeak++) {
			int iCount = 0;
			float sumofObsValues = 0.0f;
			float sumofCalcValues = 0.0f;
			float sumofSquareofObsValues = 0.0f;
			float sumofSquareofCalcValues = 0.0f;
			float sumofProductofObsandCalcValues = 0.0f;		
			int iNumSeries = calculatedArrays.size();
			for(int iSeries = 0; iSeries < iNumSeries; iSeries++) {
				TimeSeriesArray calcArray = calculatedArrays.get(iSeries);
				if(calcArray.size() <= 0)continue;
				Period period = calcArray.getPeriod();
				// The observed series and the event times are both cut to the forecast's own
				// period.
				TimeSeriesArray obsTimeSeriesFloatArray = referenceArray.subArray(period);
				TimeSeriesArray refTimeSeriesFloatArray = eventDetectionParameters.subArray(calcArray.getPeriod());
				if(obsTimeSeriesFloatArray.size() <= 0|| refTimeSeriesFloatArray.size() <=0)continue;
				// The iPeak-th event time inside the forecast period is used, and forecasts with
				// fewer events are skipped.
				if(refTimeSeriesFloatArray.size() <= iPeak)continue;
				long time = refTimeSeriesFloatArray.getTime(iPeak);
				float calcValue = getAvgValue(calcArray, time);
				float obsValue = getAvgValue(obsTimeSeriesFloatArray, time);
				// A NaN average from either series drops this forecast from the sums.
				if(!Float.isNaN(calcValue) && !Float.isNaN(obsValue)) {
					sumofCalcValues  += calcValue;
					sumofObsValues += obsValue;
					sumofProductofObsandCalcValues +=  (obsValue * calcValue);
					sumofSquareofCalcValues += (calcValue * calcValue);
					sumofSquareofObsValues += (obsValue * obsValue);
					iCount++;
				}				
			}
			float value = Float.NaN;
			if(iCount > 0) {		
				float denominator = (float)(Math.sqrt((iCount * sumofSquareofObsValues) - (sumofObsValues * sumofObsValues))
						*  Math.sqrt((iCount * sumofSquareofCalcValues) - (sumofCalcValues * sumofCalcValues)));
				float numerator = (iCount * sumofProductofObsandCalcValues) - (sumofCalcValues * sumofObsValues); 
				// A zero denominator leaves the value as NaN instead of dividing.
				if(Float.compare(denominator, 0.0f) != 0)
					value = numerator/denominator;
			}				
			// Peak index k is stored at k hours. For example, index 2 is stored at 7,200,000 ms.
			long time = equiLongTimeStep.getStepMillis() * iPeak;
			outputArray.putValue(time,value);
		}
		return outputArray;
	}

	
	public TimeSeriesArray evaluatePrecipitationPerformanceFunction(TimeSeriesArrays forecastArrays, TimeSeriesArray observedArray, 
			RelativePeriod accumulationPeriod, long assessmentInterval, long shiftInterval, float minimumAccumulationAmount) {
		throw new UnsupportedOperationException("Precipitation Performance " + NOTIMPLEMENTED);
	};   	
}

/*
 * Computes a mean square error between calculated and observed values. Each valid observed point
 * is paired with the calculated point at the same time or, failing that, the nearest unused valid
 * calculated point within a tolerance given in seconds. The per-value intermediate and final
 * methods return zero, and the threshold, lead time, peak and precipitation evaluations throw
 * UnsupportedOperationException. That leaves the two evaluateFunction overloads as the only paths
 * that compute anything.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class PeakMeanSquareError extends IndicatorFunction
{

    /**
     * Suffix appended to the name of each unsupported evaluation in its exception message.
     */
    public static final String NOTIMPLEMENTED = " functionality is not implemented for Peak Mean Square Error  ";

    public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue) {
		return 0.0f;
	}

	@Override
	public float getIntermediateIndicatorValue(float calValue, float refValue, float additionalValue, Object additionalObject) {
		return 0.0f;
	}

	@Override
	public float getIntermediateIndicatorValue(float[] calValue, float refValue, float additionalValue, Object additionalObject) {
		return 0.0f;
	}

	@Override
	public float getFinalIndicatorValue(float intermediateValue, int totalCount) {
		return 0.0f;
	}

	@Override
	public long getIntermediateIndicatorValue(long calValue, long refValue) {
		return 0L;
	}

    public long getFinalIndicatorValue(long intermediateValue, long divider) {
		return 0L;
	}

    /**
     * Passes a tolerance of zero, so only calculated points whose time differs from the observed
     * time by 0 ms can be paired.
     */
    public float evaluateFunction(TimeSeriesArray calculatedArray, TimeSeriesArray observedArray) {
		return evaluateFunction(calculatedArray, observedArray, 0.0f);
	}

	public float evaluateFunction(TimeSeriesArray calculatedArray, TimeSeriesArray observedArray,float fAdditionalCriteria) {

        // A null input gives 0, while inputs that yield no pairs give NaN below.
        if (observedArray == null || calculatedArray == null) return 0.0f;

		// The tolerance is cut to whole seconds, clamped at 0, then turned into milliseconds: 90.7
		// becomes 90 and then 90000, and -5 becomes 0.
		long additionalCriteria = (long)fAdditionalCriteria;
		if(additionalCriteria < 0) additionalCriteria = 0;
        additionalCriteria *= 1000; //millisecond resolution

        int count=0;
        float sumofSquareofDifferences = 0.0f;
        int iLength = observedArray.size();
        // Holds the calculated indices already paired. The neighbour search below skips them, but
        // the exact-time match does not consult this list.
        ArrayList list = new ArrayList();
        for (int iTimeObs = 0; iTimeObs < iLength; iTimeObs++) {
        	//filter out invalid observed values
        	if (observedArray.isValueUnreliable(iTimeObs))
        		continue;
        	if (observedArray.isMissingValue(iTimeObs))
        		continue;
        	// Only observed points that are neither unreliable nor missing reach here.
        	long time = observedArray.getTime(iTimeObs);
        	int iTimeCalc;
        	//find either the equal or closest from an observed peak, filter out invalid values and already
        	//processed points
        	iTimeCalc = calculatedArray.indexOfTime(time);
        	// An exact-time match is used straight away, so the neighbour search is reached only
        	// when there is none or it is unreliable or missing.
        	if (iTimeCalc >= 0 && !calculatedArray.isValueUnreliable(iTimeCalc) && !calculatedArray.isMissingValue(iTimeCalc))
        	{
        		list.add(new Integer(iTimeCalc)); //add to already processed list
    			count++;
    			float difference = calculatedArray.getValue(iTimeCalc)-observedArray.getValue(iTimeObs);
    			sumofSquareofDifferences += (difference*difference);
            	continue;
        	}
        	else
        		iTimeCalc = -1;
            // The nearest calculated point after the observed time is discarded if already used,
            // unreliable, missing or further away than the tolerance.
            int iTimeCalcAfter = calculatedArray.firstIndexAfterTime(time);
            if (list.contains(new Integer(iTimeCalcAfter)))   //if point has already be added skip
            	iTimeCalcAfter = -1;
            // critical time passed error from the closest calculated forecast point
            // make iTimeCalcAfter invalid
            if (iTimeCalcAfter >= 0) {
            	if (calculatedArray.isValueUnreliable(iTimeCalcAfter) || calculatedArray.isMissingValue(iTimeCalcAfter) || Math.abs(calculatedArray.getTime(iTimeCalcAfter)-time) > additionalCriteria) {
                	iTimeCalcAfter = -1;
            	}
            }
            // The same tests are applied to the nearest calculated point before the observed time.
            int iTimeCalcBefore = calculatedArray.lastIndexBeforeTime(time);
            if (list.contains(new Integer(iTimeCalcBefore)))  //if point has already be added skip
            	iTimeCalcBefore = -1;
            // critical time passed error from the closest calculated forecast point
            // make iTimeCalcBefore invalid
            if (iTimeCalcBefore >= 0) {
            	if (calculatedArray.isValueUnreliable(iTimeCalcBefore) || calculatedArray.isMissingValue(iTimeCalcBefore) || Math.abs(calculatedArray.getTime(iTimeCalcBefore)-time) > additionalCriteria) {
                    iTimeCalcBefore = -1;
            	}
            }
            //assigned valid index or then assign the valid index
            if (iTimeCalcAfter >= 0 && iTimeCalcBefore >= 0)
            {
               	// The nearer of the two wins, and a tie picks the later one. Example: observed at
               	// 600000 ms, before at 480000 and after at 720000, with 300000 ms tolerance: both
               	// lie 120000 away, so the after point is used.
               	if(Math.abs(time-calculatedArray.getTime(iTimeCalcBefore)) < Math.abs(time-calculatedArray.getTime(iTimeCalcAfter)))
               		iTimeCalc = iTimeCalcBefore;
               	else
               		iTimeCalc = iTimeCalcAfter;
            }
            else if (iTimeCalcAfter >= 0)
            	iTimeCalc = iTimeCalcAfter;
            else if (iTimeCalcBefore >= 0)
            	iTimeCalc = iTimeCalcBefore;
            // Neighbours that are unreliable or missing are cleared above; validity is
            // checked again here. The tolerance is inclusive.
            if (iTimeCalc >= 0 && !calculatedArray.isValueUnreliable(iTimeCalc) && 
           	    !calculatedArray.isMissingValue(iTimeCalc) &&
               	    Math.abs(calculatedArray.getTime(iTimeCalc)-time) <= additionalCriteria)
            {
            	// Each observation adds at most one squared difference, and the chosen calculated
            	// index is marked as used.
            	count++;
            	list.add(new Integer(iTimeCalc)); //add to already processed list
    			float difference = calculatedArray.getValue(iTimeCalc)-observedArray.getValue(iTimeObs);
    			sumofSquareofDifferences += (difference*difference);
            }
        }
        float rval = Float.NaN;
        // Example: two pairs with differences 1 and -3 give (1 + 9) / 2 = 5. With no pairs, for
        // instance when every observed value is missing, NaN is returned.
        if (count>0)
        	rval = (sumofSquareofDifferences/count);
        return rval;
	}

	@Override
	public Map evaluateThresholdTimingFunction(TimeSeriesArrays calculatedArrays, TimeSeriesArrays observedArrays, ArrayList thresholdIds, long additionalValue)
    {
        throw new UnsupportedOperationException("Threshold Timing Accuracy " + NOTIMPLEMENTED);
	}

	@Override
	public TimeSeriesArray evaluateLeadTimeAccuracyFunction(TimeSeriesArrays calculatedArrays, TimeSeriesArray observedArray, TimeStep timeStep, ArrayList times,
			float additionalCriteria, Object classBreaks, boolean isEnsemble) {
        throw new UnsupportedOperationException("Lead TIme Accuracy " + NOTIMPLEMENTED);
	}
	
	public TimeSeriesArray evaluatePeakAccuracyFunction(TimeSeriesArrays calculatedArrays, TimeSeriesArray observedArray, TimeSeriesArray referenceArray, ArrayList intIds,
			float additionalValue) {
        throw new UnsupportedOperationException("Peak Accuracy " + NOTIMPLEMENTED);
	}

	public TimeSeriesArray evaluatePrecipitationPerformanceFunction(TimeSeriesArrays forecastArrays, TimeSeriesArray observedArray, RelativePeriod accumulationRelPeriod, long assessmentInterval,
																	long startTime, float additionalValue)
    {
        throw new UnsupportedOperationException("Precipitation Performance " + NOTIMPLEMENTED);
    }
}

/*
 * Computes a ranked probability skill for an ensemble against one reference value. Class breaks
 * passed as a float array split the value range into classes, and the ensemble members and the
 * reference are counted per class. The cumulative ensemble probabilities are then compared with
 * the reference's cumulative 0/1 step, and the summed squared differences are turned into 1 minus
 * a mean. The single-value overload wraps its value in a one-member array, and the final value
 * averages the per-time scores.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

/**
 * This class is for Ranked Probability Score
 * 
 */
public class RankedProbabilityScore extends IndicatorFunction {
    
	public static final String NOTIMPLEMENTED =  " functionality is not implemented for RankedProbabilityScore";

	// ------------------------------------------------------------------------
    @Override
    public float getIntermediateIndicatorValue(float calvalue, float refvalue, float additionalvalue) {
        // Without class breaks there is no score to compute, so this overload returns 0.
        return 0f;
    }

    @Override
    public float getIntermediateIndicatorValue(float calvalue,
            float refvalue, float additionalvalue, Object additionalObject) {
        // A single value becomes a one-member ensemble, so each class probability is either 0 or
        // 1.
        float[] calValues = new float[1];
        calValues[0] = calvalue;
        return getIntermediateIndicatorValue(calValues, refvalue, additionalvalue, additionalObject);
    }
    
    /**
     * Counts the calculated values and the reference value per class, bounded by the given
     * class values, and compares the cumulative probabilities
     */
    @Override
    public float getIntermediateIndicatorValue(float[] calValues,
            float refValue, float additionalValue, Object additionalObject) {
		
        // Class breaks must come as a float array; any other object, including null, falls through
        // to the exception at the end.
        if(additionalObject instanceof float[]) {
            float[] classValues = ((float[])additionalObject);
            float sumDiff = 0f;
            
            int nClasses = classValues.length;
            // n breaks give n+1 classes: below the first break, between neighbouring breaks, and
            // at or above the last break; each class includes its lower bound and excludes its
            // upper bound.
            float[] calCountPerClass = new float[classValues.length+1];
            float[] refCountPerClass = new float[classValues.length+1];
            
            for(int i=0, n=classValues.length; i <=n; i++) {
                // The open ends use the largest finite float magnitudes, so values equal to
                // Float.MAX_VALUE, infinities and NaN fall into no class and add nothing to the
                // counts.
                float prevClassValue = -Float.MAX_VALUE;
                if(i > 0) {
                    prevClassValue = classValues[i-1];
                }
                float currClassValue = Float.MAX_VALUE;
                if(i < n) {
                    currClassValue = classValues[i];
                }
                
                for(int j=0; j <calValues.length; j++) {
                    float calValue = calValues[j];
                    if(prevClassValue <= calValue && currClassValue > calValue) {
                        calCountPerClass[i] += 1;
                    }
                    
                }
                if(prevClassValue <= refValue && currClassValue > refValue) {
                    refCountPerClass[i] += 1;
                }
            }
            // Now calculate probability
            for(int i=0; i <= nClasses; i++) {
                float sumCalProbabilities = 0;
                float sumRefProbabilities = 0;
                for(int j=0; j <=i; j++) {
                    // Ensemble counts are turned into probabilities by the member count, so an
                    // empty array gives NaN; the reference count needs no division because it is 0
                    // or 1.
                    sumCalProbabilities += (calCountPerClass[j] / calValues.length);
                    sumRefProbabilities += refCountPerClass[j];     
                }
                sumDiff += Math.pow((sumCalProbabilities - sumRefProbabilities), 2);
            }
            // Example: breaks {1,5}, members {0,2,6,7} and reference 3 give cumulative 0.25/0.5/1
            // against 0/1/1. That is a sum of 0.3125 and, with nClasses 2, a score of 0.84375.
            if(nClasses > 1) {
                return 1-(1f/(float)nClasses) * sumDiff;
            } else {
                // With one break the sum is used as is; with no breaks there is a single class
                // whose cumulative values are both 1 for finite inputs, giving a score of 1.
                return 1-sumDiff;
            }

        }
        throw new UnsupportedOperationException(" functionality is not implemented for RankedProbabilityScore");
    }
    
    @Override
    public float getFinalIndicatorValue(float sumIntermediateValue, int totalCount) {
        // Mean of the per-time scores; a zero count gives NaN or Infinity by float division.
        return sumIntermediateValue/totalCount;
    }
    
    @Override
    public long getIntermediateIndicatorValue(long calValue, long refValue) {
		return 0;
    }

    @Override
    public long getFinalIndicatorValue(long sumIntermediateValue, long totalCount) {
		return 0;
    }
}

/*
 * Scores a set of calculated values against one reference value by probability class. A float[] of
 * thresholds splits the number line into classes, and the fraction of calculated values in each
 * class is compared with a 0-or-1 mark for the reference value's class. The squared gaps are
 * summed for one pair. The final step turns the mean of those sums into 1 minus the mean. The
 * single-value four-argument form feeds the array form with a one-element array.
 */
package nl.ixvodex.fews.system.plugin.performanceindicator;

public class BrierScore extends IndicatorFunction{
	public static final String NOTIMPLEMENTED = " functionality is not implemented for BrierScore";
    public BrierScore() {
	}
	public float getIntermediateIndicatorValue(float calValue,float refValue,float doNothingToFloatFilter) {
		//Deterministic BrierScore not implemented.
		return 0f;
	}
	public float getIntermediateIndicatorValue(float calValue,
			float refValue, float doNothingToFloatFilter, Object doNothingToObject) {
		// A single value becomes a one-member set, so its class fraction is always 0 or 1.
		float calValues[] = new float[]{calValue};
		return getIntermediateIndicatorValue(calValues,  refValue, doNothingToFloatFilter, doNothingToObject);
	}
	public float getIntermediateIndicatorValue(float[] calValue,
			float refValue, float doNothingToFloatFilter, Object thresholdValue) {
		if(thresholdValue instanceof  float[]) {
			float[] classValues = (float[])thresholdValue;
			float value = 0;
			// n thresholds give n+1 classes: below the first threshold, between neighbours, and at
			// or above the last.
			float[] calCountPerClass = new float[classValues.length + 1];
			float[] refCountPerClass = new float[classValues.length + 1];
			int nbClasses = classValues.length;
			for (int i = 0; i <= nbClasses; i++) {
				float prevClassValue = -Float.MAX_VALUE;
				if (i > 0) {
					prevClassValue = classValues[i-1];
				}
				float currClassValue = Float.MAX_VALUE;
				if (i < nbClasses) {
					currClassValue = classValues[i];
				}
				for (int j = 0; j < calValue.length; j++) {	
					float calcAvgValue = calValue[j];
					// Each class includes its lower bound and excludes its upper bound. With
					// thresholds {1,5}, a value of 5 falls in the last class.
					if ((prevClassValue <= calcAvgValue)
							&& (currClassValue > calcAvgValue)) {
						calCountPerClass[i]++;
					}
				}
				if ((prevClassValue <= refValue) && (currClassValue > refValue)) {
					refCountPerClass[i]++;
				}
			}
			int lNeb = classValues.length;
			for (int i = 0; i <= lNeb; i++) {
				// Example with thresholds {1,5}, values {2,3,4,6} and reference 3: the counts are
				// [0,3,1] and the reference marks are [0,1,0], so the sum is (0.75-1)^2 +
				// (0.25-0)^2 = 0.125. An empty value array gives 0/0, which is NaN.
				value = value + (float) Math.pow((calCountPerClass[i]/calValue.length) - refCountPerClass[i],2);
			}
			return value;
		} else {
			// Any threshold object other than a float[] is rejected.
			throw new UnsupportedOperationException(NOTIMPLEMENTED);
		}	
	}

	public float getFinalIndicatorValue(float intermediateValue, int totalCount) {
		// A perfect match on every pair gives 0 per pair and so a final value of 1.
		return 1 - (intermediateValue / totalCount);
	}
	public long getIntermediateIndicatorValue(long calValue, long refValue){
		//Deterministic BrierScore not implemented.
		return 0;
	}
	public long getFinalIndicatorValue(long intermediateValue, long numDaysInCalStats) {
		//Deterministic BrierScore not implemented.
		return 0;
	}
}

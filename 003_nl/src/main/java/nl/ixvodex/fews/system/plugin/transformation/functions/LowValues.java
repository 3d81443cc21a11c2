package nl.ixvodex.fews.system.plugin.transformation.functions;

import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LowValues {
	
	private static final Logger log = LogManager.getLogger();	
	
	public static void getLowValues(TimeSeriesArray inputSeries, TimeSeriesArray outputSeries) {
		// A refTime of -1 searches from the beginning of the input series.
		getLowValues(inputSeries, outputSeries, -1L);	//start search from beginning of inputSeries
	}
	
	public static void getLowValues(TimeSeriesArray inputSeries, TimeSeriesArray outputSeries, long refTime) {
		int i0 = 0;
		int i1 = inputSeries.size();
		ThresholdTimeSeriesUtils.getLowValues(inputSeries,outputSeries,refTime,i0,i1);
	}
	
	/**
	 * lowsBeforeT0 lows before T0 and lowsAfterT0 lows after T0 are kept in the
	 * input time series, keeping excluded values out.
	 * If the inputTS does not contain sufficient values before or after T0
	 * then all values are returned.
	 * 
	 * @param inputSeries
	 * @param lowsBeforeT0
	 * @param lowsAfterT0
	 */
	public static void limitTotalValuesToAllowableAroundTimeZero(TimeSeriesArray inputSeries, 
			int lowsBeforeT0, int lowsAfterT0, int lowsBeforeT0Excluded, int lowsAfterT0Excluded, long timeZero){
		if (inputSeries.size() == 0){
			log.warn("Number of lows is zero. Exiting lows selection");
			return;
		} 
		
		// Ends as the index of the first value after T0; a value exactly at T0 counts as before.
		int i = 0;								//element that is T0
		int nValuesBeforeT0 = 0;
		int nValuesAfterT0 = 0;
		
		if (timeZero < inputSeries.getStartTime()) {
			nValuesAfterT0 = inputSeries.size();
		} else if (timeZero == inputSeries.getStartTime()) {
			nValuesBeforeT0 = 1;
			i = 1;
		} else if (timeZero < inputSeries.getEndTime()) {
			long time = 0;
			for (i = 0; i < inputSeries.size(); i++) {
				time = inputSeries.getTime(i);
				if (time == timeZero) {
					i++;	//put this lows in the midlows
					nValuesAfterT0 = inputSeries.size()-i;
					nValuesBeforeT0 = inputSeries.size()-nValuesAfterT0;
					break;
				} else if (time > timeZero) {
					nValuesAfterT0 = inputSeries.size()-i;
					nValuesBeforeT0 = inputSeries.size()-nValuesAfterT0;
					break;
				}
			}
		} else { // >= end time
			// A timeZero equal to the end time also lands here, so every value counts as before.
			nValuesBeforeT0 = inputSeries.size();
			i = inputSeries.size();
		}
		
		// The test uses the full wanted count, and the clamp sets the full available count.
		// For example want 5, exclude 1, have 3: 3 < 5, so lowsBeforeT0 becomes 3.
		if (nValuesBeforeT0 < lowsBeforeT0){
			if (log.isDebugEnabled()) {
				log.debug("Desired number of lows before T0 (" + lowsBeforeT0 
						+ ") exceeds available number of lows before T0" +
								"  in current timeseries (" + nValuesBeforeT0 + "). All lows returned.");
			}
			lowsBeforeT0 = nValuesBeforeT0;
		}
 
		if (nValuesAfterT0 < lowsAfterT0){
			if (log.isDebugEnabled()) {
				log.debug("Desired number of lows after T0 (" + lowsAfterT0 
						+ ") exceeds available number of lows after T0" +
								"  in current timeseries (" + nValuesAfterT0 + "). All lows returned.");
			}
			lowsAfterT0 = nValuesAfterT0;
		}
				
		// max(0, ...) keeps the size non-negative when exclusions exceed the wanted count; the
		// copy loops then run zero times.
		int nValuesRequired = Math.max(0,lowsBeforeT0 - lowsBeforeT0Excluded) + Math.max(0,lowsAfterT0-lowsAfterT0Excluded);

		//Save time series into temporary memory
		float[] values = new float[nValuesRequired];
		long[] times = new long[nValuesRequired];
		int j = 0;
		// Before-window is [i - lowsBeforeT0, i - excluded), dropping the values nearest T0. For
		// example i 6, 4 wanted and 1 excluded copy indices 2..4.
		for (int k = i-lowsBeforeT0; k < i-lowsBeforeT0Excluded; k++) {
			values[j] = inputSeries.getValue(k);
			times[j] = inputSeries.getTime(k);
			j++;
		}
		// After-window is [i + excluded, i + lowsAfterT0), again skipping the values nearest T0.
		for (int k = i+lowsAfterT0Excluded; k < i+lowsAfterT0; k++) {
			values[j] = inputSeries.getValue(k);
			times[j] = inputSeries.getTime(k);
			j++;
		}

		//Clear time series
		inputSeries.clear();
		
		//Insert subset of time series into cleared time series
		for (int k = 0; k < values.length; k++) {
			inputSeries.putValue(times[k],values[k]);
		}
	}
	
	/**
	 * Keeps the first totalLows values by index; the series is untouched when it has no more than
	 * that.
	 */
	public static void limitTotalValuesToAllowableMaximum(TimeSeriesArray inputSeries, int totalLows){
		int nLows = inputSeries.size();
		
		if (nLows <= totalLows){
			if (log.isDebugEnabled()) {
				log.debug("Desired number of lows (" + totalLows + ") not smaller than available number of lows" +
								"  in current timeseries (" + nLows + "). All lows returned.");
			}
			return;
		}
				
		//Save time series into temporary memory
		float[] values = new float[totalLows];
		long[] times = new long[totalLows];
		for (int k = 0; k < totalLows; k++) {
			values[k] = inputSeries.getValue(k);
			times[k] = inputSeries.getTime(k);
		}

		//Clear time series
		inputSeries.clear();
		
		//Insert subset of time series into cleared time series
		for (int k = 0; k < values.length; k++) {
			inputSeries.putValue(times[k],values[k]);
		}
	}
}

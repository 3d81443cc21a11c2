package nl.ixvodex.fews.system.plugin.transformation.functions;

import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class LowValues {
	private static final Logger log = Logger.getLogger(LowValues.class);

	/**
	 * Runs over the whole input, indices 0 to size(), with -1L as certainGap.
	 */
	public static void getLowValues(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) {
		getLowValues(inputTimeSeries, outputTimeSeries, -1L);
	}

	public static void getLowValues(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries, long certainGap) {
		ThresholdTimeSeriesUtils.getLowValues(inputTimeSeries, outputTimeSeries, certainGap, 0, inputTimeSeries.size());
	}

	
	/**
	 * Limits the timeseries to the allowable number of values before and after time0,
	 * skipping the given numbers of values just before and just after time0.
	 */
	public static void limitTotalValuesToAllowableAroundTimeZero(TimeSeriesArray timeSeries, int beforeT0, int afterT0,int skipJustBeforeT0, int skipJustAfterT0, long time0) {
		// An empty series is left as is. The method returns before any array is built.
		if(timeSeries.size()==0) {
			log.warn("Number of lows is zero. Exiting lows selection"); 
			return;
		}
		
		// set defaults
		int breakIndex = 0;
		int availablePeaksBeforeT0 = 0;
		int availablePeaksAfterT0 = 0;
		
		// breakIndex splits the series: indices below it count as before T0, the rest as after T0.
		// A value stamped exactly at time0 counts as before T0.
		if (time0 < timeSeries.getStartTime()) {
			availablePeaksAfterT0  = timeSeries.size();
		}
		else if (time0 == timeSeries.getStartTime()) {
			availablePeaksBeforeT0 = 1;
			availablePeaksAfterT0 = timeSeries.size()-1;
			breakIndex = 1;
		}
		else if (time0 < timeSeries.getEndTime()){
			// Example with times 10,20,30,40: time0=20 gives breakIndex 2 (the value at 20 counts
			// as before); time0=25 also gives breakIndex 2.
			for (int i = 0,n = timeSeries.size(); i<n; i++){
				long time = timeSeries.getTime(i);
				if (time == time0){
					// mark a break
					breakIndex = i+1;
					availablePeaksAfterT0 = timeSeries.size()-breakIndex;
					availablePeaksBeforeT0 = timeSeries.size()-availablePeaksAfterT0;
					break;
				}
				else if (time > time0){
					// mark a break
					breakIndex = i;
					availablePeaksAfterT0 = timeSeries.size()-breakIndex;
					availablePeaksBeforeT0 = timeSeries.size()-availablePeaksAfterT0;
					break;
				}
			}
		}
		else {
			availablePeaksBeforeT0 = timeSeries.size();
			breakIndex = timeSeries.size();
		}
		// check if there are sufficient lows 
		if(availablePeaksBeforeT0 < beforeT0) {
			if(log.isDebugEnabled()) {
				log.debug("Desired number of lows before T0 (" + beforeT0 + ") exceeds available number of lows before T0  in current timeseries (" + availablePeaksBeforeT0 + "). All lows returned.");
			}
			beforeT0 = availablePeaksBeforeT0;
		}
		if(availablePeaksAfterT0 < afterT0) {
			if(log.isDebugEnabled()) {
				log.debug("Desired number of lows after T0 (" + afterT0 + ") exceeds available number of lows after T0  in current timeseries (" + availablePeaksAfterT0 + "). All lows returned.");
			}
			afterT0 = availablePeaksAfterT0;
		}
		
		// create arrays
		int totalNumberOfLows = Math.max(0,beforeT0-skipJustBeforeT0)+Math.max(0,afterT0-skipJustAfterT0);
		float[] values = new float[totalNumberOfLows];
		long[]lowTimes = new long[totalNumberOfLows];
		// first fill up the part for before t0
		int j = 0;
		// Example: breakIndex=5, beforeT0=3, skipJustBeforeT0=1 selects indices 2 and 3; index 4,
		// just before T0, is skipped.
		for (int i = breakIndex-beforeT0 ; i < breakIndex-skipJustBeforeT0; i++){
			values[j] = timeSeries.getValue(i);
			lowTimes[j] = timeSeries.getTime(i);
			j++;
		}
		// then fill up the part for after t0
		for (int i = breakIndex+skipJustAfterT0 ; i < breakIndex+afterT0; i++){
			values[j] = timeSeries.getValue(i);
			lowTimes[j] = timeSeries.getTime(i);
			j++;
		}
		
		// clear the output timeseries	
		timeSeries.clear();
	
		// put the selected lows back
		for (int i = 0; i < values.length; i++) {
			timeSeries.putValue(lowTimes[i], values[i]);
		}	
	}
	
	/*
	 * function to overwrite any input timeseries to allow only a maximum size number of lows in it 
	 */
	public static void limitTotalValuestoAllowableMaximum(TimeSeriesArray timeSeries, int totalNumberOfLows) {
		// first create a Tot Number of lows arrays
		float[] values = new float[totalNumberOfLows];
		// The arrays are sized to the requested count before it is reduced, so they may be longer
		// than what is used.
		long[]lowTimes = new long[totalNumberOfLows];
	
			if(timeSeries.size() < totalNumberOfLows) {
				if(log.isDebugEnabled()) {
					log.debug("Desired number of lows (" + totalNumberOfLows + ") exceeds available number of lows in current timeseries (" + timeSeries.size() + "). All lows returned.");
				}
				totalNumberOfLows = timeSeries.size();
			}
			// first fill up array.
			if(totalNumberOfLows <= timeSeries.size()) {
				// Keeps the first N entries in index order; later entries are dropped.
				for (int i = 0; i < totalNumberOfLows; i++){
					values[i] = timeSeries.getValue(i);
					lowTimes[i] = timeSeries.getTime(i);
				}	
				timeSeries.clear();
			
				// put the selected lows back
				for (int i = 0; i < totalNumberOfLows; i++) {
					// Only the first totalNumberOfLows slots are written back, which ignores
					// unused trailing array slots.
					timeSeries.putValue(lowTimes[i], values[i]);
				}	
			}
	}
}

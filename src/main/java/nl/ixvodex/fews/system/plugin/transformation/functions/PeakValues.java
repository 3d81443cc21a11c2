package nl.ixvodex.fews.system.plugin.transformation.functions;

import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdTimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class PeakValues {
	private static final Logger log = Logger.getLogger(PeakValues.class);

	/**
	 * Same as the three-argument form with -1L as certainGap.
	 */
	public static void getValues(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries) {
		getValues(inputTimeSeries, outputTimeSeries, -1L);
	}	

	public static void getValues(TimeSeriesArray inputTimeSeries, TimeSeriesArray outputTimeSeries, long certainGap) {
		int startIndex = 0;
		int endIndex = inputTimeSeries.size();
		// Covers the whole input range, 0 to size().
		ThresholdTimeSeriesUtils.getPeakValues(inputTimeSeries, outputTimeSeries, certainGap, startIndex, endIndex);
	}
	
	/**
	 * Limits the timeseries to the allowable number of values before and after time0,
	 * skipping the given numbers of values just before and just after time0.
	 */
	public static void limitTotalValuesToAllowableAroundTimeZero(TimeSeriesArray timeSeries, int beforeT0, int afterT0,int skipJustBeforeT0, int skipJustAfterT0, long time0) {
		if(timeSeries.size()==0) {
			log.warn("Number of peaks is zero. Exiting peaks selection"); 
			return;
		}
		
		// set defaults
		int breakIndex = 0;
		int availablePeaksBeforeT0 = 0;
		
		int availablePeaksAfterT0 = 0;
		
		// breakIndex splits the series: indices below it are before T0. A peak stamped exactly at
		// time0 counts as before T0.
		if (time0 < timeSeries.getStartTime()) {
			availablePeaksAfterT0  = timeSeries.size();
		}
		else if (time0 == timeSeries.getStartTime()) {
			availablePeaksBeforeT0 = 1;
			availablePeaksAfterT0 = timeSeries.size()-1;
			breakIndex = 1;
		}
		else if (time0 < timeSeries.getEndTime()){
			// Example with times 10,20,30,40: time0=20 or time0=25 both give breakIndex 2, with
			// two peaks on each side.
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
		// check if there are sufficient peaks 
		if(availablePeaksBeforeT0 < beforeT0) {
			if(log.isDebugEnabled()) {
				log.debug("Desired number of peaks before T0 (" + beforeT0 + ") exceeds available number of peaks before T0  in current timeseries (" + availablePeaksBeforeT0 + "). All peaks returned.");
			}
			beforeT0 = availablePeaksBeforeT0;
		}
		if(availablePeaksAfterT0 < afterT0) {
			if(log.isDebugEnabled()) {
				log.debug("Desired number of peaks after T0 (" + afterT0 + ") exceeds available number of peaks after T0  in current timeseries (" + availablePeaksAfterT0 + "). All peaks returned.");
			}
			afterT0 = availablePeaksAfterT0;
		}
		
		// create arrays
		int totalNumberOfPeaks = Math.max(0,beforeT0-skipJustBeforeT0)+Math.max(0,afterT0-skipJustAfterT0);
		float[] values = new float[totalNumberOfPeaks];
		long[]peakTimes = new long[totalNumberOfPeaks];
		// first fill up the part for before t0
		int j = 0;
		// Example: breakIndex=5, beforeT0=3, skipJustBeforeT0=1 selects indices 2 and 3.
		for (int i = breakIndex-beforeT0 ; i < breakIndex-skipJustBeforeT0; i++){
			values[j] = timeSeries.getValue(i);
			peakTimes[j] = timeSeries.getTime(i);

			j++;
		}
		// then fill up the part for after t0
		for (int i = breakIndex+skipJustAfterT0 ; i < breakIndex+afterT0; i++){
			values[j] = timeSeries.getValue(i);
			peakTimes[j] = timeSeries.getTime(i);
			j++;
		}
		
		// clear the output timeseries	
		timeSeries.clear();
	
		// put the selected peaks back
		for (int i = 0; i < values.length; i++) {
			timeSeries.putValue(peakTimes[i], values[i]);
		}	
	}

	
	/*
	 * function to overwrite any input timeseries to allow only a maximum size number of peaks in it 
	 */
	public static void limitTotalValuestoAllowableMaximum(TimeSeriesArray timeSeries, int maximumNumber) {
		// first create a Tot Number of peaks arrays
		float[] values = new float[maximumNumber];
		// The arrays keep the requested size even when maximumNumber is reduced below.
		long[]peakTimes = new long[maximumNumber];
			if(timeSeries.size() < maximumNumber) {
				if(log.isDebugEnabled()) {
					log.debug("Desired number of peaks (" + maximumNumber + ") exceeds available number of peaks in current timeseries (" + timeSeries.size() + "). All peaks returned.");
				}
				maximumNumber = timeSeries.size();
			}
			// first fill up array.
			if(maximumNumber <= timeSeries.size()) {
				// Keeps the first maximumNumber peaks by index and drops the rest.
				for (int i = 0; i < maximumNumber; i++){
					values[i] = timeSeries.getValue(i);
					peakTimes[i] = timeSeries.getTime(i);
				}	
				timeSeries.clear();
			
				// put the selected peaks back
				for (int i = 0; i < maximumNumber; i++) {
					timeSeries.putValue(peakTimes[i], values[i]);
				}	
			}
	}

}

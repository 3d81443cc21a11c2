/*
 * Collects peak values of a series into a new irregular time series, delegating the search to
 * ThresholdTimeSeriesUtils.getPeakValues with the given index range, gap and threshold value;
 * callers read the result through getPeakTimeSeries.
 */
package nl.ixvodex.fews.system.data.timeseries.threshold;

import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

class ThresholdPeakSelector {

	private float peakValue 								= Float.NaN;
	private long peakTime 									= 0L;
	private TimeSeriesArray seriesOut 						= null;	

	ThresholdPeakSelector(int firstTmsIndex, int lastTmsIndex, TimeSeriesArray seriesIn, 
						  long certainGap) {
		// Passes -Float.MIN_VALUE, the negative of the smallest positive float, as the threshold
		// value when none is given.
		this(firstTmsIndex, lastTmsIndex, seriesIn, certainGap, -Float.MIN_VALUE);
	}
	
	ThresholdPeakSelector(int firstTmsIndex, int lastTmsIndex, TimeSeriesArray seriesIn, 
						  long certainGap, float maxValue) {
		
		// The output gets the input's size as its capacity, which is enough even if every sample
		// were a peak.
		seriesOut = new TimeSeriesArray(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE, seriesIn.size());
		ThresholdTimeSeriesUtils.getPeakValues(seriesIn, seriesOut, certainGap, maxValue, firstTmsIndex, lastTmsIndex);
	}
	
	public float getValue() {
		return peakValue;
	}

	public long getTime() {
		return peakTime;
	}
	
	public TimeSeriesArray getPeakTimeSeries() {
		return seriesOut;
	}
}

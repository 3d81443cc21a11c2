/*
 * Holds one set of peak series together with five single series that each get one derived value
 * per non-empty peak. PeakAboveUtils.fillPeakArrays reads the peaks through getPeakArrays and
 * writes into the other five with putOriginal, so those five arrays must exist before this holder
 * is filled. The constructor stores the given references without checks, and every getter returns
 * the stored reference itself.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset.peaksabove;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class PeakAboveArrays {

    TimeSeriesArrays peakArrays;
	/**
	 * Gets each peak's duration in days; its time step also rounds the first output time in
	 * fillPeakArrays.
	 */
	TimeSeriesArray durationArray;
	/**
	 * Gets the mean of each peak's non-missing values.
	 */
	TimeSeriesArray relativeDifferenceNormalizedMaximumArray;
	/**
	 * Gets each peak's total divided by its maximum, or 0 when that maximum is 0 or NaN.
	 */
	TimeSeriesArray relativeDifferenceNormalizedDurationArray;
	/**
	 * Gets each peak's mean divided by its maximum, with the same fallback to 0.
	 */
	TimeSeriesArray percMaxDifferenceArray;
    /**
     * Gets each peak's maximum, with NaN values skipped.
     */
    TimeSeriesArray maxDifferenceArray;

	public PeakAboveArrays(TimeSeriesArrays peakArrays, TimeSeriesArray durationArray, TimeSeriesArray relativeDifferenceNormalizedMaximumArray, TimeSeriesArray relativeDifferenceNormalizedDurationArray, TimeSeriesArray percMaxDifferenceArray, TimeSeriesArray maxDifferenceArray) {
		this.peakArrays = peakArrays;
		this.durationArray = durationArray;
		this.relativeDifferenceNormalizedMaximumArray = relativeDifferenceNormalizedMaximumArray;
		this.relativeDifferenceNormalizedDurationArray = relativeDifferenceNormalizedDurationArray;
		this.percMaxDifferenceArray = percMaxDifferenceArray;
        this.maxDifferenceArray = maxDifferenceArray;
	}

	public TimeSeriesArrays getPeakArrays() {
		return peakArrays;
	}

	public TimeSeriesArray getDurationArray() {
		return durationArray;
	}

	public TimeSeriesArray getRelativeDifferenceNormalizedMaximumArray() {
		return relativeDifferenceNormalizedMaximumArray;
	}

	public TimeSeriesArray getRelativeDifferenceNormalizedDurationArray() {
		return relativeDifferenceNormalizedDurationArray;
	}

	public TimeSeriesArray getPercMaxDifferenceArray() {
		return percMaxDifferenceArray;
	}

    public TimeSeriesArray getMaxDifferenceArray() { return maxDifferenceArray; }

}
